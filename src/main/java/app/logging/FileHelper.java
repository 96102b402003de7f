/*
 * Builds shareable Uris for files: a plain file Uri before Android N, and from N on a content Uri
 * under the package's ".fileprovider" authority.
 */
package app.logging;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import java.io.File;

/**
 * 文件共享：FileProvider的authority与文件Uri
 */
public class FileHelper {

    public static String getFileProviderName(Context ctx) {
        return ctx.getPackageName() + ".fileprovider";
    }

    public static Uri getFileUri(Context ctx, File file) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(file);
        }
        // The content Uri's path is the file's absolute path.
        return new Uri.Builder().scheme("content").authority(getFileProviderName(ctx))
                .path(file.getAbsolutePath()).build();
    }
}
