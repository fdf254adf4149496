/*
 * Answers whether a ListView can scroll, and scrolls it by a pixel amount, on any API level. From
 * API 19 both methods call the platform ListView methods. On older levels they work it out from
 * the laid-out child views, the adapter count and the list padding.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;

public final class ListViewCompat {

    /**
     * A positive direction means down. Example: first visible position 5 plus 4 children gives 9,
     * and 9 < 10 items means rows lie below, so the result is true.
     */
    public static boolean canScrollVertically(@NonNull ListView view, final int direction) {
        if (Build.VERSION.SDK_INT >= 19) {
            return view.canScrollList(direction);
        }

        final int childCount = view.getChildCount();

        // With no laid-out children there is nothing to measure, so the list is reported as not
        // scrollable.
        if (childCount == 0) {
            return false;
        }

        final int firstPosition = view.getFirstVisiblePosition();

        if (direction > 0) {
            final int lastBottom = view.getChildAt(childCount - 1).getBottom();
            final int lastPosition = firstPosition + childCount;
            return lastPosition < view.getCount() || lastBottom > view.getHeight() - view.getListPaddingBottom();
        } else {
            final int firstTop = view.getChildAt(0).getTop();
            return firstPosition > 0 || firstTop < view.getListPaddingTop();
        }
    }

    public static void scrollListBy(@NonNull ListView view, int y) {
        if (Build.VERSION.SDK_INT >= 19) {
            view.scrollListBy(y);
        } else {
            final int firstPosition = view.getFirstVisiblePosition();
            if (firstPosition == ListView.INVALID_POSITION) {
                return;
            }

            final View firstView = view.getChildAt(0);
            if (firstView == null) {
                return;
            }

            // Re-placing the first visible row y pixels higher stands in for scrolling, so a
            // positive y moves the content down.
            final int newTop = firstView.getTop() - y;
            view.setSelectionFromTop(firstPosition, newTop);
        }
    }
}
