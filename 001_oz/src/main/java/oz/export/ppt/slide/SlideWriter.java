package oz.export.ppt.slide;

import common.io.vfs.VirtualFile;
import common.io.vfs.VirtualFileOutputStream;

import java.io.IOException;

import app.core.IntPoint;
import app.core.OZ;
import app.core.ObjectList;
import app.core.SessionState;
import app.core.StringMap;
import app.client.shape.ReportPage;
import oz.export.PageSelection;
import oz.export.hwpml.Counters;
import oz.export.hwpml.IdTable;
import oz.export.ppt.slide.model.ShapeContainer;
import oz.export.ppt.slide.model.ShapeList;
import oz.viewer.controller.ReportController;
import oz.viewer.error.ErrorReporter;
import oz.viewer.layout.PageManager;
import oz.viewer.settings2.PptxSettings;

/**
 * Writes the selected pages as pptx slides: one ShapeList per page, filled by ShapeExporter
 * through a MakerEntry, and stored by PptxExporter. A named page starts a new file unless all
 * slides go into a single file, which is then written on close.
 */
public class SlideWriter {
	/** Page selection flag of the pptx format (code 34). */
	private static final int EXPORT_FLAG = 67108864;

	private PptxSettings settings;
	private PageManager model;
	private ReportController session;
	private ObjectList fileHandler;
	private String filePath;
	private String directory = "";
	private String baseName = "";
	private boolean singleFile;
	private boolean closed;

	private ShapeContainer container;
	private int slideIndex;
	private StringMap names = new StringMap();
	private StringMap fonts = new StringMap();
	private StringMap styles = new StringMap();
	private StringMap colors = new StringMap();
	private StringMap images = new StringMap();
	private StringMap images2 = new StringMap();
	private IdTable idTable = new IdTable();
	private Counters counters = new Counters();

	public SlideWriter(PptxSettings settings, PageManager model, String filePath, ReportController session,
			ObjectList fileHandler) {
		this.settings = settings;
		this.model = model;
		this.filePath = filePath;
		this.session = session;
		this.fileHandler = fileHandler;

		String path = filePath.replace('\\', '/');
		if (path.lastIndexOf('.') > 0) path = OZ.safeSubstring(path, 0, path.lastIndexOf('.'));
		int slash = path.lastIndexOf('/');
		if (slash > 0) {
			directory = OZ.safeSubstring(path, 0, slash + 1);
			baseName = OZ.substringFrom(path, slash + 1);
		}
		singleFile = session.getCurrentPage().getReport().getExportOptions().isSaveOneFile();
	}

	public void setSource(PptxSettings settings, PageManager model) {
		this.settings = settings;
		this.model = model;
	}

	public boolean exportDocument() {
		ObjectList pages = new PageSelection(settings.getOwner().getExportOptions(), model, EXPORT_FLAG).getPages();
		if (pages == null) {
			if ((SessionState.current().exportMode & 0x402000) == 0x402000) return true;
			ErrorReporter.reportCode(1020120000, 1020220001);
			return false;
		}
		String oldName = "";
		try {
			for (int i = 0; i < pages.size(); i++) {
				ReportPage page = model.getPageFor((IntPoint) pages.get(i), false);
				if (page == null) continue;
				page.refreshIfNeeded();

				String exportName = page.buildExportName(EXPORT_FLAG, baseName, oldName);
				if (!OZ.isNullOrEmptyText(exportName) && (!singleFile || slideIndex == 0)) {
					oldName = exportName;
					if (container != null) {
						if (!write()) return false;
						fileHandler.add(filePath);
					}
					filePath = directory + page.uniqueFileName(exportName, names, directory, EXPORT_FLAG) + ".pptx";
				}
				if (container == null) container = new ShapeContainer();

				ShapeList slide = container.addShapeList();
				slide.setWidth(page.getLayout().getPositionCopy().width);
				slide.setHeight(page.getLayout().getPositionCopy().height);

				ShapeExporter writer = new ShapeExporter(new MakerEntry(slide), page, settings, fileHandler, fonts,
						styles, colors, idTable, counters, session, images, images2, page.getLayout(), false, false,
						false, false, slideIndex, false, 1.0, 1.0);
				writer.collectShapes();
				writer.export();
				slideIndex++;
			}
			pages.clear();

			// a single file stays open for later calls and is written on close
			if (!singleFile) {
				if (container != null) {
					if (!write()) return false;
					fileHandler.add(filePath);
				}
			} else if (fileHandler.count() == 0) {
				fileHandler.add(filePath);
			}
		} catch (Throwable e) {
			ErrorReporter.reportCodeDetail(1020090000, 1020090004, ErrorReporter.describe(e));
			return false;
		}
		return true;
	}

	/** Stores the slides collected so far; an old file that cannot be deleted is reported and false returned. */
	private boolean write() throws IOException {
		VirtualFile file = new VirtualFile(filePath);
		boolean written = !file.exists() || file.delete();
		if (!written) {
			ErrorReporter.reportCode(1020090000, 1020090003);
		} else {
			new PptxExporter().export(baseName, container, new VirtualFileOutputStream(filePath, session.getExportStreams()));
		}
		container = null;
		return written;
	}

	public void close() {
		if (closed) return;
		closed = true;
		if (container != null) {
			try {
				write();
			} catch (IOException e) {
				ErrorReporter.reportCode(1020090000, 1020090003);
			}
		}
		names.clear();
		fonts.clear();
		styles.clear();
		colors.clear();
		images.clear();
		images2.clear();
		counters.reset();
	}
}
