/*
 * Pairs the agree and disagree verdicts with the string codes returned by getValue.
 */
package galvalio.app.android.types;

public enum BicycleVerdictEnum {
	AGREE("agree"), DISAGREE("disagree");
	private String value;

	private BicycleVerdictEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
