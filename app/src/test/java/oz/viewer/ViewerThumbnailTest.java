package oz.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JTree;

import org.junit.jupiter.api.Test;

import app.core.IntPoint;
import app.core.ObjectList;
import oz.main.OZReportFrame;
import oz.main.OZViewerMain;
import oz.viewer.console.TreeView;
import oz.viewer.control.PagePanel;
import oz.viewer.dialogs.NavigationDialog;
import oz.viewer.document.CellPanel;

/**
 * The thumbnail grid (CellPanel) in the structure view of the viewer's navigator: one 16 pixel
 * cell per page of viewer/pages.ozr (five pages); a shift click on a cell picks that page (the
 * page manager's saved pages, which an export of the selected pages takes).
 */
class ViewerThumbnailTest {
	@Test
	void theNavigatorsGridPicksAPage() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		File ozr = new File(getClass().getResource("/viewer/pages.ozr").toURI());
		System.setProperty("oz.wlist.allow", ozr.getParent());
		OZViewerMain.main(new String[] { "/string", "connection.reportname=" + ozr.getAbsolutePath()
				+ "\nrepository_agent.local.root_path=/\nviewer.showtree=true\nglobal.concatpage=true" });
		Window[] window = new Window[1];
		NavigationDialog[] nav = new NavigationDialog[1];
		PagePanel[] pages = new PagePanel[1];
		try {
			for (int i = 0; i < 100 && pages[0] == null; i++) {
				Thread.sleep(50);
				EventQueue.invokeAndWait(() -> {
					for (Window w : Window.getWindows()) {
						if (w instanceof OZReportFrame && w.isShowing() && find(w, TreeView.class).getTree().getRowCount() > 1) {
							window[0] = w;
							pages[0] = find(w, PagePanel.class);
						}
						if (w instanceof NavigationDialog)
							nav[0] = (NavigationDialog) w;
					}
				});
			}
			EventQueue.invokeAndWait(() -> {
				// the report picked in the tree becomes the navigator's document; then the navigator and its structure view
				JTree tree = find(window[0], TreeView.class).getTree();
				tree.setSelectionPath(tree.getPathForRow(1));
				nav[0].setVisible(true);
				nav[0].structureButton.doClick();
			});
			CellPanel cells = find(nav[0], CellPanel.class);
			// five cells on a 21 pixel pitch: x 1, 21, 42, 63, 84 (16 wide), plus a 5 pixel margin
			// one cell a page, on a 21 pixel pitch (y 1, 21, 42, 63, 84, 16 high) and a 5 pixel margin
			assertEquals(84 + 16 + 5, cells.getPreferredSize().height);
			EventQueue.invokeAndWait(() -> cells.dispatchEvent(new MouseEvent(cells, MouseEvent.MOUSE_PRESSED, 0,
					MouseEvent.BUTTON1_DOWN_MASK | MouseEvent.SHIFT_DOWN_MASK, 1 + 8, 42 + 8, 1, false, MouseEvent.BUTTON1)));
			ObjectList picked = pages[0].view.getModel().getRenderer().getSavedPages();
			assertEquals(1, picked.size());
			assertEquals(2, ((IntPoint) picked.get(0)).x, "the third page is picked (the pages the export's page selection takes)");
		} finally {
			EventQueue.invokeAndWait(() -> {
				if (nav[0] != null)
					nav[0].dispose();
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
