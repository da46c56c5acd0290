/*
 * Checks and normalises EAN-8, EAN-13, UPC-A and UPC-E digit strings and lays out their bars.
 * buildEncoding, picked by the low 16 bits of flags, splits off an optional two- or five-digit
 * add-on, appends or verifies the modulo-10 check digit, compresses UPC-A into UPC-E where asked,
 * and empties text on any failure. getFullPattern then maps text to a layout string of guard,
 * quiet and parity letters, and getCharBits turns each layout position into module digits from
 * digitPatterns using the inherited symbols string.
 */
package oz.barcode;

import app.core.OZ;
import oz.util.TextBuffer;

public class EanUpcBarcode extends LinearBarcode {
  /**
   * Rows are digits 0 to 9; columns are selected by layout letters A, B, C, D, E in getCharBits,
   * so the column order must match those letters.
   */
  private static final String[][] digitPatterns = {
    {"0001101", "0100111", "1110010", "0005505", "0500555"}, // 0
    {"0011001", "0110011", "1100110", "0055005", "0550055"}, // 1
    {"0010011", "0011011", "1101100", "0050055", "0055055"}, // 2
    {"0111101", "0100001", "1000010", "0555505", "0500005"}, // 3
    {"0100011", "0011101", "1011100", "0500055", "0055505"}, // 4
    {"0110001", "0111001", "1001110", "0550005", "0555005"}, // 5
    {"0101111", "0000101", "1010000", "0505555", "0000505"}, // 6
    {"0111011", "0010001", "1000100", "0555055", "0050005"}, // 7
    {"0110111", "0001001", "1001000", "0550555", "0005005"}, // 8
    {"0001011", "0010111", "1110100", "0005055", "0050555"} };// 9

  private String supplement;

  public EanUpcBarcode(int flags) {
    super(flags);
    supplement = "";
  }

  /**
   * Rebuilds the longer UPC-A digit form from eight UPC-E characters: the system digit at index 0
   * and the check digit at index 7 stay at the ends, and the digit at index 6 decides where the
   * run of zeros goes among the middle digits.
   */
  private static String expandUpcE(String upce) {
    TextBuffer b = new TextBuffer();
    b.appendChar(upce.charAt(0));
    char last = upce.charAt(6);
    switch (last) {
    case '0': // 0
    case '1': // 1
    case '2': // 2
      b.appendRange(upce, 1, 2);
      b.appendChar(last);
      b.append("0000");
      b.appendRange(upce, 3, 3);
      break;
    case '3':
      b.appendRange(upce, 1, 3);
      b.append("00000");
      b.appendRange(upce, 4, 2);
      break;
    case '4':
      b.appendRange(upce, 1, 4);
      b.append("00000");
      b.appendChar(upce.charAt(5));
      break;

    default:
      b.appendRange(upce, 1, 5);
      b.append("0000");
      b.appendChar(last);
    }
    b.appendChar(upce.charAt(7));
    return b.toString();
  }

  @Override
  protected void buildEncoding() {
    // is_encoded marks that a case did its own length and check-digit handling; only EAN-13 leaves
    // it false so the shared 12/13-digit test below runs. ec codes: 2 wrong length, 3 bad check
    // digit, 4 not zero-suppressible, 5 bad UPC-E system digit.
    boolean is_encoded = false;
    char check = 0;
    int ec = 0;
    String name = "";
    int count = text.length();
    int extra = 0;
    // two-digit add-on
    if ((flags & 0x200000) != 0) {
      name = "+2";
      extra = 2;
      // Text shorter than the add-on is not split and the main number keeps its full length;
      // otherwise the last extra characters become the supplement.
      if (count >= 2) {
        count -= extra;
      }
      supplement = OZ.substringFrom(text, count);
      // Trims whitespace between the main number and the add-on, stopping at the start of the
      // text.
      while (count > 0 && OZ.isWhitespaceCode(text.charAt(count - 1)))
        count--;

      text = OZ.safeSubstring(text, 0, count);
    // five-digit add-on
    } else if ((flags & 0x400000) != 0) {
      name = "+5";
      extra = 5;
      if (count >= 5) {
        count -= extra;
      }
      supplement = OZ.substringFrom(text, count);
      while (count > 0 && OZ.isWhitespaceCode(text.charAt(count - 1)))
        count--;

      text = OZ.safeSubstring(text, 0, count);
    } else
      supplement = "";

    switch (flags & 0xFFFF) {
    case 5: // EAN-8
      name = "EAN8" + name;

      if (count == 7)
        text += computeCheckDigit(false);
      else if (count == 8) {
      } else {
        extra += 8;
        ec = 2;
        is_encoded = true;
        break;
      }

      check = computeCheckDigit(true);
      // After a computed digit was appended this test cannot fail; it fails only for an
      // eight-digit input whose last digit is wrong.
      if (text.charAt(7) != check)
        ec = 3;
      is_encoded = true;
      break;

    case 6: // EAN-13, checked below
      name = "EAN13" + name;
      break;

    case 10: // UPC-A
      name = "UPCA" + name;

      if (count == 11) {
        text += computeCheckDigit(false);
      } else if (count == 12) {
      } else {
        extra += 12;
        ec = 2;
        is_encoded = true;
        break;
      }
      check = computeCheckDigit(true);
      if (text.charAt(11) != check) {
        ec = 3;
      } else {
        // A valid UPC-A is stored with its first digit repeated in front and its check digit
        // repeated at the end, 14 characters in all.
        text = text.charAt(0) + text + text.charAt(11);
      }
      is_encoded = true;
      break;

    case 11: // UPC-E
      // The add-on suffix in name is dropped for UPC-E.
      name = "UPCE";

      // Accepts 11 or 12 UPC-A digits or an 8-character UPC-E, which is expanded first so the same
      // check-digit test applies.
      if (count == 11) {
        text += computeCheckDigit(false);
      } else if (count == 8) {
        text = expandUpcE(text);
        count = text.length();
        if (count == 11)
          text += computeCheckDigit(false);
        else if (count == 12) {
        } else {
          ec = 2;
          extra += 12;
          is_encoded = true;
          break;
        }
      } else if (count == 12) {
      } else {
        ec = 2;
        extra += 12;
        is_encoded = true;
        break;
      }

      check = computeCheckDigit(true);
      if (text.charAt(11) != check) {
        ec = 3;
        is_encoded = true;
        break;
      }

      if (!(text.charAt(0) == '0' || text.charAt(0) == '1')) {
        ec = 5;
        is_encoded = true;
        break;
      }

      // The rules below compress a valid 12-digit UPC-A into 8 UPC-E digits, the first match
      // winning. Example: "01200000345c" has zeros at 4 to 7 and digit 3 is '0', giving "012" +
      // "345" + '0' + 'c' = "0123450c".
      if (OZ.safeSubstring(text, 4, 4).equals("0000")) {
        char t = text.charAt(3);
        if (t >= '0' && t <= '2') {
          text = OZ.safeSubstring(text, 0, 3) + OZ.safeSubstring(text, 8, 3) + t + text.charAt(11);
          is_encoded = true;
          break;
        }
        if (text.charAt(8) == '0') {
          text = OZ.safeSubstring(text, 0, 4) + OZ.safeSubstring(text, 9, 2) + '3' + text.charAt(11);
          is_encoded = true;
          break;
        }
      }

      // Zeros at positions 6 to 9 allow two more forms: if digit 5 is zero, the first five digits,
      // digit 10 and marker '4'; otherwise, if digit 10 is 5 to 9, the first six digits then digit
      // 10.
      if (OZ.safeSubstring(text, 6, 4).equals("0000")) {
        if (text.charAt(5) == '0') {
          text = OZ.safeSubstring(text, 0, 5) + text.charAt(10) + '4' + text.charAt(11);
          is_encoded = true;
          break;
        }

        char t = text.charAt(10);
        if (t >= '5' && t <= '9') {
          text = OZ.safeSubstring(text, 0, 6) + t + text.charAt(11);
          is_encoded = true;
          break;
        }
      }

      ec = 4;
      is_encoded = true;
      break;

    default:
      is_encoded = true;
    }

    // EAN-13 only: 12 digits gain a check digit, 13 are verified, any other length is a length
    // error.
    if (!is_encoded) {
      if (count == 12)
        text += computeCheckDigit(false);
      else if (count == 13) {
        check = computeCheckDigit(true);
        if (text.charAt(12) != check)
          ec = 3;
      } else {
        ec = 2;
        extra += 13;
      }
    }

    String msg = "";
    // On error text is emptied and the supplement is not appended, so getFullPattern later returns
    // an empty layout.
    if (ec != 0) {
      text = "";
      switch (ec) {
      default:
        msg = "Internal error";
        break;

      case 5:
        msg = "UPCE system number must be 0 or 1";
        break;

      case 4:
        msg = "UPCE can not be zero suppressed";
        break;

      case 3:
        msg = name + " bad check digit, correct instanceof " + check;
        break;

      case 2:
        msg = name + " required " + (char) extra + " characters";
        break;

      }
      return;
    }

    // The add-on digits follow the main number directly, any separating whitespace already
    // removed.
    text += supplement;
  }

  /**
   * Walks from the rightmost counted digit leftwards, weighting it 3, the next 1, and so on, and
   * returns (10 - sum % 10) % 10 as an ASCII digit; inclDigit skips the last character as the
   * existing check digit. Example "1234567": 21+6+15+4+9+2+3 = 60, giving '0'.
   */
  private char computeCheckDigit(boolean inclDigit) {
    char ecv = 0;
    int tot = 0;
    int end = text.length() - 1;
    if (inclDigit)
      end--;

    for (int count = 0; count <= end; count++) {
      int value = text.charAt(end - count) - 48;
      if (count % 2 == 1)
        value *= 1;
      else
        value *= 3;

      tot += value;
    }

    int chk = tot % 10;
    if (chk != 0)
      chk = 10 - chk;

    ecv = (char) (chk + 48);
    return ecv;
  }

  @Override
  public String getFullPattern() {
    // Layout letters: '#' and ' ' are quiet positions, '<' and '|' guards, '>' the UPC-E end
    // guard, '[' and '.' the add-on start and separator, and A to E the digitPatterns column for
    // the digit at that position.
    String[] PARITY_13 = { "# <AAAAAA|CCCCCC< ", "# <AABABB|CCCCCC< ", "# <AABBAB|CCCCCC< ", "# <AABBBA|CCCCCC< ",
        "# <ABAABB|CCCCCC< ", "# <ABBAAB|CCCCCC< ", "# <ABBBAA|CCCCCC< ", "# <ABABAB|CCCCCC< ", "# <ABABBA|CCCCCC< ",
        "# <ABBABA|CCCCCC< " };
    String[][] PARITY_E = { { "# <BBBAAA> ", "# <AAABBB> " }, { "# <BBABAA> ", "# <AABABB> " }, { "# <BBAABA> ", "# <AABBAB> " },
        { "# <BBAAAB> ", "# <AABBBA> " }, { "# <BABBAA> ", "# <ABAABB> " }, { "# <BAABBA> ", "# <ABBAAB> " },
        { "# <BAAABB> ", "# <ABBBAA> " }, { "# <BABABA> ", "# <ABABAB> " }, { "# <BABAAB> ", "# <ABABBA> " },
        { "# <BAABAB> ", "# <ABBABA> " } };
    String[] PARITY_5 = { "[E.E.D.D.D ", "[E.D.E.D.D ", "[E.D.D.E.D ", "[E.D.D.D.E ", "[D.E.E.D.D ", "[D.D.E.E.D ", "[D.D.D.E.E ",
        "[D.E.D.E.D ", "[D.E.D.D.E ", "[D.D.E.D.E " };
    String pat = "";
    if (!OZ.isNullOrEmpty(text)) {
      switch (flags & 0xFFFF) {
      case 5:
        pat = " <AAAA|CCCC< ";
        break;
      case 6:
        // For EAN-13 the first digit has no bars of its own; it picks the A/B mix of the left
        // half.
        pat = PARITY_13[text.charAt(0) - 48];
        break;

      case 10:
        pat = "# <aAAAAA|CCCCCc< #";
        break;

      case 11:
        char checkSum = text.charAt(7);
        char systemNumber = text.charAt(0);
        // UPC-E parity uses the check digit as row and the system digit as column, so only system
        // digits 0 and 1, the ones buildEncoding accepts, index this table.
        pat = PARITY_E[checkSum - 48][systemNumber - 48];
        break;
      }
      if ((flags & 0x200000) != 0) {
        // The two-digit add-on value mod 4 picks its parity, e.g. "34" gives 34 % 4 = 2 and "[E.D
        // ".
        int d = (supplement.charAt(0) - 48) * 10 + supplement.charAt(1) - 48;
        String ds = "";
        switch (d % 4) {
        case 0:
          ds = "[D.D ";
          break;
        case 1:
          ds = "[D.E ";
          break;
        case 2:
          ds = "[E.D ";
          break;
        case 3:
          ds = "[E.E ";
        }
        pat += ds;
      } else if ((flags & 0x400000) != 0) {
        // Five-digit add-on: digits 1, 3, 5 weighted 3 and digits 2, 4 weighted 9, summed mod 10
        // to pick the PARITY_5 row, e.g. "52495" gives 3*14 + 9*11 = 141, row 1.
        int cs = (3 * (supplement.charAt(0) + supplement.charAt(2) + supplement.charAt(4) - 48 * 3) + 9 * (supplement.charAt(1) + supplement
            .charAt(3) - 48 * 2)) % 10;
        pat += PARITY_5[cs];
      }
    }
    return pat;
  }

  @Override
  public String getCharBits(int offset) {
    // The layout is rebuilt on each call, and offset must fall inside it.
    String pat = getFullPattern();
    char ch = pat.charAt(offset);
    if (ch == '<') {
      return "202";
    } else if (ch == '>') {
      return "020202";
    } else if (ch == '|') {
      return "02020";
    } else if (ch == '#' || ch == ' ') {
      // Quiet positions expand to seven space modules only while quietZones is false.
      return quietZones ? "" : "0000000";
    } else if (ch == '[')
      return "5055";
    else if (ch == '.')
      return "05";

    // The digitPatterns row is the char code of symbols at the same offset, and the column is the
    // uppercased layout letter minus 'A', so 'a' and 'c' use the same columns as 'A' and 'C'.
    char gno = symbols.charAt(offset);
    int chno = Character.toUpperCase(ch) - 65;
    return digitPatterns[gno][chno];
  }

  @Override
  protected String getValidChars() {
    return "0123456789";
  }
}
