/*
 * Exposes script-callable accessors for a DF item by casting the wrapped component m_pComp to
 * LabelBase and reading or writing its fields. Every getter returns an empty string when no
 * component is wrapped, and every setter then returns without effect. The dialogue-flow title,
 * description and navigation message are stored in the component's name, value and format fields.
 * GetType turns the component's numeric type code into a name through ConvertTypeToString.
 */
package oz.client.shape.cmd;

import app.core.OZ;
import oz.client.shape.subitem.LabelBase;

/**
 * <p>Description: DF Item에 대한 기본 속성을 제공한다.</p>
 */
public class OZCDFCompCmd
    extends OZCCompCmd
{
    public OZCDFCompCmd()
    {
    }

    public OZCDFCompCmd(Object shape)
    {
        super(shape);

    }

    /**
     * 콤포넌트 타입을 문자열로 반환한다.
     * @param typeCode 콤포넌트 타입값
     * @return 콤포넌트 타입 문자열
     */
    public String ConvertTypeToString(int typeCode)
    {
        // Codes outside 400 to 405 fall through every branch and keep this empty default, so 406
        // returns "".
        String ret = "";
        if (typeCode == 400)
        {
            ret = "DFStatement";
        }
        else if (typeCode == 401)
        {
            ret = "DFWelcomeStatement";
        }
        else if (typeCode == 402)
        {
            ret = "DFThankyouStatement";
        }
        else if (typeCode == 404)
        {
            ret = "DFCombinedQuestion";
        }
        else if (typeCode == 405)
        {
            ret = "DFRepeatQuestion";
        }
        else if (typeCode == 403)
        {
            ret = "DFGroup";
        }
        return ret;
    }

    /**
     * 타입을 반환한다.
     * @return 타입 ;
     */
    public String jsFunction_GetType()
    {
        // The cast assumes the wrapped shape is a LabelBase; any other non-null type throws
        // ClassCastException here.
        LabelBase pStatementDef = (LabelBase)m_pComp;
        if (pStatementDef == null)
        {
            return "";
        }
        int nType = pStatementDef.getTypeCode();
        // For example, a component with type code 404 yields "DFCombinedQuestion" and one with 403
        // yields "DFGroup".
        return ConvertTypeToString(nType);
    }

    /**
     * Flow Title 반환한다.
     * @return Flow Title
     */
    public String jsFunction_GetDialogueFlowTitle()
    {
        LabelBase pStatementDef = (LabelBase)m_pComp;
        if (pStatementDef == null)
        {
            return "";
        }
        // The title shares the component's name field, so SetDialogueFlowTitle changes what
        // getName returns elsewhere.
        return pStatementDef.getName();
    }

    /**
     * Flow Title 설정한다.
     * @param title FlowTitle
     */
    public void jsFunction_SetDialogueFlowTitle(String title)
    {
        LabelBase pStatementDef = (LabelBase)m_pComp;
        if (pStatementDef == null)
        {
            return;
        }
        title = OZ.requireText(title);
        pStatementDef.setName(title);
    }

    /**
     * 설명을 반환한다.
     * @return 설명
     */
    public String jsFunction_GetDialogueFlowDescription()
    {
        LabelBase pStatementDef = (LabelBase)m_pComp;
        if (pStatementDef == null)
        {
            return "";
        }
        // The description is kept in the component's value field.
        return pStatementDef.getValue();
    }

    /**
     * 설명을 설정한다.
     * @param desc 설명
     */
    public void jsFunction_SetDialogueFlowDescription(String desc)
    {
        LabelBase pStatementDef = (LabelBase)m_pComp;
        if (pStatementDef == null)
        {
            return;
        }
        desc = OZ.requireText(desc);
        pStatementDef.setValue(desc);
    }

    /**
     * 이동 설명을 반환한다.
     * @return 이동 설명
     */
    public String jsFunction_GetDialogueFlowNavigationMessage()
    {
        LabelBase pStatementDef = (LabelBase)m_pComp;
        if (pStatementDef == null)
        {
            return "";
        }
        // The navigation message is kept in the component's format field.
        return pStatementDef.getFormat();
    }

    /**
     * 이동 설명을 설정한다.
     * @param msg 이동 설명
     */
    public void jsFunction_SetDialogueFlowNavigationMessage(String msg)
    {
        LabelBase pStatementDef = (LabelBase)m_pComp;
        if (pStatementDef == null)
        {
            return;
        }
        msg = OZ.requireText(msg);
        pStatementDef.setFormat(msg);
    }
}
