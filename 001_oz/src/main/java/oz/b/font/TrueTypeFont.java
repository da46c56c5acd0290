/*
 * Reads TrueType and TrueType-collection fonts from a file or a byte stream, extracts their names
 * and metrics, and writes either a full or a subset copy of the font for embedding. The static
 * helpers only walk the table directory and the name table to build FontDescriptor entries. An
 * instance must be initialised through one of the init methods, which call loadTables to read
 * head, maxp, hhea, cmap, hmtx, loca, name and OS/2 in dependency order. Callers then map
 * characters with mapCharToGlyph, getCharWidth or mapGlyph, which marks glyphs as used and, when
 * subsetting, assigns them new consecutive ids. writeFont finally rebuilds the font from those
 * marks, either as a CFF subset or as thirteen TrueType tables.
 */
package oz.b.font;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import app.core.BarcodeException;
import app.core.OZ;
import app.core.IndexEntry;
import app.core.IndexedStrings;
import app.core.IntList;
import app.core.ObjectList;
import oz.export.stream.BaseStream;
import oz.export.stream.CachedMemoryStream;
import oz.export.stream.FileStream;
import oz.util.TextBuffer;

public class TrueTypeFont extends Resource
{
	/// <summary>从TrueType字体文件中获取字体名称和样式</summary>
	/// <param name="path">TrueType字体文件的路径和名称</param>
	public static FontDescriptor loadFont(String path)
	{
		// A throwaway instance with subsetting off; only the table directory and name table are
		// read, so no glyph or metric tables are needed.
		TrueTypeFont tt = new TrueTypeFont(false);
		try
		{
			FileStream fs = new FileStream(path, 16);
			// The instance takes the stream as its source, and the finally block disposes the
			// instance even when reading throws.
			tt.ownsSource = true;
			tt.source = fs;
			FontDescriptor info = tt.readFontAtOffset(0);
			// The family name is overwritten with the file path, so the descriptor can later be
			// traced back to the file it came from.
			info.setFamilyName(path);
			fs.dispose();
			return info;
		}
		finally
		{
			tt.dispose();
		}
	}

	/// <summary>解析TTF或TTC字体字节缓冲，返回字体信息列表</summary>
	public static ObjectList parseFonts(byte[] fontBuf)
	{
		ObjectList fontList = new ObjectList(FontDescriptor.class);
		//如果是TTC字体，需要解析出其中包含的所有字体信息
		if(fontBuf.length > 4 && OZ.compareBytes(fontBuf, TTC_TAG, 4) == 0)
		{
			addFontsFromBytes(fontBuf, fontList);
		}
		else
		{
			TrueTypeFont tt = new TrueTypeFont(false);
			try
			{
				// The bytes are copied into an in-memory stream and rewound, because the reader
				// works on a positioned BaseStream rather than a raw array.
				CachedMemoryStream fs = new CachedMemoryStream();
				fs.write(fontBuf, 0, fontBuf.length);
				fs.setPosition(0);
				tt.ownsSource = true;
				tt.source = fs;
				FontDescriptor info = tt.readFontAtOffset(0);
				// With no file path to record, the family name is left as an empty string.
				info.setFamilyName("");
				fontList.add(info);
			}
			finally
			{
				tt.dispose();
			}
		}
		return fontList;
	}

	/// <summary>从字体文件中提取字体信息集合</summary>
	/// <param name="path">TrueType字体文件路径</param>
	/// <param name="fontInfos">字体信息集合</param>
	/// <remarks>从ttc文件中提取的字体信息没有字体中的嵌入种类</remarks>
	public static void addFontsFromFile(String path, ObjectList fontInfos)
	{
		TrueTypeFont tt = new TrueTypeFont(false);
		try
		{
			FileStream fs = new FileStream(path, 16);
			BaseStream bs = fs;
			tt.ownsSource = true;
			tt.source = bs;
			byte[] buffer = new byte[4];
			bs.setPosition(0);
			bs.read(buffer, 0, 4);
			// Only collections are accepted here; a plain font file throws instead of being read
			// at offset 0.
			if(OZ.compareBytes(buffer, TTC_TAG, 4) != 0)
				throw new BarcodeException("INVALID_TTC_FILE");
			bs.setPosition(8);
			// readUInt32BE returns an int, so a count of 2^31 or more arrives as negative and is
			// rejected by the next check.
			int numFonts = bs.readUInt32BE();
			// Each font offset takes four bytes after the 12-byte collection header, so the count
			// may not exceed (size - 12) / 4; for a 44-byte file at most 8 fonts are allowed.
			if (numFonts < 0 || numFonts > (bs.getSize() - 12) / 4)
				throw new BarcodeException("INVALID_TTC_FILE");
			for(int i = 0; i < numFonts; i++)
			{
				// The offset table starts at byte 12, so font i's table directory offset is stored
				// at 12 + 4 * i, e.g. at 20 for the third font.
				bs.setPosition(12 + i * 4);
				int tableOffset = bs.readUInt32BE();
				FontDescriptor info = tt.readFontAtOffset(tableOffset);
				info.setFamilyName(path);
				info.setValid(true);
				// The weight field receives the font's index inside the collection rather than a
				// typographic weight.
				info.setWeight(i);
				fontInfos.add(info);
			}
			fs.dispose();
		}
		finally
		{
			tt.dispose();
		}
	}

	/// <summary>从字体字节中提取字体信息集合</summary>
	/// <param name="fontBytes">TTC字体字节</param>
	/// <param name="fontInfos">字体信息集合</param>
	/// <remarks>从ttc字体字节中提取的字体信息没有字体中的嵌入种类</remarks>
	public static void addFontsFromBytes(byte[] fontBytes, ObjectList fontInfos)
	{
		TrueTypeFont tt = new TrueTypeFont(false);
		try
		{
			CachedMemoryStream fs = new CachedMemoryStream();
			fs.write(fontBytes, 0, fontBytes.length);
			fs.setPosition(0);
			BaseStream bs = fs;
			tt.ownsSource = true;
			tt.source = bs;
			byte[] buffer = new byte[4];
			bs.setPosition(0);
			bs.read(buffer, 0, 4);
			if(OZ.compareBytes(buffer, TTC_TAG, 4) != 0)
				throw new BarcodeException("INVALID_TTC_FILE");
			bs.setPosition(8);
			int numFonts = bs.readUInt32BE();
			// The same count bound as in addFontsFromFile, computed from the in-memory stream's
			// size.
			if (numFonts < 0 || numFonts > (bs.getSize() - 12) / 4)
				throw new BarcodeException("INVALID_TTC_FILE");
			for(int i = 0; i < numFonts; i++)
			{
				bs.setPosition(12 + i * 4);
				int tableOffset = bs.readUInt32BE();
				FontDescriptor info = tt.readFontAtOffset(tableOffset);
				// Byte input has no path, so every descriptor gets an empty family name.
				info.setFamilyName("");
				info.setValid(true);
				info.setWeight(i);
				fontInfos.add(info);
			}
			fs.dispose();
		}
		finally
		{
			tt.dispose();
		}
	}

	/**
	 * The thirteen table tags copied when writing a TrueType font, in ascending byte order ('O'
	 * sorts before lowercase letters); index j here must match tables[j] in writeSubsetFont
	 * because directory entries are written by position.
	 */
	public static final byte[][] tableTags = new byte[][]
	{
		OZ.toBytes("OS/2"), OZ.toBytes("cmap"), OZ.toBytes("cvt "),
			OZ.toBytes("fpgm"), OZ.toBytes("glyf"), OZ.toBytes("head"),
			OZ.toBytes("hhea"), OZ.toBytes("hmtx"), OZ.toBytes("loca"),
			OZ.toBytes("maxp"), OZ.toBytes("name"), OZ.toBytes("post"),
			OZ.toBytes("prep")
	};

	protected String fontName;

	protected String fontAlias;

	protected int fontIndex;

	/**
	 * Holds the parsed head table; its length field is the divisor that scales design units into a
	 * 1000-unit space, and maxCode selects 16-bit (0) or 32-bit loca entries.
	 */
	protected GlyphHeader headTable = new GlyphHeader();
	/**
	 * buffer holds numGlyphs + 1 loca offsets, byteBuffer one used-mark byte per glyph, and offset
	 * the absolute position of the glyf table in the source.
	 */
	protected StreamState glyphLoca = new StreamState();
	protected int numGlyphs; // = 0

	protected RecordTable nameTable = new RecordTable();
	/**
	 * One entry per glyph after readHmtxTable: index holds the advance width and flags the left
	 * side bearing.
	 */
	protected ObjectList glyphMetrics = new ObjectList(TableEntry.class); // 记录字符宽度的表
	protected int numHMetrics; // = 0
	protected GlyphTable tableDirectory = new GlyphTable();

	/**
	 * Maps character codes to original glyph indices; 0 means no glyph.
	 */
	protected CmapSubtable cmapTable = new CmapSubtable(); // 指定了字符编码与字形的对应关系
	/**
	 * Read from the OS/2 table and checked by readOs2Table before any glyph is used.
	 */
	protected int fsType; //字体授权范围标志

	/**
	 * Set by loadTables when a CFF table is present; most glyph methods then bypass loca and the
	 * glyph marks.
	 */
	public boolean hasCff; // = false;

	/**
	 * Start and length of this font's data in the source, used when copying a CFF font unchanged.
	 */
	protected int tableOffset;
	protected int tableLength;
	/**
	 * Position k holds the original glyph index of new glyph k; readLocaTable seeds position 0
	 * with glyph 0, so character glyphs start at new id 1.
	 */
	private IntList usedGlyphs = new IntList(); // 子集中按新顺序排列的原字形索引
	private IndexedStrings charMap = new IndexedStrings(); // 字符 -> 原字形索引
	private IndexedStrings cidMap = new IndexedStrings(); // 原字形索引 -> 新字形索引
	public boolean subsetting;

	public TrueTypeFont(boolean subsetting)
	{
		hasCff = false;
		fontName = "";
		numGlyphs = 0;
		numHMetrics = 0;
		this.subsetting = subsetting;
		fontIndex = 0;
	}

	@Override
	public void dispose()
	{
		// Guarded by the inherited disposed flag so a second call does nothing; table objects are
		// dropped before the base class releases its resources.
		if (disposed) return;
		
		headTable =null;
		glyphLoca=null;
		nameTable=null;
		tableDirectory=null;
		cmapTable=null;
		
		super.dispose();
	}

	private static final byte[] TTC_TAG = OZ.toBytes("ttcf");
	
	/// <summary>从ttc字体文件中初始化字体</summary>
	public void initFromFile(String path, int fontIndex)
	{
		// Same collection header walk as addFontsFromFile, but for one chosen font whose tables
		// are fully loaded.
		this.ownsSource = true;
		source = new FileStream(path, 16);
		byte[] buffer = new byte[4];
		source.setPosition(0);
		source.read(buffer, 0, 4);
		if(OZ.compareBytes(buffer, TTC_TAG, 4) != 0)
			throw new BarcodeException("INVALID_TTC_FILE");
		source.setPosition(8);
		// The font count is read to move past it but is not compared with fontIndex.
		source.readUInt32BE();
		source.setPosition(12 + fontIndex * 4);
		// For fontIndex 2 the directory offset comes from byte 20 of the header.
		tableOffset = source.readUInt32BE();
		// The four bytes following the chosen offset are stored as tableLength, which only the
		// non-subset CFF branch of writeSubsetFont uses.
		tableLength = source.readUInt32BE(); // bytes
		loadTables(tableOffset);
	}
	
	public void initFromStream(BaseStream stream, int fontIndex)
	{
		this.ownsSource = true;
		source = stream;
		byte[] buffer = new byte[4];
		source.setPosition(0);
		source.read(buffer, 0, 4);
		if(OZ.compareBytes(buffer, TTC_TAG, 4) != 0)
			throw new BarcodeException("INVALID_TTC_FILE");
		source.setPosition(8);
		source.readUInt32BE();
		source.setPosition(12 + fontIndex * 4);
		tableOffset = source.readUInt32BE();
		tableLength = source.readUInt32BE(); // bytes
		loadTables(tableOffset);
	}

	public void initSingleFile(String path)
	{
		this.ownsSource = true;
		source = new FileStream(path, 16);
		// A single font starts at offset 0 and spans the whole stream.
		tableOffset = 0;
		tableLength = source.getSize(); // bytes
		loadTables(tableOffset);
	}
	
	public void initSingleStream(BaseStream stream)
	{
		this.ownsSource = true;
		source = stream;
		tableOffset = 0;
		tableLength = source.getSize(); // bytes
		loadTables(tableOffset);
	}

	public void writeFont(BaseStream output)
	{
		writeSubsetFont(output);
	}

	/// <summary>设置字体名称</summary>
	public void setFontName(String value)
	{
		fontName = value;
	}

	/// <summary>获取字体名称</summary>
	public String getFontName()
	{
		return fontName;
	}

	/// <summary>用于子集化时设置的字体别名</summary>
	public void setFontAlias(String alias)
	{
		this.fontAlias = alias;
	}

	/// <summary>获取用于子集化时的字体别名</summary>
	public String getFontAlias()
	{
		return fontAlias;
	}

	public void setFontIndex(int fontIndex)
	{
		this.fontIndex = fontIndex;
	}

	/**
	 * Looks the glyph up without marking it as used, unlike mapCharToGlyph.
	 */
	public int glyphIndex(char c)
	{
		if(hasCff) return -1;

		int index = lookupCharIndex(c);
		// Glyph 0 is the missing-glyph entry and indices at or beyond numGlyphs cannot be
		// addressed through loca, so both yield -1.
		if ((index == 0) || (index >= numGlyphs))
		{
			return -1;
		}
		return index;
	}

	/// <summary>为字符 c 分配一个新的字形索引，这个字形索引从1开始差1递增</summary>
	/// <param name="c">字符c</param>
	public int mapCharToGlyph(char c)
	{
		// CFF fonts are not mapped by character here; callers must pass a glyph index to mapGlyph
		// directly.
		if(hasCff) return -1;

		int index = lookupCharIndex(c);
		if ((index == 0) || (index >= numGlyphs))
		{
			return -1;
		}
		// Passing the character lets mapGlyph record it in charMap for the subset cmap and OS/2
		// tables.
		return mapGlyph(index, c);
	}

	/// <summary>mapGlyph 映射字形</summary>
	public int mapGlyph(int gindex, char c)
	{
		// For CFF fonts the glyph keeps its own index; while subsetting it is recorded as used
		// with an identity mapping.
		if(hasCff)
		{
			if (subsetting)
			{
				usedGlyphs.add(gindex);
				cidMap.put(gindex, gindex);
				return gindex;
			}
			return gindex;
		}

		// Glyphs past the mark array cannot be tracked, so they are returned unchanged and never
		// marked.
		if (glyphLoca.byteBuffer.GetSize() <= gindex) return gindex;

		// A zero mark means first use; the mark is set before the component walk so a glyph
		// referring back to itself is not processed twice.
		if (glyphLoca.byteBuffer.GetAt(gindex) == 0)
		{
			glyphLoca.byteBuffer.SetAt(gindex, (byte)1);
			int gnew = gindex;
			if (subsetting)
			{
				// The new id is the list size before adding, so ids run 1, 2, 3 in first-use order
				// after the seeded glyph 0.
				gnew = usedGlyphs.size(); // new gid
				// A zero character means the call came without a character (for example from a
				// glyph-only caller), so no cmap entry is added.
				if (c != (char)0)
				{
					charMap.put(c, gindex);
				}
				usedGlyphs.add(gindex);
				cidMap.put(gindex, gnew);
			}
			// Composite glyphs need their component glyphs in the subset too.
			markComponentGlyphs(gindex);
			return gnew;
		}

		//使用已经映射的字形
		return subsetting ? (Integer)cidMap.get(gindex) : gindex;
	}

	/**
	 * Has the side effect of marking the glyph as used, so every measured character ends up in a
	 * subset font.
	 */
	public short getCharWidth(char c)
	{
		int index = lookupCharIndex(c);
		if ((index == 0) || (index >= numGlyphs))
		{
			return defaultWidth;
		}
		mapGlyph(index, c);

		// With an advance of 1229 and a divisor of 2048, 1229 * 1000 / 2048 gives 600 in integer
		// arithmetic.
		return (short)((((TableEntry)glyphMetrics.get(index)).index) * 1000 / headTable.length);
	}

	/// <summary>格式化输出子集化的字形宽度</summary>
	public String buildWidthsArray()
	{
		TextBuffer strWidth = new TextBuffer();
		String result = "";

		// Builds a width array text in one of three layouts depending on subsetting and on whether
		// the font is CFF.
		if (subsetting)
		{
			if (hasCff)
			{
				// Starting at -10 ensures the first cid never counts as adjacent to a previous
				// one, so it opens a new group.
				int pre = -10;
				boolean first = true;
				for (IndexEntry entry = cidMap.first(); entry != null; entry = cidMap.next(entry))
				{
					int cid = entry.getKey();
					int width = ((TableEntry)glyphMetrics.get(cid)).index * 1000 / headTable.length;
					// Widths of exactly 1000 are left out.
					if (width == 1000) continue;

					// Consecutive cids share one bracket group; cids 3 and 4 with widths 500 and
					// 600 and cid 7 with 700 give 3[500 600]7[700].
					if (cid == pre + 1)
					{
						strWidth.append(" ");
						strWidth.appendInt(width);
					}
					else
					{
						if (!first) strWidth.append("]");
						first = false;

						strWidth.appendInt(cid);
						strWidth.append("[");
						strWidth.appendInt(width);
					}
					pre = cid;
				}
				if (!first) strWidth.append("]");
			}
			else
			{
				// Subset TrueType glyphs are numbered consecutively from 1, so one group starting
				// at 1 lists every used glyph after the missing-glyph entry in new-id order.
				strWidth.append("1 [ ");
				int max = usedGlyphs.size();
				for (int i = 1; i < max; i++)
				{
					int glyph = usedGlyphs.get(i);
					strWidth.appendInt((((TableEntry)glyphMetrics.get(glyph)).index * 1000) / headTable.length);
					strWidth.appendChar(' ');
				}
				strWidth.append(" ] ");
			}
			result = strWidth.toString();
		}
		else
		{
			//对于非子集化的字体，使用 ASCII 32-125
			int pre = cmapTable.getGlyphIndex(' ') - 2;
			for (int code = 32; code < 126; code++)
			{
				int glyph = cmapTable.getGlyphIndex((char)code);
				if (glyph == 0) continue;

				// A code whose glyph does not follow the previous one closes the current group and
				// opens a new one headed by that glyph index.
				if (glyph != ++pre)
				{
					strWidth.append("] ");
					strWidth.appendInt(glyph);
					strWidth.append(" [ ");
				}
				strWidth.appendInt((((TableEntry)glyphMetrics.get(glyph)).index * 1000) / headTable.length);
				strWidth.appendChar(' ');
				pre = glyph;
			}
			
			// The length is taken before the closing bracket is appended, so the value passed to
			// OZ.right is two characters shorter than the final text.
			int len = strWidth.getLength();
			if (len != 0)
			{
				strWidth.append(" ]");
				result = OZ.right(strWidth.toString(), len);
			}
		}
		return result;
	}

	/// <summary>获取字体设计单位占逻辑单位的比例值</summary>
	public int getUnitsPerEm()
	{
		// Returns the head field that every width and bound in this class is divided by.
		return headTable.length;
	}

	/// <summary>获取TrueType字形</summary>
	/// <param name="index">字形索引</param>
	/// <returns>字形实例或者null</returns>
	public CharMap getGlyph(int index)
	{
		if ((index == 0) || (index >= numGlyphs)) return null;

		// Loca values are offsets into glyf; an entry and its successor bound one glyph's data.
		int startOffset = glyphLoca.buffer.get(index);
		int length = glyphLoca.buffer.get(index + 1) - startOffset;

		if (length == 0) return null; //空字形，类似 space 字符

		// Short loca entries store half the byte offset, so they are multiplied by 2; long entries
		// are already in bytes.
		int pad = (headTable.maxCode == 0 ? 2 : 1);
		source.setPosition(glyphLoca.offset + startOffset * pad);

		// The first glyph field is the contour count: 0 means no outline, positive a simple glyph,
		// negative a composite.
		short argcs = source.readInt16BE();
		if (argcs == 0) return null;
		// Only the first bounding-box value is kept; the remaining three are read to move past
		// them.
		int xMin = source.readUInt16BE();
		source.readUInt16BE();
		source.readUInt16BE();
		source.readUInt16BE();

		CharMap rettG;
		if (argcs > 0)
		{
			// Combines the glyph's left side bearing from hmtx with the first bounding-box value.
			short xMax = (short) (((TableEntry)glyphMetrics.get(index)).flags - xMin);
			rettG = new GlyphData(argcs, source, xMax);
		}
		else //复合轮廓 (argcs<0)
		{
			rettG = new CompositeGlyphs(source, this);
		}
		rettG.clear();
		return rettG;
	}

	public int lookupCharIndex(char charCode)
	{
		return cmapTable.getGlyphIndex(charCode);
	}

	/**
	 * Walks a composite glyph's component records and marks each referenced glyph as used,
	 * assigning new ids when subsetting.
	 */
	public void markComponentGlyphs(int index)
	{
		int startOffset = glyphLoca.buffer.get(index);

		int pad = (headTable.maxCode == 0 ? 2 : 1);
		int offset = glyphLoca.offset + startOffset * pad;

		// Any failure other than BarcodeException while seeking ends the walk silently; a
		// BarcodeException is swallowed and reading continues.
		try
		{
			source.setPosition(offset);
		}
		catch (BarcodeException e)
		{
		}
		catch (Exception e)
		{
			return;
		}

		short argcs = source.readInt16BE();
		// Only glyphs whose contour count is exactly -1 are walked; simple glyphs have no
		// components.
		if (argcs != -1) return; // if it's not composite glyph

		//skip bbox
		source.setPosition(source.getPosition() + 8);

		int gid =0;
		short flags;
		do
		{
			flags = source.readInt16BE();
			gid = source.readUInt16BE();

			// Flag bit 1 means the two arguments are 16-bit, 4 bytes in total; otherwise they are
			// two bytes.
			if ((flags & 1) != 0)
			{
				//ARG_1_AND_2_ARE_WORDS
				source.setPosition(source.getPosition() + 4);
			}
			else
			{
				source.setPosition(source.getPosition() + 2);
			}

			if ((flags & 8) != 0)
			{
				//WE_HAVE_A_SCALE
				source.setPosition(source.getPosition() + 2);
			}
			else if ((flags & 64) != 0)
			{
				//WE_HAVE_AN_X_AND_Y_SCALE
				source.setPosition(source.getPosition() + 4);
			}
			else if ((flags & 128) != 0)
			{
				//WE_HAVE_A_TWO_BY_TWO
				source.setPosition(source.getPosition() + 8);
			}
			// Index 0 and out-of-range component references are skipped.
			if ((gid > 0) && (gid < numGlyphs))
			{
				if (glyphLoca.byteBuffer.GetAt(gid) == 0)
				{
					glyphLoca.byteBuffer.SetAt(gid, (byte)1);
					int gnew = gid;
					if (subsetting)
					{
						// New ids are assigned in discovery order, continuing the sequence
						// mapGlyph uses.
						gnew = usedGlyphs.size(); // new gid
						usedGlyphs.add(gid);
						cidMap.put(gid, gnew);

						//继续后面的工作
						int cur = source.getPosition();
						markComponentGlyphs(gid);
						source.setPosition(cur);
					}
				}
			}
		}
		while ((flags & 32) != 0); // MORE_COMPONENTS
	}

	/**
	 * Reads only the table directory and names, enough to describe a font without loading its
	 * metrics.
	 */
	protected FontDescriptor readFontAtOffset(int offset)
	{
		source.setPosition(offset);
		tableDirectory.read(source);
		return readFontNames();
	}

	/**
	 * Reads every table this class needs for one font whose directory starts at offset.
	 */
	protected void loadTables(int offset)
	{
		source.setPosition(offset);
		tableDirectory.read(source);
		
		if(findTable("CFF ")!=null) hasCff = true;

		// head goes first because the readers after it divide by its length field, and loca needs
		// its maxCode.
		readHeadTable();
		// maxp must precede hmtx and loca, which size their arrays from numGlyphs; hhea must
		// precede hmtx, which reads numHMetrics.
		readMaxpTable();
		readHheaTable();
		readCmapTable();
		readHmtxTable();
		readLocaTable();
		readNameTable();
		readOs2Table();

		//默认宽度为字体字形索引0的宽度
		defaultWidth = (short)((((TableEntry)glyphMetrics.get(0)).index) * 1000 / headTable.length);

		//将流定位到字体表数据起始点
		source.setPosition(offset);

		TableRecord glyf = findTable("glyf");
		//记录当前字体的字形表偏移
		if (glyf != null)
		{
			glyphLoca.offset = glyf.offset;
		}
		else
		{
			// A font without glyf is accepted only when it carries CFF outlines.
			if (!hasCff)
				throw new BarcodeException("TTF_MISSING_TABLE: glyf");
		}
	}

	/// <summary>将相关字体信息写入指定的目标流中</summary>
	protected void writeSubsetFont(BaseStream target)
	{
		// CFF fonts are written as a bare CFF table: subset through FontSubsetter when subsetting,
		// or the raw font range otherwise.
		if (hasCff)
		{
			try
			{
				if (subsetting)
				{
					TableRecord tr;
					{
						tr = findTable("CFF ");
					}
					{
						CachedMemoryStream cms = new CachedMemoryStream();
						// Only the CFF table's bytes are copied into a separate stream for the
						// subsetter.
						cms.copyFrom(source, tr.offset, tr.length);

						FontSubsetter fs = new FontSubsetter(cms, usedGlyphs, cidMap);
						byte[] cffStream = fs.build();
						cms.dispose();

						target.write(cffStream, 0, cffStream.length);

						// Prefixes the alias with a fixed tag so the embedded subset gets a
						// distinct name.
						setFontAlias("EOODIA+" + getFontAlias());
					}
				}
				else
				{
					target.copyFrom(source, tableOffset, tableLength);
				}
			}
			catch (IOException e)
			{
			}
		}
		else
		{
			// One record per entry in tableTags; records of tables missing from the source stay at
			// offset 0 and length 0 but are still listed in the directory.
			TableRecord[] tables = new TableRecord[13]; //一般字体有 13 项
			for (int i = 0; i < tables.length; i++)
			{
				tables[i] = new TableRecord();
			}

			IntList loca = new IntList(); //每个字形的偏移

			int headPosition = 0;
			//写入表的目录，包括文件描述信息
			tableDirectory.write(target);

			BaseStream ms = new CachedMemoryStream();

			// Table data starts after a 12-byte header and 13 directory entries of 16 bytes each,
			// so at 12 + 208 = 220.
			int tableOffset = 12 + (4 * 4) * 13;

			//提前算出用于子集化字体的字形数量
			int count = numGlyphs + 1;
			if (subsetting)
			{
				count = usedGlyphs.size() + 1;
			}
			loca.setSize(count);

			for (int tableID = 0; tableID < 13; tableID++)
			{
				TableRecord current = findTableByTag(tableTags[tableID]);
				if (current != null)
				{
					//流定位到表的起始位置
					source.setPosition(current.offset);

					int tagLength = current.length;
					// Throws before copying a table whose recorded range runs outside the source.
					checkRange(current.offset, tagLength);

					int currentTableOffset = ms.getSize(); //表在 ms 中的起始位置

					if (OZ.compareBytes(current.tag, OZ.toBytes("head"), 4) == 0)
					{
						// head is rewritten from the parsed object rather than copied; its
						// position in the buffer is kept in headPosition.
						headPosition = headTable.write(ms);
					}
					else if (OZ.compareBytes(current.tag, OZ.toBytes("glyf"), 4) == 0)
					{
						// Subsetting writes only the used glyphs in new-id order with component
						// ids rewritten; otherwise all glyph slots are kept and unused ones get
						// zero length.
						if (subsetting)
							writeCompositeGlyphs(loca, ms);
						else
							writeSimpleGlyphs(loca, ms);
					}
					else if (OZ.compareBytes(current.tag, OZ.toBytes("loca"), 4) == 0)
					{
						// glyf is written before loca in tableTags order, so loca already holds
						// the offsets the glyph writers recorded.
						if (headTable.maxCode == 0)
						{
							for (int i = 0; i < count; i++) ms.writeInt16BE(loca.get(i));
						}
						else
						{
							for (int i = 0; i < count; i++) ms.writeInt32BE(loca.get(i));
						}
					}
					else if (OZ.compareBytes(current.tag, OZ.toBytes("name"), 4) == 0)
					{
						if (subsetting)
							setFontAlias("EOODIA+" + getFontAlias());
						writeNameTable(ms);
					}
					else if (subsetting && OZ.compareBytes(current.tag, OZ.toBytes("maxp"), 4) == 0)
					{
						byte[] readBuffer = new byte[tagLength];
						// Keeps the 4-byte version, replaces numGlyphs at bytes 4 to 6 with the
						// subset count, then copies the rest from byte 6.
						source.read(readBuffer, 0, 4);

						ms.write(readBuffer, 0, 4);

						ms.writeInt16BE(usedGlyphs.size()); //numGlyphs

						if (tagLength > 6)
						{
							source.setPosition(current.offset + 6); //流定位到表的起始位置 +6
							source.read(readBuffer, 0, tagLength - 6);
							ms.write(readBuffer, 0, tagLength - 6);
						}
					}
					else if (subsetting && OZ.compareBytes(current.tag, OZ.toBytes("hhea"), 4) == 0)
					{
						byte[] readBuffer = new byte[tagLength];
						// Copies the first 34 bytes and replaces numberOfHMetrics at bytes 34 to
						// 36 with the subset count, matching the one full pair per glyph written
						// for hmtx.
						source.read(readBuffer, 0, 34);

						ms.write(readBuffer, 0, 34);

						ms.writeInt16BE(usedGlyphs.size()); //numberOfHMetrics

						if (tagLength > 36) //hhea 表长为 36 个字节
						{
							source.setPosition(current.offset + 36); //流定位到表的起始位置 +36
							source.read(readBuffer, 0, tagLength - 36);

							ms.write(readBuffer, 0, tagLength - 36);
						}
					}
					else if (subsetting && OZ.compareBytes(current.tag, OZ.toBytes("hmtx"), 4) == 0)
					{
						int max = usedGlyphs.size();
						// Every used glyph gets a full advance and bearing pair in new-id order,
						// so no trailing bearing-only entries remain.
						for (int k = 0; k < max; k++)
						{
							int nThis = usedGlyphs.get(k);
							TableEntry tp = (TableEntry)glyphMetrics.get(nThis);
							ms.writeInt16BE(tp.index);
							ms.writeShortBE(tp.flags);
						}
					}
					else if (subsetting && charMap.size() > 0 && OZ.compareBytes(current.tag, OZ.toBytes("OS/2"), 4) == 0)
					{
						byte[] readBuffer = new byte[tagLength];
						// Copies the first 64 bytes, replaces the first and last character index
						// fields with the first and last keys of charMap, then copies from byte 68
						// on.
						source.read(readBuffer, 0, 64);

						ms.write(readBuffer, 0, 64);

						ms.writeInt16BE(charMap.first().getKey()); //usFirstCharIndex
						ms.writeInt16BE(charMap.last().getKey()); //usLastCharIndex

						if (tagLength > 68)
						{
							source.setPosition(current.offset + 68); //流定位到表的起始位置 +68
							source.read(readBuffer, 0, tagLength - 68);
							ms.write(readBuffer, 0, tagLength - 68);
						}
					}
					else if (subsetting && OZ.compareBytes(current.tag, OZ.toBytes("cmap"), 4) == 0)
					{
						// Writes a new cmap with one subtable of platform 3, encoding 1 at offset
						// 12, directly after the 4-byte header and the single 8-byte encoding
						// record.
						ms.writeInt16BE(0); //version
						ms.writeInt16BE(1);
						ms.writeInt16BE(3);
						ms.writeInt16BE(1);
						ms.writeInt32BE(12); //12 个字节的 cmap 标题
						// One single-character segment per mapped character, plus the closing
						// segment.
						int ecount = 1 + charMap.size();
						int[] ends = new int[ecount]; //结束字符
						int[] deltas = new int[ecount]; //delta

						{
							IndexEntry ent = charMap.first();
							int pos = 0;
							while (ent != null)
							{
								ends[pos] = ent.getKey();
								// The delta turns the character code into the new glyph id: 'A'
								// (65) mapped to new id 1 gets delta -64, since 65 - 64 = 1.
								deltas[pos] = ((Integer)cidMap.get(((Integer)ent.getValue()).intValue())).intValue() - ends[pos];
								ent = charMap.next(ent);
								pos++;
							}
						}

						//end with 0xFFFF
						ends[ecount - 1] = 0xFFFF;
						// The closing segment's delta of 1 maps 0xFFFF to 0 modulo 65536, the
						// missing glyph.
						deltas[ecount - 1] = 1;

						// For ecount 3, highestOneBit gives 2, so searchRange is 4, entrySelector
						// roundLog2(2) = 1 and rangeShift 6 - 4 = 2.
						int j = 2 * Integer.highestOneBit(ecount);
						//format 4
						ms.writeInt16BE(4);
						// The subtable holds a 16-byte header including the reserved word plus
						// four arrays of ecount 16-bit values, e.g. 16 + 3 * 8 = 40 bytes.
						ms.writeInt16BE(16 + (ecount * 4 * 2)); //length
						ms.writeInt16BE(0); //language
						ms.writeInt16BE(ecount * 2); //segCountX2
						ms.writeInt16BE(j); //searchRange
						ms.writeInt16BE(roundLog2(j / 2)); //entrySelector
						ms.writeInt16BE((2 * ecount) - j); //rangeShift

						//结束字符数组
						for (int i = 0; i < ecount; i++)
							ms.writeInt16BE(ends[i]);
						//保留
						ms.writeInt16BE(0);
						//开始数组
						for (int i = 0; i < ecount; i++)
							ms.writeInt16BE(ends[i]);
						//Delta
						for (int i = 0; i < ecount; i++)
							ms.writeInt16BE(deltas[i]);
						//idRangeOffset

						for (int i = 0; i < ecount; i++)
							ms.writeInt16BE(0);
					}
					else if (subsetting && tagLength > 32 && OZ.compareBytes(current.tag, OZ.toBytes("post"), 4) == 0)
					{
						byte[] readBuffer = new byte[tagLength];
						source.read(readBuffer, 0, 4);
						// A version whose second byte is 2 is rewritten to version 1.0, and only
						// the 32-byte header is kept, so per-glyph name data is dropped.
						if (readBuffer[1] == 2) //0x20000 -> 0x10000
						{
							readBuffer[0] = 0;
							readBuffer[1] = 1;
							readBuffer[2] = 0;
							readBuffer[3] = 0;
						}

						ms.write(readBuffer, 0, 4);

						source.setPosition(current.offset + 4); //流定位到表的起始位置 +4
						source.read(readBuffer, 0, 28);
						ms.write(readBuffer, 0, 28);
					}
					else
					{
						// Any other table is copied unchanged in chunks of up to 4096 bytes.
						byte[] readBuffer = new byte[4096];

						int remainingLength = tagLength;
						while (remainingLength > 0)
						{
							int sectionLength = (remainingLength > 4096 ? 4096 : remainingLength);
							int readResult = source.read(readBuffer, 0, sectionLength);
							if (readResult < 0) break;

							ms.write(readBuffer, 0, readResult);
							remainingLength -= readResult;
						}
					}
					// Offsets are relative to the start of the buffered table data; the directory
					// loop adds 220 later.
					tables[tableID].offset = currentTableOffset;
					tables[tableID].length = (ms.getSize() - currentTableOffset);
				}
			}

			//计算各表校验和并写入表目录
			for (int j = 0; j < tables.length; j++)
			{
				TableRecord current = tables[j];

				int sourceOffset = current.offset;
				int bytes = current.length;

				ms.setPosition(sourceOffset);
				current.checksum = 0L;
				int uiTemp = 0;

				// The checksum adds the table's data as big-endian 4-byte values, with a shorter
				// read for a final partial value.
				while (bytes > 0)
				{
					int len = (bytes > 4 ? 4 : bytes);
					try
					{
						uiTemp = ms.readUIntBytes(len);
					}
					catch (BarcodeException e)
					{
						break;
					}

					current.checksum = current.checksum + uiTemp;
					bytes -= len;
				}

				//写入表目录项
				try
				{
					target.write(tableTags[j], 0, 4);
					// The sum is kept in a long and masked to 32 bits when written.
					target.writeInt32BE((int)(current.checksum & 0xFFFFFFFFL)); //校验和
					current.offset = tableOffset + current.offset;
					target.writeInt32BE(current.offset);
					target.writeInt32BE(current.length);
				}
				catch (BarcodeException e)
				{
				}
				catch (Exception e)
				{
					break;
				}
			}

			try
			{
				ms.setPosition(headPosition);
			}
			catch (BarcodeException e)
			{
			}
			catch (Exception e)
			{
			}
			// The directory has been written in full at this point, so the buffered table data
			// follows it directly.
			target.copyFrom(ms, 0, ms.getSize());
			ms.dispose();
		}
	}

	/**
	 * Rounds the base-2 logarithm: 2 gives 1 and 8 gives 3.
	 */
	private int roundLog2(int n)
	{
		return (int)Math.round(Math.log(n) / Math.log(2));
	}

	private void checkRange(int offset, int length)
	{
		// Written as a subtraction so offset plus length is never formed and cannot overflow.
		if (offset < 0 || length < 0 || length > source.getSize() - offset)
			throw new BarcodeException("TTF_INVALID_FOMAT: table range");
	}

	protected TableRecord findTable(String name)
	{
		return findTableByTag(OZ.toBytes(name));
	}

	/**
	 * Linear scan of the directory; the first entry whose 4-byte tag matches wins, and null means
	 * the table is absent.
	 */
	protected TableRecord findTableByTag(byte[] tag)
	{
		for (int i = 0; i < tableDirectory.count; i++)
		{
			TableRecord entry = (TableRecord)tableDirectory.entries.get(i);
			//比较表目录条中tag的值
			if (OZ.compareBytes(entry.tag, tag, 4) == 0)
				return entry;
		}
		return null;
	}

	/**
	 * Copies every marked glyph in original index order and records its output offset in loca;
	 * unmarked glyphs reuse the current end offset and so get zero length.
	 */
	protected void writeSimpleGlyphs(IntList loca, BaseStream output)
	{
		int length = 0;
		int streamLength = output.getSize(); // glyf 表在输出流中的起始位置

		byte[] readBuffer = new byte[4096];
		//使用所有字形数量
		for (int glyphID = 0; glyphID < numGlyphs; glyphID++)
		{
			if (glyphLoca.byteBuffer.GetAt(glyphID) == 1)
			{
				int offset = glyphLoca.buffer.get(glyphID);
				length = glyphLoca.buffer.get(glyphID + 1) - offset;
				//偏移量用于建立locaTable
				loca.put(glyphID, (output.getSize() - streamLength));
				if (headTable.maxCode == 0)
				{
					// With short loca, a glyph starting at output byte 26 gets the value 13, and
					// the length taken from loca is doubled to bytes.
					loca.set(glyphID, loca.getAt(glyphID) / 2);
					length *= 2;
				}
				int currentGlyphOffset = (headTable.maxCode == 0) ? offset * 2 : offset;
				int blockLength = length;
				checkRange(glyphLoca.offset + currentGlyphOffset, length);
				//使源流移动到字形的起始位置
				source.setPosition(glyphLoca.offset + currentGlyphOffset);
				//一次读取一个块
				while (blockLength > 0)
				{
					int toRead = (blockLength > 4096 ? 4096 : blockLength);
					int readSize = source.read(readBuffer, 0, toRead);
					if (readSize < 0) break;

					output.write(readBuffer, 0, readSize);
					blockLength -= readSize;
				}
				//下一个字形的偏移
				length = output.getSize() - streamLength;
				if (headTable.maxCode == 0)
					length /= 2;
			}
			else
				loca.put(glyphID, length);
		}
		// The closing entry at numGlyphs marks the end of the last glyph.
		loca.put(numGlyphs, length);
	}

	/**
	 * Copies the used glyphs in new-id order, rewriting component glyph ids inside composite
	 * glyphs through cidMap and padding each glyph to four bytes.
	 */
	protected void writeCompositeGlyphs(IntList loca, BaseStream output)
	{
		int length = 0;
		int streamLength = output.getSize(); // glyf 表在输出流中的起始位置

		int i;
		int max = usedGlyphs.size(); //使用新字形数量
		for (i = 0; i < max; i++)
		{
			int glyphID = usedGlyphs.get(i); //第i个新字形
			int offset = glyphLoca.buffer.get(glyphID);
			length = glyphLoca.buffer.get(glyphID + 1) - offset;
			//偏移量用于建立locaTable
			loca.put(i, (output.getSize() - streamLength));
			if (headTable.maxCode == 0)
			{
				loca.set(i, loca.getAt(i) / 2);
				length *= 2;
			}

			int currentGlyphOffset = (headTable.maxCode == 0) ? offset * 2 : offset;
			currentGlyphOffset += glyphLoca.offset;
			checkRange(currentGlyphOffset, length);
			//使源流移动到字形的起始位置
			source.setPosition(currentGlyphOffset);
			int blockLength = length; //整个字形部分的长度
			// The whole glyph is read into one buffer so its component records can be patched
			// before writing.
			byte[] readBuffer = new byte[blockLength];

			int readSize = 0;
			while (blockLength > 0)
			{
				int toRead = (blockLength > 4096 ? 4096 : blockLength);
				//读取字形数据块
				readSize = source.read(readBuffer, readBuffer.length - blockLength, toRead);
				if (readSize < 0) break;
				blockLength -= readSize;
			}

			int curpos = 0; //已写入的字节数
			// Buffers not starting with 0xFFFF (contour count -1) are written unchanged.
			if ((readBuffer.length < 2) || (!((readBuffer[0] & 0xFF) == 255 && (readBuffer[1] & 0xFF) == 255))) //复合字形标志，它等于-1
			{
				if (readBuffer.length > 0)
				{
					output.write(readBuffer, 0, readBuffer.length);
					curpos += readBuffer.length;
				}
			}
			else
			{
				// Component records start after the 2-byte contour count and the 8-byte bounding
				// box, at byte 10.
				int pos = 10, fl, gi;
				do
				{
					if (pos + 4 > readBuffer.length)
						throw new BarcodeException("TTF_INVALID_FOMAT: glyf");
					fl = ((readBuffer[pos] & 0xFF) << 8 | (readBuffer[pos + 1] & 0xFF));
					pos += 2;
					gi = ((readBuffer[pos] & 0xFF) << 8 | (readBuffer[pos + 1] & 0xFF));

					//替换为新的字形索引
					if (cidMap.containsKey(gi)) gi = (Integer)cidMap.get(gi);
					readBuffer[pos] = (byte)(gi >>> 8); //高位
					readBuffer[pos + 1] = (byte)(gi); //低位

					pos += 2;

					//根据ARGS_ARE_WORDS的设置修改读取位置
					if ((fl & 1) != 0) //ARGS_ARE_WORDS = 001  /* If this is set, the arguments are words; otherwise, they are bytes. */
					{
						pos += 4;
					}
					else
					{
						pos += 2;
					}

					//根据缩放比例标志来调整读指针
					if ((fl & 128) != 0) //WE_HAVE_A_TWO_BY_TWO = 0200
					{
						pos += 8;
					}
					else if ((fl & 64) != 0) //WE_HAVE_AN_X_AND_Y_SCALE = 0100
					{
						pos += 4;
					}
					else if ((fl & 8) != 0) //WE_HAVE_A_SCALE = 0010
					{
						pos += 2;
					}
				} while ((fl & 32) != 0); //MORE_COMPONENTS = 0040  /* Indicates at least one more glyph after this one. */


				// The instruction flag is read from the last component's flags only.
				if ((fl & 256) == 256) //WE_HAVE_INSTRUCTIONS = 0400
				{
					if (pos + 2 > readBuffer.length)
						throw new BarcodeException("TTF_INVALID_FOMAT: glyf");
					//指令的长度以字节为单位，是一个无符号 16 位数值。
					int instructionSize = ((readBuffer[pos] & 0xFF) << 8 | (readBuffer[pos + 1] & 0xFF));
					pos += 2;
					//刚刚读过2字节指令长度
					pos += instructionSize;
				}

				if (pos > readBuffer.length)
					throw new BarcodeException("TTF_INVALID_FOMAT: glyf");
				// Only the bytes up to the end of the components and instructions are written.
				output.write(readBuffer, 0, pos);
				curpos += pos;
			}

			// Pads each glyph to a multiple of four: 26 bytes written gives del 2 and 28 bytes in
			// total.
			int del = 4 - (curpos % 4);
			if (del != 4)
			{
				for (int i3 = 0; i3 < del; i3++)
				{
					output.writeByte(0);//4 字节对齐补零
				}
				curpos += del;
			}
			//下一个字形的偏移
			length = output.getSize() - streamLength;
			if (headTable.maxCode == 0)
				length /= 2;
		}
		// After the loop i equals the used-glyph count, so the closing loca entry follows the last
		// new glyph.
		loca.put(i, length);
	}

	/**
	 * Writes the name table header and records, then appends the collected string data, replacing
	 * each record's offset with its position in that new data.
	 */
	protected void writeNameTable(BaseStream output)
	{
		TableRecord table = findTable("name");
		CachedMemoryStream souStr = new CachedMemoryStream();

		// The header and records come from the parsed name table; the string data is gathered
		// separately in souStr and appended at the end.
		nameTable.write(output);

		for (int nameIndex = 0; nameIndex < nameTable.count; nameIndex++)
		{
			NameRecord name = (NameRecord)nameTable.records.get(nameIndex);
			int stringLength = name.length;
			byte[] streamBytes = new byte[4096];
			int uiTemp = stringLength;

			//流定位到表的某个字符串项位置
			int pos = table.offset + nameTable.flags + name.offset; //字符串位置
			int currentStrDataPos = souStr.getSize();

			// For name ids 1, 4 and 6, the alias bytes are written ahead of the original string
			// and the record length grows by their size, so the stored name is alias followed by
			// the original.
			if (!OZ.isNullOrEmptyText(fontAlias) && (name.nameId == 1 || name.nameId == 4 || name.nameId == 6))
			{
				if (name.platformId == 0 || name.platformId == 3)
				{
					try
					{
						// UnicodeBigUnmarked is Java's big-endian UTF-16 charset without a byte
						// order mark, matching platforms 0 and 3.
						byte[] utf16Text = fontAlias.getBytes("UnicodeBigUnmarked");
						int strLen = utf16Text.length;
						souStr.write(utf16Text, 0, strLen);
						stringLength += strLen;
					}
					catch (UnsupportedEncodingException e)
					{
					}
				}
				else
				{
					byte[] bytTemp = OZ.toBytes(fontAlias);
					int strLen = bytTemp.length;
					souStr.write(bytTemp, 0, strLen);
					stringLength += strLen;
				}
			}

			//写入nameTable名称项
			output.writeInt16BE(name.platformId);
			output.writeInt16BE(name.encodingId);
			output.writeInt16BE(name.languageId);
			output.writeInt16BE(name.nameId);
			// The length includes any alias bytes added above.
			output.writeInt16BE(stringLength);
			output.writeInt16BE(currentStrDataPos);

			source.setPosition(pos); //流定位到字符串的起始位置
			//一次读取一个块
			while (uiTemp > 0)
			{
				// The original string bytes are then copied in chunks of up to 4096 bytes.
				int toRead = (uiTemp > 4096 ? 4096 : uiTemp);
				int readSize = source.read(streamBytes, 0, toRead);
				if (readSize < 0) break;

				souStr.write(streamBytes, 0, readSize);
				uiTemp -= readSize;
			}
		}

		output.copyFrom(souStr, 0, souStr.getSize());
	}

	/// <summary>读取字体表头</summary>
	protected void readHeadTable()
	{
		TableRecord table = findTable("head");
		if (table == null)
			throw new BarcodeException("TTF_MISSING_TABLE: head");

		//定位数据流至table的记录位置，读取head信息
		source.setPosition(table.offset);
		headTable.read(source);

		//根据表头信息重新计算并存储至相应变量之中
		fontBounds.left = headTable.weight * 1000 / headTable.length;
		fontBounds.bottom = headTable.width * 1000 / headTable.length;
		fontBounds.right = headTable.slope * 1000 / headTable.length;
		fontBounds.top = headTable.style * 1000 / headTable.length;
	}

	protected void readMaxpTable()
	{
		TableRecord table = findTable("maxp");
		if (table == null)
			throw new BarcodeException("TTF_MISSING_TABLE: maxp");

		//定位数据流至table的记录位置，读取numGlyphs信息
		source.setPosition(table.offset + 4);
		numGlyphs = source.readUInt16BE();
	}

	protected void readHheaTable()
	{
		TableRecord table = findTable("hhea");
		if (table == null)
			throw new BarcodeException("TTF_MISSING_TABLE: hhea");

		//定位数据流至table的记录位置，读取信息
		source.setPosition(table.offset + 4);
		ascender = source.readInt16BE();
		// Ascender and descender are read from bytes 4 and 6 and scaled to 1000 units; a divisor
		// of 2048 turns 1854 into 905.
		ascender = (short)(ascender * 1000 / headTable.length);
		descender = source.readInt16BE();
		descender = (short)(descender * 1000 / headTable.length);

		//定位数据流至numHMetrics的记录位置，读取numHMetrics信息
		source.setPosition(table.offset + 34);
		numHMetrics = source.readUInt16BE();
	}

	protected void readCmapTable()
	{
		TableRecord table = findTable("cmap");
		//定位数据流至table的记录位置
		source.setPosition(table.offset);
		readCmap(source, cmapTable);
	}

	/**
	 * Scans the encoding records and reads the first (3,1) or (3,0) format 4 subtable; a (1,0)
	 * subtable is kept as a fallback, and none of these throws.
	 */
	protected void readCmap(BaseStream rdr, CmapSubtable cmap)
	{
		TableRecord cmapTable = findTable("cmap");
		int unicodeTable = 0, microTable = 0;

		if (cmapTable == null)
			throw new BarcodeException("TTF_MISSING_TABLE: cmap");

		if (rdr.readUInt16BE() != 0)
			throw new BarcodeException("TTF_INVALID_FOMAT: CMap version");
		int tables = rdr.readUInt16BE(); //编码表数量

		//用于遍历编码表的循环变量
		int k = 0;
		for (; k < tables; k++)
		{
			int externID = rdr.readUInt16BE();
			int intCode = rdr.readUInt16BE();
			int curTable = rdr.readUInt32BE();

			//记录恢复位置变量
			int oldPos = rdr.getPosition();
			if (oldPos < 0)
				throw new BarcodeException("TTF_INVALID_FOMAT: CMap");

			//设置为子表的起始位置，准备读取字体表的信息
			rdr.setPosition(cmapTable.offset + curTable);
			int format = rdr.readUInt16BE();
			//如果到达此判断，则找到了要读取的字体表
			if ((externID == 3) && (intCode == 1) && (format == 4))
				//读入unicode字符集编码对照表
			{
				unicodeTable = curTable;
				break;
			}
			else if ((externID == 3) && (intCode == 0) && (format == 4))
				//读入符号字符集编码对照表
			{
				unicodeTable = curTable;
				break;
			}
			else if ((externID == 1) && (intCode == 0) && (format == 1))
			{
				microTable = curTable;
			}

			//还原流指针，并继续搜索下一个表
			rdr.setPosition(oldPos);
		}

		//找到了 Unicode 字符集并在 readFormat4 中继续读取
		if (unicodeTable != 0)
		{
			cmap.readFormat4(rdr, unicodeTable + cmapTable.offset);
		}
		else if (microTable != 0)
		{
			cmap.readFormat0(rdr, microTable + cmapTable.offset);
		}
		else
		{
			throw new BarcodeException("TTF_INVALID_FOMAT: cannot found target cmap");
		}
	}

	/**
	 * Fills one metric per glyph: the first numHMetrics entries read advance and bearing pairs,
	 * later glyphs reuse the last advance and read only a bearing.
	 */
	protected void readHmtxTable()
	{
		TableRecord table = findTable("hmtx");

		int lastAdvance = 0;
		if (table == null) throw new BarcodeException("TTF_MISSING_TABLE: hmtx");
		// More metric pairs than glyphs would overflow the per-glyph array.
		if (numHMetrics > numGlyphs) throw new BarcodeException("TTF_INVALID_FOMAT: hmtx");
		source.setPosition(table.offset);

		glyphMetrics.setSize(numGlyphs); //字形个数

		//numGlyphs 本来就比 numHMetrics 大
		for (int i = 0; i < numGlyphs; i++)
		{
			glyphMetrics.set(i, new TableEntry());
		}

		int gIndex = 0;
		for (int i = 0; i < numHMetrics; i++, gIndex++)
		{
			TableEntry ent = (TableEntry)glyphMetrics.get(i);
			ent.index = source.readUInt16BE();
			ent.flags = source.readInt16BE();
			lastAdvance = ent.index;
		}
		// With 5 glyphs and 3 pairs, glyphs 3 and 4 take glyph 2's advance.
		for (int j = gIndex; j < numGlyphs; j++)
		{
			TableEntry ent = (TableEntry)glyphMetrics.get(j);
			ent.index = lastAdvance;
			ent.flags = source.readInt16BE();
		}
	}

	protected void readLocaTable()
	{
		TableRecord table = findTable("loca");
		if (table == null)
		{
			if (!hasCff)
				throw new BarcodeException("TTF_MISSING_TABLE: loca");
			else //cff
				return;
		}

		source.setPosition(table.offset);

		// loca needs numGlyphs + 1 entries; the mark array needs one per glyph.
		glyphLoca.buffer.setSize(numGlyphs + 1);
		glyphLoca.byteBuffer.SetCount(numGlyphs);

		// Glyph 0 is marked as used in advance so mapGlyph never renumbers it and it is always
		// copied.
		glyphLoca.byteBuffer.SetAt(0, (byte)1); //.notdef 字形

		// When subsetting, glyph 0 is fixed as new id 0 before any character is mapped.
		if (subsetting)
		{
			cidMap.put(0, 0);
			usedGlyphs.clear(); //clear
			usedGlyphs.add(0);
		}

		//用于遍历表各项、读取的循环变量
		if (headTable.maxCode == 0)
		{
			for (int j = 0; j <= numGlyphs; j++)
				glyphLoca.buffer.put(j, source.readUInt16BE());
		}
		else
		{
			for (int j = 0; j <= numGlyphs; j++)
				glyphLoca.buffer.put(j, source.readUInt32BE());
		}
	}

	/**
	 * Builds fontName from the full name (id 6) and subfamily (id 2), preferring Macintosh records
	 * and falling back to Windows US-English ones, and sets bold and italic style bits.
	 */
	protected void readNameTable()
	{
		TableRecord table = findTable("name");
		int fNamePos = 0, lNamePos = 0, fNamePosU = 0, lNamePosU = 0;
		int fNameLen = 0, lNameLen = 0, fNameLenU = 0, lNameLenU = 0;

		if (table == null)
			throw new BarcodeException("TTF_MISSING_TABLE: name");

		//流定位到表的起始位置
		source.setPosition(table.offset);
		//读取表基本信息
		nameTable.read(source);

		for (int j = 0; j < nameTable.count; j++)
		{
			NameRecord key = (NameRecord)nameTable.records.get(j);
			//读取数据并存储到名称表内
			key.read(source);
			if ((key.platformId == 1) && (key.encodingId == 0) && (key.nameId == 6))
			{
				fNamePos = table.offset + key.offset + nameTable.flags;
				fNameLen = key.length;
			}
			if ((key.platformId == 1) && (key.encodingId == 0) && (key.nameId == 2))
			{
				lNamePos = table.offset + key.offset + nameTable.flags;
				lNameLen = key.length;
			}
			if ((key.platformId == 3) && (key.encodingId == 1) && (key.nameId == 6) && (key.languageId == 1033)) //Windows
			{
				fNamePosU = table.offset + key.offset + nameTable.flags;
				fNameLenU = key.length;
			}
			if ((key.platformId == 3) && (key.encodingId == 1) && (key.nameId == 2) && (key.languageId == 1033)) //Windows
			{
				lNamePosU = table.offset + key.offset + nameTable.flags;
				lNameLenU = key.length;
			}
		}

		// Unicode lengths count bytes, so they are halved with round-up for the length check: 25
		// becomes 13.
		if (fNameLen == 0) fNameLen = (fNameLenU > 0) ? (fNameLenU / 2 + fNameLenU % 2) : 0;
		if (lNameLen == 0) lNameLen = (lNameLenU > 0) ? (lNameLenU / 2 + lNameLenU % 2) : 0;

		//初始名称过长
		if (fNameLen + lNameLen + 8 > 127)
		{
			throw new BarcodeException("TTF_INVALID_FOMAT: name len");
		}

		if (fNamePos != 0) //使用 US-ASCII 或 ANSI 编码
			fontName = readAsciiString(fNamePos, fNameLen);
		else //使用 Unicode 编码
			fontName = readUnicodeString(fNamePosU, fNameLenU);

		String str2 = "";
		if (lNamePos != 0)
			str2 = readAsciiString(lNamePos, lNameLen);
		else
			str2 = readUnicodeString(lNamePosU, lNameLenU);

		//赋值全字名称
		if (OZ.compareIgnoreCase(str2, "Regular") != 0)
		{
			fontName = fontName + ',';
			fontName = fontName + str2;
			//粗体判断
			if ((str2.indexOf("Bold") > -1) || (str2.indexOf("bold") > -1))
				styleFlags |= 0x40000; //Bold;
			//斜体判断
			if ((str2.indexOf("Italic") > -1) || (str2.indexOf("italic") > -1))
				styleFlags |= 0x40; //Italic;
		}
		// When both names were empty the result is a lone comma, which is reset to an empty name.
		if (OZ.compareIgnoreCase(fontName, ",") == 0)
			fontName = "";
	}

	protected void readOs2Table()
	{
		TableRecord table = findTable("OS/2");
		if (table == null)
			throw new BarcodeException("TTF_MISSING_TABLE: OS/2");
		//流定位到从表起始位置之后的 8 个字节为 fsType
		source.setPosition(table.offset + 8);
		//读取用于授权范围的标志
		fsType = source.readUInt16BE();

		// Any of the masked fsType bits makes the font rejected as not embeddable.
		if ((fsType & 0x0302) != 0)
			throw new BarcodeException("TTF_CANNOT_EMBEDDING_FONT");
	}

	/// <summary>从name表读取所有的字体名称，将返回FontDescriptor实例</summary>
	protected FontDescriptor readFontNames()
	{
		FontDescriptor fi = new FontDescriptor();
		TableRecord table = findTable("name");
		int fNamePos = 0, lNamePos = 0, fNamePosU = 0, lNamePosU = 0;
		int fNameLen = 0, lNameLen = 0, fNameLenU = 0, lNameLenU = 0;
		String lastName = "";

		if (table == null)
			throw new BarcodeException("TTF_MISSING_TABLE: name");

		//流定位到表的起始位置
		source.setPosition(table.offset);
		//读取表基本信息
		nameTable.read(source);

		for (int j = 0; j < nameTable.count; j++)
		{
			NameRecord key = (NameRecord)nameTable.records.get(j);
			//读取数据并存储到名称表内
			key.read(source);

			if ((key.platformId == 1) && (key.encodingId == 0) && (key.nameId == 6))
			{
				fNamePos = table.offset + key.offset + nameTable.flags;
				fNameLen = key.length;
			}
			if ((key.platformId == 1) && (key.encodingId == 0) && (key.nameId == 2))
			{
				lNamePos = table.offset + key.offset + nameTable.flags;
				lNameLen = key.length;
			}
			if ((key.platformId == 3) && (key.encodingId == 1) && (key.nameId == 6) && (key.languageId == 1033)) //Windows
			{
				fNamePosU = table.offset + key.offset + nameTable.flags;
				fNameLenU = key.length;
			}
			if ((key.platformId == 3) && (key.encodingId == 1) && (key.nameId == 2) && (key.languageId == 1033)) //Windows
			{
				lNamePosU = table.offset + key.offset + nameTable.flags;
				lNameLenU = key.length;
			}

			// nameID=1 代表字型的 family name, 例如:"Times New Roman" or "Courier New"…
			if (key.nameId == 1)
			{
				// Non-Unicode records get the sign bit OR'd into the language id, so Unicode and
				// non-Unicode names with the same language id are added under different keys.
				int unicode = isUnicodeRecord(table, key) ? 0 : Integer.MIN_VALUE;
				lastName = readRecordString(table, key);
				fi.addName(key.languageId | unicode, lastName); //只Add 1级家族名
			}
		}

		// Without both a full name and a subfamily record, the last family name found becomes the
		// PostScript name; if there is none, the font is rejected.
		if (!(((fNamePos != 0 || fNamePosU != 0) && (lNamePos != 0 || lNamePosU != 0))))
		{
			if (OZ.isNullOrEmpty(lastName))
				throw new BarcodeException("TTF_INVALID_FOMAT: name offset");
			else
				fi.setPostScriptName(lastName);
			return fi;
		}

		if (fNameLen == 0) fNameLen = (fNameLenU > 0) ? (fNameLenU / 2 + fNameLenU % 2) : 0;
		if (lNameLen == 0) lNameLen = (lNameLenU > 0) ? (lNameLenU / 2 + lNameLenU % 2) : 0;

		if (fNamePos != 0) //使用 US-ASCII 或 ANSI 编码
			fontName = readAsciiString(fNamePos, fNameLen);
		else //使用 Unicode 编码
			fontName = readUnicodeString(fNamePosU, fNameLenU);

		fi.setPostScriptName(fontName);

		String str2 = "";
		if (lNamePos != 0)
			str2 = readAsciiString(lNamePos, lNameLen);
		else //Unicode
			str2 = readUnicodeString(lNamePosU, lNameLenU);

		//品牌样式
		if (OZ.compareIgnoreCase(str2, "Regular") != 0)
		{
			fontName = fontName + ',';
			fontName = fontName + str2;
			//粗体判断
			if ((str2.indexOf("Bold") > -1) || (str2.indexOf("bold") > -1))
			{
				styleFlags |= 0x40000; //Bold;
				fi.setBold(true);
			}

			//斜体判断
			if ((str2.indexOf("Italic") > -1) || (str2.indexOf("italic") > -1))
			{
				styleFlags |= 0x40; //Italic;
				fi.setItalic(true);
			}

			// 细体判断
			if ((str2.indexOf("Light") > -1) || (str2.indexOf("light") > -1))
			{
				fi.setLight(true);
			}
		}

		if (OZ.compareIgnoreCase(fontName, ",") == 0)
			fontName = "";

		return fi;
	}

	/**
	 * Reads one byte per character and stops at the first zero; the buffer has one spare zero
	 * byte, so the loop always ends.
	 */
	protected String readAsciiString(int offset, int length)
	{
		//流重新定位
		source.setPosition(offset);
		//构建缓冲数组
		byte[] buffer = new byte[length + 1];
		//读取length个字节
		source.read(buffer, 0, length);
		//新建一个StringBuffer对象
		StringBuffer result = new StringBuffer();
		int nTemp = 0;
		//用于读取字符的循环变量
		int j = 0;
		for (; j < buffer.length; j++)
		{
			nTemp = (int)(buffer[j]);
			if (nTemp != 0)
				result.append((char)nTemp);
			else
			{
				break;
			}
		}
		return result.toString();
	}

	/**
	 * Decodes exactly length bytes as big-endian UTF-16; the spare buffer byte is not part of the
	 * text.
	 */
	protected String readUnicodeString(int offset, int length)
	{
		source.setPosition(offset);
		//构建缓冲数组
		byte[] buffer = new byte[length + 1];
		//读取length个字节
		source.read(buffer, 0, length);

		try
		{
			return new String(buffer, 0, length, "UnicodeBigUnmarked");
		}
		catch (UnsupportedEncodingException e)
		{
			return "ERROR_UNICODE_NAME";
		}
	}
	
	/**
	 * Reports true only for Windows Unicode records with name id 1, 2 or 6; the stream position is
	 * restored before returning.
	 */
	protected boolean isUnicodeRecord(TableRecord table, NameRecord key)
	{
		int offset = source.getPosition(); //备份处理过程中修改的流定位

		int fNamePos = table.offset + key.offset + nameTable.flags;
		source.setPosition(fNamePos); //修改流定位

		boolean unicode = false;
		if ((key.platformId == 1) && (key.encodingId == 0))
		{//Macintosh
		 //name 将只限于以下几种
			if ((key.nameId == 1) || (key.nameId == 2) || (key.nameId == 6))
				unicode = false;
		}
		if ((key.platformId == 3) && (key.encodingId == 1)) //Windows
		{
			if ((key.nameId == 1) || (key.nameId == 2) || (key.nameId == 6))
				unicode = true; //采用 Unicode
		}

		source.setPosition(offset);
		return unicode;
	}

	/**
	 * Reads a record's string as UTF-16 for Windows Unicode records with name id 1, 2 or 6 and for
	 * every platform 0 record, and through OZ.decode otherwise, restoring the stream position
	 * afterwards.
	 */
	protected String readRecordString(TableRecord table, NameRecord key)
	{
		int offset = source.getPosition(); //备份处理过程中修改的流定位
		int fNamePos = table.offset + key.offset + nameTable.flags;
		source.setPosition(fNamePos); //修改流定位

		String str = "";
		boolean unicode = false;
		if ((key.platformId == 1) && (key.encodingId == 0))
		{
			//name 将只限于以下几种
			if ((key.nameId == 1) || (key.nameId == 2) || (key.nameId == 6))
				unicode = false;
		}
		if ((key.platformId == 3) && (key.encodingId == 1)) //Windows
		{
			if ((key.nameId == 1) || (key.nameId == 2) || (key.nameId == 6))
				unicode = true; //采用 Unicode
		}
		if (key.platformId == 0) //Unicode
			unicode = true;
		if (unicode) //采用 Unicode
			str = readUnicodeString(fNamePos, key.length);
		else
		{
			//构建缓冲数组
			byte[] buffer = new byte[key.length + 1];
			//读取length个字节
			source.read(buffer, 0, key.length);

			// The extra byte gives the non-Unicode decoder a zero terminator after the string.
			buffer[key.length] = 0; //非Unicode编码 末尾添加 0
			str = OZ.decode(buffer);
		}

		//还原流指针
		source.setPosition(offset);
		return str;
	}
}
