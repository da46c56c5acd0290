package oz.viewer.document;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import app.core.OZ;
import app.core.OZByteArray;
import oz.util.StringSplitter;
import oz.util.Tokenizer;
import oz.util.attr.AttributeMap;
import app.core.ObjectList;
import app.core.BarcodeException;
import app.core.StringRef;
import oz.cframework.cp.io.Environment;
import oz.client.Point2;
import app.client.shape.ShapeDocument;
import app.client.shape.ShapeState;
import game.client.util.AttributeTable;
import game.client.util.CJOZAttributeList;
import game.client.util.UserProfile;
import oz.client.cache2.RepositoryAgent;
import oz.client.cache2.ResourcePath;
import app.core.StringMap;
import app.core.SessionState;
import oz.datamodule.NameValue;
import oz.datamodule.ParamList;
import oz.viewer.error.ErrorReporter;
import oz.viewer.error.ReportableException;
import oz.viewer.report.ReportDocument;
import oz.viewer.settings.SettingsApplier;
import oz.viewer.params.ParamMap;
import oz.viewer.spool.SpoolSettings;
import oz.viewer.form.ViewerUtil;
import oz.viewer.settings2.ReportSettings;
import oz.viewer.settings2.ViewerContext;
import oz.viewer.controller.ReportController;
import oz.viewer.layout.ReportLoader;
import oz.viewer.layout.PageManager;
import oz.viewer.control.PageView;

/**
 * Holds the loaded report documents and the per-key ReportLoader instances, and serialises their
 * settings and the repository cache. The attributes map is keyed by document name, and the key ""
 * is the main document.
 */
public class DocumentView {

	private StringMap				attributes					= new StringMap();
	public Point2					pageTransform			= new Point2();
	private ShapeState				shapeState;
	public StringMap				attributes2					= new StringMap();
	private ShapeState				currentShapes;
	private StringMap				cachedBounds				= new StringMap();
	public ReportController			viewer;
	public StringMap				attributes3					= new StringMap();
	private double					lastZoom;
	public boolean					dirty						= false;
	private long					timestamp;
	public boolean					forceRefresh;
	private ViewerContext			viewerContext;
	private RepositoryAgent			repositoryAgent				= new RepositoryAgent();

	private boolean					failed;
	private double					dpi;
	private PageView				currentPage;
	public String					description					= "";
	private String					docName;
	private PageManager				renderer;
	public Object 					payload;
	public StringMap bindingMap;
	public StringMap enabledMap;

	public int						activePage;
	public int						selectedIndex				= -1;
	
	/**
	 * Layout: the child count, then for each child its docKey and a length-prefixed byte block. A
	 * reader must consume the fields in this same order.
	 */
	private void writePageLayers(CJDataOutputStream dos, int version)
			throws IOException {
		dos.writeInt(shapeState.children.size());
		for (int i = 0; i < shapeState.children.size(); i++) {
			ShapeDocument docShape = (ShapeDocument) shapeState.children.get(i);
			dos.writeUTF2(docShape.docKey);
			byte[] modulesData = ReportDocument.buildReportInfo(
					viewerContext.settingsFor(docShape.docKey), ((ShapeDocument) shapeState.children.item(i)).docKey,
					renderer, viewerContext.getOptions().isPreview());
			dos.writeInt(modulesData.length);
			dos.write(modulesData);
		}
	}

	/**
	 * Restores only the repository cache, which is the counterpart of the writeCache call in
	 * writeBlock.
	 */
	private void readBlock(CJDataInputStream dis, int version)
			throws IOException {
		repositoryAgent.readCache(dis, version);
	}

	/**
	 * Fetches every path listed in cachedBounds first, so the repository cache holds those items
	 * before it is written out.
	 */
	private void writeBlock(CJDataOutputStream dos, int version)
			throws IOException {

		StringRef result = new StringRef(null);
		for (Map.Entry kvp : (Set<Map.Entry>) cachedBounds.entrySet()) {
			ObjectList value = (ObjectList) kvp.getValue();
			for (int i = 0, length = value.count(); i < length; ++i) {
				String path = (String) value.item(i);
				// A failed fetch is reported and skipped, so one bad path does not stop the
				// remaining paths or the cache write.
				try {
					repositoryAgent.fetchInto(new StringRef(path), result, true, false,
							true);
				} catch (Throwable e) {
					ErrorReporter.reportCodeDetail(1020040000, 1020040008, ErrorReporter.describe(e));
				} finally {
					// The fetched stream is closed and cleared on every iteration, so the next
					// fetch starts with an empty result.
					if (result.value != null) {
						try {
							((CJDataInputStream)result.value).close();
						} catch (IOException ignored) {
						}
						result.value = null;
					}
				}
			}
		}
		repositoryAgent.writeCache(dos, version);
	}

	/**
	 * Reads in exactly the order writeState2 writes: the per-child settings, the report settings,
	 * then the user name, category and tag strings.
	 */
	public void readState(CJDataInputStream dis, int version)
			throws IOException {

		for (int i = 0; i < shapeState.children.size(); i++) {
			ShapeDocument docShape = (ShapeDocument) shapeState.children.get(i);
			viewerContext.settingsFor(docShape.docKey).readState(dis, version);
		}

		viewerContext.getReportSettings().readState(dis, version);

		viewerContext.getUserProfile().setUserName(dis.readUTF2());
		viewerContext.currentSettings().setCategory(dis.readUTF2());
		viewerContext.currentSettings().setTag(dis.readUTF2());
		// Streams older than version 1002 end after the tag and have no note field.
		if (version >= 1002)
			viewerContext.currentSettings().setNote(dis.readUTF2());

	}

	/**
	 * Must stay in step with readState, because the field order is the format.
	 */
	private void writeState2(CJDataOutputStream dos, int version)
			throws IOException {

		for (int i = 0; i < shapeState.children.size(); i++) {
			ShapeDocument docShape = (ShapeDocument) shapeState.children.get(i);
			viewerContext.settingsFor(docShape.docKey).writeState(dos, version);
		}

		viewerContext.getReportSettings().writeState(dos, version);

		dos.writeUTF2(viewerContext.getUserProfile().getUserName());
		dos.writeUTF2(viewerContext.currentSettings().getCategory());
		dos.writeUTF2(viewerContext.currentSettings().getTag());
		dos.writeUTF2(viewerContext.currentSettings().getNote());

	}

	
	/**
	 * Builds or reuses a ReportLoader for each key found in any of the three maps, then loads the
	 * main "" document into a fresh ShapeState. Returns false when that load fails or no layout
	 * engine can be created.
	 */
	public boolean loadDocument(boolean useTemplate,
			boolean standardFOA2, boolean forceImmediate, boolean doLoad, StringMap formAttribs, StringMap attribs, StringMap params)
			throws IOException {
		
		
		boolean interactive = viewerContext.getEnvironment().isEmbedded() || viewerContext.getEnvironment().isWebMode() ||
			viewerContext.getSession().isSecure();
				
		boolean bPrinting = viewerContext.currentSettings().isReadOnly();

		StringMap keys = new StringMap();
		
		for (Map.Entry entry : (Set<Map.Entry>) formAttribs.entrySet()) {
			keys.put(entry.getKey(), true);
		}
		
		for (Map.Entry entry : (Set<Map.Entry>) attribs.entrySet()) {
			keys.put(entry.getKey(), true);
		}
		
		for (Map.Entry entry : (Set<Map.Entry>) params.entrySet()) {
			keys.put(entry.getKey(), true);
		}

		
		
		// Forces the main document key, so attributes.get("") after the loop always returns a
		// loader.
		keys.put("",true);
		
		for (Map.Entry entry : (Set<Map.Entry>) keys.entrySet()) {
			
			String key = (String) entry.getKey();
			AttributeMap attribs2 = null;
			// A key may be present in only some of the maps. The missing ones reach the loader as
			// null.
			if (formAttribs.containsKey(key)) {
				attribs2 = (AttributeMap) formAttribs.get(key);
			}
			AttributeMap attribs3 = null;
			if (attribs.containsKey(key)) {
				attribs3 = (AttributeMap) attribs.get(key);
			}
			StringMap params2 = null;
			if (params.containsKey(key)) {
				params2 = (StringMap) params.get(key);
			}
			
			ShapeDocument previousDocumentShape = null;
			
			if (shapeState != null) {
				previousDocumentShape = shapeState.findChildByName(key);
			}

			ReportLoader loader = null;
			// Loaders are cached by key. On a later call the existing loader is reconfigured
			// rather than replaced.
			if (!attributes.containsKey(key)) {
				loader = new ReportLoader(this, key, 0, 
						 viewerContext.settingsFor(""),
						useTemplate, standardFOA2, bPrinting, interactive, viewer, viewerContext
						.currentSettings(), attribs2, attribs3, doLoad, params2, previousDocumentShape);
				attributes.put(key, loader);
			} else {
				loader = (ReportLoader) attributes.get(key);
				loader.reconfigure(this,  viewerContext.settingsFor(""), useTemplate,
						standardFOA2, !bPrinting, interactive, viewerContext
						.currentSettings(), attribs2, attribs3, doLoad, params2, previousDocumentShape);
			}

			// when all three mode bits are set, keep the data modules of the previous document shape
			SessionState currSession = SessionState.current();
			// All three bits must be set, not just any one of them.
			if ((currSession.mode & 0x401100) == 0x401100) {
			
				// Reuses the previous shape's data modules only when standardFOA2 is off and those
				// modules exist.
				if (!standardFOA2 && previousDocumentShape != null && previousDocumentShape.dataModules != null)
					loader.dataModules = previousDocumentShape.dataModules;

					
			}

		}
		
		ReportLoader loader = (ReportLoader) attributes.get("");
		

		try {
			long ts = 0;

			if (shapeState != null) {

				// Replaced on each load, so bindings from an earlier document do not carry over.
				bindingMap = new StringMap();
				
				attributes3.clear();
				
				if (doLoad) {
					for (int i = 0; i < shapeState.children.size(); i++) {
						ShapeDocument docShape = (ShapeDocument) shapeState.children.get(i);			
						AttributeTable data = getPageData(docShape.docKey);						
						
						renderShape(docShape, data, data.version);
						
						// Page bytes are cached only for shapes whose docKey equals their
						// sessionKey, and empty results are not stored.
						if (docShape.docKey.equals(docShape.sessionKey)) {
							byte[] bytes = ReportDocument.buildPageBytes(getRenderer(), false, docShape.sessionKey);
							if (bytes != null && bytes.length > 0) {
								attributes3.put(docShape.sessionKey, bytes);
							}
						}
	
					}
					
					// The previous start time is kept unless a child's most recent user entry was
					// created at that same time, in which case ts is reset to 0 and the new
					// ShapeState keeps its own start time.
					forceRefresh = false;
					ts = shapeState.getStartTime();

					for (int i = 0; i < shapeState.children.size(); i++) {
						ObjectList users = getTypeFactory(((ShapeDocument)shapeState.children.get(i)).docKey);
	
						if (users.size() > 0 && ((UserProfile) users.item(users.size() - 1)).createdTime == ts) {
							ts = 0L;
							break;
						}
	
					}
				}
			}

			// Built as a local and assigned to shapeState only after loader.load succeeds, so a
			// failed load leaves the previous state in place.
			ShapeState localCurrentShapes = new ShapeState(this,getSavedIndex(), 
					viewer.getAppModel().getRootName(), viewer.getAppModel().getAppVersion(), 
					 peekPendingResult().getUserProfile().getUserName());
			localCurrentShapes.setLastModified(getLastModified());
			localCurrentShapes.setCreatorValue(getDocName());
			localCurrentShapes.setCreatorTag(getDocPath());
			
			if (ts != 0L)
				localCurrentShapes.startTime = ts;
			localCurrentShapes.setLabel(peekPendingResult().getReportSettings().getHeader());

				localCurrentShapes.applyFontConfig(peekPendingResult().getPrinterConfig().getFontConfig());


			ShapeDocument docShape = loader.load(localCurrentShapes);

			// Logs the licensed feature set, for example "License : Report, Braille" when only the
			// braille flag is set.
			String title = "License : ";
			if (Environment.s_beForm) {
				title = title + "eForm";
			} else {
				title = title + "Report";
			}
			if (Environment.s_bDialogueFlow) {
				title = title + ", DialogueFlow";
			}
			if (Environment.s_bHandWrite) {
				title = title + ", HandWrite";
			}
			if (Environment.s_bBraille) {
				title = title + ", Braille";
			}
			if (Environment.s_nMultiScreenLic != 0) {
				title = title + ", MultiScreen";
			}
			OZ.SEND_INFO(title);
			OZ.SEND_INFO("*****************************");
			String errors = loader.getErrorLog();
			if (!OZ.isNullOrEmptyText(errors)) {
				title = ErrorReporter.currentView().getReporter().getMessage(1020010020) + "\n\n" + errors;
				ViewerUtil.showInfoMessage(null, title);
				// Each non-empty line of the message is logged as a separate error entry.
				StringTokenizer st = new StringTokenizer(title, "\n");
				while (st.hasMoreTokens()) {
					String line = st.nextToken();
					if (!OZ.isNullOrEmptyText(line)) {
						OZ.SEND_ERROR(line);
					}
				}
			}

			if (docShape == null) {
				this.failed = true;
				return false;
			}

			this.shapeState = localCurrentShapes;
			localCurrentShapes.children.add(docShape);

			// The new state is already installed at this point, so a layout failure still leaves
			// shapeState pointing at it.
			if (!createLayoutEngine(true)) {
				failed = true;
				return false;
			}

			applyPageLayout(docShape);

		} catch (ReportableException e) {
			ReportableException.printStackTrace_Debug(e);
			
			ErrorReporter.reportCodeSource(1020070000,1020070004, ErrorReporter.describe(e), viewerContext.currentSettings());
			failed = true;
			return false;
		}

		// A failure flagged earlier is reported here, but the method still returns true.
		if (failed) {
			ErrorReporter.reportCode(1020070000, 1020070002);
		}

		return true;
	}


	/**
	 * Loads an additional named document into the current ShapeState. Settings parsed from params
	 * are copied onto the named report first. Returns null if a script or formula file cannot be
	 * loaded or the load itself fails.
	 */
	public ShapeDocument loadView(String name, int iPageNo, String params, String lineSep) {
		String url = "";
		String formulaDefinition = "";
		if (params.length() != 0) {

			SettingsApplier applier = new SettingsApplier();
			ParamMap paramMap = new ParamMap(null, "");
		
			paramMap.parseLines(params, lineSep);
			// This local context shadows the field inside this block only. The code after the
			// block uses the field.
			ViewerContext viewerContext = applier.applyCircle(paramMap);
			
			// copy the settings parsed from params into the named report
			ReportSettings settings = viewerContext.settingsFor("");
			ReportSettings report = this.viewerContext.settingsFor(name);
			
			ParamList paramList = settings.getParameters();
		
			if (paramList != null) {
				report.setParameters(new ParamList(paramList));
			}
			
			paramList = settings.getFetchArgs();
			if (paramList != null) {
			
				String value = "";
				CJOZAttributeList cacheArgs = new CJOZAttributeList();
				for (int i = 0; i < paramList.size(); ++i) {
					NameValue nvp = paramList.getEntry(i);
					
					// Each fetch argument is stored under a prefixed key, so argument "id" becomes
					// "repository_agent.item_fetch_src.args.id".
					cacheArgs.put(String.format("repository_agent.item_fetch_src.args.%s",nvp.name), nvp.value);
				}
				getRepositoryAgent().getSettings().putAll(cacheArgs);		
			}
			
			// Each flag bit selects one setting to copy across: 0x1 is the save path, 0x2 the
			// export path, 0x10 the template path, 0x20 the category text, 0x40 the watermark and
			// 0x80 the footnote.
			if ((settings.getFlags() & 0x1) != 0) {
				report.setSavePath(ResourcePath.joinPath(settings
						.getSaveDirectory(), settings.getSavePath()));
			}
			if ((settings.getFlags() & 0x2) != 0) {
				report.setExportPath(ResourcePath.joinPath(settings
						.getExportDirectory(), settings.getExportPath()));
			}
			if ((settings.getFlags() & 0x10) != 0) {
				report.setTemplatePath(ResourcePath.joinPath(settings
						.getTemplateDirectory(), settings.getTemplatePath()));
			}
			if ((settings.getFlags() & 0x20) != 0) {
				report.setCategoryText(settings.getCategoryText());
			}
			
			if ((settings.getFlags() & 0x40) != 0) {
				report.setWatermark(settings.getWatermark());
			}
			
			if ((settings.getFlags() & 0x80) != 0) {
				report.setFootnote(settings.getFootnote());
			}
	
			ObjectList names = viewerContext.spoolFor("").names();
			if (names != null) {
				
				// Spool parameters are added to an existing spool of the same name, or a new
				// labelled spool is created for them.
				for(int i = 0; i < names.size(); ++i) {
					String nameStr = (String) names.item(i);
					paramList = viewerContext.spoolFor("").getSpool(nameStr).getParams();
					if (paramList != null) {
						SpoolSettings spoolSettings = this.viewerContext.spoolFor(name).getSpool(nameStr);
						if (spoolSettings == null) {
							spoolSettings = new SpoolSettings();
							spoolSettings.setLabel(nameStr);
							spoolSettings.addEntry(new ParamList(paramList));										
							this.viewerContext.spoolFor(name).addSpool(spoolSettings);  
						} else {
							spoolSettings.addEntry(new ParamList(paramList));
						}
					}
				}
				
			}			
			
			
			url = viewerContext.currentSettings().getScriptText();
			String script = viewerContext.currentSettings().getScriptValue();
			// Script files are loaded only when no script text is given directly. The value is
			// split on '|' (character code 124), and the loaded texts are joined with newlines.
			if (url.length() == 0 && script.length() != 0) {
				String[] args = StringSplitter.split(124, script);
				for (int i = 0; i < args.length; ++i) {
					boolean fail = false;
					StringRef result = new StringRef(null);
					try {
						int len = 0;

						StringRef filePath = new StringRef("");
						if (getRepositoryAgent() != null && args[i].length() != 0) {
							try {
								filePath.value = args[i];

								getRepositoryAgent().loadItem(filePath, result, false);
							} catch (Exception ex) {
								BarcodeException.printStackTrace_Debug(ex);
								fail = true;
							}
						}

						if (result != null) {
							if (url.length() > 0) {
								url = url + "\n";
							}
							url = url + Tokenizer.decodeString(
									((OZByteArray) result.value).array(), ((OZByteArray) result.value)
											.length());
							result.value = null;
						}
					} catch (Exception e) {

					}
					// If any one script file fails to load, the whole view load is abandoned.
					if (fail) {
						return null;
					}

				}
			}
			
			// The formula setting holds a repository path, and it is replaced by that file's
			// decoded contents.
			formulaDefinition = viewerContext.currentSettings().getFormulaText();
			if (!OZ.isNullOrEmptyText(formulaDefinition)) {
				boolean fail = false;
				StringRef result = new StringRef(null);
				StringRef filePath = new StringRef("");
				try {
					int len = 0;

					if (getRepositoryAgent() != null && formulaDefinition.length() != 0) {
						try {
							filePath.value = formulaDefinition;

							getRepositoryAgent().loadItem(filePath, result, false);
						} catch (Exception ex) {
							fail = true;
						}
					}

					if (result != null) {
						formulaDefinition = Tokenizer.decodeString(
								((OZByteArray) result.value).array(), ((OZByteArray) result.value)
										.length());
						result.value = null;
					}
				} catch (Exception e) {

				}
				if (fail) {
					return null;
				}
				
			}			
			
			if (viewerContext != null) {
				viewerContext = null;
			}
		}
		
		ReportLoader loader = null;
		if (attributes.containsKey(name)) {
			loader = (ReportLoader) attributes.get(name);
			loader.setContextMode(viewerContext, iPageNo);
		} else {

			boolean interactive = viewerContext.getEnvironment().isEmbedded() || viewerContext.getEnvironment().isWebMode() || viewerContext.getSession().isSecure();
			boolean bPrinting = viewerContext.currentSettings().isReadOnly();
			boolean useTemplate = false;
			boolean standardFOA2 = true;
			boolean doLoad = true;
			// A new loader inherits its useTemplate, standardFOA2 and doLoad values from the first
			// child's loader when one exists. Otherwise the defaults above apply.
			if (shapeState.children.size() > 0 && attributes.containsKey(((ShapeDocument) shapeState.children.get(0)).docKey)) {
				ReportLoader mainLoader = (ReportLoader) attributes.get(((ShapeDocument) shapeState.children.get(0)).docKey);
				if (mainLoader != null) {
					useTemplate = mainLoader.useCache;
					standardFOA2 = mainLoader.reuseTemplate;
					doLoad = mainLoader.keepParams;
				}
			}			
			
			ShapeDocument previousDocumentShape = null;
			
			if (currentShapes != null) {
				previousDocumentShape = currentShapes.findChildByName(name);
			}
			
			loader = new ReportLoader(this, name, iPageNo, 
					viewerContext.settingsFor(name), useTemplate, standardFOA2,
					bPrinting, interactive, viewer, viewerContext.currentSettings(),
					 null, null, doLoad, null, previousDocumentShape);
			attributes.put(name, loader);
		}

		
		
		if (!OZ.isNullOrEmptyText(url)) {
			loader.sourceUrl = url;
		}
		if (!OZ.isNullOrEmptyText(formulaDefinition)) {
			loader.paramString = formulaDefinition;
		}		
		
		int options = 1;
		int flags = 1;

		boolean oldSaveEnabled;
		oldSaveEnabled = viewerContext.currentSettings().isSaveEnabled();
		boolean oldPrinting;
		oldPrinting = viewerContext.currentSettings().isPrinting();
		
		// Saving and printing are switched off during the load and restored on every exit path,
		// including when load throws.
		viewerContext.currentSettings().setSaveEnabled(false);
		viewerContext.currentSettings().setPrinting(false);
		
		
		Object oldReportElements = null;
	
		try {
			ShapeDocument localDocShape = loader.load(shapeState);
			
			if (localDocShape != null) {
				// The new shape shares the data filter of the first child, so this code requires
				// at least one existing child.
				localDocShape.dataFilter = ((ShapeDocument) shapeState.children.item(0)).dataFilter;
				
				shapeState.children.add(localDocShape);
				applyPageLayout(localDocShape);
				
				viewerContext.currentSettings().setSaveEnabled(oldSaveEnabled);
				viewerContext.currentSettings().setPrinting(oldPrinting);		
				
				return localDocShape;
			}	
			
			viewerContext.currentSettings().setSaveEnabled(oldSaveEnabled);
			viewerContext.currentSettings().setPrinting(oldPrinting);		
		
		} catch (Throwable e) {	
			viewerContext.currentSettings().setSaveEnabled(oldSaveEnabled);
			viewerContext.currentSettings().setPrinting(oldPrinting);			
		}

		return null;

	}
	
	
	
}
