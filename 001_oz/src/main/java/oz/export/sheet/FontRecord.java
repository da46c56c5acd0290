package oz.export.sheet;

/**
 * A font of the workbook's font table (FONT record): name, character set, height, palette colour
 * index, style flags (1 bold, 2 italic, 4 underline) and the strike-out value. Two fonts match
 * when all of these are equal.
 */
public class FontRecord extends Record {
	private String name = "";
	private int charset;
	private int shapeType;
	private int color;
	private int flags;
	private int lockPages;

	public FontRecord(ObjectList list) {
		super(list);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name == null ? "" : name;
	}

	public int getCharset() {
		return charset;
	}

	public void setCharset(int charset) {
		this.charset = charset;
	}

	/** The font height. */
	public int getShapeType() {
		return shapeType;
	}

	public void setShapeType(int shapeType) {
		this.shapeType = shapeType;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public int getLockPages() {
		return lockPages;
	}

	public void setLockPages(int lockPages) {
		this.lockPages = lockPages;
	}

	/** The position of the font in its table. */
	public int getIndex() {
		return getSheetIndex();
	}

	/** Takes over the settings of the given font. */
	public void attach(Record source) {
		copyFrom(source);
	}

	@Override
	public void assign(Record source) {
		FontRecord other = (FontRecord) source;
		name = other.name;
		charset = other.charset;
		shapeType = other.shapeType;
		color = other.color;
		flags = other.flags;
		lockPages = other.lockPages;
	}

	public boolean matches(FontRecord other) {
		return other != null && name.equals(other.name) && charset == other.charset && shapeType == other.shapeType
				&& color == other.color && flags == other.flags && lockPages == other.lockPages;
	}
}
