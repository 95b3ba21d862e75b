/*
 * Does not extend BasicData but implements Serializable. lat and lng are primitive doubles, so a
 * value missing from the reply reads as 0.0, not null.
 */
package galvalio.app.android.entity.response;

import java.io.Serializable;

/**
 * The last reported position of a bike (B00009Data.bicycleStatus).
 */
public class B00009DataBicycleStatusData implements Serializable {

    private double lat;
    private double lng;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
