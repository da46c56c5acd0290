/*
 * Holds a shape's link settings: a kind, a panel id, a URL (attr1), a target (attr2, "_blank" by
 * default) and a content string (attr3), plus window flags and an initial position and size.
 * setServer, setServlet, addArg and appendParamIfNotEmpty build the content as newline-separated
 * key=value lines. prependArgCount can then put a parameter count in front. The stream constructor
 * and writeTo handle the same fields, and the format version number decides which of them are
 * present.
 */
package app.client.shape;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;
import common.io.StreamException;

import java.io.IOException;
import java.util.StringTokenizer;

import app.core.OZ;
import app.core.StringMap;
import oz.viewer.util.NumberUtil;

/**
 * Holds the link settings of a shape: URL, target, content and initial window settings.
 */
public class ShapeProperties {
    public int panelId;
    private int shapeKind;
    /**
     * Number of argsN lines appended so far. It becomes -1 once prependArgCount has run, which
     * keeps that method from running a second time; addArg starts counting again from 0 when it
     * finds a negative count.
     */
    public int argCount;
    public String attr1;
    public String attr2;
    public String attr3;
    public boolean flagA;
    public int numValue;
    public String attr4;
    /**
     * Bit set of the FLAG_SHOW_* values; the default constructor turns on all four, 1|2|4|8 = 15.
     */
    private int flags;
	/**
	 * Returned by getLayer; -1 at first, then setServer sets it to 0 and setServlet sets it to 1.
	 */
	private int layout;
	/**
	 * Initial window bounds; the default constructor sets them to -1, and applyOption fills them
	 * from text.
	 */
	private int initLeft;
	private int initTop;
	private int initWidth;
	private int initHeight;

	/**
	 * @param kind  Link kind
	 */
	public ShapeProperties(int kind)
	{
		shapeKind = kind;
		panelId = 0;
		argCount = 0;
		initLeft = -1;
		initTop = -1;
		initWidth = -1;
		initHeight = -1;
		attr1 = "";
		attr2 = "_blank";
		attr3 = "";
		attr4 = "";
		numValue = 1;
		flagA = false;
		flags = 0;
		flags |= FLAG_SHOW_TOOLBAR;
		flags |= FLAG_SHOW_STATUSBAR;
		flags |= FLAG_SHOW_ADDRESSBAR;
		flags |= FLAG_SHOW_MENUBAR;
		layout = -1;
	}

	public ShapeProperties(CJDataInputStream in, int version)
	{
		try {
			// From version 3015 on, the stream stores the kind before the panel id; older streams
			// have no kind field.
			if (version >= 3015) {
				shapeKind = in.readInt();
				panelId = in.readInt();
				attr1 = in.readUTF2();
				attr2 = in.readUTF2();
				attr3 = in.readUTF2();
			}
			else {
				shapeKind = 0;
				panelId = in.readInt();
				attr1 = in.readUTF2();
				attr2 = in.readUTF2();
				attr3 = in.readUTF2();

				// Only streams from 3009 up to 3014 reach this branch, and they carry one more
				// string after the content.
				if (version >= 3009) {
					String s = in.readUTF2();
					if (s.length() != 0)
						shapeKind = 33;
				}

				if (shapeKind != 0 && attr1.length() != 0)
					shapeKind = 17;
				shapeKind = 1;
			}

			// Flags and the four initial bounds exist from version 3018 on. The bounds are stored
			// as shorts, so values outside the short range do not survive a write and read.
			if (version >= 3018) {
				flags = in.readInt();
				initLeft = in.readShort();
				initTop = in.readShort();
				initWidth = in.readShort();
				initHeight = in.readShort();
			}

			// Present from version 5067 on. Older streams leave numValue at 0 and flagA at false,
			// not the 1 that the default constructor sets.
			if (version >= 5067) {
				numValue = in.readInt();
				flagA = in.readBoolean();
			}
		}
		catch (IOException e) {
			// I/O failures are wrapped in StreamException, which lets this constructor declare no
			// checked exception.
			throw new StreamException(e);
		}
	}

	public void setLayer(int x)
	{
		layout = x;
	}

	public int getLayer()
	{
		return layout;
	}

	public int getKind()
	{
		return shapeKind;
	}

	public String getUrl()
	{
		return attr1;
	}

	public String getUrlText()
	{
		return attr1;
	}

	public String getTarget()
	{
		return attr2;
	}

	public String getUrlValue()
	{
		return attr1;
	}

	public String getContent()
	{
		return attr3;
	}

	public void setLeft(int x)
	{
		initLeft = x;
	}

	public void setTop(int x)
	{
		initTop = x;
	}

	/**
	 * Set width of the shape
	 * @param x Width
	 */
	public void setWidth(int x)
	{
		initWidth = x;
	}

	/**
	 * Set height of the shape
	 * @param x Height
	 */
	public void setHeight(int x)
	{
		initHeight = x;
	}

	/**
	 * Set specified flag
	 * @param k flag
	 * @param flag Whether to show or not as boolean
	 */
	public void setFlag(int k, boolean flag)
	{
		// Sets or clears every bit of k. For example, setFlag(FLAG_SHOW_MENUBAR, false) on the
		// default 15 leaves 7.
		if (flag)
			flags |= k;
		else
			flags &= ~k;
	}

	public int getLeft()
	{
		return initLeft; 
	}

	public int getTop()
	{
		return initTop;
	}

	/**
	 * Return width of shape
	 * @return Width of shape
	 */
	public int getWidth()
	{
		return initWidth;
	}

	public int getHeight()
	{
		return initHeight;
	}

	public int getFlags()
	{
		return flags;
	}

	/**
	 * Set panel id
	 * @param n Panel id
	 */
	public void setIndex(int n)
	{
		panelId = n;
	}

	/**
	 * Return panel id
	 * @return Panel id
	 */
	public int getIndex()
	{
		return panelId;
	}

	/**
	 * Set url
	 * @param url URL
	 */
	public void setUrl(String url)
	{
		attr1 = url;
	}

	/**
	 * Return url
	 * @return URL
	 */
	public String getUrlString()
	{
		return attr1;
	}

	/**
	 * Return target
	 * @return Target
	 */
	public String getTargetText()
	{
		return attr2;
	}

	public String getContentText()
	{
		return attr3;
	}

	/**
	 * Add parameters
	 * @param args Parameter
	 * @param result Values of parameter
	 */
	public void addArg(String args, String result)
	{
		// Example: on empty content, addArg("a","1") and then addArg("b","2") give
		// "\nargs1=a=1\nargs2=b=2".
		if (argCount < 0)
			argCount = 0;
		argCount++;
		attr3 += "\nargs";
		attr3 += OZ.toStringOf(argCount);
		attr3 += '=' + args + '=' + result;
	}

	/**
	 * Set server name, port number, report path
	 */
	public void setServer(String n1, int n2, String resultScreen)
	{
		// Appends to the content and never clears it, so a second call repeats the server, port
		// and report name lines.
		setLayer(0);
		attr3 += "\nserver=" + n1;
		attr3 += "\nport=";
		attr3 += OZ.toStringOf(n2);
		attr3 += "\nreportname=" + resultScreen;
	}

	public void setUrlAndTarget(String u, String v)
	{
		attr1 = u;
		attr2 = v;
	}

	public void setUrlTargetContent(String u, String v, String content)
	{
		attr1 = u;
		attr2 = v;
		attr3 = content;
	}

	/**
	 * Set servlet name
	 */
	public void setServlet(String host, String reportPath)
	{
		setLayer(1);
		attr3 += "\nservlet=" + host;
		attr3 += "\nreportname=" + reportPath;
	}

	/**
	 * Add parameters
	 * @param arg Parameter
	 * @param val Values of parameter
	 */
	public void appendArgIfNotEmpty(String arg, String val)
	{
		// Appends only when the content already has text, so these lines are never added to an
		// empty content.
		if (attr3.equals(""))
			return;
		addArg(arg, val);
	}

	public void appendParamIfNotEmpty(String param, String value)
	{
		if (attr3.equals(""))
			return;
		attr3 += '\n' + param + "=" + value;
	}

	/**
	 * Set url
	 */
	public void setUrlOnly(String s)
	{
		attr1 = s;
	}

	/**
	 * Set url and target
	 * @param url URL
	 * @param target Target
	 */
	public void setLocationAndTarget(String url, String target)
	{
		attr1 = url;
		attr2 = target;
	}

	/**
	 * Set url and content
	 * @param url URL
	 * @param content Content
	 */
	public void setUrlAndContent(String url, String content)
	{
		attr1 = url;
		attr3 = content;
	}

	/**
	 * Set window
	 */
	public void setWindow(String url, String target)
	{
		setWindowSettings(url, target, 1, true);
	}

	public void setWindowSettings(String url, String target, int n, boolean flag)
	{
		attr1 = url;
		attr3 = target;
		numValue = n;
		flagA = flag;
	}

	//--------------------------------------------------------------
	public static final String PROP_SHOWTOOLBAR       = "ShowToolbar";
	public static final String PROP_SHOWSTATUSBAR     = "ShowStatusBar";
	public static final String PROP_SHOWADDRESSBAR    = "ShowAddressBar";
	public static final String PROP_SHOWMENUBAR       = "ShowMenuBar";
	public static final String PROP_LEFT              = "Left";
	public static final String PROP_TOP               = "Top";
	public static final String PROP_WIDTH             = "Width";
	public static final String PROP_HEIGHT            = "Height";

	public static final int    FLAG_SHOW_TOOLBAR      = 1;
	public static final int    FLAG_SHOW_STATUSBAR    = 2;
	public static final int    FLAG_SHOW_ADDRESSBAR   = 4;
	public static final int    FLAG_SHOW_MENUBAR      = 8;
	//--------------------------------------------------------------

	/**
	 * Set options of url shape
	 */
	public void applyOption(String key, String val)
	{
		// Keys match without regard to case, and an unknown key changes nothing. The four show
		// options pass true as the fallback to parseBooleanOrDefault, and the four bounds go
		// through parseValidNumber.
		if (OZ.compareIgnoreCase(key, PROP_SHOWTOOLBAR) == 0)
			setFlag(FLAG_SHOW_TOOLBAR,    NumberUtil.parseBooleanOrDefault(val, true));
		else if (OZ.compareIgnoreCase(key, PROP_SHOWSTATUSBAR) == 0)
			setFlag(FLAG_SHOW_STATUSBAR,  NumberUtil.parseBooleanOrDefault(val, true));
		else if (OZ.compareIgnoreCase(key, PROP_SHOWMENUBAR) == 0)
			setFlag(FLAG_SHOW_MENUBAR,    NumberUtil.parseBooleanOrDefault(val, true));
		else if (OZ.compareIgnoreCase(key, PROP_SHOWADDRESSBAR) == 0)
			setFlag(FLAG_SHOW_ADDRESSBAR, NumberUtil.parseBooleanOrDefault(val, true));
		else if (OZ.compareIgnoreCase(key, PROP_LEFT) == 0)
			setLeft(NumberUtil.parseValidNumber(val));
		else if (OZ.compareIgnoreCase(key, PROP_TOP) == 0)
			setTop(NumberUtil.parseValidNumber(val));
		else if (OZ.compareIgnoreCase(key, PROP_WIDTH) == 0)
			setWidth(NumberUtil.parseValidNumber(val));
		else if (OZ.compareIgnoreCase(key, PROP_HEIGHT) == 0)
			setHeight(NumberUtil.parseValidNumber(val));
	}

	public static final StringMap parseQuery(String paramStr)
	{
		StringMap params = new StringMap();
		// Splits on '&', then at the first '=' of each piece. For example, "a=1&b=x=y&c" maps a to
		// "1" and b to "x=y" and drops c. No URL decoding is done, and a repeated key is passed to
		// put again.
		StringTokenizer tok = new StringTokenizer(paramStr, "&");
		while (tok.hasMoreTokens()) {
			String str = tok.nextToken();
			int pos = 0;
			if ((pos = str.indexOf("=")) != -1) {
				params.put(str.substring(0, pos), str.substring(pos + 1));
			}
		}

		return params;
	}
	
	/**
	 * Prepend parameter count
	 */
	public void prependArgCount()
	{
		// Acts only for kind 1 and only once, because the count is set to -1 afterwards. With two
		// args added it puts "pcount=2\n" in front of the content; with none it adds nothing.
		if (shapeKind == 1 && argCount > -1) {
			String buf = "";
			if (argCount > 0)
				buf = "pcount=" + argCount + "\n";
			attr3 = buf + attr3;
			argCount = -1;
		}
	}

	/**
	 * Save information to cjds format
	 */
	public void writeTo(CJDataOutputStream out, int version) throws IOException
	{
		// Writes the same layout that the stream constructor reads for the given version; in the
		// pre-3015 form the kind is not written.
		if (version >= 3015) {
			out.writeInt(shapeKind);
			out.writeInt(panelId);
			out.writeUTF2(attr1);
			out.writeUTF2(attr2);
			out.writeUTF2(attr3);
		}
		else {
			out.writeInt(panelId);
			out.writeUTF2(attr1);
			out.writeUTF2(attr2);
			out.writeUTF2(attr3);
			if (version >= 3009)
				out.writeUTF2(attr1);
		}
		if (version >= 3018) {
			out.writeInt(flags);
			out.writeShort(initLeft);
			out.writeShort(initTop);
			out.writeShort(initWidth);
			out.writeShort(initHeight);
		}
		if (version >= 5067) {
			out.writeInt(numValue);
			out.writeBoolean(flagA);
		}
	}
}
