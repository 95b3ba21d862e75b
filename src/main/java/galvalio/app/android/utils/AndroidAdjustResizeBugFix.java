/*
 * Resizes an activity's root view to the height left visible above the soft keyboard.
 * assistActivity takes the first child of the content frame and attaches a global-layout listener
 * to it. Each layout pass measures from the view's top on screen to the bottom of the visible
 * window frame. When that height has changed, it writes the height into the view's layout params
 * and requests a new layout. usableHeightPrevious keeps that requested layout from starting
 * another resize.
 */
package galvalio.app.android.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Keeps the fields of a screen above the soft keyboard: on every global layout the content view
 * is sized to the visible part of the window. Call after setContentView.
 */
public class AndroidAdjustResizeBugFix {

    private final View childOfContent;
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        // With no content view set yet there is nothing to attach to, so the call does nothing.
        if (content == null || content.getChildCount() == 0) {
            return;
        }
        // The instance is kept reachable only through the listener it registers.
        new AndroidAdjustResizeBugFix(content.getChildAt(0));
    }

    private AndroidAdjustResizeBugFix(View child) {
        childOfContent = child;
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect visible = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(visible);
        int[] location = new int[2];
        childOfContent.getLocationOnScreen(location);
        // Example: a visible bottom of 1200 px and a view top of 80 px give 1120 px; when the
        // keyboard closes and the bottom becomes 1920, the height becomes 1840.
        int usableHeightNow = visible.bottom - location[1];
        // An unchanged height is skipped, which ends the cycle started by this class's own
        // requestLayout firing the listener again.
        if (usableHeightNow <= 0 || usableHeightNow == usableHeightPrevious) {
            return;
        }
        ViewGroup.LayoutParams params = childOfContent.getLayoutParams();
        if (params == null) {
            return;
        }
        params.height = usableHeightNow;
        childOfContent.requestLayout();
        // Recorded only after a resize, so a pass that returned early for lack of params is
        // retried on the next layout.
        usableHeightPrevious = usableHeightNow;
    }
}
