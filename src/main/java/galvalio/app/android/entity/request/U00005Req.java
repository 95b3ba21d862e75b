/*
 * Request with three free-text string fields: powerLevel, general and bicycleUse. The fields have
 * package access, so code in the request package can set them without the setters.
 */
package galvalio.app.android.entity.request;

public class U00005Req extends BasicReq {



    /**電量*/
    String powerLevel;
    /**使用狀況*/
    String general;
    /**車子使用狀況*/
    String bicycleUse;



    public String getPowerLevel() {
        return powerLevel;
    }

    public void setPowerLevel(String powerLevel) {
        this.powerLevel = powerLevel;
    }

    public String getGeneral() {
        return general;
    }

    public void setGeneral(String general) {
        this.general = general;
    }

    public String getBicycleUse() {
        return bicycleUse;
    }

    public void setBicycleUse(String bicycleUse) {
        this.bicycleUse = bicycleUse;
    }


}
