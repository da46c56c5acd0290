/*
 * Wraps a JTextPane in a scroll pane to edit HTML for a TextEditDialog, and reports the formatting
 * at the caret back to that dialog. setHtml parses text into a fresh HTMLDocument held in
 * document, which the caret, list and alignment queries all read, so it must run before they are
 * used. Each caret move stores the character attributes at the caret and calls the dialog's
 * syncControls, which reads them back through the getters here. Focus changes save and restore the
 * selection so that applyAttributes can style it while a toolbar control has focus. Key releases
 * adjust list structure on Enter and Backspace.
 */
package oz.client.editor;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.StringReader;
import java.util.Enumeration;

import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import app.core.Bounds;
import app.core.OZ;
import app.core.StringRef;
import oz.util.HtmlUtil;

public class HtmlEditPane extends JScrollPane implements FocusListener, KeyListener,
		CaretListener {

	private String html;
	private TextEditDialog dialog;
	private JTextPane textPane;

	public HtmlEditPane(TextEditDialog dialog) {
		this.textPane = new JTextPane();
		this.dialog = dialog;
		this.textPane.addKeyListener(this);
	}

	public JTextPane getTextPane() {
		return textPane;
	}

	void setHtml(String html) {
		this.html = html;
		setHtmlContent(this.html);
	}

	/**
	 * Writes the pane's current HTML, passed through HtmlUtil.normalizeHtml, into
	 * valueHolder.value.
	 */
	void exportText(StringRef valueHolder) {
		String content = textPane.getText();
		content = HtmlUtil.normalizeHtml(content);
		valueHolder.value = content;
	}

	protected HTMLDocument document = null;

	/**
	 * Builds a new document on every call; a parse failure is printed and not rethrown.
	 */
	void loadHtml(String html) {
		try {
			StringReader reader;
			reader = new StringReader(html);
			HTMLEditorKit htmlKit = new HTMLEditorKit();
			document = (HTMLDocument) htmlKit.createDefaultDocument();
			htmlKit.read(reader, document, 0);
			textPane.setDocument(document);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void setHtmlContent(String html) {
		this.html = html;
		loadHtml(this.html);
	}

	public void initialize(String name, Bounds rect) {
		textPane.setName(name);
		textPane.setContentType("text/html");
		textPane.addFocusListener(this);
		textPane.addCaretListener(this);
		setHorizontalScrollBarPolicy(HORIZONTAL_SCROLLBAR_AS_NEEDED);
		setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_AS_NEEDED);
		getViewport().add(textPane);
	}

	/**
	 * Returns the attributes at the last caret position once caretUpdate has run, and the editor
	 * kit's input attributes before that.
	 */
	private AttributeSet currentAttributes() {
		if (caretAttributes != null)
			return caretAttributes;
		// to start with we can only get the input attributes. later we will
		// have the attributes where the caret was moved to
		return ((HTMLEditorKit) textPane.getEditorKit()).getInputAttributes();
	}

	/**
	 * Falls back to the edited shape's getFormatText when no font family is set at the caret.
	 */
	public String getFontFamily() {
		String ff = (String) currentAttributes().getAttribute(StyleConstants.FontFamily);
		if (ff == null)
			ff = dialog.getEditedShape().getFormatText();
		return ff;
	}

	public Color getTextColor() {
		return StyleConstants.getForeground(currentAttributes());
	}

	public int getFontSize() {
		return StyleConstants.getFontSize(currentAttributes());
	}

	public boolean isBold() {
		return StyleConstants.isBold(currentAttributes());
	}

	public boolean isItalic() {
		return StyleConstants.isItalic(currentAttributes());
	}

	public boolean isUnderline() {
		return StyleConstants.isUnderline(currentAttributes());
	}

	/**
	 * Walks from the caret's paragraph up to the root, matching element names case-insensitively.
	 */
	public boolean isInOrderedList() {
		for (Element e = document.getParagraphElement(textPane.getCaretPosition()); e != null; e = e
				.getParentElement())
			if (e.getName().toUpperCase().equals("OL"))
				return true;
		return false;
	}

	public boolean isInUnorderedList() {
		for (Element e = document.getParagraphElement(textPane.getCaretPosition()); e != null; e = e
				.getParentElement())
			if (e.getName().toUpperCase().equals("UL"))
				return true;
		return false;
	}

	private AttributeSet paragraphAttributes() {
		Element paragraphElem = document.getParagraphElement(textPane.getCaretPosition());
		return paragraphElem.getAttributes();
	}

	/**
	 * Returns the alignment from the first CSS or HTML attribute of the caret's paragraph whose
	 * value is center, left or right. For example, a paragraph with align center gives
	 * ALIGN_CENTER. Without such an attribute it reports left.
	 */
	private int currentAlignment() {
		AttributeSet attrs = paragraphAttributes();
		Enumeration<?> atts = attrs.getAttributeNames();
		String key = "";
		while (atts.hasMoreElements()) {
			Object aKey = atts.nextElement();
			if (aKey instanceof CSS.Attribute || aKey instanceof HTML.Attribute) {
				Object aValue = attrs.getAttribute(aKey);
				if (String.valueOf(aValue).equals("center"))
					return StyleConstants.ALIGN_CENTER;
				else if (String.valueOf(aValue).equals("left"))
					return StyleConstants.ALIGN_LEFT;
				else if (String.valueOf(aValue).equals("right"))
					return StyleConstants.ALIGN_RIGHT;
			}

		}
		return StyleConstants.ALIGN_LEFT;
	}

	public boolean isAlignLeft() {
		return currentAlignment() == StyleConstants.ALIGN_LEFT;
	}

	public boolean isAlignCenter() {
		return currentAlignment() == StyleConstants.ALIGN_CENTER;
	}

	public boolean isAlignRight() {
		return currentAlignment() == StyleConstants.ALIGN_RIGHT;
	}

	// fields to preserve selection when focus is lost and restore it otherwise
	protected int selectionStart = -1;
	protected int selectionEnd = -1;

	/**
	 * Reselects the range saved by focusLost if both ends lie before the document end. When the
	 * caret sits at the saved start, the caret is put at the end and moved back, so the start
	 * stays the active end of the selection.
	 */
	public void focusGained(FocusEvent e) {
		int docEnd = textPane.getDocument().getLength();
		if (selectionStart >= 0 && selectionEnd >= 0) {
			if (selectionStart < docEnd && selectionEnd < docEnd) {
				if (textPane.getCaretPosition() == selectionStart) {
					textPane.setCaretPosition(selectionEnd);
					textPane.moveCaretPosition(selectionStart);
				} else
					textPane.select(selectionStart, selectionEnd);
			}
		}
	}

	/**
	 * Saves the selection so that it survives while another control, such as a toolbar button, has
	 * focus.
	 */
	public void focusLost(FocusEvent e) {
		selectionStart = textPane.getSelectionStart();
		selectionEnd = textPane.getSelectionEnd();
	}

	private AttributeSet caretAttributes = null;

	/**
	 * Runs on every caret move, so document must already be set.
	 */
	public void caretUpdate(CaretEvent e) {
		Element element = document.getCharacterElement(e.getDot());
		caretAttributes = element.getAttributes();
		dialog.syncControls();
	}

	/**
	 * Uses the live selection while the pane has focus and the range saved by focusLost otherwise.
	 * For a range such as 3 to 8, the attributes are merged into its five characters. An empty
	 * range adds them to the input attributes instead, so the next typed text uses them.
	 */
	public void applyAttributes(AttributeSet as) {
		int pos = -1;
		int wp = textPane.getSelectionStart();
		int p = textPane.getSelectionEnd();
		pos = wp;
		if (!textPane.hasFocus())
			pos = selectionStart;
		if (!textPane.hasFocus())
			p = selectionEnd;
		if (pos != p) // selection non empty
			document.setCharacterAttributes(pos, p - pos, as, false);
		else { // selection empty
			((HTMLEditorKit) textPane.getEditorKit()).getInputAttributes().addAttributes(as);
		}
	}

	public void keyPressed(KeyEvent arg0) {

	}

	/**
	 * On Enter inside a list, the paragraph's parent is checked. If its text is blank, its content
	 * is removed except the final character and a paragraph is inserted after the parent's parent.
	 * Otherwise a new list item is inserted after the parent. In both cases the text is reloaded
	 * through setText(getText()) to rebuild the document.
	 */
	public void keyReleased(KeyEvent arg0) {
		if (arg0.getKeyCode() == KeyEvent.VK_ENTER) {
			if (this.isInList()) {
				try {
					Element p = document.getParagraphElement(textPane.getCaretPosition());
					Element parent = ((Element) p).getParentElement();
					int start = parent.getStartOffset();
					int end = parent.getEndOffset();
					if (OZ.isNullOrEmpty(document.getText(start, end - start).trim())) {
						document.remove(start, end - start - 1);
						document.insertAfterEnd(parent.getParentElement(), "<p>");
						textPane.setText(textPane.getText());
					} else {
						HTMLDocument.BlockElement element = (HTMLDocument.BlockElement) document
								.getParagraphElement(textPane.getCaretPosition())
								.getParentElement();
						document.insertAfterEnd(element, "<li><p>");
						textPane.setText(textPane.getText());
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		} else if (arg0.getKeyChar() == KeyEvent.VK_BACK_SPACE) {
			// Backspace compares the key character with VK_BACK_SPACE. When the caret's parent
			// element is blank and is the only child of its own parent, that enclosing element is
			// replaced by an empty paragraph.
			if (this.isInList()) {
				try {
					Element p = document.getParagraphElement(textPane.getCaretPosition());
					Element parent = ((Element) p).getParentElement();
					int start = parent.getStartOffset();
					int end = parent.getEndOffset();
					if (OZ.isNullOrEmpty(document.getText(start, end - start).trim())
							&& parent.getParentElement().getElementCount() == 1) {
						document.setOuterHTML(parent.getParentElement(), "<p></P>");
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * True when the caret's paragraph or any of its ancestors is named OL or UL.
	 */
	public boolean isInList() {
		int position = textPane.getCaretPosition();
		Element p = document.getParagraphElement(position);
		boolean isOrderList = false;
		while (p != null) {
			if (p.getName().toUpperCase().equals("OL") || p.getName().toUpperCase().equals("UL"))
				isOrderList = true;
			p = ((Element) p).getParentElement();
		}
		return isOrderList;
	}

	public void keyTyped(KeyEvent arg0) {

	}

}
