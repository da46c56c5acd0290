/*
 * Provides a flat, non-floating toolbar whose buttons send their actions to the viewer's command
 * handler. Mouse and focus listeners switch the button borders so a border shows only on hover or
 * keyboard focus. addToolBarButton wires a button's key, action, mouse and focus handling, then
 * hands it to addButton, which sets the icon and tooltip and places it at the shared size. After
 * any click, releasing the mouse hands focus back to the viewer's content pane. The public button
 * fields are not created in this class.
 */
package oz.viewer.form;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.event.MouseInputListener;

import app.core.OZ;
import oz.viewer.controller.ViewerActions;
import oz.viewer.ui.widget.PenOptionButton;

public class ViewerToolBar extends JToolBar implements FocusListener, MouseInputListener {
    protected Color buttonColor;
    protected Dimension buttonSize;
    public ViewerActions viewer = null;
    

    public JButton firstButton;
    public JButton previousButton;
    public JButton nextButton;
    public JButton lastButton;
    public JButton zoomButton;
    
    public PenOptionButton rotateButton;

    public PenOptionButton handButton;
    public PenOptionButton selectButton;
    public PenOptionButton textButton;
    public PenOptionButton drawButton;
    public PenOptionButton memoButton;
    public PenOptionButton outlineButton;
    public PenOptionButton sidebarButton;
    public PenOptionButton searchButton;

    
    public ViewerToolBar(ViewerActions viewer) {
        super();
        this.viewer = viewer;
        // FlowLayout alignment 0 is LEFT, with zero horizontal and vertical gaps, so buttons sit
        // flush against each other.
        setLayout(new FlowLayout(0, 0, 0));
        setMargin(new Insets(0, 0, 0, 0));
        setBorder(BorderFactory.createEmptyBorder());
        setFloatable(false);
        setOpaque(false);
    }
    
    @Override
    public void paintComponent(Graphics g) {
        g.setColor(getBackground());
        g.fillRect(0, 0, getSize().width, getSize().height);
    }
    
    protected void addToolBarButton(final AbstractButton button, final String iconName, final String toolTip) {
        // Enter on a focused button is routed to the same command handler as a click, so keyboard
        // activation matches mouse activation.
        button.registerKeyboardAction(this.viewer.commandHandler, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false),
                JComponent.WHEN_FOCUSED);
        // The value 0 is SwingConstants.CENTER, which centres the icon both ways.
        button.setVerticalAlignment(0);
        button.setHorizontalAlignment(0);
        button.addActionListener(this.viewer.commandHandler);
        button.addMouseListener(this);
        button.setBorderPainted(false);
        button.setFocusPainted(false);
        button.addFocusListener(this);
        addButton(button, iconName, toolTip);
    }
        
    protected void addButton(AbstractButton button, String iconName, String toolTip) {
        configureButton(button, iconName, toolTip);
        addButtonToBar(button);
    }

    protected void addButtonToBar(AbstractButton button) {
        button.setPreferredSize(this.buttonSize);
        // A null buttonColor keeps the button's own background at this step.
        if (this.buttonColor != null) {
            button.setBackground(this.buttonColor);
        }
        add(button);
    }

    public void configureButton(AbstractButton button, String iconName, String toolTip) {
        if (button == null) return;
        // An empty icon name skips the image; otherwise the resource name is the icon name with an
        // underscore prefix, for example "next" becomes "_next".
        if(iconName.length() > 0) {
            java.awt.Image image = OZ.loadImageResource("_" + iconName);
            ImageIcon ii = new ImageIcon(image, toolTip);
            button.setIcon(ii);
        }
        // The tooltip text is localized, while the accessible name and description receive the raw
        // key.
        button.setToolTipText(ViewerUtil.localize(toolTip));
        button.getAccessibleContext().setAccessibleName(toolTip);
        button.getAccessibleContext().setAccessibleDescription(toolTip);
    }
    
    public void mouseEntered(MouseEvent evt) {
        AbstractButton b = (AbstractButton) evt.getSource();
        if (b.isEnabled()) {
            b.setBorderPainted(true);
        }
        b.setBackground(this.buttonColor);
        if (b instanceof PenOptionButton) {
        	((PenOptionButton)b).paintComponents(this.getGraphics());
        }
    }

    public void mouseExited(MouseEvent evt) {
        AbstractButton b = (AbstractButton) evt.getSource();
        // A focused button keeps its border after the pointer leaves, matching the border that
        // focusGained shows.
        if ((b.isEnabled()) && (!b.isFocusOwner())) { 
        	b.setBorderPainted(false);
        }
    }
    
    public void mousePressed(MouseEvent evt) {
        AbstractButton b = (AbstractButton) evt.getSource();
        // Pressing hides the border so the button looks flat during the click.
        b.setBorderPainted(false);
    }

    public void mouseClicked(MouseEvent evt) {
    }
    
    public void mouseReleased(MouseEvent evt) {
        // Pulls focus back to the viewer's content pane after each click, so a toolbar button does
        // not keep keyboard focus.
        this.viewer.viewer.contentPane2.requestFocusInWindow();

    }
    
    public void mouseDragged(MouseEvent evt) {
    }
    
    public void mouseMoved(MouseEvent evt) {
    }
    
    public void focusGained(FocusEvent evt) {
        AbstractButton b = (AbstractButton) evt.getSource();
        if (b.isEnabled()) { 
        	b.setBorderPainted(true);
        }
    }
    
    public void focusLost(FocusEvent evt) {
        AbstractButton b = (AbstractButton) evt.getSource();
        b.setBorderPainted(false);
    }
    
}
