/*
 * Turns report pages into PDF files through a low-level PdfWriter (pdfLib) and a PdfGraphics
 * canvas (pdfWriter). export() picks one of two paths. exportPerPage writes each page to its own
 * file. exportCombined groups pages into files named by the pages, and first collects outline
 * nodes per file so that buildBookmarkTree can add bookmarks when a file starts. Both paths draw
 * through drawPageContent, and ReportPage.drawItems then calls render() back for each shape to
 * emit form fields, embedded images, attachments and links. finishPdf closes a file and can append
 * per-page alt-text records to it, and dispose finishes any document still open.
 */
package oz.export.pdf;

import common.io.CJDataOutputStream;
import common.io.vfs.VirtualFileInputStream;
import common.io.vfs.VirtualFileOutputStream;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import javax.imageio.ImageIO;

import app.core.BarcodeException;
import app.core.Brush;
import app.core.Disposable;
import app.core.DoubleBox;
import app.core.IntHashMap;
import app.core.IntList;
import app.core.IntPoint;
import app.core.IntRef;
import app.core.LocaleCodes;
import app.core.MutableBoolean;
import app.core.OZ;
import app.core.ObjectList;
import app.core.StrokedColor;
import app.core.SessionState;
import app.core.StringMap;
import app.core.StringRef;
import oz.api.OZReportAPI;
import oz.cframework.cp.io.Environment;
import oz.client.FontSpec;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;

import app.client.shape.AttachedTextShape;
import app.client.shape.CellShape;
import app.client.shape.CheckBox;
import app.client.shape.ChoiceShape;
import app.client.shape.DateField;
import app.client.shape.ListShape;
import app.client.shape.NumericUpDownShape;
import app.client.shape.PdfPageShape;
import app.client.shape.RadioButton;
import app.client.shape.ReportPage;
import app.client.shape.ShapeComponent;
import app.client.shape.ShapeControl;
import app.client.shape.ShapeProperties;
import app.client.shape.ShapeRenderer;
import app.client.shape.ShapeTypes;
import app.client.shape.TextFieldShape;
import app.client.shape.TextShape;
import app.client.shape.UserComponent;
import game.client.util.PdfDocumentCache;
import oz.export.PageSelection;
import oz.export.hwpml.ShapeExporter2;
import oz.export.textout.TextExporter;
import oz.export.word.GeometryUtil;
import oz.export2.ExportCanceledException;
import oz.util.Tokenizer;
import oz.util.form.AttrValue;
import oz.util.form.AttributeMap;
import oz.util.form.AttributeValue;
import oz.util.form.FormArray;
import app.media.meta.EvalResult;
import app.media.meta.MediaInfo;
import app.media.meta.MediaSet;
import oz.viewer.controller.OutlineNode;
import oz.viewer.controller.ReportController;
import oz.viewer.document.DocumentView;
import oz.viewer.error.ErrorReporter;
import oz.viewer.error.ReportableException;
import oz.viewer.layout.PageItem;
import oz.viewer.layout.PageManager;
import oz.viewer.layout.PageModel;
import oz.viewer.settings2.PdfSettings;
import oz.viewer.util.NumberUtil;

/**
 * Acts as the ShapeRenderer passed to ReportPage.drawItems, so each shape is drawn through
 * render() while the canvas is the current PdfGraphics.
 */
public class PdfExporter implements Disposable, ShapeRenderer {
    /**
     * Source of page coordinates and ReportPage objects; setViewer can replace it between exports.
     */
    private PageManager viewer;
    /**
     * Settings consulted for nearly every output option; setViewer can replace it.
     */
    private PdfSettings view;
    /**
     * Normalised in the constructor to a forward-slash path without its extension, and used as the
     * base for every output name.
     */
    private String path;
    /**
     * Taken from the settings' getOwnerPassword value; when it is non-empty, exportPerPage names
     * files through FileNamer instead of a plain counter.
     */
    private String fileNamePrefix;
    private ReportController context;
    private ObjectList outputFiles;
    /**
     * Canvas of the combined export's open file; null while no file is open, and closed again by
     * openPageOutput and dispose.
     */
    private PdfGraphics pdfWriter;
    /**
     * Writer of the current file; openDocument replaces it with a new PdfCanvas for each file it
     * opens, and it is null when construction failed.
     */
    private PdfWriter pdfLib;
    /**
     * Minimum digit count of the counter in buildFileName, taken as the length of the settings'
     * permission-flag string.
     */
    private int pageNumberDigits;
    /**
     * Pages written to the current combined file, placeholders included; reset to 0 when
     * openPageOutput opens a file and added to group offsets as bookmark target pages.
     */
    private int pageCounter;
    /**
     * Maps a bookmark label or slash-joined path to an IntPoint of (page, y); render looks targets
     * up here to place go-to links.
     */
    private StringMap destinations;
    /**
     * Maps a label key to the bookmark id returned by addBookmark; unlike baseIds in
     * buildBookmarkTree it persists across files, and findFontKey keys are looked up here.
     */
    private StringMap destinationIds;

    /**
     * True when the export options ask for one file; forces the plain file name in openPageOutput
     * and resolveLinkText and forces the first bookmark pass.
     */
    private boolean strictText;

    /**
     * Id of the document-level bookmark created for the first page of a file in continuous-scroll
     * mode; label bookmarks with no other parent go under it.
     */
    private int rootBookmark;
    /**
     * Render mode of the last document that received a synthetic outline node; starts at -1 so the
     * first document qualifies.
     */
    private int lastGroupId;
    /**
     * ReportBookmark records for label bookmarks, searched by findFontKey to nest a later label
     * under an earlier one.
     */
    private ObjectList reportBookmarks;
    private ObjectList bookmarkEntries;
    /**
     * Copied from the first document's isLocked flag; lets findFontKey fall back to the newest
     * top-level label.
     */
    private boolean allowAnyFont;
    /**
     * Page written just before the current one in full-screen mode; it decides whether a blank
     * placeholder page is inserted and gives that page its size.
     */
    private ReportPage previousPage;

    /**
     * File that finishPdf re-reads and rewrites when alt text is embedded, so it must be set
     * whenever a new file is opened.
     */
    private String lastPdfPath;

    /**
     * Set once dispose has run, so repeated dispose calls, including the one from finalize, do
     * nothing.
     */
    protected boolean disposed = false;
    
    /**
     * Stores the collaborators and derives the path, the naming options and the strictText flag;
     * context must already hold a current page with a pending result, and findPageInfo(0) must
     * return a document.
     */
    public PdfExporter(PdfSettings renderSettings, PageManager viewer, String path, ReportController reportContext, ObjectList outputFiles, boolean hasBookmarks) {
        super();
        destinations = new StringMap();
        destinationIds = new StringMap();

        view = renderSettings;
        this.viewer = viewer;

        this.path = path;
        this.context = reportContext;

        this.outputFiles = outputFiles;

        this.hasBookmarks = hasBookmarks;
        pdfWriter = null;
        pdfLib = null;
        pageCounter = 0;
        rootBookmark = 0;
        lastGroupId = -1;

        reportBookmarks = new ObjectList(ReportBookmark.class);
        bookmarkEntries = new ObjectList(OutlineNode.class);

        // findPageInfo reads view and context, so this call has to follow their assignments above.
        DocumentView pageInfo = findPageInfo(0);
        allowAnyFont = pageInfo.isLocked();

        // Example: " C:\out\report.pdf " becomes "C:/out/report"; a name whose only dot is at
        // index 0 keeps it, because the test needs a position above 0.
        this.path = this.path.trim();
        this.path = OZ.replaceChars(this.path, '\\', '/');
        if (this.path.lastIndexOf('.') > 0) {
            this.path = OZ.safeSubstring(this.path, 0, this.path.lastIndexOf('.'));
        }

        this.fileNamePrefix = view.getOwnerPassword();
        pageNumberDigits = view.getPermissionFlag().length();

        DocumentView docPage = context.getCurrentPage();
        // strictText comes from the pending result of the current page's export options at
        // construction time, not per page.
        strictText = docPage.peekPendingResult().getExportOptions().isSaveOneFile();

        // A PdfCanvas that fails to construct leaves pdfLib null; openDocument builds a new one
        // for each file anyway.
        try {
            pdfLib = new PdfCanvas();
        } catch (ReportableException ex) {
            pdfLib = null;
        }
    }

    /**
     * Lets an exporter that was never disposed still finish and release its open document when it
     * is collected.
     */
    @Override
    protected void finalize() throws Throwable {
        dispose();
        super.finalize();
    }

    /**
     * Finishes the open document before disposing pdfWriter and pdfLib, because finishPdf needs
     * both: it tests pdfWriter.isPageOpen and closes pdfLib.
     */
    public void dispose() {
        if (disposed) {
            return;
        }

        if (pdfWriter != null) {
            finishDocument();
            pdfWriter.dispose();
            pdfWriter = null;
        }

        if (pdfLib != null) {
            pdfLib.dispose();
        }
        pdfLib = null;

        disposed = true;

        // After this point every reference is dropped, so no export method or cleanup may be
        // called on a disposed exporter.
        pdfWriter = null;

        outputFiles = null;
        context = null;
        viewer = null;
        view = null;

        path = null;

        destinations = null;

        reportBookmarks = null;
        bookmarkEntries = null;
    }

    /**
     * Draws one shape on the PDF canvas. A control becomes an interactive form field when not
     * printing, in form mode with annotations enabled and with secondary class 8. Image cells and
     * class-3 shapes become placed image data, or a rasterised image as a fallback. Everything
     * else is painted normally, and passThrough draws a cell's background and content without its
     * border. When not printing, it then embeds attachments and adds URL or go-to links.
     */
    public void render(BaseCanvas canvas, ShapeComponent shape, boolean passThrough, int degenerateCode) {
        int shapeType = shape.getTypeCode();
        // Short-circuiting keeps the TextFieldShape cast to type 54; a multiline type-54 shape
        // outside form-annotation mode is skipped entirely, with no drawing and no links.
        if (Environment.s_beForm && view.isAnnotationsEnabled() || shapeType != 54 || ((TextFieldShape)shape).isMultiline() == false) {
            if (SessionState.current().printRequested == false && Environment.s_beForm && view.isAnnotationsEnabled() && ShapeTypes.classifySecondary(shapeType) == 8) {
                ShapeControl ctrl = (ShapeControl)shape;

                // An empty field name falls back to the control's own name, so the PDF field
                // always gets some name.
                String mappingName = ctrl.getFieldName();
                if (OZ.isNullOrEmptyText(mappingName)) {
                    mappingName = ctrl.getName();
                }

                // The field rectangle uses the control's own coordinates, without the canvas
                // toDeviceX/toDeviceY conversion used for images below.
                double left = ctrl.getLeft();
                double top = ctrl.getTop();
                double right = left + ctrl.getWidth();
                double bottom = top + ctrl.getHeight();
                Object fld = null;

                switch (shapeType) {
                    case 51 : {
                        TextShape txt = (TextShape)ctrl;
                        // getPosX chooses the field: 3 adds a text input, 1 an editable field
                        // whose value is then set to a non-empty default text, and 2 a read-only
                        // field; any other value leaves fld null, so no styling follows.
                        if (txt.getPosX() == 3) {
                            fld = pdfLib.addTextInput(left, top, right, bottom, mappingName);
                        } else if (txt.getPosX() == 1) {
                            fld = pdfLib.addTextField(left, top, right, bottom, mappingName, txt.getText());
                            String defaultText = txt.getDefaultText();
                            if (OZ.isNullOrEmptyText(defaultText) == false) {
                                pdfLib.setFieldValue(fld , defaultText);
                            }
                        } else if (txt.getPosX() == 2) {
                            fld = pdfLib.addTextField(left, top, right, bottom, mappingName, txt.getText());
                            pdfLib.setReadOnly(fld);
                        }
                        break;
                    }
                    case 52 : {
                        RadioButton opt = (RadioButton)ctrl;
                        // The radio button's export value is text2, or the label when text2 is
                        // empty; selection state comes from isSelected.
                        String value = opt.getText2();
                        if (OZ.isNullOrEmptyText(value)) {
                            value = opt.getLabel();
                        }
                        fld = pdfLib.addRadioButton(left, top, right, bottom, mappingName, opt.getText(), value, opt.isSelected());
                        break;
                    }
                    case 53 : {
                        CheckBox check = (CheckBox)ctrl;
                        String onValue = check.clearLink();
                        String offValue = check.getFalseValue();
                        fld = pdfLib.addCheckBox(left, top, right, bottom, mappingName, check.getText(), check.isChecked(), onValue, offValue);
                        break;
                    }
                    case 54 : {
                        TextFieldShape txt = (TextFieldShape)ctrl;
                        // The box is editable only when the shape is editable and not masked; a
                        // max length of 0 or less is never passed on, so the field stays
                        // unlimited.
                        fld = pdfLib.addTextBox(left, top, right, bottom, mappingName, txt.isEditable() && txt.isMasked() == false, txt.getText());
                        pdfLib.setMultiline(fld, txt.isMultiline());
                        if (txt.getMaxLength() > 0) {
                            pdfLib.setMaxLength(fld, txt.getMaxLength());
                        }
                        break;
                    }
                    case 55 : {
                        ChoiceShape opt = (ChoiceShape)ctrl;
                        // Items come from the comma-separated item list, trimmed; only the first
                        // value of each row the tokenizer returns is used, and an item is marked
                        // selected when it equals the current text exactly.
                        fld = pdfLib.addComboBox(left, top, right, bottom, mappingName, opt.isEditable());
                        String selected = opt.getText();
                        String items = opt.getItemList();
                        Tokenizer tkz = new Tokenizer(items);
                        tkz.setTrim(true);
                        tkz.setDelimiter(",");
                        try {
                            ObjectList values = new ObjectList(String.class);
                            while (true) {
                                // The list is emptied before each nextRow so that get(0) always
                                // reads the row just returned.
                                values.setSize(0);
                                if (tkz.nextRow(values) == false) {
                                    break;
                                }
                                if (values.size() > 0) {
                                    String item = (String)values.get(0);
                                    if (OZ.isNullOrEmptyText(item) == false) {
                                        pdfLib.addChoiceItem(fld, item, selected.equals(item));
                                    }
                                }
                            }
                        } catch (Exception ex) {
                        }
                        break;
                    }
                    case 87 : {
                        // Each non-empty item adds a text field over the same rectangle, and fld
                        // ends up as the field for the last item, so the styling below applies
                        // only to that one.
                        String items = ((ListShape)ctrl).clearLink();
                        Tokenizer tkz = new Tokenizer(items);
                        tkz.setTrim(true);
                        tkz.setDelimiter(",");
                        try {
                            ObjectList values = new ObjectList(String.class);
                            while (true) {
                                values.setSize(0);
                                if (tkz.nextRow(values) == false) {
                                    break;
                                }
                                if (values.size() > 0) {
                                    String item = (String)values.get(0);
                                    if (OZ.isNullOrEmptyText(item) == false) {
                                        fld = pdfLib.addTextField(left, top, right, bottom, mappingName, item);
                                    }
                                }
                            }
                        } catch (Exception ex) {
                        }
                        break;
                    }
                    case 59 : {
                        DateField dtf = (DateField)ctrl;
                        // Date and numeric up-down controls become non-editable text boxes holding
                        // their current text.
                        fld = pdfLib.addTextBox(left, top, right, bottom, mappingName, false, dtf.getText());
                        break;
                    }
                    case 60 : {
                        NumericUpDownShape spin = (NumericUpDownShape)ctrl;
                        fld = pdfLib.addTextBox(left, top, right, bottom, mappingName, false, spin.getText());
                        break;
                    }
                    default : {
                        // Control types without a field mapping are painted normally and leave fld
                        // null.
                        shape.paint(canvas);
                        break;
                    }
                }

                if (fld != null) {
                    String fontName;
                    FontSpec sfont = ctrl.getFont();
                    if (ctrl.document.settings.properties != null) {
                        // The font family is translated through the document properties when
                        // present; the flag passed is true only on a PdfGraphics in PDF mode 3,
                        // the mode openPageOutput uses for ordinary exports.
                        fontName = ctrl.document.settings.properties.translate(sfont.getFamily(), canvas instanceof PdfGraphics && ((PdfGraphics) canvas).getPdfMode() == 3);
                    } else {
                        fontName = sfont.getFamily();
                    }
                    fontName = FontSpec.composeName(fontName, sfont.getStyle());
                    // The code page comes from the JVM default locale, not from the report.
                    pdfLib.setFieldFont(fld, fontName, ctrl.getFontSize(), ctrl.getHorizontalAlignment(), ctrl.getVerticalAlign(), LocaleCodes.codePageOf(Locale.getDefault()));

                    int color = ctrl.getForegroundColor();
                    int blue = OZ.getBlue(color);
                    int green = OZ.getGreen(color);
                    int red = OZ.getRed(color);
                    // Colour channels are scaled from 0–255 into 0–1, for example 255 gives 1.0
                    // and 128 about 0.502.
                    pdfLib.setTextColor(fld, blue / 255.0, green / 255.0, red / 255.0);
                    // A background colour is set only when getLeftOffset is non-zero, and a border
                    // colour only when the control is not printable.
                    if (ctrl.getLeftOffset() != 0) {
                        color = ctrl.getFillColor();
                        blue = OZ.getBlue(color);
                        green = OZ.getGreen(color);
                        red = OZ.getRed(color);
                        pdfLib.setBackgroundColor(fld, blue / 255.0, green / 255.0, red / 255.0);
                    }

                    if (ctrl.isPrintable() == false) {
                        color = ctrl.getOutlineColor();
                        blue = OZ.getBlue(color);
                        green = OZ.getGreen(color);
                        red = OZ.getRed(color);
                        pdfLib.setBorderColor(fld, blue / 255.0, green / 255.0, red / 255.0);
                    }

                    String cap = ctrl.getText();
                    String imgPath = OZ.expandPath(cap);
                    if (OZ.isNullOrEmptyText(imgPath) == false) {
                    }
                }
            } else if (ShapeTypes.classifyPrimary(shapeType) == 7 && ((CellShape)shape).getKind() == 5 && ((CellShape)shape).isSkipImage() == false || ShapeTypes.classifyPrimary(shapeType) == 3 && view.isScrollbarsVisible()) {
                boolean handled = false;

                if (ShapeTypes.classifyPrimary(shapeType) == 7 && ((CellShape)shape).getKind() == 5) {
                    // evaluateFormula fills these holders: the data bytes in imagePath, the
                    // quality value, and the offset and size inside the shape; the holders start
                    // at offset (0, 0) with the full shape size.
                    StringRef imagePath = new StringRef(null);
                    IntRef quality = new IntRef(0);
                    DoubleBox left = new DoubleBox(0.0);
                    DoubleBox top = new DoubleBox(0.0);
                    DoubleBox width = new DoubleBox(shape.getWidth());
                    DoubleBox height = new DoubleBox(shape.getHeight());
                    String contentType = ((CellShape)shape).evaluateFormula(imagePath, quality, left, top, width, height);
                    if (contentType != null) {
                        // registerData returns a negative id when it rejects the data, which falls
                        // through to the BufferedImage attempt below.
                        int imageId = pdfLib.registerData((byte[])imagePath.value, contentType);
                        if (imageId >= 0) {
                            // Background and border are drawn around the placed data only when
                            // passThrough is false.
                            if (passThrough == false) {
                                ((CellShape)shape).drawBackground(canvas, shape.getLeft(), shape.getTop());
                            }
                            // Paired with restoreState after placeData, so the secure-mode change
                            // below is bracketed by the same save and restore.
                            pdfLib.saveState();
                            UserComponent comp = (UserComponent)((CellShape)shape).userComponent;

                            if (comp != null) {
                                // The component property is compared case-insensitively with
                                // "true"; when it is absent, the secure mode is left as it is.
                                Object tsaObj = comp.getProperty("PDF_ShowTSAMark");
                                if (tsaObj != null) {
                                    String tsaValue = tsaObj.toString();
                                    pdfLib.setSecureMode(OZ.compareIgnoreCase(tsaValue, "true") == 0);
                                }
                            }
                            // Device width and height are differences of converted edges. Example:
                            // left 10, offset 0 and width 50 give toDeviceX(60) − toDeviceX(10),
                            // which stays correct when the conversion includes an offset.
                            pdfLib.placeData(imageId, quality.value, canvas.toDeviceX(shape.getLeft() + left.value), canvas.toDeviceY(shape.getTop() + top.value), canvas.toDeviceX(shape.getLeft() + left.value + width.value) - canvas.toDeviceX(shape.getLeft() + left.value), canvas.toDeviceY(shape.getTop() + top.value + height.value) - canvas.toDeviceY(shape.getTop() + top.value), 0.0);
                            pdfLib.restoreState();
                            if (passThrough == false) {
                                ((CellShape)shape).drawBorder(canvas, shape.getLeft(), shape.getTop());
                            }
                            handled = true;
                        }
                    }
                }

                if (handled == false && ShapeTypes.classifyPrimary(shapeType) == 7 && ((CellShape)shape).getKind() == 5) {
                    StringRef imgObj = new StringRef(null);
                    DoubleBox left = new DoubleBox(0.0);
                    DoubleBox top = new DoubleBox(0.0);
                    DoubleBox width = new DoubleBox(shape.getWidth());
                    DoubleBox height = new DoubleBox(shape.getHeight());
                    // evaluateCondition supplies a BufferedImage and its placement; a false result
                    // leaves handled false for the rasterising fallback.
                    if (((CellShape)shape).evaluateCondition(imgObj, left, top, width, height)) {
                        if (passThrough == false) {
                            ((CellShape)shape).drawBackground(canvas, shape.getLeft(), shape.getTop());
                        }
                        pdfLib.saveState();
                        try {
                            pdfLib.drawImage((BufferedImage)imgObj.value, canvas.toDeviceX(shape.getLeft() + left.value), canvas.toDeviceY(shape.getTop() + top.value), canvas.toDeviceX(shape.getLeft() + left.value + width.value) - canvas.toDeviceX(shape.getLeft() + left.value), canvas.toDeviceY(shape.getTop() + top.value + height.value) - canvas.toDeviceY(shape.getTop() + top.value), 0.0, view.getZoomPercent(), 0);
                        } catch (Error er) {
                            BarcodeException.printStackTrace_Debug(er);
                        }

                        pdfLib.restoreState();
                        if (passThrough == false) {
                            ((CellShape)shape).drawBorder(canvas, shape.getLeft(), shape.getTop());
                        }
                        handled = true;
                    }
                }

                if (handled == false) {
                    // The fallback rasterises the whole shape at the converted-image DPI; a null
                    // result from renderShape draws nothing, but the border is still drawn.
                    BufferedImage img = renderShape(shape, true);
                    if (img != null) {
                        ((PdfGraphics)canvas).drawImage(img, shape.getLeft(), shape.getTop(), shape.getWidth(), shape.getHeight());
                    }
                    if (passThrough == false) {
                        if (ShapeTypes.classifyPrimary(shapeType) == 7) {
                            ((CellShape)shape).drawBorder(canvas, shape.getLeft(), shape.getTop());
                        } else if (ShapeTypes.classifyPrimary(shapeType) == 3) {
                            ((CellShape)shape).drawBorder(canvas, shape.getLeft(), shape.getTop());
                        }
                    }
                }
            } else if (passThrough) {
                ((CellShape)shape).drawBackground(canvas, shape.getLeft(), shape.getTop());
                ((CellShape)shape).drawContent(canvas, shape.getLeft(), shape.getTop());
            } else {
                shape.paint(canvas);
            }

            // Attachments and links are added only for non-print output, after the shape itself
            // has been drawn.
            if (SessionState.current().printRequested == false) {
                if (shapeType == 89) {
                    AttachedTextShape atts = (AttachedTextShape)shape;
                    // Attachments are compiled only when clearLink returns false; each compiled
                    // media item is embedded over the shape's rectangle.
                    if (atts.clearLink() == false) {
                        MediaSet objs = AttachedTextShape.compileFormula(atts, atts.getContent());
                        if (objs.isEmpty() == false) {
                            int objLen = objs.size();
                            for (int i = 0; i < objLen; i++) {
                                addAttachment(atts, objs.get(i));
                            }
                        }
                    }
                }

                // prepareBorder yields the link properties: kinds 17 and 18 give URL links and
                // kind 33 an internal link; other kinds add nothing.
                ShapeProperties props = shape.prepareBorder(0.0, 0.0);
                if (props != null) {
                    if (props.getKind() != 17 && props.getKind() != 18) {
                        if (props.getKind() == 33) {
                            String target = props.getTarget();
                            // An internal link is added only when its target was registered in
                            // destinations by the bookmark tree of the current file, since
                            // exportCombined clears destinations before each tree is built.
                            if (view.isSaveLinkToc() && target.length() > 0 && destinations.containsKey(target)) {
                                IntPoint pt = (IntPoint)destinations.get(target);
                                ((PdfGraphics)canvas).addGoToLink((int)shape.getLeft(), (int)shape.getTop() + 1, (int)(shape.getLeft() + shape.getWidth()), (int)(shape.getTop() + shape.getHeight()), pt.x, pt.y);
                            }
                        }
                    } else {
                        String url = props.getUrl();
                        // URL links need the settings' isEnabled flag and a non-empty URL; both
                        // link kinds start one unit below the shape's top edge.
                        if (view.isEnabled() && url.length() > 0) {
                            ((PdfGraphics)canvas).addUrlLink((int)shape.getLeft(), (int)shape.getTop() + 1, (int)(shape.getLeft() + shape.getWidth()), (int)(shape.getTop() + shape.getHeight()), url);
                        }
                    }
                }
            }
        }
    }

    /**
     * Embeds one attachment as a file annotation over the shape; data that fails to decode from
     * its data URI adds nothing.
     */
    private void addAttachment(AttachedTextShape shape, EvalResult attachment) {
        byte[] data = MediaInfo.decodeDataUri(attachment.getSource(), new StringRef(Integer.valueOf(0)));
        if (data == null) {
            return;
        }
        double left = shape.getX();
        double top = shape.getY();
        double right = left + shape.getWidth();
        double bottom = top + shape.getHeight();
        
        // The shape's field name is passed as the content type; title and alt come from the file
        // name, alt falls back to the user name, desc comes from the file type, and the timestamp
        // passed is 0.
        String contentType = shape.getFieldName();
        long timeStamp = 0L;

        String title = attachment.getFileName();
        String desc = attachment.getFileType();
        String keyword = attachment.getUserName();
        String alt = attachment.getFileName();
        if (OZ.isNullOrEmptyText(alt)) {
            alt = keyword;
        }

        pdfLib.attachFile(left, top, right, bottom, data, contentType, title, desc, 0L, alt);
    }

    /**
     * Rasterises a shape at the converted-image DPI. Type 57 cells keep their aspect ratio when
     * they are printable or have no border style, and are also aspect-fixed or scaled.
     */
    private BufferedImage renderShape(ShapeComponent shape, boolean topLeft) {
        boolean preserveAspectRatio = false;
        if (shape.getTypeCode() == 57 && (((CellShape)shape).isPrintable() || ((CellShape)shape).getBorderStyle() == null) && (((CellShape)shape).isAspectFixed() || GeometryUtil.isScaled((CellShape)shape))) {
            preserveAspectRatio = true;
        }
        try {
            return ShapeExporter2.renderImage(shape, view.getConvertedImageDpi(), false, topLeft, preserveAspectRatio);
        } catch (Throwable th) {
            // A rendering failure aborts the export as a BarcodeException only when the
            // do-not-export-at-invalid-image option equals "all", ignoring case; otherwise null
            // tells the caller to skip the image.
            if (OZ.compareIgnoreCase(shape.document.getDocumentView().peekPendingResult().getExportOptions().getDoNotExportAtInvalidImage(), "all") == 0) {
                throw new BarcodeException(th.getMessage());
            } else {
                return null;
            }
        }
    }

    
    /**
     * Replaces the settings and page manager used by later exports; strictText, allowAnyFont and
     * the path are not derived again.
     */
    public void setViewer(PdfSettings settings, PageManager viewer) {
        view = settings;
        this.viewer = viewer;
    }

    /**
     * Needs a pdfLib opened by openDocument; both export paths call it right after opening a file.
     */
    public void applyCompression() {
        pdfLib.setCompression(view.getCompression());
    }

    /**
     * The settings' isCopyAllowed flag selects one file per page; otherwise pages are combined
     * into files named by the pages. The result is true on success.
     */
    public boolean export() {
        if (view.isCopyAllowed()) {
            return exportPerPage();
        } else {
            return exportCombined();
        }
    }

    /**
     * Opens a new PdfCanvas on cachedPath and applies security, viewer and print preferences. It
     * returns false when construction fails or open returns -1, and the second case is reported
     * with the path. pageInfo may be null, and each use of it is guarded.
     */
    boolean openDocument(String cachedPath, ReportPage pageInfo) {
        try {
            pdfLib = new PdfCanvas();
        } catch (ReportableException ex) {
            pdfLib = null;
            return false;
        }
        int ret = pdfLib.open(cachedPath);
        if (ret == -1) {
            ErrorReporter.reportCodeDetail(1020200000, 1020200002, ": " + cachedPath);
            return false;
        }
        // Encryption is turned on whenever a password is set or a viewer restriction differs from
        // the defaults. Permission level 3 means no restriction.
        if (OZ.isNullOrEmptyText(view.getCreator()) == false || OZ.isNullOrEmptyText(view.getProducer()) == false || view.isToolbarVisible() == false || view.isPreviewEnabled() == false || view.getPermissionLevel() != 3 || pageInfo != null && OZ.isNullOrEmptyText(pageInfo.getRightText()) == false || pageInfo != null && OZ.isNullOrEmptyText(pageInfo.getWatermark()) == false) {
            pdfLib.setEncrypted(true);
            pdfLib.setSecureMode(view.getEncryptionMethod());
        }

        // The page's right text and watermark take priority over the view's user (creator) and
        // owner (producer) passwords.
        if (pageInfo != null && OZ.isNullOrEmptyText(pageInfo.getRightText()) == false) {
            pdfLib.setCreator(pageInfo.getRightText());
        } else if (OZ.isNullOrEmptyText(view.getCreator()) == false) {
            pdfLib.setCreator(view.getCreator());
        }
        if (pageInfo != null && OZ.isNullOrEmptyText(pageInfo.getWatermark()) == false) {
            pdfLib.setProducer(pageInfo.getWatermark());
        } else if (OZ.isNullOrEmptyText(view.getProducer()) == false) {
            pdfLib.setProducer(view.getProducer());
        }

        pdfLib.setToolbarVisible(view.isToolbarVisible());
        pdfLib.setPreviewEnabled(view.isPreviewEnabled());

        // Permission level 0 blocks printing and copying, 1 allows copying only, 2 printing only,
        // and 3 both; any other value leaves the writer's defaults.
        if (view.getPermissionLevel() == 0) {
            pdfLib.setPrintingAllowed(false);
            pdfLib.setCopyingAllowed(false);
        } else if (view.getPermissionLevel() == 1) {
            pdfLib.setPrintingAllowed(false);
            pdfLib.setCopyingAllowed(true);
        } else if (view.getPermissionLevel() == 2) {
            pdfLib.setPrintingAllowed(true);
            pdfLib.setCopyingAllowed(false);
        } else if (view.getPermissionLevel() == 3) {
            pdfLib.setPrintingAllowed(true);
            pdfLib.setCopyingAllowed(true);
        }

        pdfLib.setPageLayout(view.getPageLayoutMode());
        pdfLib.setInitialPanel(view.getInitialPanel());

        pdfLib.setDuplex(-1, view.getDuplexMode());
        // Hiding the window controls also forces screen-reader access on, whatever that setting
        // says.
        if (view.isHideWindowControls()) {
            pdfLib.setHideWindowUI(true);
            pdfLib.setScreenReaderAccess(true);
        } else {
            pdfLib.setScreenReaderAccess(view.isScreenReaderAccess());
        }
        pdfLib.setProfile(view.getProfileName());
        pdfLib.setFormFilling(view.isFormFilling());
        pdfLib.setHideMenu(view.isHideMenu());
        // The buffer size is applied only together with window centring.
        if (view.isCenterWindow()) {
            pdfLib.setCenterWindow(true);
            pdfLib.setBufferSize((long) view.getBufferSize());
        }
        pdfLib.setFontFile(view.getFontFile());
        pdfLib.setOpenPassword(view.getOpenPassword());
        pdfLib.setPrinterName(view.getPrinterName2());
        pdfLib.setLanguage(view.getLanguage());
        pdfLib.setRemoteUrl(view.getRemoteUrl());
        pdfLib.setHyperlinksEnabled(view.isHyperlinksEnabled());

        // Print copies are set only when the exporter was built with hasBookmarks; the second
        // argument is the inverse of scale-to-print.
        if (hasBookmarks) {
            pdfLib.setPrintCopies(view.getCopyCount(), view.isScaleToPrint() == false);
        }

        return true;
    }

    /**
     * Builds the page selection with a flag chosen from the session: one value when both 0x1010
     * bits of exportMode are set, 4096 when printing, and 2 otherwise. It returns IntPoint page
     * coordinates or null, and callers release the list.
     */
    private ObjectList collectPages() {
        int flag = 0;
        if ((SessionState.current().exportMode & 0x1010) == 0x1010) {
            flag = 268374014;
        } else if (SessionState.current().printRequested) {
            flag = 4096;
        } else {
            flag = 2;
        }

        PageSelection pRange = new PageSelection(view.getOwner().getExportOptions(), viewer, flag);
        return pRange.getPages();
    }

    /**
     * Closes the current file without forcing a page flush; a page is flushed only if pdfWriter
     * still has one open.
     */
    private void finishDocument() {
        finishPdf(false);
    }

    /**
     * Closes the current file after setting the fit mode, the auto-print open action and the start
     * page. When alt text is embedded, it rewrites the file with per-page records. Every exception
     * is swallowed, so a failure here never reaches the caller; a null pdfLib makes it a no-op.
     */
    private void finishPdf(boolean resetMode) {
        if (pdfLib == null) {
            return;
        }

        try {
            pdfLib.setFitMode(view.getFitMode());

            if (SessionState.current().printRequested && SessionState.current().suppressAutoPrint == false) {
                pdfLib.setOpenAction("Print");
            }

            // The viewer-preferences value is a 1-based page number: "3" with 10 pages opens page
            // index 2, while 0, unparsable values and numbers past the page count are ignored.
            int pageNo = OZ.parseIntLenient(view.getViewerPreferences());
            if (pageNo > 0 && pageNo <= viewer.getPageState(true).getPageCount()) {
                pdfLib.setOpenPage(pageNo - 1);
            }

            // resetMode forces the last page to be flushed even when the field pdfWriter is null
            // or closed, as in exportPerPage, which uses a local canvas.
            if (resetMode) {
                pdfLib.flushPage();
            } else if (pdfWriter != null && pdfWriter.isPageOpen()) {
                pdfLib.flushPage();
            }
            pdfLib.close();

            if (!SessionState.current().embedAltText) {
                return;
            }

            BufferedInputStream fin = null;
            CJDataOutputStream fout = null;
            try {
                fin = new BufferedInputStream(new VirtualFileInputStream(lastPdfPath));
                // The file length is taken from available(); zero or less returns without
                // rewriting, and the finally block still closes the stream.
                int fileLen = fin.available();
                if (fileLen <= 0) {
                    return;
                }
                byte[] buf = new byte[fileLen];
                fin.read(buf, 0, fileLen);
                // The input is closed before an output stream is opened on the same path, because
                // that stream rewrites the file from its start.
                fin.close();

                fout = new CJDataOutputStream(new VirtualFileOutputStream(lastPdfPath));

                // rewrite the file as: marker, original length, original PDF, then alt texts per page
                fout.writeInt(299299);

                fout.writeInt(fileLen);
                fout.write(buf, 0, fileLen);

                // The page list is computed again, and one record follows the PDF for every page
                // it returns, in the same order.
                ObjectList pageRef = collectPages();
                if (pageRef != null) {
                    int pageNumber;

                    ReportPage pg = null;

                    pageNumber = pageRef.getCount();
                    for (int i = 0; i < pageNumber; i++) {
                        pg = viewer.getPageFor(((IntPoint)pageRef.get(i)), false);

                        AttributeMap map = new AttributeMap();
                        FormArray altList = new FormArray();
                        int n = pg.getItemCount();
                        for (int j = 0; j < n; j++) {
                            ShapeComponent sc = pg.getItemAt(j);
                            if (sc == null) {
                                continue;
                            }

                            // Form controls and shapes flagged no-print-alt contribute nothing;
                            // each other shape with non-empty alt text adds its text and its left,
                            // top, width and height as strings.
                            if (sc instanceof ShapeControl || sc.isNoPrintAlt()) {
                                continue;
                            }
                            try {
                                String altText = sc.getAltText();
                                if (OZ.isNullOrEmpty(altText) == false) {
                                    AttributeMap mp2 = new AttributeMap();
                                    mp2.put("text", new AttributeValue(altText));
                                    mp2.put("comp-left", new AttrValue(OZ.toStringOf(sc.getLeft())));
                                    mp2.put("comp-top", new AttrValue(OZ.toStringOf(sc.getTop())));
                                    mp2.put("comp-width", new AttrValue(OZ.toStringOf(sc.getWidth())));
                                    mp2.put("comp-height", new AttrValue(OZ.toStringOf(sc.getHeight())));
                                    altList.add(mp2);
                                }
                            } catch (Throwable t) {
                            }
                        }

                        map.put("altertext", altList);

                        try {
                            String comment = map.toText();
                            // Each record is an int byte count followed by the UTF text, and a
                            // count of 0 stands alone; a failed record is skipped, so the
                            // following records stay aligned only by their own counts.
                            int len = CJDataOutputStream.writeUTFCnt(comment);
                            fout.writeInt(len);
                            if (len > 0) {
                                fout.writeUTF2(comment);
                            }
                        } catch (Throwable t) {
                        }
                    }

                    pageRef.release();

                    fout.flush();
                }
            } finally {
                if (fin != null) {
                    fin.close();
                }
                if (fout != null) {
                    fout.close();
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Set by the constructor; it decides whether print-copy settings are applied.
     */
    private boolean hasBookmarks;
    /**
     * Makes a dry run over the pages using resolveLinkText, so it splits them into files exactly
     * as openPageOutput will, without opening any file. Each file start appends a new outline-node
     * list, target-page list and document-id list to nodes, bookmarkIds and fontIds.
     * exportCombined indexes these parallel lists with bi. The loop stops at the first page that
     * yields no name.
     */
    private void collectBookmarks(ObjectList pages, ObjectList nodes, ObjectList bookmarkIds, ObjectList fontIds) {
        String base = path;
        String fileName = "";
        // Example: "C:/out/report" gives "report"; a path whose only slash is at index 0 is used
        // whole.
        int slash = base.lastIndexOf('/');
        if (slash > 0) {
            fileName = base.substring(slash + 1);
        } else {
            fileName = base;
        }
        MutableBoolean append = new MutableBoolean(false);
        MutableBoolean bookmarkMode = new MutableBoolean(false);
        String cachedPath = "";
        PageModel pageSet = viewer.getPageState(false);
        ObjectList groupBookmarks = null;
        ReportPage pageInfo;
        IntList ownerBookmarks = null;
        IntList ownerFonts = null;
        int groupId = 0;
        int pageNo = pages.getCount();
        for (int i = 0; i < pageNo; i++) {
            pageInfo = pageSet.getPage(((IntPoint)pages.get(i)).x, ((IntPoint)pages.get(i)).y);
            if (pageInfo != null) {
                pageInfo.refreshIfNeeded();
            } else {
                continue;
            }

            ReportPage pg = pageInfo;
            if (pageInfo.isFooterSet()) {
                // Pages flagged isFooterSet are fetched through the viewer, like the pages
                // exportCombined draws, so both passes see the same page objects.
                pg = viewer.getPageFor(((IntPoint)pages.get(i)), false);
            }
            cachedPath = resolveLinkText(fileName, pg, cachedPath, append, bookmarkMode);

            if (cachedPath.length() == 0) {
                break;
            }

            // groupBookmarks stays null until the first file start, and addBookmarkEntries returns
            // at once for a null group.
            if (bookmarkMode.value) {
                groupId = 0;
                groupBookmarks = new ObjectList(OutlineNode.class);
                ownerBookmarks = new IntList();
                ownerFonts = new IntList();
                nodes.add(groupBookmarks);
                bookmarkIds.add(ownerBookmarks);
                fontIds.add(ownerFonts);
            }
            addBookmarkEntries(pg, groupId, groupBookmarks, ownerBookmarks, ownerFonts);

            // groupId counts pages since the file started, which is the target page index of their
            // bookmarks.
            groupId++;
        }
    }

    /**
     * Adds to the current file's group the outline nodes whose left value equals this page's
     * layout id. Each node gets target page groupId + pageCounter and the document's render mode
     * as its id. In continuous-scroll mode, a document with no outline nodes gets one synthetic
     * node, only when its render mode differs from lastGroupId.
     */
    private void addBookmarkEntries(ReportPage pageInfo, int groupId, ObjectList groupBookmarks, IntList ownerBookmarks, IntList ownerFonts) {
        if (groupBookmarks == null) {
            return;
        }
        PageManager pages = pageInfo.document.getDocumentView().getPageManager();
        ObjectList nodes = pages.getPages();
        int nodeNum = nodes.size();

        if (view.isContinuousScroll() && pageInfo.document.getDocumentView().getRenderMode2() != lastGroupId && nodeNum == 0) {
            OutlineNode docNode = new OutlineNode();
            docNode.key = 0;
            docNode.title = pages.getDocumentName();
            docNode.order = 0;
            // Index -1 makes buildBookmarkTree reuse the parent bookmark id instead of creating a
            // bookmark titled after this node.
            docNode.index = -1;
            docNode.left = pageInfo.layoutId;
            docNode.top = 0;
            docNode.parent = null;
            docNode.label = pages.getDocumentName();
            groupBookmarks.add(docNode);
            ownerBookmarks.add(groupId + pageCounter);
            ownerFonts.add(pageInfo.document.getDocumentView().getRenderMode2());
            bookmarkEntries.add(docNode);

            lastGroupId = pageInfo.document.getDocumentView().getRenderMode2();
        }

        for (int i = 0; i < nodeNum; i++) {
            OutlineNode node = (OutlineNode)nodes.get(i);
            if (node.left == pageInfo.layoutId) {
                groupBookmarks.add(node);
                ownerBookmarks.add(groupId + pageCounter);
                ownerFonts.add(pageInfo.document.getDocumentView().getRenderMode2());
            }
        }
    }

    /**
     * Joins the titles from the root down to the node with "/" and prefixes the node's own label
     * when non-empty. Example: "Sub" under "Ch1" with label "Doc" gives "Doc/Ch1/Sub", the key
     * used in destinations.
     */
    private String buildBookmarkPath(OutlineNode node) {
        String path = "";
        OutlineNode curNode = node;
        while (curNode != null) {
            if (path.length() == 0) {
                path = curNode.title;
            } else {
                path = curNode.title + "/" + path;
            }
            curNode = curNode.parent;
        }
        if (node.label.length() != 0) {
            path = node.label + "/" + path;
        }
        return path;
    }

    /**
     * In multi-document mode, looks the document up by id, which may give null. Otherwise it scans
     * context.pageArray for a render mode equal to docHandle and falls back to the current page.
     */
    private DocumentView findPageInfo(int docHandle) {
        DocumentView pageInfo = null;
        if (view.getOwner().getExportOptions().isSaveMultiDoc()) {
            pageInfo = context.getReportById(docHandle);
        } else {
            int docNo = context.pageArray.size();
            for (int i = 0; i < docNo; i++) {
                pageInfo = (DocumentView)context.pageArray.get(i);
                if (pageInfo.getRenderMode2() == docHandle) {
                    return pageInfo;
                }
            }
            pageInfo = context.getCurrentPage();
        }

        return pageInfo;
    }

    /**
     * Returns name + delimiter + reportId for an existing label record: first one matching the
     * schema version, then one matching the locale, then, when any-font fallback or the document
     * lock allows, the newest top-level one. Otherwise it returns "". Any key returned is longer
     * than the 12-character delimiter, which the caller's length test depends on.
     */
    private String findFontKey(int docHandle) {
        DocumentView pageInfo = findPageInfo(docHandle);
        if (pageInfo == null) {
            return "";
        }
        String delimiter = "!@#$%OZ^&*()";

        int schemaVersion = pageInfo.getSchemaVersion();
        String lang = pageInfo.getLocale();

        int fontNo;
        // A schema version of -1 skips the match by report id.
        if (schemaVersion != -1) {
            fontNo = reportBookmarks.size();
            for (int i = 0; i < fontNo; i++) {
                if (((ReportBookmark)reportBookmarks.get(i)).reportId == schemaVersion) {
                    return ((ReportBookmark)reportBookmarks.get(i)).name + delimiter + NumberUtil.intToString(((ReportBookmark)reportBookmarks.get(i)).reportId);
                }
            }
        }

        if (OZ.isNullOrEmptyText(lang) == false) {
            fontNo = reportBookmarks.size();
            for (int i = 0; i < fontNo; i++) {
                if (lang.equals(((ReportBookmark)reportBookmarks.get(i)).localeKey)) {
                    return ((ReportBookmark)reportBookmarks.get(i)).name + delimiter + NumberUtil.intToString(((ReportBookmark)reportBookmarks.get(i)).reportId);
                }
            }
        }

        if (allowAnyFont || pageInfo.isLocked()) {
            // The scan runs from the end, so the most recently added top-level label wins.
            for (int i = reportBookmarks.size(); i > 0; i--) {
                if (((ReportBookmark)reportBookmarks.get(i - 1)).topLevel) {
                    return ((ReportBookmark)reportBookmarks.get(i - 1)).name + delimiter + NumberUtil.intToString(((ReportBookmark)reportBookmarks.get(i - 1)).reportId);
                }
            }
        }

        return "";
    }

    /**
     * Creates one file's bookmarks from its parallel lists of outline nodes, target pages and
     * document ids. newIds caches node key to bookmark id, and baseIds holds the label bookmarks
     * created in this call. Nodes with parents resolve their ancestor chain through
     * resolveBookmarkId. Root nodes with a label get one label bookmark per key when appending or
     * when metaChanged is set.
     */
    private void buildBookmarkTree(ObjectList bookmarks, IntList bookmarkIds, IntList fontIds, boolean metaChanged) {
        if (bookmarks == null) {
            return;
        }
        IntHashMap newIds = new IntHashMap();
        StringMap baseIds = new StringMap();
        boolean appendBookmark = view.isContinuousScroll();

        if (appendBookmark) {
            DocumentView pageInfo = context.getCurrentPage();
            String name = pageInfo.peekPendingResult().getDisplayName();

            // The root bookmark is created only while pageCounter is 0, that is on the first page
            // of a file, and points at page 0, y 0.
            if (pageCounter == 0) {
                rootBookmark = pdfLib.addBookmark(-1, name, 0, 0);
                destinations.put(name, new IntPoint(0, 0));
                destinationIds.put(name, rootBookmark);
            }
        }

        String delimiter = "!@#$%OZ^&*()";
        int bookmarkNo = bookmarks.size();
        for (int i = 0; i < bookmarkNo; i++) {
            OutlineNode node = (OutlineNode)bookmarks.get(i);

            OutlineNode parentNode = node.parent;
            int pId = 0;
            if (parentNode != null) {
                pId = resolveBookmarkId(parentNode, bookmarkIds.get(i), newIds, baseIds, metaChanged);
            } else if ((appendBookmark || metaChanged) && node.label.length() != 0) {
                String key = "";
                if (appendBookmark) {
                    key = node.label + delimiter + NumberUtil.intToString(fontIds.get(i));
                } else {
                    key = node.label;
                }

                if (baseIds.containsKey(key) == false) {
                    String fontKey = findFontKey(fontIds.get(i));
                    // A label found through findFontKey in destinationIds becomes the parent;
                    // length above 12 means the key is not empty.
                    if (fontKey.length() > 12 && destinationIds.containsKey(fontKey)) {
                        pId = (Integer)destinationIds.get(fontKey);
                    }

                    ReportBookmark fntInfo = new ReportBookmark();
                    fntInfo.reportId = fontIds.get(i);
                    fntInfo.localeKey = findPageInfo(fontIds.get(i)).getLocale();
                    fntInfo.name = node.label;
                    // A label with no parent found is recorded as top level, so findFontKey can
                    // later nest other documents' labels under it.
                    if (pId == 0) {
                        fntInfo.topLevel = true;
                    }
                    reportBookmarks.add(fntInfo);

                    // With no parent id, the label goes under rootBookmark and targets the node's
                    // page at y 0.
                    pId = pdfLib.addBookmark(pId != 0 ? pId : rootBookmark, node.label, bookmarkIds.get(i), 0);
                    destinations.put(node.label, new IntPoint(bookmarkIds.get(i), 0));
                    destinationIds.put(key, pId);
                    baseIds.put(key, pId);
                } else {
                    pId = (Integer)baseIds.get(key);
                }
            }

            int parentId = pId;
            int id = 0;
            // Index -1 nodes, such as the synthetic document node, add no bookmark of their own
            // and pass their parent's id through.
            if (node.index == -1) {
                id = parentId;
            } else {
                id = pdfLib.addBookmark(parentId, node.title, bookmarkIds.get(i), node.top);
                destinations.put(buildBookmarkPath(node), new IntPoint(bookmarkIds.get(i), node.top));
                newIds.put(node.key, id);
            }
        }
    }

    /**
     * Returns the bookmark id for an ancestor node, creating the chain above it on demand and
     * caching each in newIds, so shared parents are created once. The fontId parameter receives
     * the child's value from bookmarkIds, and every bookmark created here targets that page at y
     * 0. A root label bookmark is made under 0 only when metaChanged is set.
     */
    private int resolveBookmarkId(OutlineNode node, int fontId, IntHashMap newIds, StringMap baseIds, boolean metaChanged) {

        if (newIds.containsKey(node.key)) {
            return newIds.get(node.key);
        }

        OutlineNode parentNode = node.parent;
        int parentId = 0;
        if (parentNode != null) {
            parentId = resolveBookmarkId(parentNode, fontId, newIds, baseIds, metaChanged);
        } else if (metaChanged && node.label.length() != 0) {
            if (baseIds.containsKey(node.label) == false) {
                parentId = pdfLib.addBookmark(0, node.label, fontId, 0);
                destinations.put(node.label, new IntPoint(fontId, 0));
                baseIds.put(node.label, parentId);
            } else {
                parentId = (Integer)baseIds.get(node.label);
            }
        }

        int curId = pdfLib.addBookmark(parentId, node.title, fontId, 0);
        destinations.put(buildBookmarkPath(node), new IntPoint(fontId, 0));
        newIds.put(node.key, curId);
        return curId;
    }

    /**
     * Resolves the output name for a page and opens a new file when one is needed. It returns the
     * name in effect, or "" when a file fails to open. newMode reports whether a file was opened,
     * and exportCombined then builds that file's bookmark tree. resolveLinkText applies the same
     * rules, and the two must stay in step.
     */
    private String openPageOutput(String base, String fileName, ReportPage pageInfo, String cachedPath, StringMap baseIds, MutableBoolean newMode) {
        newMode.value = false;
        String path = "";

        // For ordinary exports the page supplies its name, possibly from cachedPath; for printing
        // or when both 0x1010 bits are set, only the first page gets fileName and later pages keep
        // the current file.
        if (SessionState.current().printRequested == false && (SessionState.current().exportMode & 0x1010) != 0x1010) {
            path = pageInfo.buildExportName(2, fileName, cachedPath);
        } else if (cachedPath.length() == 0) {
            path = fileName;
        }

        if (strictText && path.equals(fileName) == false) {
            path = fileName;
        }

        // An empty name keeps writing into the current file; if no file is open yet, the caller
        // receives the empty cachedPath and stops.
        if (OZ.isNullOrEmpty(path)) {
            return cachedPath;
        }

        // A file is opened when a previous name exists and strictText is off, or when no canvas
        // exists yet; in strictText mode only the first page opens one.
        if (OZ.isNullOrEmpty(cachedPath) == false && strictText == false || pdfWriter == null) {
            cachedPath = path;

            if (pdfWriter != null) {
                // finishPdf(true) flushes the last page of the previous file before it is closed.
                finishPdf(true);
                pdfWriter.dispose();
                pdfWriter = null;
            }

            // uniqueFileName uses baseIds to keep names distinct. Example: base "C:/out/" and name
            // "report" give "C:/out/report.pdf".
            String baseName = pageInfo.uniqueFileName(path, baseIds, base, 2);
            String fullPath = base + baseName + ".pdf";

            newMode.value = true;

            if (openDocument(fullPath, pageInfo) == false) {
                return "";
            }

            setPageMargins();

            applyCompression();

            // Mode 4 applies when both 0x1010 bits are set, 2 when printing and 3 otherwise;
            // render tests for 3 when translating field fonts.
            int pdfMode = 0;
            if ((SessionState.current().exportMode & 0x1010) == 0x1010) {
                pdfMode = 4;
            } else if (SessionState.current().printRequested) {
                pdfMode = 2;
            } else {
                pdfMode = 3;
            }

            String queueData = pageInfo.document.getDocumentView().peekPendingResult().getExportOptions().getSaveMemo();
            // Box recording is enabled when the save-memo option is exactly "all" or "pdf",
            // case-sensitive.
            boolean boxRec = queueData.equals("all") || queueData.equals("pdf");

            boolean autoAddBookmark = pageInfo.document.getDocumentView().peekPendingResult().getPrintInfo().isAutoBookmark(); 

            pdfWriter = new PdfGraphics(pageInfo.document.settings.properties, fullPath, pdfMode, pdfLib, context, pageInfo.document.settings, pageInfo.document.settings.fontTree, pageInfo.document.getDocumentView().getCharsetName(), view.isScreenReaderAccess(), view.isScreenReaderAccess(), view.getZoomPercent(), view.getZoomPercent());

            pdfWriter.setBoxRecording(boxRec);
            // With exportMode exactly 4202528, auto-bookmarking follows boxRec instead of the
            // print info flag.
            pdfWriter.setAutoBookmark((SessionState.current().exportMode == 4202528) ? boxRec : autoAddBookmark);
            pdfWriter.setTagged(view.isHideWindowControls());
            pdfWriter.setLinkAnnotations(view.isHyperlinksEnabled());
            // pageCounter restarts per file, because bookmark targets count pages from the file's
            // start.
            pageCounter = 0;

            pdfWriter.setImageMode(view.getImageMode());

            // Recorded so that cleanup can delete the file if the export later fails.
            outputFiles.add(fullPath);

            lastPdfPath = fullPath;
        } else {
            cachedPath = path;
            // Continuing in the same file only clears its first-page flag.
            pdfWriter.setFirstPage(false);
        }

        return cachedPath;
    }

    /**
     * Dry-run twin of openPageOutput: the append flag stands in for an open writer, and
     * bookmarkMode turns true wherever openPageOutput would open a new file. Name rules and
     * conditions must match openPageOutput's, or bookmark groups shift against files.
     */
    private String resolveLinkText(String base, ReportPage pageInfo, String cachedPath, MutableBoolean append, MutableBoolean bookmarkMode) {
        bookmarkMode.value = false;
        String path = "";

        if (SessionState.current().printRequested == false && (SessionState.current().exportMode & 0x1010) != 0x1010) {
            path = pageInfo.buildExportName(2, base, cachedPath);
        } else if (cachedPath.length() == 0) {
            path = base;
        }

        if (strictText && path.equals(base) == false) {
            path = base;
        }

        if (OZ.isNullOrEmpty(path)) {
            return cachedPath;
        }

        if (OZ.isNullOrEmpty(cachedPath) == false && strictText == false || append.value == false) {
            cachedPath = path;
            append.value = true;
            bookmarkMode.value = true;
        } else {
            cachedPath = path;
        }

        return cachedPath;
    }

    /**
     * Zero-pads i to pageNumberDigits, then joins it to the prefix with "_" unless the prefix ends
     * in "/". Example: 3 digits, prefix "C:/out/report" and i 7 give "C:/out/report_007", and
     * prefix "C:/out/" gives "C:/out/007". A number longer than the digit count is not padded.
     */
    public String buildFileName(String prefix, int i) {
        String name = String.format("%d", i);
        int nameLen = name.length();
        for (int j = 0; j < pageNumberDigits - nameLen; j++) {
            name = "0" + name;
        }
        if (OZ.right(prefix, 1).equals("/")) {
            return prefix + name;
        } else {
            return prefix + "_" + name;
        }
    }

    /**
     * Draws a 1-unit marker of colour (250, 250, 250) at the centre of the given page's size; a
     * 600×800 page gets it from (300, 400) to (301, 401).
     */
    void drawPlaceholder(PdfGraphics canvas, ReportPage pageInfo) {
        double width = pageInfo.getLayout().getPositionCopy().width / 2.0;
        double height = pageInfo.getLayout().getPositionCopy().height / 2.0;
        canvas.drawMarker(width, height, width + 1.0, height + 1.0, 1.0, 1.0, 1.0, OZ.rgb(250, 250, 250), 255);
    }

    /**
     * Writes the selected pages into one or more files named by the pages, optionally with
     * bookmarks, placeholder pages and links. It returns true on success or when there is nothing
     * to write. Reportable failures and those in debug or strict mode delete the output files;
     * other failures are only reported. A canceled export is rethrown unchanged.
     */
    boolean exportCombined() {
        String cachedPath = "";

        String base = "";
        String fileName = "";

        // Example: "C:/out/report" gives base "C:/out/" and fileName "report"; a path without a
        // usable slash leaves base empty.
        int slash = path.lastIndexOf('/');
        if (slash > 0) {
            base = OZ.safeSubstring(path, 0, slash + 1);
            fileName = OZ.substringFrom(path, slash + 1);
        } else {
            fileName = path;
        }

        StringMap baseIds = new StringMap();
        ObjectList bookmarks = new ObjectList(ObjectList.class);
        ObjectList bookmarkIds = new ObjectList(IntList.class);
        ObjectList fontIds = new ObjectList(IntList.class);

        MutableBoolean append = new MutableBoolean(false);
        MutableBoolean bookmarkMode = new MutableBoolean(false);

        PageModel ps = viewer.getPageState(false);
        // More than one row in the page model, or strictText, makes buildBookmarkTree create label
        // bookmarks for root nodes.
        if (ps.getRowCount() > 1 || strictText) {
            bookmarkMode.value = true;
        }

        // metaChanged makes the first loop pass build a bookmark tree even if openPageOutput
        // reports no new file.
        boolean metaChanged = strictText;

        ObjectList pages = null;
        ReportPage pageInfo = null;
        try {
            // Print-preview-only mode selects no pages and returns true below without writing
            // anything.
            if (SessionState.current().printRequested && view.getOwner().getPrintInfo().isPreviewOnly()) {
                pages = null;
            } else {
                pages = collectPages();
            }

            if (pages == null) {
                // With no pages, printing or exportMode with both 0x402000 bits set counts as
                // success; any other case is reported as an error.
                if (SessionState.current().printRequested || (SessionState.current().exportMode & 0x402000) == 0x402000) {
                    return true;
                }
                ErrorReporter.reportCode(1020040000, 1020220001);
                return false;
            }

            if (view.isSaveLinkToc()) {
                collectBookmarks(pages, bookmarks, bookmarkIds, fontIds);
            }

            // Acts on the pdfLib present at this point; openDocument sets print copies again for
            // each file it opens when hasBookmarks is set.
            if (pdfLib != null && hasBookmarks) {
                pdfLib.setPrintCopies(view.getCopyCount(), view.isScaleToPrint() == false);
            }

            // bi indexes the per-file lists built by collectBookmarks and advances once per
            // tree-building pass.
            int bi = 0;
            int pageNo = pages.getCount();
            for (int i = 0; i < pageNo; i++) {
                pageInfo = viewer.getPageFor(((IntPoint)pages.get(i)), false);
                if (pageInfo == null) {
                    continue;
                } else {
                    pageInfo.refreshIfNeeded();
                }

                cachedPath = openPageOutput(base, fileName, pageInfo, cachedPath, baseIds, append);

                // An empty name means no file could be opened for this page, and the export stops.
                if (OZ.isNullOrEmpty(cachedPath)) {
                    return false;
                }

                if (view.isFullScreenMode()) {
                    boolean placeholder = false;
                    // With duplex above 1, a placeholder needs printing, the concat-page duplex
                    // option and a page other than the first. Without duplex, it needs a page
                    // whose getPageTop is non-zero. In both cases the page must have layout id 1
                    // and the previous page an odd layout id. Example: previous layout id 3 and
                    // current 1 insert a blank page sized like the previous one.
                    if (context.getSettings().getPrintInfo().getDuplexMode() > 1) {
                        if (SessionState.current().printRequested && context.getSettings().getPrintInfo().isDuplexPrintByReportAtConcatPage() && i != 0 && pageInfo.layoutId == 1 && previousPage != null && previousPage.layoutId % 2 != 0) {
                            placeholder = true;
                        }
                    } else {
                        if (pageInfo.getPageTop() != 0) {
                            if (pageInfo.layoutId == 1 && previousPage != null && previousPage.layoutId % 2 != 0) {
                                placeholder = true;
                            }
                        }
                    }
                    if (placeholder) {
                        pdfWriter.beginPage(previousPage.getLayout().getPositionCopy().width, previousPage.getLayout().getPositionCopy().height, (Object)null);
                        drawPlaceholder(pdfWriter, previousPage);
                        pdfWriter.endPage();
                        // The placeholder counts in pageCounter, so later bookmark targets account
                        // for it.
                        pageCounter++;
                    }
                    previousPage = pageInfo;
                }
                pdfWriter.beginPage(pageInfo.getLayout().getPositionCopy().width, pageInfo.getLayout().getPositionCopy().height, pageInfo.getLayout());

                // The font context is set again on every page because consecutive pages may come
                // from different documents.
                pdfWriter.setFontContext(pageInfo.document.settings.properties, pageInfo.document.settings, pageInfo.document.settings.fontTree, pageInfo.document.getDocumentView().getCharsetName());

                // The tree is built when a file has just been opened or on the forced first pass;
                // destinations is cleared first so that links resolve only to this file's
                // bookmarks.
                if (append.value || metaChanged) {
                    metaChanged = false;
                    if (view.isSaveLinkToc()) {
                        destinations.clear();
                        buildBookmarkTree((ObjectList)bookmarks.get(bi), (IntList)bookmarkIds.get(bi), (IntList)fontIds.get(bi), bookmarkMode.value);
                    }
                    bi++;
                }

                try {
                    drawPageContent(pageInfo, pdfWriter, pageNo);
                } catch (ReportableException ex) {
                    // The page is closed before the error is rewrapped, and the outer handler then
                    // deletes the output.
                    pdfWriter.endPage();
                    throw new ReportableException(ex);
                }
                pdfWriter.endPage();
                pageCounter++;
            }
            if (pdfLib != null) {
                pdfLib.finish();
            }

            pages.release();
            pages = null;

            return true;
        } catch (ReportableException ex) {
            String msg = ErrorReporter.describe(ex);
            // cleanup closes the document and deletes every recorded output file before the error
            // is reported locally and remotely.
            cleanup(pages);
            ErrorReporter.reportCodeDetail(1020200000, 1020200003, msg);
            ErrorReporter.sendRemoteError(String.valueOf(1020200003), msg, "", "", true);
            return false;
        } catch (Throwable t) {
            if (t instanceof ExportCanceledException) {
                throw (ExportCanceledException)t;
            }
            // Debug documents and strict writers delete the output and rethrow as
            // BarcodeException; other failures are logged and reported, and the files already
            // written are kept.
            if (pageInfo != null && pageInfo.document.isDebugMode() || pdfWriter != null && pdfWriter.isStrict()) {
                cleanup(pages);
                throw new BarcodeException(t.getMessage());
            } else {
                BarcodeException.printStackTrace_Debug(t);
            }
            ErrorReporter.reportCodeDetail(1020200000, 1020200003, ErrorReporter.describe(t));
            return false;
        }
    }

    /**
     * Releases the page list, closes the open document, disposes pdfLib, and deletes each existing
     * regular file listed in outputFiles and in context.entries. Those lists are dropped by
     * dispose, so this must run before dispose.
     */
    public void cleanup(ObjectList pages) {
        if (pages != null) {
            pages.release();
            pages = null;
        }

        finishDocument();

        if (pdfLib != null) {
            pdfLib.dispose();
        }
        pdfLib = null;

        int outNo = outputFiles.size();
        for (int i = 0; i < outNo; i++) {
            String fName = (String)outputFiles.get(i);
            File file = new File(fName);
            if (file.isFile()) {
                file.delete();
            }
        }
        outNo = context.entries.size();
        for (int i = 0; i < outNo; i++) {
            String fName = (String)context.entries.get(i);
            File file = new File(fName);
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    /**
     * Writes each selected page into its own file, opened, drawn and finished within one loop
     * pass. A reportable failure deletes the output; other failures are reported with the files
     * kept, and a canceled export is rethrown.
     */
    boolean exportPerPage() {
        String base = path;
        String fileName = "";

        // counter numbers the files written, starting at 1; pages skipped as null do not advance
        // it.
        int counter = 1;

        StringMap baseIds = new StringMap();
        ObjectList pages = null;
        ReportPage pageInfo = null;
        try {
            pages = collectPages();

            if (pages == null) {
                ErrorReporter.reportCode(1020040000, 1020220001);
                return false;
            }

            int pageNo = pages.getCount();
            for (int i = 0; i < pageNo; i++) {
                pageInfo = viewer.getPageFor(((IntPoint)pages.get(i)), false);

                if (pageInfo != null) {
                    pageInfo.refreshIfNeeded();
                } else {
                    continue;
                }

                String path = "";
                // Without a prefix the name is base + "_" + padded counter, as in buildFileName.
                if (OZ.isNullOrEmpty(fileNamePrefix)) {
                    path = buildFileName(base, counter) + ".pdf";
                } else {
                    FileNamer fn = new FileNamer(pageInfo, fileNamePrefix, base);
                    String oldName = fn.getPath();
                    fn = null;
                    int serial = 0;
                    path = oldName;
                    // Repeated FileNamer names get serial suffixes. Example: the first "inv" keeps
                    // "inv" and stores 0; the second stores 1 and becomes buildFileName("inv", 1),
                    // which is "inv_1" when pageNumberDigits is 1 or less.
                    if (baseIds.containsKey(oldName)) {
                        serial = (Integer)baseIds.get(oldName);
                        serial++;
                        baseIds.put(oldName, serial);
                        path = buildFileName(oldName, serial);
                    } else {
                        baseIds.put(oldName, 0);
                    }
                    path += ".pdf";
                }

                if (openDocument(path, pageInfo) == false) {
                    return false;
                }
                // Set before finishPdf runs, so any alt-text rewrite targets this page's file.
                lastPdfPath = path;

                setPageMargins();
                applyCompression();

                String queueData = pageInfo.document.getDocumentView().peekPendingResult().getExportOptions().getSaveMemo();
                boolean boxRec = queueData.equals("all") || queueData.equals("pdf");
                boolean autoAddBookmark = pageInfo.document.getDocumentView().peekPendingResult().getPrintInfo().isAutoBookmark(); 

                // A local canvas in mode 3 is used for each file, leaving the field pdfWriter
                // untouched.
                PdfGraphics pdfWriter = new PdfGraphics(pageInfo.document.settings.properties, path, 3, pdfLib, context, pageInfo.document.settings, pageInfo.document.settings.fontTree, pageInfo.document.getDocumentView().getCharsetName(), view.isScreenReaderAccess(), view.isScreenReaderAccess(), view.getZoomPercent(), view.getZoomPercent());
                pdfWriter.setBoxRecording(boxRec);
                pdfWriter.setAutoBookmark((SessionState.current().exportMode == 4202528) ? boxRec : autoAddBookmark);
                pdfWriter.setTagged(view.isHideWindowControls());
                pdfWriter.setLinkAnnotations(view.isHyperlinksEnabled());
                pdfWriter.setImageMode(view.getImageMode());

                pdfWriter.beginPage(pageInfo.getLayout().getPositionCopy().width, pageInfo.getLayout().getPositionCopy().height, pageInfo.getLayout());
                try {
                    // drawPage passes no page total, so the external module's page-number hook is
                    // skipped here.
                    drawPage(pageInfo, pdfWriter);
                } catch (ReportableException ex) {
                    throw (ex);
                }
                pdfWriter.endPage();
                if (pdfWriter != null) {
                    // finishPdf(true) flushes and closes this file even though the field
                    // pdfWriter, which finishPdf checks otherwise, is not this canvas.
                    finishPdf(true);
                    pdfWriter.dispose();
                }
                outputFiles.add(path);

                counter++;
            }
            pages.release();
            pages = null;

            return true;
        } catch (ReportableException ex) {
            cleanup(pages);
            String msg = ErrorReporter.describe(ex);
            ErrorReporter.reportCodeDetail(1020200000, 1020200003, msg);
            ErrorReporter.sendRemoteError(String.valueOf(1020200003), msg, "", "", true);
            return false;
        } catch (Throwable t) {
            if (t instanceof ExportCanceledException) {
                throw (ExportCanceledException)t;
            }
            ErrorReporter.reportCodeDetail(1020200000, 1020200003, ErrorReporter.describe(t));
            return false;
        }
    }

    /**
     * Writes the document information (subject, application name, author, title and keywords) from
     * the settings and enables the info dictionary; it touches no margins.
     */
    private void setPageMargins() {
        pdfLib.setDocumentInfo(view.getPdfSubject(), view.getApplicationName(), view.getPdfAuthor(), view.getTitle(), view.getKeywords());
        pdfLib.setInfoEnabled(true);
    }

    /**
     * Passes -1 as the page total, which keeps the external module from receiving a page number.
     */
    private void drawPage(ReportPage pageInfo, PdfGraphics canvas) {
        drawPageContent(pageInfo, canvas, -1);
    }

    /**
     * Draws one page. A PDF template, when the page has one, is placed first at full page size.
     * The shapes follow through drawItems, with this object as renderer and a mode of 0 when
     * printing, 8 when both 0x1010 bits are set, and 3 otherwise. Then come the designer watermark
     * text when printing, and the image returned by any configured external module.
     */
    private void drawPageContent(ReportPage pageInfo, PdfGraphics canvas, int nTotalnPages) {
        if (pageInfo.getPageTemplateId() >= 0) {
            int id = 0;
            PageItem item = pageInfo.getLayout();

            // When a template id is set, the layout at the page item's index must be a
            // PdfPageShape; the template id is passed to placeData alongside the registered data.
            PdfPageShape page = (PdfPageShape)pageInfo.document.getLayouts().elementAt(item.getIndex());
            Object doc = page.redrawCurrent();
            if (doc != null) {
                PdfDocumentCache pdfc = pageInfo.document.getDocumentView().getPdfCache();
                byte[] cachedBytes = pdfc.getBytes(doc);
                id = pdfLib.registerData(cachedBytes, pdfc.getSourceName(doc));
                if (id >= 0) {
                    pdfLib.placeData(id, pageInfo.getPageTemplateId(), 0.0, 0.0, item.getPositionCopy().width, item.getPositionCopy().height, 0.0);
                }
            }
        }
        if (SessionState.current().printRequested) {
            pageInfo.drawItems(pageInfo.document.getPageCountRaw(), canvas, this, 0);
        } else if ((SessionState.current().exportMode & 0x1010) == 0x1010) {
            int w = (int)pageInfo.getLayout().getPositionCopy().width;
            int h = (int)pageInfo.getLayout().getPositionCopy().height;
            Rect newRect = new Rect(0.0, 0.0, w, h);

            // Unless skipClip is set, the frame is shifted to the layout bounds. Example: bounds
            // at (20, 30) with a 600×800 page give (20, 30)–(620, 830).
            if (SessionState.current().skipClip == false) {
                newRect.left = pageInfo.getLayout().getBounds().left;
                newRect.top = pageInfo.getLayout().getBounds().top;
                newRect.right = newRect.left + w;
                newRect.bottom = newRect.top + h;
            }

            // The white fill is skipped when a template was placed, so it does not cover the
            // template.
            if (pageInfo.getPageTemplateId() < 0) {
                canvas.fillRect(newRect.left, newRect.top, newRect.getWidth(), newRect.getHeight(), OZ.rgb(255, 255, 255));
            }

            if (SessionState.current().drawFrames) {
                // The previous pen and brush are restored after the frame, so shape drawing starts
                // from the earlier state.
                StrokedColor oldPen = canvas.setPen(canvas.createPen(OZ.rgb(64, 64, 64)));
                Brush oldBrush = canvas.setBrush((Brush)null);
                canvas.beginPath();
                canvas.moveTo(newRect.left, newRect.top);
                canvas.lineTo(newRect.right, newRect.top);
                canvas.lineTo(newRect.right, newRect.bottom);
                canvas.lineTo(newRect.left, newRect.bottom);
                canvas.closePath();
                canvas.endPath();
                canvas.setPen(oldPen);
                canvas.setBrush(oldBrush);
            }
            pageInfo.drawItems(pageInfo.document.getPageCountRaw(), canvas, this, 8);
        } else {
            pageInfo.drawItems(pageInfo.document.getPageCountRaw(), canvas, this, 3);
        }

        if (SessionState.current().printRequested && view.getOwner().getPrintInfo().isDesignerWatermark()) {
            int oldColor = canvas.setColor(-2894893);
            FontSpec newFont = new FontSpec("Arial", 0, 12);
            FontSpec oldFont = canvas.setStyle(newFont);
            // The watermark text starts 160 units left of the right edge and 40 above the bottom;
            // the previous colour and font are restored, and the temporary font is disposed.
            canvas.drawText(pageInfo.getLayout().getPositionCopy().width - 160.0, pageInfo.getLayout().getPositionCopy().height - 40.0, "Printed by OZ Designer");
            canvas.setColor(oldColor);
            canvas.setStyle(oldFont);
            newFont.dispose();
        }

        DocumentView docPage = context.getCurrentPage();
        // An external module runs when the export options name one and not printing, or when the
        // print info names one while printing; the class is chosen below with the same test.
        if (docPage.peekPendingResult().getExportOptions().getExternalModule().length() != 0 && SessionState.current().printRequested == false || docPage.peekPendingResult().getPrintInfo().getExternalModule().length() != 0 && SessionState.current().printRequested) {
            Class barcodeCls = null;

        	String tempDir = null;
        	String[] tempFiles = null;

            try {
                Method getDTSMethod2D = null;
                Method exportOZPageMethod = null;
                Method setPageNumberMethod = null;
                String className;
                if (docPage.peekPendingResult().getExportOptions().getExternalModule().length() != 0 && SessionState.current().printRequested == false) {
                    className = docPage.peekPendingResult().getExportOptions().getExternalModule();
                }
                else {
                    className = docPage.peekPendingResult().getPrintInfo().getExternalModule();
                }

                // barcodeContext stays null, so the first module method is called with a null
                // context.
                Object barcodeContext = null;
                if (OZ.isNullOrEmptyText(className) == false) {
                    barcodeCls = OZ.loadClass(className);
                }
                // Each of the three static methods is looked up on its own; a missing one becomes
                // null and its step is skipped, and they are invoked with a null receiver.
                if (barcodeCls != null) {
                    try {
                        getDTSMethod2D = barcodeCls.getMethod("OZ_Get2DCodeDataType", new Class[]{Object.class, String.class});
                    } catch (Exception ex) {
                        getDTSMethod2D = null;
                    }
                    try {
                        exportOZPageMethod = barcodeCls.getMethod("OZ_ExportPerOZPage", new Class[]{Object.class, String.class, String.class, int.class, int.class});
                    } catch (Exception ex) {
                        exportOZPageMethod = null;
                    }
                    try {
                        setPageNumberMethod = barcodeCls.getMethod("OZ_SetExportPageNum", new Class[]{Object.class, int.class});
                    } catch (Exception ex) {
                        setPageNumberMethod = null;
                    }
                }

            	int exportMode;
            	// Without OZ_Get2DCodeDataType the mode defaults to 4; bit 4 of the mode decides
            	// the last flag handed to TextExporter.
            	if (getDTSMethod2D != null) {
                    Integer rcObj = (Integer)getDTSMethod2D.invoke(null, barcodeContext, null);
                    exportMode = rcObj.intValue();
            	}
            	else {
            		exportMode = 4;
            	}
                
            	String resultStr = "";
            	if (exportOZPageMethod != null) {
                    DocumentView docView = context.getCurrentPage();
                    
            		// With the memory-file API, a fresh directory under java.io.tmpdir is used and
            		// deleted in the finally block; otherwise the desktop temp directory is used
            		// and its files are kept.
            		if (OZReportAPI.isMemFileAPI()) {
                		tempDir = createTempDir(System.getProperty("java.io.tmpdir"));
            		}
            		else {
                		tempDir = app.system.DesktopUtil.getTempDir() + File.separator;
            		}
            		
            		tempFiles = new String[2];
            		tempFiles[0] = tempDir + "export.txt";
            		tempFiles[1] = tempDir + "barcode.bmp";
                	
                    // The page's text goes to export.txt for the module; a failure is only logged,
                    // and the module call still follows.
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(tempFiles[0]);
                        Writer wr = new OutputStreamWriter(fos);
                        if ((exportMode & 4) == 4) {
                            new TextExporter(docView.peekPendingResult().getTextOptions(), pageInfo, wr, false, false, 0, "TXT", false);            
                        }
                        else {
                            new TextExporter(docView.peekPendingResult().getTextOptions(), pageInfo, wr, false, false, 0, "TXT", true);
                        }
                        wr.close();
                    } 
                    catch (Exception ex) {
                    	OZ.SEND_DEBUG("Can't create Text file for VBarcode : " + tempFiles[0]);
                    	OZ.SEND_DEBUG(ex.toString());
                    }
                    finally {
                    	if (fos != null) {
                        	fos.close();
                    	}
                    }

                    try {
                        // The module runs only with a non-null context2; it gets the text file,
                        // the bitmap path, the 1-based page number, the total page count and, when
                        // a total is known, the page number set beforehand.
                        if (exportOZPageMethod != null && docView.context2 != null) {
                        	if (setPageNumberMethod != null && nTotalnPages != -1) {
                                setPageNumberMethod.invoke(null, docView.context2, nTotalnPages);	
                        	}
                        	resultStr = (String)exportOZPageMethod.invoke(null, docView.context2, tempFiles[0], tempFiles[1], pageInfo.getViewX() + 1, docView.getPageModel(false).getPageCount());
                        }
                    }
                    catch (Exception ex) {
                    	OZ.SEND_DEBUG("Can't create BMP file for VBarcode!");
                    	OZ.SEND_DEBUG(ex.getCause().getMessage());
                        // The error code reported depends on whether the run options give a
                        // non-zero export mode.
                        if (docView.peekPendingResult().getRunOptions().getExportMode() != 0) {
                            ErrorReporter.reportCodeDetail(1020020000, 1020240001, ex.getCause().getMessage());
                        }
                        else {
                            ErrorReporter.reportCodeDetail(1020020000, 1020340000, ex.getCause().getMessage());
                        }
                        
                    }

                	// The result is comma-separated: image path, x, y, width and height. Example:
                	// "img.bmp,10,20,100,50" draws the image at (10, 20) sized 100×50; an
                	// unreadable image draws nothing.
                	if (resultStr.equals("") == false) {
                		String[] tokenizedStr = resultStr.split(",");
                		File file = new File(tokenizedStr[0]);
                		BufferedImage img = ImageIO.read(file);
                		if (img != null) {
                			canvas.drawImage(img, OZ.parseIntLenient(tokenizedStr[1]), OZ.parseIntLenient(tokenizedStr[2]), OZ.parseIntLenient(tokenizedStr[3]), OZ.parseIntLenient(tokenizedStr[4]));
                		}
                	}

                }
            } 
            catch (Throwable ex) {
            	// Any failure of the module path is only logged, so the page itself is still
            	// written.
            	OZ.SEND_DEBUG(ex.getMessage());
            }
            finally {
            	// Only the memory-file case removes its temp files and then the directory, which
            	// must be empty before it can be deleted.
            	if (OZReportAPI.isMemFileAPI() && OZ.isNullOrEmpty(tempDir) == false && tempFiles != null) {
            		int len = tempFiles.length;
            		for (int i = 0; i < len; i++) {
	                	File file = new File(tempFiles[i]);
	                	if (file.exists()) {
	                    	file.delete();
	                	}
            		}
            		
            		File file = new File(tempDir);
                	if (file.exists()) {
                    	file.delete();
                	}
            	}
            }
        }
    }
    
    /**
     * Creates a directory named from the first five characters of a random UUID, an underscore and
     * the current time in milliseconds. It returns the path with a trailing separator so that
     * callers can append file names directly.
     */
    private String createTempDir(String parentDir) {
		String newDirName = UUID.randomUUID().toString().substring(0,5).replace("-","_") + "_" + String.valueOf(new Date().getTime());
		String newDir = parentDir + File.separator + newDirName;
		File file = new File(newDir);
    	if (file.exists() == false) {
        	file.mkdir();
    	}
  
    	return newDir + File.separator; 
    }    
}
