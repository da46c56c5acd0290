/*
 * Holds one report page's components in the inherited children list and runs their life cycle.
 * Components are added with binding and page-flag bookkeeping; neighbouring cells can be merged
 * into grid groups before painting, and items are drawn with per-output-mode filters. The page can
 * be written to an OPG/OPZ page file, which empties and detaches it, and reloaded later. Two bit
 * sets carry shared state: stateFlags (detached, saved, hidden, on-disk, footer, header, right,
 * bottom, read-only, grid snap, auto-fit, numbered, renumbered) and dirtyFlags (layout, content,
 * settings, formula). fileBase must be set by setPageLayout, setPageTitle or readPageState before
 * files are written or reloaded, and offsets or rotation given while detached are applied only
 * when the page is attached again.
 */
package app.client.shape;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;
import common.io.FramedInputStream;
import common.io.OZByteArrayInputStream;
import common.io.StreamException;
import common.io.vfs.VirtualFile;
import common.io.vfs.VirtualFileInputStream;
import common.io.vfs.VirtualFileOutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.tree.TreeNode;

import app.core.BarcodeException;
import app.license.TagHeader;
import app.license.TaggedBlock;
import app.core.EntryIterator;
import app.core.FileUtil;
import app.core.IndexEntry;
import app.core.IndexedStrings;
import app.core.IntHashMap;
import app.core.IntList;
import app.core.IntObjectMap;
import app.core.IntRef;
import app.core.OZ;
import app.core.OZByteArray;
import app.ozd.OZByteArrayWriter;
import app.core.ObjectList;
import app.core.PropertyBag;
import app.core.SessionState;
import app.core.StringMap;
import app.core.StringRef;
import oz.api.OZReportAPI;
import oz.cframework.cp.io.Environment;
import oz.client.Point2;
import oz.client.Rect;
import oz.client.action.ExpressionHolder;
import oz.client.action.listener.FormulaChangeEvent;
import oz.client.action.listener.FormulaListener;
import oz.client.canvas.BaseCanvas;
import oz.client.canvas.PageRenderer;
import oz.client.canvas.Paintable;
import oz.client.data.DataSet;
import oz.client.data.SystemDataSet;
import oz.export.hwpml.ShapeExporter2;
import oz.util.Base64Encoder;
import oz.util.StringSplitter;
import oz.script.TextWriter;
import oz.script.expr.Expression;
import oz.script.expr.ExpressionParser;
import oz.script.expr.ExpressionWriter;
import oz.script.expr.ExpressionWriters;
import oz.b.writer.GraphicsCommand;
import oz.b.writer.ResourceCache;
import oz.client.editor.EditController;
import oz.util.form.AttributeMap;
import oz.util.form.FormParser;
import oz.util.form.FormNode;
import oz.viewer.document.DocumentView;
import oz.viewer.error.ReportableException;
import oz.viewer.layout.ReportState;
import oz.viewer.layout.PageItem;
import oz.viewer.settings2.ViewerContext;
import oz.viewer.util.NumberUtil;
import oz.viewer.control.PageView;
import oz.viewer.zip.ZipEntryList;

public class ReportPage extends ShapeContext implements Paintable, ShapeRenderer {
	/**
	 * Horizontal origin of the page; set by setOrigin together with pageTop and read back through
	 * getPageLeft and getPageX.
	 */
	private int pageLeft;

	/**
	 * Vertical origin of the page; also used as a folder name in every docs/<pageTop>/... path
	 * built for page files and page info files.
	 */
	private int pageTop;

	/**
	 * Starts at -1; setPageLayout copies the page number into it, and layoutPageItems and
	 * readPageState overwrite it.
	 */
	private int leftBound;

	/**
	 * 0-based page number; also drives the 200-page folder grouping of fileBase in setPageLayout.
	 */
	private int pageNumber;

	private int pageSection;

	/**
	 * Serial part of the temporary page file name "ozpage_<number>_<serial>"; -1 until set.
	 */
	private int pageSerial;

	private int pageRevision;

	/**
	 * Printed page number written into the system data set by setPageNumberRef and used by the
	 * Page_Number and Page_Of_Total fields; setPageLayout keeps it at least 1.
	 */
	private int printedPage;

	/**
	 * Page file path without extension; ".opz" or ".opg" is appended when the page file is written
	 * or reloaded, and it also prefixes read and write error messages.
	 */
	private String fileBase;

	private int stateFlags;

	/**
	 * Cells whose text the page fills in itself (page-number and location fields); addSelected
	 * admits only those, and writeItems stores a selected flag per item from it.
	 */
	public ObjectList selection;

	/**
	 * Offset accumulated by offsetItems while the page is detached; setDetached(false) applies it
	 * to the items and it is then reset to 0.
	 */
	private double dragOffsetX;

	private double dragOffsetY;

	/**
	 * Rotation for image items waiting until the page is attached; -1 means none is pending.
	 */
	private int pendingRotation;

	private PageItem layout;

	/**
	 * Index of the first child added after the last markNewItems call; getBottomEdge measures only
	 * from here.
	 */
	private int newItemsStart;

	private TreeNode treeNode;

	/**
	 * Starts as the page id (setPageLayout, readPageState) and is later overwritten by
	 * layoutPageItems or by the stored value read in readPageState.
	 */
	private int viewX;

	/**
	 * Page file id; page files live in a subfolder named pageId / 1000, e.g. id 2345 goes under
	 * ".../2/2345.opz".
	 */
	private int pageId;

	private int viewY;

	private int contentWidth;

	private int contentScale;

	private int marginLeft;

	private int marginTop;

	/**
	 * Created on first use by any setter; every getter returns a fixed default while it is null,
	 * so a page without settings never allocates one just by being read.
	 */
	private PageSettings settings = null;

	public int layoutId;

	public Rect selectionBounds;

	private double gridX;

	private double gridY;

	private double gridScale;

	private boolean locked;

	/**
	 * When set, formulaText prints this holder's expression instead of the expression field.
	 */
	public ExpressionHolder expressionHolder;

	/**
	 * Parsed page formula; null when no formula is set, when parsing failed, or after
	 * evaluateFormula has dropped it.
	 */
	public Expression expression;

	/** Committed pen ink of the page; null until something is drawn. */
	public ResourceCache penData;

	/** The pen editor that draws its pending strokes on repaint; null when none does. */
	public EditController penEditor;

	/**
	 * Controls marked by the formula's point lists; rebuilt by collectHighlightedItems and cleared
	 * whenever the formula changes or the page is reset.
	 */
	public ObjectList highlightedItems;

	/**
	 * While true, addChild only links the component and skips binding values, flag updates and
	 * selection tracking; the constructor sets it from the editable argument.
	 */
	public boolean loading;

	/**
	 * -1 means no template; a value of 0 or more makes drawItems ask the document's PdfPageShape
	 * at the layout index to update the rendered page first.
	 */
	private int pageTemplateId;

	private int highlightColor;

	/**
	 * Builds an empty page on the given page item; nothing is read from disk here and fileBase
	 * stays "" until setPageLayout, setPageTitle or readPageState runs.
	 */
	public ReportPage(ShapeContext context, ShapeDocument document, PageItem pageItem, boolean editable) {
		super(context);

		selection = null;
		this.document = document;
		leftBound = -1;
		pageNumber = -1;
		pageSection = -1;
		pageSerial = -1;
		pageRevision = -1;
		fileBase = "";
		stateFlags = 0;

		// stateFlags is 0 at this point, so this turns the on-disk bit on; setPageState writes a
		// page file whenever that bit is set, and setFooterSet(false) changes nothing.
		setOnDisk(true);
		setFooterSet(false);

		dragOffsetX = 0;
		dragOffsetY = 0;
		// -1 marks that no image rotation is waiting to be applied on reattach.
		pendingRotation = -1;

		layout = pageItem;
		newItemsStart = 0;
		layoutId = -1;
		viewX = 0;
		viewY = 0;
		pageId = 0;
		contentWidth = 0;
		contentScale = 0;
		marginLeft = 0;
		marginTop = 0;

		gridY = 0;
		gridScale = 0;
		setOrigin(0, 0);
		selectionBounds = null;
		expression = null;
		locked = false;
		settings = null;

		// An editable page starts in loading mode, so components added through addChild skip the
		// bookkeeping until loading is cleared.
		loading = editable;
		gridX = 0;
		pageTemplateId = -1;
		highlightColor = OZ.rgb(255, 0, 153);
	}

	/**
	 * Finds the component by identity, not equality; -1 when it is not a child.
	 */
	public int indexOfItem(ShapeComponent component) {
		int numChildren = children.size();
		for (int i = 0; i < numChildren; i++) {
			if (children.get(i) == component) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Paints, in list order, each child that comes before target and intersects clipRegion, is
	 * visible, and is not entirely left of or above the origin, then returns how many were
	 * painted; if target is absent, every qualifying child is painted and the total is returned.
	 */
	public int findItemAt(BaseCanvas canvas, Rect clipRegion, Object target) {
		int numChildren = children.size();
		int index = 0;
		for (int i = 0; i < numChildren; i++) {
			Object child = children.get(i);
			// The target test comes before the filters, so hidden or clipped items in front of it
			// are simply not counted.
			if (target == child) {
				return index;
			}
			ShapeComponent sc = (ShapeComponent) child;
			if (!sc.intersectsRect(clipRegion)) {
				continue;
			}
			if (!sc.isVisible()) {
				continue;
			}

			if (sc.getLeft() + sc.getWidth() < 0) {
				continue;
			}

			if (sc.getTop() + sc.getHeight() < 0) {
				continue;
			}

			sc.paint(canvas);
			index++;
		}

		return index;
	}

	/**
	 * Links the component to this page; when not loading it also fills bound values, derives page
	 * flags from the component type and properties, and tracks page-number cells, then hands the
	 * component to the inherited list.
	 */
	@Override
	public void addChild(ShapeComponent shapeComponent) {
		shapeComponent.parent = this;
		shapeComponent.page = this;
		if (!loading) {
			int type = shapeComponent.getTypeCode();
			// Bindings are looked up per document name and keyed as "fieldLabel,fieldName"; only
			// label-like and control types are cast to CellShape, and only when at least one
			// binding exists.
			StringMap bindings = shapeComponent.document.getViewer().getBindings(shapeComponent.document.getName());
			if ((bindings.size() > 0) && (ShapeTypes.isLabelLike(type) || ShapeTypes.isControlType(type))) {
				CellShape cellShape = (CellShape) shapeComponent;
				if (cellShape.getMode() == 4) // binding
				{
					// For label "Emp" and field "name" the key is "Emp,name"; a match replaces the
					// cell text and refreshes its caption.
					String cellRef = cellShape.getFieldLabel() + "," + cellShape.getFieldName();
					if (bindings.containsKey(cellRef)) {
						cellShape.setText((String) bindings.get(cellRef));
						cellShape.refreshCaption();
					}
				}
			}
			boolean refresh = false;
			// The type code decides which page flags the component sets: type 44 makes the page
			// read-only only when it has a source reference, 52 also turns grid snap on and then
			// falls through, and the last group sets read-only without the refresh step.
			switch (type) {
			case 44:
				if (!OZ.isEmpty(((CellShape) shapeComponent).getSourceRef())) {
					setReadOnly(true);
				}
				refresh = true;
				break;
			case 47:
			case 61:
			case 63:
			case 64:
				refresh = true;
				break;
			case 52:
				setGridSnap(true);
				// falls through
			case 51:
			case 53:
			case 54:
			case 59:
			case 60:
				refresh = true;
				setReadOnly(true);
				break;
			case 55:
			case 57:
			case 58:
			case 82:
			case 87:
			case 88:
			case 89:
				setReadOnly(true);
				break;
			default:
				break;
			}

			// Every type that sets refresh is cast to CellShape here, so a new type added to those
			// cases must be a CellShape.
			if (refresh) {
				if (((CellShape) shapeComponent).getMode() == 3) // auto
				{
					// Mode-3 cells are offered to addSelected, which keeps only page-number and
					// location fields and sets the numbered or renumbered flag.
					addSelected(shapeComponent);
				}
				// A non-blank secondary text names cells to merge with vertically and a non-blank
				// primary text names cells to merge with horizontally; these flags make paint run
				// its merge passes.
				if (!isRightSet() && !OZ.isBlank(((CellShape) shapeComponent).getSecondaryText())) {
					setRightSet(true);
				}
				if (!isBottomSet() && !OZ.isBlank(((CellShape) shapeComponent).getPrimaryText())) {
					setBottomSet(true);
				}
			}
			// A non-empty property 2229773 turns auto-fit on, which clearSelectionMarks needs
			// before it fires that event on the children.
			if (!isAutoFit() && shapeComponent.props.hasProperty(2229773)) {
				if (shapeComponent.props.getString(2229773).length() != 0) {
					setAutoFit(true);
				}
			}
			// A non-empty property 2229764 sets the footer flag, which setPageNumberRef requires
			// before it fills in page numbers.
			if (!isFooterSet() && shapeComponent.props.hasProperty(2229764)) {
				if (shapeComponent.props.getString(2229764).length() != 0) {
					setFooterSet(true);
				}
			}
		}

		// Runs in loading mode as well, so the component is always added to the inherited child
		// list.
		super.addChild(shapeComponent);
	}

	/**
	 * Stores one export option by exact key; unknown keys are ignored, yet settings are still
	 * created and marked dirty.
	 */
	public void setPasswordOption(String key, String value) {
		markDirtySettings();

		if (settings == null) {
			settings = new PageSettings();
		}

		if (OZ.compare(key, "html.password") == 0) {
			settings.setHtmlPassword(value);
		} else if (OZ.compare(key, "mht.password") == 0) {
			settings.setMhtPassword(value);
		} else if (OZ.compare(key, "export.zippassword") == 0) {
			settings.setZipPassword(value);
		} else if (OZ.compare(key, "export.zipfilename_prefix") == 0) {
			settings.setZipPrefix(value);
		} else if (OZ.compare(key, "export.zipfilename_postfix") == 0) {
			settings.setZipPostfix(value);
		} else if (OZ.compare(key, "tiff.encode") == 0) {
			settings.setTiffEncode(value);
		} else if (OZ.compare(key, "tiff.dpi") == 0) {
			settings.setTiffDpi(value);
		} else if (OZ.compare(key, "tiff.jpg_quality") == 0) {
			settings.setTiffJpgQuality(value);
		} else if (OZ.compare(key, "pdf.userpassword") == 0) {
			settings.setPdfUserPassword(value);
		} else if (OZ.compare(key, "pdf.masterpassword") == 0) {
			settings.setPdfMasterPassword(value);
		}
	}

	/**
	 * Returns "" while no settings exist; otherwise the stored value, which may itself be "".
	 */
	public String getHtmlPassword() {
		if (settings == null) {
			return "";
		} else {
			return settings.getHtmlPassword();
		}
	}

	public String getMhtPassword() {
		if (settings == null) {
			return "";
		} else {
			return settings.getMhtPassword();
		}
	}

	/**
	 * Returns the export path only when the stored export mask shares a bit with printOption, e.g.
	 * mask 0x3 with option 0x2 gives the path and option 0x4 gives "".
	 */
	public String getPrintFileName(int printOption) {
		if ((settings == null) || ((settings.getExportMask() & printOption) == 0)) {
			return "";
		}
		return settings.getExportPath();
	}

	/**
	 * Only the first call takes effect: once a prefix, postfix or non-blank export path is stored,
	 * later calls return without changing anything, though the dirty bit is still set.
	 */
	public void setDocumentInfo(int option, String value1, String value2, String value3) {
		markDirtySettings();

		if (settings == null) {
			settings = new PageSettings();
		}

		if ((settings.getNamePrefix().length() != 0) || (settings.getNamePostfix().length() != 0) || !OZ.isBlank(settings.getExportPath())) {
			return;
		}

		settings.setExportMask(option);
		settings.setNamePrefix(value1);
		settings.setNamePostfix(value2);
		settings.setExportPath(value3);
	}

	/**
	 * Makes fileName unique within namesList, which maps each name to its use count: a first "p"
	 * is stored with 0 and returned as is, a second becomes "p_1" while "p" moves to 1 and "p_1"
	 * is registered with 0.
	 */
	public String uniqueFileName(String fileName, StringMap namesList, String basePath, int printOption) {
		int suffixNum = 0;
		if (namesList.containsKey(fileName)) {
			suffixNum = (Integer) namesList.get(fileName);
			suffixNum++;

			namesList.put(fileName, suffixNum);
			fileName = fileName + "_" + OZ.toText(Integer.valueOf(suffixNum));
			namesList.put(fileName, 0);
		} else {
			namesList.put(fileName, 0);
		}

		// The page's export path for this print option, normalised to forward slashes, becomes the
		// folder for the file.
		String storeName = getPrintFileName(printOption);
		if (!OZ.isBlank(storeName)) {
			storeName = OZ.replaceText(storeName, "\\", "/");
		}

		// In zip or batch export the name is registered as a zip entry under that folder;
		// otherwise the folder is created under basePath and prefixed to the returned name.
		if (document.getViewer().getOptions().getExportOptions().isZipExport() || document.getViewer().getOptions().getBatchOptions().isEnabled()
				|| document.getViewer().viewer.getMainViewer().getOptions().getExportSettings().isZipExport()) {
			exportZipPages(fileName, storeName);
		} else {
			if (!OZ.isBlank(storeName)) {
				FileUtil.mkdirs(basePath + storeName);
				fileName = storeName + fileName;
			}
		}

		return fileName;
	}

	/**
	 * Returns the name for an exported page, or "" when it would repeat previousName; the custom
	 * name path is used only when the export mask matches printOption and a prefix or postfix
	 * exists.
	 */
	public String buildExportName(int printOption, String pageName, String previousName) {
		if (settings != null && (settings.getExportMask() & printOption) != 0
				&& (!OZ.isEmpty(settings.getNamePrefix()) || !OZ.isEmpty(settings.getNamePostfix()))) {
			String name;
			// Naming mode 1 uses the prefix alone; otherwise prefix + pageName + postfix.
			if (document.getViewer().getOptions().getExportOptions().getNamingMode() == 1) {
				name = settings.getNamePrefix();
			} else {
				name = settings.getNamePrefix() + pageName + settings.getNamePostfix();
			}
			// The comparison with previousName uses the name before invalid characters are
			// replaced.
			if (previousName.equals(name)) {
				return "";
			}
			// Each of \ / : * ? " < > | becomes '_', so prefix "r:" with page "p1" yields "r_p1".
			String invalid = "\\/:*?\"<>|";
			for (int i = invalid.length() - 1; i >= 0; i--) {
				name = OZ.replaceChar(name, invalid.charAt(i), '_');
			}
			return name;
		}
		// Without a custom name, only the first page (empty previousName) gets its own name and,
		// in zip export, its zip entry; later pages get "".
		if (previousName.length() == 0) {
			if (document.getViewer().getOptions().getExportOptions().isZipExport() && OZ.isBlank(previousName)) {
				String path = getPrintFileName(printOption);
				if (!OZ.isBlank(path)) {
					path = OZ.replaceText(path, "\\", "/");
				}
				exportZipPages(pageName, path);
			}
			return pageName;
		}
		return "";
	}

	public void exportZipPages(String fileName) {
		exportZipPages(fileName, "");
	}

	/**
	 * Registers fileName as an entry of the zip file the export will produce; it does nothing
	 * unless zip export is on in this viewer, or batch mode is on and the chosen viewer has zip
	 * export enabled.
	 */
	public void exportZipPages(String fileName, String path) {
		DocumentView foundView;
		if (document.getViewer().getOptions().getExportOptions().isZipExport()) {
			foundView = document.getViewer();
		} else {
			if (!document.getViewer().getOptions().getBatchOptions().isEnabled()) {
				return;
			}
			// In batch mode a single-document run uses the main viewer; otherwise the first of the
			// open viewers, falling back to the main viewer when the list is empty.
			if (document.getViewer().getOptions().getDocumentOptions().isSingleDocument()) {
				foundView = document.getViewer().viewer.getMainViewer();
			} else {
				ObjectList docs = document.getViewer().viewer.getViewers();
				if ((docs != null) && (docs.count() >= 1)) {
					foundView = (DocumentView) docs.elementAt(0);
				} else {
					foundView = document.getViewer().viewer.getMainViewer();
				}
			}
			if (foundView == null || !foundView.getOptions().getExportSettings().isZipExport()) {
				return;
			}
		}

		// Password, prefix and postfix come from this page's settings first and fall back to the
		// viewer's export settings when blank.
		String password = "";
		String pre = "";
		String post = "";
		if (settings != null) {
			password = settings.getZipPassword();
		}
		if (OZ.isBlank(password)) {
			password = foundView.getOptions().getExportSettings().getZipPassword();
		}
		String zipExt = foundView.getOptions().getExportSettings().getFormat();
		// The "han97" format is registered with the "hml" extension.
		if (OZ.compare(zipExt, "han97") == 0) {
			zipExt = "hml";
		}
		String fullPath = foundView.viewer.getExportPath();
		// The last separator of either kind marks the end of the folder part.
		int sepPos = fullPath.lastIndexOf('\\');
		int slashPos = fullPath.lastIndexOf('/');

		if (sepPos == -1 || sepPos < slashPos) {
			sepPos = slashPos;
		}

		// A dot before the last separator is part of a folder name, so the extension is empty; for
		// "C:\a.b\rep" dotPos becomes the string length.
		int dotPos = fullPath.lastIndexOf('.');
		if (dotPos == -1 || sepPos > dotPos) {
			dotPos = fullPath.length();
		}

		String folderPath = "";
		String baseName = "";
		String extension = "";
		if (sepPos > -1) {
			folderPath = fullPath.substring(0, sepPos + 1);
		}
		// The base name exists only when the path has a separator; otherwise the report name is
		// used for the zip below.
		if ((dotPos > sepPos) && (sepPos > -1)) {
			baseName = fullPath.substring(sepPos + 1, dotPos);
		}
		// dotPos is never -1 at this point, so extension is always set, possibly to "".
		if (dotPos > -1) {
			extension = fullPath.substring(dotPos, fullPath.length());
		}

		String extLabel = extension;

		// For export path "C:\out\rep.pdf" with no zip name, prefix "x_" and postfix "_y":
		// "rep.pdf" becomes "x_rep.pdf", then "x_rep.pdf.zip", then "x_rep.pdf_y.zip", stored as
		// "C:/out/x_rep.pdf_y.zip".
		String zipName = foundView.getOptions().getExportSettings().getZipFileName();
		if (OZ.isBlank(zipName)) {
			if (OZ.isBlank(baseName)) {
				zipName = foundView.getReportInfo().getReportName() + extLabel;
			} else {
				zipName = baseName + extLabel;
			}
		}
		String folder = foundView.getOptions().getExportSettings().getZipPath();
		if (OZ.isBlank(folder)) {
			folder = folderPath;
		}
		if (settings != null) {
			pre = settings.getZipPrefix();
		}
		if (OZ.isBlank(pre)) {
			pre = foundView.getOptions().getExportSettings().getZipFileNamePrefix();
		}
		if (settings != null) {
			post = settings.getZipPostfix();
		}
		if (OZ.isBlank(post)) {
			post = foundView.getOptions().getExportSettings().getZipFileNamePostfix();
		}

		if (!OZ.isBlank(pre)) {
			zipName = pre + zipName;
		}

		if ((zipName.length() < 4) || (OZ.compare(zipName.substring(zipName.length() - 4, zipName.length()), ".zip") != 0)) {
			zipName = zipName + ".zip";
		}

		if ((zipName.length() >= 4) && !OZ.isBlank(post)) {
			zipName = zipName.substring(0, zipName.length() - 4) + post + zipName.substring(zipName.length() - 4, zipName.length());
		}

		String zipPath = OZ.replaceText(folder + zipName, "\\", "/");

		// Zip entry lists are shared per zip path in the viewer, so pages of one export add to the
		// same list.
		StringMap docList = foundView.viewer.getZipEntries();
		ZipEntryList entries;
		if (!docList.containsKey(zipPath)) {
			entries = new ZipEntryList();
			docList.put(zipPath, entries);
		} else {
			entries = (ZipEntryList) docList.get(zipPath);
		}
		// The count is taken once, so the duplicate check below compares only against entries that
		// existed before this call.
		int size = entries.getFileNames().count();

		boolean found = false;
		// The format setting may list several formats separated by commas; one entry is added per
		// format, e.g. "pdf, html" gives ".pdf" and ".html" entries.
		String[] types = StringSplitter.split(",", zipExt);
		for (int i = 0; i < types.length; i++) {
			found = false;
			String typeExt = "." + OZ.trim(types[i]);
			// A name containing '/' past its first character is used as given; otherwise it is
			// placed in the export folder.
			String name2 = fileName.lastIndexOf('/') > 0 ? fileName : folderPath + fileName;
			// A name without any dot takes the export path's extension first.
			if (name2.lastIndexOf('.') < 0) {
				name2 = name2 + extLabel;
			}

			int len = typeExt.length();

			// The format extension is appended unless the name already ends with it; for the
			// "html" format a name ending in ".jpg" is kept as it is.
			if ((name2.length() < len) || (OZ.compare(name2.substring(name2.length() - len, name2.length()), typeExt) != 0)) {
				if (OZ.compare(zipExt, "html") != 0) {
					name2 = name2 + typeExt;
				} else if ((name2.length() < 4) || (OZ.compare(name2.substring(name2.length() - 4, name2.length()), ".jpg") != 0)) {
					name2 = name2 + typeExt;
				}
			}

			for (int j = 0; j < size; j++) {
				if (OZ.compare((String) entries.getFileNames().elementAt(j), name2) == 0) {
					found = true;
					break;
				}
			}

			if (!found) {
				entries.add(password, name2, path);
			}
		}
	}

	/**
	 * Makes the given list the page's child list itself; later changes through either reference
	 * affect both.
	 */
	public void setItems(ObjectList container) {
		children = container;
	}

	public ObjectList getItems() {
		return children;
	}

	@Override
	protected String getCommandName() {
		return "OZCPageCmd";
	}

	/**
	 * Activates every child in list order and reports true regardless of their results.
	 */
	@Override
	public boolean activate() {
		for (int i = 0; i < children.size(); i++) {
			ShapeComponent shapeComponent = (ShapeComponent) children.get(i);
			shapeComponent.activate();
		}
		return true;
	}

	/**
	 * Hands the same property map to every child in turn.
	 */
	public void applyPropertiesToItems(Map param1) {
		int numObjects = children.count();
		for (int i = 0; i < numObjects; i++) {
			ShapeComponent shapeComponent = (ShapeComponent) children.elementAt(i);
			shapeComponent.applyProperties(param1);
		}
	}

	public int getViewX() {
		return viewX;
	}

	/**
	 * Rounds to the nearest integer, e.g. 12.5 becomes 13.
	 */
	public void setViewX(double x) {
		viewX = (int) Math.round(x);
	}

	public void setViewY(double y) {
		viewY = (int) Math.round(y);
	}

	/** True while no component has been placed on the page. */
	public boolean isEmpty() {
		return children.size() == 0;
	}

	/** True when a comment (memo) shape lies on the page. */
	public boolean hasComments() {
		for (int i = 0; i < children.size(); i++) {
			Object c = children.get(i);
			if (c instanceof MemoRectangle || c instanceof MemoLine || c instanceof MemoCircle || c instanceof MemoCheckMark
					|| c instanceof MemoArrowShape || c instanceof MemoNote)
				return true;
		}
		return false;
	}

	public int getPageId() {
		return pageId;
	}

	public int getViewY() {
		return viewY;
	}

	public int getContentWidth() {
		return contentWidth;
	}

	public int getContentScale() {
		return contentScale;
	}

	public int getMarginLeft() {
		return marginLeft;
	}

	public int getMarginTop() {
		return marginTop;
	}

	public int getPageLeft() {
		return pageLeft;
	}

	public int getPageTop() {
		return pageTop;
	}

	/**
	 * Reports the settings' layout flag (set by setSheetName when layout text is given); false
	 * without settings.
	 */
	public boolean isCompressed() {
		if (settings == null) {
			return false;
		}
		return settings.isCompressed();
	}

	/**
	 * 100 without settings, matching the settings' own default scale; parseReportLayout sets it
	 * from "scaling_adjust".
	 */
	public int getExportDpi() {
		if (settings == null) {
			return 100;
		}
		return settings.getScale();
	}

	public boolean isFitToPage() {
		if (settings == null) {
			return false;
		}
		return settings.isFitToPage();
	}

	/**
	 * Creates settings if needed; the flag is also set by parseReportLayout from "scaling_type".
	 */
	public void setFitToPage(boolean fit) {
		markDirtySettings();
		if (settings == null) {
			settings = new PageSettings();
		}
		settings.setFitToPage(fit);
	}

	/** Page left out of printing by script (SetPrintable). */
	private boolean notPrintable;

	public boolean isNotPrintable() {
		return notPrintable;
	}

	public void setNotPrintable(boolean flag) {
		notPrintable = flag;
	}

	/** Requests (or drops) a new layout of the page: the layout dirty bit isPrinted reads. */
	public void setRefreshNeeded(boolean needed) {
		if (needed) {
			markDirtyLayout();
		} else {
			// Clears only the layout bit; content, settings and formula bits stay as they were.
			dirtyFlags &= ~1;
		}
	}

	/**
	 * Both fit counts default to 1 page when no settings exist.
	 */
	public int getFitToWidth() {
		if (settings == null) {
			return 1;
		}
		return settings.getFitToWidth();
	}

	public int getFitToHeight() {
		if (settings == null) {
			return 1;
		}
		return settings.getFitToHeight();
	}

	/**
	 * Returns the horizontal-centering value, which parseReportLayout sets to 1 for "true" and 0
	 * otherwise; 0 without settings.
	 */
	public int getMarginMode() {
		if (settings == null) {
			return 0;
		}
		return settings.getHorizontalCentering();
	}

	/**
	 * Returns the vertical-centering value set from "centeronpage_vertically"; 0 without settings.
	 */
	public int getPageColumns() {
		if (settings == null) {
			return 0;
		}
		return settings.getVerticalCentering();
	}

	public String getPrintTitleRows() {
		if (settings == null) {
			return "";
		}
		return settings.getPrintTitleRows();
	}

	public String getPrintTitleColumns() {
		if (settings == null) {
			return "";
		}
		return settings.getPrintTitleColumns();
	}

	public String getPageOrderValue() {
		if (settings == null) {
			return "";
		}
		return settings.getPageOrder();
	}

	public String getBackgroundImage() {
		if (settings == null) {
			return "";
		}
		return settings.getBackgroundImage();
	}

	/**
	 * Only the first non-empty title is kept; later calls still mark the settings dirty but change
	 * nothing.
	 */
	public void setTitle(String param1) {
		markDirtySettings();
		if (settings == null) {
			settings = new PageSettings();
		}

		if (settings.getTitle().length() != 0) {
			return;
		}

		settings.setTitle(param1);
	}

	public String getTitle() {
		if (settings == null) {
			return "";
		}
		return settings.getTitle();
	}

	/**
	 * File name and document name are stored together, and only while no file name has been stored
	 * yet.
	 */
	public void setDocumentName(String param1, String param2) {
		markDirtySettings();
		if (settings == null) {
			settings = new PageSettings();
		}
		if (settings.getFileName().length() != 0) {
			return;
		}
		settings.setFileName(param1);
		settings.setDocumentName(param2);
	}

	public String getFileName() {
		if (settings == null) {
			return "";
		}
		return settings.getFileName();
	}

	/**
	 * "" without settings, but "noname" when settings exist and no document name was stored.
	 */
	public String getDocumentName() {
		if (settings == null) {
			return "";
		}

		if (settings.getDocumentName().length() != 0) {
			return settings.getDocumentName();
		} else {
			return "noname";
		}
	}

	/**
	 * The header, footer, left, right and watermark texts have no setters in PageSettings; they
	 * only get values through PageSettings.readFrom.
	 */
	public String getHeaderText() {
		if (settings == null) {
			return "";
		}
		if (settings.getHeaderText().length() != 0) {
			return settings.getHeaderText();
		}
		return "";
	}

	public String getFooterText() {
		if (settings == null) {
			return "";
		}
		if (settings.getFooterText().length() != 0) {
			return settings.getFooterText();
		}
		return "";
	}

	public String getLeftText() {
		if (settings == null) {
			return "";
		}
		if (settings.getLeftText().length() != 0) {
			return settings.getLeftText();
		}
		return "";
	}

	public String getRightText() {
		if (settings == null) {
			return "";
		}
		if (!OZ.isBlank(settings.getRightText())) {
			return settings.getRightText();
		}
		return "";
	}

	public String getWatermark() {
		if (settings == null) {
			return "";
		}
		if (!OZ.isBlank(settings.getWatermark())) {
			return settings.getWatermark();
		}
		return "";
	}

	/**
	 * Only the first non-empty sheet name is kept; characters * / ? : [ ] \ become spaces, so
	 * "Q1/Q2" is stored as "Q1 Q2".
	 */
	public void setSheetName(String sheetName, String layoutJson) {
		markDirtySettings();
		if (settings == null) {
			settings = new PageSettings();
		}

		if (settings.getSheetName().length() != 0) {
			return;
		}

		if (sheetName.length() != 0) {
			String search = "*/?:[]\\";
			for (int i = search.length() - 1; i >= 0; i--) {
				sheetName = OZ.replaceChar(sheetName, search.charAt(i), ' ');
			}

			settings.setSheetName(sheetName);
		}

		// The layout flag is reset on every accepted call and set again only when layout text is
		// given.
		settings.setHasLayout(false);

		if (!OZ.isEmpty(layoutJson)) {
			settings.setHasLayout(true);

			parseReportLayout(layoutJson);
		}
	}

	/**
	 * Reads page scaling, centering, print titles, page order and background image from the
	 * "pagelayout" object of the layout text into settings; entries whose type code differs from
	 * the expected one are skipped, and any parse error is reported through SEND_ERROR with
	 * earlier values kept.
	 */
	private void parseReportLayout(String layoutJson) {
		try {
			FormNode node = new FormParser(layoutJson).parse();
			String attrValue;

			if (((AttributeMap) node).has("pagelayout")) {
				AttributeMap layoutDocAttr = (AttributeMap) ((AttributeMap) node).get("pagelayout");
				if (layoutDocAttr.getType() == 1) {
					if (layoutDocAttr.has("page")) {
						AttributeMap pageAttr = (AttributeMap) layoutDocAttr.get("page");
						if (pageAttr.getType() == 1) {
							if (pageAttr.has("scaling_type") && pageAttr.get("scaling_type").getType() == 3) {
								attrValue = pageAttr.get("scaling_type").asString();
								// Any scaling_type other than "autofit" turns fit-to-page off.
								settings.setFitToPage(OZ.compare(attrValue, "autofit") == 0);
							}

							// Fit-to-width and fit-to-height are read only in autofit mode;
							// otherwise the "scaling_adjust" value becomes the scale.
							if (settings.isFitToPage()) {
								if (pageAttr.has("scaling_autofit_fittowidth") && pageAttr.get("scaling_autofit_fittowidth").getType() == 4) {
									attrValue = pageAttr.get("scaling_autofit_fittowidth").asString();
									settings.setFitToWidth(NumberUtil.parseValidNumber(attrValue));
								}
								if (pageAttr.has("scaling_autofit_fittoheight") && pageAttr.get("scaling_autofit_fittoheight").getType() == 4) {
									attrValue = pageAttr.get("scaling_autofit_fittoheight").asString();
									settings.setFitToHeight(NumberUtil.parseValidNumber(attrValue));
								}
							} else if (pageAttr.has("scaling_adjust") && pageAttr.get("scaling_adjust").getType() == 4) {
								attrValue = pageAttr.get("scaling_adjust").asString();
								settings.setScale(NumberUtil.parseValidNumber(attrValue));
							}
						}
					}

					if (layoutDocAttr.has("margins")) {
						AttributeMap pageAttr = (AttributeMap) layoutDocAttr.get("margins");
						if (pageAttr.getType() == 1) {
							if (pageAttr.has("centeronpage_horizontally") && pageAttr.get("centeronpage_horizontally").getType() == 5) {
								attrValue = pageAttr.get("centeronpage_horizontally").asString();
								// Centering is stored as 1 only for the exact text "true",
								// otherwise 0.
								settings.setCenterHorizontally(attrValue.equals("true") ? 1 : 0);
							}
							if (pageAttr.has("centeronpage_vertically") && pageAttr.get("centeronpage_vertically").getType() == 5) {
								attrValue = pageAttr.get("centeronpage_vertically").asString();
								settings.setCenterVertically(attrValue.equals("true") ? 1 : 0);
							}
						}
					}

					if (layoutDocAttr.has("sheet")) {
						AttributeMap pageAttr = (AttributeMap) layoutDocAttr.get("sheet");
						if (pageAttr.getType() == 1) {
							if (pageAttr.has("print_titlerows") && pageAttr.get("print_titlerows").getType() == 3) {
								attrValue = pageAttr.get("print_titlerows").asString();
								settings.setPrintTitleRows(attrValue);
							}

							if (pageAttr.has("print_titlecolumns") && pageAttr.get("print_titlecolumns").getType() == 3) {
								attrValue = pageAttr.get("print_titlecolumns").asString();
								settings.setPrintTitleColumns(attrValue);
							}

							if (pageAttr.has("page_order") && pageAttr.get("page_order").getType() == 3) {
								attrValue = pageAttr.get("page_order").asString();
								settings.setPageOrder(attrValue);
							}
						}
					}

					if (layoutDocAttr.has("backgroundimage_path") && layoutDocAttr.get("backgroundimage_path").getType() == 3) {
						attrValue = layoutDocAttr.get("backgroundimage_path").asString();
						settings.setBackgroundImage(attrValue);
					}
				}
			}
		} catch (Exception e) {
			OZ.SEND_ERROR(e.getMessage());
		}
	}

	/**
	 * Only the first non-empty sheet name is kept, together with its title rows, columns, page
	 * order and background image; with an empty name these four are taken only while rows, columns
	 * and order are all still empty.
	 */
	public void setSheetLayout(String sheetName, String titleRows, String titleColumns, String pageOrder, String backgroundImage) {
		markDirtySettings();
		if (settings == null) {
			settings = new PageSettings();
		}

		if (settings.getSheetName().length() != 0) {
			return;
		}

		settings.setHasLayout(false);
		if (sheetName.length() != 0) {
			String search = "*/?:[]\\";
			for (int i = search.length() - 1; i >= 0; i--) {
				sheetName = OZ.replaceChar(sheetName, search.charAt(i), ' ');
			}

			settings.setSheetName(sheetName);
			settings.setPrintTitleRows(titleRows);
			settings.setPrintTitleColumns(titleColumns);
			settings.setPageOrder(pageOrder);
			settings.setBackgroundImage(backgroundImage);
		} else {
			if ((settings.getPrintTitleRows().length() == 0) && (settings.getPrintTitleColumns().length() == 0) && (settings.getPageOrder().length() == 0)) {
				settings.setPrintTitleRows(titleRows);
				settings.setPrintTitleColumns(titleColumns);
				settings.setPageOrder(pageOrder);
				settings.setBackgroundImage(backgroundImage);
			}
		}
	}

	public String assignUniqueName(StringMap namesList, String param2) {
		return assignUniqueNameTo(namesList, param2, null);
	}

	/**
	 * Registers the page's name in documentProps for uniqueness and returns it only when a sheet
	 * name exists; without a sheet name fileName is registered but "" is returned.
	 */
	public String assignUniqueNameTo(StringMap documentProps, String fileName, StringRef defaultName) {
		String name = fileName;
		if ((settings != null) && (settings.getSheetName().length() != 0)) {
			name = settings.getSheetName();
		}
		// defaultName receives the name before any "_n" suffix is added.
		if (defaultName != null) {
			defaultName.value = name;
		}

		int uniqueNum = 0;
		// Same counting scheme as uniqueFileName: a second sheet "Sales" becomes "Sales_1".
		if (documentProps.containsKey(name)) {
			uniqueNum = (Integer) documentProps.get(name);
			uniqueNum++;

			documentProps.put(name, uniqueNum);
			name = name + "_" + OZ.toText(Integer.valueOf(uniqueNum));
			documentProps.put(name, 0);
		} else {
			documentProps.put(name, 0);
		}

		if ((settings != null) && (settings.getSheetName().length() != 0)) {
			return name;
		}

		return "";
	}

	/**
	 * True when a sheet name exists and either no name was given or the given name differs from
	 * it.
	 */
	public boolean hasCustomName(String param1) {
		if (param1.length() == 0) {
			if ((settings != null) && (settings.getSheetName().length() != 0)) {
				return true;
			}
		} else {
			if ((settings != null) && (settings.getSheetName().length() != 0) && !param1.equals(settings.getSheetName())) {
				return true;
			}
		}

		return false;
	}

	public double getGridX() {
		return gridX;
	}

	public void setPageLeft(int value) {
		pageLeft = value;
	}

	public void setGridX(double value) {
		gridX = value;
	}

	public double getGridY() {
		return gridY;
	}

	public void setGridY(double value) {
		gridY = value;
	}

	public double getGridScale() {
		return gridScale;
	}

	public void setGridScale(double value) {
		gridScale = value;
	}

	/**
	 * Refreshes input captions on read-only pages, expands cells when the document flag allows it,
	 * and asks each child to render through its own isGrouping; returns true when any child
	 * reported true.
	 */
	@Override
	public boolean isGrouping(BaseCanvas param1) {
		// Bit 0x100000 of the document settings flags enables expansion of type-44 cells in mode
		// 8.
		boolean mode = ((document.settings.flags & 0x100000) != 0);

		boolean renderedAny = false;

		int end2 = children.size();

		if (isReadOnly()) {
			for (int i = 0; i < end2; i++) {
				ShapeComponent shape = (ShapeComponent) children.get(i);
				switch (shape.getTypeCode()) {
				// Bound inputs are re-registered and their captions rebuilt before rendering; an
				// exception from updateCaption is swallowed so the loop goes on.
				case 44:
					if (!OZ.isBlank(((CellShape) shape).getSourceRef())) {
						shape.document.handleNodeChange(shape);
						try {
							((CellShape) shape).updateCaption();
						} catch (Exception ignore_enx) {
						}
					}
					break;
				case 51:
				case 52:
				case 53:
				case 54:
				case 55:
				case 57:
				case 58:
				case 59:
				case 60:
				case 82:
				case 87:
				case 88:
				case 89:
					shape.document.handleNodeChange(shape);
					try {
						((ShapeControl) shape).updateCaption();
					} catch (Exception ignore_enx) {
					}
					break;
				default:
					break;
				}

				// After an expansion the index skips the inserted items: with 5 children and child
				// 2 expanded into 3 items, the size becomes 7, i moves to 4 and the loop resumes
				// at 5, the old child 3, so the new items are not rendered in this pass.
				if ((mode) && (shape.getTypeCode() == 44) && (((CellShape) shape).getMode() == 8) && (expandCell(param1, i))) {
					int numLen = children.size() - end2;
					i += numLen;
					end2 = children.size();
					continue;
				}

				if (shape.isGrouping(param1)) {
					renderedAny = true;
				}
			}
		} else {

			for (int i = 0; i < end2; i++) {
				ShapeComponent shape = (ShapeComponent) children.get(i);

				if ((mode) && (shape.getTypeCode() == 44) && (((CellShape) shape).getMode() == 8) && (expandCell(param1, i))) {
					int numLen = children.size() - end2;
					i += numLen;
					end2 = children.size();
					continue;
				}

				if (shape.isGrouping(param1)) {
					renderedAny = true;
				}
			}
		}
		return renderedAny;
	}

	// replaces the cell at startIndex by the items it expands to
	public boolean expandCell(BaseCanvas canvas, int startIndex) {
		CellShape cell = (CellShape) children.elementAt(startIndex);
		ObjectList items = cell.expand(canvas, this);

		if (items == null) {
			return false;
		}

		int count = items.count();
		int end = children.count();

		// The tail is shifted from the back so no element is overwritten before it moves:
		// [a,b,C,d] with C at 2 expanding to [x,y] first moves d from 3 to 4, then writes x and y
		// into 2 and 3, giving [a,b,x,y,d].
		children.setSize(end - 1 + count);
		for (int i = end - 1; i >= startIndex + 1; i--) {
			ShapeComponent component = (ShapeComponent) children.elementAt(i);
			children.set(i - 1 + count, component);
		}
		for (int i = 0; i < count; i++) {
			ShapeComponent child = (ShapeComponent) items.elementAt(i);
			child.parent = this;
			children.set(startIndex + i, child);
		}
		// The replaced cell is released only after it has been taken out of the list.
		cell.release();
		return true;
	}

	// merges neighbouring cells named in their merge lists, then renders
	public void paint(BaseCanvas canvas) {
		// Without any merge names on the page, rendering goes straight to isGrouping.
		if (!isBottomSet() && !isRightSet()) {
			isGrouping(canvas);
			return;
		}

		int i;
		int n;

		int m = children.size();
		ShapeComponent shape;
		CellShape cell;

		// Collects grouped cells (border style angle with a non-zero high byte) into one
		// ShapeGroup per angle, with rowCount and colCount set to the largest left+right and
		// top+bottom spans seen.
		IntObjectMap groups = new IntObjectMap();
		ShapeGroup group;
		for (i = 0; i < m; i++) {
			shape = (ShapeComponent) children.get(i);
			if (shape.getTypeCode() == 44 || ShapeTypes.isControlType(shape.getTypeCode())) {
				ShapeBounds b = ((CellShape) shape).getBorderStyle();
				if (b != null && ((b.angle & 0xFF000000) != 0)) {
					if (!groups.containsKey(b.angle)) {
						group = new ShapeGroup(this);
						group.setTypeCode(56);
						group.groupId = b.angle;
						groups.put(b.angle, group);
					} else {
						group = (ShapeGroup) groups.get(b.angle);
					}
					group.addChild(shape);
					group.rowCount = OZ.maxInt(group.rowCount, b.left + b.right);
					group.colCount = OZ.maxInt(group.colCount, b.top + b.bottom);
				}
			}
		}

		boolean needRefresh = false;

		// The horizontal pass runs from the last child down because absorbCell removes the cell at
		// index i, which leaves all lower indexes valid.
		if (isBottomSet()) {
			String[] values;

			for (i = m - 1; i >= 0; i--) {
				shape = (ShapeComponent) children.get(i);
				if (shape.getTypeCode() == 44 || ShapeTypes.isControlType(shape.getTypeCode())) {
					cell = (CellShape) shape;

					String neighbor = cell.getPrimaryText();
					if (OZ.isBlank(neighbor)) {
						continue;
					}

					// Merge names are separated by commas (character 44), and blank names are
					// skipped.
					values = StringSplitter.split(44, neighbor);
					if (values.length < 1) {
						continue;
					}

					int startX = (int) OZ.round(cell.getLeft());
					int startY = (int) OZ.round(cell.getTop());
					int endY = (int) OZ.round(cell.getTop() + cell.getHeight());

					CellShape current = null;
					for (int j = 0; j < values.length; j++) {
						if (OZ.isBlank(values[j])) {
							continue;
						}
						// Earlier children are searched first, then later ones; a match needs the
						// same name, the same top and bottom, and its right edge on this cell's
						// left edge, e.g. a cell at left 100 top 20 height 10 matches one at left
						// 60 width 40 top 20 height 10.
						for (n = i - 1; n >= 0; n--) {
							shape = (ShapeComponent) children.get(n);
							if (shape.getTypeCode() != 44 && !ShapeTypes.isControlType(shape.getTypeCode()) || !shape.getName().equals(values[j])) {
								current = null;
								continue;
							}
							current = (CellShape) shape;

							if (startY != (int) OZ.round(current.getTop()) || endY != (int) OZ.round(current.getTop() + current.getHeight())
									|| startX != (int) OZ.round(current.getLeft() + current.getWidth())) {
								current = null;
								continue;
							}
							break;
						}
						if (current == null) {
							int length2 = children.size();
							for (n = i + 1; n < length2; n++) {
								shape = (ShapeComponent) children.get(n);
								if (shape.getTypeCode() != 44 && !ShapeTypes.isControlType(shape.getTypeCode()) || !shape.getName().equals(values[j])) {
									current = null;
									continue;
								}
								current = (CellShape) shape;

								if (startY != (int) OZ.round(current.getTop()) || endY != (int) OZ.round(current.getTop() + current.getHeight())
										|| startX != (int) OZ.round(current.getLeft() + current.getWidth())) {
									current = null;
									continue;
								}
								break;
							}
						}

						if (current == null) {
							continue;
						}
						// A positive result means the cell was absorbed and a selected field went
						// with it; -1 means absorbed (or stopped) without that; 0 means no merge,
						// so the next name is tried.
						int retVal = mergeCellPair(i, false, cell, current, groups);
						if (retVal > 0) {
							needRefresh = true;
							break;
						} else if (retVal == 0) {
							current = null;
							continue;
						} else {
							break;
						}
					}
				}
			}
		}

		// The vertical pass looks for named cells directly above: same left and right edges, with
		// the match's bottom on this cell's top.
		if (isRightSet()) {
			String[] values;
			for (i = children.size() - 1; i >= 0; i--) {
				shape = (ShapeComponent) children.get(i);
				if ((shape.getTypeCode() != 44) && !ShapeTypes.isControlType(shape.getTypeCode())) {
					continue;
				}
				cell = (CellShape) shape;

				String neighbor = cell.getSecondaryText();
				if (OZ.isBlank(neighbor)) {
					continue;
				}

				values = StringSplitter.split(44, neighbor);
				if (values.length < 1) {
					continue;
				}

				int startY = (int) OZ.round(cell.getTop());
				int startX = (int) OZ.round(cell.getLeft());
				int endX = (int) OZ.round(cell.getLeft() + cell.getWidth());

				CellShape current = null;
				for (int j = 0; j < values.length; j++) {
					if (OZ.isBlank(values[j])) {
						continue;
					}
					for (n = i - 1; n >= 0; n--) {
						shape = (ShapeComponent) children.get(n);
						if ((shape.getTypeCode() != 44) && !ShapeTypes.isControlType(shape.getTypeCode()) || !shape.getName().equals(values[j])) {
							current = null;
							continue;
						}
						current = (CellShape) shape;

						if (startX != (int) OZ.round(current.getLeft()) || endX != (int) OZ.round(current.getLeft() + current.getWidth())
								|| startY != (int) OZ.round(current.getTop() + current.getHeight())) {
							current = null;
							continue;
						}
						break;
					}
					if (current == null) {
						int length2 = children.size();
						for (n = i + 1; n < length2; n++) {
							shape = (ShapeComponent) children.get(n);
							if ((shape.getTypeCode() != 44) && !ShapeTypes.isControlType(shape.getTypeCode()) || !shape.getName().equals(values[j])) {
								current = null;
								continue;
							}
							current = (CellShape) shape;
							if (startX != (int) OZ.round(current.getLeft()) || endX != (int) OZ.round(current.getLeft() + current.getWidth())
									|| startY != (int) OZ.round(current.getTop() + current.getHeight())) {
								current = null;
								continue;
							}
							break;
						}
					}
					if (current == null) {
						continue;
					}
					int retVal = mergeCellPair(i, true, cell, current, groups);
					if (retVal > 0) {
						needRefresh = true;
						break;
					} else if (retVal == 0) {
						current = null;
						continue;
					} else {
						break;
					}
				}
			}
		}

		// After merges the numbered and renumbered flags are rebuilt from the remaining selection,
		// because absorbed cells were removed from it.
		if (needRefresh) {
			setNumbered(false);
			setRenumbered(false);
			if (selection != null) {
				for (int j = 0; j < selection.size(); j++) {
					Object o = selection.get(j);
					if ((o instanceof CellShape) && (((CellShape) o).getMode() == 3)) {
						String pattern = ((CellShape) o).getFieldName();

						if (pattern.equals("Total_Page") || pattern.equals("Page_Of_Total") || pattern.equals("Page_Number")) {
							setNumbered(true);
						} else if (pattern.equals("Location_Address") || pattern.equals("Location_Latitude") || pattern.equals("Location_Longitude")) {
							setRenumbered(true);
						}
					}
				}
			}
		}

		isGrouping(canvas);
	}

	// returns 1 when merged and selection changed, -1 when merged otherwise, 0 when not merged
	private int mergeCellPair(int num, boolean flag1, CellShape cellL, CellShape cellR, IntObjectMap groups) {
		ShapeBounds style1 = cellL.getBorderStyle();
		ShapeBounds style2 = cellR.getBorderStyle();

		if (style1 != null && (style1.angle != 0)) {
			if (style2 == null) {
				return 0;
			}
			if (style2.angle == 0) {
				return 0;
			}
			if (style1.angle == style2.angle) {
				if (groups.containsKey(style1.angle)) {
					return mergeIntoCross(num, flag1, cellL, cellR, (ShapeGroup) groups.get(style1.angle)) ? 1 : -1;
				}
				return 0;
			}

			// Across groups, cellL must start at row 0 (vertical) or column 0 (horizontal) of its
			// group, and cellR must reach the last row or column of its group.
			if (flag1) // vertical
			{
				if (style1.left != 0) {
					return 0;
				}
			} else {
				if (style1.top != 0) {
					return 0;
				}
			}
			if (!groups.containsKey(style2.angle)) {
				return 0;
			}

			ShapeGroup group2 = (ShapeGroup) groups.get(style2.angle);
			if (flag1) // vertical
			{
				if ((style2.left + style2.right) != group2.rowCount) {
					return 0;
				}
			} else {
				if ((style2.top + style2.bottom) != group2.colCount) {
					return 0;
				}
			}
			if (!groups.containsKey(style1.angle)) {
				return 0;
			}

			ShapeGroup group1 = (ShapeGroup) groups.get(style1.angle);
			ObjectList componet1 = group1.getChildren();
			ObjectList componet2 = group2.getChildren();
			int len = componet1.size();

			// Every other member of cellL's group moves into cellR's group, shifted past that
			// group's rows or columns, so the first group ends up appended below or beside the
			// second.
			for (int i = 0; i < len; i++) {
				ShapeComponent component = (ShapeComponent) componet1.get(i);
				if (component == cellL) {
					continue;
				}

				componet2.add(component);
				ShapeBounds style = ((CellShape) component).getBorderStyle();

				style.angle = group2.groupId;
				if (flag1) {
					style.left += group2.rowCount;
				} else {
					style.top += group2.colCount;
				}
			}

			boolean ret = absorbCell(num, flag1, cellL, cellR);

			// The old group is dropped so later merges in this paint no longer find it.
			groups.remove(style1.angle);

			// Rounded edge coordinates of all members are gathered so balanceGrid can turn them
			// into row and column indexes; yEnds and xEnds hold only bottom and right edges.
			IndexedStrings xList = new IndexedStrings();
			IndexedStrings yList = new IndexedStrings();
			IndexedStrings yEnds = new IndexedStrings();
			IndexedStrings xEnds = new IndexedStrings();

			int length = componet2.size();
			for (int i = 0; i < length; i++) {
				ShapeComponent component = (ShapeComponent) componet2.get(i);
				yList.put((int) OZ.round(component.getTop()), 0);
				yList.put((int) OZ.round(component.getTop() + component.getHeight()), 0);

				yEnds.put((int) OZ.round(component.getTop() + component.getHeight()), 0);

				xList.put((int) OZ.round(component.getLeft()), 0);
				xList.put((int) OZ.round(component.getLeft() + component.getWidth()), 0);

				xEnds.put((int) OZ.round(component.getLeft() + component.getWidth()), 0);
			}

			balanceGrid(xList, yList, yEnds, xEnds);
			group2.colCount = 0;
			group2.rowCount = 0;
			for (int i = 0; i < length; i++) {
				CellShape cell = (CellShape) componet2.get(i);

				// Cells whose edges have no index are skipped; the others get spans from the index
				// differences, and the group's counts are rebuilt from those spans.
				IndexEntry rowEntry = yList.getEntry((int) OZ.round(cell.getTop()));
				if (rowEntry == null) {
					continue;
				}
				int y = (Integer) rowEntry.getValue();
				IndexEntry rowEnd = yList.getEntry((int) OZ.round(cell.getTop() + cell.getHeight()));
				if (rowEnd == null) {
					continue;
				}
				int rows = ((Integer) rowEnd.getValue()).intValue() - y;

				IndexEntry colEntry = xList.getEntry((int) OZ.round(cell.getLeft()));
				if (colEntry == null) {
					continue;
				}
				int x = (Integer) colEntry.getValue();
				IndexEntry colEnd = xList.getEntry((int) OZ.round(cell.getLeft() + cell.getWidth()));
				if (colEnd == null) {
					continue;
				}
				int cols = ((Integer) colEnd.getValue()).intValue() - x;
				if (rows > 0 && cols > 0) {
					cell.setSpan(group2.groupId, x, y, cols, rows);
					group2.rowCount = OZ.maxInt(group2.rowCount, y + rows);
					group2.colCount = OZ.maxInt(group2.colCount, x + cols);
				}
			}
			if (ret) {
				return 1;
			} else {
				return -1;
			}
		}
		// A plain cellL whose neighbour belongs to a group does not merge.
		if (style2 != null && style2.angle != 0) {
			return 0;
		}
		if (absorbCell(num, flag1, cellL, cellR)) {
			return 1;
		} else {
			return -1;
		}
	}

	// renumbers grid lines so that each key maps to its row or column index
	public static void balanceGrid(IndexedStrings xList, IndexedStrings yList, IndexedStrings yEnds, IndexedStrings xEnds) {
		// Keys are walked in ascending order with a running index n: a key that is not an end edge
		// but lies one unit after one shares its index, so yList {0,10,11,20} with yEnds {10,20}
		// maps to 0,1,1,2.
		int n = 0;
		for (IndexEntry entry = yList.first(); entry != null;) {
			int y = entry.getKey();
			entry = yList.next(entry);
			if ((n > 0) && !yEnds.containsKey(y)) {
				if (yEnds.containsKey(y - 1)) {
					n--;
					yList.put(y, n);
				} else {
					yList.put(y, n);
					n--;
				}
			} else {
				yList.put(y, n);
			}
			n++;
		}

		// When the last end edge k has k-1 as an end edge too, k takes k-1's index, so 19 and 20
		// count as one line.
		IndexEntry entry1 = yEnds.last();
		if (entry1 != null) {
			int num1 = entry1.getKey();
			if (yEnds.containsKey(num1 - 1)) {
				if (yList.containsKey(num1 - 1)) {
					yList.put(num1, ((Integer) yList.get(num1 - 1)).intValue());
				}
			}
		}

		n = 0;
		for (IndexEntry entry = xList.first(); entry != null;) {
			int x = entry.getKey();
			entry = xList.next(entry);

			if (n > 0 && !xEnds.containsKey(x)) {
				if (xEnds.containsKey(x - 1)) {
					n--;
					xList.put(x, n);
				} else {
					xList.put(x, n);
					n--;
				}
			} else {
				xList.put(x, n);
			}
			n++;
		}

		entry1 = xEnds.last();
		if (entry1 != null) {
			int num1 = entry1.getKey();
			if (xEnds.containsKey(num1 - 1)) {
				if (xList.containsKey(num1 - 1)) {
					xList.put(num1, ((Integer) xList.get(num1 - 1)).intValue());
				}
			}
		}
	}

	/**
	 * Merges two cells of the same group: cellR's span must end exactly where cellL's begins; it
	 * then grows by cellL's span and cellL leaves the group list. Returns false when the spans do
	 * not line up (nothing changed) and also when merged without a selection change.
	 */
	private boolean mergeIntoCross(int i, boolean vertical, CellShape leftCell, CellShape rightCell, ShapeGroup group) {
		ShapeBounds style1 = leftCell.getBorderStyle();
		ShapeBounds style2 = rightCell.getBorderStyle();

		if (vertical) {
			if ((style2.left + style2.right) != style1.left) {
				return false;
			}

			style2.right += style1.right;
		} else {
			if ((style2.top + style2.bottom) != style1.top) {
				return false;
			}

			style2.bottom += style1.bottom;
		}
		ObjectList items = group.getChildren();
		int length = items.size();
		for (int j = 0; j < length; j++) {
			ShapeComponent contents = (ShapeComponent) items.get(j);
			if (contents == leftCell) {
				items.remove(j);
				break;
			}
		}

		return absorbCell(i, vertical, leftCell, rightCell);
	}

	// grows rightCell over leftCell, removes leftCell and reports whether it was a selected field
	private boolean absorbCell(int num, boolean vertical, CellShape leftCell, CellShape rightCell) {
		if (vertical) {
			rightCell.setHeight(rightCell.getHeight() + leftCell.getHeight());
			rightCell.setBottomSpacing(leftCell.getBottomSpacing());
			rightCell.setShadeColor(leftCell.getShadeColor());
			rightCell.setBottomSeries(leftCell.getBottomSeries());
			rightCell.setBottomMargin(leftCell.getBottomMargin());
		} else {
			rightCell.setWidth(rightCell.getWidth() + leftCell.getWidth());
			rightCell.setRightSpacing(leftCell.getRightSpacing());
			rightCell.setHighlightColor(leftCell.getHighlightColor());
			rightCell.setRightSeries(leftCell.getRightSeries());
			rightCell.setRightMargin(leftCell.getRightMargin());
		}

		boolean ret = false;
		// Only mode-3 cells can be in the selection, so other cells skip the search.
		if (selection != null && leftCell.getMode() == 3) {
			for (int j = 0; j < selection.size(); j++) {
				if (selection.get(j) == leftCell) {
					selection.remove(j);
					ret = true;
					break;
				}
			}
		}

		children.remove(num);
		return ret;
	}

	@Override
	public void markDirty(boolean append, int type) {
		if (document == null) {
			return;
		}

		int flags = document.getEventFlags();
		if (flags != 0 && (flags & 0x200001a) != 0) {
			return;
		}
		setOnDisk(true);
		if (append && (flags == 0 || (flags & 0x1f9eca0) != 0)) {
			document.getViewer().getSession().refreshPage(this, false);
		}
	}

	/**
	 * Prints the formula with writer mode 3, optionally pretty; "" when there is no expression or
	 * the writer fails.
	 */
	public String formulaText(boolean pretty) {
		Expression expr = expression;
		if (expressionHolder != null) {
			expr = expressionHolder.getExpression();
		}
		if (expr == null) {
			return "";
		}
		TextWriter writer = new TextWriter();
		ExpressionWriter exprWriter = ExpressionWriters.create(expr, 3);
		if (pretty) {
			exprWriter.setPretty();
		}
		exprWriter.setOutput(writer);
		if (exprWriter.execute()) {
			return writer.toString();
		}
		return "";
	}

	/**
	 * Replaces the page formula and drops the highlight list; an empty text clears the formula,
	 * and a parse failure leaves it null without reporting.
	 */
	public void setFormula(String text, boolean numbered) {
		markDirtyFormula();
		highlightedItems = null;
		if (text.length() == 0) {
			expression = null;
			return;
		}
		try {
			int start = 0;
			// With numbering, parsing starts one past the number of formulas the viewer already
			// holds for this document.
			if (numbered) {
				start = document.getViewer().getFormulas(document.getName()).count() + 1;
			}
			ExpressionParser parser = new ExpressionParser(text, start);
			parser.setMultiLine(true);
			parser.setSilent(true);
			expression = parser.parse();
		} catch (Exception e) {
			expression = null;
		}
		// Highlight targets are collected only when highlight options are configured.
		if (document.getViewer().getOptions().getHighlightOptions().getCount() > 0) {
			collectHighlightedItems();
		}
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setHighlightColor(int p) {
		highlightColor = p;
	}

	public int getHighlightColor() {
		return highlightColor;
	}

	private static final float[] ROUNDING_FACTORS = { 0.0F, 10.0F, 100.0F, 1000.0F, 10000.0F, 100000.0F, 1E06F, 1E07F, 1E08F };

	/**
	 * Cuts toward zero to the given number of decimal digits (index into ROUNDING_FACTORS):
	 * truncate(0.0149f, 2) computes (int) 1.49 = 1, giving 0.01.
	 */
	public float truncate(float value, int digits) {
		float factor = ROUNDING_FACTORS[digits];
		return (int) (value * factor) / factor;
	}

	/**
	 * Turns the formula's point lists into highlighted controls; the first point of each list is a
	 * header whose y must be 314, with x 101 selecting a reflected polygon and x 102 an exact
	 * rectangle.
	 */
	public void collectHighlightedItems() {
		highlightedItems = null;
		if (expression == null) {
			return;
		}
		ObjectList shapes = new ObjectList(ObjectList.class);
		expression.collectShapes(shapes);
		// Unless the report uses origin layout, polygon points are relative to the page item's
		// top-left corner.
		Boolean originLayout = document.getViewer().getReportInfo().isOriginLayout();
		Point2 origin = new Point2(0.0, 0.0);
		if (!originLayout) {
			PageItem pageItem = getLayout();
			origin.x = pageItem.getBounds().left;
			origin.y = pageItem.getBounds().top;
		}
		for (int i = 0; i < shapes.count(); i++) {
			ObjectList points = (ObjectList) shapes.elementAt(i);
			if (points.itemCount() >= 2) {
				int index = 0;
				Point2 header = (Point2) points.elementAt(index);
				if (header.y == 314.0) {
					index++;
					if (header.x == 101.0) {
						Point2 start = (Point2) points.elementAt(index);
						Point2 previous = start;
						LinkedList polygon = new LinkedList<>();
						polygon.addLast(new Point2(start));
						// The loop starts again at the first point, and each point p yields 2p -
						// previous: header, (0,0), (5,5) give the polygon (0,0), (0,0), (10,10);
						// highlightItemsInPolygon skips the first entry.
						for (int j = 1; j < points.count(); j++) {
							Point2 point = (Point2) points.elementAt(j);
							previous = new Point2(point.x * 2.0 - previous.x, point.y * 2.0 - previous.y);
							polygon.addLast(previous);
						}
						highlightItemsInPolygon(polygon, origin);
					} else if (header.x == 102.0 && points.itemCount() < 4) {
						Point2 topLeft = (Point2) points.elementAt(index++);
						Point2 bottomRight = (Point2) points.elementAt(index++);
						for (int d = 0; d < document.settings.children.count(); d++) {
							ObjectList components = ((ShapeDocument) document.settings.children.get(d)).getAllNodes();
							int count = components.size();
							for (int k = 0; k < count; k++) {
								ShapeComponent sc = (ShapeComponent) components.get(k);
								if (sc.parent == this && ShapeTypes.isControlType(sc.getTypeCode())) {
									float dx1 = (float) Math.abs(sc.getLeft() - topLeft.x);
									float dy1 = (float) Math.abs(sc.getTop() - topLeft.y);
									float dx2 = (float) Math.abs(sc.getLeft() + sc.getWidth() - bottomRight.x);
									float dy2 = (float) Math.abs(sc.getTop() + sc.getHeight() - bottomRight.y);
									float t1 = truncate(dx1, 2);
									float t2 = truncate(dy1, 2);
									float t3 = truncate(dx2, 2);
									float t4 = truncate(dy2, 2);
									if (t1 <= 0.01 && t2 <= 0.01 && t3 <= 0.01 && t4 <= 0.01) {
										addHighlighted((ShapeControl) sc);
									}
								}
							}
						}
					}
				}
			}
		}
		shapes.dispose();
	}

	/**
	 * Adds a control at most once; a radio button (type 52) or check box (type 57) brings in every
	 * member of its group that sits on this page instead of itself alone.
	 */
	public void addHighlighted(ShapeControl item) {
		if (highlightedItems != null && highlightedItems.indexOf(item) >= 0) {
			return;
		}
		if (highlightedItems == null) {
			highlightedItems = new ObjectList(ShapeControl.class);
		}
		if (item.getType() == 52) {
			ObjectList group = ((RadioButton) item).getGroup().getItems();
			for (int i = 0; i < group.count(); i++) {
				RadioButton button = (RadioButton) group.elementAt(i);
				if (highlightedItems != null && button.parent == this && highlightedItems.indexOf(button) < 0) {
					highlightedItems.append(button);
				}
			}
		} else if (item.getType() == 57) {
			ObjectList group = ((CheckBox) item).getGroup();
			for (int i = 0; i < group.count(); i++) {
				CheckBox box = (CheckBox) group.elementAt(i);
				if (highlightedItems != null && box.parent == this && highlightedItems.indexOf(box) < 0) {
					highlightedItems.append(box);
				}
			}
		} else {
			highlightedItems.append(item);
		}
	}

	public void highlightItemsInPolygon(LinkedList polygon, Point2 origin) {
		// Right and bottom start at 0 and left and top at the largest int value, so the first
		// point narrows left and top.
		Rect bounds = new Rect(2.147483647E9, 2.147483647E9, 0.0, 0.0);
		Iterator iterator = polygon.iterator();
		// The first polygon entry repeats the start point and is skipped in both scans.
		iterator.next();
		while (iterator.hasNext()) {
			Point2 point = (Point2) iterator.next();
			bounds.left = OZ.minDouble(bounds.left, point.x);
			bounds.top = OZ.minDouble(bounds.top, point.y);
			bounds.right = OZ.maxDouble(bounds.right, point.x);
			bounds.bottom = OZ.maxDouble(bounds.bottom, point.y);
		}
		bounds.offset(origin.x, origin.y);
		for (int i = 0; i < document.settings.children.count(); i++) {
			ObjectList components = ((ShapeDocument) document.settings.children.get(i)).getAllNodes();
			int count = components.size();
			for (int j = 0; j < count; j++) {
				ShapeComponent sc = (ShapeComponent) components.get(j);
				// A control qualifies when it is on this page, intersects the polygon's bounds and
				// has at least one polygon point inside its rectangle, measured relative to
				// origin.
				if (sc.parent == this && sc.intersectsRect(bounds) && ShapeTypes.isControlType(sc.getTypeCode())) {
					ShapeControl item = (ShapeControl) sc;
					double x = sc.getLeft() - origin.x;
					double y = sc.getTop() - origin.y;
					double width = sc.getWidth();
					double height = sc.getHeight();
					boolean inside = false;
					Iterator points = polygon.iterator();
					points.next();
					while (points.hasNext()) {
						Point2 point = (Point2) points.next();
						if (x <= point.x && point.x <= x + width && y <= point.y && point.y <= y + height) {
							inside = true;
							break;
						}
					}
					if (inside) {
						addHighlighted(item);
					}
				}
			}
		}
	}

	/**
	 * Evaluates the formula against the document; true means done or changed and false means no
	 * expression or a negative result. When evaluation is disabled and no listener exists, or the
	 * result is 0 without a listener, the expression is dropped, so later calls return false.
	 */
	public boolean evaluateFormula() {
		if (expression == null) {
			highlightedItems = null;
			return false;
		}
		FormulaListener listener = document.getViewer().getFormulaListener();
		if (document.getViewer().getOptions().getFormulaOptions().isEnabled(true) || listener != null) {
			IntList changed = new IntList();
			// changed receives the ids of the values the evaluation touched; a listener hears
			// about them only when the list is non-empty.
			int result = expression.evaluate(document, changed);
			if (result != 0) {
				if (result > 0) {
					if (listener != null && changed.size() > 0) {
						listener.onChange(new FormulaChangeEvent(this, expression, changed));
					}
					if (highlightedItems != null) {
						collectHighlightedItems();
					}
					return true;
				}
				return false;
			}
			if (listener != null) {
				if (changed.size() > 0) {
					listener.onChange(new FormulaChangeEvent(this, expression, changed));
				}
				if (highlightedItems != null) {
					collectHighlightedItems();
				}
				return true;
			}
		}
		expression = null;
		highlightedItems = null;
		return true;
	}

	public boolean isHighlighted(ShapeControl item) {
		if (highlightedItems != null) {
			return highlightedItems.indexOf(item) >= 0;
		}
		return false;
	}

	public ShapeComponent getItemAt(int index) {
		if (index < 0) {
			return null;
		}
		if (index >= children.size()) {
			return null;
		}
		return (ShapeComponent) children.get(index);
	}

	/**
	 * occurrence is 0-based among children with that name: with names [a,b,a], findItem("a", 1)
	 * returns the third child.
	 */
	public ShapeComponent findItem(String name, int occurrence) {
		if (occurrence < 0) {
			return null;
		}
		int count = children.size();
		int found = 0;
		for (int i = 0; i < count; i++) {
			if (((ShapeComponent) children.get(i)).getName().equals(name)) {
				if (found == occurrence) {
					return (ShapeComponent) children.get(i);
				}
				found++;
			}
		}
		return null;
	}

	public int countItems(String name) {
		int count = children.size();
		int found = 0;
		for (int i = 0; i < count; i++) {
			if (((ShapeComponent) children.get(i)).getName().equals(name)) {
				found++;
			}
		}
		return found;
	}

	public int getItemCount() {
		return children.size();
	}

	/** A copy of the input component srcName (of any type) added to this page under name, keeping its caption; null when there is none. */
	public CellShape cloneItemFrom(String type, String name, String srcName) {
		CellShape source = document.findElement(srcName, true);
		return copyCell(srcName, source == null ? "" : source.getText(), name);
	}

	/**
	 * Looks for the source in this document first and then in the other loaded documents; null
	 * when none has it.
	 */
	public CellShape copyCell(String sourceName, String caption, String name) {
		CellShape source = document.findElement(sourceName, true);
		if (source == null) {
			for (int i = 0; i < document.settings.children.count(); i++) {
				ShapeDocument other = (ShapeDocument) document.settings.children.get(i);
				if (document != other) {
					source = other.findElement(sourceName, true);
					if (source != null) {
						break;
					}
				}
			}
			if (source == null) {
				return null;
			}
		}
		// The border style, which carries group membership, is cleared on the source during copy()
		// and restored afterwards, so the copy is made from a source without it.
		ShapeBounds style = source.getBorderStyle();
		if (style != null) {
			source.setBorderStyle((ShapeBounds) null);
		}
		CellShape copy = (CellShape) source.copy();
		if (style != null) {
			source.setBorderStyle(style);
		}
		if (!OZ.isBlank(name)) {
			copy.setName(name);
		}
		// The copy is added through addChild and then registered with its document as an input.
		copy.setCaptionText(caption);
		registerCell(copy);
		return copy;
	}

	/**
	 * Type-44 cells are registered and re-captioned only when they have a source reference; every
	 * other type is cast to ShapeControl. Exceptions are dropped.
	 */
	private void registerCell(CellShape cell) {
		addChild(cell);
		try {
			if (cell.getTypeCode() == 44) {
				if (!OZ.isBlank(cell.getSourceRef())) {
					cell.document.handleNodeChange(cell);
					cell.updateCaption();
				}
			} else {
				cell.document.handleNodeChange(cell);
				((ShapeControl) cell).updateCaption();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Unknown type codes return null and add nothing; 82 and 87 both create an image picker, and
	 * some types get their padding zeroed before the caption is set.
	 */
	public CellShape createCell(int type, String caption, String name) {
		CellShape cell;
		switch (type) {
		case 44:
			cell = new CellShape(this);
			break;
		case 51:
			cell = new TextShape(this);
			break;
		case 52:
			cell = new RadioButton(this);
			break;
		case 53:
			cell = new ToggleShape(this);
			break;
		case 54:
			cell = new TextFieldShape(this);
			cell.setVerticalPadding(0);
			break;
		case 55:
			cell = new ChoiceShape(this);
			cell.setHorizontalPadding(0);
			cell.setVerticalPadding(0);
			break;
		case 57:
			cell = new CheckBox(this);
			break;
		case 58:
			cell = new ListShape(this);
			break;
		case 59:
			cell = new DateField(this);
			cell.setHorizontalPadding(0);
			cell.setVerticalPadding(0);
			break;
		case 60:
			cell = new NumericUpDownShape(this);
			cell.setHorizontalPadding(0);
			cell.setVerticalPadding(0);
			break;
		case 82:
			cell = new ImagePickerComp(this);
			break;
		case 87:
			cell = new ImagePickerComp(this);
			break;
		case 88:
			cell = new AudioShape(this);
			break;
		case 89:
			cell = new AttachedTextShape(this);
			break;
		default:
			return null;
		}
		if (!OZ.isBlank(name)) {
			cell.setName(name);
		}
		cell.setCaptionText(caption);
		registerCell(cell);
		return cell;
	}

	/**
	 * Unlike createCell, the name is set even when blank, and no input registration takes place.
	 */
	public ShapeComponent createShape(int type, String name) {
		ShapeComponent shape;
		switch (type) {
		case 23:
			shape = new LineShape(this);
			break;
		case 24:
			shape = new ArcShape(this);
			break;
		case 25:
			shape = new BoxShape(this);
			break;
		case 44:
			shape = new CellShape(this);
			break;
		case 49:
			shape = new MemoRectangle(this);
			break;
		default:
			return null;
		}
		shape.setName(name);
		addChild(shape);
		return shape;
	}

	public int getPageTemplateId() {
		return pageTemplateId;
	}

	public void setPageTemplateId(int param1) {
		pageTemplateId = param1;
	}

	/**
	 * Marks settings dirty, while setHeaderFlag below does not.
	 */
	public void setLineHeightFlag(boolean param1) {
		markDirtySettings();
		if (settings == null) {
			settings = new PageSettings();
		}

		settings.setLineHeightFlag(param1);
	}

	public void setHeaderFlag(boolean param1) {
		if (settings == null) {
			settings = new PageSettings();
		}

		settings.setHeaderFlag(param1);
	}

	public boolean isFitWidth() {
		if (settings == null) {
			return false;
		}

		return settings.isFitWidth();
	}

	public PageItem getLayout() {
		return layout;
	}

	public void setLayout(PageItem param1) {
		layout = param1;
	}

	/**
	 * Items added after this call are the ones getBottomEdge measures.
	 */
	public void markNewItems() {
		newItemsStart = children.size();
	}

	public boolean hasNewItems() {
		return (newItemsStart < children.size());
	}

	/**
	 * Creates the folder only for page ids of 1000 or more; below that the folder is left to exist
	 * already.
	 */
	public void addAlias(String pathString, int pageId) {
		if (pageId >= 1000) {
			VirtualFile dir = new VirtualFile(pathString);
			if (!dir.exists()) {
				dir.mkdir();
			}
		}
	}

	/**
	 * Copies the page file of pageId from docs/<pageTop>/ingpages/<id/1000> into the matching
	 * endpages folder, reading the whole file in one read; any failure closes both streams and is
	 * rethrown as a StreamException.
	 */
	private void copyPendingPageFile() {
		VirtualFileInputStream fin = null;
		VirtualFileOutputStream fout = null;

		try {
			String source = SessionState.current().mainDir + "/docs/" + pageTop + "/ingpages/" + Integer.toString(pageId / 1000);
			String target = SessionState.current().mainDir + "/docs/" + pageTop + "/endpages/" + Integer.toString(pageId / 1000);

			addAlias(target, pageId);
			target += "/" + pageId;

			fin = new VirtualFileInputStream(source + "/" + pageId + ".opz");
			fout = new VirtualFileOutputStream(target + ".opz");
			byte[] buf = new byte[fin.available()];
			fin.read(buf);
			fin.close();
			fin = null;

			fout.write(buf);
			fout.close();
			fout = null;
		} catch (Throwable e) {
			try {
				if (fin != null) {
					fin.close();
				}
			} catch (Throwable ig2) {
			}
			try {
				if (fout != null) {
					fout.close();
				}
			} catch (Throwable ig3) {
			}
			throw new StreamException(e);
		}
	}

	/**
	 * Fills page-number values into the system data set and fires the per-item secondary event for
	 * pages that need it; in export mode 1048592 a detached page is reloaded first and its file
	 * base moves to endpages, other non-zero modes just clear the footer flag, and mode 0 handles
	 * only attached pages.
	 */
	public void setPageNumberRef(int totalPage) {
		if (SessionState.current().exportMode == 1048592) {
			if (!isFooterSet()) {
				return;
			}
			if (isDetached()) {
				reloadPage(totalPage, true, true);
			}

			String endPage = SessionState.current().mainDir + "/docs/" + pageTop;
			endPage += "/endpages/" + Integer.toString(pageId / 1000);

			addAlias(endPage, pageId);
			fileBase = endPage + "/" + pageId;
		} else if (SessionState.current().exportMode != 0) {
			setFooterSet(false);
			return;
		} else {
			if (!isFooterSet()) {
				return;
			}
			if (isDetached()) {
				return;
			}
		}
		// Clearing the footer flag means the work below runs once until a component sets the flag
		// again.
		setFooterSet(false);

		DataSet dataSet = (DataSet) document.getSystemParams();

		if (dataSet != null) {
			SystemDataSet ds = (SystemDataSet) dataSet;

			// For printed page 2 of 7, slots 3, 4 and 5 receive "2", "7" and "2/7".
			ds.setValue(OZ.toText(Integer.valueOf(printedPage)), 3);
			ds.setValue(OZ.toText(Integer.valueOf(totalPage)), 4);
			ds.setValue(OZ.toText(Integer.valueOf(printedPage)) + "/" + OZ.toText(Integer.valueOf(totalPage)), 5);
		}

		// The document sees this page as current while the child events run.
		document.applyTree(this);

		int numChildren = (children == null) ? (-1) : children.size();

		for (int i = 0; i < numChildren; i++) {
			ShapeComponent shapeComponent = (ShapeComponent) children.get(i);
			// Each component's OnEndBind runs with this page set as the document's current page. The
			// current page is cleared afterwards.
			shapeComponent.setContainerRef((ShapeContext) null);
			shapeComponent.fireSecondaryEvent();
		}

		document.applyTree((ReportPage) null);
	}

	/**
	 * Keeps only the first tree node given; later calls are ignored.
	 */
	public void setTreeNode(TreeNode param1) {
		if (treeNode == null) {
			treeNode = param1;
		}
	}

	public TreeNode getTreeNode() {
		return treeNode;
	}

	/**
	 * Only on auto-fit pages: fires event 2229773 on every child while this page is the document's
	 * current page.
	 */
	public void clearSelectionMarks() {
		if (!isAutoFit()) {
			return;
		}

		int numItems = (children == null) ? (-1) : children.size();

		document.applyTree(this);

		for (int i = 0; i < numItems; i++) {
			ShapeComponent shapeComponent = (ShapeComponent) children.get(i);
			shapeComponent.fireEvent(2229773);
		}

		document.applyTree((ReportPage) null);
	}

	/**
	 * Fills a detached page from a page file stream; on a page that is already attached it only
	 * closes the stream (unless leaveOpen) and returns.
	 */
	public void readPageFromStream(int pageNo, CJDataInputStream fin, int typeFlags, boolean leaveOpen, boolean reportMode) {
		if (fin == null) {
			return;
		}

		if (!isDetached()) {
			if (leaveOpen == false) {
				if (fin != null) {
					try {
						fin.close();
					} catch (Throwable ig_enx) {
						BarcodeException.printStackTrace_Debug(ig_enx);
					}
				}
			}

			return;
		}

		try {
			// The version is built in reloadPageFrom from the file header: a file written with
			// symbols and shared properties gives 9032, whose remainder 32 (at most 100) selects
			// the shared property-bag format.
			if (typeFlags > 5000) {
				if ((typeFlags % 1000) <= 100) {
					IntObjectMap objectMap = new IntObjectMap();
					IntHashMap indexMap = new IntHashMap();
					// Two leading ints are skipped, then objCount property bags are read, each
					// with the index of its parent bag.
					fin.readInt();
					fin.readInt();
					int objCount = fin.readInt();
					for (int i = 0; i < objCount; i++) {
						IntRef index = new IntRef(0);
						PropertyBag prop = ShapeComponent.readProperties(fin, typeFlags, index, true);

						int idx = index.value;
						objectMap.put(prop.getId(), prop);
						indexMap.put(prop.getId(), idx);
					}
					// Parent links are resolved only after all bags are read, because a parent may
					// come after its child in the stream.
					EntryIterator iter = objectMap.entries().iterator();
					while (iter.hasNext()) {
						PropertyBag prop = (PropertyBag) iter.next().getValue();
						int parentId = -1;
						if (indexMap.containsKey(prop.getId())) {
							parentId = indexMap.get(prop.getId());
						}
						PropertyBag parent = null;
						if (parentId != -1) {
							parent = (PropertyBag) objectMap.get(parentId);
						}
						if (parent != null) {
							prop.setParent(parent);
						}
					}
					readPageFromMap(pageNo, fin, typeFlags, objectMap, reportMode);
					if (leaveOpen == false) {
						if (fin != null) {
							try {
								fin.close();
								return;
							} catch (Throwable ig_enx) {
								BarcodeException.printStackTrace_Debug(ig_enx);
								return;
							}
						}
					}
					return;
				} else {
					// Plain files carry revision 1 in their header, e.g. 9132, which becomes the
					// item version 9032 here.
					typeFlags -= 100;
				}
			}

			// resetPage empties the page first so a reload never appends to old items.
			resetPage();
			int numObjects = fin.readInt();

			if (numObjects >= 0) {
				ShapeComponent component;
				for (int i = 0; i < numObjects; i++) {
					int classType = fin.readInt();
					// The low 24 bits are the type code, and any unlisted code is read as a
					// CellShape.
					switch (classType & 0xffffff) {
					case 23:
						component = new LineShape(this, fin, typeFlags);
						break;
					case 24:
						component = new ArcShape(this, fin, typeFlags);
						break;
					case 25:
						component = new BoxShape(this, fin, typeFlags);
						break;
					case 34:
						component = new ImageShape(this, fin, typeFlags);
						break;
					case 49:
						component = new MemoRectangle(this, fin, typeFlags);
						break;
					case 51:
						component = new TextShape(this, fin, typeFlags);
						break;
					case 52:
						component = new RadioButton(this, fin, typeFlags);
						break;
					case 53:
						component = new ToggleShape(this, fin, typeFlags);
						break;
					case 54:
						component = new TextFieldShape(this, fin, typeFlags);
						break;
					case 55:
						component = new ChoiceShape(this, fin, typeFlags);
						break;
					case 57:
						component = new CheckBox(this, fin, typeFlags);
						break;
					case 58:
						component = new ListShape(this, fin, typeFlags);
						break;
					case 59:
						component = new DateField(this, fin, typeFlags);
						break;
					case 60:
						component = new NumericUpDownShape(this, fin, typeFlags);
						break;
					case 61:
						component = new ToggleShape(this, fin, typeFlags);
						break;
					case 62:
						component = new ChartLabelShape(this, fin, typeFlags);
						break;
					case 63:
						component = new PivotField(this, fin, typeFlags);
						break;
					case 64:
						component = new CrossTabCell(this, fin, typeFlags);
						break;
					case 80:
					case 91:
						component = new MemoLabel(this, fin, typeFlags);
						break;
					case 82:
						component = new ImagePickerComp(this, fin, typeFlags);
						break;
					case 83:
						component = new MemoCircle(this, fin, typeFlags);
						break;
					case 84:
						component = new MemoLine(this, fin, typeFlags);
						break;
					case 85:
						component = new MemoCheckMark(this, fin, typeFlags);
						break;
					case 86:
						component = new MemoArrowShape(this, fin, typeFlags);
						break;
					case 87:
						component = new ImagePickerComp(this, fin, typeFlags);
						break;
					case 88:
						component = new AudioShape(this, fin, typeFlags);
						break;
					case 89:
						component = new AttachedTextShape(this, fin, typeFlags);
						break;
					case 90:
						component = new MemoCheckMark(this, fin, typeFlags);
						break;
					default:
						component = new CellShape(this, fin, typeFlags);
						break;
					}
					// the high byte holds the index of the owning document
					int docNumber = (classType & ~0xffffff) >>> 24;
					// A document index beyond those loaded is filled in only in export modes other
					// than 0 and 100010, by loading documents until the index exists or a load
					// returns null.
					if (docNumber > 0) {
						if (document.settings.children.count() > docNumber) {
							component.document = (ShapeDocument) document.settings.children.elementAt(docNumber);
						} else if (SessionState.current().exportMode != 0 && SessionState.current().exportMode != 100010) {
							ShapeDocument child = null;
							while (document.settings.children.count() <= docNumber) {
								child = ShapeDocument.load(document.settings);
								if (child == null) {
									break;
								}
							}
							if (child != null) {
								component.document = child;
							}
						}
					}
					component.parent = this;
					component.page = this;
					// For inputs, an equal input already known to the document replaces the
					// freshly read one, so the page and the document share one object; otherwise
					// the new one is registered.
					switch (component.getTypeCode()) {
					case 44:
						if (!OZ.isEmpty(((CellShape) component).getSourceRef())) {
							ShapeComponent duplicate = component.document.findInput(component);
							if (duplicate == null) {
								component.document.handleNodeChange(component);
								break;
							}
							component = duplicate;
						}
						break;
					case 51:
					case 52:
					case 53:
					case 54:
					case 55:
					case 57:
					case 58:
					case 59:
					case 60:
					case 82:
					case 87:
					case 88:
					case 89: {
						ShapeComponent duplicate = component.document.findInput(component);
						if (duplicate == null) {
							component.document.handleNodeChange(component);
							break;
						}
						component = duplicate;
						break;
					}
					default:
						break;
					}
					// Each item is followed by the selected flag that writeItems stored.
					if (fin.readBoolean()) {
						addSelected(component);
					}

					children.add(component);
				}
			}

			if (leaveOpen == false) {
				if (fin != null) {
					try {
						fin.close();
					} catch (Throwable ig_enx) {
						BarcodeException.printStackTrace_Debug(ig_enx);
					}
				}
			}

		} catch (Throwable e) {
			if (leaveOpen == false) {
				if (fin != null) {
					try {
						fin.close();
					} catch (Throwable ig_enx) {
						BarcodeException.printStackTrace_Debug(ig_enx);
					}
				}
			}

			ReportableException.printStackTrace_Debug(e);
			OZ.SEND_ERROR(fileBase + " read error!!");
			OZ.SEND_ERROR(e.getMessage());
		}

		// The pageNo passed in serves as the total page count for the page-number fields.
		if (reportMode) {
			updatePageFields(pageNo);
		}
		// Attaching applies any offset and rotation given while the page was detached.
		setDetached(false);
	}

	/**
	 * Same item loop as readPageFromStream, but each constructor draws its properties from
	 * recordList; this method never closes the stream.
	 */
	public void readPageFromMap(int pageNo, CJDataInputStream fin, int typeFlags, IntObjectMap recordList, boolean reportMode) {
		if ((fin == null) || (recordList == null)) {
			return;
		}

		if (!isDetached()) {
			return;
		}

		try {
			resetPage();
			int numElements = fin.readInt();

			if (numElements >= 0) {
				ShapeComponent shapeComponent;
				for (int i = 0; i < numElements; i++) {
					int idNum = fin.readInt();
					switch (idNum & 0xffffff) {
					case 23:
						shapeComponent = new LineShape(this, fin, typeFlags, recordList);
						break;
					case 24:
						shapeComponent = new ArcShape(this, fin, typeFlags, recordList);
						break;
					case 25:
						shapeComponent = new BoxShape(this, fin, typeFlags, recordList);
						break;
					case 34:
						shapeComponent = new ImageShape(this, fin, typeFlags, recordList);
						break;
					case 49:
						shapeComponent = new MemoRectangle(this, fin, typeFlags, recordList);
						break;
					case 51:
						shapeComponent = new TextShape(this, fin, typeFlags, recordList);
						break;
					case 52:
						shapeComponent = new RadioButton(this, fin, typeFlags, recordList);
						break;
					case 53:
						shapeComponent = new ToggleShape(this, fin, typeFlags, recordList);
						break;
					case 54:
						shapeComponent = new TextFieldShape(this, fin, typeFlags, recordList);
						break;
					case 55:
						shapeComponent = new ChoiceShape(this, fin, typeFlags, recordList);
						break;
					case 57:
						shapeComponent = new CheckBox(this, fin, typeFlags, recordList);
						break;
					case 58:
						shapeComponent = new ListShape(this, fin, typeFlags, recordList);
						break;
					case 59:
						shapeComponent = new DateField(this, fin, typeFlags, recordList);
						break;
					case 60:
						shapeComponent = new NumericUpDownShape(this, fin, typeFlags, recordList);
						break;
					case 61:
						shapeComponent = new ToggleShape(this, fin, typeFlags, recordList);
						break;
					case 62:
						shapeComponent = new ChartLabelShape(this, fin, typeFlags, recordList);
						break;
					case 63:
						shapeComponent = new PivotField(this, fin, typeFlags, recordList);
						break;
					case 64:
						shapeComponent = new CrossTabCell(this, fin, typeFlags, recordList);
						break;
					case 80:
					case 91:
						shapeComponent = new MemoLabel(this, fin, typeFlags, recordList);
						break;
					case 82:
						shapeComponent = new ImagePickerComp(this, fin, typeFlags, recordList);
						break;
					case 83:
						shapeComponent = new MemoCircle(this, fin, typeFlags, recordList);
						break;
					case 84:
						shapeComponent = new MemoLine(this, fin, typeFlags, recordList);
						break;
					case 85:
						shapeComponent = new MemoCheckMark(this, fin, typeFlags, recordList);
						break;
					case 86:
						shapeComponent = new MemoArrowShape(this, fin, typeFlags, recordList);
						break;
					case 87:
						shapeComponent = new ImagePickerComp(this, fin, typeFlags, recordList);
						break;
					case 88:
						shapeComponent = new AudioShape(this, fin, typeFlags, recordList);
						break;
					case 89:
						shapeComponent = new AttachedTextShape(this, fin, typeFlags, recordList);
						break;
					case 90:
						shapeComponent = new MemoCheckMark(this, fin, typeFlags, recordList);
						break;
					default:
						shapeComponent = new CellShape(this, fin, typeFlags, recordList);
						break;
					}
					// the high byte holds the index of the owning document
					int docNumber = (idNum & ~0xffffff) >>> 24;
					if (docNumber > 0) {
						if (document.settings.children.count() > docNumber) {
							shapeComponent.document = (ShapeDocument) document.settings.children.elementAt(docNumber);
						} else if (SessionState.current().exportMode != 0 && SessionState.current().exportMode != 100010) {
							ShapeDocument child = null;
							while (document.settings.children.count() <= docNumber) {
								child = ShapeDocument.load(document.settings);
								if (child == null) {
									break;
								}
							}
							if (child != null) {
								shapeComponent.document = child;
							}
						}
					}
					shapeComponent.parent = this;
					shapeComponent.page = this;
					switch (shapeComponent.getTypeCode()) {
					case 44:
						if (!OZ.isEmpty(((CellShape) shapeComponent).getSourceRef())) {
							ShapeComponent duplicate = shapeComponent.document.findInput(shapeComponent);
							if (duplicate == null) {
								shapeComponent.document.handleNodeChange(shapeComponent);
								break;
							}
							shapeComponent = duplicate;
						}
						break;
					case 51:
					case 52:
					case 53:
					case 54:
					case 55:
					case 57:
					case 58:
					case 59:
					case 60:
					case 82:
					case 87:
					case 88:
					case 89: {
						ShapeComponent duplicate = shapeComponent.document.findInput(shapeComponent);
						if (duplicate == null) {
							shapeComponent.document.handleNodeChange(shapeComponent);
							break;
						}
						shapeComponent = duplicate;
						break;
					}
					default:
						break;
					}
					if (fin.readBoolean()) {
						addSelected(shapeComponent);
					}

					children.add(shapeComponent);
				}
			}

		} catch (Throwable e) {
			ReportableException.printStackTrace_Debug(e);
			OZ.SEND_ERROR(fileBase + " read error!!");
			OZ.SEND_ERROR(e.getMessage());
		}

		if (reportMode) {
			updatePageFields(pageNo);
		}

		setDetached(false);
	}

	/**
	 * Largest bottom edge among items added since markNewItems; 0 when there are none.
	 */
	public double getBottomEdge() {
		double bottomEdge = 0;
		int numChildren = children.size();
		for (int i = newItemsStart; i < numChildren; i++) {
			ShapeComponent compo = (ShapeComponent) children.elementAt(i);
			if (bottomEdge < (compo.getTop() + compo.getHeight())) {
				bottomEdge = compo.getTop() + compo.getHeight();
			}
		}
		return bottomEdge;
	}

	public void clearSelection() {
		selection = null;
	}

	/** pen auto insert: the figure the pen drew over becomes a child of this page */
	public void insertShape(StyledShape shape) {
		if (children.indexOf(shape) < 0) {
			addChild(shape);
		}
	}

	/** pen auto insert: a stroke (points with offset added) becomes a box over its bounds */
	public void insertStroke(java.util.List<oz.client.Point2> points, oz.client.Point2 offset) {
		// Offset is subtracted from each point: points (10,10) and (30,25) with offset (5,5) give
		// a box at (5,5), 20 wide and 15 high.
		if (points.isEmpty()) {
			return;
		}
		double x0 = Double.MAX_VALUE, y0 = Double.MAX_VALUE, x1 = -Double.MAX_VALUE, y1 = -Double.MAX_VALUE;
		for (oz.client.Point2 p : points) {
			x0 = Math.min(x0, p.x - offset.x);
			y0 = Math.min(y0, p.y - offset.y);
			x1 = Math.max(x1, p.x - offset.x);
			y1 = Math.max(y1, p.y - offset.y);
		}
		BoxShape box = new BoxShape(this);
		box.setLeft(x0);
		box.setTop(y0);
		box.setWidth(x1 - x0);
		box.setHeight(y1 - y0);
		insertShape(box);
	}

	/**
	 * Empties the page and marks it detached with nothing pending to write; stored drag offsets
	 * are kept.
	 */
	public void resetPage() {
		selection = null;
		children.clear();
		highlightedItems = null;
		setDetached(true);
		setOnDisk(false);
	}

	public int getLeftBound() {
		return leftBound;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	/** The page's 0-based index in its report (the page number set by setPageLayout). */
	public int getPageIndex() {
		return pageNumber;
	}

	public int getSectionIndex() {
		return pageSection;
	}

	public int getPageX() {
		return pageLeft;
	}

	public int getPageY() {
		return pageTop;
	}

	public PageItem getPageItem() {
		return layout;
	}

	/** The paper and margins of the page (its page item). */
	public PageItem getPageSetup() {
		return layout;
	}

	public int getReportId() {
		return document.getViewer().getId();
	}

	/** True once the layout, content, settings or formula was changed (see markDirty*). */
	public boolean isModified() {
		return dirtyFlags != 0;
	}

	/** True while the page's components are loaded (the page is not detached to its page file). */
	public boolean isActive() {
		return !isDetached();
	}

	public boolean isEmptyPage() {
		return isEmpty();
	}

	/** Pages marked not printable are skipped when printing. */
	public boolean isSkipped() {
		return isNotPrintable();
	}

	public void setPrintEnabled(boolean enabled) {
		setNotPrintable(!enabled);
	}

	public void setExportEnabled(boolean enabled) {
		if (enabled)
			setExportAll(true);
		else
			clearExport(true);
	}

	/** Replaces every page state flag (detached, saved, hidden, on disk ...) at once. */
	public void setState(int flags) {
		stateFlags = flags;
	}

	public int getPageSection() {
		return pageSection;
	}

	public int getPageSerial() {
		return pageSerial;
	}

	public int getPageRevision() {
		return pageRevision;
	}

	// place in the page grid as the row layout (oz.viewer.layout.RowLayout) sets it
	private int gridRow, gridColumn, gridNumber, totalIndex, visibleIndex, groupPageCount, areaWidth, areaHeight, renderMode, span;

	/** row and column in the grid, 1-based running number, 0-based index over all pages, index among visible pages, pages in the row, area size */
	public void setPosition(int row, int column, int number, int index, int visible, int groupCount, int width, int height) {
		gridRow = row;
		gridColumn = column;
		gridNumber = number;
		totalIndex = index;
		visibleIndex = visible;
		groupPageCount = groupCount;
		areaWidth = width;
		areaHeight = height;
		layoutPageItems(row, column, number, index, visible, groupCount, width, height);
	}

	public int getIndexInGroup() {
		return gridColumn;
	}

	public int getGroupPageCount() {
		return groupPageCount;
	}

	public int getTotalPageIndex() {
		return totalIndex;
	}

	public void setRenderMode(int mode) {
		renderMode = mode;
	}

	/** the horizontal offset the row layout gives the page */
	public void setSpan(int offset) {
		span = offset;
	}

	/**
	 * Bits are toggled with XOR only after checking they differ, so each setter sets or clears
	 * exactly its own bit.
	 */
	public void setDetached(boolean newFlag) {
		if (isDetached() == newFlag) {
			return;
		}

		stateFlags ^= 0x1;

		// On reattach, offsets and rotation collected while detached are applied to the newly
		// loaded items.
		if (newFlag == false) {
			offsetItems(dragOffsetX, dragOffsetY);
			setPendingRotation(pendingRotation);
		}
	}

	public void setSaved(boolean newFlag) {
		if (isSaved() == newFlag) {
			return;
		}

		stateFlags ^= 0x2;
	}

	public void setHidden(boolean newFlag) {
		if (isHidden() == newFlag) {
			return;
		}

		stateFlags ^= 0x4;
	}

	public void setOnDisk(boolean newFlag) {
		if (isOnDisk() == newFlag) {
			return;
		}

		stateFlags ^= 0x8;
	}

	public void setFooterSet(boolean newFlag) {
		if (isFooterSet() == newFlag) {
			return;
		}

		stateFlags ^= 0x20;
	}

	public void setHeaderSet(boolean newFlag) {
		if (isHeaderSet() == newFlag) {
			return;
		}

		stateFlags ^= 0x40;
	}

	public void setRightSet(boolean newFlag) {
		if (isRightSet() == newFlag) {
			return;
		}

		stateFlags ^= 0x80;
	}

	public void setBottomSet(boolean newFlag) {
		if (isBottomSet() == newFlag) {
			return;
		}

		stateFlags ^= 0x100;
	}

	public void setReadOnly(boolean newFlag) {
		if (isReadOnly() == newFlag) {
			return;
		}

		stateFlags ^= 0x200;
	}

	public void setGridSnap(boolean newFlag) {
		if (isGridSnap() == newFlag) {
			return;
		}

		stateFlags ^= 0x400;
	}

	public void setAutoFit(boolean newFlag) {
		if (isAutoFit() == newFlag) {
			return;
		}

		stateFlags ^= 0x800;
	}

	public void setNumbered(boolean newFlag) {
		if (isNumbered() == newFlag) {
			return;
		}

		stateFlags ^= 0x1000;
	}

	public void setRenumbered(boolean newFlag) {
		if (isRenumbered() == newFlag) {
			return;
		}

		stateFlags ^= 0x2000;
	}

	public boolean isDetached() {
		return ((stateFlags & 1) == 1);
	}

	public boolean isSaved() {
		return (((stateFlags >>> 1) & 1) == 1);
	}

	public boolean isHidden() {
		return (((stateFlags >>> 2) & 1) == 1);
	}

	public boolean isOnDisk() {
		return (((stateFlags >>> 3) & 1) == 1);
	}

	public boolean isFooterSet() {
		return (((stateFlags >>> 5) & 1) == 1);
	}

	public boolean isHeaderSet() {
		return (((stateFlags >>> 6) & 1) == 1);
	}

	public boolean isRightSet() {
		return (((stateFlags >>> 7) & 1) == 1);
	}

	public boolean isBottomSet() {
		return (((stateFlags >>> 8) & 1) == 1);
	}

	public boolean isReadOnly() {
		return (((stateFlags >>> 9) & 1) == 1);
	}

	public boolean isGridSnap() {
		return (((stateFlags >>> 10) & 1) == 1);
	}

	public boolean isAutoFit() {
		return (((stateFlags >>> 11) & 1) == 1);
	}

	public boolean isNumbered() {
		return (((stateFlags >>> 12) & 1) == 1);
	}

	public boolean isRenumbered() {
		return (((stateFlags >>> 13) & 1) == 1);
	}

	/**
	 * The top argument becomes pageTop; leftBound copies the page number, viewX the id and viewY
	 * the width, and printedPage is at least 1.
	 */
	public void setPageLayout(String docs, int top, int left, int number, int section, int serial, int revision, int id, int width,
			int printed, boolean keepFolder, int scale) {
		setOrigin(top, left);
		pageNumber = number;
		this.leftBound = number;
		this.pageSection = section;
		this.pageSerial = serial;
		pageRevision = revision;
		this.pageId = id;
		viewX = id;
		contentWidth = width;
		viewY = width;
		printedPage = OZ.maxInt(1, printed);
		contentScale = scale;
		markDirtyLayout();

		if (SessionState.current().exportMode == 0) {
			// In export mode 0, pages are grouped into folders of 200: page 450 gets
			// "<docs>/400_600/" and file base "ozpage_450_<serial>".
			fileBase = String.format("%s/%d_%d/", docs, Integer.valueOf(pageNumber / 200 * 200), Integer.valueOf((pageNumber / 200 + 1) * 200));

			// With keepFolder the folder is not created; a failed creation is only logged.
			if (!keepFolder && !FileUtil.mkdirs(fileBase)) {
				OZ.logError("error in temporary saving of page file");
			}

			fileBase = fileBase + "ozpage_" + pageNumber + "_" + this.pageSerial;
		}
	}

	public void setOrigin(int top, int left) {
		pageTop = top;
		pageLeft = left;
	}

	/**
	 * Changes position values only; fileBase and the dirty bits stay as they are.
	 */
	public void updatePosition(int number, int section, int id, int width) {
		pageNumber = number;
		this.pageSection = section;
		this.pageId = id;
		this.contentWidth = width;
	}

	/**
	 * Only fields named Total_Page, Page_Of_Total or Page_Number (which set numbered) or
	 * Location_Address, Location_Latitude or Location_Longitude (which set renumbered) are stored;
	 * anything else is ignored. obj must be a CellShape.
	 */
	public void addSelected(Object obj) {
		String pattern = ((CellShape) obj).getFieldName();

		if (pattern.equals("Total_Page") || pattern.equals("Page_Of_Total") || pattern.equals("Page_Number")) {
			setNumbered(true);
		} else if (pattern.equals("Location_Address") || pattern.equals("Location_Latitude") || pattern.equals("Location_Longitude")) {
			setRenumbered(true);
		} else {
			return;
		}

		if (selection == null) {
			selection = new ObjectList(Object.class);
		}
		selection.add(obj);
	}

	/**
	 * True only when the selection is non-empty and the numbered flag is set; a selection holding
	 * only location fields gives false.
	 */
	public boolean hasSelection() {
		if (selection == null) {
			return false;
		}

		int len2 = selection.size();

		if (len2 > 0) {
			return isNumbered();
		}

		return false;
	}

	public void updatePageFields(int pageNumber) {
		updatePageFields(pageNumber, -1);
	}

	/**
	 * Rewrites the page-number and location texts of mode-3 selected cells; a printedPage of -1
	 * keeps the stored printed page. Controls whose text changed are repainted.
	 */
	public void updatePageFields(int pageNumber, int printedPage) {
		if ((selection == null) || (!(isNumbered() || isRenumbered()))) {
			return;
		}
		if (printedPage != -1) {
			this.printedPage = printedPage;
		}

		PageView pageView = document.getViewer().getSession();

		for (int i = 0; i < selection.size(); i++) {
			Object obj = selection.get(i);

			if ((obj instanceof CellShape) == false) {
				continue;
			}
			if (((CellShape) obj).getMode() != 3) {
				continue;
			}
			boolean anyChange = false;
			if (((CellShape) obj).getFieldName().equals("Total_Page")) {
				String oldValue = ((CellShape) obj).getText();
				// A total of 0 or less blanks the field.
				if (pageNumber > 0) {
					((CellShape) obj).setText(OZ.toText(Integer.valueOf(pageNumber)));
				} else {
					((CellShape) obj).setText("");
				}
				anyChange = !oldValue.equals(((CellShape) obj).getText());
			} else if (((CellShape) obj).getFieldName().equals("Page_Of_Total")) {
				String oldValue = ((CellShape) obj).getText();
				// Page_Of_Total joins printed page, the cell's expression text and the total:
				// printed 3, expression "/", total 10 give "3/10".
				if ((pageNumber > 0) && (this.printedPage > 0)) {
					((CellShape) obj).setText(this.printedPage + ((CellShape) obj).getExpression() + pageNumber);
				} else {
					((CellShape) obj).setText("");
				}
				anyChange = !oldValue.equals(((CellShape) obj).getText());
			} else if (((CellShape) obj).getFieldName().equals("Page_Number")) {
				String oldValue = ((CellShape) obj).getText();
				if (this.printedPage > 0) {
					((CellShape) obj).setText(OZ.toText(Integer.valueOf(this.printedPage)));
				} else {
					((CellShape) obj).setText("");
				}
				anyChange = !oldValue.equals(((CellShape) obj).getText());
			} else if (((CellShape) obj).getFieldName().equals("Location_Address")) {
				String oldValue = ((CellShape) obj).getText();
				try {
					if (false) {
						throw (IOException) null;
					}
					((CellShape) obj).setText(document.getSystemParams().getString(0, 13));

					anyChange = !oldValue.equals(((CellShape) obj).getText());
				} catch (IOException ignore_enx) {
				}
			} else if (((CellShape) obj).getFieldName().equals("Location_Latitude")) {
				String oldValue = ((CellShape) obj).getText();
				try {
					if (false) {
						throw (IOException) null;
					}
					((CellShape) obj).setText(document.getSystemParams().getString(0, 14));

					anyChange = !oldValue.equals(((CellShape) obj).getText());
				} catch (IOException ignore_enx) {
				}
			} else if (((CellShape) obj).getFieldName().equals("Location_Longitude")) {
				String oldValue = ((CellShape) obj).getText();
				try {
					if (false) {
						throw (IOException) null;
					}
					((CellShape) obj).setText(document.getSystemParams().getString(0, 15));

					anyChange = !oldValue.equals(((CellShape) obj).getText());
				} catch (IOException ignore_enx) {
				}
			}

			if (anyChange && ShapeTypes.isControlType(((CellShape) obj).getTypeCode())) {
				pageView.repaint((ShapeControl) obj, 15);
			}
		}
	}

	/**
	 * Writes the current location into the selected location fields: latitude from bounds.x and
	 * longitude from bounds.y of the state.
	 */
	public void applyLocation(String locationAddress, ReportState locationState) {
		if (selection == null) {
			return;
		}
		if (!isRenumbered()) {
			return;
		}

		PageView pageView = document.getViewer().getSession();

		boolean anyChange = false;
		for (int i = 0; i < selection.size(); i++) {
			Object obj = selection.get(i);
			if ((obj instanceof CellShape) == false) {
				continue;
			}
			if (((CellShape) obj).getMode() != 3) {
				continue;
			}

			boolean anyChange2 = false;

			String pattern = ((CellShape) obj).getFieldName();
			if (pattern.equals("Location_Address")) {
				String oldValue = ((CellShape) obj).getText();
				((CellShape) obj).setText(locationAddress);

				anyChange2 = !oldValue.equals(((CellShape) obj).getText());
			} else if (pattern.equals("Location_Latitude")) {
				String oldValue = ((CellShape) obj).getText();
				((CellShape) obj).setText(OZ.toText(Double.valueOf(locationState.bounds.x)));

				anyChange2 = !oldValue.equals(((CellShape) obj).getText());
			} else if (pattern.equals("Location_Longitude")) {
				String oldValue = ((CellShape) obj).getText();
				((CellShape) obj).setText(OZ.toText(Double.valueOf(locationState.bounds.y)));

				anyChange2 = !oldValue.equals(((CellShape) obj).getText());
			} else {
				continue;
			}

			if (anyChange2 == false) {
				continue;
			}

			// Changed controls are repainted directly; any other changed cell marks the page dirty
			// once, which refreshes it through the session view.
			if (ShapeTypes.isControlType(((CellShape) obj).getTypeCode())) {
				pageView.repaint((ShapeControl) obj, 15);
			} else {
				anyChange = true;
			}
		}

		if (anyChange) {
			markDirty(true, 15);
		}
	}

	/**
	 * Sets the page's place values in one call and marks the layout dirty.
	 */
	public void layoutPageItems(int bound, int serial, int printed, int x, int y, int scale, int left, int top) {
		leftBound = bound;
		this.pageSerial = serial;
		this.printedPage = printed;
		viewX = x;
		viewY = y;
		contentScale = scale;
		marginLeft = left;
		marginTop = top;
		markDirtyLayout();
	}

	/** Writes the given values into the bound cells of the named document; see refreshBoundFields. */
	public void applyValues(StringMap values, String documentName, boolean onlyPlainCells) {
		refreshBoundFields(values, documentName, onlyPlainCells);
	}

	/**
	 * Behaves exactly like applyValues.
	 */
	public void applyParameters(StringMap values, String documentName, boolean onlyPlainCells) {
		refreshBoundFields(values, documentName, onlyPlainCells);
	}

	/**
	 * Updates cells of the named document from system parameters (mode 3) or from values keyed
	 * "fieldLabel,fieldName" (mode 4); changed cells set the on-disk bit and changed controls are
	 * repainted.
	 */
	public void refreshBoundFields(StringMap values, String documentName, boolean onlyPlainCells) {
		int count = children.size();
		PageView pageView = document.getViewer().getSession();
		for (int i = 0; i < count; i++) {
			ShapeComponent sc = (ShapeComponent) children.get(i);
			if (sc.document.getName().equals(documentName) && (ShapeTypes.isLabelLike(sc.getTypeCode()) || ShapeTypes.isControlType(sc.getTypeCode()))) {
				CellShape cell = (CellShape) sc;
				boolean changed = false;
				if (cell.getMode() == 3) {
					// With onlyPlainCells, a mode-3 item is updated only when it is a label-like
					// type without a source reference.
					if (onlyPlainCells && (!ShapeTypes.isLabelLike(sc.getTypeCode()) || !OZ.isBlank(cell.getSourceRef()))) {
						continue;
					}
					String fieldName = cell.getFieldName();
					// Page-number fields are skipped here; updatePageFields sets them.
					if (!fieldName.equals("Total_Page") && !fieldName.equals("Page_Of_Total") && !fieldName.equals("Page_Number")) {
						String oldValue = cell.getText();
						try {
							if (false) {
								throw (IOException) null;
							}
							cell.setText(document.getSystemParams().getString(0, document.getSystemParams().getFieldIndex(fieldName)));
							cell.refreshCaption();
						} catch (IOException ignore_enx) {
						}
						changed = !oldValue.equals(cell.getText());
					}
				} else if (cell.getMode() == 4) {
					String key = cell.getFieldLabel() + "," + cell.getFieldName();
					if (values.containsKey(key)) {
						String oldValue = cell.getText();
						cell.setText(String.valueOf(values.get(key)));
						cell.refreshCaption();
						changed = !oldValue.equals(cell.getText());
					}
				}
				if (changed) {
					setOnDisk(true);
					if (ShapeTypes.isControlType(cell.getTypeCode())) {
						pageView.repaint((ShapeControl) cell, 15);
					}
				}
			}
		}
	}

	// while the page is detached the offset is kept and applied on reload
	public void offsetItems(double dx, double dy) {
		if (isDetached()) {
			// Detached offsets add up: (3,0) then (2,1) are applied as (5,1) on reattach.
			dragOffsetX += dx;
			dragOffsetY += dy;
		} else {
			if (dx == 0.0 && dy == 0.0) {
				return;
			}
			int count = children.size();
			for (int i = 0; i < count; i++) {
				ShapeComponent sc = (ShapeComponent) children.get(i);
				sc.setLeft(sc.getLeft() + dx);
				sc.setTop(sc.getTop() + dy);
			}
			setOnDisk(true);
			dragOffsetX = 0.0;
			dragOffsetY = 0.0;
		}
		markDirtyContent();
	}

	/**
	 * While detached only the last rotation is kept; while attached it is applied to every image
	 * item (type 34), and -1 does nothing.
	 */
	public void setPendingRotation(int rotation) {
		if (isDetached()) {
			pendingRotation = rotation;
		} else {
			if (rotation == -1) {
				return;
			}
			int count = children.size();
			for (int i = 0; i < count; i++) {
				ShapeComponent sc = (ShapeComponent) children.get(i);
				if (sc.getTypeCode() == 34) {
					((ImageShape) sc).setRotation(rotation);
				}
			}
			pendingRotation = -1;
			setOnDisk(true);
		}
	}

	/**
	 * Moves the page file base to the endpages folder and makes sure the page's file is there;
	 * returns false only when the file was copied from ingpages.
	 */
	public boolean finishPageCopy() {
		// Export modes with any low-nibble bit set activate the children first.
		if ((SessionState.current().exportMode & 0x0000000F) != 0) {
			activate();
		}

		String target = SessionState.current().mainDir + "/docs/" + pageTop + "/endpages/" + Integer.toString(pageId / 1000);

		addAlias(target, pageId);
		fileBase = target + "/" + pageId;

		// Without bit 0x1000, a page holding unwritten items writes its file directly; otherwise
		// the finished file is copied from the in-progress folder.
		if ((SessionState.current().exportMode & 0x00001000) == 0) {
			if (isOnDisk()) {
				setPageState(true, true);
				return true;
			}

			copyPendingPageFile();
			return false;
		} else {
			setPageState(true, true);
			return true;
		}
	}

	/** the page file bytes, as writePageFile writes them, for a 2D barcode print; length gets their count */
	public byte[] toBarcodeData(boolean compressed, IntRef length, int dividePos, int maxTextLength, boolean withSymbols) {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		// The bytes go to memory with shared properties and symbols, and dividePos acts as the
		// minimum left edge of written items.
		writePageFile("", compressed, true, withSymbols, null, dividePos, maxTextLength, false, out);
		byte[] data = out.toByteArray();
		length.value = data.length;
		return data;
	}

	/**
	 * Writes the page as a tagged header followed by the item data, to baseWriteStream when given
	 * or else to path; a detached page writes nothing and sets size to -1. When shareProperties is
	 * false the item writers also reset and detach the page afterwards.
	 */
	public void writePageFile(String path, boolean compressed, boolean shareProperties, boolean withSymbols, IntRef size, int minX, int maxTextLength,
			boolean includeAll, OutputStream baseWriteStream) {
		if (isDetached()) {
			if (size != null) {
				size.value = -1;
			}
			return;
		}

		OutputStream fos = null;

		try {
			fos = new BufferedOutputStream((baseWriteStream != null) ? baseWriteStream : new VirtualFileOutputStream(path));

			String title;
			// "OPG" marks a plain file and "OPZ" a gzip body; reloadPageFrom reads this tag to
			// choose how to open it.
			if (!compressed && !withSymbols) {
				title = "OPG";
			} else {
				title = "OPZ";
			}

			OZByteArray buffer = new OZByteArray();

			TaggedBlock headerBlock = new TaggedBlock(title);
			TagHeader header = new TagHeader();
			// These header numbers combine on reading as type*1000 + revision*100 + flags*10 +
			// reserved: with symbols and shared properties that is 9*1000 + 0 + 3*10 + 2 = 9032,
			// without symbols 9132.
			header.type = 9;
			header.flags = 3;

			if (withSymbols) {
				header.revision = 0;
				if (shareProperties) {
					header.reserved = 2;
				} else {
					header.reserved = 1;
				}
			} else {
				header.revision = 1;
				if (shareProperties) {
					header.reserved = 2;
				} else {
					header.reserved = 1;
				}
			}
			headerBlock.setHeader(header);

			headerBlock.write(new OZByteArrayWriter(buffer));

			fos.write(buffer.array(), 0, buffer.size());

			// size first holds the header length and grows by the body length below.
			if (size != null) {
				size.value = buffer.size();
			}
		} catch (Exception e) {
			OZ.SEND_ERROR(fileBase + " write error!!");
			OZ.SEND_ERROR(e.getMessage());

			try {
				fos.close();
			} catch (Throwable ig) {
			}
			if (size != null) {
				size.value = -1;
			}
			return;
		} catch (Throwable e) {
			OZ.SEND_ERROR(fileBase + " write error!!");

			resetPage();
			try {
				fos.close();
			} catch (Throwable ig) {
			}
			if (size != null) {
				size.value = -1;
			}
			return;
		}

		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			CJDataOutputStream fout;

			if (!compressed && !withSymbols) {
				fout = new CJDataOutputStream(bout);

				writeItems(fout, shareProperties, minX, maxTextLength, includeAll);
			} else {
				fout = new CJDataOutputStream(new BufferedOutputStream(new GZIPOutputStream(bout)));

				// The symbol format writes the item stream into a second buffer first, because the
				// property bags gathered in objectsMap must come before it in the file.
				if (withSymbols) {
					ObjectList splitValues = null;
					if (shareProperties) {
						splitValues = dedupeItemStreams(minX);
					}
					// Version 9031, or 9032 with shared properties, matching the reserved value in
					// the header.
					int version = 9031;
					if (shareProperties) {
						version++;
					}
					ByteArrayOutputStream bout2 = new ByteArrayOutputStream(4096);
					CJDataOutputStream out = new CJDataOutputStream(bout2);

					IntObjectMap objectsMap = new IntObjectMap();
					writeItemsWithSymbols(out, version, objectsMap, shareProperties, minX, maxTextLength, includeAll);
					// The original property bags saved by dedupeItemStreams are put back on the
					// items that pass the same filter the item writers use.
					if (splitValues != null) {
						// restore the properties replaced while deduplicating
						int length = (children == null) ? (-1) : children.size();
						for (int i = 0; i < length; i++) {
							ShapeComponent shapeComponent = (ShapeComponent) children.get(i);
							if ((minX <= -1 || !(shapeComponent.getLeft() < minX))
									&& (maxTextLength <= 0 || !(shapeComponent instanceof CellShape)
											|| ((CellShape) shapeComponent).getText().length() <= maxTextLength)
									&& (includeAll || !shapeComponent.isNoPrint()
											&& ShapeExporter2.isRenderable(shapeComponent, document.getViewer().getOptions().getExportOptions().getDisplayMode()))) {
								shapeComponent.props = (PropertyBag) splitValues.elementAt(i);
							}
						}
					}

					// Two leading ints, the bag count and the bags come before the item stream;
					// readPageFromStream reads them back in this order.
					fout.writeInt(0);
					fout.writeInt(1);
					fout.writeInt(objectsMap.size());
					EntryIterator iter1 = objectsMap.entries().iterator();
					while (iter1.hasNext()) {
						ShapeComponent.writeProperties((PropertyBag) iter1.next().getValue(), fout, version);
					}

					out.flush();
					bout2.writeTo(fout);
				} else {
					writeItems(fout, shareProperties, minX, maxTextLength, includeAll);
				}
			}

			fout.close();

			byte[] buf = bout.toByteArray();
			fos.write(buf, 0, buf.length);

			if (size != null) {
				size.value += buf.length;
			}

		} catch (IOException e) {
			throw new StreamException(e);
		} finally {
			// Unless the memory file API is in use, size is finally replaced by the length of the
			// file at path.
			try {
				fos.close();
				if ((size != null) && (OZReportAPI.isMemFileAPI() == false)) {
					size.value = (int) new VirtualFile(path).length();
				}
			} catch (IOException io) {
			}
		}
	}

	// shares identical property bags between items and returns the original ones
	public ObjectList dedupeItemStreams(int minX) {
		if (isSaved()) {
			return null;
		}

		setSaved(true);

		int version = 9031;
		int length = (children == null) ? (-1) : children.size();
		ObjectList newList = new ObjectList(PropertyBag.class);
		newList.ensureCapacity(length);

		ByteArrayOutputStream bout = new ByteArrayOutputStream(4096);
		CJDataOutputStream out = new CJDataOutputStream(bout);

		StringMap writtenValues = new StringMap();
		for (int i = 0; i < length; i++) {
			ShapeComponent shapeComponent = (ShapeComponent) children.get(i);
			// Items left of minX are skipped when minX is above -1, leaving their slot in the
			// returned list unset.
			if ((minX > -1) && (shapeComponent.getLeft() < minX)) {
				continue;
			}
			PropertyBag prop = shapeComponent.props;
			newList.set(i, prop);

			bout.reset();
			// Each bag is serialized alone, and its Base64 text serves as the key for spotting
			// identical bags.
			ShapeComponent.writeProperties(prop, out, version);

			String content = Base64Encoder.encode(bout.toByteArray());
			if (content.length() > 0) {
				// An identical earlier bag is shared; a new one, or one that serializes to
				// nothing, is replaced by its nearest ancestor that has its own properties.
				if (writtenValues.containsKey(content)) {
					prop = (PropertyBag) writtenValues.get(content);
				} else {
					while ((prop.getParent() != null) && ((prop.ownProps == null) || (prop.ownProps.size() < 1))) {
						prop = prop.getParent();
					}

					writtenValues.put(content, prop);
				}
			} else {
				while ((prop.getParent() != null) && ((prop.ownProps == null) || (prop.ownProps.size() < 1))) {
					prop = prop.getParent();
				}
			}

			shapeComponent.props = prop;
		}

		return newList;
	}

	/**
	 * Writes the item count and then each item as type code, item data and selected flag; with
	 * keepItems false the page is reset afterwards, which swaps its content out to the file. A
	 * detached page just gets its stream closed.
	 */
	public void writeItems(CJDataOutputStream fout, boolean keepItems, int minX, int maxTextLength, boolean includeAll) {
		if (fout == null) {
			return;
		}

		if (isDetached()) {
			try {
				fout.close();
			} catch (IOException ignore_enx) {
				ReportableException.printStackTrace_Debug(ignore_enx);
			}

			return;
		}

		try {
			int i;
			int count = 0;
			int length = (children == null) ? (-1) : children.size();
			ShapeComponent shapeComponent;
			// A first pass counts the items that will be written, because the count must come
			// before them.
			for (i = 0; i < length; i++) {
				shapeComponent = (ShapeComponent) children.get(i);
				// Filter: items left of minX are dropped when minX is set, cells with text longer
				// than maxTextLength are dropped when it is positive, and unless includeAll,
				// no-print or non-renderable items in the export display mode are dropped.
				if ((minX <= -1 || !(shapeComponent.getLeft() < minX))
						&& (maxTextLength <= 0 || !(shapeComponent instanceof CellShape) || ((CellShape) shapeComponent).getText().length() <= maxTextLength)
						&& (includeAll || !shapeComponent.isNoPrint()
								&& ShapeExporter2.isRenderable(shapeComponent, document.getViewer().getOptions().getExportOptions().getDisplayMode()))) {
					count++;
				}
			}

			fout.writeInt(count);

			for (i = 0; i < length; i++) {
				shapeComponent = (ShapeComponent) children.get(i);
				if ((minX == -1 || !(shapeComponent.getLeft() < minX))
						&& (maxTextLength <= 0 || !(shapeComponent instanceof CellShape) || ((CellShape) shapeComponent).getText().length() <= maxTextLength)
						&& (includeAll || !shapeComponent.isNoPrint()
								&& ShapeExporter2.isRenderable(shapeComponent, document.getViewer().getOptions().getExportOptions().getDisplayMode()))) {
					// The owning document's id goes into the high byte, which the readers decode
					// back into a document index.
					int classType = shapeComponent.getTypeCode() | (shapeComponent.document.docId << 24);
					fout.writeInt(classType);

					shapeComponent.writeTo(fout, 9031);

					if (selection != null) {
						boolean isSelected = false;

						for (int j = 0; j < selection.size(); j++) {
							if ((ShapeComponent) selection.get(j) == shapeComponent) {
								isSelected = true;
							}
						}

						fout.writeBoolean(isSelected);
					} else {
						fout.writeBoolean(false);
					}
				}
			}

			fout.flush();
			if (fout != null) {
				try {
					fout.close();
				} catch (Throwable t) {
					ReportableException.printStackTrace_Debug(t);
				}
			}
		} catch (Exception e) {
			if (fout != null) {
				try {
					fout.close();
				} catch (Throwable ig_t) {
				}
			}

			ReportableException.printStackTrace_Debug(e);
			OZ.SEND_ERROR(fileBase + " write error!!");
			OZ.SEND_ERROR(e.getMessage());
		} catch (Throwable e) {
			if (fout != null) {
				try {
					fout.close();
				} catch (Throwable ig_t) {
				}
			}

			OZ.SEND_ERROR(fileBase + " write error!!");
		}

		if (keepItems == false) {
			resetPage();
		}
	}

	/**
	 * Same count-then-items layout as writeItems, but every item's properties are collected into
	 * objectsMap; the stream stays open because writePageFile still needs its buffer.
	 */
	public void writeItemsWithSymbols(CJDataOutputStream stream, int version, IntObjectMap objectsMap, boolean keepItems, int minX, int maxTextLength,
			boolean includeAll) {
		if ((stream == null) || (objectsMap == null)) {
			return;
		}

		if (isDetached()) {
			return;
		}

		try {
			int i;
			int count = 0;
			int length = (children == null) ? (-1) : children.size();
			ShapeComponent shapeComponent;
			for (i = 0; i < length; i++) {
				shapeComponent = (ShapeComponent) children.get(i);
				if ((minX <= -1 || !(shapeComponent.getLeft() < minX))
						&& (maxTextLength <= 0 || !(shapeComponent instanceof CellShape) || ((CellShape) shapeComponent).getText().length() <= maxTextLength)
						&& (includeAll || !shapeComponent.isNoPrint()
								&& ShapeExporter2.isRenderable(shapeComponent, document.getViewer().getOptions().getExportOptions().getDisplayMode()))) {
					count++;
				}
			}

			stream.writeInt(count);

			for (i = 0; i < length; i++) {
				shapeComponent = (ShapeComponent) children.get(i);
				if ((minX <= -1 || !(shapeComponent.getLeft() < minX))
						&& (maxTextLength <= 0 || !(shapeComponent instanceof CellShape) || ((CellShape) shapeComponent).getText().length() <= maxTextLength)
						&& (includeAll || !shapeComponent.isNoPrint()
								&& ShapeExporter2.isRenderable(shapeComponent, document.getViewer().getOptions().getExportOptions().getDisplayMode()))) {
					int classType = shapeComponent.getTypeCode() | (shapeComponent.document.docId << 24);
					stream.writeInt(classType);

					shapeComponent.writeTo(stream, objectsMap, version);

					if (selection != null) {
						boolean isSelected = false;

						for (int j = 0; j < selection.size(); j++) {
							if ((ShapeComponent) selection.get(j) == shapeComponent) {
								isSelected = true;
							}
						}

						stream.writeBoolean(isSelected);
					} else {
						stream.writeBoolean(false);
					}
				}
			}

		} catch (Exception e) {
			OZ.SEND_ERROR(fileBase + " write error!!");
			OZ.SEND_ERROR(e.getMessage());
		} catch (Throwable e) {
			OZ.SEND_ERROR(fileBase + " write error!!");
		}

		if (keepItems == false) {
			resetPage();
		}
	}

	/**
	 * Swaps an attached page's items out to its page file: pages with unwritten changes, or
	 * without a file yet, are written (which also empties them), and pages whose file already
	 * exists are only emptied.
	 */
	public void setPageState(boolean compressed, boolean withSymbols) {
		if (isDetached()) {
			return;
		}

		// With an export target set no file is written; a hidden page is just emptied.
		if (document.exportTarget != null) {
			if (isHidden()) {
				resetPage();
			}
			return;
		}

		String filename;
		if (compressed) {
			filename = fileBase + ".opz";
		} else {
			filename = fileBase + ".opg";
		}

		if (isOnDisk()) {
			writePageFile(filename, compressed, false, withSymbols, null, -1, -1, true, null);
			setOnDisk(false);
		} else if (new VirtualFile(filename).exists()) {
			resetPage();
		} else {
			writePageFile(filename, compressed, false, withSymbols, null, -1, -1, true, null);
			setOnDisk(false);
		}
	}

	public void reloadPage(int totalPages, boolean compressed, boolean reportMode) {
		if (!isDetached()) {
			return;
		}
		String filename;
		if (compressed) {
			filename = fileBase + ".opz";
		} else {
			filename = fileBase + ".opg";
		}
		reloadPageFrom(totalPages, filename, reportMode);
	}

	/**
	 * Reloads a detached page from path; any failure to read the file or its header is reported,
	 * page numbers are refreshed, and the page is left attached but empty.
	 */
	public void reloadPageFrom(int totalPages, String path, boolean reportMode) {
		if (!isDetached()) {
			return;
		}
		boolean compressed = false;
		OZByteArray data;
		int version;
		try {
			try {
				data = OZ.readFile(path);
			} catch (IOException e) {
				ReportableException.printStackTrace_Debug(e);
				OZ.SEND_ERROR(fileBase + " read error!!");
				if (reportMode) {
					updatePageFields(totalPages);
				}
				setDetached(false);
				return;
			}
			TaggedBlock headerBlock = new TaggedBlock("");
			// A header read of 0 counts as a failure.
			if (headerBlock.read(data) == 0) {
				OZ.SEND_ERROR(fileBase + " read error!!");
				updatePageFields(totalPages);
				setDetached(false);
				return;
			}
			if (OZ.compare(headerBlock.getTag(), "OPZ") == 0) {
				compressed = true;
			}
			version = headerBlock.getHeader().type * 1000 + headerBlock.getHeader().revision * 100 + headerBlock.getHeader().flags * 10
					+ headerBlock.getHeader().reserved;
		} catch (Exception e) {
			ReportableException.printStackTrace_Debug(e);
			OZ.SEND_ERROR(fileBase + " read error!!");
			OZ.SEND_ERROR(e.getMessage());
			updatePageFields(totalPages);
			setDetached(false);
			return;
		} catch (Throwable e) {
			ReportableException.printStackTrace_Debug(e);
			OZ.SEND_ERROR(fileBase + " read error!!");
			updatePageFields(totalPages);
			setDetached(false);
			return;
		}
		if (compressed) {
			CJDataInputStream fin = null;
			try {
				// Versions above 3013 have a gzip body; older ones use a framed stream.
				if (version > 3013) {
					try {
						fin = new CJDataInputStream(new BufferedInputStream(new GZIPInputStream(new OZByteArrayInputStream(data))));
					} catch (IOException e) {
						throw new StreamException(e);
					}
				} else {
					fin = new CJDataInputStream(new FramedInputStream(new OZByteArrayInputStream(data)));
				}
				readPageFromStream(totalPages, fin, version, false, reportMode);
			} finally {
				if (fin != null) {
					try {
						fin.close();
					} catch (IOException e) {
					}
				}
			}
		} else {
			CJDataInputStream fin = null;
			try {
				fin = new CJDataInputStream(new OZByteArrayInputStream(data));
				readPageFromStream(totalPages, fin, version, false, reportMode);
			} finally {
				if (fin != null) {
					try {
						fin.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	public String getOpgFileName() {
		return fileBase + ".opg";
	}

	/**
	 * Writes the page file only when it is missing, with shared properties and symbols, which
	 * keeps the items in memory; otherwise size receives the existing file's length.
	 */
	public String ensurePageFile(boolean compressed, IntRef size, int minX, int maxTextLength, boolean includeAll) {
		String filename;
		if (compressed) {
			filename = fileBase + ".opz";
		} else {
			filename = fileBase + ".opg";
		}
		VirtualFile file = new VirtualFile(filename);
		if (!file.exists()) {
			writePageFile(filename, compressed, true, true, size, minX, maxTextLength, includeAll, null);
		} else if (size != null) {
			size.value = (int) file.length();
		}
		return filename;
	}

	public String getFileBase() {
		return fileBase;
	}

	/**
	 * Writes a gzip info file at <path>/endpageinfo/<id/1000>/<id>.data holding version 1007, the
	 * printed page and then the page state.
	 */
	public void setEndPageInfo(String path, int printedPage, boolean itemsChanged) {
		CJDataOutputStream fout = null;

		try {
			String target = path + "/endpageinfo/" + Integer.toString(pageId / 1000);
			addAlias(target, pageId);

			fout = new CJDataOutputStream(new BufferedOutputStream(new GZIPOutputStream(new VirtualFileOutputStream(target + "/" + pageId + ".data"))));

			int version = 1007;
			fout.writeInt(version);
			fout.writeInt(printedPage);
			writePageState(fout, version, itemsChanged);
		} catch (IOException e) {
			throw new StreamException(e);
		} finally {
			try {
				if (fout != null) {
					fout.close();
				}
			} catch (Throwable ig) {
			}
		}
	}

	/**
	 * Points fileBase at the ingpages or endpages folder and writes the header info file into
	 * ingpageinfo with version 1008; an in-progress page then writes or drops its items.
	 */
	public void setPageTitle(String path, boolean inProgress) {
		CJDataOutputStream fout = null;

		try {
			if (inProgress) {
				fileBase = path + "/ingpages/" + Integer.toString(pageId / 1000);
			} else {
				fileBase = path + "/endpages/" + Integer.toString(pageId / 1000);
			}
			addAlias(fileBase, pageId);
			fileBase += "/" + pageId;

			String source = path + "/ingpageinfo/" + Integer.toString(pageId / 1000);
			addAlias(source, pageId);

			fout = new CJDataOutputStream(new BufferedOutputStream(new GZIPOutputStream(new VirtualFileOutputStream(source + "/" + pageId + ".data"))));
			int version = 1008;
			fout.writeInt(version);
			writeSaveHeader(fout, version);
		} catch (IOException e) {
			throw new StreamException(e);
		} finally {
			try {
				if (fout != null) {
					fout.close();
				}
			} catch (Throwable ignore_enx) {
			}
		}

		if (inProgress) {
			setPageState(true, true);
		}
	}

	/**
	 * The field order must stay in step with loadPage (document id, layout index, band index) and
	 * readPageState (the rest).
	 */
	public void writeSaveHeader(CJDataOutputStream fout, int version) throws IOException {
		fout.writeInt(layout.getOwner().docId);
		fout.writeInt(layout.getIndex());
		fout.writeInt(layout.getBandIndex());

		fout.writeInt(pageTop);
		fout.writeInt(printedPage);
		fout.writeInt(stateFlags);
		fout.writeInt(pendingRotation);
		fout.writeBoolean(false);
		fout.writeInt(layoutId);
		fout.writeInt(pageTemplateId);
		fout.writeInt(contentWidth);
		fout.writeBoolean(isRightSet());
		fout.writeBoolean(isBottomSet());
		fout.writeInt(viewX);
		fout.writeInt(contentScale);
		fout.writeInt(leftBound);
		fout.writeInt(pageNumber);
		fout.writeInt(pageSerial);

		// The page item is written only when it is dirty, behind a flag readPageState checks from
		// version 1008 on.
		if ((layout != null) && layout.dirty) {
			fout.writeBoolean(true);
			layout.writeTo(fout, version);
		} else {
			fout.writeBoolean(false);
		}
	}

	/**
	 * Clears all dirty bits and writes the state in the order readPageSettings reads it; the flag
	 * read back as hasItems is the negation of brandNew.
	 */
	public void writePageState(CJDataOutputStream fout, int version, boolean brandNew) throws IOException {
		dirtyFlags = 0;
		fout.writeInt(printedPage);
		fout.writeInt(viewX);
		fout.writeInt(contentScale);
		fout.writeInt(marginLeft);
		fout.writeInt(marginTop);
		fout.writeInt(leftBound);
		fout.writeInt(pageNumber);
		fout.writeInt(pageSerial);
		OZ.writeFloat(fout, (float) dragOffsetX);
		OZ.writeFloat(fout, (float) dragOffsetY);

		if (settings != null) {
			fout.writeBoolean(true);
			settings.writeTo(fout, version);
		} else {
			fout.writeBoolean(false);
		}

		if (expression != null) {
			fout.writeBoolean(true);
			fout.writeUTF2(formulaText(false));
		} else {
			fout.writeBoolean(false);
		}

		fout.writeInt(pageSection);
		fout.writeInt(viewY);
		fout.writeBoolean(isRightSet());
		fout.writeBoolean(isBottomSet());
		fout.writeInt(getHighlightColor());
		fout.writeBoolean(!brandNew);
		fout.writeInt(pageRevision);
	}

	/**
	 * Restores the fields writeSaveHeader wrote, each newer block only for higher sub-versions;
	 * stateFlags is replaced whole, and fileBase is rebuilt under ingpages or endpages.
	 */
	public void readPageState(CJDataInputStream fin, int subVersion, boolean inProgress, int id) throws IOException {
		this.pageId = id;
		// viewX and viewY start from the id and width and are overwritten when version 1005 data
		// is present.
		viewX = this.pageId;
		pageTop = fin.readInt();
		printedPage = fin.readInt();
		stateFlags = fin.readInt();
		pendingRotation = fin.readInt();
		fin.readBoolean();
		layoutId = fin.readInt();

		if (subVersion >= 1003) {
			pageTemplateId = fin.readInt();

			if (subVersion >= 1004) {
				contentWidth = fin.readInt();
				viewY = contentWidth;

				setRightSet(fin.readBoolean());
				setBottomSet(fin.readBoolean());

				if (subVersion >= 1005) {
					viewX = fin.readInt();
					contentScale = fin.readInt();
					leftBound = fin.readInt();
					pageNumber = fin.readInt();
					pageSerial = fin.readInt();

					if (subVersion >= 1008 && fin.readBoolean()) {
						layout.readFrom(fin, subVersion);
					}
				}
			}
		}

		if (inProgress) {
			fileBase = SessionState.current().mainDir + "/docs/" + pageTop + "/ingpages/" + Integer.toString(id / 1000);
		} else {
			fileBase = SessionState.current().mainDir + "/docs/" + pageTop + "/endpages/" + Integer.toString(id / 1000);
		}

		addAlias(fileBase, id);
		fileBase += "/" + id;
	}

	/**
	 * Reads what writePageState wrote, gated by version, and returns whether the page has items
	 * (true for files older than 1005).
	 */
	public boolean readPageSettings(CJDataInputStream fin, int typeFlags) throws IOException {
		boolean hasItems = true;

		dirtyFlags = 0;

		printedPage = fin.readInt();
		viewX = fin.readInt();
		contentScale = fin.readInt();
		marginLeft = fin.readInt();
		marginTop = fin.readInt();
		leftBound = fin.readInt();
		pageNumber = fin.readInt();
		pageSerial = fin.readInt();

		dragOffsetX = OZ.readFloat(fin);
		dragOffsetY = OZ.readFloat(fin);

		if (fin.readBoolean()) {
			settings = new PageSettings();
			settings.readFrom(fin, typeFlags);
		} else {
			settings = null;
		}

		if (typeFlags >= 1002) {
			if (fin.readBoolean()) {
				// setFormula marks the formula bit again, so from version 1002 on dirtyFlags is
				// non-zero after this method even though it was cleared above.
				setFormula(fin.readUTF2(), false);
			} else {
				setFormula("", false);
			}

			if (typeFlags >= 1003) {
				pageSection = fin.readInt();
				viewY = fin.readInt();
				setRightSet(fin.readBoolean());
				setBottomSet(fin.readBoolean());

				if (typeFlags >= 1004) {
					setHighlightColor(fin.readInt());

					if (typeFlags >= 1005) {
						hasItems = fin.readBoolean();
						if (typeFlags >= 1006) {
							pageRevision = fin.readInt();
						}
					}
				}
			}
		}

		return hasItems;
	}

	/**
	 * Reads the document index (from version 1006), the layout index and the section (from 1002),
	 * loads missing documents and attachment layouts, then builds the page on that layout's paper
	 * and restores its state.
	 */
	public static ReportPage loadPage(int pageId, ShapeState pool, CJDataInputStream fin, int typeFlags, boolean inProgress) throws IOException {
		int documentIndex = 0;
		if (typeFlags >= 1006) {
			documentIndex = fin.readInt();
		}
		int layoutIndex = fin.readInt();
		int sectionId = 0;
		if (typeFlags >= 1002) {
			sectionId = fin.readInt();
		}

		ShapeDocument document = null;

		// Documents are loaded one by one until the index exists or a load returns null.
		if (pool.children.count() <= documentIndex) {
			do {
				if (pool.children.count() > documentIndex) {
					break;
				}

				document = ShapeDocument.load(pool);
			} while (document != null);
		} else {
			document = (ShapeDocument) pool.children.elementAt(documentIndex);
		}

		if (document.getChildren().count() <= layoutIndex) {
			loadAttachmentReport(document, layoutIndex);
		}

		PageItem layout = ((ShapeLayout) document.getChildren().get(layoutIndex)).getPaper(sectionId);

		ReportPage report = new ReportPage(document, document, layout, false);
		report.readPageState(fin, typeFlags, inProgress, pageId);

		return report;
	}

	/**
	 * Loads attachment layouts in index order by recursing first: with one layout loaded and index
	 * 3 needed, files 1, 2 and 3 are read in that order. Errors are rethrown as they are and other
	 * failures are wrapped.
	 */
	private static void loadAttachmentReport(ShapeDocument document, int index) {
		if (document.getChildren().count() <= index - 1) {
			loadAttachmentReport(document, index - 1);
		}

		CJDataInputStream fin = null;

		try {
			String savePath = SessionState.current().mainDir + "/docs/" + document.getViewer().getDocumentId();

			fin = new CJDataInputStream(new BufferedInputStream(new GZIPInputStream(new VirtualFileInputStream(savePath + "/attachment_report_" + index
					+ "_" + document.docId + ".data"))));
			int size = fin.readInt();

			document.getChildren().add(document.readElement(fin, size));
		} catch (Error err) {
			throw err;
		} catch (Throwable t) {
			throw new ReportableException(t);
		} finally {
			try {
				if (fin != null) {
					fin.close();
				}
			} catch (Throwable ig) {
			}
		}
	}

	/**
	 * Bits: 1 layout, 2 content, 4 settings, 8 formula; writePageState and readPageSettings clear
	 * them all.
	 */
	private int dirtyFlags = 0;

	/**
	 * True when any dirty bit is set.
	 */
	public boolean isPrinted() {
		return (dirtyFlags != 0);
	}

	private void markDirtyLayout() {
		dirtyFlags |= 1;
	}

	private void markDirtyContent() {
		dirtyFlags |= 2;
	}

	private void markDirtySettings() {
		dirtyFlags |= 4;
	}

	private void markDirtyFormula() {
		dirtyFlags |= 8;
	}

	/**
	 * In export mode 1048592 a detached page is reloaded from its compressed file using the
	 * document's page count.
	 */
	public void refreshIfNeeded() {
		if (SessionState.current().exportMode == 1048592 && isDetached()) {
			reloadPage(document.getPageCount(), true, true);
		}
	}

	/**
	 * Removes canvas shapes from the back so indexes still to be visited stay valid; the header
	 * flag is cleared even when nothing was removed.
	 */
	public boolean removeSpecialItems() {
		boolean removed = false;
		for (int i = children.size() - 1; i >= 0; i--) {
			if (ShapeTypes.isCanvasShape(((ShapeComponent) children.elementAt(i)).getTypeCode())) {
				children.remove(i);
				removed = true;
			}
		}
		setHeaderSet(false);
		return removed;
	}

	/**
	 * Returns true when the item may be shown: every non-canvas shape does, and a canvas shape
	 * does unless the display mode of the given output (or, for other outputs, the default export
	 * mode) is 4096; value 4351 shows it regardless of the default.
	 */
	private boolean isHiddenByMode(ShapeComponent p, int mode) {
		if (ShapeTypes.isCanvasShape(p.getTypeCode()) == false) {
			return true;
		}
		ViewerContext e = document.getViewer().getOptions();
		if (mode == 0) {
			if (e.getScreenOptions().getDisplayMode() == 4096) {
				return false;
			}
		} else {
			int value = 4096;
			if (mode == 1) {
				value = e.getPrintOptions().getDisplayMode();
			} else if (mode == 2) {
				value = e.getPreviewOptions().getDisplayMode();
			} else if (mode == 3) {
				value = e.getFormOptions().getDisplayMode();
			} else if (mode == 4) {
				value = e.getExportOptions().getDisplayMode();
			} else if (mode == 6) {
				value = e.getPdfOptions().getDisplayMode();
			} else if (mode == 7) {
				value = e.getImageOptions().getDisplayMode();
			}
			if (value == 4096) {
				return false;
			}
			if (value == 4351) {
				return true;
			}

			if (e.getExportSettings().getDefaultDisplayMode() == 4096) {
				return false;
			}
		}

		return true;
	}

	// true when the item is skipped for the given output mode
	private boolean isItemHidden(ShapeComponent p, int layoutType, int pageNo) {
		if (layoutType == 0) {
			if (p.isVisible()) {
				if (isHiddenByMode(p, layoutType) == true) {
					return false;
				}
			}
		} else if (layoutType == 1) {
			if (!p.isNoPrint() && !p.isHidden()) {
				if (isHiddenByMode(p, layoutType) == true) {
					return false;
				}
			}
		} else if (layoutType == 2) {
			if (!p.isHidden()) {
				if (isHiddenByMode(p, layoutType) == true) {
					return false;
				}
			}
		} else if (layoutType == 3) {
			if (!p.isHidden()) {
				if (isHiddenByMode(p, layoutType) == true) {
					return false;
				}
			}
			// In form mode with editable forms, a read-only text field (type 54) is drawn even
			// when the test above would skip it.
			if (Environment.s_beForm) {
				if ((p.document.getViewer().getOptions().getFormOptions().isFormEditable()) && (p.getTypeCode() == 54)
						&& (((TextFieldShape) p).isReadOnly()) == true) {
					return false;
				}
			}
		} else if (layoutType == 4) {
			if (!p.isHidden()) {
				if (isHiddenByMode(p, layoutType) == true) {
					return false;
				}
			}
		} else if (layoutType == 5) {
			if (!p.isHiddenOnPage(pageNo)) {
				return false;
			}
		} else if (layoutType == 6) {
			if (!p.isHidden()) {
				if (isHiddenByMode(p, layoutType) == true) {
					return false;
				}
			}
		} else if (layoutType == 7) {
			if (!p.isHidden()) {
				if (isHiddenByMode(p, layoutType) == true) {
					return false;
				}
			}
		} else if (layoutType == 8) {
			if (!p.isHiddenOnPage(pageNo)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Grouped cells draw only background and content here, since drawGroup draws their shared
	 * borders afterwards.
	 */
	public void render(BaseCanvas canvas, ShapeComponent item, boolean inGroup, int index) {
		if (inGroup) {
			((CellShape) item).drawBackground(canvas, item.getLeft(), item.getTop());
			((CellShape) item).paintContent(canvas, item.getLeft(), item.getTop());
		} else {
			item.paint(canvas);
		}
	}

	public void drawItems(int pageNo, BaseCanvas canvas, ShapeRenderer renderer, int layoutType) {
		drawItems(pageNo, canvas, renderer, layoutType, null);
	}

	/**
	 * Draws visible, unclipped items through renderer and then the pen ink; without a clip
	 * rectangle, items lying entirely left of or above the origin are skipped.
	 */
	public void drawItems(int pageNo, BaseCanvas canvas, ShapeRenderer renderer, int layoutType, Rect clip) {
		if ((getPageTemplateId() >= 0) && (canvas instanceof PageRenderer)) {
			PageItem pl = getLayout();
			((PdfPageShape) document.getChildren().elementAt(pl.getIndex())).updateRenderedPage(this, (PageRenderer) canvas);
		}

		ShapeComponent shapeComponent = null;
		int numItems = children.length();
		// In cell-group mode, grouped cells are gathered into one ShapeGroup per angle, placed
		// where the first member stood, and drawn together through drawGroup.
		if (document.settings.cellGroupMode == false) {
			for (int i = 0; i < numItems; i++) {
				ShapeComponent child = (ShapeComponent) children.get(i);

				if (isItemHidden(child, layoutType, pageNo)) {
					continue;
				}
				if (clip != null) {
					if (child.intersectsRect(clip) == false) {
						continue;
					}
				} else {
					if (child.getLeft() + child.getWidth() < 0) {
						continue;
					}

					if (child.getTop() + child.getHeight() < 0) {
						continue;
					}
				}

				renderer.render(canvas, child, false, i);
			}
		} else {
			ObjectList extraChildren = new ObjectList(ShapeComponent.class);
			IntList indices = new IntList();

			IntObjectMap styleMap = new IntObjectMap();

			for (int i = 0; i < numItems; i++) {
				shapeComponent = (ShapeComponent) children.get(i);
				if (isItemHidden(shapeComponent, layoutType, pageNo)) {
					continue;
				}
				if (clip != null) {
					if (shapeComponent.intersectsRect(clip) == false) {
						continue;
					}
				} else {
					if (shapeComponent.getLeft() + shapeComponent.getWidth() < 0) {
						continue;
					}

					if (shapeComponent.getTop() + shapeComponent.getHeight() < 0) {
						continue;
					}
				}

				if (shapeComponent.getTypeCode() == 44 || (ShapeTypes.isControlType(shapeComponent.getTypeCode()))) {
					ShapeBounds style = ((CellShape) shapeComponent).getBorderStyle();
					if ((style != null) && ((style.angle & 0xFF000000) != 0)) {
						ShapeGroup group;
						if (!styleMap.containsKey(style.angle)) {
							group = new ShapeGroup(this);
							group.setTypeCode(56);
							group.groupId = style.angle;

							extraChildren.append(group);
							// Groups carry index -1; their members keep their own indexes in
							// itemIndices.
							indices.add(-1);

							styleMap.put(style.angle, group);
						} else {
							group = (ShapeGroup) styleMap.get(style.angle);
						}
						group.addChild(shapeComponent);

						group.itemIndices.append(i);

						// The group's column and row range grows to cover each member's span.
						group.minCol = OZ.minInt(group.minCol, style.top);
						group.minRow = OZ.minInt(group.minRow, style.left);

						group.maxCol = OZ.maxInt(group.maxCol, style.top + style.bottom);
						group.maxRow = OZ.maxInt(group.maxRow, style.left + style.right);
						continue;
					}
				}
				extraChildren.append(shapeComponent);
				indices.add(i);
			}
			try {
				for (int i = 0; i < extraChildren.length(); i++) {
					shapeComponent = (ShapeComponent) extraChildren.get(i);
					if (shapeComponent.getTypeCode() != 56) {
						renderer.render(canvas, shapeComponent, false, indices.get(i));
						continue;
					}
					drawGroup(canvas, renderer, (ShapeGroup) shapeComponent);
				}
			} catch (BarcodeException ex) {
				// For the missing-font error, the viewer's font and the item's font are added to
				// the message.
				String errorMsg = ex.getMessage();
				if (shapeComponent != null
						&& OZ.compare(ex.getMessage(), "The font is not installed or the font set in the component does not support the character.") == 0) {
					String viewerFont = shapeComponent.document.getViewer().getOptions().getFontSettings("").getFontName();
					errorMsg = errorMsg + "\r\n(" + viewerFont + " > " + ((ShapeBase) shapeComponent).getFontName() + ")";
				}

				throw new BarcodeException(errorMsg);
			}
		}

		if (penData == null) {
			return;
		}

		// The ink colour depends on the output; type 8 uses a fixed colour whose alpha stays 0,
		// and output types without a case leave it 0, so no ink is drawn.
		int color = 0;
		switch (layoutType) {
		case 0:
			color = document.getViewer().getOptions().getScreenOptions().getHighlightColor();
			break;
		case 1:
			color = document.getViewer().getOptions().getPrintOptions().getHighlightColor();
			break;
		case 3:
			color = document.getViewer().getOptions().getFormOptions().getHighlightColor();
			break;
		case 4:
			color = document.getViewer().getOptions().getExportOptions().getHighlightColor();
			break;
		case 6:
			color = document.getViewer().getOptions().getPdfOptions().getHighlightColor();
			break;
		case 7:
			color = document.getViewer().getOptions().getImageOptions().getHighlightColor();
			break;
		case 8:
			color = 16711680;
			break;
		default:
			break;
		}

		if (color > 0) {
			GraphicsCommand graphics = new GraphicsCommand(penData);
			int alpha = 0;
			if (color != 16711680) {
				// Alpha is the colour's upper 16 bits, and only a positive colour draws at all.
				alpha = color >>> 16;
			}
			graphics.setAlpha(alpha);

			graphics.setOutput(canvas);
			graphics.writeDocument();
		}
	}

	// draws the cells of a merged group and then their shared border lines
	private void drawGroup(BaseCanvas canvas, ShapeRenderer renderer, ShapeGroup group) {
		// Groups with no column or row extent draw nothing.
		if (group.maxCol <= group.minCol || group.maxRow <= group.minRow) {
			return;
		}

		ObjectList cellCollection = group.getChildren();
		int len = cellCollection.size();

		CellShape cell = null;
		// cellMap has one slot per grid position: index (col - minCol) * (maxRow - minRow) + (row
		// - minRow), so with width 3 a cell at column 1, row 2 fills slot 5.
		ObjectList cellMap = new ObjectList(CellShape.class, (group.maxCol - group.minCol) * (group.maxRow - group.minRow));

		double left = -Double.MAX_VALUE;
		double top = -Double.MAX_VALUE;

		try {
			for (int i = 0; i < len; i++) {
				cell = (CellShape) cellCollection.get(i);
				renderer.render(canvas, cell, true, group.itemIndices.get(i));
				ShapeBounds style = cell.getBorderStyle();

				for (int j = 0; j < style.bottom; j++) {
					for (int k = 0; k < style.right; k++) {
						cellMap.put((style.top - group.minCol + j) * (group.maxRow - group.minRow) + style.left - group.minRow + k, cell);
					}
				}
				// Cells on the first column line give the horizontal clip value and those on the
				// first row line the vertical one; either stays 0 when no cell touches that line.
				if (style.top == group.minCol) {
					left = OZ.maxDouble(left, cell.getLeft());
				}
				if (style.left == group.minRow) {
					top = OZ.maxDouble(top, cell.getTop());
				}
			}

			if (left == -Double.MAX_VALUE) {
				left = 0;
			}
			if (top == -Double.MAX_VALUE) {
				top = 0;
			}
		} catch (ReportableException ex) {
			cellMap.dispose();
			cellMap = null;

			String errorMsg = ex.getMessage();
			if (cell != null
					&& OZ.compare(ex.getMessage(), "The font is not installed or the font set in the component does not support the character.") == 0) {
				String viewerFont = cell.document.getViewer().getOptions().getFontSettings("").getFontName();
				errorMsg = errorMsg + "\r\n(" + viewerFont + " > " + cell.getFontName() + ")";
			}

			throw new BarcodeException(errorMsg);
		}

		ObjectList borders = new ObjectList(SortKey.class);

		for (int i = 0; i < len; i++) {
			cell = (CellShape) cellCollection.get(i);
			// Cells with hidden borders give no border pieces.
			if (cell.isBorderHidden()) {
				continue;
			}

			cell.collectBorders(cellMap, group.minCol, group.minRow, group.maxCol, group.maxRow, borders, i);
		}

		cellMap.dispose();
		cellMap = null;

		// Border pieces are sorted before drawing; pinned (zero width) pieces are skipped. Horizontal
		// sides 1 and 2 clip against the group's top and others against its left edge.
		SortKey.sortRange(borders, 0, borders.length() - 1);

		len = borders.count();

		for (int i = 0; i < len; i++) {
			SortKey border = (SortKey) borders.elementAt(i);
			if (border.pinned) {
				continue;
			}

			double cliptop;
			if (border.kind != 1 && border.kind != 2) {
				cliptop = left;
			} else {
				cliptop = top;
			}
			canvas.drawSpacedBars(border.kind, border.x, border.y, border.width, border.height, border.sumValue, border.maxValue,
					border.avgValue, border.minValue, border.label, cliptop, border.rowIndex);
		}
	}

	/** Export and print settings kept per page (file naming, passwords, sheet layout, scaling). */
	static final class PageSettings {
		/**
		 * Every field starts as "" or its stated default, so getters never return null unless
		 * readFrom reads null.
		 */
		private String htmlPassword = "", mhtPassword = "", zipPassword = "", zipPrefix = "", zipPostfix = "";
		private String tiffEncode = "", tiffDpi = "", tiffJpgQuality = "", pdfUserPassword = "", pdfMasterPassword = "";
		private String namePrefix = "", namePostfix = "", exportPath = "", sheetName = "", printTitleRows = "";
		private String printTitleColumns = "", pageOrder = "", backgroundImage = "", title = "", fileName = "";
		private String documentName = "", headerText = "", footerText = "", leftText = "", rightText = "", watermark = "";
		/**
		 * Defaults: scale 100 and one page each for fit width and height.
		 */
		private int exportMask, scale = 100, fitToWidth = 1, fitToHeight = 1, horizontalCentering, verticalCentering;
		private boolean hasLayout, fitToPage, headerFlag, lineHeightFlag;

		String getHtmlPassword() { return htmlPassword; }
		void setHtmlPassword(String v) { htmlPassword = v; }
		String getMhtPassword() { return mhtPassword; }
		void setMhtPassword(String v) { mhtPassword = v; }
		String getZipPassword() { return zipPassword; }
		void setZipPassword(String v) { zipPassword = v; }
		String getZipPrefix() { return zipPrefix; }
		void setZipPrefix(String v) { zipPrefix = v; }
		String getZipPostfix() { return zipPostfix; }
		void setZipPostfix(String v) { zipPostfix = v; }
		void setTiffEncode(String v) { tiffEncode = v; }
		void setTiffDpi(String v) { tiffDpi = v; }
		void setTiffJpgQuality(String v) { tiffJpgQuality = v; }
		void setPdfUserPassword(String v) { pdfUserPassword = v; }
		void setPdfMasterPassword(String v) { pdfMasterPassword = v; }
		int getExportMask() { return exportMask; }
		void setExportMask(int v) { exportMask = v; }
		String getExportPath() { return exportPath; }
		void setExportPath(String v) { exportPath = v; }
		String getNamePrefix() { return namePrefix; }
		void setNamePrefix(String v) { namePrefix = v; }
		String getNamePostfix() { return namePostfix; }
		void setNamePostfix(String v) { namePostfix = v; }
		String getSheetName() { return sheetName; }
		void setSheetName(String v) { sheetName = v; }
		String getPrintTitleRows() { return printTitleRows; }
		void setPrintTitleRows(String v) { printTitleRows = v; }
		String getPrintTitleColumns() { return printTitleColumns; }
		void setPrintTitleColumns(String v) { printTitleColumns = v; }
		String getPageOrder() { return pageOrder; }
		void setPageOrder(String v) { pageOrder = v; }
		String getBackgroundImage() { return backgroundImage; }
		void setBackgroundImage(String v) { backgroundImage = v; }
		String getTitle() { return title; }
		void setTitle(String v) { title = v; }
		String getFileName() { return fileName; }
		void setFileName(String v) { fileName = v; }
		String getDocumentName() { return documentName; }
		void setDocumentName(String v) { documentName = v; }
		String getHeaderText() { return headerText; }
		String getFooterText() { return footerText; }
		String getLeftText() { return leftText; }
		String getRightText() { return rightText; }
		String getWatermark() { return watermark; }
		int getScale() { return scale; }
		void setScale(int v) { scale = v; }
		boolean isFitToPage() { return fitToPage; }
		void setFitToPage(boolean v) { fitToPage = v; }
		int getFitToWidth() { return fitToWidth; }
		void setFitToWidth(int v) { fitToWidth = v; }
		int getFitToHeight() { return fitToHeight; }
		void setFitToHeight(int v) { fitToHeight = v; }
		int getHorizontalCentering() { return horizontalCentering; }
		void setCenterHorizontally(int v) { horizontalCentering = v; }
		int getVerticalCentering() { return verticalCentering; }
		void setCenterVertically(int v) { verticalCentering = v; }
		/** True once a sheet layout (scaling, centering, titles) was given for the page. */
		boolean isCompressed() { return hasLayout; }
		void setHasLayout(boolean v) { hasLayout = v; }
		void setHeaderFlag(boolean v) { headerFlag = v; }
		/** Print on a new paper size (set through setLineHeightFlag). */
		boolean isFitWidth() { return lineHeightFlag; }
		void setLineHeightFlag(boolean v) { lineHeightFlag = v; }

		/**
		 * Writes 26 strings, then 6 ints, then 4 booleans; readFrom must read them back in exactly
		 * this order.
		 */
		void writeTo(CJDataOutputStream out, int version) throws IOException {
			String[] t = { htmlPassword, mhtPassword, zipPassword, zipPrefix, zipPostfix, tiffEncode, tiffDpi, tiffJpgQuality,
					pdfUserPassword, pdfMasterPassword, namePrefix, namePostfix, exportPath, sheetName, printTitleRows,
					printTitleColumns, pageOrder, backgroundImage, title, fileName, documentName, headerText, footerText,
					leftText, rightText, watermark };
			for (int i = 0; i < t.length; i++)
				out.writeUTF2(t[i]);
			int[] n = { exportMask, scale, fitToWidth, fitToHeight, horizontalCentering, verticalCentering };
			for (int i = 0; i < n.length; i++)
				out.writeInt(n[i]);
			out.writeBoolean(hasLayout);
			out.writeBoolean(fitToPage);
			out.writeBoolean(headerFlag);
			out.writeBoolean(lineHeightFlag);
		}

		/**
		 * Mirrors writeTo field by field; adding a field means changing both methods together.
		 */
		void readFrom(CJDataInputStream in, int version) throws IOException {
			htmlPassword = in.readUTF2(); mhtPassword = in.readUTF2(); zipPassword = in.readUTF2();
			zipPrefix = in.readUTF2(); zipPostfix = in.readUTF2(); tiffEncode = in.readUTF2(); tiffDpi = in.readUTF2();
			tiffJpgQuality = in.readUTF2(); pdfUserPassword = in.readUTF2(); pdfMasterPassword = in.readUTF2();
			namePrefix = in.readUTF2(); namePostfix = in.readUTF2(); exportPath = in.readUTF2(); sheetName = in.readUTF2();
			printTitleRows = in.readUTF2(); printTitleColumns = in.readUTF2(); pageOrder = in.readUTF2();
			backgroundImage = in.readUTF2(); title = in.readUTF2(); fileName = in.readUTF2(); documentName = in.readUTF2();
			headerText = in.readUTF2(); footerText = in.readUTF2(); leftText = in.readUTF2(); rightText = in.readUTF2();
			watermark = in.readUTF2();
			exportMask = in.readInt(); scale = in.readInt(); fitToWidth = in.readInt(); fitToHeight = in.readInt();
			horizontalCentering = in.readInt(); verticalCentering = in.readInt();
			hasLayout = in.readBoolean(); fitToPage = in.readBoolean(); headerFlag = in.readBoolean();
			lineHeightFlag = in.readBoolean();
		}
	}
}
