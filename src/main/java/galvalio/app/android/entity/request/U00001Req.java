package galvalio.app.android.entity.request;

/**
 * Edits the profile. A field left null is not sent, and the server keeps its value; height and
 * weight are boxed for that reason.
 */
public class U00001Req extends BasicReq {

    /** UserSexEnum value */
    private String sex;
    private String name;
    /** yyyy-MM-dd */
    private String birthday;
    private String address;
    /** path returned by S00001 */
    private String head;
    /** UserHeightUnitEnum value */
    private String heightUnit;
    /** UserWeightUnitEnum value */
    private String weightUnit;
    /** cm, whatever the unit */
    private Double height;
    /** kg, whatever the unit */
    private Double weight;

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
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

    public Double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public Double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }
}
