/*
 * Caches downloaded bitmaps as JPEG files in a hidden .MqProCache folder on external storage,
 * naming each file from segments of its URL path. getImage decodes a cached file at reduced size
 * and updates its modification time when decoding works. A file that fails to decode is deleted.
 * saveBitmap writes only when at least 10 MB is free, and read or write failures are caught and
 * logged or ignored rather than thrown.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import app.log.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageFileCache {

    /**
     * Uses the last four path segments in the order third-last, second-last, fourth-last, last.
     * Example: ".../a/b/c/d.png" becomes "b_c_a_d.png". A URL with fewer than four segments throws
     * ArrayIndexOutOfBoundsException.
     */
    private static String cacheFileName(String strUrl) {
        String[] tmp = strUrl.split("/");
        return tmp[tmp.length - 3] + "_" + tmp[tmp.length - 2] + "_" + tmp[tmp.length - 4] + "_" + tmp[tmp.length - 1];
    }

    @SuppressWarnings("deprecation")
    private static int availableBytes() {
        StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // The product is computed as a double and then cast to int. Java caps out-of-range values
        // at Integer.MAX_VALUE, so large free space still passes the 10 MB check.
        return (int) ((double) fs.getAvailableBlocks() * fs.getBlockSize());
    }

    private static String externalDir() {
        String dir = null;
        // When storage is not mounted, the empty string is used, which makes the cache path
        // "/.MqProCache".
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        if (dir != null) {
            return dir;
        } else {
            return "";
        }
    }

    public static Bitmap getImage(String strUrl) {

        String filename = "";
        Bitmap bm = null;
        try {
            filename = cacheDirectory() + "/" + cacheFileName(strUrl);
            File file = new File(filename);

            if (file.exists()) {
                try {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // The decoder rounds sample sizes down to a power of two, so this decodes at
                    // half width and half height.
                    opts.inSampleSize = 3;
                    bm = BitmapFactory.decodeFile(filename, opts);
                    // If decoding returns null, getByteCount throws and the inner catch absorbs
                    // it, leaving bm null so the file is deleted below.
                    Logger.debug("FileOperationUtil", "bmp size=" + bm.getByteCount());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (bm != null) {
                    updateFileTime(filename);
                    return bm;
                } else {
                    file.delete();
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        }

    }

    public static void saveBitmap(String strUrl, Bitmap bmp) {
        if (bmp == null) return;
        // Skips saving when less than 10 * 1024 * 1024 bytes are free.
        if (availableBytes() < 10 * 1024 * 1024) return;

        String filename = cacheFileName(strUrl);

        String directory = cacheDirectory();
        File folder = new File(directory);
        if (!folder.exists()) {
            boolean created = folder.mkdirs();
            // A failed mkdirs is only logged; the file creation below then fails and its exception
            // is caught and logged.
            if (created == false) {
                Logger.error("FileOperationUtil", "create cache file directorys failed");
            }
        }
        File file = new File(directory + "/" + filename);
        try {
            file.createNewFile();
            OutputStream outStream = new FileOutputStream(file);
            // Quality 100 is the highest JPEG quality setting.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.flush();
            outStream.close();
        } catch (FileNotFoundException e) {
            Logger.error("FileOperationUtil", "FileNotFoundException");
        } catch (IOException e) {
            Logger.error("FileOperationUtil", "IOException");
        }
    }

    public static void updateFileTime(String path) {
        File file = new File(path);
        file.setLastModified(System.currentTimeMillis());
    }

    private static String cacheDirectory() {
        return externalDir() + "/" + ".MqProCache";
    }

}
