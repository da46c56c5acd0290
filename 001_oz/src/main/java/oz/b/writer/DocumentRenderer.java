/*
 * Reads a tagged document and replays the drawing commands it holds onto a CanvasRecorder.
 * skipSpace parses the document named docName with this object as listener, and handleEvent fills
 * tables of command text per object id and decoded strings per key, and records the page id. The
 * page object is then drawn through drawObject, which loads its text for the inherited TokenParser
 * pass, while matchChar handles the single-letter commands. 'U' commands, directly or through a
 * deferred shape, map more object ids to layer keys and queue them, so skipSpace draws those too,
 * each inside its layer.
 */
package oz.b.writer;

import app.core.IntList;
import app.core.IntObjectMap;
import app.core.OZ;
import app.core.StringRef;
import oz.html.parse.Entities;
import oz.html.parse.HtmlParser;
import oz.html.parse.HtmlNode;
import oz.html.parse.ParseListener;
import oz.html.parse.TagNode;
import oz.viewer.util.NumberUtil;

public final class DocumentRenderer extends TokenParser implements ParseListener {
  private String docName;
  private CanvasRecorder canvas;
  private ResourceCache resources;
  /**
   * Object id to layer key (a boxed Integer) from 'U' commands; drawObject opens that layer before
   * drawing the object.
   */
  private IntObjectMap pageIds = new IntObjectMap();
  private IntObjectMap objects = new IntObjectMap();
  private IntObjectMap strings = new IntObjectMap();
  /**
   * Object ids still to draw; skipSpace pops them until empty, and 'U' commands and deferred
   * shapes add to it while drawing runs.
   */
  private IntList pending = new IntList();
  private int pageId;
  private int objectId;
  /**
   * Parse state: 1 after a closing o, stringtable or page tag, 2 inside page, 3 inside
   * stringtable, 4 inside o; only state 4 changes what text nodes do.
   */
  private int state;
  /**
   * While set, the next shape command (B, D, E, R or r) closes the current layer and files it
   * under deferredId.
   */
  private boolean deferred;
  private int deferredId;
  /**
   * Size passed with each t, c and g draw; set by 'O', apart from the canvas font size set by 'h'.
   */
  private float fontSize;
  /**
   * Text is placed at base plus offset on each axis: X and Y set the base and clear the offset, x
   * and y set only the offset.
   */
  private float baseX;
  private float baseY;
  private float offsetX;
  private float offsetY;
  /**
   * Fill colour level fixed at construction; above zero it is applied once, and 'A' commands take
   * effect only when it is 0.
   */
  private int initialLevel;

  public DocumentRenderer(String s1, int i) {
    this.docName = s1;
    this.state = 0;

    this.resources = new ResourceCache();
    this.canvas = new CanvasRecorder(this.resources);

    this.baseX = 0.0F;
    this.offsetX = 0.0F;
    this.baseY = 0.0F;
    this.offsetY = 0.0F;
    this.fontSize = 0.0F;

    this.pageId = 0;
    this.objectId = 0;
    this.deferredId = 0;
    this.deferred = false;
    this.initialLevel = i;
    if (this.initialLevel > 0) {
      this.canvas.setFillColor(this.initialLevel);
    }
  }

  public ResourceCache getResources() {
    return this.resources;
  }

  /**
   * Type 1 is a tag, type 2 is text. Text is stored only in state 4, so only text inside an o
   * element becomes command text, keyed by the n attribute read at its start tag.
   */
  public void handleEvent(HtmlNode b1) {
    switch (b1.getType()) {
    case 1:
      TagNode h1 = (TagNode) (TagNode) b1;
      boolean f1 = h1.isStartTag();
      boolean g1 = h1.isEndTag();

      if (h1.getName().equals("o")) {
        if (f1) {
          this.objectId = NumberUtil.parseValidNumber(h1.getAttribute("n"));
          this.state = 4;
        }

        if (g1)
          this.state = 1;
      }
      else if (h1.getName().equals("stringtable")) {
        if (f1) {
          this.state = 3;
        }

        if (g1)
          this.state = 1;
      }
      else if (h1.getName().equals("page")) {
        if (f1) {
          this.pageId = NumberUtil.parseValidNumber(h1.getAttribute("r"));
          this.state = 2;
        }
        if (g1)
          this.state = 1;
      }
      else if ((h1.getName().equals("s")) && (f1)) {
        int i = NumberUtil.parseValidNumber(h1.getAttribute("k"));
        String s1 = h1.getAttribute("v");

        this.strings.put(i, Entities.decode(s1));
      }

      break;
    case 2:
      switch (this.state) {
      case 4:
        this.objects.put(this.objectId, Entities.decode(b1.getText()));

        break;
      }
    }
  }

  /**
   * Unknown ids draw nothing. Position and font size are reset so values from the previous object
   * don't carry over. The page object is never wrapped in a layer, even if a 'U' command mapped
   * its id.
   */
  protected void drawObject(int i, boolean flag) {
    if (this.objects.containsKey(i)) {
      String s1 = (String) this.objects.get(i);
      boolean f1 = false;

      this.deferred = false;
      this.objectId = i;

      this.baseX = 0.0F;
      this.offsetX = 0.0F;
      this.baseY = 0.0F;
      this.offsetY = 0.0F;
      this.fontSize = 0.0F;

      if ((i != this.pageId) && (this.pageIds.containsKey(i))) {
        int j = ((Integer) this.pageIds.get(i)).intValue();
        f1 = true;
        this.canvas.beginLayerKey(j);
      }

      setText(s1);
      // Calls the TokenParser version on purpose: the override in this class would parse the whole
      // document again.
      super.skipSpace(flag);

      if (f1)
        this.canvas.endLayer();
    }
  }

  @Override
  public boolean skipSpace(boolean flag) {
    HtmlParser d1 = new HtmlParser(this.docName);
    // Entities stay encoded so handleEvent decodes attribute values and text itself through
    // Entities.decode.
    d1.setDecodeEntities(false);
    d1.setListener(this);
    d1.parse(this);

    // The page goes first; ids queued while drawing join the same list and are drawn before this
    // loop ends.
    this.pending.add(this.pageId);
    while (this.pending.size() > 0) {
      drawObject(this.pending.pop(), flag);
    }
    return true;
  }

  /**
   * Unknown keys yield the text "[invalid string]" instead of null, so drawing goes on.
   */
  @Override
  protected String readToken(int i) {
    if (this.strings.containsKey(i)) {
      return (String) this.strings.get(i);
    }

    return "[invalid string]";
  }

  /**
   * Returns false for a letter not listed, and then the deferred-layer close at the end is
   * skipped.
   */
  @Override
  protected boolean matchChar(char c) {
    boolean flag = false;
    switch (c) {
    case 'B':
    case 'D': {
      // Hands over to a CommandParser on the same text and position, 'B' passing true and 'D'
      // false; the position moves on only if that parser reports success.
      CommandParser f1 = new CommandParser(this.text);
      f1.setPosition(this.pos);
      f1.setTarget(this.canvas);
      if (f1.skipSpace(c == 'B'))
        this.pos = f1.getPosition();
      if (this.deferred) {
        this.deferred = false;
        flag = true;
      }

      break;
    }
    case 'E': {
      float f5 = readFloat();
      float f6 = readFloat();
      float f7 = readFloat();
      float f11 = readFloat();
      this.canvas.strokeRect(f5, f6, f7, f11);
      if (this.deferred) {
        this.deferred = false;
        flag = true;
      }
      break;
    }
    case 'F': {
      int i8 = readColor();
      this.canvas.setColor(i8);
      break;
    }
    case 'A': {
      int i3 = (int) readFloat();
      if (this.initialLevel == 0) {
        this.canvas.setFillColor(i3);
      }
      break;
    }
    case 'O':
      this.fontSize = readFloat();
      break;
    case 'h': {
      float f8 = readFloat();
      this.canvas.setFontSize(f8);
      break;
    }
    case 'n': {
      String s1 = readString();
      this.canvas.setFontName(s1);
      break;
    }
    case 'w': {
      float f9 = readFloat();
      this.canvas.setLineSpacing(f9);
      break;
    }
    case 'y':
      this.offsetY = readFloat();
      break;
    // Example: X 10, x 2, then t draws at 12; a later X 20 clears the offset, so the next t draws
    // at 20 until x is given again.
    case 'X':
      this.baseX = readFloat();
      this.offsetX = 0.0F;
      break;
    case 'x':
      this.offsetX = readFloat();
      break;
    // Setting Y resets the vertical offset as setting X resets the horizontal one.
    case 'Y':
      this.baseY = readFloat();
      this.offsetY = 0.0F;
      break;
    case 'V':
      this.canvas.applyColorRender();
      break;
    case 'R': {
      float f10 = readFloat();
      float f12 = readFloat();
      float f13 = readFloat();
      float f14 = readFloat();
      float f15 = readFloat();
      float f16 = readFloat();
      this.canvas.fillRoundRect(f10, f12, f13, f14, f15, f16);
      if (this.deferred) {
        this.deferred = false;
        flag = true;
      }
      break;
    }
    case 'P': {
      int i5 = readColor();
      this.canvas.setFillArgb(i5);
      break;
    }
    case 'f': {
      int i6 = readColor();
      this.canvas.setStrokeArgb(i6);
      break;
    }
    case 's': {
      int i3 = (int) readFloat();
      this.canvas.setStrokeColor(i3);
      break;
    }
    case 'p': {
      float f2 = readFloat();
      this.canvas.setFillAlpha(f2);
      break;
    }
    case 'r': {
      float f2 = readFloat();
      float f3 = readFloat();
      float f4 = readFloat();
      float f8 = readFloat();
      this.canvas.fillRect(f2, f3, f4, f8);
      if (this.deferred) {
        this.deferred = false;
        flag = true;
      }
      break;
    }
    case 'b': {
      // Reads the next non-separator char: '+' turns the style on, any other char turns it off,
      // and at end of text nothing changes.
      StringRef h1 = new StringRef('\0');
      if (nextChar(h1)) {
        this.canvas.setItalic(((Character) h1.value).charValue() == '+');
      }
      break;
    }
    case 'i': {
      StringRef h1 = new StringRef('\0');
      if (nextChar(h1)) {
        this.canvas.setBold(((Character) h1.value).charValue() == '+');
      }
      break;
    }
    case 't': {
      String s2 = readString();
      this.canvas.drawText(this.baseX + this.offsetX, this.baseY + this.offsetY, this.fontSize, s2);

      break;
    }
    case 'c': {
      int i3 = (int) readFloat();
      this.canvas.drawChar(this.baseX + this.offsetX, this.baseY + this.offsetY, this.fontSize, (char) i3);

      break;
    }
    case 'g': {
      int i3 = (int) readFloat();
      this.canvas.drawGlyph(this.baseX + this.offsetX, this.baseY + this.offsetY, this.fontSize, (short) i3);
      break;
    }
    case 'a': {
      float f2 = readFloat();
      float f3 = readFloat();
      float f4 = readFloat();
      float f8 = readFloat();
      int i3 = (int) readFloat();
      int i5 = readColor();
      int i6 = readColor();
      this.canvas.drawGradient(f2, f3, f4, f8, i3, i5, i6);
      break;
    }
    case 'v':
      this.canvas.renderWithFill();
      break;
    case 'W':
      this.canvas.renderWithKeys();
      break;
    case 'U': {
      int i3 = (int) readFloat();
      int i7 = (int) readFloat();
      // Mode 1 defers; any other mode reads a clip rectangle, records it at once as a layer of its
      // own and queues object i7 to be drawn inside it.
      if (i3 == 1) {
        // the layer is recorded by the next shape command
        this.deferred = true;
        this.deferredId = i7;
      } else {
        float f2 = readFloat();
        float f3 = readFloat();
        float f4 = readFloat();
        float f8 = readFloat();
        int i4 = this.canvas.beginLayer();
        this.canvas.clipRect(f2, f3, f4, f8);
        this.canvas.endLayer();

        this.pageIds.put(i7, Integer.valueOf(i4));
        this.pending.add(i7);
      }
      break;
    }
    case 'I':
      OZ.printTrace();
      break;
    case 'G':
      OZ.printTrace();
      break;
    default:
      return false;
    }
    // Closes the layer the deferred shape was recorded in and maps deferredId to its key, so that
    // object is later drawn inside it.
    if (flag) {
      this.canvas.endLayerQuiet();
      int j = this.canvas.currentLayerKey();
      this.canvas.endLayer();

      this.pageIds.put(this.deferredId, Integer.valueOf(j));
      this.pending.add(this.deferredId);

      this.deferredId = -1;
    }return true;
  }

  /**
   * obj is the context given to parse, which skipSpace sets to this renderer.
   */
  public void onNode(HtmlParser d1, HtmlNode b1, Object obj) {
    DocumentRenderer h1 = (DocumentRenderer) obj;
    h1.handleEvent(b1);
  }

  public void setAntialias(boolean flag) {
    this.canvas.setFlipped(flag);
  }
}
