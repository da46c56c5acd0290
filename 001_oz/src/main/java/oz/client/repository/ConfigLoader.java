/*
 * Gathers configuration values for a fixed list of parameter names into a CJOZAttributeList. The
 * names come from the static stringList that subclasses fill. loadAll walks that list, expanding
 * '@each[...]' patterns into several names and '.args#' patterns into numbered key=value
 * arguments. Each name is looked up in applet parameters, an override map or system properties.
 * Every value found is recorded in params and, after resolution through PageLoader, stored in
 * attributes.
 */
package oz.client.repository;

import java.io.IOException;

import javax.swing.JApplet;

import app.core.BarcodeException;
import common.sources.PageLoader;
import game.client.util.CJOZAttributeList;
import app.core.OZ;
import app.core.ObjectList;
import app.core.StringMap;
import app.core.StringRef;

public class ConfigLoader
{
	protected static final ObjectList stringList;
	protected CJOZAttributeList attributes;
	protected JApplet applet;
	protected StringMap overrides;
	protected StringMap params;

	/**
	 * Splits at the first '=': for "mode=fast" eq is 4, so the key takes 4 characters and the
	 * value 9-4-1 = 4.
	 */
	public void splitKeyValue(String line, StringRef key, StringRef val)
	{
		int eq = line.indexOf('=');
		key.value = OZ.left(line, eq);
		val.value = OZ.right(line, line.length()-eq-1);
	}

	public boolean lookupParam(final String key, final StringRef value)
	{
		// While an applet is set, only its parameters are consulted, and any error counts as not
		// found.
		if (applet != null) {
			try {
				value.value = applet.getParameter(key);
				if (value.value == null) {
					return false;
				}
				params.put(key, value.value);
				return true;
			}
			catch (Throwable err) {
				return false;
			}
		}

		// When overrides is set, system properties are never consulted; on a hit the value is
		// read from the map and recorded.
		if (overrides != null) {
			if (overrides.containsKey(key)) {
				value.value = (String) overrides.get(key);
				params.put(key, value.value);
				return true;
			}
			else {
				return false;
			}
		}
		else {
			String temp = System.getProperty(key);
			if (temp != null) {
				value.value = temp;
				params.put(key, value.value);
				return true;
			}
			else {
				return false;
			}
		}
	}

	public void expandEach(String line, int start, final ObjectList items)
	{
		int y = line.indexOf("]", start);
		if (y <= start) {
			throw new BarcodeException("Error: see source code.\n");
		}
		final String left = OZ.left(line, start);
		final String right = OZ.right(line, line.length()-y-1);
		final String pname = OZ.safeSubstring(line, start+"@each[".length(), y-(start+"@each[".length()));
		final StringRef value = new StringRef("");
		if (!lookupParam(pname, value)) {
			return;
		}
		if (((String) value.value).length() == 0) {
			return;
		}
		int s = 0;
		int e = 0;
		// Two adjacent commas give an empty item and throw; a trailing comma leaves an empty tail
		// and throws below.
		for (; (e = ((String) value.value).indexOf(",", s)) > 0; s = e+1) {
			if (e-s <= 0) {
				throw new BarcodeException("Error: invalid use of param item of '" + pname + "': '" + value + "'\n");
			}
			final String item = OZ.safeSubstring((String) value.value, s, e-s);
			items.add(left + item + right);
		}
		e = ((String) value.value).length();
		if (e-s > 0) {
			final String item = OZ.safeSubstring((String) value.value, s, e-s);
			items.add(left + item + right);
		}
		else {
			throw new BarcodeException("Error: invalid use of param item of '" + pname + "': '" + value + "'\n");
		}
	}

	/**
	 * For "tag.args#" reads tag.pcount, then tag.args1 through tag.argsN, each as key=value, and
	 * stores tag.args.<key>. With pcount "2" and args1 "x=1", tag.args.x becomes "1". Arguments
	 * that are missing or empty are skipped. Any other name is copied through when found.
	 */
	public void expandArgs(final String name)
	{
		int x = 0;
		if ((x = name.indexOf(".args#")) >= 0) {
			final String tag = OZ.left(name, x);
			final StringRef value = new StringRef("");
			if (!lookupParam(tag + ".pcount", value)) {
				return;
			}
			if (((String) value.value).equals("0") || ((String) value.value).length() == 0) {
				return;
			}
			final int pcount = OZ.parseIntLenient((String) value.value);
			// A pcount that parses to 0 despite being non-empty and not "0" is rejected.
			if (pcount == 0) {
				throw new BarcodeException("Error: pcount is invalid or not set: '" + tag + ".pcount' = '" + value + "'\n");
			}
			for (int xx = 1; xx <= pcount; ++xx) {
				final StringRef temp2 = new StringRef("");
				if (lookupParam(tag + ".args" + xx, temp2) && ((String) temp2.value).length() != 0) {
					final StringRef prop = new StringRef("");
					final StringRef val = new StringRef("");
					splitKeyValue((String) temp2.value, prop, val);
					putParam(tag + ".args." + (String) prop.value, (String) val.value);
				}
			}
		}
		else {
			final StringRef value2 = new StringRef("");
			if (lookupParam(name, value2)) {
				putParam(name, (String) value2.value);
			}
		}
	}

	public void loadAll(final boolean wipeAttrs)
	{
		if (wipeAttrs) {
			attributes.clear();
		}
		// Names are visited from the last registered to the first.
		for (int x = stringList.size()-1; x >= 0; --x) {
			final String name = (String)stringList.get(x);
			int y = 0;
			if ((y = name.indexOf("@each[")) >= 0) {
				final ObjectList items = new ObjectList(String.class);
				expandEach(name, y, items);
				for (int z = 0; z < items.size(); ++z) {
					expandArgs((String)items.get(z));
				}
			}
			else {
				expandArgs(name);
			}
		}
		attributes.trace();
	}

	public void loadApplet(final JApplet applet_) {
		loadApplet(applet_, true);
	}

	public void loadApplet(final JApplet applet_, final boolean wipeAttrs)
	{
		// Clearing overrides and setting the applet makes lookupParam read applet parameters for
		// this one load only.
		overrides = null;
		applet = applet_;
		loadAll(wipeAttrs);
		applet = null;
	}

	public void putParam(final String name, final String value)
	{
		PageLoader temp = new PageLoader();
		String temp1 = value;
		try {
			// The value is passed through the PageLoader's server resolution; on IOException the
			// raw value is stored.
			temp1 = temp.getLoader().loadServer(temp1).resolve(value);
		} catch (IOException e) {
			e.printStackTrace();
		}
		attributes.put(name, temp1);
	}

	public CJOZAttributeList getAttributes() {
		return attributes;
	}

	static {
		stringList = new ObjectList(String.class);
	}

	public ConfigLoader()
	{
		attributes = new CJOZAttributeList();
		params = new StringMap();
	}
}
