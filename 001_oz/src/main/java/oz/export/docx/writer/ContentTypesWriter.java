package oz.export.docx.writer;

import oz.export.elements.SelectionState;
import oz.export.stream.BaseStream;

/**
 * Writes [Content_Types].xml: the default types by extension (media are JPEG) and an override
 * for every part of the package; the header and footer parts are listed when their flag (1 to
 * 4: header1, footer1, header2, footer2) is set on the selection.
 */
public class ContentTypesWriter extends DrawingWriter {
    private static final String WML = "application/vnd.openxmlformats-officedocument.wordprocessingml.";

    public ContentTypesWriter(BaseStream stream) {
        super(stream);
    }

    private void override(String part, String type) {
        write("<Override PartName=\"" + part + "\" ContentType=\"" + type + "\"/>");
    }

    public void write(SelectionState selection) {
        write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
        write("<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">");
        write("<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>");
        write("<Default Extension=\"xml\" ContentType=\"application/xml\"/>");
        write("<Default Extension=\"jpeg\" ContentType=\"image/jpeg\"/>");
        write("<Default Extension=\"jpg\" ContentType=\"image/jpeg\"/>");
        write("<Default Extension=\"png\" ContentType=\"image/png\"/>");
        override("/word/document.xml", WML + "document.main+xml");
        override("/word/styles.xml", WML + "styles+xml");
        override("/word/settings.xml", WML + "settings+xml");
        override("/word/webSettings.xml", WML + "webSettings+xml");
        override("/word/fontTable.xml", WML + "fontTable+xml");
        override("/word/theme/theme1.xml", "application/vnd.openxmlformats-officedocument.theme+xml");
        override("/docProps/core.xml", "application/vnd.openxmlformats-package.core-properties+xml");
        override("/docProps/app.xml", "application/vnd.openxmlformats-officedocument.extended-properties+xml");
        override("/docProps/custom.xml", "application/vnd.openxmlformats-officedocument.custom-properties+xml");
        String[] parts = { "header1", "footer1", "header2", "footer2" };
        for (int i = 0; i < parts.length; i++) {
            if (selection.isFlagSet(i + 1)) {
                override("/word/" + parts[i] + ".xml", WML + (parts[i].startsWith("header") ? "header+xml" : "footer+xml"));
            }
        }
        write("</Types>");
    }
}
