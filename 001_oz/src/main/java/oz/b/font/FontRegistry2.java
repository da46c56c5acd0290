/*
 * Process-wide font registry that maps font names to file paths, raw font bytes and parsed
 * FontDescriptors. The constructor, run lazily by getInstance(), collects font paths from a config
 * file or else from the installed fonts, parses each into descriptors, files them into the primary
 * and fallback maps, then loads per-user EUDC fonts from the Windows registry. When FontRegistry
 * reports the font manager missing, a native cache replaces the reflective sun.font lookups. Byte
 * and descriptor lookups check the current session's buffers before the static maps; the name,
 * byte and EUDC maps are locked on themselves, the descriptor maps on the instance.
 */
package oz.b.font;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import app.core.OZ;
import app.core.ObjectList;
import app.core.SessionState;
import app.core.StringMap;
import oz.export.stream.BaseStream;
import oz.export.stream.CachedMemoryStream;
import oz.export.stream.FileStream;
import app.core.BarcodeException;
import app.system.DesktopUtil;
import app.system.WindowsRegistry;

import sun.font.Font2D;
import sun.font.FontManager;

public class FontRegistry2 {
	/**
	 * Non-null only when FontRegistry.isFontManagerMissing() held at construction; then names and
	 * paths come from this cache instead of sun.font Font2D objects.
	 */
	private FontRegistry nativeCache = null;
	
	static {
		try {
			// 모듈 불법 접근 경고 로거를 비활성화
			java.lang.reflect.Field unsafeField = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
			unsafeField.setAccessible(true);
			sun.misc.Unsafe unsafe = (sun.misc.Unsafe)unsafeField.get(null);
			Class lc = Class.forName("jdk.internal.module.IllegalAccessLogger");
			java.lang.reflect.Field logger = lc.getDeclaredField("logger");
			unsafe.putObjectVolatile(lc, unsafe.staticFieldOffset(logger), null);
		} catch(Throwable e) { }
		
	}
	private static FontRegistry2 instance = null;
	
	/**
	 * Lazy singleton; the first call runs the whole font scan in the constructor while holding the
	 * class lock.
	 */
	public synchronized static FontRegistry2 getInstance() {
		if(instance == null)
			instance = new FontRegistry2();
		return instance;	
	}
	
	/**
	 * Creates the singleton if needed; returns null unless the font manager was missing.
	 */
	public synchronized static FontRegistry getNativeCache() {
		if(instance == null)
			instance = new FontRegistry2();
		if(instance != null)
			return instance.nativeCache;	
		else
			return null;
	}
	
	/**
	 * Font name to font file path, filled from the config file or the system scan and read by
	 * getFontFile, hasFont and containsFontName.
	 */
	private static final StringMap namePaths;
	/**
	 * Font name to raw bytes of fonts that addFont stores process-wide.
	 */
	private static final StringMap fontBytes;

	/**
	 * Normalized name to FontDescriptor; FontDescriptor.register decides which of the two maps
	 * each entry lands in.
	 */
	private static final StringMap primaryFonts;
	private static final StringMap fallbackFonts;
	/**
	 * Key LABEL_CODEPAGE, upper-cased with spaces removed, to the descriptor of an EUDC font.
	 */
	private static final StringMap eudcFonts;

	
	static {
		namePaths = new StringMap();
		fontBytes = new StringMap();
		
		primaryFonts  = new StringMap();
		fallbackFonts = new StringMap();
		eudcFonts = new StringMap();
	}

	/**
	 * Order matters: nativeCache must be set before registerFonts, because loadFontConfig picks
	 * its path by it, and descriptors enter the maps only after all have been parsed.
	 */
	public FontRegistry2() {
		if(FontRegistry.isFontManagerMissing()) {
			nativeCache = new FontRegistry();
		}
		this.ready = true;
		
		ObjectList fonts = new ObjectList(FontDescriptor.class);
		
		this.registerFonts(fonts);
		this.registerWithFonts(fonts);
		
		registerEudcFonts();
	}
	
	/**
	 * Takes what follows the last "fileName=", so "... fileName=/f/a.ttf" gives "/f/a.ttf";
	 * returns "" when the marker is absent.
	 */
	private static String extractFileName(String s) {
		int pos = s.lastIndexOf("fileName=");
		if(pos < 0)
			return "";
		
		return s.substring(pos+9);
	}

	/**
	 * Calls FontManager.findFont2D reflectively: as a static method when
	 * sun.font.FontManagerFactory is absent, otherwise on the instance from
	 * FontManagerFactory.getInstance().
	 */
	public static Font2D findFont2D(String name, int style, int fallbackLayout) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
 
        Class fmClass;
        try {
        	fmClass = Class.forName("sun.font.FontManagerFactory");
        } catch(ClassNotFoundException ce) {
        	Class fmcl = Class.forName("sun.font.FontManager");
    		Method m = fmcl.getDeclaredMethod("findFont2D", new Class[] {String.class, int.class, int.class});
    		return (Font2D)m.invoke(null, new Object[] {name, style, fallbackLayout});
        }

        if(fmClass != null) {
        	Method m = fmClass.getDeclaredMethod("getInstance");
    		FontManager fm = (FontManager)m.invoke(null, null);
    		m = FontManager.class.getDeclaredMethod("findFont2D",  new Class[] {String.class, int.class, int.class});
    		return (Font2D)m.invoke(fm, new Object[] {name, style, fallbackLayout });
        }
		return null;
	}

	/**
	 * Uses the same two layouts as findFont2D; when FontManager has no getFont2D(Font), it falls
	 * back to sun.font.FontAccess.getFontAccess().getFont2D.
	 */
	public static Font2D getFont2D(Font font) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
 
        Class fmClass;
        try {
        	fmClass = Class.forName("sun.font.FontManagerFactory");
        } catch(ClassNotFoundException ce) {
        	Class fmcl = Class.forName("sun.font.FontManager");
    		Method m = fmcl.getDeclaredMethod("getFont2D", new Class[] {Font.class });
    		return (Font2D)m.invoke(null, new Object[] {font});
        }

        if(fmClass != null) {
        	Method m = fmClass.getDeclaredMethod("getInstance");
    		FontManager fm = (FontManager)m.invoke(null, null);
            Font2D retval;
    		try {
	    		m = FontManager.class.getDeclaredMethod("getFont2D",  new Class[] {Font.class });
	    		retval = (Font2D)m.invoke(fm, new Object[] {font});
    		} catch(NoSuchMethodException ne){
    			Class fal = Class.forName("sun.font.FontAccess");
    			m = fal.getDeclaredMethod("getFontAccess", new Class[] {});
    			Object fa = m.invoke(null, null);
	    		m = fal.getDeclaredMethod("getFont2D",  new Class[] {Font.class });
	    		retval = (Font2D)m.invoke(fa, new Object[] {font});
    		}
    		
    		return retval;
        }
		return null;
	}

	
	private boolean ready = false;
	
	/**
	 * After construction this is true only when the system scan took the place of the config file.
	 */
	public boolean isReady() {
		return ready;
	}
	
	/**
	 * Returns font file paths and fills namePaths. ready doubles as a switch: it stays true only
	 * if the config file could not be opened, which selects the system-font scan below; once the
	 * file is open the finally block clears it, so a parse error still returns the paths read so
	 * far.
	 */
	private String[] loadFontConfig() throws IOException {
		String[] retval = null;
		FontFallback ff = FontFallback.getInstance();
		Locale locale = Locale.getDefault();
		
		this.ready = true;
		Vector ll = new Vector();
		BufferedReader br = null;
		try {
			String cfg = DesktopUtil.getDirPath(false);
			String ozcfg = cfg + "ozpdffont.cfg";
			File ozcfgFile = new File(ozcfg);
			
	        // Read as EUC-KR; each line has the form name=>path.
	        br = new BufferedReader(new InputStreamReader(new FileInputStream(ozcfgFile), "euc-kr"));
	        String line;
	        String fontName = "";
	        String mark = "=>";
	        while((line = br.readLine()) != null) {
	        	int pos;
	        	pos = line.indexOf('#');
	        	if(pos >= 0) {
	        		// Drops the '#' and the one character before it, so "a=>b #x" becomes "a=>b".
	        		line = line.substring(0, Math.max(pos-1, 0));
	        	}
	        	if(OZ.isNullOrEmptyText(line))
	        		continue;
	        	
	        	// A non-empty line without "=>" makes substring throw, which ends the read.
	        	pos = line.indexOf(mark);
	        	fontName = line.substring(0, pos);
	        	String filePath = line.substring(pos+2, line.length());
	        	ll.add(filePath);
	        	synchronized(namePaths) {
	        		namePaths.put(fontName, filePath);
	        	}
	        	// Without the native cache the file is also registered with FontFallback through
	        	// its Font2D; a file that fails is skipped.
	        	if(nativeCache == null) {
					try {
		    			Font font = Font.createFont(Font.TRUETYPE_FONT, new File(filePath));
						Font2D font2D = findFont2D(font.getFontName(locale), font.getStyle(), 1);
		    			if (font2D != null) {
		    				ff.register(font2D, font.getFontName(locale), true);
		    			}
					} catch(Throwable e) {}
	        	} else {
	        		nativeCache.registerFont(filePath, fontName);
	        	}
	        }
	        
			this.ready = false;
			br.close();
			
		} catch(Exception e) {
			
		} finally {
			if(br != null ) {
				this.ready = false;
				br.close();
			}
		}
		
		
		
		if(this.ready == false) {
			retval = (String[])ll.toArray(new String[] {});
		} else {
			Font[] fonts;
			try {
				fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
				
				// Keeps only Font2D objects whose description starts with "** TrueType" and takes
				// the path from that description.
				if(nativeCache == null) {

					for (Font font : fonts) {
						Font2D font2D = findFont2D(font.getFontName(locale), font.getStyle(), 1);
						if (font2D != null) {
							String t = font2D.toString();
							if (t.startsWith("** TrueType")) {
								String ff_ = font2D.getFontName(locale);
								t = extractFileName(t);
								if (! OZ.isNullOrEmpty(t)) {
									ll.add(t);
									synchronized (namePaths) {
										namePaths.put(ff_, t);
									}
									ff.register(font2D, ff_, true);
								}
							}
						}
					}
				} else {
					// The native cache must scan its directories before getFontFile can map a name
					// to a path; non-scalable files are left out.
					nativeCache.addSearchDirectories();
					nativeCache.scanFonts();
	
					for (Font font : fonts) {
						String ff_ = font.getFontName(locale);
						String t = nativeCache.getFontFile(ff_);
						if(!OZ.isNullOrEmpty(t) && nativeCache.isScalable(t)) {
							ll.add(t);
							synchronized (namePaths) {
								namePaths.put(ff_, t);
							}
							ff.register(font, ff_, true);
						}
					}
				}
			} catch (Exception e) {
				// Any failure in the system scan ends construction with an Error.
				throw new Error("NOT_SUPPORT");
			}
			retval = (String[])ll.toArray(new String[] {});
		}
		return retval;
	}
	
	/**
	 * Returns the suffix from the last dot on, dot included: "a.TTC" gives ".TTC", and a name
	 * without a dot gives "".
	 */
	static String getExtension(String fileName) {
		String ext = "";
		int pos = fileName.lastIndexOf('.');
		if(pos >= 0)
			ext = fileName.substring(pos);
		return ext;
	}
	
	private void registerFonts(ObjectList fonts) {
		
		String fontDirs[] = null;
		try {
			fontDirs = loadFontConfig();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		
		// A .TTC collection, matched case-insensitively, may add several descriptors; a file that
		// fails to load is skipped.
		for (String nameOrPath : fontDirs) {
			try {
				String ext = getExtension(nameOrPath);
				
				if (OZ.compareIgnoreCase(ext, ".TTC") == 0) {
					TrueTypeFont.addFontsFromFile(nameOrPath, fonts);
				} else {
					try {
						FontDescriptor des = TrueTypeFont.loadFont(nameOrPath);
						fonts.append(des);
					} catch (BarcodeException e) {
						
					}
				}

			} catch (BarcodeException e) {
			}
		}
    }


			
	/**
	 * Registers font bytes under a name and returns that name, the key hasFont and getFontData
	 * need, or "" when no Font2D is found. isAdditional stores them process-wide in fontBytes and
	 * the primary and fallback maps; otherwise they go into the current session's exportBufferA, B
	 * and C, which lookups check first.
	 */
	public String addFont(Font font, byte[] data, boolean isAdditional) {
		Locale locale = Locale.getDefault();
		String fontName;
		if(nativeCache != null)
			fontName = font.getFontName(locale);
		else {
			Font2D font2D = null;
			try {
				try {
					font2D = getFont2D(font);
				} catch(Exception e) {
					font2D = findFont2D(font.getFontName(locale), font.getStyle(), 1);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			if(font2D == null) return "";
			fontName = font2D.getFontName(locale);
		}
			
		ObjectList fontList = TrueTypeFont.parseFonts(data);
		if(isAdditional) {
			synchronized(fontBytes) {
				fontBytes.put(fontName, data);
			}
			synchronized (this) {
				for (int i = 0; i < fontList.size(); i++) {
					FontDescriptor fd = (FontDescriptor) fontList.get(i);
					fd.register(primaryFonts, fallbackFonts);
				}
			}
		} else {
			synchronized(SessionState.current().exportBufferA){
				SessionState.current().exportBufferA.put(fontName, data);
			}
			synchronized (SessionState.current()) {
				for (int i = 0; i < fontList.size(); i++) {
					FontDescriptor fd = (FontDescriptor) fontList.get(i);
					fd.register(SessionState.current().exportBufferB, 
							SessionState.current().exportBufferC);
				}
			}
		}
		return fontName;
	}
	
	/**
	 * Checks session bytes, process-wide bytes, descriptors, file paths and then the native cache.
	 * For bold it tries name+"Bold" and name+" Bold" ("Sans" gives "SansBold" and "Sans Bold"),
	 * and name+"(Bold)" for descriptors.
	 */
	public boolean hasFont(String name, boolean asBold) {
		
		synchronized(SessionState.current().exportBufferA) {
			if(asBold) {
				if(SessionState.current().exportBufferA.containsKey(name + "Bold")) return true;
				if(SessionState.current().exportBufferA.containsKey(name + " Bold")) return true;
			} else {
				if(SessionState.current().exportBufferA.containsKey(name)) return true;
			}
		}
		
		synchronized(fontBytes) {
			if(asBold) {
				if(fontBytes.containsKey(name + "Bold")) return true;
				if(fontBytes.containsKey(name + " Bold")) return true;
			} else {
				if(fontBytes.containsKey(name)) return true;
			}
		}
		
		FontDescriptor fd = findFontEntry(asBold ? name + "(Bold)" : name);
		if(fd == null) {

			synchronized (namePaths) {
				if(asBold) {
					if(namePaths.containsKey(name + "Bold")) return true;
					if(namePaths.containsKey(name + " Bold")) return true;
				} else {
					if(namePaths.containsKey(name)) return true;
				}
			}
			if(nativeCache != null && nativeCache.getFontFile(name) != null)
				return true;
			
			return false; 
		}
		
		// A descriptor with an empty family name counts as absent.
		if(OZ.isNullOrEmptyText(fd.getFamilyName()) == true) return false;
		
		return true;
	}
	
	
	/**
	 * Process-wide bytes are read after session bytes, so they win when both hold the name. The
	 * result is a new memory stream rewound to 0, or null.
	 */
	public BaseStream getFontData(String name, boolean asBold) {
		byte[] data = null;
		synchronized(SessionState.current().exportBufferA) {
			if(asBold) {
				if(SessionState.current().exportBufferA.containsKey(name + "Bold"))
					data = (byte[])SessionState.current().exportBufferA.get(name + "Bold");
				else if(SessionState.current().exportBufferA.containsKey(name + " Bold"))
					data = (byte[])SessionState.current().exportBufferA.get(name + " Bold");
			}
			else {
				if(SessionState.current().exportBufferA.containsKey(name))
					data = (byte[])SessionState.current().exportBufferA.get(name);
			}
		}

		synchronized(fontBytes) {
			if(asBold) {
				if(fontBytes.containsKey(name + "Bold")) 
					data = (byte[])fontBytes.get(name + "Bold");
				else if(fontBytes.containsKey(name + " Bold"))
					data = (byte[])fontBytes.get(name + " Bold");
			}
			else {
				if(fontBytes.containsKey(name)) 
					data = (byte[])fontBytes.get(name);
			}
		}

		if(data != null) {
			CachedMemoryStream ss = new CachedMemoryStream();
			ss.write(data,0, data.length);
			ss.setPosition(0);
			return ss;
		}
		
		return null;
        
	}
	
	
	
	
	/**
	 * Unlike hasFont, consults only namePaths; the whole file is read into memory and the file
	 * stream then disposed.
	 */
	public BaseStream getFontFile(String name, boolean asBold) {
		String fileName = null;
		synchronized (namePaths) {
			if(asBold) {
				if(namePaths.containsKey(name + "Bold"))
					fileName = (String)namePaths.get(name + "Bold");
				else if(namePaths.containsKey(name + " Bold"))
					fileName = (String)namePaths.get(name + " Bold");
				else
					return null;
			}
			else {
				if(namePaths.containsKey(name)) 
					fileName = (String)namePaths.get(name);
				else
					return null;
			}
		}
		

		if(OZ.isNullOrEmptyText(fileName)) return null;
		CachedMemoryStream ss = new CachedMemoryStream();
		FileStream fs = new FileStream(fileName, 16);
		ss.copyFrom(fs, 0, fs.getSize());
		fs.dispose();
		return ss;
        
	}
	
	/**
	 * Each descriptor places itself into the primary and fallback maps through its own register
	 * method.
	 */
	private void registerWithFonts(ObjectList fonts) {
		for (int i = 0; i < fonts.size(); i++) {
			FontDescriptor fd = (FontDescriptor) fonts.get(i);
			synchronized (this) {
				fd.register(primaryFonts, fallbackFonts);
			}
		}
	}

	
	/**
	 * Does nothing when WindowsRegistry.getInstance() returns null. Each subkey of
	 * HKEY_CURRENT_USER\EUDC is parsed as a codepage, and each value under it maps a label to a
	 * font file.
	 */
	private void registerEudcFonts() {
		WindowsRegistry windowsRegistry = WindowsRegistry.getInstance();
		if(windowsRegistry == null) return;
		
		FontFallback ff = FontFallback.getInstance();
		
		// Standard handle value for HKEY_CURRENT_USER.
		final int HKEY_CURRENT_USER = 0x80000001;
		String key = "EUDC";	

		// 레지스트리에 등록된 EUDC 폰트를 불러온다
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		Locale locale = Locale.getDefault();
		try {
			List<String> keys = windowsRegistry.getKeys(HKEY_CURRENT_USER, key);
			for(String k : keys) {
				int codepage = OZ.parseInt(k);
				
				Map<String, String> labelMap = windowsRegistry.getValues(HKEY_CURRENT_USER, key + "\\" + k);  
				for(String eudc : labelMap.keySet()) {
					String filePath = labelMap.get(eudc);
					if(OZ.isNullOrEmpty(eudc) || OZ.isNullOrEmpty(filePath))
						continue;
					
					try {
						FontDescriptor fontInfo = TrueTypeFont.loadFont(filePath);
						fontInfo.setSize(codepage);
						// Same key getEudcFontName builds: label "My Font" with codepage 1252
						// gives "MYFONT_1252".
						String nameText = eudc + "_" + codepage;
						nameText = nameText.toUpperCase().replace(" ", "");
						
						String psName = nameText;
						Font tempFont = Font.createFont(Font.TRUETYPE_FONT, new File(filePath));
						psName = tempFont.getFontName(locale);
						
						// GraphicsEnvironment.registerFont is called reflectively; only on success
						// is the font recorded, under both its own name and the key.
						Method m = GraphicsEnvironment.class.getDeclaredMethod("registerFont",
					            new Class[] { Font.class });
						
						boolean b = false;
						if(m != null) {
							b = (Boolean)m.invoke(ge, tempFont);
						}

						if(b) { 
							SessionState.current().exportBufferD.put(psName, tempFont);
							SessionState.current().exportBufferE.put(psName, true);
							SessionState.current().exportBufferD.put(nameText, tempFont);
							SessionState.current().exportBufferE.put(nameText, true);
							
							// Without the native cache, a font whose Font2D is missing or not
							// TrueType is skipped before eudcFonts, though the session buffers
							// already hold it.
							if(nativeCache == null) {
								Font2D font2D = findFont2D(tempFont.getFontName(locale), tempFont.getStyle(), 1);
								if (font2D != null) {
									String fontFile = font2D.toString();
									if (fontFile.startsWith("** TrueType")) {
										ff.register(font2D, psName, false);
										ff.register(font2D, nameText, false);
									} else
										continue;
								} else
									continue;
							} else {
								ff.register(tempFont, psName, false);
								ff.register(tempFont, nameText, false);
							}
							
							synchronized(eudcFonts) {
								eudcFonts.put(nameText, fontInfo);
							}
						}
					} catch(Throwable e) { 
					}
				}
			}
		} catch(Throwable e) { OZ.SEND_DEBUG("EUDC is not supported. " + e.getMessage()); }
	}
	
	/**
	 * Rebuilds the eudcFonts key, using the fixed prefix for the system default, and returns the
	 * PostScript name or "" when absent.
	 */
	public String getEudcFontName(boolean isSystemDefault, String fontName, int codepage) {
		String nameText = "";
		if(isSystemDefault) {
			nameText = "SYSTEMDEFAULTEUDCFONT_" + codepage;
		} else {
			nameText = fontName + "_" + codepage;
			nameText = nameText.toUpperCase().replace(" ", "");
		}
		
		FontDescriptor di = null;
		synchronized (eudcFonts) {
			di = (FontDescriptor)eudcFonts.get(nameText);
		}
		if(di != null)
			return di.getPostScriptName();
		
		return "";
	}
	
	/**
	 * Upper-cases and strips spaces, then searches session buffers B and C, the primary and
	 * fallback maps, the "(PS)" variant in session B and primary, and lastly eudcFonts; "Sans
	 * Serif" is tried as "SANSSERIF", then "SANSSERIF(PS)".
	 */
	public synchronized FontDescriptor findFontEntry(String faceName) {
		String name = faceName;
		name = name.toUpperCase().replaceAll(" ", "");
		
		if (SessionState.current().exportBufferB.containsKey(name))
			return (FontDescriptor) SessionState.current().exportBufferB.get(name);

		if (SessionState.current().exportBufferC.containsKey(name))
			return (FontDescriptor) SessionState.current().exportBufferC.get(name);

		if (primaryFonts.containsKey(name))
			return (FontDescriptor) primaryFonts.get(name);

		if (fallbackFonts.containsKey(name))
			return (FontDescriptor) fallbackFonts.get(name);
		
		String psName = name + "(PS)";
		if (SessionState.current().exportBufferB.containsKey(psName))
			return (FontDescriptor) SessionState.current().exportBufferB.get(psName);

		if (primaryFonts.containsKey(psName))
			return (FontDescriptor) primaryFonts.get(psName);

		FontDescriptor di = null;
		name = faceName;
		name = name.toUpperCase().replaceAll(" ", "");
		
		synchronized (eudcFonts) {			
			di = (FontDescriptor)eudcFonts.get(name);
		}
		return di;
	}
	

	/**
	 * Exact, case-sensitive key match on namePaths, without the normalization findFontEntry
	 * applies.
	 */
	public boolean containsFontName(String faceName) {
		boolean contain = false;
		synchronized (namePaths) {
			contain = namePaths.containsKey(faceName);
		}
		return contain;
	}



}
