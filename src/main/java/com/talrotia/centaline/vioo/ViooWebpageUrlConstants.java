package com.talrotia.centaline.vioo;

import androidx.annotation.NonNull;

// *** Vioo Webpage URL Paths ***

public final class ViooWebpageUrlConstants {

    // *** Domain ***


    public static String getDomain() {
        // Every page, ad and status URL is this domain plus a path, so it has no trailing slash.
        return "https://app.brokerage.example";
    }

    // *** Content Pages ***
    public enum ContentPage {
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

        /**
         * Appended right after the domain, so it must start with "/".
         */
        private final String path;

        ContentPage(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }

    // *** Query ***
    public static class QueryBuilder {
        private StringBuilder builder = new StringBuilder();

        /**
         * Keys and values go in as given. A null value drops the whole pair, e.g.
         * append("a","1").append("b",null).append("c","2") gives "?a=1&c=2".
         */
        public QueryBuilder append(String key, String value) {
            if (value == null)
                return this;

            // The first pair gets "?" and later pairs get "&", so an empty builder yields "".
            builder.append(builder.length() == 0 ? "?" : "&");
            builder.append(key)
                    .append("=")
                    .append(value);
            return this;
        }

        @NonNull
        @Override
        public String toString() {
            return builder.toString();
        }
    }
}
