/*
 * Hosts a report viewer as a Swing applet, either started by a browser or built by a host program
 * through the four-argument constructor. init installs cookies from parameters or from the page,
 * creates the report engine, and then creates the viewer frame and document. The public Script,
 * ReBind, CreateReport and Document_* methods pass calls to that engine and document, and return
 * empty values when either is missing. Engine notifications come back through FireOZCommand, which
 * turns each one into a typed event and usually also a generic OZCommand event. FireEvent delivers
 * these as JavaScript calls on the page or as OZEmbededEvent objects to registered listeners. The
 * fields report, m_pFrameWnd and Document are shared by all of these methods, and destroy or
 * OnOZFrameDestory clear them.
 */
package oz.main;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.dnd.DropTarget;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JApplet;
import javax.swing.UIManager;

import netscape.javascript.JSObject;

import app.core.IntRef;
import app.core.OZ;
import app.core.ObjectList;
import oz.api.OZEmbededEvent;
import oz.api.OZEmbededListener;
import oz.notify.OZNotifyListener;
import oz.viewer.controller.ReportController;
import oz.viewer.form.ViewerUtil;
import oz.viewer.resource.ResourceLoader;
import app.core.BarcodeException;

public class OZReportApplet extends JApplet implements OZNotifyListener {
	private static final long serialVersionUID = 1L;

	static {
		// These are Java2D switches that turn off the Direct3D and DirectDraw pipelines. They are
		// set in a static initializer so they are in place as early as this class can manage,
		// because Java2D reads them only once, when its graphics environment starts.
		System.setProperty("sun.java2d.d3d", "false");
		System.setProperty("sun.java2d.noddraw", "true");

	}

	/**
	 * Each event id plays two roles. It is matched case-insensitively in FireOZCommand, and it is
	 * the prefix of the page function that FireEvent calls, written as id_name, where name is the
	 * applet name.
	 */
	public static final String eventidOZPostCommand = "OZPostCommand";

	public static final String eventidOZPrintCommand = "OZPrintCommand";

	public static final String eventidOZExportCommand = "OZExportCommand";

	public static final String eventidOZProgressCommand = "OZProgressCommand";

	/**
	 * No dispatch branch in FireOZCommand tests this id, so an incoming "OZCommand" goes through
	 * the join-with-semicolons default path. Outgoing, it is the id of the generic event that
	 * OZCommand fires.
	 */
	public static final String eventidOZCommand = "OZCommand";

	public static final String eventidOZErrorCommand = "OZErrorCommand";

	public static final String eventidOZExitCommand = "OZExitCommand";
	public static final String eventidOZMailCommand = "OZMailCommand";
	public static final String eventidOZUserActionCommand = "OZUserActionCommand";
	public static final String eventidOZLinkCommand = "OZLinkCommand";
	public static final String eventidOZBankBookPrintCommand = "OZBankBookPrintCommand";
	public static final String eventidOZPageChangeCommand = "OZPageChangeCommand";
	public static final String eventidOZPageBindCommand = "OZPageBindCommand";
	public static final String eventidReportChangeCommand = "OZReportChangeCommand";
	public static final String eventidOZExportMemoryStreamCallBack = "OZExportMemoryStreamCallBack";
	public static final String eventidUserEvent = "OZUserEvent";
	public static final String eventidOZEFormInputEventCommand = "OZEFormInputEventCommand";

	/**
	 * This is the viewer frame controller. It is null until init or setMainFrame sets it, and it
	 * is null again after destroy or OnOZFrameDestory. Painting and OnDraw test it.
	 */
	private ReportController m_pFrameWnd = null;

	/**
	 * DoPropExchange_ sets this to false in maker mode and to true otherwise. When it is false,
	 * init returns before any frame or document is created.
	 */
	private boolean m_bFound;
	/**
	 * When true, paintComponents only fills the area white and OnDraw does nothing.
	 */
	private boolean m_bDirect;

	/**
	 * This is the engine handle. DoPropExchange_ creates it, and destroy or OnOZFrameDestory
	 * dispose it. Each method that forwards to the engine tests it for null first.
	 */
	private ReportEngine report;

	public OZRViewerCmd Document = null;

	/**
	 * If the system look and feel cannot be set, the exception is ignored and the applet starts
	 * with the default Swing look.
	 */
	public OZReportApplet() {
		try {
			javax.swing.UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
		}
	}

	/**
	 * Once the embedding constructor has supplied a table, that table is the only source of
	 * parameters. A missing key then returns null and never falls back to the page's parameters.
	 * Keys in the table are lower case, so lookups must use lower-case names, as GetParameter
	 * does.
	 */
	@Override
	public String getParameter(String name) {
		if (_params != null) {
			return (String) this._params.get(name);
		}
		return super.getParameter(name);
	}

	/**
	 * A codebase supplied by the embedding constructor takes precedence over the browser's.
	 */
	@Override
	public URL getCodeBase() {
		if (this._codebase != null) {
			return this._codebase;
		}
		return super.getCodeBase();
	}

	private Hashtable _params = null;
	private URL _codebase = null;
	/**
	 * Only the embedding constructor creates this list. A browser-started applet leaves it null,
	 * so adding or removing a listener does nothing there and the listener array is empty.
	 */
	private List _listeners = null;
	/**
	 * This flag chooses how FireEvent delivers events. It also stops init from reading cookies off
	 * the page.
	 */
	private boolean _embeded = false;
	private JApplet targetApplet = null;

	/**
	 * Returns true only when the embedding constructor was given a non-null target applet.
	 */
	public boolean isBrowser() {
		if (this.targetApplet == null) {
			return false;
		}

		return true;
	}

	public JApplet getTargetApplet() {
		return this.targetApplet;
	}

	/**
	 * Sets up an embedded viewer whose parameters come from the host's table rather than from a
	 * page.
	 */
	public OZReportApplet(JApplet targetApplet, Hashtable params, URL codeBase, OZNotifyListener listener) {
		this.out_listener = listener;
		this.targetApplet = targetApplet;
		this._embeded = true;
		this._listeners = new ArrayList();
		this._params = params;
		// This put writes into the caller's own table before the copy below is made. The key is
		// already lower case, so it survives the copy unchanged.
		this._params.put("viewer.isframe", "false");
		
		if (this._params != null) {
			// The table is copied with lower-cased keys so that a host may use any case. For
			// example, "Global.Language" becomes "global.language", which GetParameter asks for.
			// If two keys differ only in case, the one enumerated later wins.
			Enumeration paramKeys = this._params.keys();
			Hashtable params2 = new Hashtable();
			while (paramKeys.hasMoreElements()) {
				String key = (String) paramKeys.nextElement();
				params2.put(key.toLowerCase(), this._params.get(key));
			}

			this._params = params2;
		}
		this._codebase = codeBase;
	}

	public boolean isEmbeded() {
		return _embeded;
	}

	/**
	 * Duplicates are kept, so a listener added twice receives each event twice. Removing it takes
	 * away only the first copy.
	 */
	public void addOZEmbededListener(OZEmbededListener listener) {
		if (this._listeners != null) {
			this._listeners.add(listener);
		}
	}

	public void removeOZEmbededListener(OZEmbededListener listener) {
		if (this._listeners != null) {
			if (this._listeners.contains(listener)) {
				this._listeners.remove(listener);
			}
		}
	}

	/**
	 * Returns a snapshot array, so later adds or removes do not change an array already handed
	 * out.
	 */
	public OZEmbededListener[] getOZEmbededListeners() {
		if (this._listeners == null) {
			return new OZEmbededListener[0];
		}
		return (OZEmbededListener[]) this._listeners.toArray(new OZEmbededListener[0]);
	}

	/**
	 * Builds a new OZEmbededEvent for each listener and skips null entries. FireEvent calls this
	 * only on the embedded path, where the list exists, and always passes 0 as the id.
	 */
	void executeOZEmbededEvent(int id, String exid, Object[] params) {
		Iterator iter = this._listeners.iterator();
		while (iter.hasNext()) {
			OZEmbededListener listener = (OZEmbededListener) iter.next();
			if (listener != null) {
				listener.action(new OZEmbededEvent(id, exid, params));
			}
		}
	}

	public ReportController getMainFrame() {
		return m_pFrameWnd;
	}

	/**
	 * The controller gets this applet as its notify listener, so engine events reach
	 * FireOZCommand. buildLayout runs before contentPane2 is added. Files dropped on the applet
	 * are handed to a FileDropHandler for the same controller.
	 */
	public void setMainFrame(ReportController mainFrame) {
		this.m_pFrameWnd = mainFrame;
		this.m_pFrameWnd.notifyListener = this;
		m_pFrameWnd.buildLayout();
		this.add(this.m_pFrameWnd.contentPane2);
		setDropTarget(new DropTarget(this, new FileDropHandler(mainFrame)));
	}

	/**
	 * Stores the controller only. No listener, layout, content or drop target is set up.
	 */
	public void setMainFrameWithNoInit(ReportController mainFrame) {
		this.m_pFrameWnd = mainFrame;
	} 

	@Override
	public void init() {
		super.init();

		// Reads ozcookieparam1, ozcookieparam2 and so on until the first one that is missing or
		// empty. For example, if params 1 and 2 are set and param 3 is missing, two cookies are
		// installed and the loop stops at i = 3. A gap stops the loop early, so if param 2 is
		// missing, param 3 is never read.
		int i = 1;
		boolean stop = false;

		// read cookies from the ozcookieparam1..n parameters, or from the page when none is given
		while (!stop) {
			String key = "ozcookieparam" + i;
			try {
				java.lang.String value = getParameter(key);

				java.lang.String cookieURL = "";
				java.lang.String cookieVal = "";
				if (value == null || value.length() == 0) {
					// The page's URL and cookie string are read only when the applet is
					// browser-hosted and no cookie parameter exists at all. Any failure leaves
					// both values empty, so nothing is installed.
					if (!this.isEmbeded() && i == 1) {
						try {
							JSObject win = getWindow(this);
							JSObject doc = (JSObject) win.getMember("document");
							if (doc != null) {
								cookieURL = (String) doc.getMember("URL");
								cookieVal = (String) doc.getMember("cookie");

							}
						} catch (Throwable e) {
						}
					}

					stop = true;
				} else {
					int index = value.indexOf("=");
					if (index > 0) {
						cookieURL = value.substring(0, index);
						cookieVal = value.substring(index + 1);
					}
				}

				if (!OZ.isNullOrEmpty(cookieURL) && !OZ.isNullOrEmpty(cookieVal)) {

					// set cookie
					if (!issetCookie) {
						try {
							if (CookieHandler.getDefault() == null) {

								CookieHandler.setDefault((CookieHandler) Class.forName("java.net.CookieManager")
										.newInstance());

							}
						} catch (Throwable e) {
							CookieHandler.setDefault(new FallbackCookieHandler());
						}

						issetCookie = true;
					}

					// Builds a map shaped like response headers, so the handler stores the values
					// as if the server had sent them. Each piece between semicolons becomes one
					// Set-Cookie value. For example, "a=1; b=2" gives "a=1" and " b=2", with the
					// leading space kept.
					HashMap<String, List<String>> cookieMap = new HashMap<String, List<String>>();
					{
						List<String> cookieList = new ArrayList<String>();
						String[] cookies = cookieVal.split(";");
						for (int ii = 0; ii < cookies.length; ii++) {
							cookieList.add(cookies[ii]);
						}
						cookieMap.put("Set-Cookie", cookieList);
					}
					try {
						CookieHandler.getDefault().put(new URI(cookieURL), cookieMap);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
				}

			} catch (java.lang.Error e) {
				stop = true;
			}

			i++;
		}

		// This runs after the cookies are installed, so the engine is created with the cookie
		// handler already in place.
		DoPropExchange_(this);

		// In maker mode, or when the engine was never marked found, no frame or document is
		// created. Document stays null, and the Document_* methods then return their empty values.
		if (!m_bFound) {
			return;
		}

		// A frame is built only when an engine exists. createDocument is called either way, and
		// the Document_* wrappers still test report as well as Document.
		if (report != null)
			m_pFrameWnd = ReportEngine.createMainFrame(report, m_bDirect,
					null);
		else
			m_pFrameWnd = null;
		Document = ReportEngine.createDocument(report);

	}

	/**
	 * With no frame, or in direct mode, only a white fill is painted. Otherwise the children are
	 * painted and a repaint of the frame's content pane is requested, which runs later.
	 */
	@Override
	public void paintComponents(Graphics g) {
		if (m_pFrameWnd == null || m_bDirect)
			{
			Rectangle rect = this.getBounds();
			g.setColor(Color.WHITE);
			g.fillRect(rect.x, rect.y, rect.width, rect.height);

			return;
		}
		super.paintComponents(g);
		m_pFrameWnd.contentPane2.repaint();
	}

	/**
	 * Picks the resource language from global.language, falling back to language. It creates the
	 * engine with those resources and then decides between maker mode and viewer mode. In maker
	 * mode, the engine still exists and Script still reaches it, but init creates no frame.
	 */
	private void DoPropExchange_(JApplet applet) {

		String passKey = GetParameter(applet, "global.language");

		// GetParameter turns a missing parameter into "", so passKey is "" when neither name is
		// set and is passed on to the loader as is.
		if (OZ.isNullOrEmptyText(passKey)) {
			passKey = GetParameter(applet, "language");
		}

		report = ReportEngine.create(applet, LoadResource(passKey), false, "", null, false,
				""
		);

		String make = GetParameter(applet, "global.sdmmaker");

		// The comparison ignores case, so "TRUE" also selects maker mode. Any other value,
		// including "", selects the viewer.
		if (OZ.compareIgnoreCase(make, "true") == 0) {

			ReportEngine.startMaker(applet, report);
			m_bFound = false;
			return;
		}

		m_bFound = true;

		m_bDirect = ReportEngine.isDirect(applet, report);

	}

	/**
	 * Draws only in the case where paintComponents does not fill white, and only while the engine
	 * exists.
	 */
	public void OnDraw(Graphics2D g) {
		if (m_pFrameWnd == null || m_bDirect || report == null) {
			return;
		}

		ReportEngine.draw(g, report);

	}

	/**
	 * Lower-cases the name so that it matches the lower-cased keys of an embedded table. A missing
	 * value becomes "" so that callers need no null check.
	 */
	private String GetParameter(JApplet applet, String pszName) {
		String pszVal = applet.getParameter(pszName.toLowerCase());
		if (pszVal == null)
		{
			return "";
		}
		return pszVal;
	}

	/**
	 * The page window of a browser-hosted applet. JSObject.getWindow is a browser plug-in call the
	 * JDK's jdk.jsobject module no longer has, so it is looked up at run time; without it there is
	 * no page and JSException is thrown, as the plug-in does when no window is reachable.
	 */
	private static JSObject getWindow(java.applet.Applet applet) {
		try {
			// The method is static, so invoke gets a null receiver. Any reflective failure,
			// including one thrown inside the browser call, surfaces as JSException. Every caller
			// catches it as a Throwable.
			return (JSObject) JSObject.class.getMethod("getWindow", java.applet.Applet.class).invoke(null, applet);
		} catch (Exception e) {
			throw new netscape.javascript.JSException("no browser window");
		}
	}

	private String LoadResource(String passKey) {

		return ResourceLoader.load(passKey);
	}

	/**
	 * This flag is shared by all instances in the JVM, which is why cookie handler setup happens
	 * at most once.
	 */
	private static boolean issetCookie = false;
	/**
	 * Set only by the embedding constructor. It receives the merged notification data in Notify.
	 */
	private OZNotifyListener out_listener;

	/**
	 * The event id is matched case-insensitively. An unknown id has its string items joined with
	 * ';' and is sent as a generic OZCommand under the original id. For example, ["a","b","c"]
	 * becomes "a;b;c", and an empty list becomes "". Every item must be a String, or the casts
	 * throw ClassCastException.
	 */
	public void FireOZCommand(Object pszEventID, Object pList) {

		String eventID = (String) pszEventID;
		ObjectList list = (ObjectList) pList;
		if (OZ.compareIgnoreCase(eventID, eventidOZPostCommand) == 0) {
			OZPostCommand(list);
		} else if (OZ.compareIgnoreCase(eventID, eventidOZPrintCommand) == 0) {
			OZPrintCommand(list);
		} else if (OZ.compareIgnoreCase(eventID, eventidOZExportCommand) == 0) {
			OZExportCommand(list);
		} else if (OZ.compareIgnoreCase(eventID, eventidOZProgressCommand) == 0) {

			OZProgressCommand(list);

		} else if (OZ.compareIgnoreCase(eventID, eventidOZErrorCommand) == 0) {
			OZErrorCommand(list);
		} else if (OZ.compareIgnoreCase(eventID, eventidOZExitCommand) == 0) {

			OZExitCommand(list);
		} else if (OZ.compareIgnoreCase(eventID, eventidOZMailCommand) == 0) {
			OZMailCommand(list);
		} else if (OZ.compareIgnoreCase(eventID, eventidOZUserActionCommand) == 0) {
			OZUserActionCommand(list);
		} else if (OZ.compareIgnoreCase(eventID, eventidOZLinkCommand) == 0) {
			OZLinkCommand(list);

		} else if (OZ.compareIgnoreCase(eventID, eventidOZBankBookPrintCommand) == 0) {
			OZBankBookPrintCommand(list);
		} else if (OZ.compareIgnoreCase(eventID, eventidOZPageChangeCommand) == 0) {
			OZPageChangeCommand(list);
		} else if (OZ.compareIgnoreCase(eventID, eventidOZPageBindCommand) == 0) {
			OZPageBindCommand(list);
		} else if (OZ.compareIgnoreCase(eventID, eventidReportChangeCommand) == 0) {

			OZReportChangeCommand(list);
		} else if (OZ.compareIgnoreCase(eventID, eventidOZExportMemoryStreamCallBack) == 0) {

			OZExportMemoryStreamCallBack(list);
		}

		else if (OZ.compareIgnoreCase(eventID, eventidOZEFormInputEventCommand) == 0) {

			OZEFormInputEventCommand(list);
		} else if (OZ.compareIgnoreCase(eventID, eventidUserEvent) == 0) {

			OZUserEvent(list);
		} else {
			String strResult = "";
			int nCount = list.length();
			if (nCount > 0) {
				strResult = (String) list.get(0);
			}

			for (int i = 1; i < nCount; ++i) {
				strResult = strResult + ";" + (String) list.get(i);
			}
			OZCommand(eventID, strResult);
		}

		// Clears only the local reference. The caller's list is not changed.
		list = null;

	}

	/**
	 * The first item is split on ';'. Because StringTokenizer skips empty tokens, ";x" gives
	 * value1 "x" and value2 "". For "a;b;c", the post event gets a and b, while the generic POST
	 * command receives the whole "a;b;c".
	 */
	void OZPostCommand(ObjectList list) {
		if (list.size() < 1) {
			return;
		}

		String value2 = "";
		String paramValue = (String) list.get(0);
		String value1 = paramValue;
		StringTokenizer tokenizer = new StringTokenizer(paramValue, ";");
		if (tokenizer.hasMoreTokens()) {
			value1 = tokenizer.nextToken();
		}

		if (tokenizer.hasMoreTokens()) {
			value2 = tokenizer.nextToken();
		}

		FireOZPostCommand(value1, value2);
		OZCommand("POST", (String) list.get(0));
	}

	/**
	 * Needs at least 8 items, and the 9th and 10th are optional. The generic string always holds
	 * 10 fields, because a missing item still appends a ';'. For example, items a to h give
	 * "a;b;c;d;e;f;g;h;;". The typed event gets "" for any missing field.
	 */
	void OZPrintCommand(ObjectList list) {
		if (list.size() < 8) {
			return;
		}

		String param1 = "";
		String param2 = "";
		String param3 = "";
		String param4 = "";
		String param5 = "";
		String param6 = "";
		String param7 = "";
		String param8 = "";
		String param9 = "";
		String param10 = "";

		StringBuilder param = new StringBuilder();
		param1 = (String) list.get(0);
		param2 = (String) list.get(1);
		param3 = (String) list.get(2);
		param4 = (String) list.get(3);
		param5 = (String) list.get(4);
		param6 = (String) list.get(5);
		param7 = (String) list.get(6);
		param8 = (String) list.get(7);
		param.append(param1);
		param.append(";" + param2);
		param.append(";" + param3);
		param.append(";" + param4);
		param.append(";" + param5);
		param.append(";" + param6);
		param.append(";" + param7);
		param.append(";" + param8);
		if (list.size() > 8) {
			param9 = (String) list.get(8);
			param.append(";" + param9);
		} else {
			param.append(";");
		}

		if (list.size() > 9) {
			param10 = (String) list.get(9);
			param.append(";" + param10);
		} else {
			param.append(";");
		}

		FireOZPrintCommand(param1, param2, param3, param4, param5, param6, param7, param8, param9, param10);
		OZCommand("PRINT", param.toString());

	}

	/**
	 * Needs at least 4 items. Unlike print, a missing fifth item adds no trailing ';', so 4 items
	 * give "a;b;c;d" and 5 give "a;b;c;d;e".
	 */
	void OZExportCommand(ObjectList list) {
		if (list.size() < 4) {
			return;
		}

		String param1 = "";
		String param2 = "";
		String param3 = "";
		String param4 = "";
		String param5 = "";

		StringBuilder param = new StringBuilder();
		param1 = (String) list.get(0);
		param2 = (String) list.get(1);
		param3 = (String) list.get(2);
		param4 = (String) list.get(3);

		param.append(param1);
		param.append(";" + param2);
		param.append(";" + param3);
		param.append(";" + param4);
		if (list.size() > 4) {
			param5 = (String) list.get(4);
			param.append(";" + param5);
		}

		FireOZExportCommand(param1, param2, param3, param4, param5);
		OZCommand("EXPORT", param.toString());

	}

	/**
	 * Only lists of 2 or 3 items fire the typed progress event. For example, ["10","100"] fires
	 * ("10","100","") and sends "10;100". A list of any other size fires no typed event but still
	 * sends PROGRESS with "".
	 */
	void OZProgressCommand(ObjectList list) {
		String progress = "";
		String param1 = "";
		String param2 = "";
		String param3 = "";
		if (list.size() == 2) {
			String param = "";
			param1 = (String) list.get(0);
			param = (String) list.get(0);
			param2 = (String) list.get(1);
			param = param + ";" + (String) list.get(1);
			FireOZProgressCommand(param1, param2, param3);
			progress = param;
		} else if (list.size() == 3) {
			String param = "";
			param1 = (String) list.get(0);
			param = (String) list.get(0);
			param2 = (String) list.get(1);
			param = param + ";" + (String) list.get(1);
			param3 = (String) list.get(2);
			param = param + ";" + (String) list.get(2);
			FireOZProgressCommand(param1, param2, param3);
			progress = param;

		}

		OZCommand("PROGRESS", progress);

	}

	/**
	 * The list is ignored. The empty parameter array makes the page call take no arguments, as in
	 * OZExitCommand_name().
	 */
	void OZExitCommand(ObjectList list) {
		FireOZExitCommand();
		OZCommand("EXIT", "");
	}

	void OZMailCommand(ObjectList list) {
		if (list.size() < 1) {
			return;
		}

		String param1 = "";
		param1 = (String) list.get(0);
		String param = (String) list.get(0);
		FireOZMailCommand(param1);
		OZCommand("MAIL", param);
	}

	/**
	 * Unlike most handlers, this sends no generic OZCommand. Items after the second are ignored.
	 */
	void OZUserActionCommand(ObjectList list) {
		if (list.size() < 2) {
			return;
		}

		String param1 = "";
		String param2 = "";
		param1 = (String) list.get(0);
		param2 = (String) list.get(1);
		FireOZUserActionCommand(param1, param2);
	}

	/**
	 * The generic string always ends its fourth field with ';'. For example, 4 items give
	 * "a;b;c;d;" and 5 give "a;b;c;d;e". The typed event always receives 5 values, using "" for a
	 * missing fifth.
	 */
	void OZLinkCommand(ObjectList list) {
		if (list.size() < 4) {
			return;
		}
		String param1 = "";
		String param2 = "";
		String param3 = "";
		String param4 = "";
		String param5 = "";

		param1 = (String) list.get(0);
		param2 = (String) list.get(1);
		param3 = (String) list.get(2);
		param4 = (String) list.get(3);

		if (list.size() > 4) {
			param5 = (String) list.get(4);
		}

		FireOZLinkCommand(param1, param2, param3, param4, param5);
		String param = (String) list.get(0);
		param += ";" + (String) list.get(1);
		param += ";" + (String) list.get(2);
		param += ";" + (String) list.get(3);
		param += ";";
		if (list.size() > 4) {

			param += (String) list.get(4);
		}
		OZCommand("LINK", param);
	}

	/**
	 * Fires only the typed event. No generic OZCommand is sent.
	 */
	void OZBankBookPrintCommand(ObjectList list) {
		if (list.size() < 1) {
			return;
		}
		String param1 = "";
		param1 = (String) list.get(0);

		FireOZBankBookPrintCommand(param1);
	}

	/**
	 * Needs at least 4 items. Any items beyond the fourth are ignored in both the typed event and
	 * the generic string.
	 */
	void OZErrorCommand(ObjectList list) {
		if (list.size() < 4) {
			return;
		}

		String param1 = "";
		String param2 = "";
		String param3 = "";
		String param4 = "";

		param1 = (String) list.get(0);
		String param = (String) list.get(0);
		param2 = (String) list.get(1);
		param = param + ";" + (String) list.get(1);
		param3 = (String) list.get(2);
		param = param + ";" + (String) list.get(2);
		param4 = (String) list.get(3);
		param = param + ";" + (String) list.get(3);

		FireOZErrorCommand(param1, param2, param3, param4);
		OZCommand("ERROR", param);
	}

	/**
	 * This is the generic channel. Every typed handler except the user action and bank book
	 * handlers also calls it, so a page that defines only OZCommand_name still sees those events.
	 */
	void OZCommand(String pszEventID, String pszParams) {
		FireOZCommand(pszEventID, pszParams);
	}

	void OZPageChangeCommand(ObjectList list) {
		if (list.size() < 1) {
			return;
		}

		String param1 = "";

		param1 = (String) list.get(0);
		FireOZPageChangeCommand(param1);
		OZCommand("PAGECHANGE", (String) list.get(0));
	}

	/**
	 * Requires exactly 2 items and sends "first;second". A list of any other size is dropped
	 * silently.
	 */
	void OZPageBindCommand(ObjectList list) {

		if (list.size() != 2) {
			return;
		}

		String param1 = "";
		String param2 = "";

		param1 = (String) list.get(0);
		param2 = (String) list.get(1);

		FireOZPageBindCommand(param1, param2);
		String param = (String) list.get(0);
		param += ";";
		param += (String) list.get(1);
		OZCommand("PAGEBIND", param);
	}

	/**
	 * Requires exactly one item, and any other size sends nothing.
	 */
	void OZReportChangeCommand(ObjectList list) {
		if (list.size() != 1) {
			return;
		}
		String param1 = "";
		param1 = (String) list.get(0);
		FireOZReportChangeCommand(param1);
		OZCommand("REPORTCHANGE", (String) list.get(0));
	}

	/**
	 * Requires exactly 4 items, which are joined with ';' for the generic command.
	 */
	void OZEFormInputEventCommand(ObjectList list) {

		if (list.size() != 4) {
			return;
		}

		String param1 = "";
		String param2 = "";
		String param3 = "";
		String param4 = "";
		param1 = (String) list.get(0);
		param2 = (String) list.get(1);
		param3 = (String) list.get(2);
		param4 = (String) list.get(3);
		FireOZEFormInputEventCommand(param1, param2, param3, param4);
		String param = (String) list.get(0);
		param += ";";
		param += (String) list.get(1);
		param += ";";
		param += (String) list.get(2);
		param += ";";
		param += (String) list.get(3);
		OZCommand("EFORMINPUTEVENT", param);
	}

	/**
	 * Requires exactly one item, which is passed unchanged to both events.
	 */
	void OZExportMemoryStreamCallBack(ObjectList list) {
		if (list.size() != 1) {
			return;
		}

		String param1 = "";
		param1 = (String) list.get(0);
		FireOZExportMemoryStreamCallBack(param1);
		OZCommand("EXPORTMEMORYSTREAM", (String) list.get(0));
	}

	/**
	 * Needs at least 3 items. The typed event always gets 4 values, with "" when the fourth is
	 * absent, while the generic string has only 3 fields in that case.
	 */
	void OZUserEvent(ObjectList list) {
		if (list.size() < 3) {
			return;
		}

		String param1 = "";
		String param2 = "";
		String param3 = "";
		String param4 = "";
		param1 = (String) list.get(0);
		param2 = (String) list.get(1);
		param3 = (String) list.get(2);
		if (list.size() > 3)
			param4 = (String) list.get(3);
		FireOZUserEvent(param1, param2, param3, param4);
		String param = (String) list.get(0);
		param += ";";
		param += (String) list.get(1);
		param += ";";
		param += (String) list.get(2);
		if (list.size() > 3) {
			param += ";";
			param += (String) list.get(3);
		}
		OZCommand("USEREVENT", param);
	}

	/**
	 * Does nothing when no engine exists, which is before init or after destroy.
	 */
	public void Script(String bstrScript) {
		if (report != null) {
			ReportEngine.runScript(bstrScript, report);
		}

	}

	/**
	 * Returns -1 when no engine exists, and otherwise returns whatever the engine returns.
	 */
	public int ScriptEx(String bstrScripts, String bstrItemName, String bstrParam) {
		if (report != null) {
			return ReportEngine.runScriptEx(bstrScripts, bstrItemName, bstrParam, report);
		}

		return -1;
	}

	private boolean CreateReport_(String rpt_content, String rpt_sep) {

		return false;
	}

	/**
	 * Any Exception is shown in an error dialog. Its message is used, or toString when the message
	 * is null or empty, and then the exception goes to the debug trace.
	 */
	public void CreateReport(String rpt_content) {
		if (report != null) {
			if (CreateReport_(rpt_content, "\n")) {
				return;
			}
			try {

				ReportEngine.createReport(rpt_content, report);
			} catch (Exception e) {
				String msg;
				if (e.getMessage() == null || e.getMessage().length() == 0) {
					msg = e.toString();
				} else {
					msg = e.getMessage();
				}
				ViewerUtil.showErrorMessage(this, msg);

				BarcodeException.printStackTrace_Debug(e);

			}

		}

	}

	public void CreateReportEx(String rpt_content) {
		CreateReportEx(rpt_content, "\n");

	}

	/**
	 * Unlike CreateReport, this catches any Throwable and reports it the same way.
	 */
	public void CreateReportEx(String rpt_content, String rpt_sep) {
		if (report != null) {
			String seps = "\n";
			try {
				seps = rpt_sep;
			} catch (Throwable e) {
			}

			if (CreateReport_(rpt_content, seps)) {
				return;
			}
			try {

				ReportEngine.createReportEx(rpt_content, seps, report);
			} catch (Throwable e) {
				String msg;
				if (e.getMessage() == null || e.getMessage().length() == 0) {
					msg = e.toString();
				} else {
					msg = e.getMessage();
				}
				ViewerUtil.showErrorMessage(this, msg);

				BarcodeException.printStackTrace_Debug(e);

			}

		}

	}

	/**
	 * Uses "\n" as the separator and, through the next overload, true for the lock.
	 */
	public void ReBind(int nIndex, String bstrCategory, String bstrData) {

		ReBind(nIndex, bstrCategory, bstrData, "\n");

	}

	public void ReBind(int nIndex, String bstrCategory, String bstrData, String rpt_sep) {
		ReBind(nIndex, bstrCategory, bstrData, rpt_sep, true);

	}

	/**
	 * The lock object goes through OZ.optBoolean with true as its default. The engine is always
	 * called with false as its fifth argument. Failures are shown in a dialog, with no debug
	 * trace.
	 */
	public void ReBind(int nIndex, String bstrCategory, String bstrData, String rpt_sep, Object lock) {
		if (report != null) {
			String seps = "\n";
			boolean _lock = true;
			try {
				seps = rpt_sep;
				_lock = OZ.optBoolean(null, lock, true);
			} catch (Throwable e) {
			}

			try {
				ReportEngine.reBind(nIndex, bstrCategory, bstrData, seps, false, _lock, report);
			} catch (Exception e) {
				String msg;
				if (e.getMessage() == null || e.getMessage().length() == 0) {
					msg = e.toString();
				} else {
					msg = e.getMessage();
				}
				ViewerUtil.showErrorMessage(this, msg);
			}
		}

	}

	/**
	 * Returns "" when no engine exists.
	 */
	public String GetInformation(String bstrName) {
		if (report != null) {
			return ReportEngine.getInformation(bstrName, report);
		}
		return "";
	}

	/**
	 * Each Document_* wrapper needs both the engine and the document. Otherwise it returns null,
	 * false, "" or 0.0. These overloads pass 0 for nHTML.
	 */
	public Object Document_GetGlobal(String bstrName) {
		return Document_GetGlobal(bstrName, 0);
	}

	public Object Document_GetGlobal(String bstrName, int nHTML) {
		if (report != null && Document != null) {
			return Document.GetGlobal(bstrName, nHTML);
		}
		return null;
	}

	public boolean Document_SetGlobal(String bstrName, Object varData) {
		return Document_SetGlobal(bstrName, varData, 0);
	}

	public boolean Document_SetGlobal(String bstrName, Object varData, int nHTML) {
		if (report != null && Document != null) {
			return Document.SetGlobal(bstrName, varData, nHTML);
		}
		return false;
	}

	public String Document_GetTitle() {
		if (report != null && Document != null) {
			return Document.GetTitle();
		}
		return "";
	}

	public double Document_GetPaperWidth() {
		if (report != null && Document != null) {
			return Document.GetPaperWidth();
		}
		// The float literal widens to 0.0 as a double.
		return 0.0f;
	}

	public double Document_GetPaperHeight() {
		if (report != null && Document != null) {
			return Document.GetPaperHeight();
		}
		return 0.0f;
	}

	public boolean Document_SetChartStyle(String bstrValue) {
		if (report != null && Document != null) {
			return Document.SetChartStyle(bstrValue);
		}
		return false;
	}

	public boolean Document_PingOZServer(String serverURL) {
		// Without a part URL, "-1" is passed.
		return Document_PingOZServer(serverURL, "-1");
	}

	public boolean Document_PingOZServer(String serverURL, String partURL) {
		if (report != null && Document != null) {
			return Document.PingOZServer(serverURL, partURL);
		}

		return false;
	}

	/**
	 * Each shorter overload fills the missing trailing arguments with "", and they all end in the
	 * five-argument call.
	 */
	public String Document_TriggerExternalEvent() {
		return Document_TriggerExternalEvent("", "", "", "");
	}

	public String Document_TriggerExternalEvent(String externalDom) {
		return Document_TriggerExternalEvent(externalDom, "", "", "");
	}

	public String Document_TriggerExternalEvent(String externalDom, String domValue) {
		return Document_TriggerExternalEvent(externalDom, domValue, "", "");
	}

	public String Document_TriggerExternalEvent(String externalDom, String domValue, String domAttrs) {
		return Document_TriggerExternalEvent(externalDom, domValue, domAttrs, "");
	}

	public String Document_TriggerExternalEvent(String externalDom, String domValue, String domAttrs,
			String domValueAttrs) {
		if (report != null && Document != null) {
			return Document.TriggerExternalEvent(externalDom, domValue, domAttrs, domValueAttrs);
		}

		return "";
	}

	/**
	 * As with TriggerExternalEvent, the shorter overloads fill the missing trailing strings with
	 * "".
	 */
	public String Document_TriggerExternalEventByDocIndex(int docIndex) {
		return Document_TriggerExternalEventByDocIndex(docIndex, "", "", "", "");
	}

	public String Document_TriggerExternalEventByDocIndex(int docIndex, String externalDom) {
		return Document_TriggerExternalEventByDocIndex(docIndex, externalDom, "", "", "");
	}

	public String Document_TriggerExternalEventByDocIndex(int docIndex, String externalDom, String domValue) {
		return Document_TriggerExternalEventByDocIndex(docIndex, externalDom, domValue, "", "");
	}

	public String Document_TriggerExternalEventByDocIndex(int docIndex, String externalDom, String domValue,
			String domAttrs) {
		return Document_TriggerExternalEventByDocIndex(docIndex, externalDom, domValue, domAttrs, "");
	}

	public String Document_TriggerExternalEventByDocIndex(int docIndex, String externalDom, String domValue,
			String domAttrs, String domValueAttrs) {
		if (report != null && Document != null) {
			return Document.TriggerExternalEventByDocIndex(docIndex, externalDom, domValue, domAttrs, domValueAttrs);
		}

		return "";
	}

	public String Document_TriggerLocationUpdated(String latitude, String longitude) {
		if (report != null && Document != null) {
			return Document.TriggerLocationUpdated(latitude, longitude);
		}

		return "";
	}

	public String Document_TriggerLocationUpdatedByDocIndex(int docIndex, String latitude, String longitude) {
		if (report != null && Document != null) {
			return Document.TriggerLocationUpdatedByDocIndex(docIndex, latitude, longitude);
		}

		return "";
	}

	/**
	 * Each Fire* method packs its arguments in order into a fixed-size array. That size becomes
	 * the number of arguments in the page function call.
	 */
	void FireOZPostCommand(String param1, String param2) {
		String[] params = new String[2];
		params[0] = param1;
		params[1] = param2;
		FireEvent(eventidOZPostCommand, params);
	}

	void FireOZPrintCommand(String param1, String param2, String param3, String param4, String param5, String param6,
			String param7, String param8, String param9, String param10) {
		String[] params = new String[10];
		params[0] = param1;
		params[1] = param2;
		params[2] = param3;
		params[3] = param4;
		params[4] = param5;
		params[5] = param6;
		params[6] = param7;
		params[7] = param8;
		params[8] = param9;
		params[9] = param10;
		FireEvent(eventidOZPrintCommand, params);
	}

	void FireOZExportCommand(String param1, String param2, String param3, String param4, String param5) {
		String[] params = new String[5];
		params[0] = param1;
		params[1] = param2;
		params[2] = param3;
		params[3] = param4;
		params[4] = param5;
		FireEvent(eventidOZExportCommand, params);
	}

	void FireOZProgressCommand(String param1, String param2, String param3) {
		String[] params = new String[3];
		params[0] = param1;
		params[1] = param2;
		params[2] = param3;
		FireEvent(eventidOZProgressCommand, params);
	}

	void FireOZErrorCommand(String param1, String param2, String param3, String param4) {
		String[] params = new String[4];
		params[0] = param1;
		params[1] = param2;
		params[2] = param3;
		params[3] = param4;
		FireEvent(eventidOZErrorCommand, params);
	}

	/**
	 * The event id and the joined parameter string arrive here as two plain arguments.
	 */
	void FireOZCommand(String param1, String param2) {
		String[] params = new String[2];
		params[0] = param1;
		params[1] = param2;
		FireEvent(eventidOZCommand, params);
	}

	/**
	 * The empty array produces a call with no arguments.
	 */
	void FireOZExitCommand() {
		String strParams[] = new String[] {};
		FireEvent(eventidOZExitCommand, strParams);
	}

	void FireOZMailCommand(String param1) {
		String[] params = new String[1];
		params[0] = param1;
		FireEvent(eventidOZMailCommand, params);
	}

	void FireOZUserActionCommand(String param1, String param2) {
		String[] params = new String[2];
		params[0] = param1;
		params[1] = param2;
		FireEvent(eventidOZUserActionCommand, params);
	}

	void FireOZLinkCommand(String param1, String param2, String param3, String param4, String param5) {
		String[] params = new String[5];
		params[0] = param1;
		params[1] = param2;
		params[2] = param3;
		params[3] = param4;
		params[4] = param5;
		FireEvent(eventidOZLinkCommand, params);
	}

	void FireOZBankBookPrintCommand(String param1) {
		String[] params = new String[1];
		params[0] = param1;
		FireEvent(eventidOZBankBookPrintCommand, params);
	}

	void FireOZPageChangeCommand(String param1) {
		String[] params = new String[1];
		params[0] = param1;
		FireEvent(eventidOZPageChangeCommand, params);
	}

	void FireOZPageBindCommand(String param1, String param2) {
		String[] params = new String[2];
		params[0] = param1;
		params[1] = param2;
		FireEvent(eventidOZPageBindCommand, params);
	}

	void FireOZReportChangeCommand(String param1) {
		String[] params = new String[1];
		params[0] = param1;
		FireEvent(eventidReportChangeCommand, params);
	}

	void FireOZExportMemoryStreamCallBack(String param1) {
		String[] params = new String[1];
		params[0] = param1;
		FireEvent(eventidOZExportMemoryStreamCallBack, params);
	}

	void FireOZEFormInputEventCommand(String param1, String param2, String param3, String param4) {
		String[] params = new String[4];
		params[0] = param1;
		params[1] = param2;
		params[2] = param3;
		params[3] = param4;
		FireEvent(eventidOZEFormInputEventCommand, params);
	}

	void FireOZUserEvent(String param1, String param2, String param3, String param4) {
		String[] params = new String[4];
		params[0] = param1;
		params[1] = param2;
		params[2] = param3;
		params[3] = param4;
		FireEvent(eventidUserEvent, params);
	}

	/**
	 * When embedded, the event goes to listeners. Otherwise a call such as
	 * javascript:OZPageChangeCommand_viewer1('3') is built, taking the name from "name" or else
	 * "id", and evaluated in the page window. In JavaScript, "javascript:" parses as a statement
	 * label, so the call still runs.
	 */
	private void FireEvent(String eventID, String[] params) {

		if (!this.isEmbeded()) {

			String name = "";
			name = getParameter("name");
			// If both parameters are missing, name stays null and the text "null" is appended to
			// both the function name and the member lookup.
			if (OZ.isNullOrEmptyText(name)) {
				name = getParameter("id");
			}

			StringBuffer func = new StringBuffer();

			func.append("javascript:").append(eventID).append("_").append(name).append("(");
			for (int i = 0; i < params.length; i++) {
				func.append("'").append(escapeScriptArg(params[i])).append("'");
				if (i != params.length - 1) {
					func.append(",");
				}
			}
			func.append(")");
			String funcScript = func.toString();

			OZ.debugText(funcScript);
			// Errors from the window lookup or from eval are reported through SEND_ERROR with the
			// failing script and are not rethrown.
			try {
				JSObject javaScriptObj = getWindow(this);
				try {
					// only call the page function when it is defined
					Object obj = javaScriptObj.getMember(eventID + "_" + name);
				} catch (Throwable ee) {
					return;
				}
				javaScriptObj.eval(funcScript);
			} catch (Throwable ee) {
				OZ.SEND_ERROR("Fail to script [" + func.toString() + "]", ee);
			}
		} else {
			executeOZEmbededEvent(0, eventID, params);
		}
	}

	/**
	 * Escapes a value for a single-quoted argument inside the script string built by FireEvent.
	 * Each escape is written once (a backslash becomes two backslashes, a quote becomes \x27), so
	 * the page function receives the original text after eval. Returns null for
	 * null, which FireEvent then appends as the text null between quotes.
	 */
	private static String escapeScriptArg(String value) {
		if (value == null) {
			return null;
		}
		// Each character is escaped in a single pass, so an escape is never escaped again. For
		// example, O'Neil\x becomes O\x27Neil\\x, and eval gives back O'Neil\x.
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\\':
				sb.append("\\\\");
				break;
			case '\'':
				sb.append("\\x27");
				break;
			case '"':
				sb.append("\\x22");
				break;
			// Raw line terminators would end the quoted string inside the script, so they are
			// written as escapes. U+2028 and U+2029 also count as line terminators in older
			// JavaScript strings.
			case '\r':
				sb.append("\\r");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\u2028':
				sb.append("\\u2028");
				break;
			case '\u2029':
				sb.append("\\u2029");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	public void start() {

		super.start();

	}

	@Override
	public void stop() {

		super.stop();

	}

	/**
	 * Releases the engine after the superclass. The frame and document are cleared as well, so all
	 * forwarding methods return their empty values afterwards.
	 */
	@Override
	public void destroy() {

		super.destroy();

		if (report != null) {
			ReportEngine.dispose(report);

			report = null;
		}

		m_pFrameWnd = null;

		Document = null;
	}

	/**
	 * When nClose is 1, handle.value is set to 1 and only the frame and document are dropped, so
	 * Script and ScriptEx still reach the engine. Any other value disposes the engine too. The
	 * method always returns 0.
	 */
	public int OnOZFrameDestory(int nClose, IntRef handle) {
		if (nClose == 1) {
			if (handle != null) {
				handle.value = 1;
			}

			m_pFrameWnd = null;
			Document = null;
		} else {
			if (report != null) {
				ReportEngine.dispose(report);
				report = null;
			}
			m_pFrameWnd = null;
			Document = null;
		}

		return 0;
	}

	/**
	 * Notifications build up in this object. A later key overwrites an earlier one, nothing is
	 * ever removed, and the same object is passed out on every call.
	 */
	private Properties listenerdata = new Properties();

	@Override
	public void Notify(Properties notifyData) {

		if (notifyData != null) {
			listenerdata.putAll(notifyData);
		}

		if (this.out_listener != null) {
			this.out_listener.Notify(listenerdata);
		}
	}
}
