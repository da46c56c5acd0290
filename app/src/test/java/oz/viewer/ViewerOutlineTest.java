package oz.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.core.IntPoint;
import app.core.ObjectList;
import oz.api.OZReportAPI;
import oz.viewer.console.PageToolbar;
import oz.viewer.console.TreeView;
import oz.viewer.control.PagePanel;
import oz.viewer.dialogs.NavigationDialog;
import oz.viewer.document.CellPanel;

/**
 * The contents of viewer/toc.ozr (the title label TOC_LEVEL 0 on each page, the name of each of
 * the 30 rows TOC_LEVEL 1, seven rows a page): PDF bookmarks of an export, and entries of the
 * viewer's report tree that go to their page; and the page thumbnails of the viewer's navigator.
 */
class ViewerOutlineTest {

	@Test
	void pdfBookmarksCarryTheContents(@TempDir Path dir) throws Exception {
		Path ozr = Paths.get(getClass().getResource("/viewer/toc.ozr").toURI());
		System.setProperty("oz.wlist.allow", ozr.getParent() + "," + dir);
		new OZReportAPI().runToSchedulerWithParam("connection.reportname=" + ozr + "^OZSEP^repository_agent.local.root_path=/"
				+ "^OZSEP^applet.isframe=false^OZSEP^viewer.isframe=false^OZSEP^viewer.mode=export^OZSEP^export.mode=silent"
				+ "^OZSEP^export.confirmsave=false^OZSEP^export.format=pdf^OZSEP^export.path=" + dir + "^OZSEP^export.filename=out"
				+ "^OZSEP^pdf.savelinktoc=true", "^OZSEP^", "test", null);
		try (PDDocument d = Loader.loadPDF(dir.resolve("out.pdf").toFile())) {
			PDOutlineItem row20 = null;
			int rows = 0;
			for (PDOutlineItem title = d.getDocumentCatalog().getDocumentOutline().getFirstChild(); title != null; title = title.getNextSibling()) {
				assertEquals("Paged Report", title.getTitle());
				for (PDOutlineItem row = title.getFirstChild(); row != null; row = row.getNextSibling(), rows++)
					if (row.getTitle().equals("Row20"))
						row20 = row;
			}
			assertEquals(30, rows, "each row under its page's title");
			assertNotNull(row20);
			assertEquals(2, d.getPages().indexOf(row20.findDestinationPage(d)), "Row20 is on the third page");
		}
	}

	@Test
	void treeEntryGoesToItsPage() throws Exception {
		TreePath[] row20 = new TreePath[1];
		// global.concatpage: the report gets its node in the tree (addToTree), the contents go under it
		ViewerFixture.onDesktop("toc.ozr", "\nglobal.concatpage=true", frame -> {
			TreeView view = ViewerFixture.find(frame, TreeView.class);
			for (int r = 0; view != null && r < view.getTree().getRowCount(); r++)
				if (view.getTree().getPathForRow(r).toString().endsWith(", Paged Report, Row20]"))
					row20[0] = view.getTree().getPathForRow(r);
			return row20[0] != null;
		}, window -> {
			assertNotNull(row20[0], "Row20 under its page's title in the report tree");
			PagePanel pages = ViewerFixture.find(window, PagePanel.class);
			EventQueue.invokeAndWait(() -> ViewerFixture.find(window, TreeView.class).getTree().setSelectionPath(row20[0]));
			EventQueue.invokeAndWait(() -> { });
			assertEquals(2, pages.view.getModel().getRenderer().getCurrentPageIndex());
		});
	}

	/**
	 * The thumbnail grid (CellPanel) in the structure view of the viewer's navigator: one 16 pixel
	 * cell per page of viewer/pages.ozr (five pages); a shift click on a cell picks that page (the
	 * page manager's saved pages, which an export of the selected pages takes).
	 */
	@Test
	void theNavigatorsGridPicksAPage() throws Exception {
		ViewerFixture.onDesktop("pages.ozr", "\nglobal.concatpage=true",
				frame -> ViewerFixture.find(frame, TreeView.class).getTree().getRowCount() > 1, window -> {
			NavigationDialog[] nav = new NavigationDialog[1];
			EventQueue.invokeAndWait(() -> {
				for (Window w : window.getOwnedWindows())
					if (w instanceof NavigationDialog)
						nav[0] = (NavigationDialog) w;
				// the report picked in the tree becomes the navigator's document; then the navigator and its structure view
				JTree tree = ViewerFixture.find(window, TreeView.class).getTree();
				tree.setSelectionPath(tree.getPathForRow(1));
				nav[0].setVisible(true);
				nav[0].structureButton.doClick();
			});
			CellPanel cells = ViewerFixture.find(nav[0], CellPanel.class);
			// one cell a page, on a 21 pixel pitch (y 1, 21, 42, 63, 84, 16 high) and a 5 pixel margin
			assertEquals(84 + 16 + 5, cells.getPreferredSize().height);
			EventQueue.invokeAndWait(() -> cells.dispatchEvent(new MouseEvent(cells, MouseEvent.MOUSE_PRESSED, 0,
					MouseEvent.BUTTON1_DOWN_MASK | MouseEvent.SHIFT_DOWN_MASK, 1 + 8, 42 + 8, 1, false, MouseEvent.BUTTON1)));
			ObjectList picked = ViewerFixture.find(window, PagePanel.class).view.getModel().getRenderer().getSavedPages();
			assertEquals(1, picked.size());
			assertEquals(2, ((IntPoint) picked.get(0)).x, "the third page is picked (the pages the export's page selection takes)");
		});
	}

	/** a fresh desktop run: the navigator opened by its toolbar toggle (shown with the page buttons) shows the grid of the report's pages */
	@Test
	void theNavigatorOpensOnTheShownReport() throws Exception {
		ViewerFixture.onDesktop("pages.ozr", "\ntoolbar.pagecontrol=true\ntoolbar.page=true", frame -> ViewerFixture.find(frame, PagePanel.class) != null, window -> {
			NavigationDialog[] nav = new NavigationDialog[1];
			EventQueue.invokeAndWait(() -> {
				ViewerFixture.find(window, PageToolbar.class).pageToggle.doClick();
				for (Window w : window.getOwnedWindows())
					if (w instanceof NavigationDialog && w.isShowing())
						nav[0] = (NavigationDialog) w;
				nav[0].structureButton.doClick();
			});
			assertEquals(84 + 16 + 5, ViewerFixture.find(nav[0], CellPanel.class).getPreferredSize().height, "a cell for each of the five pages");
		});
	}
}
