package oz.export.ppt.textbox;

import app.core.ObjectList;
import oz.export.ppt.slide.model.PictureShape;
import oz.export.ppt.slide.model.ShapeList;
import oz.export.stream.BaseStream;

/**
 * Writes the relationships of one slide: rId1 the blank layout, then each picture under the rel
 * id and url given to it when the media were written.
 */
public class SlideRelsWriter extends PptxPart {
    public SlideRelsWriter(BaseStream stream) {
        super(stream);
    }

    public void write(ShapeList shapes) {
        write(XML_HEAD);
        write(RELS_OPEN);
        relationship("rId1", "slideLayout", "../slideLayouts/slideLayout" + BLANK_LAYOUT + ".xml");
        ObjectList pictures = shapes.getPictures();
        for (int i = 0; i < pictures.size(); i++) {
            PictureShape picture = (PictureShape) pictures.get(i);
            relationship(picture.getImageName(), "image", picture.getImageUrl());
        }
        write("</Relationships>");
    }
}
