package oz.export.ppt.textbox;

import oz.export.stream.BaseStream;

/**
 * Writes docProps/core.xml; the content is the same as for a Word package.
 */
public class CorePropsWriter extends oz.export.docx.writer.CorePropsWriter {
    public CorePropsWriter(BaseStream stream) {
        super(stream);
    }
}
