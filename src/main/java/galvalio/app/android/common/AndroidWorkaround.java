package galvalio.app.android.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Keeps the screen content clear of a soft navigation bar: on each layout pass the content
 * child is sized to the bottom of the visible window frame.
 */
public class AndroidWorkaround {

    private final View mContentFrame;
    private View mChild;
    private int mUsableHeightPrevious;

    private AndroidWorkaround(View contentFrame) {
        mContentFrame = contentFrame;
        contentFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeChildOfContent();
            }
        });
    }

    /**
     * True when the framework config shows a navigation bar; the emulator property
     * qemu.hw.mainkeys overrides it.
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Object value = systemProperties.getMethod("get", String.class).invoke(null, "qemu.hw.mainkeys");
            if ("1".equals(value)) {
                hasNavigationBar = false;
            } else if ("0".equals(value)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
            // Not readable here; the config value stands.
        }
        return hasNavigationBar;
    }

    /**
     * May be called before setContentView, while the frame has no child yet: the child is looked
     * up on the first layout that has one.
     */
    public static void assistActivity(View contentFrame) {
        if (contentFrame != null) {
            new AndroidWorkaround(contentFrame);
        }
    }

    private void resizeChildOfContent() {
        if (mChild == null) {
            if (!(mContentFrame instanceof ViewGroup) || ((ViewGroup) mContentFrame).getChildCount() == 0) {
                return;
            }
            mChild = ((ViewGroup) mContentFrame).getChildAt(0);
        }
        Rect r = new Rect();
        mContentFrame.getWindowVisibleDisplayFrame(r);
        int[] location = new int[2];
        mContentFrame.getLocationOnScreen(location);
        int usableHeightNow = r.bottom - location[1];
        if (usableHeightNow > 0 && usableHeightNow != mUsableHeightPrevious) {
            ViewGroup.LayoutParams params = mChild.getLayoutParams();
            if (params != null) {
                params.height = usableHeightNow;
                mChild.requestLayout();
            }
            mUsableHeightPrevious = usableHeightNow;
        }
    }
}
