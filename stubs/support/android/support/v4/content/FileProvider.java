/*
 * Stand-in for the Android support library's FileProvider, which no registry here serves.
 * Only getUriForFile is called: it gives content://<authority>/files/<path> for a file under
 * the app's files dir, as a <files-path name="files" path="."/> entry would.
 */
package android.support.v4.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

public class FileProvider {

    public static Uri getUriForFile(Context context, String authority, File file) {
        try {
            String root = context.getFilesDir().getCanonicalPath();
            String path = file.getCanonicalPath();
            // Only the files dir counts as a root here, unlike FileProvider's roots configured in
            // the manifest.
            if (!path.startsWith(root + File.separator)) {
                throw new IllegalArgumentException("Failed to find configured root that contains " + path);
            }
            return new Uri.Builder().scheme("content").authority(authority)
                    .appendPath("files").appendEncodedPath(Uri.encode(path.substring(root.length() + 1), "/")).build();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
        }
    }
}
