package oz.viewer.controller;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.core.BarcodeException;

/**
 * CommandListener
 * ActionListener that dispatches commands by command ID: drains the
 * command queue, posts a message, or refreshes the state of all toolbar
 * and menu actions of the ReportController.
 */
class CommandListener implements ActionListener {

    /**
     * Set to 0 first and then overwritten, so commandId always ends up holding the constructor
     * argument.
     */
    private int commandId = 0;
    final ReportController owner;

    public CommandListener(ReportController owner, int commandId) {
        super();

        this.owner = owner;
        this.commandId = 0;

        this.commandId = commandId;
    }

    /**
     * 81 drains the command queue, 1 posts message 28, and 2127 refreshes every action state. Any
     * other ID does nothing.
     */
    public void actionPerformed(ActionEvent e) {

        if (commandId == 81) {
            owner.drainCommandQueue();

        } else {
            if (this.commandId == 1) {
                owner.postMessage(28, oz.viewer.resource.Messages.getMessage("61036"));

            } else {
                if (this.commandId == 2127) {
                    // Each update call queries the context again to enable, disable or toggle one
                    // control. They run in this fixed order. One exception aborts all the calls
                    // after it, and it is only printed through the debug stack trace, so later
                    // controls keep their old state.
                    try {
                        owner.context.updateZoomInputState();
                        owner.context.updateToolbarButtonG();
                        owner.context.updateToolbarButtonF();
                        owner.context.updateToolbarButtonD();
                        owner.context.updateToolbarButtonC();
                        owner.context.updateToolbarButtonJ();
                        owner.context.updateToolbarButtonI();

                        owner.context.updateToolbarButtonH();
                        owner.context.updateToolbarButtonE();

                        owner.context.updateSplitPaneActions();
                        owner.context.updateAlignActions();
                        owner.context.updateShapeActions();
                        owner.context.updateFillAction();
                        owner.context.updateLineAction();
                        owner.context.updateShadowAction();
                        owner.context.updateCopyAction();
                        owner.context.updateGridAction();
                        owner.context.updateRulerAction();
                        owner.context.updateExportAction();
                        owner.context.updateSidePanelToggle();
                        owner.context.updatePrintAction();
                        owner.context.updateEditToggle();
                        owner.context.updateToggleU();
                        owner.context.updateToggleV();
                        owner.context.updateToggleW();
                        owner.context.updateToggleY();
                        owner.context.updateToggleX();
                        owner.context.updatePrintButton();
                        owner.context.updateLockAction();
                        owner.context.updateRedoAction();
                        owner.context.updateLockLayout();
                        owner.context.updateSearchButton();
                        owner.context.updateAttachmentButton();
                        owner.context.updateNoteAction();
                        owner.context.updateEraseButton();
                        owner.context.updateTextBoxAction();
                        owner.context.updateStampButton();
                        owner.context.updateActionButtonZ();
                        owner.context.updateActionButtonX();
                        owner.context.updateActionButtonY();
                        owner.context.updateActionButtonZ2();
                        owner.context.updateActionButtonAA();
                        owner.context.updateActionButtonAB();
                        owner.context.updateActionButtonV();
                        owner.context.updateActionButtonAD();
                        owner.context.updateActionButtonAF();
                        owner.context.updateActionButtonAE();
                        owner.context.updateActionButtonAK();
                        owner.context.updateActionButtonAG();
                        owner.context.updateActionButtonAH();
                        owner.context.updateActionButtonAI();
                        owner.context.updateActionButtonAJ();
                        owner.context.updateActionButtonAC();
                        owner.context.updateActionButtonAL();
                        owner.context.updateActionButtonAM();
                        owner.context.updateActionButtonAN();
                        owner.context.updateActionButtonAO();
                        owner.context.updateContentButtonU();
                        owner.context.updateThumbnailsMenu();
                        owner.context.updateOutlineMenu();
                        owner.context.updateVerticalTextAction();
                        owner.context.updateZoomMenuItem100();
                        owner.context.updateZoomMenuItem101();
                        owner.context.updateZoomMenuItem102();
                        owner.context.updateZoomMenuItem103();
                        owner.context.updateZoomMenuItem104();
                        owner.context.updateWindowMenuItem();
                        owner.context.updateSelectionToggle();
                        owner.context.updateViewToggle();
                        owner.context.updateHighlightToggle();
                        owner.context.updateBookmarkToggle();
                        owner.context.updateNoteToggle();
                        owner.context.updateLayoutMenuItem1();
                        owner.context.updateLayoutMenuItem17();
                        owner.context.updateLayoutMenuItem16();
                        owner.context.updateReportButton();
                        owner.context.updateReportButtonAs();
                        owner.context.updateContentButtonR();

                    } catch (Exception d) {
                        BarcodeException.printStackTrace_Debug(d);
                    }
                }
            }
        }
    }


}
