/*
 * Lets hosted fragments get a photo from either the gallery or the camera and receive it back as a
 * Bitmap. Fragments that implement the callback interface get the picker when they attach. Picking
 * shows a two-button dialog, stores a wrapped callback in pendingListeners under the request code,
 * asks for runtime permissions if needed, then starts the gallery or camera activity.
 * onRequestPermissionsResult resumes that flow, and onActivityResult removes the callback and
 * loads the image with Picasso through a PhotoTarget while the progress overlay blocks the UI. The
 * request code keys the listener map, the temp-file record, the permission request and the
 * activity result alike.
 */
package com.talrotia.library.mq.basefragments;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.log.Logger;

import com.talrotia.centaline.android.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

abstract class PhotoCaptureActivity extends ProgressOverlayActivity {

    /**
     * Holds the request code and absolute path of the latest temp file handed to the camera. Only
     * one capture record exists at a time, because a new capture replaces it. It is read back when
     * the camera result carries no data URI.
     */
    private final AtomicReference<Pair<Integer, String>> pendingCapture = new AtomicReference<>();
    /**
     * Callbacks waiting for a result, keyed by request code. An entry lives from a dialog button
     * press until a permission denial, an activity result, a capture failure or a fragment detach
     * removes it. Putting the same code again replaces the earlier callback.
     */
    private final TreeMap<Integer, ThemeAwareActivity.CameraCallback> pendingListeners = new TreeMap<>();

    /**
     * Handed to each fragment that implements the callback interface. The callback is wrapped in
     * GalleryCallback or CameraCaptureCallback so that onRequestPermissionsResult can tell from
     * the class alone which flow to resume.
     */
    protected ThemeAwareActivity.PhotoPicker photoPicker = new ThemeAwareActivity.PhotoPicker() {
        @Override
        public void pickPhoto(final int requestCode, final ThemeAwareActivity.CameraCallback callback) {

            final AlertDialog alertDialog = new AlertDialog.Builder(PhotoCaptureActivity.this).create();

            final View view;

            final LayoutInflater layoutInflater = LayoutInflater.from(PhotoCaptureActivity.this);
            view = layoutInflater.inflate(R.layout.com_talrotia_photo_handling_alert_layout, null);
            view.findViewById(R.id.gallery_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Registered before any permission request so that onRequestPermissionsResult
                    // finds it under the same code.
                    pendingListeners.put(requestCode, new GalleryCallback(callback));
                    // Runtime permissions exist only from API 23 on; below that the gallery starts
                    // at once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                            checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(PhotoCaptureActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                requestCode);
                    } else {
                        startGallery(requestCode);
                    }
                    alertDialog.dismiss();
                }
            });
            view.findViewById(R.id.camera_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pendingListeners.put(requestCode, new CameraCaptureCallback(callback));
                    // The camera path needs both camera and storage write access. If either is
                    // missing, both are requested together, and onRequestPermissionsResult starts
                    // the camera only if both come back granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                            (checkSelfPermission(
                                    Manifest.permission.CAMERA)
                                    != PackageManager.PERMISSION_GRANTED ||
                                    checkSelfPermission(
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            != PackageManager.PERMISSION_GRANTED)
                            ) {
                        ActivityCompat.requestPermissions(PhotoCaptureActivity.this,
                                new String[]{
                                        Manifest.permission.CAMERA,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                },
                                requestCode);
                    } else {
                        startCamera(requestCode);
                    }
                    alertDialog.dismiss();
                }
            });

            alertDialog.setView(view);
            // Backing out of the dialog without choosing reports a null bitmap. A button press
            // closes the dialog with dismiss(), which does not fire this cancel listener.
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    callback.onPhotoResult(requestCode, null);
                }
            });
            alertDialog.show();
            // The window exists only after show(). A fully transparent ColorDrawable replaces the
            // default dialog background so that only the inflated layout is drawn.
            final Window window = alertDialog.getWindow();
            if (window != null) {
                final Drawable drawable = new ColorDrawable(0);
                window.setBackgroundDrawable(drawable);
            }
        }
    };

    /**
     * Registered in onCreate with recursive set to true, so nested fragments are seen too. Each
     * attach hands out the picker. Both detach and destroy drop any pending callback that is, or
     * wraps, the fragment, so a later result is not sent to it.
     */
    private FragmentManager.FragmentLifecycleCallbacks fragmentCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
            super.onFragmentAttached(fm, f, context);
            if (f instanceof ThemeAwareActivity.CameraCallback) {
                ((ThemeAwareActivity.CameraCallback) f).onICameraReady(photoPicker);
            }
        }

        @Override
        public void onFragmentDetached(FragmentManager fm, Fragment f) {
            if (f instanceof ThemeAwareActivity.CameraCallback) {
                removeListener(((ThemeAwareActivity.CameraCallback) f));
            }
            super.onFragmentDetached(fm, f);
        }

        @Override
        public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
            if (f instanceof ThemeAwareActivity.CameraCallback) {
                removeListener(((ThemeAwareActivity.CameraCallback) f));
            }
            super.onFragmentDestroyed(fm, f);
        }
    };

    /**
     * Removes every entry whose value is, or wraps, this exact object, compared by identity. Keys are
     * gathered from a copy first, so the map is not changed while being iterated.
     */
    private void removeListener(final ThemeAwareActivity.CameraCallback listener) {

        final List<Integer> keys = new ArrayList<>();

        for (Map.Entry<Integer, ThemeAwareActivity.CameraCallback> cameraCallbackEntry : new HashMap<>(pendingListeners).entrySet()) {
            final ThemeAwareActivity.CameraCallback value = cameraCallbackEntry.getValue();
            if (value == listener || (value instanceof PhotoResultDelegate
                    && ((PhotoResultDelegate) value).delegate == listener)) {
                keys.add(cameraCallbackEntry.getKey());
            }
        }

        synchronized (pendingListeners) {
            for (int key : keys) {
                // clear it when the fragment is no longer hosted
                pendingListeners.remove(key);
            }
        }

    }

    /**
     * Creates a uniquely named .jpg in the app's external pictures directory and records it as the
     * pending capture, replacing any earlier record. For code 7 the name starts with BS_JPG_7, has
     * random digits after that, and ends with .jpg.
     */
    private File createTempImageFile(final int requestCode) throws IOException {
        final File file = File.createTempFile("BS_JPG_" + requestCode, ".jpg",
                getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        synchronized (pendingCapture) {
            pendingCapture.set(new Pair<>(requestCode, file.getAbsolutePath()));
            return file;
        }
    }

    /**
     * Chooses the image source. A URI in the result Intent, as in the gallery case, comes first.
     * Otherwise the pending temp file is used, and only if it was recorded for this same request
     * code, in which case the record is cleared. Returns null when neither source exists or
     * anything throws.
     */
    private com.squareup.picasso.RequestCreator loadCapturedImage(final int requestCode, Intent data) {

        com.squareup.picasso.RequestCreator requestCreator = null;
        Uri uri = null;
        try {
            if (data != null) {
                uri = data.getData();
            }
            if (uri != null) {
                requestCreator = Picasso.get().load(uri);
            } else {
                if (pendingCapture.get() != null) {
                    Pair<Integer, String> value = null;
                    synchronized (pendingCapture) {
                        value = pendingCapture.get();
                        // A record for another code stays in place. For example, a pending record
                        // for code 5 and a result for code 6 loads nothing and keeps the code 5
                        // file for its own result.
                        if (value.first == requestCode) {
                            pendingCapture.set(null);
                        } else {
                            value = null;
                        }
                    }
                    if (value != null && value.second != null) {
                        requestCreator = Picasso.get().load(new File(value.second));
                    }
                }
            }
        } catch (Exception e) {
            Logger.debug("error", "requestCreator error (false) = " + e);
        }
        return requestCreator;
    }

    private void startCamera(final int requestCode) {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final ComponentName resolved = intent.resolveActivity(getPackageManager());
        // A file is created and the camera started only when some activity resolves the capture
        // intent.
        if (resolved != null) {
            File photoFile = null;
            try {
                photoFile = createTempImageFile(requestCode);
            } catch (IOException ex) {
                Logger.debug("error", "createImageFile error = " + ex);
            }
            // Without a target file the camera cannot be told where to write. The request
            // therefore ends here: the callback is removed and given a null bitmap.
            if (photoFile == null) {
                showError(getString(R.string.photo_error));
                final ThemeAwareActivity.CameraCallback callback;
                synchronized (pendingListeners) {
                    callback = pendingListeners.remove(requestCode);
                }
                if (callback != null) {
                    callback.onPhotoResult(requestCode, null);
                }
            } else {
                // Shares the file through the app's FileProvider as a content URI. The authority
                // string has to match the provider declared for the app.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.talrotia.centaline.android" + ".fileprovider",
                        photoFile);
                // Each app that could handle the intent is granted read and write access to the
                // URI so that it can store the photo there. A failed grant only shows an error;
                // the camera is still started.
                final List<ResolveInfo> resolveInfoList = getPackageManager()
                        .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                boolean permissionGranted = true;
                for (ResolveInfo resolveInfo : resolveInfoList) {
                    try {
                        grantUriPermission(resolveInfo.activityInfo.packageName, photoURI, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    } catch (Exception ex) {
                        Logger.debug("error", "Permission error = " + ex);
                        permissionGranted = false;
                    }
                }
                if (!permissionGranted) {
                    showError(getString(R.string.photo_error));
                }
                // With EXTRA_OUTPUT the camera writes the image into the file instead of returning
                // a data URI, which is why loadCapturedImage falls back to pendingCapture.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(intent, requestCode);
            }
        }
    }


    /**
     * The gallery returns the chosen image's URI as the result Intent's data.
     */
    private void startGallery(final int requestCode) {
        final Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, requestCode);
    }

    /**
     * The callback is removed under the lock before anything else, so each request code is
     * answered at most once. Results for codes with no entry are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final ThemeAwareActivity.CameraCallback callback;
        synchronized (pendingListeners) {
            callback = pendingListeners.containsKey(requestCode) ? pendingListeners.get(requestCode) : null;
            pendingListeners.remove(requestCode);
        }
        if (callback != null) {
            // The UI stays blocked while Picasso decodes. The failure path below unblocks
            // directly, and the success path unblocks inside the target's callback.
            setShouldBlockAllUIReaction(true);
            if (resultCode == RESULT_OK) {
                com.squareup.picasso.RequestCreator requestCreator = loadCapturedImage(requestCode, data);
                if (requestCreator != null) {
                    final ThemeAwareActivity.CameraCallback pending = callback;
                    requestCreator
                            .config(Bitmap.Config.ARGB_4444)
                            .into(PhotoTarget.obtain(requestCode, new ThemeAwareActivity.CameraCallback() {
                                @Override
                                public void onPhotoResult(int requestCode, Bitmap photoBitmap) {
                                    // A null bitmap here comes from PhotoTarget.onBitmapFailed
                                    // after a failed decode.
                                    if (photoBitmap == null) {
                                        showError(getString(R.string.photo_error));
                                    }
                                    pending.onPhotoResult(requestCode, photoBitmap);
                                    setShouldBlockAllUIReaction(false);
                                }

                                @Override
                                public void onICameraReady(ThemeAwareActivity.PhotoPicker photoPicker) {
                                    pending.onICameraReady(photoPicker);
                                }
                            }));
                    return;
                }
            }
            // Reached on a cancelled or failed result, or when loadCapturedImage found no image
            // source.
            showError(getString(R.string.photo_error));
            callback.onPhotoResult(requestCode, null);
            setShouldBlockAllUIReaction(false);
        }
    }

    private void showError(String message) {
        showErrorDialog(message, null);
    }

    /**
     * Builds a dialog titled Error with a cancel button. A confirm button is added only when a
     * click listener is given.
     */
    private void showErrorDialog(String message, DialogInterface.OnClickListener onClickListener) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this).setTitle("Error").setMessage(message).setNegativeButton(R.string.cancel, null);
        if (onClickListener != null) {
            alertDialog.setPositiveButton(R.string.confirm, onClickListener);
        }
        alertDialog.show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportFragmentManager()
                .registerFragmentLifecycleCallbacks(fragmentCallbacks, true);
    }

    @Override
    protected void onDestroy() {
        // Stops watching fragments and drops every pending callback, so no wrapped fragment is
        // kept by this activity after it is destroyed.
        getSupportFragmentManager()
                .unregisterFragmentLifecycleCallbacks(fragmentCallbacks);
        synchronized (pendingListeners) {
            pendingListeners.clear();
        }
        super.onDestroy();
    }

    /**
     * Resumes the flow paused by requestPermissions. Each permission is looked up by name, so the
     * order of the returned arrays does not matter. A permission missing from the result, or an
     * empty result as on an interrupted request, counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        final ThemeAwareActivity.CameraCallback cameraCallback = pendingListeners.get(requestCode);

        if (cameraCallback != null) {

            final List<String> permissionList = Arrays.asList(permissions);

            int index;

            index = permissionList.indexOf(Manifest.permission.CAMERA);
            boolean hasCameraPermission = index >= 0 && grantResults.length > index && grantResults[index] == PackageManager.PERMISSION_GRANTED;

            index = permissionList.indexOf(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            boolean hasWritePermission = index >= 0 && grantResults.length > index && grantResults[index] == PackageManager.PERMISSION_GRANTED;


            // Camera needs both grants and gallery needs write access. Any other outcome removes
            // the callback and reports a null bitmap; for example, camera granted but storage
            // denied ends a camera request.
            if (cameraCallback instanceof CameraCaptureCallback && hasCameraPermission && hasWritePermission) {
                startCamera(requestCode);
            } else if (cameraCallback instanceof GalleryCallback && hasWritePermission) {
                startGallery(requestCode);
            } else {
                synchronized (pendingListeners) {
                    pendingListeners.remove(requestCode);
                }
                cameraCallback.onPhotoResult(requestCode, null);
            }

        }

    }

    /**
     * Forwards both calls to the wrapped callback. onPhotoResult delivers at most once, then
     * clears the reference so later calls do nothing and the fragment is no longer held.
     */
    private static class PhotoResultDelegate implements ThemeAwareActivity.CameraCallback {
        /**
         * Read directly by removeListener, which matches entries by the wrapped fragment.
         */
        private ThemeAwareActivity.CameraCallback delegate;

        PhotoResultDelegate(ThemeAwareActivity.CameraCallback delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onICameraReady(ThemeAwareActivity.PhotoPicker photoPicker) {
            if (delegate != null) {
                delegate.onICameraReady(photoPicker);
            }
        }

        @Override
        public void onPhotoResult(int requestCode, Bitmap photoBitmap) {
            if (delegate != null) {
                delegate.onPhotoResult(requestCode, photoBitmap);
                delegate = null;
            }
        }
    }

    /**
     * Marker subclass whose only role is its type, which tells onRequestPermissionsResult to
     * resume the gallery flow.
     */
    private static class GalleryCallback extends PhotoResultDelegate {
        GalleryCallback(ThemeAwareActivity.CameraCallback delegate) {
            super(delegate);
        }
    }

    /**
     * Marker subclass that tells onRequestPermissionsResult to resume the camera flow once both
     * permissions are granted.
     */
    private static class CameraCaptureCallback extends PhotoResultDelegate {
        CameraCaptureCallback(ThemeAwareActivity.CameraCallback delegate) {
            super(delegate);
        }
    }
}
