/*
 * Response holding a list of authorization entries. Each entry pairs an authorizationId with a
 * requester nickname and a responder nickname, the same three fields as S00005Data's bikeAuth
 * payload.
 */
package galvalio.app.android.entity.response;

import java.util.List;

public class B00005Data extends BasicData  {


    /**
     * Null until set; it is never replaced with an empty list.
     */
    private List<B00005DataListData> list;
    public List<B00005DataListData> getList() {
        return list;
    }
    public void setList(List<B00005DataListData> list) {
        this.list = list;
    }



    /**
     * A non-static inner class, so creating one in code needs an enclosing instance, as in
     * outer.new B00005DataListData().
     */
    public class B00005DataListData {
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
}
