/*
 * Builds a content URI for a file through FileProvider, using the app package name plus
 * ".fileprovider" as authority; files outside the provider's configured paths make getUriForFile
 * throw IllegalArgumentException.
 */
package app.log;

import android.net.Uri;

import androidx.core.content.FileProvider;

import com.talrotia.library.android.util.AppUtils;

import java.io.File;

public class FileUriUtil {

    public static Uri getUriForFile24(File file) {
        return FileProvider.getUriForFile(AppUtils.context, AppUtils.context.getPackageName() + ".fileprovider", file);
    }
}
