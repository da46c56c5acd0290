/*
 * Keeps an output device mode with scale, offset, density, sharpness and a label, and turns a
 * device type name into the integer mode, where 0 means no device type.
 */
package oz.viewer.settings2;

public class DeviceSettings 
extends SettingsBase 
{
   
    private int mode = 0;
	private int scale = 1;
	private int offset = 0;  
	private int density = 1;  
	private int sharpness = 0;
	private String label = "";
	
	public DeviceSettings(ViewerContext context) { 
		 super(context);
		
	}
	
	/**
	 * Copies the six device fields into s by direct assignment.
	 */
	public void copyTo(DeviceSettings s) {
		s.mode = mode;
		s.scale = scale;
		s.offset = offset;
		s.density = density;
		s.sharpness = sharpness;
		s.label = label;
    }
	
 	/**
 	 * Lowercases the name and maps it to a code, so "Monitor" gives 1 and "device4mobile" gives 3,
 	 * the same as "device"; any other name gives 0, which isEnabled treats as off, and a null
 	 * value throws at toLowerCase.
 	 */
 	public static int parseDeviceType(String value) {
		String s = value.toLowerCase();
		int n = 0; 		 
  		
		if (s.equals("monitor")) {
			n = 1;
		} else  if (s.equals("eink")) {
			n = 2;
		} else  if (s.equals("device") || s.equals("device4mobile")) {
			n = 3;
		} else  if (s.equals("device4pc")) {
			n = 7;
		} else  if (s.equals("device4monitor")) {
			n = 4;
		} else  if (s.equals("subscreen")) {
			n = 5;
		} else  if (s.equals("submonitor")) {
			n = 6;
		} else  if (s.equals("subscreen4monitor")) {
			n = 8;
		}
		
		return n; 
	}
	
    /** a device type is set (parseDeviceType gave a non-zero mode) */
    public boolean isEnabled() {
        return mode != 0;
    }

    public int getDensity() {  
        return density;
    }

    public int getSharpness() {  
        return sharpness;
    }
	
	public String getLabel() {  
    	return label;
    }
	
	
	 
}
