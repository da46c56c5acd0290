package oz.export.pdf;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import app.core.OZ;
import app.core.ObjectList;
import app.core.IntPoint;
import app.core.SessionState;
import app.core.StringMap;
import oz.client.canvas.PageRenderer;
import app.client.shape.ReportPage;
import oz.export.PageSelection;
import oz.export.error.ReportErrorHandler;
import oz.util.ImageFileWriter;
import oz.viewer.controller.ReportController;
import oz.viewer.error.ErrorReporter;
import oz.viewer.error.ReportableException;
import oz.viewer.layout.PageManager;
import oz.viewer.settings2.JpegSettings;

/**
	Handles image export of a report.
<p>
	This class handles export of a report to image files, one per page. The
	individual pages of the report are exported as bitmaps. The size of the
	export can be controlled as a percentage of the size of a printed page;
	changing the size changes the DPI of the bitmap.
*/
public class ImageExporter extends ReportErrorHandler
{
	/**
	 * Exports each selected report page to its own image file; the size percentage scales both the
	 * pixel size and the DPI written to the file.
	 */
	private final JpegSettings exportSettings;
	private final PageManager pageManager;

	/**
		Controller used to get export streams.
	*/
	private final ReportController display;

	/**
		List to receive names of exported files.
	*/
	private final ObjectList outputFiles;

	/**
		Directory prefix for the file names we write.
	*/
	private String directoryPrefix;

	/**
		Base name for the file names we write.
	*/
	private String fileName;


/**
	Creates an export object for a report.

	@param	exportSettings	Export settings for the image export.
*/
public ImageExporter(JpegSettings exportSettings, PageManager pageManager, String outputPath,
ReportController top, ObjectList exportedFiles)
{
	this.exportSettings = exportSettings;
	this.pageManager = pageManager;

	//Get directory and file name.
	outputPath = OZ.normalizePath(OZ.expandPath(outputPath)).replace('\\', '/');
	// Drops the extension; the check is > 0, so a name that only starts with a dot keeps its text.
	if (outputPath.lastIndexOf('.') > 0) {
		outputPath = OZ.substring(outputPath, 0, outputPath.lastIndexOf('.'));
	}

	int pos = outputPath.lastIndexOf('/');
	// When there is no slash after position 0, directoryPrefix is empty and the whole path is the
	// file name.
	if (pos > 0) {
		directoryPrefix = OZ.substring(outputPath, 0, pos + 1);
	} else {
		directoryPrefix = "";
	}
	if (pos > 0) {
		fileName = OZ.substringFrom(outputPath, pos + 1);
	} else {
		fileName = outputPath;
	}

	//Set references.
	this.display = top;
	this.outputFiles = exportedFiles;
}


/**
	Exports the entire report to a set of bitmap images.
*/
public boolean exportAll(String extension)
{
	ReportPage page;
	String fileName;

	// Returns false when the report has no pages, so nothing is written.
	if (pageManager.countPages(false) < 1)
	{
		return false;
	}

	//Export all pages.
	page = null;
	fileName = "";
	
	StringMap nameMap = new StringMap();
	try {
		
		ObjectList temp = new ObjectList(String.class);
		PageSelection ds1 = new PageSelection(exportSettings.getOwner().getExportOptions(), pageManager, 256);
		ObjectList sel = ds1.getPages();
		ds1.fillNames(temp);
		if (sel == null) 
		{
			// When both bits of 0x402000 are set in the session mode flags, an empty selection
			// counts as success and no error is reported.
			if ((SessionState.current().exportMode & 0x402000) == 0x402000)
			{
				return true;
			}
			ErrorReporter.reportCode(1020040000, 1020220001);
			return false;
		}
		int count = sel.length();
		for (int i = 0; i < count; i++) 
		{
			//Get next page.
			page = pageManager.getPageFor((IntPoint) sel.elementAt(i), false);
			if (page == null)
			{
				continue;
			}
			page.refreshIfNeeded();

			//Assign file names.  Project page file name overrides generated
			//page file name.
			String pageName = page.buildExportName(256, this.fileName, "");
			// A page-specific export name replaces the base name; when it equals the base name,
			// every page after the first gets its generated suffix from temp to keep names apart.
			if (!OZ.isEmpty(pageName) && !pageName.equals(this.fileName))
			{
				fileName = page.uniqueFileName(pageName, nameMap, directoryPrefix, 256);
				fileName = this.directoryPrefix + fileName +
					"." + extension;
			}
			else if (pageName.equals(this.fileName))
			{
				// The first page keeps the bare base name, and makeUniqueName still resolves
				// collisions against nameMap.
				if (i != 0)
				{
					pageName += (String) temp.elementAt(i);
				}
				fileName = page.uniqueFileName(pageName, nameMap, directoryPrefix, 256);
				fileName = this.directoryPrefix + fileName +
					"." + extension;
			}

			exportPage(page, fileName, extension, this.outputFiles);
		}
		sel.removeAll();
	}
	catch (Throwable throwable){
		handle(throwable, page);
		return false;
	}
	return true;
}


/**
	Exports a single page of the report to a bitmap image.

	@param	page    Page to be exported.
	@param	path		Path of the image file to be written.
	@param	extension	Extension to be used for the image file name.
*/
private void exportPage(ReportPage page, String path, String extension, ObjectList exportedFiles)
{
	int dpi;

	BufferedImage myImage = null;
	Graphics2D g2d = null;

	//Get number of DPI for screen resolution.
	dpi = display.getCurrentPage().getLayer().screenDpi;

	//Get size of page in pixels based on DPI.
	double width = page.getLayout().getPositionCopy().width * dpi / 72.0; //Page width.
	double height = page.getLayout().getPositionCopy().height * dpi / 72.0; //Page height.

	//Adjust DPI for percentage scaling.
	float scale = exportSettings.getSize() / 100f; //Percentage scale.
	// Percentage scaling also scales the stored DPI; for example 96 dpi at 50% gives 48 dpi and
	// half the pixels.
	int adjustedDPI = OZ.round(dpi * scale);

	//Create the image to draw the page on.
	try
	{
		myImage = new BufferedImage((int)OZ.ceil(width * scale), (int)OZ.ceil(height * scale),
			BufferedImage.TYPE_INT_RGB);
		g2d = myImage.createGraphics();
	}
	catch(Throwable ex){
		throw new ReportableException( ErrorReporter.describeChain(ex));
	}

	// White background.
	g2d.setColor( Color.white );
	g2d.fillRect( 0, 0, 
			(int)OZ.ceil(width*scale),
			(int)OZ.ceil(height*scale) );

	
	boolean antiAlias = page.document.getViewer().getOptions().getFormInputSettings().isAntialiased();
	boolean painterAlias = page.document.isWrapText();

	PageRenderer painter = new PageRenderer (
			g2d, 
			page.document.settings.properties,
			false, 
			page.document.settings.getLayoutMode(),
			page.document.settings.styleMask,
			page.document.settings.getRowHeight(),
			dpi,
			scale,
			null, 
			3 );
				
	painter.setSmoothing(antiAlias);
	painter.setAntialias(painterAlias);
		
	try
	{
		page.drawItems( 
			page.document.getPageCountRaw(),
			painter,                                
			page,                                   
			4 
			);

	}
	catch ( ReportableException ex ){
		// Rendering errors do not stop the export.
	}
	
	// Only jpg, jpeg (ignoring case) and exactly "bmp" are written; other extensions produce no
	// file, and the painter and graphics are not disposed in that case.
	if (extension.compareToIgnoreCase("jpg") == 0 || extension.compareToIgnoreCase("jpeg") == 0)
	{
		try{
			ImageFileWriter.saveJpeg(path, display.getExportStreams(), myImage,
					exportSettings.getOpacity(), adjustedDPI);
		}
		catch (Throwable th){
			ErrorReporter.reportCodeDetail(1020090000,
					1020090003,
					ErrorReporter.describeChain(th));
			return;
		}
		finally{
			painter.dispose();
			g2d.dispose();
		}
		// The path is added to the output list only when the write succeeded.
		exportedFiles.addElement(path);
	}
	else if (extension.equals("bmp"))
	{
		try{
			createBmpExporter().write (myImage, path, display.getExportStreams());
		}
		catch (Throwable th){
			ErrorReporter.reportCodeDetail(1020090000,
					1020090003,
					ErrorReporter.describeChain(th));
			return;
		}
		finally{
			painter.dispose();
			g2d.dispose();
		}
		exportedFiles.addElement(path);
	}
}

/**
 * The system property oz.bmp.exporter, when set and not empty, names a class to load reflectively;
 * otherwise the built-in writer is used.
 */
public static BmpWriter createBmpExporter()
	throws ClassNotFoundException, IllegalAccessException, InstantiationException
{
	String className = System.getProperty("oz.bmp.exporter");
	if ((className == null) || (className.length() < 1))
	{
		return new BmpWriter();
	}
	return new ReflectiveBmpWriter(className);
}


}
