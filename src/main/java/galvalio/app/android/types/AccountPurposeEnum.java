/*
 * Lists account-flow purposes, each paired with the string code returned by getValue.
 */
package galvalio.app.android.types;

public enum AccountPurposeEnum {
	REGISTER("register"), FORGET("forget"), CHANGE_EMAIL("changeEmail");
	private String value;

	AccountPurposeEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

}
