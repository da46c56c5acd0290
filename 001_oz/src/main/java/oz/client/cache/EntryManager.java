package oz.client.cache;

import app.core.ObjectList;
import app.client.shape.ReportPage;
import oz.viewer.controller.ReportController;
import oz.viewer.document.DocumentView;

/**
 * This class manages document state cache.
 * 
 *
 */
public class EntryManager {
	
	/**
	 * Creates EntryManager instant.
	 * @param c	report controller
	 */
	public EntryManager(ReportController c) {
		owner = c;
		suspended = 0;
		depth = 0;
		pending = 0;
		cursor = 0;
	}
	
	public void clear() {
		entries.clear();
		cursor = 0;
		pending = 0;
	}

	/**
	 * Suspends marking entries remove.
	 */
	public void beginBatch() {
		// Calls nest. pending is reset only when the outermost endBatch brings depth back to 0.
		++ depth;
	}
	
	/**
	 * Resumes marking entries remove.
	 */
	public void endBatch() {
		-- depth;
		if(depth == 0) {
			pending = 0;
		}
	}
	
	/**
	 * Adds document state to cache.<br>
	 * <br>
	 * Call with parameter BaseEntry instant:
	 * <ul>
	 * 	<li><code>CopyEntry</code>:	before content copy</li>
	 * 	<li><code>TextEntry</code>:	before text</li>
	 * 	<li><code>IntEntry</code>:	before int</li>
	 * 	<li><code>RectEntry</code>:	before rect</li>
	 * 	<li><code>FlagEntry</code>:	before flag</li>
	 * 	<li><code>ShapeStateEntry</code>:	shape object state</li>
	 * </ul>
	 * 
	 * @param o	document state information
	 */
	public void add(BaseEntry o) {
		// A positive suspended count drops the entry without recording it.
		if(suspended > 0) {
			return;
		}

		// drop entries after the current position
		int i = entries.size() - cursor;
		// Entries beyond cursor are discarded when a new state is added. For example, size 5 and
		// cursor 3 flushes 2 entries and leaves cursor at 3.
		if(i > 0) {
			entries.truncate(cursor);
			cursor = entries.size();
		}
		
		// Only the first entry of a batch (pending 0) is marked, so a batch forms one group headed
		// by its marked entry. Outside a batch every entry is marked.
		if(pending == 0) {
			o.markRemoved();
		}
		
		if(depth > 0) {
			++ pending;
		}

		entries.append(o);
		++ cursor;
	}
	
	/**
	 * Removes document state corresponding to the specified DocumentView instant.
	 * @param d	DocumentView instant
	 */
	public void removeByKey(DocumentView d) {
		// The walk goes backwards so removeAt never shifts unvisited indices. last is the nearest
		// surviving later entry. It is marked so it heads a group once its predecessor is gone.
		// cursor moves down when a removed entry lay before it.
		BaseEntry last = null;
		for(int i = entries.size() - 1; i >= 0; -- i) {
			BaseEntry e = (BaseEntry)entries.get(i);
			if(e.getKey() == d) {
				entries.removeAt(i);
				if(i < cursor) {
					-- cursor;
				}
				if(last != null) {
					last.markRemoved();
				}
				continue;
			}
			last = e;
		}
	}
	
	/**
	 * Removes document state corresponding to the specified shape.
	 * @param o			report shape
	 * @param index		Index number of shape object
	 */
	public void removeByShapeAt(ReportPage o, int index) {
		DocumentView key = o.document.getDocumentView();
		BaseEntry last = null;
		for(int i = entries.size() - 1; i >= 0; -- i) {
			BaseEntry e = (BaseEntry)entries.get(i);
			// matches also shifts the order of later items in the same page down by one, so the
			// loop must visit every entry even after a hit.
			if(e.matches(key, o, index)) {
				entries.removeAt(i);
				if(i < cursor) {
					-- cursor;
				}
				if(last != null) {
					last.markRemoved();
				}
				continue;
			}
			last = e;
		}
	}
	
	/**
	 * Removes document state corresponding to the specified shape.
	 * @param s	report shape
	 */
	public void removeByShape(ReportPage s) {
		DocumentView key = s.document.getDocumentView();
		BaseEntry last = null;
		for(int i = entries.size() - 1; i >= 0; -- i) {
			BaseEntry e = (BaseEntry)entries.get(i);
			if(e.getKey() == key && e.getShape() == s) {
				entries.removeAt(i);
				if(i < cursor) {
					-- cursor;
				}
				if(last != null) {
					last.markRemoved();
				}
				continue;
			}
			last = e;
		}
	}
	
	private ReportController owner;
	private ObjectList entries = new ObjectList(BaseEntry.class);
	private int cursor;
	private int suspended;
	private int depth;
	private int pending;
}
