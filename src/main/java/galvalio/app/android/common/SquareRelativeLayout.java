/*
 * A RelativeLayout measured as a square. Its side is the width the parent allows, and the parent's
 * height constraint is ignored.
 */
package galvalio.app.android.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {

    public SquareRelativeLayout(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // With 0 as the minimum, getDefaultSize returns the spec size for AT_MOST and EXACTLY but
        // 0 for UNSPECIFIED, so an unspecified width gives a 0 by 0 layout.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));

        int childWidthSize = getMeasuredWidth();

        // Height follows the measured width to keep the layout square
        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(childWidthSize,
                View.MeasureSpec.EXACTLY);

        // Passing the same EXACTLY spec for both axes makes RelativeLayout measure its children
        // and set its final size to that side. This replaces the provisional size set above.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);

    }

}
