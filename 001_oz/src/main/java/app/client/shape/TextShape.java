/*
 * Models a shape that paints a framed control body and, through showMessage, hands a stored
 * message to a script task on the Swing event thread. Like ListShape it keeps its state in props:
 * positions, a message, two string keys and the value under key 2229881 read by getDelay; all
 * three constructors add flag 1. The stream constructor reads fields in version-gated order and
 * writeTo writes them back in the same order. Painting flows from paint, paintContent and
 * renderWith into paintShape, and ListShape also uses its static drawInset.
 */
package app.client.shape;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import app.core.IntObjectMap;
import app.core.OZ;
import oz.api.OZReportAPI;
import oz.client.Rect;
import oz.client.Spacing;
import oz.client.canvas.BaseCanvas;
import game.client.util.ShapePainter;
import oz.datamodule.ParamList;
import oz.script.builtin.OzException;
import oz.script.builtin.ScriptContext;

public class TextShape extends ShapeControl
{
	/**
	 * Read by appendText, clearText, getController and isFormValid; each of them handles a null
	 * value.
	 */
	private ParamList controller;

	/**
	 * Defaults: positions 1, an empty message and empty strings, and key 2229881 set to 1, which
	 * asks paintShape for the raised inset.
	 */
	public TextShape(ShapeContext host) {
		super(host);
		setTypeCode(51);
		setPosX(1);
		setPosY(1);
		setMessage("");
		setDelay(1);
		setFillColor(OZ.rgb(240, 240, 240));
		props=this.props.with(2229771,"");
		props=this.props.with(2229786,"");
		addFlags(1);
	}
	
	public TextShape(TextShape com, ShapeContext host) {
		super(com, host);
		addFlags(1);
	}
	
	public TextShape(ShapeContext host, CJDataInputStream diin, int version) throws IOException {
		this(host, diin, version, null);
	}
	
	/**
	 * With alt null, the positions and message are always read, and each later field only from its
	 * version on, defaulting otherwise. For example, version 6093 reads key 2229786 but keeps key
	 * 2229881 at 1. With alt given, only the two string keys get defaults when absent.
	 */
	public TextShape(ShapeContext host, CJDataInputStream diin, int version, IntObjectMap alt)
		throws IOException
	{
		super(host, diin, version, alt);
		if(alt == null)
		{
			setPosX(diin.readInt());
			setPosY(diin.readInt());
			setMessage(diin.readString());
			if(version >= 5073)
				props=this.props.with(2229771,diin.readUTF2());
			else
				props=this.props.with(2229771,"");
			if(version >= 6093)
				props=this.props.with(2229786,diin.readUTF2());
			else
				props=this.props.with(2229786,"");
			if(version >= 7013)
				setDelay(diin.readInt());
			else
				setDelay(1);
		}
		else
		{
			if(!props.has(2229771))
				props=this.props.with(2229771,"");
			if(!props.has(2229786))
				props=this.props.with(2229786,"");
		}
		addFlags(1);
	}
	
	public ShapeComponent copy(ShapeContext host)
	{
		refreshFieldIndex();
		return new TextShape(this, host);
	}
	
	/**
	 * Writes every field in the order the stream constructor reads them, without version checks.
	 */
	public void writeTo(CJDataOutputStream dos, int version) throws IOException
	{
		super.writeTo(dos, version);
		dos.writeInt(getPosX());
		dos.writeInt(getPosY());
		dos.writeString (getMessage( )                     );
		dos.writeUTF2   (props.getString(2229771));
		dos.writeUTF2   (props.getString(2229786));
		dos.writeInt    (getDelay());
	}
	
	/**
	 * Both text accessors return an empty string, so this shape has no text value of its own.
	 */
	public String getDisplayText2()
	{
		return "";
	}
	
	public String getText()
	{
		return "";
	}
	
	/**
	 * Paints only for fontmode 0 or below, treating the shape as selected when preview or enabled
	 * is set.
	 */
	public void renderWith(BaseCanvas g, boolean preview, boolean enabled, double x, double y, int fontmode)
	{
		if(fontmode <= 0)
		{
			paintShape(g, preview || enabled, x, y);
			return;
		} else
		{
			return;
		}
	}
	
	/**
	 * Only font kinds 2, 3 and 4 draw. Kind 4 counts the shape as selected when it is enabled for
	 * the document's raw page count or the document forces active; the other kinds always count it
	 * as selected.
	 */
	public void paint(BaseCanvas g, double x, double y)
	{
		if(g.fontKind != 2 && g.fontKind != 3 && g.fontKind != 4)
			return;
		if(getBorderStyle() != null)
			drawContent(g, x, y);
		if(g.fontKind == 4)
		{
			boolean enabled = isEnabledFor(document.getPageCountRaw());
			paintShape(g, enabled || document.isForceActive(), x, y);
		} else
		{
			paintShape(g, true, x, y);
		}
	}
	
	public void paintContent(BaseCanvas g, double x, double y)
	{
		if(g.fontKind != 2 && g.fontKind != 3 && g.fontKind != 4)
			return;
		if(g.fontKind == 4)
		{
			boolean enabled = isEnabledFor(document.getPageCountRaw());
			paintShape(g, enabled || document.isForceActive(), x, y);
		} else
		{
			paintShape(g, true, x, y);
		}
	}
	
	/**
	 * Besides kinds 1 and 2, kind 8 draws a cell-content body, and a positive extra width draws a
	 * captioned label of that width. The inset, drawn when key 2229881 is 1 and kind is 1,
	 * replaces the final border.
	 */
	public void paintShape(BaseCanvas g, boolean selected, double x, double y)
	{
		boolean isDefault = true;
		if(!isHidden())
		{
			int fill = getFillColor();
			paintBackground(g, x, y, fill);
			if(getDelay() == 1 && getKind() == 1)
			{
				TextShape.drawInset(this, g, x, y);
				isDefault = false;
			}
		}
		switch(getKind())
		{
		default:
			break;

		case 2: // '\002'
			Rect b = getEmptyBounds();
			paintAltShape(g, x, y, b.left, b.top, b.right, b.bottom, selected);
			break;

		case 1: // '\001'
			b = getBounds();
			paintShape(g, x, y, b.left, b.top, b.right, b.bottom, selected);
			break;

		case 8: // '\b'
			b = getBounds();
			drawCellContent(g, x, y, b.left, b.top, b.right, b.bottom, selected);
			break;
		}
		double textX = getExtraWidth();
		if(textX > 0.0D)
			ShapePainter.drawCaptionedLabel(this, g, x, y, textX, selected);
		if(isDefault && getBorderStyle() == null && !isFrameHidden())
			paintBorder(g, x, y);
	}
	
	public void drawContent(BaseCanvas g, double x, double y) {
		
	}
	
	/**
	 * Frames the whole shape at x, y or, with a border style, only the area inside the margins.
	 * Example: width 100 with left margin 4 and right margin 6 gives a frame starting at x + 4
	 * that is 90 wide.
	 */
	public static void drawInset(ShapeControl shape, BaseCanvas g, double x, double y)
	{
		double sx = x;
		double sy = y;
		double sw = shape.getWidth();
		double sh = shape.getHeight();
		if(shape.getBorderStyle() != null)
		{
			sx += shape.getMarginLeft3();
			sy += shape.getMarginTop3();
			sw = sw - shape.getMarginLeft3() - shape.getMarginRight2();
			sh = sh - shape.getMarginTop3() - shape.getMarginBottom2();
		}
		ShapePainter.drawRaisedFrame(shape, g, sx, sy, sw, sh);
	}
	
	/**
	 * Does nothing unless key 2229786 holds a non-empty message and the document loads a script
	 * context. The task runs either inline or through invokeAndWait, which blocks the caller until
	 * it finishes. invokeAndWait cannot be called from the event thread itself, so that case takes
	 * the inline branch.
	 */
	public void showMessage(boolean sameIncident, int charId, final String append)
	{
		if(!props.has(2229786))
			return;
		final String message = props.getString(2229786);
		if(message.length() == 0)
			return;
		ScriptContext scriptContext = document.loadScripts();
		if(scriptContext == null)
			return;
		final ScriptContext tryshowTextText = scriptContext;
		Runnable modifyText = new ShowMessageTask(this, message, tryshowTextText, append, charId, sameIncident);

		// the script runs on the event dispatch thread unless this is the API or the script's own thread
		if(OZReportAPI.isAPI() || SwingUtilities.isEventDispatchThread() || tryshowTextText.threadId == Thread.currentThread().getId())
		{
			modifyText.run();
			return;
		}
		try
		{
			SwingUtilities.invokeAndWait(modifyText);
		}
		catch(InterruptedException e)
		{
			// Both failures are reported and traced but not rethrown, so the caller continues
			// normally.
			OZ.SEND_ERROR(e.getMessage());
			OzException.printStackTrace_Debug(e);
		}
		catch(InvocationTargetException e)
		{
			OZ.SEND_ERROR(e.getMessage());
			OzException.printStackTrace_Debug(e);
		}
	}
	/**
	 * Adds an entry only when a controller exists; without one the text is dropped.
	 */
	public void appendText(String type, String string)
	{
		if(controller != null)
			controller.addEntry(type, string);
	}
	public void clearText()
	{
		if(controller != null)
			controller.clear();
	}
	public ParamList getController()
	{
		return controller;
	}

	/**
	 * Uses the same key 2229881 as ListShape's first-visible value; paintShape checks it for 1.
	 */
	public int getDelay()
	{
		return props.getInt(2229881);
	}
	
	public void setDelay(int type)
	{
		props=this.props.with(2229881,type);
	}
	
	public boolean isFrameHidden()
	{
		return props.getBoolean(1179654);
	}
	
	public Spacing getLineColor()
	{
		return (Spacing) props.getObject(1179650);
	}
	
	public Spacing getLeftSpacing()
	{
		return (Spacing) props.getObject(1179649);
	}
	
	public Spacing getShadowColor()
	{
		return (Spacing) props.getObject(1179652);
	}
	
	public Spacing getRightSpacing()
	{
		return (Spacing) props.getObject(1179651);
	}
	
	public int getAlignHorizontal()
	{
		return props.getIntValue(1179681);
	}
	
	public int getTextAlignMode()
	{
		return props.getIntValue(1179682);
	}
	
	public int getAlignVertical()
	{
		return props.getIntValue(1179683);
	}
	
	public int getWrapMode()
	{
		return props.getIntValue(1179684);
	}
	
	public int getVerticalAlign()
	{
		// A border style forces 2; design mode reads key 2162693 directly.
		if(getBorderStyle() != null)
			return 2;
		if(document.isDesignMode())
			return props.getInt(2162693);
		else
			return super.getVerticalAlign();
	}
	
	public void setMessage(String message)
	{
		props=this.props.with(2229523,message);
	}
	
	public String getMessage()
	{
		return props.getString(2229523);
	}

	
	public void setPosX(int posx)
	{
		props=this.props.with(2229521,posx);
	}

	
	public int getPosX()
	{
		return props.getInt(2229521);
	}

	public void setPosY(int posy)
	{
		props=this.props.with(2229522,posy);
	}

	public int getPosY()
	{
		return props.getInt(2229522);
	}

	/**
	 * Overrides without calling super, so no token resolution runs for this shape.
	 */
	public void resolveTokens(String stringValue)
	{
	}


	/** valid while no message was appended to the controller list */
	public boolean isFormValid()
	{
		return controller == null || controller.size() == 0;
	}

	/** the form value flag (2229771) holds when set and the document has pages */
	public boolean isSelectedFor(int pageCount)
	{
		return pageCount > 0 && props.getBool(2229771);
	}
}
