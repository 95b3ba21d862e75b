/*
 * Hosts the bottom-tab home screen, switching the Today, Health and My fragments inside one frame.
 * prepareData adds all three at once and hides two, so switchFragment only hides the current one
 * and shows the chosen one, and each keeps its state. A tab click marks its icon and label as
 * disabled to show the active tab. Two more buttons open the map and the console activity without
 * changing tabs, and Back sends the app to the desktop.
 */
package galvalio.app.android.flow.today;

import android.content.Intent;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import galvalio.app.android.R;
import galvalio.app.android.basic.BaseFragment;
import galvalio.app.android.basic.ImiroBasicActivity;
import galvalio.app.android.flow.UiFlowController;
import galvalio.app.android.flow.console.ConsoleActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页框架
 */
public class HomeActivity extends ImiroBasicActivity implements View.OnClickListener {

    private ImageView rd_today, rd_health, rd_navigate, rd_my;
    private TextView tv_today, tv_health, tv_navigate, tv_my;
    private ConstraintLayout home_act_bg;

    /**
     * Indexes into fragmentBeanList, also accepted as the "fragment" intent extra that picks the
     * starting tab.
     */
    public static final int TODAY_FRAGMENT = 0;
    public static final int HEALTH_FRAGMENT = 1;
    public static final int MY_FRAGMENT = 2;

    @Override
    protected void getIntentParams() {
    }

    @Override
    protected void beforeLayout() {
        super.beforeLayout();
        // setNavigationBarColor exists only from Lollipop on, so older versions keep the default
        // bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setNavigationBarColor(getResources().getColor(R.color.bottom_blue));

        }

    }

    private List<BaseFragment> fragmentBeanList;
    private BaseFragment currentFragment = null;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_today);
        home_act_bg = findViewById(R.id.home_act_bg);
        rd_today = findViewById(R.id.rd_today);
        rd_health = findViewById(R.id.rd_health);
        rd_navigate = findViewById(R.id.rd_navigate);
        rd_my = findViewById(R.id.rd_my);
        rd_today.setOnClickListener(this);
        rd_health.setOnClickListener(this);
        rd_navigate.setOnClickListener(this);
        rd_my.setOnClickListener(this);

        tv_today = findViewById(R.id.tv_today);
        tv_health = findViewById(R.id.tv_health);
        tv_navigate = findViewById(R.id.tv_navigate);
        tv_my = findViewById(R.id.tv_my);

        findViewById(R.id.iv_Go).setOnClickListener(this);
    }

    @Override
    protected void prepareData() {
        fragmentBeanList = new ArrayList<>();
        fragmentBeanList.add(new TodayFragment());
        fragmentBeanList.add(new HealthFragment());
        fragmentBeanList.add(new MyFragment());

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // All three go into the same frame and two are hidden in the same transaction, so only
        // Today is visible after commit.
        transaction.add(R.id.fl_frame, fragmentBeanList.get(TODAY_FRAGMENT));
        transaction.add(R.id.fl_frame, fragmentBeanList.get(HEALTH_FRAGMENT));
        transaction.add(R.id.fl_frame, fragmentBeanList.get(MY_FRAGMENT));
        transaction.hide(fragmentBeanList.get(HEALTH_FRAGMENT));
        transaction.hide(fragmentBeanList.get(MY_FRAGMENT));
        transaction.commit();
        // Set before switchFragment, so a start on Today returns early on the equals check and
        // only another start tab runs a hide/show transaction.
        currentFragment = fragmentBeanList.get(TODAY_FRAGMENT);
        switchFragment(getIntent().getIntExtra("fragment", TODAY_FRAGMENT));
    }

    private void initStatues() {
        rd_today.setEnabled(true);
        rd_health.setEnabled(true);
        rd_navigate.setEnabled(true);
        rd_my.setEnabled(true);

        tv_today.setEnabled(true);
        tv_health.setEnabled(true);
        tv_navigate.setEnabled(true);
        tv_my.setEnabled(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rd_today:
                switchFragment(TODAY_FRAGMENT);
                break;
            case R.id.rd_health:
                switchFragment(HEALTH_FRAGMENT);
                break;
            case R.id.rd_my:
                switchFragment(MY_FRAGMENT);
                break;
            case R.id.rd_navigate:
                // Opens the map through UiFlowController and leaves the current tab and its
                // marking unchanged.
                UiFlowController.openGoogleMap();
                break;
            case R.id.iv_Go:
                startActivity(new Intent(HomeActivity.this, ConsoleActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back does not finish this activity; UiFlowController.toDeskTop
        // runs instead.
        UiFlowController.toDeskTop();
    }

    private void switchFragment(int index) {
        // The index must be 0 to 2, or the list lookup throws before any state changes.
        BaseFragment fragment = fragmentBeanList.get(index);
        // Light status bar only for the Today tab, dark for the others.
        setAndroidNativeLightStatusBar(index == TODAY_FRAGMENT);//今天界面
        // Every tab is re-enabled first, so exactly one tab, the chosen one, ends up disabled.
        initStatues();
        switch (index) {
            case TODAY_FRAGMENT:
                rd_today.setEnabled(false);
                tv_today.setEnabled(false);
                if (fragment == null) {
                    fragment = new TodayFragment();
                }
                break;
            case HEALTH_FRAGMENT:
                rd_health.setEnabled(false);
                tv_health.setEnabled(false);
                if (fragment == null) {
                    fragment = new HealthFragment();
                }
                break;
            case MY_FRAGMENT:
                rd_my.setEnabled(false);
                tv_my.setEnabled(false);
                if (fragment == null) {
                    fragment = new MyFragment();
                }
                break;
            default:
                break;
        }
        if (currentFragment != null) {
            // Choosing the shown tab again still re-marks the buttons but runs no transaction.
            if (currentFragment.equals(fragment)) {
                return;
            }
            // Hide and show keep each instance alive instead of replacing it, which is what makes
            // HealthFragment.onHiddenChanged receive the show it acts on.
            getSupportFragmentManager().beginTransaction().hide(currentFragment).show(fragment).commit();
        }
        currentFragment = fragment;

    }
}
