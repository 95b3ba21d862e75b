/*
 * Pairs REQ and RSP with the lowercase strings returned by getValue.
 */
package galvalio.app.android.types;

public enum BicycleListTyepEnum {
	REQ("req"), RSP("rsp");
	private String value;

	private BicycleListTyepEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
