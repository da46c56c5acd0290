/*
 * Collects spool configuration: mode, storage and cache codes set directly or from names, a config
 * path split into file name and directory, and document text fields. It also holds a data map
 * built from a type hint list. copyTo transfers the whole state to another instance, and fillData
 * pairs parameter names with hint types to rebuild the data map.
 */
package oz.viewer.spool;

import app.core.OZ;
import app.core.ObjectList;
import oz.datamodule.ParamList;
import oz.datamodule.TypedValue;

public class SpoolSettings {
	public SpoolSettings() {
		super();
		entries = new ObjectList(TypedValue.class);
		keys = new ObjectList(java.lang.String.class);
		values = new ObjectList(java.lang.String.class);
	}

	public void setModeFromName(final String value) {
		// Names are matched without case: batch gives 17 and concurrent gives 16. Any other name
		// leaves mode unchanged.
		if (OZ.compareIgnoreCase(value, "batch") == 0) {
			mode = 17;
		} else if (OZ.compareIgnoreCase(value, "concurrent") == 0) {
			mode = 16;
		}
	}

	public void setMode(final int value) {
		mode = value;
	}

	public void setStorageFromName(final String value) {
		// normal gives 1, memory gives 2 and file gives 3; unknown names leave storage unchanged.
		if (OZ.compareIgnoreCase(value, "normal") == 0) {
			storage = 1;
		} else if (OZ.compareIgnoreCase(value, "file") == 0) {
			storage = 3;
		} else if (OZ.compareIgnoreCase(value, "memory") == 0) {
			storage = 2;
		}
	}

	public void setStorage(final int value) {
		storage = value;
	}

	public void setCacheTypeFromName(final String value) {
		// file gives 33 and memory gives 32; other names change nothing.
		if (OZ.compareIgnoreCase(value, "file") == 0) {
			cacheType = 33;
		} else if (OZ.compareIgnoreCase(value, "memory") == 0) {
			cacheType = 32;
		}
	}

	public void setCacheType(final int value) {
		cacheType = value;
	}

	public int getMode() {
		return mode;
	}

	public int getStorage() {
		return storage;
	}

	public int getCacheType() {
		return cacheType;
	}

	public void setDataMap(final ParamList map) {
		if ((dataMap) != null) {
			dataMap = null;
		}
		dataMap = map;
	}

	public ParamList getDataMap() {
		return dataMap;
	}

	public void setLabel(final String name) {
		label = name;
	}

	public String getLabel() {
		return label;
	}

	public void addEntry(final TypedValue entry) {
		// A new TypedValue built from the argument is stored, so the list never holds the caller's
		// own object.
		final TypedValue copy = new TypedValue(entry);
		entries.add(copy);
	}

	public ObjectList getEntries() {
		return entries;
	}

	public void setPath(final String configPath) {
		// An empty path leaves every field unchanged; any other path is always stored.
		if (configPath.length() == 0) {
			return;
		}
		path = configPath;
		// find last position of the '/'...
		int objSlash = configPath.lastIndexOf('/');
		// Traces: "/a/b/c.xml" gives file name "c.xml" and file path "/a/b". "a/b.xml" gives
		// "b.xml" and "a", which is then prefixed to "/a". "/c.xml" and "c.xml" set only the file
		// name and keep the earlier file path.
		if (objSlash > -1) {
			fileName = configPath.substring((objSlash + 1), configPath.length());
			if (objSlash == 0) {
				return;
			} else {
				filePath = configPath.substring(0, objSlash);
			}
			// do we begin with /
			if (!(filePath.charAt(0) == '/')) {
				filePath = ("/") + filePath;
			}
		} else {
			fileName = configPath;
		}
	}

	public String getFileName() {
		return fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setEnabled(boolean value) {
		enabled = value;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setLocked(boolean value) {
		locked = value;
	}

	public boolean isLocked() {
		return locked;
	}

	public String getPath() {
		return path;
	}

	public void setActive(boolean value) {
		active = value;
	}

	public boolean isActive() {
		return active;
	}

	public void setTitle(String value) {
		title = value;
	}

	public String getTitle() {
		return title;
	}

	public void setSubject(String value) {
		subject = value;
	}

	public String getSubject() {
		return subject;
	}

	public void setAuthor(String value) {
		author = value;
	}

	public String getAuthor() {
		return author;
	}

	public void setPageLimit(int value) {
		pageLimit = value;
	}

	public int getPageLimit() {
		return pageLimit;
	}

	public void setFooter(String value) {
		footer = value;
	}

	public String getFooter() {
		return footer;
	}

	public void setHeader(String value) {
		header = value;
	}

	public String getHeader() {
		return header;
	}

	public void copyTo(SpoolSettings other) {
		other.storage = storage;
		other.mode = mode;
		other.cacheType = cacheType;
		other.fileName = fileName;
		other.filePath = filePath;
		other.enabled = enabled;
		other.locked = locked;
		other.path = path;
		other.active = active;
		other.title = title;
		other.subject = subject;
		other.author = author;
		other.pageLimit = pageLimit;
		other.footer = footer;
		other.header = header;
		// The data map is passed by reference, so both instances share the same map afterwards.
		if (dataMap != null) {
			other.setDataMap(dataMap);
		} else {
			other.dataMap = null;
		}
		other.setLabel(label);
		// The type hint is copied into a new list holding the same elements.
		if (this.typeHint != null) {
			ObjectList copy = new ObjectList(java.lang.String.class);
			copy.addAll(this.typeHint);
			other.setTypeHint(copy);
		} else {
			other.typeHint = null;
		}
		// Entries are appended to the other instance's existing list, each as a new TypedValue.
		// Keys and values below are instead reset to size 0 and then refilled.
		for (int i = 0; i < entries.size(); i++) {
			other.addEntry(((TypedValue)(entries.get(i))));
		}
		other.keys.setSize(0);
		for (int i = 0; i < keys.size(); i++) {
			other.keys.add(keys.get(i));
		}
		other.values.setSize(0);
		for (int i = 0; i < values.size(); i++) {
			other.values.add(values.get(i));
		}
	}

	public void setTypeHint(ObjectList hint) {
		typeHint = hint;
	}

	public void fillData(ParamList raw) {
		// Nothing happens without a type hint. An existing data map is cleared and reused rather
		// than replaced.
		if ((typeHint == null)) {
			return;
		}
		if ((dataMap) != null) {
			dataMap.clear();
		} else {
			dataMap = new ParamList();
		}
		// Only as many pairs as the shorter list allows are made, and in reverse order. With count
		// 3, raw entry 2 gets hint 0, entry 1 gets hint 1 and entry 0 gets hint 2, added in that
		// order.
		int count = OZ.minInt(raw.size(), typeHint.count());
		for (int i = count - 1; i >= 0; i--) {
			String name = raw.getEntry(i).name;
			String type = ((String)(typeHint.elementAt(count - 1 - i)));
			dataMap.addEntry(name, type);
		}
	}

	public void removeData(ParamList raw) {
		// Without a data map there is nothing to translate.
		if ((dataMap == null)) {
			return;
		}
		dataMap.translateNames(raw);
	}

	private int mode;
	private int storage;
	private int cacheType;
	private ParamList dataMap;
	private ObjectList entries;
	private String fileName;
	private String filePath;
	private boolean enabled;
	private boolean locked;
	private String path;
	private boolean active;
	private java.lang.String title;
	private java.lang.String subject;
	private java.lang.String author;
	private int pageLimit;
	private java.lang.String footer;
	private java.lang.String header;
	private ObjectList keys;
	private ObjectList values;
	private String label;
	private ObjectList typeHint;

	{
		// Runs before the constructor body, so the defaults are mode 17 (batch), storage 2
		// (memory), cache 32 (memory), empty strings, flags off and no type hint.
		mode = 17;
		storage = 2;
		cacheType = 32;
		// no mapping by default.
		dataMap = null;
		label = "";
		fileName = "";
		filePath = "";
		enabled = false;
		locked = false;
		path = "";
		active = false;
		title = "";
		subject = "";
		author = "";
		pageLimit = 0;
		footer = "";
		header = "";
		typeHint = null;
	}
}
