package oz.b.font;

import java.awt.Font;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.security.AccessController;
import java.util.Locale;

import app.core.OZ;
import app.core.ObjectList;
import app.core.StringMap;
import oz.export.stream.FileStream;
import oz.export.excel.StreamCodec;

/**
 * Utilities and resources about font file.
 * Collect font files and font names or family names
 */
public class FontRegistry {

	/**
	 * Operation system
	 */
	private String osName;

	/**
	 * Operation system type
	 *  0 : LINUX
	 *  1 : MAC
	 *  2 : WINDOWS
	 */
	private int osType;

	/**
	 * Java library direcotry
	 */
	private String libDir;

	/**
	 * Font directory of the Java library
	 */
	private String fontsDir;

	/** 
	 * List of the font directories
	 */
	private ObjectList fontDirs;

	/**
	 * Well known locale list
	 */
	private static final Locale[] LOCALES = { Locale.KOREAN, Locale.ENGLISH,
			Locale.JAPANESE, Locale.CHINESE, Locale.TRADITIONAL_CHINESE };

	/**
	 * Map of font name and file path
	 */
	private StringMap nameToFile;

	/**
	 * Map of font file type by file path
	 */
	private StringMap fileToType;

	/**
	 * Index of font ( for TTC )
	 */
	private StringMap nameToIndex;

	/**
	 * Is scanned?
	 */
	private boolean scanned;


	/**
	 * Construct registry
	 */
	protected FontRegistry() {
		this.osName = null;
		this.osType = -1;
		this.libDir = null;
		this.fontsDir = null;
		this.fontDirs = null;
		this.nameToFile = null;
		this.fileToType = null;
		this.nameToIndex = null;
		this.scanned = false;

		// The type stays -1 on an unrecognized OS, which adds no system directories and picks no
		// preferred default font.
		this.osName = System.getProperty("os.name", "UnknownOS");

		if      (this.osName.startsWith("Linux"))  this.osType = 0;
		else if (this.osName.contains("OS X"))     this.osType = 1;
		else if (this.osName.startsWith("Windows"))  this.osType = 2;

		this.fontDirs = new ObjectList(String.class);
		this.nameToFile = new StringMap();
		this.fileToType = new StringMap();
		this.nameToIndex = new StringMap();
	}

	/**
	 * Check for lack of font repository.
	 * @return True if it was missing to initialize.
	 */
	protected static boolean isFontManagerMissing() {
		try {
			// Internal JDK class reached by reflection; any failure, including a missing class or
			// denied access, counts as missing.
			Class<?> clazz = Class.forName("sun.font.FontManagerFactory");
			Method method = clazz.getDeclaredMethod("getInstance");
			method.invoke(null);
			return false;
		} catch (Throwable e) {
			return true;
		}
	}

	/**
	 * Add search directories for collecting font files.
	 */
	protected void addSearchDirectories() {
		this.fontDirs.clear();
		// The flag is set even when no directory turns out to exist.
		this.scanned = true;

		// library font directories
		this.libDir = System.getProperty("java.home", "") + File.separator + "lib";
		this.fontsDir = this.libDir + File.separator + "fonts";
		this.fontDirs.add( this.fontsDir );
		this.fontDirs.add( this.fontsDir + File.separator + "fallback" );

		// operation system installed directories
		switch ( this.osType ) {
		case 0 : // Linux
			fontDirs.add("/usr/share/fonts");
			fontDirs.add("/usr/X11R6/lib/X11/fonts/TrueType");
			fontDirs.add("/usr/X11R6/lib/X11/fonts/truetype");
			fontDirs.add("/usr/X11R6/lib/X11/fonts/tt");
			fontDirs.add("/usr/X11R6/lib/X11/fonts/TTF");
			fontDirs.add("/usr/X11R6/lib/X11/fonts/OTF");
			fontDirs.add("/usr/share/fonts/ja/TrueType");
			fontDirs.add("/usr/share/fonts/truetype");
			fontDirs.add("/usr/share/fonts/ko/TrueType");
			fontDirs.add("/usr/share/fonts/zh_CN/TrueType");
			fontDirs.add("/usr/share/fonts/zh_TW/TrueType");
			fontDirs.add("/var/lib/defoma/x-ttcidfont-conf.d/dirs/TrueType");
			fontDirs.add("/usr/X11R6/lib/X11/fonts/Type1");
			fontDirs.add("/usr/share/fonts/default/Type1");
			fontDirs.add("/usr/lpp/X11/lib/X11/fonts/Type1");
			fontDirs.add("/usr/lpp/X11/lib/X11/fonts/TrueType");
			// When HOME is unset this yields a path beginning with "null", which simply does not
			// exist.
			fontDirs.add(System.getenv("HOME") + "/.local/share/fonts");
			fontDirs.add(System.getenv("HOME") + "/.fonts");
			break;
		case 1 : // Mac
			fontDirs.add("/Library/Fonts");
			fontDirs.add("/System/Library/Fonts");
			fontDirs.add(System.getenv("HOME") + "/Library/Fonts");
			break;
		case 2 : // Windows
			fontDirs.add(System.getenv("SYSTEMROOT") + File.separator + "Fonts");
			fontDirs.add(System.getenv("SYSTEMROOT") + File.separator + "System" + File.separator + "Fonts");
			fontDirs.add(System.getenv("SYSTEMROOT") + File.separator + "System32" + File.separator + "Fonts");
			fontDirs.add(System.getenv("SYSTEMROOT") + File.separator + "SysWOW64" + File.separator + "Fonts");
			fontDirs.add(System.getenv("LOCALAPPDATA") + File.separator + "Microsoft" + File.separator + "Windows" + File.separator + "Fonts");
			break;
		}
	}

	/**
	 * Collect font files in directories.
	 */
	@SuppressWarnings("resource")
	protected void scanFonts() {
		if ( this.fontDirs == null || this.fontDirs.isEmpty() ) {
			return;
		}

		ObjectList files = new ObjectList(File.class);

		// find files by fc-list command
		if ( this.osType == 0 ) { // Linux
			try {
				String cmds[] = {"bash", "-c", "fc-list"};
				Process process = Runtime.getRuntime().exec(cmds);

				BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
				String line;
				while ( (line = reader.readLine()) != null ) {
					// fc-list lines start with the file path, followed by a colon and the font
					// names.
					if ( line.startsWith("/") ) {
						String path = line.split(":")[0];
						if ( path.indexOf(".") > 0 ) {
							File file = new File(path);
							if ( file != null ) {
								files.add( file );
							}
						}
					}
				}
				reader.close();
			} catch (Throwable e) {
				OZ.SEND_DEBUG( "WARNNING! Failed to execute fc-list command: " + e.getMessage() );
			}
		}

		// find files by search directory
		if ( files.isEmpty() ) {
			for ( String path : (Iterable<String>) this.fontDirs ) {
				File fpath = new File( path );
				if ( fpath.exists() ) {
					File[] entries = fpath.listFiles();
					// not a readable directory
					if ( entries == null ) {
						continue;
					}
					for ( File f : entries ) {
						files.add(f);
					}
				}
			}
		}
		if ( files.isEmpty() ) {
			OZ.SEND_ERROR( "WARNNING! NO FONT FILES WERE FOUND!" );
		}

		// clear previous fonts
		this.nameToFile.clear();
		this.fileToType.clear();
		this.nameToIndex.clear();

		// register fonts
		for ( File file : (Iterable<File>) files ) {
			registerFont( file );
		}
	}

	/**
	 * Register font
	 * @param file Font file
	 * @return True if succeed or false
	 */
	protected boolean registerFont( File file ) {
		return this.registerFont( file, null );
	}

	/**
	 * Register font
	 * @param fpath Font file path
	 * @param ffname Font face name
	 * @return True if succeed or false
	 */
	protected boolean registerFont( String fpath, String ffname ) {
		return this.registerFont( new File( fpath ), ffname );
	}

	/**
	 * Register font
	 * @param file Font file
	 * @param ffname Font face name
	 * @return True if succeed or false
	 */
	protected boolean registerFont(File file, String ffname) {
		if ( this.nameToFile == null |
			 this.fileToType == null |
			 this.nameToIndex == null ) {
			return false;
		}
		// The extension filter comes first, so content sniffing only runs on files with a known
		// font extension.
		if ( !file.exists() || !file.canRead() || FontRegistry.typeFromExtension( file.getName() ) == -1 ) {
			return false;
		}

		String fpath = file.getAbsolutePath();
		// The type comes from file content, so it can differ from the extension check.
		int type = FontRegistry.detectFontType( file );

		// Map font file path by type
		this.fileToType.put( fpath, type );

		ObjectList family = new ObjectList(String.class);

		if ( ffname != null ) {
			family.addElement( ffname );
		}

		FontFallback fa = FontFallback.getInstance();

		// Map font name (font face name) by file path
		switch (type) {
		case 2: // TrueType Collection (TTC)
			Font[] fonts = this.createFontsFromCollection( file );

			if ( fonts != null ) {
				for ( int l=0; l < fonts.length; l++ ) {
					Font font = fonts[l];
					for ( Locale locale : FontRegistry.LOCALES ) {
						String name = font.getFontName( locale );
						// The first face of the collection to claim a name keeps it, along with
						// its index in the collection.
						if ( name != null && !this.nameToIndex.containsKey( name ) ) {
							family.add( name );
							this.nameToIndex.put( name, l ); // TTC font index
						}
					}
				}
				break;
			}
			// collection could not be read: try it as a single TrueType font
		case 0: // TrueType (TTF, TrueType font)
		case 1: // OpenType (OTF, TrueType + PostScript)
			try {
				Font font = Font.createFont( Font.TRUETYPE_FONT, file );

				for ( Locale locale : FontRegistry.LOCALES ) {
					String name = font.getFontName( locale );
					if ( name != null ) family.add( name );
				}
				// Only plain TrueType files are offered to the fallback list.
				if ( type == 0 ) {
					fa.register( font, font.getFontName( Locale.getDefault() ), true );
				}
			} catch (Throwable e) {
				OZ.SEND_ERROR( "WARNNING! Failed to open a " + FontRegistry.typeName(type) + " file: " + e.getMessage() );
			}
			break;
		case 3: // PostScript ASCII (PFA)
		case 4: // PostScript Binary (PFB)
			try {
				Font font = Font.createFont( Font.TYPE1_FONT, file );
				for ( Locale locale : FontRegistry.LOCALES ) {
					String name = font.getFontName( locale );
					if ( name != null ) family.add( name );
				}
			} catch (Throwable e) {
				OZ.SEND_ERROR( "WARNNING! Failed to open a " + FontRegistry.typeName(type) + " file: " + e.getMessage() );
			}
			break;
		default:
			return false;
		}

		// The first file registered under a name wins; later files with the same name are ignored.
		for ( String name : (Iterable<String>) family ) {
			if ( !this.nameToFile.containsKey( name ) ) {
				this.nameToFile.put( name, fpath );
			}
		}

		return true;
	}

	/**
	 * Get font type(TTF, TTC, OTF, PFA, PFB) from file extension
	 * @param name File name
	 */
	private static int typeFromExtension(String name) {
		String ext = StreamCodec.getExtension( name );

		if ( OZ.compareIgnoreCase( ext , ".TTC" ) == 0 ) {
			return 2;
		}
		if ( OZ.compareIgnoreCase( ext , ".TTF" ) == 0 ) {
			return 0;
		}
		if ( OZ.compareIgnoreCase( ext , ".OTF" ) == 0 ) {
			return 1;
		}
		if ( OZ.compareIgnoreCase( ext , ".PFA" ) == 0 ) {
			return 3;
		}
		if ( OZ.compareIgnoreCase( ext , ".PFB" ) == 0 ) {
			return 4;
		}

		return -1;
	}

	/**
	 * Get font type (TTF, TTC, OTF, PFA, PFB)
	 * @param file Font file
	 * @return Font file type
	 */
	private static int detectFontType( File file ) {
		return detectFontTypeAt( file.getAbsolutePath() );
	}

	/**
	 * Get font type (TTF, TTC, OTF, PFA, PFB) from internal data
	 * @param fontPath Font file path
	 * @return font type (TTF, TTC, OTF, PFA, PFB)
	 */
	private static int detectFontTypeAt( final String fontPath ) {
		int ret = detectSfntType( fontPath );
		if ( ret != -1 ) return ret;
		return detectPostScriptType( fontPath );
	}

	/**
	 * Get sfnt font type ( fonts based on the SFNT specification: TTF, TTC, OTF )
	 * @param fontPath Font file path
	 * @return font type ( fonts based on the SFNT specification: TTF, TTC, OTF )
	 */
	private static int detectSfntType( String fontPath ) {
		final byte[] TTF_MAGIC = OZ.toBytes("ttcf");
		final String required[] = { "cmap", "glyf", "head", "hhea", "hmtx", "loca", "maxp", "name", "post" };
		int type = -1;
		FileStream stream = null;

		try {
			stream = new FileStream(fontPath, 16);
			int shift = 0;
			byte[] buf = new byte[4];
			stream.setPosition(0);
			stream.read(buf, 0, 4);

			if ( OZ.compareBytes(buf, TTF_MAGIC, 4) == 0 ) {
				type = 2;
				stream.setPosition(8);
				// Seeks to the last entry of the collection's offset table: the count is at byte
				// 8, entries start at 12, four bytes each.
				stream.setPosition( 12 + (stream.readUInt32BE() - 1) * 4 );
				// The directory read below is that face's table directory rather than the one at
				// the file start.
				shift = stream.readUInt32BE();
			}

			GlyphTable tableDir = new GlyphTable();
			stream.setPosition(shift);
			tableDir.read(stream);

			// Anything other than the CFF tag must carry every table TrueType outlines need, or it
			// is not treated as sfnt.
			if (!"OTTO".equals(OZ.decode(OZ.intToBytes(tableDir.version)))) {
				if ( type != 2 ) {
					type = 0;
				}

				for (String tag : required ) {
					if (findTable(tableDir, tag) == null) {
						return -1;
					}
				}

			} else {
				type = 1;
			}
			return type;
		} catch (Throwable t) {
			return -1;
		} finally {
			if ( stream != null ) {
				try { stream.dispose(); } catch (Throwable e) { }
			}
		}
	}

	/**
	 * Get PostScript font type (PTA, PTB)
	 * @param fontPath Font file path
	 * @return font type ( PTA, PTB )
	 */
	private static int detectPostScriptType(final String fontPath) {
		try {
			RandomAccessFile ras = (RandomAccessFile)
					AccessController.doPrivileged(new FileOpenAction(fontPath));
			FileChannel fc = ras.getChannel();

			// The whole file is loaded into memory to walk its segments.
			ByteBuffer bb = ByteBuffer.allocate( (int) fc.size() );
			fc.read( bb );
			bb.position( 0 );

			// close channel.
			fc.close();

			if( bb.capacity() < 6 ) {
				return -1;
			}

			// check first byte for font type.
			int type;
			byte firstByte = bb.get( 0 );
			// Binary Type 1 files are made of segments, each starting with a 0x80 marker byte.
			if ( (firstByte & 0xFF) == 0x80 ) {
				// segments: 2-byte segment type followed by a 4-byte little-endian length
				type = 4;
				int index = 0;
				int b2b3 = ( bb.getShort( index ) & 0xFFFF );

				while ( b2b3 != 0x8033 ) {
					if ( b2b3 != 0x8001 && b2b3 != 0x8002 ) {
						// An unknown segment type before any segment was read means the format is
						// not recognized; after one, the file is still accepted.
						return index == 0 ? -1 : type;
					}

					bb.order( ByteOrder.LITTLE_ENDIAN );
					int lastCheck = bb.getInt( index + 2 );
					bb.order( ByteOrder.BIG_ENDIAN );

					// A zero or negative length would loop forever or move backwards, so it
					// rejects the file.
					if ( lastCheck <= 0 ) {
						return -1;
					}

					// move index to the next segment
					index += lastCheck + 6;
					b2b3 = ( bb.getShort( index ) & 0xFFFF );
				}
				return type;
			}

			// PostScript text font must begin with "%!"
			type = 3;
			// The first two bytes read as a big-endian short.
			if ( bb.getShort( ) == 0x2521 ) {
				return type;
			}
			return -1;
		} catch ( Throwable t ) {
			return -1;
		}
	}

	/**
	 * Get font type (TTF, TTC, OTF, PTA, PTB)
	 * @param type Font type number
	 * @return font type name (TTF, TTC, OTF, PTA, PTB)
	 */
	private static String typeName( int type ) {
		switch ( type ) {
		case 0: return "TTF";
		case 1: return "OTF";
		case 2: return "TTC";
		case 3: return "PTA";
		case 4: return "PTB";
		default: return "UNKNOWN";
		}
	}

	/**
	 * Find a table from tag.
	 * @param table GlyphTable
	 * @param tag Table tag;
	 * @return TableRecord object at <code>tag</code> or null if it is not exists.
	 */
	protected static TableRecord findTable(GlyphTable table, String tag) {
		return findTable( table, OZ.toBytes(tag) );
	}

	/**
	 * Find a table from byte stream of tag.
	 * @param table GlyphTable
	 * @param tag Table tag byte stream;
	 * @return TableRecord object at <code>tag</code> or null if it is not exists.
	 */
	protected static TableRecord findTable(GlyphTable table, byte[] tag) {
		for (int i=0; i < table.count; i++) {
			TableRecord tableRecord = (TableRecord) table.entries.get(i);
			if( OZ.compareBytes(tableRecord.tag, tag, 4) == 0 ) {
				return tableRecord;
			}
		}
		return null;
	}

	/**
	 * Create Font array from TTC file by reflection
	 * @param file TTC font file
	 * @return Font array of the TTC file or null.
	 */
	private Font[] createFontsFromCollection( File file ) {
		try {
			Class<?> ttf_clazz = Class.forName("java.awt.Font");
			Method createFonts_meth = ttf_clazz.getDeclaredMethod("createFonts", File.class);
			return (Font[]) createFonts_meth.invoke( null, file );

		} catch (Throwable t) {
			OZ.SEND_ERROR( "WARNNING! Cannot read a TTC file completely: " + t.getMessage() );
		}
		return null;
	}

	/**
	 * Get font file path from name ( name or family name )
	 * @param name font name ( name or family name )
	 * @return Font file path
	 */
	public String getFontFile(String name) {
		if ( this.nameToFile == null ) {
			return null;
		}

		return (String) this.nameToFile.get( name );
	}

	/**
	 * Get font index of TTC file
	 * @param name Name or family name of TTF font
	 * @return Index of TTC font
	 */
	public int getFontIndex( String name ) {
		if ( this.nameToIndex != null ) {
			Integer i = (Integer) this.nameToIndex.get( name );
			if (i != null) return i;
		}
		return -1;
	}

	/**
	 * Is it result to font scaling?
	 * @param name Name or family name of font
	 * @return True if font is scalable
	 */
	public boolean isScalable( String name ) {
		int type = getFontType( name );
		return  type == 0 || // TrueType (TTF, TrueType font)
				type == 2 || // TrueType Collection (TTC)
				type == 1 ;  // OpenType (OTF)
	}

	/**
	 * Is it only TrueType font file?
	 * @param name Name or family name of font
	 * @return True if the TTF file
	 */
	public boolean isTrueType( String name ) {
		return getFontType( name ) == 0;
	}

	/**
	 * Is it TrueType Collection (TTC) font file?
	 * @param name Name or family name of font
	 * @return True if TrueType Collection (TTC)
	 */
	public boolean isCollection( String name ) {
		return getFontType( name ) == 2;
	}

	/**
	 * Get font file type from name ( name or family name )
	 * @param name Name or family name of font
	 * @return Font file type ( 0:TTF, 1:OTF, 2:TTC, 3:PTA, 4:PTB )
	 */
	private int getFontType( String name ) {
		// The name is resolved to its registered file path, since the map is keyed by path.
		String key = this.getFontFile( name );
		if ( key == null ) key = name;
		if ( this.fileToType != null ) {
			Integer i = (Integer) this.fileToType.get( key );
			if (i != null) return i;
		}
		int type = detectFontTypeAt( key );

		if ( this.fileToType != null && !this.fileToType.containsKey( key ) ) {
			this.fileToType.put( key, type );
		}
		return type;
	}

	/**
	 * Get font file path for character
	 * @param ch Character
	 * @return Font file path of <code>ch</code> character
	 */
	public String getFontFileForChar( char ch ) {
		if ( this.nameToFile == null || this.nameToFile.isEmpty() ) {
			return null;
		}

		if ( ch >= 0 ) {
			FontFallback fa = FontFallback.getInstance();
			// The character is mapped to a fallback font name, which must also be registered to
			// yield a path.
			String name = fa.fontNameAt( fa.indexForChar( ch ) );
			String path = (String) this.nameToFile.get( name );
			if ( path != null ) return path;
		}

		// If something wrong, return default path
		return this.getDefaultFontFile();
	}

	/**
	 * Get default font file path
	 * @return  Default font file path
	 */
	public String getDefaultFontFile () {
		if ( this.nameToFile == null || this.nameToFile.isEmpty() ) {
			return null;
		}

		String def_names[] = null;
		switch ( this.osType ) {
		case 0 : // Linux
			def_names = new String[] {"Dialog"};
			break;
		case 1 : // Mac
			def_names = new String[] {"Lucida Grande"};
			break;
		case 2 : // Windows
			def_names = new String[] {"Arial"};
			break;
		}

		// Preferred default font of the platform
		if ( def_names != null ) {
			for (String name : def_names) {
				String path = (String) this.nameToFile.get( name );
				if ( path != null ) {
					return path;
				}
			}
		}

		// Otherwise the first registered font
		String [] keys = (String[]) this.nameToFile.keySet().toArray( new String [0] );
		if ( keys != null && keys.length > 0 ) {
			return (String) this.nameToFile.get( keys[0] );
		}

		return null;
	}
}
