/*
 * Shows an undecorated popup window holding an HtmlToolbar above an HtmlEditPane for editing a
 * shape's text. show creates both parts, lays them out and places the window relative to the
 * owner's parent component. editor and controls are null until then, so setText, setValue and
 * syncControls need show to run first. The pane calls syncControls on each caret move to mirror
 * the formatting at the caret into the toolbar. Losing window focus asks the owner to close the
 * editor unless suppressHide is set.
 */
package oz.client.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.JDialog;

import app.core.Bounds;
import app.core.StringRef;
import app.client.shape.CellShape;
import oz.viewer.form.ViewerUtil;

public class TextEditDialog extends JDialog implements WindowFocusListener {
	private ParentWindow owner;
	private HtmlToolbar controls;
	private HtmlEditPane editor;

	/** The text last set on the editor. */
	private String text;
	/** The host container. */
	private Container host = null;
	/** When true, losing focus does not close the editor. */
	private boolean suppressHide = false;

	/** The shape being edited. */
	protected CellShape shape;

	public void setSuppressHide(boolean b) {
		suppressHide = b;
	}

	public boolean isSuppressHide() {
		return suppressHide;
	}

	public TextEditDialog(ParentWindow owner) {
		this.owner = owner;
		editor = null;
		shape = null;
		this.setLayout(new BorderLayout());
		this.addWindowFocusListener(this);
		this.setUndecorated(true);
	}

	public HtmlEditPane getEditor() {
		return this.editor;
	}

	public HtmlToolbar getControls() {
		return controls;
	}

	/**
	 * updating is true only while the font name and size boxes are being set, so isUpdating lets
	 * listeners tell these programmatic changes from user ones. The toggle buttons are set after
	 * it is cleared.
	 */
	void syncControls() {
		updating = true;
		String fontFamily = editor.getFontFamily();
		if (!String.valueOf(this.controls.fontNameBox.getSelectedItem()).equals(fontFamily)) {
			// If the caret's font family is not in the list, the shape's getFormatText is looked
			// up instead.
			int fontIndex = ViewerUtil.findExactMatch(this.controls.fontNameBox, 0, fontFamily);
			if (fontIndex != -1)
				this.controls.fontNameBox.setSelectedIndex(fontIndex);
			else {
				fontIndex = ViewerUtil.findExactMatch(this.controls.fontNameBox, 0,
						shape.getFormatText());
				this.controls.fontNameBox.setSelectedIndex(fontIndex);
			}
		}
		this.controls.fontSizeBox.setSelectedItem(String.valueOf(editor.getFontSize()));
		updating = false;

		this.controls.boldButton.setSelected(editor.isBold());
		this.controls.italicButton.setSelected(editor.isItalic());
		this.controls.underlineButton.setSelected(editor.isUnderline());

		this.controls.digitButton.setSelected(editor.isInOrderedList());
		this.controls.charButton.setSelected(editor.isInUnorderedList());

		this.controls.alignLeftButton.setSelected(editor.isAlignLeft());
		this.controls.alignCenterButton.setSelected(editor.isAlignCenter());
		this.controls.alignRightButton.setSelected(editor.isAlignRight());

	}

	void focusEditor() {
		this.editor.getTextPane().requestFocusInWindow();
	}

	/**
	 * Adds the toolbar to the top of the dialog and gives its font boxes the dialog's font.
	 */
	boolean buildLayout() {
		this.controls.layoutComponents();
		this.controls.font = getFont();
		this.controls.fontNameBox.setFont(controls.font);
		this.controls.fontSizeBox.setFont(controls.font);
		this.add(this.controls, BorderLayout.PAGE_START);
		return true;
	}

	/**
	 * 
	 * Show the editor on the window
	 * 
	 * @param bounds The position and size of the editor panel
	 * @param component the host container
	 * @return always true
	 */
	boolean show(Bounds bounds, Container component) {
		// A fresh pane and toolbar are created on each call, replacing any from an earlier show.
		this.editor = new HtmlEditPane(this);
		this.controls = new HtmlToolbar(this);
		this.buildLayout();

		// compute the geometry of the text area in coordinates of the popup
		Bounds areaBounds = new Bounds();
		areaBounds.left = 0;
		areaBounds.top = 30;
		areaBounds.right = bounds.right - bounds.left;
		areaBounds.bottom = bounds.bottom - bounds.top;
		editor.initialize("OzHTMLEdit", areaBounds);
		this.add(editor, BorderLayout.CENTER);

		// The screen position is the owner's parent component location plus the bounds offset. A
		// parent at (200, 100) with bounds left 10 and top 20 puts the dialog at (210, 120).
		this.setBounds((int) owner.getParentComponent().getLocationOnScreen().getX() + bounds.left,
				(int) owner.getParentComponent().getLocationOnScreen().getY() + bounds.top,
				bounds.getWidth(), bounds.getHeight());
		setVisible(true);
		this.host = component;
		return true;
	}

	ParentWindow getParentWindow() {
		return owner;
	}

	public CellShape getEditedShape() {
		return shape;
	}

	void setShape(CellShape s) {
		shape = s;
	}

	/**
	 * Copies the editor's normalized HTML into valueHolder; it reads from the editor rather than
	 * writing to it.
	 */
	void setValue(StringRef valueHolder) {
		this.editor.exportText(valueHolder);
	}

	/**
	 * Loads the HTML into the pane and puts the caret at the start.
	 */
	void setText(String text) {
		this.text = text;
		editor.setHtml(text);
		editor.getTextPane().setCaretPosition(0);
	}

	/** Sets editor bounds. */
	public void setRect(Bounds r) {
		// Uses r's coordinates directly, unlike show, which adds the parent component's screen
		// position.
		this.setBounds(r.left, r.top, r.getWidth(), r.getHeight());

	}

	/** Retrieves current host. */
	public Container getHost() {
		return host;
	}

	/** Sets the host container. */
	public Container setHost(Container w) {
		host = w;
		return host;
	}

	public Color getColor() {
		return editor.getTextColor();
	}

	private boolean updating = false;

	public boolean isUpdating() {
		return updating;
	}

	public void windowGainedFocus(WindowEvent e) {

	}

	/**
	 * Clicking outside the popup ends the edit through the owner's closeEditor.
	 * setSuppressHide(true) keeps the popup open instead.
	 */
	public void windowLostFocus(WindowEvent arg0) {
		if (!this.isSuppressHide())
			this.getParentWindow().closeEditor();
	}
}
