package oz.viewer.controller;

import java.awt.event.ComponentListener;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Set;
import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import app.ozd.ReportError;
import common.sources.PageLoader;
import common.sources.SourceFactory;
import app.core.IntList;
import app.core.IntObjectMap;
import app.core.OZ;
import app.core.ObjectList;
import app.core.StringMap;
import oz.cframework.cp.io.Environment;
import oz.client.DefaultImageService;
import oz.client.ImageService;
import oz.client.data.SortableDataSet;
import oz.client.data.SystemDataset;
import app.client.shape.ReportPage;
import app.client.shape.ServiceDescriptor;
import app.client.shape.ShapeDocument;
import app.client.shape.ShapeState;
import app.client.shape.TextUtil;
import game.client.util.CJOZAttributeList;
import oz.datamodule.ParamList;
import oz.export.csv.ExportField;
import oz.main.OZReportApplet;
import oz.notify.OZNotifyListener;
import oz.util.Base64Encoder2;
import oz.util.StringSplitter;
import oz.util.TextBuffer;
import oz.util.json.AttributeMap;
import oz.util.json.AttributeValue;
import oz.util.json.FormNode;
import oz.viewer.app.SessionDirectories;
import oz.viewer.control.PageNavigator;
import oz.viewer.model.parser.info.InfoTypeParser;
import oz.viewer.document.DocumentView;
import oz.viewer.error.ReportableException;
import oz.viewer.layout.PageModel;
import oz.viewer.layout.ReportState;
import oz.viewer.layout.SequenceCounter;
import oz.viewer.pages.PageCollection;
import oz.viewer.print.PrintController;
import oz.viewer.resource.Messages;
import oz.viewer.resource.ResourceCatalog;
import oz.viewer.resource.ResourceIndex;
import oz.viewer.search.ShapeSearcher;
import oz.viewer.settings2.ConnectionInfo;
import oz.viewer.settings2.ViewerSettings;
import oz.viewer.console.ConsoleDialog;
import oz.viewer.console.Exporter;
import oz.viewer.console.PenToolbar;
import oz.viewer.console.TreeView;
import oz.viewer.dialogs.NavigationDialog;
import oz.viewer.dialogs.ProgressDialog;
import oz.viewer.dialogs.ReportPanel;
import oz.viewer.dialogs.SearchDialog;
import oz.viewer.dialogs.StopDialog;
import oz.viewer.form.MainMenu;

public class ReportController implements ComponentListener {
    protected ViewerActions context = null;
    public static String defaultText = "";
    public JApplet applet;
    public JFrame frame;
    private SessionDirectories appContext;
    DocumentView activePage;
    DocumentView pendingPage;
    ResourceIndex cacheNotifier;
    private ResourceCatalog apiCache;
    public MainMenu menuBar;
    public NavigationDialog toolBar;
    public ProgressDialog headerBar;
    public StopDialog formPanel;
    public PageNavigator highlight;
    public ReportPanel busyDialog;
    public Exporter exportSettings;
    public TreeView displayState;
    public PenToolbar exportDialog;
    public ConsoleDialog hiddenDialog;
    private int busyCounter;
    SequenceCounter cursor;
    public PageCollection pageList;
    public boolean autoRefresh;
    public boolean clearEnabled;
    public ObjectList pageArray = new ObjectList(DocumentView.class);
    public ShapeSearcher documentState;
    public SearchDialog bookmarkPanel;
    public boolean busy;
    private ConnectionInfo connectionInfo;
    public ObjectList nestedLists = new ObjectList(ObjectList.class);
    private Hashtable exportStreams;
    private String currentFile;
    private IntObjectMap callbackRegistry = new IntObjectMap();
    private int activeIndex;
    int pageIndex;
    private int pageStart;
    private IntList parameterStore = new IntList();
    private int counterValue;
    private Hashtable fileCache;
    private ObjectList messageQueue;
    private String imagePath = "";
    private StringMap dataBuffer = new StringMap();
    private ObjectList exportDataSets = new ObjectList(ExportField.class);
    private ObjectList exportQueue = new ObjectList(ExportField.class);
    private StringMap dataSetCache = new StringMap();
    private ObjectList pageNames = new ObjectList(String.class);
    private String encryptionKey;
    public OZNotifyListener notifyListener;
    private final DefaultImageService clientConnection;

    // Builds the export tree: fields without a parent become roots, the others are added to
    // their parent's child list, and fields that have children are marked as such.
    public FormNode buildExportResult(StringMap dataSets) {
        String text = "";

        for (String name : (Set<String>) dataSets.keySet()) {
            pageNames.add(((SortableDataSet) dataSets.get(name)).getDataSetName());
        }

        int nameCount = pageNames.size();
        if (nameCount == 0) {
            return null;
        }

        ObjectList exportFields = new ObjectList(ExportField.class);

        String unusedName = "";
        for (int i = 0; i < nameCount; i++) {
            SortableDataSet dataSet = (SortableDataSet) dataSets.get(pageNames.get(i));
            ExportField field = new ExportField(dataSet, false, null, null);
            exportFields.add(field);

            dataSetCache.put(pageNames.get(i), new ObjectList(ExportField.class));
            exportQueue.add(field);
        }

        int fieldCount = exportFields.size();
        for (int i = 0; i < fieldCount; i++) {
            String parentName = ((ExportField) exportFields.getItem(i)).getParentName();
            if (parentName.isEmpty()) {
                exportDataSets.add(exportFields.getItem(i));
            } else {
                ((ObjectList) dataSetCache.get(parentName)).add(exportFields.getItem(i));
            }
        }

        int rootCount = exportQueue.count();
        for (int i = 0; i < rootCount; i++) {
            ExportField field = (ExportField) exportQueue.getItem(i);
            String parentName = field.getName();
            if (((ObjectList) dataSetCache.get(parentName)).count() > 0) {
                field.setHasChildren(true);
            }
        }

        return buildExportDataSets();
    }

    private void clearExportState() {
        ObjectList parentQueue = null;

        int rootCount = exportQueue.count();
        for (int i = 0; i < rootCount; i++) {
            if ((ExportField) exportQueue.getItem(i) != null) {
                parentQueue = null;
            }
        }

        ObjectList childList = null;
        int nameCount = pageNames.size();
        for (int i = 0; i < nameCount; i++) {
            if (!((String) pageNames.get(i)).equals("OZParam")) {
                childList = (ObjectList) dataSetCache.get(pageNames.get(i));
                childList = null;
                dataSetCache.remove(pageNames.get(i));
            }
        }

        dataSetCache.clear();
        exportQueue.clear();
        pageNames.clear();
        exportDataSets.clear();
    }

    public void updateDialogIfVisible() {
        if (getTocView() != null && getTocView().isVisible() && isAnyMode()) {
            getTocView().refresh(0);
        }
    }

    public String describePage(DocumentView view, int index, ReportPage item) {
        return InfoTypeParser.buildInfoJson(view, index, item);
    }

    public void clearPageLists() {
        if (nestedLists != null) {
            for (int i = 0; i < nestedLists.count(); i++) {
                ObjectList list = (ObjectList) nestedLists.get(i);
                for (int j = 0; j < list.count(); j++) {
                    ReportError element = (ReportError) list.get(i);
                    element = null;
                }
                list = null;
            }
            nestedLists.clear();
        }
    }

    public void resetCounter() {
        pageIndex = 0;
    }

    public String computeFormula(boolean all, String formula, ReportState state, DocumentView view) {
        ShapeState shape = view.getLayer();
        if (shape == null) {
            return "";
        }

        String scriptResult = ((ShapeDocument) shape.children.get(0)).invokeScriptCallback(all, formula, state);
        if (scriptResult.equals("null")) {
            return "";
        }

        for (int i = 0; i < shape.children.size(); i++) {
            SystemDataset dataSet = (SystemDataset) ((ShapeDocument) shape.children.elementAt(i)).getSystemParams();
            dataSet.setValue(scriptResult, 13);
            dataSet.setValue(OZ.toStringOf(Double.valueOf(state.bounds.x)), 14);
            dataSet.setValue(OZ.toStringOf(Double.valueOf(state.bounds.y)), 15);
        }

        view.peekPendingResult().getFormulaState().setResult(scriptResult);
        view.peekPendingResult().getFormulaState().setX(state.bounds.x);
        view.peekPendingResult().getFormulaState().setY(state.bounds.y);

        PageModel pageModel = view.getPageView(false);
        if (!pageModel.isReady()) {
            return "";
        }

        int rowCount = pageModel.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            ObjectList row = pageModel.getRow(i);
            int cellCount = pageModel.getCellCount(i);
            for (int j = 0; j < cellCount; j++) {
                ReportPage item = (ReportPage) row.elementAt(j);
                if (item != null) {
                    item.applyLocation(scriptResult, state);
                }
            }
        }

        return scriptResult;
    }

    public void advanceTo(int target) {
        int zero = 0;

        for (int page = pageStart; page < target; page++) {
            pageList.get(page).getDocument().sequenceNumber = counterValue;
        }

        pageStart = target;
        counterValue++;
        parameterStore.add(zero);
    }

    public String toXml2(CJOZAttributeList list) {
        return toXmlReport(list, "", false);
    }

    public String toXmlReport(CJOZAttributeList list, String reportName, boolean wrap) {
        int length = list.getLength();
        int count = 0;
        TextBuffer buffer = new TextBuffer();

        if (wrap) {
            buffer.append("<report name=\"");
            buffer.append(reportName);
            buffer.append("\">");
        }

        for (int i = 0; i < length; i++) {
            String name = list.getName(i);
            if (!OZ.isEmpty(name)) {
                count++;
                buffer.appendChar('<');
                buffer.append(name);
                buffer.appendChar('>');
                buffer.append(TextUtil.escape(list.getValue(i)));
                buffer.appendChar('<');
                buffer.appendChar('/');
                buffer.append(name);
                buffer.appendChar('>');
            }
        }

        if (wrap) {
            buffer.append("</report>");
        }

        if (!wrap && count > 1) {
            buffer.append("");
            return "" + buffer.toString();
        }

        return buffer.toString();
    }

    public String getFormXml(boolean all) {
        return buildFormXml(all, false);
    }

    public String buildFormXml(boolean all, boolean wrap) {
        if (!Environment.s_beForm) {
            return "";
        }

        CJOZAttributeList list = new CJOZAttributeList();

        if (wrap) {
            String xml = "";
            if (!all && !isDesignMode()) {
                DocumentView view = getCurrentPage();
                if (view == null) {
                    return "";
                }

                view.collectMemos(list, null);
                xml = xml + toXmlReport(list, view.peekPendingResult().getDisplayName(), true);
            } else {
                int count = pageList.size();
                if (count == 0) {
                    return "";
                }

                for (int i = 0; i < count; i++) {
                    DocumentView view = pageList.get(i).getDocument();
                    if (!view.isAutoFit()) {
                        view.collectMemos(list, null);
                        xml = xml + toXmlReport(list, view.peekPendingResult().getDisplayName(), true);
                        list.clear();
                    }
                }
            }

            xml = "" + xml + "";
            return xml;
        }

        if (all) {
            int count = pageList.size();
            if (count == 0) {
                return "";
            }

            for (int i = 0; i < count; i++) {
                DocumentView view = pageList.get(i).getDocument();
                if (!view.isAutoFit()) {
                    view.collectMemos(list, null);
                }
            }
        } else {
            DocumentView view = getCurrentPage();
            if (view == null) {
                return "";
            }

            if (isDesignMode()) {
                ReportPage item = view.getCanvas().getShapeLayer(true).findShapeAt(view.getCanvas().getPointerX(), view.getCanvas().getPointerY());
                if (item == null) {
                    return "";
                }

                view = item.container.getOwnerView();
            }

            view.collectMemos(list, null);
        }

        return toXml2(list);
    }

    public String pageToXml(DocumentView view, ReportPage item) {
        if (!Environment.s_beForm) {
            return "";
        }

        CJOZAttributeList list = new CJOZAttributeList();
        view.collectMemos(list, item);
        return toXml2(list);
    }

    public String pageToJson(DocumentView view, ReportPage item) {
        if (!Environment.s_beForm) {
            return "";
        }

        CJOZAttributeList list = new CJOZAttributeList();
        view.collectMemos(list, item);
        return attributesToXml(list);
    }

    public String buildFormJson(boolean all, boolean wrap) {
        if (!Environment.s_beForm) {
            return "";
        }

        CJOZAttributeList list = new CJOZAttributeList();

        if (wrap) {
            String text = "";

            if (!all && !isDesignMode()) {
                DocumentView view = getCurrentPage();
                if (view == null) {
                    return "";
                }

                view.collectMemos(list, null);
                text = text + attributesToJson(list, view.peekPendingResult().getDisplayName(), true);
            } else {
                int count = pageList.size();
                if (count == 0) {
                    return "";
                }

                for (int i = 0; i < count; i++) {
                    DocumentView view = pageList.get(i).getDocument();
                    if (!view.isAutoFit()) {
                        view.collectMemos(list, null);
                        text = text + attributesToJson(list, view.peekPendingResult().getDisplayName(), true);
                        if (i < count - 1) {
                            text = text + ",";
                        }

                        list.clear();
                    }
                }
            }

            if (!OZ.isEmpty(text)) {
                text = "" + text + "]";
            }

            return text;
        }

        if (all) {
            int count = pageList.size();
            if (count == 0) {
                return "";
            }

            for (int i = 0; i < count; i++) {
                DocumentView view = pageList.get(i).getDocument();
                if (!view.isAutoFit()) {
                    view.collectMemos(list, null);
                }
            }
        } else {
            DocumentView view = getCurrentPage();
            if (view == null) {
                return "";
            }

            if (isDesignMode()) {
                ReportPage item = view.getCanvas().getShapeLayer(true).findShapeAt(view.getCanvas().getPointerX(), view.getCanvas().getPointerY());
                if (item == null) {
                    return "";
                }

                view = item.container.getOwnerView();
            }

            view.collectMemos(list, null);
        }

        return attributesToXml(list);
    }

    public String attributesToXml(CJOZAttributeList list) {
        return attributesToJson(list, "", false);
    }

    public String getFormJson(boolean all) {
        return buildFormJson(all, false);
    }

    public String attributesToJson(CJOZAttributeList list, String reportName, boolean wrapped) {
        int length = list.getLength();
        AttributeMap attributes = new AttributeMap();

        for (int i = 0; i < length; i++) {
            String name = list.getName(i);
            if (!OZ.isEmpty(name)) {
                // dotted attribute names become nested objects
                String[] parts = StringSplitter.split(".", name);
                if (parts.length >= 1) {
                    attributes.putPath(parts, 0, new AttributeValue(list.getValue(i)));
                }
            }
        }

        String empty = "";
        String json;
        if (wrapped) {
            json = "{\"ReportDisplayName\":\"" + reportName + "\",\"memo\":" + attributes.toJson() + "}";
        } else {
            json = attributes.toJson();
        }

        if (json.equals("{}") && !wrapped) {
            return "";
        }

        return json;
    }

    public String getPageMemo(DocumentView view) {
        ParamList paramList = null;
        String text = "";

        if (!this.context.isMemoEnabled()) {
            return text;
        }

        ShapeDocument document = (ShapeDocument) view.getLayer().children.get(0);
        paramList = document.getSourceMap();
        if (paramList != null) {
            int size = paramList.size();
            if (size > 0) {
                FormNode node = new AttributeMap();

                for (int i = 0; i < size; i++) {
                    ((AttributeMap) node).put(paramList.getEntry(i).name, new AttributeValue(paramList.getEntry(i).value));
                }

                text = node.toJson();
            }
        }

        return text;
    }

    public String getPageTable(DocumentView view) {
        String text = "";

        if (!context.isMemoEnabled()) {
            return text;
        }

        ShapeDocument document = (ShapeDocument) view.getLayer().children.get(0);
        ObjectList formDefs = document.getFormDefinitions();
        if (formDefs != null) {
            FormNode node = new AttributeMap();

            for (int i = 0; i < formDefs.length(); i++) {
                ServiceDescriptor service = (ServiceDescriptor) formDefs.elementAt(i);
                if (service != null) {
                    String name = service.getOdiName();
                    int indexOf = name.indexOf("");
                    if (indexOf > -1) {
                        name = name.substring(0, indexOf);
                    }

                    if (!OZ.isEmpty(name)) {
                        int size = service.bindings.size();
                        if (size > 0) {
                            AttributeMap inner = new AttributeMap();

                            for (int j = 0; j < size; j++) {
                                ((AttributeMap) inner).put(
                                    service.bindings.getEntry(j).name,
                                    new AttributeValue(service.bindings.getEntry(j).value)
                                );
                            }

                            ((AttributeMap) node).put(name, inner);
                        }
                    }
                }
            }

            text = node.toJson();
        }

        return text;
    }

    public boolean isDesignMode() {
        return getSettings().getModeOptions().isDesignMode();
    }

    public boolean isSnapshotMode() {
        return getSettings().getModeOptions().isSnapshotMode();
    }

    public boolean isAnyMode() {
        return isDesignMode() || isSnapshotMode();
    }

    public boolean hasFlag(DocumentView view, boolean flag) {
        ShapeState shape = view != null ? view.getLayer() : null;
        return checkFlag(shape, flag);
    }

    public boolean hasAnyFlag(boolean flag) {
        boolean result = false;
        int pageCount = getPageCount();

        if (pageCount > 0) {
            for (int i = 0; i < pageCount; i++) {
                DocumentView view = getReport(i);
                ShapeState shape = view != null ? view.getLayer() : null;
                if (shape != null) {
                    result = flag ? shape.hasSpecialElements() : shape.isInEditMode();
                    if (result) {
                        return true;
                    }
                }
            }
        } else {
            for (int i = 0; i < pageArray.size(); i++) {
                DocumentView view = (DocumentView) pageArray.get(i);
                ShapeState shape = view != null ? view.getLayer() : null;
                if (shape != null) {
                    result = flag ? shape.hasSpecialElements() : shape.isInEditMode();
                    if (result) {
                        break;
                    }
                }
            }
        }

        return result;
    }

    public boolean checkFlag(ShapeState shape, boolean flag) {
        boolean result = false;

        if (shape != null) {
            result = flag ? shape.hasSpecialElements() : shape.isInEditMode();
        }

        if (!result && isDesignMode()) {
            result = hasAnyFlag(flag);
        }

        return result;
    }

    public SequenceCounter getLayoutHolder() {
        return cursor;
    }

    public void putResource(String name, byte[] bytes) {
        if (fileCache == null) {
            fileCache = new Hashtable<>();
        }

        fileCache.put(name, bytes);
    }

    public void addMessage(String message) {
        if (messageQueue == null) {
            messageQueue = new ObjectList(String.class);
        }

        messageQueue.addElement(message);
    }

    public void loadPage(String name, DocumentView view) {
        try {
            byte[] bytes = Base64Encoder2.decode(name);
            if (bytes != null) {
                view.render(bytes, bytes.length);
                if (isAnyMode()) {
                    for (int i = 0; i < pageList.size(); i++) {
                        DocumentView page = pageList.get(i).getDocument();
                        page.refreshView(page.peekPendingResult().getOptions().getViewMode(), true, page.peekPendingResult().getOptions().getViewOption());
                    }
                } else {
                    view.refreshView(view.peekPendingResult().getOptions().getViewMode(), true, view.peekPendingResult().getOptions().getViewOption());
                }
            }

            bytes = null;
        } catch (ReportableException e) {
        }
    }

    public boolean reportPermissionError(boolean all) {
        boolean allowed = true;
        DocumentView view = null;

        if (all) {
            if (getPageCount() > 0) {
                for (int i = 0; i < pageList.size(); i++) {
                    view = pageList.get(i).getDocument();
                    if (view != null) {
                        if (!view.peekPendingResult().getPermissions().isAllowed()) {
                            allowed = false;
                            break;
                        }
                    }
                }
            } else {
                for (int i = 0; i < getReportTable().count(); i++) {
                    view = (DocumentView) getReportTable().get(i);
                    if (view != null && !view.peekPendingResult().getPermissions().isAllowed()) {
                        allowed = false;
                        break;
                    }
                }
            }
        } else {
            view = getCurrentPage();
            if (view != null && !view.peekPendingResult().getPermissions().isAllowed()) {
                allowed = false;
            }
        }

        if (!allowed) {
            return false;
        } else {
            PrintController printer = new PrintController(true, this, getCurrentPage());
            printer.configure(getCurrentPage().getCanvas(), getCurrentPage().peekPendingResult().getPermissions());
            printer.setPrintMode("1");
            printer = null;
            String message = getPageLayout().getString(1020020016);
            if (getCurrentPage().peekPendingResult().getOptions().isMessageEnabled()) {
                String unused = "";
                JOptionPane.showMessageDialog(
                    null,
                    message,
                    Messages.getMessage("60012"),
                    1
                );
            }

            OZ.SEND_ERROR(message);
            return true;
        }
    }

    public void handleEvent(String name, String value, boolean flag) {
    }

    public void fireCustomEvent(String name, String value) {
        ObjectList args = new ObjectList(String.class);
        args.add(name);
        args.add(value);

        if (appContext.mode != 2) {
            if (applet == null) {
                return;
            }

            ((OZReportApplet) applet).FireOZCommand("OZCustomEvent", args);
        }
    }

    public void setUserKey(String key) {
        this.encryptionKey = key;
    }

    public String getUserKey() {
        return encryptionKey;
    }

    // Decrypts the value with a key derived from the user key when the report is encrypted.
    public String decryptValue(String value) {
        if (getSettings().getReportSettings().get("").isEncrypted()) {
            try {
                String userKey = getUserKey();
                if (OZ.isEmpty(userKey)) {
                    OZ.SEND_ERROR("The user key to decrypt is incorrect.");
                    return "";
                }

                String unusedResult = "";
                String path = "[encryptedforviewer].[oz1]." + userKey;
                PageLoader loader = new PageLoader();

                try {
                    String content = loader.keyBuilder().withSeed(path).withFlag(true).derive(path);
                    SourceFactory.setKeys(content, "0000000000000000");
                    String result = loader.cipherBuilder().withKey(content).withMode(SourceFactory.CIPHER_MODE).withInput(value).run(value);
                    SourceFactory.resetKeys();
                    return result;
                } catch (IOException e) {
                    OZ.SEND_ERROR("The user key to decrypt is incorrect.");
                    return "";
                }
            } catch (Exception ex) {
                OZ.SEND_ERROR("The user key to decrypt is incorrect.");
                return "";
            }
        }

        return value;
    }

    public void applyConfig(ViewerSettings settings) {
        if (settings == null) {
            settings = getSettings().getViewerSettings();
        }

        clientConnection.setMode(settings.getClientMode());
        clientConnection.setDefaultSize(settings.getDefaultSize());
    }

    public ImageService getClient() {
        return clientConnection;
    }

    // Merges two parameter lists of "key=value" entries; entries of the query replace
    // those of the extra list with the same key.
    private void mergeQueryString(DocumentView view, String query, String extra) {
        if (OZ.isEmpty(query)) {
            return;
        }

        StringBuilder builder = new StringBuilder();
        String[] extraParts = StringSplitter.split("", extra);
        String[] queryParts = StringSplitter.split("", query);
        StringMap extraMap = new StringMap();
        StringMap queryMap = new StringMap();
        String part = null;
        int zero = 0;
        int minusOne = -1;
        String unused = "";

        for (int i = 0; i < extraParts.length; i++) {
            part = extraParts[i];
            if (!OZ.isEmpty(part)) {
                zero = part.indexOf('=');
                if (zero != minusOne) {
                    extraMap.put(OZ.left(part, zero), part.substring(zero + 1));
                }
            }
        }

        for (int i = 0; i < queryParts.length; i++) {
            part = queryParts[i];
            if (!OZ.isEmpty(part)) {
                zero = part.indexOf('=');
                if (zero != minusOne) {
                    queryMap.put(OZ.left(part, zero), part.substring(zero + 1));
                }
            }
        }

        String emptyKey = "";
        String emptyValue = "";
        for (String key : (Set<String>) queryMap.keySet()) {
            if (extraMap.containsKey(key)) {
                extraMap.remove(key);
            }
        }

        for (String key : (Set<String>) extraMap.keySet()) {
            String value = (String) extraMap.get(key);
            builder.append(key + "=" + value + "");
        }

        for (String key : (Set<String>) queryMap.keySet()) {
            String value = (String) queryMap.get(key);
            builder.append(key + "=" + value + "");
        }

        view.peekPendingResult().setQueryString(builder.toString());
    }
}
