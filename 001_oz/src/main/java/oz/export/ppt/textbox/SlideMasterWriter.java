package oz.export.ppt.textbox;

import oz.export.stream.BaseStream;

/**
 * Writes ppt/slideMasters/slideMaster1.xml: an empty shape tree, the colour map and the list of
 * the eleven layouts (rId1 to rId11 of its relationships).
 */
public class SlideMasterWriter extends PptxPart {
    public SlideMasterWriter(BaseStream stream) {
        super(stream);
    }

    public void write() {
        write(XML_HEAD);
        write("<p:sldMaster " + NS + ">");
        write("<p:cSld><p:bg><p:bgRef idx=\"1001\"><a:schemeClr val=\"bg1\"/></p:bgRef></p:bg>");
        write(EMPTY_TREE);
        write("</p:spTree></p:cSld>");
        write("<p:clrMap bg1=\"lt1\" tx1=\"dk1\" bg2=\"lt2\" tx2=\"dk2\" accent1=\"accent1\" accent2=\"accent2\" accent3=\"accent3\""
                + " accent4=\"accent4\" accent5=\"accent5\" accent6=\"accent6\" hlink=\"hlink\" folHlink=\"folHlink\"/>");
        write("<p:sldLayoutIdLst>");
        for (int i = 1; i <= LAYOUT_COUNT; i++) {
            write("<p:sldLayoutId id=\"" + (2147483648L + i) + "\" r:id=\"rId" + i + "\"/>");
        }
        write("</p:sldLayoutIdLst>");
        write("<p:txStyles><p:titleStyle/><p:bodyStyle/><p:otherStyle/></p:txStyles>");
        write("</p:sldMaster>");
    }
}
