/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps.model.LatLngBounds).
 * Holds the south-west and north-east corners of a camera area.
 */
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
