/*
 * Response holding a list of question-and-answer entries with the same seven fields as S00003Data
 * and FQABean. Its entry type is still a separate class, so entries cannot move between an
 * S00003Data list and this one without copying.
 */
package galvalio.app.android.entity.response;

import java.util.List;

public class S00004Data extends BasicData {


    /**
     * Null until set. The getter returns this same list object, so edits through it change the
     * response.
     */
    private List<S00004DataListData> list;
    public List<S00004DataListData> getList() {
        return list;
    }
    public void setList(List<S00004DataListData> list) {
        this.list = list;
    }



    /**
     * Each value stays a raw string or string list with no parsing. As a non-static inner class,
     * it needs an enclosing S00004Data to be created in code.
     */
    public class S00004DataListData {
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
}
