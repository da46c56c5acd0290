/*
 * Serializes a path as text into a TextBuffer. Each segment is one command character followed by
 * comma-separated numbers, with spaces between point groups and a colon-prefixed run of per-point
 * bytes. setStyle fixes how many of those bytes each point carries, so it must come before the
 * segments it applies to. lastState records what was written last, and that alone decides whether
 * a space or a comma separates the next token.
 */
package oz.b.writer;

import java.util.Locale;
import app.core.OZ;
import oz.util.ByteStringBuilder;
import oz.util.TextBuffer;

public class PathStringWriter extends PathSink
{

  private TextBuffer target;
  private int startCount;
  private int endCount;
  /**
   * The value is 0 at the start or after a separator, 1 after a command, 2 after a number and 3
   * after point bytes.
   */
  private int lastState;

  public PathStringWriter(TextBuffer output)
  {
    this.target = output;
    this.lastState = 0;
    this.startCount = 0;
    this.endCount = 0;
  }


  @Override
  public void setFlag(boolean flag)
  {
  }


  @Override
  public void beginPath()
  {
  }


  @Override
  public boolean usesByteData()
  {
    return true;
  }


  @Override
  public void setStyle(int flags)
  {
    // The high nibble gives the bytes written for a move's start, and the low nibble those for
    // every point. For example, flags 0x21 gives startCount 2 and endCount 1, and 33 is written
    // out. Zero or negative flags write nothing.
    startCount = flags >>> 4 & 0xF;
    endCount = flags & 0xF;
    if (flags > 0) appendNumber(flags);
  }


  @Override
  public void close()
  {
    // Close emits a bare command with no numbers.
    appendCommand(90);
  }


  @Override
  public void moveTo(float x, float y, byte[] data)
  {
    appendCommand(77);
    appendNumber(x);
    appendNumber(y);
    // A move writes startCount + endCount bytes; every other segment writes endCount.
    appendBytes(data, startCount + endCount);
  }


  @Override
  public void lineTo(float x, float y, byte[] data)
  {
    appendCommand(76);
    appendNumber(x);
    appendNumber(y);
    appendBytes(data, endCount);
  }


  @Override
  public void quadTo(float x1, float y1, float x2, float y2, byte[] data)
  {
    appendCommand(81);
    appendNumber(x1);
    appendNumber(y1);
    appendSeparator();
    appendNumber(x2);
    appendNumber(y2);
    appendBytes(data, endCount);
  }


  @Override
  public void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3, byte[] data)
  {
    appendCommand(67);
    appendNumber(x1);
    appendNumber(y1);
    appendSeparator();
    appendNumber(x2);
    appendNumber(y2);
    appendSeparator();
    appendNumber(x3);
    appendNumber(y3);
    appendBytes(data, endCount);
  }


  private void appendCommand(int code)
  {
    // A command is preceded by a space unless nothing, or only a separator, came before it.
    if (lastState != 0) target.appendChar(' ');
    target.appendChar((char) code);
    this.lastState = 1;
  }


  private void appendNumber(float value)
  {
    // A number is joined by a comma to a preceding number or byte run, but not to a command.
    if (lastState == 2 || lastState == 3) target.appendChar(',');
    String num;
    // Whole values print without decimals. Others are rounded to four places with Locale.ROOT so
    // the decimal mark is always a dot, then trailing zeros and a bare dot are stripped: 1.25
    // gives 1.2500, then 1.25.
    if (value == (int) value)
    { num = String.format("%d", (int) value); }
    else
    {
      num = String.format(Locale.ROOT, "%.4f", value);
      num = OZ.stripTrailing(num, '0');
      num = OZ.stripTrailing(num, '.');
    }
    target.append(num);
    lastState = 2;
  }


  private void appendSeparator()
  {
    target.appendChar(' ');
    lastState = 0;
  }


  private void appendBytes(byte[] data, int len)
  {
    // data must hold at least len bytes; they are copied into a ByteStringBuilder before being
    // appended.
    if (len == 0) return;
    ByteStringBuilder temp = new ByteStringBuilder(len);
    for (int i = 0; i < len; i++) temp.setByte(i, data[i]);
    target.appendChar(':');
    target.append(temp.toString());
    lastState = 3;
  }


}
