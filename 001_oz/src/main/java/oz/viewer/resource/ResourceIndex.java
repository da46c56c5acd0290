package oz.viewer.resource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Properties;

import app.core.OZ;

/**
 * Texts that replace the viewer's own captions (PROGRESSBAR_TITLE, PROGRESSBAR_OZ ...), read from
 * the resource file named by global.resourcefile or applet.resourcefile as key=value lines;
 * file_LANGUAGE.ext is preferred to file.ext when it is there.
 */
public class ResourceIndex {
	private final Properties texts = new Properties();

	public synchronized void load(String fileName, String language) {
		texts.clear();
		if (OZ.isNullOrEmpty(fileName)) {
			return;
		}
		File file = new File(fileName);
		if (!OZ.isNullOrEmpty(language)) {
			int dot = fileName.lastIndexOf('.');
			String localized = dot > 0 ? fileName.substring(0, dot) + "_" + language + fileName.substring(dot) : fileName + "_" + language;
			if (new File(localized).isFile()) {
				file = new File(localized);
			}
		}
		if (!file.isFile()) {
			return;
		}
		byte[] bytes = ErrorMessages.readFile(file);
		if (bytes == null) {
			return;
		}
		try {
			texts.load(new ByteArrayInputStream(bytes));
		} catch (IOException e) {
			OZ.SEND_ERROR(e.getMessage());
		}
	}

	/** The text for key, "" when the file gives none. */
	public synchronized String lookup(String key) {
		return texts.getProperty(key, "");
	}
}
