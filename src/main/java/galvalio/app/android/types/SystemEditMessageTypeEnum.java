/*
 * Pairs the delete and read actions with the strings returned by getValuse.
 */
package galvalio.app.android.types;

public enum SystemEditMessageTypeEnum {
	DELETE("delete"), READ("read");
	private String valuse;

	private SystemEditMessageTypeEnum(String valuse) {
		this.valuse = valuse;
	}

	public String getValuse() {
		return valuse;
	}

}
