/*
 * Names the two account kinds, email and telephone, with their string codes.
 */
package galvalio.app.android.types;

public enum AccountTypesEnum {
	EMAIL("email"), TELEPHONE("telephone");
	private String value;

	AccountTypesEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

}
