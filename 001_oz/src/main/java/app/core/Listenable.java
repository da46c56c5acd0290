/*
 * Marker interface adding nothing to the ByteInput it extends.
 */
package app.core;

public interface Listenable extends ByteInput {}
