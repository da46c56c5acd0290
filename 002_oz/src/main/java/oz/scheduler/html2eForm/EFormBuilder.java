/*
 * Turns a page-description JSON, a script text and a list of column definitions into a report-form
 * XML, then packs that XML and the given PDF bytes into one binary result. build runs a fresh
 * instance through a fixed order: the setters, buildXml, toPdfBytes, then clear. buildXml parses
 * the JSON "pages" array, sizes the document from each page's "w" and "h", and appends everything
 * to the shared xmlBuilder. addEvent writes into that same buffer at whatever point buildXml has
 * reached. toPdfBytes reads the finished buffer, so buildXml must first have run past its early
 * return.
 */
package oz.scheduler.html2eForm;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;

import oz.webconsole.util.StreamCloser;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class EFormBuilder {
	/**
	 * A new instance per call keeps each build's fields apart, and the bytes are taken before
	 * clear drops the XML buffer.
	 */
	public static byte[] build(byte[] pdf, String json, String functions, ColumnDefinition[] formParams) {
		EFormBuilder builder = new EFormBuilder();
		builder.setPdfData(pdf);
		builder.setJson(json);
		builder.setFunctions(functions);
		builder.setFormParams(formParams);
		builder.buildXml();

		byte[] bs = builder.toPdfBytes();
		builder.clear();
		return bs;
	}

	private long startTime = 0;
	/**
	 * Sets how many times both page loops run and how many PDFPage names go into SUBDATALIST.
	 */
	private int pageCount = 0; // JSON 에 있는 pages length.

	private byte[] pdfData = null;
	private String json = "";
	private String functions = "";
	private String lineSeparator = "\r\n";
	private ColumnDefinition[] formParams = null;
	/**
	 * Null until buildXml passes its early checks, and null again after clear; addEvent writes
	 * nothing while it is null.
	 */
	private StringBuilder xmlBuilder = null;

	public EFormBuilder() {
		super();
		this.pageCount = 0;
	}

	public void setPdfData(byte[] pdf) {
		this.pdfData = pdf;
	}

	public void setJson(String json) {
		this.json = json;
	}

	private void setFunctions(String functions) {
		this.functions = functions;
	}

	private void setFormParams(ColumnDefinition[] formParams) {
		this.formParams = formParams;
	}

	//========================================================================
	public void buildXml() {
		// JSON 페이지.
		JSONObject jroot = null;
		JSONArray jpages = null;
		try {
			// Parse errors, a missing "pages" key and wrong types all land in the empty catch,
			// leaving pageCount at 0.
			jroot = new JSONObject((HashMap) new JSONParser().parse(json));
			jpages = (JSONArray) jroot.get("pages");
			pageCount = jpages.size();
		} catch (Exception ignore) {}

		// With no PDF or no pages, the method returns before creating or touching xmlBuilder.
		if (pdfData == null || pageCount == 0)
			return;

		// XML 버퍼.
        final String crlf = lineSeparator;
        xmlBuilder = new StringBuilder();

        // XML 헤더.
        startTime = new Date().getTime();
        xmlBuilder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + crlf);
        xmlBuilder.append("<OZREPORT WIDTH=\"555\" HEIGHT=\"792\" MAPMODE=\"4\" DisplayDPI=\"96\" FontDPI=\"0\" Antialiasing=\"true\" REPORTTYPE=\"1\" GRIDSIZE=\"0.567, 0.567\" JSCRIPTRULE=\"1\" InputVertRule=\"true\" TableBindAndShrink=\"true\" InputVertAlign=\"true\" AdjustLabelCenter=\"true\" InputBoxMultiLineRule=\"true\" InputTextExVertAlign=\"true\" ButtonFlatStyleMouseOver=\"true\" IgnoreTextoutVertMargin=\"true\" SCREENTOOL=\"1\" IGNORENULLDATA=\"false\" Language=\"ko/KR\" LEFTMARGIN=\"0\" TOPMARGIN=\"0\" RIGHTMARGIN=\"0\" BOTTOMMARGIN=\"0\" PAPERWIDTH=\"595\" PAPERHEIGHT=\"842\">" + crlf);
        xmlBuilder.append("<VERSION VERSION=\"7.0\" DATE=\""+String.valueOf(startTime)+"\"/>" + crlf);

        // 기본 Label.
        String defaultLabel = "<BASICLABEL WIDTH=\"555\" HEIGHT=\"792\" BGCOLOR=\"-1\" TRANSPARENT=\"false\" BackgroundAlpha=\"255\" CLIP=\"false\" DRAWLEFT=\"0.125\" DRAWTOP=\"0.125\" DRAWRIGHT=\"0.125\" DRAWBOTTOM=\"0.125\" DASHLEFT=\"\" DASHTOP=\"\" DASHRIGHT=\"\" DASHBOTTOM=\"\" DASHOFFSETLEFT=\"\" DASHOFFSETTOP=\"\" DASHOFFSETRIGHT=\"\" DASHOFFSETBOTTOM=\"\" FRAMECOLORLEFT=\"-16777216\" FRAMECOLORTOP=\"-16777216\" FRAMECOLORRIGHT=\"-16777216\" FRAMECOLORBOTTOM=\"-16777216\" FrameDrawingMode=\"2\" RADIUSTOPLEFT=\"0\" RADIUSTOPRIGHT=\"0\" RADIUSBOTTOMRIGHT=\"0\" RADIUSBOTTOMLEFT=\"0\" FGCOLOR=\"-16777216\" FONTNAME=\"Dialog\" FONTSIZE=\"10\" FONTSTYLE=\"0\" STRETCHTYPE=\"1\" HALIGN=\"0\" VALIGN=\"0\" TEXTROTATION=\"0\" EFFECT=\"Basic\" SPACING=\"0\" FONTSTRETCH=\"100\" WRAPSPACE=\"0\" LEFTMARGIN=\"2\" TOPMARGIN=\"0\" RIGHTMARGIN=\"0\" BOTTOMMARGIN=\"0\" AUTOSIZE=\"false\" AUTOFONTSIZE=\"false\" WORDWRAP=\"false\" WORDWRAPTYPE=\"1\" CRLFTOLF=\"false\" TABCOUNT=\"4\" USEGRADIENT=\"false\" GRADIENTCOLOR=\"-1\" GRADIENTTYPE=\"6\"/>";
        xmlBuilder.append(defaultLabel + crlf);

        // Default Label.
        xmlBuilder.append("<DEFAULTLABEL TABCOUNT=\"4\"/>" + crlf);

        // Functions & JSONDATA
       	if (!isBlank(functions) && !isBlank(json)) {
       		// Only the first marker, quotes included, is swapped for the raw JSON text, and the
       		// combined script becomes the Functions event ahead of any page tags.
       		String tempFunc = functions.replaceFirst("\"~OZ#JSONDATA\"", json);
       		addEvent("Functions", tempFunc);
       	}

        // PDF Resource#1, Resource#2, ,,,
        String pdfPath = "";
        // This local shadows the field and only separates page names in SUBDATALIST; addEvent
        // still uses the field's CRLF. For 3 pages:
        // "PDFPage1#%$oz*&amp;^PDFPage2#%$oz*&amp;^PDFPage3".
        String lineSeparator = "#%$oz*&amp;^";
        for (int n=0; n < pageCount; n++) {
        	pdfPath = pdfPath + "PDFPage" + String.valueOf(n+1);
        	if (n + 1 < pageCount)
        		pdfPath = pdfPath + lineSeparator;
        }

        // PDF Width, Height
        double mxWidth = 0, toY = 0;
    	// The same 3-unit gap goes into the total height and into each later page's TOP offset, so
    	// the two stay in step.
    	int extraHeight = 3;

    	// The first pass records each page's size and whether its "comps" array is non-empty, and
    	// gathers the widest width and the summed height; a null page entry leaves its slot null,
    	// which the second pass skips.
    	PageInfo[] arrPageInfo = new PageInfo[pageCount];
    	for (int n=0; n < pageCount; n++) {
        	JSONObject jpage = (JSONObject) jpages.get(n);
        	if (jpage == null)
        		continue;

        	// Page Width, Height 설정.
        	double width = toDouble(jpage.get("w"));
        	double height = toDouble(jpage.get("h"));

        	boolean hasComp = false;
        	JSONArray jcomps = (JSONArray) jpage.get("comps");
        	if (jcomps != null && jcomps.size() > 0)
        		hasComp = true;

        	arrPageInfo[n] = new PageInfo(this, width, height, hasComp);

        	mxWidth = Math.max(mxWidth, width);					// Width MAX.
        	// Each page is rounded before summing, e.g. heights 841.9 and 595.2 give 845 + 598 =
        	// 1443.
        	toY += roundToInt(height + extraHeight);			// Height sum.
        }

        // PDF Document ...
        xmlBuilder.append("<OZPDFDOCUMENT NAME=\"ozrc\" WIDTH=\""+roundToInt(mxWidth + 3)+"\" HEIGHT=\""+roundToInt(toY)+"\" SUBDATALIST=\""+pdfPath+"\" PDFSRC=\"ozr://"+"1"+"\">" + crlf);

        // PDF Page 추가.
        int prevPageHeight = 0;
        // Grows only for pages that get a ONESHAPE, so shape numbers count those pages, not page
        // indexes; if only pages 2 and 5 qualify, they get Label1 and Label2.
        int labelCount = 1;
        // Pages with components, and the last page, become a full OZPDFPAGE holding a tiny
        // non-printing shape with script events; other pages become self-closing tags placed by
        // TOP.
        for (int n=0; n < pageCount; n++) {
            PageInfo pageInfo = arrPageInfo[n];
        	if (pageInfo == null)
        		continue;

        	double width = pageInfo.width;
        	double height = pageInfo.height;
        	boolean hasComp = pageInfo.hasComponents;
        	boolean isLastPage = (n == (pageCount-1));

            String pageName = "PDFPage" + (n+1);
            if (hasComp || isLastPage) {
            	// 컴포넌트 정보가 있거나 마지막 페이지인 경우.
            	xmlBuilder.append("<OZPDFPAGE NAME=\"" + pageName + "\" WIDTH=\"" + roundToInt(width) + "\" HEIGHT=\"" + roundToInt(height) + "\" BANDTYPE=\"78\" PAGEIDX=\"" + String.valueOf(n) + "\">" + crlf);
                xmlBuilder.append("<ONESHAPE NAME=\"Label" + (labelCount++) + "\" WIDTH=\"2\" HEIGHT=\"2\" PRINTONLY=\"true\" NOPRINT=\"true\" FONTNAME=\"Dialog\">" + crlf);

            	// JavaScript.
            	if (isLastPage) {
            		// The last page makes the same input-component call as the others, then adds
            		// the last-page hook and an OnEndBind event.
            		addEvent("OnAddToPage", "f_AddNewInputComponent(This.GetPage()); " + crlf +
            								"f_OnLastAddToPage(This.GetPage());");
                    addEvent("OnEndBind", "f_OnLastEndBind(This.GetPage());");
            	} else {
            		addEvent("OnAddToPage", "f_AddNewInputComponent(This.GetPage());");
            	}
        		xmlBuilder.append("</ONESHAPE>" + crlf);
        		xmlBuilder.append("</OZPDFPAGE>" + crlf);

            } else {
            	// 컴포넌트 정보가 없는 경우.
            	xmlBuilder.append("<OZPDFPAGE NAME=\"" + pageName + "\" LEFT=\"0\" TOP=\"" + roundToInt(prevPageHeight) + "\" WIDTH=\"" + roundToInt(width) + "\" HEIGHT=\"" + roundToInt(height) + "\" BANDTYPE=\"78\" PAGEIDX=\"" + String.valueOf(n) + "\"/>" + crlf);
            }

        	// Runs for every non-null page, full or plain, so a plain page's TOP is the sum of
        	// earlier rounded heights plus gaps; e.g. after two 842-high pages, the third gets TOP
        	// 1690.
        	prevPageHeight += roundToInt(height + extraHeight);
    	}

        xmlBuilder.append("</OZPDFDOCUMENT>" + crlf);
        xmlBuilder.append("<OZPARAMETERTOOLBARS NAME=\"ParameterToolbar1\"/>" + crlf);
        xmlBuilder.append("<OZFONTDESC>" + crlf);
        xmlBuilder.append("<OZFONTFAMILY/>" + crlf);
        xmlBuilder.append("</OZFONTDESC>" + crlf);
        xmlBuilder.append("<OZODILIST>" + crlf);
        xmlBuilder.append("<OZFORMPARAMS>" + crlf);
        ColumnDefinition column;
        for (int n=0; n < formParams.length; n++) {
        	column = formParams[n];

        	xmlBuilder.append("<OZFORMPARAM FIELDNAME=\"");
        	xmlBuilder.append(column.getName());
        	xmlBuilder.append("\" ");

        	// Type
        	if (column.getSqlType() != Types.VARCHAR) {
        		xmlBuilder.append("TYPE=\"");
        		xmlBuilder.append(column.getSqlType());
        		xmlBuilder.append("\" ");
        	}

        	// Value
        	xmlBuilder.append("VALUE=\"");
        	// The name is written as it is; the comment passes through escapeXml.
        	xmlBuilder.append(column.getComment() == null ? null : escapeXml(column.getComment()));
        	xmlBuilder.append("\"/>");

        	xmlBuilder.append(crlf);
        }
        xmlBuilder.append("</OZFORMPARAMS>" + crlf);
        xmlBuilder.append("<OZRESOURCES/>" + crlf);
        xmlBuilder.append("</OZODILIST>" + crlf);
        xmlBuilder.append("<OZGRIDINFO GRIDOPERATE=\"false\" GRIDSHOW=\"false\" GRIDX=\"0.567\" GRIDY=\"567\" GRIDTYPE=\"1\"/>" + crlf);
        xmlBuilder.append("<OZFORMIDINFO>" + crlf);
        xmlBuilder.append("</OZFORMIDINFO>" + crlf);
        xmlBuilder.append("</OZREPORT>" + crlf);
    }

	//========================================================================
	// <EVENT NAME="BindData" EVENTTYPE="Any" EVENTVALUE="function BindData(Arg){&#10;for(dim&#9;i=0&#9;to&#9;Arg.FormRows.Count-1){&#10;&#9;dim&#9;sValue = Arg.FormRows(i).Value&#10;&#9;'msgbox sValue&#10;&#9;if&#9;trim(sValue) = 1 then&#10;&#9;&#9;Arg.FormActivate Arg.FormRows(i).RowIndex&#10;&#9;&#9;location.href = ""javascript:my_bind()""&#10;&#9;&#9;exit for&#10;&#9;end if&#10;}&#10;end function" />
	private void addEvent(String name, String js) {
		// Returns without writing before buildXml creates the buffer or when the script is empty;
		// escapeXml lets the script sit inside the double-quoted EVENTVALUE attribute.
		if (xmlBuilder == null || isBlank(js))
			return;

		// Java Script Escape.
		String jsHandleAttr = escapeXml(js);

		// Add.
		String tagFormat = "<EVENT NAME=\"" + name + "\" EVENTTYPE=\"Any\" EVENTVALUE=\"" + jsHandleAttr + "\"/>";
		xmlBuilder.append(tagFormat + lineSeparator);
	}

	/**
	 * json-simple yields Long for whole numbers and Double for decimals, so both are read through
	 * Number; null or any other type gives 0.
	 */
	private double toDouble(Object objValue) {
		double d = 0;
		if (objValue instanceof Number)
			d = ((Number)objValue).doubleValue();
		return d;
	}

	//========================================================================
	private String escapeXml(String s) {
		// The & is replaced first so that later entities are not escaped twice, and "\r\n" goes
		// before "\n" so a Windows line break becomes one ~OZ#CRLF. E.g. a, tab, "b" becomes
		// a~OZ#TAB&quot;b&quot;.
		return s.replaceAll("&", "&amp;")
				.replaceAll("<", "&lt;")
				.replaceAll(">", "&gt;")
				.replaceAll("\"", "&quot;")			// for XML value.
				.replaceAll("\t", "~OZ#TAB")
				.replaceAll("\r\n", "~OZ#CRLF")
				.replaceAll("\n", "~OZ#CRLF");		// for 줄 바꿈.
	}

	private int roundToInt(double n) {
		return (int) Math.round(n);
	}

	/**
	 * Writes the most significant byte first, the same order DataOutputStream.writeInt uses; e.g.
	 * 258 gives 00 00 01 02.
	 */
	private byte[] toBytes(int i) {
	    byte[] result = new byte[4];

	    result[0] = (byte) (i >> 24);
	    result[1] = (byte) (i >> 16);
	    result[2] = (byte) (i >> 8);
	    result[3] = (byte) i;

	    return result;
	}

	/**
	 * Only null or an empty string counts as blank; a string of spaces does not.
	 */
	private boolean isBlank(String s) {
		return (s == null || s.length() <= 0);
	}

    /**
     * Output order is: a header table, a fixed int, a length, a second header table, the UTF-8
     * XML, and then, when pdfData is set, three ints, a writeUTF name, the PDF length and the PDF
     * bytes.
     */
    private byte[] toPdfBytes() {
        ByteArrayOutputStream baout = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(baout);
        try {
            byte[] tempb;
	        final String xmldata = xmlBuilder.toString();

	        // 타입
	        tempb = xmldata.getBytes("utf-8");
	        // Both header tables are 24 bytes, so the length written below (header plus XML) also
	        // equals the size of the second table and the XML that follow it.
	        byte[] fileTypeName = new byte[] {
	        		0x6f, 0x7a,	// 'oz'
	        		0x52,		// 'R'
	        		0x07,		// 7.0

	        		0x00, 0x00, 0x00, 0x0e,	// Report File
	        		0x00, 0x00,	// 0
	        		0x4f, 0x5a, 0x20, 0x52, 0x65, 0x70, 0x6f, 0x72, 0x74, 0x20, 0x46, 0x69, 0x6c, 0x65	// 'OZ Report File'
	        };
	        dout.write(fileTypeName);

	        dout.write(toBytes(2001));

	        // 데이터 길이
	        dout.write(toBytes(fileTypeName.length + tempb.length));

	        // OZR Type
	        byte[] fileTypeName2 = new byte[] {
	        		0x4f, 0x5a,			// 'OZ'
	        		0x52,				// 'R'
	        		0x07,
	        		0x00, 0x00, 0x00, 0x0e,	// Report File
	        		0x00, 0x00,	// 0

	    			0x4f, 0x5a, 0x20, 0x52, 0x65, 0x70, 0x6f, 0x72, 0x74, 0x20,	// 'OZ Report File'
					0x46, 0x69, 0x6c, 0x65
	        };
	        dout.write(fileTypeName2);

	        // Same text and charset as before, so these bytes match the length already written.
	        tempb = xmldata.getBytes("utf-8");
	        dout.write(tempb);

	        // PDF 정보
	        if (pdfData != null) {
	            dout.write(toBytes(0));				// Block No.
	            dout.write(toBytes(1001));
	            dout.write(toBytes(1));		// PDF ResourceID

	            // PDF ResourceID Name
	            dout.writeUTF("1");

	            dout.write(toBytes(pdfData.length));	// Length
	            dout.write(pdfData);				// Data
	        }
	        dout.flush();
        } catch (IOException e) {
        	throw new RuntimeException(e);

        } finally {
        	// Closing a ByteArrayOutputStream leaves its contents intact, so toByteArray below
        	// still returns everything written.
        	StreamCloser.close(dout);
        }

        return baout.toByteArray();
    }

    //========================================================================
	public void clear() {
		if (xmlBuilder != null) {
			xmlBuilder = null;
		}
	}
}
