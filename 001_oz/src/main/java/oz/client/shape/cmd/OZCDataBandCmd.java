package oz.client.shape.cmd;

import app.core.BarcodeException;
import app.core.OZ;
import app.core.ObjectList;
import app.client.shape.BaseBand;
import app.client.shape.DataSourceHandle;
import app.client.shape.GroupingFieldShape;

public class OZCDataBandCmd
  extends OZCBandCmd
{
  public OZCDataBandCmd(Object shape)
  {
    super(shape);
  }

  public OZCDataBandCmd()
  {
  }

  /**
   * Finds the data owner for the band from its type code. For 76, 5 and 7 the owner comes from the
   * parent band found by name. For 21 it comes from the named band, which is looked up again among
   * the layout bands if findBand misses. Every other type returns null.
   */
  protected DataSourceHandle  _getTargetDataOwner()
  {
    BaseBand pDataBand = (BaseBand)m_pComp;
    if (pDataBand == null) return null;

    BaseBand pGroupBand;
    String nameBand = pDataBand.getParentName();
    switch (pDataBand.getTypeCode())
    {
      case 76:
        pGroupBand = pDataBand.findLayoutOwner().findBand(pDataBand.getParentName());
        // No null check is made on the parent band here. A missing parent causes a
        // NullPointerException rather than a null return.
        return pGroupBand.getDataHandle();

      case 5:
      case 7:
        return pDataBand.findLayoutOwner().findBand(pDataBand.getParentName()).getDataHandle();

      case 21:
        try
        {
          BaseBand pRefer = pDataBand.findLayoutOwner().findBand(nameBand);
          if (pRefer == null)
          {
            pRefer = pDataBand.findLayoutOwner().findInShapes(nameBand);
          }

          // If both lookups miss, this throws NullPointerException, which the BarcodeException
          // handler does not catch.
          return pRefer.getDataHandle();
        }
        catch (BarcodeException barcodeException)
        {
        }
    } // end of switch
    return null;
  }

  /**
   * Only type code 76 has a grouping parent. Every other type, and a null component, gives null.
   */
  protected GroupingFieldShape _getGroupBand()
  {
    BaseBand pDataBand = (BaseBand)m_pComp;
    GroupingFieldShape pagemaster = null;
    if (pDataBand != null && pDataBand.getTypeCode() == 76)
    {
      pagemaster = (GroupingFieldShape)
          pDataBand.findLayoutOwner().findBand(pDataBand.getParentName());
    }
    return pagemaster;
  }

  /**
   * Master 명을 반환한다.
   * @return 빈 문자열
   */
  public String jsFunction_GetMasterName()
  {
    return "";
  }

  /**
   * Master 명을 설정한다. (동작 없음)
   * @param name MasterName
   */
  public void jsFunction_SetMasterName(String name)
  {
  }

  /**
   * SubBand 카운트를 반환한다.
   * @return SubBand Count
   */
  public int jsFunction_GetSubBandCount()
  {

    BaseBand pBand = (BaseBand)m_pComp;
    if (pBand == null)
    {
      return 0;
    }

    ObjectList pList = pBand.getDataList();
    if (pList != null)
    {
      return pList.size();
    }
    return 0;
  }

  /**
   * SubBand 카운트를 설정한다.
   * @param nSubBand SubBandCount
   */
  public void jsFunction_SetSubBandCount(int nSubBand)
  {

    BaseBand pBand = (BaseBand)m_pComp;
    if (pBand == null)
    {
      return;
    }

    // No null check is made on the data list here, unlike the count getter, which treats a null
    // list as 0.
    pBand.getDataList().setSize(nSubBand);

  }

  /**
   * DataObjectInstance의 name 리턴
   * @return ODIName
   */
  public String jsFunction_GetODIName()
  {

    DataSourceHandle dataSource = _getTargetDataOwner();
    if (dataSource == null)
      return "";

    return dataSource.getDescription();
  }

  /**
   * DataObjectInstance의 name 설정. (동작 없음)
   */
  public void jsFunction_SetODIName(String comname)
  {
  }

  /**
   * DataObjectInstance의 dateasetName(key) 리턴
   * @return datasetName
   */
  public String jsFunction_GetDataSetName()
  {

    DataSourceHandle dataSource = _getTargetDataOwner();
    if (dataSource == null)
      return "";
    return dataSource.getKey();
  }

  /**
   * DataObjectInstance의 dateasetName(key) 설정. (동작 없음)
   */
  public void jsFunction_SetDataSetName(String dsname)
  {
  }

  /**
   * GroupingFieldShape의 fieldlist 리턴
   * @return fieldlist
   */
  public String jsFunction_GetGroupingFieldName()
  {

    GroupingFieldShape pBand = _getGroupBand();
    if (pBand == null)
    {
      return "";
    }
    return pBand.joinFieldList();
  }

  /**
   * GroupingFieldShape의 fieldlist 설정
   * @param flist fieldlist
   */
  public void jsFunction_SetGroupingFieldName(String flist)
  {
    GroupingFieldShape pBand = _getGroupBand();
    if (pBand == null)
    {
      return;
    }
    String flists = OZ.requireText(flist);

    // Flag 8 is set before each grouping field, sort order or sort state change. All three setters
    // do this in the same order.
    pBand.document.checkEventAllowed(8);
    pBand.setFieldList(flists);
  }

  /**
   * GroupingFieldShape의 SortOption 리턴
   * @return sortoption String
   */
  public String jsFunction_GetGroupingFieldSortOrder()
  {
    GroupingFieldShape pBand = _getGroupBand();
    if (pBand == null)
    {
      return "";
    }
    return pBand.joinSortOptions();
  }

  /**
   * GroupingFieldShape의 SortOption 설정
   * @param orderSet sortoption String
   */
  public void jsFunction_SetGroupingFieldSortOrder(String orderSet )
  {
    GroupingFieldShape pBand = _getGroupBand();
    if (pBand == null)
    {
      return;
    }

    orderSet = OZ.requireText(orderSet);
    pBand.document.checkEventAllowed(8);
    pBand.setSortOptions(orderSet);
  }

  /**
   * GroupingFieldShape의 SortState 리턴
   * @return SortState String
   */
  public String jsFunction_GetGroupingFieldSortOption()
  {
    GroupingFieldShape pBand = _getGroupBand();
    if (pBand == null)
    {
      return "";
    }
    return pBand.joinSortStates();
  }

  /**
   * GroupingFieldShape의 SortState 설정
   * @param sortSet SortState string
   */
  public void jsFunction_SetGroupingFieldSortOption(String sortSet)
  {
    GroupingFieldShape pBand = _getGroupBand();
    if (pBand == null)
    {
      return;
    }

    sortSet = OZ.requireText(sortSet);
    pBand.document.checkEventAllowed(8);
    pBand.setSortStates(sortSet);
  }

  public boolean jsFunction_IsFixPriorGroupHeader()
  {
    return false;
  }

  public void jsFunction_SetFixPriorGroupHeader(boolean val)
  {
  }

  public boolean jsFunction_IsFixMaster()
  {
    return false;
  }

  public void jsFunction_SetFixMaster(boolean val)
  {
  }

  /**
   * 여러 페이지 출력시 MasterHeader를 반복해서 출력할지에 대한 여부 반환
   * @return 항상 false
   */
  public boolean jsFunction_IsFixTitle()
  {
    return false;
  }

  /**
   * 여러 페이지 출력시 MasterHeader를 반복해서 출력할지에 대한 여부 설정 (동작 없음)
   * @param val 반복출력할지의 true/false 값
   */
  public void jsFunction_SetFixTitle(boolean val)
  {
  }

  /**
   * 아무런 데이터도 갖지 않아도 그려지는 데이터밴드 여부 반환. 즉, 데이터밴드의 Header/Footer가 그려지는지의 여부 반환
   * @return DataBand 가 Header(or Footer )를 갖는지에 대한 true/false 값 반환.
   */
  public boolean jsFunction_IsEmptyDataBand()
  {
    BaseBand pBand = (BaseBand) m_pComp;
    if (pBand == null)
    {
      return false;
    }
    // An empty data band is reported from the header-enabled state of the band.
    return pBand.isHeaderEnabled();
  }

  /**
   * SQL 문의 where문의 Field들간에 상하관계 정렬 리턴
   * @return 빈 문자열
   */
  public String jsFunction_GetBindingOrderList()
  {
    return "";
  }

  /**
   * SQL 문의 where문의 Field들간에 상하관계 정렬 설정 (동작 없음)
   * @param list Where문의 Field들간의 정렬
   */
  public void jsFunction_SetBindingOrderList(String list)
  {
  }
}
