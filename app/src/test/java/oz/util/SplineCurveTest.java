package oz.util;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import app.core.OZ;
import oz.client.Point2;
import oz.export.svg.SvgCanvas;

/** The smooth curve of a chart line drawn through its knots. */
class SplineCurveTest {

	@Test
	void aDashedCurveKeepsItsGapAcrossAKnot() {
		// three knots on a straight line, dashes 4 long with gaps of 8: the dash from x 0 ends near
		// x 4 and the gap after it runs past the knot at x 10 to about x 12
		TextBuffer svg = new TextBuffer();
		SvgCanvas canvas = new SvgCanvas(0, 0, null, svg, 100, 100, 0, null, null, 0, 0, 1, null);
		Point2[] knots = { new Point2(0, 0), new Point2(10, 0), new Point2(20, 0) };
		new SplineCurve(knots, 3, 0.5).strokeCurveDashed(canvas, OZ.rgb(0, 0, 0), 1, 4, 8);

		// each drawn piece is an svg line; none of them crosses x 8, which lies in the gap
		Matcher line = Pattern.compile("<line x1=\"([-0-9.]+)\" y1=\"[-0-9.]+\" x2=\"([-0-9.]+)\"").matcher(svg.toString());
		while (line.find()) {
			double x1 = Double.parseDouble(line.group(1));
			double x2 = Double.parseDouble(line.group(2));
			assertFalse(Math.min(x1, x2) < 8 && Math.max(x1, x2) > 8, line.group());
		}
	}
}
