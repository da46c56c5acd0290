/*
 * Paints form-control chrome onto a BaseCanvas: a square indicator with a checkmark, a round
 * indicator with a center dot, a single down-arrow button, a stacked up/down button pair, raised
 * and sunken bevel frames, and a styled icon placed within a label row. The two indicator painters
 * read colors, sizes and frame widths from the RadioButton or CheckBox behind the shape. They work
 * out the indicator's top from the alignment codes, draw, and return that top so the caller can
 * line up its text. On the normal path, drawing steps that change the pen or brush keep the
 * previous ones and set them back afterwards, while a null from a canvas factory method ends
 * drawing early. drawCaptionedLabel pads, offsets and optionally clips the area before handing it
 * to layoutAndDrawBar, which places and draws the icon.
 */
package game.client.util;

import app.core.Brush;
import app.core.HsbColor;
import app.core.OZ;
import app.core.StrokedColor;
import oz.client.Point2;
import oz.client.canvas.BaseCanvas;
import app.client.shape.CheckBox;
import app.client.shape.RadioButton;
import app.client.shape.ShapeControl;

public class ShapePainter {
	/**
	 * Delegates with alwaysCenterOnBaseline false, so the box is always drawn at the computed top.
	 */
	public static double drawCheckLabel(ShapeControl shape, BaseCanvas canvas, double x, double y, double height, boolean labelRowIsCentered) {
		return drawCheckLabelAligned(shape, canvas, x, y, height, labelRowIsCentered, false);
	}

	/**
	 * Draws the box at x and the computed top, and returns that top even when the box is drawn
	 * elsewhere or not at all. labelRowIsCentered picks the shape's own fill and text colors; when
	 * it is false the fill is fixed light gray, the mark is mid gray, and the checked fill
	 * override is skipped.
	 */
	public static double drawCheckLabelAligned(ShapeControl shape, BaseCanvas canvas, double x, double y, double height, boolean labelRowIsCentered, boolean alwaysCenterOnBaseline) {
		int alignment, spacing, frameClr, backClr, selectClr;
		double thick, fontSiz;
        boolean isChecked;
		// The RadioButton branch takes box size from getBoxSize and frame width from getLineWidth4,
		// while the CheckBox branch uses getBoxSize and getLineWidth5.
		if (shape.getTypeCode() == 52) {
			isChecked = ((RadioButton) shape).isSelected();
			spacing = ((RadioButton) shape).getGap();
			alignment = ((RadioButton) shape).getAlignment2();
			fontSiz = ((RadioButton)shape).getBoxSize();
			thick = ((RadioButton) shape).getLineWidth4();
			if (isChecked) {
                // A checked radio button uses its border width in place of the default frame
                // width, unless that width is NaN.
                double value = ((RadioButton) shape).getBorderWidth();
                if (!Double.isNaN(value)) thick = value;
            }
			frameClr = ((RadioButton) shape).getFrameColor();
			if (isChecked) {
                int value = ((RadioButton) shape).getBorderColor();
                // The checked frame color replaces the normal one unless the getter returns
                // -0x10000000; the same test guards each color override below.
                if (value != -0x10000000) frameClr = value;
            }
			backClr = labelRowIsCentered ? ((RadioButton) shape).getFillColor() : OZ.rgb(240, 240, 240);
			if (isChecked && labelRowIsCentered) {
                int value = ((RadioButton) shape).getBackgroundColor();
                if (value != -0x10000000) backClr = value;
            }
			selectClr = labelRowIsCentered ? ((RadioButton) shape).getTextColor() : OZ.rgb(160, 160, 160);
		} else {
			// Shapes reaching this branch must be CheckBox instances, or the cast throws
			// ClassCastException.
			isChecked = ((CheckBox) shape).isChecked();
			spacing = ((CheckBox) shape).getGap();
			alignment = ((CheckBox) shape).getAlignment3();
			fontSiz = ((CheckBox) shape).getBoxSize();
			thick = ((CheckBox) shape).getLineWidth5();
			if (isChecked) {
                double value = ((CheckBox) shape).getBorderWidth();
                if (!Double.isNaN(value)) thick = value;
            }
			// For a check box, the checked state swaps the frame to getBackgroundColor and, when
			// labelRowIsCentered, the fill to getCheckColor.
			frameClr = ((CheckBox) shape).getBorderColor();
			if (isChecked) {
                int value = ((CheckBox) shape).getBackgroundColor();
                if (value != -0x10000000) frameClr = value;
            }
			backClr = labelRowIsCentered ? ((CheckBox) shape).getFillColor() : OZ.rgb(240, 240, 240);
			if (isChecked && labelRowIsCentered) {
                int value = ((CheckBox) shape).getCheckColor();
                if (value != -0x10000000) backClr = value;
            }
			selectClr = labelRowIsCentered ? ((CheckBox) shape).getTextColor() : OZ.rgb(160, 160, 160);
		}

		double sizeW = fontSiz;
		double itemH = shape.getLineHeight();

		// Alignment codes 0, 2, 3 and 4 follow the shape's vertical alignment; any other code
		// centers the box in the full height.
		boolean drawAlignY = false;
		switch (alignment) {
			case 0:
			case 2:
			case 3:
			case 4:
				drawAlignY = true;
		}

		double boxY = y;
		if (drawAlignY) {
			int zws = shape.getVerticalAlignment();
			// With y 10, height 20, line height 16 and box size 12: center gives 14, top gives 10
			// + 2 = 12, and bottom gives 10 + 20 - 16 + 2 = 16.
			if (zws == 0 || zws == 3) {
				// center
				boxY = y + (height - sizeW) / 2;
			} else if (zws == 1) {
				// top
				boxY = y + (itemH - sizeW) / 2;
			} else if (zws == 2) {
				// bottom
				boxY = y + height - itemH + (itemH - sizeW) / 2;
			} else if (zws == 4) {
				// baseLine
				String txt = shape.getText(canvas);
				// Baseline alignment centers single-line text in the whole height, but a newline
				// puts the box in the first line, as top alignment does.
				if (txt.indexOf("\n") == -1) {
					boxY = y + (height - sizeW) / 2;
				} else {
					boxY = y + (itemH - sizeW) / 2;
				}
			}
		} else {
			boxY = y + (height - sizeW) / 2;
		}
		// With alwaysCenterOnBaseline set and a fontKind other than 2, drawing stays at the
		// caller's y while the computed top is still returned.
		if (canvas.fontKind == 2 || !alwaysCenterOnBaseline) y = boxY;

		// A zero or negative box size draws nothing but still reports the computed top.
		if (fontSiz <= 0) return boxY;

		int innerCol = OZ.rgb(255, 255, 255);

		// background
		canvas.drawBorder(x, y, sizeW, sizeW, backClr);

		// The frame is skipped when its width is zero or below; the fill has already been painted.
		if (thick > 0) {
			int sty = spacing;
			if (sty == 0) sty = 2;
			// The value from getGap selects the frame style: 0 or 2 gives one solid frame, and any
			// other value gives four nested strips, each one and a half frame widths thick, so
			// frame width 2 makes strips of 3.
			if (sty == 2) {
				// single color
				canvas.drawFrame(x, y, sizeW, sizeW, frameClr, thick, 1, 0xFF);
			} else {
				// double color
				double xx = thick * 3 / 2;
				// bottom
				canvas.drawBorder(x, y + sizeW - xx, sizeW, xx, innerCol);
				// right
				canvas.drawBorder(x + sizeW - xx, y, xx, sizeW, innerCol);
				// top
				canvas.drawBorder(x, y, sizeW - xx, xx, OZ.rgb(160, 160, 160));
				// left
				canvas.drawBorder(x, y, xx, sizeW - xx, OZ.rgb(160, 160, 160));
				// bottom
				canvas.drawBorder(x + xx, y + sizeW - 2 * xx, sizeW - 2 * xx, xx, OZ.rgb(227, 227, 227));
				// right
				canvas.drawBorder(x + sizeW - 2 * xx, y + xx, xx, sizeW - 2 * xx, OZ.rgb(227, 227, 227));
				// top
				canvas.drawBorder(x + xx, y + xx, sizeW - 3 * xx, xx, OZ.rgb(105, 105, 105));
				// left
				canvas.drawBorder(x + xx, y + xx, xx, sizeW - 3 * xx, OZ.rgb(105, 105, 105));
			}
		}

        if (isChecked) {
            // checkmark
            double broken = 1.5;
            // A null dashed stroke ends drawing before the pen or brush is changed, leaving the
            // box without a mark.
            StrokedColor strokeWhenDashLine = canvas.createDashedStroke(broken, selectClr);
            if (strokeWhenDashLine == null) return boxY;
            // The brush is cleared so the path is only stroked. The earlier brush and pen are set
            // back after the path.
            Brush joinedBrush = canvas.setBrush(null);
            StrokedColor strokeRendered = canvas.setPen(strokeWhenDashLine);
            canvas.saveState();
            // With box size 20 at the origin the mark runs through (5, 9), (8, 16) and (15, 4): a
            // short stroke down, then a long one up.
            canvas.moveTo(x + sizeW * 0.25, y + sizeW * 0.45f);
            canvas.lineTo(x + sizeW * 0.4f, y + sizeW * 0.8f);
            canvas.lineTo(x + sizeW * 0.75, y + sizeW * 0.2f);
            canvas.restoreState();
            canvas.setBrush(joinedBrush);
            canvas.setPen(strokeRendered);
        }

		return boxY;
	}

	/**
	 * Delegates with alwaysCenterOnBaseline false, so the indicator is drawn at its computed top.
	 */
	public static double drawRadioLabel(ShapeControl shape, BaseCanvas canvas, double x, double y, double height, boolean labelRowIsCentered) {
		return drawRadioLabelAligned(shape, canvas, x, y, height, labelRowIsCentered, false);
	}

	/**
	 * Paints a round indicator using the same color sources and alignment as
	 * drawCheckLabelAligned, but as filled and stroked shapes, with a center dot when checked.
	 * Type code 53 is read as a CheckBox here, and every other shape is cast to RadioButton.
	 */
	public static double drawRadioLabelAligned(ShapeControl shape, BaseCanvas canvas, double x, double y, double height, boolean labelRowIsCentered, boolean alwaysCenterOnBaseline) {
		int alignment, spacing, frameClr, backClr, selectClr;
		double thick, fontSiz;
        boolean isChecked;
		if (shape.getTypeCode() == 53) {
			isChecked = ((CheckBox) shape).isChecked();
			spacing = ((CheckBox) shape).getGap();
			alignment = ((CheckBox) shape).getAlignment3();
			fontSiz = ((CheckBox) shape).getBoxSize();
			thick = ((CheckBox) shape).getLineWidth5();
			if (isChecked) {
                double value = ((CheckBox) shape).getBorderWidth();
                if (!Double.isNaN(value)) thick = value;
            }
			frameClr = ((CheckBox) shape).getBorderColor();
			if (isChecked) {
                int value = ((CheckBox) shape).getBackgroundColor();
                if (value != -0x10000000) frameClr = value;
            }
			backClr = labelRowIsCentered ? ((CheckBox) shape).getFillColor() : OZ.rgb(240, 240, 240);
			if (isChecked && labelRowIsCentered) {
                int value = ((CheckBox) shape).getCheckColor();
                if (value != -0x10000000) backClr = value;
            }
			selectClr = labelRowIsCentered ? ((CheckBox) shape).getTextColor() : OZ.rgb(160, 160, 160);
		} else {
			isChecked = ((RadioButton) shape).isSelected();
			spacing = ((RadioButton) shape).getGap();
			alignment = ((RadioButton) shape).getAlignment2();
			fontSiz = ((RadioButton)shape).getBoxSize();
			thick = ((RadioButton) shape).getLineWidth4();
			if (isChecked) {
                double value = ((RadioButton) shape).getBorderWidth();
                if (!Double.isNaN(value)) thick = value;
            }
			frameClr = ((RadioButton) shape).getFrameColor();
			if (isChecked) {
                int value = ((RadioButton) shape).getBorderColor();
                if (value != -0x10000000) frameClr = value;
            }
			backClr = labelRowIsCentered ? ((RadioButton) shape).getFillColor() : OZ.rgb(240, 240, 240);
			if (isChecked && labelRowIsCentered) {
                int value = ((RadioButton) shape).getBackgroundColor();
                if (value != -0x10000000) backClr = value;
            }
			selectClr = labelRowIsCentered ? ((RadioButton) shape).getTextColor() : OZ.rgb(160, 160, 160);
		}

		double sizeW = fontSiz;
		double itemH = shape.getLineHeight();

		boolean drawAlignY = false;
		switch (alignment) {
			case 0:
			case 2:
			case 3:
			case 4:
				drawAlignY = true;
		}

		double boxY = y;
		if (drawAlignY) {
			int zws = shape.getVerticalAlignment();
			// Vertical alignment 4 takes the baseline branch, so multi-line text is placed on its
			// first line.
			if (zws == 0 || zws == 3) {
				// center
				boxY = y + (height - sizeW) / 2;
			} else if (zws == 1) {
				// top
				boxY = y + (itemH - sizeW) / 2;
			} else if (zws == 2) {
				// bottom
				boxY = y + height - itemH + (itemH - sizeW) / 2;
			} else if (zws == 4) {
				// baseLine
				String txt = shape.getText(canvas);
				if (txt.indexOf("\n") == -1) {
					boxY = y + (height - sizeW) / 2;
				} else {
					boxY = y + (itemH - sizeW) / 2;
				}
			}
		} else {
			boxY = y + (height - sizeW) / 2;
		}
		// As in the box painter, alwaysCenterOnBaseline together with a fontKind other than 2
		// leaves the indicator at the caller's y.
		if (canvas.fontKind == 2 || !alwaysCenterOnBaseline) y = boxY;

		if (fontSiz <= 0) return boxY;

		// degrees to radians
		double FPI = 0.017453292519943295;

		// As for boxes, gap values 0 and 2 give a single-color frame and any other value gives the
		// shaded bevel.
		int sty = spacing;
		if (sty == 0) sty = 2;

		// With no frame width the pen is cleared, so only the fill over the full box is painted.
		if (thick <= 0) {
			Brush simpleBrush = canvas.createOpaqueColor(backClr);
			if (simpleBrush == null) return boxY;
			StrokedColor prevStroke = canvas.setPen(null);
			Brush prevBrush = canvas.setBrush(simpleBrush);
			canvas.fillLine(x, y, x + sizeW, y + sizeW);
			canvas.setPen(prevStroke);
			canvas.setBrush(prevBrush);
		} else if (sty == 2) {
			// single color frame
			Brush simpleBrush = canvas.createOpaqueColor(backClr);
			if (simpleBrush == null) return boxY;
			StrokedColor simplePen = canvas.createStrokeDefault(thick, frameClr);
			if (simplePen == null) return boxY;
			StrokedColor prevStroke = canvas.setPen(simplePen);
			Brush prevBrush = canvas.setBrush(simpleBrush);
			// Inset by half the stroke width so the stroke stays inside the box: width 2 on a 12
			// box spans x + 1 to x + 11.
			canvas.fillLine(x + thick / 2, y + thick / 2, x + sizeW - thick / 2, y + sizeW - thick / 2);
			canvas.setPen(prevStroke);
			canvas.setBrush(prevBrush);
		} else {
			// double color frame
			double xx = thick * 3 / 2;
			// xx is one and a half frame widths. The white ring's stroke is twice that, and its
			// path runs xx inside each edge of the box.
			int innerCol = OZ.rgb(255, 255, 255);
			Brush simpleBrush = canvas.createOpaqueColor(backClr);
			if (simpleBrush == null) return boxY;
			StrokedColor simplePen = canvas.createStroke(xx * 2, innerCol);
			if (simplePen == null) return boxY;
			StrokedColor prevStroke = canvas.setPen(simplePen);
			Brush prevBrush = canvas.setBrush(simpleBrush);
			canvas.drawLine(x + xx, y + xx, x + sizeW - xx, y + sizeW - xx);
			// light gray inner ring
			canvas.setPen(prevStroke);
			// The light gray stroke is xx wide on a path 1.5 xx inside, so it covers the inner
			// half of the white ring.
			simplePen = canvas.createStroke(xx, OZ.rgb(227, 227, 227));
			if (simplePen == null) return boxY;
			StrokedColor prevSimplePen = canvas.setPen(simplePen);
			canvas.drawLine(x + xx * 3 / 2, y + xx * 3 / 2, x + sizeW - xx * 3 / 2, y + sizeW - xx * 3 / 2);
			canvas.setPen(prevSimplePen);
			canvas.setBrush(prevBrush);
			// The two gray arcs are stroked with no brush over the same two paths, from 45 to 180
			// degrees converted to radians. The wider arc is mid gray and the narrower inner one
			// dark gray.
			simplePen = canvas.createStroke(xx * 2, OZ.rgb(160, 160, 160));
			if (simplePen == null) return boxY;
			prevStroke = canvas.setPen(simplePen);
			prevBrush = canvas.setBrush(null);
			canvas.drawBezier(x + xx, y + xx, x + sizeW - xx, y + sizeW - xx, 45.0 * FPI, 180.0 * FPI);
			// dark gray inner arc
			canvas.setPen(prevStroke);
			canvas.setBrush(prevBrush);
			simplePen = canvas.createStroke(xx, OZ.rgb(105, 105, 105));
			if (simplePen == null) return boxY;
			prevStroke = canvas.setPen(simplePen);
			prevBrush = canvas.setBrush(null);
			canvas.drawBezier(x + xx * 3 / 2, y + xx * 3 / 2, x + sizeW - xx * 3 / 2, y + sizeW - xx * 3 / 2, 45.0 * FPI, 180.0 * FPI);
			canvas.setPen(prevStroke);
			canvas.setBrush(prevBrush);
		}

        if (isChecked) {
            // The dot spans the middle third of the box; with box size 12 it covers x + 4 to x +
            // 8.
            Brush selectBrush = canvas.createOpaqueColor(selectClr);
            if (selectBrush == null) return boxY;
            Brush prevBrush = canvas.setBrush(selectBrush);
            StrokedColor prevStroke = canvas.setPen(canvas.createPen(selectClr));
            canvas.fillLine(x + sizeW / 3, y + sizeW / 3, x + sizeW * 2 / 3, y + sizeW * 2 / 3);
            canvas.setPen(prevStroke);
            canvas.setBrush(prevBrush);
        }

		return boxY;
	}

	/**
	 * Draws one 12-wide button with a four-tone bevel and a down-pointing arrow, black when
	 * enabled and mid gray otherwise.
	 */
	public static void drawArrowButton(ShapeControl shape, BaseCanvas canvas, double x, double y, double w, double h, boolean enabled) {
		// unless flag bit 0 is set, the button height follows the line height
		if (shape.getTypeCode() != 59 && (shape.document.settings.flags & 1) == 0) {
			// Type code 59 always keeps the given height. Other shapes with line height 14 get 19
			// before the inset below.
			h = shape.getLineHeight() + 5.0;
		}

		// The button is inset two frame widths at the top-left, and its height loses four: height
		// 20 becomes 17, starting at y + 1.5. The width is fixed at 12 whatever w was passed.
		double frmWid = 0.75;
		x += frmWid * 2;
		y += frmWid * 2;
		w = 12;
		h -= frmWid * 4;

		//buttonImage
		canvas.drawBorder(x, y, w, h, OZ.rgb(240, 240, 240));
		// outside dark gray shadow frame
		int frameColor = OZ.rgb(105, 105, 105);
		// bottom left to right corner horizontal line
		canvas.drawBorder(x, y + h - frmWid, w, frmWid, frameColor);
		// right vertical line
		canvas.drawBorder(x + w - frmWid, y, frmWid, h, frameColor);

		// outer light gray frame
		frameColor = OZ.rgb(227, 227, 227);
		// top horizontal line
		canvas.drawBorder(x, y, w - frmWid, frmWid, frameColor);
		// left vertical line
		canvas.drawBorder(x, y, frmWid, h - frmWid, frameColor);

		// inner gray shadow frame
		frameColor = OZ.rgb(160, 160, 160);
		// bottom horizontal line
		canvas.drawBorder(x + frmWid, y + h - frmWid * 2, w - frmWid * 2, frmWid, frameColor);
		// right vertical line
		canvas.drawBorder(x + w - frmWid * 2, y + frmWid, frmWid, h - frmWid * 2, frameColor);

		// inner white frame
		frameColor = OZ.rgb(255, 255, 255);
		// top horizontal line
		canvas.drawBorder(x + frmWid, y + frmWid, w - 3 * frmWid, frmWid, frameColor);
		// left vertical line
		canvas.drawBorder(x + frmWid, y + frmWid, frmWid, h - 3 * frmWid, frameColor);

		//button ▼
		//fontColor
		frameColor = enabled ? OZ.rgb(0, 0, 0) : OZ.rgb(160, 160, 160);
		//direction
		StrokedColor newPen = canvas.createPen(frameColor);
		// A null pen or brush leaves the bevel drawn without an arrow.
		if (newPen == null) return;
		//brush
		Brush newBrush = canvas.createOpaqueColor(frameColor);
		if (newBrush == null) return;

		Brush oldBrush = canvas.setBrush(newBrush);
		StrokedColor oldPen = canvas.setPen(newPen);

		// The arrow's points sit at 5/16, 1/2 and 11/16 of the width, which is 3.75, 6 and 8.25
		// for width 12. The middle point is 1.5 below center and the ends are 1.5 above.
		Point2[] sharpPoints = new Point2[3];
		sharpPoints[0] = new Point2(x + w * 5 / 16, y + h / 2 - 1.5);
		sharpPoints[1] = new Point2(x + w / 2, y + h / 2 + 1.5);
		sharpPoints[2] = new Point2(x + w * 11 / 16, y + h / 2 - 1.5);
		canvas.drawLines(sharpPoints, 3);

		canvas.setBrush(oldBrush);
		canvas.setPen(oldPen);
	}

	/**
	 * Stacks two buttons in the given height, an up arrow on top and a down arrow below. Each has
	 * the same bevel as drawArrowButton, and the height is not adjusted to the line height.
	 */
	public static void drawArrowButtonPair(ShapeControl shape, BaseCanvas canvas, double x, double y, double w, double h, boolean active) {
		//upDown
		double frmWid = 0.75;
		x += frmWid * 2;
		y += frmWid * 2;
		w = 12;
		// Each half gets the height left after the inset: height 23 gives two buttons of 10, the
		// second starting 10 below the first.
		h = (h - frmWid * 4) / 2;

		//buttonImage
		canvas.drawBorder(x, y, w, h, OZ.rgb(240, 240, 240));
		// outside dark gray shadow frame
		int frameColor = OZ.rgb(105, 105, 105);
		// bottom left to right corner horizontal line
		canvas.drawBorder(x, y + h - frmWid, w, frmWid, frameColor);
		// right vertical line
		canvas.drawBorder(x + w - frmWid, y, frmWid, h, frameColor);

		// outer light gray frame
		frameColor = OZ.rgb(227, 227, 227);
		// top horizontal line
		canvas.drawBorder(x, y, w - frmWid, frmWid, frameColor);
		// left vertical line
		canvas.drawBorder(x, y, frmWid, h - frmWid, frameColor);

		// inner gray shadow frame
		frameColor = OZ.rgb(160, 160, 160);
		// bottom horizontal line
		canvas.drawBorder(x + frmWid, y + h - frmWid * 2, w - frmWid * 2, frmWid, frameColor);
		// right vertical line
		canvas.drawBorder(x + w - frmWid * 2, y + frmWid, frmWid, h - frmWid * 2, frameColor);

		// inner white frame
		frameColor = OZ.rgb(255, 255, 255);
		// top horizontal line
		canvas.drawBorder(x + frmWid, y + frmWid, w - 3 * frmWid, frmWid, frameColor);
		// left vertical line
		canvas.drawBorder(x + frmWid, y + frmWid, frmWid, h - 3 * frmWid, frameColor);

		//button ▲
		//fontColor
		int arrowColor = active ? OZ.rgb(0, 0, 0) : OZ.rgb(160, 160, 160);
		//direction
		StrokedColor newPen = canvas.createPen(arrowColor);
		// A null here ends drawing before the lower button, so neither arrow nor the lower bevel
		// appears.
		if (newPen == null) return;
		//brush
		Brush newBrush = canvas.createOpaqueColor(arrowColor);
		if (newBrush == null) return;

		Brush oldBrush = canvas.setBrush(newBrush);
		StrokedColor oldPen = canvas.setPen(newPen);

		Point2[] sharpPoints = new Point2[3];
		// The up arrow mirrors the down arrow: its middle point is 1.5 above center and its ends
		// 1.5 below.
		sharpPoints[0] = new Point2(x + w * 5 / 16, y + h / 2 + 1.5);
		sharpPoints[1] = new Point2(x + w / 2, y + h / 2 - 1.5);
		sharpPoints[2] = new Point2(x + w * 11 / 16, y + h / 2 + 1.5);
		canvas.drawLines(sharpPoints, 3);

		canvas.setBrush(oldBrush);
		canvas.setPen(oldPen);

		// Moves down one button height so the same bevel steps draw the lower button.
		y += h;
		canvas.drawBorder(x, y, w, h, OZ.rgb(240, 240, 240));
		// outside dark gray shadow frame
		frameColor = OZ.rgb(105, 105, 105);
		// bottom left to right corner horizontal line
		canvas.drawBorder(x, y + h - frmWid, w, frmWid, frameColor);
		// right vertical line
		canvas.drawBorder(x + w - frmWid, y, frmWid, h, frameColor);

		// outer light gray frame
		frameColor = OZ.rgb(227, 227, 227);
		// top horizontal line
		canvas.drawBorder(x, y, w - frmWid, frmWid, frameColor);
		// left vertical line
		canvas.drawBorder(x, y, frmWid, h - frmWid, frameColor);

		// inner gray shadow frame
		frameColor = OZ.rgb(160, 160, 160);
		// bottom horizontal line
		canvas.drawBorder(x + frmWid, y + h - frmWid * 2, w - frmWid * 2, frmWid, frameColor);
		// right vertical line
		canvas.drawBorder(x + w - frmWid * 2, y + frmWid, frmWid, h - frmWid * 2, frameColor);

		// inner white frame
		frameColor = OZ.rgb(255, 255, 255);
		// top horizontal line
		canvas.drawBorder(x + frmWid, y + frmWid, w - 3 * frmWid, frmWid, frameColor);
		// left vertical line
		canvas.drawBorder(x + frmWid, y + frmWid, frmWid, h - 3 * frmWid, frameColor);

		//button ▼
		//direction
		newPen = canvas.createPen(arrowColor);
		if (newPen == null) return;
		//brush
		newBrush = canvas.createOpaqueColor(arrowColor);
		if (newBrush == null) return;

		oldBrush = canvas.setBrush(newBrush);
		oldPen = canvas.setPen(newPen);

		sharpPoints = new Point2[3];
		sharpPoints[0] = new Point2(x + w * 5 / 16, y + h / 2 - 1.5);
		sharpPoints[1] = new Point2(x + w / 2, y + h / 2 + 1.5);
		sharpPoints[2] = new Point2(x + w * 11 / 16, y + h / 2 - 1.5);
		canvas.drawLines(sharpPoints, 3);

		canvas.setBrush(oldBrush);
		canvas.setPen(oldPen);
	}

	/**
	 * Paints a raised four-ring bevel whose shades come from the shape's background color; only
	 * the brightness of that color changes, keeping its hue and saturation.
	 */
	public static void drawRaisedFrame(ShapeControl shape, BaseCanvas canvas, double x, double y, double w, double h) {
		double frmWid = 0.75;

		// shades of the control color, derived by scaling its brightness
		HsbColor shade = OZ.toHsb(shape.getBackgroundColor());
		// The same HsbColor is reused for every ring, so each shade is scaled from this saved
		// brightness, not from the last one set. Brightness 200 gives about 87, 189, 133 and 213
		// for the four rings.
		int brightness = shade.brightness;

		// outside dark shadow frame
		shade.brightness = OZ.limit(255, (int) OZ.round(brightness * 0.436));
		int frameColor = OZ.fromHsb(shade);
		// bottom horizontal line
		canvas.drawBorder(x, y + h - frmWid, w, frmWid, frameColor);
		// right vertical line
		canvas.drawBorder(x + w - frmWid, y, frmWid, h, frameColor);

		// outer highlight frame
		shade.brightness = OZ.limit(255, (int) OZ.round(brightness * 0.944));
		frameColor = OZ.fromHsb(shade);
		// top horizontal line
		canvas.drawBorder(x, y, w - frmWid, frmWid, frameColor);
		// left vertical line
		canvas.drawBorder(x, y, frmWid, h - frmWid, frameColor);

		// inner shadow frame
		shade.brightness = OZ.limit(255, (int) OZ.round(brightness * 0.665));
		frameColor = OZ.fromHsb(shade);
		// bottom horizontal line
		canvas.drawBorder(x + frmWid, y + h - frmWid * 2, w - frmWid * 2, frmWid, frameColor);
		// right vertical line
		canvas.drawBorder(x + w - frmWid * 2, y + frmWid, frmWid, h - frmWid * 2, frameColor);

		// inner highlight frame
		shade.brightness = OZ.limit(255, (int) OZ.round(brightness * 1.064));
		frameColor = OZ.fromHsb(shade);
		// top horizontal line
		canvas.drawBorder(x + frmWid, y + frmWid, w - 3 * frmWid, frmWid, frameColor);
		// left vertical line
		canvas.drawBorder(x + frmWid, y + frmWid, frmWid, h - 3 * frmWid, frameColor);
	}

	public static void drawSunkenFrame(BaseCanvas canvas, double x, double y, double w, double h) {
		// Paints a sunken bevel of four 0.75-wide strips in fixed grays, light on the bottom and
		// right and dark on the top and left. Bottom and right strips run the full length while
		// top and left stop one frame width short, so the corners take the bottom and right
		// colors.
		double frmWid = 0.75;

		// outer white frame
		int frameColor = OZ.rgb(255, 255, 255);
		// bottom left to right corner horizontal line
		canvas.drawBorder(x, y + h - frmWid, w, frmWid, frameColor);
		// right vertical line
		canvas.drawBorder(x + w - frmWid, y, frmWid, h, frameColor);
		// upper gray frame
		frameColor = OZ.rgb(160, 160, 160);
		// top horizontal line
		canvas.drawBorder(x, y, w - frmWid, frmWid, frameColor);
		// top left corner vertical line
		canvas.drawBorder(x, y, frmWid, h - frmWid, frameColor);

		// inner light gray frame
		frameColor = OZ.rgb(227, 227, 227);
		// bottom left to right corner horizontal line
		canvas.drawBorder(x + frmWid, y + h - 2 * frmWid, w - 2 * frmWid, frmWid, frameColor);
		// right vertical line
		canvas.drawBorder(x + w - 2 * frmWid, y + frmWid, frmWid, h - 2 * frmWid, frameColor);
		// inner dark gray frame
		frameColor = OZ.rgb(105, 105, 105);
		// top horizontal line
		canvas.drawBorder(x + frmWid, y + frmWid, w - 3 * frmWid, frmWid, frameColor);
		// top left corner vertical line
		canvas.drawBorder(x + frmWid, y + frmWid, frmWid, h - 3 * frmWid, frameColor);
	}

	/**
	 * Places the icon for a captioned control inside the shape's padded area, shifted by the
	 * horizontal alignment, and returns the top computed by layoutAndDrawBar.
	 */
	public static double drawCaptionedLabel(ShapeControl shape, BaseCanvas canvas, double x, double y, double height, boolean alwaysCenterOnBaseline) {
		double left = x;
		double top = y;
		double sz = shape.getHeight();
		// Padding is applied only when the shape has a border or the document uses insets;
		// otherwise the full shape height is the vertical span.
		if (shape.getBorder() != null || shape.document.usesInsets()) {
			left += shape.getPaddingLeft();
			top += shape.getPaddingTop();
			sz = sz - shape.getPaddingTop() - shape.getPaddingBottom();
		}
		// Alignment 0 adds half the free width, 2 adds all of it, and 3 or 4 add all of it only
		// when the label position is negative; other values keep the left edge. With width 100 and
		// a computed width of 40, centering adds 30.
		switch (shape.getHorizontalAlignment()) {
			case 0:
				left += (shape.getWidth() - shape.calculateSize(canvas, 17, false).width) / 2.0;
				break;
			case 2:
				left += shape.getWidth() - shape.calculateSize(canvas, 17, false).width;
				break;
			case 3:
			case 4:
				if (shape.getLabelPosition() < 0) {
					left += shape.getWidth() - shape.calculateSize(canvas, 17, false).width;
				}
				break;
		}

		// Clipping is set up at the unpadded x and y.
		Object key = null;
		if (shape.isClipping()) {
			// The clip is put back after drawing only when createPainter returned a key.
			key = shape.createPainter(canvas, x, y);
		}

		// The icon starts 1.5 right of the aligned edge. The padded height is passed as the span
		// w, and the caller's height as the icon size h.
		double result = layoutAndDrawBar(shape, canvas, left + 1.5, top, sz, height, alwaysCenterOnBaseline, false);
		if (key != null) {
			shape.restorePainter(key, canvas);
		}

		return result;
	}

	/**
	 * Places the icon by vertical alignment, like the indicator painters, except that w is the
	 * span to center in and h is the icon size. It then draws a style chosen by type code, with
	 * the shape's alpha in the top byte of the color.
	 */
	public static double layoutAndDrawBar(ShapeControl shape, BaseCanvas canvas, double x, double y, double w, double h, boolean alwaysCenterOnBaseline, boolean oldMapMode) {
		//alignment
		int alignment = shape.getBarColor();

		//valign
		int zws = shape.getVerticalAlignment();
		double itemH = shape.getLineHeight();
		double sizeW = h;
		double barY = y;
		// With y 0, w 30, h 10 and line height 14: center gives 10, top gives 2, and bottom gives
		// 30 - 14 + 2 = 18.
		if (zws == 0 || zws == 3) {
			// center
			barY = y + (w - sizeW) / 2;
		} else if (zws == 1) {
			// top
			barY = y + (itemH - sizeW) / 2;
		} else if (zws == 2) {
			// bottom
			barY = y + w - itemH + (itemH - sizeW) / 2;
		} else if (zws == 4) {
			// baseLine
			String txt = shape.getText(canvas);
			if (txt.indexOf("\n") == -1) {
				barY = y + (w - sizeW) / 2;
			} else {
				barY = y + (itemH - sizeW) / 2;
			}
		}
		// The bar moves to barY unless alwaysCenterOnBaseline is set and fontKind is not 2.
		if (canvas.fontKind == 2 || !alwaysCenterOnBaseline) y = barY;

		// An icon size of zero or less draws nothing.
		if (sizeW <= 0) return barY;

		// Zero or negative alpha skips the icon, but the computed top is still returned.
		if (shape.getAlpha() > 0) {
			// The width passed to drawIcon is one hundredth of the icon size, 0.12 for size 12.
			double montantLineWidth = sizeW / 100.0;

			int flag = shape.getBarStyle();
			// default style depends on the control type
			if (flag == 0) {
				// Style 0 is replaced by type code: 57 gives 3, 58 gives 2, 82 gives 1, 88 gives
				// 5, 89 gives 4, and any other code passes 0 through.
				switch (shape.getTypeCode()) {
					case 57:
						flag = 3;
						break;
					case 58:
						flag = 2;
						break;
					case 82:
						flag = 1;
						break;
					case 88:
						flag = 5;
						break;
					case 89:
						flag = 4;
						break;
				}
			}

			// The color from getBarColor is ORed with the alpha shifted into the top byte; color
			// 0x0000FF with alpha 128 gives 0x800000FF.
			canvas.drawIcon(flag, x, y, montantLineWidth, alignment | (shape.getAlpha() << 24));
		}

		return barY;
	}
}
