package oz.export.hwpml;

import app.core.OZ;
import app.core.ObjectList;
import app.core.StringMap;
import oz.client.FontSpec;
import oz.client.canvas.BaseCanvas;
import app.client.shape.CellShape;
import app.client.shape.ReportPage;
import app.client.shape.ShapeControl;
import app.client.shape.TextUtil;
import game.client.util.CellValue;
import oz.export.ExportUtil;
import oz.export.word.GeometryUtil;
import oz.util.TextBuffer;
import oz.layout.box.InlineRow;
import oz.layout.box.SpacedBox;
import oz.layout.box.TextNode;
import oz.viewer.layout.PageItem;
import oz.viewer.util.NumberUtil;

public class ShapeExporter2
{
	private PageItem  canvas;
	private StringMap document;
	private TextBuffer out;

    private TextBuffer  buffer = new TextBuffer();
	private paper  context;
	private ObjectList lines;
	private double originX;
	private double originY;
    private double footerHeight;
	
	private void writeText(BaseCanvas g, CellShape shape, ReportPage page, boolean numberOnly, boolean foldLine)
	{
	String text = "";
	int line_count = 1;
    double shapeWidth = shape.getFontSize();
    ObjectList lines = null;
    int align;

    align = shape.getFontColor();

		try
		{
			String prefix = shape.getPrefix(g);
			if (OZ.isNullOrEmptyText(prefix))
			{
			    if (shape.getTextDirection() != 1 && shape.getTextDirection() != 3 && shape.getHorizontalAlignment() == 4)
			    {
			    	text = getShapeText(shape);
		        	if (foldLine) text = OZ.replaceText(text, "\n", "");
			    }
			    else
			    	text = shape.getText(g);
		        lines = shape.getLines(g);
			}
			else
			{
			    align = shape.getSpanLength(true);
			    if (shape.getTextDirection() != 1 && shape.getTextDirection() != 3 && shape.getHorizontalAlignment() == 4)
			    {
			    	text = shape.getSuffix2();
		        	if (foldLine) text = OZ.replaceText(text, "\n", "");
			    }
			    else
			    	text = prefix;
		    	lines = shape.getDecoration(g);
			}	
	    	// Without stored lines the text is written as a single paragraph.
	    	if (lines != null) line_count = lines.size();
		            
	    	// When folding lines and nothing is left to print, a fitted font size is measured
	    	// against a sample string to use as the style size.
	    	if (foldLine && OZ.isNullOrEmptyText(text) && lines == null)
				shapeWidth = shape.fitFontSize(g, shape.getFontSize(), 2, "TEST");
				
			}
			catch(Exception lex){}

    out.append2(paraListXml(shape));
    
    String	face = shape.getFontName();
    boolean  font_bold   = shape.isBold();
    boolean  font_type   = shape.isItalic();
    boolean  font_italic = shape.isUnderline();
    boolean  font_under  = shape.isStrikeout();
    double letterSpacing = shape.getLetterSpacing();
    int scalePercent = shape.getScale();
    // The scale percentage is clamped by ExportUtil before it is used in the character style.
    scalePercent = ExportUtil.clampPercent(scalePercent);
    if (0 != letterSpacing)
    {
      // A single character has no gap between letters, so spacing is dropped rather than divided
      // by zero gaps.
      if (text.length() < 2)
        letterSpacing = 0;
      else
        {
        FontSpec font = g.applyFont(shape.getFont());
        // Converts absolute letter spacing into a share of the measured text width. For example, a
        // spacing of 2 on "abcd" (3 gaps) measuring 60 gives 2*3/60 = 0.1. The previous canvas
        // font is restored right after measuring.
        letterSpacing = (double)(letterSpacing * (text.length() - 1))/g.measureString(text);
        g.applyFont(font);
        }
    }
    int shape_id = styleId (	(int) shapeWidth,
                                face,
																align,
																font_bold, 
																font_type, font_italic, false, false, font_under, 
                                letterSpacing,
                                scalePercent,
                                shape);    
    String str = "";
    // -1 means no character style was found, so style 1 is used instead.
    if (-1 == shape_id)
      shape_id = 1;
		str += "<TEXT CharShape=\"" + NumberUtil.intToString(shape_id) + "\">";
        // Escaping happens before tabs become <TAB/>, so the tab element itself is not escaped.
        text = TextUtil.escapeXml(text);

        text = OZ.replaceText(text, "\t", "<TAB/>");
        if (numberOnly) {
            // text before the first digit stays as plain characters
            int length = text.length();
            int number_index = 0;
            String string_before_num = "";
           
           // Counts the leading non-digit characters. They are written as plain characters before
           // the automatic page number.
           while (	length > number_index && 
                    (
                    text.charAt(number_index) < '0' || 
                    text.charAt(number_index) > '9'))
            {
                number_index ++;
            }
           if (number_index > 0)
           {
               string_before_num = text.substring(0, number_index);
               string_before_num = "<CHAR>" + string_before_num + "</CHAR>";
               str += string_before_num;
           }
   	    String field_name = shape.getFieldName();
        if (field_name == "Page_Of_Total")
        {
            str += "<AUTONUM NumberType=\"Page\"><AUTONUMFORMAT Type=\"Digit\" Superscript=\"false\"/></AUTONUM>\n";

            str += "<CHAR>/</CHAR><AUTONUM NumberType=\"TotalPage\"><AUTONUMFORMAT Type=\"Digit\" Superscript=\"false\"/></AUTONUM>\n";
             
            int total_page_number = page.getTotalPageCount();
            int total_page_number_digit_length = String.format("%d", total_page_number).length();
            
            int here_num_index_start = text.indexOf('/');
            // Keeps only what follows "/" and the total page digits. For "1/12 pages" with 12
            // total pages, the start is 1+1+2 = 4, leaving " pages".
            if (here_num_index_start > 0)
            {
                String here_string = text.substring(
                        text.length() - (text.length() - here_num_index_start - 1 - total_page_number_digit_length), 
                        text.length());
                text = here_string;
            }
            
        }
        else
        {
            if (field_name == "Page_Number")
            {
                str += "<AUTONUM NumberType=\"Page\"><AUTONUMFORMAT Type=\"Digit\" Superscript=\"false\"/></AUTONUM>\n";
            }
            else if (field_name == "Total_Page")
            {
                str += "<AUTONUM NumberType=\"TotalPage\"><AUTONUMFORMAT Type=\"Digit\" Superscript=\"false\"/></AUTONUM>\n";
            }

            // keep only the text after the last digit
            int i = length -1;
            String string_after_num = "";
            while(	
                    i >= 0 && 
                    (
                    text.charAt(i) < '0' ||
                    text.charAt(i) > '9'
                    )
                    )
            {
                i--;
            }
            // True only when at least one non-digit follows the last digit. Otherwise text is left
            // unchanged.
            if (length - i > 1)
            {
                string_after_num = text.substring(i + 1, text.length());
                text = string_after_num;
            }
        }
        }
		
		double para_width = shape.getIndent();
		
        for (int i = 0; i < line_count; ++i)
        {
	        if (lines != null && !numberOnly)
    	    {
				int index = i;
		        if (shape.getTextDirection() == 1 || shape.getTextDirection() == 3)
					index = line_count - (i + 1);
				text = ((CellValue)lines.get(index)).text;
				
				para_width = shape.getIndent();
	        if (shape.getTextDirection() != 1 && shape.getTextDirection() != 3 && shape.getHorizontalAlignment() == 4)
	        {
				    // With horizontal alignment 4, a wrapped line and its continuations become one
				    // paragraph. i is advanced past each continuation so the outer loop does not
				    // emit it again.
				    while (((CellValue)lines.get(i)).wrap && i + 1 < line_count)
					    text += ((CellValue)lines.get(++ i)).text;
	        }
 		        else
				{
					boolean wrap = i > 0 ? ((CellValue)lines.get(i - 1)).wrap : false; 
						
					// A positive indent applies only to a line that starts a paragraph (the
					// previous line did not wrap). A negative indent applies only to continuation
					// lines and is written as its magnitude. Every other line gets 0.
					if ((para_width > 0 && !wrap) || (para_width < 0 && wrap))
					{
						if (para_width < 0) para_width *= -1;
					}
					else
						para_width = 0;
				}
    	    }
	        
	        text = TextUtil.escapeXml(text);
            text = OZ.replaceText(text, "\t", "<TAB/>");
	        	        
	        out.append(paraShapeXmlWithGap(shape, shape.getHorizontalAlignment(), shape.getFontSize(), para_width));
	        // The hyperlink field is opened before the run and closed in its own TEXT element
	        // after this run's TEXT is closed.
	        boolean linked = beginHyperlink(shape, text);
    	    out.append(str);

	        boolean bookmarkPresent = beginBookmark(shape, page);
    		out.append("<CHAR>");
	        
            switch (shape.getShapeType()) {
            // For shape types 57 and 82, the text is written only when the control has no second
            // label. Otherwise an empty CHAR is written.
            case 57:
            case 82:
	        	if (OZ.isNullOrEmptyText(((ShapeControl)shape).getLabel2())) out.append(text);
	        	break;
            default:
	        	out.append(text);
	        	break;
            }

	        out.append("</CHAR>\n");
		    if (bookmarkPresent)
		       out.append("<FIELDEND Type=\"Bookmark\" Editable=\"false\" Property=\"2\"/>\n");
       		out.append("</TEXT>\n");
            if (linked)
                out.append("<TEXT><FIELDEND Type=\"Hyperlink\" Editable=\"false\" Property=\"0\"/><CHAR/></TEXT>\n");        		
        		
		    out.append("</P>");
        }
        
        // Stored lines are cleared once written, so a later export recomputes them.
        if (lines != null )
            {
            shape.clearLines();
            }
	}

	private void writeRectangle(BaseCanvas g, CellShape shape, ReportPage page)
	{
		int pos_x, pos_y, width, height;
		// Positions and sizes are scaled by 100 and rounded to integers, e.g. 12.34 becomes 1234.
		// X and Y are taken relative to the page origin.
		pos_x		= (int)(OZ.roundToLong((shape.getAbsoluteX() - originX) * 100));
		pos_y		= (int)OZ.roundToLong((shape.getAbsoluteY() - originY) * 100);
		width		= (int)OZ.roundToLong((shape.getWidth()) * 100);
		height	= (int)OZ.roundToLong((shape.getHeight()) * 100);


		String str = "<RECTANGLE Ratio=\"0\" " +
						"X0=\"" + "0" + "\" Y0=\"" + "0" + "\" " +
						"X1=\"" + NumberUtil.intToString(width) + "\" Y1=\"0\" " +
						"X2=\"" + NumberUtil.intToString(width) + "\" Y2=\""  + NumberUtil.intToString(height) + "\" " +
						"X3=\"0\" " +
						"Y3=\""  + NumberUtil.intToString(height) + "\">";
		out.append2(str);
		
		out.append2(shapeObjectXmlOfKind(pos_x, pos_y, width, height, 1000));
		out.append2("<DRAWINGOBJECT>");
 		out.append2(shapeComponentXml(width, height));
		
		boolean drawSingle = false;


		if (!shape.isBorderless())
		{
			if(GeometryUtil.hasUniformBorder(shape))
			{
				String style = lineStyleName(shape.getLeftBorder(), shape.getLeftBorderStyle(), true);
				// With a uniform border, one outline is drawn using the thinnest of the four
				// border widths.
				double width3 = OZ.minDouble(OZ.minDouble(OZ.minDouble (
								shape.getTopBorder().getWidth(), shape.getRightBorder().getWidth()), shape.getBottomBorder().getWidth()), shape.getLeftBorder().getWidth());
				int color = ExportUtil.toBgr(pickBestValue(shape));
		
				String str_line = "<LINESHAPE Color=\"" + NumberUtil.intToString(color);
				str_line += "\" Width=\"" + NumberUtil.doubleToIntString(width3 * 100);

				str_line += "\" Style=\"" + style + "\" EndCap=\"Flat\"/>\n";
				out.append2(str_line);
			} else
			{
				// borders differ: they are drawn as separate lines afterwards
				out.append2("<LINESHAPE Width=\"0\" Style=\"None\"/>\n");
				// The rectangle itself gets a zero-width outline. Each side with a positive width
				// is emitted by writeLines after the rectangle is closed.
				drawSingle = true;
			}				
		} else
		{
			out.append2("<LINESHAPE Style=\"None\"/>\n");
		}

		if (!shape.isTransparent())
		{						
			int bgr = ExportUtil.toBgr(shape.getBackgroundColor());
			// Alpha is the inverse of transparency: a transparency of 55 gives an alpha of 200.
			int alpha = 255 - shape.getTransparency();

			String fillBrush = "<FILLBRUSH>\n";
			if (shape.isGradient())
			{
				int color1, color2, ColorNum = 2, Step = 255;
				String Type = "Linear";
				int centerX, centerY, degree;
				int gradientColor = ExportUtil.toBgr(shape.getGradientColor());
				color1 = bgr;
				color2 = gradientColor;
				// Defaults are a linear gradient at 90 degrees, centred at 0,0, running from the
				// background colour to the gradient colour. Each case overrides only what differs.
				// Several cases swap the colour order, and the radial cases also change the type.
				centerX=0; centerY=0; degree = 90;

				// map the gradient type to angle, centre and colour order
				switch(shape.getGradientType())
				{
				case 1:
					degree = 0;
					break;
				case 3:
					centerY = 100;
					degree = 0;
					Type = "Radial";
					break;
				case 4:
					color1 = gradientColor;
					color2 = bgr;
					centerX = 100; centerY = 100;
					degree = 135;
					break;
				case 5:
					color1 = gradientColor;
					color2 = bgr;
					centerX = 50; centerY = 50;
					degree = 0;
					break;
				case 6:
					centerX = 50; centerY = 0;
					color1 = gradientColor;
					color2 = bgr;
					break;
				case 7:
					color1 = gradientColor;
					color2 = bgr;
					centerX = 50; centerY = 50;
					degree = 45;
					break;
				case 8:
					color1 = gradientColor;
					color2 = bgr;
					centerX = 50; centerY = 50;
					degree = 135;
					break;
				case 65537:
					color1 = gradientColor;
					color2 = bgr;
					degree = 0;
					break;
				case 65538:
					centerX = 100;
					break;
				case 65539:
					centerX = 100;
					degree = 0;
					Type = "Radial";
					break;
				case 65540:
					centerX = 100; centerY = 100;
					degree = 135;
					break;
				case 65541:
					centerX = 50; centerY = 50;
					degree = 0;
					break;
				case 65542:
					centerX = 50; centerY = 50;
					color1 = bgr;
					color2 = gradientColor;
					break;
				case 65543:
					centerX = 50; centerY = 50;
					degree = 45;
					break;
				case 65544:
					centerX = 50; centerY = 50;
					degree = 135;
					break;
				default:
					break;
				}				

				fillBrush  += "<GRADATION Alpha=\"" + NumberUtil.intToString(alpha) + "\" " +
								"Angle=\"" + NumberUtil.intToString(degree) + "\" " +
								"CenterX=\"" + NumberUtil.intToString(centerX) + "\" " +
								"CenterY=\"" + NumberUtil.intToString(centerY) + "\" " +
								"ColorNum=\"" + ColorNum + "\" Step=\"" + Step + "\" " +
								"StepCenter=\"50\" Type=\"" + Type + "\">";

				fillBrush += "<COLOR Value=\"" + NumberUtil.intToString(color1) + "\"/>";
				fillBrush += "<COLOR Value=\"" + NumberUtil.intToString(color2) + "\"/>";

				fillBrush += "</GRADATION>\n";
			}
			else
			{
				fillBrush  = "<FILLBRUSH><WINDOWBRUSH FaceColor=\"" + NumberUtil.intToString(bgr) + "\" " +
				              "HatchColor=\"" + "0" + "\" " +
				              "Alpha=\"" + NumberUtil.intToString(alpha)+ "\"";
			    fillBrush += "/>";
			}
			fillBrush += "</FILLBRUSH>\n";
			out.append2(fillBrush);
		}		
        SpacedBox box = shape.getTextLayout(g);
		if (box != null)
		{
			int j, line_length;

			line_length = box.getChildCount();
			
			String str_0 = "<DRAWTEXT LastWidth=\"" + NumberUtil.intToString(width) + "\">";
			out.append2(str_0);
			
			out.append2(formatText(shape));
			out.append2(paraListXml(shape));


			boolean m_bMultiLine = false;
			if (shape.getTextDirection() != 1 && shape.getTextDirection() != 3 && shape.getHorizontalAlignment() == 4)
				m_bMultiLine = true;

			for (j = 0; j < line_length; ++j)
			{
				if (!(box.getChild(j) instanceof InlineRow))
					continue;
				InlineRow line = (InlineRow)box.getChild(j);
				int line_align = line.getAlignment();

				String padded_string = "";
				int indent_length;
				// Every 30 units of left margin becomes one group of four spaces. For example, a
				// margin of 95 gives 3 groups, or 12 spaces.
				indent_length = (int)(line.getMargin().left / 30.0);
				for (int h = 0; h < indent_length; ++ h)
					padded_string += "    ";

				int item_length = line.getChildCount();
				boolean shape_str_exist = false;

				for (int k = 0; k < item_length; ++k)
				{
					if (line.getChild(k).isText())
					{
						TextNode item = (TextNode)line.getChild(k);
						str = item.getText();
						double shapeSize 	= item.getStyle().getFontSize();
						// In multi-line mode only the first row opens a paragraph. Later rows
						// continue inside it, and the paragraph is closed after the last row.
						// Otherwise each row opens and closes its own paragraph.
						if (shape_str_exist == false && (j == 0 || !m_bMultiLine))
						{
							out.append2(paraShapeXml(shape, line_align, shapeSize));
							shape_str_exist = true;
						}
						
						String shape_face	= item.getStyle().getFontName();
						int textDecoration = item.getStyle().getColor();
						boolean shape_bold   = item.getStyle().isBold() ;
						boolean shape_italic = item.getStyle().isItalic();
						boolean shape_under  = item.getStyle().isUnderline();
						boolean strikeout = item.getStyle().isStrikeout();
						boolean shape_super = false;
						boolean shape_sub = false;
						if (item.getStyle().getScriptFlags().size() > 0)
						{
							Boolean b = (Boolean)item.getStyle().getScriptFlags().get(0);
							if (b.booleanValue() == true)
								shape_super = true;
							else
								shape_sub = true;
						}

						// The indent spaces go in their own run, ahead of the first text item of
						// the row, without underline.
						if (k == 0 && ! OZ.isNullOrEmptyText(padded_string))
						{
							int shapeId = styleId((int)shapeSize, shape_face, textDecoration,
										shape_bold, shape_italic, false, 
										shape_super, shape_sub, strikeout, 0, 100, 
										shape);
							if (-1 == shapeId)
								shapeId = 1;
							String	str_tab = "<TEXT CharShape=\"" + NumberUtil.intToString(shapeId) + "\">";
                            str_tab += "<CHAR>" + padded_string + "</CHAR></TEXT>\n";
							out.append2(str_tab);
						}
						int shapeId = styleId((int)shapeSize, shape_face, textDecoration,
												shape_bold, shape_italic, shape_under, 
                                                shape_super, shape_sub, strikeout, 0, 100, 
												shape);
						boolean linked = beginHyperlink(shape, str);

						if (-1 == shapeId)
							shapeId = 1;
						String str_before_field = "<TEXT CharShape=\"" + NumberUtil.intToString(shapeId) + "\">";
						out.append2(str_before_field);

						str = TextUtil.escapeXml(str);
		        str = OZ.replaceText(str, "\t", "<TAB/>");

                boolean bookmarkPresent = beginBookmark(shape, page);
				out.append2("<CHAR>" + str);
				out.append2("</CHAR>\n");
				if (bookmarkPresent)
					out.append2("<FIELDEND Type=\"Bookmark\" Editable=\"false\" Property=\"2\"/>\n");
				str_before_field = "</TEXT>\n";
				if (linked)   str_before_field += "<TEXT><FIELDEND Type=\"Hyperlink\" Editable=\"false\" Property=\"0\"/><CHAR/></TEXT>\n";
				
				out.append2(str_before_field);
					}
					else if (!shape_str_exist && (k == item_length - 1))
					{
                        int line_width = shape.getFontSize();
                        if ((j == 0 || !m_bMultiLine))                        
                        {
							out.append(paraShapeXml(shape, line_align, line_width));
							out.append("</P>");
						}
					}

				}

				// An empty first row in multi-line mode still opens the shared paragraph, which is
				// closed after the last row.
				if (j == 0 && m_bMultiLine && item_length == 0)
				{
                    int line_width = shape.getFontSize();
					out.append(paraShapeXml(shape, line_align, line_width));
				}
				
				if ((shape_str_exist && !m_bMultiLine) || (j == line_length - 1 && m_bMultiLine))
				    out.append("</P>");

				// An empty row outside multi-line mode is written as <P/> when the row alignment
				// is 1. Otherwise it becomes a paragraph holding an empty black run.
				if (item_length == 0 && !m_bMultiLine)
				{
					if (line_align == 1)
					{
						out.append("<P/>");
					}
					else
					{
						float shape_width 	= shape.getFontSize();
						String	face = shape.getFontName();
						int font_rgb, charShapeId;
						boolean font_bold = false, font_type = false, font_italic = false,
										font_under = false;

						out.append(paraShapeXml(shape, line_align, shape_width));

						font_rgb = OZ.rgb(0, 0, 0);
						charShapeId = styleId((int)shape_width, face, font_rgb,
														font_bold, font_type, font_italic, 
                                                        false, false, font_under, 
														0,
														100, shape);
						if (-1 == charShapeId)
							charShapeId = 1;
						String str_temp = "<TEXT CharShape=\"" + NumberUtil.intToString(charShapeId) + "\">";
						out.append(str_temp);
						out.append("</TEXT>\n");
						out.append("</P>");
					}
				}			
			}

			// A layout with no rows still writes one empty paragraph so the paragraph list is not
			// empty.
			if (0 == line_length)
				out.append("<P></P>");
			out.append2("</PARALIST></DRAWTEXT>");
		} 
		out.append2("</DRAWINGOBJECT></RECTANGLE>\n");

		// Called after the closing tag so the side lines are separate objects, not nested in the
		// rectangle.
		if (drawSingle) writeLines(shape);
	}

	private void writeLines(CellShape shape)
	{
		int pos_x, pos_y, pos_end_x, pos_end_y, width, height;
		pos_x		= (int)(OZ.roundToLong((shape.getAbsoluteX() - originX) * 100));
		pos_y		= (int)OZ.roundToLong((shape.getAbsoluteY() - originY) * 100);
		width		= (int)OZ.roundToLong((shape.getWidth()) * 100);
		height	= (int)OZ.roundToLong((shape.getHeight()) * 100);
		// Each line is positioned by its object offset and drawn from 0,0 to its own end point,
		// which is the full width or the full height.
		pos_end_x = width;
		pos_end_y = height;

		if (shape.getTopBorder().getWidth() > 0)
		{
			String str;
			String style = lineStyleName(shape.getTopBorder(), shape.getTopBorderStyle(), true);
			double width3 = shape.getTopBorder().getWidth(); 
				
			str  = "<LINE StartX=\"" + "0" + "\" StartY=\"" + "0" + "\" " +
							"EndX=\"" + NumberUtil.intToString(pos_end_x) + "\" " +
							"EndY=\"" + "0" + "\" IsReverseHY=\"false\">";
			out.append2(str);
			out.append2(shapeObjectXml(pos_x, pos_y, pos_end_x, 0.0));
			out.append2("<DRAWINGOBJECT>\n");
			out.append2(shapeComponentXml(width, height));

			str = "<LINESHAPE Color=\"" + NumberUtil.intToString(ExportUtil.toBgr(shape.getTopBorderColor()));
			str += "\" Width=\"" + NumberUtil.doubleToIntString((width3 * 100));
			str += "\" ";
			str += "Style=\"" + style + "\" ";
			str += "EndCap=\"Flat\" HeadStyle=\"Normal\" TailStyle=\"Normal\" " +
							"HeadSize=\"MediumMedium\" TailSize=\"MediumMedium\"/>\n</DRAWINGOBJECT></LINE>\n";
			out.append2(str);
		}
		if (shape.getRightBorder().getWidth() > 0)
		{
			String str;
			String style = lineStyleName(shape.getRightBorder(), shape.getRightBorderStyle(), false);
			double width3 = shape.getRightBorder().getWidth(); 
				
			str  = "<LINE StartX=\"" + "0" + "\" StartY=\"" + "0" + "\" " +
							"EndX=\"" + "0" + "\" " +
							"EndY=\"" + NumberUtil.intToString(pos_end_y) + "\" IsReverseHY=\"false\">";
			out.append2(str);
			// The right side sits one width to the right of the shape's left edge.
			out.append2(shapeObjectXml(pos_x + pos_end_x, pos_y, 0.0, pos_end_y));
			out.append2("<DRAWINGOBJECT>\n");
			out.append2(shapeComponentXml(width, height));

			str = "<LINESHAPE Color=\"" + NumberUtil.intToString(ExportUtil.toBgr(shape.getRightBorderColor()));
			str += "\" Width=\"" + NumberUtil.doubleToIntString((width3 * 100));
			str += "\" ";
			str += "Style=\"" + style + "\" ";
			str += "EndCap=\"Flat\" HeadStyle=\"Normal\" TailStyle=\"Normal\" " +
							"HeadSize=\"MediumMedium\" TailSize=\"MediumMedium\"/>\n</DRAWINGOBJECT></LINE>\n";
			out.append2(str);
		}
		if (shape.getBottomBorder().getWidth() > 0)
		{
			String str;
			String style = lineStyleName(shape.getBottomBorder(), shape.getBottomBorderStyle(), false);
			double width3 = shape.getBottomBorder().getWidth(); 
				
			str =  "<LINE StartX=\"" + "0" + "\" StartY=\"" + "0" + "\" " +
							"EndX=\"" + NumberUtil.intToString(pos_end_x) + "\" " +
							"EndY=\"" + "0" + "\" IsReverseHY=\"false\">";
			out.append2(str);
			// The bottom side sits one height below the shape's top edge.
			out.append2(shapeObjectXml(pos_x, pos_y + pos_end_y, pos_end_x, 0.0));
			out.append2("<DRAWINGOBJECT>\n");
			out.append2(shapeComponentXml(width, height));

			str = "<LINESHAPE Color=\"" + NumberUtil.intToString(ExportUtil.toBgr(shape.getBottomBorderColor()));
			str += "\" Width=\"" + NumberUtil.doubleToIntString((width3 * 100));
			str += "\" ";
			str += "Style=\"" + style + "\" ";
			str += "EndCap=\"Flat\" HeadStyle=\"Normal\" TailStyle=\"Normal\" " +
							"HeadSize=\"MediumMedium\" TailSize=\"MediumMedium\"/>\n</DRAWINGOBJECT></LINE>\n";
			out.append2(str);
		}
		if (shape.getLeftBorder().getWidth() > 0)
		{
			String str;
			String style = lineStyleName(shape.getLeftBorder(), shape.getLeftBorderStyle(), true);
			double width3 = shape.getLeftBorder().getWidth(); 
							
			str = "<LINE StartX=\"" + "0" + "\" StartY=\"" + "0" + "\" " +
							"EndX=\"" + "0" + "\" " +
							"EndY=\"" + NumberUtil.intToString(pos_end_y) + "\" IsReverseHY=\"false\">";
			out.append2(str);
			out.append2(shapeObjectXml(pos_x, pos_y, 0.0, pos_end_y));
			out.append2("<DRAWINGOBJECT>\n");
			out.append2(shapeComponentXml(width, height));

			str = "<LINESHAPE Color=\"" + NumberUtil.intToString(ExportUtil.toBgr(shape.getLeftBorderColor()));
			str += "\" Width=\"" + NumberUtil.doubleToIntString((width3 * 100));
			str += "\" ";
			str += "Style=\"" + style + "\" ";
			str += "EndCap=\"Flat\" HeadStyle=\"Normal\" TailStyle=\"Normal\" " +
							"HeadSize=\"MediumMedium\" TailSize=\"MediumMedium\"/>\n</DRAWINGOBJECT></LINE>\n";
			out.append2(str);
		}		
	}

	private String formatText(CellShape shape)
	{
		// Text inside a rectangle uses the margin markup with the flag set to false.
		return marginXml(shape, false);
	}

}
