/*
 * Runs app-wide startup and a background authorization poll. onCreate applies the stored or device
 * language, creates the shared Bicycle client, and posts a Handler task that re-posts itself every
 * 10 seconds. Each tick reloads the user token and, when a token exists and no dialog chain is
 * open, requests the pending request list and walks it one dialog at a time, sending an agree or
 * disagree verdict for each entry. A receiver registered at startup forwards low-battery
 * broadcasts to the current activity.
 */
package galvalio.app.android.application;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.gson.Gson;

import galvalio.app.android.R;
import galvalio.app.android.basic.ImiroBasicActivity;
import galvalio.app.android.entity.request.B00004Req;
import galvalio.app.android.entity.request.B00005Req;
import galvalio.app.android.entity.response.B00004Data;
import galvalio.app.android.entity.response.B00005Data;
import galvalio.app.android.entity.response.Response;
import galvalio.app.android.flow.UiFlowController;
import galvalio.app.android.flow.network.Bicycle;
import galvalio.app.android.types.BicycleListTyepEnum;
import galvalio.app.android.types.BicycleVerdictEnum;
import galvalio.app.android.utils.DialogUtils;
import galvalio.app.android.utils.PreferencesUtil;

import java.util.Locale;

import jh.app.android.basiclibrary.application.AppManager;
import jh.app.android.basiclibrary.application.BasicApplication;
import jh.app.android.basiclibrary.network.ReqCallBack;

public class ImiroApplication extends BasicApplication {

    /**
     * Network client shared by the list request and the verdict requests, created in onCreate.
     */
    private Bicycle bicycle;
    /**
     * True while doAuth is stepping through a list; the polling task skips new list requests until
     * the chain reaches its end and resets this to false.
     */
    private boolean showDialog = false;
    /**
     * Refreshed from preferences on every tick; an empty value means no list request is sent.
     */
    String token = "";

    private String message;
    private String title;
    private Handler handler = new Handler();
    /**
     * Re-posting itself before the request is issued keeps the next tick queued. Title and message
     * are re-read each tick, so dialogs use the locale currently applied to resources.
     */
    private Runnable task = new Runnable() {
        public void run() {
            title = getString(R.string.authorization);
            message = getString(R.string.applyfor);

            handler.postDelayed(this, 10000);
            getToken();
            if (!showDialog) {
                if (!TextUtils.isEmpty(token)) {
                    getReqList();
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        changeAPPLanguage();
        bicycle = new Bicycle(this);
        MultiDex.install(this);

        // The first tick runs after 5 seconds; later spacing comes from the task re-posting
        // itself.
        handler.postDelayed(task, 5000); //每10秒执行一次runnable.
        initPushBroadcastReceiver();
    }

    private void showFakeDialog() {
        Activity activity = AppManager.getAppManager().currentActivity();
        DialogUtils dialogUtils = new DialogUtils(activity);
        DialogUtils.Dialog_Have_Title_TwoBtn(activity, title, "Jordan_test  " + message, new DialogUtils.TwoButtonClickListener() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {

            }
        });
    }

    private void getToken() {
        token = PreferencesUtil.getUserToken(this);
    }

    private void initPushBroadcastReceiver() {
        // Only LOW_BATTERY_RADIO intents do anything; PUSH_BR_ACTION intents pass both checks
        // without effect. The battery extra is read as a Serializable and unboxed to int, and only
        // a current activity that is an ImiroBasicActivity receives it and decides whether to
        // warn.
        BroadcastReceiver pushReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!UiFlowController.PUSH_BR_ACTION.equals(intent.getAction())) {
                    if (UiFlowController.LOW_BATTERY_RADIO.equals(intent.getAction())) {
                        int battery = (Integer) intent.getSerializableExtra("battery");
                        Activity activity = AppManager.getAppManager().currentActivity();
                        if (activity != null & activity instanceof ImiroBasicActivity) {
                            ((ImiroBasicActivity) activity).batteryNotice(battery);
                        }
                    }
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UiFlowController.PUSH_BR_ACTION);
        intentFilter.addAction(UiFlowController.LOW_BATTERY_RADIO);
        registerReceiver(pushReceiver, intentFilter);
    }

    /**
     * Requests the REQ-type list. On success the walk starts at index 0; on failure showDialog
     * stays false, so the next tick asks again.
     */
    private void getReqList() {
        B00005Req b00005Req = new B00005Req();
        b00005Req.setType(BicycleListTyepEnum.REQ.getValue());
        bicycle.B00005(b00005Req, new ReqCallBack<Response<B00005Data>>() {
            @Override
            public void onReqSuccess(Response<B00005Data> result) {
                doAuth(result, 0);
                Log.d("TAG", "Application_B00005__onReqSuccess = " + new Gson().toJson(result));
            }

            @Override
            public void onReqFailed(String errorMsg) {

            }

            @Override
            public void onBusinessFailed(Response<B00005Data> result) {

            }
        });
    }

    /**
     * Shows one dialog per list entry, recursing with the next index on each press. With two
     * entries: position 0 opens a dialog; a press calls doAuth(1), which opens the second dialog,
     * then the verdict for entry 0 is sent; the next press calls doAuth(2), which finds 2 >= size,
     * resets showDialog, and the verdict for entry 1 is sent. A null response, data or list ends
     * the chain at once.
     */
    private void doAuth(Response<B00005Data> result, int position) {
        if (result == null || result.getData() == null || result.getData().getList() == null
                || position >= result.getData().getList().size()) {
            showDialog = false;
            return;
        }
        showDialog = true;
        Activity activity = AppManager.getAppManager().currentActivity();
        DialogUtils dialogUtils = new DialogUtils(activity);
        DialogUtils.Dialog_Have_Title_TwoBtn(activity, title, result.getData().getList().get(position).getReqNickname()
                + " " + message, new DialogUtils.TwoButtonClickListener() {
            @Override
            public void onLeftClick() {
                doAuth(result, position + 1);
                B00004(result.getData().getList().get(position).getAuthorizationId(), BicycleVerdictEnum.DISAGREE.getValue());
            }

            @Override
            public void onRightClick() {
                doAuth(result, position + 1);
                B00004(result.getData().getList().get(position).getAuthorizationId(), BicycleVerdictEnum.AGREE.getValue());
            }
        });
    }

    /**
     * Posts one verdict for an authorization id; every callback is empty, so the result is not
     * reported.
     */
    private void B00004(String authorizationId, String verdict) {
        B00004Req b00004Req = new B00004Req();
        b00004Req.setAuthorizationId(authorizationId);
        b00004Req.setVerdict(verdict);
        bicycle.B00004(b00004Req, new ReqCallBack<Response<B00004Data>>() {
            @Override
            public void onReqSuccess(Response<B00004Data> result) {

            }

            @Override
            public void onReqFailed(String errorMsg) {

            }

            @Override
            public void onBusinessFailed(Response<B00004Data> result) {

            }
        });
    }

    /**
     * Picks the UI locale at startup. If no default language is stored, the device language is
     * saved and used; otherwise the stored language is used. Only "en" selects English; any other
     * code, such as "fr", selects Traditional Chinese. The locale is written into the resources
     * configuration through setLocale on API 17 and later, or the locale field before that.
     */
    private void changeAPPLanguage() {
        String sysLanguage;
        Locale locale;
        // 本地语言设置
        Log.d("TAG", "Application__初始化界面語言____A = " + PreferencesUtil.getLanguage(this));
        if (PreferencesUtil.getDefaultLanguage(this) == null) {
            sysLanguage = Locale.getDefault().getLanguage();
            Log.d("TAG", "第一次近來___直接使用手機設定的語系 = " + sysLanguage);
            PreferencesUtil.saveLanguage(this, sysLanguage);
        } else {
            sysLanguage = PreferencesUtil.getLanguage(this);
        }
        if (sysLanguage.equals("en")) {
            locale = Locale.ENGLISH;
            Log.d("TAG", "Application__初始化界面語言____英文");
        } else {
            locale = Locale.TRADITIONAL_CHINESE;
            Log.d("TAG", "Application__初始化界面語言____中文");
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
}
