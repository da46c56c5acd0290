package oz.viewer;

import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.lang.reflect.Field;
import java.util.function.Predicate;

import app.core.SessionState;
import app.core.StringMap;
import oz.main.OZReportFrame;
import oz.main.OZViewerMain;
import oz.main.ReportEngine;
import oz.viewer.console.Exporter;
import oz.viewer.console.TreeView;
import oz.viewer.controller.ReportController;
import oz.viewer.controller.ViewerActions;
import oz.viewer.document.DocumentView;
import oz.viewer.settings2.SearchCursor;
import oz.viewer.settings2.ViewerContext;
import oz.viewer.ui.task.BackgroundTask;

/**
 * Opens a hand-made report of src/test/resources/viewer the way the viewer opens it, without a
 * window: the engine's controller builds the document view, sendReport lays the report out, and
 * the page list of the controller holds the view. Tests of other packages open their reports
 * through it too (the File constructor, or openController for an API run). With a display,
 * onDesktop starts the desktop viewer on such a report.
 */
public final class ViewerFixture {
	public final ReportController controller;
	public final DocumentView view;

	ViewerFixture(String report) throws Exception {
		this(report, "");
	}

	/** params: more viewer parameters, each starting with ^OZSEP^ */
	ViewerFixture(String report, String params) throws Exception {
		this(new File(ViewerFixture.class.getResource("/viewer/" + report).toURI()), params);
	}

	public ViewerFixture(File ozr) throws Exception {
		this(ozr, "");
	}

	public ViewerFixture(File ozr, String params) throws Exception {
		ViewerContext context = new ViewerContext();
		controller = openController(ozr, params, false, context);
		// the parts of buildLayout (createNavigation without its console dialog) a headless run can make
		controller.createToolbars();
		controller.createPages();
		controller.displayState = new TreeView("");
		controller.displayState.setContext(controller.getContext(), false, false);
		controller.displayState.initRoot();
		controller.exportSettings = new Exporter();
		controller.exportSettings.setContext(controller.getContext());
		view = controller.buildDocument(context, false);
		if (!controller.sendReport(view, new StringMap()))
			throw new AssertionError("report not sent");
		for (int i = 0; i < 200 && view.getRenderer().isPendingRender(); i++)
			Thread.sleep(25);
		controller.pageList.recycle(view.getSession());
	}

	/**
	 * The engine's controller on the report, its viewer settings copied into context; api: an API
	 * run, as OZReportAPI.setScheduler sets it.
	 */
	public static ReportController openController(File ozr, String params, boolean api, ViewerContext context) {
		System.setProperty("oz.wlist.allow", ozr.getParent());
		SessionState.reset();
		SessionState.current().debugEnabled = api;
		SessionState.current().devMode = api;
		ReportEngine engine = ReportEngine.create(null, "", true, "connection.reportname=" + ozr.getAbsolutePath()
				+ "^OZSEP^repository_agent.local.root_path=/^OZSEP^applet.isframe=false^OZSEP^viewer.isframe=false" + params,
				null, false, "^OZSEP^", "");
		engine.viewerFrame.config.copyTo(context);
		engine.viewerFrame.config.getReportSettings("").setReportName("");
		return ReportEngine.openController(engine, true, null);
	}

	/** the part of a desktop test that runs while the viewer's window is open */
	public interface DesktopTest {
		void run(Frame window) throws Exception;
	}

	/** a report of src/test/resources/viewer for a test that needs a display (skipped without one) */
	public static File displayedReport(String report) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		File ozr = new File(ViewerFixture.class.getResource("/viewer/" + report).toURI());
		System.setProperty("oz.wlist.allow", ozr.getParent());
		return ozr;
	}

	/**
	 * The desktop start (OZViewerMain) on the report, with the report tree beside the pages
	 * (viewer.showtree) and more parameter lines: waits (5 s at most) until its window is showing
	 * and ready says so (asked on the event thread), runs the test with that window (null when none
	 * showed), waits for the viewer's tasks and closes it.
	 */
	static void onDesktop(String report, String lines, Predicate<Frame> ready, DesktopTest test) throws Exception {
		onDesktopFrom("connection.reportname=" + displayedReport(report).getAbsolutePath(), lines, ready, test);
	}

	/** the same on the source line given, e.g. a saved document's connection.openfile=… (skipped without a display) */
	public static void onDesktopFrom(String source, String lines, Predicate<Frame> ready, DesktopTest test) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		OZViewerMain.main(new String[] { "/string", source + "\nrepository_agent.local.root_path=/\nviewer.showtree=true" + lines });
		Frame[] window = new Frame[1];
		boolean[] done = new boolean[1];
		try {
			for (int i = 0; i < 100 && !done[0]; i++) {
				Thread.sleep(50);
				EventQueue.invokeAndWait(() -> {
					for (Frame frame : Frame.getFrames())
						if (frame instanceof OZReportFrame && frame.isShowing()) {
							window[0] = frame;
							done[0] = ready.test(frame);
						}
				});
			}
			test.run(window[0]);
			// the viewer's document task ends (its progress dialog disposed) before the window
			// closes: closing the window disposes that dialog too, and a dispose asked from the
			// task's thread while the Swing thread disposes it is dropped, its thread held for good
			BackgroundTask.waitForCompletion();
		} finally {
			EventQueue.invokeAndWait(() -> {
				if (window[0] != null)
					window[0].dispose();
			});
		}
	}

	/** the first component of the type inside parent */
	public static <T> T find(Container parent, Class<T> type) {
		for (Component c : parent.getComponents()) {
			T found = type.isInstance(c) ? type.cast(c) : c instanceof Container ? find((Container) c, type) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	ViewerActions context() {
		return controller.getContext();
	}

	/** the controller's search state (kept while no search dialog is open) */
	SearchCursor searchCursor() throws ReflectiveOperationException {
		Field field = ReportController.class.getDeclaredField("connectionInfo");
		field.setAccessible(true);
		return (SearchCursor) field.get(controller);
	}
}
