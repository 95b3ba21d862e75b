/*
 * Request carrying entryId, nickname, bmaBattery and serialNumber strings, the same four values a
 * TailLightBean holds. Here the accessors are spelled getNickname and setNickname, while
 * TailLightBean uses getNickName and setNickName.
 */
package galvalio.app.android.entity.request;

/**
 * 智慧尾燈設定公里間隔
 */
public class B000016Req extends BasicReq {

    private String entryId;
    private String nickname;
    private String bmaBattery;
    private String serialNumber;

    public String getEntryId() {
        return entryId;
    }

    public void setEntryId(String entryId) {
        this.entryId = entryId;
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

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}
