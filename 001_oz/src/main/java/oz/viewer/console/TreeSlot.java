/*
 * An empty package-private class with no fields or methods.
 */
package oz.viewer.console;

class TreeSlot {
}
