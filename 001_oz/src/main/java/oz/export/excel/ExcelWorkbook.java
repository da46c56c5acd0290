/*
 * Keeps the workbook-wide state of an Excel export: format tables, fonts, links, page and print
 * settings, the sheet list, and cursor values such as the current sheet, XF index and anchor cell,
 * which start at -1. The constructor builds these tables and then sets the format version. Setting
 * the version fixes the record limit and passes values to the sheet list and the record sink, so
 * it must run after both exist. findColorIndex maps colors to palette indices, either by a fixed
 * mapping or by filling a custom palette of up to 54 entries. writeWorkbook checks the version and
 * hands the whole workbook to a WorkbookWriter.
 */
package oz.export.excel;

import java.util.Hashtable;

import app.core.BarcodeException;
import app.core.OZ;
import app.core.IntHashMap;
import app.core.IntList;
import oz.export.excel.sheet.BookLinks;
import oz.export.sheet.DrawingList;
import oz.export.excel.sheet.ImageStore;
import oz.export.sheet.FontTable;
import oz.export.sheet.XfRecord;
import oz.export.excel.sheet.XfTable;
import oz.export.sheet.SheetWriter;
import oz.export.sheet.SheetLookup;
import oz.export.sheet.Worksheet;
import oz.export.stream.BaseStream;

/**
 * ExcelWorkbook holds the state of an Excel workbook being exported and writes it out.
 * Excel 2.1/3.0 files and format versions up to 8 are not written.
 */


public class ExcelWorkbook {

/**
 * Creates a workbook with default settings; the format version starts at 32, which gives a record limit of 8224 bytes.
 */
	public ExcelWorkbook() {
		protectedFlag=false;
		showGridlines=false;
		showFormulas=false;
		dirty=false;
		compressed=false;
		sorted=false;
		readOnly=false;
		hasMacros=false;
		fastPathEnabled=true;
		// DefaultPalette.colors is static, so this resets the palette shared by every workbook in
		// the process to its defaults.
		System.arraycopy(DefaultPalette.defaults,0,DefaultPalette.colors,0,DefaultPalette.colors.length);
		bufferPool=new OffsetReader();
		compatMode=false;
		precision=1;
		imageStore=new ImageStore(this);
		listSeparator=" ";
		autoCalc=true;
		trueBytes=OZ.toBytes("TRUE");
		falseBytes=OZ.toBytes("FALSE");
		defaultRowHeight=1200; outputRaw=true;
		pageSetup=new PageSetup();
		pageSetup.marginTop=56; pageSetup.scaleX=100; pageSetup.scaleY=100; pageSetup.maxWidth=10000; pageSetup.maxHeight=7000;
		printSettings=new AxisOptions();
		fontTable=new FontTable(this);
		xfTable=new XfTable(this, fontTable);
		xfTable.init();
		bookLinks=new BookLinks();
		externalSheets=new DrawingList(this, null, recordSink);
		colorPalette=new RecordResolver();
		nameTable=new SheetLookup();
		sheetList=new Worksheet(this);
		outputTarget=null;
		 recordSink=new Offset(); 
		// -1 marks that no sheet, XF, style or anchor cell is selected yet; getCurrentXf passes
		// this value straight to the XF table.
		currentSheetIndex=-1;
		currentXfIndex=-1;
		lastStyle=-1;
		anchorRow=-1;
		anchorCol=-1;
		recordLimit=0;
		activeSheet=0;
		firstVisibleTab=0;
		biffVersion=0;
		// Must stay last, because setBiffVersion uses sheetList and recordSink.
		setBiffVersion(32);
	}


// Returns the palette index of a color; new colors are added to the custom palette while it has room, later ones get the nearest entry.
	public int findColorIndex(int color) {
		// The fast path neither reads nor fills the custom palette or its cache.
		if (fastPathEnabled) { 
			return StreamCodec.nearestColorIndex(color); 
		} else{ 
			int index = 0;
			int paletteOffset = 10;
			// The key is built with blue passed as the red component and red as the blue one, so
			// the cache and the palette hold colors in that swapped order.
			int rgb = OZ.rgb(OZ.blue(color), OZ.green(color), OZ.red(color));
			// formatTable maps a key to its palette position; the index returned is that position
			// plus 10.
			if (formatTable.containsKey(rgb)) {
				return formatTable.get(rgb) + paletteOffset;
			}
		
			// Black and white are fixed at 8 and 9 and never take a custom slot.
			if (rgb == 0) {
				return 8;
			}

			if (rgb == 16777215) {
				return 9;
			}

			// While fewer than 54 colors are stored, a new color is appended; the first one gets
			// 10 and the 54th gets 63.
			if (sharedStrings.size() < 54) {
				formatTable.put(rgb, sharedStrings.size());
				sharedStrings.add(rgb);
				return sharedStrings.size() - 1 + paletteOffset;
			}

			int red = OZ.red(rgb) & 255;
			int green = OZ.green(rgb) & 255;
			int blue = OZ.blue(rgb) & 255;
			int bestIndex = 0;
			double minDistance = 1.6777215E7D;
			int colorCount = sharedStrings.size();

			double distance;
			int paletteColor;
			int paletteRed;
			int i;
			for(i = 0; i < colorCount; ++i) {
				paletteColor = sharedStrings.get(i);
				paletteRed = OZ.red(paletteColor);
				int paletteGreen = OZ.green(paletteColor);
				int paletteBlue = OZ.blue(paletteColor);
				// Weighted distance, with green counting 1.7 times and blue 1.1 times as much as
				// red. For a difference of (10, 10, 10) it is 10 + 17 + 11 = 38.
				distance = (double)OZ.absInt(red - paletteRed) + OZ.absDouble((double)(green - paletteGreen) * 1.7D) + OZ.absDouble((double)(blue - paletteBlue) * 1.1D);
				if (OZ.absDouble(distance) < OZ.absDouble(minDistance)) {
					minDistance = distance;
					// bestIndex carries an offset of 2 that is removed on return, so entry i
					// yields i + 10.
					bestIndex = i + 2;
				}
			}

			// distance to black
			distance = (double)OZ.absInt(red) + OZ.absDouble((double)green * 1.7D) + OZ.absDouble((double)blue * 1.1D);
			// If black is nearer than every palette entry, the method returns 8 and caches
			// nothing, so the same color is measured again on the next call. Otherwise the nearest
			// entry is cached: entry 5 is stored as 5 and returned as 15.
			if (OZ.absDouble(distance) < OZ.absDouble(minDistance)) {
				minDistance = distance;
				bestIndex = 0;
			} else {
				formatTable.put(rgb, bestIndex - 2);
			}

			return bestIndex - 2 + paletteOffset;	
		}
	}

	/**
	 * Chooses whether color lookups use the fixed palette mapping instead of the custom palette.
	 * Fast path is enabled by default.
	 * @param enabled - enable or disable the fixed palette mapping
	 */
	public void setFastPath(boolean enabled) {
		fastPathEnabled = enabled;
	}

	public void write(Hashtable properties) {
		writeWorkbook((BaseStream) null, properties);
	}

	public void writeWorkbook(BaseStream output, Hashtable properties) {
		// Versions with bit 2 or bit 4 set are refused. Of the rest, only versions above 8 are
		// written, which includes the default 32.
		if ((biffVersion & 2) == 0 && (biffVersion & 4) == 0) {
			WorkbookWriter writer = new WorkbookWriter(this);
			if (biffVersion > 8) {
				// When any sheet has counted records, a link name with a reference at 0, 0 is
				// registered before the writer runs.
				if (countRowRecords() > 0) {
					int linkIndex = bookLinks.addLinkName(NamedNodeList.CONSTANT_KEY, null);
					bookLinks.addLinkRef(linkIndex, 0, 0, false);
				}

				writer.write(output, properties);
				Object released = null;

			} else {
				throw new BarcodeException("Not support");
			}
		} else {
			throw new BarcodeException("Can not write Excel 2.1/3.0 files");
		}
	}

	public FontTable getFontTable() {
		return fontTable; 
	} 
	
	public boolean isAutoCalc() { 
		return autoCalc; 
	}
	
	public Offset getRecordSink() { 
		return recordSink; 
	}
	
	public BookLinks getBookLinks() { 
		return bookLinks; 
	} 
	
	public RecordResolver getColorPalette() { 
		return colorPalette; 
	} 
	
public SheetLookup getNameTable() { 
	return nameTable; 
} 

public OffsetReader getBufferPool() { 
	return bufferPool; 
	}

	/**
	 * Each count method sums one per-sheet collection over every sheet in sheetList; this one uses
	 * each sheet's style cache.
	 */
	public int countAllRows() {
		int total = 0;

		for (int i = 0; i < sheetList.getCount(); ++i) {
			total += sheetList.getItemAt(i).getStyleCache().getCount();
		}

	return total;
	}

	public int countRowRecords() {
		int total = 0;

		for (int i = 0; i < sheetList.getCount(); ++i) {
			// Adds both the font table count and the print settings count of each sheet;
			// writeWorkbook uses this sum to decide whether to register the link.
			total += sheetList.getItemAt(i).getFontTable().getCount() + sheetList.getItemAt(i).getPrintSettings().getCount_Public();
		}
	
	return total;
	}

	public int countMergedRegions() {
	
	int total = 0;
		for (int i = 0; i < sheetList.getCount(); ++i) {
			total += sheetList.getItemAt(i).getCellStore().getCount();
	}
		
		return total;
	}

	public int countHyperlinks() {
		int total=0;
		for (int i = 0; i < sheetList.getCount(); ++i) {
			total += sheetList.getItemAt(i).getColumnCache().getCount();
		}
		
		return total;
	}

	public boolean isDirty() { return dirty; }


	public int getActiveSheet()
	{
		return activeSheet;
	}
	
	public int getFirstVisibleTab()
	{
		return firstVisibleTab;
	}

	public boolean isCompressed() {
		return compressed;
	}

	public boolean isOutputRaw() {
		return outputRaw;
	}
	
	public int getCurrentSheetIndex() { return currentSheetIndex; }

	public void setCurrentSheetIndex(int index) { currentSheetIndex = index; }

	/**
	 * While currentSheetIndex is -1 this lookup receives -1.
	 */
	public SheetWriter getCurrentSheet() { return this.getSheetList().getItemAt(this.getCurrentSheetIndex());
	}

	public int getCurrentXfIndex() { return currentXfIndex; }

	public void setCurrentXfIndex(int index) { currentXfIndex = index; }

	public int getAnchorRow() { return anchorRow; }

	public void setAnchorRow(int row) { anchorRow = row; }

	public int getAnchorCol() { return anchorCol; }

	public void setAnchorCol(int column) { anchorCol = column; }

	public int getBiffVersion() { return biffVersion; }

	public XfTable getXfTable() { return xfTable; }

	public XfRecord getCurrentXf() {
	return this.getXfTable().getXf(this.getCurrentXfIndex()); 
	}

	public Worksheet getSheetList() { 
		return sheetList; 
	}

	public PageSetup getPageSetup() { 
		return pageSetup; 
	}

	
	public AxisOptions getPrintSettings() { 
		return printSettings; 
	}
	
	public int getDefaultRowHeight() {
		return defaultRowHeight;
	} 
	
	public String getAuthor() { 
		return author;
	}

	/**
	 * Returns protectedFlag; there is no separate hidden field.
	 */
	public boolean isHidden() { 
		
		return protectedFlag;
	}

	public boolean isShowGridlines() { 
		return showGridlines;
	}
	
	public boolean isShowFormulas() { 
		return showFormulas; 
	}

	public int getPrecision() { 		
		return precision;
	}
	
	public ImageStore getImageStore() { 		
		return imageStore;
	}

	public String getTitle() { 
		
		return title;
	} 
	
	public boolean isCompatMode() { 
		return compatMode; 
	}
	
public DrawingList getExternalSheets() { 
	return externalSheets; 
		} 

			public boolean isReadOnly() {
				return readOnly;
		}

		public boolean hasMacros() {
	
			return hasMacros;
	
		} 
		public void setShowGridlines(boolean show) {
			showGridlines = show;
		}

		public void setTitle(String newTitle) {
			title = newTitle;
		}

		/**
		 * Versions from 32 up get a record limit of 8224 bytes and lower ones 2080. The limit goes
		 * to the sheet list and the version goes to the record sink.
		 */
		private void setBiffVersion(int version) {
			biffVersion = version;
			if (biffVersion >= 32) {
				recordLimit = 8224;
			}else{				
				recordLimit = 2080; 
			  }
			  sheetList.removeRow(recordLimit);
			  recordSink.setOffset(biffVersion);
		}

//Variables
	public IntList sharedStrings = new IntList();
	/**
	 * sharedStrings holds the custom palette colors in insertion order, at most 54 of them added
	 * by findColorIndex. formatTable maps a color key to its position in that list.
	 */
	public IntHashMap formatTable = new IntHashMap();
	private String title = "";
	private int biffVersion;
	private XfTable xfTable;
	private Worksheet sheetList;
	private int defaultRowHeight;
	private String author = "";
	private boolean protectedFlag = false;
	private PageSetup pageSetup;
	private AxisOptions printSettings;
	private boolean showGridlines;
	private boolean showFormulas;
	private FontTable fontTable;
	private Offset recordSink;
	private int recordLimit;
	private String listSeparator;
	private byte[] trueBytes;
	private byte[] falseBytes;
	private boolean compatMode;
	private boolean autoCalc;
	private boolean dirty;
	private int activeSheet;
	private int firstVisibleTab;
	private boolean compressed = false;
	private boolean outputRaw;
	private boolean sorted;
	private int precision;
	private ImageStore imageStore;
	private BookLinks bookLinks;	
	private DrawingList externalSheets;
	private SheetLookup nameTable;
	private Object outputTarget;
	private RecordResolver colorPalette;
	private OffsetReader bufferPool;
	private boolean readOnly;
	private boolean hasMacros;
	private int currentSheetIndex;
	private int currentXfIndex;
	private int lastStyle;
	private int anchorRow;
	private int anchorCol;
	private boolean fastPathEnabled;
}
