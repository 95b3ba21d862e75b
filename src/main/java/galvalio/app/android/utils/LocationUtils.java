package galvalio.app.android.utils;

/**
 * Distance and calorie helpers for a ride.
 */
public class LocationUtils {

    private static final double EARTH_RADIUS_M = 6371000d;

    /**
     * kcal per kg of body weight per km ridden without assist.
     */
    private static final double KCAL_PER_KG_KM = 0.3d;

    /**
     * Great-circle (haversine) distance between two points, in metres.
     */
    public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double dLat = radLat2 - radLat1;
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1d, Math.sqrt(a)));
    }

    /**
     * kcal burnt riding at speedKmh for hours with the given body weight: proportional to the
     * distance (speed x time) and to the weight. Each assist level (gear 0..5) takes 10 % off the
     * rider's effort.
     */
    public static double getCalorie(double speedKmh, double weightKg, double hours, int gear) {
        int level = Math.max(0, Math.min(5, gear));
        double effort = 1d - 0.1d * level;
        return KCAL_PER_KG_KM * weightKg * speedKmh * hours * effort;
    }
}
