/*
 * Script-callable getters and setters over the component in m_pComp, cast to NumberShape, covering
 * grouping, the minus sign, empty input, digit counts, prefix, suffix and min/max limits. Each
 * method first returns a fixed default when m_pComp is null. Each setter passes its value to the
 * shape and then calls markDirty(false). Min and max travel as strings: empty input is stored as
 * NaN, and a limit that OZ.isInvalidValue rejects reads back as "". The two filter methods run
 * script text through the shape's own formatting or parsing, and the numeric one also clamps to
 * whichever limits are valid.
 */
package oz.client.shape.cmd;

import app.core.IntRef;
import app.core.OZ;
import oz.client.shape.barcode.NumberShape;

/**
 * Oz Viewer Number Filter Component Command Object
 * 
 */
public class OZCNumberFilterCmd extends OZCCompCmd
{
	public OZCNumberFilterCmd() {}
	public OZCNumberFilterCmd(Object e) { super(e); }

	public void jsFunction_SetShowThousandSeparator(boolean value)
	{
		NumberShape pBarcode = (NumberShape) m_pComp;
		if (pBarcode == null) return;
		
		pBarcode.setGrouping(value);
		pBarcode.markDirty(false);
	}

	public boolean jsFunction_IsShowThousandSeparator()
	{
		NumberShape pBarcode = (NumberShape) m_pComp;
		if (pBarcode == null) return false;

		return pBarcode.isGrouping();
	}

	public void jsFunction_SetMinusSignAllowed(boolean value)
	{
		NumberShape pBarcode = (NumberShape) m_pComp;
		if (pBarcode == null) return;

		pBarcode.setNegativeAllowed(value);
		pBarcode.markDirty(false);
	}

	public boolean jsFunction_IsMinusSignAllowed()
	{
		NumberShape pBarcode = (NumberShape) m_pComp;
		if (pBarcode == null) return false;

		return pBarcode.isNegativeAllowed();
	}

	public void jsFunction_SetEmptyAllowed(boolean value)
	{
		NumberShape pBarcode = (NumberShape) m_pComp;
		if (pBarcode == null) return;

		pBarcode.setEmptyAllowed(value);
		pBarcode.markDirty(false);
	}

	public boolean jsFunction_IsEmptyAllowed()
	{
		NumberShape pBarcode = (NumberShape) m_pComp;
		// With no component this reports true, while the other boolean getters here report false.
		if (pBarcode == null) return true;

		return pBarcode.isEmptyAllowed();
	}

	/**
	 * The script's "required scale" is stored as the shape's minimum digit count, with no range
	 * check here.
	 */
	public void jsFunction_SetRequiredScale(int value)
	{
		NumberShape pBarcode = (NumberShape) m_pComp;
		if (pBarcode == null) return;

		pBarcode.setMinDigits(value);
		pBarcode.markDirty(false);
	}

	public int jsFunction_GetRequiredScale()
	{
		NumberShape pBarcode = (NumberShape) m_pComp;
		if (pBarcode == null) return 0;
		
		return pBarcode.getMinDigits();
	}

	/**
	 * The script's "max scale" is stored as the shape's maximum digit count, also unchecked.
	 */
	public void jsFunction_SetMaxScale(int value)
	{
		NumberShape pBarcode = (NumberShape) m_pComp;
		if (pBarcode == null) return;
		
		pBarcode.setMaxDigits(value);
		pBarcode.markDirty(false);
	}

	public int jsFunction_GetMaxScale()
	{
		NumberShape pBarcode = (NumberShape) m_pComp;
		if (pBarcode == null) return 0;
		
		return pBarcode.getMaxDigits();
	}

	public void jsFunction_SetPrefix(String s)
	{
		NumberShape pBarcode = (NumberShape) m_pComp;
		if (pBarcode == null) return;
		
		pBarcode.setPrefix(s);
		pBarcode.markDirty(false);
	}

	public String jsFunction_GetPrefix()
	{
		NumberShape pBarcode = (NumberShape) m_pComp;
		if (pBarcode == null) return "";
		
		return pBarcode.getPrefix();
	}

	public void jsFunction_SetPostfix(String s)
	{
		NumberShape pBarcode = (NumberShape) m_pComp;
		if (pBarcode == null) return;

		pBarcode.setSuffix(s);
		pBarcode.markDirty(false);
	}

	public String jsFunction_GetPostfix()
	{
		NumberShape pBarcode = (NumberShape) m_pComp;
		if (pBarcode == null) return "";
		
		return pBarcode.getSuffix();
	}

	/**
	 * Text passes through up to two steps: formatValue when the shape has limits, then
	 * formatInput. Without a component the result is "".
	 */
	public String jsFunction_GetFilteredText(String sText) 
	{
		NumberShape pBarcode = (NumberShape) m_pComp;
		if (pBarcode == null) return "";
		
		// The cursor index starts at 0 and is local, so any position formatInput writes into it is
		// discarded.
		IntRef pCurIdx = new IntRef(0);
		String sFiltered = sText;
		
		if (pBarcode.hasLimits())
		{
			sFiltered = pBarcode.formatValue(sFiltered);
		}
	
		return pBarcode.formatInput(sFiltered, pCurIdx, true, "", true);
	}

	public double jsFunction_GetFilteredNumber(String sText) 
	{
		NumberShape pBarcode = (NumberShape) m_pComp;
		// NaN is the no-component result, which a script can tell apart from any parsed number.
		if (pBarcode == null) return Double.NaN;
		
		double dVal = pBarcode.parseValue(sText);
	
		if (pBarcode.hasLimits())
		{
			// 최소/최대 범위를 벗어난 값은 경계값으로 맞춘다.
			double dMaxVal = pBarcode.getMaxValue();
			double dMinVal = pBarcode.getMinValue();
			// Each bound is tested on its own, so a valid minimum with an invalid maximum bounds
			// only the low side. Example: with min 0 and max 100, a parsed 150 becomes 100 and -5
			// becomes 0.
			if (!OZ.isInvalidValue(dMinVal) && dMinVal > dVal) dVal = dMinVal ;
			if (!OZ.isInvalidValue(dMaxVal) && dMaxVal < dVal) dVal = dMaxVal ;
		}
	
		return dVal;
	}

	public void jsFunction_SetMaxVal(String val)
	{
		NumberShape pBarcode = (NumberShape) m_pComp;
		if (pBarcode == null) return;
		
		double dVal = Double.NaN;
		if (!OZ.isEmpty(val)) dVal = OZ.toDouble(val);
		
		pBarcode.setMaxValue(dVal);
		pBarcode.markDirty(false);
	}

	public String jsFunction_GetMaxVal() 
	{
		NumberShape pBarcode = (NumberShape) m_pComp;
		if (pBarcode == null) return "";
		
		String str = "";
	
		// OZ.formatDouble produces the text only for a limit that isInvalidValue accepts.
		// Otherwise "" is returned, matching what SetMaxVal stores for empty input.
		if (!OZ.isInvalidValue(pBarcode.getMaxValue()))
		{
			str = OZ.formatDouble(pBarcode.getMaxValue());
		}
	
		return str;
	}

	public void jsFunction_SetMinVal(String val)
	{
		NumberShape pBarcode = (NumberShape) m_pComp;
		if (pBarcode == null) return;
		
		double dVal = Double.NaN;
		if (!OZ.isEmpty(val)) dVal = OZ.toDouble(val);		
		
		pBarcode.setMinValue(dVal);
		pBarcode.markDirty(false);
	}

	public String jsFunction_GetMinVal() 
	{
		NumberShape pBarcode = (NumberShape) m_pComp;
		if (pBarcode == null) return "";
		
		String str = "";
	
		// Same rule as GetMaxVal, applied to the minimum.
		if (!OZ.isInvalidValue(pBarcode.getMinValue()))
		{
			str = OZ.formatDouble(pBarcode.getMinValue());
		}
	
		return str;
	}
}
