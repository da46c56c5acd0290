/*
 * Radio button placed on the page canvas for a RadioButton shape. A click either selects the shape
 * within its group directly or sends the viewer a ValueChange naming the group and index. In form
 * mode, the shape draws itself through a PageRenderer under an applied form binding instead of the
 * Swing painting. Focus changes fire events on the shape.
 */
package oz.client.shape.widgets;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collections;

import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

import app.core.Bounds;
import oz.cframework.cp.io.Environment;
import oz.client.canvas.PageRenderer;
import app.client.shape.ChoiceField;
import app.client.shape.RadioButton;
import app.client.shape.ShapeDocument;
import oz.viewer.control.PageView;
import oz.viewer.document.DocumentView;

public class ShapeRadioButton extends JRadioButton implements ActionListener, FocusListener
{
	private RadioButton shape;
	private PageView viewer;
	private boolean active;
	
	public ShapeRadioButton(final RadioButton Shape, PageView Viewer, final Bounds R)
	{
		super();

		shape = Shape;
		viewer = Viewer;
		active = true;
		
		addActionListener(this);
		addFocusListener(this);
		addMouseListener(new ContextMenuMouseListener(Viewer, this, shape));
		
		// With the traversal key sets emptied, Tab reaches the button as a key event rather than
		// moving focus.
		setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);
		setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);
		setFocusTraversalKeys(KeyboardFocusManager.UP_CYCLE_TRAVERSAL_KEYS, Collections.EMPTY_SET);
		setFocusTraversalKeys(KeyboardFocusManager.DOWN_CYCLE_TRAVERSAL_KEYS, Collections.EMPTY_SET);
		
		// Swing shows the label as plain text, so ampersands need no escaping.
		setText(shape.getFontName());
		
		setBounds(new Rectangle(R.left, R.top, R.getWidth(), R.getHeight()));
		setVerticalAlignment(verticalAlign());
		setHorizontalAlignment(horizontalAlign());
		// Initial selection and colours are read from the shape here.
		setSelected(shape.isSelected());
		setBackground(new Color(shape.getBackgroundColor()));		
		setForeground(new Color(shape.getAlternateFontColor()));
		
		// In form mode the button is see-through, since paint has the shape draw instead.
		if (Environment.s_beForm) 
			setOpaque(false);
	
	  setVisible(true);
	  setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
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
		// In form mode a selected radio button is selected within its
		// group directly; otherwise the change is passed to the viewer
		// as a value change.

		ShapeDocument doc = shape.document;
		
		// The test reads the shape's isSelected, not this button's selected state.
		if (Environment.s_beForm && shape.isSelected())
		{
			boolean allowed = true;
			
			ChoiceField group = shape.getGroup();
			
			// Without a group, selection is always allowed; otherwise canSelect decides.
			if (group != null)
				allowed = group.canSelect(shape);
			
			// Repaints only when selectInGroup reports success; for paginated documents the whole
			// canvas is repainted, since this button paints nothing there.
			if (allowed && shape.selectInGroup(doc.getPageCountRaw(), null))
			{
				if (doc.isPaginated()) 
					viewer.canvas.repaint();
				else
					repaint();				
			}
		}
		else
		{
			// The group name goes into the label, the index into start, and 1 into end.
			ValueChange change = new ValueChange (
				doc, 
				shape.getGroupName(), 
				shape.getIndex(), 
				1);
		
			viewer.dispatch(change, doc.getPageCountRaw());
		}
	}
		
	// Maps the shape's vertical alignment code to a SwingConstants value.
	private int verticalAlign()
	{		
		// 0 and 3 map to CENTER, 1 and 4 to TOP, 2 to BOTTOM, and any other code to CENTER.
		int align = shape.getVerticalAlign();
		
		if (align == 0)            
			return SwingConstants.CENTER; 
		else if (align == 1)    
			return SwingConstants.TOP;
		else if (align == 2) 
			return SwingConstants.BOTTOM;
		else if (align == 3) 
			return SwingConstants.CENTER;
		else if (align == 4) 
			return SwingConstants.TOP;
		
		return SwingConstants.CENTER;
	}	

	// Maps the shape's horizontal alignment code to a SwingConstants value.
	private int horizontalAlign()
	{
		// 0 and 3 map to CENTER, 1 and 4 to LEFT, 2 to RIGHT, and any other code to CENTER.
		int align = shape.getHorizontalAlignment();
		
		if (align == 0)           
			return SwingConstants.CENTER;
		else if (align == 1)     
			return SwingConstants.LEFT;
		else if (align == 2) 
			return SwingConstants.RIGHT;
		else if (align == 3)  
			return SwingConstants.CENTER;
		else if (align == 4) 
			return SwingConstants.LEFT;		
		
		return SwingConstants.CENTER;
	}		

	public void paint (Graphics g)
	{
		// Outside form mode Swing paints the button; in form mode the
		// shape renders itself, except on paginated documents.
			
		if (!Environment.s_beForm)
    {
			super.paint(g);
    }
		else if (shape.document.isPaginated())
		{
			return;
		}
		else
		{
			ShapeDocument doc = shape.document;
			
			DocumentView view = viewer.getModel();
			
			double zoom = view.getZoom();
			int resolution = view.getResolution();	
		
			// True only for a detached document where the shape is enabled for the getPageCountRaw
			// value.
			boolean state = (doc.isDetached() 
				&& shape.isEnabledFor(doc.getPageCountRaw()));

			Object[] save = shape.applyFormBinding(state, shape.canShowTo(doc.getPageCountRaw()));
			
			try
			{
				Graphics2D g2d = (Graphics2D)g;
			
				// The scale is the zoom percentage over 100 times the page layout scale; zoom 200
				// at layout scale 1 gives 2.
				PageRenderer renderer = new PageRenderer(g2d, doc.settings.properties, 
					true, doc.getDepth(), doc.settings.styleMask, doc.getRowHeight(), resolution, 
					(float)zoom / 100.0f * shape.page.getLayout().getScale(), null, 3);
			
				// A bordered shape gets its background and radio drawn at the negated shape
				// position; an unbordered one is drawn at offset (0, 0).
				if (shape.getBorderStyle() != null)
        {
					if (!doc.isPaginated()){
						shape.paintBackground(renderer, -shape.getX(), -shape.getY());
					}
					shape.drawRadio(renderer, isEnabled(), -shape.getX(), -shape.getY());
        }
				else if (doc.isPaginated())
        {
					shape.drawRadio(renderer, isEnabled(), -shape.getX(), -shape.getY());
        }
				else
        {
					shape.drawRadio(renderer, isEnabled(), 0, 0);
        }	
			}
			finally
			{
				// The binding saved by applyFormBinding is restored even if drawing throws.
				if (save != null)
					shape.restoreFormBinding(save);
			}
		}
	}
	
	public void focusGained(FocusEvent event)
	{
		// Focus gain and loss fire distinct event codes on the shape, each with the
		// getPageCountRaw value.
		shape.fireEventWithArg(2229774, shape.document.getPageCountRaw());
	}
	
	public void focusLost(FocusEvent event)
	{
		shape.fireEventWithArg(2229775, shape.document.getPageCountRaw());
	}
}
