/*
 * Sends only the bike's serial number, and the setter keeps that string exactly as given.
 */
package galvalio.app.android.entity.request;

/**
 * Binds a bike.
 */
public class B00001Req extends BasicReq {

    private String serialNumber;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}
