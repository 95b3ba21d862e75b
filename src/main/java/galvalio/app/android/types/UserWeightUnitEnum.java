/*
 * Offers kilogram and pound weight units as the codes "kg" and "lb".
 */
package galvalio.app.android.types;

public enum UserWeightUnitEnum {
	KG("kg"), LB("lb");
	private String value;

	UserWeightUnitEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

}
