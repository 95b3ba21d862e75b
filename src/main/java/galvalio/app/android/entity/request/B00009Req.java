/*
 * Asks about one bike by its serial number, and the setter stores that string unchanged.
 */
package galvalio.app.android.entity.request;

/**
 * Reads the bike's last reported status.
 */
public class B00009Req extends BasicReq {

    private String serialNumber;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}
