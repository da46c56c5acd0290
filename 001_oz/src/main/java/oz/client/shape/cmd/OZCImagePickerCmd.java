/*
 * Binds an image picker component to scripts by casting m_pComp to ImagePickerComp in every
 * method. It maps script-facing names onto the component's generic fields: picked and unpicked
 * values, camera DPI and zoom, a pick mode held as a depth code, a flat style held as an align
 * code, and three filter names. Getters return 0, "" or null when no component is attached.
 * Setters do nothing in that case. Otherwise most setters call markDirty after the change, and
 * some first call a document event check with a fixed code.
 */
package oz.client.shape.cmd;

import app.core.OZ;
import app.client.shape.ImagePickerComp;
import oz.client.shape.barcode.LabelShape;
import oz.client.shape.barcode.RangeShape;
import oz.client.shape.barcode.TextFormatShape;

import ozc.org.mozilla.javascript.Scriptable;

public class OZCImagePickerCmd extends OZCOneICCmd {
   public OZCImagePickerCmd(Object object) {
      super(object);
   }

   public OZCImagePickerCmd() {
   }

   /**
    * A value counts as picked when getLabel2 holds non-empty text. An empty or null label gives
    * false.
    */
   public boolean jsFunction_IsPicked() {
      ImagePickerComp imagePickerComp = (ImagePickerComp)this.m_pComp;
      return imagePickerComp == null ? false : !OZ.isNullOrEmptyText(imagePickerComp.getLabel2());
   }

   /**
    * The picked value is kept in the component's title2 field, and the unpicked value in
    * subtitle2.
    */
   public String jsFunction_GetPickedValue() {
      ImagePickerComp imagePickerComp = (ImagePickerComp)this.m_pComp;
      return imagePickerComp == null ? "" : imagePickerComp.getTitle2();
   }

   /**
    * The event check runs before the value is stored, so a call it stops leaves title2 unchanged.
    */
   public void jsFunction_SetPickedValue(String string) {
      ImagePickerComp imagePickerComp = (ImagePickerComp)this.m_pComp;
      if (imagePickerComp == null) {
         return;
      } else {
         imagePickerComp.document.checkEventDenied(2048);
         imagePickerComp.setTitle2(OZ.requireText(string));
         imagePickerComp.markDirty(false);
      }
   }

   public String jsFunction_GetUnPickedValue() {
      ImagePickerComp imagePickerComp = (ImagePickerComp)this.m_pComp;
      return imagePickerComp == null ? "" : imagePickerComp.getSubtitle2();
   }

   public void jsFunction_SetUnPickedValue(String string) {
      ImagePickerComp imagePickerComp = (ImagePickerComp)this.m_pComp;
      if (imagePickerComp == null) {
         return;
      } else {
         imagePickerComp.document.checkEventDenied(2048);
         imagePickerComp.setSubtitle2(OZ.requireText(string));
         imagePickerComp.markDirty(false);
      }
   }

   /**
    * Returns 0 when no component is attached, so scripts cannot tell a missing component from a
    * DPI of 0.
    */
   public int jsFunction_GetCameraDPI() {
      ImagePickerComp imagePickerComp = (ImagePickerComp)this.m_pComp;
      return imagePickerComp == null ? 0 : imagePickerComp.getCameraDpi();
   }

   public void jsFunction_SetCameraDPI(int i) {
      ImagePickerComp imagePickerComp = (ImagePickerComp)this.m_pComp;
      if (imagePickerComp == null) {
         return;
      } else {
         imagePickerComp.setCameraDpi(i);
         // This uses the two-argument markDirty with a fixed code, unlike the zoom setter, which
         // uses the plain form.
         imagePickerComp.markDirty(false, 196624);
      }
   }

   public int jsFunction_GetCameraZoom() {
      ImagePickerComp imagePickerComp = (ImagePickerComp)this.m_pComp;
      return imagePickerComp == null ? 0 : imagePickerComp.getCameraZoom();
   }

   public void jsFunction_SetCameraZoom(int i) {
      ImagePickerComp imagePickerComp = (ImagePickerComp)this.m_pComp;
      if (imagePickerComp == null) {
         return;
      } else {
         imagePickerComp.setCameraZoom(i);
         imagePickerComp.markDirty(false);
      }
   }

   /**
    * Names match case-insensitively to depth codes: Default 0, Explorer 1, Gallery 2, Camera 3,
    * Seal 4, Fax 5, Scan 6, ID 7 and Choice 100. For example, "camera" sets depth 3.
    */
   public void jsFunction_SetImagePickMode(String string) {
      ImagePickerComp imagePickerComp = (ImagePickerComp)this.m_pComp;
      if (imagePickerComp == null) {
         return;
      } else {
         String text = OZ.requireText(string);
         if (OZ.compareIgnoreCase(text, "Default") == 0) {
            imagePickerComp.setDepth(0);
         } else if (OZ.compareIgnoreCase(text, "Explorer") == 0) {
            imagePickerComp.setDepth(1);
         } else if (OZ.compareIgnoreCase(text, "Gallery") == 0) {
            imagePickerComp.setDepth(2);
         } else if (OZ.compareIgnoreCase(text, "Camera") == 0) {
            imagePickerComp.setDepth(3);
         } else if (OZ.compareIgnoreCase(text, "Seal") == 0) {
            imagePickerComp.setDepth(4);
         } else if (OZ.compareIgnoreCase(text, "Fax") == 0) {
            imagePickerComp.setDepth(5);
         } else if (OZ.compareIgnoreCase(text, "Scan") == 0) {
            imagePickerComp.setDepth(6);
         } else if (OZ.compareIgnoreCase(text, "Choice") == 0) {
            imagePickerComp.setDepth(100);
         } else if (OZ.compareIgnoreCase(text, "ID") == 0) {
            imagePickerComp.setDepth(7);
         }

         imagePickerComp.markDirty(false);
      }
   }

   /**
    * This is the inverse of SetImagePickMode. A depth code outside the nine named values returns
    * "", so a name read back can always be passed to the setter again.
    */
   public String jsFunction_GetImagePickMode() {
      ImagePickerComp imagePickerComp = (ImagePickerComp)this.m_pComp;
      if (imagePickerComp == null) {
         return "";
      } else {
         String string = "";
         switch (imagePickerComp.getDepth()) {
            case 0:
               string = "Default";
               break;
            case 1:
               string = "Explorer";
               break;
            case 2:
               string = "Gallery";
               break;
            case 3:
               string = "Camera";
               break;
            case 4:
               string = "Seal";
               break;
            case 5:
               string = "Fax";
               break;
            case 6:
               string = "Scan";
               break;
            case 7:
               string = "ID";
               break;
            case 100:
               string = "Choice";
         }

         return string;
      }
   }

   /**
    * Unlike most setters here, the text is compared without OZ.requireText. "Flat" sets align 0
    * and "Standard" sets align 1, in any letter case. Other text leaves the align unchanged but
    * still marks the shape dirty.
    */
   public void jsFunction_SetFlatStyle(String string) {
      ImagePickerComp imagePickerComp = (ImagePickerComp)this.m_pComp;
      if (imagePickerComp == null) {
         return;
      } else {
         imagePickerComp.document.checkEventDenied(768);
         if (OZ.compareIgnoreCase(string, "Flat") == 0) {
            imagePickerComp.setAlign(0);
         } else if (OZ.compareIgnoreCase(string, "Standard") == 0) {
            imagePickerComp.setAlign(1);
         }

         imagePickerComp.markDirty(true);
      }
   }

   /**
    * Align codes other than 0 or 1 return "".
    */
   public String jsFunction_GetFlatStyle() {
      ImagePickerComp imagePickerComp = (ImagePickerComp)this.m_pComp;
      if (imagePickerComp == null) {
         return "";
      } else {
         String string = "";
         switch (imagePickerComp.getAlign()) {
            case 0:
               string = "Flat";
               break;
            case 1:
               string = "Standard";
         }

         return string;
      }
   }

   /**
    * Returns the script object of the RangeShape from getStyle, or null when there is no component
    * or no style. The argument true is passed through to getScriptObject unchanged.
    */
   public Scriptable jsFunction_GetImageFilter() {
      ImagePickerComp imagePickerComp = (ImagePickerComp)this.m_pComp;
      if (imagePickerComp == null) {
         return null;
      } else {
         RangeShape rangeShape = imagePickerComp.getStyle();
         return rangeShape != null ? rangeShape.getScriptObject(true) : null;
      }
   }

   public String jsFunction_GetImageFilterName() {
      ImagePickerComp imagePickerComp = (ImagePickerComp)this.m_pComp;
      return imagePickerComp == null ? "" : imagePickerComp.getStyleName2();
   }

   /**
    * Stores the name as given, without OZ.requireText, and marks dirty with the same fixed code as
    * the DPI setter.
    */
   public void jsFunction_SetImageFilterName(String string) {
      ImagePickerComp imagePickerComp = (ImagePickerComp)this.m_pComp;
      if (imagePickerComp == null) {
         return;
      } else {
         imagePickerComp.setStyleName2(string);
         imagePickerComp.markDirty(false, 196624);
      }
   }

   /**
    * Same pattern as GetImageFilter, but for the TextFormatShape from getTextFormat.
    */
   public Scriptable jsFunction_GetIDScanFilter() {
      ImagePickerComp imagePickerComp = (ImagePickerComp)this.m_pComp;
      if (imagePickerComp == null) {
         return null;
      } else {
         TextFormatShape textFormatShape = imagePickerComp.getTextFormat();
         return textFormatShape != null ? textFormatShape.getScriptObject(true) : null;
      }
   }

   public String jsFunction_GetIDScanFilterName() {
      ImagePickerComp imagePickerComp = (ImagePickerComp)this.m_pComp;
      return imagePickerComp == null ? "" : imagePickerComp.getFormatName();
   }

   public void jsFunction_SetIDScanFilterName(String string) {
      ImagePickerComp imagePickerComp = (ImagePickerComp)this.m_pComp;
      if (imagePickerComp == null) {
         return;
      } else {
         imagePickerComp.setFormatName(string);
         imagePickerComp.markDirty(false);
      }
   }

   /**
    * Same pattern again, for the LabelShape from getLayout.
    */
   public Scriptable jsFunction_GetSealScanFilter() {
      ImagePickerComp imagePickerComp = (ImagePickerComp)this.m_pComp;
      if (imagePickerComp == null) {
         return null;
      } else {
         LabelShape labelShape = imagePickerComp.getLayout();
         return labelShape != null ? labelShape.getScriptObject(true) : null;
      }
   }

   public String jsFunction_GetSealScanFilterName() {
      ImagePickerComp imagePickerComp = (ImagePickerComp)this.m_pComp;
      return imagePickerComp == null ? "" : imagePickerComp.getLayoutName();
   }

   /**
    * This setter calls checkEventAllowed, where the other guarded setters here call
    * checkEventDenied. It runs before the layout name is changed.
    */
   public void jsFunction_SetSealScanFilterName(String string) {
      ImagePickerComp imagePickerComp = (ImagePickerComp)this.m_pComp;
      if (imagePickerComp == null) {
         return;
      } else {
         imagePickerComp.document.checkEventAllowed(133799098);
         imagePickerComp.setLayoutName(string);
         imagePickerComp.markDirty(false);
      }
   }
}
