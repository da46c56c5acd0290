/*
 * Serializes the selected report pages into one buffer and converts that buffer to braille through
 * a library class loaded by name at runtime. exportBraille first writes a UTF-16LE header and then
 * one record per page that SheetExporter exports. It passes the buffer to the library, asks the
 * library for the braille bytes and writes them to filePath through the controller's export
 * streams. exportBraille returns false on every failure path and reports an error code on most of
 * them. On success it appends filePath to the caller's pathList. dispose drops the held
 * references, so exportBraille must run before dispose.
 */
package oz.export.bin;

import common.io.vfs.VirtualFileOutputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import app.core.IntPoint;
import app.core.OZ;
import app.core.OZByteArray;
import app.core.ObjectList;
import app.core.StringMap;
import oz.cframework.cp.io.Environment;
import app.client.shape.ReportPage;
import oz.export.PageSelection;
import oz.viewer.controller.ReportController;
import oz.viewer.error.ErrorReporter;
import oz.viewer.layout.PageManager;
import oz.viewer.settings2.BrlSettings;

/**
 * Exports the pages as braille through the eDotXPress library.
 */
public class BrailleExporter implements app.core.Disposable
{

	/**
	 * Supplies the owner's export options for page selection and is passed to each SheetExporter.
	 */
	private BrlSettings viewer;

	/**
	 * Source of the page selection; it also resolves each selected page reference to a ReportPage.
	 */
	private PageManager viewerContext;

	/**
	 * Trimmed, with backslashes turned into forward slashes; the braille bytes are written to this
	 * path.
	 */
	private String filePath;

	private String fileExtension;

	/**
	 * Caller's list; the written path is appended to it only after a successful export.
	 */
	private ObjectList pathList;

	/**
	 * Derived from the untrimmed path: "out/doc.brl" gives directory "out/" and baseName "doc".
	 * Both stay null when the last slash is at index 0 or absent.
	 */
	private java.lang.String directory;
	private java.lang.String baseName;
	private java.io.Writer writer;

	/**
	 * Provides the export streams that VirtualFileOutputStream writes through.
	 */
	private ReportController context;
	
	/**
	 * Constructor.
	 */
	public BrailleExporter( BrlSettings view, PageManager viewcontext, String destfilePath,
			String exportFormat, ReportController report, 
			ObjectList pages )
	{
		super();
		viewer = view;
		viewerContext = viewcontext;
		filePath = destfilePath;
		fileExtension = exportFormat;
		context = report;

		pathList = pages;

		String figname = filePath;
		filePath = OZ.trimStart( filePath );
		filePath = OZ.trimEnd( filePath );
		filePath = OZ.replaceChars( filePath, '\\', '/' );

		String sPageName = figname.replace( '\\', '/' );

		// The extension is cut only when the dot is past index 0, so a leading dot is kept.
		if ( sPageName.lastIndexOf( '.' ) > 0 )
			sPageName = OZ.safeSubstring( sPageName, 0, sPageName.lastIndexOf( '.' ) );

		int sIndex = sPageName.lastIndexOf( '/' );
		if ( sIndex > 0 )
			directory = OZ.safeSubstring( sPageName, 0, sIndex + 1 );

		if ( sIndex > 0 )
			baseName = OZ.substringFrom( sPageName, sIndex + 1 );

	}

	/**
	 * Finalizes this object.
	 */
	@Override
	protected void finalize() throws Throwable
	{
		dispose();
		super.finalize();
	}

	protected boolean disposed = false;

	/**
	 * Releases the resources used by this object.
	 */
	public void dispose()
	{
		// The disposed flag lets both finalize and explicit callers call dispose without repeating
		// the work.
		if ( !disposed )
		{
			disposed = true;
			writer = null;
			pathList = null;
			context = null;
			viewerContext = null;
			viewer = null;
		}
	}

	/**
	 * Exports to the file.
	 */
	public boolean exportBraille()
	{
		// The global braille flag gates the whole export.
		if (!Environment.s_bBraille)
			return false;
		
		fileExtension.toLowerCase();
		
		PageSelection sSel = new PageSelection( viewer.getOwner().getExportOptions(), viewerContext,
				268374014 );

		ObjectList sPages = sSel.getPages();
		// A null selection is reported as an error, but an empty one returns false without a
		// report.
		if ( sPages == null )
		{
			ErrorReporter.reportCode( 1020040000, 1020220001 );
			return false;
		}
		int sNumPages = sPages.length();
		if ( sNumPages < 1 )
			return false;

		OZByteArray sByteStream = new OZByteArray();

		String sHeader = "EDOTXPRESS data exchange File V1.1";
		try
		{
			// The header takes two bytes per character with no byte-order mark. An encoding
			// failure is only printed, and the export goes on without the header.
			sByteStream.write( sHeader.getBytes( "UTF-16LE" ) );
		}
		catch ( UnsupportedEncodingException e2 )
		{
			e2.printStackTrace();
		}
		catch ( IOException e2 )
		{
			e2.printStackTrace();
		}
		
		boolean bExported = false;
		
		try
		{
			IntPoint sRef;
			ReportPage sPage;
			SheetExporter sPageExporter;
			boolean bPageExported;

			StringMap sMetaTable = new StringMap();

			for ( int r = 0; r < sNumPages; r++ )
			{
				sRef = (IntPoint) sPages.get( r );
				sPage = viewerContext.getPageFor( sRef, false );
				if ( sPage == null )
					continue;

				sPage.refreshIfNeeded();
				sPageExporter = new SheetExporter( viewer );

				// Each page is built in its own buffer, so a page that fails adds nothing. Its
				// record holds the tag, a short of 4, the 1-based page number and the page count;
				// for the third of five pages these are 3 and 5. Skipped pages leave gaps in the
				// numbering.
				OZByteArray sOutputStrm = new OZByteArray();

				sPageExporter.writeUtf8( sOutputStrm, "PG" );
				sPageExporter.writeShort( sOutputStrm, (short) 0x04 );
				sPageExporter.writeShort( sOutputStrm, (short) ( r + 1 ) );
				sPageExporter.writeShort( sOutputStrm, (short) sNumPages );
				
				bPageExported = sPageExporter.export( sPage, sOutputStrm );

				if ( bPageExported && !bExported )
					bExported = true;

				// add page
				if ( bPageExported )
				{
					sByteStream.writeBytes( sOutputStrm.array(), sOutputStrm.length() ); 
				}
			}
			
			if ( bExported == false )
			{
				// none of the pages could be exported
				sPages = null;
					
				ErrorReporter.reportCode( 1020040000, 1020090002 );
				return false; 
			}

			try
			{
				// If the class is absent, forName throws and the catch below reports the library
				// load failure.
				Class sClass = java.lang.Class.forName( "com.atsoft.eDotXPressServer" );
				java.lang.Object sEds = sClass.newInstance();
				Method sFunc = sClass.getMethod( "getErrorCode" );

				// A non-zero error code right after the library is instantiated aborts before any
				// data is passed.
				int sRC = (Integer) sFunc.invoke( sEds );
				if ( sRC != 0 )
				{
					ErrorReporter.reportCodeDetail( 1020090000, 1020090017,
							String.format( "EDS-%d", sRC ) );
					return false; 
				}					

				byte[] sBuf = sByteStream.array();

				Method sAdd = sClass.getMethod( "addBtagArray", byte[].class, int.class );
				// The written length is passed along with the backing array.
				sRC = (Integer) sAdd.invoke( sEds, sBuf, sByteStream.length() );
				
				if ( sRC != 0 )
				{
					ErrorReporter.reportCodeDetail( 1020090000, 1020090017,
							String.format( "EDS-%d", sRC ) );
				
					if ( sClass != null )
						sClass = null;
					if ( sByteStream != null )
						sByteStream = null;
					return false; 
				}
				
				sByteStream = null;
				
				int sEdsUni = 1;
				Method sFIl = sClass.getMethod( "createBrailleArray", int.class );
				byte[] BuList = (byte[]) sFIl.invoke( sEds, sEdsUni );
				// A null result counts as failure; the library's error code is read again for the
				// report.
				if ( BuList == null )
				{
					int sErr = 0;
					if ( sFunc != null )
						sErr = (Integer) sFunc.invoke( sEds );
					ErrorReporter.reportCodeDetail( 1020090000, 1020090017,
							String.format( "EDS-%d", sErr ) );
					if ( sClass != null )
						sClass = null;
					return false;
				}

				BufferedOutputStream sDos = null;
				boolean bWritten = false;

				try 
				{
					// A write failure is reported; the method still continues to release the
					// library and then returns false.
					sDos = new BufferedOutputStream( new VirtualFileOutputStream( filePath, context.getExportStreams() ) );
					sDos.write( BuList );
					bWritten = true;
				} catch (Exception e )
				{
					e.printStackTrace( );
					ErrorReporter.reportCodeDetail( 1020090000, 1020090017,
							ErrorReporter.describe( e ) );
				}
				finally
				{
					// The stream is closed even after a failed write. An IOException from close
					// reaches the catch below and returns false.
					if ( sDos != null )
						sDos.close();
				}

				// The library is released after the write attempt, whether or not the write
				// succeeded.
				sFIl = sClass.getMethod( "releaseXPress" );
				sFIl.invoke( sEds );

				if ( !bWritten )
					return false;

				if ( sClass != null )
					sClass = null;					
			}
			catch ( Throwable x ) 
			{
				ErrorReporter.reportCodeDetail( 1020090000, 1020090017,
						"fail to loadlibrary. : " + ErrorReporter.describe( x ) );
				sPages = null;
				sByteStream = null;
				return false; 						
			}

			pathList.add( filePath );
			sPages = null;
			return true;
		}
		catch (Throwable t )
		{
			// Catches failures from page export and serialization, reports them and returns false.
			ErrorReporter.reportCodeDetail( 1020090000, 1020090017,
					ErrorReporter.describe( t ) );	
			return false;
		}

	}

}
