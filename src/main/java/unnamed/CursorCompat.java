/*
 * Wraps SQLiteCursor.setFillWindowForwardOnly so callers can use it on any API level; below API 28
 * the call does nothing.
 */
package unnamed;

import android.database.sqlite.SQLiteCursor;
import android.os.Build;

import androidx.annotation.NonNull;

public final class CursorCompat {

    public static void setFillWindowForwardOnly(@NonNull SQLiteCursor cursor, boolean fillWindowForwardOnly) {
        if (Build.VERSION.SDK_INT >= 28) {
            cursor.setFillWindowForwardOnly(fillWindowForwardOnly);
        }
    }
}
