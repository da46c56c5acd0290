/*
 * Holds and draws a straight line across the shape's width-by-height box. A line type picks the
 * direction (1 Horizontal, 2 Vertical, 3 Slash, 4 Backslash, the names setProperty and getProperty
 * use), and a length, an offset and a style index are kept in the inherited props map. The stream
 * constructor and writeTo handle these fields in the same order, with the style index gated on the
 * format version. addGuides turns the line into ShapeData entries snapped to multiples of 5.
 */
package app.client.shape;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import app.core.IntObjectMap;
import app.core.OZ;
import app.core.ObjectList;
import oz.client.canvas.BaseCanvas;

public class LineShape extends StyledShape
{
    /**
     * ArrowLine calls this constructor and then sets its own type code over this one.
     */
    public LineShape(ShapeContext context) {
        super(context);
        setLineType(1);
        setStyleIndex(0);
        setLength(100.0);
        setOffset(0.0);
        setTypeCode(25);
    }

    public LineShape(LineShape other, ShapeContext context) {
        super(other, context);
    }

    public LineShape(ShapeContext context, CJDataInputStream dataInputStream, final int n) throws IOException {
        this(context, dataInputStream, n, null);
    }

    /**
     * With a map, nothing is read from dis here; the style index is set to 0 only when the
     * map-built props lack that key.
     */
    public LineShape(ShapeContext context, final CJDataInputStream dis, final int n, final IntObjectMap intObjectMap)
            throws IOException {
        super(context, dis, n, intObjectMap);
        if (intObjectMap == null) {
            setLineType(dis.readInt());
            setLength(OZ.readFloat(dis));
            setOffset(OZ.readFloat(dis));
            // the style index is only stored from format version 6073 on
            if (n >= 6073) {
                setStyleIndex(dis.readInt());
            }
        }
        else if (!this.props.contains(2228740)) {
            setStyleIndex(0);
        }
    }

    @Override
    public ShapeComponent copy(ShapeContext context) {
        return new LineShape(this, context);
    }

    @Override
    public void paint(final BaseCanvas curlayer, double left, double top) {
        if (getOpacity() <= 0.0) {
            return;
        }
        double px1;
        double py1;
        double px2;
        double py2;
        switch (getLineType()) {
            // Unknown line types draw a zero-length line at 0,0, ignoring left and top.
            default: {
                px1 = 0.0;
                py1 = 0.0;
                px2 = 0.0;
                py2 = 0.0;
                break;
            }
            case 1: {
                px1 = left;
                py1 = top;
                px2 = left + width;
                py2 = top;
                break;
            }
            case 2: {
                px1 = left;
                py1 = top;
                px2 = left;
                py2 = top + height;
                break;
            }
            case 3: {
                // a slash runs from the bottom-left to the top-right corner
                px1 = left;
                py2 = top;
                px2 = px1 + width;
                py1 = py2 + height;
                break;
            }
            case 4: {
                px1 = left;
                py1 = top;
                px2 = left + width;
                py2 = top + height;
                break;
            }
        }
        final int offsetY = getOffsetY();
        curlayer.drawLine(px1, py1, px2, py2, getOpacity(), getLength(), getOffset(), getLineColor(), offsetY, getStyleIndex());
    }
    
    @Override
    public boolean setProperty(final String s, final String s2) {
        // Super handles the name first. A LINETYPE value outside the four names still returns true
        // but leaves the line type unchanged.
        if (super.setProperty(s, s2)) {
            return true;
        }
        if (s.equals("LINETYPE")) {
            if (s2.equals("Horizontal")) {
                this.setLineType(1);
            }
            else if (s2.equals("Vertical")) {
                this.setLineType(2);
            }
            else if (s2.equals("Slash")) {
                this.setLineType(3);
            }
            else if (s2.equals("Backslash")) {
                this.setLineType(4);
            }
            return true;
        }
        return false;
    }
    
    @Override
    public Object getProperty(final String s) {
        final Object property = super.getProperty(s);
        // OZ.lock marks a name as not handled: any other result from super is returned as is, and
        // unknown names get OZ.lock back from here too.
        if (property != OZ.lock) {
            return property;
        }
        if (s.equals("LINETYPE")) {
            switch (this.getLineType()) {
                // Unknown type codes read back as an empty string, which setProperty accepts
                // without change.
                default: {
                    return "";
                }
                case 1: {
                    return "Horizontal";
                }
                case 2: {
                    return "Vertical";
                }
                case 3: {
                    return "Slash";
                }
                case 4: {
                    return "Backslash";
                }
            }
        }
        return OZ.lock;
    }
    
    @Override
    public void writeTo(final CJDataOutputStream cjDataOutputStream, final int n) throws IOException {
        // Fields follow the StyledShape ones in the order the stream constructor reads them;
        // length and offset are narrowed to float.
        super.writeTo(cjDataOutputStream, n);
        cjDataOutputStream.writeInt(getLineType());
        OZ.writeFloatOrNan(cjDataOutputStream, (float)getLength());
        OZ.writeFloatOrNan(cjDataOutputStream, (float)getOffset());
        // The style index is only written from format version 6073 on, matching the reader.
        if (n >= 6073) {
            cjDataOutputStream.writeInt(getStyleIndex());
        }
    }
    
    public void setLineType(final int n) {
        this.props = this.props.with(2228737, n);
    }
    
    public int getLineType() {
        return this.props.getInt(2228737);
    }
    
    public void setStyleIndex(final int n) {
        this.props = this.props.with(2228740, n);
    }
    
    public int getStyleIndex() {
        return this.props.getInt(2228740);
    }
    
    public void setLength(final double n) {
        this.props = this.props.with(2228738, n);
    }
    
    public double getLength() {
        return this.props.getDouble(2228738);
    }
    
    public void setOffset(final double n) {
        this.props = this.props.with(2228739, n);
    }
    
    public double getOffset() {
        return this.props.getDouble(2228739);
    }
    
    @Override
    public void addGuides(final BaseCanvas baseCanvas, final ObjectList list) {
        switch (getLineType()) {
            default: {
                break;
            }
            // One ShapeData(1), only when width > 0. count is y truncated to a multiple of 5: y
            // 12.7 gives 10, and the int cast truncates toward zero, so y -3 gives 0.
            case 1: {
                if (width > 0.0) {
                    final ShapeData element = new ShapeData(1);
                    element.x = this.getX();
                    element.y = this.getY();
                    element.count = (int)(this.getY() / 5.0) * 5;
                    element.alpha = this.getOpacity();
                    list.add(element);
                    break;
                }
                break;
            }
            case 2: {
                // One ShapeData(2) per multiple of 5 between the truncated top and bottom: y 12
                // with height 20 gives 10, 15, 20, 25 and 30.
                int n = (int)(this.getY() / 5.0) * 5;
                int l = (int)((this.getY() + height) / 5.0) * 5;
                // If a positive height stays within one 5-step, l becomes n + 1 so the loop still
                // runs once; a zero height also runs once, and a height that puts l below n adds
                // nothing.
                if (height > 0.0 && n == l) {
                    l = n + 1;
                }
                for (int i = n; i <= l; i += 5) {
                    final ShapeData e = new ShapeData(2);
                    e.x = this.getX();
                    e.count = i;
                    e.alpha = this.getOpacity();
                    list.add(e);
                }
                break;
            }
            case 3:
            case 4: {
                // Diagonals follow the larger extent: wider lines act like horizontal ones, and
                // square or taller ones act like vertical ones.
                if (width > height) {
                    if (width > 0.0) {
                        final ShapeData e3 = new ShapeData(1);
                        e3.x = this.getX();
                        e3.y = this.getY();
                        e3.count = (int)(this.getY() / 5.0) * 5;
                        e3.alpha = this.getOpacity();
                        list.add(e3);
                        break;
                    }
                    break;
                }
                else {
                    int k = (int)(this.getY() / 5.0) * 5;
                    int l = (int)((this.getY() + height) / 5.0) * 5;
                    if (height > 0.0 && k == l) {
                        l = k + 1;
                    }
                    int j = k;
                    while (j <= l) {
                        final ShapeData e4 = new ShapeData(2);
                        e4.x = this.getX();
                        e4.count = j;
                        e4.alpha = this.getOpacity();
                        list.add(e4);
                        j += 5;
                    }
                    break;
                }
            }
        }
    }
}
