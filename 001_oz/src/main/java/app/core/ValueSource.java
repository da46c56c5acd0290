package app.core;

/**
 * Supplies a value each time it is asked (read through DelegatingAccessor).
 */
public interface ValueSource {
	ResolvedValue getValue();
}
