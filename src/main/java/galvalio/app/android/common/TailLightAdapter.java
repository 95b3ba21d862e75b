/*
 * Binds a list of TailLightBean items to rows inflated from view_item_tail_light. Each row shows
 * the item's name with its serial number and battery value. The Holder also keeps the row layout
 * and the edit and delete views, which TailLightRecyclerView reads for its swipe menu. No click
 * listeners are set here.
 */
package galvalio.app.android.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import galvalio.app.android.R;
import galvalio.app.android.entity.TailLightBean;

import java.util.List;

public class TailLightAdapter extends RecyclerView.Adapter<TailLightAdapter.Holder>{

    /**
     * The fields are package-visible so TailLightRecyclerView can cast holders and reach llayout,
     * tvEdit and tvDelete.
     */
    class Holder extends RecyclerView.ViewHolder{

    	RelativeLayout  llayout;
    	TextView        tvDelete;
    	TextView        tvEdit;
    	TextView        tv_device;

        public Holder(View view){
            super(view);

            llayout      =  view.findViewById(R.id.llLayout);
            tvDelete     =  view.findViewById(R.id.tvDelete);
            tvEdit       =  view.findViewById(R.id.tvEdit);
            tv_device    =  view.findViewById(R.id.device);

        }
    }

    private List<TailLightBean> tailLightBeanList;
    private Context             context;

    /**
     * Stores the given list reference, not a copy. The list may be null, which getItemCount treats
     * as empty.
     */
    public TailLightAdapter(List<TailLightBean> tailLightBeanList,Context c) {
        this.context =  c;
		this.tailLightBeanList = tailLightBeanList;
	}

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.view_item_tail_light, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // A null or empty nickname falls back to the app_name string. For example, nickname null,
        // serial 123 and battery 80 give app_name followed by (123/80).
        String deviceInfo = (TextUtils.isEmpty(tailLightBeanList.get(position).getNickName())?
                context.getResources().getString(R.string.app_name): tailLightBeanList.get(position).getNickName()) +
                "("+tailLightBeanList.get(position).getSerialNumber()+"/"+tailLightBeanList.get(position).getBmaBattery()+")";
        holder.tv_device.setText(deviceInfo);
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so onBindViewHolder is not called while the list is null.
        return tailLightBeanList == null? 0: tailLightBeanList.size();
    }
}
