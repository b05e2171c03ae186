/*
 * Keeps a debug login chooser: a fixed set of accounts, each with a username and password, shown
 * in an AlertDialog. It also keeps two settings in a private SharedPreferences file: the last
 * chosen username and an auto-fill flag. Picking a row saves that account's username before
 * handing the account to the caller, and the default picker's positive button flips the auto-fill
 * flag. Reads go through preferences() and every write goes through withEditor, so each save is a
 * single edit applied asynchronously.
 */
package com.talrotia.library.external.utils.debug;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Consumer;

public class QuickLogin {

    private static final String SHARED_NAME = "UAT";
    private static final String K_LAST_CHOSEN_USERNAME = "lastChosenUsername";
    private static final String K_IS_AUTO_FILL = "isAutoFillUserCredentials";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Opens one editor, lets the consumer stage its puts, then calls apply(). apply() updates the
     * in-memory preferences at once and writes to disk in the background, so no caller gets a
     * success or failure result.
     */
    private static void withEditor(Context context, Consumer<SharedPreferences.Editor> consumer) {
        SharedPreferences.Editor editor = preferences(context).edit();
        consumer.accept(editor);
        editor.apply();
    }

    private static void putLastChosenAccount(Account account, SharedPreferences.Editor editor) {
        editor.putString(K_LAST_CHOSEN_USERNAME, account.username);
    }

    private static void putAutoFill(boolean isAutoFile, SharedPreferences.Editor editor) {
        editor.putBoolean(K_IS_AUTO_FILL, isAutoFile);
    }

    /**
     * Defaults to true while the flag has never been saved, so auto-fill is on until it is first
     * turned off.
     */
    public static boolean isAutoFillUserCredentials(Context context) {
        return preferences(context).getBoolean(K_IS_AUTO_FILL, true);
    }

    /**
     * A missing key yields null, which fromUsername maps to NONE; a saved username that matches no
     * constant also comes back as NONE.
     */
    public static Account loadLastChosenAccount(Context context) {
        return Account.fromUsername(preferences(context).getString(K_LAST_CHOSEN_USERNAME, null));
    }

    public static void saveLastChosenAccount(Context context, Account account) {

        withEditor(context, editor -> putLastChosenAccount(account, editor));
    }

    public static void setAutoFillUserCredentials(Context context, boolean isAutoFill) {

        withEditor(context, editor -> putAutoFill(isAutoFill, editor));
    }


    /**
     * Declaration order matters because the picker rows and the arrays from getUsernames and
     * getPasswords are indexed by ordinal. NONE sits at index 0 with a null username and password.
     */
    public enum Account {

        NONE(null, null),
        TESTING1("testing1", "<password-1>"),
        TESTING2("testing2", "<password-2>"),
        TESTING3("testing3", "<password-3>"),
        TESTING4("testing4", "<password-4>"),
        TESTING5("testing5", "<password-5>"),
        TESTING6("testing6", "<password-5>"),
        TESTING7("testing7", "<password-5>"),
        TESTING8("testing8", "<password-5>"),
        TESTING9("testing9", "<password-5>"),
        TESTING10("testing10", "<password-5>"),
        TESTING12("testing12", "<password-2>"),
        TESTING13("testing13", "<password-6>"),
        TESTING14("testing14", "<password-7>"),
        TESTING15("testing15", "<password-5>"),
        TESTING16("testing16", "<password-2>"),
        TESTING17("testing17", "<password-2>"),
        TESTING18("testing18", "<password-8>"),
        TESTING19("testing19", "<password-2>"),
        CENTALINE_C009500("C009500", "<password-9>"),
        OLD_C002000("C002000", "<password-10>"),
        OLD_C002001("C002001", "<password-11>"),
        OLD_C002002("C002002", "<password-10>"),
        M000099("M000099", "<password-12>"),;

        public String username;
        public String password;

        Account(String username, String password) {
            this.username = username;
            this.password = password;
        }

        /**
         * Null maps straight to NONE. Otherwise the first constant in declaration order whose
         * username equals the argument exactly is returned, and NONE's null username never
         * matches, so NONE is only the fallback. For example "testing2" gives TESTING2 while
         * "TESTING2" gives NONE.
         */
        public static Account fromUsername(String username) {
            if (username == null) {
                return NONE;
            }

            for (int i = 0; i < Account.values().length; i++) {
                Account account = Account.values()[i];
                if (username.equals(account.username)) {
                    return account;
                }
            }
            return NONE;
        }

        /**
         * Builds one display row per constant in ordinal order, so row i always describes
         * values()[i].
         */
        public static String[] getFormattedAccountNames() {

            Account[] items = Account.values();
            String[] formattedNames = new String[items.length];


            for(int i = 0; i < items.length; i++) {

                Account item = items[i];
                String text = "👤 " + item.username + "  🔑 " + item.password;

                // The constant name goes on its own line above the row only when it differs from
                // the username ignoring case. TESTING1 against "testing1" gets no prefix,
                // CENTALINE_C009500 against "C009500" does, and NONE gets "NONE" above a row where
                // both null fields concatenate as the text "null".
                if (!item.name().equalsIgnoreCase(item.username)) {
                    text = item.name() + "\n" + text;
                }

                formattedNames[i] = text;
            }

            return formattedNames;
        }

        /**
         * Entry i is the password of values()[i], so the entry at NONE's index is null.
         */
        public static String[] getPasswords() {

            Account[] items = Account.values();
            String[] passwords = new String[items.length];

            for(int i = 0; i < items.length; i++) {

                Account item = items[i];

                passwords[i] = item.password;
            }

            return passwords;
        }

        /**
         * Uses the same ordinal indexing as getPasswords, with null at NONE's index.
         */
        public static String[] getUsernames() {

            Account[] items = Account.values();
            String[] usernames = new String[items.length];

            for(int i = 0; i < items.length; i++) {

                Account item = items[i];

                usernames[i] = item.username;
            }

            return usernames;
        }

        public static void showPickerDialog(Context context, Consumer<Account> accountClicked) {

            // The flag is read once, so the button label and the click handler both act on the
            // state at the moment the dialog was built.
            boolean isAutoFill = isAutoFillUserCredentials(context);

            showPickerDialog(context, accountClicked
                ,   isAutoFill ? "Disable auto fill" : "Enable auto fill"
                ,   (dialog, which) -> {
                        // Turning auto-fill off passes NONE to the caller, and turning it on
                        // passes the last saved account. The caller is notified before the new
                        // flag value is stored.
                        accountClicked.accept(isAutoFill ?  Account.NONE : loadLastChosenAccount(context));
                        setAutoFillUserCredentials(context, !isAutoFill);
                });
        }

        public static void showPickerDialog(
                Context context
            ,   Consumer<Account> accountClicked
            ,   String positiveButtonText
            ,   DialogInterface.OnClickListener listener) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle("UAT Accounts")
                    .setItems(getFormattedAccountNames(), (dialog, item) -> {

                        // Correct only because getFormattedAccountNames fills row i from
                        // values()[i], so the clicked position equals the ordinal.
                        Account selectedAccount = Account.values()[item];

                        // Saved before the callback runs, so loadLastChosenAccount already returns
                        // this account inside the callback.
                        saveLastChosenAccount(context, selectedAccount);

                        accountClicked.accept(selectedAccount);
                    });

            // The positive button is added only when both the label and the listener are given;
            // otherwise the dialog shows the account list alone.
            if (positiveButtonText != null && listener != null) {
                builder.setPositiveButton(positiveButtonText, listener);
            }

            builder.create().show();
        }
    }


}
