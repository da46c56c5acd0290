/*
 * A form control shape whose settings live mostly in the immutable property bag props, which every
 * setter replaces with the result of put. Only a flag word and four layout fields are held
 * directly. Instances come from defaults, from another instance, or from a versioned binary
 * stream; the stream constructor reads each field only when the version is new enough and
 * otherwise fills in a default, and writeTo always emits the newest layout in the same order.
 * Runtime methods decide visibility, access and edit rights from per-tab grant bits and screen
 * input bits. They also fire value, click and focus events, lay out and draw hint text in a
 * lightened caption colour, and choose repaint flags from style sheets.
 */
package oz.client.shape;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import app.core.OZ;
import app.core.ObjectList;
import app.client.shape.CellShape;
import app.client.shape.ChoiceField;
import app.client.shape.RadioButton;
import app.client.shape.ReportPage;
import app.client.shape.ShapeComponent;
import app.client.shape.ShapeContext;
import app.client.shape.ShapeControl;
import app.client.shape.ShapeDocument;
import app.client.shape.StyleConditions;
import oz.cframework.cp.io.Environment;
import oz.client.FontSpec;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import oz.client.canvas.PageRenderer;
import oz.client.data.SortableDataSet;
import oz.cell.DataTable;
import game.client.util.AttributeTable;
import game.client.util.CellValue;
import game.client.util.TextLayout;
import app.core.Bounds;
import app.core.DoubleBox;
import app.core.IntRef;
import app.core.PropertyBag;
import app.core.TextBuilder;
import oz.util.StringSplitter;
import oz.util.StringUtil;
import oz.util.form.FormNode;
import oz.util.form.AttributeMap;
import oz.util.form.FormParser;
import oz.viewer.control.PageView;
import oz.viewer.document.DocumentView;

public class BaseShape2 extends ShapeControl
{
  /**
   * Bit word returned by getFlags2 and changed only through addFlags and removeFlags;
   * setInteractive keeps bit 8 in step with the interactive property.
   */
  private int flags;
  
  /**
   * Fills every stored property with an empty or zero default so later getString, getInt and
   * getDouble calls on props find an entry under the ids that writeTo and the checks below read.
   */
  public BaseShape2(ShapeContext context)
  {
    super(context, false);
    // Type code 50 is what getTypeCode reports for plain instances, so the type 52 branches, which
    // cast this to RadioButton, and the type lists in refreshSelection, isHintHidden and
    // getHintText do not apply unless the code is changed elsewhere.
    setTypeCode(50);
    setTooltip2("");
    setEnabled(true);
    // These four ids are written directly instead of through setters; writeTo and the event
    // methods read them back by the same ids, so each must exist before the first write.
    props = props.put(2229772, "");
    props = props.put(2229766, "");
    props = props.put(2229774, "");
    props = props.put(2229775, "");
    setPrimaryText("");
    setSecondaryText("");
    setMarginLeft(0.0D);
    setMarginTop(0.0D);
    setMarginRight(0.0D);
    setMarginBottom(0.0D);
    setHorizontalGap(2.0D);
    setVerticalGap(2.0D);
    setMarkOption(false);
    setPermissionBypass(false);
    // Cleared before setInteractive runs below, so that call's addFlags(8) survives; with the two
    // steps swapped, bit 8 would end up off for a new shape.
    flags = 0;
    setOrderValue(0);
    setDisplayText("");
    setTipText("");
    setHelpText("");
    setNoteText("");
    setMessageText("");
    setPrefixText("");
    setSuffixText("");
    setFormatText("");
    setHintText("");
    setExtraInset(0.0D);
    setInteractive(true);
    setPatternText("");
    setDisplayMode(0);
    setStateBits(0);
    // A value of 1 sets only bit 0, which switches on the per-tab grant check in isPermittedFor.
    // With document.getInt returning 3, (1 >>> 3) & 1 is 0, so the shape is not permitted unless
    // the permission bypass is set.
    setPermissionBits(1);
    setInputSubOption(0);
    setInputOption(0);
    setExtraValue(0);
  }
  
  /**
   * Copies only flags here; horizontalGap, verticalGap, compatLevel and legacyOption are private
   * to this class, so the new instance keeps their Java defaults of zero and false.
   */
  public BaseShape2(BaseShape2 source, ShapeContext context)
  {
    super(source, context);
    flags = source.flags;
  }
  
  /**
   * Passing a null item map selects the branch that reads this class's fields from the stream.
   */
  public BaseShape2(ShapeContext context, CJDataInputStream input, int thisVersion)
    throws IOException
  {
    this(context, input, thisVersion, null);
  }
  
  /**
   * With a null itemMap, fields are read in a fixed order, and each read is gated by the stream
   * version it first appeared in. With a map, no further bytes are read here, and only ids absent
   * from props get defaults. The reads must stay in step with writeTo for the newest version.
   */
  public BaseShape2(ShapeContext context, CJDataInputStream input, int thisVersion, app.core.IntObjectMap itemMap)
    throws IOException
  {
    super(context, input, thisVersion, itemMap);
    // Reset before setInteractive(true) so that bit 8 is added to a clean word. That call also
    // overwrites any interactive value that super may have put under 2230120.
    flags = 0;
    setInteractive(true);
    // Only streams older than 7013 get compatLevel 1; newer ones leave it at 0.
    if (thisVersion < 7013) {
      setCompatLevel(1);
    }
    // The tooltip is never taken from the stream and writeTo does not store it, so it always
    // starts empty after loading.
    setTooltip2("");
    if (itemMap == null)
    {
      // This string occurs only in streams from 5051 up to 7024 and is read so the stream position
      // stays right. For example, version 6000 reads it and version 7025 does not. writeTo never
      // writes it back.
      if ((thisVersion < 7025) && (thisVersion >= 5051)) {
        props = props.put(2229776, input.readUTF2());
      }
      // From 6001 on, id 2229772 is present, preceded by the legacy boolean only below 8015, so an
      // 8015 or newer stream opens this block directly with the string.
      if (thisVersion >= 6001)
      {
        if (thisVersion < 8015) {
          setLegacyOption(input.readBoolean());
        }
        props = props.put(2229772, input.readUTF2());
      }
      else
      {
        // Streams before 6001 carry neither value, so the legacy option is forced on and 2229772
        // is left empty.
        setLegacyOption(true);
        props = props.put(2229772, "");
      }
      if (thisVersion >= 6003) {
        props = props.put(2229766, input.readUTF2());
      } else {
        props = props.put(2229766, "");
      }
      if (thisVersion >= 6011) {
        setEnabled(input.readBoolean());
      } else {
        setEnabled(true);
      }
      // Read only for versions 6057 through 7026 to consume the bytes; writeTo does not emit this
      // id.
      if ((thisVersion < 7027) && (thisVersion >= 6057)) {
        props = props.put(2229848, input.readUTF2());
      }
      // The data index exists in the stream only below 7025: from 6057 it is read, and earlier
      // versions get 0. From 7025 on this constructor does not touch the data index at all.
      if (thisVersion < 7025)
      {
        if (thisVersion >= 6057) {
          setDataIndex(input.readInt());
        } else {
          setDataIndex(0);
        }
      }
      if (thisVersion >= 6077)
      {
        setPrimaryText(input.readUTF2());
        setSecondaryText(input.readUTF2());
      }
      else
      {
        setPrimaryText("");
        setSecondaryText("");
      }
      if (thisVersion >= 6083)
      {
        props = props.put(2229774, input.readUTF2());
        props = props.put(2229775, input.readUTF2());
      }
      else
      {
        props = props.put(2229774, "");
        props = props.put(2229775, "");
      }
      // Margins are stored as floats and widened to double here; writeTo narrows them back, so a
      // round trip keeps only float precision.
      if (thisVersion >= 6087)
      {
        setMarginLeft(OZ.readFloat(input));
        setMarginTop(OZ.readFloat(input));
        setMarginRight(OZ.readFloat(input));
        setMarginBottom(OZ.readFloat(input));
      }
      else
      {
        setMarginLeft(0.0D);
        setMarginTop(0.0D);
        setMarginRight(0.0D);
        setMarginBottom(0.0D);
      }
      if (thisVersion >= 6095) {
        setMarkOption(input.readBoolean());
      } else {
        setMarkOption(false);
      }
      if (thisVersion >= 7041) {
        setPermissionBypass(input.readBoolean());
      } else {
        setPermissionBypass(false);
      }
      if (thisVersion >= 7065) {
        setOrderValue(input.readInt());
      } else {
        setOrderValue(0);
      }
      if (thisVersion >= 8005) {
        setFormatText(input.readUTF2());
      } else {
        setFormatText("");
      }
      // Display, tip, help and message texts appear together from 8007 in this order, matching the
      // order in which writeTo emits ids 2295604, 2230069, 2230070 and 2230071.
      if (thisVersion >= 8007)
      {
        setDisplayText(input.readUTF2());
        setTipText(input.readUTF2());
        setHelpText(input.readUTF2());
        setMessageText(input.readUTF2());
      }
      else
      {
        setDisplayText("");
        setTipText("");
        setHelpText("");
        setMessageText("");
      }
      if (thisVersion >= 8011) {
        setHintText(input.readUTF2());
      } else {
        setHintText("");
      }
      if (thisVersion >= 8021) {
        setExtraInset(OZ.readFloat(input));
      } else {
        setExtraInset(0.0D);
      }
      if (thisVersion >= 8025) {
        setPatternText(input.readUTF2());
      } else {
        setPatternText("");
      }
      if (thisVersion >= 8027) {
        setDisplayMode(input.readInt());
      } else {
        setDisplayMode(0);
      }
      // State bits come before permission bits. Streams older than 8035 get 0 and 1, the same
      // defaults as the plain constructor.
      if (thisVersion >= 8035)
      {
        setStateBits(input.readInt());
        setPermissionBits(input.readInt());
      }
      else
      {
        setStateBits(0);
        setPermissionBits(1);
      }
      if (thisVersion >= 8043)
      {
        setPrefixText(input.readUTF2());
        setSuffixText(input.readUTF2());
      }
      else
      {
        setPrefixText("");
        setSuffixText("");
      }
      // In the stream the input option precedes its sub option, and writeTo keeps that order.
      if (thisVersion >= 8045)
      {
        setInputOption(input.readInt());
        setInputSubOption(input.readInt());
      }
      else
      {
        setInputOption(0);
        setInputSubOption(0);
      }
      if (thisVersion >= 9005) {
        setExtraValue(input.readInt());
      } else {
        setExtraValue(0);
      }
      // The note text, the last field from 9017 on, uses readUTF rather than readUTF2, matching
      // the final writeUTF in writeTo.
      if (thisVersion >= 9017) {
        setNoteText(input.readUTF());
      } else {
        setNoteText("");
      }
    }
    else
    {
      // Each check uses the id its setter writes, for example 2229800 for enabled and 2229874 for
      // the primary text, so values supplied through the map are kept and only missing ones get
      // defaults.
      if (!props.containsKey(2229772)) {
        props = props.put(2229772, "");
      }
      if (!props.containsKey(2229766)) {
        props = props.put(2229766, "");
      }
      if (!props.containsKey(2229800)) {
        setEnabled(true);
      }
      if (!props.containsKey(2229874)) {
        setPrimaryText("");
      }
      if (!props.containsKey(2229875)) {
        setSecondaryText("");
      }
      if (!props.containsKey(2229774)) {
        props = props.put(2229774, "");
      }
      if (!props.containsKey(2229775)) {
        props = props.put(2229775, "");
      }
      if (!props.containsKey(2230022)) {
        setMarginLeft(0.0D);
      }
      if (!props.containsKey(2230023)) {
        setMarginTop(0.0D);
      }
      if (!props.containsKey(2230024)) {
        setMarginRight(0.0D);
      }
      if (!props.containsKey(2230025)) {
        setMarginBottom(0.0D);
      }
      if (!props.containsKey(2230026)) {
        setMarkOption(false);
      }
      if (!props.containsKey(2230027)) {
        setPermissionBypass(false);
      }
      if (!props.containsKey(2230041)) {
        setOrderValue(0);
      }
      if (!props.containsKey(2295604)) {
        setDisplayText("");
      }
      if (!props.containsKey(2230069)) {
        setTipText("");
      }
      if (!props.containsKey(2230070)) {
        setHelpText("");
      }
      if (!props.containsKey(2230100)) {
        setNoteText("");
      }
      if (!props.containsKey(2230071)) {
        setMessageText("");
      }
      if (!props.containsKey(2230113)) {
        setFormatText("");
      }
      if (!props.containsKey(2230114)) {
        setHintText("");
      }
      if (!props.containsKey(2230119)) {
        setExtraInset(0.0D);
      }
      if (!props.containsKey(2230128)) {
        setPatternText("");
      }
      if (!props.containsKey(2230129)) {
        setDisplayMode(0);
      }
      if (!props.containsKey(2230133)) {
        setStateBits(0);
      }
      if (!props.containsKey(2230134)) {
        setPermissionBits(1);
      }
      if (!props.containsKey(2230080)) {
        setPrefixText("");
      }
      if (!props.containsKey(2230096)) {
        setSuffixText("");
      }
      if (!props.containsKey(2230136)) {
        setInputOption(0);
      }
      if (!props.containsKey(2230137)) {
        setInputSubOption(0);
      }
      if (!props.containsKey(2230147)) {
        setExtraValue(0);
      }
    }
  }
  
  /**
   * Uses the copying constructor, so the copy gets this shape's flags and whatever super copies,
   * bound to the given context.
   */
  @Override
  public ShapeComponent copy(ShapeContext context)
  {
    BaseShape2 child = new BaseShape2(this, context);
    return child;
  }
  
  /**
   * The source reference, or the name when that is blank, serves as the binding path in
   * resolveBinding and as the key for finding same-named shapes in refreshSelection and
   * propagateChange.
   */
  public String getTooltip2Text()
  {
    String tip = getSourceRef();
    if (OZ.isBlank(tip)) {
      return getName();
    }
    return tip;
  }
  
  /**
   * Always empty here; propagateChange passes this value to ShapeDocument.moveNodes for same-named
   * shapes.
   */
  @Override
  public String getText()
  {
    return "";
  }
  
  /**
   * Stored under 2229779; the constructors reset it to empty and writeTo does not persist it.
   */
  public void setTooltip2(String value)
  {
    props = props.put(2229779, value);
  }
  
  public String getTooltip2()
  {
    return props.getString(2229779);
  }
  
  /**
   * Always writes the newest layout after the super part, whatever thisVersion is, which is passed
   * only to super. The legacy option, data index and ids 2229776 and 2229848 are not written, so
   * the stream constructor's version gates skip them on reading.
   */
  @Override
  public void writeTo(CJDataOutputStream output, int thisVersion)
    throws IOException
  {
    super.writeTo(output, thisVersion);
    output.writeUTF2(props.getString(2229772));
    output.writeUTF2(props.getString(2229766));
    output.writeBoolean(isEnabled());
    output.writeUTF2(getPrimaryText());
    output.writeUTF2(getSecondaryText());
    output.writeUTF2(props.getString(2229774));
    output.writeUTF2(props.getString(2229775));
    OZ.writeFloat(output, (float)getMarginLeft());
    OZ.writeFloat(output, (float)getMarginTop());
    OZ.writeFloat(output, (float)getMarginRight());
    OZ.writeFloat(output, (float)getMarginBottom());
    output.writeBoolean(isMarkOption());
    output.writeBoolean(isPermissionBypass());
    output.writeInt(getOrderValue());
    output.writeUTF2(getFormatText());
    // Raw ids are used here; they are the same ids that setDisplayText, setTipText, setHelpText
    // and setMessageText write.
    output.writeUTF2(props.getString(2295604));
    output.writeUTF2(props.getString(2230069));
    output.writeUTF2(props.getString(2230070));
    output.writeUTF2(props.getString(2230071));
    output.writeUTF2(getHintText());
    OZ.writeFloat(output, (float)getExtraInset());
    output.writeUTF2(props.getString(2230128));
    output.writeInt(getDisplayMode());
    output.writeInt(getStateBits());
    output.writeInt(getPermissionBits());
    output.writeUTF2(getPrefixText());
    output.writeUTF2(getSuffixText());
    output.writeInt(getInputOption());
    output.writeInt(getInputSubOption());
    output.writeInt(getExtraValue());
    output.writeUTF(props.getString(2230100));
  }
  
  /** Marks the items named by the given property (a binding name) for the tab. */
  private void setNamedBit(int propId, int tabIndex)
  {
    document.setNamedBit(props.getString(propId), tabIndex);
  }
  
  /**
   * Empty in this class; resolveBinding calls readAttribute, so that step changes nothing unless a
   * subclass overrides these methods.
   */
  public void writeAttribute(AttributeTable table, int tableIndex) {}
  
  public void readAttribute(AttributeTable table, int tableIndex) {}
  
  /**
   * Stored under 2229800; canEditOrShow denies showing whenever this is false.
   */
  public void setEnabled(boolean enabled)
  {
    props = props.put(2229800, enabled);
  }
  
  public boolean isEnabled()
  {
    return props.getBoolean(2229800);
  }
  
  /**
   * In design mode, every instance counts as always visible, which isAccessibleFor turns into an
   * immediate true.
   */
  @Override
  public boolean isAlwaysVisible()
  {
    if (document.isDesignMode()) {
      return true;
    }
    return super.isAlwaysVisible();
  }
  
  @Override
  public boolean isAlwaysEnabled()
  {
    if (document.isDesignMode()) {
      return true;
    }
    return super.isAlwaysEnabled();
  }
  
  /**
   * Design mode never allows editing, while the two methods above force visibility and enabling;
   * in other modes super decides.
   */
  @Override
  public boolean canEdit(int tabIndex)
  {
    if (document.isDesignMode()) {
      return false;
    }
    return super.canEdit(tabIndex);
  }
  
  /**
   * When id 2229772 holds a non-blank expression, it is run through invokeFunction together with
   * its id, and the result is converted by OZ.optBoolean with true as the fallback argument. A
   * missing or blank expression counts as valid.
   */
  public boolean isValueValid()
  {
    if (props.containsKey(2229772))
    {
      String valueFormat = props.getString(2229772);
      if (!OZ.isBlank(valueFormat))
      {
        Object defaultValue = invokeFunction(valueFormat, 2229772);
        return OZ.optBoolean(null, defaultValue, true);
      }
    }
    return true;
  }
  
  /**
   * Always fires OnValueChanged, because it passes silent as false.
   */
  public void notifyChanged(int tabIndex)
  {
    updateValue(tabIndex, false);
  }
  
  /**
   * The revision is recorded before anything else, even when silent. Items named by id 2229766 are
   * marked next, and the event is fired last, so handlers see the marking already done.
   */
  public void updateValue(int tabIndex, boolean silent)
  {
    document.recordRevision(this, tabIndex);
    if ((props.containsKey(2229766)) && (!OZ.isBlank(props.getString(2229766)))) {
      setNamedBit(2229766, tabIndex);
    }
    if (!silent) {
      fireEvent("OnValueChanged", tabIndex);
    }
  }
  
  /**
   * Returns false without storing the token, so resolveBinding's bound text has no effect on this
   * class.
   */
  @Override
  public boolean updateValue(String newToken)
  {
    return false;
  }
  
  /**
   * Marks the viewer dirty and selects this shape for the tab. Any event flag bit in 0x200001A
   * stops it before the viewer is marked dirty. With checkGroup set, a second gate follows: for
   * example, flags 0x40 pass the first test but share no bit with 0x9F9ECA0, so the selection
   * changes but there is no sibling reset or repaint.
   */
  @Override
  public void markDirty(boolean checkGroup, int tabIndex)
  {
    if (document.getViewer().getSession() == null) {
      return;
    }
    int flags = document.getEventFlags();
    if (flags != 0) {
      if ((flags & 0x200001A) != 0) {
        return;
      }
    }
    if (document.getViewer() != null) {
      document.getViewer().setDirty(true);
    }
    document.clearSelection();
    document.select(this, tabIndex);
    // Without checkGroup the method ends after selecting, so radio siblings keep their options and
    // no repaint is requested here.
    if (!checkGroup) {
      return;
    }
    if ((flags != 0) && ((flags & 0x9F9ECA0) == 0)) {
      return;
    }
    PageView pageView = document.getViewer().getMainPageView();
    // For a type 52 shape handled as a RadioButton, every sibling in its group other than this one
    // gets setOption(-1) before the page view repaints this shape.
    if (getTypeCode() == 52)
    {
      ObjectList group = ((RadioButton)(ShapeComponent)this).getSiblings();
      int itemCount = group.getCount();
      for (int index = 0; index < itemCount; index++)
      {
        RadioButton button = (RadioButton)group.get(index);
        if (button != (ShapeComponent)this) {
          button.setOption(-1);
        }
      }
    }
    pageView.repaint(this, tabIndex);
  }
  
  @Override
  public boolean isClipping()
  {
    return true;
  }
  
  /**
   * With no border style, all four sides share one lazily created static Spacing of 0.4, the same
   * object for every instance.
   */
  @Override
  public oz.client.Spacing getTopBorder()
  {
    if (getBorderStyle() != null) {
      return super.getTopBorder();
    }
    if (defaultSpacing == null) {
      defaultSpacing = new oz.client.Spacing(0.4D);
    }
    return defaultSpacing;
  }
  
  @Override
  public oz.client.Spacing getLeftBorder()
  {
    if (getBorderStyle() != null) {
      return super.getLeftBorder();
    }
    return getTopBorder();
  }
  
  @Override
  public oz.client.Spacing getBottomBorder()
  {
    if (getBorderStyle() != null) {
      return super.getBottomBorder();
    }
    return getTopBorder();
  }
  
  @Override
  public oz.client.Spacing getRightBorder()
  {
    if (getBorderStyle() != null) {
      return super.getRightBorder();
    }
    return getTopBorder();
  }
  
  /**
   * Without a border style, each side's colour is fixed black, matching the default spacing above.
   */
  @Override
  public int getTopBorderColor()
  {
    if (getBorderStyle() != null) {
      return super.getTopBorderColor();
    }
    return OZ.rgb(0, 0, 0);
  }
  
  @Override
  public int getRightBorderColor()
  {
    if (getBorderStyle() != null) {
      return super.getRightBorderColor();
    }
    return OZ.rgb(0, 0, 0);
  }
  
  @Override
  public int getLeftBorderColor()
  {
    if (getBorderStyle() != null) {
      return super.getLeftBorderColor();
    }
    return OZ.rgb(0, 0, 0);
  }
  
  @Override
  public int getBottomBorderColor()
  {
    if (getBorderStyle() != null) {
      return super.getBottomBorderColor();
    }
    return OZ.rgb(0, 0, 0);
  }
  
  /**
   * Returns 2 when a border style exists and 1 otherwise.
   */
  @Override
  public int getVerticalAlign()
  {
    if (getBorderStyle() != null) {
      return 2;
    }
    return 1;
  }
  
  /**
   * True exactly when there is no border style, which adjustContentBounds relies on in both of its
   * branches.
   */
  @Override
  public boolean isFrameHidden()
  {
    return getBorderStyle() == null;
  }
  
  @Override
  public String getDescription()
  {
    return "";
  }
  
  /**
   * Dragging needs the shape to be neither read-only nor hidden.
   */
  @Override
  public boolean canDrag()
  {
    return (!isReadOnly()) && (!isHidden());
  }
  
  public void setCommand(String value) {}
  
  public String getTitle()
  {
    return "";
  }
  
  /**
   * findDataSet fills ordFrom, whose value selects the base offset used as the data index. A
   * RuntimeException from that lookup leaves the old index, but the source reference is still
   * rewritten by indexArrayBounds. When no data set is found, nothing changes.
   */
  @Override
  protected void loadDefinition()
  {
    IntRef ordFrom = new IntRef(0);
    SortableDataSet rec = findDataSet(ordFrom);
    if (rec == null) {
      return;
    }
    try
    {
      setDataIndex(rec.getBaseOffset(ordFrom.value));
    }
    catch (RuntimeException ignored) {}
    setSourceRef(indexArrayBounds(getSourceRef(), rec, ordFrom));
  }
  
  /**
   * Uses the data filter only when one exists. The binding path is tried against the layout first;
   * a hit there reads attributes, applies the node text and returns at once. Otherwise the filter
   * itself is searched, and the method falls through to a single attribute read at the end.
   */
  @Override
  public void resolveBinding()
  {
    DocumentView sheetView = document.getDocumentView();
    if (document.dataFilter != null)
    {
      // The binding text and "." are handed to StringSplitter.split to get the path tokens, and
      // findNode searches from token 0.
      String[] tokens = StringSplitter.split(".", getTooltip2Text());
      if (tokens.length > 0)
      {
        if (document.layout != null)
        {
          FormNode child = document.layout.findNode(tokens, 0);
          if (child != null)
          {
            AttributeTable table = sheetView.getPageData(document.docKey);
            if (table != null) {
              readAttribute(table, table.version);
            }
            updateValue(child.asText());
            return;
          }
        }
        FormNode child = document.dataFilter.findNode(tokens, 0);
        if (child != null) {
          updateValue(child.asText());
        }
      }
    }
    AttributeTable table = sheetView.getPageData(document.docKey);
    if (table != null) {
      readAttribute(table, table.version);
    }
  }
  
  /**
   * Applies the same two event flag gates as dispatchEvent, then prefers the navigator's session
   * page view and falls back to the main one. Returns -1 when a gate blocks, no page view exists,
   * or no page lies under x and y.
   */
  public int getPageNumberFor(int x, int y)
  {
    if (document != null)
    {
      // Same gate as markDirty, but the second mask is 0x1F9ECA0 here, without the 0x8000000 bit.
      int flags = document.getEventFlags();
      if (flags != 0) {
        if ((flags & 0x200001A) != 0) {
          return -1;
        }
      }
      if ((flags != 0) && ((flags & 0x1F9ECA0) == 0)) {
        return -1;
      }
      PageView pageView = document.getViewer().getNavigator().getSession();
      if (pageView == null) {
        pageView = document.getViewer().getMainPageView();
      }
      if (pageView != null) {
        ReportPage page = pageView.findPage(x, y, null);
        return page == null ? -1 : page.getPageIndex();
      }
    }
    return -1;
  }
  
  /**
   * The flag gates match getPageNumberFor, so a point that yields no page number because of the
   * flags also gets no mouse dispatch.
   */
  public void dispatchEvent(int x, int y, int eventType)
  {
    if (document != null)
    {
      int flags = document.getEventFlags();
      if (flags != 0) {
        if ((flags & 0x200001A) != 0) {
          return;
        }
      }
      if ((flags != 0) && ((flags & 0x1F9ECA0) == 0)) {
        return;
      }
      PageView pageView = document.getViewer().getNavigator().getSession();
      if (pageView == null) {
        pageView = document.getViewer().getMainPageView();
      }
      if (pageView != null) {
        pageView.dispatchMouse(this, x, y, eventType);
      }
    }
  }
  
  public void setPrimaryText(String value)
  {
    props = props.put(2229874, value);
  }
  
  public String getPrimaryText()
  {
    return props.getString(2229874);
  }
  
  public void setSecondaryText(String value)
  {
    props = props.put(2229875, value);
  }
  
  public String getSecondaryText()
  {
    return props.getString(2229875);
  }
  
  /**
   * Showing uses the shared check with show set to false.
   */
  @Override
  public boolean canShowTo(int tabIndex)
  {
    return canEditOrShow(tabIndex, false);
  }
  
  /**
   * Checks run in this order: access, enabled, the per-tab state grant when export flags are off,
   * then checkVisibility. For a type 52 shape, the group's row set replaces the state bits, a
   * disabled group denies, and a missing group leaves the mask at 0, which skips the grant test.
   */
  @Override
  public boolean canEditOrShow(int tabIndex, boolean show)
  {
    if (!isAccessibleFor(tabIndex)) {
      return false;
    }
    if (!isEnabled()) {
      return false;
    }
    if (!document.settings.exportFlagsEnabled)
    {
      int grantMask = 0;
      if (getTypeCode() == 52)
      {
        ChoiceField base = ((RadioButton)(ShapeComponent)this).getGroup();
        if (base != null)
        {
          if (!base.isEnabled()) {
            return false;
          }
          grantMask = base.getRowSet();
        }
      }
      else
      {
        grantMask = getStateBits();
      }
      // Bit 0 of the mask enables the test, and the tab's grant number picks the bit to check. For
      // example, with mask 0b1011, grant 3 gives (0b1011 >>> 3) & 1 = 1, which allows; grant 2
      // gives 0, which denies; grant 0 always denies.
      if ((grantMask & 0x1) != 0)
      {
        int grantBit = document.getInt(tabIndex);
        if (grantBit == 0) {
          return false;
        }
        if ((grantMask >>> grantBit & 0x1) == 0) {
          return false;
        }
      }
    }
    return checkVisibility(tabIndex, show);
  }
  
  public boolean isVisibleFor(int tabIndex)
  {
    return checkVisibility(tabIndex, false);
  }
  
  /**
   * Runs the same grant test as canEditOrShow, but only when export flags are on, so exactly one
   * of the two methods applies it. The show argument does not enter the result here.
   */
  public boolean checkVisibility(int tabIndex, boolean show)
  {
    if (document.settings.exportFlagsEnabled)
    {
      int grantMask = 0;
      if (getTypeCode() == 52)
      {
        ChoiceField base = ((RadioButton)(ShapeComponent)this).getGroup();
        if (base != null)
        {
          if (!base.isEnabled()) {
            return false;
          }
          grantMask = base.getRowSet();
        }
      }
      else
      {
        grantMask = getStateBits();
      }
      if ((grantMask & 0x1) != 0)
      {
        int grantBit = document.getInt(tabIndex);
        if (grantBit == 0) {
          return false;
        }
        if ((grantMask >>> grantBit & 0x1) == 0) {
          return false;
        }
      }
    }
    return checkVisibilityFlags(document.isSet(tabIndex), true);
  }
  
  /**
   * A type 52 shape reads its group's input type, and a missing group gives 0. For example, with
   * visibility 0x2, editable false gives true and editable true gives false.
   */
  public boolean checkVisibilityFlags(boolean editable, boolean formFill)
  {
    int visibility = 0;
    if (getTypeCode() == 52)
    {
      ChoiceField base = ((RadioButton)(ShapeComponent)this).getGroup();
      if (base != null) {
        visibility = base.getMultiScreenInputType();
      }
    }
    else
    {
      visibility = getMultiScreenInputType();
    }
    // Bit 0x1000 hides the shape outright, before any form-fill shortcut.
    if ((visibility & 0x1000) != 0) {
      return false;
    }
    // In form fill, when the document flag at the raw page count is set and export flags are off,
    // the answer is simply the editable argument.
    if (formFill) {
      if (document.isSet(document.getPageCountRaw())) {
        if (!document.settings.exportFlagsEnabled) {
          return editable;
        }
      }
    }
    // When any bit of 0xF0F is set, editable requires 0x1 or 0x100, and read-only requires 0x2 or
    // 0x200.
    if ((visibility & 0xF0F) != 0)
    {
      if (editable) {
        return ((visibility & 0x1) != 0) || ((visibility & 0x100) != 0);
      }
      return ((visibility & 0x2) != 0) || ((visibility & 0x200) != 0);
    }
    // With no visibility bits, the shape shows only when the viewer has a report.
    if ((document.getViewer() != null) && (document.getViewer().getReport() != null)) {
      return true;
    }
    return false;
  }
  
  @Override
  public boolean isAccessibleFor(int tabIndex)
  {
    // A shape that is always visible is reported as accessible at once, and design mode makes every
    // shape always visible.
    if (isAlwaysVisible()) {
      return true;
    }
    // The grant mask comes from the visibles, the group's for type 52, and is tested exactly as in
    // canEditOrShow before the input type flags are consulted.
    int grantMask = 0;
    if (getTypeCode() == 52)
    {
      ChoiceField base = ((RadioButton)(ShapeComponent)this).getGroup();
      if (base != null) {
        grantMask = base.getVisibles();
      }
    }
    else
    {
      grantMask = getVisibles();
    }
    if ((grantMask & 0x1) != 0)
    {
      int grantBit = document.getInt(tabIndex);
      if (grantBit == 0) {
        return false;
      }
      if ((grantMask >>> grantBit & 0x1) == 0) {
        return false;
      }
    }
    return checkAccessFlags(document.isSet(tabIndex), true);
  }
  
  /**
   * Unlike checkVisibilityFlags, the form-fill shortcut comes before reading the input type, so
   * bit 0x1000 plays no part here. Example: 0x30 grants access in both modes, 0x10 only when
   * editable, and no bit in 0xF0 grants it always.
   */
  public boolean checkAccessFlags(boolean editable, boolean formFill)
  {
    if (formFill) {
      if (document.isSet(document.getPageCountRaw())) {
        if (!document.settings.exportFlagsEnabled) {
          return editable;
        }
      }
    }
    int visibility = 0;
    if (getTypeCode() == 52)
    {
      ChoiceField base = ((RadioButton)(ShapeComponent)this).getGroup();
      if (base != null) {
        visibility = base.getMultiScreenInputType();
      }
    }
    else
    {
      visibility = getMultiScreenInputType();
    }
    if ((visibility & 0xF0) != 0)
    {
      if (editable) {
        return (visibility & 0x10) != 0;
      }
      return (visibility & 0x20) != 0;
    }
    return true;
  }
  
  /**
   * Reports handled only when id 2229771 is present and non-empty; a single space counts as
   * non-empty. OnClick fires in every case.
   */
  public boolean clickAction(int tabIndex)
  {
    boolean handled = false;
    if ((props.containsKey(2229771)) && (props.getString(2229771).length() != 0))
    {
      setNamedBit(2229771, tabIndex);
      handled = true;
    }
    fireEvent("OnClick", tabIndex);
    return handled;
  }
  
  public void dispatchFocus(int tabIndex)
  {
    dispatchFocus(tabIndex, false);
  }
  
  /**
   * When fire is true, OnFocus is not raised; the one-argument form passes false, so it raises the
   * event. Items named by id 2229774 are marked first in both cases.
   */
  public void dispatchFocus(int tabIndex, boolean fire)
  {
    if ((props.containsKey(2229774)) && (props.getString(2229774).length() > 0)) {
      setNamedBit(2229774, tabIndex);
    }
    if (!fire) {
      fireEvent("OnFocus", tabIndex);
    }
  }
  
  public void dispatchKillFocus(int tabIndex)
  {
    dispatchKillFocus(tabIndex, false);
  }
  
  /**
   * Mirrors dispatchFocus with id 2229775 and OnKillFocus, and always refreshes the selection
   * afterwards, even when the event is suppressed.
   */
  public void dispatchKillFocus(int tabIndex, boolean fire)
  {
    if ((props.containsKey(2229775)) && (props.getString(2229775).length() > 0)) {
      setNamedBit(2229775, tabIndex);
    }
    if (!fire) {
      fireEvent("OnKillFocus", tabIndex);
    }
    refreshSelection();
  }
  
  /**
   * At most one PageRenderer is created lazily and shared by this shape and by same-named cell
   * shapes. A shape is flagged selected only when addRenderer accepts it. finish is called once at
   * the end, and only when a renderer was created.
   */
  public void refreshSelection()
  {
    PageRenderer flags = null;
    // This shape joins only when selectable and getSpanLength(false) returns 4; the same test
    // applies to each matching node below.
    if ((isSelectable()) && (getSpanLength(false) == 4))
    {
      flags = new PageRenderer(null, document.settings.properties, false, document.getDepth(), document.settings.styleMask, document.getRowHeight());
      if (addRenderer(flags)) {
        setSelectedFlag(true);
      }
    }
    // Same-named shapes are gathered from every child document only when settings.selected is set.
    // The size check needs more than one match, and the loop skips this shape itself should it be
    // collected.
    if (document.settings.selected)
    {
      ObjectList nodes = new ObjectList(ShapeComponent.class);
      for (int i = 0; i < document.settings.children.size(); i++) {
        ((ShapeDocument)document.settings.children.get(i)).collectByName(getTooltip2Text(), nodes);
      }
      if (nodes.size() > 1) {
        for (int i = 0; i < nodes.size(); i++)
        {
          ShapeComponent node = (ShapeComponent)nodes.get(i);
          if (this != node) {
            // Only these type codes are cast to CellShape; nodes of any other type are passed
            // over.
            switch (node.getTypeCode())
            {
            case 44: 
            case 53: 
            case 54: 
            case 55: 
            case 57: 
            case 58: 
            case 59: 
            case 60: 
            case 82: 
            case 87: 
            case 89: 
              {
                CellShape shape = (CellShape)node;
                if ((node.isSelectable()) && (shape.getSpanLength(false) == 4))
                {
                  if (flags == null) {
                    flags = new PageRenderer(null, node.document.settings.properties, false, node.document.getDepth(), node.document.settings.styleMask, node.document.getRowHeight());
                  }
                  if (node.addRenderer(flags)) {
                    node.setSelectedFlag(true);
                  }
                }
                break;
              }
            default: 
              break;
            }
          }
        }
      }
    }
    if (flags != null) {
      flags.finish();
    }
  }
  
  /**
   * Zero in this class, so the inset step in adjustContentBounds changes nothing unless
   * overridden.
   */
  public Bounds computeInsets(double zoom)
  {
    return new Bounds(0, 0, 0, 0);
  }
  
  /**
   * Each side is the border width times zoom, rounded, and a positive width that rounds to zero
   * becomes 1. For example, 0.4 at zoom 1.0 rounds to 0 and is raised to 1, while at zoom 3.0 it
   * gives round(1.2) = 1.
   */
  public Bounds getScaledBounds(double zoom, int lineInset)
  {
    Bounds value = new Bounds();
    double expandWidth = getLeftBorder().getWidth();
    value.left = ((int)OZ.roundToLong(expandWidth * zoom));
    if ((value.left == 0) && (expandWidth > 0.0D)) {
      value.left = 1;
    }
    double expandHeight = getTopBorder().getWidth();
    value.top = ((int)OZ.roundToLong(expandHeight * zoom));
    if ((value.top == 0) && (expandHeight > 0.0D)) {
      value.top = 1;
    }
    double insetWidth = getRightBorder().getWidth();
    value.right = ((int)OZ.roundToLong(insetWidth * zoom));
    if ((value.right == 0) && (insetWidth > 0.0D)) {
      value.right = 1;
    }
    double insetHeight = getBottomBorder().getWidth();
    value.bottom = ((int)OZ.roundToLong(insetHeight * zoom));
    if ((value.bottom == 0) && (insetHeight > 0.0D)) {
      value.bottom = 1;
    }
    // Mode 1 takes one pixel off the right and bottom. Mode 2 splits the sides so left and top
    // keep the larger half: 3 becomes 2 for left and 1 for right. Mode 3 caps left and top at 1
    // and zeroes right and bottom; other modes leave the values as they are.
    switch (lineInset)
    {
    case 1: 
      if (value.right > 0) {
        value.right -= 1;
      }
      if (value.bottom > 0) {
        value.bottom -= 1;
      }
      break;
    case 2: 
      value.left -= value.left / 2;
      value.top -= value.top / 2;
      value.right /= 2;
      value.bottom /= 2;
      break;
    case 3: 
      if (value.left > 0) {
        value.left = 1;
      }
      if (value.top > 0) {
        value.top = 1;
      }
      value.right = 0;
      value.bottom = 0;
      break;
    default: 
      break;
    }
    return value;
  }
  
  /**
   * Margins are kept as doubles in props but travel through the stream as floats.
   */
  public double getMarginLeft()
  {
    return props.getDouble(2230022);
  }
  
  public double getMarginTop()
  {
    return props.getDouble(2230023);
  }
  
  public double getMarginRight()
  {
    return props.getDouble(2230024);
  }
  
  public double getMarginBottom()
  {
    return props.getDouble(2230025);
  }
  
  public void setMarginLeft(double value)
  {
    props = props.put(2230022, value);
  }
  
  public void setMarginTop(double value)
  {
    props = props.put(2230023, value);
  }
  
  public void setMarginRight(double value)
  {
    props = props.put(2230024, value);
  }
  
  public void setMarginBottom(double value)
  {
    props = props.put(2230025, value);
  }
  
  /**
   * Plain fields rather than props entries, so writeTo does not persist them and the copying
   * constructor does not carry them over.
   */
  private double horizontalGap, verticalGap;
  private int compatLevel;
  private boolean legacyOption;
  public void setHorizontalGap(double value) { horizontalGap = value; }
  public void setVerticalGap(double value) { verticalGap = value; }
  public void setCompatLevel(int level) { compatLevel = level; }
  public void setLegacyOption(boolean value) { legacyOption = value; }
  /** Hint colour when not selected: the plain control's caption colour. */
  public int getHintColor() { return super.getCaptionColor(false); }
  
  /**
   * Stored as a double, written as a float from stream version 8021 on.
   */
  public double getExtraInset()
  {
    return props.getDouble(2230119);
  }
  
  public void setExtraInset(double value)
  {
    props = props.put(2230119, value);
  }
  
  /**
   * Only mode 1 yields wrapped hint text or a hint line list; any other mode gives empty text or
   * null.
   */
  public int getDisplayMode()
  {
    return props.getInt(2230129);
  }
  
  public void setDisplayMode(int value)
  {
    props = props.put(2230129, value);
  }
  
  @Override
  public void drawOverlay(BaseCanvas actx, double x, double y) {}
  
  /**
   * Delegates to paint at x and y.
   */
  public void draw(BaseCanvas actx, boolean icons, boolean states, double x, double y, int mode)
  {
    paint(actx, x, y);
  }
  
  public void setMarkOption(boolean value)
  {
    props = props.put(2230026, value);
  }
  
  public boolean isMarkOption()
  {
    return props.getBoolean(2230026);
  }
  
  /**
   * stretch is 0.75, so the offsets below move by 1.5 and the heights grow by 3.0. Without a
   * border style outside design mode, the bounds shift by (1.5, -1.5) and bottom gains 3.0.
   * Otherwise margins apply: with all four margins 2, the offset is (3.5, 0.5), right loses 4, and
   * bottom loses 4 and gains 3.
   */
  protected void adjustContentBounds(Rect bounds, double zoom)
  {
    double stretch = 0.75D;
    if ((getBorderStyle() == null) && (!document.isDesignMode()))
    {
      if (isFrameHidden())
      {
        bounds.offset(stretch * 2.0D, -stretch * 2.0D);
        bounds.bottom += stretch * 4.0D;
      }
    }
    else
    {
      bounds.offset(getMarginLeft() + stretch * 2.0D, getMarginTop() - stretch * 2.0D);
      bounds.right = (bounds.right - getMarginLeft() - getMarginRight());
      bounds.bottom = (bounds.bottom - getMarginTop() - getMarginBottom() + stretch * 4.0D);
      // As defined here this holds whenever a border style exists, so the insets from
      // computeInsets, divided by zoom, come off every side.
      if ((getBorderStyle() != null) || (!isFrameHidden()))
      {
        Bounds insets = computeInsets(zoom);
        bounds.top += insets.top / zoom;
        bounds.left += insets.left / zoom;
        bounds.right -= insets.right / zoom;
        bounds.bottom -= insets.bottom / zoom;
      }
    }
  }
  
  @Override
  public int getFlags2()
  {
    return flags;
  }
  
  public void addFlags(int bitmap)
  {
    flags |= bitmap;
  }
  
  /**
   * XOR with 0xFFFFFFFF is the bitwise complement, so only the given bits are cleared; for
   * example, flags 0b1100 minus bit 8 leaves 0b0100.
   */
  public void removeFlags(int bitmap)
  {
    flags &= (bitmap ^ 0xFFFFFFFF);
  }
  
  /**
   * Does nothing when the given value equals the current flags or outside the form environment.
   * The lookups use the current flags: the user class sheet ".name" is tried first, then the sheet
   * for the type's standard name fills whatever is still missing. The collected bits go to repaint
   * as its second argument.
   */
  public void updateStyle(int flagValue)
  {
    int currentFlags = getFlags2();
    if (flagValue == currentFlags) {
      return;
    }
    if (!Environment.s_beForm) {
      return;
    }
    int changedFlags = 0;
    String className = getUserClassName();
    if (!OZ.isBlank(className))
    {
      StyleConditions styleSheet = document.settings.getFontEntry("." + className);
      if (styleSheet != null)
      {
        // Normal styles are tried with bits 0x4 and 0x2 added, then 0x4, then 0x2, then the plain
        // flags; any hit adds 0x10. Highlight styles follow the same order and add 0x1000000, and
        // a complete miss adds 0x2000000.
        if (styleSheet.getNormalStyle(currentFlags | 0x4 | 0x2) != null) {
          changedFlags |= 0x10;
        } else if (styleSheet.getNormalStyle(currentFlags | 0x4) != null) {
          changedFlags |= 0x10;
        } else if (styleSheet.getNormalStyle(currentFlags | 0x2) != null) {
          changedFlags |= 0x10;
        } else if (styleSheet.getNormalStyle(currentFlags) != null) {
          changedFlags |= 0x10;
        }
        if (styleSheet.getHighlightStyle(currentFlags | 0x4 | 0x2) != null) {
          changedFlags |= 0x1000000;
        } else if (styleSheet.getHighlightStyle(currentFlags | 0x4) != null) {
          changedFlags |= 0x1000000;
        } else if (styleSheet.getHighlightStyle(currentFlags | 0x2) != null) {
          changedFlags |= 0x1000000;
        } else if (styleSheet.getHighlightStyle(currentFlags) != null) {
          changedFlags |= 0x1000000;
        } else {
          changedFlags |= 0x2000000;
        }
      }
    }
    // The type sheet is consulted when either part is still missing. For example, a user sheet
    // with a normal style but no highlight gives 0x2000010; a highlight found in the type sheet
    // then adds 0x1000000, giving 0x3000010 with both highlight bits set.
    if (((changedFlags & 0x10) == 0) || ((changedFlags & 0x1000000) == 0))
    {
      int typeCode = getTypeCode();
      if (ShapeComponent.typeNamesById.containsKey(typeCode))
      {
        String standardClassName = (String)ShapeComponent.typeNamesById.get(typeCode);
        StyleConditions styleSheet = document.settings.getFontEntry(standardClassName);
        if (styleSheet != null)
        {
          if ((changedFlags & 0x10) == 0)
          {
            if (styleSheet.getNormalStyle(currentFlags | 0x4 | 0x2) != null) {
              changedFlags |= 0x10;
            } else if (styleSheet.getNormalStyle(currentFlags | 0x4) != null) {
              changedFlags |= 0x10;
            } else if (styleSheet.getNormalStyle(currentFlags | 0x2) != null) {
              changedFlags |= 0x10;
            } else if (styleSheet.getNormalStyle(currentFlags) != null) {
              changedFlags |= 0x10;
            }
          }
          if ((changedFlags & 0x1000000) == 0)
          {
            if (styleSheet.getHighlightStyle(currentFlags | 0x4 | 0x2) != null) {
              changedFlags |= 0x1000000;
            } else if (styleSheet.getHighlightStyle(currentFlags | 0x4) != null) {
              changedFlags |= 0x1000000;
            } else if (styleSheet.getHighlightStyle(currentFlags | 0x2) != null) {
              changedFlags |= 0x1000000;
            } else if (styleSheet.getHighlightStyle(currentFlags) != null) {
              changedFlags |= 0x1000000;
            } else {
              changedFlags |= 0x2000000;
            }
          }
        }
      }
    }
    // No repaint happens when neither sheet exists or neither yields a style.
    if (changedFlags != 0)
    {
      PageView pageView = document.getViewer().getMainPageView();
      pageView.repaint(this, changedFlags);
    }
  }
  
  public void setPermissionBypass(boolean value)
  {
    props = props.put(2230027, value);
  }
  
  public boolean isPermissionBypass()
  {
    return props.getBoolean(2230027);
  }
  
  /**
   * The property and bit 8 of flags are kept in step, so getFlags2 reflects whether the shape is
   * interactive.
   */
  public void setInteractive(boolean value)
  {
    props = props.put(2230120, value);
    if (value) {
      addFlags(8);
    } else {
      removeFlags(8);
    }
  }
  
  public boolean isInteractive()
  {
    return props.getBoolean(2230120);
  }
  
  /**
   * Only the super result decides; this class handles no property names of its own.
   */
  @Override
  public boolean setProperty(String suggestion, String token)
  {
    if (super.setProperty(suggestion, token)) {
      return true;
    }
    return false;
  }
  
  /**
   * Zero here, so getBounds and getEmptyBounds never add the icon gap unless this is overridden.
   */
  public double getIconWidth()
  {
    return 0.0D;
  }
  
  /**
   * Padding always counts, and margins are added only with a border style or in design mode. For
   * example, padding 1 and margins 2 on each side with a border style give Rect(3, 3, 3, 3).
   */
  @Override
  public Rect getBounds()
  {
    double px = getPaddingLeft();
    double py = getPaddingTop();
    double pwidth = getPaddingRight();
    double pheight = getPaddingBottom();
    if ((getBorderStyle() != null) || (document.isDesignMode()))
    {
      px += getMarginLeft();
      py += getMarginTop();
      pwidth += getMarginRight();
      pheight += getMarginBottom();
    }
    // A positive icon width widens the left inset by the width plus a gap of 3.
    double iconWidth = getIconWidth();
    if (iconWidth > 0.0D)
    {
      px += iconWidth + 3.0D;
      return new Rect(px, py, pwidth, pheight);
    }
    return new Rect(px, py, pwidth, pheight);
  }
  
  /**
   * Same rules as getBounds but starting from zero, so the result holds only margins and the icon
   * gap.
   */
  @Override
  public Rect getEmptyBounds()
  {
    double px = 0.0D;
    double py = 0.0D;
    double pwidth = 0.0D;
    double pheight = 0.0D;
    if ((getBorderStyle() != null) || (document.isDesignMode()))
    {
      px += getMarginLeft();
      py += getMarginTop();
      pwidth += getMarginRight();
      pheight += getMarginBottom();
    }
    double iconWidth = getIconWidth();
    if (iconWidth > 0.0D)
    {
      px += iconWidth + 3.0D;
      return new Rect(px, py, pwidth, pheight);
    }
    return new Rect(px, py, pwidth, pheight);
  }
  
  /**
   * Uses the low nibble of markMode: none shows the mark, bit 0x2 hides it when the shape cannot
   * be shown for the raw page count, and any other low bit hides it. For example, markMode 0x1
   * hides it.
   */
  public boolean isMarkHidden()
  {
    if ((document.settings.markMode & 0xF) == 0) {
      return false;
    }
    if ((document.settings.markMode & 0x2) != 0) {
      return !canShowTo(document.getPageCountRaw());
    }
    return true;
  }
  
  /**
   * Uses the high nibble instead: bit 0x20 hides the mark only when not selected, and any other
   * high bit hides it.
   */
  public boolean isMarkHidden(boolean selected)
  {
    if ((document.settings.markMode & 0xF0) == 0) {
      return false;
    }
    if ((document.settings.markMode & 0x20) != 0) {
      return !selected;
    }
    return true;
  }
  
  /**
   * The shape's extra value is used first, then the report default for its type. With both zero,
   * types 57, 58, 82 and 89 never hide their hint, and other types follow the low nibble of
   * hintMode as isMarkHidden does.
   */
  public boolean isHintHidden()
  {
    int shapeFlags = getExtraValue();
    if (shapeFlags == 0) {
      shapeFlags = document.getViewer().getReport().getDefaults().getHintMode(getTypeCode());
    }
    if (shapeFlags == 0) {
      switch (getTypeCode())
      {
      default: 
        if ((document.settings.hintMode & 0xF) == 0)
        {
          return false;
        }
        if ((document.settings.hintMode & 0x2) != 0) {
          return !canShowTo(document.getPageCountRaw());
        }
        return true;
      case 57: 
      case 58: 
      case 82: 
      case 89: 
        return false;
      }
    }
    // Modes 2, 3 and 5 hide the hint, 4 hides it when the shape cannot be shown for the raw page
    // count, and any other nonzero mode shows it.
    if (shapeFlags == 2) {
      return true;
    }
    if (shapeFlags == 3) {
      return true;
    }
    if (shapeFlags == 4) {
      return !canShowTo(document.getPageCountRaw());
    }
    if (shapeFlags == 5) {
      return true;
    }
    return false;
  }
  
  /**
   * Same fallback chain, but the settings case uses the high nibble of hintMode. Here mode 3 shows
   * the hint, unlike in isHintHidden(), while modes 4 and 5 hide it only when not selected.
   */
  public boolean isHintHidden(boolean selected)
  {
    int shapeFlags = getExtraValue();
    if (shapeFlags == 0) {
      shapeFlags = document.getViewer().getReport().getDefaults().getHintMode(getTypeCode());
    }
    if (shapeFlags == 0) {
      switch (getTypeCode())
      {
      default: 
        if ((document.settings.hintMode & 0xF0) == 0)
        {
          return false;
        }
        if ((document.settings.hintMode & 0x20) != 0) {
          return !selected;
        }
        return true;
      case 57: 
      case 58: 
      case 82: 
      case 89: 
        return false;
      }
    }
    if (shapeFlags == 2) {
      return true;
    }
    if (shapeFlags == 4) {
      return !selected;
    }
    if (shapeFlags == 5) {
      return !selected;
    }
    return false;
  }
  
  public void setOrderValue(int value)
  {
    props = props.put(2230041, value);
  }
  
  public int getOrderValue()
  {
    return props.getInt(2230041);
  }
  
  public void setInputOption(int value)
  {
    props = props.put(2230136, value);
  }
  
  public int getInputOption()
  {
    return props.getInt(2230136);
  }
  
  public void setInputSubOption(int value)
  {
    props = props.put(2230137, value);
  }
  
  public int getInputSubOption()
  {
    return props.getInt(2230137);
  }
  
  public void setDisplayText(String value)
  {
    props = props.put(2295604, value);
  }
  
  public String getDisplayText()
  {
    return props.getString(2295604);
  }
  
  public void setTipText(String value)
  {
    props = props.put(2230069, value);
  }
  
  public String getTipText()
  {
    return props.getString(2230069);
  }
  
  public void setHelpText(String value)
  {
    props = props.put(2230070, value);
  }
  
  public String getHelpText()
  {
    return props.getString(2230070);
  }
  
  public void setNoteText(String value)
  {
    props = props.put(2230100, value);
  }
  
  public String getNoteText()
  {
    return props.getString(2230100);
  }
  
  public void setMessageText(String value)
  {
    props = props.put(2230071, value);
  }
  
  public String getMessageText()
  {
    return props.getString(2230071);
  }
  
  public void setFormatText(String value)
  {
    props = props.put(2230113, value);
  }
  
  public String getFormatText()
  {
    return props.getString(2230113);
  }
  
  public void setPrefixText(String value)
  {
    props = props.put(2230080, value);
  }
  
  public String getPrefixText()
  {
    return props.getString(2230080);
  }
  
  /**
   * The style index id is neither defaulted by the constructors nor written by writeTo.
   */
  public void setStyleIndex(int value)
  {
    props = props.put(2230085, value);
  }
  
  public int getStyleIndex()
  {
    return props.getInt(2230085);
  }
  
  public void setSuffixText(String value)
  {
    props = props.put(2230096, value);
  }
  
  public String getSuffixText()
  {
    return props.getString(2230096);
  }
  
  public void setHintText(String value)
  {
    props = props.put(2230114, value);
  }
  
  /**
   * Types 57, 82 and 89 use their raw text as the hint, while every other type reads the stored
   * hint text.
   */
  @Override
  public String getHintText()
  {
    switch (getTypeCode())
    {
    case 57: 
    case 82: 
    case 89: 
      return getRawText();
    }
    return props.getString(2230114);
  }
  
  public void setPatternText(String value)
  {
    props = props.put(2230128, value);
  }
  
  // Helper of the HSL to RGB conversion for one colour channel.
  public double hueToRgb(double p, double q, double t)
  {
    // t is wrapped once, so inputs between -1 and 2 land in the unit range.
    if (t < 0.0D) {
      t += 1.0D;
    }
    if (t > 1.0D) {
      t -= 1.0D;
    }
    // The channel rises over the first sixth, stays at q up to one half, falls until two thirds
    // and stays at p after that. For example, p 0.2, q 0.8 and t 0.1 give 0.2 + 0.6 * 6 * 0.1 =
    // 0.56.
    if (t < 0.16666666666666666D) {
      return p + (q - p) * 6.0D * t;
    }
    if (t < 0.5D) {
      return q;
    }
    if (t < 0.6666666666666666D) {
      return p + (q - p) * (0.6666666666666666D - t) * 6.0D;
    }
    return p;
  }
  
  /**
   * Outputs hue, saturation and lightness in the unit range through the boxes. Pure red (255, 0,
   * 0) gives max 1, min 0, lightness 0.5, saturation 1 and hue 0; pure green gives hue 2/6.
   */
  public void rgbToHsl(int color, DoubleBox hue, DoubleBox saturation, DoubleBox lightness)
  {
    double r = OZ.red(color) / 255.0D;
    double g = OZ.green(color) / 255.0D;
    double b = OZ.blue(color) / 255.0D;
    double max = (r > g) && (r > b) ? r : g > b ? g : b;
    double min = (r < g) && (r < b) ? r : g < b ? g : b;
    double l = (max + min) / 2.0D;
    double s;
    double h;
    if (max == min)
    {
      s = 0.0D;
      h = 0.0D;
    }
    else
    {
      double delta = max - min;
      s = l > 0.5D ? delta / (2.0D - max - min) : delta / (max + min);
      double sector;
      // When red ties with green above blue, the first test fails and green's sector is used;
      // since the two channels are equal, the result is the same.
      if ((r > g) && (r > b)) {
        sector = (g - b) / delta + (g < b ? 6.0D : 0.0D);
      } else if (g > b) {
        sector = (b - r) / delta + 2.0D;
      } else {
        sector = (r - g) / delta + 4.0D;
      }
      h = sector / 6.0D;
    }
    hue.value = h;
    saturation.value = s;
    lightness.value = l;
  }
  
  /**
   * Zero saturation gives a gray of the lightness on all channels. For hue 0, saturation 1 and
   * lightness 0.5: q is 1 and p is 0, red at t 1/3 is q, green at t 0 is 0, and blue wraps to just
   * above 2/3, giving p, so the result is rgb(255, 0, 0).
   */
  public int hslToRgb(double hue, double saturation, double lightness)
  {
    double t1;
    double t2;
    double t3;
    if (saturation == 0.0D)
    {
      t3 = t2 = t1 = lightness;
    }
    else
    {
      double q = lightness < 0.5D ? lightness * (1.0D + saturation) : lightness + saturation - lightness * saturation;
      double p = 2.0D * lightness - q;
      t1 = hueToRgb(p, q, hue + 0.3333333333333333D);
      t2 = hueToRgb(p, q, hue);
      t3 = hueToRgb(p, q, hue - 0.3333333333333333D);
    }
    return OZ.rgb((int)OZ.roundToLong(t1 * 255.0D), (int)OZ.roundToLong(t2 * 255.0D), (int)OZ.roundToLong(t3 * 255.0D));
  }
  
  /**
   * Lightness below the minimum is raised to it, and otherwise grows by 0.3, capped at 1, while
   * hue and saturation are kept. For example, 0.5 with minimum 0.75 becomes 0.75, and 0.8 becomes
   * 1.0, which is white.
   */
  public int lighten(int color, double minLightness)
  {
    DoubleBox hue = new DoubleBox(0.0D);
    DoubleBox saturation = new DoubleBox(0.0D);
    DoubleBox lightness = new DoubleBox(0.0D);
    rgbToHsl(color, hue, saturation, lightness);
    if (lightness.value < minLightness) {
      lightness.value = minLightness;
    } else {
      lightness.value += 0.3D;
    }
    if (lightness.value >= 1.0D) {
      lightness.value = 1.0D;
    }
    return hslToRgb(hue.value, saturation.value, lightness.value);
  }
  
  /**
   * When selected or exporting, the caption uses the font colour lightened to at least 0.75
   * lightness; otherwise it uses the plain hint colour.
   */
  @Override
  public int getCaptionColor(boolean selected)
  {
    if ((selected) || (document.isExportMode()))
    {
      int baseColor = getFontColor();
      return lighten(baseColor, 0.75D);
    }
    return getHintColor();
  }
  
  /**
   * Returns empty unless prompting is on, the hint is non-blank and not hidden, and the display
   * mode is 1. Without wrap, the raw hint is returned.
   */
  @Override
  public String getWrappedHintText(BaseCanvas actx)
  {
    if (!isPromptEnabled()) {
      return "";
    }
    String value = getHintText();
    if ((OZ.isBlank(value)) || (isHintHidden())) {
      return "";
    }
    switch (getDisplayMode())
    {
    case 1: 
      if (!isWrap()) {
        return value;
      }
      FontSpec saved = actx.setStyle(getFont());
      Rect bounds = getBounds();
      String oldText = getRawText();
      // captionText is swapped to the hint only for splitLines, so the layout uses this shape's
      // font and bounds. It is restored before returning, so the shape's own text is not left
      // replaced.
      captionText = value;
      ObjectList list = new ObjectList(CellValue.class);
      TextLayout.splitLines(actx, this, list, parent.getTabCount(), bounds.left, bounds.top, bounds.right, bounds.bottom);
      captionText = oldText;
      actx.setStyle(saved);
      if (list.size() < 1) {
        return "";
      }
      TextBuilder buffer = new TextBuilder();
      for (int i = 0; i < list.size(); i++)
      {
        if (i != 0) {
          buffer.append('\n');
        }
        CellValue item = (CellValue)list.get(i);
        buffer.append(item.text);
      }
      return buffer.toString();
    }
    return "";
  }
  
  /**
   * Reuses renderCache as the line list: it is created when null and cleared when it already holds
   * lines. The result is whatever renderCache holds after layoutText has run with the hint swapped
   * in.
   */
  @Override
  public ObjectList getHintLineList(BaseCanvas actx)
  {
    if (!isPromptEnabled()) {
      return null;
    }
    String value = getHintText();
    if ((OZ.isBlank(value)) || (isHintHidden())) {
      return null;
    }
    ObjectList list;
    FontSpec saved;
    Rect bounds;
    String oldText;
    ObjectList result;
    switch (getDisplayMode())
    {
    case 1: 
      list = (ObjectList)renderCache;
      if ((list == null) || (list.size() < 1))
      {
        if (list == null) {
          renderCache = new ObjectList(CellValue.class);
        }
      }
      else {
        list.clear();
      }
      saved = actx.setStyle(getFont());
      bounds = getBounds();
      oldText = getRawText();
      captionText = value;
      layoutText(actx, bounds.left, bounds.top, bounds.right, bounds.bottom);
      captionText = oldText;
      result = (ObjectList)renderCache;
      actx.setStyle(saved);
      return result;
    }
    return null;
  }
  
  /**
   * getLeftOffset acts as the alpha passed to colorWithAlpha, so zero draws nothing. Blank
   * captions are skipped too.
   */
  protected void drawHint(String caption, BaseCanvas actx, double x, double y, double left, double top, double right, double bottom, boolean selected)
  {
    if (getLeftOffset() == 0) {
      return;
    }
    if (OZ.isBlank(caption)) {
      return;
    }
    // Canvas font kinds 2, 3 and 4 decide the hint from the shape's own mode: a zero mode treats
    // the hint as selected, kind 4 recomputes selected from canShowTo for the raw page count, and
    // kinds 2 and 3 use isHintHidden(). Other kinds use the selected argument as given.
    if ((actx.fontKind == 2) || (actx.fontKind == 3) || (actx.fontKind == 4))
    {
      int shapeFlags = getExtraValue();
      if (shapeFlags == 0) {
        shapeFlags = document.getViewer().getReport().getDefaults().getHintMode(getTypeCode());
      }
      if (shapeFlags == 0) {
        selected = true;
      }
      if (actx.fontKind == 4)
      {
        selected = canShowTo(document.getPageCountRaw());
        if (isHintHidden(selected)) {
          return;
        }
      }
      else if (isHintHidden())
      {
        return;
      }
    }
    else if (isHintHidden(selected))
    {
      return;
    }
    // The font style is swapped in first and put back on every exit after this point, including
    // the empty-layout return.
    FontSpec saved = actx.setStyle(getFont());
    String oldText = getRawText();
    captionText = caption;
    ObjectList list = new ObjectList(CellValue.class);
    TextLayout.splitLines(actx, this, list, parent.getTabCount(), left, top, right, bottom);
    captionText = oldText;
    if ((list == null) || (list.size() == 0))
    {
      actx.setStyle(saved);
      return;
    }
    // The caption colour follows the final selected value. The value from colorWithAlpha and the
    // previous line height are handed back to setColor and setLineHeight after drawing.
    int foldColor = getCaptionColor(selected);
    int useFold = getLeftOffset();
    int originalFold = actx.colorWithAlpha(foldColor, useFold);
    int originalSpan = actx.getLineHeight();
    actx.setLineHeight(foldColor);
    Object clip = null;
    // A painter is created only when clipping and restored right after the text is drawn.
    if (isClipping()) {
      clip = createPainter(actx, x, y);
    }
    TextLayout.drawShapeText(actx, x, y, this, list, isClipping(), left, top, right, bottom);
    if (clip != null) {
      restorePainter(clip, actx);
    }
    actx.setColor(originalFold);
    actx.setLineHeight(originalSpan);
    actx.setStyle(saved);
  }
  
  public void setStateBits(int value)
  {
    props = props.put(2230133, value);
  }
  
  public int getStateBits()
  {
    return props.getInt(2230133);
  }
  
  public void setPermissionBits(int value)
  {
    props = props.put(2230134, value);
  }
  
  public int getPermissionBits()
  {
    return props.getInt(2230134);
  }
  
  /**
   * Positions above 30 are rejected, and positions below 1 act on bit 0 with inverted sense: show
   * clears it, which turns off the per-tab grant check. For example, bits 0b0001 with (0, true)
   * become 0b0000, and (3, true) sets 0b1000. The result is true only when a bit changed.
   */
  public boolean setStateBit(int pos, boolean show)
  {
    if (pos > 30) {
      return false;
    }
    int visibility = getStateBits();
    if (pos < 1)
    {
      if ((visibility & 0x1) == 1 == show)
      {
        setStateBits(visibility ^ 0x1);
        return true;
      }
    }
    else if ((visibility >>> pos & 0x1) == 1 != show)
    {
      setStateBits(visibility ^ 0x1 << pos);
      return true;
    }
    return false;
  }
  
  /**
   * Bit 0 reads as set when it is clear, matching the inverted sense used by setStateBit.
   */
  public boolean isStateBitSet(int pos)
  {
    if (pos > 30) {
      return false;
    }
    int visibility = getStateBits();
    if (pos < 1) {
      return (visibility & 0x1) == 0;
    }
    return (visibility >>> pos & 0x1) == 1;
  }
  
  /**
   * Same rules as setStateBit, applied to the permission bits read by isPermittedFor.
   */
  public boolean setPermissionBit(int pos, boolean show)
  {
    if (pos > 30) {
      return false;
    }
    int permission = getPermissionBits();
    if (pos < 1)
    {
      if ((permission & 0x1) == 1 == show)
      {
        setPermissionBits(permission ^ 0x1);
        return true;
      }
    }
    else if ((permission >>> pos & 0x1) == 1 != show)
    {
      setPermissionBits(permission ^ 0x1 << pos);
      return true;
    }
    return false;
  }
  
  /**
   * As with state bits, position 0 reports true when bit 0 is clear.
   */
  public boolean isPermissionBitSet(int pos)
  {
    if (pos > 30) {
      return false;
    }
    int permission = getPermissionBits();
    if (pos < 1) {
      return (permission & 0x1) == 0;
    }
    return (permission >>> pos & 0x1) == 1;
  }
  
  /**
   * The bypass allows at once. Otherwise bit 0 enables the grant test, grant number 0 denies, and
   * any other number must match its bit in the mask.
   */
  public boolean isPermittedFor(int tabIndex)
  {
    if (isPermissionBypass()) {
      return true;
    }
    int grantMask = getPermissionBits();
    if ((grantMask & 0x1) != 0)
    {
      int grantBit = document.getInt(tabIndex);
      if (grantBit == 0) {
        return false;
      }
      if ((grantMask >>> grantBit & 0x1) == 0) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * When selection sync is on and more than one shape shares the binding name,
   * ShapeDocument.moveNodes handles them all and this shape's own change notice and style update
   * are skipped. Otherwise both run locally, notice first.
   */
  public void propagateChange(int tabIndex, int styleFlags)
  {
    if (document.settings.selected)
    {
      ObjectList newItems = new ObjectList(ShapeComponent.class);
      for (int i = 0; i < document.settings.children.size(); i++)
      {
        ShapeDocument group = (ShapeDocument)document.settings.children.elementAt(i);
        group.collectByName(getTooltip2Text(), newItems);
      }
      if (newItems.size() > 1)
      {
        ShapeDocument.moveNodes(newItems, getText(), tabIndex, true, true, this, styleFlags);
        return;
      }
    }
    notifyChanged(tabIndex);
    updateStyle(styleFlags);
  }
  
  /**
   * These are the display, tip, help, note and message text ids, and props is replaced with the
   * resolved copy.
   */
  public void resolveTokens(String title)
  {
    ObjectList keys = new ObjectList(Integer.class);
    keys.add(Integer.valueOf(2295604));
    keys.add(Integer.valueOf(2230069));
    keys.add(Integer.valueOf(2230070));
    keys.add(Integer.valueOf(2230100));
    keys.add(Integer.valueOf(2230071));
    props = resolveTokenValues(props, keys, title);
  }
  
  // Values starting with "{" are parsed as objects keyed by title; the first entry is the fallback.
  public static PropertyBag resolveTokenValues(PropertyBag source, ObjectList keys, String title)
  {
    for (int i = 0; i < keys.size(); i++)
    {
      int key = ((Integer)keys.get(i)).intValue();
      if (source.isDefined(key))
      {
        String value = source.getString(key);
        // Only defined values beginning with "{" are parsed; all other values stay as they are.
        if ((!OZ.isEmpty(value)) && (OZ.left(value, 1).equals("{"))) {
          try
          {
            FormNode tempExp = new FormParser(value).parse();
            if (((AttributeMap)tempExp).has(title))
            {
              source = source.setString(key, ((AttributeMap)tempExp).get(title).asString());
            }
            else
            {
              ObjectList list1 = ((AttributeMap)tempExp).keys();
              if (list1.size() > 0)
              {
                String field = (String)list1.get(0);
                source = source.setString(key, ((AttributeMap)tempExp).get(field).asString());
              }
              else
              {
                // An object with no keys clears the value.
                source = source.setString(key, "");
              }
            }
          }
          catch (Throwable e)
          {
            // Any failure, including a parsed node that is not an AttributeMap, clears the value
            // rather than leaving the raw text.
            source = source.setString(key, "");
          }
        }
      }
    }
    return source;
  }
  
  /**
   * Only bit 0x2 triggers the value check, which gives 2 when invalid. Operation 3 runs the check,
   * while operation 1 returns 0 without running it.
   */
  public int getValidationResult(int operation)
  {
    if ((operation & 0x2) != 0)
    {
      boolean valueValid = isValueValid();
      if (!valueValid) {
        return 2;
      }
    }
    return 0;
  }
  
  /**
   * Shared by every instance and created on first use by getTopBorder when no border style is set.
   */
  private static oz.client.Spacing defaultSpacing = null;
  
}
