package oz.main;

import java.awt.Graphics2D;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JApplet;
import javax.swing.JFrame;

import oz.viewer.app.AppConfig;
import oz.viewer.controller.ReportController;
import oz.viewer.params.CompositeParams;
import oz.viewer.params.ParamMap;
import oz.viewer.settings.PropertyMap;
import oz.viewer.settings.SettingsApplier;
import oz.viewer.settings2.ViewerContext;

/**
 * ReportEngine
 * Entry of every way the viewer is started (applet, desktop frame, embedding and export API): it
 * reads the start parameters (applet params and/or "key=value" text split by a delimiter) into a
 * ViewerContext, prepares a ViewerLauncher for it and opens the ReportController. The static
 * methods take the engine as their last argument, in the order the applet calls them. Engines are
 * registered per applet; the API uses the null applet.
 */
public class ReportEngine
{
	private static final Map<JApplet, ReportEngine> engines = new HashMap<JApplet, ReportEngine>();

	public final JApplet applet;

	public final String language;

	public final boolean api;

	public final AppConfig appConfig;

	/** The launcher holding this engine's configuration and viewer. */
	public final ViewerLauncher viewerFrame;

	private final JFrame frame;

	private final boolean direct;

	private ReportController controller;

	/** The viewer settings store the start parameters were read with; the session directories read it too. */
	private PropertyMap settings = new PropertyMap();

	/** The start parameter text and its delimiter, read again for the child reports ("child1." …). */
	private String parameters = "", delimiter = "\n";

	private ReportEngine(JApplet applet, String language, boolean api, JFrame frame, boolean direct, ViewerContext config)
	{
		this.applet = applet;
		this.language = language;
		this.api = api;
		this.frame = frame;
		this.direct = direct;
		this.appConfig = new AppConfig(applet != null ? 1 : 3);
		this.viewerFrame = new ViewerLauncher(applet, this.appConfig, "");
		this.viewerFrame.loadConfig(config);
	}

	public static ReportEngine create(JApplet applet, String language, boolean api, String parameters, JFrame frame, boolean direct, String delimiter)
	{
		return create(applet, language, api, parameters, frame, direct, delimiter, "");
	}

	/**
	 * Parameters are taken from the applet's params first, then from the parameter text, whose
	 * entries are split by delimiter (a newline when empty). separator is the caller's run id (the
	 * scheduler passes a per-run nonce), not a separator of the text.
	 */
	public static ReportEngine create(JApplet applet, String language, boolean api, String parameters, JFrame frame, boolean direct, String delimiter, String separator)
	{
		PropertyMap settings = new PropertyMap();
		CompositeParams params = new CompositeParams("", "", settings);
		params.initialize(applet, parameters == null ? "" : parameters, delimiter == null || delimiter.length() == 0 ? "\n" : delimiter);
		ViewerContext config = new SettingsApplier(params).applySystemInfo(params);
		ReportEngine engine = new ReportEngine(applet, language, api, frame, direct, config);
		engine.settings = settings;
		engine.parameters = parameters == null ? "" : parameters;
		engine.delimiter = delimiter == null || delimiter.length() == 0 ? "\n" : delimiter;
		return engine;
	}

	/** Creates the engine's viewer and gives it its session (work, cache and log directories). */
	private static void initViewer(ReportEngine engine)
	{
		engine.viewerFrame.initViewer(engine.frame);
		engine.viewerFrame.viewer.attachSession(new oz.viewer.app.SessionDirectories(engine.appConfig.mode, engine.settings, ""));
	}

	public static void register(JApplet applet, ReportEngine engine)
	{
		synchronized (engines)
		{
			engines.put(applet, engine);
		}
	}

	/**
	 * Registers the engine and creates its viewer on the engine's frame.
	 */
	public static void attach(JApplet applet, ReportEngine engine)
	{
		register(applet, engine);
		if (engine.viewerFrame.viewer == null)
		{
			initViewer(engine);
		}
	}

	/**
	 * Opens the configured report in the engine's viewer (attaching it first when needed), then its
	 * child reports, and returns the controller; recentFrame, when given, replaces the engine's frame.
	 */
	public static ReportController openController(ReportEngine engine, boolean showFrame, JFrame recentFrame)
	{
		if (engine.viewerFrame.viewer == null)
		{
			initViewer(engine);
		}
		// the child counter spans the report and its children (viewer.childcount) from before the
		// report loads, as openDocument starts it: an export appending them to one file
		// (export.saveonefile) keeps the file open until the last one
		int children = engine.viewerFrame.config.getViewerOptions().getMaxPages();
		if (children > 0)
		{
			engine.viewerFrame.viewer.actionHandler.state.counter.start(children);
		}
		engine.controller = engine.viewerFrame.openViewerInternal(null, showFrame, recentFrame != null ? recentFrame : engine.frame, false);
		// the child reports of viewer.childcount follow the report just opened
		if (engine.controller != null && children > 0)
		{
			engine.controller.openChildren(children, engine.parameters, engine.delimiter);
		}
		return engine.controller;
	}

	/** the script "Document" object of the engine's viewer, null without an engine */
	public static OZRViewerCmd createDocument(ReportEngine engine)
	{
		return engine == null ? null : new OZRViewerCmd(engine);
	}

	/** maker mode: the viewer is attached and the files dropped on the applet are opened in it */
	public static void startMaker(JApplet applet, ReportEngine engine)
	{
		attach(applet, engine);
		new java.awt.dnd.DropTarget(applet, new FileDropHandler(engine.viewerFrame.viewer));
	}

	public static ReportController createMainFrame(ReportEngine engine, boolean showFrame, JFrame recentFrame)
	{
		return openController(engine, showFrame, recentFrame);
	}

	/**
	 * The whole run of an API call (export, print) as one Runnable: open the report, which exports
	 * or prints as configured, then release the viewer.
	 */
	public static Runnable createRunner(final ReportEngine engine, final boolean showFrame, final JFrame recentFrame)
	{
		return new Runnable()
		{
			public void run()
			{
				ReportController c = openController(engine, showFrame, recentFrame);
				if (c != null && engine.frame == null && recentFrame == null)
				{
					dispose(engine);
				}
			}
		};
	}

	public static boolean isDirect(JApplet applet, ReportEngine engine)
	{
		return engine.direct;
	}

	public static void draw(Graphics2D g, ReportEngine engine)
	{
		if (engine.controller != null)
		{
			engine.controller.paintActiveView(g);
		}
	}

	public static void runScript(String script, ReportEngine engine)
	{
		if (engine.controller != null)
		{
			engine.controller.getKeyHandler().execute(script, 0);
		}
	}

	public static int runScriptEx(String script, String itemName, String parameters, ReportEngine engine)
	{
		if (engine.controller == null)
		{
			return -1;
		}
		return engine.controller.getKeyHandler().applyCommand(script, itemName, parameters);
	}

	public static void createReport(String content, ReportEngine engine) throws IOException
	{
		createReportEx(content, "\n", engine);
	}

	/**
	 * Opens one more report in the viewer, from parameter text in the same "key=value" form as the
	 * start parameters.
	 */
	public static void createReportEx(String content, String separator, ReportEngine engine) throws IOException
	{
		if (engine.controller == null)
		{
			return;
		}
		ParamMap params = new ParamMap();
		params.parseLines(content, separator);
		ViewerContext config = new SettingsApplier(params).applySystemInfo(params);
		engine.controller.openPage(config, true);
	}

	public static void reBind(int index, String category, String data, String separator, boolean append, boolean lock, ReportEngine engine) throws IOException
	{
		if (engine.controller != null)
		{
			engine.controller.reBind(index, category, data, separator, append, lock);
		}
	}

	public static String getInformation(String name, ReportEngine engine)
	{
		if (engine.controller == null)
		{
			return "";
		}
		return engine.controller.resolvePlaceholder(name);
	}

	/**
	 * Stops a running slide show, releases the viewer and forgets the engine.
	 */
	public static void dispose(ReportEngine engine)
	{
		engine.viewerFrame.stop();
		if (engine.controller != null)
		{
			engine.controller.disposeViewer();
			engine.controller = null;
		}
		synchronized (engines)
		{
			if (engines.get(engine.applet) == engine)
			{
				engines.remove(engine.applet);
			}
		}
	}
}
