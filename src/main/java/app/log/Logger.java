/*
 * Static logging facade whose calls are all discarded. The longer-named methods forward to the
 * short ones, and the list variants call d once per entry.
 */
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
        // A null list throws NullPointerException here even though nothing is logged.
        for (String msg : msgs) {
            d(tag, msg);
        }
    }

    public static void i(String tag, String msg){
    }

    public static void debug(String tag, String msg){
        d(tag, msg);
    }

    public static void debugList(String tag, List<String> msgs) {
        d(tag, msgs);
    }

    public static void info(String tag, String msg){
        i(tag, msg);
    }

    public static void error(String tag, String msg){
        e(tag, msg);
    }

    public static void errorWithException(String tag, String msg, final Exception e){
        e(tag, msg, e);
    }

    /** Log levels, as the analytics logger takes them. */
    public static class LogLevel {
        /**
         * Levels rise with severity, from 0 for VERBOSE to 3 for ERROR.
         */
        public static final int VERBOSE = 0;
        public static final int INFO = 1;
        public static final int WARNING = 2;
        public static final int ERROR = 3;
    }
}
