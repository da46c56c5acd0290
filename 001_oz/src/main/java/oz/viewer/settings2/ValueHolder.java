package oz.viewer.settings2;

 /**
  * Holds one string value; the context argument is not used.
  */
 public class ValueHolder 
 {
    private String value = "";

	// values read by SettingsApplier
	/** usercomponent.extraparam */
	private String extraParam = "";

	
	 public ValueHolder(ViewerContext context) { 
		 
	 }

    public void setValue(String text) {
		this.value = text;
	} 
   
    public String getValue() {   
		return value; 
	}
	
	public void copyTo(ValueHolder h) {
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
