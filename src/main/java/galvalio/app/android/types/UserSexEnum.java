package galvalio.app.android.types;

/**
 * getValue gives the lowercase key: MALE returns "male", FEMALE returns "female".
 */
public enum UserSexEnum {
	MALE("male"), FEMALE("female");
	private String value;

	UserSexEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

}
