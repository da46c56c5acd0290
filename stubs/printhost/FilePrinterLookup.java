/*
 * Stand-in for the system's printer lookup, which finds nothing on this machine (no print
 * system): registered through META-INF/services/javax.print.PrintServiceLookup, it offers the
 * FilePrinter (a printer that writes PostScript files) as the only and default printer.
 */
package printhost;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.AttributeSet;

public class FilePrinterLookup extends PrintServiceLookup {
	private final PrintService printer = new FilePrinter();

	public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
		if (flavor != null && !printer.isDocFlavorSupported(flavor))
			return new PrintService[0];
		return new PrintService[] { printer };
	}

	public PrintService[] getPrintServices() {
		return new PrintService[] { printer };
	}

	public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
		return new MultiDocPrintService[0];
	}

	public PrintService getDefaultPrintService() {
		return printer;
	}
}
