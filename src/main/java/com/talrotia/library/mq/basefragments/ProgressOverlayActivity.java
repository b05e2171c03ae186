/*
 * Adds a full-screen progress overlay that is shown or hidden by setting a LiveData flag. onCreate
 * observes the flag, onPostCreate inflates and attaches the overlay view, and subclasses toggle it
 * through setShouldBlockAllUIReaction. Showing fades the overlay in and disables the main
 * fragment's buttons, while hiding re-enables them and fades it out. Each true value restarts a
 * 10-second timer that sets the flag back to false.
 */
package com.talrotia.library.mq.basefragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.external.BaseLibFragment;

abstract class ProgressOverlayActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Observed with this activity as owner, so changes reach the observer only while the activity
     * is at least started. setValue has to be called on the main thread.
     */
    private final androidx.lifecycle.MutableLiveData<Boolean> shouldBlockUI = new androidx.lifecycle.MutableLiveData<>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        shouldBlockUI.observe(this, new androidx.lifecycle.Observer<Boolean>() {
            @Override
            public void onChanged(final Boolean aBoolean) {
                // progressView is only created in onPostCreate. A true value that arrives before
                // the overlay exists is delivered again from onPostCreate.
                final View anchor = progressView;
                if (anchor != null) {
                    if (aBoolean == Boolean.TRUE) {
                        // Stops a repeated true from restarting the fade-in or disabling the
                        // buttons again. The timer below is still restarted each time.
                        if (!overlayShowing) {
                            overlayShowing = true;
                            anchor.animate()
                                    .alpha(1f)
                                    .setListener(new android.animation.Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(android.animation.Animator animation) {
                                            anchor.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onAnimationEnd(android.animation.Animator animation) {
                                        }

                                        @Override
                                        public void onAnimationCancel(android.animation.Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(android.animation.Animator animation) {
                                        }
                                    })
                                    .start();
                            BaseLibFragment mainFragment = AppUtils.mainFragment;
                            if (mainFragment != null) {
                                mainFragment.setBtnEnabled(false);
                            }
                        }
                        // release the block automatically after 10 seconds
                        anchor.removeCallbacks(pendingRelease);
                        pendingRelease = new Runnable() {
                            @Override
                            public void run() {
                                shouldBlockUI.setValue(false);
                            }
                        };
                        // For example, true set at 0 s and again at 6 s hides the overlay at 16 s,
                        // not 10 s, because the earlier runnable is removed before the new one is
                        // posted.
                        anchor.postDelayed(pendingRelease, 10000);
                    } else {
                        // Clearing the flag first lets the next true fade the overlay in again,
                        // even while this fade-out is still running.
                        overlayShowing = false;
                        // An overlay that is already gone is left alone, so a false from the timer
                        // after a manual hide does not enable the buttons a second time.
                        if (anchor.getVisibility() != View.GONE) {
                            BaseLibFragment mainFragment = AppUtils.mainFragment;
                            if (mainFragment != null) {
                                mainFragment.setBtnEnabled(true);
                            }
                            anchor.animate()
                                    .alpha(0f)
                                    .setListener(new android.animation.Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(android.animation.Animator animator) {

                                        }

                                        @Override
                                        public void onAnimationEnd(android.animation.Animator animator) {
                                            anchor.setVisibility(View.GONE);
                                        }

                                        // A cancelled fade-out also hides the view, so it does not
                                        // stay half transparent over the content.
                                        @Override
                                        public void onAnimationCancel(android.animation.Animator animator) {
                                            anchor.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onAnimationRepeat(android.animation.Animator animator) {

                                        }
                                    })
                                    .start();
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        findViewById(android.R.id.content);
        // Inflated only once per activity instance and added over the content, filling it in both
        // directions.
        if (progressView == null) {
            progressView = LayoutInflater.from(this).inflate(R.layout.com_talrotia_full_screen_progressbar_with_appbar_offset, null, false);
            progressView.setVisibility(View.GONE);
            addContentView(progressView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Only a stored true is set again; a false or unset value needs no overlay.
            if (shouldBlockUI.getValue() == Boolean.TRUE) {
                shouldBlockUI.setValue(true);
            }
        }
    }

    /**
     * Called by subclasses on the main thread. A true value also restarts the 10-second automatic
     * release.
     */
    protected void setShouldBlockAllUIReaction(boolean yesNo) {
        shouldBlockUI.setValue(yesNo);
    }

    private View progressView;

    /**
     * Records whether a fade-in was started, independent of the view's visibility while an
     * animation runs.
     */
    private boolean overlayShowing;

    private Runnable pendingRelease;
}
