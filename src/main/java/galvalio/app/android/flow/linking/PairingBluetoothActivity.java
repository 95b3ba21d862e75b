/*
 * Pairs the phone with one bike light over Bluetooth Low Energy and shows the outcome on screen.
 * The BluetoothBean passed in the intent picks the path: a meter id makes MeterManager search by
 * that name, a battery id makes BackLEDManager search by that name, and with neither an open meter
 * scan runs that falls back to a back-light scan after 20 seconds. Manager callbacks connect to
 * the device they report. A ready meter is checked with the B000012 request before it is stored,
 * while a ready back light counts as paired at once. currentState is shared by callbacks, timeouts
 * and clicks and drives the screen through initViewStatus, and onDestroy gives both managers'
 * callbacks back to an open ConsoleActivity.
 */
package galvalio.app.android.flow.linking;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import galvalio.app.android.Bluetooth.BackLEDManager;
import galvalio.app.android.Bluetooth.ImiroBluetoothUtil;
import galvalio.app.android.Bluetooth.MainPageData;
import galvalio.app.android.Bluetooth.MeterManager;
import galvalio.app.android.R;
import galvalio.app.android.basic.ImiroBasicActivity;
import galvalio.app.android.entity.BluetoothBean;
import galvalio.app.android.entity.request.B000012Req;
import galvalio.app.android.entity.response.B000012Data;
import galvalio.app.android.entity.response.Response;
import galvalio.app.android.flow.UiFlowController;
import galvalio.app.android.flow.console.ConsoleActivity;
import galvalio.app.android.flow.network.Bicycle;
import galvalio.app.android.utils.DialogUtils;
import galvalio.app.android.utils.FaceBookUtils;
import galvalio.app.android.utils.PreferencesUtil;
import galvalio.app.android.utils.RotateAnimationUtils;

import java.util.ArrayList;

import jh.app.android.basiclibrary.application.AppManager;
import jh.app.android.basiclibrary.network.ReqCallBack;

/**
 * @动作名称：藍芽配對頁
 * @类的功能说明: 藍芽配對頁
 */
public class PairingBluetoothActivity extends ImiroBasicActivity implements View.OnClickListener {

    /**
     * Request code sent with the coarse location request; onRequestPermissionsResult receives it
     * but does not branch on it.
     */
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;

    private TextView tv_button;
    private ImageView iv_icon_run;
    private ImageView iv_again;
    private ImageView iv_bluetooth_icon;
    private ConstraintLayout cl_bluetooth;

    /**
     * Values for currentState; onFail, the timeout runnables and onClick all compare against these
     * three.
     */
    public static int WAIT_PAIRING = 0;
    public static int PAIRING_FAIL = 1;
    public static int PAIRING_SUCCESSFUL = 2;
    /**
     * Set to PAIRING_SUCCESSFUL by a ready back light or an accepted meter check, to PAIRING_FAIL
     * by onFail, and back to WAIT_PAIRING by a retry. Timeouts do nothing once it is
     * PAIRING_SUCCESSFUL, and onFail returns early when it is already PAIRING_FAIL, so several
     * failures from callbacks and timers show only one dialog.
     */
    public int currentState = WAIT_PAIRING;


    /**
     * Ids read from the intent extra "data"; its device name, when not empty, also wins over the
     * device's own name when a ready device is turned into a new bean.
     */
    private BluetoothBean mBluetoothBean;

    private TextView pairing_state, pairing_proposal;

    /**
     * Created in prepareData on the main thread; it runs the 20 second timeouts and the delayed
     * success steps, so prepareData must run before any of those are posted.
     */
    private Handler mHandler;

    @Override
    protected void getIntentParams() {
        // Any exception from the cast leaves mBluetoothBean null, which is then handled the same
        // as a missing extra.
        try {
            mBluetoothBean = (BluetoothBean) getIntent().getSerializableExtra("data");
        } catch (Exception e) {

        }
        // Without a bean the screen closes with a toast, because the pairing code reads
        // mBluetoothBean without further null checks.
        if (mBluetoothBean == null) {
            showTosat(getString(R.string.Bike));
            finish();
        }
    }

    @Override
    protected void initLayout() {
        // Every clickable view is sent to onClick, and the screen starts in the waiting state.
        setContentView(R.layout.activity_pairing_bluetooth);
        tv_button = findViewById(R.id.tv_button);
        tv_button.setOnClickListener(this);

        iv_again = findViewById(R.id.iv_again);
        iv_again.setOnClickListener(this);
        iv_icon_run = findViewById(R.id.iv_icon_run);
        findViewById(R.id.tv_help).setOnClickListener(this);
        iv_bluetooth_icon = findViewById(R.id.iv_icon);
        iv_bluetooth_icon.setOnClickListener(this);
        cl_bluetooth = findViewById(R.id.cl_bluetooth);
        pairing_state = findViewById(R.id.tv_pairing_state);
        pairing_proposal = findViewById(R.id.tv_pairing_proposal);
        pairing_proposal.setOnClickListener(this);
        initViewStatus(WAIT_PAIRING);

        // The spinner is started once and never stopped; the failure and success states hide it by
        // setting its alpha to 0, and the waiting state shows it again.
        RotateAnimationUtils rotateAnimationUtils = new RotateAnimationUtils(3000, -1);
        iv_icon_run.startAnimation(rotateAnimationUtils.start());
    }

    @Override
    protected void prepareData() {
        // On first entry mHandler is null, so this only matters when the retry button calls
        // prepareData again.
        if (mHandler != null) {
            // A retry: the last attempt's timeout must not end this one.
            mHandler.removeCallbacksAndMessages(null);
        }
        mHandler = new Handler();

        // A false result means the permission dialog is showing, so the screen goes straight to
        // the failure state and the retry button restarts pairing.
        if (requestPermission()) {
            initBluetoothServer();
        } else {
            onFail();
        }
    }

    /**
     * Finds ConsoleActivity in the AppManager activity stack and returns its meter callback, or
     * null when none is open; used to forward live data while pairing and to restore the callback
     * in onDestroy.
     */
    private MeterManager.MeterManagerCallback getConsoleActivityMeterCb() {
        Activity consoleActivity = AppManager.getAppManager().getActivity(ConsoleActivity.class);
        if (consoleActivity != null && consoleActivity instanceof ConsoleActivity) {
            return ((ConsoleActivity) consoleActivity).meterManagerCallback;
        }
        return null;
    }

    /**
     * Same lookup as getConsoleActivityMeterCb but for the back-light callback.
     */
    private BackLEDManager.BLEManagerCallback getConsoleActivityBleCb() {
        Activity consoleActivity = AppManager.getAppManager().getActivity(ConsoleActivity.class);
        if (consoleActivity != null && consoleActivity instanceof ConsoleActivity) {
            return ((ConsoleActivity) consoleActivity).bleManagerCallback;
        }
        return null;
    }

    private void initBluetoothServer() {
        // The meter id is checked first, so when the bean holds both ids only the meter is paired.
        if (!TextUtils.isEmpty(mBluetoothBean.getBmaMeter())) {
            Log.d("TAG", "藍芽配對頁___初始化前燈藍芽manager");
            MeterManager meterManager = MeterManager.getInstance(this);
            // If Bluetooth cannot be enabled the attempt fails at once and no timeout is posted.
            if (!meterManager.enableBLE()) {
                onFail();
                return;
            }

            // While the main flow is running, a meter that is already connected and whose name,
            // colons removed, contains the stored meter id is taken as paired. No rescan is done,
            // so the live connection is kept.
            if (UiFlowController.isRunning) { //A01已連線
                // Example: a connected device whose name holds AA:BB:CC is compared as AABBCC, and
                // it counts as paired only if that text contains ImiroBluetoothUtil.bmaMeter.
                if (meterManager.isConnect() && meterManager.targetDevice != null
                        && meterManager.targetDevice.getName().replace(":", "").contains(ImiroBluetoothUtil.bmaMeter)) {
                    currentState = PAIRING_SUCCESSFUL;
                    initViewStatus(PAIRING_SUCCESSFUL);
                    return;
                }
            }

            // Installed before the search so that found, ready and lost events of this attempt
            // reach this screen instead of ConsoleActivity's callback.
            meterManager.setCallback(meterManagerCallback);

            // Any scan or link left from earlier is dropped so the name search starts fresh.
            meterManager.stopScan();
            meterManager.disconnectDevice();

            try {
                Log.d("TAG", "藍芽配對頁___開始前燈配對");
                // A search that throws ends the screen with a toast rather than showing the
                // failure state.
                meterManager.searchByName(mBluetoothBean.getBmaMeter());
            } catch (Exception e) {
                showTosat(getString(R.string.Unable_to_connect_to_bluetooth));
                finish();
                return;
            }
            // If no success arrives within 20 seconds, stopScanRunnableM stops the search and
            // shows failure; a retry clears this timer in prepareData.
            mHandler.postDelayed(stopScanRunnableM, 20 * 1000);

        } else if (!TextUtils.isEmpty(mBluetoothBean.getBmaBattery())) {
            // Mirrors the meter path with BackLEDManager and the battery id; its ready callback
            // marks success without the server check.
            Log.d("TAG", "藍芽配對頁___初始化後燈藍芽manager");
            BackLEDManager bleManager = BackLEDManager.getInstance(this);
            if (!bleManager.enableBLE()) {
                onFail();
                return;
            }
            if (UiFlowController.isRunning) {
                // Same colon-stripped name match as the meter path, but against
                // ImiroBluetoothUtil.bmaBattery.
                if (bleManager.isConnect() && bleManager.targetDevice != null
                        && bleManager.targetDevice.getName().replace(":", "").contains(ImiroBluetoothUtil.bmaBattery)) {
                    currentState = PAIRING_SUCCESSFUL;
                    initViewStatus(PAIRING_SUCCESSFUL);
                    return;
                }
            }

            bleManager.setCallback(bleManagerCallback);
            bleManager.stopScan();
            bleManager.disconnectDevice();

            try {
                Log.d("TAG", "藍芽配對頁___開始後燈配對");
                bleManager.searchByName(mBluetoothBean.getBmaBattery());
            } catch (Exception e) {
                showTosat(getString(R.string.Unable_to_connect_to_bluetooth));
                finish();
                return;
            }
            mHandler.postDelayed(stopScanRunnableB, 20 * 1000);

        } else {
            // With no id the main flow refuses to pair and closes; outside it an open meter scan
            // runs first.
            Log.d("TAG", "藍芽配對頁___未接到前後燈設定___預設執行前燈藍芽配對");
            if (UiFlowController.isRunning) {
                showTosat(getString(R.string.Unable_to_connect));
                finish();
                return;
            }

            MeterManager meterManager = MeterManager.getInstance(this);
            if (!meterManager.enableBLE()) {
                onFail();
                return;
            }
            meterManager.setCallback(meterManagerCallback);

            // Unlike the id paths, the old link is torn down only when the manager reports a
            // connection.
            if (meterManager.isConnect()) {
                meterManager.stopScan();
                meterManager.disconnectDevice();
            }

            // A failed open search can take up to 40 seconds: 20 for the meter scan, then
            // stopScanRunnable starts a back-light scan guarded by another 20 second
            // stopScanRunnableB.
            mHandler.postDelayed(stopScanRunnable, 20 * 1000);
            meterManager.startScan(new ArrayList<>());
        }
    }


    /**
     * Timeout for the meter name search. mHandler belongs to the main thread, so runOnUiThread
     * here runs its body at once.
     */
    Runnable stopScanRunnableM = new Runnable() {
        @Override
        public void run() {
            // The state is read when the timer fires, so a success that came first turns this into
            // a no-op.
            if (currentState != PAIRING_SUCCESSFUL) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MeterManager meterManager = MeterManager.getInstance(PairingBluetoothActivity.this);
                        meterManager.stopScan();
                        meterManager.disconnectDevice();
                        onFail();
                    }
                });
            }
        }
    };


    /**
     * Timeout for a back-light search, used both by the battery id path and as the second phase of
     * the open search.
     */
    Runnable stopScanRunnableB = new Runnable() {
        @Override
        public void run() {
            if (currentState != PAIRING_SUCCESSFUL) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BackLEDManager bleManager = BackLEDManager.getInstance(PairingBluetoothActivity.this);
                        bleManager.stopScan();
                        bleManager.disconnectDevice();
                        onFail();
                    }
                });
            }
        }
    };


    /**
     * First phase of the open search: when no meter has paired in time it drops the meter and
     * starts an open back-light scan on the same screen.
     */
    Runnable stopScanRunnable = new Runnable() {
        @Override
        public void run() {
            if (currentState != PAIRING_SUCCESSFUL) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MeterManager meterManager = MeterManager.getInstance(PairingBluetoothActivity.this);
                        meterManager.stopScan();
                        meterManager.disconnectDevice();
                        BackLEDManager bleManager = BackLEDManager.getInstance(PairingBluetoothActivity.this);
                        // If Bluetooth cannot be enabled for the back light, the attempt fails and
                        // no second timer is posted.
                        if (!bleManager.enableBLE()) {
                            onFail();
                            return;
                        }
                        bleManager.setCallback(bleManagerCallback);
                        if (bleManager.isConnect()) {
                            bleManager.stopScan();
                            bleManager.disconnectDevice();
                        }
                        // Reuses stopScanRunnableB as the second timeout, which onDestroy also
                        // removes.
                        mHandler.postDelayed(stopScanRunnableB, 20 * 1000);
                        bleManager.startScan(new ArrayList<>());
                    }
                });
            }
        }
    };


    /**
     * Returns true when scanning may start. Below API 23 permissions are granted at install.
     * Otherwise, if coarse location is not granted, an explanation is
     * shown and the request is made when it is dismissed. The caller shows failure meanwhile, and
     * the result handler does not restart pairing, so the user must tap retry after granting.
     */
    private boolean requestPermission() {
        // Runtime permission checks only exist from API 23, matching the early true for older
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The explanation text comes from R.string.app_google_id; the OK button has no
                // listener of its own and just dismisses the dialog.
                builder.setMessage(getString(R.string.app_google_id));
                builder.setPositiveButton(android.R.string.ok, null);
                // The request fires on any dismissal, including back or a tap outside, not only on
                // OK.
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    @RequiresApi(api = Build.VERSION_CODES.M)
                    public void onDismiss(DialogInterface dialog) {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_COARSE_LOCATION);
                    }
                });
                builder.show();
                // Returns before the user answers, so the caller never waits for the permission
                // result.
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only delegates to super; the result changes no state here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * This screen's MeterManager listener. Events that touch views are moved to the UI thread, and
     * onFail's early return absorbs repeated lost or not-found events.
     */
    MeterManager.MeterManagerCallback meterManagerCallback = new MeterManager.MeterManagerCallback() {
        @Override
        public void getDeviceMeter(BluetoothDevice device) {
            // Connects to the first device reported, with no further filtering in this class.
            MeterManager meterManager = MeterManager.getInstance(PairingBluetoothActivity.this);
            meterManager.connectDevice(device);
        }

        @Override
        public void deviceReadyMeter() {
            final MeterManager meterManager = MeterManager.getInstance(PairingBluetoothActivity.this);

            final BluetoothBean bluetoothBean = new BluetoothBean();
            // Only a name containing an underscore yields an id: the text after the first
            // underscore with colons removed, e.g. X_AA:BB gives AABB. Any other name does nothing
            // here, and the 20 second timeout ends the attempt.
            if (meterManager.targetDevice.getName().contains("_")) {
                String mac;
                mac = meterManager.targetDevice.getName().substring(meterManager.targetDevice.getName().indexOf("_") + 1, meterManager.targetDevice.getName().length());
                bluetoothBean.setBmaMeter(mac.replace(":", ""));
                bluetoothBean.setDeviceName(TextUtils.isEmpty(mBluetoothBean.getDeviceName()) ? meterManager.targetDevice.getName() : mBluetoothBean.getDeviceName());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The server check runs on the UI thread because its outcome updates views
                        // and shows dialogs.
                        checkBmaMeter(bluetoothBean);
                    }
                });
            }
        }

        @Override
        public void noDeviceMeter() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // No matching meter found shows failure right away, without waiting for the
                    // timeout.
                    onFail();
                }
            });
        }

        @Override
        public void disconnectDeviceMeter() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onFail();
                }
            });
        }

        @Override
        public void readMainPageData(MainPageData mainPageData) {
            // Main page data that arrives while this screen owns the callback, including the read
            // started after a successful check, is forwarded to ConsoleActivity when it is open
            // and dropped otherwise.
            final MeterManager.MeterManagerCallback meterManagerCallback = getConsoleActivityMeterCb();
            if (meterManagerCallback != null) {
                meterManagerCallback.readMainPageData(mainPageData);
            }
        }

        @Override
        public void readApiMeter(int index, int length, byte[] data) {
        }
    };


    /**
     * This screen's BackLEDManager listener. Unlike the meter listener, not-found and lost events
     * only log, so on these paths failure comes from the timeout.
     */
    BackLEDManager.BLEManagerCallback bleManagerCallback = new BackLEDManager.BLEManagerCallback() {
        @Override
        public void getDevice(BluetoothDevice device) {
            Log.d("TAG", "後燈藍芽__callback__name = " + device.getName());
            Log.d("TAG", "後燈藍芽__callback__mac = " + device.getAddress());
            BackLEDManager bleManager = BackLEDManager.getInstance(PairingBluetoothActivity.this);
            bleManager.connectDevice(device);
        }

        @Override
        public void deviceReady() {
            Log.d("TAG", "後燈藍芽__callback___裝置Ready__A");
            BackLEDManager bleManager = BackLEDManager.getInstance(PairingBluetoothActivity.this);

            final BluetoothBean bluetoothBean = new BluetoothBean();
            // The battery id is the device name with a fixed prefix string and all colons removed.
            bluetoothBean.setBmaBattery(bleManager.targetDevice.getName().replace("iMiroLED", "").replace(":", ""));
            bluetoothBean.setDeviceName(TextUtils.isEmpty(mBluetoothBean.getDeviceName()) ? bleManager.targetDevice.getName() : mBluetoothBean.getDeviceName());

            Log.d("TAG", "後燈藍芽__callback___裝置Ready__B");

            //後燈不需要檢查
            Log.d("TAG", "後燈藍芽__callback___裝置Ready__C");
            // A ready back light is marked paired here without the B000012 check and without
            // calling savePairedDevice.
            currentState = PAIRING_SUCCESSFUL;
            // For the success state initViewStatus only posts to mHandler, so the view changes
            // still run on the main thread when this callback comes from elsewhere.
            initViewStatus(PAIRING_SUCCESSFUL);
        }

        @Override
        public void noDevice() {
            // Only logs; the pending stopScanRunnableB decides whether the attempt fails.
            Log.d("TAG", "後燈藍芽__callback___noDevice");
        }

        @Override
        public void disconnectDevice() {
            Log.d("TAG", "後燈藍芽__callback___disconnectDevice");
        }

        @Override
        public void readApi(int index, int length, byte[] data) {
            Log.d("TAG", "後燈藍芽__callback___readApi");
            // Back-light data read while pairing is passed on to ConsoleActivity when it is open.
            final BackLEDManager.BLEManagerCallback bleManagerCallback = getConsoleActivityBleCb();
            if (bleManagerCallback != null) {
                bleManagerCallback.readApi(index, length, data);
            }
        }
    };

    @Override
    public void onDestroy() {
        // All three timers are removed so none can call onFail or restart a scan after the screen
        // is gone.
        mHandler.removeCallbacks(stopScanRunnable);
        mHandler.removeCallbacks(stopScanRunnableM);
        mHandler.removeCallbacks(stopScanRunnableB);

        MeterManager meterManager = MeterManager.getInstance(PairingBluetoothActivity.this);
        BackLEDManager bleManager = BackLEDManager.getInstance(this);
        // Hands each manager back to ConsoleActivity's callback when one is open; otherwise the
        // managers keep this screen's callbacks.
        final MeterManager.MeterManagerCallback consoleActivityMeterCb = getConsoleActivityMeterCb();
        if (consoleActivityMeterCb != null) {
            meterManager.setCallback(consoleActivityMeterCb);
        }

        final BackLEDManager.BLEManagerCallback consoleActivityBleCb = getConsoleActivityBleCb();
        if (consoleActivityBleCb != null) {
            bleManager.setCallback(consoleActivityBleCb);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_button:
            case R.id.iv_again:
                // The same button reads Cancel while waiting and closes the screen; in any other
                // state it resets and starts a new attempt.
                if (currentState == WAIT_PAIRING) {
                    finish();
                } else {
                    // The state is reset before prepareData so that a failure in the new attempt
                    // is not swallowed by onFail's early return.
                    currentState = WAIT_PAIRING;
                    initViewStatus(WAIT_PAIRING);
                    prepareData();
                }
                break;
            case R.id.tv_help:
                // The help dialog either opens FeedBackActivity when its listener reports true, or
                // opens feedback through FaceBookUtils.
                DialogUtils.Dialog_Help(this, new DialogUtils.Eventlistener() {
                    @Override
                    public void success(boolean isSuccess) {
                        if (isSuccess == true)
                            startActivity(new Intent(PairingBluetoothActivity.this, FeedBackActivity.class));
                    }

                    @Override
                    public void facebook_feedback() {
                        FaceBookUtils.feedbackOnFacebook(PairingBluetoothActivity.this);
                    }
                });

                break;
        }
    }

    private void onFail() {
        // Callbacks, timeouts and server replies can all report failure for one attempt; only the
        // first one changes the screen and shows the dialog.
        if (currentState == PAIRING_FAIL) {
            return;
        }

        currentState = PAIRING_FAIL;
        initViewStatus(PAIRING_FAIL);

        String title = getString(R.string.text_Bluetooth_is_not_Detected);
        String message = getString(R.string.text_Proposal_CheckUp_Bluetooth);
        // The dialog's button needs no action, because retrying is done from the screen's own
        // buttons.
        DialogUtils.ButtonClickListener buttonClickListener = new DialogUtils.ButtonClickListener() {
            @Override
            public void onClick() {

            }
        };
        new DialogUtils(this);

        // If the dialog cannot be shown, the failure state set above stays on screen.
        try {
            DialogUtils.Dialog_Have_Title(this, title, message, buttonClickListener);
        } catch (Exception e) {

        }
    }

    /**
     * The parameter shadows the field, so callers set currentState themselves before calling. The
     * waiting and failure branches change views directly and must run on the main thread.
     */
    public void initViewStatus(int currentState) {
        Log.d("TAG", "開始更新畫面");
        if (currentState == WAIT_PAIRING) {
            //等待配對狀態
            Log.d("TAG", "開始更新畫面___A");
            //title
            pairing_state.setText(getString(R.string.text_Pairing));
            pairing_state.setTextColor(getResources().getColor(R.color.white));
            pairing_proposal.setText(getString(R.string.text_Pairing_explain));

            iv_again.setVisibility(View.INVISIBLE);

            tv_button.setText(getString(R.string.text_Cancel));


            cl_bluetooth.setBackgroundResource(R.drawable.bg_link_bluetooth);
            iv_bluetooth_icon.setImageResource(R.drawable.ic_bluetooth_active);
            iv_icon_run.setAlpha(1f);
        } else if (currentState == PAIRING_FAIL) {
            Log.d("TAG", "開始更新畫面___B");
            pairing_state.setText(getString(R.string.text_Pairing_Unsuccessful));
            pairing_state.setTextColor(getResources().getColor(R.color.red));
            pairing_proposal.setText(getString(R.string.text_Please_Pair_Again));

            iv_again.setVisibility(View.VISIBLE);
            tv_button.setText(getString(R.string.text_Pair_Again));

            cl_bluetooth.setBackgroundResource(R.drawable.bg_link_bluetooth_error);
            iv_bluetooth_icon.setImageResource(R.drawable.ic_bluetooth_inactive);
            iv_icon_run.setAlpha(0f);
        } else if (currentState == PAIRING_SUCCESSFUL) {
            // Success posts two steps on mHandler: at 100 ms the views switch to success, and at
            // 1500 ms the screen finishes, so the result stays visible for about 1.4 seconds.
            Log.d("TAG", "開始更新畫面___C");
            //成功連接狀態，利用 runnble 延遲搶奪主線程更新UI
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pairing_state.setText(PairingBluetoothActivity.this.getString(R.string.text_Pairing_successful));
                    pairing_state.setTextColor(PairingBluetoothActivity.this.getResources().getColor(R.color.colorText));
                    pairing_proposal.setText("");

                    iv_again.setVisibility(View.INVISIBLE);
                    tv_button.setText("");
                    iv_icon_run.setAlpha(0f);
                    Log.d("TAG", "裝置連線成功___更新畫面__A");
                }
            }, 100);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d("TAG", "裝置連線成功___更新畫面__B");
                    finish();
                }
            }, 1500);
        } else {
            // Any other value only hides the spinner.
            Log.d("TAG", "開始更新畫面___D");
            iv_icon_run.setAlpha(0f);
        }
    }

    /**
     * Sends the meter id to the B000012 request and decides from the reply whether the meter may
     * be paired to this phone.
     */
    public void checkBmaMeter(final BluetoothBean bluetoothBean) {
        B000012Req request = new B000012Req();
        request.setBmaMeter(bluetoothBean.getBmaMeter());
        new Bicycle(this).B000012(request, new ReqCallBack<Response<B000012Data>>() {
            @Override
            public void onReqSuccess(Response<B000012Data> result) {
                MeterManager meterManager = MeterManager.getInstance(PairingBluetoothActivity.this);
                String lastSn = PreferencesUtil.getSerialNumber(PairingBluetoothActivity.this);
                // Accepted when no serial is stored yet or the stored serial equals the one
                // returned; e.g. stored A1 and returned B2 is rejected.
                if (TextUtils.isEmpty(lastSn) || lastSn.equals(result.getData().getSerialNumber())) {
                    // Main page data is requested with this screen's callback, so it arrives in
                    // readMainPageData and is forwarded to ConsoleActivity.
                    meterManager.getMainPageInfo(meterManagerCallback);
                    savePairedDevice(bluetoothBean, result.getData());
                    currentState = PAIRING_SUCCESSFUL;
                    initViewStatus(PAIRING_SUCCESSFUL);
                } else { //不是自己的，不给配
                    // The callback is set again before disconnecting so the lost event lands here,
                    // where onFail ignores it as a repeat.
                    meterManager.setCallback(meterManagerCallback);
                    if (meterManager.isConnect()) {
                        meterManager.disconnectDevice();
                    }
                    onFail();
                }
            }

            @Override
            public void onBusinessFailed(Response<B000012Data> result) {
                // A business error and a network error are handled alike: drop the meter, show
                // failure and a verification toast.
                MeterManager meterManager = MeterManager.getInstance(PairingBluetoothActivity.this);
                meterManager.setCallback(meterManagerCallback);
                if (meterManager.isConnect()) {
                    meterManager.disconnectDevice();
                }
                onFail();
                showTosat(getString(R.string.After_verification));
            }

            @Override
            public void onReqFailed(String errMsg) {
                MeterManager meterManager = MeterManager.getInstance(PairingBluetoothActivity.this);
                meterManager.setCallback(meterManagerCallback);
                if (meterManager.isConnect()) {
                    meterManager.disconnectDevice();
                }
                onFail();
                showTosat(getString(R.string.After_verification));
            }
        });
    }

    /**
     * Same serial check as checkBmaMeter but keyed by the battery id, with no main page request
     * and no toast on failure.
     */
    public void checkBmaBattery(final BluetoothBean bluetoothBean) {
        B000012Req request = new B000012Req();
        request.setBmaBattery(bluetoothBean.getBmaBattery());
        new Bicycle(this).B000012(request, new ReqCallBack<Response<B000012Data>>() {
            @Override
            public void onReqSuccess(Response<B000012Data> result) {
                Log.d("TAG", "B000012__取得藍芽裝置連線__ReqSuccess__A");
                BackLEDManager bleManager = BackLEDManager.getInstance(PairingBluetoothActivity.this);
                String lastSn = PreferencesUtil.getSerialNumber(PairingBluetoothActivity.this);
                // Same acceptance rule as for the meter: no stored serial, or a stored serial
                // equal to the returned one.
                if (TextUtils.isEmpty(lastSn) || lastSn.equals(result.getData().getSerialNumber())) {
                    savePairedDevice(bluetoothBean, result.getData());
                    currentState = PAIRING_SUCCESSFUL;
                    initViewStatus(PAIRING_SUCCESSFUL);
                } else { //不是自己的，不给配
                    if (bleManager.isConnect()) {
                        bleManager.disconnectDevice();
                    }
                    onFail();
                }
            }

            @Override
            public void onBusinessFailed(Response<B000012Data> result) {
                Log.d("TAG", "B000012__取得藍芽裝置連線__onBusinessFailed__A = " + new Gson().toJson(result));
                BackLEDManager bleManager = BackLEDManager.getInstance(PairingBluetoothActivity.this);
                if (bleManager.isConnect()) {
                    bleManager.disconnectDevice();
                }
                onFail();
            }

            @Override
            public void onReqFailed(String errMsg) {
                Log.d("TAG", "B000012__取得藍芽裝置連線__onReqFailed__A");
                BackLEDManager bleManager = BackLEDManager.getInstance(PairingBluetoothActivity.this);
                if (bleManager.isConnect()) {
                    bleManager.disconnectDevice();
                }
                onFail();
            }
        });
    }

    /**
     * Stores the returned serial, so later checks only accept devices with that serial, and
     * updates the global ids used by the already-connected checks in initBluetoothServer.
     */
    private void savePairedDevice(BluetoothBean bluetoothBean, B000012Data b000012Data) {
        PreferencesUtil.saveSerialNumber(this, b000012Data.getSerialNumber());
        // The meter id comes from the server reply while the battery id comes from the bean; on
        // the meter path the bean has no battery id set, so bmaBattery takes whatever it holds.
        ImiroBluetoothUtil.bmaMeter = b000012Data.getBmaMeter();
        ImiroBluetoothUtil.bmaBattery = bluetoothBean.getBmaBattery();
        // The serial is copied into the bean before it is added to the saved paired devices.
        bluetoothBean.setSerialNumber(b000012Data.getSerialNumber());
        PreferencesUtil.addPairedDevice(this, bluetoothBean);
    }
}
