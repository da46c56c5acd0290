/*
 * A mutable pair of int start and end in public fields.
 */
package oz.export.excel;

public class Span2 {
   public int start;
   public int end;

   public Span2(int _start, int _end) {
      this.start = _start;
      this.end = _end;
   }
}
