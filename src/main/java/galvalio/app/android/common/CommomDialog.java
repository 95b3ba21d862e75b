package galvalio.app.android.common;

import android.app.Dialog;
import android.content.Context;

/**
 * Plain themed dialog. DialogUtils sets its content view and window size itself; content is
 * kept only as given and may be null.
 */
public class CommomDialog extends Dialog {

    private String content;

    public CommomDialog(Context context, int themeResId, String content) {
        super(context, themeResId);
        this.content = content;
    }
}
