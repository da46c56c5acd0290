/*
 * Writes the selected report pages as text or CSV into virtual files and records each finished
 * file name in the caller's pageModels list. The constructor splits the target name into a
 * directory path and an extension-free fixed name. It also sets the file mode: one file per page
 * (numbersOnly), a new file whenever a page yields a non-empty title, or one combined file kept
 * open across reports. exportFiles walks the page selection and opens writers as titles change. It
 * hands each page to TextExporter or LineLayout, and both write through the shared stream field,
 * which dispose closes in combined mode. exportToBytes instead packs every page's text into one
 * length-prefixed byte array.
 */
package oz.export.textout;

import common.io.CJDataOutputStream;
import common.io.vfs.VirtualFileInputStream;
import common.io.vfs.VirtualFileOutputStream;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import app.core.Disposable;
import app.core.IntObjectMap;
import app.core.IntPoint;
import app.core.OZ;
import app.core.ObjectList;
import app.core.SessionState;
import app.core.StringMap;
import app.client.shape.ReportPage;
import app.client.shape.ShapeComponent;
import oz.export.PageSelection;
import oz.export.braillelayout.LineLayout;
import oz.export.error.BaseErrorHandler;
import oz.export.hwpml.ShapeExporter2;
import oz.viewer.controller.ReportController;
import oz.viewer.error.ErrorReporter;
import oz.viewer.layout.PageManager;
import oz.viewer.settings2.TextExportSettings;

public class FileExporter extends BaseErrorHandler implements Disposable {

	private TextExportSettings view;
	private PageManager pageManager;
	private String fileName, format;
	private int pageCount;
	private ObjectList pageModels;
	private String path, fixedName;
	/**
	 * Writer shared by exportFiles, exportToBytes and dispose; in combined mode it outlives
	 * exportFiles, so later reports append to the same file.
	 */
	private Writer stream;
	/**
	 * 1-based count of pages actually written; it is never reset after the constructor, so first
	 * holds only for the very first page this exporter writes.
	 */
	private int page;
	private boolean combinedPages, numbersOnly;
	private ReportController docView;

	public FileExporter(TextExportSettings view, PageManager pm, String fileName, String format, ReportController docView, ObjectList pageModels) {
		this.view = view;
		pageManager = pm;
		this.fileName = fileName;
		this.format = format;
		this.docView = docView;
		this.pageModels = pageModels;

		page = 1;
		// s keeps the untrimmed name and loses its extension before the split; e.g.
		// "C:\out\report.txt" gives path "C:/out/" and fixedName "report".
		String s = fileName;
		this.fileName = OZ.trimStart(this.fileName);
		this.fileName = OZ.trimEnd(this.fileName);
		// Backslashes become slashes, so path and fixedName split on '/' only. Without a directory
		// part the path is empty and the whole name is the fixed name.
		this.fileName = OZ.replaceChars(this.fileName, '\\', '/');
		s = s.replace('\\', '/');
		if (s.lastIndexOf('.') > 0)
			s = OZ.safeSubstring(s, 0, s.lastIndexOf('.'));
		int pos = s.lastIndexOf('/');
		// The test is pos > 0, so a name whose only slash is its first character gets an empty
		// path and keeps that slash in fixedName.
		if (pos > 0)
			path = OZ.safeSubstring(s, 0, pos + 1);
		else
			path = "";
		if (pos > 0)
			fixedName = OZ.substringFrom(s, pos + 1);
		else
			fixedName = s;

		combinedPages = docView.getCurrentPage().getReport().getExportOptions().isCombined();
		// numbersOnly is on when isEnabled4 is off, except in combined mode, where everything goes
		// into one stream.
		numbersOnly = !view.isEnabled4();
		if (combinedPages)
			numbersOnly = false;
	}

	/**
	 * finalize delegates to dispose, so a combined stream that is still open when the exporter is
	 * collected gets closed.
	 */
	protected void finalize() throws Throwable {
		dispose();
		super.finalize();
	}

	protected boolean disposed = false;

	/**
	 * The disposed flag makes repeated calls, including the one from finalize, do nothing. Only
	 * combined mode closes the stream here, because the finally block of exportFiles closes it
	 * otherwise; close errors are ignored.
	 */
	public void dispose() {
		if (!disposed) {
			if (combinedPages)
				try {
					if (stream != null) {
						stream.close();
						stream = null;
					}
				} catch (Exception e) {
				}
			disposed = true;
			stream = null;
			pageModels = null;
			docView = null;
			pageManager = null;
			view = null;
		}
	}

	/**
	 * Returns false when the selection is empty or null, a writer cannot be opened, or an error is
	 * dispatched. Returns true otherwise, including the silent case where the selection is null
	 * under export mode bits 0x402000.
	 */
	public boolean exportFiles() {
		String lowerFormat = format.toLowerCase();
		boolean tables = false;
		int length = 0, counter = 0;
		// CSV selects the 128 flag for shapes and selections, where text uses 64. It also turns on
		// a row limit taken from view.getFontSize(); with a limit of 0, rows are not counted.
		if (OZ.compareIgnoreCase(lowerFormat, "csv") == 0) {
			length = view.getFontSize();
			tables = true;
		}

		PageSelection selection = new PageSelection(view.getOwner().getExportOptions(), pageManager, tables ? 128 : 64);
		ObjectList selected = selection.getPages();

		// Both bits of 0x402000 must be set to skip the error report.
		if (selected == null) {
			if ((SessionState.getInstance().exportMode & 0x402000) == 0x402000)
				return true;
			ErrorReporter.reportCode(1020040000, 1020220001);
			return false;
		}
		pageCount = selected.length();

		if (pageCount < 1)
			return false;
		ReportPage pointer = null;

		boolean first, latest;

		OutputStream os = null;
		try {
			String prevTitle = "";
			String baseName = fileName;
			StringMap usedNames = new StringMap();
			IntPoint value;

			// page, and with it first, advances only for pages the manager resolves, so a missing
			// page neither opens a file nor counts as written.
			for (int i = 0; i < pageCount; i++) {
				first = (page == 1);

				// latest is passed as TextExporter's lastPage and withholds the trailing blank
				// lines. It needs the last selected page and, in combined mode, isNearEnd from the
				// action counter as well.
				latest = (i == pageCount - 1) && (!combinedPages || docView.actionHandler.state.counter.isNearEnd());

				value = (IntPoint) selected.getAt(i);
				pointer = pageManager.getPageFor(value, false);
				if (pointer != null) {
					pointer.refreshIfNeeded();

					String title = pointer.buildExportName(tables ? 128 : 64, fixedName, prevTitle);
					int counterByPage = 0;
					// With a row limit, counter adds up distinct rows since the current file was
					// opened. Once it passes the limit on a page with no title, the fixed name
					// becomes the title, so outside combined mode a new file starts. E.g. with
					// limit 100 and 60-row pages, the second page brings counter to 120 and opens
					// a new file, after which counter restarts at 60.
					if (length != 0) {
						counterByPage = countRows(pointer, tables);
						counter += counterByPage;
						if (length < counter && OZ.isNullOrEmptyText(title))
							title = fixedName;
					}

					if (numbersOnly) {
						// The first page gets the base name itself; every later page gets the base
						// name with "_", its 1-based index and ".txt" appended.
						String shortName = (i == 0) ? baseName : baseName + "_" + (i + 1) + ".txt";
						// When the title is just the fixed name, uniqueFileName is asked for a
						// name not yet in usedNames, with limit 512. A result that is the same
						// object as the title keeps the default name; otherwise the returned name
						// replaces the file part.
						if (title.equals(fixedName)) {
							String uniqueName = pointer.uniqueFileName(title, usedNames, path, 512);
							if (i == 0) {
								if (uniqueName == title)
									shortName = fileName;
								else
									shortName = fileName.substring(0, fileName.lastIndexOf("/") + 1) + uniqueName;
							} else {
								if (uniqueName == title)
									shortName = baseName + "_" + (i + 1) + ".txt";
								else
									shortName = baseName.substring(0, baseName.lastIndexOf("/") + 1) + uniqueName + "_" + (i + 1) + ".txt";

								pointer.exportZipPages(shortName);
							}
						}
						fileName = shortName;
						VirtualFileOutputStream vos;
						try {
							vos = new VirtualFileOutputStream(fileName, docView.getExportStreams());
							os = new BufferedOutputStream(vos);
							// UnicodeLittle writes UTF-16 little-endian with a byte-order mark;
							// any other encoding name, or isPrintEven, uses the platform default
							// charset.
							if (view.getEncodingName().equals("unicode") && !view.isPrintEven())
								stream = new OutputStreamWriter(os, "UnicodeLittle");
							else
								stream = new OutputStreamWriter(os);
						} catch (Exception e) {
							// A writer that cannot be opened ends the whole export with false;
							// files already closed stay listed in pageModels.
							ErrorReporter.reportCode(1020090000, 1020090003);
							if (selected != null)
								selected = null;
							return false;
						}
					} else if (!OZ.isNullOrEmptyText(title) && (!combinedPages || page <= 1)) {
						prevTitle = title;
						// The file being replaced is closed and recorded before the new one is
						// named, and on the very first page there is none. The row counter then
						// restarts with this page's rows.
						if (!first) {
							try {
								if (stream != null) {
									stream.close();
									stream = null;
								}
							} catch (Exception ex) {
							}
							pageModels.add(fileName);
							if (length != 0)
								counter = counterByPage;
						}
						// The name joins the directory part, a title made unique against
						// usedNames, and the lower-case format as extension.
						String uniqueName = pointer.uniqueFileName(title, usedNames, path, tables ? 128 : 64);
						fileName = path + uniqueName + "." + lowerFormat;
						VirtualFileOutputStream vos;
						try {
							vos = new VirtualFileOutputStream(fileName, docView.getExportStreams());
							os = new BufferedOutputStream(vos);
							if (view.getEncodingName().equals("unicode") && !view.isPrintEven())
								stream = new OutputStreamWriter(os, "UnicodeLittle");
							else
								stream = new OutputStreamWriter(os);
						} catch (Exception e) {
							ErrorReporter.reportCode(1020090000, 1020090003);
							if (selected != null)
								selected = null;
							return false;
						}
					}
					// With isPrintEven, LineLayout builds the whole page text as one string;
					// otherwise the TextExporter constructor writes the page to stream itself.
					if (view.isPrintEven()) {
						LineLayout bll = new LineLayout(pageManager, docView, view.getOwner().getBankbookOptions());
						String result = bll.layoutPage(pointer);
						stream.write(result);
					} else
						new TextExporter(view, pointer, stream, first, latest, page, format, false);

					// In numbersOnly mode each page's file is closed and recorded right after it
					// is written.
					if (numbersOnly) {
						try {
							if (stream != null) {
								stream.close();
								stream = null;
							}
						} catch (Exception ex) {
						}
						pageModels.add(fileName);
					}

					++page;
				}
			}

			// Precedence groups this as (separate files) or (nothing recorded). The still-open
			// last file is recorded here, and an empty list gets at least the current file name.
			if (!combinedPages && !numbersOnly || pageModels.count() == 0)
				pageModels.add(fileName);

			if (selected != null) {
				if (selected != null)
					selected = null;
			}
		} catch (Throwable t) {
			if (selected != null)
				selected = null;

			// Any failure, including writer errors, is passed to dispatch, and the export reports
			// false.
			dispatch(t, null);
			return false;
		} finally {
			// Separate-file mode closes its last writer here even after a failure; numbersOnly has
			// already closed each writer, and combined mode keeps its writer open.
			if (!combinedPages && !numbersOnly)
				try {
					if (stream != null) {
						stream.close();
						stream = null;
					}
				} catch (Exception e) {
				}

			// a combined export's stream stays open for the next report; dispose closes it
			try {
				if (os != null && !combinedPages)
					os.close();
			} catch (IOException e) {
			}
		}
		return true;
	}

	/**
	 * Replaces the settings and page manager while keeping stream, page and the file name, so a
	 * following exportFiles call continues the same combined file.
	 */
	public void setContext(TextExportSettings s, PageManager pm) {
		view = s;
		pageManager = pm;
	}

	/**
	 * Counts the distinct integer top coordinates among shown, exportable shapes carrying the
	 * format's flag; this is the page's row count for the CSV row limit. E.g. tops 10.4, 10.9 and
	 * 30 truncate to 10, 10 and 30, giving 2.
	 */
	private int countRows(ReportPage pd, boolean tables) {
		ObjectList items = pd.getItems();
		IntObjectMap rows = new IntObjectMap();
		int textY = -1, cellY = -1;
		boolean primary = true;
		ShapeComponent shapeObject;

		int size = items.size();
		int y;

		for (int i = 0; i < size; i++) {
			shapeObject = (ShapeComponent) items.get(i);
			primary = tables ? shapeObject.isFlag128() : shapeObject.isFlag64();
			if (primary) {
				if (!ShapeExporter2.isShownIn(shapeObject, view))
					continue;
				if (!TextExporter.isExportable(shapeObject))
					continue;
				y = (int) shapeObject.getTop();
				int height = (int) shapeObject.getHeight();
				if (!rows.containsKey(y)) {
					rows.put(y, y);
				}
			}
		}
		return rows.size();
	}

	/**
	 * Builds a byte array holding the page count as an int, then, for each selected page, its text
	 * length as an int followed by the bytes. Each page goes through a temporary virtual file
	 * named after the page's file base plus ".opt", which is read back and then discarded. Returns
	 * null for a null selection or any failure.
	 */
	public byte[] exportToBytes() {
		String tempName;
		OutputStream fos = null;
		VirtualFileOutputStream vfos = null;
		VirtualFileInputStream fis = null;

		// The selection always uses the 64 flag, whatever the format.
		ObjectList selected = new PageSelection(view.getOwner().getExportOptions(), pageManager, 64).getPages();

		if (selected == null) {
			if ((SessionState.getInstance().exportMode & 0x402000) == 0x402000)
				return null;
			ErrorReporter.reportCode(1020040000, 1020220001);
			return null;
		}
		pageCount = selected.length();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		CJDataOutputStream writer = new CJDataOutputStream(baos);

		try {
			writer.writeInt(pageCount);
			for (int i = 0; i < pageCount; i++) {
				ReportPage pd = pageManager.getPageFor((IntPoint) selected.getAt(i), false);
				tempName = pd.getFileBase();
				tempName += ".opt";

				vfos = new VirtualFileOutputStream(tempName, docView.getExportStreams());
				fos = new BufferedOutputStream(vfos);
				if (view.getEncodingName().equals("unicode") && !view.isPrintEven())
					stream = new OutputStreamWriter(fos, "UnicodeLittle");
				else
					stream = new OutputStreamWriter(fos);
				// With lastPage false, every page ends with the blank separator lines, and page
				// number 0 is handed to formatPageNumber.
				new TextExporter(view, pd, stream, false, false, 0, format, false);

				pd = null;

				// The writer must be closed so the buffered text reaches the temporary file before
				// it is reopened for reading.
				if (stream != null) {
					stream.close();
					stream = null;
				}

				fis = null;
				try {
					fis = new VirtualFileInputStream(tempName, true);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				// The length written is the value of available(), and the bytes come from a single
				// read call.
				int n = fis.available();
				byte[] bytes = new byte[n];
				try {
					fis.read(bytes);
					writer.writeInt(n);
					writer.write(bytes, 0, bytes.length);
				} catch (Exception e) {
					ErrorReporter.reportCode(1020090000, 1020090003);
					if (selected != null)
						selected = null;
					return null;
				} finally {
					if (fis != null) {
						fis.close();
						fis = null;
					}
					if (fos != null) {
						fos.close();
						fos = null;
					}
					// discard comes last, after the data has been copied and both streams closed.
					if (vfos != null) {
						vfos.discard();
						vfos = null;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return baos.toByteArray();
	}

	/**
	 * Reports a handled exception under a fixed error code together with its description.
	 */
	@Override
	protected void handle(Throwable exception, Object value) {
		ErrorReporter.reportCodeDetail(1020100000, 1020090004, ErrorReporter.describe(exception));
	}
}
