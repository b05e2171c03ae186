/*
 * Holds the web domain, the page paths and the query enums used to build Vioo webpage URLs, plus a
 * small builder that joins key/value pairs into a query string. Each query enum pairs a fixed key,
 * such as "lang" or "view", with a value per constant. Access, Language and LightDarkMode derive
 * their current value from global app state.
 */
package com.talrotia.centaline.vioo;

import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.mq.setting.SettingHelper;

import androidx.annotation.NonNull;

// *** Vioo Webpage URL Paths ***

public final class ViooWebpageUrlConstants {

    // *** Domain ***


    public static String getDomain() {
        // Every URL builder prefixes this value, so changing it moves all ad, status and content
        // requests.
        return "https://app.brokerage.example";
    }

    // *** Content Pages ***
    public enum ContentPage {
        /**
         * Each path is appended directly after the domain, so paths keep their leading slash.
         */
        BLOG("/blog"),
        DEPOSIT_FORM("/deposit"),
        INTER_ACCOUNT_EXCHANGE_FORM("/interaccount-exchange"),
        CURRENCY_EXCHANGES_FORM("/currency-exchange"),
        WITHDRAW_FORM("/withdraw"),
        STOCK_DEPOSIT("/stockdeposit"),
        STOCK_WITHDRAW("/stockwithdraw"),
        MY_FEES("/myfees"),
        FEES("/fees"),
        STATEMENT("/statement"),
        ADD_ACCOUNT("/addaccount"),
        RESEARCH("/research"),
        SEMINAR("/seminar"),
        VIDEO("/video"),
        FUNDAPP("/fundapp"),
        INFO_UPDATE("/infoupdate"),
        TECHNICAL_ANALYSIS("/TODO"),
        HKIDR_FORM("/hkidr-form"),
        HKIDR_END("/hkidr-end")
        ;

        private final String path;

        ContentPage(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }

    // *** Query ***
    public static final class Query {
        public enum Access {
            PUBLIC("PUBLIC"),
            PRIVATE("PRIVATE"),
            ;

            private final String queryValue;

            Access(String queryValue) {
                this.queryValue = queryValue;
            }

            public String getQueryKey() {
                return "access";
            }

            public String getQueryValue() {
                return queryValue;
            }

            @NonNull
            public static Access getCurrent() {
                // Read on every call, so the result follows the session flag's current value.
                return AppUtils.isDynamicSession ? PRIVATE : PUBLIC;
            }
        }

        public enum Language {
            TC("TC"),
            SC("SC"),
            ;

            private final String queryValue;

            Language(String queryValue) {
                this.queryValue = queryValue;
            }

            public String getQueryKey() {
                return "lang";
            }

            public String getQueryValue() {
                return queryValue;
            }

            @NonNull
            public static Language getCurrent() {
                // Any language setting other than TC, not just SC, maps to SC.
                return SettingLibHelper.globalLan == SettingLibHelper.TC ? TC : SC;
            }
        }

        public enum LightDarkMode {
            LIGHT("light"),
            DARK("dark"),
            ;

            private final String queryValue;

            LightDarkMode(String queryValue) {
                this.queryValue = queryValue;
            }

            public String getQueryKey() {
                return "view";
            }

            public String getQueryValue() {
                return queryValue;
            }

            @NonNull
            public static LightDarkMode getCurrent() {
                // Any background setting other than DARK yields LIGHT.
                return SettingHelper.bgColor == SettingHelper.DARK ? DARK : LIGHT;
            }
        }

        /**
         * Screen and Type have no getCurrent, so callers choose them explicitly.
         */
        public enum Screen {
            HOME("HOME"),
            QUOTES("QUOTES"),
            INFO("INFO"),
            TRADE("TRADE"),
            IPO("IPO"),
            ME("ME"),
            ;

            private final String queryValue;

            Screen(String queryValue) {
                this.queryValue = queryValue;
            }

            public String getQueryKey() {
                return "screen";
            }

            public String getQueryValue() {
                return queryValue;
            }
        }

        public enum Type {
            FULL("FULL"),
            BANNER("BANNER"),
            CENTER("CENTER"),
            ;

            private final String queryValue;

            Type(String queryValue) {
                this.queryValue = queryValue;
            }

            public String getQueryKey() {
                return "type";
            }

            public String getQueryValue() {
                return queryValue;
            }
        }
    }

    public static class QueryBuilder {
        /**
         * Stays empty until the first non-null value is appended, and that decides whether the
         * next separator is "?" or "&".
         */
        private StringBuilder builder = new StringBuilder();

        public QueryBuilder append(String key, String value) {
            // A null value skips the whole pair, key included, so the next non-null pair may still
            // get the "?".
            if (value == null)
                return this;

            // Keys and values go in verbatim, with no encoding. For example,
            // append("type","CENTER") then append("screen","HOME") gives
            // "?type=CENTER&screen=HOME".
            builder.append(builder.length() == 0 ? "?" : "&");
            builder.append(key)
                    .append("=")
                    .append(value);
            return this;
        }

        @NonNull
        @Override
        public String toString() {
            // Returns an empty string when nothing was appended, so the caller's URL then has no
            // query part.
            return builder.toString();
        }
    }
}
