/*
 * Writes a fixed version document: an XML declaration followed by one self-closing hv:HCFVersion
 * element. finish takes no data, so every call writes identical text, and it should run once per
 * stream to keep a single root element.
 */
package oz.export.hwpx;

import oz.export.stream.BaseStream;

public class VersionWriter extends HwpxWriter {
    public VersionWriter(final BaseStream stream) {
        super(stream);
    }

    public void finish() {
        writeVersionXml();
    }

    private void writeVersionXml() {
        /*
            <?xml version="1.0" encoding="UTF-8" standalone="yes" ?><hv:HCFVersion xmlns:hv="http://www.hancom.co.kr/hwpml/2011/version" tagetApplication="WORDPROCESSOR" major="5" minor="1" micro="1" buildNumber="0" os="1" xmlVersion="1.5" application="Hancom Office Hangul" appVersion="12, 0, 0, 1634 (RC)WIN32LEWindows_10"/>
        */
        writeText("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>");
        writeText("<hv:HCFVersion xmlns:hv=\"http://www.hancom.co.kr/hwpml/2011/version\" tagetApplication=\"WORDPROCESSOR\" major=\"5\" minor=\"1\" micro=\"1\" buildNumber=\"0\" os=\"1\" xmlVersion=\"1.5\" application=\"Hancom Office Hangul\" appVersion=\"12, 0, 0, 1634 (RC)WIN32LEWindows_10\"/>");
    }
}
