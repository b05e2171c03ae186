package app.chart.drawing;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

/**
 * Maps sizes laid out for a reference screen (designWidth x designHeight, e.g. 1196 x 700) onto
 * the real chart area. ratio() blends the width and height ratios, widthWeight being the share
 * of the width ratio (0.5 = their mean). Until the real size is known the ratio is 1.
 */
public class DisplayScale {

    private final float designWidth;
    private final float designHeight;
    private final float widthWeight;
    private float ratio = 1f;

    public DisplayScale(float designWidth, float designHeight, float widthWeight) {
        this.designWidth = designWidth;
        this.designHeight = designHeight;
        this.widthWeight = widthWeight;
    }

    public DisplayScale(int designWidth, int designHeight, float widthWeight) {
        this((float) designWidth, (float) designHeight, widthWeight);
    }

    /**
     * Sets the real size; the longer side is matched with the design width.
     */
    public void setRealSize(int width, int height) {
        if (width <= 0 || height <= 0 || designWidth <= 0 || designHeight <= 0) {
            return;
        }
        int longSide = Math.max(width, height);
        int shortSide = Math.min(width, height);
        ratio = widthWeight * (longSide / designWidth) + (1 - widthWeight) * (shortSide / designHeight);
    }

    public float ratio() {
        return ratio;
    }

    /**
     * Scales the text sizes of view and its children by ratio(); meant for freshly inflated
     * content (such as a new popup menu), as each call scales again.
     */
    public void configView(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * ratio);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                configView(group.getChildAt(i));
            }
        }
    }

    /**
     * Once view has been laid out, takes its size as the real size and runs task (on the UI
     * thread), one time only.
     */
    public void scheduleMeasureByViewOnce(final View view, final Runnable task) {
        if (view == null) {
            return;
        }
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            setRealSize(view.getWidth(), view.getHeight());
            if (task != null) task.run();
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (view.getWidth() <= 0 || view.getHeight() <= 0) {
                    return;
                }
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                setRealSize(view.getWidth(), view.getHeight());
                if (task != null) task.run();
            }
        });
    }
}
