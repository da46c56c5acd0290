/*
 * Exports a selected range of report pages to HWPML output. Choosing the printable setting builds
 * tagged XML text in one buffer per page and writes it out in saveTo; otherwise pages are drawn
 * through an HwpWriter that is begun, ended and saved per output file. A first pass over the pages
 * marks where a page's export name differs from the base name, so the output can be split into
 * several files whose paths are collected in tempFiles. Style, border, picture and binary-data
 * tables are shared by every page of one file, then released and recreated after each save. In
 * in-memory mode the final save is deferred to dispose.
 */
package oz.export.hwpml;

import common.io.vfs.VirtualFileOutputStream;
import common.io.vfs.VirtualFile;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.Map;

import app.core.BarcodeException;
import app.core.BooleanArray;
import app.core.Disposable;
import app.core.FileUtil;
import app.core.IntPoint;
import app.core.OZ;
import app.core.OZByteArray;
import app.core.ObjectList;
import app.core.SessionState;
import app.core.ShapeComparator;
import app.core.StringMap;
import app.core.StringRef;
import oz.api.OZReportAPI;
import app.client.shape.ReportPage;
import app.client.shape.ShapeBounds;
import app.client.shape.ShapeRegion;
import app.client.shape.ShapeComponent;
import app.client.shape.CellShape;
import oz.client.cache2.RepositoryAgent;
import oz.util.Base64Encoder;
import oz.util.TextBuffer;
import oz.viewer.settings2.HmlSettings;
import oz.viewer.layout.PageItem;
import oz.viewer.layout.PageManager;
import oz.viewer.controller.ReportController;
import oz.viewer.error.ErrorReporter;

/**
 * Implements Disposable so that dispose, which finalize also calls, can flush an in-memory export
 * and drop the shared tables.
 */
public class HwpmlWriter2 implements Disposable {

	/**
	 * File name taken from the constructor path without its directory or extension; it is the
	 * default output name and the value that page export names are compared against.
	 */
	private String baseName = "";

	/**
	 * Prefix of the normalized path up to and including the last '/'; every output file is written
	 * under it.
	 */
	private String directory = "";

	/**
	 * Path exactly as passed to the constructor; dispose and the in-memory bookkeeping use it
	 * unnormalized.
	 */
	private String path = "";

	/**
	 * Suffix of the normalized path starting at the last '.', appended to every generated file
	 * name.
	 */
	private String extension = "";

	/**
	 * Caller-supplied list that receives the full path of each file this writer produces.
	 */
	private ObjectList tempFiles;

	private double pageWidth;

	private double pageHeight;

	/**
	 * Style tables shared by every page of one output file, filled by the renderers and emptied by
	 * releaseBuffers after each save.
	 */
	private StringMap charShapes;

	private StringMap paraShapes;

	private ObjectList tables;

	/**
	 * Holds pathIds, altIds and entries, which saveTo turns into BINDATA elements at the end of
	 * the XML output.
	 */
	private IdTable binData;

	private ReportController doc;

	private StringMap borderFills;

	private ObjectList pictures;

	private StringMap frames;

	private ObjectList controls;

	/**
	 * One TextBuffer per page added by exportWithShapes; saveTo concatenates them in list order.
	 */
	private ObjectList body = new ObjectList(TextBuffer.class);

	/**
	 * Read from the report options; when true, page counting spans several export calls and the
	 * final XML save happens in dispose.
	 */
	private boolean inMemory = false;

	/**
	 * One-based count of pages written so far, kept across calls; a value of 1 means the next page
	 * is the first of the document.
	 */
	private int pageCount;

	/**
	 * Document header text produced by writeDocument on the last page; saveTo writes it before any
	 * body text.
	 */
	private TextBuffer headerXml = new TextBuffer();

	private HwpWriter fileWriter;

	private boolean autoNumber;

	/**
	 * Result of ShapeExporter2.isReady for the previous page; when true, closeText and
	 * writeParagraphPage leave out the paragraph open and close tags.
	 */
	private boolean firstParagraph;

	private boolean nextHeaderPending;

	/**
	 * Starts at 1 and increases each time writeParagraphPage sees a layout change.
	 */
	private int sectionIndex;

	/**
	 * Number of pages written since the last section start; it is handed to writeSection and then
	 * reset to 1.
	 */
	private int paraIndex;

	/**
	 * Offsets of the previous page in writePage; a change in either one forces a new page setup in
	 * the HwpWriter.
	 */
	private double lastX;

	private double lastY;

	/**
	 * True between a begin call on fileWriter and its matching end.
	 */
	private boolean writerOpen = false;

	/**
	 * Set after a non-last page so that the next page first closes the open text with closeText.
	 */
	private boolean pageBreakPending = false;

	/**
	 * Set when closeText has already opened a page-break paragraph, so the next page only has to
	 * open TEXT.
	 */
	private boolean sectionBreakPending = false;

	/**
	 * True when the previous page produced empty text, which suppresses both closing and reopening
	 * its text.
	 */
	private boolean textEnded = false;

	/**
	 * Stores the collaborators, resets the page and section state, derives directory, base name
	 * and extension from the path, and creates the first set of tables.
	 */
	public HwpmlWriter2(HmlSettings viewer, PageManager pageModel, String path, ReportController doc,
						ObjectList tempFiles, boolean autoNumber) {
		super();
		this.viewer = viewer;
		this.pageModel = pageModel;
		this.path = path;
		this.tempFiles = tempFiles;
		this.doc = doc;
		this.autoNumber = autoNumber;

		firstParagraph = false;
		nextHeaderPending = false;
		prevPage = null;
		nextPage = null;
		sectionIndex = 1;
		paraIndex = 0;
		lastX = 0.0;
		lastY = 0.0;
		pageCount = 1;
		writerOpen = false;
		pageBreakPending = false;
		sectionBreakPending = false;
		textEnded = false;

		// The local path is normalized to forward slashes while this.path keeps the original. For
		// "out\rep.hml", the normalized form is "out/rep.hml": the last '/' is at 3, so directory
		// is "out/", and the name is the 7-3-1=3 characters after it, "rep".
		path = OZ.replaceChars(OZ.trim2(path), '\\', '/');

		directory = OZ.left(path, path.lastIndexOf('/') + 1);

		baseName = OZ.safeSubstring(path, directory.length(),
				path.lastIndexOf('.') - path.lastIndexOf('/') - 1);

		extension = OZ.substringFrom(path, path.lastIndexOf('.'));

		initBuffers();

		// Requires doc to have a current page whose report options are available.
		inMemory = (this.doc.getCurrentPage().getReport().getOptions().isInMemory());

	}

	/**
	 * Creates empty tables; it runs in the constructor and again after each saveTo, so every
	 * output file starts with no styles or binary data.
	 */
	private void initBuffers() {
		charShapes = new StringMap();
		paraShapes = new StringMap();
		tables = new ObjectList(CharShape.class);
		binData = new IdTable();
		borderFills = new StringMap();
		pictures = new ObjectList(CellStyle.class);
		frames = new StringMap();
		controls = new ObjectList(ParaShape.class);
	}

	@Override
	protected void finalize() throws Throwable {
		// dispose is guarded by the disposed flag, so a second call from here does nothing.
		dispose();
		super.finalize();
	}

	protected boolean disposed = false;

	private HmlSettings viewer;

	private PageManager pageModel;

	private PageItem prevPage;

	private PageItem nextPage;

	private PageItem currentPage;

	/**
	 * After this runs, headerXml, body and fileWriter are null, so no export or save method can be
	 * used on this instance again.
	 */
	public void dispose() {

		if (!disposed) {

			// In in-memory mode the pages were written without a final save, so the whole document
			// is written here to the original path.
			if (inMemory) {
				try {
					saveTo(path, null);
				} catch (IOException e) {
					BarcodeException.printStackTrace_Debug(e);
				}
			}

			body.clear();

			releaseBuffers(null);

			disposed = true;

			headerXml = null;
			body = null;
			fileWriter = null;
		}
	}

	@SuppressWarnings("unchecked")
	private void releaseBuffers(Counters counters) {

		if (charShapes != null) {
			charShapes.clear();
			charShapes = null;
		}
		if (paraShapes != null) {
			paraShapes.clear();
			paraShapes = null;
		}
		if (tables != null) {
			tables.clear();
			tables = null;
		}
		if (binData != null) {
			binData = null;
		}
		if (borderFills != null) {
			borderFills.clear();
			borderFills = null;
		}
		if (pictures != null) {
			pictures.clear();
			pictures = null;
		}
		if (frames != null) {
			frames.clear();
			frames = null;
		}
		if (controls != null) {
			controls.clear();
			controls = null;
		}
		if (counters != null) {
			counters.reset();
		}
	}

	/**
	 * Printable settings take the XML route; otherwise an HwpWriter is created if needed, and
	 * returns false if its construction throws.
	 */
	public boolean exportDocument() {
		if (viewer.getPrintable()) {
			return exportWithShapes();
		}
		try {
			if (fileWriter == null) {
				fileWriter = new HwpWriter();
			}
		} catch (Exception e) {

			return false;
		}
		return exportPages();
	}

	/**
	 * Writes each selected page through writePage into an HwpWriter, starting a new writer and
	 * saving the old one whenever a page carries its own export name. It returns false on a page
	 * error or when the final save fails.
	 */
	public boolean exportPages() {

		// The selection yields the IntPoint coordinates of the chosen pages, or null when nothing
		// could be selected.
		ObjectList pages = new oz.export.PageSelection(viewer.getOwner().getExportOptions(), pageModel,
				2048).getPages();

		if (pages == null) {

			// A missing selection counts as success only when both bits of this mask are set in
			// the session export mode; otherwise an error is reported.
			if ((SessionState.current().exportMode & 0x402000) == 0x402000) {
				return true;
			}

			ErrorReporter.reportCode(1020040000, 1020220001);
			return false;
		}

		int count = pages.count();

		Counters counters = new Counters();

		// Outside in-memory mode the layout comparison starts fresh; in memory, prevPage carries
		// over from the previous call.
		if (inMemory == false) {
			prevPage = null;
		}

		// Under the memory-file API the export streams must exist before any save, because saves
		// then go through VirtualFileOutputStream.
		if (OZReportAPI.isMemFileAPI()) {

			if (doc.getExportStreams() == null) {
				doc.createExportStreams();
			}
		}

		String lastFile = baseName;
		String lastPageFile = "";

		StringMap mergedPages = new StringMap();
		StringMap oleIds = new StringMap();

		// One slot longer than the page count, so the second loop can read index pageIndex+1 for
		// the last page; that extra slot is cleared below.
		BooleanArray bitmapPageFlag = new BooleanArray();
		bitmapPageFlag.setSize(count + 1);

		int i;

		// Marks each page whose export name is non-empty and differs in content from baseName,
		// meaning a new output file starts there.
		for (i = 0; i < count; i++) {

			IntPoint pt = (IntPoint) pages.get(i);
			ReportPage p = pageModel.getPageState(false).getCell(pt.x, pt.y);

			if (p != null) {

				p.refreshIfNeeded();

				// Pages with a footer set are fetched again by position, so the name is built from
				// that page object.
				if (p.isFooterSet()) {
					p = pageModel.getPageAtPosition(
							((IntPoint) pages.get(i)).x, ((IntPoint) pages.get(i)).y,
							false);
				}

				String fileName = p.buildExportName(2048,
						this.baseName, lastPageFile);

				// This compares text, so a name equal in content to baseName does not mark a split.
				if (!OZ.isNullOrEmpty(fileName)
						&& !fileName.equals(baseName)) {
					lastPageFile = fileName;
					bitmapPageFlag.set(i, true);

				} else {
					bitmapPageFlag.set(i, false);
				}

			}

		}

		// After the loop, i equals count, so this clears the extra trailing slot.
		bitmapPageFlag.set(i, false);

		String lastFileName = "";

		for (int pageIndex = 0; pageIndex < count; pageIndex++) {

			// Based on pageCount rather than pageIndex, so in in-memory mode only the very first
			// page of the whole document counts as first.
			boolean firstPage = (pageCount == 1);

			boolean lastPage = false;

			if (pageIndex == (count - 1)) {
				if (!inMemory) {
					lastPage = true;
				} else {
					// In in-memory mode the end of the selection is the end of the document only
					// when the action counter reports it is near the end.
					if (doc.actionHandler.state.counter.isNearEnd()) {
						lastPage = true;
					}
				}
			}
			ReportPage p = pageModel.getPage(
					(IntPoint) pages.get(pageIndex), false);

			if (p != null) {

				p.refreshIfNeeded();

				boolean sectionChanged = false;

				if (prevPage != null) {
					sectionChanged = (prevPage.getKind() != p.getLayout().getKind() ||
							prevPage.isVisible() != p.getLayout().isVisible() ||
							prevPage.getBounds().left != p.getLayout().getBounds().left ||
							prevPage.getBounds().top != p.getLayout().getBounds().top);
				}

				// The page just before a split point is the last page of its file.
				if (bitmapPageFlag.get(pageIndex + 1)) {
					lastPage = true;
				}

				try {

					String fileName2 = p.buildExportName(2048,
							this.baseName, lastFileName);

					if (!OZ.isNullOrEmpty(fileName2)) {

						// Files are split only in file mode or on the first page of an in-memory
						// export.
						if (!inMemory || pageCount <= 1) {

							// close the file of the previous split before starting a new one
							if (writerOpen) {

								// The previous file is saved under lastFile, which still holds its
								// name because lastFile is only updated after the new writer
								// begins.
								fileWriter.end();
								writerOpen = false;
								if (doc.getExportStreams() != null) {
									fileWriter.setSaveFlag(true);
									fileWriter.save(new VirtualFileOutputStream(this.directory
											+ lastFile + extension, doc.getExportStreams()));
								} else {
									fileWriter.setSaveFlag(true);
									fileWriter.saveFile(this.directory
											+ lastFile + extension);
								}
								fileWriter = null;

								String fullPath = this.directory
										+ lastFile + extension;
								tempFiles.add(fullPath);
							}
							lastFileName = fileName2;
							if (!writerOpen) {
								if (fileWriter == null) {
									fileWriter = new HwpWriter();
								}
								// On the first named page no writer is open yet, so nothing is
								// saved and a new writer is started directly.
								fileWriter.begin();
								writerOpen = true;
							}
							// mergedPages lets uniqueFileName keep names unique across the files
							// produced in this call.
							lastFile = p.uniqueFileName(
											fileName2, mergedPages, this.directory, 2048);
						}

					}

					// pageCount-1 is the zero-based order of this page in the whole document.
					writePage(p, oleIds, counters, false, pageCount - 1, firstPage, lastPage);

				} catch (Exception e) {

					e.printStackTrace();

					// A failing page aborts the whole export: the selection is cleared, the error
					// is reported and the writer is ended without saving.
					pages.clear();
					ErrorReporter.reportCodeDetail(1020090000, 1020090004,
							ErrorReporter.describe(e));

					fileWriter.end();
					writerOpen = false;
					return false;

				}

				// Only non-null pages advance prevPage and pageCount, so missing cells leave the
				// page order unchanged.
				prevPage = p.getLayout();
				pageCount++;
			}
		}

		if (!inMemory) {

			try {
				VirtualFile file = new VirtualFile(path);
				// A stale output file that cannot be deleted is reported, the final save is
				// skipped and the export fails.
				if (file.exists() && file.delete() == false) {
					ErrorReporter.reportCode(1020090000, 1020090003);
					writerOpen = false;
					fileWriter = null;
					return false;
				} else {
					// The writer that is still open holds the pages since the last split; it is
					// ended and saved under the last file name.
					fileWriter.end();
					writerOpen = false;
					if (doc.getExportStreams() != null) {
						fileWriter.setSaveFlag(true);
						fileWriter.save(new VirtualFileOutputStream(this.directory + lastFile + extension,
								doc.getExportStreams()));
					} else {
						fileWriter.setSaveFlag(true);
						fileWriter.saveFile(this.directory + lastFile + extension);
					}
				}
				fileWriter = null;
			} catch (Exception e1) {
				ErrorReporter.reportCode(1020090000, 1020090003);
				fileWriter = null;
				return false;
			}

			String fullPath = this.directory + lastFile + extension;
			tempFiles.add(fullPath);

		} else {

			// In memory the save happens later in dispose, so a path is recorded only when nothing
			// has been recorded yet.
			if (tempFiles.length() == 0) {
				String fullPath = this.directory
						+ lastFile + extension;
				tempFiles.add(fullPath);
			}
		}

		pages.clear();
		pages = null;

		return true;
	}

	@SuppressWarnings("unchecked")
	public boolean exportWithShapes() {

		ObjectList pages = new oz.export.PageSelection(viewer.getOwner().getExportOptions(), pageModel,
				2048).getPages();

		if (pages == null) {

			if ((SessionState.current().exportMode & 0x402000) == 0x402000) {
				return true;
			}

			ErrorReporter.reportCode(1020040000, 1020220001);
			return false;
		}

		int count = pages.count();

		Counters counters = new Counters();

		// Both neighbour layouts are reset outside in-memory mode; in memory they carry over
		// between calls.
		if (inMemory == false) {
			prevPage = null;
			nextPage = null;
		}

		String lastFile = baseName;
		String lastPageFile = "";

		StringMap mergedPages = new StringMap();
		StringMap oleIds = new StringMap();

		BooleanArray bitmapPageFlag = new BooleanArray();
		bitmapPageFlag.setSize(count + 1);

		int i;

		for (i = 0; i < count; i++) {

			IntPoint pt = (IntPoint) pages.get(i);
			ReportPage p = pageModel.getPageState(false).getCell(pt.x, pt.y);

			if (p != null) {

				p.refreshIfNeeded();

				if (p.isFooterSet()) {
					p = pageModel.getPageAtPosition(
							((IntPoint) pages.get(i)).x, ((IntPoint) pages.get(i)).y,
							false);
				}

				String fileName = p.buildExportName(2048,
						this.baseName, lastPageFile);

				if (!OZ.isNullOrEmptyText(fileName)
						&& !fileName.equals(this.baseName)) {
					lastPageFile = fileName;
					bitmapPageFlag.set(i, true);

				} else {
					bitmapPageFlag.set(i, false);
				}

			}

		}

		bitmapPageFlag.set(i, false);
		String lastFileName = "";

		// Maps a page index to the list of ShapeRegion boxes found on that page.
		StringMap map = new StringMap();

		if (!viewer.getMovable()) {

			// collect the layout boxes of every page
			for (int pageIndex = 0; pageIndex < count; pageIndex++) {
				ReportPage p = pageModel.getPage(
						(IntPoint) pages.get(pageIndex), false);

				if (p != null) {

					StringMap layoutMap = new StringMap();

					ObjectList layoutList = null;
					layoutList = new ObjectList(ShapeComponent.class);

					ShapeComponent comp = null;
					ObjectList components = p.getChildren();

					for (int j = 0, componentLength = components.size(); j < componentLength; j++) {

						comp = (ShapeComponent) components.elementAt(j);

						// Only printed, shown CellShapes that have a border style contribute
						// boxes, and only when the viewer's visible setting is on.
						if (!comp.isNoPrint() && ShapeExporter2.isShownIn(comp, viewer)) {
							if (comp instanceof CellShape) {

								CellShape ts = (CellShape) comp;
								ShapeBounds sb = null;
								if (ts != null) {
									sb = ts.getBorderStyle();
									if (sb != null) {
										if (viewer.getVisible()) {
											ShapeExporter2.addItem(layoutMap,
													layoutList, p, sb,
													(CellShape) comp);
										}
									}
								}
							}
						}
					}

					ShapeExporter2.layoutBoxes(layoutMap, layoutList);

					map.put(pageIndex, layoutList);

				}
			}

			ShapeComparator shpCmp = null;

			ObjectList lastL = null;
			ObjectList currentL = null;
			ShapeComponent[] currentShapes = null;
			ShapeComponent[] nextShapes = null;
			ReportPage nextPg = null;

			ReportPage currentPage = null;

			int ii = 0;

			// merge boxes that continue from one page onto the next
			while (ii < count - 1) {

				currentPage = pageModel.getPage(
						(IntPoint) pages.get(ii), false);

				currentShapes = (ShapeComponent[]) currentPage.getChildren().toArray();

				nextShapes = new ShapeComponent[0];

				nextPg = null;

				int x = -1;
				for (int j = ii + 1; j < count; j++) {
					if ((map.containsKey(j))) {
						if (!((ObjectList) map.get(j)).isEmpty()) {
							x = j;
							break;
						}
					}
				}

				if (x == -1) {
					ii++;
					continue;
				} else {
					if (pageModel.hasPage(
							((IntPoint) pages.get(ii + 1)).x, ((IntPoint) pages.get(ii + 1)).y,
							false)) {
						nextPg = pageModel.getPage(
								(IntPoint) pages.get(ii + 1), false);

						nextShapes = (ShapeComponent[]) nextPg.getChildren().toArray();
					}
				}

				if (currentPage != null && nextPg != null) {

					if (map.containsKey(ii) && map.containsKey(x)) {

						lastL = (ObjectList) map.get(ii);
						currentL = (ObjectList) map.get(x);

					} else {
						ii++;
						continue;
					}

					if (lastL.isEmpty()) {
						ii++;
						continue;
					}
					if (currentL.isEmpty()) {
						ii++;
						continue;
					}

					shpCmp = new ShapeComparator();

					// After sorting with ShapeComparator, the last shape of this page and the
					// first shape of the next page are the extremes in that order.
					OZ.sortObjects(currentShapes, 0,
							currentShapes.length - 1, shpCmp);
					OZ.sortObjects(nextShapes, 0,
							nextShapes.length - 1, shpCmp);

					if (lastL.isEmpty() || currentL.isEmpty()) {
						ii++;
						continue;
					}
					if (currentShapes.length == 0 || nextShapes.length == 0) {
						ii++;
						continue;
					}

					ShapeComponent comp = currentShapes[currentShapes.length - 1];
					ShapeComponent comp2 = nextShapes[0];

					ShapeBounds sb = null;
					ShapeBounds sb2 = null;

					if (comp instanceof CellShape
							&& comp2 instanceof CellShape) {
						CellShape ts = (CellShape) comp;
						CellShape ts2 = (CellShape) comp2;

						if (ts != null && ts2 != null) {
							sb = ts.getBorderStyle();
							sb2 = ts2.getBorderStyle();
							if (sb != null && sb2 != null) {

								ShapeRegion bgs1 = (ShapeRegion) lastL.elementAt(lastL.size() - 1);
								ShapeRegion bgs2 = (ShapeRegion) currentL.elementAt(0);

								// The kind is the top byte of index; for an index of 0x02000005 it
								// is 2, so the test below, which needs the top byte of bgs1 to be
								// zero, would reject that box.
								int kind1 = (bgs1.index & ~0xffffff) >> 24;
								int kind2 = (bgs2.index & ~0xffffff) >> 24;

								if ((bgs1.index & ~0xffffff) == 0) {
									if (bgs1.selectable) {
										if (kind1 == kind2) {
											// Boxes join only when they cover the same row range,
											// so a box spanning rows 3 to 5 never merges with one
											// spanning rows 3 to 6.
											if (bgs1.minRow == bgs2.minRow && bgs1.maxRow == bgs2.maxRow) {
												if (ShapeExporter2.mergeInto(bgs1, bgs2, true,
														true) == true) {
													// The first box of the later page is absorbed into
													// the last box of this page, so it is removed and
													// the shortened list is stored under x. Then
													// the loop runs again with the same ii and can merge
													// the next box too.
													currentL.removeAt(0);
													map.put(
															x, currentL);

													// break leaves the whole merge loop, not just this
													// page, once the absorbed box came from the last
													// page.
													if (x == count - 1) {
														break;
													} else {
														continue;
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
				ii++;
			}
		}

		for (int pageIndex = 0; pageIndex < count; pageIndex++) {

			boolean firstPage = (pageCount == 1);

			boolean lastPage = false;

			if (pageIndex == (count - 1)) {

				if (!inMemory) {
					lastPage = true;
				} else {

					if (doc.actionHandler.state.counter.isNearEnd()) {
						lastPage = true;
					}
				}
			}

			ReportPage p = pageModel.getPage(
					(IntPoint) pages.get(pageIndex), false);
			// Cleared for every page and set only when the following selected page exists, so the
			// last page never sees a next layout.
			nextPage = null;

			if (pageIndex + 1 < count) {
				if (pageModel.hasPage(((IntPoint) pages.get(pageIndex + 1)).x,
						((IntPoint) pages.get(pageIndex + 1)).y, false)) {

					ReportPage np = pageModel.getPageState(false).getCell(
							((IntPoint) pages.get(pageIndex + 1)).x,
							((IntPoint) pages.get(pageIndex + 1)).y);
					nextPage = np.getLayout();
				}
			}

			if (p != null) {

				p.refreshIfNeeded();

				// The buffer is added to body before the page is written, so saveTo emits pages in
				// selection order even if a later page fails.
				TextBuffer buffer = new TextBuffer();
				body.add(buffer);

				boolean sectionChanged = false;

				if (prevPage != null) {
					sectionChanged = (prevPage.getKind() != p.getLayout().getKind() ||
							prevPage.isVisible() != p.getLayout().isVisible() ||
							prevPage.getBounds().left != p.getLayout().getBounds().left ||
							prevPage.getBounds().top != p.getLayout().getBounds().top);
				}

				if (nextPage != null) {
					// True when the next page differs in kind, visibility, or left or top margin.
					nextHeaderPending = (nextPage.getKind() != p.getLayout().getKind() ||
							nextPage.isVisible() != p.getLayout().isVisible() ||
							nextPage.getBounds().left != p.getLayout().getBounds().left ||
							nextPage.getBounds().top != p.getLayout().getBounds().top);

				} else {
					nextHeaderPending = false;
				}

				if (bitmapPageFlag.get(pageIndex + 1)) {
					lastPage = true;

					// The finished file is recorded with a fixed ".hwp" suffix, whatever the
					// configured extension.
					String fullPath = this.directory + lastFile + ".hwp";
					tempFiles.add(fullPath);
				}

				try {

					// An empty list is the default, so pages with no collected boxes, or any page
					// when the viewer is movable, get no merged layout.
					ObjectList shapes = new ObjectList(ShapeComponent.class);
					if (!viewer.getMovable()) {
						if (map.containsKey(pageIndex)) {
							shapes = (ObjectList) map.get(pageIndex);
						}
					}

					String fileName = p.buildExportName(2048,
							this.baseName, lastFileName);

					// A named page in file mode, or the first page in memory, starts a new file:
					// it is written as a first page with order pageCount-1 and without a layout
					// change, after any existing file of that name is deleted.
					if (!OZ.isNullOrEmptyText(fileName) && (!inMemory || pageCount <= 1)) {

						lastFileName = fileName;
						lastFile = p.uniqueFileName(
										fileName, mergedPages, this.directory, 2048);

						if (FileUtil.fileExists(this.directory + lastFile + extension)
								&& !FileUtil.deleteFile(this.directory + lastFile + extension)) {
							ErrorReporter.reportCode(1020090000,
									1020090003);
							pages.clear();
							pages = null;
							return false;
						}
						writeParagraphPage(p, this.directory, lastFile,
								oleIds, true, lastPage,
								buffer, counters, pageCount - 1, false, shapes);
					} else {
						if (lastPage && FileUtil.fileExists(this.directory + lastFileName + extension)
								&& !FileUtil.deleteFile(this.directory + lastFileName + extension)) {
							ErrorReporter.reportCode(1020090000,
									1020090003);
							pages.clear();
							pages = null;
							return false;
						}
						// Other pages continue the current file under lastFileName, use their
						// selection index as the order, and pass the detected layout change on.
						writeParagraphPage(p, this.directory, lastFileName,
								oleIds, firstPage, lastPage, buffer, counters,
								pageIndex, sectionChanged, shapes);
					}

				} catch (Exception e) {

					pages.clear();

					ErrorReporter.reportCodeDetail(1020090000, 1020090004,
							ErrorReporter.describe(e));

					return false;
				}

				prevPage = p.getLayout();
				pageCount++;
			}
		}

		// Outside in-memory mode the file last written is recorded; in memory the path is recorded
		// once and saved later in dispose.
		if (!inMemory) {
			String fullPath = this.directory + lastFile + extension;
			tempFiles.add(fullPath);
		} else {
			int tempFilesSize = tempFiles.length();

			if (tempFilesSize == 0) {
				tempFiles.add(path);
			}
		}

		pages.clear();
		pages = null;

		return true;
	}

	/**
	 * Replaces the settings and page model that later export calls read.
	 */
	public void setSources(HmlSettings viewer, PageManager pageModel) {
		this.viewer = viewer;
		this.pageModel = pageModel;
	}

	/**
	 * Renders one page into fileWriter through a ShapeRenderer that shares this writer's tables,
	 * and writes the paper size, orientation and margins when a page setup is needed.
	 */
	private void writePage(ReportPage page, StringMap oleIds, Counters counters, boolean forPrinting,
						   int pageOrder, boolean firstPage, boolean lastPage) {

		pageWidth = page.getLayout().getPositionCopy().width;
		pageHeight = page.getLayout().getPositionCopy().height;

		currentPage = page.getLayout();

		ShapeRenderer writer;

		writer = new ShapeRenderer(fileWriter, page, viewer,
				tempFiles, oleIds, charShapes,
				paraShapes, binData, counters, doc, borderFills, frames,
				currentPage, false, false, firstPage, lastPage, pageOrder);
		// Shapes must be collected before the offsets below can be read from the renderer.
		writer.collectShapes();

		double tgtX = writer.getLeftOffset();
		double tgtY = writer.getTopOffset();

		// start a new page setup when requested or when the page size changes
		if (pageCount - 1 != 0 && forPrinting
				|| pageCount - 1 != 0 && (lastX != tgtX || lastY != tgtY)) {
			fileWriter.end();
			fileWriter.begin();
			forPrinting = true;
		}

		writer.setRepeatHeader(forPrinting);

		lastX = tgtX;
		lastY = tgtY;

		// The setup is written for the first page and after each restart; other pages inherit the
		// previous setup.
		if (pageCount == 1 || forPrinting) {

			boolean flipped = currentPage.isVisible();

			// A visible layout gives orientation 0, any other gives 1.
			fileWriter.setOrientation(flipped ? 0 : 1);

			int pSize = currentPage.getKind();

			// A displaced layout always falls through to the explicit width and height below.
			if (currentPage.isDisplaced()) {
				pSize = 0;
			}
			switch (pSize) {
				case 1:
					fileWriter.setPaperSize(1);
					break;
				case 2:
					fileWriter.setPaperSize(0);
					break;
				case 3:
					fileWriter.setPaperSize(4);
					break;
				case 4:
					fileWriter.setPaperSize(5);
					break;
				case 5:
					fileWriter.setPaperSize(2);
					break;
				case 6:
					fileWriter.setPaperSize(13);
					break;
				case 7:
					fileWriter.setPaperSize(12);
					break;
				default:
					// When the layout is not visible, width and height are swapped; a 210 by 297
					// page is then set as 297 wide and 210 high.
					fileWriter.setPaperWidth(flipped ? pageWidth : pageHeight);
					fileWriter.setPaperHeight(flipped ? pageHeight : pageWidth);
					break;
			}

			// Margin slots are passed as 1 left, 3 top, 2 right and 4 bottom; header and footer
			// margins are always zero.
			fileWriter.setMargin(1,
					currentPage.getBounds().left);
			fileWriter.setMargin(3,
					currentPage.getBounds().top);
			fileWriter.setMargin(2,
					currentPage.getBounds().right);
			fileWriter.setMargin(4,
					currentPage.getBounds().bottom);
			fileWriter.setHeaderMargin(0.0);
			fileWriter.setFooterMargin(0.0);
		}

		writer.render();
		currentPage = page.getLayout();
		writer = null;
	}

	@SuppressWarnings("unchecked")
	private void writeParagraphPage(ReportPage p, String location, String name,
									StringMap oleIds,
									boolean firstPage, boolean lastPage, TextBuffer body,
									Counters counters, int pageOrder, boolean layoutChanged,
									ObjectList layout) {

		pageWidth = p.getLayout().getPositionCopy().width;
		pageHeight = p.getLayout().getPositionCopy().height;
		currentPage = p.getLayout();

		boolean sectionChanged = false;

		int order = -1;

		// In dashed mode a section change is detected when this page's order plus one equals the
		// row that starts its section; an order of 2 with a row of 3 counts as a change.
		if (viewer.getDashed()) {
			int pageIndex = 0;
			int beginIndex = p.getSectionIndex();
			if (beginIndex >= 0) {
				pageIndex = pageModel.getPageState(false).findRowAt(beginIndex);
			}
			if (pageOrder + 1 == pageIndex) {

				sectionChanged = true;
			}
		}

		if (pageBreakPending) {

			if (textEnded == false) {

				if (layoutChanged) {
					// On a layout change the text is closed without opening a page-break
					// paragraph, because a new section follows.
					closeText(body, counters, true);
				} else {
					closeText(body, counters, false);
				}
			}
		}

		if (!firstPage) {

			if (!layoutChanged) {

				if (!viewer.getDashed()) {

					// A continuation page reopens text unless the previous page was ready. After a
					// page-break paragraph only TEXT is needed, and after an empty page nothing is
					// opened because nothing was closed.
					if (firstParagraph == false) {
						if (sectionBreakPending) {
							body.append("\n<TEXT>");
							sectionBreakPending = false;
						} else {
							if (textEnded == false) {
								body.append("\n<P><TEXT>");
							}
						}
					}
				}
			}
		}

		TextBuffer para = new TextBuffer();

		ShapeExporter2 writer = new ShapeExporter2(p,
				para, viewer, tempFiles,
				oleIds, charShapes, paraShapes, binData, tables, counters, doc, borderFills,
				pictures, frames, controls, currentPage, firstPage, sectionChanged,
				firstParagraph, layoutChanged, layout);

		TextBuffer masterPageBuffer = new TextBuffer();

		if (firstPage) {
			// The page kind is forced to 0 when checkDisplaced or isDisplaced reports a displaced
			// layout.
			boolean justIncreased = p.getLayout().checkDisplaced(false);
			boolean trueMasterPage = p.getLayout().isDisplaced();

			int pageKind = p.getLayout().getKind();

			if (justIncreased) {
				pageKind = 0;
			} else if (trueMasterPage) {
				pageKind = 0;
			}

			writer.writePageSetup(masterPageBuffer, p.getLayout().getPositionCopy(), pageKind);

			if (viewer.getFlipped() && !OZ.isNullOrEmptyText(
					writer.getOutput().toString())) {

				// Each margin is cast to int before the two are added, so margins of 20.7 and 20.7
				// give 40, not 41.4.
				int textWidth = (int) currentPage.getBounds().left
						+ (int) currentPage.getBounds().right;
				int textHeight = (int) currentPage.getBounds().top
						+ (int) currentPage.getBounds().bottom;
				int tw = (int) OZ.roundToLong(
						(pageWidth - textWidth) * 100.0);
				int th = (int) OZ.roundToLong(
						(pageHeight - textHeight) * 100.0);

				// The master page text area is the page size minus the left and right margins
				// (and top and bottom), scaled by 100 and rounded; for example a
				// width of 210.0 with margins 20 and 20 gives 17000.
				masterPageBuffer.append2("<MASTERPAGE Type=\"Both\" HasTextRef=\"false\" HasNumRef=\"false\" TextWidth=\""
						+ String.valueOf(tw)
						+ "\" TextHeight=\"" + String.valueOf(th)
						+ "\">");

				masterPageBuffer.append2("<PARALIST TextDirection=\"0\" LineWrap=\"Break\" VertAlign=\"Top\">\n<P><TEXT CharShape=\"1\">");

				masterPageBuffer.append2(writer.getOutput().toString());
				masterPageBuffer.append2("</TEXT>\n</P>\n</PARALIST>\n</MASTERPAGE>\n</SECDEF>\n");

			} else {
				// Without a master page, the section definition is closed directly; both branches
				// end with the same SECDEF close.
				masterPageBuffer.append2("</SECDEF>\n");
			}

			masterPageBuffer.append2("<COLDEF Type=\"Newspaper\" Count=\"1\" Layout=\"Left\" SameSize=\"true\"/>\n");
		}

		// order 1 marks this page as starting a new section, which is written below.
		if (layoutChanged) {
			sectionIndex++;
			order = 1;
		}

		// The header is written on the last page, or in memory when the current report is the last
		// one and this page is the final page of the page state. sectionIndex gives it the section
		// count reached so far.
		if (lastPage || (doc.getReport(doc.getPageCount() - 1) == doc.getCurrentPage()
				&& inMemory
				&& pageModel.getPageState(false).getPageCount() == (pageOrder + 1))) {
			writer.writeDocument(headerXml, sectionIndex);
		}

		if (firstPage) {
			body.append2(masterPageBuffer.toString());
		}

		if (order == 1) {

			TextBuffer section = new TextBuffer();

			int pageKind = p.getLayout().getKind();

			if (p.getLayout().isDisplaced()) {
				pageKind = 0;
			}

			// writeSection gets the index of the section just finished and the number of pages it
			// held; for example, three pages without a change pass 3, and then paraIndex restarts
			// at 1.
			writer.writeSection(section, p.getLayout().getPositionCopy(),
					pageKind, sectionIndex - 1, paraIndex);

			paraIndex = 1;

			body.append2(section.toString());
		} else {
			paraIndex++;
		}

		String text = para.toString();

		para = null;

		body.append2(text);

		// Stored for the next page, where it decides whether paragraph tags are closed and
		// reopened.
		firstParagraph = writer.isReady();

		writer = null;

		if (lastPage == false) {

			pageBreakPending = true;
		} else {

			if (!inMemory) {
				try {
					// In file mode the last page triggers the full save; an IOException becomes a
					// RuntimeException that exportWithShapes catches and reports.
					saveTo(directory + name
							+ extension, counters);
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			} else {

				// In memory, more pages are expected unless the counter is near the end, so the
				// text is left open for the next call.
				if (!doc.actionHandler.state.counter.isNearEnd()) {
					pageBreakPending = true;
				}
			}
		}

		// An empty page cancels the pending break and marks the text as ended, so the next page
		// neither closes nor reopens it.
		if (OZ.isNullOrEmptyText(text)) {
			pageBreakPending = false;
			textEnded = true;
		} else {
			textEnded = false;
		}
	}

	/**
	 * Ends the open text and paragraph. Unless the close is forced or the previous page was ready,
	 * it also opens a page-break paragraph and leaves TEXT for the next page to open. In dashed
	 * mode it only clears the pending flag.
	 */
	private void closeText(TextBuffer body, Counters counters, boolean forceClose) {

		pageBreakPending = false;

		if (viewer.getDashed()) {

			return;
		}

		String attr = "";
		String text = "</TEXT></P>";

		if (!firstParagraph) {

			if (forceClose == false) {

				text = text + "<P PageBreak=\"true\">";
				sectionBreakPending = true;
			}
		}

		body.append2(text);
	}

	@SuppressWarnings("unchecked")
	private void saveTo(String fileName, Counters counters) throws IOException {

		if (viewer.getPrintable()) {

			BufferedOutputStream bos = new BufferedOutputStream(
					new VirtualFileOutputStream(fileName, doc.getExportStreams()));

			OutputStreamWriter os = null;

			try {

				os = new OutputStreamWriter(bos, "UTF-8");

				os.write(headerXml.toString());
				// The header is emptied once written, so a later save into another file starts
				// without it.
				headerXml.setLength(0);

				String sectionText = null;

				for (int i = 0, length = body.length(); i < length; i++) {

					sectionText = ((TextBuffer) body.get(i)).toString();
					os.write(sectionText);
				}

				body.clear();

				String lastText = "";

				// Dashed mode never leaves TEXT or P open, so only the section and body are
				// closed.
				if (viewer.getDashed()) {
					lastText = "</SECTION>\n</BODY>\n";
				} else {
					lastText = "</TEXT></P></SECTION>\n</BODY>\n";
				}

				os.write(lastText);

				// TAIL and BINDATASTORAGE are opened lazily by the first entry that has data, so
				// no empty storage block is written.
				boolean binHeaderDumped = false;

				if (binData.counter > 0) {

					Map.Entry mapEntry = null;

					// Each resource path is read, passed through applyOrientation with 3 and
					// Base64-encoded; any failure leaves the text empty and the entry is skipped.
					for (Iterator iter = binData.pathIds.entrySet().iterator(); iter.hasNext(); ) {

						mapEntry = (Map.Entry) iter.next();

						String key = (String) mapEntry.getKey();
						int value = ((Integer) mapEntry.getValue()).intValue();

						Base64Encoder b64 = new Base64Encoder();
						String base64Data = "";

						try {
							OZByteArray recs = OZ.readResourceBytes(key);
							base64Data = b64.encode(doc.getClient().applyOrientation(
									recs.toArray(), 3));
						} catch (Throwable e1) {
							base64Data = "";
						}

						if (base64Data.length() == 0) {
							continue;
						}

						if (binHeaderDumped == false) {
							lastText = "<TAIL>\n";

							os.write(lastText);

							lastText = "<BINDATASTORAGE>\n";

							os.write(lastText);

							binHeaderDumped = true;
						}

						String tag = "<BINDATA Encoding=\"Base64\" Size=\"";

						// Size holds the character count of the Base64 text, not the byte count of
						// the image.
						tag += OZ.toStringOf(Integer.valueOf(base64Data.length()));

						tag += "\" Id=\"";

						tag += OZ.toStringOf(Integer.valueOf(value));

						tag += "\">";

						os.write(tag);
						os.write(base64Data);
						os.write("</BINDATA>\n");
					}

					String src = "";
					RepositoryAgent rep = pageModel.document.getRepositoryAgent();

					// These entries are fetched through the repository agent, which fills the path
					// and data references; a failed fetch or a missing agent leaves src empty and
					// the entry is skipped.
					for (Iterator iter = binData.altIds.entrySet().iterator(); iter.hasNext(); ) {

						mapEntry = (Map.Entry) iter.next();

						String key = (String) mapEntry.getKey();
						int value = ((Integer) mapEntry.getValue()).intValue();

						src = "";

						if (rep != null) {
							StringRef mediaType = new StringRef(null);
							StringRef actualPath = new StringRef(key);
							try {
								rep.fetch(actualPath, mediaType, false);
							} catch (Throwable e1) {
							}
							String imgSrc = (String) actualPath.value;
							OZByteArray imgData = (OZByteArray) mediaType.value;
							if (imgData != null) {
								Base64Encoder b64 = new Base64Encoder();
								src = b64.encode(doc.getClient().applyOrientation(
										imgData.toArray(), 3));
								imgData = null;
							}
						}

						if (src.length() == 0) {
							continue;
						}

						if (binHeaderDumped == false) {
							lastText = "<TAIL>\n";

							os.write(lastText);

							lastText = "<BINDATASTORAGE>\n";

							os.write(lastText);

							binHeaderDumped = true;
						}

						String tag = "<BINDATA Encoding=\"Base64\" Size=\"";

						tag += OZ.toStringOf(Integer.valueOf(src.length()));

						tag += "\" Id=\"";

						tag += OZ.toStringOf(Integer.valueOf(value));

						tag += "\">";

						os.write(tag);
						os.write(src);
						os.write("</BINDATA>\n");
					}

					// The entry's fullPath is written as the element content exactly as stored,
					// with its length as Size and its version as Id.
					for (int i = 0; i < binData.entries.size(); i++) {
						ManifestEntry entry = (ManifestEntry) binData.entries.elementAt(i);

						if (entry.fullPath.length() == 0) {
							continue;
						}

						if (binHeaderDumped == false) {
							lastText = "<TAIL>\n";

							os.write(lastText);

							lastText = "<BINDATASTORAGE>\n";

							os.write(lastText);

							binHeaderDumped = true;
						}

						String tag = "<BINDATA Encoding=\"Base64\" Size=\"";

						tag += OZ.toStringOf(Integer.valueOf(entry.fullPath.length()));

						tag += "\" Id=\"";

						tag += OZ.toStringOf(Integer.valueOf(entry.version));

						tag += "\">";

						os.write(tag);
						os.write(entry.fullPath);
						os.write("</BINDATA>\n");
					}

					// The storage and tail are closed only if they were opened above.
					if (binHeaderDumped == true) {
						lastText = "</BINDATASTORAGE>\n";

						os.write(lastText);

						lastText = "</TAIL>\n";

						os.write(lastText);
					}
				}

				lastText = "</HWPML>";

				os.write(lastText);

				os.flush();
			} finally {
				if (os != null) {
					// Closing the writer also closes the buffered stream underneath it.
					os.close();
				}
			}
		} else {

			try {

				// The open writer is ended and saved to fileName, through the export streams when
				// they exist.
				fileWriter.end();
				writerOpen = false;
				if (doc.getExportStreams() != null) {
					fileWriter.setSaveFlag(true);
					fileWriter.save(new VirtualFileOutputStream(fileName, doc.getExportStreams()));
				} else {
					fileWriter.setSaveFlag(true);
					fileWriter.saveFile(fileName);
				}
				fileWriter = null;
			} catch (Exception e) {

				ErrorReporter.reportCode(1020090000, 1020090003);

				fileWriter = null;
				releaseBuffers(null);
				// On failure the method returns before initBuffers, so the tables stay null
				// afterwards.
				return;
			}
		}

		// Counters are reset and fresh tables are created, so the next file numbers its styles and
		// binary data from the start.
		releaseBuffers(counters);
		initBuffers();
	}
}
