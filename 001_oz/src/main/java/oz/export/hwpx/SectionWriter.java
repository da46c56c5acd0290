/*
 * Writes the outer frame of a section document. writeHeader emits the XML declaration and opens
 * the hs:sec root element with its namespace declarations, and finish closes that root. Markup
 * written to the same stream between the two calls becomes the section body, so writeHeader must
 * come first and finish last.
 */
package oz.export.hwpx;

import oz.export.cache.entries.ItemSet;
import oz.export.stream.BaseStream;

public class SectionWriter extends HwpxWriter {
    public SectionWriter(final BaseStream stream) {
        super(stream);
    }

    public void writeHeader(final ItemSet items) {
        writeText("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>");

        writeText("<hs:sec xmlns:ha=\"http://www.hancom.co.kr/hwpml/2011/app\" xmlns:hp=\"http://www.hancom.co.kr/hwpml/2011/paragraph\" xmlns:hp10=\"http://www.hancom.co.kr/hwpml/2016/paragraph\" xmlns:hs=\"http://www.hancom.co.kr/hwpml/2011/section\" xmlns:hc=\"http://www.hancom.co.kr/hwpml/2011/core\" xmlns:hh=\"http://www.hancom.co.kr/hwpml/2011/head\" xmlns:hhs=\"http://www.hancom.co.kr/hwpml/2011/history\" xmlns:hm=\"http://www.hancom.co.kr/hwpml/2011/master-page\" xmlns:hpf=\"http://www.hancom.co.kr/schema/2011/hpf\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:opf=\"http://www.idpf.org/2007/opf/\" xmlns:ooxmlchart=\"http://www.hancom.co.kr/hwpml/2016/ooxmlchart\" xmlns:hwpunitchar=\"http://www.hancom.co.kr/hwpml/2016/HwpUnitChar\" xmlns:epub=\"http://www.idpf.org/2007/ops\" xmlns:config=\"urn:oasis:names:tc:opendocument:xmlns:config:1.0\">");
    }

    /**
     * Closes the hs:sec element that writeHeader opened.
     */
    public void finish() {
        writeFooter();
    }

    private void writeFooter() {
        writeText("</hs:sec>");
    }
}
