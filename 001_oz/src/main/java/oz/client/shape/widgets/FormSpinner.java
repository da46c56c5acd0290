package oz.client.shape.widgets;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collections;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AbstractDocument;

import app.core.Bounds;
import oz.cframework.cp.io.Environment;
import app.client.shape.NumericUpDownShape;
import oz.viewer.control.PageView;

/**
 * Swing spinner placed over a numeric up-down shape on the page canvas. The value model follows
 * the shape's minimum, maximum and step; the text field takes only numeric input, and the text is
 * committed to the shape on Enter, on an arrow step and when the field loses the focus.
 */
public class FormSpinner extends JSpinner implements ChangeListener, FocusListener
{
	final NumericUpDownShape shape;
	final PageView view;

	public FormSpinner(NumericUpDownShape p_shape, PageView p_view, Bounds bounds)
	{
		super();

		shape = p_shape;
		view = p_view;

		setModel(new DoubleSpinnerModel(this));
		setUI(new FormSpinnerArrowUI(this));
		syncModelBounds();

		// The numeric filter is set on a document that refuses every other filter, so the
		// formatter installed by the editor cannot replace it.
		JFormattedTextField tf = getTextField();
		tf.setDocument(new FilteredDocument(this));
		((AbstractDocument) tf.getDocument()).setDocumentFilter(new NumericDocumentFilter());
		tf.setHorizontalAlignment(getTextAlignment());
		tf.addKeyListener(new SpinnerKeyListener(this));
		tf.addFocusListener(this);

		addChangeListener(this);
		addMouseListener(new ContextMenuMouseListener(view, this, shape));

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
		view.canvas.add(this, 0);

		if (shape.document.isHoverMode())
		{
			// The arrow buttons and the text field take mouse events themselves, so they get the
			// hover listener as well.
			RepaintMouseListener hl = new RepaintMouseListener(this);
			for (Component c : getComponents())
				c.addMouseListener(hl);
			tf.addMouseListener(hl);
			addMouseListener(hl);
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
	 * Copies the shape's minimum, maximum and step into the value model.
	 */
	public void syncModelBounds()
	{
		DoubleSpinnerModel model = (DoubleSpinnerModel) getModel();
		model.updateMinimum(Double.valueOf(shape.getMin()));
		model.updateMaximum(Double.valueOf(shape.getMax()));
		model.updateStepSize(Double.valueOf(shape.getStep()));
	}

	/**
	 * Maps the shape's horizontal alignment code to a text field alignment; codes 0 and 3 centre,
	 * 1 and 4 align left, 2 aligns right, and unknown codes centre.
	 */
	public int getTextAlignment()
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

	/**
	 * Commits the text once the events queued now have run, so a pending edit of the formatted
	 * field has reached the text first.
	 */
	public void commitText()
	{
		SwingUtilities.invokeLater(new TextCommitter(this));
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
	 * Value changes made while the text field has the focus come from the user (an arrow step or
	 * an edit) and are committed; values set from the shape when it is refreshed are not.
	 */
	public void stateChanged(ChangeEvent e)
	{
		if (getTextField().isFocusOwner())
			commitText();
	}

	public void focusGained(FocusEvent e)
	{
		// The formatted field moves the caret when it gains the focus; the caret is put back
		// after that has happened.
		SwingUtilities.invokeLater(new CaretRestorer(this, e, getTextField().getCaretPosition()));
		if (shape.document.isHoverMode())
			view.canvas.repaint();
	}

	public void focusLost(FocusEvent e)
	{
		commitText();
		if (shape.document.isHoverMode())
			view.canvas.repaint();
	}
}
