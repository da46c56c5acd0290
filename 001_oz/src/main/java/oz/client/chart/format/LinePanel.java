/*
 * Builds a chart-format dialog tab that edits the four border sides of a chart label: per side a
 * thickness (Spacing), a dash pattern (NumberSeriesList) and an RGB color, chosen through two
 * combos, a color button, side and mode toggle buttons, and clicks on a small preview canvas.
 * initOnce fills the controls and reads the dialog's label shape into the per-side fields. After
 * that, every button and combo event reaches actionPerformed, which dispatches to a handler that
 * edits those fields and calls applyToPreview to draw them. syncSelections moves the combo
 * selections to and from pendingThickness and pendingStyle, which the handlers use as the current
 * choice. apply writes the per-side fields to each editable shape in the dialog selection, while
 * boolean flags record which sides and which mode are on for refreshButtons to mirror onto the
 * toggle buttons.
 */
package oz.client.chart.format;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JColorChooser;
import javax.swing.JLabel;

import app.ui.widget.IconToggleButton;
import app.core.Bounds;
import app.core.IntPoint;
import app.core.OZ;
import oz.client.Borders;
import oz.client.NumberSeriesList;
import oz.client.Quad;
import oz.client.Spacing;
import oz.client.editor.ColorButton;
import oz.client.editor.UniformShapeCollection;
import app.client.shape.CellShape;
import app.client.shape.ChartLabelShape;
import app.client.shape.ShapeContext;
import oz.viewer.resource.Messages;
import oz.viewer.form.ViewerUtil;

/**
 * A format tab that listens to its own buttons and combos, so all user input goes through
 * actionPerformed below.
 */
public class LinePanel extends FormatTabPanel implements ActionListener {

    /**
     * Set to " pt" by initControls and appended to a side's spacing text, so the pending thickness
     * string has the same shape as the thickness combo items, such as "1 pt".
     */
    public String unitSuffix = "";
    // controls pane combos
    ThicknessCombo thicknessCombo;
    /**
     * Holds the dash-pattern choices; the selected text is parsed into a NumberSeriesList whenever
     * a side takes the current style.
     */
    DashPatternComboBox styleCombo;
    // controls pane misc
    ColorButton colorButton;
    // preview pane buttons
    IconToggleButton borderTopButton, borderMiddleButton, borderBottomButton,
            borderLeftButton, borderCenterButton, borderRightButton, borderEmptyButton, borderAllButton, borderOutsideButton, borderInsideButton, borderUserButton;
    /**
     * Side flags (top, bottom, left, right) say which sides are on. emptyFlag, allFlag and
     * outsideFlag record the active preset mode, and allWasOn is set once toggleAll has turned all
     * sides on.
     */
    boolean topFlag, middleFlag, bottomFlag, leftFlag, centerFlag, rightFlag, emptyFlag, allFlag, outsideFlag, allWasOn;
    /**
     * styleChanged marks user mode: while it is set, thickness and style combo changes no longer
     * rewrite all four sides. The per-side changed flags are consulted by initControls and reset
     * to false by clicks and toggles.
     */
    boolean styleChanged, topChanged, bottomChanged, leftChanged, rightChanged;
    /**
     * Bridge between the combos and the model: syncSelections(true) fills these from the combos,
     * and syncSelections(false) selects them back into the combos.
     */
    String pendingThickness = "";
    String pendingStyle = "";
    // sample canvas
    PreviewCanvas previewCanvas;
    // per-side thickness and dash pattern
    Borders borderColors = new Borders();
    /**
     * borderColors holds one Spacing (the thickness) per side and borderStyles one dash series per
     * side. Some handlers replace these objects outright instead of changing their fields.
     */
    Quad borderStyles = new Quad();
    /**
     * Per-side RGB ints, read from and written back to the shape as diagonal (left), highlight
     * (right), outline (top) and shade (bottom) colors.
     */
    int colorLeft, colorRight, colorTop, colorBottom;

    public LinePanel() {

        // With no layout manager, every child below is placed by its setBounds call in pixels.
        setLayout(null);

        {
            JLabel label = new JLabel();
            label.setText(ViewerUtil.localize("line.attr.dlg.thick.label"));
            label.setBounds(15, 15, 220, 20);
            add(label);
            // Controls column at x=15: thickness, style and color, each a 20-pixel label above its
            // control.
            thicknessCombo = new oz.client.chart.format.ThicknessCombo();
            thicknessCombo.setBounds(15, 35, 220, 25);
            add(thicknessCombo);

            JLabel label2 = new JLabel();
            label2.setText(ViewerUtil.localize("line.attr.dlg.style.label"));
            label2.setBounds(15, 70, 220, 20);
            add(label2);
            styleCombo = new DashPatternComboBox();
            styleCombo.setBounds(15, 90, 220, 25);
            add(styleCombo);

            JLabel label3 = new JLabel();
            label3.setText(ViewerUtil.localize("line.attr.dlg.color.label"));
            label3.setBounds(15, 125, 220, 20);
            add(label3);
            colorButton = new ColorButton();
            // The color button reports to actionPerformed, which opens the chooser through
            // chooseColor.
            colorButton.addActionListener(this);
            colorButton.setBounds(15, 145, 220, 20);
            add(colorButton);
        }

        borderTopButton = new IconToggleButton();
        borderTopButton.addActionListener(this);
        borderTopButton.setBounds(290, 35, 22, 22);
        add(borderTopButton);

        borderMiddleButton = new IconToggleButton();
        borderMiddleButton.addActionListener(this);
        borderMiddleButton.setBounds(290, 65, 22, 22);
        add(borderMiddleButton);

        borderBottomButton = new IconToggleButton();
        borderBottomButton.addActionListener(this);
        borderBottomButton.setBounds(290, 95, 22, 22);
        add(borderBottomButton);

        // The 110x110 canvas size matches the 20-pixel edge bands that onPreviewClick tests to
        // find which side was clicked.
        previewCanvas = new PreviewCanvas(this);
        previewCanvas.addMouseListener(new PreviewClickListener(this));
        previewCanvas.setBounds(320, 35, 110, 110);
        previewCanvas.setBorder(BorderFactory.createEmptyBorder());
        add(previewCanvas);

        borderLeftButton = new IconToggleButton();
        borderLeftButton.addActionListener(this);
        borderLeftButton.setBounds(340, 150, 22, 22);
        add(borderLeftButton);
        borderCenterButton = new IconToggleButton();
        borderCenterButton.addActionListener(this);
        borderCenterButton.setBounds(370, 150, 22, 22);
        add(borderCenterButton);
        borderRightButton = new IconToggleButton();
        borderRightButton.addActionListener(this);
        borderRightButton.setBounds(400, 150, 22, 22);
        add(borderRightButton);
        borderUserButton = new IconToggleButton();
        borderUserButton.addActionListener(this);
        borderUserButton.setBounds(430, 150, 22, 22);
        add(borderUserButton);


        // The Empty, All, Outside and Inside presets sit in a column at x=430, above the User
        // button at (430,150).
        borderEmptyButton = new IconToggleButton();
        borderEmptyButton.addActionListener(this);
        borderEmptyButton.setBounds(430, 30, 22, 22);
        add(borderEmptyButton);

        borderAllButton = new IconToggleButton();
        borderAllButton.addActionListener(this);
        borderAllButton.setBounds(430, 60, 22, 22);
        add(borderAllButton);

        borderOutsideButton = new IconToggleButton();
        borderOutsideButton.addActionListener(this);
        borderOutsideButton.setBounds(430, 90, 22, 22);
        add(borderOutsideButton);

        borderInsideButton = new IconToggleButton();
        borderInsideButton.addActionListener(this);
        borderInsideButton.setBounds(430, 120, 22, 22);
        add(borderInsideButton);

        // Starts outside user mode and empty mode, so combo changes apply to all four sides until
        // a side toggle or the User button sets styleChanged.
        styleChanged = false;
        emptyFlag = false;
    }

    /**
     * Message keys supply the tool tips for eight of the buttons; the middle, center and inside
     * buttons get none.
     */
    public void installToolTips() {
        borderTopButton.setToolTipText(Messages.getMessage("1293"));
        borderBottomButton.setToolTipText(Messages.getMessage("1295"));
        borderLeftButton.setToolTipText(Messages.getMessage("1296"));
        borderRightButton.setToolTipText(Messages.getMessage("1299"));
        borderEmptyButton.setToolTipText(Messages.getMessage("1298"));
        borderAllButton.setToolTipText(Messages.getMessage("1300"));
        borderOutsideButton.setToolTipText(Messages.getMessage("1301"));
        borderUserButton.setToolTipText(Messages.getMessage("1303"));
    }

    @Override
    public boolean initOnce() {
        // The guard makes the layout and loading below run only once per panel; later calls return
        // true at once.
        if (initialized) {
            return true;
        }
        initialized = true;
        Bounds bounds = new Bounds(getBounds());
        // Pins the panel 20 pixels from the dialog's right edge at y=350. For example, a
        // 600-pixel-wide dialog and a 470-pixel-wide panel give x = 600 - 470 - 20 = 110.
        setBounds(new Bounds(getDialog().getBounds()).getWidth() - bounds.getWidth() - 20, 350, bounds.getWidth(), bounds.getHeight());
        setVisible(true);

        // Order matters: initControls fills the combos and reads the starting values, then
        // loadFromShape rereads the shape's sides and selects the pending strings in the
        // now-filled combos.
        resetToolTips();
        initControls();
        loadFromShape();
        return true;
    }

    /**
     * Clears every tool tip before installToolTips sets them again, so a second call leaves no
     * stale text.
     */
    void resetToolTips() {
        borderTopButton.setToolTipText("");
        borderBottomButton.setToolTipText("");
        borderLeftButton.setToolTipText("");
        borderRightButton.setToolTipText("");
        borderEmptyButton.setToolTipText("");
        borderAllButton.setToolTipText("");
        borderOutsideButton.setToolTipText("");
        borderUserButton.setToolTipText("");
        installToolTips();
    }

    void initControls() {
        // The preview icon's resource path is looked up through message key 346 instead of being
        // written here.
        previewCanvas.setIcon(new ImageIcon(OZ.loadImageResource(Messages.getMessage("346"))));
        borderTopButton.loadIcon("/oz/resource/borderTop.gif");
        borderBottomButton.loadIcon("/oz/resource/borderBottom.gif");
        borderLeftButton.loadIcon("/oz/resource/borderLeft.gif");
        borderRightButton.loadIcon("/oz/resource/borderRight.gif");
        borderEmptyButton.loadIcon("/oz/resource/borderEmpty.gif");
        borderAllButton.loadIcon("/oz/resource/borderAll.gif");
        borderOutsideButton.loadIcon("/oz/resource/borderOutside.gif");
        borderUserButton.loadIcon("/oz/resource/borderUser.gif");
        borderMiddleButton.loadIcon("/oz/resource/borderMiddle.gif");
        borderCenterButton.loadIcon("/oz/resource/borderCenter.gif");
        borderInsideButton.loadIcon("/oz/resource/borderInside.gif");
        // Middle, center and inside stay disabled; refreshButtons never selects them, and
        // toggleAll clears centerFlag and middleFlag while they are disabled.
        borderMiddleButton.setEnabled(false);
        borderCenterButton.setEnabled(false);
        borderInsideButton.setEnabled(false);
        // All four side flags start on. The blocks further down only ever set them to true, so all
        // four are still on when initControls returns.
        topFlag = true;
        rightFlag = true;
        bottomFlag = true;
        leftFlag = true;
        {
            unitSuffix = " pt";
            // Fills the thickness combo with 14 entries; the entries with several numbers carry
            // more than one value in a single Spacing string.
            for (int i = 0; i < 14; i++) {
                String item = "";
                if (i == 0) {
                    item = "0.125 pt";
                } else if (i == 1) {
                    item = "0.250 pt";
                } else if (i == 2) {
                    item = "1 pt";
                } else if (i == 3) {
                    item = "3 pt";
                } else if (i == 4) {
                    item = "5 pt";
                } else if (i == 5) {
                    item = "7 pt";
                } else if (i == 6) {
                    item = "9 pt";
                } else if (i == 7) {
                    item = "1 1 1 pt";
                } else if (i == 8) {
                    item = "1 1 2 pt";
                } else if (i == 9) {
                    item = "2 1 1 pt";
                } else if (i == 10) {
                    item = "1 1 3 pt";
                } else if (i == 11) {
                    item = "3 1 1 pt";
                } else if (i == 12) {
                    item = "1 1 1 1 1 pt";
                } else if (i == 13) {
                    item = "1 1 2 1 1 pt";
                }
                thicknessCombo.addItem(item);
            }

            // Fills the style combo with 8 dash patterns; the first entry is an empty string,
            // which the code passes to NumberSeriesList like any other choice.
            for (int i = 0; i < 8; i++) {
                String item = "";
                if (i == 0) {
                    item = "";
                } else if (i == 1) {
                    item = "1 1";
                } else if (i == 2) {
                    item = "2 1";
                } else if (i == 3) {
                    item = "2 2";
                } else if (i == 4) {
                    item = "3 1";
                } else if (i == 5) {
                    item = "4 1 2 1";
                } else if (i == 6) {
                    item = "4 2 1 2 1 2";
                } else if (i == 7) {
                    item = "4 1 1 1 1 1";
                }
                styleCombo.addItem(item);
            }
        }

        // first get the shape from the dialog


        ChartFormatDialog dialog = getDialog();
        // Without a dialog or a label shape the combos stay filled but no state is read, and the
        // preview setup at the end is skipped.
        if (dialog == null) {
            return;
        }
        ChartLabelShape shape = dialog.getLabelShape();
        if (shape == null) {
            return;
        }

        previewCanvas.getShape();
        // The canvas gets the result of shape.copy with a null context, and applyToPreview later
        // writes the panel's state to that object rather than to the dialog's shape.
        ChartLabelShape clone = (ChartLabelShape) shape.copy((ShapeContext) null);
        previewCanvas.setShape(clone);
        // first get settings from the shape
        borderColors.left = shape.getLeftSpacing();
        borderColors.right = shape.getRightSpacing();
        borderColors.top = shape.getTopSpacing();
        borderColors.bottom = shape.getBottomSpacing();
        // Picks the first side with a non-zero spacing sum, in the order left, top, right, bottom,
        // and falls back to "0.125" when all four sum to zero. With left at 0 and top non-zero,
        // the top spacing wins.
        Spacing oneThindPoint = new Spacing("0.125");
        if (borderColors.left.getSum() != 0.0) {
            oneThindPoint = borderColors.left;
        } else if (borderColors.top.getSum() != 0.0) {
            oneThindPoint = borderColors.top;
        } else if (borderColors.right.getSum() != 0.0) {
            oneThindPoint = borderColors.right;
        } else if (borderColors.bottom.getSum() != 0.0) {
            oneThindPoint = borderColors.bottom;
        }
        pendingThickness = oneThindPoint.toString() + unitSuffix;
        borderStyles.left = shape.getLeftSeries();
        borderStyles.right = shape.getLeftSeries();
        borderStyles.top = shape.getLeftSeries();
        borderStyles.bottom = shape.getLeftSeries();
        // Takes the first non-null series, in the order left, top, right, bottom, as the starting
        // style; with none, the empty style is pending.
        boolean toHave = false;
        NumberSeriesList s = null;
        if (borderStyles.left != null) {
            s = borderStyles.left;
            toHave = true;
        } else if (borderStyles.top != null) {
            s = borderStyles.top;
            toHave = true;
        } else if (borderStyles.right != null) {
            s = borderStyles.right;
            toHave = true;
        } else if (borderStyles.bottom != null) {
            s = borderStyles.bottom;
            toHave = true;
        }
        if (toHave) {
            pendingStyle = s.toString();
        } else {
            pendingStyle = "";
        }
        // Maps the shape's four color properties onto the sides; applyToShapes and applyToPreview
        // write them back through the same mapping.
        colorLeft = shape.getDiagonalColor();
        colorRight = shape.getHighlightColor();
        colorTop = shape.getOutlineColor();
        colorBottom = shape.getShadeColor();
        // setup flags
        if (!leftChanged) {
            if (borderColors.left.getSum() != 0.0) {
                this.leftFlag = true;
            }
        }
        if (!rightChanged) {
            if (borderColors.right.getSum() != 0.0) {
                this.rightFlag = true;
            }
        }
        if (!topChanged) {
            if (borderColors.top.getSum() != 0.0) {
                this.topFlag = true;
            }
        }
        if (!bottomChanged) {
            if (borderColors.bottom.getSum() != 0.0) {
                this.bottomFlag = true;
            }
        }
        // Buttons first, then preview geometry, then syncSelections(false), which selects the
        // pending strings without firing the combo listeners.
        updateButtons();
        initPreview();
        syncSelections(false);
    }

    void initPreview() {
        setPreviewState(0);
    }

    /**
     * The argument is not read: the sample shape is always placed at (7,18) with size 85x74 inside
     * the canvas, then locked and made unselectable so clicks on the canvas are not taken as shape
     * edits.
     */
    void setPreviewState(int what) {
        previewCanvas.getShape().setX(7.0);
        previewCanvas.getShape().setY(18.0);
        previewCanvas.getShape().setWidth(85.0);
        previewCanvas.getShape().setHeight(74.0);
        previewCanvas.getShape().setLocked(true);
        previewCanvas.getShape().setSelectable(false);
        previewCanvas.setVisible(true);
    }

    /**
     * Rereads the side spacings and series from the dialog's label shape and selects the pending
     * strings in the combos. applyToPreview also calls this when drawing throws, to put the fields
     * back to the shape's values.
     */
    void loadFromShape() {
        ChartFormatDialog dialog = getDialog();
        if (dialog == null) {
            return;
        }

        ChartLabelShape shape = dialog.getLabelShape();
        if (shape == null) {
            return;
        }

        // *** load colors from shape
        colorButton.setBackground(new Color(shape.getDiagonalColor()));

        borderColors.left = shape.getLeftSpacing();
        borderColors.top = shape.getTopSpacing();
        borderColors.right = shape.getRightSpacing();
        borderColors.bottom = shape.getBottomSpacing();

        borderStyles.left = shape.getLeftSeries();
        borderStyles.right = shape.getRightSeries();
        borderStyles.top = shape.getTopSeries();
        borderStyles.bottom = shape.getBottomSeries();
        syncSelections(false);
    }

    void applyToShapes() {
        try {
            ChartFormatDialog dialog = getDialog();
            if (dialog == null) {
                return;
            }
            // Reads the combos into the pending strings first, so the state is current before the
            // shapes are written.
            syncSelections(true);
            UniformShapeCollection shapes = dialog.getSelection();
            // Walks every shape in the dialog selection; getShapeGeometry's result is cast to
            // CellShape, and non-editable shapes are skipped.
            for (int j = 0, n = shapes.getShapeCount(); j < n; j++) {
                CellShape shape = (CellShape) shapes.getShapeGeometry(j);
                if (shape.isEditable()) {
                    // *** store colors to shape

                    shape.refreshBorders();

                    shape.setDiagonalColor(colorLeft);
                    shape.setHighlightColor(colorRight);
                    shape.setOutlineColor(colorTop);
                    shape.setShadeColor(colorBottom);

                    // A null spacing or series leaves that side of the shape as it was, so only
                    // the sides this panel holds a value for are overwritten.
                    if (borderColors.left != null) {
                        shape.setLeftSpacing(borderColors.left);
                    }
                    if (borderColors.top != null) {
                        shape.setTopSpacing(borderColors.top);
                    }
                    if (borderColors.right != null) {
                        shape.setRightSpacing(borderColors.right);
                    }
                    if (borderColors.bottom != null) {
                        shape.setBottomSpacing(borderColors.bottom);
                    }
                    if (borderStyles.left != null) {
                        shape.setLeftSeries(borderStyles.left);
                    }
                    if (borderStyles.right != null) {
                        shape.setRightSeries(borderStyles.right);
                    }
                    if (borderStyles.top != null) {
                        shape.setTopSeries(borderStyles.top);
                    }
                    if (borderStyles.bottom != null) {
                        shape.setBottomSeries(borderStyles.bottom);
                    }
                }
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public void apply() {
        // Before initOnce has run the fields still hold their defaults, so apply writes nothing.
        if (!initialized) {
            return;
        }
        applyToShapes();
    }

    @Override
    public boolean hidePreview() {
        // Places the preview strip at (5,245) with size 450x120 before the dialog's preview
        // component is moved into it.
        previewPanel.setBounds(5, 245, 450, 120);
        // First detail where is the preview pane

        ChartFormatDialog dialog = getDialog();
        if (dialog == null) {
            return true;
        }
        if (dialog.getPreview() == null) {
            return true;
        }
        dialog.getPreview().setVisible(true);
        Bounds previewBounds = new Bounds(dialog.getPreview().getBounds());
        Bounds previewPanelBounds = new Bounds(previewPanel.getBounds());
        // Forces the dialog preview to 370x87, keeping its top-left corner and moving its right
        // and bottom edges.
        if (previewBounds.getWidth() != 370) {
            previewBounds.right = previewBounds.left + 370;
        }
        if (previewBounds.getHeight() != 87) {
            previewBounds.bottom = previewBounds.top + 87;
        }
        // Centers the preview horizontally and leaves 7 pixels below it. With the 450x120 strip:
        // left = (450 - 370) / 2 = 40 and top = 120 - 87 - 7 = 26.
        int left = (previewPanelBounds.getWidth() - previewBounds.getWidth()) / 2;
        int top = previewPanelBounds.getHeight() - previewBounds.getHeight() - 7;
        // The preview is reparented into previewPanel, and previewPanel into this tab, so it shows
        // inside this tab.
        dialog.getPreview().setContainer(previewPanel);
        dialog.getPreview().setBounds(left, top, previewBounds.getWidth(), previewBounds.getHeight());
        previewPanel.add(dialog.getPreview());
        add(previewPanel);
        return true;
    }

    void applyToPreview() {
        try {
            ChartFormatDialog dialog = getDialog();
            if (dialog == null) {
                return;
            }
            // Takes the current combo selections into the pending strings before drawing, the same
            // first step as applyToShapes.
            syncSelections(true);
            if (dialog.getPreview() != null) {
                // The dialog's preview shape gets the full per-side state, nulls included, unlike
                // applyToShapes, which skips null sides.
                ChartLabelShape preview = dialog.getPreview().getShape();
                preview.setDiagonalColor(colorLeft);
                preview.setHighlightColor(colorRight);
                preview.setOutlineColor(colorTop);
                preview.setShadeColor(colorBottom);

                preview.setLeftSpacing(borderColors.left);
                preview.setTopSpacing(borderColors.top);
                preview.setRightSpacing(borderColors.right);
                preview.setBottomSpacing(borderColors.bottom);

                preview.setLeftSeries(borderStyles.left);
                preview.setRightSeries(borderStyles.right);
                preview.setTopSeries(borderStyles.top);
                preview.setBottomSeries(borderStyles.bottom);
                preview.refreshBorders();
                dialog.getPreview().repaint();
            }
            // The local canvas gets the same state, so both previews show the same borders.
            ChartLabelShape preview = previewCanvas.getShape();
            {
                preview.setDiagonalColor(colorLeft);
                preview.setHighlightColor(colorRight);
                preview.setOutlineColor(colorTop);
                preview.setShadeColor(colorBottom);

                preview.setLeftSpacing(borderColors.left);
                preview.setTopSpacing(borderColors.top);
                preview.setRightSpacing(borderColors.right);
                preview.setBottomSpacing(borderColors.bottom);

                preview.setLeftSeries(borderStyles.left);
                preview.setRightSeries(borderStyles.right);
                preview.setTopSeries(borderStyles.top);
                preview.setBottomSeries(borderStyles.bottom);
                preview.refreshBorders();
                previewCanvas.repaint();
            }
        } catch (Throwable e) {
            // On any failure while drawing, the per-side spacings and series are reloaded from the
            // dialog's label shape; the four color ints are left as they were.
            loadFromShape();
        }
    }

    void clearSideFlags() {
        setFlags(false);
    }

    void setFlags(boolean f) {
        topFlag = f;
        bottomFlag = f;
        leftFlag = f;
        rightFlag = f;
    }

    /**
     * Clears the preset modes and also styleChanged, so calling this leaves user mode; callers
     * that want user mode set styleChanged again afterwards.
     */
    void clearModeFlags() {
        emptyFlag = false;
        allFlag = false;
        outsideFlag = false;
        styleChanged = false;
    }

    void clearChangedFlags() {
        topChanged = false;
        bottomChanged = false;
        leftChanged = false;
        rightChanged = false;
    }

    void updateButtons() {
        refreshButtons(0);
    }

    /**
     * The argument is not read. allFlag is reset and the All button disabled first, so the All
     * button always ends up deselected here; every other toggle is selected only when it is
     * enabled and its flag is set.
     */
    void refreshButtons(int tab) {
        allFlag = false;
        borderAllButton.setEnabled(false);
        if (borderTopButton.isEnabled() && topFlag) {
            borderTopButton.setSelected(true);
        } else {
            borderTopButton.setSelected(false);
        }
        if (borderBottomButton.isEnabled() && bottomFlag) {
            borderBottomButton.setSelected(true);
        } else {
            borderBottomButton.setSelected(false);
        }
        if (borderLeftButton.isEnabled() && leftFlag) {
            borderLeftButton.setSelected(true);
        } else {
            borderLeftButton.setSelected(false);
        }
        if (borderRightButton.isEnabled() && rightFlag) {
            borderRightButton.setSelected(true);
        } else {
            borderRightButton.setSelected(false);
        }
        if (borderEmptyButton.isEnabled() && emptyFlag) {
            borderEmptyButton.setSelected(true);
        } else {
            borderEmptyButton.setSelected(false);
        }
        if (borderAllButton.isEnabled() && allFlag) {
            borderAllButton.setSelected(true);
        } else {
            borderAllButton.setSelected(false);
        }
        if (borderOutsideButton.isEnabled() && outsideFlag) {
            borderOutsideButton.setSelected(true);
        } else {
            borderOutsideButton.setSelected(false);
        }
        if (borderUserButton.isEnabled() && styleChanged) {
            borderUserButton.setSelected(true);
        } else {
            borderUserButton.setSelected(false);
        }
        invalidate();
    }

    /**
     * Clicks work only while a thickness is selected. Each edge band of the 110x110 canvas is 20
     * pixels deep; bands overlap at the corners, and the if-else order left, right, top, bottom
     * decides, so a click at (5,5) toggles the left side.
     */
    void onPreviewClick(Point p) {
        String thi = String.valueOf(thicknessCombo.getSelectedItem());
        if (OZ.isNullOrEmptyText(thi)) {
            return;
        }
        IntPoint mouse = new IntPoint(p);
        Bounds barRect = new Bounds(0, 0, 20, 110);
        Bounds barRect4 = new Bounds(90, 0, 110, 110);
        Bounds barRect1 = new Bounds(0, 0, 110, 20);
        Bounds barRect3 = new Bounds(0, 90, 110, 110);
        boolean isLeft = barRect.contains(mouse);
        boolean isRight = barRect4.contains(mouse);
        boolean isTop = barRect1.contains(mouse);
        boolean isBottom = barRect3.contains(mouse);
        // replacer and s are built from the current combo text; replacer2 and s00 are the "0"
        // values used to switch a side off.
        final Spacing replacer = new Spacing(thi);
        final Spacing replacer2 = new Spacing("0");
        String st = String.valueOf(styleCombo.getSelectedItem());
        NumberSeriesList s = new NumberSeriesList(st);
        NumberSeriesList s00 = new NumberSeriesList("0");
        // Clicking an active side turns it off only if its thickness sum, dash text (null counted
        // as "") and color already match the current controls. Otherwise the flag goes back on and
        // the side takes the current settings, so a first click restyles a side and a second click
        // clears it.
        if (isLeft) {
            leftFlag = !leftFlag;
            if (!leftFlag) {
                if ((borderColors.left.getSum() != replacer.getSum()) || (st.compareTo(borderStyles.left == null ? "" : borderStyles.left.toString()) != 0) || (colorLeft != colorButton.getBackground().getRGB())) {
                    leftFlag = true;
                }
            }
            if (!leftFlag) {
                borderColors.left = replacer2;
                borderStyles.left = s00;
            } else {
                borderColors.left = replacer;
                borderStyles.left = s;
                colorLeft = colorButton.getBackground().getRGB();
            }
            // A click counts as an explicit edit, so the side's changed flag is cleared just like
            // the toggle buttons do.
            leftChanged = false;
            applyToPreview();
        } else if (isRight) {
            rightFlag = !rightFlag;
            if (!rightFlag) {
                if ((borderColors.right.getSum() != replacer.getSum()) || (st.compareTo(borderStyles.right == null ? "" : borderStyles.right.toString()) != 0) || (colorRight != colorButton.getBackground().getRGB())) {
                    rightFlag = true;
                }
            }
            if (!rightFlag) {
                borderColors.right = replacer2;
                borderStyles.right = s00;
            } else {
                borderColors.right = replacer;
                borderStyles.right = s;
                colorRight = colorButton.getBackground().getRGB();
            }
            rightChanged = false;
            applyToPreview();
        } else if (isTop) {
            topFlag = !topFlag;
            if (!topFlag) {
                if ((borderColors.top.getSum() != replacer.getSum()) || (st.compareTo(borderStyles.top == null ? "" : borderStyles.top.toString()) != 0) || (colorTop != colorButton.getBackground().getRGB())) {
                    topFlag = true;
                }
            }
            if (!topFlag) {
                borderColors.top = replacer2;
                borderStyles.top = s00;
            } else {
                borderColors.top = replacer;
                borderStyles.top = s;
                colorTop = colorButton.getBackground().getRGB();
            }
            topChanged = false;
            applyToPreview();
        } else if (isBottom) {
            bottomFlag = !bottomFlag;
            if (!bottomFlag) {
                if ((borderColors.bottom.getSum() != replacer.getSum()) || (st.compareTo(borderStyles.bottom == null ? "" : borderStyles.bottom.toString()) != 0) || (colorBottom != colorButton.getBackground().getRGB())) {
                    bottomFlag = true;
                }
            }
            if (!bottomFlag) {
                borderColors.bottom = replacer2;
                borderStyles.bottom = s00;
            } else {
                borderColors.bottom = replacer;
                borderStyles.bottom = s;
                colorBottom = colorButton.getBackground().getRGB();
            }
            bottomChanged = false;

            applyToPreview();
        }
        updateButtons();
    }

    /**
     * Flips the top side and enters user mode (styleChanged set after clearModeFlags), so later
     * combo changes no longer rewrite every side. Off gives a "0" spacing and series; on takes the
     * pending thickness and style and the button color.
     */
    void toggleTop() {

        String thi = String.valueOf(thicknessCombo.getSelectedItem());
        if (OZ.isNullOrEmptyText(thi)) {
            return;
        }
        topFlag = !topFlag;
        clearModeFlags();
        styleChanged = true;
        topChanged = false;
        if (!topFlag) {
            borderColors.top = new Spacing("0");
            borderStyles.top = new NumberSeriesList("0");
        } else {
            if (styleChanged) {
                // Reads the combos into the pending strings, copies them to the side if a
                // thickness is pending, then selects them back with listeners removed so no combo
                // event fires.
                syncSelections(true);
                // *** apply style and color if there is any
                if (!OZ.isNullOrEmptyText(pendingThickness)) {
                    borderColors.top = new Spacing(pendingThickness);
                    borderStyles.top = new NumberSeriesList(pendingStyle);
                    colorTop = colorButton.getBackground().getRGB();
                }
                syncSelections(false);
            }
        }
        updateButtons();
        applyToPreview();
    }

    /**
     * Same steps as toggleTop, for the bottom side and colorBottom.
     */
    void toggleBottom() {

        String thi = String.valueOf(thicknessCombo.getSelectedItem());
        if (OZ.isNullOrEmptyText(thi)) {
            return;
        }
        bottomFlag = !bottomFlag;
        clearModeFlags();
        styleChanged = true;
        bottomChanged = false;

        if (!bottomFlag) {
            borderColors.bottom = new Spacing("0");
            borderStyles.bottom = new NumberSeriesList("0");
        } else {
            if (styleChanged) {
                syncSelections(true);
                // *** apply style and color if there is any
                if (!OZ.isNullOrEmptyText(pendingThickness)) {
                    borderColors.bottom = new Spacing(pendingThickness);
                    borderStyles.bottom = new NumberSeriesList(pendingStyle);
                    colorBottom = colorButton.getBackground().getRGB();
                }
                syncSelections(false);
            }
        }
        updateButtons();
        applyToPreview();
    }

    /**
     * Same steps as toggleTop, for the left side and colorLeft.
     */
    void toggleLeft() {

        String thi = String.valueOf(thicknessCombo.getSelectedItem());
        if (OZ.isNullOrEmptyText(thi)) {
            return;
        }
        leftFlag = !leftFlag;
        clearModeFlags();
        styleChanged = true;
        leftChanged = false;

        if (!leftFlag) {
            borderColors.left = new Spacing("0");
            borderStyles.left = new NumberSeriesList("0");
        } else {
            if (styleChanged) {
                syncSelections(true);
                // *** apply style and color if there is any
                if (!OZ.isNullOrEmptyText(pendingThickness)) {
                    borderColors.left = new Spacing(pendingThickness);
                    borderStyles.left = new NumberSeriesList(pendingStyle);
                    colorLeft = colorButton.getBackground().getRGB();
                }
                syncSelections(false);
            }
        }
        updateButtons();
        applyToPreview();
    }

    /**
     * Same steps as toggleTop, for the right side and colorRight.
     */
    void toggleRight() {

        String thi = String.valueOf(thicknessCombo.getSelectedItem());
        if (OZ.isNullOrEmptyText(thi)) {
            return;
        }
        rightFlag = !rightFlag;
        clearModeFlags();
        styleChanged = true;
        rightChanged = false;

        if (!rightFlag) {
            borderColors.right = new Spacing("0");
            borderStyles.right = new NumberSeriesList("0");
        } else {
            if (styleChanged) {
                syncSelections(true);
                // *** apply style and color if there is any
                if (!OZ.isNullOrEmptyText(pendingThickness)) {
                    borderColors.right = new Spacing(pendingThickness);
                    borderStyles.right = new NumberSeriesList(pendingStyle);
                    colorRight = colorButton.getBackground().getRGB();
                }
                syncSelections(false);
            }
        }
        updateButtons();
        applyToPreview();
    }

    /**
     * Empty mode: all side, mode and changed flags cleared, then emptyFlag set, so only the Empty
     * button is shown selected. Each side gets "0" spacing and series and black from
     * OZ.rgb(0,0,0). Combo changes are ignored while emptyFlag is set.
     */
    void clearBorders() {

        String thi = String.valueOf(thicknessCombo.getSelectedItem());
        if (OZ.isNullOrEmptyText(thi)) {
            return;
        }
        clearSideFlags();
        clearModeFlags();
        emptyFlag = true;
        clearChangedFlags();
        // The buttons are refreshed before the sides are zeroed; this is harmless because
        // refreshButtons reads only the flags.
        updateButtons();
        borderColors.right = new Spacing("0");
        borderColors.left = new Spacing("0");
        borderColors.top = new Spacing("0");
        borderColors.bottom = new Spacing("0");
        borderStyles.right = new NumberSeriesList("0");
        borderStyles.left = new NumberSeriesList("0");
        borderStyles.top = new NumberSeriesList("0");
        borderStyles.bottom = new NumberSeriesList("0");

        colorTop = OZ.rgb(0, 0, 0);
        colorLeft = OZ.rgb(0, 0, 0);
        colorRight = OZ.rgb(0, 0, 0);
        colorBottom = OZ.rgb(0, 0, 0);

        applyToPreview();
    }

    void toggleAll() {
        String thi = String.valueOf(thicknessCombo.getSelectedItem());
        if (OZ.isNullOrEmptyText(thi)) {
            return;
        }
        // Turning All off falls through to clearBorders and returns at once.
        allFlag = !allFlag;
        if (!allFlag) {
            clearBorders();
            return;
        }
        // Clears the other modes and user mode, then marks all, outside and allWasOn and turns on
        // all four side flags.
        clearModeFlags();
        allFlag = true;
        outsideFlag = true;
        allWasOn = true;
        setFlags(true);
        if (!borderCenterButton.isEnabled()) {
            centerFlag = false;
        }
        if (!borderMiddleButton.isEnabled()) {
            middleFlag = false;
        }
        clearChangedFlags();
        updateButtons();

        {
            // With a thickness pending, all four sides share one new Spacing and one new series
            // built from the combos, and all four colors come from the button. With none pending,
            // the sides keep their current values.
            syncSelections(true);

            if (!OZ.isNullOrEmptyText(pendingThickness)) {
                Spacing replacer = new Spacing(pendingThickness);
                NumberSeriesList s = new NumberSeriesList(pendingStyle);
                borderColors = new Borders(replacer, replacer, replacer, replacer);
                borderStyles = new Quad(s, s, s, s);

                colorTop = colorButton.getBackground().getRGB();
                colorLeft = colorButton.getBackground().getRGB();
                colorRight = colorButton.getBackground().getRGB();
                colorBottom = colorButton.getBackground().getRGB();
            }
            syncSelections(false);
        }

        applyToPreview();
    }

    void toggleOutside() {

        String thi = String.valueOf(thicknessCombo.getSelectedItem());

        if (OZ.isNullOrEmptyText(thi)) {
            return;
        }
        // Turning Outside off clears the side flags and allFlag. If neither centerFlag nor
        // middleFlag is set, it empties everything through clearBorders and returns; otherwise it
        // goes on and gives every side "0" thickness and style.
        outsideFlag = !outsideFlag;
        if (!outsideFlag) {
            leftFlag = false;
            rightFlag = false;
            topFlag = false;
            bottomFlag = false;
            allFlag = false;
            if (!centerFlag) {
                if (!middleFlag) {
                    clearBorders();
                    return;
                }
            }
        } else {
            leftFlag = true;
            topFlag = true;
            rightFlag = true;
            bottomFlag = true;
            emptyFlag = false;
            // When Outside is turned on outside user mode, allFlag is set again if toggleAll ever
            // ran; the updateButtons call below still deselects the All button.
            if (!styleChanged) {
                if (allWasOn) {
                    allFlag = true;
                }
            }
        }
        clearChangedFlags();
        //sync to buttons
        updateButtons();

        // Start from "0" values, so turning Outside off zeroes all four sides; turning it on
        // replaces them with the pending combo values when a thickness is pending.
        Spacing oneThindPoint = new Spacing("0");
        NumberSeriesList s = new NumberSeriesList("0");
        if (outsideFlag) {
            syncSelections(true);
            {
                if (!OZ.isNullOrEmptyText(pendingThickness)) {
                    oneThindPoint = new Spacing(pendingThickness);
                    s = new NumberSeriesList(pendingStyle);
                }
            }
            syncSelections(false);
        }

        borderColors = new Borders(oneThindPoint, oneThindPoint, oneThindPoint, oneThindPoint);
        borderStyles = new Quad(s, s, s, s);

        // All four colors take the button color in both directions, even when the sides were just
        // zeroed.
        colorTop = colorButton.getBackground().getRGB();
        colorLeft = colorButton.getBackground().getRGB();
        colorRight = colorButton.getBackground().getRGB();
        colorBottom = colorButton.getBackground().getRGB();

        // In user mode the Outside button is deselected right after being switched on, even though
        // outsideFlag stays true.
        if (styleChanged) {
            if (outsideFlag) {
                borderOutsideButton.setSelected(false);
            }
        }
        applyToPreview();
    }

    /**
     * Enters user mode once; pressing User again while styleChanged is already set changes
     * nothing.
     */
    void selectUserMode() {
        if (styleChanged) {
            return;
        }
        clearModeFlags();
        styleChanged = true;
        updateButtons();
    }

    void chooseColor() {
        // JColorChooser.showDialog returns null on cancel, which leaves the button color and the
        // side colors unchanged.
        Color color = JColorChooser.showDialog(this, ViewerUtil.localize("color.text.message"), colorButton.getBackground());
        if (color != null) {
            colorButton.setBackground(color);
            colorButton.invalidate();
        }
        if (color != null) {
            colorButton.setBackground(color);
            colorButton.invalidate();
            // In user mode or empty mode only the button color changes; the method returns before
            // copying it to the sides and before drawing the preview.
            if (styleChanged) {
                invalidate();
                return;
            }
            if (emptyFlag) {
                invalidate();
                return;
            }
            // Outside those modes the new color goes to every side whose flag is on, and the
            // preview is redrawn.
            if (bottomFlag) {
                colorBottom = colorButton.getBackground().getRGB();
            }
            if (leftFlag) {
                colorLeft = colorButton.getBackground().getRGB();
            }
            if (rightFlag) {
                colorRight = colorButton.getBackground().getRGB();
            }
            if (topFlag) {
                colorTop = colorButton.getBackground().getRGB();
            }
        }
        applyToPreview();
    }

    @Override
    public String getTitle() {
        return ViewerUtil.localize("chart.format.change.line");
    }

    /**
     * true copies the combo texts into the pending strings; String.valueOf turns a null selection
     * into "null". false selects the pending strings, with this panel removed as listener so
     * setSelectedItem cannot call onThicknessChanged or onStyleChanged and overwrite all four
     * sides. For a non-editable JComboBox, a string not among the items leaves the selection as it
     * was.
     */
    protected void syncSelections(boolean toShapes) {
        if (toShapes) {
            pendingThickness = String.valueOf(thicknessCombo.getSelectedItem());
            pendingStyle = String.valueOf(styleCombo.getSelectedItem());
        } else {
            thicknessCombo.removeActionListener(this);
            styleCombo.removeActionListener(this);
            thicknessCombo.setSelectedItem(pendingThickness);
            styleCombo.setSelectedItem(pendingStyle);
            thicknessCombo.addActionListener(this);
            styleCombo.addActionListener(this);
        }
    }

    /**
     * Outside user and empty modes a new thickness replaces all four sides with one shared Spacing
     * and redraws the preview; otherwise the panel is only invalidated and the sides keep their
     * values.
     */
    void onThicknessChanged() {
        if (!styleChanged) {
            if (!emptyFlag) {
                String thi = String.valueOf(thicknessCombo.getSelectedItem());
                Spacing replacer = new Spacing(thi);
                borderColors = new Borders(replacer, replacer, replacer, replacer);

                applyToPreview();
                return;
            }
        }
        invalidate();
    }

    /**
     * Same rule as onThicknessChanged for the dash pattern: all four sides share one new series,
     * but only outside user and empty modes.
     */
    void onStyleChanged() {
        String st = String.valueOf(styleCombo.getSelectedItem());
        if (!styleChanged) {
            if (!emptyFlag) {
                NumberSeriesList s = new NumberSeriesList(st);
                borderStyles = new Quad(s, s, s, s);
                applyToPreview();
                return;
            }
        }
        invalidate();
    }

    /**
     * Dispatches by comparing event sources by identity; combo events arrive here only while
     * syncSelections has the listeners attached.
     */
    public void actionPerformed(ActionEvent e) {
        if (borderTopButton == e.getSource()) {
            toggleTop();
        } else if (borderBottomButton == e.getSource()) {
            toggleBottom();
        } else if (borderLeftButton == e.getSource()) {
            toggleLeft();
        } else if (borderRightButton == e.getSource()) {
            toggleRight();
        } else if (borderEmptyButton == e.getSource()) {
            clearBorders();
        } else if (borderAllButton == e.getSource()) {
            toggleAll();
        } else if (borderOutsideButton == e.getSource()) {
            toggleOutside();
        } else if (borderUserButton == e.getSource()) {
            selectUserMode();
        } else if (colorButton == e.getSource()) {
            chooseColor();
        } else if (thicknessCombo == e.getSource()) {
            onThicknessChanged();
        } else if (styleCombo == e.getSource()) {
            onStyleChanged();
        }
    }
}
