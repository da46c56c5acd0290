package oz.client;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import app.core.OZ;
import oz.imaging.exif.JpegExifReader;

/**
 * Wraps a decoded image with its Exif orientation, a DPI used to report scaled size, and the pixel
 * limit applied so far; orientation and downscaling replace the held image in place.
 */
public class ScaledImage
{
   // State members -
   private BufferedImage image;
   private final int orientation;
   private boolean orientationApplied;  // TRUE if reorientation already applied to this object
   private int dpi;  // Scaling base for the scaled width and height (96 = 1:1)
   private int maxPixels;  // Pixel limit last applied by limitPixels, or 0 if none

   // Meta-data -
   private final String format;

   /**
    * Create from a decoded image and its Exif orientation code.
    * No pixel limit has been applied yet (maxPixels == 0).
    * @param image Image to receive style transforms.
    * @param orientation Exif orientation of image if reorientation NOT applied (orientationApplied == FALSE).
    * @param dpi Desired dots-per-inch scaling factor.
    * @param format Image file format name used for encoding.
    */
   public ScaledImage(
         final BufferedImage image,
         final int orientation,
         final int dpi,
         final String format)
    {
      this.image = image;
      this.orientation = orientation;
      this.orientationApplied = false;
      this.dpi = dpi;
      maxPixels = 0;
      this.format = format;
    }
   /** Copy constructor using a different DPI for the same image. */
   public ScaledImage(final ScaledImage other,final int dpi)
    {
      // The image object is shared, not copied, so a later applyOrientation or limitPixels on
      // either copy reassigns only that copy's field.
      this.image = other.image;
      this.orientation = other.orientation;
      this.orientationApplied = other.orientationApplied;
      this.maxPixels = other.maxPixels;
      this.format = other.format;
      this.dpi = dpi;
    }
   public boolean isSwapped()  {  return JpegExifReader.isMarkerKind(orientation);  }
   /** @return Exif orientation of image stored here if not yet transformed. */
   public int getOrientation()  {  return orientation;  }
   /** @return Max pixels to use in rendering if non-zero; or zero for no limitation. */
   public int getMaxPixels()  {  return maxPixels;  }   
   
   public BufferedImage getImage()  {  return image;  }

   public void setDpi(final int dpi)  {  this.dpi = dpi; }

   public int getWidth()
    {  return image == null ? -1 : image.getWidth();  }
   public int getHeight()
    {  return image == null ? -1 : image.getHeight();  }
   public int getScaledWidth()
    {  if (image != null)
         return (int)OZ.roundToLong(getWidth() * dpi / 96d);
       return -1;
    }
   public int getScaledHeight()
    {  if (image != null)
         return (int)OZ.roundToLong(getHeight() * dpi / 96d);
       return -1;
    }
   /** @return The lower level BufferedImage.getType() code. */
   public int getImageType()
    {  return image.getType();  }

   public Graphics2D createGraphics() { return image.createGraphics(); }

   /** Apply Exif orientation code, swapping axes as needed. */
   public void applyOrientation()
    {
      // Guarded so repeated calls never rotate twice; the stored orientation code stays unchanged
      // after applying it.
      if (!orientationApplied && image != null)
       {
         image = rotateByOrientation(image,getOrientation());
         orientationApplied = true;
       }
    }


   /** @return True if and only if applyOrientation() has been run. */
   public boolean isOrientationApplied()
    {  return orientationApplied;  }

   /** Rescale down so the image holds at most maxPixels pixels. */
   public void limitPixels(final int maxPixels)
    {
      // Only a tighter limit than the last one applied triggers work, so calling again with the
      // same or a looser limit leaves the image as it is.
      if (image != null && maxPixels > 0 && (this.maxPixels == 0 || maxPixels < this.maxPixels))
       {
         // The product is computed in int before widening, so images above about 2.1 billion
         // pixels overflow here.
         final double area = image.getWidth() * image.getHeight();
         if (area > 0d && area > maxPixels)
          {
            // Scaling both axes by sqrt(limit / area) scales area by limit / area; for example
            // 4000x3000 (12M) with limit 3M gives factor 0.5, so 2000x1500.
            image = scaleImage(image,Math.sqrt(((double)maxPixels) / area));
            // Recorded only when a rescale happened; an image already under the limit keeps
            // maxPixels at its previous value.
            this.maxPixels = maxPixels;
          }
       }
    }

   public boolean isScaled() {  return maxPixels > 0; }

   /** @return Entire image as data blob URI, compatible with Javascript Image.src. */
   public String toDataUri()
    {  final String s = toBase64();
       if (s.isEmpty()) return s;
       // The "jpg" format name is mapped to the registered MIME subtype "jpeg"; other names are
       // lowercased as given.
       final String mime = "image/" + (format.equalsIgnoreCase("jpg") ? "jpeg" : format.toLowerCase());
       return "data:" + mime + ";base64," + s;
    }
   /** @return Entire image as a Base64 string data blob. */
   public String toBase64()
    {  final byte[] image = encodeBytes();
       if (image != null) return OZ.encodeBase64(image);
       return "";
    }
   /** @return Image as I/O encoded byte[] or NULL on failure. */
   public byte[] encodeBytes()
    {
       byte[] imgBytes = null;
       try
        {  final ByteArrayOutputStream bao = new ByteArrayOutputStream();
           // ImageIO.write returns false without throwing when no writer exists for the format,
           // which yields an empty byte array rather than null.
           ImageIO.write(image,format,bao);
           imgBytes = bao.toByteArray();
        }
       catch (Throwable t) {  }
       return imgBytes;
    }

   // Static convenience methods ...............................................

   /** Orient image given Exif orientation - aligning to raw image display.
     * @param image An image with potentially non-zero orientation code.
     * @param orientation Exif spec value for original orientation.
     * @return The image as-is for codes 0 and 1, otherwise a transformed copy
     *         (unrotated for unrecognized codes). */
   public static BufferedImage rotateByOrientation(BufferedImage image,final int orientation)
    {
      double angle = 0d;
      boolean mirrorX = false, mirrorY = false;
      switch (orientation)
       {
         case 0: case 1:
           return image;
         // Codes 6 and 8 rotate by a quarter turn and so swap width and height; 5 and 7 combine
         // that turn with a horizontal flip.
         case 6:
           angle = 90d; break;
         case 8:
           angle = 270d; break;
         case 3:
           angle = 180d; break;
         case 2:
           mirrorX = true; break;
         case 7:
           angle = 90d; mirrorX = true; break;
         case 4:
           mirrorY = true; break;
         case 5:
           angle = 270d; mirrorX = true; break;
       }
      // Codes outside 0 to 8 fall through with no angle and no mirror, giving an untransformed
      // copy.
      return rotateImage(image,angle,mirrorX,mirrorY);
    }


   /** Get new image with given rotation and mirroring applied.
     * 
     * @param image Image to transform.
     * @param angle Angle of rotation in degrees.
     * @param mirrorX If TRUE, the image is flipped horizontally.
     * @param mirrorY If TRUE, the image is flipped vertically.
     *
     * @return Given image with mirroring and rotation applied.
     */
    @SuppressWarnings("boxing")
    public static BufferedImage rotateImage
                                ( BufferedImage image,
                                  double angle, boolean mirrorX, boolean mirrorY )
       { double x, y;
         // Java's % keeps the sign of the dividend, so negative inputs below -180 are not folded
         // into the range.
         angle = ((angle+180)%360)-180;  // -> [-180,+180]
         angle = angle * Math.PI / 180.0;
         x = Math.sin(angle); y = Math.cos(angle);
         // The output box is the bounding box of the rotated image; for 90 degrees a 400x300 image
         // gives 300x400.
         double imgWd = image.getWidth(), imgHt = image.getHeight(),
                newWd = Math.abs(y) * imgWd + Math.abs(x) * imgHt,
                newHt = Math.abs(x) * imgWd + Math.abs(y) * imgHt,
                tx = mirrorX ? -imgWd : 0, ty = mirrorY ? -imgHt : 0;
         // A source of type TYPE_CUSTOM (0) makes this constructor throw IllegalArgumentException.
         BufferedImage newImg =
            new BufferedImage((int)Math.round(newWd),(int)Math.round(newHt),image.getType());

         // Rotate the image about its center coordinates
         Graphics g = newImg.getGraphics();  Graphics2D g2d = (Graphics2D)g;
         g2d.translate(newWd/2,newHt/2); g2d.rotate(angle); g2d.translate(-imgWd/2,-imgHt/2);
         // Scaling by -1 moves content to negative coordinates, so the draw offset of minus the
         // width or height brings it back into view.
         g2d.scale(mirrorX ? -1d : 1d, mirrorY ? -1d : 1d);
         g2d.drawImage(image,null,(int)Math.round(tx),(int)Math.round(ty));
         g2d.setTransform(new AffineTransform(1f,0f,0f,1f,0f,0f));
         return newImg;
       }

   /** Proportionally rescale.
     * @param image A sized image.
     * @param scale e.g. .5 to half of the original size.
     * @return Rescaled image. */
   public static BufferedImage scaleImage(final BufferedImage image,final double scale)
    {
      final double sceneWd = image.getWidth() * scale,
          sceneHt = image.getHeight() * scale;
      // Floor means a scale small enough to give a zero dimension makes the constructor throw.
      final BufferedImage newImg = new BufferedImage(
    		  (int)Math.floor(sceneWd),(int)Math.floor(sceneHt),image.getType());
      final Graphics2D g2d = newImg.createGraphics();
      // Quality hints are skipped for mild reductions from 0.75 up to 1.0, where default
      // interpolation is used.
      if (scale > 1d || scale < .75) { // Set quality of highly reduced image 
    	  g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    	  g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
    	  g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    	  }
      g2d.drawImage(image,0,0,newImg.getWidth(),newImg.getHeight(),null);
      g2d.dispose();
      return newImg;
    }

}
