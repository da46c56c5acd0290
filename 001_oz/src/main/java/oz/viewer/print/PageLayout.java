/*
 * Fits a report page's laid-out area onto the paper. computeScale compares the space left around
 * the page's bounds on two paper settings from the shared NodeSlots context and returns the
 * smaller width or height ratio. Through its out-parameters it also reports which axis got spare
 * room and half that spare amount. layoutPage sets that scale, times the canvas zoom, on the
 * canvas and then translates the canvas by the page offset plus the centering amount.
 */
package oz.viewer.print;

import app.core.IntRef;
import app.core.MutableBoolean;
import oz.client.Rect;
import oz.client.canvas.PrintCanvas;
import app.client.shape.ReportPage;
import oz.viewer.layout.PageItem;

public class PageLayout {
	private NodeSlots context;

	public PageLayout(NodeSlots context) {
		this.context = context;
	}

	void layoutPage(PrintCanvas canvas, ReportPrinter prt) {
		ReportPage page = prt.getShape();
		PageItem layout = page.getLayout();
		MutableBoolean isLandscape = new MutableBoolean(false);
		IntRef refd = new IntRef(0);
		// The zoom goes in as the parent scale, and the returned ratio is multiplied by the zoom
		// once more.
		float scale = computeScale(canvas.getZoomPercent() / 100.0f, isLandscape, refd, layout) * canvas.getZoomPercent() / 100.0f;
		canvas.setScale(scale);
		PrintSettings paper = context.getFirst();
		Rect box = layout.getBounds();
		double clientTop = box.left;
		double clientLeft = box.top;
		double offset = layout.getAngle();
		int border = layout.getBorder();
		// border 1 adds the angle value on layout ids 1, 3, 5 and uses box.right on even ones, and
		// border 2 does the reverse; other border values leave it unchanged. A layoutId of 0 gives
		// -1 % 2 = -1 and so takes the second branch.
		if (border == 0) {
			clientTop += offset;
		} else if (border == 1) {
			if ((page.layoutId - 1) % 2 == 0) {
				clientTop += offset;
			} else {
				clientTop = box.right;
			}
		} else if (border == 2) {
			if ((page.layoutId - 1) % 2 == 0) {
				clientTop = box.right;
			} else {
				clientTop += offset;
			}
		}
		double clientTop2 = (float) clientTop * (layout.getScale() - scale);
		double clientLeft2 = (float) clientLeft * (layout.getScale() - scale);

		// refd centers the page on the axis with spare room; which coordinate receives it depends
		// on both the paper orientation and isLandscape.
		if (paper.getOrientation() == 2) {
			clientTop2 += (isLandscape.value ? refd.value : 0);
			clientLeft2 += (!isLandscape.value ? refd.value : 0);
		} else {
			clientTop2 += (!isLandscape.value ? refd.value : 0);
			clientLeft2 += (isLandscape.value ? refd.value : 0);
		}
		canvas.translate((int) clientTop2, (int) clientLeft2);
	}

	/**
	 * Paper A is scaled by parentScale and paper B is not, and orientation 2 swaps width and
	 * height. The smaller ratio is returned so the area fits both ways, and refd is half the
	 * leftover on the other axis: with f1 0.8, f2 0.9, paperHeightA 500 and paperHeightB 480, refd
	 * is |400 - 480| / 2 = 40.
	 */
	float computeScale(float parentScale, MutableBoolean isLandscape, IntRef refd, PageItem layout) {
		PrintSettings paperA = context.getFirst();
		PrintSettings paperB = context.getSecond();
		Rect box = layout.getBounds();
		double clientTop = box.left * parentScale;
		double clientLeft = box.top * parentScale;
		double clientWidth = box.right * parentScale;
		double clientHeight = box.bottom * parentScale;
		double clientTop2 = clientTop + layout.getAngle() * parentScale;
		double paperWidthA = 0;
		double paperHeightA = 0;
		double paperWidthB = 0;
		double paperHeightB = 0;
		if (paperA.getOrientation() == 2) {
			paperWidthA = paperA.getHeight() * parentScale - clientTop2 - clientWidth;
			paperHeightA = paperA.getWidth() * parentScale - clientLeft - clientHeight;
		} else {
			paperWidthA = paperA.getWidth() * parentScale - clientTop2 - clientWidth;
			paperHeightA = paperA.getHeight() * parentScale - clientLeft - clientHeight;
		}
		if (paperB.getOrientation() == 2) {
			paperWidthB = paperB.getHeight() - clientTop2 - clientWidth;
			paperHeightB = paperB.getWidth() - clientLeft - clientHeight;
		} else {
			paperWidthB = paperB.getWidth() - clientTop2 - clientWidth;
			paperHeightB = paperB.getHeight() - clientLeft - clientHeight;
		}
		float f1 = (float) (paperWidthB / paperWidthA);
		float f2 = (float) (paperHeightB / paperHeightA);
		if (f1 < f2) {
			if (paperA.getOrientation() == 1) {
				isLandscape.value = true;
			}
			refd.value = (int) Math.abs((paperHeightA * f1 - paperHeightB) / 2.0);
			return f1;
		} else {
			if (paperA.getOrientation() == 2) {
				isLandscape.value = true;
			}
			refd.value = (int) Math.abs((paperWidthA * f2 - paperWidthB) / 2.0);
			return f2;
		}
	}
}
