/*
 * Pairs a URL regex with optional request and response replacement bodies. A caller passes a body
 * or response text, and when the whole text matches the regex the stored replacement is returned
 * (request) or pushed to a consumer (response). The compiled Pattern is cached by getPattern and
 * dropped by setUrlRegex, so both override methods share one compile per regex value. A null
 * replacement turns that direction off before the regex is compiled.
 */
package com.talrotia.debug.runtime_data_transfer_tools.actions.api_override;

import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ApiOverridingInstruction provide the string for replacement.
 * Based on the url regex mapping, we would apply the corresponding replacement.
 *
 * Note:
 *  - Gson would ignore the regex field
 *
 */
public class ApiOverridingInstruction implements Serializable {

  // --------------- Keys in Gson ---------------
  @Expose @SerializedName("urlRegex") String urlRegex;
  @Expose @SerializedName("requestReplacement") String requestReplacement;
  @Expose @SerializedName("responseReplacement") String responseReplacement;

  private transient Pattern pattern;

  public ApiOverridingInstruction(String urlRegex, String requestReplacement, String responseReplacement) {
    this.urlRegex = urlRegex;
    this.requestReplacement = requestReplacement;
    this.responseReplacement = responseReplacement;
  }

  /**
   * Compiles urlRegex on first use and keeps that Pattern until urlRegex is set again.
   */
  private Pattern getPattern() {
    if (pattern == null) {
      pattern = Pattern.compile(urlRegex);
    }

    return  pattern;
  }

  @Nullable
  public String overrideRequestBodyIfApplicable(String origRequestBody, Consumer<String> log) {
    // A null request replacement gives the same null result as a body that does not match.
    if (requestReplacement == null) return null;

    Pattern pattern = getPattern();
    Matcher matcher = pattern.matcher(origRequestBody);
    // matches() requires the regex to cover the entire text, not a substring: ".*login.*" matches
    // "a login b", but "login" alone does not.
    if (!matcher.matches()) return null;

    try {
      // The first capturing group, when present, replaces the text that gets logged. A regex
      // without a group throws here, and the whole body is logged instead.
      origRequestBody = matcher.group(1);
    } catch (Exception e) {
    }


    if (log != null) {
      log.accept("----> ApiOverridingInstruction Overriding Request: " + origRequestBody);
      log.accept("--> Request replacement: " + requestReplacement);
    }
    return requestReplacement;
  }

  /**
   * False => applied nothing.
   * True => applied this rule.
   */
  public boolean overrideResponseIfApplicable(String origResponse, Consumer<String> replacementConsumer, Consumer<String> log) {
    // A null response replacement returns false before the pattern is compiled or the text is
    // read.
    if (responseReplacement == null) return false;

    Pattern pattern = getPattern();
    Matcher matcher = pattern.matcher(origResponse);
    if (!matcher.matches()) return false;

    try {
      origResponse = matcher.group(1);
    } catch (Exception e) {
    }


    if (log != null) {
      log.accept("----> ApiOverridingInstruction Overriding Response: " + origResponse);
      log.accept("--> Response replacement: " + responseReplacement);
    }
    // The consumer runs only on a match, and just before true is returned. It is called without a
    // null check, while log may be null.
    replacementConsumer.accept(responseReplacement);

    return true;
  }

  public void setRequestReplacement(String requestReplacement) {
    this.requestReplacement = requestReplacement;
  }

  public void setResponseReplacement(String responseReplacement) {
    this.responseReplacement = responseReplacement;
  }

  public void setUrlRegex(String urlRegex) {
    this.urlRegex = urlRegex;
    // Clearing the cached Pattern makes the next override call compile the new regex.
    this.pattern = null;
  }
}
