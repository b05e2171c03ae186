/*
 * Reads and writes a single boolean flag in the private start_up_checking SharedPreferences file,
 * recording whether the news topic migration has finished; the flag reads false until it is set,
 * and writes go through apply, so they are stored asynchronously.
 */
package com.talrotia.android.iq.util;

import android.content.Context;
import android.content.SharedPreferences;

public class StartUpPrefs {
    private static SharedPreferences getStartUpPrefs(Context context) {
        return context.getSharedPreferences("start_up_checking", Context.MODE_PRIVATE);
    }

    public static boolean getHasNewsTopicMigrationCompleted(Context context) {
        return getStartUpPrefs(context).getBoolean("has_news_topic_migration_completed", false);
    }

    public static void setHasNewsTopicMigrationCompleted(Context context, boolean newVal) {
        getStartUpPrefs(context).edit().putBoolean("has_news_topic_migration_completed", newVal).apply();
    }
}
