/*
 * Holds a text key with an index and, for chart use, copies of category and value arrays whose
 * length is count. DrawingExporter files these objects by getKey and, when modified is true,
 * copies one instead of changing it.
 */
package app.export.excel.model;

import oz.export.ExportUtil;

public class DataSeries {
	
	private String text;

	private int index;

	public boolean modified = false;

	private int count;
	
	private int[] values,categories;
	
	private boolean ready;
	
	private boolean set;
	
	public int cacheId = 0;
	
	/**
	 * Copies only text; index, count and the arrays start over, and set is true.
	 */
	public DataSeries(DataSeries other) {
		this.text  = other.text;
		this.index = 0;
		set = true;
		this.values = null;
		this.categories = null;
		count = 0;
		ready = false;
	}
	
	public DataSeries() {
		super();
		this.text = "";
		this.index = 0;
		set = false;
	}
	
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		this.set = true;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean isSet() {
		return set;
	}
	
	public String getKey() {
		return text;
	}
	
	/**
	 * Equal text and index give equal values.
	 */
	public int hashValue() {
		return ExportUtil.rotateLeft(index, 1) ^ text.hashCode();
	}

	public int[] getValues() {
		return values;
	}
	
	public void setValues(int[] values) {
		// setCount must come first, because only the first count entries are copied: count 0 gives
		// an empty array and a count above values.length throws; setCategories works the same way.
		this.values = new int[count];
		for(int n = 0; n < count; n++) {
			this.values[n] = values[n];
		}
	}
	
	public int[] getCategories() {
		return categories;
	}
	
	public void setCategories(int[] values) {
		this.categories = new int[count];
		for(int n = 0; n < count; n++) {
			this.categories[n] = values[n];
		}
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public boolean isReady() {
		return ready;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}
	
	public void release() {
		if( categories != null) {
			categories = null;
		}
		if( values != null) {
			values = null;
		}
	}
}
