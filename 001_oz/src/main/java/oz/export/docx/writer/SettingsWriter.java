package oz.export.docx.writer;

import oz.export.stream.BaseStream;

/**
 * Writes word/settings.xml: zoom, default tab stop, compatibility mode and theme font languages.
 */
public class SettingsWriter extends DrawingWriter {
    public SettingsWriter(BaseStream stream) {
        super(stream);
    }

    public void write() {
        write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
        write("<w:settings xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\">");
        write("<w:zoom w:percent=\"100\"/>");
        write("<w:defaultTabStop w:val=\"800\"/>");
        write("<w:characterSpacingControl w:val=\"doNotCompress\"/>");
        write("<w:compat><w:compatSetting w:name=\"compatibilityMode\" w:uri=\"http://schemas.microsoft.com/office/word\" w:val=\"15\"/></w:compat>");
        write("<w:themeFontLang w:val=\"en-US\" w:eastAsia=\"ko-KR\"/>");
        write("<w:decimalSymbol w:val=\".\"/>");
        write("<w:listSeparator w:val=\",\"/>");
        write("</w:settings>");
    }
}
