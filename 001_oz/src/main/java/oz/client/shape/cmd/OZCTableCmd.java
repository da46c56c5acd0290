package oz.client.shape.cmd;

import app.core.OZ;
import oz.client.NumberSeriesList;
import app.client.shape.CellShape;
import app.client.shape.ShapeComponent;
import app.client.shape.TableLayout;
import oz.script.builtin.IntValue;

import ozc.org.mozilla.javascript.Scriptable;

/**
 * Report table command object
 */
public class OZCTableCmd extends OZCCompCmd
{
	private static final long serialVersionUID = -8093018681063288443L;
	public OZCTableCmd(Object comp)
	{
		super(comp);		
	}
	
	public OZCTableCmd()
	{
	}
	
	//getter, setter method
	/**
	 * Property: number of data rows of the table
	 */
	public int jsFunction_GetRowCount()//get method
	{
		TableLayout pTable = (TableLayout)m_pComp;				
		if(pTable == null)
			return 0;
		
		// The stored property is read back as an IntValue, while the setter writes it as text. A
		// changed storage type would make this cast fail.
		return ((IntValue)pTable.getProperty("ROWCOUNT")).intValue();
	}
	
	public void jsFunction_SetRowCount(int nRows) //set method
	{
		TableLayout pTable = (TableLayout)m_pComp;		
		if(pTable == null)
			return;
		
		// The count is stored as its decimal text, so 12 becomes "12".
		pTable.setProperty("ROWCOUNT",nRows+"");
	}
	
	
	/**
	 * Property: whether the rows of the table are fixed
	 */
	public boolean jsFunction_IsFixRow()//get method
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return false;
		
		// The stored value is unboxed as a Boolean even though the setter passes "true" or "false"
		// text. A null property would throw on unboxing here.
		return (Boolean)pTable.getProperty("ISFIXFORM");
	}
	public void jsFunction_SetFixRow(boolean bFix)//set method
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return;
		
		if(bFix)
			pTable.setProperty("ISFIXFORM","true");
		else
			pTable.setProperty("ISFIXFORM","false");

	}
	
	/**
	 * Property: whether row numbers are shown
	 */
	public boolean jsFunction_IsShowRowNumber()//get method
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return false;
		
		return (Boolean)pTable.getProperty("SHOWCOUNT");
	}
	public void jsFunction_SetShowRowNumber(boolean bShow)//set method
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return;
		
		// This flag goes through setShowCount rather than through setProperty with text, as the
		// other flags do.
		pTable.setShowCount(bShow);
	}
	
	/**
	 * Property: whether the title line is shown
	 */
	public boolean jsFunction_IsShowTitle()//get method
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return false;
		
		return (Boolean)pTable.getProperty("HAVETITLE");
	}
	public void jsFunction_SetShowTitle(boolean bShow)//set method
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return;

		if(bShow)
			pTable.setProperty("HAVETITLE","true");
		else
			pTable.setProperty("HAVETITLE","false");
	}
	
	/**
	 * Property: whether the title line is fixed
	 */
	public boolean jsFunction_IsFixTitle()//get method
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return false;
		return (Boolean)pTable.getProperty("FIXTITLE");
	}
	public void jsFunction_SetFixTitle(boolean bFix)//set method
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return;

		if(bFix)
			pTable.setProperty("FIXTITLE","true");
		else
			pTable.setProperty("FIXTITLE","false");
	}
	
	/**
	 * Property: whether rows keep an even height when grouping
	 */
	public boolean jsFunction_IsEvenRowsInGrouping()//get method
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return false;
		return (Boolean)pTable.getProperty("EVENHEIGHTATGROUPING");
	}
	public void jsFunction_SetEvenRowsInGrouping(boolean bEven)//set method
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return;

		if(bEven)
			pTable.setProperty("EVENHEIGHTATGROUPING","true");
		else
			pTable.setProperty("EVENHEIGHTATGROUPING","false");
	}
	/**
	 * Property: whether empty labels fill the free space up to the page end
	 */
	public boolean jsFunction_IsEmptyLabelToPageEnd()//get method
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return false;

		return (Boolean)pTable.getProperty("EMPTYLABELTOPAGEEND");
	}
	public void jsFunction_SetEmptyLabelToPageEnd(boolean bFill)//set method
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return;
		
		if(bFill)
			pTable.setProperty("EMPTYLABELTOPAGEEND","true");
		else
			pTable.setProperty("EMPTYLABELTOPAGEEND","false");
	}
	
	
	/**
	 * Property: whether the table keeps a fixed position
	 */
	public boolean jsFunction_IsFixPosition()//get method
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return false;
		return (Boolean)pTable.getProperty("TABLEFIXEDPOS");
	}
	public void jsFunction_SetFixPosition(boolean bFix)//set method
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return;
		
		if(bFix)
			pTable.setProperty("TABLEFIXEDPOS","true");
		else
			pTable.setProperty("TABLEFIXEDPOS","false");	}
	
	
	
	/**
	 * Property: ODI name of the table
	 */
	public String jsFunction_GetODIName()//get method
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return "";
		
		return pTable.getOdiName();
	}

	public void jsFunction_SetODIName(String strODIName)//set method
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return;

		// The name is passed through OZ.requireText before it reaches the table.
		strODIName = OZ.requireText(strODIName);
		pTable.setOdiName(strODIName);
	}
	
	
	/**
	 * Property: dataset name of the table
	 */

	public String jsFunction_GetDataSetName()//get method
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return "";
		
		return pTable.getDataSet();
	}
	public void jsFunction_SetDataSetName(String strDataSet)//set method
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return;
		
		// the dataset name is not applied to the table
		strDataSet = OZ.requireText(strDataSet);
	}
	
	
	/**
	 * Property: whether the table sizes itself automatically
	 */
	
	public boolean jsFunction_IsAutoSize()//get method
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return false;
		return pTable.isAutoSize();
	}
	public void jsFunction_SetAutoSize(boolean bAutoSize)//set method
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return;

		pTable.setAutoSize(bAutoSize);
	}
	
	
	/**
	 * Property: left border thickness
	 */
	
	public String jsFunction_GetLeftBorderThickness()//get method
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return "";
		
		// This calls toString on the getter result, so a null thickness from the table would throw
		// instead of giving the empty string used when there is no table.
		return pTable.getBorderLeft().toString();
	}
	public void jsFunction_SetLeftBorderThickness(Object objVar)//set method
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return;
		
		// Script values can arrive as numbers or strings, so they go through the shared border
		// thickness conversion before reaching the table.
		pTable.setBorderLeft(ChangeVariantToBorderThick(objVar));
	}
	
	
	/**
	 * Property: top border thickness
	 */
	
	public String jsFunction_GetTopBorderThickness()//get method
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return "";
		
		return pTable.getBorderTop().toString();
	}
	public void jsFunction_SetTopBorderThickness(Object objVar)//set method
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return;

		pTable.setBorderTop(ChangeVariantToBorderThick(objVar));
	}
	
	
	/**
	 * Property: right border thickness
	 */

	public String jsFunction_GetRightBorderThickness()//get method
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return "";
		
		return pTable.getBorderRight().toString();
	}
	public void jsFunction_SetRightBorderThickness(Object objVar)//set method
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return;
		
		pTable.setBorderRight(ChangeVariantToBorderThick(objVar));
	}
	
	/**
	 * Property: bottom border thickness
	 */

	
	public String jsFunction_GetBottomBorderThickness()//get method
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return "";
		
		return pTable.getBorderBottom().toString();
	}
	public void jsFunction_SetBottomBorderThickness(Object objVar)//set method
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return;
		
		pTable.setBorderBottom(ChangeVariantToBorderThick(objVar));
	}
	
	/**
	 * Property: left border dash pattern
	 */
	
	public String jsFunction_GetLeftBorderDash()//get method
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return "";
		
		// The dash pattern is returned as the text form of the NumberSeriesList, the same form the
		// setter parses.
		NumberSeriesList numList = pTable.getBorderLeftColor();
		return numList.toString();
	}
	public void jsFunction_SetLeftBorderDash(String strDash)//set method
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return;

			strDash = OZ.requireText(strDash);
			// The setter builds a new NumberSeriesList from the text and replaces the pattern, so
			// it does not edit the old list in place.
			NumberSeriesList numList = new NumberSeriesList(strDash);
			pTable.setBorderLeftColor(numList);
	}
	
	
	
	/**
	 * Property: top border dash pattern
	 */
	
	
	public String jsFunction_GetTopBorderDash()//get method
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return "";
		
		NumberSeriesList numList = pTable.getBorderTopColor();
		return numList.toString();
	}
	public void jsFunction_SetTopBorderDash(String strDash)//set method
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return;
			
		strDash = OZ.requireText(strDash);
		NumberSeriesList numList = new NumberSeriesList(strDash);
		pTable.setBorderTopColor(numList);
	}
	
	
	/**
	 * Property: right border dash pattern
	 */
	
	public String jsFunction_GetRightBorderDash()//get method
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return "";
		
		NumberSeriesList numList = pTable.getBorderRightColor();
		return numList.toString();
	}
	public void jsFunction_SetRightBorderDash(String strDash)//set method
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return;

		strDash = OZ.requireText(strDash);
		NumberSeriesList numList = new NumberSeriesList(strDash);
		pTable.setBorderRightColor(numList);
	}
	
	
	/**
	 * Property: bottom border dash pattern
	 */
	
	public String jsFunction_GetBottomBorderDash()//get method
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return "";
		
		NumberSeriesList numList = pTable.getBorderBottomColor();
		return numList.toString();
	}
	public void jsFunction_SetBottomBorderDash(String strDash)//set method
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return;
			
		strDash = OZ.requireText(strDash);
		NumberSeriesList numList = new NumberSeriesList(strDash);
		pTable.setBorderBottomColor(numList);
	}
	
	/**
	 * Property: left border dash offset
	 */
	
	public double jsFunction_GetLeftBorderDashOffset()//get method
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return 0.0;
		
		return pTable.getMarginLeft();
	}
	public void jsFunction_SetLeftBorderDashOffset(double dOffset)//set method
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return;
			
		pTable.setMarginLeft(dOffset);
	}
	
	
	/**
	 * Property: top border dash offset
	 */
	
	
	public double jsFunction_GetTopBorderDashOffset()//get method
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return 0.0;
		return pTable.getMarginTop();
	}
	public void jsFunction_SetTopBorderDashOffset(double dOffset)//set method
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return;

		pTable.setMarginTop(dOffset);
	}
	
	
	/**
	 * Property: right border dash offset
	 */
	
	public double jsFunction_GetRightBorderDashOffset()//get method
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return 0.0;
		return pTable.getMarginRight();
		
	}
	public void jsFunction_SetRightBorderDashOffset(double dOffset)//set method
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return;

		pTable.setMarginRight(dOffset);
	}
	
	/**
	 * Property: bottom border dash offset
	 */

	
	public double jsFunction_GetBottomBorderDashOffset()//get method
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return 0.0;
		
		return pTable.getMarginBottom();
	}
	public void jsFunction_SetBottomBorderDashOffset(double dOffset)//set method
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return;

		pTable.setMarginBottom(dOffset);
	}

	/**
	 * Property: outer border type ("None", "AllPages" or "ByPage")
	 */	
	
	public String jsFunction_GetBorderType()//get method
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return "";
		
		String strReturn = "";
		// Outer line types 0, 1 and 2 map to "None", "AllPages" and "ByPage". Any other value
		// gives an empty string.
		switch(pTable.getOuterLineType())
		{
		case 0:
			strReturn = "None";
			break;
		case 1:
			strReturn = "AllPages";
			break;
		case 2:
			strReturn = "ByPage";
			break;
		}
		return strReturn;	
	}
	public void jsFunction_SetBorderType(String strType)//set method
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return;
		
		// A null type becomes an empty string so the comparisons do not get null. Text that
		// matches none of the three names, case ignored, leaves the outer line type unchanged.
		if(strType == null)
			strType = "";
		if(OZ.compareIgnoreCase(strType, "None") ==0)
			pTable.setOuterLineType(0);
		else if(OZ.compareIgnoreCase(strType, "AllPages") ==0)
			pTable.setOuterLineType(1);
		else if(OZ.compareIgnoreCase(strType, "ByPage") ==0)
			pTable.setOuterLineType(2);
	}
	
	
	/**
	 * Method: returns the number of title parts in the table.
	 * The context flags are set before the parts are accessed.
	 */	
	public int   jsFunction_GetTableTitleCount()
	{
		// Sets the context flags before reading the cells, so the count and the title lookup by
		// index work on the same flag state.
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return 0;
		
		// The same flag value is written before every access to the title and value parts. If one
		// call site changes it, the counts and the lookups by index can stop agreeing.
		pTable.document.checkEventAllowed(33554458);
		return pTable.getCells().size();
	}
	
	
	/**
	 * Method: returns the number of value parts in the table
	 */	
	public int jsFunction_GetTableValueCount()
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return 0;
		pTable.document.checkEventAllowed(33554458);
		return pTable.getCellGroups().size();
	}
	
	/**
	 * Method: returns the title part at the given index, or null if out of range
	 */	
	public Scriptable   jsFunction_GetTableTitle(int idx)
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return null;
		pTable.document.checkEventAllowed(33554458);
		// Only the upper bound is checked. A negative idx reaches the list get unchanged, and the
		// count call sets the flags again before the list is read.
		if(idx < jsFunction_GetTableTitleCount())
		{
			CellShape pCmd =(CellShape) pTable.getCells().get(idx);
			return pCmd.getScriptObject(true);
		}else
			return null;
	}
	
	/**
	 * Method: returns the value part at the given index, or null if out of range
	 */	
	public Scriptable   jsFunction_GetTableValue(int idx)
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return null;
		pTable.document.checkEventAllowed(33554458);
		// The count comes from getCellGroups, the same list read below, so an index under the
		// count is within that list from above.
		if(idx < jsFunction_GetTableValueCount())
		{
			ShapeComponent pCmd =(ShapeComponent) pTable.getCellGroups().get(idx);
			return pCmd.getScriptObject(true);
		}else
			return null;
	}
	
	/**
	 * Method: removes the value part at the given index
	 */	
	public void   jsFunction_RemoveTableValue(int idx)
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return;
		// The index goes to removeCell with no range check, so the bounds rule for an index is
		// whatever removeCell enforces.
		pTable.document.checkEventAllowed(33554458);
		pTable.removeCell(idx);
	}
	
	/**
	 * Method: returns the empty table row count
	 */	
	public int jsFunction_GetEmptyTableRowCount()//get method
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		// With no table the row count reads as 0, the same as the other count getters.
		if(pTable != null)
			return pTable.getEmptyTableRowCount();
		else
			return 0;
	}
	
	
	/**
	 * Method: sets the empty table row count
	 */	
	public void jsFunction_SetEmptyTableRowCount(int nRows)//set method
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable != null)
			pTable.setEmptyTableRowCount(nRows);
	}
	
	/**
	 * Property: top left border radius
	 */
	
	public String   jsFunction_GetTopLeftBorderRadius()//get method
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return "";

		// The radius is returned as text, and the setter takes any script value through the shared
		// border radius conversion.
		return pTable.getCornerTopLeft().toString();
	}
	public void jsFunction_SetTopLeftBorderRadius(Object objVar)//set method
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return;
			
		pTable.setCornerTopLeft(ChangeVariantToBorderRadius(objVar));
	}
	
	
	/**
	 * Property: top right border radius
	 */
	
	
	public String   jsFunction_GetTopRightBorderRadius()//get method
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return "";
		
		return pTable.getCornerTopRight().toString();
	}
	public void jsFunction_SetTopRightBorderRadius(Object objVar)//set method
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return;

		pTable.setCornerTopRight(ChangeVariantToBorderRadius(objVar));
	}
	
	
	/**
	 * Property: bottom right border radius
	 */
	
	public String jsFunction_GetBottomRightBorderRadius()//get method
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return "";
		
		return pTable.getCornerBottomRight().toString();
		
	}
	public void jsFunction_SetBottomRightBorderRadius(Object objVar)//set method
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return;

		pTable.setCornerBottomRight(ChangeVariantToBorderRadius(objVar));
	}
	
	/**
	 * Property: bottom left border radius
	 */

	
	public String jsFunction_GetBottomLeftBorderRadius()//get method
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return "";
		
		return pTable.getCornerBottomLeft().toString();
		
	}
	public void jsFunction_SetBottomLeftBorderRadius(Object objVar)//set method
	{
		TableLayout pTable =(TableLayout)m_pComp;	
		if(pTable == null)
			return;

		pTable.setCornerBottomLeft(ChangeVariantToBorderRadius(objVar));
	}
	
	
}
