/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps.model.Polyline).
 * A recorded line on the stand-in GoogleMap: keeps a copy of its colour and points.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Polyline {

    private final int color;
    private final List<LatLng> points;

    public Polyline(PolylineOptions options) {
        color = options.getColor();
        points = Collections.unmodifiableList(new ArrayList<>(options.getPoints()));
    }

    public int getColor() {
        return color;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
