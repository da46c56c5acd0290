/*
 * A non-modal, fixed-size tool window that shows the current position in a page navigator and lets
 * the user move through it. setDocument attaches a PageNavigator, registers the dialog as its
 * listener and reads its PageModel. refresh and updateState then rewrite three read-only text
 * fields from that model and enable or disable twelve navigation buttons. actionPerformed routes
 * button clicks to movement calls on the navigator. A structure panel below the fields can be
 * toggled and is told the current page index. Each button's enabled and disabled icons are loaded
 * on the first call to its icon setter and then reused.
 */
package oz.viewer.dialogs;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import app.core.OZ;
import app.client.shape.ReportPage;
import oz.viewer.controller.ViewerActions;
import oz.viewer.control.PageNavigator;
import oz.viewer.layout.PageModel;
import oz.viewer.resource.Messages;
import oz.viewer.form.ViewerUtil;

public class NavigationDialog extends JDialog implements ActionListener, ComponentListener, WindowListener {
    protected ViewerActions controller;
    protected PageNavigator document;
    /**
     * Taken from document in setDocument. refresh, updateState and the non-blank branches of the
     * label setters read it, so a non-null navigator must have been set first.
     */
    protected PageModel pageInfo;
    protected ViewerContainerPanel structureView;
    /**
     * Set only by toggleStructure. While it is true, refresh reloads the structure panel and
     * setStructureEnabled and setStructureVisible pass visibility through.
     */
    protected boolean structureVisible;
    /**
     * Enabled and disabled icon pairs, each null until its setter first runs and then kept for
     * later calls.
     */
    private ImageIcon firstEnabledIcon;
    private ImageIcon firstDisabledIcon;
    private ImageIcon prevSheetEnabledIcon;
    private ImageIcon prevSheetDisabledIcon;
    private ImageIcon prevPageEnabledIcon;
    private ImageIcon prevPageDisabledIcon;
    private ImageIcon nextPageEnabledIcon;
    private ImageIcon nextPageDisabledIcon;
    private ImageIcon nextSheetEnabledIcon;
    private ImageIcon nextSheetDisabledIcon;
    private ImageIcon lastEnabledIcon;
    private ImageIcon lastDisabledIcon;
    private ImageIcon zoomInEnabledIcon;
    private ImageIcon zoomInDisabledIcon;
    private ImageIcon zoomOutEnabledIcon;
    private ImageIcon zoomOutDisabledIcon;
    private ImageIcon rotateEnabledIcon;
    private ImageIcon rotateDisabledIcon;
    private ImageIcon fitEnabledIcon;
    private ImageIcon fitDisabledIcon;
    private ImageIcon saveEnabledIcon;
    private ImageIcon saveDisabledIcon;
    private ImageIcon printEnabledIcon;
    private ImageIcon printDisabledIcon;
    public JTextField pageField = new JTextField();
    public JTextField sheetField = new JTextField();
    public JTextField positionField = new JTextField();
    public JButton nextSheetButton = new JButton();
    public JButton nextPageButton = new JButton();
    public JButton saveButton = new JButton();
    public JButton structureButton = new JButton();
    public JButton firstButton = new JButton();
    public JButton fitButton = new JButton();
    public JButton zoomInButton = new JButton();
    public JButton prevPageButton = new JButton();
    public JButton prevSheetButton = new JButton();
    public JButton rotateButton = new JButton();
    public JButton lastButton = new JButton();
    public JButton zoomOutButton = new JButton();
    public JButton printButton = new JButton();

    public NavigationDialog(ViewerActions controller) {
        // Owned by the viewer window, so the dialog is tied to that frame rather than
        // free-standing.
        super(controller.viewer.window);
        this.controller = controller;
        this.setVisible(false);
        this.setResizable(false);
        this.setModal(false);
        this.setSize(new Dimension(235, 335));
        this.setTitle(ViewerUtil.localize("32791"));
        this.setLayout(null);
        this.addComponentListener(this);
        // Components use absolute bounds that chain downward: button panel from 10 to 170, info
        // panel 175 to 275, structure button 280 to 300, structure panel from 310.
        JPanel buttonPanel = new JPanel();
        buttonPanel.setBounds(10, 10, 210, 160);
        buttonPanel.setLayout(null);
        buttonPanel.setBorder(ViewerUtil.raisedBorder);
        this.add(buttonPanel);
        // Button rows sit at y = 10, 30, 70, 110 and 130 inside the panel. The 30-wide, 20-high
        // buttons take x positions 10, 40, 90, 140 and 170.
        int y = 10;
        this.placeButton(buttonPanel, this.prevSheetButton, 10, y);
        this.placeButton(buttonPanel, this.prevPageButton, 90, y);
        this.placeButton(buttonPanel, this.firstButton, 170, y);
        y += 20;
        this.placeButton(buttonPanel, this.nextPageButton, 90, y);
        y += 40;
        this.placeButton(buttonPanel, this.nextSheetButton, 10, y);
        this.placeButton(buttonPanel, this.lastButton, 40, y);
        this.placeButton(buttonPanel, this.zoomInButton, 140, y);
        this.placeButton(buttonPanel, this.zoomOutButton, 170, y);
        y += 40;
        this.placeButton(buttonPanel, this.printButton, 90, y);
        y += 20;
        this.placeButton(buttonPanel, this.rotateButton, 10, y);
        this.placeButton(buttonPanel, this.saveButton, 90, y);
        this.placeButton(buttonPanel, this.fitButton, 170, y);
        JPanel infoPanel = new JPanel();
        infoPanel.setBounds(10, buttonPanel.getY() + buttonPanel.getHeight() + 5, 210, 100);
        infoPanel.setLayout(null);
        infoPanel.setBorder(ViewerUtil.raisedBorder);
        this.add(infoPanel);
        y = 10;
        // Field rows are 30 pixels apart starting at 10, and each label text is localized by key.
        this.placeField(infoPanel, this.sheetField, 90, y, ViewerUtil.localize("1046"));
        y += 30;
        this.placeField(infoPanel, this.pageField, 90, y, ViewerUtil.localize("1042"));
        y += 30;
        this.placeField(infoPanel, this.positionField, 90, y, ViewerUtil.localize("61066"));
        this.structureButton.setBounds(10, infoPanel.getY() + infoPanel.getHeight() + 5, 210, 20);
        this.structureButton.setText(ViewerUtil.localize("report.structure.view.text"));
        this.structureButton.addActionListener(this);
        this.add(this.structureButton);
        this.structureView = new ViewerContainerPanel(this);
        this.structureView.setBounds(5, this.structureButton.getY() + this.structureButton.getHeight() + 10, 220, 150);
        this.structureView.init();
        this.add(this.structureView);
        // Making the structure button the default means Enter toggles the structure panel.
        this.getRootPane().setDefaultButton(this.structureButton);
        ViewerUtil.registerEscapeKey(this);
    }

    /**
     * Every navigation button starts disabled and reports to actionPerformed; updateState later
     * enables the ones that apply.
     */
    private void placeButton(JPanel panel, JButton button, int x, int y) {
        button.setSize(30, 20);
        button.setLocation(x, y);
        button.addActionListener(this);
        button.setEnabled(false);
        panel.add(button);
    }

    /**
     * The label is 50 wide at x = 10 and the field is 110 wide at x. Alignment 4 is
     * SwingConstants.RIGHT, so numbers are right-aligned. Fields are display-only.
     */
    private void placeField(JPanel panel, JTextField field, int x, int y, String text) {
        JLabel label = new JLabel(text);
        label.setSize(50, 20);
        label.setLocation(10, y);
        label.setLabelFor(field);
        panel.add(label);
        field.setSize(110, 20);
        field.setHorizontalAlignment(4);
        field.setLocation(x, y);
        field.setEditable(false);
        panel.add(field);
    }

    /**
     * A null navigator blanks and disables everything but keeps the previous document and pageInfo
     * values.
     */
    public void setDocument(PageNavigator navigator) {
        if (navigator == null) {
            this.resetButtons();
            this.setStructureEnabled(false);
            this.structureButton.setEnabled(false);
        } else {
            this.structureButton.setEnabled(true);
            this.document = navigator;
            this.pageInfo = this.document.getPageModel();
            this.document.setListener(this);
            // While hidden, only the position label is refreshed, which also updates the viewer
            // status text. The full refresh waits until the dialog is visible.
            if (this.isDialogVisible()) {
                this.refresh();
            } else {
                this.setPositionLabel(this.pageInfo.getTotalCount(), this.pageInfo.getPageIndex());
            }

        }
    }

    private boolean isDialogVisible() {
        return this.isVisible();
    }

    /**
     * Order matters here. resetButtons blanks every field and disables every button, then
     * updateState re-enables what applies and writes the position label a second time.
     */
    public void refresh() {
        if (this.structureVisible) {
            this.structureView.setContent(this.document);
        }

        this.resetButtons();
        this.setPositionLabel(this.pageInfo.getTotalCount(), this.pageInfo.getPageIndex());
        this.updateState();
    }

    /**
     * Does nothing unless the panel has been toggled on. Showing the panel also runs a full
     * refresh.
     */
    void setStructureEnabled(boolean enabled) {
        if (this.structureVisible) {
            this.structureView.setPanelVisible(this, enabled);
            if (enabled) {
                this.refresh();
            }
        }

    }

    /**
     * Sets every icon to its disabled form and disables all twelve navigation buttons; the
     * structure button is left alone.
     */
    public void resetButtons() {
        this.setFirstIcon(false);
        this.setPrevSheetIcon(false);
        this.setPrevPageIcon(false);
        this.setNextPageIcon(false);
        this.setNextSheetIcon(false);
        this.setLastIcon(false);
        this.setZoomInIcon(false);
        this.setZoomOutIcon(false);
        this.setRotateIcon(false);
        this.setFitIcon(false);
        this.setSaveIcon(false);
        this.setPrintIcon(false);
        this.saveButton.setEnabled(false);
        this.printButton.setEnabled(false);
        this.lastButton.setEnabled(false);
        this.rotateButton.setEnabled(false);
        this.nextSheetButton.setEnabled(false);
        this.prevSheetButton.setEnabled(false);
        this.zoomInButton.setEnabled(false);
        this.zoomOutButton.setEnabled(false);
        this.fitButton.setEnabled(false);
        this.firstButton.setEnabled(false);
        this.prevPageButton.setEnabled(false);
        this.nextPageButton.setEnabled(false);
        // These sentinel arguments make all three setters write empty text without reading
        // pageInfo, so resetButtons works before any model is set. The status slot is cleared too.
        this.setSheetLabel(0, -1);
        this.setPageLabel(-1);
        this.setPositionLabel(-1, -1);
    }

    /**
     * Decides from the panel's own isShown state, not from structureVisible, and reloads content
     * from the current document only when opening.
     */
    public void toggleStructure() {
        if (!this.structureView.isShown()) {
            this.structureView.setContent(this.document);
            this.structureView.setPanelVisible(this, true);
            this.structureVisible = true;
        } else {
            this.structureView.setPanelVisible(this, false);
            this.structureVisible = false;
        }

    }

    public void updateState() {
        // The labels use the raw line and sheet. Negative values are clamped to 0 only afterwards,
        // for the button logic.
        int line = this.pageInfo.getCurrentLine();
        int sheet = this.pageInfo.getCurrentSheet();
        // The sheet field shows page revision + 1 over that sheet's group size. The page field
        // shows getCountBefore(pageLeft) + pageSection + 1; a count of 4 and section 2 display as
        // "7 / n".
        if (this.pageInfo.hasPage(this.pageInfo.getCurrentSheet(), this.pageInfo.getCurrentLine())) {
            ReportPage page = this.pageInfo.getPage(this.pageInfo.getCurrentSheet(), this.pageInfo.getCurrentLine());
            this.setSheetLabel(page.getPageRevision(), sheet);
            this.setPageLabel(this.pageInfo.getCountBefore(page.getPageLeft()) + page.getPageSection());
        } else {
            this.setSheetLabel(0, -1);
            this.setPageLabel(-1);
        }

        this.setPositionLabel(this.pageInfo.getTotalCount(), this.pageInfo.getPageIndex());
        if (sheet < 0) {
            sheet = 0;
        }

        if (line < 0) {
            line = 0;
        }

        // Work out which neighbouring sheets and lines can be reached from the current position
        boolean hasPrevious = false;
        boolean hasNext = false;
        boolean atFirstSheet = sheet < 1;
        boolean atTop = line <= this.pageInfo.firstCellIndex(sheet);
        if (!atFirstSheet) {
            int previousLines = this.pageInfo.getGroupSize(sheet - 1);
            hasPrevious = previousLines > 0;
            if (hasPrevious) {
                hasPrevious = previousLines > line;
            } else {
                atFirstSheet = true;
            }
        }

        // The same rule applies toward the last sheet.
        boolean atLastSheet = sheet >= this.pageInfo.getGroupCount() - 1;
        // With 3 groups, sheet 2 is already last; on sheet 1 the size of group 2 is tested against
        // the current line.
        if (!atLastSheet) {
            int nextLines = this.pageInfo.getGroupSize(sheet + 1);
            hasNext = nextLines > 0;
            if (hasNext) {
                hasNext = nextLines > line;
            } else {
                atLastSheet = true;
            }
        }

        // atTop and atBottom compare the clamped line with the first and last cell index of the
        // current sheet.
        boolean atBottom = line >= this.pageInfo.lastCellIndex(sheet);
        // Codes 5 to 8 depend on neighbouring sheets, 1 to 4 on the line within the sheet, and 9
        // to 12 on combinations. For example, code 9 (prevSheetButton) stays enabled unless the
        // position is both on the first sheet and at the top.
        this.setButtonState(5, !atFirstSheet && hasPrevious);
        this.setButtonState(6, !atFirstSheet && hasPrevious);
        this.setButtonState(7, !atLastSheet && hasNext);
        this.setButtonState(8, !atLastSheet && hasNext);
        this.setButtonState(1, !atTop);
        this.setButtonState(2, !atTop);
        this.setButtonState(4, !atBottom);
        this.setButtonState(3, !atBottom);
        this.setButtonState(9, !atFirstSheet || !atTop);
        this.setButtonState(11, !atFirstSheet || !atBottom);
        this.setButtonState(10, !atLastSheet || !atTop);
        this.setButtonState(12, !atLastSheet || !atBottom);
        // Keeps the structure panel's selection on the model's current page index, even while the
        // panel is hidden.
        this.structureView.setPageIndex(this.pageInfo.getPageIndex());
    }

    /**
     * Each code sets one button's icon and enabled state together, and unknown codes are ignored.
     * The numbering does not follow field order: 7 drives saveButton, 11 firstButton and 1
     * nextSheetButton.
     */
    public void setButtonState(int button, boolean enabled) {
        if (button == 5) {
            this.setPrevPageIcon(enabled);
            this.prevPageButton.setEnabled(enabled);
        } else if (button == 6) {
            this.setNextPageIcon(enabled);
            this.nextPageButton.setEnabled(enabled);
        } else if (button == 7) {
            this.setSaveIcon(enabled);
            this.saveButton.setEnabled(enabled);
        } else if (button == 8) {
            this.setPrintIcon(enabled);
            this.printButton.setEnabled(enabled);
        } else if (button == 1) {
            this.setNextSheetIcon(enabled);
            this.nextSheetButton.setEnabled(enabled);
        } else if (button == 2) {
            this.setLastIcon(enabled);
            this.lastButton.setEnabled(enabled);
        } else if (button == 4) {
            this.setZoomOutIcon(enabled);
            this.zoomOutButton.setEnabled(enabled);
        } else if (button == 3) {
            this.setZoomInIcon(enabled);
            this.zoomInButton.setEnabled(enabled);
        } else if (button == 11) {
            this.setFirstIcon(enabled);
            this.firstButton.setEnabled(enabled);
        } else if (button == 10) {
            this.setRotateIcon(enabled);
            this.rotateButton.setEnabled(enabled);
        } else if (button == 12) {
            this.setFitIcon(enabled);
            this.fitButton.setEnabled(enabled);
        } else if (button == 9) {
            this.setPrevSheetIcon(enabled);
            this.prevSheetButton.setEnabled(enabled);
        }

    }

    /**
     * -1 blanks the field. Otherwise the zero-based page plus one is shown over getPageCount, so 6
     * with 20 pages shows "7 / 20".
     */
    public void setPageLabel(int page) {
        String text;
        if (page == -1) {
            text = "";
        } else {
            text = String.format("%d / %d", page + 1, this.pageInfo.getPageCount());
        }

        this.pageField.setText(text);
    }

    /**
     * Blank only when sheet is -1. page is zero-based, and the denominator is that sheet's group
     * size.
     */
    public void setSheetLabel(int page, int sheet) {
        String text;
        if (sheet == -1) {
            text = "";
        } else {
            text = String.format("%d / %d", page + 1, this.pageInfo.getGroupSize(sheet));
        }

        this.sheetField.setText(text);
    }

    /**
     * index is incremented before formatting, so -1 would show as 0; total -1 blanks the text. The
     * same text goes to viewer status slot 29, so blanking the field also blanks that slot.
     */
    public void setPositionLabel(int total, int index) {
        ++index;
        String text;
        if (total == -1) {
            text = "";
        } else {
            text = String.format("%d / %d", index, total);
        }

        this.positionField.setText(text);
        this.controller.viewer.setStatus(29, text);
    }

    /**
     * Passes visibility through only once the panel has been toggled on, and only if structureView
     * exists.
     */
    public void setStructureVisible(boolean visible) {
        if (this.structureView != null && this.structureVisible) {
            this.structureView.setPanelVisible(this, visible);
        }

    }

    /**
     * This and the following movement methods forward to the same-named PageNavigator calls, and
     * selectCell forwards to setAnchorCell. All of them need setDocument to have supplied a
     * navigator.
     */
    public void movePrevious(boolean flag) {
        this.document.movePrevious(flag);
    }

    public void stepBackward(boolean flag) {
        this.document.stepBackward(flag);
    }

    public void moveNext(boolean flag) {
        this.document.moveNext(flag);
    }

    public void stepForward(boolean flag) {
        this.document.stepForward(flag);
    }

    public void moveFirst(boolean flag) {
        this.document.moveFirst(flag);
    }

    public void moveLast(boolean flag) {
        this.document.moveLast(flag);
    }

    public void selectCell(int row, int column) {
        this.document.setAnchorCell(row, column);
    }

    /**
     * Both icons are loaded through Messages resource keys on first use and kept. The other icon
     * setters follow the same pattern, each with its own key pair.
     */
    public void setFirstIcon(boolean enabled) {
        if (this.firstEnabledIcon == null) {
            this.firstEnabledIcon = new ImageIcon(OZ.loadImageResource(Messages.getMessage("248")));
        }

        if (this.firstDisabledIcon == null) {
            this.firstDisabledIcon = new ImageIcon(OZ.loadImageResource(Messages.getMessage("249")));
        }

        this.firstButton.setIcon(enabled ? this.firstEnabledIcon : this.firstDisabledIcon);
    }

    void setPrevSheetIcon(boolean enabled) {
        if (this.prevSheetEnabledIcon == null) {
            this.prevSheetEnabledIcon = new ImageIcon(OZ.loadImageResource(Messages.getMessage("251")));
        }

        if (this.prevSheetDisabledIcon == null) {
            this.prevSheetDisabledIcon = new ImageIcon(OZ.loadImageResource(Messages.getMessage("252")));
        }

        this.prevSheetButton.setIcon(enabled ? this.prevSheetEnabledIcon : this.prevSheetDisabledIcon);
    }

    void setPrevPageIcon(boolean enabled) {
        if (this.prevPageEnabledIcon == null) {
            this.prevPageEnabledIcon = new ImageIcon(OZ.loadImageResource(Messages.getMessage("253")));
        }

        if (this.prevPageDisabledIcon == null) {
            this.prevPageDisabledIcon = new ImageIcon(OZ.loadImageResource(Messages.getMessage("254")));
        }

        this.prevPageButton.setIcon(enabled ? this.prevPageEnabledIcon : this.prevPageDisabledIcon);
    }

    void setNextPageIcon(boolean enabled) {
        if (this.nextPageEnabledIcon == null) {
            this.nextPageEnabledIcon = new ImageIcon(OZ.loadImageResource(Messages.getMessage("255")));
        }

        if (this.nextPageDisabledIcon == null) {
            this.nextPageDisabledIcon = new ImageIcon(OZ.loadImageResource(Messages.getMessage("256")));
        }

        this.nextPageButton.setIcon(enabled ? this.nextPageEnabledIcon : this.nextPageDisabledIcon);
    }

    void setNextSheetIcon(boolean enabled) {
        if (this.nextSheetEnabledIcon == null) {
            this.nextSheetEnabledIcon = new ImageIcon(OZ.loadImageResource(Messages.getMessage("257")));
        }

        if (this.nextSheetDisabledIcon == null) {
            this.nextSheetDisabledIcon = new ImageIcon(OZ.loadImageResource(Messages.getMessage("258")));
        }

        this.nextSheetButton.setIcon(enabled ? this.nextSheetEnabledIcon : this.nextSheetDisabledIcon);
    }

    void setLastIcon(boolean enabled) {
        if (this.lastEnabledIcon == null) {
            this.lastEnabledIcon = new ImageIcon(OZ.loadImageResource(Messages.getMessage("259")));
        }

        if (this.lastDisabledIcon == null) {
            this.lastDisabledIcon = new ImageIcon(OZ.loadImageResource(Messages.getMessage("260")));
        }

        this.lastButton.setIcon(enabled ? this.lastEnabledIcon : this.lastDisabledIcon);
    }

    void setZoomInIcon(boolean enabled) {
        if (this.zoomInEnabledIcon == null) {
            this.zoomInEnabledIcon = new ImageIcon(OZ.loadImageResource(Messages.getMessage("261")));
        }

        if (this.zoomInDisabledIcon == null) {
            this.zoomInDisabledIcon = new ImageIcon(OZ.loadImageResource(Messages.getMessage("262")));
        }

        this.zoomInButton.setIcon(enabled ? this.zoomInEnabledIcon : this.zoomInDisabledIcon);
    }

    void setZoomOutIcon(boolean enabled) {
        if (this.zoomOutEnabledIcon == null) {
            this.zoomOutEnabledIcon = new ImageIcon(OZ.loadImageResource(Messages.getMessage("263")));
        }

        if (this.zoomOutDisabledIcon == null) {
            this.zoomOutDisabledIcon = new ImageIcon(OZ.loadImageResource(Messages.getMessage("264")));
        }

        this.zoomOutButton.setIcon(enabled ? this.zoomOutEnabledIcon : this.zoomOutDisabledIcon);
    }

    void setRotateIcon(boolean enabled) {
        if (this.rotateEnabledIcon == null) {
            this.rotateEnabledIcon = new ImageIcon(OZ.loadImageResource(Messages.getMessage("265")));
        }

        if (this.rotateDisabledIcon == null) {
            this.rotateDisabledIcon = new ImageIcon(OZ.loadImageResource(Messages.getMessage("266")));
        }

        this.rotateButton.setIcon(enabled ? this.rotateEnabledIcon : this.rotateDisabledIcon);
    }

    void setFitIcon(boolean enabled) {
        if (this.fitEnabledIcon == null) {
            this.fitEnabledIcon = new ImageIcon(OZ.loadImageResource(Messages.getMessage("267")));
        }

        if (this.fitDisabledIcon == null) {
            this.fitDisabledIcon = new ImageIcon(OZ.loadImageResource(Messages.getMessage("268")));
        }

        this.fitButton.setIcon(enabled ? this.fitEnabledIcon : this.fitDisabledIcon);
    }

    void setSaveIcon(boolean enabled) {
        if (this.saveEnabledIcon == null) {
            this.saveEnabledIcon = new ImageIcon(OZ.loadImageResource(Messages.getMessage("269")));
        }

        if (this.saveDisabledIcon == null) {
            this.saveDisabledIcon = new ImageIcon(OZ.loadImageResource(Messages.getMessage("270")));
        }

        this.saveButton.setIcon(enabled ? this.saveEnabledIcon : this.saveDisabledIcon);
    }

    void setPrintIcon(boolean enabled) {
        if (this.printEnabledIcon == null) {
            this.printEnabledIcon = new ImageIcon(OZ.loadImageResource(Messages.getMessage("271")));
        }

        if (this.printDisabledIcon == null) {
            this.printDisabledIcon = new ImageIcon(OZ.loadImageResource(Messages.getMessage("272")));
        }

        this.printButton.setIcon(enabled ? this.printEnabledIcon : this.printDisabledIcon);
    }

    /**
     * Buttons are matched by identity, and each calls one navigator method with a flag:
     * printButton calls stepForward(true) and zoomInButton calls stepForward(false).
     * structureButton toggles the panel instead of moving.
     */
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        if (source == this.printButton) {
            this.stepForward(true);
        } else if (source == this.zoomOutButton) {
            this.moveNext(false);
        } else if (source == this.lastButton) {
            this.stepBackward(false);
        } else if (source == this.rotateButton) {
            this.moveLast(true);
        } else if (source == this.prevSheetButton) {
            this.moveFirst(true);
        } else if (source == this.prevPageButton) {
            this.movePrevious(true);
        } else if (source == this.zoomInButton) {
            this.stepForward(false);
        } else if (source == this.fitButton) {
            this.moveLast(false);
        } else if (source == this.firstButton) {
            this.moveFirst(false);
        } else if (source == this.structureButton) {
            this.toggleStructure();
        } else if (source == this.saveButton) {
            this.moveNext(true);
        } else if (source == this.nextPageButton) {
            this.stepBackward(true);
        } else if (source == this.nextSheetButton) {
            this.movePrevious(false);
        }

    }

    public void componentShown(ComponentEvent event) {
    }

    public void componentMoved(ComponentEvent event) {
    }

    /**
     * Runs when the dialog is hidden or its window is closed. It hides the structure panel and
     * then lets the controller resync its toggle for this panel.
     */
    private void hideDialog() {
        if (this.structureView != null) {
            this.structureView.setPanelVisible(this, false);
        }

        this.controller.syncPanelToggle();
    }

    public void windowClosed(WindowEvent event) {
        this.hideDialog();
    }

    public void componentHidden(ComponentEvent event) {
        this.hideDialog();
    }

    public void componentResized(ComponentEvent event) {
    }

    public void windowActivated(WindowEvent event) {
    }

    public void windowClosing(WindowEvent event) {
    }

    public void windowDeactivated(WindowEvent event) {
    }

    public void windowDeiconified(WindowEvent event) {
    }

    public void windowIconified(WindowEvent event) {
    }

    public void windowOpened(WindowEvent event) {
    }
}
