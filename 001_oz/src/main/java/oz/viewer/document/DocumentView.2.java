package oz.viewer.document;

import common.io.CJDataInputStream;
import common.io.vfs.VirtualFile;
import common.io.vfs.VirtualFileInputStream;
import common.io.vfs.VirtualFileOutputStream;
import java.io.BufferedInputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import app.core.EntryIterator;
import app.core.IntObjectMap;
import app.core.IntRef;
import app.core.OZ;
import app.core.ObjectList;
import app.core.SessionState;
import app.core.StringMap;
import oz.util.DateValue;
import oz.util.TextBuffer;
import oz.base.format.AttributeMap;
import oz.client.Point2;
import app.client.shape.AttachedTextShape;
import app.client.shape.CellShape;
import app.client.shape.CheckBox;
import app.client.shape.ChoiceField;
import app.client.shape.DateField;
import app.client.shape.RadioButton;
import app.client.shape.ReportPage;
import app.client.shape.ShapeComponent;
import app.client.shape.ShapeControl;
import app.client.shape.ShapeDocument;
import app.client.shape.ShapeState;
import app.client.shape.TextFieldShape;
import oz.client.shape.barcode.FilterShape;
import oz.viewer.controller.ReportController;
import oz.viewer.error.ErrorReporter;
import oz.viewer.error.ReportableException;
import oz.viewer.export.ExportController;
import oz.viewer.layout.PageManager;
import oz.viewer.layout.PageModel;
import oz.viewer.control.PageNavigator;
import oz.viewer.settings2.ViewerContext;
import script.error.RenderException;

public class DocumentView extends Object {
    private ShapeState document;
    private ViewerContext context;
    private long timestamp;
    private int marginY = 10;

    public ReportController viewer;
    public StringMap attributes2 = new StringMap();
    private PageManager renderer;

    public Point2 pageTransform = new Point2();
    private PageNavigator dataBinder;

    public Object payload;
    public Object context2;
    public StringMap bindingMap;
    public StringMap booleanValues = new StringMap();
    private String docName;
    private boolean fitToPage;
    private boolean loaded;
    public int activePage;
    public StringMap attributeSets = new StringMap();
    public boolean focused = false;
    public String author2 = "";
    public String comment = "";
    public String keywords = "";

    public boolean openDocument(ExportController symbols, boolean inline) {
        String str = "";
        // Both masked bits must be set (0x1010 == 4112) and the 0xf00 field must be zero. Only
        // then is a single page rebuilt from the saved files, rather than the whole document.
        if ((SessionState.current().mode & 0x1010) == 4112 && (SessionState.current().mode & 0xf00) == 0) {
            // Restore a single page from its saved page info
            ObjectList pages = new ObjectList(ReportPage.class);
            CJDataInputStream stream = null;
            int visibleCount = 0;
            try {
                // An exact match on the whole mode, not a masked test. In that case the end-page
                // info is never read and the page loads with a state of -1.
                boolean skipEndInfo = SessionState.current().mode == 2101264;
                // Page info files are bucketed a thousand per folder, so page 2345 is read from
                // "ingpageinfo/2" as "2345.data". Writers must use the same split.
                String infoDir = SessionState.current().basePath + "/docs/" + getSavedIndex() + "/ingpageinfo/" + Integer.toString(SessionState.current().pageIndex / 1000);
                // Each page file is a gzip stream that starts with an int version. That version is
                // passed along so the page can read older layouts.
                stream = new CJDataInputStream(new BufferedInputStream(new GZIPInputStream(new VirtualFileInputStream(infoDir + "/"
                        + SessionState.current().pageIndex + ".data"))));
                int version = stream.readInt();
                ReportPage loadPage = ReportPage.loadPage(SessionState.current().pageIndex, this.renderer.getReport(), stream, version, skipEndInfo);
                // The stream is closed and set to null before the end-info stream is opened. The
                // finally block closes whatever the variable holds, and this stops it closing a
                // stale reader.
                stream.close();
                stream = null;
                loadPage.setDetached(true);
                if (skipEndInfo) {
                    loadPage.loadPageData(-1, true, true);
                } else {
                    String endInfoDir = SessionState.current().basePath + "/docs/" + getSavedIndex() + "/endpageinfo/" + Integer.toString(SessionState.current().pageIndex / 1000);
                    stream = new CJDataInputStream(new BufferedInputStream(new GZIPInputStream(new VirtualFileInputStream(endInfoDir
                            + "/" + SessionState.current().pageIndex + ".data"))));
                    int endVersion = stream.readInt();
                    // readPageSettings runs while the argument list is being evaluated, after the
                    // page state int is read. This keeps the reads in the order the file was
                    // written.
                    loadPage.loadPageData(stream.readInt(), true, loadPage.readPageSettings(stream, endVersion));
                }
                pages.add(loadPage);
                if (!loadPage.isBlank()) visibleCount++;
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new ReportableException(e);
            } finally {
                try {
                    if (stream != null) stream.close();
                } catch (Throwable ignored) {
                }
            }
            this.renderer.appendPages(pages, visibleCount);
            this.renderer.getPageState(false).refresh();
            symbols.exportDefault();
            return true;
        }
        // The document is rendered freshly here unless both masked bits are set (0x402000 ==
        // 4202496) or the 0xf00 field is nonzero. Otherwise it is restored from the saved
        // doc_end.data files below.
        if ((SessionState.current().mode & 0x402000) != 4202496 && (SessionState.current().mode & 0xf00) == 0) {
            // The exact mode 1048592 first creates the on-disk document folders, so that pages
            // rendered by startPageTask can be saved there.
            if (SessionState.current().mode == 1048592) initDocument();
            try {
                this.renderer.startPageTask(symbols, inline);
            } catch (ReportableException e) {
                ReportableException.printStackTrace_Debug(e);
                ErrorReporter.reportCodeSource(1020070000, 1020070003, ErrorReporter.describe(e), this.context.getReportName());
                return false;
            }
            showLoadError();
            if (SessionState.current().mode == 1048592 && !this.viewer.getSettings().getViewOptions().isSilent()) saveAll();
            // Success means the page task started without error and the document is not locked. A
            // render failure returns false after it has been reported.
            return !isLocked2();
        }
        CJDataInputStream stream = null;
        int pageCount;
        try {
            stream = new CJDataInputStream(new BufferedInputStream(new GZIPInputStream(
                    new VirtualFileInputStream(SessionState.current().basePath + "/docs/" + getSavedIndex() + "/doc_end.data"))));
            // The layout of doc_end.data is: version, edit state, page count, page table, and then
            // a font list only when the version is above 1003. Readers must keep this order.
            int version = stream.readInt();
            readEditState(stream, version);
            pageCount = stream.readInt();
            this.renderer.readPages(stream, version);
            // Files with version 1003 or lower have no fallback-font section, so reading it from
            // them would misread the stream.
            if (version > 1003) {
                int fontCount = stream.readInt();
                for (int i = 0; i < fontCount; i++) {
                    int fontId = stream.readInt();
                    String fontName = stream.readString();
                    this.document.fallbackFonts.put(fontId, fontName);
                }
            }
        } catch (Error e) {
            throw e;
        } catch (Throwable e) {
            throw new ReportableException(e);
        } finally {
            try {
                // The stream is reset to null even after closing, because the page loop below
                // reuses the same variable and its finally block closes whatever it holds.
                if (stream != null) stream.close();
                stream = null;
            } catch (Throwable ignored) {
            }
        }
        // The bits in 0xf00 select how much of the document is revived. Any nonzero value
        // validates and attaches. A value of 256 stops there. Other values also load data,
        // startup, params and start the shapes. Only 1024 also loads the repository.
        if ((SessionState.current().mode & 0xf00) != 0) {
            this.document.validateAll();
            this.document.attachAll();
            if ((SessionState.current().mode & 0xf00) != 256) {
                loadDocData();
                loadStartup();
                loadParams();
                this.document.startAll();
                this.document.resumeAll();
            }
            if ((SessionState.current().mode & 0xf00) == 1024) loadRepository();
        }
        // Saved page data is applied to each page only when all masked bits are set (0x401100 ==
        // 4198656). Only then does the binding step below run.
        boolean applyBinding = (SessionState.current().mode & 0x401100) == 4198656;
        int endPageState = 0;
        int visibleCount = 0;
        ObjectList pages = new ObjectList(ReportPage.class);
        for (int pageNo = 0; pageNo < pageCount; pageNo++) {
            try {
                // The folder is the page number divided by 1000, the same split used for a single
                // page above. For example, page 999 is in folder 0 and page 1000 is in folder 1.
                String infoDir = SessionState.current().basePath + "/docs/" + getSavedIndex() + "/ingpageinfo/" + Integer.toString(pageNo / 1000);
                stream = new CJDataInputStream(new BufferedInputStream(new GZIPInputStream(new VirtualFileInputStream(infoDir
                        + "/" + pageNo + ".data"))));
                int pageVersion = stream.readInt();
                ReportPage loadPage = ReportPage.loadPage(pageNo, this.renderer.getReport(), stream, pageVersion, false);
                stream.close();
                stream = null;
                loadPage.setDetached(true);
                String endInfoDir = SessionState.current().basePath + "/docs/" + getSavedIndex() + "/endpageinfo/" + Integer.toString(pageNo / 1000);
                stream = new CJDataInputStream(new BufferedInputStream(new GZIPInputStream(new VirtualFileInputStream(endInfoDir
                        + "/" + pageNo + ".data"))));
                int endVersion = stream.readInt();
                // endPageState keeps the value from the last page read. That value is used later
                // when modified pages are saved back.
                endPageState = stream.readInt();
                boolean readPageSettings = loadPage.readPageSettings(stream, endVersion);
                if (applyBinding) {
                    loadPage.loadPageData(endPageState, true, readPageSettings);
                }
                pages.add(loadPage);
                if (!loadPage.isBlank()) visibleCount++;
                // The group is complete when this page is the last one of its group, so pages are
                // appended to the renderer one whole group at a time. After the final page the
                // list is set to null, because nothing may be added to it once the loop ends.
                if (loadPage.getIndexInGroup() + 1 == loadPage.getGroupPageCount()) {
                    this.renderer.appendPages(pages, visibleCount);
                    if (pageNo == pageCount - 1) {
                        pages = null;
                    } else {
                        pages = new ObjectList(ReportPage.class);
                    }
                }
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new ReportableException(e);
            } finally {
                try {
                    if (stream != null) stream.close();
                    stream = null;
                } catch (Throwable ignored) {
                }
            }
        }
        // With the error display option set to "all", a shown script error aborts loading as a
        // RenderException instead of returning.
        if (OZ.compareIgnoreCase(peekPendingResult().getOptions().getErrorDisplay(), "all") == 0 && getScriptErrorShown())
            throw new RenderException(getScriptErrorMessage(true));
        this.renderer.getPageState(false).refresh();
        if (!applyBinding) {
            if (!this.viewer.getSettings().getViewOptions().isSilent()) symbols.exportDefault();
            return true;
        }
        // Apply the bound value to the target component and collect the affected pages
        String docDir = SessionState.current().basePath + "/docs/" + getSavedIndex();
        IntObjectMap intObjectMap = new IntObjectMap();
        String targetName = SessionState.current().targetName;
        String targetValue = SessionState.current().targetValue;
        String appliedValue = targetValue;
        ShapeDocument shapeDocument = null;
        CellShape cellShape = null;
        // The first child document containing the named element wins. Its contextMap is replaced
        // with an empty map, which collects the components touched by the edit and is reported in
        // the JSON below.
        for (int i = 0; i < this.document.children.size(); i++) {
            shapeDocument = (ShapeDocument) this.document.children.get(i);
            cellShape = shapeDocument.findElement(targetName, true);
            if (cellShape != null) {
                shapeDocument.contextMap = new StringMap();
                break;
            }
            shapeDocument = null;
        }
        // When no single element has the name, it is looked up as a choice field whose radio
        // buttons are updated as a group.
        if (cellShape == null) {
            ChoiceField choiceField = null;
            for (int i = 0; i < this.document.children.size(); i++) {
                shapeDocument = (ShapeDocument) this.document.children.get(i);
                choiceField = shapeDocument.findContainer(targetName);
                if (choiceField != null) {
                    shapeDocument.contextMap = new StringMap();
                    break;
                }
                shapeDocument = null;
            }
            if (choiceField != null) {
                ObjectList items = choiceField.getItems();
                // Every button opens an edit before any selection changes, and every button closes
                // its edit afterwards, even when nothing changed.
                for (int i = 0; i < items.size(); i++)
                    ((RadioButton) items.get(i)).beginEdit(this.document.getScale());
                ObjectList values = new ObjectList(String.class);
                choiceField.appendValue(targetValue, values);
                boolean changed = false;
                for (int i = 0; i < items.size(); i++) {
                    RadioButton radioButton = (RadioButton) items.get(i);
                    if (radioButton.applySelection(values)) {
                        changed = true;
                        if (radioButton.page != null) radioButton.page.setChanged(true);
                        intObjectMap.put(radioButton.page.getPageNumber(), radioButton.page);
                    }
                }
                if (changed) choiceField.select(this.document.getScale());
                for (int i = 0; i < items.size(); i++)
                    ((RadioButton) items.get(i)).endEdit(this.document.getScale());
                // For a choice field the reported value is rebuilt from the buttons, not taken
                // from the request.
                appliedValue = choiceField.buildValueString(false);
            }
        } else {
            int shapeType = cellShape.getShapeType();
            switch (shapeType) {
                case 44:
                    if (cellShape.applyValue(targetValue)) {
                        if (cellShape.page != null) cellShape.page.setChanged(true);
                        intObjectMap.put(cellShape.page.getPageNumber(), cellShape.page);
                    }
                    break;
                case 53: {
                    ((ShapeControl) cellShape).beginEdit(this.document.getScale());
                    // The original value is saved only once, on the first edit, so later edits
                    // still compare against the value first loaded.
                    if (OZ.isNullOrEmptyText(((ShapeControl) cellShape).getOriginalValue()))
                        cellShape.saveOriginalValue();
                    boolean wasChecked = ((CheckBox) cellShape).isChecked();
                    if (targetValue.equals("true")) {
                        ((CheckBox) cellShape).setChecked(true);
                    } else {
                        ((CheckBox) cellShape).setChecked(false);
                    }
                    if (wasChecked != ((CheckBox) cellShape).isChecked()) {
                        if (cellShape.page != null) cellShape.page.setChanged(true);
                        ((ShapeControl) cellShape).commitEdit(this.document.getScale());
                        intObjectMap.put(cellShape.page.getPageNumber(), cellShape.page);
                    }
                    ((ShapeControl) cellShape).endEdit(this.document.getScale());
                    appliedValue = ((CheckBox) cellShape).isChecked() ? "true" : "false";
                    break;
                }
                case 54: {
                    ((ShapeControl) cellShape).beginEdit(this.document.getScale());
                    // A text field is changed only if the filtered and length-capped value still
                    // differs. For example, with a maximum of 5, "abcdefg" becomes "abcde", and
                    // nothing is committed if that is already the text.
                    String oldText = cellShape.getText();
                    if (!oldText.equals(targetValue)) {
                        FilterShape filter = ((TextFieldShape) cellShape).getInputFilter();
                        if (filter != null)
                            targetValue = filter.apply(targetValue, new IntRef(0), false, "", true);
                        if (((TextFieldShape) cellShape).getMaxLength() > 0 && targetValue.length() > ((TextFieldShape) cellShape).getMaxLength())
                            targetValue = targetValue.substring(0, ((TextFieldShape) cellShape).getMaxLength());
                        if (!oldText.equals(targetValue)) {
                            if (OZ.isNullOrEmptyText(((ShapeControl) cellShape).getOriginalValue()))
                                cellShape.saveOriginalValue();
                            cellShape.setText(targetValue);
                            if (cellShape.page != null)
                                cellShape.page.setChanged(true);
                            ((ShapeControl) cellShape).commitEdit(this.document.getScale());
                            intObjectMap.put(cellShape.page.getPageNumber(), cellShape.page);
                        }
                    }
                    ((ShapeControl) cellShape).endEdit(this.document.getScale());
                    appliedValue = cellShape.getValue();
                    break;
                }
                case 55:
                case 60:
                case 87:
                    ((ShapeControl) cellShape).beginEdit(this.document.getScale());
                    // These types refuse an empty value unless acceptsEmpty allows it. The field
                    // then keeps and reports its current value.
                    if (!((ShapeControl) cellShape).acceptsEmpty() && OZ.isNullOrEmptyText(targetValue)) {
                        ((ShapeControl) cellShape).endEdit(this.document.getScale());
                        appliedValue = cellShape.getValue();
                        break;
                    }
                    if (OZ.isNullOrEmptyText(((ShapeControl) cellShape).getOriginalValue()))
                        cellShape.saveOriginalValue();
                    if (cellShape.applyValue(targetValue)) {
                        if (cellShape.page != null) cellShape.page.setChanged(true);
                        ((ShapeControl) cellShape).commitEdit(this.document.getScale());
                        intObjectMap.put(cellShape.page.getPageNumber(), cellShape.page);
                    }
                    ((ShapeControl) cellShape).endEdit(this.document.getScale());
                    appliedValue = cellShape.getValue();
                    break;
                case 57:
                case 58:
                case 82:
                case 89:
                    ((ShapeControl) cellShape).beginEdit(this.document.getScale());
                    if (OZ.isNullOrEmptyText(((ShapeControl) cellShape).getOriginalValue()))
                        cellShape.saveOriginalValue();
                    if (cellShape.applyValue(targetValue)) {
                        if (cellShape.page != null) cellShape.page.setChanged(true);
                        ((ShapeControl) cellShape).commitEdit(this.document.getScale());
                        intObjectMap.put(cellShape.page.getPageNumber(), cellShape.page);
                        // Type 89 also refreshes its attached shape after a change.
                        if (shapeType == 89) {
                            refreshAttachedShape((AttachedTextShape) cellShape);
                        }
                    }
                    ((ShapeControl) cellShape).endEdit(this.document.getScale());
                    appliedValue = cellShape.getValue();
                    break;
                case 59: {
                    DateField dateField = (DateField) cellShape;
                    ((ShapeControl) cellShape).beginEdit(this.document.getScale());
                    // Date values travel as epoch milliseconds in text form. Both the incoming
                    // value and the reported value use Long millis, not the formatted date. A
                    // non-numeric value makes parseLong throw.
                    if (!((ShapeControl) cellShape).acceptsEmpty() && OZ.isNullOrEmptyText(targetValue)) {
                        ((ShapeControl) cellShape).endEdit(this.document.getScale());
                        appliedValue = Long.toString(dateField.parseDate(cellShape.getValue()).getTime());
                        break;
                    }
                    if (OZ.isNullOrEmptyText(((ShapeControl) cellShape).getOriginalValue()))
                        cellShape.saveOriginalValue();
                    if (cellShape.applyValue(dateField.formatDate(new DateValue(Long.parseLong(targetValue))))) {
                        if (cellShape.page != null) cellShape.page.setChanged(true);
                        ((ShapeControl) cellShape).commitEdit(this.document.getScale());
                        intObjectMap.put(cellShape.page.getPageNumber(), cellShape.page);
                    }
                    ((ShapeControl) cellShape).endEdit(this.document.getScale());
                    appliedValue = Long.toString(dateField.parseDate(cellShape.getValue()).getTime());
                    break;
                }
                default:
                    break;
            }
        }
        // If the viewer handles queued commands itself, the JSON and page saving below are
        // skipped, but the context map is still cleared.
        if (this.viewer.processQueuedCommands(this, symbols)) {
            if (shapeDocument != null) {
                shapeDocument.contextMap = null;
            }
            return true;
        }
        // The reply has the shape
        // {"id":"<requestId>_bind","applied_value":...,"change_focus":...,"components":[...]}. An
        // empty changeFocus is written as null.
        if (SessionState.current().resultJson != null) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("{\"id\" : \"");
            stringBuffer.append(SessionState.current().requestId);
            stringBuffer.append("_bind\", ");
            stringBuffer.append("\"applied_value\" : ");
            stringBuffer.append(AttributeMap.toJsonString(appliedValue));
            stringBuffer.append(", ");
            stringBuffer.append("\"change_focus\" : ");
            if (SessionState.current().changeFocus != null && !SessionState.current().changeFocus.equals("")) {
                stringBuffer.append(AttributeMap.toJsonString(SessionState.current().changeFocus));
            } else {
                stringBuffer.append("null");
            }
            stringBuffer.append(", ");
            stringBuffer.append("\"components\" : [");
            if (shapeDocument != null) {
                StringMap stringMap = new StringMap();
                int written = 0;
                for (String key : (Set<String>) shapeDocument.contextMap.keySet()) {
                    String controlJson = buildControlJson((ShapeComponent) shapeDocument.contextMap.get(key), stringMap);
                    // Controls that produce empty JSON are left out, and the comma count follows
                    // only the written entries, so the array never has a leading or doubled comma.
                    if (controlJson.length() > 0) {
                        if (written > 0) {
                            stringBuffer.append(",");
                        }
                        stringBuffer.append(controlJson);
                        written++;
                    }
                }
            }
            stringBuffer.append("]}");
            SessionState.current().resultJson = stringBuffer.toString();
        }
        // The context map is cleared so that later edits do not add to this request's list.
        if (shapeDocument != null) {
            shapeDocument.contextMap = null;
        }
        this.document.flushAll();
        this.document.detachAll();
        // When no child stays active, the changed pages are only restored and nothing is re-saved
        // to disk.
        if (!this.document.anyChildActive()) {
            EntryIterator it = intObjectMap.values().iterator();
            while (it.hasNext()) {
                ReportPage reportPage = (ReportPage) it.next().getValue();
                if (reportPage.isDirty()) reportPage.restorePage(true, true);
            }
            return true;
        }
        this.document.reflowAll();
        this.document.bindAll();
        this.document.suspendAll();
        PageModel pageView = getPageView(false);
        int groupCount = pageView.getGroupCount();
        for (int group = 0; group < groupCount; group++) {
            ObjectList groupPages = pageView.getGroup(group);
            if (groupPages != null) {
                int groupSize = pageView.getGroupSize(group);
                for (int i = 0; i < groupSize; i++) {
                    ReportPage reportPage = (ReportPage) groupPages.get(i);
                    if (reportPage != null) {
                        // Only modified pages rewrite their end-page info, using the last
                        // endPageState read while loading.
                        if (reportPage.isModified()) {
                            reportPage.saveEndPageInfo(docDir, endPageState, true);
                        }
                        if (reportPage.isDirty()) {
                            reportPage.restorePage(true, true);
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Creates the document folder tree and the init files. exportFlags bit 0x2000 skips the paper
     * info and the JSON, and bit 0x1000 skips the page folders and the marker file.
     */
    public void initDocument() {
        OutputStream outputStream = null;
        try {
            String docDir = SessionState.current().basePath + "/docs/" + getSavedIndex();
            new VirtualFile(docDir).mkdir();
            writeInitFile();
            if ((SessionState.current().exportFlags & 0x2000) == 0)
                new VirtualFile(docDir + "/paperinfo").mkdir();
            if ((SessionState.current().exportFlags & 0x1000) == 0)
                new VirtualFile(docDir + "/ingpages/0").mkdirs();
            // Bucket 0 is created ahead of time for the info and end folders. Pages from 1000
            // onward go into higher-numbered buckets.
            new VirtualFile(docDir + "/ingpageinfo/0").mkdirs();
            new VirtualFile(docDir + "/endpageinfo/0").mkdirs();
            new VirtualFile(docDir + "/endpages/0").mkdirs();
            if ((SessionState.current().exportFlags & 0x2000) == 0) {
                TextBuffer textBuffer = new TextBuffer();
                // params is a flat array of alternating key and value strings, not objects. For
                // example, a=1 and b=2 are written as ["a","1","b","2"].
                textBuffer.append("{\"params\":[");
                // The params, the type and the papers come only from the first child document.
                StringMap resultData = ((ShapeDocument) this.document.children.elementAt(0)).getResultData();
                Iterator iterator = resultData.keySet().iterator();
                boolean first = true;
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    String value = (String) resultData.get(key);
                    if (first) {
                        first = false;
                    } else {
                        textBuffer.append(",");
                    }
                    textBuffer.append(AttributeMap.toJsonString(key));
                    textBuffer.append(",");
                    textBuffer.append(AttributeMap.toJsonString(value));
                }
                textBuffer.append("],\"type\":");
                textBuffer.appendInt(((ShapeDocument) this.document.children.elementAt(0)).getType());
                textBuffer.append(",\"largebundle\":");
                textBuffer.append(this.document.isLargeBundle() ? "true" : "false");
                textBuffer.append(",\"screentool\":");
                textBuffer.appendInt(this.document.getScreenTool());
                textBuffer.append(",\"hidden\":");
                textBuffer.append(isAutoFit() ? "true" : "false");
                textBuffer.append(",\"title\":");
                textBuffer.append(AttributeMap.toJsonString(this.document.getTitle()));
                textBuffer.append(",\"dname\":");
                textBuffer.append(AttributeMap.toJsonString(peekPendingResult().findDocument("").getDisplayName()));
                textBuffer.append(",\"ddpi\":");
                textBuffer.appendInt(this.document.getDpi());
                if (this.document.hasHiddenReport()) {
                    textBuffer.append(",\"has_hidden_report\":true");
                }
                textBuffer.append(",\"papers\":[");
                ((ShapeDocument) this.document.children.elementAt(0)).writePapers(textBuffer);
                textBuffer.append("]}");
                outputStream = new VirtualFileOutputStream(docDir + "/doc_init.json");
                // The JSON is written as UTF-8 bytes.
                outputStream.write(textBuffer.toString().getBytes("UTF-8"));
                outputStream.close();
                outputStream = null;
            }
            if ((SessionState.current().exportFlags & 0x1000) == 0) {
                // An empty marker file, written last, so that its presence means doc_init.json and
                // the folders above were written first.
                outputStream = new VirtualFileOutputStream(docDir + "/doc_init.mark");
                outputStream.close();
                outputStream = null;
            }
        } catch (Error e) {
            throw e;
        } catch (Throwable e) {
            throw new ReportableException(e);
        } finally {
            // A close failure during cleanup is ignored, so it cannot hide the original exception.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Throwable ignored) {
            }
        }
    }
}
