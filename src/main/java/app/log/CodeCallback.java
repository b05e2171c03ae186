/*
 * Two callbacks: one signals an error, the other maps a message string to a returned string.
 */
package app.log;

public interface CodeCallback {
    void errorResponse();
    String handleCodes(String message);
}
