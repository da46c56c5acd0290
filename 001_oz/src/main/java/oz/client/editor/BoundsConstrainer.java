/*
 * Clamps pointer positions during an editor's draw, resize and move gestures so that shapes stay
 * inside a guide rectangle. Callers set the guide with setGuideBounds, the selection box with
 * setSelection or extendBounds, and the press point with setAnchor. They then pass each pointer
 * position through constrain, which edits the given point in place according to the mode. In
 * select mode, the edge or corner being dragged is derived from where the anchor lies on the
 * selection box. That result is cached until setMode, setGuideBounds, setSelection or reset clears
 * it.
 */
package oz.client.editor;

import app.core.OZ;
import oz.client.Point2;
import oz.client.Rect;

public class BoundsConstrainer {
	/**
	 * Guide rectangle that every constrained point, resized side or moved selection must stay
	 * within.
	 */
	private int minX, minY, maxX, maxY;
	/**
	 * Selection box. The starting values of min 100000 and max 0, set in the constructor and in
	 * reset, make the first extendBounds adopt the given rectangle's edges, for coordinates below
	 * 100000.
	 */
	private int selMinX, selMinY, selMaxX, selMaxY;
	private int anchorX, anchorY;
	private int lastX, lastY;
	private int mode, handle;
	/**
	 * Whether handle holds the result of computeHandle for the current anchor and selection.
	 */
	private boolean handleValid = false;

	public BoundsConstrainer() {
		this.mode = OZ_DRAW;
		this.minX = this.minY = this.maxX = this.maxY = 0;
		this.selMinX = this.selMinY = 100000;
		this.selMaxX = this.selMaxY = 0;
	}

	public void setAnchor(Point2 anchor) {
		this.anchorX = (int) (anchor.x);
		this.anchorY = (int) (anchor.y);
	}

	public void reset() {
		this.selMinX = this.selMinY = 100000;
		this.selMaxX = this.selMaxY = 0;
		mode = OZ_DRAW;
		handleValid = false;
	}

	public void setGuideBounds(Rect bounds) {
		this.handleValid = false;
		this.minX = (int) bounds.left;
		this.minY = (int) bounds.top;
		this.maxX = (int) bounds.right;
		this.maxY = (int) bounds.bottom;
	}

	public void setMode(int mode) {
		this.handleValid = false;
		this.mode = mode;
	}

	/**
	 * Returns the same object it was given, with x and/or y overwritten when out of range, while
	 * lastX and lastY keep the unclamped input.
	 */
	public Point2 constrain(Point2 pt) {
		this.lastX = (int) pt.x;
		this.lastY = (int) pt.y;
		int handle = -1;

		switch (this.mode) {
		case OZ_DRAW:
			if (lastX < minX)
				pt.x = minX;
			else if (lastX > maxX)
				pt.x = maxX;

			if (lastY < minY)
				pt.y = minY;
			if (lastY > maxY)
				pt.y = maxY;
			break;

		// Resizing: the dragged side may not pass the guide edge and must stay at least 15 units
		// from the opposite selection edge, so the box never shrinks below 15 units along that
		// axis.
		case OZ_SELECT:
			if (this.handleValid)
				handle = this.handle;
			else
				handle = computeHandle();

			switch (handle) {
			case UL:
				if (lastX < minX)
					pt.x = minX;
				else if (lastX > selMaxX - 15)
					pt.x = selMaxX - 15;

				if (lastY < minY)
					pt.y = minY;
				else if (lastY > selMaxY - 15)
					pt.y = selMaxY - 15;
				break;

			case UPPER:
				if (lastY < minY)
					pt.y = minY;
				else if (lastY > selMaxY - 15)
					pt.y = selMaxY - 15;
				break;

			// The two x checks are separate ifs, so when both limits apply the second one, selMinX
			// + 15, is the value kept.
			case UR:
				if (lastX > maxX)
					pt.x = maxX;
				if (lastX < selMinX + 15)
					pt.x = selMinX + 15;

				if (lastY < minY)
					pt.y = minY;
				else if (lastY > selMaxY - 15)
					pt.y = selMaxY - 15;
				break;

			case RIGHT:
				if (lastX > maxX)
					pt.x = maxX;
				if (lastX < selMinX + 15)
					pt.x = selMinX + 15;
				break;

			case LR:
				if (lastX > maxX)
					pt.x = maxX;
				if (lastX < selMinX + 15)
					pt.x = selMinX + 15;

				if (lastY > maxY)
					pt.y = maxY;
				else if (lastY < selMinY + 15)
					pt.y = selMinY + 15;
				break;

			case LOWER:
				if (lastY > maxY)
					pt.y = maxY;
				if (lastY < selMinY + 15)
					pt.y = selMinY + 15;
				break;

			case LL:
				if (lastX < minX)
					pt.x = minX;
				else if (lastX > selMaxX - 15)
					pt.x = selMaxX - 15;

				if (lastY > maxY)
					pt.y = maxY;
				if (lastY < selMinY + 15)
					pt.y = selMinY + 15;
				break;

			case LEFT:
				if (lastX < minX)
					pt.x = minX;
				else if (lastX > selMaxX - 15)
					pt.x = selMaxX - 15;
				break;

			default:
				OZ.SEND_ERROR("error in OZGuideShape");
				break;
			}
			break;

		// Moving: the point may shift the selection only as far as keeps the whole box inside the
		// guide. Example: selMinX 50, anchorX 60, minX 0 and pointer x 0 give 50 + 0 - 60 = -10,
		// so x becomes 0 + 60 - 50 = 10, and the box's left edge lands exactly on 0.
		case OZ_MOVE:
			if (selMinX + lastX - anchorX < minX)
				pt.x = minX + anchorX - selMinX;
			else if (selMaxX + lastX - anchorX > maxX)
				pt.x = maxX - selMaxX + anchorX;

			if (selMinY + lastY - anchorY < minY)
				pt.y = minY + anchorY - selMinY;
			else if (selMaxY + lastY - anchorY > maxY)
				pt.y = maxY - selMaxY + anchorY;
			break;
		default:
		}
		return pt;
	}

	/**
	 * In select mode the stored box is replaced. In move mode with extend set, it grows to the
	 * union of itself and selection. For other modes only the mode changes.
	 */
	public void setSelection(Rect selection, boolean extend, int mode) {
		this.handleValid = false;
		this.mode = mode;
		switch (mode) {
		case OZ_SELECT:
			this.selMinX = (int) selection.left;
			this.selMinY = (int) selection.top;
			this.selMaxX = (int) selection.right;
			this.selMaxY = (int) selection.bottom;
			break;
		case OZ_MOVE:
			if (!extend) {
				this.selMinX = (int) selection.left;
				this.selMinY = (int) selection.top;
				this.selMaxX = (int) selection.right;
				this.selMaxY = (int) selection.bottom;
			} else {
				this.selMinX = selMinX < selection.left ? selMinX : (int) selection.left;
				this.selMinY = selMinY < selection.top ? selMinY : (int) selection.top;
				this.selMaxX = selMaxX > selection.right ? selMaxX : (int) selection.right;
				this.selMaxY = selMaxY > selection.bottom ? selMaxY : (int) selection.bottom;
			}
			break;
		default:
		}
	}

	/**
	 * Grows the selection box to include selection without touching the mode or the cached handle.
	 */
	public void extendBounds(Rect selection) {
		this.selMinX = selMinX < (int) selection.left ? selMinX : (int) selection.left;
		this.selMinY = selMinY < (int) selection.top ? selMinY : (int) selection.top;
		this.selMaxX = selMaxX > (int) selection.right ? selMaxX : (int) selection.right;
		this.selMaxY = selMaxY > (int) selection.bottom ? selMaxY : (int) selection.bottom;
	}

	/**
	 * Maps the anchor to one of the eight handle constants. An edge counts as hit when it lies
	 * strictly within 2 units of the anchor, so a difference of -1, 0 or 1. Example: a box
	 * spanning x 10 to 110, anchorX 111 and anchorY away from both horizontal edges give xPos 2
	 * and yPos 1, so RIGHT. The result is stored and marked valid, so later constrain calls reuse
	 * it.
	 */
	public int computeHandle() {
		int xPos = -1, yPos = -1, handle = 0;

		// 0: anchor at the left/top edge, 2: at the right/bottom edge, 1: neither
		if (anchorX - 2 < selMinX && selMinX < anchorX + 2)
			xPos = 0;
		else if (anchorX - 2 < selMaxX && selMaxX < anchorX + 2)
			xPos = 2;
		else
			xPos = 1;

		if (anchorY - 2 < selMinY && selMinY < anchorY + 2)
			yPos = 0;
		else if (anchorY - 2 < selMaxY && selMaxY < anchorY + 2)
			yPos = 2;
		else
			yPos = 1;

		switch (xPos) {
		case 0:
			switch (yPos) {
			case 0:
				handle = UL;
				break;
			case 1:
				handle = LEFT;
				break;
			case 2:
				handle = LL;
				break;
			default:
				OZ.SEND_ERROR("error in OZBoundaryChecker");
				break;
			}
			break;
		case 1:
			switch (yPos) {
			case 0:
				handle = UPPER;
				break;
			case 1:
				OZ.SEND_ERROR("error in OZBoundaryChecker");
				break;
			case 2:
				handle = LOWER;
				break;
			default:
				OZ.SEND_ERROR("error in OZBoundaryChecker");
			}
			break;
		case 2:
			switch (yPos) {
			case 0:
				handle = UR;
				break;
			case 1:
				handle = RIGHT;
				break;
			case 2:
				handle = LR;
				break;
			default:
				OZ.SEND_ERROR("error in OZBoundaryChecker");
				break;
			}
			break;
		default:
			OZ.SEND_ERROR("error in OZBoundaryChecker");
		}

		this.handle = handle;
		this.handleValid = true;

		return handle;
	}

	/**
	 * Modes passed to setMode and setSelection; any other value leaves points unchanged in
	 * constrain.
	 */
	public static final int OZ_DRAW = 1;
	public static final int OZ_SELECT = 2;
	public static final int OZ_MOVE = 3;

	// handle positions on the selection bounds
	public static final int UL = 0;
	public static final int UPPER = 1;
	public static final int UR = 2;
	public static final int RIGHT = 3;
	public static final int LR = 4;
	public static final int LOWER = 5;
	public static final int LL = 6;
	public static final int LEFT = 7;
}
