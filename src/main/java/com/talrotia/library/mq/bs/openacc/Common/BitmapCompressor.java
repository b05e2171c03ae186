/*
 * Writes a bitmap as a quality-100 JPEG to a temporary file. When that file exceeds 2 MiB, it
 * decodes the file back with a subsampling factor derived from the file size and returns that
 * smaller bitmap instead of the original. The temporary file lasts only for one call.
 */
package com.talrotia.library.mq.bs.openacc.Common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class BitmapCompressor {
    public static Bitmap compress(Context context, Bitmap originBitmap) throws IOException {
        File compressedFile = null;
        try {
            // If getExternalFilesDir returns null, createTempFile uses the default temporary
            // directory instead.
            compressedFile = File.createTempFile("BS_UPLOAD_TEMP_" + System.currentTimeMillis(),
                    ".jpg", context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));

            FileOutputStream fileOutputStream = null;

            try {
                fileOutputStream = new FileOutputStream(compressedFile);
                originBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                        fileOutputStream);
            } catch (Exception localFileNotFoundException) {
                // A failed write is only logged, and the size check below then sees a short or
                // empty file, so the original bitmap is returned.
                localFileNotFoundException.printStackTrace();
            } finally {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            }

            long size = compressedFile.length() ;
            if (size > 2 * 1024 * 1024) {

                BitmapFactory.Options op = new BitmapFactory.Options();
                op.inJustDecodeBounds = true;
                Bitmap bm = BitmapFactory.decodeFile(compressedFile.getPath(), op);
                op.inJustDecodeBounds = false;
                // The file size divided by 2 MiB, rounded up. A 5 MiB file gives 2.5, so the
                // sample size is 3.
                op.inSampleSize = (int) Math.ceil(size * 1.0f / (2.0 * 1024 * 1024)/*max size*/);
                op.inPurgeable = true;
                bm = BitmapFactory.decodeFile(compressedFile.getPath(), op);
                if (bm != null) {
                    // Once the smaller bitmap is returned, the original has been recycled, so the
                    // caller must not draw it again.
                    originBitmap.recycle();

                    return bm;
                }
            }
        } finally {
            if(compressedFile != null){
                // The temp file is deleted here; if that fails, it is deleted when the process exits.
                if (!compressedFile.delete()) {
                    compressedFile.deleteOnExit();
                }
            }
        }
        return originBitmap;
    }
}
