/*
 * Serializes a TextBox into HWPX section XML by appending string fragments through writeText from
 * HwpxWriter. writeShape is the entry point and works in one of two ways. For a box that is not
 * visible it writes a complete hp:rect drawing object: outline, optional fill, a text subList of
 * paragraphs, size and position. It may then add up to four separate hp:line elements, one per
 * border side. For a visible box it writes only hp:t text into a run the caller has already
 * opened. writeTextRun, writeEmptyParagraph and writeLineSegments are the building blocks
 * writeShape uses, and writeParagraphBreak splits the caller's open paragraph; nothing is
 * buffered, so output order is call order.
 */
package oz.export.hwpx;

import app.core.ObjectList;
import oz.export.cache.entries.Segment;
import oz.export.cache.entries.SegmentList;
import oz.export.cache.entries.TextBox;
import oz.export.stream.BaseStream;
import oz.viewer.util.NumberUtil;

/**
 * Writes one TextBox as HWPX shape XML into the output stream. Every call appends text in
 * document order, so callers must invoke these methods exactly where the produced elements belong
 * in the surrounding section XML.
 */
public class ShapeXmlWriter extends HwpxWriter
{
	/**
	 * Passes the stream to HwpxWriter. Every method below appends to that one stream through
	 * writeText, so the XML is only well formed if callers interleave these calls correctly with
	 * their own output.
	 */
	public ShapeXmlWriter( BaseStream output )
	{
		super( output );
	}

	/**
	 * The level argument is read only on the visible path, where 2 makes the method close and
	 * reopen the caller's run. Every zOrder attribute written below comes from box.getTabStop().
	 */
	public void writeShape( TextBox box, int zOrder, int level )
	{
		// A box that is not visible becomes a floating rectangle object with its own paragraphs. A
		// visible box only contributes inline text to the caller's current paragraph.
		if( !box.isVisible() )
		{
			// Set only in the styled-border branch below. When true, the rectangle's own outline
			// style is NONE and each side with a positive width is drawn afterwards as its own
			// hp:line.
			boolean criteria = false;

			// Opens the rectangle. The id and instid are fixed literals, so every rectangle
			// written by this method carries the same values.
			writeText(
					"<hp:rect id=\"1709647602\" zOrder=\"" +
							NumberUtil.intToString( box.getTabStop() ) +
							"\" numberingType=\"PICTURE\" textWrap=\"SQUARE\" textFlow=\"BOTH_SIDES\" lock=\"0\" dropcapstyle=\"None\" href=\"\" groupLevel=\"0\" instid=\"915863205\" ratio=\"0\">" );

			// Offset, original and current size, flip and rotation are literals and do not depend
			// on the box. The size that does come from the box is written later in hp:sz.
			writeText( "<hp:offset x=\"0\" y=\"0\"/>" );
			writeText( "<hp:orgSz width=\"29381\" height=\"9813\"/>" );
			writeText( "<hp:curSz width=\"0\" height=\"0\"/>" );
			writeText( "<hp:flip horizontal=\"0\" vertical=\"0\"/>" );
			writeText( "<hp:rotationInfo angle=\"0\" centerX=\"14690\" centerY=\"4906\" rotateimage=\"1\"/>" );

			// All rendering matrices are constant literals; nothing about the box changes them.
			writeText(
					"<hp:renderingInfo><hc:transMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>" );
			writeText(
					"<hc:scaMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>" );
			writeText(
					"<hc:rotMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>" );
			writeText(
					"<hc:scaMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>" );
			writeText(
					"<hc:rotMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>" );
			writeText( "</hp:renderingInfo>" );

			// The outline colour comes from getTopColor and its thickness from getRightWidth times
			// 100, truncated by the int cast: 0.75 gives 75 and 1.234 gives 123. The style
			// attribute is left open here and its value is filled in by the branch below.
			writeText(
					"<hp:lineShape color=\"" +
							box.getTopColor() +
							"\" width=\"" +
							NumberUtil.intToString( (int) ( box.getRightWidth() * 100.0 ) ) +
							"\" style=\"" );

			// Hidden is checked before solid, so a box that reports both states gets NONE.
			if( box.isBorderHidden() )
			{
				writeText( "NONE" );
			}
			else if( box.isBorderSolid() )
			{
				writeText( "SOLID" );
			}
			else
			{
				// When all four side widths are exactly 0.0, criteria stays false, so no separate
				// lines are written and the box shows no border at all.
				writeText( "NONE" );

				// borders that are neither hidden nor solid are drawn as separate lines
				criteria = !( box.getRightWidth() == 0.0
						&& box.getTopWidth() == 0.0
						&& box.getLeftWidth() == 0.0
						&& box.getBottomWidth() == 0.0 );
			}
			// Closes the style value and the lineShape element opened above. The cap, arrow and
			// alpha attributes are constants.
			writeText(
					"\" endCap=\"FLAT\" headStyle=\"NORMAL\" tailStyle=\"NORMAL\" headfill=\"0\" tailfill=\"0\" headSz=\"SMALL_SMALL\" tailSz=\"SMALL_SMALL\" outlineStyle=\"NORMAL\" alpha=\"0\"/>" );

			// The whole fill block is skipped for underlined boxes, which leaves the rectangle
			// without an hc:fillBrush element.
			if( !box.isUnderlined() )
			{
				writeText( "<hc:fillBrush>" );

				// Transparency is written unchanged as the alpha of whichever brush follows,
				// gradient or solid.
				int transparency = box.getTransparency();

				if( box.hasGradient() )
				{
					// These defaults describe a LINEAR gradient at 90 degrees centred at 0,0 that
					// runs from the text colour to the gradient start colour. They are kept by the
					// default case and by any gradient kind the switch does not list.
					String gradientStart = box.getGradientStart();
					int gradientKind = box.getGradientType();
					int centerX = 0;
					int centerY = 0;
					int angle = 90;
					String startColor = box.getTextColor();
					String endColor = gradientStart;
					String gradientType = "LINEAR";

					// Each case overrides only some of the defaults. Among kinds 1 to 8, every
					// kind except 1 and 3 swaps the colours so that the gradient begins with
					// getGradientStart. Among kinds 65537 to 65544, only 65537 swaps them. Only 3
					// and 65539 switch the type to RADIAL. For example, kind 4 gives LINEAR at 135
					// degrees, centre 100,100, colours gradientStart then text colour.
					switch( gradientKind )
					{
						case 1:
						{
							angle = 0;
							break;
						}
						case 3:
						{
							centerY = 100;
							angle = 0;
							gradientType = "RADIAL";
							break;
						}
						case 4:
						{
							startColor = gradientStart;
							endColor = box.getTextColor();
							centerX = 100;
							centerY = 100;
							angle = 135;
							break;
						}
						case 5:
						{
							startColor = gradientStart;
							endColor = box.getTextColor();
							centerX = 50;
							centerY = 50;
							angle = 0;
							break;
						}
						case 6:
						{
							centerX = 50;
							centerY = 0;
							startColor = gradientStart;
							endColor = box.getTextColor();
							break;
						}
						case 7:
						{
							startColor = gradientStart;
							endColor = box.getTextColor();
							centerX = 50;
							centerY = 50;
							angle = 45;
							break;
						}
						case 8:
						{
							startColor = gradientStart;
							endColor = box.getTextColor();
							centerX = 50;
							centerY = 50;
							angle = 135;
							break;
						}
						case 65537:
						{
							startColor = gradientStart;
							endColor = box.getTextColor();
							angle = 0;
							break;
						}
						// Only centerX changes here, so the result is LINEAR at 90 degrees with
						// centre 100,0 and the default colour order.
						case 65538:
						{
							centerX = 100;
							break;
						}
						case 65539:
						{
							centerX = 100;
							angle = 0;
							gradientType = "RADIAL";
							break;
						}
						case 65540:
						{
							centerX = 100;
							centerY = 100;
							angle = 135;
							break;
						}
						case 65541:
						{
							centerX = 50;
							centerY = 50;
							angle = 0;
							break;
						}
						case 65542:
						{
							// The default colour order is assigned again explicitly and the angle
							// stays 90. This kind therefore differs from 65541 only in its angle.
							centerX = 50;
							centerY = 50;
							startColor = box.getTextColor();
							endColor = gradientStart;
							break;
						}
						case 65543:
						{
							centerX = 50;
							centerY = 50;
							angle = 45;
							break;
						}
						case 65544:
						{
							centerX = 50;
							centerY = 50;
							angle = 135;
							break;
						}
						// Kinds not listed above, 2 among them, keep every default.
						default:
						{
							break;
						}
					}

					// The gradation tag is written in pieces, and each piece opens by closing the
					// previous attribute's quote, so the pieces must stay in this order. Step,
					// colour count and step centre are constants, and exactly two colour stops
					// follow.
					writeText( "<hc:gradation type=\"" + gradientType );
					writeText( "\" angle=\"" + NumberUtil.intToString( angle ) );
					writeText( "\" centerX=\"" + NumberUtil.intToString( centerX ) );
					writeText( "\" centerY=\"" + NumberUtil.intToString( centerY ) );
					writeText( "\" step=\"255\" colorNum=\"2\" stepCenter=\"50\" " );
					writeText( "alpha=\"" + NumberUtil.intToString( transparency ) );
					// Declares the hc namespace on the gradation element itself before its child
					// colour elements.
					writeText(
							"\" xmlns:hc=\"http://www.hancom.co.kr/hwpml/2011/core\">" );
					// The first stop is the start colour and the second the end colour, as chosen
					// by the switch above.
					writeText( "<hc:color value=\"" + startColor + "\"/>" );
					writeText( "<hc:color value=\"" + endColor + "\"/>" );
					writeText( "</hc:gradation>" );
				}
				else
				{
					// Without a gradient, the face colour is the text colour and the hatch colour
					// is a fixed literal.
					writeText(
							"<hc:winBrush faceColor=\"" +
									box.getTextColor() +
									"\" hatchColor=\"#FF0000\" alpha=\"" +
									NumberUtil.intToString( transparency ) +
									"\"/>" );
				}
				writeText( "</hc:fillBrush>" );
			}

			writeText(
					"<hp:shadow type=\"NONE\" color=\"#B2B2B2\" offsetX=\"0\" offsetY=\"0\" alpha=\"0\"/>" );

			// Opens the text container. Its lastWidth is a literal and does not follow the box's
			// size.
			writeText( "<hp:drawText lastWidth=\"29381\" name=\"\" editable=\"0\">" );

			// Direction and vertical alignment are inserted exactly as the box returns them, so
			// they must already be valid attribute values.
			writeText(
					"<hp:subList id=\"\" textDirection=\"" +
							box.getDirection() +
							"\" lineWrap=\"BREAK\" vertAlign=\"" +
							box.getAlignment() +
							"\" linkListIDRef=\"0\" linkListNextIDRef=\"0\" textWidth=\"0\" textHeight=\"0\" hasTextRef=\"0\" hasNumRef=\"0\">" );

			// Segment lists take precedence. Format strings are only used when the box has no
			// segment lists.
			ObjectList<SegmentList> paragraphs = box.getSegments();

			if( paragraphs.size() == 0 )
			{
				ObjectList<String> formats = box.getFormats();
				if( formats.size() == 0 )
				{
					// With neither segments nor formats, one empty paragraph is still written, so
					// the subList always holds at least one hp:p.
					writeEmptyParagraph( box );
				}
				else
				{
					// Each format string becomes its own paragraph with one run that carries the
					// box's paragraph and character shape ids. Two formats therefore produce two
					// hp:p elements.
					for( int i = 0; i < formats.size(); i++ )
					{
						String format = formats.get( i );

						writeText( "<hp:p id=\"0\" paraPrIDRef=\"" );
						writeText( NumberUtil.intToString( box.getParaShapeId() ) );
						writeText( "\" styleIDRef=\"0\" pageBreak=\"0\" columnBreak=\"0\" merged=\"0\">" );
						writeText( "<hp:run charPrIDRef=\"" );
						writeText( NumberUtil.intToString( box.getCharShapeId() ) );
						writeText( "\">" );
						writeText( "<hp:t>" );
						// The format text is written as given; no escaping happens in this method.
						writeText( format );
						writeText( "</hp:t>" );
						writeText( "</hp:run>" );

						writeLineSegments();

						writeText( "</hp:p>" );
					}
				}
				if( formats != null )
				{
					// Clearing consumes the formats, so a later writeShape call on the same box
					// will no longer see them.
					formats.clear();
				}
			}
			else
			{
				// Each SegmentList becomes one hp:p whose paraPrIDRef is taken from getCount. Each
				// Segment inside it becomes one run.
				for( int i = 0; i < paragraphs.size(); i++ )
				{
					SegmentList segments = paragraphs.get( i );

					writeText( "<hp:p id=\"0\" paraPrIDRef=\"" );
					writeText( NumberUtil.intToString( segments.getCount() ) );
					writeText( "\" styleIDRef=\"0\" pageBreak=\"0\" columnBreak=\"0\" merged=\"0\">" );

					// Runs are written in list order. An empty segment list still produces a
					// paragraph, holding only its line-segment array.
					ObjectList<Segment> list = segments.getSegments();

					for( int j = 0; j < list.size(); j++ )
					{
						writeTextRun( box, list.get( j ) );
					}

					// Every paragraph in this loop ends with the same fixed line-segment array.
					writeLineSegments();
					writeText( "</hp:p>" );
				}
			}

			writeText( "</hp:subList>" );

			// The int casts truncate each margin toward zero: 3.9 becomes 3 and -0.5 becomes 0.
			writeText(
					"<hp:textMargin left=\"" +
							NumberUtil.intToString( (int) box.getMarginLeft() ) +
							"\" right=\"" +
							NumberUtil.intToString( (int) box.getMarginRight() ) +
							"\" top=\"" +
							NumberUtil.intToString( (int) box.getMarginTop() ) +
							"\" bottom=\"" +
							NumberUtil.intToString( (int) box.getMarginBottom() ) +
							"\"/>" );
			writeText( "</hp:drawText>" );

			// The four corner points are literals and describe a fixed rectangle, not the box's
			// measured size.
			writeText( "<hc:pt0 x=\"0\" y=\"0\"/>" );
			writeText( "<hc:pt1 x=\"29381\" y=\"0\"/>" );
			writeText( "<hc:pt2 x=\"29381\" y=\"9813\"/>" );
			writeText( "<hc:pt3 x=\"0\" y=\"9813\"/>" );
			// Width comes from getFontSize and height from getLineSpacing. The border lines below
			// reuse these same two values for their end points and offsets.
			writeText(
					"<hp:sz width=\"" +
							NumberUtil.intToString( box.getFontSize() ) +
							"\" widthRelTo=\"ABSOLUTE\" height=\"" +
							NumberUtil.intToString( box.getLineSpacing() ) +
							"\" heightRelTo=\"ABSOLUTE\" protect=\"0\"/>" );

			writeText( "<hp:pos treatAsChar=\"" );

			if( box.isVisible() )
			{
				writeText( "1" );
				writeText(
						"\" affectLSpacing=\"0\" flowWithText=\"1\" allowOverlap=\"1\" holdAnchorAndSO=\"0\" vertRelTo=\"PARA\" horzRelTo=\"PARA\" vertAlign=\"TOP\" horzAlign=\"LEFT\" vertOffset=\"" );
			}
			else
			{
				writeText( "0" );
				writeText(
						"\" affectLSpacing=\"0\" flowWithText=\"1\" allowOverlap=\"1\" holdAnchorAndSO=\"0\" vertRelTo=\"PAPER\" horzRelTo=\"PAPER\" vertAlign=\"TOP\" horzAlign=\"LEFT\" vertOffset=\"" );
			}

			// vertOffset comes from getRightIndent and horzOffset from getLeftIndent, both written
			// unscaled.
			writeText( NumberUtil.intToString( box.getRightIndent() ) );
			writeText( "\" horzOffset=\"" );
			writeText( NumberUtil.intToString( box.getLeftIndent() ) );

			writeText( "\"/>" );

			writeText( "<hp:outMargin left=\"0\" right=\"0\" top=\"0\" bottom=\"0\"/>" );

			// The rectangle is closed before any border line is written, so the lines follow it as
			// siblings rather than children.
			writeText( "</hp:rect>" );

			// Each side with a positive width gets its own hp:line, always in the order left, top,
			// bottom, right. Zero or negative widths are skipped, and each line has its own fixed
			// id and instid.
			if( criteria )
			{
				if( box.getLeftWidth() > 0.0 )
				{
					// Written when getLeftWidth is positive. This is a horizontal line from 0,0 to
					// fontSize,0 placed at the box's indents, with colour and style from
					// getBottomColor and getBottomStyle.
					writeText(
							"<hp:line id=\"1709647603\" zOrder=\"" +
									NumberUtil.intToString( box.getTabStop() ) +
									"\" numberingType=\"PICTURE\" textWrap=\"TOP_AND_BOTTOM\" textFlow=\"BOTH_SIDES\" lock=\"0\" dropcapstyle=\"None\" href=\"\" groupLevel=\"0\" instid=\"920327391\" isReverseHV=\"0\">" );

					writeText( "<hp:offset x=\"0\" y=\"0\"/>" );
					writeText( "<hp:orgSz width=\"15807\" height=\"8204\"/>" );
					writeText( "<hp:curSz width=\"0\" height=\"0\"/>" );
					writeText( "<hp:flip horizontal=\"0\" vertical=\"0\"/>" );
					writeText(
							"<hp:rotationInfo angle=\"0\" centerX=\"7903\" centerY=\"0\" rotateimage=\"1\"/>" );

					writeText( "<hp:renderingInfo>" );
					writeText(
							"<hc:transMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>" );
					writeText(
							"<hc:scaMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"0\" e6=\"0\"/>" );
					writeText(
							"<hc:rotMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>" );
					writeText(
							"<hc:scaMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>" );
					writeText(
							"<hc:rotMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>" );
					writeText( "</hp:renderingInfo>" );

					// Thickness is getLeftWidth times 100, truncated, so a width of 0.5 gives 50.
					writeText(
							"<hp:lineShape color=\"" +
									box.getBottomColor() +
									"\" width=\"" +
									NumberUtil.intToString( (int) ( box.getLeftWidth() * 100.0 ) ) +
									"\" style=\"" +
									box.getBottomStyle() +
									"\" endCap=\"FLAT\" headStyle=\"NORMAL\" tailStyle=\"NORMAL\" headfill=\"1\" tailfill=\"1\" headSz=\"MEDIUM_MEDIUM\" tailSz=\"MEDIUM_MEDIUM\" outlineStyle=\"NORMAL\" alpha=\"0\"/>" );

					writeText(
							"<hp:shadow type=\"NONE\" color=\"#B2B2B2\" offsetX=\"0\" offsetY=\"0\" alpha=\"0\"/>" );
					writeText( "<hc:startPt x=\"0\" y=\"0\"/>" );

					writeText(
							"<hc:endPt x=\"" + NumberUtil.intToString( box.getFontSize() ) + "\" y=\"0\"/>" );

					writeText(
							"<hp:sz width=\"15807\" widthRelTo=\"ABSOLUTE\" height=\"0\" heightRelTo=\"ABSOLUTE\" protect=\"0\"/>" );

					writeText( "<hp:pos treatAsChar=\"" );

					if( box.isVisible() )
					{
						writeText( "1" );
						writeText(
								"\" affectLSpacing=\"0\" flowWithText=\"1\" allowOverlap=\"1\" holdAnchorAndSO=\"0\" vertRelTo=\"PARA\" horzRelTo=\"PARA\" vertAlign=\"TOP\" horzAlign=\"LEFT\" vertOffset=\"" );
					}
					else
					{
						writeText( "0" );
						writeText(
								"\" affectLSpacing=\"0\" flowWithText=\"1\" allowOverlap=\"1\" holdAnchorAndSO=\"0\" vertRelTo=\"PAPER\" horzRelTo=\"PAPER\" vertAlign=\"TOP\" horzAlign=\"LEFT\" vertOffset=\"" );
					}

					writeText( NumberUtil.intToString( box.getRightIndent() ) );
					writeText( "\" horzOffset=\"" );
					writeText( NumberUtil.intToString( box.getLeftIndent() ) );

					writeText( "\"/>" );

					writeText( "<hp:outMargin left=\"0\" right=\"0\" top=\"0\" bottom=\"0\"/>" );
					writeText( "</hp:line>" );
				}

				if( box.getTopWidth() > 0.0 )
				{
					// Written when getTopWidth is positive. This is a vertical line from 0,0 down
					// to 0,lineSpacing with colour and style from the top-side getters.
					writeText(
							"<hp:line id=\"1709647604\" zOrder=\"" +
									NumberUtil.intToString( box.getTabStop() ) +
									"\" numberingType=\"PICTURE\" textWrap=\"TOP_AND_BOTTOM\" textFlow=\"BOTH_SIDES\" lock=\"0\" dropcapstyle=\"None\" href=\"\" groupLevel=\"0\" instid=\"920327392\" isReverseHV=\"0\">" );

					writeText( "<hp:offset x=\"0\" y=\"0\"/>" );
					writeText( "<hp:orgSz width=\"15807\" height=\"8204\"/>" );
					writeText( "<hp:curSz width=\"0\" height=\"0\"/>" );
					writeText( "<hp:flip horizontal=\"0\" vertical=\"0\"/>" );
					writeText(
							"<hp:rotationInfo angle=\"0\" centerX=\"0\" centerY=\"4102\" rotateimage=\"1\"/>" );

					writeText( "<hp:renderingInfo>" );
					writeText(
							"<hc:transMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>" );
					writeText(
							"<hc:scaMatrix e1=\"0\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>" );
					writeText(
							"<hc:rotMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>" );
					writeText(
							"<hc:scaMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>" );
					writeText(
							"<hc:rotMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>" );
					writeText( "</hp:renderingInfo>" );

					writeText(
							"<hp:lineShape color=\"" +
									box.getTopColor() +
									"\" width=\"" +
									NumberUtil.intToString( (int) ( box.getTopWidth() * 100.0 ) ) +
									"\" style=\"" +
									box.getTopStyle() +
									"\" endCap=\"FLAT\" headStyle=\"NORMAL\" tailStyle=\"NORMAL\" headfill=\"1\" tailfill=\"1\" headSz=\"MEDIUM_MEDIUM\" tailSz=\"MEDIUM_MEDIUM\" outlineStyle=\"NORMAL\" alpha=\"0\"/>" );

					writeText(
							"<hp:shadow type=\"NONE\" color=\"#B2B2B2\" offsetX=\"0\" offsetY=\"0\" alpha=\"0\"/>" );
					writeText( "<hc:startPt x=\"0\" y=\"0\"/>" );

					writeText(
							"<hc:endPt x=\"0\" y=\"" + NumberUtil.intToString( box.getLineSpacing() ) + "\"/>" );

					writeText(
							"<hp:sz width=\"0\" widthRelTo=\"ABSOLUTE\" height=\"8204\" heightRelTo=\"ABSOLUTE\" protect=\"0\"/>" );

					writeText( "<hp:pos treatAsChar=\"" );

					if( box.isVisible() )
					{
						writeText( "1" );
						writeText(
								"\" affectLSpacing=\"0\" flowWithText=\"1\" allowOverlap=\"1\" holdAnchorAndSO=\"0\" vertRelTo=\"PARA\" horzRelTo=\"PARA\" vertAlign=\"TOP\" horzAlign=\"LEFT\" vertOffset=\"" );
					}
					else
					{
						writeText( "0" );
						writeText(
								"\" affectLSpacing=\"0\" flowWithText=\"1\" allowOverlap=\"1\" holdAnchorAndSO=\"0\" vertRelTo=\"PAPER\" horzRelTo=\"PAPER\" vertAlign=\"TOP\" horzAlign=\"LEFT\" vertOffset=\"" );
					}

					writeText( NumberUtil.intToString( box.getRightIndent() ) );
					writeText( "\" horzOffset=\"" );
					// This line is shifted right by the font size. For example, left indent 1000
					// and font size 5000 give a horzOffset of 6000.
					writeText(
							NumberUtil.intToString( box.getLeftIndent() + box.getFontSize() ) );

					writeText( "\"/>" );

					writeText( "<hp:outMargin left=\"0\" right=\"0\" top=\"0\" bottom=\"0\"/>" );

					writeText( "</hp:line>" );
				}

				if( box.getBottomWidth() > 0.0 )
				{
					// Written when getBottomWidth is positive. It is horizontal like the first
					// line, but its colour and style come from getLeftColor and getLeftStyle.
					writeText(
							"<hp:line id=\"1709647605\" zOrder=\"" +
									NumberUtil.intToString( box.getTabStop() ) +
									"\" numberingType=\"PICTURE\" textWrap=\"TOP_AND_BOTTOM\" textFlow=\"BOTH_SIDES\" lock=\"0\" dropcapstyle=\"None\" href=\"\" groupLevel=\"0\" instid=\"920327393\" isReverseHV=\"0\">" );

					writeText( "<hp:offset x=\"0\" y=\"0\"/>" );
					writeText( "<hp:orgSz width=\"15807\" height=\"8204\"/>" );
					writeText( "<hp:curSz width=\"0\" height=\"0\"/>" );
					writeText( "<hp:flip horizontal=\"0\" vertical=\"0\"/>" );
					writeText(
							"<hp:rotationInfo angle=\"0\" centerX=\"7903\" centerY=\"0\" rotateimage=\"1\"/>" );

					writeText( "<hp:renderingInfo>" );
					writeText(
							"<hc:transMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>" );
					writeText(
							"<hc:scaMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"0\" e6=\"0\"/>" );
					writeText(
							"<hc:rotMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>" );
					writeText(
							"<hc:scaMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>" );
					writeText(
							"<hc:rotMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>" );
					writeText( "</hp:renderingInfo>" );

					writeText(
							"<hp:lineShape color=\"" +
									box.getLeftColor() +
									"\" width=\"" +
									NumberUtil.intToString( (int) ( box.getBottomWidth() * 100.0 ) ) +
									"\" style=\"" +
									box.getLeftStyle() +
									"\" endCap=\"FLAT\" headStyle=\"NORMAL\" tailStyle=\"NORMAL\" headfill=\"1\" tailfill=\"1\" headSz=\"MEDIUM_MEDIUM\" tailSz=\"MEDIUM_MEDIUM\" outlineStyle=\"NORMAL\" alpha=\"0\"/>" );

					writeText(
							"<hp:shadow type=\"NONE\" color=\"#B2B2B2\" offsetX=\"0\" offsetY=\"0\" alpha=\"0\"/>" );
					writeText( "<hc:startPt x=\"0\" y=\"0\"/>" );

					writeText(
							"<hc:endPt x=\"" + NumberUtil.intToString( box.getFontSize() ) + "\" y=\"0\"/>" );

					writeText(
							"<hp:sz width=\"15807\" widthRelTo=\"ABSOLUTE\" height=\"0\" heightRelTo=\"ABSOLUTE\" protect=\"0\"/>" );

					writeText( "<hp:pos treatAsChar=\"" );

					if( box.isVisible() )
					{
						writeText( "1" );
						writeText(
								"\" affectLSpacing=\"0\" flowWithText=\"1\" allowOverlap=\"1\" holdAnchorAndSO=\"0\" vertRelTo=\"PARA\" horzRelTo=\"PARA\" vertAlign=\"TOP\" horzAlign=\"LEFT\" vertOffset=\"" );
					}
					else
					{
						writeText( "0" );
						writeText(
								"\" affectLSpacing=\"0\" flowWithText=\"1\" allowOverlap=\"1\" holdAnchorAndSO=\"0\" vertRelTo=\"PAPER\" horzRelTo=\"PAPER\" vertAlign=\"TOP\" horzAlign=\"LEFT\" vertOffset=\"" );
					}

					// This line is shifted down by the line spacing. For example, right indent 200
					// and line spacing 3000 give a vertOffset of 3200.
					writeText(
							NumberUtil.intToString( box.getRightIndent() + box.getLineSpacing() ) );

					writeText( "\" horzOffset=\"" );
					writeText( NumberUtil.intToString( box.getLeftIndent() ) );

					writeText( "\"/>" );

					writeText( "<hp:outMargin left=\"0\" right=\"0\" top=\"0\" bottom=\"0\"/>" );
					writeText( "</hp:line>" );
				}

				if( box.getRightWidth() > 0.0 )
				{
					// Written when getRightWidth is positive. It is vertical like the top line but
					// placed at the unshifted indents, with colour and style from the right-side
					// getters.
					writeText(
							"<hp:line id=\"1709647606\" zOrder=\"" +
									NumberUtil.intToString( box.getTabStop() ) +
									"\" numberingType=\"PICTURE\" textWrap=\"TOP_AND_BOTTOM\" textFlow=\"BOTH_SIDES\" lock=\"0\" dropcapstyle=\"None\" href=\"\" groupLevel=\"0\" instid=\"920327394\" isReverseHV=\"0\">" );

					writeText( "<hp:offset x=\"0\" y=\"0\"/>" );
					writeText( "<hp:orgSz width=\"15807\" height=\"8204\"/>" );
					writeText( "<hp:curSz width=\"0\" height=\"0\"/>" );
					writeText( "<hp:flip horizontal=\"0\" vertical=\"0\"/>" );
					writeText(
							"<hp:rotationInfo angle=\"0\" centerX=\"0\" centerY=\"4102\" rotateimage=\"1\"/>" );

					writeText( "<hp:renderingInfo>" );
					writeText(
							"<hc:transMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>" );
					writeText(
							"<hc:scaMatrix e1=\"0\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>" );
					writeText(
							"<hc:rotMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>" );
					writeText(
							"<hc:scaMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>" );
					writeText(
							"<hc:rotMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>" );
					writeText( "</hp:renderingInfo>" );

					writeText(
							"<hp:lineShape color=\"" +
									box.getRightColor() +
									"\" width=\"" +
									NumberUtil.intToString( (int) ( box.getRightWidth() * 100.0 ) ) +
									"\" style=\"" +
									box.getRightStyle() +
									"\" endCap=\"FLAT\" headStyle=\"NORMAL\" tailStyle=\"NORMAL\" headfill=\"1\" tailfill=\"1\" headSz=\"MEDIUM_MEDIUM\" tailSz=\"MEDIUM_MEDIUM\" outlineStyle=\"NORMAL\" alpha=\"0\"/>" );

					writeText(
							"<hp:shadow type=\"NONE\" color=\"#B2B2B2\" offsetX=\"0\" offsetY=\"0\" alpha=\"0\"/>" );
					writeText( "<hc:startPt x=\"0\" y=\"0\"/>" );

					writeText(
							"<hc:endPt x=\"0\" y=\"" + NumberUtil.intToString( box.getLineSpacing() ) + "\"/>" );

					writeText(
							"<hp:sz width=\"0\" widthRelTo=\"ABSOLUTE\" height=\"8204\" heightRelTo=\"ABSOLUTE\" protect=\"0\"/>" );

					writeText( "<hp:pos treatAsChar=\"" );

					if( box.isVisible() )
					{
						writeText( "1" );
						writeText(
								"\" affectLSpacing=\"0\" flowWithText=\"1\" allowOverlap=\"1\" holdAnchorAndSO=\"0\" vertRelTo=\"PARA\" horzRelTo=\"PARA\" vertAlign=\"TOP\" horzAlign=\"LEFT\" vertOffset=\"" );
					}
					else
					{
						writeText( "0" );
						writeText(
								"\" affectLSpacing=\"0\" flowWithText=\"1\" allowOverlap=\"1\" holdAnchorAndSO=\"0\" vertRelTo=\"PAPER\" horzRelTo=\"PAPER\" vertAlign=\"TOP\" horzAlign=\"LEFT\" vertOffset=\"" );
					}

					writeText( NumberUtil.intToString( box.getRightIndent() ) );
					writeText( "\" horzOffset=\"" );
					writeText( NumberUtil.intToString( box.getLeftIndent() ) );

					writeText( "\"/>" );

					writeText( "<hp:outMargin left=\"0\" right=\"0\" top=\"0\" bottom=\"0\"/>" );
					writeText( "</hp:line>" );
				}
			}
		}
		else
		{
			// No shape is written on this path. The caller must already have an open hp:p and
			// hp:run, because only hp:t elements are added, or a whole empty paragraph when there
			// are no formats.
			ObjectList<String> formats = box.getFormats();

			if( formats.size() == 0 )
			{
				writeEmptyParagraph( box );
			}
			else
			{
				// At level 2 the caller's run is closed and a new one is opened with this box's
				// character shape id. At any other level the text simply joins the run that is
				// already open.
				if( level == 2 )
				{
					writeText( "</hp:run>" );
					writeText( "<hp:run charPrIDRef=\"" + NumberUtil.intToString( box.getCharShapeId() ) + "\">" );
				}
				// All formats go into the same run, one hp:t each, with no paragraph break between
				// them.
				for( int i = 0; i < formats.size(); i++ )
				{
					String format = formats.get( i );

					writeText( "<hp:t>" );
					writeText( format );
					writeText( "</hp:t>" );
				}
			}
			// Formats are cleared on both sub-paths, including when the list was already empty.
			formats.clear();
		}
	}

	/**
	 * Writes one complete run, opened and closed here, so it belongs between runs rather than
	 * inside one. The charPrIDRef value comes from label.getLabelWidth and the text is written as
	 * given.
	 */
	public void writeTextRun( TextBox box, Segment label )
	{
		writeText( "<hp:run charPrIDRef=\"" );
		writeText( NumberUtil.intToString( label.getLabelWidth() ) );
		writeText( "\">" );
		writeText( "<hp:t>" );
		writeText( label.getText() );
		writeText( "</hp:t>" );
		writeText( "</hp:run>" );
	}

	/**
	 * Writes a whole paragraph whose single run holds no text, using the box's paragraph and
	 * character shape ids. It must be called at a point where a new paragraph may start.
	 */
	public void writeEmptyParagraph( TextBox box )
	{
		writeText( "<hp:p id=\"0\" paraPrIDRef=\"" );

		writeText( NumberUtil.intToString( box.getParaShapeId() ) );
		writeText( "\" styleIDRef=\"0\" pageBreak=\"0\" columnBreak=\"0\" merged=\"0\">" );

		writeText( "<hp:run charPrIDRef=\"" );
		writeText( NumberUtil.intToString( box.getCharShapeId() ) );
		writeText( "\">" );

		writeText( "</hp:run>" );

		writeLineSegments();
		writeText( "</hp:p>" );
	}

	/**
	 * Writes the same single lineseg for every paragraph. All of its values are literals rather
	 * than measurements of the text.
	 */
	public void writeLineSegments()
	{
		writeText( "<hp:linesegarray>" );
		writeText(
				"<hp:lineseg textpos=\"0\" vertpos=\"0\" vertsize=\"1000\" textheight=\"1000\" baseline=\"850\" spacing=\"300\" horzpos=\"200\" horzsize=\"28980\" flags=\"393216\"/>" );
		writeText( "</hp:linesegarray>" );
	}

	/**
	 * Meant to be called while a run is open inside a paragraph. It adds an empty hp:t, closes the
	 * run and paragraph with a fixed line-segment array, then opens a new paragraph and run with
	 * the box's shape ids. The caller must close that run and paragraph later, and this lineseg
	 * uses different spacing and width literals from writeLineSegments.
	 */
	public void writeParagraphBreak( TextBox box )
	{
		writeText( "<hp:t/>" );
		writeText( "</hp:run>" );
		writeText(
				"<hp:linesegarray><hp:lineseg textpos=\"0\" vertpos=\"0\" vertsize=\"1000\" textheight=\"1000\" baseline=\"850\" spacing=\"600\" horzpos=\"0\" horzsize=\"57524\" flags=\"393216\"/>" );
		writeText( "</hp:linesegarray>" );
		writeText( "</hp:p>" );
		writeText( "<hp:p id=\"0\" paraPrIDRef=\"" );
		writeText( NumberUtil.intToString( box.getParaShapeId() ) );
		writeText( "\" styleIDRef=\"0\" pageBreak=\"0\" columnBreak=\"0\" merged=\"0\">" );
		writeText( "<hp:run charPrIDRef=\"" );
		writeText( NumberUtil.intToString( box.getCharShapeId() ) );
		writeText( "\">" );
	}
}
