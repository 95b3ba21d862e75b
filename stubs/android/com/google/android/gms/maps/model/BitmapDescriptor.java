/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps.model.BitmapDescriptor).
 * Keeps the drawable resource id of a marker icon.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
