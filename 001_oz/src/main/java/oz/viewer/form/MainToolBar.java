/*
 * Provides a flat, non-floating Swing toolbar whose public fields hold the viewer's buttons, plus
 * helpers that subclasses use to wire and style them. registerButton binds the Enter key, and
 * optionally clicks, to viewer.commandHandler and makes this toolbar the button's focus listener.
 * It then sets the icon, tooltip and accessible text, and adds the button using buttonSize and
 * buttonBackground. The mouse and focus callbacks show a button's border only while it is hovered
 * or focused. No button field is assigned in this class, so each stays null until other code
 * creates it.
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

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.MouseInputListener;

import app.core.OZ;
import oz.viewer.ui.form.TextComponent;

public class MainToolBar extends JToolBar implements FocusListener, MouseInputListener
{

	/**
	 * Read by addButton and applyItemStyle at add time. It is not set here, so it must be assigned
	 * before any button or item is added.
	 */
	protected Dimension buttonSize;
	/**
	 * When null, buttons keep their default background.
	 */
	protected Color buttonBackground;


	public oz.viewer.controller.ViewerActions viewer = null;

	public JButton openButton;
	public JButton saveButton;
	public JButton printButton;
	public JToggleButton treeToggle;
	public JToggleButton thumbnailToggle;

	public JButton refreshButton;
	public JButton parameterButton;
	
	public JToggleButton memoToggle;
	public JToggleButton lineToggle;
	public JToggleButton arrowToggle;
	public JToggleButton rectangleToggle;
	public JToggleButton circleToggle;
	public JToggleButton checkmarkToggle;

	public JButton	dataButton;
	public JButton	findButton;
	public JToggleButton pageToggle;
	
	public JButton fullUpButton;
	public JButton upButton;
	public JButton downButton;
	public JButton fullDownButton;

	public JButton fullLeftEditButton;
	public JButton leftEditButton;
	public JButton rightEditButton;
	public JButton fullRightEditButton;
	
	/**
	 * ActionHandler matches these through getButton(), after a null check.
	 */
	public DropDownButton smallZoomButton;
	public DropDownButton bigZoomButton;
	public DropDownButton normalZoomButton;
	public TextComponent zoomCombo;
	
	public JButton infoButton;
	public JButton helpButton;
	public JButton closeButton;
	public JButton popupButton;
	public JButton exitButton;
	public JButton pageSetupButton;
	
	public JButton bankBookPrintButton;

	public JButton ozdButton;
	public JButton pdfButton;
	public JButton xlsButton;
	public JButton xlsxButton;
	public JButton nxlButton;
	public JButton cellButton;
	public JButton docButton;
	public JButton pptButton;
	public JButton htmlButton;
	public JButton csvButton;
	public JButton txtButton;
	public JButton jpgButton;
	public JButton pngButton;
	public JButton gifButton;
	public JButton tifButton;
	public JButton svgButton;
	public JButton hmlButton;
	public JButton hml97Button;
	public JButton mailButton;
	public JButton mhtButton;
	
	public JButton closeAllButton;

	public JToggleButton toVerticalToggle;
	public JButton singleFitButton;
	public JButton continuousFitButton;

	public oz.viewer.control.PageInputField pageNumberField = new oz.viewer.control.PageInputField();
	public JLabel spacerLabel;

	public FormFieldBuilder formFields;
	public JButton searchParamButton;
	public JButton firstPageButton;
	
	public JButton previousPageButton;
	public JButton nextPageButton;
	public JButton lastPageButton;
	
	public JToggleButton handModeToggle;
	public JToggleButton editModeToggle;
	public JToggleButton textSelectToggle;
	public JToggleButton commentModeToggle;

	public MainToolBar(oz.viewer.controller.ViewerActions viewer)
	{
		this.viewer = viewer;

		setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		setMargin(new Insets(0, 0, 0, 0));
		setBorder(BorderFactory.createEmptyBorder());
		setFloatable(false);
		// The toolbar is not opaque, yet paintComponent fills its own background below.
		setOpaque(false);
	}

	/**
	 * Replaces the default painting with a flat fill of the background colour over the whole
	 * bounds, without calling super.
	 */
	@Override
	public void paintComponent(Graphics g)
	{
		g.setColor(getBackground());
		g.fillRect(0, 0, this.getSize().width, this.getSize().height);
	}

	/**
	 * Image resources are looked up with a "_" prefix on imageName. The item starts hidden and
	 * stays hidden until other code shows it.
	 */
	protected void setupItem(DropDownButton item, String imageName, String tip)
	{
		item.getButton().setIcon(new ImageIcon(OZ.loadImageResource("_" + imageName)));
		item.setTooltip(ViewerUtil.localize(tip));
		item.setVisible(false);

		applyItemStyle(item);
	}

	protected void applyItemStyle(DropDownButton item)
	{
		item.setPreferredSize(buttonSize);
		if (buttonBackground != null)
			item.setBackground(buttonBackground);

		item.attachTo(this);
	}

	/**
	 * With addListener false, the button still gets the Enter binding and the focus border. Clicks
	 * are not sent to commandHandler from here, and there is no hover border.
	 */
	protected void registerButton(AbstractButton button, String imageName, String tip, boolean addListener)
	{
		// Enter on a focused button sends an action to commandHandler with the button as its
		// source, so the handler's identity comparisons treat it like a click.
		button.registerKeyboardAction(this.viewer.commandHandler, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), JComponent.WHEN_FOCUSED);
		button.setVerticalAlignment(SwingConstants.CENTER);
		button.setHorizontalAlignment(SwingConstants.CENTER);
		if (addListener)
		{
			button.addActionListener(this.viewer.commandHandler);
			button.addMouseListener(this);
		}
		// Borders start hidden, and the listeners below show them on hover or focus.
		button.setBorderPainted(false);
		button.setFocusPainted(false);
		button.addFocusListener(this);

		// Runs last, so the button is fully wired before it is added to the toolbar.
		setupButton(button, imageName, tip);
	}

	protected void registerButton(AbstractButton button, String imageName, String tip)
	{
		registerButton(button, imageName, tip, true);
	}

	protected void setupButton(AbstractButton button, String imageName, String tip)
	{
		setButtonIcon(button, imageName, tip);
		addButton(button);
	}

	protected void addButton(AbstractButton button)
	{
		button.setPreferredSize(buttonSize);
		if (buttonBackground != null)
			button.setBackground(buttonBackground);

		add(button);
	}

	/**
	 * A null button is ignored. The tooltip is localized, while the icon description and the
	 * accessible name and description take tip unchanged.
	 */
	public void setButtonIcon(AbstractButton button, String imageName, String tip)
	{
		if (button == null)
			return;
		button.setIcon(new ImageIcon(OZ.loadImageResource("_" + imageName), tip));
		button.setToolTipText(ViewerUtil.localize(tip));
		button.getAccessibleContext().setAccessibleName(tip);
		button.getAccessibleContext().setAccessibleDescription(tip);
	}

	public void mouseClicked(MouseEvent me)
	{
	}

	public void mouseDragged(MouseEvent me)
	{
	}

	/**
	 * The casts here assume the listener is attached only to AbstractButton instances, as
	 * registerButton does.
	 */
	public void mouseEntered(MouseEvent me)
	{
		AbstractButton bt = (AbstractButton)me.getSource();
		if (bt.isEnabled())
			bt.setBorderPainted(true);
	}

	public void mouseExited(MouseEvent me)
	{
		AbstractButton bt = (AbstractButton)me.getSource();
		// A focused button keeps its border after the pointer leaves, so the focus stays visible.
		if (bt.isEnabled() && (!bt.isFocusOwner()))
			bt.setBorderPainted(false);
	}

	public void mousePressed(MouseEvent me)
	{
		AbstractButton bt = (AbstractButton)me.getSource();
		// Hidden while pressed, whether or not the button is enabled.
		bt.setBorderPainted(false);
	}

	/**
	 * Runs for every button given this mouse listener. When the request succeeds, focusLost then
	 * hides the button's border.
	 */
	public void mouseReleased(MouseEvent me)
	{
		// hand the focus back to the view panel
		this.viewer.viewer.contentPane2.requestFocusInWindow();
	}

	public void mouseMoved(MouseEvent me)
	{
	}

	public void focusGained(FocusEvent fe)
	{
		AbstractButton bt = (AbstractButton)fe.getSource();
		if (bt.isEnabled())
			bt.setBorderPainted(true);
	}

	public void focusLost(FocusEvent fe)
	{
		// Unlike focusGained, this hides the border even for a disabled button.
		AbstractButton bt = (AbstractButton)fe.getSource();
		bt.setBorderPainted(false);
	}


}
