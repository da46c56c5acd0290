package oz.export.ppt.textbox;

import oz.export.stream.BaseStream;

/**
 * Writes ppt/theme/theme1.xml; a DrawingML theme is the same for Word and PowerPoint.
 */
public class ThemeWriter extends oz.export.docx.writer.ThemeWriter {
    public ThemeWriter(BaseStream stream) {
        super(stream);
    }
}
