package oz.client.shape.cmd;

import app.core.OZ;
import oz.client.shape.subitem.LabelBase;

/**
 * <p>Description: OZCDFStatementCmd DF STATEMENT Item에 대한 동작을 제공한다. </p>
 */
public class OZCDFStatementCmd
	extends OZCDFCompCmd
{
	public OZCDFStatementCmd()
	{
	}

	public OZCDFStatementCmd(Object shape)
	{
		super(shape);
	}

	/**
	 * 활성화 여부를 반환한다
     * @return 활성화 여부
	 */
	public boolean jsFunction_IsEnable()
	{
        LabelBase pStatementDef = (LabelBase)m_pComp;
        if (pStatementDef == null)
        {
            return false;
        }
		return pStatementDef.isEnabled();
	}

	/**
	 * 활성화 여부를 설정한다.
     * @param value 활성화 여부
	 */
	public void jsFunction_SetEnable(boolean value)
	{
        LabelBase pStatementDef = (LabelBase)m_pComp;
        if (pStatementDef == null)
        {
            return;
        }
        // Bits 512 and 256 are set on the flags mask before the enabled state is written, as in
        // the group item. Keep the mask call first.
        pStatementDef.document.checkEventDenied(512 | 256);
		pStatementDef.setEnabled(value);
	}

	/**
	 * 도움말메시지를 반환한다
     * @return 도움말메시지
	 */
    public String jsFunction_GetDialogueFlowHelpMessage()
    {
        LabelBase pStatementDef = (LabelBase)m_pComp;
        if (pStatementDef == null)
        {
            return "";
        }
        // The help message uses the label field, separate from the base class's name, value and
        // format.
        return pStatementDef.getLabel();
    }

	/**
	 * 도움말메시지를 설정한다
     * @param msg 메시지
	 */
    public void jsFunction_SetDialogueFlowHelpMessage(String msg)
    {
        LabelBase pStatementDef = (LabelBase)m_pComp;
        if (pStatementDef == null)
        {
            return;
        }
        msg = OZ.requireText(msg);
        pStatementDef.setLabel(msg);
    }
}
