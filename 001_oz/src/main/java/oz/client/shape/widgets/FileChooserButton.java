/*
 * Button placed on the page canvas for an image-picker shape. A click opens a file chooser, stores
 * the renderToImage result for the chosen path on the shape, and rebuilds cachedImage from the
 * shape's label2. Paint branches on cachedImage. With an image, the shape draws itself and the
 * image through a PageRenderer. Without one, the Swing button is painted, over the shape's own
 * drawing in form design mode.
 */
package oz.client.shape.widgets;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.SwingConstants;

import app.core.Bounds;
import app.core.OZ;
import oz.cframework.cp.io.Environment;
import oz.client.ImageTask;
import oz.client.Refreshable;
import app.client.shape.ImagePickerComp;
import oz.viewer.control.PageView;
import oz.viewer.document.DocumentView;
import oz.viewer.util.DataUri;
import oz.client.canvas.PageRenderer;

public class FileChooserButton extends JButton implements ActionListener, FocusListener, Refreshable, Interactive
{
	ImagePickerComp owner;
	PageView viewer2;
	/**
	 * Image task for the shape's label2 value, or null when that value is blank; paint,
	 * updateButtonStyle and the focus handlers all branch on whether it is set.
	 */
	public ImageTask cachedImage;
	
	public FileChooserButton(ImagePickerComp Shape, PageView Viewer, final Bounds R)
	{
		super();

		owner = Shape;
		viewer2 = Viewer;
		addActionListener(this);
		addFocusListener(this);
		addMouseListener(new ContextMenuMouseListener(Viewer, this, owner));
		addMouseListener(new ViewHoverListener(this));
		
		// With all four traversal key sets empty, Tab and the other traversal keys reach this
		// button as ordinary key events instead of moving focus.
		setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);
		setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);
		setFocusTraversalKeys(KeyboardFocusManager.UP_CYCLE_TRAVERSAL_KEYS, Collections.EMPTY_SET);
		setFocusTraversalKeys(KeyboardFocusManager.DOWN_CYCLE_TRAVERSAL_KEYS, Collections.EMPTY_SET);
		
		setText(owner.getFontName());
		
		setBounds(new Rectangle(R.left, R.top, R.getWidth(), R.getHeight()));
		setVerticalAlignment(getVerticalAlign());
		setHorizontalAlignment(getHorizontalAlign());		
		setForeground(new Color(owner.getAlternateFontColor()));
		
		updateImage();
		
		setVisible(true);
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		viewer2.canvas.add(this, 0);
	}
	
	// The caption is formatted for the shape before it is shown.
	
	public void setText(String str)
	{
		super.setText(ShapeButton.toHtml(str, owner));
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
		// beginEdit runs before the dialog opens, so it happens even when the user cancels.
		owner.beginEdit(owner.document.getPageCountRaw());
		
		JFileChooser chooser = new JFileChooser();
    chooser.setAcceptAllFileFilterUsed(false);	
    
    if (JFileChooser.APPROVE_OPTION == chooser.showOpenDialog(this))
    {
      String selected = chooser.getSelectedFile().getAbsolutePath();
      // The absolute path goes through renderToImage, and only its result is stored on the shape.
      String selected2 = owner.renderToImage(selected);
  		owner.updateImage(selected2, owner.document.getPageCountRaw());
  		updateImage();
  		
  		// A border style or a paginated document is the same case in which paint draws at the
  		// negated shape position, so the parent is repainted as well.
  		if (owner.getBorderStyle() != null || owner.document.isPaginated())
  		  getParent().repaint();
  		
  		repaint();
    }	
	}
	
	// Maps the shape's vertical alignment code to a SwingConstants value.
	private int getVerticalAlign()
	{		
		// Codes 0 and 3 give CENTER, 1 and 4 give TOP, 2 gives BOTTOM, and any other code, for
		// example 7, falls through to CENTER.
		int align = owner.getVerticalAlign();
		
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
	private int getHorizontalAlign()
	{
		// Same scheme: 0 and 3 give CENTER, 1 and 4 give LEFT, 2 gives RIGHT, and any other code
		// gives CENTER.
		int align = owner.getHorizontalAlignment();
		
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
	
	public void updateImage()
	{
		// The image is reloaded only when the shape's value no longer
		// matches the cached image.
		
		if (cachedImage == null || !owner.getLabel2().equals(cachedImage.getUrl()))
		{
			cachedImage = null;
			
			if (!OZ.isBlank(owner.getLabel2()))
			{
				String val = owner.getLabel2();

				// The task source is what DataUri.getDataOrDefault returns for the value, with the
				// value itself given as the default, rendered at the shape's image DPI.
				cachedImage = owner.getPainter().createTask(
					owner.document, new DataUri(val).getDataOrDefault(val), owner.getImageDpi());
			}	
		}
		
		updateButtonStyle();
	}
	
	public void refresh()
	{
		repaint();
	}
	
	public void paint(Graphics g)
	{		
		// In a paginated document without an image, the button stays invisible unless hovered or
		// focused: it drops its decoration and paints nothing.
		if (owner.document.isPaginated() && cachedImage == null)
		{
			if (!isHovered())
			{
				setOpaque(false);
				setContentAreaFilled(false);
				setBorderPainted(false);
				setFocusPainted(false);
				return;
			}
			else
			{
				updateButtonStyle();
			}
		}
		
		if (cachedImage == null)
		{
			if (Environment.s_beForm && owner.document.isDesignMode())
			{
				Graphics2D g2d = (Graphics2D)g;
				
				// The antialiasing hint is saved here and put back after the shape draws, so
				// super.paint sees the original value.
				Object antiAlias = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
				
				DocumentView view = viewer2.getModel();
				double zoom = view.getZoom();
				int resolution = view.getResolution();	
				
			  boolean state = (owner.document.isDetached() 
			  		&& owner.isEnabledFor(owner.document.getPageCountRaw()));

			  // The returned array goes back to restoreFormBinding in the finally block, so the
			  // binding is undone even if drawing throws; a null result means there is nothing to
			  // restore.
			  Object[] save = owner.applyFormBinding(state, owner.canShowTo(owner.document.getPageCountRaw()));
				
				try
				{
					// The scale is the zoom percentage divided by 100 times the page layout scale;
					// zoom 150 with a layout scale of 0.5 gives 0.75.
					PageRenderer renderer = new PageRenderer(g2d, owner.document.settings.properties, 
						owner.document.isRoot(), owner.document.getDepth(), owner.document.settings.styleMask, owner.document.getRowHeight(), resolution, 
						(float)zoom / 100.0f * owner.page.getLayout().getScale(), this, 3);
				
					// With a border or pagination, the shape gets its negated position as offsets,
					// so a shape at (40, 25) is passed (-40, -25); otherwise the offsets are (0,
					// 0).
					if (owner.getBorderStyle() != null || owner.document.isPaginated())
		      {
						owner.drawShape(renderer, isEnabled(), -owner.getX(), -owner.getY(), null, true);
		      }
					else
		      {
						owner.drawShape(renderer, isEnabled(), 0, 0, null, true);
		      }	
				}
				finally
				{
					if (save != null)
						owner.restoreFormBinding(save);
				}
				
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antiAlias);
			}

			super.paint(g);
		}
		else
		{
			if (owner.document.isPaginated())
				return;
			
			Graphics2D g2d = (Graphics2D)g;
			
			Object antiAlias = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
			
			DocumentView view = viewer2.getModel();
			double zoom = view.getZoom();
			int resolution = view.getResolution();	
		  
		  boolean state = (owner.document.isDetached() 
		  		&& owner.isEnabledFor(owner.document.getPageCountRaw()));

		  Object[] save = owner.applyFormBinding(state, owner.canShowTo(owner.document.getPageCountRaw()));
			
			try
			{
				PageRenderer renderer = new PageRenderer(g2d, owner.document.settings.properties, 
					owner.document.isRoot(), owner.document.getDepth(), owner.document.settings.styleMask, owner.document.getRowHeight(), resolution, 
					(float)zoom / 100.0f * owner.page.getLayout().getScale(), this, 3);

				if (owner.getBorderStyle() != null || owner.document.isPaginated())
	      {
					owner.drawShape(renderer, isEnabled(), -owner.getX(), -owner.getY(), cachedImage, false);
	      }
				else
	      {
					owner.drawShape(renderer, isEnabled(), 0, 0, cachedImage, false);
	      }	
			}
			finally
			{
				if (save != null)
					owner.restoreFormBinding(save);
			}
			
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antiAlias);
		}
	}
	
	public void updateButtonStyle()
	{
		// In form mode, when the shape draws itself or an image is loaded,
		// the button's own decoration is turned off; otherwise the default
		// button style is used.
		
		if (Environment.s_beForm && (owner.document.isDesignMode() || cachedImage != null))
		{
			setOpaque(false);
			setContentAreaFilled(false);
			setBorderPainted(false);
			setFocusPainted(false);
		}
		else
		{
			// Opaque stays false in both branches so the canvas shows behind; only the fill,
			// border and focus ring change.
			setOpaque(false);
			setContentAreaFilled(true);
			setBorderPainted(true);
			setFocusPainted(true);
		}
	}
	

	public void focusGained(FocusEvent event)
	{
		owner.fireEventWithArg(2229774, owner.document.getPageCountRaw());
		
		// On paginated documents without an image, paint shows this button only while it is
		// hovered or focused, so the canvas is repainted to show or hide it.
		if (owner.document.isPaginated() && cachedImage == null)
		  viewer2.canvas.repaint();
	}
	
	public void focusLost(FocusEvent event)
	{
		owner.fireEventWithArg(2229775, owner.document.getPageCountRaw());
		
		if (owner.document.isPaginated() && cachedImage == null)
		  viewer2.canvas.repaint();
	}

	@Override
	public boolean isEmpty()
	{
		return false;
	}
	
	public boolean isHovered()
	{
		// With flat style (0) and flag 0x200 set in the document settings, hovering never shows the
		// button.
		if (owner.getAlign() == 0 && (owner.document.settings.flags & 0x200) != 0)
			return false;
		
		// getMousePosition(true) is non-null only while the pointer is over this button or a
		// child, so keyboard focus alone also counts as hovered.
		return hasFocus() || getMousePosition(true) != null;
	}
}
