/*
 * Holds a serial number and a bmaMeter string from the reply. Both are read as given and are null
 * when the reply omits them.
 */
package galvalio.app.android.entity.response;

public class B000012Data extends BasicData {

    private String serialNumber;
    private String bmaMeter;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getBmaMeter() {
        return bmaMeter;
    }

    public void setBmaMeter(String bmaMeter) {
        this.bmaMeter = bmaMeter;
    }
}
