/*
 * Holds one question-and-answer entry. Each side has text content, a list of image strings and a
 * contact string, and the id joins the two sides. Unlike the other beans here it does not
 * implement Serializable. Its fields match the entry types in S00003Data and S00004Data one for
 * one, so copying between them is a field-by-field copy.
 */
package galvalio.app.android.entity;

import java.util.List;

public class FQABean {
    private String id;
    private String contentQ;
    private List<String> imagesQ;
    private String contactQ;

    private String contentA;
    private List<String> imagesA;
    private String contactA;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContentQ() {
        return contentQ;
    }

    public void setContentQ(String contentQ) {
        this.contentQ = contentQ;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes made through it change this
     * bean. The result is null until set.
     */
    public List<String> getImagesQ() {
        return imagesQ;
    }

    public void setImagesQ(List<String> imagesQ) {
        this.imagesQ = imagesQ;
    }

    public String getContactQ() {
        return contactQ;
    }

    public void setContactQ(String contactQ) {
        this.contactQ = contactQ;
    }

    public String getContentA() {
        return contentA;
    }

    public void setContentA(String contentA) {
        this.contentA = contentA;
    }

    public List<String> getImagesA() {
        return imagesA;
    }

    public void setImagesA(List<String> imagesA) {
        this.imagesA = imagesA;
    }

    public String getContactA() {
        return contactA;
    }

    public void setContactA(String contactA) {
        this.contactA = contactA;
    }
}
