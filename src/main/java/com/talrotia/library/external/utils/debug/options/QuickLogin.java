/*
 * Debug option that selects one of a fixed set of test login accounts, with the enabled flag
 * passed to TaggedBase. The Account enum stores a username and password per constant. It offers
 * three static helpers that turn values() into parallel arrays of labels, usernames and passwords.
 */
package com.talrotia.library.external.utils.debug.options;

import logging.TaggedBase;

public class QuickLogin extends TaggedBase {

    public enum Account {
        UAT_TESTING1("testing1", "<PASSWORD>"),
        UAT_TESTING2("testing2", "<PASSWORD>"),
        UAT_TESTING3("testing3", "<PASSWORD>"),
        UAT_TESTING4("testing4", "<PASSWORD>"),
        UAT_TESTING5("testing5", "<PASSWORD>"),
        UAT_TESTING6("testing6", "<PASSWORD>"),
        UAT_TESTING7("testing7", "<PASSWORD>"),
        UAT_TESTING8("testing8", "<PASSWORD>"),
        UAT_TESTING9("testing9", "<PASSWORD>"),
        UAT_TESTING10("testing10", "<PASSWORD>"),
        UAT_TESTING12("testing12", "<PASSWORD>"),
        UAT_TESTING13("testing13", "<PASSWORD>"),
        UAT_TESTING14("testing14", "<PASSWORD>"),
        UAT_TESTING15("testing15", "<PASSWORD>"),
        UAT_TESTING16("testing16", "<PASSWORD>"),
        UAT_TESTING17("testing17", "<PASSWORD>"),
        UAT_TESTING18("testing18", "<PASSWORD>"),
        UAT_TESTING19("testing19", "<PASSWORD>"),
        UAT_CENTALINE_C009500("uat_client_01", "<PASSWORD>"),
        UAT_OLD_C002000("uat_client_02", "<PASSWORD>"),
        UAT_OLD_C002001("uat_client_03", "<PASSWORD>"),
        UAT_OLD_C002002("uat_client_04", "<PASSWORD>"),
        UAT_M000099("uat_client_05", "<PASSWORD>");

        /**
         * Public and not final, so each helper reads whatever values the constants hold at call
         * time.
         */
        public String username;
        public String password;

        private Account(String username, String password) {
            this.username = username;
            this.password = password;
        }

        /**
         * Each label is the constant name, a colon and a space, then the username, e.g.
         * UAT_TESTING1: testing1. All three helpers walk values() in declaration order, so
         * position i means the same account in every array. A chosen label index can therefore
         * look up the matching credentials.
         */
        public static String[] getFormattedAccountNames() {
            Account[] accounts = values();
            String[] names = new String[accounts.length];
            for (int i = 0; i < accounts.length; i++) {
                names[i] = accounts[i].name() + ": " + accounts[i].username;
            }
            return names;
        }

        /**
         * A fresh array is built on every call, so a caller changing it does not affect the enum
         * or other callers.
         */
        public static String[] getPasswords() {
            Account[] accounts = values();
            String[] passwords = new String[accounts.length];
            for (int i = 0; i < accounts.length; i++) {
                passwords[i] = accounts[i].password;
            }
            return passwords;
        }

        public static String[] getUsernames() {
            Account[] accounts = values();
            String[] usernames = new String[accounts.length];
            for (int i = 0; i < accounts.length; i++) {
                usernames[i] = accounts[i].username;
            }
            return usernames;
        }
    }

    /**
     * Public and assigned only by the constructor here; it is null if a caller passes null.
     */
    public Account account;

    public QuickLogin(boolean enabled, Account account) {
        super(enabled);
        this.account = account;
    }
}
