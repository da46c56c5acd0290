/*
 * Abstract comparison of two string keys; subclasses supply the ordering.
 */
package game.client.util;

abstract class KeyComparator {
    public abstract int compare(String a, String b);
}
