/*
 * Draws a resting ShapeHandle onto a 10x10 bitmap using a caller's red, filled paint, then checks
 * that the paint's color and style are unchanged after drawCircle.
 */
package com.talrotia.library.components;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A handle drawn at rest as a white ring leaves the caller's paint as the caller set it. */
@RunWith(RobolectricTestRunner.class)
public class ShapeHandleTest {

    @Test
    public void restingHandleKeepsTheCallersPaint() {
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        ShapeHandle handle = new ShapeHandle(new ShapeDrawable(new OvalShape()));
        handle.setPaint(paint);
        // false puts the handle at rest, the state that draws the white ring.
        handle.IsMoving(false);
        handle.drawCircle(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        assertEquals(Color.RED, paint.getColor());
        // FILL is a new Paint's default style; the test expects drawCircle to leave it even though
        // it draws a ring.
        assertEquals(Paint.Style.FILL, paint.getStyle());
    }
}
