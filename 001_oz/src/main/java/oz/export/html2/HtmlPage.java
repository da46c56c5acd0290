/*
 * Turns one report page into absolutely positioned HTML, writing CSS rules into styleOut and
 * markup into bodyOut. Either constructor normalizes and creates the output directory, then calls
 * writePage. writePage opens a page container and sends each visible shape to a writer by its type
 * code: writeText for text cells, writeImageElement for image cells, and writeShapeImage for
 * anything rendered to a bitmap, with writeImage adding control icons. An ExportState shared
 * across pages carries the counters and reuse lists. pageCount supplies z-indexes, and shapeCount
 * numbers image files. Each writeBorderClass call pushes one border-class index, which
 * borderClassAttr reads at layerCount before the caller advances layerCount. Images go to files
 * with rewritten links when isFileOutput holds; otherwise they are embedded as base64 data URIs.
 */
package oz.export.html2;

import common.io.vfs.VirtualFileInputStream;
import common.io.vfs.VirtualFileOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.core.Bounds;
import app.core.FileUtil;
import app.core.IntRef;
import app.core.DoubleArray;
import oz.client.NumberSeriesList;
import app.core.OZ;
import app.core.OZByteArray;
import app.core.ObjectList;
import app.core.SessionState;
import app.core.StringMap;
import app.core.StringRef;
import oz.api.OZReportAPI;
import oz.client.FontSpec;
import oz.client.ImageTask;
import oz.client.Range;
import oz.client.Rect;
import oz.client.ScaledImage;
import oz.client.cache2.RepositoryAgent;
import oz.client.cache2.ResourcePath;
import oz.client.canvas.BaseCanvas;
import oz.client.canvas.PageRenderer;
import app.client.shape.ArrowLine;
import app.client.shape.CellShape;
import app.client.shape.CheckBox;
import app.client.shape.ChoiceShape;
import app.client.shape.RadioButton;
import app.client.shape.ReportPage;
import app.client.shape.ShapeComponent;
import app.client.shape.ShapeControl;
import app.client.shape.ShapeProperties;
import app.client.shape.ShapeTypes;
import app.client.shape.TextUtil;
import game.client.util.CellValue;
import oz.export.hwpml.ShapeExporter2;
import oz.export.hwpml.IconPlacement;
import oz.export.word.GeometryUtil;
import oz.util.Base64Encoder2;
import oz.util.ResourceLoader;
import oz.util.TextBuffer;
import oz.viewer.controller.ReportController;
import oz.viewer.settings2.HtmlExportSettings;
import oz.viewer.settings2.ViewerContext;
import oz.viewer.util.DataUri;
import app.core.BarcodeException;

public class HtmlPage {

	/**
	 * Receives the page title and the style block with every CSS class; all class rules are
	 * appended here while markup goes to bodyOut.
	 */
	private TextBuffer styleOut;
	private TextBuffer bodyOut;
	/**
	 * Counters and reuse lists (border signatures, font keys, alignment flags). The first
	 * constructor creates its own, while the second uses the caller's, so classes written for
	 * earlier pages are reused and counters keep running across pages.
	 */
	private ExportState state;
	private boolean fileMode;

	/**
	 * Starts as the container offset, is used by writePage to place the page container, and is
	 * then reset to 0 so that shapes are positioned relative to that container.
	 */
	private int offsetX;

	private int offsetY;

	/**
	 * When greater than 0, one fixed class #f_<fontSize> replaces the per-cell font size keys, and
	 * fontOpenTag uses this size in every font id.
	 */
	private int fontSize;

	/**
	 * Collects the path of each image file written to disk, taken before any header, base
	 * directory or URL rewriting.
	 */
	private ObjectList items;

	private HtmlExportSettings options;
	/**
	 * Set once the fixed #f_<fontSize> rule has been written, so that this instance writes it only
	 * once; it stays false while fontSize is 0 or below.
	 */
	private boolean fontSizeWritten;
	private ReportController context;
	/**
	 * Output directory with forward slashes and a trailing slash; each generated image file name
	 * is appended to it.
	 */
	private String outputDir;
	private String baseDir;
	private String fileBaseName;
	/**
	 * Empty in single-HTML mode. When set, writeShapeImage trims it from image links in place of
	 * the page print file name, and it is passed to exportZipPages.
	 */
	private String relativePath;
	/**
	 * Maps an item key (the pixel bound followed by the source path) to the src value already
	 * written. Later cells with the same image reuse that value instead of copying or encoding the
	 * image again.
	 */
	private StringMap imageCache;
	private boolean exportFlag;
	private String unit;
	private boolean initialized = false;

	/**
	 * When set, the page container gets no width or height, cell fills are written as rgba with
	 * alpha, and writeText leaves out the opacity filter.
	 */
	private boolean transparent;



	/** Constructor for single-HTML output.
	 * @param options         HTML export settings.
	 * @param offsetX         Horizontal offset of output area.
	 * @param offsetY         Vertical offset of output area.
	 * @param page            Report page to export.
	 * @param styleOut        Buffer for CSS style entries.
	 * @param bodyOut         Buffer for HTML body content.
	 * @param x               Horizontal position of page content.
	 * @param y               Vertical position of page content.
	 * @param width           Output area width.
	 * @param height          Output area height.
	 * @param baseDir         Base directory path.
	 * @param fileBaseName    Base file name for exported files.
	 * @param dir             Directory path for output files.
	 * @param items           Collector for generated file names.
	 * @param fontSize        Nominal font size for CSS classes.
	 * @param context         Report controller.
	 * @param imageCache      Cache for previously exported images.*/
	public HtmlPage(HtmlExportSettings options, int offsetX, int offsetY, ReportPage page, TextBuffer styleOut,
			TextBuffer bodyOut, int x, int y, int width, int height, String baseDir, String fileBaseName, String dir,
			ObjectList items, int fontSize, ReportController context, StringMap imageCache) {
		this.imageCache = imageCache;
		this.exportFlag = SessionState.current().loaded;
		this.unit = "px";
		fileMode = true;
		this.options = options;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.items = items;
		state = new ExportState();
		this.styleOut = styleOut;
		this.bodyOut = bodyOut;
		this.fontSize = fontSize;
		// The caller must pass a non-empty dir: charAt(length - 1) throws on an empty string.
		// Backslashes become slashes and a trailing slash is added before trimming, and the slash
		// test is repeated after trimming.
		dir = dir.replace("\\", "/");
		fontSizeWritten = false;
		if (dir.charAt(dir.length() - 1) != '/' && dir.charAt(dir.length() - 1) != '\\') {
			dir += "/";
		}
		this.context = context;
		dir = dir.replace("\\", "/");
		dir = OZ.trimEnd(OZ.trimStart(dir));
		if ((dir.lastIndexOf('/') + 1) != dir.length()) dir += "/";
		// The directory is created even when images later end up embedded as data URIs.
		FileUtil.mkdirs(dir);
		outputDir = dir;
		this.baseDir = baseDir;
		this.fileBaseName = fileBaseName;
		this.relativePath = "";
		this.transparent = false;
		// Single-HTML output always renders with pageMode, doubleSided and printMode set to true.
		writePage(page, x, y, width, height);
	}

	/** Constructor for multi-HTML output.
	 * @param options         HTML export settings.
	 * @param page            Report page to export.
	 * @param styleOut        Buffer for CSS style entries.
	 * @param bodyOut         Buffer for HTML body content.
	 * @param offsetX         Horizontal position of page content.
	 * @param offsetY         Vertical position of page content.
	 * @param startX          Horizontal offset of output area.
	 * @param startY          Vertical offset of output area.
	 * @param width           Output area width.
	 * @param height          Output area height.
	 * @param baseDir         Base directory path.
	 * @param fileBaseName    Base file name for exported files.
	 * @param dir             Directory path for output files.
	 * @param state           Export state tracking progress.
	 * @param items           Collector for generated file names.
	 * @param fontSize        Nominal font size for CSS classes.
	 * @param context         Report controller.
	 * @param imageCache      Cache for previously exported images.
	 * @param pageMode        Indicates that the page container is positioned relatively.
	 * @param doubleSided     Indicates that the outer container is closed.
	 * @param printMode       When false in page mode, the left margin is added to the top position.
	 * @param relativePath    Relative path for linking images.
	 * @param transparent     Indicate that background is transparent.*/
	public HtmlPage(HtmlExportSettings options, ReportPage page, TextBuffer styleOut, TextBuffer bodyOut, int offsetX, int offsetY, int startX, int startY,
				int width, int height, String baseDir, String fileBaseName, String dir,
				ExportState state, ObjectList items, int fontSize, ReportController context, StringMap imageCache,
				boolean pageMode, boolean doubleSided, boolean printMode, String relativePath, boolean transparent) {
		exportFlag = SessionState.current().loaded;
		this.unit = "px";
		this.fontSize = fontSize;
		this.imageCache = imageCache;
		fileMode = false;
		this.relativePath = relativePath;
		this.options = options;
		// The offset fields take startX/startY, while the offsetX/offsetY parameters are passed to
		// writePage as the page content position, which is the reverse of the first constructor's
		// parameter roles.
		this.offsetX = startX;
		this.offsetY = startY;
		this.items = items;
		this.state = state;
		this.styleOut = styleOut;
		this.bodyOut = bodyOut;
		fontSizeWritten = false;
		this.fontSize = fontSize;
		dir = dir.replace("\\", "/");
		if (dir.charAt(dir.length() - 1) != '/' && dir.charAt(dir.length() - 1) != '\\') {
			dir += "/";
		}
		this.context = context;
		dir = dir.replace("\\", "/");
		dir = OZ.trimEnd(OZ.trimStart(dir));
		if ((dir.lastIndexOf('/') + 1) != dir.length()) dir += "/";
		FileUtil.mkdirs(dir);
		outputDir = dir;
		this.baseDir = baseDir;
		this.fileBaseName = fileBaseName;
		this.transparent = transparent;
		// Rendering happens during construction, so both buffers hold this page's output once the
		// constructor returns.
		this.writePage(page, offsetX, offsetY, width, height, pageMode, doubleSided, printMode);
	}

	/** Writes HTML markup for page using standard settings.
	 * @param page                Report page to export.
	 * @param startX              Horizontal position of page content.
	 * @param startY              Vertical position of page content.
	 * @param width               Output area width.
	 * @param height              Output area height.*/
	private void writePage(ReportPage page, int startX, int startY, int width, int height) {
		writePage(page, startX, startY, width, height, true, true, true);
	}

	/** Writes HTML markup for page.
	 * @param page                Report page to export.
	 * @param startX              Horizontal position of page content.
	 * @param startY              Vertical position of page content.
	 * @param width               Output area width.
	 * @param height              Output area height.
	 * @param pageMode            Indicates that the page container is positioned relatively.
	 * @param doubleSided         Indicates that the outer container is closed.
	 * @param printMode           When false in page mode, the left margin is added to the top position.*/
	private void writePage(ReportPage page, int startX, int startY, int width, int height, boolean pageMode, boolean doubleSided, boolean printMode) {
		// The renderer is never drawn on here; writeText uses it only as the canvas for text
		// measuring and formatting, built from the document's settings.
		PageRenderer renderer = new PageRenderer(null, page.document.settings.properties, false, page.document.settings.getLayoutMode(), page.document.settings.styleMask, page.document.settings.getRowHeight());
		// The title and base style block are written only while no shape has been counted in the
		// shared state, so in a multi-page export only the first page writes them.
		if (state.pageCount == 0) {
			writeStyleHeader(startX, startY);
		}
		// A left margin is added only in page mode without print mode. Example: left margin 10 and
		// startY 50 give offsetY 60, and the container height grows by toPixels(10) = 13.
		int margin = 0;
		if (!printMode && pageMode) {
			margin = options.getLeftMargin();
		}
		// Outside page mode the margins move the container back: the right margin is subtracted
		// from the vertical offset and the bottom margin from the horizontal offset.
		if (!pageMode) {
			options.getTopMargin();
			offsetY = startY + margin - options.getRightMargin();
			offsetX -= options.getBottomMargin();
		}
		else offsetY = startY + margin;
		// For HTML 4.01 a centering wrapper is opened. Its width is the difference of the two
		// converted edges so that rounding matches the shapes. Example: offsetX 10 and width 100
		// give toPixels(110) - toPixels(10) = 147 - 13 = 134, where toPixels(100) would give 133.
		if (OZ.compareIgnoreCase(options.getHtmlVersion(), "4.01") == 0) {
			bodyOut.append("<div style=\"margin: 0 auto; width:");
			bodyOut.appendInt(toPixels((double) offsetX + width) - toPixels((double) offsetX));
			bodyOut.append(unit);
			bodyOut.append("\">\n");
		}
		if (pageMode) bodyOut.append("<div class=offset style=\"position:relative;background-color:transparent;left:");
		else bodyOut.append("<div class=offset style=\"background-color:transparent;left:");
		bodyOut.appendInt(toPixels((double) offsetX));
		bodyOut.append(unit);
		bodyOut.append(";top:");
		bodyOut.appendInt(toPixels((double) offsetY));
		bodyOut.append(unit);
		// A transparent page container gets no size, so only the content decides its extent.
		if (!transparent) {
			bodyOut.append(";width:");
			bodyOut.appendInt(toPixels((double) (offsetX + width)) - toPixels((double) offsetX));
			bodyOut.append(unit);
			bodyOut.append(";height:");
			bodyOut.appendInt(toPixels((double) (offsetY + height)) - toPixels((double) offsetY) + toPixels((double) margin));
			bodyOut.append(unit);
		}
		bodyOut.append("\">\n");
		// From here on shape coordinates are relative to the container div just opened, so the
		// offsets must be zero before any shape writer reads them.
		offsetX = 0;
		offsetY = 0;
		ObjectList list = page.getItems();
		for (int i = 0; i < list.size(); i++) {
			ShapeComponent grp = (ShapeComponent) list.get(i);
			// Hidden shapes and shapes not shown under the current options are skipped before
			// pageCount is advanced, so they take no z-index.
			if (grp.isHidden()) continue;
			if (!ShapeExporter2.isShownIn(grp, options)) continue;
			// pageCount is advanced before the shape is written and serves as its z-index, so
			// later shapes stack above earlier ones.
			state.pageCount++;
			int kind = grp.getTypeCode();
			int textStyle = 0;
			// Only shapes in secondary groups 7 and 8 are treated as cells; every other shape goes
			// to writeShapeImage with a null cell.
			int group = ShapeTypes.classifySecondary(kind);
			CellShape shape;
			if (group != 7 && group != 8) {
				shape = null;
			}
			else {
				shape = (CellShape) grp;
				// A kind 82 control with a non-empty label sets textStyle, which sends it to the
				// image element branch in the kind check below instead of rasterizing.
				if (kind == 82 && ((ShapeControl) shape).getLabel().length() != 0) textStyle = 1;
			}
			if (shape != null) {
				int style;
				// Dispatch by type code: kinds 52 (radio button) and 53 (check box) first, then 59
				// and 60, then 57 and 82 with a label, then 55, then all remaining cell kinds.
				if (kind != 52 && kind != 53) {
					if (kind != 59 && kind != 60) {
						// Kinds 57 and 82 with a non-empty label take the else branch and are
						// rasterized as a whole.
						if (kind != 57 && kind != 82 || OZ.isNullOrEmptyText(((ShapeControl) shape).getLabel())) {
							// Kind 55: image content is written as an image element. Otherwise the
							// text is written with a temporary height, then a rendered icon is
							// added with its own z-index.
							if (kind == 55) {
								if (shape.getKind() == 2) {
									writeBorderClass(shape);
									writeImageElement(shape, page);
									state.layerCount++;
								}
								else {
									double space = ((CellShape) grp).getHeight();
									// While bit 0 of the document flags is clear, the cell height
									// is set to its font size plus 4 for the text output and
									// restored right after. Example: a 10pt font writes the text
									// at height 14.
									if ((grp.document.settings.flags & 1) == 0) {
										float newHeight = ((CellShape) grp).getFontSize() + 4.0F;
										((CellShape) grp).setHeight(newHeight);
									}
									writeTextStyles(shape);
									writeText(renderer, shape, true, page);
									state.layerCount++;
									((CellShape) grp).setHeight(space);
								}
								writeImage(grp, page);
								state.pageCount++;
							}
							else {
								// Cell kinds 1 and 8 become text, kind 2 or a labelled control
								// becomes an image element, and anything else is rasterized.
								style = shape.getKind();
								if (style == 1) {
									writeTextStyles(shape);
									writeText(renderer, shape, true, page);
									state.layerCount++;
								}
								else if (style == 8) {
									writeTextStyles(shape);
									writeText(renderer, shape, true, page);
									state.layerCount++;
								}
								else if (style != 2 && textStyle == 0) writeShapeImage(grp, shape, page);
								else {
									writeBorderClass(shape);
									writeImageElement(shape, page);
									state.layerCount++;
								}
								// Controls with an extra width get a separately rendered icon
								// above the cell.
								if (ShapeTypes.isControlType(kind) && ((ShapeControl) shape).getExtraWidth() > 0.0) {
									writeImage(grp, page);
									state.pageCount++;
								}
							}
						}
						else {
							writeShapeImage(grp, shape, page);
						}
					}
					else {
						// Kinds 59 and 60 are written as text followed by a rendered icon.
						writeTextStyles(shape);
						writeText(renderer, shape, true, page);
						state.layerCount++;
						writeImage(grp, page);
						state.pageCount++;
					}
				}
				else if (kind == 52 && ((RadioButton) shape).getLayoutMode() == 2 && ((RadioButton) shape).isSelected()
						|| kind == 53 && ((CheckBox) shape).getStyle() == 2 && ((CheckBox) shape).isChecked()) {
					writeShapeImage(grp, shape, page);
				}
				else {
					// Other radio buttons and check boxes get text or an image element by cell
					// kind, plus a rendered box icon unless they are in layout mode or style 2.
					style = shape.getKind();
					if (style == 1) {
						writeTextStyles(shape);
						writeText(renderer, shape, true, page);
						state.layerCount++;
					}
					else if (style == 8) {
						writeTextStyles(shape);
						writeText(renderer, shape, true, page);
						state.layerCount++;
					}
					else if (style == 2) {
						writeBorderClass(shape);
						writeImageElement(shape, page);
						state.layerCount++;
					}
					else writeShapeImage(grp, shape, page);
					if ((kind != 52 || ((RadioButton) shape).getLayoutMode() != 2)
							&& (kind != 53 || ((CheckBox) shape).getStyle() != 2)) {
						writeImage(grp, page);
						state.pageCount++;
					}
				}
			}
			else writeShapeImage(grp, shape, page);
		}
		// Any footer HTML from the settings is appended verbatim after the page's shapes.
		if (options.getFooterHtml().length() != 0) {
			bodyOut.append(options.getFooterHtml());
		}
		// How many closing div tags follow is decided by pageMode and doubleSided, not by which
		// divs this method opened.
		if (!pageMode) bodyOut.append("</div>\n");
		if (doubleSided) bodyOut.append("</div>\n");
	}

	/** Writes rendered shape image into HTML output.
	 * @param shape              Shape to save.
	 * @param page               Report page.*/
	private void writeImage(ShapeComponent shape, ReportPage page) {
		String pixmapID;
		String fileName;
		int left, top, width, height;
		// The icon placement starts at the origin with size 12x12 and is handed to the renderer
		// together with the DPI; the img position below is taken from its fields after that call.
		IconPlacement bounds = new IconPlacement(0.0, 0.0, 12, 12);
		byte[] bytes = ShapeExporter2.renderBytes(shape, bounds, options.getDpi());
		// Without rendered bytes nothing is written and shapeCount stays unchanged.
		if (bytes == null) return;
		state.shapeCount++;
		bodyOut.append("<div class=offset style=\"z-index:");
		bodyOut.appendInt(state.pageCount);
		bodyOut.append("\">");
		bodyOut.append("<div");
		// Files are named <fileBaseName>_html_<shapeCount>.jpg under outputDir, unless the session
		// supplies an image URL.
		pixmapID = fileBaseName + "_html_";
		fileName = pixmapID + state.shapeCount;
		fileName += ".jpg";
		boolean isURL = SessionState.current().hasUrl();
		if (isURL) {
			fileName = SessionState.current().buildImageUrl(outputDir, true, false);
		}
		else fileName = outputDir + fileName;
		// In file output the bytes are written through the export streams. On a write failure
		// fileName becomes empty: nothing is added to items, and the img src ends up empty.
		if (isFileOutput()) {
			VirtualFileOutputStream os = null;
			try {
				os = new VirtualFileOutputStream(fileName, context.getExportStreams());
				os.write(bytes);
			}
			catch(Throwable t) {
				fileName = "";
			}
			finally {
				if (os != null) {
					try {
						os.close();
					}
					catch(IOException ie) { }
				}
			}
			if (!OZ.isNullOrEmptyText(fileName)) {
				items.add(fileName);
				// A non-empty header setting replaces the outputDir prefix of the link. Otherwise,
				// when outputDir starts with baseDir, the link becomes relative. Example: baseDir
				// /exp/, file /exp/report/a_html_1.jpg and print name report/ give
				// ./report/a_html_1.jpg, and then ./a_html_1.jpg.
				String headerURL = options.getHeaderHtml();
				if (headerURL.length() != 0) {
					fileName = fileName.replace(outputDir, headerURL);
				}
				else if (OZ.compareLeftIgnoreCase(outputDir, baseDir, baseDir.length()) == 0) {
					fileName = fileName.replace(baseDir, "./");
					String name = OZ.replaceText(page.getPrintFileName(32), "\\", "/");
					if (!OZ.isNullOrEmptyText(name)) {
						int idx = name.length();
						if (idx > 2 && fileName.startsWith(name, 2)) {
							fileName = fileName.substring(0, 2) + fileName.substring(2 + idx, fileName.length());
						}
					}
				}
				if (isURL) fileName = SessionState.current().buildUrl(false, false);
				else if (OZReportAPI.isServerAPI()) fileName = "http://" + fileName;
			}
		}
		else {
			// Without file output the JPEG bytes are embedded directly as a data URI.
			fileName = toDataUri(bytes);
		}
		// Left and right edges are converted separately and subtracted, so that adjacent shapes
		// share pixel edges despite rounding.
		left = toPixels(shape.getLeft() + offsetX + bounds.x);
		top = toPixels(shape.getTop() + offsetY + bounds.y);
		width = toPixels(shape.getLeft() + offsetX + bounds.x + bounds.width) - left;
		height = toPixels(shape.getTop() + offsetY + bounds.y + bounds.height) - top;
		bodyOut.append(" style=\"left:");
		bodyOut.appendInt(left);
		bodyOut.append(unit);
		bodyOut.append(";top:");
		bodyOut.appendInt(top);
		bodyOut.append(unit);
		bodyOut.append(";width:");
		bodyOut.appendInt(width);
		bodyOut.append(unit);
		bodyOut.append(";height:");
		bodyOut.appendInt(height);
		bodyOut.append(unit);
		bodyOut.append(";");
		bodyOut.append("\">");
		bodyOut.append("<img src=\"");
		bodyOut.append(fileName);
		bodyOut.append("\" style=\"");
		bodyOut.append("width:");
		bodyOut.appendInt(width);
		bodyOut.append(unit);
		bodyOut.append(";height:");
		bodyOut.appendInt(height);
		bodyOut.append(unit);
		bodyOut.append(";\">");
		bodyOut.append("</div>");
		bodyOut.append("</div>\n");
	}

	/** Writes CSS style header into output buffer.
	 * @param offsetX           Horizontal position of page content.
	 * @param offsetY           Vertical position of page content.*/
	private void writeStyleHeader(int offsetX, int offsetY) {
		styleOut.append("<title>");
		styleOut.append(options.getGenerator());
		styleOut.append("</title>\n");
		styleOut.append("<style type=\"text/css\">\n");
		styleOut.append("<!--\n");
		// Only when both bits of mask 0x1010 are set in the export mode are html and body given
		// overflow:hidden.
		if ((SessionState.current().exportMode & 0x1010) == 4112) {
			styleOut.append("html{overflow:hidden;}\n");
			styleOut.append("body{overflow:hidden;}\n");
		}
		// Each written element is wrapped in a div.offset. It is absolutely positioned at zero
		// origin and size, with border-box sizing, so the inner div's left/top place it inside the
		// page container.
		styleOut.append("div.offset{\n");
		styleOut.append("position:absolute;\n");
		styleOut.append("background-color:transparent;\n");
		styleOut.append("box-sizing: border-box;\n"
				+ "-moz-box-sizing: border-box;\n"
				+ "-ms-box-sizing: border-box;\n"
				+ "-webkit-box-sizing: border-box;\n");
		styleOut.append("left:");
		styleOut.append("0");
		styleOut.append(unit);
		styleOut.append(";\n");
		styleOut.append("top:");
		styleOut.append("0");
		styleOut.append(unit);
		styleOut.append(";\n");
		styleOut.append("width:");
		styleOut.append("0");
		styleOut.append(unit);
		styleOut.append(";\n");
		styleOut.append("height:");
		styleOut.append("0");
		styleOut.append(unit);
		styleOut.append(";\n");
		styleOut.append("}\n");
		styleOut.append("div{\n");
		styleOut.append("position:relative;\n");
		styleOut.append("box-sizing: border-box;\n"
				+ "-moz-box-sizing: border-box;\n"
				+ "-ms-box-sizing: border-box;\n"
				+ "-webkit-box-sizing: border-box;\n");
		styleOut.append("}\n");
		// The table classes one to five differ only in line-height (100% down to 20%); writeText
		// picks one by font size for multi-line text.
		styleOut.append("table.one{\n");
		styleOut.append("width:100%;\n");
		styleOut.append("height:100%;\n");
		styleOut.append("border:0;\n");
		styleOut.append("}\n");
		styleOut.append("table.two{\n");
		styleOut.append("width:100%;\n");
		styleOut.append("height:100%;\n");
		styleOut.append("border:0;\n");
		styleOut.append("line-height:80%;\n");
		styleOut.append("}\n");
		styleOut.append("table.three{\n");
		styleOut.append("width:100%;\n");
		styleOut.append("height:100%;\n");
		styleOut.append("border:0;\n");
		styleOut.append("line-height:60%;\n");
		styleOut.append("}\n");
		styleOut.append("table.four{\n");
		styleOut.append("width:100%;\n");
		styleOut.append("height:100%;\n");
		styleOut.append("border:0;\n");
		styleOut.append("line-height:40%;\n");
		styleOut.append("}\n");
		styleOut.append("table.five{\n");
		styleOut.append("width:100%;\n");
		styleOut.append("height:100%;\n");
		styleOut.append("border:0;\n");
		styleOut.append("line-height:20%;\n");
		styleOut.append("}\n");
		styleOut.append("br{letter-spacing:0;}\n");
	}

	/** Writes CSS text styles for specified cell into style buffer.
	 * @param cell            Shape providing text style data.*/
	private void writeTextStyles(CellShape cell) {
		writeAlignClasses(cell);
		writeBorderClass(cell);
		writeFontSize(cell);
		writeFontFamily(cell);
		writeVerticalAlign(cell);
	}

	/** Writes horizontal text alignment classes for specified cell into CSS buffer.
	 * @param cell            Shape providing text style data.*/
	private void writeAlignClasses(CellShape cell) {
		// Alignments 3 and 4 are resolved to left or right through isHAlignStart. Each rule is
		// written only once per shared state, guarded by pageFlags 0 to 2, and writeText refers to
		// it with an id on the table cell.
		int align = 0;
		if (cell.getHorizontalAlignment() == 3 || cell.getHorizontalAlignment() == 4) {
			if (cell.isHAlignStart()) align = 1;
			else align = 2;
		}
		if (cell.getHorizontalAlignment() == 1 || align == 1) {
			if (state.pageFlags[0] == false) {
				styleOut.append("#left{\n");
				styleOut.append("text-align:left;\n");
				styleOut.append("}\n");
				state.pageFlags[0] = true;
			}
		}
		if (cell.getHorizontalAlignment() == 2 || align == 2) {
			if (state.pageFlags[1] == false) {
				styleOut.append("#right{\n");
				styleOut.append("text-align:right;\n");
				styleOut.append("}\n");
				state.pageFlags[1] = true;
			}
		}
		if (cell.getHorizontalAlignment() == 0) {
			if (state.pageFlags[2] == false) {
				styleOut.append("#center{\n");
				styleOut.append("text-align:center;\n");
				styleOut.append("}\n");
				state.pageFlags[2] = true;
			}
		}
	}

	/** Writes cell border class into CSS buffer, or reuses an identical one already written.
	 * @param cell            Shape providing border data.*/
	private void writeBorderClass(CellShape cell) {
		// Builds an eight-value border signature: the left, right, bottom and top widths in
		// pixels, then the four colors. Exactly one entry is pushed to objectList per call: -1 for
		// no border, the index of an identical stored signature, or the new index n.
		// borderClassAttr later reads that entry at layerCount.
		int i, n;
		int[] intArray;
		boolean done = false;
		n = state.intArrayList.size();
		intArray = new int[8];
		// Printable cells get an all-zero signature, so they receive no border class.
		if (cell.isPrintable()) {
			for (i = 0; i < 8; i++) intArray[i] = 0;
		}
		else {
			double width = cell.getLeftSpacing().getSum();
			if (width > 0) {
				// Any positive width becomes at least 1 px. Example: 0.3pt gives round(0.4) = 0,
				// which is raised to 1, while 0.5pt gives round(0.667) = 1 directly.
				intArray[0] = toPixels(width);
				if (intArray[0] == 0) intArray[0] = 1;
			}
			else intArray[0] = 0;
			width = cell.getRightSpacing().getSum();
			if (width > 0) {
				intArray[1] = toPixels(width);
				if (intArray[1] == 0) intArray[1] = 1;
			}
			else intArray[1] = 0;
			width = cell.getBottomSpacing().getSum();
			if (width > 0) {
				intArray[2] = toPixels(width);
				if (intArray[2] == 0) intArray[2] = 1;
			}
			else intArray[2] = 0;
			width = cell.getTopSpacing().getSum();
			if (width > 0) {
				intArray[3] = toPixels(width);
				if (intArray[3] == 0) intArray[3] = 1;
			}
			else intArray[3] = 0;
			// The colors take the order left, right, bottom, top from the diagonal, highlight,
			// shade and outline color getters, matching how they are written below.
			intArray[4] = cell.getDiagonalColor();
			intArray[5] = cell.getHighlightColor();
			intArray[6] = cell.getShadeColor();
			intArray[7] = cell.getOutlineColor();
		}
		// When all four widths are zero, no class is used whatever the colors are.
		if (intArray[0] == 0 && intArray[1] == 0 && intArray[2] == 0 && intArray[3] == 0) {
			done = true;
			state.objectList.add(-1);
		}
		// The stored signatures are searched linearly; the first one equal in all eight values is
		// reused, so identical borders share one class.
		if (done == false && n != 0) {
			for (i = 0; i < n; i++) {
				int[] stored = (int[]) state.intArrayList.get(i);
				boolean done2 = true;
				for (int j = 0; j < 8; j++) {
					if (intArray[j] != stored[j]) {
						done2 = false;
						break;
					}
				}
				if (done2) {
					done = true;
					state.objectList.add(i);
					break;
				}
			}
		}
		// A new class is named b_<n>, where n is the list size before the append, so class names
		// match their positions in intArrayList.
		if (done == false) {
			styleOut.append("div.b_");
			styleOut.appendInt(n);
			styleOut.append("{\n");
			// Equal widths (or equal colors) are collapsed into a single border-width (or
			// border-color) declaration; otherwise all four sides are written.
			if (intArray[0] == intArray[1] && intArray[1] == intArray[2] && intArray[2] == intArray[3]) {
				styleOut.append("border-width:");
				styleOut.appendInt(intArray[0]);
				styleOut.append(unit);
				styleOut.append(";\n");
			}
			else {
				styleOut.append("border-left-width:");
				styleOut.appendInt(intArray[0]);
				styleOut.append(unit);
				styleOut.append(";\n");
				styleOut.append("border-right-width:");
				styleOut.appendInt(intArray[1]);
				styleOut.append(unit);
				styleOut.append(";\n");
				styleOut.append("border-bottom-width:");
				styleOut.appendInt(intArray[2]);
				styleOut.append(unit);
				styleOut.append(";\n");
				styleOut.append("border-top-width:");
				styleOut.appendInt(intArray[3]);
				styleOut.append(unit);
				styleOut.append(";\n");
			}
			if (intArray[4] == intArray[5] && intArray[5] == intArray[6] && intArray[6] == intArray[7]) {
				styleOut.append("border-color:");
				styleOut.append(toHexColor(intArray[4]));
				styleOut.append(";\n");
			}
			else {
				styleOut.append("border-left-color:");
				styleOut.append(toHexColor(intArray[4]));
				styleOut.append(";\n");
				styleOut.append("border-right-color:");
				styleOut.append(toHexColor(intArray[5]));
				styleOut.append(";\n");
				styleOut.append("border-bottom-color:");
				styleOut.append(toHexColor(intArray[6]));
				styleOut.append(";\n");
				styleOut.append("border-top-color:");
				styleOut.append(toHexColor(intArray[7]));
				styleOut.append(";\n");
			}
			styleOut.append("border-style:solid;\n");
			styleOut.append("box-sizing: border-box;\n"
					+ "-moz-box-sizing: border-box;\n"
					+ "-ms-box-sizing: border-box;\n"
					+ "-webkit-box-sizing: border-box;\n");
			state.objectList.add(n);
			state.intArrayList.add(intArray);
			styleOut.append("}\n");
		}
	}

	/** Writes font size class into CSS buffer.
	 * @param cell             Shape providing text style data.*/
	private void writeFontSize(CellShape cell) {
		int i, n;
		double dw, ds;
		String cStr, style;
		boolean done = false;
		int size = cell.getFontSize();
		// Once the fixed-size rule is written, every later call returns at once, including the
		// per-cell branch.
		if (fontSizeWritten) return;
		if (fontSize > 0) {
			fontSizeWritten = true;
			styleOut.append("#f_");
			styleOut.appendInt(fontSize);
			styleOut.append("{\n");
			styleOut.append("font-size:");
			styleOut.appendInt(fontSize);
			styleOut.append("pt;\n");
			styleOut.append("}\n");
		}
		else {
			// The per-cell key combines font size, line height and letter spacing (90% of the
			// character spacing); fit modes 1 and 6 add the line spacing to the line height.
			if (cell.getFitMode() != 1 && cell.getFitMode() != 6) {
				dw = BaseCanvas.toAlphaValue(cell.getFontSize());
			}
			else dw = BaseCanvas.toAlphaValue(cell.getFontSize()) + cell.getLineSpacing();
			ds = cell.getCharacterSpacing() * 0.9;
			// Dots become P so the key is a valid identifier. Example: size 9, line height 12.0
			// and spacing 0.0 give #f_009w012P000s000P000. fontOpenTag builds the same key without
			// the '#', so both formulas must stay in step.
			cStr = String.format("#f_%03dw%07.3fs%07.3f", Integer.valueOf(size), Double.valueOf(dw), Double.valueOf(ds));
			cStr = cStr.replace(".", "P");
			// The key is searched in stringList, which also holds font family class names. A match
			// means the rule is already in styleOut.
			if (state.stringList.size() != 0) {
				n = state.stringList.size();
				for (i = 0; i < n; i++) {
					style = (String) state.stringList.get(i);
					if (cStr.equals(style)) {
						done = true;
						break;
					}
				}
			}
			if (done == false) {
				styleOut.append(cStr);
				styleOut.append("{\n");
				styleOut.append("font-size:");
				styleOut.appendInt(size);
				styleOut.append("pt;\n");
				styleOut.append("line-height:");
				styleOut.appendDouble(dw);
				styleOut.append("pt;\n");
				styleOut.append("letter-spacing:");
				styleOut.appendDouble(ds);
				styleOut.append("pt;\n");
				styleOut.append("}\n");
				state.stringList.add(cStr);
			}
		}
	}

	/** Writes font family class into CSS buffer.
	 * @param cell          Shape providing text style data.*/
	private void writeFontFamily(CellShape cell) {
		int i, n;
		String cStr, name;
		boolean done = false;
		String oldName, newName;
		n = state.stringList.size();
		FontSpec fontInfo = cell.getFont();
		// The family is translated through the document properties when they exist, then resolved
		// with the antialias setting before it is turned into a class name.
		oldName = fontInfo.getFamily();
		if (cell.document.settings.properties != null) {
			oldName = cell.document.settings.properties.translate(fontInfo.getFamily(), true);
		}
		newName = OZ.trimStart(FontSpec.resolveFontName(oldName, fontInfo.isAntialiased()));
		// The class name is the encoded family with spaces turned into underscores. Example: A&B
		// Sans becomes A_AMP_B_Sans. The font-family value below is encoded the same way but keeps
		// its space.
		cStr = toCssName(newName);
		if (cStr.indexOf('-') == 0) {
			String temp = OZ.safeSubstring(cStr, 1, cStr.length() - 1);
			cStr = "1" + temp;
		}
		cStr = cStr.replace(" ", "_");
		// fontOpenTag rebuilds this class name by the same steps, so any change here must be made
		// there too.
		if (state.stringList.size() != 0) {
			for (i = 0; i < n; i++) {
				name = (String) state.stringList.get(i);
				if (cStr.equals(name)) {
					done = true;
					break;
				}
			}
		}
		if (done == false) {
			styleOut.append("font.");
			styleOut.append(cStr);
			styleOut.append("{\n");
			styleOut.append("font-family:");
			styleOut.append(encodeIdentifier(newName));
			styleOut.append(";\n");
			styleOut.append("}\n");
			state.stringList.add(cStr);
		}
	}

	/** Writes text vertical alignment class into CSS buffer.
	 * @param cell          Shape providing text style data.*/
	private void writeVerticalAlign(CellShape cell) {
		// Only top and bottom get rules, each written once per shared state via layerFlags; a
		// centered cell gets no vertical rule.
		int align = 0;
		if (cell.getVerticalAlignment() == 3 || cell.getVerticalAlignment() == 4) {
			if (cell.isVAlignStart()) align = 1;
			else align = 2;
		}
		if (cell.getVerticalAlignment() == 1 || align == 1) {
			if (state.layerFlags[0] == false) {
				styleOut.append("#top{\n");
				styleOut.append("vertical-align:top;\n");
				styleOut.append("}\n");
				state.layerFlags[0] = true;
			}
		}
		if (cell.getVerticalAlignment() == 2 || align == 2) {
			if (state.layerFlags[1] == false) {
				styleOut.append("#bottom{\n");
				styleOut.append("vertical-align:bottom;\n");
				styleOut.append("}\n");
				state.layerFlags[1] = true;
			}
		}
	}

	/** Writes cell text into HTML buffer.
	 * @param img              Canvas for text measurements.
	 * @param cell             Shape to save.
	 * @param tableFlag        Passed on to the text content builder.
	 * @param page             Report page.*/
	private void writeText(BaseCanvas img, CellShape cell, boolean tableFlag, ReportPage page) {
		String s1, str, text, prefix, pm;
		int color, left, top, width, height;
		// Output nests an offset div carrying the z-index, a sized inner div with border class,
		// opacity, padding and background, then a one-cell table for alignment, then the content.
		bodyOut.append("<div class=offset style=\"z-index:");
		bodyOut.appendInt(state.pageCount);
		bodyOut.append("\">");
		bodyOut.append("<div");
		boolean wrapTable = true;
		Bounds inFlow = new Bounds(0, 0, 0, 0);
		Bounds outFlow = new Bounds(0, 0, 0, 0);
		// borderClassAttr must run before layerCount is advanced, since it reads the border entry
		// that writeBorderClass pushed for this cell.
		String str1 = borderClassAttr(cell, inFlow, outFlow);
		bodyOut.append(str1);
		// The left offset is mapped to a percentage: 255 gives round(99.96) = 100 and 128 gives
		// 50. Only values from 1 to 99 on an opaque cell on a non-transparent page write both the
		// IE filter and the standard opacity.
		int alpha = (int) OZ.roundToLong(cell.getLeftOffset() * 0.392);
		if (cell.isTransparent() == false && alpha != 0 && alpha != 100 && !transparent) {
			bodyOut.append(" style=\"FILTER:Alpha(opacity=");
			bodyOut.appendInt(alpha);
			bodyOut.append(");opacity:");
			bodyOut.appendFloat(alpha / 100.0F);
		}
		else bodyOut.append(" style=\"");
		// The padding string begins with ';', so it can follow either the opacity declarations or
		// the bare style attribute start.
		bodyOut.append(paddingStyle(cell, inFlow));
		// The one-pixel compensation defaults to 1 and is reset to 0 by computeMargins when the
		// right or bottom border is wider than 1 px.
		IntRef shiftX = new IntRef(1);
		IntRef shiftY = new IntRef(1);
		computeMargins(cell, shiftX, shiftY);
		// Example: a cell at left 30pt and width 60pt without borders gives left = 40 and width =
		// toPixels(90) - 40 + 1 = 81.
		left = toPixels(cell.getLeft() + offsetX) - outFlow.left;
		top = toPixels(cell.getTop() + offsetY) - outFlow.top;
		width = toPixels(cell.getLeft() + cell.getWidth() + offsetX) - left - inFlow.left - inFlow.right + outFlow.right + shiftX.value;
		height = toPixels(cell.getTop() + cell.getHeight() + offsetY) - top - inFlow.top - inFlow.bottom + outFlow.bottom + shiftY.value;
		bodyOut.append(";left:");
		bodyOut.appendInt(left);
		bodyOut.append(unit);
		bodyOut.append(";top:");
		bodyOut.appendInt(top);
		bodyOut.append(unit);
		bodyOut.append(";width:");
		bodyOut.appendInt(width);
		bodyOut.append(unit);
		bodyOut.append(";height:");
		bodyOut.appendInt(height);
		bodyOut.append(unit);
		bodyOut.append(";overflow:hidden");
		str = backgroundStyle(cell);
		bodyOut.append(str);
		bodyOut.append("\">");
		prefix = "";
		// Kind 8 has no prefix. For other kinds a non-empty prefix replaces the display text in
		// the table choice below, and it is passed on to textContent.
		if (cell.getKind() != 8) {
			prefix = cell.getPrefix(img);
		}
		if (wrapTable) {
			int align2 = 0;
			str = "<table class=";
			if (cell.getVerticalAlignment() == 3 || cell.getVerticalAlignment() == 4) {
				if (cell.isVAlignStart()) align2 = 1;
				else align2 = 2;
			}
			if (OZ.isNullOrEmptyText(prefix)) text = cell.getDisplayText(img);
			else text = prefix;
			// Single-line text and kind 8 use class one. Multi-line text gets a tighter
			// line-height as the font shrinks. Example: a 6pt cell with two lines gets three
			// (60%).
			if (text.indexOf("\n") == -1 || cell.getKind() == 8) str += "one ";
			else if (cell.getFontSize() <= 3) str += "five ";
			else if (cell.getFontSize() <= 5) str += "four ";
			else if (cell.getFontSize() <= 7) str += "three ";
			else if (cell.getFontSize() <= 9) str += "two ";
			else str += "one ";
			// In fit mode 1, or in fit mode 6 with line spacing, the table is shifted by half the
			// line spacing: up by default, down for alignment 2, and not at all for alignment 0.
			// Example: spacing 4 gives top:-02.000pt.
			if (cell.getFitMode() == 1 || (cell.getFitMode() == 6 && cell.getLineSpacing() != 0.0)) {
				s1 = "cellPadding=0 cellSpacing=0";
				s1 += " style=\"position:relative;";
				double gap = -(cell.getLineSpacing() / 2.0);
				if (cell.getVerticalAlignment() == 2) gap *= -1.0;
				else if (cell.getVerticalAlignment() == 0) gap = 0.0;
				s1 += String.format("top:%07.3fpt;\">", Double.valueOf(gap));
			}
			else {
				s1 = "cellPadding=0 cellSpacing=0>";
			}
			bodyOut.append(str + s1 + "<tr");
			// The row id selects the #top or #bottom rule and the cell id selects #left, #right or
			// #center, as written by writeVerticalAlign and writeAlignClasses.
			if (cell.getVerticalAlignment() == 1 || align2 == 1) {
				bodyOut.append(" id=top");
			}
			else if (cell.getVerticalAlignment() == 2 || align2 == 2) {
				bodyOut.append(" id=bottom");
			}
			bodyOut.append("><td");
			if (cell.getHorizontalAlignment() == 3 || cell.getHorizontalAlignment() == 4) {
				if (cell.isHAlignStart()) align2 = 1;
				else align2 = 2;
			}
			if (cell.getHorizontalAlignment() == 1 || align2 == 1) {
				bodyOut.append(" id=left");
			}
			else if (cell.getHorizontalAlignment() == 2 || align2 == 2) {
				bodyOut.append(" id=right");
			}
			else {
				bodyOut.append(" id=center");
			}
			bodyOut.append(">");
		}
		// Kind 8 text is emitted as HTML. With a custom font it is wrapped in a div with the font,
		// its style and a non-white background; otherwise the formatted value is used.
		if (cell.getKind() == 8) {
			String charSet = "&nbsp;";
			int charLen = charSet.length();
			if (cell.usesCustomFont()) {
				str = cell.getFontName();
				// The font name dialog is replaced by the default text font before it is encoded
				// into the style.
				if (OZ.compareIgnoreCase(str, "dialog") == 0) {
					str = TextUtil.getDefaultText();
				}
				str = String.format("<div style=\"font-family:%s;font-size:%dpt", encodeIdentifier(str), Integer.valueOf(cell.getFontSize()));
				if (cell.getFont().isItalic()) str += ";font-style:italic";
				if (cell.getFont().isBold()) str += ";font-weight:bold";
				if (!toHexColor(cell.getFillColor()).equals("#ffffff")) {
					str += ";background-color:";
					str += toHexColor(cell.getFillColor());
				}
				str += "\">";
				pm = cell.getText();
				int pos = 0;
				// Keeps a lone "&nbsp;" between tags, turns every other one into a plain space
				while((pos = pm.indexOf(charSet, pos)) != -1) {
					if (pos - 1 >= 0 && pm.charAt(pos - 1) == '>' && pos + charLen < pm.length() && pm.charAt(pos + charLen) == '<') {
						pos = pos + charLen;
						continue;
					}
					// Example: a&nbsp;&nbsp;b becomes "a  b" through this loop, and then a&nbsp; b
					// after the double-space replacement below.
					String newText = pm.substring(0, pos) + pm.substring(pos + charLen);
					pm = newText.substring(0, pos) + " " + newText.substring(pos);
					pos++;
				}
				// Double spaces are then turned back into "&nbsp; " so that runs of spaces survive
				// HTML whitespace collapsing.
				pm = OZ.replaceText(pm, "  ", "&nbsp; ");
				str += pm;
				str += "</div>";
				bodyOut.append(str);
			}
			else {
				// The formatted value gets the same &nbsp; treatment as the custom-font branch.
				String tempStr = cell.formatValue(img);
				String pmc;
				int pos = 0;
				while((pos = tempStr.indexOf(charSet, pos)) != -1) {
					if (pos - 1 >= 0 && tempStr.charAt(pos - 1) == '>' && pos + charLen < tempStr.length() && tempStr.charAt(pos + charLen) == '<') {
						pos = pos + charLen;
						continue;
					}
					String newText = tempStr.substring(0, pos) + tempStr.substring(pos + charLen);
					tempStr = newText.substring(0, pos) + " " + newText.substring(pos);
					pos++;
				}
				tempStr = OZ.replaceText(tempStr, "  ", "&nbsp; ");
				// With character spacing, an outer div sets letter-spacing to 90% of it. Inner
				// declarations are cut from their name up to the next ';' (which stays) or quote.
				// Example: style="letter-spacing:2pt;color:red" becomes style=";color:red".
				if (cell.getCharacterSpacing() != 0.0) {
					str = String.format("<div style=\"letter-spacing:%7.3fpt;background-color:transparent\">", Double.valueOf(cell.getCharacterSpacing() * 0.9));
					// Removes inner letter-spacing declarations so the outer one applies
					pmc = tempStr.toLowerCase();
					while(pmc.indexOf("letter-spacing") > -1) {
						pos = pmc.indexOf("letter-spacing");
						String ts = pmc.substring(pos);
						int end = ts.indexOf(";");
						if (end == -1) end = ts.indexOf("\"");
						// When neither a ';' nor a quote follows, the loop stops and the rest of
						// the declarations is left as it is.
						if (end == -1) break;
						tempStr = tempStr.substring(0, pos) + tempStr.substring(pos + end);
						pmc = tempStr.toLowerCase();
					}
				}
				else {
					str = "<div style=\"background-color:transparent\">";
				}
				str += tempStr;
				str += "</div>";
				bodyOut.append(str.toString());
			}
		}
		else {
			// When there is a prefix, the value returned by getSpanLength(true) is used as the
			// text color in place of the foreground color.
			color = cell.getForegroundColor();
			if (!OZ.isNullOrEmptyText(prefix)) {
				color = cell.getSpanLength(true);
			}
			s1 = fontOpenTag(cell, color);
			bodyOut.append(s1);
			// Links are written according to the options: enabled hyperlinks become href links and
			// visible targets become local anchors, resolved through the owner context.
			text = textContent(img, cell, tableFlag, page, false, options.isEnabled(), options.isVisible(), options.getOwner(), prefix);
			bodyOut.append(text);
			bodyOut.append("</font>");
		}
		if (wrapTable) {
			bodyOut.append("</td>");
			bodyOut.append("</tr>");
			bodyOut.append("</table>");
		}
		bodyOut.append("</div>");
		bodyOut.append("</div>\n");
	}

	/** Returns the border class attribute of a cell and widens the outer flow by its border.
	 * @param cell              Cell to inspect.
	 * @param inFlow            Inner flow adjustment.
	 * @param outFlow           Outer flow adjustment, updated by this method.
	 * @return                  Class attribute, or empty string.*/
	private String borderClassAttr(CellShape cell, Bounds inFlow, Bounds outFlow) {
		String str;
		int index;
		int[] data;
		str = "";
		// The entry at layerCount is the one writeBorderClass pushed for this cell; -1 means no
		// class and no adjustment.
		index = state.objectList.get(state.layerCount);
		if (index >= 0) {
			str += " class=b_";
			str += index;
			data = (int[]) state.intArrayList.get(index);
			// For border location 2 each side adds half its border width to the outer flow, and
			// for location 3 the width minus one. Example: 3 px borders give 1 and 2 px. The box
			// then moves left and up and grows by that amount.
			int mode = cell.getBorderLocation();
			switch(mode) {
			case 2:
				outFlow.left += data[0] / 2;
				outFlow.right += data[1] / 2;
				outFlow.bottom += data[2] / 2;
				outFlow.top += data[3] / 2;
				break;
			case 3:
				outFlow.left += data[0] - 1;
				outFlow.right += data[1] - 1;
				outFlow.bottom += data[2] - 1;
				outFlow.top += data[3] - 1;
				break;
			default:
				break;
			}
		}
		return str;
	}

	/**
	 * Builds the padding declarations in the order left, right, top, bottom. Controls reserve room
	 * for their box or button, and the cell's border widths are subtracted so that border plus
	 * padding match the cell padding under border-box sizing.
	 */
	private String paddingStyle(CellShape cell, Bounds inFlow) {
		String text;
		text = "";
		int[] pa = {
			toPixels(cell.getPaddingLeft()), toPixels(cell.getPaddingRight()),
			toPixels(cell.getPaddingTop()), toPixels(cell.getPaddingBottom())
		};
		int t = cell.getTypeCode();
		// Kinds 59 and 60 that are right-aligned and not draggable reserve 15pt on the right.
		if ((t == 59 || t == 60) && cell.getHorizontalAlignment() == 2 && !((ShapeControl) cell).canDrag()) {
			pa[1] = toPixels(cell.getPaddingRight() + 15.0);
		}
		else if (t == 53 && ((CheckBox) cell).getStyle() != 2) {
			if (((CheckBox) cell).isLeftAligned()) {
				pa[0] = toPixels(cell.getPaddingLeft() + ((CheckBox) cell).getBoxSize() + 2.0);
			}
			else if (((CheckBox) cell).isRightAligned()) {
				pa[1] = toPixels(cell.getPaddingRight() + ((CheckBox) cell).getBoxSize() + 2.0);
			}
		}
		else if (t == 52 && ((RadioButton) cell).getLayoutMode() != 2) {
			if (((RadioButton) cell).isFirstAlign()) {
				pa[0] = toPixels(cell.getPaddingLeft() + ((RadioButton) cell).getBoxSize() + 2.0);
			}
			else if (((RadioButton) cell).isSecondAlign()) {
				pa[1] = toPixels(cell.getPaddingRight() + ((RadioButton) cell).getBoxSize() + 2.0);
			}
		}
		else if (t == 55 && !((ShapeControl) cell).canDrag()) {
			if (((ChoiceShape) cell).getStyle() == 2 && cell.getHorizontalAlignment() == 2) {
				pa[1] = toPixels(cell.getPaddingRight() + 15.0);
			}
			else if (((ChoiceShape) cell).getStyle() == 1 && cell.getHorizontalAlignment() == 1) {
				pa[0] = toPixels(cell.getPaddingLeft() + 15.0);
			}
		}
		else if (ShapeTypes.isControlType(t)) {
			double width = ((ShapeControl) cell).getExtraWidth();
			if (width > 0) {
				pa[0] = toPixels(cell.getPaddingLeft() + width);
			}
		}
		// Border widths are rounded as in writeBorderClass (at least 1 px) and subtracted.
		// Example: 3pt padding (4 px) with a 1.5pt border (2 px) leaves 2 px.
		if (cell.isPrintable() == false) {
			double width = cell.getLeftSpacing().getSum();
			if (width > 0) {
				int w2 = toPixels(width);
				if (w2 == 0) w2 = 1;
				pa[0] -= w2;
			}
			width = cell.getRightSpacing().getSum();
			if (width > 0) {
				int w2 = toPixels(width);
				if (w2 == 0) w2 = 1;
				pa[1] -= w2;
			}
			width = cell.getTopSpacing().getSum();
			if (width > 0) {
				int w2 = toPixels(width);
				if (w2 == 0) w2 = 1;
				pa[2] -= w2;
			}
			width = cell.getBottomSpacing().getSum();
			if (width > 0) {
				int w2 = toPixels(width);
				if (w2 == 0) w2 = 1;
				pa[3] -= w2;
			}
		}
		// Only positive results are written, so a border wider than the padding produces no
		// padding declaration.
		if (pa[0] > 0) {
			text += ";padding-left:";
			text += pa[0];
			text += unit;
		}
		if (pa[1] > 0) {
			text += ";padding-right:";
			text += pa[1];
			text += unit;
		}
		if (pa[2] > 0) {
			text += ";padding-top:";
			text += pa[2];
			text += unit;
		}
		if (pa[3] > 0) {
			text += ";padding-bottom:";
			text += pa[3];
			text += unit;
		}
		return text;
	}

	private String backgroundStyle(CellShape cell) {
		String str;
		String text = "";
		Range farray5, farray6, farray7, farray8;
		// An opaque cell with a non-zero left offset gets its fill color. On a transparent page
		// the fill becomes rgba with the offset as alpha. Example: 191 gives round(74.87) = 75,
		// written as 0.75.
		if (cell.isTransparent() == false && cell.getLeftOffset() != 0) {
			text += ";background-color:";
			if (transparent) {
				int itransparent = (int) OZ.roundToLong(cell.getLeftOffset() * 0.392);
				int color = cell.getFillColor();
				str = String.format("rgba(%d,%d,%d,%.2f)", Integer.valueOf(OZ.red(color)), Integer.valueOf(OZ.green(color)), Integer.valueOf(OZ.blue(color)), Float.valueOf(itransparent / 100.0F));
				text += str;
			}
			else {
				text += toHexColor(cell.getFillColor());
			}
		}
		else text += ";background-color:transparent";
		// Corner radii apply only to non-printable cells. A corner is rounded when one adjoining
		// side has a border width, neither adjoining side has series or spacing values, and both
		// range values are positive.
		if (!cell.isPrintable()) {
			farray5 = cell.getTopRange();
			farray6 = cell.getRightRange();
			farray7 = cell.getBottomRange();
			farray8 = cell.getLeftRange();
			NumberSeriesList leftStyle = cell.getLeftSeries();
			DoubleArray leftLine = cell.getLeftSpacing().getValues();
			NumberSeriesList topStyle = cell.getTopSeries();
			DoubleArray topLine = cell.getTopSpacing().getValues();
			NumberSeriesList rightStyle = cell.getRightSeries();
			DoubleArray rightLine = cell.getRightSpacing().getValues();
			NumberSeriesList bottomStyle = cell.getBottomSeries();
			DoubleArray bottomLine = cell.getBottomSpacing().getValues();
			if ((!(cell.getLeftSpacing().getSum() <= 0.0) || !(cell.getTopSpacing().getSum() <= 0.0))
					 && leftStyle == null && leftLine == null && topStyle == null && topLine == null && farray5.getMin() > 0.0 && farray5.getMax() > 0.0) {
				text += ";border-top-left-radius:";
				// The radius is the smaller of the range's two values, written directly in px
				// without conversion from points.
				text += OZ.minDouble(farray5.getMin(), farray5.getMax());
				text += "px";
			}
			if ((!(cell.getRightSpacing().getSum() <= 0.0) || !(cell.getTopSpacing().getSum() <= 0.0))
					 && rightStyle == null && rightLine == null && topStyle == null && topLine == null && farray6.getMin() > 0.0 && farray6.getMax() > 0.0) {
				text += ";border-top-right-radius:";
				text += OZ.minDouble(farray6.getMin(), farray6.getMax());
				text += "px";
			}
			if ((!(cell.getRightSpacing().getSum() <= 0.0) || !(cell.getBottomSpacing().getSum() <= 0.0))
					&& rightStyle == null && rightLine == null && bottomStyle == null && bottomLine == null && farray7.getMin() > 0.0 && farray7.getMax() > 0.0) {
				 text += ";border-bottom-right-radius:";
				 text += OZ.minDouble(farray7.getMin(), farray7.getMax());
				 text += "px";
			}
			if ((!(cell.getLeftSpacing().getSum() <= 0.0) || !(cell.getBottomSpacing().getSum() <= 0.0))
					&& leftStyle == null && leftLine == null && bottomStyle == null && bottomLine == null && farray8.getMin() > 0.0 && farray8.getMax() > 0.0) {
				 text += ";border-bottom-left-radius:";
				 text += OZ.minDouble(farray8.getMin(), farray8.getMax());
				 text += "px";
			}
		}
		return text;
	}

	/** Returns opening font tag for specified cell.
	 * @param cell             Cell to write.
	 * @param color            Text color.
	 * @return                 HTML opening font tag.*/
	private String fontOpenTag(CellShape cell, int color) {
		int size;
		String cStr, name, tag, style;
		String oldName, idStr;
		double dw, ds;
		tag = "";
		style = "";
		size = cell.getFontSize();
		// With a fixed font size the id uses it; otherwise it uses the same size, line-height and
		// spacing key as writeFontSize.
		if (fontSize > 0) size = fontSize;
		FontSpec fontInfo = cell.getFont();
		oldName = fontInfo.getFamily();
		if (cell.document.settings.properties != null) {
			oldName = cell.document.settings.properties.translate(fontInfo.getFamily(), true);
		}
		// The class name is derived exactly as in writeFontFamily, so it refers to the font.<name>
		// rule written there.
		cStr = toCssName(OZ.trimStart(FontSpec.resolveFontName(oldName, fontInfo.isAntialiased())));
		if (cStr.indexOf('-') == 0) {
			String temp = OZ.safeSubstring(cStr, 1, cStr.length() - 1);
			cStr = "1" + temp;
		}
		cStr = cStr.replace(" ", "_");
		String htmlColor = toHexColor(color);
		name = tag + "<font";
		name = name + " id=f_";
		if (fontSize > 0) {
			name += size;
		}
		else {
			if (cell.getFitMode() != 1 && cell.getFitMode() != 6) {
				dw = BaseCanvas.toAlphaValue(cell.getFontSize());
			}
			else dw = BaseCanvas.toAlphaValue(cell.getFontSize()) + cell.getLineSpacing();
			ds = cell.getCharacterSpacing() * 0.9;
			idStr = String.format("%03dw%07.3fs%07.3f", Integer.valueOf(size), Double.valueOf(dw), Double.valueOf(ds));
			idStr = idStr.replace(".", "P");
			name += idStr;
		}
		if (!OZ.isNullOrEmptyText(cStr)) {
			name += " class=";
			name += cStr;
		}
		// Black text needs no color declaration. Italic and bold then start with ';', and the
		// style attribute is left out when nothing was added.
		if (!htmlColor.equals("#000000")) {
			style += "color:";
			style += htmlColor;
		}
		if (cell.getFont().isItalic()) style += ";font-style:italic";
		if (cell.getFont().isBold()) style += ";font-weight:bold";
		if (style.length() > 2) {
			tag = name + " style=\"" + style + "\">";
		}
		else tag = name + ">";
		return tag;
	}

	/** Returns content text for specified cell.
	 * @param img                Canvas for text measurements.
	 * @param cell               Cell holding the text.
	 * @param tableFlag          When set, vertically formatted text replaces the text instead of being prepended.
	 * @param page               Report page related to cell.
	 * @param textOnly           Return text only with no link markup.
	 * @param hrefFlag           Write hyperlinks.
	 * @param anchorFlag         Write links to anchors.
	 * @param ctx                Viewer context used to resolve anchor files, may be null.
	 * @param preset             Preset text used instead of the cell text, may be empty.
	 * @return                   Inner text content to include with html-element.
	 **/
	public static String textContent(BaseCanvas img, CellShape cell, boolean tableFlag,
			ReportPage page, boolean textOnly, boolean hrefFlag, boolean anchorFlag, ViewerContext ctx,
			String preset) {
		// Builds the inner HTML of a text cell and wraps it in link or bookmark anchors. It is
		// static, so it uses only the cell, page, flags and context passed in. With textOnly the
		// anchors are skipped.
		int n, a;
		String s1, str, text, prefix, href;
		ObjectList lineList;
		boolean repeatFlag;
		text = "";
		prefix = "";
		double indent = cell.getIndent();
		// A non-zero indent in fit mode 1 or 6 writes each measured line separately; the preset
		// switches the line source from getLines to getDecoration.
		if (indent != 0.0 && (cell.getFitMode() == 1 || cell.getFitMode() == 6)) {
			if (OZ.isNullOrEmptyText(preset)) {
				lineList = cell.getLines(img);
			}
			else lineList = cell.getDecoration(img);
			n = 0;
			if (lineList != null) n = lineList.getCount();
			repeatFlag = false;
			for (int i = 0; i < n; i++) {
				s1 = ((CellValue) lineList.getItem(i)).text.replace("\r\n", "\n");
				str = "";
				// Mapped fit modes 1 and 4 rearrange text for vertical output. With tableFlag a
				// non-empty result replaces the line; otherwise it is prepended.
				if (cell.getMappedFitMode() == 1) {
					str = formatLines(s1, 1);
				}
				else if (cell.getMappedFitMode() == 4) {
					str = formatLines(s1, 4);
				}
				if (tableFlag) {
					if (str.length() != 0) s1 = str;
				}
				else s1 = str + s1;
				String line;
				// Empty lines become a single <BR>.
				if (s1.length() == 0) line = "<BR>";
				else {
					// A line that follows a wrapped line continues the open div after a <BR>
					// instead of opening a new one; the div is closed only after a line that does
					// not wrap.
					if (i >= 1) {
						repeatFlag = ((CellValue) lineList.getItem(i - 1)).wrap;
					}
					double leadGap = 0.0;
					if (indent < 0.0) leadGap = indent * -1.0;
					// A negative indent is balanced by an equal left padding, which gives a
					// hanging indent. Example: indent -6 gives text-indent:-6.00pt and
					// padding-left:006.000pt.
					String divTag = String.format("<div style=\"text-indent:%03.2fpt;padding-left:%07.3fpt;background-color:%s\">", Double.valueOf(indent), Double.valueOf(leadGap), toHexColor(cell.getFillColor()));
					String escaped = TextUtil.escapeXml(s1).replace(" ", "&nbsp;");
					if (repeatFlag) line = "<BR>" + escaped;
					else line = divTag + "<nobr/>" + escaped;
					if (!((CellValue) lineList.getItem(i)).wrap) line += "</div>";
				}
				text += line;
			}
			// Once the lines have been written, resetFlags is called on the cell.
			if (lineList != null) cell.resetFlags();
		}
		else {
			String temp;
			if (OZ.isNullOrEmptyText(preset)) {
				temp = cell.getDisplayText(img);
			}
			else temp = preset;
			text = temp.replace("\r\n", "\n");
			s1 = "";
			if (cell.getMappedFitMode() == 1) {
				s1 = formatLines(text, 1);
			}
			else if (cell.getMappedFitMode() == 4) {
				s1 = formatLines(text, 4);
			}
			if (tableFlag) {
				if (!OZ.isNullOrEmptyText(s1)) text = s1;
			}
			else text = s1 + text;
			// Escaping comes before the newline and space replacement, so the inserted <BR> and
			// &nbsp; are not escaped.
			text = ("<nobr/>" + TextUtil.escapeXml(text)).replace("\n", "<BR>").replace(" ", "&nbsp;");
		}
		if (textOnly) return text;
		// Link kinds 17 and 18 become external href links when hrefFlag is set; the content is
		// appended as a query string and the bookmark, if any, as the name.
		ShapeProperties prop = cell.prepareBorder(0.0, 0.0);
		a = cell.getBookmarkIndex();
		String result;
		if (hrefFlag && prop != null &&
				(prop.getKind() == 17 || prop.getKind() == 18)) {
			s1 = prefix + "<a href=\"";
			s1 += TextUtil.escapeXml(prop.getUrl());
			if (!OZ.isNullOrEmptyText(prop.getContent())) {
				s1 += "?";
				s1 += TextUtil.escapeXml(prop.getContent());
			}
			if (a > -1) {
				s1 += "\" name=\"";
				href = page.document.getBookmarks().getName(cell.getBookmarkKey());
				// In a composite document, bookmark names drop everything up to the first '/'.
				// Example: doc2/sec1 becomes sec1.
				if (page.document.getViewer().getPageManager().getPageState(false).isComposite()) {
					n = href.indexOf('/');
					if (n >= 0) href = href.substring(n + 1);
				}
				s1 += TextUtil.escapeXml(href);
			}
			s1 += "\" target=\"";
			s1 += TextUtil.escapeXml(prop.getTarget());
			result = s1 + "\">" + text + "</a>";
		}
		else if (anchorFlag && prop != null && prop.getTarget().length() != 0) {
			href = prop.getTarget();
			if (ctx != null && page.document.getViewer().getPageManager().getPageState(false).isComposite()) {
				String filePath = "";
				n = href.indexOf('/');
				if (n >= 0) {
					if (!ctx.getExportOptions().isSinglePage()) {
						if (ctx.getPageOptions().isSplit()) {
							if (ctx.getPageOptions().getSplitCount() > 0 || ctx.getExportOptions().isMultiFile()) {
								filePath = href.substring(0, n) + ".html";
							}
						}
						else if (ctx.getExportOptions().isSeparateFiles()) {
							filePath = href.substring(0, n) + ".html";
						}
					}
					href = href.substring(n + 1);
				}
				s1 = prefix + "<a href=\"" + filePath + "#";
			}
			else {
				s1 = prefix + "<a href=\"#";
			}
			s1 += TextUtil.escapeXml(href);
			if (a > -1) {
				s1 += "\" name=\"";
				String name = page.document.getBookmarks().getName(cell.getBookmarkKey());
				if (page.document.getViewer().getPageManager().getPageState(false).isComposite()) {
					n = name.indexOf('/');
					if (n >= 0) name = name.substring(n + 1);
				}
				s1 += TextUtil.escapeXml(name);
			}
			result = s1 + "\">" + text + "</a>";
		}
		else {
			// Without a link, a bookmark still gets a named anchor around the text.
			if (a > -1) {
				s1 = prefix + "<a name=\"";
				href = page.document.getBookmarks().getName(cell.getBookmarkKey());
				if (page.document.getViewer().getPageManager().getPageState(false).isComposite()) {
					n = href.indexOf('/');
					if (n >= 0) href = href.substring(n + 1);
				}
				s1 += TextUtil.escapeXml(href);
				prefix = s1 + "\">";
			}
			result = prefix + text;
			if (a > -1) {
				result += "</a>";
			}
		}
		return result;
	}

	/** Returns text lines rearranged for vertical text.
	 * @param str           Cell text data.
	 * @param verticalType  1 reverses the line order, 4 reverses the characters of each line.
	 * @return              Formatted text string.*/
	public static String formatLines(String str, int verticalType) {
		// Mode 4 reverses the characters of each line but keeps the line order; mode 1 reverses
		// the line order. Example: ab\ncd gives cd\nab for 1 and ba\ndc for 4. The last added
		// newline is removed at the end. The callers here pass only 1 or 4.
		String result = "";
		String[] strings = OZ.splitString(str, "\n");
		for (int i = 0; i < strings.length; i++){
			String temp = strings[i];
			if (verticalType == 4) {
				temp = OZ.reverseSurrogateAware(temp);
				temp += "\n";
				result += temp;
			}
			else if (verticalType == 1) {
				temp += "\n";
				result = temp + result;
			}
		}
		return OZ.left(result, result.length() - 1);
	}

	/** Writes cell image into HTML buffer.
	 * @param cell             Image cell to save.
	 * @param page             Report page.
	 */
	void writeImageElement(CellShape cell, ReportPage page) {
		// Writes an image cell. It resolves the image source to a cached link, a copied file, a
		// resolved path or an embedded data URI, then emits either a positioned img (layouts 2, 5,
		// 15, 6, 16, 7, 17 with negative scale) or a div with a CSS background image.
		int pos;
		String fileName, bitsName, itemName;
		StringRef srcItem = new StringRef(cell.getText());
		// Kind 82 takes its image source from the control label instead of the cell text.
		if (cell.getTypeCode() == 82) {
			srcItem.value = ((ShapeControl) cell).getLabel();
		}
		srcItem.value = OZ.trimStart((String) srcItem.value);
		srcItem.value = OZ.trimEnd((String) srcItem.value);
		DataUri duri = new DataUri((String) srcItem.value);
		// A data URI with a DPI is rasterized through writeShapeImage instead, which ends this
		// method; without a DPI its data replaces the source.
		if (duri.hasData()) {
			if (duri.dpi != 0) {
				writeShapeImage(cell, cell, page);
				return;
			}
			else {
				srcItem.value = duri.getData();
			}
		}
		bodyOut.append("<div class=offset style=\"z-index:");
		bodyOut.appendInt(state.pageCount);
		ShapeProperties prop = cell.prepareBorder(0.0, 0.0);
		boolean proceed = false;
		final boolean linkFlag = options.isEnabled() && prop != null && (prop.getKind() == 17 || prop.getKind() == 18);
		int layout = cell.getImageLayout();
		double scale = cell.getScale();
		// For the background-image form the link opens here. writeLinkStart starts with "> to
		// close the style attribute and leaves its last attribute open, which the following ">
		// closes, so the anchor wraps the inner div.
		if (scale >= 0.0 || layout != 2 && layout != 5 && layout != 15 && layout != 6 && layout != 16
				&& layout != 7 && layout != 17) {
			proceed = writeLinkStart(cell, page, prop, linkFlag);
		}
		bodyOut.append("\">");
		bodyOut.append("<div");
		fileName = "";
		srcItem.value = ((String) srcItem.value).replace("\\", "/");
		int pixels = 0;
		// The cache key is the pixel bound followed by the path. Example: max pixels 800 and
		// img/a.png give 800img/a.png; an unscaled image uses 0.
		String itemKey = pixels + ((String) srcItem.value);
		RepositoryAgent agent = cell.document.getClientContext();
		if (agent != null) {
			byte[] bytes = null;
			ScaledImage frame = cell.getFrame();
			// A scaled frame supplies the bytes itself when orientation is already applied;
			// otherwise the item is loaded and the orientation and cell rotation are applied to
			// the bytes.
			if (frame != null && frame.isScaled()) {
				pixels = frame.getMaxPixels();
				itemKey = pixels + (String) srcItem.value;
				if (frame.isOrientationApplied()) {
					bytes = context.getClient().toBytes(frame);
				}
				else {
					StringRef varData = new StringRef(null);
					try {
						agent.loadItem(srcItem, varData, false);
					}
					catch(Throwable t) {
						// A load failure aborts the export with an exception only when the
						// do-not-export-at-invalid-image option equals all; otherwise the bytes
						// stay null and the fallback below runs.
						if (OZ.compareIgnoreCase(cell.document.getViewer().peekPendingResult().getExportOptions().getDoNotExportAtInvalidImage(), "all") == 0) {
							cell.document.getViewer().setImageErrorShown(true);
							cell.document.getViewer().setImageErrorDetail(t.getMessage());
							throw new BarcodeException(t.getMessage());
						}
					}
					if (varData.value != null) {
						bytes = ((OZByteArray) varData.value).toArray();
						((OZByteArray) varData.value).clear();
					}
					if (bytes != null) {
						byte[] converted = cell.getPainter().applyOrientation(bytes, 3);
						if (converted != null) bytes = converted;
						converted = cell.getPainter().rotate(bytes, cell.getRotation());
						if (converted != null) bytes = converted;
					}
				}
			}
			else {
				ResourcePath ref = new ResourcePath();
				// The agent classifies the source and fills ref. Connector items are forced to
				// type 3, which no case below handles, so they are loaded in the fallback.
				int type = agent.resolveSource(srcItem, ref);
				itemName = ref.file;
				String s1 = "";
				if (OZ.compareLeftIgnoreCase((String) srcItem.value, "data:", 5) == 0) {
					pos = ((String) srcItem.value).indexOf(";base64", 11);
					if (OZ.compareLeftIgnoreCase((String) srcItem.value, "data:image/", 11) == 0 && pos > 11) {
						s1 = ((String) srcItem.value).substring(11, pos);
					}
					else {
						s1 = "tmp";
					}
				}
				else {
					pos = itemName.lastIndexOf('.');
					if (pos > -1) {
						s1 = OZ.right(itemName, itemName.length() - pos - 1);
					}
					s1.toLowerCase();
				}
				if (agent.isConnectorItem((String) srcItem.value)) type = 3;
				switch (type) {
				// Types 2 and 5 copy the file into outputDir under its base name, skipping the
				// copy when source and target are the same path. A copy failure leaves the name
				// empty for the fallback; a success is rewritten like other links and cached.
				case 2:
				case 5:
					if (imageCache.containsKey(itemKey)) {
						fileName = (String) imageCache.get(itemKey);
					}
					else {
						state.shapeCount++;
						bitsName = OZ.right((String) srcItem.value, ((String) srcItem.value).length() - ((String) srcItem.value).lastIndexOf('/') - 1);
						fileName = outputDir + bitsName;
						if (isFileOutput()) {
							if (SessionState.current().hasUrl()) fileName = SessionState.current().buildImageUrl(outputDir, true, false);
							if (OZ.compareIgnoreCase(OZ.replaceText(ref.alias, "\\", "/"), OZ.replaceText(fileName, "\\", "/")) != 0
									&& !copyFile(cell, ref.alias, fileName, context.getExportStreams())) {
								fileName = "";
							}
							if (!OZ.isNullOrEmpty(fileName)) {
								items.add(fileName);
								String headerURL = options.getHeaderHtml();
								if (headerURL.length() != 0) {
									fileName = fileName.replace(outputDir, headerURL);
								}
								else if (OZ.compareLeftIgnoreCase(outputDir, baseDir, baseDir.length()) == 0) {
									fileName = fileName.replace(baseDir, "./");
									String name = OZ.replaceText(page.getPrintFileName(32), "\\", "/");
									if (!OZ.isNullOrEmptyText(name)) {
										int idx = name.length();
										if (idx > 2 && fileName.startsWith(name, 2)) {
											fileName = fileName.substring(0, 2) + fileName.substring(2 + idx, fileName.length());
										}
									}
								}
								if (SessionState.current().hasUrl()) fileName = SessionState.current().buildUrl(false, false);
								else if (OZReportAPI.isServerAPI()) fileName = "http://" + fileName;
								imageCache.put(itemKey, fileName);
							}
						}
						else {
							// Without file output the source is read and embedded through
							// toDataUri with the jpg type.
							fileName = readFileAsDataUri((String) srcItem.value);
							imageCache.put(itemKey, fileName);
						}
					}
					break;
				case 4:
					// Type 4 uses the resolved folder directly, but only when the path is allowed;
					// otherwise the name stays empty and the fallback loads the bytes.
					if (ResourceLoader.isPathAllowed(ref.folder)) {
						fileName = ref.folder;
					}
					break;
				case 6:
					fileName = ref.mime + ref.getPath();
					break;
				default:
					break;
				}
			}
			// Fallback for any source still without a name: a cached link is reused, otherwise the
			// bytes are loaded if needed and saved. A save failure leaves an empty src.
			if (fileName.isEmpty()) {
				if (imageCache.containsKey(itemKey)) {
					fileName = (String) imageCache.get(itemKey);
				}
				else {
					state.shapeCount++;
					if (bytes == null) {
						StringRef holder = new StringRef(null);
						try {
							agent.loadItem(srcItem, holder, false);
						}
						catch(Throwable t) {
							if (OZ.compareIgnoreCase(cell.document.getViewer().peekPendingResult().getExportOptions().getDoNotExportAtInvalidImage(), "all") == 0) {
								cell.document.getViewer().setImageErrorShown(true);
								cell.document.getViewer().setImageErrorDetail(t.getMessage());
								throw new BarcodeException(t.getMessage());
							}
						}
						if (holder.value != null) {
							bytes = ((OZByteArray) holder.value).toArray();
							((OZByteArray) holder.value).clear();
						}
					}
					if (bytes != null) {
						try {
							fileName = saveImageBytes((String) srcItem.value, itemKey, pixels, bytes, page);
						}
						catch(Throwable t) {
							fileName = "";
						}
					}
				}
			}
		}
		int left, top, width, height, alphaValue;
		Bounds inFlow = new Bounds(0, 0, 0, 0);
		Bounds outFlow = new Bounds(0, 0, 0, 0);
		String str = borderClassAttr(cell, inFlow, outFlow);
		bodyOut.append(str);
		IntRef shiftX = new IntRef(1);
		IntRef shiftY = new IntRef(1);
		computeMargins(cell, shiftX, shiftY);
		left = toPixels(cell.getLeft() + offsetX) - outFlow.left;
		top = toPixels(cell.getTop() + offsetY) - outFlow.top;
		width = toPixels(cell.getLeft() + cell.getWidth() + offsetX) - left - inFlow.left - inFlow.right + outFlow.right + shiftX.value;
		height = toPixels(cell.getTop() + cell.getHeight() + offsetY) - top - inFlow.top - inFlow.bottom + outFlow.bottom + shiftY.value;
		// Uses the same 1 to 99 opacity rule as writeText, but without the transparent-page check.
		alphaValue = (int) OZ.roundToLong(cell.getLeftOffset() * 0.392);
		if (cell.isTransparent() == false && alphaValue != 0 && alphaValue != 100) {
			bodyOut.append(" style=\"FILTER:Alpha(opacity=");
			bodyOut.appendInt(alphaValue);
			bodyOut.append(");opacity:");
			bodyOut.appendFloat(alphaValue / 100.0F);
			bodyOut.append(";left:");
		}
		else {
			bodyOut.append(" style=\"left:");
		}
		bodyOut.appendInt(left);
		bodyOut.append(unit);
		bodyOut.append(";top:");
		bodyOut.appendInt(top);
		bodyOut.append(unit);
		bodyOut.append(";width:");
		bodyOut.appendInt(width);
		bodyOut.append(unit);
		bodyOut.append(";height:");
		bodyOut.appendInt(height);
		bodyOut.append(unit);
		String str2 = backgroundStyle(cell);
		bodyOut.append(str2);
		// The intrinsic size comes from the image task. Width and height are swapped when the
		// frame is swapped and its orientation has not been applied. Example: 600x800 becomes
		// 800x600.
		Rect bounds = cell.getPadding();
		ImageTask task = cell.getCode();
		int iwidth = 0;
		int iheight = 0;
		if (task != null) {
			iwidth = task.getDefaultWidth();
			iheight = task.getDefaultHeight();
			ScaledImage frame = task.getImageData();
			if (frame != null && frame.isOrientationApplied() == false && frame.isSwapped()) {
				int swap = iwidth;
				iwidth = iheight;
				iheight = swap;
			}
		}
		if (!(scale >= 0.0) && (layout == 2 || layout == 5 || layout == 15 || layout == 6 || layout == 16
				|| layout == 7 || layout == 17)) {
			int marginLeft = 0;
			int marginTop = 0;
			// Layout 2 fills the padded box. Layouts 5/15 fit the width, 6/16 fit the height, and
			// 7/17 fit the axis that limits; 15, 16 and 17 also center along the free axis.
			// Without a task no fitting is done.
			if (layout != 2) {
				if (task != null) {
					if (layout != 5 && layout != 15) {
						if (layout != 6 && layout != 16) {
							if ((layout == 7 || layout == 17) && iwidth > 0 && iheight > 0) {
								// Example: a 100x50pt box with no padding and a 200x50 image gives
								// 100/200 < 50/50, so the width limits and the fitted height is
								// about 25pt (33 px). Layout 17 centers it with margin-top (67 -
								// 33) / 2 = 17.
								if ((cell.getWidth() - bounds.left - bounds.right) / iwidth < (cell.getHeight() - bounds.top - bounds.bottom) / iheight) {
									int fitted = toPixels(cell.getTop() + iheight * (cell.getWidth() - bounds.left - bounds.right) / iwidth + offsetY) - top
											- inFlow.top - inFlow.bottom + outFlow.bottom;
									if (layout == 17) {
										marginTop = toPixels(bounds.top / 2.0) + (height - fitted) / 2 - toPixels(bounds.bottom / 2.0);
									}
									else {
										marginTop = toPixels(bounds.top);
									}
									height = fitted;
									marginLeft = toPixels(bounds.left);
									width -= toPixels(bounds.left + bounds.right);
								}
								else {
									int fitted = toPixels(cell.getLeft() + iwidth * (cell.getHeight() - bounds.top - bounds.bottom) / iheight + offsetX) - left
											- inFlow.left - inFlow.right + outFlow.right;
									if (layout == 17) {
										marginLeft = toPixels(bounds.left / 2.0) + (width - fitted) / 2 - toPixels(bounds.right / 2.0);
									}
									else {
										marginLeft = toPixels(bounds.left);
									}
									width = fitted;
									marginTop = toPixels(bounds.top);
									height -= toPixels(bounds.top + bounds.bottom);
								}
							}
						}
						else {
							int fitted = width;
							if (iheight > 0) {
								fitted = toPixels(cell.getLeft() + iwidth * (cell.getHeight() - bounds.top - bounds.bottom) / iheight + offsetX) - left
										- inFlow.left - inFlow.right + outFlow.right;
							}
							if (layout == 16) {
								marginLeft = toPixels(bounds.left / 2.0) + (width - fitted) / 2 - toPixels(bounds.right / 2.0);
							}
							else {
								marginLeft = toPixels(bounds.left);
							}
							width = fitted;
							marginTop = toPixels(bounds.top);
							height -= toPixels(bounds.top + bounds.bottom);
						}
					}
					else {
						int fitted = height;
						if (iwidth > 0) {
							fitted = toPixels(cell.getTop() + iheight * (cell.getWidth() - bounds.left - bounds.right) / iwidth + offsetY) - top
									- inFlow.top - inFlow.bottom + outFlow.bottom;
						}
						if (layout == 15) {
							marginTop = toPixels(bounds.top / 2.0) + (height - fitted) / 2 - toPixels(bounds.bottom / 2.0);
						}
						else {
							marginTop = toPixels(bounds.top);
						}
						height = fitted;
						marginLeft = toPixels(bounds.left);
						width -= toPixels(bounds.left + bounds.right);
					}
					cell.clearCache();
				}
			}
			else {
				marginTop = toPixels(bounds.top);
				marginLeft = toPixels(bounds.left);
				width -= toPixels(bounds.left + bounds.right);
				height -= toPixels(bounds.top + bounds.bottom);
			}
			bodyOut.append(";overflow:hidden");
			// The anchor opens inside the inner div here, right before the img, by the same
			// attribute-closing mechanism as above.
			boolean anchorOpen = writeLinkStart(cell, page, prop, linkFlag);
			bodyOut.append("\"><img src=\"");
			bodyOut.append(fileName);
			if (options.isHideTitles() && !OZ.isNullOrEmptyText(cell.getAltText())) {
				bodyOut.append("\" alt=\"");
				bodyOut.append(TextUtil.escapeXml(cell.getAltText()));
			}
			bodyOut.append("\" style=\"width:");
			// The img is drawn one pixel smaller than the box in each direction.
			bodyOut.appendInt(width - 1);
			bodyOut.append(unit);
			bodyOut.append(";height:");
			bodyOut.appendInt(height - 1);
			bodyOut.append(unit);
			bodyOut.append(";margin-left:");
			bodyOut.appendInt(marginLeft);
			bodyOut.append(unit);
			bodyOut.append(";margin-top:");
			bodyOut.appendInt(marginTop);
			bodyOut.append(unit);
			bodyOut.append(";\">");
			// An anchor was opened for a remote link or when writeLinkStart reported a local or
			// named anchor, so it is closed only then.
			if (linkFlag || anchorOpen) {
				bodyOut.append("</a>");
			}
			bodyOut.append("</div></div>");
			bodyOut.append("\n");
			return;
		}
		bodyOut.append(";background-image:url(");
		bodyOut.append(fileName);
		// The image is passed to exportZipPages unless both bits of the 0x1010 mask are set in the
		// export mode.
		if ((SessionState.current().exportMode & 0x1010) != 4112) {
			page.exportZipPages(fileName, relativePath);
		}
		bodyOut.append(")");
		bodyOut.append(";background-repeat:");
		String sizeStyle = "";
		// With padding (and a layout other than 3) the position is computed in pixels and written
		// in points. Example: layout 0 with 6pt left padding gives x = 8 px, written as 6pt.
		if (layout != 3 && (bounds.left != 0.0 || bounds.right != 0.0 || bounds.top != 0.0 || bounds.bottom != 0.0)) {
			if (task != null) {
				double px = 0.0;
				double py = 0.0;
				if (scale >= 0.0) {
					px = bounds.left * 4.0 / 3.0;
					py = -scale * 4.0 / 3.0;
				}
				else if (layout == 1) {
					px = width / 2.0 + (bounds.left - bounds.right - iwidth) * 2.0 / 3.0;
					py = height / 2.0 + (bounds.top - bounds.bottom - iheight) * 2.0 / 3.0;
				}
				else if (layout == 0) {
					px = bounds.left * 4.0 / 3.0;
					py = bounds.top * 4.0 / 3.0;
				}
				else if (layout == 8) {
					px = width / 2.0 + (bounds.left - bounds.right - iwidth) * 2.0 / 3.0;
					py = bounds.top * 4.0 / 3.0;
				}
				else if (layout == 9) {
					px = width - (bounds.right + iwidth) * 4.0 / 3.0;
					py = bounds.top * 4.0 / 3.0;
				}
				else if (layout == 10) {
					px = bounds.left * 4.0 / 3.0;
					py = height / 2.0 + (bounds.top - bounds.bottom - iheight) * 2.0 / 3.0;
				}
				else if (layout == 11) {
					px = width - (bounds.right + iwidth) * 4.0 / 3.0;
					py = height / 2.0 + (bounds.top - bounds.bottom - iheight) * 2.0 / 3.0;
				}
				else if (layout == 12) {
					px = bounds.left * 4.0 / 3.0;
					py = height - (bounds.bottom + iheight) * 4.0 / 3.0;
				}
				else if (layout == 13) {
					px = (width + bounds.left - bounds.right - iwidth) / 2.0;
					py = height - (bounds.bottom + iheight) * 4.0 / 3.0;
				}
				else if (layout == 14) {
					px = width - (bounds.right + iwidth) * 4.0 / 3.0;
					py = height - (bounds.bottom + iheight) * 4.0 / 3.0;
				}
				bodyOut.append("no-repeat;background-position:" + OZ.numberToString(px * 3.0 / 4.0) + "pt " + OZ.numberToString(py * 3.0 / 4.0) + "pt");
				// A DPI other than 72 also sets the background size to the image's default size in
				// pixels.
				if (cell.getImageDpi() != 72) {
					bodyOut.append(";background-size:" + OZ.numberToString((double) toPixels((double) task.getDefaultWidth())) + "px "
							+ OZ.numberToString((double) toPixels((double) task.getDefaultHeight())) + "px");
				}
				bodyOut.append("\">");
				// proceed was set only when the link opened at the top, so the closing </a> is
				// written only for an anchor that was opened.
				if (!linkFlag && !proceed) {
					bodyOut.append("</div></div>");
				}
				else {
					bodyOut.append("</div></a></div>");
				}
				bodyOut.append("\n");
				cell.clearCache();
				return;
			}
		}
		else if (cell.getImageDpi() != 72 && task != null) {
			sizeStyle = ";background-size:" + OZ.numberToString((double) toPixels((double) iwidth)) + "px " + OZ.numberToString((double) toPixels((double) iheight)) + "px";
			cell.clearCache();
		}
		// A non-negative scale places the image at the left edge and moves it up by the scale in
		// points; otherwise the layout code picks repeat or a keyword position.
		if (scale >= 0.0) {
			bodyOut.append("no-repeat;background-position:0pt " + OZ.toStringOf(Integer.valueOf((int) -scale)) + "pt" + sizeStyle + "\">");
		}
		else if (layout == 3) {
			bodyOut.append("repeat" + sizeStyle + "\">");
		}
		else if (layout == 1) {
			bodyOut.append("no-repeat;background-position:center center" + sizeStyle + "\">");
		}
		else if (layout == 0) {
			bodyOut.append("no-repeat" + sizeStyle + "\">");
		}
		else if (layout == 8) {
			bodyOut.append("no-repeat;background-position:top center" + sizeStyle + "\">");
		}
		else if (layout == 9) {
			bodyOut.append("no-repeat;background-position:top right" + sizeStyle + "\">");
		}
		else if (layout == 10) {
			bodyOut.append("no-repeat;background-position:center left" + sizeStyle + "\">");
		}
		else if (layout == 11) {
			bodyOut.append("no-repeat;background-position:center right" + sizeStyle + "\">");
		}
		else if (layout == 12) {
			bodyOut.append("no-repeat;background-position:bottom left" + sizeStyle + "\">");
		}
		else if (layout == 13) {
			bodyOut.append("no-repeat;background-position:bottom center" + sizeStyle + "\">");
		}
		else if (layout == 14) {
			bodyOut.append("no-repeat;background-position:bottom right" + sizeStyle + "\">");
		}
		if (!linkFlag && !proceed) {
			bodyOut.append("</div></div>");
		}
		else bodyOut.append("</div></a></div>");
		bodyOut.append("\n");
	}

	/**
	 * Writes loaded image bytes to a file and returns the rewritten link, or returns a data URI
	 * when no file output is used, and caches the result under itemKey. Write errors propagate to
	 * the caller.
	 */
	private String saveImageBytes(String srcItem, String itemKey, int pixels, byte[] bytes, ReportPage page) throws IOException {
		if (bytes == null) return "";
		String fileName, itemName;
		if (isFileOutput()) {
			// Data URI sources get a temporary name from the session counter with the subtype as
			// extension. Example: data:image/png;base64,... gives png from the characters between
			// index 11 and ;base64.
			if (OZ.compareLeftIgnoreCase(srcItem, "data:", 5) == 0) {
				SessionState.current().tempImageIndex++;
				int n = srcItem.indexOf(";base64", 11);
				if (OZ.compareLeftIgnoreCase(srcItem, "data:image/", 11) == 0 && n > 11) {
					fileName = outputDir + "tempimg" + SessionState.current().tempImageIndex++ + "." + srcItem.substring(11, n);
				}
				else fileName = outputDir + "tempimg" + SessionState.current().tempImageIndex + ".tmp";
			}
			else {
				itemName = OZ.right(srcItem, srcItem.length() - srcItem.lastIndexOf('/') - 1);
				if (pixels > 0) {
					itemName = pixels + "_" + itemName;
				}
				fileName = outputDir + itemName;
				if (srcItem.startsWith("ozr://")) {
					fileName += ".tmp";
				}
			}
			if (SessionState.current().hasUrl()) {
				fileName = SessionState.current().buildImageUrl(outputDir, true, false);
			}
			// The stream is closed in finally even when the write throws, and the exception still
			// reaches the caller.
			VirtualFileOutputStream os = new VirtualFileOutputStream(fileName, context.getExportStreams());
			try {
				os.write(bytes, 0, bytes.length);
			}
			finally {
				os.close();
			}
			items.add(fileName);
			String headerURL = options.getHeaderHtml();
			if (!headerURL.isEmpty()) {
				fileName = fileName.replace(outputDir, headerURL);
			}
			else if (OZ.compareLeftIgnoreCase(outputDir, baseDir, baseDir.length()) == 0) {
				fileName = fileName.replace(baseDir, "./");
				String name = OZ.replaceText(page.getPrintFileName(32), "\\", "/");
				if (!OZ.isNullOrEmptyText(name)) {
					int idx = name.length();
					if (idx > 2 && fileName.startsWith(name, 2)) {
						fileName = fileName.substring(0, 2) + fileName.substring(2 + idx, fileName.length());
					}
				}
			}
			if (SessionState.current().hasUrl()) {
				fileName = SessionState.current().buildUrl(false, false);
			}
			else if (OZReportAPI.isServerAPI()) {
				fileName = "http://" + fileName;
			}
			imageCache.put(itemKey, fileName);
		}
		else {
			fileName = toDataUri(bytes);
			imageCache.put(itemKey, fileName);
		}
		return fileName;
	}

	/** Copies a resource file into HTML output.
	 * @param cell                       Cell whose viewer receives the error when copying fails.
	 * @param srcName                    Source path/resource name.
	 * @param dstName                    Name of target file.
	 * @param hEntityTable               Hashtable with writable output streams.
	 * @return                           True, if copy was successful, false otherwise.*/
	public static boolean copyFile(CellShape cell, String srcName, String dstName, Hashtable hEntityTable) {
		int nread;
		VirtualFileInputStream fis = null;
		VirtualFileOutputStream fos = null;
		try {
			// The source path is checked before opening. Data is copied in 1 KB blocks.
			ResourceLoader.checkPath(srcName);
			fis = new VirtualFileInputStream(srcName);
			if (fis == null) {
				return false;
			}
			fos = new VirtualFileOutputStream(dstName, hEntityTable);
			byte[] buf = new byte[1024];
			while ((nread = fis.read(buf)) != -1) {
				fos.write(buf, 0, nread);
			}
		}
		catch(Throwable t) {
			// Any failure aborts the export only when the do-not-export-at-invalid-image option
			// equals all; otherwise it returns false. Errors while closing are ignored.
			if (OZ.compareIgnoreCase(cell.document.getViewer().peekPendingResult().getExportOptions().getDoNotExportAtInvalidImage(), "all") == 0) {
				cell.document.getViewer().setImageErrorShown(true);
				cell.document.getViewer().setImageErrorDetail(t.getMessage());
				throw new BarcodeException(t.getMessage());
			}
			return false;
		}
		finally {
			if (fis != null) {
				try {
					fis.close();
				}
				catch(IOException ie) { }
			}
			if (fos != null) {
				try {
					fos.close();
				}
				catch(IOException ie) { }
			}
		}
		return true;
	}

	/** Writes a rendered image of a shape into HTML buffer.
	 * @param shape           Element to save.
	 * @param src             Cell used for link and border data, may be null.
	 * @param page            Report page.*/
	private void writeShapeImage(ShapeComponent shape, CellShape src, ReportPage page) {
		// Rasterizes a shape and positions it as an img. The cell argument may be null; in that
		// case no bookmark is read and the one-pixel compensation stays at 1.
		String fileName;
		state.shapeCount++;
		bodyOut.append("<div class=offset style=\"z-index:");
		bodyOut.appendInt(state.pageCount);
		bodyOut.append("\">");
		bodyOut.append("<div");
		// Only kind 57 with no fill (transparent or zero left offset) and a printable or uniform
		// border is rendered as PNG with alpha; everything else becomes JPEG.
		boolean allowAlpha = shape.getTypeCode() == 57 && (shape.isTransparent() || ((CellShape) shape).getLeftOffset() == 0) && (((CellShape) shape).isPrintable() || GeometryUtil.hasUniformBorder((CellShape) shape));
		String base = fileBaseName + "_html_";
		String ext = allowAlpha ? ".png" : ".jpg";
		fileName = base + state.shapeCount;
		fileName += ext;
		if (SessionState.current().hasUrl()) {
			fileName = SessionState.current().buildImageUrl(outputDir, true, allowAlpha);
		}
		else fileName = outputDir + fileName;
		boolean grid = false;
		// For primary group 7 the grid flag of the renderer is set when the cell kind is 9.
		if (ShapeTypes.classifyPrimary(shape.getTypeCode()) == 7) {
			grid = ((CellShape) shape).getKind() == 9;
		}
		byte[] bytes = ShapeExporter2.renderBytes(shape, options.getDpi(), false, false, allowAlpha, grid);
		if ((SessionState.current().exportMode & 0x1010) != 4112) {
			page.exportZipPages(fileName, relativePath);
		}
		if (isFileOutput()) {
			VirtualFileOutputStream os = null;
			try {
				os = new VirtualFileOutputStream(fileName, context.getExportStreams());
				os.write(bytes);
			}
			catch(Throwable t) {
				fileName = "";
			}
			finally {
				if (os != null) {
					try {
						os.close();
					}
					catch(IOException ie) { }
				}
			}
			if (OZ.isNullOrEmptyText(fileName) == false) {
				items.add(fileName);
				String headerURL = options.getHeaderHtml();
				if (!headerURL.isEmpty()) {
					fileName = fileName.replace(outputDir, headerURL);
				}
				else if (OZ.compareLeftIgnoreCase(outputDir, baseDir, baseDir.length()) == 0) {
					fileName = fileName.replace(baseDir, "./");
					// When relativePath is set it is trimmed from the link instead of the page
					// print file name.
					String name = OZ.replaceText(OZ.isNullOrEmptyText(relativePath) ? page.getPrintFileName(32) : relativePath, "\\", "/");
					if (!OZ.isNullOrEmptyText(name)) {
						int idx = name.length();
						if (idx > 2 && fileName.startsWith(name, 2)) {
							fileName = fileName.substring(0, 2) + fileName.substring(2 + idx, fileName.length());
						}
					}
				}
				if (SessionState.current().hasUrl()) fileName = SessionState.current().buildUrl(false, allowAlpha);
				else if (OZReportAPI.isServerAPI()) fileName = "http://" + fileName;
			}
		}
		else {
			// Embedded output keeps the chosen type, so an alpha PNG becomes data:image/png.
			String type = OZ.replaceText(ext, ".", "");
			fileName = toDataUri(bytes, type);
		}
		double left = shape.getLeft();
		double top = shape.getTop();
		double brickW = shape.getWidth();
		double brickH = shape.getHeight();
		if (shape instanceof ArrowLine) {
			int cap = ((ArrowLine) shape).getLineType();
			Rect bounds = ((ArrowLine) shape).getBounds();
			// For arrow lines, the line bounds give the size. Line type 4 keeps the shape origin,
			// and other line types move the origin by the bounds offset.
			if (cap == 4) {
				brickW = bounds.getWidth();
				brickH = bounds.getHeight();
			}
			else {
				left += bounds.left;
				top += bounds.top;
				brickW = bounds.getWidth();
				brickH = bounds.getHeight();
			}
		}
		// The compensation is measured on the cell argument, while the position comes from the
		// shape or, for arrow lines, from the line bounds.
		IntRef shiftX = new IntRef(1);
		IntRef shiftY = new IntRef(1);
		computeMargins(src, shiftX, shiftY);
		int iLeft = toPixels(left + offsetX);
		int iTop = toPixels(top + offsetY);
		int iWidth = toPixels(left + brickW + offsetX) - iLeft + shiftX.value;
		int iHeight = toPixels(top + brickH + offsetY) - iTop + shiftY.value;
		bodyOut.append(" style=\"left:");
		bodyOut.appendInt(iLeft);
		bodyOut.append(unit);
		bodyOut.append(";top:");
		bodyOut.appendInt(iTop);
		bodyOut.append(unit);
		bodyOut.append(";width:");
		bodyOut.appendInt(iWidth);
		bodyOut.append(unit);
		bodyOut.append(";height:");
		bodyOut.appendInt(iHeight);
		bodyOut.append(unit);
		ShapeProperties prop = shape.prepareBorder(0.0, 0.0);
		final boolean linkFlag = options.isEnabled() && prop != null && (prop.getKind() == 17 || prop.getKind() == 18);
		// writeLinkStart closes the style attribute, so the anchor wraps the img.
		boolean proceed = writeLinkStart(src, page, prop, linkFlag);
		bodyOut.append("\">");
		bodyOut.append("<img src=\"");
		bodyOut.append(fileName);
		if (options.isHideTitles() && !OZ.isNullOrEmptyText(shape.getAltText())) {
			bodyOut.append("\" alt=\"");
			bodyOut.append(TextUtil.escapeXml(shape.getAltText()));
		}
		bodyOut.append("\" style=\"");
		// The img is one pixel larger than the shape size, converted without the offsets.
		iWidth = toPixels(brickW) + 1;
		iHeight = toPixels(brickH) + 1;
		bodyOut.append("width:");
		bodyOut.appendInt(iWidth);
		bodyOut.append(unit);
		bodyOut.append(";height:");
		bodyOut.appendInt(iHeight);
		bodyOut.append(unit);
		bodyOut.append(";\">");
		if (linkFlag || proceed) {
			bodyOut.append("</a>");
		}
		bodyOut.append("</div>");
		bodyOut.append("</div>\n");
	}

	/** Transforms specified color into HTML color code.
	 * @param color               Color to convert to HTML string.
	 * @return                    HTML color code.*/
	public static String toHexColor(int color) {
		// Each channel is written as two lowercase hex digits. Example: red 255, green 8, blue 0
		// give #ff0800. The comparisons with #ffffff and #000000 elsewhere depend on this form.
		String color2;
		StringBuffer buff = new StringBuffer();
		buff.setLength(0);
		buff.append("#");
		color2 = Integer.toHexString(OZ.red(color));
		if (color2.length() < 2) buff.append("0").append(color2);
		else buff.append(color2);
		color2 = Integer.toHexString(OZ.green(color));
		if (color2.length() < 2) buff.append("0").append(color2);
		else buff.append(color2);
		color2 = Integer.toHexString(OZ.blue(color));
		if (color2.length() < 2) buff.append("0").append(color2);
		else buff.append(color2);
		return buff.toString();
	}

	/** Converts JPEG image data into data-URI.
	 * @param binaryData         Binary data.
	 * @return                   Encoded data-URI.*/
	private String toDataUri(byte[] binaryData) {
		return toDataUri(binaryData, "jpg");
	}

	/** Converts image data into data-URI.
	 * @param binaryData         Binary data.
	 * @param type               Image type.
	 * @return                   Encoded data-URI.*/
	private String toDataUri(byte[] binaryData, String type) {
		// The result has the form data:image/<type>;base64,<payload>.
		StringBuffer buff = new StringBuffer();
		buff.append("data:image/"+type+";base64,");
		String data = new String(Base64Encoder2.encode(binaryData));
		buff.append(data);
		return buff.toString();
	}

	/** Reads a file and converts its content into a JPEG data-URI.
	 * @param path               Path of the file.
	 * @return                   Encoded data-URI.*/
	private String    readFileAsDataUri(String path) {
		// Read errors are swallowed, and whatever was read before the error is encoded with the
		// jpg type.
		InputStream		is = null;
		ByteArrayOutputStream	bos = new ByteArrayOutputStream();
		VirtualFileInputStream	fis = null;
		try {
			fis = new VirtualFileInputStream(path);
			is = fis;
			int n = 0;
			byte[] buf = new byte[1024];
			while ((n = is.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
		}
		catch(Throwable t) {
		}
		finally {
			if (is != null) {
				try {
					is.close();
				}
				catch(IOException ie) { }
			}
			if (bos != null) {
				try {
					bos.close();
				}
				catch(IOException ie) { }
			}
		}
		return toDataUri(bos.toByteArray());
	}

	private boolean isFileOutput() {
		// Files are written when the session is connected or the call is not a server API call,
		// and the single-file option is off; otherwise images are embedded as data URIs.
		return (SessionState.current().connected || !OZReportAPI.isServerAPI()) && !options.isSingleFile();
	}

	private int toPixels(double pt) {
		// Converts points to CSS pixels at 4/3 with rounding. Example: 12pt gives 16 and 0.3pt
		// gives 0.
		return (int) OZ.roundToLong(pt * 4.0 / 3.0);
	}

	/** Writes remote or relative anchor start tag with target name.
	 * @param cell             Cell to retrieve anchor data, may be null.
	 * @param page             Report page.
	 * @param prop             Shape properties.
	 * @param isRemote         Indicates that a hyperlink is written.
	 * @return                 True, if an anchor was opened for a local link or a name.*/
	private boolean writeLinkStart(CellShape cell, ReportPage page, ShapeProperties prop, boolean isRemote) {
		// Emits the start of an anchor. The output begins with "> to close the caller's open style
		// attribute and ends inside the last attribute, which the caller closes. It returns true
		// only for local-target or name-only anchors; remote links are tracked by the caller's own
		// flag.
		boolean proceed = false;
		int a = -1;
		if (cell != null) {
			a = cell.getBookmarkIndex();
		}
		// A remote link needs prop to be non-null; callers guarantee this by building the flag
		// with prop != null.
		if (isRemote) {
			bodyOut.append("\"><a href=\"");
			bodyOut.append(TextUtil.escapeXml(prop.getUrl()));
			if (!OZ.isNullOrEmptyText(prop.getContent())) {
				bodyOut.append("?");
				bodyOut.append(TextUtil.escapeXml(prop.getContent()));
			}
			bodyOut.append("\" target=\"");
			bodyOut.append(TextUtil.escapeXml(prop.getTarget()));
			if (a > -1) {
				bodyOut.append("\" name=\"");
			}
		}
		else if (options.isVisible() && prop != null && prop.getTarget().length() != 0) {
			proceed = true;
			String href = prop.getTarget();
			// In a composite document a target of the form part/anchor links to part.html#anchor
			// when the owner's options write several files, and to #anchor otherwise.
			if (page.document.getViewer().getPageManager().getPageState(false).isComposite()) {
				String filePath = "";
				int n = href.indexOf('/');
				if (n >= 0) {
					if (options.getOwner().getExportOptions().isSinglePage() == false) {
						if (options.getOwner().getPageOptions().isSplit()) {
							if (options.getOwner().getPageOptions().getSplitCount() > 0 || options.getOwner().getExportOptions().isMultiFile()) {
								filePath = href.substring(0, n) + ".html";
							}
						}
						else if (options.getOwner().getExportOptions().isSeparateFiles()) {
							filePath = href.substring(0, n) + ".html";
						}
					}
					href = href.substring(n + 1);
				}
				bodyOut.append("\"><a href=\"");
				bodyOut.append(filePath);
				bodyOut.append("#");
			}
			else {
				bodyOut.append("\"><a href=\"#");
			}
			bodyOut.append(TextUtil.escapeXml(href));
			if (a > -1) {
				bodyOut.append("\" name=\"");
			}
		}
		else if (a > -1) {
			proceed = true;
			bodyOut.append("\"><a name=\"");
		}
		// The bookmark name is written into the name attribute; in a composite document everything
		// up to the first '/' is dropped.
		if (a > -1) {
			String href = page.document.getBookmarks().getName(cell.getBookmarkKey());
			if (page.document.getViewer().getPageManager().getPageState(false).isComposite()) {
				int n = href.indexOf('/');
				if (n >= 0) href = href.substring(n + 1);
			}
			bodyOut.append(TextUtil.escapeXml(href));
		}
		return proceed;
	}

	/** Computes one pixel size compensation for thin right and bottom borders.
	 * @param cell              Cell whose borders should be investigated, may be null.
	 * @param shiftX            Container for horizontal compensation.
	 * @param shiftY            Container for vertical compensation.*/
	private void computeMargins(CellShape cell, IntRef shiftX, IntRef shiftY) {
		// Right or bottom borders up to 1 px keep the compensation at 1, and wider ones set it to
		// 0. Example: 0.75pt gives 1 px and keeps 1, while 2pt gives 3 px and sets 0. Sides
		// without a border leave the caller's value.
		double width;
		if (cell != null) {
			width = cell.getBottomSpacing().getSum();
			if (width > 0) {
				shiftY.value = toPixels(width);
				if (shiftY.value > 1) {
					shiftY.value = 0;
				}
				else shiftY.value = 1;
			}
			width = cell.getRightSpacing().getSum();
			if (width > 0) {
				shiftX.value = toPixels(width);
				if (shiftX.value > 1) {
					shiftX.value = 0;
				}
				else shiftX.value = 1;
			}
		}
	}

	private String encodeIdentifier(String naming) {
		if (naming == null) return null;
		// Double quote, single quote, angle brackets and ampersand get named tokens, and slash,
		// hyphen and parentheses become '_'. None of the replacements contains '$' or a backslash,
		// so appendReplacement inserts them literally. Example: Sans (Bold) becomes Sans _Bold_.
		String special = "[\"'<>/&\\-()]";
		Pattern pat = null;
		Matcher m = null;
		StringBuffer sb = null;
		pat = Pattern.compile(special);
		sb = new StringBuffer();
		m = pat.matcher(naming);
		while(m.find()) {
			String rep = m.group();
			if (rep.equals("\"")) rep = "_DQ_";
			else if (rep.equals("'")) rep = "_CQ_";
			else if (rep.equals("<")) rep = "_LT_";
			else if (rep.equals(">")) rep = "_GT_";
			else if (rep.equals("&")) rep = "_AMP_";
			else rep = "_";
			m.appendReplacement(sb, rep);
		}
		m.appendTail(sb);
		return sb.toString();
	}

	private String toCssName(String naming) {
		if (naming == null) return null;
		// Spaces are also turned into underscores. Example: Sans (Bold) becomes Sans__Bold_.
		return encodeIdentifier(naming).replace(" ", "_");
	}
}
