package app.core;

/**
 * Part of CompositeInterface: an object with a read/write position.
 */
public interface Positionable {
}
