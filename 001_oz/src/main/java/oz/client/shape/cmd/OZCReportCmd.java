/*
 * Exposes a report layout to scripts running in the Rhino engine, whose jsFunction_ prefix marks
 * the methods that scripts can call. Every jsFunction_ method casts m_pComp to ShapeLayout first.
 * If m_pComp is null, the method does nothing or returns a neutral value ("", 0, 0.0, false or
 * null), so a script gets no error for a missing layout. Layout position, size, margins and freeze
 * pane sizes are converted on the way in with document.toPoints and on the way out with
 * document.fromPoints. Paper settings live on getPaper(0), and data set queries are handed to
 * static OZCCompCmd helpers along with this layout and its document.
 */
package oz.client.shape.cmd;

import app.core.OZ;
import app.core.ObjectList;
import oz.client.Dimensions;
import oz.client.NumberSeriesList;
import oz.client.Rect;
import app.client.shape.ShapeComponent;
import app.client.shape.ShapeContext;
import app.client.shape.ShapeLayout;
import oz.util.StringSplitter;

import ozc.org.mozilla.javascript.Scriptable;

/** 报表布局的脚本命令，用于操作布局的参数
 */
public class OZCReportCmd extends OZCmd
{
	/** 构造函数
	 */
	public OZCReportCmd()
	{
		super();
	}

	/** 构造函数
	 */
	public OZCReportCmd(Object comp)
	{
		super(comp);
	}

	/** 获得报表Layout的名称
	 */
	public String jsFunction_GetName()
	{
		// The cast assumes the wrapped component is a ShapeLayout, and every method below starts
		// the same way. A non-null component of another type raises ClassCastException here; a
		// null one reaches the early return.
		ShapeLayout m_comp = (ShapeLayout)m_pComp;
		if(m_comp == null)
			return "";

		return m_comp.getName();
	}

	/** 获得当前布局的背景图像对齐方式
	 */
	public String jsFunction_GetBackgroundImageAlign()
	{
		ShapeLayout m_comp = (ShapeLayout)m_pComp;
		if(m_comp == null)
			return "";

		return m_comp.getDescription();
	}

	/** 设置当前布局的背景图像对齐方式
	 */
	public void jsFunction_SetBackgroundImageAlign(String align)
	{
		ShapeLayout m_comp = (ShapeLayout)m_pComp;
		if(m_comp == null)
			return;

		String align2 = OZ.requireText(align);
		// Names match case-insensitively, so "isotropic_center" selects index 17 and "TOPRIGHT"
		// selects index 9. Any name not listed falls back to index 0, the same index as "Normal".
		// No name here selects index 4. The centred fit variants use 15 to 17, after the corner
		// and edge positions at 8 to 14.
		if (OZ.compareIgnoreCase(align2, "Normal") == 0)
			m_comp.setItemIndex(0);
		else if (OZ.compareIgnoreCase(align2, "Center") == 0)
			m_comp.setItemIndex(1);
		else if (OZ.compareIgnoreCase(align2, "Fit") == 0)
			m_comp.setItemIndex(2);
		else if (OZ.compareIgnoreCase(align2, "Tile") == 0)
			m_comp.setItemIndex(3);
		else if (OZ.compareIgnoreCase(align2, "FitByWidth") == 0)
			m_comp.setItemIndex(5);
		else if (OZ.compareIgnoreCase(align2, "FitByHeight") == 0)
			m_comp.setItemIndex(6);
		else if (OZ.compareIgnoreCase(align2, "Isotropic") == 0)
			m_comp.setItemIndex(7);
		else if (OZ.compareIgnoreCase(align2, "FitByWidth_Center") == 0)
			m_comp.setItemIndex(15);
		else if (OZ.compareIgnoreCase(align2, "FitByHeight_Center") == 0)
			m_comp.setItemIndex(16);
		else if (OZ.compareIgnoreCase(align2, "Isotropic_Center") == 0)
			m_comp.setItemIndex(17);
		else if (OZ.compareIgnoreCase(align2, "TopCenter") == 0)
			m_comp.setItemIndex(8);
		else if (OZ.compareIgnoreCase(align2, "TopRight") == 0)
			m_comp.setItemIndex(9);
		else if (OZ.compareIgnoreCase(align2, "MiddleLeft") == 0)
			m_comp.setItemIndex(10);
		else if (OZ.compareIgnoreCase(align2, "MiddleRight") == 0)
			m_comp.setItemIndex(11);
		else if (OZ.compareIgnoreCase(align2, "BottomLeft") == 0)
			m_comp.setItemIndex(12);
		else if (OZ.compareIgnoreCase(align2, "BottomCenter") == 0)
			m_comp.setItemIndex(13);
		else if (OZ.compareIgnoreCase(align2, "BottomRight") == 0)
			m_comp.setItemIndex(14);
		else
			m_comp.setItemIndex(0);
	}

	/** 获得当前布局的背景图像是否打印
	 */
	public boolean jsFunction_IsBackgroundImagePrintable()
	{
		ShapeLayout m_comp = (ShapeLayout)m_pComp;
		if(m_comp == null)
			return false;

		return m_comp.isBackgroundImagePrintable();
	}

	/** 设置当前布局的背景图像是否打印
	 */
	public void jsFunction_SetBackgroundImagePrintable(boolean printable)
	{
		ShapeLayout m_comp = (ShapeLayout)m_pComp;
		if(m_comp == null)
			return;

		m_comp.setExpanded(printable);
	}

	/** 获得当前布局的背景图像URL属性
	 */
	public String jsFunction_GetBackgroundImageURL()
	{
		ShapeLayout m_comp = (ShapeLayout)m_pComp;
		if(m_comp == null)
			return "";

		// The image URL is kept in the group-field slot, which SetBackgroundImageURL writes, so a
		// value set there reads back here unchanged.
		return m_comp.getGroupField();
	}

	/** 设置当前布局的背景图像URL属性
	 */
	public void jsFunction_SetBackgroundImageURL(String url)
	{
		ShapeLayout m_comp = (ShapeLayout)m_pComp;
		if(m_comp == null)
			return;

		// The URL text goes through OZ.requireText before it is stored, as the other text
		// arguments in this class do.
		m_comp.setGroupField(OZ.requireText(url));
	}

	/** 获得当前布局的纸张方向
	 */
	public String jsFunction_GetPaperOrientation()
	{
		ShapeLayout m_comp = (ShapeLayout)m_pComp;
		if(m_comp == null)
			return "";

		String orient;

		// Orientation is kept as the first paper's visible flag: true reads back as "Portrait" and
		// false as "Landscape".
		if (m_comp.getPaper(0).isVisible())
			orient = "Portrait";
		else
			orient = "Landscape";

		return orient;
	}

	/** 设置当前布局的纸张方向
	 */
	public void jsFunction_SetPaperOrientation(String orient)
	{
		ShapeLayout m_comp = (ShapeLayout)m_pComp;
		if(m_comp == null)
			return;

		String orient2 = OZ.requireText(orient);
		// Only a case-insensitive match on "Portrait" sets the flag. "Landscape" and any other
		// text clear it, so an unrecognised value leaves the paper in landscape.
		m_comp.getPaper(0).setVisible(OZ.compareIgnoreCase(orient2, "Portrait") == 0);
	}

	/** 获得当前布局的横向位置
	 */
	public double jsFunction_GetLeft()
	{
		ShapeLayout m_comp = (ShapeLayout)m_pComp;
		if(m_comp == null)
			return 0.0;

		// The stored X position is converted with fromPoints, so scripts read it in the document's
		// unit. SetLeft applies the reverse conversion.
		return m_comp.document.fromPoints(m_comp.getXPosition());
	}

	/** 设置当前布局的横向位置
	 */
	public void jsFunction_SetLeft(double left)
	{
		ShapeLayout m_comp = (ShapeLayout)m_pComp;
		if (m_comp == null)
			return;

		// The converted position is written as a string under the property key "LEFT". SetTop,
		// SetWidth and SetHeight follow the same pattern with their own keys.
		m_comp.setProperty("LEFT", OZ.toStringOf(m_comp.document.toPoints(left)));
	}

	/** 获得当前布局的纵向位置
	 */
	public double jsFunction_GetTop()
	{
		ShapeLayout m_comp = (ShapeLayout)m_pComp;
		if(m_comp == null)
			return 0.0;

		// Like GetLeft, the stored Y position is converted out with fromPoints so it matches the
		// unit SetTop accepts.
		return m_comp.document.fromPoints(m_comp.getYPosition());
	}

	/** 设置当前布局的纵向位置
	 */
	public void jsFunction_SetTop(double top)
	{
		ShapeLayout m_comp = (ShapeLayout)m_pComp;
		if (m_comp == null)
			return;

		m_comp.setProperty("TOP", OZ.toStringOf(m_comp.document.toPoints(top)));
	}

	/** 获得当前布局的宽度
	 */
	public double jsFunction_GetWidth()
	{
		ShapeLayout m_comp = (ShapeLayout)m_pComp;
		if(m_comp == null)
			return 0.0;

		// Width and height are read directly from the component and converted with fromPoints. The
		// setters write the WIDTH and HEIGHT string properties.
		return m_comp.document.fromPoints(m_comp.getWidth());
	}

	/** 设置当前布局的宽度
	 */
	public void jsFunction_SetWidth(double width)
	{
		ShapeLayout m_comp = (ShapeLayout)m_pComp;
		if (m_comp == null)
			return;

		m_comp.setProperty("WIDTH", OZ.toStringOf(m_comp.document.toPoints(width)));
	}

	/** 获得当前布局的高度
	 */
	public double jsFunction_GetHeight()
	{
		ShapeLayout m_comp = (ShapeLayout)m_pComp;
		if(m_comp == null)
			return 0.0;

		return m_comp.document.fromPoints(m_comp.getHeight());
	}

	/** 设置当前布局的高度
	 */
	public void jsFunction_SetHeight(double height)
	{
		ShapeLayout m_comp = (ShapeLayout)m_pComp;
		if (m_comp == null)
			return;

		m_comp.setProperty("HEIGHT", OZ.toStringOf(m_comp.document.toPoints(height)));
	}

	/** 获得当前布局的左边距
	 */
	public double jsFunction_GetLeftMargin()
	{
		ShapeLayout m_comp = (ShapeLayout)m_pComp;
		if(m_comp == null)
			return 0.0;

		// Margins are the four sides of the first paper's bounds rectangle, each side in stored
		// units. The margin getters convert one side with fromPoints.
		Rect margins = m_comp.getPaper(0).getBounds();

		return m_comp.document.fromPoints(margins.left);
	}

	/** 设置当前布局的左边距
	 */
	public void jsFunction_SetLeftMargin(double left)
	{
		ShapeLayout m_comp = (ShapeLayout)m_pComp;
		if(m_comp == null)
			return;

		double left_tw = m_comp.document.toPoints(left);
		// The margin setters read, modify and write back. The current bounds are fetched, only the
		// left side is replaced, and the whole rectangle is written back with setBounds, so the
		// other three margins keep their values. Example in stored units: left 10, top 20, right
		// 10, bottom 20 with a new left of 30 gives 30, 20, 10, 20.
		Rect margins = m_comp.getPaper(0).getBounds();
		margins.left = left_tw;
		m_comp.getPaper(0).setBounds(margins);
	}

	/** 获得当前布局的上边距
	 */
	public double jsFunction_GetTopMargin()
	{
		ShapeLayout m_comp = (ShapeLayout)m_pComp;
		if(m_comp == null)
			return 0.0;

		Rect margins = m_comp.getPaper(0).getBounds();

		return m_comp.document.fromPoints(margins.top);
	}

	/** 设置当前布局的上边距
	 */
	public void jsFunction_SetTopMargin(double top)
	{
		ShapeLayout m_comp = (ShapeLayout)m_pComp;
		if(m_comp == null)
			return;

		double top_tw = m_comp.document.toPoints(top);
		// Same read-modify-write sequence as SetLeftMargin, converting first and then changing
		// only the top side.
		Rect margins = m_comp.getPaper(0).getBounds();
		margins.top = top_tw;
		m_comp.getPaper(0).setBounds(margins);
	}

	/** 获得当前布局的右边距
	 */
	public double jsFunction_GetRightMargin()
	{
		ShapeLayout m_comp = (ShapeLayout)m_pComp;
		if(m_comp == null)
			return 0.0;

		Rect margins = m_comp.getPaper(0).getBounds();

		return m_comp.document.fromPoints(margins.right);
	}

	/** 设置当前布局的右边距
	 */
	public void jsFunction_SetRightMargin(double right)
	{
		ShapeLayout m_comp = (ShapeLayout)m_pComp;
		if(m_comp == null)
			return;

		double right_tw = m_comp.document.toPoints(right);
		// Same read-modify-write sequence as SetLeftMargin, changing only the right side of the
		// bounds.
		Rect margins = m_comp.getPaper(0).getBounds();
		margins.right = right_tw;
		m_comp.getPaper(0).setBounds(margins);
	}

	/** 获得当前布局的底边距
	 */
	public double jsFunction_GetBottomMargin()
	{
		ShapeLayout m_comp = (ShapeLayout)m_pComp;
		if(m_comp == null)
			return 0.0;

		Rect margins = m_comp.getPaper(0).getBounds();

		return m_comp.document.fromPoints(margins.bottom);
	}

	/** 设置当前布局的底边距
	 */
	public void jsFunction_SetBottomMargin(double bottom)
	{
		ShapeLayout m_comp = (ShapeLayout)m_pComp;
		if(m_comp == null)
			return;

		double bottom_tw = m_comp.document.toPoints(bottom);
		// Same read-modify-write sequence as SetLeftMargin, changing only the bottom side of the
		// bounds.
		Rect margins = m_comp.getPaper(0).getBounds();
		margins.bottom = bottom_tw;
		m_comp.getPaper(0).setBounds(margins);
	}

	/** 获得当前布局的装订边距
	 */
	public double jsFunction_GetGutter()
	{
		ShapeLayout m_comp = (ShapeLayout)m_pComp;
		if(m_comp == null)
			return 0.0;

		// The gutter value is returned as stored, without the fromPoints conversion that the
		// margin getters apply.
		return m_comp.getPaper(0).getAngle();
	}

	/** 设置当前布局的装订边距
	 */
	public void jsFunction_SetGutter(double gutter)
	{
		ShapeLayout m_comp = (ShapeLayout)m_pComp;
		if(m_comp == null)
			return;

		m_comp.getPaper(0).setAngle(gutter);
	}

	/** 获得当前布局的装订边的位置
	 */
	public String jsFunction_GetGutterPosition()
	{
		ShapeLayout m_comp = (ShapeLayout)m_pComp;
		if(m_comp == null)
			return "";

		String pos;
		// Colour index 1 means a right gutter. Index 0 and any other value read back as "Left".
		switch (m_comp.getPaper(0).getColorIndex())
		{
		case 1:
			pos = "Right";
			break;

		default:
			pos = "Left";
			break;
		}

		return pos;
	}

	/** 设置当前布局的装订边的位置
	 */
	public void jsFunction_SetGutterPosition(String pos)
	{
		ShapeLayout m_comp = (ShapeLayout)m_pComp;
		if(m_comp == null)
			return;

		String pos2 = OZ.requireText(pos);
		// Unlike the alignment and paper-type setters, this match is case-sensitive. Text other
		// than exactly "Left" or "Right" leaves the current index untouched instead of falling
		// back to a default.
		if (pos2.equals("Left"))
			m_comp.getPaper(0).setColorIndex(0);
		else if (pos2.equals("Right"))
			m_comp.getPaper(0).setColorIndex(1);
	}

	/** 获得当前布局的对页边距
	 */
	public boolean jsFunction_IsMirrorMargins()
	{
		ShapeLayout m_comp = (ShapeLayout)m_pComp;
		if(m_comp == null)
			return false;

		// The border field packs two settings into one code. Codes 1 and 2 are the mirrored states
		// and 0 and 3 the plain ones, so only 1 and 2 read as mirrored.
		switch (m_comp.getPaper(0).getBorder())
		{
		case 1:
		case 2:
			return true;

		default:
			return false;
		}
	}

	/** 设置当前布局的对页边距
	 */
	public void jsFunction_SetMirrorMargins(boolean mirror)
	{
		ShapeLayout m_comp = (ShapeLayout)m_pComp;
		if(m_comp == null)
			return;

		// The gutter side is read from the colour index at the time of this call and folded into
		// the border code. Left gives 1 when mirrored or 0 when plain; right gives 2 or 3. Because
		// the code depends on the side as it is now, a script that changes both should call
		// SetGutterPosition first so the stored code matches the new side.
		boolean gutterPosLeft = (m_comp.getPaper(0).getColorIndex() == 0);
		if (mirror)
		{
			if (gutterPosLeft)
				m_comp.getPaper(0).setBorder(1);
			else
				m_comp.getPaper(0).setBorder(2);
		}
		else
		{
			if (gutterPosLeft)
				m_comp.getPaper(0).setBorder(0);
			else
				m_comp.getPaper(0).setBorder(3);
		}
	}

	/** 获得当前布局的纸张类型
	 */
	public String jsFunction_GetPaperType()
	{
		ShapeLayout m_comp = (ShapeLayout)m_pComp;
		if(m_comp == null)
			return "";

		String type;

		// Kind codes 1 to 17 map one-to-one to the names SetPaperType accepts. A name set there
		// reads back here with its canonical capitalisation. Code 0 and any code outside 1 to 17
		// read as "UserDefined".
		switch (m_comp.getPaper(0).getKind())
		{
		case 1:
			type = "A4";
			break;

		case 2:
			type = "A3";
			break;

		case 3:
			type = "B4";
			break;

		case 4:
			type = "B5JIS";
			break;

		case 5:
			type = "A5";
			break;

		case 6:
			type = "Letter";
			break;

		case 7:
			type = "Tabloid";
			break;

		case 8:
			type = "Legal";
			break;

		case 9:
			type = "Executive";
			break;

		case 10:
			type = "Envelope_10";
			break;

		case 11:
			type = "EnvelopeDL";
			break;

		case 12:
			type = "EnvelopeC5";
			break;

		case 13:
			type = "EnvelopeB5";
			break;

		case 14:
			type = "EnvelopeMonarch";
			break;

		case 15:
			type = "Column80";
			break;

		case 16:
			type = "Column136";
			break;

		case 17:
			type = "B4JIS";
			break;

		default:
			type = "UserDefined";
			break;
		}

		return type;
	}

	/** 设置当前布局的纸张类型
	 */
	public void jsFunction_SetPaperType(String type)
	{
		ShapeLayout m_comp = (ShapeLayout)m_pComp;
		if(m_comp == null)
			return;

		String type2 = OZ.requireText(type);

		// Matching is case-insensitive, so "letter" stores kind 6 and reads back as "Letter". Any
		// unmatched name, including "UserDefined" itself, stores kind 0.
		if (OZ.compareIgnoreCase(type2, "A4") == 0)
			m_comp.getPaper(0).setKind(1);
		else if (OZ.compareIgnoreCase(type2, "A3") == 0)
			m_comp.getPaper(0).setKind(2);
		else if (OZ.compareIgnoreCase(type2, "B4") == 0)
			m_comp.getPaper(0).setKind(3);
		else if (OZ.compareIgnoreCase(type2, "B5JIS") == 0)
			m_comp.getPaper(0).setKind(4);
		else if (OZ.compareIgnoreCase(type2, "A5") == 0)
			m_comp.getPaper(0).setKind(5);
		else if (OZ.compareIgnoreCase(type2, "Letter") == 0)
			m_comp.getPaper(0).setKind(6);
		else if (OZ.compareIgnoreCase(type2, "Tabloid") == 0)
			m_comp.getPaper(0).setKind(7);
		else if (OZ.compareIgnoreCase(type2, "Legal") == 0)
			m_comp.getPaper(0).setKind(8);
		else if (OZ.compareIgnoreCase(type2, "Executive") == 0)
			m_comp.getPaper(0).setKind(9);
		else if (OZ.compareIgnoreCase(type2, "Envelope_10") == 0)
			m_comp.getPaper(0).setKind(10);
		else if (OZ.compareIgnoreCase(type2, "EnvelopeDL") == 0)
			m_comp.getPaper(0).setKind(11);
		else if (OZ.compareIgnoreCase(type2, "EnvelopeC5") == 0)
			m_comp.getPaper(0).setKind(12);
		else if (OZ.compareIgnoreCase(type2, "EnvelopeB5") == 0)
			m_comp.getPaper(0).setKind(13);
		else if (OZ.compareIgnoreCase(type2, "EnvelopeMonarch") == 0)
			m_comp.getPaper(0).setKind(14);
		else if (OZ.compareIgnoreCase(type2, "Column80") == 0)
			m_comp.getPaper(0).setKind(15);
		else if (OZ.compareIgnoreCase(type2, "Column136") == 0)
			m_comp.getPaper(0).setKind(16);
		else if (OZ.compareIgnoreCase(type2, "B4JIS") == 0)
			m_comp.getPaper(0).setKind(17);
		else
			m_comp.getPaper(0).setKind(0);
	}

	/** 获得当前布局的纸张宽度
	 */
	public double jsFunction_GetPaperWidth()
	{
		ShapeLayout m_comp = (ShapeLayout)m_pComp;
		if(m_comp == null)
			return 0.0;

		// Paper width is read from a copy of the paper's position dimensions and returned without
		// a fromPoints conversion.
		return m_comp.getPaper(0).getPositionCopy().width;
	}

	/** 设置当前布局的纸张宽度
	 */
	public void jsFunction_SetPaperWidth(double width)
	{
		ShapeLayout m_comp = (ShapeLayout)m_pComp;
		if(m_comp == null)
			return;

		// A new Dimensions is built from the given width and the current height, so only the width
		// changes: 300 by 400 with a width of 250 becomes 250 by 400. Unlike the margin setters,
		// the value is stored without toPoints.
		m_comp.getPaper(0).setPosition(new Dimensions(width, m_comp.getPaper(0).getPositionCopy().height));
	}

	/** 获得当前布局的纸张高度
	 */
	public double jsFunction_GetPaperHeight()
	{
		ShapeLayout m_comp = (ShapeLayout)m_pComp;
		if(m_comp == null)
			return 0.0;

		return m_comp.getPaper(0).getPositionCopy().height;
	}

	/** 设置当前布局的纸张高度
	 */
	public void jsFunction_SetPaperHeight(double height)
	{
		ShapeLayout m_comp = (ShapeLayout)m_pComp;
		if(m_comp == null)
			return;

		// Works like SetPaperWidth in reverse: the current width is kept and only the height is
		// replaced.
		m_comp.getPaper(0).setPosition(new Dimensions(m_comp.getPaper(0).getPositionCopy().width, height));
	}

	/** 获得当前布局是否显示页面边框
	 */
	public boolean jsFunction_IsShowPageBorder()
	{
		ShapeLayout m_comp = (ShapeLayout)m_pComp;
		if(m_comp == null)
			return false;

		return m_comp.getVisible();
	}

	/** 设置当前布局是否显示页面边框
	 */
	public void jsFunction_SetShowPageBorder(boolean showBorder)
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if(m_pComp == null)
			return;

		m_pComp.setComplete(showBorder);
	}

	/** 获得数据集字段的值
	 */
	public Object jsFunction_GetDataSetValue(String fldId, Object rowIndex, Object isFloat)
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return null;

		String fldId2 = OZ.requireText(fldId);
		// Rhino can pass undefined or values of any type for Object parameters, so the arguments
		// are normalised here. The row falls back to -1 and isFloat to false before the call to
		// OZCCompCmd.GetDataSetValue_s.
		int rowIndex2 = OZ.toInt(null, rowIndex, -1);
		boolean isFloat2 = OZ.optBoolean(null, isFloat, false);
		return OZCCompCmd.GetDataSetValue_s(fldId2, m_pComp, m_pComp.document, rowIndex2, isFloat2, -1);
	}

	/** 计算单个字段的总和
	 */
	public double jsFunction_GetDataSetSUM(String fldId, Object startRow, Object endRow)
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return 0.0;

		// The aggregate helpers get the raw startRow and endRow objects unchanged, so OZCCompCmd
		// decides how they are converted and what range an omitted bound means. This layout and
		// its document supply the data context.
		return OZCCompCmd.GetDataSetSUM_s(OZ.requireText(fldId), m_pComp, m_pComp.document, startRow, endRow);
	}

	/** 计算单个字段的平均值
	 */
	public double jsFunction_GetDataSetAVG(String fldId, Object startRow, Object endRow)
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return 0.0;

		// Same pattern as GetDataSetSUM: only the field id is required as text, and the row bounds
		// are passed through as given.
		return OZCCompCmd.GetDataSetAVG_s(OZ.requireText(fldId), m_pComp, m_pComp.document, startRow, endRow);
	}

	/** 计算单个字段的最大值
	 */
	public double jsFunction_GetDataSetMAX(String fldId, Object startRow, Object endRow)
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return 0.0;

		return OZCCompCmd.GetDataSetMAX_s(OZ.requireText(fldId), m_pComp, m_pComp.document, startRow, endRow);
	}

	/** 计算单个字段的最小值
	 */
	public double jsFunction_GetDataSetMIN(String fldId, Object startRow, Object endRow)
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return 0.0;

		return OZCCompCmd.GetDataSetMIN_s(OZ.requireText(fldId), m_pComp, m_pComp.document, startRow, endRow);
	}

	/** 计算单个字段的频率
	 */
	public int jsFunction_GetDataSetFREQ(String fldId, Object fldValue, Object startRow, Object endRow)
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return 0;

		// fldValue is forwarded as the script passed it, so comparing it against field values is
		// left to GetDataSetFREQ_s.
		return OZCCompCmd.GetDataSetFREQ_s(OZ.requireText(fldId), fldValue, m_pComp, m_pComp.document, startRow, endRow);
	}

	/** 计算单个字段的记录数
	 */
	public double jsFunction_GetDataSetCNT(Object startRow, Object endRow, Object isUnique)
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return 0.0;

		// The count takes no field id; the row bounds and the isUnique flag go to GetDataSetCNT_s
		// as raw script values.
		return OZCCompCmd.GetDataSetCNT_s(startRow, m_pComp, m_pComp.document, endRow, isUnique);
	}

	/** 获得数据集的行数
	 */
	public int jsFunction_GetDataSetRowCount(Object fldId)
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return 0;

		// fldId stays an Object here rather than required text and is passed through for the
		// helper to interpret. GetDataSetRowIndex and IsDataSetLastRow work the same way.
		return OZCCompCmd.GetDataSetRowCount_s(fldId, m_pComp, m_pComp.document);
	}

	/** 获得数据集的行索引
	 */
	public int jsFunction_GetDataSetRowIndex(Object fldId)
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return 0;

		return OZCCompCmd.GetDataSetRowIndex_s(fldId, m_pComp, m_pComp.document);
	}

	/** 获得报表模板对象的镜像对象
	 */
	public Scriptable jsFunction_GetReportTemplate()
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		// The document is null-checked here, unlike in most methods of this class, because the
		// template object is fetched from it directly.
		if (m_pComp == null || m_pComp.document == null)
			return null;

		return m_pComp.document.getTemplateObject(true);
	}

	/** 获得报表实例对象的镜像对象
	 */
	public Scriptable jsFunction_GetReport()
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		// The owner is looked up twice, once for the null test and once for the result. The event
		// check sits between the two lookups, so it runs only when an owner exists.
		if (m_pComp == null || m_pComp.findLayoutOwner() == null)
			return null;

		m_pComp.document.checkEventAllowed(33554458);

		return m_pComp.findLayoutOwner().getScriptObject(true);
	}

	/** 获得父组件的镜像对象
	 */
	public Scriptable jsFunction_GetParent()
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		// A layout without a parent returns null before the event check. When a parent exists, the
		// check runs before its script object is fetched.
		if (m_pComp == null || m_pComp.getParent() == null)
			return null;

		m_pComp.document.checkEventAllowed(33554458);

		return m_pComp.getParent().getScriptObject(true);
	}

	/** 判断单个字段值是否为NULL
	 */
	public boolean jsFunction_IsDataSetValueNull(String fldId, Object rowIndex)
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return false;

		String fldId2 = OZ.requireText(fldId);
		boolean rowIndex2 = OZ.optBoolean(null, rowIndex, false);

		return OZCCompCmd.IsDataSetValueNull_s(fldId2, m_pComp, m_pComp.document, rowIndex2, -1);
	}

	/** 获得组件关联的用户数据
	 */
	public Object jsFunction_GetUserValue()
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return null;

		// User values are kept in the document's paramStore under this layout's serial. Any
		// command object that wraps the same layout therefore sees the same value.
		return m_pComp.document.paramStore.get(m_pComp.getSerial());
	}

	/** 设置组件关联的用户数据
	 */
	public void jsFunction_SetUserValue(Object value)
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return;

		m_pComp.document.paramStore.put(m_pComp.getSerial(), value);
		// After a value is stored, the document is flagged with markPendingRefresh. GetUserValue
		// reads without touching that flag.
		m_pComp.document.markPendingRefresh();
	}

	/** 判断数据集的当前行是不是最后一行
	 */
	public boolean jsFunction_IsDataSetLastRow(Object fldId)
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return false;
	
		return OZCCompCmd.IsDataSetLastRow_s(fldId, m_pComp, m_pComp.document);
	}

	/** 判断组件对象是否启用
	 */
	public boolean jsFunction_IsEnable()
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return false;

		// The event check runs before the state is read, and SetEnable repeats it with the same
		// code before writing.
		m_pComp.document.checkEventAllowed(33554434);

		return m_pComp.getLocked();
	}

	/** 设置组件对象是否启用
	 */
	public void jsFunction_SetEnable(boolean enable)
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return;
		
		m_pComp.document.checkEventAllowed(33554434);

		m_pComp.setEnabled(enable);
	}

	/** 获得绑定顺序的字段列表
	 */
	public String jsFunction_GetBindingOrderList()
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return "";

		ObjectList fields = m_pComp.getLookupValues();
		// An absent list and an empty list both give the empty string, so a script cannot tell the
		// two apart.
		if (fields == null || fields.size() == 0)
			return "";

		return StringSplitter.join(",", fields);
	}

	/** 设置绑定顺序的字段列表，只保留已存在的字段
	 */
	public void jsFunction_SetBindingOrderList(String fields)
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return;

		String fields2 = OZ.requireText(fields);
		// The event check runs after the text argument is taken but before the current lookup list
		// is read or replaced.
		m_pComp.document.checkEventAllowed(8);

		ObjectList oldFields = m_pComp.getLookupValues();
		String[] newFieldsArray = StringSplitter.split(",", fields2);

		// Each comma-separated piece is trimmed with OZ.trim2 and kept only if it equals,
		// case-sensitively, a field already in the current list. Input order is kept and unknown
		// names are dropped. A repeated name is kept each time it appears, because it is checked
		// against the old list, not the filtered one. Example: current A, B, C and input " C, X
		// ,A" give C, A.
		ObjectList filteredFields = new ObjectList(String.class);
		for (int i = 0; i < newFieldsArray.length; i++)
		{
			String newField = OZ.trim2(newFieldsArray[i]);
			// With no current list, every piece is skipped and nothing survives the filter.
			if (oldFields == null)
				continue;

			for (int j = 0; j < oldFields.size(); j++)
			{
				String oldField = (String)oldFields.get(j);
				if (oldField.equals(newField))
				{
					filteredFields.add(newField);
					break;
				}
			}
		}

		// The kept names are rejoined with the separator string passed to loadLookupValues, not
		// with the comma used on input. False is given as its second argument.
		String joined = StringSplitter.join("#%$oz*&^", (String[])filteredFields.toArray());
		m_pComp.loadLookupValues(joined, false);
	}

	/** 获得边框左边线的粗细
	 */
	public String jsFunction_GetLeftBorderThickness()
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return "";

		return OZ.toStringOf(m_pComp.getBorderBottom());
	}

	/** 设置边框左边线的粗细
	 */
	public void jsFunction_SetLeftBorderThickness(Object width)
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return;

		// A script value of any type is converted by OZCCompCmd.ChangeVariantToBorderThick before
		// it is stored. The thickness getters return the stored value as text through
		// OZ.toStringOf.
		m_pComp.setBorderBottom(OZCCompCmd.ChangeVariantToBorderThick(width));
	}

	/** 获得边框上边线的粗细
	 */
	public String jsFunction_GetTopBorderThickness()
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return "";

		return OZ.toStringOf(m_pComp.getBorderTop());
	}

	/** 设置边框上边线的粗细
	 */
	public void jsFunction_SetTopBorderThickness(Object width)
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return;

		m_pComp.setBorderTop(OZCCompCmd.ChangeVariantToBorderThick(width));
	}

	/** 获得边框右边线的粗细
	 */
	public String jsFunction_GetRightBorderThickness()
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return "";

		return OZ.toStringOf(m_pComp.getBorderRight());
	}

	/** 设置边框右边线的粗细
	 */
	public void jsFunction_SetRightBorderThickness(Object width)
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return;

		m_pComp.setBorderRight(OZCCompCmd.ChangeVariantToBorderThick(width));
	}

	/** 获得边框下边线的粗细
	 */
	public String jsFunction_GetBottomBorderThickness()
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return "";

		return OZ.toStringOf(m_pComp.getBorderLeft());
	}

	/** 设置边框下边线的粗细
	 */
	public void jsFunction_SetBottomBorderThickness(Object width)
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return;

		m_pComp.setBorderLeft(OZCCompCmd.ChangeVariantToBorderThick(width));
	}

	/** 获得边框左边线的虚实线
	 */
	public String jsFunction_GetLeftBorderDash()
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return "";

		return OZ.toStringOf(m_pComp.getFooterStyle());
	}

	/** 设置边框左边线的虚实线
	 */
	public void jsFunction_SetLeftBorderDash(String para)
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return;

		String para2 = OZ.requireText(para);
		// The dash text is handed to the NumberSeriesList constructor. The dash getters return the
		// stored series as text through OZ.toStringOf.
		m_pComp.setFooterStyle(new NumberSeriesList(para2));
	}

	/** 获得边框上边线的虚实线
	 */
	public String jsFunction_GetTopBorderDash()
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return "";

		return OZ.toStringOf(m_pComp.getHeaderStyle());
	}

	/** 设置边框上边线的虚实线
	 */
	public void jsFunction_SetTopBorderDash(String para)
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return;

		String para2 = OZ.requireText(para);
		m_pComp.setHeaderStyle(new NumberSeriesList(para2));
	}

	/** 获得边框右边线的虚实线
	 */
	public String jsFunction_GetRightBorderDash()
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return "";

		return OZ.toStringOf(m_pComp.getSummaryStyle());
	}

	/** 设置边框右边线的虚实线
	 */
	public void jsFunction_SetRightBorderDash(String para)
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return;

		String para2 = OZ.requireText(para);
		m_pComp.setRightPadding(new NumberSeriesList(para2));
	}

	/** 获得边框下边线的虚实线
	 */
	public String jsFunction_GetBottomBorderDash()
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return "";

		return OZ.toStringOf(m_pComp.getDetailStyle());
	}

	/** 设置边框下边线的虚实线
	 */
	public void jsFunction_SetBottomBorderDash(String para)
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return;

		String para2 = OZ.requireText(para);
		m_pComp.setDetailStyle(new NumberSeriesList(para2));
	}

	/** 获得边框左边线虚实线的偏移
	 */
	public double jsFunction_GetLeftBorderDashOffset()
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return 0.0;

		return m_pComp.getHeight();
	}

	/** 设置边框左边线虚实线的偏移
	 */
	public void jsFunction_SetLeftBorderDashOffset(double offset)
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return;

		m_pComp.setHeight(offset);
	}

	/** 获得边框上边线虚实线的偏移
	 */
	public double jsFunction_GetTopBorderDashOffset()
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return 0.0;

		return m_pComp.getWidth();
	}

	/** 设置边框上边线虚实线的偏移
	 */
	public void jsFunction_SetTopBorderDashOffset(double offset)
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return;

		m_pComp.setWidth(offset);
	}

	/** 获得边框右边线虚实线的偏移
	 */
	public double jsFunction_GetRightBorderDashOffset()
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return 0.0;

		return m_pComp.getYPosition();
	}

	/** 设置边框右边线虚实线的偏移
	 */
	public void jsFunction_SetRightBorderDashOffset(double offset)
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return;

		m_pComp.setY(offset);
	}

	/** 获得边框下边线虚实线的偏移
	 */
	public double jsFunction_GetBottomBorderDashOffset()
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return 0.0;

		return m_pComp.getXPosition();
	}

	/** 设置边框下边线虚实线的偏移
	 */
	public void jsFunction_SetBottomBorderDashOffset(double offset)
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return;

		m_pComp.setX(offset);
	}

	/** 获取布局左侧的冻结窗格大小
	 */
	public double jsFunction_GetLeftFreezePaneSize()
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return 0.0;

		// Freeze pane sizes live in the first paper's offset rectangle, one side per pane edge.
		// They are returned in the document's unit through fromPoints.
		Rect r = m_pComp.getPaper(0).offset;

		return m_pComp.document.fromPoints(r.left);
	}

	/** 设置布局左侧的冻结窗格大小
	 */
	public void jsFunction_SetLeftFreezePaneSize(double size)
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return;

		// The size is converted with toPoints first and then written into one side of the offset
		// rectangle. The rectangle is assigned back to the paper, and the other three sides keep
		// their values.
		double size2 = m_pComp.document.toPoints(size);

		Rect r = m_pComp.getPaper(0).offset;
		r.left = size2;
		m_pComp.getPaper(0).offset = r;
	}

	/** 获取布局顶部的冻结窗格大小
	 */
	public double jsFunction_GetTopFreezePaneSize()
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return 0.0;

		Rect r = m_pComp.getPaper(0).offset;

		return m_pComp.document.fromPoints(r.top);
	}

	/** 设置布局顶部的冻结窗格大小
	 */
	public void jsFunction_SetTopFreezePaneSize(double size)
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return;

		double size2 = m_pComp.document.toPoints(size);
		
		// Same sequence as SetLeftFreezePaneSize, changing only the top side of the offset
		// rectangle.
		Rect r = m_pComp.getPaper(0).offset;
		r.top = size2;
		m_pComp.getPaper(0).offset = r;
	}

	/** 获取布局右侧的冻结窗格大小
	 */
	public double jsFunction_GetRightFreezePaneSize()
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return 0.0;

		Rect r = m_pComp.getPaper(0).offset;

		return m_pComp.document.fromPoints(r.right);
	}

	/** 设置布局右侧的冻结窗格大小
	 */
	public void jsFunction_SetRightFreezePaneSize(double size)
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return;

		double size2 = m_pComp.document.toPoints(size);
		
		
		// Same sequence as SetLeftFreezePaneSize, changing only the right side of the offset
		// rectangle.
		Rect r = m_pComp.getPaper(0).offset;
		r.right = size2;
		m_pComp.getPaper(0).offset = r;
	}

	/** 获取布局底部的冻结窗格大小
	 */
	public double jsFunction_GetBottomFreezePaneSize()
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return 0.0;

		Rect r = m_pComp.getPaper(0).offset;

		return m_pComp.document.fromPoints(r.bottom);
	}

	/** 设置布局底部的冻结窗格大小
	 */
	public void jsFunction_SetBottomFreezePaneSize(double size)
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return;

		double size2 = m_pComp.document.toPoints(size);
		
		// Same sequence as SetLeftFreezePaneSize, changing only the bottom side of the offset
		// rectangle.
		Rect r = m_pComp.getPaper(0).offset;
		r.bottom = size2;
		m_pComp.getPaper(0).offset = r;
	}

	/** 获得布局左上方的圆角半径
	 */
	public String jsFunction_GetTopLeftBorderRadius()
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return "";

		// Each corner radius getter returns the stored object's toString form rather than a
		// number.
		return m_pComp.getImage().toString();
	}

	/** 设置布局左上方的圆角半径
	 */
	public void jsFunction_SetTopLeftBorderRadius(Object radius)
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return;

		// Radius values of any type are converted by OZCCompCmd.ChangeVariantToBorderRadius before
		// they are stored. The other three corner setters use the same converter.
		m_pComp.setImage(OZCCompCmd.ChangeVariantToBorderRadius(radius));
	}

	/** 获得布局右上方的圆角半径
	 */
	public String jsFunction_GetTopRightBorderRadius()
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return "";

		return m_pComp.getChart().toString();
	}

	/** 设置布局右上方的圆角半径
	 */
	public void jsFunction_SetTopRightBorderRadius(Object radius)
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return;

		m_pComp.setBackground(OZCCompCmd.ChangeVariantToBorderRadius(radius));
	}

	/** 获得布局右下方的圆角半径
	 */
	public String jsFunction_GetBottomRightBorderRadius()
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return "";

		return m_pComp.getBarcode().toString();
	}

	/** 设置布局右下方的圆角半径
	 */
	public void jsFunction_SetBottomRightBorderRadius(Object radius)
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return;

		m_pComp.setBarcode(OZCCompCmd.ChangeVariantToBorderRadius(radius));
	}

	/** 获得布局左下方的圆角半径
	 */
	public String jsFunction_GetBottomLeftBorderRadius()
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return "";

		return m_pComp.getMap().toString();
	}

	/** 设置布局左下方的圆角半径
	 */
	public void jsFunction_SetBottomLeftBorderRadius(Object radius)
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return;

		m_pComp.setHighlight(OZCCompCmd.ChangeVariantToBorderRadius(radius));
	}

	/** 获得布局是否被隐藏
	 */
	public boolean jsFunction_IsHidden()
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return false;

		return m_pComp.isStretch();
	}

	/** 设置布局是否被隐藏
	 */
	public void jsFunction_SetHidden(boolean hide)
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return;

		// Hiding goes through the same event check, with the same code, that SetBindingOrderList
		// and SetBindAsOnePage use before they change state.
		m_pComp.document.checkEventAllowed(8);

		m_pComp.setCompact(hide);
	}

	/** 按名称查找组件并获得其镜像对象，沿父组件向上查找
	 */
	public Scriptable jsFunction_GetComponentByName(String compName)
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return null;

		// Names are compared with equals, so the search is case-sensitive. The event check runs
		// once, before the walk starts.
		String compName2 = OZ.requireText(compName);
		m_pComp.document.checkEventAllowed(33554458);

		ShapeComponent comp = m_pComp;
		ShapeComponent result = null;
		// Walks from this layout up through its parents. At each level the component's own name is
		// checked first, and then, for a ShapeContext, what it holds at any depth. The first hit
		// wins, so a nearer ancestor shadows a farther one with the same name.
		for (; comp != null; comp = comp.getParent())
		{
			if (comp.getName().equals(compName2))
				return comp.getScriptObject(true);

			if (comp instanceof ShapeContext)
			{
				result = ((ShapeContext)comp).findNamed(compName2);
				if (result != null)
					break;
			}
		}

		// result is set only by findNamed, so null here means the walk reached the root without a
		// match.
		return (result == null ? null : result.getScriptObject(true));
	}

	/** 获取Layout是否整页绑定
	 */
	public boolean jsFunction_IsBindAsOnePage()
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return false;

		return m_pComp.isKeepTogether();
	}

	/** 设置Layout是否整页绑定
	 */
	public void jsFunction_SetBindAsOnePage(boolean value)
	{
		ShapeLayout m_pComp = (ShapeLayout)this.m_pComp;
		if (m_pComp == null)
			return;

		// As in SetHidden, the event check with code 8 runs before the flag is changed.
		m_pComp.document.checkEventAllowed(8);

		m_pComp.setDirty(value);
	}
}
