/*
 * Static helpers that query a javax.print service: whether it supports a given attribute category,
 * and whether it offers monochrome output.
 */
package oz.viewer.print;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.attribute.standard.Chromaticity;

public class PrintSupport {

	public static void prepare(final PrintService srv) {
	}

	public static boolean supportsCategory(final PrintService srv, final Class cls) {
		return srv.isAttributeCategorySupported(cls);
	}

	public static boolean supportsMonochrome(final PrintService srv) {		
		// A service without the Chromaticity category gives false; otherwise MONOCHROME must be
		// among the values listed for pageable print data, compared by integer value.
		if(!srv.isAttributeCategorySupported(Chromaticity.class)) {
			return(false);
		}
		final Chromaticity[] chromaticities = ((Chromaticity[])(srv.getSupportedAttributeValues(Chromaticity .class, DocFlavor.SERVICE_FORMATTED.PAGEABLE, null)));
		for(int i=0; i<chromaticities.length; i++) {
			if(chromaticities[i].getValue() == Chromaticity.MONOCHROME.getValue()) {
				return(true);
			}
		}
		return(false);		
	}
}
