/*
 * Central navigation and session helper that the screens call statically. It starts activities,
 * finishes groups of screens when an account flow completes, and reacts to splash and console
 * startup. Most methods take their context from AppManager's current or tracked activity and
 * return quietly when none is found. Startup runs as onSplashOver opening ConsoleActivity, whose
 * onConsolePageCreated then routes to LandingActivity when no user token is stored, or to
 * HomeActivity when SplashActivity.isBikeNotif is set. Logout is throttled through the static
 * logoutTime and restarts the app at SplashActivity, and the location helpers read only cached
 * fixes.
 */
package galvalio.app.android.flow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import galvalio.app.android.flow.account.ForgetPasswordActivity;
import galvalio.app.android.flow.account.LoginActivity;
import galvalio.app.android.flow.account.RegisterActivity;
import galvalio.app.android.flow.account.SetPasswordActivity;
import galvalio.app.android.flow.account.SetSexActivity;
import galvalio.app.android.flow.account.ValidationActivity;
import galvalio.app.android.flow.console.ConsoleActivity;
import galvalio.app.android.flow.personal.PersonalAccountPasswordActivity;
import galvalio.app.android.flow.personal.PersonalChangEmailActivity;
import galvalio.app.android.flow.splash.LandingActivity;
import galvalio.app.android.flow.splash.SplashActivity;
import galvalio.app.android.flow.today.HomeActivity;
import galvalio.app.android.utils.PreferencesUtil;

import java.util.Date;

import jh.app.android.basiclibrary.application.AppManager;
import jh.app.android.basiclibrary.network.RequestManager;
import jh.app.android.basiclibrary.utils.ActivityUtils;
import jh.app.android.basiclibrary.utils.PermissionsGetter;

public class UiFlowController {

    public static final String LOW_BATTERY_RADIO = "come.imiro.android.LOW_BATTERY_RADIO";
    public static final String PUSH_BR_ACTION = "come.imiro.android.PUSH_BR_ACTION";

    public static boolean isRunning = false;


    /**
     * Passes no explicit context, so the launch depends on AppManager having a current activity.
     */
    public static void openActivity(Class<?> clazz) {
        openActivity(null, clazz, null);
    }

    public static void openActivity(Context cxt, Class<?> clazz) {
        openActivity(cxt, clazz, null);
    }

    /**
     * Falls back to AppManager's current activity when cxt is null; with neither, the call does
     * nothing. Extras are attached only when a bundle is given, so null starts the activity with a
     * bare intent.
     */
    public static void openActivity(Context cxt, Class<?> clazz, Bundle extras) {
        Context context = cxt != null ? cxt : AppManager.getAppManager().currentActivity();
        if (context == null)
            return;
        Intent intent = new Intent(context, clazz);
        if (extras != null)
            intent.putExtras(extras);
        context.startActivity(intent);
    }

    /**
     * Sends the user to the launcher home screen without finishing any app activity; the current
     * activity only serves as the launching context.
     */
    public static void toDeskTop() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_HOME);
        AppManager.getAppManager().currentActivity().startActivity(intent);
    }


    /**
     * Acts only while a SplashActivity is tracked. ConsoleActivity is opened only if it is not
     * already tracked, which keeps a second copy off the stack. The splash is finished after the
     * launch, so it is still alive while it serves as the context.
     */
    public static void onSplashOver() {
        Log.d("TAG", "UI控制器___A");
        Activity splashActivity = AppManager.getAppManager().getActivity(SplashActivity.class);
        if (splashActivity == null)
            return;

        Activity consoleActivity = AppManager.getAppManager().getActivity(ConsoleActivity.class);
        if (consoleActivity == null) {
            openActivity(splashActivity, ConsoleActivity.class);
        }
        splashActivity.finish();
    }

    public static void onConsolePageCreated() {
        Log.d("TAG", "啟動UiFlow控制器___A");
        Activity consoleActivity = AppManager.getAppManager().getActivity(ConsoleActivity.class);
        if (consoleActivity == null) {
            Log.d("TAG", "啟動UiFlow控制器___B");
            return;
        }

        // An empty or missing token sends the user to LandingActivity. The bike-notification flag
        // is checked only when a token exists, and it is cleared after opening HomeActivity so
        // that jump happens once per setting. With a token and no flag, the console simply stays
        // shown.
        if (TextUtils.isEmpty(PreferencesUtil.getUserToken(consoleActivity))) {
            Log.d("TAG", "啟動UiFlow控制器___D___進入登入頁");
            openActivity(consoleActivity, LandingActivity.class);
        } else if (SplashActivity.isBikeNotif) {
            Log.d("TAG", "啟動UiFlow控制器___E___進入區塊功能首頁");
            openActivity(consoleActivity, HomeActivity.class);
            SplashActivity.isBikeNotif=false;
        }
        // Counted on every pass that finds the console, whichever branch ran above.
        PreferencesUtil.addStartNum(consoleActivity);
    }

    /**
     * Doubles as a guard: besides returning whether a user token is stored, it opens
     * LandingActivity when there is none. With no current activity it returns false and opens
     * nothing.
     */
    public static boolean isLogin() {
        Activity currentActivity = AppManager.getAppManager().currentActivity();
        if (currentActivity == null)
            return false;
        boolean isLogin = !TextUtils.isEmpty(PreferencesUtil.getUserToken(currentActivity));
        if (!isLogin)
            openActivity(currentActivity, LandingActivity.class);
        return isLogin;
    }


    public static void openGoogleMap() {
        Activity currentActivity = AppManager.getAppManager().currentActivity();
        if (currentActivity == null)
            return;
        // Launches the installed maps app when a launch intent exists for its package. Otherwise
        // it opens the store listing, and a failure to start that (for example, no app handling
        // the market URI) is printed and ignored.
        Intent mapsIntent = ActivityUtils.getAppOpenIntentByPackageName(currentActivity, "com.google.android.apps.maps");
        if (mapsIntent != null) {
            currentActivity.startActivity(mapsIntent);
        } else {
            try {
                Uri uri = Uri.parse("market://details?id=com.google.android.apps.maps");
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                currentActivity.startActivity(marketIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void onChangeEmailOver() {
        AppManager.getAppManager().finishActivity(PersonalChangEmailActivity.class);
        AppManager.getAppManager().finishActivity(PersonalAccountPasswordActivity.class);
        AppManager.getAppManager().finishActivity(ValidationActivity.class);
    }

    public static void onChangePwdOver() {
        AppManager.getAppManager().finishActivity(ForgetPasswordActivity.class);
        AppManager.getAppManager().finishActivity(SetPasswordActivity.class);
    }


    /**
     * SetSexActivity is opened before the finishes, while a registration screen can still serve as
     * openActivity's current-activity context.
     */
    public static void onRegisterOver() {
        openActivity(SetSexActivity.class);
        AppManager.getAppManager().finishActivity(LandingActivity.class);
        AppManager.getAppManager().finishActivity(RegisterActivity.class);
        AppManager.getAppManager().finishActivity(SetPasswordActivity.class);
    }

    public static void onLoginIn() {
        AppManager.getAppManager().finishActivity(LandingActivity.class);
        AppManager.getAppManager().finishActivity(LoginActivity.class);
        AppManager.getAppManager().finishActivity(RegisterActivity.class);
    }

    /**
     * Time in milliseconds of the last logout that went through; starting at 0 lets the first call
     * pass.
     */
    private static long logoutTime = 0;

    public static void onLogout() {
        long currentTime = new Date().getTime();
        // Repeated logouts within 10 seconds are dropped. A call at t = 50000 ms sets logoutTime,
        // one at 58000 ms returns because 8000 < 10000, and one at 61000 ms proceeds. The time is
        // recorded before the activity check, so a call that finds no activity still blocks the
        // next 10 seconds.
        if (currentTime - logoutTime < 10000)
            return;
        logoutTime = currentTime;
        Activity currentActivity = AppManager.getAppManager().currentActivity();
        if (currentActivity == null) return;
        // Pending network requests are cancelled first, then PreferencesUtil.logout runs, and
        // finally the app restarts from SplashActivity.
        RequestManager.getInstance(currentActivity).cancelAll();
        PreferencesUtil.logout(currentActivity);
        AppManager.getAppManager().reStartApp(currentActivity, currentActivity.getApplication(), SplashActivity.class);

    }


    /**
     * Checks the fine and coarse location permissions together through PermissionsGetter;
     * getMyLocation uses this as its gate.
     */
    public static boolean checkLocationPermissions(Activity activity) {
        return PermissionsGetter.checkSelfPermissions(activity,
                new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"});
    }

    /**
     * Returns null when location permissions are not held or no cached fix exists. Only last known
     * fixes are read, GPS first, then the best enabled provider at coarse accuracy, if one is
     * enabled. A fresh fix is never requested.
     */
    public static Location getMyLocation(Activity activity) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (!checkLocationPermissions(activity))
            return null;
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            String provider = locationManager.getBestProvider(criteria, true);
            // getBestProvider is asked for enabled providers only and may return null, in which
            // case the null GPS result is returned.
            if (provider != null)
                location = locationManager.getLastKnownLocation(provider);
        }
        return location;
    }

}
