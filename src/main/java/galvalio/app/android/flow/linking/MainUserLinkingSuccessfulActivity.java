/*
 * Shows the link status of one bicycle, identified by the serial number passed in the intent, and
 * lets the user rename it, unlink it, or start Bluetooth pairing for a meter or a back light
 * device. initLayout binds the views, may first unlink a different stored bicycle, and then starts
 * a status query. queryBicycleStatus stores the server's meter id, battery list and name, and
 * hands the status to currentState, which redraws the banner and sets isSuccess. Polling continues
 * through a posted Runnable only while the status stays at the waiting value, and onDestroy
 * removes any pending post. onResume shows the meter and back light connection state only when
 * isSuccess is set.
 */
package galvalio.app.android.flow.linking;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import galvalio.app.android.Bluetooth.BackLEDManager;
import galvalio.app.android.Bluetooth.MeterManager;
import galvalio.app.android.R;
import galvalio.app.android.basic.ImiroBasicActivity;
import galvalio.app.android.common.ListAdapter;
import galvalio.app.android.common.ListData;
import galvalio.app.android.entity.BicycleStatusType;
import galvalio.app.android.entity.BluetoothBean;
import galvalio.app.android.entity.BmaBatteryBean;
import galvalio.app.android.entity.request.B00002Req;
import galvalio.app.android.entity.request.B00006Req;
import galvalio.app.android.entity.response.B00002Data;
import galvalio.app.android.entity.response.B00006Data;
import galvalio.app.android.entity.response.Response;
import galvalio.app.android.flow.UiFlowController;
import galvalio.app.android.flow.network.Bicycle;
import galvalio.app.android.flow.today.HomeActivity;
import galvalio.app.android.utils.DialogUtils;
import galvalio.app.android.utils.FaceBookUtils;
import galvalio.app.android.utils.PreferencesUtil;
import galvalio.app.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import jh.app.android.basiclibrary.network.ReqCallBack;

public class MainUserLinkingSuccessfulActivity extends ImiroBasicActivity implements View.OnClickListener {

    /**
     * Serial number of the bicycle this screen manages; it is sent with every request.
     */
    private String mSerialNumber;
    private TextView tv_bicyle_name;
    private TextView tv_cancel_linking;
    private TextView tv_account_center;
    private ImageView iv_edit_bicyle_name;
    private ImageView iv_bluetooth_instrument;
    private ImageView iv_bluetooth_battery;
    private Bicycle bicycle;
    private TextView tv_explain;
    private TextView tv_linking_successful;
    private TextView tv_watermark;
    private ImageView iv_top_bg;
    /**
     * Last status value from the server; an empty status is stored as the unbound value, and the
     * poll Runnable reads this field.
     */
    private String mStatus;
    private TextView tv_help;
    private TextView tv_skip;
    private ConstraintLayout tell;
    /**
     * True only when the status is main-user or secondary-user bound; the pairing actions and
     * onResume depend on it.
     */
    private boolean isSuccess = false;
    /**
     * Meter id from the last successful status query; pairing the meter needs it to be non-empty.
     */
    private String bmaMeter = "";
    private String bmaBattery = "";
    /**
     * Back light devices from the last successful status query; the list object is replaced by
     * each response's value, so it may become null.
     */
    private List<BmaBatteryBean> bmaBatterys = new ArrayList<>();
    /**
     * Mirror the managers' connection state after onResume or an unlink, so tapping an already
     * connected device's icon does nothing.
     */
    private boolean isPairedMeter = false;
    private boolean isPairedBattery = false;
    /**
     * Nickname of the back light device last chosen for pairing; when it is set, onResume shows it
     * in place of the device's own name.
     */
    String bacName = null;

    @Override
    protected void getIntentParams() {
        // A missing or empty "serialNumber" extra shows a toast and finishes, because every
        // request on this screen needs it.
        mSerialNumber = getIntent().getStringExtra("serialNumber");

        if (TextUtils.isEmpty(mSerialNumber)) {
            showTosat(getString(R.string.Did_no_get));
            MainUserLinkingSuccessfulActivity.this.finish();
            return;
        }
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_main_user_linking_successful);
        this.reSetSystemBarHeight();
        // 數據層
        bicycle = new Bicycle(this);
        // 初始化狀態
        mStatus = BicycleStatusType.UNBINDED.getValue();
        tv_bicyle_name = findViewById(R.id.tv_bicycle_name);
        tv_cancel_linking = findViewById(R.id.tv_cancel_linking);
        tv_account_center = findViewById(R.id.tv_account_center);
        tv_explain = findViewById(R.id.tv_explain);
        tv_linking_successful = findViewById(R.id.tv_linking_successful);
        tv_watermark = findViewById(R.id.tv_bicycle_Model);
        iv_edit_bicyle_name = findViewById(R.id.iv_edit_bicyle_name);
        iv_bluetooth_instrument = findViewById(R.id.iv_instrument_bluetooth);
        iv_bluetooth_battery = findViewById(R.id.iv_battery_bluetooth);
        iv_top_bg = findViewById(R.id.iv_top_bg);
        tv_help = findViewById(R.id.tv_help);
        tv_skip = findViewById(R.id.tv_skip);
        tell = findViewById(R.id.tell);

        tv_skip.setOnClickListener(this);
        tv_help.setOnClickListener(this);
        tv_cancel_linking.setOnClickListener(this);
        tv_account_center.setOnClickListener(this);
        iv_edit_bicyle_name.setOnClickListener(this);
        iv_bluetooth_instrument.setOnClickListener(this);
        iv_bluetooth_battery.setOnClickListener(this);

        // Restores the flag saved by currentState, so onResume can show device state before the
        // first query answers.
        if (PreferencesUtil.getBoolean(MainUserLinkingSuccessfulActivity.this, "isSuccess"))
            isSuccess = true;

        // When a different bicycle's serial is stored, it is unlinked first, unless
        // UiFlowController.isRunning is set; in that case the screen shows a toast and closes.
        String serialNumber = PreferencesUtil.getSerialNumber(this);
        if (!TextUtils.isEmpty(serialNumber) && !serialNumber.equals(mSerialNumber)) {

            if (UiFlowController.isRunning) {
                showTosat(getString(R.string.In_use));
                MainUserLinkingSuccessfulActivity.this.finish();
                return;
            }

            unlinkBicycle();
        }

        // Zero delay: the first query is sent at once, and its reply posts the poll Runnable with
        // no wait.
        runB00006(0);
    }

    @Override
    protected void prepareData() {

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();


        // Device state is shown only for a bound bicycle.
        if (!isSuccess)
            return;

        // 判斷里程表綁定
        MeterManager manager = MeterManager.getInstance(this);
        // Connected meter: selected icon and its device name in textView40; otherwise the normal
        // icon and an empty name.
        if (manager.isConnect()) {
            iv_bluetooth_instrument.setImageResource(R.drawable.btn_bluetooth_selected);
            TextView meterName = findViewById(R.id.textView40);
            meterName.setText(manager.targetDevice.getName());
        } else {
            iv_bluetooth_instrument.setImageResource(R.drawable.btn_bluetooth_normal);
            TextView meterName = findViewById(R.id.textView40);
            meterName.setText("");
        }
        // Refreshed on every resume, so returning from the pairing screen makes later taps ignore
        // an already connected meter.
        isPairedMeter = manager.isConnect();

        // 判斷後燈綁定
        BackLEDManager bacLEDManager = BackLEDManager.getInstance(this);
        if (bacLEDManager.isConnect()) {
            iv_bluetooth_battery.setImageResource(R.drawable.btn_bluetooth_selected);
            final TextView backLightName = findViewById(R.id.textView41);
            // Prefers bacName, the nickname chosen in the selection list, and falls back to the
            // Bluetooth device's own name.
            backLightName.setText(
                    TextUtils.isEmpty(bacName)?
                            bacLEDManager.targetDevice.getName():
                            bacName
            );
        } else {
            iv_bluetooth_battery.setImageResource(R.drawable.btn_bluetooth_normal);
            final TextView backLightName = findViewById(R.id.textView41);
            backLightName.setText("");
        }
        isPairedBattery = bacLEDManager.isConnect();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Removes a pending poll before the activity goes away, so no queued Runnable starts
        // another query afterwards.
        stopB00006();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // A new helper per click; only the cancel-linking and device-list dialogs use this
        // instance, the others use static helpers.
        DialogUtils dialogUtils = new DialogUtils(this);
        switch (v.getId()) {
            case R.id.iv_instrument_bluetooth:
                // A connected meter needs no pairing.
                if (isPairedMeter) return;

                String serialNumber = PreferencesUtil.getSerialNumber(this);
                // A stored serial for a different bicycle is removed before pairing for this one.
                if (!TextUtils.isEmpty(serialNumber) && !serialNumber.equals(mSerialNumber))
                    PreferencesUtil.removeSerialNumber(this);

                // Queries the status again so bmaMeter and isSuccess are current; pairing starts
                // only if the bicycle is bound and a meter id came back.
                queryBicycleStatus(new CallbackListener() {
                    @Override
                    public void onSuccess() {
                        if (!isSuccess) {
                            showTosat(getString(R.string.No_connection_available));
                            return;
                        }

                        if (TextUtils.isEmpty(bmaMeter)) {
                            showTosat(getString(R.string.Unable_to_confirm));
                            return;
                        }

                        // The bean carries the serial, the meter id and the displayed bicycle name
                        // to the pairing screen under the "data" key.
                        Bundle bundle = new Bundle();
                        BluetoothBean bean = new BluetoothBean();
                        bean.setSerialNumber(mSerialNumber);
                        bean.setBmaMeter(bmaMeter);
                        bean.setDeviceName(tv_bicyle_name.getText().toString().trim());
                        bundle.putSerializable("data", bean);

                        Intent intent = new Intent(MainUserLinkingSuccessfulActivity.this, PairingBluetoothActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                    @Override
                    public void onStatus() {
                    }

                    @Override
                    public void onFailure() {
                        showTosat(getString(R.string.No_connection_available));
                    }
                });
                break;
            case R.id.iv_edit_bicyle_name:
                // The entered text goes to renameBicycle, which checks it and sends the request.
                DialogUtils.Dialog_EditText(this,
                        getString(R.string.text_Change_Name),
                        getString(R.string.text_name), new DialogUtils.InputCompleteListener() {
                            @Override
                            public void inputComplete(String str) {
                                renameBicycle(str);
                            }
                        });

                break;
            case R.id.tv_help:
                // The Facebook option opens feedback there; the other button opens the feedback
                // screen only when its answer is yes.
                DialogUtils.Dialog_Help(this, new DialogUtils.Eventlistener() {
                    @Override
                    public void facebook_feedback() {
                        FaceBookUtils.feedbackOnFacebook(MainUserLinkingSuccessfulActivity.this);
                    }

                    @Override
                    public void success(boolean is_Click_Yes) {
                        if (is_Click_Yes) {
                            startActivity(new Intent(MainUserLinkingSuccessfulActivity.this, FeedBackActivity.class));
                        }
                    }
                });
                break;
            case R.id.tv_account_center:
                // Opens HomeActivity with fragment extra 2 and closes this screen.
                Intent intent = new Intent(this, HomeActivity.class);
                intent.putExtra("fragment", 2);
                startActivity(intent);
                finish();
                break;

            case R.id.tv_cancel_linking:
                String title = getString(R.string.text_Cancel_Linking);
                String massage = getString(R.string.text_Press_Yes_to_cancel_linking);
                String leftbtntext = getString(R.string.text_NO);
                String RightBtn = getString(R.string.text_YES);
                dialogUtils.SetLeftButtonText(leftbtntext);
                dialogUtils.SetRightButtonText(RightBtn);

                // Only the YES (right) button unlinks; NO just closes the dialog.
                dialogUtils.Dialog_Have_Title_TwoBtn(this, title, massage, new DialogUtils.TwoButtonClickListener() {
                    @Override
                    public void onRightClick() {
                        unlinkBicycle();
                    }

                    @Override
                    public void onLeftClick() {
                    }
                });

                break;
            case R.id.tv_skip:
                MainUserLinkingSuccessfulActivity.this.finish();

                break;
            case R.id.iv_battery_bluetooth:
                // A connected back light needs no pairing; otherwise the same serial cleanup and
                // status query as for the meter follow.
                if (isPairedBattery) return;

                String storedSerialNumber = PreferencesUtil.getSerialNumber(this);
                if (!TextUtils.isEmpty(storedSerialNumber) && !storedSerialNumber.equals(mSerialNumber)) {
                    PreferencesUtil.removeSerialNumber(this);
                }

                queryBicycleStatus(new CallbackListener() {
                    @Override
                    public void onSuccess() {
                        Log.d("TAG", "B00006__\u5f8c\u71c8\u88dd\u7f6e\u6821\u9a57\u5b8c\u6210 ____A");
                        if (!isSuccess) {
                            showTosat(getString(R.string.No_connection_available));
                            return;
                        }

                        Log.d("TAG", "B00006__\u5f8c\u71c8\u88dd\u7f6e\u6821\u9a57\u5b8c\u6210 ____B");
                        // A null or empty device list cannot be paired.
                        if (bmaBatterys == null || bmaBatterys.size() <= 0) {
                            showTosat(getString(R.string.Unable_to_confirm));
                            return;
                        }

                        // With exactly one device it pairs directly, with no choice shown, and
                        // remembers its nickname for onResume.
                        if (bmaBatterys.size() == 1) {
                            Log.d("TAG", "B00006__\u5f8c\u71c8\u88dd\u7f6e\u6821\u9a57\u5b8c\u6210 ____C");
                            Bundle bundle = new Bundle();
                            BluetoothBean bean = new BluetoothBean();
                            bean.setSerialNumber(mSerialNumber);
                            bean.setBmaBattery(bmaBatterys.get(0).getBmaBattery());
                            bean.setDeviceName(bmaBatterys.get(0).getNickname());
                            bundle.putSerializable("data", bean);
                            bacName = bmaBatterys.get(0).getNickname();
                            Log.d("TAG", "B00006__\u5f8c\u71c8\u88dd\u7f6e\u6821\u9a57\u5b8c\u6210 ____C = " + new Gson().toJson(bean));

                            Intent pairingIntent = new Intent(MainUserLinkingSuccessfulActivity.this, PairingBluetoothActivity.class);
                            pairingIntent.putExtras(bundle);
                            startActivity(pairingIntent);
                        } else {
                            String msg = getString(R.string.text_Please_Select_Device);
                            // List rows are built in the same order as bmaBatterys, so the chosen
                            // row index maps straight back to a device.
                            ArrayList<ListData> list = new ArrayList<>();
                            Log.d("TAG", "B00006__\u5f8c\u71c8\u88dd\u7f6e\u6821\u9a57\u5b8c\u6210 ____D");
                            for (BmaBatteryBean battery : bmaBatterys) {
                                list.add(new ListData(battery.getNickname(), false, R.drawable.ic_bluetooth_g));
                            }
                            Log.d("TAG", "B00006__\u5f8c\u71c8\u88dd\u7f6e\u6821\u9a57\u5b8c\u6210 ____E = " + new Gson().toJson(list));

                            ListAdapter adapter = new ListAdapter(MainUserLinkingSuccessfulActivity.this, list);
                            DialogUtils.ButtonClickListener clickListener = new DialogUtils.ButtonClickListener() {
                                @Override
                                public void onClick() {
                                    // A negative index means no row was picked, and the button
                                    // then does nothing; for example, with two devices, picking
                                    // the second gives index 1, and bmaBatterys.get(1) supplies
                                    // the id and nickname.
                                    if (adapter.getChooseItem() >= 0) {
                                        Bundle bundle = new Bundle();
                                        BluetoothBean bean = new BluetoothBean();
                                        bean.setSerialNumber(mSerialNumber);
                                        bean.setBmaBattery(bmaBatterys.get(adapter.getChooseItem()).getBmaBattery());
                                        bean.setDeviceName(bmaBatterys.get(adapter.getChooseItem()).getNickname());
                                        bundle.putSerializable("data", bean);
                                        bacName = bmaBatterys.get(adapter.getChooseItem()).getNickname();

                                        Intent pairingIntent = new Intent(MainUserLinkingSuccessfulActivity.this, PairingBluetoothActivity.class);
                                        pairingIntent.putExtras(bundle);
                                        startActivity(pairingIntent);
                                    }
                                }
                            };
                            Log.d("TAG", "B00006__\u5f8c\u71c8\u88dd\u7f6e\u6821\u9a57\u5b8c\u6210 ____F");
                            dialogUtils.Dialog_List(MainUserLinkingSuccessfulActivity.this, msg, adapter, clickListener);
                        }
                    }

                    @Override
                    public void onStatus() {
                    }

                    @Override
                    public void onFailure() {
                        showTosat(getString(R.string.No_connection_available));
                    }
                });
                break;
        }
    }

    /**
     * B00002 车辆改名
     *
     * @param bicycleName
     */
    private void renameBicycle(final String bicycleName) {
        // Names with emoji are rejected locally, so no request is sent.
        if (StringUtils.emojiStr(bicycleName)) {
            showTosat(R.string.no_allowed_emoji);
            return;
        }
        B00002Req req = new B00002Req();
        req.setSerialNumber(mSerialNumber);
        req.setRemarkName(bicycleName);
        // B00002 request: on success the label shows the typed name, since the reply's data is not
        // read; a business failure shows the server message, and a network failure shows the error
        // text.
        bicycle.B00002(req, new ReqCallBack<Response<B00002Data>>() {
            @Override
            public void onReqSuccess(Response<B00002Data> result) {
                tv_bicyle_name.setText(bicycleName);
                Log.e("TAG", "B00002Data: " + result.getStatus());
            }

            @Override
            public void onBusinessFailed(Response<B00002Data> result) {
                showTosat(result.getMsg());
            }

            @Override
            public void onReqFailed(String errorMsg) {
                showTosat(errorMsg);
            }
        });
    }

    /**
     * B00003 取消连接：断开蓝牙设备并清除本地保存的序列号
     */
    private void unlinkBicycle() {

        // Refuses while UiFlowController.isRunning is set, leaving both devices connected and the
        // serial stored.
        if (UiFlowController.isRunning) {
            showTosat(getString(R.string.In_use));
            return;
        }

        // All of the unlinking is done on the device: both managers disconnect, the icons and
        // names are cleared on the main thread, the paired flags are reset, and the stored serial
        // is removed.
        MeterManager manager = MeterManager.getInstance(this);
        manager.disconnectDevice();

        BackLEDManager backLEDManager = BackLEDManager.getInstance(this);
        backLEDManager.disconnectDevice();
        MainUserLinkingSuccessfulActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iv_bluetooth_instrument.setImageResource(R.drawable.btn_bluetooth_normal);
                TextView meterName = MainUserLinkingSuccessfulActivity.this.findViewById(R.id.textView40);
                meterName.setText("");
            }
        });

        isPairedMeter = false;

        MainUserLinkingSuccessfulActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iv_bluetooth_battery.setImageResource(R.drawable.btn_bluetooth_normal);
                final TextView backLightName = MainUserLinkingSuccessfulActivity.this.findViewById(R.id.textView41);
                backLightName.setText("");
            }
        });
        isPairedBattery = false;

        // With the serial gone, the stored-serial checks elsewhere no longer find another bicycle.
        PreferencesUtil.removeSerialNumber(this);
    }

    /**
     * Callback order: a successful reply calls onSuccess then onStatus, a business failure calls
     * onStatus then onFailure, and a network failure calls only onFailure.
     */
    interface CallbackListener {
        void onSuccess();

        void onFailure();

        void onStatus();
    }

    /**
     * B00006 による車体ステータスの確認
     */
    private void queryBicycleStatus(CallbackListener callbackListener) {
        // B00006 status request for mSerialNumber; callbackListener may be null, since every call
        // checks it first.
        B00006Req req = new B00006Req();
        req.setSerialNumber(mSerialNumber);
        bicycle.B00006(req, new ReqCallBack<Response<B00006Data>>() {
            @Override
            public void onReqSuccess(Response<B00006Data> result) {
                Log.d("TAG", "B00006__\u524d\u5f8c\u71c8\u914d\u5c0d\u9078\u64c7\u9801\u7d50\u679c = " + new Gson().toJson(result));
                // These fields are overwritten before currentState runs and before the listener is
                // called, so the callbacks read this reply's values.
                bmaMeter = result.getData().getBmaMeter();
                bmaBatterys = result.getData().getBmaBatterys();
                currentState(result.getData().getStatus());
                //車体名を設定する（未設定の場合はアプリ名 - シリアル番号）。
                tv_bicyle_name.setText(TextUtils.isEmpty(result.getData().getName()) ?
                        getResources().getString(R.string.app_name) + " - " + mSerialNumber : result.getData().getName());

                if (callbackListener != null) {
                    callbackListener.onSuccess();
                    callbackListener.onStatus();
                }
            }

            @Override
            public void onBusinessFailed(Response<B00006Data> result) {
                // A business failure still takes its status from the reply's data, so the banner
                // and the poll follow it; isSuccess is cleared right away.
                currentState(result.getData().getStatus());
                isSuccess = false;

                if (callbackListener != null) {
                    callbackListener.onStatus();
                    callbackListener.onFailure();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // A network error shows its text, and onStatus is not called, so runB00006 does
                // not schedule another poll.
                showTosat(errorMsg);
                isSuccess = false;
                if (callbackListener != null) {
                    callbackListener.onFailure();
                }
            }
        });
    }

    /**
     * 车体ステータスを確認します
     *
     * @param status
     */
    private void currentState(final String status) {

        // An empty or null status is treated as unbound.
        mStatus = TextUtils.isEmpty(status) ? BicycleStatusType.UNBINDED.getValue() : status;

        // runOnUiThread runs the block at once on the main thread and posts it from any other
        // thread; the views and isSuccess change inside it.
        MainUserLinkingSuccessfulActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unbound: unlink background and bicycle image, watermark hidden, "not linked"
                // text, and isSuccess cleared.
                if (BicycleStatusType.UNBINDED.getValue().equals(mStatus)) {

                    tell.setBackground(getResources().getDrawable(R.drawable.bg_unlink));
                    iv_top_bg.setImageDrawable(getResources().getDrawable(R.drawable.img_link_bicycle));
                    tv_watermark.setVisibility(View.INVISIBLE);
                    tv_linking_successful.setText(getString(R.string.text_Linking_no));
                    tv_explain.setText("");

                    isSuccess = false;

                } else if (BicycleStatusType.MAINUSERBINDED.getValue().equals(mStatus)) {
                    // 主用户已绑定成功
                    tell.setBackground(getResources().getDrawable(R.color.personBicycleBgColor));
                    iv_top_bg.setImageDrawable(MainUserLinkingSuccessfulActivity.this.getResources().getDrawable(R.drawable.bg_link_mainuser_shape));
                    tv_watermark.setVisibility(View.VISIBLE);
                    tv_linking_successful.setText(getString(R.string.text_Linking_Successful));
                    tv_explain.setText("");

                    // The flag is saved only in the two bound branches, and initLayout reads it
                    // back on the next launch.
                    isSuccess = true;
                    PreferencesUtil.putBoolean(MainUserLinkingSuccessfulActivity.this, "isSuccess", isSuccess);

                } else if (BicycleStatusType.SECONDARYUSERBINDED.getValue().equals(mStatus)) {
                    // 副用户已绑定成功
                    tell.setBackground(getResources().getDrawable(R.color.personBicycleBgColor));
                    iv_top_bg.setImageDrawable(MainUserLinkingSuccessfulActivity.this.getResources().getDrawable(R.drawable.bg_link_mainuser_shape));
                    tv_watermark.setVisibility(View.VISIBLE);
                    tv_linking_successful.setText(getString(R.string.text_Linking_Successful));
                    tv_explain.setText("");

                    isSuccess = true;
                    PreferencesUtil.putBoolean(MainUserLinkingSuccessfulActivity.this, "isSuccess", isSuccess);

                } else if (BicycleStatusType.SEONDARYUSERWAITING.getValue().equals(mStatus)) {
                    // Waiting for the main user's approval: the waiting background and explanation
                    // are shown, and this is the only status that keeps the poll running.
                    tell.setBackground(getResources().getDrawable(R.color.secondUserWaitForPermitBgColor));
                    iv_top_bg.setImageDrawable(MainUserLinkingSuccessfulActivity.this.getResources().getDrawable(R.drawable.bg_link_seconduser_waitforpermit_shape));
                    tv_explain.setText(getString(R.string.text_Wait_confirm));
                    tv_watermark.setVisibility(View.VISIBLE);
                    tv_linking_successful.setText(getString(R.string.text_Linking_waiting));
                    isSuccess = false;

                } else if (BicycleStatusType.SECONDARYUSEREFUSE.getValue().equals(mStatus)) {
                    // Refused: same look as unbound, plus a dialog whose button only closes it.
                    tell.setBackground(getResources().getDrawable(R.drawable.bg_unlink));
                    iv_top_bg.setImageDrawable(MainUserLinkingSuccessfulActivity.this.getResources().getDrawable(R.drawable.img_link_bicycle));
                    tv_watermark.setVisibility(View.INVISIBLE);
                    tv_linking_successful.setText(getString(R.string.text_Linking_cannot));
                    tv_explain.setText("");

                    isSuccess = false;
                    DialogUtils.Dialog_Have_Title(MainUserLinkingSuccessfulActivity.this,
                            getString(R.string.text_cancel_Linking),
                            getString(R.string.text_Authorization), new DialogUtils.ButtonClickListener() {
                                @Override
                                public void onClick() {
                                }
                            });
                } else {
                    // Any other status clears isSuccess and leaves the views as they were.
                    isSuccess = false;
                }
            }
        });

    }

    /**
     * 启动下一次请求
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (BicycleStatusType.SEONDARYUSERWAITING.getValue().equals(mStatus)) {
                // Each later round waits 5000 ms after a reply before the Runnable runs, and the
                // query it starts then takes its own time.
                runB00006(5000);
            }


        }
    };

    /**
     * 启动每周期请求
     */
    private void runB00006(long millis) {
        Log.d("runB00006", "================");
        queryBicycleStatus(new CallbackListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
            }

            @Override
            public void onStatus() {
                // Posting on the tell view means stopB00006 can remove it through the same view.
                tell.postDelayed(runnable, millis);
            }
        });
    }

    /**
     * 停止每周期请求
     */
    private void stopB00006() {
        Log.d("stopB00006", "================");
        // Removes only a pending Runnable; a query already in flight still answers and may post
        // the Runnable again.
        tell.removeCallbacks(runnable);
    }

}
