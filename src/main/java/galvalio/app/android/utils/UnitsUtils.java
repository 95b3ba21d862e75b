package galvalio.app.android.utils;

import android.content.Context;

import galvalio.app.android.R;

/**
 * Unit conversions for the units saved in PreferencesUtil. Values are kept in km, cm and kg.
 */
public class UnitsUtils {

    public static final double KM_TO_MILE = 0.621371d;
    public static final double INCH_TO_CM = 2.54d;
    public static final double KG_TO_LB = 2.20462d;
    public static final double LB_TO_KG = 0.45359237d;

    /**
     * True unless the distance unit is "ml".
     */
    public static boolean isKmUnit(Context context) {
        return !"ml".equals(PreferencesUtil.getUnitDistance(context));
    }

    /**
     * km (or km/h) in the current distance unit.
     */
    public static double getCurrentUnitValue(Context context, double km) {
        return isKmUnit(context) ? km : km * KM_TO_MILE;
    }

    public static String getDistanceUnit(Context context) {
        return context.getString(isKmUnit(context) ? R.string.text_km : R.string.text_ml);
    }

    public static String getTotalUnit(Context context) {
        return getDistanceUnit(context);
    }

    public static String getAvgSpeedUnit(Context context) {
        return getSpeedUnit(context);
    }

    public static String getSpeedUnit(Context context) {
        return isKmUnit(context) ? "km/h" : "mph";
    }

    /**
     * cm in the saved height unit.
     */
    public static double getCurrentHeightUnitValue(Context context, double cm) {
        return "in".equals(PreferencesUtil.getHeightUnit(context)) ? cm / INCH_TO_CM : cm;
    }

    /**
     * kg in the saved weight unit.
     */
    public static double getCurrentWeightUnitValue(Context context, double kg) {
        return "lb".equals(PreferencesUtil.getWeightUnit(context)) ? kg * KG_TO_LB : kg;
    }

    /**
     * A height in cm: v itself when it is already cm, otherwise inches turned into cm.
     */
    public static double getCm(boolean isCm, double v) {
        return isCm ? v : v * INCH_TO_CM;
    }

    /**
     * A weight in kg: v itself when it is already kg, otherwise pounds turned into kg.
     */
    public static double getKg(boolean isKg, double v) {
        return isKg ? v : v * LB_TO_KG;
    }
}
