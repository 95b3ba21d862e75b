package galvalio.app.android.entity.request;

/**
 * Lists authorization requests.
 */
public class B00005Req extends BasicReq {

    /** BicycleListTyepEnum value: "req" or "rsp" */
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
