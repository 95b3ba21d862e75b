/*
 * Offers centimetre and inch height units as the codes "cm" and "in".
 */
package galvalio.app.android.types;

public enum UserHeightUnitEnum {
	CM("cm"), IN("in");
	private String value;

	UserHeightUnitEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

}
