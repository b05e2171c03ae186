package c3;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.talrotia.library.android.util.AppUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Remembers which notification dots the user has already opened. A dot shows until its view is
 * tapped (setHideDot); the hidden ids are kept in preferences, so a dot stays gone after a restart.
 */
public class DotStateManager {
    private static final String PREF_NAME = "notification_dot";
    private static final String KEY_HIDDEN = "hidden_ids";
    private static DotStateManager instance;

    private final Set<String> hiddenIds = new HashSet<String>();
    private boolean loaded = false;

    public static synchronized DotStateManager getInstance() {
        if (instance == null) {
            instance = new DotStateManager();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        Context context = AppUtils.context;
        return context == null ? null : context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private synchronized void load() {
        if (loaded) {
            return;
        }
        SharedPreferences p = prefs();
        if (p != null) {
            hiddenIds.addAll(p.getStringSet(KEY_HIDDEN, new HashSet<String>()));
            loaded = true;
        }
    }

    /** A dot without an id never shows. */
    public synchronized boolean isShowDot(String dotId) {
        if (TextUtils.isEmpty(dotId)) {
            return false;
        }
        load();
        return !hiddenIds.contains(dotId);
    }

    public synchronized void setHideDot(String dotId) {
        if (TextUtils.isEmpty(dotId)) {
            return;
        }
        load();
        if (hiddenIds.add(dotId)) {
            SharedPreferences p = prefs();
            if (p != null) {
                p.edit().putStringSet(KEY_HIDDEN, new HashSet<String>(hiddenIds)).apply();
            }
        }
    }
}
