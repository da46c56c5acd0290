package oz.viewer.controller;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import oz.viewer.console.PageToolbar;
import oz.viewer.console.PenToolbar;
import oz.viewer.control.PageView;
import oz.viewer.dialogs.AboutDialog;
import oz.viewer.document.DocumentView;
import oz.viewer.export.ExportController;
import oz.viewer.form.ActionHandler;
import oz.viewer.pages.PageCollection;
import oz.viewer.settings2.ExportOptions;

/**
 * The viewer's actions as the toolbars, menus, keys and viewer commands (CommandHandler) call
 * them, carried out on the controller and its current document. commandHandler is the listener
 * the toolbar and menu items report to.
 * The command each action serves (CommandHandler.execute) gives its meaning: moveNextPage is
 * "next", zoomOutAction "prev", switchReportForward "home", switchReport "end", fitPageAction
 * "zoomout", actualSizeAction "zoomin", fitWidthAction "resetzoom", enableUnderline/Italic/Bold/
 * Strike "vhome"/"vprev"/"vnext"/"vend", disableUnderline/Italic/Bold/Strike
 * "hhome"/"hprev"/"hnext"/"hend", setViewMode100..104 the zoom modes "viewnormal",
 * "viewfittoframe", "viewfittowidth", "viewfittocontents", "viewprintsize".
 */
public class ViewerActions
{
	public ReportController viewer;
	public ActionHandler commandHandler;

	public ViewerActions(ReportController viewer)
	{
		this.viewer = viewer;
		this.commandHandler = new ActionHandler(this);
	}

	/** the page toolbar */
	public PageToolbar getToolPanel()
	{
		return this.viewer.getToolbar();
	}

	/** the pen (drawing) toolbar */
	public PenToolbar getDrawPanel()
	{
		return this.viewer.getScroller();
	}

	private DocumentView current()
	{
		return this.viewer.getCurrentPage();
	}

	// ---------------------------------------------------------------- pages and reports

	/** "next" */
	public void moveNextPage()
	{
		this.viewer.navigateByCode(1);
	}

	/** "prev" */
	public void zoomOutAction()
	{
		this.viewer.navigateByCode(0);
	}

	/** "home", "home_all": the first page; with all, of the first report */
	public void switchReportForward(boolean all)
	{
		if (all)
		{
			this.viewer.navigateReport("home_report");
		}
		this.viewer.navigateByCode(2);
	}

	/** "end", "end_all": the last page; with all, of the last report */
	public void switchReport(boolean all)
	{
		if (all)
		{
			this.viewer.navigateReport("end_report");
		}
		this.viewer.navigateByCode(3);
	}

	/** "movepage=n": shows page n, given as text */
	public void goToPage(String page, boolean ignoreCommand)
	{
		int n;
		try
		{
			n = Integer.parseInt(page.trim());
		}
		catch (NumberFormatException e)
		{
			return;
		}
		this.viewer.setPage(n);
	}

	/** "refresh" */
	public void refreshView()
	{
		this.viewer.refreshCurrent(false);
	}

	/** "close" */
	public void closeDocument()
	{
		DocumentView page = current();
		if (page != null)
		{
			this.viewer.closePage(page);
		}
	}

	public void closeAllAction()
	{
		this.viewer.closeAllPages();
	}

	// ---------------------------------------------------------------- zoom

	/** "zoomout": one zoom step down, keeping the page in place */
	public void fitPageAction()
	{
		DocumentView page = current();
		if (page != null)
		{
			page.mapPageMode(page.getZoomDown());
		}
	}

	/** "zoomin": one zoom step up, keeping the page in place */
	public void actualSizeAction()
	{
		DocumentView page = current();
		if (page != null)
		{
			page.mapPageMode(page.getZoomUp());
		}
	}

	/** "resetzoom" */
	public void fitWidthAction()
	{
		DocumentView page = current();
		if (page != null)
		{
			page.resetZoom();
		}
	}

	private void applyZoomMode(int mode, boolean all)
	{
		if (!all)
		{
			DocumentView page = current();
			if (page != null)
			{
				page.applyZoomAtPercent(page.getZoom(), true, mode);
			}
			return;
		}
		PageCollection pages = this.viewer.getPages();
		for (int i = 0; i < pages.size(); i++)
		{
			DocumentView page = pages.get(i).getModel();
			if (page != null)
			{
				page.applyZoomAtPercent(page.getZoom(), true, mode);
			}
		}
	}

	/** "viewnormal" */
	public void setViewMode100(boolean all)
	{
		applyZoomMode(100, all);
	}

	/** "viewfittoframe" */
	public void setViewMode101(boolean all)
	{
		applyZoomMode(101, all);
	}

	/** "viewfittowidth" */
	public void setViewMode102(boolean all)
	{
		applyZoomMode(102, all);
	}

	/** "viewfittocontents" */
	public void setViewMode103(boolean all)
	{
		applyZoomMode(103, all);
	}

	/** "viewprintsize" */
	public void setViewMode104(boolean all)
	{
		applyZoomMode(104, all);
	}

	// ---------------------------------------------------------------- scrolling the view

	private static final int HOME = 0;
	private static final int PREV = 1;
	private static final int NEXT = 2;
	private static final int END = 3;

	/** scrolls the current view one block (a visible width or height) or to an end */
	private void scroll(boolean vertical, int how)
	{
		DocumentView page = current();
		PageView view = page == null ? null : page.getSession();
		if (view == null)
		{
			return;
		}
		JScrollPane pane = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, view.canvas);
		if (pane == null)
		{
			return;
		}
		JScrollBar bar = vertical ? pane.getVerticalScrollBar() : pane.getHorizontalScrollBar();
		Rectangle visible = view.canvas.getVisibleRect();
		int block = vertical ? visible.height : visible.width;
		int value = bar.getValue();
		switch (how)
		{
			case HOME:
				value = bar.getMinimum();
				break;
			case PREV:
				value -= block;
				break;
			case NEXT:
				value += block;
				break;
			default:
				value = bar.getMaximum() - bar.getVisibleAmount();
				break;
		}
		Point at = new Point(vertical ? visible.x : value, vertical ? value : visible.y);
		view.setViewLocation(at);
		view.syncPage();
		view.requestRepaint();
	}

	/** "vhome" */
	public void enableUnderline()
	{
		scroll(true, HOME);
	}

	/** "vprev" */
	public void enableItalic()
	{
		scroll(true, PREV);
	}

	/** "vnext" */
	public void enableBold()
	{
		scroll(true, NEXT);
	}

	/** "vend" */
	public void enableStrike()
	{
		scroll(true, END);
	}

	/** "hhome" */
	public void disableUnderline()
	{
		scroll(false, HOME);
	}

	/** "hprev" */
	public void disableItalic()
	{
		scroll(false, PREV);
	}

	/** "hnext" */
	public void disableBold()
	{
		scroll(false, NEXT);
	}

	/** "hend" */
	public void disableStrike()
	{
		scroll(false, END);
	}
	// ---------------------------------------------------------------- further actions by command

	/** "end" through the last-page button */
	public void movePreviousPage()
	{
		switchReport(false);
	}

	/** "home" through the first-page button */
	public void zoomInAction()
	{
		switchReportForward(false);
	}

	/** the zoom-out entry of the paper menu, as the small zoom button */
	public void fitPage()
	{
		fitPageAction();
	}

	/** the zoom-in entry of the paper menu, as the big zoom button */
	public void actualSize()
	{
		actualSizeAction();
	}

	/** the reset-zoom entry of the paper menu, as the normal zoom button */
	public void fitWidth()
	{
		fitWidthAction();
	}

	/** "print" */
	public void printAction()
	{
		DocumentView page = current();
		if (page != null)
		{
			this.viewer.prepareDocument(page, false);
		}
	}

	/** "bankbookprint" */
	public void updateRulerToggle()
	{
		if (current() != null)
		{
			this.viewer.printBankbook();
		}
	}

	/** "about", the info button */
	public void launchOptionsDialog()
	{
		new AboutDialog(this.viewer).setVisible(true);
	}

	/** "closeall" */
	public void closeAllReports(boolean skipEvent)
	{
		this.viewer.closeAllPages();
	}

	/** "close_except_first_report" */
	public void activateFirstReport()
	{
		PageCollection pages = this.viewer.getPages();
		for (int i = pages.size() - 1; i > 0; i--)
		{
			DocumentView page = pages.get(i).getModel();
			if (page != null)
			{
				this.viewer.closePage(page);
			}
		}
		if (pages.size() > 0 && pages.get(0).getModel() != null)
		{
			this.viewer.selectReport(pages.get(0).getModel().getSavedIndex());
		}
	}

	/** "save": the formats the report's export options list */
	public void resetZoomAction()
	{
		saveAs(-1);
	}

	/** saves the current report in the format with the given ExportOptions.FORMAT_EXTENSIONS code */
	private void saveAs(int format)
	{
		DocumentView page = current();
		ExportController exporter = page == null ? null : this.viewer.getInfoPanel(true);
		if (exporter == null)
		{
			return;
		}
		exporter.setDocument(page);
		exporter.export(format < 0 ? "" : (String) ExportOptions.FORMAT_EXTENSIONS.get(format), true);
	}

	/** "saveozd" */
	public void selectScreenTool11() { saveAs(11); }
	/** "savepdf" */
	public void selectScreenTool3() { saveAs(3); }
	/** "savexls" */
	public void selectScreenTool0() { saveAs(0); }
	/** "savexlsx" */
	public void selectScreenTool23() { saveAs(23); }
	/** the nxl button */
	public void selectScreenTool17() { saveAs(17); }
	/** the cell button */
	public void selectScreenTool29() { saveAs(29); }
	/** "savedoc" */
	public void selectScreenTool2() { saveAs(2); }
	/** "savedocx" */
	public void selectScreenTool31() { saveAs(31); }
	/** "saveppt" */
	public void selectScreenTool1() { saveAs(1); }
	/** "savepptx" */
	public void selectScreenTool34() { saveAs(34); }
	/** "savehtml" */
	public void selectScreenTool8() { saveAs(8); }
	/** "savetxt" */
	public void selectScreenTool4() { saveAs(4); }
	/** "savecsv" */
	public void selectScreenTool5() { saveAs(5); }
	/** "savetiff" */
	public void selectScreenTool10() { saveAs(10); }
	/** "savesvg" */
	public void selectScreenTool6() { saveAs(6); }
	/** "savejpg" */
	public void selectScreenTool9() { saveAs(9); }
	/** "savepng" */
	public void selectScreenTool24() { saveAs(24); }
	/** "savegif" */
	public void selectScreenTool25() { saveAs(25); }
	/** "savehwp" */
	public void selectScreenTool15() { saveAs(15); }
	/** "savehwpx" */
	public void selectScreenTool32() { saveAs(32); }
	/** "saveodt" */
	public void selectScreenTool33() { saveAs(33); }
	/** the hml97 button */
	public void selectScreenTool16() { saveAs(16); }
	/** "savemht" */
	public void selectScreenTool19() { saveAs(19); }

	/** page layout mode of the renderer (PageManager.setMode): 1 one page, 0x10 continuous */
	private void applyLayout(int mode, boolean all)
	{
		if (!all)
		{
			setLayout(current(), mode);
			return;
		}
		PageCollection pages = this.viewer.getPages();
		for (int i = 0; i < pages.size(); i++)
		{
			setLayout(pages.get(i).getModel(), mode);
		}
	}

	private static void setLayout(DocumentView page, int mode)
	{
		if (page == null || page.getRenderer() == null)
		{
			return;
		}
		page.getRenderer().setMode(mode);
		if (page.getSession() != null)
		{
			page.getSession().applyMode();
		}
	}

	/** "singlepage" */
	public void setLayout1(boolean all) { applyLayout(1, all); }
	/** "singlepagecontinuous" */
	public void setLayout17(boolean all) { applyLayout(17, all); }
	/** "continuous" */
	public void setLayout16(boolean all) { applyLayout(16, all); }
	/** the single-page entry of the layout menus */
	public void selectLayout1() { setLayout1(false); }
	/** the single-page-continuous entry of the layout menus */
	public void selectLayout17() { setLayout17(false); }
	/** the continuous entry of the layout menus */
	public void resetSelectionTool() { setLayout16(false); }

	/** "viewfittoframe_singlepage" */
	public void selectZoomPreset101()
	{
		setLayout1(false);
		setViewMode101(false);
	}

	/** "viewfittowidth_singlepagecontinuous" */
	public void selectZoomPreset102()
	{
		setLayout17(false);
		setViewMode102(false);
	}

	public void selectSingleFitToFrame() { selectZoomPreset101(); }

	public void selectContinuousFitToWidth() { selectZoomPreset102(); }

	/** design mode on or off for the current report */
	public void setDesignMode(boolean on)
	{
		if (on)
		{
			this.viewer.enableDesignMode();
		}
		else
		{
			this.viewer.disableDesignMode();
		}
	}

	/** form input mode on or off */
	public void setInputMode(boolean on)
	{
		if (on)
		{
			this.viewer.startFormMode();
		}
		else
		{
			this.viewer.stopFormMode();
		}
	}

	/** shows the page info of the given report again */
	public void refreshDocument(DocumentView page)
	{
		if (page != null)
		{
			this.viewer.refreshPageInfo(page);
		}
	}
	/** the chooser filter for files with the given extension */
	public javax.swing.filechooser.FileFilter getFileFilter(String extension)
	{
		return new javax.swing.filechooser.FileNameExtensionFilter(extension.toUpperCase() + " (*." + extension + ")", extension);
	}

	/** "open": picks a saved document (ozd) and opens it */
	public void openFileAction()
	{
		javax.swing.JFileChooser chooser = new javax.swing.JFileChooser();
		chooser.setFileFilter(getFileFilter((String) ExportOptions.FORMAT_EXTENSIONS.get(11)));
		if (chooser.showOpenDialog(this.viewer.frame) != javax.swing.JFileChooser.APPROVE_OPTION)
		{
			return;
		}
		try
		{
			this.viewer.openUrl(chooser.getSelectedFile().getPath());
		}
		catch (java.io.IOException e)
		{
			app.core.OZ.SEND_ERROR(e.getMessage());
		}
	}

	/** "find" */
	public void showEditPanel()
	{
		if (current() == null)
		{
			return;
		}
		if (this.viewer.bookmarkPanel == null)
		{
			this.viewer.bookmarkPanel = new oz.viewer.dialogs.SearchDialog("", 0, this);
		}
		this.viewer.bookmarkPanel.setVisible(true);
	}
	/** binds the viewer's shortcut keys (see KeyCommandAction) on the controller's content panel */
	public void registerKeyBindings()
	{
		javax.swing.JComponent panel = this.viewer.contentPane2;
		if (panel == null)
		{
			return;
		}
		javax.swing.InputMap keys = panel.getInputMap(javax.swing.JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		javax.swing.ActionMap actions = panel.getActionMap();
		int ctrl = java.awt.event.InputEvent.CTRL_MASK;
		int[][] bindings = {
			{ java.awt.event.KeyEvent.VK_F, ctrl }, { java.awt.event.KeyEvent.VK_Z, ctrl }, { java.awt.event.KeyEvent.VK_F1, 0 },
			{ java.awt.event.KeyEvent.VK_O, ctrl }, { java.awt.event.KeyEvent.VK_P, ctrl }, { java.awt.event.KeyEvent.VK_S, ctrl },
			{ java.awt.event.KeyEvent.VK_A, ctrl }, { java.awt.event.KeyEvent.VK_A, ctrl | java.awt.event.InputEvent.SHIFT_MASK },
			{ java.awt.event.KeyEvent.VK_C, ctrl }, { java.awt.event.KeyEvent.VK_ESCAPE, 0 }, { java.awt.event.KeyEvent.VK_HOME, 0 },
			{ java.awt.event.KeyEvent.VK_END, 0 }, { java.awt.event.KeyEvent.VK_ENTER, 0 }, { java.awt.event.KeyEvent.VK_DELETE, 0 } };
		for (int i = 0; i < bindings.length; i++)
		{
			String name = "OZKey" + bindings[i][0];
			keys.put(javax.swing.KeyStroke.getKeyStroke(bindings[i][0], bindings[i][1]), name);
			actions.put(name, new KeyCommandAction(this, bindings[i][0]));
		}
	}
	/** shows the comment (pen) toolbar as the comment options now say */
	public void refreshScreenTool(boolean all)
	{
		PenToolbar bar = getDrawPanel();
		if (bar != null)
		{
			bar.updateSettings(this.viewer.getSettings().getCommentOptions());
			bar.repaint();
		}
	}
	private oz.viewer.settings2.CommentProps commentOptions()
	{
		return this.viewer.getSettings().getCommentOptions();
	}

	private void selectPen(String name)
	{
		commentOptions().setSelectedPen(name);
		refreshScreenTool(false);
	}

	/** "commentbar_pen_all", the pen button */
	public void onPenAction() { selectPen("pen"); }
	public void selectPenTool() { selectPen("pen"); }
	/** "commentbar_highlightpen_all", the highlighter button */
	public void onHighlightAction() { selectPen("highlightpen"); }
	public void selectHighlightTool() { selectPen("highlightpen"); }
	/** "commentbar_eraser_all", the eraser button */
	public void onEraserAction() { selectPen("eraser"); }
	public void selectEraserTool() { selectPen("eraser"); }

	/** thickness of the pen or highlighter that is selected */
	private void setPenSize(int size)
	{
		if (commentOptions().isHighlighterSelected())
		{
			commentOptions().setHighlightPenThickness(size);
		}
		else
		{
			commentOptions().setPenThickness(size);
		}
		refreshScreenTool(false);
	}

	public void setPenSize4() { setPenSize(4); }
	public void setPenSize8() { setPenSize(8); }
	public void setPenSize12() { setPenSize(12); }

	/** the index-th color the toolbar offers for the selected pen or highlighter */
	private void applyPenColor(int index)
	{
		oz.viewer.settings2.CommentProps options = commentOptions();
		boolean highlighter = options.isHighlighterSelected();
		app.core.ObjectList colors = highlighter ? options.getHighlighterColors() : options.getPenColors();
		if (index >= colors.size())
		{
			return;
		}
		if (highlighter)
		{
			options.setHighlightPenColor((String) colors.get(index));
		}
		else
		{
			options.setPenColor((String) colors.get(index));
		}
		refreshScreenTool(false);
	}

	public void applyPenColor0() { applyPenColor(0); }
	public void applyPenColor1() { applyPenColor(1); }
	public void applyPenColor2() { applyPenColor(2); }
	public void applyPenColor3() { applyPenColor(3); }
	public void applyPenColor4() { applyPenColor(4); }
	public void applyPenColor5() { applyPenColor(5); }
}
