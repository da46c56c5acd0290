/*
 * Provides the global functions that report scripts call, the jsFunction__ methods, each working
 * through the ReportController held in m_pComp. Dialog methods show Swing option panes and then
 * run an optional script callback through the active ShapeDocument, which is taken from the
 * session state or else from the first layer child of the current page. The other methods convert
 * units, format and parse numbers and dates, fetch URL text over HTTP, read locale and server
 * parameters, store user values on the controller and reach other report templates. Both dialog
 * methods do nothing when OZReportAPI reports API (back-end) mode.
 */
package oz.application.script.scriptobj;

import common.io.http.HttpRequest;
import common.io.http.HttpRequestFactory;

import java.io.InputStream;
import java.io.InputStreamReader;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import app.core.OZ;
import app.core.AppLog;
import app.core.ObjectList;
import app.core.StringRef;
import app.core.MutableBoolean;
import app.core.SessionState;
import oz.api.OZReportAPI;
import oz.util.PatternNumberFormat;
import oz.util.UrlCodec;
import oz.cframework.cp.io.Environment;
import app.client.shape.ShapeDocument;
import oz.client.shape.cmd.OZCmd;
import game.client.util.ClientUtil;
import game.client.util.ClientTimeZone;
import game.client.util.ValueFormatter;
import oz.viewer.controller.ReportController;
import oz.viewer.document.DocumentView;
import oz.viewer.logging.ErrorLogger;
import oz.viewer.resource.ResourceLoader;
import oz.locale.LocaleInfo;
import oz.client.cache2.RepositoryAgent;

import ozc.org.mozilla.javascript.Function;
import ozc.org.mozilla.javascript.Scriptable;

public class ZSORVGlobal extends OZCmd {
	private static final long serialVersionUID = -5403517742557244268L;
	/**
	 * Points per inch; with CentiPerInch this makes 1 inch and 2.54 cm both equal to 72 points.
	 */
	private static final double DotPerInch = 72.0;
	/**
	 * Centimetres per inch, the divisor that turns centimetres into inches before scaling by
	 * DotPerInch.
	 */
	private static final double CentiPerInch = 2.54;
	
	public ZSORVGlobal() {
	}

	public ZSORVGlobal(Object pComponent) {
		super(pComponent);
	}

	//dialog box
	public void jsFunction__MessageBox(String message, Object title, Object jsFunction, Object jsObject) {
		// Shows a plain message box and then, if jsFunction is a script Function, runs it with no
		// arguments; in API mode, or without a controller or current page, nothing is shown and no
		// callback runs.
		if(OZReportAPI.isAPI()) return;
		if(m_pComp == null || ((ReportController) m_pComp).getCurrentPage() == null)
			return;
		
		String textTitle = OZ.stringOrDefault(title, "");
		// createDialog yields a modal dialog, so setVisible blocks until the user closes it and
		// the callback only runs afterwards.
		JDialog dialog = new JOptionPane(message, JOptionPane.DEFAULT_OPTION)
		   .createDialog(((ReportController) m_pComp).contentPane2, textTitle);
		dialog.setVisible(true);
		
		Function wrapObject = null;
		if(jsFunction instanceof Function) 
			wrapObject = (Function) jsFunction;
		
		if(wrapObject != null) {
			// The session's current document takes priority; otherwise the first entry of the
			// current page's layer children list is used. The same lookup recurs in several methods
			// below.
			ShapeDocument doc = SessionState.current().document;
			if(doc == null)
				doc = (ShapeDocument) ((ReportController) m_pComp).getCurrentPage().getLayer().children.get(0);
			if(doc == null) return;

			// callScript returns an int that is handed straight to notifyScript together with the
			// callback arguments, here none.
			int arrTemp = doc.callScript(wrapObject);
			doc.notifyScript(arrTemp, new Object[] {});
		}
	}
	
	/**
	 * Asks a Yes/No or OK/Cancel question and passes the answer to an optional script callback; it
	 * runs only in the form environment and outside API mode, and the document's checkEventAllowed
	 * is called before anything is shown.
	 */
	public void jsFunction__ChoiceButtonBox(Object str, Object title, Object type, Object iconType, Object jsFunction, Object jsObject) {
		if(OZReportAPI.isAPI()) return;
		if(Environment.s_beForm == false) return;
		if(m_pComp == null || ((ReportController) m_pComp).getCurrentPage() == null)
			return;
		
		ShapeDocument doc = SessionState.current().document;
		if(doc == null)
			doc = (ShapeDocument) ((ReportController) m_pComp).getCurrentPage().getLayer().children.get(0);
		if(doc == null) return;
		doc.checkEventAllowed(33131648);

		// Arguments are normalised with optString and default to empty text; any type other than
		// "YesNo", compared case-insensitively, gives OK/Cancel buttons.
		String message = OZ.optString(null, str, "");
		title = OZ.optString(null, title, "");
		type = OZ.optString(null, type, "");
		iconType = OZ.optString(null, iconType, "");
		
		int messageType = JOptionPane.OK_CANCEL_OPTION;
		if(OZ.compareIgnoreCase((String) type, "YesNo") == 0)
			messageType = JOptionPane.YES_NO_OPTION;
		
		// -1 is JOptionPane.PLAIN_MESSAGE, so an unrecognised icon name shows no icon.
		int imageType = -1;
		if(OZ.compareIgnoreCase((String) iconType, "IconInformation") == 0)
			imageType = JOptionPane.INFORMATION_MESSAGE;
		else if(OZ.compareIgnoreCase((String) iconType, "IconQuestion") == 0)
			imageType = JOptionPane.QUESTION_MESSAGE;
		else if(OZ.compareIgnoreCase((String) iconType, "IconStop") == 0)
			imageType = JOptionPane.ERROR_MESSAGE;
		else if(OZ.compareIgnoreCase((String) iconType, "IconWarning") == 0)
			imageType = JOptionPane.WARNING_MESSAGE;
		
		int choiceResult = JOptionPane.showConfirmDialog(((ReportController) m_pComp).contentPane2, message, (String)title, messageType, imageType);
		
		Function wrapObject = null;
		if(jsFunction instanceof Function) 
			wrapObject = (Function) jsFunction;

		if(wrapObject != null) {
			int arrTemp = doc.callScript(wrapObject);
			// YES_OPTION and OK_OPTION are both 0, so the callback receives true for Yes or OK and
			// false for No, Cancel or closing the dialog (-1).
			doc.notifyScript(arrTemp, new Object[] {choiceResult == JOptionPane.YES_OPTION || choiceResult == 0});
		}
	}
	
	public void jsFunction__TraceLn(String message) {
		OZ.SEND_DEBUG(message);
	}
	
	/**
	 * Encodes url with the given charset name, falling back to UTF-8 when none is given.
	 */
	public String jsFunction__URLEncode(String url, Object charset) {
		return UrlCodec.encodeWithCharset(url, OZ.stringOrDefault(charset, "UTF-8"));
	}
	
	/**
	 * Formats value with pattern in the client time zone and locale; when formatString sets status
	 * to true, an empty string is returned instead of its result.
	 */
	public String jsFunction__Format(String value, String pattern) {
		pattern = OZ.requireText(pattern);
		value = OZ.requireText(value);
		ClientTimeZone ctx = ClientUtil.getTimeZone();
		MutableBoolean status = new MutableBoolean(false);
		StringRef pDest = new StringRef(null);
		int nFormatFlags = ClientUtil.getLocale();
		String result = ValueFormatter.formatString(pattern, value, value, ctx, nFormatFlags, 0, status, pDest);
		if(!status.value) return result;
		return "";
	}
	
	public void jsFunction__Trace(String message) {
		AppLog.logDebugPart(message);
	}
	
	/**
	 * The pixel conversions delegate to the point conversions, so one pixel is treated as one
	 * point, 1/72 inch.
	 */
	public double jsFunction__ConvertCentimeterToPixel(double peCentimeter) {
		return jsFunction__ConvertCentimeterToPoint(peCentimeter);
	}
	
	public double jsFunction__ConvertPixelToCentimeter(double peDits) {
		return jsFunction__ConvertPointToCentimeter(peDits);
	}
	
	public double jsFunction__ConvertPixelToInch(double peDits) {
		return jsFunction__ConvertPointToInch(peDits);
	}
	
	public double jsFunction__ConvertInchToPixel(double peInch) {
		return jsFunction__ConvertInchToPoint(peInch);
	}
	
	/**
	 * Divides by 2.54 and multiplies by 72, so 2.54 cm gives 72.0; the float cast rounds each
	 * conversion result to single precision before it widens back to double.
	 */
	public double jsFunction__ConvertCentimeterToPoint(double peCentimeter) {
		return (float)(peCentimeter * (1.0/CentiPerInch) * DotPerInch);
	}
	
	public double jsFunction__ConvertInchToPoint(double peInch) {
		return (float)(peInch * DotPerInch);
	}
	
	/**
	 * Inverse of the centimetre conversion: 36 points become 0.5 inch and then 1.27 cm.
	 */
	public double jsFunction__ConvertPointToCentimeter(double peDots) {
		return (float)(peDots * (1.0/DotPerInch) * CentiPerInch);
	}
	
	public double jsFunction__ConvertPointToInch(double peDots) {
		return (float)(peDots * (1.0/DotPerInch));
	}
	
	/**
	 * An empty format or "STRING" returns the serial value as plain text; any other format is
	 * prefixed with "date_" and applied in the client time zone and locale, and any Throwable
	 * yields an empty string.
	 */
	public String jsFunction__FormatDate(double serialValue, String format) {
		try {
			format = OZ.requireText(format);
			if(format.equals("") || format.equals("STRING"))
				return OZ.toStringOf(serialValue);
			
			ClientTimeZone ctx = ClientUtil.getTimeZone();
			String result = ValueFormatter.formatDouble("date_" + format, serialValue, ctx, ClientUtil.getLocale());
			return result;
		} catch(Throwable e) {
							
		}
		return "";
	}
	
	/**
	 * Returns a Double, or null when the format is empty or "STRING", when parsing gives NaN, or
	 * when anything throws; the format gets the same "date_" prefix as in FormatDate.
	 */
	public Object jsFunction__ParseDate(String str, String format) {
		Double dResult = null;
		try {
			format = OZ.requireText(format);
			if(format.equals("") || format.equals("STRING"))
				return dResult;
			
			ClientTimeZone ctx = ClientUtil.getTimeZone();
			double result = ValueFormatter.parseNumber("date_" + format, str, ctx, ClientUtil.getLocale());
			if (Double.isNaN(result)) {
				dResult = null;
			} else {
				dResult = new Double(result);
			}
			return dResult;
		} catch(Throwable e) {
		}	
		return dResult;
	}
	
	/**
	 * Applies format as a number pattern through PatternNumberFormat; empty or "STRING" formats
	 * return the plain text of the value, and any Throwable returns an empty string.
	 */
	public String jsFunction__FormatNumber(double value, String format) {
		try {
			format = OZ.requireText(format);
			if(format.equals("") || format.equals("STRING")) {
				return OZ.toStringOf(value);
			}
			
			PatternNumberFormat numberFormat = new PatternNumberFormat();
			numberFormat.applyPattern(format);
			String result = numberFormat.formatDouble(value);
			return result;
		} catch(Throwable e) {
							
		}
		return "";
	}
	
	/**
	 * Returns the parsed Number, or null for an empty or "STRING" format, when parseNumber clears
	 * the success flag, or when anything throws.
	 */
	public Object jsFunction__ParseNumber(String str, String format) {
		Object result = null;
		try {
			format = OZ.requireText(format);
			if(format.equals("") || format.equals("STRING"))
				return result;
		
			PatternNumberFormat numberFormat = new PatternNumberFormat();
			numberFormat.applyPattern(format);
			
			java.lang.Number num;
			MutableBoolean success = new MutableBoolean(true);
			num = numberFormat.parseNumber(str, success);
			if(success.value == false) return result;
			result = num;
		} catch(Throwable e) {
		}
		return result;
	}
	
	/**
	 * Walks from document to viewer to repository agent to read one server parameter; each missing
	 * link is reported through OZ.throwError with code 1003 and the same message.
	 */
	public String jsFunction__GetUSLServerParam(String key) {
		if(m_pComp == null || ((ReportController) m_pComp).getCurrentPage() == null)
			OZ.throwError(1003, "OZRepositoryAgentClient is null in GetUSLServerParam");
		
		ShapeDocument doc = SessionState.current().document;
		if(doc == null)
			doc = (ShapeDocument) ((ReportController) m_pComp).getCurrentPage().getLayer().children.get(0);
		if(doc == null) OZ.throwError(1003, "OZRepositoryAgentClient is null in GetUSLServerParam");
		
		DocumentView viewer = doc.getViewer();
		if(viewer == null) OZ.throwError(1003, "OZRepositoryAgentClient is null in GetUSLServerParam");
				
		RepositoryAgent repositoryAgent = viewer.getRepositoryAgent();
		if(repositoryAgent == null) OZ.throwError(1003, "OZRepositoryAgentClient is null in GetUSLServerParam");
		return repositoryAgent.getServerParams().get(key);
	}
	
	public String jsFunction__GetVersionNumber() {
		return ((ReportController) m_pComp).getAppHelper().getVersion();
	}
	
	public Object jsFunction__GetWebBrowser() {
		OZ.printTrace();
		return null;
	}
	
	public Object jsFunction__GetWebBrowserWindow() {
		OZ.printTrace();
		return null;
	}
	
	public void jsFunction__DEBUG(String text) {
		OZ.SEND_DEBUG(text);
	}
	
	/**
	 * When the pending result's level is "all", compared case-insensitively, the text is also
	 * recorded on the current page as a shown script error; it is sent as an error in every case.
	 */
	public void jsFunction__ERROR(String text) {
		if(m_pComp != null) {
			if(OZ.compareIgnoreCase(((ReportController) m_pComp).getCurrentPage().peekPendingResult().getResult().getLevel(), "all") == 0) {
				((ReportController) m_pComp).getCurrentPage().setScriptErrorDetail(text);
				((ReportController) m_pComp).getCurrentPage().setScriptErrorShown(true);
			}
		}
		OZ.SEND_ERROR(text);
	}
	
	public void jsFunction__INFO(String text) {
		OZ.SEND_INFO(text);
	}
	
	public String jsFunction__GetSystemLanguage() {
		return LocaleInfo.getLanguage();
	}
	
	public String jsFunction__GetSystemCountry() {
		return LocaleInfo.getCountry();
	}
	
	/**
	 * Uses the resource language, or the pending result's locale tag in API mode, and returns its
	 * first two characters, so "ko_KR" gives "ko"; a value of two characters or fewer gives an
	 * empty string.
	 */
	public String jsFunction__GetViewerLanguage() {
		String page_lange = ResourceLoader.language;
		if(OZReportAPI.isAPI()) {
			page_lange = ((ReportController) m_pComp).getCurrentPage().peekPendingResult().getLocaleInfo().getLanguageTag();
		}		
		
		if (page_lange.length() > 2) {
			return page_lange.substring(0, 2);
		}
		return "";
	}
	
	/**
	 * Same source as GetViewerLanguage but returns the last two characters, so "ko_KR" gives "KR";
	 * a value of two characters or fewer gives an empty string.
	 */
	public String jsFunction__GetViewerCountry() {
		String page_lange = ResourceLoader.language;
		
		if(OZReportAPI.isAPI()) {
			page_lange = ((ReportController) m_pComp).getCurrentPage().peekPendingResult().getLocaleInfo().getLanguageTag();
		}
		
		if (page_lange.length() > 2) {
			return page_lange.substring(page_lange.length() - 2);
		}
		return "";
	}
	
	/**
	 * Fires the OZUserEvent script event with three string parameters plus the viewer's render
	 * mode as a fourth string; missing parameters become empty strings and the return value is
	 * always empty.
	 */
	public String jsFunction__TriggerOCXUserEvent(Object str1, Object str2, Object str3) {
		ShapeDocument doc = SessionState.current().document;
		if(doc == null)
			doc = (ShapeDocument) ((ReportController) m_pComp).getCurrentPage().getLayer().children.get(0);
		if(doc == null) return "";
		
		int nFlags = doc.getEventFlags();
		// Outside the form environment, a document with non-zero event flags that has none of this
		// mask's bits set does not fire the event.
		if(Environment.s_beForm == false && nFlags != 0 
				&& (nFlags & 0x200101a) == 0)
			return "";
		
		String availableParam1 = OZ.stringOrDefault(str1, "");
		String availableParam2 = OZ.stringOrDefault(str2, "");
		String availableParam3 = OZ.stringOrDefault(str3, "");
		
		String func = "OZUserEvent";
		ObjectList list = new ObjectList(String.class);
		list.append(availableParam1);
		list.append(availableParam2);
		list.append(availableParam3);
		list.append(OZ.toStringOf(doc.getViewer().getRenderMode2()));
		
		// In application mode 2 the parameter list is only logged; in any other mode command 1127
		// is queued on the controller with the function name and the list.
		if(((ReportController) m_pComp).getAppModel().mode != 2) {
			((ReportController) m_pComp).enqueueCommand(1127, (Object) func, (Object) list);
		} else {
			ErrorLogger.logEvents(list);
		}
		return "";
	}

	//Http
	//http method:GET
	public String jsFunction__GetURLTextContents_GET(String _method) {
		// Fetches _method as a URL with GET and returns the body as text, decoded with the
		// response charset or the platform default when that is empty; failures go to
		// OZ.throwError with code 1003, and the request is closed in the finally block once
		// created.
		_method = OZ.requireText(_method);
        
        HttpRequest request = null;
        try {
        	request = HttpRequestFactory.create();
            if (request.open(_method, "GET")) {
                request.send();
                InputStream pStream = request.getInputStream();
                String pForm = request.getCharset();
                InputStreamReader pReader;
                if(pForm.length() < 1){
                    pReader = new InputStreamReader(pStream);
                }else {
                    pReader = new InputStreamReader(pStream, pForm);
                }
                int cnt = 0, total = 0;
                char chBuffer[] = new char[1024];
                StringBuffer sb = new StringBuffer();
                // read returns -1 at the end of the stream, which ends the loop; each pass appends
                // only the cnt characters actually read.
                while((cnt = pReader.read(chBuffer)) > 0) {
                    sb.append(chBuffer, 0, cnt);
                }
                return sb.toString();
            } else {
                OZ.throwError(1003, "Error: Failed to http : invalid request url" + _method);
            }
        } catch (app.core.BarcodeException pe) {
            OZ.throwError(1003, "Error: Failed to http : error " + pe.getMessage());
        } 
        catch (Exception e) {
            OZ.throwError(1003, "Error: Failed to http : error " + e.getMessage());
        } finally {
            if(request != null) request.close();
        }
        return "";
	}
	
	//http method:POST
	public String jsFunction__GetURLTextContents_POST(String _method, String _body) {
		// Works like the GET variant but sends _body as a POST, with the form-urlencoded
		// Content-Type header set before sendBody writes the body.
		_method = OZ.requireText(_method);
		_body = OZ.requireText(_body);
		
		HttpRequest request = null;
        try {
        	request = HttpRequestFactory.create();
            if (request.open(_method, "POST")) {
                request.setHeader("Content-Type", "application/x-www-form-urlencoded");
                
                request.sendBody(_body);
                InputStream pStream = request.getInputStream();
                String pForm = request.getCharset();
                InputStreamReader pReader;
                if(pForm.length() < 1){
                    pReader = new InputStreamReader(pStream);
                }else {
                    pReader = new InputStreamReader(pStream, pForm);
                }
                int cnt = 0, total = 0;
                char chBuffer[] = new char[1024];
                StringBuffer sb = new StringBuffer();
                while((cnt = pReader.read(chBuffer)) > 0) {
                    sb.append(chBuffer, 0, cnt);
                }
                return sb.toString();
            } else {
            	OZ.throwError(1003, "Error: Failed to http : invalid request url" + _method);
            }
        } catch (app.core.BarcodeException pe) {
        	OZ.throwError(1003, "Error: Failed to http : invalid request url " + pe.getMessage());
        } 
        catch (Exception e) {
        	OZ.throwError(1003, "Error: Failed to http : error " + e.getMessage());
        } finally {
            if(request!= null) request.close();
        }
        return "";
	}
	
	/**
	 * User values live in the controller's displayPrefs map and are written under the controller's
	 * lock, which GetUserValue also takes.
	 */
	public void jsFunction__SetUserValue(String key, String value) {
		synchronized(((ReportController) m_pComp).lock) {
			((ReportController) m_pComp).displayPrefs.put(key, value);
		}
	}
	
	/**
	 * Returns an empty string for a key that was never set.
	 */
	public String jsFunction__GetUserValue(String key) {
		String result = "";
		synchronized(((ReportController) m_pComp).lock) {
			if(((ReportController) m_pComp).displayPrefs.containsKey(key))
				result = (String) ((ReportController) m_pComp).displayPrefs.get(key);
		}
		return result;
	}
	
	public void jsFunction__StartUpdateLocation(Object minInterval, Object listener) {
		
	}
	
	public void jsFunction__StopUpdateLocation() {
		
	}
	
	/**
	 * True only in report API (back-end) mode.
	 */
	public boolean jsFunction__IsBackEnd() {
		if(OZReportAPI.isAPI()) return true;
		return false;
	}
	
	public String jsFunction__GetReusableSignData(String docID) {
		return "";
	}
	
	public void jsFunction__SetReusableSignData(String docID, String str) {
		
	}
	
	/**
	 * Returns the controller's page count after the document's checkEventAllowed call, or 0 when
	 * there is no controller or document.
	 */
	public int jsFunction__GetReportTemplateCount() {
		if(m_pComp == null) return 0;
		ShapeDocument doc = SessionState.current().document;
		if(doc == null)
			doc = (ShapeDocument) ((ReportController) m_pComp).getCurrentPage().getLayer().children.get(0);
		if(doc == null) return 0;
		doc.checkEventAllowed(100269216);
		
		return ((ReportController) m_pComp).getPageCount();
	}
	
	/**
	 * Returns the script object of the first layer child of the report at index, or null without a
	 * controller or document, for an index outside 0 to page count minus 1, or when no report view
	 * exists there.
	 */
	public Scriptable jsFunction__GetReportTemplateByIndex(int index) {
		if(m_pComp == null) return null;
		ShapeDocument doc = SessionState.current().document;
		if(doc == null)
			doc = (ShapeDocument) ((ReportController) m_pComp).getCurrentPage().getLayer().children.get(0);
		if(doc == null) return null;
		doc.checkEventAllowed(100269216);

		if(index < 0 || index >= ((ReportController) m_pComp).getPageCount()) return null;
		DocumentView view_doc = ((ReportController) m_pComp).getReportById(index);
		if(view_doc == null)
			return null;
		ShapeDocument retInfo = (ShapeDocument) view_doc.getLayer().children.get(0);
		return retInfo.getScriptObject(true);
	}
}
