/*
 * Maps two alternative login constants to the short codes "FB" and "G+".
 */
package galvalio.app.android.types;

public enum OtherWayLoginEnum {
	FEEDBACK("FB"), GOOGLE("G+");
	private String value;

	OtherWayLoginEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

}
