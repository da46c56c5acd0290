/*
 * Loads one report for the viewer. resolveSource sorts the report settings into a source code plus
 * a primary (template) code and a secondary (data) code, and prepare dispatches on them to the
 * server, local, package or page-file loaders. Each template loader fetches raw bytes into
 * templateBytes, buildReport parses them into this.report and applies viewer settings, and header,
 * footer and alternative templates are then parsed and merged in. Last, one data module per form
 * definition is built into sourceUrl and handed to the report. The template, header, footer and
 * alternative bytes stay on the loader, so a later load with useCache rebuilds from them instead
 * of fetching again. buildReport must run before any merge or data-module step, since those read
 * this.report.
 */
package oz.viewer.layout;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;
import common.io.StreamException;
import common.io.OZByteArrayInputStream;
import common.io.http.HttpRequest;
import common.io.http.HttpRequestFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.Set;

import app.core.OZ;
import app.archive.codec.OzParser;
import app.archive.codec.OzWriter;
import app.core.OZByteArray;
import oz.api.OZReportAPI;
import oz.application.script.scriptobj.OZReportScriptContainer;
import oz.application.script.scriptobj.OZSDMScript;
import oz.application.script.scriptobj.ZSOSDMMaker;
import oz.util.Tokenizer;
import oz.util.StringSplitter;
import oz.util.TextBuffer;
import oz.util.Base64Encoder2;
import oz.util.ResourceLoader;
import app.core.ObjectList;
import app.core.IntList;
import app.core.IntRef;
import app.core.BarcodeException;
import app.core.StringRef;
import oz.cframework.cp.USLInfo;
import oz.cframework.cp.client.OZCSVDataInfo;
import oz.cframework.cp.client.OZDataInfo;
import oz.cframework.cp.client.OZDataManager;
import oz.cframework.cp.client.OZDataSet;
import oz.cframework.cp.client.OZField;
import oz.cframework.cp.client.OZFrameDMAPI;
import oz.cframework.cp.client.OZJSONDataInfo;
import oz.cframework.cp.client.OZServiceDataInfo;
import oz.cframework.cp.client.OZXMLDataInfo;
import oz.cframework.cp.client.xml.OZXPath;
import oz.cframework.cp.client.xml.OZXPathFactory;
import oz.cframework.cp.io.Environment;
import oz.client.data.Observer;
import oz.client.ReportTemplateParser;
import app.client.shape.ShapeDocument;
import app.client.shape.ShapeState;
import app.client.shape.PdfPageShape;
import app.client.shape.ShapeLayout;
import app.client.shape.ShapeComponent;
import app.client.shape.PageBand;
import app.client.shape.BaseBand;
import app.client.shape.ColumnSpec;
import oz.client.data.PropertyValue;
import app.client.shape.ServiceDescriptor;
import game.client.util.CJOZAttributeList;
import app.core.StringMap;
import oz.datamodule.DataModuleException;
import oz.cell.Protocol;
import oz.cell.ProtocolFactory;
import oz.export.pdf.PdfCanvas;
import oz.viewer.app.AppConfig;
import oz.viewer.dialogs.LoginDialog;
import oz.viewer.settings2.ViewerSettings;
import oz.viewer.settings2.ViewerContext;
import oz.viewer.settings.SettingsApplier;
import oz.viewer.params.ParamMap;

import oz.viewer.error.ErrorReporter;
import oz.viewer.error.ReportableException;
import oz.viewer.resource.Messages;
import oz.viewer.util.ConsoleUtil;
import oz.viewer.util.NumberUtil;
import oz.viewer.document.DocumentView;
import oz.viewer.settings2.ReportSettings;
import oz.viewer.controller.ReportController;
import oz.viewer.worker.SyncThread;
import oz.viewer.app.SessionDirectories;
import common.io.vfs.VirtualFile;
import common.io.vfs.VirtualFileOutputStream;
import oz.viewer.spool.SpoolSettings;
import oz.viewer.report2.CachedReportSender;
import oz.viewer.spool.ByteData;
import oz.client.Dimensions;
import oz.client.Rect;
import app.license.TaggedBlock;
import oz.datamodule.ParamList;
import oz.datamodule.NameValue;
import oz.datamodule.TypedValue;
import oz.datamodule.DmConstants;
import oz.datamodule.model.DataModule;
import oz.datamodule.model.BindingModuleFactory;
import oz.datamodule.model.BorderSet;
import oz.datamodule.model.CellInfo;
import oz.datamodule.model.DataSetDefinition;
import oz.datamodule.bind.DataSetWriter;
import oz.builder.TableBuilder;
import oz.util.form.FormParser;
import oz.client.cache2.ConnectionSpec;
import oz.util.form.AttributeMap;
import oz.util.form.FormNode;
import oz.util.form.FormArray;
import oz.client.cache2.RepositoryAgent;
import oz.client.cache2.ResourcePath;

import ozc.org.mozilla.javascript.Function;
import ozc.org.mozilla.javascript.Scriptable;
import ozc.org.mozilla.javascript.Undefined;

public class ReportLoader
{
  /**
   * Indexed by sourceType for the log line and for the unknown-type error, so the order must match
   * the codes resolveSource assigns: 1 "Server", 2 "Servlet", 3 "Local", 4 "BLANK", 5 "Divided", 9
   * "Pages", 10 "Pagefile", 11 "Pagefiles", 13 "MultiPageFile". A code of 14 or more has no entry
   * here.
   */
  static final String[] SOURCE_TYPE_NAMES={"Unknown", "Server", "Servlet", "Local", "BLANK", "Divided", "OZZ", "USER", "HC", "Pages", "Pagefile", "Pagefiles", "Bundlepagefiles", "MultiPageFile"};
  /**
   * Recreated at the start of every load, and given the template bytes once buildReport has parsed
   * them; resolveLocalPath creates one itself when it is called while this is still null, because
   * it needs encodeNickname.
   */
  private CachedReportSender reportSender;
  /**
   * Set by load and passed to every template parser and every new ShapeDocument; parseReport
   * raises its parsing flag around each nested parse of a header, footer or alternative template.
   */
  private ShapeState appHost;
  /**
   * When true, buildReport keeps the duplex flag taken from the viewer options, even when the
   * template's own form options carry flag 0x100 asking to supply it.
   */
  boolean embedded;
  private ReportSettings reportOptions;
  private DocumentView documentView;
  private ViewerSettings viewerSettings;
  /**
   * buildReport combines the primary and extra maps into report.dataFilter: with keepParams the
   * extra map is merged over the primary one, without it only the extra map is used.
   */
  private AttributeMap primaryParams;
  private AttributeMap extraParams;
  /**
   * Parameter values that load applies to the finished report exactly once and then clears, so a
   * later load given no new values skips that step.
   */
  private StringMap shapesMap;
  public boolean keepParams;
  /**
   * Source code set by resolveSource; prepare dispatches on it, and SOURCE_TYPE_NAMES[sourceType]
   * is its printable name.
   */
  private int sourceType;
  /**
   * For the split source (5), the code of the side that serves the template: 1 or 2 loads it from
   * the server, any other value from local files. Other sources copy sourceType here, with 7
   * marking a local report paired with a data file or with a data set that has a path.
   */
  private int primaryType;
  /**
   * For the split source, the code of the side that serves the data, read like primaryType.
   * configureServerRepository also checks it, and loadFromLocal treats 0 as having no separate
   * data source, so it builds only the modules that need no server.
   */
  private int secondaryType;
  /**
   * Raw template bytes, kept across loads. Loaders refill it, buildReport parses all but its last
   * byte, saveTemplate compresses it, and every failure path sets it to null, so the next load
   * fetches again instead of rebuilding from the cached copy.
   */
  private byte[] templateBytes;
  /**
   * Bytes of the header template, kept so a cached reload can parse and merge it again without
   * fetching.
   */
  private byte[] headerScript;
  /**
   * Bytes of the footer template, kept for the same reuse on a cached reload.
   */
  private byte[] footerScript;
  /**
   * Byte arrays of the alternative report templates in load order; an entry is null when its fetch
   * returned nothing. Each index pairs with the same index in scriptFlags, and the cached reload
   * and the copy constructor read both lists together, so every append must add one entry to each.
   */
  public ObjectList dataModules;
  /**
   * Merge flags for each alternative template, passed to mergeBands: bit 0 copies bindings between
   * layouts and bit 1 replaces matching layouts.
   */
  IntList scriptFlags;
  /**
   * Handed to the report sender along with the template bytes once buildReport has parsed them.
   */
  private boolean forceLoad;
  /**
   * Result of the template step in prepare. It starts true together with ready, so the page-file
   * and package sources, which never set either flag, pass the checks at the end of prepare.
   */
  private boolean loaded;
  /**
   * Result of the data step in prepare; for the split source it is set false when the template
   * step already failed, without running the data step.
   */
  private boolean ready;
  /**
   * When true and templateBytes is still held, the loaders rebuild the report from the cached
   * bytes instead of fetching the template again.
   */
  public boolean useCache;
  /**
   * Passed to prepare as fetchData. When false, the module list from an earlier load is handed to
   * the new report, and load merges parameter bindings over from the previous report.
   */
  public boolean loadData;
  private ReportController host;
  /**
   * The document being built; buildReport and the page-file loaders replace it, and load returns
   * it.
   */
  private ShapeDocument report;
  
  /**
   * Takes every setting a fresh load needs. The source codes start at 0 and the template caches
   * are empty, so the first load always fetches; loaded and ready start true, and sourceUrl stays
   * null until a data step builds it.
   */
  public ReportLoader(final DocumentView paramDocumentView, final String reportName, final int reportIndex, final ReportSettings reportOptions, final boolean useCache, final boolean loadData, final boolean forceLoad, final boolean embedded, final ReportController host, final ViewerSettings viewerSettings, final AttributeMap primaryParams, final AttributeMap extraParams, final boolean keepParams, final StringMap shapesMap, final ShapeDocument report) {
    this.reportOptions = reportOptions;
    this.embedded = embedded;
    this.sourceType = 0;
    this.primaryType = 0;
    this.secondaryType = 0;
    this.templateBytes = null;
    this.headerScript = null;
    this.footerScript = null;
    this.dataModules = new ObjectList(byte[].class);
    this.scriptFlags = new IntList();
    this.loaded = true;
    this.ready = true;
    this.useCache = useCache;
    this.loadData = loadData;
    this.reportSender = null;
    this.forceLoad = forceLoad;
    this.host = host;
    this.report = report;
    this.documentView = paramDocumentView;
    this.viewerSettings = viewerSettings;
    this.description = "";
    this.primaryParams = primaryParams;
    this.extraParams = extraParams;
    this.keepParams = keepParams;
    this.reportIndex = reportIndex;
    this.reportName = reportName;
    this.shapesMap = shapesMap;
  }
  
  /**
   * Leaves every field at its Java default; the list fields stay null, and reconfigure does not
   * create them.
   */
  public ReportLoader() {
  }
  
  /**
   * Makes a loader for another run of the same report. The cached template, header and footer
   * bytes are shared by reference, while the alternative list and its flags are copied entry by
   * entry into new lists. The copy has no report or sender yet, and it takes its primary
   * parameters from the source report's data filter and keeps them.
   */
  public ReportLoader(final ReportLoader reportLoader) {
    this.reportOptions = reportLoader.reportOptions;
    this.embedded = reportLoader.embedded;
    this.sourceType = reportLoader.sourceType;
    this.primaryType = reportLoader.primaryType;
    this.secondaryType = reportLoader.secondaryType;
    this.templateBytes = reportLoader.templateBytes;
    this.headerScript = reportLoader.headerScript;
    this.footerScript = reportLoader.footerScript;
    this.dataModules = new ObjectList(byte[].class);
    this.scriptFlags = new IntList();
    // Reads scriptFlags at the same index, so the source loader's two lists must be the same
    // length.
    for (int i = 0; i < reportLoader.dataModules.size(); ++i) {
      this.dataModules.add(reportLoader.dataModules.get(i));
      this.scriptFlags.add(reportLoader.scriptFlags.get(i));
    }
    this.loaded = reportLoader.loaded;
    this.ready = reportLoader.ready;
    this.useCache = reportLoader.useCache;
    this.loadData = reportLoader.loadData;
    this.reportSender = null;
    this.forceLoad = reportLoader.forceLoad;
    this.host = reportLoader.host;
    this.report = null;
    this.documentView = reportLoader.documentView;
    this.viewerSettings = reportLoader.viewerSettings;
    this.description = reportLoader.description;
    this.sourceUrl = null;
    // The source loader's report must already be built, since its form-definition count sizes the
    // new module list.
    final int count = reportLoader.report.getFormDefinitions().size();
    this.sourceUrl = new ObjectList(Protocol.class, count);
    // When the source has no module list yet, every slot stays empty, and a later load without
    // fetchData hands that list of empty slots to the report.
    for (int j = 0; j < count; ++j) {
      if (reportLoader.sourceUrl != null) {
        this.sourceUrl.set(j, reportLoader.sourceUrl.get(j));
      }
    }
    // The filter set on the source's report becomes this copy's primary parameters; the extra map
    // and the shape values are dropped, and keepParams makes buildReport use the copied filter.
    this.primaryParams = reportLoader.report.dataFilter;
    this.extraParams = null;
    this.shapesMap = null;
    this.keepParams = true;
    this.reportIndex = reportLoader.reportIndex;
    this.reportName = reportLoader.reportName;
  }
  
  /**
   * Runs one complete load and returns the built report, or null when prepare reports that the
   * template step or the data step failed. A fresh report sender first checks its cached reports,
   * and resolveSource then fixes the codes that prepare dispatches on.
   */
  public ShapeDocument load(final ShapeState appHost) throws IOException {
    this.appHost = appHost;
    // Captured before prepare runs, because buildReport replaces this.report and the old form
    // definitions are needed afterwards for their bindings.
    final ShapeDocument previousReport = this.report;
    if (this.reportSender != null) {
      this.reportSender = null;
    }
    this.reportSender = new CachedReportSender(this.reportOptions, this.host);
    this.reportSender.checkCachedReports();
    this.host.postMessage(12, "");
    this.resolveSource();
    // The timing messages here and after prepare are added only when the pending result's
    // information options enable them.
    if (this.documentView.peekPendingResult().getInformationOptions().isPrintEnabled()) {
      this.host.addMessage(Messages.getMessage("61069") + ConsoleUtil.getOZone());
    }
    if (this.prepare(this.loadData)) {
      if (this.documentView.peekPendingResult().getInformationOptions().isPrintEnabled()) {
        this.host.addMessage(Messages.getMessage("61070") + ConsoleUtil.getOZone());
      }
      if (this.shapesMap != null) {
        // When data was not fetched again, the new form definitions are matched to the previous
        // report's by index and inherit their parameter bindings. Example: a previous report with
        // 2 definitions and a new one with 3 merges only the first two; the third keeps its own
        // bindings.
        if (!this.loadData && previousReport != null) {
          final ObjectList sources = this.report.getFormDefinitions();
          for (int i = 0; i < sources.size(); ++i) {
            final ServiceDescriptor source = (ServiceDescriptor)sources.get(i);
            if (i < previousReport.getFormDefinitions().size()) {
              final ServiceDescriptor previousSource = (ServiceDescriptor)previousReport.getFormDefinitions().get(i);
              source.bindings.merge(previousSource.bindings);
            }
          }
        }
        // Applied once and cleared, so a reload without new values does not apply the old ones
        // again.
        this.report.applyParameterValues(this.shapesMap);
        this.shapesMap = null;
      }
      return this.report;
    }
    return null;
  }
  
  /**
   * Classifies the report settings into the three codes, testing in a fixed order: a page-file
   * list (11), a multi-page file (13), an encoded title (10), preset shapes (9), an encoded
   * package path (6), a changed expansion (split source 5), and then server, servlet or local
   * settings. Each accepted case sends progress (0, 2) and posts message 22; an invalid
   * combination sends (0, 0) and throws ReportableException. An earlier test wins, so a page-file
   * list overrides every other setting.
   */
  public void resolveSource() {
    this.sendProgress(0, 1);
    final ObjectList pageFiles = new ObjectList(String.class);
    // copyValuesTo both tests for and fills the page-file list; loadPageFiles fills its own list
    // again later, so this one serves only as the test.
    if (this.reportOptions.copyValuesTo(pageFiles)) {
      this.sourceType = 11;
      this.primaryType = 11;
      this.secondaryType = 11;
      this.sendProgress(0, 2);
      this.host.postMessage(22, "");
      return;
    }
    // A multi-page file named by the description comes next in priority.
    if (!OZ.isNullOrEmpty(this.reportOptions.getDescription())) {
      this.sourceType = 13;
      this.primaryType = 13;
      this.secondaryType = 13;
      this.sendProgress(0, 2);
      this.host.postMessage(22, "");
      return;
    }
    // The encoded title names a single file holding a packed template and one page block.
    if (!OZ.isNullOrEmpty(this.reportOptions.getEncodedTitle())) {
      this.sourceType = 10;
      this.primaryType = 10;
      this.secondaryType = 10;
      this.sendProgress(0, 2);
      this.host.postMessage(22, "");
      return;
    }
    // Preset shapes select the page source, which reads the template from temp file A in the work
    // directory.
    if (this.reportOptions.getShapes() != null) {
      this.sourceType = 9;
      this.primaryType = 9;
      this.secondaryType = 9;
      this.sendProgress(0, 2);
      this.host.postMessage(22, "");
      return;
    }
    // An encoded package path selects the package loader.
    if (!OZ.isNullOrEmpty(this.reportOptions.getEncodedPath())) {
      this.sourceType = 6;
      this.primaryType = 6;
      this.secondaryType = 6;
      this.sendProgress(0, 2);
      this.host.postMessage(22, "");
      return;
    }
    // Split source: template and data come from different sides. With a server or servlet set,
    // isNormalizePaths decides which side is remote: true takes the template from the server (1)
    // or servlet (2) and the data locally (3), false the reverse. Example: a host set with
    // normalize off gives primary 3 and secondary 1.
    if (this.reportOptions.hasExpansionChanged()) {
      final String server = this.reportOptions.getHost();
      final String servlet = this.reportOptions.getUrl();
      if (!OZ.isNullOrEmpty(server)) {
        if (this.reportOptions.isNormalizePaths()) {
          this.primaryType = 1;
          this.secondaryType = 3;
        }
        else {
          this.primaryType = 3;
          this.secondaryType = 1;
        }
      }
      else if (!OZ.isNullOrEmpty(servlet)) {
        if (this.reportOptions.isNormalizePaths()) {
          this.primaryType = 2;
          this.secondaryType = 3;
        }
        else {
          this.primaryType = 3;
          this.secondaryType = 2;
        }
      }
      else {
        // Without a server or servlet the template must be a local path with normalize off. Only
        // primaryType is set here, so secondaryType keeps its earlier value, which is 0 on a fresh
        // loader.
        if (OZ.isNullOrEmpty(this.reportOptions.getPath()) || this.reportOptions.isNormalizePaths()) {
          throw new ReportableException(this.host.getPageLayout().getMessage(1020010009));
        }
        this.primaryType = 3;
      }
      this.sourceType = 5;
      this.sendProgress(0, 2);
      this.host.postMessage(22, "");
      return;
    }
    // Each connection value falls back to a second settings field when the first is empty: the
    // host to the printer name, a positive port to the page width, and the url to the page number
    // format.
    String server = !OZ.isNullOrEmpty(this.reportOptions.getHost()) ? this.reportOptions.getHost() : this.reportOptions.getPrinterName();
    int port = (this.reportOptions.getPort() > 0) ? this.reportOptions.getPort() : this.reportOptions.getPageWidth();
    String servlet = !OZ.isNullOrEmpty(this.reportOptions.getUrl()) ? this.reportOptions.getUrl() : this.reportOptions.getPageNumberFormat();
    // With still no server and no servlet, the report's named data-set options are scanned, and
    // the first one with an author or a subject supplies server, port and servlet. When none has
    // either, the values of the last one scanned remain, with server and servlet still empty.
    if (OZ.isNullOrEmpty(server) && OZ.isNullOrEmpty(servlet)) {
      final ObjectList dataSetNames = this.reportOptions.getOwner().getOdiOptions(this.reportName).getNames();
      for (int j = 0; j < dataSetNames.size(); ++j) {
        final SpoolSettings dataSet = this.reportOptions.getOwner().getOdiOptions(this.reportName).findItem((String)dataSetNames.get(j));
        server = dataSet.getAuthor();
        port = dataSet.getPageLimit();
        servlet = dataSet.getSubject();
        if (!OZ.isNullOrEmpty(server) || !OZ.isNullOrEmpty(servlet)) {
          break;
        }
      }
    }
    // Local loading is chosen when no connection is known, or when neither normalize nor expanded
    // is set even though one is. A report file with a data file, or with a data set that has a
    // path, gives source 3 with codes 7; a report file alone gives 3 and 3; no report file gives 4
    // and leaves the other codes unchanged.
    if (OZ.isNullOrEmpty(server) && OZ.isNullOrEmpty(servlet) || !this.reportOptions.isNormalizePaths() && !this.reportOptions.isExpanded()) {
      final String reportFile = this.reportOptions.getPath();
      final String dataFile = this.reportOptions.getRawPath();
      if (!OZ.isNullOrEmpty(reportFile) && !OZ.isNullOrEmpty(dataFile)) {
        this.sourceType = 3;
        this.primaryType = 7;
        this.secondaryType = 7;
      }
      else {
        if (!OZ.isNullOrEmpty(reportFile) && this.hasDataSet()) {
          this.sourceType = 3;
          this.primaryType = 7;
          this.secondaryType = 7;
          this.sendProgress(0, 2);
          this.host.postMessage(22, "");
          return;
        }
        if (!OZ.isNullOrEmpty(reportFile)) {
          this.sourceType = 3;
          this.primaryType = 3;
        }
        else {
          this.sourceType = 4;
        }
      }
      this.sendProgress(0, 2);
      this.host.postMessage(22, "");
      return;
    }
    // From here a connection exists and local loading is ruled out; a server together with a
    // servlet is rejected.
    if (!OZ.isNullOrEmpty(server) && !OZ.isNullOrEmpty(servlet)) {
      this.sendProgress(0, 0);
      throw new ReportableException(ErrorReporter.getMessage(1020010010));
    }
    if (OZ.isNullOrEmpty(server) && OZ.isNullOrEmpty(servlet)) {
      this.sendProgress(0, 0);
      throw new ReportableException(ErrorReporter.getMessage(1020010009));
    }
    // A server needs a port of 0 or more; only negative ports are rejected here.
    if (!OZ.isNullOrEmpty(server) && port < 0) {
      this.sendProgress(0, 0);
      throw new ReportableException(ErrorReporter.getMessage(1020010012));
    }
    // A remote load still needs the report's path inside the repository.
    if (OZ.isNullOrEmpty(this.reportOptions.getPath())) {
      this.sendProgress(0, 0);
      throw new ReportableException(ErrorReporter.getMessage(1020010013));
    }
    // All three codes take the same value, so prepare loads template and data in one step from the
    // same place.
    if (!OZ.isNullOrEmpty(server)) {
      this.sourceType = 1;
      this.primaryType = 1;
      this.secondaryType = 1;
    }
    else if (!OZ.isNullOrEmpty(servlet)) {
      this.sourceType = 2;
      this.primaryType = 2;
      this.secondaryType = 2;
    }
    else {
      final String reportFile = this.reportOptions.getPath();
      final String dataFile = this.reportOptions.getRawPath();
      if (!OZ.isNullOrEmpty(reportFile) && !OZ.isNullOrEmpty(dataFile)) {
        this.sourceType = 3;
        this.primaryType = 7;
        this.secondaryType = 7;
      }
      else if (!OZ.isNullOrEmpty(reportFile) && this.hasDataSet()) {
        this.sourceType = 3;
        this.primaryType = 7;
        this.secondaryType = 7;
      }
    }
    this.sendProgress(0, 2);
    this.host.postMessage(22, "");
  }
  
  /**
   * Runs the loaders for the resolved source and returns whether both the template step (loaded)
   * and the data step (ready) succeeded. The loaders take a step number: 0 loads template and
   * data, 2 the template only, and 1 the data only. Package and page-file sources return false at
   * once after progress (2, 0) on failure, skipping the repository and flag checks below.
   */
  public boolean prepare(final boolean fetchData) throws IOException {
    this.logSourceType();
    // 0: configure the local repository, 1: configure the server repository, 2: nothing
    int repositoryStep = 2;
    switch (this.sourceType) {
      case 1:
      case 2: {
        // One server or servlet load does both steps, so both flags take the same result.
        this.loaded = this.ready = this.loadFromServer(0, fetchData);
        break;
      }
      case 3: {
        this.loaded = this.ready = this.loadFromLocal(0, fetchData);
        break;
      }
      // Split source: the template loads first from the primary side with step 2, then the data
      // from the secondary side with step 1, but only when the template step succeeded;
      // repositoryStep records 0 or 1 for the side that served the template.
      case 5: {
        if (this.primaryType != 1 && this.primaryType != 2) {
          this.loaded = this.loadFromLocal(2, fetchData);
          repositoryStep = 0;
        }
        else {
          this.loaded = this.loadFromServer(2, fetchData);
          repositoryStep = 1;
        }
        if (this.loaded) {
          if (this.secondaryType != 1 && this.secondaryType != 2) {
            this.ready = this.loadFromLocal(1, fetchData);
            break;
          }
          this.ready = this.loadFromServer(1, fetchData);
          break;
        }
        this.ready = false;
        break;
      }
      // The package loader builds both template and data and leaves loaded and ready at their
      // earlier values.
      case 6: {
        if (!this.loadPackage(fetchData)) {
          this.sendProgress(2, 0);
          return false;
        }
        break;
      }
      // Loads only the template, from the side primaryType names, and marks the data ready without
      // fetching any.
      case 8: {
        if (this.primaryType != 1 && this.primaryType != 2) {
          this.loaded = this.loadFromLocal(2, fetchData);
          repositoryStep = 0;
        }
        else {
          this.loaded = this.loadFromServer(2, fetchData);
          repositoryStep = 1;
        }
        this.ready = true;
        break;
      }
      // Preset shapes with the template from temp file A.
      case 9: {
        if (!this.loadPageFile()) {
          this.sendProgress(2, 0);
          return false;
        }
        break;
      }
      // A single file holding the packed template and one page block.
      case 10: {
        if (!this.loadPackedPageFile()) {
          this.sendProgress(2, 0);
          return false;
        }
        break;
      }
      // A list of page files, each with its own page setup.
      case 11: {
        if (!this.loadPageFiles()) {
          this.sendProgress(2, 0);
          return false;
        }
        break;
      }
      // One file holding many pages.
      case 13: {
        if (!this.loadMultiPageFile()) {
          this.sendProgress(2, 0);
          return false;
        }
        break;
      }
      // Reached for codes that have no loader, such as 0 "Unknown" or 4 "BLANK"; the code's name
      // is appended to the message.
      default: {
        final String message = ErrorReporter.getMessage(1020030003);
        throw new ReportableException(message + ReportLoader.SOURCE_TYPE_NAMES[this.sourceType]);
      }
    }
    // The data step can reconfigure the repository agent (loadFromServer configures the server
    // side first thing), so the template side's repository settings are applied again afterwards.
    if (0 == repositoryStep) {
      this.resolveLocalPath(this.reportOptions.getPath(), this.reportOptions.getOutputFileName(), true);
    }
    else if (1 == repositoryStep) {
      this.configureServerRepository();
    }
    if (!this.loaded) {
      return false;
    }
    if (!this.ready) {
      return false;
    }
    // Server, servlet and split sources with the busy option start a SyncThread on the view's
    // saved index; under the API it runs on the calling thread, so prepare returns only after it
    // finishes.
    if ((this.sourceType == 5 || this.sourceType == 1 || this.sourceType == 2) && this.reportOptions.isBusy()) {
      int index = 0;
      if (this.documentView != null) {
        index = this.documentView.getSavedIndex();
      }
      final SyncThread thread = new SyncThread(this, index);
      if (!OZReportAPI.isAPI()) {
        thread.start();
      }
      else {
        thread.run();
      }
    }
    return true;
  }
  
  /**
   * Replaces the settings for another load while keeping the cached template, header, footer and
   * alternative bytes, the source codes and sourceUrl, so a following load with useCache, or
   * without loadData, can reuse them.
   */
  public void reconfigure(final DocumentView documentView, final ReportSettings reportOptions, final boolean useCache, final boolean loadData, final boolean forceLoad, final boolean embedded, final ViewerSettings viewerSettings, final AttributeMap primaryParams, final AttributeMap extraParams, final boolean keepParams, final StringMap shapesMap, final ShapeDocument report) {
    this.reportOptions = reportOptions;
    this.embedded = embedded;
    this.useCache = useCache;
    this.loadData = loadData;
    this.forceLoad = forceLoad;
    this.documentView = documentView;
    this.viewerSettings = viewerSettings;
    this.primaryParams = primaryParams;
    this.extraParams = extraParams;
    this.keepParams = keepParams;
    this.shapesMap = shapesMap;
    this.report = report;
  }
  
  /**
   * Writes the connection string built from the given parameters, two bytes per character as the
   * length * 2 count shows. With b set the bytes are compressed through OzWriter, an empty string
   * writes nothing and a compression failure returns silently; without b the bytes go out as they
   * are, so an empty string writes zero bytes.
   */
  public static void writeOutput(final boolean b, final OutputStream outputStream, final ParamList fromConnectionInfo) throws IOException {
    if (b) {
      final String s = connectionString(fromConnectionInfo);
      final int length = s.length();
      if (length == 0) {
        return;
      }
      final byte[] bytes = OZ.toUnicodeLittleBytes(s);
      final OzWriter compressor = new OzWriter(2);
      try {
        compressor.writeTo(bytes, length * 2, outputStream);
      }
      catch (Throwable t) {
        return;
      }
    }
    else {
      final String s = connectionString(fromConnectionInfo);
      outputStream.write(OZ.toUnicodeLittleBytes(s), 0, s.length() * 2);
    }
  }
  
  /**
   * Writes the connection string to temp file D in the work directory. A missing work directory is
   * reported and leaves the save state untouched, while a failure to open or to close the file
   * sets save state -1.
   */
  public void writeConnectionFile(final boolean compress) throws IOException {
    final String fileName = this.reportOptions.getTempFileD();
    String directory;
    try {
      directory = this.host.getAppModel().getWorkDirectory();
    }
    catch (ReportableException ex) {
      ErrorReporter.reportCodeDetail(1020030000, 1020040006, ErrorReporter.describe(ex));
      return;
    }
    OutputStream outputStream;
    try {
      outputStream = new BufferedOutputStream(new VirtualFileOutputStream(directory + "\\" + fileName));
    }
    catch (Throwable t) {
      ErrorReporter.reportCodeDetail(1020030000, 1020040007, ErrorReporter.describe(t) + ": " + directory + SessionDirectories.FILE_SEPARATOR + fileName);
      this.reportOptions.setSaveState(-1);
      return;
    }
    // compress decides whether writeOutput packs the text; an exception from writeOutput itself
    // propagates to the caller.
    writeOutput(compress, outputStream, this.reportOptions.getParameters());
    try {
      outputStream.close();
    }
    catch (Throwable t2) {
      ErrorReporter.reportCodeDetail(1020030000, 1020030008, ErrorReporter.describe(t2) + directory + SessionDirectories.FILE_SEPARATOR + fileName);
      this.reportOptions.setSaveState(-1);
    }
  }
  
  /**
   * True when any named data-set option of this report has a non-empty path; with no options, or
   * none that has a path, it is false. resolveSource and loadFromLocal use it to treat such a data
   * set like a data file.
   */
  public boolean hasDataSet() {
    if (this.reportOptions == null) {
      return false;
    }
    final ObjectList dataSetNames = this.reportOptions.getOwner().getOdiOptions(this.reportName).getNames();
    if (dataSetNames != null) {
      for (int i = 0; i < dataSetNames.size(); ++i) {
        final SpoolSettings dataSet = this.reportOptions.getOwner().getOdiOptions(this.reportName).findItem((String)dataSetNames.get(i));
        if (dataSet != null && !OZ.isNullOrEmpty(dataSet.getPath())) {
          return true;
        }
      }
    }
    return false;
  }
  
  /**
   * One data module per form definition, index-aligned with report.getFormDefinitions(); a slot
   * stays null when no module was made for it. The data step builds it, restoreDataModuleState
   * fills it from saved state, applyDataModules hands it to the report, and a later load that
   * skips fetching data reuses it.
   */
  public ObjectList sourceUrl = null;
  /**
   * Trace text built only when tracing is on: one line per parameter that the report or a data
   * info declares but the user did not supply, each as "  [<output file>] <source>.<name>", where
   * form parameters use OZFormParam as the source.
   */
  private String description = "";
  /**
   * 0 marks the main report; only it sends progress, configures the repository agent and applies
   * document-level viewer settings.
   */
  private int reportIndex;
  /**
   * Key for every per-report lookup: data-set options, report settings, the data manager and the
   * string factory.
   */
  private String reportName;
  /**
   * When non-blank, used instead of the view's shared global script for the main template parse;
   * the same rule holds for globalResource below.
   */
  public String globalScript = "";
  public String globalResource = "";
  
  /**
   * Returns the trace text gathered by buildReport and createDataModule.
   */
  public String getDescription() {
    return this.description;
  }
  
  /**
   * Parses templateBytes into this.report and applies viewer options, parameters, scripts and form
   * options to it. It first makes sure the view holds the shared global script and resource,
   * because the parser receives them, then either wraps a PDF template in a generated document or
   * parses the template normally. A ReportableException in either phase clears templateBytes,
   * sends progress (2, 0) and rethrows with message 1020030010 prepended.
   */
  private void buildReport() throws IOException {
    this.host.postMessage(15, "");
    this.sendProgress(2, 1);
    OZ.SEND_INFO(Messages.getMessage("61025"));
    // The view's script is filled only once. When neither this loader nor the view has one, the
    // header text becomes it; if that is empty, the footer text is a '|'-separated list of paths
    // whose contents are appended with a newline between them. Example: "a.js|b.js" loads and
    // joins two items.
    if (OZ.isNullOrEmptyText(this.globalScript) && OZ.isNullOrEmpty(this.documentView.globalScript)) {
      this.documentView.globalScript = this.documentView.peekPendingResult().getViewerOptions().getHeaderText();
      final String scriptFiles = this.documentView.peekPendingResult().getViewerOptions().getFooterText();
      if (this.documentView.globalScript.length() == 0 && scriptFiles.length() != 0) {
        final String[] paths = StringSplitter.splitOnChar(124, scriptFiles);
        for (int i = 0; i < paths.length; ++i) {
          boolean failed = false;
          final StringRef content = new StringRef(null);
          try {
            final StringRef path = new StringRef("");
            // A fetch failure is remembered and thrown as BarcodeException 1020030015 after the
            // append step; without an agent or with an empty path nothing is loaded, and the empty
            // catch below skips that entry.
            if (this.documentView.getRepositoryAgent() != null && paths[i].length() != 0) {
              try {
                path.value = paths[i];
                final ConnectionSpec request = new ConnectionSpec(path, content, false);
                this.documentView.getRepositoryAgent().loadItemRequest(request);
              }
              catch (Exception ex) {
                BarcodeException.printStackTrace_Debug(ex);
                failed = true;
              }
            }
            if (content != null) {
              if (this.documentView.globalScript.length() > 0) {
                this.documentView.globalScript = this.documentView.globalScript + "\n";
              }
              this.documentView.globalScript = this.documentView.globalScript + Tokenizer.decodeString(((OZByteArray)content.value).array(), ((OZByteArray)content.value).length());
            }
          }
          catch (Exception ex) {}
          if (failed) {
            throw new BarcodeException(ErrorReporter.getMessage(1020030015));
          }
        }
      }
    }
    final String resourcePath = this.documentView.peekPendingResult().getViewerOptions().getPrintTitle();
    // The print title names one resource file, loaded into the view's shared resource only when
    // neither this loader nor the view has one yet; a failed fetch throws BarcodeException
    // 1020030016.
    if (OZ.isNullOrEmptyText(this.globalResource) && OZ.isNullOrEmpty(this.documentView.globalResource) && !OZ.isNullOrEmptyText(resourcePath)) {
      boolean failed = false;
      final StringRef content = new StringRef(null);
      final StringRef path = new StringRef("");
      try {
        if (this.documentView.getRepositoryAgent() != null && resourcePath.length() != 0) {
          try {
            path.value = resourcePath;
            this.documentView.getRepositoryAgent().loadItem(path, content, false);
          }
          catch (Exception ex) {
            failed = true;
          }
        }
        if (content != null) {
          this.documentView.globalResource = Tokenizer.decodeString(((OZByteArray)content.value).array(), ((OZByteArray)content.value).length());
        }
      }
      catch (Exception ex) {}
      if (failed) {
        throw new BarcodeException(ErrorReporter.getMessage(1020030016));
      }
    }
    // Hook that runs between the global script setup and parsing; its body is empty.
    this.beforeBuild();
    if (this.documentView.peekPendingResult().getInformationOptions().isPrintEnabled()) {
      this.host.addMessage(Messages.getMessage("61075") + ConsoleUtil.getOZone());
    }
    try {
      final String scriptLanguage = this.documentView.peekPendingResult().getViewerOptions().getViewerScript();
      // a template starting with "%PDF-" is shown as a PDF document
      if (this.templateBytes != null && this.templateBytes.length > 5 && this.templateBytes[0] == 37 && this.templateBytes[1] == 80 && this.templateBytes[2] == 68 && this.templateBytes[3] == 70 && this.templateBytes[4] == 45) {
        FormNode pageList = null;
        try {
          // readPageInfo returns page metadata as text that must parse to an array of page
          // objects; an unparseable result, whose error the empty catch swallows, ends with
          // message 26.
          final String pageInfo = new PdfCanvas().readPageInfo(this.templateBytes, "");
          if (!OZ.isNullOrEmptyText(pageInfo)) {
            pageList = new FormParser(pageInfo).parse();
          }
        }
        catch (ReportableException ex) {}
        if (pageList == null || pageList.getType() != 2) {
          this.templateBytes = null;
          throw new ReportableException(Messages.getMessage("26"), false);
        }
        final String resourceName = this.reportIndex + "_pdf_1";
        // With the resource cache mode on, the bytes are written to "<cacheDir>/res/<saved
        // index>/<name>" and the agent's resource path points at that folder; otherwise they stay
        // in the agent's in-memory resource cache under the same name.
        if (AppConfig.getInstance().resourceCacheMode != 0) {
          new VirtualFile(AppConfig.getInstance().cacheDir + "/res").mkdir();
          final String resourceDir = AppConfig.getInstance().cacheDir + "/res/" + this.documentView.getSavedIndex();
          new VirtualFile(resourceDir).mkdir();
          this.documentView.getRepositoryAgent().resourcePath = resourceDir;
          OutputStream outputStream = null;
          try {
            outputStream = new VirtualFileOutputStream(resourceDir + "/" + resourceName);
            outputStream.write(this.templateBytes);
          }
          finally {
            outputStream.close();
          }
        }
        else {
          this.documentView.getRepositoryAgent().resourceCache.put(resourceName, this.templateBytes);
        }
        this.report = new ShapeDocument(this.documentView, this.appHost, this.reportName, this.reportIndex);
        this.report.setName("ReportTemplate");
        this.report.applyOption("DisplayDPI", "96");
        this.report.applyOption("FontDPI", "0");
        this.report.applyOption("Antialiasing", "true");
        this.report.applyOption("SCREENTOOL", "1");
        this.report.applyOption("IGNORENULLDATA", "false");
        // Only the main report fixes its option and compatibility bits for PDF display and locks
        // compatibility; a subreport keeps its own.
        if (this.reportIndex == 0) {
          this.report.settings.optionBits |= 0xBF1;
          this.report.settings.compatibilityFlags |= 0x40;
          this.report.settings.compatibilityFlags &= ~7;
          this.report.settings.compatibilityLocked = true;
        }
        final PdfPageShape document = new PdfPageShape(this.report);
        this.report.settings.pdfDocument = true;
        document.setPaper(new PageItem(this.report, 0, 0, new Dimensions(0.0, 0.0), 0.0, 0.0, 0.0, 0.0), this.report.getLayouts().size(), 0);
        document.setName("PDFDocument1");
        document.findInBack("ozr://" + resourceName);
        this.report.addChild((ShapeComponent)document);
        // Each array entry must be an object with "w" and "h"; it becomes page band "PDFPage<n+1>"
        // with those sizes and PAGEIDX n, and any malformed entry aborts with message 26. Example:
        // two entries join as "PDFPage1#%$oz*&^PDFPage2" for setPageNames.
        final FormArray pages = (FormArray)pageList;
        final int pageCount = pages.size();
        final TextBuffer pageNames = new TextBuffer();
        int n = 0;
        while (n < pageCount) {
          final FormNode item = pages.get(n);
          if (item != null && item.getType() == 1) {
            final AttributeMap page = (AttributeMap)item;
            if (page.has("w") && page.has("h")) {
              final PageBand pageShape = new PageBand(document);
              pageShape.setName("PDFPage" + (n + 1));
              if (pageNames.getLength() > 0) {
                pageNames.append("#%$oz*&^");
              }
              pageNames.append(pageShape.getName());
              pageShape.setProperty("WIDTH", page.get("w").getValue());
              pageShape.setProperty("HEIGHT", page.get("h").getValue());
              pageShape.setProperty("PAGEIDX", OZ.toStringOf(Integer.valueOf(n)));
              document.addBand((ShapeComponent)pageShape);
              ++n;
              continue;
            }
            this.templateBytes = null;
            throw new ReportableException(Messages.getMessage("26"), false);
          }
          this.templateBytes = null;
          throw new ReportableException(Messages.getMessage("26"), false);
        }
        document.setPageNames(pageNames.toString(), true);
      }
      else {
        // Regular template: the parser receives the loader's script and resource when non-blank,
        // the view's otherwise, and parses all bytes except the last.
        this.report = this.createParser(scriptLanguage, "OZScript", OZ.isNullOrEmptyText(this.globalScript) ? this.documentView.globalScript : this.globalScript, OZ.isNullOrEmptyText(this.globalResource) ? this.documentView.globalResource : this.globalResource).parse(this.templateBytes, this.templateBytes.length - 1);
      }
    }
    catch (ReportableException ex) {
      // Clearing the bytes makes the next load fetch the template again instead of reusing the one
      // that failed.
      this.templateBytes = null;
      final String message = ErrorReporter.getMessage(1020030010) + "\n" + ErrorReporter.describe(ex);
      this.sendProgress(2, 0);
      throw new ReportableException(message);
    }
    try {
      // The second phase applies settings; a missing report here gets the same handling as a parse
      // failure.
      if (this.report == null) {
        throw new ReportableException(Messages.getMessage("26"), false);
      }
      // Duplex flag from the viewer options; form options and a fixed-size report can still change
      // it before applyDocumentSettings.
      boolean viewerFlag = this.documentView.peekPendingResult().getViewerOptions().isDuplex();
      if (this.reportIndex == 0) {
        this.report.settings.setFlags(this.documentView.peekPendingResult().getViewerOptions().isSaveLocal(), this.documentView.peekPendingResult().getViewerOptions().isOpenInBrowser(), this.documentView.peekPendingResult().getViewerOptions().isHidden(), this.documentView.peekPendingResult().getViewerOptions().isEncrypted(), this.documentView.peekPendingResult().getViewerOptions().isSendEmail(), this.documentView.peekPendingResult().getViewerOptions().isSecure());
      }
      // The sender receives the template bytes that were just parsed, with the same last-byte
      // exclusion.
      if (this.reportSender != null) {
        this.reportSender.receiveData(this.templateBytes, this.templateBytes.length - 1, this.forceLoad);
      }
      // The report's form parameters are merged into the options, and with isPrintFooters also
      // added; after that, every user parameter the form also declares overwrites the form's
      // value.
      final ParamList formParams = this.report.getSourceMap();
      this.reportOptions.mergeParameters(formParams);
      final ParamList userParams = this.reportOptions.getParameters();
      if (this.reportOptions.isPrintFooters()) {
        this.reportOptions.addParameters(formParams);
      }
      if (userParams != null) {
        final int count = userParams.size();
        final StringRef value = new StringRef("");
        for (int n2 = 0; n2 < count; ++n2) {
          if (formParams.lookup(userParams.getEntry(n2).name, value)) {
            String paramValue = userParams.getEntry(n2).value;
            // When the decoder chain accepts the value, the decoded text replaces it in the user
            // list as well as in the form list.
            final common.a.a_2 decoder = new common.a.a_2();
            if (decoder.b().b(paramValue).g(paramValue).c()) {
              userParams.updateEntry(userParams.getEntry(n2).name, decoder.d());
              paramValue = decoder.d();
            }
            formParams.updateEntry(userParams.getEntry(n2).name, paramValue);
          }
        }
        value.value = "";
        // With tracing on, each form parameter the user did not supply adds a line to description.
        // Example: form parameters a and b with only a supplied adds "  [<output file>]
        // OZFormParam.b".
        if (this.host.getSettings().getViewerOptions().isTraceEnabled() && userParams.size() > 0) {
          for (int n3 = 0; n3 < formParams.size(); ++n3) {
            if (!userParams.lookup(formParams.getEntry(n3).name, value)) {
              if (!OZ.isNullOrEmptyText(this.description)) {
                this.description = this.description + "\n";
              }
              this.description = this.description + "  [" + this.reportOptions.getOutputFileName() + "] OZFormParam." + formParams.getEntry(n3).name;
            }
          }
        }
      }
      // Each non-blank script option is wrapped as "<qualified name> =
      // function(...){try{with(This){...}}catch...}", so a script error is reported through
      // Global._ERROR with the shim's name.
      final String externalEventScript = this.documentView.peekPendingResult().getViewerOptions().getFooterTemplate();
      if (!OZ.isNullOrEmptyText(externalEventScript)) {
        final String w = this.report.qualify("OnExternalEventShim");
        this.report.setScriptField(w, String.format("%s = function(ozarg_4,ozarg_3,ozarg_2,ozarg_1,This){try{with (This){\n%s\n}}catch(oze){Global._ERROR(\"<<Script Error reporting.>>%s \"+oze.message);}};", w, externalEventScript, w));
      }
      final String postInitializeScript = this.documentView.peekPendingResult().getViewerOptions().getPdfFormat();
      if (!OZ.isNullOrEmptyText(postInitializeScript)) {
        final String w2 = this.report.qualify("OnPostInitializeShim");
        this.report.setScriptField(w2, String.format("%s = function(This){try{with (This){\n%s\n}}catch(oze){Global._ERROR(\"<<Script Error reporting.>>%s \"+oze.message);}};", w2, postInitializeScript, w2));
      }
      final String postEndBindScript = this.documentView.peekPendingResult().getViewerOptions().getCssPath();
      if (!OZ.isNullOrEmptyText(postEndBindScript)) {
        final String w3 = this.report.qualify("OnPostEndBindShim");
        this.report.setScriptField(w3, String.format("%s = function(This){try{with (This){\n%s\n}}catch(oze){Global._ERROR(\"<<Script Error reporting.>>%s \"+oze.message);}};", w3, postEndBindScript, w3));
      }
      final String postInitializeEventScript = this.documentView.peekPendingResult().getViewerOptions().getPageSizeName();
      if (!OZ.isNullOrEmptyText(postInitializeEventScript)) {
        final String w4 = this.report.qualify("OnPostInitializeEventScript");
        this.report.setScriptField(w4, String.format("%s = function(This){try{with (This){\n%s\n}}catch(oze){Global._ERROR(\"<<Script Error reporting.>>%s \"+oze.message);}};", w4, postInitializeEventScript, w4));
      }
      final String postEndBindEventScript = this.documentView.peekPendingResult().getViewerOptions().getProfileName();
      if (!OZ.isNullOrEmptyText(postEndBindEventScript)) {
        final String w5 = this.report.qualify("OnPostEndBindEventScript");
        this.report.setScriptField(w5, String.format("%s = function(This){try{with (This){\n%s\n}}catch(oze){Global._ERROR(\"<<Script Error reporting.>>%s \"+oze.message);}};", w5, postEndBindEventScript, w5));
      }
      final String pageCreatedScript = this.documentView.peekPendingResult().getEFormOptions().getAttachmentButtonPageCreatedShim();
      if (!OZ.isNullOrEmptyText(pageCreatedScript)) {
        final String w6 = this.report.qualify("OnPageCreatedShim");
        final String s = String.format("%s = function(This, ozarg_fileindex){try{with (This){\n%s\n}}catch(oze){Global._ERROR(\"<<Script Error reporting.>>%s \"+oze.message);}};", w6, pageCreatedScript, w6);
        this.report.setScriptField(w6, s);
        // The two page-created shims take an extra file index argument and are registered as
        // events as well as fields.
        this.report.setScriptEvent(w6, s);
      }
      final String pageCreatedEventScript = this.documentView.peekPendingResult().getEFormOptions().getAttachmentButtonPageCreatedEventScript();
      if (!OZ.isNullOrEmptyText(pageCreatedEventScript)) {
        final String w7 = this.report.qualify("OnPageCreatedEventScript");
        final String s = String.format("%s = function(This, ozarg_fileindex){try{with (This){\n%s\n}}catch(oze){Global._ERROR(\"<<Script Error reporting.>>%s \"+oze.message);}};", w7, pageCreatedEventScript, w7);
        this.report.setScriptField(w7, s);
        this.report.setScriptEvent(w7, s);
      }
      // Concurrency comes from the global options and only the main report applies it.
      if (this.reportIndex == 0) {
        this.report.settings.concurrent = this.documentView.peekPendingResult().getGlobalOptions().isConcurrent();
      }
      // The encoding must be set and all shims registered before the script events and fields run;
      // the event is fired after both.
      this.report.setEncoding(this.documentView.peekPendingResult().getViewerOptions().getEncoding());
      this.report.runScriptEvents();
      this.report.runScriptFields();
      this.report.fireEvent(2229763);
      // Options that the template carries as form data are loaded into the host settings and into
      // this report's options, using the application's prefix. FillSpace and Overlay are cleared
      // before loading and decided afterwards for the main report.
      final StringMap formItems = this.report.getFormData();
      if (!formItems.isEmpty()) {
        final ParamMap optionSource = new ParamMap(formItems, this.host.getAppModel().getPrefix());
        final boolean previousF = this.host.getSettings().getViewerOptions().isFillSpace();
        final boolean previousBA = this.host.getSettings().getViewerOptions().isOverlay();
        this.host.getSettings().getViewerOptions().setFillSpace(false);
        this.host.getSettings().getViewerOptions().setOverlay(false);
        final SettingsApplier optionLoader = new SettingsApplier();
        final ViewerContext loadedOptions = optionLoader.loadSettingsInto(optionSource, this.host.getSettings(), "");
        optionLoader.loadSettingsInto(new ParamMap(formItems, this.host.getAppModel().getPrefix()), this.reportOptions.getOwner(), this.reportName);
        final ParamList currentParams = this.reportOptions.getParameters();
        // Only the main, non-embedded report lets flag 0x100 in the loaded options take the duplex
        // value from the form.
        if (this.reportIndex == 0 && loadedOptions != null && !this.embedded && (loadedOptions.getViewerOptions().getFlags() & 0x100) != 0x0) {
          viewerFlag = loadedOptions.getViewerOptions().isDuplex();
        }
        // Current option parameters are written back into the form parameters they match, so the
        // form sees the values as they stand after its options were loaded.
        if (currentParams != null) {
          for (int n4 = 0; n4 < currentParams.size(); ++n4) {
            final StringRef value2 = new StringRef("");
            if (formParams.lookup(currentParams.getEntry(n4).name, value2)) {
              formParams.updateEntry(currentParams.getEntry(n4).name, currentParams.getEntry(n4).value);
            }
          }
        }
        // Overlay wins over fill space; when the form set neither, the pair saved before loading
        // is restored.
        if (this.reportIndex == 0) {
          if (loadedOptions != null) {
            if (loadedOptions.getViewerOptions().isOverlay()) {
              this.host.getSettings().getViewerOptions().setOverlay(true);
              this.host.getSettings().getViewerOptions().setFillSpace(false);
            }
            else if (loadedOptions.getViewerOptions().isFillSpace()) {
              this.host.getSettings().getViewerOptions().setFillSpace(true);
              this.host.getSettings().getViewerOptions().setOverlay(false);
            }
            else {
              this.host.getSettings().getViewerOptions().setFillSpace(previousF);
              this.host.getSettings().getViewerOptions().setOverlay(previousBA);
            }
          }
          this.host.onLayoutChanged();
        }
      }
      // The end time is cleared on every build.
      this.reportOptions.setEndTime("");
      if (this.reportIndex == 0) {
        // Document-level viewer settings apply only to the main report.
        this.report.settings.pdfMode = this.documentView.peekPendingResult().getViewerOptions().isPdfMode();
        this.report.settings.fontMode = this.documentView.peekPendingResult().getViewerOptions().getFontMode();
        this.report.settings.showSplash = this.documentView.peekPendingResult().getViewerOptions().isShowSplash();
        this.report.settings.viewMode = this.documentView.peekPendingResult().getViewerOptions().getViewMode();
        // Continuous view sets bit 0 of viewMode on top of the configured mode.
        if (this.documentView.peekPendingResult().getViewerOptions().isContinuousView()) {
          this.report.settings.viewMode |= 0x1;
        }
        this.report.settings.layoutFlags = this.documentView.peekPendingResult().getViewerOptions().getLayoutFlags();
        this.report.settings.setAutoFit(this.documentView.peekPendingResult().getViewerOptions().isFitWindow());
        // The compatibility text comes from the viewer options' getPassword field and is parsed by
        // applyCompatibilityOptions.
        this.applyCompatibilityOptions(this.documentView.peekPendingResult().getViewerOptions().getPassword());
        // With parameter inheritance, bit 0x2 of optionBits is copied from the first report's
        // layer; bit 0x2 then always brings bit 0x1 with it. Example: a first layer with 0x2 set
        // gives this report 0x3 in those bits.
        if (this.host.getSettings().getGlobalOptions().isInheritParameter() && this.host.getReportCount() > 0) {
          final ShapeState firstHost = this.host.getReport(0).getLayer();
          if (firstHost != null && (firstHost.optionBits & 0x2) != 0x0) {
            this.report.settings.optionBits |= 0x2;
          }
          else {
            this.report.settings.optionBits &= ~2;
          }
        }
        if ((this.report.settings.optionBits & 0x2) != 0x0) {
          this.report.settings.optionBits |= 0x1;
        }
        this.report.settings.textSelectable = this.documentView.peekPendingResult().getViewerOptions().isTextSelectable();
        this.report.settings.commentsAllowed = this.documentView.peekPendingResult().getViewerOptions().isCommentsAllowed();
        // The label is the frame name, falling back to the header template when the frame name is
        // empty.
        final String title = this.documentView.peekPendingResult().getViewerOptions().getFrameName();
        this.report.settings.setLabel(OZ.isNullOrEmpty(title) ? this.documentView.peekPendingResult().getViewerOptions().getHeaderTemplate() : title);
      }
      // Font families come from the font options' tag when it is not empty.
      if (!this.documentView.peekPendingResult().getFontOptions().getTag().isEmpty()) {
        this.report.settings.loadFontFamilies(this.documentView.peekPendingResult().getFontOptions().getTag());
      }
      // For each font option entry, the second value is registered as true and the third as false
      // under the first, then property chains are resolved once after all entries.
      final int count2 = this.documentView.peekPendingResult().getFontOptions().size();
      if (count2 > 0) {
        for (int n5 = 0; n5 < count2; ++n5) {
          this.report.settings.putProperty(this.documentView.peekPendingResult().getFontOptions().getFirst(n5), this.documentView.peekPendingResult().getFontOptions().getSecond(n5), Boolean.valueOf(true));
          this.report.settings.putProperty(this.documentView.peekPendingResult().getFontOptions().getFirst(n5), this.documentView.peekPendingResult().getFontOptions().getThird(n5), Boolean.valueOf(false));
        }
        this.report.settings.properties.resolveChains();
      }
      // Form-mode settings apply only when the form flag is on: client mode 5 or 8 gives formMode
      // 2, and a positive view option overrides that.
      if (Environment.s_beForm) {
        this.report.settings.inputMode = this.documentView.peekPendingResult().getViewerOptions().isInputMode();
        final int formMode = this.documentView.peekPendingResult().getViewerOptions().getClientMode();
        if (formMode == 5 || formMode == 8) {
          this.report.settings.formMode = 2;
        }
        final int formOption = this.documentView.peekPendingResult().getViewerOptions().getViewOption();
        if (formOption > 0) {
          this.report.settings.formMode = formOption;
        }
      }
      // With keepParams, primaryParams become the data filter and extraParams the layout map.
      if (this.keepParams) {
        this.report.dataFilter = this.primaryParams;
        this.report.layout = this.extraParams;
        // In form mode an empty filter falls back to the search text when it parses as an object;
        // a parse failure leaves the filter null.
        if (this.report.dataFilter == null && Environment.s_beForm && !OZ.isNullOrEmptyText(this.reportOptions.getSearchText())) {
          final String jsonParams = this.reportOptions.getSearchText();
          final FormParser parser = new FormParser(jsonParams);
          try {
            final FormNode parsed = parser.parse();
            if (parsed.getType() == 1) {
              this.report.dataFilter = (AttributeMap)parsed;
            }
          }
          catch (Throwable t) {}
        }
        // The extra map is merged over the filter, and the result is written back as the search
        // text so later loads see the same filter.
        if (this.extraParams != null) {
          if (this.report.dataFilter == null) {
            this.report.dataFilter = this.extraParams;
          }
          else {
            this.report.dataFilter.putAll(this.extraParams);
          }
          this.reportOptions.setSearchText(this.report.dataFilter.toText());
        }
      }
      else {
        // Without keepParams only the extra map is used, and the search text is cleared when there
        // is none.
        this.report.dataFilter = null;
        if (this.extraParams != null) {
          this.report.dataFilter = this.extraParams;
          this.reportOptions.setSearchText(this.report.dataFilter.toText());
        }
        else {
          this.reportOptions.setSearchText("");
        }
      }
      // A fixed-size report never uses the duplex flag.
      if (this.report.isFixedSize()) {
        viewerFlag = false;
      }
      // Only the main report pushes its settings and the final duplex flag to the view.
      if (this.reportIndex == 0) {
        this.documentView.applyDocumentSettings(this.report.settings, viewerFlag);
      }
    }
    catch (ReportableException ex) {
      this.templateBytes = null;
      final String message = ErrorReporter.getMessage(1020030010) + "\n" + ErrorReporter.describe(ex);
      this.sendProgress(2, 0);
      throw new ReportableException(message);
    }
    // Message 25 and progress (2, 2) mark a finished build.
    this.host.postMessage(25, "");
    this.sendProgress(2, 2);
  }
  
  /**
   * Runs a path through the cipher chain with one of three keys chosen by cipherType 1, 2 or 3.
   * Any other type, or an IOException from the chain, returns the path unchanged; callers pass the
   * options' copies count as the type.
   */
  private String transformPath(final int cipherType, String path) {
    String key = "";
    if (cipherType == 1) {
      key = common.a.n.d;
    }
    else if (cipherType == 2) {
      key = common.a.n.e;
    }
    else if (cipherType == 3) {
      key = common.a.n.f;
    }
    if (key.length() > 0) {
      final common.a.a_2 cipher = new common.a.a_2();
      try {
        path = cipher.a().b(key).e(path).f(key).h(path);
      }
      catch (IOException ex) {
        ex.printStackTrace();
      }
    }
    return path;
  }
  
  /**
   * Hands the module list to the report and adds a timing message when enabled; it always returns
   * true.
   */
  private boolean applyDataModules(final ObjectList modules) {
    this.report.initialize(modules);
    if (this.documentView.peekPendingResult().getInformationOptions().isPrintEnabled()) {
      this.host.addMessage(Messages.getMessage("61076") + ConsoleUtil.getOZone());
    }
    return true;
  }
  
  /**
   * Logs the name of the resolved source code.
   */
  private void logSourceType() {
    OZ.SEND_INFO(Messages.getMessage("61031") + " : " + ReportLoader.SOURCE_TYPE_NAMES[this.sourceType]);
  }
  
  /**
   * Builds a template parser for this report with the owner's language, base name s2, global
   * script s3 and resource s4; any failure while constructing it becomes ReportableException with
   * message 1020030002.
   */
  private ReportTemplateParser createParser(final String s, final String s2, final String s3, final String s4) {
    try {
      if (this.documentView != null) {
        this.documentView.getSavedIndex();
      }
      return new ReportTemplateParser(this.documentView, this.appHost, this.reportName, this.reportIndex, this.reportOptions.getOwner().getGlobalOptions().getLanguage(), s2, s3, s4);
    }
    catch (Throwable t) {
      throw new ReportableException(ErrorReporter.getMessage(1020030002) + "\n" + ErrorReporter.describe(t));
    }
  }
  
  /**
   * Fills repository agent settings from the report options. Host, port and servlet go in only
   * when b is set; the roots, namespace, credentials, cache type and baseline time always go in.
   * Sealed options add the USL check flag and duplex adds the license check flag.
   */
  public static void putRepositoryAttributes(final CJOZAttributeList cjozAttributeList, final ReportSettings options, final boolean b) {
    if (b) {
      cjozAttributeList.put("repository_agent.ozserver.server", options.getHost());
      cjozAttributeList.put("repository_agent.ozserver.port", OZ.toStringOf(Integer.valueOf(options.getPort())));
      cjozAttributeList.put("repository_agent.ozserver.servlet", options.getUrl());
    }
    cjozAttributeList.put("repository_agent.webserver.root_path", options.getHeaderRight());
    cjozAttributeList.put("repository_agent.local.root_path", options.getHeaderCenter());
    cjozAttributeList.put("repository_agent.namespace", options.getOwner().getReportSettings().getViewerNamespace());
    if (options.isSealed()) {
      cjozAttributeList.put("repository_agent.try_usl_check", "true");
    }
    if (options.isDuplex()) {
      cjozAttributeList.put("repository_agent.try_license_check", "true");
    }
    // Each filter becomes its own fetch argument. Example: filter id=7 gives key
    // "repository_agent.item_fetch_src.args.id" with value "7".
    final ParamList fetchArgs = options.getFilters();
    if (fetchArgs != null) {
      for (int i = 0; i < fetchArgs.size(); ++i) {
        final NameValue arg = fetchArgs.getEntry(i);
        cjozAttributeList.put(String.format("repository_agent.item_fetch_src.args.%s", arg.name), arg.value);
      }
    }
    cjozAttributeList.put("repository_agent.user", options.getUser());
    cjozAttributeList.put("repository_agent.pass", options.getOwner2());
    cjozAttributeList.put("repository_agent.clientcachetype", options.getStorageType());
    cjozAttributeList.put("repository_agent.server_baseline_datetime", options.getStartTime());
  }
  
  /**
   * Loads a report from a package. With a package file path set, the template is read through the
   * archive, and each data module comes from scheduled data in the package or from the server;
   * without one, both come from the host's packed buffers. Failures are reported and return false.
   */
  private boolean loadPackage(final boolean fetchData) throws IOException {
    this.host.postMessage(27, Messages.getMessage("61034"));
    // Only the main report configures the agent, and only when the application has not preset the
    // repository; the agent type comes from the header-left setting or is chosen by isFromOzp.
    if (!AppConfig.getInstance().repositoryPreset && this.reportIndex == 0) {
      final CJOZAttributeList list = new CJOZAttributeList();
      final String agentType = this.reportOptions.getHeaderLeft();
      if (!OZ.isNullOrEmpty(agentType)) {
        list.put("repository_agent.type", agentType);
      }
      else {
        list.put("repository_agent.type", this.isFromOzp() ? "FROM_OZP" : "FROM_OZSERVER");
      }
      list.put("repository_agent.ozp.file_Path", this.reportOptions.getEncodedPath());
      putRepositoryAttributes(list, this.reportOptions, true);
      this.documentView.getRepositoryAgent().addSettings(list);
    }
    if (this.reportOptions.isArchived()) {
      boolean licenseChecked = false;
      try {
        licenseChecked = this.documentView.getRepositoryAgent().checkLogin("", "");
      }
      catch (Throwable t) {}
    }
    if (this.isFromOzp()) {
      final StringRef pathHolder = new StringRef("");
      try {
        this.reportOptions.getPath();
        final StringRef content = new StringRef(null);
        // Only the main report opens the archive; subreports read from the archive it already
        // loaded.
        if (!AppConfig.getInstance().repositoryPreset && this.reportIndex == 0) {
          this.documentView.getRepositoryAgent().setItemPath(this.reportOptions.getOzpFilePath());
          this.documentView.getRepositoryAgent().loadArchive(this.reportOptions.getEncodedPath(), this.documentView.getArchive());
        }
        // The template path comes from this report's settings, and the agent may rewrite it to the
        // path it actually loaded.
        pathHolder.value = this.reportOptions.getOwner().getReportSettings(this.reportName).getReportPath();
        this.documentView.getRepositoryAgent().loadItemWithFlagsStream(pathHolder, content, false, false, true);
        final String loadedPath = (String)pathHolder.value;
        final CJDataInputStream input = (CJDataInputStream)content.value;
        this.documentView.putStringValue(this.reportName, loadedPath);
        // No content stream means the template item is missing; reported with code 1020030007.
        if (input == null) {
          ErrorReporter.reportCodeDetail(1020030000, 1020030007, "");
          return false;
        }
        // Reads the stream from its start, and keeps a copy only when something was read.
        input.reset();
        final byte[] readToEnd = input.readToEnd();
        this.templateBytes = null;
        if (readToEnd != null && readToEnd.length > 0) {
          this.templateBytes = OZ.duplicate(readToEnd);
        }
        this.buildReport();
        // Header, footer and alternative templates are fetched, stored for cached reloads and
        // merged in that order after the main build.
        if (!OZ.isNullOrEmptyText(this.reportOptions.getSavePath())) {
          this.headerScript = this.fetchBytes(ResourcePath.joinPath(this.reportOptions.getSaveDirectory(), this.reportOptions.getSavePath()));
          if (this.headerScript != null) {
            this.mergeHeaderReport(this.parseReport(this.headerScript, "OZScriptH"));
          }
        }
        if (!OZ.isNullOrEmptyText(this.reportOptions.getExportPath())) {
          this.footerScript = this.fetchBytes(ResourcePath.joinPath(this.reportOptions.getExportDirectory(), this.reportOptions.getExportPath()));
          if (this.footerScript != null) {
            this.mergeFooterReport(this.parseReport(this.footerScript, "OZScriptF"));
          }
        }
        // A watermark setting holds a list of alternative reports; otherwise a single template
        // path is used with the category flags.
        if (!OZ.isNullOrEmptyText(this.reportOptions.getWatermark())) {
          this.loadAlternativeReports(this.reportOptions.getWatermark());
        }
        else if (!OZ.isNullOrEmptyText(this.reportOptions.getTemplatePath())) {
          final byte[] alternative = this.fetchBytes(ResourcePath.joinPath(this.reportOptions.getTemplateDirectory(), this.reportOptions.getTemplatePath()));
          // Appended even when null, so the alternative list and its flags stay paired.
          this.dataModules.add(alternative);
          this.scriptFlags.add(this.reportOptions.getCategoryFlags());
          if (alternative != null) {
            this.mergeAlternativeReport(this.parseReport(alternative, "OZScriptA"), this.reportOptions.getCategoryFlags());
          }
        }
        // Only a flag is set for a footnote here.
        if (!OZ.isNullOrEmptyText(this.reportOptions.getFootnote())) {
          this.report.settings.hasFootnote = true;
        }
      }
      catch (BarcodeException ex) {
        // buildReport's script and resource failures keep their own codes; every other failure is
        // reported as 1020030014 with the description.
        final String message = ErrorReporter.describe(ex);
        BarcodeException.printStackTrace_Debug(ex);
        this.sendProgress(3, 0);
        if (ex.GetErrorCode() == 1020030015) {
          ErrorReporter.reportCode(1020030000, 1020030015);
        }
        else if (ex.GetErrorCode() == 1020030016) {
          ErrorReporter.reportCode(1020030000, 1020030016);
        }
        else {
          ErrorReporter.reportCodeDetail(1020030000, 1020030014, message);
        }
        return false;
      }
      try {
        // Without fetchData, a list from an earlier load is handed over again; with no list yet,
        // the data is fetched anyway.
        if (!fetchData && this.sourceUrl != null) {
          if (!fetchData) {
            this.applyDataModules(this.sourceUrl);
          }
          return true;
        }
        final ObjectList sources = this.report.getFormDefinitions();
        this.sourceUrl = new ObjectList(Protocol.class, sources.size());
        int index = 0;
        if (this.documentView != null) {
          index = this.documentView.getSavedIndex();
        }
        int dataInfoIndex = 0;
        // Data infos and the string factory are cleared, so they hold only this pass's entries in
        // form-definition order.
        this.documentView.getDataManager(this.reportName).clearOZDataInfos();
        this.documentView.getStringFactory(this.reportName).clear();
        for (int i = 0; i < sources.size(); ++i) {
          final ServiceDescriptor source = (ServiceDescriptor)sources.get(i);
          final String key = source.getName();
          // The scheduled-data lookup is skipped only for type-2 sources when the archive has the
          // alternate magic.
          if (source.getType() != 2 || !this.documentView.getArchive().isAlternateMagic()) {
            // data scheduled ahead of time is stored as "<hash>.sdm" in the package
            final String scheduledFile = oz.util.CryptoUtil.toHex(oz.util.CryptoUtil.md5(key.getBytes(java.nio.charset.StandardCharsets.UTF_8))) + ((this.reportIndex > 0) ? ("_" + this.reportName) : "") + ".sdm";
            final OZByteArray scheduledData = new OZByteArray();
            // For a subreport the file name carries "_<reportName>" before the extension, so index
            // 1 named sub reads "<hash>_sub.sdm". A file found in the package becomes an FX module
            // with client type 2 and skips the server request for that source.
            if (this.documentView.getArchive().readEntry(this.reportOptions.getOzpFilePath() + "/usescheduleddata", scheduledFile, scheduledData)) {
              scheduledData.position(0);
              final int length = scheduledData.length();
              final byte[] array = scheduledData.array();
              this.sourceUrl.set(i, this.createFxDataModule(array, length, key, 2));
              continue;
            }
          }
          // Type-2 sources are assembled from their service infos.
          if (source.getType() == 2) {
            this.sourceUrl.set(i, this.createDataModule(source, (OZDataInfo)null));
          }
          else {
            // Settings come from the source's own data-set options when present, else from the
            // report-wide options.
            final SpoolSettings dataSet = this.reportOptions.getOwner().getOdiOptions(this.reportName).findItem(source.getName());
            ParamList params;
            int serverType;
            int fetchType;
            int clientType;
            if (dataSet == null) {
              params = this.reportOptions.getParameters();
              serverType = this.reportOptions.getStorageFlag();
              fetchType = this.reportOptions.getRunMode();
              clientType = this.reportOptions.getCacheMode();
            }
            else {
              params = dataSet.getDataMap();
              serverType = dataSet.getCacheType();
              fetchType = dataSet.getMode();
              clientType = dataSet.getStorage();
            }
            // The requested fields are copied into a new list for the data manager.
            final ObjectList fieldNames = source.getParamNames();
            final ObjectList requestedFields = new ObjectList(String.class);
            if (fieldNames != null) {
              for (int j = 0; j < fieldNames.size(); ++j) {
                requestedFields.add(fieldNames.get(j));
              }
            }
            // dataInfoIndex counts only the sources that reach this point, so the n-th such source
            // reads the n-th data info path from the report settings.
            final String dataInfoPath = this.reportOptions.getOwner().getReportSettings(this.reportName).getDataInfoPath(dataInfoIndex);
            ++dataInfoIndex;
            pathHolder.value = dataInfoPath;
            final OZDataInfo info = this.documentView.getRepositoryAgent().getDataInfo(pathHolder, false);
            final String resolvedPath = (String)pathHolder.value;
            info.setKey(source.getName());
            this.documentView.getStringFactory(this.reportName).add(resolvedPath);
            // With no parameters given, the data info's own defaults are used; with
            // isPrintFooters, given names are translated against them.
            if (params == null) {
              params = info.getAllParameter();
            }
            else if (this.reportOptions.isPrintFooters()) {
              params.translateNames(info.getAllParameter());
            }
            // The numeric types are passed to the info as constant names, and compression follows
            // the options' isLocked flag.
            info.setClientDMType(DmConstants.constantName(clientType));
            info.setFetchType(DmConstants.constantName(fetchType));
            info.setServerDMType(DmConstants.constantName(serverType));
            info.setDoCompress(this.reportOptions.isLocked());
            // isShowBorders turns on parameter encryption and hands the parameters to the info for
            // it.
            if (this.reportOptions.isShowBorders()) {
              info.setEncrypt(true);
              info.setEncryptOZParameterValue(params);
            }
            else {
              info.setEncrypt(false);
            }
            info.setParameters(params);
            // The source's bindings take the info's full parameter list, so later merges and
            // lookups see the values used.
            source.bindings.merge(info.getAllParameter());
            this.documentView.getDataManager(this.reportName).retrieveOZDataInfo(info, 2);
            final Protocol hcDataModule = this.documentView.getDataManager(this.reportName).getHCDataModule(info.getKey(), this.reportOptions.isEnabled(), requestedFields, new ObjectList(TypedValue.class), index);
            // A null module leaves the slot empty.
            if (hcDataModule != null) {
              this.sourceUrl.set(i, hcDataModule);
            }
          }
        }
        // Saved module state is restored before the list reaches the report.
        this.restoreDataModuleState(sources);
        this.applyDataModules(this.sourceUrl);
        return true;
      }
      catch (BarcodeException ex) {
        // Any failure drops the partial list, reports 1020030014 and returns false.
        if (this.sourceUrl != null) {
          this.clearDataModules();
        }
        BarcodeException.printStackTrace_Debug(ex);
        this.sendProgress(3, 0);
        ErrorReporter.reportCodeDetail(1020030000, 1020030014, ErrorReporter.describe(ex));
        return false;
      }
    }
    // No package path: the template and data come from the host's packed buffers, and the report
    // is marked uncached.
    this.documentView.peekPendingResult().getReportSettings().setCached(false);
    final OzParser unpacker = new OzParser();
    unpacker.parse(this.host.packedTemplate);
    this.templateBytes = null;
    if (unpacker.getData() != null) {
      this.templateBytes = OZ.duplicate(unpacker.getData());
    }
    if (this.templateBytes == null) {
      return false;
    }
    this.buildReport();
    // As above, an existing list is reused without fetchData; otherwise the packed data is parsed.
    if (!fetchData && this.sourceUrl != null) {
      if (!fetchData) {
        this.applyDataModules(this.sourceUrl);
      }
    }
    else {
      // Missing packed data fails the data side without a report.
      final byte[] dataBytes = this.host.packedData;
      if (dataBytes == null) {
        return false;
      }
      try {
        final ByteArrayInputStream stream = new ByteArrayInputStream(dataBytes);
        // readDataModules parses the packed stream as a single payload or a module table; a
        // failure reports 1020030006 and drops the list.
        this.sourceUrl = this.readDataModules(new CJDataInputStream(stream));
      }
      catch (BarcodeException ex) {
        ErrorReporter.reportCodeDetail(1020040000, 1020030006, ErrorReporter.describe(ex));
        this.clearDataModules();
        return false;
      }
      if (this.sourceUrl == null) {
        return false;
      }
      this.applyDataModules(this.sourceUrl);
    }
    return true;
  }
  
  /**
   * Restores state saved on the view for this report into the freshly built modules. The saved
   * bytes hold a version int, then a count that must equal the number of form definitions, then
   * per definition a boolean followed, when true, by that module's own state.
   */
  private void restoreDataModuleState(final ObjectList sources) throws IOException {
    final byte[] state = this.documentView.getModuleState(this.reportName);
    if (state != null) {
      final ByteArrayInputStream stream = new ByteArrayInputStream(state, 0, state.length);
      final CJDataInputStream cjDataInputStream = new CJDataInputStream(stream);
      final int version = cjDataInputStream.readInt();
      // A count mismatch skips the restore entirely, so a saved state from a differently shaped
      // report is not applied.
      if (cjDataInputStream.readInt() == sources.size()) {
        for (int i = 0; i < sources.size(); ++i) {
          // A slot whose flag is true must hold a module.
          if (cjDataInputStream.readBoolean()) {
            ((Protocol)this.sourceUrl.get(i)).readFrom(cjDataInputStream);
          }
        }
      }
    }
  }
  
  /**
   * Writes the template, without its last byte, compressed to temp file A in the work directory,
   * which loadPageFile reads back. Save state is 1 at the start and -1 after a failure to open or
   * close; a compression failure closes the file and returns with state 1.
   */
  private void saveTemplate(final boolean b) throws IOException {
    this.reportOptions.setSaveState(1);
    final String fileName = this.reportOptions.getTempFileA();
    String directory;
    try {
      directory = this.host.getAppModel().getWorkDirectory();
    }
    catch (ReportableException ex) {
      ErrorReporter.reportCodeDetail(1020030000, 1020040006, ErrorReporter.describe(ex));
      return;
    }
    OutputStream outputStream;
    try {
      outputStream = new BufferedOutputStream(new VirtualFileOutputStream(directory + "\\" + fileName));
    }
    catch (IOException ex) {
      ErrorReporter.reportCodeDetail(1020030000, 1020040007, ErrorReporter.describe(ex) + ": " + directory + SessionDirectories.FILE_SEPARATOR + fileName);
      this.reportOptions.setSaveState(-1);
      return;
    }
    final OzWriter compressor = new OzWriter(2);
    try {
      compressor.writeTo(this.templateBytes, this.templateBytes.length - 1, outputStream);
    }
    catch (Throwable t) {
      outputStream.close();
      return;
    }
    try {
      outputStream.close();
    }
    catch (Throwable t) {
      ErrorReporter.reportCodeDetail(1020030000, 1020030008, ErrorReporter.describe(t) + directory + SessionDirectories.FILE_SEPARATOR + fileName);
      this.reportOptions.setSaveState(-1);
    }
  }
  
  /**
   * Writes the report's data modules to temp file B in the layout readDataModules parses: an int
   * count, then per form definition its name, the byte length of the module's state and those
   * bytes. A null report returns before touching the save state; a report without modules still
   * sets state 2.
   */
  private void saveDataModules(final boolean b) throws IOException {
    final String directory = this.host.getAppModel().getWorkDirectory();
    final String fileName = this.reportOptions.getTempFileB();
    if (this.report == null) {
      return;
    }
    if (this.report.dataModules != null) {
      final OutputStream outputStream = new BufferedOutputStream(new VirtualFileOutputStream(directory + SessionDirectories.FILE_SEPARATOR + fileName));
      final CJDataOutputStream cjDataOutputStream = new CJDataOutputStream(outputStream);
      final ObjectList sources = this.report.getFormDefinitions();
      final int count = sources.size();
      cjDataOutputStream.writeInt(count);
      for (int i = 0; i < count; ++i) {
        cjDataOutputStream.writeUTF2(((ServiceDescriptor)sources.get(i)).getName());
        // Each module is written to a memory buffer first so its length can precede its bytes.
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final CJDataOutputStream cjDataOutputStream2 = new CJDataOutputStream(byteArrayOutputStream);
        ((Protocol)this.report.dataModules.get(i)).writeTo(cjDataOutputStream2);
        cjDataOutputStream.writeInt(byteArrayOutputStream.size());
        byteArrayOutputStream.writeTo(cjDataOutputStream);
        cjDataOutputStream2.close();
        byteArrayOutputStream.close();
      }
      outputStream.close();
      cjDataOutputStream.close();
    }
    // State 2 marks the modules step done.
    this.reportOptions.setSaveState(2);
  }
  
  /**
   * Saves with the connection file compressed.
   */
  public void save() throws IOException {
    this.save(true);
  }
  
  /**
   * Order: template, then data modules, then connection file; saveTemplate sets state 1 first and
   * saveDataModules state 2 after it.
   */
  public void save(final boolean b) throws IOException {
    this.saveTemplate(b);
    this.saveDataModules(b);
    this.writeConnectionFile(b);
  }
  
  /**
   * When report settings ask for it, queries server properties over the data-module API with the
   * agent's access id and credentials, using the servlet when set and host and port otherwise, and
   * stores the result on the host.
   */
  private void requestProperties() {
    if (this.host.getSettings().getReportSettings("").isRequestProperties()) {
      final OZFrameDMAPI ozFrameDMAPI = new OZFrameDMAPI();
      final RepositoryAgent repository = this.documentView.getRepositoryAgent();
      ozFrameDMAPI.SetAccessID(repository.getAccessId());
      if (OZ.isNullOrEmpty(repository.ozServerServlet)) {
        ozFrameDMAPI.setConnectionInfo(repository.ozServerHost, repository.ozServerPort, repository.userName, repository.password, false);
      }
      else {
        ozFrameDMAPI.setConnectionInfo(repository.ozServerServlet, repository.userName, repository.password, false);
      }
      this.host.setServerProperties(ozFrameDMAPI.RequestPropertiesFunc());
    }
  }
  
  /**
   * When a record path is configured, it becomes the application's log target, and the report's
   * source text, with each "$oz$" turned into a CRLF, is sent as a log entry for "<base
   * path>/<report path>".
   */
  private void requestLog() {
    final String logTarget = this.documentView.peekPendingResult().getGlobalOptions().getRecordPath();
    if (!OZ.isNullOrEmptyText(logTarget)) {
      // The shared log target is replaced only when it is empty or differs.
      if (OZ.isNullOrEmpty(AppConfig.getInstance().logTarget) || !logTarget.equals(AppConfig.getInstance().logTarget)) {
        AppConfig.getInstance().logTarget = logTarget;
      }
      final String category = this.reportOptions.getBasePath();
      final String reportFile = this.reportOptions.getPath();
      final String logText = OZ.replaceText(this.documentView.peekPendingResult().getReportSettings().getSourceText(), "$oz$", "\r\n");
      final OZFrameDMAPI ozFrameDMAPI = new OZFrameDMAPI();
      final RepositoryAgent repository = this.documentView.getRepositoryAgent();
      ozFrameDMAPI.SetAccessID(repository.getAccessId());
      if (OZ.isNullOrEmpty(repository.ozServerServlet)) {
        ozFrameDMAPI.setConnectionInfo(repository.ozServerHost, repository.ozServerPort, repository.userName, repository.password, false);
      }
      else {
        ozFrameDMAPI.setConnectionInfo(repository.ozServerServlet, repository.userName, repository.password, false);
      }
      ozFrameDMAPI.RequestLogFunc(category + "/" + reportFile, logText);
    }
  }
  
  /**
   * Loads the template (steps 0 and 2) and the data modules (steps 0 and 1) from the server or
   * servlet. Template failures report 1020030013 and data failures 1020030014, each returning
   * false; a failure while copying parameters into the agent throws instead.
   */
  private boolean loadFromServer(final int step, final boolean fetchData) throws IOException {
    OZ.SEND_INFO(Messages.getMessage("61027"));
    // A dirty option set asks for credentials first; any dialog result other than 0 returns false,
    // and the host's dialog reference is cleared either way.
    if (this.reportOptions.isDirty()) {
      final LoginDialog loginDialog = new LoginDialog(this.host);
      this.host.loginDialog = loginDialog;
      if (loginDialog.showModal() != 0) {
        this.host.loginDialog = null;
        return false;
      }
      this.host.loginDialog = null;
      // The dialog's password goes through setOwner and the user name through setUser.
      this.reportOptions.setOwner(loginDialog.getPassword());
      this.reportOptions.setUser(loginDialog.getUserName());
    }
    final StringRef pathHolder = new StringRef("");
    this.configureServerRepository();
    OZ.SEND_INFO(Messages.getMessage("61028"));
    try {
      final RepositoryAgent repository = this.documentView.getRepositoryAgent();
      // When the agent does USL checks, the sort keys, or the parameters when there are no sort
      // keys, are copied into its settings while holding the lock of the global cache object.
      if (repository != null && repository.isUslCheck()) {
        synchronized (USLInfo.global_OZCPCache()) {
          final CJOZAttributeList attributes = repository.getSettings();
          ParamList params = this.reportOptions.getSortKeys();
          if (params == null) {
            params = this.reportOptions.getParameters();
          }
          if (params != null) {
            for (int i = 0; i < params.size(); ++i) {
              final NameValue param = params.getEntry(i);
              attributes.put(param.name, param.value);
            }
          }
        }
      }
    }
    catch (Throwable t) {
      this.templateBytes = null;
      final String message = ErrorReporter.describe(t);
      ErrorReporter.reportCodeDetail(1020030000, 1020030013, message);
      this.sendProgress(1, 0);
      throw new ReportableException(message, true);
    }
    // The fetch is skipped for a data-only step or when cached bytes exist with useCache. With
    // useCache the report is rebuilt from the cached template, header, footer and alternative
    // bytes, even for a data-only step; without it a data-only step leaves the template as it is.
    if (step != 0 && step != 2 || this.useCache && this.templateBytes != null) {
      if (this.useCache) {
        this.buildReport();
        if (this.headerScript != null) {
          this.mergeHeaderReport(this.parseReport(this.headerScript, "OZScriptH"));
        }
        if (this.footerScript != null) {
          this.mergeFooterReport(this.parseReport(this.footerScript, "OZScriptF"));
        }
        if (this.dataModules.size() > 0) {
          for (int i = 0; i < this.dataModules.size(); ++i) {
            this.mergeAlternativeReport(this.parseReport((byte[])this.dataModules.get(i), "OZScriptA"), this.scriptFlags.get(i));
          }
        }
      }
    }
    else {
      this.sendProgress(1, 1);
      this.host.postMessage(13, "");
      OZ.SEND_INFO(Messages.getMessage("61029"));
      try {
        final String reportFile = this.reportOptions.getPath();
        final StringRef content = new StringRef(null);
        // The plain path is stored on the view; only the copy sent to the agent is transformed
        // when the copies count is positive.
        String reportPath = ResourcePath.joinPath(this.reportOptions.getBasePath(), reportFile);
        this.documentView.putStringValue(this.reportName, reportPath);
        final int cipherType = this.reportOptions.getCopies();
        if (cipherType > 0) {
          reportPath = this.transformPath(cipherType, reportPath);
        }
        final ResourcePath location = new ResourcePath();
        pathHolder.value = reportPath;
        // Resolves where the item lives; the resolved path is used for the actual load below.
        final int result = this.documentView.getRepositoryAgent().resolveSource(pathHolder, location);
        final String resolvedPath = (String)pathHolder.value;
        if (result != 1 && !OZReportAPI._gIsCheckedLicense) {
          boolean licenseChecked = false;
          try {
            licenseChecked = this.documentView.getRepositoryAgent().checkLogin(location.userName, location.password);
          }
          catch (Throwable t2) {
            BarcodeException.printStackTrace_Debug(t2);
          }
        }
        // Property and log requests go out after the source is resolved and before the template is
        // read.
        this.requestProperties();
        this.requestLog();
        pathHolder.value = resolvedPath;
        this.documentView.getRepositoryAgent().loadItemWithFlagsStream(pathHolder, content, false, false, this.reportOptions.isVisible());
        final CJDataInputStream cjDataInputStream = (CJDataInputStream)content.value;
        cjDataInputStream.reset();
        final byte[] readToEnd = cjDataInputStream.readToEnd();
        // A copy is kept only when something was read; an empty read leaves templateBytes null.
        this.templateBytes = null;
        if (readToEnd != null && readToEnd.length > 0) {
          this.templateBytes = OZ.duplicate(readToEnd);
        }
        this.host.postMessage(23, "");
        this.sendProgress(1, 2);
        this.buildReport();
        // Header and footer templates come from their save and export folders, are stored for
        // cached reloads, and are merged in that order.
        if (!OZ.isNullOrEmptyText(this.reportOptions.getSavePath())) {
          this.headerScript = this.fetchBytes(ResourcePath.joinPath(this.reportOptions.getSaveDirectory(), this.reportOptions.getSavePath()));
          if (this.headerScript != null) {
            this.mergeHeaderReport(this.parseReport(this.headerScript, "OZScriptH"));
          }
        }
        if (!OZ.isNullOrEmptyText(this.reportOptions.getExportPath())) {
          this.footerScript = this.fetchBytes(ResourcePath.joinPath(this.reportOptions.getExportDirectory(), this.reportOptions.getExportPath()));
          if (this.footerScript != null) {
            this.mergeFooterReport(this.parseReport(this.footerScript, "OZScriptF"));
          }
        }
        // A watermark holds a list of alternative reports; otherwise a single template path is
        // fetched and kept with its category flags.
        if (!OZ.isNullOrEmptyText(this.reportOptions.getWatermark())) {
          this.loadAlternativeReports(this.reportOptions.getWatermark());
        }
        else if (!OZ.isNullOrEmptyText(this.reportOptions.getTemplatePath())) {
          final byte[] alternative = this.fetchBytes(ResourcePath.joinPath(this.reportOptions.getTemplateDirectory(), this.reportOptions.getTemplatePath()));
          this.dataModules.add(alternative);
          this.scriptFlags.add(this.reportOptions.getCategoryFlags());
          if (alternative != null) {
            this.mergeAlternativeReport(this.parseReport(alternative, "OZScriptA"), this.reportOptions.getCategoryFlags());
          }
        }
        if (!OZ.isNullOrEmptyText(this.reportOptions.getFootnote())) {
          this.report.settings.hasFootnote = true;
        }
      }
      catch (BarcodeException ex) {
        // The popup is disposed and the cached bytes cleared before reporting.
        this.host.disposePopup();
        this.templateBytes = null;
        final String message = ErrorReporter.describe(ex);
        this.sendProgress(1, 0);
        ErrorReporter.reportCodeDetail(1020030000, 1020030013, message);
        return false;
      }
    }
    // The data step runs only for steps 0 and 1 with fetchData; without fetchData, those steps
    // hand the existing list to the report again.
    if (step != 0 && step != 1 || !fetchData) {
      if ((step == 0 || step == 1) && !fetchData) {
        this.applyDataModules(this.sourceUrl);
      }
    }
    else {
      this.host.postMessage(14, "");
      this.sendProgress(3, 1);
      OZ.SEND_INFO(Messages.getMessage("61030"));
      try {
        final ObjectList sources = this.report.getFormDefinitions();
        this.sourceUrl = new ObjectList(Protocol.class, sources.size());
        if (this.documentView != null) {
          this.documentView.getSavedIndex();
        }
        final IntRef serverVersion = new IntRef(0);
        // A failed login-info request counts as server version 0, which selects the per-source
        // path.
        if (!this.documentView.getRepositoryAgent().loadLoginInfo(serverVersion)) {
          serverVersion.value = 0;
        }
        ObjectList dataInfos;
        // newer servers return all data infos in a single request
        if (serverVersion.value >= 20041026 && sources.size() > 1) {
          // Used with more than one source and server version 20041026 or later. "OZR" stands for
          // the report itself and uses its path and base path; other names get ".odi" unless it
          // appears after the first character, and an empty category becomes "/". Example: name
          // "sales" with an empty category gives "sales.odi" under "/".
          final ObjectList categories = ObjectList.create(String.class);
          final ObjectList names = ObjectList.create(String.class);
          this.documentView.getStringFactory(this.reportName).clear();
          for (int i = 0; i < sources.size(); ++i) {
            final ServiceDescriptor source = (ServiceDescriptor)sources.get(i);
            if (source.getType() == 0) {
              String name = source.getOdiName();
              String category = source.getCategory();
              if (name.equals("OZR")) {
                name = this.reportOptions.getPath();
                category = this.reportOptions.getBasePath();
              }
              else if (name.indexOf(".odi") <= 0) {
                name = name + ".odi";
              }
              if (OZ.isNullOrEmpty(category)) {
                category = "/";
              }
              categories.add(category);
              names.add(name);
              final String dataInfoPath = ResourcePath.joinPath(category, name);
              this.documentView.getStringFactory(this.reportName).add(dataInfoPath);
            }
          }
          // Here the cipher decision is passed as a flag, where the per-source path transforms
          // each path itself.
          dataInfos = this.documentView.getRepositoryAgent().getDataInfos(names, categories, this.reportOptions.getCopies() > 0);
        }
        else {
          dataInfos = new ObjectList(OZDataInfo.class);
          this.documentView.getStringFactory(this.reportName).clear();
          // Per-source path: one request for each type-0 source, each path transformed when the
          // copies count is positive.
          for (int j = 0; j < sources.size(); ++j) {
            final ServiceDescriptor source = (ServiceDescriptor)sources.get(j);
            if (source.getType() == 0) {
              String name = source.getOdiName();
              String category = source.getCategory();
              if (name.equals("OZR")) {
                name = this.reportOptions.getPath();
                category = this.reportOptions.getBasePath();
              }
              else if (name.indexOf(".odi") <= 0) {
                name = name + ".odi";
              }
              if (OZ.isNullOrEmpty(category)) {
                category = "/";
              }
              String dataInfoPath = ResourcePath.joinPath(category, name);
              this.documentView.getStringFactory(this.reportName).add(dataInfoPath);
              final int cipherType = this.reportOptions.getCopies();
              if (cipherType > 0) {
                dataInfoPath = this.transformPath(cipherType, dataInfoPath);
              }
              pathHolder.value = dataInfoPath;
              final OZDataInfo info = this.documentView.getRepositoryAgent().getDataInfo(pathHolder, false);
              dataInfos.add(info);
            }
          }
        }
        // Only type-0 sources consume an entry, so the info list lines up with them in order;
        // other types get a null info and are built from their own definitions.
        int dataInfoIndex = 0;
        this.documentView.getDataManager(this.reportName).clearOZDataInfos();
        for (int l = 0; l < sources.size(); ++l) {
          final ServiceDescriptor source = (ServiceDescriptor)sources.get(l);
          OZDataInfo info = null;
          if (source.getType() == 0) {
            info = (OZDataInfo)dataInfos.get(dataInfoIndex++);
          }
          final Protocol dataModule = this.createDataModule(source, info);
          if (dataModule != null) {
            this.sourceUrl.set(l, dataModule);
          }
        }
        // Saved state is restored before the list reaches the report.
        this.restoreDataModuleState(sources);
        this.applyDataModules(this.sourceUrl);
      }
      catch (BarcodeException ex) {
        // On failure the list, the loader's reference and the report's modules are all dropped
        // before reporting 1020030014.
        if (this.sourceUrl != null) {
          this.sourceUrl.clear();
          this.clearDataModules();
          this.report.dataModules = null;
        }
        final String message = ErrorReporter.describe(ex);
        this.sendProgress(3, 0);
        ErrorReporter.reportCodeDetail(1020030000, 1020030014, message);
        return false;
      }
      catch (Throwable t3) {
        if (this.sourceUrl != null) {
          this.sourceUrl.clear();
          this.clearDataModules();
          this.report.dataModules = null;
        }
        this.sendProgress(3, 0);
        ErrorReporter.reportCodeDetail(1020030000, 1020030014, ErrorReporter.describe(t3));
        return false;
      }
      // Message 24 and progress (3, 2) mark the data step done.
      this.host.postMessage(24, "");
      this.sendProgress(3, 2);
    }
    return true;
  }
  
  /**
   * Local counterpart of loadFromServer with the same step numbers. Template and data failures
   * throw ReportableException instead of returning false; the outer catch rethrows anything
   * unchanged through sneakyThrow, so checked exceptions leave without a throws clause.
   */
  private boolean loadFromLocal(final int step, final boolean fetchData) {
    try {
      if (step == 0 || step == 2) {
        // Cached reload: step 0 without fetchData reuses the module list, step 0 with fetchData
        // recurses as step 1 so only the data part runs, and step 2 returns right after the
        // rebuild.
        if (this.templateBytes != null && this.useCache) {
          this.buildReport();
          if (this.headerScript != null) {
            this.mergeHeaderReport(this.parseReport(this.headerScript, "OZScriptH"));
          }
          if (this.footerScript != null) {
            this.mergeFooterReport(this.parseReport(this.footerScript, "OZScriptF"));
          }
          if (this.dataModules.size() > 0) {
            for (int i = 0; i < this.dataModules.size(); ++i) {
              this.mergeAlternativeReport(this.parseReport((byte[])this.dataModules.get(i), "OZScriptA"), this.scriptFlags.get(i));
            }
          }
          if (step == 0 && !fetchData) {
            this.applyDataModules(this.sourceUrl);
          }
          else if (step == 0) {
            return this.loadFromLocal(1, fetchData);
          }
          return true;
        }
        this.sendProgress(1, 1);
        OZ.SEND_INFO(Messages.getMessage("61024"));
        // Also configures the local repository agent; the returned path is what the agent is asked
        // for.
        final String reportPath = this.resolveLocalPath(this.reportOptions.getPath(), this.reportOptions.getOutputFileName(), true);
        final StringRef pathHolder = new StringRef(reportPath);
        try {
          final StringRef content = new StringRef(null);
          final ResourcePath location = new ResourcePath();
          pathHolder.value = reportPath;
          final int result = this.documentView.getRepositoryAgent().resolveSource(pathHolder, location);
          final String resolvedPath = (String)pathHolder.value;
          // Any resolve result other than 1 triggers a login check with the resolved credentials;
          // its failure is only logged.
          if (result != 1) {
            boolean licenseChecked = false;
            try {
              licenseChecked = this.documentView.getRepositoryAgent().checkLogin(location.userName, location.password);
            }
            catch (Throwable t) {
              BarcodeException.printStackTrace_Debug(t);
            }
          }
          pathHolder.value = resolvedPath;
          // The loaded path is stored on the view under the report name.
          this.documentView.getRepositoryAgent().loadItemWithFlagsStream(pathHolder, content, false, false, true);
          final String loadedPath = (String)pathHolder.value;
          final CJDataInputStream input = (CJDataInputStream)content.value;
          this.documentView.putStringValue(this.reportName, loadedPath);
          input.reset();
          final byte[] readToEnd = input.readToEnd();
          this.templateBytes = null;
          if (readToEnd != null && readToEnd.length > 0) {
            this.templateBytes = OZ.duplicate(readToEnd);
          }
        }
        catch (BarcodeException ex) {
          this.templateBytes = null;
          final String message = ErrorReporter.describe(ex);
          this.sendProgress(1, 0);
          throw new ReportableException(message, true);
        }
        // Paused options hold a compressed template, unpacked here and possibly left null; busy
        // options unpack too, and a null result is error 1020040002.
        if (this.reportOptions.isPaused()) {
          final OzParser unpacker = new OzParser();
          unpacker.parse(this.templateBytes);
          this.templateBytes = null;
          if (unpacker.getData() != null) {
            this.templateBytes = OZ.duplicate(unpacker.getData());
          }
        }
        else if (this.reportOptions.isBusy()) {
          final OzParser unpacker = new OzParser();
          unpacker.parse(this.templateBytes);
          this.templateBytes = null;
          if (unpacker.getData() != null) {
            this.templateBytes = OZ.duplicate(unpacker.getData());
          }
          if (this.templateBytes == null) {
            throw new BarcodeException(ErrorReporter.getMessage(1020040002));
          }
        }
        try {
          this.buildReport();
          if (!OZ.isNullOrEmptyText(this.reportOptions.getSavePath())) {
            // Local header, footer and template paths go through resolveLocalPath without package
            // handling, then merge as on the server path.
            this.headerScript = this.fetchBytes(this.resolveLocalPath(this.reportOptions.getSavePath(), this.reportOptions.getSaveFileName(), false));
            if (this.headerScript != null) {
              this.mergeHeaderReport(this.parseReport(this.headerScript, "OZScriptH"));
            }
          }
          if (!OZ.isNullOrEmptyText(this.reportOptions.getExportPath())) {
            this.footerScript = this.fetchBytes(this.resolveLocalPath(this.reportOptions.getExportPath(), this.reportOptions.getExportFileName(), false));
            if (this.footerScript != null) {
              this.mergeFooterReport(this.parseReport(this.footerScript, "OZScriptF"));
            }
          }
          if (!OZ.isNullOrEmptyText(this.reportOptions.getWatermark())) {
            this.loadAlternativeReports(this.reportOptions.getWatermark());
          }
          else if (!OZ.isNullOrEmptyText(this.reportOptions.getTemplatePath())) {
            final byte[] alternative = this.fetchBytes(this.resolveLocalPath(this.reportOptions.getTemplatePath(), this.reportOptions.getTemplateFileName(), false));
            this.dataModules.add(alternative);
            this.scriptFlags.add(this.reportOptions.getCategoryFlags());
            if (alternative != null) {
              this.mergeAlternativeReport(this.parseReport(alternative, "OZScriptA"), this.reportOptions.getCategoryFlags());
            }
          }
          if (!OZ.isNullOrEmptyText(this.reportOptions.getFootnote())) {
            this.report.settings.hasFootnote = true;
          }
        }
        catch (BarcodeException ex) {
          this.templateBytes = null;
          final String message = ErrorReporter.describe(ex);
          this.sendProgress(1, 0);
          throw new ReportableException(message, true);
        }
        // Progress (1, 2) marks the template step done.
        this.sendProgress(1, 2);
      }
      // The data step runs only for steps 0 and 1 with fetchData.
      if (step != 0 && step != 1 || !fetchData) {
        if ((step == 0 || step == 1) && !fetchData) {
          this.applyDataModules(this.sourceUrl);
        }
      }
      else {
        this.sendProgress(3, 1);
        OZ.SEND_INFO(Messages.getMessage("61026"));
        final String dataPath = this.reportOptions.getRawPath();
        final StringRef dataHolder = new StringRef(dataPath);
        try {
          // No data file and no data set with a path. primaryType 0 means no data source at all
          // and fails with 1020030006.
          if (OZ.isNullOrEmpty(dataPath) && !this.hasDataSet()) {
            if (this.primaryType == 0) {
              this.sendProgress(3, 0);
              throw new BarcodeException(ErrorReporter.getMessage(1020030006));
            }
            // secondaryType 0 builds only sources that need no server; a type-0 source fails the
            // whole step.
            if (this.secondaryType == 0) {
              this.sourceUrl = null;
              final ObjectList sources = this.report.getFormDefinitions();
              this.sourceUrl = new ObjectList(Protocol.class, sources.size());
              this.documentView.getDataManager(this.reportName).clearOZDataInfos();
              for (int i = 0; i < sources.size(); ++i) {
                final ServiceDescriptor source = (ServiceDescriptor)sources.get(i);
                if (source.getType() == 0) {
                  this.sendProgress(3, 0);
                  throw new BarcodeException(ErrorReporter.getMessage(1020030006));
                }
                final Protocol dataModule = this.createDataModule(source, (OZDataInfo)null);
                this.sourceUrl.set(i, dataModule);
              }
              this.restoreDataModuleState(sources);
              this.applyDataModules(this.sourceUrl);
            }
            else if (this.report.getFormDefinitions().size() == 0) {
              // No form definitions gives an empty list.
              this.clearDataModules();
              final ObjectList sources = this.report.getFormDefinitions();
              this.sourceUrl = new ObjectList(Protocol.class, sources.size());
              this.applyDataModules(this.sourceUrl);
            }
            else {
              // Otherwise readDataModules, given no stream, fetches each source by its own data
              // set or from the server.
              this.clearDataModules();
              final CJDataInputStream stream = null;
              this.sourceUrl = this.readDataModules(stream);
              if (this.sourceUrl != null) {
                this.restoreDataModuleState(this.report.getFormDefinitions());
                this.applyDataModules(this.sourceUrl);
              }
            }
          }
          else {
            // A data file was given, or a data set with a path exists.
            this.sourceUrl = null;
            CJDataInputStream stream = null;
            final StringRef content = new StringRef(null);
            if (!OZ.isNullOrEmpty(dataPath)) {
              final ObjectList sources = this.report.getFormDefinitions();
              if (sources.size() == 1) {
                if (dataPath.length() > 5 && OZ.compareLeft(dataPath, "#XML:", 5) == 0) {
                  this.sourceUrl = new ObjectList(Protocol.class, sources.size());
                  final ServiceDescriptor source = (ServiceDescriptor)sources.get(0);
                  this.sourceUrl.set(0, this.createXmlDataModule(source, dataPath));
                }
                else {
                  final ResourcePath location = new ResourcePath();
                  int isScript;
                  if (this.documentView.getRepositoryAgent().parseUrl(dataPath, location) != -1 && location.itemName.length() > 0 && location.itemName.toLowerCase().indexOf(".js") > 0 && location.itemName.toLowerCase().indexOf(".jsp") <= 0) {
                    isScript = 1;
                  }
                  else {
                    isScript = 0;
                  }
                  if (isScript == 1 || dataPath.length() >= 256 && dataPath.indexOf(63) > 0 && isHttpUrl(OZ.left(dataPath, dataPath.indexOf(63)))) {
                    final ServiceDescriptor source = (ServiceDescriptor)sources.get(0);
                    // Parameters come from the source's data set when it has a map, else from the
                    // options; the client type likewise.
                    final SpoolSettings dataSet = this.reportOptions.getOwner().getOdiOptions(this.reportName).findItem(source.getName());
                    ParamList params;
                    if (dataSet != null && dataSet.getDataMap() != null) {
                      params = dataSet.getDataMap();
                    }
                    else {
                      params = this.reportOptions.getParameters();
                    }
                    int clientType;
                    if (dataSet == null) {
                      clientType = this.reportOptions.getCacheMode();
                    }
                    else {
                      clientType = dataSet.getStorage();
                    }
                    // With isPrintFooters, parameter names are translated against the source's
                    // bindings before the fetch.
                    if (params != null && this.reportOptions.isPrintFooters()) {
                      params.translateNames(source.bindings);
                    }
                    final ByteData data = this.fetchDataModuleBytes(source, dataPath, params);
                    if (data != null) {
                      final byte[] bytes = data.getBytes();
                      final int length = data.getLength();
                      this.sourceUrl = new ObjectList(Protocol.class, sources.size());
                      this.sourceUrl.set(0, this.createFxDataModule(bytes, length, source.getName(), clientType));
                    }
                  }
                }
              }
              // Any other data path is loaded as a stream and parsed by readDataModules, which
              // accepts a raw single-module payload or the saved table.
              if (this.sourceUrl == null) {
                dataHolder.value = dataPath;
                this.documentView.getRepositoryAgent().loadItemWithFlagsStream(dataHolder, content, false, false, false);
                stream = (CJDataInputStream)content.value;
                stream.reset();
              }
            }
            // A null result after parsing fails with 1020030006.
            if (this.sourceUrl == null) {
              this.sourceUrl = this.readDataModules(stream);
              if (this.sourceUrl == null) {
                throw new BarcodeException(ErrorReporter.getMessage(1020030006));
              }
            }
            this.restoreDataModuleState(this.report.getFormDefinitions());
            this.applyDataModules(this.sourceUrl);
          }
        }
        catch (Throwable t3) {
          // Every data failure sends progress (3, 0) and is wrapped in ReportableException.
          this.sendProgress(3, 0);
          throw new ReportableException(t3);
        }
        this.sendProgress(3, 2);
      }
      return true;
    }
    catch (Throwable thrown) {
      // Rethrows the original exception unchanged.
      throw sneakyThrow(thrown);
    }
  }
  
  private void beforeBuild() {
  }
  
  /**
   * Reports a (step, state) pair for the main report only. Call sites use step 0 for source
   * resolution, 1 for the template fetch, 2 for the build and 3 for data, with state 1 started, 2
   * done and 0 failed. In application mode 2 it is logged; otherwise it is sent as
   * "OZProgressCommand" to the status model, the page, or both, depending on print-on-load and
   * auto-print.
   */
  private void sendProgress(final int step, final int state) {
    if (this.reportIndex != 0) {
      return;
    }
    if (this.host.getAppConfig().mode != 2) {
      // Nothing is sent unless print-on-load or auto-print is set; the arguments are step, state
      // and the report name.
      if (this.reportOptions.getOwner().getViewerOptions().isPrintOnLoad() || this.reportOptions.getOwner().getViewerOptions().isAutoPrint()) {
        final ObjectList args = new ObjectList(String.class);
        args.add(NumberUtil.intToString(step));
        args.add(NumberUtil.intToString(state));
        args.add(this.reportOptions.getOwner().getReportName());
        if (this.reportOptions.getOwner().getViewerOptions().isPrintOnLoad()) {
          this.host.getStatusModel().call("OZProgressCommand", args);
        }
        if (this.reportOptions.getOwner().getViewerOptions().isAutoPrint()) {
          this.host.sendPageEvent(this.documentView, "OZProgressCommand", args);
        }
      }
    }
    else if (this.reportOptions.getOwner().getViewerOptions().isPrintOnLoad() || this.reportOptions.getOwner().getViewerOptions().isAutoPrint()) {
      oz.viewer.logging.ErrorLogger.logProgress(NumberUtil.intToString(step), NumberUtil.intToString(state), this.reportOptions.getOwner().getReportName());
    }
  }
  
  /**
   * Builds one module per form definition from a stream, from a data-set path or from the server.
   * The stream may be a raw payload for a single source, recognised when getFXType returns 0 or
   * more, or the count-prefixed table saveDataModules writes, keyed by source name. On an Error
   * the stream is closed and the list cleared before rethrowing.
   */
  private ObjectList readDataModules(CJDataInputStream cjDataInputStream) throws IOException {
    ObjectList modules = null;
    try {
      final ObjectList sources = this.report.getFormDefinitions();
      modules = new ObjectList(Protocol.class, sources.size());
      final StringMap dataMap = new StringMap();
      if (cjDataInputStream != null) {
        // The raw-payload test applies only when there is exactly one source.
        if (sources.size() == 1) {
          final byte[] readToEnd = cjDataInputStream.readToEnd();
          if (this.documentView.getDataManager(this.reportName).getFXType(readToEnd, readToEnd.length) >= 0) {
            final ServiceDescriptor source = (ServiceDescriptor)sources.get(0);
            final ByteData data = new ByteData(readToEnd, readToEnd.length);
            dataMap.put(source.getName(), data);
            cjDataInputStream.close();
            cjDataInputStream = null;
          }
        }
        if (cjDataInputStream != null) {
          // stream layout: count, then (name, length, bytes) per data module
          cjDataInputStream.reset();
          // Reading starts again from the stream's start, since the single-source test above may
          // have read it to its end.
          final int count = cjDataInputStream.readInt();
          for (int i = 0; i < count; ++i) {
            final String name = cjDataInputStream.readUTF2();
            final int length = cjDataInputStream.readInt();
            // Rejects a length the remaining stream cannot hold before allocating. Example: length
            // 500 with 200 bytes available throws.
            if (length < 0 || length > cjDataInputStream.available()) {
              throw new IOException("invalid data module length: " + length);
            }
            final byte[] array = new byte[length];
            cjDataInputStream.read(array, 0, length);
            dataMap.put(name, new ByteData(array, length));
          }
          cjDataInputStream.close();
          cjDataInputStream = null;
        }
      }
      // Data infos and the string factory are cleared so only this pass's entries remain.
      this.documentView.getDataManager(this.reportName).clearOZDataInfos();
      this.documentView.getStringFactory(this.reportName).clear();
      for (int j = 0; j < sources.size(); ++j) {
        ByteData value = null;
        final ServiceDescriptor source = (ServiceDescriptor)sources.get(j);
        // A stream entry for the source's name wins over every other way of getting its data.
        if (dataMap.containsKey(source.getName())) {
          value = (ByteData)dataMap.get(source.getName());
        }
        int clientType = 0;
        if (value == null) {
          final SpoolSettings dataSet = this.reportOptions.getOwner().getOdiOptions(this.reportName).findItem(source.getName());
          final StringRef pathHolder = new StringRef("");
          String dataPath = "";
          if (dataSet != null) {
            dataPath = dataSet.getPath();
          }
          // No data-set path: the server repository is configured, type-0 sources get their data
          // info from the server, and other types build from their own definitions.
          if (OZ.isNullOrEmpty(dataPath) || dataSet == null) {
            this.configureServerRepository();
            OZDataInfo info = null;
            if (source.getType() == 0) {
              String name = source.getOdiName();
              String category = source.getCategory();
              if (name.equals("OZR")) {
                name = this.reportOptions.getPath();
                category = this.reportOptions.getBasePath();
              }
              else if (name.indexOf(".odi") <= 0) {
                name = name + ".odi";
              }
              if (OZ.isNullOrEmpty(category)) {
                category = "/";
              }
              String dataInfoPath = ResourcePath.joinPath(category, name);
              this.documentView.getStringFactory(this.reportName).add(dataInfoPath);
              final int cipherType = this.reportOptions.getCopies();
              if (cipherType > 0) {
                dataInfoPath = this.transformPath(cipherType, dataInfoPath);
              }
              pathHolder.value = dataInfoPath;
              info = this.documentView.getRepositoryAgent().getDataInfo(pathHolder, false);
            }
            modules.set(j, this.createDataModule(source, info));
            continue;
          }
          // With a path, the repository is configured for the template's side before fetching.
          if (this.primaryType != 1 && this.primaryType != 2) {
            this.resolveLocalPath(this.reportOptions.getPath(), this.reportOptions.getOutputFileName(), true);
          }
          else {
            this.configureServerRepository();
          }
          // The data set's storage type becomes the module's client type; modules read from the
          // stream use 0.
          clientType = dataSet.getStorage();
          if (dataPath.length() > 5 && OZ.compareLeft(dataPath, "#XML:", 5) == 0) {
            modules.set(j, this.createXmlDataModule(source, dataPath));
            continue;
          }
          // With isPrintFooters, the data set's parameter names are translated against the
          // source's bindings before fetching.
          if (dataSet.getDataMap() != null && this.reportOptions.isPrintFooters()) {
            dataSet.getDataMap().translateNames(source.bindings);
          }
          value = this.fetchDataModuleBytes(source, dataPath, dataSet.getDataMap());
          dataMap.put(source.getName(), value);
        }
        // A source left without bytes aborts the whole read with its name in the message.
        if (value == null) {
          throw new ReportableException("error in " + source.getName());
        }
        modules.set(j, this.createFxDataModule(value.getBytes(), value.getLength(), source.getName(), clientType));
      }
      dataMap.clear();
      return modules;
    }
    catch (Error error) {
      if (cjDataInputStream != null) {
        cjDataInputStream.close();
      }
      if (modules != null) {
        modules.clear();
      }
      throw error;
    }
  }
  
  /**
   * Drops only the loader's reference; the report keeps whatever list it was last given.
   */
  private void clearDataModules() {
    this.sourceUrl = null;
  }
  
  /**
   * Reads the compressed template that saveTemplate wrote to temp file A, unpacks and builds it,
   * then applies the preset shapes as report parameters; without shapes it returns false.
   */
  private boolean loadPageFile() throws IOException {
    this.host.postMessage(27, Messages.getMessage("61034"));
    final String directory = this.host.getAppModel().getWorkDirectory() + SessionDirectories.FILE_SEPARATOR;
    final String path = directory + this.reportOptions.getTempFileA();
    OZByteArray fileBytes;
    try {
      fileBytes = OZ.readFile(path);
    }
    catch (IOException ex) {
      ErrorReporter.reportCodeDetail(1020040000, 1020030007, ErrorReporter.describe(ex) + ": " + path);
      return false;
    }
    // The unpacked template may be null, which ends the load before building.
    final OzParser unpacker = new OzParser();
    final byte[] bytes = new byte[fileBytes.size()];
    fileBytes.readBytes(bytes, 0, fileBytes.size());
    unpacker.parse(bytes);
    this.templateBytes = null;
    if (unpacker.getData() != null) {
      this.templateBytes = OZ.duplicate(unpacker.getData());
    }
    if (this.templateBytes == null) {
      return false;
    }
    this.buildReport();
    if (this.reportOptions.getShapes() == null) {
      return false;
    }
    this.report.setParameters(this.reportOptions.getShapes(), false);
    return true;
  }
  
  /**
   * Reads one file named by the encoded title: a 4-byte template length, the packed template, then
   * a page block starting with a tagged "OPG" header. The page bytes after that header become
   * shape "0". Example: a 1000-byte file with template length 600 leaves a 396-byte block; a
   * 20-byte header leaves 376 page bytes copied from offset 624.
   */
  private boolean loadPackedPageFile() throws IOException {
    this.host.postMessage(27, Messages.getMessage("61034"));
    final OZByteArray fileBytes = OZ.readFile(this.reportOptions.getEncodedTitle());
    final byte[] array = new byte[fileBytes.size()];
    fileBytes.readBytes(array, 0, fileBytes.size());
    fileBytes.position(0);
    final int templateLength = fileBytes.readInt();
    // The template length must fit after its 4-byte prefix; a larger or negative value returns
    // false before any copy.
    if (templateLength < 0 || templateLength > fileBytes.size() - 4) {
      return false;
    }
    final byte[] packedTemplate = new byte[templateLength];
    fileBytes.readBytes(packedTemplate, 0, templateLength);
    final int pageLength = fileBytes.size() - templateLength - 4;
    final TaggedBlock pageHeader = new TaggedBlock("OPG");
    final int headerLength = pageHeader.read(OZByteArray.wrap(array, 4 + templateLength));
    if (headerLength < 1) {
      final TaggedBlock zipHeader = new TaggedBlock("OPZ");
      this.documentView.getRepositoryAgent().setOfflineMode(true);
      final int zipHeaderLength = zipHeader.read(OZByteArray.wrap(array, 4 + templateLength));
      if (zipHeaderLength < 1) {
        return false;
      }
      final int version = zipHeader.getHeader().type * 1000 + zipHeader.getHeader().revision * 100 + zipHeader.getHeader().flags * 10 + zipHeader.getHeader().reserved;
      System.arraycopy(array, 4 + templateLength + zipHeaderLength, new byte[pageLength - zipHeaderLength], 0, pageLength - zipHeaderLength);
      return false;
    }
    // The version packs the header's four fields as decimal digits: type 2, revision 1, flags 0,
    // reserved 3 gives 2103.
    final int version = pageHeader.getHeader().type * 1000 + pageHeader.getHeader().revision * 100 + pageHeader.getHeader().flags * 10 + pageHeader.getHeader().reserved;
    final byte[] pageBytes = new byte[pageLength - headerLength];
    System.arraycopy(array, 4 + templateLength + headerLength, pageBytes, 0, pageLength - headerLength);
    final OzParser unpacker = new OzParser();
    unpacker.parse(packedTemplate);
    this.templateBytes = null;
    if (unpacker.getData() != null) {
      this.templateBytes = OZ.duplicate(unpacker.getData());
    }
    if (this.templateBytes == null) {
      return false;
    }
    // The template is built before the page block is attached.
    this.buildReport();
    final StringMap pages = new StringMap();
    pages.put("0", new app.client.shape.DataBlock(pageBytes, pageLength - headerLength, version));
    this.reportOptions.setShapes(pages);
    if (this.reportOptions.getShapes() == null) {
      return false;
    }
    this.report.setParameters(this.reportOptions.getShapes(), false);
    return true;
  }
  
  /**
   * Builds "connection.pcount=<n>$OZ$" followed by "connection.args<i>=<name>=<value>$OZ$" for
   * each parameter, counting from 1; null or empty parameters give "". Example: one parameter id=7
   * gives "connection.pcount=1$OZ$connection.args1=id=7$OZ$".
   */
  private static String connectionString(final ParamList a_2) {
    final StringBuffer sb = new StringBuffer();
    if (a_2 == null) {
      return "";
    }
    if (a_2.size() > 0) {
      sb.append(String.format("connection.pcount=%d$OZ$", Integer.valueOf(a_2.size())));
    }
    for (int i = 0; i < a_2.size(); ++i) {
      sb.append(String.format("connection.args%d=%s=%s$OZ$", Integer.valueOf(i + 1), a_2.getEntry(i).name, a_2.getEntry(i).value));
    }
    return sb.toString();
  }
  
  /**
   * Builds a blank document with one layout and loads each listed page file through the agent into
   * a cached data block; the collected map becomes the preset shapes. Keys are positions in the
   * list, so blank entries leave gaps: ["a", "", "b"] gives keys "0" and "2". A file too short for
   * its setup or without a valid "OPZ" header returns false at once.
   */
  private boolean loadPageFiles() throws IOException {
    this.host.postMessage(27, Messages.getMessage("61034"));
    this.documentView.peekPendingResult().getViewerOptions().getViewerScript();
    this.report = new ShapeDocument(this.documentView, this.appHost, this.reportName, this.reportIndex);
    // Compatibility flags are zeroed and locked before viewer options are applied.
    this.report.settings.compatibilityFlags = 0;
    this.report.settings.compatibilityLocked = true;
    this.applyViewerOptions();
    final ShapeLayout pageBand = new ShapeLayout(this.report);
    this.report.addChild((ShapeComponent)pageBand);
    final ObjectList pageFiles = new ObjectList(String.class);
    this.reportOptions.copyValuesTo(pageFiles);
    final int count = pageFiles.size();
    final StringMap pages = new StringMap();
    for (int i = 0; i < count; ++i) {
      final String pageFile = (String)pageFiles.get(i);
      // Without an agent, or for a blank entry, the page is skipped.
      if (this.documentView.getRepositoryAgent() != null && !OZ.isNullOrEmptyText(pageFile)) {
        CJDataInputStream cjDataInputStream = null;
        try {
          final StringRef content = new StringRef(null);
          final StringRef pathHolder = new StringRef(pageFile);
          this.documentView.getRepositoryAgent().loadItem(pathHolder, content, false);
          cjDataInputStream = new CJDataInputStream(new BufferedInputStream(new OZByteArrayInputStream((OZByteArray)content.value)));
          // 25 bytes of page setup precede the page data
          final int length = ((OZByteArray)content.value).length() - 25;
          if (length < 0) {
            return false;
          }
          final PageItem pageSetup = new PageItem(this.report, 0, 0, new Dimensions(100.0, 100.0), 0.0, 0.0, 0.0, 0.0);
          // Setup order: visible flag, width, height, then left, top, right and bottom margins.
          pageSetup.setVisible(cjDataInputStream.readBoolean());
          final float width = OZ.readFloat(cjDataInputStream);
          final Dimensions size = new Dimensions();
          size.width = width;
          size.height = OZ.readFloat(cjDataInputStream);
          pageSetup.setPosition(size);
          final Rect margins = new Rect();
          margins.left = OZ.readFloat(cjDataInputStream);
          margins.top = OZ.readFloat(cjDataInputStream);
          margins.right = OZ.readFloat(cjDataInputStream);
          margins.bottom = OZ.readFloat(cjDataInputStream);
          pageSetup.setBounds(margins);
          final byte[] array = new byte[length];
          cjDataInputStream.read(array, 0, length);
          final TaggedBlock zipHeader = new TaggedBlock("OPZ");
          this.documentView.getRepositoryAgent().setOfflineMode(true);
          final int headerLength = zipHeader.read(OZByteArray.wrap(array));
          // A missing or invalid "OPZ" header fails the whole load.
          if (headerLength < 1) {
            return false;
          }
          // Version built from the header fields the same way as for a single packed page.
          final int version = zipHeader.getHeader().type * 1000 + zipHeader.getHeader().revision * 100 + zipHeader.getHeader().flags * 10 + zipHeader.getHeader().reserved;
          final byte[] pageBytes = new byte[length - headerLength];
          System.arraycopy(array, headerLength, pageBytes, 0, length - headerLength);
          final app.client.shape.DataBlock page = new app.client.shape.DataBlock(pageBytes, length - headerLength, version, pageSetup);
          page.cached = true;
          // Each page sets the layout's paper, so the band ends with the last page's setup.
          pageBand.setPaper(pageSetup, 0, 0);
          pages.put(String.format("%d", Integer.valueOf(i)), page);
          // Stored again after every page, so the options hold the pages read so far if a later
          // one fails.
          this.reportOptions.setShapes(pages);
          cjDataInputStream.close();
          cjDataInputStream = null;
        }
        finally {
          if (cjDataInputStream != null) {
            cjDataInputStream.close();
          }
        }
      }
    }
    // With no page loaded there are no shapes, and the load fails.
    if (this.reportOptions.getShapes() == null) {
      return false;
    }
    this.report.setParameters(this.reportOptions.getShapes(), false);
    return true;
  }
  
  /**
   * Like loadPageFiles, but all pages sit in one file named by the description: an int page count,
   * then per page an int length that includes the setup bytes, the setup, and "OPZ"-headed page
   * data. Errors other than Error become ReportableException, and the stream is closed in every
   * case.
   */
  private boolean loadMultiPageFile() {
    this.host.postMessage(27, Messages.getMessage("61034"));
    this.documentView.peekPendingResult().getViewerOptions().getViewerScript();
    this.report = new ShapeDocument(this.documentView, this.appHost, this.reportName, this.reportIndex);
    this.report.settings.compatibilityFlags = 0;
    this.report.settings.compatibilityLocked = true;
    this.applyViewerOptions();
    final ShapeLayout pageBand = new ShapeLayout(this.report);
    this.report.addChild((ShapeComponent)pageBand);
    // The post-end-bind shim is registered and the script fields run before any page is read.
    this.report.setName("ReportTemplate");
    final String postEndBindScript = this.documentView.peekPendingResult().getViewerOptions().getCssPath();
    if (!OZ.isNullOrEmptyText(postEndBindScript)) {
      final String w = this.report.qualify("OnPostEndBindShim");
      this.report.setScriptField(w, String.format("%s = function(This){try{with (This){\n%s\n}}catch(oze){Global._ERROR(\"<<Script Error reporting.>>%s \"+oze.message);}};", w, postEndBindScript, w));
    }
    this.report.runScriptFields();
    final String pageFile = this.reportOptions.getDescription();
    final StringMap pages = new StringMap();
    CJDataInputStream cjDataInputStream = null;
    if (this.documentView.getRepositoryAgent() != null && !OZ.isNullOrEmptyText(pageFile)) {
      try {
        final StringRef content = new StringRef(null);
        final StringRef pathHolder = new StringRef(pageFile);
        this.documentView.getRepositoryAgent().loadItem(pathHolder, content, false);
        cjDataInputStream = new CJDataInputStream(new BufferedInputStream(new OZByteArrayInputStream((OZByteArray)content.value)));
        final int total = ((OZByteArray)content.value).length();
        final int count = cjDataInputStream.readInt();
        for (int i = 0; i < count; ++i) {
          // 25 bytes of page setup precede each page's data
          final int length = cjDataInputStream.readInt() - 25;
          // Rejects negative lengths and lengths beyond the whole file before allocating.
          if (length < 0 || length > total) {
            throw new IOException("invalid page length: " + length);
          }
          final PageItem pageSetup = new PageItem(this.report, 0, 0, new Dimensions(100.0, 100.0), 0.0, 0.0, 0.0, 0.0);
          pageSetup.setVisible(cjDataInputStream.readBoolean());
          final float width = OZ.readFloat(cjDataInputStream);
          final Dimensions size = new Dimensions();
          size.width = width;
          size.height = OZ.readFloat(cjDataInputStream);
          pageSetup.setPosition(size);
          final Rect margins = new Rect();
          margins.left = OZ.readFloat(cjDataInputStream);
          margins.top = OZ.readFloat(cjDataInputStream);
          margins.right = OZ.readFloat(cjDataInputStream);
          margins.bottom = OZ.readFloat(cjDataInputStream);
          pageSetup.setBounds(margins);
          final byte[] array = new byte[length];
          cjDataInputStream.read(array, 0, length);
          final TaggedBlock zipHeader = new TaggedBlock("OPZ");
          this.documentView.getRepositoryAgent().setOfflineMode(true);
          final int headerLength = zipHeader.read(OZByteArray.wrap(array));
          // A page without a valid header ends the load with false; the finally block still closes
          // the stream.
          if (headerLength < 1) {
            return false;
          }
          final int version = zipHeader.getHeader().type * 1000 + zipHeader.getHeader().revision * 100 + zipHeader.getHeader().flags * 10 + zipHeader.getHeader().reserved;
          final byte[] pageBytes = new byte[length - headerLength];
          System.arraycopy(array, headerLength, pageBytes, 0, length - headerLength);
          final app.client.shape.DataBlock page = new app.client.shape.DataBlock(pageBytes, length - headerLength, version, pageSetup);
          page.cached = true;
          pageBand.setPaper(pageSetup, 0, 0);
          pages.put(String.format("%d", Integer.valueOf(i)), page);
          this.reportOptions.setShapes(pages);
        }
        cjDataInputStream.close();
        cjDataInputStream = null;
      }
      catch (Error error) {
        throw error;
      }
      catch (Throwable t) {
        throw new ReportableException(t);
      }
      finally {
        if (cjDataInputStream != null) {
          try {
            cjDataInputStream.close();
          }
          catch (IOException ex) {}
        }
      }
    }
    if (this.reportOptions.getShapes() == null) {
      return false;
    }
    this.report.setParameters(this.reportOptions.getShapes(), false);
    return true;
  }
  
  /**
   * Runs a data-module script and returns the module bytes it produces, or null. The body is
   * wrapped in a temporary function that returns GetOZDataModule(), then called with a script
   * container holding the script runtime, the repository agent, the data manager, the data info
   * path s2 and the ignoreSdmType flag. A null or undefined result, or a failing save, throws
   * ReportableException.
   */
  private ByteData runSdmScript(final String s, final String s2, final String scriptBody, final ParamList a_2) {
    final String s3 = "OZ__TMP__GetOZDataModule";
    final String script = "function " + s3 + "(Global){with (Global){try{\n" + scriptBody + " \n return GetOZDataModule(); \n}catch(oze){Global._ERROR(\"<<Script Error reporting.>>%s \"+oze.message);}}}\n";
    final OZSDMScript ozsdmScript = new OZSDMScript();
    ozsdmScript.CreateScriptParser(s);
    ozsdmScript.RunScript(script);
    final Object value = ozsdmScript.m_scope.get(s3, ozsdmScript.m_scope);
    // When defining the function did not leave a callable in scope, no module is made.
    if (!(value instanceof Function)) {
      return null;
    }
    final Scriptable scriptable = ozsdmScript.m_context.newObject(ozsdmScript.m_scope, "OZReportScriptContainer", new Object[] { ozsdmScript, this.documentView.getRepositoryAgent(), this.documentView.getDataManager(this.reportName), s2, Boolean.valueOf(this.report.settings.ignoreSdmType) });
    final OZReportScriptContainer ozReportScriptContainer = (OZReportScriptContainer)scriptable;
    // Parameters the container does not already hold are added with raw values in its lists and
    // decoded values in its map; a name already there keeps its value.
    if (a_2 != null) {
      final int count = a_2.size();
      for (int i = 0; i < count; ++i) {
        final NameValue param = a_2.getEntry(i);
        if (!ozReportScriptContainer.m_mapParam.containsKey(param.name)) {
          ozReportScriptContainer.m_ParamNames.add(param.name);
          ozReportScriptContainer.m_ParamValues.add(param.value);
          ozReportScriptContainer.m_mapParam.put(param.name, oz.client.cache2.RepositoryAgent.decodeOzZipText(param.value));
        }
      }
    }
    final Object[] array = new Object[1];
    array[0] = scriptable;
    final Function function = (Function)value;
    Object call;
    try {
      call = function.call(ozsdmScript.m_context, ozsdmScript.m_scope, ozsdmScript.m_scope, array);
      // An empty result carries the container's last error in the message.
      if (call == null || call instanceof Undefined) {
        throw new Exception("Failed to save sdm data at SDMMaker." + ozReportScriptContainer.getLastError());
      }
    }
    catch (Exception ex) {
      OZ.SEND_ERROR("js error ", ex);
      throw new ReportableException(ex.getMessage(), true);
    }
    ByteData result = null;
    final ZSOSDMMaker zsosdmMaker = (ZSOSDMMaker)call;
    final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    final CJDataOutputStream cjDataOutputStream = new CJDataOutputStream(byteArrayOutputStream);
    boolean saveSDM;
    try {
      saveSDM = zsosdmMaker.SaveSDM(cjDataOutputStream);
    }
    catch (Exception ex2) {
      throw new ReportableException("Failed to save sdm data [" + ex2.getMessage() + "]", true);
    }
    try {
      cjDataOutputStream.close();
    }
    catch (IOException ex) {}
    // A save that returns false gives null instead of bytes.
    if (saveSDM) {
      result = new ByteData(byteArrayOutputStream.toByteArray(), byteArrayOutputStream.size());
    }
    else {
      try {
        byteArrayOutputStream.close();
      }
      catch (IOException ex2) {}
    }
    return result;
  }
  
  /**
   * For the main report, unless the repository is preset, sets the agent type (header-left or the
   * server default) and the connection: host and port when any of the three codes is 1, else the
   * servlet when any is 2. Example: a split source with primary 3 and secondary 1 gets host and
   * port.
   */
  private void configureServerRepository() {
    if (!AppConfig.getInstance().repositoryPreset && this.reportIndex == 0) {
      final CJOZAttributeList list = new CJOZAttributeList();
      final String agentType = this.reportOptions.getHeaderLeft();
      if (!OZ.isNullOrEmpty(agentType)) {
        list.put("repository_agent.type", agentType);
      }
      else {
        list.put("repository_agent.type", "FROM_OZSERVER");
      }
      if (this.sourceType != 1 && this.primaryType != 1 && this.secondaryType != 1) {
        if (this.sourceType == 2 || this.primaryType == 2 || this.secondaryType == 2) {
          list.put("repository_agent.ozserver.servlet", this.reportOptions.getUrl());
        }
      }
      else {
        list.put("repository_agent.ozserver.server", this.reportOptions.getHost());
        list.put("repository_agent.ozserver.port", OZ.toStringOf(Integer.valueOf(this.reportOptions.getPort())));
      }
      putRepositoryAttributes(list, this.reportOptions, false);
      this.documentView.getRepositoryAgent().addSettings(list);
    }
  }
  
  /**
   * Configures the repository agent for local files and returns the item path to request. With b
   * set and paused options the report is a cached package entry; otherwise the directory is str up
   * to its last separator, or the base path when str has none. Only the main report, without a
   * preset repository, pushes the settings to the agent.
   */
  private String resolveLocalPath(final String str, String fileName, final boolean b) throws IOException {
    String directory;
    if (b && this.reportOptions.isPaused()) {
      final String reportFile = this.reportOptions.getOutputFileName();
      // Package entry name "<max rows>@<output file>", under the cache path for the encoded
      // nickname of the options' key.
      final String packedName = NumberUtil.intToString(this.reportOptions.getMaxRows()) + "@" + reportFile;
      final String packagePath = this.reportOptions.getKey();
      if (this.reportSender == null) {
        this.reportSender = new CachedReportSender(this.reportOptions, this.host);
      }
      final String localPackage = this.reportSender.encodeNickname(packagePath);
      fileName = this.host.getAppModel().getCachePath(localPackage) + SessionDirectories.FILE_SEPARATOR + packedName;
      directory = this.host.getAppModel().getCachePath(localPackage);
    }
    else {
      final int separator = ConsoleUtil.lastSeparator(str);
      if (separator > 0) {
        directory = OZ.safeSubstring(str, 0, separator);
      }
      else {
        directory = this.reportOptions.getBasePath();
      }
    }
    // Backslashes become '/' so prefix tests against the root work on Windows-style paths.
    final String normalizedDirectory = OZ.replaceChar(directory, '\\', '/');
    final CJOZAttributeList list = new CJOZAttributeList();
    final String agentType = this.reportOptions.getHeaderLeft();
    if (!OZ.isNullOrEmpty(agentType)) {
      list.put("repository_agent.type", agentType);
    }
    else {
      list.put("repository_agent.type", "FROM_LOCAL");
    }
    putRepositoryAttributes(list, this.reportOptions, false);
    String category = "";
    final String rootPath = this.reportOptions.getHeaderCenter();
    // With a local root, the category is the directory relative to the root when it starts with
    // it, or the directory itself when it starts with "/", else empty. Example: root "C:\r" and
    // directory "C:/r/sales" give "/sales".
    if (!OZ.isNullOrEmpty(rootPath)) {
      final String normalizedRoot = OZ.replaceChar(rootPath, '\\', '/');
      list.put("repository_agent.local.root_path", normalizedRoot);
      if (normalizedDirectory.indexOf(normalizedRoot) == 0) {
        category = OZ.substringFrom(normalizedDirectory, normalizedRoot.length());
      }
      else if (OZ.compareLeft(normalizedDirectory, "/", 1) == 0) {
        category = normalizedDirectory;
      }
    }
    else {
      list.put("repository_agent.local.root_path", normalizedDirectory);
      // only the first report hands its list (and so its folder) to the agent below; a later one,
      // such as a subreport's template, keeps its folder in the path
      if (this.reportIndex != 0) {
        category = normalizedDirectory;
      }
    }
    final String reportFile = this.reportOptions.getOutputFileName();
    String path;
    if (b && this.reportOptions.isPaused()) {
      path = "ozp://" + NumberUtil.intToString(this.reportOptions.getMaxRows()) + "@" + reportFile;
    }
    else {
      path = ResourcePath.joinPath(category, fileName);
    }
    if (!AppConfig.getInstance().repositoryPreset && this.reportIndex == 0) {
      if (reportFile.indexOf(58) > 0) {
        list.put(String.format("repository_agent.item_fetch_src.args.%s", path), String.format("file://%s", reportFile));
      }
      this.documentView.getRepositoryAgent().addSettings(list);
    }
    return path;
  }
  
  private Protocol createXmlDataModule(final ServiceDescriptor source, final String s) {
    return null;
  }
  
  /**
   * Fetches raw data-module bytes for a source from a data path, merging the given parameters into
   * the source's bindings first. A ".js" item that is not ".jsp" runs as a script whose output
   * becomes the bytes; a URL of 256 or more characters with a '?' after its first character and an
   * http(s) part before it goes through the POST branch; anything else is read through the
   * repository agent.
   */
  private ByteData fetchDataModuleBytes(final ServiceDescriptor source, final String s, final ParamList a_2) throws IOException {
    final ResourcePath location = new ResourcePath();
    int isScript;
    if (this.documentView.getRepositoryAgent().parseUrl(s, location) != -1 && location.itemName.length() > 0 && location.itemName.toLowerCase().indexOf(".js") > 0 && location.itemName.toLowerCase().indexOf(".jsp") <= 0) {
      isScript = 1;
    }
    else {
      isScript = 0;
    }
    if (a_2 != null) {
      source.bindings.merge(a_2);
    }
    final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    // long URLs with a query are posted instead of fetched
    if (isScript == 0 && s.length() >= 256 && s.indexOf(63) > 0 && isHttpUrl(OZ.left(s, s.indexOf(63)))) {
      // The part before '?' is the address and the rest becomes the form-encoded body.
      final int index = s.indexOf(63);
      final String url = OZ.left(s, index);
      final String body = OZ.substringFrom(s, index + 1);
      final HttpRequest connection = HttpRequestFactory.create();
      connection.open(url, "POST");
      connection.setHeader("Content-Type", "application/x-www-form-urlencoded");
      connection.setHeader("User-Agent", "OZ/2.5");
      final byte[] bodyBytes = OZ.toBytes(body);
      final int length = body.length();
      int received = 0;
      int attempt = 0;
      // Up to 20 send attempts; received stays 0 on every failed send, so each retry waits 500 ms,
      // about 10 seconds at most. A send that succeeds ends the loop, and a non-OK status leaves
      // received 0 and raises 1020030006.
      while (attempt < 20) {
        if (!connection.sendBody(bodyBytes, length)) {
          if (received == 0) {
            try {
              Thread.sleep(500L);
            }
            catch (InterruptedException ex) {
              BarcodeException.printStackTrace_Debug(ex);
            }
          }
          ++attempt;
          continue;
        }
        byteArrayOutputStream.reset();
        if (connection.isOk()) {
          received = 1;
          final InputStream input = connection.getInputStream();
          final byte[] array = new byte[1024];
          try {
            int read;
            // A read error keeps whatever bytes arrived before it.
            while ((read = input.read(array, 0, 1024)) > 0) {
              byteArrayOutputStream.write(array, 0, read);
            }
          }
          catch (Throwable t) {}
        }
        break;
      }
      if (received == 0) {
        throw new BarcodeException(ErrorReporter.getMessage(1020030006));
      }
    }
    else {
      final StringRef content = new StringRef(null);
      final StringRef pathHolder = new StringRef(s);
      this.documentView.getRepositoryAgent().loadItemWithFlagsStream(pathHolder, content, false, false, false);
      final CJDataInputStream input = (CJDataInputStream)content.value;
      // No content stream means the item is missing, error 1020030006.
      if (input == null) {
        throw new BarcodeException(ErrorReporter.getMessage(1020030006));
      }
      final byte[] array2 = new byte[1024];
      input.reset();
      int read;
      while ((read = input.read(array2, 0, 1024)) > 0) {
        byteArrayOutputStream.write(array2, 0, read);
      }
    }
    ByteData result;
    if (isScript != 0) {
      // The script text is decoded with the platform default charset; its name is the item name
      // before ".js", so "make.js" runs as "make".
      final String scriptText = new String(byteArrayOutputStream.toByteArray());
      String name = source.getOdiName();
      String category = source.getCategory();
      if (name.equals("OZR")) {
        name = this.reportOptions.getPath();
        category = this.reportOptions.getBasePath();
      }
      else if (name.indexOf(".odi") <= 0) {
        name += ".odi";
      }
      if (OZ.isNullOrEmpty(category)) {
        category = "/";
      }
      final String dataInfoPath = ResourcePath.joinPath(category, name);
      final int index2 = location.itemName.toLowerCase().indexOf(".js");
      result = this.runSdmScript(location.itemName.substring(0, index2), dataInfoPath, scriptText, a_2);
    }
    else {
      final byte[] bytes = byteArrayOutputStream.toByteArray();
      result = new ByteData(bytes, bytes.length);
    }
    return result;
  }
  
  /**
   * Builds an FX module from n bytes through the data manager; null bytes or any data manager
   * error raise BarcodeException with message 1020030006.
   */
  private Protocol createFxDataModule(final byte[] array, final int n, final String s, final int n2) {
    if (array != null) {
      int index = 0;
      if (this.documentView != null) {
        index = this.documentView.getSavedIndex();
      }
      try {
        return this.documentView.getDataManager(this.reportName).getFXDataModule(s, array, n, n2, index, null, null);
      }
      catch (Exception ex) {
        throw new BarcodeException(ex, ErrorReporter.getMessage(1020030006));
      }
    }
    throw new BarcodeException(ErrorReporter.getMessage(1020030006));
  }
  
  /**
   * Builds "<s> <location> <detail>", cutting the location to 255 characters and using "" for a
   * null detail.
   */
  private String errorMessage(final String location, final String s, final String detail) {
    final String s2 = (location.length() > 255) ? location.substring(0, 255) : location;
    final String s3 = (detail == null) ? "" : detail;
    return s + " " + s2 + " " + s3;
  }
  
  /**
   * Builds one data module for a form definition. With a server data info, the module comes from
   * the data manager, optionally through the host's module cache; a type-1 source reads XML, JSON
   * or FX data from its URL; a type-2 source assembles a bound module from its service infos. Any
   * other case returns null, which callers treat as an empty slot.
   */
  private Protocol createDataModule(final ServiceDescriptor source, final OZDataInfo ozDataInfo) throws IOException {
    Protocol dataModule = null;
    int index = 0;
    if (this.documentView != null) {
      index = this.documentView.getSavedIndex();
    }
    final SpoolSettings dataSet = this.reportOptions.getOwner().getOdiOptions(this.reportName).findItem(source.getName());
    boolean disconnectCache = false;
    ObjectList fieldInfos = null;
    final StringRef pathHolder = new StringRef("");
    String user = "";
    String password = "";
    ParamList params;
    int serverType;
    int fetchType;
    int clientType;
    boolean doCompress;
    boolean useBareServer;
    String usdmName;
    String usdmOption;
    String dataUrl;
    String httpServer;
    String tcpServer;
    int tcpPort;
    // Without data-set options, every setting comes from the report-wide options under their own
    // getter names; a data set also supplies its field list and credentials.
    if (dataSet == null) {
      params = this.reportOptions.getParameters();
      if (ozDataInfo != null && params != null && this.reportOptions.isPrintFooters()) {
        params.translateNames(ozDataInfo.getAllParameter());
      }
      serverType = this.reportOptions.getStorageFlag();
      fetchType = this.reportOptions.getRunMode();
      clientType = this.reportOptions.getCacheMode();
      doCompress = this.reportOptions.isLocked();
      useBareServer = this.reportOptions.isReadOnly();
      usdmName = this.reportOptions.getFileName();
      usdmOption = this.reportOptions.getFolder();
      // Disconnect-cache applies only when a USDM name is given.
      if (usdmName.length() > 0) {
        disconnectCache = this.reportOptions.isPrintHeaders();
      }
      dataUrl = this.reportOptions.getReportAlias();
      httpServer = this.reportOptions.getPageNumberFormat();
      tcpServer = this.reportOptions.getPrinterName();
      tcpPort = this.reportOptions.getPageWidth();
    }
    else {
      // With isPrintFooters the data set first drops the info's parameters, then fills from them.
      if (ozDataInfo != null) {
        final ParamList allParameter = ozDataInfo.getAllParameter();
        if (this.reportOptions.isPrintFooters()) {
          dataSet.removeData(allParameter);
        }
        dataSet.fillData(allParameter);
      }
      params = dataSet.getDataMap();
      serverType = dataSet.getCacheType();
      fetchType = dataSet.getMode();
      clientType = dataSet.getStorage();
      fieldInfos = dataSet.getEntries();
      doCompress = dataSet.isEnabled();
      useBareServer = dataSet.isLocked();
      usdmName = dataSet.getFileName();
      usdmOption = dataSet.getFilePath();
      if (usdmName.length() > 0) {
        disconnectCache = dataSet.isActive();
      }
      dataUrl = dataSet.getTitle();
      httpServer = dataSet.getSubject();
      tcpServer = dataSet.getAuthor();
      tcpPort = dataSet.getPageLimit();
      user = dataSet.getFooter();
      password = dataSet.getHeader();
    }
    if (ozDataInfo != null) {
      ozDataInfo.setKey(source.getName());
      // With no parameters given, the info's own defaults are used.
      if (params == null) {
        params = ozDataInfo.getAllParameter();
      }
      ozDataInfo.setClientDMType(DmConstants.constantName(clientType));
      ozDataInfo.setFetchType(DmConstants.constantName(fetchType));
      ozDataInfo.setServerDMType(DmConstants.constantName(serverType));
      ozDataInfo.setDoCompress(doCompress);
      ozDataInfo.setUseBareServer(useBareServer);
      ozDataInfo.setDisconnectCache(disconnectCache);
      ozDataInfo.setFrameWorkURL(dataUrl);
      // An HTTP server takes precedence; a TCP server needs a positive port and carries the
      // credentials.
      if (!OZ.isNullOrEmpty(httpServer)) {
        ozDataInfo.setServerType("HTTP");
        ozDataInfo.setHTTPServerInfo(httpServer);
      }
      else if (!OZ.isNullOrEmpty(tcpServer) && tcpPort > 0) {
        ozDataInfo.setServerType("TCP");
        ozDataInfo.setTCPServerInfo(tcpServer, tcpPort);
        ozDataInfo.setUserPass(user, password);
      }
      final int infoParamCount = ozDataInfo.getAllParameter().size();
      final int paramCount = params.size();
      final StringRef value = new StringRef("");
      // With tracing, info parameters missing from params are listed from last to first, so the
      // description shows them in reverse declaration order.
      if (this.host.getSettings().getViewerOptions().isTraceEnabled() && paramCount > 0) {
        for (int j = infoParamCount; j > 0; --j) {
          if (!params.lookup(ozDataInfo.getAllParameter().getEntry(j - 1).name, value)) {
            if (!OZ.isNullOrEmptyText(this.description)) {
              this.description = this.description + "\n";
            }
            this.description = this.description + "  [" + this.reportOptions.getOutputFileName() + "] " + source.getName() + "." + ozDataInfo.getAllParameter().getEntry(j - 1).name;
          }
        }
      }
      // isShowBorders turns on parameter encryption and hands the parameters to the info for it.
      if (this.reportOptions.isShowBorders()) {
        ozDataInfo.setEncrypt(true);
        ozDataInfo.setEncryptOZParameterValue(params);
      }
      else {
        ozDataInfo.setEncrypt(false);
      }
      ozDataInfo.setParameters(params);
      source.bindings.merge(ozDataInfo.getAllParameter());
      this.documentView.getDataManager(this.reportName).retrieveOZDataInfo(ozDataInfo, 2);
      // A USDM name selects the USDM module instead of a fetched one.
      if (usdmName.length() > 0) {
        dataModule = this.documentView.getDataManager(this.reportName).getHCUSDM(ozDataInfo.getKey(), usdmName, usdmOption);
      }
      else {
        final ObjectList fieldNames = source.getParamNames();
        final ObjectList requestedFields = new ObjectList(String.class);
        if (fieldNames != null) {
          for (int n5 = 0; n5 < fieldNames.size(); ++n5) {
            requestedFields.add(fieldNames.get(n5));
          }
        }
        final ObjectList emptyFieldInfos = new ObjectList(TypedValue.class);
        // Without field infos from the data set, the source's typed parameters are used for the
        // request and the cache key.
        if (fieldInfos == null || fieldInfos.size() == 0) {
          source.collectTypedParams(emptyFieldInfos);
          fieldInfos = emptyFieldInfos;
        }
        // Cache mode 1 shares modules across reports through the host's map, keyed by the MD5 hex
        // of the string built below. Example raw key: "url|ip:port|cat|name|params|v:1|f1,f2".
        if (this.host.getSettings().getReportSettings().getCacheMode() == 1) {
          if (this.host.dataModuleCache == null) {
            this.host.dataModuleCache = new StringMap();
          }
          // cache key built from the server, data info, parameters and fields
          String cacheKey = ozDataInfo.getServerURL() + "|";
          cacheKey = cacheKey + ozDataInfo.getServerIP() + ":" + ozDataInfo.getServerPort() + "|";
          cacheKey = cacheKey + ozDataInfo.getCategory() + "|";
          cacheKey = cacheKey + ozDataInfo.getName() + "|";
          final ParamList allParameter2 = ozDataInfo.getAllParameter();
          cacheKey = cacheKey + allParameter2.toString() + "|";
          for (int k = 0; k < fieldInfos.size(); ++k) {
            if (k > 0) {
              cacheKey = cacheKey + ",";
            }
            final TypedValue fieldInfo = (TypedValue)fieldInfos.get(k);
            cacheKey = cacheKey + fieldInfo.getValue() + ":";
            cacheKey = cacheKey + OZ.toStringOf(Integer.valueOf(fieldInfo.getType()));
          }
          cacheKey = cacheKey + "|";
          for (int l = 0; l < requestedFields.size(); ++l) {
            if (l > 0) {
              cacheKey = cacheKey + ",";
            }
            cacheKey = cacheKey + (String)requestedFields.get(l);
          }
          final String hashedKey = oz.util.CryptoUtil.toHex(oz.util.CryptoUtil.md5(cacheKey.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
          if (this.host.dataModuleCache.containsKey(hashedKey)) {
            final Protocol cachedModule = (Protocol)this.host.dataModuleCache.get(hashedKey);
            // A cached module is written out and read back into new objects, so each report gets
            // its own copy; a read failure reports 1020040008 and returns null.
            try {
              final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
              final CJDataOutputStream cjDataOutputStream = new CJDataOutputStream(byteArrayOutputStream);
              cachedModule.writeTo(cjDataOutputStream);
              final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
              final CJDataInputStream cjDataInputStream = new CJDataInputStream(byteArrayInputStream);
              final DataModule moduleData = BindingModuleFactory.create(1);
              moduleData.readFrom(cjDataInputStream);
              dataModule = ProtocolFactory.create(1);
              new TableBuilder(moduleData, dataModule).build();
              dataModule.initView(moduleData);
              cjDataOutputStream.close();
              byteArrayOutputStream.close();
            }
            catch (ReportableException ex) {
              ErrorReporter.reportCodeDetail(1020040000, 1020040008, ErrorReporter.describe(ex));
              return null;
            }
          }
          else {
            // A fresh fetch is stored in the cache, even when it is null.
            dataModule = this.documentView.getDataManager(this.reportName).getHCDataModule(ozDataInfo.getKey(), this.reportOptions.isEnabled(), requestedFields, fieldInfos, index);
            this.host.dataModuleCache.put(hashedKey, dataModule);
          }
        }
        else {
          dataModule = this.documentView.getDataManager(this.reportName).getHCDataModule(ozDataInfo.getKey(), this.reportOptions.isEnabled(), requestedFields, fieldInfos, index);
        }
      }
    }
    else if (source.getType() == 1) {
      // Type 1: the source bindings overlaid with params feed the request, the URL falls back to
      // the source's, and form parameters are substituted into it.
      final ParamList mergedParams = new ParamList(source.bindings);
      if (params != null) {
        mergedParams.merge(params);
      }
      final ParamList allParams = mergedParams;
      if (OZ.isNullOrEmpty(dataUrl)) {
        dataUrl = source.getUrl();
      }
      String location = this.replaceFormParams(dataUrl);
      // Text starting with "<" is inline XML, rejected when it holds a non-empty OZERROR node.
      if (OZ.compareLeft(location, "<", 1) == 0) {
        final OZXPath path = OZXPathFactory.createXPathDocument(new StringReader(location));
        final String selectSingleNodeString = path.selectSingleNodeString("./OZERROR");
        if (selectSingleNodeString != null && !"".equals(selectSingleNodeString)) {
          throw new DataModuleException(selectSingleNodeString);
        }
        final DataModule makeIDataModuleFromXMLData = OZDataManager.makeIDataModuleFromXMLData(path, source.dataSets, allParams);
        if (makeIDataModuleFromXMLData == null) {
          throw new DataModuleException("error in xml data");
        }
        dataModule = ProtocolFactory.create(1);
        new TableBuilder(makeIDataModuleFromXMLData, dataModule).build();
        dataModule.initView(makeIDataModuleFromXMLData);
      }
      else if (OZ.compareLeft(location, "{", 1) != 0 && OZ.compareLeft(location, "[", 1) != 0) {
        // A non-connector http address is fetched by the data manager; anything else loads as a
        // repository item.
        if (!this.documentView.getRepositoryAgent().isConnectorItem(location) && OZ.compareLeft(location, "http", 4) == 0) {
          ResourceLoader.checkPath(location);
          dataModule = this.documentView.getDataManager(this.reportName).getFXDataModule(source.getName(), location, allParams, clientType, index, source.getParamCharset(), source.dataSets);
        }
        else {
          final StringRef content = new StringRef(null);
          String error = null;
          try {
            pathHolder.value = location;
            this.documentView.getRepositoryAgent().loadItem(pathHolder, content, false);
            location = (String)pathHolder.value;
          }
          catch (Throwable t2) {
            BarcodeException.printStackTrace_Debug(t2);
            error = t2.getMessage();
          }
          if (content.value == null) {
            throw new StreamException(this.errorMessage(location, "error in fx data", error));
          }
          dataModule = this.documentView.getDataManager(this.reportName).getFXDataModule(source.getName(), ((OZByteArray)content.value).array(), ((OZByteArray)content.value).length(), clientType, index, source.dataSets, allParams);
        }
      }
      else {
        // Text starting with "{" or "[" is inline JSON.
        final DataModule makeIDataModuleFromFixedJSONData = OZDataManager.makeIDataModuleFromFixedJSONData(new FormParser(location), source.dataSets, allParams);
        if (makeIDataModuleFromFixedJSONData == null) {
          throw new DataModuleException("error in json data");
        }
        dataModule = ProtocolFactory.create(1);
        new TableBuilder(makeIDataModuleFromFixedJSONData, dataModule).build();
        dataModule.initView(makeIDataModuleFromFixedJSONData);
      }
    }
    else if (source.getType() == 2) {
      // Type 2: a bound module starts with an empty "OZParam" set holding one empty record, then
      // each service info adds its data sets.
      final ObjectList serviceInfos = source.serviceInfos;
      final DataModule moduleData = BindingModuleFactory.create(1);
      moduleData.setConnection("OZBINDEDDATAMODULE", 2040, "", 0);
      final DataSetDefinition paramSet = new DataSetDefinition("OZParam");
      paramSet.setProtocolName("ByteArraySet");
      paramSet.setUpdatable(false);
      paramSet.setAllColumnsUpdatable(false);
      paramSet.setNote("");
      final BorderSet paramSetInfo = paramSet.getBorderSet();
      paramSetInfo.setCellInfos(new ObjectList(CellInfo.class));
      moduleData.addDefinition(paramSet);
      final DataSetWriter paramSetData = new DataSetWriter();
      paramSetData.setFieldSet(paramSetInfo);
      paramSetData.setOutput(moduleData.getBuffer());
      paramSetData.setRawMode(false);
      paramSetData.begin();
      paramSet.addDataSet(paramSetData.getSection());
      paramSetData.endRecord();
      // When report settings are cached, fetched bytes are also stored in the agent's cache under
      // the URL.
      final boolean keepCache = this.reportOptions.getOwner().getReportSettings().isCached();
      for (int n8 = 0; n8 < serviceInfos.size(); ++n8) {
        final OZServiceDataInfo ozServiceDataInfo = (OZServiceDataInfo)serviceInfos.get(n8);
        int inline = ozServiceDataInfo.m_nType == 4 ? 1 : 0;
        String originalUrl = "";
        if (ozServiceDataInfo.m_nType != 3) {
          dataUrl = ozServiceDataInfo.m_strURL;
          if (ozServiceDataInfo.m_nType == 2 || inline != 0) {
            originalUrl = dataUrl;
            dataUrl = this.replaceFormParams(dataUrl);
            if (OZ.left(dataUrl, 9).equals("ozdata://")) {
              dataUrl = OZ.substringFrom(dataUrl, 9);
              inline = 1;
            }
          }
        }
        if (ozServiceDataInfo.getDataFormat() == 1) {
          final OZCSVDataInfo ozcsvDataInfo = (OZCSVDataInfo)ozServiceDataInfo;
          Tokenizer reader = null;
          try {
            if (ozServiceDataInfo.m_nType == 3) {
              // Trailing zero bytes are trimmed before decoding as UTF-8.
              final byte[] raw = Base64Encoder2.decode(ozServiceDataInfo.m_strURL);
              int length;
              for (length = raw.length; raw[length - 1] == 0; --length) {}
              final String text = new String(raw, 0, length, "UTF-8");
              reader = new Tokenizer(text);
            }
            else if (inline != 0) {
              // Inline text is decoded before tokenizing.
              dataUrl = oz.client.cache2.RepositoryAgent.decodeOzZipText(dataUrl);
              reader = new Tokenizer(dataUrl);
            }
            else if (!this.documentView.getRepositoryAgent().isConnectorItem(dataUrl) && OZ.safeSubstring(dataUrl, 0, 4).toLowerCase().equals("http")) {
              // A non-connector http address is read by the data manager as CSV; anything else
              // loads as a repository item.
              ResourceLoader.checkPath(dataUrl);
              StringRef cacheHolder = null;
              if (keepCache) {
                cacheHolder = new StringRef(null);
              }
              reader = this.documentView.getDataManager(this.reportName).getCSVStringReader(dataUrl, !ozServiceDataInfo.m_bGET, cacheHolder);
              if (keepCache && cacheHolder.value != null) {
                this.documentView.getRepositoryAgent().storeCachedItem(dataUrl, new ResourcePath(), OZByteArray.wrap((byte[])cacheHolder.value), false, true);
              }
            }
            else {
              final StringRef content = new StringRef(null);
              String error = null;
              try {
                pathHolder.value = dataUrl;
                this.documentView.getRepositoryAgent().loadItem(pathHolder, content, false);
                dataUrl = (String)pathHolder.value;
              }
              catch (Throwable t3) {
                BarcodeException.printStackTrace_Debug(t3);
                error = t3.getMessage();
              }
              if (content.value == null) {
                throw new IOException(this.errorMessage(dataUrl, "error in csv data", error));
              }
              reader = new Tokenizer(new ByteArrayInputStream(((OZByteArray)content.value).array(), 0, ((OZByteArray)content.value).length()));
            }
          }
          catch (Exception ex) {
            if (reader != null) {
              reader.dispose();
            }
            BarcodeException.printStackTrace_Debug(ex);
            throw new IOException("error in csv data " + ex.getMessage());
          }
          // Separators may contain form parameters and are substituted before parsing.
          ozcsvDataInfo.m_strRowSep = this.replaceFormParams(ozcsvDataInfo.m_strRowSep);
          ozcsvDataInfo.m_strColSep = this.replaceFormParams(ozcsvDataInfo.m_strColSep);
          ozcsvDataInfo.m_strSetSep = this.replaceFormParams(ozcsvDataInfo.m_strSetSep);
          OZDataManager.makeIDataModuleFromCSVData(ozcsvDataInfo, reader, moduleData);
          if (reader != null) {
            reader.dispose();
          }
        }
        else if (ozServiceDataInfo.getDataFormat() == 2) {
          final OZJSONDataInfo ozjsonDataInfo = (OZJSONDataInfo)ozServiceDataInfo;
          String jsonText;
          try {
            if (ozServiceDataInfo.m_nType == 3) {
              final byte[] raw = Base64Encoder2.decode(ozServiceDataInfo.m_strURL);
              int length;
              for (length = raw.length; raw[length - 1] == 0; --length) {}
              jsonText = new String(raw, 0, length, "UTF-8");
            }
            else if (inline != 0) {
              dataUrl = oz.client.cache2.RepositoryAgent.decodeOzZipText(dataUrl);
              jsonText = dataUrl;
              // Empty inline JSON becomes "{}" and is logged, naming the original URL when it used
              // form parameters.
              if (OZ.isNullOrEmptyText(jsonText)) {
                jsonText = "{}";
                if (originalUrl.indexOf("#OZFormParam.") >= 0) {
                  OZ.SEND_DEBUG("error in json data(failed loading " + originalUrl + ")");
                }
                else {
                  OZ.SEND_DEBUG("error in json data");
                }
              }
            }
            else if (OZ.isNullOrEmptyText(dataUrl)) {
              // An empty address likewise becomes "{}".
              jsonText = "{}";
              OZ.SEND_DEBUG("error in json data");
            }
            else if (!this.documentView.getRepositoryAgent().isConnectorItem(dataUrl) && OZ.safeSubstring(dataUrl, 0, 4).toLowerCase().equals("http")) {
              ResourceLoader.checkPath(dataUrl);
              StringRef cacheHolder = null;
              if (keepCache) {
                cacheHolder = new StringRef(null);
              }
              jsonText = this.documentView.getDataManager(this.reportName).getStringData(dataUrl, !ozServiceDataInfo.m_bGET, cacheHolder);
              if (keepCache && cacheHolder.value != null) {
                this.documentView.getRepositoryAgent().storeCachedItem(dataUrl, new ResourcePath(), OZByteArray.wrap((byte[])cacheHolder.value), false, true);
              }
            }
            else {
              final StringRef content = new StringRef(null);
              String error = null;
              try {
                pathHolder.value = dataUrl;
                this.documentView.getRepositoryAgent().loadItem(pathHolder, content, false);
                dataUrl = (String)pathHolder.value;
              }
              catch (Throwable t4) {
                BarcodeException.printStackTrace_Debug(t4);
                error = t4.getMessage();
              }
              if (content.value == null) {
                throw new IOException(this.errorMessage(dataUrl, "error in json data", error));
              }
              // Repository items are decoded with the info's charset.
              jsonText = Tokenizer.decodeString(((OZByteArray)content.value).array(), ((OZByteArray)content.value).length(), ozjsonDataInfo.m_strCharSet);
            }
          }
          catch (Exception ex2) {
            BarcodeException.printStackTrace_Debug(ex2);
            throw new IOException("error in json data " + ex2.getMessage());
          }
          OZDataManager.makeIDataModuleFromJSONData(ozjsonDataInfo, jsonText, moduleData);
        }
        else if (ozServiceDataInfo.getDataFormat() == 3) {
          final OZXMLDataInfo ozxmlDataInfo = (OZXMLDataInfo)ozServiceDataInfo;
          OZXPath path2;
          try {
            if (ozServiceDataInfo.m_nType == 3) {
              path2 = OZXPathFactory.createXPathDocument(Base64Encoder2.decode(ozServiceDataInfo.m_strURL));
            }
            else if (inline != 0) {
              dataUrl = oz.client.cache2.RepositoryAgent.decodeOzZipText(dataUrl);
              // Empty inline XML leaves no document and is logged.
              if (OZ.isNullOrEmptyText(dataUrl)) {
                path2 = null;
                OZ.SEND_DEBUG("error in xml data");
              }
              else {
                try {
                  path2 = OZXPathFactory.createXPathDocument(new StringReader(dataUrl));
                }
                catch (BarcodeException ex) {
                  throw ex;
                }
                catch (Exception ex3) {
                  throw ex3;
                }
              }
            }
            else if (OZ.isNullOrEmptyText(dataUrl)) {
              path2 = null;
              OZ.SEND_DEBUG("error in xml data");
            }
            else if (!this.documentView.getRepositoryAgent().isConnectorItem(dataUrl) && OZ.safeSubstring(dataUrl, 0, 4).toLowerCase().equals("http")) {
              ResourceLoader.checkPath(dataUrl);
              StringRef cacheHolder = null;
              if (keepCache) {
                cacheHolder = new StringRef(null);
              }
              path2 = this.documentView.getDataManager(this.reportName).getXMLData(dataUrl, !ozServiceDataInfo.m_bGET, cacheHolder);
              if (keepCache && cacheHolder.value != null) {
                this.documentView.getRepositoryAgent().storeCachedItem(dataUrl, new ResourcePath(), OZByteArray.wrap((byte[])cacheHolder.value), false, true);
              }
            }
            else {
              final StringRef content = new StringRef(null);
              String error = null;
              try {
                pathHolder.value = dataUrl;
                this.documentView.getRepositoryAgent().loadItem(pathHolder, content, false);
                dataUrl = (String)pathHolder.value;
              }
              catch (Throwable t5) {
                BarcodeException.printStackTrace_Debug(t5);
                error = t5.getMessage();
              }
              if (content.value == null) {
                throw new IOException(this.errorMessage(dataUrl, "error in xml data", error));
              }
              path2 = OZXPathFactory.createXPathDocument(((OZByteArray)content.value).array());
            }
          }
          catch (Exception ex4) {
            BarcodeException.printStackTrace_Debug(ex4);
            throw new IOException("error in xml data " + ex4.getMessage());
          }
          // Format codes other than 1, 2 and 3 add nothing.
          OZDataManager.makeIDataModuleFromXMLDataService(ozxmlDataInfo, path2, moduleData);
        }
      }
      // Every data set without cell data gets an empty section before the module is built.
      for (int n13 = 0; n13 < moduleData.getDataSetCount(); ++n13) {
        final DataSetDefinition dataSetDef = moduleData.getDataSet(n13);
        if (dataSetDef.getCellDataCount() < 1) {
          final BorderSet dataSetInfo = dataSetDef.getBorderSet();
          final DataSetWriter emptyData = new DataSetWriter();
          emptyData.setFieldSet(dataSetInfo);
          emptyData.setOutput(moduleData.getBuffer());
          emptyData.setRawMode(false);
          emptyData.begin();
          dataSetDef.addDataSet(emptyData.getSection());
        }
      }
      dataModule = ProtocolFactory.create(1);
      new TableBuilder(moduleData, dataModule).build();
      dataModule.initView(moduleData);
    }
    return dataModule;
  }
  
  /**
   * Replaces each "#OZFormParam.<name>#" with the report's form parameter value; without a report
   * the text comes back unchanged. Example: "q?id=#OZFormParam.id#" with id 7 gives "q?id=7".
   */
  private String replaceFormParams(String s) {
    if (this.report == null) {
      return s;
    }
    final ParamList formParams = this.report.getSourceMap();
    final String string = "#OZFormParam.";
    int n = 0;
    int index;
    while ((index = s.indexOf(string, n)) != -1) {
      final int index2 = s.indexOf("#", index + 1);
      // A marker with no closing '#' ends the scan.
      if (index2 == -1) {
        break;
      }
      final String substring = s.substring(index + string.length(), index2);
      final StringRef value = new StringRef("");
      if (formParams.lookup(substring, value)) {
        s = OZ.replaceText(s, string + substring + "#", (String)value.value);
        // Scanning resumes after the inserted value, so a value that contains a marker is not
        // expanded again; replaceText also replaces any later copy of the same marker.
        n = index + ((String)value.value).length();
      }
      else {
        // An unknown name stays in place, and scanning resumes at its closing '#'.
        n = index2;
      }
    }
    return s;
  }
  
  /**
   * Reads a whole item through the agent from its start; the options' visible flag is passed as
   * the last load flag.
   */
  private byte[] fetchBytes(final String s) throws IOException {
    final StringRef content = new StringRef(null);
    final StringRef pathHolder = new StringRef(s);
    this.documentView.getRepositoryAgent().loadItemWithFlagsStream(pathHolder, content, false, false, this.reportOptions.isVisible());
    final CJDataInputStream cjDataInputStream = (CJDataInputStream)content.value;
    cjDataInputStream.reset();
    return cjDataInputStream.readToEnd();
  }
  
  /**
   * Parses a header, footer or alternative template under the given base name, with an empty
   * global script and resource. The data manager's JS handler captured before parsing is set again
   * afterwards, and appHost.parsing is true only during the parse.
   */
  private ShapeDocument parseReport(final byte[] array, final String baseName) throws IOException {
    final String scriptLanguage = this.documentView.peekPendingResult().getViewerOptions().getViewerScript();
    final Observer jsHandler = this.documentView.getDataManager(this.reportName).GetJSHandler();
    final ReportTemplateParser parser = this.createParser(scriptLanguage, baseName, "", "");
    this.appHost.parsing = true;
    final ShapeDocument parsedReport = parser.parse(array, array.length - 1);
    this.appHost.parsing = false;
    if (jsHandler != null) {
      this.documentView.getDataManager(this.reportName).SetJSHandler(jsHandler);
    }
    return parsedReport;
  }
  
  /**
   * Adds option n when the name appears in the text, and removes it when the character before its
   * first match is '!'. Example: "!abc" removes, "abc" adds, and an absent name leaves the option
   * alone.
   */
  private void applyCompatOption(final String str, final String str2, final int n) {
    final int index = str.indexOf(str2);
    if (index >= 0) {
      if (index > 0 && OZ.safeSubstring(str, index - 1, 1).equals("!")) {
        this.report.settings.removeOption(n);
      }
      else {
        this.report.settings.addOption(n);
      }
    }
  }
  
  /**
   * Installs the header band from the other document's first layout into every layout of this
   * report except type 300, replacing any header already there, then merges the document, styles
   * and attributes using the current parameters.
   */
  public void mergeHeaderReport(final ShapeDocument ag) throws IOException {
    final ShapeLayout headerBand = (ShapeLayout)ag.getLayouts().get(0);
    final int count = this.report.getLayouts().size();
    // Without a header band in the other document, only the merges below run.
    if (headerBand.getHeaderBand() != null) {
      for (int i = 0; i < count; ++i) {
        final ShapeLayout band = (ShapeLayout)this.report.getLayouts().get(i);
        if (band.getTypeCode() != 300) {
          if (band.getHeaderBand() != null) {
            band.removeChild(band.getHeaderBand());
          }
          final BaseBand header = headerBand.getHeaderBand();
          header.attachTo(this.report);
          header.setParent(band);
          band.addBand((ShapeComponent)header);
        }
      }
    }
    this.report.mergeDocument(ag, this.reportOptions.getParameters());
    this.report.setReportType(this.report.getReportType());
    this.report.mergeStyles(ag);
    this.report.mergeAttributes(ag);
  }
  
  /**
   * Same as mergeHeaderReport for the footer band.
   */
  public void mergeFooterReport(final ShapeDocument ag) throws IOException {
    final ShapeLayout footerBand = (ShapeLayout)ag.getLayouts().get(0);
    final int count = this.report.getLayouts().size();
    if (footerBand.getFooterBand() != null) {
      for (int i = 0; i < count; ++i) {
        final ShapeLayout band = (ShapeLayout)this.report.getLayouts().get(i);
        if (band.getTypeCode() != 300) {
          if (band.getFooterBand() != null) {
            band.removeChild(band.getFooterBand());
          }
          final BaseBand footer = footerBand.getFooterBand();
          footer.attachTo(this.report);
          footer.setParent(band);
          band.addBand((ShapeComponent)footer);
        }
      }
    }
    this.report.mergeDocument(ag, this.reportOptions.getParameters());
    this.report.setReportType(this.report.getReportType());
    this.report.mergeStyles(ag);
    this.report.mergeAttributes(ag);
  }
  
  /**
   * Flag bit 1 replaces matching layouts through mergeFrom, which returns the replaced names; bit
   * 0, or flags 0, copies bindings from every other layout into each layout not replaced. Example:
   * flags 3 replaces first, then copies bindings among the rest; flags 2 only replaces.
   */
  public void mergeBands(final ShapeDocument ag, final int n) {
    final int count = this.report.getLayouts().size();
    StringMap replaced = null;
    if ((n >>> 1 & 0x1) == 0x1) {
      replaced = this.report.mergeFrom(ag);
    }
    if (n == 0 || (n >>> 0 & 0x1) == 0x1) {
      for (int i = 0; i < count; ++i) {
        final ShapeLayout band = (ShapeLayout)this.report.getLayouts().get(i);
        if (replaced == null || !replaced.containsKey(band.getName())) {
          final int otherCount = ag.getLayouts().size();
          for (int j = 0; j < otherCount; ++j) {
            final ShapeLayout otherBand = (ShapeLayout)ag.getLayouts().get(j);
            if (replaced == null || !replaced.containsKey(otherBand.getName())) {
              band.copyBindings(otherBand);
            }
          }
        }
      }
    }
  }
  
  /**
   * Appends fields of the second set whose names the first lacks; on a name clash the first set's
   * field is kept.
   */
  private void mergeFields(final OZDataSet set, final OZDataSet set2) {
    final int count = set.getFieldList().size();
    final int otherCount = set2.getFieldList().size();
    final StringMap fields = new StringMap();
    for (int i = 0; i < count; ++i) {
      final OZField ozField = (OZField)set.getFieldList().get(i);
      fields.put(ozField.getName(), ozField);
    }
    for (int j = 0; j < otherCount; ++j) {
      final OZField ozField = (OZField)set2.getFieldList().get(j);
      if (!fields.containsKey(ozField.getName())) {
        set.getFieldList().add(ozField);
      }
    }
  }
  
  /**
   * Same-named data sets merge their fields; new ones are appended.
   */
  private void mergeDataSets(final OZServiceDataInfo ozServiceDataInfo, final OZServiceDataInfo ozServiceDataInfo2) {
    final StringMap sets = new StringMap();
    final int count = ozServiceDataInfo.m_pSets.size();
    for (int i = 0; i < count; ++i) {
      final OZDataSet set = (OZDataSet)ozServiceDataInfo.m_pSets.get(i);
      sets.put(set.getName(), set);
    }
    final int otherCount = ozServiceDataInfo2.m_pSets.size();
    for (int j = 0; j < otherCount; ++j) {
      final OZDataSet set2 = (OZDataSet)ozServiceDataInfo2.m_pSets.get(j);
      if (sets.containsKey(set2.getName())) {
        this.mergeFields((OZDataSet)sets.get(set2.getName()), set2);
      }
      else {
        ozServiceDataInfo.m_pSets.add(set2);
      }
    }
  }
  
  /**
   * Merges another definition into the target: data sets by name, service infos into a fresh list
   * (the target's first, then the other's), then output field groups.
   */
  private void mergeDataSources(final ServiceDescriptor target, final ServiceDescriptor other) {
    final StringMap sets = new StringMap();
    final int count = target.dataSets.size();
    for (int i = 0; i < count; ++i) {
      final OZDataSet set = (OZDataSet)target.dataSets.get(i);
      sets.put(set.getName(), set);
    }
    final int otherCount = other.dataSets.size();
    for (int j = 0; j < otherCount; ++j) {
      final OZDataSet set2 = (OZDataSet)other.dataSets.get(j);
      if (sets.containsKey(set2.getName())) {
        this.mergeFields((OZDataSet)sets.get(set2.getName()), set2);
      }
      else {
        target.dataSets.add(set2);
      }
    }
    final ObjectList serviceInfos = new ObjectList(OZServiceDataInfo.class);
    this.mergeServiceInfos(serviceInfos, target.serviceInfos);
    this.mergeServiceInfos(serviceInfos, other.serviceInfos);
    target.serviceInfos = serviceInfos;
    this.mergeFieldMaps(target, other);
  }
  
  /**
   * Two infos merge when their URLs match exactly and both are CSV, both XML or both JSON;
   * otherwise the added one is appended. The target's own infos are merged into an empty list
   * first, so duplicates within it merge too.
   */
  private void mergeServiceInfos(final ObjectList target, final ObjectList added) {
    final int count = added.size();
    for (int i = 0; i < count; ++i) {
      final OZServiceDataInfo ozServiceDataInfo = (OZServiceDataInfo)added.get(i);
      boolean merged = false;
      final int targetCount = target.size();
      for (int j = 0; !merged && j < targetCount; ++j) {
        final OZServiceDataInfo ozServiceDataInfo2 = (OZServiceDataInfo)target.get(j);
        if (ozServiceDataInfo2.m_strURL.equals(ozServiceDataInfo.m_strURL) && (ozServiceDataInfo instanceof OZCSVDataInfo && ozServiceDataInfo2 instanceof OZCSVDataInfo || ozServiceDataInfo instanceof OZXMLDataInfo && ozServiceDataInfo2 instanceof OZXMLDataInfo || ozServiceDataInfo instanceof OZJSONDataInfo && ozServiceDataInfo2 instanceof OZJSONDataInfo)) {
          merged = true;
          this.mergeDataSets(ozServiceDataInfo2, ozServiceDataInfo);
        }
      }
      if (!merged) {
        target.add(ozServiceDataInfo);
      }
    }
  }
  
  /**
   * Matches definitions by their data info name; matches merge, and new ones are appended to this
   * report's list, which lengthens the list the data step builds modules for.
   */
  public void mergeDataStores(final ShapeDocument ag) {
    final int count = this.report.getFormDefinitions().size();
    final StringMap sources = new StringMap();
    for (int i = 0; i < count; ++i) {
      final ServiceDescriptor source = (ServiceDescriptor)this.report.getFormDefinitions().get(i);
      sources.put(source.getOdiName(), source);
    }
    final int otherCount = ag.getFormDefinitions().size();
    for (int j = 0; j < otherCount; ++j) {
      final ServiceDescriptor source = (ServiceDescriptor)ag.getFormDefinitions().get(j);
      if (sources.containsKey(source.getOdiName())) {
        this.mergeDataSources((ServiceDescriptor)sources.get(source.getOdiName()), source);
      }
      else {
        this.report.getFormDefinitions().add(source);
      }
    }
  }
  
  /**
   * Order: bands by flags, data stores, the document with the current parameters, then styles,
   * entries, links, labels, attributes and values.
   */
  public void mergeAlternativeReport(final ShapeDocument ag, final int n) throws IOException {
    this.mergeBands(ag, n);
    this.mergeDataStores(ag);
    this.report.mergeDocument(ag, this.reportOptions.getParameters());
    this.report.mergeStyles(ag);
    this.report.mergeEntries(ag);
    this.report.mergeLinks(ag);
    this.report.mergeLabels(ag);
    this.report.mergeAttributes(ag);
    this.report.mergeValues(ag);
  }
  
  /**
   * Takes this report's settings and viewer options from a new context.
   */
  public void setOptions(final ViewerContext aj) {
    this.reportOptions = aj.getReportSettings(this.reportName);
    this.viewerSettings = aj.getViewerOptions();
  }
  
  /**
   * Changes the report index and its settings but leaves the viewer options; index 0 makes the
   * loader act as the main report.
   */
  public void setOptions(final ViewerContext aj, final int reportIndex) {
    this.reportIndex = reportIndex;
    this.reportOptions = aj.getReportSettings(this.reportName);
  }
  
  /**
   * Matches option names case-insensitively anywhere in the text. For most names "!name" clears
   * its bit and "name" sets it; since "!name" also contains "name", the negated form wins when
   * both appear. A few names only clear, one is reversed, and a few act outside the bit fields.
   */
  public void applyCompatibilityOptions(final String str) {
    final String lowerCase = str.toLowerCase();
    if (lowerCase.indexOf("label_wordwrap_over_51") >= 0) {
      if (lowerCase.indexOf("!label_wordwrap_over_51") >= 0) {
        this.report.settings.compatibilityFlags &= ~2;
      }
      else {
        this.report.settings.compatibilityFlags |= 0x2;
      }
    }
    if (lowerCase.indexOf("label_drawstring_spacing_50") >= 0) {
      if (lowerCase.indexOf("!label_drawstring_spacing_50") >= 0) {
        this.report.settings.compatibilityFlags &= ~1;
      }
      else {
        this.report.settings.compatibilityFlags |= 0x1;
      }
    }
    if (lowerCase.indexOf("label_drawhtml_over_50") >= 0) {
      if (lowerCase.indexOf("!label_drawhtml_over_50") >= 0) {
        this.report.settings.compatibilityFlags &= ~0x10;
      }
      else {
        this.report.settings.compatibilityFlags |= 0x10;
      }
    }
    // These three only clear their bit; there is no negated form.
    if (lowerCase.indexOf("label_drawhtml_fontsize_50") >= 0) {
      this.report.settings.compatibilityFlags &= ~0x200;
    }
    if (lowerCase.indexOf("trim_htmllabel_50") >= 0) {
      this.report.settings.compatibilityFlags &= ~0x400;
    }
    if (lowerCase.indexOf("export_keep_htmllabel_text") >= 0) {
      this.report.settings.compatibilityFlags &= ~0x1000;
    }
    if (lowerCase.indexOf("label_drawstring_underline_over_60") >= 0) {
      if (lowerCase.indexOf("!label_drawstring_underline_over_60") >= 0) {
        this.report.settings.compatibilityFlags &= ~8;
      }
      else {
        this.report.settings.compatibilityFlags |= 0x8;
      }
    }
    if (lowerCase.indexOf("label_numberformat_minus_over_51") >= 0) {
      if (lowerCase.indexOf("!label_numberformat_minus_over_51") >= 0) {
        this.report.settings.compatibilityFlags &= ~4;
      }
      else {
        this.report.settings.compatibilityFlags |= 0x4;
      }
    }
    if (lowerCase.indexOf("input_rendering_over_70") >= 0) {
      if (lowerCase.indexOf("!input_rendering_over_70") >= 0) {
        this.report.settings.optionBits &= ~2;
      }
      else {
        this.report.settings.optionBits |= 0x2;
      }
    }
    if (lowerCase.indexOf("input_combobox_type_over_70") >= 0) {
      if (lowerCase.indexOf("!input_combobox_type_over_70") >= 0) {
        this.report.settings.optionBits &= ~4;
      }
      else {
        this.report.settings.optionBits |= 0x4;
      }
    }
    if (lowerCase.indexOf("input_toolbar_button_type_over_70") >= 0) {
      if (lowerCase.indexOf("!input_toolbar_button_type_over_70") >= 0) {
        this.report.settings.optionBits &= ~8;
      }
      else {
        this.report.settings.optionBits |= 0x8;
      }
    }
    if (lowerCase.indexOf("input_combobox_type_over_70") >= 0) {
      if (lowerCase.indexOf("!input_combobox_type_over_70") >= 0) {
        this.report.settings.optionBits &= ~4;
      }
      else {
        this.report.settings.optionBits |= 0x4;
      }
    }
    if (lowerCase.indexOf("input_toolbar_button_type_over_70") >= 0) {
      if (lowerCase.indexOf("!input_toolbar_button_type_over_70") >= 0) {
        this.report.settings.optionBits &= ~8;
      }
      else {
        this.report.settings.optionBits |= 0x8;
      }
    }
    if (lowerCase.indexOf("2dbarcode_draw_over_70") >= 0) {
      if (lowerCase.indexOf("!2dbarcode_draw_over_70") >= 0) {
        this.report.settings.compatibilityFlags &= ~0x20;
      }
      else {
        this.report.settings.compatibilityFlags |= 0x20;
      }
    }
    if (lowerCase.indexOf("label_drawstring_center_position_70") >= 0) {
      if (lowerCase.indexOf("!label_drawstring_center_position_70") >= 0) {
        this.report.settings.compatibilityFlags &= ~0x40;
      }
      else {
        this.report.settings.compatibilityFlags |= 0x40;
      }
    }
    if (lowerCase.indexOf("label_drawstring_kerning_over_70") >= 0) {
      if (lowerCase.indexOf("!label_drawstring_kerning_over_70") >= 0) {
        this.report.settings.compatibilityFlags &= ~0x80;
      }
      else {
        this.report.settings.compatibilityFlags |= 0x80;
      }
    }
    // Reversed: the negated form sets bit 0x100 and the plain name clears it.
    if (lowerCase.indexOf("chart_prevent_overlapping_data_label_over_80") >= 0) {
      if (lowerCase.indexOf("!chart_prevent_overlapping_data_label_over_80") >= 0) {
        this.report.settings.compatibilityFlags |= 0x100;
      }
      else {
        this.report.settings.compatibilityFlags &= ~0x100;
      }
    }
    // Read by runSdmScript and passed to its script container.
    if (lowerCase.indexOf("sdmmaker_ignore_type") >= 0) {
      this.report.settings.ignoreSdmType = true;
    }
    if (lowerCase.indexOf("button_flatstyle_mouseover_over_70") >= 0) {
      if (lowerCase.indexOf("!button_flatstyle_mouseover_over_70") >= 0) {
        this.report.settings.optionBits &= ~0x200;
      }
      else {
        this.report.settings.optionBits |= 0x200;
      }
    }
    if (lowerCase.indexOf("disable_readyonly_text_over_70") >= 0) {
      if (lowerCase.indexOf("!disable_readyonly_text_over_70") >= 0) {
        this.report.settings.optionBits &= ~0x400;
      }
      else {
        this.report.settings.optionBits |= 0x400;
      }
    }
    if (lowerCase.indexOf("ignore_textbox_verticalmargin_over_70") >= 0) {
      if (lowerCase.indexOf("!ignore_textbox_verticalmargin_over_70") >= 0) {
        this.report.settings.optionBits &= ~0x800;
      }
      else {
        this.report.settings.optionBits |= 0x800;
      }
    }
    if (lowerCase.indexOf("label_drawstring_fixed_line_thickness_80") >= 0) {
      if (lowerCase.indexOf("!label_drawstring_fixed_line_thickness_80") >= 0) {
        this.report.settings.compatibilityFlags &= ~0x4000;
      }
      else {
        this.report.settings.compatibilityFlags |= 0x4000;
      }
    }
    // These two go through the settings' option set rather than the bit fields.
    this.applyCompatOption(lowerCase, "disable_readonly_voicerecorder_over_80", 4096);
    this.applyCompatOption(lowerCase, "disable_readonly_attachmentbutton_over_80", 65536);
    // Only the negated form acts; the plain name changes nothing.
    if (lowerCase.indexOf("!no_line_start_end_over_60") >= 0) {
      this.report.settings.lineStartEnd = false;
    }
    // Switches a global HTML setting, which affects every report, not just this one.
    if (lowerCase.indexOf("html_widespace_51") >= 0) {
      app.html.tree.HtmlValues.useWideSpace51();
    }
    if (lowerCase.indexOf("hide_1dbarcode_checksum_character") >= 0) {
      if (lowerCase.indexOf("!hide_1dbarcode_checksum_character") >= 0) {
        this.report.settings.compatibilityFlags &= ~0x10000;
      }
      else {
        this.report.settings.compatibilityFlags |= 0x10000;
      }
    }
    if (lowerCase.indexOf("subreportband_show_mainpageheaderfooter_when_forcenewpage") >= 0) {
      if (lowerCase.indexOf("!subreportband_show_mainpageheaderfooter_when_forcenewpage") >= 0) {
        this.report.settings.compatibilityFlags &= ~0x20000;
      }
      else {
        this.report.settings.compatibilityFlags |= 0x20000;
      }
    }
    if (lowerCase.indexOf("label_wordwrap_nonasciiword") >= 0) {
      if (lowerCase.indexOf("!label_wordwrap_nonasciiword") >= 0) {
        this.report.settings.compatibilityFlags &= ~0x40000;
      }
      else {
        this.report.settings.compatibilityFlags |= 0x40000;
      }
    }
    if (lowerCase.indexOf("barcode_draw_pdf417_80") >= 0) {
      if (lowerCase.indexOf("!barcode_draw_pdf417_80") >= 0) {
        this.report.settings.compatibilityFlags &= ~0x80000;
      }
      else {
        this.report.settings.compatibilityFlags |= 0x80000;
      }
    }
    if (lowerCase.indexOf("label_drawhtml_as_component") >= 0) {
      if (lowerCase.indexOf("!label_drawhtml_as_component") >= 0) {
        this.report.settings.compatibilityFlags &= ~0x100000;
      }
      else {
        this.report.settings.compatibilityFlags |= 0x100000;
      }
    }
    if (lowerCase.indexOf("alternativereport_replace_designmode_band_only") >= 0) {
      if (lowerCase.indexOf("!alternativereport_replace_designmode_band_only") >= 0) {
        this.report.settings.compatibilityFlags &= ~0x200000;
      }
      else {
        this.report.settings.compatibilityFlags |= 0x200000;
      }
    }
    if (lowerCase.indexOf("label_numberformat_zero_over_51") >= 0) {
      if (lowerCase.indexOf("!label_numberformat_zero_over_51") >= 0) {
        this.report.settings.compatibilityFlags &= ~0x800000;
      }
      else {
        this.report.settings.compatibilityFlags |= 0x800000;
      }
    }
    if (lowerCase.indexOf("export_excel_ignore_margin") >= 0) {
      if (lowerCase.indexOf("!export_excel_ignore_margin") >= 0) {
        // Clears only bit 0x1000000, the bit the plain form sets.
        this.report.settings.compatibilityFlags &= 0xFEFFFFFF;
      }
      else {
        this.report.settings.compatibilityFlags |= 0x1000000;
      }
    }
  }
  
  /**
   * Applies compatibility text, font mode, page gap, font size and row height from the viewer
   * options. A positive gap shows page gaps, a negative one hides them, and zero keeps the
   * report's setting; -1 leaves font size or row height unchanged.
   */
  public void applyViewerOptions() {
    this.applyCompatibilityOptions(this.documentView.peekPendingResult().getViewerOptions().getPassword());
    this.report.settings.fontMode = this.documentView.peekPendingResult().getViewerOptions().getFontMode();
    if (this.documentView.peekPendingResult().getViewerOptions().getPageGap() > 0) {
      this.report.settings.pageGapShown = true;
    }
    else if (this.documentView.peekPendingResult().getViewerOptions().getPageGap() < 0) {
      this.report.settings.pageGapShown = false;
    }
    if (this.documentView.peekPendingResult().getViewerOptions().getDpi() != -1) {
      this.report.settings.setFontSize(this.documentView.peekPendingResult().getViewerOptions().getDpi());
    }
    if (this.documentView.peekPendingResult().getViewerOptions().getResolution() != -1) {
      this.report.settings.setRowHeight(this.documentView.peekPendingResult().getViewerOptions().getResolution());
    }
  }
  
  /**
   * Parses a list of alternative reports, either an array or an object holding one under
   * "alternativereport". Each item needs "reportname" and "option". Every fetched template, null
   * included, is appended with its flags so cached reloads can merge it again; an IOException
   * skips that item.
   */
  public void loadAlternativeReports(final String s) {
    FormNode root = new FormParser(s).parse();
    if (root.getType() == 1) {
      final FormNode alternatives = ((AttributeMap)root).get("alternativereport");
      if (alternatives != null && alternatives.getType() == 2) {
        root = alternatives;
      }
    }
    if (root.getType() == 2) {
      final int count = ((FormArray)root).size();
      for (int i = 0; i < count; ++i) {
        final FormNode item = ((FormArray)root).get(i);
        final String reportPath = ((AttributeMap)item).get("reportname").getValue();
        final String option = ((AttributeMap)item).get("option").getValue();
        // bit 0: replace bands, bit 1: replace report
        int flags = 0;
        final String lowerCase = option.toLowerCase();
        // Each word toggles its bit from zero, so an option "band,report" gives 3.
        if (lowerCase.indexOf("band") != -1) {
          flags ^= 0x1;
        }
        if (lowerCase.indexOf("report") != -1) {
          flags ^= 0x2;
        }
        String folder = "";
        String path;
        if (!this.reportOptions.isNormalizePaths()) {
          path = reportPath;
        }
        else {
          final int lastIndex = reportPath.lastIndexOf(47);
          if (lastIndex > -1) {
            path = OZ.substringFrom(reportPath, lastIndex + 1);
            if (lastIndex != 0) {
              folder = OZ.safeSubstring(reportPath, 0, lastIndex);
              if (folder.charAt(0) != '/' && -1 == folder.indexOf("http://")) {
                folder = "/" + folder;
              }
            }
          }
          else {
            path = reportPath;
          }
          if (path.indexOf(".xml") != -1) {
            path = OZ.replaceText(path, ".xml", ".ozr");
          }
        }
        final int separator = ConsoleUtil.lastSeparator(path);
        String fileName;
        if (separator != 0) {
          fileName = OZ.substringFrom(path, separator + 1);
        }
        else {
          fileName = path;
        }
        // A file name without any '.' gets ".ozr".
        if (fileName.lastIndexOf(46) == -1) {
          fileName = fileName + ".ozr";
        }
        try {
          String location;
          // Server, servlet and package sources fetch from the folder-joined path; others resolve
          // the path as a local file.
          if (this.sourceType != 1 && this.sourceType != 2 && this.sourceType != 6) {
            location = this.resolveLocalPath(path, fileName, false);
          }
          else {
            location = ResourcePath.joinPath(folder, fileName);
          }
          final byte[] bytes = this.fetchBytes(location);
          this.dataModules.add(bytes);
          this.scriptFlags.add(flags);
          if (bytes != null) {
            this.mergeAlternativeReport(this.parseReport(bytes, "OZScriptA"), flags);
          }
        }
        catch (IOException ex) {
          ex.printStackTrace();
        }
      }
    }
  }
  
  /**
   * Merges output field groups of another definition into the target. A group missing from the
   * target is shared by reference. A group both hold is skipped when its name is a data set that
   * service infos with different URLs both define; otherwise the other group's fields missing by
   * name are appended as copies.
   */
  private void mergeFieldMaps(final ServiceDescriptor target, final ServiceDescriptor other) {
    ObjectList sharedSetNames = null;
    for (final String s : (Set<String>)other.outputs.keySet()) {
      if (target.outputs.containsKey(s)) {
        // The shared set names are collected once, on the first group name both maps hold.
        if (sharedSetNames == null) {
          sharedSetNames = new ObjectList(String.class);
          final int n = target.serviceInfos.size();
          final int n2 = other.serviceInfos.size();
          for (int n3 = 0; n3 < n; ++n3) {
            for (int n4 = 0; n4 < n2; ++n4) {
              this.collectSharedSetNames((OZServiceDataInfo)target.serviceInfos.get(n3), (OZServiceDataInfo)other.serviceInfos.get(n4), sharedSetNames);
            }
          }
        }
        if (sharedSetNames.indexOf(s) >= 0) {
          continue;
        }
        final ColumnSpec targetGroup = (ColumnSpec)target.outputs.get(s);
        final ColumnSpec otherGroup = (ColumnSpec)other.outputs.get(s);
        // A null group on either side is skipped.
        if (targetGroup == null || otherGroup == null) {
          continue;
        }
        final ObjectList fieldNames = new ObjectList(String.class);
        final int l = targetGroup.getChildren().size();
        for (int i = 0; i < l; ++i) {
          fieldNames.add(((PropertyValue)targetGroup.getChildren().get(i)).getName());
        }
        final int l2 = otherGroup.getChildren().size();
        for (int j = 0; j < l2; ++j) {
          final PropertyValue field = (PropertyValue)otherGroup.getChildren().get(j);
          if (fieldNames.indexOf(field.getName()) < 0) {
            targetGroup.getChildren().add(new PropertyValue(field));
          }
        }
      }
      else {
        target.outputs.put(s, other.outputs.get(s));
      }
    }
  }
  
  /**
   * Adds each data-set name defined by both infos, unless their URLs match ignoring case; a name
   * can be added more than once.
   */
  private void collectSharedSetNames(final OZServiceDataInfo ozServiceDataInfo, final OZServiceDataInfo ozServiceDataInfo2, final ObjectList names) {
    if (ozServiceDataInfo.m_strURL.equalsIgnoreCase(ozServiceDataInfo2.m_strURL)) {
      return;
    }
    final int count = ozServiceDataInfo.m_pSets.size();
    final int otherCount = ozServiceDataInfo2.m_pSets.size();
    for (int i = 0; i < count; ++i) {
      final OZDataSet set = (OZDataSet)ozServiceDataInfo.m_pSets.get(i);
      for (int j = 0; j < otherCount; ++j) {
        final OZDataSet set2 = (OZDataSet)ozServiceDataInfo2.m_pSets.get(j);
        if (set.getName().equals(set2.getName())) {
          names.add(set.getName());
        }
      }
    }
  }
  
  // rethrows a checked exception without declaring it
  private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
    // T is inferred as an unchecked type at the call site, so no throws clause is needed while the
    // original exception object is rethrown unchanged; the RuntimeException return type only lets
    // callers write "throw sneakyThrow(...)".
    throw (T)thrown;
  }

  /** the report comes from a package file (repository_agent.ozp.file_path set), not from the server */
  private boolean isFromOzp() {
    return !OZ.isNullOrEmpty(this.reportOptions.getOzpFilePath());
  }

  /** an http(s) address, which takes a long query as a post */
  private static boolean isHttpUrl(final String url) {
    // The prefix test ignores case.
    final String lower = url.toLowerCase();
    return lower.startsWith("http://") || lower.startsWith("https://");
  }
}
