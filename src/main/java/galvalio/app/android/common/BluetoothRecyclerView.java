/*
 * Hands each BluetoothListAdapter row to the parent's swipe handling. The parent calls both hooks
 * on a down while no row is open, then slides the returned layout up to the returned button's
 * width.
 */
package galvalio.app.android.common;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Swipe-left list of linked bicycles: the swipe of LeftSwipeMenuRecyclerView (a delete button
 * only) over BluetoothListAdapter.Holder rows.
 */
public class BluetoothRecyclerView extends LeftSwipeMenuRecyclerView {

    public BluetoothRecyclerView(Context context) {
        this(context, null);
    }

    public BluetoothRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BluetoothRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected ViewGroup rowLayout(ViewHolder holder) {
        // The cast throws for holders of any other adapter, so this view needs a
        // BluetoothListAdapter attached.
        return ((BluetoothListAdapter.Holder) holder).llLayout;
    }

    @Override
    protected TextView deleteButton(ViewHolder holder) {
        return ((BluetoothListAdapter.Holder) holder).tvDelete;
    }
}
