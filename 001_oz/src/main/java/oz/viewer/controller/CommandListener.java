/*
 * Binds one integer command ID at construction and picks one of three branches of the owning
 * ReportController on each action event. ID 81 drains the command queue. ID 1 posts message 28
 * with a localized text. ID 2127 asks the controller's context to refresh the toolbar buttons,
 * toggles and menu items in a fixed sequence. Any other ID does nothing. The listener keeps no
 * state beyond the ID and owner, so one instance can serve repeated events of the same command.
 */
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
     * Chosen once per instance; actionPerformed compares it with 81, 1 and 2127 and ignores any
     * other value.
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
     * Checks ID 81 first, then 1, then 2127, so at most one branch runs per event; the ActionEvent
     * itself is never read.
     */
    public void actionPerformed(ActionEvent e) {

        if (commandId == 81) {
            owner.drainCommandQueue();

        } else {
            if (this.commandId == 1) {
                // Message code 28 and resource key 61036 are passed as they stand; the text is
                // looked up from the message resources at the moment of the event, not at
                // construction.
                owner.postMessage(28, oz.viewer.resource.Messages.getMessage("61036"));

            } else {
                if (this.commandId == 2127) {
                    // One try block wraps the whole refresh sequence, so an exception from any
                    // update skips the remaining updates; the error is only printed as a debug
                    // stack trace and the listener returns normally.
                    try {
                        // Page navigation controls come first: the page number field, the up/down
                        // buttons, then the left and right edit buttons.
                        owner.context.updatePageNumberField();
                        owner.context.updateFullUpButton();
                        owner.context.updateUpButton();
                        owner.context.updateDownButton();
                        owner.context.updateFullDownButton();
                        owner.context.updateFullLeftEditButton();
                        owner.context.updateLeftEditButton();

                        owner.context.updateRightEditButton();
                        owner.context.updateFullRightEditButton();

                        // Drawing toggles for memo, line, arrow, rectangle, circle and checkmark
                        // follow, then the data, refresh, print, save, mode and window command
                        // buttons.
                        owner.context.updateMemoToggle();
                        owner.context.updateLineToggle();
                        owner.context.updateArrowToggle();
                        owner.context.updateRectangleToggle();
                        owner.context.updateCircleToggle();
                        owner.context.updateCheckmarkToggle();
                        owner.context.updateDataButton();
                        owner.context.updateRefreshButton();
                        owner.context.updateBankBookPrintButton();
                        owner.context.updateSaveButton();
                        owner.context.updatePageToggle();
                        owner.context.updatePrintButton();
                        owner.context.updateParameterButton();
                        owner.context.updateHandModeToggle();
                        owner.context.updateEditModeToggle();
                        owner.context.updateTextSelectToggle();
                        owner.context.updateCommentModeToggle();
                        owner.context.updateToVerticalToggle();
                        owner.context.updatePageSetupButton();
                        owner.context.updateCloseButton();
                        owner.context.updateCloseAllButton();
                        owner.context.updateInfoButton();
                        owner.context.updateFindButton();
                        owner.context.updateSearchParamButton();
                        owner.context.updateHelpButton();
                        owner.context.updatePopupButton();
                        owner.context.updateExitButton();
                        // Export buttons, one per output type, from mail through MHT.
                        owner.context.updateMailButton();
                        owner.context.updateOzdButton();
                        owner.context.updatePdfButton();
                        owner.context.updateXlsButton();
                        owner.context.updateXlsxButton();
                        owner.context.updateNxlButton();
                        owner.context.updateCellButton();
                        owner.context.updateDocButton();
                        owner.context.updatePptButton();
                        owner.context.updateHtmlButton();
                        owner.context.updateCsvButton();
                        owner.context.updateTxtButton();
                        owner.context.updateJpgButton();
                        owner.context.updatePngButton();
                        owner.context.updateGifButton();
                        owner.context.updateTifButton();
                        owner.context.updateSvgButton();
                        owner.context.updateHmlButton();
                        owner.context.updateHml97Button();
                        owner.context.updateMhtButton();
                        owner.context.updatePageButtons();
                        // Menus and view items come last: thumbnails, outline, zoom and fit items,
                        // mode items, page layout items and the help menu.
                        owner.context.updateOpenButton();
                        owner.context.updateThumbnailsMenu();
                        owner.context.updateOutlineMenu();
                        owner.context.updateVerticalTextAction();
                        owner.context.updateRealSizeItem();
                        owner.context.updateScreenItem();
                        owner.context.updateWidthItem();
                        owner.context.updateContentsItem();
                        owner.context.updatePrintWidthItem();
                        owner.context.updateWindowMenuItem();
                        owner.context.updateHandModeItem();
                        owner.context.updateEditModeItem();
                        owner.context.updateTextSelectItem();
                        owner.context.updateCommentItemSelection();
                        owner.context.updateCommentItem();
                        owner.context.updateSinglePageItem();
                        owner.context.updateSinglePageContinuousItem();
                        owner.context.updateContinuousItem();
                        owner.context.updateSingleFitButton();
                        owner.context.updateContinuousFitButton();
                        owner.context.updateHelpMenuItems();

                    } catch (Exception d) {
                        BarcodeException.printStackTrace_Debug(d);
                    }
                }
            }
        }
    }


}
