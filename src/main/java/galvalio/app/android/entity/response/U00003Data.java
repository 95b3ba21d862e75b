/*
 * Holds the reply that pairs the caller's profile with three notification switches, as two nested
 * objects that arrive together in one data part. U00003DataUserInfo has the fields U00001Req
 * sends, plus id, email, facebookId and googleId. Its height and weight are primitive doubles
 * rather than boxed ones, so a missing value reads as 0.0 instead of null. U00003DataSetup keeps
 * each switch as a string rather than a boolean, so code compares it with the enum's values. Both
 * nested classes implement Serializable and hold only strings and doubles, so either one can be
 * serialized on its own.
 */
package galvalio.app.android.entity.response;

import android.content.Context;

import java.io.Serializable;

/**
 * The caller's profile and notification setup.
 */
public class U00003Data extends BasicData {

    /**
     * Null when the reply omits it, so guard getUserInfo() before reading its fields; getSetup()
     * needs the same check.
     */
    private U00003DataUserInfo userInfo;
    private U00003DataSetup setup;

    public U00003DataUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(U00003DataUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public U00003DataSetup getSetup() {
        return setup;
    }

    public void setSetup(U00003DataSetup setup) {
        this.setup = setup;
    }

    public static class U00003DataUserInfo implements Serializable {

        private String id;
        private String name;
        private String email;
        /** a path on the API host */
        private String head;
        /** UserSexEnum value, empty when unknown */
        private String sex;
        /** yyyy-MM-dd */
        private String birthday;
        private String address;
        /** cm */
        private double height;
        /** kg */
        private double weight;
        /** UserHeightUnitEnum value */
        private String heightUnit;
        /** UserWeightUnitEnum value */
        private String weightUnit;
        private String facebookId;
        private String googleId;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        /**
         * The name as given; it may be null.
         */
        public String getName(Context context) {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getHead() {
            return head;
        }

        public void setHead(String head) {
            this.head = head;
        }

        /**
         * May return an empty string as well as null, so a null check alone misses the unknown
         * case.
         */
        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        /**
         * In cm regardless of heightUnit, so showing it in inches means dividing by 2.54; 180
         * becomes about 70.9.
         */
        public double getHeight() {
            return height;
        }

        public void setHeight(double height) {
            this.height = height;
        }

        /**
         * In kg regardless of weightUnit, so 70 kg shown in pounds becomes about 154.3.
         */
        public double getWeight() {
            return weight;
        }

        public void setWeight(double weight) {
            this.weight = weight;
        }

        public String getHeightUnit() {
            return heightUnit;
        }

        public void setHeightUnit(String heightUnit) {
            this.heightUnit = heightUnit;
        }

        public String getWeightUnit() {
            return weightUnit;
        }

        public void setWeightUnit(String weightUnit) {
            this.weightUnit = weightUnit;
        }

        public String getFacebookId() {
            return facebookId;
        }

        public void setFacebookId(String facebookId) {
            this.facebookId = facebookId;
        }

        public String getGoogleId() {
            return googleId;
        }

        public void setGoogleId(String googleId) {
            this.googleId = googleId;
        }
    }

    /**
     * The notification switches, each UserTransmitEnum value "open" or "close".
     */
    public static class U00003DataSetup implements Serializable {

        /**
         * Each switch is compared as a string with the enum values. A switch missing from the
         * reply stays null and matches neither value.
         */
        private String powerLevel;
        private String bicycleUse;
        private String general;

        public String getPowerLevel() {
            return powerLevel;
        }

        public void setPowerLevel(String powerLevel) {
            this.powerLevel = powerLevel;
        }

        public String getBicycleUse() {
            return bicycleUse;
        }

        public void setBicycleUse(String bicycleUse) {
            this.bicycleUse = bicycleUse;
        }

        public String getGeneral() {
            return general;
        }

        public void setGeneral(String general) {
            this.general = general;
        }
    }
}
