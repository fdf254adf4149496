/*
 * Turns a Uri into a file path. A file Uri gives its path part directly. Any other Uri is queried
 * through the ContentResolver for the MediaStore DATA column of its first row.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The file system path behind a picked file's Uri.
 */
public class FilePathResolver {
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        // try-with-resources closes the cursor. A null cursor, an empty result or a
        // RuntimeException from the provider all end in null.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            AppLog.logWarn("getPath : " + e);
        }
        return null;
    }
}
