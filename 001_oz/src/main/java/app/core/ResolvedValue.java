package app.core;

/**
 * A value handed out by a ValueSource.
 */
public interface ResolvedValue {
}
