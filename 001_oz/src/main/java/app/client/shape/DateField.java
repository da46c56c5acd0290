/*
 * Backs a date-entry shape: it stores its text and a set of string and int properties in props,
 * loads and saves them through a versioned binary stream, and draws a text area with an optional
 * drop-down arrow button. Text entering through setCaptionText or paintLabel is parsed into a
 * DateValue and formatted back with the display format, so stored text follows one pattern.
 * parseDateFull is the single parsing path and never returns null. Lower and upper date bounds are
 * read from two props keys by applyText, which clamps values to them, and by getHitResult, which
 * reports values outside them.
 */
package app.client.shape;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;
import java.io.IOException;
import app.core.Bounds;
import app.core.IntObjectMap;
import app.core.OZ;
import app.core.ObjectList;
import app.core.StringRef;
import oz.client.Rect;
import oz.client.Spacing;
import oz.client.canvas.BaseCanvas;
import game.client.util.AttributeTable;
import game.client.util.ClientTimeZone;
import game.client.util.ShapePainter;
import game.client.util.UserProfile;
import game.client.util.ValueFormatter;
import oz.util.DateFormatter;
import oz.util.DateValue;

/**
 * The constructors, setCaptionText and paintLabel re-add flag 1 when the raw text is null or empty
 * and remove it otherwise.
 */
public class DateField extends ShapeControl {

  /** How a date is picked (1: from the calendar) and how it is shown (1: formatted text). */
  private int selectMode, displayMode;

  public void setSelectMode(int mode) { selectMode = mode; }

  public void setDisplayMode(int mode) { displayMode = mode; }

  public DateField(ShapeContext env) {
    super(env);
    this.setTypeCode(59);
    // setMinDate writes key 2229780, which initDefaults reads and applyText and getHitResult use
    // as the upper bound; setMaxDate writes key 2229781, read through clearLink as the lower
    // bound.
    this.setMinDate("12/31/9998");
    this.setMaxDate("01/01/1753");
    this.setSelectMode(1);
    this.setDisplayMode(1);
    this.setCaption("");
    this.setHint3("");
    this.setNote("");
    this.setStartHint("");
    this.setEndHint("");
    this.setPriority(0);
    this.addFlags(1);
  }

  /**
   * The copy shares the parent's state through the superclass, so flag 1 is recomputed from the
   * copied text.
   */
  public DateField(DateField parent, ShapeContext env) {
    super(parent, env);
    if (OZ.isNullOrEmptyText(this.getRawText()))
      this.addFlags(1);
    else
      this.removeFlags(1);
  }

  public DateField(ShapeContext env, CJDataInputStream dis, int ver)
      throws IOException {
    this(env, dis, ver, null);
  }

  public DateField(ShapeContext env, CJDataInputStream dis, int ver,
      IntObjectMap map) throws IOException {
    super(env, dis, ver, map);
    // Stream path: fields are read in the order writeTo emits them, and fields absent before
    // versions 8043, 8051 and 9023 get empty or zero defaults instead of being read.
    if (map == null) {
      this.setMinDate(dis.readString());
      this.setMaxDate(dis.readString());
      if (ver >= 8043) {
        this.setCaption(dis.readUTF2());
        this.setHint3(dis.readUTF2());
        this.setPriority(dis.readInt());
      } else {
        this.setCaption("");
        this.setHint3("");
        this.setPriority(0);
      }
      if (ver >= 8051)
        this.setNote(dis.readUTF2());
      else
        this.setNote("");
      if (ver >= 9023) {
        this.setStartHint(dis.readUTF2());
        this.setEndHint(dis.readUTF2());
      } else {
        this.setStartHint("");
        this.setEndHint("");
      }
    } else {
      // Only keys missing from props get defaults here; the two date-bound keys get none on this
      // path.
      if (!props.hasKey(2230083))
        this.setCaption("");
      if (!props.hasKey(2230084))
        this.setHint3("");
      if (!props.hasKey(2230085))
        this.setPriority(0);
      if (!props.hasKey(2230067))
        this.setNote("");
      if (!props.hasKey(2230152))
        this.setStartHint("");
      if (!props.hasKey(2230153))
        this.setEndHint("");
    }
    if (OZ.isNullOrEmptyText(this.getRawText()))
      this.addFlags(1);
    else
      this.removeFlags(1);
  }

  @Override
  public ShapeComponent copy(ShapeContext env) {
    // The index is refreshed before the copy constructor reads this instance.
    this.refreshFieldIndex();
    return new DateField(this, env);
  }

  @Override
  public void writeTo(CJDataOutputStream dos, int ver) throws IOException {
    // Every field is written whatever ver is, matching what the stream constructor reads for ver
    // 9023 and above.
    super.writeTo(dos, ver);
    dos.writeString(this.initDefaults());
    dos.writeString(this.clearLink());
    dos.writeUTF2(this.getCaption());
    dos.writeUTF2(this.getHint3());
    dos.writeInt(this.getPriority());
    dos.writeUTF2(this.getNote());
    dos.writeUTF2(this.getStartHint());
    dos.writeUTF2(this.getEndHint());
  }

  @Override
  public String getText() {
    return this.getRawText();
  }

  @Override
  public void renderWith(BaseCanvas cv, boolean simple, boolean draw,
      double ux, double uy, int mode) {
    // A positive mode draws the suffix text only when bit 2 is set; background and border are
    // painted here only when there is no border style, and mode 0 or below goes through drawBody.
    if (mode > 0) {
      if (this.getBorderStyle() == null)
        this.paintBackground(cv, ux, uy);
      if ((mode & 2) != 0) {
        String text = this.getSuffix2();
        if (!OZ.isNullOrEmptyText(text)) {
          Rect bounds = this.getBounds();
          this.drawText(text, cv, ux, uy, bounds.left, bounds.top,
              bounds.right, bounds.bottom, draw);
        }
      }
      if (this.getBorderStyle() == null)
        this.paintBorder(cv, ux, uy);
    } else
      this.drawBody(cv, simple, draw, ux, uy, this.canResize(draw));
  }

  @Override
  public void paint(BaseCanvas cv, double ux, double uy) {
    // Only font kinds 2, 3 and 4 draw; kind 4 uses the page-based enabled state and the document's
    // force-active setting, the others always draw with the drag state deciding the button.
    if ((cv.fontKind == 2) || (cv.fontKind == 3) || (cv.fontKind == 4)) {
      if (this.getBorderStyle() != null)
        this.paintBackground(cv, ux, uy);
      boolean bl;
      if (cv.fontKind == 4) {
        bl = this.isEnabledFor(document.getPageCountRaw());
        this.drawBody(cv, document.isForceActive(), bl, ux, uy, this
            .canResize(bl));
      } else
        this.drawBody(cv, true, true, ux, uy, this.canDrag());
    }
  }

  @Override
  public void paintContent(BaseCanvas cv, double ux, double uy) {
    if ((cv.fontKind == 2) || (cv.fontKind == 3) || (cv.fontKind == 4)) {
      boolean bl;
      if (cv.fontKind == 4) {
        bl = this.isEnabledFor(document.getPageCountRaw());
        this.drawBody(cv, document.isForceActive(), bl, ux, uy, this
            .canResize(bl));
      } else
        this.drawBody(cv, true, true, ux, uy, this.canDrag());
    }
  }

  @Override
  public Rect getBounds() {
    // Bit 0x10 of styleMask removes the room reserved for the button.
    return this.computeBounds((document.settings.styleMask & 0x10) != 0);
  }

  // Unless hideButton is set, extra room is kept on the right for the drop-down button.
  private Rect computeBounds(boolean hideButton) {
    double ub = this.getPaddingLeft(), uc = this.getPaddingTop(), ud = this
        .getPaddingRight(), ue = this.getPaddingBottom();
    double left, top, right, bottom;
    // Example without border style outside design mode: padding right 2 gives right inset 2 + 13 =
    // 15 with the button and 2 + 1 = 3 without it.
    if ((this.getBorderStyle() != null) || (document.isDesignMode())) {
      left = (ub + this.getMarginLeft3());
      top = (uc + this.getMarginTop3());
      if (!hideButton)
        right = ud + (this.getMarginRight2() + 12.0);
      else
        right = ud + this.getMarginRight2();
      bottom = (ue + this.getMarginBottom2());
    } else {
      left = (ub + 1.0);
      top = (uc + 1.0);
      if (!hideButton)
        right = ud + 13.0;
      else
        right = ud + 1.0;
      bottom = (ue + 1.0);
    }
    return new Rect(left, top, right, bottom);
  }

  public void drawBody(BaseCanvas cv, boolean simple, boolean draw, double ua,
      double ub, boolean hideButton) {
    // ui scales the gap left of the button: 4.0 * 0.75 puts the button 15 units in from the right
    // edge.
    double ui = 0.75;
    if (this.getBorderStyle() == null)
      this.paintBackground(cv, ua, ub);
    Rect re = this.computeBounds(hideButton);
    if (this.hasCaption()) {
      String _text = this.getSuffix2();
      if (!OZ.isNullOrEmptyText(_text))
        this.drawText(_text, cv, ua, ub, re.left, re.top, re.right, re.bottom,
            draw);
    }
    if (this.getKind() == 1)
      this.paintShape(cv, ua, ub, re.left, re.top, re.right, re.bottom,
          simple || draw);
    if (!hideButton) {
      Rect rr = new Rect(ua, ub, ua + this.width, ub
          + this.height);
      // The factor is pixels per unit, taken from a large value to keep precision.
      this.layoutBounds(rr, cv.toPixels(10000.0) / 10000.0F);
      ShapePainter.drawArrowButton(this, cv, rr.right - 12.0 - 4.0 * ui,
          rr.top, rr.width(), rr.height(), simple || draw);
    }
    // A frame is drawn only without a cached layout and when isFrameHidden is false. Design mode draws
    // the styled box; other modes draw a sunken frame.
    if ((this.getBorderStyle() == null) && (!this.isPrintable()))
      if (document.isDesignMode())
        drawBorder(cv, ua, ub);
      else
        ShapePainter.drawSunkenFrame(cv, ua, ub, this.getScaleX(), this
            .getScaleY());
  }

  @Override
  public void setCaptionText(String _text) {
    // Non-empty text is parsed and reformatted, so "today" is stored as the start time in display
    // format; text no parser accepts also becomes the start time, since parseDateFull falls back
    // to it.
    if (!OZ.isNullOrEmptyText(_text))
      _text = this.normalizeDate(_text);
    super.setCaptionText(_text);
    if (OZ.isNullOrEmptyText(this.getRawText()))
      this.addFlags(1);
    else
      this.removeFlags(1);
  }

  // True if the pattern contains a day component ('D' or 'd').
  public static boolean hasDateFormat(String dtf) {
    // 68 is 'D'; upper-casing catches 'd' too. dtf must not be null.
    return dtf.toUpperCase().indexOf(68) >= 0;
  }

  public DateValue parseDate(String d) {
    return this.parseDateValue(d, true);
  }

  /**
   * The be flag reaches both DateFormatter.parse and ValueFormatter.parseDate; parseDate passes
   * true and getTextAt passes false.
   */
  public DateValue parseDateValue(String _text, boolean be) {
    ClientTimeZone cx = document.settings.timeZone;
    int dt = document.settings.zoneOffset;
    String tl = this.getDisplayFormat();
    long nx = document.settings.getStartTime();
    return DateField.parseDateFull(_text, tl, cx, dt, nx, be);
  }

  public static DateValue parseDateDefault(String _text, String tl,
      ClientTimeZone cx, int dt, long nx) {
    return DateField.parseDateFull(_text, tl, cx, dt, nx, true);
  }

  public static DateValue parseDateFull(String _text, String tl,
      ClientTimeZone cx, int dt, long nx, boolean be) {
    DateValue dv = null;
    // Empty text or "TODAY" in any case yields the start time nx without parsing.
    if ((OZ.isNullOrEmptyText(_text))
        || (OZ.compareIgnoreCase(_text, "TODAY") == 0))
      dv = new DateValue(nx);
    else {
      // Format prefixes are stripped before parsing: "STRING" becomes "yyyy-MM-dd",
      // "date_MM/dd/yyyy" and "d_MM/dd/yyyy" both become "MM/dd/yyyy".
      if (OZ.compareIgnoreCase(tl, "STRING") == 0)
        tl = "yyyy-MM-dd";
      else if (tl.indexOf("date_") == 0)
        tl = tl.substring(5);
      else if (tl.indexOf("d_") == 0)
        tl = tl.substring(2);
      else if (tl.indexOf("D_") == 0)
        tl = tl.substring(2);
      DateFormatter df = new DateFormatter();
      df.setTimeZone(cx);
      try {
        StringRef mdv = new StringRef(new DateValue(nx));
        // Without a day component in the pattern, the seed value gets engine.add(5, 1) before
        // parsing, so fields the text leaves unset come from that adjusted seed.
        if (!DateField.hasDateFormat(tl))
          ((DateValue) mdv.value).engine.add(5, 1);
        df.parse(mdv, _text, tl, dt, be, true, true);
        if (mdv.value != null)
          dv = (DateValue) mdv.value;
      } catch (Throwable th) {
      }
      // Any Throwable from DateFormatter is swallowed; the chain falls back to
      // ValueFormatter.parseDate and then to nx, so the result is never null.
      if (dv == null)
        dv = ValueFormatter.parseDate(_text, cx, be);
      if (dv == null)
        dv = new DateValue(nx);
    }
    return dv;
  }

  public String normalizeDate(String _text) {
    DateValue dv = this.parseDate(_text);
    return this.formatDate(dv);
  }

  public String formatDate(DateValue date) {
    String tl = this.getDisplayFormat();
    ClientTimeZone cx = document.settings.timeZone;
    int dt = document.settings.zoneOffset;
    return DateField.formatDateWith(date, tl, cx, dt);
  }

  public static String formatDateWith(DateValue date, String tl,
      ClientTimeZone cx, int dt) {
    // Same prefix stripping as parseDateFull, then "date_" is added back: "d_yyyy/MM/dd" is
    // formatted as "date_yyyy/MM/dd". date must not be null.
    if (OZ.compareIgnoreCase(tl, "STRING") == 0)
      tl = "yyyy-MM-dd";
    else if (tl.indexOf("date_") == 0)
      tl = tl.substring(5);
    else if (tl.indexOf("d_") == 0)
      tl = tl.substring(2);
    else if (tl.indexOf("D_") == 0)
      tl = tl.substring(2);
    return ValueFormatter.formatDouble("date_" + tl, date.getTime(), cx, dt);
  }

  /**
   * Returns the value of key 2229780, which applyText and getHitResult treat as the upper bound.
   */
  public String initDefaults() {
    return props.getString(2229780);
  }

  public void setMinDate(String _text) {
    props = props.put(2229780, _text);
  }

  /**
   * Returns the value of key 2229781, which applyText and getHitResult treat as the lower bound.
   */
  public String clearLink() {
    return props.getString(2229781);
  }

  public void setMaxDate(String _text) {
    props = props.put(2229781, _text);
  }

  @Override
  public String getTextAt(int ver) {
    String _text = this.getRawText();
    // From ver 2003 a non-empty value is exported as epoch milliseconds in decimal; paintLabel
    // turns it back into formatted text.
    if (ver >= 2003)
      if (OZ.isNullOrEmptyText(_text))
        return _text;
      else
        return OZ.toStringOf(Long.valueOf(this.parseDateValue(_text, false)
            .getTime()));
    return _text;
  }

  @Override
  public void paintOverlay(AttributeTable pvt, int ver) {
    // The exported value is the getTextAt form for ver, milliseconds from 2003 on.
    pvt.setShapeValue(this, ver, this.getTextAt(ver));
  }

  @Override
  public void paintLabel(AttributeTable pvt, int ver) {
    StringRef pv = new StringRef("");
    if (pvt.getShapeValue(this, ver, pv)) {
      // From ver 2003 the value is already milliseconds, so it is formatted here and sent to the
      // superclass directly, skipping this class's reparse; flag 1 is therefore updated by hand.
      if (ver >= 2003) {
        if (OZ.isNullOrEmptyText((String) pv.value)) {
          super.setCaptionText((String) pv.value);
        } else {
          DateValue dv = new DateValue(OZ.parseLongSafe((String) pv.value));
          super.setCaptionText(this.formatDate(dv));
        }
        if (OZ.isNullOrEmptyText(this.getRawText()))
          this.addFlags(1);
        else
          this.removeFlags(1);
      } else
        this.setCaptionText((String) pv.value);
    }
  }

  public void setTextAndNotify(String _text, int boi) {
    // Flags are captured before the text changes so applyChange gets the previous state.
    int ntc = this.getFlags2();
    String st = this.getRawText();
    this.setTextSilent(_text);
    // Notification, and marking the viewer dirty, happen only when the raw text really changed; st
    // must not be null.
    if (!st.equals(this.getRawText())) {
      if (this.document.getViewer() != null)
        this.document.getViewer().setDirty(true);
      this.applyChange(boi, ntc);
    }
  }

  @Override
  public boolean updateValue(String vl) {
    // No clamping: the value is stored as given.
    return this.applyText(vl, false, false);
  }

  public boolean applyText(String vl, boolean bt, boolean bq) {
    String sd = this.getRawText();
    // A clearable field accepts empty input as is, skipping the parse that would turn it into the
    // start time.
    boolean bs = (this.isClearable()) && (OZ.isNullOrEmptyText(vl));
    // With neither clamp requested the text is stored unparsed; bt clamps to the lower bound and
    // bq to the upper bound.
    if ((bs) || ((!bt) && (!bq))) {
      this.setTextSilent(vl);
    } else {
      DateValue vlnew = this.parseDate(vl);
      // Bounds are always parsed with this fixed pattern, independent of the display format.
      String tl = "MM/dd/yyyy";
      DateValue mini = null;
      DateValue maxi = null;
      String mids = this.clearLink();
      String maxs = this.initDefaults();
      ClientTimeZone cx = document.settings.timeZone;
      int dt = document.settings.zoneOffset;
      long nx = document.settings.getStartTime();
      UserProfile up;
      // An empty or "TODAY" bound means the pager's creation time, or the document start time when
      // there is no pager.
      if ((OZ.isNullOrEmptyText(mids))
        || (OZ.compareIgnoreCase(mids, "TODAY") == 0)) {
        up = this.document.getPager();
        if (up == null)
          mini = new DateValue(document.settings.getStartTime());
        else
          mini = new DateValue(up.createdTime);
      } else {
        mini = DateField.parseDateFull(mids, tl, cx, dt, nx, true);
      }
      if ((OZ.isNullOrEmptyText(maxs))
        || (OZ.compareIgnoreCase(maxs, "TODAY") == 0)) {
        up = this.document.getPager();
        if (up == null)
          maxi = new DateValue(document.settings.getStartTime());
        else
          maxi = new DateValue(up.createdTime);
      } else {
        maxi = DateField.parseDateFull(maxs, tl, cx, dt, nx, true);
      }
      // An inverted range is replaced by 01/01/1753 through 12/31/9998.
      if (mini.getTime() > maxi.getTime()) {
        mids = "01/01/1753";
        maxs = "12/31/9998";
        mini = DateField.parseDateFull(mids, tl, cx, dt, nx, true);
        maxi = DateField.parseDateFull(maxs, tl, cx, dt, nx, true);
      }
      // Example: upper bound 12/31/2020 and input 03/01/2021 with bq set stores the upper bound
      // formatted in the display format.
      if ((bq) && (vlnew.getTime() > maxi.getTime()))
        vlnew = maxi;
      if ((bt) && (vlnew.getTime() < mini.getTime()))
        vlnew = mini;
      this.setTextSilent(this.formatDate(vlnew));
    }
    // Reports whether the stored text differs from before, so reformatting alone counts as a
    // change.
    return !sd.equals(this.getRawText());
  }

  @Override
  public boolean isPrintable() {
    // Printable state is the boolean under key 1179654.
    return props.hasKeyBoolean(1179654);
  }

  @Override
  public int getBorderWidth() {
    // With option bit 0x1 the border width is 0 unless bit 0x40 is also set.
    if ((document.settings.optionBits & 0x1) != 0) {
      if ((document.settings.optionBits & 0x40) != 0)
        return super.getBorderWidth();
      return 0;
    }
    return super.getBorderWidth();
  }

  @Override
  public Bounds computeInsets(double ustp) {
    if (this.getBorderStyle() != null)
      return this.computeScaledInsets(ustp, this.getVerticalAlign());
    if ((document.isDesignMode()) && (!this.isPrintable()))
      return this.computeScaledInsets(ustp, this.getVerticalAlign());
    // Zero insets when there is no border style and the document is outside design mode or the
    // field is printable.
    return new Bounds(0, 0, 0, 0);
  }

  @Override
  public Spacing getTopSpacing() {
    // In design mode the spacing and color getters below read props directly instead of the
    // superclass values.
    if (document.isDesignMode())
      return (Spacing) props.getObject(1179650);
    return super.getTopSpacing();
  }

  @Override
  public Spacing getLeftSpacing() {
    if (document.isDesignMode())
      return (Spacing) props.getObject(1179649);
    return super.getLeftSpacing();
  }

  @Override
  public Spacing getBottomSpacing() {
    if (document.isDesignMode())
      return (Spacing) props.getObject(1179652);
    return super.getBottomSpacing();
  }

  @Override
  public Spacing getRightSpacing() {
    if (document.isDesignMode())
      return (Spacing) props.getObject(1179651);
    return super.getRightSpacing();
  }

  @Override
  public int getDiagonalColor() {
    if (document.isDesignMode())
      return props.getInt(1179681);
    return super.getDiagonalColor();
  }

  @Override
  public int getOutlineColor() {
    if (document.isDesignMode())
      return props.getInt(1179683);
    return super.getOutlineColor();
  }

  @Override
  public int getHighlightColor() {
    if (document.isDesignMode())
      return props.getInt(1179682);
    return super.getHighlightColor();
  }

  @Override
  public int getShadeColor() {
    if (document.isDesignMode())
      return props.getInt(1179684);
    return super.getShadeColor();
  }

  @Override
  public int getVerticalAlign() {
    // A border style fixes vertical alignment at 2 whatever props hold.
    if (this.getBorderStyle() != null)
      return 2;
    if (document.isDesignMode())
      return props.getIntField(2162693);
    return super.getVerticalAlign();
  }

  public void setCaption(String ns) {
    props = props.put(2230083, ns);
  }

  public String getCaption() {
    return props.getString(2230083);
  }

  public void setHint3(String np) {
    props = props.put(2230084, np);
  }

  public String getHint3() {
    return props.getString(2230084);
  }

  public void setNote(String no) {
    props = props.put(2230067, no);
  }

  public String getNote() {
    return props.getString(2230067);
  }

  public void setStartHint(String no) {
    props = props.put(2230152, no);
  }

  public String getStartHint() {
    return props.getString(2230152);
  }

  public void setEndHint(String eh) {
    props = props.put(2230153, eh);
  }

  public String getEndHint() {
    return props.getString(2230153);
  }

  @Override
  public void resolveTokens(String t) {
    super.resolveTokens(t);
    // Beyond what the superclass resolves, only the note key 2230067 gets token resolution.
    ObjectList tf = new ObjectList(Integer.class);
    tf.add(Integer.valueOf(2230067));
    this.props = resolveTokenValues(this.props, tf, t);
  }

  // 0x200 reports a value above the maximum date, 0x100 one below the minimum date.
  @Override
  public int getHitResult(int stp) {
    // A nonzero result from the superclass wins over the date range checks.
    int result = super.getHitResult(stp);
    if (result != 0)
      return result;
    // Range checks run only when stp asks for 0x100 or 0x200 and the text is non-empty; bounds are
    // resolved exactly as in applyText.
    if ((stp & 0x300) != 0) {
      String text = this.getRawText();
      if (!OZ.isNullOrEmptyText(text)) {
        DateValue dmid = null;
        DateValue dmax = null;
        DateValue dv = this.parseDate(text);
        String tl = "MM/dd/yyyy";
        String mids = this.clearLink();
        String maxs = this.initDefaults();
        ClientTimeZone cx = document.settings.timeZone;
        int dt = document.settings.zoneOffset;
        long nx = document.settings.getStartTime();
        UserProfile up;
        if ((OZ.isNullOrEmptyText(mids))
          || (OZ.compareIgnoreCase(mids, "TODAY") == 0)) {
          up = this.document.getPager();
          if (up == null)
            dmid = new DateValue(document.settings.getStartTime());
          else
            dmid = new DateValue(up.createdTime);
        } else {
          dmid = DateField.parseDateFull(mids, tl, cx, dt, nx, true);
        }
        if ((OZ.isNullOrEmptyText(maxs))
          || (OZ.compareIgnoreCase(maxs, "TODAY") == 0)) {
          up = this.document.getPager();
          if (up == null)
            dmax = new DateValue(document.settings.getStartTime());
          else
            dmax = new DateValue(up.createdTime);
        } else {
          dmax = DateField.parseDateFull(maxs, tl, cx, dt, nx, true);
        }
        if (dmid.getTime() > dmax.getTime()) {
          String smin = "01/01/1753";
          String smax = "12/31/9998";
          dmid = DateField.parseDateFull(smin, tl, cx, dt, nx, true);
          dmax = DateField.parseDateFull(smax, tl, cx, dt, nx, true);
        }
        // The upper-bound check comes first, so when both bits are requested a value above the
        // maximum reports 512.
        if (((stp & 0x200) != 0) && (dv.getTime() > dmax.getTime()))
          return 512;
        if (((stp & 0x100) != 0) && (dv.getTime() < dmid.getTime()))
          return 256;
      }
    }
    return result;
  }
}
