/*
 * A Swing toolbar for a report viewer that decides which buttons, toggles and input fields to show
 * from a PageInfo settings object and lays them out in groups. setPageInfo or update runs
 * loadSettings, which turns bit value 1 of each PageInfo integer into a boolean, clears the flag
 * of any group whose members are all off, and settles the orientation mode. rebuildToolbar then
 * clears the bar and walks 13 slots of availableMetrics, where each slot value picks one group
 * method. Each group method creates a button the first time and re-adds the same instance on later
 * rebuilds, then appends a separator when separators are on. In the west and east modes (2 and 4),
 * the text-based controls are left out: the zoom combo, the page number field, the spacer label
 * and the search fields.
 */
package oz.viewer.console;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import app.core.GlobalFlag;
import app.core.IntList;
import app.core.OZ;
import app.core.Point2;
import app.client.shape.ShapeDocument;
import app.client.shape.ShapeState;
import oz.viewer.controller.ViewerActions;
import oz.viewer.settings2.PageInfo;
import oz.viewer.form.FormFieldBuilder;
import oz.viewer.ui.form.HsvColor;
import oz.viewer.form.MainToolBar;
import oz.viewer.ui.form.TextComponent;
import oz.viewer.ui.form.ZoomButton;
import oz.viewer.ui.widget.SeparatorLabel;
import oz.viewer.util.NumberUtil;

/**
 * Button fields, buttonSize, buttonBackground and the registerButton, addButton and setupButton
 * helpers are inherited from MainToolBar; this class only chooses which of them appear and in what
 * order.
 */
public class PageToolbar extends MainToolBar {

   /**
    * Source of every setting, null after construction; loadSettings, updateSize, the page label,
    * the page number field and zoom population all read it without a null check, so setPageInfo or
    * update must run before any of them.
    */
   private PageInfo pageInfo = null;
   private JButton etcButton;

   // Toolbar position: 1 = first (top), 2 = west, 3 = last (bottom), 4 = east
   public int mode;

   /**
    * Group codes read by rebuildToolbar, one per slot, copied from the page info in loadSettings;
    * null until then, so rebuildToolbar needs loaded settings.
    */
   private IntList availableMetrics;
   private int bindings;
   /**
    * Master switch: every group method returns at once when it is false, so rebuildToolbar then
    * leaves the bar empty.
    */
   private boolean toolbarEnabled;
   /**
    * When true, most groups append an 8-pixel separator after their buttons; setPageInfo forces it
    * off for the west and east positions after loading, overriding the configured value.
    */
   private boolean showSeparators;
   /**
    * Gates addViewToggles; loadSettings clears it when none of the eleven view toggles is enabled.
    */
   private boolean navEnabled;
   private boolean showTreeToggle;
   private boolean showThumbnailToggle;
   private boolean showPageSetup;
   /**
    * Gates addFileButtons; loadSettings clears it when all five file buttons are off.
    */
   private boolean fileEnabled;

   /**
    * Chooses the button set in addPageNavButtons: false gives first, previous, page number, label,
    * next and last, true gives the page toggle and the up, down, left and right buttons.
    */
   public boolean pagedMode;

   private boolean showPageEditTop;
   private boolean showPageEditBottom;
   private boolean showUpButton;
   private boolean showFullUpButton;
   private boolean showFullRightNav;
   private boolean showHandMode;
   private boolean showEditMode;
   private boolean showTextSelectMode;
   private boolean zoomLocked;
   private boolean showRightNav;
   private boolean showLeftNav;
   private boolean showDownButton;
   /**
    * Gates the whole zoom group; cleared in loadSettings when no zoom control is enabled.
    */
   private boolean showPageNav;
   private boolean showSaveButton;
   private boolean showDataButton;
   private boolean showFindButton;
   private boolean showFitWidthButton;
   private boolean showSmallZoom;
   private boolean showNormalZoom;
   private boolean showZoomCombo;
   private boolean showRefreshButton;
   private boolean showCloseButton;
   private boolean showCloseAllButton;
   private boolean showParameterButton;
   private boolean showPageToggle;
   private boolean showOpenButton;
   private boolean showMemoToggle;
   private boolean showLineToggle;
   private boolean showArrowToggle;
   private boolean showRectangleToggle;
   private boolean showCircleToggle;
   private boolean showCheckmarkToggle;
   private boolean showHelpButton;
   private boolean showInfoButton;
   /**
    * RGB value for the bar and its buttons, applied in applyStyle; -1 means no colour, which
    * leaves buttonBackground null.
    */
   private int backgroundColor;
   private boolean showExitButton;
   private boolean searchEnabled;

   /**
    * Second gate for the non-paged navigation set; loadSettings clears it when all six of that
    * set's elements are off, after which addPageNavButtons returns early unless pagedMode is on.
    */
   public boolean showNavFirst;

   public boolean showNavFirstEdge;

   public boolean showPrevButton;

   /**
    * Bit value 1 shows the page number field and bit value 2 makes it read-only; e.g. 3 shows a
    * read-only field and 2 alone shows nothing.
    */
   public int pageNumberFlags;

   public boolean showPageLabel;

   public boolean showNextButton;

   public boolean showLastButton;

   /**
    * The export flags from here to showPrintButton are recomputed on every loadSettings; several
    * of them are also forced off while readOnly is set.
    */
   private boolean showMhtButton;
   private boolean showOrientationToggle;
   private boolean showCopyButton;
   private boolean showMailButton;
   private boolean showHml97Button;
   private boolean showHmlButton;
   private boolean showSvgButton;
   private boolean showTifButton;
   private boolean showJpgButton;
   private boolean showPngButton;
   private boolean showGifButton;
   private boolean showTxtButton;
   private boolean showCsvButton;
   private boolean showHtmlButton;
   private boolean showPptButton;
   private boolean showOzdButton;
   private boolean showDocButton;
   private boolean showXlsButton;
   private boolean showXlsxButton;
   private boolean showNxlButton;
   private boolean showCellButton;
   private boolean showPdfButton;
   private boolean showPrintButton;
   private boolean showBankBookButton;

   private boolean showSingleFitButton;
   
   private boolean showContinuousFitButton;

   private boolean showNavExtra;
   
   private boolean showFitGroup;
   
   private boolean showEtcButton;

   private ViewerActions viewer;

   /**
    * Upper bound, inclusive, for sizes accepted into the zoom combo; default 100000, changed
    * through setZoomRange.
    */
   private double zoomMax;
   
   /**
    * Lower bound, inclusive, for sizes accepted into the zoom combo; default 20.
    */
   private double zoomMin;
   
   // When set, export formats such as xls, doc and html are not offered
   private boolean readOnly;
   
   /**
    * Defaults give a top bar with save and print, the tree, thumbnail, refresh, memo and data
    * toggles, first, previous, page number, label and next navigation, small zoom, fit width, the
    * zoom combo and find, with every export format hidden. loadSettings overwrites nearly all of
    * them once a PageInfo arrives.
    */
   public PageToolbar(ViewerActions view) {
      super(view);

      this.viewer = view;
      // Mode 1 is the top position; getPosition reports it as "First".
      mode = 1;
      availableMetrics = null;
      bindings = 1;
      toolbarEnabled = true;
      showSeparators = true;
      fileEnabled = true;
      showOpenButton = false;
      showCloseButton = false;
      showCloseAllButton = false;

      showSaveButton = true;
      showPrintButton = true;

      navEnabled = true;
      showTreeToggle = true;
      showThumbnailToggle = true;
      showRefreshButton = true;
      showParameterButton = false;
      showMemoToggle = true;

      showDataButton = true;

      pagedMode = false;
      showPageToggle = false;
      showFullUpButton = false;
      showUpButton = false;
      showDownButton = false;
      showPageEditBottom = false;
      showPageEditTop = false;
      showLeftNav = false;
      showRightNav = false;
      showFullRightNav = false;
      showHandMode = false;
      showEditMode = false;
      showTextSelectMode = false;
      zoomLocked = false;
      showPageNav = true;

      showZoomCombo = true;
      showFitWidthButton = true;
      showSmallZoom = true;
      showNormalZoom = false;

      showLineToggle = false;
      showArrowToggle = false;
      showRectangleToggle = false;
      showCircleToggle = false;
      showCheckmarkToggle = false;
      pageInfo = null;
      backgroundColor = -1;
      showNavFirst = true;
      showNavFirstEdge = false;
      showPrevButton = true;
      pageNumberFlags = 1;
      showPageLabel = true;
      showNextButton = true;
      showLastButton = false;
      showBankBookButton = false;

      showMailButton = false;
      showOzdButton = false;
      showPdfButton = false;
      showXlsButton = false;
      showXlsxButton = false;
      showNxlButton = false;
      showCellButton = false;
      showDocButton = false;
      showPptButton = false;
      showHtmlButton = false;
      showCsvButton = false;
      showTxtButton = false;
      showJpgButton = false;
      showPngButton = false;
      showGifButton = false;
      showTifButton = false;
      showSvgButton = false;
      showHmlButton = false;
      showHml97Button = false;
      showMhtButton = false;

      showFitGroup = true;
      showPageSetup = false;
      showOrientationToggle = true;
      showSingleFitButton = true;
      showContinuousFitButton = true;

      showNavExtra = true;
      showFindButton = true;
      searchEnabled = true;

      showInfoButton = false;
      showHelpButton = false;
      showEtcButton = true;
      showExitButton = false;

      // With these bounds a zoom size such as 10 is dropped when the combo is filled, while 20 and
      // 100000 themselves are kept.
      zoomMin = 20.0;
      zoomMax = 100000.0;
      
      readOnly = false;
   }

   /**
    * Reports the flag only; the export flags that depend on it change only on the next
    * loadSettings.
    */
   public boolean isReadOnly() {
      return readOnly;
   }
   /**
    * Takes effect on the next loadSettings, where the export flags are computed, so call it before
    * setPageInfo or update for it to count.
    */
   public void setReadOnly(boolean readOnly) {
      this.readOnly = readOnly;
   }

   /**
    * Loads the settings first and only then picks the position, so the separator override for
    * types 1 and 2 wins over the configured value. Types other than 1, 2, 4 and 5 keep the current
    * mode. Unlike update, this does not recompute the preferred size.
    */
   public void setPageInfo(PageInfo info) {
      this.pageInfo = info;
      loadSettings();
      // Type 5 puts the bar last (bottom), type 1 west, type 2 east and type 4 first (top); both
      // side positions also drop separators.
      if (info.getType() == 5) {
         mode = 3;
      } else if (info.getType() == 1) {
         mode = 2;
         showSeparators = false;
      } else if (info.getType() == 2) {
         mode = 4;
         showSeparators = false;
      } else if (info.getType() == 4) {
         mode = 1;
      }
   }

   /**
    * Any mode other than 2, 3 or 4, the default 1 included, yields "First".
    */
   public String getPosition() {
      if (mode == 3)
         return "Last";
      if (mode == 2)
         return "West";
      if (mode == 4)
         return "East";
      return "First";
   }

   /**
    * new Color(int) takes the low 24 bits as red, green and blue, so 0xFF0000 gives red; the same
    * Color is kept in buttonBackground for the buttons. When backgroundColor is -1 only
    * buttonBackground is reset to null, and the bar keeps whatever background it already had.
    */
   public void applyStyle() {
      if (backgroundColor != -1) {
         buttonBackground = new Color(backgroundColor);
         setBackground(buttonBackground);
      } else {
         buttonBackground = null;
      }
      // While GlobalFlag is enabled, the viewer's content pane is forced to left-to-right
      // orientation on each call.
      if (GlobalFlag.isEnabled()) {
         viewer.viewer.contentPane2.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);

      }
   }

   /**
    * Most fields take bit value 1 of the matching PageInfo integer, so 1 or 3 means shown and 0 or
    * 2 hidden; the separators, page label, zoom lock, page number flags, background and metrics
    * are copied as they are. The group flags are then cleared when every member of their group is
    * off, so an empty group adds nothing, not even a separator. pageInfo must be non-null.
    */
   public void loadSettings() {

      availableMetrics = pageInfo.getAvailableMetrics();
      bindings = pageInfo.getBindings();
      toolbarEnabled = (pageInfo.getToolbarEnabled() & 1) != 0;
      showSeparators = pageInfo.isShowSeparators();
      navEnabled = (pageInfo.getNavEnabled() & 1) != 0;
      showTreeToggle = (pageInfo.getShowTreeToggle() & 1) != 0;
      showThumbnailToggle = (pageInfo.getShowThumbnailToggle() & 1) != 0;
      showPageSetup = (pageInfo.getShowPageSetup() & 1) != 0;
      fileEnabled = (pageInfo.getFileEnabled() & 1) != 0;
      pagedMode = (pageInfo.getPagedMode() & 1) != 0;
      showPageEditTop = (pageInfo.getShowPageEditTop() & 1) != 0;
      showPageEditBottom = (pageInfo.getShowPageEditBottom() & 1) != 0;
      showUpButton = (pageInfo.getShowUpButton() & 1) != 0;
      showFullUpButton = (pageInfo.getShowFullUpButton() & 1) != 0;
      showFullRightNav = (pageInfo.getShowFullRightNav() & 1) != 0;
      showRightNav = (pageInfo.getShowRightNav() & 1) != 0;
      showLeftNav = (pageInfo.getShowLeftNav() & 1) != 0;
      showDownButton = (pageInfo.getShowDownButton() & 1) != 0;
      showPageNav = (pageInfo.getShowPageNav() & 1) != 0;
      showSaveButton = (pageInfo.getShowSaveButton() & 1) != 0;
      showDataButton = (pageInfo.getShowDataButton() & 1) != 0;
      showFindButton = (pageInfo.getShowFindButton() & 1) != 0;
      showPrintButton = (pageInfo.getShowPrintButton() & 1) != 0;
      showFitWidthButton = (pageInfo.getShowFitWidthButton() & 1) != 0;
      showSmallZoom = (pageInfo.getShowSmallZoom() & 1) != 0;
      showNormalZoom = (pageInfo.getShowNormalZoom() & 1) != 0;
      showZoomCombo = (pageInfo.getShowZoomCombo() & 1) != 0;
      showRefreshButton = (pageInfo.getShowRefreshButton() & 1) != 0;
      showCloseButton = (pageInfo.getShowCloseButton() & 1) != 0;
      showCloseAllButton = (pageInfo.getShowCloseAllButton() & 1) != 0;
      showParameterButton = (pageInfo.getShowParameterButton() & 1) != 0;
      showPageToggle = (pageInfo.getShowPageToggle() & 1) != 0;
      showOpenButton = (pageInfo.getShowOpenButton() & 1) != 0;
      showMemoToggle = (pageInfo.getShowMemoToggle() & 1) != 0;
      showLineToggle = (pageInfo.getShowLineToggle() & 1) != 0;
      showArrowToggle = (pageInfo.getShowArrowToggle() & 1) != 0;
      showRectangleToggle = (pageInfo.getShowRectangleToggle() & 1) != 0;
      showCircleToggle = (pageInfo.getShowCircleToggle() & 1) != 0;
      showCheckmarkToggle = (pageInfo.getShowCheckmarkToggle() & 1) != 0;
      showHelpButton = (pageInfo.getShowHelpButton() & 1) != 0;
      showInfoButton = (pageInfo.getShowInfoButton() & 1) != 0;
      showExitButton = (pageInfo.getShowExitButton() & 1) != 0;

      showEtcButton = (pageInfo.getShowEtcButton() & 1) != 0;
      backgroundColor = pageInfo.getBackgroundColor();
      searchEnabled = (pageInfo.getSearchEnabled() & 1) != 0;
      showNavFirst = (pageInfo.getShowNavFirst() & 1) != 0;
      showNavFirstEdge = (pageInfo.getShowNavFirstEdge() & 1) != 0;
      showPrevButton = (pageInfo.getShowPrevButton() & 1) != 0;
      pageNumberFlags = pageInfo.getPageNumberFlags();
      showPageLabel = pageInfo.getShowPageLabel();
      showNextButton = (pageInfo.getShowNextButton() & 1) != 0;
      showLastButton = (pageInfo.getShowLastButton() & 1) != 0;
      showPdfButton = (pageInfo.getShowPdfButton() & 1) != 0;
      // xls, xlsx, nxl, cell, doc, ppt, html, hml, hml97 and mht also require readOnly to be
      // false; pdf, csv, txt and the image formats ignore it.
      showXlsButton = ! readOnly && (pageInfo.getShowXlsButton() & 1) != 0;
      showXlsxButton = ! readOnly && (pageInfo.getShowXlsxButton() & 1) != 0;
      showNxlButton = ! readOnly && (pageInfo.getShowNxlButton() & 1) != 0;
      showCellButton = ! readOnly && (pageInfo.getShowCellButton() & 1) != 0;
      showDocButton = ! readOnly && (pageInfo.getShowDocButton() & 1) != 0;
      // The ozd button is only offered when neither the config nor the report descriptor forbid it
      if (!viewer.viewer.getPolicy().isRestricted()
            && !viewer.viewer.getSettings().getDocumentInfo().isOzdSaveBlocked() && !viewer.viewer.getSettings().getDocumentInfo().isOzdSaveHidden()) {
    	  // Only on this path does the configured bit decide whether the ozd button appears;
    	  // readOnly plays no part.
    	  showOzdButton = (pageInfo.getShowOzdButton() & 1) != 0;
      } else {
    	  // Masking with 0 always yields 0, so the ozd button is hidden whatever the page info
    	  // says.
    	  showOzdButton = (pageInfo.getShowOzdButton() & 0) != 0;
      }
      showPptButton = ! readOnly && (pageInfo.getShowPptButton() & 1) != 0;
      showHtmlButton = ! readOnly && (pageInfo.getShowHtmlButton() & 1) != 0;
      showCsvButton = (pageInfo.getShowCsvButton() & 1) != 0;
      showTxtButton = (pageInfo.getShowTxtButton() & 1) != 0;
      showJpgButton = (pageInfo.getShowJpgButton() & 1) != 0;
      showPngButton = (pageInfo.getShowPngButton() & 1) != 0;
      showGifButton = (pageInfo.getShowGifButton() & 1) != 0;
      showTifButton = (pageInfo.getShowTifButton() & 1) != 0;
      showSvgButton = (pageInfo.getShowSvgButton() & 1) != 0;
      showHmlButton = ! readOnly && (pageInfo.getShowHmlButton() & 1) != 0;
      showHml97Button = ! readOnly && (pageInfo.getShowHml97Button() & 1) != 0;
      showMhtButton = ! readOnly && (pageInfo.getShowMhtButton() & 1) != 0;
      showBankBookButton = (pageInfo.getShowBankBookButton() & 1) != 0;
      showMailButton = (pageInfo.getShowMailButton() & 1) != 0;
      showCopyButton = (pageInfo.getShowCopyButton() & 1) != 0;
      showOrientationToggle = (pageInfo.getShowOrientationToggle() & 1) != 0;
      showHandMode = (pageInfo.getShowHandMode() & 1) != 0;
      showEditMode = (pageInfo.getShowEditMode() & 1) != 0;
      showTextSelectMode = (pageInfo.getShowTextSelectMode() & 1) != 0;
      zoomLocked = pageInfo.isZoomLocked();

      showSingleFitButton = (pageInfo.getShowSingleFitButton() & 1) != 0;
      showContinuousFitButton = (pageInfo.getShowContinuousFitButton() & 1) != 0;

      // Bit value 2 of pageNumberFlags does not keep the navigation set alive, since only bit
      // value 1 counts; e.g. flags 2 with every button off clears showNavFirst.
      if (showPrevButton == false && (pageNumberFlags & 1) == 0 && showPageLabel == false
            && showNextButton == false && showNavFirstEdge == false && showLastButton == false) {
         showNavFirst = false;
      }

      // With all five file buttons off, addFileButtons returns early, so no lone separator is left
      // behind.
      if (showPrintButton == false && showSaveButton == false && showOpenButton == false
            && showCloseButton == false && showCloseAllButton == false) {
         fileEnabled = false;
      }

      // All eleven view toggles are tested, from the tree toggle through the data button, matching
      // what addViewToggles can add.
      if (showTreeToggle == false && showRefreshButton == false && showParameterButton == false
            && showThumbnailToggle == false && showMemoToggle == false && showDataButton == false
            && showLineToggle == false && showArrowToggle == false && showRectangleToggle == false
            && showCircleToggle == false && showCheckmarkToggle == false) {
         navEnabled = false;
      }
      // pagedMode survives only while at least one paged button, or separators, is on; otherwise
      // addPageNavButtons falls back to the non-paged set.
      if (showFullRightNav == false && showRightNav == false && showLeftNav == false
            && showPageEditTop == false && showSeparators == false && showPageEditBottom == false
            && showDownButton == false && showUpButton == false && showFullUpButton == false
            && showPageToggle == false) {
         pagedMode = false;
      }

      // showPageNav gates the whole zoom group in addZoomButtons. It is cleared when no zoom
      // control is enabled.
      if (showZoomCombo == false && showSmallZoom == false && showFitWidthButton == false
            && showNormalZoom == false) {
         showPageNav = false;
      }
      // Cleared when the orientation toggle and both fit buttons are off; addFitButtons itself
      // tests the individual flags.
      if (showOrientationToggle == false && showSingleFitButton == false
            && showContinuousFitButton == false) {
         showFitGroup = false;
      }

      // showNavExtra follows the find button only.
      if (showFindButton == false) {
         showNavExtra = false;
      }

      if (showPrevButton == false && (pageNumberFlags & 1) == 0 && showPageLabel == false
            && showNextButton == false && showNavFirstEdge == false && showLastButton == false) {
         showNavFirst = false;
      }

   }

   /**
    * Reloads settings for a new PageInfo without touching mode, then recomputes the preferred
    * size; rebuildToolbar must still be called before the new buttons appear.
    */
   public void update(PageInfo info) {
      this.pageInfo = info;
      loadSettings();
      updateSize();
   }

   /**
    * The button size is the page info size plus 7 by 6 pixels; e.g. 16x16 gives 23x22. In the west
    * and east modes the bar prefers 12 pixels more width, 35x22 here; otherwise it prefers exactly
    * one button's size.
    */
   private void updateSize() {
      Point2 pt = pageInfo.getSize();
      buttonSize = new Dimension(pt.x + 7, pt.y + 6);
      if (mode == 2 || mode == 4)
         setPreferredSize(new Dimension(buttonSize.width + 12, buttonSize.height));
      else {
         setPreferredSize(buttonSize);
      }
   }

   /**
    * The hand, edit and text-select toggles follow their own flags; the comment/input toggle
    * depends only on the viewer's input settings, so it can appear even when all three flags are
    * off.
    */
   private void addModeButtons() {
      if (!toolbarEnabled)
         return;
      if (showHandMode) {
         if (handModeToggle == null) {
            handModeToggle = new JToggleButton();
            registerButton(handModeToggle, "handMode.gif", "hand.mode.tooltip");
         } else {
            addButton(handModeToggle);
         }
      }

      if (showEditMode) {
         if (editModeToggle == null) {
            editModeToggle = new JToggleButton();
            registerButton(editModeToggle, "editMode.gif", "edit.mode.tooltip");
         } else {
            addButton(editModeToggle);
         }
      }

      if (showTextSelectMode) {
         if (textSelectToggle == null) {
            textSelectToggle = new JToggleButton();
            registerButton(textSelectToggle, "textSelectMode.gif", "textselect.mode.tooltip");
         } else {
            addButton(textSelectToggle);
         }
      }
      // Outside comment mode the toggle gets input_mode.gif with the comment-mode tooltip, and in
      // comment mode comment_mode.gif with the input-mode tooltip; the comment bar is then
      // refreshed.
      if (viewer.viewer.getSettings().getInputSettings().isEnabled()) {
         if (commentModeToggle == null) {
            commentModeToggle = new JToggleButton();

            if (!(viewer.viewer.getSettings().getInputSettings().isCommentMode())) {
               registerButton(commentModeToggle, "input_mode.gif", "comment.mode.tooltip");
            } else {
               registerButton(commentModeToggle, "comment_mode.gif", "input.mode.tooltip");
            }
         } else {
            // This branch tests the comment mode the same way as the creation branch above, so an
            // existing toggle gets the same icon and tooltip.
            if (!(viewer.viewer.getSettings().getInputSettings().isCommentMode())) {
               registerButton(commentModeToggle, "input_mode.gif", "comment.mode.tooltip", false);
            } else {
               registerButton(commentModeToggle, "comment_mode.gif", "input.mode.tooltip", false);
            }
         }
         // Button reDraw
         viewer.refreshCommentBar(false);
      }

      // The separator counts only the three mode toggles, so a comment toggle on its own is added
      // without one.
      if (showSeparators && (showHandMode || showEditMode || showTextSelectMode)) {
         add(createSeparator());
      }

   }

   /**
    * Clears the bar and refills it from 13 slots of availableMetrics in order, so slot order sets
    * the order of the groups. Codes: 0 file, 1 export, 2 mode, 3 view toggles, 4 and 5 page
    * navigation, 6 zoom, 7 fit, 8 find, 9 search, 10 info, 11 help, 12 etc, 13 exit; any other
    * value adds nothing, and a code listed twice runs its group twice.
    */
   public void rebuildToolbar() {

      removeAll();

      // Only indexes 0 to 12 are read.
      for (int ii = 0; ii < 13; ii++) {

         if (availableMetrics.get(ii) == 0) { // file buttons
            addFileButtons();

         } else if (availableMetrics.get(ii) == 3) { // tree, parameter, memo, line etc.
            addViewToggles();

         } else if (availableMetrics.get(ii) == 4) { // page buttons (page toggle, up, down etc.)
            addPageNavButtons();

         } else if (availableMetrics.get(ii) == 5) { // page buttons (page toggle, up, down etc.)
            addPageNavButtons();

         } else if (availableMetrics.get(ii) == 6) { // zoom small, big, combo etc.
            addZoomButtons();

         } else if (availableMetrics.get(ii) == 10) { // info

            addInfoButton();

         } else if (availableMetrics.get(ii) == 1) {

            addExportButtons();

         } else if (availableMetrics.get(ii) == 9) {

            addSearchButton();

         } else if (availableMetrics.get(ii) == 2) {

            addModeButtons();

         } else if (availableMetrics.get(ii) == 7) {

            addFitButtons();

         } else if (availableMetrics.get(ii) == 8) {

            addFindButton();

         } else if (availableMetrics.get(ii) == 11) {

            addHelpButton();

         } else if (availableMetrics.get(ii) == 12) {

            addEtcButton();

         } else if (availableMetrics.get(ii) == 13) {

            addExitButton();
         }
      }

   }

   /**
    * Adds parameter input fields and a search button only when the current page's layer children
    * declare at least one parameter between them. E.g. two children with 2 and 0 parameter
    * definitions give a count of 2, and the group is shown. Each child is cast to ShapeDocument,
    * so the layer must hold only such children.
    */
   private void addSearchButton() {
      if (!toolbarEnabled)
         return;
      if (!searchEnabled)
         return;

      // With no current page or no layer there is nothing to count, and the group adds nothing.
      if (viewer.viewer.getCurrentPage() == null) {
         return;
      }

      if (viewer.viewer.getCurrentPage().getLayer() == null) {

         return;
      }
      int count = 0;
      ShapeState root = viewer.viewer.getCurrentPage().getLayer();
      for (int xx = 0; xx < root.children.size(); xx++) {
         ShapeDocument child = (ShapeDocument) root.children.get(xx);

         count += child.getParamDefs().size();
      }

      if (count == 0)
         return;

      // The fields and the button appear only in the top and bottom positions. Unlike the other
      // groups, a new FormFieldBuilder and a new search button are created on every rebuild rather
      // than reused.
      if (mode != 2 && mode != 4) {
         formFields = new FormFieldBuilder(viewer);
         // Bit value 2 of searchEnabled keeps the fields visible but disabled; e.g. 3 shows the
         // group with disabled fields, while 2 alone shows nothing, since loadSettings required
         // bit value 1.
         if ((pageInfo.getSearchEnabled() & 2) != 0) {
            formFields.setAllEnabled(false);
         }
         formFields.setAllVisible(true);

         formFields.addAllTo(this);

         searchParamButton = new JButton();
         registerButton(searchParamButton, "searchParam.gif", "searchParam.tooltip");

         if (showSeparators) {
            add(createSeparator());
         }

      }

   }

   /**
    * The separator is 8 pixels wide and as tall as a button, so buttonSize must be set before any
    * group adds one.
    */
   private JLabel createSeparator() {
      SeparatorLabel retval = new SeparatorLabel();
      retval.setPreferredSize(new Dimension(8, buttonSize.height));
      retval.applyStyle();
      return retval;
   }

   /**
    * The export buttons follow a fixed order whatever the configuration order: bank book, mail,
    * ozd, pdf, xls, xlsx, nxl, cell, doc, ppt, html, csv, txt, jpg, png, gif, tif, svg, hml,
    * hml97, mht. Each one is created and registered on first use, then re-added on later rebuilds.
    */
   private void addExportButtons() {

      if (!toolbarEnabled)
         return;

      // Records whether any export button was added, so an empty group adds no separator.
      boolean hasExportButton = false;
      if (showBankBookButton) {
         if (bankBookPrintButton == null) {
            bankBookPrintButton = new JButton();
            registerButton(bankBookPrintButton, "bankBookPrint.gif", "bankBookPrint.tooltip");
         } else {
            addButton(bankBookPrintButton);
         }
         hasExportButton = true;
      }
      if (showMailButton) {
         if (mailButton == null) {
            mailButton = new JButton();
            registerButton(mailButton, "mail.gif", "mail.tooltip");
         } else {
            addButton(mailButton);
         }
         hasExportButton = true;
      }

      if (showOzdButton) {
         if (ozdButton == null) {
            ozdButton = new JButton();
            registerButton(ozdButton, "ozd.gif", "ozd.tooltip");
         } else {
            addButton(ozdButton);
         }
         hasExportButton = true;
      }
      if (showPdfButton) {
         if (pdfButton == null) {
            pdfButton = new JButton();
            registerButton(pdfButton, "pdf.gif", "pdf.tooltip");
         } else {
            addButton(pdfButton);
         }
         hasExportButton = true;
      }
      if (showXlsButton) {
         if (xlsButton == null) {
            xlsButton = new JButton();
            registerButton(xlsButton, "xls.gif", "xls.tooltip");
         } else {
            addButton(xlsButton);
         }
         hasExportButton = true;
      }
      if (showXlsxButton) {
         if (xlsxButton == null) {
            xlsxButton = new JButton();
            registerButton(xlsxButton, "xlsx.gif", "xlsx.tooltip");
         } else {
            addButton(xlsxButton);
         }
         hasExportButton = true;
      }
      if (showNxlButton) {
         if (nxlButton == null) {
            nxlButton = new JButton();
            registerButton(nxlButton, "nxl.gif", "nxl.tooltip");
         } else {
            addButton(nxlButton);
         }
         hasExportButton = true;
      }
      if (showCellButton) {
         if (cellButton == null) {
            cellButton = new JButton();
            registerButton(cellButton, "nxl.gif", "cell.tooltip");
         } else {
            addButton(cellButton);
         }
         hasExportButton = true;
      }
      if (showDocButton) {
         if (docButton == null) {
            docButton = new JButton();
            registerButton(docButton, "doc.gif", "doc.tooltip");
         } else {
            addButton(docButton);
         }
         hasExportButton = true;
      }
      if (showPptButton) {
         if (pptButton == null) {
            pptButton = new JButton();
            registerButton(pptButton, "ppt.gif", "ppt.tooltip");
         } else {
            addButton(pptButton);
         }
         hasExportButton = true;
      }
      if (showHtmlButton) {

         if (htmlButton == null) {
            htmlButton = new JButton();
            registerButton(htmlButton, "html.gif", "html.tooltip");
         } else {
            addButton(htmlButton);
         }
         hasExportButton = true;
      }
      if (showCsvButton) {
         if (csvButton == null) {
            csvButton = new JButton();
            registerButton(csvButton, "csv.gif", "csv.tooltip");
         } else {
            addButton(csvButton);
         }
         hasExportButton = true;
      }
      if (showTxtButton) {
         if (txtButton == null) {
            txtButton = new JButton();
            registerButton(txtButton, "txt.gif", "txt.tooltip");
         } else {
            addButton(txtButton);
         }
         hasExportButton = true;
      }
      if (showJpgButton) {
         if (jpgButton == null) {
            jpgButton = new JButton();
            registerButton(jpgButton, "jpg.gif", "jpg.tooltip");
         } else {
            addButton(jpgButton);
         }
         hasExportButton = true;
      }
      if (showPngButton) {
         if (pngButton == null) {
            pngButton = new JButton();
            registerButton(pngButton, "png.gif", "png.tooltip");
         } else {
            addButton(pngButton);
         }
         hasExportButton = true;
      }
      if (showGifButton) {
         if (gifButton == null) {
            gifButton = new JButton();
            registerButton(gifButton, "gif.gif", "gif.tooltip");
         } else {
            addButton(gifButton);
         }
         hasExportButton = true;
      }
      if (showTifButton) {
         if (tifButton == null) {
            tifButton = new JButton();
            registerButton(tifButton, "tif.gif", "tif.tooltip");
         } else {
            addButton(tifButton);
         }
         hasExportButton = true;
      }
      if (showSvgButton) {
         if (svgButton == null) {
            svgButton = new JButton();
            registerButton(svgButton, "svg.gif", "svg.tooltip");
         } else {
            addButton(svgButton);
         }
         hasExportButton = true;
      }
      if (showHmlButton) {
         if (hmlButton == null) {
            hmlButton = new JButton();
            registerButton(hmlButton, "hml.gif", "hml.tooltip");
         } else {
            addButton(hmlButton);
         }
         hasExportButton = true;
      }
      if (showHml97Button) {
         if (hml97Button == null) {
            hml97Button = new JButton();
            registerButton(hml97Button, "hml97.gif", "hml97.tooltip");
         } else {
            addButton(hml97Button);
         }
         hasExportButton = true;
      }
      if (showMhtButton) {
         if (mhtButton == null) {
            mhtButton = new JButton();
            registerButton(mhtButton, "mht.gif", "mht.tooltip");
         } else {
            addButton(mhtButton);
         }
         hasExportButton = true;
      }
      if (showSeparators && hasExportButton) {
         add(createSeparator());
      }
   }

   /**
    * The separator is added only when the info button itself is shown.
    */
   private void addInfoButton() {
      if (!toolbarEnabled)
         return;

      if (showInfoButton) {
         if (infoButton == null) {
            infoButton = new JButton();

            registerButton(infoButton, "info.gif", "info.tooltip");
         } else {
            addButton(infoButton);
         }
         if (showSeparators) {
            add(createSeparator());
         }
      }
   }

   /**
    * Same pattern as the info button: the separator follows only a shown help button.
    */
   private void addHelpButton() {
      if (!toolbarEnabled)
         return;

      if (showHelpButton) {
         if (helpButton == null) {
            helpButton = new JButton();

            registerButton(helpButton, "help.gif", "help.tooltip");
         } else {
            addButton(helpButton);
         }
         if (showSeparators) {
            add(createSeparator());
         }
      }
   }

   /**
    * The exit button is hidden when a report is open in view mode 1. On later rebuilds the
    * existing button is added again, as the other buttons are.
    */
   private void addExitButton() {
      if (!toolbarEnabled)
         return;

      // The view mode and the current report are read on every rebuild, so the outcome can differ
      // between rebuilds.
      int viewType = viewer.viewer.getSettings().getViewOptions().getViewMode();

      if (showExitButton && ! (viewer.viewer.getCurrentReport() != null && viewType == 1)) {
         if (exitButton == null) {
            exitButton = new JButton();

            registerButton(exitButton, "exit", "exit.tooltip");

         } else {
            addButton(exitButton);
         }
         if (showSeparators) {
            add(createSeparator());
         }
      }
   }

   /**
    * This group never adds a separator, whatever showSeparators says.
    */
   private void addEtcButton() {

      if (!toolbarEnabled)
         return;

      if (showEtcButton) {
         if (etcButton == null) {
            etcButton = new JButton();

            registerButton(etcButton, "etc.gif", "etc.tooltip");
         } else {
            addButton(etcButton);
         }
      }
   }

   /**
    * Order: small zoom, fit width (held in bigZoomButton), normal zoom, then the zoom combo. The
    * trailing separator is added whenever the group passes its gates, even in the west and east
    * modes, where a group with only the combo enabled shows no control.
    */
   private void addZoomButtons() {
      if (!toolbarEnabled)
         return;
      if (!showPageNav)
         return;

      if (showSmallZoom) {
         if (smallZoomButton == null) {
            smallZoomButton = new ZoomButton(viewer.viewer);
            registerButton(smallZoomButton, "small.gif", "small.tooltip");

         } else {
            addButton(smallZoomButton);
         }
      }
      if (showFitWidthButton) {
         if (bigZoomButton == null) {
            bigZoomButton = new ZoomButton(viewer.viewer);
            registerButton(bigZoomButton, "big.gif", "big.tooltip");

         } else {
            addButton(bigZoomButton);
         }
      }
      if (showNormalZoom) {
         if (normalZoomButton == null) {
            normalZoomButton = new ZoomButton(viewer.viewer);
            registerButton(normalZoomButton, "normal.gif", "normal.tooltip");

         } else {
            addButton(normalZoomButton);
         }
      }

      // The combo needs horizontal room, so it is left out in the west and east modes.
      if (showZoomCombo && mode != 2 && mode != 4) {
         if (zoomCombo == null) {
            zoomCombo = new TextComponent(viewer);
            // The combo is removed as its own action listener while its items are added, then
            // added back, so filling it does not run its own action handling. Items are filled
            // only when the combo is created, so later setZoomRange calls or new zoom sizes leave
            // an existing combo unchanged.
            zoomCombo.removeActionListener(zoomCombo);

            populateZoomItems();
            zoomCombo.addActionListener(zoomCombo);

            add(zoomCombo);
         } else {
            add(zoomCombo);
         }
      }
      if (showSeparators) {
         add(createSeparator());
      }
   }

   /**
    * Returns early only when pagedMode and showNavFirst are both false; with pagedMode on,
    * showNavFirst no longer matters.
    */
   private void addPageNavButtons() {
      if (!toolbarEnabled)
         return;
      if ((!pagedMode && !showNavFirst))
         return;

      if (pagedMode == false) {

         if (showNavFirstEdge) {
            if (firstPageButton == null) {
               firstPageButton = new JButton();
               registerButton(firstPageButton, "fullLeft.gif", "firstpage.tooltip");
            } else {
               addButton(firstPageButton);
            }
         }
         if (showPrevButton) {
            if (previousPageButton == null) {
               previousPageButton = new JButton();
               registerButton(previousPageButton, "left.gif", "previouspage.tooltip");
            } else {
               addButton(previousPageButton);
            }
         }
         // Only bit value 1 of pageNumberFlags adds the field; addPageNumberField tests the same
         // bit again.
         if ((pageNumberFlags & 1) != 0) {
            addPageNumberField();

         }
         if (showPageLabel) {
            addPageLabel();
         }
         if (showNextButton) {
            if (nextPageButton == null) {
               nextPageButton = new JButton();
               registerButton(nextPageButton, "right.gif", "nextpage.tooltip");
            } else {
               addButton(nextPageButton);
            }
         }
         if (showLastButton) {
            if (lastPageButton == null) {
               lastPageButton = new JButton();
               registerButton(lastPageButton, "fullRight.gif", "lastpage.tooltip");
            } else {
               addButton(lastPageButton);
            }
         }

      } else {
         // Paged set order: page toggle, full up, up, down, full down (showPageEditBottom), full
         // left (showPageEditTop), left, right, full right.
         if (showPageToggle) {
            if (pageToggle == null) {
               pageToggle = new JToggleButton();
               registerButton(pageToggle, "page.gif", "page.tooltip");
            } else {
               addButton(pageToggle);
            }
         }
         if (showFullUpButton) {
            if (fullUpButton == null) {
               fullUpButton = new JButton();
               registerButton(fullUpButton, "fullUp.gif", "fullUp.tooltip");
            } else {
               addButton(fullUpButton);
            }
         }

         if (showUpButton) {
            if (upButton == null) {
               upButton = new JButton();
               registerButton(upButton, "up.gif", "up.tooltip");
            } else {
               addButton(upButton);
            }

         }

         if (showDownButton) {
            if (downButton == null) {
               downButton = new JButton();
               registerButton(downButton, "down.gif", "down.tooltip");
            } else {
               addButton(downButton);
            }
         }

         if (showPageEditBottom) {
            if (fullDownButton == null) {
               fullDownButton = new JButton();
               registerButton(fullDownButton, "fullDown.gif", "fullDown.tooltip");
            } else {
               addButton(fullDownButton);
            }
         }
         if (showPageEditTop) {
            if (fullLeftEditButton == null) {
               fullLeftEditButton = new JButton();
               registerButton(fullLeftEditButton, "fullLeft.gif", "fullLeft.tooltip");
            } else {
               addButton(fullLeftEditButton);
            }
         }
         if (showLeftNav) {
            if (leftEditButton == null) {
               leftEditButton = new JButton();
               registerButton(leftEditButton, "left.gif", "left.tooltip");
            } else {
               addButton(leftEditButton);
            }
         }

         if (showRightNav) {
            if (rightEditButton == null) {
               rightEditButton = new JButton();
               registerButton(rightEditButton, "right.gif", "right.tooltip");
            } else {
               addButton(rightEditButton);
            }
         }

         if (showFullRightNav) {
            if (fullRightEditButton == null) {
               fullRightEditButton = new JButton();
               registerButton(fullRightEditButton, "fullRight.gif", "fullRight.tooltip");
            } else {
               addButton(fullRightEditButton);
            }
         }

      }

      if (showSeparators) {
         add(createSeparator());
      }
   }

   /**
    * Adds a blank, transparent spacer 35 pixels wide plus any positive extra width from the page
    * info; e.g. extra 10 gives 45, while extra -5 leaves 35. Its height follows the button height,
    * and it is left out in the west and east modes.
    */
   private void addPageLabel() {
      if (showPageLabel) {
         int width = 35;

         int depth = pageInfo.getExtraWidth();
         if (depth > 0) {
            width += depth;
         }

         if (mode != 2 && mode != 4) {
            if (spacerLabel == null) {
               spacerLabel = new JLabel();
               spacerLabel.setOpaque(false);
            } else {
               // A reused label has its text cleared and its width recomputed, in case the extra
               // width changed between rebuilds.
               spacerLabel.setText("");

            }
            spacerLabel.setPreferredSize(new Dimension(width, buttonSize.height));
            add(spacerLabel);
         }

      }
   }

   /**
    * The field is 30 pixels wide plus any positive extra width, e.g. extra 10 gives 40, at a fixed
    * height of 19. It is cleared, centred and bound to the viewer through setDocument on every
    * rebuild, and left out in the west and east modes.
    */
   private void addPageNumberField() {
      if ((pageNumberFlags & 1) != 0) {
         int width = 30;

         int depth = pageInfo.getExtraWidth();
         if (depth > 0) {
            width += depth;
         }
         if (mode != 2 && mode != 4) {
            pageNumberField.setText("");
            pageNumberField.setPreferredSize(new Dimension(width, 19));
            pageNumberField.setVisible(true);
            pageNumberField.setAutoscrolls(true);
            pageNumberField.setHorizontalAlignment(JTextField.CENTER);
            // Bit value 2 of pageNumberFlags makes the field read-only.
            if ((pageNumberFlags & 2) != 0) {
               pageNumberField.setEditable(false);
            }
            pageNumberField.setDocument(viewer.viewer);
            add(pageNumberField);
         }

      }
   }

   /**
    * Order: tree, thumbnail, refresh, parameter, memo, line, arrow, rectangle, circle, checkmark,
    * data. The separator is unconditional because loadSettings clears navEnabled when none of
    * these is on.
    */
   private void addViewToggles() {
      if (!toolbarEnabled)
         return;
      if (!navEnabled)
         return;

      if (showTreeToggle) {
         if (treeToggle == null) {
            treeToggle = new JToggleButton();
            registerButton(treeToggle, "tree.gif", "tree.tooltip");
         } else {
            addButton(treeToggle);
         }

      }
      if (showThumbnailToggle) {

         if (thumbnailToggle == null) {
            thumbnailToggle = new JToggleButton();
            registerButton(thumbnailToggle, "thumbnail.gif", "thumbnail.tooltip");

         } else {
            addButton(thumbnailToggle);
         }
      }

      if (showRefreshButton) {
         if (refreshButton == null) {
            refreshButton = new JButton();
            registerButton(refreshButton, "refresh.gif", "refresh.tooltip");
         } else {
            addButton(refreshButton);
         }
      }
      if (showParameterButton) {

         if (parameterButton == null) {
            parameterButton = new JButton();
            registerButton(parameterButton, "parameter.gif", "parameter.tooltip");
         } else {
            addButton(parameterButton);
         }

      }
      if (showMemoToggle) {

         if (memoToggle == null) {
            memoToggle = new JToggleButton();
            registerButton(memoToggle, "memo.gif", "memo.tooltip");
         } else {
            addButton(memoToggle);
         }
      }
      if (showLineToggle) {

         if (lineToggle == null) {
            lineToggle = new JToggleButton();
            registerButton(lineToggle, "line.gif", "line.tooltip");
         } else {
            addButton(lineToggle);
         }
      }

      if (showArrowToggle) {

         if (arrowToggle == null) {
            arrowToggle = new JToggleButton();
            registerButton(arrowToggle, "arrow.gif", "arrow.tooltip");
         } else {
            addButton(arrowToggle);
         }
      }

      if (showRectangleToggle) {

         if (rectangleToggle == null) {
            rectangleToggle = new JToggleButton();
            registerButton(rectangleToggle, "rectangle.gif", "rect.tooltip");
         } else {
            addButton(rectangleToggle);
         }
      }

      if (showCircleToggle) {

         if (circleToggle == null) {
            circleToggle = new JToggleButton();
            registerButton(circleToggle, "circle.gif", "circle.tooltip");
         } else {
            addButton(circleToggle);
         }
      }

      if (showCheckmarkToggle) {

         if (checkmarkToggle == null) {
            checkmarkToggle = new JToggleButton();
            registerButton(checkmarkToggle, "circle.gif", "checkmark.tooltip");
         } else {
            addButton(checkmarkToggle);
         }
      }

      if (showDataButton) {
         if (dataButton == null) {
            dataButton = new JButton();
            registerButton(dataButton, "data.gif", "data.tooltip");
         } else {
            addButton(dataButton);
         }
      }
      if (showSeparators) {
         add(createSeparator());
      }
   }

   /**
    * Order: open, close, close all, save, print. fileEnabled guarantees at least one of them, so
    * the separator never follows an empty group.
    */
   private void addFileButtons() {
      if (!toolbarEnabled)
         return;
      if (!fileEnabled)
         return;

      if (showOpenButton) {
         if (openButton == null) {
            openButton = new JButton();
            registerButton(openButton, "open.gif", "open.tooltip");
         } else {
            addButton(openButton);
         }
      }
      if (showCloseButton) {
         if (closeButton == null) {
            closeButton = new JButton();
            registerButton(closeButton, "close.gif", "close.tooltip");
         } else {
            addButton(closeButton);
         }
      }
      if (showCloseAllButton) {
         if (closeAllButton == null) {
            closeAllButton = new JButton();
            registerButton(closeAllButton, "closeall.gif", "closeall.tooltip");
         } else {
            addButton(closeAllButton);
         }
      }
      if (showSaveButton) {

         if (saveButton == null) {
            saveButton = new JButton();
            registerButton(saveButton, "save.gif", "save.tooltip");
         } else {
            addButton(saveButton);
         }
      }
      if (showPrintButton) {

         if (printButton == null) {
            printButton = new JButton();
            registerButton(printButton, "print.gif", "print.tooltip");
         } else {
            addButton(printButton);
         }
      }

      if (showSeparators) {
         add(createSeparator());
      }

   }

   /**
    * Order: page setup, orientation toggle, continuous fit, single fit.
    */
   private void addFitButtons() {
      if (!toolbarEnabled)
         return;

      if (showPageSetup) {
         if (pageSetupButton == null) {
            pageSetupButton = new JButton();
            registerButton(pageSetupButton, "pagesetup.gif", "pagesetup.tooltip");
         } else {
            addButton(pageSetupButton);
         }
      }

      if (showOrientationToggle) {
         // The orientation toggle shows tovert when the current page's layer is fullscreen, and
         // tohori when it is not or when there is no page or layer. An existing toggle is passed
         // to setupButton with the chosen icon and tooltip instead of going through addButton.
         if ((viewer.viewer.getCurrentPage() != null && viewer.viewer.getCurrentPage().getLayer() != null
               && viewer.viewer.getCurrentPage().getLayer().isFullscreen())) {
            if (toVerticalToggle == null) {
               toVerticalToggle = new JToggleButton();
               registerButton(toVerticalToggle, "tovert.gif", "tovert.tooltip");
            } else {
               setupButton(toVerticalToggle, "tovert.gif", "tovert.tooltip");
            }
         } else if (viewer.viewer.getCurrentPage() != null
               && viewer.viewer.getCurrentPage().getLayer() != null
               && ! (viewer.viewer.getCurrentPage().getLayer().isFullscreen())) {

            if (toVerticalToggle == null) {
               toVerticalToggle = new JToggleButton();
               registerButton(toVerticalToggle, "tohori.gif", "tohori.tooltip");
            } else {
               setupButton(toVerticalToggle, "tohori.gif", "tohori.tooltip");
            }
         } else {
            if (toVerticalToggle == null) {
               toVerticalToggle = new JToggleButton();
               registerButton(toVerticalToggle, "tohori.gif", "tohori.tooltip");
            } else {
               setupButton(toVerticalToggle, "tohori.gif", "tohori.tooltip");
            }
         }
      }
      if (showContinuousFitButton) {
         if (continuousFitButton == null) {
            continuousFitButton = new JButton();
            registerButton(continuousFitButton, "continuous_fittowidth.gif",
                  "continuous_fittowidth.tooltip");
         } else {
            addButton(continuousFitButton);
         }
      }
      if (showSingleFitButton) {
         if (singleFitButton == null) {
            singleFitButton = new JButton();
            registerButton(singleFitButton, "single_fittoframe.gif", "single_fittoframe.tooltip");
         } else {
            addButton(singleFitButton);
         }
      }
      // The separator follows only if at least one of the four fit controls was enabled.
      if (showSeparators && (showPageSetup || showOrientationToggle || showContinuousFitButton || showSingleFitButton)) {
         add(createSeparator());
      }
   }

   /**
    * The separator is added only when the find button itself is shown.
    */
   private void addFindButton() {

      if (!toolbarEnabled)
         return;

      if (showFindButton) {

         if (findButton == null) {
            findButton = new JButton();
            registerButton(findButton, "find.gif", "find.tooltip");
         } else {
            addButton(findButton);
         }

         if (showSeparators) {
            add(createSeparator());
         }

      }

   }

   /** bit 1: the page shown has special elements, and the tree follows page moves */
   public int flags;
   /** input items of the bar bound to report fields; null while the bar has none */
   public ToolItems toolItems;
   /**
    * Set by loadGrid and applyGrid and returned by getGrid; null until one of those runs.
    */
   private oz.viewer.settings2.GridSettings grid;

   /**
    * Holds a final ObjectList built with the ToolItem class, created together with its holder.
    */
   public static class ToolItems {
      public final app.core.ObjectList items = new app.core.ObjectList(oz.viewer.control.ToolItem.class);
   }

   /**
    * Sets or clears bit value 1 only and keeps the other bits; e.g. flags 6 with on gives 7, and 7
    * with off gives 6.
    */
   public void setPageFlag(boolean on) {
      flags = on ? (flags | 1) : (flags & ~1);
   }

   /** the grid settings of the incoming document */
   public void loadGrid(oz.viewer.settings2.GridSettings settings) {
      // Stores the argument as given, null included.
      grid = settings;
   }

   /** the viewer's grid settings replace the loaded ones */
   public void applyGrid(oz.viewer.settings2.GridSettings settings) {
      // A null argument keeps whatever settings are already held.
      if (settings != null)
         grid = settings;
   }

   public oz.viewer.settings2.GridSettings getGrid() {
      return grid;
   }

   /**
    * Rebuilds from the settings already loaded and repaints; the page info is not read again.
    */
   public void refreshGrid() {
      rebuildToolbar();
      repaint();
   }

   /**
    * Only affects combo population, which happens once, when the combo is created. If min exceeds
    * max, no zoom size passes the range test.
    */
   public void setZoomRange(double min, double max) {
      zoomMin = min;
      zoomMax = max;
   }

   /**
    * Splits the page info's zoom sizes on commas. A token is kept when classifyNumber returns 1
    * for it and its parsed value lies within zoomMin to zoomMax inclusive. E.g. with the default
    * range and "10,50,100", if each token classifies as 1, then 10 is dropped silently and 50 and
    * 100 are added as "50%" and "100%" in that order. Tokens that classify otherwise are reported
    * through OZ.SEND_ERROR and skipped.
    */
   private void populateZoomItems() {

      String sizes = pageInfo.getZoomSizes();
      StringTokenizer tokens = new StringTokenizer(sizes, ",");
      while (tokens.hasMoreElements()) {
         String val = (String) tokens.nextElement();
         if (NumberUtil.classifyNumber(val) == 1) {
            int value = NumberUtil.parseValidNumber(val);
            if (value >= zoomMin && value <= zoomMax) {
               // The item's number comes from the trimmed token, while the label uses the token as
               // written, so any spaces in the token stay in the label.
               zoomCombo.addItem(new HsvColor(Integer.valueOf(val.trim()), val + "%"));
            }

         } else {
            OZ.SEND_ERROR(String.format("Invalid zoomsize (%s)", val));
         }
      }
   }

}
