/*
 * Turns a DIV box into a ContainerNode, adds it to the current layout element with its vertical
 * spacing, and pushes it so that later content nests inside it. Alignment comes from the box's
 * align attribute, and margins and paddings come from the context's style values. The spacing from
 * both BoxSpacing sources is summed before any node is added.
 */
package app.html.tree;

import app.core.OZ;
import app.core.StringMap;
import oz.html.render.model.ContainerNode;
import oz.html.render.model.LineBreakElement;

final class DivTagRenderer implements Handler {
   public void handle(RenderContext ctx) {
      ContainerNode container = new ContainerNode(ctx.currentStyle());
      container.setTagName("DIV");
      String align = (String)ctx.getBox().getAttributes().get("align");
      // An empty or missing align attribute inherits the alignment of the current layout element.
      if (OZ.isNullOrEmpty(align)) {
         container.setAlignment(ctx.getElementStack().current().getAlignment());
      } else {
         container.setAlignment(HtmlValues.parseTextAlign(align));
      }

      StringMap styles = ctx.getValues();
      double before = 0.0D;
      double pBot = 0.0D;
      double after = 0.0D;
      double pTop = 0.0D;
      // Both spacing readers see the same style map. A side set in both adds up, and an empty
      // string counts as unset and adds nothing.
      BoxSpacing[] spacings = new BoxSpacing[]{new BoxSpacing(styles), new InlineBoxSpacing(styles)};
      int count = spacings.length;

      int index;
      for(index = 0; index < count; ++index) {
         BoxSpacing o = spacings[index];
         if (!o.top.equals("")) {
            before += HtmlValues.parseLength(o.top);
         }

         if (!o.bottom.equals("")) {
            after += HtmlValues.parseLength(o.bottom);
         }

         if (!o.paddingTop.equals("")) {
            pTop += HtmlValues.parseLength(o.paddingTop);
         }

         if (!o.paddingBottom.equals("")) {
            pBot += HtmlValues.parseLength(o.paddingBottom);
         }
      }

      // Padding is applied only when some vertical padding exists. The sums are truncated to int,
      // so 7.9 becomes 7, and left and right stay 0.
      if (pTop != 0.0D || pBot != 0.0D) {
         container.setPadding((int)pTop, 0, (int)pBot, 0);
      }

      LineBreakElement root = new LineBreakElement(ctx.currentStyle(), true);
      root.setTagName("DIV");
      // The leading break, chained to the container, is emitted only for a DIV that has child
      // nodes.
      if (ctx.getBox().getChildNodes().size() > 0) {
         root.setNextElement(container);
         ctx.getElementStack().current().addChild(root);
      }

      if (before != 0.0D) {
         ctx.getElementStack().current().addChild(new LineBreakElement(before));
      }

      ctx.getElementStack().current().addChild(container);
      if (after != 0.0D) {
         ctx.getElementStack().current().addChild(new LineBreakElement(after));
      }

      // This replaces the alignment chosen from the align attribute above.
      container.setAlignment(LayoutUtil.alignmentOf(ctx));
      // Pushing makes the container the current element, so the DIV's children are added to it.
      ctx.pushElement(container);
   }
}
