package app.client.shape;

import app.core.DoubleArray;
import app.core.MutableBoolean;
import app.core.ObjectList;
import oz.client.data.SortableDataSet;
import oz.client.data.SystemDataset;
import game.client.util.ExtentTracker;
import app.handler.ResultHandler;

public class ShapeLayout extends ShapeContext {
  public SystemDataset container;
  protected boolean scaled;
  protected boolean resetPending;
  protected boolean hyphenated;
  private String name;
  private int depth;
  public int index;
  private int pageIndex;
  private int columnIndex2;
  private boolean visible3;
  public boolean dirty;
  private boolean focused;
  public boolean dirty2;
  private boolean forced;
  private boolean enabled;
  private boolean active2;
  private boolean skipNext;
  private ObjectList rows;
  private ObjectList cells;
  private ObjectList cell;
  private int lineWidth;
  private int colIndex;
  private double cachedDistance;
  private boolean animating;
  private BandShape fillGradient;
  private BandShape endItem;
  protected ObjectList anchorList;
  public ReportPage current;
  public ResultHandler listener;
  private BaseBand parent;
  public ExtentTracker cursor;
  private ExtentTracker bounds;
  protected double scale;
  public boolean visible;

  private boolean layoutRow(ShapeLayout shape, SortableDataSet dataSet, int rowIndex, BaseBand band, ObjectList nodes, BaseBand sourceBand, BandShape bandShape, MutableBoolean stop) {
    Object itemRows = null;
    double h;
    // Bind type 7 first shrinks the shape to the span left after the cursor and takes its extent
    // from a sub-layout of the band using the current bounds.
    if (((LinkShape)shape).getBindType() == 7) {
      h = shape.getX() - this.cursor.getCursor();
      shape.shrinkBy(this.cursor.getSpan() - h);
      ExtentTracker extent = new ExtentTracker();
      extent.setCursor(this.bounds.getCursor());
      extent.setEnd(this.bounds.getEnd());
      this.layoutExtent(extent, band, nodes);
      shape.setExtent(extent.getSpan());
      itemRows = null;
    }

    MutableBoolean overflow = new MutableBoolean(false);
    if (dataSet != null) {
      shape.visible = !dataSet.hasMoreRows();
      itemRows = ((LinkShape)shape).buildItems(this.container, this.scaled, 1, 0, 1, dataSet.getStartKey(), dataSet.getEndKey(), overflow);
      if (overflow.value) {
        // Overflow means the item build stopped early; the data set is advanced to rowIndex by
        // repeated advanceTo calls until it reports false, so the next pass resumes from that row.
        while(dataSet.advanceTo(rowIndex)) {
        }
      }
    } else {
      itemRows = ((LinkShape)shape).buildItems(this.container, this.scaled, 1, 0, 1, "", "", overflow);
    }

    // Animating converts every bind type except 1 to type 2, so these shapes use the flattened
    // horizontal layout below.
    if (this.animating && ((LinkShape)shape).getBindType() != 1) {
      ((LinkShape)shape).setBindType(2);
    }

    // Grouped shapes are only queued here; the queue is laid out with the next ungrouped shape.
    if (((LinkShape)shape).isGrouped()) {
      this.skipNext = true;
      if (bandShape != null) {
        bandShape.elements.add((LinkShape)shape);
        bandShape.nestedLists.add(itemRows);
      } else {
        sourceBand.valueList.add((LinkShape)shape);
        sourceBand.classList.add(itemRows);
      }

      return true;
    } else {
      int totalItems;
      if (bandShape != null) {
        totalItems = bandShape.elements.size();
      } else {
        totalItems = sourceBand.valueList.size();
      }

      if (totalItems > 0) {
        // focused is forced off while the group is laid out and restored before returning.
        boolean savedFocused = this.focused;
        this.focused = false;
        if (!this.scaled) {
          this.cursor.setLimit(this.getHeight());
        }

        double savedCursor = this.cursor.getCursor();
        if (bandShape != null) {
          bandShape.elements.add((LinkShape)shape);
          bandShape.nestedLists.add(itemRows);
        } else {
          sourceBand.valueList.add((LinkShape)shape);
          sourceBand.classList.add(itemRows);
        }

        int maxRow = 0;
        int maxCol = 0;
        double lastEnd = 0.0D;
        this.cachedDistance = 0.0D;
        DoubleArray maxEnds = new DoubleArray();
        this.rows = new ObjectList(ObjectList.class);
        this.cells = new ObjectList(ObjectList.class);
        this.cell = ObjectList.ofType(ReportPage.class);
        this.cells.add(this.cell);
        this.rows.add(this.cells);
        boolean rowsDone = false;
        DoubleArray startsA = new DoubleArray();
        DoubleArray endsA = new DoubleArray();
        DoubleArray startsB = new DoubleArray();
        DoubleArray endsB = new DoubleArray();
        int count;
        if (bandShape != null) {
          count = bandShape.elements.size();
        } else {
          count = sourceBand.valueList.size();
        }

        startsA.reserve(count);
        endsA.reserve(count);
        startsB.reserve(count);
        endsB.reserve(count);

        LinkShape temp2;
        int iINDEX;
        for(iINDEX = 0; iINDEX < count; ++iINDEX) {
          if (bandShape != null) {
            temp2 = (LinkShape)bandShape.elements.get(iINDEX);
          } else {
            temp2 = (LinkShape)sourceBand.valueList.get(iINDEX);
          }

          startsA.setValue(iINDEX, temp2.getY());
          endsA.setValue(iINDEX, temp2.getY() + temp2.getHeight());
          startsB.setValue(iINDEX, temp2.getX());
          endsB.setValue(iINDEX, temp2.getX() + temp2.getWidth());
        }

        ExtentTracker extent = new ExtentTracker();
        if (((LinkShape)shape).keepsPosition()) {
          extent.setStart(startsA.getAt(0));
        } else {
          extent.setStart(0.0D);
        }

        extent.setCursor(this.bounds.getCursor());
        extent.setLimit(this.getHeight());
        extent.setEnd(this.bounds.getEnd());
        if (this.animating) {
          if (this.fillGradient != null) {
            extent.setStart(extent.getStart() + this.fillGradient.getHeight());
          }

          if (this.endItem != null) {
            this.cursor.setLimit(this.cursor.getLimit() - this.endItem.getHeight());
          }
        }

        this.layoutExtent(extent, band, nodes);
        if (bandShape != null) {
          temp2 = (LinkShape)bandShape.elements.get(0);
        } else {
          temp2 = (LinkShape)sourceBand.valueList.get(0);
        }

        count = 0;

        int iINDEX2;
        int total;
        if (bandShape != null) {
          total = bandShape.elements.size();
        } else {
          total = sourceBand.valueList.size();
        }

        // Position each queued shape relative to the one before it.
        for(iINDEX2 = 0; iINDEX2 < total; ++iINDEX2) {
          ObjectList temp3;
          if (bandShape != null) {
            temp2 = (LinkShape)bandShape.elements.get(iINDEX2);
            temp3 = (ObjectList)bandShape.nestedLists.get(iINDEX2);
          } else {
            temp2 = (LinkShape)sourceBand.valueList.get(iINDEX2);
            temp3 = (ObjectList)sourceBand.classList.get(iINDEX2);
          }

          this.lineWidth = count;
          this.colIndex = 0;
          if (iINDEX2 == 0) {
            this.cursor.setCursor(temp2.getX());
            this.cursor.setStart(temp2.getY());
            temp2.offsetZ = this.cursor.getCursor();
            temp2.offsetY = temp2.getY() + temp2.getHeight();
          } else {
            LinkShape temp4;
            if (bandShape != null) {
              temp4 = (LinkShape)bandShape.elements.get(iINDEX2 - 1);
            } else {
              temp4 = (LinkShape)sourceBand.valueList.get(iINDEX2 - 1);
            }

            double tempX;
            // A shape that starts at or below the previous shape's bottom edge stacks under it in
            // the same column; its horizontal offset from the previous shape is kept, measured
            // from where that shape was placed.
            if (!rowsDone && startsA.getAt(iINDEX2) >= endsA.getAt(iINDEX2 - 1)) {
              // Example: previous X 10, this X 40 gives an offset of 30, so the cursor goes to the
              // previous offsetZ plus 30.
              tempX = startsB.getAt(iINDEX2) - startsB.getAt(iINDEX2 - 1);
              if (this.lineWidth == 0) {
                this.cursor.setCursor(temp4.offsetZ + tempX);
              } else if (temp4.offsetZ + tempX > extent.getCursor()) {
                this.cursor.setCursor(temp4.offsetZ + tempX);
              } else {
                this.cursor.setCursor(temp4.offsetZ);
              }

              temp2.setAnchorX(this.cursor.getCursor());
              // The vertical gap to the previous shape is kept but never negative. Example:
              // previous bottom 50 and this top 58 give a gap of 8.
              tempX = startsA.getAt(iINDEX2) - endsA.getAt(iINDEX2 - 1);
              tempX = tempX > 0.0D ? tempX : 0.0D;

              this.cursor.setStart(temp4.offsetY + tempX);
              temp2.setAnchorY(this.cursor.getStart());
              temp2.offsetZ = this.cursor.getCursor();
              temp2.offsetY = this.cursor.getStart() + temp2.getHeight();
              // Row and column lists are reached by index here. This relies on rows already
              // holding an entry at lineWidth and that entry holding one at maxCol.
              this.cells = (ObjectList)this.rows.get(this.lineWidth);
              this.colIndex = maxCol;
              this.cell = (ObjectList)this.cells.get(this.colIndex);
              // If the stacked shape does not fit the remaining height, output moves to the next
              // column slot in this row. A new slot is appended when the current one is the last.
              if (this.canFitHeight(temp2.getHeight())) {
                if (this.colIndex == this.cells.size() - 1) {
                  this.cell = ObjectList.ofType(ReportPage.class);
                  this.cells.add(this.cell);
                  ++this.colIndex;
                } else {
                  ++this.colIndex;
                  this.cell = (ObjectList)this.cells.get(this.colIndex);
                }

                if (((LinkShape)shape).keepsPosition()) {
                  this.cursor.setStart(startsA.getAt(iINDEX2));
                  extent.setStart(startsA.getAt(iINDEX2));
                } else {
                  this.cursor.setStart(extent.getStart());
                }

                temp2.setAnchorY(extent.getStart());
                temp2.offsetY = extent.getStart() + temp2.getHeight();
              }
            } else if (!rowsDone && startsB.getAt(iINDEX2) >= endsB.getAt(iINDEX2 - 1)) {
              tempX = startsB.getAt(iINDEX2) - endsB.getAt(iINDEX2 - 1);
              tempX = tempX > 0.0D ? tempX : 0.0D;

              this.cursor.setCursor(lastEnd + tempX);
              this.cursor.setStart(temp2.getY());
              // Side-by-side placement always writes into the last row, starting at its first
              // column cell.
              this.lineWidth = this.rows.size() - 1;
              this.cells = (ObjectList)this.rows.get(this.lineWidth);
              this.cell = (ObjectList)this.cells.get(0);
              if (!this.animating) {
                maxCol = 0;
              }

              if (this.canFitWidth(temp2.getWidth())) {
                double endX;
                // maxEnds holds one right-edge value per row index. The first value for a row is
                // appended; later values keep the larger of the stored edge and the cursor. The
                // row pass below uses these values to place the cursor before each row break.
                if (maxEnds.count() <= this.lineWidth) {
                  maxEnds.addIndex(this.cursor.getCursor());
                } else {
                  endX = maxEnds.getAt(this.lineWidth);
                  endX = endX > this.cursor.getCursor() ? endX : this.cursor.getCursor();

                  maxEnds.setValue(this.lineWidth, endX);
                }

                // When the width overflows from the last row, a new row is appended and padded
                // with empty cells up to colIndex. This keeps the column index valid in every row.
                if (this.lineWidth == this.rows.size() - 1) {
                  this.cell = ObjectList.ofType(ReportPage.class);
                  this.cells = new ObjectList(ObjectList.class);
                  this.cells.add(this.cell);
                  this.rows.add(this.cells);

                  while(this.cells.size() < this.colIndex + 1) {
                    this.cell = ObjectList.ofType(ReportPage.class);
                    this.cells.add(this.cell);
                  }

                  ++this.lineWidth;
                  this.cachedDistance = 0.0D;
                  this.cursor.setCursor(extent.getCursor());
                  temp2.setAnchorX(extent.getCursor());
                } else {
                  ++this.lineWidth;
                  this.cells = (ObjectList)this.rows.get(this.lineWidth);

                  while(this.cells.size() < this.colIndex + 1) {
                    this.cell = ObjectList.ofType(ReportPage.class);
                    this.cells.add(this.cell);
                  }

                  this.cell = (ObjectList)this.cells.get(this.colIndex);
                  this.cursor.setCursor(extent.getCursor());
                  temp2.setAnchorX(extent.getCursor());
                }
              } else {
                temp2.setAnchorX(this.cursor.getCursor());
              }

              temp2.offsetZ = this.cursor.getCursor();
              temp2.offsetY = temp2.getY() + temp2.getHeight();
              count = this.lineWidth;
            } else {
              this.cursor.setCursor(temp2.getX());
              this.cursor.setStart(temp2.getY());
              this.colIndex = 0;
              this.lineWidth = 0;
              this.cells = (ObjectList)this.rows.get(0);
              this.cell = (ObjectList)this.cells.get(0);
              rowsDone = true;
            }
          }

          ObjectList tempList;
          ReportPage tempPage;
          double tempWidth1;
          // Bind type 1 lays out only the first page of the first item list. Types 2 and 5 flatten
          // every list horizontally, types 3, 6 and 7 flatten them vertically, and any other type
          // lays each list out as its own column.
          if (temp2.getBindType() == 1) {
            // An empty item list places nothing, but it still advances lastEnd by the shape's
            // width so later side-by-side shapes keep their spacing.
            if (temp3 == null || temp3.size() <= 0) {
              lastEnd = this.cursor.getCursor() + temp2.getWidth();
              if (this.colIndex > maxCol) {
                if (this.animating) {
                  this.cachedDistance = 0.0D;
                }

                maxCol = this.colIndex;
              }
              continue;
            }

            tempList = (ObjectList)temp3.get(0);
            if (tempList == null || tempList.size() <= 0) {
              lastEnd = this.cursor.getCursor() + temp2.getWidth();
              if (this.colIndex > maxCol) {
                if (this.animating) {
                  this.cachedDistance = 0.0D;
                }

                maxCol = this.colIndex;
              }
              continue;
            }

            ObjectList pageList = ObjectList.ofType(ReportPage.class);
            tempPage = (ReportPage)tempList.get(0);
            tempWidth1 = tempPage.getWidth();
            if (this.canFitWidth(tempWidth1)) {
              if (maxEnds.count() <= this.lineWidth) {
                maxEnds.addIndex(this.cursor.getCursor());
              } else {
                double rowEnd = maxEnds.getAt(this.lineWidth);
                rowEnd = rowEnd > this.cursor.getCursor() ? rowEnd : this.cursor.getCursor();

                maxEnds.setValue(this.lineWidth, rowEnd);
              }

              if (this.lineWidth == this.rows.size() - 1) {
                this.cell = ObjectList.ofType(ReportPage.class);
                this.cells = new ObjectList(ObjectList.class);
                this.cells.add(this.cell);
                this.rows.add(this.cells);

                while(this.cells.size() < this.colIndex + 1) {
                  this.cell = ObjectList.ofType(ReportPage.class);
                  this.cells.add(this.cell);
                }

                ++this.lineWidth;
                this.cachedDistance = 0.0D;
                this.cursor.setCursor(extent.getCursor());
              } else {
                ++this.lineWidth;
                this.cells = (ObjectList)this.rows.get(this.lineWidth);

                while(this.cells.size() < this.colIndex + 1) {
                  this.cell = ObjectList.ofType(ReportPage.class);
                  this.cells.add(this.cell);
                }

                this.cell = (ObjectList)this.cells.get(this.colIndex);
                this.cursor.setCursor(extent.getCursor());
              }
            }

            pageList.add(tempPage);
            this.layoutChildren(temp2, pageList, false, band, nodes, extent, maxEnds);
            this.cursor.setCursor(this.cursor.getCursor() + tempWidth1);
            if (this.animating) {
              this.cursor.setStart(this.cursor.getStart() + temp2.getHeight());
            }
          } else if (temp2.getBindType() != 2 && temp2.getBindType() != 5) {
            if (temp2.getBindType() != 3 && temp2.getBindType() != 6 && temp2.getBindType() != 7) {
              // Every item list starts again from the same start and column, so the lists line up
              // side by side and are separated by the vertical gap.
              double tempSTART = this.cursor.getStart();
              int savedCol = this.colIndex;

              for(int colChildren = 0; colChildren < temp3.size(); ++colChildren) {
                this.cursor.setStart(tempSTART);
                this.colIndex = savedCol;
                this.cell = (ObjectList)this.cells.get(this.colIndex);
                tempList = (ObjectList)temp3.get(colChildren);
                if (tempList.size() != 0) {
                  double tempX = ((ReportPage)tempList.get(0)).getWidth();
                  if (this.canFitWidth(tempX)) {
                    if (maxEnds.count() <= this.lineWidth) {
                      maxEnds.addIndex(this.cursor.getCursor());
                    } else {
                      double rowEnd = maxEnds.getAt(this.lineWidth);
                      rowEnd = rowEnd > this.cursor.getCursor() ? rowEnd : this.cursor.getCursor();

                      maxEnds.setValue(this.lineWidth, rowEnd);
                    }

                    if (this.lineWidth == this.rows.size() - 1) {
                      this.cell = ObjectList.ofType(ReportPage.class);
                      this.cells = new ObjectList(ObjectList.class);
                      this.cells.add(this.cell);
                      this.rows.add(this.cells);

                      while(this.cells.size() < this.colIndex + 1) {
                        this.cell = ObjectList.ofType(ReportPage.class);
                        this.cells.add(this.cell);
                      }

                      ++this.lineWidth;
                      this.cachedDistance = 0.0D;
                      this.cursor.setCursor(extent.getCursor());
                    } else {
                      ++this.lineWidth;
                      this.cells = (ObjectList)this.rows.get(this.lineWidth);

                      while(this.cells.size() < this.colIndex + 1) {
                        this.cell = ObjectList.ofType(ReportPage.class);
                        this.cells.add(this.cell);
                      }

                      this.cell = (ObjectList)this.cells.get(this.colIndex);
                      this.cursor.setCursor(extent.getCursor());
                    }
                  }

                  this.layoutChildren(temp2, tempList, false, band, nodes, extent, maxEnds);
                  // The gap is added only between lists. Example: three lists of width 100 with a
                  // gap of 5 move the cursor by 310.
                  if (colChildren != temp3.size() - 1) {
                    this.cursor.setCursor(this.cursor.getCursor() + tempX + temp2.getVGap());
                  } else {
                    this.cursor.setCursor(this.cursor.getCursor() + tempX);
                  }
                }
              }
            } else {
              if (temp3 == null || temp3.size() <= 0) {
                lastEnd = this.cursor.getCursor() + temp2.getWidth();
                if (this.colIndex > maxCol) {
                  if (this.animating) {
                    this.cachedDistance = 0.0D;
                  }

                  maxCol = this.colIndex;
                }
                continue;
              }

              tempList = (ObjectList)temp3.get(0);
              if (tempList == null || tempList.size() <= 0) {
                lastEnd = this.cursor.getCursor() + temp2.getWidth();
                if (this.colIndex > maxCol) {
                  if (this.animating) {
                    this.cachedDistance = 0.0D;
                  }

                  maxCol = this.colIndex;
                }
                continue;
              }

              double tempX = ((ReportPage)tempList.get(0)).getHeight();
              tempList = ObjectList.ofType(ReportPage.class);

              for(int colChildren = 0; colChildren < temp3.size(); ++colChildren) {
                ObjectList tempList2 = (ObjectList)temp3.get(colChildren);
                if (tempList2.size() != 0) {
                  int count2 = 0;

                  while(count2 < tempList2.size()) {
                    tempList.add(tempList2.get(count2));
                    ++count2;
                  }
                }
              }

              if (this.canFitHeight(tempX)) {
                if (this.colIndex == this.cells.size() - 1) {
                  this.cell = ObjectList.ofType(ReportPage.class);
                  this.cells.add(this.cell);
                  ++this.colIndex;
                } else {
                  ++this.colIndex;
                  this.cell = (ObjectList)this.cells.get(this.colIndex);
                }

                this.cursor.setStart(extent.getStart());
                temp2.offsetY = extent.getStart();
              }

              // keepsPosition resets the extent's top to the shape's own design Y before the
              // reverse layout, so its pages start where it was drawn rather than at the extent's
              // top.
              if (((LinkShape)shape).keepsPosition()) {
                extent.setStart(startsA.getAt(iINDEX2));
              }

              this.layoutChildrenReverse(temp2, tempList, temp2.getBindType() == 6, band, nodes, extent, maxEnds);
            }
          } else {
            if (temp3 == null || temp3.size() <= 0) {
              lastEnd = this.cursor.getCursor() + temp2.getWidth();
              if (this.colIndex > maxCol) {
                if (this.animating) {
                  this.cachedDistance = 0.0D;
                }

                maxCol = this.colIndex;
              }
              continue;
            }

            tempList = (ObjectList)temp3.get(0);
            if (tempList == null || tempList.size() <= 0) {
              lastEnd = this.cursor.getCursor() + temp2.getWidth();
              if (this.colIndex > maxCol) {
                if (this.animating) {
                  this.cachedDistance = 0.0D;
                }

                maxCol = this.colIndex;
              }
              continue;
            }

            double tempX = ((ReportPage)tempList.get(0)).getWidth();
            tempList = ObjectList.ofType(ReportPage.class);

            for(int colChildren = 0; colChildren < temp3.size(); ++colChildren) {
              ObjectList tempList2 = (ObjectList)temp3.get(colChildren);
              if (tempList2.size() != 0) {
                int count2 = 0;

                while(count2 < tempList2.size()) {
                  tempList.add(tempList2.get(count2));
                  ++count2;
                }
              }
            }

            if (this.canFitWidth(tempX)) {
              if (maxEnds.count() <= this.lineWidth) {
                maxEnds.addIndex(this.cursor.getCursor());
              } else {
                double rowEnd = maxEnds.getAt(this.lineWidth);
                rowEnd = rowEnd > this.cursor.getCursor() ? rowEnd : this.cursor.getCursor();

                maxEnds.setValue(this.lineWidth, rowEnd);
              }

              if (this.lineWidth == this.rows.size() - 1) {
                this.cell = ObjectList.ofType(ReportPage.class);
                this.cells = new ObjectList(ObjectList.class);
                this.cells.add(this.cell);
                this.rows.add(this.cells);

                while(this.cells.size() < this.colIndex + 1) {
                  this.cell = ObjectList.ofType(ReportPage.class);
                  this.cells.add(this.cell);
                }

                ++this.lineWidth;
                this.cachedDistance = 0.0D;
                this.cursor.setCursor(extent.getCursor());
              } else {
                ++this.lineWidth;
                this.cells = (ObjectList)this.rows.get(this.lineWidth);

                while(this.cells.size() < this.colIndex + 1) {
                  this.cell = ObjectList.ofType(ReportPage.class);
                  this.cells.add(this.cell);
                }

                this.cell = (ObjectList)this.cells.get(this.colIndex);
                this.cursor.setCursor(extent.getCursor());
              }
            }

            if (((LinkShape)shape).keepsPosition()) {
              extent.setStart(startsA.getAt(iINDEX2));
            }

            this.layoutChildren(temp2, tempList, temp2.getBindType() == 5, band, nodes, extent, maxEnds);
            this.cursor.setCursor(this.cursor.getCursor() + tempX);
            if (this.animating) {
              this.cursor.setStart(this.cursor.getStart() + temp2.getHeight());
            }
          }

          // A new deeper row resets lastEnd, because side-by-side spacing is measured only within
          // the deepest row.
          if (this.lineWidth > maxRow) {
            lastEnd = 0.0D;
            maxRow = this.lineWidth;
          }

          if (this.colIndex > maxCol) {
            if (this.animating) {
              this.cachedDistance = 0.0D;
            }

            maxCol = this.colIndex;
          }

          if (maxRow == this.lineWidth) {
            lastEnd = lastEnd > this.cursor.getCursor() ? lastEnd : this.cursor.getCursor();
          }

          // cachedDistance records how far the group reached: the vertical start when animating,
          // or the horizontal cursor on the last row otherwise. It is applied to the cursor after
          // the group is finished.
          if (this.animating) {
            if (this.colIndex == this.cells.size() - 1) {
              this.cachedDistance = this.cachedDistance > this.cursor.getStart() ? this.cachedDistance : this.cursor.getStart();
            }
          } else if (this.lineWidth == this.rows.size() - 1) {
            this.cachedDistance = this.cachedDistance > this.cursor.getCursor() ? this.cachedDistance : this.cursor.getCursor();
          }
        }

        // Emit the collected pages row by row, breaking columns and pages between them.
        int count2;
        // Pages are placed only after all of them are assigned to rows and cells. Column and page
        // breaks can then happen between whole cells without splitting one shape's output.
        for(iINDEX2 = 0; iINDEX2 < this.rows.size(); ++iINDEX2) {
          int colChildren = 0;
          // Once the caller's stop flag is set, the intermediate layoutElements call between
          // columns is skipped for this row. The flag is set after the first row that runs it.
          if (stop != null && stop.value) {
            colChildren = 1;
          }

          ObjectList tempCells = (ObjectList)this.rows.get(iINDEX2);

          for(total = 0; total < tempCells.size(); ++total) {
            ObjectList listRows = (ObjectList)tempCells.get(total);

            for(count2 = 0; count2 < listRows.size(); ++count2) {
              ReportPage tempPage2 = (ReportPage)listRows.get(count2);
              this.placeItem(tempPage2);
            }

            if (total < tempCells.size() - 1) {
              if (this.animating) {
                h = this.cursor.getCursor();
                // Column breaks run with the cursor restored to where the group started, then
                // return to the position reached. Later cells of the same row continue
                // horizontally.
                this.cursor.setCursor(savedCursor);
                boolean bTemp = this.focused;
                // focused is kept across adjustLeading, then forced on together with forced after
                // the column break while animating.
                this.adjustLeading(this.endItem);
                this.focused = bTemp;
                this.nextColumn();
                this.adjustBounds(this.fillGradient, this.endItem);
                this.focused = true;
                this.forced = true;
                this.cursor.setCursor(h);
              } else {
                this.nextColumn();
                if (colChildren == 0) {
                  h = this.cursor.getCursor();
                  this.cursor.setCursor(savedCursor);
                  this.layoutElements(nodes, band, dataSet, rowIndex, true);
                  this.cursor.setCursor(h);
                }
              }
            }
          }

          if (colChildren == 0 && stop != null) {
            stop.value = true;
          }

          if (!this.animating) {
            this.advanceCursor();
          }

          if (!this.scaled && iINDEX2 < this.rows.size() - 1) {
            // Before the next row, the cursor moves to the right edge recorded for this row in
            // maxEnds. If that plus one overflows, a page pass runs and the stop flag is cleared
            // so layoutElements runs again on the new page.
            this.cursor.setCursor(maxEnds.getAt(iINDEX2));
            if (this.extendTo(this.cursor.getSpan() + 1.0D) && stop != null) {
              stop.value = false;
            }

            this.layoutPass(nodes, band, dataSet, rowIndex);
            this.dirty = false;
          }
        }

        double tempX = this.getWidth();
        if (bandShape != null) {
          total = bandShape.elements.size();
        } else {
          total = sourceBand.valueList.size();
        }

        count2 = 0;

        // Finds the smallest offsetX among the queued shapes, starting from the layout width. It
        // is stored on the last shape examined in the placement loop, then the queue is cleared so
        // the next group starts empty.
        while(true) {
          if (count2 >= total) {
            temp2.offsetX = tempX;
            if (this.animating) {
              this.cursor.setStart(this.cachedDistance);
            } else {
              this.cursor.clampCursor(this.cachedDistance);
            }

            if (bandShape != null) {
              bandShape.elements.clear();
              bandShape.nestedLists.clear();
            } else {
              sourceBand.valueList.clear();
              sourceBand.classList.clear();
            }

            if (this.scaled) {
              this.cursor.setStart(this.cursor.getStart() + shape.getHeight());
            }

            if (this.animating) {
              this.cursor.setCursor(savedCursor);
            }

            // focused was cleared for the whole group and is restored here on every path that
            // reaches it.
            this.focused = savedFocused;
            return true;
          }

          LinkShape tempShape;
          if (bandShape != null) {
            tempShape = (LinkShape)bandShape.elements.get(count2);
          } else {
            tempShape = (LinkShape)sourceBand.valueList.get(count2);
          }

          tempX = tempX < tempShape.offsetX ? tempX : tempShape.offsetX;
          ++count2;
        }
      } else {
        // This branch handles a single ungrouped shape when nothing is queued. An empty item list
        // restores the cursor and returns false, so the caller can tell that nothing was placed.
        boolean savedFocused = this.focused;
        this.focused = false;
        double savedCursor = this.cursor.getCursor();
        if (!this.scaled) {
          this.cursor.setLimit(this.getHeight());
        }

        this.cursor.setCursor(shape.getX());
        if (this.animating && this.endItem != null) {
          this.cursor.setLimit(this.cursor.getLimit() - this.endItem.getHeight());
        }

        ObjectList tempRows;
        ObjectList listRows;
        int fINDEX;
        double tempS;
        ObjectList cellRows;
        ReportPage tempPage;
        int tempCount;
        if (((LinkShape)shape).getBindType() == 1) {
          if (itemRows != null && ((ObjectList)itemRows).size() > 0) {
            this.cursor.setStart(shape.getY());
            tempRows = (ObjectList)((ObjectList)itemRows).get(0);
            if (tempRows != null && tempRows.size() > 0) {
              listRows = new ObjectList(ReportPage.class);
              tempPage = (ReportPage)tempRows.get(0);
              tempS = tempPage.getWidth();
              // When the first page's width would overflow, a page pass runs before the layout,
              // and dirty is cleared first so that pass is not treated as pending.
              if (this.extendTo(tempS)) {
                this.dirty = false;
                this.layoutPass(nodes, band, dataSet, rowIndex);
              }

              listRows.add(tempPage);
              this.layoutChildren(shape, listRows, false, dataSet, rowIndex, band, nodes, savedCursor);
              this.cursor.setCursor(this.cursor.getCursor() + tempS);
              if (this.animating) {
                this.cursor.setStart(this.cursor.getStart() + shape.getHeight());
              }
            } else {
              this.cursor.setCursor(savedCursor);
              return false;
            }
          } else {
            this.cursor.setCursor(savedCursor);
            return false;
          }
        } else if (((LinkShape)shape).getBindType() != 2 && ((LinkShape)shape).getBindType() != 5) {
          if (((LinkShape)shape).getBindType() != 3 && ((LinkShape)shape).getBindType() != 6 && ((LinkShape)shape).getBindType() != 7) {
            for(fINDEX = 0; fINDEX < ((ObjectList)itemRows).size(); ++fINDEX) {
              this.cursor.setStart(shape.getY());
              ObjectList tempList1 = (ObjectList)((ObjectList)itemRows).get(fINDEX);
              if (tempList1.size() == 0) {
                this.cursor.setCursor(savedCursor);
                return false;
              }

              tempS = ((ReportPage)tempList1.get(0)).getWidth();
              if (this.extendTo(tempS)) {
                this.dirty = false;
                this.layoutPass(nodes, band, dataSet, rowIndex);
              }

              this.layoutChildren(shape, tempList1, false, dataSet, rowIndex, band, nodes, savedCursor);
              if (fINDEX != ((ObjectList)itemRows).size() - 1) {
                this.cursor.setCursor(this.cursor.getCursor() + tempS + ((LinkShape)shape).getVGap());
              } else {
                this.cursor.setCursor(this.cursor.getCursor() + tempS);
              }
            }
          } else {
            if (itemRows != null && ((ObjectList)itemRows).size() > 0) {
              this.cursor.setStart(shape.getY());
              tempRows = (ObjectList)((ObjectList)itemRows).get(0);
              if (tempRows != null && tempRows.size() > 0) {
                double tempX = ((ReportPage)tempRows.get(0)).getHeight();
                listRows = new ObjectList(ReportPage.class);

                for(fINDEX = 0; fINDEX < ((ObjectList)itemRows).size(); ++fINDEX) {
                  ObjectList tempList3 = (ObjectList)((ObjectList)itemRows).get(fINDEX);
                  if (tempList3.size() == 0) {
                    this.cursor.setCursor(savedCursor);
                    return false;
                  }

                  for(tempCount = 0; tempCount < tempList3.size(); ++tempCount) {
                    listRows.add(tempList3.get(tempCount));
                  }
                }

                // Vertical bind types move to a new column when the first page's height does not
                // fit, instead of moving to a new page.
                if (this.canFitHeight(tempX)) {
                  this.nextColumn();
                }

                this.layoutChildrenReverse(shape, listRows, ((LinkShape)shape).getBindType() == 6, dataSet, rowIndex, band, nodes, savedCursor);
              } else {
                this.cursor.setCursor(savedCursor);
                return false;
              }
            } else {
              this.cursor.setCursor(savedCursor);
              return false;
            }
          }
        } else {
          if (itemRows != null && ((ObjectList)itemRows).size() > 0) {
            this.cursor.setStart(shape.getY());
            tempRows = (ObjectList)((ObjectList)itemRows).get(0);
            if (tempRows != null && tempRows.size() > 0) {
              tempS = ((ReportPage)tempRows.get(0)).getWidth();
              listRows = new ObjectList(ReportPage.class);

              for(fINDEX = 0; fINDEX < ((ObjectList)itemRows).size(); ++fINDEX) {
                cellRows = (ObjectList)((ObjectList)itemRows).get(fINDEX);
                if (cellRows.size() == 0) {
                  this.cursor.setCursor(savedCursor);
                  return false;
                }

                for(tempCount = 0; tempCount < cellRows.size(); ++tempCount) {
                  listRows.add(cellRows.get(tempCount));
                }
              }

              if (this.extendTo(tempS)) {
                this.dirty = false;
                this.layoutPass(nodes, band, dataSet, rowIndex);
              }

              this.layoutChildren(shape, listRows, ((LinkShape)shape).getBindType() == 5, dataSet, rowIndex, band, nodes, savedCursor, stop);
              this.cursor.setCursor(this.cursor.getCursor() + tempS);
              if (this.animating) {
                this.cursor.setStart(this.cursor.getStart() + shape.getHeight());
              }
            } else {
              this.cursor.setCursor(savedCursor);
              return false;
            }
          } else {
            this.cursor.setCursor(savedCursor);
            return false;
          }
        }

        // Scaled layouts advance the start by the shape's height. Animating layouts already did
        // that per branch and put the cursor back to where it was before this shape.
        if (this.scaled && !this.animating) {
          this.cursor.setStart(this.cursor.getStart() + shape.getHeight());
        }

        if (this.animating) {
          this.cursor.setCursor(savedCursor);
        }

        this.focused = savedFocused;
        return true;
      }
    }
  }
}
