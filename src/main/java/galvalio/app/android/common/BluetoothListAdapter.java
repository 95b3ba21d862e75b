package galvalio.app.android.common;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import galvalio.app.android.R;
import galvalio.app.android.entity.response.U00002Data;

import java.util.List;

/**
 * Linked bicycles. BluetoothRecyclerView casts each row holder to Holder and slides llLayout to
 * uncover tvDelete, so the row layout must keep those ids.
 */
public class BluetoothListAdapter extends RecyclerView.Adapter<BluetoothListAdapter.Holder> {

    class Holder extends RecyclerView.ViewHolder {

        ConstraintLayout llLayout;
        TextView tvDelete;
        TextView tv_bicycle_name;
        ImageView iv_connected;

        public Holder(View view) {
            super(view);
            llLayout = view.findViewById(R.id.llLayout);
            tvDelete = view.findViewById(R.id.tvDelete);
            tv_bicycle_name = view.findViewById(R.id.tv_bicycle_name);
            iv_connected = view.findViewById(R.id.iv_connected);
        }
    }

    private List<U00002Data.U00002DataListData> mList;
    private Context context;

    public BluetoothListAdapter(List<U00002Data.U00002DataListData> list, Context context) {
        this.mList = list;
        this.context = context;
    }

    /**
     * Replaces the rows and redraws them all, including the connected marks.
     */
    public void setData(List<U00002Data.U00002DataListData> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_bluetooth_list, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        U00002Data.U00002DataListData data = mList.get(position);
        // Without a remark name the row reads "<app name> - <serial>".
        String name = data.getRemarkName(context);
        if (TextUtils.isEmpty(name)) {
            name = context.getString(R.string.app_name) + " - " + data.getSerialNumber();
        }
        holder.tv_bicycle_name.setText(name);
        holder.iv_connected.setVisibility(data.isCheck() ? View.VISIBLE : View.INVISIBLE);
        // A recycled row may still be slid open.
        holder.llLayout.scrollTo(0, 0);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }
}
