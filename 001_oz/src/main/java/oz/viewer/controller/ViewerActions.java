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
import oz.viewer.settings2.ViewerSettings;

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
	public void movePreviousPage()
	{
		this.viewer.navigateByCode(0);
	}

	/** "home", "home_all": the first page; with all, of the first report */
	public void moveFirstPage(boolean all)
	{
		if (all)
		{
			this.viewer.navigateReport("home_report");
		}
		this.viewer.navigateByCode(2);
	}

	/** "end", "end_all": the last page; with all, of the last report */
	public void moveLastPage(boolean all)
	{
		if (all)
		{
			this.viewer.navigateReport("end_report");
		}
		this.viewer.navigateByCode(3);
	}

	/** "movepage=n": shows page n (1-based), given as text, as command 1146 moves there */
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
		DocumentView doc = current();
		if (doc != null && doc.getNavigator() != null)
		{
			doc.getNavigator().getPageByPosition(n, true, true, false);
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

	/** "zoomout": one zoom step down, keeping the page in place (getZoomUp steps down, see roundZoom) */
	public void zoomOutAction()
	{
		DocumentView page = current();
		if (page != null)
		{
			page.mapPageMode(page.getZoomUp());
		}
	}

	/** "zoomin": one zoom step up, keeping the page in place */
	public void zoomInAction()
	{
		DocumentView page = current();
		if (page != null)
		{
			page.mapPageMode(page.getZoomDown());
		}
	}

	/** "resetzoom" */
	public void resetZoomAction()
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
				page.peekPendingResult().getViewOptions().setPrintScale(mode);
				page.applyZoomAtPercent(page.getZoom(), true, mode);
			}
			return;
		}
		PageCollection pages = this.viewer.getPages();
		for (int i = 0; i < pages.getCount(); i++)
		{
			DocumentView page = pages.get(i).getModel();
			if (page != null)
			{
				page.peekPendingResult().getViewOptions().setPrintScale(mode);
				page.applyZoomAtPercent(page.getZoom(), true, mode);
			}
		}
	}

	/** "viewnormal" */
	public void viewNormal(boolean all)
	{
		applyZoomMode(100, all);
	}

	/** "viewfittoframe" */
	public void viewFitToFrame(boolean all)
	{
		applyZoomMode(101, all);
	}

	/** "viewfittowidth" */
	public void viewFitToWidth(boolean all)
	{
		applyZoomMode(102, all);
	}

	/** "viewfittocontents" */
	public void viewFitToContents(boolean all)
	{
		applyZoomMode(103, all);
	}

	/** "viewprintsize" */
	public void viewPrintSize(boolean all)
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
	public void scrollToTop()
	{
		scroll(true, HOME);
	}

	/** "vprev" */
	public void scrollUp()
	{
		scroll(true, PREV);
	}

	/** "vnext" */
	public void scrollDown()
	{
		scroll(true, NEXT);
	}

	/** "vend" */
	public void scrollToBottom()
	{
		scroll(true, END);
	}

	/** "hhome" */
	public void scrollToLeftEnd()
	{
		scroll(false, HOME);
	}

	/** "hprev" */
	public void scrollLeft()
	{
		scroll(false, PREV);
	}

	/** "hnext" */
	public void scrollRight()
	{
		scroll(false, NEXT);
	}

	/** "hend" */
	public void scrollToRightEnd()
	{
		scroll(false, END);
	}
	// ---------------------------------------------------------------- further actions by command

	/** "end" through the last-page button */
	public void moveLastPage()
	{
		moveLastPage(false);
	}

	/** "home" through the first-page button */
	public void moveFirstPage()
	{
		moveFirstPage(false);
	}

	/** the zoom-out entry of the paper menu, as the small zoom button */
	public void zoomOut()
	{
		zoomOutAction();
	}

	/** the zoom-in entry of the paper menu, as the big zoom button */
	public void zoomIn()
	{
		zoomInAction();
	}

	/** the reset-zoom entry of the paper menu, as the normal zoom button */
	public void resetZoom()
	{
		resetZoomAction();
	}

	/**
	 * "print": the shown report is put in print mode (viewer.mode=print, the bit PrintDispatcher
	 * prints by) and printed as it is, silently (print.mode=silent) or through the print dialog
	 */
	public void printAction()
	{
		DocumentView page = current();
		if (page != null)
		{
			page.peekPendingResult().getViewerOptions().setOutputFlags("print");
			this.viewer.prepareDocument(page, false);
		}
	}

	/** "bankbookprint" */
	public void printBankbook()
	{
		if (current() != null)
		{
			this.viewer.printBankbook();
		}
	}

	/** "about", the info button */
	public void showAboutDialog()
	{
		new AboutDialog(this.viewer).setVisible(true);
	}

	/** "closeall" */
	public void closeAllReports(boolean skipEvent)
	{
		this.viewer.closeAllPages();
	}

	/** "close_except_first_report" */
	public void closeAllButFirstReport()
	{
		PageCollection pages = this.viewer.getPages();
		for (int i = pages.getCount() - 1; i > 0; i--)
		{
			DocumentView page = pages.get(i).getModel();
			if (page != null)
			{
				this.viewer.closePage(page);
			}
		}
		if (pages.getCount() > 0 && pages.get(0).getModel() != null)
		{
			this.viewer.selectReport(pages.get(0).getModel().getSavedIndex());
		}
	}

	/** "save": the formats the report's export options list */
	public void saveAction()
	{
		saveAs(-1);
	}

	/** saves the current report in the format with the given ExportOptions.FORMAT_EXTENSIONS code */
	private void saveAs(int format)
	{
		DocumentView page = current();
		ExportController exporter = page == null ? null : this.viewer.getExportController(true);
		if (exporter == null)
		{
			return;
		}
		exporter.setDocument(page);
		exporter.export(format < 0 ? "" : (String) ExportOptions.FORMAT_EXTENSIONS.get(format), true);
	}

	/** "saveozd" */
	public void saveAsOzd() { saveAs(11); }
	/** "savepdf" */
	public void saveAsPdf() { saveAs(3); }
	/** "savexls" */
	public void saveAsXls() { saveAs(0); }
	/** "savexlsx" */
	public void saveAsXlsx() { saveAs(23); }
	/** the nxl button */
	public void saveAsNxl() { saveAs(17); }
	/** the cell button */
	public void saveAsCell() { saveAs(29); }
	/** "savedoc" */
	public void saveAsDoc() { saveAs(2); }
	/** "savedocx" */
	public void saveAsDocx() { saveAs(31); }
	/** "saveppt" */
	public void saveAsPpt() { saveAs(1); }
	/** "savepptx" */
	public void saveAsPptx() { saveAs(34); }
	/** "savehtml" */
	public void saveAsHtml() { saveAs(8); }
	/** "savetxt" */
	public void saveAsTxt() { saveAs(4); }
	/** "savecsv" */
	public void saveAsCsv() { saveAs(5); }
	/** "savetiff" */
	public void saveAsTiff() { saveAs(10); }
	/** "savesvg" */
	public void saveAsSvg() { saveAs(6); }
	/** "savejpg" */
	public void saveAsJpg() { saveAs(9); }
	/** "savepng" */
	public void saveAsPng() { saveAs(24); }
	/** "savegif" */
	public void saveAsGif() { saveAs(25); }
	/** "savehwp" */
	public void saveAsHwp() { saveAs(15); }
	/** "savehwpx" */
	public void saveAsHwpx() { saveAs(32); }
	/** "saveodt" */
	public void saveAsOdt() { saveAs(33); }
	/** the hml97 button */
	public void saveAsHan97() { saveAs(16); }
	/** "savemht" */
	public void saveAsMht() { saveAs(19); }

	/** page layout mode of the renderer (PageManager.setMode): 1 one page, 0x10 continuous */
	private void applyLayout(int mode, boolean all)
	{
		if (!all)
		{
			setLayout(current(), mode);
			return;
		}
		PageCollection pages = this.viewer.getPages();
		for (int i = 0; i < pages.getCount(); i++)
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
	public void setSinglePageLayout(boolean all) { applyLayout(1, all); }
	/** "singlepagecontinuous" */
	public void setSinglePageContinuousLayout(boolean all) { applyLayout(17, all); }
	/** "continuous" */
	public void setContinuousLayout(boolean all) { applyLayout(16, all); }
	/** the single-page entry of the layout menus */
	public void selectSinglePageLayout() { setSinglePageLayout(false); }
	/** the single-page-continuous entry of the layout menus */
	public void selectSinglePageContinuousLayout() { setSinglePageContinuousLayout(false); }
	/** the continuous entry of the layout menus */
	public void selectContinuousLayout() { setContinuousLayout(false); }

	/** "viewfittoframe_singlepage" */
	public void viewFitToFrameSinglePage()
	{
		setSinglePageLayout(false);
		viewFitToFrame(false);
	}

	/** "viewfittowidth_singlepagecontinuous" */
	public void viewFitToWidthSinglePageContinuous()
	{
		setSinglePageContinuousLayout(false);
		viewFitToWidth(false);
	}

	public void selectSingleFitToFrame() { viewFitToFrameSinglePage(); }

	public void selectContinuousFitToWidth() { viewFitToWidthSinglePageContinuous(); }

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
	public void showFindDialog()
	{
		if (current() == null)
		{
			return;
		}
		if (this.viewer.bookmarkPanel == null)
		{
			this.viewer.bookmarkPanel = new oz.viewer.dialogs.SearchDialog("", 1, this);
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
	public void refreshCommentBar(boolean all)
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
		refreshCommentBar(false);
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
		refreshCommentBar(false);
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
		refreshCommentBar(false);
	}

	public void applyPenColor0() { applyPenColor(0); }
	public void applyPenColor1() { applyPenColor(1); }
	public void applyPenColor2() { applyPenColor(2); }
	public void applyPenColor3() { applyPenColor(3); }
	public void applyPenColor4() { applyPenColor(4); }
	public void applyPenColor5() { applyPenColor(5); }
	// ---------------------------------------------------------------- control states (CommandListener 2127)

	/** toolbar settings of the current report; null without one */
	private oz.viewer.settings2.ToolbarSettings bar()
	{
		DocumentView page = current();
		return page == null || page.peekPendingResult() == null ? null : page.peekPendingResult().getToolbarSettings();
	}

	/** enables the controls while a report is open and its toolbar flags (bit 2) allow them */
	private void enable(int flags, java.awt.Component... controls)
	{
		boolean on = current() != null && (flags & 2) == 0;
		for (int i = 0; i < controls.length; i++)
		{
			if (controls[i] != null)
			{
				controls[i].setEnabled(on);
			}
		}
	}

	private void enable(java.awt.Component... controls)
	{
		enable(0, controls);
	}

	private void select(boolean on, javax.swing.AbstractButton... buttons)
	{
		for (int i = 0; i < buttons.length; i++)
		{
			if (buttons[i] != null)
			{
				buttons[i].setSelected(on);
			}
		}
	}

	private oz.viewer.form.MainMenu menu()
	{
		return this.viewer.menuBar;
	}

	private int zoomMode()
	{
		DocumentView page = current();
		return page == null ? -1 : page.peekPendingResult().getOptions().getViewMode();
	}

	private int layoutMode()
	{
		DocumentView page = current();
		return page == null || page.getRenderer() == null ? -1 : page.getRenderer().getMode();
	}

	private int toolMode()
	{
		DocumentView page = current();
		return page == null || page.getLayer() == null ? -1 : page.getLayer().getToolMode();
	}

	private int flags(int kind)
	{
		oz.viewer.settings2.ToolbarSettings b = bar();
		if (b == null)
		{
			return 0;
		}
		switch (kind)
		{
			case 0: return b.getOpenFlags();
			case 1: return b.getSaveFlags();
			case 2: return b.getPrintFlags();
			case 3: return b.getTreeFlags();
			case 4: return b.getThumbnailFlags();
			case 5: return b.getRefreshFlags();
			case 6: return b.getMemoFlags();
			case 7: return b.getLineFlags();
			case 8: return b.getArrowFlags();
			case 9: return b.getRectFlags();
			case 10: return b.getCircleFlags();
			case 11: return b.getCheckmarkFlags();
			case 12: return b.getDataFlags();
			case 13: return b.getFindFlags();
			case 14: return b.getPagePanelFlags();
			case 15: return b.getInfoFlags();
			case 16: return b.getHelpFlags();
			case 17: return b.getCloseFlags();
			case 18: return b.getCloseAllFlags();
			case 19: return b.getHandModeFlags();
			case 20: return b.getEditModeFlags();
			case 21: return b.getTextSelectModeFlags();
			case 22: return b.getHorizontalFlags();
			case 23: return b.getFitToFrameFlags();
			case 24: return b.getFitToWidthFlags();
			default: return b.getPageLabelFlags();
		}
	}

	/** the page number input */
	public void updatePageNumberField() { enable(getToolPanel().pageNumberField); }
	/** the vertical scroll buttons: top, up, down, bottom */
	public void updateFullUpButton() { enable(getToolPanel().fullUpButton); }
	public void updateUpButton() { enable(getToolPanel().upButton); }
	public void updateDownButton() { enable(getToolPanel().downButton); }
	public void updateFullDownButton() { enable(getToolPanel().fullDownButton); }
	/** the horizontal scroll buttons: leftmost, left, right, rightmost */
	public void updateFullLeftEditButton() { enable(getToolPanel().fullLeftEditButton); }
	public void updateLeftEditButton() { enable(getToolPanel().leftEditButton); }
	public void updateRightEditButton() { enable(getToolPanel().rightEditButton); }
	public void updateFullRightEditButton() { enable(getToolPanel().fullRightEditButton); }
	/** the memo tools */
	public void updateMemoToggle() { enable(flags(6), getToolPanel().memoToggle); }
	public void updateLineToggle() { enable(flags(7), getToolPanel().lineToggle); }
	public void updateArrowToggle() { enable(flags(8), getToolPanel().arrowToggle); }
	public void updateRectangleToggle() { enable(flags(9), getToolPanel().rectangleToggle); }
	public void updateCircleToggle() { enable(flags(10), getToolPanel().circleToggle); }
	public void updateCheckmarkToggle() { enable(flags(11), getToolPanel().checkmarkToggle); }
	/** "savedm" */
	public void updateDataButton() { enable(flags(12), getToolPanel().dataButton); }
	public void updateRefreshButton() { enable(flags(5), getToolPanel().refreshButton); }
	/** "bankbookprint" */
	public void updateBankBookPrintButton() { enable(getToolPanel().bankBookPrintButton); }
	public void updateSaveButton() { enable(flags(1), getToolPanel().saveButton); }
	/** "navigator" */
	public void updatePageToggle() { enable(flags(14), getToolPanel().pageToggle); }
	public void updatePrintButton() { enable(flags(2), getToolPanel().printButton); }
	public void updateParameterButton() { enable(getToolPanel().parameterButton); }
	/** the tool mode toggles: hand 1, edit 2, text selection 3, comment */
	public void updateHandModeToggle() { enable(flags(19), getToolPanel().handModeToggle); select(toolMode() == 1, getToolPanel().handModeToggle); }
	public void updateEditModeToggle() { enable(flags(20), getToolPanel().editModeToggle); select(toolMode() == 2, getToolPanel().editModeToggle); }
	public void updateTextSelectToggle() { enable(flags(21), getToolPanel().textSelectToggle); select(toolMode() == 3, getToolPanel().textSelectToggle); }
	public void updateCommentModeToggle() { enable(getToolPanel().commentModeToggle); }
	public void updateToVerticalToggle() { enable(flags(22), getToolPanel().toVerticalToggle); }
	public void updatePageSetupButton() { enable(getToolPanel().pageSetupButton); }
	public void updateCloseButton() { enable(flags(17), getToolPanel().closeButton); }
	public void updateCloseAllButton() { enable(flags(18), getToolPanel().closeAllButton); }
	public void updateInfoButton() { enable(flags(15), getToolPanel().infoButton); }
	public void updateFindButton() { enable(flags(13), getToolPanel().findButton); }
	public void updateSearchParamButton() { enable(getToolPanel().searchParamButton); }
	public void updateHelpButton() { enable(flags(16), getToolPanel().helpButton); }
	public void updatePopupButton() { enable(getToolPanel().popupButton); }
	public void updateExitButton() { enable(getToolPanel().exitButton); }
	public void updateMailButton() { enable(getToolPanel().mailButton); }
	/** the save-as buttons, one format each */
	public void updateOzdButton() { enable(flags(1), getToolPanel().ozdButton); }
	public void updatePdfButton() { enable(flags(1), getToolPanel().pdfButton); }
	public void updateXlsButton() { enable(flags(1), getToolPanel().xlsButton); }
	public void updateXlsxButton() { enable(flags(1), getToolPanel().xlsxButton); }
	public void updateNxlButton() { enable(flags(1), getToolPanel().nxlButton); }
	public void updateCellButton() { enable(flags(1), getToolPanel().cellButton); }
	public void updateDocButton() { enable(flags(1), getToolPanel().docButton); }
	public void updatePptButton() { enable(flags(1), getToolPanel().pptButton); }
	public void updateHtmlButton() { enable(flags(1), getToolPanel().htmlButton); }
	public void updateCsvButton() { enable(flags(1), getToolPanel().csvButton); }
	public void updateTxtButton() { enable(flags(1), getToolPanel().txtButton); }
	public void updateJpgButton() { enable(flags(1), getToolPanel().jpgButton); }
	public void updatePngButton() { enable(flags(1), getToolPanel().pngButton); }
	public void updateGifButton() { enable(flags(1), getToolPanel().gifButton); }
	public void updateTifButton() { enable(flags(1), getToolPanel().tifButton); }
	public void updateSvgButton() { enable(flags(1), getToolPanel().svgButton); }
	public void updateHmlButton() { enable(flags(1), getToolPanel().hmlButton); }
	public void updateHml97Button() { enable(flags(1), getToolPanel().hml97Button); }
	public void updateMhtButton() { enable(flags(1), getToolPanel().mhtButton); }
	public void updatePageButtons() { enable(getToolPanel().firstPageButton, getToolPanel().previousPageButton, getToolPanel().nextPageButton, getToolPanel().lastPageButton); }
	public void updateOpenButton() { enable(flags(0), getToolPanel().openButton); }
	public void updateThumbnailsMenu() { enable(flags(4), getToolPanel().thumbnailToggle); if (menu() != null) enable(flags(4), menu().thumbnailItem); }
	public void updateOutlineMenu() { enable(flags(3), getToolPanel().treeToggle); if (menu() != null) enable(flags(3), menu().treeItem); }
	public void updateVerticalTextAction() { DocumentView page = current(); select(page != null && page.isFirstPageEnabled(), getToolPanel().toVerticalToggle); }
	/** the zoom mode entries of the menu bar */
	public void updateRealSizeItem() { if (menu() != null) { enable(menu().realSizeItem); select(zoomMode() == 100, menu().realSizeItem); } }
	public void updateScreenItem() { if (menu() != null) { enable(menu().screenItem); select(zoomMode() == 101, menu().screenItem); } }
	public void updateWidthItem() { if (menu() != null) { enable(menu().widthItem); select(zoomMode() == 102, menu().widthItem); } }
	public void updateContentsItem() { if (menu() != null) { enable(menu().contentsItem); select(zoomMode() == 103, menu().contentsItem); } }
	public void updatePrintWidthItem() { if (menu() != null) { enable(menu().printWidthItem); select(zoomMode() == 104, menu().printWidthItem); } }
	public void updateWindowMenuItem() { if (menu() != null) enable(menu().pageItem, menu().closeItem, menu().closeAllItem, menu().saveItem, menu().printItem); }
	public void updateHandModeItem() { if (menu() != null) { enable(flags(19), menu().handModeItem); select(toolMode() == 1, menu().handModeItem); } }
	public void updateEditModeItem() { if (menu() != null) { enable(flags(20), menu().editModeItem); select(toolMode() == 2, menu().editModeItem); } }
	public void updateTextSelectItem() { if (menu() != null) { enable(flags(21), menu().textSelectItem); select(toolMode() == 3, menu().textSelectItem); } }
	public void updateCommentItemSelection() { if (menu() != null) select(toolMode() == 4, menu().commentItem); }
	public void updateCommentItem() { if (menu() != null) enable(menu().commentItem); }
	/** the page layout entries of the menu bar: 1, 17, 16 */
	public void updateSinglePageItem() { if (menu() != null) { enable(menu().singlePageItem); select(layoutMode() == 1, menu().singlePageItem); } }
	public void updateSinglePageContinuousItem() { if (menu() != null) { enable(menu().singlePageContinuousItem); select(layoutMode() == 17, menu().singlePageContinuousItem); } }
	public void updateContinuousItem() { if (menu() != null) { enable(menu().continuousItem); select(layoutMode() == 16, menu().continuousItem); } }
	public void updateSingleFitButton() { enable(flags(23), getToolPanel().singleFitButton); }
	public void updateContinuousFitButton() { enable(flags(24), getToolPanel().continuousFitButton); }
	public void updateHelpMenuItems() { if (menu() != null) enable(menu().helpItem, menu().infoItem); }
	// ---------------------------------------------------------------- panels, tools and modes

	/** memo tool chosen on the toolbar: 80 memo, 83 rectangle, 84 circle, 85 line, 86 arrow, 90 checkmark; 0 none */
	private int memoTool;

	public int getMemoTool()
	{
		return this.memoTool;
	}

	/** memos are read from a report only while a memo tool may be used, as the toolbar settings allow */
	public boolean isMemoEnabled()
	{
		return (flags(6) & 2) == 0;
	}

	/** the zoom box follows the zoom of the report shown */
	public boolean isZoomSync()
	{
		return getToolPanel() != null;
	}

	public void setCurrentPage(DocumentView page)
	{
		refreshDocument(page);
	}

	/** the pen of the current report's comment options */
	public void setPenEnabled(boolean on)
	{
		DocumentView page = current();
		if (page != null)
		{
			page.peekPendingResult().getCommentOptions().setPenEnabled(on);
		}
	}

	private void selectTool(int type, javax.swing.AbstractButton button)
	{
		this.memoTool = this.memoTool == type ? 0 : type;
		PageToolbar bar = getToolPanel();
		if (bar != null)
		{
			select(false, bar.memoToggle, bar.lineToggle, bar.arrowToggle, bar.rectangleToggle, bar.circleToggle, bar.checkmarkToggle);
		}
		select(this.memoTool == type, button);
	}

	/** "attachmemo" */
	public void attachMemo() { selectTool(80, getToolPanel() == null ? null : getToolPanel().memoToggle); }
	/** "attachrectangle" */
	public void attachRectangle() { selectTool(83, getToolPanel() == null ? null : getToolPanel().rectangleToggle); }
	/** "attachcircle" */
	public void attachCircle() { selectTool(84, getToolPanel() == null ? null : getToolPanel().circleToggle); }
	/** "attachline" */
	public void attachLine() { selectTool(85, getToolPanel() == null ? null : getToolPanel().lineToggle); }
	/** "attacharrow" */
	public void attachArrow() { selectTool(86, getToolPanel() == null ? null : getToolPanel().arrowToggle); }
	/** "attachcheckmark" */
	public void attachCheckmark() { selectTool(90, getToolPanel() == null ? null : getToolPanel().checkmarkToggle); }
	public void selectRectTool() { attachRectangle(); }
	public void selectCircleTool() { attachCircle(); }
	public void selectLineTool() { attachLine(); }
	public void selectArrowTool() { attachArrow(); }
	public void selectCheckmarkTool() { attachCheckmark(); }

	/** tool mode of the current report (ViewerSettings.toolModes): 1 hand, 2 edit, 3 text selection */
	private void setToolMode(int mode)
	{
		DocumentView page = current();
		if (page == null)
		{
			return;
		}
		page.peekPendingResult().getViewerOptions().setToolMode((String) ViewerSettings.toolModes.get(mode));
		if (page.getLayer() != null)
		{
			page.getLayer().setToolMode(mode);
		}
		if (page.getSession() != null)
		{
			page.getSession().applyMode();
		}
		new CommandListener(this.viewer, 2127).actionPerformed(null);
	}

	/** "handtool" */
	public void useHandTool() { setToolMode(1); }
	/** "edittool" */
	public void useEditTool() { setToolMode(2); }
	/** "textselecttool" */
	public void useTextSelectTool() { setToolMode(3); }
	public void toggleHandMode() { useHandTool(); }
	public void toggleEditMode() { useEditTool(); }
	public void toggleTextSelectMode() { useTextSelectTool(); }

	/** the comment (pen) mode, as "show_commentbar_all" */
	public void enterPenMode()
	{
		this.viewer.startFormMode();
		refreshCommentBar(false);
	}

	/** the pen toggle of the comment bar: shows or hides the bar */
	public void onPenToggle()
	{
		if (commentOptions().isCommentBarShown())
		{
			this.viewer.stopFormMode();
		}
		else
		{
			this.viewer.startFormMode();
		}
		refreshCommentBar(false);
	}

	/** "commentbar_clear_all": clears the comments of the pages shown */
	public void onConfirmAction()
	{
		DocumentView page = current();
		if (page != null)
		{
			this.viewer.showPage(page, 0, false);
		}
	}

	public void confirmAndExecute()
	{
		onConfirmAction();
		refreshCommentBar(false);
	}

	/** the comment bar, then every toolbar and menu state, again */
	public void refreshEditState(boolean all, boolean states)
	{
		refreshCommentBar(all);
		if (states)
		{
			new CommandListener(this.viewer, 2127).actionPerformed(null);
		}
	}

	/** "showtree": the tree beside the pages */
	public void toggleTreeAction()
	{
		oz.viewer.console.TreeRowView split = this.viewer.pageView;
		if (split != null)
		{
			split.setTreeVisible(!split.isOpen());
			select(split.isOpen(), getToolPanel() == null ? null : getToolPanel().treeToggle);
		}
	}

	/** "showthumbnail": the thumbnails of the current report */
	public void toggleThumbnailsAction()
	{
		DocumentView page = current();
		if (page == null)
		{
			return;
		}
		ViewerSettings options = page.peekPendingResult().getViewerOptions();
		options.setShowThumbnails(!options.isShowThumbnails());
		select(options.isShowThumbnails(), getToolPanel() == null ? null : getToolPanel().thumbnailToggle);
		this.viewer.refreshCurrent(true);
	}

	/** "navigator": the floating navigator */
	public void toggleNavigator()
	{
		if (this.viewer.toolBar != null)
		{
			this.viewer.toolBar.setVisible(!this.viewer.toolBar.isVisible());
			// the navigator opens on the current report (selectReport hands it on only when a report is picked)
			if (this.viewer.toolBar.isVisible() && current() != null)
				this.viewer.toolBar.setDocument(current().getNavigator());
		}
		syncPanelToggle();
	}

	public void toggleSidebar()
	{
		toggleNavigator();
	}

	/** the navigator toggle shows whether the navigator is open */
	public void syncPanelToggle()
	{
		select(this.viewer.toolBar != null && this.viewer.toolBar.isVisible(), getToolPanel() == null ? null : getToolPanel().pageToggle);
	}

	/** "help", F1: the host gets the Help command */
	public void showHelpMenu()
	{
		this.viewer.sendCommand("Help", "");
	}

	public void openHelp()
	{
		showHelpMenu();
	}

	/** "pagesetup" */
	public void showPageSetup()
	{
		DocumentView page = current();
		if (page != null)
		{
			new oz.viewer.dialogs.MarginDialog(page, this.viewer).setVisible(true);
		}
	}

	/** "inputparam": the report's information and parameters */
	public void showParameterInfo()
	{
		if (current() != null)
		{
			this.viewer.showInfoWindow(false);
		}
	}

	/** "parameter": runs the report again with the parameters entered */
	public void applyFormChanges()
	{
		if (current() != null)
		{
			this.viewer.refreshCurrent(false);
		}
	}

	/** "mail": the host gets the Mail command with the report name */
	public void mailAction()
	{
		DocumentView page = current();
		if (page != null)
		{
			this.viewer.sendCommand("Mail", page.getDisplayName());
		}
	}

	/** "inversepaper": turns the paper of the current report and lays it out again */
	public void invertPageOrientation()
	{
		DocumentView page = current();
		if (page == null)
		{
			return;
		}
		oz.viewer.settings2.PrintOptions print = page.peekPendingResult().getPrintOptions();
		print.setInversePaper(!print.isInversePaper());
		this.viewer.refreshCurrent(true);
	}

	/** "savedm": the data of the current report (hdm) */
	public void saveReportAction()
	{
		saveAs(13);
	}

	/**
	 * exports the report in the format its export options name, without a dialog; percent is the
	 * size the pages go out at, and the callers always pass 100, the export's own size
	 */
	public void exportReport(DocumentView page, int percent)
	{
		ExportController exporter = page == null ? null : this.viewer.getExportController(true);
		if (exporter == null)
		{
			return;
		}
		exporter.setDocument(page);
		exporter.exportDefault();
	}

	/** "zoom=n", "zoom_all=n" */
	public void setZoomAndRefresh(int zoom, boolean all)
	{
		PageCollection pages = this.viewer.getPages();
		for (int i = 0; i < (all ? pages.getCount() : 1); i++)
		{
			DocumentView page = all ? pages.get(i).getModel() : current();
			if (page != null)
			{
				page.applyZoom(zoom, true);
			}
		}
	}

	/** "minzoom=n", "minzoom_all=n" */
	public void setMinZoom(int zoom, boolean all)
	{
		PageCollection pages = this.viewer.getPages();
		for (int i = 0; i < (all ? pages.getCount() : 1); i++)
		{
			DocumentView page = all ? pages.get(i).getModel() : current();
			if (page != null)
			{
				page.peekPendingResult().getViewerOptions().setMinZoom((double) zoom);
			}
		}
	}

	/** "maxzoom=n", "maxzoom_all=n" */
	public void setMaxZoom(int zoom, boolean all)
	{
		PageCollection pages = this.viewer.getPages();
		for (int i = 0; i < (all ? pages.getCount() : 1); i++)
		{
			DocumentView page = all ? pages.get(i).getModel() : current();
			if (page != null)
			{
				page.peekPendingResult().getViewerOptions().setMaxZoom((double) zoom);
			}
		}
	}

	/** the Exit of the File menu and of the toolbar: closes the viewer's window as its close box does (an event queued after the click) */
	public void exitAction()
	{
		if (this.viewer.frame != null)
		{
			java.awt.Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new java.awt.event.WindowEvent(this.viewer.frame, java.awt.event.WindowEvent.WINDOW_CLOSING));
		}
	}

	/** the popup menu at the popup button */
	public void showPopup()
	{
		PageToolbar bar = getToolPanel();
		if (bar != null && bar.popupButton != null && this.viewer.getPageView() != null)
		{
			new oz.viewer.form.ViewerPopupMenu(this.viewer).showAt(0, bar.popupButton.getHeight(), bar.popupButton);
		}
	}

	/** copies the input values of the current report as xml ("copyxml") */
	public void copyInputXml()
	{
		DocumentView page = current();
		if (page != null)
		{
			copyText(this.viewer.getPageMemo(page));
		}
	}

	/** copies the input values of the current report as json ("copyjson") */
	public void copyInputJson()
	{
		DocumentView page = current();
		if (page != null)
		{
			copyText(this.viewer.getPageTable(page));
		}
	}

	private static void copyText(String text)
	{
		java.awt.datatransfer.StringSelection data = new java.awt.datatransfer.StringSelection(text == null ? "" : text);
		java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().setContents(data, data);
	}

	/** a page label entry is offered when the report's layer holds a page label */
	public boolean hasPageLabel(DocumentView page)
	{
		return page != null && page.getLayer() != null && page.getLayer().children.size() > 0;
	}

	/** paper turning is offered for a report that is shown */
	public boolean canToggleHorizontal(DocumentView page)
	{
		return page != null && page.getSession() != null;
	}

	/** true when the page was closed while the export ran (the export then keeps its format) */
	public static boolean checkPageClose(ViewerActions actions, ExportController exporter, DocumentView page)
	{
		exporter.setDocument(page);
		return actions.viewer.getPages().getCount() == 0 || page.getSession() == null;
	}
	/** the toolbars and menus show the state of the given report */
	public void update(DocumentView page)
	{
		refreshDocument(page);
		new CommandListener(this.viewer, 2127).actionPerformed(null);
	}
}
