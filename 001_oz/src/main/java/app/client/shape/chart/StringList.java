package app.client.shape.chart;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import app.core.ObjectList;
import app.core.StringRef;

/// <summary>
/// A list of strings with no delimiters for compact space.
/// </summary>
public class StringList {
/**
 * Holds exactly count entries; empty slots are stored as empty strings, not null.
 */
protected ObjectList items;
protected int count;

/// <summary>
/// Instantiate by creating empty strings at the named count.
/// </summary>
public StringList(int count) {
	this.count = count;
	items = new ObjectList(String.class, (count));
	for (int i = 0; i < this.count; i++) {
		items.set(i, "");
	}
}

/// <summary>
/// Instantiate by copying the given list.
/// </summary>
public StringList(StringList source) {
	this.count = source.count;
	items = new ObjectList(String.class, source.items);
}

/// <summary>
/// Instantiate by reading from the given stream.
/// </summary>
public StringList(CJDataInputStream stream, int StringListVer) throws IOException {
	count = stream.readInt();
	items = new ObjectList(String.class, count);
	for (int i = 0; i < count; i++) {
		// Each entry carries a presence flag; a false flag stands for an empty string.
		if (stream.readBoolean()) {
			items.set(i, stream.readUTF2());
		} else {
			items.set(i, "");
		}
	}
}

/// <summary>
/// Write the serialized form of this item to the given stream.
/// </summary>
public void writeTo(CJDataOutputStream stream, int StringListVer) throws IOException {
	stream.writeInt(count);
	for (int i = 0; i < count; i++) {
		// Blank entries are written as one false flag with no text, matching the stream
		// constructor.
		if (((String) items.get(i)).equals("")) {
			stream.writeBoolean(false); // don't store blanks
		} else {
			stream.writeBoolean(true);
			stream.writeUTF2((String) items.get(i));
		}
	}
}

/// <summary>
/// Return a string at index, returning blank if out of range.
/// </summary>
public String getItem(int index) {
	// Out-of-range reads give an empty string instead of failing.
	if (index >= 0 && count > index) {
		return (String) items.get(index);
	} else {
		return "";
	}
}

/// <summary>
/// Set a string at index.
/// </summary>
public void setItem(String item, int index) {
	// Out-of-range writes are silently ignored; the list never grows.
	if (index >= 0 && count > index) {
		items.set(index, item);
		return;
	}
}

/// <summary>
/// Append this list into a comma delimited string.
/// </summary>
public void appendTo(StringRef dst) {
	for (int i = 0; i < count; i++) {
		if (i > 0) {
			// No separator before the first item, so ["a","b"] gives "a,b"; an empty list appends
			// nothing.
			dst.value += ",";
		}
		dst.value += (String) items.get(i);
	}
}

/// <summary>
/// The items joined with commas, as appendTo writes them.
/// </summary>
public String join() {
	StringRef dst = new StringRef("");
	appendTo(dst);
	return (String) dst.value;
}

/// <summary>
/// Append this list into a string with the given delimiter.
/// </summary>
public void appendJoined(StringRef dst, String delim) {
	for (int i = 0; i < count; i++) {
		if (i > 0) {
			dst.value += delim;
		}
		dst.value += (String) items.get(i);
	}
}

/// <summary>
/// Return the size.
/// </summary>
public int size() {
	return count;
}
}
