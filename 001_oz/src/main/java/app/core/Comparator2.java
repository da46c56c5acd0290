package app.core;

/**
 * Comparator of the engine's sort code (the java.util.Comparator contract: compare(Object, Object)).
 */
public interface Comparator2 extends java.util.Comparator {
}
