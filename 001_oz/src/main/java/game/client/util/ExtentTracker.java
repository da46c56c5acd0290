/*
 * Tracks two pairs of bounds, cursor/end and start/limit, and derives getSpan as end minus cursor
 * and getExtent as limit minus start. Only setCursor, setStart and clampCursor raise the stored
 * maxima; the constructor sets cursor without touching maxCursor, and setMaxStart may lower
 * maxStart.
 */
package game.client.util;

/**
 * tracks a cursor and a start position together with the largest
 * values each of them has reached
 */
public class ExtentTracker {
  private double cursor =0,end=0;
  private double start =0,limit=0;

  private double maxStart =0;
  private double maxCursor =0;

  public ExtentTracker(double a,double b) {
    cursor=a;
    end=b;
  }

  public ExtentTracker() {
    this(0,0);
  }

  public double getCursor() {
    return cursor;
  }

  public void setCursor(double a) {
    cursor=a;
    if(cursor >maxCursor)
      maxCursor =cursor;
  }

  public double getMaxCursor() { return maxCursor;}

  public double getStart() {
    return start;
  }

  public void setStart(double c) {
    start=c;
    if(start >maxStart)
      maxStart =start;
  }

  public void setMaxStart(double maxStart) {
    this.maxStart =maxStart;
  }

  public double getMaxStart() {
    return maxStart;
  }

  public double getLimit() {
    return limit;
  }

  public void setLimit(double d) {
    limit=d;
  }

  public double getEnd() {
    return end;
  }

  public void setEnd(double b) {
    end=b;
  }

  public double getSpan(){
    return end-cursor;
  }

  public double getExtent(){
    return limit-start;
  }

  /**
   * clampCursor raises the cursor to at least a. For example, cursor 3 with a 5 becomes 5, and
   * maxCursor is then at least 5.
   */
  public void clampCursor(double a) {
    if(cursor<a)
      cursor=a;
    if(cursor>maxCursor)
      maxCursor =cursor;
  }

}
