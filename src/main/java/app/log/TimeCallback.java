/*
 * Two callbacks: one signals an error, the other receives a String array result.
 */
package app.log;

public interface TimeCallback {
    void errorResponse();
    void handleTime(String[] timeStamp);
}
