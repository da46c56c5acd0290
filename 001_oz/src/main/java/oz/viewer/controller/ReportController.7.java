package oz.viewer.controller;
import java.awt.Graphics2D;
import java.awt.event.ComponentListener;
import java.io.IOException;
import java.util.Map;
import java.util.Set;
import javax.swing.JApplet;
import javax.swing.JFrame;

import app.core.ErrorState;
import app.core.IntPoint;
import app.core.OZ;
import app.core.ObjectList;
import app.core.StringMap;
import app.core.StringRef;
import oz.cframework.cp.io.Environment;
import oz.client.DefaultImageService;
import oz.client.Point2;
import oz.client.data.EditableDataSet;
import oz.client.data.FormParamSource;
import oz.client.data.SortableDataSet;
import app.client.shape.ControlList;
import app.client.shape.ReportPage;
import app.client.shape.ServiceDescriptor;
import app.client.shape.ShapeDocument;
import oz.export.braillelayout.LineLayout;
import oz.main.HostApplet;
import oz.main.OZReportApplet;
import oz.notify.OZNotifyListener;
import oz.datamodule.ParamList;
import oz.util.TextBuffer;
import oz.text.form.AttributeMap;
import oz.text.form.FormNode;
import oz.text.form.FormParser;
import oz.viewer.app.SessionDirectories;
import oz.viewer.app.VersionInfo;
import oz.viewer.bridge.AppletBridge;
import oz.viewer.bridge.ErrorLogger;
import oz.viewer.settings.SettingsApplier;
import oz.viewer.params.ParamMap;
import oz.viewer.settings2.ViewerContext;
import oz.viewer.f.commands.PlaceholderResolver;
import oz.viewer.document.DocumentView;
import oz.viewer.layout.PageModel;
import oz.viewer.pages.PageCollection;
import oz.viewer.resource.ResourceCatalog;
import oz.viewer.settings2.ViewerSettings;
import oz.viewer.dialogs.NavigationDialog;
import oz.viewer.dialogs.PopupPanel;
import oz.viewer.dialogs.ProgressDialog;
import oz.viewer.dialogs.ReportPanel;
import oz.viewer.dialogs.SearchDialog;
import oz.viewer.dialogs.StopDialog;
import oz.viewer.form.MainMenu;
import oz.viewer.console.Exporter;
import oz.viewer.console.PageToolbar;
import oz.viewer.console.PenToolbar;
import oz.viewer.console.TreeView;
import oz.viewer.util.JsonObjectBuilder;
import oz.viewer.util.NumberUtil;
import oz.viewer.control.PageNavigator;
import oz.viewer.control.PageView;
import oz.viewer.control.ToolItem;

/**
 * Coordinates report display state, navigation, form parameter handling
 * and interaction with the host applet.
 */
public class ReportController implements ComponentListener {

	protected ControllerContext context = null;

	/** host applet */
	public JApplet applet;
	public JFrame frame;
	private VersionInfo appHelper;
	private SessionDirectories appContext;
	AppletBridge appletBridge;
	DocumentView pendingPage;

	private ResourceCatalog apiCache;

	/** menu panel. */
	public MainMenu menuBar;

	public NavigationDialog toolBar;
	public ProgressDialog headerBar;
	public StopDialog formPanel;
	public PageNavigator highlight;
	public ReportPanel busyDialog;

	public Exporter exportSettings;
	public TreeView p;

	public PageToolbar gridPanel;
	public PenToolbar exportDialog;

	private int busyCounter;
	/** page list, a collection of pages. */
	public PageCollection pageList;
	public PopupPanel commentPanel;

	public boolean autoRefresh;
	public boolean clearEnabled;

	public SearchDialog bookmarkPanel;

	/** busy flag. */
	public boolean busy;
	/** dirty flag. */
	public boolean dirty;

	private HostApplet hostApplet;

	public boolean closing;

	public SelectionState currentJob;

	public StringMap lastResult;

	private int layoutMode;

	public StringMap displayPrefs=new StringMap();

	public OZNotifyListener notifyListener;

	private final PlaceholderResolver dragHandler;
	private final DefaultImageService clientConnection;

	/**
	 * Does nothing when the layout has no sheets. Otherwise it builds a JSON array holding one
	 * formatted string per non-blank page, in row then column order.
	 */
	public void printBankbook() {
		DocumentView doc = getCurrentPage();
		LineLayout lineLayout = new LineLayout(doc.getPageLayout(), this, doc.getDocManager().getFieldDefinitions());

		if (doc.getPageLayout().getSheetCount(false) < 1) {
			return;
		}

		// [{...}, {...}, ...]
		TextBuffer json = new TextBuffer();
		boolean more = false;
		json.append("[");
		PageModel pageModel = doc.getPageLayout().getPageModel(false);
		int rowCount = pageModel.getRowCount();
		for (int i = 0; i < rowCount; i++) {
			int colCount = pageModel.getColumnCount(i);
			for (int j = 0; j < colCount; j++) {
				ReportPage bankBookPage = doc.getPageLayout().getPage(i, j, false);
				if (bankBookPage == null || bankBookPage.isBlank()) {
					continue;
				}
				if (more) {
					json.append(",");
				} else {
					more = true;
				}
				String str = lineLayout.format(bankBookPage);
				json.append(JsonObjectBuilder.toJsonValue(str));
			}
		}
		json.append("]");
		if (doc.getDocManager().getViewerOptions().isBankbookCommandEnabled()) {
			String commandName="OZBankBookPrintCommand";

			ObjectList args=new ObjectList(String.class);
			args.add(json.toString());

			// In mode 2 the command payload is logged instead of being sent to the applet. In
			// every other mode the applet must be an OZReportApplet or the cast fails.
			if(appContext.mode != 2) {
				OZReportApplet object=(OZReportApplet)applet;
				object.FireOZCommand(commandName, args);
			}else {
				ErrorLogger.log(args);
			}

		}
		if (doc.getDocManager().getViewerOptions().isEventNotifyEnabled()) {
			String actionName="BankbookPrint";
			JsonObjectBuilder builder=new JsonObjectBuilder();
			builder.put("reportname", getCurrentPage().getDocManager().getReportName());
			builder.put("pagecount", doc.getPageLayout().getPageCount(false));
			fireEvent(actionName,builder.toJsonString());
		}
	}

	public void setApplet(JApplet app) {
		applet = app;
		appletBridge = new AppletBridge(applet);
	}

	public void setHostApplet(HostApplet app) {
		hostApplet = app;
	}

	public HostApplet getHostApplet() {
		return hostApplet;
	}

	public void executeCommand(String commandName) {
		executeCommandAt(commandName, 0);
	}

	public void executeCommandAt(String commandName, int pageNum) {
		getCommandHandler().runCommand(commandName, pageNum);
	}

	/**
	 * Returns whatever code the command handler reports for the file command, without checking or
	 * translating it.
	 */
	public int executeFileCommand(String commandName, String filePath, String parameters) {
		int ret = getCommandHandler().runFileCommand(commandName, filePath, parameters);
		return ret;
	}

	/**
	 * Each command steps over hidden documents in its own direction until it finds a visible one
	 * or reaches an index with no view. That index is then shown, so it can be past either end of
	 * the page list. An unknown command shows index 0.
	 */
	public void navigateReport(String commandName) {
		int page_num_view = 0;
		if (commandName.equals("home_report")) {
			page_num_view = 0;
			PageView page = null;
			for (;;) {
				page = getPageView(page_num_view);
				if (page == null || !page.getDocument().isHidden())
					break;
				page_num_view++;
			}
		} else if (commandName.equals("prev_report")) {
			page_num_view = getCurrentPage().getIndex() - 1;
			PageView page = null;
			for (;;) {
				page = getPageView(page_num_view);
				if (page == null || !page.getDocument().isHidden())
					break;
				page_num_view--;
			}
		} else if (commandName.equals("next_report")) {
			page_num_view = getCurrentPage().getIndex() + 1;
			PageView page = null;
			for (;;) {
				page = getPageView(page_num_view);
				if (page == null || !page.getDocument().isHidden())
					break;
				page_num_view++;
			}
		} else if (commandName.equals("end_report")) {
			page_num_view = getReportCount() - 1;
			PageView page = null;
			for (;;) {
				page = getPageView(page_num_view);
				if (page == null || !page.getDocument().isHidden())
					break;
				page_num_view--;
			}
		}
		showReport(page_num_view, false, false, true);
		// After moving to another report, a visible exporter window is reloaded and set to the new
		// current page.
		if (getExporter().window.isVisible()) {
			int nCurPage = this.getCurrentPageIndex(false);
			getExporter().reset(true);
			getExporter().reload();
			getExporter().selectPage(nCurPage);
		}
	}

	/**
	 * Expects param to be a document id as an Integer and value to be a String array of at least
	 * six entries: method, group, user, last-viewed flag, merge flag and shape position. Both
	 * flags are true only for a case-insensitive "true". Returns 0 whether or not a matching
	 * document is found.
	 */
	private int applyFormParams(Object param, Object value) throws IOException {
		int pageAt = (Integer) param;
		String[] strValues = (String[]) value;
		String Method = strValues[0];
		String group = strValues[1];

		String user = strValues[2];
		boolean lastViewed = (OZ.compareIgnoreCase(strValues[3],
				"true") == 0);

		boolean bMerge = (OZ.compareIgnoreCase(strValues[4], "true") == 0);
		int nPos = OZ.parseIntLenient(strValues[5]);

		int nPage = -1;
		DocumentView doc = null;
		// Looks up the document by id rather than by position, so the id must match one currently
		// held in the page list; if none matches, nothing is reloaded.
		for (int i = 0; i < pageList.size(); i++) {
			DocumentView tempDoc;
			PageView page = pageList.get(i);
			tempDoc = page.getDocument();
			if (tempDoc.getId() == pageAt) {
				doc = tempDoc;
				break;
			}
		}
		if (doc == null)
			return 0;
		nPage = doc.getIndex();
		// The array's first entry is passed where reloadWithForm expects the command group
		// ("label", "report" or "data"), so any other value there makes the reload a no-op.
		reloadWithForm(nPage, Method, group, user, lastViewed, bMerge, nPos);
		return 0;
	}

	/**
	 * Builds viewer settings from the group and user configuration and applies them to the
	 * document. It fills gv with "name,param" keys and returns the parsed form source, but only
	 * when forms are enabled and the source parses to a type-1 node; otherwise it returns null.
	 */
	private AttributeMap loadFormData(DocumentView doc,int index,
			String group, String user, StringMap gv, String command) {

		AttributeMap rs=null;
		SettingsApplier settingsApplier=new SettingsApplier();
		ParamMap parameters = new ParamMap(null, appContext.getConfigSource());
		parameters.setSource(group, user);

		ViewerContext vctx=settingsApplier.apply(parameters);

		this.applySettings(doc, vctx.getSettings(), doc.getDocManager().getSettings());
		settingsApplier.applyProperties(doc.getDocManager().getProperties(), false);

		ErrorState e=new ErrorState(0);
		// A nonzero e.code after getValue is taken as a sign that the key was present, so the
		// milestone is set only then. The same ErrorState is reused for the participant lookup
		// below.
		String value=parameters.getValue("ozd.revision_milestone","", "",e);
		if(e.code!= 0) {
			int revision=NumberUtil.parseInt(value);
			doc.getDocManager().getRevisionInfo().setMilestone(revision);
		}

		{
			String elementValue=parameters.getValue("viewer.participant","", "",e);
			if(e.code!= 0) {
				doc.getDocManager().getViewerOptions().setParticipant(elementValue);

				// For report and data commands only the document-level participant is set; other
				// commands also push it to every shape.
				if(OZ.compareIgnoreCase(command,"report") == 0
				||OZ.compareIgnoreCase(command,"data") == 0) {

				}else {
					ControlList list=doc.getControls();
					for(int i=0;i<list.shapes.size();i++) {
						ShapeDocument shape=(ShapeDocument)list.shapes.elementAt(i);
						shape.setParticipant(elementValue);
					}
				}
			}
		}

		if (Environment.s_beForm && !OZ.isNullOrEmptyText(vctx.getShapeSettings("").getFormSource())) {
			String source=vctx.getShapeSettings("").getFormSource();
			FormParser parser = new FormParser(source);
			// A form source that fails to parse is ignored, and the method then returns null
			// instead of failing the reload.
			try {
				FormNode objVal=parser.parse();
				if(objVal.getType()==1)
					rs= (AttributeMap )objVal;
			}catch(Throwable t){
			}
		}

		ShapeDocument shapeDoc=(ShapeDocument)doc.getControls().shapes.get(index);
		ObjectList fieldList=shapeDoc.getFields();

		ParamList paramList=shapeDoc.getParams();

		if (vctx.getShapeSettings("").isDefaultParamsEnabled()) {
			vctx.getShapeSettings("").setDefaultParams(paramList);
		}
		// The initial parameters get their own copy of the shape's list, so later edits to the
		// settings do not change the shape's parameters.
		vctx.getShapeSettings("").setInitialParams(new ParamList(paramList));
		// apply formParam to every key
		ParamList plFormParam = vctx.getShapeSettings("").getFormParams();
		if (plFormParam != null) {
			// Each form parameter is written twice: once under "OZFormParam,<name>" and once under
			// "<field>,<name>" for every field. For example, two fields and one parameter p give
			// three keys.
			for (int at = 0, count = plFormParam.size(); at < count; at++) {
				gv.put(String.format("OZFormParam,%s", plFormParam.get(at).name),
						plFormParam.get(at).value);
				for (int i = 0; i < fieldList.size(); i++) {
					ServiceDescriptor field = (ServiceDescriptor) fieldList.elementAt(i);
					gv.put(String.format("%s,%s", field.getName(),
							plFormParam.get(at).name), plFormParam.get(at).value);
				}
			}
		}

		if(OZ.compareIgnoreCase(command,"report") == 0
		||OZ.compareIgnoreCase(command,"data") == 0) {
			String viewerScript=vctx.getViewerOptions().getViewerScript();
			if(!OZ.isNullOrEmptyText(viewerScript)) {
				doc.getDocManager().getViewerOptions().setViewerScript(viewerScript);
			}

			String docClass=vctx.getShapeSettings("").getDocClass();
			if(!OZ.isNullOrEmptyText(docClass)) {
				doc.getDocManager().getShapeSettings(shapeDoc.name).setDocClass(docClass);
			}
		}

		AttributeMap objValue=vctx.getViewerOptions().getFormValues();
		if(objValue!=null) {
			doc.getDocManager().getViewerOptions().setFormValues(objValue);
		}

		StringMap settings = vctx.getSettingsGroup("").getAll();
		// A setting is matched to a field by a case-insensitive name comparison. When that field
		// has an "OZParam" data set, the setting's parameters are reset to that set's keys with
		// empty values, and then the setting's current parameters are copied into gv under
		// "<setting key>,<param>".
		for (String key : (Set<String>) settings.keySet()) {
			ViewerSettings setting = (ViewerSettings) settings.get(key);
			for (int i = 0; i < fieldList.size(); i++) {
				String strName = ((ServiceDescriptor) fieldList.elementAt(i)).getName();
				if (!setting.getFieldName().equalsIgnoreCase(strName))
					continue;

				SortableDataSet ds = shapeDoc.findDataSet(strName, "OZParam");
				if (ds != null) {
					StringMap ss = new StringMap();
					for (int j = 0; j < ds.size(); j++)
						ss.put(ds.getKey(j), "");
					ParamList List = new ParamList(ss);
					if (vctx.getShapeSettings("").isDefaultParamsEnabled())
						setting.setDefaultParams(List);
					setting.setInitialParams(List);
				}
				break;
			}
			ParamList list = setting.getParams();
			if (list != null) {
				for (int at = 0, count = list.size(); at < count; at++)
					gv.put(String.format("%s,%s", key, list.get(at).name),
							list.get(at).value);
			}
		}
		return rs;
	}

	/**
	 * Maps the group name to a command: "label" gives 3 (set text), "report" gives 2 (rebind) and
	 * "data" gives 1 (refresh). Any other group returns without doing anything, as does a page
	 * number with no view.
	 */
	public void reloadWithForm(int nPage, String group,  String user,
			String remote, boolean lastViewed, boolean bMerge,int nPos) throws IOException {

		AttributeMap formVal;
		// 1: refresh data, 2: rebind report, 3: set text
		int command = 0;

		if (OZ.compareIgnoreCase(group, "label") == 0)
			command = 3;
		else if (OZ.compareIgnoreCase(group, "report") == 0)
			command = 2;
		else if (OZ.compareIgnoreCase(group, "data") == 0)
			command = 1;
		else
			return;

		PageView page=this.getPageView(nPage);
		if(page==null)
			return;

		DocumentView doc = page.getDocument();

		ShapeDocument shapeDoc=(ShapeDocument)doc.getControls().shapes.get(nPos);

		// While the revision is not locked, a data refresh becomes a full rebind if the shape is
		// rebindable and either has a data source or has an open edit session.
		if(!doc.getDocManager().getRevisionInfo().isLocked()) {
			if(command==1) {
				if((!OZ.isNullOrEmptyText(doc.getDocManager().getShapeSettings(shapeDoc.name).getDataSource())||doc.getEditSession()!=null) && doc.getDocManager().getShapeSettings(shapeDoc.name).isRebindable())
					command=2;

			}
		}

		StringMap gv = new StringMap();

		// The user and remote values fill loadFormData's group and user slots. The group name is
		// passed last as the command, so loadFormData can tell a report or data reload from a
		// label one.
		formVal = loadFormData(doc,nPos, user, remote, gv,group);

		// Both maps are keyed by shape name, so refreshReport applies the form values and grid
		// values only to the shape at nPos.
		StringMap FormVal=new StringMap();
		FormVal.put(shapeDoc.name,formVal);

		StringMap gridvalueMap=new StringMap();
		gridvalueMap.put(shapeDoc.name,gv);

		refreshReport(command, doc, gridvalueMap,  lastViewed,
				bMerge, FormVal, false);

	}

	/**
	 * Merges the values saved for the shape into values, keeping any key that values already has.
	 * Each "field,param" key then updates that field's setting parameters, or the shape's form
	 * parameters when the field has no setting. Each "OZFormParam,param" key updates the shape's
	 * form parameters. The saved values are cleared at the end.
	 */
	private void copyFieldValues(DocumentView doc,StringMap values,int index) {
		ShapeDocument shape=(ShapeDocument)doc.getControls().shapes.get(index);
		ObjectList fieldList=shape.getFields();
		StringMap fc=doc.getLastValues(shape.name);
		for(String key:(Set<String>) fc.keySet()) {
			String value=(String)fc.get(key);
			if(!values.containsKey(key))
				values.put(key,value);
		}
		for (int i = 0; i < fieldList.size(); i++) {
			ServiceDescriptor field = (ServiceDescriptor) fieldList.elementAt(i);
			ParamList TSParam=null;
			ViewerSettings setting = doc.getDocManager().getSettingsGroup(shape.name).findSetting(field.getName());
			if(setting!=null)
				TSParam=setting.getParams();
			else
				TSParam = doc.getDocManager().getShapeSettings(shape.name).getFormParams();
			if (TSParam != null) {
				for(String key:(Set<String>) values.keySet()) {
					String value=(String)values.get(key);
					String isMatch = String.format("%s", key);
					StringRef outFind=new StringRef("");
					// Each key must contain a comma; otherwise items[1] throws.
					String[] items = isMatch.split(",");
					if (OZ.compareIgnoreCase(items[0], field.getName()) == 0) {
						if(TSParam.find(items[1], outFind)) {
							TSParam.update(items[1], value);
						}else {
							TSParam.add(items[1], value);
						}
					}

				}
			}else {
				TSParam = new ParamList();
				for(String key:(Set<String>) values.keySet()) {
					String value=(String)values.get(key);
					String isMatch = String.format("%s", key);
					String[] items = isMatch.split(",");
					if (OZ.compareIgnoreCase(items[0], field.getName()) == 0) {
						TSParam.add(items[1],value);
					}
				}
				if(setting!=null)
					setting.setParams(TSParam);
				else
					doc.getDocManager().getShapeSettings(shape.name).setFormParams(TSParam);
			}
		}

		ParamList TSParam = doc.getDocManager().getShapeSettings(shape.name).getFormParams();
		if (TSParam != null) {
			for(String key:(Set<String>) values.keySet()) {
				String value=(String)values.get(key);
				String isMatch = String.format("%s", key);
				String[] items = isMatch.split(",");
				if (OZ.compareIgnoreCase(items[0], "OZFormParam") == 0 ) {
					if(!TSParam.update(items[1], value))
						TSParam.add(items[1], value);
				}
			}
		}else {
			TSParam=new ParamList();
			for(String key:(Set<String>) values.keySet()) {
				String value=(String)values.get(key);
				String isMatch = String.format("%s", key);
				String[] items = isMatch.split(",");
				if (OZ.compareIgnoreCase(items[0], "OZFormParam") == 0) {
					TSParam.add(items[1], value);
				}
			}
			doc.getDocManager().getShapeSettings(shape.name).setFormParams(TSParam);
		}

		fc.clear();
	}

	/**
	 * Command 3 writes values straight into shapes, tool items and visible pages without
	 * reloading. Commands 1 and 2 reload the document; 1 passes false and 2 passes true in
	 * reload's second flag position. With merge set, the scroll position is captured before the
	 * reload and restored afterwards.
	 */
	public void refreshReport(int command, DocumentView doc,
			StringMap gv,boolean lastViewed, boolean merge,
			StringMap formVal, boolean auto) throws IOException {
		PageView view;

		ControlList list=doc.getControls();

		if(3!=command) {
			for (Map.Entry it : (Set<Map.Entry>) gv.entrySet()) {
				StringMap value = (StringMap) it.getValue();
				if (value == null)
					continue;
				// Every non-null key in gv must name an existing shape; findShape's result is used
				// without a null check.
				ShapeDocument shape=list.findShape((String) it.getKey());
				copyFieldValues(doc,value,shape.index);
			}
		}else {
			// Resetting the info data set would drop author, publisher and subject, so those
			// values (columns 3 to 5 of row 0) are read first and written back afterwards.
			for (int i = 0; i < list.shapes.size(); i++) {
				ShapeDocument shape = (ShapeDocument) list.shapes.elementAt(i);
				SortableDataSet ds = shape.getInfoDataSet();
				String strAuthor = ds.getValue(0, 3);
				String strPublisher = ds.getValue(0, 4);
				String strSubject = ds.getValue(0, 5);
				shape.resetInfoDataSet();
				ds = shape.getInfoDataSet();
				((EditableDataSet) ds).setValue(strAuthor, 3);
				((EditableDataSet) ds).setValue(strPublisher, 4);
				((EditableDataSet) ds).setValue(strSubject, 5);
			}
			for (Map.Entry it : (Set<Map.Entry>) gv.entrySet()) {
				StringMap value = (StringMap) it.getValue();
				if (value == null)
					continue;
				ShapeDocument shape=list.findShape((String) it.getKey());
				FormParamSource ds = (FormParamSource) shape.getFormParamDataSet();
				for (int i = 0; i < ds.size(); i++) {
					String isMatch = "OZFormParam," + ds.getKey(i);
					if (value.containsKey(isMatch))
						ds.setValue(String.valueOf(value.get(isMatch)), i);
				}
				shape.applyValues(value);
				for(String key:(Set<String>) value.keySet()) {
					String writeLastValue=(String)value.get(key);
					// Values written by a set-text command are kept as the shape's last values,
					// which copyFieldValues merges into the next refresh or rebind.
					doc.getLastValues(shape.name).put(key, writeLastValue);
				}
				if (gridPanel.toolItems != null) {
					for (int i = 0; i < gridPanel.toolItems.items.size(); i++) {
						ToolItem uiComp = (ToolItem) gridPanel.toolItems.items.get(i);
						if (uiComp.getShapeName().equals(it.getKey())) {
							String isMatch = String.format("%s,%s",
									uiComp.getDataSetName(), uiComp.getFieldName());
							if (value.containsKey(isMatch))
								uiComp
										.setValue((String)value.get(isMatch));
						}
					}
				}
			}
			clearEnabled = false;
		}

		if (auto && getCurrentPage().getDocManager().getViewerOptions().isEventNotifyEnabled()) {
			JsonObjectBuilder builder=new JsonObjectBuilder();
			builder.put("reportname", getCurrentPage().getDocManager().getReportName());

			switch (command) {
			case 1:
				builder.put("Action", "Action_Refresh");
				break;
			case 2:
				builder.put("Action", "Action_ReBinding");
				break;
			case 3:
				builder.put("Action", "Action_SetText");
				break;
			}
			// Only the last "odiname,fieldname" pair from gv remains in the event, because each
			// put overwrites the previous one.
			for (Map.Entry entry : (Set<Map.Entry>) gv.entrySet()) {
				StringMap m = (StringMap) entry.getValue();
				if (m == null)
					continue;
				for (String key:(Set<String>) m.keySet()) {
					String mapValue=(String)m.get(key);
					String[] it = String.format("%s", key).split(",");
					if(it!=null && it.length>1) {
						builder.put("odiname", it[0]);
						builder.put("fieldname", it[1]);
						builder.put("value", mapValue);
					}
				}
			}

			String searchParameter= builder.toJsonString();
			fireEvent("SearchParameter", searchParameter);
		}

		if (isMultiView() && getActiveView() != null)
			view = getActiveView();
		else
			view = doc.getPageView();
		Point2 prePos = new Point2();

		int iLeftRow = doc.getPageLayout().getLeftRow();
		int iLeftCol = doc.getPageLayout().getLeftColumn();

		switch (command) {
		case 1:
			if (isMultiView()) {
				int count = pageList.size();
				for (int i = 0; i < count; i++)
					pageList.get(i).invalidate();
			} else
				doc.getPageView().invalidate();

			if (merge) {
				ReportPage curReportPage = doc.getPageLayout().getPage(iLeftRow, iLeftCol, true);
				if (curReportPage != null)
					prePos=view.computePosition(curReportPage, new IntPoint(0, 0), view.getViewRect(), view.getPageRect((ReportPage)null), view.getDocument().viewState,
							view.getDocument().getPageLayout().getScale());
			}
			prepareReload(doc.getIndex(), merge);
			if(doc.getReloadListener() !=null)
				doc.getReloadListener().beforeReload(doc);

			if (doc.getDocManager().getRevisionInfo().isLocked() && doc.getEditSession() != null)
					doc.getEditSession().setBusy(true);

			// If the reload fails, the failure handler runs and the method returns early, so the
			// layout update and page-list sync are skipped.
			if (doc.reload(false, true, gv, false, merge,
					formVal) == false) {
				if (doc.getEditSession() != null)
					doc.getEditSession().setBusy(false);
				handleReloadFailure(doc, true);
				return;
			}
			if (doc.getEditSession() != null)
				doc.getEditSession().setBusy(false);
			if (merge) {
				doc.getNavigator().moveTo(iLeftRow, iLeftCol, false, true, true, false, merge);
				ReportPage curReportPage = doc.getPageLayout().getPage(iLeftRow, iLeftCol, true);
				if (curReportPage != null)
					 view.restorePosition(curReportPage,(int)0,(int)0,prePos);
			}

			view.updateLayout();
			view.refresh();
			break;
		case 2:
			if (isMultiView()) {
				int count = pageList.size();
				for (int i = 0; i < count; i++)
					pageList.get(i).invalidate();
			} else
				doc.getPageView().invalidate();
			if (merge) {
				ReportPage curReportPage = doc.getPageLayout().getPage(iLeftRow, iLeftCol, true);
				if (curReportPage != null)
					prePos=view.computePosition(curReportPage, new IntPoint(0, 0), view.getViewRect(), view.getPageRect((ReportPage)null), view.getDocument().viewState,
							view.getDocument().getPageLayout().getScale());
			}
			prepareReload(doc.getIndex(), merge);

			if(doc.getReloadListener() !=null)
				doc.getReloadListener().beforeReload(doc);

			if (doc.reload(false, false, gv, false, merge,
					formVal) == false) {
				handleReloadFailure(doc, true);
				return;
			}
			if (merge) {
				doc.getNavigator().moveTo(iLeftRow, iLeftCol, false, true, true, false, merge);
				ReportPage curReportPage = doc.getPageLayout().getPage(iLeftRow, iLeftCol, true);
				if (curReportPage != null)
					 view.restorePosition(curReportPage,(int)0,(int)0,prePos);
			}

			view.updateLayout();
			view.refresh();
			break;
		case 3: {
			// When the visible-page model is filtered, it is narrowed to this document's pages
			// before values are applied.
			PageModel model = doc.getVisiblePages(false);
			if (model.isFiltered()) {
				model = model.forPage(doc.getIndex());
			}
			int rowCount = model.getRowCount();
			for (int m = 0; m < rowCount; m++) {
				int colCount = model.getColumnCount(m);
				for (int n = 0; n < colCount; n++) {
					ReportPage page = model.getPage(m, n);
					if (page == null)
						continue;
					doc.getPageLayout().registerPage(page);
					for (Map.Entry entry : (Set<Map.Entry>) gv.entrySet()) {
						StringMap value=(StringMap)entry.getValue();
						if (value == null)
							continue;
						page.applyValues(value,(String) entry.getKey(), merge);
					}
				}
			}
			view.refresh();
		}
		break;
		}

		// A merge keeps the current page list, so the list is rebuilt only for a non-merge reload
		// in multi-view mode.
		if (!merge && isMultiView())
			syncPageList(doc.getIndex());

	}

	public String resolvePlaceholder(String name) {
		return dragHandler.resolve(name);
	}

	public void paintActiveView(Graphics2D g) {

		if (getActiveView() != null)
			getActiveView().paint(g);
	}

	public void setFrame(JFrame lFrame) {
		frame = lFrame;
	}

	/**
	 * Hides only the tool windows that have been created; fields that are still null are skipped.
	 */
	public void hideToolWindows() {
		if (toolBar != null)
			toolBar.setVisible(false);
		if (busyDialog != null)
			busyDialog.setVisible(false);
		if (bookmarkPanel != null)
			bookmarkPanel.setVisible(false);
		if (commentPanel != null)
			commentPanel.setVisible(false);
	}

}
