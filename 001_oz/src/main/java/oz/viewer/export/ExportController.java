/*
 * Exports a report document to many file formats, optionally passes the output through external
 * barcode, encryption or QR-stamping code, and hands the finished files on to mail and zip
 * packaging. export turns an output format into an ExportTask, and runExport runs it either at
 * once or behind a progress dialog. Each per-format method follows the same steps:
 * createExportTarget builds the path, checkExistingFile may prompt about overwriting, a Task
 * cached in registry under the format code is reused or created, and checkAndReport sends the
 * result on. The state these steps share is outputPath, the ordered files list of written paths,
 * offset into that list, and the in-memory file table kept by VirtualFileOutputStream.memStore.
 * setDocument must run before most calls, because they read the printJob, config and document
 * fields that it assigns.
 */
package oz.viewer.export;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import common.io.vfs.VirtualFileOutputStream;
import app.core.BarcodeException;
import app.core.Disposable;
import app.core.FileUtil;
import app.core.IntRef;
import app.core.OZ;
import app.core.ObjectList;
import app.core.SessionState;
import app.core.StringMap;
import oz.api.OZReportAPI;
import com.ralreto.zip.ZipEntry;
import com.ralreto.zip.ZipOutputStream;
import oz.client.Dimensions;
import oz.client.Rect;
import app.client.shape.CellShape;
import oz.export2.ExportCanceledException;
import oz.export.bin.BrailleExporter;
import oz.export.bundle.ExportBundle;
import oz.export.bundle.PageBundler;
import oz.export.stream.CachedMemoryStream;
import oz.export.image.PageImageExporter;
import oz.export.pdf.PdfExporter;
import oz.export.pdf.QrPlacement;
import oz.export.pdf.cos.ContentWriter;
import oz.export.pdf.cos.CosArray;
import oz.export.pdf.cos.CosDict;
import oz.export.pdf.cos.CosName;
import oz.export.pdf.cos.CosNumber;
import oz.export.pdf.cos.CosStream;
import oz.export.pdf.cos.PageTree;
import oz.export.pdf.cos.PdfDocument;
import oz.export.pdf.cos.PdfEditor;
import oz.export.textout.FileExporter;
import oz.export.report.ReportExporter;
import oz.viewer.controller.ReportController;
import oz.viewer.core.ZipCollector;
import oz.viewer.core.ZipGroup;
import oz.viewer.document.DocumentView;
import oz.viewer.error.ErrorReporter;
import oz.viewer.export.task.ExportFactory;
import oz.viewer.export.task.HandlerRegistry;
import oz.viewer.export.task.ModelContext;
import oz.viewer.export.task.Task;
import oz.viewer.export.task.spec.DocumentSpec;
import oz.viewer.export.task.spec.NodeSpec;
import oz.viewer.format.ContentFilter;
import oz.viewer.format.MenuLookup;
import oz.viewer.layout.PageItem;
import oz.viewer.layout.PageManager;
import oz.viewer.resource.Messages;
import oz.viewer.bridge.ScriptBridge;
import oz.viewer.settings2.FileSettings;
import oz.viewer.settings2.ExportOptions;
import oz.viewer.settings2.MailSettings;
import oz.viewer.settings2.OzdSettings;
import oz.viewer.settings2.PageSettings;
import oz.viewer.dialogs.OverwriteDialog;
import oz.viewer.dialogs.ProgressDialog;
import oz.viewer.ui.dialogs.SelectionDialog;
import oz.viewer.util.ConsoleUtil;
import oz.viewer.util.JsonArrayBuilder;
import oz.viewer.util.JsonObjectBuilder;

/**
 * Implements Disposable. dispose releases the progress dialog and every cached task, and the
 * disposed flag makes any later call return at once.
 */
public class ExportController implements Disposable
{
    /**
     * Created in setDocument. While it is still null, checkAndReport computes its result but sends
     * no export command.
     */
    ExportCommandSender reporter;
    /**
     * The document's options, assigned in setDocument. startExport fills it from its own context
     * argument when it is still null.
     */
    oz.viewer.settings2.ViewerContext printJob;
    ReportController viewer;
    DocumentView document;
    /**
     * The document's renderer, set in setDocument. It goes to every exporter, to every
     * ModelContext passed to a reused task, and to exportContext.
     */
    PageManager config;
    ProgressDialog progressDialog;

    /**
     * Built by export and run by runExport. It stays null until export has been called, so
     * runExport must not be called first.
     */
    private ExportTask task;

    /**
     * Paths written so far, in order. Exporters receive this list and add to it, runLibraryExport
     * works on entries from offset onward, and exportByType swaps in a temporary list for the
     * length of its call.
     */
    ObjectList files;
    /**
     * Holds the viewer's export streams while beginExport has replaced them for a zip export, and
     * endExport puts them back. When it is non-null, packZipFiles also stores finished archives
     * here.
     */
    Hashtable fileTable;

    /**
     * Rewritten by each createExportTarget call, which appends an extension when one is missing.
     * checkExistingFile also replaces it with the name the user picks in the overwrite dialog.
     */
    public String outputPath; 
    /** only the formats that can be written page by page run (see ExportTask) */
    boolean partialExport;
    /**
     * export passes state != 0 to the ExportTask it builds.
     */
    public int state;
    private boolean batchMode; 

    /**
     * Index in files of the first entry that runLibraryExport has not yet encrypted in memory
     * mode. Each run moves it to the current size of the list.
     */
    int offset;

    /**
     * Cleared by verifyFile and by failed path, name or overwrite checks.
     */
    boolean valid; 
    /**
     * Set from viewer.hasFlag in setDocument, and only when a viewer is present.
     */
    boolean attached;
    boolean failed;
    boolean busy;
    
    /**
     * When true, checkExistingFile accepts the target without looking at the disk.
     */
    private boolean skipChecks;
    /**
     * Set by beginExport during an appending zip export. Later calls then keep the swapped stream
     * table until endExport finds the batch counter near its end.
     */
    private boolean batchStarted;
    private boolean enabled;
    
    /**
     * Rebuilt in setDocument with the renderer, options and document. Every Task that
     * ExportFactory creates here receives this same context.
     */
    private ExportContext exportContext; 
    /**
     * Format code of the last appending export whose library pass checkOutputLimit deferred.
     */
    int lastIndex;
    protected boolean disposed = false;
    
    /**
     * Running total of pages exported by exportByType. addBarcodes passes it to the barcode
     * module.
     */
    private int pageCount;
	/**
	 * Cache of Task objects keyed by format code. An appending export keeps writing through the
	 * same task until the task is released.
	 */
	final HandlerRegistry registry = new HandlerRegistry();
	String label = "";

    /**
     * Runs dispose when the object is collected. Because dispose returns at once after its first
     * run, an earlier explicit dispose makes this call harmless.
     */
    @Override
    protected void finalize() throws Throwable 
    {
    	dispose();
    	super.finalize();
    }
    public void dispose()
	{
    	if ( disposed )
			return;
    	
    	// The dialog is hidden and removed from its parent container before it is disposed, so no
    	// component keeps a reference to it.
    	if ( progressDialog != null )
    	{
    		progressDialog.setVisible( false ); 
    		if ( progressDialog.getParent() != null )
    			progressDialog.getParent().remove( progressDialog );
    		
    		progressDialog.dispose();
    		progressDialog = null;
    	}
    	
    	// Every cached task is released, including one still appending to an open file.
    	registry.releaseAll();
    	
    	disposed = true;

    	// The document, renderer, options and task references are dropped. Methods that read them
    	// must not be called after dispose.
    	fileTable = null;
    	document = null;
    	files = null;
    	config = null;
    	printJob = null;
    	task = null;
	}
    
    /**
     * Batch mode with no viewer attached. runExport and most exports read viewer, so this form
     * suits only uses that never reach them.
     */
    public ExportController()
    {
        this( true, null );
    }

    public ExportController( boolean batch, ReportController base )
    {
        // document, config and printJob stay null until setDocument assigns them.
        document = null;

        viewer = base;
        printJob = null;
        config = null;

        outputPath = "";

        failed = false;
        offset = 0;

        progressDialog = null;

        valid = true;
        batchMode = batch;
        state = 0;

        pageCount = 0;
        skipChecks = false;

        lastIndex = -1;
        batchStarted = false;
        enabled = false;
        
        fileTable = null;
        files = new ObjectList( String.class );
        attached = false;
        task = null;
        busy = false;
        
        // A provisional context holding only the viewer and the files list. setDocument replaces
        // it.
        exportContext = new ExportContext( viewer, null, files, null, null );
    }

	/**
	 * Starts the task built by export. A progress type of 3, or running under the API, skips the
	 * dialog and runs the task synchronously. Every other type goes through an asynchronous
	 * progress dialog.
	 */
	public void runExport( boolean showDialog ) 
	{
		int type = printJob.getExportOptions().getProgressType();

        boolean remote = false;
        if ( OZReportAPI.isAPI() || type == 3 )
        {
        	// Both beginExport calls run before the task, so a zip export has already swapped its
        	// stream tables when the first file is written.
        	viewer.beginExport();
        	beginExport();
        	task.runNow();
        	return;
        }
        
        // The dialog is created once and kept for later exports. dispose is what releases it.
        if ( progressDialog == null )
            progressDialog = new ProgressDialog( viewer );
        
        String title_label = viewer.getServerCache().lookup( "EXPORT_PROGRESSBAR_TITLE" );
        String text = viewer.getServerCache().lookup( "EXPORT_PROGRESSBAR_MESSAGE" );
        
        // An empty server title falls back to a built-in message. The second message line is set
        // only when the server text is non-empty, so the lookup must not return null.
        if( OZ.isEmpty( title_label ) )
    	{
    		title_label = Messages.getMessage( "61045" );
    	}

        progressDialog.setMessage( 0, title_label );

        if ( text.length() > 0 )
            progressDialog.setMessage( 1, text );
        
        // The dialog is set to a total of 3 steps.
        progressDialog.setTotal( 3 );

        // remote becomes true for type 1 only in batch mode with progress display enabled in the
        // viewer options, and always for type 2. Every other type shows the dialog with remote
        // false.
        if ( type == 1 && batchMode )
        {
            if ( viewer.getSettings().getViewerOptions().isShowProgress() )
                remote = true;
        }
        else if ( type == 2 )
        {
            remote = true;
        }
        // The progress is reset before the export streams are prepared, so a reused dialog starts
        // from zero.
        progressDialog.resetProgress();
        viewer.beginExport();
        beginExport();
        
		progressDialog.showAsync( remote, task, showDialog );
    }
	
	public ExportTask getTask()
	{
		return task;
	}
	
    /**
     * Format codes collected by addFilter. Calls for any group other than 0 are ignored.
     */
    private final app.core.IntList formatFilters = new app.core.IntList();
    /** a file format (ExportOptions format code) the export offers; group 0 holds the formats */
    public void addFilter( int group, int type ) { if ( group == 0 ) formatFilters.add( type ); }
    public app.core.IntList getFormatFilters() { return formatFilters; }

    /**
     * Must be called before exporting. It takes the renderer and options from the document, then
     * rebuilds exportContext and reporter so that tasks created afterwards see this document.
     */
    public void setDocument( DocumentView document )
    {
        this.document = document;
        this.config = document.getRenderer();
        this.printJob = document.getOptions();

        valid = true;
        
        if ( viewer != null )
        	attached = viewer.hasFlag( this.document, false );

        // Tasks already in registry keep whatever context they were created with. Only tasks
        // created after this call get the new one.
        this.exportContext = new ExportContext( viewer, config, files, printJob, this.document );
        this.reporter = new ExportCommandSender( viewer, printJob, this.document );
    }
    
    public String getLabel()
    {
    	return label;
    }
    
    /**
     * An empty path makes export use the output format configured in the export options.
     */
    public void exportDefault()
    {
        export( "", false );
    }
    
    /**
     * Builds a new ExportTask from the format string and runs it. A zip export of format 11 or 13
     * is refused, with an error report and a failure result.
     */
    public void export( String path, boolean showDialog )
    {    	
    	// The call returns without exporting when the session's exportMode equals this code.
    	if ( SessionState.current().exportMode == 1048592 )
    		return;
    	
    	String outputPath = path;
   		// The path argument is read as a format description. When it is empty, the configured
   		// output format string is used instead.
   		if ( outputPath.length() == 0 )
   			outputPath = printJob.getExportOptions().getOutputFormat();

		ContentFilter filter = new ContentFilter( outputPath );		
		// Formats 11 and 13 cannot go into a zip. checkAndReport(0, -1) sends a failure that is
		// tied to no particular format.
		if ( document.getOptions().getExportOptions().isZip() &&
		       ( filter.accepts( 11 ) || filter.accepts( 13 ) ) )
		{
			ErrorReporter.report( 1020090000, 1020090015 );
			checkAndReport( 0, -1 );
			return;
		}
		oz.viewer.settings2.ViewerContext context = null;
		// Only zip and batch exports get their own copy of the options. For any other export the
		// task receives null and works on the live options.
		if ( document.getOptions().getExportOptions().isZip() || document.getOptions().getExportOptions().isBatch() )
		{
		    context = new oz.viewer.settings2.ViewerContext();
		    printJob.copyTo( context );
		}
		// A copy of the options is made for zip and concatenated (global.concatpage) exports: the
		// task keeps its own settings, and a concatenated one puts the copy back when it ends.
		this.task = new ExportTask( this, files, filter, state != 0, context );
	
		runExport( showDialog );
    }

    /**
     * Returns false at once unless the configured format contains the extension registered under
     * code 18. Past that first check the extension is known to be present, so the method clears
     * valid, calls viewer.printBankbook, logs start and end messages when information output is
     * enabled, and returns !failed.
     */
    public boolean verifyFile()
    {
    	String filePath = printJob.getExportOptions().getFormat();
    	
        if ( filePath.indexOf( (String) ExportOptions.FORMAT_EXTENSIONS.get( 18 ) ) == -1 )
        {
            return false;
        }

        // The progress is reset before and after the print call, and the dialog is then hidden.
        if ( progressDialog != null )
            progressDialog.resetProgress();
        
        if ( document.getOptions().getInformationOptions().isEnabled() )
		{
			viewer.addMessage( Messages.getMessage( "61077" ) + ConsoleUtil.getOZone() );
		}

        if ( filePath.indexOf( (String) ExportOptions.FORMAT_EXTENSIONS.get( 18 ) ) != -1 )
        {
            valid = false;
            viewer.printBankbook();
        }

        if ( progressDialog != null )
            progressDialog.resetProgress();

        if ( document.getOptions().getInformationOptions().isEnabled() )
		{
			viewer.addMessage( Messages.getMessage( "61078" ) + ConsoleUtil.getOZone() );
		}

        if ( progressDialog != null )
            progressDialog.setVisible( false );
        
        return !failed;
    }

    // Returns the path of the external barcode/encryption library, or an empty string.
    final String resolveOutputPath()
    {
        // In API mode the server's barcode module wins over the server library path. Outside API
        // mode, the export library path is used only when the format contains the extension
        // registered under code 3. Any other case yields an empty string, and addBarcodes then
        // returns false.
        if ( SessionState.current().apiMode )
		{
            String path = document.getOptions().getServerOptions().getBarcodeModule();
        	if ( !OZ.isEmpty( path ) )
        	    return path;
            String libraryPath = document.getOptions().getServerOptions().getLibraryPath();
        	if ( !OZ.isEmpty( libraryPath ) )
        	    return libraryPath;
        }
        else if ( document.getOptions().getExportOptions().getFormat().indexOf( (String) ExportOptions.FORMAT_EXTENSIONS.get( 3 ) ) != -1 )
        {
            String path = document.getOptions().getExportOptions().getLibraryPath();
            if ( !OZ.isEmpty( path ) )
                return path;
        }
        return "";
    }

    /**
     * Applies only under the memory-file API. The path is first qualified with qualifyPath and
     * looked up as it stands, then with backslashes turned into slashes. When neither key exists,
     * the qualified original is returned.
     */
    private String resolveMemPath( String memPath )
    {
        if ( OZReportAPI.isMemFileAPI() )
        {
            boolean exists = false;
            String path = qualifyPath( memPath );
            
            memPath = path;
            Hashtable memObject = getMemFiles();
            
            if ( memObject.containsKey( path ) )
            {
                exists = true;
            }
            else
            {
                // Memory keys may have been stored with forward slashes. For example, a qualified
                // "C:\tmp\a.pdf" that is not found is tried again as "C:/tmp/a.pdf".
                path = OZ.replaceChar( memPath, '\\', '/' );
                if ( memObject.containsKey( path ) )
                {
                    exists = true;
                }
            }
            if ( exists )
            {
            	memPath = path;
            }
        }
        return memPath;
    }
    
    /**
     * Creates a temp_<current millis> directory beside the target and points outputPath at the
     * same file name inside it. The return value is null when the parent folder does not exist or
     * mkdir fails. Under the memory-file API nothing is created on disk, and the path is only
     * computed.
     */
    private String createTempDir( String path )
    {
        File file = new File( path );
        File parent = file.getParentFile();
        String dir = null;
        if ( parent != null && parent.exists() )
        {
            boolean virtual = OZReportAPI.isMemFileAPI();
            try
            {
                File temp = new File( parent.getCanonicalPath() + File.separator + "temp_" + System.currentTimeMillis() );
                // Under the memory-file API the directory is treated as created without calling
                // mkdir.
                if ( virtual ? true : temp.mkdir() )
                {
                    outputPath = temp.getCanonicalPath() + File.separator + file.getName();
                    dir = outputPath;
                }
            }
            catch ( Exception e )
            {
                // The fallback appends the temp name to the full path rather than to its parent,
                // and it leaves out the file name.
                if ( virtual )
                {
                    outputPath = path + File.separator + "temp_" + System.currentTimeMillis();
                    dir = outputPath;
                }
            }
        }
        return dir;
    }

    // Exports the document in the format the barcode module asks for, into a temporary location.
    byte [] exportByType( int type, Object origin, String path, boolean readToMem ) throws Exception
    {
        byte[] rawData = null;
        Exception exception = null;
        // outputPath and files are saved here and restored in the finally block. Everything
        // written during the call therefore lands in tempFiles, and every entry of tempFiles is
        // deleted afterwards.
        String originPath = outputPath; 
        ObjectList originFiles = files;
        ObjectList tempFiles = new ObjectList( String.class );
        Hashtable fileObject = null;
        boolean memFileAPI = OZReportAPI.isMemFileAPI();
        // Under the memory-file API the shared table is swapped for an empty one, so temporary
        // exports do not mix with the caller's files. The original table is put back in the
        // finally block.
        if ( memFileAPI )
        {
            fileObject = getMemFiles();
            VirtualFileOutputStream.memStore.set( new Hashtable<>() );
        }
        files = tempFiles;
        // createTempDir sets outputPath, so each createExportTarget call below builds its name
        // inside the temporary directory.
        String tempMemPath = createTempDir( path );
        File tempFile = null;
        if ( tempMemPath != null )
        {
            tempFile = new File( tempMemPath );
            // tempFile becomes the temporary directory itself. It is removed in the finally block,
            // outside memory mode only.
            tempFile = tempFile.getParentFile();
        }
        try
        {
        // Types 1 to 5 select a bundle, document, XML, PDF or text export. Any other type writes
        // nothing and returns null. Bytes are returned only when readToMem is true.
        switch( type )
        {
        	case 1:
        	{
	        	String singleTempFilePath = createExportTarget( 26 ).path;
	        	PageBundler bundler = new PageBundler( printJob.getOpzOptions(), config, singleTempFilePath, viewer, files );
	        	ExportBundle bundle = bundler.collectBundle();
	        	// pageCount accumulates over calls. A second call adds to the total instead of
	        	// replacing it.
	        	pageCount += bundle.count;
	        	if ( readToMem )
	        	{	                    	
	        		rawData = bundle.data; 
	        	}
        		break;
        	}
            case 2:
            case 3:            	
            	// Types 2 and 3 count every page of the page manager, whatever is exported
            	// afterwards.
            	pageCount += document.getPageManager().getAllPages().count();
            	if ( type == 2 )
               	{    
            	    // The document export is made uncompressed and single-file. These options stay
            	    // set on printJob after this method returns.
            	    printJob.getOzdOptions().setCompressed( false );
            	    printJob.getOzdOptions().setSingleFile( true );
            	    String tempFilePath = createExportTarget( 11 ).path;
                    // Errors from the document export are swallowed. readFile then yields a null
                    // buffer when no file was written, and the caller treats a null result as
                    // failure.
                    try
                    {
            	        exportDocument( false );
                    }
                    catch ( Throwable oException )
                    {
                    }
               	    if ( readToMem )
               	    {
               	        rawData = (byte[]) readFile( tempFilePath )[0];
               	    }
               	    break;
            	}
            	if ( type == 3 )
            	{
            		String xmlExportFile = createExportTarget( 8 ).path;
            		printJob.getHtmlOptions().setEncoding( "utf-8" );
            		// A cached XML task is reused with a fresh context that carries the utf-8 HTML
            		// options. Otherwise a new task is created and registered under code 8.
            		Task xmlTask = registry.get( 8 );                       
                    if ( xmlTask == null )
                    {                    	 
                        xmlTask = ExportFactory.create( 8, xmlExportFile, exportContext );
                        registry.register( 8, xmlTask );
                    }
                    else
                    	xmlTask.apply( new ModelContext( printJob.getHtmlOptions(), config ) );
                           
                    xmlTask.run(); 
	        		if ( readToMem )
	        		{                   	
	        			// The XML task is released from the registry before its output is read
	        			// back.
	        			registry.releaseAt( 8 );
	        			try
	        			{
	        				rawData = (byte[]) readFile( xmlExportFile )[0];
	        			}
	        			catch ( Exception e )
	        			{
	        				// Failures in cases 3, 4 and 5 are held in exception and rethrown only
	        				// after the finally block has cleaned up and restored state.
	        				exception = e;
	        			}	                    	
	        		}
            	}
            	break;
            case 4:
            	try
            	{	                        
            		rawData = exportPdfBytes( createExportTarget( 3 ).path, readToMem );
            	}
            	catch ( Exception e )
            	{    
            		exception = e;                    	
            	}
            	break;
            case 5:
            {
            	String txtExportFile = createExportTarget( 4 ).path;
            	FileExporter exporter = 
            		new FileExporter( printJob.getTextOptions(), config, txtExportFile, "TXT", viewer, files );	                    	
        		try 
        		{
        			if ( readToMem )
        			{
        				rawData = exporter.exportToBytes();
        			}
        			else
        			{
        				exporter.exportFiles();
        			}	                        			
        		}
        		catch ( Exception e )
        		{
        			exception = e;
        		}	                    	
        		break;
            }	                   
            default:
   				break;
        }
        }
        finally
        {
        // Every path written during the call is deleted from disk or from the temporary memory
        // table.
        int count = tempFiles.size();
        if( count > 0 )
        {
            for ( int i = 0; i < count; i++ )
            {
	        	deleteFile( (String) tempFiles.get( i ) );
            }
        }
        
        if ( !memFileAPI && tempFile != null )
        {
            try
            {
                tempFile.delete();
            }
            catch ( Exception e )
            {
            }
        }
        // The caller's files list and outputPath come back before any exception is rethrown.
        files = originFiles;
        outputPath = originPath;
        if ( fileObject != null )
        	VirtualFileOutputStream.memStore.set( fileObject );
        }
        
        if ( exception != null )
        	throw exception;

        return rawData;
    }
    
    /**
     * Writes the PDF to the given path with "_backup.pdf" appended, disposes the exporter, then
     * reads the bytes back and deletes the file. Export errors are ignored. If nothing was
     * written, readFile gives a null buffer and that null is returned.
     */
    private byte[] exportPdfBytes( String htmlExportFile, boolean readToByte )
    {
        String backupPdfFile = htmlExportFile + "_backup.pdf";
        PdfExporter pdfExporter = 
        	new PdfExporter( printJob.getPdfOptions(), config, backupPdfFile, viewer, files, false ); 
        try
        {
        	pdfExporter.export();
        }
        catch ( Throwable oException )
        {
        }
   		// apiMode is turned off around dispose when bytes are wanted and restored to its previous
   		// value afterwards. This changes how dispose behaves in that mode.
   		if ( readToByte )
   		{
   			boolean apiMode = SessionState.current().apiMode;
   			SessionState.current().apiMode = false;
   			pdfExporter.dispose();
   			SessionState.current().apiMode = apiMode;
   		}
   		else
   			pdfExporter.dispose();
        byte[] rawData = (byte[]) readFile( backupPdfFile )[0];
        deleteFile( backupPdfFile );
        return rawData;
    }     

    /**
     * The in-memory files kept by VirtualFileOutputStream.memStore, keyed by path and holding byte
     * arrays.
     */
    private Hashtable getMemFiles()
    {
        return (Hashtable) VirtualFileOutputStream.memStore.get();
    }
    /**
     * Replaces any existing entry stored under the same path.
     */
    private void putMemFile( byte[] buffer, String filePath )
    {
        getMemFiles().put( filePath, buffer );
    }
    /**
     * The path is added to files only after the write and flush succeed. An IOException is turned
     * into a plain Exception carrying the same message.
     */
    private void writeFile( byte[] buffer, String filePath ) throws Exception
    {
        VirtualFileOutputStream outputStream = new VirtualFileOutputStream( filePath );
        try
        {
        	outputStream.write( buffer );
        	outputStream.flush();
        	files.add( filePath );
        }
        catch ( IOException e )
        {
        	throw new Exception( e.getMessage() );
        }
        finally
        {
        	if ( outputStream != null )
        	{
        		try
        		{
        			outputStream.close();
        			outputStream = null;
        		}
        		catch ( IOException e )
        		{
        			throw new Exception( e.getMessage() );
        		}
        	}
        }
    }

    // Passes the exported PDF through the external barcode module and stores its output.
    public boolean addBarcodes()
    {
        // An empty library path means there is no module to run, and false is returned before
        // anything is reported.
        String libraryPath = resolveOutputPath();
        if ( OZ.isEmpty( libraryPath ) )
            return false;
		// createExportTarget(3) appends the PDF extension when it is missing. The path is then
		// normalized to the platform separator and matched against the memory table.
		outputPath = printJob.getPdfOptions().getFullPath();
    	ExportTarget fileInfo = createExportTarget( 3 );
    	if ( fileInfo.isInvalid() )
    		return false;
        String filePath = resolveMemPath( OZ.replaceText( OZ.replaceText( fileInfo.path, "\\", "/" ), "/", File.separator ) );
        
        // In API mode the module is built for memory output. That mode also decides, further down,
        // whether several module outputs are stored at all.
        boolean memoryOutput = SessionState.current().apiMode; 
        int returnValue = 0;
        byte[] readBytes = null;
        List memFiles = null;
        
        try
        {        
            try
            {
    	        PdfExportBridge bridge = new PdfExportBridge( libraryPath, memoryOutput );
    	        // When the bridge does not load, the path is tried as an EncryptionLibrary.
    	        // returnValue becomes 1 only if that also fails, so a path that loads as an
    	        // encryption library leads the finally block to report success while false is
    	        // returned.
    	        if ( !bridge.isLoaded() )
    	        {
    	            boolean loaded = false;
    	            try
    	            {
    	                loaded = new EncryptionLibrary( libraryPath ).isLoaded();
    	            }
    	            catch ( Exception e )
    	            {
    	            }
    	            returnValue = !loaded ? 1 : 0;
    	            return false;
    	        }
    	        Object destFile = null;
    	        byte[] originBytes = null;
    	        
    	        try
    	        {
    	            Object [] readFile = readFile( filePath );
    	            readBytes = (byte[]) readFile[0];
    	            // readFile may return a different key than the one asked for, namely the first
    	            // memory entry whose name matches. That key is used from here on.
    	            filePath = (String) readFile[1];
              	    destFile = bridge.getExtraParams( document.getOptions().getReportSettings( "" ).getExtraParam(), document.payload );
    	      	        
    	      	    // With no destination from the bridge there is nothing to stamp. true is
    	      	    // returned and the finally block reports success.
    	      	    if ( destFile == null )
    	      	    {
    		  		    return true;
    	      	    }
    	      	    int destType = bridge.get2DCodeFormat( destFile );
    	      	    // A code format of 0 fails. -1 runs the module without a second source export.
    	      	    // Any other value is passed to exportByType, which must produce bytes.
    	      	    if ( destType == 0 )
    		  		{
    	      	        returnValue = 1; 
    	      	        return false;
    		  		}
    	      	    if ( destType != -1 )
    	      	    {
    	      	        originBytes = exportByType( destType, destFile, filePath, true );
    	      	        if ( originBytes == null )
    		  		    {
    		  		        returnValue = 1;
    		  		        return false;
    		  		    }
    	      	    }
    	        }
    	        catch ( Exception e )
    	        {
    	      	    // Failures while preparing the source export are logged and passed on, so the
    	      	    // module does not run.
    	      	    OZ.SEND_DEBUG( "Failed to export a OriginType file : " + e.getMessage() );
    	      	    throw e;
    	        }	        
    	        try
    	        {
                    List pdfBytes = bridge.exportModule( readBytes, originBytes, destFile, pageCount, new ExportDataSource( this, filePath ) );
                    if ( pdfBytes == null )
                    {
                        returnValue = 1;
                        throw new Exception( "External module returns null." );
                    }
                    // A single output replaces the PDF under its own path. In disk mode files is
                    // cleared first, so only the module output stays listed.
                    if ( pdfBytes.size() == 1 )
                    {
                        byte[] data = (byte[]) pdfBytes.get( 0 );
                        if ( OZReportAPI.isMemFileAPI() )
                        {
                            putMemFile( data, filePath );
                        }
                        else
                        {
                            files.clear();
                            writeFile( data, filePath );
                        }
                    }
                    else
                    {
                    	// Several outputs are named <head>_<n>_1<ext> from the second one on. For
                    	// example, r.pdf with 3 outputs gives r.pdf, r_2_1.pdf and r_3_1.pdf.
                    	int size = pdfBytes.size();
                        if ( OZReportAPI.isMemFileAPI() )
                        {
                            memFiles = new ArrayList<>();
                            if ( !memoryOutput )
                            {
                            	int index = filePath.lastIndexOf( "." );
                            	String outputFileName = filePath.substring( 0, index );
                            	String tempFileName = filePath.substring( index );
                            	for ( int i = 0; i < size; i++ )
                            	{
                            		String outFileName = filePath;
                            		if ( i > 0 )
        	                    	{
        	                    		outFileName = outputFileName + "_" + ( i + 1 ) + "_1" + tempFileName;
        	                    	}
                            		putMemFile( (byte[]) pdfBytes.get( i ), outFileName );
                            		memFiles.add( outFileName );
        	                    }
                            }
                            else
                            {
                                getMemFiles().remove( filePath );
                            }
                        }
                        else
                        {
                            files.clear();
                            int index = filePath.lastIndexOf( "." );
                            String headFileName = filePath.substring( 0, index );
                            String tailFileName = filePath.substring( index );
                            for ( int i = 0; i < size; i++ )
                            {
                                String outFileName = filePath;
                                if ( i > 0 )
                                {
                                    outFileName = headFileName + "_" + ( i + 1 ) + "_1" + tailFileName;
                                }
                                writeFile( (byte[]) pdfBytes.get( i ), outFileName );
                        	}
                        }
                    }
    	        }
    	        catch ( InvocationTargetException e )
    	        {
    	      	    returnValue = 1; 
    	        	throw new Exception( "External module error : " + e.getCause().getMessage() );
    	        }
    	        catch ( Exception e )
    	        {
    	            returnValue = 1; 
    	        	throw new Exception( "Failed to add barcode. " + e.getMessage() );
    	        }
            }
            catch ( Exception e )
            {
                // Every failure ends here. It is reported with its message, and the finally block
                // then handles cleanup and the result.
                returnValue = 1; 
            	ErrorReporter.report( 1020020000, 1020020014, e.getMessage() );
            }
        }
        finally
        {
            // On failure, outputs written in this call are removed. In memory mode that is the
            // names in memFiles. On disk it is every path currently in files. The failure is then
            // reported for format 3.
            if ( returnValue != 0 )
            {
            	if ( OZReportAPI.isMemFileAPI() )
                {            		
            		Hashtable memObject = getMemFiles();
                    
                    if ( memFiles != null )
                    {
                        int size = memFiles.size();
                        for ( int i = 0; i < size; i++ )
                        {
                        	memObject.remove( memFiles.get( i ) );
                        }
                        
                        memFiles.clear();
                        memFiles = null;
                    }
                }
                else
                { 
                    int size = files.getLength();
                    for ( int i = 0; i < size; i++ )
                    {
                        deleteFile( (String) files.get( i ) );
                    }
                    files.clear();
                }
                checkAndReport( 0, 3 );
            }
            else
            {
                checkAndReport( 1, 3 );
            }
        }        
        return returnValue == 0;
    }
    
    /**
     * Returns a two-element array holding the bytes and the path actually used. Separators are
     * normalized to the platform one first. When nothing is found, the bytes are null.
     */
    private Object [] readFile( String filePath )
    {
         byte [] buffer = null;
         filePath = filePath.replace( "\\", File.separator ).replace( "/", File.separator );
         if ( OZReportAPI.isMemFileAPI() )
         {
             filePath = qualifyPath( filePath );
             Hashtable memObject = getMemFiles();
             // An exact key match wins. In API mode the fallback takes the first key that ends
             // with the separator plus the file name, in the unspecified iteration order of
             // Hashtable.
             if ( memObject.containsKey( filePath ) )
             {
                 buffer = (byte[]) memObject.get( filePath );
             }
             else if ( SessionState.current().apiMode )
             {
            	String fileName = File.separator + ( new File( filePath ) ).getName();            	   
                Iterator iterator = memObject.keySet().iterator();
                String key = null;
                while ( iterator.hasNext() ) 
                {
                	key = (String) iterator.next();
                	if ( key.endsWith( fileName ) )
                	{
                		filePath = key;
                		buffer = (byte[]) memObject.get( key );
                		break;
                	}
                }
            }
         }
         else
         {        
            FileInputStream fis = null;    
            try 
            {
                fis = new FileInputStream( filePath );            
                // The buffer is sized from available() and filled with one read call.
                buffer = new byte[ fis.available() ];
                fis.read( buffer );
                
                fis.close();
                fis = null;
            } 
            catch ( IOException e ) 
            {
                System.out.println( "error occured while reading file on " + filePath + " " );
            }
            finally
            {
                try
                {
            	   if ( fis != null )
            		fis.close();
                }
                catch ( IOException e )
                {
                }
            }
         }
     
        return new Object[]{ buffer, filePath };
    }
    
    private void deleteFile( String filePath )
    {
        if( OZReportAPI.isMemFileAPI() )
        {
        	String qualified = qualifyPath( filePath );
        	// The key is normalized through slashes to the platform separator, so it is removed
        	// under the same form that readFile looks up.
        	getMemFiles().remove( OZ.replaceText( OZ.replaceChar( qualified, '\\', '/' ), "/", File.separator ) );
        }
        else
        {
            FileUtil.deleteFile( filePath );
        }    
    }
    
    // Relative memory paths are anchored to drive C: when the base path is.
    String qualifyPath( String filePath )
    {
    	// For example, with a base path "C:\work", the path "out\a.pdf" becomes "C:" + separator +
    	// "out\a.pdf". Paths that already start with "C:" are left alone.
    	if ( !filePath.startsWith( "C:" ) && printJob.getExportOptions().getBasePath().startsWith( "C:" ) )
			filePath = "C:" + File.separator + filePath;
    	
    	return filePath;
    }
    
	/**
	 * Stamps verification QR codes into the single exported PDF. It runs only in API mode, with
	 * verifyQr set and exactly one exported file. Any failure, including a file that is not found,
	 * ends in an Error.
	 */
	public void applyVerificationQr( DocumentView doc )
    {
        if ( !SessionState.current().apiMode || !SessionState.current().verifyQr || files.getCount() != 1 )
            return;
        boolean applied = false;
        // In-memory output comes from the memory-file table or, failing that, from the viewer's
        // export streams.
        if ( OZReportAPI.isMemFileAPI() || viewer.getExportStreams() != null )
        {
            Hashtable memTable = null;
            if ( OZReportAPI.isMemFileAPI() )
            	memTable = getMemFiles();
            else if ( viewer.getExportStreams() != null )
                memTable = viewer.getExportStreams();
            String path = OZ.replaceChar( (String) files.get( 0 ), '\\', '/' );
            byte[] buffer = null;
            String key = null;
            // Keys are compared after turning backslashes into slashes. The matching entry is
            // taken out and put back under the same key only when stamping succeeds.
            for ( Object fileName : memTable.keySet() )
            {
                if ( OZ.replaceChar( (String) fileName, '\\', '/' ).equals( path ) )
                {
                    key = (String) fileName;
                    buffer = (byte[]) memTable.remove( fileName );
                    break;
                }
            }
            if ( buffer != null && buffer.length > 0 )
            {
                try
                {
                    byte[] ret = addQrToPdf( buffer );
                    if ( ret != null && ret.length > 0 )
                    {
                        memTable.put( key, ret );
                        applied = true;
                    }
                }
                catch ( Throwable t )
                {
                    applied = false;
                }
            }
        }
        else
        {
            // On disk the file is read whole, deleted, and written again with the stamped bytes.
            String path = (String) files.get( 0 );
            try
            {
                FileInputStream in = new FileInputStream( path );
                byte[] buffer = new byte[in.available()];
                in.read( buffer );
                in.close();
                byte[] ret = addQrToPdf( buffer );
                if ( ret != null && ret.length > 0 )
                {
                    new File( path ).delete();
                    FileOutputStream out = new FileOutputStream( path );
                    out.write( ret );
                    out.close();
                    applied = true;
                }
            }
            catch ( Throwable t )
            {
                applied = false;
            }
        }
        if ( !applied )
        {
            throw new Error( "Failed to apply the verification QR into the Print PDF" );
        }
    }
        
    // Draws the verification QR images onto the marked pages of the given PDF.
    private byte[] addQrToPdf( byte[] buffer ) throws IOException
    {
        String caption;
        try
        {
            // The session's handler is called through reflection with the original PDF bytes, and
            // the string it returns is the caption passed to every QR image. Any reflection
            // failure leaves the caption null, which raises an Error.
            Object handler = SessionState.current().qrHandler;
            caption = (String) handler.getClass().getMethod( "saveOriginalPDF", byte[].class ).invoke( handler, new Object[]{ buffer } );
        }
        catch ( Throwable t )
        {
            t.printStackTrace();
            caption = null;
        }
        if ( caption == null )
        {
            throw new Error( "Cannot get the caption for the verification QR" );
        }
        PdfDocument docu = new PdfDocument( new CachedMemoryStream( buffer ), "" );
		docu.parse();
        PdfEditor pap = new PdfEditor( docu.getReader() );
        pap.load();
        CosDict pdoc = pap.getCatalog();
        
        // Pages are visited by index. Only those indices present in the session's qrPages map get
        // QR codes, each from its own list of placements.
        PageTree util = new PageTree( (CosDict) pdoc.get( CosName.PAGES ) );
        int pageCount = util.getCount();
        IntRef cnt = new IntRef( 1 );
        StringMap gen = new StringMap();
        for ( int i = 0; i < pageCount; i++ )
        {
            if ( SessionState.current().qrPages.contains( i ) )
            {
                ObjectList list = (ObjectList) SessionState.current().qrPages.get( i );
                CosDict pdfPage = util.getPage( i );
                // Pages without a resources dictionary get a new one, so the image can be
                // registered on the page.
                CosDict rcs = (CosDict) PageTree.resolve( pdfPage, CosName.RESOURCES );
                if ( rcs == null )
                {
                    rcs = new CosDict();
                    pdfPage.put( CosName.RESOURCES, rcs );
                }
                CachedMemoryStream ms = new CachedMemoryStream();
                CosStream str = pap.openContent( pdfPage, ms );
                ContentWriter bos = new ContentWriter( ms );
                float h = 0.0F;
                Rect r = new Rect();
                CosArray box = (CosArray) PageTree.resolve( pdfPage, CosName.MEDIA_BOX );
                // The MediaBox gives the page height. Without a usable box, 612 by 792 points is
                // assumed, the US Letter size.
                if ( box != null && box.size() >= 4 )
                {
                    r.left = ( (CosNumber) box.get( 0 ) ).doubleValue();
                    r.top = ( (CosNumber) box.get( 1 ) ).doubleValue();
                    r.right = ( (CosNumber) box.get( 2 ) ).doubleValue();
                    r.bottom = ( (CosNumber) box.get( 3 ) ).doubleValue();
                }
                else
                {
                    r.left = 0.0;
                    r.top = 0.0;
                    r.right = 612.0;
                    r.bottom = 792.0;
                }
                h = (float) r.height();
                for ( int j = 0; j < list.size(); j++ )
                {
                    QrPlacement qr = (QrPlacement) list.get( j );
                    float x = (float) qr.x;
                    float y = (float) qr.y;
                    float width = (float) qr.width;
                    float height = (float) qr.height;
                    // The QR is square, with its side set to the smaller dimension and centered in
                    // the placement box. For example, a 100 by 60 box gives a side of 60 and moves
                    // x right by 20.
                    float weight = Math.min( width, height );
                    x += ( width - weight ) / 2.0F;
                    y += ( height - weight ) / 2.0F;
                    BufferedImage image = null;
                    Object[] item = null;
                    // Images are cached by placement key. The first use builds an image, and
                    // drawImage returns an item that is stored. Later uses pass that item with a
                    // null image, so the same image is reused.
                    String key = qr.getKey();
                    if ( gen.containsKey( key ) )
                    {
                        item = (Object[]) gen.get( key );
                    }
                    else
                    {
                        image = CellShape.createQrImage( qr.content, caption, qr.encoding, qr.errorLevel, qr.foreground, qr.background, qr.margin );
                    }
                    // Placement y is measured from the top, while PDF coordinates start at the
                    // bottom. The lower edge is therefore h - y - side.
                    item = pap.drawImage( rcs, bos, x, h - y - weight, weight, weight, item, image, cnt );
                    if ( image != null )
                    {
                        gen.put( key, item );
                    }
                }
                // The page's content stream receives the bytes collected in ms.
                str.setData( ms.toByteArray() );
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        pap.save( out );
        out.close();
        return out.toByteArray();
    }
    
    // Runs the external encryption library over the files exported since the last call.
    public boolean runLibraryExport( DocumentView document, int origin )
    {
        String libraryPath;
        // The library path comes from the export options outside API mode and from the server
        // options inside it.
        if ( !SessionState.current().apiMode )
            libraryPath = document.getOptions().getExportOptions().getLibraryPath();
        else
            libraryPath = document.getOptions().getServerOptions().getLibraryPath();
        
        EncryptionLibrary library;
        try
        {
            library = new EncryptionLibrary( libraryPath );
        }
        catch ( Exception e )
        {
            ErrorReporter.report( 1020090000, 1020090007, "Fail to load library" );
            return false;
        }
        
        int size = files.getCount();
        String secureContext = document.getOptions().getReportSettings( "" ).getExtraParam();
        boolean success = true;
        
        // Disk mode applies when neither the memory-file API nor viewer export streams are in use.
        // Every file in the list is encrypted together into the folder of the origin format, and
        // the list is then rewritten to point there.
        if ( !OZReportAPI.isMemFileAPI() && viewer.getExportStreams() == null )
        {    
            // A library that cannot encode files leaves the exports untouched and counts as
            // success.
            if ( !library.hasEncodeFiles() )
                return true;
            
            String dir = viewer.getAppModel().getWorkDirectory();
            // Short names of the files, taken from their full paths
            String[] names = new String[size];
            
            for ( int i = 0; i < size; i++ ) 
            {
                String tempStr = (String) files.get( i );
                // The short name is whatever follows the last backslash, or else the last slash.
                int position = tempStr.lastIndexOf( "\\" );
                if( position == -1 )
                {
                    position = tempStr.lastIndexOf( "/" );
                }
                names[i] = OZ.substringFrom( tempStr, position + 1 );
            }
            // offset moves to the whole list size, not by the number of new entries. For
            // example, with offset 2 and size 5 it becomes 5.
            offset = size; 
            String encryptedPathName = exportTargetPath( origin );
            boolean bRet;
            try
            {
                String sourceDir = OZ.trimTrailing( dir.replace( "\\", File.separator ).replace( "/", File.separator ), File.separator.charAt( 0 ) );
                encryptedPathName = encryptedPathName.replace( "\\", File.separator ).replace( "/", File.separator );
                encryptedPathName = OZ.trimTrailing( encryptedPathName, File.separator.charAt( 0 ) );
                bRet = library.encryptFiles( sourceDir, size, names, encryptedPathName, secureContext );
            }
            catch ( Exception e )
            {
            	bRet = false;
            }
            // Whether encryption succeeded or not, files now lists the encrypted folder joined
            // with each short name.
            files.clear();
            for ( int i = 0; i < size; i++ )
            {
                encryptedPathName = OZ.trimTrailing( encryptedPathName.replace( "\\", File.separator ).replace( "/", File.separator ), File.separator.charAt( 0 ) );
                String entry = encryptedPathName + File.separator + names[i];
                files.add( entry );
            }
            
            return bRet;
        }
        
        // Memory mode encrypts only entries from offset onward, each in place under its existing
        // key.
        if ( !library.hasEncodeMem() )
        {
            return true;
        }
        Hashtable memObject = null;
        if ( OZReportAPI.isMemFileAPI() )
        {
            memObject = getMemFiles();
        }
        else if ( viewer.getExportStreams() != null )
        {
            memObject = viewer.getExportStreams();
        }
        for ( int i = offset; i < size; i++ )
        {
            String filePathName = (String) files.get( i );
            int position = filePathName.lastIndexOf( "\\" );
            if( position == -1 )
            {
                position = filePathName.lastIndexOf( "/" );
            }
            String fileName = OZ.substringFrom( filePathName, position + 1 );
            boolean exists = false;
            // The key is tried as stored, then with forward slashes, the same lookup that
            // resolveMemPath uses.
            if ( memObject.containsKey( filePathName ) )
            {
                exists = true;
            }
            else
            {
                filePathName = OZ.replaceChar( filePathName, '\\', '/' );
                if ( memObject.containsKey( filePathName ) )
                {
                    exists = true;
                }
            }
            if ( exists )
            {
                try 
                {
                    byte[] buffer = (byte[]) memObject.get( filePathName );
                    if ( buffer != null && buffer.length > 0 )
                    {
                        byte[] encrypted = library.encryptMemory( fileName, buffer, secureContext );
                        if ( encrypted != null && encrypted.length > 0 ) 
                        {
                            memObject.put( filePathName, encrypted );
                        }
                    }
                } 
                catch ( Exception e ) 
                {
                	// A failure on one entry marks the result false, but the remaining entries are
                	// still processed.
                	success = false;
                }
            }
        }
        // Here too offset moves to the full size of files.
        offset = size;    
        
        return success;
    }
    
    /**
     * Maps a format code to the folder configured in that format's settings. Codes 2 and 21 share
     * one folder, and unknown codes give an empty string.
     */
    private String exportTargetPath( int origin )
    {
	    switch ( origin ) {
        case 0:	        	
            return printJob.getExcelOptions().getFolder();
        case 1:	        	
            return printJob.getPptOptions().getFolder();        
        case 2:
        case 21:        	
        	return printJob.getDocOptions().getFolder();
        case 3:
            return printJob.getPdfOptions().getFolder();
        case 4:
        	return printJob.getTextOptions().getFolder();
        case 5:
        	return printJob.getCsvOptions().getFolder();
        case 6:
            return printJob.getSvgOptions().getFolder();
        case 8:
            return printJob.getHtmlOptions().getFolder();            
        case 9:
        	return printJob.getJpegOptions().getFolder();        
        case 10:
        	return printJob.getTiffOptions().getFolder();      
        case 11:
        	return printJob.getOzdOptions().getFolder();  
        case 13:
        	return printJob.getHdmOptions().getFolder();
        case 14:
        	return printJob.getHmlOptions().getFolder();        	      
        case 16:
        	return printJob.getHwpOptions().getFolder();
        case 23:
			return printJob.getXlsxOptions().getFolder();
        case 24:
        	return printJob.getPngOptions().getFolder();
		case 25: 
			return printJob.getGifOptions().getFolder();
        case 30:
        	return printJob.getBrlOptions().getFolder();        	
        case 31:
        	return printJob.getDocxOptions().getFolder();   
		case 32:
        	return printJob.getHwpxOptions().getFolder();        	
        case 33: 
        	return printJob.getOdtOptions().getFolder();        		
		case 34:
        	return printJob.getPptxOptions().getFolder();		
        default:
            return "";
        }
    }
    
    /**
     * Calls the static OZ_Get2DCodeDataEx of the given class with the exported paths, the root
     * page's size, bounds and orientation, the report id and the file name. When the class has no
     * such method, nothing is called and true is returned.
     */
    public boolean invokeBarcodeMethod( Class encClass, ObjectList list, int origin, String fileName )
    {
        try
        {
            Object source = document.payload;            
            String [] pathNames = null;
            int size = list.size();
            // With an empty list pathNames stays null, and null is what the method receives.
            if ( size > 0 )
            {
                pathNames = new String [ size ];
            }
            for ( int i = 0, j = 0; i < size; i++, j++ )
            {
                pathNames[j] = (String) list.get( i );  
            }
            
            PageItem pageItem = config.getReport().getRootView();
            Dimensions pageSize = pageItem.getSize();
            Rect dim = pageItem.getBounds();
            Method exportNativeBarcode;
    		try
    		{
    			exportNativeBarcode = encClass.getMethod( "OZ_Get2DCodeDataEx",
    					Object.class, int.class, String[].class, int.class, boolean.class,
    					double.class, double.class, double.class, double.class, double.class,
    					double.class, String.class, String.class );
    		}
    		catch ( Exception e )
    		{
    			exportNativeBarcode = null;
    		}
            if ( exportNativeBarcode != null && !(Boolean) exportNativeBarcode.invoke( null, 
            		source, size, pathNames, origin, pageItem.isLandscape(),
            		pageSize.width, pageSize.height, dim.left, dim.top, dim.right, dim.bottom,
            		printJob.getReportSettings( "" ).getReportId(), fileName ) )
    		{	
           		// false from the method, or any exception in the call, gives false.
           		return false;
    		}            
            // The path slots are cleared after a successful call.
            for ( int i = 0; i < size; i++ )
	        {
	            pathNames[i] = null; 
	        }            
            return true;
        }
        catch ( Exception e )
        {
        	return false;
        }    
    }

    void sendMail( boolean success, MailSettings mail, ObjectList exports )
    {
        JsonObjectBuilder obj = new JsonObjectBuilder();
        JsonArrayBuilder arr = new JsonArrayBuilder();
        // The event is fired only when the viewer has listeners. Its JSON object always carries
        // the same keys, filled from the mail settings when both arguments are given and left
        // empty otherwise.
        if ( viewer.hasListeners() )
        {
            if ( mail != null && exports != null )
            {
                obj.putValue( "code", Boolean.valueOf( success ), true );
                obj.put( "from", mail.getUsername() );
                obj.put( "sendto", mail.getPassword() );
                obj.put( "cc", mail.getReplyTo() );
                obj.put( "bcc", mail.getSignature() );
                obj.put( "title", mail.getSender() );
                obj.put( "contents", mail.getRecipient() );
                int size = exports.size();
                // Only base names are listed. For example, "C:\out\r.pdf" becomes "r.pdf" after
                // backslashes are turned into slashes.
                for ( int i = 0; i < size; i++ )
                {
                    String path = OZ.replaceChar( (String) exports.get( i ), '\\', '/' );
                    int pos = path.lastIndexOf( '/' );
                    String dir = OZ.left( path, pos + 1 );
                    arr.add( OZ.substringFrom( path, pos + 1 ) );
                }
                obj.put( "filename", arr );
            }
            else
            {
                obj.putValue( "code", Boolean.valueOf( success ), true );
                obj.put( "from", "" );
                obj.put( "sendto", "" );
                obj.put( "cc", "" );
                obj.put( "bcc", "" );
                obj.put( "title", "" );
                obj.put( "contents", "" );
                obj.put( "filename", "" );
            }
            viewer.fireEvent( "Mail", obj.toJson() );
        }
    }

    public boolean exportCode( boolean upload, boolean shared )
    {
        // shared wins over upload. Code 29 is used for shared, 17 for upload, and 0 otherwise.
        int exportType = shared ? 29 : upload ? 17 : 0;
        
        ExportTarget fileInfo = createExportTarget( exportType );
		if ( fileInfo.isInvalid() )
			return false;

		if ( !checkExistingFile( fileInfo, exportType ) )
			return false;

	    String filePath = fileInfo.path;
	    String title = printJob.getReportSettings( "" ).getTitle();
	    
	    // The title is cut to its first 28 characters before it goes to a reused task.
	    if ( title.length() > 28 )
            title = title.substring( 0, 28 );
	    
	    Task exp;
	    exp = registry.get( exportType );                       
        if ( exp == null )
        {        
    	    exp = ExportFactory.create( exportType, filePath, exportContext );
            registry.register( exportType, exp );
        }
        else
        {
        	exp.apply( new NodeSpec( printJob.getExcelOptions(), config, title ) );
        }
	    
	    if ( exp.run() )
	    {
	    	// The task is released after a run unless the export appends. In batch mode it is also
	    	// released once the batch counter is near its end, so the last call closes the output.
	    	if ( !printJob.getExportOptions().isAppend() || ( printJob.getViewerOptions().isBatchMode() && viewer.actionHandler.state.counter.isNearEnd() ) )
	    		registry.releaseAt( exportType );
	    	
			// The result is reported under format 0, whichever of the three codes was exported.
			return checkAndReport( 1, 0 );
	    }
		else
    	{
			checkAndReport( 0, 0 );
			return false;
   	    }
    }

    /**
     * Format 23. It follows the common flow: target, overwrite check, cached or new task, run,
     * optional release, and report. A reused task receives the XLSX options and the title cut to
     * 28 characters.
     */
    public boolean exportOzi()
    {
    	int exportType = 23; 
   		ExportTarget fileInfo = createExportTarget( exportType );
        if ( fileInfo.isInvalid() )
		{
			return false;
		}

		if ( !checkExistingFile( fileInfo, exportType ) )
		{
			return false;
		}

	    String filePath = fileInfo.path;
	    String title = printJob.getReportSettings( "" ).getTitle();
	    if ( title.length() > 28 )
	        title = OZ.left( title, 28 );
	    
	    Task imp;
	    imp = registry.get( exportType );                       
        if ( imp == null )
        {        
    	    imp = ExportFactory.create( exportType, filePath, exportContext );
            registry.register( exportType, imp );
        }
        else
        {
        	imp.apply( new NodeSpec( printJob.getXlsxOptions(), config, title ) );
        }

	    if ( imp.run() )
	    {
	    	if ( !printJob.getExportOptions().isAppend() || ( printJob.getViewerOptions().isBatchMode() && viewer.actionHandler.state.counter.isNearEnd() ) )
	    		registry.releaseAt( exportType );
	    		
	        return checkAndReport( 1, exportType );
	    }
		else
    	{
    		checkAndReport( 0, exportType );
    		return false;
   	    }
    }
    
    /**
     * Format 1. A reused task is given the PPT options together with the renderer.
     */
    public boolean exportJpg()
    {
    	int exportType = 1; 
   		ExportTarget fileInfo = createExportTarget( exportType );
        if ( fileInfo.isInvalid() )
		{
			return false;
		}

		if ( !checkExistingFile( fileInfo, exportType ) )
		{
			return false;
		}

	    String filePath = fileInfo.path;

	    Task imp;
	    imp = registry.get( exportType );                       
        if ( imp == null )
        {        
    	    imp = ExportFactory.create( exportType, filePath, exportContext );
            registry.register( exportType, imp );
        }
        else
        {
        	imp.apply( new ModelContext( printJob.getPptOptions(), config ) );
        }

	    if ( imp.run() )
	    {
	    	if ( !printJob.getExportOptions().isAppend() || ( printJob.getViewerOptions().isBatchMode() && viewer.actionHandler.state.counter.isNearEnd() ) )
	    		registry.releaseAt( exportType );
	    		
	    	return checkAndReport( 1, exportType );
	    }
		else
    	{
    		checkAndReport( 0, exportType );
    		return false;
   	    }
    }

    /**
     * Format 34. A reused task is given the PPTX options.
     */
    public boolean exportDotx()
    {
    	int exportType = 34; 
   		ExportTarget fileInfo = createExportTarget( exportType );
        if ( fileInfo.isInvalid() )
		{
			return false;
		}

		if ( !checkExistingFile( fileInfo, exportType ) )
		{
			return false;
		}

	    String filePath = fileInfo.path;

	    Task imp;
	    imp = registry.get( exportType );                       
        if ( imp == null )
        {        
    	    imp = ExportFactory.create( exportType, filePath, exportContext );
            registry.register( exportType, imp );
        }
        else
        {
        	imp.apply( new ModelContext( printJob.getPptxOptions(), config ) );
        }

	    if ( imp.run() )
	    {
	    	if ( !printJob.getExportOptions().isAppend() || ( printJob.getViewerOptions().isBatchMode() && viewer.actionHandler.state.counter.isNearEnd() ) )
	    		registry.releaseAt( exportType );
	    		
	    	return checkAndReport( 1, exportType );
	    }
		else
    	{
    		checkAndReport( 0, exportType );
    		return false;
   	    }
    }    
    
    /**
     * Format 2. A reused task is given the DOC options.
     */
    public boolean exportOzp()
    {
    	int exportType = 2; 
   		ExportTarget fileInfo = createExportTarget( exportType );
        if ( fileInfo.isInvalid() )
		{
			return false;
		}

		if ( !checkExistingFile( fileInfo, exportType ) )
		{
			return false;
		}

	    String filePath = fileInfo.path;

	    Task imp;
	    imp = registry.get( exportType );                       
        if ( imp == null )
        {        
    	    imp = ExportFactory.create( exportType, filePath, exportContext );
            registry.register( exportType, imp );
        }
        else
        {
        	imp.apply( new ModelContext( printJob.getDocOptions(), config ) );
        }

	    if ( imp.run() )
	    {
	    	if ( !printJob.getExportOptions().isAppend() || ( printJob.getViewerOptions().isBatchMode() && viewer.actionHandler.state.counter.isNearEnd() ) )
	    		registry.releaseAt( exportType ); 
	        return checkAndReport( 1, exportType );
	    }
		else
    	{
    		checkAndReport( 0, exportType );
    		return false;
   	    }
    }
    
    /**
     * Format 31. A reused task is given the DOCX options.
     */
    public boolean exportEmf()
    {
    	int exportType = 31; 
   		ExportTarget fileInfo = createExportTarget( exportType );
        if ( fileInfo.isInvalid() )
		{
			return false;
		}

		if ( !checkExistingFile( fileInfo, exportType ) )
		{
			return false;
		}

	    String filePath = fileInfo.path;	    
	    
	    Task imp;
	    imp = registry.get( exportType );                       
        if ( imp == null )
        {        
    	    imp = ExportFactory.create( exportType, filePath, exportContext );
            registry.register( exportType, imp );
    	}
        else
        {
        	imp.apply( new ModelContext( printJob.getDocxOptions(), config ) );
    	}

	    if ( imp.run() )
	    {
	    	if ( !printJob.getExportOptions().isAppend() || ( printJob.getViewerOptions().isBatchMode() && viewer.actionHandler.state.counter.isNearEnd() ) )
	    		registry.releaseAt( exportType );
	    		
	        return checkAndReport( 1, exportType );
		}
		else
		{
			checkAndReport( 0, exportType );
    		return false;
        }
    }

    public boolean exportPdf()
    {
    	// Drop a cached exporter so settings changed through the API are picked up
        if( registry.get( 3 ) != null && !printJob.getExportOptions().isAppend() )
            registry.releaseAt( 3 );
        
    	// Format 3. An appending export still reuses its cached task, because the release above
    	// happens only when not appending.
    	int exportType = 3; 
   		ExportTarget fileInfo = createExportTarget( exportType );
        if ( fileInfo.isInvalid() )
		{
			return false;
		}

		if ( !checkExistingFile( fileInfo, exportType ) )
		{
			return false;
		}

	    String filePath = fileInfo.path;	    
	    
	    Task imp;
	    imp = registry.get( exportType );                       
        if ( imp == null )
        {        
    	    imp = ExportFactory.create( exportType, filePath, exportContext );
            registry.register( exportType, imp );
    	}
        else
        {
        	imp.apply( new ModelContext( printJob.getPdfOptions(), config ) );
    	}

	    if ( imp.run() )
	    {
	    	if ( !printJob.getExportOptions().isAppend() || ( printJob.getViewerOptions().isBatchMode() && viewer.actionHandler.state.counter.isNearEnd() ) )
	    		registry.releaseAt( exportType );
	    		
	        return checkAndReport( 1, exportType );
	    }
		{
			// Reached only when the run fails, because the success branch returns.
			checkAndReport( 0, exportType );
    		return false;
        }
    }

    /**
     * Same as exportFormatByFlag(false): format 5 with the CSV options.
     */
    public boolean exportBarcodeText()
    {
    	if ( exportFormatByFlag( false ) )
    		return true;
    	else
    		return false;
    }

    public boolean exportText()
    {       	
    	return exportFormatByFlag( true );
    }
    
    public boolean exportFormatByFlag( boolean withSelected )
    {    	
    	// true selects format 4 with the text options, and false selects format 5 with the CSV
    	// options.
    	int exportType = withSelected ? 4 : 5; 
    	
   		ExportTarget fileInfo = createExportTarget( exportType );
        if ( fileInfo.isInvalid() )
		{
			return false;
		}

		if ( !checkExistingFile( fileInfo, exportType ) )
		{
			return false;
		}

	    String filePath = fileInfo.path;	    
	    
	    Task imp;
	    imp = registry.get( exportType );                       
        if ( imp == null )
        {        
    	    imp = ExportFactory.create( exportType, filePath, exportContext );
            registry.register( exportType, imp );
    	}
	    else
	    {
	    	PageSettings currentSettings = 
	    		withSelected ? printJob.getTextOptions() : printJob.getCsvOptions();
	    	imp.apply( new ModelContext( currentSettings, config ) );
	    }
            
        if ( imp.run() )
	    {
	    	if ( !printJob.getExportOptions().isAppend() || ( printJob.getViewerOptions().isBatchMode() && viewer.actionHandler.state.counter.isNearEnd() ) )
	    		registry.releaseAt( exportType );
	    		
	        return checkAndReport( 1, exportType );
	    }
		else
		{
			checkAndReport( 0, exportType );
    		return false;
        }
    }
    
    public boolean exportXml()
    {
    	// Format 8. A reused task is given the HTML options.
    	int exportType = 8; 
   		ExportTarget fileInfo = createExportTarget( exportType );
        if ( fileInfo.isInvalid() )
		{
			return false;
		}

		if ( !checkExistingFile( fileInfo, exportType ) )
		{
			return false;
		}

	    String filePath = fileInfo.path;
	    
	    Task imp;
	    imp = registry.get( exportType );                       
        if ( imp == null )
        {        
    	    imp = ExportFactory.create( exportType, filePath, exportContext );
            registry.register( exportType, imp );
    	}
        else
        {
        	imp.apply( new ModelContext( printJob.getHtmlOptions(), config ) );
    	}

	    if ( imp.run() )
	    {
	    	if ( !printJob.getExportOptions().isAppend() || ( printJob.getViewerOptions().isBatchMode() && viewer.actionHandler.state.counter.isNearEnd() ) )
	    		registry.releaseAt( exportType );
	    		
	        return checkAndReport( 1, exportType );
	    }
		else
		{
			checkAndReport( 0, exportType );
    		return false;
        }
    }

    public boolean exportCsv( boolean barcodeOnly )
    {
    	// The target path and the reported result use format 6 in both cases. Only the cached task
    	// switches to code 7 when barcodeOnly is set.
    	int exportType = 6; 
    	if ( barcodeOnly )
    		exportType = 7;
    	
   		ExportTarget fileInfo = createExportTarget( 6 );
        if ( fileInfo.isInvalid() )
		{
			return false;
		}

		if ( !checkExistingFile( fileInfo, 6 ) )
		{
			return false;
		}
		
	    String filePath = fileInfo.path;
	    
	    Task imp;
	    imp = registry.get( exportType );                       
        if ( imp == null )
        {        
    	    imp = ExportFactory.create( exportType, filePath, exportContext );
            registry.register( exportType, imp );
        }
        else
        {
        	imp.apply( new ModelContext( printJob.getSvgOptions(), config ) );
        }

	    if ( imp.run() )
	    {
	    	if ( !printJob.getExportOptions().isAppend() || ( printJob.getViewerOptions().isBatchMode() && viewer.actionHandler.state.counter.isNearEnd() ) )
	    		registry.releaseAt( exportType );
	    		
	        return checkAndReport( 1, 6 );
	    }
		else
		{
			checkAndReport( 0, 6 );
    		return false;
        }
    }

    /**
     * Format 9 is written directly by an image exporter, with no cached task. The extension of the
     * target is passed to it.
     */
    public boolean exportPostScript()
    {       
    	int exportType = 9; 
   		ExportTarget fileInfo = createExportTarget( exportType );
        if ( fileInfo.isInvalid() )
		{
			return false;
		}

		if ( !checkExistingFile( fileInfo, exportType ) )
		{
			return false;
		}
	    String filePath = fileInfo.path;
	    
        oz.export.pdf.ImageExporter exporter = 
     	   new oz.export.pdf.ImageExporter( printJob.getJpegOptions(), config, filePath, viewer, files );

        if ( exporter.exportAll( fileInfo.extension ) )
        	return checkAndReport( 1, exportType );
        else
    	{
    		checkAndReport( 0, exportType );
    		return false;
        }
    }

    /**
     * Format 24 is written directly by a page image exporter with the PNG options, so no task
     * stays open between calls.
     */
    public boolean exportNdx()
    {
    	int exportType = 24;
    	
   		ExportTarget fileInfo = createExportTarget( exportType );
  
        if ( fileInfo.isInvalid() )
		{
			return false;
		}

		if ( !checkExistingFile( fileInfo, exportType ) )
		{
			return false;
		}

	    String filePath = fileInfo.path;
	    
	    PageImageExporter exporter = 
	     new PageImageExporter( printJob.getPngOptions(), config, filePath, viewer, files );
		
		if ( exporter.export( fileInfo.extension ) )
			return checkAndReport( 1, exportType );
		else
		{
    		checkAndReport( 0, exportType );
    		return false;
        }
    }
	
	/**
	 * Format 25 is written directly by an image exporter with the GIF options.
	 */
	public boolean exportZon()
    {
    	int exportType = 25;
    	
   		ExportTarget fileInfo = createExportTarget( exportType );
  
        if ( fileInfo.isInvalid() )
		{
			return false;
		}

		if ( !checkExistingFile( fileInfo, exportType ) )
		{
			return false;
		}

	    String filePath = fileInfo.path;
	    
	    oz.export.image2.ImageExporter exporter = 
	     new oz.export.image2.ImageExporter( printJob.getGifOptions(), config, filePath, viewer, files );
		
		if ( exporter.exportTo( fileInfo.extension ) )
			return checkAndReport( 1, exportType );
		else
		{
    		checkAndReport( 0, exportType );
    		return false;
        }
    }	
	
    /**
     * Format 10. A reused task is given the TIFF options.
     */
    public boolean exportPng()
    {
    	int exportType = 10; 
   		ExportTarget fileInfo = createExportTarget( exportType );
        if ( fileInfo.isInvalid() )
		{
			return false;
		}

		if ( !checkExistingFile( fileInfo, exportType ) )
		{
			return false;
		}

	    String filePath = fileInfo.path;	    
	    
	    Task imp;
	    imp = registry.get( exportType );                       
        if ( imp == null )
        {        
    	    imp = ExportFactory.create( exportType, filePath, exportContext );
            registry.register( exportType, imp );
    	}
        else
        {
        	imp.apply( new ModelContext( printJob.getTiffOptions(), config ) );
    	}

	    if ( imp.run() )
	    {
	    	if ( !printJob.getExportOptions().isAppend() || ( printJob.getViewerOptions().isBatchMode() && viewer.actionHandler.state.counter.isNearEnd() ) )
	    		registry.releaseAt( exportType );
	    		
	        return checkAndReport( 1, exportType );
	    }
		else
		{
			checkAndReport( 0, exportType );
    		return false;
        }
    }
    
    /**
     * Format 22. A reused task is given the form-XML options.
     */
    public boolean exportNdl()
    {    	
    	int exportType = 22;
   		ExportTarget fileInfo = createExportTarget( exportType );
        if ( fileInfo.isInvalid() )
		{
			return false;
		}

		if ( !checkExistingFile( fileInfo, exportType ) )
		{
			return false;
		}

	    String filePath = fileInfo.path;	    
	    
	    Task imp;
	    imp = registry.get( exportType );                       
        if ( imp == null )
        {        
    	    imp = ExportFactory.create( exportType, filePath, exportContext );
            registry.register( exportType, imp );
    	}
        else
        {
        	imp.apply( new ModelContext( printJob.getEformXmlOptions(), config ) );
    	}

	    if ( imp.run() )
	    {
	    	if ( !printJob.getExportOptions().isAppend() || ( printJob.getViewerOptions().isBatchMode() && viewer.actionHandler.state.counter.isNearEnd() ) )
	    		registry.releaseAt( exportType );
	    		
	        return checkAndReport( 1, exportType );
	    }
		else
		{
			checkAndReport( 0, exportType );
    		return false;
        }
    }

    /**
     * Format 26. A cached task is run again without apply, so it keeps the settings it was created
     * with.
     */
    public boolean exportBundle()
    {
    	int exportType = 26; 
   		ExportTarget fileInfo = createExportTarget( exportType );
        if ( fileInfo.isInvalid() )
		{
			return false;
		}

		if ( !checkExistingFile( fileInfo, exportType ) )
		{
			return false;
		}

	    String filePath = fileInfo.path;
	    
	    Task imp;
	    imp = registry.get( exportType );                       
        if ( imp == null )
        {        
    	    imp = ExportFactory.create( exportType, filePath, exportContext );
            registry.register( exportType, imp );
    	}

	    if ( imp.run() )
	    {
	    	if ( !printJob.getExportOptions().isAppend() || ( printJob.getViewerOptions().isBatchMode() && viewer.actionHandler.state.counter.isNearEnd() ) )
	    		registry.releaseAt( exportType );
	    		
	        return checkAndReport( 1, exportType );
	    }
		else
		{
   			checkAndReport( 0, exportType );
    		return false;
        }
    }

    /**
     * Format 30 is written directly by a braille exporter, with no cached task.
     */
    public boolean exportBrl()
    {       
    	int exportType = 30; 
   		ExportTarget fileInfo = createExportTarget( exportType );
        if ( fileInfo.isInvalid() )
		{
			return false;
		}

		if ( !checkExistingFile( fileInfo, exportType ) )
		{
			return false;
		}
	    String filePath = fileInfo.path;
	    
        BrailleExporter exporter = 
     	   new BrailleExporter( printJob.getBrlOptions(), config, filePath, "BRL", viewer, files );
        
        if ( exporter.exportBraille() )
        	return checkAndReport( 1, exportType );
        else
    	{
    		checkAndReport( 0, exportType );
    		return false;
        }
    }

    public boolean exportDocument()
    {
        return exportDocument( true );
    }

	/**
	 * Format 11. The document session is flushed before and after the run so the task sees current
	 * data. With showDialog false nothing is reported, which exportByType relies on.
	 */
	public boolean exportDocument( boolean showDialog )
	{
		// Read before target and overwrite checks so a reused task gets the current document
		// options.
		OzdSettings fileSettings = printJob.getOzdOptions();
		int exportType = 11; 
		
		ExportTarget file = createExportTarget( exportType );
		if ( file.isInvalid() )
		{
			return false;
		}

		if ( !checkExistingFile( file, exportType ) )
		{
			return false;
		}

		String filePath = file.path;

		try
		{
			if ( document != null )
				document.getSession().flush();

		    Task imp = registry.get( exportType );
		    if ( imp == null )
        	{
		    	imp = ExportFactory.create( exportType, filePath, exportContext );
        		registry.register( exportType, imp );
			}
			else
			{
				imp.apply( new DocumentSpec( config, fileSettings, document, printJob.getExportOptions() ) );
			}
			if ( !imp.run() )
			{
				if ( showDialog )
                {
                    checkAndReport( 0, exportType );
                }
    			return false;
			}
			
			if ( document != null )
				document.getSession().flush();
		
			// The file is recorded and the task released only when the export is not appending,
			// or the batch has finished. Otherwise the same task keeps writing to one file.
			if ( !printJob.getExportOptions().isAppend() || viewer.actionHandler.state.counter.isNearEnd() )
			{
				files.append( filePath );
				registry.releaseAt( exportType );
			}
			if ( showDialog )
            {
			    checkAndReport( 1, exportType );
            }
            return true;
		}
		catch( Throwable exception )
		{
			// ExportCanceledException is rethrown so cancellation stops the whole export. Any other error
			// is reported and the cached task discarded, so the next call builds a fresh one.
			if( exception instanceof ExportCanceledException )
				throw exception;
			if ( showDialog )
            {
                checkAndReport( 0, exportType );
            }
			ErrorReporter.report( 1020090000, 1020090009, ErrorReporter.describe( exception ) );
			
			registry.remove( exportType );
			
			return false;
		}
    }

    /**
     * Format 13. When the renderer has no report, a failure is reported before any path or
     * overwrite check is made.
     */
    public boolean exportHdm()
    {
        String typeName = "HDM";
        app.client.shape.ShapeState report = config.getReport();
        if ( report == null )
        {
            checkAndReport( 0, 13 );
            return false;
        }
		ExportTarget file = createExportTarget( 13 );
		if ( file.isInvalid() )
	    {
			return false;
	    }

		if ( !checkExistingFile( file, 13 ) )
		{
			return false;
		}
		
	    String filePath = file.path;
	    // The exporter works on the report object and the files list, not on the renderer, and its
	    // owner is the viewer.
	    ReportExporter exporter = new ReportExporter( printJob.getHdmOptions(), filePath, typeName, report, files );
	    exporter.setOwner( viewer );
	    if ( exporter.export() )
	    {
	    	return checkAndReport( 1, 13 );
	    }
		else
        {
	    	checkAndReport( 0, 13 );
    		return false;
        }
    }
       
    public boolean exportHtml( boolean isZip )
    {           	
   		// Code 15 for a zip and 14 otherwise selects the cached task. The result is always
   		// reported under 14.
   		int exportType = isZip ? 15 : 14;
    	
   		ExportTarget fileInfo = createExportTarget( exportType );
        if ( fileInfo.isInvalid() )
		{
			return false;
		}

		if ( !checkExistingFile( fileInfo, exportType ) )
		{
			return false;
		}

	    String filePath = fileInfo.path;
	    
	    Task imp;
	    imp = registry.get( exportType );                       
        if ( imp == null )
        {        
    	    imp = ExportFactory.create( exportType, filePath, exportContext );
            registry.register( exportType, imp );
    	}
        else
        {
        	imp.apply( new ModelContext( printJob.getHmlOptions(), config ) );
    	}

	    if ( imp.run() )
	    {
	    	if ( !printJob.getExportOptions().isAppend() || ( printJob.getViewerOptions().isBatchMode() && viewer.actionHandler.state.counter.isNearEnd() ) )
	    		registry.releaseAt( exportType );
	    		
	        return checkAndReport( 1, 14 );
	    }
		else
		{
			checkAndReport( 0, 14 );
    		return false;
        }
    }

	public boolean exportXlsx()
	{   	    	
   		// The path and overwrite checks use format 14, while the task, its release and the report
   		// use code 16 with the HWP options.
   		ExportTarget fileInfo = createExportTarget( 14 );
        if ( fileInfo.isInvalid() )
		{
			return false;
		}

		if ( !checkExistingFile( fileInfo, 14 ) )
		{
			return false;
		}

	    String filePath = fileInfo.path;
	    
	    Task imp;
	    imp = registry.get( 16 );                       
        if ( imp == null )
        {        
    	    imp = ExportFactory.create( 16, filePath, exportContext );
            registry.register( 16, imp );
    	}
        else
        {
        	imp.apply( new ModelContext( printJob.getHwpOptions(), config ) );
    	}

	    if ( imp.run() )
	    {
	    	if ( !printJob.getExportOptions().isAppend() || ( printJob.getViewerOptions().isBatchMode() && viewer.actionHandler.state.counter.isNearEnd() ) )
	    		registry.releaseAt( 16 );
	    		
	        return checkAndReport( 1, 16 );
	    }
		else
		{
			checkAndReport( 0, 16 );
    		return false;
        }    	
	}    
	
	public boolean exportOxml()
	{
   		// Format 32. A reused task is given the HWPX options.
   		ExportTarget fileInfo = createExportTarget( 32 );
        if ( fileInfo.isInvalid() )
		{
			return false;
		}

		if ( !checkExistingFile( fileInfo, 32 ) )
		{
			return false;
		}

	    String filePath = fileInfo.path;
	    
	    Task imp;
	    imp = registry.get( 32 );                    
        if ( imp == null )
        {        
    	    imp = ExportFactory.create( 32, filePath, exportContext );
            registry.register( 32, imp );
    	}
        else
        {
        	imp.apply( new ModelContext( printJob.getHwpxOptions(), config ) );
    	}

	    if ( imp.run() )
	    {
	    	if ( !printJob.getExportOptions().isAppend() || ( printJob.getViewerOptions().isBatchMode() && viewer.actionHandler.state.counter.isNearEnd() ) )
	    		registry.releaseAt( 32 );
	    		
	        return checkAndReport( 1, 32 );
	    }
		else
		{
			checkAndReport( 0, 32 );
    		return false;
        }   
	}

	public boolean exportShapeFlag()
	{
   		// Format 33. A reused task is given the ODT options.
   		ExportTarget fileInfo = createExportTarget( 33 );
        if ( fileInfo.isInvalid() )
		{
			return false;
		}

		if ( !checkExistingFile( fileInfo, 33 ) )
		{
			return false;
		}

	    String filePath = fileInfo.path;
	    
	    Task imp;
	    imp = registry.get( 33 );
        if ( imp == null )
        {        
    	    imp = ExportFactory.create( 33, filePath, exportContext );
            registry.register( 33, imp );
        }
        else
        {
        	imp.apply( new ModelContext( printJob.getOdtOptions(), config ) );
    	}

	    if ( imp.run() )
	    {
	    	if ( !printJob.getExportOptions().isAppend() || ( printJob.getViewerOptions().isBatchMode() && viewer.actionHandler.state.counter.isNearEnd() ) )
	    		registry.releaseAt( 33 );
	    		
	        return checkAndReport( 1, 33 );
	    }
		else
		{
			checkAndReport( 0, 33 );
    		return false;
        }
	}

	public boolean exportDfino()
	{
   		// Format 19. A reused task is given the MHT options.
   		ExportTarget fileInfo = createExportTarget( 19 );
        if ( fileInfo.isInvalid() )
		{
			return false;
		}

		if ( !checkExistingFile( fileInfo, 19 ) )
		{
			return false;
		}

	    String filePath = fileInfo.path;
	    
	    Task imp;
	    imp = registry.get( 19 );
        if ( imp == null )
        {        
    	    imp = ExportFactory.create( 19, filePath, exportContext );
            registry.register( 19, imp );
        }
        else
        {
        	imp.apply( new ModelContext( printJob.getMhtOptions(), config ) );
    	}

	    if ( imp.run() )
	    {
	    	if ( !printJob.getExportOptions().isAppend() || ( printJob.getViewerOptions().isBatchMode() && viewer.actionHandler.state.counter.isNearEnd() ) )
	    		registry.releaseAt( 19 );
	    		
	        return checkAndReport( 1, 19 );
	    }
		else
		{
			checkAndReport( 0, 19 );
    		return false;
        }
	}	

    public void setEnabled( boolean value )
    {
    	enabled = value;
    }
	
    public boolean exportHsg()
    {       
    	int exportType = 28; 
   		// The path and overwrite checks use format 22, while the task and the report use code 28
   		// with the component info options.
   		ExportTarget fileInfo = createExportTarget( 22 );
        if ( fileInfo.isInvalid() )
		{
			return false;
		}

		if ( !checkExistingFile( fileInfo, 22 ) )
		{
			return false;
		}

	    String filePath = fileInfo.path;
	    
	    Task imp;
	    imp = registry.get( exportType );                       
        if ( imp == null )
        {        
    	    imp = ExportFactory.create( exportType, filePath, exportContext );
            registry.register( exportType, imp );
	    }
        else
        {
        	imp.apply( new ModelContext( printJob.getComponentInfoOptions(), config ) );
    	}

	    if ( imp.run() )
	    {
	    	if ( !printJob.getExportOptions().isAppend() || ( printJob.getViewerOptions().isBatchMode() && viewer.actionHandler.state.counter.isNearEnd() ) )
	    		registry.releaseAt( exportType );
	    		
	        return checkAndReport( 1, exportType );
	    }
		else
		{
			checkAndReport( 0, exportType );
    		return false;
        }    	
    }

    /**
     * Loads the report again from a copy of the options, hidden, in silent export mode with
     * printing enabled and no interaction. The caller's options stay untouched, and any failure is
     * rethrown as a BarcodeException.
     */
    public void runSilentPrint( oz.viewer.settings2.ViewerContext options, boolean modal )
    {
        oz.viewer.settings2.ViewerContext copy = new oz.viewer.settings2.ViewerContext();
        options.copyTo( copy );
        copy.getViewerOptions().setHidden( true );
        copy.getViewerOptions().setMode( "export" );
        copy.getExportOptions().setMode( "silent" );
        copy.getExportOptions().setInteractive( false );
        copy.getExportOptions().setPrintEnabled( true );
        copy.getViewerOptions().setDirectory( viewer.getAppModel().getWorkDirectory() );
        try
        {
            viewer.loadPageInternal( copy, true, modal );
        }
        catch ( Throwable e )
        {
            throw new BarcodeException( e );
        }
    }

    public void runSilentSave( oz.viewer.settings2.ViewerContext options, boolean modal )
    {
        oz.viewer.settings2.ViewerContext copy = new oz.viewer.settings2.ViewerContext();
        options.copyTo( copy );
        // Differs from runSilentPrint only in showing the viewer and enabling save instead of
        // print.
        copy.getViewerOptions().setHidden( false );
        copy.getViewerOptions().setMode( "export" );
        copy.getExportOptions().setMode( "silent" );
        copy.getExportOptions().setInteractive( false );
        copy.getExportOptions().setSaveEnabled( true );
        copy.getViewerOptions().setDirectory( viewer.getAppModel().getWorkDirectory() );
        try
        {
            viewer.loadPageInternal( copy, true, modal );
        }
        catch ( Throwable e )
        {
            throw new BarcodeException( e );
        }
    }
    	
    /** exports every linked report of options one by one through a silent save of a copy (no export() settings pass) */
    public void exportAll( oz.viewer.settings2.ViewerContext options, boolean modal )
    {
        // Does the same as exportMerged: both delegate to runSilentSave with the same arguments.
        runSilentSave( options, modal );
    }

    /** exports the linked reports of options merged into one output (their isMergeExport is set) through a silent save of a copy */
    public void exportMerged( oz.viewer.settings2.ViewerContext options, boolean modal )
    {
        runSilentSave( options, modal );
    }

    public boolean canExport()
    {
    	return true;
    }

    // Builds the output path for the given export type and fixes its extension.
    /** The output file of the format whose task is still registered (format 11 writes its document on release). */
    static ValueList getValueAt( ExportController owner, int format )
    {
    	// The call also rewrites owner.outputPath, and it appends an extension when one is
    	// missing.
    	ExportTarget target = owner.createExportTarget( format );
    	return new ValueList( target == null ? null : target.path );
    }

    /**
     * Looks up the extension for the code, fixes or appends it on outputPath, and stores the
     * result back in outputPath. modified reports whether an extension was appended.
     */
    private ExportTarget createExportTarget( int eType ) 
    {
    	String type = (String) ExportOptions.FORMAT_EXTENSIONS.get( eType );
    	String filePath = outputPath;
    	boolean modified = false;
    	// The dot is located before any report name is appended, so auto-naming does not change
    	// which extension is examined.
    	int dotPosition = filePath.lastIndexOf( '.' );
    	if ( OZ.compareIgnoreCase( type, "hdm" ) == 0 )
    	{
            if ( OZ.compareIgnoreCase( type, "brl" ) == 0 )
                type = "brl";
            else
            {
                // For the hdm code the extension comes from the path when it has a dot, or else
                // from the HDM options. Anything outside txt, csv, xla, xls, xlsx and xml, or an
                // empty value, becomes txt.
                if ( dotPosition == -1 )
                    type = printJob.getHdmOptions().getExtension();
                else 
                    type = OZ.substringFrom( filePath, dotPosition + 1 );

                if ( type.length() < 1 ) 
                    type = "txt";
                else if ( ( type.compareToIgnoreCase( "txt" ) != 0 ) &&
                          ( type.compareToIgnoreCase( "csv" ) != 0 ) &&
                          ( type.compareToIgnoreCase( "xla" ) != 0 ) &&
                          ( type.compareToIgnoreCase( "xls" ) != 0 ) &&
                          ( type.compareToIgnoreCase( "xlsx" ) != 0 ) &&
                          ( type.compareToIgnoreCase( "xml" ) != 0 ) )
                {
                    type = "txt";    
                }
            }
    	}
    	else
        {
    	    // With auto naming and no file name given, the report name is appended to the folder
    	    // path.
    	    if ( printJob.getExportOptions().isAutoFileName() && printJob.getExportOptions().getFileName().length() == 0 )
    		    filePath += printJob.getReportName();
        }
    	if ( dotPosition != -1 )
    	{ 
    		String targetType = OZ.substringFrom( filePath, dotPosition + 1 );
    		// A differing existing extension is kept only for bmp, jpg, jpeg, html and htm.
    		// Otherwise the code's extension is appended, so "r.txt" exported as PDF becomes
    		// "r.txt.pdf".
    		if ( type.compareToIgnoreCase( targetType ) != 0 )
    		{
    			if ( targetType.compareToIgnoreCase( "bmp" ) == 0 ||
    				 targetType.compareToIgnoreCase( "jpg" ) == 0 ||
    				 targetType.compareToIgnoreCase( "jpeg" ) == 0 ||
    				 targetType.compareToIgnoreCase( "html" ) == 0 ||
    				 targetType.compareToIgnoreCase( "htm" ) == 0 )
				{
    				type = targetType;
				}
    			else
    			{
    				filePath = filePath + ".";
    				filePath = filePath + type;
    				modified = true;
    			}
			}
            else
                type = targetType;
		}
    	else
    	{ 
            // Without a dot the extension is always appended. For example, "C:\out\r" becomes
            // "C:\out\r.pdf".
            filePath = filePath + ".";
            filePath = filePath + type;
            modified = true;
		}
        outputPath = filePath;

        // Libraries that encrypt files on disk expect them in the working directory
        if ( !OZReportAPI.isMemFileAPI() )
        {
	        String extPath = document.getOptions().getExportOptions().getLibraryPath();	        
	        if ( !OZ.isEmpty( extPath ) )
	        {
	        	// When the export library offers OZ_MakeEncFiles, the returned path moves to the
	        	// working directory and keeps the file name with its leading separator. outputPath
	        	// keeps the original folder.
	        	Class encClass = OZ.loadClass( extPath );
	        	if ( encClass != null )
	        	{
	        		Method method;
	        		try
		        	{
		        		method = encClass.getMethod( "OZ_MakeEncFiles",
		        			String.class, int.class, String[].class, String.class, String.class );
		        	}
		        	catch ( Exception e )
		        	{
		        		method = null;
		        	}
		        	if ( method != null )
		        	{
		        		int funcPos = filePath.lastIndexOf( "\\" );
		        		if ( funcPos == -1 )
		        			funcPos = filePath.lastIndexOf( "/" );
		        		String pathName = filePath.substring( funcPos );
		        		filePath = viewer.getAppModel().getWorkDirectory() + pathName;
		        	}
	        	}
	        }
        }
        
        return new ExportTarget( filePath, type, modified );
    }
    
    /**
     * Returns true without prompting when skipChecks is set, when overwrite messages are off, or
     * when no plain file exists at outputPath. The check looks at outputPath, not at the target's
     * path.
     */
    private boolean checkExistingFile( ExportTarget fileInfo, int eType ) 
    {
    	if ( skipChecks )
    		return true;
    	
        if ( !printJob.getExportOptions().isShowOverwriteMessage() )
            return true;
        
    	File file = new File( outputPath );
    	if ( file.exists() && !file.isDirectory() )
    	{
        	OverwriteDialog expDlg = new OverwriteDialog( viewer );
        	expDlg.setPath( outputPath );
        	
        	// Result 0 accepts the dialog's path. It is split at the last separator into folder
        	// and page name in the format's settings. Any other result marks the export invalid
        	// and reports failure.
        	if ( expDlg.showModal() == 0 )
        	{
            	outputPath = expDlg.path;
            	int index = outputPath.lastIndexOf( File.separatorChar );
            	FileSettings fileSettings = MenuLookup.lookup( printJob, eType );
            	if ( fileSettings != null )
            	{
            		fileSettings.setPageName( outputPath.substring( index + 1, outputPath.length() ) );
            		fileSettings.setFolder( outputPath.substring( 0, index + 1 ) );
            	}
            	return true;
        	}
        	
    		valid = false;
    		checkAndReport( 0, eType );
    		return false;
    	}
    	
    	return true;
    }
    
    /**
     * Zip exports of formats other than 11, 13 and 30 fall back to the zip path when the folder is
     * empty. The method reports and returns false when the path is invalid.
     */
    boolean checkPathValid( FileSettings fileSettings, int eType )
    {
        valid = false;
        String path = fileSettings.getFolder();
        String filePath = printJob.getExportOptions().isZip() ? printJob.getExportOptions().getZipPath() : "";

        if ( printJob.getExportOptions().isZip() && eType != 11 && eType != 13 && eType != 30 )
        {
            if( OZ.isEmpty( path ) && !OZ.isEmpty( filePath ) ) 
                path = filePath;

            fileSettings.setFolder( path );
        }

        // && binds tighter than ||. The check passes when a zip collector exists together with
        // either a saved stream table or a non-zip export. Failing that, the zip path, or the
        // folder when that is empty, must be a valid path.
        if( viewer.zipCollector != null && ( fileTable != null || !printJob.getExportOptions().isZip() ) || 
                 FileUtil.isValidPath( OZ.isEmpty( filePath ) ? path : filePath ) )
        {
            return true;
        }
        else
        {
            ErrorReporter.report( 1020090000, 1020090008, path );
            checkAndReport( 0, eType );
            valid = false;
            return false;
        }
    }
    
    /**
     * Auto naming skips the check. Otherwise a name that is empty or starts with a dot fails, as
     * does one that contains any character Windows reserves in file names.
     */
    boolean validateFileName( FileSettings fileSettings, int eType )
    {
        if ( printJob.getExportOptions().isAutoFileName() )
        {
            return true;
        }

        String path = fileSettings.getPageName();
        
        if ( printJob.getExportOptions().isZip() && eType != 11 && eType != 13 && eType != 30 )
        {
            // For a zip export with no page name, the zip file name is used without a
            // case-insensitive ".zip" ending. For example, "Bundle.ZIP" becomes "Bundle".
            String filePath = printJob.getExportOptions().getZipFileName();
            if( OZ.isEmpty( path ) && !OZ.isEmpty( filePath ) ) 
            {
                path = filePath;
                
                String extensions = ".zip";
                if ( path.length() >= extensions.length() &&
                     OZ.compareIgnoreCase( path.substring( path.length() - extensions.length(), 
                                                           path.length() ), extensions ) == 0 )
                {
                    path = path.substring( 0, path.length() - extensions.length() );
                }
                fileSettings.setPageName( path );
            }
        }
        
        boolean isInvalid = false;
        
        if ( path.length() == 0 || path.indexOf( '.' ) == 0 )
        {
            isInvalid = true;
            ErrorReporter.report( 1020090000, 1020090010 );
        }
        else
        {
            String reservedFileNameChars = "\\/:*?\"<>|";
            // The loop does not stop at the first match, so "a:b?c" reports two errors.
            for ( int i = reservedFileNameChars.length() - 1; i >= 0; i-- ) 
            {
                if ( path.indexOf( reservedFileNameChars.charAt( i ) ) >= 0 )
                {
                    isInvalid = true; 
                    ErrorReporter.report( 1020090000, 1020090013, path );
                }
            }
        }
        if ( isInvalid )
        {
            checkAndReport( 0, eType );
            valid = false;
            return false;
        }
        else
            return true;
    }
    
    // Applies the encryption library to a successful export when one is configured.
    private int checkOutputLimit( int resultCode, int eType )
    {
    	if ( resultCode == 0 )
    		return resultCode;
    	
   		boolean hasUrl;
    	// && binds tighter than ||. No library is in use when the export path is empty outside API
    	// mode, or when the server path is empty in API mode.
    	if ( OZ.isEmpty( document.getOptions().getExportOptions().getLibraryPath() ) && !SessionState.current().apiMode || 
    		 OZ.isEmpty( document.getOptions().getServerOptions().getLibraryPath() ) && SessionState.current().apiMode )
    		hasUrl = false;
    	else
    		hasUrl = true;
    	
    	if ( !hasUrl )
    		return resultCode;
    	
    	if ( !printJob.getExportOptions().isAppend() )
    	{
        	if ( !runLibraryExport( document, eType ) )
        	{
        		ErrorReporter.report( 1020090000, 1020090004 );
        		return 0;
        	}
    	}
    	else
    	{
    		lastIndex = eType;
    	}
    	
    	return resultCode;
    }
    
    /**
     * The format's result after any library pass is sent to the reporter together with outputPath
     * and the current files list. Any non-zero result counts as success.
     */
    public boolean checkAndReport( int resultCode, int eType ) 
    {
        int result = checkOutputLimit( resultCode, eType );
    	
        if ( reporter != null )
        	reporter.sendExportCommand( result, eType, outputPath, files );
        return result != 0;
    }
    
    /**
     * Refuses to send when the mail server, password or user name is empty, and each refusal
     * reports its own message and fires an empty mail event. Otherwise a MailSendTask sends the
     * files, behind a progress dialog or directly.
     */
    private void startExport( ObjectList filePath, oz.viewer.settings2.ViewerContext ozContext ) {
    	if( printJob == null ) printJob = ozContext;
    	MailSettings mail = printJob.getMailSettings();
        if ( mail.getServer().length() == 0 ) {
            reportError( "0", 1020280000, 1020280001, ErrorReporter.translate( "61154" ) );
            sendPlainMail( false );
            return;
        }
        if ( mail.getPassword().length() == 0 ) {
            reportError( "0", 1020280000, 1020280001, ErrorReporter.translate( "61155" ) );
            sendPlainMail( false );
            return;
        }
        if ( mail.getUsername().length() == 0 ) {
            reportError( "0", 1020280000, 1020280001, ErrorReporter.translate( "61156" ) );
            sendPlainMail( false );
            return;
        }
        
        // This local dialog is separate from the progressDialog field. It is chosen with the same
        // type and batch rules that runExport uses.
        ProgressDialog progressDialog = null;

        if ( !OZReportAPI.isAPI() )
        {
            int type = printJob.getExportOptions().getProgressType();
            if ( type == 1 && batchMode )
            {
                if ( viewer.getSettings().getViewerOptions().isShowProgress() )
                    progressDialog = new ProgressDialog( viewer );
            }
            else if ( type == 2 )
                progressDialog = new ProgressDialog( viewer );
        }
        
        MailSendTask mailTask = new MailSendTask( this, mail, progressDialog, filePath );
        
        if ( progressDialog != null )
        {
            progressDialog.setMessage( 0, Messages.getMessage( "61153" ) );
            progressDialog.setTotal( 3 );
            boolean silent = true;
            viewer.beginExport();
            progressDialog.showWithCallback( silent, mailTask );
        }
        else
        {
            viewer.beginExport();
            mailTask.runNow();
        }
    }

	/**
	 * Fires the mail event with only the result and empty fields.
	 */
	final void sendPlainMail( boolean ok )
	{
		sendMail( ok, null, null );
	}
 
    // Reports an error and forwards the result code to the command listener.
    void reportError( String id, int type, int nSegment, String message ) 
    {
    	// Only id "0" goes to the error reporter. Outside command mode nothing more happens.
    	if( id.compareTo( "0" ) == 0 )
    		ErrorReporter.report( type, nSegment, message );
    	
    	if( !printJob.getViewerOptions().isCommandMode() )
    		return;
    	
    	// Any application mode other than 2 calls "OZMailCommand" on the status model with the id,
    	// and mode 2 forwards it through ScriptBridge.
    	if( viewer.getAppModel().mode != 2 ) {
    		ObjectList params = new ObjectList( String.class );
    		params.append( id );
    		viewer.getStatusModel().call( "OZMailCommand", params );
    	} else
    		ScriptBridge.sendMailCommand( id );
    }
    
    /**
     * Mails the exported files. For zip exports the list is replaced by the archive names, which
     * are the keys of the zip groups. Nothing is sent when the list is empty, when silentOption is
     * 0 or not 1 or 2, or when an appending export has not reached the end of its batch.
     */
    public void exportSelected( ObjectList files, int silentOption, oz.viewer.settings2.ViewerContext ozContext ) {
    	
    	if( printJob.getExportOptions().isZip() ) {
    		files.clear();    		
    		StringMap fileTable = viewer.getZipGroups();
            for ( String file : (Set<String>) fileTable.keySet() )
            {
                if ( !OZ.isEmpty( file ) )
                    files.append( file );
            }
    	}

    	boolean immediatelySend = ozContext.getExportOptions().isAppend(); 

    	if ( files == null || files.getCount() <= 0 || 
    	     silentOption == 0 || 
    	     ( immediatelySend && !viewer.actionHandler.state.counter.isNearEnd() ) )
    		return;
    	
    	if ( silentOption != 1 && silentOption != 2 )
    		return;
    	
    	// The paths are copied so the mail task keeps its own list.
    	ObjectList filePath = new ObjectList( String.class );
    	int size = files.getCount();
    	for ( int i = 0; i < size; i++ )
    	{
    		filePath.append( (String) files.get( i ) );
        }
    	
    	MailSettings mail = ozContext.getMailSettings();
    	// An empty sender field is filled with the report name.
    	if ( mail.getSender().length() == 0 )
    		mail.setSender( ozContext.getReportName() );
    	
    	// Priority 2 sends without asking. Any other priority first shows the selection dialog,
    	// and only result 0 sends. viewer.dialog points at the dialog while it is open.
    	if( mail.getPriority() == 2 ) {
    		startExport( filePath, ozContext );
    	} else {
            if( progressDialog != null )
            	progressDialog.setVisible( false );
            
    		SelectionDialog dlg = new SelectionDialog( viewer );
            dlg.setup( mail, filePath );
            viewer.dialog = dlg;
            if ( dlg.showModal() == 0 ) {
            	viewer.dialog = null;
            	startExport( filePath, ozContext );
            } else {
            	viewer.dialog = null;
            }
    	}   
    }
    
    // Packs the exported files of each zip group into its archive.
    public void packZipFiles()
    {
    	if( !printJob.getExportOptions().isZip() ) return;
    	
    	StringMap zipGroups = viewer.getZipGroups();
    	// Under the memory-file API the table is the memory store. Otherwise it is the viewer's
    	// export streams, and the method does nothing when they are null.
    	Hashtable memTable = OZReportAPI.isMemFileAPI() ? getMemFiles() : viewer.getExportStreams(); 

        if ( zipGroups == null || memTable == null ) 
        	return;
        
        for ( String key : (Set<String>) zipGroups.keySet() )
        {
            ZipGroup group = (ZipGroup) zipGroups.get( key );
            if ( group == null ) continue;
            
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ZipOutputStream zos = new ZipOutputStream( baos );
            
            // Passwords are applied only when the text is non-empty.
            if ( !OZ.isNullOrEmptyText( group.getPassword() ) ) {
            	zos.setPassword( group.getPassword().getBytes() );
            }
            
            try {
            	ObjectList name = group.getSources();
            	ObjectList destPath = group.getFolders();
            	for( int j = 0; j < name.size(); j++ ) {
            		String sourceFile = OZ.replaceText( (String) name.get( j ), "\\", "/" );
            		String destDirectory = OZ.replaceText( (String) destPath.get( j ), "\\", "/" );
            		int pos = sourceFile.lastIndexOf( "/" );
            		String destFileName = pos > 0 ? sourceFile.substring( pos + 1 ) : sourceFile;

            		byte[] buffer = null;		            		
            		// A source is found under its slash-normalized path, or under its parent plus
            		// the group's folder plus its name. For example, "out/a.pdf" with folder
            		// "docs/" is looked up as "out/docs/a.pdf" and stored in the zip as
            		// "docs/a.pdf".
            		if ( memTable.containsKey( sourceFile ) )
            			buffer = (byte[]) memTable.remove( sourceFile );
            		else if ( !destDirectory.isEmpty() )
            		{
	            		String parent = pos > 0 ? sourceFile.substring( 0, pos + 1 ) : "";
						String destKey = parent + destDirectory + destFileName;
                        if ( memTable.containsKey( destKey ) )
                            buffer = (byte[]) memTable.remove( destKey );
                    }
            		
            		if ( buffer != null )
            		{
            			String entryName = destDirectory + destFileName;	            			
            			zos.putNextEntry( new ZipEntry( entryName ) );	            			
            			zos.write( buffer );
            		}
            	}	        	

		        zos.closeEntry();
		        zos.finish();
		        zos.close();
            }
            catch ( Exception e ) {
            	e.printStackTrace();
            }
            // Storage mode 2 takes the viewer's export streams as the destination when no table
            // was saved. A table wins over the memory store, and with neither the archive is
            // written through VirtualFileOutputStream at the key path.
            if ( printJob.getExportOptions().getStorageMode() == 2 && fileTable == null )
            {
            	fileTable = viewer.getExportStreams();
            }
            if ( fileTable != null )
            	fileTable.put( key, baos.toByteArray() );
            else if ( OZReportAPI.isMemFileAPI() )
            	memTable.put( key, baos.toByteArray() );
            else
            {
            	try
                {
	            	VirtualFileOutputStream fos = new VirtualFileOutputStream( key ); 	            	
	            	fos.write( baos.toByteArray(), 0, baos.size() );
	            	fos.close();
                }
            	catch ( Exception e )
            	{
            		throw new BarcodeException( e, "Couldn't create zip file: " + e.getMessage() );
            	}
            }
        }
    }
    
    /**
     * Zip only. The first call of a batch saves the viewer's streams in fileTable, clears them,
     * and makes sure a zip collector exists. Streams are created anew except for ozd and hdm
     * formats.
     */
    public void beginExport() {
    	if( !printJob.getExportOptions().isZip() ) return;
    	
    	if( !batchStarted ) {
    		fileTable = viewer.getExportStreams();

        	viewer.setExportStreams( (Hashtable) null );
        	
        	if ( viewer.zipCollector == null )
        		viewer.zipCollector = new ZipCollector();

        	if ( viewer.getExportStreams() == null &&
        	     OZ.compareIgnoreCase( printJob.getExportOptions().getFormat(), "ozd" ) != 0 && 
        	     OZ.compareIgnoreCase( printJob.getExportOptions().getFormat(), "hdm" ) != 0 )
        	{
                viewer.createExportStreams();
        	}
    		
        	// An appending export marks the batch as started, so the next calls leave the saved
        	// table alone.
        	if ( document.getOptions().getExportOptions().isAppend() )
        		batchStarted = true;
    	}
    }
    /**
     * Zip only. It restores the saved stream table when no batch is running or when the batch
     * counter is near its end, and it clears the batch flag.
     */
    public void endExport() {
    	if( !printJob.getExportOptions().isZip() ) return;
    	
    	if( !batchStarted || ( batchStarted && viewer.actionHandler.state.counter.isNearEnd() ) ) {
    		viewer.clearExportStreams(); 			
            viewer.setExportStreams( fileTable );

            batchStarted = false;
    	}
    }

	public boolean isBusy() {
		return busy;
	}
}
