/*
 * Looks up a view by id in a Window and never returns null: API 28+ delegates to
 * Window.requireViewById, and older levels call findViewById and throw IllegalArgumentException
 * when nothing matches.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.Window;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

public final class WindowViewCompat {
    public static final int FEATURE_ACTION_BAR = 8;
    public static final int FEATURE_ACTION_BAR_OVERLAY = 9;
    public static final int FEATURE_ACTION_MODE_OVERLAY = 10;

    @NonNull
    public static <T extends View> T findRequiredView(@NonNull Window window, @IdRes int id) {
        if (Build.VERSION.SDK_INT >= 28) {
            return window.requireViewById(id);
        }
        // The generic return type lets callers assign the result to any View subclass; a
        // mismatched subclass fails with ClassCastException at the caller.
        T view = window.findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("ID does not reference a View inside this Window");
        }
        return view;
    }
}
