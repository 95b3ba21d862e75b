/*
 * Turns a RecyclerView with TailLightAdapter holders into a list where a row slides left under a
 * horizontal drag to reveal its edit and delete views. A touch down on a row while the menu is
 * closed captures that row's layout, position and menu width, and wires the two views' clicks to
 * the listener. Move events scroll the row between 0 and that width. A release either reports a
 * click or starts a Scroller that snaps the row fully open or closed; computeScroll applies each
 * step and settles the menu state. A touch down while the menu is open animates the row shut.
 */
package galvalio.app.android.common;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

public class TailLightRecyclerView extends RecyclerView{

    /**
     * The WILL states mark an animation in progress. computeScroll turns them into OPEN or CLOSED
     * once the Scroller finishes.
     */
    private static int MENU_WILL_CLOSED = 1;
    private static int MENU_OPEN        = 2;
    private static int MENU_WILL_OPEN   = 3;
    private static int MENU_CLOSED      = 0;

    private RelativeLayout mItemLayout;
    private Scroller 	   mScroller;

    private int mLastX;
    private int mLastY;
    /**
     * Menu width in pixels, measured at touch down as the delete width plus the edit width. Row
     * scroll offsets are clamped to between 0 and this value.
     */
    private int mMaxLength;
    /**
     * Adapter position captured at touch down. Clicks and the menu actions report this value.
     */
    private int mPosition;
    private int mMenuState;

    private boolean isStartScroll;
    /**
     * Set once a horizontal move scrolls the row, which suppresses the click on release.
     */
    private boolean isItemMoving;
    /**
     * True while the list itself is being dragged, as reported by onScrollStateChanged.
     */
    private boolean isDragging;

    private TextView tvEdit;
    private TextView tvDelete;
    public  ImageView iv_Unread;

    private OnItemActionListener mListener;

    public TailLightRecyclerView(Context context) {
        this(context, null);
    }

    public TailLightRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TailLightRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Linear interpolation makes the open and close animations move at a constant speed.
        mScroller = new Scroller(context,new LinearInterpolator());

    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int x = (int) e.getX();
        int y = (int) e.getY();

        switch (e.getAction()){
        	case  MotionEvent.ACTION_DOWN:{

                // 左滑初始化操作
                if (mMenuState == MENU_CLOSED) {
                    // A touch outside any row is refused, so the rest of that gesture is not
                    // delivered to this view.
                    View view = findChildViewUnder(x, y);
                    if (view == null) {
                        return false;
                    }
                    // This cast assumes a TailLightAdapter; a holder of any other type throws
                    // ClassCastException.
                    TailLightAdapter.Holder viewHolder = (TailLightAdapter.Holder) getChildViewHolder(view);
                    mPosition = viewHolder.getAdapterPosition();
                    mItemLayout = viewHolder.llayout;
                    tvEdit =viewHolder.tvEdit;
                    tvDelete = viewHolder.tvDelete;
                    // The widths are read at this moment. A row not yet laid out gives 0, and then
                    // it cannot be swiped open.
                    mMaxLength = tvDelete.getWidth() + tvEdit.getWidth(); // 这里设置最大距离
                    // Both listeners are set again on every touch down on a closed row, replacing
                    // the earlier ones. They read mPosition when clicked, so they report the row
                    // touched last.
                    tvEdit.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Snaps the row shut without animation before the action is reported.
                            mItemLayout.scrollTo(0, 0);
                            mMenuState = MENU_CLOSED;
                            mListener.OnItemEdit(mPosition);
                            Log.e("TAG", "onTouchEvent: 删除了");
                        }
                    });
                    tvDelete.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mItemLayout.scrollTo(0, 0);
                            mMenuState = MENU_CLOSED;
                            mListener.OnItemDelete(mPosition);
                            Log.e("TAG", "onTouchEvent: 删除了");
                        }
                    });
                } else if (mMenuState == MENU_OPEN) {
                    // Scrolls from the current offset by minus the menu width, for example from
                    // 120 to 0 when the menu is 120 wide. The touch down is then refused, so no
                    // click follows.
                    mScroller.startScroll(mItemLayout.getScrollX(), 0, -mMaxLength, 0, 200);
                    invalidate();
                    mMenuState = MENU_CLOSED;
                    return false;

                } else {
                    // While an animation is running in a WILL state, a new touch is ignored.
                    return false;
                }
        		break;
        	}
        	case MotionEvent.ACTION_MOVE:{

                Log.e("TAG", "ACTION_MOVE: 删除了");

                // Each delta is the last point minus the current one, so dragging left gives a
                // positive dx and raises the scroll offset that reveals the menu.
                int dx = mLastX - x;
                int dy = mLastY - y;
                int sx = mItemLayout.getScrollX();

                // A mostly horizontal move scrolls the row. For example, at offset 40 a 15-pixel
                // move left gives sx 55; that lies within range, so the row scrolls by 15.
                if (Math.abs(dx) > Math.abs(dy)) {
                    isItemMoving = true;
                    sx += dx;
                    // 计算移动位移
                    if (sx <= 0) {
                        // Clamps at the closed edge. Returning here skips updating mLastX and
                        // mLastY, so the next delta is measured from the older point.
                        mItemLayout.scrollTo(0, 0);
                        return false;

                    }
                    if (sx >= mMaxLength) {
                        // Clamps at the fully open edge, with the same skipped update of the last
                        // position.
                        mItemLayout.scrollTo(mMaxLength, 0);
                        return false;

                    }
                    mItemLayout.scrollBy(dx, 0);
                } else if (Math.abs(dx) > 30) {
                    return true;
                }

                // Once a row swipe has begun, moves are consumed here so RecyclerView does not
                // also scroll the list.
                if (isItemMoving) {
                    // 更新最后位置
                    mLastX = x;
                    mLastY = y;
                    return true;

                }

        		break;
        	}
        	case MotionEvent.ACTION_UP:
        	case MotionEvent.ACTION_CANCEL:{

                Log.e("TAG", "ACTION_UP: 触发了+");

                // A release counts as a click only with no horizontal swipe and no list drag. The
                // position is the one captured on down. A cancelled gesture settles the row the
                // same way but is no click.
                if (e.getAction() == MotionEvent.ACTION_UP && !isItemMoving && !isDragging && mListener != null) {

                    Log.e("TAG", "ACTION_UP: 触发了");

                    mListener.OnItemClick(mPosition);
                }
                isItemMoving = false;
                // Settles at half the menu width. With a 120-wide menu, offset 70 animates 50
                // further to open, while offset 50 animates back 50 to closed.
                int sx = mItemLayout.getScrollX();
                int dx;
                if (sx >= mMaxLength / 2) {
                    dx = mMaxLength - sx;
                    mMenuState = MENU_WILL_OPEN;
                } else if (sx < mMaxLength / 2) {
                    dx = -sx;
                    mMenuState = MENU_WILL_CLOSED;
                } else {
                    dx = 0;
                }
                mScroller.startScroll(sx, 0, dx, 0, 200);
                // Tells computeScroll to promote the WILL state once the animation ends.
                isStartScroll = true;
                invalidate();

        		break;
        	}
        }

        mLastX = x;
        mLastY = y;

        // Events not consumed above still reach RecyclerView, which handles normal list scrolling.
        return super.onTouchEvent(e);
    }

    @Override
    public void computeScroll() {
        // Runs on each redraw. While the Scroller is still advancing, it moves the captured row
        // and requests another frame.
        if (mScroller.computeScrollOffset()) {
            mItemLayout.scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            invalidate();
        }else if(isStartScroll){
            isStartScroll = false;
            if(mMenuState == MENU_WILL_CLOSED){
                mMenuState = MENU_CLOSED;
            }
            if(mMenuState == MENU_WILL_OPEN){
                mMenuState = MENU_OPEN;
            }
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Tracked so that releasing the finger after dragging the list is not taken as a click.
        isDragging =  state == RecyclerView.SCROLL_STATE_DRAGGING;
    }

    public void setOnItemActionListener(OnItemActionListener listener){
        this.mListener = listener;
    }
}
