package galvalio.app.android.entity;

import java.util.List;

/**
 * The scanner's "result" extra, e.g. {"code":0,"data":["text read"]}. Code 0 means a text was
 * read; the first entry of data is that text.
 */
public class QrResultBean {

    private int code;
    private List<String> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<String> getData() {
        return data;
    }

    public void setData(List<String> data) {
        this.data = data;
    }
}
