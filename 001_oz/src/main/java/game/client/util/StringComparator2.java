package game.client.util;

/**
 * Orders two strings by a rule each subclass supplies.
 */
abstract class StringComparator2 {
    public abstract int compare(String a, String b);
}
