/*
 * Declares what callers use to feed data to a barcode encoder and read its text, pattern and
 * settings.
 */
package oz.barcode;

public interface BarcodeEncoder {
	char charAt(int i);

	String getText();

	String getDataString();

	String getPatternString(int i);

	void setData(String s);

	void setPadding(int i);

	boolean isSpaced();

	void setCounts(String s);

	void setQuietZones(boolean flag);

	int getFlags();
}
