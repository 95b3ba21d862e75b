/*
 * Request carrying bmaMeter and bmaBattery strings, the same two readings BluetoothBean holds. The
 * values pass through without conversion or validation.
 */
package galvalio.app.android.entity.request;

/**
 * 更新智慧尾燈里程(每公里/20KM結束後)
 */
public class B000012Req extends BasicReq {

    private String bmaMeter;
    private String bmaBattery;


    public String getBmaMeter() {
        return bmaMeter;
    }

    public void setBmaMeter(String bmaMeter) {
        this.bmaMeter = bmaMeter;
    }

    public String getBmaBattery() {
        return bmaBattery;
    }

    public void setBmaBattery(String bmaBattery) {
        this.bmaBattery = bmaBattery;
    }
}
