package app.core;

/**
 * Compares two objects together with their positions in the list they come from.
 */
public interface IndexedComparator {
	int compare(Object obj, int index, Object other, int otherIndex);
}
