/*
 * Static lookups that classify integer shape kinds: which are basic drawn shapes, which act as
 * labels or controls, how variant kinds collapse to a canonical code, what name each kind has, and
 * which draw on the canvas. Both classify methods build on isBasicShape, isLabelLike and
 * isControlType, so adding a kind to one of those also changes the category results.
 */
package app.client.shape;

public final class ShapeTypes {
   /**
    * Only kinds 23, 24, 25, 49, 83, 84, 85, 86 and 90 are basic; every other value, listed in a
    * case or not, returns false.
    */
   public static boolean isBasicShape(int kind) {
      switch (kind) {
         case 23:
         case 24:
         case 25:
         case 49:
         case 83:
         case 84:
         case 85:
         case 86:
         case 90:
            return true;
         case 34:
         case 44:
         case 45:
         case 47:
         case 50:
         case 51:
         case 52:
         case 53:
         case 54:
         case 55:
         case 56:
         case 57:
         case 58:
         case 59:
         case 60:
         case 61:
         case 62:
         case 63:
         case 64:
         case 65:
         case 66:
         case 67:
         case 68:
         case 69:
         case 70:
         case 71:
         case 72:
         case 73:
         case 74:
         case 75:
         case 76:
         case 77:
         case 78:
         case 79:
         default:
            return false;
         case 80:
         case 81:
         case 82:
         case 87:
         case 88:
         case 89:
            return false;
      }
   }

   /**
    * Basic shapes give 2 and kind 34 gives 3; label-like kinds, control kinds, 62 and 47 give 7;
    * anything else gives 0. E.g. 60 is a control kind and gives 7.
    */
   public static int classifyPrimary(int shapeKind) {
      if (isBasicShape(shapeKind)) {
         return 2;
      } else if (shapeKind == 34) {
         return 3;
      } else if (isLabelLike(shapeKind) || isControlType(shapeKind) || shapeKind == 62) {
         return 7;
      } else {
         return shapeKind == 47 ? 7 : 0;
      }
   }

   /**
    * Unlike classifyPrimary, controls are split out as 8 while label-like kinds and 62 stay at 7;
    * 47 is label-like and still gives 7. For 60 the result is 8.
    */
   public static int classifySecondary(int shapeKind) {
      if (isBasicShape(shapeKind)) {
         return 2;
      } else if (shapeKind == 34) {
         return 3;
      } else if (isLabelLike(shapeKind)) {
         return 7;
      } else if (isControlType(shapeKind)) {
         return 8;
      } else {
         return shapeKind == 62 ? 7 : 0;
      }
   }

   /**
    * Maps variants onto one code: 61, 63 and 64 become 1, and each of 83 to 86 becomes its partner
    * 23, 24, 25 or 49. Control kinds and any unlisted value give -100, and 44 gives -1. A kind
    * missed by the first switch falls through to the second, e.g. 84 reaches the second and
    * becomes 24.
    */
   public static int normalizeType(int kind) {
      switch (kind) {
         case 1:
         case 61:
         case 63:
         case 64:
            return 1;
         case 2:
            return 2;
         case 3:
            return 3;
         case 4:
            return 4;
         case 44:
            return -1;
         case 51:
         case 52:
         case 53:
         case 54:
         case 55:
         case 57:
         case 58:
         case 59:
         case 60:
         case 82:
         case 87:
         case 88:
         case 89:
            return -100;
         case 80:
            return 80;
         case 90:
            return 90;
         case 91:
            return 91;
      }

      switch (kind) {
         case 23:
         case 83:
            return 23;
         case 24:
         case 84:
            return 24;
         case 25:
         case 85:
            return 25;
         case 34:
            return 34;
         case 49:
         case 86:
            return 49;
      }

      return -100;
   }

   public static boolean isLabelLike(int kind) {
      return kind == 61 || kind == 63 || kind == 64 || kind == 80 || kind == 91 || kind == 44 || kind == 47;
   }

   public static boolean isControlType(int kind) {
      return kind == 51 || kind == 52 || kind == 53 || kind == 57 || kind == 58 || kind == 54 || kind == 55 || kind == 59 || kind == 60 || kind == 82 || kind == 87 || kind == 88 || kind == 89;
   }

   /**
    * True only for 400 through 405 and for 499.
    */
   public static boolean isErrorCode(int code) {
      return code == 400 || code == 401 || code == 402 || code == 403 || code == 404 || code == 405 || code == 499;
   }

   /**
    * Several kinds share a name, e.g. 23 and 83 are both rect, and 44, 61, 63, 64 and 80 are all
    * label; kinds without a name return an empty string, not null.
    */
   public static String typeName(int kind) {
      switch (kind) {
         case 23:
         case 83:
            return "rect";
         case 24:
         case 84:
            return "circle";
         case 25:
         case 85:
            return "line";
         case 34:
            return "chart";
         case 44:
         case 80:
            return "label";
         case 45:
            return "note";
         case 49:
         case 86:
            return "arrow";
         case 51:
            return "button";
         case 52:
            return "radiobutton";
         case 53:
            return "checkbox";
         case 54:
            return "textbox";
         case 55:
            return "combobox";
         case 56:
         case 62:
         case 65:
         case 66:
         case 67:
         case 68:
         case 69:
         case 70:
         case 71:
         case 72:
         case 73:
         case 74:
         case 75:
         case 76:
         case 77:
         case 78:
         case 79:
         default:
            return "";
         case 57:
            return "signpad";
         case 58:
            return "voicerecorder";
         case 59:
            return "datetimepicker";
         case 60:
            return "numericupdown";
         case 61:
            return "label";
         case 63:
            return "label";
         case 64:
            return "label";
         case 82:
            return "imagepicker";
         case 87:
            return "togglebutton";
         case 88:
            return "videoplayer";
         case 89:
            return "attachmentbutton";
         case 90:
            return "checkmark";
         case 91:
            return "image";
      }
   }

   /**
    * True only for 80, 83 to 86, 90 and 91, so 80 and 91 count here even though isBasicShape
    * rejects them.
    */
   public static boolean isCanvasShape(int type) {
      switch (type) {
         case 80:
         case 83:
         case 84:
         case 85:
         case 86:
         case 90:
         case 91:
            return true;
         case 81:
         case 82:
         case 87:
         case 88:
         case 89:
         default:
            return false;
      }
   }
}
