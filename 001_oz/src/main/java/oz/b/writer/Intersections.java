/*
 * Hit-tests a rectangle against a drawing command. The rectangle's corners are put in order and
 * checked against the command's bounding box first. Only the two embedded-path command kinds then
 * have their segments walked by a SegmentHitTester.
 */
package oz.b.writer;

import app.core.OZ;

/**
 * Проверки пересечения отрезков и прямоугольников
 */
public final class Intersections {

	public static boolean segmentsIntersect(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
		float v1, v2, us, ut, ud;
		// v1 is the cross product of the two directions, and zero (parallel or collinear) counts
		// as no hit. Example: (0,0)-(2,2) against (0,2)-(2,0) gives v1 -8, v2 and us -4, so ud and
		// ut are both 0.5, which is a hit.
		v1 = (y4 - y3) * (x2 - x1) - (x4 - x3) * (y2 - y1);
		if (v1 == 0) {
			return false;
		}
		v2 = (x4 - x3) * (y1 - y3) - (y4 - y3) * (x1 - x3);
		us = (x2 - x1) * (y1 - y3) - (y2 - y1) * (x1 - x3);
		if (v2 == 0 && us == 0) {
			return true;
		}
		ud = v2 / v1;
		ut = us / v1;
		if (ud < 0 || ud > 1) {
			return false;
		}
		if (ut < 0 || ut > 1) {
			return false;
		}
		return true;
	}

	public static boolean boxesOverlap(float ax1, float ay1, float ax2, float ay2, float bx1, float by1, float bx2, float by2) {
		float minx, maxx;
		float miny, maxy;
		minx = OZ.maxFloat(ax1, bx1);
		miny = OZ.maxFloat(ay1, by1);
		maxx = OZ.minFloat(ax2, bx2);
		maxy = OZ.minFloat(ay2, by2);
		// Equal values are not rejected, so boxes that only touch along an edge count as
		// overlapping.
		if (minx > maxx || miny > maxy) {
			return false;
		} else {
			return true;
		}
	}

	public static boolean commandHitsRect(float rectX1, float rectY1, float rectX2, float rectY2, ParseEvent cmd) {

		float lx1, ly1, lx2, ly2;

		if (rectX1 < rectX2) {
			lx1 = rectX1;
			lx2 = rectX2;
		} else {
			lx1 = rectX2;
			lx2 = rectX1;
		}

		if (rectY1 < rectY2) {
			ly1 = rectY1;
			ly2 = rectY2;
		} else {
			ly1 = rectY2;
			ly2 = rectY1;
		}

		if (Intersections.boxesOverlap(lx1, ly1, lx2, ly2, cmd.x1, cmd.y1, cmd.x2, cmd.y2) == false) {
			return false;
		}

		boolean test = false;

		if (cmd.argCount == 0x42 || cmd.argCount == 0x44) {

			SegmentHitTester hitTester = new SegmentHitTester(rectX1, rectY1, rectX2, rectY2);
			RenderBase.walkCommands(cmd.streamRef, hitTester);
			test = hitTester.isHit();

		} else {

			test = true;

		}

		return test;

	}

}
