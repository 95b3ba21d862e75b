/*
 * Pages through the list with two string fields, so numbers must be turned into text first; for
 * example, the second page is sent as "2".
 */
package galvalio.app.android.entity.request;

/**
 * Lists the caller's tail lights.
 */
public class B000014Req extends BasicReq {

    /** from 1 */
    private String pageNum;
    private String pageSize;

    public String getPageNum() {
        return pageNum;
    }

    public void setPageNum(String pageNum) {
        this.pageNum = pageNum;
    }

    public String getPageSize() {
        return pageSize;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }
}
