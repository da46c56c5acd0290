/*
 * Runs one report job on its own thread by calling oz.api.OZReportAPI through reflection, so that
 * class is looked up only at run time. The result text goes into a StringBuffer the caller
 * supplies, and isSucceeded tells whether the call returned without throwing. The
 * runToSchedulerWithParam path uses the static method set by resolveReportMethod, so that must
 * return true before starting a thread with useRunToScheduler false.
 */
package oz.scheduler.cleanup2;

import com.ralreto.log4oz.OZLog;

import java.util.StringTokenizer;

import oz.framework.qrcode.QRCodeIssue;
import oz.scheduler.main.PropertiesManager;
import oz.util.StringUtil;

public class SchedulerReportThread extends Thread {
	/**
	 * Static, so shared by every thread of this class.
	 */
	private static java.lang.reflect.Method schedulerMethod = null, schedulerWithParamMethod = null;
	private static boolean methodResolved = false;
	String reportKey;
	boolean useRunToScheduler;
	OZLog logger;
	boolean succeeded = false;
	StringBuffer output = null;

	public SchedulerReportThread(OZLog logger, StringBuffer output, String reportKey, boolean useRunToScheduler) {
		this.useRunToScheduler = useRunToScheduler;
		this.reportKey = reportKey;
		this.logger = logger;
		this.output = output;
	}

	/**
	 * Returns false when the class or method cannot be found, true once the method is held.
	 */
	public static boolean resolveReportMethod() {
		if(!methodResolved) {
			try {
				schedulerWithParamMethod = Class.forName("oz.api.OZReportAPI").getMethod("runToSchedulerWithParam", new Class[] { String.class, String.class, Object.class, String.class, Object.class });
			} catch (Exception e) {
				return false;
			}
		}
		return schedulerWithParamMethod != null;
	}

	public boolean isSucceeded() {
		return succeeded;
	}

	public void run() {
		String ret = "";

		if (oz.scheduler.main.PropertiesManager.isLogRouterEnabled()) {
			logger.setRouteKey(StringUtil.toRouteKey(oz.OZLogThreadLocal.get()));
		}
		try {
			Object reportObj = null;
			reportObj = Class.forName("oz.api.OZReportAPI").newInstance();

			// The nonce joins the current millis with the thread name, colons turned to
			// underscores; only its hashCode is passed, as decimal text that may be negative.
			String tName = Thread.currentThread().getName().replace(':', '_');
			String strNonce = System.currentTimeMillis() + "_" + tName;

			QRCodeIssue qri = null;
			// Built from PropertiesManager only when QR codes are enabled; otherwise null is
			// passed.
			if (PropertiesManager.getUseQRCode()) {
				qri = new QRCodeIssue(PropertiesManager.getQrCodeType(),
									  PropertiesManager.getOriginalFilePath(),
						              PropertiesManager.getCompanyId(),
						              PropertiesManager.getCompanyName(),
						              PropertiesManager.getServerURL(),
						              PropertiesManager.getPrivateKey(),
						              PropertiesManager.getPublicKey(),
						              PropertiesManager.getForcsPubKey(),
						              PropertiesManager.getSignPrivateKey(),
						              PropertiesManager.getSignForcsPriKey());
			}

			if (useRunToScheduler) {
				// Looked up on first use and then cached.
				if(schedulerMethod == null) {
					schedulerMethod = reportObj.getClass().getMethod("runToScheduler", new Class[] { String.class, String.class, Object.class, String.class, Object.class });
				}
				ret = (String) schedulerMethod.invoke(reportObj, new Object[] { reportKey, "^OZSEP^", logger, strNonce.hashCode() + "", qri });
			} else {
				ret = (String) schedulerWithParamMethod.invoke(reportObj, new Object[] { reportKey, "^OZSEP^", logger, strNonce.hashCode() + "", qri });
			}
			succeeded = true;
		} catch (Throwable e) {
			if (e instanceof java.lang.reflect.InvocationTargetException) {
				java.lang.reflect.InvocationTargetException invocationTargetException = (java.lang.reflect.InvocationTargetException) e;
				if (invocationTargetException.getTargetException() != null) {
					e = invocationTargetException.getTargetException();
				}
			}
			logger.error("Applet Viewer ClassLoader Exception =" + e.getLocalizedMessage(), e);
			succeeded = false;
		}

		Object viewermethod1 = null;
		boolean bRet = succeeded;

		// Lines are appended with no separator: a\nb becomes ab.
		StringTokenizer st = new StringTokenizer(ret, "\n");
		while (st.hasMoreTokens()) {
			String line = st.nextToken();
			output.append(line);
		}
		// bRet holds whether the report call above completed without an exception.
		succeeded = bRet;
	}
}
