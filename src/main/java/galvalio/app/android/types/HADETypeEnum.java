/*
 * Holds one constant, HADE, whose getValue string is "head".
 */
package galvalio.app.android.types;

public enum HADETypeEnum {
	
	HADE("head");
	private String value;
	
	private HADETypeEnum(String value){
		this.value = value;
	}
	public String getValue(){
		return value;
	}

}
