/*
 * Lists the three record states, use, pause and free, as lowercase string codes.
 */
package galvalio.app.android.types;

public enum BicycleRecordstateEnum {
	USE("use"), PAUSE("pause"), FREE("free");
	private String value;

	private BicycleRecordstateEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
