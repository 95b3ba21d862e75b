package galvalio.app.android.entity.request;

/**
 * Marks messages read or deletes them.
 */
public class S00006Req extends BasicReq {

    /** SystemEditMessageTypeEnum value */
    private String type;
    /** a message id, or SystemMessageIdEnum value for every message */
    private String msg;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
