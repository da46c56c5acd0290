/*
 * Forwards each resolve call to its ValueSource and caches nothing between calls.
 */
package app.core;

public class DelegatingAccessor {

	final ValueSource source;

	public DelegatingAccessor(ValueSource source) {
		this.source = source;
	}

	public ResolvedValue resolve() {
		return source.getValue();
	}
}
