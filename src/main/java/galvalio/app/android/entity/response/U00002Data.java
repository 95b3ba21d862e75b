/*
 * Wraps the list of bikes returned for the caller in two levels: U00002Data holds
 * U00002DataListData entries, and each of those holds its own U00002DataUsersData entries. The
 * server fills every field except the two check flags, which the client sets to mark selections in
 * a list. Both nested classes are Serializable, so a bike entry and its users can go through Java
 * serialization only if the element types of their lists are serializable too.
 */
package galvalio.app.android.entity.response;

import android.content.Context;

import galvalio.app.android.entity.BmaBatteryBean;

import java.io.Serializable;
import java.util.List;

/**
 * The bikes on which the caller is owner or secondary user.
 */
public class U00002Data extends BasicData {

    /**
     * Stays null, not empty, when the reply leaves the list out, so callers check it before
     * iterating.
     */
    private List<U00002DataListData> list;

    public List<U00002DataListData> getList() {
        return list;
    }

    public void setList(List<U00002DataListData> list) {
        this.list = list;
    }

    /**
     * One bike. check is set on the client only.
     */
    public static class U00002DataListData implements Serializable {

        private String serialNumber;
        private String remarkName;
        private String ownerId;
        /** the user who last reported the bike's status */
        private String activeUserId;
        /** yyyy/MM/dd */
        private String linkingTime;
        private String bmaMeter;
        private List<BmaBatteryBean> bmaBatterys;
        /** the owner and the secondary users */
        private List<U00002DataUsersData> users;
        private boolean check;

        public String getSerialNumber() {
            return serialNumber;
        }

        public void setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
        }

        public String getRemarkName() {
            return remarkName;
        }

        /**
         * The remark name, or null when it is empty, so callers can fall back on the serial
         * number.
         */
        public String getRemarkName(Context context) {
            // The null test comes first so length() is never called on null. A missing name and ""
            // both return null, while "Road" returns "Road".
            if (remarkName == null || remarkName.length() == 0) {
                return null;
            }
            return remarkName;
        }

        public void setRemarkName(String remarkName) {
            this.remarkName = remarkName;
        }

        public String getOwnerId() {
            return ownerId;
        }

        public void setOwnerId(String ownerId) {
            this.ownerId = ownerId;
        }

        public String getActiveUserId() {
            return activeUserId;
        }

        public void setActiveUserId(String activeUserId) {
            this.activeUserId = activeUserId;
        }

        /**
         * Slashes separate the parts here, unlike the dashed yyyy-MM-dd dates elsewhere, so a
         * parser needs this exact pattern.
         */
        public String getLinkingTime() {
            return linkingTime;
        }

        public void setLinkingTime(String linkingTime) {
            this.linkingTime = linkingTime;
        }

        public String getBmaMeter() {
            return bmaMeter;
        }

        public void setBmaMeter(String bmaMeter) {
            this.bmaMeter = bmaMeter;
        }

        public List<BmaBatteryBean> getBmaBatterys() {
            return bmaBatterys;
        }

        public void setBmaBatterys(List<BmaBatteryBean> bmaBatterys) {
            this.bmaBatterys = bmaBatterys;
        }

        public List<U00002DataUsersData> getUsers() {
            return users;
        }

        public void setUsers(List<U00002DataUsersData> users) {
            this.users = users;
        }

        /**
         * The reply does not carry this flag, so it reads false after parsing until the client
         * sets it. It is not transient, so serialization keeps it.
         */
        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }
    }

    /**
     * One user of a bike. check is set on the client only.
     */
    public static class U00002DataUsersData implements Serializable {

        private String id;
        private String name;
        /** a path on the API host */
        private String head;
        private boolean check;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getHead() {
            return head;
        }

        public void setHead(String head) {
            this.head = head;
        }

        /**
         * Works like the bike's flag: it is false after parsing, kept through serialization and
         * never filled from the reply.
         */
        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }
    }
}
