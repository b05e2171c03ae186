package app.log;

import java.util.List;

/**
 * Logger whose output is disabled; every method is a no-op.
 */
public class Logger {

    public static void e(String tag, String msg){
    }

    public static void e(String tag, String msg, final Exception e){
    }

    public static void d(String tag, String msg){
    }

    public static void d(String tag, List<String> msgs) {
        for (String msg : msgs) {
            d(tag, msg);
        }
    }

    public static void i(String tag, String msg){
    }
}
