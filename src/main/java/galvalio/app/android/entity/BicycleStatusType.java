/*
 * Maps each bicycle binding state to a lowercase-camel string code. name() and getValue() differ
 * in case and spelling, so match incoming codes against getValue(), not valueOf().
 */
package galvalio.app.android.entity;

public enum BicycleStatusType {
    UNBINDED("unbinded"),//未綁定
    MAINUSERBINDED("mainUserBinded"),//主使用者
    SECONDARYUSERBINDED("secondaryUserBinded"),//被授權使用者
    SEONDARYUSERWAITING("secondaryUserWaiting"),//被授權使用者授權中
    SECONDARYUSEREFUSE("secondaryUserRefuse");//被授權使用者收到重綁請求

    private String value;
    private BicycleStatusType(String value){
        this.value=value;
    }
    public String getValue(){
        return value;
    }
}
