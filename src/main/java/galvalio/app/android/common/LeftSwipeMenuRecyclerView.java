package galvalio.app.android.common;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * Swipe-left list of messages: the swipe of TailLightRecyclerView with a delete button only.
 * The adapter must produce RVAdapter.Holder rows; subclasses name their own rows.
 */
public class LeftSwipeMenuRecyclerView extends RecyclerView {

    /**
     * CLOSED and OPEN are settled states; the WILL_ states last while the release animation runs
     * and are settled in computeScroll.
     */
    private static final int MENU_CLOSED = 0;
    private static final int MENU_WILL_CLOSED = 1;
    private static final int MENU_OPEN = 2;
    private static final int MENU_WILL_OPEN = 3;

    private ViewGroup mItemLayout;
    private Scroller mScroller;

    private int mLastX;
    private int mLastY;
    private int mMaxLength;
    private int mPosition;
    private int mMenuState;

    private boolean isStartScroll;
    private boolean isItemMoving;
    private boolean isDragging;

    private TextView tvDelete;

    private OnItemActionListener mListener;

    public LeftSwipeMenuRecyclerView(Context context) {
        this(context, null);
    }

    public LeftSwipeMenuRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LeftSwipeMenuRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScroller = new Scroller(context, new LinearInterpolator());
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int x = (int) e.getX();
        int y = (int) e.getY();

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (mMenuState == MENU_CLOSED) {
                    View view = findChildViewUnder(x, y);
                    if (view == null) {
                        return false;
                    }
                    ViewHolder viewHolder = getChildViewHolder(view);
                    mPosition = viewHolder.getAdapterPosition();
                    mItemLayout = rowLayout(viewHolder);
                    tvDelete = deleteButton(viewHolder);
                    mMaxLength = tvDelete.getWidth();
                    // Set again on every down, so it closes and reports the row touched last.
                    tvDelete.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mItemLayout.scrollTo(0, 0);
                            mMenuState = MENU_CLOSED;
                            if (mListener != null) {
                                mListener.OnItemDelete(mPosition);
                            }
                        }
                    });
                } else if (mMenuState == MENU_OPEN) {
                    // A down on an open list closes the row and fires no click.
                    mScroller.startScroll(mItemLayout.getScrollX(), 0, -mItemLayout.getScrollX(), 0, 200);
                    invalidate();
                    mMenuState = MENU_CLOSED;
                    return false;
                } else {
                    // Downs during a release animation are dropped.
                    return false;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mItemLayout == null) {
                    break;
                }
                // Positive dx means the finger moved left, which uncovers the button.
                int dx = mLastX - x;
                int dy = mLastY - y;
                int sx = mItemLayout.getScrollX();
                if (Math.abs(dx) > Math.abs(dy)) {
                    isItemMoving = true;
                    sx += dx;
                    if (sx <= 0) {
                        mItemLayout.scrollTo(0, 0);
                        return false;
                    }
                    if (sx >= mMaxLength) {
                        mItemLayout.scrollTo(mMaxLength, 0);
                        return false;
                    }
                    mItemLayout.scrollBy(dx, 0);
                } else if (Math.abs(dx) > 30) {
                    return true;
                }
                // During a horizontal swipe the list itself does not scroll.
                if (isItemMoving) {
                    mLastX = x;
                    mLastY = y;
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (mItemLayout == null) {
                    break;
                }
                // A release is a click only without a swipe and without a list drag.
                if (!isItemMoving && !isDragging && mListener != null) {
                    mListener.OnItemClick(mPosition);
                }
                isItemMoving = false;
                int sx = mItemLayout.getScrollX();
                int dx;
                // Snaps open or closed at half the button width.
                if (sx >= mMaxLength / 2) {
                    dx = mMaxLength - sx;
                    mMenuState = MENU_WILL_OPEN;
                } else {
                    dx = -sx;
                    mMenuState = MENU_WILL_CLOSED;
                }
                mScroller.startScroll(sx, 0, dx, 0, 200);
                isStartScroll = true;
                invalidate();
                break;
            }
        }

        mLastX = x;
        mLastY = y;
        return super.onTouchEvent(e);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            if (mItemLayout != null) {
                mItemLayout.scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            }
            invalidate();
        } else if (isStartScroll) {
            isStartScroll = false;
            if (mMenuState == MENU_WILL_CLOSED) {
                mMenuState = MENU_CLOSED;
            }
            if (mMenuState == MENU_WILL_OPEN) {
                mMenuState = MENU_OPEN;
            }
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Read on release to suppress the item click after the list itself was dragged.
        isDragging = state == RecyclerView.SCROLL_STATE_DRAGGING;
    }

    /** The sliding part of a row. */
    protected ViewGroup rowLayout(ViewHolder holder) {
        return ((RVAdapter.Holder) holder).llLayout;
    }

    /** The row's delete button, revealed by the swipe. */
    protected TextView deleteButton(ViewHolder holder) {
        return ((RVAdapter.Holder) holder).tvDelete;
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.mListener = listener;
    }
}
