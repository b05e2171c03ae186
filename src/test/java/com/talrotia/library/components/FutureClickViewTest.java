/*
 * Builds a FutureClickView in a FragmentActivity and lays it out, then checks that setText after
 * layout requests a new layout and that drawing with null text does not throw.
 */
package com.talrotia.library.components;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import androidx.fragment.app.FragmentActivity;

import com.talrotia.library.android.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The futures price button: a text set after layout resizes it, and a button without text still draws. */
@RunWith(RobolectricTestRunner.class)
public class FutureClickViewTest {

    @Test
    public void textSetAfterLayoutAsksForANewSizeAndNoTextStillDraws() {
        AppUtils.mainActivity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Density 1 makes dp and px values equal for this view.
        AppUtils.density = 1;
        FutureClickView view = new FutureClickView(AppUtils.mainActivity, null);
        view.measure(0, 0);
        // layout clears the pending request, so isLayoutRequested below reflects only the setText
        // call.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.setText("HSI");
        assertTrue(view.isLayoutRequested());

        view.setText(null);
        // Passes if draw returns; the 10x10 bitmap is only a target.
        view.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
    }
}
