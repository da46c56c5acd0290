package oz.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oz.api.OZReportAPI;
import oz.main.OZReportFrame;
import oz.main.OZViewerMain;
import oz.viewer.console.TreeView;
import oz.viewer.control.PagePanel;

/**
 * The contents of viewer/toc.ozr (the title label TOC_LEVEL 0 on each page, the name of each of
 * the 30 rows TOC_LEVEL 1, seven rows a page): PDF bookmarks of an export, and entries of the
 * viewer's report tree that go to their page.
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
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		File ozr = new File(getClass().getResource("/viewer/toc.ozr").toURI());
		System.setProperty("oz.wlist.allow", ozr.getParent());
		// global.concatpage: the report gets its node in the tree (addToTree), the contents go under it
		OZViewerMain.main(new String[] { "/string", "connection.reportname=" + ozr.getAbsolutePath()
				+ "\nrepository_agent.local.root_path=/\nviewer.showtree=true\nglobal.concatpage=true" });
		Frame[] window = new Frame[1];
		TreePath[] row20 = new TreePath[1];
		try {
			for (int i = 0; i < 100 && row20[0] == null; i++) {
				Thread.sleep(50);
				EventQueue.invokeAndWait(() -> {
					for (Frame frame : Frame.getFrames())
						if (frame instanceof OZReportFrame && frame.isShowing() && find(frame, TreeView.class) != null) {
							window[0] = frame;
							JTree tree = find(frame, TreeView.class).getTree();
							for (int r = 0; r < tree.getRowCount(); r++)
								if (tree.getPathForRow(r).toString().endsWith(", Paged Report, Row20]"))
									row20[0] = tree.getPathForRow(r);
						}
				});
			}
			assertNotNull(row20[0], "Row20 under its page's title in the report tree");
			PagePanel pages = find(window[0], PagePanel.class);
			EventQueue.invokeAndWait(() -> find(window[0], TreeView.class).getTree().setSelectionPath(row20[0]));
			EventQueue.invokeAndWait(() -> { });
			assertEquals(2, pages.view.getModel().getRenderer().getCurrentPageIndex());
		} finally {
			EventQueue.invokeAndWait(() -> {
				if (window[0] != null)
					window[0].dispose();
			});
		}
	}

	private static <T> T find(Container parent, Class<T> type) {
		for (Component c : parent.getComponents()) {
			T found = type.isInstance(c) ? type.cast(c) : c instanceof Container ? find((Container) c, type) : null;
			if (found != null)
				return found;
		}
		return null;
	}
}
