package app.export.excel.model;

import app.core.HashNode;
import app.core.LongTreeMap;
import app.core.ObjectList;
import oz.export.ExportUtil;

/**
 * Stores cell regions used during spreadsheet export.
 */
public class CellIndex {

	/** Region map. */
	public LongTreeMap map = new LongTreeMap();


	/** Returns the size of the map. */
	public int size() {
		return map.size();
	}

	/** Removes all regions from the map. */
	public void clear() {
		map.clear();
	}

	/** Adds a region; returns false if it overlaps a stored one. */
	public boolean addRegion(Bounds region) {
		// Keys are collected first and removed after the loop, so the map is not changed while it
		// is walked.
		ObjectList keys = new ObjectList(Long.class);
		long key = ExportUtil.packLong(region.getRight(), region.getBottom());
		// The search starts at the node for this key and follows nextNode from there.
		HashNode h = map.findNode(key);
		while (h != null) {
			Bounds entry = (Bounds)h.getValue();
			// Contained regions are marked for removal, yet an overlap later in the walk still
			// rejects the region and leaves them in place.
			if (region.contains(entry)) {
				keys.append(h.getKey());
			}
			if (region.overlaps(entry)) {
				return false;
			}
			h = map.nextNode(h);
		}
		for (int i = 0; i < keys.length(); i++) {
			map.remove(keys.elementAt(i));
		}

		// A region with the same corner as a stored one replaces it.
		map.put(key, region);
		return true;
	}
}
