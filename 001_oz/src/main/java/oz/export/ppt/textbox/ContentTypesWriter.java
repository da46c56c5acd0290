package oz.export.ppt.textbox;

import oz.export.stream.BaseStream;

/**
 * Writes [Content_Types].xml for a presentation of slideCount slides.
 */
public class ContentTypesWriter extends PptxPart {
    private static final String PML = "application/vnd.openxmlformats-officedocument.presentationml.";

    public ContentTypesWriter(BaseStream stream) {
        super(stream);
    }

    private void override(String part, String type) {
        write("<Override PartName=\"" + part + "\" ContentType=\"" + type + "\"/>");
    }

    public void write(int slideCount) {
        write(XML_HEAD);
        write("<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">");
        write("<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>");
        write("<Default Extension=\"xml\" ContentType=\"application/xml\"/>");
        write("<Default Extension=\"png\" ContentType=\"image/png\"/>");
        write("<Default Extension=\"jpeg\" ContentType=\"image/jpeg\"/>");
        write("<Default Extension=\"jpg\" ContentType=\"image/jpeg\"/>");
        override("/ppt/presentation.xml", PML + "presentation.main+xml");
        override("/ppt/slideMasters/slideMaster1.xml", PML + "slideMaster+xml");
        for (int i = 1; i <= slideCount; i++) {
            override("/ppt/slides/slide" + i + ".xml", PML + "slide+xml");
        }
        for (int i = 1; i <= LAYOUT_COUNT; i++) {
            override("/ppt/slideLayouts/slideLayout" + i + ".xml", PML + "slideLayout+xml");
        }
        override("/ppt/theme/theme1.xml", "application/vnd.openxmlformats-officedocument.theme+xml");
        override("/ppt/presProps.xml", PML + "presProps+xml");
        override("/ppt/viewProps.xml", PML + "viewProps+xml");
        override("/ppt/tableStyles.xml", PML + "tableStyles+xml");
        override("/docProps/core.xml", "application/vnd.openxmlformats-package.core-properties+xml");
        override("/docProps/app.xml", "application/vnd.openxmlformats-officedocument.extended-properties+xml");
        override("/docProps/custom.xml", "application/vnd.openxmlformats-officedocument.custom-properties+xml");
        write("</Types>");
    }
}
