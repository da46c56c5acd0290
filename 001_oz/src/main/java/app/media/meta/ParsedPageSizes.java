/*
 * Page width and height lists parsed from a JSON array of w/h objects. The array comes either
 * directly from text or from the text PdfCanvas extracts from raw PDF bytes. The two lists always
 * grow together, so pageCount, widthAt and heightAt stay aligned, and toJson writes the same shape
 * back.
 */
package app.media.meta;

import oz.util.form.AttributeValue;
import app.core.OZ;
import app.core.ObjectList;
import oz.export.pdf.PdfCanvas;
import oz.util.form.AttributeMap;
import oz.util.form.FormNode;
import oz.util.form.FormParser;
import oz.util.form.FormArray;

public class ParsedPageSizes extends PageSizes {

    /**
     * Entry i of each list belongs to page i.
     */
    private ObjectList widths = new ObjectList(Integer.class), heights = new ObjectList(Integer.class);

    /**
     * Any exception from PdfCanvas yields an empty string, which parseJson treats as no pages.
     */
    public static String extractText(byte[] rawBytes) {
        String text = "";
        PdfCanvas pdfCanvas = null;

        try {
            pdfCanvas = new PdfCanvas();
            if (pdfCanvas != null) {
                text = pdfCanvas.extractText(rawBytes, text);
                pdfCanvas = null;
            }
        }
        catch (Throwable ignore) {
            text = "";
        }

        return text;
    }

    public ParsedPageSizes(byte[] rawBytes) {
        // Bytes are turned into text first, then parsed the same way as in the string constructor.
        this.parseJson(extractText(rawBytes));
    }

    public ParsedPageSizes(String json) {
        this.parseJson(json);
    }

    private void parseJson(final String json) {
        int pageCount, idx;
        int width, height;
        FormNode parsedNode = null;
        FormArray pageList = null;
        FormNode page = null;
        FormNode numeric = null;

        // Empty text, unparsable text or a non-array result leave both lists empty, so
        // MediaInfo.fromBytes and fromString return null.
        if (OZ.isNullOrEmptyText(json)) {
            return;
        }

        try {
            parsedNode = new FormParser(json).parse();
        }
        catch (Throwable ignore) {
        }
        if (parsedNode != null && parsedNode.kind() == 2) {
            pageList = (FormArray) parsedNode;
            for (idx = 0, pageCount = pageList.size(); idx < pageCount; ++idx) {
                // Every array entry adds a page; non-object entries and missing keys give 0, and
                // negatives are clamped to 0. Example: [{"w":100},"x"] gives widths 100, 0 and
                // heights 0, 0.
                width = 0;
                height = 0;
                page = pageList.get(idx);
                if (page != null && page.kind() == 1) {
                    // Read width and height when present
                    numeric = ((AttributeMap) page).get("w");
                    if (numeric != null) {
                        width = OZ.maxInt(0, OZ.parseIntLenient(numeric.text()));
                    }
                    numeric = ((AttributeMap) page).get("h");
                    if (numeric != null) {
                        height = OZ.maxInt(0, OZ.parseIntLenient(numeric.text()));
                    }
                }
                this.widths.add(width);
                this.heights.add(height);
            }
        }
    }

    @Override
    public int pageCount() {
        return widths.size();
    }

    @Override
    public int widthAt(int index) {
        int width = 0;

        // Out-of-range indexes return 0.
        if (index < widths.size() && index > -1) {
            width = (int) widths.get(index);
        }

        return width;
    }

    @Override
    public int heightAt(int index) {
        int height = 0;

        if (index < heights.size() && index > -1) {
            height = (int) heights.get(index);
        }

        return height;
    }

    @Override
    public String toJson() {
        int pageCount = this.pageCount();
        FormArray pageList = null;
        AttributeMap jsonPage = null;

        // Returns an empty string, not [], when there are no pages; values are written as numbers.
        if (pageCount > 0) {
            pageList = new FormArray();
            for (int idx = 0; idx < pageCount; ++idx) {
                jsonPage = new AttributeMap();

                jsonPage.put("w", new AttributeValue(AttributeValue.TYPE_NUMBER, OZ.toStringOf(this.widthAt(idx))));
                jsonPage.put("h", new AttributeValue(AttributeValue.TYPE_NUMBER, OZ.toStringOf(this.heightAt(idx))));

                pageList.add(jsonPage);
            }

            return pageList.serialize();
        }

        return "";
    }
}
