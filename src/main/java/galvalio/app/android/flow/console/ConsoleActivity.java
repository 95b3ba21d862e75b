/*
 * Runs the bicycle dashboard: it polls the meter each second, shows speed, battery, assist level
 * and light state, and records a ride driven by the GO button. Positions arrive by broadcast from
 * LocationService into mLat and mLng, and recording steps treat a 0 coordinate as no fix. While
 * riding, a one-second tick saves a track point every ten seconds and sends a report every sixty.
 * Ending a ride saves a last point, reports it, uploads the trip and folds its totals into the
 * odometer figures. Trips are cached by id, and pending ones upload one at a time on creation.
 */
package galvalio.app.android.flow.console;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.scwang.wave.MultiWaveHeader;

import galvalio.app.android.Bluetooth.BackLEDManager;
import galvalio.app.android.Bluetooth.ImiroBluetoothUtil;
import galvalio.app.android.Bluetooth.MainPageData;
import galvalio.app.android.Bluetooth.MeterManager;
import galvalio.app.android.R;
import galvalio.app.android.basic.ImiroBasicActivity;
import galvalio.app.android.common.ListAdapter;
import galvalio.app.android.common.ListData;
import galvalio.app.android.common.SpeedAnimation;
import galvalio.app.android.entity.BicycleStatusType;
import galvalio.app.android.entity.TrackBean;
import galvalio.app.android.entity.TrickCacheBean;
import galvalio.app.android.entity.request.B00006Req;
import galvalio.app.android.entity.request.B00007Req;
import galvalio.app.android.entity.request.B00008Req;
import galvalio.app.android.entity.request.H00001Req;
import galvalio.app.android.entity.request.U00003Req;
import galvalio.app.android.entity.response.B00006Data;
import galvalio.app.android.entity.response.B00007Data;
import galvalio.app.android.entity.response.B00008Data;
import galvalio.app.android.entity.response.H00001Data;
import galvalio.app.android.entity.response.Response;
import galvalio.app.android.entity.response.U00003Data;
import galvalio.app.android.flow.UiFlowController;
import galvalio.app.android.flow.account.SetSexActivity;
import galvalio.app.android.flow.linking.ChooseLinkingModeActivity;
import galvalio.app.android.flow.linking.MainUserLinkingSuccessfulActivity;
import galvalio.app.android.flow.network.Bicycle;
import galvalio.app.android.flow.network.Health;
import galvalio.app.android.flow.network.User;
import galvalio.app.android.flow.personal.PersonalBluetoothActivity;
import galvalio.app.android.flow.today.HomeActivity;
import galvalio.app.android.types.BicycleRecordstateEnum;
import galvalio.app.android.types.CommonEnum;
import galvalio.app.android.types.UserSexEnum;
import galvalio.app.android.utils.DialogUtils;
import galvalio.app.android.utils.LocationUtils;
import galvalio.app.android.utils.PreferencesUtil;
import galvalio.app.android.utils.RotateAnimationUtils;
import galvalio.app.android.utils.TimeUtils;
import galvalio.app.android.utils.TimerUtil;
import galvalio.app.android.utils.UnitsUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jh.app.android.basiclibrary.network.ReqCallBack;
import jh.app.android.basiclibrary.utils.PermissionsGetter;

/**
 * @description: 操作主頁
 */
public class ConsoleActivity extends ImiroBasicActivity implements View.OnClickListener, View.OnLongClickListener {

    private ImageView iv_ride_mode, iv_current_utils, iv_bluetooth;
    private ImageView iv_backlight, iv_frontlight;
    private TextView tv_time, tv_current_utils;

    /**
     * Battery
     **/
    private MultiWaveHeader mMultiWaveHeader;
    private ImageView iv_dashboard, iv_speed, iv_battery;
    private TextView tv_battery, tv_speed, tv_battery_unit, tv_speed_unit;
    private ImageView iv_animation_one, iv_animation_two, iv_animation_three;
    private ImageView iv_ball_arrow;

    /**
     * 紀錄行程數據
     **/
    private BicycleRecordstateEnum mStatus = BicycleRecordstateEnum.FREE; //自由,使用中,暫停
    CommonEnum.GoMode mGoMode = CommonEnum.GoMode.PROPEL; // 推車
    private Handler mHandler = new Handler();
    /**
     * Grows only while the status is USE and is kept across pauses, so a resumed ride continues
     * both the count and the ten- and sixty-second cadence; stopTimer adds it to mOldTime and
     * resets it to 0.
     */
    private long mElapsedMillis = 0; //計時Timer
    /**
     * mMileage and mKcal build up from track points during a ride, while the mOld values hold the
     * sums of today's history plus each finished ride and are what the ODO modes add on.
     */
    private double mKcal = 0, mMileage = 0, mOldMileage = 0, mOldKcal = 0, lastSpeed = 0; //大卡數,里程
    private long mOldTime = 0;
    private TimerUtil mTimerUtil;

    /**
     * 目前GPS
     **/
    private double mLat, mLng; //Location 緯度 Latitude、經度 Longitude
    private String mStartTime;

    /**
     * TripDistance時速計資料
     **/
    private double mTripDist = 0; //里程數
    /**
     * Last percent drawn, 0 to 100; setElectricProgress skips work when a new value equals it, and
     * each track point stores it.
     */
    private int mElectricProgress = 0; //電池電量百分比
    /**
     * Speed after UnitsUtils conversion; setSpeed compares against it to skip repeated values, and
     * each track point records it.
     */
    private double mSpeed = 0; //時速


    // Bicycle reported params
    private int mGear = 0;

    // Units Select
    private static final int TRIP_HR = 1;
    private static final int TRIP_KM = 2;
    private static final int TRIP_KCAL = 3;
    private static final int ODO_HR = 4;
    private static final int ODO_ML = 5;
    /**
     * Values 1 to 5 follow the row order of the units dialog, whose chosen index plus one is
     * saved. Being static, every instance of this screen shares it until prepareData reloads it
     * from preferences.
     */
    private static int UTILS_MODE = TRIP_HR;

    /**
     * One dial image per assist level: index 0 to 5 is the gear, which is why setGear clamps to
     * that range before changeGearUi reads it.
     */
    List<Integer> mGearResList = new ArrayList<Integer>() {
        {
            add(R.drawable.dashboard_mode_0);
            add(R.drawable.dashboard_mode_1);
            add(R.drawable.dashboard_mode_2);
            add(R.drawable.dashboard_mode_3);
            add(R.drawable.dashboard_mode_4);
            add(R.drawable.dashboard_mode_5);
        }
    };

    /**
     * Report value meaning the front light is off; readMainPageData compares each light value
     * against it.
     */
    private static int LIGHT_STATE = 0;
    private static int LIGHT_CLICK_STATE = 0;
    private static boolean isClickLightState = false;
    /**
     * 偵測 GPS狀態
     **/
    LocationManager m_locationManager; //透過GPS更新經緯度
    /**
     * Starts LocationService and registers locationReceiver for its ACTION_LOCATION broadcasts,
     * which feed setLocationNow. It is called from onResume, from onUseStart and from mGpsMonitor
     * on each location setting change.
     */
    public void startLocation(){
        Intent locationIntent = new Intent(this, LocationService.class);
        startService(locationIntent);
        IntentFilter filter = new IntentFilter();
        filter.addAction(LocationService.ACTION_LOCATION);
        registerReceiver(locationReceiver,filter);
        m_locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }
    /**
     * Stops LocationService; locationReceiver stays registered until onDestroy unregisters it.
     */
    public void stopLocation(){
        if(locationListener != null){
            m_locationManager.removeUpdates(locationListener);
            locationListener = null;
        }

        Intent locationIntent = new Intent(this,LocationService.class);
        stopService(locationIntent);
    }
    private LocationListener locationListener;
    /**
     * Registered in onUseStart on the location-providers setting and removed in onUseOver, so
     * during a ride any change to that setting restarts location updates. With a null Handler,
     * onChange runs on whichever thread delivers the notification.
     */
    private final ContentObserver mGpsMonitor = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Log.d("TAG","GpsMonitor___經緯度更新___A");
            startLocation();

        }
    };
    /**
     * Missing extras fall back to 0, which beforeToGo, tripReport and onSaveTrackBean all treat as
     * no fix, so a broadcast without coordinates blocks starting a ride and recording points until
     * a real position arrives.
     */
    BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            double lat = intent.getDoubleExtra("lat",0);
            double lng = intent.getDoubleExtra("lng",0);
            Log.d("TAG","廣播Receiver__更新定位Lat = "+lat);
            Log.d("TAG","廣播Receiver__更新定位Lng = "+lng);
            setLocationNow(lat,lng);
        }
    };

    /**
     * Created in initLayout; tripReport and uploadJourney send their requests through it.
     */
    private Bicycle bicycle;
    private User user;

    /**
     * Points of the ride in progress, replaced by a new list in onUseStart; onSaveTrackBean
     * appends to it, the same list is set on trickCacheBean, and uploadJourney sends it.
     */
    private List<TrackBean> trackBeans;
    /**
     * Cache record of the current ride, written to preferences after every saved point so a ride
     * that never finishes its upload can still be sent later by checkNeedUpdate.
     */
    private TrickCacheBean trickCacheBean;
    /**
     * Pending trip ids read in checkNeedUpdate; uploadCachedJourney removes one id per step and
     * always continues from the head of the list.
     */
    List<String> needUploadTrickIds;


    /**
     * 前燈(TripData)回調
     **/
    public MeterManager.MeterManagerCallback meterManagerCallback = new MeterManager.MeterManagerCallback() {
        // On a lost link the icons are refreshed, any ride in progress is ended (doStopJourney
        // returns at once when idle) and both gauges drop to 0.
        @Override
        public void disconnectDeviceMeter() {
            isConnect();
            doStopJourney();
            setSpeed(0);
            setElectricProgress(0);
        }

        @Override
        public void readApiMeter(int modelVal, int code, byte[] data) {

        }

        @Override
        public void deviceReadyMeter() {

        }

        @Override
        public void noDeviceMeter() { }

        @Override
        public void getDeviceMeter(BluetoothDevice device) {

        }

        // Handles each report requested by callBleData on the callback's own thread; view changes
        // are posted with runOnUiThread because Android views may only be touched on the main
        // thread.
        @Override
        public void readMainPageData(MainPageData mainPageData) {
            Log.d("TAG","前燈藍芽硬體回調內容 = "+new Gson().toJson(mainPageData));
            // Distance arrives in tenths: a raw 1234 is stored as 123.4, which setTvTime prints
            // with one decimal in ODO distance mode.
            mTripDist = mainPageData.tripDist*0.1;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("TAG","前燈藍芽硬體回調內容__run = "+Thread.currentThread().getName());

                    setSpeed(mainPageData.speed * 0.1); //時速,速度值以10為單位,需除以10

                    // Only a light value equal to LIGHT_STATE (0) shows the front light as off.
                    // The light button's next tap follows the reported state.
                    if(mainPageData.light == LIGHT_STATE){
                        iv_frontlight.setImageResource(R.drawable.ic_dashboard_frontlight_off);
                        LIGHT_CLICK_STATE = 0;
                    }else {
                        iv_frontlight.setImageResource(R.drawable.ic_dashboard_frontlight_on);
                        LIGHT_CLICK_STATE = 1;
                    }

                    // Levels outside 0 to 5 are ignored, so mGear and the dial keep the last valid
                    // level.
                    if(mainPageData.assistLevel>=0&&mainPageData.assistLevel<=5){
                        setGear(mainPageData.assistLevel); //檔位,檔位範圍為0-5。
                    }

                    // A reported capacity of 0 is skipped and the gauge keeps its last value; a
                    // disconnect zeroes it instead.
                    if(mainPageData.batteryCapacity != 0){
                        setElectricProgress(mainPageData.batteryCapacity); //電量
                    }

                    // Rechecked after the gear update so the ride-mode icon follows the new mGear.
                    isConnect();
                }
            });
        }
    };

    /**
     * 後燈回調
     **/
    public BackLEDManager.BLEManagerCallback bleManagerCallback = new BackLEDManager.BLEManagerCallback() {
        // Back-light replies: api_mode 0 shows the off icon and any other mode the on icon, set on
        // the main thread.
        @Override
        public void readApi(int code, int api_mode, byte[] data) {
            ConsoleActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(api_mode == 0){
                        iv_backlight.setImageResource(R.drawable.ic_dashboard_backlight_off);
                    }else {
                        iv_backlight.setImageResource(R.drawable.ic_dashboard_backlight_on);
                    }
                }
            });
        }

        @Override
        public void deviceReady() { }

        @Override
        public void getDevice(BluetoothDevice device) { }

        @Override
        public void disconnectDevice() { }

        @Override
        public void noDevice() { }
    };

    /**
     * Order matters: the layout must exist before findView resolves views, and the listeners and
     * isConnect use those views. After 200 ms the gauges sweep and the pending-trip upload begins.
     */
    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_console);
        UiFlowController.onConsolePageCreated();
        bicycle = new Bicycle(this);
        user = new User(this);

        findView();
        initMainBtn();
        setClickListener();
        doModeChange();
        requestPower();

        // initAnmi(0, 0, 100, 49) starts the battery at 100 and the speed at 49 and steps both
        // down to 0; checkNeedUpdate runs in the same delayed task.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ConsoleActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        initAnmi(0, 0, 100, 49);

                    }
                });
                checkNeedUpdate();
            }
        }, 200);
    }

    @Override
    protected void getIntentParams() { }

    /**
     * Stops meter polling and the ride tick, then removes the location receiver and stops the
     * service before the base class tears down.
     */
    @Override
    protected void onDestroy() {
        mTimerUtil.stop();
        pauseTimer();
        unregisterReceiver(locationReceiver);
        stopLocation();
        super.onDestroy();
    }

    /**
     * Moves the id of a ride still marked current, one that never reached the hand-off in
     * uploadJourney, into the pending list and clears the mark, then uploads pending trips
     * starting from the first. An empty list sends nothing.
     */
    private void checkNeedUpdate() {
        PreferencesUtil.addToTrickCacheIds(ConsoleActivity.this, PreferencesUtil.getTrickCacheIdNow(ConsoleActivity.this));
        PreferencesUtil.removeTrickCacheIdNow(ConsoleActivity.this);
        needUploadTrickIds = PreferencesUtil.getTrickCacheIds(ConsoleActivity.this);
        if (needUploadTrickIds.size() > 0) {
            uploadCachedJourney(needUploadTrickIds.get(0));
        }
    }

    /**
     * Loads sex, weight, height and age for the calorie math. A parse failure stops at the failing
     * field: if height is not a number, weight is already set but height and age keep earlier
     * values, which start at 0.
     */
    private void initUserData() {
        isMale = UserSexEnum.MALE.getValue().equals(PreferencesUtil.getUserSex(this));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd ");
        try {
            weight = Double.parseDouble(PreferencesUtil.getWeight(this));
            height = Double.parseDouble(PreferencesUtil.getHeight(this));
            age = TimeUtils.getAgeByBirth(sdf.parse(PreferencesUtil.getBirthday(this)));
            Log.d("TAG","初始化使用者資訊___體重 = "+weight);
            Log.d("TAG","初始化使用者資訊___體重 = "+height);
            Log.d("TAG","初始化使用者資訊___體重 = "+age);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {

        }
    }

    /**
     *  初始儀表動畫,逐步把電量與時速移向目標值
     * @param target 目標電量
     * @param targetSpeed 目標時速
     * @param level 目前電量
     * @param speed 目前時速
     */
    private void initAnmi(int target, double targetSpeed, int level, double speed) {


        // Each 10 ms step draws the current level and speed, moves level by 2 and speed by 1
        // toward the targets, and schedules the next step until both match. From 100/49 it draws
        // 98/48, 96/47 and on; speed hits 0 at step 49 with level 2, and step 50 draws 0/0 and
        // stops, 51 frames in all. The level gap must be even to land exactly on target.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                int newLevel = level;
                double newSpeed = speed;
                if(newLevel > target){
                    newLevel--;
                    newLevel--;
                }else if(newLevel < target){
                    newLevel++;
                    newLevel++;
                }

                if(newSpeed > targetSpeed){
                    newSpeed--;
                }else if(newSpeed < targetSpeed){
                    newSpeed++;
                }
                setElectricProgress(level);
                setSpeed(speed);
                if (level != target || speed != targetSpeed) {
                    initAnmi(target, targetSpeed, newLevel, newSpeed);
                }
            }
        }, 10);
    }

    /**
     * Every view used later is resolved here, so this must run before setClickListener, isConnect
     * and any gauge update. The speed unit label is set here and again in onResume.
     */
    private void findView() {
        iv_ride_mode = findViewById(R.id.iv_ride_mode);
        tv_current_utils = findViewById(R.id.tv_current_utils);
        iv_current_utils = findViewById(R.id.iv_current_utils);
        iv_bluetooth = findViewById(R.id.iv_bluetooth);

        tv_time = findViewById(R.id.tv_time);
        tv_time.setOnClickListener(this);

        iv_backlight = findViewById(R.id.iv_backlight);
        iv_frontlight = findViewById(R.id.iv_frontlight);

        /**
         * Battery
         */
        mMultiWaveHeader = findViewById(R.id.multiWaveHeader);
        iv_dashboard = findViewById(R.id.iv_dashboard);
        iv_animation_one = findViewById(R.id.iv_animation_one);
        iv_animation_two = findViewById(R.id.iv_animation_two);
        iv_animation_three = findViewById(R.id.iv_animation_three);
        iv_speed = findViewById(R.id.iv_speed);
        iv_battery = findViewById(R.id.iv_battery);
        tv_battery = findViewById(R.id.tv_battery);
        tv_battery_unit = findViewById(R.id.tv_battery_unit);
        tv_speed = findViewById(R.id.tv_speed);
        tv_speed_unit = findViewById(R.id.tv_speed_unit);
        tv_speed_unit.setText(UnitsUtils.getSpeedUnit(this));
        iv_ball_arrow = findViewById(R.id.iv_ball_arrow);

    }


    /**
     * 設置監聽
     */
    private void setClickListener() {
        // The three GO-button layers share the tap and long-press handlers, so whichever layer is
        // visible starts, pauses or ends the ride.
        iv_ride_mode.setOnClickListener(this);
        iv_animation_one.setOnClickListener(this);
        iv_animation_two.setOnClickListener(this);
        iv_animation_three.setOnClickListener(this);
        iv_animation_one.setOnLongClickListener(this);
        iv_animation_two.setOnLongClickListener(this);
        iv_animation_three.setOnLongClickListener(this);
        iv_frontlight.setOnClickListener(this);
        iv_backlight.setOnClickListener(this);
        iv_bluetooth.setOnClickListener(this);
        findViewById(R.id.iv_utils).setOnClickListener(this);
        findViewById(R.id.iv_today).setOnClickListener(this);
        findViewById(R.id.iv_help_info).setOnClickListener(this);
        findViewById(R.id.iv_next_gear).setOnClickListener(this);
        findViewById(R.id.iv_last_gear).setOnClickListener(this);
        findViewById(R.id.iv_avigation).setOnClickListener(this);
    }

    /**
     * Idle GO button: only the middle layer is shown; the third layer is hidden and transparent
     * yet keeps an endless 3000 ms rotation that becomes visible once beforeToGo shows it.
     */
    private void initMainBtn() {
        iv_animation_one.setVisibility(View.INVISIBLE);
        iv_animation_three.setVisibility(View.INVISIBLE);
        iv_animation_three.setAlpha(0f);
        iv_animation_two.setVisibility(View.VISIBLE);
        iv_animation_two.setImageResource(R.drawable.btn_dashboard_go);


        RotateAnimationUtils rotateAnimation = new RotateAnimationUtils(3000, Animation.INFINITE);
        Animation animation = rotateAnimation.start();
        iv_animation_three.startAnimation(animation);
    }

    /**
     * Each return to the screen restarts location, reattaches this screen's callbacks to the
     * shared meter and back-light managers, and restarts one-second polling.
     */
    @Override
    protected void onResume() {
        super.onResume();
        startLocation(); //重新開始更新經緯度
        tv_speed_unit.setText(UnitsUtils.getSpeedUnit(this));

        // Today's history, which sets the odometer bases, is fetched only when a user token is
        // saved.
        if (!TextUtils.isEmpty(PreferencesUtil.getUserToken(this))) {
            loadHealthHistory();
        }
        //前燈
        MeterManager.getInstance(this).setCallback(meterManagerCallback);
        //後燈
        BackLEDManager.getInstance(this).setCallback(bleManagerCallback);

        isConnect();
        // With a token and any of weight, height, birthday or sex missing locally, the profile is
        // fetched first; otherwise the saved values are parsed, even without a token and with
        // empty fields.
        if (!TextUtils.isEmpty(PreferencesUtil.getUserToken(this))
                && (TextUtils.isEmpty(PreferencesUtil.getWeight(this)) ||
                TextUtils.isEmpty(PreferencesUtil.getHeight(this)) ||
                TextUtils.isEmpty(PreferencesUtil.getBirthday(this)) ||
                TextUtils.isEmpty(PreferencesUtil.getUserSex(this)))) {
            loadUserInfo();
        } else {
            initUserData();
        }

        // The timer is built once and reused; onPause stops it and this start resumes polling
        // callBleData every 1000 ms.
        if (mTimerUtil == null) {
            mTimerUtil = new TimerUtil(new TimerUtil.TimerCallback() {
                @Override
                public void onTime() {
                    callBleData();
                }
            }, 1000);
        }
        mTimerUtil.start();
    }

    /**
     * Only meter polling stops here; a ride tick already posted to mHandler keeps running.
     */
    @Override
    protected void onPause() {
        mTimerUtil.stop();
        super.onPause();
    }

    /**
     * Restores the display mode from preferences, defaulting to TRIP_HR, then redraws the mode
     * label and then the value.
     */
    @Override
    protected void prepareData() {
        String userId = PreferencesUtil.getUserId(this);

        UTILS_MODE = PreferencesUtil.getConsoleUtils(this, TRIP_HR);
        Log.d("TAG","切換顯示單位__MODE = "+UTILS_MODE);
        setUtils();
        setTvTime();
    }

    /**
     * Reloads the display mode and redraws each time the screen comes back from the stopped state.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        prepareData();
    }

    /**
     * Shows the icon and label for UTILS_MODE; the two distance modes take km or the other
     * distance label from UnitsUtils. Any value outside 1 to 5 leaves the current label unchanged.
     */
    public void setUtils() {

        switch (UTILS_MODE) {
            case TRIP_HR:
                iv_current_utils.setImageResource(R.drawable.ic_time_g);
                tv_current_utils.setText(getString(R.string.text_Trip) + " (" + getString(R.string.text_hr) + ")");
                break;
            case TRIP_KM:
                iv_current_utils.setImageResource(R.drawable.ic_distance_g);
                if (UnitsUtils.isKmUnit(this)) {
                    tv_current_utils.setText(getString(R.string.text_Trip) + " (" + getString(R.string.text_km) + ")");
                } else {
                    tv_current_utils.setText(getString(R.string.text_Trip) + " (" + getString(R.string.text_ml) + ")");
                }
                break;
            case TRIP_KCAL:
                iv_current_utils.setImageResource(R.drawable.ic_kcal_g);
                tv_current_utils.setText(getString(R.string.text_Trip) + " (" + getString(R.string.text_kcal) + ")");
                break;
            case ODO_HR:
                iv_current_utils.setImageResource(R.drawable.ic_time_g);
                tv_current_utils.setText(getString(R.string.text_ODO) + " (" + getString(R.string.text_hr) + ")");
                break;
            case ODO_ML:
                iv_current_utils.setImageResource(R.drawable.ic_distance_g);
                if (UnitsUtils.isKmUnit(this)) {
                    tv_current_utils.setText(getString(R.string.text_ODO) + " (" + getString(R.string.text_km) + ")");
                } else {
                    tv_current_utils.setText(getString(R.string.text_ODO) + " (" + getString(R.string.text_ml) + ")");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets icons from the meter link and returns it. When linked, gear 0 or lower shows one ride
     * icon and any higher gear the other; when not linked the grey icon shows whatever the gear.
     */
    private boolean isConnect() {
        MeterManager mng = MeterManager.getInstance(this);
        if (mng.isConnect()) {
            iv_bluetooth.setImageResource(R.drawable.ic_dashboard_bluetooth_on);
            if (mGear <= 0) {
                iv_ride_mode.setImageResource(R.drawable.btn_dashboard_mode_ride2);
            } else {
                iv_ride_mode.setImageResource(R.drawable.btn_dashboard_mode_ride);
            }
        } else {
            iv_bluetooth.setImageResource(R.drawable.ic_dashboard_bluetooth_off);
            iv_ride_mode.setImageResource(R.drawable.btn_dashboard_mode_ride2_g);
        }
        return mng.isConnect();
    }

    /**
     * Device actions check login and the needed link first; without the link they open pairing and
     * show a toast. Navigation and help need neither login nor a link, and the units picker needs
     * only the meter link.
     */
    @Override
    public void onClick(View v) {
        DialogUtils dialog = new DialogUtils(this);

        switch (v.getId()) {
            // The toggle goes to the meter over Bluetooth; the icon changes only when a later
            // meter report carries the new light value.
            case R.id.iv_frontlight://前燈開關
                if(!UiFlowController.isLogin()){
                    return;
                }

                //前燈
                if (!ImiroBluetoothUtil.checkMeterConnect(this)) {
                    toLinkingBt(false);
                    showTosat(getString(R.string.please_connect));
                    return;
                }

                isClickLightState = true;
                // LIGHT_CLICK_STATE is static, so the on and off toggle is kept across instances
                // of this screen; each meter report sets it to the light's state. The icon itself
                // is set only from the device's reported light value.
                if(LIGHT_CLICK_STATE == 0){
                    LIGHT_CLICK_STATE = 1;
                    Log.e("TAG","开启");
                    ImiroBluetoothUtil.setLightMeter(this, true, meterManagerCallback);
                }else if(LIGHT_CLICK_STATE == 1){
                    LIGHT_CLICK_STATE = 0;
                    Log.e("TAG","关闭");
                    ImiroBluetoothUtil.setLightMeter(this, false, meterManagerCallback);
                }



                break;
            case R.id.iv_backlight: //後燈開關

                if(!UiFlowController.isLogin()){
                    return;
                }
                //後燈
                if (!ImiroBluetoothUtil.checkBatteryConnect(this)) {
                    toLinkingBt(false);
                    showTosat(getString(R.string.please_connect_first));
                    return;
                }
                // Six back-light modes are offered; the chosen row's mode value is sent to the
                // battery device and the icon set at once, off only for mode 0.
                String msgtile = getString(R.string.text_select_light_mode);
                ArrayList<ListData> mtDatas = new ArrayList<>();
                mtDatas.add(new ListData(getString(R.string.text_Constant_on), false, R.drawable.ic_lightmode_on));
                mtDatas.add(new ListData(getString(R.string.text_Flashing_slow), false, R.drawable.ic_lightmode_flashing_slow));
                mtDatas.add(new ListData(getString(R.string.text_Flashing_fast), false, R.drawable.ic_lightmode_flashing_fast));
                mtDatas.add(new ListData(getString(R.string.text_Loop_slow), false, R.drawable.ic_lightmode_loop_slow));
                mtDatas.add(new ListData(getString(R.string.text_Loop_fast), false, R.drawable.ic_lightmode_loop_fast));
                mtDatas.add(new ListData(getString(R.string.text_OFF), false, R.drawable.ic_lightmode_off));

                ListAdapter listAdapter = new ListAdapter(this, mtDatas);

                DialogUtils.Dialog_List(this, msgtile, listAdapter, new DialogUtils.ButtonClickListener() {
                    @Override
                    public void onClick() {
                        // A negative choice means no row was picked, so nothing is sent and the
                        // icon stays.
                        if (listAdapter.getChooseItem() >= 0) {
                            //設定選擇燈模式
                            ImiroBluetoothUtil.setLightBattery(ConsoleActivity.this, bleManagerCallback, listAdapter.getModeVal());
                            Log.d("点击了", "onClick: "+listAdapter.getModeVal());
                            if(listAdapter.getModeVal() == 0){
                                iv_backlight.setImageResource(R.drawable.ic_dashboard_backlight_off);
                            }else {
                                iv_backlight.setImageResource(R.drawable.ic_dashboard_backlight_on);
                            }
                        }

                    }
                });
                break;
            case R.id.iv_bluetooth://藍芽配對狀態/配對
                if(!UiFlowController.isLogin()){
                    return;
                }
                toLinkingBt(false);
                break;
            // Switches assist between 0 and 1 through changeModeByUser, after the same login and
            // link checks as the gear buttons.
            case R.id.iv_ride_mode:
                if(!UiFlowController.isLogin()){
                    return;
                }
                if (!ImiroBluetoothUtil.checkMeterConnect(this)) {
                    toLinkingBt(false);
                    showTosat(getString(R.string.please_connect));
                    return;
                }
                changeModeByUser();
                break;

            case R.id.iv_last_gear:
                Log.d("TAG","點擊減少動能、下一頁");
                if(!UiFlowController.isLogin()){
                    return;
                }
                if (!ImiroBluetoothUtil.checkMeterConnect(this)) {
                    toLinkingBt(false);
                    showTosat(getString(R.string.please_connect));
                    return;
                }
                lastGear();
                break;
            case R.id.iv_next_gear:
                Log.d("TAG","點擊增加動能、下一頁");
                if(!UiFlowController.isLogin()){
                    return;
                }
                if (!ImiroBluetoothUtil.checkMeterConnect(this)) {
                    toLinkingBt(false);
                    showTosat(getString(R.string.please_connect));
                    return;
                }
                nextGear();
                break;
            case R.id.iv_avigation: //導航
                UiFlowController.openGoogleMap();
                break;
            case R.id.iv_help_info: //操作說明
                DialogUtils.Dialog_Instructions(this);

                break;
            case R.id.iv_utils:  //顯示單位

                // Rows follow TRIP time, TRIP distance, TRIP kcal, ODO time, ODO distance,
                // matching constants 1 to 5, and the row for the current mode is marked.
                if (!ImiroBluetoothUtil.checkMeterConnect(this)) {
                    showTosat(getString(R.string.No_connection_available));
                    return;
                }
                String msg = getString(R.string.text_select_utils);
                ArrayList<ListData> tripDatas = new ArrayList<>();
                tripDatas.add(new ListData(getString(R.string.text_Trip) + "\t (" + getString(R.string.text_hr) + ")", (UTILS_MODE == TRIP_HR), R.drawable.ic_time_g));
                if (UnitsUtils.isKmUnit(this)) {
                    tripDatas.add(new ListData(getString(R.string.text_Trip) + "\t (" + getString(R.string.text_km) + ")", (UTILS_MODE == TRIP_KM), R.drawable.ic_distance_g));
                }else {
                    tripDatas.add(new ListData(getString(R.string.text_Trip) + "\t (" + getString(R.string.text_ml) + ")", (UTILS_MODE == TRIP_KM), R.drawable.ic_distance_g));
                }
                tripDatas.add(new ListData(getString(R.string.text_Trip) + "\t (" + getString(R.string.text_kcal) + ")", (UTILS_MODE == TRIP_KCAL), R.drawable.ic_kcal_g));
                tripDatas.add(new ListData(getString(R.string.text_ODO) + "\t (" + getString(R.string.text_hr) + ")", (UTILS_MODE == ODO_HR), R.drawable.ic_time_g));
                if (UnitsUtils.isKmUnit(this)) {
                    tripDatas.add(new ListData(getString(R.string.text_ODO) + "\t (" + getString(R.string.text_km) + ")", (UTILS_MODE == ODO_ML), R.drawable.ic_distance_g));
                }else {
                    tripDatas.add(new ListData(getString(R.string.text_ODO) + "\t (" + getString(R.string.text_ml) + ")", (UTILS_MODE == ODO_ML), R.drawable.ic_distance_g));
                }

                ArrayList<String> tripModes = new ArrayList<>();
                tripModes.add(getString(R.string.text_Trip));
                tripModes.add(getString(R.string.text_ODO));
                ListAdapter firstAdapter = new ListAdapter(this, tripDatas, getString(R.string.text_Trip), UTILS_MODE, 3, tripModes);

                DialogUtils.Dialog_List(this, msg, firstAdapter, new DialogUtils.ButtonClickListener() {
                    @Override
                    public void onClick() {
                        Log.d("TAG","單位切換__Click1");
                        if (firstAdapter.getChooseItem() >= 0) {
                            Log.d("TAG","單位切換__Click2 = "+firstAdapter.getChooseItem()+1);
                            // Index plus one maps a row to its constant: the third row, index 2,
                            // saves 3, which is TRIP_KCAL; prepareData then reloads and redraws.
                            PreferencesUtil.saveConsoleUtils(ConsoleActivity.this, firstAdapter.getChooseItem()+1);
                            prepareData();
                            Log.d("TAG","單位切換__Click3");
                        }
                    }
                });
                break;
            case R.id.iv_animation_one:
            case R.id.iv_animation_two:
            case R.id.iv_animation_three:
                //紀錄:要上傳 (B7/B8)
                beforeToGo();
                break;
            case R.id.iv_today://從ConsoleActivity跳轉到HomeActivity
                if(UiFlowController.isLogin()){
                    UiFlowController.openActivity(this,HomeActivity.class);
                }
                break;
        }
    }

    /**
     * With a saved serial number the server's binding status picks the screen; without one, fromGo
     * true (from the GO button) opens ChooseLinkingModeActivity and false opens
     * PersonalBluetoothActivity.
     */
    private void toLinkingBt(boolean fromGo) {

        String serialNumber = PreferencesUtil.getSerialNumber(this);

        if (!TextUtils.isEmpty(serialNumber)) {
            routeByBindStatus(serialNumber, fromGo);
        } else {
            Class clazz = fromGo ? ChooseLinkingModeActivity.class : PersonalBluetoothActivity.class;
            UiFlowController.openActivity(this, clazz);
        }
    }

    /**
     * Sends the serial number in a B00006 request. Status MAINUSERBINDED or SECONDARYUSERBINDED
     * opens MainUserLinkingSuccessfulActivity with the serial number; any other status, a business
     * failure or a request failure opens the same screen toLinkingBt picks without a serial.
     */
    private void routeByBindStatus(String serialNumber, boolean fromGo) {
        B00006Req b00006Req = new B00006Req();
        b00006Req.setSerialNumber(serialNumber);
        new Bicycle(this).B00006(b00006Req, new ReqCallBack<Response<B00006Data>>() {
            @Override
            public void onReqSuccess(Response<B00006Data> result) {
                String bindStatus;
                // An empty status counts as UNBINDED, so it falls through to the unbound route.
                if (TextUtils.isEmpty(result.getData().getStatus())) {
                    bindStatus = BicycleStatusType.UNBINDED.getValue();
                } else {
                    bindStatus = result.getData().getStatus();
                }

                if (BicycleStatusType.MAINUSERBINDED.getValue().equals(bindStatus) ||
                        BicycleStatusType.SECONDARYUSERBINDED.getValue().equals(bindStatus)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("serialNumber", serialNumber);
                    UiFlowController.openActivity(ConsoleActivity.this, MainUserLinkingSuccessfulActivity.class, bundle);
                } else {
                    Class clazz = fromGo ? ChooseLinkingModeActivity.class : PersonalBluetoothActivity.class;
                    UiFlowController.openActivity(ConsoleActivity.this, clazz);
                }
            }

            @Override
            public void onBusinessFailed(Response<B00006Data> result) {
                Class clazz = fromGo ? ChooseLinkingModeActivity.class : PersonalBluetoothActivity.class;
                UiFlowController.openActivity(ConsoleActivity.this, clazz);
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Class clazz = fromGo ? ChooseLinkingModeActivity.class : PersonalBluetoothActivity.class;
                UiFlowController.openActivity(ConsoleActivity.this, clazz);
            }
        });
    }

    /**
     * GO 按鈕:開始、暫停或繼續騎行
     */
    private void beforeToGo() {
        // Guards in order: login, meter link (otherwise pairing with fromGo true), then a fix with
        // both coordinates nonzero. Only after all three are the outer button layers shown.
        Log.d("TAG", "按GO___目前Status = " + mStatus);
        if (!UiFlowController.isLogin()) return;
        if (!(isConnect())) {
            toLinkingBt(true);
            return;
        }
        if (mLat == 0 || mLng == 0) {
            showTosat("GPS尚未定位成功");
            return;
        }

        iv_animation_one.setVisibility(View.VISIBLE);
        iv_animation_three.setVisibility(View.VISIBLE);
        iv_animation_three.setAlpha(1f);


        // FREE starts a ride, USE pauses it and PAUSE resumes it; each branch swaps the three
        // images to show the next action. A ride ends only by long press or by a meter disconnect.
        switch (mStatus) {
            case FREE:
                Log.d("TAG", "開始GO");
                iv_animation_one.setImageResource(R.drawable.btn_dashboard_pause_round);
                iv_animation_two.setImageResource(R.drawable.btn_dashboard_pause_icon);
                iv_animation_three.setImageResource(R.drawable.btn_dashboard_pause_circle);
                //開始騎行
                mStatus = BicycleRecordstateEnum.USE;

                onUseStart();
                break;
            // Pausing removes the pending tick; elapsed time, points and totals stay as they are.
            case USE:
                iv_animation_one.setImageResource(R.drawable.btn_dashboard_keepgo_round);
                iv_animation_two.setImageResource(R.drawable.btn_dashboard_keepgo_icon);
                iv_animation_three.setImageResource(R.drawable.btn_dashboard_keepgo_circle);
                mStatus = BicycleRecordstateEnum.PAUSE;

                pauseTimer();
                break;
            // Resuming posts the tick again after 1 s, and the elapsed count continues from where
            // it paused.
            case PAUSE:
                iv_animation_one.setImageResource(R.drawable.btn_dashboard_pause_round);
                iv_animation_two.setImageResource(R.drawable.btn_dashboard_pause_icon);
                iv_animation_three.setImageResource(R.drawable.btn_dashboard_pause_circle);
                mStatus = BicycleRecordstateEnum.USE;

                startTimer();
                break;

        }
    }

    /**
     * Long press ends a ride in USE or PAUSE (removing the tick first in PAUSE) and does nothing
     * in FREE. Returning true consumes the press, so the tap handler does not also run.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.iv_animation_one:
            case R.id.iv_animation_two:
            case R.id.iv_animation_three:
                switch (mStatus) {
                    case USE:
                        doStopJourney();
                        break;
                    case PAUSE:
                        pauseTimer();
                        doStopJourney();
                        break;
                }
                break;
        }
        return true;
    }

    private void doStopJourney() {
        // The FREE check makes a second call a no-op, so a long press and a disconnect together
        // end a ride once.
        if (mStatus == BicycleRecordstateEnum.FREE) {
            return;
        }

        iv_animation_one.setVisibility(View.INVISIBLE);
        iv_animation_three.setVisibility(View.INVISIBLE);
        iv_animation_three.setAlpha(0f);
        iv_animation_two.setImageResource(R.drawable.btn_dashboard_go);

        // FREE is set before onUseOver, so a tick that is already running stops reposting itself.
        mStatus = BicycleRecordstateEnum.FREE;
        onUseOver();

    }

    /**
     * Order matters: the stop time is taken first, a last point is saved and reported while
     * mMileage and mKcal still hold the ride, uploadJourney reads them, and only then does
     * stopTimer fold them into the odometer bases and zero them.
     */
    private void onUseOver() {
        UiFlowController.isRunning = false;
        String stopTime = getDate();
        onSaveTrackBean();
        tripReport();

        getContentResolver().unregisterContentObserver(mGpsMonitor);

        uploadJourney(mStartTime, stopTime, trackBeans);
        stopTimer();
        stopLocation(); //結束偵測經緯度
    }

    /**
     * Starts a ride with a fresh point list and cache record and a new current trip id before any
     * point is saved, so every cached point belongs to that id. The first tick follows 1 s later.
     */
    private void onUseStart() {
        UiFlowController.isRunning = true;
        trackBeans = new ArrayList<>();
        trickCacheBean = new TrickCacheBean();
        trickCacheBean.setSerialNumber(PreferencesUtil.getSerialNumber(this));
        PreferencesUtil.creatTrickCacheIdNow(this);
        startTimer();
        startLocation(); //開始偵測經緯度
        getContentResolver().registerContentObserver(android.provider.Settings.Secure.getUriFor(android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED), false, mGpsMonitor);
        // Taken after timer and location start; uploadJourney uses the first point's time only
        // when this is empty.
        mStartTime = getDate();

    }

    /**
     * 里程回報,B7
     */
    public void tripReport() {
        // Reports the latest point's position and battery with the serial number in a B00007
        // request; without a fix or a saved serial it returns, and replies are ignored.
        Log.d("TAG", "上傳數據___1 = " + mLat);
        Log.d("TAG", "上傳數據___2 = " + mLng);
        if (mLat == 0 || mLng == 0) {
            return;
        }

        String serialNumber = PreferencesUtil.getSerialNumber(this);
        if (TextUtils.isEmpty(serialNumber)) {
            return;
        }

        // The last saved point is used rather than mLat and mLng, so the report matches the track;
        // with no points yet a new TrackBean is sent.
        TrackBean trackBean = new TrackBean();
        if (trackBeans.size() > 0) {
            trackBean = trackBeans.get(trackBeans.size() - 1);
        }
        B00007Req b00007Req = new B00007Req();
        b00007Req.setSerialNumber(serialNumber);
        b00007Req.setLat(trackBean.getLat());
        b00007Req.setLng(trackBean.getLng());
        b00007Req.setElectricity(trackBean.getElectricity());

        Log.d("TAG", "B007__上傳經緯度 = " + trackBean.getLat());
        Log.d("TAG", "B007__上傳經緯度 = " + trackBean.getLng());

        bicycle.B00007(b00007Req, new ReqCallBack<Response<B00007Data>>() {
            @Override
            public void onReqSuccess(Response<B00007Data> result) {

            }

            @Override
            public void onBusinessFailed(Response<B00007Data> result) {

            }

            @Override
            public void onReqFailed(String errorMsg) {

            }
        });
    }

    /**
     * TimerReportState 的 Timer
     */
    private Runnable timeRunnable = new Runnable() {
        // mElapsedMillis grows by 1000 per one-second tick. The modulo tests therefore fire every
        // 10 ticks (track point) and every 60 ticks (trip report). Both fire on the first tick,
        // when the counter is 0.
        @Override
        public void run() {
            Log.d("TAG", "Timer事件");
                // Only a USE status counts and reposts, so a tick that runs after a pause or stop
                // ends the chain without adding time.
                if (mStatus == BicycleRecordstateEnum.USE) {
                    if (mElapsedMillis % 10000 == 0) {
                        onSaveTrackBean();
                        Log.d("TAG", "Timer__紀錄追踪狀態事件");
                    }
                    if (mElapsedMillis % 60000 == 0) {
                        tripReport();
                        Log.d("TAG", "Timer__上報數據事件");
                    }
                    mElapsedMillis += 1000;
                    setTvTime();
                    mHandler.postDelayed(this, 1000);
                }
        }
    };

    /**
     * Posts the first tick 1 s ahead; after that the tick reposts itself while the status stays
     * USE.
     */
    private void startTimer() {
        Log.d("TAG", "GO__startTimer");
        mHandler.postDelayed(timeRunnable, 1000);
    }

    private void pauseTimer() {
        mHandler.removeCallbacks(timeRunnable);
    }

    /**
     * Adds the ride totals to the odometer bases, removes the tick, zeroes trip values and
     * redraws. A 3.2 km ride on a 4.7 km base leaves mOldMileage at 7.9 and mMileage at 0.
     */
    private void stopTimer() {
        mOldMileage += mMileage;
        mOldKcal += mKcal;
        mOldTime += mElapsedMillis;
        pauseTimer();
        mElapsedMillis = 0;
        mMileage = 0;
        mKcal = 0;
        setTvTime();
    }

    /**
     * Profile values filled by initUserData; weight is passed to the calorie formula for every
     * segment.
     */
    private int age;
    private double height, weight;
    private boolean isMale;

    /**
     * 設置 Timer TextView
     */
    private void setTvTime() {
        // Draws tv_time for UTILS_MODE: ride time, ride distance converted by UnitsUtils, ride
        // kcal, time including today's earlier rides, or the meter's trip distance.
        SpannableString ss = new SpannableString("");
        switch (UTILS_MODE) {
            case TRIP_HR:
                String triptime = TimeUtils.getFormatHMS(mElapsedMillis);
                ss = new SpannableString(triptime);
                // The last two characters of the formatted time are drawn grey, so the text must
                // be at least two characters long.
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.sec_gray)), triptime.length() - 2, triptime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_time.setText(ss);
                break;
            case TRIP_KM://0.00
                Log.d("TAG","TRIP(km)模式 = "+mMileage);
                String trip_km = String.format("%.2f", UnitsUtils.getCurrentUnitValue(ConsoleActivity.this, mMileage));
                ss = new SpannableString(trip_km);
                tv_time.setText(ss);
                break;
            case TRIP_KCAL://0.00
                String trip_kcal = String.format("%.2f", mKcal);
                ss = new SpannableString(trip_kcal);
                tv_time.setText(ss);
                break;
            case ODO_HR:
                // Adds mOldTime, today's history plus finished rides, to the running time.
                String odotime = TimeUtils.getFormatHMS(mElapsedMillis + mOldTime);
                ss = new SpannableString(odotime);
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.sec_gray)), odotime.length() - 2, odotime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_time.setText(ss);
                break;
            case ODO_ML://0.0
                Log.d("TAG","ODO模式__最終數值顯示 = "+mTripDist);
                // Shows the distance from the latest meter report, not mOldMileage.
                String odo_ml = String.format("%.1f", mTripDist);
                ss = new SpannableString(odo_ml);
                tv_time.setText(ss);
                break;
        }
    }

    /**
     * (車子)資訊更新
     */
    private void changeModeByUser() {
        // Gear 0 or lower asks for 1 and any other gear asks for 0; the dial changes once a meter
        // report confirms the level.
        if (mGear <= 0) {
            changeGear(1);
        } else {
            changeGear(0);
        }
    }

    private void doModeChange() { isConnect(); }

    /**
     * Polling right after sending brings the reply without waiting for the next one-second tick;
     * mGear itself changes only from that reply.
     */
    private void changeGear(int mode) {
        ImiroBluetoothUtil.setGear(ConsoleActivity.this, mode, meterManagerCallback);
        callBleData(); // Get immediate feedback
    }

    /**
     * Appends a point with the latest position, battery, speed and status, updates distance and
     * calories from the previous point, and saves the cache. Without a fix nothing is stored.
     */
    private void onSaveTrackBean() {

        if(mLat == 0 || mLng == 0){
            return;
        }

        double segmentDistance = 0;
        TrackBean trackBean = new TrackBean();
        trackBean.setElectricity(mElectricProgress); //電池%數
        trackBean.setLat(mLat);
        trackBean.setLng(mLng);
        trackBean.setSpeed(mSpeed);
        trackBean.setStatus(this.mStatus.getValue()); //目前騎行狀況
        trackBean.setTime(new Date().getTime()); //紀錄時間
        Log.d("TAG", "儲存目前TrackBean = " + new Gson().toJson(trackBean));
        trackBeans.add(trackBean);
        // The first point of a ride sets the cache start time.
        if (trackBeans.size() == 1) {
            trickCacheBean.setStartTime(getDate(trackBean.getTime()));
        }
        trickCacheBean.setTrack(trackBeans);

        // Distance needs two points; each later point adds the segment between the last two.
        if (trackBeans.size() >= 2) {
            //計算上次到現在的距離(里程數)
            segmentDistance = LocationUtils.getDistance(
                    trackBeans.get(trackBeans.size() - 1).getLat(),
                    trackBeans.get(trackBeans.size() - 1).getLng(),
                    trackBeans.get(trackBeans.size() - 2).getLat(),
                    trackBeans.get(trackBeans.size() - 2).getLng());
            // Segment speed is distance over the 10 s gap: 50 m gives 0.05 km divided by 10/3600
            // h, that is 18 km/h, passed to getCalorie with weight, the gap in hours and the gear.
            mMileage += segmentDistance / 1000;
            //計算卡路里 (the points are 10 seconds apart)
            double segmentKcal = LocationUtils.getCalorie(segmentDistance / 1000 / (10 / 3600d), weight, 10 / 3600d, mGear);
            mKcal += segmentKcal;

            trickCacheBean.setKcal(mKcal);
            trickCacheBean.setMileage(mMileage);
            trickCacheBean.setEndTime(getDate(trackBean.getTime()));
        }

        // Saved after every point, so the cache holds the ride so far even if the ride is never
        // uploaded from this screen.
        PreferencesUtil.saveTrickCache(this, trickCacheBean);

    }

    private void setLocationNow(double lat, double lng) {
        this.mLat = lat;
        this.mLng = lng;
    }



    /**
     * Asks for one level above the last reported gear; at 5 nothing is sent.
     */
    private void nextGear() {
        if (mGear < 5) {
            changeGear(mGear + 1);
        }

    }

    /**
     * Asks for one level below the last reported gear; at 0 nothing is sent.
     */
    private void lastGear() {
        if (mGear > 0) {
            changeGear(mGear - 1);
        }
    }

    /**
     * Clamps to 0..5 so the mGearResList lookup stays in range: -1 becomes 0 and 7 becomes 5.
     */
    private void setGear(int level) {
        if (level < 0) {
            level = 0;
        }
        mGear = level > 5 ? 5 : level;
        changeGearUi();
    }

    private void changeGearUi() {
        iv_dashboard.setImageResource(mGearResList.get(mGear));
    }

    /**
     * 上传行程至服务器
     */
    private void uploadJourney(String startTime, String stopTime, List<TrackBean> trackBeans) {
        // Sends the finished ride in a B00008 request. Without a serial number or with fewer than
        // two points it returns before touching the trip id, which stays marked current until
        // checkNeedUpdate moves it to the pending list on the next screen creation.
        String serialNumber = PreferencesUtil.getSerialNumber(this);
        if (TextUtils.isEmpty(serialNumber)) {
            return;
        }
        if (null == trackBeans || trackBeans.size() < 2) {
            return;
        }

        // Missing start or stop times fall back to the first and last points' timestamps.
        startTime = TextUtils.isEmpty(startTime) ?
                getDate(trackBeans.get(0).getTime()) : startTime;

        stopTime = TextUtils.isEmpty(stopTime) ?
                getDate(trackBeans.get(trackBeans.size() - 1).getTime()) : stopTime;
        String trickId = PreferencesUtil.getTrickCacheIdNow(this);

        if (TextUtils.isEmpty(trickId)) {
            return;
        }

        // The id joins the pending list before the request, so a failed upload stays pending; only
        // success marks the cache uploaded.
        PreferencesUtil.addToTrickCacheIds(this, trickId);
        PreferencesUtil.removeTrickCacheIdNow(this);

        B00008Req b00008Req = new B00008Req();
        b00008Req.setSerialNumber(serialNumber);
        b00008Req.setStartTime(startTime);
        b00008Req.setMileage(mMileage);
        b00008Req.setKcal(mKcal);
        b00008Req.setEndTime(stopTime);
        b00008Req.setTrack(trackBeans);
        bicycle.B00008(b00008Req, new ReqCallBack<Response<B00008Data>>() {
            @Override
            public void onReqSuccess(Response<B00008Data> result) {
                PreferencesUtil.setTrickCacheToUpload(ConsoleActivity.this, trickId);
            }

            @Override
            public void onBusinessFailed(Response<B00008Data> result) {

            }

            @Override
            public void onReqFailed(String errorMsg) {

            }
        });
    }

    /**
     * Uploads one cached trip and then the next, so requests run one at a time in list order. Each
     * id leaves the in-memory list whether it was skipped, sent or failed, which ends the chain
     * once the list is empty; only success marks the cache uploaded.
     */
    private void uploadCachedJourney(String trickCacheId) {
        TrickCacheBean trickCacheBean = PreferencesUtil.getTrickCache(this, trickCacheId);
        // Missing or already uploaded caches, caches without a serial, and tracks under two points
        // are dropped without a request.
        if (trickCacheBean == null || trickCacheBean.isUpLoad()
                || TextUtils.isEmpty(trickCacheBean.getSerialNumber())
                || null == trickCacheBean.getTrack()
                || trickCacheBean.getTrack().size() < 2) {
            needUploadTrickIds.remove(trickCacheId);
            if (needUploadTrickIds.size() > 0) {
                uploadCachedJourney(needUploadTrickIds.get(0));
            }
            return;
        }

        B00008Req b00008Req = new B00008Req();
        b00008Req.setSerialNumber(trickCacheBean.getSerialNumber());
        b00008Req.setStartTime(trickCacheBean.getStartTime());
        b00008Req.setEndTime(trickCacheBean.getEndTime());
        b00008Req.setTrack(trickCacheBean.getTrack());
        b00008Req.setMileage(trickCacheBean.getMileage());
        b00008Req.setKcal(trickCacheBean.getKcal());

        bicycle.B00008(b00008Req, new ReqCallBack<Response<B00008Data>>() {
            @Override
            public void onReqSuccess(Response<B00008Data> result) {
                PreferencesUtil.setTrickCacheToUpload(ConsoleActivity.this, trickCacheId);

                needUploadTrickIds.remove(trickCacheId);
                if (needUploadTrickIds.size() > 0) {
                    uploadCachedJourney(needUploadTrickIds.get(0));
                }
            }

            @Override
            public void onBusinessFailed(Response<B00008Data> result) {
                needUploadTrickIds.remove(trickCacheId);
                if (needUploadTrickIds.size() > 0) {
                    uploadCachedJourney(needUploadTrickIds.get(0));
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                needUploadTrickIds.remove(trickCacheId);
                if (needUploadTrickIds.size() > 0) {
                    uploadCachedJourney(needUploadTrickIds.get(0));
                }
            }
        });


    }


    /**
     * get Date
     */
    private String getDate() {
        // Local time as yyyy-MM-dd HH:mm:ss, used for ride start and stop.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Date only, used for both ends of today's history request.
     */
    private String getTodayDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    private String getDate(long milliseconds) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date(milliseconds));
    }

    /**
     * Back is ignored while a ride is recording or paused; when idle it hands off to
     * UiFlowController.toDeskTop.
     */
    @Override
    public void onBackPressed() {
        if (mStatus != BicycleRecordstateEnum.FREE) {
            return;
        }
        UiFlowController.toDeskTop();
    }

    /**
     * Asks for fine location, storage read and camera permissions while the screen is built.
     */
    public void requestPower() {
        PermissionsGetter.reqPermissions(this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,});
    }

    /**
     * Fetches the profile, saves it to preferences, then runs initUserData so calories use the
     * fresh values; a null result, business failure or request failure falls back to the saved
     * values.
     */
    private void loadUserInfo() {
        U00003Req u00003Req = new U00003Req();
        user.U00003(u00003Req, new ReqCallBack<Response<U00003Data>>() {
            @Override
            public void onReqSuccess(Response<U00003Data> result) {
                if (result == null || result.getData()==null ||result.getData().getUserInfo()==null){
                    initUserData();
                    return;
                }
                // Weight and height are stored as text by concatenation, which initUserData parses
                // back to numbers.
                PreferencesUtil.saveWeight(ConsoleActivity.this, "" + result.getData().getUserInfo().getWeight());
                PreferencesUtil.saveHeight(ConsoleActivity.this, "" + result.getData().getUserInfo().getHeight());
                if (!TextUtils.isEmpty(result.getData().getUserInfo().getBirthday())) {
                    PreferencesUtil.saveBirthday(ConsoleActivity.this, result.getData().getUserInfo().getBirthday());
                }
                if (!TextUtils.isEmpty(result.getData().getUserInfo().getSex())) {
                    PreferencesUtil.saveUserSex(ConsoleActivity.this, result.getData().getUserInfo().getSex());
                } else {
                    // A profile without sex opens SetSexActivity while this screen stays
                    // underneath.
                    Intent intent = new Intent(ConsoleActivity.this, SetSexActivity.class);
                    startActivity(intent);
                }
                PreferencesUtil.saveHeightUnit(ConsoleActivity.this, result.getData().getUserInfo().getHeightUnit());
                PreferencesUtil.saveWeightUnit(ConsoleActivity.this, result.getData().getUserInfo().getWeightUnit());
                // Notification switches are saved only when all three settings are present, each
                // on for the text open.
                if (result.getData().getSetup().getPowerLevel() != null &&
                        result.getData().getSetup().getBicycleUse() != null &&
                        result.getData().getSetup().getGeneral() != null) {
                    PreferencesUtil.saveNotificationPln(ConsoleActivity.this, "open".equals(result.getData().getSetup().getPowerLevel()));
                    PreferencesUtil.saveNotificationT(ConsoleActivity.this, "open".equals(result.getData().getSetup().getBicycleUse()));
                    PreferencesUtil.saveNotificationGn(ConsoleActivity.this, "open".equals(result.getData().getSetup().getGeneral()));
                }
                // Concatenation with an empty string never gives empty text, so the first two
                // checks pass and initUserData runs here only when the birthday is non-empty.
                if (!TextUtils.isEmpty(result.getData().getUserInfo().getWeight() + "")
                        && !TextUtils.isEmpty(result.getData().getUserInfo().getHeight() + "")
                        && !TextUtils.isEmpty(result.getData().getUserInfo().getBirthday())) {
                    initUserData();
                }
            }

            @Override
            public void onBusinessFailed(Response<U00003Data> result) {
                initUserData();
            }

            @Override
            public void onReqFailed(String errorMsg) {
                initUserData();
            }
        });

    }

    /**
     * 读取历史记录
     **/
    private void loadHealthHistory() {
        // Requests today's records and replaces the odometer bases with their sums: rides of 3.2
        // and 1.5 km set mOldMileage to 4.7. Failures leave the previous bases.
        H00001Req h00001Req = new H00001Req();
        h00001Req.setStartDate(getTodayDate());
        h00001Req.setEndDate(getTodayDate());
        new Health(this).H00001(h00001Req, new ReqCallBack<Response<H00001Data>>() {
            @Override
            public void onReqSuccess(Response<H00001Data> result) {
                double mileage = 0;
                double kcal = 0;
                long time = 0;
                for (H00001Data.H00001DataListData d : result.getData().getList()) {
                    mileage += d.getMileage();
                    kcal += d.getKcal();
                    time += d.getElapsedTime();
                }
                mOldMileage = mileage;
                mOldKcal = kcal;
                mOldTime = time;
                setTvTime();
            }

            @Override
            public void onBusinessFailed(Response<H00001Data> result) {

            }

            @Override
            public void onReqFailed(String errorMsg) {

            }
        });
    }


    /**
     * 呼叫藍芽 Function
     */
    private void callBleData() {
        // Requests a report only while the meter is linked; the reply arrives in readMainPageData.
        // Any exception is caught and dropped, and the next tick tries again.
        try {
            MeterManager mng = MeterManager.getInstance(this);
            if (mng.isConnect()) {
                mng.getMainPageInfo(meterManagerCallback);
            }
        } catch (Exception e) {

        }
    }

    //這顆是用來改變 icon及 ＊馬＊ 的電池指數
    private void setElectricProgress(int electricity) {
        // An unchanged value returns early, which avoids redrawing on every one-second report.
        if(electricity == mElectricProgress){
            return;
        }
        if (electricity < 0) {
            electricity = 0;
        }
        if (electricity > 100) {
            electricity = 100;
        }
        mElectricProgress = electricity;
        // The wave never drops below 10 percent: 5 draws 0.10 while 64 draws 0.64, and the number
        // still shows the real value.
        float progress = electricity < 10 ? 10 : electricity;
        mMultiWaveHeader.setProgress(progress / 100);
        int startColor, closeColor;
        // Three stages: up to 20 red, 21 to 50 orange, above 50 green with a 270-degree gradient
        // and the blue arrow.
        if (electricity <= 20) {
            startColor = R.color.stage_1_s;
            closeColor = R.color.stage_1_e;

            mMultiWaveHeader.setGradientAngle(0);
            iv_battery.setImageResource(R.drawable.ic_dashboard_battery_r);
            iv_ball_arrow.setImageResource(R.drawable.ball_arrow_red);
        } else if (electricity > 20 && electricity <= 50) {
            startColor = R.color.stage_2_s;
            closeColor = R.color.stage_2_e;

            mMultiWaveHeader.setGradientAngle(0);
            iv_battery.setImageResource(R.drawable.ic_dashboard_battery_o);
            iv_ball_arrow.setImageResource(R.drawable.ball_arrow_orange);
        } else {
            startColor = R.color.stage_3_s;
            closeColor = R.color.text_green;

            mMultiWaveHeader.setGradientAngle(270);
            iv_battery.setImageResource(R.drawable.ic_dashboard_battery_g);
            iv_ball_arrow.setImageResource(R.drawable.ball_arrow_blue);
        }

        mMultiWaveHeader.setStartColorId(startColor);
        mMultiWaveHeader.setCloseColorId(closeColor);
        // Text shows the clamped percent in the stage's end colour.
        tv_battery.setText(String.valueOf(mElectricProgress));
        tv_battery.setTextColor(getResources().getColor(closeColor));
        tv_battery_unit.setTextColor(getResources().getColor(closeColor));
    }

    /**
     * 設置時速表動畫
     *
     * @param newSpeed
     */
    private void setSpeed(double newSpeed) {
        // Takes speed in meter units, the report value times 0.1; the number shows the UnitsUtils
        // value rounded, while the dial gets the raw value truncated.
        Log.d("TAG","速度設定__setSpeed = "+newSpeed);
        // All work is skipped when the converted speed equals the last one.
        if(UnitsUtils.getCurrentUnitValue(this, newSpeed) == mSpeed){
            return;
        }
        mSpeed = UnitsUtils.getCurrentUnitValue(this, newSpeed);
        Log.d("TAG","速度設定__mSpeed = "+mSpeed);
        // Adding 0.5 before the cast rounds half up: 25.3 shows 25 and 25.5 shows 26.
        int intSpeed = (int) (mSpeed + 0.5);
        Log.d("TAG","速度設定__intSpeed = "+intSpeed);
        if (intSpeed < 0) {
            intSpeed = 0;
        }
        // Single digits are padded, so 7 shows as 07.
        String tvSpeed = intSpeed < 10 ? ("0" + intSpeed) : ("" + intSpeed);
        tv_speed.setText(tvSpeed);
        if (newSpeed < 0) {
            newSpeed = 0;
        }

        Log.d("TAG","速度設定__speedV__前 = "+(newSpeed));
        Log.d("TAG","速度設定__speedV__中 = "+(new Double(newSpeed)));
        Log.d("TAG","速度設定__speedV__後 = "+(new Double(newSpeed).intValue()));


        // The dial takes the raw speed clamped at 0 and truncated: 25.9 gives 25.
        int speedV = new Double(newSpeed).intValue();
        Log.d("TAG","開始轉速表動畫 = "+speedV);
        new SpeedAnimation(this, iv_speed).start(speedV);
    }

}
