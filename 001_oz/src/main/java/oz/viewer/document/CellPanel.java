package oz.viewer.document;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.MouseInputListener;

import app.core.Bounds;
import app.core.IntPoint;
import app.core.ObjectList;
import app.core.Point2;
import oz.viewer.control.PageIcon;
import oz.viewer.control.PageNavigator;
import oz.viewer.error.ErrorReporter;
import oz.viewer.dialogs.NavigationDialog;
import oz.viewer.form.ViewerUtil;
import oz.viewer.gui.tools.RubberBand;
import oz.viewer.layout.PageManager;
import oz.viewer.layout.PageModel;

/**
 * Canvas-based thumbnail grid panel.
 * Cell states: 0 empty, 1 selected, 2 saved.
 */
public class CellPanel extends JPanel implements KeyListener, MouseInputListener {

	private ObjectList     items   = null; // List of grid page cell items
	private PageManager    source  = null;

	private int            count   = 0;    // Total number of cells currently loaded
	private int            selected= 0;    // Cell index selected on scroll
	private boolean		    dirty   = false;

	private Point2         canvasSize;
	private PageNavigator document   = null;
	private JScrollPane   scrollPane = null;
	private PageModel    layout   = null;
	
	public   NavigationDialog handler   = null;
	
	private RubberBand    rubberBand = null;

	/**
	 * Constructor
	 */
	public CellPanel (NavigationDialog handler) {
		scrollPane = null;
		document   = null;
		count      = 0;
		selected   = 0;
		layout     = null;
		items      = new ObjectList(PageIcon.class);
		dirty      = false;
		source     = null;
		this.handler    = handler;
		canvasSize = new Point2();
		rubberBand = new RubberBand (ViewerUtil.dashedStroke, Color.BLACK, Color.WHITE);
		addMouseMotionListener (this);
		addMouseListener       (this);
		addKeyListener         (this);
		
		setBackground (Color.white);
		setVisible(true);
	}
	
	/**
	 * Appends one cell for page row rowno, cell index within that row, drawn in grid row column. A
	 * cell whose (rowno, index) pair is in the page manager's saved list starts in state 2 and
	 * selected; otherwise it is state 1 only when its position in the list equals selected.
	 */
	public void addCell (int rowno, int column, int index) {
		
		ObjectList saved = source.getSavedPages();
		boolean state  = false;
		if (saved != null) {
			IntPoint point = null;
			for (int i = 0; i < saved.size(); i++) {
				point = (IntPoint) saved.get(i);
				if (point.x == rowno && point.y == index) {
					state = true;
					break;
				}
			}
		}
		
		// The grid row is passed as cellBounds' cellno and the grid column as its rowno, so x
		// grows with the cell index and y with the grid row.
		IntPoint bounds = cellBounds(column, index);
		PageIcon cell   = new PageIcon();
		cell.setSelected(false);
		cell.setPosition(bounds);
		cell.setStyle (count);
		cell.setRange(rowno, index);
		if (state) {cell.setState (2);   cell.setSelected(true);}
		else       cell.setState (count != selected ? 0 : 1);
		
		// count is both the insert position and the style, so cells must be added in list order
		// without gaps.
		items.insert(count, cell);
		count++;
		
		// Preferred size covers the furthest cell edge tracked in canvasSize plus a 5 pixel
		// margin, e.g. a furthest origin (42, 21) gives 63 by 42.
		setPreferredSize(new Dimension ((int) canvasSize.x + 5, (int) canvasSize.y + 5));

	} // End of addCell ()

	/**
	 * Paint method implementation
	 */
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		
	    for (int i = 0; i < items.size(); i++)
	    	((PageIcon) items.get(i)).paint (g);
	    
	} // End of paintComponent()

	/**
	 * Rebuild the cell grid from the current page model
	 */
	public void layoutCells () {
		
		count    = 0;
		// Setting selected to the cell count puts it one past the last index once every cell is
		// added, so scrollToSelected returns without selecting unless fewer cells were added.
		selected = layout != null ? layout.getCellCount () : 0;
		canvasSize.x = 0;
		canvasSize.y = 0;
		
		// With no document the grid stays empty and an error is reported; counters were reset
		// first so a later rebuild starts clean.
		if (document == null) {
			ErrorReporter.reportCode (1020080000, 1020080003);
			return;
		}
		
		int	    cellno = 0;
		boolean hasdoc = false;
		
		int sheets = layout.getColumnCount();
		for (int r = 0; r < sheets; r++) {
			hasdoc = false;
			int cells = layout.getRowsInColumn (r);
			for (int c = 0; c < cells; c++) {
				if (!layout.getCell (r, c).isEmpty()) {
					hasdoc = true;
					addCell (r, cellno, c);
				}
			}
			// Page rows with no non-empty cell take no grid row, so grid rows stay contiguous.
			if (hasdoc) cellno++;
		}
		
		// Grows the tracked canvas by one pixel past the furthest cell edge.
		canvasSize.x += 1; canvasSize.y += 1;
		revalidate();
		scrollToSelected();
		repaint ();
	}
	
	/**
	 * A null document is ignored and the previous grid is kept. The page model and page list must
	 * be set before refreshItems and layoutCells, which both depend on them.
	 */
	public void setDocument (PageNavigator src) {
		
		if (src == null) return;
		document = src;
		layout   = document.getPageModel ();
		source   = document.getPageList();
		refreshItems();
		layoutCells ();
		
	} // End of setDocument()

	/**
	 * Clear all selected pages
	 */
	public void resetSelection () {
		clearSelection (true);
	}

	/**
	 * Clear all selected pages
	 */
	public void clearSelection (boolean all) {
		for (int i = 0; i < items.size(); i++) {
			PageIcon current = (PageIcon) items.get(i);
			if (all || current.getState() != 2) current.setState (0);
			current.setSelected(false);
		}
	} // End of clearSelection()
	
	/**
	 * Maps a position to a pixel origin on a 21 pixel pitch, with index 0 at 1 instead of 0:
	 * cellno 2 gives x 42. The canvas size is widened to cover the 16 pixel cell as a side effect.
	 */
	public IntPoint cellBounds (int rowno, int cellno) {
		IntPoint point = new IntPoint();
		
		point.x = cellno == 0 ? 1 : cellno * 21;
		point.y = rowno  == 0 ? 1 : rowno  * 21;
		if (canvasSize.x < point.x) canvasSize.x = point.x + 16;
		if (canvasSize.y < point.y) canvasSize.y = point.y + 16;
		
		return point;
	}

	/**
	 * Remove all cells
	 */
	public void refreshItems() {
		items.clear();
	}

	/**
	 * Mark the cell at the given point as selected
	 */
	public PageIcon selectAt (IntPoint point) {
		
		// Only the first cell holding the point is marked. The page manager is notified on a hit
		// and on a miss.
		for (int i = 0; i < items.size(); i++) {
			PageIcon current = (PageIcon) items.get(i);
			if (current.contains(point)) {
				current.setState (1);
				notifySelection();
				
				return current;
			}
		}
		notifySelection();
		
		return null;
		
	} // End of selectAt()

	/**
	 * Mark the cell at the given point as saved
	 */
	public PageIcon pinAt (IntPoint point) {
		
		for (int i = 0; i < items.size(); i++) {
			PageIcon current = (PageIcon) items.get(i);
			if (current.contains(point)) {
				current.setState(2); current.setSelected(true);
				notifySelection();
				return current;
			}
		}
		// A shift click on empty space turns every state 1 cell into a selected one before
		// notifying.
		clearTransient();
		notifySelection();
		
		return null;

	} // End of pinAt()

	/**
	 * Mark all cells in the row of the given point as saved
	 */
	public void pinMatching (IntPoint point) {
		
		// Setting dirty makes the next scrollToSelected keep the current selection instead of
		// clearing it.
		dirty = true;
		for (int i = 0; i < items.size(); i++) {
			PageIcon current = (PageIcon) items.get(i);
			if (current.sameRow (point)) {
				current.setState(2); current.setSelected(true);
			}
		}
		notifySelection();
		
	} // End of pinMatching()

	/**
	 * Mark all cells inside the given area as saved
	 */
	public void selectByKey (Bounds point, boolean keep) {
		
		// When keep is true, earlier marks are left in place and the area is added to them.
		if (!keep) clearSelection (false);
		dirty= true;
		for (int i = 0; i < items.size(); i++) {
			PageIcon current = (PageIcon) items.get(i);
			if (current.intersects (point)) {
				current.setState (2);
				current.setSelected(true);
			}
		}
		notifySelection();
		
	} // End of selectByKey()

	/**
	 * Attach the scroll pane that hosts this panel
	 */
	public void setScrollPane(JScrollPane pane) {
		scrollPane = pane;
		setSize(pane.getSize());
	}

	/**
	 * Scroll page list to current position
	 */
	public void scrollToSelected() {

		// An empty list or an out of range index does nothing, and the dirty flag is left
		// untouched.
		if (items.size() <= 0 || items.size() <= selected)
			return;
		// dirty is consumed here, so it protects the selection for one scroll only.
		if (!dirty) clearSelection(false); // Clear existing selection
		dirty = false;
			
		PageIcon cell = (PageIcon) items.get(selected);
		// A saved cell keeps state 2; any other cell becomes state 1.
		if (cell.getState() != 2) cell.setState (1);
		scrollRectToVisible (new Rectangle (cell.getPosition ().x, cell.getPosition ().y, 16, 16));
		
	} // End of scrollToSelected()

	/**
	 * Select the cell at the given index and scroll to it
	 */
	public boolean selectIndex (int index) {
		// Negative indexes are not rejected here.
		if (items.size() <= 0 || items.size() <= index) return false;
		selected = index; scrollToSelected(); repaint();
		return true;
	}

	/**
	 * Pass the ranges of all selected cells to the page manager
	 */
	public void notifySelection () {

		// Sends a new list of (range start, range end) pairs for every cell with the selected
		// flag, even when the list is empty. Nothing is sent while no document is set.
		ObjectList saved = new ObjectList (IntPoint.class);
		
		IntPoint selects = null;
		for (int i = 0; i < items.size(); i++) {
			PageIcon current = (PageIcon) items.get(i);
			if (current.isSelected()) {
				selects = new IntPoint(current.getRangeStart(), current.getRangeEnd());
				saved.add(selects);
			}
		}
		
		if (source != null) source.setSavedPages (saved);

	} // End of notifySelection()

	public void clearTransient () {

		PageIcon current = null;
		for (int i = 0; i < items.size(); i++) {
			current = (PageIcon) items.get(i);
			if (current.getState() == 1) current.setSelected(true);
		}

	} // End of clearTransient()

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	public void mousePressed(MouseEvent event) {
		
		PageIcon selected = null;
		rubberBand.start (event.getPoint ());
		// A double click with button 1 clears everything first, and then the whole row under the
		// pointer is saved. With other buttons the row is added to the current marks.
		if (event.getClickCount () > 1) {
			if (event.getButton() == MouseEvent.BUTTON1) resetSelection ();
			pinMatching  (new IntPoint (event.getPoint()));
		} else if (event.isShiftDown()) {
			selected = pinAt   (new IntPoint(event.getPoint()));
		}
		else if (event.getButton() == MouseEvent.BUTTON1)  {
			resetSelection ();
			selected = selectAt (new IntPoint(event.getPoint()));
			if (selected != null) {
				handler.selectCell(selected.getRangeStart(), selected.getRangeEnd());
			}
		}
		repaint ();
		
	} // End of  mousePressed()

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	public void mouseReleased(MouseEvent event) {
		
		// The drag area is applied on release; holding shift keeps the existing marks.
		if (rubberBand.isDragging()) {
			rubberBand.draw (getGraphics(), event.getPoint(), false);
			selectByKey (rubberBand.getSelection (), event.isShiftDown ());
			repaint();
		}
		
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public void mouseClicked(MouseEvent arg0) {
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	public void mouseEntered(MouseEvent arg0) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	public void mouseExited(MouseEvent arg0) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
	 */
	public void mouseDragged(MouseEvent event) {
		rubberBand.draw (getGraphics(), event.getPoint(),  true);
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
	 */
	public void mouseMoved(MouseEvent arg0) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
	 */
	public void keyPressed(KeyEvent event) {
		
		switch (event.getKeyCode()) {
		case KeyEvent.VK_LEFT:  handler.stepBackward(false); break;
		case KeyEvent.VK_RIGHT: handler.stepForward(false); break;
		case KeyEvent.VK_UP:    handler.stepBackward(true);  break;
		case KeyEvent.VK_DOWN:  handler.stepForward(true);  break;
		case KeyEvent.VK_PAGE_UP:  handler.movePrevious(false);  break;
		case KeyEvent.VK_PAGE_DOWN:handler.moveNext(false);  break;
		case KeyEvent.VK_HOME:     handler.moveFirst(false);  break;
		case KeyEvent.VK_END:      handler.moveLast(false);  break;
			
		} // End of switch ()
		
	}

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
	 */
	public void keyReleased(KeyEvent arg0) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
	 */
	public void keyTyped(KeyEvent arg0) {
	}

}
