/*
 * Holds a component value and an extra parameter as text; it extends no settings class, its
 * constructor ignores the context, and copyTo sets both fields on the target.
 */
package oz.viewer.settings2;

 public class UserComponentSettings 
 {
    private String value = "";

	// values read by SettingsApplier
	/** usercomponent.extraparam */
	private String extraParam = "";

	
	 public UserComponentSettings(ViewerContext context) { 
		 
	 }

    public void setValue(String text) {
		this.value = text;
	} 
   
    public String getValue() {   
		return value; 
	}
	
	public void copyTo(UserComponentSettings h) {
		h.setValue(value); 
		h.extraParam = this.extraParam;
	}
 


	public void setExtraParam(String value) {
		this.extraParam = value;
	}

	public String getExtraParam() {
		return extraParam;
	}
}
