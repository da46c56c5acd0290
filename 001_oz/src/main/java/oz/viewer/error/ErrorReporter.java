/*
 * Turns viewer errors into dialogs, remote error records and error files, all keyed on a report
 * controller held weakly in the session state. setView stores that controller, and the many
 * report, reportCode and reportNamed overloads turn a message code into a title through it and end
 * in reportNamedFull. reportNamedFull closes any header bar, builds the full message, then chooses
 * dialog, remote send, listener notification and logging from the session's exportMode and
 * serverMode and the page's viewer options. sendRemoteError appends an API error block, logs or
 * forwards the error, and writes error.json and error.mark. describeChain separately flattens a
 * cause chain into text.
 */
package oz.viewer.error;

import app.core.BarcodeException;
import common.io.vfs.VirtualFileOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.Properties;
import app.core.OZ;
import app.core.ObjectList;
import app.core.SessionState;
import oz.api.OZReportAPI;
import oz.util.form.AttributeMap;
import oz.viewer.controller.ReportController;
import oz.viewer.dialogs.ErrorReportDialog;
import oz.viewer.dialogs.ProgressDialog;
import oz.viewer.logging.ErrorLogger;
import oz.viewer.resource.Messages;
import oz.viewer.settings2.ViewerSettings;
import oz.viewer.util.JsonObjectBuilder;

/**
 * Error reporting helpers for the viewer.
 */
public class ErrorReporter {

	/**
	 * Returns null both when no view was ever stored and when the weakly held controller has been
	 * collected, so callers must check the result.
	 */
	public static ReportController currentView() {
		
		if (SessionState.current().cacheRef == null) return null;
		else                                    return (ReportController) SessionState.current().cacheRef.get();
		
	} // End of currentView()

	/**
	 * Gives an empty string rather than null when there is no live controller; otherwise the text
	 * comes from the controller's page layout for the code.
	 */
	public static String getMessage(int code) {
		
		if (SessionState.current().cacheRef == null || SessionState.current().cacheRef.get() == null) return "";
		else return ((ReportController) SessionState.current().cacheRef.get()).getPageLayout ().getMessage (code);
		
	} // End of getMessage()

	public static void setView(ReportController view) {
		// Because the reference is weak, the controller can be collected once nothing else holds
		// it; every later lookup through cacheRef then sees null and reporting takes the no-viewer
		// paths.
		SessionState.current().cacheRef = new WeakReference(view);
	}

	public static String describe(Throwable failure) {
		return describeChain(failure);
	}
	
	/**
	 * Joins the toString of each throwable in the cause chain with blank lines, e.g. an
	 * IOException caused by a SQLException gives the two strings separated by two newlines.
	 */
	public static String describeChain (Throwable failure) {
		
		BarcodeException.printStackTrace_Debug(failure); 
		Throwable   current = failure;
		StringBuffer buffer = new StringBuffer();
		while (current != null) {
			String message = null;
			message = current.toString ();
			// Falls back to the localized message only when toString gives nothing.
			if (message == null || message.length() == 0) 
				message = current.getLocalizedMessage();
			// The separator goes in only between two non-empty messages, so empty links leave no
			// stray blank lines.
			if (buffer.length () > 0 && message != null && message.length() > 0) buffer.append("\n\n");
			if (message != null && message.length() > 0) buffer.append(message);

			String     type = current.getClass().getName();
			current = current.getCause ();
			// A cause of the same class as the throwable before it ends the walk, so that cause
			// and everything below it are left out of the text.
			if (current != null && current.getClass().getName().equals (type))
				current = null;
		}
		return buffer.toString(); 
		
	} // End of describeChain()

	/**
	 * These code-based overloads pass an empty message, so reportNamedFull fills it from the page
	 * layout for errcode, while the title comes from resolveMessage(msgcode).
	 */
	public static void reportCode( int msgcode, int errcode) {
		reportNamedFull (resolveMessage (msgcode), errcode, "", "", null, true, false);
	}

	public static void reportCodeDetail (int msgcode, int errcode, String detail) {
		reportNamedFull (resolveMessage (msgcode), errcode, "", detail, null, true, false);
	}

	public static void reportCodeSource (int msgcode, int errcode, String detail, ViewerSettings settings) {
		reportNamedFull (resolveMessage (msgcode), errcode, "", detail, settings, true, false);
	}

	/**
	 * Unlike its siblings this one goes through reportCodeFull with an empty detail and lets wat
	 * vary.
	 */
	public static void reportCodeFlag   ( int msgcode, int errcode, boolean wat) {
		reportCodeFull  ( msgcode, errcode, "", (ViewerSettings) null, wat, false);
	}

	public static void reportCodeSourceFlag   ( int msgcode, int errcode, String detail, ViewerSettings settings, boolean wat) {
		reportNamedFull (resolveMessage (msgcode), errcode, "", detail, settings, wat, false);
	}

	public static void reportCodeFull( int msgcode, int errcode, String detail, ViewerSettings settings, boolean wat, boolean server) {
		reportNamedFull (resolveMessage(msgcode), errcode, "", detail, settings, wat, server);
	}
	
	/**
	 * The report name a caller passes is not needed: reportNamedFull reads it from the current page.
	 */
	public static void reportCodeFull( int msgcode, int errcode, String detail, String reportName, boolean wat, boolean server) {
		// reportName is dropped and settings are null, so reportNamedFull takes settings from the
		// current page's viewer options when a page is shown.
		reportCodeFull (msgcode, errcode, detail, (ViewerSettings) null, wat, server);
	}

	public static void reportNamed (String titler, int errcode, String message, String detail) {
		reportNamedFull (titler, errcode, message, detail, null, true, false);
	}

	public static void reportNamedSource (String titler, int errcode, String message, String detail, ViewerSettings settings) {
		reportNamedFull (titler, errcode, message, detail, settings, true, false);
	}

	public static void reportNamedFrom (String titler, int errcode, String message, String detail, ViewerSettings settings) {
		reportNamedSource (titler, errcode, message, detail, settings);
	}

	public static void report (int msgcode, int errcode) {
		reportCode (msgcode, errcode);
	}

	public static void report (int msgcode, int errcode, String detail) {
		reportCodeDetail (msgcode, errcode, detail);
	}

	public static void report (int msgcode, int errcode, String detail, ViewerSettings settings) {
		reportCodeSource (msgcode, errcode, detail, settings);
	}

	public static void report (String titler, int errcode, String message, String detail) {
		reportNamed (titler, errcode, message, detail);
	}

	public static void reportNamedSourceFlag (String titler, int errcode, String message, String detail, ViewerSettings settings, boolean wat) {
		reportNamedFull (titler, errcode, message, detail, settings, wat, false);
	}
	
	public static void reportNamedFull (String titler, int errcode, String message, String detail, ViewerSettings settings, boolean wat, boolean server) {

		ReportController viewer = 
			SessionState.current().cacheRef != null ? (ReportController) SessionState.current().cacheRef.get(): null;
		if (viewer != null) {
			// Any header bar on the controller is hidden, detached from its parent and disposed,
			// and the field is cleared so later reports find none.
			ProgressDialog barfoo = viewer.headerBar;
			if (barfoo != null) {
				barfoo.setVisible (false);
				if (barfoo.getParent() != null) 
					barfoo.getParent().remove (viewer.headerBar);
				barfoo.dispose();
				viewer.headerBar = null;
			}
		}

		// The full message is the title, a colon and space, CRLF, then the message, e.g. title
		// "Load" and message "Not found" give "Load: \r\nNot found".
		String fullname    = titler + ": ";
		String fullmessage = fullname + "\r\n";
		// fall back to the viewer's message for the error code
		if (OZ.isEmpty(message) && viewer != null && viewer.getPageLayout() != null)
			message = viewer.getPageLayout().getMessage(errcode);
		fullmessage += message;

		// Detail is trimmed at both ends and the code is written as plain decimal text, e.g. -5
		// becomes "-5".
		final String inner   = OZ.trimEnd(OZ.trimStart (detail));
		final String errcoder = String.format("%d", errcode);

		if (viewer != null) viewer.setTransitioning (true);
		// This branch runs only when exportMode is 0 and serverMode is false; in every other mode
		// only sendRemoteError with logging on runs, plus OZ.SEND_ERROR when wat is set.
		if (SessionState.current().exportMode == 0 &&
		   !SessionState.current().serverMode) {
			if (viewer != null && viewer.getCurrentPage() != null) {
				// When the caller passed no settings, the current page's viewer options are used.
				if (viewer != null && settings == null) {
					settings = viewer.getCurrentPage().getPageInfo().getViewerOptions();
				}
				// The remote send happens when the page's own viewer options are interactive or
				// commenting is allowed; its log flag follows the settings in use, which may be
				// the caller's.
				if (settings != null && viewer != null && viewer.getCurrentPage() != null && 
					(viewer.getCurrentPage().getPageInfo().getViewerOptions().isInteractive() || viewer.isCommentingAllowed () )) {
					sendRemoteError (errcoder, fullmessage, inner, viewer.getCurrentPage().getPageInfo().getReportName(), settings.isInteractive());
				}
				else if (OZReportAPI.isServerAPI() || OZReportAPI.isOtherAPICall()) {
					if (viewer != null && viewer.getCurrentPage() != null) sendRemoteError (errcoder, fullmessage, inner, viewer.getCurrentPage().getPageInfo().getReportName(), true);
					else                                        sendRemoteError (errcoder, fullmessage, inner, "", true);
				}
				// Listeners get a Properties with OZ_END set to ERROR, in both the page and the
				// no-page branch.
				if (viewer != null && viewer.notifyListener != null) {
					Properties result = new Properties ();
					result.put ("OZ_END", "ERROR");
					viewer.notifyListener.Notify (result);
				}
				// For a restricted page outside server reporting no dialog is shown; the error can
				// only go to OZ.SEND_ERROR before the method returns.
				if (!server && viewer != null && viewer.getCurrentPage() != null && viewer.getCurrentPage().getPageInfo().getSecurity().isRestricted ()) {
					if (wat) OZ.SEND_ERROR (fullmessage);
					return;
				}
				// A dialog needs a viewer, either server reporting or print permission, and a
				// non-API run; this branch also gives it the export name, directory and target
				// window.
				if (viewer != null && (server || settings.canPrint()) && !OZReportAPI.isAPI()) { // no dialog when running as API
					ErrorReportDialog report = null;
					report = new ErrorReportDialog (viewer);
					report.setSource (settings.getExportName(), settings.getExportDir(), settings.getTargetWindow());
					report.populate (errcoder, fullmessage, inner);
					report.display  ();
				}
				if (wat) OZ.SEND_ERROR (fullmessage);
			}
			else {
				// With no current page the dialog gets no export source, and the remote send gets
				// an empty report name.
				if (settings != null && settings.canPrint () && !OZReportAPI.isAPI()) {
					ErrorReportDialog report = null;
					report = new ErrorReportDialog (viewer);
					report.populate (errcoder, fullmessage, inner);
					report.display  ();
				}
				
				if (settings != null && settings.isInteractive()) {
					sendRemoteError (errcoder, fullmessage, inner, "", settings.isInteractive());
				}
				else if (OZReportAPI.isServerAPI()) {
					sendRemoteError (errcoder, fullmessage, inner, "", true);
				}
				if (wat) OZ.SEND_ERROR (fullmessage);
				if (viewer != null && viewer.notifyListener != null) {
					Properties result = new Properties ();
					result.put ("OZ_END", "ERROR");
					viewer.notifyListener.Notify (result);
				}
			}
		} else {
			sendRemoteError (errcoder, fullmessage, inner, "", true);
			if (wat) OZ.SEND_ERROR (fullmessage);
		}
			
	} // End of reportNamedFull()

	public static String translate (String code) {
		return Messages.getMessage (code);
	}
	
	/**
	 * Gives an empty title when no view reference was stored; otherwise the text comes from the
	 * controller's page layout.
	 */
	private static String resolveMessage (int code) {

		ReportController reportview = 
			SessionState.current().cacheRef != null ? (ReportController) SessionState.current().cacheRef.get(): null;
		if (reportview == null) return "";
		else return reportview.getPageLayout ().getMessage (code);
		
	} // resolveMessage ()

	/**
	 * Four outputs follow one another: an API error block, a log entry, a JSON command to the
	 * viewer, and error files.
	 */
	public static void sendRemoteError (String code, String message, String detail, String reportId, boolean log) {
		
		ReportController viewer = 
			SessionState.current().cacheRef != null ? (ReportController) SessionState.current().cacheRef.get(): null;

		if (OZReportAPI.isServerAPI() || OZReportAPI.isOtherAPICall ()) {
			// For server or other API calls the error becomes an <oz app error> block with one
			// field per line, appended to API_ERROR_MSG, which is created on first use so that
			// several errors gather in one buffer.
			String buffer = "<oz app error>\n";	
			buffer += code  + "\n";
			buffer += message + "\n";
			buffer += detail  + "\n";
			buffer += reportId   + "\n";
			buffer += "</oz app error>\n";
			if (OZReportAPI.API_ERROR_MSG.get () == null) OZReportAPI.API_ERROR_MSG.set (new StringBuffer(buffer));
			else {
				StringBuffer saved = (StringBuffer) OZReportAPI.API_ERROR_MSG.get ();
				saved.append (buffer);
			}
		} 

		// Line breaks are turned into spaces before logging, CRLF first and then bare LF in the
		// detail, so each error stays on one line; the message loses only CRLF pairs.
		if (log) { message = OZ.replaceText (message, "\r\n", " ");
		           detail  = OZ.replaceText (detail,  "\r\n", " ");
				   detail  = OZ.replaceText (detail,  "\n",   " ");
			// A controller whose app model mode is not 2 gets the four fields through its status
			// model's OZErrorCommand; otherwise, or with no controller, ErrorLogger records them.
			if (viewer != null && viewer.getAppModel().mode != 2) {
				ObjectList error = new ObjectList(String.class);
				error.add(code); error.add (message); error.add(detail); error.add (reportId);
				viewer.getStatusModel ().call ("OZErrorCommand", error);
			}
			else ErrorLogger.log(code, message, detail, reportId);
		} // End of if  (log)

		// When commenting is allowed the viewer also gets an Error command with the same fields as
		// JSON, using the flattened text when log was true.
		if (viewer != null && viewer.isCommentingAllowed()) {

			JsonObjectBuilder buffer = new JsonObjectBuilder ();
			buffer.put ("errorcode",    code);
			buffer.put ("reportname",   reportId);
			buffer.put ("errormessage", message);
			buffer.put ("description",  detail);

			viewer.sendCommand ("Error", buffer.toJson ());
		}
		
		// This export mode writes error.json and an empty error.mark into the main directory (the other modes use the export directory).
		// Write failures are swallowed so reporting never throws.
		if (SessionState.current().exportMode == 1048592) { // write the error files into the main directory
			// error.json holds code, message and detail, with message and detail quoted by
			// AttributeMap.quote and the code inserted unquoted, e.g. code "42" gives
			// {"code":42,...}; error.mark is created only after the JSON is written.
			OutputStream output = null;
			try {
				output = new VirtualFileOutputStream (SessionState.current().mainDir + "/error.json");
				String result = 
						"{\"code\":"  + code    + ",\"message\":" + 
								AttributeMap.quote (message) + ",\"detailmessage\":" + AttributeMap.quote(detail) + "}";
				output.write(result.getBytes("UTF-8"));
				output.close ();
				output = null;
				output = new VirtualFileOutputStream (SessionState.current().mainDir + "/error.mark");
				output.close ();
				output = null;
			} catch (Throwable caught) {

			} finally {
				try {
					if (output != null) output.close ();
				} catch (Throwable caught) {}
			}
		}
		else {
			OutputStream output = null;
			// In exportMode 0 without server mode no files are written; every other mode writes
			// into exportDir.
			if (SessionState.current().exportMode == 0 && !SessionState.current().serverMode)
				return;
			try {
				output = new VirtualFileOutputStream (SessionState.current().exportDir + "/error.json");
				String result = 
					"{\"code\":"  + code    + ",\"message\":" + 
					AttributeMap.quote (message) + ",\"detailmessage\":" + AttributeMap.quote(detail) + "}";
				output.write(result.getBytes("UTF-8"));
				output.close ();
				output = null;
				output = new VirtualFileOutputStream (SessionState.current().exportDir + "/error.mark");
				output.close ();
				output = null;
			} catch (Throwable caught) {

			} finally {
				try {
					if (output != null) output.close ();
				} catch (Throwable caught) {}
			}
		} // End of else 

	} // End of sendRemoteError ()

} // End of ErrorReporter ()
