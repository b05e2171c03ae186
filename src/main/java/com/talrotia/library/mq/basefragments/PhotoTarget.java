/*
 * Adapts a Picasso load to the callback interface, keeping one target per request code in a static
 * map so it stays reachable until Picasso reports. A success or a failure calls the listener with
 * the bitmap or with null, then removes the target from the map and clears its fields.
 */
package com.talrotia.library.mq.basefragments;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import app.log.Logger;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.LinkedHashMap;
import java.util.Map;

class PhotoTarget implements Target {

    static final Map<Integer, PhotoTarget> instances = new LinkedHashMap<>();

    /**
     * If a target for this code already exists, it is returned as it is and the listener passed in
     * is not stored.
     */
    static PhotoTarget obtain(final int requestCode, final ThemeAwareActivity.CameraCallback listener) {
        synchronized (instances) {
            if (instances.containsKey(requestCode)) {
                return instances.get(requestCode);
            } else {
                final PhotoTarget photoTarget = new PhotoTarget(requestCode, listener);
                instances.put(requestCode, photoTarget);
                return photoTarget;
            }
        }
    }

    private int requestCode;
    private ThemeAwareActivity.CameraCallback listener;

    private PhotoTarget(final int requestCode, final ThemeAwareActivity.CameraCallback listener) {
        this.requestCode = requestCode;
        this.listener = listener;
    }

    /**
     * Clears the code and the listener, so any later report on this object calls no listener.
     */
    private void release() {
        synchronized (instances) {
            instances.remove(requestCode);
        }
        requestCode = -1;
        listener = null;
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {

    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        if (listener != null) {
            listener.onPhotoResult(requestCode, null);
        }
        release();
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
        try {
            if (listener != null) {
                listener.onPhotoResult(requestCode, bitmap);
            }
        } catch (Exception e) {
            Logger.debug("error", "BitmapFailed = [" + e + "]");
            // An exception thrown by the listener is turned into a failure report, which calls the
            // same listener again with null before release.
            onBitmapFailed(e, null);
        } finally {
            release();
        }
    }
}
