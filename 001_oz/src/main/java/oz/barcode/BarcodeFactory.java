package oz.barcode;

import com.google.zxing.oned.CodaBarWriter;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.Code39Writer;
import com.google.zxing.oned.Code93Writer;
import com.google.zxing.oned.ITFWriter;

/**
 * Makes the encoder of a barcode style. The low 16 bits of the style give the symbology, the
 * upper bits its options (check digits, add-ons, extended sets), which the encoders read from the
 * flags they are made with.
 */
public class BarcodeFactory {
  private BarcodeFactory() {
  }

  /**
   * Returns the encoder of the style, or null for a symbology that has no encoder here (Code 11,
   * MSI, standard and industrial 2 of 5, OPC, POSTNET).
   */
  public static BarcodeEncoder create(int style) {
    switch (style & 0xFFFF) {
    case 2: // CODE39, extended and MOD43 variants
      return new ZxingBarcode(style, new Code39Writer());
    case 3: // CODE93, full ASCII and MOD47 variants
      return new ZxingBarcode(style, new Code93Writer());
    case 5: // EAN8
    case 6: // EAN13
    case 10: // UPCA
    case 11: // UPCE
      return new EanUpcBarcode(style);
    case 14: // CODABAR
      return new ZxingBarcode(style, new CodaBarWriter());
    case 18: // INTERLEAVED2OF5
      return new ZxingBarcode(style, new ITFWriter());
    case 21: // CODE128A
    case 33: // CODE128A(MOD103)
      return new Code128B(style);
    case 22: // CODE128B
    case 34: // CODE128B(MOD103)
      return new ZxingBarcode(style, new Code128Writer(), "B");
    case 23: // CODE128C
    case 35: // CODE128C(MOD103)
      return new Code128C(style);
    case 24: // CODE128AUTO
    case 36: // CODE128AUTO(MOD103)
      return new ZxingBarcode(style, new Code128Writer());
    default:
      return null;
    }
  }
}
