package oz.client.shape.widgets;

import javax.swing.text.BoxView;
import javax.swing.text.Element;

/**
 * Box view that shifts its children to center them along the major axis.
 */
class CenteredBoxView extends BoxView
{
  public CenteredBoxView(Element elem, int axis)
  {
      super(elem, axis);
  }

  /**
   * Centres the content along the major axis within the target span.
   */
  protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans)
  {
      super.layoutMajorAxis(targetSpan, axis, offsets, spans);
      int textBlockHeight = 0;
      int offset = 0;

      // This sums the spans of all children to get the height of the whole text block.
      for (int i = 0; i < spans.length; i++)
      {
          textBlockHeight += spans[i];
      }

      // Example: target 100, span 40 gives an offset of 30; a span larger than the target gives a
      // negative offset.
      offset = (targetSpan - textBlockHeight) / 2;

      for (int i = 0; i < offsets.length; i++)
      {
          offsets[i] += offset;
      }
  }
}
