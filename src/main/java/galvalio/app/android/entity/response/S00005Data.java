/*
 * Response holding a list of notification records. Each record has an id, title, content, date,
 * read flag, type and receiverId, plus an ext payload. The payload has four optional parts: a nor
 * part with a url, a bike authorization part, a Bluetooth connection part and a trouble part.
 * Every inner class implements Serializable. Because they are non-static, serializing one also
 * writes its enclosing S00005Data, which is serializable through BasicData.
 */
package galvalio.app.android.entity.response;

import java.io.Serializable;
import java.util.List;

/**
 * 新增系統更新到Firebase(斷線/連線通知/提醒/車子通知)
 */

public class S00005Data extends BasicData  {


    /**
     * Entries are S00005DataList records, not S00005DataListData, which is the type of each
     * record's ext payload.
     */
    private List<S00005DataList> list;

    public List<S00005DataList> getList() {
        return list;
    }

    public void setList(List<S00005DataList> list) {
        this.list = list;
    }

    /**
     * Holds four optional sub-objects. Any of them may be null, and nothing here ties a record's
     * type to which one is filled, so readers must check each for null.
     */
    public class S00005DataListData implements Serializable {

        private S00005DataListDataNor nor;
        private S00005DataListDataBikeAuth bikeAuth;
        private S00005DataListDataBluetoothConnection bluetoothConnection;
        private S00005DataListDataTrouble trouble;

        public S00005DataListDataNor getNor() {
            return nor;
        }

        public void setNor(S00005DataListDataNor nor) {
            this.nor = nor;
        }

        public S00005DataListDataBikeAuth getBikeAuth() {
            return bikeAuth;
        }

        public void setBikeAuth(S00005DataListDataBikeAuth bikeAuth) {
            this.bikeAuth = bikeAuth;
        }

        public S00005DataListDataBluetoothConnection getBluetoothConnection() {
            return bluetoothConnection;
        }

        public void setBluetoothConnection(S00005DataListDataBluetoothConnection bluetoothConnection) {
            this.bluetoothConnection = bluetoothConnection;
        }

        public S00005DataListDataTrouble getTrouble() {
            return trouble;
        }

        public void setTrouble(S00005DataListDataTrouble trouble) {
            this.trouble = trouble;
        }
    }

    /**
     * Carries an authorizationId with requester and responder nicknames, the same three fields as
     * a B00005Data entry.
     */
    public class S00005DataListDataBikeAuth  implements Serializable {

        private String authorizationId;
        private String reqNickname;
        private String rspNickname;



        public String getAuthorizationId() {
            return authorizationId;
        }

        public void setAuthorizationId(String authorizationId) {
            this.authorizationId = authorizationId;
        }

        public String getReqNickname() {
            return reqNickname;
        }

        public void setReqNickname(String reqNickname) {
            this.reqNickname = reqNickname;
        }

        public String getRspNickname() {
            return rspNickname;
        }

        public void setRspNickname(String rspNickname) {
            this.rspNickname = rspNickname;
        }
    }

    /**
     * Carries only the serialNumber of the device this part refers to. The field has package
     * access.
     */
    public class S00005DataListDataBluetoothConnection  implements Serializable {

        String serialNumber;


        public String getSerialNumber() {
            return serialNumber;
        }

        public void setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
        }
    }

    /**
     * Same shape as the connection part: just a package-access serialNumber string.
     */
    public class S00005DataListDataTrouble  implements Serializable {

        String serialNumber;


        public String getSerialNumber() {
            return serialNumber;
        }

        public void setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
        }
    }

    /**
     * Carries a single url string, kept unparsed.
     */
    public class S00005DataListDataNor  implements Serializable {

        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * One notification record. All values except isRead and ext are plain strings.
     */
    public class S00005DataList  implements Serializable{

        private String id;
        private String title;
        private String content;
        /**
         * Kept as text; no date format is parsed or enforced here.
         */
        private String date;
        /**
         * An int rather than a boolean, so it is 0 when never set; this class defines no meaning
         * for other values.
         */
        private int isRead;
        private String type;
        private String receiverId;
        /**
         * Null until set, so check it before reading any sub-object.
         */
        private S00005DataListData ext;


        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public int getIsRead() {
            return isRead;
        }

        public void setIsRead(int isRead) {
            this.isRead = isRead;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public S00005DataListData getExt() {
            return ext;
        }

        public void setExt(S00005DataListData ext) {
            this.ext = ext;
        }

        public String getReceiverId() {
            return receiverId;
        }

        public void setReceiverId(String receiverId) {
            this.receiverId = receiverId;
        }
    }
}
