/*
 * Carries three strings: the light's serial number, the nickname to show for it and the bmaBattery
 * value. Each setter stores its argument unchanged, and nothing here checks that the serial number
 * is present.
 */
package galvalio.app.android.entity.request;

/**
 * Adds a tail light.
 */
public class B000013Req extends BasicReq {

    private String serialNumber;
    private String nickname;
    private String bmaBattery;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getBmaBattery() {
        return bmaBattery;
    }

    public void setBmaBattery(String bmaBattery) {
        this.bmaBattery = bmaBattery;
    }
}
