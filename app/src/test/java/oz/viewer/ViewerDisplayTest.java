package oz.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;

import org.junit.jupiter.api.Test;

import oz.main.OZReportFrame;
import oz.main.OZViewerMain;
import oz.viewer.console.TreeView;
import oz.viewer.control.PagePanel;
import oz.viewer.control.PageView;

/**
 * A report opened in the viewer is in the controller's page list and its page view paints the
 * page with the report's text; with a display, the desktop start (OZViewerMain)
 * shows it the same way, with the report tree beside it (viewer.showtree).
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
	void desktopViewerShowsThePage() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		File ozr = new File(getClass().getResource("/viewer/pages.ozr").toURI());
		System.setProperty("oz.wlist.allow", ozr.getParent());
		// the desktop start with the parameters given as text
		OZViewerMain.main(new String[] { "/string", "connection.reportname=" + ozr.getAbsolutePath()
				+ "\nrepository_agent.local.root_path=/\nviewer.showtree=true" });
		PagePanel[] canvas = new PagePanel[1];
		TreeView[] tree = new TreeView[1];
		Window[] window = new Window[1];
		try {
			for (int i = 0; i < 100 && canvas[0] == null; i++) {
				Thread.sleep(50);
				EventQueue.invokeAndWait(() -> {
					for (Frame frame : Frame.getFrames())
						if (frame instanceof OZReportFrame && frame.isShowing()) {
							window[0] = frame;
							canvas[0] = find(frame, PagePanel.class);
							tree[0] = find(frame, TreeView.class);
						}
				});
			}
			assertTrue(canvas[0] != null && canvas[0].isShowing(), "a page view in the viewer's window");
			assertTrue(dark(paint(canvas[0].view), 30, 25, 330, 55) > 100, "title text drawn");
			// viewer.showtree: the report tree beside the pages
			assertTrue(tree[0] != null && tree[0].isShowing(), "the report tree in the viewer's window");
		} finally {
			EventQueue.invokeAndWait(() -> {
				if (window[0] != null)
					window[0].dispose();
			});
		}
	}

	private static <T> T find(Container parent, Class<T> type) {
		for (Component c : parent.getComponents()) {
			if (type.isInstance(c))
				return type.cast(c);
			T found = c instanceof Container ? find((Container) c, type) : null;
			if (found != null)
				return found;
		}
		return null;
	}

}
