/*
 * Acts as a DataItem with no content: each getter answers a fixed empty default (0, 0.0, false, an
 * empty string, null bytes, or -1 for the date and time parses), and each setter and writeExtra
 * discards its input. Nothing in this class changes its state after construction.
 */
package oz.client.data;

import common.io.CJDataOutputStream;
import oz.cell.DataItem;

/**
 * Data item holding no value; getters return empty defaults.
 * 
 *
 */
public class NullValue extends DataItem {
	
	/**
	 * Delegates with 0, so value starts at 0.
	 */
	public NullValue() {
		this(0);
	}
	
	public NullValue(int t) {
		value = t;
	}

	public int getScale() {
		return 0;
	}
	
	
	public int getWidth() {
		return 0;
	}
	
	
	public String getDisplayText() {
		return "";
	}

	public String getText() {
		return "";
	}
	
	/**
	 * Returns whatever getText returns, so a subclass that overrides getText changes the raw form
	 * too.
	 */
	public String getRaw() {
		return getText();
	}

	public byte[] getBytes() {
		return null;
	}

	public long parseDate() {
		return -1L;
	}

	public long parseTime() {
		return -1L;
	}

	public long parseDateTime() {
		return -1L;
	}

	public int getInt() {
		return 0;
	}

	public double getDouble() {
		return 0.0D;
	}

	public boolean getBoolean() {
		return false;
	}
	
	public boolean isEmpty() {
		return false;
	}
	
	public void setFlag(boolean b) {
	}
	
	public boolean isFlag() {
		return false;
	}
	
	public void setLocked(boolean b) {
	}
	
	public void setTimestamp(long t) {
	}
	
	public void setName( String  s) {
	}
	
	public void setIndex( int s) {
	}
	
	public void setCount( int s) {
	}
	
	public void setRatio( double s) {
	}
	
	public void setOffset( double s) {
	}
	
	public void writeExtra(CJDataOutputStream out) {
	}

	public void setRaw(String a) {
	}

	public void setEmpty(boolean b) {
	}
	
	protected int value;
}
