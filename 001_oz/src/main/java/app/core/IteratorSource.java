/*
 * Declares one method returning a NodeCursor over the implementer's contents.
 */
package app.core;

public interface IteratorSource
{
	public NodeCursor iterator();
}
