/*
 * Holds a list of integers that is parsed from, and written back to, text joined by one fixed
 * delimiter. When nothing has been parsed, a cached fallback of 1 through 28 is used instead.
 */
package app.client.shape.chart;

import app.core.OZ;
import app.core.IntList;
import app.core.ObjectList;
import oz.util.StringSplitter;

public class ListSetting {
	public IntList primary;
	private IntList defaults;

	public ListSetting() {

	}

	/**
	 * Builds new lists from the source's lists, and leaves either list null when the source's is
	 * null.
	 */
	public ListSetting(ListSetting sec) {
		if (sec.primary != null) {
			this.primary = new IntList(sec.primary);
		}

		if (sec.defaults != null) {
			this.defaults = new IntList(sec.defaults);
		}

	}

	public void parse(String text) {
		// Clearing first means that empty text leaves primary null, so getValues then returns the
		// fallback.
		if (this.primary != null) {
			this.primary = null;
		}

		if (text.length() < 1) {
			return;
		}

		String[] parts = StringSplitter.split("#%$oz*&^", text);
		if (this.primary == null) {
			this.primary = new IntList();
		}

		for (int i = 0; i < parts.length; ++i) {
			this.primary.add(OZ.parseIntLenient(parts[i]));
		}
	}

	/**
	 * Serializing an empty or absent list gives the empty string, which parse turns back into a
	 * null primary.
	 */
	public String serialize() {
		if (this.primary != null && this.primary.size() != 0) {
			ObjectList items = new ObjectList(String.class, this.primary.size());

			for (int i = 0; i < this.primary.size(); ++i) {
				items.set(i, String.valueOf(this.primary.get(i)));
			}

			return StringSplitter.join("#%$oz*&^", items);
		} else {
			return "";
		}
	}

	/**
	 * Returns the stored list itself, so a caller's change alters this setting; the fallback is
	 * built once and then reused.
	 */
	public IntList getValues() {
		if (this.primary != null) {
			return this.primary;
		} else {
			// without parsed values, fall back to 1..28
			if (this.defaults == null) {
				this.defaults = new IntList();

				for (int i = 0; i < 28; ++i) {
					this.defaults.add(i + 1);
				}
			}

			return this.defaults;
		}
	}
}
