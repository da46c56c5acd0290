package app.core;

/**
 * View of an IntObjectMap whose iterator hands out its entries (key and value).
 */
public class ObjectValues {
	final IntObjectMap map;

	public ObjectValues(IntObjectMap map) {
		this.map = map;
	}

	public EntryIterator iterator() {
		return map.entrySet();
	}
}
