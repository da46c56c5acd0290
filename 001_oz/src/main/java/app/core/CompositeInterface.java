/*
 * Combines Listenable, Positionable and Drawable into one type and adds no members of its own.
 */
package app.core;

public interface CompositeInterface extends Listenable, Positionable, Drawable {

}
