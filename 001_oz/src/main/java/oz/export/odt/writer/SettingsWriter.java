package oz.export.odt.writer;

import oz.export.stream.BaseStream;

/**
 * Writes settings.xml with the default view settings and no configuration entries.
 */
public class SettingsWriter extends BaseWriter {

	public SettingsWriter(BaseStream sink) {
		super(sink);
	}

	public void write() {
		writeString("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
		writeString("<office:document-settings xmlns:office=\"urn:oasis:names:tc:opendocument:xmlns:office:1.0\" xmlns:config=\"urn:oasis:names:tc:opendocument:xmlns:config:1.0\" office:version=\"1.2\">");
		writeString("<office:settings>");
		writeString("<config:config-item-set config:name=\"ooo:view-settings\">");
		writeString("<config:config-item config:name=\"ViewAreaTop\" config:type=\"int\">0</config:config-item>");
		writeString("<config:config-item config:name=\"ViewAreaLeft\" config:type=\"int\">0</config:config-item>");
		writeString("</config:config-item-set>");
		writeString("</office:settings>");
		writeString("</office:document-settings>");
	}
}
