/*
 * Shows a selectable list of icon-and-text rows. Each row's check mark follows the isChecked flag
 * of its ListData, and one split row can carry a divider with a section title on each side of it.
 * Tapping a row clears the flag on the row at LastPos, sets it on the tapped row, stores that
 * index in LastPos and redraws every row. The selection is read back through getChooseItem,
 * getChooseItemText and getModeVal, all of which depend on LastPos.
 */
package galvalio.app.android.common;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import galvalio.app.android.R;

import java.util.ArrayList;

public class ListAdapter extends RecyclerView.Adapter<ListAdapter.MyHolder> {
    private ArrayList<ListData> mDataList;
    private Context mContext;
    /**
     * Index of the selected row. It is -2 until a row is tapped or the third constructor sets it,
     * and any negative value means the next tap has nothing to uncheck.
     */
    private int LastPos = -2;
    /**
     * Row that shows the divider and ends the first section; -2 means no row shows it.
     */
    private int line_pos = -2;
    private ArrayList<String> title = new ArrayList<>();
    private String mListTitle;
    private ListAdapter.OnItemClickListener mOnItemClickListener;

    public ListAdapter(Context context, ArrayList<ListData> data) {
        this.mContext = context;
        mDataList = data;
    }

    public ListAdapter(Context context, ArrayList<ListData> datalist, String listTitle) {
        this.mContext = context;
        mDataList = datalist;
        mListTitle = listTitle;
    }

    public ListAdapter(Context context, ArrayList<ListData> datalist, String listTitle, int last_pos, int line, ArrayList<String> titles) {
        this.mContext = context;
        mDataList = datalist;
        mListTitle = listTitle;
        this.LastPos=last_pos-1;
        this.line_pos=line-1;
        title=titles;
    }


    public String getmListTitle() {
        return mListTitle;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_dialog_list, viewGroup, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(final @NonNull MyHolder myHolder, final int i) {
        final ListData listData = mDataList.get(i);
        if (i==line_pos){
            myHolder.lineview.setVisibility(View.VISIBLE);
        }else {
            myHolder.lineview.setVisibility(View.GONE);
        }
        // Titles appear only when the split is past row 0: title 0 goes above row 0 and title 1 on
        // the row just after the divider, so with line_pos 2 they land on rows 0 and 3.
        if (line_pos>0){
            if (i==0){
                myHolder.tv_listText.setVisibility(View.VISIBLE);
                myHolder.tv_listText.setText(title.get(0));
            }else if (i==line_pos+1){
                myHolder.tv_listText.setVisibility(View.VISIBLE);
                myHolder.tv_listText.setText(title.get(1));
            }else {
                myHolder.tv_listText.setVisibility(View.GONE);
            }
        }else {
            myHolder.tv_listText.setVisibility(View.GONE);
        }

        myHolder.tv_text.setText(listData.getText());//设置文本内容

        myHolder.iv_check.setVisibility(listData.isChecked() ? View.VISIBLE : View.INVISIBLE);//显示是否被选中

        myHolder.iv_icon.setImageResource(listData.getDrawableRes());
        //设置整体item被点击的回调
        myHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row at LastPos is unchecked before the new one is checked, so after a tap at
                // most one row carries the flag. The first two constructors leave LastPos at -2,
                // so the first tap leaves any row already checked in the data still checked.
                if (LastPos>=0) {
                    ListData last = mDataList.get(LastPos);
                    last.setChecked(false);
                }
                LastPos = i;
                ListData current= mDataList.get(i);
                current.setChecked(true);
                // A full refresh rebinds every row, which redraws both check marks and rebuilds
                // each click handler with its current position.
                notifyDataSetChanged();
            }
        });
    }

    public int getChooseItem(){//返回当前选中的位置
        return LastPos;
    }

    /**
     * Maps the selected index to a mode value: indices 0 to 4 give 1 to 5, index 5 or above gives
     * 0, and the initial -2 gives -1.
     */
    public int getModeVal(){//转换选中的模式
        if (LastPos >= 5) {
            return 0;
        } else {
            return LastPos + 1;
        }
    }

    public String getChooseItemText(){//返回当前选中的文字
        int index = getChooseItem();
        // With no selection this returns an empty string instead of looking up an index.
        if(index<0){
            return "";
        }
        return getmDataList().get(index).getText();
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public ArrayList<ListData> getmDataList() {
        return mDataList;
    }

    class MyHolder extends RecyclerView.ViewHolder {
        private TextView tv_text,tv_listText;
        private ImageView iv_check;
        private ImageView iv_icon;
        private View lineview,view;

        public MyHolder(@NonNull View itemView) {
            super(itemView);
            view=itemView.findViewById(R.id.view);
            lineview = itemView.findViewById(R.id.lineview);
            tv_listText = itemView.findViewById(R.id.list_title);
            tv_text = itemView.findViewById(R.id.tv_text);
            iv_icon = itemView.findViewById(R.id.iv_icon);
            iv_check = itemView.findViewById(R.id.iv_check);
        }
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }
}
