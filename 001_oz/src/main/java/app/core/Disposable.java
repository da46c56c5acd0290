package app.core;

/**
 * An object holding resources (streams, buffers, native handles) that dispose() frees.
 */
public interface Disposable {
	void dispose();
}
