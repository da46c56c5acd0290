/*
 * Resolves two optional static entry points, OZ_MakeEncFiles and OZ_MakeEncMem, on the class
 * loaded by NativeLibrary, and calls them through reflection to encrypt either a byte array or a
 * set of files. Each lookup is tried once in the constructor. A failed lookup leaves its Method
 * null instead of failing construction, so callers check hasEncodeFiles or hasEncodeMem first.
 */
package oz.viewer.export;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class EncryptionLibrary extends NativeLibrary {
	private Method encodeFilesMethod = null;
	private Method encodeMemMethod = null;

	public EncryptionLibrary(final String libraryFilePath) {
		super(libraryFilePath);

		try {
			encodeFilesMethod = libraryClass.getMethod(
					"OZ_MakeEncFiles", String.class, int.class, String[].class, String.class, String.class);
		} catch (Exception e) {
			encodeFilesMethod = null;
		}

		try {
			encodeMemMethod = libraryClass.getMethod(
					"OZ_MakeEncMem", String.class, byte[].class, String.class);
		} catch (Exception e) {
			encodeMemMethod = null;
		}
	}

	@Override
	public boolean isLoaded() {
		// Loaded means at least one entry point was found, which is narrower than the base check
		// on the class alone.
		return encodeFilesMethod != null || encodeMemMethod != null;
	}

	public boolean hasEncodeFiles() {
		return encodeFilesMethod != null;
	}

	public boolean hasEncodeMem() {
		return encodeMemMethod != null;
	}

	public byte[] encryptMemory(final String id, byte[] data, final String pageName) throws IllegalAccessException, InvocationTargetException {
		if (encodeMemMethod == null) {
			return null;
		}

		// Static method, so the receiver is null; exceptions thrown inside it arrive wrapped in
		// InvocationTargetException.
		return (byte[]) encodeMemMethod.invoke(null, id, data, pageName);
	}

	public boolean encryptFiles(final String id, final int memoVerifyLevel, final String[] files, final String projectPath, final String fontPath)
			throws IllegalAccessException, InvocationTargetException {
		if (encodeFilesMethod == null) {
			// Without the file entry point this reports success without touching the files,
			// whereas encryptMemory returns null in the same case.
			return true;
		}

		return (Boolean) encodeFilesMethod.invoke(null, id, memoVerifyLevel, files, projectPath, fontPath);
	}
}
