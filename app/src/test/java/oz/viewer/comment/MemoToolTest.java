package oz.viewer.comment;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import org.junit.jupiter.api.Test;

import app.client.shape.MemoLine;
import app.client.shape.ReportPage;
import oz.client.Rect;
import oz.util.Base64Encoder2;
import oz.viewer.ViewerFixture;
import oz.viewer.control.PagePanel;

/**
 * The memo tools of the viewer: with the line tool chosen by the host's "attachline" command, a
 * drag of the left button over the page view places a memo line over the dragged area, and the
 * viewer's MEMO_DATA then carries it.
 */
class MemoToolTest {

	@Test
	void aDragWithTheLineToolPlacesAMemoLine() throws Exception {
		ViewerFixture f = new ViewerFixture(MemoDataTest.REPORT);
		ReportPage page = f.view.getRenderer().getPageTable(false).getPage(0, 0);
		int items = page.getItemCount();
		PagePanel canvas = f.view.getPanel().canvas;
		f.view.getPanel().updateLayout(); // as its first paint places the pages
		Rect r = f.view.getPanel().getPageRect(page);
		double scale = f.view.getPanel().getScale(page);

		canvas.dispatchEvent(press(canvas, MouseEvent.MOUSE_PRESSED, r.left + 40, r.top + 90));
		canvas.dispatchEvent(press(canvas, MouseEvent.MOUSE_RELEASED, r.left + 140, r.top + 50));
		assertEquals(items, page.getItemCount(), "no memo tool chosen: the drag places nothing");

		f.controller.getKeyHandler().execute("attachline", 0);
		canvas.dispatchEvent(press(canvas, MouseEvent.MOUSE_PRESSED, r.left + 40, r.top + 90));
		canvas.dispatchEvent(press(canvas, MouseEvent.MOUSE_RELEASED, r.left + 140, r.top + 50));
		MemoLine line = (MemoLine) page.getItemAt(items);
		assertEquals(40 / scale, line.getLeft(), 1);
		assertEquals(50 / scale, line.getTop(), 1);
		assertEquals(100 / scale, line.getWidth(), 1);
		assertEquals(40 / scale, line.getHeight(), 1);

		String xml = new String(Base64Encoder2.decode(f.controller.resolvePlaceholder("MEMO_DATA")), "UTF-8");
		assertTrue(xml.contains("<OZMEMOLINE"), xml);
	}

	private static MouseEvent press(PagePanel canvas, int id, double x, double y) {
		return new MouseEvent(canvas, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, (int) Math.round(x), (int) Math.round(y), 1, false,
				MouseEvent.BUTTON1);
	}
}
