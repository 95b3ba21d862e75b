package galvalio.app.android.types;

/**
 * The type part of an S00001 upload. getValue gives the lowercase key: FEEDBACK returns "feedback".
 */
public enum FileTypeEnum {
	FEEDBACK("feedback");
	private String value;

	FileTypeEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

}
