package oz.client;

import app.license.TaggedBlock;
import common.io.StreamException;

import common.io.CJDataInputStream;
import common.io.Crypto;
import common.io.codec.Gzip;
import common.io.vfs.VirtualFile;
import common.io.vfs.VirtualFileOutputStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import oz.viewer.app.AppConfig;
import app.core.BarcodeException;
import app.core.Bounds;
import app.core.IntRef;
import app.core.MapEntry;
import app.core.OZ;
import app.core.ObjectList;
import app.core.StringRef;
import app.core.ParserFlags;
import app.core.StringMap;
import oz.cframework.cp.client.OZCSVDataInfo;
import oz.cframework.cp.client.OZDataSet;
import oz.cframework.cp.client.OZField;
import oz.cframework.cp.client.OZJNIEnable;
import oz.cframework.cp.client.OZJSONDataInfo;
import oz.cframework.cp.client.OZServiceDataInfo;
import oz.cframework.cp.client.OZXMLDataInfo;
import oz.client.data.PropertyValue;
import oz.client.cache2.RepositoryAgent;
import app.client.shape.Anchor;
import app.client.shape.ArcShape;
import app.client.shape.ArrowLine;
import app.client.shape.AttachedTextShape;
import app.client.shape.BandShape;
import app.client.shape.DataBandShape;
import app.client.shape.AudioShape;
import app.client.shape.BarShape;
import app.client.shape.BoxShape;
import app.client.shape.CellShape;
import app.client.shape.ChartLabelShape;
import app.client.shape.ChartComponent;
import app.client.shape.CheckBox;
import app.client.shape.ChoiceField;
import app.client.shape.ChoiceShape;
import app.client.shape.Chunk;
import app.client.shape.ColumnSpec;
import app.client.shape.ControlShape;
import app.client.shape.CrossTabCell;
import app.client.shape.CrossTabCellSizer;
import app.client.shape.DateField;
import app.client.shape.FieldBinding;
import app.client.shape.FilledShape;
import app.client.shape.PdfPageShape;
import app.client.shape.GridUtil;
import app.client.shape.GroupingFieldShape;
import app.client.shape.ImageElement;
import app.client.shape.ImagePickerComp;
import app.client.shape.ImageShape;
import app.client.shape.JoinDefinition;
import app.client.shape.LineShape;
import app.client.shape.LinkShape;
import app.client.shape.ListShape;
import app.client.shape.MemoNote;
import app.client.shape.NumericUpDownShape;
import app.client.shape.ColumnDescriptor;
import app.client.shape.PivotField;
import app.client.shape.PivotTableShape;
import app.client.shape.RadioButton;
import app.client.shape.ReportGroup;
import app.client.shape.ServiceDescriptor;
import app.client.shape.ShapeAttributes;
import app.client.shape.DefaultLabelStyle;
import app.client.shape.BaseBand;
import app.client.shape.ShapeComponent;
import app.client.shape.ShapeContext;
import app.client.shape.ShapeControl;
import app.client.shape.ShapeDocument;
import app.client.shape.ShapeLayout;
import app.client.shape.ShapeState;
import app.client.shape.ShapeTypes;
import app.client.shape.SignPadShape;
import app.client.shape.BasicLabelStyle;
import app.client.shape.SubDataShape;
import app.client.shape.SubReportShape;
import app.client.shape.TableCell;
import app.client.shape.TableLayout;
import app.client.shape.PageBand;
import app.client.shape.TextFieldShape;
import app.client.shape.TextShape;
import app.client.shape.ToggleShape;
import oz.client.shape.barcode.NumberShape;
import oz.client.shape.barcode.PatternShape;
import oz.locale.LocaleInfo;
import oz.util.DateFormatter;
import oz.util.DateValue;
import oz.util.StringSplitter;
import oz.util.XmlParserFactory;
import oz.viewer.document.DocumentView;
import oz.viewer.layout.PageItem;

/**
 * Each field below carries state from one SAX callback to the next. Most "current" fields point at
 * the most recently opened element of one kind so that its child tags can reach it, which means a
 * child tag is only handled as intended when its owner tag came first in the document.
 */
public class ReportTemplateParser extends DefaultHandler {
    /**
     * Type code of currentParent, refreshed every time currentParent changes; leaf shapes store it
     * in their flags, with bit 0x10000000 added while groupDepth is above zero.
     */
    private int currentType;
    /**
     * Code of the latest start tag other than 920, starting at -1. characters only collects text
     * while it names a text-bearing tag, and addFieldScript reads it to tell a 910 field from any
     * other field owner.
     */
    private int lastElementType;
    /**
     * Parents saved on entry to container tags, by enterShape and by case 705, and restored by the
     * pop at the end of endElement; it is cleared when a 1 or 936 tag closes.
     */
    private ObjectList shapeStack;
    /**
     * Selects where a 512 control goes: 6 after a 514 TableLayout, 7 after an 801 Anchor. The
     * initial 4 matches neither value, and no end tag resets it.
     */
    private int containerKind;
    /**
     * True after a 406 or 515 tag and false after a 401 tag; it routes the pivot child tags 402 to
     * 423 either to currentTable (true) or to currentForm (false).
     */
    private boolean inNestedShape;
    /**
     * Text gathered by characters for the open text-bearing tag; emptied when such a tag starts
     * and consumed by endElement when it closes.
     */
    private String textBuffer;
    /**
     * Latest page layout from a 101 or 936 tag; its name prefixes the script names of the shapes
     * placed below it.
     */
    private ShapeLayout lastGroup;
    /**
     * Set by a 105 tag and handed to each DefaultLabelStyle built for a 104 tag, so a 104 only
     * picks up the style set of a 105 that precedes it.
     */
    private BasicLabelStyle styleSet;
    /**
     * currentForm through currentField hold the most recent element of each kind: 402 to 407 use
     * currentForm or currentTable, 225 and 226 cast currentDataRecord, and 802 to 806 use
     * currentChart as their owner.
     */
    private PivotTableShape currentForm;
    private CrossTabCellSizer currentTable;
    private ReportGroup currentAggregation;
    private TableLayout currentPanel;
    private Anchor currentChart;
    private BarShape currentChartSeries;
    private ChartLabelShape currentChartAxis;
    private ChartComponent currentChartShape;
    /**
     * Latest element that was created and given a script name; 920 script tags and addShapeScript
     * attach their function names to it.
     */
    private ShapeComponent lastShape;
    /**
     * Latest text-like shape; endElement applies textBuffer to it, so it has to belong to the tag
     * that is closing.
     */
    private CellShape currentText;
    private ToggleShape currentOption;
    private PivotField currentBranch;
    private PivotField currentSubItem;
    private CrossTabCell currentItem;
    /**
     * Grid collecting shapes between the start and the end of an 820 tag; null outside one, which
     * turns updateLayoutGrid into a no-op.
     */
    private ShapeAttributes currentGrid;
    /**
     * Shape that receives newly created children: the report after tag 1, each page layout after
     * 101 or 936, and each entered container.
     */
    private ShapeContext currentParent;
    /**
     * Data binding opened by 908, 912 or 914 and cleared when that tag closes. Tags 206, 216, 217,
     * 227, 909, 913, 915, 917 and 918 use it without a null check, so they must sit inside a
     * binding.
     */
    private ServiceDescriptor currentDataBinding;
    /**
     * Latest record from 216, 217, 227, 909, 913 or a 224 join; 910 fields and the 225 and 226
     * join parts attach to it.
     */
    private ColumnSpec currentDataRecord;
    /**
     * Latest field property from 906 or 910; addFieldScript and the 910 end tag work on it.
     */
    private PropertyValue currentField;
    /**
     * Version text, "2.0" until a VERSION attribute on tag 0 or tag 1 replaces it.
     */
    private String version;
    /**
     * Creation time from the DATE attribute of tag 0, read as a number of milliseconds; left null
     * when that reading fails.
     */
    private Date date;
    /**
     * Root document created by tag 1 and returned by parse; it stays null when the template has no
     * tag 1.
     */
    private ShapeDocument report;
    /**
     * Options shared with the caller: tag 0 may change their compatibility flags and a sub-report
     * tag may set hasScripts on them.
     */
    private ShapeState reportOptions;
    /**
     * Passed to the ShapeDocument and part of every resource key; a nonzero value stops tag 0 from
     * changing the compatibility flags.
     */
    private int loadFlags;
    private String templateName;
    /**
     * View supplying the pending result's viewer options and report settings, the document id used
     * in resource keys and the repository agent that receives resources.
     */
    private DocumentView context;
    /**
     * Paper size, margins and freeze panes from tag 1, handed to each page layout and 705 group
     * through setPaper.
     */
    private PageItem pageLayout;
    /**
     * Service info from the latest 915, 917 or 918 tag; 216, 217 and 227 append their data sets to
     * its m_pSets.
     */
    private OZServiceDataInfo dataInfo;
    /**
     * Data set that 205, 206, 222, 228 and 229 fields join; cleared when its opening tag closes,
     * after which 205 and 206 add no field until another set opens.
     */
    private OZDataSet currentDataSet;
    /**
     * Number of open 705 groups: incremented when one opens and decremented when it closes.
     */
    private int groupDepth;
    /**
     * Locale given by the caller, used for the LANG match of tag 941 when the viewer options carry
     * no language code.
     */
    private String locale;
    /**
     * Position in the LANG list chosen by tag 941, -1 before that; tag 942 picks the translation
     * at this position.
     */
    private int localeIndex;
    /**
     * Prefix of script keys and part of resource keys, which keeps the names of one template apart
     * from another's.
     */
    private String templateId;

    /**
     * Keeps the caller's settings and, when scriptSource is not empty, parses it into scriptMap
     * before any tag is seen; scriptSource must not be null since its length is read. The field
     * initializers written below this constructor run before its body, so the values assigned here
     * are the ones that hold.
     */
    public ReportTemplateParser(DocumentView documentView, ShapeState reportOptions, String templateName, int loadFlags, String locale, String templateId, String extraScript, String scriptSource) {
        this.context = documentView;
        this.reportOptions = reportOptions;
        this.templateName = templateName;
        this.loadFlags = loadFlags;
        this.templateId = templateId;
        this.extraScript = extraScript;
        this.scriptSource = scriptSource;
        // A non-null scriptMap changes script handling everywhere: inline EVENTVALUE scripts of
        // tag 920 are ignored and scripts are looked up by each shape's script name instead.
        // parseScripts can still leave the map empty or set it back to null.
        if (this.scriptSource.length() != 0) {
            this.scriptMap = new StringMap();
            parseScripts();
        }
        else {
            this.scriptMap = null;
        }
        this.lastElementType = -1;
        this.shapeStack = new ObjectList(ShapeContext.class);
        // 4 selects neither the TableLayout (6) nor the Anchor (7) branch of tag 512.
        this.containerKind = 4;
        this.inNestedShape = false;
        this.textBuffer = "";
        this.styleSet = null;
        this.version = "2.0";
        this.date = null;
        this.currentType = 0;
        this.groupDepth = 0;
        this.locale = locale;
        this.localeIndex = -1;
        this.versionNumber = 0.0;
        this.newFormat = false;
    }

    /**
     * Script installed on the report as ExternalFunctions when tag 1 is read; an empty value
     * installs nothing.
     */
    private String extraScript = "";
    /**
     * Text of the SCRIPT_BEGIN ... SCRIPT_END blocks; parseScripts trims it in place before
     * splitting it.
     */
    private String scriptSource = "";
    private String pendingText = "";
    /**
     * Maps an object name to an ObjectList of alternating event names and code, as built by
     * parseScripts and read after each created element.
     */
    private StringMap scriptMap = null;
    /**
     * Numeric form of the tag 0 VERSION. It stays 0.0 when tag 0 is missing, so the below-7.0
     * handling of choice and list shapes then applies.
     */
    private double versionNumber;
    /**
     * True for versions above 5.0; only then can an autosizing shape mark its grid as hidden in
     * updateLayoutGrid.
     */
    private boolean newFormat;

    @Override
    public void startDocument() {
    }

    @Override
    public void endDocument() {
    }

    /**
     * Handles one start tag in three steps: the first switch builds the element and wires it to
     * its owner, the block after it localizes the element and gives it a script name and scripts,
     * and the last switch clears the text buffer for text-bearing tags. Tags that only set
     * properties leave element null and skip the middle step. A BarcodeException passes through
     * unchanged and any other throwable is wrapped with the tag name, so a missing owner such as a
     * null currentDataBinding surfaces as a BarcodeException.
     */
    @Override
    public void startElement(String namespace, String localName, String elementName, Attributes attributes) {
        // Cleared on every start tag so text is accepted again; only a 920 script tag sets it,
        // which then blocks text until the next start tag.
        this.scriptEventSeen = false;
        ShapeComponent element = null;
        try {
            // Tag names that the code table does not list reach the default branch and produce
            // nothing.
            int elementCode = ReportTypeCodes.getCode(elementName);
            switch(elementCode) {
                // Tag 0 carries the template header: its version and creation time.
                case 0: {
                    String value = attributes.getValue("VERSION");
                    if (value != null) {
                        this.version = value;
                    }
                    // Compatibility flags are adjusted only when the options are not locked and
                    // loadFlags is 0; otherwise only newFormat follows the version. For VERSION
                    // 5.5 every test applies: bit 8 is set (below 6.0), bits 4, 2 and 1 are
                    // cleared and modernLayout is switched on. For 4.5 bit 8 is set and only bit 1
                    // is cleared.
                    if (!OZ.isNullOrEmptyText(this.version)) {
                        this.versionNumber = OZ.parseDoubleLenient(this.version);
                        if (!reportOptions.compatibilityLocked && loadFlags == 0) {
                            if (versionNumber < 6.0) {
                                reportOptions.compatibilityFlags |= 8;
                            }
                            if (versionNumber > 5.01) {
                                reportOptions.compatibilityFlags &= ~4;
                            }
                            if (versionNumber > 5.0) {
                                newFormat = true;
                                reportOptions.modernLayout = true;
                                reportOptions.compatibilityFlags &= ~2;
                            }
                            if (versionNumber > 4.0) {
                                reportOptions.compatibilityFlags &= ~1;
                            }
                        }
                        else if (versionNumber > 5.0) {
                            newFormat = true;
                        }
                    }
                    String dateText = attributes.getValue("DATE");
                    if (dateText != null) {
                        try {
                            // The DATE text is read as a number and cast to long milliseconds; a
                            // failure is logged and leaves date null.
                            this.date = new Date((long) OZ.parseDoubleLenient(dateText));
                        } catch (Throwable error) {
                            BarcodeException.printStackTrace_Debug(error);
                            this.date = null;
                        }
                    }
                    break;
                }
                // Tag 1 opens the report: it creates the root document and its page layout, reads
                // page attributes onto the layout and makes the report the current parent.
                case 1: {
                    String value = attributes.getValue("VERSION");
                    if (value != null) {
                        this.version = value;
                    }
                    report = new ShapeDocument(context, reportOptions, templateName, loadFlags);
                    element = report;
                    // The layout starts with zero size and margins, so any attribute that is
                    // absent leaves its value at zero.
                    pageLayout = new PageItem(report, 0, 0, new Dimensions(0.0, 0.0), 0.0, 0.0, 0.0, 0.0);
                    for (int attrIndex = 0; attrIndex < attributes.getLength(); attrIndex++) {
                        String qName = attributes.getQName(attrIndex);
                        String attrValue = attributes.getValue(attrIndex);
                        if (qName.equals("ORIENTATION")) {
                            pageLayout.setVisible(OZ.compareIgnoreCase(attrValue, "true") == 0);
                        }
                        else if (qName.equals("PAPERSIZE")) {
                            pageLayout.setKind(OZ.parseIntLenient(attrValue));
                        }
                        else if (qName.equals("PAPERWIDTH")) {
                            // Width and height are set one at a time from a copy of the current
                            // size, so PAPERWIDTH and PAPERHEIGHT may come in either order without
                            // losing the other value.
                            pageLayout.setPosition(new Dimensions(OZ.parseDoubleLenient(attrValue), pageLayout.getPositionCopy().height));
                        }
                        else if (qName.equals("PAPERHEIGHT")) {
                            pageLayout.setPosition(new Dimensions(pageLayout.getPositionCopy().width, OZ.parseDoubleLenient(attrValue)));
                        }
                        else if (qName.equals("LEFTMARGIN")) {
                            // Each margin is a read-modify-write of the bounds, so the four margin
                            // attributes do not depend on their order.
                            Rect rect = pageLayout.getBounds();
                            rect.left = OZ.parseDoubleLenient(attrValue);
                            pageLayout.setBounds(rect);
                        }
                        else if (qName.equals("TOPMARGIN")) {
                            Rect rect = pageLayout.getBounds();
                            rect.top = OZ.parseDoubleLenient(attrValue);
                            pageLayout.setBounds(rect);
                        }
                        else if (qName.equals("BOTTOMMARGIN")) {
                            Rect rect = pageLayout.getBounds();
                            rect.bottom = OZ.parseDoubleLenient(attrValue);
                            pageLayout.setBounds(rect);
                        }
                        else if (qName.equals("RIGHTMARGIN")) {
                            Rect rect = pageLayout.getBounds();
                            rect.right = OZ.parseDoubleLenient(attrValue);
                            pageLayout.setBounds(rect);
                        }
                        else if (qName.equals("BOOKBINDMARGIN")) {
                            pageLayout.setAngle((double) OZ.parseIntLenient(attrValue));
                        }
                        else if (qName.equals("BOOKBINDING")) {
                            pageLayout.setBorder(OZ.parseIntLenient(attrValue));
                        }
                        else if (qName.equals("LEFTFREEZEPANESIZE")) {
                            // Freeze pane sizes are written straight into the layout's offset
                            // rectangle.
                            pageLayout.offset.left = OZ.parseIntLenient(attrValue);
                        }
                        else if (qName.equals("TOPFREEZEPANESIZE")) {
                            pageLayout.offset.top = OZ.parseIntLenient(attrValue);
                        }
                        else if (qName.equals("RIGHTFREEZEPANESIZE")) {
                            pageLayout.offset.right = OZ.parseIntLenient(attrValue);
                        }
                        else if (qName.equals("BOTTOMFREEZEPANESIZE")) {
                            pageLayout.offset.bottom = OZ.parseIntLenient(attrValue);
                        }
                    }
                    // the paper is given upright; a landscape page is laid out and exported across
                    Dimensions paper = pageLayout.getPositionCopy();
                    // Example: a 210 by 297 landscape page becomes 297 by 210, while a landscape
                    // page already wider than it is high keeps its size.
                    if (pageLayout.isLandscape() && paper.width < paper.height) {
                        pageLayout.setPosition(new Dimensions(paper.height, paper.width));
                    }
                    // The extra script is registered under
                    // "<templateId>.ReportTemplate.ExternalFunctions", prefixed with a line
                    // binding This to ReportTemplate, both as a script field and as a script
                    // event; this matches addReportScript except for its text replacement step.
                    if (this.extraScript.length() != 0) {
                        String s8 = String.format("%s.ReportTemplate.%s", this.templateId, "ExternalFunctions");
                        ShapeDocument.escapeScriptName(s8);
                        String s10 = "var This = ReportTemplate;\n" + this.extraScript;
                        report.setScriptField(s8, s10);
                        report.setScriptEvent(s8, s10);
                    }
                    // The report's own attributes are copied once the page layout exists; making
                    // the report the current parent lets the top-level tags attach to it.
                    copyShapeAttributes(report, attributes);
                    currentParent = report;
                    currentType = report.getTypeCode();
                    break;
                }
                // These tags, like 4, 5 and 35 below, are containers: enterShape saves the current
                // parent, so their matching end tag pops it back.
                case 3:
                case 33:
                case 36:
                case 935: {
                    ShapeComponent node = new BaseBand(currentParent);
                    enterShape(node, attributes);
                    element = node;
                    break;
                }
                case 4: {
                    ShapeComponent node = new DataBandShape(currentParent);
                    enterShape(node, attributes);
                    element = node;
                    break;
                }
                case 5: {
                    ShapeComponent node = new SubDataShape(currentParent);
                    enterShape(node, attributes);
                    element = node;
                    break;
                }
                case 35: {
                    ShapeComponent node = new SubReportShape(currentParent);
                    enterShape(node, attributes);
                    element = node;
                    // A sub-report that names a template marks the shared options as having
                    // scripts.
                    if (((SubReportShape) element).getTemplateName().length() != 0) {
                        reportOptions.hasScripts = true;
                    }
                    break;
                }
                // Tag 101 adds a page layout under the report, and the child count before adding
                // becomes its paper index, so the first page gets 0. It is not pushed on
                // shapeStack and its own end tag changes nothing; the next page or the end of tag
                // 1 moves the parent on.
                case 101:
                    lastGroup = new ShapeLayout(report);
                    lastGroup.setPaper(pageLayout, report.getChildren().count(), 0);
                    copyShapeAttributes(lastGroup, attributes);
                    report.addChild((ShapeComponent) lastGroup);
                    currentParent = lastGroup;
                    currentType = currentParent.getTypeCode();
                    element = lastGroup;
                    // A second page switches the report type to 2 unless a type was already set;
                    // the end of tag 1 sets type 1 when only one page exists.
                    if (report.getChildren().count() > 1 && !report.isReportTypeSet()) {
                        report.setReportType(2);
                    }
                    break;
                case 104: {
                    // Built from the style set of the latest 105 tag, which is still null when no
                    // 105 came before.
                    DefaultLabelStyle attrs = new DefaultLabelStyle(styleSet);
                    copyStyleChildAttributes(attrs, attributes);
                    report.setLayoutSettings(attrs);
                    break;
                }
                case 105:
                    styleSet = new BasicLabelStyle();
                    copyStyleAttributes(styleSet, attributes);
                    break;
                // Fields outside an open data set are dropped. TYPE is preset to "12" so a TYPE
                // attribute overrides it, and both NAME and FIELDNAME attributes are stored under
                // NAME.
                case 205:
                    if (this.currentDataSet != null) {
                        OZField field = new OZField();
                        field.setAttr("TYPE", "12");
                        for (int attrIndex = 0; attrIndex < attributes.getLength(); ++attrIndex) {
                            String qName = attributes.getQName(attrIndex);
                            if (OZ.compareIgnoreCase(qName, "NAME") == 0 || OZ.compareIgnoreCase(qName, "FIELDNAME") == 0) {
                                field.setAttr("NAME", attributes.getValue(attrIndex));
                            }
                            else {
                                field.setAttr(qName, attributes.getValue(attrIndex));
                            }
                        }
                        this.currentDataSet.add(field);
                    }
                    break;
                case 206: {
                    if (this.currentDataSet != null) {
                        OZField field = new OZField();
                        field.setAttr("TYPE", "12");
                        for (int attrIndex = 0; attrIndex < attributes.getLength(); ++attrIndex) {
                            String qName = attributes.getQName(attrIndex);
                            if (OZ.compareIgnoreCase(qName, "NAME") == 0 || OZ.compareIgnoreCase(qName, "FIELDNAME") == 0) {
                                field.setAttr("NAME", attributes.getValue(attrIndex));
                            }
                            else {
                                field.setAttr(qName, attributes.getValue(attrIndex));
                            }
                        }
                        this.currentDataSet.add(field);
                    }
                    // Besides the field, a FIELDNAME entry goes into the open binding's map, with
                    // an empty value when VALUE is missing; this part needs an open data binding
                    // even when no data set is open.
                    String value = attributes.getValue("FIELDNAME");
                    String valueText = attributes.getValue("VALUE");
                    if (value != null) {
                        if (valueText != null) {
                            String cleaned = OZ.replaceText(OZ.replaceText(valueText, "", "\n"), "", "\t");
                            this.currentDataBinding.bindings.addEntry(value, cleaned);
                            break;
                        }
                        this.currentDataBinding.bindings.addEntry(value, "");
                    }
                    break;
                }
                // Tag 211 sets two report switches, each switched on only when its attribute
                // compares equal to "true" ignoring case.
                case 211: {
                    String value = attributes.getValue("IGNORENULLDATA");
                    if (value != null) {
                        report.setIgnoreNullData(OZ.compareIgnoreCase(value, "true") == 0);
                    }
                    String scriptBce = attributes.getValue("SCRIPTBCE");
                    if (scriptBce != null) {
                        report.setCheckRequired(OZ.compareIgnoreCase(scriptBce, "true") == 0);
                    }
                    break;
                }
                // The record is keyed by name in the open binding's outputs and a fresh data set
                // is appended to the latest service info, so these tags must follow a 915, 917 or
                // 918 tag inside a binding; the data set stays open until the tag closes.
                case 216:
                case 217:
                case 227:
                    this.currentDataRecord = new ColumnSpec();
                    copyDataRecordAttributes(this.currentDataRecord, attributes);
                    this.currentDataBinding.outputs.put(this.currentDataRecord.getName(), this.currentDataRecord);
                    this.currentDataSet = new OZDataSet();
                    this.copyDataSetAttributes(this.currentDataSet, attributes);
                    this.dataInfo.m_pSets.addElement(this.currentDataSet);
                    break;
                // Unlike 205 and 206, these fields assume an open data set; without one the null
                // access is turned into a BarcodeException by the catch at the end of the method.
                case 222:
                case 228:
                case 229: {
                    OZField field = new OZField();
                    field.setAttr("TYPE", "12");
                    for (int attrIndex = 0; attrIndex < attributes.getLength(); ++attrIndex) {
                        String qName = attributes.getQName(attrIndex);
                        if (OZ.compareIgnoreCase(qName, "NAME") == 0 || OZ.compareIgnoreCase(qName, "FIELDNAME") == 0) {
                            field.setAttr("NAME", attributes.getValue(attrIndex));
                        }
                        else {
                            field.setAttr(qName, attributes.getValue(attrIndex));
                        }
                    }
                    this.currentDataSet.add(field);
                    break;
                }
                // A join is keyed by name in the controller's groups and its name is appended to
                // the ordered names list; the following 225 and 226 tags cast currentDataRecord to
                // JoinDefinition, so they must come after it.
                case 224:
                    this.currentDataRecord = new JoinDefinition();
                    copyDataRecordAttributes(this.currentDataRecord, attributes);
                    report.controller.groups.put(this.currentDataRecord.getName(), this.currentDataRecord);
                    report.controller.names.addElement(this.currentDataRecord.getName());
                    break;
                case 225: {
                    FieldBinding cellBinding = new FieldBinding();
                    copyCellAttributes(cellBinding, attributes);
                    ((JoinDefinition) this.currentDataRecord).joinConditions.add(cellBinding);
                    break;
                }
                // Keys are added only in pairs, which keeps leftKeys and rightKeys the same
                // length.
                case 226: {
                    String leftKey = attributes.getValue("LEFTKEY");
                    String rightKey = attributes.getValue("RIGHTKEY");
                    if (leftKey != null && rightKey != null) {
                        ((JoinDefinition) this.currentDataRecord).leftKeys.add(leftKey);
                        ((JoinDefinition) this.currentDataRecord).rightKeys.add(rightKey);
                    }
                    break;
                }
                // Leaf shapes follow one pattern: create under the current parent, copy
                // attributes, store the parent type in the flags and add as a child. Example: with
                // currentType 100 inside a 705 group the flags become 0x10000064; outside any
                // group they are 100.
                case 301:
                    element = new LineShape(currentParent);
                    copyShapeAttributes(element, attributes);
                    element.setFlags(groupDepth > 0 ? (0x10000000 | currentType) : currentType);
                    currentParent.addChild(element);
                    break;
                case 302:
                    element = new ArcShape(currentParent);
                    copyShapeAttributes(element, attributes);
                    element.setFlags(groupDepth > 0 ? (0x10000000 | currentType) : currentType);
                    currentParent.addChild(element);
                    break;
                case 303:
                    element = new BoxShape(currentParent);
                    copyShapeAttributes(element, attributes);
                    element.setFlags(groupDepth > 0 ? (0x10000000 | currentType) : currentType);
                    currentParent.addChild(element);
                    break;
                case 304:
                    // Mode 1 cells later receive textBuffer as their caption in endElement; shapes
                    // in other modes ignore collected text there.
                    currentText = new CellShape(currentParent);
                    element = currentText;
                    currentText.setMode(1);
                    copyShapeAttributes(currentText, attributes);
                    currentText.setFlags(groupDepth > 0 ? (0x10000000 | currentType) : currentType);
                    currentParent.addChild(element);
                    break;
                case 306:
                case 310:
                    currentText = new CellShape(currentParent);
                    element = currentText;
                    currentText.setMode(2);
                    copyShapeAttributes(currentText, attributes);
                    currentText.setFlags(groupDepth > 0 ? (0x10000000 | currentType) : currentType);
                    currentParent.addChild(element);
                    break;
                case 307:
                case 308: {
                    currentText = new CellShape(currentParent);
                    element = currentText;
                    currentText.setMode(2);
                    // PAINTTYPE 2 is set before the copy, and copyShapeAttributes applies a
                    // PAINTTYPE attribute before the rest, so the template can still override it.
                    currentText.setProperty("PAINTTYPE", OZ.toStringOf(Integer.valueOf(2)));
                    copyShapeAttributes(currentText, attributes);
                    // The paddings are zeroed after the copy, so padding attributes have no effect
                    // on these image-painted cells.
                    currentText.setPaddingTop(0.0);
                    currentText.setPaddingLeft(0.0);
                    currentText.setPaddingBottom(0.0);
                    currentText.setPaddingRight(0.0);
                    // STYLE doubles as IMGSTYLE only when the tag has no IMGSTYLE attribute of its
                    // own.
                    if (attributes.getValue("IMGSTYLE") == null) {
                        String value = attributes.getValue("STYLE");
                        if (value != null) {
                            currentText.setProperty("IMGSTYLE", value);
                        }
                    }
                    currentText.setFlags(groupDepth > 0 ? (0x10000000 | currentType) : currentType);
                    currentParent.addChild(element);
                    break;
                }
                case 309:
                    currentText = new CellShape(currentParent);
                    element = currentText;
                    currentText.setMode(2);
                    currentText.setProperty("PAINTTYPE", OZ.toStringOf(Integer.valueOf(3)));
                    copyShapeAttributes(currentText, attributes);
                    currentText.setFlags(groupDepth > 0 ? (0x10000000 | currentType) : currentType);
                    currentParent.addChild(element);
                    break;
                case 311:
                    currentText = new CellShape(currentParent);
                    element = currentText;
                    currentText.setMode(3);
                    copyShapeAttributes(currentText, attributes);
                    currentText.setFlags(groupDepth > 0 ? (0x10000000 | currentType) : currentType);
                    currentParent.addChild(element);
                    break;
                case 312: {
                    currentText = new CellShape(currentParent);
                    element = currentText;
                    currentText.setMode(1);
                    currentText.setProperty("PAINTTYPE", OZ.toStringOf(Integer.valueOf(2)));
                    copyShapeAttributes(currentText, attributes);
                    currentText.setPaddingTop(0.0);
                    currentText.setPaddingLeft(0.0);
                    currentText.setPaddingBottom(0.0);
                    currentText.setPaddingRight(0.0);
                    if (attributes.getValue("IMGSTYLE") == null) {
                        String style = attributes.getValue("STYLE");
                        if (style != null) {
                            currentText.setProperty("IMGSTYLE", style);
                        }
                    }
                    // The SRC attribute becomes the caption directly, since this tag is not in the
                    // text-collecting lists.
                    String value = attributes.getValue("SRC");
                    if (value != null) {
                        currentText.setCaptionText(value);
                    }
                    currentText.setFlags(groupDepth > 0 ? (0x10000000 | currentType) : currentType);
                    currentParent.addChild(element);
                    break;
                }
                case 313:
                    currentText = new CellShape(currentParent);
                    element = currentText;
                    currentText.setMode(5);
                    copyShapeAttributes(currentText, attributes);
                    currentText.setFlags(groupDepth > 0 ? (0x10000000 | currentType) : currentType);
                    currentParent.addChild(element);
                    break;
                case 314:
                    currentText = new CellShape(currentParent);
                    element = currentText;
                    currentText.setMode(6);
                    copyShapeAttributes(currentText, attributes);
                    // Mode 6 is set again after the copy, so it holds whatever the attributes set;
                    // an empty owner name then defaults to "Self".
                    currentText.setMode(6);
                    if (currentText.getOwnerName().equals("")) {
                        currentText.setOwnerName("Self");
                    }
                    currentText.setFlags(groupDepth > 0 ? (0x10000000 | currentType) : currentType);
                    currentParent.addChild(element);
                    break;
                case 316:
                    currentText = new MemoNote(currentParent);
                    element = currentText;
                    copyShapeAttributes(currentText, attributes);
                    currentText.setFlags(groupDepth > 0 ? (0x10000000 | currentType) : currentType);
                    currentParent.addChild(element);
                    break;
                case 320:
                    element = new ArrowLine(currentParent);
                    copyShapeAttributes(element, attributes);
                    element.setFlags(groupDepth > 0 ? (0x10000000 | currentType) : currentType);
                    currentParent.addChild(element);
                    break;
                // A PAINTTYPE of 4 skips the tag without creating a shape; if the value cannot be
                // read, the error is logged and the shape is created anyway.
                case 390:
                    try {
                        String value = attributes.getValue("PAINTTYPE");
                        if (value != null && OZ.parseIntLenient(value) == 4) {
                            break;
                        }
                    } catch (Throwable error) {
                        BarcodeException.printStackTrace_Debug(error);
                    }
                    currentText = new CellShape(currentParent);
                    element = currentText;
                    copyShapeAttributes(currentText, attributes);
                    currentText.setFlags(groupDepth > 0 ? (0x10000000 | currentType) : currentType);
                    currentParent.addChild(element);
                    break;
                // A pivot form clears inNestedShape, so the 402 to 423 tags that follow configure
                // this form.
                case 401:
                    currentForm = new PivotTableShape(currentParent);
                    element = currentForm;
                    copyShapeAttributes(currentForm, attributes);
                    element.setFlags(groupDepth > 0 ? (0x10000000 | currentType) : currentType);
                    currentParent.addChild(element);
                    inNestedShape = false;
                    break;
                case 402:
                    // Nested branches join the latest aggregation from a 421 or 423 tag; otherwise
                    // the branch becomes a row field of the form at the index its own initDefaults
                    // returns.
                    if (inNestedShape) {
                        currentBranch = new PivotField(currentTable);
                    }
                    else {
                        currentBranch = new PivotField(currentForm);
                    }
                    currentBranch.setMode(1);
                    copyShapeAttributes(currentBranch, attributes);
                    if (inNestedShape) {
                        currentAggregation.addItem(currentBranch);
                    }
                    else {
                        currentForm.setRowField(currentBranch, currentBranch.initDefaults());
                    }
                    currentText = currentBranch;
                    currentText.setFlags(groupDepth > 0 ? (0x10000000 | currentType) : currentType);
                    element = currentBranch;
                    break;
                case 403:
                    if (inNestedShape) {
                        currentItem = new CrossTabCell(currentTable);
                    }
                    else {
                        currentItem = new CrossTabCell(currentForm);
                    }
                    currentItem.setMode(1);
                    copyShapeAttributes(currentItem, attributes);
                    // Nested cells are linked into the table; form cells go in at their own key
                    // index.
                    if (inNestedShape) {
                        currentTable.addLink(currentItem);
                    }
                    else {
                        currentForm.addGroupItem(currentItem, currentItem.getKeyIndex());
                    }
                    currentText = currentItem;
                    currentText.setFlags(groupDepth > 0 ? (0x10000000 | currentType) : currentType);
                    element = currentItem;
                    break;
                case 404:
                    if (inNestedShape) {
                        currentSubItem = new PivotField(currentTable);
                    }
                    else {
                        currentSubItem = new PivotField(currentForm);
                    }
                    currentSubItem.setMode(1);
                    copyShapeAttributes(currentSubItem, attributes);
                    // Only a nested sub item is attached to its owner; in a form it is just kept
                    // as currentSubItem and currentText.
                    if (inNestedShape) {
                        currentTable.addNode(currentSubItem);
                    }
                    currentText = currentSubItem;
                    currentText.setFlags(groupDepth > 0 ? (0x10000000 | currentType) : currentType);
                    element = currentSubItem;
                    break;
                case 405:
                case 407:
                    if (inNestedShape) {
                        currentOption = new ToggleShape(currentTable);
                    }
                    else {
                        currentOption = new ToggleShape(currentForm);
                    }
                    currentOption.setMode(1);
                    copyShapeAttributes(currentOption, attributes);
                    // Nested toggles become table items, while a form toggle becomes the form's
                    // data source.
                    if (inNestedShape) {
                        currentTable.addItem(currentOption);
                    }
                    else {
                        currentForm.setDataSource(currentOption);
                    }
                    currentText = currentOption;
                    currentText.setFlags(groupDepth > 0 ? (0x10000000 | currentType) : currentType);
                    element = currentOption;
                    break;
                case 406:
                    // The table becomes the target of later pivot child tags until a 401 form
                    // clears inNestedShape.
                    currentTable = new CrossTabCellSizer(currentParent);
                    element = currentTable;
                    copyShapeAttributes(currentTable, attributes);
                    currentTable.initCells();
                    element.setFlags(groupDepth > 0 ? (0x10000000 | currentType) : currentType);
                    currentParent.addChild(element);
                    inNestedShape = true;
                    break;
                // Tags 411 to 423 only set attributes of the open form or table, and the same tag
                // may take a different route for each: 411 and 422 do nothing inside a table, 412
                // goes to table options there.
                case 411:
                    if (inNestedShape) {
                        break;
                    }
                    copyFormAttributes(currentForm, attributes);
                    break;
                case 412:
                    if (inNestedShape) {
                        copyTableAttributes(currentTable, attributes);
                        break;
                    }
                    copyFormExtraAttributes(currentForm, attributes);
                    break;
                case 421:
                    if (inNestedShape) {
                        // Inside a table, 421 creates an aggregation added as a part and 423 one
                        // added as a footer; later 402 branches join whichever came last.
                        currentAggregation = new ReportGroup();
                        copyAggregationAttributes(currentAggregation, attributes);
                        currentTable.addPart(currentAggregation);
                        break;
                    }
                    copyFormAttributes(currentForm, attributes);
                    break;
                case 422:
                    if (inNestedShape) {
                        break;
                    }
                    copyFormDataAttributes(currentForm, attributes);
                    break;
                case 423:
                    if (inNestedShape) {
                        currentAggregation = new ReportGroup();
                        copyAggregationAttributes(currentAggregation, attributes);
                        currentTable.addFoot(currentAggregation);
                        break;
                    }
                    copyFormExtraAttributes(currentForm, attributes);
                    break;
                case 501: {
                    currentChartShape = new ChartComponent(currentParent);
                    element = currentChartShape;
                    // These chart defaults are set before the copy, so attributes can override
                    // them.
                    currentChartShape.attributes.setProperty("ANGLE_OPT", "360");
                    currentChartShape.attributes.setProperty("PIE_REVERSE", "false");
                    int styleValue = -1;
                    String value = attributes.getValue("STYLE");
                    if (value != null) {
                        styleValue = OZ.parseIntLenient(value);
                    }
                    // STYLE is read before the copy to decide bar transparency: STYLE 26 gives 26
                    // % 10 = 6 and turns it on, STYLE 116 is 100 or more and does not, and a
                    // missing STYLE stays -1, whose remainder -1 matches neither 6 nor 7.
                    if (styleValue < 100 && (styleValue % 10 == 6 || styleValue % 10 == 7)) {
                        currentChartShape.attributes.setProperty("barTransparent", "true");
                    }
                    copyShapeAttributes(currentChartShape, attributes);
                    // For chart type 3, each axis bound that equals neither of the two listed
                    // values is rebuilt through DateValue with fields 5 to 8 set to 0.
                    if (currentChartShape.attributes.getChartType() == 3) {
                        if (currentChartShape.attributes.getAxisMin() != -3.65441351E8 && currentChartShape.attributes.getAxisMin() != 3.65441351E8) {
                            DateValue dateValue = new DateValue((long) currentChartShape.attributes.getAxisMin());
                            dateValue.setField(5, 0);
                            dateValue.setField(6, 0);
                            dateValue.setField(7, 0);
                            dateValue.setField(8, 0);
                            currentChartShape.attributes.setAxisMin(dateValue.getTime());
                        }
                        if (currentChartShape.attributes.getAxisMax() != -3.65441351E8 && currentChartShape.attributes.getAxisMax() != 3.65441351E8) {
                            DateValue dateValue = new DateValue((long) currentChartShape.attributes.getAxisMax());
                            dateValue.setField(5, 0);
                            dateValue.setField(6, 0);
                            dateValue.setField(7, 0);
                            dateValue.setField(8, 0);
                            currentChartShape.attributes.setAxisMax(dateValue.getTime());
                        }
                    }
                    element.setFlags(groupDepth > 0 ? (0x10000000 | currentType) : currentType);
                    currentParent.addChild(element);
                    break;
                }
                // The owner is chosen by the latest container: a TableLayout cell for 6, an Anchor
                // control for 7, otherwise a control under the current parent that this tag adds
                // to no child list.
                case 512:
                    if (containerKind == 6) {
                        currentText = new TableCell(currentPanel);
                    }
                    else if (containerKind == 7) {
                        currentText = new ControlShape(currentChart);
                    }
                    else {
                        currentText = new ControlShape(currentParent);
                    }
                    element = currentText;
                    currentText.setMode(2);
                    copyShapeAttributes(currentText, attributes);
                    element.setFlags(groupDepth > 0 ? (0x10000000 | currentType) : currentType);
                    if (containerKind == 6) {
                        currentPanel.addChild(element);
                        break;
                    }
                    if (containerKind == 7) {
                        currentChart.addChild(element);
                    }
                    break;
                case 514:
                    // Later 512 and 520 tags place their cells into this layout.
                    currentPanel = new TableLayout(currentParent);
                    element = currentPanel;
                    copyShapeAttributes(currentPanel, attributes);
                    element.setFlags(groupDepth > 0 ? (0x10000000 | currentType) : currentType);
                    currentParent.addChild(element);
                    containerKind = 6;
                    break;
                case 515:
                    // FilledShape is stored in currentTable and marked as nested, so pivot child
                    // tags attach to it just as after a 406 tag.
                    currentTable = new FilledShape(currentParent);
                    element = currentTable;
                    copyShapeAttributes(currentTable, attributes);
                    currentTable.initCells();
                    element.setFlags(groupDepth > 0 ? (0x10000000 | currentType) : currentType);
                    currentParent.addChild(element);
                    inNestedShape = true;
                    break;
                case 520:
                    // 520 cells go through addCell of the latest TableLayout, so a 514 tag must
                    // come first.
                    currentText = new TableCell(currentPanel);
                    element = currentText;
                    currentText.setMode(1);
                    copyShapeAttributes(currentText, attributes);
                    element.setFlags(groupDepth > 0 ? (0x10000000 | currentType) : currentType);
                    currentPanel.addCell((TableCell) element);
                    break;
                // The 53x and 56x tag pairs build the same control; the 56x form also runs
                // updateLayoutGrid so the control joins an open 820 grid, and tag 561 additionally
                // calls setDelay(0) before the copy.
                case 531:
                case 561:
                    currentText = new TextShape(currentParent);
                    if (elementCode == 561) {
                        ((TextShape) currentText).setDelay(0);
                    }
                    element = currentText;
                    currentText.setMode(1);
                    copyShapeAttributes(currentText, attributes);
                    element.setFlags(groupDepth > 0 ? (0x10000000 | currentType) : currentType);
                    // A kind other than 1 or 8 is forced to 1.
                    if (currentText.getKind() != 1 && currentText.getKind() != 8) {
                        currentText.setKind(1);
                    }
                    currentParent.addChild(element);
                    if (elementCode == 561) {
                        updateLayoutGrid(element);
                    }
                    break;
                case 532:
                case 562:
                    currentText = new RadioButton(currentParent);
                    element = currentText;
                    currentText.setMode(1);
                    copyShapeAttributes(currentText, attributes);
                    ((ShapeControl) currentText).setEnabled(currentText.isVisibleFlag() && ((ShapeControl) currentText).isEnabled());
                    currentText.setFocusable(false);
                    element.setFlags(groupDepth > 0 ? (0x10000000 | currentType) : currentType);
                    if (currentText.getKind() != 1 && currentText.getKind() != 8) {
                        currentText.setKind(1);
                    }
                    currentParent.addChild(element);
                    if (elementCode == 562) {
                        updateLayoutGrid(element);
                    }
                    break;
                case 533:
                case 563:
                    currentText = new CheckBox(currentParent);
                    element = currentText;
                    currentText.setMode(1);
                    copyShapeAttributes(currentText, attributes);
                    ((ShapeControl) currentText).setEnabled(currentText.isVisibleFlag() && ((ShapeControl) currentText).isEnabled());
                    currentText.setFocusable(false);
                    element.setFlags(groupDepth > 0 ? (0x10000000 | currentType) : currentType);
                    if (currentText.getKind() != 1 && currentText.getKind() != 8) {
                        currentText.setKind(1);
                    }
                    currentParent.addChild(element);
                    if (elementCode == 563) {
                        updateLayoutGrid(element);
                    }
                    break;
                case 534:
                case 564:
                    currentText = new TextFieldShape(currentParent);
                    element = currentText;
                    // When report flag 0x40 is set the border width is zeroed before the copy, so
                    // a border attribute can still set it.
                    if ((report.settings.flags & 0x40) != 0) {
                        currentText.setBorderWidth2(0);
                    }
                    currentText.setMode(1);
                    copyShapeAttributes(currentText, attributes);
                    ((ShapeControl) currentText).setEnabled(currentText.isVisibleFlag() && ((ShapeControl) currentText).isEnabled());
                    currentText.setFocusable(false);
                    element.setFlags(groupDepth > 0 ? (0x10000000 | currentType) : currentType);
                    currentText.setKind(1);
                    currentParent.addChild(element);
                    if (elementCode == 564) {
                        updateLayoutGrid(element);
                    }
                    break;
                case 535:
                case 565:
                    currentText = new ChoiceShape(currentParent);
                    element = currentText;
                    if ((report.settings.flags & 0x40) != 0) {
                        currentText.setBorderWidth2(0);
                    }
                    // Only the 535 form gets the grey 160,160,160 colors; the 565 form keeps its
                    // defaults.
                    if (elementCode != 565) {
                        currentText.setDiagonalColor(OZ.rgb(160, 160, 160));
                        currentText.setOutlineColor(OZ.rgb(160, 160, 160));
                        currentText.setShadeColor(OZ.rgb(160, 160, 160));
                        currentText.setHighlightColor(OZ.rgb(160, 160, 160));
                    }
                    currentText.setMode(1);
                    // For templates older than 7.0 the orientation is preset to 2, and after the
                    // copy style and orientation follow the display mode: display mode 2 gives
                    // style 2 with orientation 1, any other gives style 1 with orientation 2. Such
                    // templates also take their item list from the tag's text at its end.
                    if (versionNumber < 7.0) {
                        currentText.setOrientation(2);
                    }
                    copyShapeAttributes(currentText, attributes);
                    element.setFlags(groupDepth > 0 ? (0x10000000 | currentType) : currentType);
                    currentText.setKind(1);
                    if (versionNumber < 7.0) {
                        if (currentText.getDisplayMode() == 2) {
                            ((ChoiceShape) currentText).setStyle(2);
                            currentText.setOrientation(1);
                        }
                        else {
                            ((ChoiceShape) currentText).setStyle(1);
                            currentText.setOrientation(2);
                        }
                    }
                    currentParent.addChild(element);
                    if (elementCode == 565) {
                        updateLayoutGrid(element);
                    }
                    break;
                case 536:
                case 566:
                    currentText = new ImageShape(currentParent);
                    element = currentText;
                    currentText.setMode(1);
                    copyShapeAttributes(currentText, attributes);
                    element.setFlags(groupDepth > 0 ? (0x10000000 | currentType) : currentType);
                    if (currentText.getKind() != 1 && currentText.getKind() != 8) {
                        currentText.setKind(1);
                    }
                    currentParent.addChild(element);
                    if (elementCode == 566) {
                        updateLayoutGrid(element);
                    }
                    break;
                case 537:
                case 567:
                    currentText = new AudioShape(currentParent);
                    if (elementCode == 567) {
                        ((AudioShape) currentText).setMode2(0);
                    }
                    element = currentText;
                    currentText.setMode(1);
                    copyShapeAttributes(currentText, attributes);
                    element.setFlags(groupDepth > 0 ? (0x10000000 | currentType) : currentType);
                    if (currentText.getKind() != 1 && currentText.getKind() != 8) {
                        currentText.setKind(1);
                    }
                    currentParent.addChild(element);
                    if (elementCode == 567) {
                        updateLayoutGrid(element);
                    }
                    break;
                case 538:
                case 568:
                    currentText = new DateField(currentParent);
                    element = currentText;
                    if ((report.settings.flags & 0x40) != 0) {
                        currentText.setBorderWidth2(0);
                    }
                    if (elementCode != 568) {
                        currentText.setDiagonalColor(OZ.rgb(160, 160, 160));
                        currentText.setOutlineColor(OZ.rgb(160, 160, 160));
                        currentText.setShadeColor(OZ.rgb(160, 160, 160));
                        currentText.setHighlightColor(OZ.rgb(160, 160, 160));
                    }
                    currentText.setMode(1);
                    copyShapeAttributes(currentText, attributes);
                    element.setFlags(groupDepth > 0 ? (0x10000000 | currentType) : currentType);
                    currentText.setKind(1);
                    currentParent.addChild(element);
                    if (elementCode == 568) {
                        updateLayoutGrid(element);
                    }
                    break;
                case 539:
                case 569:
                    currentText = new NumericUpDownShape(currentParent);
                    element = currentText;
                    if ((report.settings.flags & 0x40) != 0) {
                        currentText.setBorderWidth2(0);
                    }
                    if (elementCode != 569) {
                        currentText.setDiagonalColor(OZ.rgb(160, 160, 160));
                        currentText.setOutlineColor(OZ.rgb(160, 160, 160));
                        currentText.setShadeColor(OZ.rgb(160, 160, 160));
                        currentText.setHighlightColor(OZ.rgb(160, 160, 160));
                    }
                    currentText.setMode(1);
                    copyShapeAttributes(currentText, attributes);
                    element.setFlags(groupDepth > 0 ? (0x10000000 | currentType) : currentType);
                    currentText.setKind(1);
                    currentParent.addChild(element);
                    if (elementCode == 569) {
                        updateLayoutGrid(element);
                    }
                    break;
                case 540: {
                    // The choice field is kept in the report's group list rather than under the
                    // current parent; applyLanguage resolves its tokens as type 81.
                    ShapeComponent node = new ChoiceField(report);
                    element = node;
                    copyShapeAttributes(node, attributes);
                    report.getGroups().addElement(node);
                    break;
                }
                case 541:
                case 571:
                    currentText = new ImagePickerComp(currentParent);
                    element = currentText;
                    currentText.setMode(1);
                    copyShapeAttributes(currentText, attributes);
                    element.setFlags(groupDepth > 0 ? (0x10000000 | currentType) : currentType);
                    if (currentText.getKind() != 1 && currentText.getKind() != 8) {
                        currentText.setKind(1);
                    }
                    currentParent.addChild(element);
                    if (elementCode == 571) {
                        updateLayoutGrid(element);
                    }
                    break;
                case 543:
                case 572:
                    currentText = new ListShape(currentParent);
                    if (elementCode == 572) {
                        ((ListShape) currentText).setFirstVisible(0);
                    }
                    element = currentText;
                    currentText.setMode(1);
                    copyShapeAttributes(currentText, attributes);
                    element.setFlags(groupDepth > 0 ? (0x10000000 | currentType) : currentType);
                    currentText.setKind(1);
                    currentParent.addChild(element);
                    if (elementCode == 572) {
                        updateLayoutGrid(element);
                    }
                    break;
                case 544:
                case 573:
                    currentText = new ImageElement(currentParent);
                    element = currentText;
                    currentText.setMode(1);
                    copyShapeAttributes(currentText, attributes);
                    element.setFlags(groupDepth > 0 ? (0x10000000 | currentType) : currentType);
                    if (currentText.getKind() != 1 && currentText.getKind() != 8) {
                        currentText.setKind(1);
                    }
                    currentParent.addChild(element);
                    if (elementCode == 573) {
                        updateLayoutGrid(element);
                    }
                    break;
                case 545:
                case 574:
                    currentText = new AttachedTextShape(currentParent);
                    if (elementCode == 574) {
                        ((AttachedTextShape) currentText).setFirstText0(0);
                    }
                    element = currentText;
                    currentText.setMode(1);
                    copyShapeAttributes(currentText, attributes);
                    element.setFlags(groupDepth > 0 ? (0x10000000 | currentType) : currentType);
                    if (currentText.getKind() != 1 && currentText.getKind() != 8) {
                        currentText.setKind(1);
                    }
                    currentParent.addChild(element);
                    if (elementCode == 574) {
                        updateLayoutGrid(element);
                    }
                    break;
                case 546: {
                    // The sign pad is kept in the report's link nodes rather than under the
                    // current parent.
                    ShapeComponent node = new SignPadShape(report);
                    element = node;
                    copyShapeAttributes(node, attributes);
                    report.getLinkNodes().addElement(node);
                    break;
                }
                case 552: {
                    // Tags 552 to 558 each register a format definition on the report; the cast
                    // requires every one of these shapes to be a FormatShape.
                    ShapeComponent node = new NumberShape(report);
                    element = node;
                    copyShapeAttributes(node, attributes);
                    report.addDefinition((oz.client.shape.barcode.FormatShape) element);
                    break;
                }
                case 553: {
                    ShapeComponent node = new PatternShape(report);
                    element = node;
                    copyShapeAttributes(node, attributes);
                    report.addDefinition((oz.client.shape.barcode.FormatShape) element);
                    break;
                }
                case 554: {
                    ShapeComponent node = new oz.client.shape.barcode.IntegerShape(report);
                    element = node;
                    copyShapeAttributes(node, attributes);
                    report.addDefinition((oz.client.shape.barcode.FormatShape) element);
                    break;
                }
                case 555: {
                    ShapeComponent node = new oz.client.shape.barcode.RangeShape(report);
                    element = node;
                    copyShapeAttributes(node, attributes);
                    report.addDefinition((oz.client.shape.barcode.FormatShape) element);
                    break;
                }
                case 556: {
                    ShapeComponent node = new oz.client.shape.barcode.TextFormatShape(report);
                    element = node;
                    copyShapeAttributes(node, attributes);
                    report.addDefinition((oz.client.shape.barcode.FormatShape) element);
                    break;
                }
                case 557: {
                    ShapeComponent node = new oz.client.shape.barcode.LabelShape(report);
                    element = node;
                    copyShapeAttributes(node, attributes);
                    report.addDefinition((oz.client.shape.barcode.FormatShape) element);
                    break;
                }
                case 558: {
                    ShapeComponent node = new oz.client.shape.barcode.BooleanShape(report);
                    element = node;
                    copyShapeAttributes(node, attributes);
                    report.addDefinition((oz.client.shape.barcode.FormatShape) element);
                    break;
                }
                case 701: {
                    // Bands 701 and 702 record their section: the cast requires the current parent
                    // to be a SubDataShape, so these tags must sit inside a 5 tag.
                    ShapeComponent node = new BandShape(currentParent);
                    ((BandShape) node).section = (SubDataShape) currentParent;
                    enterShape(node, attributes);
                    element = node;
                    break;
                }
                case 702: {
                    ShapeComponent node = new Chunk(currentParent);
                    ((BandShape) node).section = (SubDataShape) currentParent;
                    enterShape(node, attributes);
                    element = node;
                    break;
                }
                // A group is entered by hand instead of through enterShape because it joins its
                // parent with addChild and takes the page layout through setPaper. groupDepth
                // counts it until its end tag, which decrements it before the parent is popped.
                case 705: {
                    shapeStack.push(currentParent);
                    LinkShape linkShape = new LinkShape(currentParent);
                    element = linkShape;
                    linkShape.setPaper(pageLayout, 0, 0);
                    copyShapeAttributes(linkShape, attributes);
                    currentParent.addChild((ShapeComponent) linkShape);
                    currentParent = linkShape;
                    currentType = currentParent.getTypeCode();
                    ++this.groupDepth;
                    break;
                }
                case 750: {
                    int labelType = 0;
                    String value = attributes.getValue("CHARTLABELTYPE");
                    if (value != null) {
                        labelType = OZ.parseIntLenient(value);
                    }
                    // The chart creates and keeps the label itself, so nothing is added to the
                    // parent and, with element still null, the label gets no script name or
                    // language.
                    ChartLabelShape chartLabel = currentChartShape.createLabel(labelType);
                    copyShapeAttributes(chartLabel, attributes);
                    chartLabel.setFlags(groupDepth > 0 ? (0x10000000 | currentType) : currentType);
                    break;
                }
                case 801:
                    // An Anchor chart container: containerKind 7 sends later 512 controls into it,
                    // and tags 802 to 806 use it as their owner.
                    currentChart = new Anchor(currentParent);
                    element = currentChart;
                    copyShapeAttributes(currentChart, attributes);
                    element.setFlags(groupDepth > 0 ? (0x10000000 | currentType) : currentType);
                    currentParent.addChild(element);
                    containerKind = 7;
                    break;
                case 802:
                    currentChartSeries = new BarShape(currentChart);
                    copyShapeAttributes(currentChartSeries, attributes);
                    currentChartSeries.setFlags(groupDepth > 0 ? (0x10000000 | currentType) : currentType);
                    // The chart's series type and style are applied after the copy, so they win
                    // over the series' own attributes.
                    currentChartSeries.setSeriesType(currentChart.getSeriesType());
                    currentChartSeries.setSeriesStyle(currentChart.getSeriesStyle());
                    currentChart.addChild(currentChartSeries);
                    element = currentChartSeries;
                    break;
                case 803:
                    // 803 labels join the chart as series labels and 804 labels as axis entries;
                    // both collect text for their captions.
                    currentText = new CellShape(currentChart);
                    element = currentText;
                    copyShapeAttributes(currentText, attributes);
                    element.setFlags(groupDepth > 0 ? (0x10000000 | currentType) : currentType);
                    currentChart.addSeriesLabel(element);
                    break;
                case 804:
                    currentText = new CellShape(currentChart);
                    element = currentText;
                    copyShapeAttributes(currentText, attributes);
                    element.setFlags(groupDepth > 0 ? (0x10000000 | currentType) : currentType);
                    currentChart.addAxisEntry(element);
                    break;
                case 805:
                    // 805 axes are added as chart children, while 806 axes are added as axis
                    // entries.
                    currentChartAxis = new ChartLabelShape(currentChart);
                    copyShapeAttributes(currentChartAxis, attributes);
                    currentChartAxis.setFlags(groupDepth > 0 ? (0x10000000 | currentType) : currentType);
                    currentChart.addChild(currentChartAxis);
                    element = currentChartAxis;
                    break;
                case 806:
                    currentChartAxis = new ChartLabelShape(currentChart);
                    copyShapeAttributes(currentChartAxis, attributes);
                    currentChartAxis.setFlags(groupDepth > 0 ? (0x10000000 | currentType) : currentType);
                    currentChart.addAxisEntry(currentChartAxis);
                    element = currentChartAxis;
                    break;
                case 810:
                    // Inside a page layout this tag is ignored altogether, and its end tag returns
                    // early on the same test; elsewhere it behaves like 390 but always joins an
                    // open grid.
                    if (currentParent instanceof ShapeLayout) {
                        break;
                    }
                    try {
                        String value = attributes.getValue("PAINTTYPE");
                        if (value != null && OZ.parseIntLenient(value) == 4) {
                            break;
                        }
                    } catch (Throwable error) {
                        BarcodeException.printStackTrace_Debug(error);
                    }
                    currentText = new CellShape(currentParent);
                    element = currentText;
                    copyShapeAttributes(currentText, attributes);
                    currentText.setFlags(groupDepth > 0 ? (0x10000000 | currentType) : currentType);
                    currentParent.addChild(element);
                    updateLayoutGrid(element);
                    break;
                case 820: {
                    // The grid only gathers settings here; shapes join it through updateLayoutGrid
                    // until its end tag places them. AUTOSIZE sets hidden, and BRAILLE becomes the
                    // label stored for the grid's group id.
                    currentGrid = new ShapeAttributes(currentParent);
                    String value = attributes.getValue("AUTOSIZE");
                    if (value != null) {
                        currentGrid.hidden = OZ.compareIgnoreCase(value, "true") == 0;
                    }
                    String nameValue = attributes.getValue("NAME");
                    if (nameValue != null) {
                        currentGrid.setName(nameValue);
                    }
                    String braille = attributes.getValue("BRAILLE");
                    if (braille != null) {
                        currentGrid.label = braille;
                    }
                    break;
                }
                case 902: {
                    String name = attributes.getValue("NAME");
                    String fontFamily = attributes.getValue("FONTFAMILY");
                    if (name != null && fontFamily != null) {
                        // The registry is reached through a static accessor rather than through
                        // this parser, so the put is synchronized on the registry.
                        synchronized (FontSpec.getRegistry()) {
                            FontSpec.getRegistry().put(name, fontFamily);
                        }
                    }
                    break;
                }
                case 905: {
                    String fieldName = attributes.getValue("FIELDNAME");
                    String valueText = attributes.getValue("VALUE");
                    String typeText = attributes.getValue("TYPE");
                    // A field with FIELDNAME gets a source map entry, empty when VALUE is missing,
                    // and a type in the form data, 12 when TYPE is missing.
                    if (fieldName != null) {
                        if (valueText != null) {
                            String cleaned = OZ.replaceText(OZ.replaceText(valueText, "", "\n"), "", "\t");
                            report.getSourceMap().addEntry(fieldName, cleaned);
                        }
                        else {
                            report.getSourceMap().addEntry(fieldName, "");
                        }
                        if (typeText != null) {
                            report.getFormData().put(fieldName, OZ.parseIntLenient(typeText));
                        }
                        else {
                            report.getFormData().put(fieldName, 12);
                        }
                    }
                    break;
                }
                case 906: {
                    // Parameter fields join the report's event handlers, and a script flag of 1
                    // empties their text. With a script map, lastElementType is set to 906 before
                    // addFieldScript, so the key is built under OZFormParam.
                    PropertyValue property = new PropertyValue();
                    copyFieldAttributes(property, attributes);
                    report.getEventHandlers().add(property);
                    currentField = property;
                    String value = attributes.getValue("VALUE");
                    if (value != null) {
                        property.setText2(OZ.replaceText(OZ.replaceText(value, "", "\n"), "", "\t"));
                    }
                    if (this.currentField.getScriptFlag() == 1) {
                        this.currentField.setText2("");
                    }
                    if (scriptMap != null) {
                        this.lastElementType = elementCode;
                        addFieldScript("GetFieldData", "");
                    }
                    break;
                }
                case 908:
                    // Bindings from 908, 912 and 914 are appended to the report's form definitions
                    // and stay current until their end tag nulls them; an empty 914 binding is
                    // removed again there.
                    this.currentDataBinding = new ServiceDescriptor();
                    this.copyDataSourceAttributes(this.currentDataBinding, attributes);
                    report.getFormDefinitions().addElement(this.currentDataBinding);
                    break;
                case 909:
                case 913:
                    // Unlike 216, 217 and 227, these data sets go into the binding's own dataSets
                    // list and need no service info.
                    this.currentDataRecord = new ColumnSpec();
                    copyDataRecordAttributes(this.currentDataRecord, attributes);
                    this.currentDataBinding.outputs.put(this.currentDataRecord.getName(), this.currentDataRecord);
                    this.currentDataSet = new OZDataSet();
                    this.copyDataSetAttributes(this.currentDataSet, attributes);
                    this.currentDataBinding.dataSets.addElement(this.currentDataSet);
                    break;
                case 910: {
                    PropertyValue field2 = new PropertyValue();
                    copyFieldAttributes(field2, attributes);
                    // lastElementType is set to 910 before addFieldScript, so the script key is
                    // built from the binding, record and field names.
                    this.currentDataRecord.getChildren().add(field2);
                    this.currentField = field2;
                    if (scriptMap != null) {
                        this.lastElementType = elementCode;
                        addFieldScript("GetFieldData", "");
                    }
                    break;
                }
                case 912:
                    this.currentDataBinding = new ServiceDescriptor(1);
                    this.copyDataSourceAttributes(this.currentDataBinding, attributes);
                    report.getFormDefinitions().addElement(this.currentDataBinding);
                    break;
                case 914:
                    this.currentDataBinding = new ServiceDescriptor(2, "DataService");
                    report.getFormDefinitions().addElement(this.currentDataBinding);
                    break;
                case 915: {
                    OZCSVDataInfo info = new OZCSVDataInfo();
                    dataInfo = info;
                    // Design mode comes from the viewer options but is turned off when the report
                    // settings carry source text. Attributes that setAttr does not accept are
                    // routed by mode: DESIGNMODE and DESIGNDATA apply only in design mode,
                    // VIEWMODE and VIEWDATA only outside it, setting the type and the URL.
                    boolean designMode = this.context.peekPendingResult().getViewerOptions().isDesignMode();
                    if (this.context.peekPendingResult().getReportSettings(this.templateName).getSourceText().length() != 0) {
                        designMode = false;
                    }
                    for (int attrIndex = 0; attrIndex < attributes.getLength(); ++attrIndex) {
                        if (!dataInfo.setAttr(attributes.getQName(attrIndex), attributes.getValue(attrIndex))) {
                            if (OZ.compareIgnoreCase(attributes.getQName(attrIndex), "DESIGNMODE") == 0) {
                                if (designMode) {
                                    dataInfo.m_nType = OZ.parseIntLenient(attributes.getValue(attrIndex));
                                }
                            }
                            else if (OZ.compareIgnoreCase(attributes.getQName(attrIndex), "VIEWMODE") == 0) {
                                if (!designMode) {
                                    dataInfo.m_nType = OZ.parseIntLenient(attributes.getValue(attrIndex));
                                }
                            }
                            else if (OZ.compareIgnoreCase(attributes.getQName(attrIndex), "DESIGNDATA") == 0) {
                                if (designMode) {
                                    dataInfo.m_strURL = attributes.getValue(attrIndex);
                                }
                            }
                            else if (OZ.compareIgnoreCase(attributes.getQName(attrIndex), "VIEWDATA") == 0 && !designMode) {
                                dataInfo.m_strURL = attributes.getValue(attrIndex);
                            }
                        }
                    }
                    // In design mode a type 3 source gets a fixed layout: tab columns, line-feed
                    // rows, NULL marks, field names and types included, quote handling on and
                    // empty rows kept.
                    if (designMode && info.m_nType == 3) {
                        info.m_strColSep = "TAB";
                        info.m_strRowSep = "LINEFEED";
                        info.m_strNullMark = "NULL";
                        info.m_strSetSep = "";
                        info.m_bFieldNameInclude = true;
                        info.m_bFieldTypeInclude = true;
                        info.m_bQuoteProcess = true;
                        info.m_bIgnoreEmptyRow = false;
                    }
                    currentDataBinding.serviceInfos.addElement(dataInfo);
                    break;
                }
                case 917: {
                    // XML service info uses the same mode routing as the CSV case, without the
                    // type 3 defaults.
                    dataInfo = new OZXMLDataInfo();
                    boolean designMode = this.context.peekPendingResult().getViewerOptions().isDesignMode();
                    if (this.context.peekPendingResult().getReportSettings(this.templateName).getSourceText().length() != 0) {
                        designMode = false;
                    }
                    for (int attrIndex = 0; attrIndex < attributes.getLength(); ++attrIndex) {
                        if (!dataInfo.setAttr(attributes.getQName(attrIndex), attributes.getValue(attrIndex))) {
                            if (OZ.compareIgnoreCase(attributes.getQName(attrIndex), "DESIGNMODE") == 0) {
                                if (designMode) {
                                    dataInfo.m_nType = OZ.parseIntLenient(attributes.getValue(attrIndex));
                                }
                            }
                            else if (OZ.compareIgnoreCase(attributes.getQName(attrIndex), "VIEWMODE") == 0) {
                                if (!designMode) {
                                    dataInfo.m_nType = OZ.parseIntLenient(attributes.getValue(attrIndex));
                                }
                            }
                            else if (OZ.compareIgnoreCase(attributes.getQName(attrIndex), "DESIGNDATA") == 0) {
                                if (designMode) {
                                    dataInfo.m_strURL = attributes.getValue(attrIndex);
                                }
                            }
                            else if (OZ.compareIgnoreCase(attributes.getQName(attrIndex), "VIEWDATA") == 0 && !designMode) {
                                dataInfo.m_strURL = attributes.getValue(attrIndex);
                            }
                        }
                    }
                    currentDataBinding.serviceInfos.addElement(dataInfo);
                    break;
                }
                case 918: {
                    // JSON service info uses the same mode routing as the CSV case, without the
                    // type 3 defaults.
                    dataInfo = new OZJSONDataInfo();
                    boolean designMode = this.context.peekPendingResult().getViewerOptions().isDesignMode();
                    if (this.context.peekPendingResult().getReportSettings(this.templateName).getSourceText().length() != 0) {
                        designMode = false;
                    }
                    for (int attrIndex = 0; attrIndex < attributes.getLength(); ++attrIndex) {
                        if (!dataInfo.setAttr(attributes.getQName(attrIndex), attributes.getValue(attrIndex))) {
                            if (OZ.compareIgnoreCase(attributes.getQName(attrIndex), "DESIGNMODE") == 0) {
                                if (designMode) {
                                    dataInfo.m_nType = OZ.parseIntLenient(attributes.getValue(attrIndex));
                                }
                            }
                            else if (OZ.compareIgnoreCase(attributes.getQName(attrIndex), "VIEWMODE") == 0) {
                                if (!designMode) {
                                    dataInfo.m_nType = OZ.parseIntLenient(attributes.getValue(attrIndex));
                                }
                            }
                            else if (OZ.compareIgnoreCase(attributes.getQName(attrIndex), "DESIGNDATA") == 0) {
                                if (designMode) {
                                    dataInfo.m_strURL = attributes.getValue(attrIndex);
                                }
                            }
                            else if (OZ.compareIgnoreCase(attributes.getQName(attrIndex), "VIEWDATA") == 0 && !designMode) {
                                dataInfo.m_strURL = attributes.getValue(attrIndex);
                            }
                        }
                    }
                    currentDataBinding.serviceInfos.addElement(dataInfo);
                    break;
                }
                case 920: {
                    // Marks a script tag so characters ignores text until the next start tag; a
                    // buffer holding just one newline is emptied first. Inline scripts are used
                    // only when no script map exists: Functions go to the report, GetFieldData to
                    // the current field, and any other event to the latest shape under its script
                    // name.
                    this.scriptEventSeen = true;
                    if ("\n".equals(this.textBuffer)) {
                        this.textBuffer = "";
                    }
                    String name = attributes.getValue("NAME");
                    String eventValue = OZ.trim2(attributes.getValue("EVENTVALUE"));
                    if (eventValue.length() > 0) {
                        String cleaned = OZ.replaceText(OZ.replaceText(eventValue, "", "\n"), "", "\t");
                        if (scriptMap == null) {
                            if (name.equals("Functions")) {
                                addReportScript(name, cleaned);
                            }
                            else if (name.equals("GetFieldData")) {
                                addFieldScript(name, cleaned);
                            }
                            else {
                                addShapeScript(lastShape.getScriptCompName(), name, cleaned);
                            }
                        }
                    }
                    break;
                }
                case 930: {
                    String odiName = attributes.getValue("ODINAME");
                    String name = attributes.getValue("NAME");
                    String caption = attributes.getValue("CAPTION");
                    String toolbarWidth = attributes.getValue("PARAMTOOLBARWIDTH");
                    String text = attributes.getValue("TEXT");
                    String valueText = attributes.getValue("VALUE");
                    String action = attributes.getValue("ACTION");
                    String mode = attributes.getValue("MODE");
                    // Parameter definitions need a NAME. Tag 930 builds kind 1 and defaults ACTION
                    // to 3, PARAMTOOLBARWIDTH to 100 and MODE to 0.
                    if (name != null) {
                        if (caption != null) {
                            caption = OZ.replaceText(OZ.replaceText(caption, "", "\n"), "", "\t");
                        }
                        if (text != null) {
                            text = OZ.replaceText(OZ.replaceText(text, "", "\n"), "", "\t");
                        }
                        if (valueText != null) {
                            valueText = OZ.replaceText(OZ.replaceText(valueText, "", "\n"), "", "\t");
                        }
                        ColumnDescriptor paramDef = new ColumnDescriptor(odiName, name, 1, caption == null ? "" : caption, text == null ? "" : text, valueText == null ? "" : valueText, action == null ? 3 : OZ.parseIntLenient(action), toolbarWidth == null ? 100 : OZ.parseIntLenient(toolbarWidth), mode == null ? 0 : OZ.parseIntLenient(mode));
                        report.getParamDefs().add(paramDef);
                    }
                    break;
                }
                case 931: {
                    String odiName = attributes.getValue("ODINAME");
                    String name = attributes.getValue("NAME");
                    String caption = attributes.getValue("CAPTION");
                    String toolbarWidth = attributes.getValue("PARAMTOOLBARWIDTH");
                    String action = attributes.getValue("ACTION");
                    String mode = attributes.getValue("MODE");
                    if (name != null) {
                        if (caption != null) {
                            caption = OZ.replaceText(OZ.replaceText(caption, "", "\n"), "", "\t");
                        }
                        // Tag 931 builds kind 2 with empty text and value and defaults the toolbar
                        // width to 60.
                        ColumnDescriptor paramDef = new ColumnDescriptor(odiName, name, 2, caption == null ? "" : caption, "", "", action == null ? 3 : OZ.parseIntLenient(action), toolbarWidth == null ? 60 : OZ.parseIntLenient(toolbarWidth), mode == null ? 0 : OZ.parseIntLenient(mode));
                        report.getParamDefs().add(paramDef);
                    }
                    break;
                }
                case 933:
                case 934: {
                    ShapeComponent node = new GroupingFieldShape(currentParent);
                    enterShape(node, attributes);
                    element = node;
                    break;
                }
                case 936:
                    // A PDF page layout switches the report into form mode and, unlike 101, copies
                    // attributes through copyLayoutAttributes; its end tag resets the parent and
                    // the stack like the end of tag 1.
                    lastGroup = new PdfPageShape(report);
                    report.settings.setFormMode(true);
                    lastGroup.setPaper(pageLayout, report.getChildren().count(), 0);
                    copyLayoutAttributes((PdfPageShape) lastGroup, attributes);
                    report.addChild((ShapeComponent) lastGroup);
                    currentParent = lastGroup;
                    currentType = currentParent.getTypeCode();
                    element = lastGroup;
                    break;
                case 937: {
                    ShapeComponent node = new PageBand(currentParent);
                    enterShape(node, attributes);
                    element = node;
                    break;
                }
                case 941: {
                    String value = attributes.getValue("LANG");
                    if (value != null) {
                        // Each LANG entry is compared with the preferred language after
                        // underscores become slashes. Example with the entries en/US and ko/KR: a
                        // preferred ko_KR becomes ko/kr and matches entry 1 exactly; a preferred
                        // ko has no exact match, so the parts before any slash are compared and
                        // entry 1 matches again.
                        String[] languages = StringSplitter.split("", value);
                        String preferred = this.context.peekPendingResult().getViewerOptions().getLanguageCode();
                        if (OZ.isBlank(preferred)) {
                            preferred = this.locale;
                        }
                        // first try the requested language, then the system locale
                        for (int attempt = 0; attempt < 2; attempt++) {
                            if (!OZ.isBlank(preferred)) {
                                String wanted = preferred.replace('_', '/').toLowerCase();
                                for (int langIndex = 0; langIndex < languages.length; langIndex++) {
                                    String candidate = languages[langIndex].trim().replace('_', '/');
                                    if (OZ.compareIgnoreCase(candidate, wanted) == 0) {
                                        localeIndex = langIndex;
                                        report.setLanguage(candidate);
                                        break;
                                    }
                                }
                                if (localeIndex < 0) {
                                    int slashIndex = wanted.indexOf(47);
                                    if (slashIndex > 0) {
                                        wanted = wanted.substring(0, slashIndex);
                                    }
                                    for (int langIndex = 0; langIndex < languages.length; langIndex++) {
                                        String candidate = languages[langIndex].trim().replace('_', '/');
                                        int candidateSlash = candidate.indexOf(47);
                                        if (candidateSlash > 0) {
                                            candidate = candidate.substring(0, candidateSlash);
                                        }
                                        if (OZ.compareIgnoreCase(candidate, wanted) == 0) {
                                            localeIndex = langIndex;
                                            report.setLanguage(candidate);
                                            break;
                                        }
                                    }
                                }
                                if (localeIndex >= 0) {
                                    break;
                                }
                                preferred = LocaleInfo.getSystemLocale();
                            }
                            else {
                                preferred = LocaleInfo.getSystemLocale();
                            }
                        }
                        // With no match the first entry is used, so a later 942 tag takes the
                        // first translation. A template without LANG gets an empty language, which
                        // applyLanguage then replaces from the locale when the next element is
                        // created.
                        if (localeIndex < 0) {
                            localeIndex = 0;
                            if (languages.length > 0) {
                                String firstLanguage = languages[0].trim();
                                report.setLanguage(firstLanguage);
                            }
                        }
                        break;
                    }
                    report.setLanguage("");
                    break;
                }
                case 942: {
                    String fieldName = attributes.getValue("FIELDNAME");
                    String valueText = attributes.getValue("VALUE");
                    if (fieldName != null) {
                        // Translations are picked by the chosen position; too few entries, a
                        // missing VALUE or no 941 tag before this one give an empty text.
                        if (valueText != null && localeIndex >= 0) {
                            String[] translations = StringSplitter.split("", OZ.replaceText(OZ.replaceText(valueText, "", "\n"), "", "\t"));
                            if (translations.length > localeIndex) {
                                report.getLanguageMap().put(fieldName, translations[localeIndex]);
                                break;
                            }
                            report.getLanguageMap().put(fieldName, "");
                            break;
                        }
                        report.getLanguageMap().put(fieldName, "");
                    }
                    break;
                }
                case 1002: {
                    // Tags 1002 to 1005 add sub-item labels to the report's extra nodes list, not
                    // under the current parent.
                    ShapeComponent node = new oz.client.shape.subitem.AxisLabel(report);
                    element = node;
                    copyShapeAttributes(node, attributes);
                    report.getExtraNodes().addElement(element);
                    break;
                }
                case 1003: {
                    ShapeComponent node = new oz.client.shape.subitem.LegendLabel(report);
                    element = node;
                    copyShapeAttributes(node, attributes);
                    report.getExtraNodes().addElement(element);
                    break;
                }
                case 1004: {
                    ShapeComponent node = new oz.client.shape.subitem.SeriesLabel(report);
                    element = node;
                    copyShapeAttributes(node, attributes);
                    report.getExtraNodes().addElement(element);
                    break;
                }
                case 1005: {
                    ShapeComponent node = new oz.client.shape.subitem.TitleLabel(report);
                    element = node;
                    copyShapeAttributes(node, attributes);
                    report.getExtraNodes().addElement(element);
                    break;
                }
                default:
                    break;
            }
            // Every created element is localized, becomes lastShape and gets two names: a script
            // name, used to find its scripts in scriptMap, and a script path, used in the keys of
            // the functions it registers.
            if (element != null) {
                this.applyLanguage(element);
                this.lastShape = element;
                String scriptName = "";
                String scriptPath = "";
                // The root report (type 200) is named ReportTemplate, and types 81 and 92 are
                // named directly under it whatever their parent.
                if (this.lastShape.getTypeCode() == 200) {
                    scriptName = "ReportTemplate";
                    scriptPath = scriptName;
                }
                else if (this.lastShape.getTypeCode() == 81) {
                    scriptName = "ReportTemplate." + this.lastShape.getName();
                    scriptPath = scriptName;
                }
                else if (this.lastShape.getTypeCode() == 92) {
                    scriptName = "ReportTemplate." + this.lastShape.getName();
                    scriptPath = scriptName;
                }
                else {
                    // Other shapes start from the page name, which is empty when the shape is the
                    // page itself. The script path takes the current parent's script name instead,
                    // unless that parent is the element itself or has type 42, 100, 200 or 300.
                    String s8 = (this.lastGroup != this.lastShape) ? this.lastGroup.getName() : "";
                    String s9 = s8;
                    if (this.currentParent != null) {
                        switch(this.currentParent.getTypeCode()) {
                            case 42:
                            case 100:
                            case 200:
                            case 300:
                                break;
                            default:
                                if (this.currentParent != this.lastShape) {
                                    s9 = this.currentParent.getScriptCompName();
                                }
                                break;
                        }
                    }
                    if (this.lastShape.getParent() != null) {
                        // A parent of type 32, 33, 40, 41 or 46 extends both names. Example: shape
                        // Label1 with such a parent named Band1 on page Page1 gets the script name
                        // Page1.Band1.Label1, and its path is the parent's script name followed by
                        // .Label1.
                        switch(this.lastShape.getParent().getTypeCode()) {
                            case 32:
                            case 33:
                            case 40:
                            case 41:
                            case 46:
                                if (s8.length() > 0) {
                                    s8 = s8 + "." + this.lastShape.getParent().getName();
                                }
                                else {
                                    s8 = this.lastShape.getParent().getName();
                                }
                                s9 = this.lastShape.getParent().getScriptCompName();
                                break;
                            default:
                                break;
                        }
                    }
                    if (s8.length() > 0) {
                        scriptName = s8 + "." + this.lastShape.getName();
                    }
                    else {
                        scriptName = this.lastShape.getName();
                    }
                    if (s9.length() > 0) {
                        scriptPath = s9 + "." + this.lastShape.getName();
                    }
                    else {
                        scriptPath = this.lastShape.getName();
                    }
                }
                this.lastShape.setScriptCompName(scriptPath);
                ObjectList scriptList = null;
                // With a script map, SCRIPTCODE is emptied first, then the entry pairs for the
                // script name are applied in order: Functions become report scripts, OZScript
                // becomes the SCRIPTCODE property and any other event becomes a shape script.
                if (this.scriptMap != null) {
                    element.setProperty("SCRIPTCODE", "");
                    if (this.scriptMap.containsKey(scriptName)) {
                        scriptList = (ObjectList) this.scriptMap.get(scriptName);
                        for (int index = 0; index < scriptList.size(); index += 2) {
                            if (((String) scriptList.get(index)).equals("Functions")) {
                                this.addReportScript((String) scriptList.get(index), (String) scriptList.get(index + 1));
                            }
                            else if (((String) scriptList.get(index)).equals("OZScript")) {
                                element.setProperty("SCRIPTCODE", (String) scriptList.get(index + 1));
                            }
                            else {
                                this.addShapeScript(this.lastShape.getScriptCompName(), (String) scriptList.get(index), (String) scriptList.get(index + 1));
                            }
                        }
                    }
                }
            }
            // Text-bearing tags start with an empty buffer and no chunk position, so characters
            // begins a fresh text for each of them.
            switch(elementCode) {
                case 304:
                case 316:
                case 390:
                case 402:
                case 403:
                case 404:
                case 405:
                case 407:
                case 520:
                case 531:
                case 532:
                case 533:
                case 534:
                case 535:
                case 536:
                case 537:
                case 538:
                case 539:
                case 541:
                case 543:
                case 544:
                case 545:
                case 561:
                case 562:
                case 563:
                case 564:
                case 565:
                case 566:
                case 567:
                case 568:
                case 569:
                case 571:
                case 572:
                case 573:
                case 574:
                case 803:
                case 804:
                case 810:
                case 910:
                    this.textBuffer = "";
                    this.lastCharIndex = -1;
                    break;
                default:
                    break;
            }
            // A 920 tag does not replace the code, so the owning tag's code stays in place for
            // addFieldScript and for text handling.
            if (elementCode != 920) {
                this.lastElementType = elementCode;
            }
        } catch (BarcodeException exception) {
            // Already wrapped errors keep their original message instead of gaining a second
            // wrapper.
            throw exception;
        } catch (Throwable error) {
            throw new BarcodeException(error, elementName + " : xml parsing error (startElement)");
        }
    }

    /**
     * When the report has no language yet, it takes one from the report settings' locale, or the
     * system locale when that is empty, and normalizes it: en_us becomes en/US. A value with fewer
     * than two parts, such as en, is reported as invalid but still stored lowercased. The element
     * is then localized by type: controls and type 81 choice fields resolve their tokens, and
     * types that isErrorCode accepts are cast to SubItemShape and receive the language.
     */
    private void applyLanguage(ShapeComponent shape) {
        if (OZ.isNullOrEmptyText(report.getLanguage())) {
            String localeName = this.context.peekPendingResult().getReportSettings().getLocale();
            if (OZ.isNullOrEmptyText(localeName)) {
                localeName = LocaleInfo.getSystemLocale();
            }
            String language = OZ.replaceText(localeName, "_", "/").toLowerCase();
            ObjectList parts = new ObjectList(String.class);
            StringSplitter.splitInto("/", language, parts);
            if (parts != null && parts.size() >= 2) {
                String languagePart = (String) parts.get(0);
                String countryPart = (String) parts.get(1);
                language = languagePart.toLowerCase() + "/" + countryPart.toUpperCase();
            }
            else {
                OZ.SEND_ERROR("Invalid Locale: " + language);
            }
            report.setLanguage(language);
        }
        int typeCode = shape.getTypeCode();
        if (ShapeTypes.isControlType(typeCode)) {
            ((ShapeControl) shape).resolveTokens(report.getLanguage());
        }
        else if (ShapeTypes.isErrorCode(typeCode)) {
            ((oz.client.shape.subitem.SubItemShape) shape).setLanguage(report.getLanguage());
        }
        else if (typeCode == 81) {
            ((ChoiceField) shape).resolveTokens(report.getLanguage());
        }
    }

    /**
     * Registers a report-level script under "<templateId>.ReportTemplate.<name>", prefixed with a
     * line binding This to ReportTemplate, both as a script field and as a script event.
     */
    private void addReportScript(String name, String source) {
        String code = OZ.replaceText(OZ.replaceText(source, "", "\n"), "", "\t");
        String scriptKey = String.format("%s.ReportTemplate.%s", this.templateId, name);
        ShapeDocument.escapeScriptName(scriptKey);
        String script = "var This = ReportTemplate;\n" + code;
        report.setScriptField(scriptKey, script);
        report.setScriptEvent(scriptKey, script);
    }

    /**
     * Registers a field script. For a 910 field the key is
     * OZScript.<binding>.<record>.<field>.<event> and a scriptMap entry under binding.record.field
     * supplies the code; for any other owner the key uses OZFormParam and the entry under
     * OZFormParam.<field>. Either way the code taken is the first code among that entry's pairs,
     * and without an open binding the name ExtendedData is used.
     */
    private void addFieldScript(String eventName, String source) {
        String code = OZ.replaceText(OZ.replaceText(source, "", "\n"), "", "\t");
        String bindingName;
        if (currentDataBinding != null) {
            bindingName = currentDataBinding.getName();
        }
        else {
            bindingName = "ExtendedData";
        }
        String scriptKey;
        if (lastElementType == 910) {
            scriptKey = String.format("OZScript.%s.%s.%s.%s", bindingName, currentDataRecord.getName(), currentField.getName(), eventName);
            if (scriptMap != null && scriptMap.containsKey(bindingName + '.' + currentDataRecord.getName() + '.' + currentField.getName())) {
                code = (String) ((ObjectList) scriptMap.get(bindingName + '.' + currentDataRecord.getName() + '.' + currentField.getName())).get(1);
            }
        }
        else {
            scriptKey = String.format("OZScript.%s.%s.%s.%s", "", "OZFormParam", currentField.getName(), eventName);
            if (scriptMap != null && scriptMap.containsKey("OZFormParam." + currentField.getName())) {
                code = (String) ((ObjectList) scriptMap.get("OZFormParam." + currentField.getName())).get(1);
            }
        }
        // Empty code registers nothing and leaves the field text alone; tags 906 and 910 pass
        // empty source, so for them only a map entry produces a script.
        if (code.length() == 0) {
            return;
        }
        // A field that gets a script loses its static text.
        currentField.setText2("");
        // The escaped key is both the assigned function name and the name in the error message, so
        // a failure names its field script; the function receives the field owner as This and runs
        // the code with its members in scope.
        String functionName = ShapeDocument.escapeScriptName(scriptKey);
        String script = String.format("%s = function(This){try{with (This){\n%s\n}}catch(oze){Global._ERROR(\"<<Script Error reporting.>>%s \"+oze.message);}};",
                functionName, code, functionName);
        report.setScriptField(scriptKey, script);
        report.setScriptEvent(scriptKey, script);
    }

    // every non-empty line outside a block must open a "SCRIPT_BEGIN " block
    private boolean isValidScriptSource() {
        // Example: the lines SCRIPT_BEGIN A.OnBind, x=1; and SCRIPT_END count 1, 2 and 3 and reset
        // at SCRIPT_END, so the source passes, while a code line before the first SCRIPT_BEGIN
        // fails at once. A block whose SCRIPT_END is missing still passes here and is handled by
        // parseScripts.
        String[] lines = StringSplitter.split("\n", scriptSource);
        int blockLines = 0;
        for (int lineIndex = 0; lineIndex < lines.length; lineIndex++) {
            String line = lines[lineIndex];
            if (line.length() != 0 && !line.equals("\n")) {
                if (blockLines == 0 && !line.startsWith("SCRIPT_BEGIN ")) {
                    return false;
                }
                blockLines++;
                if (line.equals("SCRIPT_END")) {
                    blockLines = 0;
                }
            }
        }
        return true;
    }

    /**
     * Fills scriptMap from the trimmed source. A structure failure empties the map, which keeps it
     * non-null so inline scripts stay ignored; a block missing a header line, a dot in its header
     * or SCRIPT_END sets the map to null, which re-enables inline scripts. Each header is split at
     * its last dot into object and event, and the code runs up to one character before SCRIPT_END.
     */
    private void parseScripts() {
        scriptSource = OZ.trim2(scriptSource);
        if (!isValidScriptSource()) {
            scriptMap.clear();
            return;
        }
        String[] blocks = StringSplitter.split("SCRIPT_BEGIN ", scriptSource);
        for (int blockIndex = 0; blockIndex < blocks.length; blockIndex++) {
            String block = blocks[blockIndex];
            if (block.length() != 0) {
                int lineEnd = block.indexOf("\n");
                int dotIndex = block.substring(0, lineEnd).lastIndexOf(46);
                int endIndex = block.indexOf("SCRIPT_END", lineEnd + 1);
                if (dotIndex < 0 || lineEnd < 0 || endIndex < 0) {
                    scriptMap = null;
                    return;
                }
                // Example: header Page1.Label1.OnClick yields object Page1.Label1 and event
                // OnClick, while header .OnBind leaves an empty object name, which becomes
                // ReportTemplate.
                String objectName = OZ.trim2(block.substring(0, dotIndex));
                if (objectName.length() > 0 && objectName.charAt(0) == '.') {
                    objectName = objectName.substring(1, objectName.length());
                }
                if (objectName.length() == 0) {
                    objectName = "ReportTemplate";
                }
                String eventName = OZ.trim2(block.substring(dotIndex + 1, lineEnd));
                // Newlines and tabs are removed from the code, so a two-line body is stored as one
                // line.
                String code = OZ.trim2(block.substring(lineEnd + 1, endIndex - 1)).replace("\n", "")
                        .replace("\t", "");
                ObjectList entries = null;
                if (!scriptMap.containsKey(objectName)) {
                    entries = new ObjectList(String.class);
                    scriptMap.put(objectName, entries);
                }
                else {
                    entries = (ObjectList) scriptMap.get(objectName);
                }
                // Events of the same object accumulate as name and code pairs in the order their
                // blocks appear.
                entries.add(eventName);
                entries.add(code);
            }
        }
    }

    /**
     * Wraps a shape event script as a named function and records that name in the shape's
     * properties under an id chosen by event; blank code does nothing. The key is
     * "<templateId>.<pathName>.<event>", and each known event fixes the parameters the function
     * receives before This.
     */
    private void addShapeScript(String pathName, String eventName, String source) {
        String trimmed = OZ.trim2(source);
        if (OZ.isNullOrEmptyText(trimmed)) {
            return;
        }
        String code = OZ.replaceText(OZ.replaceText(trimmed, "", "\n"), "", "\t");
        String scriptKey = String.format("%s.%s.%s", templateId, pathName, eventName);
        String functionName = ShapeDocument.escapeScriptName(scriptKey);
        // Each branch differs only in its parameter list and property id; these branches register
        // through setScriptField.
        if (eventName.equals("OnExternalEvent")) {
            String script = String.format("%s = function(ozarg_4,ozarg_3,ozarg_2,ozarg_1,This){try{with (This){\n%s\n}}catch(oze){Global._ERROR(\"<<Script Error reporting.>>%s \"+oze.message);}};",
                    functionName, code, functionName);
            report.setScriptField(scriptKey, script);
            lastShape.props = lastShape.props.with(2230017, functionName);
        }
        else if (eventName.equals("OnResponse")) {
            String script = String.format("%s = function(ozarg_message,ozarg_code,ozarg_result,This){try{with (This){\n%s\n}}catch(oze){Global._ERROR(\"<<Script Error reporting.>>%s \"+oze.message);}};",
                    functionName, code, functionName);
            report.setScriptField(scriptKey, script);
            lastShape.props = lastShape.props.with(2229786, functionName);
        }
        else if (eventName.equals("")) {
            // The empty event and OnPostDraw receive a drawing context as well as This, and both
            // are brought into scope.
            String script = String.format("%s = function(ctx,This){try{with (ctx){with (This){\n%s\n}}}catch(oze){Global._ERROR(\"<<Script Error reporting.>>%s \"+oze.message);}};",
                    functionName, code, functionName);
            report.setScriptField(scriptKey, script);
            lastShape.props = lastShape.props.with(2229769, functionName);
        }
        else if (eventName.equals("OnPostDraw")) {
            String script = String.format("%s = function(ctx,This){try{with (ctx){with (This){\n%s\n}}}catch(oze){Global._ERROR(\"<<Script Error reporting.>>%s \"+oze.message);}};",
                    functionName, code, functionName);
            report.setScriptField(scriptKey, script);
            lastShape.props = lastShape.props.with(2229770, functionName);
        }
        else if (eventName.equals("OnFocus")) {
            String script = String.format("%s = function(ozarg_mainScreen,This){try{with (This){\n%s\n}}catch(oze){Global._ERROR(\"<<Script Error reporting.>>%s \"+oze.message);}};",
                    functionName, code, functionName);
            report.setScriptField(scriptKey, script);
            lastShape.props = lastShape.props.with(2229774, functionName);
        }
        else if (eventName.equals("OnKillFocus")) {
            String script = String.format("%s = function(ozarg_mainScreen,This){try{with (This){\n%s\n}}catch(oze){Global._ERROR(\"<<Script Error reporting.>>%s \"+oze.message);}};",
                    functionName, code, functionName);
            report.setScriptField(scriptKey, script);
            lastShape.props = lastShape.props.with(2229775, functionName);
        }
        else if (eventName.equals("OnValueChanged")) {
            String script = String.format("%s = function(ozarg_mainScreen,This){try{with (This){\n%s\n}}catch(oze){Global._ERROR(\"<<Script Error reporting.>>%s \"+oze.message);}};",
                    functionName, code, functionName);
            report.setScriptField(scriptKey, script);
            lastShape.props = lastShape.props.with(2229766, functionName);
        }
        else if (eventName.equals("OnClick")) {
            String script = String.format("%s = function(ozarg_mainScreen,This){try{with (This){\n%s\n}}catch(oze){Global._ERROR(\"<<Script Error reporting.>>%s \"+oze.message);}};",
                    functionName, code, functionName);
            report.setScriptField(scriptKey, script);
            lastShape.props = lastShape.props.with(2229771, functionName);
        }
        else if (eventName.equals("OnFilter")) {
            String script = "";
            // The OnFilter parameters depend on the shape type 303, 305, 306 or 307; any other
            // type registers an empty script but still records the function name.
            if (lastShape.getTypeCode() == 303) {
                script = String.format("%s = function(ozarg_data,ozarg_type,ozarg_inputName,This){try{with (This){\n%s\n}}catch(oze){Global._ERROR(\"<<Script Error reporting.>>%s \"+oze.message);}};",
                        functionName, code, functionName);
            }
            else if (lastShape.getTypeCode() == 305) {
                script = String.format("%s = function(ozarg_json,ozarg_inputName,This){try{with (This){\n%s\n}}catch(oze){Global._ERROR(\"<<Script Error reporting.>>%s \"+oze.message);}};",
                        functionName, code, functionName);
            }
            else if (lastShape.getTypeCode() == 306) {
                script = String.format("%s = function(ozarg_inputName,This){try{with (This){\n%s\n}}catch(oze){Global._ERROR(\"<<Script Error reporting.>>%s \"+oze.message);}};",
                        functionName, code, functionName);
            }
            else if (lastShape.getTypeCode() == 307) {
                script = String.format("%s = function(ozarg_data,ozarg_inputName,This){try{with (This){\n%s\n}}catch(oze){Global._ERROR(\"<<Script Error reporting.>>%s \"+oze.message);}};",
                        functionName, code, functionName);
            }
            report.setScriptField(scriptKey, script);
            lastShape.props = lastShape.props.with(2229787, functionName);
        }
        else if (eventName.equals("OnKeyReturn")) {
            String script = String.format("%s = function(ozarg_mainScreen,This){try{with (This){\n%s\n}}catch(oze){Global._ERROR(\"<<Script Error reporting.>>%s \"+oze.message);}};",
                    functionName, code, functionName);
            report.setScriptField(scriptKey, script);
            lastShape.props = lastShape.props.with(2229788, functionName);
        }
        else if (eventName.equals("OnLocationUpdated")) {
            String script = String.format("%s = function(address,location,ozarg_updatetype,ozarg_result,This){try{with (This){\n%s\n}}catch(oze){Global._ERROR(\"<<Script Error reporting.>>%s \"+oze.message);}};",
                    functionName, code, functionName);
            report.setScriptField(scriptKey, script);
            lastShape.props = lastShape.props.with(2230028, functionName);
        }
        else {
            // The remaining events receive This only: OnBind, OnStartBind, OnAddToPage and
            // OnBindWithCondition register as script events, the others listed as script fields,
            // and an event matching none of the names registers nothing.
            String script = String.format("%s = function(This){try{with (This){\n%s\n}}catch(oze){Global._ERROR(\"<<Script Error reporting.>>%s \"+oze.message);}};",
                    functionName, code, functionName);
            if (eventName.equals("")) {
                report.setScriptField(scriptKey, script);
                report.props = report.props.with(2229763, functionName);
            }
            else if (eventName.equals("OnEndBind")) {
                report.setScriptField(scriptKey, script);
                lastShape.props = lastShape.props.with(2229764, functionName);
            }
            else if (eventName.equals("OnPostChartBuild")) {
                report.setScriptField(scriptKey, script);
                lastShape.props = lastShape.props.with(2229765, functionName);
            }
            else if (eventName.equals("OnBind")) {
                report.setScriptEvent(scriptKey, script);
                lastShape.props = lastShape.props.with(2229762, functionName);
            }
            else if (eventName.equals("OnStartBind")) {
                report.setScriptEvent(scriptKey, script);
                lastShape.props = lastShape.props.with(2229768, functionName);
            }
            else if (eventName.equals("OnInitialize")) {
                report.setScriptField(scriptKey, script);
                lastShape.props = lastShape.props.with(2229767, functionName);
            }
            else if (eventName.equals("OnCheckValidity")) {
                report.setScriptField(scriptKey, script);
                lastShape.props = lastShape.props.with(2229772, functionName);
            }
            else if (eventName.equals("OnAddToPage")) {
                report.setScriptEvent(scriptKey, script);
                lastShape.props = lastShape.props.with(2229773, functionName);
            }
            else if (eventName.equals("OnBindWithCondition")) {
                report.setScriptEvent(scriptKey, script);
                lastShape.props = lastShape.props.with(2230066, functionName);
            }
        }
    }

    /**
     * Finishes one end tag. Containers and 705 groups fall out of the switch to the pop at the
     * bottom, which restores the parent saved at their start; every other tag returns inside the
     * switch after applying textBuffer, closing a data scope or placing grid cells. Any throwable,
     * including a BarcodeException, is wrapped with the tag name.
     */
    @Override
    public void endElement(String namespace, String localName, String elementName) {
        try {
            switch (ReportTypeCodes.getCode(elementName)) {
                // Closing the report or a PDF page forgets all saved parents and returns to the
                // report; a report with exactly one page becomes type 1.
                case 1:
                case 936:
                    shapeStack.clear();
                    currentParent = report;
                    currentType = currentParent.getTypeCode();
                    if (report.getChildren().count() == 1) {
                        report.setReportType(1);
                    }
                    return;
                // Each of these was entered through enterShape, so exactly one saved parent waits
                // on the stack for it.
                case 3:
                case 4:
                case 5:
                case 33:
                case 35:
                case 36:
                case 701:
                case 702:
                case 933:
                case 934:
                case 935:
                case 937:
                    break;
                // Closing a record tag closes its data set, so later 205 and 206 tags add no
                // fields until another one opens.
                case 216:
                case 217:
                case 227:
                case 909:
                case 913:
                    this.currentDataSet = null;
                    return;
                // Inside a page layout no shape was made for this tag, so there is nothing to
                // finish; elsewhere the case falls through into the text handling below.
                case 810:
                    if (currentParent instanceof ShapeLayout) {
                        return;
                    }
                case 304:
                case 316:
                case 390:
                case 402:
                case 403:
                case 404:
                case 405:
                case 407:
                case 520:
                case 531:
                case 532:
                case 533:
                case 534:
                case 536:
                case 537:
                case 541:
                case 544:
                case 545:
                case 561:
                case 562:
                case 563:
                case 564:
                case 566:
                case 567:
                case 571:
                case 573:
                case 574:
                case 803:
                case 804:
                    // Only mode 1 takes the text. When the buffer is longer than six characters
                    // and its first six pass the prefix test, the rest is handed to
                    // OZ.parseNumber; if that does not throw, the caption becomes
                    // documentId_loadFlags_templateId_rest, the same key readResources stores
                    // embedded resources under, otherwise the raw text is kept.
                    switch (currentText.getMode()) {
                        case 1: {
                            if (textBuffer.length() > 6 && OZ.safeSubstring(textBuffer, 0, 6).toLowerCase().equals("")) {
                                String resourceName = OZ.safeSubstring(textBuffer, 6, textBuffer.length());
                                try {
                                    OZ.parseNumber(resourceName);
                                    String resourceKey = "" + context.getDocumentId() + "_" + loadFlags + "_" + templateId + "_" + resourceName;
                                    currentText.setCaptionText(resourceKey);
                                    return;
                                } catch (Throwable error) {
                                    currentText.setCaptionText(textBuffer);
                                    return;
                                }
                            }
                            currentText.setCaptionText(textBuffer);
                            return;
                        }
                        default:
                            return;
                    }
                case 535:
                case 565:
                    // Templates older than 7.0 take the item list of choice shapes from the text;
                    // all versions refresh the displayed text.
                    if (versionNumber < 7.0) {
                        switch (currentText.getMode()) {
                            case 1:
                                ((ChoiceShape) currentText).setItemList(textBuffer);
                                break;
                            default:
                                break;
                        }
                    }
                    ((ChoiceShape) currentText).refreshText();
                    return;
                case 538:
                case 568:
                    switch (currentText.getMode()) {
                        case 1: {
                            StringRef dateRef;
                            // Empty text or TODAY in any case uses the report's start time. Other
                            // text is tried as a date with time, then as a date alone, and text
                            // fitting neither yields a default DateValue; the date field formats
                            // the result as its caption.
                            if (textBuffer.length() != 0 && OZ.compareIgnoreCase(textBuffer, "TODAY") != 0) {
                                try {
                                    dateRef = new StringRef(new DateValue());
                                    DateFormatter formatter = new DateFormatter();
                                    formatter.setTimeZone(currentText.document.settings.timeZone);
                                    formatter.parse(dateRef, textBuffer, "MM/dd/yyyy HH:mm:ss", currentText.document.settings.zoneOffset, true);
                                } catch (Exception error) {
                                    dateRef = null;
                                }
                                if (dateRef == null || dateRef.value == null) {
                                    try {
                                        dateRef = new StringRef(new DateValue());
                                        DateFormatter formatter = new DateFormatter();
                                        formatter.setTimeZone(currentText.document.settings.timeZone);
                                        formatter.parse(dateRef, textBuffer, "MM/dd/yyyy", currentText.document.settings.zoneOffset, true);
                                    } catch (Exception error) {
                                        dateRef = null;
                                    }
                                    if (dateRef == null || dateRef.value == null) {
                                        dateRef = new StringRef(new DateValue());
                                    }
                                }
                            }
                            else {
                                dateRef = new StringRef(new DateValue(report.settings.getStartTime()));
                            }
                            currentText.setCaptionText(((DateField) currentText).formatDate((DateValue) dateRef.value));
                            return;
                        }
                        default:
                            return;
                    }
                case 539:
                case 569:
                    switch (currentText.getMode()) {
                        case 1: {
                            // An empty numeric field shows 0 instead of an empty caption.
                            if (textBuffer.length() == 0) {
                                currentText.setCaptionText("0");
                                return;
                            }
                            currentText.setCaptionText(textBuffer);
                            return;
                        }
                        default:
                            return;
                    }
                case 543:
                case 572:
                    // Templates older than 7.0 take the list items from the text; all versions
                    // refresh the displayed text.
                    if (versionNumber < 7.0) {
                        switch (currentText.getMode()) {
                            case 1:
                                ((ListShape) currentText).setItems(textBuffer);
                                break;
                            default:
                                break;
                        }
                    }
                    ((ListShape) currentText).refreshText();
                    return;
                // Matches the increment at the group's start; the break leads to the pop that
                // restores the group's parent.
                case 705:
                    --this.groupDepth;
                    break;
                case 820: {
                    // After normalize the map values are read as the row and column indexes of
                    // each edge. Example: top edges 0, 20 and 40 at indexes 0, 1 and 2 place a
                    // cell with top 0 and height 40 at row 0 spanning 2 rows.
                    GridUtil.normalize(currentGrid.borderLeft, currentGrid.borderTop, currentGrid.borderBottom, currentGrid.borderRight);
                    ObjectList children = currentGrid.getChildren();
                    Bounds bounds = new Bounds(0, 0, -1, -1);
                    AppConfig.getInstance().gridSequence++;
                    // the group id lives in the top byte; skip 0 on wrap-around
                    int groupId = AppConfig.getInstance().gridSequence << 24;
                    if (groupId == 0) {
                        AppConfig.getInstance().gridSequence++;
                        groupId = AppConfig.getInstance().gridSequence << 24;
                    }
                    report.settings.accessibilityLabels.put(groupId, currentGrid.label);
                    // A cell is placed only when all four of its edges are found and both spans
                    // are positive; other cells get no span here. bounds starts at -1, so a grid
                    // with no placed cell reports right and bottom as -1.
                    for (int childIndex = 0; childIndex < children.count(); childIndex++) {
                        CellShape cell = (CellShape) children.elementAt(childIndex);
                        MapEntry topEntry = currentGrid.borderTop.find((int) OZ.round(cell.getTop()));
                        if (topEntry != null) {
                            int row = (Integer) topEntry.getValue();
                            MapEntry bottomEntry = currentGrid.borderTop.find((int) OZ.round(cell.getTop() + cell.getHeight()));
                            if (bottomEntry != null) {
                                int rowSpan = ((Integer) bottomEntry.getValue()).intValue() - row;
                                MapEntry leftEntry = currentGrid.borderLeft.find((int) OZ.round(cell.getLeft()));
                                if (leftEntry != null) {
                                    int column = (Integer) leftEntry.getValue();
                                    MapEntry rightEntry = currentGrid.borderLeft.find((int) OZ.round(cell.getLeft() + cell.getWidth()));
                                    if (rightEntry != null) {
                                        int columnSpan = ((Integer) rightEntry.getValue()).intValue() - column;
                                        if (rowSpan > 0 && columnSpan > 0) {
                                            cell.setSpan(groupId, column, row, columnSpan, rowSpan);
                                            bounds.right = OZ.max(bounds.right, column + columnSpan);
                                            bounds.bottom = OZ.max(bounds.bottom, row + rowSpan);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // An autosizing grid also gets setPosition under its id; the size is always
                    // set from the furthest column and row reached. Clearing currentGrid stops
                    // later shapes from joining it.
                    if (currentGrid.hidden) {
                        currentParent.setPosition(groupId, groupId);
                    }
                    currentParent.setSize(groupId, bounds);
                    currentGrid = null;
                    return;
                }
                case 908:
                    this.currentDataBinding = null;
                    return;
                case 910:
                    // The field text comes from the tag's content only when the field has no raw
                    // value from its attributes.
                    if (OZ.isNullOrEmptyText(currentField.getRaw())) {
                        currentField.setText2(textBuffer);
                    }
                    return;
                case 912:
                    this.currentDataBinding = null;
                    return;
                case 914:
                    // A 914 binding with no service info is removed from the end of the form
                    // definitions, where its start tag appended it.
                    if (this.currentDataBinding.serviceInfos.count() == 0) {
                        report.getFormDefinitions().removeAt(report.getFormDefinitions().count() - 1);
                    }
                    this.currentDataBinding = null;
                    return;
                default:
                    return;
            }
            // Restores the parent saved when the container started and the type code that goes
            // with it.
            currentParent = (ShapeContext) shapeStack.pop();
            currentType = currentParent.getTypeCode();
            return;
        } catch (Throwable error) {
            throw new BarcodeException(error, elementName + " : xml parsing error (endElement)");
        }
    }

    /**
     * End offset of the last accepted text chunk, -1 after a reset; a later chunk is taken only if
     * it starts at this offset.
     */
    private int lastCharIndex = -1;
    /**
     * Set by a 920 script tag so that its content is not taken as the owner's text.
     */
    private boolean scriptEventSeen = false;

    /**
     * Appends a chunk to textBuffer while the latest start tag is text-bearing. Example: with an
     * empty buffer a whitespace-only chunk is skipped; a chunk of 5 characters at offset 120 is
     * taken and sets lastCharIndex to 125, so a following chunk at 125 is appended while one at
     * 300 is dropped unless it starts at 0 or ParserFlags.acceptAllChunks is set.
     */
    @Override
    public void characters(char[] chars, int start, int length) {
        switch (this.lastElementType) {
            case 304:
            case 316:
            case 390:
            case 402:
            case 403:
            case 404:
            case 405:
            case 407:
            case 520:
            case 531:
            case 532:
            case 533:
            case 534:
            case 535:
            case 536:
            case 537:
            case 538:
            case 539:
            case 541:
            case 543:
            case 544:
            case 545:
            case 561:
            case 562:
            case 563:
            case 564:
            case 565:
            case 566:
            case 567:
            case 568:
            case 569:
            case 571:
            case 572:
            case 573:
            case 574:
            case 803:
            case 804:
            case 810:
            case 910: {
                String text = new String(chars, start, length);
                // ignore text right after a self-closing tag and chunks that do not continue the previous one
                if (!scriptEventSeen && (start <= 3 || !"/>\r".equals(new String(chars, start - 3, 3)))
                        && (start <= 2 || !"/>".equals(new String(chars, start - 2, 2)))
                        && (lastCharIndex == -1 || lastCharIndex == start || start == 0 || ParserFlags.acceptAllChunks)
                        && (textBuffer.length() > 0 || text.trim().length() > 0)) {
                    textBuffer = textBuffer + text;
                    // CRLF pairs become single newlines after each append, which also catches a
                    // pair split across two chunks.
                    textBuffer = OZ.replaceText(textBuffer, "\r\n", "\n");
                    lastCharIndex = start + length;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Registers a shape with the open 820 grid by recording its rounded edges as keys with a
     * placeholder 0, which the grid's end tag reads as indexes after normalize. Bottom edges also
     * go into borderTop and right edges into borderLeft, so each span end can be looked up in the
     * same map as its start. Example: left 10.4 and width 30 give the column keys 10 and 40. Every
     * caller passes the element it just stored in currentText, so the autosize test reads the same
     * shape.
     */
    private void updateLayoutGrid(ShapeComponent shape) {
        if (currentGrid != null) {
            currentGrid.addChild(shape);
            currentGrid.borderTop.put((int) OZ.round(shape.getTop()), 0);
            currentGrid.borderTop.put((int) OZ.round(shape.getTop() + shape.getHeight()), 0);
            currentGrid.borderBottom.put((int) OZ.round(shape.getTop() + shape.getHeight()), 0);
            currentGrid.borderLeft.put((int) OZ.round(shape.getLeft()), 0);
            currentGrid.borderLeft.put((int) OZ.round(shape.getLeft() + shape.getWidth()), 0);
            currentGrid.borderRight.put((int) OZ.round(shape.getLeft() + shape.getWidth()), 0);
            if (newFormat && currentText.isAutoSize()) {
                currentGrid.hidden = true;
            }
        }
    }

    /**
     * Makes a shape the current container: the old parent is saved for the matching end tag, the
     * attributes are copied before the shape joins its parent through addBand, and later tags
     * attach to the shape.
     */
    private void enterShape(ShapeComponent shape, Attributes attributes) {
        shapeStack.push(currentParent);
        copyShapeAttributes(shape, attributes);
        currentParent.addBand(shape);
        currentParent = (ShapeContext) shape;
        currentType = shape.getTypeCode();
    }

    /**
     * Unwraps a stored template into an XML stream, or null when it cannot. Gzip data is expanded
     * first. An outer tagged header, when present, may require decoding with its licensee value
     * and is followed by a big-endian version and content length, the content, and for versions
     * above 2000 a metadata length, metadata and resources; the refs that are not null receive
     * what was found. The content may carry an inner header of the same kind; without one it must
     * start with <?xml.
     */
    public static InputStream openTemplateStream(byte[] data, int length, StringRef headerRef, StringRef innerHeaderRef, IntRef versionRef, StringRef metadataRef, StringRef resourceRef)
            throws IOException {
        if (data == null) {
            return null;
        }
        // gzip magic bytes
        if (length > 4 && data[0] == 31 && data[1] == -117 && data[2] == 8 && (data[3] & 0xe0) == 0) {
            data = Gzip.decompress(data);
            length = data.length;
        }
        TaggedBlock header = new TaggedBlock("");
        if (headerRef != null) {
            headerRef.value = header;
        }
        int offset;
        // A nonzero result from read is used as the offset where the bytes after the header begin.
        if ((offset = header.read(data)) != 0) {
            int remaining;
            try {
                // A marked header whose licensee value is empty gives null; a decode that returns
                // null leaves the bytes as they are.
                if (header.getData() != null && header.getData()[0] == 64) {
                    String key = header.getLicensee();
                    if (OZ.isNullOrEmptyText(key)) {
                        return null;
                    }
                    byte[] decoded = Crypto.decode(true, key, true, data, offset, length - offset);
                    if (decoded == null) {
                        remaining = length - offset;
                    }
                    else {
                        data = decoded;
                        remaining = decoded.length;
                        offset = 0;
                    }
                }
                else {
                    remaining = length - offset;
                }
            } catch (StreamException error) {
                OZ.SEND_ERROR(error.GetErrorMessageSuper());
                return null;
            }
            // big-endian format version and content length
            int formatVersion = (data[offset] & 0xff) << 24 | (data[offset + 1] & 0xff) << 16 | (data[offset + 2] & 0xff) << 8
                    | data[offset + 3] & 0xff;
            int contentLength = (data[offset + 4] & 0xff) << 24 | (data[offset + 5] & 0xff) << 16 | (data[offset + 6] & 0xff) << 8
                    | data[offset + 7] & 0xff;
            offset += 8;
            remaining -= 8;
            // A negative length or one beyond the bytes left rejects the template.
            if (contentLength < 0 || remaining < contentLength) {
                return null;
            }
            byte[] content = new byte[contentLength];
            System.arraycopy(data, offset, content, 0, contentLength);
            if (versionRef != null) {
                versionRef.value = formatVersion;
            }
            // Example: with 100 bytes left after the version and length words, content 60 and
            // metadata 16 leave 100 - 4 - 60 - 16 = 20 bytes of resources.
            if (formatVersion > 2000) {
                int position = offset + contentLength;
                int metadataLength = (data[position] & 0xff) << 24 | (data[position + 1] & 0xff) << 16 | (data[position + 2] & 0xff) << 8
                        | data[position + 3] & 0xff;
                position += 4;
                remaining -= 4;
                if (metadataRef != null) {
                    metadataRef.value = new byte[metadataLength];
                    if (((byte[]) metadataRef.value).length > 0) {
                        System.arraycopy(data, position, metadataRef.value, 0, metadataLength);
                    }
                }
                if (resourceRef != null) {
                    resourceRef.value = new byte[remaining - contentLength - metadataLength];
                    if (((byte[]) resourceRef.value).length > 0) {
                        System.arraycopy(data, position + metadataLength, resourceRef.value, 0, remaining - contentLength - metadataLength);
                    }
                }
            }
            else if (metadataRef != null) {
                metadataRef.value = new byte[remaining - contentLength];
                System.arraycopy(data, offset + contentLength, metadataRef.value, 0, remaining - contentLength);
            }
            length = contentLength;
            data = content;
        }
        ByteArrayInputStream stream = null;
        TaggedBlock innerHeader = new TaggedBlock("");
        if (innerHeaderRef != null) {
            innerHeaderRef.value = innerHeader;
        }
        int innerOffset;
        // The inner header works like the outer one, but the stream starts right after it, a
        // failed decode falls back to the raw bytes, and an empty licensee value gives null.
        if ((innerOffset = innerHeader.read(data)) != 0) {
            try {
                if (!(innerHeader.getData() != null && innerHeader.getData()[0] == 64)) {
                    return OZ.toInputStream(data, innerOffset, length - innerOffset);
                }
                String key = innerHeader.getLicensee();
                if (!OZ.isNullOrEmptyText(key)) {
                    byte[] decoded = Crypto.decode(true, key, true, data, innerOffset, length - innerOffset);
                    if (decoded == null) {
                        return OZ.toInputStream(data, innerOffset, length - innerOffset);
                    }
                    return OZ.openStream(decoded);
                }
                return null;
            } catch (StreamException error) {
                OZ.SEND_ERROR(error.GetErrorMessageSuper());
                return null;
            }
        }
        // Without an inner header the content must be longer than five bytes and begin with <?xml.
        if (length <= 5 || OZ.compareBytes(data, "<?xml", 5) != 0) {
            return null;
        }
        stream = OZ.toInputStream(data, 0, length);
        return stream;
    }

    /**
     * Reads the resource block: an ignored int, a count, then for each resource a name and
     * length-prefixed bytes. Each is keyed documentId_loadFlags_templateId_name, the form
     * endElement builds for captions, and goes to a file under cacheDir/res/<documentId> or, when
     * resourceCacheMode is 0, into the agent's in-memory cache.
     */
    private void readResources(CJDataInputStream stream) throws IOException {
        stream.readInt();
        int resourceCount = stream.readInt();
        RepositoryAgent store = context.getRepositoryAgent();
        for (int resourceIndex = 0; resourceIndex < resourceCount; resourceIndex++) {
            String name = stream.readUTF2();
            String key = context.getDocumentId() + "_" + loadFlags + "_" + templateId + "_" + name;
            byte[] resourceData = new byte[stream.readInt()];
            stream.read(resourceData);
            if (AppConfig.getInstance().resourceCacheMode != 0) {
                new VirtualFile(AppConfig.getInstance().cacheDir + "/res").mkdir();
                String directory = AppConfig.getInstance().cacheDir + "/res/" + context.getDocumentId();
                new VirtualFile(directory).mkdir();
                store.resourcePath = directory;
                String filePath = directory + "/" + key;
                // A key whose file path resolves outside the document's directory is skipped
                // without being written.
                if (!isInsideDirectory(directory, filePath)) {
                    continue;
                }
                OutputStream output = null;
                try {
                    output = new VirtualFileOutputStream(filePath);
                    output.write(resourceData);
                } finally {
                    if (output != null) {
                        output.close();
                    }
                }
            }
            else {
                store.resourceCache.put(key, resourceData);
            }
        }
    }

    /**
     * Compares canonical paths, with a separator appended to the base so that a base of
     * /cache/res/12 does not accept /cache/res/123/x.
     */
    private static boolean isInsideDirectory(String directory, String path) throws IOException {
        String base = new File(directory).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Entry point: unwraps the bytes, stores embedded resources before the XML is read so that
     * captions can name them, optionally passes the XML through the class named by the
     * oz.ozr.xml.filter property, then runs this handler. Returns null when no stream results or
     * the parser fails with a configuration or SAX error; otherwise the report, which is null if
     * the template had no tag 1.
     */
    public ShapeDocument parse(byte[] data, int length) throws IOException {
        StringRef resourceRef = new StringRef(null);
        InputStream stream = openTemplateStream(data, length, null, null, null, null, resourceRef);
        if (stream == null) {
            report = null;
            return null;
        }
        if (resourceRef.value != null && ((byte[]) resourceRef.value).length > 0) {
            readResources(new CJDataInputStream(new ByteArrayInputStream((byte[]) resourceRef.value)));
        }
        String property = System.getProperty("oz.ozr.xml.filter");
        if (property != null && property.length() > 0) {
            byte[] original = OZ.readFully(stream);
            try {
                // The filter class needs a public no-argument constructor and a public
                // doFilter(byte[]) method returning the new bytes; on success they replace the
                // stream.
                Class<?> filterClass = Class.forName(property);
                byte[] filtered = (byte[]) filterClass.getMethod("doFilter", byte[].class)
                        .invoke(filterClass.newInstance(), new Object[]{original});
                stream = new ByteArrayInputStream(filtered, 0, filtered.length);
            } catch (Throwable error) {
                error.printStackTrace();
            }
        }
        try {
            XmlParserFactory.newParser().parse(stream, this);
        } catch (ParserConfigurationException error) {
            BarcodeException.printStackTrace_Debug(error);
            return null;
        } catch (SAXException error) {
            BarcodeException.printStackTrace_Debug(error);
            return null;
        }
        return report;
    }

    /**
     * Each copy helper passes every attribute, in document order, to one setter of its target;
     * only copyShapeAttributes, copyLayoutAttributes and copyAggregationAttributes add rules of
     * their own.
     */
    private void copyDataSourceAttributes(ServiceDescriptor descriptor, Attributes attributes) {
        for (int attrIndex = 0; attrIndex < attributes.getLength(); attrIndex++) {
            descriptor.applyProperty(attributes.getQName(attrIndex), attributes.getValue(attrIndex));
        }
    }

    private void copyDataRecordAttributes(ColumnSpec record, Attributes attributes) {
        for (int attrIndex = 0; attrIndex < attributes.getLength(); attrIndex++) {
            record.setAttribute(attributes.getQName(attrIndex), attributes.getValue(attrIndex));
        }
    }

    private void copyFieldAttributes(PropertyValue field, Attributes attributes) {
        for (int attrIndex = 0; attrIndex < attributes.getLength(); attrIndex++) {
            field.setProperty(attributes.getQName(attrIndex), attributes.getValue(attrIndex));
        }
    }

    // PAINTTYPE is applied first so the other attributes see it
    private void copyShapeAttributes(ShapeComponent shape, Attributes attributes) {
        if (attributes.getValue("PAINTTYPE") != null) {
            shape.setProperty("PAINTTYPE", attributes.getValue("PAINTTYPE"));
        }
        for (int attrIndex = 0; attrIndex < attributes.getLength(); attrIndex++) {
            String qName = attributes.getQName(attrIndex);
            if (!qName.equals("PAINTTYPE")) {
                shape.setProperty(qName, attributes.getValue(attrIndex));
            }
        }
    }

    /**
     * Values that pass the name and prefix test are rewritten into a resource key
     * documentId_loadFlags_templateId_rest, matching the keys readResources stores.
     */
    private void copyLayoutAttributes(PdfPageShape layout, Attributes attributes) {
        for (int attrIndex = 0; attrIndex < attributes.getLength(); attrIndex++) {
            String qName = attributes.getQName(attrIndex);
            String value = attributes.getValue(attrIndex);
            if (qName.equals("") && OZ.safeSubstring(value, 0, 6).toLowerCase().equals("")) {
                value = "" + context.getDocumentId() + "_" + loadFlags + "_" + templateId + "_" + OZ.substringFrom(value, 6);
            }
            layout.setProperty(qName, value);
        }
    }

    private void copyStyleAttributes(BasicLabelStyle styles, Attributes attributes) {
        for (int attrIndex = 0; attrIndex < attributes.getLength(); attrIndex++) {
            styles.setProperty(attributes.getQName(attrIndex), attributes.getValue(attrIndex));
        }
    }

    private void copyStyleChildAttributes(DefaultLabelStyle attrs, Attributes attributes) {
        for (int attrIndex = 0; attrIndex < attributes.getLength(); attrIndex++) {
            attrs.setProperty(attributes.getQName(attrIndex), attributes.getValue(attrIndex));
        }
    }

    // AGGREGATION is applied first so the other attributes see it
    private void copyAggregationAttributes(ReportGroup group, Attributes attributes) {
        if (attributes.getValue("AGGREGATION") != null) {
            group.setProperty("AGGREGATION", attributes.getValue("AGGREGATION"));
        }
        for (int attrIndex = 0; attrIndex < attributes.getLength(); attrIndex++) {
            String qName = attributes.getQName(attrIndex);
            if (!qName.equals("AGGREGATION")) {
                group.setProperty(qName, attributes.getValue(attrIndex));
            }
        }
    }

    private void copyFormAttributes(PivotTableShape form, Attributes attributes) {
        for (int attrIndex = 0; attrIndex < attributes.getLength(); attrIndex++) {
            form.readLayoutAttribute(attributes.getQName(attrIndex), attributes.getValue(attrIndex));
        }
    }

    private void copyFormDataAttributes(PivotTableShape form, Attributes attributes) {
        for (int attrIndex = 0; attrIndex < attributes.getLength(); attrIndex++) {
            form.readAggregationAttribute(attributes.getQName(attrIndex), attributes.getValue(attrIndex));
        }
    }

    private void copyFormExtraAttributes(PivotTableShape form, Attributes attributes) {
        for (int attrIndex = 0; attrIndex < attributes.getLength(); attrIndex++) {
            form.readCellAttribute(attributes.getQName(attrIndex), attributes.getValue(attrIndex));
        }
    }

    private void copyTableAttributes(CrossTabCellSizer table, Attributes attributes) {
        for (int attrIndex = 0; attrIndex < attributes.getLength(); attrIndex++) {
            table.applyOption(attributes.getQName(attrIndex), attributes.getValue(attrIndex));
        }
    }

    private void copyCellAttributes(FieldBinding binding, Attributes attributes) {
        for (int attrIndex = 0; attrIndex < attributes.getLength(); attrIndex++) {
            binding.setProperty(attributes.getQName(attrIndex), attributes.getValue(attrIndex));
        }
    }

    /**
     * OZDataSet instances are passed here, so the language requires them to be OZJNIEnable values.
     */
    private void copyDataSetAttributes(OZJNIEnable enable, Attributes attributes) {
        for (int attrIndex = 0; attrIndex < attributes.getLength(); attrIndex++) {
            enable.setAttr(attributes.getQName(attrIndex), attributes.getValue(attrIndex));
        }
    }
}
