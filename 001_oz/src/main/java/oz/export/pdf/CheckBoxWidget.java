/*
 * Writes a PDF check-box widget. refresh first draws on and off appearance streams into two
 * temporary sinks and places the off appearance in the page sink. It then writes the widget
 * annotation dictionary, which references both streams. The constructor registers the field with
 * the document's form under its name. drawAppearance must run before the dictionary is written,
 * because it sets fontName, which /DA uses.
 */
package oz.export.pdf;

import app.core.Bounds;
import app.core.OZ;

public class CheckBoxWidget extends FormField2
{
	/**
	 * Stays false unless setChecked is called, so the widget is written with /V /Off and /AS /Off.
	 */
	private boolean checked = false;
	/**
	 * onState is written right after a slash as the PDF name of the checked state.
	 */
	private byte[] onState, offState;

	public CheckBoxWidget(AnnotSink sink, String fieldName) 
	{
		super(sink, fieldName);
		setName(fieldName);
		// Registers under fieldName, so the form can find this widget by that name.
		sink().getDocument().getAcroForm().addAnnotation (fieldName, this);
	}

   @Override
   public void refresh() 
   {

   	PdfObjectWriter document = sink().getDocument();

		// Both sinks are closed before their object numbers go into /AP, so the streams are
		// finished before the widget refers to them.
		AnnotSink asOn = new AnnotSink(sink().getDocument());
		asOn.temporary = true;
		AnnotSink asOff = new AnnotSink(document);
		asOff.temporary = true;
		drawAppearance(asOn, asOff);
		asOn.close();
		asOff.close();

		//create the field linked to the appearance streams.
		AnnotSink sink = sink();
		Bounds bounds = getBounds();     
		// Links the page sink to the off-state appearance at the field's top-left corner.
		sink.begin();
		sink.setPosition(bounds.left, bounds.top);
		sink.stream.setAppearance(asOff.objectNumber);
		sink.setAppearanceRef(asOff.objectNumber);
		sink.end();

		//create the annot field
		objectNumber = document.reserveObjectNumber(objectNumber);
		// /H /T selects toggle highlighting when the box is clicked.
		document.writeLine("/Type /Annot", 12);
		document.writeLine("/Subtype /Widget", 16);
		document.writeLine("/H /T", 5);
		document.write("/Rect [", 7);
		document.write(PdfUtil.formatInt(x1));
		document.write(" ", 1);
		document.write(PdfUtil.formatInt(y1));
		document.write(" ", 1);
		document.write(PdfUtil.formatInt(x2));
		document.write(" ", 1);
		document.write(PdfUtil.formatInt(y2));
		document.writeLine("]", 1);
		document.write("/P ", 3);
		// /P points at the page sink's object.
		document.write(PdfUtil.formatInt(sink().objectNumber));
		document.writeLine(" 0 R", 4);
		if (parent != null) {
			document.write("/Parent ", 8);
			document.write(PdfUtil.formatInt(parent.objectNumber));
			document.writeLine(" 0 R", 4);
			document.write("/DV /", 5);
			document.write(onState);
		}
		// /AS picks the entry of the /N appearance dictionary to show. With onState "Yes", a
		// checked box writes /V /Yes and /AS /Yes; an unchecked one uses /Off.
		if (checked) {
			document.write("/V /", 4);
			document.write(onState);
			document.write("/AS /", 5);
			document.write(onState);
			document.writeNewLine("");
		}
		else {
			document.write("/V /Off", 7);
			document.writeLine("/AS /Off", 8);
		}
		document.write("/T (", 4);
		// The name is turned into Unicode bytes, encoded for this object number and escaped, so
		// parentheses inside it cannot end the string.
		document.write(PdfUtil.escapeString(document.encodeString(objectNumber, PdfUtil.toUnicodeBytes(getName()))));
		document.writeLine(")", 1);
		document.writeLine("/FT /Btn", 8);
		document.write("/F ", 3);
		document.writeNewLine(PdfUtil.formatInt(getFlags()));
		// Bit 1 (read-only) is set when the box is disabled or read-only; for example a read-only
		// box writes /Ff 1.
		int flags = 0;
		if (!isEnabled()) 
		{
			flags |= 1;
		}
   	if (isReadOnly()) 
   	{
   		flags |= 1;
   	}
		document.write("/Ff ", 4);
		document.writeNewLine(PdfUtil.formatInt(flags));
		// Maps the on-state name to asOn's stream and /Off to asOff's. The on entry is left out
		// when onState is null.
		document.write("/AP <</N << ", 12);
		if (onState != null) {
			document.write("/", 1);
			document.write(onState);
			document.write(" ", 1);
			document.write(PdfUtil.formatInt(asOn.objectNumber));
			document.write(" 0 R ", 5);
		}
		document.write("/Off", 4);
		document.write(" ", 1);
		document.write(PdfUtil.formatInt(asOff.objectNumber));
		document.write(" 0 R >> ", 8);
		document.writeLine(">>", 2);
		// With no font descriptor, the bare "/DR <<" is closed by the next ">>", which gives an
		// empty resource dictionary.
		document.write(getFontDescriptor() != null ? getFontDescriptor() : "/DR <<");
		document.writeLine(">>", 2);
		document.write("/MK <<", 6);  
		document.write("/CA (", 5);  
		// The caption "4" is the same character that drawAppearance draws in ZapfDingbats for the
		// checked look.
		document.write(PdfUtil.escapeString(document.encodeText(objectNumber, "4")));
		document.write(") ", 2);  
		document.write("/AC (", 5);  
		document.write(PdfUtil.escapeString(document.encodeText(objectNumber, "?")));
			document.write(")/RC (", 6);  
		document.write(PdfUtil.escapeString(document.encodeText(objectNumber, "?")));
		document.write(")", 1);  
		// -1 means no colour. Each 0–255 component is scaled to 0–1, so 255 gives 1 and 128 gives
		// about 0.502.
		if (getBorderColor() != -1) 
		{
			document.write("/BC [", 5);
			document.write(PdfUtil.formatNumber(((double) OZ.red(borderColor)) / 255));
			document.write(" ", 1);
			document.write(PdfUtil.formatNumber(((double) OZ.green(borderColor)) / 255));
			document.write(" ", 1);
			document.write(PdfUtil.formatNumber(((double) OZ.blue(borderColor)) / 255));
			document.write(" ]", 2);
		}
		if (getBackgroundColor() != - 1) 
		{
			document.write("/BG [", 5);
			document.write(PdfUtil.formatNumber(OZ.red(getBackgroundColor()) / 255.0));
			document.write(" ", 1);
			document.write(PdfUtil.formatNumber(OZ.green(getBackgroundColor()) / 255.0));
			document.write(" ", 1);
			document.write(PdfUtil.formatNumber(OZ.blue(getBackgroundColor()) / 255.0));
			document.write(" ]", 2);
		}
		document.writeLine(">>", 2);

		// Default appearance - Tf = font name / size
		// rg = text colour

		document.write("/DA (", 5);  
		// With fontName F1, size 10 and black text, this writes "/F1 10 Tf 0 0 0 rg".
		document.write(PdfUtil.escapeString(document.encodeText(objectNumber, "/" + fontName + " " + PdfUtil.formatInt(appearance.fontSize()))));
		document.write(" Tf ", 4);
		document.write(PdfUtil.formatNumber(OZ.red(getAppearance().color()) / 255.0));
		document.write(" ", 1);
		document.write(PdfUtil.formatNumber(OZ.green(getAppearance().color()) / 255.0));
		document.write(" ", 1);
		document.write(PdfUtil.formatNumber(OZ.blue(getAppearance().color()) / 255.0));
		document.writeLine(" rg)", 4);

		document.end();
		document.flush();
	}

   /**
    * Draws a 10-unit box, centred vertically, at the left of both streams, with the caption to its
    * right. The on stream adds the check glyph.
    */
   protected void drawAppearance(AnnotSink asOn, AnnotSink asOff) 
   {

		int [] foreColor = {
				OZ.red(appearance.color()), OZ.green(appearance.color()), OZ.blue(appearance.color())
		};

		int [] backColor = {
			OZ.red(getBackgroundColor()), OZ.green(getBackgroundColor()), OZ.blue(getBackgroundColor())
		};

		int [] borderColor = {
			OZ.red(0x444444), OZ.green(0x444444), OZ.blue(0x444444)
		};


		double size = 10.0;
		// Absolute differences keep the size positive whichever corner order x1/x2 and y1/y2 have.
		asOn.width = Math.abs(x2 - x1);
   	asOn.height = Math.abs(y1 - y2);
		// Centres the box: with height 20, y = 10 − 5 + 1 = 6, so the box spans 6 to 16.
		double y = (asOn.height / 2) - (size / 2.0d) + 1;
		asOn.setLineWidth(1.0);
		asOn.setStrokeColor(1.0, 1.0, 1.0);
		asOn.drawRect(1.0, y, size + 1, y + size);
		asOn.fillAndStroke();
		asOn.setFillColor(((double)borderColor[0])/255d, ((double)borderColor[1])/255d, ((double)borderColor[2])/255d);
		asOn.drawRect(1.0, y, size + 1, y + size);
		asOn.clipPath();
		asOn.beginText();
		asOn.setFontStyle("ZapfDingbats", 0, (int) (size - 2), 0, 100, false, false);
		asOn.setFillColor(0.0, 0.0, 0.0);
		// Draws the glyph in ZapfDingbats at size 8 inside the box.
		asOn.drawBytes(new Bounds(3, 3, (int) (size - 2), asOn.height - 3), OZ.toBytes("4"), 0,1);
		asOn.setStrokeColor(((double)foreColor[0])/255d, ((double)foreColor[1])/255d, ((double)foreColor[2])/255d);
		asOn.setFontStyle(appearance.getName(), appearance.getStyle(), appearance.fontSize(), appearance.getEncoding(), 100, false, false);
   	
		// Records the font resource picked by the setFontStyle call above, for use in /DA.
		fontName = asOn.getDocument().getResources().getCurrent().resourceName;

			PdfFont fontEntry = asOn.getDocument().getResources().getCurrent();
			byte [] bytes = null;
			// Symbolic or non-TrueType fonts take default-encoded bytes; other fonts take charset
			// bytes.
			if (fontEntry.symbolic || (! fontEntry.truetype)) {
				bytes = PdfCanvas.toDefaultBytes(caption);
			}
			else {
				bytes = PdfCanvas.toCharsetBytes(caption);
			}
			// The caption starts at x = 14, just right of the box.
			asOn.drawBytes(new Bounds((int) (size + 4), 0, asOn.width, asOn.height - 2), bytes, 0, 1);

		asOn.endText();

		asOff.width = Math.abs(x2 - x1);
   	asOff.height = Math.abs(y1 - y2);
   	asOff.setLineWidth(1.0);
   	asOff.setStrokeColor(1.0, 1.0, 1.0);
		asOff.drawRect(1.0, y, size + 1, y + size);
		asOff.fillAndStroke();
		asOff.setOutlineColor(((double)borderColor[0])/255d, ((double)borderColor[1])/255d, ((double)borderColor[2])/255d);
		asOff.drawRect(1.0, y, size + 1, y + size);
		asOff.clipPath();
   	asOff.beginText();
		asOff.setStrokeColor(((double)foreColor[0])/255d, ((double)foreColor[1])/255d, ((double)foreColor[2])/255d);
		asOff.setFontStyle(appearance.getName(), appearance.getStyle(), appearance.fontSize(), appearance.getEncoding(), 100, false, false);
			// Reuses the caption bytes computed for the on stream, so both states show the same
			// caption.
			asOff.drawBytes(new Bounds((int) (size + 4), 0, asOff.width, asOff.height - 2), bytes, 0, 1);
		asOff.endText();
	}

   public void setChecked(boolean checked) 
   {
   	this.checked = checked;
	}

   public void setOnState(byte [] state) 
   {
   	this.onState = state;
	}

   public void setOffState(byte [] state) 
   {
   	this.offState = state;
	}

}
