/*
 * Exposes a signature-pad component to scripts through jsFunction_ methods, each of which casts
 * the inherited m_pComp to ImageShape and reads or writes one of its properties. Most properties
 * live in ImageShape fields whose accessor names differ from the script name: the image format is
 * kept in the dpi slot, pen thickness in the scale factor, and input modes in margin and padding
 * values. Script-facing names are mapped to integer codes on write and back on read. Most setters
 * first pass an event mask to the owning document's check method, then store the value, then call
 * markDirty. Several methods take a slot argument that document.toIntValue and document.isSet turn
 * into a primary-or-secondary choice. Two methods build JSON from the recorded data held in the
 * shape's second label.
 */
package oz.client.shape.cmd;

import app.core.OZ;
import app.core.ObjectList;
import app.core.StringRef;
import oz.cframework.cp.io.Environment;
import oz.b.writer.BufferCommand;
import oz.b.writer.RenderBase;
import oz.client.canvas.BaseCanvas;
import oz.client.shape.barcode.LabelShape;
import app.client.shape.ImageShape;
import app.client.shape.SignJsonWriter;
import app.client.shape.SignPadShape;
import app.client.shape.TextFieldShape;
import oz.util.TextBuffer;
import oz.util.form.AttributeMap;
import oz.util.form.AttributeValue;
import oz.util.form.FormNode;
import oz.util.form.FormParser;

import ozc.org.mozilla.javascript.Scriptable;

/**
 * Script wrapper around a single ImageShape. When no component is attached, each getter returns a
 * neutral value (false, 0, 0.0, "", "{}" or null) and each setter returns without doing anything.
 */
public class OZCSignPadCmd extends OZCOneICCmd {

    /**
     * Delegates to IsRecorded, so both script names always give the same answer.
     */
    public boolean jsFunction_IsSigned() { return jsFunction_IsRecorded(); }
    public OZCSignPadCmd() { super(); }

    /**
     * A pad counts as recorded once its second label holds any text. A missing component reads as
     * not recorded.
     */
    public boolean jsFunction_IsRecorded()
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return false;
        }

        return !pComp.getLabel2().isEmpty();
    }

    public OZCSignPadCmd(Object pParam)
    {
        super(pParam);
    }

    /**
     * The shape's width is cast to int, which drops any fraction: a width of 120.7 is returned as
     * 120.
     */
    public int jsFunction_GetSignImageWidth()
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return 0;
        }

        return (int) pComp.getWidth();
    }

    /**
     * The document check runs before the new width is stored, and markDirty(true) follows the
     * change. The height setter below uses the same mask and order.
     */
    public void jsFunction_SetSignImageWidth( int nWidth )
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return;
        }

        pComp.document.checkEventAllowed(33554458);
        pComp.setWidth(nWidth);
        pComp.markDirty(true);
    }

    public int jsFunction_GetSignImageHeight()
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return 0;
        }

        return (int) pComp.getHeight();
    }

    public void jsFunction_SetSignImageHeight( int nHeight )
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return;
        }

        pComp.document.checkEventAllowed(33554458);
        pComp.setHeight(nHeight);
        pComp.markDirty(true);
    }

    /**
     * The output format is stored as an int in the dpi slot. The hex cases equal the decimal codes
     * the setter writes (0x200 = 512, 0x11 = 17, 0x12 = 18), so a format that was set reads back
     * under the same name. Any other code returns "".
     */
    public String jsFunction_GetSignImageFormat()
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return "";
        }

        switch( pComp.getDpi() )
        {
            case 1: return "PNG_1bit";
            case 2: return "PNG_8bit";
            case 4: return "PNG_24bit";
            case 261: return "PNG_32bit";
            case 0x200: return "SIGN_DATA";
            case 0x11: return "BMP_1bit";
            case 0x12: return "BMP_8bit";
            default: return "";
        }
    }

    /**
     * Names are tried in order and the first match wins. An unrecognised name leaves nFormat at 0,
     * which is still stored. The getter then reports that 0 as "".
     */
    public void jsFunction_SetSignImageFormat( String strFormat )
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return;
        }

        pComp.document.checkEventAllowed(33554458);
        strFormat = OZ.requireText(strFormat);

        int nFormat = 0;

        if( OZ.compareIgnoreCase(strFormat, "PNG_1bit") == 0) {
            nFormat = 1;
        }
        else if( OZ.compareIgnoreCase(strFormat, "PNG_8bit") == 0) {
            nFormat = 2;
        }
        else if( OZ.compareIgnoreCase(strFormat, "PNG_24bit") == 0) {
            nFormat = 4;
        }
        else if( OZ.compareIgnoreCase(strFormat, "PNG_32bit") == 0) {
            nFormat = 261;
        }
        else if( OZ.compareIgnoreCase(strFormat, "SIGN_DATA") == 0) {
            nFormat = 512;
        }
        else if( OZ.compareIgnoreCase(strFormat, "BMP_1bit") == 0) {
            nFormat = 17;
        }
        else if( OZ.compareIgnoreCase(strFormat, "BMP_8bit") == 0) {
            nFormat = 18;
        }

        pComp.setDpi( nFormat );
        pComp.markDirty(false);
    }

    /**
     * Pen thickness is kept in the shape's scale factor.
     */
    public double jsFunction_GetSignPenThickness()
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return 0.0;
        }

        return pComp.getScaleFactor();
    }

    /**
     * The document check runs even when the value is rejected.
     */
    public void jsFunction_SetSignPenThickness( double dThickness )
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return;
        }

        pComp.document.checkEventAllowed(33554458);

        // Zero or negative thickness is ignored and the old value stays. Only an accepted value
        // triggers markDirty, which is called with the extra argument 196624.
        if( dThickness > 0.0 ) {
            pComp.setScaleFactor(dThickness);
            pComp.markDirty(true, 196624);
        }
    }

    /**
     * The stored int colour is turned into text by BaseCanvas.formatRgb.
     */
    public String jsFunction_GetSignPenColor()
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return "";
        }

        int nColor = pComp.getSignColor();
        return BaseCanvas.formatRgb(nColor);
    }

    public void jsFunction_SetSignPenColor( String strColor )
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return;
        }

        pComp.document.checkEventAllowed(33554458);

        strColor = OZ.requireText(strColor);
        int nColor = BaseCanvas.parseHexColor(strColor);

        pComp.setRotation(nColor);
        pComp.markDirty(true);
    }

    /**
     * The four click-margin properties map directly onto the shape's left, top, right and bottom
     * margins, with no conversion in either direction.
     */
    public double jsFunction_GetLeftClickMargin()
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return 0.0;
        }

        return pComp.getLeftMargin();
    }

    /**
     * Same mask, store, markDirty(true) sequence as the other margin setters. The margin value is
     * passed through unchanged, with no range check here.
     */
    public void jsFunction_SetLeftClickMargin( double dMargin )
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return;
        }

        pComp.document.checkEventAllowed(33554458);
        pComp.setLeftMargin(dMargin);
        pComp.markDirty(true);
    }

    public double jsFunction_GetTopClickMargin()
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return 0.0;
        }

        return pComp.getTopMargin();
    }

    public void jsFunction_SetTopClickMargin( double dMargin )
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return;
        }

        pComp.document.checkEventAllowed(33554458);
        pComp.setTopMargin(dMargin);
        pComp.markDirty(true);
    }

    public double jsFunction_GetRightClickMargin()
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return 0.0;
        }

        return pComp.getRightMargin();
    }

    public void jsFunction_SetRightClickMargin( double dMargin )
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return;
        }

        pComp.document.checkEventAllowed(33554458);
        pComp.setRightMargin(dMargin);
        pComp.markDirty(true);
    }

    public double jsFunction_GetBottomClickMargin()
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return 0.0;
        }

        return pComp.getBottomMargin();
    }

    public void jsFunction_SetBottomClickMargin( double dMargin )
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return;
        }

        pComp.document.checkEventAllowed(33554458);
        pComp.setBottomMargin(dMargin);
        pComp.markDirty(true);
    }

    /**
     * The signed value is the shape's primary name.
     */
    public String jsFunction_GetSignedValue()
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return "";
        }

        return pComp.getPrimaryName();
    }

    public void jsFunction_SetSignedValue( String strValue )
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return;
        }

        // Signed and unsigned values are checked against event bit 2048, not the mask the
        // geometry setters use.
        pComp.document.checkEventDenied( 2048 );

        // markDirty(false) here, unlike the geometry setters, which pass true.
        pComp.setPrimaryName( OZ.requireText(strValue) );
        pComp.markDirty(false);
    }

    /**
     * The unsigned value is the shape's secondary name. It is checked against the same denied bit
     * as the signed value.
     */
    public String jsFunction_GetUnSignedValue()
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return "";
        }

        return pComp.getSecondaryName();
    }

    public void jsFunction_SetUnSignedValue( String strValue )
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return;
        }

        pComp.document.checkEventDenied( 2048 );

        pComp.setSecondaryName( OZ.requireText(strValue) );
        pComp.markDirty(false);
    }

    /**
     * The group name is stored as the shape's signer info, which is also what GetSignPads tests
     * before listing group members.
     */
    public String jsFunction_GetGroupName()
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return "";
        }

        return pComp.getSignerInfo();
    }

    /**
     * getGroup is read both before and after the signer info changes. This lets the group the
     * shape leaves and the group it joins each clear their cache; either may be null and is then
     * skipped.
     */
    public void jsFunction_SetGroupName( String strValue )
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return;
        }

        pComp.document.checkEventAllowed(100667450);

        SignPadShape pOld = pComp.getGroup();
        if( pOld != null ) {
            pOld.clearCache();
        }

        pComp.setSignerInfo( OZ.requireText(strValue) );

        SignPadShape pNew = pComp.getGroup();
        if( pNew != null ) {
            pNew.clearCache();
        }

        pComp.markDirty(false);
    }

    /**
     * This setter uses checkEventDenied with 768. A style other than Flat or Standard leaves the
     * draw mode unchanged, but markDirty(true) still runs.
     */
    public void jsFunction_SetFlatStyle( String strStyle )
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return;
        }

        pComp.document.checkEventDenied( 768 );

        if( OZ.compareIgnoreCase(strStyle, "Flat") == 0) {
            pComp.setDrawMode( 0 );
        }
        else if( OZ.compareIgnoreCase(strStyle, "Standard") == 0) {
            pComp.setDrawMode( 1 );
        }

        pComp.markDirty(true);
    }

    /**
     * Draw mode 0 is Flat and 1 is Standard. Any other stored mode reads as "".
     */
    public String jsFunction_GetFlatStyle()
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return "";
        }

        switch( pComp.getDrawMode() )
        {
            case 0: return "Flat";
            case 1: return "Standard";
            default: return "";
        }
    }
    
    /**
     * Returns the recorded strokes as JSON, or "{}" when there is no component, the data is not in
     * the ozvp form, parsing yields no command, or the sub-command's mode is negative. Both prefix
     * tests need more than 16 characters, so a bare prefix with nothing after it is not unwrapped.
     */
    public String jsFunction_GetSignJSON()
    {
    	ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return "{}";
        }

        String strData = pComp.getLabel2();
        // An ozvs wrapper is replaced by the text ImageShape.extractSignInfo pulls out of it, but
        // only when that text is non-empty. Otherwise the original string goes on to the ozvp test
        // unchanged.
        if( strData.length() > 16 && strData.substring(0, 16).equals("data:image/ozvs;") )
        {
        	String str = ImageShape.extractSignInfo(strData);
        	if( !OZ.isNullOrEmptyText(str) ) {
        		strData = str;
        	}
        }

        if( strData.length() > 16 && strData.substring(0, 16).equals("data:image/ozvp;") )
        {
        	StringRef strNone = new StringRef("");
        	BufferCommand pCommand = ImageShape.parseData(strData, strNone);
        	// A command with no sub-command is accepted. If a sub-command is present, its mode
        	// must be zero or more.
        	if( pCommand != null && (pCommand.getSubCommand() == null || pCommand.getSubCommand().getMode() >= 0) )
        	{
        		TextBuffer sb = new TextBuffer();

            	// The header is written by hand. For a 300 by 100 pad it starts as
            	// {"width":300,"height":100, and the writer then appends the stroke data to the
            	// same buffer.
            	sb.append("{");
            	sb.append("\"width\":"); sb.appendInt(pComp.getSignImageWidth());
            	sb.append(",\"height\":"); sb.appendInt(pComp.getSignImageHeight());

    	        // The meta text from ImageShape.parseFrameId is appended without quoting, so it
    	        // lands in the output exactly as parsed from the data.
    	        String strMeta = ImageShape.parseFrameId(strData);
    	        if( !OZ.isNullOrEmpty( strMeta ) )
    	        {
    	        	sb.append(",\"meta\":"); sb.append(strMeta);
    	        }

    	        // Without a sub-command the writer is given a line width of 0.
    	        float fThickness = 0.0f;
    	        if( pCommand.getSubCommand() != null )
    	        {
    	        	fThickness = pCommand.getSubCommand().getLineWidth();
    	        }

    	    	// The writer shares the buffer sb with the header, so its output sits between the
    	    	// header fields and the closing brace appended afterwards.
    	    	SignJsonWriter gen = new SignJsonWriter(sb, fThickness, (float)pComp.getSignImageWidth(), (float)pComp.getSignImageHeight());

    	        gen.setPretty(false);
    	        // Every command in the buffer is walked into the writer. finish must run after the
    	        // walk and before the closing brace so the writer's output is complete.
    	        RenderBase.walkCommands( pCommand.buffer, gen );
    	        gen.finish();

    	        sb.appendChar('}');
            	return sb.toString();
        	}
        }

        return "{}";
    }

    /**
     * Maps the stored pad type to a name: 1 to 5 have names, and 0 or any other value reads as
     * "Default".
     */
    public String jsFunction_GetSignPadType( Object pSlotParam )
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return "";
        }

        int nSlotIndex = pComp.document.toIntValue(pSlotParam);
        boolean bPrimary = pComp.document.isSet(nSlotIndex);
        
        switch( pComp.getSignPadType() )
        {
            case 1: return "Keypad";
            case 2: return "Direct";
            case 3: return "Zoom";
            case 4: return "Dialog";
            case 5: return "External";
            default: return "Default";
        }
    }

    /**
     * An unrecognised name leaves nType at -1. In that case nothing is stored and markDirty is not
     * called.
     */
    public void jsFunction_SetSignPadType( String strId, Object pSlotParam )
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return;
        }

        pComp.document.checkEventAllowed(100667418);

        int nSlotIndex = pComp.document.toIntValue(pSlotParam);
        boolean bPrimary = pComp.document.isSet(nSlotIndex);
        
        int nType = -1;

        strId = OZ.requireText(strId);

        if( OZ.compareIgnoreCase(strId, "Default") == 0) {
            nType = 0;
        }
        else if( OZ.compareIgnoreCase(strId, "Keypad") == 0) {
            nType = 1;
        }
        else if( OZ.compareIgnoreCase(strId, "Direct") == 0) {
            nType = 2;
        }
        else if( OZ.compareIgnoreCase(strId, "Zoom") == 0) {
            nType = 3;
        }
        else if( OZ.compareIgnoreCase(strId, "Dialog") == 0) {
            nType = 4;
        }
        else if( OZ.compareIgnoreCase(strId, "External") == 0) {
            nType = 5;
        }
        
        if( nType != -1 )
        {
            pComp.setSignPadType( nType );
            pComp.markDirty(false);
        }
    }

    /**
     * The slot argument picks which field is read: a set slot reads the primary view type,
     * otherwise the second view type. Unknown codes read as "Default", the same as 0.
     */
    public String jsFunction_GetSignPadViewType( Object pSlotParam )
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return "";
        }

        int nSlotIndex = pComp.document.toIntValue(pSlotParam);
        boolean bPrimary = pComp.document.isSet(nSlotIndex);

        int nViewType = 0;
        if( bPrimary ) {
            nViewType = pComp.getViewType();
        } else {
            nViewType = pComp.getViewType2();
        }

        switch( nViewType )
        {
            case 0: return "Default";
            case 1: return "KeepRatio";
            case 2: return "FitToFrame";
            case 3: return "Scrollable";
            case 4: return "FitToFrameAndKeepRatio";
            case 5: return "KeepRatioAndFitToFrame";
            case 6: return "FitToFrameVerticalAlign";
            default: return "Default";
        }
    }

    /**
     * Codes 0 to 6 mirror the getter's table. An unmatched name stores nothing, but
     * markDirty(false) still runs, unlike SetSignPadType.
     */
    public void jsFunction_SetSignPadViewType( String strId, Object pSlotParam )
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return;
        }

        pComp.document.checkEventAllowed(100667450);

        int nSlotIndex = pComp.document.toIntValue(pSlotParam);
        boolean bPrimary = pComp.document.isSet(nSlotIndex);

        int nViewType = -1;

        strId = OZ.requireText(strId);

        if( OZ.compareIgnoreCase(strId, "Default") == 0) {
            nViewType = 0;
        }
        else if( OZ.compareIgnoreCase(strId, "KeepRatio") == 0) {
            nViewType = 1;
        }
        else if( OZ.compareIgnoreCase(strId, "FitToFrame") == 0) {
            nViewType = 2;
        }
        else if( OZ.compareIgnoreCase(strId, "Scrollable") == 0) {
            nViewType = 3;
        }
        else if( OZ.compareIgnoreCase(strId, "FitToFrameAndKeepRatio") == 0)
        {
        	nViewType = 4;
    	}
        else if( OZ.compareIgnoreCase(strId, "KeepRatioAndFitToFrame") == 0)
        {
        	nViewType = 5;
    	}
        else if( OZ.compareIgnoreCase(strId, "FitToFrameVerticalAlign") == 0)
        {
            nViewType = 6;
    	}
       
        if( nViewType != -1 )
        {
            if( bPrimary ) {
                pComp.setViewType( nViewType );
            } else {
                pComp.setViewType2( nViewType );
            }
        }

        pComp.markDirty(false);
    }

    /**
     * The tracing-outline flag is held in the shape's keep-aspect flag.
     */
    public boolean jsFunction_IsTracingOutline()
    {
        ImageShape pComp = (ImageShape) m_pComp;
        if (pComp == null) {
            return false;
        }

        return pComp.isKeepAspect();
    }

    public void jsFunction_SetTracingOutline(boolean bIgnore)
    {
        ImageShape pComp = (ImageShape) m_pComp;
        if (pComp == null) {
            return;
        }

        pComp.document.checkEventAllowed(100667450);

        pComp.setKeepAspect(bIgnore);
        pComp.markDirty(false);
    }

    /**
     * The extra parameter is the shape's primary text.
     */
    public String jsFunction_GetExtraParam()
    {
        ImageShape pComp = (ImageShape) m_pComp;
        if (pComp == null) {
            return "";
        }

        return pComp.getPrimaryText();
    }

    /**
     * The text is stored as passed, without the requireText call most string setters make.
     */
    public void jsFunction_SetExtraParam(String strTextData)
    {
        ImageShape pComp = (ImageShape) m_pComp;
        if (pComp == null) {
            return;
        }

        pComp.document.checkEventAllowed(100667450);

        pComp.setPrimaryText(strTextData);
        pComp.markDirty(false);
    }

    /**
     * The external module path is the shape's secondary text. Its setter likewise stores the
     * argument as given.
     */
    public String jsFunction_GetExternalModule()
    {
        ImageShape pComp = (ImageShape) m_pComp;
        if (pComp == null) {
            return "";
        }

        return pComp.getSecondaryText();
    }

    public void jsFunction_SetExternalModule(String strPath)
    {
        ImageShape pComp = (ImageShape) m_pComp;
        if (pComp == null) {
            return;
        }

        pComp.document.checkEventAllowed(100667450);

        pComp.setSecondaryText(strPath);
        pComp.markDirty(false);
    }

    /**
     * The guideline shape is held in the top-margin value: 0 None, 1 Default, 2 Underline. Unknown
     * codes read as "Default".
     */
    public String jsFunction_GetGuidelineShape()
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return "";
        }

        switch( pComp.getMarginTopValue() )
        {
            case 0: return "None";
            case 1: return "Default";
            case 2: return "Underline";
            default: return "Default";
        }
    }

    /**
     * An unmatched name leaves the value unchanged. markDirty is still called, with the extra
     * argument 196624.
     */
    public void jsFunction_SetGuidelineShape( String strValue )
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return;
        }

        pComp.document.checkEventAllowed(100667418);

        strValue = OZ.requireText(strValue);

        if( OZ.compareIgnoreCase(strValue, "None") == 0) {
            pComp.setMarginTop( 0 );
        }
        else if( OZ.compareIgnoreCase(strValue, "Default") == 0) {
            pComp.setMarginTop( 1 );
        }
        else if( OZ.compareIgnoreCase(strValue, "Underline") == 0) {
            pComp.setMarginTop( 2 );
        }
        
        pComp.markDirty(false, 196624);

    }

    /**
     * The primary slot reads the right-margin value and the other slot the bottom-margin value. 2
     * is Keypad; 1 and any other code read as "Sign".
     */
    public String jsFunction_GetSignInputMode( Object pSlotParam )
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return "";
        }

        int nSlotIndex = pComp.document.toIntValue(pSlotParam);
        boolean bPrimary = pComp.document.isSet(nSlotIndex);

        int nInputMode = 1;

        if( bPrimary ) {
            nInputMode = pComp.getMarginRightValue();
        } else {
            nInputMode = pComp.getMarginBottomValue();
        }

        switch( nInputMode )
        {
            case 1: return "Sign";
            case 2: return "Keypad";
            default: return "Sign";
        }
    }

    /**
     * The slot decides which margin receives the code. A name other than Sign or Keypad changes
     * neither, though markDirty(false) still runs.
     */
    public void jsFunction_SetSignInputMode( String strValue, Object pSlotParam )
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return;
        }

        pComp.document.checkEventAllowed(100667418);

        int nSlotIndex = pComp.document.toIntValue(pSlotParam);
        boolean bPrimary = pComp.document.isSet(nSlotIndex);

        strValue = OZ.requireText(strValue);

        if( bPrimary )
        {
            if( OZ.compareIgnoreCase(strValue, "Sign") == 0) {
                pComp.setMarginRight( 1 );
            }
            else if( OZ.compareIgnoreCase(strValue, "Keypad") == 0) {
                pComp.setMarginRight( 2 );
            }
        }
        else
        {
            if( OZ.compareIgnoreCase(strValue, "Sign") == 0) {
                pComp.setMarginBottom( 1 );
            }
            else if( OZ.compareIgnoreCase(strValue, "Keypad") == 0) {
                pComp.setMarginBottom( 2 );
            }
        }

        pComp.markDirty(false);
    }

    /**
     * The available modes form a bit set: bit 1 is Sign and bit 2 is Keypad. A value of 3 gives
     * "Sign,Keypad", 2 gives "Keypad", and 0 gives "None". The primary slot reads the left-margin
     * value, the other slot the top padding.
     */
    public String jsFunction_GetAvailableSignInputMode( Object pSlotParam )
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return "";
        }

        int nSlotIndex = pComp.document.toIntValue(pSlotParam);
        boolean bPrimary = pComp.document.isSet(nSlotIndex);

        int nInputMode = 0;

        if( bPrimary ) {
            nInputMode = pComp.getMarginLeftValue();
        } else {
            nInputMode = pComp.getPadTopValue();
        }

        String str = "";

        if( (nInputMode & 1) != 0) {
            str += "Sign";
        }

        if( (nInputMode & 2) != 0) {
            // The comma is added only when Sign was already written, so a lone Keypad has no
            // leading separator.
            if( !OZ.isNullOrEmptyText(str) ) {
                str += ",";
            }

            str += "Keypad";
        }

        if( OZ.isNullOrEmptyText(str) ) {
            str = "None";
        }

        return str;
    }

    /**
     * Matching is a lower-cased substring search, so "Keypad, SIGN" yields 3 and "None" yields 0.
     * The result replaces the stored bits rather than adding to them.
     */
    public void jsFunction_SetAvailableSignInputMode( String strValue, Object pSlotParam )
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return;
        }

        pComp.document.checkEventAllowed(100667418);

        int nSlotIndex = pComp.document.toIntValue(pSlotParam);
        boolean bPrimary = pComp.document.isSet(nSlotIndex);

        strValue = OZ.requireText(strValue).toLowerCase();

        int nInputMode = 0;

        if( strValue.indexOf("sign") != -1) {
            nInputMode |= 1;
        }

        if( strValue.indexOf("keypad") != -1) {
            nInputMode |= 2;
        }

        if( bPrimary )
        {
            pComp.setMarginLeft( nInputMode );
        }
        else
        {
            pComp.setPadTop( nInputMode );
        }

        pComp.markDirty(false);
    }

    /**
     * Ignore-last-input-mode is the auto-width flag for the primary slot and the auto-height flag
     * for the other slot.
     */
    public boolean jsFunction_IsIgnoreLastSignInputMode( Object pSlotParam )
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return false;
        }

        int nSlotIndex = pComp.document.toIntValue(pSlotParam);
        boolean bPrimary = pComp.document.isSet(nSlotIndex);

        if( bPrimary ) {
            return pComp.isAutoWidth();
        } else {
            return pComp.isAutoHeight();
        }
    }

    public void jsFunction_SetIgnoreLastSignInputMode( boolean bIgnore, Object pSlotParam )
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return;
        }

        pComp.document.checkEventAllowed(100667418);

        int nSlotIndex = pComp.document.toIntValue(pSlotParam);
        boolean bPrimary = pComp.document.isSet(nSlotIndex);

        if( bPrimary ) {
            pComp.setAutoWidth(bIgnore);
        }
        else {
            pComp.setAutoHeight(bIgnore);
        }

        pComp.markDirty(false);
    }

    /**
     * The keyboard type is kept in the bottom padding and named through TextFieldShape's table.
     */
    public String jsFunction_GetKeyboardType()
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return "";
        }

        return TextFieldShape.keyboardTypeName( pComp.getPadBottomValue() );
    }

    /**
     * No document check is made here. A code of -1 from TextFieldShape.keyboardTypeCode stores
     * nothing, but markDirty(true) runs either way.
     */
    public void jsFunction_SetKeyboardType( String strType )
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return;
        }

        int nType = TextFieldShape.keyboardTypeCode( OZ.requireText(strType) );
        if( nType != -1 ) {
            pComp.setPadBottom(nType);
        }

        pComp.markDirty(true);
    }

    /**
     * Multi-line mode is the shape's visible flag. Its setter uses checkEventDenied rather than
     * checkEventAllowed.
     */
    public boolean jsFunction_IsMultiLine()
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return false;
        }

        return pComp.isVisibleValue();
    }
    public void jsFunction_SetMultiLine( boolean bMultiLine )
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return;
        }

        pComp.document.checkEventDenied( 33156224 );
        pComp.setVisible(bMultiLine);
        pComp.markDirty(true);
    }

    /**
     * After the document check, the caret can only be read when Environment.s_beForm is true;
     * otherwise 0 is returned. The slot argument is converted to an index and passed to queryCaret
     * along with 1.
     */
    public int jsFunction_GetCaretIndex( Object pSlot )
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return 0;
        }

        pComp.document.checkEventAllowed(33038464);

        if( !Environment.s_beForm ) {
            return 0;
        }

        int nSlotIndex = pComp.document.toIntValue(pSlot);
        return pComp.queryCaret(1, nSlotIndex);
    }

    /**
     * Same check and s_beForm guard as the getter. The index is passed to moveCaret with 0 as its
     * second argument.
     */
    public void jsFunction_SetCaretIndex( int nIndex, Object pSlot )
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return;
        }

        pComp.document.checkEventAllowed(33038464);

        if( !Environment.s_beForm ) {
            return;
        }

        int nSlotIndex = pComp.document.toIntValue(pSlot);
        pComp.moveCaret(nIndex, 0, nSlotIndex);
    }

    /**
     * Max length is stored in the horizontal spacing. The setter makes no document check before
     * storing it.
     */
    public int jsFunction_GetMaxLength()
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return 0;
        }

        return pComp.getSpacingX();
    }

    public void jsFunction_SetMaxLength( int nMaxLength )
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return;
        }

        pComp.setSpacingX(nMaxLength);
        pComp.markDirty(true);
    }
    
    /**
     * Returns a JSON-style array naming every shape in this pad's group, or "" when the group name
     * is empty. Each entry is the shape's source reference, or its name when the reference is
     * empty, quoted by AttributeMap.quote. Two pads with references a and b give ["a","b"], and an
     * empty group gives "[]".
     */
    public String jsFunction_GetSignPads()
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null || OZ.isNullOrEmptyText( pComp.getSignerInfo() ) ) {
            return "";
        }

        ObjectList pList = pComp.getSiblingsInGroup();

        TextBuffer sb = new TextBuffer();

        for (int i=0; i<pList.size(); i++)
        {
        	ImageShape pPad = (ImageShape) pList.get(i);

            String strName = pPad.getSourceRef();

            // A separator is written before each entry except the first, detected by the buffer
            // still being empty.
            if( sb.getLength() > 0 ) {
            	sb.appendChar(',');
            }

            if( OZ.isNullOrEmptyText(strName) ) {
            	sb.append( AttributeMap.quote( pPad.getName() ) );
        	}
        	else
        	{
                sb.append( AttributeMap.quote(strName) );
        	}
        }

        // The closing bracket goes into the buffer and the opening one is prepended at return.
        sb.appendChar(']');
        return "[" + sb.toString();
    }

    /**
     * The reusable sign name is held in the shape's signed value.
     */
    public String jsFunction_GetReusableSignName()
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return "";
        }

        return pComp.getSignedValue();
    }

    public String jsFunction_GetReusableSignData()
    {
        return "";
    }

    public void jsFunction_SetReusableSignName( String strName )
    {
        // Defaults to an empty load option and saving allowed, which gives flag bits 0x3.
        jsFunction_SetReusableSignName(strName, "", true);
    }

    public void jsFunction_SetReusableSignName( String strName, String strLoadOption )
    {
        jsFunction_SetReusableSignName(strName, strLoadOption, true);
    }

    /**
     * Stores the name and a bit set built from the options: 0x1 for SaveOnly, 0x2 for LoadOnly,
     * 0x3 for an empty or any other option, plus 0x4 when bSaveOption is false. For example, ("x",
     * "LoadOnly", false) gives 0x6. The bits replace the shape's flags wholesale, and no markDirty
     * call follows.
     */
    public void jsFunction_SetReusableSignName( String strName, String strLoadOption, boolean bSaveOption )
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return;
        }

        pComp.document.checkEventAllowed(100667450);
        strName = OZ.requireText(strName);

        int nLoadBits = 0;
        
        if( !bSaveOption ) {
            nLoadBits |= 0x4;
        }

        if( !OZ.isNullOrEmpty(strLoadOption) )
        {
            if( OZ.compareIgnoreCase(strLoadOption, "SaveOnly") == 0) {
                nLoadBits |= 0x1;
            }
            else if( OZ.compareIgnoreCase(strLoadOption, "LoadOnly") == 0) {
                nLoadBits |= 0x2;
            }
            else
            {
                nLoadBits |= 0x3;
            }
        }
        else
        {
            nLoadBits |= 0x3;
        }

        pComp.setSignedValue(strName);
        pComp.setFlags(nLoadBits);
    }

    public void jsFunction_SetReusableSignData( String strName, String strData )
    {
    }

    /**
     * Reports the shape's signature-valid state.
     */
    public boolean jsFunction_IsAllowReusableSignSave()
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return false;
        }

        return pComp.isSignatureValid();
    }

    /**
     * Returns a normalised metadata object taken from the meta section of the recorded data.
     * rendertype, penthickness, user_name, user_id and reusedsign are always written when the root
     * is an object, falling back to defaults. location_latitude, location_longitude, reason and
     * time appear only when present with the expected type. A missing component or empty data
     * gives "{}", and so does any exception during parsing or building.
     */
    public String jsFunction_GetSignMetaJSON()
    {
    	ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return "{}";
        }

        String strData = pComp.getLabel2();
        if( OZ.isNullOrEmpty(strData) ) {
            return "{}";
        }

        if( strData.length() > 16 && strData.substring(0, 16).equals("data:image/ozvs;") )
        {
        	String str = ImageShape.extractSignInfo(strData);
        	if( !OZ.isNullOrEmptyText(str) ) {
        		strData = str;
        	}
        }

        // When the data carries no meta text, "{}" is parsed instead, so every defaulted key is
        // still produced.
        String strMeta = ImageShape.parseFrameId(strData);
        if( OZ.isNullOrEmptyText(strMeta) ) {
        	strMeta = "{}";
        }

        try
        {
            AttributeMap pWrapperMap = new AttributeMap();
            FormNode pRoot = new FormParser(strMeta).parse();

            // node types: 1 object, 3 string, 4 number, 5 boolean
            if( pRoot.getType() == 1 )
            {
                FormNode pNode = null;
                AttributeMap pMap = (AttributeMap)pRoot;

                pNode = pMap.get("rendertype");
                if( pNode != null && pNode.getType() == 4 )
                {
                	// Numbers are wrapped in number AttributeValues and strings in AttributeValue, so each is
                	// serialised with its original JSON type.
                	pWrapperMap.put("rendertype", new AttributeValue(AttributeValue.TYPE_NUMBER,  pNode.getValue() ));
                }
                else
                {
                	// A missing or non-number rendertype becomes the number 0.
                	pWrapperMap.put("rendertype", new AttributeValue(AttributeValue.TYPE_NUMBER, "0"));
                }


                pNode = pMap.get("penthickness");
                if( pNode != null && pNode.getType() == 4 )
                {
                	pWrapperMap.put("penthickness", new AttributeValue(AttributeValue.TYPE_NUMBER,  pNode.getValue() ));
                }
                else
                {
                	// Without a numeric penthickness in the data, the shape's current pen
                	// thickness (its scale factor) is used.
                	double dThickness =  pComp.getScaleFactor();
                	pWrapperMap.put("penthickness", new AttributeValue(AttributeValue.TYPE_NUMBER,  OZ.toStringOf(dThickness) ));
                }

                pNode = pMap.get("user_name");
                if( pNode != null && pNode.getType() == 3 )
                {
                	pWrapperMap.put("user_name", new AttributeValue( pNode.getValue() ));
                } else {
                	// Missing or non-string names and ids become empty strings, so both keys are
                	// present.
                	pWrapperMap.put("user_name", new AttributeValue(""));
                }

                pNode = pMap.get("user_id");
                if( pNode != null && pNode.getType() == 3 )
                {
                	pWrapperMap.put("user_id", new AttributeValue( pNode.getValue() ));
                } else {
                	pWrapperMap.put("user_id", new AttributeValue(""));
                }

                pNode = pMap.get("reusedsign");
                if( pNode != null && pNode.getType() == 5 )
                {
                	// A boolean node counts as true only when its text equals "true"; anything
                	// else, or a missing key, gives false.
                	boolean bValue = pNode.getValue().equals("true");
                	pWrapperMap.put("reusedsign", new AttributeValue(AttributeValue.TYPE_BOOLEAN, String.valueOf(bValue)));
                } else {
                	pWrapperMap.put("reusedsign", new AttributeValue(AttributeValue.TYPE_BOOLEAN, "false"));
                }

                pNode = pMap.get("location_latitude");
                if( pNode != null && pNode.getType() == 4 )
                {
                    pWrapperMap.put("location_latitude", new AttributeValue(AttributeValue.TYPE_NUMBER,  pNode.getValue() ));
                }

                pNode = pMap.get("location_longitude");
                if( pNode != null && pNode.getType() == 4 )
                {
                    pWrapperMap.put("location_longitude", new AttributeValue(AttributeValue.TYPE_NUMBER,  pNode.getValue() ));
                }

                pNode = pMap.get("reason");
                if( pNode != null && pNode.getType() == 3 )
                {
                	pWrapperMap.put("reason", new AttributeValue( pNode.getValue() ));
                }
                
                pNode = pMap.get("time");
                if( pNode != null && pNode.getType() == 4 )
                {
                	pWrapperMap.put("time", new AttributeValue(AttributeValue.TYPE_NUMBER,  pNode.getValue() ));
                }
            }

        	return pWrapperMap.toJsonString();
        }
        catch(Exception ex)
        {
        }

        return "{}";
    }

    /**
     * Keep-text-after-sign is held in the shape's signed flag.
     */
    public boolean jsFunction_IsKeepTextAfterSign()
    {
        ImageShape pShape = (ImageShape)m_pComp;
        if( pShape == null ) {
            return false;
        }

        return pShape.isSigned();
    }

    public void jsFunction_SetKeepTextAfterSign( boolean bKeep )
    {
        ImageShape pShape = (ImageShape)m_pComp;
        if( pShape == null ) {
            return;
        }

        pShape.document.checkEventAllowed(67113018);
        pShape.setSigned(bKeep);

        pShape.markDirty(false);
    }

    public String jsFunction_GetRecognizedText()
    {
        ImageShape pShape = (ImageShape)m_pComp;
        if( pShape == null ) {
            return "";
        }

        return "";
    }
    
    /**
     * The camera DPI is stored as given, with no range check. The setter marks the shape dirty
     * with the extra argument 196624.
     */
    public int jsFunction_GetCameraDPI()
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return 0;
        }

        return pComp.getCameraDpi();
    }

    public void jsFunction_SetCameraDPI( int nDPI )
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return;
        }

        pComp.document.checkEventAllowed(67114170);

        pComp.setCameraDpi(nDPI);
        pComp.markDirty(false, 196624);
    }

    /**
     * Video audit is on only when the stored mode is 2. The setter writes 2 or 1, and any other
     * stored mode, such as 0, reads as off.
     */
    public boolean jsFunction_IsUseVideoAudit()
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return false;
        }

        return (pComp.getVideoAuditMode() == 2);
    }


    public void jsFunction_SetUseVideoAudit( boolean bUse )
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return;
        }

        pComp.document.checkEventAllowed(67113018);

        if( bUse )
        {
        	pComp.setVideoAuditMode(2);
        }
        else
        {
        	pComp.setVideoAuditMode(1);
        }

        pComp.markDirty(false, 196624);
    }

    /**
     * Tracing-outline text has its own accessors on the shape. The setter checks mask 4122 before
     * storing the text.
     */
    public String jsFunction_GetTracingOutlineText()
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return "";
        }

        return pComp.getTracingOutlineText();
    }

    public void jsFunction_SetTracingOutlineText( String strText )
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return;
        }

        pComp.document.checkEventAllowed(4122);
        pComp.setTracingOutlineText( OZ.requireText(strText) );
        pComp.markDirty(false);
    }

    /**
     * Returns the script object of the label linked to this shape, or null when there is no
     * component or no linked label.
     */
    public Scriptable jsFunction_GetSealScanFilter()
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return null;
        }

        LabelShape pLabel = pComp.getLinkedLabel();
        if (pLabel != null)
        {
            return pLabel.getScriptObject(true);
        }

        return null;
    }

    /**
     * The filter name is the shape's link name. Its setter stores the argument as passed and then
     * marks the shape dirty.
     */
    public String jsFunction_GetSealScanFilterName()
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return "";
        }

        return pComp.getLinkName();
    }

    public void jsFunction_SetSealScanFilterName( String strSealScanFilterName )
    {
        ImageShape pComp = (ImageShape) this.m_pComp;
        if( pComp == null ) {
            return;
        }

        pComp.document.checkEventAllowed(133799098);

        pComp.setLinkName(strSealScanFilterName);

        pComp.markDirty(false);
    }
    
    /**
     * Returns the script object of the pad group this shape belongs to, or null when there is no
     * component or no group.
     */
    public Scriptable jsFunction_GetSignPadGroup()
    {
        ImageShape pComp = (ImageShape)m_pComp;
        if( pComp == null ) {
            return null;
        }
        
        SignPadShape pGroup = pComp.getGroup();
        if( pGroup != null )
        {
        	return pGroup.getScriptObject(true);
        }
        
        return null;
    }
}
