package oz.export.tiff;

import common.io.vfs.VirtualFileOutputStream;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.imageio.ImageIO;

import oz.viewer.error.ReportableException;

/**
 * Uses reflection to call an external TIFF writer class.
 */
class ReflectiveTiffWriter extends TiffWriter
{
 Method startMethod;
 Method addPageMethod;
 Method endMethod;
 Method configureMethod;
 Object target;
 private OutputStream output;
 public String fileName2;
 
 /**
  * Constructor.
  * The class name comes from the system property oz.tiff.exporter.
  */
 protected ReflectiveTiffWriter(String s) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException
 {
  Class c=Class.forName(s);
  startMethod=c.getMethod("start",new Class[]{OutputStream.class});
  addPageMethod=c.getMethod("addpage",new Class[]{Integer.TYPE,BufferedImage.class});
  endMethod=c.getMethod("end",new Class[]{});
  // configure is optional on the external class, so a missing method leaves configureMethod null
  // instead of failing construction.
  try{configureMethod=c.getMethod("configure",new Class[]{Integer.TYPE,Integer.TYPE});}catch(NoSuchMethodException nse){}
  // The external class needs a public no-argument constructor; start, addpage and end are then
  // invoked on this one instance.
  target=c.newInstance();
 }

 
 /**
  * Write a TIFF, i.e., a single page.
  */
 @Override
 public void writeImage(String filename, Hashtable options, BufferedImage image)
 {
  try{
   //create the output stream
   OutputStream tiffOut=null;
   try{
    tiffOut=new VirtualFileOutputStream(filename, options);
    
    // Turns off the ImageIO disk cache for every later ImageIO stream in the JVM, not only this
    // one.
    ImageIO.setUseCache(false);
    Object[] args=new Object[]{tiffOut};
    startMethod.invoke(target,args);
    // A single-page file always passes page index 0 to addpage.
    args=new Object[]{Integer.valueOf(0), image};
    addPageMethod.invoke(target,args);
    args=new Object[]{};
    endMethod.invoke(target,args);
   }finally{
    // Closing quietly here keeps an exception from the writer calls from being masked by a close
    // failure.
    if(tiffOut!=null){try{tiffOut.close();}catch(Exception e){}}
   }
  }catch(Throwable t)
  {
   // Rethrows the original throwable unwrapped, checked exceptions included, although the method
   // declares none.
   throw sneakyThrow(t);
  }
 }// writeImage

 
 /**
  * Open multipage TIFF for writing.
  */
 @Override
 public void open(String filename, Hashtable options)
 {
  try{
   // fileName2 and the inherited fileName hold the same path; finishWriter reads fileName to
   // register or delete the file.
   fileName2=filename;
   fileName=filename;
   output=new VirtualFileOutputStream(filename,options);
   
   Object[] args=new Object[]{output};
   startMethod.invoke(target,args);
  }catch(Throwable t)
  {
   // The stream opened here is closed before the error is reported, so a failed start leaves no
   // handle open.
   if(output!=null){try{output.close();}catch(Exception e){}}
   throw new ReportableException(t);
  }
 }

 
 /**
  * Add a page, i.e., an image, to the open TIFF.
  */
 @Override
 public void addPage(int index, BufferedImage image)
 {
  try{
   Object[] args=new Object[]{Integer.valueOf(index), image};
   addPageMethod.invoke(target,args);
  }catch(Throwable t)
  {
   // A failed page closes the stream, so after this the writer cannot take more pages or finish
   // the file.
   if(output!=null){try{output.close();}catch(Exception e){}}
   throw new ReportableException(t);
  }
 }

 
 /**
  * Close the multipage TIFF that has been opened with open().
  */
 @Override
 public void close()
 {
  try{
   Object[] args=new Object[]{};
   endMethod.invoke(target,args);
  }catch(Throwable t)
  {
   throw new ReportableException(t);
  }finally{
   // The stream is closed even when end fails, and only after end has run.
   if(output!=null){try{output.close();}catch(Exception e){}}
  }
 }
 
 
 /**
  * In the case of external writers we don't do any dithering and just return the image passed in.
  */
 @Override
 public BufferedImage dither(BufferedImage image)
 {
  // External writers get the image unchanged, so the writer, not this class, chooses the output
  // colour depth.
  return image;
 }// dither

 
 /**
  * Rethrows any throwable without declaring it.
  */
 @SuppressWarnings("unchecked")
 private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
 {
  throw (T)t;
 }

}// class ReflectiveTiffWriter
