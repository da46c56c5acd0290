/*
 * Builds the formatting toolbar for an HTML text editor: font family and size combo boxes, style
 * toggles and three alignment toggles. Escape, F2 and Ctrl+Enter are bound at window level to
 * actions that cancel or commit through the handler's parent window. Every combo box and button
 * reports to one ToolbarListener built from the same handler. The constructor only creates and
 * configures the widgets; layoutComponents must be called to add them to the panel in display
 * order.
 */
package oz.client.editor;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import app.ui.fontlist.FontFamilyComboBox;
import app.ui.widget.AutoWidthComboBox;
import app.core.OZ;
import oz.viewer.form.ViewerUtil;
import oz.viewer.ui.widget.SeparatorLabel;

public class HtmlToolbar extends JPanel {

    /**
     * Sizes are kept as strings and go into the size combo box in this order, from 8 up to 72.
     */
    private static final String[] fontSizes = {"8", "9", "10", "11", "12", "14", "16", "18", "20", "22", "24", "26", "28", "36", "48", "72"};

    public FontFamilyComboBox fontNameBox;
    public JComboBox fontSizeBox;
    public JToggleButton boldButton,
            underlineButton,
            italicButton,
            colorButton,
            digitButton,
            charButton,
            alignLeftButton,
            alignCenterButton,
            alignRightButton;
    public Font font;
    private ToolbarListener actionHandler = null;
    private boolean suppressed = false;

    public HtmlToolbar(TextEditDialog handler) {
        // WHEN_IN_FOCUSED_WINDOW makes these keys work wherever focus sits in the window, which
        // matters because the toolbar's own widgets are made not focusable.
        InputMap im = this.getInputMap(WHEN_IN_FOCUSED_WINDOW);
        KeyStroke ks0 = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        im.put(ks0, "HTML_VK_ESCAPE");
        ActionMap am = this.getActionMap();
        am.put("HTML_VK_ESCAPE", new EscapeKeyAction(this, handler));

        KeyStroke ks1 = KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0);
        im.put(ks1, "HTML_VK_F2");
        am.put("HTML_VK_F2", new F2KeyAction(this, handler));

        KeyStroke ks2 = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, ActionEvent.CTRL_MASK);
        im.put(ks2, "HTML_VK_ENTER");
        am.put("HTML_VK_ENTER", new EnterKeyAction(this, handler));

        // Panel

        setLayout(new FlowLayout(FlowLayout.LEFT));
        setCursor(ViewerUtil.defaultCursor);

        // Must be created before configureBox and configureButton run, because both register this
        // listener on each widget.
        actionHandler = new ToolbarListener(handler);

        // Comboboxes

        fontNameBox = new FontFamilyComboBox();
        fontSizeBox = new AutoWidthComboBox();
        fontNameBox.populateFonts();

        for (int i = 0; i < fontSizes.length; ++i) {
            fontSizeBox.addItem(fontSizes[i]);
        }

        configureBox(fontNameBox, 200);
        configureBox(fontSizeBox, 50);

        // Buttons

        boldButton = new JToggleButton();
        configureButton(boldButton, "html_bold.gif", ViewerUtil.localize(""));
        underlineButton = new JToggleButton();
        configureButton(underlineButton, "html_underline.gif", ViewerUtil.localize(""));
        italicButton = new JToggleButton();
        configureButton(italicButton, "html_italic.gif", ViewerUtil.localize(""));
        colorButton = new JToggleButton();
        configureButton(colorButton, "html_color.gif", ViewerUtil.localize(""));
        digitButton = new JToggleButton();
        configureButton(digitButton, "html_digit.gif", ViewerUtil.localize(""));
        charButton = new JToggleButton();
        configureButton(charButton, "html_char.gif", ViewerUtil.localize(""));

        // Putting the three alignment toggles in one ButtonGroup keeps at most one of them
        // selected.
        ButtonGroup bg1 = new ButtonGroup();

        alignLeftButton = new JToggleButton();
        configureButton(alignLeftButton, "html_left.gif", ViewerUtil.localize(""));
        bg1.add(alignLeftButton);
        alignCenterButton = new JToggleButton();
        configureButton(alignCenterButton, "html_center.gif", ViewerUtil.localize(""));
        bg1.add(alignCenterButton);
        alignRightButton = new JToggleButton();
        configureButton(alignRightButton, "html_right.gif", ViewerUtil.localize(""));
        bg1.add(alignRightButton);

        // Accelerators
        im = this.getInputMap(WHEN_IN_FOCUSED_WINDOW);
        ks1 = KeyStroke.getKeyStroke(KeyEvent.VK_B, ActionEvent.CTRL_MASK);
        im.put(ks1, "HTML_VK_B");
        am = this.getActionMap();
        am.put("HTML_VK_B", boldButton.getAction());

        ks1 = KeyStroke.getKeyStroke(KeyEvent.VK_U, ActionEvent.CTRL_MASK);
        im.put(ks1, "HTML_VK_U");
        am.put("HTML_VK_U", underlineButton.getAction());

        ks1 = KeyStroke.getKeyStroke(KeyEvent.VK_I, ActionEvent.CTRL_MASK);
        im.put(ks1, "HTML_VK_I");
        am.put("HTML_VK_I", italicButton.getAction());
    }

    /**
     * Gives a combo box a fixed height of 20 pixels and the given width; setFocusable(false) stops
     * clicks on it from taking keyboard focus.
     */
    private void configureBox(JComboBox box, int width) {
        box.setPreferredSize(new Dimension(width, 20));
        box.setCursor(ViewerUtil.defaultCursor);
        box.addActionListener(actionHandler);
        box.setFocusable(false);
    }

    /**
     * Shows only the icon, loaded by file name, on a borderless 20x20 square that cannot take
     * focus; the third argument becomes the icon's description.
     */
    private void configureButton(AbstractButton btn, String icon, String tooltip) {
        btn.setVerticalAlignment(SwingConstants.CENTER);
        btn.setHorizontalAlignment(SwingConstants.CENTER);
        btn.setPreferredSize(new Dimension(20, 20));
        btn.setCursor(ViewerUtil.defaultCursor);
        btn.setRolloverEnabled(true);
        btn.setBorder(BorderFactory.createEmptyBorder());
        btn.setIcon(new ImageIcon(OZ.loadImageResource(icon), tooltip));
        btn.setText("");
        btn.setFocusable(false);
        btn.addActionListener(actionHandler);
    }

    /**
     * Each call returns a new 8x20 separator, because one Swing component can sit in only one
     * place in a container.
     */
    private JLabel createSeparator() {
        SeparatorLabel separator = new SeparatorLabel();
        separator.setPreferredSize(new Dimension(8, 20));
        separator.applyStyle();
        return separator;
    }

    /**
     * @return boolean
     */
    public boolean layoutComponents() {
        // Adds the widgets left to right in FlowLayout order: font boxes, style toggles, digit and
        // char toggles, then alignment toggles, with a separator after each group; always returns
        // true.
        add(fontNameBox);
        add(fontSizeBox);
        add(createSeparator());
        add(boldButton);
        add(underlineButton);
        add(italicButton);
        add(colorButton);

        add(createSeparator());
        add(digitButton);
        add(charButton);
        add(createSeparator());
        add(alignLeftButton);
        add(alignCenterButton);
        add(alignRightButton);
        add(createSeparator());

        return true;
    }

}
