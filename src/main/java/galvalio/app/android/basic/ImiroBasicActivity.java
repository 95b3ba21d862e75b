/*
 * Base activity that applies the stored UI language in the beforeLayout hook and again when an
 * EventBus language-refresh message arrives, then recreates itself. It sizes or collapses a view
 * with id system_bar, toggles the light status-bar flag, and shows two dialogs on request: a
 * single bike authorization prompt whose buttons send a verdict through B00004, and a low-battery
 * warning gated by stored preference flags.
 */
package galvalio.app.android.basic;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import galvalio.app.android.R;
import galvalio.app.android.entity.request.B00004Req;
import galvalio.app.android.entity.response.B00004Data;
import galvalio.app.android.entity.response.Response;
import galvalio.app.android.entity.response.S00005Data;
import galvalio.app.android.flow.network.Bicycle;
import galvalio.app.android.types.BicycleVerdictEnum;
import galvalio.app.android.types.SystemTypeEnum;
import galvalio.app.android.utils.DialogUtils;
import galvalio.app.android.utils.PreferencesUtil;

import java.util.Locale;

import jh.app.android.basiclibrary.activity.BasicAppCompatActivity;
import jh.app.android.basiclibrary.network.ReqCallBack;
import jh.app.android.basiclibrary.utils.SyatemUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class ImiroBasicActivity extends BasicAppCompatActivity {

    /**
     * 显示吐司
     */
    public void showTosat(String msg, int length) {
        Toast.makeText(this, msg, length).show();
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


    @Override
    protected void beforeLayout() {
        changeAppLanguage();
    }

    /**
     * Sets system_bar to the status bar height; the cast assumes a ConstraintLayout parent, as in
     * BaseFragment.
     */
    protected void reSetSystemBarHeight() {
        View systemBar = findViewById(R.id.system_bar);
        if (systemBar != null) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) systemBar.getLayoutParams();
            params.height = SyatemUtils.getStatusBarHeight(this);
            systemBar.setLayoutParams(params);
        }
    }

    protected void reSetNoSystemBar() {
        View systemBar = findViewById(R.id.system_bar);
        if (systemBar != null) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) systemBar.getLayoutParams();
            params.height = 1;
            systemBar.setLayoutParams(params);
        }
    }

    /**
     * 原生的是否开启浅色状态栏模式
     */
    protected void setAndroidNativeLightStatusBar(boolean dark) {
        // Only API 23 and later support SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; older versions leave the
        // decor unchanged. When dark is true the light-status-bar flag is set, giving dark icons;
        // both branches keep LAYOUT_FULLSCREEN so content draws under the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = getWindow().getDecorView();
            if (dark) {
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
    }


    /**
     * Delivered on the main thread; only the exact string EVENT_REFRESH_LANGUAGE is acted on and
     * other strings are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String msg) {
        switch (msg) {
            case "EVENT_REFRESH_LANGUAGE":
                changeAppLanguage();
                //更换语言成功，重启当前页面
                recreate();
                break;
        }
    }

    /**
     * 语言设置方法
     */
    public void changeAppLanguage() {
        // Unlike the startup version in the application class, this has no fallback: it expects a
        // stored language, since equals is called on it directly. "en" gives English and any other
        // value Traditional Chinese.
        String sysLanguage;
        Locale locale;
        // 本地语言设置
        Log.d("TAG", "初始化界面語言____A = " + PreferencesUtil.getLanguage(this));
        sysLanguage = PreferencesUtil.getLanguage(this);
        if (sysLanguage.equals("en")) {
            locale = Locale.ENGLISH;
            Log.d("TAG", "初始化界面語言____英文");
        } else {
            locale = Locale.TRADITIONAL_CHINESE;
            Log.d("TAG", "初始化界面語言____中文");
        }
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        resources.updateConfiguration(config, dm);
    }

    /**
     * Acts only on a BIKEAUTH message that carries an authorization id; null or anything else
     * returns without a dialog. Left sends DISAGREE and right sends AGREE for that one id, with no
     * chaining to further requests.
     */
    public void doAuth(S00005Data.S00005DataList s00005DataList) {
        if (s00005DataList == null || !(SystemTypeEnum.BIKEAUTH.getValue().equals(s00005DataList.getType()))
                || s00005DataList.getExt() == null || s00005DataList.getExt().getBikeAuth() == null
                || s00005DataList.getExt().getBikeAuth().getAuthorizationId() == null) {
            return;
        }
        String title = getString(R.string.authorization);
        String message = getString(R.string.applyfor);
        DialogUtils dialogUtils = new DialogUtils(this);
        DialogUtils.Dialog_Have_Title_TwoBtn(this, title, s00005DataList.getExt().getBikeAuth().getReqNickname()
                + " " + message, new DialogUtils.TwoButtonClickListener() {
            @Override
            public void onLeftClick() {
                B00004(s00005DataList.getExt().getBikeAuth().getAuthorizationId(), BicycleVerdictEnum.DISAGREE.getValue());
            }

            @Override
            public void onRightClick() {
                B00004(s00005DataList.getExt().getBikeAuth().getAuthorizationId(), BicycleVerdictEnum.AGREE.getValue());
            }
        });
    }

    /**
     * Called from the application's receiver. Example: 30 shows the first dialog if isEqual is
     * false; 25 shows the second if isLessThan is false; 50 shows neither; 0 returns early.
     */
    public void batteryNotice(int battery) {
        //只有开启免打扰模式的时候，电池电量的时间才不会收到
        if (!PreferencesUtil.getNotificationPln(this)) {
            return;
        }

        //电池为0时，不提示
        if (battery == 0) {
            return;
        }

        String title = getString(R.string.text_The_power_is_less_than);
        String message = getString(R.string.text_please_charge_in_time);
        DialogUtils dialogUtils = new DialogUtils(this);
        if (!PreferencesUtil.getBoolean(this, "isEqual") && battery == 30) {
            DialogUtils.Dialog_Have_Title(this, title, title + battery + message, new DialogUtils.ButtonClickListener() {
                @Override
                public void onClick() {
                    //修改保存的状态
                    PreferencesUtil.putBoolean(ImiroBasicActivity.this, "isEqual", true);
                }
            });
        }
        if (!PreferencesUtil.getBoolean(this, "isLessThan") && battery < 30) {
            DialogUtils.Dialog_Have_Title(this, title, title + battery + message, new DialogUtils.ButtonClickListener() {
                @Override
                public void onClick() {
                    //修改保存的状态
                    PreferencesUtil.putBoolean(ImiroBasicActivity.this, "isLessThan", true);

                }
            });
        }

    }

    /**
     * Creates a new Bicycle for each call. Success is ignored; a failure is toasted.
     */
    protected void B00004(String authorizationId, String verdict) {
        B00004Req b00004Req = new B00004Req();
        b00004Req.setAuthorizationId(authorizationId);
        b00004Req.setVerdict(verdict);
        Bicycle bicycle = new Bicycle(this);
        bicycle.B00004(b00004Req, new ReqCallBack<Response<B00004Data>>() {
            @Override
            public void onReqSuccess(Response<B00004Data> result) {

            }

            @Override
            public void onReqFailed(String errorMsg) {
                showTosat(errorMsg);
            }

            @Override
            public void onBusinessFailed(Response<B00004Data> result) {
                // Business failures show the message carried in the response.
                showTosat(result.getMsg());
            }
        });
    }
}
