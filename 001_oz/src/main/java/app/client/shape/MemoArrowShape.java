/*
 * Extends ArrowLine with edit-revision tracking. Each shape stores the revision it was last edited
 * in. When the document view is in revision mode, a new shape takes the document's revision plus
 * one. A shape whose revision the document reports as not visible is marked hidden, which makes
 * isMovable, isEditable and isChangeable return false. The revision is written after the parent's
 * stream data, read back on loading, settable as LASTEDITREVISION, and added to the XML from
 * toXml.
 */
package app.client.shape;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import app.core.IntObjectMap;
import app.core.OZ;
import oz.viewer.document.DocumentView;

public class MemoArrowShape extends ArrowLine{
    // set while the shape's edit revision does not allow moving, resizing or deleting it
    private boolean hide;

    public MemoArrowShape(ShapeContext parent){
        super(parent);
        // A new shape is editable and changeable, uses line type 4 and type code 86, and starts at
        // revision 0 before being stamped below.
        setEditable(true);
        setChangeable(true);
        setLineType(4);
        setTypeCode(86);
        hide = false;
        setLastEditRevision(0);
        updateLastEditRevision();
    }

    /**
     * The copy does not take the source's revision or hidden state; it is reset to 0 and stamped
     * again like a new shape.
     */
    public MemoArrowShape(MemoArrowShape shape, ShapeContext parent){
        super(shape, parent);
        hide = false;
        setLastEditRevision(0);
        updateLastEditRevision();
    }

    @Override
    public ShapeComponent copy(ShapeContext parent){
        return new MemoArrowShape(this, parent);
    }

    /**
     * Writes ` name="value"` with the property value XML-escaped; a name without a value is left out.
     */
    private void appendAttribute(String s, StringBuffer buffer){
        Object value = getProperty(s);
        if(value == null || value == OZ.lock)
            return;
        buffer.append(" ");
        buffer.append(s);
        buffer.append("=");
        buffer.append("\"");
        buffer.append(TextUtil.escapeXml(value.toString()));
        buffer.append("\"");
    }

    void appendMarginOffsets(StringBuffer buffer, ReportPage reportPage){
        buffer.append(" ");
        buffer.append("NOMARGINLEFT");
        buffer.append("=");
        buffer.append("\"");
        // NOMARGINLEFT and NOMARGINTOP give the position relative to the page margins. For
        // example, with left 120 and a left margin of 20, the value is 100.
        buffer.append(OZ.toStringOf(Double.valueOf(left - reportPage.getPageSetup().getMargin().left)));
        buffer.append("\"");
        buffer.append(" ");
        buffer.append("NOMARGINTOP");
        buffer.append("=");
        buffer.append("\"");
        buffer.append(OZ.toStringOf(Double.valueOf(top - reportPage.getPageSetup().getMargin().top)));
        buffer.append("\"");
    }

    public String toXml(ReportPage reportPage){
        StringBuffer buffer = new StringBuffer();
        buffer.append("<");
        buffer.append("OZMEMOARROW");
        // hide is cleared while the attributes are read and restored afterwards, so during that
        // time the overrides below report the parent's values.
        boolean hide = this.hide;
        this.hide = false;
        appendMarginOffsets(buffer, reportPage);
        appendAttribute("NAME", buffer);
        appendAttribute("LEFT", buffer);
        appendAttribute("TOP", buffer);
        appendAttribute("WIDTH", buffer);
        appendAttribute("HEIGHT", buffer);
        appendAttribute("MOVABLE", buffer);
        appendAttribute("EDITABLE", buffer);
        appendAttribute("CHANGEABLE", buffer);
        appendAttribute("DASH", buffer);
        appendAttribute("GAP", buffer);
        appendAttribute("THICKNESS", buffer);
        appendAttribute("LINETYPE", buffer);
        appendAttribute("FRAMECOLOR", buffer);
        appendAttribute("ARROWDIRECT", buffer);
        appendAttribute("ARROWARROWSIZE", buffer);
        appendAttribute("ARROWTYPE", buffer);
        appendAttribute("TOOLTIPTEXT", buffer);
        appendAttribute("MULTISCREENINPUTTYPE", buffer);
        appendAttribute("NOPRINT", buffer);
        appendAttribute("EXPORT", buffer);
        appendAttribute("FRAMEALPHA", buffer);
        // LASTEDITREVISION is written directly, so it always appears, even when appendAttribute
        // would skip a value.
        buffer.append(" LASTEDITREVISION=\"");
        buffer.append(getLastEditRevision());
        buffer.append("\"");
        buffer.append(">");
        // The element has no content; the closing tag follows the opening one directly.
        buffer.append("</OZMEMOARROW>");
        this.hide = hide;
        return buffer.toString();
    }

    public MemoArrowShape(ShapeContext parent, CJDataInputStream stream, int version)
            throws IOException{
        this(parent, stream, version, null);
    }

    public MemoArrowShape(ShapeContext parent, CJDataInputStream stream, int version, IntObjectMap map)
            throws IOException{
        super(parent, stream, version, map);
        // Without a map, the revision is read from the stream only for version 7083 or later, and
        // older data gets 0. With a map, it is set to 0 unless property 2230056 is defined, in
        // which case it is left as the parent constructor left it.
        if (map == null){
            if (version >= 7083){
                setLastEditRevision(stream.readInt());
            } else{
                setLastEditRevision(0);
            }
        } else if (!props.isDefined(2230056)){
            setLastEditRevision(0);
        }
        // The hidden state is computed only after the revision is known.
        updateHidden();
    }

    /**
     * Each of these three returns false while hidden and otherwise defers to ArrowLine.
     */
    @Override
    public boolean isMovable(){
        if (hide) return false;
        return super.isMovable();
    }

    @Override
    public boolean isEditable(){
        if (hide) return false;
        return super.isEditable();
    }

    @Override
    public boolean isChangeable(){
        if (hide) return false;
        return super.isChangeable();
    }

    @Override
    public boolean setProperty(String name, String value){
        // The name is matched with equals, so only the exact upper-case name is handled here. The
        // revision is parsed leniently and hide is recomputed at once.
        if (name.equals("LASTEDITREVISION")){
            setLastEditRevision(OZ.parseIntLenient(value));
            updateHidden();
            return true;
        }
        return super.setProperty(name, value);
    }

    @Override
    public void writeTo(CJDataOutputStream dataOutputStream, int version)
            throws IOException{
        // The revision int follows the parent's data; the stream constructor reads it back when
        // the version is 7083 or more.
        super.writeTo(dataOutputStream, version);
        dataOutputStream.writeInt(getLastEditRevision());
    }

    @Override
    public void updateLastEditRevision(){
        // With no document view, nothing changes; outside revision mode, the revision also stays
        // as it was.
        DocumentView document = this.document.getDocumentView();
        if (document == null) return;
        if (document.peekPendingResult().getOptions().isRevisionMode(false)){
            setLastEditRevision(this.document.getRevision() + 1);
        }
    }

    /**
     * Without a document view, hide keeps its current value. Otherwise it is reset, then set again
     * only in revision mode when the document reports the revision as not visible.
     */
    private void updateHidden(){
        DocumentView document = this.document.getDocumentView();
        if (document == null) return;
        hide = false;
        if (document.peekPendingResult().getOptions().isRevisionMode(true)){
            hide = !this.document.isRevisionVisible(getLastEditRevision());
        }
    }
}
