/*
 * Draws a barcode's bars and its label text inside a zone rectangle, either along the x axis or
 * rotated to 90 or 270 degrees, and can draw a crossed placeholder box. Each painter first settles
 * a module size ssize: from getRotationAngle, from the zone divided by visible when fit-to-size is
 * set, or by spreading the zone over the total pattern length. It may then shrink that size by a
 * percentage. Next it walks the encoder text to draw centred label segments, then walks the
 * pattern strings and fills one bar per non-'0' pattern character through drawSpan. Both painters
 * move zoneRect's edges in place as bars are laid, and the trailing label is centred against the
 * moved edge. The brush and pen are swapped for bar filling and put back before the trailing
 * label.
 */
package game.client.util;

import app.core.Brush;
import app.core.OZ;
import app.core.StrokedColor;
import oz.barcode.BarcodeEncoder;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import app.client.shape.CellShape;

public class AxisLabelPainter {
  /**
   * Lays bars left to right from zoneRect.left, each pattern character taking ssize of width. The
   * encoder's text and its per-character pattern strings must line up index for index.
   */
  public static void paintHorizontalText(BaseCanvas canvas, CellShape expandedShape, BarcodeEncoder code,
                                         double zoom, double margin, Rect zoneRect
                                         , double visible, double sx1, double sy1, double spacing) {
    double labelWidth = 0;
    double ssize=0;
    // With fit-to-size the module width is zone width over visible: width 200, visible 100 gives
    // ssize 2.
    boolean isPrinting = expandedShape.isBarcodeFitToSize();
    if(!isPrinting)
      ssize = expandedShape.getRotationAngle();
    else
      ssize = zoneRect.getWidth() / visible;
    String text1 = code.getText();
    // A non-positive size falls back to the whole pattern length. Spaced patterns "1010" and "110"
    // give len 7, so a 140-wide zone gives ssize 20.
    if(ssize<=0) {
      int len = 0;
      // Spaced encoders hold one pattern per text character; otherwise getPatternString(-1) yields
      // the whole pattern at once.
      if(code.isSpaced()) {
        int len1 = text1.length();
        for(int i1 = 0; i1 < len1; i1++) {
          String patternString = code.getPatternString(i1);
          len += patternString.length();
        }
      } else {
        String patternString = code.getPatternString(-1);
        len = patternString.length();
      }
      ssize = zoneRect.getWidth() / len;
    }
    // The percentage shrink applies only without fit-to-size and when the canvas fontKind is 2.
    // Example: ssize 2 at 80 gives 1.6; with visible 100, left moves +10 and right moves -10,
    // splitting the 20 removed evenly.
    if(!isPrinting && ssize>0 && expandedShape.getFillMode2()>0 && canvas.fontKind==2) {
      double ssize2=ssize*(expandedShape.getFillMode2()/100.0);
      zoneRect.left += (visible -visible *expandedShape.getFillMode2()/100.0)/2.0;
      zoneRect.right -= (visible -visible *expandedShape.getFillMode2()/100.0)/2.0;
      ssize=ssize2;
    }
    String linePrefix = "";
    double xCoord = zoneRect.left;
    int halign=expandedShape.getHAlign();
    for(int i = 0; i < text1.length(); i++) {
      if(halign!=0) {
        char ch1 = code.charAt(i);
        if(ch1 != '\uffff') {
          if(ch1 != '\0') {
            linePrefix = linePrefix + ch1;
          } else {
            if(linePrefix.length() > 0) {
              // When flags are not 6 and export bit 0x10000 is set, the segment's last character
              // is dropped before drawing.
              if(code.getFlags() != 6)
                if((expandedShape.getExportFlags() & 0x10000) != 0)
                  linePrefix = linePrefix.substring(0, linePrefix.length() - 1);
              // Centres the segment between sx1 and the current x. With sx1 10, xCoord 110 and
              // text width 40, it is drawn at 40. sx1 then jumps to xCoord, so the next segment
              // starts there.
              canvas.drawTextFull(sx1 + (xCoord -sx1 - canvas.measureString(linePrefix)) / 2, sy1, linePrefix, 0, 1, false, 0, 0);
              sx1=xCoord;
              linePrefix = "";
            }
          }
        }
        // xCoord advances by this character's pattern length times ssize, keeping label positions
        // in step with the bars.
        String pattern = code.getPatternString(i);
        xCoord += ssize * pattern.length();
      }
    }
    // The null pen lets fillRect draw bars without an outline. The previous brush and pen are kept
    // for restoring.
    Brush foreground5 = canvas.createForeground(expandedShape.getForegroundColor());
    Brush backup4 = canvas.setBrush(foreground5);
    StrokedColor backupStroke = canvas.setPen(null);
    // Bar codes: '1' full height less spacing, '2' less half spacing, '3' and '4' bands at most 16
    // tall, '5' inset by spacing top and bottom. Every pattern character, '0' included, moves left
    // by ssize.
    if(code.isSpaced()) {
      for(int i1 = 0; i1 < text1.length(); i1++) {
        String patternString = code.getPatternString(i1);
        for(int j1 = 0; j1 < patternString.length(); j1++) {
          if(patternString.charAt(j1) != '0') {
            if(patternString.charAt(j1) == '1') {
              drawSpan(canvas, zoneRect.left, zoneRect.top, zoneRect.left + ssize, zoneRect.bottom - spacing);
            } else if(patternString.charAt(j1) == '2') {
              drawSpan(canvas, zoneRect.left, zoneRect.top, zoneRect.left + ssize, zoneRect.bottom - spacing / 2);
            } else if(patternString.charAt(j1) == '3') {
              // Example: height 40, spacing 4 gives 36, capped to 16 with offset 10. Baseline is
              // 9.6, so the '3' bar spans top+19.6 to top+26.
              double height = zoneRect.getHeight() - spacing;
              double offset = 0;
              if(height > 16) {
                offset = (height - 16) / 2;
                height = 16;
              }
              double baseline = height * 3 / 5;
              double shift = offset + baseline;
              drawSpan(canvas, zoneRect.left, zoneRect.top + shift, zoneRect.left + ssize, zoneRect.top + shift + height - baseline);
            } else if(patternString.charAt(j1) == '4') {
              double height = zoneRect.getHeight() - spacing;
              double offset = 0;
              if(height > 16) {
                offset = (height - 16) / 2;
                height = 16;
              }
              // With the same numbers a '4' bar spans the whole capped band, top+10 to top+26.
              drawSpan(canvas, zoneRect.left, zoneRect.top + offset, zoneRect.left + ssize, zoneRect.top + offset + height);
            } else if(patternString.charAt(j1) == '5') {
              drawSpan(canvas, zoneRect.left, zoneRect.top + spacing, zoneRect.left + ssize, zoneRect.bottom - spacing);
            }
          }
          // Advancing left consumes the zone, so after the loop zoneRect.left sits at the end of
          // the bars.
          zoneRect.left += ssize;
        }
      }
    } else {
      // Unspaced encoders use the same bar codes on the single combined pattern.
      String patternString = code.getPatternString(-1);
      for(int j1 = 0; j1 < patternString.length(); j1++) {
        if(patternString.charAt(j1) != '0') {
          if(patternString.charAt(j1) == '1') {
            drawSpan(canvas, zoneRect.left, zoneRect.top, zoneRect.left + ssize, zoneRect.bottom - spacing);
          } else if(patternString.charAt(j1) == '2') {
            drawSpan(canvas, zoneRect.left, zoneRect.top, zoneRect.left + ssize, zoneRect.bottom - spacing / 2);
          } else if(patternString.charAt(j1) == '3') {
            double height = zoneRect.getHeight() - spacing;
            double offset = 0;
            if(height > 16) {
              offset = (height - 16) / 2;
              height = 16;
            }
            double baseline = height * 3 / 5;
            double shift = offset + baseline;
            drawSpan(canvas, zoneRect.left, zoneRect.top + shift, zoneRect.left + ssize, zoneRect.top + shift + height - baseline);
          } else if(patternString.charAt(j1) == '4') {
            double height = zoneRect.getHeight() - spacing;
            double offset = 0;
            if(height > 16) {
              offset = (height - 16) / 2;
              height = 16;
            }
            drawSpan(canvas, zoneRect.left, zoneRect.top + offset, zoneRect.left + ssize, zoneRect.top + offset + height);
          } else if(patternString.charAt(j1) == '5') {
            drawSpan(canvas, zoneRect.left, zoneRect.top + spacing, zoneRect.left + ssize, zoneRect.bottom - spacing);
          }
        }
        zoneRect.left += ssize;
      }
    }
    canvas.setPen(backupStroke);
    canvas.setBrush(backup4);
    // The remaining segment is drawn only if halign let text collect. Export bit 0x10000 swaps it
    // for the full data string.
    if(linePrefix.length() > 0) {
      if((expandedShape.getExportFlags() & 0x10000)!=0)
        linePrefix = code.getDataString();
    }
    if(linePrefix.length() > 0) {
      labelWidth = canvas.measureString(linePrefix);
      // The last segment is centred between sx1 and zoneRect.left, which now marks the end of the
      // bars.
      canvas.drawTextFull(sx1 + (zoneRect.left - sx1 - labelWidth) / 2, sy1, linePrefix, 0, 1, false, 0, 0);
    }
  }

  /**
   * Vertical counterpart: ssize comes from zone height, and bars run across the width.
   * getRotationDegrees picks the direction: 90 grows zoneRect.top downward, 270 pulls
   * zoneRect.bottom upward. For any other angle, neither edge moves and no label is drawn.
   */
  public static void paintVerticalText(BaseCanvas canvas, CellShape expandedShape, BarcodeEncoder code, double zoom,
                                       double margin, Rect zoneRect, double visible, double x1, double y1, double spacing) {
    double labelWidth = 0;
    double ssize=0;
    boolean isPrinting = expandedShape.isBarcodeFitToSize();
    if(!isPrinting)
      ssize = expandedShape.getRotationAngle();
    else
      ssize = zoneRect.getHeight() / visible;
    String text = code.getText();
    if(ssize<=0) {
      int len = 0;
      if(code.isSpaced()) {
        int len1 = text.length();
        for(int i = 0; i < len1; i++) {
          String patternString = code.getPatternString(i);
          len += patternString.length();
        }
      } else {
        String patternString = code.getPatternString(-1);
        len = patternString.length();
      }
      ssize = zoneRect.getHeight() / len;
    }
    // Same shrink as the horizontal case, trimmed from top and bottom instead of left and right.
    if(!isPrinting && ssize>0 && expandedShape.getFillMode2()>0 && canvas.fontKind==2) {
      double ssize2=ssize*(expandedShape.getFillMode2()/100.0);
      zoneRect.top += (visible -visible *expandedShape.getFillMode2()/100.0)/2.0;
      zoneRect.bottom -= (visible -visible *expandedShape.getFillMode2()/100.0)/2.0;
      ssize=ssize2;
    }
    String line = "";
    double yCoord = zoneRect.top;
    // At 270 label positions count up from the bottom edge, matching the bars laid from the
    // bottom.
    int drawAngle=expandedShape.getRotationDegrees();
    if(drawAngle==270)
      yCoord=zoneRect.bottom;
    int halign=expandedShape.getHAlign();
    for(int i = 0; i < text.length(); i++) {
      if(halign!=0) {
        char ch1 = code.charAt(i);
        if(ch1 != '\0') {
          line = line + ch1;
        } else if(line.length() > 0) {
          // Here export bit 0x10000 replaces the whole segment with the data string instead of
          // trimming a character.
          if(code.getFlags() != 6)
            if((expandedShape.getExportFlags() & 0x10000) != 0)
              line = code.getDataString();
          if(drawAngle==90) {
            labelWidth = canvas.measureString(line);
            // Centred along y plus the ascent: y1 0, yCoord 100 and width 40 draw at 30 plus
            // ascent, with direction code 4.
            canvas.drawTextFull(x1, y1 + (yCoord - y1 - labelWidth) / 2+canvas.getAscent(), line, 0, 4, false, 0, 0);
          } else if(drawAngle==270) {
            // At 270 the text drawn and measured is the result of OZ.reverseSurrogateAware, with
            // direction code 5.
            String reverseBuf2 = OZ.reverseSurrogateAware(line);
            labelWidth = canvas.measureString(reverseBuf2);
            canvas.drawTextFull(x1, y1 + (yCoord - y1 - labelWidth) / 2+canvas.getAscent(), reverseBuf2, 0, 5, false, 0, 0);
          }
          // The next segment starts where this one ended. At 270 yCoord falls, so the span yCoord
          // - y1 is negative.
          y1=yCoord;
          line = "";
        }
      }
      String pattern = code.getPatternString(i);
      if(drawAngle==90)
        yCoord += ssize * pattern.length();
      else if(drawAngle==270)
        yCoord -= ssize * pattern.length();
    }
    Brush foreground5 = canvas.createForeground(expandedShape.getForegroundColor());
    Brush backup4 = canvas.setBrush(foreground5);
    StrokedColor backupStroke = canvas.setPen(null);
    // Bars mirror between angles: a spacing inset sits on the left at 90 and on the right at 270.
    if(code.isSpaced()) {
      for(int i = 0; i < text.length(); i++) {
        String patternString = code.getPatternString(i);
        for(int j = 0; j < patternString.length(); j++) {
          if(patternString.charAt(j) != '0') {
            if(patternString.charAt(j) == '1') {
              if(drawAngle==90) {
                drawSpan(canvas, zoneRect.left + spacing, zoneRect.top, zoneRect.right, zoneRect.top + ssize);
              } else if(drawAngle==270) {
                drawSpan(canvas, zoneRect.left, zoneRect.bottom - ssize, zoneRect.right - spacing, zoneRect.bottom);
              }
            } else if(patternString.charAt(j) == '2') {
              if(drawAngle==90) {
                drawSpan(canvas, zoneRect.left + spacing / 2, zoneRect.top, zoneRect.right, zoneRect.top + ssize);
              } else if(drawAngle==270) {
                drawSpan(canvas, zoneRect.left, zoneRect.bottom - ssize, zoneRect.right - spacing / 2, zoneRect.bottom);
              }
            } else if(patternString.charAt(j) == '3') {
              // Heights here come from the zone width, since the bars run across the width.
              double height = zoneRect.getWidth() - spacing;
              double offset = 0;
              if(height > 16) {
                offset = (height - 16) / 2;
                height = 16;
              }
              // Example: width 40, spacing 4 gives offset 10, height 16, baseline 9.6 and shift
              // 19.6.
              double baseline = height * 3 / 5;
              double shift = offset + baseline;
              if(drawAngle==90) {
                drawSpan(canvas, zoneRect.left + shift, zoneRect.top, zoneRect.left + shift + height - baseline, zoneRect.top + ssize);
              } else if(drawAngle==270) {
                // Mirrored from the right edge: with the numbers above, the '3' bar runs from
                // right-26 to right-19.6, where 90 gives left+19.6 to left+26.
                drawSpan(canvas, zoneRect.right - (shift + height - baseline), zoneRect.bottom - ssize, zoneRect.right - shift, zoneRect.bottom);
              }
            } else if(patternString.charAt(j) == '4') {
              double height = zoneRect.getWidth() - spacing;
              double offset = 0;
              if(height > 16) {
                offset = (height - 16) / 2;
                height = 16;
              }
              if(drawAngle==90) {
                drawSpan(canvas, zoneRect.left + offset, zoneRect.top, zoneRect.left + offset + height, zoneRect.top + ssize);
              } else if(drawAngle==270) {
                drawSpan(canvas, zoneRect.right - (offset + height), zoneRect.bottom - ssize, zoneRect.right - offset, zoneRect.bottom);
              }
            } else if(patternString.charAt(j) == '5') {
              // A '5' bar is inset by spacing on both sides, so it looks the same at either angle.
              drawSpan(canvas, zoneRect.left + spacing, drawAngle==270 ? zoneRect.bottom - ssize : zoneRect.top, zoneRect.right - spacing, drawAngle==270 ? zoneRect.bottom : zoneRect.top + ssize);
            }
          }
          // Each pattern character consumes ssize from the edge the angle moves.
          if(drawAngle==90)
            zoneRect.top += ssize;
          else if(drawAngle==270)
            zoneRect.bottom -= ssize;
        }
      }
    } else {
      // Unspaced encoders: same bar rules over the single combined pattern.
      String patternString = code.getPatternString(-1);
      for(int j = 0; j < patternString.length(); j++) {
        if(patternString.charAt(j) != '0') {
          if(patternString.charAt(j) == '1') {
            if(drawAngle==90) {
              drawSpan(canvas, zoneRect.left + spacing, zoneRect.top, zoneRect.right, zoneRect.top + ssize);
            } else if(drawAngle==270) {
              drawSpan(canvas, zoneRect.left, zoneRect.bottom - ssize, zoneRect.right - spacing, zoneRect.bottom);
            }
          } else if(patternString.charAt(j) == '2') {
            if(drawAngle==90) {
              drawSpan(canvas, zoneRect.left + spacing / 2, zoneRect.top, zoneRect.right, zoneRect.top + ssize);
            } else if(drawAngle==270) {
              drawSpan(canvas, zoneRect.left, zoneRect.bottom - ssize, zoneRect.right - spacing / 2, zoneRect.bottom);
            }
          } else if(patternString.charAt(j) == '3') {
            double height = zoneRect.getWidth() - spacing;
            double offset = 0;
            if(height > 16) {
              offset = (height - 16) / 2;
              height = 16;
            }
            double baseline = height * 3 / 5;
            double shift = offset + baseline;
            if(drawAngle==90) {
              drawSpan(canvas, zoneRect.left + shift, zoneRect.top, zoneRect.left + shift + height - baseline, zoneRect.top + ssize);
            } else if(drawAngle==270) {
              drawSpan(canvas, zoneRect.right - (shift + height - baseline), zoneRect.bottom - ssize, zoneRect.right - shift, zoneRect.bottom);
            }
          } else if(patternString.charAt(j) == '4') {
            double height = zoneRect.getWidth() - spacing;
            double offset = 0;
            if(height > 16) {
              offset = (height - 16) / 2;
              height = 16;
            }
            if(drawAngle==90) {
              drawSpan(canvas, zoneRect.left + offset, zoneRect.top, zoneRect.left + offset + height, zoneRect.top + ssize);
            } else if(drawAngle==270) {
              drawSpan(canvas, zoneRect.right - (offset + height), zoneRect.bottom - ssize, zoneRect.right - offset, zoneRect.bottom);
            }
          } else if(patternString.charAt(j) == '5') {
            drawSpan(canvas, zoneRect.left + spacing, drawAngle==270 ? zoneRect.bottom - ssize : zoneRect.top, zoneRect.right - spacing, drawAngle==270 ? zoneRect.bottom : zoneRect.top + ssize);
          }
        }
        if(drawAngle==90)
          zoneRect.top += ssize;
        else if(drawAngle==270)
          zoneRect.bottom -= ssize;
      }
    }
    // The pen and brush are restored before the trailing label so text uses the caller's drawing
    // state.
    canvas.setPen(backupStroke);
    canvas.setBrush(backup4);
    // The trailing segment is placed using the run end: zoneRect.top at 90 degrees, zoneRect.bottom
    // at 270 degrees.
    if(line.length() > 0) {
      if((expandedShape.getExportFlags() & 0x10000)!=0)
        line = code.getDataString();
    }
    if(line.length() > 0) {
      if(drawAngle==90) {
        labelWidth = canvas.measureString(line);
        canvas.drawTextFull(x1, y1 + (zoneRect.top - y1 - labelWidth) / 2+ canvas.getAscent(), line, 0, 4, false, 0, 0);
      }
      else if(drawAngle==270) {
        // At 270 the text goes through the same reversal as the in-loop segments.
        String reverseBuf2 = OZ.reverseSurrogateAware(line);
        labelWidth = canvas.measureString(reverseBuf2);
        canvas.drawTextFull(x1, y1+ (zoneRect.bottom - y1 - labelWidth) / 2+ canvas.getAscent(), reverseBuf2, 0, 5, false, 0, 0);
      }
    }
  }

  /**
   * Orders both corner pairs so callers may pass them either way round. For example, x1 10 and x2
   * 4 fill from 4 with width 6.
   */
  private static void drawSpan(BaseCanvas canvas, double x1, double y1, double x2, double y2) {
	  if(y1>y2) { double t=y2; y2=y1; y1=t; }
	  if(x1>x2) { double t=x2; x2=x1; x1=t; }
		canvas.fillRect(x1, y1, x2 - x1, y2 - y1);
  }

  /**
   * Outlines the zone with a 1.0-wide stroke in the shape's foreground colour and draws both
   * diagonals. The brush is null, so nothing is filled, and the brush and pen are restored
   * afterwards.
   */
  public static void drawBox(BaseCanvas canvas, CellShape upcShape, Rect zoneRect) {
    StrokedColor thickPen=canvas.createStrokeNoShadow(1.0, upcShape.getForegroundColor());
    Brush fill=canvas.setBrush(null);
    StrokedColor backup2=canvas.setPen(thickPen);
    canvas.drawRect(zoneRect.left,zoneRect.top,zoneRect.right,zoneRect.bottom);
    canvas.beginPath();
    canvas.moveTo(zoneRect.left,zoneRect.top);
    canvas.lineTo(zoneRect.right,zoneRect.bottom);
    canvas.moveTo(zoneRect.left,zoneRect.bottom);
    canvas.lineTo(zoneRect.right,zoneRect.top);
    canvas.endPath();
    canvas.setBrush(fill);
    canvas.setPen(backup2);
  }
}
