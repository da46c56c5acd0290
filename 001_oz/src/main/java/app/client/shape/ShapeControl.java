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

	public ShapeControl(ShapeContext context)
	{
		super(context);
	}

	public ShapeControl(ShapeContext context, boolean useEditor)
	{
		super(context, useEditor);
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
		paint2(canvas, x, y);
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
}
