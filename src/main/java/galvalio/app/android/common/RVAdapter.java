/*
 * Binds a list of S00005Data.S00005DataList entries to rows showing title, content and date, each
 * with an unread marker. The list is held by reference, so changes to it appear only after the
 * adapter is notified, and a null list counts as empty.
 */
package galvalio.app.android.common;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import galvalio.app.android.R;
import galvalio.app.android.entity.response.S00005Data;

import java.util.List;

public class RVAdapter extends RecyclerView.Adapter<RVAdapter.Holder>{
    private List<S00005Data.S00005DataList> list;
    private Context context;
    public RVAdapter(Context context, List<S00005Data.S00005DataList> list) {

        this.list = list;
        this.context = context;
    }



    @Override
    public RVAdapter.Holder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_item_rvadapter,viewGroup,false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(RVAdapter.Holder holder, int position) {
        holder.tvContent.setText(list.get(position).getContent());
        holder.tvTitle.setText(list.get(position).getTitle());
        holder.tvTime.setText(list.get(position).getDate());
        // Only an isRead of exactly 1 hides the marker; 0 or any other value shows it. INVISIBLE
        // rather than GONE keeps the marker's space, so the row layout is the same whether the
        // entry is read or not.
        holder.iv_Unread.setVisibility(list.get(position).getIsRead()==1? View.INVISIBLE : View.VISIBLE);
    }
    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * Resolves its views once per inflated row, so binding only sets values.
     */
    class Holder extends RecyclerView.ViewHolder {
        public TextView tvContent;
        public TextView tvTitle;
        public TextView tvTime;
        public TextView tvDelete;
        public ConstraintLayout llLayout;

        public ImageView iv_Unread;

        public Holder(View itemView) {
            super(itemView);
            tvContent = itemView.findViewById(R.id.tvContent);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvTime=itemView.findViewById(R.id.tv_time);
            tvDelete=itemView.findViewById(R.id.tvDelete);
            llLayout =itemView.findViewById(R.id.llLayout);
            iv_Unread=itemView.findViewById(R.id.iv_Unread);
        }
    }
}
