package oz.export.ppt.textbox;

import oz.export.stream.BaseStream;

/**
 * Writes docProps/custom.xml; the content is the same as for a Word package.
 */
public class CustomPropsWriter extends oz.export.docx.writer.CustomPropsWriter {
    public CustomPropsWriter(BaseStream stream) {
        super(stream);
    }
}
