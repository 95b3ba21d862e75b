/*
 * Base for fragments: onCreateView builds the view through the subclass's initView, then sets any
 * view with id system_bar to the status bar height, and onActivityCreated calls loadData once the
 * view exists. It also offers toast helpers and the current date as text.
 */
package galvalio.app.android.basic;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import galvalio.app.android.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import jh.app.android.basiclibrary.utils.SyatemUtils;

public abstract class BaseFragment extends Fragment {

    /**
     * Assigned in onCreate, so it is null before that callback runs.
     */
    public Context context;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = initView(inflater, container, savedInstanceState);
        View systemBar = view.findViewById(R.id.system_bar);
        if (systemBar != null) {
            // The cast needs system_bar to sit in a ConstraintLayout; setting its height to the
            // status bar height pushes the content below the bar.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) systemBar.getLayoutParams();
            params.height = SyatemUtils.getStatusBarHeight(getContext());
            systemBar.setLayoutParams(params);
        }
        return view;
    }

    public abstract View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
    }

    /**
     * 加载数据
     */
    public abstract void loadData();

    /**
     * 显示吐司
     */
    public void showTosat(String msg, int length) {
        // Drops the toast when the fragment is detached and has no context.
        if (getContext() != null) {
            Toast.makeText(getContext(), msg, length).show();
        }
    }

    /**
     * 显示吐司
     */
    public void showTosat(String msg) {
        showTosat(msg, Toast.LENGTH_SHORT);
    }

    /**
     * 显示吐司
     */
    public void showTosat(int res) {
        showTosat(getResources().getString(res));
    }


    /**
     * 获取实时的日期
     */
    protected String getDate() {
        // Formats the current day as a four-digit year, two-digit month and two-digit day joined
        // by hyphens.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date(System.currentTimeMillis()));
    }

}
