/*
 * Dispatches each action event from the viewer's toolbar, menu bar, shared tool objects and draw
 * panel to one command on a ViewerActions object. The event source is compared by identity against
 * every known control in a long if/else chain, and the first match decides the command. A second
 * chain for the draw panel runs afterwards, whether or not the first chain matched, unless
 * getDrawPanel() returns null. The handler keeps no state besides the viewer reference, and once
 * clear() drops it no further event may be delivered.
 */
package oz.viewer.form;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import oz.viewer.controller.ViewerActions;

/**
 * One listener instance serves every control it knows. Adding a control therefore means
 * registering this listener on it and also adding a branch for it below. A registered control with
 * no branch does nothing when it fires.
 */
public class ActionHandler implements ActionListener
{
	/**
	 * Source of every control compared below, reached through getToolPanel(),
	 * viewer.viewer.menuBar and getDrawPanel(), and target of every command. It is protected, so
	 * subclasses in other packages can read or replace it.
	 */
	protected ViewerActions viewer;
	
	/**
	 * Only stores the reference. The caller still has to add this object as an ActionListener to
	 * each control before actionPerformed is ever called.
	 */
	public ActionHandler(ViewerActions viewer)
	{
		this.viewer = viewer;
	}

	/**
	 * Drops the viewer reference. Afterwards actionPerformed throws NullPointerException at its
	 * first comparison, so controls must be detached or stop firing before this is called.
	 */
	public void clear()
	{
		viewer = null;
	}

	/**
	 * Walks the comparisons in order and runs the command of the first control equal to the event
	 * source. For example, a click on nextPageButton fails every earlier test, calls
	 * moveNextPage() and skips the rest of the first chain, but still goes through the draw-panel
	 * checks. Order only matters when one object appears in two conditions, because the earlier
	 * branch then always wins.
	 */
	public void actionPerformed(ActionEvent ae)
	{
		// Sources are compared with ==, so only the exact component instance matches.
		// DropDownButton zoom controls are matched through getButton(), and their null checks come
		// first because those fields may be unset. The static PaperSettings and DropDownButton
		// fields are shared by every handler and compared the same way.
		Object button = ae.getSource();
		
		// Many branches also accept an item of the menu bar (viewer.viewer.menuBar), so that item and its
		// toolbar twin run the same command. Keep each pair in one condition to keep them in step.
		if (viewer.getToolPanel().openButton == button || viewer.viewer.menuBar.openItem == button)
			viewer.openFileAction();
		else if (viewer.getToolPanel().saveButton == button || viewer.viewer.menuBar.saveItem == button)
			viewer.saveAction();
		else if (viewer.getToolPanel().printButton == button || viewer.viewer.menuBar.printItem == button)
			viewer.printAction();
		else if (viewer.getToolPanel().treeToggle == button || viewer.viewer.menuBar.treeItem == button)
			viewer.toggleTreeAction();
		else if (viewer.getToolPanel().thumbnailToggle == button || viewer.viewer.menuBar.thumbnailItem == button)
			viewer.toggleThumbnailsAction();
		else if (viewer.getToolPanel().refreshButton == button)
			viewer.refreshView();
		else if (viewer.getToolPanel().parameterButton == button)
			viewer.showParameterInfo();
		else if (viewer.getToolPanel().memoToggle == button)
			viewer.attachMemo();
		else if (viewer.getToolPanel().lineToggle == button)
			viewer.attachLine();
		else if (viewer.getToolPanel().arrowToggle == button)
			viewer.attachArrow();
		else if (viewer.getToolPanel().rectangleToggle == button)
			viewer.attachRectangle();
		else if (viewer.getToolPanel().circleToggle == button)
			viewer.attachCircle();
		else if (viewer.getToolPanel().checkmarkToggle == button)
			viewer.attachCheckmark();
		else if (viewer.getToolPanel().dataButton == button)
			viewer.saveReportAction();
		else if (viewer.getToolPanel().findButton == button)
			viewer.showFindDialog();
		else if (viewer.getToolPanel().pageToggle == button)
			viewer.toggleNavigator();
		else if (viewer.viewer.menuBar.pageItem == button || viewer.getToolPanel().pageSetupButton == button)
			viewer.showPageSetup();
		else if (viewer.getToolPanel().infoButton == button || viewer.viewer.menuBar.infoItem == button)
			viewer.showAboutDialog();
		else if (viewer.getToolPanel().helpButton == button || viewer.viewer.menuBar.helpItem == button)
			viewer.showHelpMenu();
		else if (viewer.getToolPanel().closeButton == button || viewer.viewer.menuBar.closeItem == button)
			viewer.closeDocument();
		else if (viewer.getToolPanel().closeAllButton == button || viewer.viewer.menuBar.closeAllItem == button)
			viewer.closeAllAction();
			
		else if (viewer.getToolPanel().smallZoomButton != null && viewer.getToolPanel().smallZoomButton.getButton() == button)
			viewer.zoomOutAction();
		else if (PaperSettings.fitPageTool == button)
			viewer.zoomOut();
		else if (viewer.getToolPanel().bigZoomButton != null && viewer.getToolPanel().bigZoomButton.getButton() == button)
			viewer.zoomInAction();
		else if (PaperSettings.actualSizeTool == button)
			viewer.zoomIn();
		else if (viewer.viewer.menuBar.realSizeItem == button || DropDownButton.drawTool == button || PaperSettings.drawTool == button)
			viewer.viewNormal(false);
		else if (viewer.viewer.menuBar.screenItem == button || DropDownButton.memoTool == button || PaperSettings.memoTool == button)
			viewer.viewFitToFrame(false);
		else if (viewer.viewer.menuBar.widthItem == button || DropDownButton.outlineTool == button || PaperSettings.outlineTool == button)
			viewer.viewFitToWidth(false);
		else if (viewer.viewer.menuBar.contentsItem == button || DropDownButton.sidebarTool == button || PaperSettings.sidebarTool == button)
			viewer.viewFitToContents(false);
		else if (viewer.viewer.menuBar.printWidthItem == button || DropDownButton.searchTool == button || PaperSettings.searchTool == button)
			viewer.viewPrintSize(false);

		else if (viewer.viewer.menuBar.singlePageItem == button || DropDownButton.zoomInTool == button || PaperSettings.zoomInTool == button)
			viewer.selectSinglePageLayout();
		else if (viewer.viewer.menuBar.singlePageContinuousItem == button || DropDownButton.zoomOutTool == button || PaperSettings.zoomOutTool == button)
			viewer.selectSinglePageContinuousLayout();
		else if (viewer.viewer.menuBar.continuousItem == button || DropDownButton.actualSizeTool == button || PaperSettings.pageUpTool == button)
			viewer.selectContinuousLayout();
			
		else if (viewer.getToolPanel().fullUpButton == button) viewer.scrollToTop();
		else if (viewer.getToolPanel().upButton == button) viewer.scrollUp();
		else if (viewer.getToolPanel().downButton == button) viewer.scrollDown();
		else if (viewer.getToolPanel().fullDownButton == button) viewer.scrollToBottom();
		else if (viewer.getToolPanel().fullLeftEditButton == button) viewer.scrollToLeftEnd();
		else if (viewer.getToolPanel().leftEditButton == button) viewer.scrollLeft();
		else if (viewer.getToolPanel().rightEditButton == button) viewer.scrollRight();
		else if (viewer.getToolPanel().fullRightEditButton == button) viewer.scrollToRightEnd();


		else if (viewer.getToolPanel().nextPageButton == button) viewer.moveNextPage();
		else if (PaperSettings.fixedWidthTool == button) viewer.viewFitToWidth(false);
		else if (viewer.getToolPanel().lastPageButton == button) viewer.moveLastPage();
		else if (viewer.getToolPanel().previousPageButton == button) viewer.movePreviousPage();
		else if (PaperSettings.fixedHeightTool == button) viewer.viewFitToFrame(false);
		else if (viewer.getToolPanel().firstPageButton == button) viewer.moveFirstPage();


		else if (viewer.getToolPanel().toVerticalToggle == button) viewer.invertPageOrientation();
		else if (viewer.getToolPanel().searchParamButton == button) viewer.applyFormChanges();
		else if (viewer.getToolPanel().exitButton == button || viewer.viewer.menuBar.exitItem == button) viewer.exitAction();
		else if (viewer.getToolPanel().mailButton == button) viewer.mailAction();
		else if (viewer.getToolPanel().ozdButton == button) 	viewer.saveAsOzd();
		else if (viewer.getToolPanel().pdfButton == button) 	viewer.saveAsPdf();
		else if (viewer.getToolPanel().xlsButton == button) 	viewer.saveAsXls();
		else if (viewer.getToolPanel().xlsxButton == button) viewer.saveAsXlsx();
		else if (viewer.getToolPanel().nxlButton == button) 	viewer.saveAsNxl();
		else if (viewer.getToolPanel().cellButton == button) 	viewer.saveAsCell();
		else if (viewer.getToolPanel().docButton == button) 	viewer.saveAsDoc();
		else if (viewer.getToolPanel().pptButton == button) 	viewer.saveAsPpt();
		else if (viewer.getToolPanel().htmlButton == button) 	viewer.saveAsHtml();
		else if (viewer.getToolPanel().txtButton == button) 	viewer.saveAsTxt();
		else if (viewer.getToolPanel().csvButton == button) 	viewer.saveAsCsv();
		else if (viewer.getToolPanel().tifButton == button) 	viewer.saveAsTiff();
		else if (viewer.getToolPanel().svgButton == button) 	viewer.saveAsSvg();
		else if (viewer.getToolPanel().jpgButton == button) 	viewer.saveAsJpg();
		else if (viewer.getToolPanel().pngButton == button) 	viewer.saveAsPng();
		else if (viewer.getToolPanel().gifButton == button) 	viewer.saveAsGif();
		else if (viewer.getToolPanel().hmlButton == button) 	viewer.saveAsHwp();
		else if (viewer.getToolPanel().hml97Button == button)	viewer.saveAsHan97();
		else if (viewer.getToolPanel().mhtButton == button)  viewer.saveAsMht();
		
		else if (viewer.getToolPanel().normalZoomButton != null && viewer.getToolPanel().normalZoomButton.getButton() == button)
			viewer.resetZoomAction();
		else if (PaperSettings.fitWidthTool == button)
			viewer.resetZoom();			
			
		else if (viewer.getToolPanel().bankBookPrintButton == button)
			viewer.printBankbook();

		else if (viewer.getToolPanel().handModeToggle == button || viewer.viewer.menuBar.handModeItem == button || PaperSettings.handModeTool == button)
			viewer.useHandTool();
		else if (viewer.getToolPanel().editModeToggle == button || viewer.viewer.menuBar.editModeItem == button || PaperSettings.editModeTool == button)
			viewer.useEditTool();
		else if (viewer.getToolPanel().textSelectToggle == button || viewer.viewer.menuBar.textSelectItem == button || PaperSettings.textSelectTool == button)
			viewer.useTextSelectTool();
		else if (viewer.getToolPanel().commentModeToggle == button || viewer.viewer.menuBar.commentItem == button || PaperSettings.commentModeTool == button)
			viewer.enterPenMode();
		else if (viewer.getToolPanel().commentModeToggle == button)
			viewer.enterPenMode();
		
		else if (viewer.getToolPanel().singleFitButton == button)
			viewer.viewFitToFrameSinglePage();
		else if (viewer.getToolPanel().continuousFitButton == button)
			viewer.viewFitToWidthSinglePageContinuous();
		else if(viewer.getToolPanel().popupButton == button)
			viewer.showPopup();

        // Ends the method when there is no draw panel. The first chain has already run by then, so
        // this guard affects only the drawing controls below.
        if (viewer.getDrawPanel() == null) return;

		// Checked even when the first chain already matched, so an object registered both in a
		// toolbar slot and in a draw-panel slot would run two commands for one click.
		if (viewer.getDrawPanel().firstButton == button)
			viewer.onPenToggle();
		else if (viewer.getDrawPanel().previousButton == button)
			viewer.selectPenTool();
		else if (viewer.getDrawPanel().nextButton == button)
			viewer.selectHighlightTool();
		else if (viewer.getDrawPanel().lastButton == button)
			viewer.selectEraserTool();
		else if (viewer.getDrawPanel().zoomButton == button)
			viewer.confirmAndExecute();
		else if (viewer.getDrawPanel().rotateButton == button)
			viewer.setPenSize4();
		else if (viewer.getDrawPanel().handButton == button)
			viewer.setPenSize8();
		else if (viewer.getDrawPanel().selectButton == button)
			viewer.setPenSize12();
		else if (viewer.getDrawPanel().textButton == button)
			viewer.applyPenColor0();
		else if (viewer.getDrawPanel().drawButton == button)
			viewer.applyPenColor1();
		else if (viewer.getDrawPanel().memoButton == button)
			viewer.applyPenColor2();
		else if (viewer.getDrawPanel().outlineButton == button)
			viewer.applyPenColor3();
		else if (viewer.getDrawPanel().sidebarButton == button)
			viewer.applyPenColor4();
		else if (viewer.getDrawPanel().searchButton == button)
			viewer.applyPenColor5();
	}
}
