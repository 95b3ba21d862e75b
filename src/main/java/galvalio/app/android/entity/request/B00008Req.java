package galvalio.app.android.entity.request;

import galvalio.app.android.entity.TrackBean;

import java.util.List;

/**
 * Uploads one ride. Not final: TrickCacheBean extends it to cache rides that are not sent yet.
 * No elapsedTime is sent; the server takes it from startTime and endTime.
 */
public class B00008Req extends BasicReq {

    private String serialNumber;
    /** yyyy-MM-dd HH:mm:ss, device local time */
    private String startTime;
    /** yyyy-MM-dd HH:mm:ss, device local time */
    private String endTime;
    /** km */
    private double mileage;
    private double kcal;
    private List<TrackBean> track;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public double getMileage() {
        return mileage;
    }

    public void setMileage(double mileage) {
        this.mileage = mileage;
    }

    public double getKcal() {
        return kcal;
    }

    public void setKcal(double kcal) {
        this.kcal = kcal;
    }

    public List<TrackBean> getTrack() {
        return track;
    }

    public void setTrack(List<TrackBean> track) {
        this.track = track;
    }
}
