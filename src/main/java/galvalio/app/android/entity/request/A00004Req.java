/*
 * Request carrying a single bicycleCode string on top of the empty BasicReq.
 */
package galvalio.app.android.entity.request;

public class A00004Req extends BasicReq {

    private String bicycleCode;

    public String getBicycleCode() {
        return bicycleCode;
    }

    public void setBicycleCode(String bicycleCode) {
        this.bicycleCode = bicycleCode;
    }
}
