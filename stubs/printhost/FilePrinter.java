/*
 * Stand-in for a printer, which this machine does not have (no print system): a JDK PrintService
 * that writes each print job as a PostScript file (through the JDK's StreamPrintServiceFactory)
 * instead of sending it to a device. The file goes to the job's Destination when it names a file,
 * else into the folder of the system property "printhost.dir" (default: java.io.tmpdir) as
 * print-*.ps. Its name is "File Printer"; FilePrinterLookup registers it as the default printer.
 */
package printhost;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.ServiceUIFactory;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintJobAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintJobAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.Destination;
import javax.print.attribute.standard.PrinterIsAcceptingJobs;
import javax.print.attribute.standard.PrinterName;
import javax.print.event.PrintJobAttributeListener;
import javax.print.event.PrintJobListener;

public class FilePrinter implements PrintService {
	public static final String NAME = "File Printer";
	private static final String PS = "application/postscript";

	/** The PostScript stream service that answers for this printer's abilities. */
	private final StreamPrintService ps = stream(new ByteArrayOutputStream());

	static StreamPrintService stream(OutputStream out) {
		StreamPrintServiceFactory[] f = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(DocFlavor.SERVICE_FORMATTED.PAGEABLE, PS);
		return f[0].getPrintService(out);
	}

	/** The file a job is written to: its Destination, or a new print-*.ps in printhost.dir. */
	static File target(PrintRequestAttributeSet attributes) throws IOException {
		Destination d = attributes == null ? null : (Destination) attributes.get(Destination.class);
		if (d != null && "file".equals(d.getURI().getScheme()))
			return new File(d.getURI());
		File dir = new File(System.getProperty("printhost.dir", System.getProperty("java.io.tmpdir")));
		dir.mkdirs();
		return File.createTempFile("print-", ".ps", dir);
	}

	public String getName() { return NAME; }

	public DocPrintJob createPrintJob() {
		return new DocPrintJob() {
			public PrintService getPrintService() { return FilePrinter.this; }
			public PrintJobAttributeSet getAttributes() { return new HashPrintJobAttributeSet(); }
			public void addPrintJobListener(PrintJobListener listener) {}
			public void removePrintJobListener(PrintJobListener listener) {}
			public void addPrintJobAttributeListener(PrintJobAttributeListener listener, PrintJobAttributeSet attributes) {}
			public void removePrintJobAttributeListener(PrintJobAttributeListener listener) {}

			public void print(Doc doc, PrintRequestAttributeSet attributes) throws PrintException {
				PrintRequestAttributeSet rest = new HashPrintRequestAttributeSet();
				if (attributes != null)
					for (Attribute a : attributes.toArray())
						if (!(a instanceof Destination))
							rest.add(a);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				stream(out).createPrintJob().print(doc, rest);
				if (out.size() == 0)
					return; // a job without pages prints nothing
				try (OutputStream file = new FileOutputStream(target(attributes))) {
					out.writeTo(file);
				} catch (IOException e) {
					throw new PrintException(e);
				}
			}
		};
	}

	public PrintServiceAttributeSet getAttributes() {
		HashPrintServiceAttributeSet set = new HashPrintServiceAttributeSet(ps.getAttributes());
		set.add(new PrinterName(NAME, null));
		set.add(PrinterIsAcceptingJobs.ACCEPTING_JOBS);
		return set;
	}

	@SuppressWarnings("unchecked")
	public <T extends PrintServiceAttribute> T getAttribute(Class<T> category) {
		return (T) getAttributes().get(category);
	}

	public void addPrintServiceAttributeListener(javax.print.event.PrintServiceAttributeListener listener) {}
	public void removePrintServiceAttributeListener(javax.print.event.PrintServiceAttributeListener listener) {}
	public DocFlavor[] getSupportedDocFlavors() { return ps.getSupportedDocFlavors(); }
	public boolean isDocFlavorSupported(DocFlavor flavor) { return ps.isDocFlavorSupported(flavor); }
	public Class<?>[] getSupportedAttributeCategories() { return ps.getSupportedAttributeCategories(); }
	public boolean isAttributeCategorySupported(Class<? extends Attribute> category) { return ps.isAttributeCategorySupported(category); }
	public Object getDefaultAttributeValue(Class<? extends Attribute> category) { return ps.getDefaultAttributeValue(category); }
	public Object getSupportedAttributeValues(Class<? extends Attribute> category, DocFlavor flavor, AttributeSet attributes) { return ps.getSupportedAttributeValues(category, flavor, attributes); }
	public boolean isAttributeValueSupported(Attribute attrval, DocFlavor flavor, AttributeSet attributes) { return ps.isAttributeValueSupported(attrval, flavor, attributes); }
	public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attributes) { return ps.getUnsupportedAttributes(flavor, attributes); }
	public ServiceUIFactory getServiceUIFactory() { return null; }

	public boolean equals(Object o) { return o instanceof FilePrinter; }
	public int hashCode() { return NAME.hashCode(); }
	public String toString() { return NAME; }
}
