/*
 * Drives oz.banca.OZHtmlPdfPrinter through reflection, keeping one shared instance and its
 * looked-up methods in static fields. config or reconfigure must run before execSingle, since they
 * load the class, resolve the config, execSingle and close methods and create the instance; close
 * disposes of the instance so that a later config builds a new one.
 */
package oz.scheduler.html2eForm;

import com.ralreto.log4oz.OZLog;

import java.lang.reflect.Method;

public class PrinterBridge {

	private static Method configMethod = null;
	private static Method execSingleMethod = null;
	private static Method closeMethod = null;
	private static Class printerClass = null;
	private static Object printerInstance = null;

	public static synchronized void config(String imgPath, int scale, int screenMode, int printMode, long timeout)
			throws Exception {
		// Once an instance exists, config ignores its arguments; reconfigure is the way to change
		// settings on the live instance.
		if (printerInstance != null) {
			return;
		}
		if (printerClass == null) {
			printerClass = Class.forName("oz.banca.OZHtmlPdfPrinter");
			configMethod = printerClass.getDeclaredMethod("config",
					new Class[] { String.class, int.class, int.class, int.class, long.class });
			execSingleMethod = printerClass.getDeclaredMethod("execSingle",
					new Class[] { Object.class, String.class, String.class, String.class, int.class });
			closeMethod = printerClass.getDeclaredMethod("close", new Class[] {});
		}
		if (printerInstance == null) {
			// Class.newInstance needs an accessible no-argument constructor; an exception thrown
			// inside the invoked config reaches the caller wrapped in InvocationTargetException.
			printerInstance = printerClass.newInstance();
			configMethod.invoke(printerInstance, new Object[] { imgPath, scale, screenMode, printMode, timeout });
		}
	}
	public static synchronized void reconfigure(String imgPath, int scale, int screenMode, int printMode, long timeout)
			throws Exception {
		if (printerClass == null) {
			printerClass = Class.forName("oz.banca.OZHtmlPdfPrinter");
			configMethod = printerClass.getDeclaredMethod("config",
					new Class[] { String.class, int.class, int.class, int.class, long.class });
			execSingleMethod = printerClass.getDeclaredMethod("execSingle",
					new Class[] { Object.class, String.class, String.class, String.class, int.class });
			closeMethod = printerClass.getDeclaredMethod("close", new Class[] {});
		}
		if (printerInstance == null) {
			printerInstance = printerClass.newInstance();
			configMethod.invoke(printerInstance,
					new Object[] { imgPath, new Integer(scale), new Integer(screenMode), new Integer(printMode), new Long(timeout) });
		} else {
			configMethod.invoke(printerInstance, new Object[] { imgPath, new Integer(scale), new Integer(screenMode),
					new Integer(printMode), new Long(timeout) });
		}
	}
	/**
	 * Returns the printer's result array as is; before config or reconfigure has run,
	 * execSingleMethod and printerInstance are still null.
	 */
	public static Object[] execSingle(OZLog logger, String htmlContext, String srcBaseUrl, String printerOption, int actionId) throws Exception {
		return (Object[]) execSingleMethod
				.invoke(printerInstance, new Object[] { logger, htmlContext, srcBaseUrl, printerOption, new Integer(actionId) });
	}
	public static synchronized void close() throws Exception {
		if (printerInstance != null) {
			closeMethod.invoke(printerInstance);
			// The cached Method objects are kept, so a later config only creates and configures a
			// new instance.
			printerInstance = null;
		}
	}
}
