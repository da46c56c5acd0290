package oz.client.shape.cmd;

import app.core.OZ;
import oz.client.NumberSeriesList;
import app.client.shape.CrossTabCellSizer;

/**
 * Script-facing wrapper around a crosstab shape. Every getter returns a neutral value (false, -1,
 * 0.0 or "") and every setter does nothing when m_pComp is null, so scripts never see a null
 * failure for a missing component.
 */
public class OZCCrosstabCmd extends OZCCompCmd
{


  // 생성자
  public OZCCrosstabCmd(Object shape)
  {
    super(shape);
  }

  // 생성자
  public OZCCrosstabCmd()
  {
  }

  /**
   * 고정 여부를 반환한다.
   * @return 고정 여부 
   */
  public boolean jsFunction_IsFixPosition()
  {
    // The cast is unchecked. A non-null m_pComp of another type throws ClassCastException rather
    // than returning false.
    CrossTabCellSizer pCross = (CrossTabCellSizer)m_pComp;
    if (pCross == null)
    {
      return false;
    }
    return pCross.getLocked();
  }

  /**
   * 고정 여부를 설정한다.
   * @param value 고정 여부 
   */
  public void jsFunction_SetFixPosition(boolean value)
  {
    CrossTabCellSizer pCross = (CrossTabCellSizer)m_pComp;
    if (pCross == null)
    {
      return;
    }
    pCross.setLocked(value);
  }

  /**
   * 리스트 형식 여부를 반환한다.
   * @return 리스트 형식여부
   */
  public boolean jsFunction_IsListType()
  {
    CrossTabCellSizer pCross = (CrossTabCellSizer) m_pComp;
    if (pCross == null)
    {
      return false;
    }
    // List type is stored in the editable flag. This getter and both list-type setters must keep
    // using the same flag.
    return pCross.getEditable();
  }

  /**
   * 리스트 형식 여부를 설정한다.
   * @param value 리스트 형식 여부
   */
  public void jsFunction_SetListType(boolean value)
  {
    // Kept as an alias, so SetListType and SetPrintListType always change the same flag.
    jsFunction_SetPrintListType(value);
  }
  
  /**
   * 프린터 인쇄시 페이지 간or종류 간 리스트 형식 여부를 설정한다.
   * @param value  리스트 형식 여부
   */
  public void jsFunction_SetPrintListType(boolean value)
  {
    CrossTabCellSizer pCross = (CrossTabCellSizer)m_pComp;
    if (pCross == null)
    {
      return;
    }
    pCross.setEditable(value);    
  }

  /**
   * 중복데이터 병합 여부를 반환한다.
   * @return 중복데이터 병합 여부
   */
  public boolean jsFunction_IsMergeCell()
  {
    CrossTabCellSizer pCross = (CrossTabCellSizer) m_pComp;
    if (pCross == null)
    {
      return false;
    }
    // Cell merging is stored in the dirty flag, and its setter below writes the same flag.
    return pCross.getDirty();
  }

  /**
   * 중복데이터 병합 여부를 설정한다.
   * @param value 중복데이터 병합 여부
   */
  public void jsFunction_SetMergeCell(boolean value)
  {
    CrossTabCellSizer pCross = (CrossTabCellSizer) m_pComp;
    if (pCross == null)
    {
      return;
    }
    pCross.setDirty(value);
  }

  /**
   * 행과 열의 교차점 연장 여부를 반환한다.
   * @return 행과 열의 교차점 연장 여부
   */
  public boolean jsFunction_IsExtendRowPivot()
  {
    CrossTabCellSizer pCross = (CrossTabCellSizer) m_pComp;
    if (pCross == null)
      return false;
    // Row-pivot extension (ROWPIVOTHEXTEND) and column-pivot extension (COLUMNPIVOTVEXTEND) are
    // separate flags, so the two must not be swapped.
    return pCross.isAutoSizeRows();
  }

  /**
   * 행과 열의 교차점 연장 여부를 설정한다.
   * @param value 행과 열의 교차점 연장 여부
   */
  public void jsFunction_SetExtendRowPivot(boolean value)
  {
    CrossTabCellSizer pCross = (CrossTabCellSizer) m_pComp;
    if (pCross == null)
    {
      return;
    }
    pCross.setAutoSizeRows(value);
  }

  /**
   * 열간 교차점 연장 여부를 반환한다.
   * @return 열간 교차점 연장 여부
   */
  public boolean jsFunction_IsExtendColumnPivot()
  {
    CrossTabCellSizer pCross = (CrossTabCellSizer) m_pComp;
    if (pCross == null)
    {
      return false;
    }
    return pCross.isAutoSizeCols();
  }

  /**
   * 열간 교차점 연장 여부를 설정한다.
   * @param value 열간 교차점 연장 여부
   */
  public void jsFunction_SetExtendColumnPivot(boolean value)
  {
    CrossTabCellSizer pCross = (CrossTabCellSizer) m_pComp;
    if (pCross == null)
    {
      return;
    }
    pCross.setAutoSizeCols(value);
  }

  /**
   * 여러 페이지에 행 타이틀 반복 여부를 반환
   * @return 여러 페이지에 행 타이틀 반복 여부
   */
  public boolean jsFunction_IsFixTitle()
  {
    CrossTabCellSizer pCross = (CrossTabCellSizer) m_pComp;
    if (pCross == null)
    {
      return false;
    }
    return pCross.getGrouped();
  }

  /**
   * 여러 페이지에 행 타이틀 반복 여부를 설정
   * @param value 여러 페이지에 행 타이틀 반복 여부
   */
  public void jsFunction_SetFixTitle(boolean value)
  {
    CrossTabCellSizer pCross = (CrossTabCellSizer) m_pComp;
    if (pCross == null)
    {
      return;
    }
    pCross.setGrouped(value);
  }

  /**
   * 최상위 행 레벨의 고정 행 카운트 설정
   * @param cnt RowCount
   */
  public void jsFunction_SetFixedTopLevelRowCount(int cnt)
  {
    CrossTabCellSizer pCross = (CrossTabCellSizer) m_pComp;
    if (pCross == null)
    {
      return;
    }
    // The top-level fixed row count is stored in originX and the column count in originY. Each
    // getter must read back the same field its setter writes.
    pCross.setX(cnt);
  }

  /**
   * 최상위 행 레벨의 고정 행 카운트 반환
   * @return RowCount
   */
  public int jsFunction_GetFixedTopLevelRowCount()
  {
    CrossTabCellSizer pCross = (CrossTabCellSizer) m_pComp;
    if (pCross == null)
    {
      // -1 marks "no component", so callers can tell it apart from a real count of 0.
      return -1;
    }
    return pCross.getOriginX();
  }

  /**
   * 최상위 열 레벨의 고정 열 카운트 설정
   * @param cnt ColumnCount
   */
  public void jsFunction_SetFixedTopLevelColumnCount(int cnt)
  {
    CrossTabCellSizer pCross = (CrossTabCellSizer) m_pComp;
    if (pCross == null)
    {
      return;
    }
    pCross.setY(cnt);
  }

  /**
   * 최상위 열 레벨의 고정 열 카운트 반환
   * @return ColumnCount
   */
  public int jsFunction_GetFixedTopLevelColumnCount()
  {
    CrossTabCellSizer pCross = (CrossTabCellSizer) m_pComp;
    if (pCross == null)
    {
      return -1;
    }
    return pCross.getOriginY();
  }

  /**
   * 페이지 여백 채우기 옵션을 반환합니다.
   * @return 옵션의 String, 다음 중 하나 None, LastHorizontalPage, AllPages
   */
  public String jsFunction_GetFitToRightMargin()
  {
    CrossTabCellSizer pCross = (CrossTabCellSizer) m_pComp;
    if (pCross == null)
    {
      return "";
    }
    String rndOption;

    // Index codes are 0 None, 1 LastHorizontalPage and 2 AllPages, matching SetFitToRightMargin.
    // Any other stored code is reported as "None".
    switch (pCross.getIndex())
    {
    case 0:
      rndOption = "None";
      break;
    case 1:
      rndOption = "LastHorizontalPage";
      break;
    case 2:
      rndOption = "AllPages";
      break;
    default:
      rndOption = "None";
      break;
    }
    return rndOption;
  }

  /**
   * DataObjectInfo의 name 리턴
   * @return 아이템명
   */
  public String jsFunction_GetODIName()
  {
    CrossTabCellSizer pCross = (CrossTabCellSizer) m_pComp;
    if (pCross == null)
      return "";
    return pCross.getLabel();
  }


  /**
   * DataObjectInfo의 dateasetName(key) 리턴
   * @return 아이템명
   */
  public String jsFunction_GetDataSetName()
  {

    CrossTabCellSizer pCross = (CrossTabCellSizer) m_pComp;
    if (pCross == null)
    {
      return "";
    }
    return pCross.getCaption();
  }

  /**
   * A string argument maps to 1 only when it equals "x" ignoring case; any other string maps to 0.
   * Non-strings are converted to int, with -1 when conversion fails, so "X" gives 1, "row" gives 0
   * and 2 gives 2.
   */
  private int ConvertVariantToInt(Object var)
  {

    if (var instanceof String)
    {
      String str = (String)var;
      if (OZ.compareIgnoreCase(str, "x") != 0)
      {
        return 0;
      }
      return 1;
    }
    return OZ.toInt(null, var, -1);
  }


  public void jsFunction_Pivot(Object rowType, int rowDepth, Object colType,
                               int colDepth)
  {
    CrossTabCellSizer pCross = (CrossTabCellSizer) m_pComp;
    if (pCross == null)
    {
      return;
    }
    int nRowType = ConvertVariantToInt(rowType);
    int nColType = ConvertVariantToInt(colType);
    // Both type arguments pass through the same string-or-number conversion before reaching pivot.
    pCross.pivot(nRowType, rowDepth, nColType, colDepth);
  }

  public void jsFunction_RemovePivot(Object type, int depth)
  {
    CrossTabCellSizer pCross = (CrossTabCellSizer) m_pComp;
    if (pCross == null)
    {
      return;
    }
    int nType = ConvertVariantToInt(type);
    pCross.removePivot(nType, depth);
  }

  public String jsFunction_GetLeftBorderThickness()
  {
    CrossTabCellSizer pCross = (CrossTabCellSizer) m_pComp;
    if (pCross == null)
    {
      return "";
    }
    // Thickness getters and setters do not use the same side names. Left reads offsetsB but its
    // setter writes the bottom border, and Bottom reads offsetsC but writes the left border. Check
    // the whole mapping before changing any single side.
    return pCross.getOffsetsB().toString();
  }

  public String jsFunction_GetTopBorderThickness()
  {
    CrossTabCellSizer pCross = (CrossTabCellSizer) m_pComp;
    if (pCross == null)
    {
      return "";
    }
    return pCross.getOffsetsA().toString();
  }

  public String jsFunction_GetRightBorderThickness()
  {
    CrossTabCellSizer pCross = (CrossTabCellSizer) m_pComp;
    if (pCross == null)
    {
      return "";
    }
    return pCross.getOffsetsD().toString();
  }

  public String jsFunction_GetBottomBorderThickness()
  {
    CrossTabCellSizer pCross = (CrossTabCellSizer) m_pComp;
    if (pCross == null)
    {
      return "";
    }
    return pCross.getOffsetsC().toString();
  }

  public void jsFunction_SetLeftBorderThickness(Object val)
  {
    CrossTabCellSizer pCross = (CrossTabCellSizer) m_pComp;
    if (pCross == null)
    {
      return;
    }
    // The Left setter writes setBottomBorder, and the Bottom setter below writes setLeftBorder.
    // Keep this pairing consistent with the getters above.
    pCross.setOffsetsB(ChangeVariantToBorderThick(val));
  }

  public void jsFunction_SetTopBorderThickness(Object val)
  {
    CrossTabCellSizer pCross = (CrossTabCellSizer) m_pComp;
    if (pCross == null)
    {
      return;
    }
    pCross.setOffsetsA(ChangeVariantToBorderThick(val));
  }

  public void jsFunction_SetRightBorderThickness(Object val)
  {
    CrossTabCellSizer pCross = (CrossTabCellSizer) m_pComp;
    if (pCross == null)
    {
      return;
    }

    pCross.setOffsetsD(ChangeVariantToBorderThick(val));

  }

  public void jsFunction_SetBottomBorderThickness(Object val)
  {
    CrossTabCellSizer pCross = (CrossTabCellSizer) m_pComp;
    if (pCross == null)
    {
      return;
    }
    pCross.setOffsetsC(ChangeVariantToBorderThick(val));

  }

  public String jsFunction_GetLeftBorderDash()
  {
    CrossTabCellSizer pCross = (CrossTabCellSizer) m_pComp;
    if (pCross == null)
    {
      return "";
    }
    // Dash patterns are stored as NumberSeriesList values: left in handleB, top in handleA, right
    // in target, bottom in origin. Each getter returns the series in its string form.
    return pCross.getHandleB().toString();
  }

  public String jsFunction_GetTopBorderDash()
  {
    CrossTabCellSizer pCross = (CrossTabCellSizer) m_pComp;
    if (pCross == null)
    {
      return "";
    }
    return pCross.getHandleA().toString();
  }

  public String jsFunction_GetRightBorderDash()
  {
    CrossTabCellSizer pCross = (CrossTabCellSizer) m_pComp;
    if (pCross == null)
    {
      return "";
    }
    return pCross.getHorizontalCellBorder().toString();
  }

  public String jsFunction_GetBottomBorderDash()
  {
    CrossTabCellSizer pCross = (CrossTabCellSizer) m_pComp;
    if (pCross == null)
    {
      return "";
    }
    return pCross.getVerticalCellBorder().toString();
  }

  public void jsFunction_SetLeftBorderDash(String val)
  {
    CrossTabCellSizer pCross = (CrossTabCellSizer) m_pComp;
    if (pCross == null)
    {
      return;
    }
    // The text goes through requireText before it is parsed into a NumberSeriesList.
    val = OZ.requireText(val);
    pCross.setHandleB(new NumberSeriesList(val));
  }

  public void jsFunction_SetTopBorderDash(String val)
  {
    CrossTabCellSizer pCross = (CrossTabCellSizer) m_pComp;
    if (pCross == null)
    {
      return;
    }
    val = OZ.requireText(val);
    pCross.setHandleA(new NumberSeriesList(val));
  }

  public void jsFunction_SetRightBorderDash(String val)
  {
    CrossTabCellSizer pCross = (CrossTabCellSizer) m_pComp;
    if (pCross == null)
    {
      return;
    }

    val = OZ.requireText(val);
    pCross.setHorizontalCellBorder(new NumberSeriesList(val));
  }

  public void jsFunction_SetBottomBorderDash(String val)
  {
    CrossTabCellSizer pCross = (CrossTabCellSizer) m_pComp;
    if (pCross == null)
    {
      return;
    }

    val = OZ.requireText(val);
    pCross.setVerticalCellBorder(new NumberSeriesList(val));
  }


  public double jsFunction_GetLeftBorderDashOffset()
  {
    CrossTabCellSizer pCross = (CrossTabCellSizer) m_pComp;
    if (pCross == null)
    {
      return 0.0;
    }
    // Dash offsets are stored as left scaleY, top scaleX, right offsetY and bottom offsetX.
    // Setters and getters must stay on the same pairs.
    return pCross.getHorizontalCellMargin();
  }

  public double jsFunction_GetTopBorderDashOffset()
  {
    CrossTabCellSizer pCross = (CrossTabCellSizer) m_pComp;
    if (pCross == null)
    {
      return 0.0;
    }
    return pCross.getVerticalCellMargin();

  }

  public double jsFunction_GetRightBorderDashOffset()
  {
    CrossTabCellSizer pCross = (CrossTabCellSizer) m_pComp;
    if (pCross == null)
    {
      return 0.0;
    }
    return pCross.getHorizontalCellPadding();
  }

  public double jsFunction_GetBottomBorderDashOffset()
  {
    CrossTabCellSizer pCross = (CrossTabCellSizer) m_pComp;
    if (pCross == null)
    {
      return 0.0;
    }
    return pCross.getVerticalCellPadding();
  }

  public void jsFunction_SetLeftBorderDashOffset(double val)
  {
    CrossTabCellSizer pCross = (CrossTabCellSizer) m_pComp;
    if (pCross == null)
    {
      return;
    }
    pCross.setHorizontalCellMargin(val);
  }

  public void jsFunction_SetTopBorderDashOffset(double val)
  {

    CrossTabCellSizer pCross = (CrossTabCellSizer) m_pComp;
    if (pCross == null)
    {
      return;
    }
    pCross.setVerticalCellMargin(val);
  }

  public void jsFunction_SetRightBorderDashOffset(double val)
  {
    CrossTabCellSizer pCross = (CrossTabCellSizer) m_pComp;
    if (pCross == null)
    {
      return;
    }
    pCross.setHorizontalCellPadding(val);
  }

  public void jsFunction_SetBottomBorderDashOffset(double val)
  {
    CrossTabCellSizer pCross = (CrossTabCellSizer) m_pComp;
    if (pCross == null)
    {
      return;
    }
    pCross.setVerticalCellPadding(val);
  }

  public String jsFunction_GetBorderType()
  {
    CrossTabCellSizer pCross = (CrossTabCellSizer) m_pComp;
    if (pCross == null)
    {
      return "";
    }
    String str;

    // Depth codes are 0 None, 1 AllPages and 2 ByPage. Unknown codes read back as "None".
    switch (pCross.getBorderMode())
    {
    case 0 :

      str = "None";
      break;
    case 1 :
      str = "AllPages";
      break;
    case 2 :
      str = "ByPage";
      break;
    default :
      str = "None";
      break;
    }
    return str;
  }

  public void jsFunction_SetBorderType(String type)
  {
    CrossTabCellSizer pCross = (CrossTabCellSizer) m_pComp;
    if (pCross == null)
    {
      return;
    }
    String val = OZ.requireText(type);

    // Matching ignores case. An unrecognised name leaves the current depth unchanged.
    if (OZ.compareIgnoreCase(val, "None") == 0)
    {
      pCross.setBorderMode(0);
    }
    else if (OZ.compareIgnoreCase(val, "AllPages") == 0)
    {
      pCross.setBorderMode(1);
    }
    else if (OZ.compareIgnoreCase(val, "ByPage") == 0)
    {
      pCross.setBorderMode(2);
    }
  }

  /**
   * 행열 자동 조정 여부를 설정한다.
   * @param value 행열 자동 조정 여부
   */
  public void jsFunction_SetAutoSize(boolean value)
  {
    CrossTabCellSizer pCross = (CrossTabCellSizer)m_pComp;
    if (pCross == null)
    {
      return;
    }
    pCross.setAutoSize(value);
  }

  /**
   * 행열 자동 조정 여부를 반환한다.
   * @return 행열 자동 조정 여부를 반환한다.
   */
  public boolean jsFunction_IsAutoSize()
  {
    CrossTabCellSizer pCross = (CrossTabCellSizer)m_pComp;
    if (pCross == null)
    {
      return false;
    }
    return pCross.isAutoSize();
  }

  /**
   * 페이지 여백 채우기 옵션을 설정합니다.
   * @param rnd None(빈 공간채움 없음), LastHorizontalPage(가로축 분할된 페이지의 빈 공간채움), AllPages(모든 페이지의 빈 공간채움)
   */
  public void jsFunction_SetFitToRightMargin(String rnd)
  {
    CrossTabCellSizer pCross = (CrossTabCellSizer)m_pComp;
    if (pCross == null)
    {
      return;
    }
    rnd = OZ.requireText(rnd);

    // The return value is discarded, so this call has no effect on the result.
    pCross.getIndex();
    String rndOption = rnd;

    // Unlike SetBorderType, matching here is case-sensitive. "allpages" is ignored and the current
    // index stays as it was.
    if ( "None".equals(rndOption))
    {
      pCross.setIndex(0);
    }
    else if ( "LastHorizontalPage".equals(rndOption) )
    {
      pCross.setIndex(1);
    }
    else if ( "AllPages".equals(rndOption) )
    {
      pCross.setIndex(2);
    }
  }

  /**
   * 좌측 상단 모서리의 반올림을 반환합니다.
   */
  public String jsFunction_GetTopLeftBorderRadius()
  {
    CrossTabCellSizer pCross = (CrossTabCellSizer)m_pComp;
    if (pCross == null)
    {
      return "";
    }
    // The corner radii use offsetsE to H for top-left, top-right, bottom-right and bottom-left, in
    // that order. Each getter is paired with the named corner setter below it.
    return pCross.getBackgroundColour().toString();
  }
  /**
   * 좌측 상단 모서리의 반올림을 설정합니다.
   * @param val 값
   */
  public void jsFunction_SetTopLeftBorderRadius(Object val)
  {
    CrossTabCellSizer pCross = (CrossTabCellSizer)m_pComp;
    if (pCross == null)
    {
      return;
    }
    pCross.setBackgroundColour(ChangeVariantToBorderRadius( val ));
  }
  /**
   * 우측 상단 모서리의 반올림을 반환합니다.
   */
  public String jsFunction_GetTopRightBorderRadius()
  {
    CrossTabCellSizer pCross = (CrossTabCellSizer)m_pComp;
    if (pCross == null)
    {
      return "";
    }
    return pCross.getForegroundColour().toString();
  }
  /**
   * 우측 상단 모서리의 반올림을 설정합니다.
   * @param val 값
   */
  public void jsFunction_SetTopRightBorderRadius(Object val)
  {
    CrossTabCellSizer pCross = (CrossTabCellSizer)m_pComp;
    if (pCross == null)
    {
      return ;
    }
    pCross.setForegroundColour(ChangeVariantToBorderRadius( val ));
  }
  /**
   * 우측 하단 모서리의 반올림을 반환합니다.
   */
  public String jsFunction_GetBottomRightBorderRadius( )
  {
    CrossTabCellSizer pCross = (CrossTabCellSizer)m_pComp;
    if (pCross == null)
    {
      return "";
    }
    return pCross.getBorderColour().toString();
  }
  /**
   * 우측 하단 모서리의 반올림을 설정합니다.
   * @param val 값
   */
  public void jsFunction_SetBottomRightBorderRadius(Object val)
  {
    CrossTabCellSizer pCross = (CrossTabCellSizer)m_pComp;
    if (pCross == null)
    {
      return ;
    }
    pCross.setBorderColour(ChangeVariantToBorderRadius( val ));
  }
  /**
   * 좌측 하단 모서리의 반올림을 반환합니다.
   */
  public String jsFunction_GetBottomLeftBorderRadius()
  {
    CrossTabCellSizer pCross = (CrossTabCellSizer)m_pComp;
    if (pCross == null)
    {
      return "";
    }
    return pCross.getTextColour().toString();
  }
  /**
   * 좌측 하단 모서리의 반올림을 설정합니다.
   * @param val 값
   */
  public void jsFunction_SetBottomLeftBorderRadius(Object val)
  {
    CrossTabCellSizer pCross = (CrossTabCellSizer)m_pComp;
    if (pCross == null)
    {
      return ;
    }
    pCross.setTextColour(ChangeVariantToBorderRadius( val));
  }
}
