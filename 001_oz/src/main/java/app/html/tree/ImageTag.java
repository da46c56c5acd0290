package app.html.tree;

import app.core.OZ;
import oz.client.ImageTask;
import app.client.shape.CellShape;
import oz.html.render.model.LineBreakElement;
import oz.html.render.model.ReplacedNode;

final class ImageTag implements Handler {

	//image
	@Override
	public void handle(RenderContext context) {
		// The image is added to the output before its size is known; the size is filled in
		// afterwards.
		ReplacedNode image2 = new ReplacedNode(context.currentStyle());
		image2.setTagName("IMG");
		//line-wrap break
		LineBreakElement lineBreak = new LineBreakElement(context.currentStyle(),true);
		lineBreak.setTagName("IMG");
		//set in-line container
		lineBreak.setNextElement(image2);
		//add space layer
		context.getElementStack().current().addChild(lineBreak);
		//append the image to the new layer
		context.getElementStack().current().addChild(image2);
		//<image width>
		String szWidth = OZ.trim2((String)
				context.getBox().getAttributes().get("width"));
		if(!OZ.isNullOrEmptyText(szWidth)) {
			//values are in pixels, convert to points
			image2.setWidth((int)(OZ.parseIntLenient(szWidth) * .75));
		}
		//image width (override)
		if(context.getValues().containsKey("width")) {
			szWidth = OZ.trim2((String)context.getValues().get("width"));
			if(!OZ.isNullOrEmptyText(szWidth)) {
				// CSS sizes set overrides and are removed from the style map once read.
				image2.setWidthOverride((int)HtmlValues.parseLength(szWidth));
			}
			context.getValues().remove("width");
		}
		//<image height>
		String szHeight = OZ.trim2((String)
				context.getBox().getAttributes().get("height"));
		if(!OZ.isNullOrEmptyText(szHeight)) {
			//values are in pixels, convert to points
			image2.setHeight((int)(OZ.parseIntLenient(szHeight) * .75));
		}
		//image height (override)
		if(context.getValues().containsKey("height")) {
			szHeight = OZ.trim2((String)context.getValues().get("height"));
			if(!OZ.isNullOrEmptyText(szHeight)) {
				image2.setHeightOverride((int)HtmlValues.parseLength(szHeight));
			}
			context.getValues().remove("height");
		}
		//<image src>
		String src = OZ.trim2((String)
				context.getBox().getAttributes().get("src")).replaceAll("\"", "&quot;");
		image2.setSource(src);
		//get image from cache
		if(!OZ.isNullOrEmptyText(src)) {
			//we need cell shape to perform operation
			CellShape cell = (CellShape)context.getContext().getShape();
			// Without a host cell, the image is not loaded or labelled.
			if(cell == null) return;
			//check whether we need an actual image (or sizes are locked)
			boolean useActualImage = (image2.getWidthOverride() == -1 || 
					image2.getHeightOverride() == -1);
			//load image
			ImageTask image = cell.document.settings.renderer.loadImage(src,
				!useActualImage, cell.getImageDpi(), cell.getFetchLimit());
			//recalculate w/h based on image
			if(useActualImage) {
				//default image size
				int imgWidth = image.getDefaultWidth();
				int imgHeight = image.getDefaultHeight();
				int width = image2.getWidthOverride() != -1 ? image2.getWidthOverride() : image2.getWidth();
				int height = image2.getHeightOverride() != -1 ? image2.getHeightOverride() : image2.getHeight();
				if(width == -1) {
					//use defaults
					if(height == -1) {
						//1:1 ratio
						image2.setWidthOverride(imgWidth);
						image2.setHeightOverride(imgHeight);
					}
					//static height
					else {
						// A missing side is scaled to keep the aspect ratio; for example, a 100x50
						// image with height 25 gets width 50.
						image2.setWidthOverride((int)(imgWidth * (height/
								(double)imgHeight)));
					}
				}
				//keep static width
				else if(height == -1) {
					image2.setHeightOverride((int)(imgHeight * (width/
							(double)imgWidth)));
				}
			}
			//assign
			image2.setImage(image);
		}
		//css class
		image2.setLabel(LayoutUtil.buildLabel(context));
	}
}
