package oz.viewer.zip;

import app.core.ObjectList;

/**
 * The files collected for one zip archive: the name of each entry in the archive, the path of the
 * file to pack and the password it is packed with.
 */
public class ZipEntryList {
	private final ObjectList fileNames = new ObjectList(String.class);
	private final ObjectList paths = new ObjectList(String.class);
	private final ObjectList passwords = new ObjectList(String.class);

	public ObjectList getFileNames() {
		return fileNames;
	}

	public void add(String password, String fileName, String path) {
		passwords.add(password);
		fileNames.add(fileName);
		paths.add(path);
	}
}
