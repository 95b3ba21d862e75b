/*
 * Shows trip history as day, week, month or year periods, with a horizontal strip of chart entries
 * and, below it, the trips and totals of the selected entry. initView requests history from
 * 2018-01-01 up to getDate() through Health.H00001, and the success callback stores a
 * YearDataUtils. A period button sets the static currentView, changeListData picks the matching
 * TrickDataBean, and the strip receives its charts before changeCharItem moves to the default
 * position. changeCharItem filters repeated or end selections and calls updateUi, which fills the
 * list and the distance, time, kcal and average speed fields. State shared across these calls is
 * trickDataBean, chartIndex, lastPos and last_position.
 */
package galvalio.app.android.flow.today;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import galvalio.app.android.R;
import galvalio.app.android.basic.BaseFragment;
import galvalio.app.android.common.RecyclerAdapter;
import galvalio.app.android.entity.TrickDataBean;
import galvalio.app.android.entity.request.H00001Req;
import galvalio.app.android.entity.response.H00001Data;
import galvalio.app.android.entity.response.Response;
import galvalio.app.android.flow.network.Health;
import galvalio.app.android.flow.today.health.HealthDayDetail;
import galvalio.app.android.flow.today.health.YearDataUtils;
import galvalio.app.android.utils.TimeUtils;
import galvalio.app.android.utils.UnitsUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jh.app.android.basiclibrary.network.ReqCallBack;

public class HealthFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView mrecyclerView;
    private TextView tv_date_area;
    private ImageView im_nodata;
    private YearDataUtils yearDataUtils;
    public RecyclerAdapter recyclerAdapter;
    private TextView tv_km;
    private TextView tv_timer;
    private TextView tv_kcal;
    private TextView tv_avgspeed;
    private Button bt_d, bt_w, bt_m, bt_y;
    private SportDataAdapter mAdapter;
    private RecyclerView rv_sport_data;

    //没有切换图表时
    public static final boolean NO_CHANGE_CHART = false;
    //切换图表时
    public static final boolean IS_CHANGE_CHART = true;

    /**
     * Flags accepted by getDates.
     */
    public static final int YEAR_CODE = 1, MONTH_CODE = 2;

    private TextView tv_total_unit, tv_avg_speed_unit;

    //用于底部scrollview返回的位置信息
    public int last_position = 1;


    public static final int DAY_VIEW = 1, WEEK_VIEW = 2, MONTH_VIEW = 3, YEAR_VIEW = 4;
    /**
     * Static, so the chosen period is shared by all instances and outlives this one; it is also
     * the first part of the lastPos key.
     */
    public static int currentView = DAY_VIEW;
    private LinearSnapHelper mLinearSnapHelper;
    private Health health;
    /**
     * Starts as an empty bean, not null, so the null checks in changeCharItem and onClick pass
     * before history arrives.
     */
    private TrickDataBean trickDataBean = new TrickDataBean();
    /**
     * Null until the first selection, so the repeat check in changeCharItem cannot match at first.
     */
    private String lastPos = null;

    @Override
    public View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_health, null);
        // The request starts before any view is bound, and its callback only builds yearDataUtils,
        // so the screen fills in later when a period button runs changeListData.
        loadHistory("2018-01-01", getDate());
        mrecyclerView = view.findViewById(R.id.health_recyclerview);
        tv_date_area = view.findViewById(R.id.tv_date_area);
        im_nodata = view.findViewById(R.id.im_nodata);
        tv_total_unit = view.findViewById(R.id.tv_total_unit);

        tv_avg_speed_unit = view.findViewById(R.id.tv_avg_speed_unit);

        tv_avgspeed = view.findViewById(R.id.tv_avgspeed);
        tv_kcal = view.findViewById(R.id.tv_kcal);
        tv_timer = view.findViewById(R.id.tv_time);
        tv_km = view.findViewById(R.id.tv_km);
        rv_sport_data = view.findViewById(R.id.rv_sport_data);
        // Kept invisible until onHiddenChanged first shows the fragment, which uses this state to
        // detect that first show.
        rv_sport_data.setVisibility(View.INVISIBLE);



        bt_d = view.findViewById(R.id.bt_d);
        bt_w = view.findViewById(R.id.bt_w);
        bt_m = view.findViewById(R.id.bt_m);
        bt_y = view.findViewById(R.id.bt_y);
        bt_d.setOnClickListener(this);
        bt_y.setOnClickListener(this);
        bt_m.setOnClickListener(this);
        bt_w.setOnClickListener(this);
        initButtonStaues();

        // Starts empty, and updateUi replaces its items with the trip list of the selected chart
        // entry.
        recyclerAdapter = new RecyclerAdapter(getContext(), new ArrayList<>(), onItemClickListener);

        mrecyclerView.setAdapter(recyclerAdapter);

        mrecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mrecyclerView.setNestedScrollingEnabled(false);

        mAdapter = new SportDataAdapter(getContext(), new ArrayList<>(), new SportDataAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // A tap goes through the same unforced path as a scroll, so tapping an end item or
                // the already selected item does nothing.
                changeCharItem(position, NO_CHANGE_CHART);
            }
        });
        CenterLayoutManager mLayoutManager = new CenterLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // The snap helper settles one item at the center, and the scroll listener below asks it
        // which view that is.
        mLinearSnapHelper = new LinearSnapHelper();
        mLinearSnapHelper.attachToRecyclerView(rv_sport_data);
        rv_sport_data.setLayoutManager(mLayoutManager);
        rv_sport_data.setAdapter(mAdapter);
        rv_sport_data.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                              // Set by onScrolled only on real movement and
                                              // cleared on idle, so the idle handler reacts to a
                                              // scroll that moved the strip, not to every idle
                                              // state.
                                              boolean mScrolled = false;

                                              @Override
                                              public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                                  super.onScrollStateChanged(recyclerView, newState);
                                                  if (newState == RecyclerView.SCROLL_STATE_IDLE && mScrolled) {
                                                      mScrolled = false;
                                                      // findSnapView returns only a view, so its adapter
                                                      // position is found by walking the visible range and
                                                      // comparing each view with it.
                                                      View centerView = mLinearSnapHelper.findSnapView(rv_sport_data.getLayoutManager());
                                                      if (centerView == null) {
                                                          return;
                                                      }
                                                      RecyclerView.LayoutManager layoutManager = rv_sport_data.getLayoutManager();
                                                      if (layoutManager instanceof LinearLayoutManager) {
                                                          LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                                                          int position = linearLayoutManager.findFirstVisibleItemPosition();
                                                          int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                                                          while (position <= lastVisibleItemPosition) {
                                                              View itemView = linearLayoutManager.findViewByPosition(position);
                                                              if (centerView.equals(itemView)) {
                                                                  changeCharItem(position, NO_CHANGE_CHART);
                                                                  return;
                                                              }
                                                              position++;
                                                          }
                                                      }
                                                  }
                                              }

                                              @Override
                                              public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                                  if (dx != 0 || dy != 0) {
                                                      mScrolled = true;
                                                  }
                                              }
                                          }

        );
        return view;
    }

    /**
     * @param position 需要切换到的条目位置
     * @param changeChart 是否更新图表
     */
    private void changeCharItem(int position, boolean changeChart) {
        // Stored before the guards, so onResume later re-applies even a position that was rejected
        // below.
        last_position = position;
        // Unless forced, the first and last strip items are skipped; with 7 items, positions 0 and
        // 6 return here while 1 to 5 go on.
        if (!changeChart && (position == 0 || position == mAdapter.getItemCount() - 1)) {
            return;
        }
        // lastPos keys the applied selection as view and position, e.g. "2-3" for week item 3, so
        // the same selection again in the same view is dropped unless forced.
        if (!TextUtils.isEmpty(lastPos) && (currentView + "-" + position).equals(lastPos) && !changeChart) {
            return;
        }
        lastPos = currentView + "-" + position;
        // changeListData can leave trickDataBean null, in which case the panels stay as they are
        // but the strip still moves.
        if (trickDataBean != null) {
            updateUi(position);
        }
        mAdapter.setCenter_index(position);
        rv_sport_data.scrollToPosition(position);
        rv_sport_data.smoothScrollToPosition(position);
    }

    @Override
    public void onResume() {
        // The forced flag bypasses both guards, so the panels are redrawn for the remembered
        // position on every resume, and the unit labels are re-read from UnitsUtils.
        changeCharItem(last_position, IS_CHANGE_CHART);
        if (recyclerAdapter != null) {
            recyclerAdapter.notifyDataSetChanged();
        }
        if (getContext() != null) {
            tv_total_unit.setText(UnitsUtils.getTotalUnit(getContext()));
            tv_avg_speed_unit.setText(UnitsUtils.getAvgSpeedUnit(getContext()));
        }
        super.onResume();
    }

    @Override
    public void loadData() {

    }

    //切换数据层次
    public void changeListData() {
        // Before the history request succeeds there is nothing to choose from, and trickDataBean
        // keeps its current value.
        if(yearDataUtils == null){
            return;
        }
        // Cleared first, so a currentView outside the four codes leaves it null.
        trickDataBean = null;
        /*
         * 1天  2周 3月 4 年
         */
        switch (currentView) {
            case DAY_VIEW:
                trickDataBean = yearDataUtils.getmTrickDataBeanForDay();
                break;
            case WEEK_VIEW:
                trickDataBean = yearDataUtils.getmTrickDataBeanForWeek();
                break;
            case MONTH_VIEW:
                trickDataBean = yearDataUtils.getmTrickDataBeanForMonth();
                break;
            case YEAR_VIEW:
                trickDataBean = yearDataUtils.getmTrickDataBeanForYear();
                break;

        }
    }

    /**
     * Holds the first four characters of the requested start date, e.g. "2018" from "2018-01-01",
     * in a static field readable from outside this fragment.
     */
    public static String historyStartYear = "";

    private void loadHistory(String startDate, String endDate) {
        // startDate must have at least four characters, or substring throws.
        historyStartYear = startDate.substring(0,4);
        // One Health instance is created lazily and reused for later requests.
        if (health == null) {
            health = new Health(getActivity());
        }
        H00001Req req = new H00001Req();
        req.setStartDate(startDate);
        req.setEndDate(endDate);
        health.H00001(req, new ReqCallBack<Response<H00001Data>>() {
            @Override
            public void onReqSuccess(Response<H00001Data> result) {
                Log.d("TAG", "H00001__展示歷史行程result = " + new Gson().toJson(result));
                // Only stores the parsed history and redraws nothing, so the data appears on the
                // next period selection.
                yearDataUtils = new YearDataUtils(getContext(), result.getData().getList(), startDate, endDate);
            }

            @Override
            public void onBusinessFailed(Response<H00001Data> result) {
                // A business failure and a transport failure both end in a toast of the returned
                // message, and yearDataUtils stays unset.
                showTosat(result.getMsg());
            }

            @Override
            public void onReqFailed(String errorMsg) {
                showTosat(errorMsg);
            }
        });
    }


    //更新ui
    public void updateUi(int item) {
        // The item is a 1-based strip position; a negative item falls back to the default position
        // before one is subtracted. E.g. item 3 shows entry 2, and with 5 entries items 1 to 5 are
        // shown. The old index is kept so the range check below can restore it.
        int shownIndex = chartIndex;
        chartIndex = item;
        if (item < 0) {
            chartIndex = trickDataBean.getDefPos();
        }
        chartIndex--;
        // Out of range leaves the previous content on screen, and chartIndex goes back to the
        // index of that content, which the list click handler reads.
        if (chartIndex < 0 || chartIndex >= trickDataBean.getTrickDataItem().size()) {
            chartIndex = shownIndex;
            return;
        }
        recyclerAdapter.changeData(trickDataBean.getTrickDataItem().get(chartIndex).getListData());
        // An entry with no trips shows the no-data image in place of the empty list.
        if (trickDataBean.getTrickDataItem().get(chartIndex).getListData().size() != 0) {
            im_nodata.setVisibility(View.GONE);
        } else {
            im_nodata.setVisibility(View.VISIBLE);
        }
        tv_date_area.setText(trickDataBean.getTrickDataItem().get(chartIndex).getChartData().getMtitle());
        // Converted once to the current unit and used for both the distance text and the average
        // speed.
        double count = UnitsUtils.getCurrentUnitValue(this.getContext(), trickDataBean.getTrickDataItem().get(chartIndex).getChartData().getCount());
        tv_km.setText(String.format(Locale.getDefault(), "%.2f", count));
        tv_timer.setText(TimeUtils.getFormatHMS(trickDataBean.getTrickDataItem().get(chartIndex).getChartData().getElapsedTime()));
        tv_kcal.setText(String.format(Locale.getDefault(), "%.2f", trickDataBean.getTrickDataItem().get(chartIndex).getChartData().getKcal()));
        double avgSpeed = 0;
        // Zero count or zero time gives 0 and so avoids dividing by zero; otherwise, e.g. count 5
        // and elapsed time 1,800,000 give 1000 × (5 / 1,800,000 × 3600) = 10.
        if ((count != 0) && (trickDataBean.getTrickDataItem().get(chartIndex).getChartData().getElapsedTime() != 0)) {
            avgSpeed = 1000 * (count / trickDataBean.getTrickDataItem().get(chartIndex).getChartData().getElapsedTime() * 3600);
        } else {
            avgSpeed = 0;
        }
        tv_avgspeed.setText(String.format(Locale.getDefault(), "%.2f", avgSpeed));

    }

    /**
     * Enables all four buttons; onClick then disables the chosen one, so the disabled button marks
     * the active period.
     */
    public void initButtonStaues() {
        bt_d.setEnabled(true);
        bt_w.setEnabled(true);
        bt_m.setEnabled(true);
        bt_y.setEnabled(true);

    }


    @Override
    public void onClick(View view) {
        // Each period case resets the buttons, disables its own, sets currentView, picks the bean
        // and gives the strip its charts and default position. Week is the only case that turns
        // mini mode off.
        switch (view.getId()) {
            case R.id.bt_d:
                initButtonStaues();
                bt_d.setEnabled(false);
                currentView = DAY_VIEW;
                changeListData();
                mAdapter.setDataList(trickDataBean.getCharts(), trickDataBean.getDefPos());
                mAdapter.setMiniModal(true);
                break;
            case R.id.bt_m:
                initButtonStaues();
                bt_m.setEnabled(false);
                currentView = MONTH_VIEW;
                changeListData();
                mAdapter.setDataList(trickDataBean.getCharts(), trickDataBean.getDefPos());
                mAdapter.setMiniModal(true);
                break;
            case R.id.bt_w:
                initButtonStaues();
                bt_w.setEnabled(false);
                currentView = WEEK_VIEW;
                changeListData();
                mAdapter.setDataList(trickDataBean.getCharts(), trickDataBean.getDefPos());
                mAdapter.setMiniModal(false);
                break;
            case R.id.bt_y:
                initButtonStaues();
                bt_y.setEnabled(false);
                currentView = YEAR_VIEW;
                changeListData();
                mAdapter.setDataList(trickDataBean.getCharts(), trickDataBean.getDefPos());
                mAdapter.setMiniModal(true);
                break;
            default:
                break;
        }

        if (trickDataBean != null) {
            // Forced, so the default position is applied even when it is an end item or equals
            // lastPos.
            changeCharItem(trickDataBean.getDefPos(), IS_CHANGE_CHART);
        }
    }

    /**
     * Opens HealthDayDetail with the tapped trip, passed as a Serializable under "data"; it reads
     * chartIndex, so it relies on updateUi keeping that index in step with the list shown.
     */
    RecyclerAdapter.OnItemClickLitener onItemClickListener = new RecyclerAdapter.OnItemClickLitener() {
        @Override
        public void onItemClick(int position) {
            Intent intent = new Intent(getActivity(), HealthDayDetail.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", trickDataBean.getTrickDataItem().get(chartIndex).getListData().get(position));
            intent.putExtras(bundle);
            startActivity(intent);
        }

    };

    /**
     * 0-based index into the bean's trick data items for the entry on screen; written by updateUi
     * and read by the list click handler.
     */
    private int chartIndex = 0;


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            Log.d("fragment======health", "hidden");
        } else {
            Log.d("fragment======health", "show");
            // An invisible strip marks the first show: week is clicked at once, day is clicked 500
            // ms later, and only then is the strip revealed, so this branch runs once.
            if (rv_sport_data.getVisibility() == View.INVISIBLE) {
                bt_w.callOnClick();
                bt_w.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bt_d.callOnClick();
                        rv_sport_data.setVisibility(View.VISIBLE);
                    }
                }, 500);
            }
        }
    }

    /**
     * Returns the current year from the default-time-zone calendar as decimal digits.
     */
    private String getCurrentYear() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        int year = cal.get(Calendar.YEAR);
        String currentYear = "" + year;
        return currentYear;
    }

    /**
     * YEAR_CODE gives the four-digit year and MONTH_CODE the month without a leading zero, e.g.
     * "3" for March; any other flag returns null.
     */
    protected String getDates(int flag) {
        String time = null;
        if (flag == YEAR_CODE) { //只获取当前年份 年份
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
            time = sdf.format(new Date(System.currentTimeMillis()));
        } else if (flag == MONTH_CODE) {  //获取月份
            SimpleDateFormat sdf = new SimpleDateFormat("M");
            time = sdf.format(new Date(System.currentTimeMillis()));
        }
        return time;
    }
}
