/*
 * Builds a short toast centered on the screen from an inflated layout, putting the given text into
 * the first TextView found by a depth-first search of that layout. The constructor does all of the
 * setup, and show only displays the prepared toast.
 */
package galvalio.app.android.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A toast in the middle of the screen with a custom layout; the text goes into the layout's
 * TextView.
 */
public class ToastUtil {

    private final Toast toast;

    public ToastUtil(Context context, int layoutRes, String text) {
        View view = LayoutInflater.from(context).inflate(layoutRes, null);
        TextView textView = findTextView(view);
        if (textView != null) {
            textView.setText(text);
        }
        // The application context is used when there is one, so the toast does not keep a
        // reference to the caller's context; otherwise the given context is used.
        toast = new Toast(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
    }

    public void show() {
        toast.show();
    }

    /**
     * Searches depth-first in child order: the root itself if it is a TextView, otherwise the
     * first TextView under any nested group. It returns null when there is none, and the text is
     * then left unset.
     */
    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
