package app.html.tree;

import app.core.OZ;

/* 
 * text or font styling
 */

final class FontTag implements Handler {

	/**
	 * Applies the face, size and color attributes after saving the font state so the tag can be
	 * undone later.
	 */
	@Override
	public void handle(RenderContext context) {
		//save font state
		context.pushStyle();
		//has font face?
		if(context.getBox().getAttributes().containsKey("face") &&
			!OZ.isNullOrEmptyText(
				(String)context.getBox().getAttributes().get("face"))) {
			//apply font name
			String faceName = (String)context.getBox().getAttributes().get("face");
			// Only the first family in a comma-separated list is kept, with quotes and surrounding
			// spaces removed; an empty result is not applied.
			int x = faceName.indexOf(',');
			if(x > -1) {
				//remove trailing fonts
				faceName = faceName.substring(0,x);
			}
			//replace any bad strings
			faceName = OZ.replaceText(faceName, "'", "");
			faceName = OZ.replaceText(faceName, "\"", "");
			//remove trailing spaces
			faceName = OZ.trim2(faceName);
			if(faceName.length() != 0) {
				//set font name
				context.currentStyle().setText(faceName);
			}
		}
		//change font size?
		if(context.getBox().getAttributes().containsKey("size") &&
			!OZ.isNullOrEmpty((String)context.getBox().getAttributes().get("size"))) {
			//process size
			if(context.isRelativeSize()) {
				//update size
				int delta = 
					OZ.parseIntLenient(
						(String)context.getBox().getAttributes().get("size"));
				//adjust based on delta
				context.currentStyle().setLineHeight(
					(int)(context.currentStyle().getFontSize() * (1 + delta / 3.0)));
			}
			else {
				//fixed font size based on html presets
				int size = OZ.parseIntLenient(
					(String)context.getBox().getAttributes().get("size"));
				// Values above 7 are clamped to 7. Zero and negative values match no case and are
				// used as they are.
				if(size > 7) size = 7;
				// Preset sizes are on a base of 16; for example, size 5 gives 24/16, so a 12-point
				// font becomes 18.
				switch(size) {
					case 1:
						//font size is either 10?
						if(context.isLargeFonts()) {
							size = 10;
						}
						//or default 9
						else {
							size = 9;
						}
						break;
					case 2:
						//font size 14 for 2?
						if(context.isLargeFonts()) {
							size = 14;
						}
						//default 13
						else {
							size = 13;
						}
						break;
					case 3: //16
						size = 16;
						break;
					case 4: //18
						size = 18;
						break;
					case 5: //24
						size = 24;
						break;
					case 6: //32
						size = 32;
						break;
					case 7: //48
						size = 48;
						break;
				}
				//fit relative to current size
				int fontSize =
						(int)OZ.roundToLong(
						context.currentStyle().getFontSize() * (size / 16.0));
				//we find the best font based on size
				context.currentStyle().setScale(-1, false);
				// A scale of -1 lets the best font be picked for the new size.
				context.currentStyle().setLineHeight(fontSize);
			}
		}
		//change font color
		if(context.getBox().getAttributes().containsKey("color") &&
			!OZ.isNullOrEmptyText((String)context.getBox().getAttributes().get("color"))) {
			//set color
			int color = HtmlValues.parseColor(
				(String)context.getBox().getAttributes().get("color"));
			//set
			context.currentStyle().setRange(color,color);
		}
	}
}
