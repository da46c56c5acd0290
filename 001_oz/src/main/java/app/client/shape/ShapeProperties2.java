/*
 * Keeps a bundle of integer, text and flag settings with paired getters and setters, and write and
 * read stream them as one fixed-order record. Several text setters (caption, subtitle, header,
 * hint, prefix, suffix, format, mime type, minimum, maximum, default value, extra) store a value
 * only while the field is still empty, so the first value wins until reset or read replaces it.
 * getFolder rewrites the stored folder in place when called, so a later write stores the
 * normalized form. read takes the fields after locked only for version 1007 or later.
 */
package app.client.shape;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import app.core.OZ;

public class ShapeProperties2
{
	/**
	 * These initial values match reset: size 100, depth and stride 1, and every other field zero,
	 * empty or false.
	 */
	private int kind = 0;
	private String label = "";
	private int size = 100;
	private int depth = 1;
	private int stride = 1;
	private int offset = 0;
	private int angle = 0;
	private String printTitleRows = "";
	private String printTitleColumns = "";
	private String pageOrder = "";
	private String backgroundImage = "";
	private String caption = "";
	private String subtitle = "";
	private String name = "";
	private String hint = "";
	private String header = "";
	private String url = "";
	private String icon = "";
	private String folder = "";
	private String prefix = "";
	private String suffix = "";
	private String format = "";
	private String mimeType = "";
	private String minimum = "";
	private String maximum = "";
	private String defaultValue = "";
	private String extra = "";
	private boolean enabled = false;
	private boolean locked = false;
	private boolean selected = false;
	private boolean hidden = false;
	
	/**
	 * Ignored once the caption holds text, so only reset or read can replace a non-empty caption.
	 */
	public void setCaption(String c)
	{
		if (this.caption.length() != 0) {
			return;
		}
		this.caption = c;
	}
	
	public String getCaption()
	{
		return this.caption;
	}

	/**
	 * Same first-value rule as setCaption.
	 */
	public void setSubtitle(String s)
	{
		if (this.subtitle.length() != 0) {
			return;
		}
		this.subtitle = s;
	}
	
	public String getSubtitle()
	{
		return this.subtitle;
	}
	
	/**
	 * An empty name reads back as "noname", but write stores the raw field, so the stream carries
	 * empty text in that case.
	 */
	public String getName()
	{
		return this.name.length() != 0 ? this.name : "noname";
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getLabel()
	{
		return this.label;
	}
	
	public void setLabel(String label)
	{
		this.label = label;
	}
	
	public int getSize()
	{
		return this.size;
	}
	
	public void setSize(int size)
	{
		this.size = size;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public boolean isSelected() {
		return this.selected;
	}
	
	public int getDepth()
	{
		return this.depth;
	}
	
	public void setDepth(int depth)
	{
		this.depth = depth;
	}
	
	public int getStride()
	{
		return this.stride;
	}
	
	public void setStride(int stride)
	{
		this.stride = stride;
	}
	
	public int getOffset()
	{
		return this.offset;
	}
	
	public void setOffset(int offset)
	{
		this.offset = offset;
	}
	
	public int getAngle()
	{
		return this.angle;
	}
	
	public void setAngle(int angle)
	{
		this.angle = angle;
	}
	
	public void setPrintTitleRows(String rows)
	{
		this.printTitleRows = rows;
	}
	
	public String getPrintTitleRows()
	{
		return this.printTitleRows;
	}
	
	public void setPrintTitleColumns(String columns)
	{
		this.printTitleColumns = columns;
	}
	
	public String getPrintTitleColumns()
	{
		return this.printTitleColumns;
	}
	
	/**
	 * Lower-cases the input, so a null argument throws; the two multi-word page order values are
	 * mapped back to their camel-case form.
	 */
	public void setPageOrder(String pageOrder)
	{
		// stored lower-cased, except for the two known camel-case values
		String direct = pageOrder.toLowerCase();
		// For example "DOWNTHENOVER" is stored as "DownThenOver", while "Across" becomes "across".
		if (direct.equals("downthenover"))
		{
			direct = "DownThenOver";
		}
		
		else if (direct.equals("overthendown"))
		{
			direct = "OverThenDown";
		}
		this.pageOrder = direct;
	}
		
	public String getPageOrder()
	{
		return this.pageOrder;
	}
	
	public void setBackgroundImage(String backgroundImage)
	{
		this.backgroundImage = backgroundImage;
	}
	
	public String getBackgroundImage()
	{
		return this.backgroundImage;
	}

	public String getHeader()
	{
		return this.header;
	}
	
	/**
	 * Keeps the first non-empty header, as setCaption does.
	 */
	public void setHeader(String header)
	{
		if (this.header.length() == 0) {
			this.header = header;
		}
	}

	public String getHint()
	{
		return this.hint;
	}
	
	/**
	 * Keeps the first non-empty hint.
	 */
	public void setHint(String hint)
	{
		if (this.hint.length() == 0) {
			this.hint = hint;
		}
	}

	public String getUrl()
	{
		return this.url;
	}
	
	public void setUrl(String url)
	{
		this.url = url;
	}
	
	public String getIcon()
	{
		return this.icon;
	}
	
	public void setIcon(String icon)
	{
		this.icon = icon;
	}
	
	public void setKind(int kind)
	{
		this.kind = kind;
	}
	
	public int getKind()
	{
		return this.kind;
	}
	
	public void setFolder(String folder)
	{
		this.folder = folder;
	}

	/**
	 * Normalizes and returns the folder: slashes become backslashes, runs of backslashes collapse
	 * to one, each of : * ? " < > | becomes an underscore, and a trailing backslash is added.
	 * Traced: "C:/out//x" becomes "C:\out\\x", then "C:\out\x", then "C_\out\x", and finally
	 * "C_\out\x\". The result is written back into the field, and calling again on that result
	 * returns the same text.
	 */
	public String getFolder()
	{
		if (!OZ.isNullOrEmptyText(this.folder))
		{
			// a folder made only of slashes counts as empty
			String tmp = OZ.replaceText(this.folder, "/", "");
			// Such a folder returns "" but the field itself is left unchanged, so write still
			// stores the slashes.
			if (OZ.isNullOrEmptyText(OZ.replaceText(tmp, "\\", "").trim())) {
				return "";
			}
			String goodChars = ":*?\"<>|";
			this.folder = OZ.replaceText(this.folder, "/", "\\");
			// Repeats until no pair of backslashes is left, so a run of any length ends up as a
			// single one.
			while(this.folder.indexOf("\\\\") != -1)
			{
				this.folder = OZ.replaceText(this.folder, "\\\\", "\\");
			}
			// Each listed character maps to '_', so the order of the loop does not change the
			// result.
			for (int i = goodChars.length() - 1; i >= 0; --i)
			{
				this.folder = OZ.replaceChars(this.folder, goodChars.charAt(i), '_');
			}
			// ensure folder with an ending slash "\"
			if (!this.folder.substring(this.folder.length() - 1, this.folder.length()).equals("\\")) {
				this.folder += "\\";
			}
		}
		
		return this.folder;
	}
	
	/**
	 * Keeps the first non-empty prefix; the next three setters apply the same rule to suffix,
	 * format and mime type.
	 */
	public void setPrefix(String prefix)
	{
		if (OZ.isNullOrEmptyText(this.prefix)) {
			this.prefix = prefix;
		}
	}
	
	public String getPrefix()
	{
		return this.prefix;
	}
	
	public void setSuffix(String suffix)
	{
		if (OZ.isNullOrEmptyText(this.suffix)) {
			this.suffix = suffix;
		}
	}
	
	public String getSuffix()
	{
		return this.suffix;
	}
	
	public void setFormat(String format)
	{
		if (OZ.isNullOrEmptyText(this.format)) {
			this.format = format;
		}
	}
	
	public String getFormat()
	{
		return this.format;
	}
	
	public void setMimeType(String type)
	{
		if (OZ.isNullOrEmptyText(this.mimeType)) {
			this.mimeType = type;
		}
	}
	
	public String getMimeType()
	{
		return this.mimeType;
	}
	
	/**
	 * Besides the first-value rule, the text must parse to a number above zero: "5" is stored, "0"
	 * is not.
	 */
	public void setMinimum(String minimum)
	{
		if (OZ.isNullOrEmptyText(this.minimum)) {
			if (OZ.parseIntLenient(minimum) > 0) {
				this.minimum = minimum;
			}
		}
	}
	
	public String getMinimum()
	{
		return this.minimum;
	}
	
	/**
	 * Unlike setMinimum, zero is accepted here: "0" is stored because the check is >= 0.
	 */
	public void setMaximum(String maximum)
	{
		if (OZ.isNullOrEmptyText(this.maximum)) {
			if (OZ.parseIntLenient(maximum) >= 0) {
				this.maximum = maximum;
			}
		}
	}
	
	public String getMaximum()
	{
		return this.maximum;
	}
	
	/**
	 * Only the first-value rule decides, since any string has a length of at least zero.
	 */
	public void setDefaultValue(String defaultValue)
	{
		if (OZ.isNullOrEmptyText(this.defaultValue)) {
			if (defaultValue.length() >= 0) {
				this.defaultValue = defaultValue;
			}
		}
	}
	
	public String getDefaultValue()
	{
		return this.defaultValue;
	}
	
	public void setExtra(String extra)
	{
		if (OZ.isNullOrEmptyText(this.extra)) {
			if (extra.length() >= 0) {
				this.extra = extra;
			}
		}
	}
	
	public String getExtra()
	{
		return this.extra;
	}
	
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
	
	public void setLocked(boolean locked)
	{
		this.locked = locked;
	}
	
	public boolean isLocked()
	{
		return this.locked;
	}
	
	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	public boolean isHidden()
	{
		return this.hidden;
	}
	
	
	/**
	 * Writes every field whatever the version, in the order read expects; enabled sits before
	 * background image, and hidden through angle come last, matching the block that read guards.
	 */
	public void write(CJDataOutputStream out, int version) throws IOException
	{
			out.writeInt(this.kind); // kind
			out.writeUTF2(this.label); // label
			out.writeUTF2(this.printTitleRows); // print title rows
			out.writeUTF2(this.printTitleColumns); // print title columns
			out.writeUTF2(this.pageOrder); // page order
			out.writeUTF2(this.caption);  // caption
			out.writeUTF2(this.subtitle);  // subtitle
			out.writeUTF2(this.name);  // name
			out.writeUTF2(this.hint);  // hint
			out.writeUTF2(this.header);  // header
			out.writeUTF2(this.url);  // url
			out.writeUTF2(this.icon);  // icon
			out.writeUTF2(this.folder);  // folder
			out.writeUTF2(this.prefix);  // prefix
			out.writeUTF2(this.suffix);  // suffix
			out.writeUTF2(this.format);  // format
			out.writeUTF2(this.mimeType);  // mimetype
			out.writeUTF2(this.minimum);  // min
			out.writeUTF2(this.maximum);  // max
			out.writeUTF2(this.defaultValue);  // default
			out.writeUTF2(this.extra);  // extra
			out.writeBoolean(this.enabled); // enabled
			out.writeUTF2(this.backgroundImage); // background image
			out.writeBoolean(this.locked); // locked
			out.writeBoolean(this.hidden); // hidden
			out.writeInt(this.size); // size
			out.writeBoolean(this.selected); // selected
			out.writeInt(this.depth); // depth
			out.writeInt(this.stride); // stride
			out.writeInt(this.offset); // offset
			out.writeInt(this.angle); // angle
	}

	/**
	 * Fields must be read in write's order and are assigned directly, bypassing the setters'
	 * first-value rules. For a version below 1007 the stream ends after locked, and hidden, size,
	 * selected, depth, stride, offset and angle keep the values they held before the call (the
	 * initializer defaults on a new object).
	 */
	public void read(CJDataInputStream in, int version) throws IOException
	{
			this.kind = in.readInt(); // kind
			this.label = in.readUTF2(); // label
			this.printTitleRows = in.readUTF2(); // print title rows
			this.printTitleColumns = in.readUTF2(); // print title columns
			this.pageOrder = in.readUTF2(); // page order
			this.caption = in.readUTF2();  // caption
			this.subtitle = in.readUTF2();  // subtitle
			this.name = in.readUTF2();  // name
			this.hint = in.readUTF2();  // hint
			this.header = in.readUTF2();  // header
			this.url = in.readUTF2();  // url
			this.icon = in.readUTF2();  // icon
			this.folder = in.readUTF2();  // folder
			this.prefix = in.readUTF2();  // prefix
			this.suffix = in.readUTF2();  // suffix
			this.format = in.readUTF2();  // format
			this.mimeType = in.readUTF2();  // mimetype
			this.minimum = in.readUTF2();  // min
			this.maximum = in.readUTF2();  // max
			this.defaultValue = in.readUTF2();  // default
			this.extra = in.readUTF2();  // extra
			this.enabled = in.readBoolean(); // enabled
			this.backgroundImage = in.readUTF2(); // background image
			this.locked = in.readBoolean(); // locked
			if (version >= 1007)
			{
				this.hidden = in.readBoolean(); // hidden
				this.size = in.readInt(); // size
				this.selected = in.readBoolean(); // selected
				this.depth = in.readInt(); // depth
				this.stride = in.readInt(); // stride
				this.offset = in.readInt(); // offset
				this.angle = in.readInt(); // angle
			}
	}
	
	/**
	 * Restores every field to its initial value, which also reopens the first-value setters.
	 */
	public void reset()
	{
		this.kind = 0;
		this.label = "";
		this.size = 100;
		this.depth = 1;
		this.stride = 1;
		this.offset = 0;
		this.angle = 0;
		this.printTitleColumns = "";
		this.printTitleRows = "";
		this.pageOrder = "";
		this.backgroundImage = "";
		this.caption = "";
		this.subtitle = "";
		this.name = "";
		this.hint = "";
		this.header = "";
		this.url = "";
		this.icon = "";
		this.folder = "";
		this.prefix = "";
		this.suffix = "";
		this.format = "";
		this.mimeType = "";
		this.minimum = "";
		this.maximum = "";
		this.defaultValue = "";
		this.extra = "";
		this.enabled = false;
		this.locked = false;
		this.selected = false;
		this.hidden = false;
	}
	
}
