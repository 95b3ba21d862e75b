/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps.model.Marker).
 * A recorded marker on the stand-in GoogleMap: icon, position, title and anchor.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final BitmapDescriptor icon;
    private final LatLng position;
    private final String title;
    private float anchorU = 0.5f;
    private float anchorV = 1f;

    public Marker(MarkerOptions options) {
        icon = options.getIcon();
        position = options.getPosition();
        title = options.getTitle();
    }

    public void setAnchor(float anchorU, float anchorV) {
        this.anchorU = anchorU;
        this.anchorV = anchorV;
    }

    public String getTitle() {
        return title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }
}
