package app.core;

/**
 * Part of CompositeInterface.
 */
public interface Drawable {
}
