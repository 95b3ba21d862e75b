/*
 * Pairs OPEN and CLOSE with the lowercase codes returned by getValue.
 */
package galvalio.app.android.types;

public enum UserTransmitEnum {
	OPEN("open"), CLOSE("close");
	private String value;

	UserTransmitEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

}
