package oz.client.canvas;

import oz.export.pdf.PdfWriter;

/**
 * One element of a recorded path, replayed onto a PDF writer.
 */
interface PathElement {

	void accept(PdfWriter writer);

}
