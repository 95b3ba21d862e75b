/*
 * Holds a single constant, ALL, exposing the string "all" through getValuse.
 */
package galvalio.app.android.types;

public enum SystemMessageIdEnum {
	
	ALL("all");
	private String valuse;
	private SystemMessageIdEnum(String valuse){
		
	this.valuse = valuse;	
	}
	public String getValuse() {
		return valuse;
	}

}
