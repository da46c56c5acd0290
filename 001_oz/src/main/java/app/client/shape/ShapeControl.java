package app.client.shape;

import common.io.CJDataInputStream;

import java.io.IOException;

import app.core.IntObjectMap;
import app.core.OZ;
import app.core.ObjectList;
import app.core.PropertyBag;
import oz.util.form.AttributeMap;
import oz.util.form.FormParser;
import oz.client.canvas.BaseCanvas;
import app.core.Bounds;
import app.core.StringRef;
import oz.client.Rect;
import game.client.util.AttributeTable;
import game.client.util.TextLayout;
import oz.client.FontSpec;

/**
 * Base of the input controls (text field, check box, choice, list, date field, numeric up-down,
 * image and audio inputs).
 */
public abstract class ShapeControl extends CellShape
{
	public double getMarginLeft3()
	{
		return props.getDouble(2230022);
	}

	public double getMarginTop3()
	{
		return props.getDouble(2230023);
	}

	public double getMarginRight2()
	{
		return props.getDouble(2230024);
	}

	public double getMarginBottom2()
	{
		return props.getDouble(2230025);
	}

	/** ENABLE and the read-only flag, kept as ChoiceField keeps them. */
	public void setEnabled(boolean flag)
	{
		props = props.with(2229800, flag);
	}

	public boolean isEnabled()
	{
		return props.getBoolean(2229800);
	}

	/** A plain control is shown and enabled by its own flags; subclasses force them in special states. */
	public boolean isAlwaysVisible()
	{
		return false;
	}

	public boolean isAlwaysEnabled()
	{
		return false;
	}

	/** Whether the control takes edits of the given type: enabled and not read-only. */
	public boolean canEdit(int editType)
	{
		return isEnabled() && !isReadOnly();
	}

	public void setReadOnly(boolean flag)
	{
		props = props.with(2229910, flag);
	}

	public boolean isReadOnly()
	{
		return props.getBoolean(2229910);
	}

	/** DFDISPLAYTYPE: how the control is presented in the form (written after the caption). */
	public int getPriority()
	{
		return props.getInt(2230085);
	}

	public void setPriority(int value)
	{
		props = props.with(2230085, value);
	}

	/** Records a revision of the value for the tab; BaseShape2 also sets its named bit and fires OnValueChanged. */
	public void updateValue(int tabIndex, boolean silent)
	{
		document.recordRevision(this, tabIndex);
	}

	public void notifyChanged(int tabIndex)
	{
		updateValue(tabIndex, false);
	}

	/** Refreshes conditional styles for new state flags; plain controls have none (see BaseShape2). */
	public void updateStyle(int flagValue)
	{
	}

	/** Content box of the control inside the cell: the cell padding. Controls with parts override it. */
	public Rect getBounds()
	{
		return getPadding();
	}

	/** Space the control reserves beside its content, such as a caption label; none by default. */
	public double getExtraWidth()
	{
		return 0.0;
	}

	/** The control's secondary label; controls that carry one override this. */
	public String getLabel2()
	{
		return "";
	}

	/** Sets the shown value without firing change events. */
	public void setTextSilent(String text)
	{
		setCaptionText(text);
	}

	/** Insets of an editor over the control; a plain control has none. */
	public Bounds computeInsets(double scale)
	{
		return new Bounds(0, 0, 0, 0);
	}

	/** Drop-down button hidden by the document's style bit 0x10 (the same bit getBounds tests). */
	public boolean canDrag()
	{
		return (document.settings.styleMask & 0x10) != 0;
	}

	/** On screen the button is also hidden while the control is not enabled for the current screen. */
	public boolean canResize(boolean enabled)
	{
		return canDrag() || !enabled;
	}

	/** Hit-test result for the given flags; 0 when no part of the control is hit. */
	public int getHitResult(int flags)
	{
		return 0;
	}

	/** Stores the control value in the attribute table under the given property. */
	public void writeAttribute(AttributeTable table, int property)
	{
		table.setShapeValue(this, property, getPropertyText(property));
	}

	/** The text stored for the given attribute property; the control text by default. */
	public String getPropertyText(int property)
	{
		return getText();
	}

	/** Restores the control value from the attribute table, when present. */
	public void readAttribute(AttributeTable table, int property)
	{
		StringRef value = new StringRef("");
		if (table.getShapeValue(this, property, value))
			setTextSilent((String) value.value);
	}

	/** Form texts and codes of the control, kept in the properties named after each member. */
	public String getNextFormId() { return props.getString(2229874); }
	public void setNextFormId(String value) { props = props.with(2229874, value); }
	public String getPrevFormId() { return props.getString(2229875); }
	public void setPrevFormId(String value) { props = props.with(2229875, value); }
	public boolean isEmptyAllowed() { return !props.has(2229876) || props.getBoolean(2229876); }
	public void setEmptyAllowed(boolean allowed) { props = props.with(2229876, allowed); }
	public int getValueMeaningCode() { return props.getInt(2230041); }
	public void setValueMeaningCode(int value) { props = props.with(2230041, value); }
	public double getIconSize() { return props.getDouble(2230119); }
	public void setIconSize(double value) { props = props.with(2230119, value); }
	public String getFlowTitle() { return props.getString(2295604); }
	public void setFlowTitle(String value) { props = props.with(2295604, value); }
	public String getFlowDescription() { return props.getString(2230070); }
	public void setFlowDescription(String value) { props = props.with(2230070, value); }
	public String getFlowBottomText() { return props.getString(2230100); }
	public void setFlowBottomText(String value) { props = props.with(2230100, value); }
	public String getFlowSynonym() { return props.getString(2230071); }
	public void setFlowSynonym(String value) { props = props.with(2230071, value); }
	public String getInputDescription() { return props.getString(2230113); }
	public void setInputDescription(String value) { props = props.with(2230113, value); }
	public void setPlaceholderText(String value) { props = props.with(2230114, value); }
	public int getMultiScreenExecutionType() { return props.getInt(2230136); }
	public void setMultiScreenExecutionType(int value) { props = props.with(2230136, value); }
	public int getExecutionType() { return props.getInt(2230137); }
	public void setExecutionType(int value) { props = props.with(2230137, value); }
	public int getStateBits() { return props.getInt(2230133); }
	public void setStateBits(int value) { props = props.with(2230133, value); }
	public int getPermissionBits() { return props.getInt(2230134); }
	public void setPermissionBits(int value) { props = props.with(2230134, value); }
	/** Check mark painting: colour (CHECKMARKCOLOR, alpha apart), its alpha, CHECKSTYLE, label side (TEXTPOSITION). */
	public int getBarColor() { return props.getInt(2229833) & 0xffffff; }
	public int getAlpha() { return props.getAlpha(2229833); }
	public int getBarStyle() { return props.getInt(2229842); }
	public int getLabelPosition() { return props.getInt(2162950); }

	/** Custom UI description of the input component (INPUTCOMPONENTCUSTOMUI). */
	public String getCustomUI() { return props.getString(2230128); }
	public void setCustomUI(String value) { props = props.with(2230128, value); }

	/** Script run by a PDF form for this control (SetFormPDFScript). */
	private String formPdfScript = "";

	public String getFormPdfScript() { return formPdfScript; }
	public void setFormPdfScript(String script) { formPdfScript = script; }

	/** Per-participant enable bit (P_ENABLES); bit 0 is kept inverted, as BaseShape2 keeps it. */
	public boolean setStateBit(int pos, boolean show)
	{
		int bits = flipBit(getStateBits(), pos, show);
		if (bits == getStateBits())
			return false;
		setStateBits(bits);
		return true;
	}

	public boolean isStateBitSet(int pos)
	{
		return testBit(getStateBits(), pos);
	}

	/** Per-participant required bit (P_REQUIREDS), same layout as the enable bits. */
	public boolean setPermissionBit(int pos, boolean show)
	{
		int bits = flipBit(getPermissionBits(), pos, show);
		if (bits == getPermissionBits())
			return false;
		setPermissionBits(bits);
		return true;
	}

	public boolean isPermissionBitSet(int pos)
	{
		return testBit(getPermissionBits(), pos);
	}

	/** REQUIRED set, or with P_REQUIREDS bit 0 on, the bit of slot's screen. */
	public boolean isRequiredFor(int slot)
	{
		if (props.getBoolean(2230027))
			return true;
		if ((getPermissionBits() & 0x1) == 0)
			return false;
		int pos = document.mapScreen(slot);
		return pos != 0 && isPermissionBitSet(pos);
	}

	private static int flipBit(int bits, int pos, boolean show)
	{
		if (pos > 30)
			return bits;
		if (pos < 1)
			return ((bits & 0x1) == 1) == show ? bits ^ 0x1 : bits;
		return ((bits >>> pos & 0x1) == 1) != show ? bits ^ (0x1 << pos) : bits;
	}

	private static boolean testBit(int bits, int pos)
	{
		if (pos > 30)
			return false;
		if (pos < 1)
			return (bits & 0x1) == 0;
		return (bits >>> pos & 0x1) == 1;
	}

	/** How text shows before input (BeforeInputTextDisplayType); 0 takes the form default. */
	private int beforeInputDisplay;

	public int getBeforeInputDisplay() { return beforeInputDisplay; }
	public void setBeforeInputDisplay(int value) { beforeInputDisplay = value; }

	/** Whether the control holds no value. */
	public boolean isValueEmpty()
	{
		return OZ.isNullOrEmptyText(getText());
	}

	/** The control value read as a number; NaN when it is not one. */
	public double getNumberValue()
	{
		String text = getText();
		if (OZ.isNullOrEmptyText(text))
			return Double.NaN;
		try
		{
			return Double.parseDouble(text.trim());
		}
		catch (NumberFormatException e)
		{
			return Double.NaN;
		}
	}

	public ShapeControl(ShapeContext context)
	{
		super(context);
		setEnabled(true); // ENABLE defaults to true, as for ChoiceField (the template's ENABLE attribute needs the default to be set)
	}

	/** Value state bits of the control, as addFlags/removeFlags keep them (bit 1: no value). */
	public int getFlags2()
	{
		return props.getInt(65539);
	}

	/** The edit revision the document recorded for this control; 0 before any edit. */
	public int getRevision()
	{
		return document.getRevisionOf(this);
	}

	/** After a value change by participant index: stamps the edit revision and repaints the page. */
	public void applyChange(int index, int oldFlags)
	{
		document.recordRevision(this, index);
		markDirty(true);
	}

	public void paintBackground(BaseCanvas canvas, double x, double y)
	{
		drawBackground(canvas, x, y);
	}

	public void paintBackground(BaseCanvas canvas, double x, double y, int color)
	{
		drawFill(canvas, x, y, color);
	}

	public void paintBorder(BaseCanvas canvas, double x, double y)
	{
		drawBorder(canvas, x, y);
	}

	public void paintForeground(BaseCanvas canvas, double x, double y)
	{
		drawBorder(canvas, x, y);
	}

	/** Draws a given text (caption, label) in the box (l, t, r, b) of the control at (x, y); active uses the alternate font color. */
	public void drawText(String text, BaseCanvas canvas, double x, double y, double l, double t, double r, double b, boolean active)
	{
		FontSpec font = canvas.setFont(getFont());
		int color = canvas.setColor(active ? getAlternateFontColor() : getFontColor());
		TextLayout.drawShapeString(canvas, x, y, this, text, l, t, r, b, true);
		canvas.setColor(color);
		canvas.setFont(font);
	}

	/** Saves the canvas state (clip, pen, brush) before a draw script runs; drawExtra puts it back. */
	public Object beginOverlay(BaseCanvas canvas, double x, double y)
	{
		canvas.pushClip();
		return canvas;
	}

	public void drawExtra(Object state, BaseCanvas canvas)
	{
		canvas.popClip();
	}

	/** Pixel insets of the four side borders at the given scale (each line's whole width, rounded up); borderType is the drawBorder type. */
	public Bounds computeScaledInsets(double scale, int borderType)
	{
		return new Bounds(lineInset(getLeftSpacing(), scale), lineInset(getTopSpacing(), scale), lineInset(getRightSpacing(), scale), lineInset(getBottomSpacing(), scale));
	}

	private static int lineInset(oz.client.Spacing line, double scale)
	{
		return line == null ? 0 : (int) Math.ceil(line.getWidth() * scale);
	}

	/** Whether the frame is left out (FRAMEHIDE, as isBorderHidden reads it). */
	public boolean isFrameHidden()
	{
		return isBorderHidden();
	}

	/** INPUTCOMPDESCRIPTION of the control. */
	public String getDescription()
	{
		return getInputDescription();
	}

	/** Whether participant slot may see the control. */
	public boolean isAccessibleFor(int slot)
	{
		return canShowTo(slot);
	}

	/** Whether participant slot may see the control (show) or also edit it. */
	public boolean canEditOrShow(int slot, boolean show)
	{
		return isAccessibleFor(slot) && isEnabled() && (show || !isReadOnly());
	}

	/** Draws over the finished control; a plain control draws nothing more. */
	public void drawOverlay(BaseCanvas canvas, double x, double y)
	{
	}

	/** Whether participant slot may see and use the control. */
	public boolean canShowTo(int slot)
	{
		return isAllowedFor(slot);
	}

	/** Whether input is taken: the control is not read-only. */
	public boolean isInputAllowed()
	{
		return !isReadOnly();
	}

	/** Edit mode of the control: 1 editable, 0 read-only. */
	public int getEditMode()
	{
		return isReadOnly() ? 0 : 1;
	}

	/** The value text stored for the control. */
	public String getDisplayText2()
	{
		return getText();
	}

	/** Sets the control from a value; true when the value changed. */
	public boolean setSelectedByValue(String value)
	{
		return updateValue(value);
	}

	/** Text shown at a point of the control; a plain control shows its display text. */
	public String textAt(double x, double y)
	{
		return getDisplayText();
	}

	/** INPUTCOMPPLACEHOLDER, set by setPlaceholderText: the hint (prompt) shown while the control holds no value. */
	public String getHintText()
	{
		return props.getString(2230114);
	}

	public String getPromptText()
	{
		return getHintText();
	}

	/** The hint as drawn in the control; a plain control does not wrap it. */
	public String getWrappedHintText(BaseCanvas canvas)
	{
		return getHintText();
	}

	/** Laid-out hint lines; null when the control keeps none. */
	public ObjectList getHintLineList(BaseCanvas canvas)
	{
		return null;
	}

	public boolean isPromptEnabled()
	{
		return !OZ.isNullOrEmptyText(getPromptText());
	}

	/** Whether a value is set, so the prompt gives way to it. */
	public boolean isValueSet(boolean active)
	{
		return !isValueEmpty();
	}

	public int getPromptColor(boolean active)
	{
		return getCaptionColor(active);
	}

	/** Hint text color: the font color halfway to white. */
	public int getCaptionColor(boolean selected)
	{
		int c = getFontColor();
		return OZ.rgb((OZ.red(c) + 255) / 2, (OZ.green(c) + 255) / 2, (OZ.blue(c) + 255) / 2);
	}

	/**
	 * Whether the control takes input on a screen by its MULTISCREENINPUTTYPE: 0x1000 nowhere,
	 * else with main/sub bits set (0x00f main, 0xf00 sub) the bit of that screen, and otherwise the
	 * given default; a disabled control never does.
	 */
	public boolean checkFlags(boolean subScreen, boolean otherwise)
	{
		if (!isEnabled())
			return false;
		int type = getMultiScreenInputType();
		if ((type & 0x1000) != 0)
			return false;
		if ((type & 0xf0f) == 0)
			return otherwise;
		return subScreen ? (type & 0xf00) != 0 : (type & 0x00f) != 0;
	}

	/** Whether the alternate caption is held back for a widget in that enabled state: an enabled widget of a read-only control. */
	public boolean isLockedByTypeFor(boolean enabled)
	{
		return enabled && isReadOnly();
	}

	/** Redraws the control after its selection (focus, value) changed; controls with a renderer of their own override it. */
	public void refreshSelection()
	{
		refreshView();
	}

	/** Repaints the page view showing the control, without marking anything modified. */
	public void refreshView()
	{
		if (page != null && document.getViewer() != null && document.getViewer().getSession() != null)
			document.getViewer().getSession().refreshPage(page, false);
	}

	/** DFITEMSHOWINITBUTTON: the control offers an entry that clears its value. */
	public boolean isClearable()
	{
		return props.getFlag(2230097);
	}

	/** Posts a form input event (OZEFormInputEventCommand) of the control, as CellShape.fireFormInputEvent does. */
	public void fireEvent(String eventName, int slot)
	{
		fireFormInputEvent(eventName, slot);
	}

	/** Runs the click script (2229771) for participant slot; true when the control has one. */
	public boolean clickAction(int slot)
	{
		boolean has = props.has(2229771) && props.getString(2229771).length() != 0;
		fireEventWithArg(2229771, slot);
		return has;
	}

	/** Runs the focus script (2229774) for participant slot. */
	public void dispatchFocus(int slot)
	{
		fireEventWithArg(2229774, slot);
	}

	/** Runs the focus-lost script (2229775) for participant slot. */
	public void dispatchKillFocus(int slot)
	{
		fireEventWithArg(2229775, slot);
	}

	/** A value set from outside runs as an edit: focus, change (when committed), focus lost. */
	public void beginEdit(int slot)
	{
		dispatchFocus(slot);
	}

	public void commitEdit(int slot)
	{
		fireEventWithArg(2229766, slot);
		fireEvent("OnValueChanged", slot);
	}

	public void endEdit(int slot)
	{
		dispatchKillFocus(slot);
	}

	private String originalValue;

	/** The value before the first edit; empty until saveOriginalValue is called. */
	public String getOriginalValue()
	{
		return originalValue == null ? "" : originalValue;
	}

	public void saveOriginalValue()
	{
		originalValue = getText();
	}

	/** Whether the control shows a caption beside its value: a caption text is set. */
	public boolean hasCaption()
	{
		return !OZ.isNullOrEmptyText(getSuffix2());
	}

	/** Snaps the box to whole device pixels at the given pixels per unit. */
	public void layoutBounds(Rect r, float scale)
	{
		if (scale <= 0)
			return;
		r.set(Math.round(r.left * scale) / scale, Math.round(r.top * scale) / scale, Math.round(r.right * scale) / scale, Math.round(r.bottom * scale) / scale);
	}

	/** Draws the control's own text in the box (l, t, r, b). */
	public void paintShape(BaseCanvas canvas, double x, double y, double l, double t, double r, double b, boolean active)
	{
		drawText(canvas, x, y, l, t, r, b, active);
	}

	/** The text drawn in the content box of the second control kind; the same drawing as paintShape. */
	public void paintAltShape(BaseCanvas canvas, double x, double y, double l, double t, double r, double b, boolean active)
	{
		paintShape(canvas, x, y, l, t, r, b, active);
	}

	public ShapeControl(ShapeContext context, boolean useEditor)
	{
		super(context, useEditor);
		setEnabled(true); // ENABLE defaults to true, as in the plain context constructor
	}

	public ShapeControl(ShapeControl source, ShapeContext context)
	{
		super(source, context);
	}

	public ShapeControl(ShapeContext context, CJDataInputStream in, int version, IntObjectMap map) throws IOException
	{
		super(context, in, version, map);
	}

	/**
	 * Draws the control at x, y as active or selected; mode tells which part is drawn. The plain
	 * control draws its content; each control overrides this with its own look.
	 */
	public void renderWith(BaseCanvas canvas, boolean active, boolean selected, double x, double y, int mode)
	{
		paintContent(canvas, x, y);
	}

	/**
	 * Replaces each multilingual text of the control (title, question, description, bottom text,
	 * synonym) by its text for the given language title. Controls add their own texts.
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

	/**
	 * A value starting with "{" is a JSON object keyed by language title. It is replaced by the
	 * entry for title, else by the first entry; an empty or unreadable object gives "". Other
	 * values stay as they are. Returns the bag now holding the values.
	 */
	public static PropertyBag resolveTokenValues(PropertyBag source, ObjectList keys, String title)
	{
		for (int i = 0; i < keys.size(); i++)
		{
			int key = ((Integer) keys.get(i)).intValue();
			if (!source.isDefined(key))
				continue;
			String value = source.getString(key);
			if (OZ.isEmpty(value) || !OZ.left(value, 1).equals("{"))
				continue;
			String text;
			try
			{
				AttributeMap map = (AttributeMap) new FormParser(value).parse();
				if (map.has(title))
					text = map.get(title).asString();
				else
				{
					ObjectList names = map.keys();
					text = names.size() > 0 ? map.get((String) names.get(0)).asString() : "";
				}
			}
			catch (RuntimeException e)
			{
				text = "";
			}
			source = source.setString(key, text);
		}
		return source;
	}

	/** a control not (or no longer) placed on a page takes no part in the form values */
	public boolean isDetached() { return page == null; }
}
