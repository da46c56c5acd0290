package oz.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Hashtable;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import oz.main.OZReportApplet;
import oz.viewer.ViewerFixture;
import oz.viewer.control.PageView;
import oz.viewer.controller.ReportController;

/**
 * A program embeds the viewer: OZReportAPI.getOZReport with the report's parameters, init, and
 * the returned panel put into the program's own window shows the report's page, and the viewer's
 * API answers for that report. Needs a display.
 */
class EmbeddingTest {
	@Test
	void embeddedViewerShowsTheReport() throws Exception {
		File ozr = ViewerFixture.displayedReport("pages.ozr");
		Hashtable<String, String> params = new Hashtable<>();
		params.put("connection.reportname", ozr.getAbsolutePath());
		params.put("repository_agent.local.root_path", "/");
		OZReportViewer[] viewer = new OZReportViewer[1];
		JFrame[] host = new JFrame[1];
		EventQueue.invokeAndWait(() -> {
			viewer[0] = OZReportAPI.getOZReport(params);
			viewer[0].init(event -> { });
			host[0] = new JFrame("host");
			host[0].getContentPane().add(viewer[0].getPanel());
			host[0].setSize(700, 700);
			host[0].setVisible(true);
		});
		try {
			ReportController controller = ((OZReportApplet) viewer[0].getPanel()).getMainFrame();
			for (int i = 0; i < 100 && controller.pageList.getCount() == 0; i++)
				Thread.sleep(50);
			assertEquals(1, controller.pageList.getCount());
			PageView view = controller.pageList.getCurrent();
			// the loaded report is the viewer's current one: the viewer's API answers for it
			assertSame(view.getReport(), controller.getCurrentPage());
			assertEquals("5", viewer[0].GetInformation("TOTAL_PAGE"));
			EventQueue.invokeAndWait(() -> { });
			assertTrue(SwingUtilities.isDescendingFrom(view.canvas, host[0]) && view.canvas.isShowing());
			assertTrue(SwingUtilities.isDescendingFrom(viewer[0].getJPanel(), host[0]));
			BufferedImage image = new BufferedImage(700, 900, BufferedImage.TYPE_INT_RGB);
			view.paintPage(image.createGraphics());
			int dark = 0; // the title "Paged Report" at 30..330 x 25..55
			for (int y = 25; y < 55; y++)
				for (int x = 30; x < 330; x++)
					if (new Color(image.getRGB(x, y)).getRed() < 128)
						dark++;
			assertTrue(dark > 100, "title text drawn");
		} finally {
			EventQueue.invokeAndWait(() -> {
				viewer[0].Destroy();
				host[0].dispose();
			});
		}
	}
}
