/*
 * Renders the drawable shapes of a report page as lines of plain text. buildPageText draws each
 * printable component into a PageRenderer, which collects ShapeData items. It groups the items
 * into BrailleCell rows keyed by each item's count field, ORs their styles into the row flags and
 * sorts each row by x. renderRows maps each row key to a line number and renders the line with
 * renderRule when its flags are exactly 1, or with renderText otherwise. Positions are converted
 * to line and column counts through two scales, and the lines are joined with CRLF. The margin
 * settings decide which shapes are skipped and which rule character is drawn.
 */
package oz.export.braillelayout;

import app.core.DoubleBox;
import app.core.IndexedStrings;
import app.core.IntIterator;
import app.core.IntRef;
import app.core.OZ;
import app.core.ObjectList;
import oz.client.canvas.PageRenderer;
import app.client.shape.ReportPage;
import app.client.shape.ShapeComponent;
import app.client.shape.ShapeData;
import oz.util.TextBuffer;
import oz.viewer.controller.ReportController;
import oz.viewer.layout.PageManager;
import oz.viewer.settings2.MarginSettings;

/**
 * Lays out the shapes of a page as lines of plain text.
 */

public class LineLayout 
{

	/**
	 * The top margin skips rule shapes and suppresses vertical bars whose alpha is below it. The
	 * bottom margin switches the rule character from '-' to '='.
	 */
	private MarginSettings metrics;
	/**
	 * When true, items with any of the low four style bits set are dropped before grouping. Style
	 * 2 is dropped this way, style 16 is kept.
	 */
	private boolean skipHidden;
	
	/**
	 * Constructor.
	 */
	public LineLayout( PageManager pageManager, ReportController reportContext , MarginSettings marginSettings )
	{
		this( pageManager , reportContext, marginSettings , false );
	}

		
	/**
	 * Constructor.
	 */
	public LineLayout( PageManager pageManager, ReportController reportContext , MarginSettings marginSettings , boolean anSkipHidden )
	{
		this.metrics = marginSettings;
		skipHidden = anSkipHidden;
	}


	public String layoutPage ( ReportPage aPage )
	{
		return buildPageText( aPage );
	}
	
	
	/**
	 * Sorts the ShapeData objects by their x position
	 */
	void sortByPosition ( ObjectList aObjects )
	{
		// Bubble sort: passes repeat until one pass makes no swap, which is when sIndex stays 1.
		// Items with equal x are never swapped, so their order is kept.
		int sCount = aObjects.size();
		int sIndex = 0;
		ShapeData sObj;
		while ( sIndex == 0 )
		{
			sIndex = 1;
			
			for ( int i = 1; i < sCount; i ++ )
			{
				// sort by x position
				if ( ((ShapeData)aObjects.elementAt( i-1 )).x > ((ShapeData)aObjects.elementAt( i )).x )
				{
					sObj = (ShapeData)aObjects.elementAt( i-1 );
					aObjects.set( i-1, aObjects.elementAt( i ) );
					aObjects.set( i, sObj );
					sIndex = 0;
				}
			}	
			
		}
	}
	


	/**
	 * Treats x as the start and x+y as the end of the rule. With a scale of 5, x=10 and y=10
	 * produce two spaces and then two rule characters. a_dPos returns the position reached.
	 */
	String renderRule ( ObjectList cells, double a_dScale, DoubleBox a_dPos )
	{
		a_dPos.value = 0;
		TextBuffer sRet = new TextBuffer();
		int l = cells.size();
		ShapeData sp;
		double offs;
		char c;
		for ( int i = 0; i < l; i++ )
		{
			// move to the position
			sp = (ShapeData) cells.get( i );
			offs = sp.x - 0;
			
			// Shapes above the top margin are skipped without moving the position.
			if ( sp.alpha < metrics.getMarginTop() )
			{
				// above the top margin
				continue;
			}
			
			if ( sp.alpha >= metrics.getMarginBottom() )
			{
				c = '=';
			}
			else
			{
				c = '-';
			}
			
			while ( offs > a_dPos.value )
			{	
				sRet.appendChar( ' ' );
				a_dPos.value += a_dScale;
			}
			while ( ( sp.x + sp.y ) > a_dPos.value )
			{
				sRet.appendChar( c );
				a_dPos.value += a_dScale;
			}
		}
		
		return sRet.toString();
	} 



	String renderText ( ObjectList cells, double a_dScale, DoubleBox a_dPos )
	{
		a_dPos.value = 0;
		TextBuffer sRet = new TextBuffer();
		
		int l = cells.size();
		ShapeData sp;
		double offs;
		char c;
		int i;
		int j;
		int cut;

		// index of the last written character
		int ti = -1;
		// Holds the vertical-line positions already drawn in this row. The key is the truncated x
		// times 50, so x 10.4 and 10.9 both map to 500 and only the first bar is drawn.
		IndexedStrings iids = new IndexedStrings();

		for ( i = 0; i < l; i++ )
		{
			// move to the position
			sp = (ShapeData) cells.get( i );
			offs = sp.x - 0;

			switch ( sp.style )
			{
				case 2:
					// vertical line, written once per position
					if ( iids.containsKey( (int) offs * 50 ) )
						break;
					while ( offs > a_dPos.value )
					{	
						sRet.appendChar( ' ' );
						a_dPos.value += a_dScale;
					}
					iids.put( (int) offs * 50, 0 );
					// The position is recorded even when the bar is above the top margin, so a
					// later bar at that key is suppressed too.
					if ( sp.alpha < metrics.getMarginTop() )
						break;
					sRet.appendChar( '|' );
					ti = sRet.getLength() - 1;
					a_dPos.value += a_dScale;
					break;

				case 16:
				case 32:
				case 64:
					// account for character width
					if ( sp.style == 32 )
					{
						for ( j = 0; j < sp.label.length(); j ++)
						{
							offs -= ( sp.label.charAt( j ) & 0xff00 ) > 0 ? a_dScale : a_dScale / 2.0;
						}
					}
					else if ( sp.style == 64 )
					{
						for ( j = 0; j < sp.label.length(); j ++)
						{
							offs -= ( sp.label.charAt( j ) & 0xff00 ) > 0 ? a_dScale * 2.0 : a_dScale;
						}
					}

					while ( offs > a_dPos.value )
					{	
						sRet.appendChar( ' ' );
						a_dPos.value += a_dScale;
					}

					// number of written cells the text reaches back into
					cut = 0;
					for ( double pos = a_dPos.value; offs < pos && ti < ( sRet.getLength() - cut - 1 ); pos -= a_dScale )
					{
						cut ++;
					}

					for ( j = 0; j < sp.label.length(); j ++ )
					{
						c = sp.label.charAt( j );
						// Overwritten cells do not advance the position. Appended characters
						// advance it by one scale, or by two for a wide character.
						if ( cut > 0 && sRet.getLength() - cut >= 0 )
						{
							sRet.setCharAt( sRet.getLength() - cut , c );
							ti = sRet.getLength() - cut;
							cut --;
						}
						else
						{
							sRet.appendChar( c );
							ti = sRet.getLength() - 1;
							a_dPos.value += ( c & 0xff00 ) > 0 ? a_dScale * 2.0 : a_dScale;
						}
					}
					break;

				default:
					break;
			}
		}
		
		return sRet.toString();
	} 


	
	String renderRows ( IndexedStrings aRows, double a_dScale, double a_dV2, IntRef a_iOffs )
	{
		// assign each row a line number, then write in the text
		a_iOffs.value = -1;
		
		BrailleCell sCurrentB;
		
		IndexedStrings sMax = new IndexedStrings();
			
		int sLineOffs = 0;
		int sLineOffs2 = 0;

		if ( aRows.size() > 0 )
			sLineOffs2 = aRows.maxKey();
		
		IntIterator sRowNums = aRows.keys().iterator();
		BrailleCell _c;
		int _iOffs;
		
		while ( sRowNums.hasNext() )
		{
			_iOffs = sRowNums.next();
			_c = (BrailleCell) aRows.get( _iOffs ); 
			sLineOffs = (int) ( ( _iOffs - 0.0 ) / a_dScale );

			if ( ( _c.flags & 1 ) == 1 )
			{
				if ( _c.flags == 1 )
				{
					a_iOffs.value = OZ.maxInt( sLineOffs, a_iOffs.value  + 1 );
					sMax.put( a_iOffs.value, _c );
				}
				else
				{
					// horizontal lines get a line of their own, the other shapes follow on the next line
					sCurrentB = new BrailleCell();
					sCurrentB.flags = 1;
					
					a_iOffs.value = OZ.maxInt( sLineOffs, a_iOffs.value  + 1 );
					sMax.put( a_iOffs.value , sCurrentB );

					BrailleCell sLow = new BrailleCell();
					sLow.flags = _c.flags & ~1;
					int k = _c.cells.size();
					ShapeData sData;
					for ( int m = 0; m < k; m ++ )
					{
						sData = (ShapeData) _c.cells.get( m );
						if ( sData.style == 1 )
							sCurrentB.cells.add( sData );
						else
							sLow.cells.add( sData );
					}
					
					if ( sLow.flags != 2 || sLineOffs > a_iOffs.value )
					{
						a_iOffs.value ++;
						sMax.put( a_iOffs.value, sLow );
					}
				}
			}
			else
			{
				if ( _c.flags != 2 || sLineOffs > a_iOffs.value )
				{
					a_iOffs.value = OZ.maxInt( sLineOffs, a_iOffs.value  + 1 );
					sMax.put( a_iOffs.value, _c );
				}
			}
			sLineOffs2 = _iOffs;
		}
		
		a_iOffs.value = 0;
		TextBuffer sRet = new TextBuffer();
		String sods;
		IntIterator sIC = sMax.keys().iterator();
	  
		while ( sIC.hasNext() )
		{
			_iOffs = sIC.next();
			_c = (BrailleCell) sMax.get( _iOffs ); 

			DoubleBox db = new DoubleBox( 0.0 );
			if ( _c.flags == 1 )
			{
				sods = renderRule( _c.cells, a_dV2, db );
			}
			else
			{
				sods = renderText( _c.cells, a_dV2, db );
			}
			
			while ( a_iOffs.value < _iOffs )
			{
				sRet.append( "\r\n" );
				a_iOffs.value ++;
			}
			
			sRet.append( sods );
		}
	
		return sRet.toString(); 
		
	}
	
	
	/**
	 * Parses a page.
	 */
	String buildPageText ( ReportPage aPage )
	{
		// first create layout
		
		ObjectList sItems = new ObjectList( ShapeData.class );

		PageRenderer sOutput = new PageRenderer(null, aPage.document.settings.properties, false, aPage.document.settings.getLayoutMode(), aPage.document.settings.styleMask, aPage.document.settings.getRowHeight());
		ObjectList pageItems = aPage.getItems();
		int sNumComponents = pageItems.count();
		ShapeComponent sComp;
		
		
		for ( int compIndex = 0; compIndex < sNumComponents; compIndex ++ )
		{
			sComp = (ShapeComponent)pageItems.elementAt( compIndex );

			// Skips no-print components and those lying wholly left of or above the page origin.
			if ( sComp.isNoPrint()
					|| ( ( sComp.getLeft() + sComp.getWidth()) < 0
							|| ( ( sComp.getTop() + sComp.getHeight()) < 0 ) ) )
			{
				continue;
			}
			
			sComp.drawChildren( sOutput, sItems	);
			
		}	
		
		sOutput.flush();
		
		
		// pull off items, order by their x position
		ShapeData sObj = null;
		
		int sIndex = 0;
		
		IndexedStrings sRows =  new IndexedStrings();
		BrailleCell sRow;
		int sCount = sItems.size();
		
		for ( sIndex = 0; sIndex < sCount; sIndex ++ )
		{
			// group the items into rows
			sObj = (ShapeData) sItems.get( sIndex );

			if ( skipHidden && ( sObj.style & 0xf ) != 0 )
				continue;
			
			// Items that share a count value share a row. ORing the styles means one style-1 item
			// puts bit 1 into the row's flags.
			if ( sRows.containsKey( sObj.count ) == false )
			{
				sRow = new BrailleCell();
				sRow.flags = 0;
				sRows.put( sObj.count , sRow  );
			}
			else
			{
				sRow = (BrailleCell) sRows.get( sObj.count ); 
			}

			sRow.cells.add( sObj );
			sRow.flags = sRow.flags | sObj.style;
		}
		
		IntIterator ki = sRows.keys().iterator();
	  
		while ( ki.hasNext() )
		{
			sortByPosition( ((BrailleCell)sRows.get( ki.next() )).cells );
		}
		
		// next stage, cycle through rows - from top to bottom
		IntRef sCurrentLineIndex = new IntRef( 0 );
		
		// 26.0 divides row keys into line numbers; 5.2 is the width of one character column.
		String sret = renderRows ( sRows, 26.0, 5.2, sCurrentLineIndex );
		if ( sCurrentLineIndex.value < 0 )
		{
		}
		return sret;
	
	}
	
}
