/*
 * Lays out and paints styled text for a shape through a three-stage cache. First the text is
 * parsed into a rule tree. Then the tree is rendered into a RootNode using the shape's font,
 * alignment and wrap settings. Finally the RootNode is flowed into a SpacedBox for a given width
 * and height. Each stage has a dirty flag, and rebuilding one stage marks the next one dirty.
 * measureText, drawText and getPlainText go through layoutText, while wrapLines and fitText reuse
 * the first two stages and flow the text themselves.
 */
package game.client.util;

import app.core.BarcodeException;
import app.core.ObjectList;
import app.core.StringRef;
import oz.client.Dimensions;
import oz.client.FontSpec;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ShapeStyle;
import app.html.tree.CellDecoration;
import app.html.tree.HtmlExporter;
import app.html.tree.InlineLayout;
import app.html.tree.LayoutUtil;
import oz.layout.box.SpacedBox;
import oz.html.render.model.ContainerNode;
import oz.html.render.model.RootNode;
import markup.tree.ParserRule;
import markup.tree.HtmlParser;

public class ShapeTextLayout {
  /**
   * Parsed text, or null when the text was empty; a null here makes buildLayout leave layout null.
   */
  private ParserRule textStyle;
  private RootNode layout;
  /**
   * Flowed result for the last width and height, returned as is until the cursor stage is dirty
   * again.
   */
  private SpacedBox lastLayout;

  /**
   * The flags are not tied to the inputs: once they are clear, later calls reuse the cached result
   * even with different text, style or size, so callers must call a reset method when those
   * change.
   */
  private boolean styleDirty;
  private boolean layoutDirty;
  private boolean cursorDirty;

  public ShapeTextLayout() {
    textStyle = null;
    layout = null;
    lastLayout = null;

    styleDirty = true;
    layoutDirty = true;
    cursorDirty = true;
  }

  /**
   * Clears every cached stage but sets only styleDirty; updateStyle then sets layoutDirty and
   * buildLayout sets cursorDirty, so the rebuild cascades.
   */
  public void resetStyle() {
    styleDirty = true;
    textStyle = null;
    layout = null;
    lastLayout = null;
  }

  public void resetLayout() {
    layoutDirty = true;
    layout = null;
    lastLayout = null;
  }

  /**
   * Keeps the parsed text and rendered tree, so only the flow into a new width or height is
   * redone.
   */
  public void resetCursor() {
    cursorDirty = true;
    lastLayout = null;
  }

  private void updateStyle(String s, ShapeStyle o) {
    if (s.length() == 0) {
      textStyle = null;
    } else {
      // The parser's flag is the inverse of the shape's clip setting.
      textStyle = HtmlParser.parseHtml(s, !o.isClip());
    }
    styleDirty = false;
    layoutDirty = true;
  }

  private void updateLayout(ShapeStyle o) {
    buildLayout(o, true);
  }

  /**
   * clip goes to the layout builder; updateLayout always passes true, while layoutTextCached
   * passes its additionalMeasures flag.
   */
  private void buildLayout(ShapeStyle o, boolean clip) {
    // Returns before clearing layoutDirty, so every later call tries to build again and the cursor
    // stage finds layout null.
    if (textStyle == null) {
      layout = null;
      return;
    }

    CellDecoration dec = new CellDecoration();
    FontSpec f = o.getBrush();
    dec.setText(f.getFamily());
    dec.setDefaultSize(f.getSize());
    dec.setAlignPadding(o.getHorizontalAlignment(), o.getTextPadding());
    dec.setFlags(f.getStyle());
    dec.setRotation((int) o.getRotation());

    LayoutUtil buf = new LayoutUtil();
    buf.setShape(o);
    buf.charset = o.getCharset();
    buf.setWrap(o.isWrap());
    buf.setShrink(o.isShrinkToFit());
    buf.setClip(clip);

    // The flags below change only after rendering returns, so a thrown Error leaves this stage
    // dirty.
    layout = buf.renderDocument(textStyle, dec);

    layoutDirty = false;
    cursorDirty = true;
  }

  private void buildCursor(BaseCanvas canvas, ShapeStyle o, double width,
      double height, boolean clip) {
    // With no tree, lastLayout becomes null and cursorDirty stays set.
    if (layout == null) {
      lastLayout = null;
      return;
    }

    InlineLayout inline = new InlineLayout(layout, canvas, false,
        o.getRotation());
    inline.mode = o.getPattern();
    lastLayout = inline.layoutBlock(width, height, clip, o.getRotation(), o
        .getOpacity());

    cursorDirty = false;
  }

  /**
   * Builds only the first two stages. Only Error is caught; on failure it logs, marks the cursor
   * dirty and returns false.
   */
  public boolean prepare(String s, ShapeStyle o) {
    try {
      if (styleDirty)
        updateStyle(s, o);
      if (layoutDirty)
        updateLayout(o);
      return true;
    } catch (Error e) {
      BarcodeException.printStackTrace_Debug(e);

      cursorDirty = true;
      return false;
    }
  }

  /**
   * Appends one string per layoutFlow segment to output, but only after the last pass. Each
   * segment is laid out again on its own to check its real height; a mismatch adjusts that
   * segment's offset and reruns the whole flow with the offsets kept, at most maxTries adjustments
   * per segment index.
   */
  @SuppressWarnings("unchecked")
  public void wrapLines(BaseCanvas canvas, String plainText, ShapeStyle o,
      double startX, double startY, int maxLines, double endY,
      ObjectList output, boolean clip) {
    if (!prepare(plainText, o)) {
      return;
    }

    // The flow below bypasses the cached cursor, so the cursor is dropped and marked dirty for the
    // next layoutText.
    cursorDirty = true;
    lastLayout = null;
    boolean thrash = true;
    int maxTries = 3;
    // tries and offsets persist across passes and are indexed by segment; offsets gains an entry
    // per segment, so offsets.get(index) is always present.
    ObjectList tries = new ObjectList(Integer.class);
    ObjectList segments = new ObjectList(String.class);
    ObjectList offsets = new ObjectList(Double.class);
    offsets.add(0.0);
    while (thrash) {
      thrash = false;
      segments.clear();

      int lineCount = maxLines;

      InlineLayout inline = new InlineLayout(layout, canvas, true, o
          .getRotation());
      inline.mode = o.getPattern();
      StringRef box = new StringRef(null);
      StringRef moreText = new StringRef(null);

      int index = 0;
      // bottomY is the limit shifted by the segment's offset: startY while lines remain, endY
      // after maxLines segments.
      double bottomY = startY - (Double) offsets.get(0);
      while (inline.layoutFlow(index, startX, bottomY, clip, o.getRotation(), o
          .getOpacity(), box, moreText, true, endY)) {

        while (tries.size() <= index) {
          tries.add(0);
        }
        int tryCount = (Integer) tries.get(index);

        String text = "";
        // A resolved remainder leaves text empty and takes the else branch below.
        if (!((ContainerNode) moreText.value).isResolved()) {
          text = HtmlExporter.toHtml(((ContainerNode) moreText.value), false, o.isWrap())
              .toString();
        }
        if (!text.isEmpty()) {
          double estimateHeight = ((SpacedBox) box.value).measureHeight(canvas,
              o.getRotation());

          // Lay out the segment on its own to compare its real height with the estimate
          ShapeTextLayout layout2 = new ShapeTextLayout();
          // A fresh instance leaves this object's caches untouched, and additionalMeasures false
          // makes its buildLayout use clip false.
          SpacedBox layout = layout2.layoutTextCached(canvas, text, o, startX,
              bottomY, clip, false);

          // Layout failed
          if (layout == null) {
            // Ends this pass, keeping the segments collected so far; thrash may still force
            // another pass.
            break;
          }

          double actualHeight = layout.measureHeight(canvas, o.getRotation());

          // bottomY was the limit minus this same offset, so endY2 is the unshifted limit.
          // Example: startY 100, offset 0, actual height 120: the offset grows by 20 and the rerun
          // uses bottomY 80, but endY2 is still 100, so the offset grows again until the try count
          // reaches 3.
          double endY2 = bottomY + (Double) offsets.get(index);
          // Grow the offset if the segment does not fit
          if (endY2 < actualHeight) {
            if (tryCount < maxTries) {
              thrash = true;
              offsets.set(index, (Double) offsets.get(index) + (actualHeight - endY2));
              tries.set(index, tryCount + 1);
            }
          } else
          // Shrink the offset if the estimate is notably taller than the segment
          if (((estimateHeight - actualHeight) > estimateHeight * 0.125)
              && ((endY2 - actualHeight) > endY2 * 0.125)
              && tryCount < maxTries) {
            // Example: estimate 80, actual 60, endY2 100: 20 exceeds 10 and 40 exceeds 12.5, so
            // the offset drops by 40.
            thrash = true;
            offsets.set(index, (Double) offsets.get(index) - (endY2 - actualHeight));
            tries.set(index, tryCount + 1);
          }

          segments.add(text);
        } else {
          // Empty segments end the flow only once maxLines is used up; before that they are kept
          // as empty lines.
          if(lineCount <= 0) {
            break;
          }
          segments.add(text);
        }

        lineCount--;
        index++;
        if (offsets.count() <= index) {
          offsets.add(0.0);
        }

        if (lineCount > 0) {
          bottomY = startY - (Double) offsets.get(index);
        } else {
          bottomY = endY - (Double) offsets.get(index);
        }
      }
    }

    // Only the last pass is emitted, because each pass clears segments first.
    for (Object line : segments) {
      output.append(line);
    }
  }

  /**
   * Flows only the first segment into width endX with a very large height and limit. It returns
   * the exported HTML of what remains after that segment, or the input when the flow yields no
   * segment. A null tree gives an empty string.
   */
  public String fitText(BaseCanvas canvas, String plainText, ShapeStyle o,
      double endX, boolean clip) {
    if (!prepare(plainText, o)) {
      return plainText;
    }

    if (layout == null) {
      return "";
    }

    cursorDirty = true;
    lastLayout = null;

    InlineLayout inline = new InlineLayout(layout, canvas, true, o
        .getRotation());
    inline.mode = o.getPattern();
    StringRef box = new StringRef(null);
    StringRef moreText = new StringRef(null);

    if (inline.layoutFlow(0, endX, 100000, clip, o.getRotation(), o
        .getOpacity(), box, moreText, true, Double.MAX_VALUE)) {
      plainText = HtmlExporter.toHtml(((ContainerNode) moreText.value), true, o.isWrap())
          .toString();
    }

    return plainText;
  }

  public SpacedBox layoutText(BaseCanvas canvas, String plainText, ShapeStyle o,
      double endX, double endY, boolean clip) {
    return layoutTextCached(canvas, plainText, o, endX, endY, clip, true);
  }

  /**
   * Runs only the stages whose flags are set, so canvas, text and size are ignored when all flags
   * are clear; an Error returns null with the cursor dirty.
   */
  public SpacedBox layoutTextCached(BaseCanvas canvas, String plainText,
      ShapeStyle o, double endX, double endY, boolean clip,
      boolean additionalMeasures) {
    try {
      if (styleDirty)
        updateStyle(plainText, o);
      if (layoutDirty)
        buildLayout(o, additionalMeasures);
      if (cursorDirty)
        buildCursor(canvas, o, endX, endY, clip);

      return lastLayout;
    } catch (Error e) {
      BarcodeException.printStackTrace_Debug(e);

      cursorDirty = true;
    }
    return null;
  }

  public Dimensions measureText(BaseCanvas canvas, String plainText,
      ShapeStyle o, double endX, double endY, double expandLeft,
      double expandTop, double expandRight, double expandBottom, boolean clip) {
    // Example: endX 200, 10 expanded left and right, content 120 wide, not clipped: the layout
    // gets width 180 and the result is 140 wide. With clip set the width stays endX, and a failed
    // layout returns the given size.
    SpacedBox cursor = layoutText(canvas, plainText, o, endX - expandLeft
        - expandRight, endY - expandTop - expandBottom, clip);

    if (cursor == null) {
      return new Dimensions(endX, endY);
    }

    if (!clip) {
      endX = cursor.measureWidth(canvas, o.getOpacity(), false)
          + expandLeft + expandRight;
    }

    double height = cursor.measureHeight(canvas, o.getRotation()) + expandTop
        + expandBottom;

    return new Dimensions(endX, height);
  }

  public void drawText(BaseCanvas canvas, String plainText, ShapeStyle o,
      double x, double y, double endX, double endY, double expandLeft,
      double expandTop, double expandRight, double expandBottom, boolean clip,
      int mode, boolean wrap) {
    // wrap is passed as layoutText's clip, and clip goes to paintSpaced; border widths without a
    // case leave top at y + expandTop.
    SpacedBox cursor = layoutText(canvas, plainText, o, endX - expandLeft
        - expandRight, endY - expandTop - expandBottom, wrap);

    if (cursor == null) {
      return;
    }

    double rotation = o.getRotation();

    double left = x + expandLeft;
    double top = y + expandTop;

    switch (o.getBorderWidth()) {
    case 0:
      // Vertically centered
    {
      FontSpec f = cursor.getStyle().layoutBox(canvas);
      double baseline = canvas.getDescent();
      cursor.getStyle().drawBox(canvas, f);

      // Example: endY 100, content height 40, no expansions, descent 6: top is y + 3 + 30.
      top = y + expandTop + (int) (baseline / 2.0)
          + (int) ((endY - cursor.measureHeight(canvas, o.getRotation())
              - expandTop - expandBottom) / 2.0);
      break;
    }
    case 2:
      // Bottom aligned
      top = y + endY - cursor.measureHeight(canvas, o.getRotation())
          - expandBottom;
      break;
    case 3:
    case 4:
      // Spread the lines over the height if that keeps the spacing, else center
    {
      int lineCount = cursor.childCount();
      if (lineCount > 1) {
        double height = cursor.measureHeight(canvas, 0);
        // rotation is reused as the line spacing passed to paintSpaced. Example: 100 available, 40
        // content height, 4 lines gives spacing 20; if that is at least o.getRotation(), the lines
        // spread from the top, otherwise the spacing reverts and the text is centered.
        rotation = (endY - expandTop - expandBottom - height) / (lineCount - 1);

        if (rotation >= o.getRotation()) {
          break;
        }
        rotation = o.getRotation();
      }

      FontSpec f = cursor.getStyle().layoutBox(canvas);
      double baseline = canvas.getDescent();
      cursor.getStyle().drawBox(canvas, f);

      top = y + expandTop + (int) (baseline / 2.0)
          + (int) ((endY - cursor.measureHeight(canvas, o.getRotation())
              - expandTop - expandBottom) / 2.0);
      break;
    }
    default:
      break;
    }

    cursor.paintSpaced(canvas, left, top, rotation, o.getOpacity(), o.isItalic(),
        clip, mode);
  }

  public String getPlainText(BaseCanvas canvas, String plainText, ShapeStyle o,
      double endX, double endY, boolean clip) {
    SpacedBox cursor = layoutText(canvas, plainText, o, endX, endY, clip);

    if (cursor != null) {
      StringBuffer text = new StringBuffer();
      cursor.appendText(text);
      return text.toString();
    }

    return "";
  }
}
