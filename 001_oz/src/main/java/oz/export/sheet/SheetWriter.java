/*
 * Collects one sheet's cells, cell notes, row style entries, merged ranges and settings, and
 * writes them as binary records through an ExcelWriter. Cells live in a CellTable under a key
 * built by StreamCodec.packShort(row, col), and notes live in a second map under the same key.
 * Cells set by setStringCell and setFormulaCell keep only an index into the owning Worksheet's
 * rows table, which writeRecords turns back into an SST reference or inline bytes. Each write
 * method takes a version number that picks the record layout, and writeComments and
 * writeColumnInfo write nothing below 0x20. The constructor's parent and getOwner() are both cast
 * to Worksheet, so the writer only works inside one.
 */
package oz.export.sheet;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collection;

import app.core.BarcodeException;
import app.core.EntryIterator;
import app.core.IntObjectMap;
import app.core.MapEntry;
import app.core.OZ;
import oz.export.excel.ExcelWorkbook;
import oz.export.excel.ExcelWriter;
import oz.export.excel.StreamCodec;
import oz.export.excel.cell.BlankRecord;
import oz.export.excel.cell.BooleanRecord;
import oz.export.excel.cell.CountRecord;
import oz.export.excel.cell.DataRecord;
import oz.export.excel.cell.DoubleRecord;
import oz.export.excel.cell.ImageRecord;
import oz.export.excel.cell.IntRecord;
import oz.export.excel.cell.ReferenceRecord;
import oz.export.excel.cell.ScaleRecord;
import oz.export.excel.cell.CellRecord;
import oz.export.excel.cell.CellTable;
import oz.export.excel.cell.StyleRecord;
import oz.export.excel.cell.TextRecord;
import oz.export.excel.cell.ToggleRecord;
import oz.export.excel.records.BlankStruct;
import oz.export.excel.records.BoolErrStruct;
import oz.export.excel.records.FormulaStruct;
import oz.export.excel.records.LabelSstStruct;
import oz.export.excel.records.LabelStruct;
import oz.export.excel.records.MergedCellsStruct;
import oz.export.excel.records.NumberStruct;
import oz.export.excel.records.RowStruct;

public class SheetWriter extends Record
{

   private static final int DEFAULTGRBIT          = 0x0083;
   private static final int DEFAULTWSBOOL         = 0x06C1;
   private static final int DEFAULTDEFCOLWIDTH    = 0x0064;
   private static final int DEFAULTDEFROWLEN      = 0x0008;
   private static final int DEFAULTSELECTEDTAB    = 0x0001;
   private static final int DEFAULTRESERVED       = 0x0000;

   // - intervals
   private int rowAnchor;
   /**
    * Set to 0 by the constructor, together with rowAnchor above, and not assigned anywhere else in
    * this class. getColStart, getRowEnd, getColEnd and getSelectedRow return rowAnchor, colAnchor,
    * rowLimit and colLimit, in that order.
    */
   private int colAnchor;
   private int rowLimit;
   private int colLimit;

   /**
    * Copies of the CellTable bounds taken by refreshCells. They stay 0 from the constructor until
    * refreshCells runs.
    */
   private int minRowIndex;
   private int minColIndex;
   private int maxRowIndex;
   private int maxColIndex;

   private int tabIndex;

   // - content indices
   private IntObjectMap styleList = new IntObjectMap();
   /**
    * Maps a packed cell key to the cell text and the note joined by a tab. writeComments splits at
    * the first tab, so a tab inside the cell text moves the split. An empty cell text puts the tab
    * at position 0, and that entry is skipped.
    */
   private IntObjectMap formulaNotes = new IntObjectMap();

   // - misc
   private byte[] sheetNameBytes;

   // - stores
   private CellTable cellTable;
   private ShapeList styleCache;
   private CellStore cellStore;
   private ShapeFactory columnCache;
   private ColumnFormatList formatTable;
   private EmptySheet fontTable;
   private SheetLookup printSettings;
   private RowFormatList printSetup;

   // - settings
   private boolean compatible;
   private double zoomFactor;
   private int columnLimit;
   private int pageLimit;
   private int rowCounter;
   private int colCounter;

   // - backing stores
   private ChartOptions columnStore;
   private MergedCellList mergedCells;

   // - encoded values
   private int baseCode;
   private int typeCode;
   private int maxRows;
   private int rowHeight;
   private int flags;
   private int selectedTab;

   // - construction
   public SheetWriter(ObjectList parent)
   {
      super(parent);
      // The cast fails here for a parent that is not a Worksheet. The workbook fetched from it
      // supplies the image store for styleCache and the record sink for fontTable further down.
      ExcelWorkbook workbook = ((Worksheet)parent).getSheet();
      minRowIndex = 0;
      minColIndex = 0;
      maxRowIndex = 0;
      maxColIndex = 0;
      tabIndex = 0;
      rowAnchor = 0;
      colAnchor = 0;
      rowLimit = 0;
      colLimit = 0;
      cellTable = new CellTable();
      formatTable = new ColumnFormatList();

      zoomFactor = 0.1 / 100.0;
      baseCode = DEFAULTGRBIT;
      typeCode = DEFAULTWSBOOL;
      maxRows = DEFAULTDEFCOLWIDTH;
      compatible = true;
      rowHeight = DEFAULTDEFROWLEN;
      flags = DEFAULTRESERVED;
      selectedTab = DEFAULTSELECTEDTAB;

      columnLimit = 100;
      pageLimit = 100;

      // Initialize the child objects
      mergedCells = new MergedCellList(this);
      columnStore = new ChartOptions(this);
      cellStore = new CellStore(this);
      columnCache = new ShapeFactory(this);
      styleCache = new ShapeList(this, workbook.getImageStore());
      fontTable = new EmptySheet(this, workbook.getRecordSink(), null);
      printSettings = new SheetLookup();

      printSetup = new RowFormatList(this, null);

      rowCounter = 0;
      colCounter = 0;

      // Sheet index 0 yields Sheet 1 through getSheetIndex() + 1. The name passes through
      // setSheetNameBytes, so it gets a 0x00 prefix unless its first byte is 0x00 or 0x01. It also
      // throws BarcodeException if another item already has the same bytes.
      setSheetNameBytes(OZ.toUnicodeLittleBytes("Sheet " + String.valueOf(getSheetIndex() + 1)));
   }

   // - operations
   private void applyStyle(int row, int value)
   {
      // Both branches leave the row's entry with colCount = value, columnIndex 0x40 and rowIndex
      // 0x0F. An existing entry keeps its row2 and rowCount, while a new one gets 0xFF for both
      // through addStyle. For example, applyStyle(5, 7) on an empty list stores row1 5, row2 0xFF,
      // rowCount 0xFF and colCount 7.
      RowStruct style;
      if (styleList.containsKey(row))
      {
         style = (RowStruct)styleList.get(row);
         style.colCount = value;
         style.columnIndex = 0x40;
         style.rowIndex = 0x0F;
      }
      else
      {
         addStyle(row, 0xFF, 0xFF, value, 0x40, 0x0F);
      }
   }

   protected void setSheetNameBytes(byte[] value)
   {
      Worksheet parent = (Worksheet)getOwner();
      byte[] temp = value;
      // An array whose first byte is neither 0x00 nor 0x01 gets a 0x00 byte in front, so {0x41,
      // 0x00} becomes {0x00, 0x41, 0x00}. An empty array, or one that already starts with 0x00 or
      // 0x01, is kept as the caller's own array rather than a copy.
      if (temp.length > 0 && temp[0] != 0x00 && temp[0] != 0x01)
      {
         temp = new byte[value.length + 1];
         temp[0] = (byte)0x00;
         ByteBuffer.wrap(temp, 1, temp.length - 1).put(value);
      }

      // Compares the prefixed bytes with getSheetNameBytes2 of every item in the owner list. A
      // match throws before the field is assigned, so the old name stays.
      for (int i = 0; i < getOwner().getCount(); i++)
         if (OZ.arraysEqual(parent.getItemAt(i).getSheetNameBytes2(), temp))
            throw new BarcodeException("Sheet name '" + OZ.quickUniDecode(temp) + "' allready exists");

      sheetNameBytes = temp;
   }

   protected byte[] getSheetNameBytes()
   {
      return sheetNameBytes;
   }

   /**
    * Turns a cell's style index into the value written to its xf field, and a negative index gives
    * 0x0F. With isAutoCalc off the index is used as is. With it on, an offset that depends on
    * version is added: 21 below 0x10, 16 from 0x10 to 0x1F, and 21 from 0x20 up, so index 3 at
    * version 0x20 gives 24.
    */
   protected int getXfIndex(int version, int index)
   {
      ExcelWorkbook book = ((Worksheet)getOwner()).getSheet();
      // The final else belongs to the isAutoCalc test, since every nested if already has its own
      // else.
      if (index < 0)
         return 0x0F;
      else if (book.isAutoCalc())
         if (version < 0x10)
            return index + 20 + 1;
         else if (version < 0x20)
            return index + 16;
         else
            return index + 21;
      else
         return index;
   }

   protected CellRecord getCell(int row, int col)
   {
      return cellTable.getRecordAt(row, col);
   }

   // - run-time
   public void setSheetName(String value)
   {
      // The leading 0x01 byte makes setSheetNameBytes keep this array without adding a 0x00 in
      // front. The duplicate check still applies.
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      stream.write(0x01);
      OZ.writeUnicodeLittle(stream, value);
      setSheetNameBytes(stream.toByteArray());
   }

   public void setNumberCell(int row, int col, int format)
   {
      int key = StreamCodec.packShort(row, col);
      CellRecord record = cellTable.getRecord(key);
      // Only a cell already of type 0x0001 keeps its record and just takes the new format. A cell
      // of any other type at this key, for example a DoubleRecord, is replaced by a BlankRecord
      // and its value is dropped.
      if (record != null && record.typeCode() == 0x0001)
         record.setStyle(format);
      else
      {
         BlankRecord blank = new BlankRecord(key, format);
         cellTable.putRecord(key, blank);
      }
   }

   public void setDoubleCell(int row, int col, int format, double value)
   {
      int key = StreamCodec.packShort(row, col);
      DoubleRecord number = new DoubleRecord(key, format, value);
      cellTable.putRecord(key, number);
   }

   public void setStringCell(int row, int col, int format, String value)
   {
      Worksheet sheet = (Worksheet)getOwner();
      int key = StreamCodec.packShort(row, col);
      ReferenceRecord tempCellRecord = new ReferenceRecord(key, format, sheet.rows.addString(value));
      cellTable.putRecord(key, tempCellRecord);
   }

   public void setFormulaCell(int row, int col, int format, String text, int[] maxIn, int[] minIn)
   {
      Worksheet sheet = (Worksheet)getOwner();
      int key = StreamCodec.packShort(row, col);
      ReferenceRecord tempCellRecord = new ReferenceRecord(key, format, sheet.rows.addRichString(text, maxIn, minIn));
      cellTable.putRecord(key, tempCellRecord);
   }

   public void setFormulaCellWithNote(int row, int col, int format, String text, int[] maxIn, int[] minIn, String note)
   {
      setFormulaCell(row, col, format, text, maxIn, minIn);
      // Stores the text and the note joined by a tab under the cell's key. For text Total and note
      // checked, writeComments later emits Total as its first string and checked as its second.
      formulaNotes.put(StreamCodec.packShort(row, col), text + "\t" + note);
   }

   public void setStringCellWithNote(int row, int col, int format, String text, String note)
   {
      setStringCell(row, col, format, text);
      formulaNotes.put(StreamCodec.packShort(row, col), text + "\t" + note);
   }

   public void refreshCells()
   {
      cellTable.updateBounds();
      minRowIndex = cellTable.getMinX();
      minColIndex = cellTable.getMaxX();
      maxRowIndex = cellTable.getMinY();
      maxColIndex = cellTable.getMaxY();
   }

   public void writeRecords(int version, ExcelWriter writer)
   {
      // One struct per record layout is allocated once and refilled for every cell. Each case
      // therefore sets the fields that its layout writes before calling write.
      BlankStruct numberStruct = new BlankStruct();
      NumberStruct cellValueStruct = new NumberStruct();
      BoolErrStruct cellBoolStruct = new BoolErrStruct();
      LabelStruct tempCellLString = new LabelStruct();
      LabelSstStruct tempCellRString = new LabelSstStruct();
      FormulaStruct tempXRec = new FormulaStruct();

      Worksheet parent = (Worksheet)getOwner();

      for (CellRecord sprite : (Collection<CellRecord>)cellTable.getRecords().values())
         switch(sprite.typeCode())
         {
            case 0x0001:
               // Every case splits the packed key the same way: key >>> 8 is the row and key &
               // 0xFF is the column, so key 0x0305 gives row 3, column 5.
               numberStruct.row = sprite.getCode() >>> 8;
               numberStruct.col = sprite.getCode() & 0xFF;
               numberStruct.xf = getXfIndex(version, sprite.getStyle());
               writer.writeShortPair(0x0201, numberStruct.getSize());
               numberStruct.write(writer);
               break;
            case 0x0004:
               // Integer and double cells both go out as id 0x0203 through the shared
               // NumberStruct; only the source of value differs.
               cellValueStruct.row = sprite.getCode() >>> 8;
               cellValueStruct.col = sprite.getCode() & 0xFF;
               cellValueStruct.xf = getXfIndex(version, sprite.getStyle());
               cellValueStruct.value = ((IntRecord)sprite).getValue();
               writer.writeShortPair(0x0203, cellValueStruct.getSize());
               cellValueStruct.write(writer);
               break;
            case 0x0008:
               cellValueStruct.row = sprite.getCode() >>> 8;
               cellValueStruct.col = sprite.getCode() & 0xFF;
               cellValueStruct.xf = getXfIndex(version, sprite.getStyle());
               cellValueStruct.value = ((DoubleRecord)sprite).getValue();
               writer.writeShortPair(0x0203, cellValueStruct.getSize());
               cellValueStruct.write(writer);
               break;
            case 0x0010:
               // From version 0x20 the cell refers to the string table by index under id 0x00FD.
               // Older versions get the string bytes inline under id 0x0204, with length set to
               // their byte count.
               if (version >= 0x20)
               {
                  tempCellRString.row = sprite.getCode() >>> 8;
                  tempCellRString.col = sprite.getCode() & 0xFF;
                  tempCellRString.xf = getXfIndex(version, sprite.getStyle());
                  tempCellRString.sstIndex = ((ReferenceRecord)sprite).getValue();
                  writer.writeShortPair(0x00FD, tempCellRString.getSize());
                  tempCellRString.write(writer);
               }
               else
               {
                  tempCellLString.row = sprite.getCode() >>> 8;
                  tempCellLString.col = sprite.getCode() & 0xFF;
                  tempCellLString.xf = getXfIndex(version, sprite.getStyle());
                  byte[] tempText = parent.rows.getStringBytes(((ReferenceRecord)sprite).getValue());
                  tempCellLString.length = tempText.length;
                  tempCellLString.text = tempText;
                  writer.writeShortPair(0x0204, tempCellLString.getSize());
                  tempCellLString.write(writer);
               }
               break;
            case 0x0020:
               cellBoolStruct.row = sprite.getCode() >>> 8;
               cellBoolStruct.col = sprite.getCode() & 0xFF;
               cellBoolStruct.xf = getXfIndex(version, sprite.getStyle());
               // Boolean cells write 1 or 0 with error 0. The 0x0040 case below shares this struct
               // and record id but sets error to 1.
               cellBoolStruct.value = ((BooleanRecord)sprite).isEnabled() ? 0x01 : 0x00;
               cellBoolStruct.error = 0x00;
               writer.writeShortPair(0x0205, cellBoolStruct.getSize());
               cellBoolStruct.write(writer);
               break;
            case 0x0040:
               cellBoolStruct.row = sprite.getCode() >>> 8;
               cellBoolStruct.col = sprite.getCode() & 0xFF;
               cellBoolStruct.xf = getXfIndex(version, sprite.getStyle());
               // Index 0 is rejected with BarcodeException, and indices 1 to 7 are turned into the
               // fixed codes below.
               switch(((StyleRecord)sprite).getIndex())
               {
                  case 0x00:
                     throw new BarcodeException("ersInvalidErrorValueInCell,[RecBool.Row,RecBool.Col]");
                  case 0x01:
                     cellBoolStruct.value = 0x00;
                     break;
                  case 0x02:
                     cellBoolStruct.value = 0x07;
                     break;
                  case 0x03:
                     cellBoolStruct.value = 0x0F;
                     break;
                  case 0x04:
                     cellBoolStruct.value = 0x17;
                     break;
                  case 0x05:
                     cellBoolStruct.value = 0x1D;
                     break;
                  case 0x06:
                     cellBoolStruct.value = 0x24;
                     break;
                  case 0x07:
                     cellBoolStruct.value = 0x2A;
                     break;
               }
               cellBoolStruct.error = 0x01;
               writer.writeShortPair(0x0205, cellBoolStruct.getSize());
               cellBoolStruct.write(writer);
               break;
            case 0x0080:
            case 0x0100:
            case 0x0200:
            case 0x0400:
            case 0x0800:
               tempXRec.row = sprite.getCode() >>> 8;
               tempXRec.col = sprite.getCode() & 0xFF;
               tempXRec.xf = getXfIndex(version, sprite.getStyle());
               if (compatible)
                  tempXRec.options = 0x03;
               else
                  tempXRec.options = 0x00;
               // The formula's byte length comes from the record. It is added to the struct size
               // in the record length and bounds the bytes copied after the struct.
               tempXRec.formulaLength = ((DataRecord)sprite).getSize();
               // The header array starts as a copy of the previous result value. For the 0x100,
               // 0x200 and 0x400 cases it is stored back into tempXRec after the switch.
               ByteBuffer buffer1 = ByteBuffer.allocate(8);
               buffer1.order(ByteOrder.LITTLE_ENDIAN);
               buffer1.putDouble(tempXRec.result);
               byte[] header = buffer1.array();
               switch(sprite.typeCode())
               {
                  case 0x080:
                  case 0x800:
                     // These two types carry a numeric result from ScaleRecord.getSize2, written
                     // as a plain double.
                     tempXRec.result = ((ScaleRecord)sprite).getSize2();
                     break;
                  case 0x100:
                     // The other three types overwrite all eight bytes with a fixed pattern. Bytes
                     // 6 and 7 are 0xFF; byte 0 is 0 for 0x100 and 1 for 0x200 and 0x400; byte 2
                     // holds the toggle flag or the width from indexToWidth.
                     header[0] = (byte)0x00;
                     header[1] = (byte)0x00;
                     header[2] = (byte)0x00;
                     header[3] = (byte)0x00;
                     header[4] = (byte)0x00;
                     header[5] = (byte)0x00;
                     header[6] = (byte)0xFF;
                     header[7] = (byte)0xFF;
                     break;
                  case 0x200:
                     header[0] = (byte)0x01;
                     header[1] = (byte)0x00;
                     header[2] = (byte)(((ToggleRecord)sprite).isActive() ? 0x01 : 0x00);
                     header[3] = (byte)0x00;
                     header[4] = (byte)0x00;
                     header[5] = (byte)0x00;
                     header[6] = (byte)0xFF;
                     header[7] = (byte)0xFF;
                     break;
                  case 0x400:
                     header[0] = (byte)0x01;
                     header[1] = (byte)0x00;
                     header[2] = (byte)StreamCodec.indexToWidth(((CountRecord)sprite).getCount());
                     header[3] = (byte)0x00;
                     header[4] = (byte)0x00;
                     header[5] = (byte)0x00;
                     header[6] = (byte)0xFF;
                     header[7] = (byte)0xFF;
                     break;
               }
               if (sprite.typeCode() != 0x080 && sprite.typeCode() != 0x800)
                  tempXRec.result = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN).getDouble();
               writer.writeShortPair(0x0006, tempXRec.getSize() + tempXRec.formulaLength);
               tempXRec.write(writer);
               writer.write(((DataRecord)sprite).getBytes(), 0, tempXRec.formulaLength);
               // A 0x0100 cell is followed, after its formula record, by a separate 0x0207 record
               // holding its text.
               if (sprite.typeCode() == 0x0100)
               {
                  byte[] tempText = ((TextRecord)sprite).getText();
                  int tempTextSize = tempText.length;
                  // From version 0x20, non-empty text is passed through encodeBytes first. The
                  // length field counts the encoded bytes plus 2, while the count written next is
                  // the byte count before encoding. If encoding turned 5 bytes into 6, the record
                  // would say 8 and the count 5.
                  if (version >= 0x20)
                  {
                     if (tempText.length != 0)
                        tempText = StreamCodec.encodeBytes(tempText);
                     writer.writeShortPair(0x0207, tempText.length + 2);
                     writer.writeUnsignedShort(tempTextSize);
                     if (tempTextSize > 0)
                        writer.write(tempText, 0, tempText.length);
                  }
                  else
                  {
                     // Older versions write the bytes unchanged, so the record length is the byte
                     // count plus 2. Empty text gives a 2-byte record holding only the zero count.
                     writer.writeShortPair(0x0207, tempTextSize + 2);
                     writer.writeUnsignedShort(tempTextSize);
                     if (tempTextSize > 0)
                        writer.write(tempText, 0, tempTextSize);
                  }
               }
               else if (sprite.typeCode() == 0x0800)
               {
                  ImageRecord image = (ImageRecord)sprite;
                  // A 0x0800 cell is followed by a 0x0221 record holding the first getLength bytes
                  // of its pixel array.
                  writer.writeShortPair(0x0221, image.getLength());
                  writer.write(image.getPixels(), 0, image.getLength());
               }
               break;
         }
   }

   /**
    * Writes one record for each cell that carries a note text.
    * Nothing is written for versions below 0x20.
    */
   public void writeComments(int version, ExcelWriter writer)
   {
      if (version < 0x20) return;

      // fixed bytes written before the first string (24 bytes)
      byte[] msoHeader = {
         (byte)0xD0, (byte)0xC9, (byte)0xEA, (byte)0x79,
         (byte)0xF9, (byte)0xBA, (byte)0xCE, (byte)0x11,
         (byte)0x8C, (byte)0x82, (byte)0x00, (byte)0xAA,
         (byte)0x00, (byte)0x4B, (byte)0xA9, (byte)0x0B,
         (byte)0x02, (byte)0x00, (byte)0x00, (byte)0x00,
         (byte)0x17, (byte)0x00, (byte)0x00, (byte)0x00
      };

      // fixed bytes written between the two strings (18 bytes)
      byte[] ftNts = {
        0x00, 0x00, (byte)0xE0, (byte)0xC9, (byte)0xEA, (byte)0x79, 
        (byte)0xF9, (byte)0xBA, (byte)0xCE, (byte)0x11, (byte)0x8C, 
        (byte)0x82, (byte)0x00, (byte)0xAA, (byte)0x00, (byte)0x4B, 
        (byte)0xA9, (byte)0x0B
      };

      EntryIterator entries = formulaNotes.entries().iterator();
      while (entries.hasNext())
      {
         MapEntry e = entries.next();
         int ref = e.getKey();
         String noteEntry = (String)e.getValue();
         int row = ref >>> 8;
         int col = ref & 0xFF;

         int splitPos = noteEntry.indexOf('\t');
         // No tab (-1), or a tab at position 0 meaning empty cell text, skips the entry without
         // writing anything.
         if (splitPos <= 0) continue;

         String author = noteEntry.substring(0, splitPos);
         String text = noteEntry.substring(splitPos + 1);

         // Matches the bytes written below. The 32 covers the 8 bytes of the four REF shorts plus
         // the 24 header bytes. Each string adds two bytes per char plus its 4-byte count field,
         // then 18 bytes sit between the strings and 2 form the trailing zero. A 2-char first
         // string and a 3-char second give 32 + 8 + 18 + 10 + 2 = 70.
         int lnt = 32 + (author.length() * 2 + 4) + 18 + (text.length() * 2 + 4) + 2;

         writer.writeShortPair(0x01B8, lnt);

         // REF = row, row, col, col
         writer.writeUnsignedShort(row);
         writer.writeUnsignedShort(row);
         writer.writeUnsignedShort(col);
         writer.writeUnsignedShort(col);

         writer.write(msoHeader, 0, msoHeader.length);

         // character count of the first string, plus one
         writer.writeUnsignedShort(author.length() + 1);
         writer.writeUnsignedShort(0);

         byte[] tmp1 = OZ.toUnicodeLittleBytes(author);
         // Only length() * 2 bytes of the converted array are written, so the size in lnt holds
         // even if the array is longer.
         writer.write(tmp1, 0, author.length() * 2);

         writer.write(ftNts, 0, ftNts.length);

         // byte count of the second string, plus two
         writer.writeUnsignedShort(text.length() * 2 + 2);
         writer.writeUnsignedShort(0);

         byte[] tmp2 = OZ.toUnicodeLittleBytes(text);
         writer.write(tmp2, 0, text.length() * 2);

         // trailing zero (2b)
         writer.writeUnsignedShort(0);
      }
   }
   
   
   public void writeColumnInfo(int version, ExcelWriter writer)
   { if (version < 0x20) return;
      Worksheet parent = (Worksheet)getOwner();
      MergedCellsStruct cInfo = new MergedCellsStruct();
      
      if (mergedCells.getCount() > 0 )
      {
         // The number of ranges per record comes from the parent's row count as (getRowCount() -
         // 2) / 8, capped at the number of ranges. With 82 rows and 25 ranges that is 10, giving
         // records of 10, 10 and 5. Below 10 rows the value is 0, and each range is then written
         // in its own record.
         int numberOfAisPerRecord = (parent.getRowCount() -2) / 8; // Calculate record spans
         if (mergedCells.getCount() < numberOfAisPerRecord)
            numberOfAisPerRecord = mergedCells.getCount();
         
         int aiIndex = 0;
         for (int i = 0; i < mergedCells.getCount(); i ++)
         {
            MergedCell mrg = mergedCells.getItem(i);
            // cInfo.ranges must hold at least numberOfAisPerRecord entries, and at least one,
            // because aiIndex reaches one less than that before each flush.
            cInfo.ranges[aiIndex].left = mrg.getLeft();
            cInfo.ranges[aiIndex].right = mrg.getRight();
            cInfo.ranges[aiIndex].top = mrg.getTop();
            cInfo.ranges[aiIndex].bottom = mrg.getBottom();
            aiIndex ++;
            // A full batch is written with count set to its size. aiIndex then restarts at 0, and
            // the same struct is reused for the next batch.
            if (aiIndex >= numberOfAisPerRecord)
            {
               cInfo.count = aiIndex;
               writer.writeShortPair(0x00E5, cInfo.getSize());
               cInfo.write(writer);
               aiIndex = 0;
            }
         }
         // Writes the last, partial batch; with 25 ranges in batches of 10 this is the record of
         // 5.
         if (aiIndex > 0)
         {
            cInfo.count = aiIndex;
            writer.writeShortPair(0x00E5, cInfo.getSize());
            cInfo.write(writer);
         }
      }
   }

   // - properties
   public int getTabIndex()
   {
      return tabIndex;
   }

   public void setTabIndex(int value)
   {
      tabIndex = value;
   }

   public byte[] getSheetName()
   {
      // Returns the stored array itself, including the leading 0x00 or 0x01 byte when present.
      return sheetNameBytes;
   }

   // - management
   public void addStyle(int row1, int row2, int rowCount, int colCount, int columnIndex, int rowIndex)
   {
      // Stores a new RowStruct under row1 in styleList. applyStyle and copyStyle look entries up
      // by that same row.
      RowStruct style = new RowStruct();
      style.row1 = row1;
      style.row2 = row2;
      style.rowCount = rowCount;
      style.colCount = colCount;
      style.columnIndex = columnIndex;
      style.rowIndex = rowIndex;
      styleList.put(row1, style);
   }

   public void copyStyle(int key, RowStruct style)
   {
      // key must already have an entry from addStyle or setStyle. The six values are copied into
      // the caller's struct, and both reserved fields are set to 0.
      RowStruct source = (RowStruct)styleList.get(key);
      style.row1 = source.row1;
      style.row2 = source.row2;
      style.rowCount = source.rowCount;
      style.colCount = source.colCount;
      style.columnIndex = source.columnIndex;
      style.rowIndex = source.rowIndex;
      style.reserved1 = 0x00;
      style.reserved2 = 0x00;
   }

   public int getStyleCount()
   {
      return styleList.size();
   }

   public int getRowStart()
   {
      return selectedTab;
   }

   public int getColStart()
   {
      return rowAnchor;
   }

   public int getRowEnd()
   {
      return colAnchor;
   }

   public int getColEnd()
   {
      return rowLimit;
   }

   public int getSelectedRow()
   {
      return colLimit;
   }

   /**
    * This and the next three getters return what the last refreshCells call copied from the cell
    * table.
    */
   public int getMinRowIndex()
   {
      return minRowIndex;
   }

   public int getMinColIndex()
   {
      return minColIndex;
   }

   public int getMaxRowIndex()
   {
      return maxRowIndex;
   }

   public int getMaxColIndex()
   {
      return maxColIndex;
   }

   public CellRecord getCellAt(int row, int col)
   {
      return getCell(row, col);
   }

   // - backing stores
   public SheetLookup getPrintSettings()
   {
      return printSettings;
   }

   public void setStyle(int key, int style)
   {
      applyStyle(key, style);
   }

   public byte[] getSheetNameBytes2()
   {
      return getSheetNameBytes();
   }

   public int getRowHeight()
   {
      return rowHeight;
   }

   public int getDefaultFlags()
   {
      return flags;
   }

   public ChartOptions getColumnStore()
   {
      return columnStore;
   }

   /**
    * The merged cell ranges of the sheet (the same list as getRowStore).
    */
   public MergedCellList getMergedCells()
   {
      return mergedCells;
   }

   public MergedCellList getRowStore()
   {
      return mergedCells;
   }

   public int getFlags()
   {
      return baseCode;
   }

   public void setFlags(int value)
   {
      baseCode = value;
   }

   public int getTypeCode()
   {
      return typeCode;
   }

   public void setTypeCode(int value)
   {
      typeCode = value;
   }

   public int getMaxRows()
   {
      return maxRows;
   }

   public double getZoomFactor()
   {
      return zoomFactor;
   }

   public int getColumnLimit()
   {
      return columnLimit;
   }

   public void setColumnLimit(int value)
   {
      columnLimit = value;
   }

   public int getPageLimit()
   {
      return pageLimit;
   }

   public CellStore getCellStore()
   {
      return cellStore;
   }

   public ShapeFactory getColumnCache()
   {
      return columnCache;
   }

   public ShapeList getStyleCache()
   {
      return styleCache;
   }

   public ColumnFormatList getFormatTable()
   {
      return formatTable;
   }

   public EmptySheet getFontTable()
   {
      return fontTable;
   }

   public int getRowCounter()
   {
      return rowCounter;
   }

   public void setRowCounter(int row)
   {
      // Besides storing the row, sets bit 0x40 in baseCode, as setColCounter also does. Nothing in
      // this class clears that bit again, so setting the counter back to 0 leaves it set.
      rowCounter = row;
      baseCode |= 0x00000040;
   }

   public int getColCounter()
   {
      return colCounter;
   }

   public void setColCounter(int value)
   {
      colCounter = value;
      baseCode |= 0x00000040;
   }

   public RowFormatList getPrintSetup()
   {
      return printSetup;
   }

   public void setCompatible(boolean value)
   {
   }

   public void setSeed(long value)
   {
   }

   public void setMark(long value)
   {
   }

   // - print settings, row heights and frozen panes
   private final oz.export.excel.PageSetup pageSetup = new oz.export.excel.PageSetup();
   private final IntObjectMap rowHeights = new IntObjectMap();
   private int printScale = 100;
   private int frozenRows;
   private int frozenColumns;

   public oz.export.excel.PageSetup getPageSetup()
   {
      return pageSetup;
   }

   /** Height of a row in twentieths of a point. */
   public void setDimension(int row, int height)
   {
      // Stored by row as a boxed Integer, so a 15-point row is stored as 300.
      rowHeights.put(row, Integer.valueOf(height));
   }

   public IntObjectMap getRowHeights()
   {
      return rowHeights;
   }

   /** Print scale in percent. */
   public void setExtra(int scale)
   {
      printScale = scale;
   }

   public int getExtra()
   {
      return printScale;
   }

   /** Number of rows frozen at the top. */
   public void setFooterLength(int rows)
   {
      frozenRows = rows;
   }

   public int getFooterLength()
   {
      return frozenRows;
   }

   /** Number of columns frozen at the left. */
   public void setHeader(int columns)
   {
      frozenColumns = columns;
   }

   public int getHeader()
   {
      return frozenColumns;
   }
}
