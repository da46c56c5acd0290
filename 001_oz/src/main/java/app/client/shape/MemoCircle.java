package app.client.shape;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import app.core.IntObjectMap;
import app.core.OZ;
import oz.viewer.document.DocumentView;

/**
 * 메모장 Circle객체
 */
public class MemoCircle extends BoxShape {

	/** 마지막 수정 리비전이 표시 대상이 아니면 true */
	private boolean	suppressed;
	
	public MemoCircle(ShapeContext context) {
		super(context);

		setTransparent(false);
		setFrameEnabled(true);
		setTypeCode(84);
		suppressed =false;;
		setLastEditRevision(0);;
		updateLastEditRevision();
	}
	public MemoCircle(MemoCircle base, ShapeContext context)
	{
		super(base, context);

		suppressed =false;;
		setLastEditRevision(0);;
		updateLastEditRevision();
	}
	@Override
	public ShapeComponent copy(ShapeContext context)
	{
		return new MemoCircle((MemoCircle)this, context);
	}
	
	private void appendAttribute(String name, StringBuffer stringbuffer)
	{
		Object value = getProperty(name);
		if(value == null || value == OZ.lock)
			return;
		stringbuffer.append(" ");
		stringbuffer.append(name);
		stringbuffer.append("=");
		stringbuffer.append("\"");
		stringbuffer.append(TextUtil.escapeXml(value.toString()));
		stringbuffer.append("\"");
	}

	void appendMargins(StringBuffer stringbuffer, ReportPage page)
	{
		stringbuffer.append(" ");
		stringbuffer.append("NOMARGINLEFT");
		stringbuffer.append("=");
		stringbuffer.append("\"");
		stringbuffer.append(OZ.toStringOf(Double.valueOf(left - page.getLayout().getMargins().left)));
		stringbuffer.append("\"");
		stringbuffer.append(" ");
		stringbuffer.append("NOMARGINTOP");
		stringbuffer.append("=");
		stringbuffer.append("\"");
		stringbuffer.append(OZ.toStringOf(Double.valueOf(top - page.getLayout().getMargins().top)));
		stringbuffer.append("\"");
	}
	
	public String toXml(ReportPage page)
	{
		StringBuffer stringbuffer = new StringBuffer();
		stringbuffer.append("<");
		stringbuffer.append("OZMEMOCIRCLE");
		boolean flag = suppressed;
		suppressed = false;
		appendMargins(stringbuffer, page);
		appendAttribute("NAME", stringbuffer);
		appendAttribute("LEFT", stringbuffer);
		appendAttribute("TOP", stringbuffer);
		appendAttribute("WIDTH", stringbuffer);
		appendAttribute("HEIGHT", stringbuffer);
		appendAttribute("MOVABLE", stringbuffer);
		appendAttribute("EDITABLE", stringbuffer);
		appendAttribute("CHANGEABLE", stringbuffer);
		appendAttribute("BGCOLOR", stringbuffer);
		appendAttribute("TRANSPARENT", stringbuffer);
		appendAttribute("FRAMECOLOR", stringbuffer);
		appendAttribute("THICKNESS", stringbuffer);
		appendAttribute("TOOLTIPTEXT", stringbuffer);
		appendAttribute("MULTISCREENINPUTTYPE", stringbuffer);
		appendAttribute("NOPRINT", stringbuffer);
		appendAttribute("EXPORT", stringbuffer);
		appendAttribute("FRAMEALPHA", stringbuffer);
		stringbuffer.append(" LASTEDITREVISION=\"");
		stringbuffer.append(getLastEditRevision());
		stringbuffer.append("\"");
		stringbuffer.append(">");
		stringbuffer.append("</OZMEMOCIRCLE>");
		suppressed = flag;
		return stringbuffer.toString();
    }
	
	public MemoCircle(ShapeContext context, CJDataInputStream dataiputstream, int version)
			throws IOException {
		this(context, dataiputstream, version, null);
	}
	
	public MemoCircle(ShapeContext context, CJDataInputStream dataiputstream, int version, IntObjectMap fastvector) throws IOException
	{
		super(context, dataiputstream, version, fastvector);

		if(fastvector == null)
		{
			if(version >= 7083){
				setLastEditRevision(dataiputstream.readInt());
			} else {
				setLastEditRevision(0);
			}
		}
		else if(!props.isDefined(2230056)){
			setLastEditRevision(0);
		}
		updateSuppressed();
	}
	
	
	@Override
	public boolean isMovable()
	{
		if(suppressed)
			return false;
		return super.isMovable();
	}
	
	@Override
	public boolean isEditable()
	{
		if(suppressed)
			return false;
		return super.isEditable();
	}
	
	@Override
	public boolean isChangeable()
	{
		if(suppressed)
			return false;
		return super.isChangeable();
	}
	
	@Override
	public boolean setProperty(String name, String value)
	{
		if(name.equals("LASTEDITREVISION"))
		{
			setLastEditRevision(OZ.parseIntLenient(value));
			updateSuppressed();
			return true;
		} else
		{
			return super.setProperty(name, value);
		}
	}
	
	@Override
	public void writeTo(CJDataOutputStream dataoutputstream, int version)
		throws IOException
	{
		super.writeTo(dataoutputstream, version);
		dataoutputstream.writeInt(getLastEditRevision());
	}
	
	@Override
	public void updateLastEditRevision()
	{
		DocumentView lamuengineview = document.getDocumentView();
		if(lamuengineview == null)
			return;
		
		if(lamuengineview.peekPendingResult().getSettings().isRevisionTracking(false)){
			setLastEditRevision(document.getRevision() + 1);;
		}
	}
	
	private void updateSuppressed()
	{
		DocumentView lamuengineview = document.getDocumentView();
		if(lamuengineview == null)
			return;
		suppressed = false;
		if(lamuengineview.peekPendingResult().getSettings().isRevisionTracking(true)){
			if(!document.isRevisionVisible(getLastEditRevision()))
				suppressed = true;
		}
	}
}
