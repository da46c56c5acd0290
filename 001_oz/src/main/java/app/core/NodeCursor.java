package app.core;

/**
 * Cursor over the entries of a sorted int-keyed map.
 */
public interface NodeCursor {
	boolean hasNext();
}
