/*
 * Writes DrawingML table rows and cells from DataPoint models. A caller opens a row with startRow,
 * writes each of its cells with writeCell and closes it with endRow, because an a:tc only belongs
 * inside the a:tr written around it. writeCell picks one text source: tag strings become one
 * paragraph each with cell-level formatting. Failing that, annotations become paragraphs of
 * formatted runs, and failing both, a single empty paragraph is written. It then emits margins,
 * anchoring, borders and fill, and pads horizontally spanned cells with hMerge placeholders.
 */
package oz.export.ppt.textbox;

import oz.export.PartWriter;
import app.core.OZ;
import app.core.ObjectList;
import oz.export.ExportUtil;
import oz.export.ppt.slide.model.Annotation;
import oz.export.ppt.slide.model.DataPoint;
import oz.export.ppt.slide.model.Hyperlink;
import oz.export.stream.BaseStream;
import oz.viewer.util.NumberUtil;

public class TableWriter extends PartWriter
{
  public TableWriter( BaseStream stream )
  {
    super( stream );
  }

  /**
   * Row height is cast to int before scaling, so the fraction is dropped: a height of 20.7 gives
   * 20 * 12700 = 254000 EMUs.
   */
  public void startRow( DataPoint row )
  {
    write( "<a:tr h=\"" );
    write( NumberUtil.intToString( (int)row.getHeight() * 12700 ) );
    write( "\">\n" );
  }
  public void endRow()
  {
    write( "</a:tr>\n" );
  }

  /**
   * Replaces the five XML markup characters with entities so font names and run text cannot break
   * the element or attribute they sit in; null comes back as null and every other character is
   * copied unchanged.
   */
  private static String escapeXml( String s )
  {
    if ( s == null ) {
      return s;
    }
    StringBuilder sb = new StringBuilder( s.length() );
    for ( int n = 0; n < s.length(); n++ ) {
      char c = s.charAt( n );
      switch ( c ) {
        case '&': sb.append( "&amp;" ); break;
        case '<': sb.append( "&lt;" ); break;
        case '>': sb.append( "&gt;" ); break;
        case '"': sb.append( "&quot;" ); break;
        case '\'': sb.append( "&apos;" ); break;
        default: sb.append( c );
      }
    }
    return sb.toString();
  }

  /**
   * Spans, merge flags, text, margins, anchor, borders and fill are all read from the one
   * DataPoint; the method writes one a:tc plus, for a column span, its hMerge followers.
   */
  public void writeCell( DataPoint cell )
  {
    write( "<a:tc" );
    // gridSpan and rowSpan are written only for positive spans; a span of 0 leaves the attribute
    // out.
    if ( cell.getColSpan() > 0 ) {
      write( " gridSpan=\"" );
      write( NumberUtil.intToString( cell.getColSpan() ) );
      write( "\"" );
    }
    if ( cell.getRowSpan() > 0 ) {
      write( " rowSpan=\"" );
      write( NumberUtil.intToString( cell.getRowSpan() ) );
      write( "\"" );
    }
    if ( cell.isVerticallyMerged() ) {
      write( " vMerge=\"1\"" );
    }
    write( ">" );
    // A vertically merged cell is covered by the cell above, so it gets only an empty paragraph
    // and an empty tcPr; its text, margins, borders and fill are never written.
    if ( cell.isVerticallyMerged() ) {
      write( "<a:txBody><a:bodyPr /><a:lstStyle /><a:p><a:pPr latinLnBrk=\"1\" /><a:endParaRPr lang=\"ko-KR\" altLang=\"en-US\" /></a:p></a:txBody><a:tcPr />" );
    }
    else {
      write( "<a:txBody><a:bodyPr /><a:lstStyle />\n" );

      ObjectList texts = cell.getTags();
      int i;
      // With no tag strings and no annotations, one empty paragraph is written whose end-run
      // properties fix a 3 pt size (sz 300 in hundredths of a point), black colour and a fixed
      // typeface.
      if ( texts.size() == 0 ) {
        if ( cell.getAnnotations().size() == 0 ) {
          write( "<a:p><a:pPr marL=\"0\" marR=\"0\" lvl=\"0\" indent=\"0\" algn=\"ctr\" defTabSz=\"914400\" rtl=\"0\" eaLnBrk=\"1\" fontAlgn=\"base\" latinLnBrk=\"0\" hangingPunct=\"1\"><a:lnSpc>\n" );
          write( "<a:spcPct val=\"100000\" />" );
          write( "</a:lnSpc><a:spcBef><a:spcPct val=\"0\" /></a:spcBef><a:spcAft><a:spcPct val=\"0\" /></a:spcAft><a:buClrTx /><a:buSzTx /><a:buFontTx /><a:buNone /><a:tabLst /></a:pPr>\n" );
          write( "<a:endParaRPr kumimoji=\"0\" lang=\"en-US\" altLang=\"ko-KR\" sz=\"300\" b=\"1\" i=\"0\" u=\"none\" strike=\"noStrike\" cap=\"none\" normalizeH=\"0\" baseline=\"0\" smtClean=\"0\"><a:ln><a:noFill />\n" );
          write( "</a:ln><a:solidFill><a:srgbClr val=\"000000\" /></a:solidFill><a:effectLst /><a:latin typeface=\"굴림\" pitchFamily=\"50\" charset=\"-127\" /><a:ea typeface=\"굴림\" pitchFamily=\"50\" charset=\"-127\" /></a:endParaRPr></a:p>\n" );
        }
        else {
          // Each annotation becomes one paragraph; its layer picks the alignment: 0 centre, 1
          // left, 2 right, 4 justified, and any other value centre.
          for ( i = 0; i < cell.getAnnotations().size(); i++ ) {
            Annotation paragraph = (Annotation)cell.getAnnotations().get( i );

            write( "<a:p>" );
            if ( paragraph.getLayer() == 0 ) {
              write( "<a:pPr algn=\"ctr\">" );
            }
            else if ( paragraph.getLayer() == 2 ) {
              write( "<a:pPr algn=\"r\">" );
            }
            else if ( paragraph.getLayer() == 1 ) {
              write( "<a:pPr algn=\"l\">" );
            } else if ( paragraph.getLayer() == 4 ) {
              write( "<a:pPr algn=\"just\">" );
            } else {
              write( "<a:pPr algn=\"ctr\">" );
            }

            // Exact line spacing is written only for annotations with a positive alpha, taken from
            // the cell in hundredths of a point: spacing 12 gives 1200.
            if ( paragraph.getAlpha() > 0 ) {
              write( "<a:lnSpc><a:spcPts val=\"" );
              write( NumberUtil.intToString( cell.getLineSpacing() * 100 ) );
              write( "\" /></a:lnSpc>" );
            }
            write( "</a:pPr>\n" );

            ObjectList runs = paragraph.getHyperlinks();

            for ( int j = 0; j < runs.size(); j++)
            {
              Hyperlink run = (Hyperlink)runs.get( j );

              int start = 0;
              // Holds the pieces of this run's text; each becomes a separate a:r with the same run
              // properties.
              ObjectList segments = new ObjectList(String.class);

              String txt = run.getText();
              // text containing spaces is split wherever the character type changes
              if(txt.indexOf(" ") != -1){
                  // A segment closes at the last character or wherever ExportUtil.getCharType
                  // differs from the next character, and the count i2-start+1 is passed to
                  // OZ.substring. If the first three characters share a type and the fourth
                  // differs, i2 = 2 yields a three-character segment from 0 and start moves to 3.
                  for(int i2=0; i2<txt.length(); i2++){
                      if(i2 == txt.length() -1
                              || ExportUtil.getCharType(txt.charAt(i2)) != ExportUtil.getCharType(txt.charAt(i2+1))){
                          segments.add(OZ.substring(txt, start, i2-start+1) );
                          start = i2+1;
                      }
                  }
              } else segments.add(txt);

              for(int k=0; k<segments.length(); k++){
                String line = (String)segments.get(k);

                write( "<a:r><a:rPr lang=\"en-US\" altLang=\"ko-KR\" sz=\"" );
                // Font size goes out in hundredths of a point, so size 10 gives sz 1000; the
                // optional style attributes follow only for styles that are set.
                write( NumberUtil.intToString( run.getFontSize() * 100 ) );
                write( "\"" );
                if ( run.isBold() ) {
                  write( " b=\"1\"" );
                }
                if ( run.isItalic() ) {
                  write( " i=\"1\"" );
                }
                if ( run.isUnderline() ) {
                  write( " u=\"sng\"" );
                }
                if ( run.isStrikeout() ) {
                  write( " strike=\"sngStrike\"" );
                }
                if ( run.isSuperscript() ) {
                  write( " baseline=\"30000\"" );
                }
                if ( run.isSubscript() ) {
                  write( " baseline=\"-25000\"" );
                }
                write(">\n");
                write( "<a:solidFill>" );

                write("<a:srgbClr val=\"");
                // The font colour is written as given, so it has to already be the hex RGB string
                // that srgbClr expects.
                write(run.getFontColor());
                write("\"/>\n");

                write( "</a:solidFill>\n" );
                write( "<a:latin typeface=\"" ) ;
                write( escapeXml( run.getFontName() ) );
                write( "\" pitchFamily=\"50\" charset=\"-127\" />\n" );
                write( "<a:ea typeface=\"" ) ;
                write( escapeXml( run.getFontName() ) );

                write( "\" pitchFamily=\"50\" charset=\"-127\" />\n" );
                write( "</a:rPr><a:t>" );
                write( escapeXml( line ) );
                write("</a:t>");
                write( "</a:r>" );
              }
            }
            write( "</a:p>" );
          }
        }
      }
      else {
        // Each tag string becomes one paragraph, formatted from the cell's own properties, not
        // from annotations.
        for ( i = 0; i < texts.size(); i++ ) {
          String text = (String)texts.get( i );
          if (text.equals("MMP9122408000")) System.out.println("aaaaa");

          // Blank strings get the same empty paragraph as a cell without text, so no run is
          // written for them.
          if ( OZ.isBlank( text ) ) {
            write( "<a:p><a:pPr marL=\"0\" marR=\"0\" lvl=\"0\" indent=\"0\" algn=\"ctr\" defTabSz=\"914400\" rtl=\"0\" eaLnBrk=\"1\" fontAlgn=\"base\" latinLnBrk=\"0\" hangingPunct=\"1\"><a:lnSpc>\n" );
            write( "<a:spcPct val=\"100000\" />" );
            write( "</a:lnSpc><a:spcBef><a:spcPct val=\"0\" /></a:spcBef><a:spcAft><a:spcPct val=\"0\" /></a:spcAft><a:buClrTx /><a:buSzTx /><a:buFontTx /><a:buNone /><a:tabLst /></a:pPr>\n" );
            write( "<a:endParaRPr kumimoji=\"0\" lang=\"en-US\" altLang=\"ko-KR\" sz=\"300\" b=\"1\" i=\"0\" u=\"none\" strike=\"noStrike\" cap=\"none\" normalizeH=\"0\" baseline=\"0\" smtClean=\"0\"><a:ln><a:noFill />\n" );
            write( "</a:ln><a:solidFill><a:srgbClr val=\"000000\" /></a:solidFill><a:effectLst /><a:latin typeface=\"굴림\" pitchFamily=\"50\" charset=\"-127\" /><a:ea typeface=\"굴림\" pitchFamily=\"50\" charset=\"-127\" /></a:endParaRPr></a:p>\n" );
          } else {
            write( "<a:p><a:pPr marL=\"0\" marR=\"0\" lvl=\"0\" indent=\"0\" algn=\"" );
            // Cell alignment uses the same mapping as annotation layers: 0 centre, 1 left, 2
            // right, 4 justified, anything else centre.
            if ( cell.getAlignment() == 0 )
              write("ctr");
            else if ( cell.getAlignment() == 2 )
              write("r");
            else if ( cell.getAlignment() == 1 )
              write("l");
            else if ( cell.getAlignment() == 4 )
              write("just");
            else
              write("ctr");
            write( "\" defTabSz=\"914400\" rtl=\"0\" eaLnBrk=\"1\" fontAlgn=\"base\" latinLnBrk=\"0\" hangingPunct=\"1\">" );
            write( "<a:lnSpc>" );

            // A positive cell line spacing gives exact spacing in hundredths of a point; zero or
            // less falls back to single spacing, 100000 being 100 percent.
            if(cell.getLineSpacing() > 0)
              write( "<a:spcPts val=\"" + NumberUtil.intToString( cell.getLineSpacing() * 100) +"\" />" );
            else
              write( "<a:spcPct val=\"100000\" />" );

            write( "</a:lnSpc><a:spcBef><a:spcPct val=\"0\" /></a:spcBef><a:spcAft><a:spcPct val=\"0\" /></a:spcAft><a:buClrTx /><a:buSzTx /><a:buFontTx /><a:buNone /><a:tabLst /></a:pPr>\n" );
            write( "<a:r><a:rPr kumimoji=\"0\" lang=\"en-US\" altLang=\"ko-KR\" sz=\"" );
            write( NumberUtil.intToString( cell.getFontSize() * 100 ) );
            write( "\" b=\"" );
            // Bold and italic are always written explicitly as 1 or 0, and underline and strike as
            // sng and sngStrike or none and noStrike. Annotation runs, by contrast, only add the
            // styles that are set.
            if ( cell.isBold() )
              write(NumberUtil.intToString(1));
            else
              write(NumberUtil.intToString(0));
            write( "\" i=\"" );
            if ( cell.isItalic() )
              write(NumberUtil.intToString(1));
            else
              write(NumberUtil.intToString(0));
            write( "\" u=\"" );
            if ( cell.isUnderline() )
              write("sng");
            else
              write("none");
            write( "\" strike=\"" );
            if ( cell.isStrikeout() )
              write("sngStrike");
            else
              write("noStrike");
            write( "\" cap=\"none\" normalizeH=\"0\" baseline=\"0\" smtClean=\"0\">" );
            write( "<a:ln><a:noFill /></a:ln>" );
            write( "<a:solidFill><a:srgbClr val=\"" );
            write(  cell.getFontColor() );
            write("\" /></a:solidFill>" );

            write( "<a:effectLst /><a:latin typeface=\"" );
            write(  escapeXml( cell.getFontName() ));
            write("\" pitchFamily=\"50\" charset=\"-127\" />");
            write("<a:ea typeface=\"");
            write(  escapeXml( cell.getFontName() ));
            write("\" pitchFamily=\"50\" charset=\"-127\" /></a:rPr>\n" );
            write("<a:t>");
            // The text is escaped because it sits inside a:t.
            write(  escapeXml( (String)texts.get( i ) ) );
            write("</a:t>\n");
            write( "</a:r>\n" );
            write( "</a:p>\n" );
          }
        }
      }
      // The list obtained from getTags is emptied once its paragraphs are written.
      texts.clear();

      write( "</a:txBody>\n" );

      write( "<a:tcPr marL=\"" );
      // Each margin is cast to int before scaling, dropping fractions: a margin of 2.5 gives 2 *
      // 12700 = 25400 EMUs.
      write( NumberUtil.intToString( (int)cell.getMarginLeft() * 12700 ) );
      write( "\" marR=\"" );
      write( NumberUtil.intToString( (int)cell.getMarginRight() * 12700 ) );
      write( "\" marT=\"" );
      write( NumberUtil.intToString( (int)cell.getMarginTop() * 12700 ) );
      write( "\" marB=\"" );
      write( NumberUtil.intToString( (int)cell.getMarginBottom() * 12700 ) );

      write( "\"" );

      // Vertical alignment 0 anchors centre and 2 anchors bottom; any other value writes no anchor
      // attribute.
      if(cell.getVerticalAlignment()==0){
        write( " anchor=\"ctr\"" );
      }
      else if(cell.getVerticalAlignment()==2){
        write( " anchor=\"b\"" );
      }

      write( " horzOverflow=\"overflow\">" );

      // A hidden border blanks all four sides whatever their widths; otherwise each side is drawn
      // only when its width is non-zero.
      if (cell.isBorderHidden())
      {
        write( "<a:lnL><a:noFill/></a:lnL>");
        write( "<a:lnR><a:noFill/></a:lnR>");
        write( "<a:lnT><a:noFill/></a:lnT>");
        write( "<a:lnB><a:noFill/></a:lnB>");
      }
      else
      {
        if (cell.getBorderLeftWidth()==0)
          write( "<a:lnL><a:noFill/></a:lnL>");
        else{
          write( "<a:lnL w=\"" );
          // Here the width is multiplied before the cast, so fractions survive: 0.5 gives 6350
          // EMUs, unlike the margins above.
          write(NumberUtil.intToString((int)(cell.getBorderLeftWidth()*(12700))));
          write("\" cap=\"flat\" cmpd=\"sng\" algn=\"ctr\"><a:solidFill><a:srgbClr val=\"");
          write(cell.getBorderLeftColor());
          write("\" /></a:solidFill><a:prstDash val=\"solid\" /><a:round /><a:headEnd type=\"none\" w=\"med\" len=\"med\" /><a:tailEnd type=\"none\" w=\"med\" len=\"med\" /></a:lnL>");
        }
        if (cell.getBorderRightWidth()==0)
          write( "<a:lnR><a:noFill/></a:lnR>");
        else{
          write( "<a:lnR w=\"" );
          write(NumberUtil.intToString((int)(cell.getBorderRightWidth()*(12700))));
          write("\" cap=\"flat\" cmpd=\"sng\" algn=\"ctr\"><a:solidFill><a:srgbClr val=\"");
          write(cell.getBorderRightColor());
          write("\" /></a:solidFill><a:prstDash val=\"solid\" /><a:round /><a:headEnd type=\"none\" w=\"med\" len=\"med\" /><a:tailEnd type=\"none\" w=\"med\" len=\"med\" /></a:lnR>");
        }
        if (cell.getBorderTopWidth()==0)
          write( "<a:lnT><a:noFill/></a:lnT>");
        else{
          write( "<a:lnT w=\"" );
          write(NumberUtil.intToString((int)(cell.getBorderTopWidth()*(12700))));
          write("\" cap=\"flat\" cmpd=\"sng\" algn=\"ctr\"><a:solidFill><a:srgbClr val=\"");
          write(cell.getBorderTopColor());
          write("\" /></a:solidFill><a:prstDash val=\"solid\" /><a:round /><a:headEnd type=\"none\" w=\"med\" len=\"med\" /><a:tailEnd type=\"none\" w=\"med\" len=\"med\" /></a:lnT>");
        }
        if (cell.getBorderBottomWidth()==0)
          write( "<a:lnB><a:noFill/></a:lnB>");
        else{
          write( "<a:lnB w=\"" );
          write(NumberUtil.intToString((int)(cell.getBorderBottomWidth()*(12700))));
          write("\" cap=\"flat\" cmpd=\"sng\" algn=\"ctr\"><a:solidFill><a:srgbClr val=\"");
          write(cell.getBorderBottomColor());
          write("\" /></a:solidFill><a:prstDash val=\"solid\" /><a:round /><a:headEnd type=\"none\" w=\"med\" len=\"med\" /><a:tailEnd type=\"none\" w=\"med\" len=\"med\" /></a:lnB>");
        }
      }

      // Both diagonal lines are always written as unfilled.
      write("<a:lnTlToBr><a:noFill /></a:lnTlToBr><a:lnBlToTr><a:noFill /></a:lnBlToTr>");

      // A no-fill cell skips colour and alpha entirely.
      if (cell.isNoFill())
        write("<a:noFill/>\n");
      else{
        write("<a:solidFill>");
        write("<a:srgbClr val=\"");

        write(cell.getFillColor());
        write("\">");
        {
          // fill alpha 0..255 scaled to 0..100000
          int alpha = cell.getAlpha() * 100000 / 255;
          write( "<a:alpha val=\"" );
          write( NumberUtil.intToString( alpha ) );
          write( "\" />" );
        }
        write("</a:srgbClr>");
        write("</a:solidFill>\n");
      }

      write("</a:tcPr>\n");
    }

    write("</a:tc>\n");

    // A column span of n is followed by n-1 hMerge placeholder cells, so the row keeps one a:tc
    // per grid column: span 3 writes two, and span 1 or 0 writes none.
    if ( cell.getColSpan() > 0 )
    {
      for ( int i = 0; i < cell.getColSpan() - 1; i++ ) {
        write( "<a:tc hMerge=\"1\"><a:txBody><a:bodyPr /><a:lstStyle /><a:p><a:pPr latinLnBrk=\"1\" /><a:endParaRPr lang=\"ko-KR\" altLang=\"en-US\" /></a:p></a:txBody><a:tcPr /></a:tc>" );
      }
    }
  }
}
