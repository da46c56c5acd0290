/*
 * Script accessors for the step, maximum and minimum of the NumericUpDownShape in m_pComp. Getters
 * return 0 when there is no component, and setters then do nothing. The step setter calls
 * markDirty(true). The min and max setters pass the same extra flag value to the two-argument
 * markDirty.
 */
package oz.client.shape.cmd;

import app.client.shape.NumericUpDownShape;

/**
 * Oz Viewer Numeric Up-Down Component Command Object
 * 
 */
public class OZCNumericUpDownCmd extends OZCOneICCmd
{
	public OZCNumericUpDownCmd() {}
	public OZCNumericUpDownCmd(Object e) { super(e); }	
	/**
	 * "Increment" in scripts maps onto the shape's step.
	 */
	public double  jsFunction_GetIncrement()
	{
		NumericUpDownShape pNud = (NumericUpDownShape)m_pComp;
		if ( pNud == null )return 0;		
		return pNud.getStep();
	}

	public void  jsFunction_SetIncrement(double val)
	{
		NumericUpDownShape pNud = (NumericUpDownShape)m_pComp;
		if (pNud == null) return;		
		pNud.setStep(val);
		pNud.markDirty(true);
	}

	/**
	 * Reads the maximum through getMax().
	 */
	public double  jsFunction_GetMaxVal()
	{
		NumericUpDownShape pNud = (NumericUpDownShape)m_pComp;
		if ( pNud == null )return 0;		
		return pNud.getMax();
	}


	public void  jsFunction_SetMaxVal(double val)
	{
		NumericUpDownShape pNud = (NumericUpDownShape)m_pComp;
		if (pNud == null) return;		
		pNud.setMax(val);
		// SetMinVal uses the same markDirty arguments, so both bounds refresh the shape the same
		// way.
		pNud.markDirty(true, 65552);
		
	}

	/**
	 * Reads the minimum through getMin().
	 */
	public double  jsFunction_GetMinVal()
	{
		NumericUpDownShape pNud = (NumericUpDownShape)m_pComp;
		if ( pNud == null )return 0;		
		return pNud.getMin();
	}


	public void  jsFunction_SetMinVal(double val)
	{
		NumericUpDownShape pNud = (NumericUpDownShape)m_pComp;		
		if (pNud == null) return;		
		pNud.setMin(val);
		pNud.markDirty(true, 65552);
		
	}

}
