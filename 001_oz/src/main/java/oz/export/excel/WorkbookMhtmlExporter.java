/*
 * Turns a paginated report into spreadsheet workbook files through one of two paths picked in
 * export. In the first, exportSheets renders each page through HTML sheet writers into shared
 * string, link and image maps, and writeArchive packs them into one multipart MHTML file. In the
 * second, exportPaged streams pages through layout writers into a binary SheetWriter, which
 * finishOutput closes. Both walk a grid of page flags built from the export selection and group
 * pages into sheets by the configured layout. Both split a sheet when its row count reaches a
 * limit, and both start a new output file whenever a page carries an export name. Per-file state
 * such as started, usedNames, sheetFiles and sheetNameRefs is reset after each file is written,
 * and with page splitting the last file is only flushed by dispose.
 */
package oz.export.excel;

import common.io.vfs.VirtualFileOutputStream;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.Set;

import app.core.BarcodeException;
import app.core.BooleanArray;
import app.core.Disposable;
import app.core.FileUtil;
import app.core.FloatArray;
import app.core.IntPoint;
import app.core.OZ;
import app.core.ObjectList;
import app.core.SessionState;
import app.core.StringMap;
import app.core.StringRef;
import oz.util.ResourceLoader;
import oz.client.Dimensions;
import oz.client.canvas.BaseCanvas;
import oz.client.cache2.RepositoryAgent;
import oz.client.cache2.ResourcePath;
import app.client.shape.GroupShape;
import app.client.shape.ReportPage;
import app.client.shape.ShapeProperties2;
import oz.export.PageSelection;
import oz.viewer.controller.ReportController;
import oz.viewer.error.ErrorReporter;
import oz.viewer.layout.PageManager;
import oz.viewer.layout.PageModel;
import oz.viewer.layout.PageItem;
import oz.viewer.settings2.ExcelSettings;

/**
 * MHTML (단일 파일 HTML)로 엑셀 파일을 생성하기 위한 루틴
 */
public class WorkbookMhtmlExporter implements Disposable  {
	/**
	 * Export options read throughout the run; dispose nulls this field, so no export call can
	 * follow dispose.
	 */
	private ExcelSettings settings;
	/**
	 * Paged report model: supplies the page grid through getPageState, page lookup by column and
	 * row, and the page caching done before each page is measured.
	 */
	private PageManager book;
	/**
	 * Output path of the current file; exportSheets normalises its separators, and both exporters
	 * replace it with the derived path of each new file or '-N' part.
	 */
	private String filePath;				// 원본파일 경로
	/**
	 * Folder part of filePath in the MHTML path; writeArchive rewrites it with forward slashes and
	 * swaps it out of every Content-Location it writes.
	 */
	private String parentDir = "";			// 저장 폴더(=부모 폴더)
	/**
	 * Companion '<name>.files' folder for the MHTML path; it is cleared to empty whenever a new
	 * file name is chosen so the next page recreates it, and it is removed after each archive is
	 * written.
	 */
	private String filesFolder = "";		// files 폴더
	/**
	 * Extension of the constructor path including its dot, e.g. '.xls'; it stays empty when the
	 * path has no dot past its first character. exportPaged appends it to each generated file
	 * name, and both part-split branches replace it with '-N' plus the extension.
	 */
	private String extension = "";
	/**
	 * File name without folder or extension, passed to buildExportName; dispose names the last
	 * split-mode MHTML archive after it.
	 */
	private String baseName = "";
	/**
	 * Folder of the constructor path with its trailing slash, put in front of generated file names
	 * and archive paths; empty when the path has no slash past its first character.
	 */
	private String dirPrefix = "";
	/**
	 * Cleaned sheet name from construction; sheetBaseName is restored to it after every file, so a
	 * 'Col' or 'Page' fallback set during one file does not carry into the next.
	 */
	private String defaultName = "";
	/**
	 * Prefix for generated sheet names; when it is empty the sheet loops set it to 'Col' or
	 * 'Page', and that value stays until the next file restores defaultName.
	 */
	private String sheetBaseName = "";

	/**
	 * Caller-owned list that receives the path of each finished output file.
	 */
	private ObjectList fileList;
	/**
	 * Set once a sheet has actually been written into the current file; finishOutput and
	 * writeArchive refuse to finish a file while it is false, and it is cleared each time a file
	 * is closed.
	 */
	private boolean started;

	private BaseCanvas source;
	/**
	 * Controller that gives the current page, the document's export options and the export streams
	 * that all output is written to.
	 */
	private ReportController host;

	/**
	 * Sheet writers for modes 2 and 3 of the MHTML path; each one is created for a sheet and
	 * disposed after its content is flushed.
	 */
	private SheetExporter pageWriter = null;
	private ColumnGrouper cellWriter = null;

	/**
	 * MHTML pools shared by every sheet of the current file: strings, link entries (emitted as
	 * HTML parts by writeArchive), images and per-page data. writeArchive empties them, so each
	 * file boundary allocates new maps.
	 */
	private StringMap stringPool;
	private StringMap linkPool;
	private StringMap imagePool;
	private StringMap pagePool;
	/**
	 * Image name to bytes, filled by cacheImage and read by applyPageSettings; it lives as long as
	 * the exporter, so a background image used on many sheets is fetched once.
	 */
	private StringMap imageCache = new StringMap();
	/**
	 * Relative sheet paths of the current MHTML file in tab order; writeArchive pairs entry i with
	 * entry i of sheetNameRefs.
	 */
	private ObjectList sheetFiles = new ObjectList(String.class);
	/**
	 * Display names of the current file's sheets; writeArchive reads one entry per sheetFiles
	 * entry and resolves 1-based sheet index placeholders against it, so the two lists must stay
	 * in step.
	 */
	private ObjectList sheetNameRefs = new ObjectList(String.class);
	/**
	 * Per-page workbook XML fragments collected by the MHTML sheet writers; writeArchive fills in
	 * their sheet-name placeholder before adding them.
	 */
	private ObjectList pageNames = new ObjectList(String.class);
	/**
	 * From isShowSummary; in mode 1 it selects the flowing writer (FlowPaginator or ShapePager)
	 * and places pages by their own y instead of the running depth.
	 */
	private boolean singleSheet;
	/**
	 * Layout style: 1, 2 or 3 picks which writer family handles each sheet, and any other value
	 * creates no writer at all.
	 */
	private int mode;
	/**
	 * Page flag grid indexed [column][row]; an entry is true where that page belongs to the export
	 * selection.
	 */
	private ObjectList cellFlags;

	/**
	 * Binary-path writers for modes 1, 2 and 3, created per sheet and dropped once their content
	 * has gone into archive.
	 */
	private PageLayout columnWriter;
	private CellLayout sheetWriter;
	private BreakCalculator htmlWriter;

	/**
	 * Mode 1 writer of the MHTML path: FlowPaginator when singleSheet is set, HtmlSheetExporter
	 * otherwise.
	 */
	private HtmlSheetExporter xlsWriter = null;
	/**
	 * Binary workbook writer from WriterFactory; every sheet of the current file is appended to
	 * it, and finishOutput closes each file.
	 */
	private SheetWriter archive = null;
	/**
	 * Sheet names already used in the current file, each mapped to a collision counter that builds
	 * '_N' suffixes; it is cleared at every file boundary.
	 */
	private StringMap usedNames = new StringMap();

	/**
	 * From the document's export options; when set, export names met after the start of the run no
	 * longer open new files, and the final file is written by dispose rather than at the end of
	 * export.
	 */
	private boolean splitPages;
	/**
	 * Set by exportPaged so the archive it created is disposed when a close fails or after the
	 * last file, or dropped in dispose.
	 */
	private boolean ownsWriter;
	/**
	 * Set when exportPaged splits a sheet at the row limit; while it is set, a following page
	 * without a custom name keeps the split sheet name. applyPageSettings clears it.
	 */
	private boolean overflowed;
	/**
	 * Taken from one bit of the current page layer's flags; when set, the running page offset and
	 * the mode 1 column positions are reduced by layout bound values.
	 */
	private boolean scaleToFit;
	/**
	 * Choose the MHTML archive extension: '.nxl' wins over '.cell', otherwise '.xls'; either one
	 * also leaves out the tab strip table.
	 */
	private boolean nxlFormat;
	private boolean cellFormat;
	/**
	 * Set by export; picks the larger row limit in exportPaged, the writer flavour and the
	 * xlsx-only page properties.
	 */
	private boolean xlsxMode = false;
	/**
	 * Result of findStringIndex for the last sheet name written; reset to -1 at the start of each
	 * export.
	 */
	private long offset;

	/**
	 * Orientation and paper code found by readPageSetup and written into each binary sheet;
	 * pageScale stays -1 until the first page is read.
	 */
	private boolean landscape;
	private int pageScale;
	/**
	 * 1-based sheet counter across the whole export; it drives generated names such as 'Page3' and
	 * 'Sheet003', and the value 1 marks the very first sheet.
	 */
	private int sheetIndex;

	/**
	 * Stores the collaborators and splits path into folder, base name and extension:
	 * 'C:\out\rep.xls' becomes 'C:/out/rep.xls', giving extension '.xls', dirPrefix 'C:/out/' and
	 * baseName 'rep'. Nothing is written until export runs.
	 */
	public WorkbookMhtmlExporter(ExcelSettings settings, PageManager book, String path, ReportController host, 
			ObjectList fileList, String sheetNameString, boolean nxlFormat, boolean cellFormat) {
		xlsxMode = false;
		this.host = host;
		this.settings = settings;
		this.book = book;
		this.filePath = path;
		this.fileList = fileList;
		ownsWriter = false;
		pageScale = -1;
		sheetIndex = 1;
		overflowed = false;
		this.nxlFormat = nxlFormat;
		this.cellFormat = cellFormat;
		scaleToFit = (host.getCurrentPage().getLayer().flags & 0x1000000) != 0;

		String rawPath = OZ.replaceChars(path, '\\', '/');
		int lastDot = rawPath.lastIndexOf('.');
		// A dot at index 0 is not taken as an extension, so a bare '.xls' keeps an empty extension
		// and stays whole.
		if (lastDot > 0) {
			extension = OZ.substringFrom(rawPath, lastDot);
			rawPath = OZ.safeSubstring(rawPath, 0, rawPath.lastIndexOf('.'));
		}
		int lastSlash = rawPath.lastIndexOf('/');
		// Only a slash past index 0 separates folder from name; without one, dirPrefix and
		// baseName both stay empty.
		if (lastSlash > 0) {
			dirPrefix = OZ.safeSubstring(rawPath, 0, lastSlash + 1);
			baseName = OZ.substringFrom(rawPath, lastSlash + 1);
		}

		singleSheet = settings.isShowSummary();
		mode = settings.getLayoutStyle();
		this.sheetBaseName = sheetNameString;
		defaultName = sheetNameString;
		started = false;

		// splitPages is fixed for this exporter's whole life, taken from the current page's
		// document.
		splitPages = host.getCurrentPage().getDocument().getExportOptions().isSplitPages();

		// Example: a given name 'Q1/Q2' becomes 'Q1 Q2'; defaultName takes the cleaned value, so
		// every later per-file restore goes back to the cleaned form.
		if (!OZ.isNullOrEmptyText(sheetBaseName)) {
			// 시트 이름에 쓸 수 없는 문자는 공백으로 바꾼다
			String sheetName = "*/?:[]\\";
			for (int i = sheetName.length() - 1; i >= 0; i--) {
				sheetBaseName = OZ.replaceChars(sheetBaseName, sheetName.charAt(i), ' ');
			}
			defaultName = sheetBaseName;
		}
	}

	/**
	 * Finalization calls dispose, and dispose can write the last file in split mode; callers
	 * should call dispose themselves rather than wait for collection.
	 */
	@Override
	protected void finalize() throws Throwable {
		dispose();
		super.finalize();
	}

	/**
	 * Guards dispose so the final flush and the nulling run at most once.
	 */
	protected boolean disposed = false;

	/**
	 * Flushes the file still pending in split mode, then drops all references. In the MHTML path
	 * the last archive is written under baseName and its .files folder removed; in the binary path
	 * finishOutput closes the archive. Without splitPages both exporters have already finished
	 * their files, so only the references are cleared.
	 */
	public void dispose() {
		if (!disposed) {

			if (splitPages) {
				if (settings.isWrapText2()) {
					writeArchive(baseName, stringPool, linkPool, imagePool);
					FileUtil.removeFile(filesFolder);
				}
				else {
					// The result of finishOutput is not used here; its failures are reported
					// through ErrorReporter inside it.
					if (finishOutput(archive))
						;
					if (archive != null && ownsWriter) {
						archive = null;
					}
				}
			}

			// Marked before the fields are nulled, so a second call, including the one from
			// finalize, does nothing.
			disposed = true;

			sheetFiles = null;
			sheetNameRefs = null;
			usedNames = null;
			settings = null;
			fileList = null;
			host = null;
			book = null;
			pageNames = null;
			sheetWriter = null;
			columnWriter = null;
			htmlWriter = null;
			source = null;
			pageWriter = null;
			xlsWriter = null;
			cellWriter = null;
			imagePool = null;
			pagePool = null;
			linkPool = null;
			stringPool = null;
			cellFlags = null;
		}

	}

	/**
	 * Entry point; nXL fixes the xlsx flavour for the whole run. isWrapText2 routes to the MHTML
	 * path and anything else to the binary one. The binary path gets a new ShapePropertie2-style
	 * carrier, a fresh ShapeProperties2, to hold page properties between sheets. The result is
	 * false when the report is empty or a file cannot be finished.
	 */
	public boolean export(boolean nXL) {
		xlsxMode = nXL;

		if (settings.isWrapText2())
			return exportSheets();
		
		boolean result = exportPaged((ShapeProperties2) new StringRef(new ShapeProperties2()).value);
		Object sDummy = null;
		return result;
	}

	/**
	 * Writes the page setup records for one sheet into writer just before its cells, and marks the
	 * file as started so finishOutput accepts it. The name is looked up into offset, then the
	 * following are written from settings and props: scale, row limit, encoding, print titles,
	 * page order, orientation, paper code, print range and headings. In xlsx mode it also writes
	 * the props values and a background picture. That picture falls back to the settings image
	 * when isNewSheet is true and the page's own image could not be cached.
	 */
	private void applyPageSettings(SheetWriter writer, String name, PageItem pageSetup,
			ShapeProperties2 props, boolean isNewSheet) {
		
		// Setting started here is what lets finishOutput close a file; a file whose sheets never
		// reach this call fails with a report.
		started = true;
		overflowed = false;

		if (xlsxMode) {
			int limit = 1048576;
			int maxColumns = 16384;
		}
		else {
			int limit = 65536;
			int maxColumns = 256;
		}

		offset = writer.findStringIndex(name);
		int scale = settings.getScalePercentage();
		if (scale != 100)
			writer.writeExtra(scale);
		if (settings.getMaxRows() > 0)
			writer.writeFooter(settings.getMaxRows());
		if (ValueFormats.columnLetterToIndex(settings.getEncoding()) > 0)
			writer.writeHeader(settings.getEncoding());
		// Title ranges the writer does not accept are reported, but the sheet is still written.
		if (props.getPrintTitleRows().length() != 0 && !writer.hasName(props.getPrintTitleRows()))
			OZ.SEND_ERROR(ErrorReporter.currentView().getMessages().getMessage(1020130002));
		if (props.getPrintTitleColumns().length() != 0 && !writer.isReserved(props.getPrintTitleColumns()))
			OZ.SEND_ERROR(ErrorReporter.currentView().getMessages().getMessage(1020130003));
		boolean horizontal = OZ.compareIgnoreCase(props.getPageOrder(), "OverThenDown") == 0;
		if (horizontal)
			writer.setHorizontalCentered(horizontal);

		writer.writeCellDouble(0xffff, 0.0);
		writer.writeDoubleRecord(0.0);
		writer.writeDoubleValue(0.0);

		// Orientation and paper code are whatever the most recent readPageSetup call left, so in
		// layout 2 they come from the first page read.
		writer.setWrapText(landscape);
		writer.writeIntRecord(pageScale);

		// A print range is set only for mode 1 with separate sheets and sheet layout 1 or 2, and
		// only when props is selected; depth and stride are the fit-to-page or page range values
		// chosen by copyPageProperties.
		if (mode == 1 && !singleSheet) {
			if (settings.getSheetLayout() == 2) {
				if (props.isSelected())
					setPrintRange(writer, props.getDepth(), props.getStride());
			}	else if (settings.getSheetLayout() == 1) {
				if (props.isSelected())
					setPrintRange(writer, props.getDepth(), props.getStride());
			}
		}

		writer.writeBooleanRecord(settings.isPrintHeadings());
		if (xlsxMode) {
			writer.writeRotation(props.getSize());
			writer.writeIndent(props.getOffset());
			writer.writeBorderStyle(props.getAngle());

			// 배경 이미지가 없으면 기본 이미지를 쓴다
			String writeImage = props.getBackgroundImage();
			// cacheImage reports false for an empty name, a missing repository agent, or an image
			// that yields no bytes.
			Boolean exists = cacheImage(writeImage);
			if (isNewSheet && !exists) {
				writeImage = settings.getTrailerStub();
				cacheImage(writeImage);
			}

			// Only bytes found in imageCache become a picture; an image that cacheImage accepted
			// without caching adds nothing.
			if (!OZ.isNullOrEmpty(writeImage)) {
				byte[] imageBytes = (byte[]) imageCache.get(writeImage);
				if (imageBytes != null && imageBytes.length > 0) {
					writer.addPicture(writeImage, imageBytes);
				}
			}
		}
	}

	/**
	 * Closes the current binary file: writes the workbook properties into the export streams when
	 * a sheet has been started, then writes the closing empty record. It returns false after a
	 * report when nothing was started, when writing the properties throws, or when the closing
	 * record fails. After the not-started report the closing record is still attempted.
	 */
	private boolean finishOutput(SheetWriter writer) {
		boolean result = true;
		try {
			if (started) {
				writer.writeProperties(host.getExportStreams());
			}
			else {
				ErrorReporter.reportCode(1020090000, 1020090002);
				result = false;
			}
		}
		catch (BarcodeException sre) {
			BarcodeException.printStackTrace_Debug(sre);
			ErrorReporter.reportCodeDetail(1020090000, 1020090004, ErrorReporter.describe(sre));
			return false;
		}
		catch (Throwable ioe) {
			BarcodeException.printStackTrace_Debug(ioe);
			ErrorReporter.reportCode(1020090000, 1020090003);
			return false;
		}

		try {
			writer.writeEmptyRecord();
			return result;
		}
		catch (Throwable t) {
			ErrorReporter.reportCode(1020090000, 1020090004);
			return false;
		}
	}

	/**
	 * Builds a maxRows by maxCols grid of false flags and marks each IntPoint of cellMap at
	 * [x][y]. Callers pass the model column count first, so x is a column and y a row: points
	 * (0,2) and (1,0) mark row 2 of column 0 and row 0 of column 1.
	 */
	private void initCellFlagsWithMap(int maxRows, int maxCols, ObjectList cellMap) {
		// 각 행/열의 교차(페이지 위치)마다 출력 여부를 기억하는 배열
		cellFlags = new ObjectList(BooleanArray.class, maxRows);

		for (int i = 0; i < maxRows; i++) {
			cellFlags.set(i, new BooleanArray(maxCols));
		}

		// 모두 false로 초기화 (null이 안되도록)
		for (int i = 0; i < maxRows; i++) {
			for (int j = 0; j < maxCols; j++) {
				((BooleanArray) cellFlags.get(i)).set(j, false);
			}
		}

		// 출력할 대상 셀을 flags에 기록해 둔다
		int indent = cellMap.size();
		for (int k = 0; k < indent; k++) {
			((BooleanArray) cellFlags.get(((IntPoint) cellMap.elementAt(k)).x)).set(((IntPoint) cellMap.elementAt(k)).y, true);
		}

		// The list is emptied here, so the caller's list holds nothing after this call.
		cellMap.clear();
		cellMap = null;
	}

	/**
	 * Asks PageSelection for the selected page positions, which callers read as IntPoint entries.
	 * The flag value differs between xlsx and other output and is the same pair of values that
	 * uniqueFileName receives. Callers treat null as no selection.
	 */
	private ObjectList buildCellMap() {
		PageSelection xls = new PageSelection(settings.getOwner().getExportOptions(), book, xlsxMode ? 524288 : 4);

		return xls.getPages();
	}

	/**
	 * Derives orientation and paper code from a page layout: landscape is the inverse of
	 * isDisplaced, and findPaperCode matches kind, orientation and the layout's width and height.
	 * applyPageSettings writes both values later.
	 */
	private void readPageSetup(PageItem template) {
		boolean isLandscape = !template.isDisplaced();
		landscape = isLandscape;
		Dimensions bounds = template.getPositionCopy();
		pageScale = PaperSizes.findPaperCode(template.getKind(), isLandscape, bounds.width, bounds.height);
	}

	/**
	 * Same grid as initCellFlagsWithMap, but it fetches the selection itself; a null selection
	 * leaves every flag false, so the export loops skip every page.
	 */
	private void initCellFlags(int maxRows, int maxCols) {
		// 각 행/열의 교차(페이지 위치)마다 출력 여부를 기억하는 배열
		cellFlags = new ObjectList(BooleanArray.class, maxRows);

		for (int i = 0; i < maxRows; i++) {
			cellFlags.set(i, new BooleanArray(maxCols));
		}

		// 모두 false로 초기화 (null이 안되도록)
		for (int i = 0; i < maxRows; i++) {
			for (int j = 0; j < maxCols; j++) {
				((BooleanArray) cellFlags.get(i)).set(j, false);
			}
		}

		// 출력할 대상 목록을 구한다 (반환한 값은 직접 관리해야 한다)
		ObjectList cellMap = buildCellMap();
		if (cellMap == null)
			return;

		// 출력할 대상 셀을 flags에 기록해 둔다
		int indent = cellMap.size();
		for (int k = 0; k < indent; k++) {
			((BooleanArray) cellFlags.get(((IntPoint) cellMap.elementAt(k)).x)).set(((IntPoint) cellMap.elementAt(k)).y, true);
		}

		cellMap.clear();
	}

	/**
	 * Builds a ragged grid for the column-major sheet order, where entry i holds as many flags as
	 * model.getRowSize(i) reports; selection points are then marked as in initCellFlags.
	 */
	private void initCellFlagsPerColumn(int rows) {
		cellFlags = new ObjectList(BooleanArray.class, rows);
		PageModel model = book.getPageState(false);

		for (int i = 0; i < rows; i++) {
			int columns = model.getRowSize(i);
			cellFlags.set(i, new BooleanArray(columns));

			for (int j = 0; j < columns; j++) {
				((BooleanArray) cellFlags.get(i)).set(j, false);
			}
		}

		// 출력할 대상 목록을 구한다 (반환한 값은 직접 관리해야 한다)
		ObjectList cells = buildCellMap();
		if (cells == null)
			return;

		// 출력할 대상 셀을 flags에 기록해 둔다
		int count = cells.size();
		for (int k = 0; k < count; k++) {
			((BooleanArray) cellFlags.get(((IntPoint) cells.elementAt(k)).x)).set(((IntPoint) cells.elementAt(k)).y, true);
		}

		cells.clear();
	}

	/**
	 * Releases each row array of the grid and then the grid itself, and clears the field; rows
	 * must match the length the grid was built with.
	 */
	private void releaseCellFlags(int rows) {
		for (int i = 0; i < rows; i++) {
			if (cellFlags.get(i) != null) {
				((BooleanArray) cellFlags.get(i)).release();
			}
		}

		if (cellFlags != null)
			cellFlags.release();

		cellFlags = null;
	}

	/**
	 * Turns on the writer flag, then writes depth and stride only when each is non-negative, so -1
	 * leaves that value unset. Any exception is logged as debug output and the sheet carries on.
	 */
	private void setPrintRange(SheetWriter writer, int depth, int stride) {
		try {
			writer.setPrintGridlines(true);
			if (depth >= 0) {
				writer.writeRowOffset(depth);
			}
			if (stride >= 0) {
				writer.writePaneIndex(stride);
			}
		}
		catch (Exception e) {
			OZ.SEND_DEBUG(ErrorReporter.describe(e));
		}
	}

	/**
	 * MHTML path. Splits filePath into parentDir and a base name cut at the first dot, then walks
	 * the flagged pages in one of three orders. Sheet layout 2 puts every column's page at the
	 * same row on one sheet, sheet order 1 visits columns then rows with one sheet per page, and
	 * the default visits rows then columns with one sheet per page. Each sheet is rendered into
	 * the shared pools and listed in sheetFiles and sheetNameRefs, and writeArchive packs the
	 * pools into a file at each export-name boundary and at the end.
	 */
	private boolean exportSheets() {

		ReportPage shape = null;
		
		// An empty report is reported and nothing is written.
		if (book.getContentHeight(false) < 1) {
			ErrorReporter.reportCode(1020130000, 1020130001);
			return false;
		}

		offset = -1;
		String sheetName = "";
		String sheetPath = "";
		int initialDepth = 0;
		int initialStride = -1;

		// Separators are unified to the platform's so parentDir and filename split at the last
		// one; the base name stops at the first dot, so '/out/q.v2.xls' gives 'q'.
		filePath = filePath.replace("\\", File.separator).replace("/", File.separator);
		int fileNameLocation = filePath.lastIndexOf(File.separator);
		parentDir = OZ.safeSubstring(filePath, 0, fileNameLocation);

		String filename = OZ.safeSubstring(filePath, fileNameLocation + 1, filePath.length());

		String baseName2 = OZ.safeSubstring(filename, 0, filename.indexOf("."));
		baseName = baseName2;
		String originalPath = filePath;

		// Pools are created only when missing, so pools left by an earlier call on this exporter
		// are reused.
		if (stringPool == null)
			stringPool = new StringMap();
		if (linkPool == null)
			linkPool = new StringMap();
		if (imagePool == null) {
			imagePool = new StringMap();
			pagePool = new StringMap();
		}
		settings.pageScale = 125;
		PageItem pageSetup = null;
		String prevName = "";
		
		StringMap usedNames1 = new StringMap();
		StringMap htmlParts = new StringMap();
		String headersSaved = "";
		String footersSaved = "";
		int cellsCreated = 0;

		PageModel model = book.getPageState(false);
		int columns = model.getRowCount();

		// Layout 2: one sheet per page row, gathering the page of every column at that row onto
		// it.
		if (settings.getSheetLayout() == 2) {
			ReportPage firstShape = null;

			// maxRows is the tallest column, so every row index that any column reaches is
			// visited.
			int maxRows = 0;
			for (int i = 0; i < columns; i++) {
				int rows = model.getRowSize(i);
				if (maxRows < rows)
					maxRows = rows;
			}

			ObjectList cells = buildCellMap();
			// With no selection, a set of session export mode bits turns this into a silent
			// success instead of a reported failure.
			if (cells == null) {
				if ((SessionState.current().exportMode & 0x40_2000) == 0x40_2000)
					return true;

				ErrorReporter.reportCode(1020040000, 1020220001);
				return false;
			}
			initCellFlagsWithMap(columns, maxRows, cells);

			boolean exported = false;
			// Each row index is one sheet; sheetIndex advances once per row, even when no page on
			// it was flagged.
			for (int row = 0; row < maxRows; row++) {
				String titleRows = "";
				String titleCols = "";
				boolean horizontal = false;

				// Sheet file and tab names carry a three-digit sheet number: sheetIndex 4 gives
				// '<base>.files/Sheet004' and 'Sheet004'.
				String sheetFile = String.format("%s.files/Sheet%03d", baseName2, Integer.valueOf(sheetIndex));
				String sheetTab = String.format("Sheet%03d", Integer.valueOf(sheetIndex));

				// A fresh writer per sheet: mode 1 chooses the flowing or the page-by-page HTML
				// writer and sets its gap from the scale settings, while modes 2 and 3 use their
				// own writers.
				if (mode == 1) {
					if (singleSheet) {
						xlsWriter = new FlowPaginator(settings, host, filesFolder, sheetTab);
					}
					else {
						xlsWriter = new HtmlSheetExporter(settings, host, filesFolder, sheetTab);
					}
					xlsWriter.setGap(settings.getScaleX(), settings.getScaleY());
				}
				else if (mode == 2) {
					pageWriter  = new SheetExporter(settings, host, filesFolder, sheetTab);
				}
				else if (mode == 3) {
					cellWriter  = new ColumnGrouper(settings, host, filesFolder, sheetTab);
				}

				// Per-sheet counters: pageCount is pages placed, rowCount is rows used, splitCount
				// is overflow or custom-name splits, and depth is the running vertical offset.
				int pageCount = 0;
				int rowCount = 0;
				int splitCount = 0;
				int depth = 0;
				boolean named = false;
				String order = "";
				boolean some = false;

				// 출력 페이지 구해서 모두 출력!!
				for (int col = 0; col < columns; col++) {
					// 다음 페이지가 출력대상인지 알아본다
					if (((BooleanArray) cellFlags.get(col)).get(row)) {
						some = true;
						// first is true only for the first page placed on the current sheet; it
						// decides whether a file or sheet boundary must flush earlier content.
						boolean first = pageCount == 0;

						shape = book.getPageAtPosition(col, row, false);
						if (shape == null)
							continue;

						book.cachePage(shape);
						if (first)
							firstShape = shape;
						if (pageSetup == null || pageSetup != shape.getLayout()) {
							pageSetup = shape.getLayout();
						}

						// Paper code and orientation are read once, from the first page reached.
						if (pageScale == -1)
							readPageSetup(pageSetup);

						// The layout bounds' left and top values are what the writers receive as
						// width and height for every page of the sheet.
						double width = pageSetup.getBounds().left;
						double height = pageSetup.getBounds().top;

						int y = pageSetup.getRect().y;
						// A non-empty export name starts a new output file; with splitPages only
						// the first such name counts.
						String exportedName = shape.buildExportName(4, baseName, prevName);
						if (!OZ.isNullOrEmpty(exportedName) && (!splitPages || !exported)) {
							exported = true;

							// When the sheet already holds pages, they are written into the pools,
							// the archive is written under prevName and listed, and all per-file
							// state is reset before the new file begins.
							if (!first) {
								if (mode == 1) {
									if (xlsWriter.hasContent()) {

										started = true;
										xlsWriter.setSizeMetrics(pageSetup.getPositionCopy());

										xlsWriter.write(stringPool, linkPool, imagePool, pagePool, htmlParts, firstShape, book, pageNames, titleRows, titleCols, horizontal);

										titleRows = "";
										titleCols = "";
										horizontal = false;

										sheetFiles.add(sheetFile);
									}

									xlsWriter.dispose();
									xlsWriter = null;
								}
								else if (mode == 2) {
									if (pageWriter.isEnabled()) {

										started = true;
										pageWriter.writeSheet(stringPool, linkPool, imagePool, shape, book, pageNames, titleRows, titleCols, horizontal);

										titleRows = "";
										titleCols = "";
										horizontal = false;

										sheetFiles.add(sheetFile);
									}

									pageWriter.dispose();
									pageWriter = null;
								}
								else if (mode == 3) {
									if (cellWriter.isEnabled()) {

										started = true;
										cellWriter.writeSheet(stringPool, linkPool, imagePool, shape, book, pageNames, titleRows, titleCols, horizontal);

										titleRows = "";
										titleCols = "";
										horizontal = false;

										sheetFiles.add(sheetFile);
									}

									cellWriter.dispose();
									cellWriter = null;
								}

								// writeArchive empties the pools it is given, which is why new
								// maps are allocated straight after.
								writeArchive(prevName, stringPool, linkPool, imagePool);
								FileUtil.removeFile(filesFolder);
								// The listed path uses the same extension choice as writeArchive:
								// '.nxl', then '.cell', then '.xls'.
								fileList.append(dirPrefix + prevName + (nxlFormat ? ".nxl" : cellFormat ? ".cell" : ".xls"));

								stringPool = new StringMap();
								linkPool = new StringMap();
								pageNames = new ObjectList(String.class);
								imagePool = new StringMap();
								pagePool = new StringMap();
								sheetFiles.clear();
								sheetNameRefs.clear();
								usedNames.clear();
								sheetBaseName = defaultName;
								started = false;
								pageCount = 0;
								rowCount = 0;
								splitCount = 0;
								depth = 0;

								if (mode == 1) {
									if (singleSheet) {
										xlsWriter = new FlowPaginator(settings, host, filesFolder, sheetTab);
									}
									else {
										xlsWriter = new HtmlSheetExporter(settings, host, filesFolder, sheetTab);
									}
									xlsWriter.setGap(settings.getScaleX(), settings.getScaleY());
								}
								else if (mode == 2) {
									pageWriter  = new SheetExporter(settings, host, filesFolder, sheetTab);
								}
								else if (mode == 3) {
									cellWriter  = new ColumnGrouper(settings, host, filesFolder, sheetTab);
								}
							}

							// prevName names the file being started and is used when that file is
							// written; baseName2 becomes its unique base, and clearing filesFolder
							// makes the code below create '<base>.files' for it.
							prevName = shape.getPrintFileName(4) + exportedName;
							baseName2 = shape.uniqueFileName(exportedName, usedNames1, dirPrefix, xlsxMode ? 0x8_0000 : 4);
							filesFolder = "";
						}

						// 사용자가 지정한 이름이 아니라면, 시트번호를 지정한다.
						String customName = "";
						String altName = "";
						String numbering;

						// A given sheet name is used bare only when there is a single page row;
						// otherwise the sheet number is appended, so base 'Sales' on sheet 2 gives
						// 'Sales2', or 'Col2' with no base.
						if (sheetBaseName.length() != 0 && maxRows == 1)
							numbering = sheetBaseName;
						else {
							String stub = String.format("%d", Integer.valueOf(sheetIndex));
							if (sheetBaseName.length() == 0)
								sheetBaseName = "Col";
							numbering = sheetBaseName + stub;
						}

						// order holds the last custom name taken on this sheet and is handed to
						// hasCustomName.
						boolean identical = shape.hasCustomName(order);
						
						// Generated names are deduplicated through usedNames: if 'Col2' exists
						// with counter 0, the counter becomes 1 and the sheet is named 'Col2_1',
						// which is registered with counter 0.
						if (!identical && first) {
							if (usedNames.containsKey(numbering)) {
								// exist sheet name!!! -> modify sheet name
								int num = (Integer) usedNames.get(numbering);
								usedNames.put(numbering, ++num);
								numbering += "_" + OZ.toStringOf(Integer.valueOf(num));
								usedNames.put(numbering, 0);
							} else {
								usedNames.put(numbering, 0);
							}
						}

						// When pages are already on the sheet, a custom name writes them out and
						// raises splitCount, so the next sheet file and tab take the following
						// number; the custom name is recorded as that sheet's name.
						if (identical) {
							// 사용자가 지정한 이름을 유니크하게 확보한다
							StringRef nameRef = new StringRef("");
							customName = shape.assignUniqueNameTo(usedNames, numbering, nameRef);

							if (customName.length() != 0) {
								order = (String) nameRef.value;
								
								if (!first) {
									if (mode == 1) {
										if (xlsWriter.hasContent()) {

											started = true;
											xlsWriter.setSizeMetrics(pageSetup.getPositionCopy());

											xlsWriter.write(stringPool, linkPool, imagePool, pagePool, htmlParts, shape, book, pageNames, titleRows, titleCols, horizontal);

											titleRows = "";
											titleCols = "";
											horizontal = false;

											sheetFiles.add(sheetFile);
										}
									}
									else if (mode == 2) {
										if (pageWriter.isEnabled()) {

											started = true;
											pageWriter.writeSheet(stringPool, linkPool, imagePool, shape, book, pageNames, titleRows, titleCols, horizontal);

											titleRows = "";
											titleCols = "";
											horizontal = false;

											sheetFiles.add(sheetFile);
										}
									}
									else if (mode == 3 && cellWriter.isEnabled()) {

										started = true;
										cellWriter.writeSheet(stringPool, linkPool, imagePool, shape, book, pageNames, titleRows, titleCols, horizontal);

										titleRows = "";
										titleCols = "";
										horizontal = false;

										sheetFiles.add(sheetFile);
									}

									splitCount++;
								}

								sheetFile = String.format("%s.files/Sheet%03d", baseName2, Integer.valueOf(sheetIndex + splitCount));
								sheetTab = String.format("Sheet%03d", Integer.valueOf(sheetIndex + splitCount));
								named = true;

								sheetNameRefs.add(customName);
							}
							else if (!named) {
								sheetNameRefs.add(numbering);
								order = "";
							}
						}
						else if (!named) {
							if (pageCount == 0)
								sheetNameRefs.add(numbering);
							order = "";
						}

						// A custom name starts a fresh writer and resets the per-sheet counters,
						// so this page becomes the first one laid out on the new sheet.
						if (customName.length() != 0) {
							if (mode == 1) {
								if (singleSheet) {
									xlsWriter = new FlowPaginator(settings, host, filesFolder, sheetTab);
								}
								else {
									xlsWriter = new HtmlSheetExporter(settings, host, filesFolder, sheetTab);
								}
								xlsWriter.setGap(settings.getScaleX(), settings.getScaleY());
							}
							else if (mode == 2) {
								pageWriter  = new SheetExporter(settings, host, filesFolder, sheetTab);
							}
							else if (mode == 3) {
								cellWriter  = new ColumnGrouper(settings, host, filesFolder, sheetTab);
							}

							pageCount = 0;
							rowCount = 0;
							depth = 0;
						}

						// The companion folder is created on demand under parentDir, and the sheet
						// file path is recomputed for it.
						if (OZ.isNullOrEmpty(filesFolder)) {
							filesFolder = String.format("%s\\%s.files", parentDir, baseName2);
							FileUtil.mkdirs(filesFolder);

							sheetFile = String.format("%s.files/Sheet%03d", baseName2, Integer.valueOf(sheetIndex));
						}

						// The page's rows are counted before it is placed so the limit check can
						// move it to a new sheet; fit-to-page adds one extra row per page in mode
						// 1.
						if (mode == 1) {
							book.cachePage(shape);
							rowCount += xlsWriter.countRowBreaks(shape, width, height);
							if (settings.isFitToPage2())
								rowCount++;
							xlsWriter.pageBreaks = filesFolder;
						}
						else if (mode == 2) {
							book.cachePage(shape);
							rowCount += pageWriter.measureExtent(shape, width, height);
							pageWriter.folder = filesFolder;
						}
						else if (mode == 3) {
							book.cachePage(shape);
							rowCount += cellWriter.measureExtent(shape, width, height);
							cellWriter.folder = filesFolder;
						}

						// 각 시트의 최대 행 제한
						if (rowCount < 65536) {
							// Under the 65,536-row limit the page is added; mode 1 with separate
							// sheets stacks it at the running depth, and the other writers use the
							// page's own y.
							pageCount++;
							if (mode == 1 && singleSheet)
								xlsWriter.layoutPage(shape, width, height, y, pageCount, first);
							else if (mode == 1 && !singleSheet)
								xlsWriter.layoutPage(shape, width, height, depth, pageCount, first);
							else if (mode == 2)
								pageWriter.addCells(shape, width, height, y, pageCount, first);
							else if (mode == 3)
								cellWriter.addCells(shape, width, height, y, pageCount, first);
						}
						else {
							// At the limit the full sheet is written, and the page opens a new
							// sheet named with sheet and split numbers, e.g. sheetIndex 2 and the
							// first split give 'Col{2}-{1}'; the page's rows are counted again on
							// the new writer.
							if (mode == 1) {
								if (xlsWriter.hasContent()) {

									started = true;
									xlsWriter.setSizeMetrics(pageSetup.getPositionCopy());

									xlsWriter.write(stringPool, linkPool, imagePool, pagePool, htmlParts, shape, book, pageNames, titleRows, titleCols, horizontal);

									titleRows = "";
									titleCols = "";
									horizontal = false;

									sheetFiles.add(sheetFile);
								}

								xlsWriter.dispose();
								xlsWriter = null;
							}
							else if (mode == 2) {
								if (pageWriter.isEnabled()) {

									started = true;
									pageWriter.writeSheet(stringPool, linkPool, imagePool, shape, book, pageNames, titleRows, titleCols, horizontal);

									titleRows = "";
									titleCols = "";
									horizontal = false;

									sheetFiles.add(sheetFile);
								}

								pageWriter.dispose();
								pageWriter = null;
							}
							else if (mode == 3) {
								if (cellWriter.isEnabled()) {

									started = true;
									cellWriter.writeSheet(stringPool, linkPool, imagePool, shape, book, pageNames, titleRows, titleCols, horizontal);

									titleRows = "";
									titleCols = "";
									horizontal = false;

									sheetFiles.add(sheetFile);
								}

								cellWriter.dispose();
								cellWriter = null;
							}

							splitCount++;

							String stub = String.format("{%d}-{%d}", Integer.valueOf(sheetIndex), Integer.valueOf(splitCount));
							if (sheetBaseName.length() == 0)
								sheetBaseName = "Col";
							String splitName = sheetBaseName + stub;

							String uniqueName = shape.assignUniqueName(usedNames, splitName);
							if (uniqueName.length() != 0) {
								sheetNameRefs.add(uniqueName);
							}
							else {
								sheetNameRefs.add(splitName);
							}

							sheetFile = String.format("%s.files/Sheet%03d", baseName2, Integer.valueOf(sheetIndex + splitCount));
							sheetTab = String.format("Sheet%03d", Integer.valueOf(sheetIndex + splitCount));

							pageCount = 0;
							rowCount = 0;
							depth = 0;

							if (mode == 1) {
								if (singleSheet) {
									xlsWriter = new FlowPaginator(settings, host, filesFolder, sheetTab);
								}
								else {
									xlsWriter = new HtmlSheetExporter(settings, host, filesFolder, sheetTab);
								}
								xlsWriter.setGap(settings.getScaleX(), settings.getScaleY());
							}
							else if (mode == 2) {
								pageWriter  = new SheetExporter(settings, host, filesFolder, sheetTab);
							}
							else if (mode == 3) {
								cellWriter  = new ColumnGrouper(settings, host, filesFolder, sheetTab);
							}

							if (shape == null)
								continue;

							book.cachePage(shape);

							if (mode == 1) {
								book.cachePage(shape);
								rowCount += xlsWriter.countRowBreaks(shape, width, height);
								if (settings.isFitToPage2())
									rowCount++;
							}
							else if (mode == 2) {
								book.cachePage(shape);
								rowCount += pageWriter.measureExtent(shape, width, height);
							}
							else if (mode == 3) {
								book.cachePage(shape);
								rowCount += cellWriter.measureExtent(shape, width, height);
							}

							pageCount++;

							if (mode == 1 && singleSheet)
								xlsWriter.layoutPage(shape, width, height, y, pageCount, first);
							else if (mode == 1 && !singleSheet)
								xlsWriter.layoutPage(shape, width, height, depth, pageCount, first);
							else if (mode == 2)
								pageWriter.addCells(shape, width, height, y, pageCount, first);
							else if (mode == 3)
								cellWriter.addCells(shape, width, height, y, pageCount, first);
						}

						// 페이지들간 간격을 감안해서 좌표를 변경한다
						depth += y - 30;
						// depth has just grown by the page's y minus 30, so y 800 adds 770; with
						// scaleToFit the layout's top and bottom bounds are subtracted as well.
						if (scaleToFit)
							depth = (int) (depth - (pageSetup.getBounds().top + pageSetup.getBounds().bottom));

						// 타이틀열, 행, horizontal 속성값은 첫번째 발견하면 바로 사용한다
						if (titleRows.length() == 0)
							titleRows = shape.getPrintTitleRows();
						if (titleCols.length() == 0)
							titleCols = shape.getPrintTitleColumns();
						if (!horizontal)
							horizontal = OZ.compareIgnoreCase(shape.getPageOrderValue(), "OverThenDown") == 0;
					}
				}

				// After the last column, the sheet still open is written when any page on this row
				// was flagged, with the titles and page order gathered from its pages.
				if (some && mode == 1) {
					if (xlsWriter.hasContent()) {

						started = true;
						xlsWriter.setSizeMetrics(pageSetup.getPositionCopy());

						xlsWriter.write(stringPool, linkPool, imagePool, pagePool, htmlParts, shape, book, pageNames, titleRows, titleCols, horizontal);

						sheetFiles.add(sheetFile);
					}

					xlsWriter.dispose();
					xlsWriter = null;
				}
				else if (some && mode == 2) {
					if (pageWriter.isEnabled()) {

						started = true;
						pageWriter.writeSheet(stringPool, linkPool, imagePool, shape, book, pageNames, titleRows, titleCols, horizontal);

						sheetFiles.add(sheetFile);
					}

					pageWriter.dispose();
					pageWriter = null;
				}
				else if (some && mode == 3) {
					if (cellWriter.isEnabled()) {

						started = true;
						cellWriter.writeSheet(stringPool, linkPool, imagePool, shape, book, pageNames, titleRows, titleCols, horizontal);

						sheetFiles.add(sheetFile);
					}

					cellWriter.dispose();
					cellWriter = null;
				}

				int lastCol = 0;
				sheetIndex++;
			}

			// Flags are released with the same column count used to build them.
			releaseCellFlags(columns);
		} else if (settings.getSheetOrder() == 1) {
			// Sheet order 1: one sheet per flagged page, visiting each column from top to bottom;
			// pageCount and partIndex drive the '-N' part files below.
			int pageCount = 1;
			int partIndex = 1;
			String basePath = originalPath;

			initCellFlagsPerColumn(columns);

			for (int col = 0; col < columns; col++) {
				int rows = model.getRowSize(col);

				for (int row = 0; row < rows; row++) {
					// 다음 페이지가 출력대상인지 알아본다
					if (!((BooleanArray) cellFlags.get(col)).get(row))
						continue;

					// newSheet is true only for the first sheet of the whole export, so it stays
					// false for every later page, even after a new file begins.
					boolean newSheet = sheetIndex == 1;
					shape = book.getPageAtPosition(col, row, false);
					if (shape == null)
						continue;

					book.cachePage(shape);

					if (pageSetup == null || pageSetup != shape.getLayout()) {
						pageSetup = shape.getLayout();
					}

					// Each page supplies its own title rows, title columns and page order, since
					// it forms a sheet by itself.
					String orderRows = shape.getPrintTitleRows();
					String orderCols = shape.getPrintTitleColumns();
					boolean horizontal = OZ.compareIgnoreCase(shape.getPageOrderValue(), "OverThenDown") == 0;

					double width = pageSetup.getBounds().left;
					double height = pageSetup.getBounds().top;

					int y = pageSetup.getRect().y;

					String exportedName = shape.buildExportName(4, baseName, prevName);

					// Export-name boundary as in layout 2, but only while splitPages is off or
					// sheetIndex has not passed 1; a writer left from the previous page is flushed
					// before the archive is written.
					if (!OZ.isNullOrEmpty(exportedName) && (!splitPages || sheetIndex <= 1)) {
						// The very first sheet has nothing to flush, so it only takes the new
						// name.
						if (!newSheet) {
							if (mode == 1 && xlsWriter != null) {
								if (xlsWriter.hasContent()) {

									started = true;
									xlsWriter.setSizeMetrics(pageSetup.getPositionCopy());

									xlsWriter.write(stringPool, linkPool, imagePool, pagePool, htmlParts, shape, book, pageNames, orderRows, orderCols, horizontal);

									sheetFiles.add(sheetPath);
								}

								xlsWriter.dispose();
								xlsWriter = null;
							}
							else if (mode == 2 && pageWriter != null) {
								if (pageWriter.isEnabled()) {

									started = true;
									pageWriter.writeSheet(stringPool, linkPool, imagePool, shape, book, pageNames, orderRows, orderCols, horizontal);

									sheetFiles.add(sheetPath);
								}

								pageWriter.dispose();
								pageWriter = null;
							}
							else if (mode == 3 && cellWriter != null) {
								if (cellWriter.isEnabled()) {

									started = true;
									cellWriter.writeSheet(stringPool, linkPool, imagePool, shape, book, pageNames, orderRows, orderCols, horizontal);

									sheetFiles.add(sheetPath);
								}

								cellWriter.dispose();
								cellWriter = null;
							}

							writeArchive(prevName, stringPool, linkPool, imagePool);
							FileUtil.removeFile(filesFolder);
							fileList.append(dirPrefix + prevName + (nxlFormat ? ".nxl" : cellFormat ? ".cell" : ".xls"));
							stringPool = new StringMap();
							linkPool = new StringMap();
							imagePool = new StringMap();
							pageNames = new ObjectList(String.class);
							pagePool = new StringMap();
							sheetFiles.clear();
							sheetNameRefs.clear();
							usedNames.clear();
							sheetBaseName = defaultName;
							started = false;

							if (mode == 1) {
								if (singleSheet) {
									xlsWriter = new FlowPaginator(settings, host, filesFolder, sheetName);
								}
								else {
									xlsWriter = new HtmlSheetExporter(settings, host, filesFolder, sheetName);
								}
								xlsWriter.setGap(settings.getScaleX(), settings.getScaleY());
							}
							else if (mode == 2) {
								pageWriter  = new SheetExporter(settings, host, filesFolder, sheetName);
							}
							else if (mode == 3) {
								cellWriter  = new ColumnGrouper(settings, host, filesFolder, sheetName);
							}
						}

						prevName = shape.getPrintFileName(4) + exportedName;
						baseName2 = shape.uniqueFileName(exportedName, usedNames1, dirPrefix, xlsxMode ? 0x8_0000 : 4);
						filesFolder = "";
					}

					// Creates '<parentDir>\<base>.files' for the file started above.
					if (OZ.isNullOrEmpty(filesFolder)) {
						filesFolder = String.format("%s\\%s.files", parentDir, baseName2);
						FileUtil.mkdirs(filesFolder);
						String.format("%s.files/Sheet%03d", baseName2, Integer.valueOf(sheetIndex));
					}

					// Part split: the current archive is written and listed, and a new file is
					// derived from the original path with a '-N' suffix, so '/out/rep.xls' with
					// partIndex 1 becomes '/out/rep-1.xls'. parentDir, base name and companion
					// folder follow the new path, and the page is then rendered as the first sheet
					// of the part.
					if (pageCount > 4096) {
						writeArchive(baseName2, stringPool, linkPool, imagePool);
						FileUtil.removeFile(filesFolder);
						fileList.append(filePath);
						stringPool = new StringMap();
						linkPool = new StringMap();
						imagePool = new StringMap();
						pageNames = new ObjectList(String.class);
						pagePool = new StringMap();
						sheetFiles.clear();
						sheetNameRefs.clear();
						usedNames.clear();
						sheetBaseName = defaultName;
						started = false;

						// 분할 파일은 원본 경로에 -번호를 붙여 만든다
						filePath = basePath;
						int dotLocation = filePath.lastIndexOf('.');

						String number = String.format("-%d", Integer.valueOf(partIndex));
						String suffix = number + OZ.substringFrom(filePath, dotLocation);
						filePath = OZ.replaceText(filePath, extension, suffix);

						partIndex++;

						int slashLocation = filePath.lastIndexOf('\\');
						parentDir = OZ.safeSubstring(filePath, 0, slashLocation);
						String partName = OZ.safeSubstring(filePath, slashLocation + 1, filePath.length());
						baseName2 = OZ.safeSubstring(partName, 0, partName.indexOf("."));
						String partPath = filePath;

						filesFolder = String.format("%s\\%s.files", parentDir, baseName2);
						FileUtil.mkdirs(filesFolder);

						pageCount = 1;
						// 사용자가 지정한 이름이 아니라면, 시트번호를 지정한다.
						String altName = "";
						String numbering;

						// The bare base name is used only for a report of one column and one row;
						// otherwise the sheet number is appended, with 'Page' standing in for an
						// empty base.
						if (sheetBaseName.length() != 0 && columns == 1 && rows == 1)
							numbering = sheetBaseName;
						else {
							String stub = String.format("%d", Integer.valueOf(sheetIndex));
							if (sheetBaseName.length() == 0)
								sheetBaseName = "Page";
							numbering = sheetBaseName + stub;
						}

						// A non-empty result of assignUniqueName replaces the generated name;
						// either way one name is added for this sheet.
						String uniqueName = shape.assignUniqueName(usedNames, numbering);
						if (uniqueName.length() != 0)
							sheetNameRefs.add(uniqueName);
						else
							sheetNameRefs.add(numbering);

						// Sheet path and tab name use the three-digit sheet number, so sheetIndex
						// 12 gives 'Sheet012'.
						sheetPath = String.format("%s.files/Sheet%03d", baseName2, Integer.valueOf(sheetIndex));
						sheetName = String.format("Sheet%03d", Integer.valueOf(sheetIndex));

						if (mode == 1) {
							if (singleSheet) {
								xlsWriter = new FlowPaginator(settings, host, filesFolder, sheetName);
							}
							else {
								xlsWriter = new HtmlSheetExporter(settings, host, filesFolder, sheetName);
							}
							xlsWriter.setGap(settings.getScaleX(), settings.getScaleY());

							// The single page is collected with newSheet and written at once, so
							// the writer is disposed before the next page is visited.
							xlsWriter.collectCells(shape, width, height, newSheet);
						}
						else if (mode == 2) {
							pageWriter  = new SheetExporter(settings, host, filesFolder, sheetName);
							pageWriter.addCells(shape, width, height, newSheet);
						}
						else if (mode == 3) {
							cellWriter  = new ColumnGrouper(settings, host, filesFolder, sheetName);
							cellWriter.addCells(shape, width, height, newSheet);
						}

						if (mode == 1) {
							if (xlsWriter.hasContent()) {

								started = true;
								xlsWriter.setSizeMetrics(pageSetup.getPositionCopy());

								xlsWriter.write(stringPool, linkPool, imagePool, pagePool, htmlParts, shape, book, pageNames, orderRows, orderCols, horizontal);

								sheetFiles.add(sheetPath);
							}

							xlsWriter.dispose();
							xlsWriter = null;
						}
						else if (mode == 2) {
							if (pageWriter.isEnabled()) {

								started = true;
								pageWriter.writeSheet(stringPool, linkPool, imagePool, shape, book, pageNames, orderRows, orderCols, horizontal);

								sheetFiles.add(sheetPath);
							}

							pageWriter.dispose();
							pageWriter = null;
						}
						else if (mode == 3) {
							if (cellWriter.isEnabled()) {

								started = true;
								cellWriter.writeSheet(stringPool, linkPool, imagePool, shape, book, pageNames, orderRows, orderCols, horizontal);

								sheetFiles.add(sheetPath);
							}

							cellWriter.dispose();
							cellWriter = null;
						}

						sheetIndex++;
						pageCount++;
					} else {
						// 사용자가 지정한 이름이 아니라면, 시트번호를 지정한다.
						String altName = "";
						// Ordinary page: it is named, rendered and written as its own sheet, and
						// sheetIndex advances once.
						String numbering;

						if (sheetBaseName.length() != 0 && columns == 1 && rows == 1)
							numbering = sheetBaseName;
						else {
							String stub = String.format("%d", Integer.valueOf(sheetIndex));
							if (sheetBaseName.length() == 0)
								sheetBaseName = "Page";
							numbering = sheetBaseName + stub;
						}

						String uniqueName = shape.assignUniqueName(usedNames, numbering);
						if (uniqueName.length() != 0)
							sheetNameRefs.add(uniqueName);
						else
							sheetNameRefs.add(numbering);

						sheetPath = String.format("%s.files/Sheet%03d", baseName2, Integer.valueOf(sheetIndex));
						sheetName = String.format("Sheet%03d", Integer.valueOf(sheetIndex));

						if (mode == 1) {
							if (singleSheet) {
								xlsWriter = new FlowPaginator(settings, host, filesFolder, sheetName);
							}
							else {
								xlsWriter = new HtmlSheetExporter(settings, host, filesFolder, sheetName);
							}
							xlsWriter.setGap(settings.getScaleX(), settings.getScaleY());

							xlsWriter.collectCells(shape, width, height, newSheet);
						}
						else if (mode == 2) {
							pageWriter  = new SheetExporter(settings, host, filesFolder, sheetName);
							pageWriter.addCells(shape, width, height, newSheet);
						}
						else if (mode == 3) {
							cellWriter  = new ColumnGrouper(settings, host, filesFolder, sheetName);
							cellWriter.addCells(shape, width, height, newSheet);
						}

						if (mode == 1) {
							if (xlsWriter.hasContent()) {

								started = true;
								xlsWriter.setSizeMetrics(pageSetup.getPositionCopy());

								xlsWriter.write(stringPool, linkPool, imagePool, pagePool, htmlParts, shape, book, pageNames, orderRows, orderCols, horizontal);

								sheetFiles.add(sheetPath);
							}

							xlsWriter.dispose();
							xlsWriter = null;
						}
						else if (mode == 2) {
							if (pageWriter.isEnabled()) {

								started = true;
								pageWriter.writeSheet(stringPool, linkPool, imagePool, shape, book, pageNames, orderRows, orderCols, horizontal);

								sheetFiles.add(sheetPath);
							}

							pageWriter.dispose();
							pageWriter = null;
						}
						else if (mode == 3) {
							if (cellWriter.isEnabled()) {

								started = true;
								cellWriter.writeSheet(stringPool, linkPool, imagePool, shape, book, pageNames, orderRows, orderCols, horizontal);

								sheetFiles.add(sheetPath);
							}

							cellWriter.dispose();
							cellWriter = null;
						}

						sheetIndex++;
					}
				}
			}

			releaseCellFlags(columns);
		}
		else {
			// Default order: rows outer and columns inner, one sheet per flagged page, otherwise
			// the same steps as sheet order 1, with the tallest column fixing the row range.
			int maxRows = 0;
			int pageCount = 1;
			int partIndex = 1;
			String basePath = originalPath;

			for (int i = 0; i < columns; i++) {
				int rows = model.getRowSize(i);
				if (maxRows < rows)
					maxRows = rows;
			}

			initCellFlags(columns, maxRows);

			for (int row = 0; row < maxRows; row++) {
				for (int col = 0; col < columns; col++) {
					// 다음 페이지가 출력대상인지 알아본다
					if (!((BooleanArray) cellFlags.get(col)).get(row))
						continue;

					// As above, newSheet marks only the first sheet of the whole export.
					boolean newSheet = sheetIndex == 1;
					shape = book.getPageAtPosition(col, row, false);
					if (shape == null)
						continue;

					book.cachePage(shape);

					if (pageSetup == null || pageSetup != shape.getLayout()) {
						pageSetup = shape.getLayout();
					}

					String orderRows = shape.getPrintTitleRows();
					String orderCols = shape.getPrintTitleColumns();
					boolean horizontal = OZ.compareIgnoreCase(shape.getPageOrderValue(), "OverThenDown") == 0;

					double width = pageSetup.getBounds().left;
					double height = pageSetup.getBounds().top;

					int y = pageSetup.getRect().y;

					String exportedName = shape.buildExportName(4, baseName, prevName);

					// Same export-name boundary as sheet order 1: a pending writer is flushed, the
					// archive written and listed, and per-file state reset.
					if (!OZ.isNullOrEmpty(exportedName) && (!splitPages || sheetIndex <= 1)) {
						if (!newSheet) {
							if (mode == 1 && xlsWriter != null) {
								if (xlsWriter.hasContent()) {

									started = true;
									xlsWriter.setSizeMetrics(pageSetup.getPositionCopy());

									xlsWriter.write(stringPool, linkPool, imagePool, pagePool, htmlParts, shape, book, pageNames, orderRows, orderCols, horizontal);

									sheetFiles.add(sheetPath);
								}

								xlsWriter.dispose();
								xlsWriter = null;
							}
							else if (mode == 2 && pageWriter != null) {
								if (pageWriter.isEnabled()) {

									started = true;
									pageWriter.writeSheet(stringPool, linkPool, imagePool, shape, book, pageNames, orderRows, orderCols, horizontal);

									sheetFiles.add(sheetPath);
								}

								pageWriter.dispose();
								pageWriter = null;
							}
							else if (mode == 3 && cellWriter != null) {
								if (cellWriter.isEnabled()) {

									started = true;
									cellWriter.writeSheet(stringPool, linkPool, imagePool, shape, book, pageNames, orderRows, orderCols, horizontal);

									sheetFiles.add(sheetPath);
								}

								cellWriter.dispose();
								cellWriter = null;
							}

							writeArchive(prevName, stringPool, linkPool, imagePool);
							FileUtil.removeFile(filesFolder);
							fileList.append(dirPrefix + prevName + (nxlFormat ? ".nxl" : cellFormat ? ".cell" : ".xls"));
							stringPool = new StringMap();
							linkPool = new StringMap();
							imagePool = new StringMap();
							pageNames = new ObjectList(String.class);
							pagePool = new StringMap();
							sheetFiles.clear();
							sheetNameRefs.clear();
							usedNames.clear();
							sheetBaseName = defaultName;
							started = false;

							if (mode == 1) {
								if (singleSheet) {
									xlsWriter = new FlowPaginator(settings, host, filesFolder, sheetName);
								}
								else {
									xlsWriter = new HtmlSheetExporter(settings, host, filesFolder, sheetName);
								}
								xlsWriter.setGap(settings.getScaleX(), settings.getScaleY());
							}
							else if (mode == 2) {
								pageWriter  = new SheetExporter(settings, host, filesFolder, sheetName);
							}
							else if (mode == 3) {
								cellWriter  = new ColumnGrouper(settings, host, filesFolder, sheetName);
							}
						}

						prevName = shape.getPrintFileName(4) + exportedName;
						baseName2 = shape.uniqueFileName(exportedName, usedNames1, dirPrefix, xlsxMode ? 0x8_0000 : 4);
						filesFolder = "";
					}

					if (OZ.isNullOrEmpty(filesFolder)) {
						filesFolder = String.format("%s\\%s.files", parentDir, baseName2);
						FileUtil.mkdirs(filesFolder);
						String.format("%s.files/Sheet%03d", baseName2, Integer.valueOf(sheetIndex));
					}

					// Part split in row-major order; the new part path and companion folder are
					// derived exactly as in sheet order 1.
					if (pageCount > 4096) {
						writeArchive(baseName2, stringPool, linkPool, imagePool);
						FileUtil.removeFile(filesFolder);
						fileList.append(filePath);
						stringPool = new StringMap();
						linkPool = new StringMap();
						imagePool = new StringMap();
						pagePool = new StringMap();
						sheetFiles.clear();
						pageNames = new ObjectList(String.class);
						sheetNameRefs.clear();
						usedNames.clear();
						sheetBaseName = defaultName;
						started = false;

						// 분할 파일은 원본 경로에 -번호를 붙여 만든다
						filePath = basePath;
						int dotLocation = filePath.lastIndexOf('.');

						String number = String.format("-%d", Integer.valueOf(partIndex));
						String suffix = number + OZ.substringFrom(filePath, dotLocation);
						filePath = OZ.replaceText(filePath, extension, suffix);

						partIndex++;

						int slashLocation = filePath.lastIndexOf('\\');
						parentDir = OZ.safeSubstring(filePath, 0, slashLocation);
						String partName = OZ.safeSubstring(filePath, slashLocation + 1, filePath.length());
						baseName2 = OZ.safeSubstring(partName, 0, partName.indexOf("."));
						String partPath = filePath;

						filesFolder = String.format("%s\\%s.files", parentDir, baseName2);
						FileUtil.mkdirs(filesFolder);

						pageCount = 1;

						// 사용자가 지정한 이름이 아니라면, 시트번호를 지정한다.
						String altName = "";
						String numbering;

						// Here the bare base name needs a single column and a maxRows of 1.
						if (sheetBaseName.length() != 0 && columns == 1 && maxRows == 1)
							numbering = sheetBaseName;
						else {
							String stub = String.format("%d", Integer.valueOf(sheetIndex));
							if (sheetBaseName.length() == 0)
								sheetBaseName = "Page";
							numbering = sheetBaseName + stub;
						}

						// A name from assignUniqueName replaces the generated one, and one entry
						// is added to sheetNameRefs for the sheet.
						String customName1 = shape.assignUniqueName(usedNames, numbering);
						if (customName1.length() != 0)
							numbering = customName1;

						sheetNameRefs.add(numbering);

						sheetPath = String.format("%s.files/Sheet%03d", baseName2, Integer.valueOf(sheetIndex));
						sheetName = String.format("Sheet%03d", Integer.valueOf(sheetIndex));

						if (mode == 1) {
							if (singleSheet) {
								xlsWriter = new FlowPaginator(settings, host, filesFolder, sheetName);
							}
							else {
								xlsWriter = new HtmlSheetExporter(settings, host, filesFolder, sheetName);
							}
							xlsWriter.setGap(settings.getScaleX(), settings.getScaleY());

							xlsWriter.collectCells(shape, width, height, newSheet);
						}
						else if (mode == 2) {
							pageWriter  = new SheetExporter(settings, host, filesFolder, sheetName);
							pageWriter.addCells(shape, width, height, newSheet);
						}
						else if (mode == 3) {
							cellWriter  = new ColumnGrouper(settings, host, filesFolder, sheetName);
							cellWriter.addCells(shape, width, height, newSheet);
						}

						if (mode == 1) {
							if (xlsWriter.hasContent()) {

								started = true;
								xlsWriter.setSizeMetrics(pageSetup.getPositionCopy());

								xlsWriter.write(stringPool, linkPool, imagePool, pagePool, htmlParts, shape, book, pageNames, orderRows, orderCols, horizontal);

								sheetFiles.add(sheetPath);
							}

							xlsWriter.dispose();
							xlsWriter = null;
						}
						else if (mode == 2) {
							if (pageWriter.isEnabled()) {

								started = true;
								pageWriter.writeSheet(stringPool, linkPool, imagePool, shape, book, pageNames, orderRows, orderCols, horizontal);

								sheetFiles.add(sheetPath);
							}

							pageWriter.dispose();
							pageWriter = null;
						}
						else if (mode == 3) {
							if (cellWriter.isEnabled()) {

								started = true;
								cellWriter.writeSheet(stringPool, linkPool, imagePool, shape, book, pageNames, orderRows, orderCols, horizontal);

								sheetFiles.add(sheetPath);
							}

							cellWriter.dispose();
							cellWriter = null;
						}

						sheetIndex++;
						pageCount++;
					} else {
						// 사용자가 지정한 이름이 아니라면, 시트번호를 지정한다.
						String altName = "";
						String numbering;

						if (sheetBaseName.length() != 0 && columns == 1 && maxRows == 1)
							numbering = sheetBaseName;
						else {
							String stub = String.format("%d", Integer.valueOf(sheetIndex));
							if (sheetBaseName.length() == 0)
								sheetBaseName = "Page";
							numbering = sheetBaseName + stub;
						}

						String customName1 = shape.assignUniqueName(usedNames, numbering);
						if (customName1.length() != 0)
							numbering = customName1;

						sheetNameRefs.add(numbering);

						sheetPath = String.format("%s.files/Sheet%03d", baseName2, Integer.valueOf(sheetIndex));
						sheetName = String.format("Sheet%03d", Integer.valueOf(sheetIndex));

						if (mode == 1) {
							if (singleSheet) {
								xlsWriter = new FlowPaginator(settings, host, filesFolder, sheetName);
							}
							else {
								xlsWriter = new HtmlSheetExporter(settings, host, filesFolder, sheetName);
							}
							xlsWriter.setGap(settings.getScaleX(), settings.getScaleY());

							xlsWriter.collectCells(shape, width, height, newSheet);
						}
						else if (mode == 2) {
							pageWriter  = new SheetExporter(settings, host, filesFolder, sheetName);
							pageWriter.addCells(shape, width, height, newSheet);
						}
						else if (mode == 3) {
							cellWriter  = new ColumnGrouper(settings, host, filesFolder, sheetName);
							cellWriter.addCells(shape, width, height, newSheet);
						}

						if (mode == 1) {
							if (xlsWriter.hasContent()) {

								started = true;
								xlsWriter.setSizeMetrics(pageSetup.getPositionCopy());

								xlsWriter.write(stringPool, linkPool, imagePool, pagePool, htmlParts, shape, book, pageNames, orderRows, orderCols, horizontal);

								sheetFiles.add(sheetPath);
							}

							xlsWriter.dispose();
							xlsWriter = null;
						}
						else if (mode == 2) {
							if (pageWriter.isEnabled()) {

								started = true;
								pageWriter.writeSheet(stringPool, linkPool, imagePool, shape, book, pageNames, orderRows, orderCols, horizontal);

								sheetFiles.add(sheetPath);
							}

							pageWriter.dispose();
							pageWriter = null;
						}
						else if (mode == 3) {
							if (cellWriter.isEnabled()) {

								started = true;
								cellWriter.writeSheet(stringPool, linkPool, imagePool, shape, book, pageNames, orderRows, orderCols, horizontal);

								sheetFiles.add(sheetPath);
							}

							cellWriter.dispose();
							cellWriter = null;
						}

						sheetIndex++;
					}
				}
			}

			releaseCellFlags(columns);
		}

		// Without splitPages the last file is written here under baseName2 and listed. With it,
		// the path is listed only when no file was listed yet, baseName is aligned with baseName2,
		// and dispose writes the archive later.
		if (!splitPages) {
			writeArchive(baseName2, stringPool, linkPool, imagePool);
			FileUtil.removeFile(filesFolder);
			fileList.add(filePath);
		}
		else if (fileList.count() == 0) {
			baseName = baseName2;
			fileList.add(filePath);
		}

		return true;
	}

	/**
	 * Refills props from one page. Title rows, title columns and page order are always copied; in
	 * xlsx mode the background image is too, along with the dpi, margin mode and page column
	 * values stored as size, offset and angle. Print range values come from the page's fit-to-page
	 * settings when the output is xlsx and the page is compressed, and from the settings' page
	 * range otherwise; they reach setPrintRange through applyPageSettings.
	 */
	private void copyPageProperties(ReportPage shape, ShapeProperties2 props) {
		props.reset();

		props.setPrintTitleRows(shape.getPrintTitleRows());
		props.setPrintTitleColumns(shape.getPrintTitleColumns());
		props.setPageOrder(shape.getPageOrderValue());

		if (xlsxMode) {
			props.setBackgroundImage(shape.getBackgroundImage());
			props.setSize(shape.getExportDpi());
			props.setOffset(shape.getMarginMode());
			props.setAngle(shape.getPageColumns());
		}

		if (xlsxMode && shape.isCompressed()) {
			props.setSelected(shape.isFitToPage());
			props.setDepth(shape.getFitToWidth());
			props.setStride(shape.getFitToHeight());
		}
		else {
			props.setSelected(settings.isRangeSelected());
			props.setDepth(settings.getPageRangeStart());
			props.setStride(settings.getPageRangeEnd());
		}
	}

	/**
	 * Binary path. Creates the archive writer when missing and walks the flagged pages in the same
	 * three orders as exportSheets, but each sheet goes straight into archive: applyPageSettings
	 * writes its setup and marks the file started, then the layout writer writes its rows. At each
	 * export-name boundary finishOutput closes the current file and writeStringRecord opens the
	 * next. Any close failure disposes the owned archive and returns false.
	 */
	private boolean exportPaged(ShapeProperties2 props) {

		ReportPage shape = null;
		int createdCount = 0;
		final int normal_type_bottom;

		// Row limit per sheet: 1,048,576 rows for xlsx, 65,536 otherwise.
		if (xlsxMode) {
			// 엑셀2007
			normal_type_bottom = 1048576;
		}
		else {
			normal_type_bottom = 65536;
		}

		if (book.getContentHeight(false) < 1) {
			ErrorReporter.reportCode(1020130000, 1020130001);
			return false;
		}

		try {
			// The archive is created only once and reused by later calls on this exporter.
			if (archive == null) {
				archive = WriterFactory.create(xlsxMode);
			}
		} catch(BarcodeException be) {
			archive = null;
		}

		// Marks the archive as owned, so it is disposed when a close fails or after the last file.
		ownsWriter = true;
		offset = -1;
		// Archive record count taken right after the current file was opened, passed to every
		// writer's write call.
		int recordSize = 0;
		// prevName is the sheet name handed to applyPageSettings, while prevName2 is the last
		// export name given to buildExportName.
		String prevName = "";
		// Lets applyPageSettings fall back to the settings image; it is false only for compressed
		// pages in xlsx output.
		boolean useDefaultImage = true;
		int sheetCount = 0;
		Object margin = null;
		PageItem pageSetup = null;
		String prevName2 = "";
		StringMap usedNames1 = new StringMap();

		PageModel model = book.getPageState(false);
		int columns = model.getRowCount();

		// Layout 2: one sheet per page row, as in exportSheets.
		if (settings.getSheetLayout() == 2) {
			int maxRows = 0;
			for (int i = 0; i < columns; i++) {
				int rows = model.getRowSize(i);
				if (maxRows < rows)
					maxRows = rows;
			}

			ObjectList cells = buildCellMap();
			if (cells == null) {
				if ((SessionState.current().exportMode & 0x40_2000) == 0x40_2000)
					return true;

				ErrorReporter.reportCode(1020040000, 1020220001);
				return false;
			}
			initCellFlagsWithMap(columns, maxRows, cells);

			boolean exported = false;
			for (int row1 = 0; row1 < maxRows; row1++) {
				// A new layout writer for each row's sheet.
				if (mode == 1) {
					if (singleSheet) {
						columnWriter = new ShapePager(settings, host, xlsxMode);
					}
					else {
						columnWriter = new PageLayout(settings, host, xlsxMode);
					}
					columnWriter.setGridSize(settings.getScaleX(), settings.getScaleY());
				} else if (mode == 2) {
					sheetWriter = new CellLayout(settings, host, xlsxMode);
				} else if (mode == 3) {
					htmlWriter = new BreakCalculator(settings, host, xlsxMode);
				}

				int createCellCount = 0;
				int y = 0;
				int createRowCount = 0;
				int depth = 0;
				boolean named = false;
				String collectionTitleRows = "";
				boolean some = false;

				// 출력 페이지 구해서 모두 출력!!
				for (int col = 0; col < columns; col++) {
					if (!((BooleanArray) cellFlags.get(col)).get(row1 )) 
						continue;
					
					some = true;
					boolean first = createCellCount == 0;
					shape = book.getPageAtPosition(col, row1, false);
					if (shape == null)
						continue;

					book.cachePage(shape);

					if (pageSetup == null || pageSetup != shape.getLayout()) {
						pageSetup = shape.getLayout();
					}
					if (pageScale == -1) {
						readPageSetup(pageSetup);
					}
					// The first page of a sheet loads its properties into props and decides the
					// default-image fallback for that sheet.
					if (first) {
						copyPageProperties(shape, props);
						if (xlsxMode && shape.isCompressed())
							useDefaultImage = false;
						else
							useDefaultImage = true;						
					}

					double width = pageSetup.getBounds().left;
					double height = pageSetup.getBounds().top;

					int pageY = pageSetup.getRect().y;

					String name = shape.buildExportName(4, baseName, prevName2);
					// File boundary: the sheet in progress is written and finishOutput closes the
					// file before the next path is opened; with splitPages only the first export
					// name counts.
					if (!OZ.isNullOrEmpty(name) && (!splitPages || !exported)) {
						exported = true;
						prevName2 = name;

						if (!first) {
							if (mode == 1) {
								if (columnWriter.isEnabled()) {
									columnWriter.setCallback(pageSetup.getPositionCopy());

									// applyPageSettings must come before the rows, because it
									// writes the sheet setup and sets started, which finishOutput
									// requires.
									applyPageSettings(archive, prevName, pageSetup, props, useDefaultImage);
									columnWriter.writeRows(archive, recordSize, shape, book);
								}

								columnWriter = null;
							} else if (mode == 2) {
								if (sheetWriter.isEnabled()) {

									applyPageSettings(archive, prevName, pageSetup, props, useDefaultImage);
									sheetWriter.writeShapes(archive, recordSize, shape, book);
								}

								sheetWriter = null;
							} else if (mode == 3) {
								if (htmlWriter.isEnabled()) {

									applyPageSettings(archive, prevName, pageSetup, props, useDefaultImage);
									htmlWriter.writeShapes(archive, recordSize, shape, book);
								}

								htmlWriter = null;
							}

							if (!finishOutput(archive)) {
								if (archive != null && ownsWriter) {
									archive.dispose();
									archive = null;
								}
								return false;
							}

							// Per-file naming state is cleared and the closed path listed before
							// the next file begins.
							usedNames.clear();
							started = false;
							fileList.add(filePath);
							sheetBaseName = defaultName;
						}

						// The new path is dirPrefix plus a unique name plus the original
						// extension: dirPrefix 'C:/out/', unique name 'East' and '.xls' give
						// 'C:/out/East.xls'.
						String uniqueName = shape.uniqueFileName(name, usedNames1, dirPrefix, xlsxMode ? 0x8_0000 : 4);
						String newPath = dirPrefix + uniqueName + extension;
						// With splitPages the new path is opened in the archive only on the first
						// sheet; later pages keep writing to the current file.
						if (!splitPages || sheetIndex <= 1) {
							filePath = newPath;
							archive.writeStringRecord(filePath);
							archive.setItalic(settings.isPrintGridlines());

							applySheetNames(shape, archive);
						}

						recordSize = archive.getRecordCount();

						// The old writer was dropped when the sheet was flushed, so a new one is
						// created for the rest of this row.
						if (!first) {
							if (mode == 1) {
								if (singleSheet) {
									columnWriter = new ShapePager(settings, host, xlsxMode);
								}
								else {
									columnWriter = new PageLayout(settings, host, xlsxMode);
								}
								columnWriter.setGridSize(settings.getScaleX(), settings.getScaleY());
							}
							else if (mode == 2) {
								sheetWriter = new CellLayout(settings, host, xlsxMode);
							}
							else if (mode == 3) {
								htmlWriter = new BreakCalculator(settings, host, xlsxMode);
							}
						}

						createCellCount = 0;
						y = 0;
						depth = 0;
					}

					// 사용자가 지정한 이름이 아니라면, 시트번호를 지정한다.
					String customName = "";
					String altName = "";
					String numbering;

					// Generated sheet name as in exportSheets: the bare base name for a single
					// page row, else the base plus the sheet number, with 'Col' for an empty base.
					if (sheetBaseName.length() != 0 && maxRows == 1)
						numbering = sheetBaseName;
					else {
						String stub = String.format("%d", Integer.valueOf(sheetIndex));
						if (sheetBaseName.length() == 0)
							sheetBaseName = "Col";
						numbering = sheetBaseName + stub;
					}

					boolean identical = shape.hasCustomName(collectionTitleRows);
					
					// Collision handling: an existing 'Col2' becomes 'Col2_1', and the counter is
					// kept in usedNames.
					if (!identical && first) {
						if (usedNames.containsKey(numbering)) {
							// exist sheet name!!! -> modify sheet name
							int num = (Integer) usedNames.get(numbering);
							usedNames.put(numbering, ++num);
							numbering += "_" + OZ.toStringOf(Integer.valueOf(num));
							usedNames.put(numbering, 0);
						} else {
							usedNames.put(numbering, 0);
						}
					}

					// A custom name writes out the pages gathered so far unless this is the first
					// page, becomes the next sheet's name, and reloads props from this page.
					if (identical) {
						// 사용자가 지정한 이름을 유니크하게 확보한다
						StringRef nameRef = new StringRef("");
						customName = shape.assignUniqueNameTo(usedNames, numbering, nameRef);

						if (customName.length() != 0) {
							collectionTitleRows = (String) nameRef.value;
							
							if (!first) {
								if (mode == 1) {
									if (columnWriter.isEnabled()) {
										
										applyPageSettings(archive, prevName, pageSetup, props, useDefaultImage);
										columnWriter.setCallback(pageSetup.getPositionCopy());
										columnWriter.writeRows(archive, recordSize, shape, book);
									}
								}
								else if (mode == 2) {
									if (sheetWriter.isEnabled()) {
										
										applyPageSettings(archive, prevName, pageSetup, props, useDefaultImage);
										sheetWriter.writeShapes(archive, recordSize, shape, book);
									}
								}
								else if (mode == 3 && htmlWriter.isEnabled()) {
									
									applyPageSettings(archive, prevName, pageSetup, props, useDefaultImage);
									htmlWriter.writeShapes(archive, recordSize, shape, book);
								}
							}

							prevName = customName;

							// 다음 페이지의 속성을 읽어둔다
							copyPageProperties(shape, props);
							
							if (xlsxMode && shape.isCompressed())
								useDefaultImage = false;
							else
								useDefaultImage = true;

							named = true;
						} else if (!named && !overflowed) {
							prevName = numbering;
							collectionTitleRows = "";
						}
					}
					else if (!named && !overflowed) {
						if (first)
							prevName = numbering;
						collectionTitleRows = "";
					}

					if (customName.length() != 0) {
						if (mode == 1) {
							if (singleSheet) {
								columnWriter = new ShapePager(settings, host, xlsxMode);
							}
							else {
								columnWriter = new PageLayout(settings, host, xlsxMode);
							}
							columnWriter.setGridSize(settings.getScaleX(), settings.getScaleY());
						}
						else if (mode == 2) {
							sheetWriter = new CellLayout(settings, host, xlsxMode);
						}
						else if (mode == 3) {
							htmlWriter = new BreakCalculator(settings, host, xlsxMode);
						}

						createRowCount++;
						createCellCount = 0;
						y = 0;
						depth = 0;
					}

					// Rows are counted before placement so the limit check can move the page;
					// fit-to-page adds one row per page in mode 1.
					if (mode == 1) {
						book.cachePage(shape);
						y += columnWriter.countRowBreaks(shape, width, height);
						if (settings.isFitToPage2())
							y++;
					} else if (mode == 2) {
						book.cachePage(shape);
						y += sheetWriter.countOccupiedCells(shape, width, height);
					} else if (mode == 3) {
						book.cachePage(shape);
						y += htmlWriter.countOccupiedCells(shape, width, height);
					}

					// 각 시트의 최대 행 제한
					if (y < normal_type_bottom) {

						// Below the limit the page is placed; in mode 1 with separate sheets it
						// goes at the running depth.
						createCellCount++;

						switch (mode) {
							case 1: {
								if (singleSheet) {
									columnWriter.layoutPage(shape, width, height, pageY, createCellCount, first);
									break;
								}
								columnWriter.layoutPage(shape, width, height, depth, createCellCount, first);
								// 첫 그룹의 열 위치를 열 너비로 옮긴다
								FloatArray group = columnWriter.columnEdges();
								// With column widths and alignment both enabled, the writer's
								// column edges become its columnWidths; under scaleToFit each is
								// reduced by height, so edges 10 and 50 with height 20 give -10
								// and 30.
								if (settings.isUseColumnWidths() && settings.isAlignColumns()) {
									columnWriter.columnWidths.clear();
									for (int i = 0; i < group.size(); i++) {
										float position = group.get(i);
										if (scaleToFit)
											position = (float) (position - height);
										columnWriter.columnWidths.add(position);
									}
									group.clear();
								}
								break;
							}
							case 2:
								sheetWriter.collectShapesWithOffset(shape, width, height, pageY, createCellCount, first);
								break;
							case 3:
								htmlWriter.collectShapesWithOffset(shape, width, height, pageY, createCellCount, first);
								break;
							default:
								break;
						}
					} else {
						// At the limit the full sheet is written, a new writer takes over, and the
						// page becomes its first page. The split sheet is named base plus sheet
						// and split numbers, e.g. 'Col2-1', and overflowed keeps that name until
						// applyPageSettings clears it.
						if (mode == 1) {
							if (columnWriter.isEnabled()) {

								applyPageSettings(archive, prevName, pageSetup, props, useDefaultImage);
								columnWriter.setCallback(pageSetup.getPositionCopy());								
								columnWriter.writeRows(archive, recordSize, shape, book);
							}

							columnWriter = null;
						} else if (mode == 2) {
							if (sheetWriter.isEnabled()) {

								applyPageSettings(archive, prevName, pageSetup, props, useDefaultImage);
								sheetWriter.writeShapes(archive, recordSize, shape, book);
							}

							sheetWriter = null;
						} else if (mode == 3) {
							if (htmlWriter.isEnabled()) {

								applyPageSettings(archive, prevName, pageSetup, props, useDefaultImage);
								htmlWriter.writeShapes(archive, recordSize, shape, book);
							}

							htmlWriter = null;
						}

						if (mode == 1) {
							if (singleSheet) {
								columnWriter = new ShapePager(settings, host, xlsxMode);
							}
							else {
								columnWriter = new PageLayout(settings, host, xlsxMode);
							}
							columnWriter.setGridSize(settings.getScaleX(), settings.getScaleY());
						}
						else if (mode == 2) {
							sheetWriter = new CellLayout(settings, host, xlsxMode);
						}
						else if (mode == 3) {
							htmlWriter = new BreakCalculator(settings, host, xlsxMode);
						}

						createRowCount++;

						String baseName3 = String.format("%d-%d", Integer.valueOf(sheetIndex), Integer.valueOf(createRowCount));
						if (OZ.isNullOrEmpty(sheetBaseName))
							sheetBaseName = "Col";
						prevName = sheetBaseName + baseName3;

						overflowed = true;

						createCellCount = 0;
						y = 0;
						depth = 0;

						if (shape == null)
							continue;

						book.cachePage(shape);

						if (mode == 1) {
							book.cachePage(shape);
							y += columnWriter.countRowBreaks(shape, width, height);
							if (settings.isFitToPage2())
								y++;
						} else if (mode == 2) {
							book.cachePage(shape);
							y += sheetWriter.countOccupiedCells(shape, width, height);
						} else if (mode == 3) {
							book.cachePage(shape);
							y += htmlWriter.countOccupiedCells(shape, width, height);
						}

						createCellCount++;
						if (mode == 1 && singleSheet)
							columnWriter.layoutPage(shape, width, height, pageY, createCellCount, first);
						else if (mode == 1 && !singleSheet)
							columnWriter.layoutPage(shape, width, height, depth, createCellCount, first);
						else if (mode == 2)
							sheetWriter.collectShapesWithOffset(shape, width, height, pageY, createCellCount, first);
						else if (mode == 3)
							htmlWriter.collectShapesWithOffset(shape, width, height, pageY, createCellCount, first);
					}

					// 페이지들간 간격을 감안해서 좌표를 변경한다
					depth += pageY - 30;
					// depth has just grown by the page's y minus 30, and under scaleToFit it is
					// also reduced by the layout's top and bottom bounds.
					if (scaleToFit)
						depth = (int) (depth - (pageSetup.getBounds().top + pageSetup.getBounds().bottom));
				}

				// The sheet still open after the last column is written when any page on the row
				// was flagged.
				if (some && mode == 1) {
					if (columnWriter.isEnabled()) {
						
						applyPageSettings(archive, prevName, pageSetup, props, useDefaultImage);
						columnWriter.setCallback(pageSetup.getPositionCopy());
						columnWriter.writeRows(archive, recordSize, shape, book);
					}

					columnWriter = null;
				} else if (some && mode == 2) {
					if (sheetWriter.isEnabled()) {

						applyPageSettings(archive, prevName, pageSetup, props, useDefaultImage);
						sheetWriter.writeShapes(archive, recordSize, shape, book);
					}

					sheetWriter = null;
				} else if (some && mode == 3) {
					if (htmlWriter.isEnabled()) {

						applyPageSettings(archive, prevName, pageSetup, props, useDefaultImage);
						htmlWriter.writeShapes(archive, recordSize, shape, book);
					}

					htmlWriter = null;
				}

				int lastCol = 0;
				sheetIndex++;
			}
			
			releaseCellFlags(columns);
		} else if (settings.getSheetOrder() == 1) {
			// Sheet order 1 in the binary path: one sheet per flagged page, columns outer, with
			// createCellCount and prevIndex1 driving '-N' part files.
			int createCellCount = 1;
			int prevIndex1 = 1;
			String basePath = filePath;

			initCellFlagsPerColumn(columns);

			for (int col = 0; col < columns; col++) {
				int rows = model.getRowSize(col);

				for (int row1 = 0; row1 < rows; row1++) {
					// 다음 페이지가 출력대상인지 알아본다
					if (!((BooleanArray) cellFlags.get(col)).get(row1))
						continue;

					// newSheet is true only while no sheet has been numbered yet.
					boolean newSheet = sheetIndex == 1;
					shape = book.getPageAtPosition(col, row1, false);
					if (shape == null)
						continue;

					book.cachePage(shape);

					if (pageSetup == null || pageSetup != shape.getLayout()) {
						pageSetup = shape.getLayout();
					}

					// Unlike layout 2, paper setup and props are reloaded for every page, because
					// each page is a sheet.
					readPageSetup(pageSetup);

					// 다음 페이지의 속성을 읽어둔다
					copyPageProperties(shape, props);
					boolean useDefaultPicture;
					if (xlsxMode && shape.isCompressed())
						useDefaultPicture = false;
					else
						useDefaultPicture = true;

					double width = pageSetup.getBounds().left;
					double height = pageSetup.getBounds().top;

					int y = pageSetup.getRect().y;

					String exportedName = shape.buildExportName(4, baseName, prevName2);

					// Export-name boundary: a writer still holding the previous page is written
					// under a name built for the current sheetIndex, then the file is closed and
					// the new path opened.
					if (!OZ.isNullOrEmpty(exportedName) && (!splitPages || sheetIndex <= 1)) {
						prevName2 = exportedName;

						if (!newSheet) {
							String numbering;
							if (!OZ.isNullOrEmpty(sheetBaseName) && columns == 1 && rows == 1)
								numbering = sheetBaseName;
							else {
								String stub = String.format("%d", Integer.valueOf(sheetIndex));
								if (OZ.isNullOrEmpty(sheetBaseName))
									sheetBaseName = "Page";
								numbering = sheetBaseName + stub;
							}

							String customName = shape.assignUniqueName(usedNames, numbering);
							if (customName.length() != 0)
								numbering = customName;

							if (mode == 1) {
								if (columnWriter != null && columnWriter.isEnabled()) {
									columnWriter.setCallback(pageSetup.getPositionCopy());
									
									applyPageSettings(archive, numbering, pageSetup, props, useDefaultPicture);
									columnWriter.writeRows(archive, recordSize, shape, book);
								}

								columnWriter = null;
							} else if (mode == 2) {
								if (sheetWriter != null && sheetWriter.isEnabled()) {
									
									applyPageSettings(archive, numbering, pageSetup, props, useDefaultPicture);
									sheetWriter.writeShapes(archive, recordSize, shape, book);
								}

								sheetWriter = null;
							} else if (mode == 3) {
								if (htmlWriter != null && htmlWriter.isEnabled()) {
									
									applyPageSettings(archive, numbering, pageSetup, props, useDefaultPicture);
									htmlWriter.writeShapes(archive, recordSize, shape, book);
								}

								htmlWriter = null;
							}

							if (!finishOutput(archive)) {
								if (archive != null && ownsWriter) {
									archive.dispose();
									archive = null;
								}
								return false;
							}

							// Naming state for the next file starts fresh, and the closed file's
							// path is listed.
							usedNames.clear();
							started = false;
							fileList.add(filePath);
							sheetBaseName = defaultName;
						}

						String uniqueName = shape.uniqueFileName(exportedName, usedNames1, dirPrefix, xlsxMode ? 0x8_0000 : 4);
						String newPath = dirPrefix + uniqueName + extension;
						if (!splitPages || sheetIndex <= 1) {
							filePath = newPath;
							archive.writeStringRecord(filePath);
							archive.setItalic(settings.isPrintGridlines());

							applySheetNames(shape, archive);
						}
												
						recordSize = archive.getRecordCount();

						if (!newSheet) {
							if (mode == 1) {
								if (singleSheet) {
									columnWriter = new ShapePager(settings, host, xlsxMode);
								}
								else {
									columnWriter = new PageLayout(settings, host, xlsxMode);
								}
								columnWriter.setGridSize(settings.getScaleX(), settings.getScaleY());
							} else if (mode == 2) {
								sheetWriter = new CellLayout(settings, host, xlsxMode);
							} else if (mode == 3) {
								htmlWriter = new BreakCalculator(settings, host, xlsxMode);
							}
						}
					}

					// Part split: the file is closed and listed, and the next part path is the
					// original with '-N' before the extension, so '/out/rep.xls' with prevIndex1 2
					// gives '/out/rep-2.xls'; the page then becomes the first sheet of that part.
					if (createCellCount > 4096) {
						if (!finishOutput(archive)) {
							if (archive != null && ownsWriter) {
								archive.dispose();
								archive = null;
							}
							return false;
						}

						usedNames.clear();
						started = false;						
						fileList.add(filePath);
						sheetBaseName = defaultName;

						// 분할 파일은 원본 경로에 -번호를 붙여 만든다
						filePath = basePath;
						int dotLocation = filePath.lastIndexOf('.');
						String stub = String.format("-%d", Integer.valueOf(prevIndex1));
						String suffix = stub + OZ.substringFrom(filePath, dotLocation);
						filePath = OZ.replaceText(filePath, extension, suffix);

						prevIndex1++;

						if (!splitPages || sheetIndex <= 1) {
							archive.writeStringRecord(filePath);
							archive.setItalic(settings.isPrintGridlines());

							applySheetNames(shape, archive);
						}

						recordSize = archive.getRecordCount();

						createCellCount = 1;
						// 사용자가 지정한 이름이 아니라면, 시트번호를 지정한다.
						String numbering1;

						if (!OZ.isNullOrEmpty(sheetBaseName) && columns == 1 && rows == 1)
							numbering1 = sheetBaseName;
						else {
							String stub1 = String.format("%d", Integer.valueOf(sheetIndex));
							if (OZ.isNullOrEmpty(sheetBaseName))
								sheetBaseName = "Page";
							numbering1 = sheetBaseName + stub1;
						}

						String customName1 = shape.assignUniqueName(usedNames, numbering1);
						if (customName1.length() != 0)
							numbering1 = customName1;

						// The page is laid out as a whole sheet and written at once, and the
						// writer is dropped afterwards.
						if (mode == 1) {
							if (singleSheet) {
								columnWriter = new ShapePager(settings, host, xlsxMode);
							}
							else {
								columnWriter = new PageLayout(settings, host, xlsxMode);
							}
							columnWriter.setGridSize(settings.getScaleX(), settings.getScaleY());
							columnWriter.layoutFlow(shape, width, height, newSheet);
						} else if (mode == 2) {
							sheetWriter = new CellLayout(settings, host, xlsxMode);
							sheetWriter.collectShapes(shape, width, height, newSheet);
						} else if (mode == 3) {
							htmlWriter = new BreakCalculator(settings, host, xlsxMode);
							htmlWriter.collectShapes(shape, width, height, newSheet);
						}
						
						if (mode == 1) {
							if (columnWriter.isEnabled()) {
								columnWriter.setCallback(pageSetup.getPositionCopy());
								applyPageSettings(archive, numbering1, pageSetup, props, useDefaultPicture);
								columnWriter.writeRows(archive, recordSize, shape, book);
							}

							columnWriter = null;
						} else if (mode == 2) {
							if (sheetWriter.isEnabled()) {
								
								applyPageSettings(archive, numbering1, pageSetup, props, useDefaultPicture);
								sheetWriter.writeShapes(archive, recordSize, shape, book);
							}
								
							sheetWriter = null;
						} else if (mode == 3) {
							if (htmlWriter.isEnabled()) {
								
								applyPageSettings(archive, numbering1, pageSetup, props, useDefaultPicture);
								htmlWriter.writeShapes(archive, recordSize, shape, book);
							}

							htmlWriter = null;
						}

						sheetIndex++;
						createCellCount++;
					} else {
						// Ordinary page: a numbered name such as 'Page5', a fresh writer, and one
						// sheet written immediately.
						String numbering;
						if (!OZ.isNullOrEmpty(sheetBaseName) && columns == 1 && rows == 1)
							numbering = sheetBaseName;
						else {
							String stub = String.format("%d", Integer.valueOf(sheetIndex));
							if (OZ.isNullOrEmpty(sheetBaseName))
								sheetBaseName = "Page";
							numbering = sheetBaseName + stub;
						}

						String customName = shape.assignUniqueName(usedNames, numbering);
						if (customName.length() != 0)
							numbering = customName;

						if (mode == 1) {
							if (singleSheet) {
								columnWriter = new ShapePager(settings, host, xlsxMode);
							}
							else {
								columnWriter = new PageLayout(settings, host, xlsxMode);
							}
							columnWriter.setGridSize(settings.getScaleX(), settings.getScaleY());
							columnWriter.layoutFlow(shape, width, height, newSheet);
						} else if (mode == 2) {
							sheetWriter = new CellLayout(settings, host, xlsxMode);
							sheetWriter.collectShapes(shape, width, height, newSheet);
						} else if (mode == 3) {
							htmlWriter = new BreakCalculator(settings, host, xlsxMode);
							htmlWriter.collectShapes(shape, width, height, newSheet);
						}
						
						if (mode == 1) {
							if (columnWriter.isEnabled()) {
								columnWriter.setCallback(pageSetup.getPositionCopy());
								applyPageSettings(archive, numbering, pageSetup, props, useDefaultPicture);
								columnWriter.writeRows(archive, recordSize, shape, book);
							}

							columnWriter = null;
						} else if (mode == 2) {
							if (sheetWriter.isEnabled()) {
								
								applyPageSettings(archive, numbering, pageSetup, props, useDefaultPicture);
								sheetWriter.writeShapes(archive, recordSize, shape, book);
							}
								
							sheetWriter = null;
						} else if (mode == 3) {
							if (htmlWriter.isEnabled()) {
								
								applyPageSettings(archive, numbering, pageSetup, props, useDefaultPicture);
								htmlWriter.writeShapes(archive, recordSize, shape, book);
							}

							htmlWriter = null;
						}

						sheetIndex++;
					}
				}
			}
			releaseCellFlags(columns);
		} else {
			// Default order in the binary path: rows outer, columns inner, one sheet per flagged
			// page, otherwise as in sheet order 1.
			int rows1 = 0;
			int createCellCount = 1;
			int prevIndex1 = 1;
			String basePath = filePath;

			for (int i = 0; i < columns; i++) {
				int rows = model.getRowSize(i);
				if (rows1 < rows)
					rows1 = rows;
			}

			initCellFlags(columns, rows1);

			for (int row1 = 0; row1 < rows1; row1++) {
				for (int col = 0; col < columns; col++) {
					if (!((BooleanArray) cellFlags.get(col)).get(row1))
						continue;

					// As above, only the first sheet of the whole export sees newSheet true.
					boolean newSheet = sheetIndex == 1;
					shape = book.getPageAtPosition(col, row1, false);
					if (shape == null)
						continue;

					book.cachePage(shape);

					if (pageSetup == null || pageSetup != shape.getLayout()) {
						pageSetup = shape.getLayout();
					}

					readPageSetup(pageSetup);

					double width = pageSetup.getBounds().left;
					double height = pageSetup.getBounds().top;

					int y = pageSetup.getRect().y;

					// 다음 페이지의 속성을 읽어둔다
					copyPageProperties(shape, props);

					boolean useDefaultPicture;
					if (xlsxMode && shape.isCompressed())
						useDefaultPicture = false;
					else
						useDefaultPicture = true;

					String self = shape.buildExportName(4, baseName, prevName2);

					if (!OZ.isNullOrEmpty(self) && (!splitPages || sheetIndex <= 1)) {
						prevName2 = self;

						if (!newSheet) {
							String numbering;
							// The bare base name is used only for a one-column report whose
							// tallest column has one row.
							if (!OZ.isNullOrEmpty(sheetBaseName) && columns == 1 && rows1 == 1)
								numbering = sheetBaseName;
							else {
								String stub = String.format("%d", Integer.valueOf(sheetIndex));
								if (OZ.isNullOrEmpty(sheetBaseName))
									sheetBaseName = "Page";
								numbering = sheetBaseName + stub;
							}

							String customName = shape.assignUniqueName(usedNames, numbering);
							if (customName.length() != 0)
								numbering = customName;

							if (mode == 1) {
								if (columnWriter != null && columnWriter.isEnabled()) {
									columnWriter.setCallback(pageSetup.getPositionCopy());
									applyPageSettings(archive, numbering, pageSetup, props, useDefaultPicture);
									columnWriter.writeRows(archive, recordSize, shape, book);
								}
								columnWriter = null;
							}
							else if (mode == 2) {
								if (sheetWriter != null && sheetWriter.isEnabled()) {
									applyPageSettings(archive, numbering, pageSetup, props, useDefaultPicture);
									sheetWriter.writeShapes(archive, recordSize, shape, book);
								}
								sheetWriter = null;
							}
							else if (mode == 3) {
								if (htmlWriter != null && htmlWriter.isEnabled()) {
									applyPageSettings(archive, numbering, pageSetup, props, useDefaultPicture);
									htmlWriter.writeShapes(archive, recordSize, shape, book);
								}
								htmlWriter = null;
							}

							if (!finishOutput(archive)) {
								if (archive != null && ownsWriter) {
									archive.dispose();
									archive = null;
								}
								return false;
							}

							usedNames.clear();
							started = false;
							fileList.add(filePath);
							sheetBaseName = defaultName;
						}

						String uniqueName = shape.uniqueFileName(self, usedNames1, dirPrefix, xlsxMode ? 0x8_0000 : 4);
						String newPath = dirPrefix + uniqueName + extension;
						if (!splitPages || sheetIndex <= 1) {
							filePath = newPath;
							archive.writeStringRecord(filePath);
							archive.setItalic(settings.isPrintGridlines());

							applySheetNames(shape, archive);
						}
						
						recordSize = archive.getRecordCount();

						if (!newSheet) {
							if (mode == 1) {
								if (singleSheet) {
									columnWriter = new ShapePager(settings, host, xlsxMode);
								}
								else {
									columnWriter = new PageLayout(settings, host, xlsxMode);
								}
								columnWriter.setGridSize(settings.getScaleX(), settings.getScaleY());
							}
							else if (mode == 2) {
								sheetWriter = new CellLayout(settings, host, xlsxMode);
							}
							else if (mode == 3) {
								htmlWriter = new BreakCalculator(settings, host, xlsxMode);
							}
						}
					}

					// Part split in row-major order, deriving the '-N' path exactly as in sheet
					// order 1.
					if (createCellCount > 4096) {
						if (!finishOutput(archive)) {
							if (archive != null && ownsWriter) {
								archive.dispose();
								archive = null;
							}
							return false;
						}

						usedNames.clear();
						started = false;
						fileList.add(filePath);
						sheetBaseName = defaultName;

						// 분할 파일은 원본 경로에 -번호를 붙여 만든다
						filePath = basePath;
						int dotLocation = filePath.lastIndexOf('.');
						String stub = String.format("-%d", Integer.valueOf(prevIndex1));
						String suffix = stub + OZ.substringFrom(filePath, dotLocation);
						filePath = OZ.replaceText(filePath, extension, suffix);

						prevIndex1++;

						if (!splitPages || sheetIndex <= 1) {
							archive.writeStringRecord(filePath);
							archive.setItalic(settings.isPrintGridlines());
							applySheetNames(shape, archive);
						}

						recordSize = archive.getRecordCount();

						createCellCount = 1;

						// 사용자가 지정한 이름이 아니라면, 시트번호를 지정한다.
						String numbering1;

						if (!OZ.isNullOrEmpty(sheetBaseName) && columns == 1 && rows1 == 1)
							numbering1 = sheetBaseName;
						else {
							String stub1 = String.format("%d", Integer.valueOf(sheetIndex));
							if (OZ.isNullOrEmpty(sheetBaseName))
								sheetBaseName = "Page";
							numbering1 = sheetBaseName + stub1;
						}

						String customName1 = shape.assignUniqueName(usedNames, numbering1);
						if (customName1.length() != 0)
							numbering1 = customName1;

						if (mode == 1) {
							if (singleSheet) {
								columnWriter = new ShapePager(settings, host, xlsxMode);
							}
							else {
								columnWriter = new PageLayout(settings, host, xlsxMode);
							}
							columnWriter.setGridSize(settings.getScaleX(), settings.getScaleY());
							columnWriter.layoutFlow(shape, width, height, newSheet);
						} else if (mode == 2) {
							sheetWriter = new CellLayout(settings, host, xlsxMode);
							sheetWriter.collectShapes(shape, width, height, newSheet);
						} else if (mode == 3) {
							htmlWriter = new BreakCalculator(settings, host, xlsxMode);
							htmlWriter.collectShapes(shape, width, height, newSheet);
						}
						
						if (mode == 1) {
							if (columnWriter.isEnabled()) {
								
								applyPageSettings(archive, numbering1, pageSetup, props, useDefaultPicture);
								columnWriter.setCallback(pageSetup.getPositionCopy());
								columnWriter.writeRows(archive, recordSize, shape, book);
							}

							columnWriter = null;
						} else if (mode == 2) {
							if (sheetWriter.isEnabled()) {
								if (columnWriter != null)
									columnWriter.setCallback(pageSetup.getPositionCopy());
								applyPageSettings(archive, numbering1, pageSetup, props, useDefaultPicture);
								sheetWriter.writeShapes(archive, recordSize, shape, book);
							}
								
							sheetWriter = null;
						} else if (mode == 3) {
							if (htmlWriter.isEnabled()) {
								
								applyPageSettings(archive, numbering1, pageSetup, props, useDefaultPicture);
								htmlWriter.writeShapes(archive, recordSize, shape, book);
							}

							htmlWriter = null;
						}

						sheetIndex++;
						createCellCount++;
					} else {
						String numbering;
						if (!OZ.isNullOrEmpty(sheetBaseName) && columns == 1 && rows1 == 1)
							numbering = sheetBaseName;
						else {
							String stub = String.format("%d", Integer.valueOf(sheetIndex));
							if (OZ.isNullOrEmpty(sheetBaseName))
								sheetBaseName = "Page";
							numbering = sheetBaseName + stub;
						}

						String customName = shape.assignUniqueName(usedNames, numbering);
						if (customName.length() != 0)
							numbering = customName;

						if (mode == 1) {
							if (singleSheet) {
								columnWriter = new ShapePager(settings, host, xlsxMode);
							}
							else {
								columnWriter = new PageLayout(settings, host, xlsxMode);
							}
							columnWriter.setGridSize(settings.getScaleX(), settings.getScaleY());
							columnWriter.layoutFlow(shape, width, height, newSheet);
						} else if (mode == 2) {
							sheetWriter = new CellLayout(settings, host, xlsxMode);
							sheetWriter.collectShapes(shape, width, height, newSheet);
						} else if (mode == 3) {
							htmlWriter = new BreakCalculator(settings, host, xlsxMode);
							htmlWriter.collectShapes(shape, width, height, newSheet);
						}
						
						if (mode == 1) {
							if (columnWriter.isEnabled()) {
								
								applyPageSettings(archive, numbering, pageSetup, props, useDefaultPicture);
								columnWriter.setCallback(pageSetup.getPositionCopy());
								columnWriter.writeRows(archive, recordSize, shape, book);
							}

							columnWriter = null;
						} else if (mode == 2) {
							if (sheetWriter.isEnabled()) {
								
								applyPageSettings(archive, numbering, pageSetup, props, useDefaultPicture);
								sheetWriter.writeShapes(archive, recordSize, shape, book);
							}
								
							sheetWriter = null;
						} else if (mode == 3) {
							if (htmlWriter.isEnabled()) {
								
								applyPageSettings(archive, numbering, pageSetup, props, useDefaultPicture);
								htmlWriter.writeShapes(archive, recordSize, shape, book);
							}

							htmlWriter = null;
						}

						sheetIndex++;
					}
				}
			}

			releaseCellFlags(columns);
		}

		// Without splitPages the final file is closed and listed and the owned archive disposed;
		// with it, dispose closes the last file later.
		if (!splitPages) {
			if (!finishOutput(archive)) {
				if (archive != null && ownsWriter) {
					archive.dispose();
					archive = null;
				}
				return false;
			}

			fileList.add(filePath);

			if (archive != null && ownsWriter) {
				archive.dispose();
				archive = null;
			}
		}
		else if (fileList.count() == 0) {
			fileList.add(filePath);
		}

		return true;
	}

	/**
	 * Assembles the MHTML workbook as text and writes it as UTF-8 to dirPrefix + archiveName + the
	 * chosen extension through the export streams. The parts come in this order: the frameset main
	 * page listing every sheet, the tab strip page, one HTML part per htmlParts entry, one base64
	 * part per image, and filelist.xml. Callers pass linkPool as htmlParts. All three maps are
	 * emptied afterwards and pagePool is left null, so callers allocate new pools before more
	 * sheets are written.
	 */
	private boolean writeArchive(String archiveName, StringMap strings, StringMap htmlParts, StringMap images) {

		// With no written sheet there is nothing to pack; the error is reported and no file is
		// created.
		if (!started) {
			ErrorReporter.reportCode(1020090000, 1020090002);
			return false;
		}

		StringBuffer b = new StringBuffer();
		String archivePath;
		
		String newExt = ".xls";
		if (nxlFormat)
			newExt = ".nxl";
		else if (cellFormat)
			newExt = ".cell";

		archivePath = dirPrefix + archiveName + newExt;

		// Every part is separated by the boundary string declared here, and the last one is closed
		// with that boundary followed by '--'.
		b.append("MIME-Version: 1.0\n");
		b.append("X-Document-Type: Workbook\n");
		b.append("Content-Type: multipart/related; boundary=\"----=_NextPart_01C78B1B.AE668280\"\n");
		b.append("\n");
		b.append("------=_NextPart_01C78B1B.AE668280\n");

		// parentDir is replaced by a fixed root in every Content-Location, so the locations are
		// the same whatever folder the file goes to. Both fields are converted to forward slashes
		// first and keep that form afterwards.
		String sourcePath = archivePath;
		filesFolder = OZ.replaceChars(filesFolder, '\\', '/');
		parentDir = OZ.replaceChars(parentDir, '\\', '/');
		String location = OZ.replaceText(OZ.replaceChars(sourcePath, '\\', '/'), parentDir, "C:/CE594992");

		b.append(String.format("Content-Location: file:///%s\n", location));
		b.append("Content-Transfer-Encoding: quoted-printable\n");
		b.append("Content-Type: text/html; charset=\"utf-8\"\n");
		b.append("\n");
		// Parts are declared quoted-printable, so each '=' inside the HTML is written as '=3D'.
		b.append("<html xmlns:o=3D\"urn:schemas-microsoft-com:office:office\"\n");
		b.append("xmlns:x=3D\"urn:schemas-microsoft-com:office:excel\"\n");
		b.append("xmlns:v=3D\"urn:schemas-microsoft-com:vml\"\n");
		b.append("xmlns=3D\"http://www.w3.org/TR/REC-html40\">\n");
		b.append("\n");
		b.append("<head>\n");
		b.append("<meta name=3D\"Excel Workbook Frameset\">\n");
		b.append("<meta http-equiv=3DContent-Type content=3D\"text/html; charset=3Dutf-8\">\n");
		b.append("<meta name=3DProgId content=3DExcel.Sheet>\n");
		b.append("<meta name=3DGenerator content=3D\"Microsoft Excel 11\">\n");
		b.append(String.format("<link rel=3DFile-List href=3D\"%s.files/filelist.xml\">\n", archiveName));
		b.append(String.format("<link rel=3DEdit-Time-Data href=3D\"%s.files/editdata.mso\">\n", archiveName));
		b.append(String.format("<link rel=3DOLE-Object-Data href=3D\"%s.files/oledata.mso\">\n", archiveName));
		b.append("<!--[if gte mso 9]><xml>\n");
		b.append("<o:DocumentProperties>\n");
		b.append("<o:LastAuthor>reportwriter</o:LastAuthor> \n");
		b.append("<o:Created>2007-05-01T00:19:01Z</o:Created>\n");
		b.append("<o:LastSaved>2007-05-01T00:19:01Z</o:LastSaved>\n");
		b.append("<o:Version>11.6568</o:Version>\n");
		b.append("</o:DocumentProperties>\n");
		b.append("</xml><![endif]--><![if !supportTabStrip]>\n");

		// siz comes from sheetFiles but is also used to index sheetNameRefs, so both lists must
		// hold an entry for every sheet.
		int siz = sheetFiles.count();
		for (int i = 0; i < siz; i++) {
			b.append(String.format("<link id=3D\"shLink\" href=3D\"%s\">\n", sheetFiles.elementAt(i)));
		}

		b.append("\n");
		b.append("<link id=3D\"shLink\">\n");
		b.append("\n");
		b.append("<![endif]><!--[if gte mso 9]><xml>\n");
		b.append(" <x:ExcelWorkbook>\n");
		b.append("  <x:ExcelWorksheets>\n");

		for (int i = 0; i < siz; i++) {
			b.append("   <x:ExcelWorksheet>\n");
			b.append(String.format("    <x:Name>%s</x:Name>\n", sheetNameRefs.elementAt(i)));
			b.append(String.format("    <x:WorksheetSource HRef=3D\"%s.htm\"/>\n", sheetFiles.elementAt(i)));
			b.append("   </x:ExcelWorksheet>\n");
		}

		b.append("  </x:ExcelWorksheets>\n");
		b.append("  <x:WindowHeight>7005</x:WindowHeight>\n");
		b.append("  <x:WindowWidth>10005</x:WindowWidth>\n");
		b.append("  <x:WindowTopX>105</x:WindowTopX>\n");
		b.append("  <x:WindowTopY>105</x:WindowTopY>\n");
		b.append("  <x:ActiveSheet>0</x:ActiveSheet>\n");
		b.append("  <x:ProtectStructure>False</x:ProtectStructure>\n");
		b.append("  <x:ProtectWindows>False</x:ProtectWindows>\n");
		b.append(" </x:ExcelWorkbook>\n");

		// 시트 이름 자리표시를 실제 시트 이름으로 바꾼다
		for (int i = 0; i < pageNames.count(); i++) {
			// A page fragment with an '<x:SheetIndex>N</x:SheetIndex>' tag gets its placeholder
			// replaced by the quoted name of sheet N, counted from 1: N = 2 takes sheetNameRefs
			// entry 1, e.g. 'Col2', inserted as "'Col2'". Fragments whose tag is missing, sits at
			// position 0, or resolves to an empty name are left out.
			String given = "";
			String pageContext = (String) pageNames.elementAt(i);

			int pos = pageContext.indexOf("<x:SheetIndex>");
			int last = pageContext.indexOf("</x:SheetIndex>");

			if (pos > 0 && last > 0 && last > pos) {
				int index = OZ.parseIntLenient(pageContext.substring(pos + 14, last));
				if (index > -1) {
					given = (String) sheetNameRefs.elementAt(index - 1);
					if (given.length() != 0)
						b.append(OZ.replaceText(pageContext, "%$#@!~SheetName~!@#$%", "'" + given + "'"));
				}
			}
		}

		b.append("</xml><![endif]-->\n");
		b.append("</head>\n");
		b.append("<frameset rows=3D\"*,39\" border=3D0 width=3D0 frameborder=3Dno framespacing=3D0>\n");
		// The first listed sheet opens in the main frame, so at least one sheet file must exist.
		b.append(String.format(" <frame src=3D\"%s.htm\" name=3D\"frSheet\">\n", sheetFiles.elementAt(0)));
		b.append(String.format(" <frame src=3D\"%s.files/tabstrip.htm\" name=3D\"frTabs\" marginwidth=3D0 marginheight=3D0>\n", archiveName));
		b.append(" <noframes>\n");
		b.append("  <body>\n");
		b.append("   <p></p>\n");
		b.append("  </body>\n");
		b.append(" </noframes>\n");
		b.append("</frameset>\n");
		b.append("</html>\n");

		// Second part: the tab strip page stored in the companion folder.
		String htmlPath = String.format("%s/tabstrip.htm", filesFolder);

		b.append("------=_NextPart_01C78B1B.AE668280\n");
		location = OZ.replaceChars(OZ.replaceText(htmlPath, parentDir, "C:/CE594992"), '\\', '/');

		b.append(String.format("Content-Location: file:///%s\n", location));
		b.append("Content-Transfer-Encoding: quoted-printable\n");
		b.append("Content-Type: text/html; charset=\"utf-8\"\n");
		b.append("\n");
		b.append("<html>\n");
		b.append("<head>\n");
		b.append("<meta http-equiv=3DContent-Type content=3D\"text/html; charset=3Dutf-8\">\n");
		b.append("<meta name=3DProgId content=3DExcel.Sheet>\n");
		b.append("<meta name=3DGenerator content=3D\"Microsoft Excel 11\">\n");
		String check = String.format("<link id=3DMain-File rel=3DMain-File href=3D\"../%s.xls\">\n", archiveName);
		b.append("<![if IE]>\n");
		b.append(String.format("file:///%s\n", location));
		b.append("id=3D\"webarch_temp_base_tag\">\n");
		b.append("<![endif]>\n");
		b.append("<script language=3D\"JavaScript\">\n");
		b.append("<!--\n");
		b.append("if (window.name!=3D\"frTabs\")\n");
		b.append("window.location.replace(document.all.item(\"Main-File\").href);\n");
		b.append("//-->\n");
		b.append("</script>\n");
		b.append("<style>\n");
		b.append("<!--\n");
		b.append("A {\n");
		b.append("    text-decoration:none;\n");
		b.append("    color:#000000;\n");
		b.append("    font-size:9pt;\n");
		b.append("}\n");
		b.append("-->\n");
		b.append("</style>\n");
		b.append("</head>\n");
		b.append("<body topmargin=3D0 leftmargin=3D0 bgcolor=3D\"#808080\">\n");						

		// The tab table is produced only for '.xls' output; each sheet gets a link to
		// 'sheetNNN.htm' labelled 'Page' plus its number, so the first is 'sheet001.htm' and
		// 'Page1'.
		if (!nxlFormat && !cellFormat) {
			b.append("<table border=3D0 cellspacing=3D1>\n");
			b.append(" <tr>\n");
			for (int i = 0; i < siz; i++) {
				b.append(String.format(" <td bgcolor=3D\"#FFFFFF\" nowrap><b><small><small>&nbsp;<a href=3D\"sheet%03d.htm\" target=3D\"frSheet\"><font face=3D\"굴림\" color=3D\"#000000\">Page%d</font></a>&nbsp;</small></small></b></td>", Integer.valueOf(i + 1), Integer.valueOf(i + 1)));
			}
			b.append(" </tr>\n");
			b.append("</table>\n");
		}

		b.append("</body>\n");
		b.append("</html>\n");

		// HTML parts use their map key as location and their text unchanged; these lines end in
		// CRLF, unlike the other parts.
		for (Map.Entry e : (Set<Map.Entry>) htmlParts.entrySet()) {
			String name = (String) e.getKey();
			String part = (String) e.getValue();

			b.append("------=_NextPart_01C78B1B.AE668280\r\n");
			location = OZ.replaceText(OZ.replaceChars(name, '\\', '/'), parentDir, "C:/CE594992");
			b.append(String.format("Content-Location: file:///%s\r\n", location));
			b.append("Content-Transfer-Encoding: quoted-printable\r\n");
			b.append("Content-Type: text/html; charset=\"utf-8\"\r\n");
			b.append("\r\n");
			b.append(part);					
		}

		b.append("\r\n");

		// Images are emitted as their stored base64 text, with the content type taken from the
		// key's extension, so 'img/logo.png' gives 'image/png'.
		for (Map.Entry e : (Set<Map.Entry>) images.entrySet()) {
			String name = (String) e.getKey();
			String image = (String) e.getValue();

			b.append("\n");
			b.append("------=_NextPart_01C78B1B.AE668280\n");
			location = OZ.replaceText(OZ.replaceChars(name, '\\', '/'), parentDir, "C:/CE594992");
			b.append(String.format("Content-Location: file:///%s\n", location));
			b.append("Content-Transfer-Encoding: base64\n");

			String extension = OZ.safeSubstring(name, name.lastIndexOf('.') + 1, name.length());
			b.append(String.format("Content-Type: image/%s\n", extension));
			b.append("\n");
			b.append(image);
		}

		// Last part: filelist.xml naming the main file, the tab strip, each 'sheetNNN.htm' and
		// itself.
		b.append("\n");
		b.append("------=_NextPart_01C78B1B.AE668280\n");
		location = OZ.replaceText(filesFolder, parentDir, "C:/CE594992");
		location = OZ.replaceChars(location, '\\', '/');

		b.append(String.format("Content-Location: file:///%s/filelist.xml\n" , location));
		b.append("Content-Transfer-Encoding: quoted-printable\n");
		b.append("Content-Type: text/xml; charset=\"utf-8\"\n");
		b.append("\n");
		b.append("<xml xmlns:o=3D\"urn:schemas-microsoft-com:office:office\">\n");
		b.append(String.format("<o:MainFile HRef=3D\"../%s.xls\"/>\n", archiveName));
		b.append("<o:File HRef=3D\"tabstrip.htm\"/>\n");

		for (int i = 0; i < siz; i++)
			b.append(String.format("<o:File HRef=3D\"sheet%03d.htm\"/>\n", Integer.valueOf(i + 1)));
		b.append("<o:File HRef=3D\"filelist.xml\"/>\n");
		b.append("</xml>\n");
		b.append("------=_NextPart_01C78B1B.AE668280--\n");

		OutputStream archiveOut = null;
		
		// The stream is closed after writing and again in finally; the second close is skipped
		// once the reference is cleared, and any exception it throws is swallowed.
		try {

			try {
				archiveOut = new VirtualFileOutputStream(archivePath, host.getExportStreams());
				archiveOut.write(b.toString().getBytes("utf-8"));
				archiveOut.close();
			}
			finally {
				try {
					if (archiveOut != null) {
						archiveOut.close();
						archiveOut = null;
					}
				}
				catch (Exception ie) {
				}
			}

			// On success the maps passed in are emptied and pagePool dropped; the same cleanup
			// runs when writing fails.
			strings.clear();
			strings = null;
			htmlParts.clear();
			htmlParts = null;
			images.clear();
			images = null;
			pagePool.clear();
			pagePool = null;
			return true;
		}
		catch (IOException sce) {
			ErrorReporter.reportCode(1020090000, 1020090003);
			strings.clear();
			strings = null;
			htmlParts.clear();
			htmlParts = null;
			images.clear();
			images = null;
			pagePool.clear();
			pagePool = null;
			return false;
		}
	}

	/**
	 * Rebinds settings, book and sheet name for another run with this exporter. The name is taken
	 * as given, without the character cleaning the constructor does, and other state such as
	 * sheetIndex and the path fields is kept.
	 */
	public void reset(ExcelSettings settings, PageManager book, String sheetName) {
		this.settings = settings;
		this.book = book;

		sheetBaseName = sheetName;
		defaultName = sheetName;
	}

	/**
	 * Writes the xlsx document title and properties for a file. The title is the page's own or
	 * else the settings stub; the properties are the page's file name and document name, or else
	 * the settings header and footer stubs. A writer refusing either value is reported but does
	 * not stop the export, and non-xlsx output writes nothing here.
	 */
	public void applySheetNames(ReportPage shape, SheetWriter writer) {
		
		if (xlsxMode) {
			boolean b1 = true;
			boolean b2 = true;
			String set = shape.getTitle();
			if (set.length() != 0) {
				b1 = writer.setTitle(set);
			}
			else {
				set = settings.getSheetNameStub();
				if (set.length() != 0)
					b1 = writer.setTitle(set);
			}
			if (!b1) {
				OZ.SEND_ERROR(" XLSX: " + ErrorReporter.currentView().getMessages().getMessage(1020130004));
			}

			set = shape.getFileName();
			if (set.length() != 0) {
				b2 = writer.setProperties(set, shape.getDocumentName());
			}
			else {
				set = settings.getHeaderStub();
				if (set.length() != 0) {
					b2 = writer.setProperties(set, settings.getFooterStub());
				}
			}
			if (!b2) {
				OZ.SEND_ERROR(" XLSX: " + ErrorReporter.currentView().getMessages().getMessage(1020130005));
			}
		}

	}

	/**
	 * Resolves an image name through the book's repository agent and loads its bytes into
	 * imageCache. It returns false for an empty name, for no agent, or for a fetch that yields no
	 * bytes. Connector items are treated as source type 3. Types 2 and 5 are read from the
	 * resolved alias path and report true without adding to the cache; other types are fetched
	 * once and then served from imageCache.
	 */
	public Boolean cacheImage(String writeImage) {

		if (OZ.isNullOrEmpty(writeImage))
			return false;

		RepositoryAgent agent = book.document.getRepositoryAgent();
		if (agent != null) {
			ResourcePath path = new ResourcePath();
			int retype = agent.resolveSource(new StringRef(writeImage), path);
			if (agent.isConnectorItem(writeImage)) {
				retype = 3;
			}

			byte[] imageBytes = null;
			if (retype != 2 && retype != 5) {
				
				// A name already cached skips the fetch and reports true.
				if (imageCache.containsKey(writeImage)) {
					byte[] cachedBytes = (byte[]) imageCache.get(writeImage);
				}
				else {
					try {
						imageBytes = agent.getItemBytes(writeImage, false, false);
					}
					catch (Throwable e) {
						// A failed fetch blanks the name and leaves imageBytes null, which reports
						// false below.
						BarcodeException.printStackTrace_Debug(e);
						writeImage = "";
					}

					if (imageBytes != null && imageBytes.length > 0)
						imageCache.put(writeImage, imageBytes);
					else
						return false;
				}
			}
			else {
				String realPath = path.alias;
				try {
					ResourceLoader.readAllBytes(realPath);
				}
				catch (Throwable thr) {
					realPath = "";
				}
			}
			return true;
		}

		String writeImage1 = "";
		return false;
	}
}
