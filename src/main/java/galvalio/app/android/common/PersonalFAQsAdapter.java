/*
 * Lists plain strings and, once a search keyword is set, colors every case-insensitive occurrence
 * of it in each row. Binding builds the highlighted text through matcherSearchText. Row taps are
 * forwarded, with the tapped view and the position, to the listener registered through
 * setOnItemClickListener.
 */
package galvalio.app.android.common;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import galvalio.app.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PersonalFAQsAdapter extends RecyclerView.Adapter<PersonalFAQsAdapter.MyViewHolder> {
    private Animator animator;
    //定义面向其他类的接口
    private onItemClickListener onItemClickListener;
    private Context context;

    private List<String> list = new ArrayList<>();
    private String text;

    public PersonalFAQsAdapter(Context context, List<String> list) {

        this.context = context;
        this.list = list;
    }

    /**
     * Only stores the keyword. Rows already on screen keep their old highlighting until the
     * adapter is refreshed, and null turns highlighting off.
     */
    public void setText(String text) {
        this.text = text;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(context).inflate(R.layout.view_personalfaqsadapter,viewGroup,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Without a keyword the row text is set as is, skipping the pattern work.
        if (text != null) {
            SpannableString spannableString = matcherSearchText(Color.rgb(47, 79, 79), list.get(position), text);
            holder.mTvText.setText(spannableString);
        } else {

            holder.mTvText.setText(list.get(position));
        }
        // The handler calls the listener without a null check, so setOnItemClickListener has to be
        // called before any row can be tapped.
        holder.mLlItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onClick(v, position);
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list from the constructor counts as empty, so no row is ever bound from it.
        return list == null ? 0 : list.size();
    }

    /**
     * 描述：把接口对象传进来.
     */
    public void setOnItemClickListener(PersonalFAQsAdapter.onItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface onItemClickListener { //自定义一个接口
        void onClick(View v, int position);
    }

    /**
     * Pattern.quote makes regex characters in the keyword match literally, so a keyword such as
     * a.b matches only that exact text. Each non-overlapping match gets its own span: the text
     * Reset Password with keyword pass colors characters 6 to 10.
     */
    private SpannableString matcherSearchText(int color, String text, String keyword) {
        SpannableString ss = new SpannableString(text);
        // 关键字按普通文本匹配，不区分大小写
        Pattern pattern = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(ss);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the color from spreading onto text inserted at either
            // edge of the match.
            ss.setSpan(new ForegroundColorSpan(color), start, end,
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return ss;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView mTvText;
        private ConstraintLayout
                mLlItem;

        public MyViewHolder(View itemView) {
            super(itemView);
            mTvText = itemView.findViewById(R.id.mTvText);
            mLlItem = itemView.findViewById(R.id.mLlItem);

        }


    }

}
