package oz.export.ppt.textbox;

import oz.export.stream.BaseStream;

/**
 * Writes ppt/presProps.xml.
 */
public class PresPropsWriter extends PptxPart {
    public PresPropsWriter(BaseStream stream) {
        super(stream);
    }

    public void write() {
        write(XML_HEAD);
        write("<p:presentationPr " + NS + "/>");
    }
}
