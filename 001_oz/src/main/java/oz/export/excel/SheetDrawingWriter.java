/*
 * Builds the drawing record tree for one sheet and writes it out as records tagged 236. The
 * constructor creates a root container holding a DrawingRecord and a page tree, and puts a
 * group-shape container in the page tree. It then gathers pictures from the ShapeList and shape
 * states from the ShapeFactory by their own indices, and turns each one into a shape container
 * through addLineObject or addTextObject. Each container is stored in objects at objectCount,
 * which both add methods advance. writeTo(0) sizes the root and page tree from every stored shape
 * and writes them with the first shape, so it needs construction to be complete; any other index
 * writes that one shape.
 */
package oz.export.excel;

import app.core.OZ;
import app.core.ObjectList;
import oz.export.packet2.BaseRecord;
import oz.export.excel.packet2.GroupShapeRecord;
import oz.export.packet2.CompositeRecord;
import oz.export.packet2.ShapePropertiesRecord;
import oz.export.packet2.ClientDataRecord;
import oz.export.packet2.DrawingRecord;
import oz.export.packet2.ShapeIdRecord;
import oz.export.packet2.ClientAnchorRecord;
import oz.export.sheet.CellStore;
import oz.export.sheet.EmptySheet;
import oz.export.sheet.PictureInfo;
import oz.export.sheet.ShapeFactory;
import oz.export.sheet.ShapeFormat;
import oz.export.sheet.ShapeList;
import oz.export.sheet.ShapeState;
import oz.export.sheet.SheetLookup;

public class SheetDrawingWriter { // xls
         
  // internal
  private ShapeFactory source;
  private ShapeList header;
  /**
   * currentBlock and currentDict are scratch slots that each add call reassigns; afterwards they
   * hold only the last shape built.
   */
  private CompositeRecord currentBlock;
  private ShapePropertiesRecord currentDict;
  private int writeIndex;
  /**
   * Next free slot in objects; it starts at 0, so the first shape built lands at index 0, which is
   * the one writeTo(0) writes together with the root.
   */
  private int objectCount;

  // state
  private CompositeRecord rootBlock;
  private CompositeRecord pageTree;
  /**
   * Holds one finished shape container per drawn shape, in the order the shapes were built.
   */
  private ObjectList objects = new ObjectList(BaseRecord.class);
 
  // constructors
  
  public SheetDrawingWriter(CellStore cellStore, ShapeFactory factory, ShapeList shapeList, SheetLookup sheetLookup, EmptySheet emptySheet) {
    super();
    source = factory;
    header = shapeList;
    objectCount = 0;
    rootBlock = new CompositeRecord(15, 0, 61442);
    pageTree = new CompositeRecord(15, 0, 61443);
    
     int max = shapeList.getCount()
             + 2 * cellStore.getCount()
             + 0 + emptySheet.getCount() + sheetLookup.getCount_Public()
             + (factory.getCount() + 0);

     // trim to the expected number of objects
    while (objects.size() > max) {
      objects.removeLast();
    }
    
    // assemble
    rootBlock.add(new DrawingRecord(0, 1));
    rootBlock.add(pageTree);
    currentBlock = new CompositeRecord(15, 0, 61444);
   
    currentBlock.add(new GroupShapeRecord(1, 0));
    currentBlock.add(new ShapeIdRecord(2, 0, 1024, 5));
    // The group-shape container goes into the page tree itself rather than into objects, so it is
    // written as part of rootBlock and not as its own record.
    pageTree.add(currentBlock);
    
    for (int i0 = 0; i0 < cellStore.getCount(); i0++) {
      reserve(i0);
    }
    // Sparse list keyed by each shape's own index. Pictures are placed first and factory shapes
    // second, so positions follow those indices and not the order of the two source lists.
    ObjectList list0 = new ObjectList(ShapeFormat.class);

     // find shapes in use
    for (int i1 = 0; i1 < shapeList.getCount(); i1++) {
      PictureInfo lineInfo = shapeList.getShape(i1);
      // Entries that are null or whose index is -1 are skipped and never drawn.
      if (lineInfo != null 
              && lineInfo.getIndex() != -1)  
       {
        list0.set(lineInfo.getIndex(), lineInfo);
      }
    }
    for (int i2 = 0; i2 < factory.getCount(); i2++) {
      ShapeState state = factory.shapeAt(i2);
      if (state != null
              && state.getIndex() != -1)  
       {
        list0.set(state.getIndex(), state);
      }
    }
    // Walking list0 by index fixes the shape ids: slot i gets id 1025 + i. A slot holding null or
    // another ShapeFormat fails both instanceof tests and produces no shape.
    for (int i3 = 0; i3 < list0.length(); i3++) {
      ShapeFormat visualClone = (ShapeFormat)list0.elementAt(i3);
      if (visualClone instanceof ShapeState) {
        addTextObject((ShapeState)visualClone, i3);
            
      } else if (visualClone instanceof PictureInfo) {
        addLineObject((PictureInfo)visualClone, i3);
      }
    }
    
    writeIndex = 0;
  }
   
  // public
  
  public void addLineObject(PictureInfo lineInfo, int objectIndex) {
    // Builds one picture shape from several records: an id record numbered 1025 + objectIndex, a
    // property record with bounds, object type and name length, line properties only when the line
    // is visible, an anchor built from lineInfo, and client data.
    currentBlock = new CompositeRecord(15, 0, 61444);

    currentBlock.add(new ShapeIdRecord(2, 75, 1025 + objectIndex, 2560));
    currentDict = new ShapePropertiesRecord(3, 12);
    // dimensions
    currentDict.addEntry(256, lineInfo.getLeft());
    currentDict.addEntry(257, lineInfo.getTop());
    currentDict.addEntry(258, lineInfo.getRight());
    currentDict.addEntry(259, lineInfo.getBottom());
      
    // fill
    currentDict.addEntry(16644, lineInfo.getObjectType());
    currentDict.addEntry(49413, lineInfo.getNameLength());
    if (lineInfo.isLineVisible()) {
      currentDict.addEntry(263, lineInfo.getDashType());
    }
    // Set here unconditionally and overwritten with a different value when the picture has a
    // visible line, because a later set for the same key replaces the earlier one.
    currentDict.addEntry(447, 65536);
     
    // line
    if (lineInfo.isLineVisible()) {
      currentDict.addEntry(448, lineInfo.getLineWidth());
      // Width in points is scaled by 12700 and rounded, so 0.75 becomes 9525 and 1.5 becomes
      // 19050.
      currentDict.addEntry(459, (int)OZ.round(lineInfo.getLineWidthPoints()
              * 12700.0));
      currentDict.addEntry(461, lineInfo.getDashType());
      currentDict.addEntry(462, lineInfo.getDashType());
      currentDict.addEntry(447, 524296);
      currentDict.addEntry(0x1ff, 917518);
    }
    currentBlock.add(currentDict);
    currentBlock.add(new ClientAnchorRecord(0, 0, 2, lineInfo));
    currentBlock.add(new ClientDataRecord(0, 0));
    objects.set(objectCount, currentBlock);
    objectCount++;
  }
   
  /**
   * Builds one shape container like addLineObject, but first changes visualClone itself: when left
   * < top and right > bottom it writes bottom into left and right into top, and sets bit 128 in
   * the flags. Left 10, top 20, right 50, bottom 30 gives left 30, top 50 and flags 2688, and the
   * anchor record is then built from the changed object. Frame and colour are written only when
   * getRadius() is not 20, and the entries 464 to 469 only when it is 20.
   */
  public void addTextObject(ShapeState visualClone, int objectIndex) {
    currentBlock = new CompositeRecord(15, 0, 61444);
      
    int zHeight = 2560;
    int dx = visualClone.getLeft();
    int dy = visualClone.getTop();
    int dz = visualClone.getRight();
    int dw = visualClone.getBottom();
    // dx to dw are read before the swap, so both assignments use the original values.
    if (dx < dy && dz > dw) {
      visualClone.setLeft(dw);
      visualClone.setTop(dz);

      zHeight |= 128;
    }
      
    currentBlock.add(new ShapeIdRecord(2, visualClone.getRadius(), 1025 + objectIndex, zHeight));
    currentDict = new ShapePropertiesRecord(3, 12);
      
    currentDict.addEntry(191, 524296);
      

    if (visualClone.getRadius() != 20) {
      if (visualClone.isVisible()) {
        // frame
        currentDict.addEntry(384, visualClone.getFrame());
        // color
        currentDict.addEntry(385, visualClone.getColor());
      } else {
        currentDict.addEntry(385, 0x8000009);
        currentDict.addEntry(447, 1048576);
        currentDict.addEntry(383, 65536);
      }
    }
      

    currentDict.addEntry(448, visualClone.getLineWidth());
    currentDict.addEntry(459, (int)OZ.round(visualClone.getRatio()
            * 12700.0));
    currentDict.addEntry(461, visualClone.getStretch());
    currentDict.addEntry(462, visualClone.getShade());
      

    // For value 2 the 327 entry is written only when getAnchorX() is not -1.
    if (visualClone.getRadius() == 2) {
      if (visualClone.getAnchorX() != -1) {
        // anchor x
        currentDict.addEntry(327, visualClone.getAnchorX());
      }

    } else if (visualClone.getRadius() == 20) {
      currentDict.addEntry(464, visualClone.getAnchorY());
      
      currentDict.addEntry(465, visualClone.getLeft2());
      
      currentDict.addEntry(466, visualClone.getTop2());
      
      currentDict.addEntry(467, visualClone.getRight2());
      
      currentDict.addEntry(468, visualClone.getBottom2());
      
      currentDict.addEntry(469, visualClone.getDepth());

    }
      
      currentDict.addEntry(471, 0);
      

    // The two fill values differ only in the bit worth 8.
    if (visualClone.isFilled()) {
      currentDict.addEntry(511, 524296);

    } else {
      currentDict.addEntry(511, 524288);

    }
      

    currentDict.addEntry(447, 6291456);

    currentBlock.add(currentDict);
    currentBlock.add(new ClientAnchorRecord(0, 0, 2, visualClone));
    currentBlock.add(new ClientDataRecord(0, 0));
    objects.set(objectCount, currentBlock);
    objectCount++;
  }
   
  private void reserve(int cellIndex) {}
   
  /**
   * Writes one record tagged 236 per call. For index 0 the root and the page tree both get the
   * summed size of every stored shape as extra size, so their headers also cover the shapes
   * written by later calls. The header length is the root tree's size plus the first shape's size.
   * Any other index must be a stored slot, and only that shape is written.
   */
  public void writeTo(int objectIndex, ExcelWriter writer) {
    if (objectIndex == 0) {
      int totalSize = 0;
      
      for (int i0 = 0; i0 < objects.size(); i0++) {
        BaseRecord obj = (BaseRecord)objects.get(i0);
        totalSize += obj.size();
      }
      rootBlock.setExtraSize(totalSize);
      pageTree.setExtraSize(totalSize);
      int size = rootBlock.size();
      // With no shapes stored, only the root tree is written.
      if (objects.size() > 0) {
        size += ((BaseRecord)objects.get(0)).size();
      }
      writer.writeShortPair(236, size);
      rootBlock.write(writer);
      if (objects.size() > 0) {
        ((BaseRecord)objects.get(0)).write(writer);
      }
    } else {
      writer.writeShortPair(236, ((BaseRecord)objects.get(objectIndex)).size());
      ((BaseRecord)objects.get(objectIndex)).write(writer);
    }
      
  }
   
}
