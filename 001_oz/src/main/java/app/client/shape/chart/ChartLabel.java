/*
 * A chart item that can carry a text label for a data point. When labels are enabled and the style
 * has content, the constructor builds the text from the config's label template 9. updatePosition
 * picks an anchor on bounds from the alignment and flipped flag. layoutAt then offsets the text by
 * alignment and, for alignment 10, adds a leader line. hitRange records the horizontal extent of
 * bounds, and painting, picking and moving act on the text and the leader line together.
 */
package app.client.shape.chart;

import app.core.OZ;
import app.core.StrokedColor;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChartContainer;
import app.client.shape.ChartTextShape;

public class ChartLabel extends ChartItem implements HitTarget {
    protected ChartTextShape textShape;
    public Rect bounds;
    /**
     * Reverses the alignment's offset direction and the sign of the leader offset and length.
     */
    protected boolean flipped;
    protected int spacing;
    private ChartStyle dataPoint;
    protected Connector leaderLine;
    /** Hit range along the category axis, spread between neighbours by the series layouts. */
    public final Span hitRange = new Span();

    public static class Span { public double start, center, end; }

    /** The first constructor argument: the shape's kind (1 a vertical bar, 2 a horizontal one ...). */
    protected int kind;
    /** Set on the points of a connected line, whose hit ranges are spread between neighbours. */
    protected boolean connected;

    public void setConnected(boolean connected) { this.connected = connected; }

    public boolean isConnected() { return connected; }

    public ChartLabel(int pos, Rect r, int originId, ChartContainer container, ChartStyle s, int horizontalAlignment) {
        super(pos, originId, container);
        dataPoint = s;
        bounds = r;
        kind = pos;
        // A null rectangle leaves the hit range at zero.
        if (r != null) { hitRange.start = r.left; hitRange.end = r.right; hitRange.center = (r.left + r.right) / 2.0; }
        if (config.labelsEnabled() == true && dataPoint != null && dataPoint.getContent() != null) {
            // Starts from copy() of the config's label entry 9, then sets the alignment, the text
            // or rich text, and the caption.
            textShape = ((ChartTextShape)config.labels.get(9)).copy();
            textShape.setAlignment(horizontalAlignment);
            if (dataPoint.html == true) {
                textShape.setRichText(dataPoint.getContent());
            } else {
                textShape.setText(dataPoint.getContent());
            }
            textShape.setCaption(dataPoint.getLabel());
            textShape.attach(container.document, 51);
        } else {
            textShape = null;
        }
        flipped = false;
        spacing = 1;
        leaderLine = null;
    }

    protected void positionAt(double x, double y) {
        layoutAt(x, y, true);
    }

    /**
     * Places the text against the anchor (x, y). Alignments 1, 4, 7 and 10 give direction 1; 2, 5
     * and 8 give 0; 3, 6 and 9 give -1; any other value keeps 1. With above set, the text is
     * centred horizontally; otherwise it is centred vertically.
     */
    protected void layoutAt(double x, double y, boolean above) {
        if (textShape != null) {
            int offDir = 1;
            int flag = textShape.getAlignment();
            if (flag == 1 || flag == 4 || flag == 7 || flag == 10) {
                offDir = 1;
            } else if (flag == 2 || flag == 5 || flag == 8) {
                offDir = 0;
            } else if (flag == 3 || flag == 6 || flag == 9) {
                offDir = -1;
            }
            if (flipped == true) {
                offDir *= -1;
            }
            double offset = 0;
            double leaderLen = 0;
            // alignment 10 places the label away from its anchor and joins them with a leader line
            if (flag == 10) {
                // When flipped, the leader offset and length change sign. The leader covers a
                // stretch of the offset's length that begins the leader length away from the
                // anchor.
                offset = config.getLeaderOffset() * (flipped == true ? -1 : 1);
                leaderLen = config.getLeaderLength() * (flipped == true ? -1 : 1);
                OZ.rgb(0, 0, 0);
                int leaderWidth = 1;
                // The leader width comes from the shape's line width when the config says so,
                // otherwise from the leader width setting.
                if (config.usesShapeLineWidth() == true) {
                    leaderWidth = config.getLineWidth();
                } else {
                    leaderWidth = config.getLeaderWidth();
                }
                if (above == true) {
                    leaderLine = new Connector(new Rect(x, y - offset - leaderLen, x, y - leaderLen), config.getLeaderColor(), config, leaderWidth);
                } else {
                    leaderLine = new Connector(new Rect(x + offset + leaderLen, y, x + leaderLen, y), config.getLeaderColor(), config, leaderWidth);
                }
            }
            // Direction 1 puts the text's bottom at y, 0 centres it on y and -1 puts its top at y;
            // offset and leader length then lift it further. Example: y 100, height 20, direction
            // 1, offset 4, leader 6 give top 70.
            if (above == true) {
                double nx = y;
                if (offDir > 0) {
                    nx = y - textShape.getHeight();
                } else if (offDir == 0) {
                    nx = y - textShape.getHeight() / 2.0;
                }
                textShape.setX(x - (textShape.getWidth() / 2.0));
                textShape.setY(nx - offset - leaderLen);
            } else {
                // Beside the anchor: direction 1 starts the text at x, 0 centres it on x and -1
                // ends it at x. It is then pushed right by offset plus leader length.
                double nx = x;
                if (offDir > 0) {
                    nx = x;
                } else if (offDir == 0) {
                    nx = x - textShape.getWidth() / 2.0;
                } else {
                    nx = x - textShape.getWidth();
                }
                textShape.setX(nx + offset + leaderLen);
                textShape.setY(y - textShape.getHeight() / 2.0);
            }
        }
    }

    public ChartTextShape getTextShape() {
        return textShape;
    }

    public void updatePosition() {
        if (textShape == null) {
            return;
        }
        // The anchor is the centre of bounds when isCentered says so, else the bottom edge when
        // isBottomAligned says so, else the top edge; both checks receive !flipped.
        boolean above = config.isCentered(textShape.getAlignment(), !flipped);
        if (above == true) {
            positionAt((bounds.left+bounds.right)/2.0, (bounds.top+bounds.bottom)/2.0);
        } else if (config.isBottomAligned(textShape.getAlignment(), !flipped) == true) {
            positionAt((bounds.left+bounds.right)/2.0, bounds.bottom);
        } else {
            positionAt((bounds.left+bounds.right)/2.0, bounds.top);
        }
    }

    @Override
    public String getText() {
        String text = "";
        if (dataPoint != null) {
            text = dataPoint.getLabel();
        }
        return text;
    }

    /**
     * Flipping re-runs updatePosition so the text moves straight away.
     */
    public void setFlipped(boolean b) {
        this.flipped = b;
        if (textShape == null) {
            return;
        }
        updatePosition();
    }

    @Override
    public ChartElement findAt(double x, double y) {
        return null;
    }

    /**
     * True only when findAt returns an element; ShapeList.hitTest reaches this through HitTarget.
     */
    public boolean contains(double x, double y) {
        boolean matches = false;
        if (findAt(x, y) != null) {
            matches = true;
        }
        return matches;
    }

    public boolean overlaps(Rect r) {
        return intersects(r);
    }

    @Override
    public void paint(BaseCanvas canvas) {
        // The leader line is drawn only when the text is visible, and after it.
        if (isShown() == false) {
            return;
        }
        if (textShape != null) {
            if (textShape.isVisible() == true) {
                textShape.paint(canvas);
                if (leaderLine != null) {
                    leaderLine.drawOverlay(canvas);
                }
            }
        }
    }

    @Override
    public ChartElement pickElement(double x, double y) {
        if (isShown() == false) {
            return null;
        }
        if (textShape != null) {
            // Picking is delegated to the text shape's hit test; a label without text picks
            // nothing.
            return textShape.hitTest(x, y);
        }
        return null;
    }

    public ChartStyle getTheme() {
        return dataPoint;
    }

    /** Only a label standing for a data item can be picked when highlighting is on. */
    public boolean isSelectable() {
        return dataPoint != null;
    }

    /**
     * Writes through to the style's label, which getText then returns; this needs a non-null
     * style.
     */
    public void setText(String text) {
        getTheme().setLabel(text);
    }

    /**
     * Moves bounds, text and leader line together so the label keeps its place relative to its
     * anchor; hitRange is left unchanged.
     */
    public void moveBy(double dx, double dy) {
        if (bounds != null) {
            bounds.offset(dx, dy);
        }
        if (textShape != null) {
            textShape.setX(textShape.getLeft()+dx);
            textShape.setY(textShape.getTop()+dy);
        }
        if (leaderLine != null) {
            leaderLine.moveBy(dx, dy);
        }
    }

    /**
     * A line from (x1, y1) to (x2, y2) in the given colour and width: the guide and error lines
     * of markers and bars.
     */
    protected void drawShadowedRect(BaseCanvas canvas, double x1, double y1, double x2, double y2, int color, double width) {
        // A non-positive width is drawn as 1, and the previous pen is restored so later drawing is
        // unaffected.
        StrokedColor previous = canvas.setPen(new StrokedColor(color, width > 0 ? width : 1.0, 0, 0, 255));
        canvas.drawLine(x1, y1, x2, y2);
        canvas.setPen(previous);
    }

	@Override
	protected String getCommandName() {
		return "RowTypeCmd";
	}
}
