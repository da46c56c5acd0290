package oz.viewer.format;

import oz.viewer.settings2.FileSettings;
import oz.viewer.settings2.ViewerContext;

/**
 * Finds the file settings of an export format (the codes of ExportOptions.FORMAT_EXTENSIONS).
 * Formats without settings of their own give null.
 */
public class MenuLookup {

  public static FileSettings lookup(ViewerContext context, int type) {
    switch (type) {
      case 0: return context.getExcelOptions();
      case 1: return context.getPptOptions();
      case 2: return context.getDocOptions();
      case 3: return context.getPdfOptions();
      case 4: return context.getTextOptions();
      case 5: return context.getCsvOptions();
      case 6:
      case 7: return context.getSvgOptions();
      case 8: return context.getHtmlOptions();
      case 9: return context.getJpegOptions();
      case 10: return context.getTiffOptions();
      case 11: return context.getOzdOptions();
      case 13: return context.getHdmOptions();
      case 14: return context.getHmlOptions();
      case 15: return context.getHwpOptions();
      case 19: return context.getMhtOptions();
      case 22: return context.getEformXmlOptions();
      case 23: return context.getXlsxOptions();
      case 24: return context.getPngOptions();
      case 25: return context.getGifOptions();
      case 26: return context.getOpzOptions();
      case 28: return context.getComponentInfoOptions();
      case 30: return context.getBrlOptions();
      case 31: return context.getDocxOptions();
      case 32: return context.getHwpxOptions();
      case 33: return context.getOdtOptions();
      case 34: return context.getPptxOptions();
      default: return null;
    }
  }

  /** The full output path of the format's settings, or null when the format has none. */
  public static String describe(ViewerContext context, int type) {
    FileSettings settings = lookup(context, type);
    return settings == null ? null : settings.getFullPath();
  }
}
