/*
 * Stand-in for Google Play services location (com.google.android.gms.location.LocationServices).
 * Only the API token passed to GoogleApiClient.Builder.addApi.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api<?> API = new Api<Void>("LocationServices.API");

    private LocationServices() {
    }
}
