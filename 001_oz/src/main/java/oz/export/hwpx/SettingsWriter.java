package oz.export.hwpx;

import oz.export.stream.BaseStream;

/**
 * Writes settings.xml: the caret at the start of the first paragraph.
 */
public class SettingsWriter extends HwpxWriter {
    public SettingsWriter(BaseStream out) {
        super(out);
    }

    public void write() {
        writeText("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>");
        writeText("<ha:HWPApplicationSetting xmlns:ha=\"http://www.hancom.co.kr/hwpml/2011/app\" xmlns:config=\"urn:oasis:names:tc:opendocument:xmlns:config:1.0\">");
        writeText("<ha:CaretPosition listIDRef=\"0\" paraIDRef=\"0\" pos=\"0\"/>");
        writeText("</ha:HWPApplicationSetting>");
    }
}
