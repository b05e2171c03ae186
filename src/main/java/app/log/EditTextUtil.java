/*
 * Touch helpers for edit views: moving the cursor to the end of the text, and press-and-hold
 * auto-repeat. AutoRepeatTouch's listener starts a one-shot delay timer on press. If the press
 * outlasts the delay, a second timer posts the action to the main thread at a fixed interval until
 * release. A release before the delay fires posts the action once, so a short tap still acts.
 */
package app.log;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.util.Timer;
import java.util.TimerTask;

public class EditTextUtil {

    public static void placeCursorOnEditText(EditText v) {
        EditText edit = v;
        // Selecting the empty range at the text's length puts the cursor after the last character.
        edit.setSelection(edit.getText().length());
    }

    public static class AutoRepeatTouch {
        final Runnable action;
        final int delayMillis;
        final int intervalMillis;
        final Handler handler;
        final Runnable releaseAction;
        final Handler releaseHandler;
        private Timer repeatTimer;
        private Timer delayTimer;
        /**
         * Set only by the delay task; tells the release handler whether repeating already started,
         * so a held press doesn't fire one extra action on release.
         */
        private boolean delayFired;

        public AutoRepeatTouch(Runnable action, int delayMillis, int intervalMillis) {
            this.action           = action;
            this.handler          = new Handler(Looper.getMainLooper());
            this.releaseAction    = action;
            this.releaseHandler   = handler;
            this.delayMillis      = delayMillis;
            this.intervalMillis   = intervalMillis;
        }

        private synchronized void scheduleDelayed(final int delayMs, final int intervalMs, final Handler h, final Runnable r) {
            delayFired = false;
            if (delayTimer != null) delayTimer.cancel();
            final Timer timer = new Timer();
            delayTimer = timer;
            delayTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (AutoRepeatTouch.this) {
                        // A later press or stopTimers replaces or clears delayTimer, so a task
                        // from an old press exits here instead of starting a repeat.
                        if (delayTimer != timer) return;
                        delayFired = true;
                        startRepeating(intervalMs, h, r);
                    }
                    cancel();
                }
            }, delayMs);
        }

        private void startRepeating(final int intervalMs, final Handler h, final Runnable r) {
            if (repeatTimer != null) repeatTimer.cancel();
            repeatTimer = new Timer();
            repeatTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // The timer runs on a background thread, so the action is posted to the
                    // main-looper handler. Example: delay 500 ms, interval 100 ms, held 750 ms:
                    // actions run roughly 500, 600 and 700 ms after the press.
                    h.post(r);
                }
            }, 0, intervalMs);
        }

        private synchronized void stopTimers() {
            if (delayTimer != null) {
                delayTimer.cancel();
                delayTimer = null;
            }
            if (repeatTimer != null) {
                repeatTimer.cancel();
                repeatTimer = null;
            }
        }

        public void applyToView(final View v) {
            v.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            scheduleDelayed(delayMillis, intervalMillis, handler, action);
                            return true;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            if (!delayFired) releaseHandler.post(releaseAction);
                            stopTimers();
                            return true;
                    }
                    return false;
                }
            });
        }
    }
}
