package oz.export.docx.writer;

import app.core.ObjectList;
import oz.export.elements.ElementRegistry;
import oz.export.elements.Frame;
import oz.export.elements.ImageElement;
import oz.export.elements.SelectionState;
import oz.export.stream.BaseStream;

/**
 * Writes a header (section type 1, 3) or footer (2, 4) part holding the frames and pictures of the
 * layout whose category is that section type.
 */
public class HeaderFooterWriter extends DrawingWriter {
    public HeaderFooterWriter(BaseStream stream) {
        super(stream);
    }

    public void write(SelectionState state, ElementRegistry layout, int sectionType) {
        String tag = sectionType == 1 || sectionType == 3 ? "w:hdr" : "w:ftr";
        write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n<" + tag
                + " xmlns:mc=\"http://schemas.openxmlformats.org/markup-compatibility/2006\""
                + " xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\""
                + " xmlns:wp=\"http://schemas.openxmlformats.org/drawingml/2006/wordprocessingDrawing\""
                + " xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\""
                + " xmlns:wps=\"http://schemas.microsoft.com/office/word/2010/wordprocessingShape\""
                + " xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\""
                + " xmlns:pic=\"http://schemas.openxmlformats.org/drawingml/2006/picture\">");
        RunWriter run = new RunWriter(stream);
        run.begin();
        ObjectList frames = layout.getFrames();
        for (int i = 0; i < frames.size(); i++) {
            Frame frame = (Frame) frames.get(i);
            if (frame.getCategory() == sectionType) {
                run.write(frame, i);
            }
        }
        ObjectList images = layout.getImages();
        PictureWriter pictures = new PictureWriter(stream);
        for (int i = 0; i < images.size(); i++) {
            ImageElement img = (ImageElement) images.get(i);
            if (img.getCategory() == sectionType) {
                pictures.write(img, frames.size() + i);
            }
        }
        run.end();
        write("</" + tag + ">");
    }
}
