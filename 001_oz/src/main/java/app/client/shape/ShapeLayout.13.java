package app.client.shape;

import common.error.BaseReportException;
import app.core.IntRef;
import app.core.OZ;
import app.core.ObjectList;
import oz.client.Spacing;
import oz.client.data.SystemDataset;
import game.client.util.ExtentTracker;
import oz.export2.ExportCanceledException;
import oz.export2.ExportException;
import app.handler.ResultHandler;
import app.handler.impl.BufferingHandler;
import app.handler.impl.PagedLayoutHandler;
import oz.viewer.error.ErrorReporter;
import oz.viewer.layout.PageItem;

public class ShapeLayout extends ShapeContext {
  public SystemDataset dataset;
  protected boolean childMode;
  protected boolean keepTogether;
  protected boolean hyphenated;
  private String name;
  private int depth;
  public int index;
  private int pageIndex;
  private int columnIndex2;
  private boolean fresh;
  public boolean dirty;
  private boolean focused;
  public boolean dirty2;
  private ObjectList rows;
  private ObjectList cells;
  private ObjectList cell;
  private int lineWidth;
  private int colIndex;
  private BandShape fillGradient;
  protected ObjectList anchorList;
  public ReportPage current;
  public ResultHandler listener;
  private int rowIndex;
  private BaseBand parent;
  private BaseBand footerBand;
  private BaseBand nextShape;
  private ObjectList detailBands;
  protected ObjectList bands;
  private ObjectList backShapes;
  private ObjectList frontShapes;
  private ObjectList allShapes;
  private ObjectList columnFooterBands;
  private ObjectList overlayParts;
  private ObjectList decorParts;
  private BaseBand headShape;
  private ObjectList crossTabBands;
  private ObjectList bodyBindings;
  public ExtentTracker cursor;
  private ExtentTracker bounds;
  public PageItem owner;
  private boolean dirtyFlag;
  private boolean flipped2;
  private boolean rotatable;
  private int spacing;
  private int endSlot;
  protected double left;
  protected double scale;
  public boolean visible;
  private boolean copying;

  private boolean bindSubReport(final BaseBand band) {
    // Report type 2 skips sub-report binding and counts as success; so does a root band that is
    // not printable after prepareBand.
    if (document.getReportType() == 2) {
      return true;
    }
    final BaseBand root = band.getRoot();
    root.prepareBand();
    if (!root.isPrintable()) {
      return true;
    }
    final String fileName = ((SubReportShape) root).getFileName();
    final String fileType = ((SubReportShape) root).getFileType();
    final int documentCount = document.settings.documents.size();
    int sameSessionCount = 0;
    // Counts the open documents that share this session key; the count becomes the running number
    // in the sub-document key, so the second sub-document of session "S" gets key "S_1" if one
    // already exists.
    for (int docIndex = 0; docIndex < document.settings.documents.size(); ++docIndex) {
      if (((ShapeDocument) document.settings.documents.get(docIndex)).sessionKey
          .equals(document.sessionKey)) {
        ++sameSessionCount;
      }
    }
    // sub-documents of one session are keyed by the session key and a running number
    String subKey;
    if (OZ.isNullOrEmptyText(document.sessionKey)) {
      subKey = "" + sameSessionCount;
    } else {
      subKey = document.sessionKey + "_" + sameSessionCount;
    }
    document.getViewer().getRegistry().register(subKey)
        .setAlias(((SubReportShape) root).getTemplateName());
    final ShapeDocument subDocument = document.getViewer().openDocument(subKey,
        documentCount, fileName, fileType);
    if (subDocument == null) {
      String message = "";
      message = String.format("Fail to bind SubReport OZR (%s)",
          ((SubReportShape) root).getTemplateName());
      // On failure the document is marked busy and the error reported; false tells the caller the
      // sub-report could not be bound.
      document.busy = true;
      ErrorReporter.reportCodeDetail(1020050000, 1020070003, message);
      return false;
    }
    subDocument.sessionKey = document.sessionKey;
    subDocument.setSelected(isStretch() || document.isSelected());
    boolean templateFixed = ((SubReportShape) root).isTemplateFixed();
    if (subDocument != null && subDocument.getReportType() != 2) {
      subDocument.update();
      BaseReportException failure = null;
      try {
        final ObjectList layouts = new ObjectList(ShapeLayout.class);
        subDocument.collectChildren(layouts);
        final int layoutCount = layouts.size();
        // An inline sub-report with no layouts still gets a placeholder, outside child mode.
        if (layoutCount == 0 && !childMode
            && ((SubReportShape) root).isInline()) {
          addPlaceholder();
        }
        boolean locked = false;
        for (int layoutIndex = 0; layoutIndex < layoutCount; ++layoutIndex) {
          final ShapeLayout template = (ShapeLayout) layouts.get(layoutIndex);
          template.createCopy((SubReportShape) null);
          if (!childMode) {
            if (((SubReportShape) root).isInline() || locked) {
              if (((SubReportShape) root).isInline()) {
                addPlaceholder();
              }
              ShapeLayout copy = (ShapeLayout) template.createCopy((ShapeContext) root);
              copy.dirtyFlag = true;
              copy.childMode = childMode;
              copy.runSequenceFrom((document.settings.flags & 0x20000) != 0 ? false
                  : flipped2, dataset, index, columnIndex2,
                  pageIndex, listener, "", "", (locked) ? this
                      : null);
              // This leaves index as the copy's last index plus one, e.g. copy.index 7 gives index
              // 8, which is then written to dataset column 3.
              index += copy.index - index + 1;
              dataset.setValue(OZ.toStringOf(index), 3);
            } else {
              ShapeLayout copy = (ShapeLayout) template.createCopy((ShapeContext) root);
              if (templateFixed) {
                copy = applyFixedTemplate(copy);
              }
              copy.dirtyFlag = false;
              copy.childMode = childMode;
              final double offset = 0.0;
              copy.setLeft(cursor.getSpan());
              copy.setScale(bounds.getSpan() - offset);
              final PagedLayoutHandler handler = new PagedLayoutHandler(
                  copy, this, new ObjectList(BaseBand.class),
                  null);
              copy.dirty = false;
              copy.runSequence(true, dataset, index, 0, 1, handler,
                  "", "");
              if (copy.getLocked()) {
                locked = true;
              }
              index = copy.index;
              dataset.setValue(OZ.toStringOf(index), 3);
              cursor.setCursor(cursor.getCursor()
                  + handler.getLastOffset());
              // When the copy's own cursor stays below the handler's last offset, the area is
              // grown by one unit past the current span.
              if (copy.cursor.getCursor() < handler.getLastOffset()) {
                extendTo(cursor.getSpan() + 1.0);
              }
              Object pending = null;
            }
          } else {
            // In child mode the copy is run into a buffer, and only the first page of the first
            // batch is used; its items are shifted down by the cursor taken before the run and
            // added to the current page.
            ShapeLayout copy = (ShapeLayout) template.createCopy((ShapeContext) root);
            copy.dirtyFlag = false;
            final double startCursor = cursor.getCursor();
            copy.childMode = childMode;
            final BufferingHandler buffer = new BufferingHandler();
            copy.runSequence(true, dataset, 1, 0, 1, buffer, "",
                "");
            final ObjectList pages = buffer.getBuffer();
            if (pages.size() >= 1) {
              final ObjectList firstPages = (ObjectList) pages.get(0);
              if (firstPages.size() >= 1) {
                final ReportPage page = (ReportPage) firstPages.get(0);
                if (page != null) {
                  cursor.setMaxStart(OZ.maxDouble(
                      cursor.getMaxStart(), page.getScaledWidth()));
                  cursor.setCursor(cursor.getCursor()
                      + page.getScaledHeight());
                  final ObjectList items = page.getItems();
                  for (int itemIndex = 0; itemIndex < items.size(); ++itemIndex) {
                    final ShapeComponent item = (ShapeComponent) items
                        .get(itemIndex);
                    item.setTopPosition(startCursor
                        + item.getTopPosition());
                    current
                        .addComponent((ShapeComponent) items
                            .get(itemIndex));
                  }
                }
              }
            }
          }
        }
      } catch (ExportCanceledException | ExportException caught) {
        failure = caught;
      }
      // The sub-document is reset even when the export fails or is canceled; the caught exception
      // is rethrown only after that.
      subDocument.reset();
      if (failure != null) {
        throw failure;
      }
    } else if (!childMode && ((SubReportShape) root).isInline()) {
      addPlaceholder();
    }
    return true;
  }

  private void applyLayout() {
    // A rendered layout is laid out again only while dirtyFlag is set.
    if (isRendered() && !dirtyFlag) {
      return;
    }
    // body bindings are used in turn, one per call
    BaseBand binding = null;
    final int bindingCount = bodyBindings.size();
    if (bindingCount > 0 && !document.settings.paused) {
      // Bindings are used round-robin by rowIndex, e.g. with 3 bindings the calls use slots 0, 1,
      // 2, 0; paused settings skip the step and leave rowIndex unchanged.
      final int slot = rowIndex % bindingCount;
      binding = (BaseBand) bodyBindings.get(slot);
      ++rowIndex;
    }
    if (binding != null) {
      // The cursor state is saved and restored around the binding layout, so the binding is laid
      // out from zero without moving the page's own cursor.
      final double savedCursor = cursor.getCursor();
      final double savedEnd = cursor.getEnd();
      final double savedStart = cursor.getStart();
      final double savedLimit = cursor.getLimit();
      cursor.setCursor(0.0);
      cursor.setStart(0.0);
      if (childMode) {
        // Child mode has no page bound, so end and limit are set to Integer.MAX_VALUE as a double.
        cursor.setEnd(2.147483647E9);
        cursor.setLimit(2.147483647E9);
        cursor.setMaxStart(getAvailableWidth());
      } else {
        cursor.setEnd(getTotalHeight());
        cursor.setLimit(getAvailableWidth());
      }
      BaseBand root = binding.getRoot();
      root.prepareBand();
      if (root.isPrintable()) {
        layoutSection(root, null, 0);
        if (root.isVisible()) {
          layoutFloating(root, cursor.getCursor(), null, 0, null, null);
        }
      }
      cursor.setCursor(savedCursor);
      cursor.setEnd(savedEnd);
      cursor.setStart(savedStart);
      cursor.setLimit(savedLimit);
    }
    // caption cell laid over the whole page area
    if (!document.settings.caption.equals("")
        && getBandType() != 42
        && document.getReportType() != 2) {
      final CellShape captionCell = new CellShape(current);
      captionCell.setVisibleFlag(true);
      captionCell.setMode(1);
      captionCell.setKind(2);
      captionCell.setBorderTop(Spacing.getZero());
      captionCell.setBorderBottom(Spacing.getZero());
      captionCell.setBorderLeft(Spacing.getZero());
      captionCell.setBorderRight(Spacing.getZero());
      captionCell.setLeft(0.0);
      captionCell.setTop(0.0);
      captionCell.setHeight(getAvailableHeight());
      captionCell.setWidth(getAvailableWidth());
      captionCell.setCaptionText(document.settings.caption);
      captionCell.setShown(!document.settings.hidden);
      captionCell.setAlignment(document.settings.alignment);
      captionCell.setFontName(document.settings.fontName);
      captionCell.setAcceptInput(true);
      captionCell.setHidden2(document.settings.frozen);
      current.addItem(captionCell);
    }
  }

  public void bindChildReport(final ShapeDocument sourceDocument, final BaseBand band) {
    final String subreportName = ((SubReportShape) band).getSubreportName();
    final ShapeLayout group = sourceDocument.findGroup(subreportName);
    // The group is copied only when the source has it and this document does not yet have one of
    // that name, so repeated calls add it at most once.
    if (group != null && document.findGroup(subreportName) == null) {
      final ShapeLayout copy = (ShapeLayout) group.duplicate();
      copy.setLevel(document.getLevelTracker().getCurrentLevel());
      final ShapeLayout attached = copy;
      attached.attachTo(document);
      document.addShape(attached);
    }
  }

  public void bindChildren(final ShapeDocument target) {
    final int childCount = children.count();
    for (int childIndex = 0; childIndex < childCount; ++childIndex) {
      final BaseBand child = (BaseBand) children.get(childIndex);
      child.attachTo(target);
      child.attachParent(this);
    }
  }

  public void copyBindings(final ShapeLayout source) {
    // Bands from source replace same-named bands already held here, each sorted into the list or
    // slot for its band type; types not listed below are skipped.
    final int childCount = source.children.count();
    final IntRef subreportMatch = new IntRef(0);
    for (int childIndex = 0; childIndex < childCount; ++childIndex) {
      final BaseBand child = (BaseBand) source.children.get(childIndex);
      final int bandType = child.getBandType();
      switch (bandType) {
        case 1: {
          parent = cloneIfMatch(parent, child);
          break;
        }
        case 2: {
          footerBand = cloneIfMatch(footerBand, child);
          break;
        }
        case 4: {
          findOrClone(child, bands);
          break;
        }
        case 5: {
          findOrClone(child, backShapes);
          break;
        }
        case 6: {
          headShape = cloneIfMatch(headShape, child);
          break;
        }
        case 7: {
          findOrClone(child, frontShapes);
          break;
        }
        case 8: {
          findOrClone(child, detailBands);
          break;
        }
        case 9: {
          nextShape = cloneIfMatch(nextShape, child);
          break;
        }
        case 10: {
          findOrClone(child, bands);
          break;
        }
        case 11: {
          findOrClone(child, bands);
          break;
        }
        case 19: {
          findOrClone(child, columnFooterBands);
          break;
        }
        case 20: {
          findOrClone(child, overlayParts);
          break;
        }
        case 21: {
          findOrClone(child, decorParts);
          break;
        }
        case 75: {
          findOrClone(child, bands);
          break;
        }
        case 76: {
          findOrClone(child, allShapes);
          break;
        }
        case 77: {
          // For type 77 the child report is bound only when the replaced band matched an existing
          // type 10 band, as signalled through subreportMatch.
          final BaseBand replaced = findOrCloneIn(child, bands, subreportMatch);
          if (replaced != null && subreportMatch.value != 0) {
            bindChildReport(source.document, replaced);
          }
          break;
        }
        case 78: {
          findOrClone(child, bands);
          break;
        }
        case 101:
        case 103: {
          // Types 101 and 103 are only copied while bit 0x200000 of the settings flags is clear.
          if ((document.settings.flags & 0x200000) == 0) {
            if (bandType == 101) {
              findOrClone(child, crossTabBands);
              break;
            }
            if (bandType == 103) {
              findOrClone(child, bodyBindings);
            }
          }
          break;
        }
        default:
          break;
      }
    }
  }

  protected BaseBand findOrClone(final BaseBand band, final ObjectList list) {
    return findOrCloneIn(band, list, new IntRef(0));
  }

  protected BaseBand findOrCloneIn(final BaseBand band,
      final ObjectList list, final IntRef subreportMatch) {
    final int bandType = band.getBandType();
    final String bandName = band.getName();
    final int count = list.count();
    for (int listIndex = 0; listIndex < count; ++listIndex) {
      final BaseBand existing = (BaseBand) list.get(listIndex);
      boolean sameBand = false;
      // The first test compares names by reference, so it only flags a match when both bands hold
      // the same String object; the copy below is decided by the equals test on the same type
      // alone.
      if (existing.getBandType() == bandType && existing.getName() == bandName) {
        sameBand = true;
      }
      // A type 77 band can match an existing type 10 band of the same name; this sets
      // subreportMatch to 1 so copyBindings knows to bind the child report, but it does not by
      // itself cause the replacement below.
      if (!sameBand && existing.getBandType() == 10
          && bandType == 77
          && existing.getName() == bandName) {
        sameBand = true;
        subreportMatch.value = 1;
      }
      // Replacement needs the same band type and an equal name; the first such entry is replaced
      // and the search stops, so later duplicates with the same name stay untouched.
      if (existing.getBandType() == bandType && existing.getName().equals(bandName)) {
        final BaseBand copy = (BaseBand) band.duplicate();
        copy.attachTo(document);
        copy.attachParent(this);
        list.set(listIndex, copy);
        // The replaced band is also swapped in children by identity, so both lists point to the
        // same copy; if it is not found in children, only the typed list changes.
        for (int childCount = children.count(), childIndex = 0; childIndex < childCount; ++childIndex) {
          if (existing == children.get(childIndex)) {
            children.set(childIndex, copy);
            break;
          }
        }
        return copy;
      }
    }
    // Returns null when no entry matches, and the list and children stay as they were.
    return null;
  }

  /**
   * Replaces a single-slot band only when one is already set and the names are equal; with no
   * current band the incoming one is ignored and the slot stays null.
   */
  private BaseBand cloneIfMatch(final BaseBand current, final BaseBand replacement) {
    if (current != null && current.getName().equals(replacement.getName())) {
      final BaseBand copy = (BaseBand) replacement.duplicate();
      copy.attachTo(document);
      copy.attachParent(this);
      for (int childCount = children.count(), childIndex = 0; childIndex < childCount; ++childIndex) {
        if (current == children.get(childIndex)) {
          children.set(childIndex, copy);
          break;
        }
      }
      return copy;
    }
    return current;
  }

  protected void onPageBreak(final int page) {
  }

  public boolean isStretch() {
    return rotatable;
  }

  public void setCompact(final boolean value) {
    rotatable = value;
  }

  public int getSpacing() {
    return spacing;
  }

  public void setRowPos(final int value) {
    spacing = value;
  }

  public int getMargin() {
    return endSlot;
  }

  public void setColPos(final int value) {
    endSlot = value;
  }

  public boolean isKeepTogether() {
    return copying;
  }

  public void setDirty(final boolean value) {
    copying = value;
  }
}
