/*
 * Names the bike to unbind only by its serial number, which is kept exactly as set.
 */
package galvalio.app.android.entity.request;

/**
 * Unbinds a bike.
 */
public class B00003Req extends BasicReq {

    private String serialNumber;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}
