/*
 * Lists four system types with their string codes.
 */
package galvalio.app.android.types;

public enum SystemTypeEnum {
	NOR("nor"), BIKEAUTH("bikeAuth"), TROUBLE("trouble"), BLUETOOTHCONNECTION("bluetoothConnection");
	private String value = null;

	private SystemTypeEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Matches constant names, not codes: "NOR" gives NOR, but "nor", null or unknown text makes
	 * valueOf throw, so the result is null.
	 */
	public static SystemTypeEnum getEnum(String value) {
		try {
			return SystemTypeEnum.valueOf(value);
		} catch (Exception e) {
			return null;
		}
	}

}
