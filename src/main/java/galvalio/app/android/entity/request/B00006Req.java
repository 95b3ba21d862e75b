package galvalio.app.android.entity.request;

/**
 * Reads the caller's bind status of a bike.
 */
public class B00006Req extends BasicReq {

    private String serialNumber;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}
