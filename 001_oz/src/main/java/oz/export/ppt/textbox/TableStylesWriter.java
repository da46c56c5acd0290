package oz.export.ppt.textbox;

import oz.export.stream.BaseStream;

/**
 * Writes ppt/tableStyles.xml with the default table style id and no custom styles.
 */
public class TableStylesWriter extends PptxPart {
    public TableStylesWriter(BaseStream stream) {
        super(stream);
    }

    public void write() {
        write(XML_HEAD);
        write("<a:tblStyleLst xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" def=\"{5C22544A-7EE6-4342-B048-85BDC9FD1C3A}\"/>");
    }
}
