/*
 * Runs as a started service that registers one listener with both the GPS and network providers
 * and turns every fix it hears into a broadcast carrying latitude and longitude. onStartCommand
 * fetches the LocationManager lazily and registers the listener once. On each start it also pushes
 * the newest cached fix, chosen by getLastKnownLocation. sendLocation is the single path to the
 * broadcast, and onDestroy unregisters the listener.
 */
package galvalio.app.android.flow.console;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

/**
 * Started (never bound) while the console runs. Every GPS or network fix is broadcast at once
 * to ConsoleActivity with the "lat" and "lng" extras.
 */
public class LocationService extends Service {

    /**
     * Used as the intent action of every broadcast, so a receiver must filter on this exact
     * string.
     */
    public static final String ACTION_LOCATION = "com.flow.console.ConsoleActivity";
    /**
     * Minimum interval between updates, in ms; the distance threshold passed with it is 0, so
     * small movements are never filtered out.
     */
    private static final long MIN_TIME_MS = 1000;

    private LocationManager mLocationManager;
    /**
     * Becomes true once at least one provider accepted the listener, which keeps repeated starts
     * from registering it again.
     */
    private boolean isRequesting = false;

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Live fixes take the same path as cached ones, so receivers cannot tell them apart.
            sendLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service can only be used through startService.
        return null;
    }

    /**
     * Every start (the console starts it again when the GPS setting changes) re-sends the newest
     * known fix; updates are requested only once.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // getSystemService may return null; then nothing is requested or sent on this start, but
        // the service is still sticky.
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }
        if (mLocationManager != null) {
            if (!isRequesting) {
                boolean gps = requestUpdates(LocationManager.GPS_PROVIDER);
                boolean network = requestUpdates(LocationManager.NETWORK_PROVIDER);
                // If both providers fail (no permission or no such provider), this stays false and
                // the next start tries again, for example after permission is granted.
                isRequesting = gps || network;
            }
            // Sent on every start, even when updates are already running, so a receiver gets a
            // position without waiting for the next fix; a null fix is dropped in sendLocation.
            sendLocation(getLastKnownLocation());
        }
        // START_STICKY asks the system to recreate the service after it is killed; the intent may
        // then be null, which is never read here.
        return START_STICKY;
    }

    /**
     * Returns true only when the manager accepted the listener for this provider; a missing
     * permission or unknown provider is logged and gives false instead of throwing.
     */
    private boolean requestUpdates(String provider) {
        try {
            mLocationManager.requestLocationUpdates(provider, MIN_TIME_MS, 0, mLocationListener);
            return true;
        } catch (SecurityException e) {
            Log.d("TAG", "LocationService__no permission for " + provider);
        } catch (IllegalArgumentException e) {
            Log.d("TAG", "LocationService__no provider " + provider);
        }
        return false;
    }

    /**
     * Picks the newer of the two cached fixes by timestamp: GPS at t=1000 and network at t=2000
     * returns the network fix, while a tie keeps GPS because it is checked first; null when
     * neither provider has one.
     */
    private Location getLastKnownLocation() {
        Location best = null;
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        for (String provider : providers) {
            try {
                Location location = mLocationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // Missing permission or provider: no last fix from it.
            }
        }
        return best;
    }

    /**
     * Null fixes are dropped, so no broadcast is sent without coordinates.
     */
    private void sendLocation(Location location) {
        if (location == null) {
            return;
        }
        Intent intent = new Intent(ACTION_LOCATION);
        // Extras are doubles, so receivers must read them with getDoubleExtra.
        intent.putExtra("lat", location.getLatitude());
        intent.putExtra("lng", location.getLongitude());
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        if (mLocationManager != null) {
            try {
                // Unregistering stops provider callbacks that would otherwise keep arriving after
                // the service is gone.
                mLocationManager.removeUpdates(mLocationListener);
            } catch (SecurityException e) {
                // Nothing was registered without the permission.
            }
        }
        isRequesting = false;
        super.onDestroy();
    }
}
