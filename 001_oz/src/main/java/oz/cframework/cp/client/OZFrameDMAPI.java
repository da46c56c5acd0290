/*
 * Requests data modules and other data from a report server and turns each reply into a Protocol
 * viewer, a Tokenizer, a String, an XPath document or a transaction result. Each request method
 * calls connect, then either sends a framework message through broker or sends an HTTP query,
 * reads the reply, and most of them call release when done. Raw replies of unknown kind go through
 * getFXType. It looks at compression, byte order marks and a leading marker, swaps in a
 * replacement stream when it has read ahead, and returns an SDM_ constant. getFXDataModule_ uses
 * that constant to choose how the body is parsed. Batch and concurrent replies are handed to a
 * DataStreamThread that keeps reading after the call returns when m_bRunThread is set, and the
 * StringRef holding the stream is then set to null so the caller does not close it.
 */
package oz.cframework.cp.client;

import common.io.CCJCrypto;
import common.io.CJDataInputStream;
import common.io.ExposedByteArrayOutputStream;
import common.io.FramedInputStream;
import common.io.StreamException;
import common.io.codec.Gzip;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import app.core.BarcodeException;
import app.core.IntRef;
import app.core.MutableBoolean;
import app.core.OZ;
import app.core.OZByteArray;
import app.core.ObjectList;
import app.core.StringRef;
import oz.api.OZReportAPI;
import oz.cframework.cp.LoginInfo;
import oz.cframework.cp.client.xml.OZXPath;
import oz.cframework.cp.client.xml.OZXPathFactory;
import oz.cframework.cp.message.FrameworkRequestDataModule;
import oz.cframework.cp.message.FrameworkRequestLog;
import oz.cframework.cp.message.FrameworkRequestProperties;
import oz.cframework.cp.message.FrameworkRequestTransaction;
import oz.cframework.cp.message.FrameworkResponseDataModule;
import oz.cframework.cp.message.FrameworkResponseLog;
import oz.cframework.cp.message.FrameworkResponseProperties;
import oz.cframework.cp.message.FrameworkResponseTransaction;
import oz.datamodule.DataModuleException;
import oz.datamodule.DataModuleHeader;
import oz.datamodule.ParamList;
import oz.datamodule.TypedValue;
import oz.datamodule.model.BindingModuleFactory;
import oz.datamodule.model.DataModule;
import oz.builder.TableBuilder;
import oz.cell.DataTable;
import oz.cell.Protocol;
import oz.cell.ProtocolFactory;
import oz.cell.RowFactory;
import oz.datamodule.stream.DataStreamThread;
import oz.datamodule.stream.ReaderFactory;
import oz.datamodule.stream.StatementCallback;
import oz.util.Tokenizer;
import oz.util.UrlCodec;
import oz.util.form.FormParser;

/**
 * Requests use the broker and connection fields inherited from OZAPIChannel. The only state
 * declared here is m_bRunThread, and getFXType can also switch compression on through SetCompress.
 */
public class OZFrameDMAPI extends OZAPIChannel
{
	/**
	 * Sets m_bRunThread to true, as every constructor here does, overriding the field's false
	 * initial value.
	 */
	public OZFrameDMAPI()
	{
		m_bRunThread = true;
	}

	/**
	 * Delegates with isTCP true, which later makes the concurrent fetch read from broker.sock
	 * instead of broker.urlConnection.
	 */
	public OZFrameDMAPI( final String ali, final int port, final String id, final String pwd )
	{
		this( ali, port, id, pwd, true );
	}

	public OZFrameDMAPI( final String ali, final int port, final String id, final String pwd, final boolean isTCP )
	{
		super( ali, port, id, pwd, isTCP );
		m_bRunThread = true;
	}

	/**
	 * Same as the alias form: delegates with isTCP true.
	 */
	public OZFrameDMAPI( final String ip, final String id, final String pwd )
	{
		this( ip, id, pwd, true );
	}

	public OZFrameDMAPI( final String ip, final String id, final String pwd, final boolean isTCP )
	{
		super( ip, id, pwd, isTCP );
		m_bRunThread = true;
	}

	/**
	 * Fetches an item of type 20002 with message type 382 and builds a basic viewer from the
	 * returned data module.
	 */
	public Protocol getHCUSDM( final String sItemName, String sCategory )
	{
		FrameworkRequestDataModule msgRequest = new FrameworkRequestDataModule( );
		FrameworkResponseDataModule msgResponse = null;
		Protocol pViewer = null;

		// A category longer than one character gets a leading slash, so "Sales" becomes "/Sales";
		// an empty string or a single character such as "/" or "A" is sent unchanged.
		if( sCategory.length( ) > 1 && !sCategory.startsWith( "/" ) )
			sCategory = "/" + sCategory;
		try
		{
			connect( );

			setUserInMessage( msgRequest );

			msgRequest.setType( 382 );
			msgRequest.setItemName( sItemName );
			msgRequest.setItemType( 20002 );
			msgRequest.setCategoryName( sCategory );
			msgRequest.setCompress( true );
			msgRequest.setAccessID( GetAccessID( ) );

			broker.sendMessage( msgRequest );

			msgResponse = ( FrameworkResponseDataModule ) broker.receiveMessage( );

			// Any failure, including a reply of another message type that fails the cast, is
			// printed in debug form, and null is returned.
			pViewer = runBasicReport( msgResponse.getDataModule( ) );
		}
		catch( Exception e )
		{
			BarcodeException.printStackTrace_Debug( e );
		}

		return pViewer;
	}

	/**
	 * Uses the newer request type 384 with a local cache key when the cached login for this user
	 * and server reports a server version of at least 20050712. Otherwise, or when no login is
	 * cached, it falls back to getHCUSDM.
	 */
	public Protocol getHCUSDM2( final String sItemName, String sCategory )
	{
		// The cache key joins the user id with ip and port when m_url is empty, or with a zero
		// port and the URL otherwise; for example id "u", ip "h", port 80 and an empty URL give
		// "LOGIN: u:h:80:".
		LoginInfo mp = ( LoginInfo ) LoginInfo.global_OZCPCache( ).get( "LOGIN: " + m_id + ":" + ( ( "".equals( m_url ) ) ? ( m_ip + ":" + m_port + ":" ) : ( ":" + 0 + ":" + m_url ) ) );

		if( mp != null )
		{
			if( mp.m_cpVersion >= 20050712 )
			{
				String sLocalCacheKey = "";
				// Built from the category as passed, before the slash is added, with the port
				// zero-padded to four digits, then encoded with the single-argument
				// URLEncoder.encode; url "", ip "h", port 80, category "c" and item "i" format to
				// "ozsdm/h:0080@c/i&1" before encoding.
				String sh_url = java.net.URLEncoder.encode( String.format( "ozsdm%s/%s:%04d@%s/%s&%d", m_url, m_ip, m_port, sCategory, sItemName, 1 ) );
				FrameworkRequestDataModule msgRequest = new FrameworkRequestDataModule( );
				FrameworkResponseDataModule msgResponse = null;
				Protocol pViewer = null;

				if( sCategory.length( ) > 1 && !sCategory.startsWith( "/" ) )
					sCategory = "/" + sCategory;
				try
				{
					connect( );

					setUserInMessage( msgRequest );

					msgRequest.setType( 384 );
					msgRequest.setItemName( sItemName );
					msgRequest.setItemType( 20002 );
					msgRequest.setCategoryName( sCategory );
					msgRequest.setCompress( true );
					msgRequest.setLocalCacheKey( sh_url );
					msgRequest.setAccessID( GetAccessID( ) );

					broker.sendMessage( msgRequest );

					msgResponse = ( FrameworkResponseDataModule ) broker.receiveMessage( );

					pViewer = runBasicReport( msgResponse.getDataModule( ) );
				}
				catch( Exception e )
				{
					BarcodeException.printStackTrace_Debug( e );
				}

				return pViewer;
			}
		}

		// Reached when no login is cached or its version is older; the category is still
		// unnormalized here, and getHCUSDM adds the slash itself.
		return getHCUSDM( sItemName, sCategory );
	}

	/**
	 * Posts the parameters as a form query, reads the raw HTTP reply, and turns it into a viewer
	 * through getFXType and getFXDataModule_. The stream is closed and release is called only when
	 * getFXDataModule_ leaves the stream in pTmp_ref; a stream handed to a reader thread comes
	 * back as null and stays open.
	 */
	public Protocol getFXDataModule( final ParamList paramList, final int start, final int fetch_type, final int dmType, final int showfetch, final String encoding, final ObjectList invalidDataSet ) throws java.io.IOException
	{
		CJDataInputStream pTmp = null;
		Protocol viewer = null;
		StringRef pTmp_ref = new StringRef( null );

		try
		{
			connect( );

			final StringBuffer sData = new StringBuffer( );
			for( int i = 0, size = paramList.size( ); i < size; i++ )
			{
				if( i > 0 )
					sData.append( "&" );
				sData.append( UrlCodec.encodeQuery( paramList.getEntry( i ).name ) );
				sData.append( "=" );
				// With a non-empty encoding only the values are encoded in that charset, and names
				// always go through encodeQuery; entries a=1 and b=x give "a=1&b=x".
				if( encoding != null && !"".equals( encoding ) )
					sData.append( UrlCodec.encodeWithCharset( paramList.getEntry( i ).value, encoding ) );
				else
					sData.append( UrlCodec.encodeQuery( paramList.getEntry( i ).value ) );
			}
			broker.send2HTTP( sData.toString( ) );

			// The StringRef goes in holding the header name, and after receiveMessageCore2 its
			// value is treated as that header's text, which getResponseCharSet reduces to the
			// charset token.
			StringRef cpResponseCharSet = new StringRef( "Content-Type" );
			pTmp_ref.value = broker.receiveMessageCore2( cpResponseCharSet );

			String extractedCharset = getResponseCharSet( ( String ) cpResponseCharSet.value );
			cpResponseCharSet.value = extractedCharset;
			// The header charset goes into getFXType first, so that a byte order mark fills it in
			// only when the header gave none. The resulting charset is then passed on.
			viewer = getFXDataModule_( getFXType( pTmp_ref, cpResponseCharSet ), pTmp_ref, start, fetch_type, dmType, showfetch, invalidDataSet, paramList, ( String ) cpResponseCharSet.value );
		}
		catch( BarcodeException e )
		{
			// Only BarcodeException is caught, and it is rethrown unchanged, so every failure
			// still reaches the caller once the finally block has run.
			throw e;
		}
		finally
		{
			// Null here means the stream now belongs to a reader thread, so neither close nor
			// release runs.
			if( pTmp_ref.value != null )
			{
				try
				{
					( ( CJDataInputStream ) pTmp_ref.value ).close( );
					release( );
				}
				catch( java.io.IOException e )
				{
					OZ.SEND_ERROR( "Fail to close a inpu-stream." + e.getMessage( ), e );
					BarcodeException.printStackTrace_Debug( e );
				}
			}
		}
		return viewer;
	}

	/**
	 * Joins name=value pairs with & using the single-argument java.net.URLEncoder.encode, which
	 * uses the platform default charset; q set to "a b" gives "q=a+b". The CSV, string and XML
	 * fetches send their parameters this way.
	 */
	private String ChangeParameterToString( final ParamList pParamList )
	{
		StringBuffer sData = new StringBuffer( );
		for( int i = 0, size = pParamList.size( ); i < size; i++ )
		{
			if( i > 0 )
				sData.append( "&" );
			sData.append( java.net.URLEncoder.encode( pParamList.getEntry( i ).name ) );
			sData.append( "=" );
			sData.append( java.net.URLEncoder.encode( pParamList.getEntry( i ).value ) );
		}
		return sData.toString( );
	}

	/**
	 * Returns the lower-cased charset parameter of a Content-Type value, or an empty string when
	 * there is none. Only whitespace may sit between "charset" and "=", and the value ends at the
	 * next semicolon. "text/xml; Charset = UTF-8; q=1" gives "utf-8", while "charsetx=utf-8" gives
	 * "". sHeader must not be null.
	 */
	public static String getResponseCharSet( final String sHeader )
	{
		String oz_cp_charset = "";
		String sTemp = sHeader.toLowerCase( );
		int idx = sTemp.indexOf( "charset" );

		if( idx >= 0 )
		{
			// 7 is the length of "charset", so nNext points just past the word.
			int nNext = idx + 7;
			idx = sTemp.indexOf( '=', nNext );
			if( idx >= 0 && sTemp.substring( nNext, idx ).trim( ).length( ) == 0 )
			{
				sTemp = sTemp.substring( idx + 1 );
				idx = sTemp.indexOf( ';' );
				if( idx > 0 )
					sTemp = sTemp.substring( 0, idx );
				oz_cp_charset = sTemp.trim( );
			}
		}
		return oz_cp_charset;
	}

	/**
	 * Sends a POST when parameters are given and a GET otherwise, and returns a Tokenizer over an
	 * in-memory copy of the body, decoded with the charset from the Content-Type header (empty
	 * when the header has none). release runs in finally after the body is already copied, so the
	 * tokenizer reads only from memory.
	 */
	public Tokenizer getCSVStringReader( final ParamList pParamList, final StringRef buffer ) throws java.io.IOException
	{
		Tokenizer pStreamRead = null;
		CJDataInputStream pTmp = null;
		StringRef pTmp_ref = new StringRef( null );

		try
		{
			connect( );

			if( pParamList != null )
				broker.send2HTTP( ChangeParameterToString( pParamList ) );
			else
				broker.send2HTTPGET( );

			StringRef cpResponseCharSet = new StringRef( "Content-Type" );
			pTmp_ref.value = broker.receiveMessageCore2( cpResponseCharSet );

			// The whole body is copied into memory, and into the buffer when one is given, and the
			// tokenizer reads from that copy instead of the network stream.
			{
				final ExposedByteArrayOutputStream bout = new ExposedByteArrayOutputStream( );

				byte[] block = new byte[1024];
				int size = -1;

				try
				{
					// A read error ends the copy silently, so a body cut off during transfer
					// yields whatever had arrived.
					while( ( size = ( ( CJDataInputStream ) pTmp_ref.value ).read( block ) ) > 0 )
						bout.write( block, 0, size );
				}
				catch( final Exception e )
				{
				}
				finally
				{
					if( bout != null )
						try
						{
							bout.close( );
						}
						catch( Exception e )
						{
						}
				}

				( ( CJDataInputStream ) pTmp_ref.value ).close( );

				final byte[] body = bout.toByteArray( );
				if( buffer != null )
					buffer.value = body;
				// The network stream was closed just before, so the in-memory copy takes its place
				// for the Tokenizer.
				pTmp_ref.value = new CJDataInputStream( new java.io.ByteArrayInputStream( body ) );
			}

			String extractedCharset = getResponseCharSet( ( String ) cpResponseCharSet.value );

			pStreamRead = new Tokenizer( ( InputStream ) pTmp_ref.value );
			pStreamRead.setCharset( extractedCharset );
			return pStreamRead;
		}
		catch( BarcodeException e )
		{
			throw e;
		}
		finally
		{
			try
			{
				release( );
			}
			catch( java.io.IOException e )
			{
			}
		}
	}

	/**
	 * Same request and body copy as getCSVStringReader, but decodes the whole body into one String
	 * using the charset from the Content-Type header.
	 */
	public String getStringData( final ParamList pParamList, final StringRef buffer ) throws java.io.IOException
	{
		CJDataInputStream pTmp = null;
		StringRef pTmp_ref = new StringRef( null );

		try
		{
			connect( );

			if( pParamList != null )
				broker.send2HTTP( ChangeParameterToString( pParamList ) );
			else
				broker.send2HTTPGET( );

			StringRef cpResponseCharSet = new StringRef( "Content-Type" );
			pTmp_ref.value = broker.receiveMessageCore2( cpResponseCharSet );

			final String charEncoding = getResponseCharSet( ( String ) cpResponseCharSet.value );

			final ExposedByteArrayOutputStream bout = new ExposedByteArrayOutputStream( );

			byte[] block = new byte[1024];
			int size = -1;

			try
			{
				while( ( size = ( ( CJDataInputStream ) pTmp_ref.value ).read( block ) ) > 0 )
					bout.write( block, 0, size );
			}
			catch( final Exception e )
			{
			}
			finally
			{
				if( bout != null )
					try
					{
						bout.close( );
					}
					catch( Exception e )
					{
					}
			}
			// toByteArray returns a copy holding only the valid data.
			if( buffer != null )
				buffer.value = bout.toByteArray( );
			( ( CJDataInputStream ) pTmp_ref.value ).close( );
			pTmp_ref.value = null;
			// Only the first bout.size() bytes of the array from getBuffer are decoded.
			return Tokenizer.decodeString( bout.getBuffer( ), bout.size( ), charEncoding );
		}
		catch( BarcodeException e )
		{
			throw e;
		}
		finally
		{
			try
			{
				release( );
			}
			catch( java.io.IOException e )
			{
			}
		}
	}

	/**
	 * Reads the whole reply with readToEnd, optionally hands the raw bytes back through buffer,
	 * and parses them as an XPath document. The inner finally closes the stream even when parsing
	 * throws, and the outer finally then calls release.
	 */
	public OZXPath getXMLData( final ParamList pParamList, final StringRef buffer ) throws java.io.IOException
	{
		CJDataInputStream pTmp = null;
		StringRef pTmp_ref = new StringRef( null );

		try
		{
			connect( );

			if( pParamList != null )
				broker.send2HTTP( ChangeParameterToString( pParamList ) );
			else
				broker.send2HTTPGET( );

			StringRef cpResponseCharSet = new StringRef( "Content-Type" );
			pTmp_ref.value = broker.receiveMessageCore2( cpResponseCharSet );

			final byte[] bytes = ( ( CJDataInputStream ) pTmp_ref.value ).readToEnd( );

			if( buffer != null )
				buffer.value = bytes;

			OZXPath xml = null;

			try
			{
				xml = OZXPathFactory.createXPathDocument( bytes );
				return xml;
			}
			finally
			{
				( ( CJDataInputStream ) pTmp_ref.value ).close( );
				pTmp_ref.value = null;
			}
		}
		catch( BarcodeException e )
		{
			throw e;
		}
		finally
		{
			try
			{
				release( );
			}
			catch( java.io.IOException e )
			{
			}
		}
	}

	/**
	 * Works like the network variant but on bytes already in memory, of which only the first
	 * length bytes are read. The charset starts empty, so only a byte order mark found by
	 * getFXType can set it.
	 */
	public Protocol getFXDataModule( final byte[] array, final int length, final int start, final int fetch_type, final int dmType, final int showfetch, final ObjectList invalidDataSet, final ParamList params ) throws java.io.IOException
	{
		Protocol viewer = null;
		StringRef pTmp_ref = new StringRef( null );

		try
		{
			pTmp_ref.value = new CJDataInputStream( new java.io.ByteArrayInputStream( array, 0, length ) );
			StringRef _tmp = new StringRef( "" );
			viewer = getFXDataModule_( getFXType( pTmp_ref, _tmp ), pTmp_ref, start, fetch_type, dmType, showfetch, invalidDataSet, params, ( String ) _tmp.value );
		}
		catch( BarcodeException e )
		{
			throw e;
		}
		finally
		{
			try
			{
				release( );
			}
			catch( java.io.IOException e )
			{
			}
		}
		return viewer;
	}

	/**
	 * Builds a viewer from a stream that getFXType has already positioned, using the SDM_ kind it
	 * returned; dmType selects basic (default), memory (2) or file (3) handling. On return
	 * buffer.value holds the stream when the caller still owns it, and null when it went to a
	 * reader thread or was read fully into memory.
	 */
	Protocol getFXDataModule_( final int nDataType, final StringRef buffer, final int start, final int fetch_type, final int dmType, final int showfetch, final ObjectList invalidDataSet, final ParamList pParamList, final String charset ) throws java.io.IOException
	{
		CJDataInputStream pTmp = ( CJDataInputStream ) buffer.value;
		try
		{
			Protocol viewer = null;
			DataModule dmCurrent = null;

			// The error body is an int format version followed by the message; an unsupported
			// version raises error 15012 in place of the server's text.
			if( nDataType == SDM_ERROR )
			{
				int nVersion = pTmp.readInt( );
				if( !DataModuleHeader.isSupportedVersion( nVersion ) )
				{
					String sMessage = String.format( "[OZ Error Code : %d ] Invalid version of OZ Data Module Streaming. Expected %d, but read %d", 15012, 2040, nVersion );
					throw new java.io.IOException( sMessage );
				}
				String sMessage = pTmp.readUTF2( );
				throw new java.io.IOException( sMessage );
			}
			else if( nDataType == SDM_BATCH )
			{
				// readFrom consumes the module from pTmp, and for types 2 and 3 the same stream is
				// then given to a reader thread.
				switch( dmType )
				{
				case 2:
					dmCurrent = BindingModuleFactory.create( 2 );
					dmCurrent.readFrom( pTmp );
					viewer = runMemoryReport( start, showfetch, dmCurrent, "", pTmp );
					// pTmp is attached to viewer and need not to close here.
					pTmp = null;
					return viewer;
				case 3:
					dmCurrent = BindingModuleFactory.create( 3 );
					dmCurrent.readFrom( pTmp );
					viewer = runFileReport( start, showfetch, dmCurrent, "", pTmp );
					// pTmp is attached to viewer and need not to close here.
					pTmp = null;
					return viewer;
				default:
					dmCurrent = BindingModuleFactory.create( 1 );
					dmCurrent.readFrom( pTmp );
					viewer = runBasicReport( dmCurrent );
					break;
				}
				// Only the basic case gets here; its module is fully read, so the connection is
				// released at once, while buffer.value still lets the caller close the stream.
				release( );
				return viewer;
			}
			else if( nDataType == SDM_CONCURRENT )
			{
				// The concurrent body starts with a table count, then a name and a note for each
				// table; these become empty tables with sort order 1 before RunRealTimeReport
				// streams the rest.
				switch( dmType )
				{
				case 3:
					viewer = ProtocolFactory.create( 3 );
					break;
				default:
					viewer = ProtocolFactory.create( 2 );
				}

				DataTable table = null;
				int count = pTmp.readInt( );
				for( int j = 0; j < count; j++ )
				{
					table = RowFactory.createTable( 16, pTmp.readUTF2( ) );
					table.setNote( pTmp.readUTF2( ) );
					table.setSortOrder( 1 );
					viewer.addTable( table );
				}
				// An "OZParam" table is always present afterwards, because one is added only if
				// the server did not send it.
				final String sOZCondition = "OZParam";
				table = viewer.findTable( sOZCondition );
				if( table == null )
				{
					table = RowFactory.createTable( 16, sOZCondition );
					table.setSortOrder( 1 );
					viewer.addTable( table );
				}
				viewer.setActive( true );

				viewer = RunRealTimeReport( start, null, viewer, showfetch, fetch_type, "", pTmp, null );
				// pTmp is attached to viewer and need not to close here.
				pTmp = null;
				return viewer;
			}
			else if( nDataType == SDM_XML )
			{
				// When the system property names a class, that class is loaded and instantiated
				// with its no-argument constructor, and its doFilter(byte[]) result replaces the
				// XML bytes. Any failure there is printed and the unfiltered bytes are used.
				String sClassName = System.getProperty( "oz.fxdata.xml.filter" );
				java.lang.Object filter = null;
				byte[] data = pTmp.readToEnd( );

				if( sClassName != null && sClassName.length( ) > 0 )
				{
					try
					{
						Class<?> clazz = Class.forName( sClassName );
						java.lang.reflect.Method executable = clazz.getMethod( "doFilter", new Class[] { byte[].class } );
						filter = clazz.newInstance( );
						data = ( byte[] ) executable.invoke( filter, new Object[] { data } );
					}
					catch( Throwable e )
					{
						e.printStackTrace( );
					}
				}

				OZXPath doc = OZXPathFactory.createXPathDocument( data );
				// A non-empty ./OZERROR node means the server sent an error in place of data.
				String message = doc.selectSingleNodeString( "./OZERROR" );
				if( message != null && !"".equals( message ) )
				{
					throw new DataModuleException( message );
				}
				dmCurrent = OZDataManager.makeIDataModuleFromXMLData( doc, invalidDataSet, pParamList );
				if( dmCurrent == null )
				{
					throw new DataModuleException( "error in xml data" );
				}
				// The viewer is built as in runBasicReport, but failures here propagate as they
				// are instead of being wrapped in BarcodeException.
				viewer = ProtocolFactory.create( 1 );
				TableBuilder builder = new TableBuilder( dmCurrent, viewer );
				builder.build( );
				viewer.initView( dmCurrent );
				dmCurrent = null;
				return viewer;
			}
			else if( nDataType == SDM_JSON )
			{
				// The JSON text is collected fully in memory; a read error ends the copy silently.
				ExposedByteArrayOutputStream bout = new ExposedByteArrayOutputStream( );

				byte[] block = new byte[1024];
				int size = -1;

				try
				{
					while( ( size = pTmp.read( block ) ) > 0 )
						bout.write( block, 0, size );
				}
				catch( final Exception e )
				{
				}
				finally
				{
					if( bout != null )
						try
						{
							bout.close( );
						}
						catch( Exception e )
						{
						}
				}

				// With pTmp null the caller will not close the stream; the body is already in
				// bout, and release runs before parsing.
				pTmp = null;
				release( );
				// Decoded with the charset taken from the header or from a byte order mark; an
				// empty or null result is rejected as bad data.
				String sJsonText = Tokenizer.decodeString( bout.getBuffer( ), bout.size( ), charset );
				if( OZ.isNullOrEmptyText( sJsonText ) )
				{
					throw new DataModuleException( "error in json data" );
				}
				dmCurrent = OZDataManager.makeIDataModuleFromFixedJSONData( new FormParser( sJsonText ), invalidDataSet, pParamList );
				if( dmCurrent == null )
				{
					throw new DataModuleException( "error in json data" );
				}
				viewer = ProtocolFactory.create( 1 );
				TableBuilder builder = new TableBuilder( dmCurrent, viewer );
				builder.build( );
				viewer.initView( dmCurrent );
				dmCurrent = null;
				return viewer;
			}
			// Reached for SDM_NONE or any value that getFXType does not return.
			throw new java.io.IOException( "invalid protocol version." );
		}
		finally
		{
			// Runs on every exit and tells the caller whether it must still close the stream: null
			// after a hand-off, otherwise the same stream.
			buffer.value = pTmp;
		}
	}

	/**
	 * Builds a type-1 viewer whose tables come entirely from the in-memory data module, with no
	 * reader thread; any Throwable is wrapped in BarcodeException.
	 */
	private Protocol runBasicReport( final DataModule dmCurrent )
	{
		OZ.SEND_DEBUG( "Run Basic Module Report :::" );
		try
		{
			Protocol viewer = ProtocolFactory.create( 1 );
			TableBuilder builder = new TableBuilder( dmCurrent, viewer );
			builder.build( );
			viewer.initView( dmCurrent );
			return viewer;
		}
		catch( Throwable t )
		{
			throw new BarcodeException( t );
		}
	}

	/**
	 * Builds a type-3 viewer from the module and starts a reader of kind 2 that pulls the rest of
	 * pTmp into it. When m_bRunThread is true, the returned viewer may still be filling.
	 */
	private Protocol runFileReport( final int start, final int showfetch, final DataModule dmCurrent, final String sPageName, final CJDataInputStream pTmp )
	{
		Protocol viewer = null;
		OZ.SEND_DEBUG( "Run File Module Report :::" );
		try
		{
			viewer = ProtocolFactory.create( 3 );
			TableBuilder builder = new TableBuilder( dmCurrent, viewer );
			builder.build( );
			viewer.initView( dmCurrent );

			final DataStreamThread read_thread = ReaderFactory.create( 2, showfetch, start );
			read_thread.setAttachment( broker.GetViewerHandle( ) );

			// A non-empty page name reaches the reader as the SQL of a StatementCallback.
			if( !"".equals( sPageName ) )
			{
				final StatementCallback callback = new StatementCallback( );
				callback.setSql( sPageName );
				read_thread.setCallback( callback );
			}

			read_thread.setup( null, pTmp, dmCurrent, viewer );

			// When m_bRunThread is false, run executes on the calling thread and this method
			// returns only after the reader finishes.
			if( m_bRunThread )
				read_thread.start( );
			else
				read_thread.run( );
		}
		catch( Throwable t )
		{
			throw new BarcodeException( t );
		}
		return viewer;
	}

	/**
	 * Same as runFileReport except that the viewer is of type 2 and nothing is logged; both use
	 * reader kind 2.
	 */
	private Protocol runMemoryReport( final int start, final int showfetch, final DataModule dmCurrent, final String sPageName, final CJDataInputStream pTmp )
	{
		Protocol viewer = null;
		try
		{
			viewer = ProtocolFactory.create( 2 );
			TableBuilder builder = new TableBuilder( dmCurrent, viewer );
			builder.build( );
			viewer.initView( dmCurrent );

			final DataStreamThread read_thread = ReaderFactory.create( 2, showfetch, start );
			read_thread.setAttachment( broker.GetViewerHandle( ) );

			if( !"".equals( sPageName ) )
			{
				final StatementCallback callback = new StatementCallback( );
				callback.setSql( sPageName );
				read_thread.setCallback( callback );
			}

			read_thread.setup( null, pTmp, dmCurrent, viewer );

			if( m_bRunThread )
				read_thread.start( );
			else
				read_thread.run( );
		}
		catch( Throwable t )
		{
			throw new BarcodeException( t );
		}
		return viewer;
	}

	/**
	 * Streams concurrent data into an existing viewer with a reader of kind 4. The reader reads
	 * through a FramedInputStream when m_bCompress is set, and reads pTmp directly otherwise.
	 */
	private Protocol RunRealTimeReport( final int iStartFetch, final DataModule dmCurrent, Protocol viewer, final int iFetch, final int iMode, final String sPageName, final CJDataInputStream pTmp, Object pSocket )
	{
		Object[] attachment;
		CJDataInputStream tmp;
		final DataStreamThread read_thread = ReaderFactory.create( 4, iFetch, iStartFetch );
		read_thread.setAttachment( broker.GetViewerHandle( ) );

		if( !"".equals( sPageName ) )
		{
			final StatementCallback callback = new StatementCallback( );
			callback.setSql( sPageName );
			read_thread.setCallback( callback );
		}

		attachment = null;
		if( m_bCompress )
			tmp = new CJDataInputStream( new FramedInputStream( pTmp ) );
		else
			tmp = pTmp;

		// The attachment keeps the socket or connection object together with the original
		// unwrapped stream, even when the reader reads through the wrapper.
		attachment = new Object[] { pSocket, pTmp };
		read_thread.setup( attachment, tmp, null, viewer );
		if( m_bRunThread )
			read_thread.start( );
		else
			read_thread.run( );

		return viewer;
	}

	// return value : SDM_XXX
	public int getFXType( StringRef buffer, StringRef charset )
	{
		// Inspects the start of the stream in buffer and returns SDM_ERROR, SDM_BATCH,
		// SDM_CONCURRENT, SDM_XML or SDM_JSON, or throws StreamException. Where the parser needs
		// the bytes already read, it builds a new in-memory stream with them put back, and finally
		// stores the current stream in buffer.value, so callers must read buffer.value again
		// afterwards. A byte order mark fills charset only when it is empty.
		CJDataInputStream pIn = ( CJDataInputStream ) buffer.value;
		try
		{
			// The 256-byte size also caps the encrypted key length checked later.
			byte[] bytes = new byte[256];
			if( pIn.read( bytes, 0, 2 ) != 2 )
				throw new StreamException( "invalid protocol version." );
			int i = 0;
			// Skips leading whitespace two bytes at a time, leaving i at 0 or 1 to point at the
			// first non-whitespace byte of the pair; " {" ends with i equal to 1.
			while( OZ.isWhitespaceByte( bytes[i] ) )
			{
				if( ( ++i ) < 2 )
					continue;
				i = 0;
				if( pIn.read( bytes, 0, 2 ) != 2 )
					throw new StreamException( "invalid protocol version." );
			}
			// When the pair starts with one whitespace byte, the real byte moves to index 0 and
			// one more byte is read into index 1, so bytes[0] and bytes[1] are the first two
			// meaningful bytes.
			if( i > 0 )
			{
				bytes[0] = bytes[1];
				if( pIn.read( bytes, i, 1 ) != 1 )
					throw new StreamException( "invalid protocol version." );
				i = 0;
			}
			// detect GZIP
			if( bytes[i] == 0x1f && bytes[i + 1] == ( byte ) 0x8b )
			{
				// For gzip, the next two bytes are the method and flags, and only method 8 with
				// the top three flag bits clear is accepted. The four header bytes are put back in
				// front of the rest so Gzip.decompress sees the whole stream.
				if( pIn.read( bytes, 0, 2 ) != 2 )
					throw new StreamException( "invalid protocol version." );
				if( bytes[0] != 8 || ( bytes[1] & 0xe0 ) != 0 )
					throw new StreamException( "invalid protocol version." );
				OZByteArray out = new OZByteArray( );
				out.writeByte( ( byte ) 0x1f );
				out.writeByte( ( byte ) 0x8b );
				out.writeByte( bytes[0] );
				out.writeByte( bytes[1] );
				byte[] block = new byte[1024];
				int size = -1;
				try
				{
					while( ( size = pIn.read( block, 0, 1024 ) ) > 0 )
						out.writeBytes( block, 0, size );
				}
				catch( Throwable e )
				{
					// A read error here is only logged in debug form, and whatever arrived is
					// still decompressed.
					StreamException.printStackTrace_Debug( e );
				}
				byte[] unzip = Gzip.decompress( out.toArray( ) );
				out = null;
				pIn = new CJDataInputStream( new ByteArrayInputStream( unzip ) );

				// Detection starts again at the first two decompressed bytes.
				if( pIn.read( bytes, 0, 2 ) != 2 )
					throw new StreamException( "invalid protocol version." );
			}

			// detect BOM
			if( bytes[0] == 0x00 && bytes[1] == 0x00 )
			{
				// After two zero bytes only FE FF is accepted, and the next five bytes become the
				// window that the marker checks look at.
				if( pIn.read( bytes, 0, 2 ) != 2 )
					throw new StreamException( "invalid protocol version." );
				if( !( bytes[0] == ( byte ) 0xfe && bytes[1] == ( byte ) 0xff ) )
					throw new StreamException( "invalid protocol version." );
				if( pIn.read( bytes, 0, 5 ) != 5 )
					throw new StreamException( "invalid protocol version." );
				// A charset from the Content-Type header wins over the byte order mark.
				if( OZ.isNullOrEmptyText( ( String ) charset.value ) )
					charset.value = "UTF-16BE";
			}
			else if( bytes[0] == ( byte ) 0xff && bytes[1] == ( byte ) 0xfe )
			{
				// FF FE 00 00 drops all four bytes and reads five fresh ones; otherwise the two
				// bytes after FF FE are already content, so only three more are read into
				// positions 2 to 4.
				if( pIn.read( bytes, 0, 2 ) != 2 )
					throw new StreamException( "invalid protocol version." );
				if( bytes[0] == 0x00 && bytes[1] == 0x00 )
				{
					if( pIn.read( bytes, 0, 5 ) != 5 )
						throw new StreamException( "invalid protocol version." );
				}
				else
				{
					if( pIn.read( bytes, 2, 3 ) != 3 )
						throw new StreamException( "invalid protocol version." );
				}
				if( OZ.isNullOrEmptyText( ( String ) charset.value ) )
					charset.value = "UTF-16LE";

			}
			else if( bytes[0] == ( byte ) 0xfe && bytes[1] == ( byte ) 0xff )
			{
				// After FE FF, the next five bytes form the window.
				if( pIn.read( bytes, 0, 5 ) != 5 )
					throw new StreamException( "invalid protocol version." );
				if( OZ.isNullOrEmptyText( ( String ) charset.value ) )
					charset.value = "UTF-16BE";
			}
			else if( bytes[0] == ( byte ) 0xef && bytes[1] == ( byte ) 0xbb )
			{
				// EF BB must be followed by BF, and all three bytes are dropped.
				if( pIn.read( bytes, 0, 1 ) != 1 )
					throw new StreamException( "invalid protocol version." );
				if( bytes[0] != ( byte ) 0xbf )
					throw new StreamException( "invalid protocol version." );
				if( pIn.read( bytes, 0, 5 ) != 5 )
					throw new StreamException( "invalid protocol version." );
				if( OZ.isNullOrEmptyText( ( String ) charset.value ) )
					charset.value = "UTF-8";
			}
			else
			{
				// With no byte order mark, the two bytes already read stay at positions 0 and 1
				// and three more complete the five-byte window.
				if( pIn.read( bytes, 2, 3 ) != 3 )
					throw new StreamException( "invalid protocol version." );
			}

			// Shifts the five-byte window left past any whitespace after a byte order mark,
			// reading one new byte at the end each time.
			while( OZ.isWhitespaceByte( bytes[0] ) )
			{
				bytes[0] = bytes[1];
				bytes[1] = bytes[2];
				bytes[2] = bytes[3];
				bytes[3] = bytes[4];
				if( pIn.read( bytes, 4, 1 ) != 1 )
					throw new StreamException( "invalid protocol version." );
			}

			// Binary markers are a two-byte big-endian length followed by ASCII text, the layout
			// DataOutput.writeUTF uses; 18 is the length of "OZBINDEDDATAMODULE". The window holds
			// the length and the first three letters, and the other fifteen are read next.
			if( ( bytes[0] << 8 ) + ( bytes[1] << 0 ) == 18 && OZ.compareBytes( bytes, 2, "OZB", 0, 3 ) == 0 )
			{
				if( pIn.read( bytes, 0, 15 ) != 15 )
					throw new StreamException( "invalid protocol version." );
				if( OZ.compareBytes( bytes, "INDEDDATAMODULE", 15 ) == 0 )
				{
					// For a plain batch module, the full 20-byte marker is written back ahead of
					// the remaining data, so the new stream starts exactly as the server sent it.
					OZByteArray out = new OZByteArray( );
					out.writeByte( 0 );
					out.writeByte( 18 );
					out.writeBytes( OZ.toBytes( "OZBINDEDDATAMODULE" ), 18 );

					byte[] block = new byte[1024];
					int size = -1;
					try
					{
						while( ( size = pIn.read( block, 0, 1024 ) ) > 0 )
						{
							out.writeBytes( block, 0, size );
						}
					}
					catch( Throwable e )
					{
						StreamException.printStackTrace_Debug( e );
					}
					pIn = new CJDataInputStream( new ByteArrayInputStream( out.toArray( ) ) );
					return SDM_BATCH;
				}
				else if( OZ.compareBytes( bytes, "INDEDDATAMODENC", 15 ) == 0 )
				{
					// An encrypted batch module carries an int key length of at most 256 (the
					// buffer size) and the key bytes, then an int payload size and the payload.
					int keyLen = pIn.readInt( );
					if( keyLen > 256 )
						throw new StreamException( "invalid protocol version." );
					if( pIn.read( bytes, 0, keyLen ) != keyLen )
						throw new StreamException( "invalid protocol version." );
					// The key bytes are themselves decrypted with a fixed key string before use.
					String key = CCJCrypto.decryptStringWithOptions( "<ODM_PSEUDO_KEY>", OZ.decodeRange( bytes, 0, keyLen ), false );

					int size = pIn.readInt( );
					OZByteArray out = new OZByteArray( );
					byte[] block = new byte[1024];
					int s = -1;
					try
					{
						while( ( s = pIn.read( block, 0, 1024 ) ) > 0 )
						{
							out.write( block, 0, s );
						}
					}
					catch( Throwable e )
					{
						StreamException.printStackTrace_Debug( e );
					}
					// A payload shorter than the declared size is rejected, and only the first
					// size bytes are passed to decryptBytes.
					if( out.GetSize( ) < size )
						throw new StreamException( "invalid protocol version." );

					// Unlike the plain case, the stream is replaced by the decrypted bytes with no
					// marker in front.
					byte[] unzip = CCJCrypto.decryptBytes( true, key, true, out.toArray( ), 0, size );
					out = null;
					pIn = new CJDataInputStream( new ByteArrayInputStream( unzip ) );

					return SDM_BATCH;
				}
				else
				{
					throw new StreamException( "invalid protocol version." );
				}
			}

			else if( ( bytes[0] << 8 ) + ( bytes[1] << 0 ) == 18 && OZ.compareBytes( bytes, 2, "ORD", 0, 3 ) == 0 )
			{
				// 18 is the length of "ORDINARYCONCURRENT"; the stream is left just after the
				// marker, where getFXDataModule_ reads the table count.
				if( pIn.read( bytes, 0, 15 ) != 15 )
					throw new StreamException( "invalid protocol version." );
				if( OZ.compareBytes( bytes, "INARYCONCURRENT", 15 ) == 0 )
				{
					return SDM_CONCURRENT;
				}
				else
				{
					throw new StreamException( "invalid protocol version." );
				}
			}
			else if( ( bytes[0] << 8 ) + ( bytes[1] << 0 ) == 20 && OZ.compareBytes( bytes, 2, "COM", 0, 3 ) == 0 )
			{
				// 20 is the length of "COMPRESSEDCONCURRENT"; this marker also switches
				// compression on through SetCompress before returning.
				if( pIn.read( bytes, 0, 17 ) != 17 )
					throw new StreamException( "invalid protocol version." );
				if( OZ.compareBytes( bytes, "PRESSEDCONCURRENT", 17 ) == 0 )
				{
					SetCompress( true );
					return SDM_CONCURRENT;
				}
				else
				{
					throw new StreamException( "invalid protocol version." );
				}
			}

			else if( OZ.compareBytes( bytes, "<?xml", 5 ) == 0 )
			{
				// For an XML declaration, "<?xml" is written back ahead of the rest so the parser
				// sees the whole document. Only documents that start with a declaration are
				// detected; a bare root tag falls through to the final error.
				OZByteArray out = new OZByteArray( );
				out.writeBytes( OZ.toBytes( "<?xml" ), 5 );

				byte[] block = new byte[1024];
				int size = -1;
				try
				{
					while( ( size = pIn.read( block, 0, 1024 ) ) > 0 )
						out.writeBytes( block, 0, size );
				}
				catch( Throwable e )
				{
					StreamException.printStackTrace_Debug( e );
				}
				pIn = new CJDataInputStream( new ByteArrayInputStream( out.toArray( ) ) );
				return SDM_XML;
			}

			else if( ( ( bytes[0] == '{' ) || ( bytes[0] == '[' ) || ( bytes[1] == '{' || bytes[1] == '[' ) && bytes[0] == 0 ) )
			{
				// JSON starts with { or [, or with a zero byte followed by { or [, which covers
				// UTF-16BE text; all five window bytes are written back.
				OZByteArray out = new OZByteArray( );
				out.writeBytes( bytes, 5 );

				byte[] block = new byte[1024];
				int size = -1;
				try
				{
					while( ( size = pIn.read( block, 0, 1024 ) ) > 0 )
						out.writeBytes( block, 0, size );
				}
				catch( Throwable e )
				{
					StreamException.printStackTrace_Debug( e );
				}
				pIn = new CJDataInputStream( new ByteArrayInputStream( out.toArray( ) ) );
				return SDM_JSON;
			}

			else if( ( bytes[0] << 8 ) + ( bytes[1] << 0 ) == 7 && OZ.compareBytes( bytes, 2, "OZE", 0, 3 ) == 0 )
			{
				// 7 is the length of "OZERROR"; the stream stays after the marker for the version
				// and message that getFXDataModule_ reads.
				if( pIn.read( bytes, 0, 4 ) != 4 )
					throw new StreamException( "invalid protocol version." );
				if( OZ.compareBytes( bytes, "RROR", 4 ) == 0 )
				{
					return SDM_ERROR;
				}
				else
				{
					throw new StreamException( "invalid protocol version." );
				}
			}
			else
			{
				throw new StreamException( "invalid protocol version." );
			}
		}
		catch( IOException e )
		{
			// IOExceptions from the reads are rethrown as StreamException.
			throw new StreamException( e );
		}
		finally
		{
			// Runs on every exit, so even after an exception buffer.value holds the latest stream,
			// which may be a replacement.
			buffer.value = pIn;
		}
	}

	/**
	 * Classifies bytes already in memory and drops any charset it finds; release is still called
	 * in finally.
	 */
	public int getFXType( final byte[] array, final int length ) throws IOException
	{
		StringRef pTmp_ref = new StringRef( null );
		int nDataType = -1;

		try
		{
			pTmp_ref.value = new CJDataInputStream( new java.io.ByteArrayInputStream( array, 0, length ) );
			nDataType = getFXType( pTmp_ref, new StringRef( "" ) );
		}
		catch( BarcodeException e )
		{
			throw e;
		}
		finally
		{
			release( );
		}
		return nDataType;
	}

	/**
	 * Shortcut that passes an empty refresh time and no parameter encoding.
	 */
	public Protocol getDataModule( int start, final String sItemName, final String sCategory, final ParamList pParamList, final boolean bIs_compress, final boolean bForceRefresh, final int iDataModuleType, final int iFetchMode, final int showfetch, final String sPageName, final String sUrl )
	{
		return getDataModule( start, sItemName, sCategory, pParamList, bIs_compress, bForceRefresh, iDataModuleType, iFetchMode, showfetch, sPageName, sUrl, "", false );
	}

	public Protocol getDataModule( int start, final String sItemName, final String sCategory, final ParamList pParamList, final boolean bIs_compress, final boolean bForceRefresh, final int iDataModuleType, final int iFetchMode, final int showfetch, final String sPageName, final String sUrl, final String sRefreshDatetime, final boolean bIsEncodeParam )
	{
		// Supplies empty invalid-data-set and row-limit lists and 32 as the cached module type.
		return getDataModule( start, sItemName, sCategory, pParamList, bIs_compress, bForceRefresh, iDataModuleType, iFetchMode, new ObjectList( String.class ), new ObjectList( TypedValue.class ), 32, showfetch, sPageName, sUrl, sRefreshDatetime, bIsEncodeParam );
	}

	/**
	 * Shortcut that passes an empty refresh time.
	 */
	public Protocol getDataModule( int start, final String sItemName, final String sCategory, final ParamList pParamList, final boolean bIs_compress, final boolean bForceRefresh, final int iDataModuleType, final int iFetchMode, final ObjectList pInvalidDataSource, final ObjectList pFetchRowList, final int iCachedDataModuleType, final int showfetch, final String sPageName, final String sUrl, final boolean bIsEncodeParam )
	{
		return getDataModule( start, sItemName, sCategory, pParamList, bIs_compress, bForceRefresh, iDataModuleType, iFetchMode, pInvalidDataSource, pFetchRowList, iCachedDataModuleType, showfetch, sPageName, sUrl, "", bIsEncodeParam );
	}

	/**
	 * Batch fetch: asks for a data module through either a framework message or an HTTP URL, then
	 * builds a basic, memory or file viewer according to the module type in the reply. Only fetch
	 * mode 17 is served, and any other mode returns null before connecting. Every failure becomes
	 * a BarcodeException, and release runs in finally.
	 */
	public Protocol getDataModule( int start, final String sItemName, final String sCategory, final ParamList pParamList, final boolean bIs_compress, final boolean bForceRefresh, final int iDataModuleType, final int iFetchMode, final ObjectList pInvalidDataSource, final ObjectList pFetchRowList, final int iCachedDataModuleType, final int showfetch, final String sPageName, final String sUrl, final String sRefreshDatetime, final boolean bIsEncodeParam )
	{
		if( iFetchMode != 17 )
			return null;

		boolean bIs_compress_Trasform = bIs_compress;
		int iDataModuleType_Trasform = iDataModuleType;
		int iCachedDataModuleType_Trasform = iCachedDataModuleType;
		String sCategory_Transform = sCategory;
		// In server API mode the request is forced to an uncompressed basic module with cached
		// type 32, whatever the caller asked for.
		if( OZReportAPI.isServerAPI( ) )
		{
			bIs_compress_Trasform = false;
			iDataModuleType_Trasform = 1;
			iCachedDataModuleType_Trasform = 32;
		}

		FrameworkRequestDataModule msgRequest = null;
		FrameworkResponseDataModule msgResponse = null;
		Protocol viewer = null;

		if( sCategory_Transform.length( ) > 1 && !sCategory_Transform.startsWith( "/" ) )
			sCategory_Transform = "/" + sCategory_Transform;

		try
		{
			connect( );
			// is using URL ?
			if( sUrl != null && !"".equals( sUrl ) )
			{
				// A URL starting with "default" becomes the standard query with item, category and
				// every parameter, followed by any text after the word "default", appended as is.
				// "default&x=1" with item i, category "/c" and parameter p=v gives
				// "_OZ_ODIFetchType_=DM_BATCH_FETCH&_OZ_ODIITEM_=i&_OZ_ODICATEGORY_=%2Fc&p=v&x=1".
				// pParamList must not be null here.
				if( sUrl.startsWith( "default" ) )
				{
					StringBuffer sURLBuff = new StringBuffer( );
					sURLBuff.append( "_OZ_ODIFetchType_" ).append( "=DM_BATCH_FETCH&" );
					sURLBuff.append( "_OZ_ODIITEM_" ).append( "=" ).append( URLEncoder.encode( sItemName ) ).append( "&" );
					sURLBuff.append( "_OZ_ODICATEGORY_" ).append( "=" ).append( URLEncoder.encode( sCategory_Transform ) );
					for( int i = 0, size = pParamList.size( ); i < size; i++ )
					{
						sURLBuff.append( "&" );
						sURLBuff.append( URLEncoder.encode( pParamList.getEntry( i ).name ) ).append( "=" ).append( URLEncoder.encode( pParamList.getEntry( i ).value ) );
					}

					if( sUrl.length( ) > 7 )
						sURLBuff.append( OZ.right( sUrl, sUrl.length( ) - 7 ) );

					broker.send2HTTP( sURLBuff.toString( ) );
				}
				else
				{
					// Any other non-empty URL goes to send2HTTP unchanged.
					broker.send2HTTP( sUrl );
				}
			}
			else
			{
				msgRequest = new FrameworkRequestDataModule( );

				setUserInMessage( msgRequest );

				msgRequest.setType( 380 );
				msgRequest.setItemName( sItemName );
				msgRequest.setItemType( 10000 );
				msgRequest.setCategoryName( sCategory_Transform );
				msgRequest.setParameters( pParamList, bIsEncodeParam );
				msgRequest.setCompress( bIs_compress_Trasform );
				msgRequest.setForceRefresh( bForceRefresh );
				msgRequest.setDMType( iDataModuleType_Trasform );
				msgRequest.setCachedDMType( iCachedDataModuleType_Trasform );
				msgRequest.setFetchType( iFetchMode );
				msgRequest.setInvalidDataSetList( pInvalidDataSource );
				msgRequest.setMaxRow( pFetchRowList );
				msgRequest.setBaselineDatetime( sRefreshDatetime );
				msgRequest.setAccessID( GetAccessID( ) );

				broker.sendMessage( msgRequest );
			}

			// The reply is read the same way for both request paths.
			msgResponse = ( FrameworkResponseDataModule ) broker.receiveMessage( );

			// The compression flag comes from the reply, not from bIs_compress.
			SetCompress( msgResponse.isCompress( ) );

			// Any module type other than 1, 2 or 3 leaves viewer null.
			switch( msgResponse.getDMType( ) )
			{
			case 2:
				viewer = runMemoryReport( start, showfetch, msgResponse.getDataModule( ), sPageName, msgResponse.pTmp );
				break;
			case 3:
				viewer = runFileReport( start, showfetch, msgResponse.getDataModule( ), sPageName, msgResponse.pTmp );
				break;
			case 1:
				viewer = runBasicReport( msgResponse.getDataModule( ) );
				break;
			}
		}
		catch( Throwable t )
		{
			throw new BarcodeException( t );
		}
		finally
		{
			try
			{
				release( );
			}
			catch( java.io.IOException e )
			{
			}
		}
		return viewer;
	}

	/**
	 * Concurrent fetch into a viewer the caller supplies. It sends the request like the batch
	 * variant, then reads the reply from a newly buffered socket or connection stream, and for
	 * module types 2 and 3 starts a realtime reader on it. Other module types return the viewer
	 * unchanged. On any failure the viewer is finished before the BarcodeException is thrown.
	 */
	public Protocol getDataModule( int start, final int iFetchMode, final String sItemName, final String sCategory, final ParamList pParamList, final boolean bIs_compress, final boolean bForceRefresh, final int iDataModuleType, final int iCachedFetchType, final ObjectList pInvalidDataSource, final ObjectList pFetchRowList, final int iCachedDataModuleType, Protocol viewer, final int showAllCount, final String sPageName, final String sUrl, final String sRefreshDatetime, final boolean bIsEncodeParam )
	{
		FrameworkRequestDataModule msgRequest = null;
		FrameworkResponseDataModule msgResponse = null;
		viewer.setActive( bForceRefresh );
		String sCategory_Transform = sCategory;
		if( sCategory_Transform.length( ) > 1 && !sCategory_Transform.startsWith( "/" ) )
			sCategory_Transform = "/" + sCategory_Transform;
		int iDataModuleType_Transform = iDataModuleType;
		if( iCachedFetchType == 16 && iDataModuleType == 1 )
			iDataModuleType_Transform = 2;

		try
		{
			connect( );

			if( sUrl != null && !"".equals( sUrl ) )
			{
				if( sUrl.startsWith( "default" ) )
				{
					StringBuffer sURLBuff = new StringBuffer( );
					// URL building matches the batch variant except for DM_CONCURRENT_FETCH. The
					// framework message carries iCachedFetchType as its fetch type, while
					// iFetchMode goes only to RunRealTimeReport.
					sURLBuff.append( "_OZ_ODIFetchType_" ).append( "=DM_CONCURRENT_FETCH&" );
					sURLBuff.append( "_OZ_ODIITEM_" ).append( "=" ).append( URLEncoder.encode( sItemName ) ).append( "&" );
					sURLBuff.append( "_OZ_ODICATEGORY_" ).append( "=" ).append( URLEncoder.encode( sCategory_Transform ) );
					for( int i = 0, size = pParamList.size( ); i < size; i++ )
					{
						sURLBuff.append( "&" );
						sURLBuff.append( URLEncoder.encode( pParamList.getEntry( i ).name ) ).append( "=" ).append( URLEncoder.encode( pParamList.getEntry( i ).value ) );
					}

					if( sUrl.length( ) > 7 )
						sURLBuff.append( OZ.right( sUrl, sUrl.length( ) - 7 ) );

					broker.send2HTTP( sURLBuff.toString( ) );
				}
				else
				{
					broker.send2HTTP( sUrl );
				}
			}
			else
			{
				msgRequest = new FrameworkRequestDataModule( );

				setUserInMessage( msgRequest );

				msgRequest.setType( 380 );
				msgRequest.setItemName( sItemName );
				msgRequest.setItemType( 10000 );
				msgRequest.setCategoryName( sCategory_Transform );
				msgRequest.setParameters( pParamList, bIsEncodeParam );
				msgRequest.setCompress( bIs_compress );
				msgRequest.setForceRefresh( bForceRefresh );
				msgRequest.setDMType( iDataModuleType_Transform );
				msgRequest.setCachedDMType( iCachedDataModuleType );
				msgRequest.setFetchType( iCachedFetchType );
				msgRequest.setInvalidDataSetList( pInvalidDataSource );
				msgRequest.setMaxRow( pFetchRowList );
				msgRequest.setBaselineDatetime( sRefreshDatetime );
				msgRequest.setAccessID( GetAccessID( ) );

				broker.sendMessage( msgRequest );
			}

			Object sock;
			CJDataInputStream dis;
			// The reply is read through a new 4096-byte buffer over the raw socket for TCP or over
			// the URL connection otherwise, and the same object goes into the reader's attachment.
			if( isTCP )
			{
				sock = broker.sock;
				dis = new CJDataInputStream( new BufferedInputStream( broker.sock.getInputStream( ), 4096 ) );
			}
			else
			{
				sock = broker.urlConnection;
				dis = new CJDataInputStream( new BufferedInputStream( broker.urlConnection.getInputStream( ), 4096 ) );
			}

			StringRef _pTmp = new StringRef( dis );
			// The reader gets whatever _pTmp holds after fetchMessage, not necessarily dis.
			msgResponse = ( FrameworkResponseDataModule ) broker.fetchMessage( _pTmp );
			SetCompress( msgResponse.isCompress( ) );
			switch( msgResponse.getDMType( ) )
			{
			case 2:
			case 3:
				viewer = RunRealTimeReport( start, msgResponse.getDataModule( ), viewer, showAllCount, iFetchMode, sPageName, ( CJDataInputStream ) _pTmp.value, sock );
				break;
			}
			return viewer;
		}
		catch( Throwable t )
		{
			viewer.finish( );
			throw new BarcodeException( t );
		}
	}

	/**
	 * Runs a server transaction by ODI name with JSON input and parameters, and reports the
	 * outcome through the three output references. On failure bSuccess keeps the value the caller
	 * set, and nErrorCode carries an HTTP-style code.
	 */
	public void RequestTransactionFunc( final String sODIName, final String sInputJSON, final ParamList pParamList, final MutableBoolean bSuccess, final IntRef nErrorCode, final StringRef sResponseMsg )
	{
		FrameworkRequestTransaction msgRequest = null;
		FrameworkResponseTransaction msgResponse = null;
		int nFileCount = 0;

		// The message is built before connecting, so only connect, send and receive sit inside the
		// try.
		msgRequest = new FrameworkRequestTransaction( );

		setUserInMessage( msgRequest );

		msgRequest.setType( 1801 );
		msgRequest.setOdiName( sODIName );
		msgRequest.setInputJSon( sInputJSON );
		msgRequest.setParameters( pParamList );
		msgRequest.setFileCount( nFileCount );
		msgRequest.setAccessID( GetAccessID( ) );

		try
		{
			connect( );

			broker.sendMessage( msgRequest );

			msgResponse = ( FrameworkResponseTransaction ) broker.receiveMessage( );

			bSuccess.value = msgResponse.getSuccess( );
			nErrorCode.value = msgResponse.getErrorCode( );
			sResponseMsg.value = msgResponse.getResposeMessage( );
		}
		catch( BarcodeException e )
		{
			// Error mapping: 10902000 becomes 404, any other eight-digit code not starting with 26
			// becomes 500, and every other code is kept. So 12345678 gives 500, while 26001234 and
			// 404 stay as they are.
			nErrorCode.value = e.GetErrorCode( );
			if( nErrorCode.value == 10902000 )
			{
				nErrorCode.value = 404;// NOT_FOUND
			}
			else
			{
				String ec = String.format( "%d", nErrorCode.value );
				if( ec.length( ) == 8 && OZ.compareIgnoreCase( ec.substring( 0, 2 ), "26" ) != 0 )
				{
					nErrorCode.value = 500;
				}
			}
			sResponseMsg.value = e.GetErrorMessageSuper( );
		}
		catch( Exception e )
		{
			// Any failure that is not a BarcodeException is reported as 404.
			nErrorCode.value = 404;// NOT_FOUND
			sResponseMsg.value = e.getMessage( );
		}

		if( msgRequest != null )
			msgRequest = null;
		if( msgResponse != null )
			msgResponse = null;
		try
		{
			release( );
		}
		catch( java.io.IOException e )
		{
		}
	}

	/**
	 * Sends a report name and parameter text with message type 1928. The reply is not used and
	 * every failure is ignored, so the caller gets no sign of success.
	 */
	public void RequestLogFunc( final String sName, final String sParameters )
	{
		FrameworkRequestLog msgRequest = null;
		FrameworkResponseLog msgResponse = null;

		msgRequest = new FrameworkRequestLog( );

		setUserInMessage( msgRequest );

		msgRequest.setType( 1928 );
		msgRequest.setViewerReportname( sName );
		msgRequest.setViewerParameters( sParameters );
		msgRequest.setAccessID( GetAccessID( ) );

		try
		{
			connect( );

			broker.sendMessage( msgRequest );

			msgResponse = ( FrameworkResponseLog ) broker.receiveMessage( );
		}
		catch( BarcodeException e )
		{
			e.getMessage( );
		}
		catch( Exception e )
		{
		}

		if( msgRequest != null )
			msgRequest = null;
		if( msgResponse != null )
			msgResponse = null;
		try
		{
			release( );
		}
		catch( java.io.IOException e )
		{
		}
	}

	/**
	 * Requests server properties with type 1554 and returns the server key, or an empty string
	 * when any step fails.
	 */
	public String RequestPropertiesFunc( )
	{
		FrameworkRequestProperties msgRequest = null;
		FrameworkResponseProperties msgResponse = null;

		msgRequest = new FrameworkRequestProperties( );

		setUserInMessage( msgRequest );

		msgRequest.setType( 1554 );
		msgRequest.setAccessID( GetAccessID( ) );

		String sServerKey = "";

		try
		{
			connect( );

			broker.sendMessage( msgRequest );

			msgResponse = ( FrameworkResponseProperties ) broker.receiveMessage( );

			sServerKey = msgResponse.getServerKey( );
		}
		catch( BarcodeException e )
		{
		}
		catch( Exception e )
		{
		}

		if( msgRequest != null )
			msgRequest = null;
		if( msgResponse != null )
			msgResponse = null;
		try
		{
			release( );
		}
		catch( java.io.IOException e )
		{
		}
		return sServerKey;
	}

	/**
	 * When true, readers started by runFileReport, runMemoryReport and RunRealTimeReport run on
	 * their own thread, and the viewer is returned while data is still arriving.
	 */
	protected boolean m_bRunThread = false;

	/**
	 * Result codes of getFXType. getFXType never returns SDM_NONE; getFXType(byte[], int) uses it
	 * only as its initial value.
	 */
	public static final int SDM_NONE = -1;
	public static final int SDM_ERROR = 0;
	public static final int SDM_BATCH = 1;
	public static final int SDM_CONCURRENT = 2;
	public static final int SDM_XML = 3;
	public static final int SDM_JSON = 4;

}
