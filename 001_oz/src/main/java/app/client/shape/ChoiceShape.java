/*
 * Implements a choice (drop-down or multi-select list) shape whose items come from a
 * comma-delimited item list, one item per row of one or two fields. Each value is kept in the
 * shared props map under integer keys, and the getters and setters here read and write those keys.
 * Selection is stored twice: as a selected index and as a display-text string of comma-separated
 * indexes. setTextSilent, refreshText and setProperty keep the index, the display text, flag 1 and
 * the caption in step. Binary reading and writeTo must keep the same field order. Drawing goes
 * through drawItem, which lays out text, shape and arrow button using computeBounds and
 * computeContentBounds.
 */
package app.client.shape;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import app.core.Bounds;
import app.core.IntList;
import app.core.IntObjectMap;
import app.core.IntRef;
import app.core.OZ;
import app.core.ObjectList;
import app.core.StringRef;
import oz.client.Rect;
import oz.client.Spacing;
import oz.client.canvas.BaseCanvas;
import game.client.util.AttributeTable;
import game.client.util.ShapePainter;
import oz.util.StringSplitter;
import oz.util.TextBuffer;
import oz.util.Tokenizer;
import oz.util.form.AttributeMap;
import oz.util.form.AttributeValue;
import oz.util.form.FormNode;
import oz.util.form.FormParser;
import oz.util.form.FormArray;

/**
 * ChoiceShape - a choice widget that selects one or more entries from an item list.
 */
public class ChoiceShape extends ShapeControl {

    /** Constructs a ChoiceShape with default attribute values. */
    public ChoiceShape(ShapeContext container) {
        // The parent constructor runs first, so every setter below overwrites whatever the parent
        // put in props; these are the defaults a freshly created choice starts with.
        super(container);
        setTypeCode(55);
        // Index -1 means nothing is selected; setSelectedIndex also raises flag 1 for it, and the
        // matching display text "-1" is set a few lines below.
        setSelectedIndex(-1);
        setVisibleCount(10);
        setCellPadding(1);
        setCellSpacing(1);
        // Style 2 places the arrow button on the right; style 1 moves the reserved button space to
        // the left, as computeBounds and drawItem show.
        setStyle(2);
        setItemList("");
        setMultiple(false);
        setDisplayText("-1");
        setHint2("");
        setTooltip3("");
        setFooter("");
        setPriority(0);
        setBaseX(0);
        setBaseY(0);
        setBaseW(0);
        setCount2(0);
        setEnabled2(true);
        setVisible3(true);
        setNote("");
        setImageStyle(17);
        setSummary("");
    }

    /** Padding inside and spacing between the list cells of the drop-down. */
    private int cellPadding, cellSpacing;

    public void setCellPadding(int value) { cellPadding = value; }

    public void setCellSpacing(int value) { cellSpacing = value; }

    /** Creates a clone of the given widget shape for a new container. */
    public ChoiceShape(ChoiceShape source, ShapeContext container) {
        // The parent copies the state, and flag 1 is then recomputed from the copied selected
        // index so that a copy with no selection (index below 0) always carries the flag.
        super(source, container);
        if (getSelectedIndex() < 0)
            addFlags(1);
        else
            removeFlags(1);
    }

    /** Reads choice shape from a binary stream at the given version. */
    public ChoiceShape(ShapeContext container, CJDataInputStream os, int version) throws IOException {
        // Passing a null attribute map selects the branch that reads every choice field directly
        // from the stream.
        this(container, os, version, null);
    }

    /** Reads choice shape from a binary stream at the given version. */
    public ChoiceShape(ShapeContext container, CJDataInputStream os, int version,
                       IntObjectMap attrMap) throws IOException {
        // The parent reads the shared part of the record first; what follows must consume the
        // stream in exactly the order writeTo produced it.
        super(container, os, version, attrMap);
        // With no attribute map, each field is read only if the stream version is new enough to
        // contain it; otherwise a default is set, so older records still load.
        if (attrMap == null) {
            setSelectedIndex(os.readInt());
            setVisibleCount(os.readInt());
            // Records before 6093 have no style field, so style is derived from the charset:
            // charset 2 gives style 1 and anything else gives style 2.
            if (version >= 6093)
                setStyle(os.readInt());
            else if (getCharset() == 2)
                setStyle(1);
            else
                setStyle(2);
            // Before 7011 the item list was not stored separately and is taken from the font
            // family value instead.
            if (version >= 7011)
                setItemList(os.readUTF2());
            else
                setItemList(getFontFamily());
            // Before 8001 there is no multi-select flag or display text, so the display text is
            // rebuilt from the selected index, e.g. index 3 becomes "3".
            if (version >= 8001) {
                setMultiple(os.readBoolean());
                setDisplayText(os.readUTF2());
            } else {
                setMultiple(false);
                setDisplayText(OZ.toStringOf(Integer.valueOf(getSelectedIndex())));
            }
            if (version >= 8007)
                setHint2(os.readUTF2());
            else
                setHint2("");
            // Tooltip, footer and priority arrived together in 8043 and must be read in this
            // order.
            if (version >= 8043) {
                setTooltip3(os.readUTF2());
                setFooter(os.readUTF2());
                setPriority(os.readInt());
            } else {
                setTooltip3("");
                setFooter("");
                setPriority(0);
            }
            // The base position and size plus the enabled flag were added together in 8047.
            if (version >= 8047) {
                setBaseX(os.readInt());
                setBaseY(os.readInt());
                setBaseW(os.readInt());
                setEnabled2(os.readBoolean());
            } else {
                setBaseX(0);
                setBaseY(0);
                setBaseW(0);
                setEnabled2(true);
            }
            if (version >= 8051) {
                setVisible3(os.readBoolean());
                setNote(os.readUTF2());
            } else {
                setVisible3(true);
                setNote("");
            }
            if (version >= 9017)
                setCount2(os.readInt());
            else
                setCount2(0);
            if (version >= 9031)
                setSummary(os.readUTF2());
            else
                setSummary("");
        } else {
            // With an attribute map the values already came from the map, so this branch only
            // fills in defaults for keys the map did not set.
            if (version >= 6093) {
                if (!props.isSet(2229555))
                    setStyle(2);
            } else if (getCharset() == 2)
                setStyle(1);
            else
                setStyle(2);
            // The item-list fallback depends only on the version here, since records before 7011
            // cannot hold the item list key.
            if (version < 7011)
                setItemList(getFontFamily());
            if (!props.isSet(2229910))
                setMultiple(false);
            // When no display text was supplied, it is derived from the selected index so the two
            // stay consistent.
            if (!props.isSet(2229556))
                setDisplayText(OZ.toStringOf(Integer.valueOf(getSelectedIndex())));
            // Flag 1 is synced explicitly because the selected index came from the map rather than
            // through setSelectedIndex.
            if (getSelectedIndex() < 0)
                addFlags(1);
            else
                removeFlags(1);
            if (!props.isSet(2230072))
                setHint2("");
            if (!props.isSet(2230083))
                setTooltip3("");
            if (!props.isSet(2230084))
                setFooter("");
            if (!props.isSet(2230085))
                setPriority(0);
            if (!props.isSet(2230086))
                setBaseX(0);
            if (!props.isSet(2230087))
                setBaseY(0);
            if (!props.isSet(2230088))
                setBaseW(0);
            if (!props.isSet(2230089))
                setEnabled2(true);
            if (!props.isSet(2230097))
                setVisible3(true);
            if (!props.isSet(2230067))
                setNote("");
            if (!props.isSet(2230099))
                setCount2(0);
            if (!props.isSet(2229557))
                setSummary("");
        }
        // Both branches end by rebuilding the caption from the loaded selection so the shape shows
        // the right label at once.
        refreshText();
    }

    /** Creates a clone for a new container. */
    @Override
    public ShapeComponent copy(ShapeContext container) {
        // The field index is refreshed before cloning so that the copy constructor sees the
        // current value.
        refreshFieldIndex();
        return new ChoiceShape(this, container);
    }

    /** {@inheritDoc} */
    @Override
    public void writeTo(CJDataOutputStream os, int version) throws IOException {
        // The parent's fields come first; every choice field follows unconditionally, in the same
        // order the newest-version read path expects.
        super.writeTo(os, version);
        os.writeInt(getSelectedIndex());
        os.writeInt(getVisibleCount());
        os.writeInt(getStyle());
        os.writeUTF2(getItemList());
        os.writeBoolean(isMultiple());
        // The display text is written where the reader expects it; for a single selection it is
        // the index as text, for multi-select a comma list of indexes.
        os.writeUTF2(getDisplayText3());
        os.writeUTF2(getHint2());
        os.writeUTF2(getTooltip3());
        os.writeUTF2(getFooter());
        os.writeInt(getPriority());
        os.writeInt(getBaseX());
        os.writeInt(getBaseY());
        os.writeInt(getBaseW());
        os.writeBoolean(isEnabled2());
        os.writeBoolean(isVisible4());
        os.writeUTF2(getNote());
        os.writeInt(getCount2());
        os.writeUTF2(getSummary());
    }

    /** Returns the display text for the selected item. */
    @Override
    public String getText() {
        // Multi-select shows the second-field values of all selected items as a CSV line, while
        // single select shows only the selected item's label.
        String items = getItemList();
        return isMultiple() ? formatCsvItems(getDisplayText3(), items)
                : getItemLabel(getSelectedIndex(), items);
    }

    /** Renders the choice with the given paint mode. */
    @Override
    public void renderWith(BaseCanvas canvas, boolean active, boolean flag, double corner1, double corner2, int mode) {
        // A positive mode paints only the decoration layers: background and border when there is
        // no border style, and the caption text when bit 0x2 is set. Zero or negative mode draws
        // the whole control.
        if (mode > 0) {
            if (getBorderStyle() == null)
                paintBackground(canvas, corner1, corner2);
            if ((mode & 0x2) != 0) {
                String text = getSuffix2();
                if (!OZ.isNullOrEmptyText(text)) {
                    Rect bounds = getBounds();
                    drawText(text, canvas, corner1, corner2, bounds.left, bounds.top, bounds.right, bounds.bottom, flag);
                }
            }
            if (getBorderStyle() == null)
                paintBorder(canvas, corner1, corner2);
        } else
            drawItem(canvas, active, flag, corner1, corner2, canResize(flag));
    }

    /** Renders the choice at the given position. */
    @Override
    public void paint(BaseCanvas canvas, double corner1, double corner2) {
        // Only font kinds 2, 3 and 4 draw anything here; every other kind leaves the canvas
        // untouched.
        if (canvas.fontKind == 0x2 || canvas.fontKind == 0x3 || canvas.fontKind == 0x4) {
            if (getBorderStyle() != null)
                paintBackground(canvas, corner1, corner2);
            // Kind 4 takes its active state from the document and its narrow flag from the page
            // count, while kinds 2 and 3 always draw as active and narrow.
            if (canvas.fontKind == 0x4) {
                boolean narrow = isEnabledFor(document.getPageCountRaw());
                drawItem(canvas, document.isForceActive(), narrow, corner1, corner2,
                        canResize(narrow));
            } else
                drawItem(canvas, true, true, corner1, corner2, canDrag());
        }
    }

    /** Paints the choice without its background. */
    @Override
    public void paintContent(BaseCanvas canvas, double corner1, double corner2) {
        // Same dispatch as paint, but the background is never painted here even when a border
        // style is present.
        if (canvas.fontKind == 0x2 || canvas.fontKind == 0x3 || canvas.fontKind == 0x4) {
            if (canvas.fontKind == 0x4) {
                boolean narrow = isEnabledFor(document.getPageCountRaw());
                drawItem(canvas, document.isForceActive(), narrow, corner1, corner2,
                        canResize(narrow));
            } else {
                drawItem(canvas, true, true, corner1, corner2, canDrag());
            }
        }
    }

    /** Returns the bounding rectangle for the widget. */
    @Override
    public Rect getBounds() {
        // Bit 0x10 of the document style mask is passed as the flag, and when it is set no space
        // is reserved for the arrow button.
        return computeBounds((document.settings.styleMask & 0x10) != 0);
    }

    /** Computes the content bounds; reserves 12 units for the button unless flag is set. */
    private Rect computeBounds(boolean flag) {
        // The four values start from the corner and line metrics, then get insets added depending
        // on style, border style and design mode.
        double corner1 = getCornerX();
        double top = getLineWidth2();
        double corner2 = getCornerY();
        double bottom = getLineHeight();
        double corner3;
        // Style 1 reserves button space on the left edge. For example, with no border style
        // outside design mode and flag false, the left value grows by 13 (12 for the button plus a
        // 1-unit inset) and the other three grow by 1.
        if (getStyle() == 1) {
            if (getBorderStyle() == null && !document.isDesignMode()) {
                if (!flag)
                    corner1 += 13D;
                else
                    corner1 += 1.0D;
                top++;
                corner3 = corner2 + 1.0D;
                bottom++;
            } else {
                if (!flag)
                    corner1 += getMarginLeft3() + 12D;
                else
                    corner1 += getMarginLeft3();
                top += getMarginTop3();
                corner3 = corner2 + getMarginRight2();
                bottom += getMarginBottom2();
            }
        } else if (getBorderStyle() == null && !document.isDesignMode()) {
            corner1++;
            top++;
            if (!flag)
                corner3 = corner2 + 13D;
            else
                corner3 = corner2 + 1.0D;
            bottom++;
        } else {
            corner1 += getMarginLeft3();
            top += getMarginTop3();
            if (!flag)
                corner3 = corner2 + (getMarginRight2() + 12D);
            else
                corner3 = corner2 + getMarginRight2();
            bottom += getMarginBottom2();
        }
        return new Rect(corner1, top, corner3, bottom);
    }

    /** Returns the content bounds of the widget. */
    @Override
    public Rect getEmptyBounds() {
        return computeContentBounds(canDrag());
    }

    /** Computes the content insets; reserves 12 units for the button unless flag is set. */
    private Rect computeContentBounds(boolean flag) {
        // These are insets from zero, not absolute coordinates. With no border style outside
        // design mode and flag false, the result is (0, 0, 12, 0).
        double left = 0.0D;
        double top = 0.0D;
        double corner1 = 0.0D;
        double bottom = 0.0D;
        // Margins count only when a border style exists or the document is in design mode, the
        // same condition computeBounds uses.
        if (getBorderStyle() != null || document.isDesignMode()) {
            left += getMarginLeft3();
            top += getMarginTop3();
            corner1 += getMarginRight2();
            bottom += getMarginBottom2();
        }
        // The 12 units for the arrow button always go on the right here, whatever the style.
        if (!flag)
            corner1 += 12D;
        return new Rect(left, top, corner1, bottom);
    }

    /** Draws the choice control with its caption, shape and drop-down button. */
    public void drawItem(BaseCanvas canvas, boolean active, boolean flag, double corner1, double corner2, boolean hideButton) {
        // The value from getScaleY is kept so it can be restored with setHeight at the end,
        // because the height is changed temporarily below.
        double savedOffset = getScaleY();
        // Unless option bit 0x1 is set, the height is forced to font size plus 5 while drawing,
        // e.g. font size 10 gives height 15.
        if ((document.settings.optionBits & 0x1) == 0)
            setHeight(getFontSize() + 5D);
        // The inset is multiplied by 4 when placing the button, so the button shifts by 3 units.
        double inset = 0.75D;
        if (getBorderStyle() == null)
            paintBackground(canvas, corner1, corner2);
        // The caption text goes inside the same rectangle computeBounds returns, so it never
        // overlaps the reserved button area.
        if (hasCaption()) {
            String text = getSuffix2();
            if (!OZ.isNullOrEmptyText(text)) {
                Rect bounds = computeBounds(hideButton);
                drawText(text, canvas, corner1, corner2, bounds.left, bounds.top, bounds.right, bounds.bottom, flag);
            }
        }
        // Kind 1 paints its shape inside computeBounds' rectangle and kind 2 paints inside
        // computeContentBounds' insets; any other kind paints no shape.
        switch (getKind()) {
            case 1:
                Rect bounds = computeBounds(hideButton);
                paintShape(canvas, corner1, corner2, bounds.left, bounds.top, bounds.right,
                        bounds.bottom, active || flag);
                break;

            case 2:
                Rect bounds2 = computeContentBounds(hideButton);
                paintAltShape(canvas, corner1, corner2, bounds2.left, bounds2.top, bounds2.right,
                        bounds2.bottom, active || flag);
                break;
        }
        // The button is drawn only when hideButton is false, which matches the 12 units the bound
        // calculations reserved.
        if (!hideButton) {
            Rect frame = new Rect(corner1, corner2, corner1 + width, corner2
                    + height);
            // layoutBounds gets the canvas's pixels-per-unit ratio, found by converting 10000
            // units to pixels and dividing by 10000.
            layoutBounds(frame, canvas.toPixels(10000D) / 10000F);
            double buttonX;
            // Style 1 places the button 3 units left of the frame. Other styles place it at right
            // minus 15; for example, with the frame's right at 100, buttonX is 85.
            if (getStyle() == 1)
                buttonX = frame.left - inset * 4D;
            else
                buttonX = (frame.right - 12D) - inset * 4D;
            ShapePainter.drawArrowButton(this, canvas, buttonX,
                    frame.top, frame.getWidth(), frame.getHeight(),
                    active || flag);
        }
        // A frame is drawn only when there is no border style and the shape is not printable: a
        // plain border in design mode, otherwise a sunken frame.
        if (getBorderStyle() == null && !isPrintable())
            if (document.isDesignMode())
                paintBorder(canvas, corner1, corner2);
            else
                ShapePainter.drawSunkenFrame(canvas, corner1, corner2, getScaleX(), getScaleY());
        // Restores the height set at the start, so the temporary font-based height never survives
        // the call.
        setHeight(savedOffset);
    }

    /** Sets the 0-based selected index. */
    public void setSelectedIndex(int value) {
        // Flag 1 mirrors "no selection" (index below 0); every path that changes the index has to
        // keep the flag in step.
        props = props.with(2229553, value);
        if (value < 0)
            addFlags(1);
        else
            removeFlags(1);
    }

    /** Returns the selected index. */
    public int getSelectedIndex() {
        return props.getInt(2229553);
    }

    /** Sets the list box visible row count. */
    public void setVisibleCount(int value) {
        props = props.with(2229554, value);
    }

    /** Returns the list box visible row count. */
    public int getVisibleCount() {
        return props.getInt(2229554);
    }

    /** Sets the style constant. */
    public void setStyle(int value) {
        props = props.with(2229555, value);
    }

    /** Returns the style constant. */
    public int getStyle() {
        return props.getInt(2229555);
    }

    /** Returns the display text; the index is ignored. */
    @Override
    public String getTextAt(int index) {
        // The index is ignored, so every row gets the same display text.
        return getDisplayText3();
    }

    /** Sets the overlay value. */
    @Override
    public void paintOverlay(AttributeTable attrtbl, int index) {
        // Stores the current display text (a comma list of indexes) as this shape's value in the
        // table.
        attrtbl.setShapeValue(this, index, getTextAt(index));
    }

    /** Reads the selection and summary from the attribute table. */
    @Override
    public void paintLabel(AttributeTable attrtbl, int index) {
        // Nothing changes unless the table holds a value for this shape at the given index.
        StringRef str = new StringRef("");
        if (attrtbl.getShapeValue(this, index, str)) {
            StringRef str2 = new StringRef("");
            // A second lookup with the same arguments fills the summary. It must run before
            // refreshText, because getItemValue falls back to the summary.
            if (attrtbl.getShapeValue(this, index, str2))
                setSummary((String) str2.value);
            setSelection((String) str.value);
            refreshText();
        }
    }

    /** Sets the selection from a comma-delimited list of indexes. */
    public void setSelection(String s) {
        // 44 is the comma code, so "2,5" selects index 2 as the primary index and keeps the whole
        // "2,5" as the display text. An empty string gives index -1.
        String as[] = StringSplitter.split(44, s);
        if (as.length > 0)
            setSelectedIndex(OZ.parseIntLenient(as[0]));
        else
            setSelectedIndex(-1);
        setDisplayText(s);
    }

    /** Sets the selected index and applies the change when the display text changed. */
    public void updateSelection(int index, int mode) {
        // The flags are captured before the selection changes, so applyChange receives the state
        // from before the update.
        int i = getFlags2();
        String last = getDisplayText3();
        setSelectedIndex(index);
        setDisplayText(OZ.toStringOf(Integer.valueOf(index)));
        // The viewer is marked dirty and the change applied only when the display text actually
        // differs; choosing the same index again does nothing.
        if (!last.equals(getDisplayText3())) {
            refreshText();
            oz.viewer.document.DocumentView registry = document.getViewer();
            if (registry != null) {
                registry.setDirty(true);

            }
            applyChange(mode, i);
        }
    }

    /** Sets a value and returns whether the display text changed. */
    @Override
    public boolean updateValue(String val) {
        // Returns true only when the lookup changed the stored display text. An unmatched
        // non-empty value leaves it unchanged and returns false.
        String last = getDisplayText3();
        setTextSilent(val);
        return !last.equals(getDisplayText3());
    }

    /** Selects the items matching the given text. */
    @Override
    public void setTextSilent(String val) {
        String items = getItemList();
        StringRef outs = new StringRef("");
        // In multi-select mode val is a comma list of values. Every item whose value matches is
        // selected, and the display text becomes their indexes.
        if (isMultiple()) {
            IntList v = selectItems(val, items, outs);
            if (v != null) {
                TextBuffer txt = new TextBuffer();
                for (int i = 0; i < v.size(); i++) {
                    // Only the first matched index becomes the selected index; the rest live only
                    // in the display text.
                    if (i == 0)
                        setSelectedIndex(v.get(i));
                    if (txt.getLength() > 0)
                        txt.appendChar(',');
                    txt.append(OZ.toStringOf(Integer.valueOf(v.get(i))));
                }

                setDisplayText(txt.toString());
                // super.setCaptionText is called directly because this class routes setCaptionText
                // back into setTextSilent.
                super.setCaptionText((String) outs.value);
                return;
            }
        } else {
            IntRef intref = new IntRef(-1);
            // In single mode, findItem matches val against item values; the item's index is stored
            // both as the index and as text, and its label becomes the caption.
            if (findItem(val, items, outs, intref)) {
                setSelectedIndex(intref.value);
                setDisplayText(OZ.toStringOf(Integer.valueOf(intref.value)));
                super.setCaptionText((String) outs.value);
                return;
            }
        }
        // When nothing matched, an empty value clears the selection to -1, while a non-empty
        // unmatched value leaves the selection as it was.
        if (OZ.isNullOrEmptyText(val)) {
            setSelectedIndex(-1);
            setDisplayText("-1");
            super.setCaptionText(val);
        }
    }

    /** Returns comma-delimited indexes for text or list values. */
    public static String indexOfItems(String s, String itemsArg, boolean keepText) {
        ObjectList wanted = new ObjectList(String.class);
        int firstValue = 0;
        // With keepText set, itemsArg is read as one comma row of wanted values, and the result
        // collects the index of every item matching any of them.
        if (keepText) {
            Tokenizer tkr2 = new Tokenizer(itemsArg);
            tkr2.setTrim(true);
            tkr2.setDelimiter(",");
            try {
                tkr2.nextRow(wanted);
            } catch (Exception exception) {
            }
            firstValue = wanted.size();
        }
        TextBuffer txt = new TextBuffer();
        // s is the item list: each row is one item, and only rows with a non-empty first field are
        // counted toward the index.
        Tokenizer tkr = new Tokenizer(s);
        tkr.setTrim(true);
        tkr.setDelimiter(",");
        try {
            int i = 0;
            ObjectList row = new ObjectList(String.class);
            do {
                row.setSize(0);
                if (!tkr.nextRow(row))
                    break;
                int j = row.size();
                // For two-field rows, the second field is compared; rows whose first field is
                // empty are skipped without advancing the index.
                if (j > 1) {
                    String s1 = (String) row.get(1);
                    if (OZ.isNullOrEmptyText((String) row.get(0)))
                        continue;
                    String value = (String) row.get(1);
                    if (keepText) {
                        for (int k = 0; k < firstValue; k++) {
                            if (!value.equals(wanted.get(k)))
                                continue;
                            if (txt.getLength() > 0)
                                txt.appendChar(',');
                            txt.append(OZ.toStringOf(Integer.valueOf(i)));
                            break;
                        }
                    } else {
                        // Without keepText, the first item whose value equals itemsArg returns its
                        // index at once; for items "A,a" and "B,b", itemsArg "b" gives "1".
                        if (value.equals(itemsArg))
                            return OZ.toStringOf(Integer.valueOf(i));
                    }
                    i++;
                    continue;
                }
                // Single-field rows compare that one field, so the field acts as both label and
                // value.
                if (j <= 0)
                    continue;
                String s3 = (String) row.get(0);
                if (OZ.isNullOrEmptyText(s3))
                    continue;
                if (keepText) {
                    for (int l = 0; l < firstValue; l++) {
                        if (!s3.equals(wanted.get(l)))
                            continue;
                        if (txt.getLength() > 0)
                            txt.appendChar(',');
                        txt.append(OZ.toStringOf(Integer.valueOf(i)));
                        break;
                    }
                } else {
                    if (s3.equals(itemsArg))
                        return OZ.toStringOf(Integer.valueOf(i));
                }
                i++;
            } while (true);
        } catch (Exception exception1) {
        }
        // When nothing matched, the result is "-1", the same text used for an empty selection.
        if (txt.getLength() > 0)
            return txt.toString();
        else
            return "-1";
    }

    @Override
    public boolean isPrintable() {
        return props.getFlag(1179654);
    }

    /** {@inheritDoc} */
    @Override
    public int getBorderWidth() {
        // Option bit 0x40 forces the inherited border width and takes precedence over bit 0x1,
        // which otherwise zeroes it.
        if ((document.settings.optionBits & 0x40) != 0)
            return super.getBorderWidth();
        if ((document.settings.optionBits & 0x1) != 0)
            return 0;
        else
            return super.getBorderWidth();
    }

    @Override
    public Bounds computeInsets(double d) {
        // Scaled insets apply with a border style, or in design mode when not printable; otherwise
        // the shape has no insets.
        if (getBorderStyle() != null)
            return computeScaledInsets(d, getVerticalAlign());
        if (document.isDesignMode() && !isPrintable())
            return computeScaledInsets(d, getVerticalAlign());
        else
            return new Bounds(0, 0, 0, 0);
    }

    /** {@inheritDoc} */
    @Override
    public Spacing getTopSpacing() {
        // In design mode the spacing is read straight from props rather than from the inherited
        // lookup; the other three spacing getters follow the same rule.
        if (document.isDesignMode())
            return (Spacing) props.getObject(1179650);
        else
            return super.getTopSpacing();
    }

    /** {@inheritDoc} */
    @Override
    public Spacing getLeftSpacing() {
        if (document.isDesignMode())
            return (Spacing) props.getObject(1179649);
        else
            return super.getLeftSpacing();
    }

    /** {@inheritDoc} */
    @Override
    public Spacing getBottomSpacing() {
        if (document.isDesignMode())
            return (Spacing) props.getObject(1179652);
        else
            return super.getBottomSpacing();
    }

    /** {@inheritDoc} */
    @Override
    public Spacing getRightSpacing() {
        if (document.isDesignMode())
            return (Spacing) props.getObject(1179651);
        else
            return super.getRightSpacing();
    }

    /** {@inheritDoc} */
    @Override
    public int getDiagonalColor() {
        // In design mode this color and the three below come directly from props; otherwise the
        // parent decides.
        if (document.isDesignMode())
            return props.getIntValue(1179681);
        else
            return super.getDiagonalColor();
    }

    /** {@inheritDoc} */
    @Override
    public int getOutlineColor() {
        if (document.isDesignMode())
            return props.getIntValue(1179683);
        else
            return super.getOutlineColor();
    }

    /** {@inheritDoc} */
    @Override
    public int getHighlightColor() {
        if (document.isDesignMode())
            return props.getIntValue(1179682);
        else
            return super.getHighlightColor();
    }

    /** {@inheritDoc} */
    @Override
    public int getShadeColor() {
        if (document.isDesignMode())
            return props.getIntValue(1179684);
        else
            return super.getShadeColor();
    }

    /** {@inheritDoc} */
    @Override
    public int getVerticalAlign() {
        // A border style always forces vertical alignment 2, before the design-mode check is
        // reached.
        if (getBorderStyle() != null)
            return 2;
        if (document.isDesignMode())
            return props.getInt(2162693);
        else
            return super.getVerticalAlign();
    }

    /** Sets the ITEMS definition list. */
    public void setItemList(String value) {
        props = props.with(2229879, value);
    }

    /** Returns the ITEMS definition list. */
    public String getItemList() {
        return props.getString(2229879);
    }

    /** Updates the caption from the current selection. */
    public void refreshText() {
        // Multi-select builds the caption from the first fields of all indexes in the display
        // text; single select uses the first field of the selected item.
        if (isMultiple())
            super.setCaptionText(toLabels(getDisplayText3()));
        else
            super.setCaptionText(getItemValue(getSelectedIndex()));
    }

    /** Returns the item value at the given index. */
    public String getItemValue(int index) {
        // A negative index means no selection and gives an empty caption. Otherwise the summary is
        // the fallback when the index is just past the last item.
        if (index < 0)
            return "";
        else
            return getItemAtOr(index, getItemList(), getSummary());
    }

    /** Returns labels for comma-delimited selected indexes. */
    public String toLabels(String s) {
        // Both an empty display text and "-1" mean no selection and map to an empty label list.
        return !OZ.isNullOrEmptyText(s) && !s.equals("-1") ? mapItemsToValues(s, getItemList()) : "";
    }

    /** {@inheritDoc} */
    @Override
    public boolean setProperty(String name, String value) {
        // The parent handles most names; after it sets SELECTEDIDX, the display text and flag 1
        // are resynced here because the parent bypasses setSelectedIndex's side effects.
        if (super.setProperty(name, value)) {
            if (name.equals("SELECTEDIDX")) {
                int i = getSelectedIndex();
                setDisplayText(OZ.toStringOf(Integer.valueOf(i)));
                if (i < 0)
                    addFlags(1);
                else
                    removeFlags(1);
            }
            return true;
        }
        // ITEMS values carry escape tokens: ~OZ#CRLF becomes a newline, ~OZ#TAB a tab and $OZ$ a
        // semicolon, before the list is stored.
        if (name.equals("ITEMS")) {
            value = OZ.replaceText(value, "~OZ#CRLF", "\n");
            value = OZ.replaceText(value, "~OZ#TAB", "\t");
            value = OZ.replaceText(value, "$OZ$", ";");
            setItemList(value);
            return true;
        } else {
            return false;
        }
    }

    /** {@inheritDoc} */
    @Override
    public Object getProperty(String s) {
        Object obj = super.getProperty(s);
        // OZ.lock is the marker for a name the parent did not handle; anything else is returned as
        // is.
        if (obj != OZ.lock)
            return obj;
        if (s.equals("ITEMS"))
            return getItemList();
        else
            return OZ.lock;
    }

    /** Sets the caption text (override). */
    @Override
    public void setCaptionText(String text) {
        // Setting the caption selects the item whose value matches the text, so the caption
        // follows the selection rather than holding arbitrary text.
        setTextSilent(text);
    }

    /** Finds the item whose value matches the text and returns its index. */
    public static boolean findItem(String target, String itemsStr, StringRef labelRef, IntRef indexRef) {
        // Walks the item list one row at a time, counting only items with a non-empty first field,
        // until a value matches target or the rows run out.
        Tokenizer tkr = new Tokenizer(itemsStr);
        tkr.setTrim(true);
        tkr.setDelimiter(",");
        try {
            int i = 0;
            ObjectList row = new ObjectList(String.class);
            do {
                row.setSize(0);
                if (!tkr.nextRow(row))
                    return false;
                int j = row.size();
                if (j > 1) {
                    String s2 = (String) row.get(1);
                    if (OZ.isNullOrEmptyText((String) row.get(0)))
                        continue;
                    // For a two-field row, the second field is the value to match and the first
                    // field is the label returned.
                    if (((String) row.get(1)).equals(target)) {
                        indexRef.value = i;
                        labelRef.value = row.get(0);
                        return true;
                    }
                    i++;
                    continue;
                }
                if (j <= 0)
                    continue;
                String s3 = (String) row.get(0);
                if (OZ.isNullOrEmptyText(s3))
                    continue;
                if (s3.equals(target)) {
                    indexRef.value = i;
                    // For a single-field row the label is the target itself, since label and value
                    // are the same field.
                    labelRef.value = target;
                    return true;
                }
                i++;
            } while (true);
        } catch (Exception exception) {
            // A tokenizer failure is treated like no match.
            return false;
        }
    }

    /** Selects multiple items by value and returns their indexes. */
    public static IntList selectItems(String itemsIn, String s1, StringRef labelRef) {
        // itemsIn is read as a single comma row of wanted values. For example, "b,c" against items
        // "A,a", "B,b", "C,c" gives indexes [1, 2] and labels "B,C".
        ObjectList wanted = new ObjectList(String.class);
        Tokenizer tkr3 = new Tokenizer(itemsIn);
        tkr3.setTrim(true);
        tkr3.setDelimiter(",");
        try {
            tkr3.nextRow(wanted);
        } catch (Exception exception) {
        }
        IntList v = new IntList();
        TextBuffer txt = new TextBuffer();
        int j = wanted.size();
        Tokenizer tkr4 = new Tokenizer(s1);
        tkr4.setTrim(true);
        tkr4.setDelimiter(",");
        try {
            int i = 0;
            ObjectList row = new ObjectList(String.class);
            do {
                row.setSize(0);
                if (!tkr4.nextRow(row))
                    break;
                int k = row.size();
                // For two-field rows, the second field is compared with the wanted values and the
                // first field is collected as the label.
                if (k > 1) {
                    String s4 = (String) row.get(1);
                    if (OZ.isNullOrEmptyText((String) row.get(0)))
                        continue;
                    String s6 = (String) row.get(1);
                    // The inner loop stops at the first wanted value that matches, so each item
                    // adds its index at most once even when a value is wanted twice.
                    for (int i1 = 0; i1 < j; i1++) {
                        if (!s6.equals(wanted.get(i1)))
                            continue;
                        v.add(i);
                        if (txt.getLength() > 0)
                            txt.appendChar(',');
                        txt.append((String) row.get(0));
                        break;
                    }
                    i++;
                    continue;
                }
                if (k <= 0)
                    continue;
                String s5 = (String) row.get(0);
                if (OZ.isNullOrEmptyText(s5))
                    continue;
                for (int j1 = 0; j1 < j; j1++) {
                    if (!s5.equals(wanted.get(j1)))
                        continue;
                    v.add(i);
                    if (txt.getLength() > 0)
                        txt.appendChar(',');
                    txt.append(s5);
                    break;
                }
                i++;
            } while (true);
        } catch (Exception exception1) {
        }
        // When nothing matched, null is returned and labelRef is left untouched; setTextSilent
        // relies on null to fall through to its reset branch.
        if (v.size() < 1)
            return null;
        else
            labelRef.value = txt.toString();
        return v;
    }

    /** Returns the item label at the given index. */
    public static String getItemAt(int index, String itemsIn) {
        return getItemAtOr(index, itemsIn, "");
    }

    /** Returns the item value at the given index, with a fallback default. */
    public static String getItemAtOr(int index, String itemsIn, String s) {
        // Returns the first field of the item at index, counting only rows with a non-empty first
        // field.
        if (index < 0)
            return "";
        Tokenizer tkr2 = new Tokenizer(itemsIn);
        tkr2.setTrim(true);
        tkr2.setDelimiter(",");
        int i = 0;
        try {
            ObjectList row = new ObjectList(String.class);
            do {
                row.setSize(0);
                if (!tkr2.nextRow(row))
                    break;
                if (row.size() <= 0)
                    continue;
                String s2 = (String) row.get(0);
                if (OZ.isNullOrEmptyText(s2))
                    continue;
                if (i == index)
                    return s2;
                i++;
            } while (true);
        } catch (Exception exception) {
        }
        // When the list ends, the fallback is returned only if index equals the item count. For
        // example, with 3 items, index 3 gives s and index 4 gives "".
        return i != index ? "" : s;
    }

    /** Maps comma-delimited index values to item names. */
    public static String mapItemsToValues(String s, String itemsIn) {
        if (OZ.isNullOrEmptyText(s) || s.equals("-1"))
            return "";
        // s is split on commas into indexes, each parsed leniently, and all of them are looked up
        // in one pass over the item list.
        String as[] = StringSplitter.split(44, s);
        int k = as.length;
        if (k < 0)
            return "";
        int ai[] = new int[k];
        for (int j = 0; j < k; j++)
            ai[j] = OZ.parseIntLenient(as[j]);

        TextBuffer txt = new TextBuffer();
        Tokenizer tkr2 = new Tokenizer(itemsIn);
        tkr2.setTrim(true);
        tkr2.setDelimiter(",");
        try {
            int i = 0;
            ObjectList row = new ObjectList(String.class);
            do {
                row.setSize(0);
                // Output follows item-list order, not the order of s; for items A, B, C, the input
                // "2,0" gives "A,C".
                if (!tkr2.nextRow(row))
                    break;
                if (row.size() <= 0)
                    continue;
                String s2 = (String) row.get(0);
                if (OZ.isNullOrEmptyText(s2))
                    continue;
                int l = 0;
                // Checks the current item's index against each requested index and stops at the
                // first hit, so a repeated index still adds its item once.
                do {
                    if (l >= k)
                        break;
                    if (i == ai[l]) {
                        if (txt.getLength() > 0)
                            txt.appendChar(',');
                        txt.append(s2);
                        break;
                    }
                    l++;
                } while (true);
                i++;
            } while (true);
        } catch (Exception exception) {
        }
        return txt.toString();
    }

    /** Returns the label at the given index (second name if available). */
    public static String getItemLabel(int index, String itemsStr) {
        // Returns the second field of a two-field item, or the only field of a single-field item;
        // an index past the end gives "".
        if (index < 0)
            return "";
        Tokenizer tkr = new Tokenizer(itemsStr);
        tkr.setTrim(true);
        tkr.setDelimiter(",");
        try {
            int i = 0;
            ObjectList row = new ObjectList(String.class);
            do {
                row.setSize(0);
                if (!tkr.nextRow(row))
                    return "";
                int j = row.size();
                // Two-field rows are counted only when their first field is non-empty, the same
                // rule findItem and getItemAtOr use.
                if (j > 1) {
                    String s2 = (String) row.get(1);
                    if (OZ.isNullOrEmptyText((String) row.get(0)))
                        continue;
                    if (i == index)
                        return s2;
                    i++;
                    continue;
                }
                if (j <= 0)
                    continue;
                String s3 = (String) row.get(0);
                if (OZ.isNullOrEmptyText(s3))
                    continue;
                if (i == index)
                    return s3;
                i++;
            } while (true);
        } catch (Exception exception) {
            return "";
        }
    }

    /** Formats comma-delimited indexes as CSV labels. */
    public static String formatCsvItems(String s, String itemsStrIn) {
        // Like mapItemsToValues, but it outputs the second field (the value) and escapes each one
        // as a CSV cell.
        if (OZ.isNullOrEmptyText(s) || s.equals("-1"))
            return "";
        String as[] = StringSplitter.split(44, s);
        int k = as.length;
        if (k < 0)
            return "";
        int ai[] = new int[k];
        for (int j = 0; j < k; j++)
            ai[j] = OZ.parseIntLenient(as[j]);

        TextBuffer txt = new TextBuffer();
        Tokenizer tkr2 = new Tokenizer(itemsStrIn);
        tkr2.setTrim(true);
        tkr2.setDelimiter(",");
        try {
            int i = 0;
            ObjectList row = new ObjectList(String.class);
            do {
                row.setSize(0);
                if (!tkr2.nextRow(row))
                    break;
                int l = row.size();
                // Two-field rows provide their second field as the output text; single-field rows
                // further down use their only field.
                if (l > 1) {
                    String s2 = (String) row.get(1);
                    if (OZ.isNullOrEmptyText((String) row.get(0)))
                        continue;
                    int i1 = 0;
                    do {
                        if (i1 >= k)
                            break;
                        if (i == ai[i1]) {
                            String s4 = s2;
                            boolean flag = false;
                            // Quoting is needed when the value holds a comma, a double quote or a
                            // newline. Quotes are doubled, e.g. He said "hi" becomes "He said
                            // ""hi""" including the outer quotes.
                            if (s4.indexOf(44) != -1)
                                flag = true;
                            if (s4.indexOf('"') != -1) {
                                s4 = OZ.replaceText(s4, "\"", "\"\"");
                                flag = true;
                            }
                            // Values containing a newline also lose every carriage return before
                            // being quoted.
                            if (s4.indexOf('\n') != -1) {
                                s4 = OZ.replaceText(s4, "\r", "");
                                flag = true;
                            }
                            if (flag)
                                s4 = "\"" + s4 + "\"";
                            if (txt.getLength() > 0)
                                txt.appendChar(',');
                            txt.append(s4);
                            break;
                        }
                        i1++;
                    } while (true);
                    i++;
                    continue;
                }
                if (l <= 0)
                    continue;
                String s3 = (String) row.get(0);
                if (OZ.isNullOrEmptyText(s3))
                    continue;
                int j1 = 0;
                do {
                    if (j1 >= k)
                        break;
                    if (i == ai[j1]) {
                        String s5 = s3;
                        boolean flag1 = false;
                        if (s5.indexOf(44) != -1)
                            flag1 = true;
                        if (s5.indexOf('"') != -1) {
                            s5 = OZ.replaceText(s5, "\"", "\"\"");
                            flag1 = true;
                        }
                        if (s5.indexOf('\n') != -1) {
                            s5 = OZ.replaceText(s5, "\r", "");
                            flag1 = true;
                        }
                        if (flag1)
                            s5 = "\"" + s5 + "\"";
                        if (txt.getLength() > 0)
                            txt.appendChar(',');
                        txt.append(s5);
                        break;
                    }
                    j1++;
                } while (true);
                i++;
            } while (true);
        } catch (Exception exception) {
        }
        return txt.toString();
    }

    /** Sets the multi-select mode (2229910). */
    public void setMultiple(boolean value) {
        // Multi-select changes how the display text is read: as a list of indexes rather than a
        // single index.
        props = props.with(2229910, value);
    }

    /** Returns the multi-select mode. */
    public boolean isMultiple() {
        return props.getFlag(2229910);
    }

    /** Sets the display text (2229556). */
    public void setDisplayText(String value) {
        props = props.with(2229556, value);
    }

    /** Returns the display text. */
    public String getDisplayText3() {
        return props.getString(2229556);
    }

    /** Sets the hint/description text (2230072). */
    public void setHint2(String value) {
        props = props.with(2230072, value);
    }

    /** Returns the hint/description text. */
    public String getHint2() {
        return props.getString(2230072);
    }

    /** Sets the tooltip for the shape (2230083). */
    public void setTooltip3(String value) {
        props = props.with(2230083, value);
    }

    /** Returns the tooltip text. */
    public String getTooltip3() {
        return props.getString(2230083);
    }

    /** Sets the footer text (2230084). */
    public void setFooter(String value) {
        props = props.with(2230084, value);
    }

    /** Returns the footer text. */
    public String getFooter() {
        return props.getString(2230084);
    }

    /** Sets the original X position (2230086). */
    public void setBaseX(int value) {
        props = props.with(2230086, value);
    }

    /** Returns the original X position. */
    public int getBaseX() {
        return props.getInt(2230086);
    }

    /** Sets the original Y position (2230087). */
    public void setBaseY(int value) {
        props = props.with(2230087, value);
    }

    /** Returns the original Y position. */
    public int getBaseY() {
        return props.getInt(2230087);
    }

    /** Sets the original width (2230088). */
    public void setBaseW(int value) {
        props = props.with(2230088, value);
    }

    /** Returns the original width. */
    public int getBaseW() {
        return props.getInt(2230088);
    }

    /** Sets the enabled state (2230089). */
    public void setEnabled2(boolean value) {
        props = props.with(2230089, value);
    }

    /** Returns whether the widget is enabled. */
    public boolean isEnabled2() {
        return props.getFlag(2230089);
    }

    /** Sets the editor note text (2230067). */
    public void setNote(String value) {
        props = props.with(2230067, value);
    }

    /** Returns the editor note text. */
    public String getNote() {
        return props.getString(2230067);
    }

    /** Sets the visible state (2230097). */
    public void setVisible3(boolean value) {
        props = props.with(2230097, value);
    }

    /** Returns whether the widget is visible. */
    public boolean isVisible4() {
        return props.getFlag(2230097);
    }

    /** Sets the count (2230099). */
    public void setCount2(int value) {
        // Like the other setters, the result of with is assigned back to attributes here.
        props = props.with(2230099, value);
    }

    /** Returns the count. */
    public int getCount2() {
        return props.getInt(2230099);
    }

    /** Sets the summary text (2229557). */
    public void setSummary(String value) {
        props = props.with(2229557, value);
    }

    /** Returns the summary text. */
    public String getSummary() {
        return props.getString(2229557);
    }

    @Override
    public void resolveTokens(String key) {
        // After the parent resolves its tokens, the note value is resolved for this key through
        // resolveTokenValues.
        super.resolveTokens(key);
        ObjectList ids = new ObjectList(Integer.class);
        ids.add(Integer.valueOf(2230067));
        props = resolveTokenValues(props, ids, key);
        String s3 = getHint2();
        String s = "";
        // Only a hint beginning with "[" is treated as a structured list. It is parsed and each
        // entry reduced to the text for the given key.
        if (!OZ.isNullOrEmpty(s3) && OZ.left(s3, 1).equals("[")) {
            try {
                FormArray nodelist = new FormArray();
                FormNode gnode = new FormParser(s3).parse();
                // Type 2 is handled as a FormArray of entries. Each entry is an AttributeMap whose
                // first key maps to a nested map of per-key texts.
                if (gnode.type() == 2) {
                    int i = ((FormArray) gnode).size();
                    for (int j = 0; j < i; j++) {
                        AttributeMap atr = new AttributeMap();
                        FormNode entry = ((FormArray) gnode).get(j);
                        ObjectList entryKeys = ((AttributeMap) entry).getKeys();
                        FormNode valueNode = ((AttributeMap) entry).find((String) entryKeys.get(0));
                        // If any entry's inner value is not type 1 (the map case), the hint is
                        // replaced by a re-rendering of the whole parsed array and processing
                        // stops.
                        if (valueNode.type() != 1) {
                            setHint2(gnode.render());
                            return;
                        }
                        // When the nested map has the key, its text is used. Otherwise the text of
                        // the nested map's first key becomes the fallback.
                        if (((AttributeMap) valueNode).contains(key)) {
                            String value = ((AttributeMap) valueNode).find(key).getText();
                            atr.put((String) entryKeys.get(0), new AttributeValue(value));
                        } else {
                            ObjectList valueKeys = ((AttributeMap) valueNode).getKeys();
                            if (valueKeys.size() > 0)
                                s = ((AttributeMap) valueNode).find((String) valueKeys.get(0)).getText();
                            atr.put((String) entryKeys.get(0), new AttributeValue(s));
                        }
                        nodelist.add(atr);
                    }

                    // The rebuilt array keeps each entry's outer key but maps it to a single
                    // resolved text instead of the per-key map.
                    setHint2(nodelist.render());
                }
                return;
            } catch (Throwable throwable) {
                // Any parse or cast failure clears the hint entirely rather than keeping the
                // unresolved text.
                setHint2("");
                return;
            }
        }
    }
}
