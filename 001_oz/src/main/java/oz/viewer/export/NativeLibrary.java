/*
 * Loads a class from a file path for subclasses to reflect on. The constructor rethrows any
 * loading failure, and an Exception when the loader returns null, so every built instance holds a
 * class.
 */
package oz.viewer.export;

import app.core.OZ;

public class NativeLibrary {
	protected Class libraryClass = null;

	public NativeLibrary(String libraryFilePath) {
		try {
			libraryClass = OZ.loadClass(libraryFilePath);
			if (libraryClass == null) {
				throw new Exception("Fail to load library: " + libraryFilePath);
			}
		} catch (Throwable error) {
			throw rethrow(error);
		}
	}

	public boolean isLoaded() {
		return libraryClass != null;
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased, so checked throwables pass through undeclared; the return type
		// only allows callers to write throw rethrow(...).
		throw (T) thrown;
	}
}
