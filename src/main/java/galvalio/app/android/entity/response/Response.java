package galvalio.app.android.entity.response;

/**
 * The envelope of every reply: {"status":"success","code":"200","msg":"OK","data":{...}}.
 * Built by GsonUtil.fromJson with data of the requested type.
 */
public class Response<T> {

    /** "success" or "failure" */
    private String status;
    /** a string, e.g. "200", "401", "403", "101" or "400" */
    private String code;
    /** readable text in the requested language */
    private String msg;
    private T data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
