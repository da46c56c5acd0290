package oz.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JTree;

import org.junit.jupiter.api.Test;

import oz.viewer.console.PageToolbar;
import app.client.shape.CellShape;
import app.client.shape.ReportPage;
import ozc.org.mozilla.javascript.Scriptable;

import oz.viewer.console.TreeView;
import oz.viewer.control.PagePanel;
import oz.viewer.control.PageView;
import oz.viewer.ui.form.PageScrollPane;

/**
 * A report opened in the viewer is in the controller's page list and its page view paints the
 * page with the report's text (viewer.marginleft moves it, unless viewer.autoadjustmargin); with a display, the desktop start (OZViewerMain)
 * shows it the same way, with the report tree beside it (viewer.showtree), and runs its scripts;
 * a child report's node in the tree shows that report.
 */
class ViewerDisplayTest {
	/** dark pixels (text, lines) inside the rectangle of the image */
	private static int dark(BufferedImage image, int x0, int y0, int x1, int y1) {
		int n = 0;
		for (int y = y0; y < y1; y++)
			for (int x = x0; x < x1; x++)
				if (new Color(image.getRGB(x, y)).getRed() < 128)
					n++;
		return n;
	}

	private static BufferedImage paint(PageView view) {
		BufferedImage image = new BufferedImage(700, 900, BufferedImage.TYPE_INT_RGB);
		view.paintPage(image.createGraphics());
		return image;
	}

	@Test
	void pageViewPaintsTheReport() throws Exception {
		ViewerFixture f = new ViewerFixture("pages.ozr");
		assertEquals(1, f.controller.pageList.getCount());
		assertSame(f.view.getPanel(), f.controller.pageList.getCurrent());
		BufferedImage image = paint(f.view.getPanel());
		// the page (white, at the 10 pixel gap) with the title "Paged Report" at 30..330 x 25..55
		assertEquals(Color.WHITE.getRGB(), image.getRGB(500, 500));
		assertTrue(dark(image, 30, 25, 330, 55) > 100, "title text drawn");
		assertEquals(0, dark(image, 400, 300, 600, 800));
	}

	/** viewer.marginleft moves the report's content; with viewer.autoadjustmargin the report keeps its place */
	@Test
	void autoadjustmarginKeepsTheReportInPlace() throws Exception {
		String margin = "^OZSEP^viewer.marginleft=250";
		assertEquals(0, dark(paint(new ViewerFixture("pages.ozr", margin).view.getPanel()), 30, 25, 230, 55));
		BufferedImage adjusted = paint(new ViewerFixture("pages.ozr", margin + "^OZSEP^viewer.autoadjustmargin=true").view.getPanel());
		assertTrue(dark(adjusted, 30, 25, 230, 55) > 100, "title text drawn at the report's margin");
	}

	@Test
	void paintingStaysInTheVisiblePart() throws Exception {
		ViewerFixture f = new ViewerFixture("pages.ozr");
		BufferedImage image = new BufferedImage(700, 900, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = image.createGraphics();
		g.setClip(0, 0, 700, 300); // a scroll pane showing the top of the page
		f.view.getPanel().paintPage(g);
		assertEquals(Color.WHITE.getRGB(), image.getRGB(500, 250));
		// the cells below (Row4 at 400) set and clear clips of their own: nothing reaches the image
		for (int y = 300; y < 900; y += 5)
			for (int x = 0; x < 700; x += 5)
				assertEquals(Color.BLACK.getRGB(), image.getRGB(x, y), "drawn outside the clip at " + x + "," + y);
	}

	@Test
	void desktopViewerRunsReportScripts() throws Exception {
		// labels' OnBind events run on the layout thread, the chart's OnPostChartBuild when the window
		// draws the chart; the page, laid out after the window showed, is placed on the canvas
		String[] seen = new String[2];
		ViewerFixture.onDesktop("scriptevents.ozr", "", frame -> {
			PagePanel canvas = ViewerFixture.find(frame, PagePanel.class);
			ReportPage page = canvas == null ? null : canvas.view.getModel().getRenderer().getPageAt(0, true);
			if (page == null || canvas.getPreferredSize().height < 100)
				return false;
			Scriptable scope = page.document.getActiveScripts().scope;
			seen[0] = ((CellShape) page.getChildren().get(2)).getText();
			seen[1] = String.valueOf(scope.get("built", scope));
			return seen[1].startsWith("EelChart");
		}, window -> {
			assertEquals("TitleLabel/EelChart/true/3", seen[0], "page placed, labels bound");
			assertEquals("EelChart 4", seen[1]);
		});
	}

	@Test
	void desktopViewerShowsThePage() throws Exception {
		// the desktop start with the parameters given as text
		ViewerFixture.onDesktop("pages.ozr", "", frame -> ViewerFixture.find(frame, PagePanel.class) != null, window -> {
			PagePanel canvas = window == null ? null : ViewerFixture.find(window, PagePanel.class);
			TreeView tree = window == null ? null : ViewerFixture.find(window, TreeView.class);
			assertTrue(canvas != null && canvas.isShowing(), "a page view in the viewer's window");
			assertTrue(dark(paint(canvas.view), 30, 25, 330, 55) > 100, "title text drawn");
			// viewer.showtree: the report tree beside the pages
			assertTrue(tree != null && tree.isShowing(), "the report tree in the viewer's window");
		});
	}

	/** depot with harvest as child (viewer.childcount): the tree lists both, harvest's node shows harvest */
	@Test
	void childReportNodeShowsItsReport() throws Exception {
		File depot = new File(ViewerDisplayTest.class.getResource("/api/depot.ozr").toURI());
		System.setProperty("oz.wlist.allow", depot.getParent());
		String child = "\nviewer.childcount=1\nchild1.connection.reportname=" + new File(depot.getParent(), "harvest.ozr")
				+ "\nglobal.concatpage=true\nglobal.inheritparameter=true";
		ViewerFixture.onDesktopFrom("connection.reportname=" + depot, child, frame -> ViewerFixture.find(frame, PageScrollPane.class) != null
				&& ViewerFixture.find(frame, PageScrollPane.class).getCount() == 2
				&& ViewerFixture.find(frame, TreeView.class).getTree().getModel().getChildCount(ViewerFixture.find(frame, TreeView.class).getTree().getModel().getRoot()) == 2, window -> EventQueue.invokeAndWait(() -> {
			JTree tree = ViewerFixture.find(window, TreeView.class).getTree();
			PageScrollPane pages = ViewerFixture.find(window, PageScrollPane.class);
			tree.expandRow(0);
			assertEquals(3, tree.getRowCount());
			assertTrue(tree.getPathForRow(2).toString().endsWith("harvest.ozr]"), tree.getPathForRow(2).toString());
			tree.setSelectionRow(2);
			assertTrue(pages.getCurrent().getReport().peekPendingResult().getName().endsWith("harvest.ozr"));
			assertTrue(pages.getCurrent().canvas.isShowing(), "harvest's pages shown");
		}));
	}

	/** viewer.showtree=false: the desktop viewer opens without the report tree; the toolbar's tree button shows it */
	@Test
	void showtreeFalseOpensWithoutTheTree() throws Exception {
		// put before the fixture's viewer.showtree=true: the first line of a key counts
		ViewerFixture.onDesktopFrom("viewer.showtree=false\nconnection.reportname=" + ViewerFixture.displayedReport("pages.ozr"), "", frame -> ViewerFixture.find(frame, PagePanel.class) != null, window -> {
			TreeView tree = ViewerFixture.find(window, TreeView.class);
			PageToolbar bar = ViewerFixture.find(window, PageToolbar.class);
			EventQueue.invokeAndWait(() -> {
				assertFalse(tree.isShowing(), "no report tree");
				bar.treeToggle.doClick();
				assertTrue(tree.isShowing(), "the tree button shows the tree");
			});
		});
	}
}
