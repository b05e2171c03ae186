package app.login;

import android.app.Dialog;

/**
 * Login state shared with pages outside the login flow: the login dialog while it exists (set
 * together with LoginDialogHelper.dialog), whether the last logout came from an expired session,
 * and whether the server kicked this login out.
 */
public class LoginState {
    public static Dialog loginDialog;
    public static boolean sessionExpired;
    public static boolean isKickedOut;
}
