/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps.CameraUpdate).
 * A value holder for a camera move: a target and zoom, or bounds and padding.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final LatLng target;
    private final LatLngBounds bounds;
    private final float zoom;
    private final int padding;

    CameraUpdate(LatLng target, LatLngBounds bounds, float zoom, int padding) {
        this.target = target;
        this.bounds = bounds;
        this.zoom = zoom;
        this.padding = padding;
    }

    public LatLng getTarget() {
        return target;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public float getZoom() {
        return zoom;
    }

    public int getPadding() {
        return padding;
    }
}
