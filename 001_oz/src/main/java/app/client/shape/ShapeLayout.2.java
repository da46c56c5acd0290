package app.client.shape;

import app.core.OZ;
import app.core.ObjectList;
import app.core.StringMap;
import oz.client.NumberSeriesList;
import oz.client.Range;
import oz.client.Spacing;
import oz.client.data.FieldGroup;
import oz.client.data.SystemDataset;
import oz.util.StringSplitter;

public class ShapeLayout extends ShapeContext {

  public SystemDataset container;

  protected boolean resetPending;

  protected boolean getDisplayWidth;

  private String subdataList;

  private int depth;

  public int index;

  private int pageIndex;

  private int columnIndex2;
  private double x;

  private boolean visible2;

  private boolean fresh;

  public boolean dirty;

  private boolean focused;

  private boolean armed;

  public boolean dirty2;

  private boolean forced;

  private boolean keepTogether;

  private int colIndex;

  private boolean autoSize;

  protected ObjectList bodyNodes;

  /**
   * Band Section Pointers
   */
  private BaseBand parent;

  private BaseBand footerBand;

  private BaseBand nextShape;

  private ObjectList detailBands;

  protected ObjectList flowNodes;

  private ObjectList arrowParts;

  private ObjectList backShapes;

  private ObjectList frontShapes;

  private ObjectList allShapes;

  private ObjectList columnFooterBands;

  private ObjectList overlayParts;
  private ObjectList decorParts;
  private BaseBand headShape;

  private ObjectList crossTabBands;

  private ObjectList bodyBindings;

  private StringMap nameTable = new StringMap();

  public StringMap attributes = new StringMap();

  private boolean active;

  protected double left;

  protected double scale;

  public boolean visible;

  @Override
  public void layoutBands(ShapeContext context, StringMap groupMap) {
    String prevName = "";
    int rowIndex = 0;
    GroupingFieldShape prevSort = null;
    FieldGroup fieldGroup = null;
    DataSourceHandle srcHandle = context != null ? context.getDataSourceHandle() : null;
    if (srcHandle != null) {
      // A source handle with an empty key, an empty description or index 0 counts as no source at
      // all, so every later branch that tests srcHandle for null skips it.
      if (srcHandle.getKey().length() == 0 || srcHandle.getDescription().length() == 0 || srcHandle.getIndex() == 0) {
        srcHandle = null;
      }
    }
    // First pass: walk the flow bands in insertion order and give each data band (4) and grouping
    // band (75) its group level. Consecutive grouping bands under the same parent share one
    // FieldGroup, tracked by rowIndex and prevSort.
    for (int idx = 0; idx < flowNodes.size(); idx++) {
      BaseBand band = (BaseBand) flowNodes.get(idx);
      int type = band.getType();
      switch (type) {
        // band type code 4: data band
        case 4: {
          ObjectList items = ((DataBandShape)band).getItemList();
          BaseBand target = findInShapes(((DataBandShape)band).getFormula());
          boolean isDescendant = false;
          DataSourceHandle handle2 = null;

          if (target == null && context != null) {
            handle2 = context.getDataSourceHandle();
            if (handle2 != null) {
              if (OZ.isNullOrEmptyText(handle2.getKey()) || OZ.isNullOrEmptyText(handle2.getDescription())) {
                handle2 = null;
              }
            }
            if (handle2 != null) {
              // When the kind codes differ, the handle is used as target only if description and
              // key match, or if this layout is active and the band has items. isDescendant then
              // sends the band down the copyRange path below. When the kind codes match, only a
              // title equal to the formula selects it.
              if (((ShapeComponent)handle2).getKindCode() != band.getKindCode()) {
                if (handle2.getDescription().equals(((DataBandShape)band).getDescription()) &&
                    handle2.getKey().equals(((DataBandShape)band).getKey())) {
                  target = (handle2 instanceof DataBandShape) ? (BaseBand)handle2 : null;
                  isDescendant = true;
                } else if (active && items != null && items.count() > 0) {
                  target = (handle2 instanceof DataBandShape) ? (BaseBand)handle2 : null;
                  isDescendant = true;
                }
              } else {
                if (handle2.getTitle().equals(((DataBandShape)band).getFormula())) {
                  target = (handle2 instanceof DataBandShape) ? (BaseBand)handle2 : null;
                }
              }
            }
          }

          // This data band follows a chain of grouping bands with its own title, so it joins the
          // last FieldGroup of that chain instead of appending a new one. The continue skips the
          // rowIndex reset at the bottom of the loop.
          if (rowIndex > 0 && prevSort != null && prevName.equals(band.getTitle())) {
            if (groupMap.containsKey(((DataBandShape)band).getDescription() + "/" + ((DataBandShape)band).getKey())) {
              ObjectList groups = (ObjectList)groupMap.get(((DataBandShape)band).getDescription() + "/" + ((DataBandShape)band).getKey());
              if (groups.size() > 0) {
                fieldGroup = (FieldGroup)groups.get(groups.size() - 1);
                ((DataBandShape)band).setGroupLevel(fieldGroup.subdataList + fieldGroup.values.size());
                prevSort.setTitle(band.getTitle());
                ((DataBandShape)band).setMasterFieldName(prevSort.getTitle());
                rowIndex = 0;

                if (items != null && items.count() > 0 && target != null) {
                  copyFrameData((DataBandShape)band, fieldGroup, groupMap, (DataBandShape)target);
                }

                continue;
              }
            }
          }

          if (target != null) {
            if (items != null && items.count() > 0) {
              // Groups are keyed by description + "/" + key. Every band with the same pair shares
              // one ObjectList of FieldGroups in groupMap.
              fieldGroup = appendEntry(((DataBandShape)band).getDescription() + "/" + ((DataBandShape)band).getKey(), groupMap);
              ((DataBandShape)band).setGroupLevel(fieldGroup.subdataList + fieldGroup.values.size());
              copyFrameData((DataBandShape)band, fieldGroup, groupMap, (DataBandShape)target);
            } else if (isDescendant && srcHandle != null) {
              fieldGroup = appendEntry(((DataBandShape)band).getDescription() + "/" + ((DataBandShape)band).getKey(), groupMap);
              // appendEntry is followed by a containsKey check before the list is read from
              // groupMap.
              if (groupMap.containsKey(((DataBandShape)band).getDescription() + "/" + ((DataBandShape)band).getKey())) {
                copyRange(band, srcHandle, (ObjectList)groupMap.get(((DataBandShape)band).getDescription() + "/" + ((DataBandShape)band).getKey()), fieldGroup);
              }
              ((DataBandShape)band).setGroupLevel(fieldGroup.subdataList + fieldGroup.values.size());
            } else if (((DataBandShape)target).getIndex() > 0) {
              fieldGroup = appendEntry(((DataBandShape)band).getDescription() + "/" + ((DataBandShape)band).getKey(), groupMap);
              ((DataBandShape)band).setGroupLevel(fieldGroup.subdataList + fieldGroup.values.size());
            }
          } else if (handle2 != null && handle2 instanceof Chunk) {
            if (items != null && items.count() > 0) {
              fieldGroup = appendEntry(((DataBandShape)band).getDescription() + "/" + ((DataBandShape)band).getKey(), groupMap);
              ((DataBandShape)band).setGroupLevel(fieldGroup.subdataList + fieldGroup.values.size());
              copyFrameData((DataBandShape)band, fieldGroup, groupMap, handle2);
            } else if (isDescendant && srcHandle != null) {
              fieldGroup = appendEntry(((DataBandShape)band).getDescription() + "/" + ((DataBandShape)band).getKey(), groupMap);
              copyRange(band, srcHandle, (ObjectList)groupMap.get(((DataBandShape)band).getDescription() + "/" + ((DataBandShape)band).getKey()), fieldGroup);
              ((DataBandShape)band).setGroupLevel(fieldGroup.subdataList + fieldGroup.values.size());
            } else if (handle2.getIndex() > 0) {
              fieldGroup = appendEntry(((DataBandShape)band).getDescription() + "/" + ((DataBandShape)band).getKey(), groupMap);
              ((DataBandShape)band).setGroupLevel(fieldGroup.subdataList + fieldGroup.values.size());
            }
          } else if (srcHandle != null) {
            if (((DataBandShape)band).getDescription().equals(srcHandle.getDescription())) {
              if (((ShapeComponent)srcHandle).getKindCode() == band.getKindCode() && ((DataBandShape)band).getKey().equals(srcHandle.getKey())) {
                ((DataBandShape)band).setGroupLevel(srcHandle.getIndex());
              } else {
                // Otherwise climb the parent paths of this band's key. The first ancestor equal to
                // the source's "description/key" gets a new group. The loop stops when parentPath
                // returns an empty string.
                String candidate = PathUtil.parentPath(((DataBandShape)band).getDescription(), ((DataBandShape)band).getKey());
                while (candidate.length() > 0) {
                  if (candidate.equals(srcHandle.getDescription() + "/" + srcHandle.getKey())) {
                    fieldGroup = appendEntry(((DataBandShape)band).getDescription() + "/" + ((DataBandShape)band).getKey(), groupMap);
                    ((DataBandShape)band).setGroupLevel(fieldGroup.subdataList + fieldGroup.values.size());
                    break;
                  }
                  candidate = PathUtil.parentPath(((DataBandShape)band).getDescription(), candidate);
                }
                // No ancestor matched. Fall back to looking up the formula in the source
                // component's own layout.
                if (fieldGroup == null) {
                  String formula = ((DataBandShape)band).getFormula();
                  BaseBand other = ((ShapeComponent)srcHandle).getLayout().findInShapes(formula);
                  if (other != null) {
                    fieldGroup = appendEntry(((DataBandShape)band).getDescription() + "/" + ((DataBandShape)band).getKey(), groupMap);
                    ((DataBandShape)band).setGroupLevel(fieldGroup.subdataList + fieldGroup.values.size());
                    copyFrameData((DataBandShape)band, fieldGroup, groupMap, (DataBandShape)other);
                  }
                }
              }
            }
          }
        }
        break;

        // band type code 75: grouping band
        case 75: {
          GroupingFieldShape shape = (GroupingFieldShape)band;
          String parentName = band.getParent();
          BaseBand found = findInShapes(parentName);
          if (found != null) {
            DataBandShape dataBand = (DataBandShape)found;
            String name = dataBand.getDescription();
            String key = dataBand.getKey();
            // A parent data band with an empty description or key cannot form a group key. The
            // grouping band gets row index 0 and the chain is broken.
            if (name.length() == 0 || key.length() == 0) {
              shape.setRowIndex(0);
              rowIndex = 0;
              continue;
            }

            shape.setGroupField(dataBand.getDescription());
            shape.setSortName(dataBand.getKey());
            shape.setGroupField(dataBand.getDescription());

            // Moving to a different parent starts a new chain, so the next group opens at rowIndex
            // 0.
            if (!prevName.equals(parentName)) {
              rowIndex = 0;
              prevName = parentName;
            }

            BaseBand other = findByName(parentName);
            if (other != null) {
              other.setParent(shape.getTitle());
            }

            // Only the first grouping band of a chain re-parents the parent's back and front head
            // bands and takes over its fixed title and master flags.
            if (rowIndex == 0) {
              BaseBand headA = findInBack(dataBand.getTitle());
              BaseBand headB = findInFront(dataBand.getTitle());
              if (headA != null) {
                headA.setParent(shape.getTitle());
              }
              if (headB != null) {
                headB.setParent(shape.getTitle());
              }
              shape.setFixedTitle(dataBand.isFixedTitle());
              shape.setFixedMasterFlag(dataBand.isFixedMaster());
              dataBand.setFixedMasterFlag(dataBand.isFixedGroupHeader());
            } else {
              shape.setFixedMasterFlag(shape.isFixedMasterView());
            }

            ObjectList groupItems = null;
            if (!groupMap.containsKey(name + "/" + key)) {
              groupItems = new ObjectList(FieldGroup.class);
              groupMap.put(name + "/" + key, groupItems);
            } else {
              groupItems = (ObjectList)groupMap.get(name + "/" + key);
            }

            fieldGroup = null;

            if (rowIndex == 0) {
              // A new group starts one past the end of the previous group in the same list. For
              // example, previous subdataList 3 with 2 values gives offset 5, so the new
              // subdataList is 6. The first group in a list starts at 1.
              int offset = 0;
              if (groupItems.size() > 0) {
                FieldGroup prevGroup = (FieldGroup)groupItems.get(groupItems.size() - 1);
                offset = prevGroup.subdataList + prevGroup.values.size();
              }
              fieldGroup = new FieldGroup();
              fieldGroup.subdataList = offset + 1;
              groupItems.add(fieldGroup);

              // Only a group whose description and key equal the source handle's copies that
              // source's range.
              if (srcHandle != null) {
                if (name.equals(srcHandle.getDescription()) && key.equals(srcHandle.getKey())) {
                  copyRange(band, srcHandle, groupItems, fieldGroup);
                }
              }
            } else if (prevSort != null && groupItems.size() > 0) {
              fieldGroup = (FieldGroup)groupItems.get(groupItems.size() - 1);
            }

            if (fieldGroup != null) {
              shape.setRowIndex(fieldGroup.subdataList + fieldGroup.values.size());
              ObjectList rowList = shape.getFieldList();
              if (rowList != null && rowList.count() > 0) {
                ObjectList sortList = shape.getSortOptions();
                ObjectList limitList = shape.getSortStates();

                // Only entry 0 of each list is used. A missing sort option defaults to
                // "Ascending", and a missing state defaults to "None".
                if (rowList.count() > 0) {
                  fieldGroup.values.setValue(rowList.getValue(0));
                  fieldGroup.sortValues.setValue(rowList.getValue(0));
                  if (sortList != null && 0 < sortList.count()) {
                    fieldGroup.directions.setValue(sortList.getValue(0));
                  } else {
                    fieldGroup.directions.setValue("Ascending");
                  }
                  if (limitList != null && 0 < limitList.count()) {
                    fieldGroup.nullOrders.setValue(limitList.getValue(0));
                  } else {
                    fieldGroup.nullOrders.setValue("None");
                  }
                }
              } else {
                // With no field list, the group field comes from the first cell of type 44 or 45
                // in mode 2 with a non-empty field name. If there is none, empty strings are
                // stored with the same defaults.
                ObjectList cellList = shape.getCellList();
                int cellCount = cellList.size();
                boolean found2 = false;
                for (int j = 0; j < cellCount; j++) {
                  ShapeComponent child = (ShapeComponent)cellList.get(j);
                  int childType = child.getType();
                  if ((childType == 44) || (childType == 45)) {
                    if (((CellShape)child).getMode() == 2) {
                      String fieldName = ((CellShape)child).getFieldName();
                      if (fieldName.length() > 0) {
                        fieldGroup.values.setValue(fieldName);
                        fieldGroup.sortValues.setValue(fieldName);
                        fieldGroup.directions.setValue("Ascending");
                        fieldGroup.nullOrders.setValue("None");
                        found2 = true;
                        break;
                      }
                    }
                  }
                }
                if (!found2) {
                  fieldGroup.values.setValue("");
                  fieldGroup.sortValues.setValue("");
                  fieldGroup.directions.setValue("Ascending");
                  fieldGroup.nullOrders.setValue("None");
                }
              }

              // The first band of a chain takes the data band's formula as its sort field. Later
              // bands chain onto the previous grouping band's title.
              if (rowIndex == 0) {
                String sortName = dataBand.getFormula();
                shape.setSortField(sortName);
                // The replacement goes into this layout's bodyNodes when the formula names this
                // layout or names no shape here. Otherwise it goes into the found band's sub-data
                // list.
                boolean useThisSort = sortName.compareTo(getTitle()) == 0;
                if (!useThisSort) {
                  found = findInShapes(sortName);
                  if (found == null) {
                    useThisSort = true;
                  }
                }
                if (useThisSort) {
                  if (bodyNodes == null) {
                    bodyNodes = new ObjectList(String.class);
                  }
                  for (int j = 0; j < bodyNodes.count(); j++) {
                    if (((String)bodyNodes.getValue(j)).equals(parentName)) {
                      bodyNodes.removeAt(j);
                      bodyNodes.set(j, shape.getTitle());
                    }
                  }
                } else {
                  if (found != null) {
                    ObjectList list = ((DataBandShape)found).getSubDataList();
                    if (list != null) {
                      for (int j = 0; j < list.count(); j++) {
                        if (((String)list.getValue(j)).equals(parentName)) {
                          list.removeAt(j);
                          list.set(j, shape.getTitle());
                        }
                      }
                    }
                  }
                }
              } else {
                prevSort.setTitle(shape.getTitle());
                shape.setSortField(prevSort.getTitle());
              }

              // Advance the chain and skip the reset below, so the next grouping band on the same
              // parent continues this group.
              rowIndex++;
              prevSort = shape;
              continue;
            }
          } else {
            shape.setRowIndex(0);
          }
        }
        break;
      }

      // Any band that did not continue breaks a grouping chain.
      rowIndex = 0;
    }
    // Second pass: recurse into every band with this layout as context and the same groupMap, so
    // groups registered above are visible to the children. The order of the lists decides the
    // order in which groups are appended.
    for (int idx = 0; idx < flowNodes.size(); idx++) {
      ((BaseBand)flowNodes.get(idx)).layoutBands(this, groupMap);
    }
    for (int idx = 0; idx < backShapes.size(); idx++) {
      ((BaseBand)backShapes.get(idx)).layoutBands(this, groupMap);
    }
    for (int idx = 0; idx < frontShapes.size(); idx++) {
      ((BaseBand)frontShapes.get(idx)).layoutBands(this, groupMap);
    }
    for (int idx = 0; idx < allShapes.size(); idx++) {
      ((BaseBand)allShapes.get(idx)).layoutBands(this, groupMap);
    }
    for (int idx = 0; idx < detailBands.size(); idx++) {
      ((BaseBand)detailBands.get(idx)).layoutBands(this, groupMap);
    }
    for (int idx = 0; idx < columnFooterBands.size(); idx++) {
      ((BaseBand)columnFooterBands.get(idx)).layoutBands(this, groupMap);
    }
    for (int idx = 0; idx < overlayParts.size(); idx++) {
      ((BaseBand)overlayParts.get(idx)).layoutBands(this, groupMap);
    }
    for (int idx = 0; idx < arrowParts.size(); idx++) {
      ((BaseBand)arrowParts.get(idx)).layoutBands(this, groupMap);
    }
    for (int idx = 0; idx < decorParts.size(); idx++) {
      ((BaseBand)decorParts.get(idx)).layoutBands(this, groupMap);
    }
    // Single-slot bands recurse after the listed ones.
    if (parent != null) {
      parent.layoutBands(this, groupMap);
    }

    if (nextShape != null) {
      nextShape.layoutBands(this, groupMap);
    }
    if (footerBand != null) {
      footerBand.layoutBands(this, groupMap);
    }
    if (headShape != null) {
      headShape.layoutBands(this, groupMap);
    }
    for (int idx = 0; idx < crossTabBands.size(); idx++) {
      ((BaseBand)crossTabBands.get(idx)).layoutBands(this, groupMap);
    }
    for (int idx = 0; idx < bodyBindings.size(); idx++) {
      ((BaseBand)bodyBindings.get(idx)).layoutBands(this, groupMap);
    }
  }

  /**
   * bodyNodes is always replaced by a new list. An empty value leaves it empty rather than null.
   * The flag chooses encode or decode with the fixed key.
   */
  public void loadLookupValues(String value, boolean encrypted) {
    bodyNodes = new ObjectList(String.class);
    if (value.length() < 1)
      return;

    if (encrypted) {
      bodyNodes.append(StringSplitter.encode("#%$oz*&^", value));
    } else {
      bodyNodes.append(StringSplitter.decode("#%$oz*&^", value));
    }
  }

  public ObjectList getLookupValues() {
    return bodyNodes;
  }

  public void setGroupField(String groupField) {
    this.subdataList = groupField;
  }

  public String getGroupField() {
    return subdataList;
  }

  public void setItemIndex(int itemIndex) {
    depth = itemIndex;
  }

  /**
   * The codes are those stored by setItemIndex. Any code not listed, including 0 and 4, gives
   * "Normal".
   */
  public String getImageMode() {
    switch (depth) {
      case 1:
        return "Center";
      case 2:
        return "Fit";
      case 3:
        return "Tile";
      case 5:
        return "FitByWidth";
      case 6:
        return "FitByHeight";
      case 7:
        return "Isotropic";
      case 8:
        return "TopCenter";
      case 9:
        return "TopRight";
      case 10:
        return "MiddleLeft";
      case 11:
        return "MiddleRight";
      case 12:
        return "BottomLeft";
      case 13:
        return "BottomCenter";
      case 14:
        return "BottomRight";
      case 15:
        return "FitByWidth_Center";
      case 16:
        return "FitByHeight_Center";
      case 17:
        return "Isotropic_Center";
    }
    return "Normal";
  }

  public void setExpanded(boolean expanded) {
    keepTogether = expanded;
  }

  public void setComplete(boolean value) {
    visible2 = value;
  }

  public boolean getVisible() {
    return visible2;
  }

  /**
   * Each property writes into props under a fixed numeric key, and with returns the updated map
   * that is stored back. The getter has to read the same key as its setter.
   */
  public void setBorderTop(Spacing value) {
    this.props = this.props.with(1179650, value);
  }

  public Spacing getBorderTop() {
    return (Spacing) this.props.get(1179650);
  }

  public void setBorderBottom(Spacing value) {
    this.props = this.props.with(1179649, value);
  }

  public Spacing getBorderBottom() {
    return (Spacing) this.props.get(1179649);
  }

  public void setBorderLeft(Spacing value) {
    this.props = this.props.with(1179652, value);
  }

  public Spacing getBorderLeft() {
    return (Spacing) this.props.get(1179652);
  }

  public void setBorderRight(Spacing value) {
    this.props = this.props.with(1179651, value);
  }

  public Spacing getBorderRight() {
    return (Spacing) this.props.get(1179651);
  }

  public void setHeaderStyle(NumberSeriesList value) {
    this.props = this.props.with(1179666, value);
  }

  public NumberSeriesList getHeaderStyle() {
    return (NumberSeriesList) this.props.get(1179666);
  }

  public void setFooterStyle(NumberSeriesList value) {
    this.props = this.props.with(1179665, value);
  }

  public NumberSeriesList getFooterStyle() {
    return (NumberSeriesList) this.props.get(1179665);
  }

  public void setDetailStyle(NumberSeriesList value) {
    this.props = this.props.with(1179668, value);
  }

  public NumberSeriesList getDetailStyle() {
    return (NumberSeriesList) this.props.get(1179668);
  }

  /**
   * This setter writes the key that getSummaryStyle reads.
   */
  public void setRightPadding(NumberSeriesList value) {
    this.props = this.props.with(1179667, value);
  }

  public NumberSeriesList getSummaryStyle() {
    return (NumberSeriesList) this.props.get(1179667);
  }

  public void setWidth(double value) {
    this.props = this.props.with(1179670, value);
  }

  public double getWidth() {
    return this.props.getDouble(1179670);
  }

  public void setHeight(double value) {
    this.props = this.props.with(1179669, value);
  }

  public double getHeight() {
    return this.props.getDouble(1179669);
  }

  public void setX(double value) {
    this.props = this.props.with(1179672, value);
  }

  public double getXPosition() {
    return this.props.getDouble(1179672);
  }

  public void setY(double value) {
    this.props = this.props.with(1179671, value);
  }

  public double getYPosition() {
    return this.props.getDouble(1179671);
  }

  public Range getImage() {
    return (Range) this.props.get(2230018);
  }

  public void setImage(Range value) {
    this.props = this.props.with(2230018, value);
  }

  public Range getChart() {
    return (Range) this.props.get(2230019);
  }

  /**
   * This setter writes the key that getChart reads.
   */
  public void setBackground(Range value) {
    this.props = this.props.with(2230019, value);
  }

  public Range getBarcode() {
    return (Range) this.props.get(2230020);
  }

  public void setBarcode(Range value) {
    this.props = this.props.with(2230020, value);
  }

  public Range getMap() {
    return (Range) this.props.get(2230021);
  }

  /**
   * This setter writes the key that getMap reads.
   */
  public void setHighlight(Range value) {
    this.props = this.props.with(2230021, value);
  }

  public void setEnabled(boolean enabled) {
    autoSize = enabled;
  }

  public boolean getLocked() {
    return autoSize;
  }

  /**
   * Registers a binding under the cell's subtitle. When the value text equals the title of a cell
   * in the owner layout, the first such cell's subtitle replaces it. A later cell with the same
   * subtitle overwrites the earlier entry.
   */
  public void registerStyle(CellShape cellShape) {
    ShapeCursor binding = new ShapeCursor();
    binding.name = cellShape.getSubtitle();
    binding.text = cellShape.getValueText();

    if (cellShape.getOwnerLayout() != null) {
      ObjectList cells = cellShape.getOwnerLayout().getCellList();
      for (int i = 0; i < cells.size(); i++) {
        ShapeComponent cell = (ShapeComponent)cells.get(i);
        if (binding.text.equals(cell.getTitle())) {
          binding.text = cell.getSubtitle();
          break;
        }
      }
    }
    nameTable.put(binding.name, binding);
  }

  @Override
  public void addBand(ShapeComponent component) {
    // The base class registers the band first, and then it is sorted into a slot by type code.
    super.addBand(component);
    BaseBand band = (BaseBand)component;
    int type = band.getType();
    switch (type) {
      // Single-slot types (1, 2, 6, 9) keep only the last band added.
      case 1:
        parent = band;
        break;
      case 2:
        footerBand = band;
        break;
      // Types 4, 10, 11, 75, 77 and 78 all share flowNodes in insertion order, and layoutBands
      // walks them in that order.
      case 4:
        flowNodes.add(band);
        break;
      case 5:
        backShapes.add(band);
        break;
      case 6:
        headShape = band;
        break;
      case 7:
        frontShapes.add(band);
        break;
      case 8:
        detailBands.add(band);
        break;
      case 9:
        nextShape = band;
        break;
      case 10:
        flowNodes.add(band);
        break;
      case 11:
        flowNodes.add(band);
        break;
      case 19:
        columnFooterBands.add(band);
        break;
      case 20:
        overlayParts.add(band);
        break;
      case 21:
        decorParts.add(band);
        break;
      case 75:
        flowNodes.add(band);
        break;
      case 76:
        allShapes.add(band);
        break;
      case 77:
        flowNodes.add(band);
        break;
      case 78:
        flowNodes.add(band);
        break;
      case 101:
        crossTabBands.add(band);
        break;
      case 103:
        bodyBindings.add(band);
        break;
      default:
        // An unknown type is only logged. It has already been added by the base class but joins no
        // list here.
        OZ.SEND_DEBUG("OZCReport: addBand:  Unknown band type: " + band.getType());
    }
  }
}
