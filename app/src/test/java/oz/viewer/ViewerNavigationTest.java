package oz.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.client.shape.CellShape;
import app.client.shape.ReportPage;
import app.client.shape.ShapeComponent;
import oz.viewer.console.PageToolbar;
import oz.viewer.control.PagePanel;
import oz.viewer.controller.ReportController;
import oz.viewer.form.MainToolBar;
import oz.viewer.layout.PageManager;
import oz.viewer.ui.task.BackgroundTask;

/**
 * Page moves, zoom and text search on viewer/pages.ozr (30 data rows, 100 points high, on five
 * pages), through the controller and the viewer actions as the toolbar and menus call them; and
 * the desktop viewer's toolbar buttons.
 */
class ViewerNavigationTest {
	private static ViewerFixture f;

	@BeforeAll
	static void open() throws Exception {
		f = new ViewerFixture("pages.ozr");
	}

	private static int page() {
		return f.view.getRenderer().getCurrentPageIndex();
	}

	@Test
	void movesBetweenPages() {
		assertEquals(5, f.controller.getPageCount(true));
		f.controller.navigateByCode(2); // first
		assertEquals(0, page());
		assertFalse(f.controller.navigateByCode(0)); // no page before the first
		f.context().moveNextPage();
		f.context().moveNextPage();
		assertEquals(2, page());
		assertTrue(f.controller.navigateByCode(0)); // previous
		assertEquals(1, page());
		f.context().moveLastPage(); // the last-page button
		assertEquals(4, page());
		assertFalse(f.controller.navigateByCode(1)); // no page after the last
		f.context().moveFirstPage(); // the first-page button
		assertEquals(0, page());
		f.context().goToPage("4", false); // the page number typed into the toolbar
		assertEquals(3, page());
		f.context().goToPage("9", false); // no page 9: the page stays
		assertEquals(3, page());
		f.context().goToPage("6", false); // one past the last: the page stays too
		assertEquals(3, page());
	}

	@Test
	void zoomSizesThePageView() {
		Dimension full = f.view.getPanel().canvas.getPreferredSize();
		f.context().setZoomAndRefresh(50, false);
		Dimension half = f.view.getPanel().canvas.getPreferredSize();
		assertEquals(50, f.controller.getZoom(false));
		assertEquals(full.width / 2.0, half.width, full.width * 0.05);
		assertEquals(full.height / 2.0, half.height, full.height * 0.05);
		f.context().setZoomAndRefresh(100, false);
		assertEquals(full, f.view.getPanel().canvas.getPreferredSize());
	}

	/** the desktop viewer's toolbar buttons (through ActionHandler) run the commands their tooltips name */
	@Test
	void toolbarButtonsRunTheirCommands(@TempDir Path printed) throws Exception {
		// a print goes without a dialog to the printer stand-in, whose files land in printed
		System.setProperty("printhost.dir", printed.toString());
		ViewerFixture.onDesktop("pages.ozr", "\nprint.mode=silent\nprint.printername=File Printer\ntoolbar.exit=true", frame -> ViewerFixture.find(frame, PagePanel.class) != null, window -> {
			PageToolbar bar = ViewerFixture.find(window, PageToolbar.class);
			ReportController viewer = ((MainToolBar) bar).viewer.viewer;
			// the report's open task ends (its progress dialog disposed) before the print, which
			// disposes that dialog on the Swing thread: of two such disposes one is dropped for good
			BackgroundTask.waitForCompletion();
			EventQueue.invokeAndWait(() -> {
				assertTrue(bar.bigZoomButton.getY() < bar.getHeight(), "zoom in is in the toolbar's row that shows");
				bar.printButton.doClick();
			});
			// the print's task ends (its progress dialog disposed) before the exit button closes the window
			BackgroundTask.waitForCompletion();
			EventQueue.invokeAndWait(() -> {
				assertTrue(viewer.pageView.isOpen(), "print leaves the report tree shown");
				bar.treeToggle.doClick();
				assertFalse(viewer.pageView.isOpen(), "the tree button hides the tree");
				bar.bigZoomButton.getButton().doClick();
				assertEquals(120, viewer.getZoom(false), "zoom in: 100 % to 120 %");
				viewer.menuBar.widthItem.doClick();
				assertTrue(viewer.getZoom(false) < 120, "fit to width shrinks the page into the window");
				assertTrue(bar.exitButton.isShowing(), "the exit button shows in the toolbar");
				bar.exitButton.doClick();
			});
			// the close the exit button queues runs before this
			EventQueue.invokeAndWait(() -> assertFalse(window.isDisplayable(), "the exit button closes the viewer's window"));
		});
	}

	@Test
	void findsTextOnALaterPage() throws Exception {
		f.controller.navigateByCode(2);
		f.controller.findText(false, "Row20", 1); // bit 1: search forward from the current page
		ShapeComponent found = f.searchCursor().getShape();
		assertEquals("Row20", ((CellShape) found).getText());
		PageManager pages = f.view.getRenderer();
		ReportPage shown = pages.getSelectedPage();
		assertTrue(shown.getChildren().indexOf(found) >= 0, "the page with the match is shown");
		assertEquals(2, page());
	}

	/** the host's find_silent command searches for what the find.* parameters give */
	@Test
	void findCommandTakesTheFindParameters() throws Exception {
		ViewerFixture g = new ViewerFixture("pages.ozr", "^OZSEP^find.what=Row20^OZSEP^find.matchcase=true");
		g.controller.getKeyHandler().execute("find_silent", 0);
		assertEquals("Row20", ((CellShape) g.searchCursor().getShape()).getText());
	}
}
