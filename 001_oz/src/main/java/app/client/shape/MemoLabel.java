package app.client.shape;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import app.core.IntObjectMap;
import app.core.OZ;

/**
 * Memo label (type 80) or memo image (type 91) placed on a page by the viewer; its text is the
 * cell text. Like the other memo shapes it keeps the revision it was last edited in.
 */
public class MemoLabel extends CellShape
{
	private static final String[] XML_NAMES = { "NAME", "LEFT", "TOP", "WIDTH", "HEIGHT", "MOVABLE", "EDITABLE",
			"CHANGEABLE", "BGCOLOR", "TRANSPARENT", "FRAMECOLOR", "THICKNESS", "FGCOLOR", "FONTNAME", "FONTSIZE",
			"FONTSTYLE", "HALIGN", "VALIGN", "WORDWRAP", "TOOLTIPTEXT", "MULTISCREENINPUTTYPE", "NOPRINT", "EXPORT" };

	public MemoLabel(ShapeContext context)
	{
		this(context, true);
	}

	/** useEditor false leaves out the editor's text defaults (used for memo images). */
	public MemoLabel(ShapeContext context, boolean useEditor)
	{
		super(context, useEditor);
		setTypeCode(80);
		setLastEditRevision(0);
		updateLastEditRevision();
	}

	public MemoLabel(MemoLabel base, ShapeContext context)
	{
		super(base, context);
		setLastEditRevision(0);
		updateLastEditRevision();
	}

	public MemoLabel(ShapeContext context, CJDataInputStream in, int version) throws IOException
	{
		this(context, in, version, null);
	}

	public MemoLabel(ShapeContext context, CJDataInputStream in, int version, IntObjectMap attrs) throws IOException
	{
		super(context, in, version, attrs);
		if (attrs == null)
			setLastEditRevision(version >= 7083 ? in.readInt() : 0);
		else if (!props.isDefined(2230056))
			setLastEditRevision(0);
	}

	@Override
	public ShapeComponent copy(ShapeContext context)
	{
		refreshFieldIndex();
		return new MemoLabel(this, context);
	}

	@Override
	public void writeTo(CJDataOutputStream out, int version) throws IOException
	{
		super.writeTo(out, version);
		out.writeInt(getLastEditRevision());
	}

	@Override
	public boolean setProperty(String name, String value)
	{
		if (name.equals("LASTEDITREVISION"))
		{
			setLastEditRevision(OZ.parseIntLenient(value));
			return true;
		}
		return super.setProperty(name, value);
	}

	@Override
	public void updateLastEditRevision()
	{
		if (document == null || document.getDocumentView() == null)
			return;
		if (document.getDocumentView().peekPendingResult().getSettings().isRevisionTracking(false))
			setLastEditRevision(document.getRevision() + 1);
	}

	/** The memo text, as written into the OZMEMOLABEL element. */
	public String getMemoText()
	{
		return getText();
	}

	/** The memo as an OZMEMOLABEL (OZMEMOIMAGE for type 91) element, read back by ReportParser. */
	public String toXml(ReportPage page)
	{
		String tag = getTypeCode() == 91 ? "OZMEMOIMAGE" : "OZMEMOLABEL";
		StringBuffer buf = new StringBuffer("<").append(tag);
		buf.append(" NOMARGINLEFT=\"").append(OZ.toStringOf(Double.valueOf(getLeft() - page.getLayout().getOrigin().x))).append('"');
		buf.append(" NOMARGINTOP=\"").append(OZ.toStringOf(Double.valueOf(getTop() - page.getLayout().getOrigin().y))).append('"');
		for (String name : XML_NAMES)
		{
			Object value = getProperty(name);
			if (value != null && value != OZ.lock)
				buf.append(' ').append(name).append("=\"").append(TextUtil.escapeXml(value.toString())).append('"');
		}
		buf.append(" LASTEDITREVISION=\"").append(getLastEditRevision()).append("\">");
		buf.append(TextUtil.escapeXml(getMemoText()));
		return buf.append("</").append(tag).append('>').toString();
	}
}
