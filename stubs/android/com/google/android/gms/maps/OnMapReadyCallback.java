/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps.OnMapReadyCallback).
 * Called by SupportMapFragment.getMapAsync once the recording GoogleMap is ready.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
