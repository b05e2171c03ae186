/*
 * Carries one push message as seven string fields that Gson maps to and from the JSON keys named
 * in each @SerializedName. Each field has a plain getter and setter with no checks, so a key
 * missing from the JSON leaves its field null. Implementing Serializable lets the object also
 * travel through Java serialization.
 */
package com.talrotia.debug.runtime_data_transfer_tools.actions.ae_push;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AePushData implements Serializable {
  @Expose @SerializedName("marketCode") String marketCode;
  @Expose @SerializedName("message") String message;
  @Expose @SerializedName("pushPageId") String pushPageId;
  @Expose @SerializedName("seqId") String seqId;
  @Expose @SerializedName("stockCode") String stockCode;
  @Expose @SerializedName("typeId") String typeId;
  @Expose @SerializedName("url") String url;

  public String getMarketCode() {
    return marketCode;
  }

  public String getMessage() {
    return message;
  }

  public String getPushPageId() {
    return pushPageId;
  }

  public String getSeqId() {
    return seqId;
  }

  public String getStockCode() {
    return stockCode;
  }

  public String getTypeId() {
    return typeId;
  }

  public String getUrl() {
    return url;
  }

  public void setMarketCode(String marketCode) {
    this.marketCode = marketCode;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void setPushPageId(String pushPageId) {
    this.pushPageId = pushPageId;
  }

  public void setSeqId(String seqId) {
    this.seqId = seqId;
  }

  public void setStockCode(String stockCode) {
    this.stockCode = stockCode;
  }

  public void setTypeId(String typeId) {
    this.typeId = typeId;
  }

  public void setUrl(String url) {
    this.url = url;
  }
}
