package oz.export.hwpml;

import app.core.DoubleArray;
import app.core.OZ;
import app.core.ObjectList;
import app.core.StringMap;
import oz.client.NumberSeriesList;
import oz.client.Spacing;
import app.client.shape.CellShape;
import app.client.shape.ReportPage;
import app.client.shape.ShapeProperties;
import app.client.shape.TextUtil;
import app.client.shape.ToggleShape;
import oz.export.ExportUtil;
import oz.util.TextBuffer;
import oz.viewer.layout.PageManager;
import oz.viewer.controller.ReportController;
import oz.viewer.layout.PageItem;
import oz.viewer.settings2.ShapeItem;

// Writes report cells as HWPML: border fills, paragraph shapes, bookmark and hyperlink fields.
public class ShapeExporter2 {
    private ReportController viewerContext;
    private ShapeItem exportOptions;
    private StringMap bookmarkNames;
    private TextBuffer out;

    private int cellStyleId(CellShape shape, int pageOwnerId, int domAnchorId) {
        boolean slash = false;
        boolean backSlash = false;
        boolean isPageWidth = shape.isPageWidth();
        // Border widths are scaled by 100/283.465 to go from points to millimetres, the unit the
        // key labels them with. A width of 2.83465 becomes 1.0.
        double leftWidth = shape.getLeftBorder().getWidth() * 100.0D / 283.465D;
        double rightWidth = shape.getRightBorder().getWidth() * 100.0D / 283.465D;
        double topWidth = shape.getTopBorder().getWidth() * 100.0D / 283.465D;
        double bottomWidth = shape.getBottomBorder().getWidth() * 100.0D / 283.465D;
        int fillColor = ExportUtil.toBgr(shape.getFillColor());
        int leftColor = ExportUtil.toBgr(shape.getLeftColor());
        int rightColor = ExportUtil.toBgr(shape.getRightColor());
        int topColor = ExportUtil.toBgr(shape.getTopColor());
        int bottomColor = ExportUtil.toBgr(shape.getBottomColor());
        int spare = 0;
        boolean hasPattern = shape.hasPattern();
        int patternType = shape.getPatternType();
        int patternColor = ExportUtil.toBgr(shape.getPatternColor());
        Object extra = null;
        if (shape instanceof ToggleShape) {
            // The property name is looked up exactly as spelled. A value that is not a Boolean is
            // ignored.
            Object showDivideLine = ((ToggleShape) shape).getProperty("SHOWDEVIDELINE");
            if (showDivideLine != null && showDivideLine instanceof Boolean) {
                backSlash = ((Boolean) showDivideLine).booleanValue();
            }
        }

        String labelText = shape.getLabelText();
        String emptyText = "";
        // A diagonal is drawn only in a cell without label text. Type 2 gives a slash, type 3 a
        // backslash and type 4 both. A toggle divide line set above can only be added to, never
        // cleared, here.
        if (OZ.isNullOrEmptyText(labelText) && shape.hasDiagonal()) {
            int diagonalType = shape.getDiagonalType();
            if (diagonalType == 2) {
                slash = true;
            } else if (diagonalType == 3) {
                backSlash = true;
            } else if (diagonalType == 4) {
                slash = true;
                backSlash = true;
            }
        }
        boolean bordersHidden = shape.isBorderHidden();
        // Hidden borders zero all four widths before the key is built, so hidden cells share one
        // entry whatever their stored widths.
        if (bordersHidden) {
            bottomWidth = topWidth = rightWidth = leftWidth = 0.0D;
        }
        String leftStyle = lineStyleName(shape.getLeftBorder(), shape.getLeftDash(), true, bordersHidden);
        String rightStyle = lineStyleName(shape.getRightBorder(), shape.getRightDash(), true, bordersHidden);
        String topStyle = lineStyleName(shape.getTopBorder(), shape.getTopDash(), false, bordersHidden);
        String bottomStyle = lineStyleName(shape.getBottomBorder(), shape.getBottomDash(), false, bordersHidden);
        String imageMode = "";
        String key;
        // A page owner id of -1 builds the key with a literal -1 and no image mode, so the anchor
        // id and image layout never split these entries. Otherwise both become part of the key.
        if (pageOwnerId == -1) {
            key = OZ.toStringOf(leftWidth) + "mm," + OZ.toStringOf(rightWidth) + "mm," +
                    OZ.toStringOf(topWidth) + "mm," + OZ.toStringOf(bottomWidth) + "mm," +
                    OZ.toStringOf(fillColor) + "," + OZ.toStringOf(leftColor) + "," +
                    OZ.toStringOf(rightColor) + "," + OZ.toStringOf(topColor) + "," +
                    OZ.toStringOf(bottomColor) + "," + OZ.toStringOf(slash ? 1 : 0) + "," +
                    OZ.toStringOf(isPageWidth ? 1 : 0) + "," + OZ.toStringOf(backSlash ? 1 : 0) + "," +
                    leftStyle + "," + rightStyle + "," + topStyle + "," + bottomStyle + "" +
                    "-1," + OZ.toStringOf(hasPattern ? 1 : 0) + "," + OZ.toStringOf(patternType) + "," + OZ.toStringOf(patternColor);
        } else {
            // Only kind 2 maps its image layout to a named mode. Other kinds, and layouts not
            // listed, fall back to "Total".
            if (shape.getKind() == 2) {
                int imageLayout = shape.getImageLayout();
                if (imageLayout == 0) {
                    imageMode = "LeftTop";
                } else if (imageLayout == 3) {
                    imageMode = "Tile";
                } else if (imageLayout == 1) {
                    imageMode = "Center";
                } else if (imageLayout == 8) {
                    imageMode = "CenterTop";
                } else if (imageLayout == 9) {
                    imageMode = "RightTop";
                } else if (imageLayout == 10) {
                    imageMode = "LeftCenter";
                } else if (imageLayout == 11) {
                    imageMode = "RightCenter";
                } else if (imageLayout == 12) {
                    imageMode = "LeftBottom";
                } else if (imageLayout == 13) {
                    imageMode = "CenterBottom";
                } else if (imageLayout == 14) {
                    imageMode = "RightBottom";
                } else {
                    imageMode = "Total";
                }
            } else {
                imageMode = "Total";
            }

            key = OZ.toStringOf(leftWidth) + "mm," + OZ.toStringOf(rightWidth) + "mm," +
                    OZ.toStringOf(topWidth) + "mm," + OZ.toStringOf(bottomWidth) + "mm," +
                    OZ.toStringOf(fillColor) + "," + OZ.toStringOf(leftColor) + "," +
                    OZ.toStringOf(rightColor) + "," + OZ.toStringOf(topColor) + "," +
                    OZ.toStringOf(bottomColor) + "," + OZ.toStringOf(slash ? 1 : 0) + "," +
                    OZ.toStringOf(isPageWidth ? 1 : 0) + "," + OZ.toStringOf(backSlash ? 1 : 0) + "," +
                    leftStyle + "," + rightStyle + "," + topStyle + "," + bottomStyle + "," + OZ.toStringOf(domAnchorId) + "," +
                    imageMode + OZ.toStringOf(hasPattern ? 1 : 0) + "," + OZ.toStringOf(patternType) + "," + OZ.toStringOf(patternColor);
        }

        // Identical border fills share one id.
        int id;
        if (this.borderFillIds.containsKey(key)) {
            id = ((Integer) this.borderFillIds.get(key)).intValue();
            return id;
        } else {
            // New ids are the map size before insertion, so ids run 0, 1, 2 in first-seen order.
            // They match the positions in lines only while entries are added here and never
            // removed.
            id = this.borderFillIds.size();
            this.borderFillIds.put(key, id);
            this.lines.add(new CellStyle(id, leftWidth, rightWidth, topWidth, bottomWidth, fillColor, leftColor, rightColor, topColor, bottomColor, slash, isPageWidth, backSlash, leftStyle, rightStyle, topStyle, bottomStyle, domAnchorId, imageMode, hasPattern, patternType, patternColor));
            return id;
        }
    }

    private int borderEntryId(CellShape shape, int horzAlign, double area, double baselineRatio) {
        int id = 0;
        // The left margin is shifted by the truncated value of 13 - (10 - area) before scaling by
        // 200. A margin of 2 with an area of 10 gives (2 + 13) * 200 = 3000.
        double leftPx = OZ.roundToLong((shape.getLeftMargin() + (int) (13 - (10.0D - area))) * 200.0D);
        // For align types 1, 3, 4 and 5, the shape's own text align replaces the horizontal align
        // passed in.
        if (shape.getAlignType() == 1 || shape.getAlignType() == 3 || shape.getAlignType() == 4 || shape.getAlignType() == 5) {
            horzAlign = shape.getTextAlign();
        }

        int indentPx = (int) (shape.getIndent() * 200.0D);
        int spacingPx = (int) (shape.getLineSpacing() * 200.0D);
        int pitchPx = (int) OZ.roundToLong(baselineRatio * 200.0D);
        // Keep the value even.
        if (pitchPx % 2 != 0) {
            ++pitchPx;
        }

        String key = OZ.toStringOf(leftPx) + OZ.toStringOf(horzAlign) + OZ.toStringOf(indentPx) + OZ.toStringOf(spacingPx) + OZ.toStringOf(pitchPx);
        if (this.bodySink.containsKey(key)) {
            id = ((Integer) this.bodySink.get(key)).intValue();
            return id;
        } else {
            // Paragraph shape ids follow the same scheme as border fills, numbered by first
            // appearance in bodySink, and footnoteList receives the matching ParaShape.
            id = this.bodySink.size();
            this.bodySink.put(key, id);
            this.footnoteList.add(new ParaShape(id, (int) leftPx, horzAlign, indentPx, spacingPx, pitchPx));
            return id;
        }
    }

    private boolean writeBookmarkField(CellShape shape, ReportPage page) {
        String insets;
        int count = 0;
        insets = "";
        // A negative bookmark index means the cell has no bookmark, and nothing is written.
        if (shape.getBookmarkIndex() <= -1) {
            return false;
        } else {
            String name = page.owner.getDocument().getBookmarkTable().getName(shape.getBookmarkKey());
            // Unless full paths are kept, everything up to the first '/' is dropped, and any
            // remaining '/' becomes '_'.
            if (!this.pageLayout.getPageState(false).keepsFullPath() && name.indexOf('/') >= 0) {
                name = name.substring(name.indexOf('/') + 1);
            }

            // Each bookmark name is written only once.
            if (this.bookmarkNames.containsKey(name)) {
                // A name seen before yields a nonzero count, which suppresses both the field and
                // the true result. Only the first cell with a given name opens a bookmark.
                count = ((Integer) this.bookmarkNames.get(name)).intValue();
            } else {
                this.bookmarkNames.put(name, Integer.valueOf(1));
            }

            if (!OZ.isNullOrEmptyText(name) && count == 0) {
                name = OZ.replaceChars(name, '/', '_');
                this.out.append2("<FIELDBEGIN Type=\"Bookmark\" Name=\"");
                this.out.append2(TextUtil.escapeXml(name));
                this.out.append2("\" InstId=\"1176078369\" Editable=\"false\" Dirty=\"false\" Property=\"2\"/>\n");
            }

            // The result is true only when this call wrote a bookmark field.
            insets = OZ.isNullOrEmptyText(name) || count != 0 ? "" : name;
            return !OZ.isNullOrEmptyText(insets);
        }
    }

    private boolean writeHyperlinkField(CellShape shape, String sectionTag) {
        String url = "";
        String target = "";
        ShapeProperties link = shape.getLinkAt(0.0D, 0.0D);
        if (link == null) {
            return false;
        } else {
            int linkType = link.getType();
            // Type 33 is a bookmark link. Unless full paths are kept, only the text after the last
            // '/' is used, so it matches the name written by writeBookmarkField only when that
            // name has no more than one '/'.
            if (linkType == 33) {
                target = link.getTarget();
                if (this.exportOptions.isBookmarkLinkEnabled() && !OZ.isNullOrEmptyText(target)) {
                    if (!this.pageLayout.getPageState(false).keepsFullPath() && target.lastIndexOf('/') >= 0) {
                        target = target.substring(target.lastIndexOf('/') + 1);
                    }

                    target = OZ.replaceChars(target, '/', '_');
                    // The '?' prefix and the trailing ";0;0;0;" mark the command as a
                    // document-internal target.
                    sectionTag = "<TEXT><FIELDBEGIN Type=\"Hyperlink\" InstId=\"1170828667\" Editable=\"false\" Dirty=\"false\" Property=\"0\" Command=\"?" + TextUtil.escapeXml(target) + ";0;0;0;\"/></TEXT>\n";
                    this.out.append2(sectionTag);
                }
            } else if ((linkType == 17 || linkType == 18) && this.exportOptions.isHyperlinkEnabled() && !OZ.isNullOrEmptyText(sectionTag)) {
                url = link.getUrl();
                if (!OZ.isNullOrEmptyText(url)) {
                    sectionTag = "<TEXT><FIELDBEGIN Type=\"Hyperlink\" InstId=\"1170828667\" Editable=\"false\" Dirty=\"false\" Property=\"0\" Command=\"";
                    // '?' and ';' in the URL are backslash-escaped before XML escaping, because
                    // ';' separates the command's fields.
                    url = TextUtil.escapeXml(url.replace("?", "\\?").replace(";", "\\;"));
                    sectionTag = sectionTag + url + ";1;0;0;\"/></TEXT>\n";
                    this.out.append2(sectionTag);
                }
            }

            // True when a target or URL was found, even if the option flags kept the field from
            // being written.
            return !OZ.isNullOrEmptyText(url) || !OZ.isNullOrEmptyText(target);
        }
    }

    public String lineStyleName(Spacing lineWidth, NumberSeriesList pattern, boolean isOuter, boolean hide) {
        // Hidden borders always report "None", whatever their width or dash pattern.
        return hide ? "None" : this.lineStyleOf(lineWidth, pattern, isOuter);
    }

    public String lineStyleOf(Spacing lineWidth, NumberSeriesList pattern, boolean isOuter) {
        String lineName = "";
        String styleName;
        if (lineWidth.getWidth() == 0.0D) {
            styleName = "None";
        } else {
            styleName = "Solid";
        }

        DoubleArray compound = lineWidth.getCompoundWidths();
        DoubleArray dashes = pattern.getVector(0);
        double first;
        double last;
        // Three widths give a double line, five or more a triple line.
        if (compound != null) {
            if (compound.size() == 3) {
                // For outer borders the widths are read in stored order; for inner borders in
                // reverse, so "SlimThick" and "ThickSlim" refer to the same side either way.
                // Widths of 1, 0.5 and 2 on an outer border give "ThickSlim".
                if (isOuter) {
                    first = compound.get(0);
                    last = compound.get(2);
                } else {
                    first = compound.get(2);
                    last = compound.get(0);
                }

                if (first > last) {
                    styleName = "SlimThick";
                } else if (first < last) {
                    styleName = "ThickSlim";
                } else {
                    styleName = "DoubleSlim";
                }
            } else if (compound.size() >= 5) {
                styleName = "SlimThickSlim";
            } else {
                styleName = "Solid";
            }
        }

        // The number of dash pairs and the first dash length pick the dash style.
        if (dashes != null && styleName.equals("Solid")) {
            // The integer division counts whole dash/gap pairs. Five entries give 2 pairs, and
            // "DashDot". With one pair, a first dash of 10 gives "Dash" and one of 20 gives
            // "LongDash".
            first = (double) (dashes.size() / 2);
            last = dashes.get(0);
            if (first >= 3.0D) {
                styleName = "DashDotDot";
            } else if (first == 2.0D) {
                styleName = "DashDot";
            } else if (last > 15.0D) {
                styleName = "LongDash";
            } else if (last > 5.0D && last <= 15.0D) {
                styleName = "Dash";
            } else {
                styleName = "Dot";
            }
        }

        return styleName;
    }

    private TextBuffer buffer = new TextBuffer();
    private PageItem canvas;
    private PageManager pageLayout;
    private static final String[] imageExtensions = new String[]{"emf", "wmf", "jpg", "jpeg", "jfif", "jpe", "png", "bmp", "dib", "gif", "emz", "pcz", "tif", "tiff", "cdr", "cgm", "eps", "pct", "pict", "wpg"};
    private StringMap faceIndex;
    private StringMap charShapes;
    private ObjectList lastImage;
    private IdTable context;
    private boolean enabled;
    private boolean fontsEnabled;
    private boolean lastSectionOnly;
    private StringMap borderFillIds;
    private ObjectList lines;
    private StringMap bodySink;
    private ObjectList footnoteList;
    private double pageTop;
    private double maxBottom;
    private double originX;
    private double originY;
    private double headerHeight;
    private double footerHeight;
    private boolean flowMode;
    private boolean keepHeaderFooter;
    private boolean hasHeader;
    private boolean hasFooter;
    private int openedTags;
    private int closedTags;
    private StringMap docInfo;
    private int binItemCount;
}
