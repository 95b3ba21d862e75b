/*
 * Pairs a serial number with the new remark name, and an empty remarkName is stored as it is. When
 * the name read back in U00002Data is empty, getRemarkName(Context) returns null for it.
 */
package galvalio.app.android.entity.request;

/**
 * Sets the remark name of a bike.
 */
public class B00002Req extends BasicReq {

    private String serialNumber;
    private String remarkName;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }
}
