package galvalio.app.android.entity.response;

import java.util.List;

public class S00003Data extends BasicData  {


    /**
     * Null until set, not an empty list; callers must check before iterating.
     */
    private List<S00003DataListData> list;
    public List<S00003DataListData> getList() {
        return list;
    }
    public void setList(List<S00003DataListData> list) {
        this.list = list;
    }



    /**
     * Non-static inner class, so it needs an enclosing S00003Data to construct. Same fields as
     * FQABean and S00004DataListData, but unrelated types, so no assignment between them.
     */
    public class S00003DataListData{
        private String id;
        private String contentQ;
        /**
         * Image lists start null, not empty.
         */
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
