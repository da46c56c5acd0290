/*
 * Holds one mutable name and value pair of a license entry. Both fields may stay null through the
 * empty constructor, and toString returns only the name.
 */
package oz.system2;

public class LicenseItem{
	
	private String name;
	
	private String value;
	
	public LicenseItem(String name, String value){
		this.name = name;
		this.value = value;
		
	}
	
	public LicenseItem(){
		//do nothing
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	@Override
	public String toString(){
		return name ;
	}

}
