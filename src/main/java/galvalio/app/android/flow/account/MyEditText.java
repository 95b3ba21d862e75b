/*
 * An edit text that pins the caret to the end of its text and swallows a press that comes within
 * 500 ms of the previous press.
 */
package galvalio.app.android.flow.account;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyEditText extends AppCompatEditText {

    private long lastTime = 0;

    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Every selection change, from a tap or a drag, collapses to a caret after the last character,
     * so the user can neither place the cursor mid-text nor select a range.
     */
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        CharSequence text = this.getText();
        setSelection(text.length());
    }

    // 500毫秒內的連續按下事件直接吃掉
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN events are timed, and lastTime moves on every press, swallowed ones
        // included. Example: presses at 0, 300 and 900 ms let the first through, eat the second
        // and let the third through (600 ms gap); the move and up events of an eaten press still
        // reach super.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastTime < 500) {
                lastTime = currentTime;
                return true;
            } else {
                lastTime = currentTime;
            }
        }

        return super.onTouchEvent(event);
    }
}
