/*
 * Holds two ints: first from the constructor, second starting at -1.
 */
package oz.util;

public class IntPair {

    public IntPair(int firstCode) {
        first = firstCode;
        second = -1;
    }
    public int first;
    public int second;
}
