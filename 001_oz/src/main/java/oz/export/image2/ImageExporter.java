/*
 * Exports the selected report pages as GIF images, one file per page. The constructor splits the
 * target path into a directory and a base name without extension. exportTo walks the pages chosen
 * by PageSelection, derives a unique file name for each, and calls renderPage. renderPage paints
 * the page onto a white image sized from the layout, DPI and zoom, then writes it with GifEncoder.
 */
package oz.export.image2;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import app.core.OZ;
import app.core.IntPoint;
import app.core.ObjectList;
import app.core.SessionState;
import app.core.StringMap;
import oz.export.PageSelection;
import oz.export.error.ReportErrorHandler;
import oz.util.GifEncoder;
import oz.client.canvas.PageRenderer;
import oz.viewer.error.ErrorReporter;
import oz.viewer.error.ReportableException;
import oz.viewer.layout.PageManager;
import oz.viewer.controller.ReportController;
import oz.viewer.settings2.GifSettings;
import app.client.shape.ReportPage;

public class ImageExporter extends ReportErrorHandler {

	private final GifSettings viewer;
	private final PageManager pageSource;
	private final ReportController settings;
	private final ObjectList document;
	private String directory;
	private String fileName;

	public ImageExporter(GifSettings viewer, PageManager pageSource, String path, ReportController controller, ObjectList outputFiles) {
		this.viewer = viewer;
		this.pageSource = pageSource;
		// The path is trimmed and backslashes become slashes, so only one separator needs
		// searching. A dot after the first character cuts off the extension: "out\rep.gif" becomes
		// "out/rep".
		path = OZ.trimEnd(OZ.trimStart(path));
		path = path.replace('\\', '/');
		if(path.lastIndexOf(46) > 0) {
			path = OZ.safeSubstring(path, 0, path.lastIndexOf(46));
		}

		String normalized = path;
		int slashIndex = path.lastIndexOf(47);
		// A slash at index 0, or no slash, leaves directory empty and keeps the whole path as
		// fileName. Otherwise "out/rep" gives directory "out/" and fileName "rep".
		if(slashIndex > 0) {
			this.directory = OZ.safeSubstring(normalized, 0, slashIndex + 1);
		} else {
			this.directory = "";
		}

		if(slashIndex > 0) {
			this.fileName = OZ.substringFrom(normalized, slashIndex + 1);
		} else {
			this.fileName = normalized;
		}

		settings = controller;
		this.document = outputFiles;
	}

	public boolean exportTo(String extension) {
		// With no rows there is nothing to export, and false is returned without reporting an
		// error code.
		if(pageSource.getRowCount(false) < 1) {
			return false;
		} else {
			String outputPath = "";
			ReportPage page = null;
			StringMap usedNames = new StringMap();
			boolean exported = false;

			try {
				ObjectList pageNames = new ObjectList(String.class);
				PageSelection selection = new PageSelection(this.viewer.getOwner().getExportOptions(), pageSource, 2097152);
				ObjectList pages = selection.getPages();
				selection.fillNames(pageNames);
				if(pages != null) {
					int count = pages.size();
					int index = 0;

					while(true) {
						if(index >= count) {
							break;
						}

						page = pageSource.getPageFor((IntPoint)pages.get(index), false);
						if(page != null) {
							page.refreshIfNeeded();
							String baseName = page.buildExportName(2097152, this.fileName, "");
							// A page name that differs from the base name is made unique in the
							// directory and used. A name equal to the base name gets the page's
							// pageNames entry appended on every page after the first, so later
							// pages get distinct names.
							if(!OZ.isNullOrEmptyText(baseName) &&!baseName.equals(this.fileName)) {
								baseName = page.uniqueFileName(baseName, usedNames, this.directory, 2097152);
								outputPath = this.directory + baseName + "." + extension;
							} else if(baseName.equals(this.fileName)) {
								if(index != 0) {
									baseName = baseName + (String)pageNames.get(index);
								}

								baseName = page.uniqueFileName(baseName, usedNames, this.directory, 2097152);
								outputPath = this.directory + baseName + "." + extension;
							}

							renderPage(page, outputPath, extension, document);
						}
						++index;
					}

					pages.clear();
					exported = true;
				} else {
					// When no pages are selected, a session whose exportMode has both mask bits
					// set counts as success. Any other session reports the no-page error and
					// returns false.
					if((SessionState.current().exportMode & 0x402000) == 4202496) {
						return true;
					}

					ErrorReporter.reportCode(1020040000, 1020220001);
				}

				return exported;
			} catch(Throwable e) {
				// Any failure is passed to handle with the page being processed at that moment,
				// which may still be null.
				handle(e, page);
				return false;
			}
		}
	}

	private void renderPage(ReportPage page, String path, String extension, ObjectList outputFiles) {
		int dpi = settings.getCurrentPage().getLayer().screenDpi;

		// Layout sizes are in points (72 per inch). A width of 595 at 96 dpi is about 793 px, and
		// zoom 150 makes it 1190 px.
		double pageWidth = page.getLayout().getPositionCopy().width * dpi / 72.0;
		double pageHeight = page.getLayout().getPositionCopy().height * dpi / 72.0;
		float scale = viewer.getZoomPercent() / 100F;

		BufferedImage image;
		Graphics2D graphics;
		try {
			image = new BufferedImage((int) OZ.roundToLong(pageWidth * scale), (int) OZ.roundToLong(pageHeight * scale), BufferedImage.TYPE_INT_RGB);
			graphics = image.createGraphics();
		} catch(Throwable e) {
			throw new ReportableException(ErrorReporter.describeChain(e));
		}

		// TYPE_INT_RGB pixels start black, so the page area is filled white before drawing.
		graphics.setColor(Color.white);
		graphics.fillRect(0, 0, (int)OZ.roundToLong(pageWidth * scale), (int)OZ.roundToLong(pageHeight * scale));
		// showAll is true when the invalid-image option equals "all", ignoring case, and it is
		// handed to the renderer as print-all.
		boolean showAll = OZ.compareIgnoreCase(page.document.getViewer().peekPendingResult().getExportOptions().getDoNotExportAtInvalidImage(), "all") == 0;
		boolean fitWidth = page.isFitWidth();
		PageRenderer pageRenderer = new PageRenderer(graphics, page.document.settings.properties, false, page.document.settings.getLayoutMode(), page.document.settings.styleMask, page.document.settings.getRowHeight(), dpi, scale, null, 3);
		pageRenderer.setPrintAll(showAll);
		pageRenderer.setFitWidth(fitWidth);

		try {
			page.drawItems(page.document.getPageCountRaw(), pageRenderer, page, 7);
		} catch (ReportableException ex) {
			// a page that fails to paint is still written out
		}

		// If encoding fails, the error is reported and the path is not added to outputFiles. The
		// renderer and graphics are disposed either way.
		try {
			GifEncoder imageWriter = new GifEncoder();
			imageWriter.open(path, settings.getExportStreams());
			imageWriter.write(image);
			imageWriter.close();
		} catch(Throwable e) {
			ErrorReporter.reportCodeDetail(1020090000, 1020090012, ErrorReporter.describeChain(e));
			return;
		} finally {
			pageRenderer.dispose();
			graphics.dispose();
		}
		outputFiles.add(path);
	}
}
