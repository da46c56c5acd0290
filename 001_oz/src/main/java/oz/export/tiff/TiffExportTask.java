package oz.export.tiff;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;

import app.core.BarcodeException;
import common.io.vfs.VirtualFile;
import app.core.Disposable;
import app.core.IntPoint;
import app.core.MutableBoolean;
import app.core.OZ;
import app.core.ObjectList;
import app.core.SessionState;
import app.core.StringMap;
import oz.client.canvas.PageRenderer;
import app.client.shape.ReportPage;
import oz.export.PageSelection;
import oz.export.error.ReportErrorHandler;
import oz.viewer.controller.ReportController;
import oz.viewer.error.ErrorReporter;
import oz.viewer.error.ReportableException;
import oz.viewer.layout.PageManager;
import oz.viewer.settings2.ImageSettings;

/**
 * Image exporter task for TIFF images.
 */
public class TiffExportTask extends ReportErrorHandler implements Disposable
{
 private TiffWriter tiffWriter=null;
 
 /**
  * Constructor.
  * @param settings The exporter settings.
  * @param window The pages manager.
  * @param pageName The output file path.
  * @param layoutController The layout controller.
  * @param fileNames List receiving the names of the written files.
  */
 public TiffExportTask(ImageSettings settings, PageManager window,
  String pageName, ReportController layoutController, ObjectList fileNames)
 {
  this.settings=settings;
  this.window=window;
  
  outputPath=pageName;
  options=layoutController;
  this.fileNames=fileNames;
  
  outputPath=outputPath.trim();
  outputPath=OZ.replaceChars(outputPath,'\\','/');
  
  String s="";
  int i=outputPath.lastIndexOf('.');
  // A dot at index 0 counts as no extension, so ".tif" gives the default "tif" and keeps the full
  // name.
  if(i>0)
  {
   s=OZ.right(outputPath,outputPath.length()-i-1);
   outputPath=OZ.safeSubstring(outputPath,0,i);
  }else
  {
   s="tif";
  }
  extension=s;
  
  s=outputPath;
  int j=s.lastIndexOf('/');
  // Without a '/' after index 0 the directory is empty and the whole name is the base name.
  if(j>0)
   directory=OZ.safeSubstring(s,0,j+1);
  else
   directory="";
  if(j>0)
   baseName=OZ.substringFrom(s,j+1);
  else
   baseName=s;

  multipage=settings.isSaveMultiPage();
 }// constructor

 
 /**
  * Disposal on collection still closes an open multipage writer if the owner never called dispose.
  */
 @Override
 protected void finalize() throws Throwable
 {
  dispose();
  super.finalize();
 }

 
 protected boolean disposed=false;
 private ImageSettings settings;
 private PageManager window;
 private String outputPath;
 private final String extension;
 private ReportController options;
 private ObjectList fileNames;
 private String directory;
 private String baseName;
 private int pageOffset=0;
 private final boolean multipage;
 
 /**
  * Dispose of this task.
  * In multipage mode this also closes the output writer.
  */
 public void dispose()
 {
  if(!disposed)
  {
   if(multipage)
   {
    // Errors are ignored here, including the one for a file with no pages.
    try{finishWriter(pageOffset);}catch(Throwable t){}
   }
   
   // References are dropped only after the writer has been finished.
   disposed=true;
   fileNames=null;
   options=null;
   window=null;
   settings=null;
   tiffWriter=null;
  }
 }// dispose

 
 /**
  * Close the TIFF writer and add the file to the list of files written.
  * An empty file is deleted instead.
  * @param pageOffset The offset representing the number of pages written.
  */
 private void finishWriter(int pageOffset)
 {
  try{
   tiffWriter.close();
   if(pageOffset==0)
   {
    // A file with no pages is deleted and then reported as an error, so it is never added to
    // fileNames.
    new VirtualFile(tiffWriter.fileName).delete();
    throw new Exception("multipage TIFF, no images!");
   }
   fileNames.add(tiffWriter.fileName);
  }catch(Exception e)
  {
   throw new BarcodeException(e);
  }
 }// finishWriter

 
 /**
  * Perform the task.
  * @return True if the task completed successfully; false if there was nothing to export or an error occurred.
  */
 public boolean export()
 {
  if(window.getRowCount(false)<1)
   return false;
  
  String outputPath="";
  ReportPage page=null; //current page that is being exported
  int pageIndex=0;
  int format=settings.getFormat();
  
  String prevName="";
  
  StringMap fileNameMap=new StringMap();//holds names for duplicate checks
  
  PageSelection pageSelection=new PageSelection(settings.getOwner().getExportOptions(), window, 0x400);
  ObjectList pages=pageSelection.getPages();
  if(pages==null)
  {
   // When both flags are set, an empty selection counts as success and nothing is reported.
   if((SessionState.current().exportMode &0x402000)==0x402000)
    return true;
   ErrorReporter.reportCode(1020040000, 1020220001);
   return false;
  }
  
  try{
   // Grayscale output takes the multi-file branch below even when multipage is off.
   if(!multipage && !settings.isGrayscale())
   {try{tiffWriter=TiffWriter.create();}catch(Exception e) {throw new BarcodeException(e);}
    ObjectList names=new ObjectList(String.class);
    pageSelection.fillNames(names);
    //write each page in its own file
    int pagesSize=pages.size();
    
    for(int pg=0;pg<pagesSize;pg++)
    {
     IntPoint pageID=(IntPoint)pages.get(pg);
     page=window.getPageFor(pageID,false);
     if(page!=null)
     {
      page.refreshIfNeeded();
      
      outputPath=page.buildExportName(0x400, baseName, "");
       if(OZ.isNullOrEmpty(outputPath) || outputPath.equals(baseName))
       {
        outputPath=baseName;
        {
         // The first page keeps the bare base name; later pages get the selection name for their
         // index added.
         if(pg!=0)
          outputPath+=(String)names.get(pg);
         
         outputPath=page.uniqueFileName(outputPath,fileNameMap,directory, 1024);
         outputPath=directory+outputPath+"."+extension;
        }
       }else
       {
        String origName=outputPath;
        outputPath=page.uniqueFileName(outputPath,fileNameMap,directory, 1024);
        outputPath=directory+outputPath+"."+extension;
       }
      
      writePage(page, outputPath, extension, fileNames, format);
     }
    }// for
    
    pages.clear();
    pages=null;
   }else
   {
    if(multipage)
     pageIndex=pageOffset;
    
    //write to single file or multiple multipage files
    int pagesSize=pages.size();
    int totPages=pagesSize;
    
    for(int pg=0;pg<pagesSize;pg++)
    {
     IntPoint pageID=(IntPoint)pages.get(pg);
     page=window.getPageFor(pageID,false);
     if(page!=null)
     {
      page.refreshIfNeeded();
      
      outputPath=page.buildExportName(0x400,baseName,prevName);
      // A new file starts when the page yields a name and either output is not multipage or no
      // writer exists yet; multipage keeps appending across export calls.
      if(!OZ.isNullOrEmpty(outputPath) && (!multipage || tiffWriter==null))
      {
       prevName=outputPath;
       
       // A nonzero index means the previous file holds pages, so it is closed before the next one
       // is opened.
       if(pageIndex!=0)
       {
        finishWriter(pageIndex);
        pageIndex=0;
       }
       
       this.pageOffset=0;
       
       outputPath=page.uniqueFileName(outputPath,fileNameMap,directory, 1024);
       this.outputPath=directory+outputPath+"."+extension;
       
       try{tiffWriter=TiffWriter.create();}catch(Exception e) {throw new BarcodeException(e);}
       tiffWriter.open(this.outputPath, options.getExportStreams());
      }
      
      BufferedImage image=renderPage(page, extension, format);
      tiffWriter.addPage(pageIndex++, image);
     }
    }// for page
    pages.clear();
    pages=null;
    // Multipage files stay open between calls; pageOffset carries the count forward, and dispose
    // closes the file.
    if(multipage)
     pageOffset+=totPages;
    else
     finishWriter(pageIndex);
   }
   return true;
   
  }catch(BarcodeException re)
  {
   // Any render failure removes every file already written by this task, not only the failing one.
   deleteFiles(pages);
   handle(re, page);
   return false;
  }
 }// export

 
 /**
  * Delete all image files specified for export by this task, and release the page list.
  */
 public void deleteFiles(ObjectList pages)
 {
  File f=null;

  if(pages!=null)
  {
   pages.clear();
   pages=null;
  }
  
  for(int i=0;i<fileNames.count();i++)
  {
   String s=(String)fileNames.get(i);
   f=new File(s);
   if(f.isFile())
    f.delete();
  }

  for(int i=0;i<options.entries.count();i++)
  {
   String s=(String)options.entries.get(i);
   f=new File(s);
   if(f.isFile())
    f.delete();
  }
 }// deleteFiles

 
 /**
  * Rotate an image by 90 degrees; the result has width and height swapped.
  */
 private BufferedImage rotate(BufferedImage bufimage,int i)
 {
  int image_width=bufimage.getWidth();
  int image_height=bufimage.getHeight();
  int newType=0;
  if(i==5)
   newType=BufferedImage.TYPE_INT_RGB;
  else
   newType=BufferedImage.TYPE_BYTE_BINARY;
  BufferedImage newimage=new BufferedImage(image_height, image_width, newType);
  
  double angle=Math.PI/2;
  AffineTransform rotateobject=new AffineTransform();
  
  // Moves the centre of the source onto the centre of the swapped target and turns it a quarter
  // turn clockwise.
  rotateobject.translate(0.5*image_height, 0.5*image_width);
  rotateobject.rotate(angle);
  rotateobject.translate(-0.5*image_width, -0.5*image_height);
  
  Graphics2D doublebuffer=newimage.createGraphics();
  doublebuffer.drawImage(bufimage, rotateobject, null);
  doublebuffer.dispose();
  
  return newimage;
 }// rotate

 
 /**
  * Render a page to TIFF format and write it to its own file.
  * @param page The page to render, containing image shapes.
  * @param outputPath The output path.
  * @param extension The file name extension.
  * @param fileNames List to populate with created file names.
  * @param format The default image format.
  */
 private void writePage(ReportPage page, String outputPath, String extension, ObjectList fileNames, int format)
 {
  BufferedImage image=null;
  
  try{
   String header=page.getHeaderText();
   int quality=settings.getQuality();
   if(header.length()>0)
   {
    // A page header "G3", "G4" or "JPG" overrides the format; with JPG, the left text sets the
    // quality.
    if(header.equalsIgnoreCase("G3"))
     format=3;
    else if(header.equalsIgnoreCase("G4"))
     format=4;
    else
    {
     if(header.equalsIgnoreCase("JPG"))
     {
      format=5;
      String s=page.getLeftText();
      if(!OZ.isNullOrEmpty(s))
       quality=OZ.parseIntLenient(s);
     }
    }
   }
   MutableBoolean rotate90=new MutableBoolean(false);
   image=renderImage(page, extension, format, rotate90);
   
   // A positive page index and page count replace the X and Y resolution; otherwise both use the
   // DPI value.
   tiffWriter.configure(format,
    settings.getPageIndex()>0?settings.getPageIndex():settings.getDpiValue(),
    settings.getPageCount()>0?settings.getPageCount():settings.getDpiValue(),
    quality);
   
   // Every format but JPEG is dithered to bilevel before any rotation.
   if(format!=5)
    image=tiffWriter.dither(image);
   if(rotate90.value)
    image=rotate(image,format);
  }catch(ReportableException re)
  {
   throw re;
  }catch(Throwable t)
  {ReportableException.printStackTrace_Debug(t);
   throw new ReportableException(t);
  }
 
  try{
   tiffWriter.writeImage(outputPath,options.getExportStreams(),image);
  }catch(Throwable t)
  {
   // A write failure is reported and the file is left off fileNames, while export goes on to later
   // pages.
   ErrorReporter.reportCodeDetail(1020090000, 1020090003, ErrorReporter.describeChain(t));
   return;
  }finally{
   if(image!=null)
    image=null;
  }

  fileNames.add(outputPath);
 }// writePage

 /**
  * Render a page to TIFF format and return the buffered image.
  * @param page The page to render, containing image shapes.
  * @param extension The file name extension.
  * @param format The default image format.
  */
 private BufferedImage renderPage(ReportPage page, String extension, int format)
 {
  BufferedImage image=null;
  
  
  try{
   String header=page.getHeaderText();
   int quality=settings.getQuality();
   if(header.length()>0)
   {
    if(header.equalsIgnoreCase("G3"))
     format=3;
    else if(header.equalsIgnoreCase("G4"))
     format=4;
    else
    {
     if(header.equalsIgnoreCase("JPG"))
     {
      format=5;
      String s=page.getLeftText();
      if(!OZ.isNullOrEmpty(s))
       quality=OZ.parseIntLenient(s);
     }
    }
   }
   MutableBoolean rotate90=new MutableBoolean(false);
   image=renderImage(page, extension, format, rotate90);
   
   tiffWriter.configure(format,
    settings.getPageIndex()>0?settings.getPageIndex():settings.getDpiValue(),
    settings.getPageCount()>0?settings.getPageCount():settings.getDpiValue(),
    quality);
   
   if(format!=5)
    image=tiffWriter.dither(image);
   if(rotate90.value)
    image=rotate(image,format);
   return image;
  }catch(ReportableException re)
  {
   throw re;
  }catch(Throwable t)
  {
   throw new ReportableException(t);
  }finally{
   if(image!=null)
    image=null;
  }
  
  
 }// renderPage

 
 /**
  * Draw a page into a new buffered image.
  * @param page The page to render, containing image shapes.
  * @param extension The file name extension.
  * @param format The image format.
  * @param rotate90 Set to true if the image has to be rotated to fit.
  */
 private BufferedImage renderImage(ReportPage page, String extension, int format,
  MutableBoolean rotate90)
 {
  int pageWidth;
  int pageHeight;
  double scaleFactor=settings.getResolution()/100F;
  int dpi=72;
  double scaledWidth=page.getLayout().getPositionCopy().width;
  double scaledHeight=page.getLayout().getPositionCopy().height;
  double leftOffset=0D;
  double bottomOffset=0D;
  
  if(2==settings.getScaleMode()) //native
  {
   String header=page.getFooterText();
   if(header.length()>0)
    dpi=OZ.parseIntLenient(header);
   else
    dpi=settings.getDpiValue();
   // In native mode the footer text gives the DPI; for example 612 points at 144 dpi gives 1224
   // pixels.
   pageWidth=(int)OZ.roundToLong(scaledWidth*dpi/72D);
   pageHeight=(int)OZ.roundToLong(scaledHeight*dpi/72D);
   scaleFactor=1D;
  }else if(1==settings.getScaleMode()) //fit
  {
   pageWidth=settings.getMaxWidth();
   pageHeight=settings.getMaxHeight();
   
   //fit image into required dimensions
   if(scaledHeight>scaledWidth)
   {
    // Rotates when the page and the target box differ in orientation, one portrait and the other
    // landscape.
    if(pageWidth>pageHeight)
     rotate90.value=true;
   }else if(scaledHeight<scaledWidth)
   {
    if(pageWidth<pageHeight)
     rotate90.value=true;
   }
   
   if(rotate90.value)
   {
    pageWidth=pageHeight;
    pageHeight=settings.getMaxWidth();
   }
   
   double xfactor=pageWidth/scaledWidth;
   double yfactor=pageHeight/scaledHeight;
   // Scales by the tighter axis and centres on the other; a 600x800 page in a 1000x800 box gives
   // factor 1.0 and a left offset of 200.
   if(xfactor>yfactor)
   {
    scaleFactor=yfactor;
    leftOffset=Math.abs((pageWidth-scaledWidth*scaleFactor)/2D);
   }else
   {
    scaleFactor=xfactor;
    bottomOffset=Math.abs((pageHeight-scaledHeight*scaleFactor)/2D);
   }
  }else
  {
   pageWidth=(int)OZ.roundToLong(scaledWidth*scaleFactor);
   pageHeight=(int)OZ.roundToLong(scaledHeight*scaleFactor);
  }
  
  BufferedImage image=new BufferedImage(pageWidth, pageHeight, BufferedImage.TYPE_INT_RGB);
  
  boolean allImages=page.document.getViewer().peekPendingResult().getExportOptions().getDoNotExportAtInvalidImage().equals("all");
  boolean printBorder=settings.isShowborder();
  
  PageRenderer backgroundPageRenderer=new PageRenderer((Graphics2D)image.getGraphics(), page.document.settings.properties, false, page.document.settings.getLayoutMode(), page.document.settings.styleMask, page.document.settings.getRowHeight());
  backgroundPageRenderer.setAllImages(allImages);
  backgroundPageRenderer.setPrintBorder(printBorder);
  
  // The white fill is drawn first so that areas the page does not paint stay white.
  backgroundPageRenderer.fillRect(0D,0D,pageWidth,pageHeight,
   OZ.rgb(255, 255, 255));

  PageRenderer pageRenderer=new PageRenderer((Graphics2D)image.getGraphics(), page.document.settings.properties, false, page.document.settings.getLayoutMode(), page.document.settings.styleMask, page.document.settings.getRowHeight(),
   dpi, scaleFactor, null, 3);
  pageRenderer.setAllImages(allImages);
  pageRenderer.setPrintBorder(printBorder);
  pageRenderer.setRenderMode(settings.getRenderMode());
  
  pageRenderer.setOffsetX(leftOffset);
  pageRenderer.setOffsetY(bottomOffset);
  
  try{
   page.drawItems(page.document.getPageCountRaw(),pageRenderer,page,1);
   
  }catch(Throwable t)
  {
   // The renderers are disposed only on failure; the success path returns without disposing them.
   pageRenderer.dispose();
   backgroundPageRenderer.dispose();
   throw new ReportableException(t);
  }
  
  return image;
 }// renderImage

 
 /**
  * Update the page and settings after construction.
  */
 public void updateSources(ImageSettings settings, PageManager manager)
 {
  this.settings=settings;
  this.window=manager;
 }// updateSources

 
 /**
  * Report any exception.
  */
 @Override
 protected boolean shouldReport()
 {
  return true;
 }// shouldReport

 
 /**
  * Print the stack trace in debug mode, then report the error.
  */
 @Override
 protected void reportError(Throwable t)
 {
  BarcodeException.printStackTrace_Debug(t);
  super.reportError(t);
 }// reportError

}// class TiffExportTask
