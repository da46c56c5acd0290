package oz.client.shape.widgets;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collections;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.text.AbstractDocument;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import app.core.Bounds;
import app.client.shape.TextFieldShape;
import oz.viewer.control.PageView;

/**
 * Swing text field placed over a text field shape on the page canvas. It holds a text pane, or a
 * password field for masked shapes; every edit is passed on to the shape, and the length and line
 * limits of the shape are kept while typing.
 */
public class TextField extends JPanel implements FocusListener
{
	final TextFieldShape shape;
	final PageView viewer;
	/** Set while the text is put in from the shape, so the length limit does not cut it. */
	boolean settingText;
	public JTextComponent textComponent;

	public TextField(TextFieldShape p_shape, PageView p_viewer, Bounds bounds)
	{
		super(new BorderLayout());

		shape = p_shape;
		viewer = p_viewer;

		updateComponent();

		// Empty traversal key sets keep Tab and the other traversal keys from moving focus out of
		// this field.
		setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);
		setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);
		setFocusTraversalKeys(KeyboardFocusManager.UP_CYCLE_TRAVERSAL_KEYS, Collections.EMPTY_SET);
		setFocusTraversalKeys(KeyboardFocusManager.DOWN_CYCLE_TRAVERSAL_KEYS, Collections.EMPTY_SET);

		setBounds(new Rectangle(bounds.left, bounds.top, bounds.width(), bounds.height()));
		setText(shape.getText());
		setAlignment(getAlignment());
		setTransparent(shape.isTransparent());

		setVisible(true);
		setCursor(new Cursor(Cursor.TEXT_CURSOR));
		// Index 0 puts the field at the front of the canvas's z-order.
		viewer.canvas.add(this, 0);
	}

	public TextFieldShape getShape()
	{
		return shape;
	}

	/**
	 * Puts in the editor that fits the shape: a password field when the shape is masked, a text
	 * pane otherwise. The text typed so far is kept.
	 */
	public void updateComponent()
	{
		String text = (textComponent != null) ? textComponent.getText() : shape.getText();
		if (textComponent != null)
			remove(textComponent);

		if (shape.isMasked())
			textComponent = new PasswordField(this, viewer);
		else
			textComponent = new TextPaneEditor(this, viewer);

		((AbstractDocument) textComponent.getDocument()).setDocumentFilter(new LineLimitFilter(this));
		if (shape.document.isHoverMode())
			textComponent.addMouseListener(new HoverRepaintListener(this));

		add(textComponent, BorderLayout.CENTER);
		setText(text);
		revalidate();
	}

	/**
	 * Shows the text without the length and line limits applied to typing.
	 */
	public void setText(String text)
	{
		settingText = true;
		try
		{
			textComponent.setText(text);
		}
		finally
		{
			settingText = false;
		}
	}

	/**
	 * Called by the editors after each change of their document with the text and the caret
	 * position; the text goes to the shape, which records the change only when the text differs.
	 */
	public void setTextWithCaret(String text, int caret)
	{
		shape.setTextWithUndo(text, shape.document.getPageCountRaw());
	}

	/**
	 * Maps the shape's horizontal alignment code to an alignment of the field; codes 0 and 3
	 * centre, 1 and 4 align left, 2 aligns right, and unknown codes centre.
	 */
	public int getAlignment()
	{
		switch (shape.getHorizontalAlignment())
		{
		case 1:
		case 4:
			return SwingConstants.LEFT;
		case 2:
			return SwingConstants.RIGHT;
		default:
			return SwingConstants.CENTER;
		}
	}

	/**
	 * Applies a SwingConstants alignment: to the paragraphs of a text pane, or to a password field.
	 */
	public void setAlignment(int alignment)
	{
		if (textComponent instanceof JTextPane)
		{
			JTextPane pane = (JTextPane) textComponent;
			SimpleAttributeSet attrs = new SimpleAttributeSet();
			if (alignment == SwingConstants.LEFT)
				StyleConstants.setAlignment(attrs, StyleConstants.ALIGN_LEFT);
			else if (alignment == SwingConstants.RIGHT)
				StyleConstants.setAlignment(attrs, StyleConstants.ALIGN_RIGHT);
			else
				StyleConstants.setAlignment(attrs, StyleConstants.ALIGN_CENTER);
			pane.getStyledDocument().setParagraphAttributes(0, pane.getDocument().getLength(), attrs, false);
		}
		else if (textComponent instanceof JTextField)
		{
			((JTextField) textComponent).setHorizontalAlignment(alignment);
		}
	}

	/**
	 * A transparent field lets the page show through, the editor included.
	 */
	public void setTransparent(boolean transparent)
	{
		setOpaque(!transparent);
		textComponent.setOpaque(!transparent);
	}

	@Override
	public boolean contains(int x, int y)
	{
		// A disabled widget does not respond to the mouse.
		if (!isEnabled())
			return false;
		return super.contains(x, y);
	}

	public void focusGained(FocusEvent e)
	{
		if (shape.document.isHoverMode())
			viewer.canvas.repaint();
	}

	public void focusLost(FocusEvent e)
	{
		if (shape.document.isHoverMode())
			viewer.canvas.repaint();
	}
}
