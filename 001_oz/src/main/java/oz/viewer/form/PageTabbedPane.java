/*
 * Shows each report page view in its own tab, wrapping the view's canvas in a scroll pane whose
 * resize, wheel and vertical-scroll events are forwarded to the current page. The pages list and
 * the tabs are kept parallel, so a list index is also a tab index: setCurrent appends to both and
 * add removes from both. selectTab is the single switching path, reached from user clicks through
 * stateChanged or from code. It tracks currentIndex and previousIndex, carries the visible shape
 * across tabs of one page model, and refreshes the exporter. selectedPage, when set, overrides the
 * index lookup in getCurrent.
 */
package oz.viewer.form;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import app.core.ObjectList;
import oz.client.Point2;
import app.client.shape.ReportPage;
import oz.viewer.control.PagePanel;
import oz.viewer.layout.PageModel;
import oz.viewer.pages.PageCollection;

public class PageTabbedPane extends JTabbedPane implements AdjustmentListener, ComponentListener, 
					MouseWheelListener, ChangeListener, PageCollection {

	protected oz.viewer.controller.ViewerActions viewer;
	private oz.viewer.controller.ReportController controller;
	/**
	 * Tab index before the last switch; stays -1 until a second selection has happened.
	 */
	protected int previousIndex = -1;
	/**
	 * -1 means no tab is selected; removeTab resets it so the following selectTab call is not
	 * skipped.
	 */
	protected int currentIndex = -1;
	protected ObjectList pages;
	/**
	 * Page pinned by remove(view); cleared by selectTab and add, and preferred over currentIndex
	 * by getCurrent.
	 */
	protected oz.viewer.control.PageView selectedPage;
	/**
	 * Set by selectTab; while it is true, paintComponent skips its background fill.
	 */
	private boolean updating;
	
	public PageTabbedPane(oz.viewer.controller.ViewerActions viewer) {
		super();
		this.viewer = viewer;
		this.controller = viewer.viewer;
		pages = new ObjectList(oz.viewer.control.PageView.class);
		this.addChangeListener(this);
		updating = false;
		
		// The UIManager key is global, so the -2 top inset applies to every tabbed pane whose UI
		// is created afterwards; updateComponentTreeUI reinstalls this pane's UI so it picks up
		// the value too.
		UIManager.put("TabbedPane.contentBorderInsets", new Insets(-2,0,0,0));
		SwingUtilities.updateComponentTreeUI(this);
	}

	
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		if (updating) {
			return;
		}
		
		// After the superclass paints, the whole pane area is filled with the page background
		// colour taken from settings2.
		g.setColor(new Color(viewer.viewer.settings2.getPageInfo().getBackgroundColor()));
		g.fillRect(0,0,getWidth(),getHeight());
	}


	/**
	 * Detaches the given page rather than adding one. Matched by identity, the page has its canvas
	 * hidden, its tab removed, its model released and cleared, and its list entry dropped. The tab
	 * index is looked up before pages.removeAt, since indexOfPage reads the same list. A page that
	 * is not in the list is ignored.
	 */
	public void add(oz.viewer.control.PageView page) {
		
			
		for (int i = 0; i < pages.size(); i++) {
			Object obj = pages.get(i);
			if (obj == page) {
				page.canvas.setVisible(false);
				removeTab(indexOfPage(page));
				((oz.viewer.control.PageView)obj).getModel().release();
				((oz.viewer.control.PageView)obj).setModel((oz.viewer.document.DocumentView)null);
				pages.removeAt(i);
				selectedPage = null;
				return;
			}
		}
	}
	
	/**
	 * Releases the model of every page but leaves the list and the tabs in place.
	 */
	public void clear() {
		for (int i = 0; i < pages.size(); i++) {
			((oz.viewer.control.PageView)pages.get(i)).getModel().release();
		}
	}
	 
	/**
	 * An index outside 0..tabCount-1 returns false and changes nothing.
	 */
	boolean removeTab(int index) {
		if (index < 0) {
			return false;
		}
		if (index >= this.getTabCount()) {
			return false;
		}

		this.remove(index);
		// Reset so that selectTab(0) below is not cut short by its same-index check; for example,
		// removing current tab 0 would otherwise leave index 0 looking already selected.
		currentIndex = -1;

		// now we want to select another page
		if (this.getTabCount() > 0) {
			int newIndex = index % this.getTabCount();
			// The first remaining tab is selected whichever tab was removed.
			selectTab(0);
		}

		return true;
    }
	
	public oz.viewer.control.PageView getCurrent() {
		
		if (selectedPage == null) {
			// With no pinned page, an empty list or no selection yields null; otherwise the tab
			// index doubles as the list index.
			if (pages.size() <= 0 || currentIndex == -1) {
				return null;
			}
			return (oz.viewer.control.PageView)pages.get(getCurrentIndex());
		}
		
		return selectedPage;
	}
	
	int getCurrentIndex() {
		return currentIndex;
	}

	int indexOfPage(oz.viewer.control.PageView view) {
		return pages.indexOf(view);
	}

	public oz.viewer.control.PageView get(int idx) {
		return (oz.viewer.control.PageView)pages.get(idx);
	}
	
	public int getCount() {
		return pages.size();
	}

	/**
	 * Appends without selecting: the view goes into the list and gets a new last tab titled by its
	 * model. The scroll pane must wrap view.canvas directly, because selectTab reads it back as
	 * the viewport's first component cast to PagePanel.
	 */
	public void setCurrent(oz.viewer.control.PageView view) {
		pages.add(view);
		
		JScrollPane scroller = new JScrollPane(view.canvas);
		ViewerUtil.setupScrollPane(scroller, viewer);
		scroller.addComponentListener(this);    
		scroller.addMouseWheelListener(this);
		// Only the vertical bar is observed, so horizontal scrolling never reaches
		// onScrollAdjusted.
		scroller.getVerticalScrollBar().addAdjustmentListener(this);
		
		addScrollTab(scroller,view.getModel().getTitle());
	}
	
	
	
	private int addScrollTab(JScrollPane pane, String text) {
		this.addTab(text, pane);
		return this.getTabCount()-1;
	}
	
	/**
	 * Selects the view's tab and then pins the view; the order matters because selectTab clears
	 * selectedPage.
	 */
	public void remove(oz.viewer.control.PageView view) {
        selectPage(view);
        selectedPage = view;
	}
	
	void selectPage(oz.viewer.control.PageView view) {
		selectTab(indexOfPage(view));
	}

	void selectTab(int i) {
		// Raised for the switch, so paintComponent skips its fill.
		updating = true;
		
		if (viewer.viewer.getCurrentPage() != null) {
			// A background colour of -1 in the pending page info means none is given, so a fixed
			// fallback colour is used instead.
			if (viewer.viewer.getCurrentPage().peekPendingResult().getPageInfo().getBackgroundColor() != -1) {
				this.setBackground(new Color(viewer.viewer.getCurrentPage().peekPendingResult().getPageInfo().getBackgroundColor()));
			} else {
				this.setBackground(new Color(15790320));
			}
		}
		
		// Repeat requests for the current tab stop here. This also absorbs the stateChanged
		// callback fired by setSelectedIndex further down, since currentIndex already equals i by
		// then.
		if (currentIndex == i) {
			return;
		}
		
		previousIndex = currentIndex;
		currentIndex = i;
		selectedPage = null;

		// On the first selection previousIndex is -1, so getScrollPane returns null and the
		// old-tab block is skipped.
		JScrollPane oldScroller = getScrollPane(previousIndex);
		
		Point2 oldOffet = new Point2(0.0, 0.0);
		
		ReportPage oldShape = null;
		PageModel oldModel = null;
		
		if (oldScroller != null) {		
			oz.viewer.control.PageView oldPage = ((PagePanel)oldScroller.getViewport().getComponent(0)).view;
			if (oldPage.getModel() != null){
				
				oldModel = oldPage.getModel().getPageModel(true);
				// An anchor shape is captured only in fit-width or fit-page mode with a layout
				// mode other than 1; oldOffet is passed to resolveShapeAt and later handed to
				// alignShape.
				if (oldModel != null && (oldModel.isFitWidth() || oldModel.isFitPage()) &&
						!(oldModel.getLayoutMode() == 1)) {
					oldShape = oldPage.resolveShapeAt(0, 0, oldOffet);				
				}
			}
			oldScroller.setVisible(false);
			oldScroller.setEnabled(false);				
		}
		
		JScrollPane scroller = getScrollPane(currentIndex);
		
		if (scroller != null) {
			scroller.setEnabled(true);
			scroller.setVisible(true);
			scroller.requestFocusInWindow();			
			oz.viewer.control.PageView newPage = ((PagePanel)scroller.getViewport().getComponent(0)).view;
			
			if (newPage.getModel() != null) {
				PageModel newModel = newPage.getModel().getPageModel(true);
				// keep the same shape in view when switching between tabs of one model
				if (oldModel == newModel && 
					oldModel != null && (oldModel.isFitWidth() || oldModel.isFitPage()) &&
					!(oldModel.getLayoutMode() == 1)) {
					
					newPage.alignShape(oldShape, 0, 0, oldOffet);
					
				}	
			}
		}
		
		// setSelectedIndex fires stateChanged, which calls selectTab again with the same i and
		// returns at the early check.
		this.setSelectedIndex(i);
		if (scroller != null) {
			((PagePanel)scroller.getViewport().getComponent(0)).view.requestRepaint();
			controller.setSelectedRange(((PagePanel)scroller.getViewport().getComponent(0)).view.getModel().getPageModel(true));
		}
		
		// While the exporter window is visible, it is re-enabled and re-run with
		// getPageCount(false) after every switch.
		if (controller.getExporter() != null && controller.getExporter().isVisible()) {
			int cnt = controller.getPageCount(false);
			controller.getExporter().setEnabled(true);
			controller.getExporter().runExport(true);
			controller.getExporter().export(cnt);				
		}
	}

	
	/**
	 * Negative indexes give null; every tab component is assumed to be a JScrollPane, as
	 * setCurrent creates them.
	 */
	private JScrollPane getScrollPane(int i) {
		if (i < 0) {
			return null;
		}
		return (JScrollPane)getComponentAt(i);
	}


	public void stateChanged(ChangeEvent e) {
		 selectTab(getSelectedIndex());
	}

	public void componentHidden(ComponentEvent event) {}
	public void componentMoved(ComponentEvent event) {}
	/**
	 * Any tab's scroll pane resizing resets the zoom of the current page, not necessarily the page
	 * inside that pane.
	 */
	public void componentResized(ComponentEvent event) {
		if (getCurrent() != null) {
			getCurrent().resetZoom();
		}
	}
	public void componentShown(ComponentEvent event) {}

	public void mouseWheelMoved(MouseWheelEvent wheel) {
		if (getCurrent() != null) {
			getCurrent().onWheelScrolled(wheel);
		}
		
	  }

	public void adjustmentValueChanged(AdjustmentEvent event) {	
		// get the currently selected page and let it take action
		if (getCurrent() != null) {		
			getCurrent().onScrollAdjusted(event);
		}
	}


	
}
