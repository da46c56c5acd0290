/*
 * Writes TIFF output with the mmscomputing imageio TIFF writer, either one image per file through
 * writeImage or a multipage file through open, then addPage for each page, then close. configure
 * builds the write parameters that writeImage and addPage pass with every image, so it is called
 * before them. dither reduces an RGB image to black and white by error diffusion, using
 * nearestColor with a one-entry cache. create returns ReflectiveTiffWriter when the system
 * property oz.tiff.exporter names a class, otherwise this class.
 */
package oz.export.tiff;

import common.io.vfs.VirtualFileOutputStream;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.stream.ImageOutputStream;

import oz.viewer.error.ReportableException;
import uk.co.mmscomputing.imageio.tiff.TIFFImageWriteParam;
import uk.co.mmscomputing.imageio.tiff.TIFFImageWriter;
import uk.co.mmscomputing.imageio.tiff.TIFFImageWriterSpi;

/**
 * A manager for TIFF output.
 */
public class TiffWriter
{
 /**
  * Null until configure runs; each configure call replaces it with a fresh default parameter set.
  */
 private TIFFImageWriteParam param=null;
 private TIFFImageWriter writer=null;
 private OutputStream out;
 /**
  * Set by open so callers can find the multipage file again after close.
  */
 public String fileName;
 
 /**
  * Constructor.
  */
 protected TiffWriter()
 {
  try{
   writer=(TIFFImageWriter)(new TIFFImageWriterSpi()).createWriterInstance();
  }catch(Throwable t)
  {
   // Rethrows the failure unchanged, even a checked one, although the constructor declares no
   // exceptions.
   throw sneakyThrow(t);
  }
 }

 
 /**
  * Set up options for compression etc.
  */
 public void configure(int format, int xres, int yres, int quality)
 {
  param=(TIFFImageWriteParam)writer.getDefaultWriteParam();
  param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);

  // Format 5 gives JPEG-compressed RGB, 3 CCITT T.4 Modified Huffman and 4 T.6 MMR, the last two
  // bilevel with white as zero; other values set neither a compression type nor a photometric
  // interpretation.
  if(format==5)
  {
   param.setCompressionType("jpeg");
   param.setPhotometricInterpretation("RGB");
   // Maps a 0 to 100 quality onto the 0.0 to 1.0 scale, e.g. 75 becomes 0.75.
   param.setCompressionQuality((float)(quality/100.));
  }else if(format==3)
  {
   param.setPhotometricInterpretation("WHITEISZERO");
   param.setCompressionType("t4mh");
   param.setCompressionQuality((float)1.);
  }else if(format==4)
  {
   param.setPhotometricInterpretation("WHITEISZERO");
   param.setCompressionType("t6mmr");
   param.setCompressionQuality((float)1.);
  }
 
  param.setXYResolution(xres,yres);
 }// configure

 
/**
 * Write the TIFF.
 */
public void writeImage(String filename, Hashtable options, BufferedImage image)
{
 try{
  //create the output stream
  OutputStream tiffOut=null;
  try{
   tiffOut=new VirtualFileOutputStream(filename,options);
   
   // Without the cache ImageIO buffers the output stream in memory instead of in a temporary file.
   ImageIO.setUseCache(false);
   ImageOutputStream out=ImageIO.createImageOutputStream(tiffOut);
   writer.setOutput(out);
   writer.prepareWriteSequence(null);
   writer.writeToSequence(new IIOImage(image,null,null),param);
   writer.endWriteSequence();
   writer.dispose();
   out.flush();
   out.close();
  }finally{
   // Runs on success and on failure; close errors are swallowed so the original failure is the one
   // that propagates.
   if(tiffOut!=null){try{tiffOut.close();}catch(Exception e){}}
  }
 }catch(Throwable t)
 {
  throw sneakyThrow(t);
 }
}// writeImage

 
 /**
  * Open a multipage TIFF for writing.
  */
 public void open(String filename, Hashtable options)
 {
  try{
   fileName=filename;
   out=new VirtualFileOutputStream(filename, options);
   
   ImageIO.setUseCache(false);
   ImageOutputStream stream=ImageIO.createImageOutputStream(out);
   writer.setOutput(stream);
   // Starts a sequence without stream metadata; addPage appends pages to it until close ends it.
   writer.prepareWriteSequence(null);
  }catch(Throwable t)
  {
   if(out!=null){try{out.close();}catch(Exception e){}}
   throw new ReportableException(t);
  }
 }// open

 
 /**
  * Add a page to the multipage TIFF.
  */
 public void addPage(int index, BufferedImage image)
 {
  try{
   writer.writeToSequence(new IIOImage(image,null,null),param);
   
  }catch(Throwable t)
  {
   if(out!=null){try{out.close();}catch(Exception e){}}
   throw new ReportableException(t);
  }
 }// addPage

 
 /**
  * Close the multipage TIFF.
  */
 public void close()
 {
  try{
   // The image stream is flushed before the finally block closes the file stream beneath it, so
   // buffered bytes reach the file.
   writer.endWriteSequence();
   ((ImageOutputStream)writer.getOutput()).flush();
   
  }catch(Throwable t)
  {
   throw new ReportableException(t);
  }finally{
   if(out!=null){try{out.close();}catch(Exception e){}}
  }
 }// close

 
 /**
  * Takes the red byte (bits 16 to 23), adds the error j weighted by k sixteenths and clamps to 0
  * to 255; e.g. red 250, error 20, weight 7 gives 250+140/16=258, clamped to 255.
  */
 private static int addRed(int i, int j, int k)
 {
  i=i>>>16&255;
  i+=j*k/16;
  if(i>0)
  {
   if(i<255)
    return i;
   else
    return 255;
  }else{
   return 0;
  }
 }// addRed

 
 private static int addGreen(int i, int j, int k)
 {
  i=(i&0xffff)>>>8&255;
  i+=j*k/16;
  if(i>0)
  {
   if(i<255)
    return i;
   else
    return 255;
  }else{
   return 0;
  }
 }// addGreen

 
 private static int addBlue(int i, int j, int k)
 {
  i&=255;
  i+=j*k/16;
  if(i>0)
  {
   if(i<255)
    return i;
   else
    return 255;
  }else{
   return 0;
  }
 }// addBlue
 
 
 /**
  * Indexed by k1+1 for the left, middle and right neighbours in the row processed next, weighting
  * 2, 4 and 1 sixteenths; with 7 for the pixel to the right, 14 of 16 parts of the error are
  * spread.
  */
 private static final int ERROR_WEIGHTS[]={2,4,1,0};
 private boolean cached=false;
 private int lastColor=0;
 private int lastResult=0;
 

 private int nearestColor(int color)
 {
  if(cached && lastColor==color)
   return lastResult;
  
  lastColor=color;
  cached=true;
  
  if(color==0)
  {
   lastResult=0x000000;
   return lastResult;
  }
  
  // Any pixel whose RGB bits are all set maps to white, whatever its alpha.
  if((color&0xffffff)==0xffffff)
  {
   lastResult=0xffffff;
   return lastResult;
  }
  
  // try nearest of black white
  int bestBW=0x30d40; // 200000
  // The start value 200000 exceeds the largest squared distance 3*255*255=195075, so the distance
  // to black becomes the baseline and white wins only when strictly closer; e.g. gray 128 gives
  // 49152 to black and 48387 to white, so white.
  int distSqr=0;
  
  distSqr=(color&0xff) * (color&0xff) +
   ((color&0xffff)>>>8 &0xff) * ((color&0xffff)>>>8 &0xff) +
   (color>>>16 &0xff) * (color>>>16 &0xff);
  
  if(distSqr<bestBW)
   bestBW=distSqr;
  
  distSqr=(255 - (color&0xff)) * (255 - (color&0xff)) +
   (255 - ((color&0xffff)>>>8 &0xff)) * (255 - ((color&0xffff)>>>8 &0xff)) +
   (255 - (color>>>16 &0xff)) * (255 - (color>>>16 &0xff));
  
  if(distSqr<bestBW)
  {
   lastResult=0xffffff;
   return lastResult;
  }
  
  lastResult=0x000000;
  return lastResult;
 }// nearestColor

 
 /**
  * Dither an image to black and white by error diffusion.
  * @param image The image.
  * @return The dithered image.
  */
 public BufferedImage dither(BufferedImage image)
 {
   int i=0,j=0;
   int k=image.getWidth();
   int l=image.getHeight();
   int i1=0;
   int arrayIn[]=new int[image.getWidth()*image.getHeight()];
   int arrayOut[]=new int[image.getWidth()*image.getHeight()];
   image.getRGB(0,0,image.getWidth(),image.getHeight(),arrayIn,0,image.getWidth());

   BufferedImage newImage=new BufferedImage(image.getWidth(),image.getHeight(),BufferedImage.TYPE_BYTE_BINARY);
   // Rows run from the bottom up, so the row processed next is j-1, which receives the diffused
   // error.
   for(j=l-1;j>=0;j--)
   {
    for(i=0;i<k;i++)
    {
     int color=arrayIn[i+image.getWidth()*j];//which pixel 0,0 to n,n
     int r=color>>>16&255;
     int g=((color&0xffff)>>>8)&255;
     int b=color&255;

     int nearestColor=nearestColor(color);
     int r1=(nearestColor>>>16)&255;
     int g1=((nearestColor&0xffff)>>>8)&255;
     int b1=nearestColor&255;
     
     arrayOut[i+image.getWidth()*j]=nearestColor;
     // The rightmost pixel diffuses nothing, which also keeps i+1 inside the row.
     if(i+1==k)
      break;

     r=r-r1;
     g=g-g1;
     b=b-b1;

     // spread the error to the next pixel in the row
     int next=arrayIn[i+1+image.getWidth()*j];
     arrayIn[i+1+image.getWidth()*j]=addBlue(next,b,7) & 255 | ((addGreen(next,g,7) & 255)<<8 & 0xffff) | ((addRed(next,r,7) & 255)<<16);
     if(j!=0)
     {
      // and to the neighbouring pixels of the row processed next
      int k1=-1;
      // Column 0 has no left neighbour, so the loop skips index i-1.
      if(i==0)
       k1=0;
      for(;k1<2;k1++)
      {
       int weight=ERROR_WEIGHTS[k1+1];
       int neighbour=arrayIn[(i+k1)+image.getWidth()*(j-1)];
       arrayIn[(i+k1)+image.getWidth()*(j-1)]=addBlue(neighbour,b,weight) & 0xff | ((addGreen(neighbour,g,weight) & 0xff)<<8 & 0xffff) | ((addRed(neighbour,r,weight) & 0xff)<<16);
      }
     }
    }

   }

   // A one-pixel white frame is painted over all four edges after dithering.
   for(j=l-1;j>=0;j--)
   {
    arrayOut[0+image.getWidth()*j]=0xffffff;
    arrayOut[k-1+image.getWidth()*j]=0xffffff;
   }
   i1=0;
   for(i=0;i<k;i++)
   {
    arrayOut[i+image.getWidth()*(l-1)]=0xffffff;
    arrayOut[i]=0xffffff;
   }

   newImage.setRGB(0,0,image.getWidth(),image.getHeight(),arrayOut,0,image.getWidth());
   return newImage;
 }// dither

 
 /**
  * Static constructor.
  * Uses an external writer class if the system property oz.tiff.exporter names one.
  * @return An instance of TiffWriter.
  */
 public static TiffWriter create() throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException 
 {
  String s=System.getProperty("oz.tiff.exporter");
  // An empty property value counts as unset.
  if(s!=null && s.length()>=1)
   return new ReflectiveTiffWriter(s);
  else
   return new TiffWriter();
 }// create

 
 /**
  * Rethrows any throwable without declaring it.
  */
 @SuppressWarnings("unchecked")
 private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
 {
  throw (T)t;
 }

}// class TiffWriter
