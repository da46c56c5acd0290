/*
 * Renders selected report pages into SVG or gzip-compressed SVGZ files. exportPages picks pages
 * through PageSelection and calls writePage for each one. writePage draws the page on an SvgCanvas
 * with this object as the ShapeRenderer, so render is called back for each component, and it
 * stores the page fragment in bodyChunks. writeDocument then writes the header, turns the shared
 * symbols map into defs, writes the stored fragments and resets the shared state. In flow layout
 * every page becomes its own file; otherwise pages are stacked vertically in one document. close
 * must come after exportPages, because it writes the pending document when embedText is set and
 * then drops every reference.
 */
package oz.export.svg;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import common.io.vfs.VirtualFileOutputStream;
import app.core.BarcodeException;
import app.core.Brush;
import app.core.HashNode;
import app.core.IntList;
import app.core.IntPoint;
import app.core.LongTreeMap;
import app.core.OZ;
import app.core.ObjectList;
import app.core.Point2;
import app.core.SessionState;
import app.core.StringMap;
import app.core.StringRef;
import app.core.StrokedColor;
import oz.client.Dimensions;
import oz.client.Rect;
import oz.client.ScaledImage;
import oz.client.canvas.BaseCanvas;
import app.client.shape.CellShape;
import app.client.shape.ReportPage;
import app.client.shape.ShapeComponent;
import app.client.shape.ShapeControl;
import app.client.shape.ShapeProperties;
import app.client.shape.ShapeRenderer;
import app.client.shape.ShapeTypes;
import oz.export.PageSelection;
import oz.export.hwpml.ShapeExporter2;
import oz.export.word.GeometryUtil;
import oz.util.TextBuffer;
import oz.util.form.AttrValue;
import oz.util.form.AttributeMap;
import oz.util.form.AttributeValue;
import oz.util.form.FormParser;
import oz.util.form.FormArray;
import oz.viewer.controller.ReportController;
import oz.viewer.error.ErrorReporter;
import oz.viewer.error.ReportableException;
import oz.viewer.layout.PageItem;
import oz.viewer.layout.PageManager;
import oz.viewer.settings2.SvgSettings;

/** Exports report pages into SVG documents. */
public class SvgPageExporter implements ShapeRenderer {

	// required properties
	private SvgSettings options;
	/**
	 * Gives the page count and the ReportPage lookup for each selected position.
	 */
	private PageManager pages;
	/**
	 * Output path trimmed, with forward slashes and no extension; in stacked mode it is reassigned
	 * to the path of the current document.
	 */
	private String path;
	/** set for svgz (code 7): the document is written gzip-compressed */
	private boolean memoryOnly;
	/**
	 * Provides the export streams, client image decoding and the current page's layout settings.
	 */
	private ReportController fonts;
	/**
	 * Receives the name and extension of each written document.
	 */
	private ObjectList files;

	// runtime properties
	private String baseDir;
	/**
	 * Last path segment without extension, used as the base for the export names of pages.
	 */
	private String fileName;
	/**
	 * Incremented once for each cell that render draws as an encoded bitmap.
	 */
	private int elementCount;
	/**
	 * Taken from the layout settings' isSaved flag; when true it forces stacked layout, lets only
	 * the first page's export name open a document, and leaves the final write to close.
	 */
	private boolean embedText;
	/**
	 * True when wrapping is disabled and embedText is false; each page is then written as its own
	 * document with no translate group and no frame.
	 */
	private boolean flowLayout;
	/**
	 * One-based count of pages written in stacked mode; the value 1 means no earlier document
	 * needs to be flushed.
	 */
	private int pageIndex;
	/**
	 * Shared with every canvas and text layer; writeDocument turns its entries into defs and then
	 * clears it.
	 */
	private StringMap symbols;
	/**
	 * One rendered fragment per page since the last document was written.
	 */
	private ObjectList bodyChunks = new ObjectList(String.class);
	/**
	 * Width of each stored page, kept in step with bodyChunks, used to centre that page
	 * horizontally.
	 */
	private IntList offsetX = new IntList();
	/**
	 * Top y of each stored page inside the stacked document, kept in step with bodyChunks.
	 */
	private IntList offsetY = new IntList();
	/**
	 * Size of the document being built; null means no document is open, and writeDocument resets
	 * it to null.
	 */
	private Point2 pageSize;
	/**
	 * Running height of the pages stacked so far; reset after each document.
	 */
	private int yCursor;
	/**
	 * Replaced by options.getMargin in the constructor; added on both sides of the document width.
	 */
	private int marginX = 10;
	/**
	 * Replaced by options.getLineHeight in the constructor; used as the gap above each stacked
	 * page.
	 */
	private int marginY = 10;
	/**
	 * Last four hex digits of the current thread's hash code when both bits of 0x1010 are set in
	 * the export mode, otherwise empty.
	 */
	private String threadTag;

	public SvgPageExporter(SvgSettings args, PageManager pages, String fileName, boolean memOnly, ReportController fonts, ObjectList files) {
		this.options = args;
		this.pages = pages;
		this.path = fileName;
		this.memoryOnly = memOnly;
		this.fonts = fonts;
		this.files = files;
		this.elementCount = 0;
		this.pageIndex = 1;
		this.yCursor = 0;
		this.pageSize = null;
		this.symbols = new StringMap();
		this.path = OZ.trimStart(this.path);
		this.path = OZ.trimEnd(this.path);
		// Backslashes become slashes, so "C:\tmp\rep.svg" becomes "C:/tmp/rep.svg" before the
		// split below.
		this.path = OZ.replaceChars(this.path, '\\', '/');

		// The extension is stripped only when the dot is past the first character, so
		// "C:/tmp/rep.svg" becomes "C:/tmp/rep", while ".svg" is kept whole.
		if(path.lastIndexOf('.') > 0) {
			path = OZ.safeSubstring(path, 0, path.lastIndexOf('.'));
		}

		String s = path;
		int n = s.lastIndexOf('/');

		// Without a slash after the first character baseDir is empty and the whole path is the file name.
		if(n > 0) {
			this.baseDir = OZ.safeSubstring(s, 0, n + 1);
		} else {
			this.baseDir = "";
		}

		// For "C:/tmp/rep" this gives baseDir "C:/tmp/" and fileName "rep".
		if(n > 0) {
			this.fileName = OZ.substringFrom(s, n + 1);
		} else {
			this.fileName = s;
		}

		this.files = files;
		this.marginX = options.getMargin();
		this.marginY = options.getLineHeight();
		this.embedText = fonts.getCurrentPage().getSettings().getLayoutSettings().isSaved();
		this.flowLayout = !options.isWrapEnabled();

		// Embedded text needs one stacked document, so it overrides the wrap setting.
		if(embedText) {
			flowLayout = false;
		}

		if((SessionState.current().exportMode & 0x1010) == 4112) {
			// Hex of a hash code can have up to eight digits; for example, 0x1a2b3c4d gives
			// "1a2b3c4d", and right keeps "3c4d".
			threadTag = String.format("%04x", Thread.currentThread().hashCode());
			threadTag = OZ.right(threadTag, 4);
		} else {
			threadTag = "";
		}
	}

	/**
	 * Guards close so that the pending document is written and the references are released only
	 * once.
	 */
	protected boolean closed = false;

	public void close() {
		if(!this.closed) {
			this.closed = true;

			if(this.embedText) {
				// With embedText, exportPages skips the final write, so the last stacked document
				// is written here; a failure is reported by code instead of being thrown.
				try {
					writeDocument(path);
				}
				catch(Throwable t) {
					ErrorReporter.reportCode(1020090000, 1020090003);
				}
			}

			this.files = null;
			this.fonts = null;
			this.pages = null;
			this.symbols = null;
			this.options = null;
			this.pageSize = null;
			this.bodyChunks = null;
		}
	}

	/** Binds this exporter to the given settings and page manager. */
	public void bind(SvgSettings args, PageManager manager) {
		// Replaces only the settings and the page manager; paths, buffers and counters stay as
		// they are.
		this.options = args;
		this.pages = manager;
	}

	/** Exports multiple pages using this exporter */
	public boolean exportPages() {
		// With no pages, nothing is written and false is returned.
		if(pages.getPageCount(false) < 1) {
			return false;
		}

		String fileName = "";
		String docName = "";
		StringMap copyName = new StringMap();

		PageSelection ps = new PageSelection(options.getOwner().getExportOptions(), pages, (SessionState.current().exportMode & 0x1010) == 4112 ? 268374014 : 512);
		ObjectList items = ps.getPages();

		// A null selection counts as success when both bits of 0x402000 are set in the export
		// mode; otherwise it is reported and false is returned.
		if(items == null) {
			if((SessionState.current().exportMode & 0x402000) == 4202496) {
				return true;
			}

			ErrorReporter.reportCode(1020040000, 1020220001);
			return false;
		}

		if(flowLayout) {
			// Names from the selection, read in step with items, give suffixes to pages whose
			// export name equals the base name.
			ObjectList list = new ObjectList(String.class);
			ps.fillNames(list);
			int count = items.size();

			for(int i = 0; i < count; i++) {
				ReportPage page = pages.getPageFor((IntPoint)items.get(i), false);

				if(page != null) {
					page.refreshIfNeeded();

					// In this mode every page is given the same name, baseDir plus the base file
					// name.
					if((SessionState.current().exportMode & 0x1010) == 4112) {
						fileName = baseDir + this.fileName;
					} else {
						String name = page.buildExportName(512, this.fileName, "");

						// A distinct export name is made unique against copyName. A name equal to
						// the base gets the selection name for its index on every page after the
						// first, then is made unique. Empty text keeps the previous fileName.
						if(!OZ.isNullOrEmptyText(name) && !name.equals(this.fileName)) {
							name = page.uniqueFileName(name, copyName, baseDir, 512);
							fileName = baseDir + name;
						} else if(name.equals(this.fileName)) {
							if(i != 0) {
								name = name + list.get(i);
							}

							name = page.uniqueFileName(name, copyName, baseDir, 512);
							fileName = baseDir + name;
						}
					}

					// In flow layout writePage also writes the page's whole document.
					writePage(page, fileName);
				}
			}

			items.clear();
		} else {
			int count = items.size();
			int first = 0;

			for(int i = 0; i < count; i++) {
				ReportPage page = pages.getPageFor((IntPoint)items.get(i), false);

				if(page != null) {
					page.refreshIfNeeded();
					int h = (int)page.getLayout().getPositionCopy().height;
					int w = (int)page.getLayout().getPositionCopy().width;

					// The first page of a document sets its size to the page plus margins on all
					// sides; a 600x800 page with margins of 10 gives 620x820.
					if(pageSize == null) {
						pageSize = new Point2(w + marginX * 2, h + marginY * 2);
						first = 1;
					}

					if((SessionState.current().exportMode & 0x1010) == 4112) {
						fileName = baseDir + this.fileName;
					} else {
						String name = page.buildExportName(512, this.fileName, docName);

						// A non-empty export name opens a new document. If pages are already
						// stored, they are first flushed to the old path, and the size restarts
						// from this page. With embedText only the first page can do this.
						if(!OZ.isNullOrEmptyText(name) && (!embedText || pageIndex <= 1)) {
							docName = name;

							if(pageIndex != 1) {
								writeDocument(path);
								pageSize = new Point2(w + marginX * 2, h + marginY * 2);
								first = 1;
							}

							name = page.uniqueFileName(docName, copyName, baseDir, 512);
							path = baseDir + name;
						}
					}

					// Later pages widen the document to the widest page and add height plus one
					// gap; a second 600x800 page makes 620x820 into 620x1630.
					if(first == 0) {
						pageSize.x = OZ.maxInt(pageSize.x, w + marginX * 2);
						pageSize.y += h + marginY;
					} else {
						first = 0;
					}

					writePage(page, fileName);
					pageIndex++;
				}
			}

			items.clear();

			// Without embedText the last stacked document is written here; otherwise close writes
			// it.
			if(!embedText) {
				writeDocument(path);
			}
		}

		return true;
	}

	/** Writes specified file */
	private void writeDocument(String fileName) {
		TextBuffer tb = new TextBuffer();
		tb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
		// Width, height and viewBox use the same numbers, so one user unit equals one pixel.
		String s = "<svg xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" xml:space=\"preserve\" width=\"" + OZ.toStringOf(pageSize.x);
		s = s + "px\" height=\"";
		s = s + OZ.toStringOf(pageSize.y);
		s = s + "px\" viewBox=\"0 0 ";
		s = s + OZ.toStringOf(pageSize.x);
		s = s + " ";
		s = s + OZ.toStringOf(pageSize.y);
		tb.append(s + "\">\n");
		Point2 extent = new Point2(pageSize.x, pageSize.y);
		// Clearing pageSize marks the document as closed for exportPages and writePage.
		pageSize = null;

		// write definitions
		tb.append("<defs>\n");
		LongTreeMap map = new LongTreeMap();

		for(String key : (Set<String>)symbols.keySet()) {
			// Entries are inverted, so each node's key is the id written after id= and its value
			// is the body.
			map.put((String)symbols.get(key), key);
		}

		for(HashNode node = map.first(); node != null; node = map.next(node)) {
			String key = (String)node.getKey();
			String body = (String)node.getValue();

			// Ids containing "svg_img_" become symbol elements, all others g; the body is appended
			// right after the id attribute, so it must supply the rest of the element.
			if(key.indexOf("svg_img_") >= 0) {
				tb.append("<symbol");
			} else {
				tb.append("<g");
			}

			tb.append(" id=\"");
			tb.append(key);
			tb.append("\"");
			tb.append(body);
			tb.append("\n");
		}

		tb.append("</defs>\n");

		// write body; memoryOnly (svgz, code 7) writes the same document gzip-compressed to .svgz
		{
			String extension = memoryOnly ? ".svgz" : ".svg";
			// The name is recorded before the stream is opened, so it is listed even when writing
			// fails.
			files.add(fileName + extension);
			OutputStreamWriter writer = null;

			try {
				OutputStream stream = new VirtualFileOutputStream(fileName + extension, fonts.getExportStreams());
				// When memoryOnly is set, the GZIP stream wraps the file stream, and closing the
				// writer finishes the compressed data.
				writer = new OutputStreamWriter(memoryOnly ? new GZIPOutputStream(stream) : stream, "UTF-8");
				writer.write(tb.toString());

				for(int i = 0; i < bodyChunks.length(); i++) {
					// In stacked mode each fragment goes in a translate group that centres it; a
					// 600 px page in a 1230 px document is shifted 315 px. The group's closing tag
					// comes from writePage.
					if(!flowLayout) {
						String string = "<g transform=\"translate(" + OZ.toStringOf((extent.x - offsetX.get(i)) / 2.0F);
						string = string + ", ";
						string = string + OZ.toStringOf(offsetY.get(i));
						writer.write(string + ")\">");
					}

					writer.write((String)bodyChunks.get(i));
				}

				writer.write("</svg>\n");

				// After the closing svg tag, each page of a fresh selection appends a separator
				// and its serialized text data, so the whole selection is covered, not just this
				// document's pages.
				if(SessionState.current().waTextLayer) {
					PageSelection ps = new PageSelection(options.getOwner().getExportOptions(), pages, (SessionState.current().exportMode & 0x1010) == 4112 ? 268374014 : 512);
					ObjectList items = ps.getPages();

					if(items != null) {
						AttributeMap form = null;
						int count = items.size();

						for(int i = 0; i < count; i++) {
							ReportPage out = pages.getPageFor((IntPoint)items.get(i), false);
							AttributeMap data = new AttributeMap();
							WaTextLayer layer = new WaTextLayer(out.getPageTop(), out.layoutId, out.document.settings.properties, 1, symbols, out.document.settings.getLayoutMode(), out.document.settings.styleMask, out.document.settings.getRowHeight(), out.document.getClientContext(), fonts);
							layer.setName("wa_textlayer");
							FormArray text = new FormArray();
							FormArray artext = new FormArray();
							FormArray tagText = new FormArray();
							data.put("text", text);
							data.put("altertext", artext);
							data.put("hiddentext", tagText);
							int itemCount = out.getItemCount();

							for(int j = 0; j < itemCount; j++) {
								ShapeComponent item = out.getItemAt(j);

								// Controls render into the layer; other items paint into it, and
								// any display text is added to altertext with the item's id and
								// bounds.
								if(item != null && !item.isHidden()) {
									try {
										form = null;

										if(item instanceof ShapeControl) {
											((ShapeControl)item).renderWith(layer, item.isEditable(), false, item.getLeft(), item.getTop(), 0);
										} else {
											item.paint(layer);
											String dmp = item.getDisplayText();

											if(!OZ.isNullOrEmpty(dmp)) {
												form = new AttributeMap();
												form.put("text", new AttributeValue(dmp));
												form.put("comp-id", new AttrValue(OZ.toStringOf(item.getSerial())));
												form.put("comp-left", new AttrValue(OZ.toStringOf(item.getLeft())));
												form.put("comp-top", new AttrValue(OZ.toStringOf(item.getTop())));
												form.put("comp-width", new AttrValue(OZ.toStringOf(item.getWidth())));
												form.put("comp-height", new AttrValue(OZ.toStringOf(item.getHeight())));
												artext.add(form);
											}
										}

										// Entries from the layer's text list are kept only if they
										// have non-empty text plus x and y. They are tagged with
										// the item's serial and go to hiddentext when the item had
										// display text, otherwise to text.
										AttributeMap result = layer.build();

										if(result.containsKey("text")) {
											FormArray list = (FormArray)result.get("text");

											for(int k = 0; k < list.size(); k++) {
												FormParser parser = new FormParser(list.get(k).serialize());
												AttributeMap attrs = new AttributeMap(parser);

												if(attrs != null && attrs.containsKey("text") && !OZ.isNullOrEmpty(attrs.get("text").getText()) && attrs.containsKey("x") && attrs.containsKey("y")) {
													attrs.put("comp-id", new AttrValue(OZ.toStringOf(item.getSerial())));

													if(form == null) {
														text.add(attrs);
													} else {
														tagText.add(attrs);
													}
												}
											}
										}

										form = null;
									}
									catch(Throwable t) {
									}
								}
							}

							try {
								String dmp = data.serialize();
								writer.write("$$OZ_WA_SEP$$");
								writer.write(dmp);
							}
							catch(Throwable e) {
							}

							form = null;
							layer = null;
							data = null;
						}

						items.clear();
						items = null;
					}
				}

				writer.flush();
			}
			catch(Throwable e) {
				// Any failure while writing, including those from the text layer, is rethrown as a
				// ReportableException after the finally block closes the writer.
				throw new ReportableException(e);
			}
			finally {
				if(writer != null) {
					try {
						writer.close();
					}
					catch(IOException e) {
					}
				}
			}
		}

		// clean up
		bodyChunks.clear();
		offsetX.clear();
		offsetY.clear();
		symbols.clear();
		// The next stacked document starts at the top again.
		yCursor = 0;
	}

	/** Renders a page into an SVG fragment */
	private void writePage(ReportPage page, String fileName) {
		PageItem out = page.getLayout();
		int w = (int)out.getPositionCopy().width;
		int h = (int)out.getPositionCopy().height;
		TextBuffer tb = new TextBuffer();

		// In stacked mode the page's width and top are recorded, the cursor moves down by the
		// height plus a gap, and a nested svg of the page's size is opened.
		if(!flowLayout) {
			offsetX.add(w);
			offsetY.add(yCursor + marginY);
			yCursor += h + marginY;
			String string = "<svg width=\"" + w;
			string = string + "px\" height=\"";
			string = string + h;
			string = string + "px\" viewBox=\"0 0 ";
			string = string + w;
			string = string + " ";
			string = string + h;
			tb.append(string + "\">\n");
		}

		// The canvas mode is 4 when both bits of 0x1010 are set, otherwise 3; the same test picks
		// drawItems flag 8 instead of 2 below.
		int mode = (SessionState.current().exportMode & 0x1010) == 4112 ? 4 : 3;

		// SvgTextWriter is used when titles are shown; both canvas types get the same arguments.
		SvgCanvas canvas = options.isShowTitle() ?
			new SvgTextWriter(page.getPageTop(), page.layoutId, page.document.settings.properties, tb, w, h, mode, fonts, symbols, page.document.settings.getLayoutMode(), page.document.settings.styleMask, page.document.settings.getRowHeight(), page.document.getClientContext())
			:  new SvgCanvas(page.getPageTop(), page.layoutId, page.document.settings.properties, tb, w, h, mode, fonts, symbols, page.document.settings.getLayoutMode(), page.document.settings.styleMask, page.document.settings.getRowHeight(), page.document.getClientContext());

		// An invalid-image setting of "all", in any case, turns on setFormatAll.
		boolean fa = OZ.compareIgnoreCase(page.document.getViewer().peekPendingResult().getExportOptions().getDoNotExportAtInvalidImage(), "all") == 0;
		boolean db = page.document.getViewer().peekPendingResult().getExportOptions().isIncludeBorder();
		canvas.setFormatAll(fa);
		canvas.setDrawBorders(db);

		canvas.setShowHeader(options.isShowHeader2());
		canvas.setShowFooter(options.isShowFooter2());

		if((SessionState.current().exportMode & 0x1010) == 4112) {
			canvas.setThreadTag(threadTag);
			// The frame rectangle covers the whole page unless skipClip is set; then it takes the
			// layout bounds and size.
			Rect r = new Rect(0.0, 0.0, w, h);

			if(!SessionState.current().skipClip) {
				Dimensions dims = out.getPosition(false);

				r.left = out.getBounds().left;
				r.top = out.getBounds().top;
				r.right = r.left + dims.width;
				r.bottom = r.top + dims.height;
			}

			// Pages with a negative layout id get a white background first.
			if(page.layoutId < 0) {
				canvas.fillRect(r.left, r.top, r.getWidth(), r.getHeight(), OZ.rgb(255, 255, 255));
			}

			// The frame is drawn in dark grey without a fill, and the previous pen and brush are
			// restored afterwards.
			if(SessionState.current().drawFrames) {
				StrokedColor tempPen = canvas.setPen(canvas.createPen(OZ.rgb(64, 64, 64)));
				Brush tempBrush = canvas.setBrush(null);
				canvas.saveState();
				canvas.moveTo(r.left, r.top);
				canvas.lineTo(r.right, r.top);
				canvas.lineTo(r.right, r.bottom);
				canvas.lineTo(r.left, r.bottom);
				canvas.closePath();
				canvas.restoreState();
				canvas.setPen(tempPen);
				canvas.setBrush(tempBrush);
			}

			try {
				// A ReportableException from drawing is swallowed, so the page fragment is still
				// closed and stored.
				page.drawItems(page.document.getPageCountRaw(), canvas, this, 8);
			}
			catch(ReportableException e) {
			}
		} else {
			try {
				page.drawItems(page.document.getPageCountRaw(), canvas, this, 2);
			}
			catch(ReportableException e) {
			}
		}

		// Stacked pages get the same dark grey outline around the page area.
		if(!flowLayout) {
			StrokedColor tempPen = canvas.setPen(canvas.createPen(OZ.rgb(64, 64, 64)));
			Brush tempBrush = canvas.setBrush(null);
			canvas.saveState();
			canvas.moveTo(0.0, 0.0);
			canvas.lineTo(w, 0.0);
			canvas.lineTo((double)w, (double)h);
			canvas.lineTo(0.0, (double)h);
			canvas.closePath();
			canvas.restoreState();
			canvas.setPen(tempPen);
			canvas.setBrush(tempBrush);
		}

		canvas.dispose();

		// In flow layout the document is exactly the page size with no margins and is written at
		// once; in stacked mode the nested svg and the translate group from writeDocument are
		// closed.
		if(flowLayout) {
			pageSize = new Point2(w, h);
			bodyChunks.add(tb.toString());
			writeDocument(fileName);
		} else {
			tb.append("</svg>\n");
			tb.append("</g>\n");
			bodyChunks.add(tb.toString());
		}
	}

	/** Renders single page component */
	@Override
	public void render(BaseCanvas canvas, ShapeComponent component, boolean embed, int caret) {
		int code = component.getTypeCode();
		boolean action = false;

		// A link is opened only when options are enabled and the border properties are of kind 17
		// or 18 with a non-empty URL. The canvas must be an SvgCanvas.
		if(options.isEnabled()) {
			ShapeProperties prop = component.prepareBorder(0.0, 0.0);

			if(prop != null && (prop.getKind() == 17 || prop.getKind() == 18)) {
				String linkTarget = prop.getUrlString();

				if(!OZ.isNullOrEmptyText(linkTarget)) {
					((SvgCanvas)canvas).setLink(linkTarget, prop.getTargetText());
					action = true;
				}
			}
		}

		boolean alt = false;

		if(options.isSaveAlternativeText() && !OZ.isNullOrEmptyText(component.getDisplayText())) {
			alt = true;
			((SvgCanvas)canvas).setAltText(component.getDisplayText());
		}

		// Only components classified as 7 are treated as CellShape.
		CellShape table = ShapeTypes.classifyPrimary(code) == 7 ? (CellShape)component : null;

		// A kind-5 cell whose condition is false is drawn as a bitmap, one pixel lower; when
		// decoding yields null, no bitmap is drawn. Without embed the cell is also painted
		// normally.
		if(table != null && table.getKind() == 5 && !table.isConditionTrue()) {
			// draw the cell as an encoded bitmap
			StringRef tempRef = new StringRef("");
			byte[] tempArray = encodeShape(component, true, tempRef);
			elementCount++;
			ScaledImage bitmap = decodeBitmap(tempArray, options.getDpi(), 0);
			if(bitmap != null) {
				((SvgCanvas)canvas).drawBitmapAt(bitmap, (String)tempRef.value, (int)component.getLeft(), (int)component.getTop() + 1, (int)component.getWidth(), (int)component.getHeight(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
			}

			if(!embed) {
				table.paint(canvas, component.getLeft(), component.getTop());
			}
		} else if(table != null && embed) {
			table.drawContent(canvas, component.getLeft(), component.getTop());
			table.paintContent(canvas, component.getLeft(), component.getTop());
		} else {
			component.paint(canvas);
		}

		// Alt text is closed before the link, the reverse of the order they were opened.
		if(alt) {
			((SvgCanvas)canvas).endAltText();
		}

		if(action) {
			((SvgCanvas)canvas).endLink();
		}
	}

	/** Encodes the given component as image bytes */
	byte[] encodeShape(ShapeComponent item, boolean embed, StringRef image) {
		// The text-cell flag needs type code 57, a transparent cell or one with no left offset,
		// and an editable cell or a uniform border.
		boolean textCell = item.getTypeCode() == 57 && (item.isTransparent() || ((CellShape)item).getLeftOffset() == 0) && (((CellShape)item).isEditable() || GeometryUtil.hasUniformBorder((CellShape)item));
		boolean altKind = false;

		if(ShapeTypes.classifyPrimary(item.getTypeCode()) == 7) {
			altKind = ((CellShape)item).getKind() == 11;
		}

		try {
			return ShapeExporter2.renderBytes(item, options.getDpi(), false, embed, textCell, altKind);
		}
		catch(Throwable e) {
			// A failed render is rethrown as a BarcodeException when the invalid-image option is
			// "all"; otherwise it returns null.
			if(OZ.compareIgnoreCase(item.document.getViewer().peekPendingResult().getExportOptions().getDoNotExportAtInvalidImage(), "all") == 0) {
				throw new BarcodeException(e.getMessage());
			}

			return null;
		}
	}

	/** Converts specified data array into image */
	ScaledImage decodeBitmap(byte[] data, int dpi, int pixelSize) {
		try {
			// Decoding mode 1 is used only for the four listed export modes; any other mode uses
			// 3, and any failure returns null.
			int mode = 3;
			switch(SessionState.current().exportMode) {
				case 1048592 :
				case 2101264 :
				case 4198416 :
				case 4198672 :
				mode = 1;
				break;
				default :
				break;
			}

			return fonts.getClient().decodeImage(data, mode, dpi, pixelSize);
		}
		catch(Throwable e) {
		}

		return null;
	}
}
