/*
 * Holds one style name, an empty string until setName replaces it.
 */
package oz.export.model.text;

public class StyleRef {
	private String name = ""; // 스타일이름

	public StyleRef() {
		
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
}
