/*
 * Sends the feedback text, a contact string and image paths. The images must first be uploaded
 * with an S00001Req, and the urls from its S00001Data reply go into setImages in the same order.
 */
package galvalio.app.android.entity.request;

import java.util.List;

/**
 * Sends feedback.
 */
public class S00002Req extends BasicReq {

    private String detail;
    private String contact;
    /** paths returned by S00001 */
    private List<String> images;

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }
}
