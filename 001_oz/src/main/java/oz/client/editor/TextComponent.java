/*
 * Builds and maintains one Swing widget for one form shape on a report page, picking the widget
 * class from the shape's type code. createWidget creates the component. refresh re-applies font,
 * text, colours, alignment and borders. updateBounds places the component from the page offset and
 * zoom scale. updateValue pushes the shape's current value into it, and applyEnabled sets its
 * enabled, editable and colour state. createWidget and refresh compute the same input-enabled flag
 * and bracket their work between applyFormBinding and restoreFormBinding on the shape. Until a
 * widget exists, or after clear drops it, the other methods do nothing or return -1 or false, so
 * createWidget has to run first.
 */
package oz.client.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Font;
import java.awt.Graphics;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import app.core.Bounds;
import app.core.OZ;
import oz.cframework.cp.io.Environment;
import oz.client.FontLoader;
import oz.client.FontSpec;
import oz.client.Point2;
import oz.client.canvas.BaseCanvas;
import app.client.shape.CheckBox;
import app.client.shape.ChoiceShape;
import app.client.shape.DateField;
import app.client.shape.ImageElement;
import app.client.shape.ImagePickerComp;
import app.client.shape.ImageShape;
import app.client.shape.ListShape;
import app.client.shape.NumericUpDownShape;
import app.client.shape.RadioButton;
import app.client.shape.ReportPage;
import app.client.shape.ShapeComponent;
import app.client.shape.ShapeControl;
import app.client.shape.TextFieldShape;
import oz.client.shape.widgets.ComboBoxControl;
import oz.client.shape.widgets.FileChooserButton;
import oz.client.shape.widgets.FormButton;
import oz.client.shape.widgets.FormCheckBox;
import oz.client.shape.widgets.FormSpinner;
import oz.client.shape.widgets.InkButton;
import oz.client.shape.widgets.ListShapeButton;
import oz.client.shape.widgets.ShapeButton;
import oz.client.shape.widgets.ShapeRadioButton;
import oz.client.shape.widgets.TextField;
import oz.viewer.control.PagePanel;
import oz.viewer.control.PageView;

/**
 * Holds at most one widget at a time in component, and dispatches every operation on the shape's
 * type code. Codes that no switch handles leave the component untouched.
 */
public class TextComponent extends ControlBase {

    /**
     * Widget built by createWidget. It stays null before creation, after clear, and when the type
     * code is unhandled. If createWidget skips building because the shape is not visible, the
     * field keeps its earlier value.
     */
    private JComponent component = null;
    /**
     * Last font derived by updateFont, kept so the component and this object agree; clear resets
     * it to null.
     */
    private Font font = null;

    /**
     * Uses black text and no kerning.
     */
    public TextComponent(ReportPage page, ShapeComponent shape) {
        this(page, shape, Color.BLACK.getRGB(), false);
    }

    public TextComponent(ReportPage page, ShapeComponent shape, int textColor, boolean kerning) {
        super(page, shape, textColor, kerning);
    }

    @Override
    public void reset() {
        // Resetting means dropping the widget entirely; a later createWidget builds a fresh one.
        clear();
    }

    /**
     * Detaches the widget from its container before forgetting it, so the container no longer lays
     * out or paints it. Calling this with no widget held only resets the font.
     */
    public void clear() {
        if (component != null) {
            if (component.getParent() != null) {
                component.getParent().remove(component);
            }
            component = null;
        }
        font = null;
    }

    /**
     * Returns true when the type code is one of the handled widget codes, even if nothing was
     * built because the shape is hidden. Returns false only for unhandled codes. The result says
     * whether this class manages the shape, not whether a component now exists.
     */
    public boolean createWidget(Bounds elementBounds, PageView view) {

        // Input is on only when the document accepts input and the shape is enabled for the page
        // index taken from getPageCountRaw.
        boolean on = shape.document.isInputEnabled();
        int pageIndex = shape.document.getPageCountRaw();
        on = on && shape.isEnabledFor(pageIndex);
        // The saved binding state is restored in the finally block, so it is undone even on the
        // early returns inside the switch or on an exception. A null state means there is nothing
        // to restore.
        Object[] savedState = shape.applyFormBinding(on, ((ShapeControl) shape).canShowTo(pageIndex));
        try {
            // Every case checks the shape's visibility bit for the current page first, and returns
            // true without building anything when it is off.
            switch (shape.getTypeCode()) {
                case 51:
                case 58:
                // Three codes share the same ShapeButton widget.
                case 89:
                { // BUTTON BUTTON
                    if (!shape.isVisibleBit(shape.document.getPageCountRaw())) {
                        return true;
                    }
                    component = new ShapeButton((ShapeControl) shape, view, elementBounds);
                }
                break;
                case 52:
                { // RADIO BUTTON
                    if (!shape.isVisibleBit(shape.document.getPageCountRaw())) {
                        return true;
                    }
                    component = new ShapeRadioButton((RadioButton) shape, view, elementBounds);
                }
                break;
                case 53:
                { // CHECK BOX
                    if (!shape.isVisibleBit(shape.document.getPageCountRaw())) {
                        return true;
                    }
                    component = new FormCheckBox((CheckBox) shape, view, elementBounds);
                }
                break;
                case 54:
                { // TEXT FIELD
                    if (!shape.isVisibleBit(shape.document.getPageCountRaw())) {
                        return true;
                    }
                    component = new TextField((TextFieldShape) shape, view, elementBounds);
                }
                break;
                case 55:
                { // COMBOBOX
                    if (!shape.isVisibleBit(shape.document.getPageCountRaw())) {
                        return true;
                    }
                    component = new ComboBoxControl((ChoiceShape) shape, view, elementBounds);
                }
                break;
                case 57:
                { // INK BUTTON
                    if (!shape.isVisibleBit(shape.document.getPageCountRaw())) {
                        return true;
                    }
                    component = new InkButton((ImageShape) shape, view, elementBounds);
                }
                break;
                case 59:
                { // DATE WIDGET
                    if (!shape.isVisibleBit(shape.document.getPageCountRaw())) {
                        return true;
                    }
                    // Fully qualified because the imported app.client.shape.DateField is the shape
                    // class, not the widget.
                    component = new oz.client.shape.widgets.DateField((DateField) shape, view, elementBounds);
                }
                break;
                case 60:
                { // SPINNER
                    if (!shape.isVisibleBit(shape.document.getPageCountRaw())) {
                        return true;
                    }
                    component = new FormSpinner((NumericUpDownShape) shape, view, elementBounds);
                }
                break;
                case 82:
                { // IMAGE FILE CHOOSER
                    if (!shape.isVisibleBit(shape.document.getPageCountRaw())) {
                        return true;
                    }
                    component = new FileChooserButton((ImagePickerComp) shape, view, elementBounds);
                }
                break;
                case 87:
                { // LIST
                    if (!shape.isVisibleBit(shape.document.getPageCountRaw())) {
                        return true;
                    }
                    component = new ListShapeButton((ListShape) shape, view, elementBounds);
                }
                break;
                case 88:
                { // FORM BUTTON
                    if (!shape.isVisibleBit(shape.document.getPageCountRaw())) {
                        return true;
                    }
                    component = new FormButton((ImageElement) shape, view, elementBounds);
                }
                break;
                default:
                    // Unhandled code: nothing is built and the finally block still restores the
                    // binding.
                    return false;
            }

            // Runs inside the try, so the enabled state is applied while the form binding is still
            // in effect.
            applyEnabled(on);
        } finally {
            if (savedState != null) {
                shape.restoreFormBinding(savedState);
            }
        }
        return true;
    }

    /**
     * Derives the widget font from the shape's FontSpec at the given scale. The family is first
     * passed through the document's translation properties when they exist. The size is truncated,
     * so size 10 at scale 1.5 gives 15, and size 9 at scale 1.25 gives 11.25, which becomes 11.
     */
    public void updateFont(double scale) {
        if (component == null) {
            return;
        }
        FontSpec fontSpec = ((ShapeControl) shape).getFont();
        String name_ = fontSpec.getFamily();
        if (shape.document.settings.properties != null) {
            name_ = shape.document.settings.properties.translate(fontSpec.getFamily(), false);
        }

        // The resolved family name depends on the antialias flag; flags are passed as the style.
        font = FontLoader.getDerivedFont(FontSpec.resolveFontName(name_, fontSpec.isAntialiased()), // font family
                fontSpec.getFlags(), // font style
                (int) (fontSpec.getSize() * scale)); // font size


        // Kerning is added only when bit 0x80 of the document styleMask is set.
        if ((shape.document.settings.styleMask & 0x80) != 0) {
            font = BaseCanvas.applyKerning(font);
        }

        // Sets the font on the outer component only; inner parts get it only if that component
        // passes it on.
        component.setFont(font);
    }

    /**
     * For type 54 the tooltip goes on the TextField's inner textComponent rather than on the
     * wrapper, and nothing is set while that inner component is null. Every other type gets it on
     * the component itself.
     */
    public void setTooltip(String s) {
        if (getComponent() != null) {
            if (shape.getTypeCode() == 54) {
                if (((oz.client.shape.widgets.TextField) component).textComponent != null) {
                    ((oz.client.shape.widgets.TextField) component).textComponent.setToolTipText(s);
                }
            } else {
                getComponent().setToolTipText(s);
            }
        }
    }

    /**
     * Re-applies the shape's look to an existing widget, using the same enable and binding steps
     * as createWidget. It assumes the component's parent is a PagePanel, because the font scale is
     * read from that panel's view.
     */
    public void refresh() {
        if (component == null) {
            return;
        }
        boolean on = shape.document.isInputEnabled();
        int pageIndex = shape.document.getPageCountRaw();
        on = on && shape.isEnabledFor(pageIndex);
        Object[] savedState = shape.applyFormBinding(on, ((ShapeControl) shape).canShowTo(pageIndex));
        try {
            updateFont(((PagePanel) component.getParent()).view.getScale((ReportPage) null));
            // Button-style cases each follow the same order: style, text, mapped alignments, then
            // background and foreground from the shape.
            switch (shape.getTypeCode()) {
                case 51:
                case 58:
                case 89:
                { // BUTTON BUTTON
                    ((ShapeButton) component).updateStyle();
                    ((AbstractButton) component).setText(((ShapeControl) shape).getText());
                    ((AbstractButton) component).setVerticalAlignment(getVerticalAlignment());
                    ((AbstractButton) component).setHorizontalAlignment(getHorizontalAlignment());
                    component.setBackground(new Color(shape.getBackgroundColor()));
                    component.setForeground(new Color(shape.getForegroundColor()));
                }
                break;
                case 52:
                { // RADIO BUTTON
                    ((AbstractButton) component).setText(((ShapeControl) shape).getText());
                    ((AbstractButton) component).setVerticalAlignment(getVerticalAlignment());
                    ((AbstractButton) component).setHorizontalAlignment(getHorizontalAlignment());
                    component.setBackground(new Color(shape.getBackgroundColor()));
                    component.setForeground(new Color(shape.getForegroundColor()));
                }
                break;
                case 53:
                { // CHECK BOX
                    ((AbstractButton) component).setText(((ShapeControl) shape).getText());
                    ((AbstractButton) component).setVerticalAlignment(getVerticalAlignment());
                    ((AbstractButton) component).setHorizontalAlignment(getHorizontalAlignment());
                    component.setBackground(new Color(shape.getBackgroundColor()));
                    component.setForeground(new Color(shape.getForegroundColor()));
                }
                break;
                case 54:
                {// TEXTFIELD TEXTFIELD
                    ((oz.client.shape.widgets.TextField) component).updateComponent();
                    ((oz.client.shape.widgets.TextField) component).setText("");
                    // Unmasked fields colour text through JTextPane character attributes, so their
                    // textComponent must be a JTextPane. Masked fields just take a plain
                    // foreground colour.
                    if (!((TextFieldShape) shape).isMasked()) {
                        // text colour
                        AttributeSet attrs = StyleContext.getDefaultStyleContext().addAttribute(SimpleAttributeSet.EMPTY, StyleConstants.Foreground, new Color(shape.getForegroundColor()));
                        ((JTextPane) ((oz.client.shape.widgets.TextField) component).textComponent).setCharacterAttributes(attrs, false);
                    } else {
                        // masked field
                        ((oz.client.shape.widgets.TextField) component).textComponent.setForeground(new Color(shape.getForegroundColor()));
                    }
                    ((oz.client.shape.widgets.TextField) component).textComponent.setBackground(new Color(shape.getBackgroundColor()));
                    ((oz.client.shape.widgets.TextField) component).setText(((TextFieldShape) shape).getText());
                    ((oz.client.shape.widgets.TextField) component).setAlignment(((oz.client.shape.widgets.TextField) component).getAlignment());
                    ((oz.client.shape.widgets.TextField) component).setTransparent(shape.isTransparent() || shape.document.isPaginated());
                    // Borders are only replaced when the shape has no border style and the
                    // document is not paginated. Hidden borders become empty; otherwise a dark
                    // gray line border is used.
                    if (((ShapeControl) shape).getBorderStyle() == null && !shape.document.isPaginated()) {
                        if (((ShapeControl) shape).isBorderHidden()) {
                            ((oz.client.shape.widgets.TextField) component).setBorder(BorderFactory.createEmptyBorder());
                        } else {
                            // GRAY BORDER
                            ((oz.client.shape.widgets.TextField) component).setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));
                        }
                    }
                }
                break;
                case 55:
                { // COMBOBOX
                    ((ComboBoxControl) component).applyPaintMode();
                    ((JComboBox) component).removeAllItems();
                    ((ComboBoxControl) component).mapHorizontalAlignment();
                    ((ComboBoxControl) component).loadItems();
                    ((ComboBoxControl) component).restoreSelection();

                    // set the orientation property of combo box
                    if (((ChoiceShape) shape).getOrientation() == 1) {
                        component.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
                    } else {
                        component.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
                    }
                    // Alignment 0, 1 and 2 map to left, center and right. Any other value leaves
                    // the renderer's alignment as it was. The renderer must be a
                    // BasicComboBoxRenderer.
                    switch (((ComboBoxControl) component).getAlignment()) {
                    case 0:
                        ((BasicComboBoxRenderer) ((ComboBoxControl) component).getRenderer()).setHorizontalAlignment(SwingConstants.LEFT);
                        break;
                    case 1:
                        ((BasicComboBoxRenderer) ((ComboBoxControl) component).getRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
                        break;
                    case 2:
                        ((BasicComboBoxRenderer) ((ComboBoxControl) component).getRenderer()).setHorizontalAlignment(SwingConstants.RIGHT);
                        break;
                    }

                    component.setForeground(new Color(shape.getForegroundColor()));
                    component.setBackground(new Color(shape.getBackgroundColor()));
                    ((ComboBoxControl) component).updateOpacity();

                    // Example: visible count 5 with 12 items shows 5 rows. A count of 0, or one at
                    // least the item count, shows all items, so 0 with 12 items gives 12 rows.
                    int maxRow = ((ChoiceShape) shape).getVisibleCount();
                    if (maxRow != 0 && maxRow < ((JComboBox) component).getItemCount()) {
                        ((JComboBox) component).setMaximumRowCount(maxRow);
                    } else {
                        ((JComboBox) component).setMaximumRowCount(((JComboBox) component).getItemCount());
                    }

                    // Same border rule as the text field, but the visible border is a lowered
                    // bevel.
                    if (((ShapeControl) shape).getBorderStyle() == null && !shape.document.isPaginated()) {
                        if (((ShapeControl) shape).isBorderHidden()) {
                            ((ComboBoxControl) component).setBorder(BorderFactory.createEmptyBorder());
                        } else {
                            ((ComboBoxControl) component).setBorder(BorderFactory.createLoweredBevelBorder());
                        }
                    }
                }
                break;
                case 57:
                { // INK BUTTON
                    ((InkButton) component).updateStyle();
                    ((AbstractButton) component).setText(((ShapeControl) shape).getText());
                    ((AbstractButton) component).setVerticalAlignment(getVerticalAlignment());
                    ((AbstractButton) component).setHorizontalAlignment(getHorizontalAlignment());
                    component.setBackground(new Color(shape.getBackgroundColor()));
                    component.setForeground(new Color(shape.getForegroundColor()));
                }
                break;
                case 59:
                { // DATE WIDGET
                    ((oz.client.shape.widgets.DateField) component).setValue(new Date(((oz.client.shape.widgets.DateField) component).toMillis(((ShapeControl) shape).getText())));
                    ((oz.client.shape.widgets.DateField) component).getTextField().setHorizontalAlignment(((oz.client.shape.widgets.DateField) component).getAlignment());
                    // The background goes on both the spinner and its editor text field. The
                    // foreground goes only on the editor field, where the text is drawn.
                    component.setBackground(new Color(shape.getBackgroundColor()));
                    ((JSpinner.DefaultEditor) ((oz.client.shape.widgets.DateField) component).getEditor()).getTextField().setBackground(new Color(shape.getBackgroundColor()));
                    ((JSpinner.DefaultEditor) ((oz.client.shape.widgets.DateField) component).getEditor()).getTextField().setForeground(new Color(shape.getForegroundColor()));
                    ((oz.client.shape.widgets.DateField) component).updateOpacity();
                    if (((ShapeControl) shape).getBorderStyle() == null && !shape.document.isPaginated()) {
                        if (((ShapeControl) shape).isBorderHidden()) {
                            ((oz.client.shape.widgets.DateField) component).setBorder(BorderFactory.createEmptyBorder());
                        } else {
                            ((oz.client.shape.widgets.DateField) component).setBorder(BorderFactory.createLoweredBevelBorder());
                        }
                    }
                }
                break;
                case 60:
                { // SPINNER
                    // An empty or null text becomes a null model value only when the shape allows
                    // empty input. Otherwise the text is parsed leniently as a double.
                    if (((ShapeControl) shape).isEmptyAllowed() && OZ.isNullOrEmpty(((ShapeControl) shape).getText())) {
                        ((FormSpinner) component).getModel().setValue(null);
                    } else {
                        ((FormSpinner) component).getModel().setValue(OZ.parseDoubleLenient(((ShapeControl) shape).getText()));
                    }
                    ((FormSpinner) component).syncModelBounds();
                    ((FormSpinner) component).getTextField().setHorizontalAlignment(((FormSpinner) component).getTextAlignment());
                    component.setBackground(new Color(shape.getBackgroundColor()));
                    ((JSpinner.DefaultEditor) ((FormSpinner) component).getEditor()).getTextField().setBackground(new Color(shape.getBackgroundColor()));
                    ((JSpinner.DefaultEditor) ((FormSpinner) component).getEditor()).getTextField().setForeground(new Color(shape.getForegroundColor()));
                    ((FormSpinner) component).updateOpacity();
                    if (((ShapeControl) shape).getBorderStyle() == null && !shape.document.isPaginated()) {
                        if (((ShapeControl) shape).isBorderHidden()) {
                            ((FormSpinner) component).setBorder(BorderFactory.createEmptyBorder());
                        } else {
                            ((FormSpinner) component).setBorder(BorderFactory.createLoweredBevelBorder());
                        }
                    }
                }
                break;
                case 82:
                { // IMAGE FILE CHOOSER
                    ((FileChooserButton) component).updateButtonStyle();
                    ((AbstractButton) component).setText(((ShapeControl) shape).getText());
                    ((AbstractButton) component).setVerticalAlignment(getVerticalAlignment());
                    ((AbstractButton) component).setHorizontalAlignment(getHorizontalAlignment());
                    component.setBackground(new Color(shape.getBackgroundColor()));
                    component.setForeground(new Color(shape.getForegroundColor()));
                }
                break;
                case 87:
                { // LIST
                    ((ListShapeButton) component).applyPaintMode();
                    ((AbstractButton) component).setVerticalAlignment(getVerticalAlignment());
                    ((AbstractButton) component).setHorizontalAlignment(getHorizontalAlignment());
                    component.setBackground(new Color(shape.getBackgroundColor()));
                }
                break;
                case 88:
                { // FORM BUTTON
                    ((FormButton) component).updateStyle();
                    ((AbstractButton) component).setText(((ShapeControl) shape).getText());
                    ((AbstractButton) component).setVerticalAlignment(getVerticalAlignment());
                    ((AbstractButton) component).setHorizontalAlignment(getHorizontalAlignment());
                    component.setBackground(new Color(shape.getBackgroundColor()));
                    component.setForeground(new Color(shape.getForegroundColor()));
                }
                break;
                default:
                    break;
            }
            
            // Runs last, so the foreground it picks for enabled or disabled state overrides the
            // colours set in the cases above.
            applyEnabled(on);
        } finally {
            if (savedState != null) {
                shape.restoreFormBinding(savedState);
            }
        }
    }

    /**
     * Moves and resizes the widget for a page offset and zoom scale. The left edge is
     * round(x*scale) plus round(offset*scale). The width is the rounded right edge minus the
     * rounded left edge, so neighbouring widgets share edges. Example: x=10, width=14, offset 4,
     * scale 1.5 gives left 15+6=21 and width 36-21+6=21.
     */
    public void updateBounds(Point2 position, double scale) {

        if (component == null) {
            return;
        }

        switch (shape.getTypeCode()) {
            case 51:
            case 52:
            case 53:
            case 54:
            case 57:
            case 58:
            case 59:
            case 60:
            case 82:
            case 87:
            case 88:
            case 89:
            {
                // The font is rescaled before the bounds change.
                updateFont(scale);
                // Plain case: no border style and not paginated, so the widget fills the shape's
                // full box.
                if (((ShapeControl) shape).getBorderStyle() == null && !shape.document.isPaginated()) {
                    int newX = (int) OZ.round(getX() * scale) + (int) OZ.round(position.x * scale);
                    int newY = (int) OZ.round(getY() * scale) + (int) OZ.round(position.y * scale);

                    // update bounds
                    switch (shape.getTypeCode()) {
                        // These two codes get width and height from the scaled size plus one pixel
                        // instead of the edge difference.
                        case 57:
                        case 82:
                            component.setBounds(newX, newY, (int) OZ.round(getWidth() * scale) + 1, (int) OZ.round(getHeight() * scale) + 1);
                            break;
                        default:
                            component.setBounds(newX, newY,
                                    (int) OZ.round((getWidth() + getX()) * scale) - newX + (int) OZ.round(position.x * scale),
                                    (int) OZ.round((getHeight() + getY()) * scale) - newY + (int) OZ.round(position.y * scale));
                            break;
                    }
                } else {
                    // With a border style or pagination, the box is shrunk by the shape's margins
                    // (getMarginLeft3, getMarginTop3, getMarginRight2, getMarginBottom2) and by
                    // the scaled insets from computeInsets.
                    Bounds insets = ((ShapeControl) shape).computeInsets(scale);
                    int newX      = (int) OZ.round((getX() + ((ShapeControl) shape).getMarginLeft3()) * scale) + (int) OZ.round(position.x * scale) + insets.left;
                    int newY      = (int) OZ.round((getY() + ((ShapeControl) shape).getMarginTop3()) * scale) + (int) OZ.round(position.y * scale) + insets.top;
                    int newWidth  = (int) OZ.round((getWidth() + getX() - ((ShapeControl) shape).getMarginRight2()) * scale) - insets.right - newX + (int) OZ.round(position.x * scale);
                    int newHeight = (int) OZ.round((getHeight() + getY() - ((ShapeControl) shape).getMarginBottom2()) * scale) - insets.bottom - newY + (int) OZ.round(position.y * scale);
                    component.setBounds(newX, newY, newWidth, newHeight);
                }
                component.repaint();
            }
            break;
            case 55:
            { // COMBOBOX
                // getGraphics returns null while the combo is not displayable. In that case the
                // method returns below without touching the row count, bounds or font.
                Graphics g = component.getGraphics();
                if (g != null) {
                    g.getFontMetrics().getHeight();

                    // Same row-count rule as in refresh, re-applied because the item count may
                    // have changed.
                    int maxRow = ((ChoiceShape) shape).getVisibleCount();
                    if (maxRow != 0 && maxRow < ((JComboBox) component).getItemCount()) {
                        ((JComboBox) component).setMaximumRowCount(maxRow);
                    } else {
                        ((JComboBox) component).setMaximumRowCount(((JComboBox) component).getItemCount());
                    }

                    // Same box arithmetic as the other widgets, except the font is updated after
                    // setBounds here rather than before.
                    if (((ShapeControl) shape).getBorderStyle() == null && !shape.document.isPaginated()) {
                        int newX      = (int) (OZ.round(getX() * scale) + OZ.round(position.x * scale));
                        int newY      = (int) (OZ.round(getY() * scale) + OZ.round(position.y * scale));
                        int newWidth  = (int) OZ.round((getWidth() + getX()) * scale) - newX + (int) OZ.round(position.x * scale);
                        int newHeight = (int) OZ.round((getHeight() + getY()) * scale) - newY + (int) OZ.round(position.y * scale);

                        // update bounds
                        component.setBounds(newX, newY, newWidth, newHeight);
                    } else {
                        Bounds insets = ((ShapeControl) shape).computeInsets(scale);
                        int newX      = (int) (OZ.round((getX() + ((ShapeControl) shape).getMarginLeft3()) * scale) + OZ.round(position.x * scale)) + insets.left;
                        int newY      = (int) (OZ.round((getY() + ((ShapeControl) shape).getMarginTop3()) * scale) + OZ.round(position.y * scale)) + insets.top;
                        int newWidth  = (int) OZ.round((getWidth() + getX() - ((ShapeControl) shape).getMarginRight2()) * scale) - insets.right - newX + (int) OZ.round(position.x * scale);
                        int newHeight = (int) OZ.round((getHeight() + getY() - ((ShapeControl) shape).getMarginBottom2()) * scale) - insets.bottom - newY + (int) OZ.round(position.y * scale);
                        component.setBounds(newX, newY, newWidth, newHeight);
                    }
                    component.repaint();
                    updateFont(scale);
                    break;
                }
                return;
            }
            default:
                break;
        }
    }

    public JComponent getComponent() {
        return component;
    }

    /**
     * Shape vertical codes 0 and 3 map to CENTER, 1 and 4 to TOP, and 2 to BOTTOM. Any other value
     * falls back to CENTER.
     */
    private int getVerticalAlignment() {
        //
        // Map Vertical Alignment to Button Vertical Alignment
        //
        int verticalAlignment_ = ((ShapeControl) shape).getVerticalAlign();
        if (verticalAlignment_ == 0) {
            return SwingConstants.CENTER;
        } else if (verticalAlignment_ == 1) {
            return SwingConstants.TOP;
        } else if (verticalAlignment_ == 2) {
            return SwingConstants.BOTTOM;
        } else if (verticalAlignment_ == 3) {
            return SwingConstants.CENTER;
        } else if (verticalAlignment_ == 4) {
            return SwingConstants.TOP;
        } else {
            return SwingConstants.CENTER;
        }
    }

    /**
     * Shape horizontal codes 0 and 3 map to CENTER, 1 and 4 to LEFT, and 2 to RIGHT. Any other
     * value falls back to CENTER.
     */
    private int getHorizontalAlignment() {
        //
        // Map Horizontal Alignment to Button Horizontal Alignment
        //
        int horizontalAlignment = ((ShapeControl) shape).getHorizontalAlignment();
        if (horizontalAlignment == 0) {
            return SwingConstants.CENTER;
        } else if (horizontalAlignment == 1) {
            return SwingConstants.LEFT;
        } else if (horizontalAlignment == 2) {
            return SwingConstants.RIGHT;
        } else if (horizontalAlignment == 3) {
            return SwingConstants.CENTER;
        } else if (horizontalAlignment == 4) {
            return SwingConstants.LEFT;
        } else {
            return SwingConstants.CENTER;
        }
    }

    /**
     * Copies the shape's current value into the widget without touching font, borders or enabled
     * state. The list case also picks text and colour. Plain buttons (51, 58, 89) and form buttons
     * (88) carry no value and are skipped.
     */
    public void updateValue() {
        if (component == null) {
            return;
        }

        switch (shape.getTypeCode()) {
            case 52:
            { // RADIO BUTTON
                ((ShapeRadioButton) component).setSelected(((RadioButton) shape).isSelected());
                component.repaint();
            }
            break;

            case 53:
            { // CHECK BOX
                ((FormCheckBox) component).setSelected(((CheckBox) shape).isChecked());
                component.repaint();
            }
            break;

            case 54:
            {// TEXT FIELD
                ((oz.client.shape.widgets.TextField) component).setText(((TextFieldShape) shape).getText());
                component.repaint();
            }
            break;

            case 55:
            { // COMBO BOX
                ((ComboBoxControl) component).restoreSelection();
                component.repaint();
            }
            break;

            case 57:
            { // INK BUTTON
                ((InkButton) component).loadImage();
                component.repaint();
            }
            break;

            case 59:
            { // DATE FIELD
                ((oz.client.shape.widgets.DateField) component).setText(((ShapeControl) shape).getText());
                component.repaint();
            }
            break;

            // Same null-or-parse rule as refresh, but without re-syncing the model bounds.
            case 60:
            { // SPINNER
                if (((ShapeControl) shape).isEmptyAllowed() && OZ.isNullOrEmpty(((ShapeControl) shape).getText())) {
                    ((FormSpinner) component).getModel().setValue(null);
                } else {
                    ((FormSpinner) component).getModel().setValue(OZ.parseDoubleLenient(((ShapeControl) shape).getText()));
                }
                component.repaint();
            }
            break;

            case 82:
            { // IMAGE FILE CHOOSER
                ((FileChooserButton) component).updateImage();
                component.repaint();
            }
            break;

            // The caption text is normally the shape's text in its foreground colour.
            case 87:
            { // LIST
                String text = ((ShapeControl) shape).getText();
                Color color = new Color(shape.getForegroundColor());
                
                // When the shape has a caption, getSuffix2 is not empty, and isLockedByTypeFor is
                // false for the widget's enabled state, that suffix text is shown instead. Its
                // colour is then the RGB value returned by getSpanLength for the enabled state.
                if (((ShapeControl) shape).hasCaption()) {
                    String label2 = ((ShapeControl) shape).getSuffix2();
                    if (!OZ.isNullOrEmptyText(label2) && !((ShapeControl) shape).isLockedByTypeFor(component.isEnabled())) {
                        text = label2;
                        color = new Color(((ShapeControl) shape).getSpanLength(component.isEnabled()));
                    }
                }
                
                ((AbstractButton) component).setText(text);
                component.setForeground(color);
            }
            break;

            default:
                break;
        }
    }

    /**
     * Reads caret data from a focused text field. 1 gives the caret position, 2 the selection
     * start and 3 the selection end. It returns -1 when there is no widget, the type is not 54,
     * the field lacks focus, or what is any other value.
     */
    public int queryCaret(int what) {
        if (component == null) {
            return -1;
        }

        switch (shape.getTypeCode()) {
            case 54:
            {// TEXT FIELD
                if (!((oz.client.shape.widgets.TextField) component).textComponent.hasFocus()) {
                    return -1;
                }

                switch (what) {
                    default:
                        break;

                    case 1:
                        return ((oz.client.shape.widgets.TextField) component).textComponent.getCaretPosition();
                    case 2:
                        return ((oz.client.shape.widgets.TextField) component).textComponent.getSelectionStart();
                    case 3:
                        return ((oz.client.shape.widgets.TextField) component).textComponent.getSelectionEnd();
                }
            }
            break;

            default:
                break;
        }
        return -1;
    }

    /**
     * Places the caret and selection in a focused text field, clamped to the document length.
     * Example with length 10: head 12 and offset 3 become head 10 and offset 0, giving a caret at
     * the end. Head 8 and offset 5 become offset 2, selecting 8 to 10. Without focus nothing
     * changes.
     */
    public void setCaret(int headPoint, int caretOffset) {
        if (component == null) {
            return;
        }

        switch (shape.getTypeCode()) {
            case 54:
            { // TEXT FIELD
                if (!((oz.client.shape.widgets.TextField) component).textComponent.hasFocus()) {
                    return;
                }

                int length = ((oz.client.shape.widgets.TextField) component).textComponent.getDocument().getLength();
                // A head past the end moves to the end and drops any selection.
                if (headPoint > length) {
                    headPoint = length;
                    caretOffset = 0;
                }
                // The selection is trimmed so it does not run past the end.
                if (headPoint + caretOffset > length) {
                    caretOffset = length - headPoint;
                }

                // move the caret to the end of the current selection
                ((oz.client.shape.widgets.TextField) component).textComponent.setCaretPosition(headPoint);
                // setCaretPosition fixes the anchor and moveCaretPosition extends the selection
                // from it. A negative offset selects from the head to the end of the text, so head
                // 4 with offset -1 in a 10-character field selects 4 to 10.
                if (caretOffset < 0) {
                    ((oz.client.shape.widgets.TextField) component).textComponent.moveCaretPosition(length);
                } else {
                    ((oz.client.shape.widgets.TextField) component).textComponent.moveCaretPosition(headPoint + caretOffset);
                }
            }
            break;

            default:
                break;
        }
    }

    /**
     * Matches by identity against the outer widget only, so an inner part such as a text field's
     * textComponent does not count.
     */
    @Override
    public boolean ownsComponent(JComponent fd) {
        if (component == null) {
            return false;
        }

        if (component == fd) {
            return true;
        }
        return false;
    }

    @Override
    public void requestFocus() {
        // set the focus if the component is enabled
        if (component == null) {
            return;
        }
        // Disabled widgets are never asked for focus; requestFocusInWindow also keeps focus within
        // the current window.
        if (component.isEnabled()) {
            component.requestFocusInWindow();
        }
    }

    /**
     * Sets enabled state and text colour by type code. The enabled colour is the shape's
     * foreground and the disabled colour is its disabled colour. Text fields and spinners have a
     * second mode where enablement and editability are decided separately.
     */
    public void applyEnabled(final boolean on) {
        if (component == null) {
            return;
        }

        switch (shape.getTypeCode()) {
            // Radio buttons, check boxes and button code 51 simply follow the flag.
            case 51:
            case 52:
            case 53:
            {
                component.setEnabled(on);
                // isEnabled is read back after setEnabled, so the colour matches whatever the
                // widget actually accepted.
                if (component.isEnabled()) {
                    component.setForeground(new Color(shape.getForegroundColor()));
                } else {
                    component.setForeground(new Color(shape.getDisabledColor()));
                }
                component.repaint();
            }
            break;

            case 54:
            { // TEXT FIELD
                // With bit 0x400 of optionBits set, the flag drives setEnabled directly.
                if ((shape.document.settings.optionBits & 0x400) != 0) {
                    component.setEnabled(on);
                    if (component.isEnabled()) {
                        if (!((TextFieldShape) shape).isMasked()) {
                            AttributeSet attrs = StyleContext.getDefaultStyleContext().addAttribute(SimpleAttributeSet.EMPTY, StyleConstants.Foreground, new Color(shape.getForegroundColor()));
                            ((JTextPane) ((oz.client.shape.widgets.TextField) component).textComponent).setCharacterAttributes(attrs, false);
                        } else {
                            ((oz.client.shape.widgets.TextField) component).textComponent.setForeground(new Color(shape.getForegroundColor()));
                        }
                    } else {
                        if (!((TextFieldShape) shape).isMasked()) {
                            AttributeSet attrs = StyleContext.getDefaultStyleContext().addAttribute(SimpleAttributeSet.EMPTY, StyleConstants.Foreground, new Color(shape.getDisabledColor()));
                            ((JTextPane) ((oz.client.shape.widgets.TextField) component).textComponent).setCharacterAttributes(attrs, false);
                        } else {
                            ((oz.client.shape.widgets.TextField) component).textComponent.setForeground(new Color(shape.getDisabledColor()));
                        }
                    }
                } else {
                    // Otherwise, enablement comes from input being on and canEditOrShow for the
                    // page, while the flag only controls editability. The field can therefore be
                    // enabled but read-only, and it then shows the disabled colour.
                    boolean allow = on;
                    boolean on2 = shape.document.isInputEnabled();
                    int pageIndex = shape.document.getPageCountRaw();
                    on2 = on2 && ((ShapeControl) shape).canEditOrShow(pageIndex, false);
                    component.setEnabled(on2);
                    ((oz.client.shape.widgets.TextField) component).textComponent.setEditable(allow);
                    if (component.isEnabled() && ((oz.client.shape.widgets.TextField) component).textComponent.isEditable()) {
                        if (!((TextFieldShape) shape).isMasked()) {
                            AttributeSet attrs = StyleContext.getDefaultStyleContext().addAttribute(SimpleAttributeSet.EMPTY, StyleConstants.Foreground, new Color(shape.getForegroundColor()));
                            ((JTextPane) ((oz.client.shape.widgets.TextField) component).textComponent).setCharacterAttributes(attrs, false);
                        } else {
                            ((oz.client.shape.widgets.TextField) component).textComponent.setForeground(new Color(shape.getForegroundColor()));
                        }
                    } else {
                        if (!((TextFieldShape) shape).isMasked()) {
                            AttributeSet attrs = StyleContext.getDefaultStyleContext().addAttribute(SimpleAttributeSet.EMPTY, StyleConstants.Foreground, new Color(shape.getDisabledColor()));
                            ((JTextPane) ((oz.client.shape.widgets.TextField) component).textComponent).setCharacterAttributes(attrs, false);
                        } else {
                            ((oz.client.shape.widgets.TextField) component).textComponent.setForeground(new Color(shape.getDisabledColor()));
                        }
                    }
                }
                ((oz.client.shape.widgets.TextField) component).setText(((TextFieldShape) shape).getText());
                ((oz.client.shape.widgets.TextField) component).textComponent.repaint();
            }
            break;

            case 55:
            { // COMBOBOX
                component.setEnabled(on);
                if (component.isEnabled()) {
                    component.setForeground(new Color(shape.getForegroundColor()));
                } else {
                    component.setForeground(new Color(shape.getDisabledColor()));
                }
                component.repaint();
            }
            break;

            case 57:
            case 58:
            case 59:
            case 82:
            case 88:
            case 89:
            {
                // While Environment.s_beForm is false these widgets are always disabled and drawn
                // in gray 160,160,160, whatever the flag says.
                if (!Environment.s_beForm) {
                    component.setEnabled(false);
                    component.setForeground(new Color(OZ.rgb(160, 160, 160)));
                    component.repaint();
                } else {
                    component.setEnabled(on);
                    if (component.isEnabled()) {
                        component.setForeground(new Color(shape.getForegroundColor()));
                    } else {
                        component.setForeground(new Color(shape.getDisabledColor()));
                    }
                    component.repaint();
                }
            }
            break;

            case 60:
            { // SPINNER
                // Same rule as above, but the gray goes on the spinner's editor text field.
                if (!Environment.s_beForm) {
                    component.setEnabled(false);
                    ((JSpinner.DefaultEditor) ((FormSpinner) component).getEditor()).getTextField().setForeground(new Color(OZ.rgb(160, 160, 160)));
                    component.repaint();
                } else {
                    // Bit 0x400 set: the spinner is enabled directly by the flag.
                    if ((shape.document.settings.optionBits & 0x400) != 0) {
                        component.setEnabled(on);
                        if (component.isEnabled()) {
                            ((JSpinner.DefaultEditor) ((FormSpinner) component).getEditor()).getTextField().setForeground(new Color(shape.getForegroundColor()));
                        } else {
                            ((JSpinner.DefaultEditor) ((FormSpinner) component).getEditor()).getTextField().setForeground(new Color(shape.getDisabledColor()));
                        }
                    } else {
                        // Otherwise the spinner's enabled state comes from canEditOrShow, while
                        // each child follows the flag. Formatted text fields become read-only and
                        // every other child is disabled.
                        boolean allow = on;
                        boolean on2 = shape.document.isInputEnabled();
                        int pageIndex = shape.document.getPageCountRaw();
                        on2 = on2 && ((ShapeControl) shape).canEditOrShow(pageIndex, false);
                        component.setEnabled(on2); // for the spinner widget

                        for (Component comp : component.getComponents()) {
                            if (comp instanceof JFormattedTextField) {
                                (((JFormattedTextField) comp)).setEditable(allow);
                            } else {
                                comp.setEnabled(allow);
                            }
                        }
                        ((JSpinner.DefaultEditor) ((FormSpinner) component).getEditor()).getTextField().setEditable(allow);

                        // Normal colour only when the spinner is enabled and editing is allowed;
                        // otherwise the disabled colour.
                        if (component.isEnabled() && allow) {
                            ((JSpinner.DefaultEditor) ((FormSpinner) component).getEditor()).getTextField().setForeground(new Color(shape.getForegroundColor()));
                        } else {
                            ((JSpinner.DefaultEditor) ((FormSpinner) component).getEditor()).getTextField().setForeground(new Color(shape.getDisabledColor()));
                        }
                    }
                    component.repaint();
                }
            }
            break;

            case 87:
            { // LIST
                // Same gray-out rule as the other widget codes when Environment.s_beForm is false.
                if (!Environment.s_beForm) {
                    component.setEnabled(false);
                    component.setForeground(new Color(OZ.rgb(160, 160, 160)));
                    component.repaint();
                } else {
                    component.setEnabled(on);
                    Color color;
                    if (component.isEnabled()) {
                        color = new Color(shape.getForegroundColor());
                    } else {
                        color = new Color(shape.getDisabledColor());
                    }
                    
                    // Same caption choice as updateValue, but evaluated after the new enabled
                    // state so the suffix text and colour match it.
                    String text = ((ShapeControl) shape).getText();
                    if (((ShapeControl) shape).hasCaption()) {
                        String label2 = ((ShapeControl) shape).getSuffix2();
                        if (!OZ.isNullOrEmptyText(label2) && !((ShapeControl) shape).isLockedByTypeFor(component.isEnabled())) {
                            text = label2;
                            color = new Color(((ShapeControl) shape).getSpanLength(component.isEnabled()));
                        }
                    }
                    
                    ((AbstractButton) component).setText(text);
                    component.setForeground(color);
                    component.repaint();
                }
            }
            break;

            default:
                break;
        }
    }
}
