/*
 * Writes the package manifest of an HWPX export as XML text, one fragment at a time, through the
 * inherited writeText calls. emitManifest does all the work in a single pass. The section list
 * from pages.getStylesheets() is walked twice, using the same zero-based index both times. The
 * first walk adds a manifest item for each section and for each image of its entries. The second
 * adds a spine reference for each section, so every spine idref matches a manifest id. One
 * timestamp string fills all three date metadata fields.
 */
package oz.export.hwpx;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.core.ObjectList;
import oz.export.cache.entries.ElementFactory;
import oz.export.cache.entries.ElementGroup;
import oz.export.cache.entries.ItemSet;
import oz.export.cache.entries.Image;
import oz.export.stream.BaseStream;
import oz.viewer.util.NumberUtil;

public class ContentHpfWriter extends HwpxWriter {

    public ContentHpfWriter(BaseStream container) {
        super(container);
    }

    /**
     * Output is built by writing literal fragments in a fixed order, so any change must keep every
     * opened tag and attribute quote closed by a later writeText call.
     */
    public void emitManifest(ElementGroup pages) {
        // The timestamp is taken once, at call time, in the default time zone, with a 24-hour
        // year-month-day hours:minutes:seconds pattern. The created, modified and date fields
        // therefore always hold the same text.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dt = new Date();
        dt.setTime(System.currentTimeMillis());
        String date = sdf.format(dt);

        writeText("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>");
        writeText("<opf:package xmlns:ha=\"http://www.hancom.co.kr/hwpml/2011/app\" xmlns:hp=\"http://www.hancom.co.kr/hwpml/2011/paragraph\" xmlns:hp10=\"http://www.hancom.co.kr/hwpml/2016/paragraph\" xmlns:hs=\"http://www.hancom.co.kr/hwpml/2011/section\" xmlns:hc=\"http://www.hancom.co.kr/hwpml/2011/core\" xmlns:hh=\"http://www.hancom.co.kr/hwpml/2011/head\" xmlns:hhs=\"http://www.hancom.co.kr/hwpml/2011/history\" xmlns:hm=\"http://www.hancom.co.kr/hwpml/2011/master-page\" xmlns:hpf=\"http://www.hancom.co.kr/schema/2011/hpf\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:opf=\"http://www.idpf.org/2007/opf/\" xmlns:ooxmlchart=\"http://www.hancom.co.kr/hwpml/2016/ooxmlchart\" xmlns:hwpunitchar=\"http://www.hancom.co.kr/hwpml/2016/HwpUnitChar\" xmlns:epub=\"http://www.idpf.org/2007/ops\" xmlns:config=\"urn:oasis:names:tc:opendocument:xmlns:config:1.0\" version=\"\" unique-identifier=\"\" id=\"\">");

        writeText("<opf:metadata>");
        writeText("<opf:title/>");
        writeText("<opf:language>ko</opf:language>");
        writeText("<opf:meta name=\"creator\" content=\"text\"/>");
        writeText("<opf:meta name=\"subject\" content=\"text\"/>");
        writeText("<opf:meta name=\"description\" content=\"text\"/>");
        writeText("<opf:meta name=\"lastsaveby\" content=\"text\">Example Corp.</opf:meta>");
        writeText("<opf:meta name=\"CreatedDate\" content=\"text\">");
        writeText(date);
        writeText("</opf:meta>");
        writeText("<opf:meta name=\"ModifiedDate\" content=\"text\">");
        writeText(date);
        writeText("</opf:meta>");
        writeText("<opf:meta name=\"date\" content=\"text\">");
        writeText(date);
        writeText("</opf:meta>");
        writeText("<opf:meta name=\"keyword\" content=\"text\"/></opf:metadata>");
        writeText("<opf:manifest>");
        // The header item is listed before any section here, and it is also the first spine entry
        // below.
        writeText("<opf:item id=\"header\" href=\"Contents/header.xml\" media-type=\"application/xml\"/>");

        // one manifest item per section, plus one per embedded image of that section
        ObjectList sections = pages.getStylesheets();
        for (int idx = 0; idx < sections.size(); idx++) {
            ItemSet section = (ItemSet) sections.get(idx);
            ObjectList pEls = section.getEntries();
            // For index 0 this writes id section0 with href Contents/section0.xml. The spine loop
            // rebuilds the same id from the same index, so the two loops must number sections
            // identically.
            writeText("<opf:item id=\"section");
            writeText(NumberUtil.intToString(idx));
            writeText("\" href=\"Contents/section");
            writeText(NumberUtil.intToString(idx));
            writeText(".xml\" media-type=\"application/xml\"/>");

            // Each entry of a section is cast to ElementFactory; an entry of any other type throws
            // ClassCastException partway through the output.
            for (int idx2 = 0; idx2 < pEls.size(); idx2++) {
                ElementFactory eles = (ElementFactory) pEls.get(idx2);
                ObjectList images = eles.getImages();

                for (int idx3 = 0; idx3 < images.size(); idx3++) {
                    Image imgToggle = (Image) images.get(idx3);
                    String fName = "";
                    // Each image item takes its id from getText and its href from getPath, written
                    // as given. Every image is labelled image/jpg and marked embedded, whatever
                    // its actual content.
                    writeText("<opf:item id=\"");
                    writeText(imgToggle.getText());
                    writeText("\" href=\"");
                    writeText(imgToggle.getPath());
                    writeText("\" media-type=\"image/jpg\" isEmbeded=\"1\"/>");
                }
            }
        }

        // settings is listed after all section and image items; it is in the manifest but never in
        // the spine.
        writeText("<opf:item id=\"settings\" href=\"settings.xml\" media-type=\"application/xml\"/>");
        writeText("</opf:manifest>");
        writeText("<opf:spine>");
        writeText("<opf:itemref idref=\"header\" linear=\"yes\"/>");

        // The spine lists the header, then every section in index order, all linear; images and
        // settings are not referenced. With zero sections the spine holds only the header.
        for (int idx = 0; idx < sections.size(); idx++) {
            writeText("<opf:itemref idref=\"section");
            writeText(NumberUtil.intToString(idx));
            writeText("\" linear=\"yes\"/>");
        }
        writeText("</opf:spine>");
        writeText("</opf:package>");
    }
}
