package oz.export.ppt.textbox;

import oz.export.stream.BaseStream;

/**
 * Writes ppt/viewProps.xml: normal view at its default zoom.
 */
public class ViewPropsWriter extends PptxPart {
    public ViewPropsWriter(BaseStream stream) {
        super(stream);
    }

    public void write() {
        write(XML_HEAD);
        write("<p:viewPr " + NS + ">");
        write("<p:normalViewPr><p:restoredLeft sz=\"15620\"/><p:restoredTop sz=\"94660\"/></p:normalViewPr>");
        write("<p:gridSpacing cx=\"72008\" cy=\"72008\"/>");
        write("</p:viewPr>");
    }
}
