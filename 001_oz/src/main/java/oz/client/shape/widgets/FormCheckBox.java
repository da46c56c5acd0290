package oz.client.shape.widgets;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;

import javax.swing.JCheckBox;

import app.core.Bounds;
import oz.cframework.cp.io.Environment;
import app.client.shape.CheckBox;
import oz.viewer.control.PageView;

/**
 * Swing check box placed over a check box shape on the page canvas; a click sets the shape's
 * checked state.
 */
public class FormCheckBox extends JCheckBox implements ActionListener
{
	private CheckBox shape;
	private PageView viewer;

	public FormCheckBox(final CheckBox Shape, PageView Viewer, final Bounds R)
	{
		super();

		shape = Shape;
		viewer = Viewer;

		addActionListener(this);
		addMouseListener(new ContextMenuMouseListener(Viewer, this, shape));

		// Empty traversal key sets keep Tab and the other traversal keys from moving focus out of
		// this check box.
		setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);
		setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);
		setFocusTraversalKeys(KeyboardFocusManager.UP_CYCLE_TRAVERSAL_KEYS, Collections.EMPTY_SET);
		setFocusTraversalKeys(KeyboardFocusManager.DOWN_CYCLE_TRAVERSAL_KEYS, Collections.EMPTY_SET);

		// Swing shows the label as plain text, so ampersands need no escaping.
		setText(shape.getFontName());

		setBounds(new Rectangle(R.left, R.top, R.width(), R.height()));
		// initDefaults reads the shape's checked state.
		setSelected(shape.initDefaults());
		setBackground(new Color(shape.getFontColor()));
		setForeground(new Color(shape.getAlternateFontColor()));

		// In form mode the check box is transparent, so the page shows through.
		if (Environment.s_beForm)
			setOpaque(false);

		setVisible(true);
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		// Index 0 puts the check box at the front of the canvas's z-order.
		viewer.canvas.add(this, 0);
	}

	public boolean contains(int x, int y)
	{
		// A disabled widget does not respond to the mouse.
		if (!isEnabled())
			return false;
		return super.contains(x, y);
	}

	public void actionPerformed(ActionEvent action)
	{
		// The shape records the change only when the checked state really changes.
		shape.setCheckedAndRefresh(isSelected(), shape.document.getPageCountRaw());

		// Paginated documents repaint the whole canvas, otherwise this check box alone.
		if (shape.document.isPaginated())
			viewer.canvas.repaint();
		else
			repaint();
	}
}
