/*
 * Label that keeps a separate link text and underlines it with HTML markup while in the
 * ON_MOUSE_OVER state. It shows a hand cursor once that link text is non-empty.
 */
package oz.viewer.link;

import java.awt.Color;
import java.awt.Cursor;

import javax.swing.JLabel;

import app.core.OZ;
import oz.viewer.form.ViewerUtil;

public class HyperlinkLabel extends JLabel {
	final public static int DEFAULT=-1;
	final public static int ON_MOUSE_OVER=1;

	private Cursor handCursor;
	/**
	 * Last mode passed to setUnderlined; it starts as DEFAULT.
	 */
	private int state=DEFAULT;
	private String text;
	private Color linkColor=new Color(0x0,0x0,0xee);

	public String getLinkText() { return this.text; }

	public HyperlinkLabel() {
		handCursor=ViewerUtil.handCursor;
		this.setOpaque(false);
		// The label is not opaque, so Swing does not paint this background colour.
		this.setBackground(linkColor);
	}

	/**
	 * While the label is not valid the text is left as it is but state is still updated, so a
	 * repeat call with the same mode does nothing.
	 */
	public void setUnderlined(int mode) {
		if (this.state == mode) return;

		if (this.isValid()) {
			// the text is underlined only while the mouse is over the link
			if (mode == ON_MOUSE_OVER) {
				this.setText("<html><u>"+this.text+"</u></html>");
			}
			else {
				this.setText(this.text);
			}
			this.updateUI();
		}

		this.state=mode;
	}
	/**
	 * Does not change the displayed text; only setUnderlined does that.
	 */
	public void setLinkText(String text) {
		this.text=text;
		if (!OZ.isNullOrEmptyText(this.text)) this.setCursor(handCursor);
	}
}
