package galvalio.app.android.entity;

import java.io.Serializable;

/**
 * One point of a ride, stored every 10 s of riding. Sent in B00008 and read back in H00001.
 */
public class TrackBean implements Serializable {

    /** battery level in percent */
    private int electricity;
    private double lat;
    private double lng;
    /** km/h */
    private double speed;
    /** BicycleRecordstateEnum value: "use", "pause" or "free" */
    private String status;
    /** epoch ms */
    private long time;

    public int getElectricity() {
        return electricity;
    }

    public void setElectricity(int electricity) {
        this.electricity = electricity;
    }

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

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
