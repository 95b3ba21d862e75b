package galvalio.app.android.entity.response;

import java.util.List;

public class S00001Data extends BasicData {

    /** one path per uploaded file, in the order sent */
    private List<String> urls;

    public List<String> getUrls() {
        return urls;
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
    }
}
