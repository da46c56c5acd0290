package oz.viewer.comment;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

import app.client.shape.ReportPage;
import oz.client.Rect;
import oz.client.editor.EditController;
import oz.viewer.ViewerFixture;
import oz.viewer.control.PageView;

/**
 * Pen marks: while the comment bar is on (form mode) and input mode off, the page view lays a pen
 * pad over each page shown; a stroke of the left button over it (press, drags, release) becomes the
 * page's pen data in the pen colour chosen on the comment bar, and the pad draws it where it was
 * drawn. The pad draws each drag straight onto the screen, so the stroke needs a display.
 */
class PenMarkTest {

	/** what ReportController.startFormMode/enableDesignMode set after their eForm check, then their applyMode */
	private static void mode(ViewerFixture f, boolean form, boolean input) {
		f.controller.getSettings().getFormSettings().setFormEnabled(form);
		f.controller.getSettings().getFormSettings().setDesignEnabled(input);
		f.view.getPanel().applyMode();
	}

	@Test
	void thePenPadLiesOverThePageWhileTheCommentBarIsOn() throws Exception {
		ViewerFixture f = new ViewerFixture(MemoDataTest.REPORT);
		ReportPage page = f.view.getRenderer().getPageTable(false).getPage(0, 0);
		PageView view = f.view.getPanel();
		view.applyMode();
		assertEquals(0, view.canvas.getComponentCount(), "no pad without the comment bar");
		mode(f, true, false);
		Rect r = view.getPageRect(page);
		assertEquals(new java.awt.Rectangle((int) r.left, (int) r.top, (int) (r.right - r.left), (int) (r.bottom - r.top)),
				((EditController) view.canvas.getComponent(0)).getBounds());
		mode(f, true, true);
		assertEquals(0, view.canvas.getComponentCount(), "input mode takes the pad off");
	}

	@Test
	void aPenStrokeBecomesPenDataDrawnWhereItWasDrawn() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		ViewerFixture f = new ViewerFixture(MemoDataTest.REPORT);
		ReportPage page = f.view.getRenderer().getPageTable(false).getPage(0, 0);
		PageView view = f.view.getPanel();
		// the comment bar's middle pen size and second colour (FF0000)
		f.controller.getContext().setPenSize8();
		f.controller.getContext().applyPenColor1();
		mode(f, true, false);
		EditController pen = (EditController) view.canvas.getComponent(0);

		JFrame frame = new JFrame();
		try {
			frame.add(view.canvas);
			frame.pack();
			pen.dispatchEvent(mouse(pen, MouseEvent.MOUSE_PRESSED, 40, 40));
			for (int x = 60; x <= 200; x += 20)
				pen.dispatchEvent(mouse(pen, MouseEvent.MOUSE_DRAGGED, x, 40 + x / 4));
			pen.dispatchEvent(mouse(pen, MouseEvent.MOUSE_RELEASED, 200, 90));

			BufferedImage image = new BufferedImage(view.canvas.getWidth(), view.canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
			view.canvas.paint(image.createGraphics());
			assertNotNull(page.penData, "the stroke is kept as the page's pen data");
			// the smoothed stroke runs through the midpoint of (100,65) and (120,70) of the pad
			assertEquals(0xFF0000, image.getRGB(pen.getX() + 110, pen.getY() + 67) & 0xFFFFFF);
			assertEquals(0xFFFFFF, image.getRGB(pen.getX() + 110, pen.getY() + 87) & 0xFFFFFF);
		} finally {
			frame.dispose();
		}
	}

	@Test
	void aPenStrokeReleasedAwayFromItsStartIsCommitted() throws Exception {
		ViewerFixture f = new ViewerFixture(MemoDataTest.REPORT);
		ReportPage page = f.view.getRenderer().getPageTable(false).getPage(0, 0);
		PageView view = f.view.getPanel();
		mode(f, true, false);
		assertNull(page.penData);
		// the pad draws each drag straight onto the screen; without a display an image stands in
		BufferedImage screen = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
		EditController pen = new EditController(page, view, new app.core.Bounds(0, 0, 400, 400), 0, true) {
			@Override
			public java.awt.Graphics getGraphics() {
				return screen.createGraphics();
			}
		};
		try {
			pen.dispatchEvent(mouse(pen, MouseEvent.MOUSE_PRESSED, 40, 40));
			for (int x = 60; x <= 200; x += 20)
				pen.dispatchEvent(mouse(pen, MouseEvent.MOUSE_DRAGGED, x, 40 + x / 4));
			// released a little beyond the last drag
			pen.dispatchEvent(mouse(pen, MouseEvent.MOUSE_RELEASED, 220, 95));
			pen.flush(false);
			assertNotNull(page.penData, "the released stroke is kept as the page's pen data");
		} finally {
			pen.detach();
		}
	}

	private static MouseEvent mouse(EditController pen, int id, int x, int y) {
		return new MouseEvent(pen, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1);
	}
}
