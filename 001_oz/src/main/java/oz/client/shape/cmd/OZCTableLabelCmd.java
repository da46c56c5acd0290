/*
 * Exposes a table label shape to scripts as paired getters and setters. Each one casts the wrapped
 * component to ControlShape and returns a default (empty string, false or 0) when no component is
 * wrapped. Otherwise it calls the document's checkEventAllowed before it reads or writes the
 * shape. The label and flag properties pass one event code, and the two grouping counts pass
 * another.
 */
package oz.client.shape.cmd;

import app.core.OZ;
import app.client.shape.ControlShape;

public class OZCTableLabelCmd extends OZCOneCmd
{
	public OZCTableLabelCmd(Object comp)
	{
		super(comp);		
	}
	
	public OZCTableLabelCmd()
	{
	}
	
	
	/**
	 * Property: prior label; an empty value is reported as "Root"
	 */
	@Override
	public String jsFunction_GetPriorLabel()//get method
	{
		ControlShape pCmd = (ControlShape)m_pComp;
		if(pCmd == null)
			return "";
		pCmd.document.checkEventAllowed(24);		
		String sg = pCmd.getPriorLabelName();
		// An empty prior label name is reported to scripts as "Root", so a label with no prior
		// label reads back as "Root" and never as "".
		if(sg.isEmpty())
			sg = "Root";
		return sg;
	}
	
	@Override
	public void jsFunction_SetPriorLabel(String strLabel)//set method
	{
		ControlShape pCmd = (ControlShape)m_pComp;
		if(pCmd == null)
			return;
		strLabel = OZ.requireText(strLabel);
		
		pCmd.document.checkEventAllowed(24);
		// This reverses the getter's mapping: an exact, case-sensitive "Root" is stored as an
		// empty name. Setting "Root" therefore stores "", and a later get returns "Root" again.
		if(strLabel.equals("Root"))
			strLabel = "";
		
		pCmd.setPriorLabelName(strLabel);
	}	
	
	
	/**
	 * Property: grouping
	 */
	
	public boolean jsFunction_IsGrouping()//get method
	{
		ControlShape pCmd = (ControlShape)m_pComp;
		if(pCmd == null)
			return false;
		pCmd.document.checkEventAllowed(24);
		return pCmd.isHidden2();
	}
	public void jsFunction_SetGrouping(boolean bGroup)//set method
	{
		ControlShape pCmd = (ControlShape)m_pComp;
		if(pCmd == null)
			return;
		pCmd.document.checkEventAllowed(24);
		
		pCmd.setHidden3(bGroup);		
	}
	
	/**
	 * Property: automatic split
	 */
	public boolean jsFunction_IsAutoSplit()//get method
	{
		ControlShape pCmd = (ControlShape)m_pComp;
		if(pCmd == null)
			return false;
		pCmd.document.checkEventAllowed(24);
		// Auto split is kept in the shape's checked flag, which the setter below writes.
		return pCmd.isChecked();
	}
	public void jsFunction_SetAutoSplit(boolean bAutoSplit)//set method
	{
		ControlShape pCmd = (ControlShape)m_pComp;
		if(pCmd == null)
			return;
		
		pCmd.document.checkEventAllowed(24);
		
		pCmd.setChecked(bAutoSplit);
	}
	
	/**
	 * Property: right grouping count
	 */
	public int jsFunction_GetRightGroupingCount()//get method
	{
		ControlShape pCmd = (ControlShape)m_pComp;
		if(pCmd == null)
			return 0;
				
		pCmd.document.checkEventAllowed(33554434);
		// The right grouping count is stored as the shape's index, shared with
		// SetRightGroupingCount.
		return pCmd.getIndex();
	}
	public void jsFunction_SetRightGroupingCount(int nCount)//set method
	{
		ControlShape pCmd = (ControlShape)m_pComp;
		if(pCmd == null)
			return;
		pCmd.document.checkEventAllowed(33554434);
		
		pCmd.setIndex(nCount);
	}
	
	/**
	 * Property: left grouping count
	 */
	public int jsFunction_GetLeftGroupingCount()//get method
	{
		ControlShape pCmd = (ControlShape)m_pComp;
		if(pCmd == null)
			return 0;
				
		pCmd.document.checkEventAllowed(33554434);
		// The left grouping count is held in count3, read here and written by the setter below.
		return pCmd.getCount3();
	}
	public void jsFunction_SetLeftGroupingCount(int nCount)//set method
	{
		ControlShape pCmd = (ControlShape)m_pComp;
		if(pCmd == null)
			return;
				
		pCmd.document.checkEventAllowed(33554434);
		
		pCmd.setCount3(nCount);
	}
}
