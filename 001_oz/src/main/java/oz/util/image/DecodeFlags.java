package oz.util.image;

/**
 * Diese Klasse enthält Informationen zur Dekodierung einer Bilddatei.
 */
public class DecodeFlags {
	
	/**
	 * Neither flag has a setter, so both stay false.
	 */
	private boolean palette;
	private boolean transparent;
	
	public boolean isTransparent() {
		return transparent;
	}
	
	public boolean hasPalette() {
		return palette;
	}
	
}
