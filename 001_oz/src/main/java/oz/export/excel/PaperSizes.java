/*
 * Maps a paper code to a fixed result code. For codes outside 1 to 17, it instead matches a
 * measured page size against a lazily built table of size pairs. toInches scales both dimensions,
 * findPaperCode orders them by orientation and picks the nearest table entry, and 9 is the
 * fallback when no entry is near.
 */
package oz.export.excel;

public class PaperSizes {

  /**
   * Multiplies by 0.03527778, truncates to thousandths, then rounds to hundredths; for 595 that is
   * 20.990277, then 20990, then 2099.0, giving 20.99.
   */
  private static double toInches(double a0) {
    a0 = 0.03527778*a0;
    return Math.round((int) (a0*1000)/10.0)/100.0;
  }

  /**
   * Built on the first call to getPaperSizes and reused afterwards; each Range holds two
   * dimensions in min and max and its result code in index.
   */
  private static Range[] paperSizes;
  private static Range createPaperSize(double min, double max, int excelIndex) {
    Range range = new Range();
    range.min = min;
    range.max = max;
    range.index =excelIndex;
    return range;
  }

  private static Range[] getPaperSizes() {
    if ((paperSizes == null )) {
      // Codes 12 and 13 each appear with two size pairs, so either pair yields the same code.
      paperSizes =  new Range[] {
          createPaperSize(21.59,27.94, 1),
          createPaperSize(27.94,43.18, 3),
          createPaperSize(21.59,35.56, 5),
          createPaperSize(18.42,26.67, 7),
          createPaperSize(29.7, 42, 8),
          createPaperSize(21.0,29.7, 9),
          createPaperSize(14.8,21.0, 11),
          createPaperSize(25.0,35.3, 12),
          createPaperSize(25.7,36.4, 12),
          createPaperSize(17.6,25.0, 13),
          createPaperSize(18.2,25.7, 13),
          createPaperSize(42.0,59.4, 66)
      };
    }
    return paperSizes;
  }

  public static int findPaperCode(int sasPaperCode, boolean landscape, double width, double height) {
    int excelPaperCode = -1;
    switch (sasPaperCode) {
      case 1:
        excelPaperCode = 9;
      break;
      case 2:
        excelPaperCode = 8;
      break;
      case 3:
        excelPaperCode = 12;
      break;
      case 4:
        excelPaperCode = 13;
      break;
      case 5:
        excelPaperCode = 11;
      break;
      case 6:
        excelPaperCode = 1;
      break;
      case 7:
        excelPaperCode = 3;
      break;
      case 8:
        excelPaperCode = 5;
      break;
      case 9:
        excelPaperCode = 7;
      break;
      case 10:
        excelPaperCode = 20;
      break;
      case 11:
        excelPaperCode = 27;
      break;
      case 12:
        excelPaperCode = 28;
      break;
      case 13:
        excelPaperCode = 13;
      break;
      case 14:
        excelPaperCode = 37;
      break;
      case 15:
      case 16:
        excelPaperCode = 9;
      break;
      case 17:
        excelPaperCode = 12;
      break;
      default:
        double a0;
        double a1;
        // In landscape the height comes first, so the first value is always compared with min and
        // the second with max.
        if (landscape) {
          a0 = toInches(height);
          a1 = toInches(width);
        }
        else {
          a0 = toInches(width);
          a1 = toInches(height);
        }
        Range[] ranges = getPaperSizes();
        int index = -1;
        double c3 = 1000000;
        for (int a = 0; a < ranges.length; a++) {
          Range range = ranges[a];
          double c0 = Math.abs(range.min - a0);
          double c1 = Math.abs(range.max - a1);
          // An entry within 0.3 on both dimensions ends the search at once, even if an earlier
          // entry was only close; for example 20.99 by 29.70 against 21.0 by 29.7 gives
          // differences 0.01 and 0, so code 9.
          if (c0 < 0.3 && c1 < 0.3) {
            index = a;
            break;
          }
          if (c0 < 1 && c1 < 1) {
            // find close ones first
            double c2 = Math.pow(c0, 2) +
                         Math.pow(c1, 2);
            // Entries within 1 but not 0.3 compete by the smallest sum of squared differences, and
            // the strict comparison keeps the earlier entry on a tie.
            if (c3 > c2) {
              c3 = c2;
              index = a;
            }
          }
        }
        if (index >= 0) {
          excelPaperCode = ranges[index].index;
        }
        else {
          // default A4
          excelPaperCode = 9;
        }
      break;
    }

    return excelPaperCode;

  }


}
