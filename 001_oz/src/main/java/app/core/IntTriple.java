/*
 * Mutable holder of three public int fields named x, y and z.
 */
package app.core;

public class IntTriple {
   public int x;
   public int y;
   public int z;
}
