package oz.viewer.eform;

import java.io.File;

import app.core.SessionState;
import app.core.StringMap;
import oz.main.ReportEngine;
import oz.viewer.console.Exporter;
import oz.viewer.console.TreeView;
import oz.viewer.controller.ReportController;
import oz.viewer.document.DocumentView;
import oz.viewer.settings2.ViewerContext;

/**
 * Opens a hand-made report the way the viewer opens it, without a window: the engine's controller
 * builds the document view and sendReport lays the report out.
 */
public final class FormViewer {
	public final ReportController controller;
	public final DocumentView view;

	public FormViewer(File ozr) throws Exception {
		System.setProperty("oz.wlist.allow", ozr.getParent());
		SessionState.reset();
		ReportEngine engine = ReportEngine.create(null, "", true, "connection.reportname=" + ozr.getAbsolutePath()
				+ "^OZSEP^repository_agent.local.root_path=/^OZSEP^applet.isframe=false^OZSEP^viewer.isframe=false",
				null, false, "^OZSEP^", "");
		ViewerContext context = new ViewerContext();
		engine.viewerFrame.config.copyTo(context);
		engine.viewerFrame.config.getReportSettings("").setReportName("");
		controller = ReportEngine.openController(engine, true, null);
		// the parts of buildLayout a headless run can make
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
	}
}
