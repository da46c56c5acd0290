package oz.viewer.eform;

import java.io.File;
import java.awt.image.BufferedImage;
import org.junit.jupiter.api.Test;
import app.core.SessionState;
import app.core.StringMap;
import app.client.shape.*;
import oz.main.ReportEngine;
import oz.viewer.console.Exporter;
import oz.viewer.console.TreeView;
import oz.viewer.controller.ReportController;
import oz.viewer.document.DocumentView;
import oz.viewer.settings2.ViewerContext;
import oz.client.shape.cmd.OZCReportTemplateCmd;

class ScratchTmp {
	@Test
	void t() throws Exception {
		File ozr = new File("src/test/resources/eform/eform.ozr").getAbsoluteFile();
		System.setProperty("oz.wlist.allow", ozr.getParent());
		SessionState.reset();
		ReportEngine engine = ReportEngine.create(null, "", true, "connection.reportname=" + ozr.getAbsolutePath()
				+ "^OZSEP^repository_agent.local.root_path=/^OZSEP^applet.isframe=false^OZSEP^viewer.isframe=false",
				null, false, "^OZSEP^", "");
		ViewerContext context = new ViewerContext();
		engine.viewerFrame.config.copyTo(context);
		engine.viewerFrame.config.getReportSettings("").setReportName("");
		ReportController controller = ReportEngine.openController(engine, true, null);
		controller.createToolbars();
		controller.createPages();
		controller.displayState = new TreeView("");
		controller.displayState.setContext(controller.getContext(), false, false);
		controller.displayState.initRoot();
		controller.exportSettings = new Exporter();
		controller.exportSettings.setContext(controller.getContext());
		DocumentView view = controller.buildDocument(context, false);
		System.out.println("sent " + controller.sendReport(view, new StringMap()));
		for (int i = 0; i < 200 && view.getRenderer().isPendingRender(); i++)
			Thread.sleep(25);
		controller.pageList.recycle(view.getSession());
		ShapeDocument doc = (ShapeDocument) view.getRenderer().getReport().children.get(0);
		System.out.println("nodes before paint " + doc.getAllNodes().size());
		BufferedImage image = new BufferedImage(700, 900, BufferedImage.TYPE_INT_RGB);
		view.getPanel().paintPage(image.createGraphics());
		System.out.println("nodes after paint " + doc.getAllNodes().size());
		OZCReportTemplateCmd cmd = new OZCReportTemplateCmd(doc);
		System.out.println("set " + cmd.jsFunction_SetInputValue("name", "Lee", null, null));
		System.out.println("xml " + cmd.jsFunction_GetInputXML(false, null));
		System.out.println("json " + cmd.jsFunction_GetInputJSON(false, null));
	}
}
