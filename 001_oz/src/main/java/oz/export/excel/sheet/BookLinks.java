package oz.export.excel.sheet;

import app.core.IntList;
import app.core.ObjectList;

/**
 * The external references of a workbook: supporting books (SUPBOOK) by key, the internal one
 * keyed by the self-reference marker, and the sheet ranges (EXTERNSHEET entries) that refer to them.
 */
public class BookLinks {
	private final ObjectList names = new ObjectList(String.class);
	private final IntList refs = new IntList();

	/** Returns the index of the supporting book with that key, adding it when new. */
	public int addLinkName(String key, Object value) {
		int i = names.indexOf(key);
		if (i >= 0) return i;
		names.add(key);
		return names.size() - 1;
	}

	/** Returns the index of the reference to sheets first..last of the book, adding it when new. */
	public int addLinkRef(int book, int first, int last, boolean add) {
		for (int i = 0; i + 2 < refs.size(); i += 3)
			if (refs.get(i) == book && refs.get(i + 1) == first && refs.get(i + 2) == last) return i / 3;
		refs.add(book);
		refs.add(first);
		refs.add(last);
		return refs.size() / 3 - 1;
	}

	public int getBookCount() {
		return names.size();
	}

	public String getBook(int index) {
		return (String) names.get(index);
	}

	public int getRefCount() {
		return refs.size() / 3;
	}

	/** Part 0 book, 1 first sheet, 2 last sheet of a reference. */
	public int getRef(int index, int part) {
		return refs.get(index * 3 + part);
	}
}
