package app.html.tree;

import app.core.OZ;
import app.core.StringMap;
import oz.client.canvas.BaseCanvas;
import markup.tree.Node;
import markup.tree.ParserRule;
import oz.html.render.model.ContainerNode;
import oz.html.render.model.LineBreakElement;

/**
 * Paragraphs with no children produce no output at all.
 */
final class ParagraphTag implements Handler {

	//paragraph
	@SuppressWarnings("unchecked")
	@Override
	public void handle(RenderContext context) {
		//we ignore empty tags
		if(context.getBox().getChildNodes().size() <= 0) {
			return;
		}
		//block container
		ContainerNode container = new ContainerNode(context.currentStyle());
		container.setTagName("P");
		//set the paragraph alignment
		String align = (String)context.getBox().getAttributes().get("align");
		if(OZ.isNullOrEmpty(align)) {
			// With no align attribute, the alignment of the current layout element is inherited.
			container.setAlignment(context.getElementStack().current().getAlignment());
		}
		else {
			container.setAlignment(HtmlValues.parseTextAlign(align));
		}
		//browser style instructions
		StringMap cssStyles = context.getValues();
		//look for background-color style first
		if(cssStyles.containsKey("background-color")) {
			//look for either hex-format rgb()
			int bgColor = -1;
			// A value containing "rgb" is cut to the text inside the parentheses and sent to the
			// hex parser.
			String color = ((String)cssStyles.get("background-color")).trim(); 
			if(!OZ.isNullOrEmptyText(color)) {
				//lower case
				color = color.toLowerCase();
				//value?
				int x = color.indexOf("rgb");
				if(x >= 0) {
					color = color.substring(x + 4,color.length() - 1);		
					bgColor = BaseCanvas.parseHexColor(color);
				}
				else {
					bgColor = HtmlValues.parseColor(color);
				}
				//assign       
				container.setBackgroundColor(bgColor);
			}
		}
		//text-indent
		if(cssStyles.containsKey("text-indent")) {
			container.weight = HtmlValues.parseLength((String)cssStyles.get("text-indent"));
		}
		//paragraph is block-type
		double marginTop = 0;
		double marginLeft = 0;
		double marginBottom = 0;
		double marginRight = 0;
		//flags
		boolean marginTopApplied = false;
		boolean marginBottomApplied = false;
		//margins and padding
		BoxSpacing [] boxSpacing = new BoxSpacing[] { 
				new BoxSpacing(cssStyles), 
				new InlineBoxSpacing(cssStyles)}; 
		//process
		for(BoxSpacing spacing : boxSpacing) {
			// Margins from the CSS and from inline spacing add together. Left padding goes to
			// marginRight and right padding to marginLeft.
			if(!spacing.top.equals("")) {
				marginTop += HtmlValues.parseLength(spacing.top);
				marginTopApplied = true;
			}
			if(!spacing.bottom.equals("")) {
				marginBottom += HtmlValues.parseLength(spacing.bottom);
				marginBottomApplied = true;
			}
			if(!spacing.left.equals("")) {
				marginRight += HtmlValues.parseLength(spacing.left);
			}
			if(!spacing.right.equals("")) {
				marginLeft += HtmlValues.parseLength(spacing.right);
			}
		}
		//look for margin (sometimes not specified via css but rather by standard elements)
		if(!marginTopApplied) {
			// A default top margin is used only when no margin was given and there is a previous
			// sibling or the current tag is P.
			if(context.getLayout() != null ||
				context.getContext().getLastTag().equals("P")) {
				marginTop = context.currentStyle().getDefaultMargin();
			}
		}
		if(!marginBottomApplied) {
			Node node = context.getFormat();
			if(node != null) {
				ParserRule rule = node.asElement();
				// A default bottom margin is used only before a next sibling that is not a P.
				if(rule == null || !rule.getTagName().equals("P")) {
					marginBottom = context.currentStyle().getDefaultMargin();
				}
			}
		}
		//apply any padding
		if(marginRight != 0 || marginLeft != 0) {
			container.setPadding((int)marginRight, 0, (int)marginLeft, 0);
		}
		//add line for any space above
		LineBreakElement lineBreak = new LineBreakElement(context.currentStyle(), true);
		lineBreak.setTagName("P");
		lineBreak.setNextElement(container);
		context.getElementStack().current().addChild(lineBreak);
		// Zero margins add no spacer breaks.
		if(marginTop != 0) {
			context.getElementStack().current().addChild(
					new LineBreakElement(marginTop));
		}
		//append container node
		context.getElementStack().current().addChild(container);
		//append space below
		if(marginBottom != 0) {
			context.getElementStack().current().addChild(
					new LineBreakElement(marginBottom));
		}
		//assign style
		container.setLabel(LayoutUtil.buildLabel(context));
		//add to container
		context.pushElement(container);
	}
}
