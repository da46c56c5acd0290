/*
 * Callback with a single visit method taking a TextSegment.
 */
package oz.client.canvas;

public interface SegmentVisitor {
    public void visit(TextSegment s);
}
