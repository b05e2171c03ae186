/*
 * Holds a ShapeDrawable with a position and a moving flag, and draws a handle marker. While
 * moving, the marker is a dot in the handle's paint; otherwise it is a white ring. drawCircle
 * ignores x and y and always draws at the canvas origin.
 */
package com.talrotia.library.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;

import com.talrotia.library.android.util.AppUtils;

public class ShapeHandle {

    private float x = 0;
    private float y = 0;
    private ShapeDrawable shapeDrawable;
    private float scale = 1f;
    private Paint paint;
    private Boolean isMoving = false;

    public ShapeHandle(ShapeDrawable _shapeDrawable) {
        this.shapeDrawable = _shapeDrawable;
    }

    //Draw Circle Or Ring as Selected
    public void drawCircle(Canvas canvas) {
        // The radius is 5 units, scaled by AppUtils.getResize() and AppUtils.density. setPaint
        // must run before this method, because paint is null until then and both branches use it.
        float ovalsize = 5 * AppUtils.getResize() * AppUtils.density;
        if (isMoving) {
            canvas.drawCircle(0,0,ovalsize,paint);
        }else{
            // A white stroked copy, so the caller's paint keeps its colour and style.
            Paint ring = new Paint(paint);
            ring.setColor(Color.WHITE);
            ring.setStyle(Paint.Style.STROKE);
            // The ring's stroke is 1 unit under the same scaling.
            ring.setStrokeWidth(1 * AppUtils.getResize() * AppUtils.density);
            canvas.drawCircle(0,0,ovalsize,ring);
        }
    }

    /**
     * The flag is a boxed Boolean, so passing null here makes drawCircle throw when it unboxes the
     * flag.
     */
    public void IsMoving(Boolean b){
        isMoving = b;
    }


    public float getHeight() {
        return shapeDrawable.getShape().getHeight();
    }

    public float getWidth() {
        return shapeDrawable.getShape().getWidth();
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    /**
     * Resizes the shape the handle holds, so getWidth() and getHeight() then return the new size.
     */
    public void resizeShape(float width, float height) {
        shapeDrawable.getShape().resize(width, height);
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }


}
