/*
 * Static entry points through which screens reach the meter and rear-light managers: connection
 * checks, light and level setting, and a delayed gear change. setGear and testHandler share
 * modeHandler and the "setGear" token. Each call removes any pending post with that token and
 * schedules a new one 300 ms later, so only the last call in a burst runs. Exceptions from the
 * managers are caught and dropped.
 */
package galvalio.app.android.Bluetooth;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import galvalio.app.android.types.CommonEnum;

public class ImiroBluetoothUtil {
	public static String bmaMeter = "";
	public static String bmaBattery = "";
	/**
	 * Created when the class is first loaded and bound to that thread's Looper.
	 */
	public static Handler modeHandler=new Handler();
	public static boolean checkMeterConnect(Context mContext) {
		MeterManager meterManager = MeterManager.getInstance(mContext);

		return meterManager.isConnect();

	}

	public static boolean checkBatteryConnect(Context mContext) {

		BackLEDManager batteryManager = BackLEDManager.getInstance(mContext);

		return batteryManager.isConnect();

	}

	public static void setLightMeter(Context mContext, boolean openLight,
			MeterManager.MeterManagerCallback call) {
		MeterManager meterManager = MeterManager.getInstance(mContext);
		try {
			if (openLight) {
				meterManager.setLight(call, true);
			} else {
				meterManager.setLight(call, false);
			}


		} catch (Exception e) {

		}
	}
	/**
	 * Clamps the level to 0..5 before sending, e.g. -2 becomes 0 and 9 becomes 5.
	 */
	public static void setLightBattery(Context mContext, BackLEDManager.BLEManagerCallback call,int level) {
		BackLEDManager batteryManager = BackLEDManager.getInstance(mContext);
		if(level<0){
			level=0;
		}
		try {
			batteryManager.setMode(call, level>5? 5 :level);
		} catch (Exception e) {

		}
	}

	public static void setMode(Context mContext, CommonEnum.GoMode mode) {
		MeterManager meterManager = MeterManager.getInstance(mContext);
		try {
			switch (mode) {
			case PROPEL:

				break;
			case EXERCISE:

				break;
			}

		} catch (Exception e) {

		}
	}
	
	public static void setGear(final Context mContext,final int level,final MeterManager.MeterManagerCallback call){
		if(modeHandler==null){
			modeHandler=new Handler();
		}
		// The same interned "setGear" literal is used as the post token, so this removal matches
		// earlier posts. Calls at t and t+100 therefore run once, at t+400.
		modeHandler.removeCallbacksAndMessages("setGear");
		final MeterManager meterManager = MeterManager.getInstance(mContext);
		try {
			modeHandler.postAtTime(new Runnable() {

				@Override
				public void run() {

					meterManager.setAsistLevel(call, level);
					
				}
			}, "setGear", SystemClock.uptimeMillis() + 300);
			
			
		} catch (Exception e) {

		}

	}
	public static void testHandler() {
		if(modeHandler==null){
			modeHandler=new Handler();
		}
		// Uses the same token as setGear, so calling this also cancels a pending gear change.
		modeHandler.removeCallbacksAndMessages("setGear");
		Log.e("testHandler===========", "取消");

		try {
			modeHandler.postAtTime(new Runnable() {

				@Override
				public void run() {

					Log.d("testHandler===========", "執行");

				}
			}, "setGear", SystemClock.uptimeMillis() + 300);


		} catch (Exception e) {

		}


	}
}
