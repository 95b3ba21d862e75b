/*
 * Sends a serial number with a position and a battery level. lat and lng are primitive doubles, so
 * a request whose position was never set carries 0.0 for both rather than leaving them out. The
 * battery level is a whole number, so a reading such as 84.6 must be rounded or cut before
 * setElectricity.
 */
package galvalio.app.android.entity.request;

/**
 * Reports the bike's position and battery.
 */
public class B00007Req extends BasicReq {

    private String serialNumber;
    private double lat;
    private double lng;
    /** battery level in percent */
    private int electricity;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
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

    public int getElectricity() {
        return electricity;
    }

    public void setElectricity(int electricity) {
        this.electricity = electricity;
    }
}
