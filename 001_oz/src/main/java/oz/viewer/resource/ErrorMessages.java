package oz.viewer.resource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import app.core.IntList;
import app.core.OZ;

/**
 * The viewer's code list: message texts by code, read from the code list XML in the cache folder
 * (codelist_LANGUAGE.xml, else codelist.xml; elements with a code attribute around their text,
 * see CodeListHandler). Only codes whose first digit is in the filter given at construction are
 * kept, e.g. 1 for error codes (1020070001) and 6 for message ids (60013).
 */
public class ErrorMessages {
	private final int[] codeFilter;
	private final HashMap messages = new HashMap();

	/**
	 * The filter's values are copied; the list may be changed afterwards.
	 */
	public ErrorMessages(IntList codeFilter) {
		this.codeFilter = new int[codeFilter.size()];
		for (int i = 0; i < this.codeFilter.length; i++) {
			this.codeFilter[i] = codeFilter.get(i);
		}
	}

	/**
	 * Replaces the messages by those of the code list for language in cachePath; with no such
	 * file the list stays empty.
	 */
	public synchronized void load(String cachePath, String language) {
		messages.clear();
		File file = findFile(cachePath, "codelist", language);
		if (file == null) {
			return;
		}
		byte[] bytes = readFile(file);
		if (bytes != null) {
			new CodeListHandler(this).parse(bytes, 0);
		}
	}

	/**
	 * Called by CodeListHandler for each code and its text.
	 */
	public synchronized void putMessage(String code, String text) {
		if (OZ.isNullOrEmpty(code) || !accepts(code)) {
			return;
		}
		messages.put(code, text);
	}

	/**
	 * The text for code, "" when the list has none.
	 */
	public synchronized String getMessage(int code) {
		String text = (String) messages.get(String.valueOf(code));
		return text == null ? "" : text;
	}

	/**
	 * The text for code; when the list has none, the text for messageId, from the list or else
	 * from the viewer's message bundle.
	 */
	public synchronized String getMessage(int code, String messageId) {
		String text = (String) messages.get(String.valueOf(code));
		if (text == null) {
			text = (String) messages.get(messageId);
		}
		if (text == null) {
			text = Messages.getMessage(messageId);
		}
		return text;
	}

	private boolean accepts(String code) {
		if (codeFilter.length == 0) {
			return true;
		}
		int first = Character.digit(code.charAt(0), 10);
		for (int i = 0; i < codeFilter.length; i++) {
			if (codeFilter[i] == first) {
				return true;
			}
		}
		return false;
	}

	/**
	 * dir/base_language.xml, else dir/base.xml, or null when neither is there.
	 */
	static File findFile(String dir, String base, String language) {
		if (OZ.isNullOrEmpty(dir)) {
			return null;
		}
		if (!OZ.isNullOrEmpty(language)) {
			File f = new File(dir, base + "_" + language + ".xml");
			if (f.isFile()) {
				return f;
			}
		}
		File f = new File(dir, base + ".xml");
		return f.isFile() ? f : null;
	}

	static byte[] readFile(File file) {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			return OZ.readAll(in);
		} catch (IOException e) {
			OZ.SEND_ERROR(e.getMessage());
			return null;
		} finally {
			if (in != null) {
				try { in.close(); } catch (IOException ignore) { }
			}
		}
	}
}
