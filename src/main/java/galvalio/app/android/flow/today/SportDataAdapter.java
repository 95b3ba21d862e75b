/*
 * Shows a horizontal strip of sport-data bars, one item per Data entry, where each bar's height
 * follows the entry's percent and its colour follows its checked flag. setDataList copies the
 * caller's list and wraps it in one blank entry at each end, so adapter positions are one higher
 * than in the caller's list. setCenter_index moves the single checked mark and never leaves it on
 * either blank end entry. The blank end entries get a connecting line of about half the screen
 * width.
 */
package galvalio.app.android.flow.today;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import galvalio.app.android.R;
import galvalio.app.android.utils.MeasureUtils;

import java.util.ArrayList;
import java.util.List;

public class SportDataAdapter  extends RecyclerView.Adapter<SportDataAdapter.MyHolder>{
    Context mContext;

    /**
     * Holds the caller's entries plus the two blank end entries added by setDataList; the
     * constructor always fills it through setDataList.
     */
    ArrayList<Data> mDataList;
    /**
     * Adapter position, counted in the padded list, whose unchecked label is drawn in colorText
     * instead of gray; the constructor sets it to 0, the leading blank entry.
     */
    private int mDefPos;

    /**
     * Chooses the inner line width in onBindViewHolder: 60dp when true, 90dp when false; takes
     * effect at the next bind.
     */
    private boolean miniModal = true;

    private OnItemClickListener mOnItemClickListener;

    public SportDataAdapter(Context context, ArrayList<Data> dataList, OnItemClickListener mOnItemClickListener) {
        mContext = context;
        this.mOnItemClickListener = mOnItemClickListener;
        setDataList(dataList,0);
    }

    public void setMiniModal(boolean miniModal) {
        this.miniModal = miniModal;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_sport_data, parent, false);
        return new MyHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, final int position) {
        final Data dataBean = mDataList.get(position);

        holder.mTvItem.setText(dataBean.getMtext());

        // The first and last positions are the blank end entries, so their line is half the screen
        // width minus 30dp, e.g. 1080px wide at density 3 gives 540 - 90 = 450px.
        if (position == 0 || position == mDataList.size() - 1) {
            ConstraintLayout.LayoutParams params1 = (ConstraintLayout.LayoutParams) holder.lineView.getLayoutParams();
            params1.width = MeasureUtils.getWidth(mContext) / 2 - MeasureUtils.dip2px(mContext, 30);
            holder.lineView.setLayoutParams(params1);
        }else {
            ConstraintLayout.LayoutParams params1 = (ConstraintLayout.LayoutParams) holder.lineView.getLayoutParams();
            params1.width = MeasureUtils.dip2px(mContext, miniModal ? 60 : 90);
            holder.lineView.setLayoutParams(params1);
        }

        // The checked entry is green; an unchecked one is colorText only at mDefPos and gray
        // everywhere else.
        if (dataBean.isIscheck()) {
            holder.mIvItem.setBackgroundResource(R.drawable.bg);
            holder.mTvItem.setTextColor(mContext.getResources().getColor(R.color.text_green));
        } else {
            holder.mIvItem.setBackgroundResource(R.drawable.bg_no_check);
            holder.mTvItem.setTextColor(mContext.getResources().getColor(position == mDefPos ? R.color.colorText : R.color.gray));
        }
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) holder.mIvItem.getLayoutParams();

        // Bar height is percent times 160dp, e.g. percent 0.5 gives 80dp; a zero count hides the
        // bar with INVISIBLE, which still keeps its layout space.
        if (dataBean.getCount() != 0) {
            float realHeight = (float) ( dataBean.getPercent() * 160);
            params.height = MeasureUtils.dip2px(mContext, realHeight);
            holder.mIvItem.setLayoutParams(params);
            holder.mIvItem.setVisibility(View.VISIBLE);
        } else {
            holder.mIvItem.setVisibility(View.INVISIBLE);
        }
        // The click reports the position captured at bind time, which counts the leading blank
        // entry.
        holder.ctl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null){
                    mOnItemClickListener.onClick(position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    /**
     * Returns the adapter's own list, blank end entries included, so changes to it change what the
     * adapter shows.
     */
    public ArrayList<Data> getData() {
        return mDataList;
    }

    public void setCenter_index(int position) {
        // An out-of-range position or an empty list leaves every check flag unchanged.
        if (mDataList == null || mDataList.size() == 0 || position >= mDataList.size() || position < 0){
            return;
        }
        for (Data dataBean : mDataList) {
            dataBean.setIscheck(false);
        }
        // The two end positions hold the blank entries, so a click there checks the neighbouring
        // entry instead: 0 checks index 1, the last index checks the one before it.
        if (position == 0){
            mDataList.get(1).setIscheck(true);
        }else if (position == getItemCount()-1){
            mDataList.get(getItemCount() - 2).setIscheck(true);
        }else {
            if (mDataList.get(position) != null){
                mDataList.get(position).setIscheck(true);
            }
        }
        notifyDataSetChanged();
    }


    /**
     * Counts how many 60dp slots fit the screen width and rounds up when the leftover is more than
     * half a slot, e.g. 1000px with 180px slots is 5 remainder 100, and 100 > 90 gives 6.
     */
    public int getMeaSureItemCount(){
        if (MeasureUtils.getWidth(mContext) % MeasureUtils.dip2px(mContext, 60)  >  MeasureUtils.dip2px(mContext, 60) / 2){
            return MeasureUtils.getWidth(mContext) / MeasureUtils.dip2px(mContext, 60) + 1;
        }else {
            return MeasureUtils.getWidth(mContext) / MeasureUtils.dip2px(mContext, 60);
        }
    }

    /**
     * Replaces the contents of the existing list rather than the list itself; a null list leaves
     * only the two blank end entries.
     */
    public void setDataList(List<Data> list, int defPos) {
        mDefPos = defPos;

        if (mDataList == null){
            mDataList = new ArrayList<>();
        }
        mDataList.clear();
        if (list != null){
            mDataList.addAll(list);
        }
        // The trailing blank entry goes on before the leading one, so inserting at 0 does not
        // shift it.
        mDataList.add(new Data(0, "", false));
        mDataList.add(0,new Data(0, "", false));

        notifyDataSetChanged();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        ConstraintLayout ctl;
        private ImageView mIvItem;
        private View lineView;
        private TextView mTvItem;

        public MyHolder(View itemView) {
            super(itemView);
            this.ctl = itemView.findViewById(R.id.ctl);
            mIvItem = itemView.findViewById(R.id.iv_item);
            lineView = itemView.findViewById(R.id.lineview);
            mTvItem = itemView.findViewById(R.id.tv_item);
        }
    }


    public interface OnItemClickListener {
        void onClick(int position);
    }
}
