package oz.viewer.resource;

import app.core.ObjectList;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The viewer's class list: for each class (NAME, TYPE) its types, each with a name, an image and
 * a text, read from the class list XML in the cache folder (classlist_LANGUAGE.xml, else
 * classlist.xml; see ClassListHandler).
 */
public class ResourceCatalog {
	/** One type entry of a class. */
	public static class Entry {
		public final String name;
		public final String image;
		public final String text;

		Entry(String name, String image, String text) {
			this.name = name;
			this.image = image;
			this.text = text;
		}
	}

	private final HashMap classes = new HashMap();
	private final HashMap classTypes = new HashMap();
	private String currentName;
	private String currentType;
	private List currentEntries;

	/**
	 * Replaces the catalog by the class list for language in cachePath; with no such file it
	 * stays empty.
	 */
	public synchronized void load(String cachePath, String language) {
		classes.clear();
		classTypes.clear();
		File file = ErrorMessages.findFile(cachePath, "classlist", language);
		if (file == null) {
			return;
		}
		byte[] bytes = ErrorMessages.readFile(file);
		if (bytes != null) {
			new ClassListHandler(this).parse(bytes, 0);
		}
	}

	/** Opens the entry of a class; its types follow through store. */
	public synchronized void begin(String name, String type) {
		currentName = name;
		currentType = type;
		currentEntries = new ArrayList();
	}

	public synchronized void store(String name, String image, String text) {
		if (currentEntries != null) {
			currentEntries.add(new Entry(name, image, text));
		}
	}

	/** Names of the classes (the chart type codes), in the same order as getLocaleNames. */
	public synchronized ObjectList getLocaleCodes() {
		ObjectList l = new ObjectList(String.class);
		for (Object k : classes.keySet()) l.add(k);
		return l;
	}

	/** Types (display names) of the classes, in the order of getLocaleCodes. */
	public synchronized ObjectList getLocaleNames() {
		ObjectList l = new ObjectList(String.class);
		for (Object k : classes.keySet()) l.add(classTypes.get(k));
		return l;
	}

	/** The names, images and texts of the types of a class; empty lists for an unknown class. */
	public synchronized StringTriple find(String name) {
		ObjectList names = new ObjectList(String.class), images = new ObjectList(String.class), texts = new ObjectList(String.class);
		List entries = (List) classes.get(name);
		for (int i = 0; entries != null && i < entries.size(); i++) {
			Entry e = (Entry) entries.get(i);
			names.add(e.name);
			images.add(e.image);
			texts.add(e.text);
		}
		return new StringTriple(names, images, texts);
	}

	/** Closes the class opened by begin and keeps it. */
	public synchronized void commit() {
		if (currentName != null && currentEntries != null) {
			classes.put(currentName, currentEntries);
			classTypes.put(currentName, currentType);
		}
		currentName = null;
		currentType = null;
		currentEntries = null;
	}
}
