package com.talrotia.library.components;

/**
 * Shadow of a ShadowDrawable: colour, blur radius and offset. Setters return the property, so a
 * call reads new ShadowProperty().setShadowColor(..).setShadowDy(5).setShadowRadius(10).
 */
public class ShadowProperty {
    private int shadowColor;
    private int shadowRadius;
    private int shadowDx;
    private int shadowDy;

    public int getShadowColor() {
        return shadowColor;
    }

    public ShadowProperty setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        return this;
    }

    public int getShadowRadius() {
        return shadowRadius;
    }

    public ShadowProperty setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
        return this;
    }

    public int getShadowDx() {
        return shadowDx;
    }

    public ShadowProperty setShadowDx(int shadowDx) {
        this.shadowDx = shadowDx;
        return this;
    }

    public int getShadowDy() {
        return shadowDy;
    }

    public ShadowProperty setShadowDy(int shadowDy) {
        this.shadowDy = shadowDy;
        return this;
    }

    /**
     * Room the shadow needs around the content: the blur radius plus the larger offset, or 0
     * without blur. Radius 10 and dy 5 give 15.
     */
    public int getShadowOffset() {
        if (shadowRadius <= 0) {
            return 0;
        }
        return shadowRadius + Math.max(Math.abs(shadowDx), Math.abs(shadowDy));
    }
}
