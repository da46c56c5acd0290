/*
 * Builds a right-click menu for the report viewer, deciding which items exist, which are enabled
 * and which are checked from the current page's state at construction time. The constructor reads
 * DisplayOptions from the current page's pending result. When there are none, it falls back to a
 * default item set. It adds the items in groups with a separator after each non-empty group, then
 * applies per-item permission flags from the toolbar settings, and finally sets the check marks
 * from the viewer's mode, panes and active drawing tool. The finished menu is shown with showAt.
 * Each click goes through actionPerformed to the matching ViewerActions call.
 */
package oz.viewer.form;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

import app.core.OZ;
import app.core.ObjectList;
import app.client.shape.ShapeDocument;
import app.client.shape.ShapeState;
import oz.cframework.cp.io.Environment;
import oz.viewer.controller.ReportController;
import oz.viewer.controller.ViewerActions;
import oz.viewer.document.DocumentView;
import oz.viewer.settings2.DisplayOptions;

public class ViewerPopupMenu implements ActionListener {
		
	private JPopupMenu popupMenu = null;
	
    /**
     * Every item field stays null unless the constructor's visibility check for it passes, so
     * later code null-checks before touching an item, and actionPerformed can never match an item
     * that was not created.
     */
    private JMenuItem openItem;
    
    private JMenuItem closeItem;
    private JMenuItem closeAllItem;    
    
    private JMenuItem saveItem;
	
    private JMenuItem printItem;
    
	private JCheckBoxMenuItem handModeItem;
	private JCheckBoxMenuItem editModeItem;
	private JCheckBoxMenuItem textSelectModeItem;
	private JCheckBoxMenuItem commentModeItem;
	
	private JCheckBoxMenuItem treeItem;
	private JCheckBoxMenuItem thumbnailItem;
	private JMenuItem refreshItem;
	
    private JCheckBoxMenuItem memoItem;
    private JCheckBoxMenuItem lineItem;
    private JCheckBoxMenuItem arrowItem;
    private JCheckBoxMenuItem circleItem;
    private JCheckBoxMenuItem checkmarkItem;
    private JCheckBoxMenuItem rectItem;
    private JMenuItem dataItem;
    
    private JCheckBoxMenuItem pageTooltipItem;
    private JMenuItem pageLabelItem;
    
    private JCheckBoxMenuItem horizontalItem;
    private JMenuItem fitToWidthItem;
    private JMenuItem fitToFrameItem;
    
    private JMenuItem findItem;
    
    private JMenuItem copyXmlItem;
    private JMenuItem copyJsonItem;
    
    private JMenuItem infoItem;
    private JMenuItem helpItem;
	
	/**
	 * Controller that supplies the current page, the settings, the ViewerActions context used for
	 * dispatch, and the pane and toolbar components read when setting check marks.
	 */
	private ReportController viewer = null;
	
	public ViewerPopupMenu(ReportController _viewer) {
		super();
		viewer = _viewer;
		popupMenu = new JPopupMenu();
		
		// A null view means no page is open; _displayOptions then stays null and the menu falls
		// back to the default item set.
		DocumentView view = viewer.getCurrentPage();
		
		DisplayOptions _displayOptions = null;
		if (view != null && view.peekPendingResult()!=null)
			_displayOptions = view.peekPendingResult().getDisplayOptions();
		
		boolean addedSeparatorFile = false;
		// Two patterns decide visibility: "options == null ||" shows an item by default, while
		// "options != null &&" shows it only when the options opt in. For example, with no
		// options, Open, Close and Close All appear but Save and Print do not.
		if (_displayOptions == null || _displayOptions.showOpen()) {
			addedSeparatorFile = true;
			openItem = new JMenuItem();
			openItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK));
			addItemWithMnemonic(popupMenu, openItem, "open.label", KeyEvent.VK_O);
		}
		
		if (_displayOptions == null || _displayOptions.showClose()) {
			addedSeparatorFile = true;
			closeItem = new JMenuItem();
			addItemWithMnemonic(popupMenu, closeItem, "close.label", KeyEvent.VK_C);
		}
		if (_displayOptions == null || _displayOptions.showCloseAll()) {
			addedSeparatorFile = true;
			closeAllItem = new JMenuItem();
			addItemWithMnemonic(popupMenu, closeAllItem, "allClose.label", KeyEvent.VK_F);
		}
		if (_displayOptions != null && _displayOptions.showSave()) {
			addedSeparatorFile = true;
			saveItem = new JMenuItem();
			saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
			addItemWithMnemonic(popupMenu, saveItem, "save.label", KeyEvent.VK_S);
		}
		if (_displayOptions != null && _displayOptions.showPrint()) {
			addedSeparatorFile = true;
			printItem = new JMenuItem();
			printItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK));
			addItemWithMnemonic(popupMenu, printItem, "print.label", KeyEvent.VK_P);
		}
		// Each group tracks whether it added anything, so a separator only follows a non-empty
		// group and empty groups leave no doubled separators.
		if (addedSeparatorFile) popupMenu.addSeparator();
		
		boolean addedSeparatorMode = false;
		if (_displayOptions == null || _displayOptions.showHandMode()) {
			addedSeparatorMode = true;
			handModeItem = new JCheckBoxMenuItem();
			addItem(popupMenu, handModeItem, "hand.mode.label");
		}
		if (_displayOptions == null || _displayOptions.showEditMode()) {
			addedSeparatorMode = true;
			editModeItem = new JCheckBoxMenuItem();
			addItem(popupMenu, editModeItem, "edit.mode.label");
		}
		if (_displayOptions != null && _displayOptions.showTextSelectMode()) {
			addedSeparatorMode = true;
			textSelectModeItem = new JCheckBoxMenuItem();
			addItem(popupMenu, textSelectModeItem, "textselect.mode.label");
		}
		// Comment mode ignores DisplayOptions and depends only on the settings' mode options and
		// the global Environment.s_beForm switch.
		if ((viewer.getSettings().getModeOptions().isCommentModeAvailable()) && Environment.s_beForm) {
			addedSeparatorMode = true;
			commentModeItem = new JCheckBoxMenuItem();
			addItem(popupMenu, commentModeItem, "comment.mode.label");
		}
		if (addedSeparatorMode) popupMenu.addSeparator();
		
		
		boolean addedSeparatorViews = false;
		if (_displayOptions == null || _displayOptions.showTree()) {
			addedSeparatorViews = true;
			treeItem = new JCheckBoxMenuItem();
			addItem(popupMenu, treeItem, "tree.label");
		}
		if (_displayOptions == null || _displayOptions.showThumbnail()) {
			addedSeparatorViews = true;
			thumbnailItem = new JCheckBoxMenuItem();
			addItem(popupMenu, thumbnailItem, "thumbnail.label");
		}
		if (_displayOptions == null || _displayOptions.showRefresh()) {
			addedSeparatorViews = true;
			refreshItem = new JMenuItem();
			addItem(popupMenu, refreshItem, "refresh.tooltip");
		}
		if (_displayOptions != null && _displayOptions.showMemo()) {
			addedSeparatorViews = true;
			memoItem = new JCheckBoxMenuItem();
			addItem(popupMenu, memoItem, "memo.tooltip");
		}
		if (_displayOptions != null && _displayOptions.showLine()) {
			addedSeparatorViews = true;
			lineItem = new JCheckBoxMenuItem();
			addItem(popupMenu, lineItem, "line.tooltip");
		}
		if (_displayOptions != null && _displayOptions.showArrow()) {
			addedSeparatorViews = true;
			arrowItem = new JCheckBoxMenuItem();
			addItem(popupMenu, arrowItem, "arrow.tooltip");
		}
		if (_displayOptions != null && _displayOptions.showRect()) {
			addedSeparatorViews = true;
			rectItem = new JCheckBoxMenuItem();
			addItem(popupMenu, rectItem, "rect.tooltip");
		}
		if (_displayOptions != null && _displayOptions.showCircle()) {
			addedSeparatorViews = true;
			circleItem = new JCheckBoxMenuItem();
			addItem(popupMenu, circleItem, "circle.tooltip");
		}
		if (_displayOptions != null && _displayOptions.showCheckmark()) {
			addedSeparatorViews = true;
			checkmarkItem = new JCheckBoxMenuItem();
			addItem(popupMenu, checkmarkItem, "checkmark.tooltip");
		}
		if (_displayOptions != null && _displayOptions.showData()) {
			addedSeparatorViews = true;
			dataItem = new JMenuItem();
			addItem(popupMenu, dataItem, "data.tooltip");
		}
		if (addedSeparatorViews) popupMenu.addSeparator();
		
		boolean addedSeparatorPageViewingMode = false;
		if (_displayOptions == null || _displayOptions.showPagePanel()) {
			addedSeparatorPageViewingMode = true;
			pageTooltipItem = new JCheckBoxMenuItem();
			addItem(popupMenu, pageTooltipItem, "page.tooltip");
		}
		if (addedSeparatorPageViewingMode) popupMenu.addSeparator();
		
		boolean addedSeparatorLabel = false;
		if (_displayOptions == null || _displayOptions.showPageLabel()) {
			addedSeparatorLabel = true;
			pageLabelItem = new JMenuItem();
			addItem(popupMenu, pageLabelItem, "page.label");
		}
		if (_displayOptions != null && _displayOptions.showHorizontal()) {
			addedSeparatorLabel = true;
			horizontalItem = new JCheckBoxMenuItem();
			addItem(popupMenu, horizontalItem, "tohori.tooltip");
		}
		if (_displayOptions != null && _displayOptions.showFitToWidth()) {
			addedSeparatorLabel = true;
			fitToWidthItem = new JMenuItem();
			addItem(popupMenu, fitToWidthItem, "continuous_fittowidth.tooltip");
		}
		if (_displayOptions != null && _displayOptions.showFitToFrame()) {
			addedSeparatorLabel = true;
			fitToFrameItem = new JMenuItem();
			addItem(popupMenu, fitToFrameItem, "single_fittoframe.tooltip");
		}
		if (addedSeparatorLabel) popupMenu.addSeparator();
		
		
		boolean addedSeparatorSearch = false;
		if ((_displayOptions != null && _displayOptions.showFind())) {
			addedSeparatorSearch = true;
			findItem = new JMenuItem();
			addItem(popupMenu, findItem, "find.tooltip");
		}
		if (addedSeparatorSearch) popupMenu.addSeparator();
		
        // copy XML/JSON
		boolean addedSeparatorCopy = false;
		// Copy items need options plus s_beForm, and then either their own show flag or the report
		// option isCopyInputEnabled. With that report option on, both the JSON and XML items
		// appear together. The short-circuit skips the report-option lookup when the show flag is
		// already true.
		if ((_displayOptions != null && Environment.s_beForm && (_displayOptions.showCopyInputJson() || viewer.getCurrentPage().peekPendingResult().getReportOptions().isCopyInputEnabled()))) {
			addedSeparatorCopy = true;
			copyJsonItem = new JMenuItem();
			addItem(popupMenu, copyJsonItem, "copyinputjson.tooltip");
		}				
		if ((_displayOptions != null && Environment.s_beForm && (_displayOptions.showCopyInputXml() || viewer.getCurrentPage().peekPendingResult().getReportOptions().isCopyInputEnabled()))) {
			addedSeparatorCopy = true;
			copyXmlItem = new JMenuItem();
			addItem(popupMenu, copyXmlItem, "copyinputxml.tooltip");
		}		
		if (addedSeparatorCopy) popupMenu.addSeparator();
		
		boolean addedSeparatorInfo = false;
		if (_displayOptions == null || _displayOptions.showInfo()) {
			addedSeparatorInfo = true;
			infoItem = new JMenuItem();
			addItemWithMnemonic(popupMenu, infoItem, "info.label", KeyEvent.VK_A);
		}
		if (_displayOptions != null && _displayOptions.showHelp()) {
			addedSeparatorInfo = true;
			helpItem = new JMenuItem();
			addItem(popupMenu, helpItem, "help.label");
		}
		
		
					
		// Reaching here with a null view implies _displayOptions was null, so every item created
		// by a "== null ||" branch exists and can be disabled without a check. Text-select is only
		// created with non-null options and comment mode depends on settings, which is why only
		// those two are null-checked.
		if (view == null) {
			closeItem.setEnabled(false);
			closeAllItem.setEnabled(false);
			handModeItem.setEnabled(false);
			editModeItem.setEnabled(false);
			if (this.textSelectModeItem!=null)
				this.textSelectModeItem.setEnabled(false);
			if (this.commentModeItem!=null)
				this.commentModeItem.setEnabled(false);
			pageTooltipItem.setEnabled(false);
			pageLabelItem.setEnabled(false);
			treeItem.setEnabled(false);
			thumbnailItem.setEnabled(false);
			refreshItem.setEnabled(false);
			// Returning early leaves every check mark unset, because the selection logic below
			// needs a view.
			return;
		}
		
		// bit 2 of a permission flag marks the item as disabled
		if (openItem != null && view.peekPendingResult() != null) openItem.setEnabled((view.peekPendingResult().getToolbarSettings().getOpenFlags() & 2) == 0);
		if (closeItem != null && view.peekPendingResult() != null) closeItem.setEnabled((view.peekPendingResult().getToolbarSettings().getCloseFlags() & 2) == 0);
		if (closeAllItem != null && view.peekPendingResult() != null) closeAllItem.setEnabled((view.peekPendingResult().getToolbarSettings().getCloseAllFlags() & 2) == 0);
		if (handModeItem != null && view.peekPendingResult() != null) handModeItem.setEnabled((view.peekPendingResult().getToolbarSettings().getHandModeFlags() & 2) == 0);
		if (editModeItem != null && view.peekPendingResult() != null) editModeItem.setEnabled((view.peekPendingResult().getToolbarSettings().getEditModeFlags() & 2) == 0);
		if (this.textSelectModeItem!=null && view.peekPendingResult() != null) {
			boolean textSelectAllowed = (view.peekPendingResult().getToolbarSettings().getTextSelectModeFlags() & 2) == 0;
			// Text selection needs both the toolbar permission and a report that allows selectable
			// text.
			this.textSelectModeItem.setEnabled(view.peekPendingResult().getReportOptions().isTextSelectable() && textSelectAllowed);
		}
		if (pageTooltipItem != null && view.peekPendingResult() != null) pageTooltipItem.setEnabled((view.peekPendingResult().getToolbarSettings().getPagePanelFlags() & 2) == 0);
		// Without a layer this block is skipped and the item keeps its default enabled state. With
		// a layer, the page must actually have a page label before the permission flag is
		// consulted at all.
		if (pageLabelItem != null && view.peekPendingResult() != null && view.getLayer() != null) { 
			boolean hasPageLabel = viewer.getContext().hasPageLabel(view);
			if (hasPageLabel) pageLabelItem.setEnabled((view.peekPendingResult().getToolbarSettings().getPageLabelFlags() & 2) == 0);
			else pageLabelItem.setEnabled(false);
		}
		if (treeItem != null && view.peekPendingResult() != null) treeItem.setEnabled((view.peekPendingResult().getToolbarSettings().getTreeFlags() & 2) == 0);
		if (thumbnailItem != null && view.peekPendingResult() != null) thumbnailItem.setEnabled((view.peekPendingResult().getToolbarSettings().getThumbnailFlags() & 2) == 0);
		if (refreshItem != null && view.peekPendingResult() != null) {
			boolean enabled = (view.peekPendingResult().getToolbarSettings().getRefreshFlags() & 2) == 0;
			// Pending input stored under the empty-string key disables refresh as soon as either
			// its text or its params are non-empty.
			if (enabled && (view.peekPendingResult().getPendingInput("").getText().length()!=0 || view.peekPendingResult().getPendingInput("").getParams().length()!=0))
				enabled = false;
			// refresh stays available only while no form field holds a value
			if (enabled) {
		        ShapeState layer = view.getLayer();
	            // Walks every document in the page's layer and every field of that document's
	            // form, stopping both loops at the first field whose value is not null or empty.
	            for (int j=0; layer != null && j<layer.children.size(); j++) {
                	ShapeDocument doc = (ShapeDocument)layer.children.get(j);
                	ObjectList fnames = (view.peekPendingResult().getForm(doc.docKey)).getFieldNames();
                	for(int i=0; i<fnames.size(); i++) {
                		if (!OZ.isNullOrEmptyText(view.peekPendingResult().getForm(doc.docKey).getField(((String)fnames.valueAt(i))).getValue()))
                			enabled = false;
                		if (!enabled) break;
                	}
                	if (!enabled) break;
	            }
			}
			refreshItem.setEnabled(enabled);
		}
		if (helpItem != null && view.peekPendingResult() != null) helpItem.setEnabled((view.peekPendingResult().getToolbarSettings().getHelpFlags() & 2) == 0);
		if (infoItem != null && view.peekPendingResult() != null) infoItem.setEnabled((view.peekPendingResult().getToolbarSettings().getInfoFlags() & 2) == 0);
		if (saveItem != null && view.peekPendingResult() != null) saveItem.setEnabled((view.peekPendingResult().getToolbarSettings().getSaveFlags() & 2) == 0);
		if (printItem != null && view.peekPendingResult() != null) printItem.setEnabled((view.peekPendingResult().getToolbarSettings().getPrintFlags() & 2) == 0);
		if (memoItem != null && view.peekPendingResult() != null) {
			memoItem.setEnabled((view.peekPendingResult().getToolbarSettings().getMemoFlags() & 2) == 0);
			// At nest level 1 the annotation tools are disabled regardless of their flags; this is
			// the same level at which the hand-mode item is shown checked below.
			if (view.getLayer() != null && view.getLayer().getNestLevel() == 1) { memoItem.setEnabled(false); }
		}
		if (lineItem != null && view.peekPendingResult() != null) {
			lineItem.setEnabled((view.peekPendingResult().getToolbarSettings().getLineFlags() & 2) == 0);
			if (view.getLayer() != null && view.getLayer().getNestLevel() == 1) { lineItem.setEnabled(false); }
		}
		if (arrowItem != null && view.peekPendingResult() != null) {
			arrowItem.setEnabled((view.peekPendingResult().getToolbarSettings().getArrowFlags() & 2) == 0);
			if (view.getLayer() != null && view.getLayer().getNestLevel() == 1) { arrowItem.setEnabled(false); }
		}
		if (rectItem != null && view.peekPendingResult() != null) {
			rectItem.setEnabled((view.peekPendingResult().getToolbarSettings().getRectFlags() & 2) == 0);
			if (view.getLayer() != null && view.getLayer().getNestLevel() == 1) { rectItem.setEnabled(false); }
		}
		if (circleItem != null && view.peekPendingResult() != null) {
			circleItem.setEnabled((view.peekPendingResult().getToolbarSettings().getCircleFlags() & 2) == 0);
			if (view.getLayer() != null && view.getLayer().getNestLevel() == 1) { circleItem.setEnabled(false); }
		}
		if (checkmarkItem != null && view.peekPendingResult() != null) {
			checkmarkItem.setEnabled((view.peekPendingResult().getToolbarSettings().getCheckmarkFlags() & 2) == 0);
			if (view.getLayer() != null && view.getLayer().getNestLevel() == 1) { checkmarkItem.setEnabled(false); }
		}
		if (dataItem != null && view.peekPendingResult() != null) dataItem.setEnabled((view.peekPendingResult().getToolbarSettings().getDataFlags() & 2) == 0);
		// The horizontal item's enabled state set here is overwritten by the block at the end of
		// the constructor, which also requires canToggleHorizontal.
		if (horizontalItem != null && view.peekPendingResult() != null) horizontalItem.setEnabled((view.peekPendingResult().getToolbarSettings().getHorizontalFlags() & 2) == 0);
		if (fitToWidthItem != null && view.peekPendingResult() != null) fitToWidthItem.setEnabled((view.peekPendingResult().getToolbarSettings().getFitToWidthFlags() & 2) == 0);
		if (fitToFrameItem != null && view.peekPendingResult() != null) fitToFrameItem.setEnabled((view.peekPendingResult().getToolbarSettings().getFitToFrameFlags() & 2) == 0);
		if (this.findItem !=null && view.peekPendingResult() != null) this.findItem.setEnabled((view.peekPendingResult().getToolbarSettings().getFindFlags() & 2) == 0);
		
		// The hand, edit and text-select check marks follow the layer's nest level (1, 2 and 3
		// respectively), so at most one of them is checked. Outside normal mode all three are
		// cleared.
		if (handModeItem != null) {
			if (viewer.getSettings() != null && !viewer.getSettings().getModeOptions().isNormalMode())
				handModeItem.setSelected(false);
			else if (view.getLayer() != null && view.getLayer().getNestLevel() == 1)
				handModeItem.setSelected(true);
			else
				handModeItem.setSelected(false);
		}
		if (editModeItem != null) {
			if (viewer.getSettings() != null && !viewer.getSettings().getModeOptions().isNormalMode())
				editModeItem.setSelected(false);
			else if (view.getLayer() != null && view.getLayer().getNestLevel() == 2)
				editModeItem.setSelected(true);
			else
				editModeItem.setSelected(false);
		}
		if (this.textSelectModeItem!=null) {
			if (viewer.getSettings() != null && !viewer.getSettings().getModeOptions().isNormalMode())
				this.textSelectModeItem.setSelected(false);
			else if (view.getLayer() != null && view.getLayer().getNestLevel() == 3)
				this.textSelectModeItem.setSelected(true);
			else
				this.textSelectModeItem.setSelected(false);
		}
		// The comment-mode check mark is the reverse of the others: it is checked exactly when the
		// mode options report a non-normal mode.
		if (this.commentModeItem!=null)
			if ((viewer.getSettings() != null && !viewer.getSettings().getModeOptions().isNormalMode()))
				this.commentModeItem.setSelected(true);
			else
				this.commentModeItem.setSelected(false);
			
		// Tree and thumbnail are checked only while the split pane is open and its left side holds
		// the matching component: displayState for the tree, exportSettings for the thumbnails.
		if (treeItem != null)
			treeItem.setSelected(viewer.pageView.isOpen() && (viewer.pageView.getLeftComponent() == viewer.displayState));    		
		
		if (thumbnailItem != null)
			thumbnailItem.setSelected(viewer.pageView.isOpen() && (viewer.pageView.getLeftComponent() == viewer.exportSettings));

		// The page item's check mark mirrors whether the viewer's toolbar is visible, and is
		// cleared when there is no toolbar.
		if (pageTooltipItem != null)
			if (viewer.toolBar != null					
					&& viewer.toolBar != null)
				pageTooltipItem.setSelected(viewer.toolBar.isVisible());
			else
				pageTooltipItem.setSelected(false);
		
		// Each drawing-tool item is checked when the context's current memo tool equals that
		// item's own code. Because the six codes are distinct, at most one tool item is checked.
		if (memoItem != null) { 
			if (viewer.getContext().getMemoTool() == 80) 				
				memoItem.setSelected(true);
			else
				memoItem.setSelected(false);
		} 
		if (lineItem != null) { 
			if (viewer.getContext().getMemoTool() == 85) 				
				lineItem.setSelected(true);
			else
				lineItem.setSelected(false);
		} 
		if (arrowItem != null) { 
			if (viewer.getContext().getMemoTool() == 86) 				
				arrowItem.setSelected(true);
			else
				arrowItem.setSelected(false);
		} 
		if (rectItem != null) { 
			if (viewer.getContext().getMemoTool() == 83) 				
				rectItem.setSelected(true);
			else
				rectItem.setSelected(false);
		} 
		if (circleItem != null) { 
			if (viewer.getContext().getMemoTool() == 84) 				
				circleItem.setSelected(true);
			else
				circleItem.setSelected(false);
		} 
		if (checkmarkItem != null) { 
			if (viewer.getContext().getMemoTool() == 90) 				
				checkmarkItem.setSelected(true);
			else
				checkmarkItem.setSelected(false);
		} 

		// Runs last for the horizontal item, so its result is what the menu shows. When toggling
		// is not possible the item is disabled and its check mark is left untouched; otherwise the
		// permission flag decides enablement and the check mark follows isFirstPageEnabled.
		if ((horizontalItem != null) && (viewer.getContext().canToggleHorizontal(view))) {
			boolean enabled = true;
			if (view != null && view.peekPendingResult() != null)
				enabled = (view.peekPendingResult().getToolbarSettings().getHorizontalFlags() & 2) == 0;
			horizontalItem.setEnabled(enabled);
			horizontalItem.setSelected(view.isFirstPageEnabled());
		} else {
			if (horizontalItem != null)
				horizontalItem.setEnabled(false);
		}
	}
		
	/**
	 * x and y are relative to the invoker component, as with JPopupMenu.show.
	 */
	public void showAt(int x, int y, Component invoker) {
		
		if (popupMenu != null)
			popupMenu.show(invoker, x, y);
	}
	
	/**
	 * utility method to simplify creation of popup menu item
	 * @param _key text key
	 */
	private void addItem(JPopupMenu _menu, JMenuItem _item, String _key) {
		// A mnemonic of -1 fails the non-negative test in addItemWithMnemonic, so the item gets
		// none.
		addItemWithMnemonic(_menu, _item, _key, -1);
	}

	/**
	 * utility method to simplify creation of popup menu item
	 * with possible Mnemonic
	 * @param _key text key
	 * @param _mnemonic key code, or a negative value for none
	 */
	private void addItemWithMnemonic(JPopupMenu _menu, JMenuItem _item, String _key, int _mnemonic) {
		// Items appear in the order this method is called, and registering this object as listener
		// is what routes their clicks to actionPerformed.
		_item.setText(ViewerUtil.localize(_key));
		_item.addActionListener(this);
		if (_mnemonic >=0 )
			_item.setMnemonic(_mnemonic);
		_menu.add(_item);
	}
	
	public void actionPerformed(ActionEvent e) {
		// every item is dispatched to ViewerActions
        Object source = e.getSource();
        // Fields are compared by identity to the event source. Items that were never created are
        // null and cannot equal a real source, and because every source is a distinct item, at
        // most one branch runs. Some labels map to differently named actions: the page label opens
        // page setup, comment mode enters pen mode, and the data item saves the report.
        ViewerActions action = viewer.getContext();
        if (openItem == source)
                action.openFileAction();
        else if (treeItem == source)
                action.toggleTreeAction();
        else if (thumbnailItem == source)
                action.toggleThumbnailsAction();
        else if (refreshItem == source)
        		action.refreshView();
        else if (pageTooltipItem == source)
            action.toggleNavigator();
        else if (pageLabelItem == source) {
            action.showPageSetup();
        }
        else if (infoItem == source)
                action.showAboutDialog();
        else if (helpItem == source)
            action.showHelpMenu();
        else if (closeItem == source)
            action.closeDocument();
        else if (closeAllItem == source)
                action.closeAllAction();
        else if (handModeItem == source)
        		action.toggleHandMode();
        else if (editModeItem == source)
    		action.toggleEditMode();
        else if (textSelectModeItem == source)
    		action.toggleTextSelectMode();
        else if (commentModeItem == source)
    		action.enterPenMode();
        else if (saveItem == source)
        	action.saveAction();
        else if (printItem == source)
        		action.printAction();
        else if (memoItem == source)
        	action.attachMemo();
        else if (lineItem == source)
        	action.selectLineTool();
        else if (arrowItem == source)
        	action.selectArrowTool();
        else if (rectItem == source)
        	action.selectRectTool();
        else if (circleItem == source)
        	action.selectCircleTool();
        else if (checkmarkItem == source)
        	action.selectCheckmarkTool();
        else if (dataItem == source)
            action.saveReportAction();
        else if (horizontalItem == source)
            action.invertPageOrientation();
        else if (fitToWidthItem == source)
            action.selectContinuousFitToWidth();
        else if (fitToFrameItem == source)
            action.selectSingleFitToFrame();
        else if (findItem == source)
        	action.showFindDialog();
        else if (copyXmlItem == source)
        	action.copyInputXml();
        else if (copyJsonItem == source)
        	action.copyInputJson();
	} 
}
