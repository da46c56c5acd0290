package oz.client.shape.widgets;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.ParseException;
import java.util.Collections;
import java.util.Date;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.DefaultFormatterFactory;

import app.core.Bounds;
import oz.cframework.cp.io.Environment;
import oz.util.DateValue;
import oz.viewer.control.PageView;

/**
 * Swing date spinner placed over a date shape on the page canvas. The text is written and read
 * in the shape's own date pattern; a date chosen with the arrows or typed by the user is
 * committed to the shape.
 */
public class DateField extends JSpinner implements ChangeListener, FocusListener
{
	final app.client.shape.DateField shape;
	final PageView viewer;

	public DateField(app.client.shape.DateField p_shape, PageView p_viewer, Bounds bounds)
	{
		super(new SpinnerDateModel());

		shape = p_shape;
		viewer = p_viewer;

		setUI(new SpinnerArrowUI(this));

		// The editor's field formats and parses through the shape, so it shows the same text the
		// shape paints.
		JFormattedTextField tf = getTextField();
		tf.setFormatterFactory(new DefaultFormatterFactory(new ShapeDateFormatter()));
		tf.setEditable(true);
		tf.setHorizontalAlignment(getAlignment());
		tf.addFocusListener(this);
		setText(shape.getText());

		addChangeListener(this);
		addMouseListener(new ContextMenuMouseListener(viewer, this, shape));

		// Empty traversal key sets keep Tab and the other traversal keys from moving focus out of
		// this spinner.
		setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);
		setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);
		setFocusTraversalKeys(KeyboardFocusManager.UP_CYCLE_TRAVERSAL_KEYS, Collections.EMPTY_SET);
		setFocusTraversalKeys(KeyboardFocusManager.DOWN_CYCLE_TRAVERSAL_KEYS, Collections.EMPTY_SET);

		setBounds(new Rectangle(bounds.left, bounds.top, bounds.width(), bounds.height()));
		updateOpacity();

		setVisible(true);
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		// Index 0 puts the spinner at the front of the canvas's z-order.
		viewer.canvas.add(this, 0);

		if (shape.document.isHoverMode())
		{
			// The arrow buttons and the text field take mouse events themselves, so they get the
			// hover listener as well.
			HoverListener hl = new HoverListener(this);
			for (Component c : getComponents())
				c.addMouseListener(hl);
			tf.addMouseListener(hl);
			addMouseListener(hl);
		}
	}

	/**
	 * Formats dates in the shape's pattern and parses text the way the shape does.
	 */
	private class ShapeDateFormatter extends DefaultFormatter
	{
		ShapeDateFormatter()
		{
			setOverwriteMode(false);
			setCommitsOnValidEdit(false);
		}

		public String valueToString(Object value) throws ParseException
		{
			if (!(value instanceof Date))
				return "";
			return shape.formatDate(new DateValue(((Date) value).getTime()));
		}

		public Object stringToValue(String text) throws ParseException
		{
			return new Date(toMillis(text));
		}
	}

	/**
	 * The text field of the spinner's editor.
	 */
	public JFormattedTextField getTextField()
	{
		return ((JSpinner.DefaultEditor) getEditor()).getTextField();
	}

	/**
	 * Parses the text with the shape's pattern; text the shape cannot read gives the current time,
	 * as the shape's own parsing does.
	 */
	public long toMillis(String text)
	{
		return shape.parseDate(text).getTime();
	}

	/**
	 * Shows the date the text stands for.
	 */
	public void setText(String text)
	{
		setValue(new Date(toMillis(text)));
	}

	/**
	 * Maps the shape's horizontal alignment code to a text field alignment; codes 0 and 3 centre,
	 * 1 and 4 align left, 2 aligns right, and unknown codes centre.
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
	 * In form mode a transparent shape, or any shape in hover mode, lets the page show through.
	 */
	public void updateOpacity()
	{
		boolean opaque = !((Environment.s_beForm) && ((shape.isTransparent()) || (shape.document.isHoverMode())));
		setOpaque(opaque);
		getTextField().setOpaque(opaque);
	}

	@Override
	public boolean contains(int x, int y)
	{
		// A disabled widget does not respond to the mouse.
		if (!isEnabled())
			return false;
		return super.contains(x, y);
	}

	/**
	 * Dates chosen while the text field has the focus come from the user and are committed in the
	 * shape's pattern; dates set from the shape when it is refreshed are not.
	 */
	public void stateChanged(ChangeEvent e)
	{
		if (getTextField().isFocusOwner())
			commitValue();
	}

	// The shape takes the text only when it differs from what it holds.
	private void commitValue()
	{
		Object value = getValue();
		if (value instanceof Date)
			shape.setTextAndNotify(shape.formatDate(new DateValue(((Date) value).getTime())), shape.document.getPageCountRaw());
	}

	public void focusGained(FocusEvent e)
	{
		// The formatted field moves the caret when it gains the focus; the caret is put back
		// after that has happened.
		SwingUtilities.invokeLater(new CaretPositionTask(this, e, getTextField().getCaretPosition()));
		if (shape.document.isHoverMode())
			viewer.canvas.repaint();
	}

	public void focusLost(FocusEvent e)
	{
		// A typed date is taken over when the field is left and committed to the shape.
		try
		{
			getTextField().commitEdit();
		}
		catch (ParseException x)
		{
			// The field shows the last valid date again.
		}
		commitValue();
		if (shape.document.isHoverMode())
			viewer.canvas.repaint();
	}
}
