/*
 * Exposes one report page to scripts through jsFunction_ methods. Most of them cast the wrapped
 * component m_pComp to ReportPage and return a neutral value (0, "", null, false or "[]") when it
 * is null. Setters turn script arguments into page state: export flag masks, sheet names,
 * freeze-pane bounds, visibility and print flags, and comment data. The methods that add or look
 * up components call refreshIfNeeded on the page first. The four add methods register new shapes
 * with the viewer session unless both event-flag bits 0x1000 and 0x4000000 are set. The image
 * methods draw the page through a PageRenderer into a BufferedImage, encode it as JPEG, BMP, GIF
 * or PNG, and return it Base64-encoded.
 */
package oz.client.shape.cmd;

import game.client.util.CJOZAttributeList;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import app.core.OZ;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import oz.client.canvas.PageRenderer;
import oz.client.editor.ReportEditor;
import oz.client.cache.EntryManager;
import app.client.shape.CellShape;
import app.client.shape.MemoArrowShape;
import app.client.shape.MemoCheckMark;
import app.client.shape.MemoCircle;
import app.client.shape.MemoLabel;
import app.client.shape.MemoLine;
import app.client.shape.MemoRectangle;
import app.client.shape.ReportPage;
import app.client.shape.ShapeComponent;
import app.client.shape.ShapeDocument;
import oz.util.Base64Encoder;
import oz.util.GifEncoder;
import oz.util.ImageFileWriter;
import oz.viewer.control.PageView;
import oz.viewer.settings2.ViewerContext;
import oz.viewer.util.ValidationFlags;

import ozc.org.mozilla.javascript.Scriptable;

/**
 * Script wrapper for a single ReportPage. The page is held in the inherited m_pComp and is cast
 * again on each page call, so when no page is set those calls do nothing or return an empty value.
 */
public class OZCPageCmd extends OZCmd
{
	public OZCPageCmd()
	{
	}

	/**
	 * The given component becomes m_pComp. The page methods cast it to ReportPage, so any other
	 * non-null type makes them throw ClassCastException on first use.
	 */
	public OZCPageCmd(Object __comp)
	{
		super(__comp);
	}

	/**
	 * 내보내기 형식별로 사용할 파일 이름의 접두어, 접미어와 폴더를 설정한다.
	 * 
	 */
	public void jsFunction_SetExportFileName(String ccExcelFormat, String ccPrefix, String ccPostfix, Object ccFolder)
	{
		ReportPage __page = (ReportPage)m_pComp;

		if (__page == null)
			return;

		// 호환성 기본 폴더는 ""이다. Undefined 일수도 있다.
		String __sFolder = OZ.stringOrDefault(ccFolder, "");
		
		//파라메터 검증.
		String __sExportOption = OZ.requireText(ccExcelFormat);
		// The format, prefix and postfix arguments all go through OZ.requireText. Only the folder
		// is read with a default of "", so an undefined folder is accepted.
		String __sSheetName = OZ.requireText(ccPrefix);
		String __sTableLabel = OZ.requireText(ccPostfix);

		// Formats are found by substring search, so one string can list several of them. For
		// example, "PDF,XLSX,CSV" sets 0x2, then 0x80000, then 0x80, giving a mask of 0x80082.
		int __nExportFlags = 0;
		boolean __bAll = false;
		// Only the exact, case-sensitive text "All" sets every bit below. Any other text is
		// searched piece by piece.
		if (__sExportOption.equals("All"))
		{
			__bAll = true;
		}
		
		if (__bAll || __sExportOption.indexOf("PDF") >= 0)
			__nExportFlags |= 0x2;
		// The XLSX test has to run before the XLS test. After 0x80000 is set, the "XLSX" text is
		// removed, so "XLSX" alone does not also set 0x4. "XLS,XLSX" becomes "XLS," after the
		// removal and still sets both bits.
		if (__bAll || __sExportOption.indexOf("XLSX") >= 0)
		{
			__nExportFlags |= 0x80000;
			__sExportOption = __sExportOption.replace("XLSX", "");	// XLS를 XLSX에 포함되지 않게 하기 위함.
		}
		if (__bAll || __sExportOption.indexOf("XLS") >= 0)
			__nExportFlags |= 0x4;
		// DOCX is tested and removed before DOC in the same way, and PPTX before PPT below. So
		// "DOCX" gives 0x800000 without 0x8. No other name is removed, so a text such as "MHTML"
		// matches both "HTML" (0x20) and "MHT" (0x10000).
		if (__bAll || __sExportOption.indexOf("DOCX") >= 0)
		{
			__nExportFlags |= 0x800000;
			__sExportOption = __sExportOption.replace("DOCX", ""); // DOC를 DOCX에 포함되지 않게 하기 위함.
		}
		if (__bAll || __sExportOption.indexOf("DOC") >= 0)
			__nExportFlags |= 0x8;
		if (__bAll || __sExportOption.indexOf("PPTX") >= 0)
		{
			__nExportFlags |= 0x4000000;
			__sExportOption = __sExportOption.replace("PPTX", ""); // PPT를 PPTX에 포함되지 않게 하기 위함.
		}
		if (__bAll || __sExportOption.indexOf("PPT") >= 0)
			__nExportFlags |= 0x10;
		if (__bAll || __sExportOption.indexOf("HTML") >= 0)
			__nExportFlags |= 0x20;
		if (__bAll || __sExportOption.indexOf("TXT") >= 0)
			__nExportFlags |= 0x40;
		if (__bAll || __sExportOption.indexOf("CSV") >= 0)
			__nExportFlags |= 0x80;
		if (__bAll || __sExportOption.indexOf("JPG") >= 0)
			__nExportFlags |= 0x100;
		if (__bAll || __sExportOption.indexOf("PNG") >= 0)
			__nExportFlags |= 0x100000;
		if (__bAll || __sExportOption.indexOf("GIF") >= 0)
			__nExportFlags |= 0x200000;
		if (__bAll || __sExportOption.indexOf("SVG") >= 0)
			__nExportFlags |= 0x200;
		if (__bAll || __sExportOption.indexOf("TIF") >= 0)
			__nExportFlags |= 0x400;
		if (__bAll || __sExportOption.indexOf("HML") >= 0)
			__nExportFlags |= 0x800;
		if (__bAll || __sExportOption.indexOf("HWPX") >= 0)
			__nExportFlags |= 0x1000000;
		if (__bAll || __sExportOption.indexOf("ODT") >= 0)
			__nExportFlags |= 0x2000000;
		if (__bAll || __sExportOption.indexOf("MHT") >= 0)
			__nExportFlags |= 0x10000;
		if (__bAll || __sExportOption.indexOf("GUL") >= 0)
			__nExportFlags |= 0x40000;

		// __sSheetName and __sTableLabel hold the prefix and postfix arguments. They go to the
		// page together with the finished mask and the folder in a single setDocumentInfo call.
		__page.setDocumentInfo(__nExportFlags, __sSheetName, __sTableLabel, __sFolder);
	}
	
	/**
	 * 현재 페이지의 모든 내보내기 설정을 지정된 모드로 설정합니다.
	 * 
	 */
	public void jsFunction_SetExportOption(String ccMode)
	{
		ReportPage __page = (ReportPage)m_pComp;

		if (__page == null)
			return;

		// The event check runs before the mode text is read or validated.
		__page.document.checkEventDenied(832);
		
		String __sMode = OZ.requireText(ccMode);
		
		// Mode names are compared without regard to case. "All", "Nothing" and "ByPrintable" map
		// to fixed masks. Any other text is lowercased and converted by
		// OZCCompCmd.s_convert_export_option.
		if (OZ.compareIgnoreCase(__sMode, "All") == 0)
		{
			__page.setExportFlags(268374014);
		}
		else if (OZ.compareIgnoreCase(__sMode, "Nothing") == 0)
			__page.setExportFlags(0);
		else if (OZ.compareIgnoreCase(__sMode, "ByPrintable") == 0)
		{
			__page.setExportFlags(0x1000);
		}
		else
		{
			__page.setExportFlags(OZCCompCmd.s_convert_export_option(__sMode.toLowerCase()));
			// Only this conversion branch calls setRefreshNeeded(false). The three fixed modes
			// leave that page flag as it was.
			__page.setRefreshNeeded(false);
		}
	}

	
	/**
	 * 현재 페이지의 내보내기 설정을 가져옵니다.
	 * 
	 * 
	 */
	public String jsFunction_GetExportOption()
	{
		ReportPage __page = (ReportPage)m_pComp;

		if (__page == null)
			return "";

		int __nExportFlags = __page.getExportFlags();

		String __sMode = "";

		// Decoding follows SetExportOption. The exact "All" mask is checked first, then the 0x1000
		// bit takes precedence over any other bits, so 0x1002 reads back as "ByPrintable". A mask
		// of 0 is not mapped to "Nothing" here; it goes to s_convert_export_option2 like any other
		// mask.
		if (__nExportFlags == 268374014)
			__sMode = "All";
		else if ((__nExportFlags & 0x1000) != 0)
			__sMode = "ByPrintable";
		else
			__sMode = OZCCompCmd.s_convert_export_option2(__nExportFlags);
			
		return __sMode;
	}
	
	/**
	 * 뷰어에서 선택된 페이지의 수직 배열 기준 인덱스를 반환한다.
	 * 
	 * return 현재 페이지의 수직 배열 기준의 인덱스
	 */
	public int jsFunction_GetVerticalPageIndex()
	{
		ReportPage __page = (ReportPage)m_pComp;

		if (__page == null)
			return 0;
		
		//수직수평,수평수직의 경우 아래와 같이 한다.
		if(__page.document.getViewer().viewer.getOptions().getMode().isVerticalLayout())
		{
			return __page.getPageNumber();
		}

		// Outside vertical layout, the index is the page view's offset for this page's getPageLeft
		// value plus the page number. For example, an offset of 3 and a page number of 2 give 5.
		return (__page.document.getViewer().getPageView(true).getPageOffset(__page.getPageLeft()) + __page.getPageNumber());
	}

	
	/** 
	 * 뷰어에서 선택된 페이지의 수평 배열 기준 인덱스를 반환한다.
	 * 
	 * return 현재 페이지의 수평 배열 기준의 인덱스
	 */
	public int jsFunction_GetHorizontalPageIndex()
	{
		ReportPage __page = (ReportPage)m_pComp;

		if (__page == null)
			return 0;

		return __page.getPageSerial();
	}

	
	/**
	 * 뷰어에서 선택된 페이지 인덱스를 반환한다.
	 * 
	 * return 현재 페이지의 인덱스
	 */
	public int jsFunction_GetPageIndex()
	{
		ReportPage __page = (ReportPage)m_pComp;

		if (__page == null)
			return 0;

		//수직수평,수평수직의 경우 아래와 같이 한다.
		if(__page.document.getViewer().viewer.getOptions().getMode().isVerticalLayout())
		{
			return __page.getPageId();
		}

		return __page.getViewX();
	}

	
	/**
	 * 세로방향으로 배치된 페이지 개수를 반환한다.
	 * 
	 * return 페이지 개수
	 */
	public int jsFunction_GetVerticalPageCount()
	{
		ReportPage __page = (ReportPage)m_pComp;

		if (__page == null)
			return 0;

		return __page.getMarginLeft();
	}

	
	/**
	 * 가로방향으로 배치된 페이지 개수를 반환한다.
	 * 
	 * return 페이지 개수
	 */
	public int jsFunction_GetHorizontalPageCount()
	{
		ReportPage __page = (ReportPage)m_pComp;

		if (__page == null)
			return 0;

		return __page.getContentScale();
	}

	
	/**
	 * 페이지 개수를 반환한다.
	 * 
	 * return 페이지 개수
	 */
	public int jsFunction_GetPageCount()
	{
		ReportPage __page = (ReportPage)m_pComp;

		if (__page == null)
			return 0;

		return __page.getMarginTop();
	}
	
	
	/**
	 * 현재 페이지가 엑셀로 내보내는 문서의 시작 페이지를 의미하는 경우에 이 페이지로부터 생성될 엑셀 시트의 이름을 설정한다.
	 * 
	 */
	public void jsFunction_SetExcelSheetName(String ccSheetName, Object ccSheetType, Object ccSheetRelation, Object ccSheetOrder, Object ccSheetFormula)
	{
		ReportPage __page = (ReportPage)m_pComp;

		if (__page == null)
			return;

		//정식문서에서만 사용하도록 제한.
		__page.document.checkEventAllowed(100270048);

		//파라메터 검증.
		String __sSheetName = OZ.requireText(ccSheetName);
		String __sSheetType = OZ.stringOrDefault(ccSheetType, "");
		String __sSheetRelation = OZ.stringOrDefault(ccSheetRelation, "");
		// Sheet order is the only optional argument with a non-empty default, "DownThenOver".
		// Type, relation and formula fall back to "".
		String __sSheetOrder = OZ.optString(null, ccSheetOrder, "DownThenOver");
		String __sSheetFormula = OZ.stringOrDefault(ccSheetFormula, "");
		
		__page.setSheetLayout(__sSheetName, __sSheetType, __sSheetRelation, __sSheetOrder, __sSheetFormula);
	}

	
	/**
	 * 현재 페이지가 엑셀로 내보내는 문서의 시작 페이지를 의미하는 경우에 이 페이지로부터 생성될 엑셀 시트의 이름을 설정한다.
	 * 
	 */
	public void jsFunction_SetExcelSheet(String ccSheetName, Object ccSepName)
	{
		ReportPage __page = (ReportPage)m_pComp;

		if (__page == null)
			return;

		//정식문서에서만 사용하도록 제한.
		__page.document.checkEventAllowed(100270048);

		//파라메터 검증.
		String __sSheetName = OZ.requireText(ccSheetName);
		String __sSepName = OZ.stringOrDefault(ccSepName, "");
		
		// The name and separator go through setDocumentName, the same page setter that
		// jsFunction_SetExcelModifyPassword calls.
		__page.setDocumentName(__sSheetName, __sSepName);
	}

	    
	/**
	 * 현재 페이지에서 이름으로 객체를 검색하고 해당 객체를 반환한다.
	 * 
	 */
	public Scriptable jsFunction_GetComponentByName(String ccName)
	{
		ReportPage __page = (ReportPage)m_pComp;

		if (__page == null)
			return null;
		
		//정식문서에서만 사용하도록 제한.
		__page.document.checkEventAllowed(100270048);

		//파라메터 검증.
		String __name = OZ.requireText(ccName);
		
		ShapeComponent __comp = null;
		// The page is refreshed before the search, so findItem runs after any pending refresh.
		// Index 0 asks for the first component with this name.
		__page.refreshIfNeeded();
		 
		__comp = __page.findItem(__name, 0);
		// A found component is returned as its script object. A miss returns null to the calling
		// script.
		if (__comp != null)
			return __comp.getScriptObject(true);

		return null;
	}

	
	/**
	 * 현재 페이지에서 이름과 인덱스로 객체를 검색하고 해당 객체를 반환합니다.
	 * 
	 */
	public Scriptable jsFunction_GetComponentByNameNIndex(String ccName, int ccIndex)
	{
		ReportPage __page = (ReportPage)m_pComp;

		if (__page == null)
			return null;

		//정식문서에서만 사용하도록 제한.
		__page.document.checkEventAllowed(100270048);

		//파라메터 검증.
		String __sName = OZ.requireText(ccName);
		int __nIndex = ccIndex;
		ShapeComponent __comp = null;
		__page.refreshIfNeeded();

		// This is the same lookup as jsFunction_GetComponentByName, which is this call with index
		// 0. The index is passed on unchecked, and a null result from findItem becomes null.
		__comp  = __page.findItem(__sName, __nIndex);
		if (__comp != null)
			return __comp.getScriptObject(true);

		return null;
	}
	
	
	/**
	 * 현재 페이지에서 인덱스로 객체를 검색하고, 해당 객체를 반환한다.
	 * 
	 */
	public Scriptable jsFunction_GetComponentByIndex(int ccIndex)
	{
		ReportPage __page = (ReportPage)m_pComp;

		if (__page == null)
			return null;

		//정식문서에서만 사용하도록 제한.
		__page.document.checkEventAllowed(100270048);

		// 파라메터 검증.
		int __nIndex = ccIndex;
		ShapeComponent __comp = null;
		__page.refreshIfNeeded();

		// The index goes to getItemAt unchecked. A null result becomes null.
		__comp = __page.getItemAt(__nIndex);
		if (__comp != null)
			return __comp.getScriptObject(true);

		return null;
	}

	
	/**
	 * 현재 페이지의 이름으로 검색하고, 해당 이름의 개수를 반환한다.
	 * 
	 */
	public int jsFunction_GetComponentCountByName(String ccName)
	{
		ReportPage __page = (ReportPage)m_pComp;

		if (__page == null)
			return 0;
		
		//정식문서에서만 사용하도록 제한.
		__page.document.checkEventAllowed(100270048);

		//파라메터 검증.
		String __name = OZ.requireText(ccName);
		
		int __nCount = 0;
		__page.refreshIfNeeded();

		// Counting runs after the same refresh as the lookups, so a count and a later lookup by
		// name see the page in the same refreshed state.
		__nCount  = __page.countItems(__name);
		return __nCount;
	}

	    
	/**
	 * 현재 페이지에서 객체들의 개수를 반환한다.
	 * 
	 */
	public int jsFunction_GetComponentCount()
	{
		ReportPage __page = (ReportPage)m_pComp;

		if (__page == null)
			return 0;

		//정식문서에서만 사용하도록 제한.
		__page.document.checkEventAllowed(100270048);

		int __nCount = 0;
		// The total is taken after refreshIfNeeded, like every lookup here.
		__page.refreshIfNeeded();
		__nCount = __page.getItemCount();
		return __nCount;
	}

	public int jsFunction_GetPageIndexInReportTemplate()
	{
		ReportPage __page = (ReportPage)m_pComp;

		if (__page == null)
			return 0;

		return __page.getPageId();
	}
	

	public double jsFunction_GetLeftFreezePaneSize()
	{
		ReportPage __page = (ReportPage)m_pComp;

		if (__page == null)
			return 0;
		
		// Each freeze-pane getter reads selectionBounds once that exists, and the page layout
		// bounds otherwise. The value is in points and is converted to the document unit with
		// fromPoints. The setters convert back with toPoints.
		if(__page.selectionBounds == null)
		{
			return __page.document.fromPoints(__page.getLayout().getBounds().left);
		}
		else
		{
			return __page.document.fromPoints(__page.selectionBounds.left);
		}
	}

	
	public void jsFunction_SetLeftFreezePaneSize(double ccLeft)
	{
		ReportPage __page = (ReportPage)m_pComp;

		if (__page == null)
			return;
		
		double __dLeft = __page.document.toPoints(ccLeft);		
		
		if(__page.selectionBounds == null)
		{
			// The first setter call builds selectionBounds from the layout bounds, so the three
			// sides not being set start with the layout's values. Later setters edit that same
			// Rect. Setting left only, for example, leaves top, right and bottom equal to the
			// layout's until they are set.
			__page.selectionBounds = new Rect(__page.getLayout().getBounds());
		}
		
		__page.selectionBounds.left = __dLeft;
	}
	
	
	public double jsFunction_GetTopFreezePaneSize()
	{
		ReportPage __page = (ReportPage)m_pComp;

		if (__page == null)
			return 0;

		if(__page.selectionBounds == null)
		{	
			return __page.document.fromPoints(__page.getLayout().getBounds().top);
		}
		else
		{
			return __page.document.fromPoints(__page.selectionBounds.top);
		}
	}
	
	
	public void jsFunction_SetTopFreezePaneSize(double ccTop)
	{
		ReportPage __page = (ReportPage)m_pComp;

		if (__page == null)
			return;
		
		double __dTop = __page.document.toPoints(ccTop);
		
		if(__page.selectionBounds == null)
		{
			// The Rect is created lazily here in the same way as in the left setter. From then on,
			// the getters for all four sides read it instead of the layout.
			__page.selectionBounds = new Rect(__page.getLayout().getBounds());
		}
		
		__page.selectionBounds.top = __dTop;
	}

	
	public double jsFunction_GetRightFreezePaneSize()
	{
		ReportPage __page = (ReportPage)m_pComp;

		if (__page == null)
			return 0;

		if(__page.selectionBounds == null)
		{	
			return __page.document.fromPoints(__page.getLayout().getBounds().right);
		}
		else
		{
			return __page.document.fromPoints(__page.selectionBounds.right);
		}
	}
	
	
	public void jsFunction_SetRightFreezePaneSize(double ccRight)
	{
		ReportPage __page = (ReportPage)m_pComp;

		if (__page == null)
			return;
		
		double __dRight = __page.document.toPoints(ccRight);
		
		if(__page.selectionBounds == null)
		{
			__page.selectionBounds = new Rect(__page.getLayout().getBounds());
		}
		
		__page.selectionBounds.right = __dRight;
	}
	
	
	public double jsFunction_GetBottomFreezePaneSize()
	{
		ReportPage __page = (ReportPage)m_pComp;

		if (__page == null)
			return 0;

		if(__page.selectionBounds == null)
		{	
			return __page.document.fromPoints(__page.getLayout().getBounds().bottom);
		}
		else
		{
			return __page.document.fromPoints(__page.selectionBounds.bottom);
		}
	}

	
	public void jsFunction_SetBottomFreezePaneSize(double ccBottom)
	{
		ReportPage __page = (ReportPage)m_pComp;

		if (__page == null)
			return;
		
		double __dBottom = __page.document.toPoints(ccBottom);
		
		if(__page.selectionBounds == null)
		{
			__page.selectionBounds = new Rect(__page.getLayout().getBounds());
		}
		
		__page.selectionBounds.bottom = __dBottom;
	}
	
	
	/**
	 * 페이지에 Thumbnail Marker를 설정한다.
	 * 
	 * 
	 */
	public void jsFunction_SetPageThumbnailMarker(boolean ccIsMarked, Object ccColor)
	{
		ReportPage __page = (ReportPage)m_pComp;

		if (__page == null)
			return;

		__page.document.checkEventAllowed(33160352);
		
		//파라메터 검증.
		final String __btnColor = OZ.stringOrDefault(ccColor, "");
		
		boolean __isMark = ccIsMarked;
		
		// The marked state is stored through setLocked.
		__page.setLocked(__isMark);
		
		// The highlight color changes only when a non-empty color text is given. A missing or
		// empty color leaves the page's current highlight untouched.
		if(!OZ.isNullOrEmptyText(__btnColor))
			__page.setHighlightColor(BaseCanvas.parseHexColor(__btnColor));
		
		int __eventFlag = __page.document.getEventFlags();		
		// The canvas is repainted only when the document's event flags are 0 or share a bit with
		// 0x1f9ec80.
		if ( (__eventFlag == 0) || ((__eventFlag & 0x1f9ec80) != 0 ) )
		{
			__page.document.getViewer().viewer.getCanvas().repaint();
		}
	}

	/**
	 * 새로운 저장형 입력 컴포넌트를 추가해서 리턴한다.
	 */
	public Scriptable jsFunction_AddCloneInputComponent(String ushCompType, String ccName, String ccSourceName)
	{
		ReportPage __page = (ReportPage)m_pComp;
		if (__page == null) return null;
		__page.document.checkEventAllowed(100242592);
		
		// isForASP is true only when both bits 0x1000 and 0x4000000 are set. In that case the call
		// returns null unless this page is the object the document's getTree returns, and the new
		// component is not registered with the session.
		boolean isForASP = (__page.document.getEventFlags() & 0x1000) != 0
			&& (__page.document.getEventFlags() & 0x4000000) != 0;
		
		if (isForASP)
		{
			if (__page.document.getTree() != __page)
				return null;
		}
		
		// All three names are validated after the event check and the isForASP page check.
		final String __compType = OZ.requireText(ushCompType);
		final String __compName = OZ.requireText(ccName);
		final String __srcCompName = OZ.requireText(ccSourceName);
		
		CellShape __comp = null;
		
		__page.refreshIfNeeded();
		// refreshIfNeeded runs first so the source component is looked up after any pending
		// refresh.
		__comp = __page.cloneItemFrom(__compType, __compName, __srcCompName);
		
		if (__comp != null)
		{
			// The page is marked with setOnDisk only when a component was actually created.
			__page.setOnDisk(true);
			
			if (!isForASP)
			{
				// Input components are added to the session and also indexed in the document, both
				// with the flag 268435456. Drawing and memo components get only the session
				// addShape call.
				__page.document.getViewer().getSession().addShape(__comp, 268435456);
				__page.document.indexItem(__comp, 268435456);
			}
			
			return __comp.getScriptObject(true);
		}

		return null;
	}
	

	/**
	 * 새로운 저장형 입력 컴포넌트를 추가해서 리턴한다.
	 */
	public Scriptable jsFunction_AddNewInputComponent(String ushCompType, String ccName, double ccLeft, double ccTop, double ccWidth, double ccHeight, Object ccText)
	{
		ReportPage __page = (ReportPage)m_pComp;
		if (__page == null) return null;
		__page.document.checkEventAllowed(100242592);

		boolean isForASP = (__page.document.getEventFlags() & 0x1000) != 0
			&& (__page.document.getEventFlags() & 0x4000000) != 0;
		
		if (isForASP)
		{
			if (__page.document.getTree() != __page)
				return null;
		}
		
		final String __compType = OZ.requireText(ushCompType);
		final String __compName = OZ.requireText(ccName);
		
		double __nLeft = ccLeft;
		double __nTop = ccTop;
		double __nWidth = ccWidth;
		double __nHeight = ccHeight;
		String __value = OZ.stringOrDefault(ccText, "");
		
		CellShape __comp = null;
		
		int __nType = 0;
		
		// Type names are matched without regard to case. An unrecognized name leaves __nType at 0,
		// which is passed to createCell as is. "None" maps to 44, the same number
		// AddNewDrawingComponent uses for "Label".
		if(OZ.compareIgnoreCase(__compType , "Button") == 0)
			__nType = 51;
		else if(OZ.compareIgnoreCase(__compType , "RadioButton") == 0)
			__nType = 52;
		else if(OZ.compareIgnoreCase(__compType , "CheckBox") == 0)
			__nType = 53;
		else if(OZ.compareIgnoreCase(__compType , "TextBox") == 0)
			__nType = 54;
		else if(OZ.compareIgnoreCase(__compType , "ComboBox") == 0)
			__nType = 55;
		else if(OZ.compareIgnoreCase(__compType , "SignPad") == 0)
			__nType = 57;
		else if(OZ.compareIgnoreCase(__compType , "VoiceRecorder") == 0)
			__nType = 58;
		else if(OZ.compareIgnoreCase(__compType , "DateTimePicker") == 0)
			__nType = 59;
		else if(OZ.compareIgnoreCase(__compType , "NumericUpDown") == 0)
			__nType = 60;
		else if(OZ.compareIgnoreCase(__compType , "ImagePicker") == 0)
			__nType = 82;
		else if(OZ.compareIgnoreCase(__compType , "ToggleButton") == 0)
			__nType = 87;
		else if(OZ.compareIgnoreCase(__compType , "VideoPlayer") == 0)
			__nType = 88;
		else if(OZ.compareIgnoreCase(__compType , "AttachmentButton") == 0)
			__nType = 89;
		else if(OZ.compareIgnoreCase(__compType , "None") == 0)
			__nType = 44;
		
		// The refresh happens before createCell so the new cell is added to the page after any
		// pending refresh.
		__page.refreshIfNeeded();

		__comp = __page.createCell(__nType, __value, __compName);
		if (__comp != null)
		{
			__page.setOnDisk(true);
			
			// Coordinates are converted from document units to points only after creation
			// succeeds. Negative width and height are clamped to 0 after conversion, but left and
			// top may stay negative. For example, a width of -5 ends up as 0.
			__nLeft = __page.document.toPoints(__nLeft);
			__nTop = __page.document.toPoints(__nTop);
			__nWidth = __page.document.toPoints(__nWidth);
			__nHeight = __page.document.toPoints(__nHeight);
			
			if(__nWidth < 0)
				__nWidth = 0;
			
			if(__nHeight < 0)
				__nHeight = 0;
			
			__comp.setLeft((double)__nLeft);
			__comp.setTop((double)__nTop);
			__comp.setWidth((double)__nWidth);
			__comp.setHeight((double)__nHeight);

			
			if (!isForASP)
			{
				__page.document.getViewer().getSession().addShape(__comp, 268435456);
				__page.document.indexItem(__comp, 268435456);
			}
			
			return __comp.getScriptObject(true);
		}

		return null;
	}

	/**
	 * 새로운 도형 컴포넌트를 추가해서 리턴한다.
	 */
	public Scriptable jsFunction_AddNewDrawingComponent(String ushCompType, String ccName, double ccLeft, double ccTop, double ccWidth, double ccHeight)
	{
		ReportPage __page = (ReportPage)m_pComp;
		if (__page == null) return null;
		__page.document.checkEventAllowed(100242592);
		
		boolean isForASP = (__page.document.getEventFlags() & 0x1000) != 0
			&& (__page.document.getEventFlags() & 0x4000000) != 0;
		
		if (isForASP)
		{
			if (__page.document.getTree() != __page)
				return null;
		}
		
		final String __compType = OZ.requireText(ushCompType);
		final String __compName = OZ.requireText(ccName);
		
		double __nLeft = ccLeft;
		double __nTop = ccTop;
		double __nWidth = ccWidth;
		double __nHeight = ccHeight;

		ShapeComponent __comp = null;
		
		int __nType = 0;
		
		// Only these five drawing names are recognized, compared without regard to case. Any other
		// name leaves type 0 for createShape.
		if(OZ.compareIgnoreCase(__compType , "Label") == 0)
			__nType = 44;
		else if(OZ.compareIgnoreCase(__compType , "Arrow") == 0)
			__nType = 49;
		else if(OZ.compareIgnoreCase(__compType , "Circle") == 0)
			__nType = 24;
		else if(OZ.compareIgnoreCase(__compType , "Line") == 0)
			__nType = 25;
		else if(OZ.compareIgnoreCase(__compType , "Rectangle") == 0)
			__nType = 23;
		
		__page.refreshIfNeeded();

		__comp = __page.createShape(__nType, __compName);
		if (__comp != null)
		{
			__page.setOnDisk(true);
			
			__nLeft = __page.document.toPoints(__nLeft);
			__nTop = __page.document.toPoints(__nTop);
			__nWidth = __page.document.toPoints(__nWidth);
			__nHeight = __page.document.toPoints(__nHeight);
			
			if(__nWidth < 0)
				__nWidth = 0;
			
			if(__nHeight < 0)
				__nHeight = 0;
			
			__comp.setLeft(__nLeft);
			__comp.setTop(__nTop);
			__comp.setWidth(__nWidth);
			__comp.setHeight(__nHeight);
		
			// Unlike input components, drawing shapes are added only to the session, with no
			// indexItem call.
			if (!isForASP)
				__page.document.getViewer().getSession().addShape(__comp, 268435456);
			
			return __comp.getScriptObject(true);
		}

		return null;
	}

	/**
	 * 새로운 메모 컴포넌트를 추가해서 리턴한다.
	 */
	public Scriptable jsFunction_AddNewMemoComponent(String ushCompType, String ccName, double ccLeft, double ccTop, double ccWidth, double ccHeight)
	{
		// Thin script wrapper: all work is in addMemoComponent, and a null component gives null
		// instead of a script object.
		ShapeComponent __comp = addMemoComponent(ushCompType, ccName, ccLeft, ccTop, ccWidth, ccHeight);
		return __comp == null ? null : __comp.getScriptObject(true);
	}

	/**
	 * Adds the memo component and returns it; the script function above and the viewer's memo
	 * tools (PageView.addMemo) both place memos through it.
	 */
	public ShapeComponent addMemoComponent(String ushCompType, String ccName, double ccLeft, double ccTop, double ccWidth, double ccHeight)
	{
		ReportPage __page = (ReportPage)m_pComp;
		if (__page == null) return null;
		__page.document.checkEventAllowed(100242592);
		
		boolean isForASP = (__page.document.getEventFlags() & 0x1000) != 0
			&& (__page.document.getEventFlags() & 0x4000000) != 0;
		
		if (isForASP)
		{
			if (__page.document.getTree() != __page)
				return null;
		}
		
		final String __compType = OZ.requireText(ushCompType);
		final String __compName = OZ.requireText(ccName);
		double __nLeft = ccLeft;
		double __nTop = ccTop;
		double __nWidth = ccWidth;
		double __nHeight = ccHeight;

		
		ShapeComponent							__comp = null;
		// The pending ViewerContext supplies default styles for each kind. Each branch builds the
		// matching memo class and applies those defaults with ReportEditor.applyStyle.
		ViewerContext 							__viewer = __page.document.getViewer().peekPendingResult();
		
		// "Label" and "Memo" both produce a MemoLabel. "Image" below uses the two-argument
		// MemoLabel constructor with false. A name matching no branch leaves __comp null, and the
		// page is left unchanged.
		if (OZ.compareIgnoreCase(__compType, "Label") == 0 || OZ.compareIgnoreCase(__compType, "Memo") == 0)						
		{
			__comp = new MemoLabel(__page);

			ReportEditor.applyStyle((MemoLabel)__comp, __viewer.getLabelDefaults());
		}
		else if (OZ.compareIgnoreCase(__compType, "Image") == 0)
		{
			__comp = new MemoLabel(__page, false);

			ReportEditor.applyStyle((MemoLabel)__comp, __viewer.getImageDefaults());
		}
		else if (OZ.compareIgnoreCase(__compType, "Arrow") == 0)
		{
			__comp = new MemoArrowShape(__page);

			ReportEditor.applyStyle((MemoArrowShape)__comp, __viewer.getArrowDefaults());
		}
		else if (OZ.compareIgnoreCase(__compType, "Circle") == 0)
		{
			__comp = new MemoCircle(__page);

			ReportEditor.applyStyle((MemoCircle)__comp, __viewer.getCircleDefaults());
		}
		else if (OZ.compareIgnoreCase(__compType, "Line") == 0)
		{
			__comp = new MemoLine(__page);

			ReportEditor.applyStyle((MemoLine)__comp, __viewer.getLineDefaults());				
		}
		else if (OZ.compareIgnoreCase(__compType, "Rectangle") == 0)
		{
			__comp = new MemoRectangle(__page);

			ReportEditor.applyStyle((MemoRectangle)__comp, __viewer.getRectangleDefaults());
		}
		else if (OZ.compareIgnoreCase(__compType, "CheckMark") == 0)
		{
			__comp = new MemoCheckMark(__page);

			ReportEditor.applyStyle((MemoCheckMark)__comp, __viewer.getCheckMarkDefaults());
		}
		
		if (__comp != null)
		{
			// Unlike the other add methods, the memo is built before refreshIfNeeded and is
			// attached with addChild. Its name is set before it is attached, and the page is then
			// marked with setHeaderSet and setOnDisk.
			__page.refreshIfNeeded();
			
			__comp.setName(__compName);
			
			__page.addChild(__comp);
			
			__page.setHeaderSet(true);
			__page.setOnDisk(true);
			
			__nLeft = __page.document.toPoints(__nLeft);
			__nTop = __page.document.toPoints(__nTop);
			__nWidth = __page.document.toPoints(__nWidth);
			__nHeight = __page.document.toPoints(__nHeight);
			
			if(__nWidth < 0)
				__nWidth = 0;
			
			if(__nHeight < 0)
				__nHeight = 0;
			
			__comp.setLeft(__nLeft);
			__comp.setTop(__nTop);
			__comp.setWidth(__nWidth);
			__comp.setHeight(__nHeight);

			if (!isForASP)
				__page.document.getViewer().getSession().addShape(__comp, 268435456);
			
			// The ShapeComponent itself is returned, not a script object.
			// jsFunction_AddNewMemoComponent does the wrapping for scripts.
			return __comp;
		}				

		return null;
	}

	
	/**
	 * 새로운 메모 컴포넌트를 추가해서 리턴한다.
	 */
	public Scriptable jsFunction_AddNewCalloutComponent(String ushCompType, String ccName, double ccLeft, double ccTop, double ccWidth, double ccHeight)
	{
		// Callouts take the same path as memos, so they accept the same type names as
		// addMemoComponent and nothing else.
		return jsFunction_AddNewMemoComponent(ushCompType, ccName, ccLeft, ccTop, ccWidth, ccHeight);
	}

	public String jsFunction_GetImage(Object ccFormat, Object ccWidth)
	{
		ReportPage __page = (ReportPage)m_pComp;

		if (__page == null)
			return "";

		String __sFormat = OZ.optString(null, ccFormat, "jpg");
		double __dWidth = OZ.optDouble(null, ccWidth, 1.0);
		
		// The whole page is rendered: clip origin 0,0, the layout size, and 72 DPI. The second
		// argument defaults to 1.0 and is used as the zoom. The format defaults to "jpg".
		return makePageImage(__page, 72, __dWidth, __sFormat, 0, 0, __page.getLayout().getSize().width, __page.getLayout().getSize().height);
	}
	
    public String jsFunction_GetCroppedImage(double ccBndLeft, double ccBndTop, double ccBndWidth, double ccBndHeight, Object ccImgFmt, Object ccPageMag)
    {
		ReportPage __page = (ReportPage)m_pComp;

    	if (__page == null)
    		return "";
    	
		String __sFormat = OZ.optString(null, ccImgFmt, "jpg");
		double __dWidth = OZ.optDouble(null, ccPageMag, 1.0);
    	
    	// The crop rectangle is passed on without toPoints conversion, so it is measured in the
    	// same units as the layout size that _makePageImage clamps against.
    	return makePageImage(__page, 72, __dWidth, __sFormat, ccBndLeft, ccBndTop, ccBndWidth, ccBndHeight);
    }

	
	/**
	 * 엑셀 파일을 열 때 사용할 암호를 설정한다.
	 */
	public void jsFunction_SetExcelOpenPassword(String ccPassword)
	{
		ReportPage __page = (ReportPage)m_pComp;

		if (__page == null)
			return;

		__page.setTitle(ccPassword);
	}

	
	/**
	 * 엑셀 파일을 수정할 때 사용할 암호를 설정한다.
	 */
	public void jsFunction_SetExcelModifyPassword(String ccPassword, Object ccPostProc)
	{
		ReportPage __page = (ReportPage)m_pComp;

		if (__page == null)
			return;

		// A missing post-processing argument becomes "".
		__page.setDocumentName(ccPassword, OZ.optString(null, ccPostProc, ""));
	}
	
	
	/**
	 * 페이지의 지정한 영역을 지정한 이미지 형식과 배율로 변환하여 Base64 형태로 반환한다.
	 */
	private static String makePageImage(ReportPage page, int canvasDPI, double zoom, String format, double clipLeft, double clipTop, double clipWidth, double clipHeight)
	{
		// A null result or an empty stream both become "", so callers cannot tell an unknown
		// format from a failed render.
		ByteArrayOutputStream genImg = _makePageImage(page, canvasDPI, zoom, format, clipLeft, clipTop, clipWidth, clipHeight);
		
		if (genImg != null && genImg.size() > 0)
			return new Base64Encoder().encode(genImg.toByteArray());
		
		return "";
	}
	
	public static ByteArrayOutputStream _makePageImage(ReportPage page, int canvasDPI, double zoom, String format, double clipLeft, double clipTop, double clipWidth, double clipHeight)
	{
		// Pixel size is (min(page width, clipLeft + clipWidth) - clipLeft) × DPI / 72 × zoom,
		// rounded. For example, page width 595, clipLeft 100, clipWidth 1000, 72 DPI and zoom 2
		// give min(595, 1100) - 100 = 495, and 495 × 2 = 990 pixels. A clip that runs past the
		// right or bottom edge is trimmed to the page.
		int __nWidth = (int) (OZ.roundToLong((OZ.minDouble(page.getLayout().getSize().width, (clipLeft + clipWidth)) - clipLeft ) * canvasDPI / 72.0 * zoom));
		int __nHeight = (int) (OZ.roundToLong((OZ.minDouble(page.getLayout().getSize().height, (clipTop + clipHeight)) - clipTop ) * canvasDPI / 72.0 * zoom));
		
		// A clip starting at or beyond the page edge, or a zoom small enough to round to 0 pixels,
		// gives null.
		if (__nWidth < 1 || __nHeight < 1)
			return null;
		
		// The page is refreshed before any drawing, so the picture reflects any pending changes.
		page.refreshIfNeeded();
		
		ByteArrayOutputStream __streamImage = new ByteArrayOutputStream();
		
		Graphics2D __c = null;
		BaseCanvas __canvas = null;
		try
		{
			BufferedImage __image = new BufferedImage(__nWidth, __nHeight, BufferedImage.TYPE_INT_RGB);
			__c = __image.createGraphics();
	
			// TYPE_INT_RGB has no alpha channel, so the image is filled white first. Areas the
			// page does not paint stay white.
			__c.setColor(Color.white);
			__c.fillRect(0, 0, __nWidth, __nHeight);
	
			__canvas = new PageRenderer(__c, page.document.settings.properties, false, page.document.getDepth(), page.document.settings.styleMask, page.document.getRowHeight(), canvasDPI, zoom, null, 3);
	
			// 잘라낼 영역의 좌상단이 원점에 오도록 이동한다.
			__canvas.moveTo( clipLeft, clipTop);
			
			// The format is compared without regard to case. Each branch draws with its own last
			// argument to drawItems (4 for JPEG and BMP, 7 for GIF, 6 for PNG) before encoding. An
			// unknown format draws nothing and returns an empty stream.
			if (format.compareToIgnoreCase("jpg") == 0 || format.compareToIgnoreCase("jpeg") == 0)
			{
				page.drawItems(page.document.getPageCountRaw(), __canvas, page, 4);
				ImageFileWriter.writeJpeg(__streamImage, __image, 100);
			}
			else if (format.compareToIgnoreCase("bmp") == 0)
			{
				page.drawItems(page.document.getPageCountRaw(), __canvas, page, 4);
				
				java.util.Iterator<?> itWriters = ImageIO.getImageWritersByFormatName("bmp");
				// If no BMP writer is registered, next() throws NoSuchElementException. The outer
				// catch turns that into a null result.
				ImageWriter writer = (ImageWriter)itWriters.next();
				ImageOutputStream ios = null;
				
				// Turning the cache off makes ImageIO buffer the stream in memory instead of in a
				// temporary file.
				ImageIO.setUseCache(false);
				ios = ImageIO.createImageOutputStream(__streamImage);
				
				try
				{
					writer.setOutput(ios);
					writer.write(null, new IIOImage(__image, null, null), null);
					ios.flush();
				}
				finally
				{
					// The output stream is closed and the writer disposed even when writing
					// throws.
					ios.close();
					writer.dispose();
				}
			}
			else if (format.compareToIgnoreCase("gif") == 0)
			{
				page.drawItems(page.document.getPageCountRaw(), __canvas, page, 7);
				// A GIF is written as a single frame holding the whole image.
				GifEncoder ge = new GifEncoder();
				ge.start(__streamImage);
				ge.addFrame(__image);
				ge.finish();
			}
			else if (format.compareToIgnoreCase("png") == 0)
			{
				page.drawItems(page.document.getPageCountRaw(), __canvas, page, 6);
				ImageFileWriter.writePng(__streamImage, __image);
			}
			
			// Shifting back by the negative offset undoes the earlier moveTo. When drawing throws,
			// this step is skipped, but the canvas is disposed in finally either way.
			__canvas.moveTo( -clipLeft, -clipTop);
		}
		catch (Throwable e)
		{
			// Any Throwable from drawing or encoding, including Errors, yields null. The finally
			// block still disposes the canvas and then the graphics context.
			return null;
		}
		finally
		{
			if (__canvas != null)
				__canvas.dispose();
			
			if (__c != null)
				__c.dispose();
		}
		
		// The stream is returned even when empty, which happens for an unrecognized format.
		// makePageImage tests size() for this.
		if (__streamImage != null)
			return __streamImage;
		
		return null;
	}
	
	/**
	 * 해당 페이지의 코멘트 데이터를 설정한다.
	 */
	public void jsFunction_SetCommentData(String ccText)
	{
		ReportPage __page = (ReportPage)m_pComp;
		if (__page == null)
			return;

		__page.document.checkEventAllowed(100269216);
		final String __compText = OZ.requireText(ccText);
		
		// The event flags are read before setFormula and setOnDisk, and this earlier value decides
		// below whether the views are reset.
		int eventFlags = __page.document.getEventFlags();
		
		__page.setFormula(__compText, true);
		__page.setOnDisk(true);

		// When print settings exist, a new EntryManager over the viewer is applied to the page
		// view right after the comment is stored.
		if (__page.document.getViewer().getPrintSettings() != null)
		{
			EntryManager __entry = new EntryManager(__page.document.getViewer().viewer);
			__page.document.getViewer().getPageView(true).applyEntries(__entry);
		}
		
		// Views are updated only when the flags are 0 or share a bit with 0x5f9eca0. The session
		// view is then always switched to this page. The secondary view is switched too only when
		// it exists, differs from the session view, and the layout is horizontal or vertical.
		if ( eventFlags == 0 || (eventFlags & 0x5f9eca0) != 0 ) 
		{
			PageView __pageView1 = __page.document.getViewer().viewer.getSecondaryView();
			PageView __pageView2 = __page.document.getViewer().getSession();

			__pageView2.setPage(__page);

			if (__pageView1 != null && __pageView1 != __pageView2)
			{
				if (__page.document.getViewer().viewer.getOptions().getMode().isHorizontalLayout() || __page.document.getViewer().viewer.getOptions().getMode().isVerticalLayout())
				{
					__pageView1.setPage(__page);
				}
			}
		}
	}

	
	/**
	 * 해당 페이지에 저장된 코멘트 데이터를 반환한다.
	 */
	public String jsFunction_GetCommentData()
	{
		ReportPage __page = (ReportPage)m_pComp;
		if (__page == null)
			return "";

		// formulaText(true) reads the same slot that jsFunction_SetCommentData writes with
		// setFormula(text, true).
		String __formula = __page.formulaText(true);

		return __formula;
	}

	
	/**
	 * 내보내기 파라미터를 설정한다.
	 */
	public void jsFunction_SetExportParameter(String ccKey, String ccValue)
	{
		ReportPage __page = (ReportPage)m_pComp;
		if (__page == null)
			return;

		final String __sKey = ccKey;
		final String __sValue = ccValue;
		
		// Key and value are passed through without the requireText check used by most other
		// setters here, so null or empty values reach setPasswordOption unchanged.
		__page.setPasswordOption(__sKey, __sValue);
	}

	
	/**
	 * 현재는 아무 동작도 하지 않는다.
	 */
	public void jsFunction_SetPageTransform(double ccScaneCntX, double ccScaneCntY, double ccX, double ccY)
	{
		ReportPage __page = (ReportPage)m_pComp;
		if (__page == null)
			return;
	}
	
	
	public void jsFunction_SetDuplexPrintContinuously(boolean isUsePageNum)
	{
		ReportPage __page = (ReportPage)m_pComp;
		if (__page == null)
			return;
		
		__page.setNumbered(isUsePageNum);
	}

	
	public String jsFunction_GetInputComponents(Object controlType, Object selection, Object conditions, Object DefaultAttribute)
	{
		ReportPage __page = (ReportPage)m_pComp;
		if (__page == null)
			return "[]";

		__page.document.checkEventAllowed(234487776);

		//파라메터 검증.
		String			__ctrlType = OZ.optString(null, controlType, "");
		String			__selection = OZ.optString(null, selection, "");
		String			__conditions = OZ.optString(null, conditions, "");
		// The three filter texts default to "". The default attribute is converted with the
		// document's toIntValue. buildSelector gets the document and this page, so the selection
		// is limited to this page. A null page gives "[]", an empty JSON array, rather than "".
		int				__defAttribute = __page.document.toIntValue(DefaultAttribute);

		return ShapeDocument.buildSelector(__page.document, __page, __ctrlType, __selection, __conditions, __defAttribute);
	}
	
	    
	/**
	 * 현재 페이지에 설정된 입력정보를 JSON 형태로 반환한다.
	 * 
	 */
	public String jsFunction_GetInputJSON()
	{
		ReportPage __page = (ReportPage)m_pComp;

		if (__page == null)
			return "";

		//정식문서에서만 사용하도록 제한.
		__page.document.checkEventAllowed(100270048);

		// A fresh attribute list is filled only from this page. jsFunction_GetInputXML collects it
		// in the same way and differs only in the serializer used.
		CJOZAttributeList __attrs = new CJOZAttributeList();
		__page.document.collectAttributes(__attrs, __page);
		return __page.document.getViewer().viewer.toJsonNoName(__page.document.getViewer(), __attrs);
	}

	    
	/**
	 * 현재 페이지에 설정된 입력정보를 XML 형태로 반환한다.
	 * 
	 */
	public String jsFunction_GetInputXML()
	{
		ReportPage __page = (ReportPage)m_pComp;

		if (__page == null)
			return "";

		//정식문서에서만 사용하도록 제한.
		__page.document.checkEventAllowed(100270048);

		CJOZAttributeList __attrs = new CJOZAttributeList();
		__page.document.collectAttributes(__attrs, __page);
		return __page.document.getViewer().viewer.toXml(__attrs);
	}
	
	
	// 지정한 좌표가 화면 중앙에 오도록 스크롤한다.
	public void jsFunction_ScrollToCenterByPosition(double ccCenterX, double ccCenterY, Object ccUsePosCenter)
	{
		ReportPage __page = (ReportPage)m_pComp;
		if (__page == null)
			return;
		
		// The third argument is converted with toIntValue and passed to scrollToCenter as its last
		// argument. The coordinates are passed unconverted.
		int useXY = __page.document.toIntValue(ccUsePosCenter);
		
		PageView __pageView = __page.document.getViewer().getSession();
		PageView __pageViewTarget = __pageView;
		
		// In horizontal or vertical layout, when a secondary view exists, that view is scrolled
		// instead of the session view.
		if((__pageView.context.getOptions().getMode().isHorizontalLayout() || __pageView.context.getOptions().getMode().isVerticalLayout())
			&& __pageView.context.getSecondaryView() != null)
		{
			__pageViewTarget = __pageView.context.getSecondaryView();
		}
		
		__pageViewTarget.scrollToCenter(__page, ccCenterX, ccCenterY, 0, useXY);
	}
	
	/**
	 * 해당 페이지를 인쇄할 때 새로운 템플릿 크기로 다시 설정하여 인쇄
	 */
	public void jsFunction_SetPrintToNewPaper(boolean ccIsFitPaper)
	{
		ReportPage __page = (ReportPage)m_pComp;
		if (__page == null)
			return;
	
		__page.document.checkEventAllowed(100269216);
		__page.setFitToPage(ccIsFitPaper);
	}
	
	/**
	 * 해당 페이지가 인쇄될 때 새로운 템플릿 크기로 다시 설정되도록 설정되어 있는지 여부를 반환
	 */
	public boolean jsFunction_IsPrintToNewPaper()
	{
		ReportPage __page = (ReportPage)m_pComp;
		if (__page == null)
			return false;
		
		return __page.isFitWidth();
	}

	/**
	 * 해당 페이지의 표시 여부를 반환
	 */
	public boolean jsFunction_IsVisible()
	{
		ReportPage __page = (ReportPage)m_pComp;
		if (__page == null) return false;

		return !__page.isHidden();
	}

	
	public void jsFunction_SetVisible(boolean wrPage)
	{
		ReportPage __page = (ReportPage)m_pComp;
		if (__page == null) return;

		__page.document.checkEventAllowed(4096);
		// The script's visible flag is stored inverted as hidden. The page is then marked for
		// refresh with true, whereas jsFunction_SetPrintable passes false.
		__page.setHidden(!wrPage);
		__page.setRefreshNeeded(true);
	}
	
	
	/**
	 * 해당 페이지의 인쇄 가능 여부를 반환
	 */
	public boolean jsFunction_IsPrintable()
	{
		ReportPage __page = (ReportPage)m_pComp;
		if (__page == null) return false;

		return !__page.isNotPrintable();
	}

	
	public void jsFunction_SetPrintable(boolean wrPage)
	{
		ReportPage __page = (ReportPage)m_pComp;
		if (__page == null) return;

		__page.document.checkEventAllowed(67112960);
		// The printable flag is stored inverted as not-printable, after the event check with
		// 67112960.
		__page.setNotPrintable(!wrPage);
		__page.setRefreshNeeded(false);
	}
	
	
	public void jsFunction_SetThumbnailForegroundImageURL()
	{
	}
	
	public String jsFunction_GetThumbnailForegroundImageURL()
	{
		return "";
	}
	
	public void jsFunction_SetThumbnailForegroundImageStyle()
	{
	}
	
	public String jsFunction_GetThumbnailForegroundImageStyle()
	{
		return "";
	}
	
	
	/**
	 * 페이지의 가로 크기를 반환한다. 
	 */
	public double jsFunction_GetWidth()
	{
		ReportPage __page = (ReportPage)m_pComp;
		if (__page == null) return 0;
		
		// The layout size is held in points and converted to the document unit with fromPoints,
		// the same conversion the freeze-pane getters use.
		return __page.document.fromPoints(__page.getLayout().getSize().width);
	}
	
	
	/**
	 * 페이지의 세로 크기를 반환한다. 
	 */
	public double jsFunction_GetHeight()
	{
		ReportPage __page = (ReportPage)m_pComp;
		if (__page == null) return 0;

		return __page.document.fromPoints(__page.getLayout().getSize().height);
	}
	
	/**
	 * 페이지의 유효성 검사 정보를 반환한다.
	 * 
	 * param 유효성 검사 플래그 문자열
	 * return 유효성 정보가 있는 JSON 문자열을 반환한다.
	 */
	public String jsFunction_GetInvalidInfoJSON(Object ccFlags)
	{
		ReportPage __page = (ReportPage)m_pComp;
		
		// This method alone also returns "" when the page has no document.
		if ( (__page == null) || (__page.document == null) )
		{
			return "";
		}
		
		ShapeDocument __doc = __page.document;
		__doc.checkEventAllowed(33131648);
		
		// The flag text defaults to "" and is parsed into a bitmask by
		// ValidationFlags.parseValidationFlags. The mask and this page are passed to the viewer,
		// which builds the JSON text.
		int __nFlags = ValidationFlags.parseValidationFlags(OZ.optString(null, ccFlags, ""));
		
		return __doc.getViewer().viewer.getInvalidInfo(__doc.getViewer(), __nFlags, __page);
	}
}
