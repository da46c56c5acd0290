/*
 * Writes one PDF link annotation as an indirect object. setDestination registers an action with
 * the PDF writer and keeps it. writeObject later emits the annotation's type, border, flags,
 * colour, rectangle and an indirect /A reference to that action's object number. Because
 * writeObject reads destination directly, setDestination must be called first.
 */
package oz.export.pdf;

import app.core.OZ;

/**
 * PDF 링크 Annotation 객체이다.
 *
 */
public class LinkAnnotation extends CustomAnnotation {
	private Action destination;

	/**
	 * 생성자.
	 * @param pdf PDF 문서 객체
	 */
	public LinkAnnotation(AnnotSink pdf) {
		super(pdf);
	}

	@Override
	public void writeObject() {
		PdfObjectWriter pdf = getDocument().getPdfDocument();

		pageNumber = pdf.registerObject(pageNumber);
		pdf.writeToken("/Type /Annot", 12);
		pdf.writeToken("/Subtype /Link", 14);
		pdf.writeRaw("/Border ", 8);
		pdf.writeValue(border);
		pdf.writeRaw("/F ", 3);
		pdf.writeValue(String.valueOf(getFlags()));
		// /C takes each colour component as a fraction of 255, taken from the order field; for
		// example, a red component of 255 gives 1 and 128 gives about 0.502.
		pdf.writeRaw("/C [", 4);
		pdf.writeText(PdfUtil.doubleToString(OZ.red(order) / 255.0));
		pdf.writeRaw(" ", 1);
		pdf.writeText(PdfUtil.doubleToString(OZ.green(order) / 255.0));
		pdf.writeRaw(" ", 1);
		pdf.writeText(PdfUtil.doubleToString(OZ.blue(order) / 255.0));
		pdf.writeToken(" ]", 2);

		pdf.writeRaw("/Rect [", 7);
		pdf.writeText(String.valueOf(Math.round(left)));
		pdf.writeRaw(" ", 1);
		pdf.writeText(String.valueOf(top));
		pdf.writeRaw(" ", 1);
		pdf.writeText(String.valueOf(right));
		pdf.writeRaw(" ", 1);
		pdf.writeText(String.valueOf(bottom));
		pdf.writeToken("]", 1);

		pdf.writeRaw("/A ", 3);
		// Uses the object number the action got when setDestination handed it to addAction.
		pdf.writeText(String.valueOf(destination.getObjectNumber()));
		pdf.writeToken(" 0 R", 4);

		pdf.endDict();
		pdf.endObj();
	}

	/**
	 * 링크객체에 action을 지정한다.
	 * @param action action 객체
	 */
	public void setDestination(Action action) {
		getDocument().getPdfDocument().addAction(action);
		this.destination = action;
	}
}
