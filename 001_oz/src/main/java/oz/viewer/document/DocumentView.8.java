package oz.viewer.document;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;
import common.io.file.PathInputStream;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import app.core.OZ;
import app.core.ObjectList;
import app.core.SessionState;
import app.core.StringMap;
import app.core.StringRef;
import oz.util.StringSplitter;
import oz.cache.shared.OzpArchive;
import oz.base.form.AttributeMap;
import oz.base.form.FormNode;
import oz.cframework.cp.io.Environment;
import oz.client.canvas.BaseCanvas;
import oz.client.cache.EntryManager;
import oz.client.cache2.RepositoryAgent;
import app.client.shape.ChoiceField;
import app.client.shape.MemoLabel;
import app.client.shape.RadioButton;
import app.client.shape.ReportPage;
import app.client.shape.ShapeComponent;
import app.client.shape.ShapeControl;
import app.client.shape.ShapeDocument;
import app.client.shape.ShapeState;
import game.client.util.AttributeTable;
import game.client.util.CJOZAttributeList;
import game.client.util.PdfDocumentCache;
import oz.viewer.control.PageToolBar;
import oz.viewer.control.PageView;
import oz.viewer.controller.ReportController;
import oz.viewer.error.ViewerException;
import oz.viewer.util.DataUriPrefix;
import oz.viewer.util.ValidationFlags;
import oz.viewer.layout.PageManager;
import oz.viewer.layout.PageModel;
import oz.viewer.report.ReportDocument;
import oz.viewer.settings2.ViewerContext;

public class DocumentView
{
	private int pageCount;

	public int activePage;

	private double dpi;

	public StringMap attributes = new StringMap();

	private ShapeState shapeState;
	private ShapeState altShapeState;

	private boolean busy = false;
	private boolean autoFit;
	private int resolution;

	public boolean dirty3;

	private int pageOffset = 0;

	public Object payload1;
	private long timestamp;

	private RepositoryAgent repositoryAgent = new RepositoryAgent();

	private String creatorLabel;

	public StringMap attributes3 = new StringMap();

	public boolean forceRefresh;

	public StringMap bindingMap;

	private ViewerContext viewerContext;

	public StringMap booleanValues = new StringMap();

	private PdfDocumentCache attributeList;

	// attribute lists of the loaded documents, keyed by document key
	private StringMap attributeLists;

	private double lastZoom;
	public String author2 = "";
	public String comment = "";
	public String keywords = "";
	private String locale;
	private String author;
	private String docName;
	private String defaultName;
	public ReportController viewer;
	private OzpArchive ozpArchive;
	private int pageIndex2;
	private boolean loaded;
	private StringMap cacheStatusMap = new StringMap();
	private String iapPath;
	private PageManager pageManager;
	private PageToolBar toolbar;

	/**
	 * Writes the document state in the exact order readState reads it back, so any field added,
	 * removed or moved here must change readState the same way. The fields here are written
	 * unconditionally, while readState gates some of them on the version number.
	 */
	public void writeState( CJDataOutputStream output, int version ) throws IOException
	{
		output.writeInt( pageOffset );
		output.writeBoolean( autoFit );
		output.writeUTF2( getFileName() );
		output.writeUTF2( getFormatName() );
		output.writeUTF2( getCharsetName() );
		output.writeUTF2( getLocale() );
		output.writeInt( getSchemaVersion() );
		output.writeBoolean( isLocked() );

		byte reportInfo[] = ReportDocument.encodeReportInfo( getPendingResult().getReportInfo( "" ) );
		output.writeInt( reportInfo.length );
		output.write( reportInfo );

		output.writeInt( resolution );

		repositoryAgent.getSettings().write( output );
		repositoryAgent.getUslParams().write( output );
		repositoryAgent.getServerParams().write( output );

		if ( ozpArchive != null )
		{
			ozpArchive.write( output, version );
			output.writeUTF2( repositoryAgent.getItemPath() );
			output.writeUTF2( repositoryAgent.cachePath );
		}
		else
			output.writeInt( 0 );

		output.writeUTF2( repositoryAgent.resourcePath );
		output.writeUTF2( viewerContext.getDocumentOptions().getEncoding() );

		shapeState.writeState( output, version );
	}

	/**
	 * Reads the state written by writeState.
	 *
	 * @param dis the (possibly buffered) input stream to read from
	 */
	private void readState( ReportController viewer, CJDataInputStream dis, int serializationVersion ) throws IOException
	{
		pageOffset = dis.readInt();
		autoFit = dis.readBoolean();

		defaultName = dis.readUTF2();
		docName = dis.readUTF2();
		author = dis.readUTF2();
		locale = dis.readUTF2();
		pageIndex2 = dis.readInt();
		loaded = dis.readBoolean();

		// A zero or negative length means no report info was written. A decoded text that is blank
		// is ignored rather than applied.
		int metaLength = dis.readInt();
		if ( metaLength > 0 )
		{
			byte b[] = new byte[metaLength];
			dis.read( b );

			String s = OZ.decodeUnicodeLittle( b );
			if ( !OZ.isNullOrEmptyText( s ) )
			{
				ReportDocument.applyReportInfo( viewer, getPendingResult().getReportInfo( "" ), s );
			}
		}

		resolution = dis.readInt();

		CJOZAttributeList settings = new CJOZAttributeList();
		settings.read( dis );
		repositoryAgent = new RepositoryAgent();

		if ( viewer != null )
			repositoryAgent.setAccessId( viewer.getSettings().getOptions().getAccessId() );
		repositoryAgent.addSettings( settings );
		repositoryAgent.getUslParams().read( dis );
		repositoryAgent.getServerParams().read( dis );

		// The writer puts 0 here when there is no archive. Any non-zero value is taken as an
		// archive id, and the password, encryption flag, path, alternate-magic flag, item path and
		// cache path must follow it.
		int archiveId = dis.readInt();
		if ( archiveId != 0 )
		{
			String ozpFilePassword = dis.readUTF2();
			boolean ozpFileUseStrongEncryption = dis.readBoolean();
			String path = dis.readUTF2();
			boolean alternateMagic = dis.readBoolean();

			// reuse the archive of an already loaded report with the same id
			for ( int i = 0; i < viewer.getPageCount(); i++ )
			{
				OzpArchive archive = viewer.getReport( i ).getArchive();
				if ( archive != null && archive.archiveId == archiveId )
				{
					ozpArchive = archive;
					break;
				}
			}

			// Only a newly created archive gets the password and magic settings. A reused archive
			// keeps its own.
			if ( ozpArchive == null )
			{
				ozpArchive = new OzpArchive( path );
				ozpArchive.archiveId = archiveId;
				ozpArchive.setPassword( ozpFilePassword, ozpFileUseStrongEncryption );
				ozpArchive.setAlternateMagic( alternateMagic );
			}

			String itemPath = dis.readUTF2();
			String cachePath = dis.readUTF2();

			repositoryAgent.setItemPath( itemPath );
			repositoryAgent.loadCacheConfig( cachePath, ozpArchive );
		}

		// Older streams stop before this field. Without the version check, the shape state bytes
		// would be misread as the resource path.
		if ( serializationVersion >= 1007 )
			repositoryAgent.resourcePath = dis.readUTF2();

		if ( serializationVersion >= 1015 )
			viewerContext.getDocumentOptions().setEncoding( dis.readUTF2() );

		// The shape state is rebuilt from the current viewer model and always read last, matching
		// its position at the end of writeState.
		shapeState = new ShapeState( this, getSavedIndex(), viewer.getAppModel().getDocumentRoot(), viewer.getAppModel().getContainer(), getPendingResult().getPageSetup().getSize() );
		shapeState.readState( dis, serializationVersion );
	}

	/**
	 * Restores a document from the doc_init.data file in the given folder.
	 */
	public static DocumentView load( ReportController viewer, PageView pageView, ViewerContext context, String path, int renderMode )
	{
		CJDataInputStream input = null;
		try
		{
			// The file is gzip-compressed. The stream opens with an int version, then the form
			// input and view mode flags. After that come the optional form and braille flags,
			// which exist only from versions 1003 and 1012.
			input = new CJDataInputStream( new BufferedInputStream( new GZIPInputStream( new PathInputStream( path
					+ "/doc_init.data" ) ) ) );
			int version = input.readInt();
			SessionState.getInstance().formInputMode = input.readBoolean();
			SessionState.getInstance().formViewMode = input.readBoolean();
			if ( version >= 1003 )
			{
				// These flags only ever switch the global settings on. A false value leaves an
				// earlier true in place.
				if ( input.readBoolean() )
					Environment.s_beForm = true;
				if ( version >= 1012 && input.readBoolean() )
					Environment.s_bBraille = true;
			}
			DocumentView document = new DocumentView( pageView );
			document.setRenderMode2( renderMode );
			document.setViewerContext( context );
			document.readState( viewer, input, version );
			return document;
		}
		catch ( Error e )
		{
			throw e;
		}
		catch ( Throwable e )
		{
			throw new ViewerException( e );
		}
		finally
		{
			try
			{
				if ( input != null )
					input.close();
			}
			catch ( Throwable e )
			{
			}
		}
	}

	private void writeEditState( CJDataOutputStream output, int version ) throws IOException
	{
		repositoryAgent.getUslParams().write( output );
		repositoryAgent.getServerParams().write( output );
		output.writeBoolean( getScriptErrorShown() );
		output.writeUTF2( keywords );
	}

	private void readEditState( CJDataInputStream input, int version ) throws IOException
	{
		// Streams older than 1001 carry no edit state, and fields are added by version. The reader
		// takes a string at 1003+ as the script error detail, while writeEditState writes keywords
		// in that position.
		if ( version < 1001 )
			return;

		repositoryAgent.getUslParams().read( input );
		repositoryAgent.getServerParams().read( input );
		if ( version >= 1003 )
		{
			setScriptErrorShown( input.readBoolean() );
			setScriptErrorDetail( input.readUTF2() );
		}
	}

	/**
	 * find all required form fields
	 */
	public void collectRequiredFields( ShapeState shapeState, StringMap validationMap, ObjectList requiredList, int dataPart, int validationMode, ReportPage page )
	{
		// Only the null test uses the parameter; the loop walks this.shapeState.
		if ( shapeState == null )
			return;

		for ( int i = 0; i < this.shapeState.children.length(); i++ )
		{
			ShapeDocument shapeDocument = (ShapeDocument)this.shapeState.children.get( i );
			ObjectList nodes = shapeDocument.getAllNodes();
			for ( int k = 0; k < nodes.size(); k++ )
			{
				ShapeComponent s = (ShapeComponent)nodes.get( k );
				// With a page given, shapes on other pages are skipped.
				if ( page != null )
				{
					if ( page != s.page )
						continue;
				}
				switch ( s.getType() )
				{
					case 52:
					{
						ShapeControl control = (ShapeControl)s;
						if ( OZ.isNullOrEmptyText( control.getLabel2() ) && !control.page.isHidden()
								&& ( ( validationMode & 0x20000 ) == 0 || control.isEnabledFor( dataPart ) )
								&& ( ( validationMode & 0x20000 ) != 0 || ( validationMode & 0x10000 ) == 0 || control.isVisibleFor( dataPart ) ) )
						{
							// Radio buttons are reported through their group. The containsKey
							// check keeps several buttons of one group from adding duplicate
							// entries.
							ChoiceField rbg = ( (RadioButton)control ).getGroup();
							if ( rbg != null && rbg.isMandatoryFor( dataPart ) )
							{
								// only report required radio buttons once
								if ( !validationMap.containsKey( rbg.getDisplayValue() ) )
								{
									ValidationFlags info = (ValidationFlags)validationMap.get( rbg.getDisplayValue() );
									if ( ( rbg.getSelectionFlags() & 1 ) == 1 )
									{
										if ( !validationMap.containsKey( rbg.getDisplayValue() ) )
											requiredList.add( rbg.getDisplayValue() );
										ValidationFlags e1 = new ValidationFlags();
										e1.message = "Required";
										e1.pageId = control.page.id;
										e1.bounds = rbg.getBounds();
										e1.fieldName = rbg.getDisplayValue();
										validationMap.put( rbg.getDisplayValue(), e1 );
									}
								}
							}
						}
						break;
					}
					case 53:
					case 54:
					case 55:
					case 57:
					case 58:
					case 59:
					case 60:
					case 82:
					case 87:
					case 89:
					{
						ShapeControl sc = (ShapeControl)s;
						if ( !sc.page.isHidden()
								&& ( ( validationMode & 0x20000 ) == 0 || sc.isEnabledFor( dataPart ) )
								&& ( ( validationMode & 0x20000 ) != 0 || ( validationMode & 0x10000 ) == 0 || sc.isVisibleFor( dataPart ) ) )
						{
							if ( ( validationMode & 1 ) != 0 && sc.isRequiredFor( dataPart ) )
							{
								String key = sc.getDisplayText2();
								if ( ( sc.getFlags2() & 1 ) == 1 )
								{
									if ( validationMap.containsKey( key ) == false )
										requiredList.add( key );
									ValidationFlags e3 = new ValidationFlags();
									e3.message = "Required";
									e3.pageId = sc.page.id;
									e3.bounds = sc.getBounds();
									e3.fieldName = sc.getDisplayText2();
									validationMap.put( key, e3 );
									// A field already reported as required is not validated
									// further. Leaving the switch here skips the value checks
									// below.
									break;
								}
							}
							if ( ( validationMode & 0xfffe ) != 0 )
							{
								int v = sc.getValidationError( validationMode );
								if ( v != 0 )
								{
									String key = sc.getDisplayText2();
									// A key already present is not added to requiredList again,
									// but its map entry is replaced by the newer message.
									if ( validationMap.containsKey( key ) == false )
										requiredList.add( key );
									ValidationFlags e3 = new ValidationFlags();
									e3.message = ValidationFlags.validationFlagName( v );
									e3.pageId = sc.page.id;
									e3.bounds = sc.getBounds();
									e3.fieldName = sc.getDisplayText2();
									validationMap.put( key, e3 );
								}
							}
						}
						break;
					}

					default:
						break;
				}
			}
		}

	}

	public PdfDocumentCache getLayout()
	{
		return attributeList;
	}

	public String getFileName()
	{
		// These getters fill a field lazily from the pending result. Here the triggers are an
		// empty value, the marker "OZ" for the format name, and -1 for the schema version. For
		// isLocked, false is the trigger, so an unlocked document re-queries every time.
		if ( OZ.isNullOrEmpty( defaultName ) )
			defaultName = getPendingResult().getFileName();
		return defaultName;
	}

	public String getFormatName()
	{
		if ( docName.equals( "OZ" ) )
			docName = getPendingResult().getReportSettings().getFormatName();
		return docName;
	}

	public String getCharsetName()
	{
		if ( OZ.isNullOrEmpty( author ) )
			author = getPendingResult().getReportSettings().getCharsetName();
		return author;
	}

	public String getLocale()
	{
		if ( OZ.isNullOrEmpty( locale ) )
			locale = getPendingResult().getReportSettings().getLocale();
		return locale;
	}

	public int getSchemaVersion()
	{
		if ( pageIndex2 == -1 )
			pageIndex2 = getPendingResult().getReportSettings().getSchemaVersion();
		return pageIndex2;
	}

	public boolean isLocked()
	{
		if ( !loaded )
			loaded = getPendingResult().getReportSettings().isLocked();
		return loaded;
	}

	/**
	 * Adds the text of the memo labels as "memoN" entries; with a page given,
	 * only that page is collected.
	 */
	public void collectMemos( CJOZAttributeList out, ReportPage useCurrentPage )
	{
		PageModel pageView = getPageView( true );

		if ( viewer.getSettings().getOptions().isPagedMode() || viewer.getSettings().getOptions().isSplitMode() )
			pageView = pageView.forRenderMode( getRenderMode2() );

		int rowCount = pageView.getRowCount();

		int index = out.getLength() + 1;
		for ( int row = 0; row < rowCount; row++ )
		{
			int colCount = pageView.getColumnCount( row );
			for ( int col = 0; col < colCount; col++ )
			{
				ReportPage page = pageView.getPage( row, col );
				boolean isStop = useCurrentPage == page;
				if ( ( page.isActive() && useCurrentPage == null ) || isStop )
				{
					for ( int k = 0; k < page.getShapeCount(); k++ )
					{
						ShapeComponent sc = page.getShape( k );
						if ( sc.getType() == 80 )
						{
							MemoLabel ml = (MemoLabel)sc;
							String key = String.format( "memo%d", index++ );
							out.put( key, ml.getMemoText() );
						}
					}
					if ( isStop )
						return; // stop collecting memos
				}
			}
		}
	}

	public void render( byte options[], int keepViewer )
	{
		pageManager.updateVisibility();

		if ( getPrintSettings() != null )
		{
			EntryManager manager = new EntryManager( viewer );
			PageModel model = getPageView( true );
			model.applyEntries( manager );
		}

		// Options from a previous call are dropped first, so only the bytes passed now are
		// applied.
		attributes3.clear();

		if ( options != null && options.length > 0 )
		{
			attributes3.put( "%@all*>", options );
		}

		forceRefresh = true;

		pageManager.setOptions( attributes3, forceRefresh );

		// A keepViewer of 0 refreshes the page. Any other value only reloads the options.
		if ( keepViewer == 0 )
		{
			refreshPage();
		}
		else
		{
			pageManager.loadOptions();
		}
		PageView session = null;
		if ( viewer.isAnyMode() )
		{
			session = viewer.getPageView();
		}
		else
			session = getSession();

		if ( session != null )
		{
			session.zoomIn();
			viewer.getCurrentPage().refresh();
			session.repaintAll();
		}
	}

	public void setPageDisplay( int displayMode )
	{
		this.pageCount = displayMode;
	}

	public int getRenderMode()
	{
		return this.pageCount;
	}

	public FormNode findAttributeNode( ShapeDocument doc, String key )
	{
		if ( doc.dataFilter == null )
			return null;

		// The dotted path is tried first. The whole key is then used as a literal node name, so
		// names containing dots still resolve.
		String[] parts = StringSplitter.split( ".", key );
		if ( parts.length < 1 )
			return null;

		FormNode nd = doc.dataFilter.findNode( parts, 0 );
		if ( nd == null )
		{
			if ( doc.dataFilter.hasNode( key ) )
			{
				nd = doc.dataFilter.getNode( key );
			}
		}
		return nd;
	}

	public String getAttribute( ShapeDocument doc, String key )
	{
		String rc = null;

		// Attributes exist only in form mode; elsewhere the result is always null. A load failure
		// is ignored and treated as an absent attribute.
		if ( !Environment.s_beForm )
			return null;

		try
		{
			loadAttributes( doc );
		}
		catch ( IOException e )
		{
		}

		if ( attributeLists == null )
			return null;

		if ( !attributeLists.containsKey( doc.docKey ) )
			return null;

		CJOZAttributeList attributes = (CJOZAttributeList)attributeLists.get( doc.docKey );
		if ( attributes == null )
			return null;

		StringRef prevValue = new StringRef( "" );
		if ( attributes.find( key, prevValue ) > -1 )
			rc = (String)prevValue.value;

		return rc;
	}

	public void loadAttributes( ShapeDocument doc ) throws IOException
	{
		byte rawOZDAttributes[] = getResourceBytes( doc.docKey );
		if ( rawOZDAttributes == null )
			return;

		// A document is parsed at most once. Once its list exists, later calls return early, and
		// clearing the raw bytes keeps them from being parsed again.
		if ( attributeLists != null && attributeLists.containsKey( doc.docKey ) && attributeLists.get( doc.docKey ) != null )
			return;

		CJDataInputStream input = null;
		int n;

		input = new CJDataInputStream( new ByteArrayInputStream( rawOZDAttributes, 0, rawOZDAttributes.length ) );

		// the raw bytes are parsed only once
		setResourceBytes( doc.docKey, null );

		if ( attributeLists == null )
			attributeLists = new StringMap();

		CJOZAttributeList attributes = new CJOZAttributeList();
		// The list is registered before parsing, so a stream that fails partway leaves the entries
		// read so far in place.
		attributeLists.put( doc.docKey, attributes );

		int schemaVer = input.readInt();

		AttributeTable resources = getPageData( doc.docKey );

		n = input.readInt();
		// Every case must consume exactly the bytes of its entry, including when bSet is false.
		// Otherwise all following entries are misaligned. The extra strings gated on schemaVer are
		// read and discarded.
		for ( int i = 0; i < n; i++ )
		{
			int dataType = input.readInt();
			String attributeName = input.readString();
			boolean bSet = input.readBoolean();

			switch ( dataType )
			{
				case 44:
				{
					String valueKey = input.readString();
					StringRef tmp = new StringRef( "" );
					String value1;
					if ( resources.tryGetValue( valueKey, tmp ) )
						value1 = (String)tmp.value;
					else
						value1 = "";
					if ( bSet )
						attributes.put( attributeName, value1 );
					break;
				}
				case 52:
				{
					if ( schemaVer >= 1002 )
					{
						input.readString();
						input.readString();
						input.readString();
						input.readString();
						input.readString();
						if ( schemaVer >= 1003 )
							input.readBoolean();
					}
					if ( bSet )
					{
						// When clear is true the stored value replaces any earlier one. Otherwise
						// the first value seen for the name is kept.
						boolean clear = input.readBoolean();
						String value1 = input.readString();
						if ( clear )
							attributes.put( attributeName, value1 );
						else if ( attributes.find( attributeName, new StringRef( "" ) ) < 0 )
							attributes.put( attributeName, value1 );
					}
					break;
				}
				case 53:
				{
					if ( schemaVer >= 1002 )
					{
						input.readString();
						input.readString();
						input.readString();
						input.readString();
					}
					if ( bSet )
					{
						String value1 = input.readString();
						attributes.put( attributeName, value1 );
					}
					break;
				}
				case 54:
				{
					String valueKey = input.readString();
					StringRef tmp = new StringRef( "" );
					String value1;
					if ( resources.tryGetValue( valueKey, tmp ) )
						value1 = (String)tmp.value;
					else
						value1 = "";
					if ( bSet )
						attributes.put( attributeName, value1 );
					break;
				}
				case 55:
				{
					if ( schemaVer >= 1002 )
					{
						input.readString();
						input.readString();
						if ( schemaVer >= 1005 )
							input.readBoolean();
					}
					if ( bSet )
					{
						String value1 = input.readString();
						attributes.put( attributeName, value1 );
					}
					break;
				}
				case 57:
				case 82:
				{
					String valueKey = input.readString();
					if ( schemaVer >= 1004 )
					{
						input.readString();
						input.readString();
					}

					StringRef tmp = new StringRef( "" );
					String value1;
					if ( resources.tryGetValue( valueKey, tmp ) )
						value1 = (String)tmp.value;
					else
						value1 = "";
					if ( bSet )
					{
						if ( input.readBoolean() ) //override default?
						{
							// A resource value matching the OZDPI data prefix is kept. The
							// override string must still be read to stay aligned.
							if ( DataUriPrefix.OZDPI.matches( value1 ) )
							{
								input.readString();
								attributes.put( attributeName, value1 );
								break;
							}
							value1 = input.readString();
						}
						attributes.put( attributeName, value1 );
					}
					break;
				}
				case 58:
				case 89:
				{
					String valueKey = input.readString();
					StringRef tmp = new StringRef( "" );
					String fieldvalue;
					if ( resources.tryGetValue( valueKey, tmp ) )
						fieldvalue = (String)tmp.value;
					else
						fieldvalue = "";
					if ( bSet )
					{
						if ( input.readBoolean() )
							fieldvalue = input.readString();
						attributes.put( attributeName, fieldvalue );
					}
					break;
				}
				case 59:
				{
					if ( schemaVer >= 1002 )
					{
						input.readString();
						input.readString();
						input.readString();
					}
					if ( bSet )
					{
						String value1 = input.readString();
						input.readLong();
						if ( OZ.isNullOrEmptyText( value1 ) )
							attributes.put( attributeName, value1 );
						else
						{
							attributes.put( attributeName, value1 );
						}
					}
					break;
				}
				case 60:
				{
					if ( schemaVer >= 1002 )
					{
						input.readString();
					}
					if ( bSet )
					{
						String value1 = input.readString();
						attributes.put( attributeName, value1 );
					}
					break;
				}
				case 87:
				{
					if ( schemaVer >= 1002 )
					{
						input.readString();
						input.readString();
					}
					if ( bSet )
					{
						String value1 = input.readString();
						attributes.put( attributeName, value1 );
					}
					break;
				}
				default:
					break;
			}
		}
	}

	/**
	 * Builds the JSON object of a choice field. The value is the selected export values joined
	 * with commas, using CSV-style quoting. For example, a value of a"b becomes "a""b". Only items
	 * that are enabled and not on hidden pages are listed.
	 */
	private static String buildMultiSelectJson( ChoiceField ds, StringMap idList )
	{
		int scope = ds.parent.getScope();

		String id = ds.getValue();
		if ( OZ.isNullOrEmptyText( id ) )
			id = ds.getName();

		String value = "";
		String type = "RadioButtonGroup"; // Do not localize
		int count = 0;
		StringBuffer altXML = new StringBuffer();
		RadioButton child = null;
		String top = "";

		altXML.append( "{\"name\" : \"MultiSelect\", \"value\": \"" ); // Do not localize
		altXML.append( ds.isReadOnly() );
		altXML.append( "\"}, " );
		altXML.append( "{\"name\" : \"Items\", \"value\": " ); // Do not localize
		StringBuffer altXML2 = new StringBuffer();
		altXML2.append( " {\"list\" : [ " );
		int selectedCount = 0;
		ObjectList items = ds.getItems();
		for ( int n = 0; n < items.getCount(); n++ )
		{
			child = (RadioButton)items.get( n );
			if ( child.page.isHidden() )
				continue;
			if ( child.isEnabledFor( scope ) )
			{
				if ( count != 0 )
					altXML2.append( ", " );
				else
				{
					// prev comes from the first listed item. next comes from the last item in the
					// list, even if that item was skipped.
					top = child.getPrevId();
				}
				String s = child.getDisplayText( (BaseCanvas)null );
				altXML2.append( " {\"text\":" );
				altXML2.append( AttributeMap.e( s ) );
				altXML2.append( ", " );
				String v1 = child.getText2();
				if ( v1.length() == 0 )
					v1 = s;
				altXML2.append( "\"value\" : " );
				altXML2.append( AttributeMap.e( v1 ) );
				altXML2.append( "}" );

				if ( child.isSelected() )
				{
					String tmpValue = child.getExportValue();

					// Embedded commas?
					boolean addQuotes = ( tmpValue.indexOf( ',' ) != -1 );

					// Embedded quotes in field?...replace with two quotes
					if ( tmpValue.indexOf( '"' ) != -1 )
					{
						tmpValue = OZ.replaceText( tmpValue, "\"", "\"\"" );
						addQuotes = true;
					}

					// Embedded returns in field?...discard char
					if ( tmpValue.indexOf( '\n' ) != -1 )
					{
						tmpValue = OZ.replaceText( tmpValue, "\r", "" );
						addQuotes = true;
					}

					if ( addQuotes )
						tmpValue = '\"' + tmpValue + '\"';
					if ( selectedCount != 0 )
					{
						value += ",";
					}
					value += tmpValue;
					selectedCount++;
				}

				idList.put( id, id );
				count++;
			}
		}
		altXML2.append( "] }" );

		// The Items list is embedded as an escaped string value, not as a nested JSON array.
		altXML.append( AttributeMap.e( altXML2.toString() ) );

		altXML.append( "}" );

		String bottom = "";
		if ( child != null )
			bottom = child.getNextId();

		StringBuffer result = new StringBuffer();
		result.append( "{" );
		result.append( "\"id\" : " );
		result.append( AttributeMap.e( id ) );
		result.append( ", " );
		result.append( "\"enabled\" : \"" );
		result.append( count > 0 );
		result.append( "\", " );
		result.append( "\"value\" : " );
		result.append( AttributeMap.e( value ) );
		result.append( ", " );

		if ( OZ.isNullOrEmpty( top ) )
			result.append( "\"prev\" : null, " );
		else
		{
			result.append( "\"prev\" : " );
			result.append( AttributeMap.e( top ) );
			result.append( ", " );
		}
		if ( OZ.isNullOrEmpty( bottom ) )
			result.append( "\"next\" : null, " );
		else
		{
			result.append( "\"next\" : " );
			result.append( AttributeMap.e( bottom ) );
			result.append( ", " );
		}

		result.append( "\"type\" : \"" );
		result.append( type );
		result.append( "\", " );
		result.append( "\"allowEmpty\" : \"" );
		result.append( ds.isRequired() );
		result.append( "\", " );
		result.append( "\"required\" : \"" );
		result.append( ds.isMandatoryFor( scope ) );
		result.append( "\", " );
		result.append( "\"meaningCode\" : \"" );
		result.append( ds.getSize() );
		result.append( "\", " );
		result.append( "\"properties\" : [" );
		result.append( altXML.toString() );
		result.append( "]" );
		result.append( "}" );

		return result.toString();
	}

}
