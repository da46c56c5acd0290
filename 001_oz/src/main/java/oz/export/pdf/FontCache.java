/*
 * Finds fonts by name and style and caches each one as an EmbeddedFont under a string key, so
 * repeated lookups reuse one object. writeFonts later embeds each cached font that reports
 * isEmbedded. findFont has two paths, chosen by isTrue. One starts from registry font descriptors
 * and falls back to raw font data or files. The other starts from raw font data, then tries
 * descriptors and then files. Fonts that fail to parse are kept as stream-backed EmbeddedFont
 * objects, and dispose releases every cached font and drops the map.
 */
package oz.export.pdf;

import java.util.Collection;

import app.core.BarcodeException;
import app.core.Disposable;
import app.core.OZ;
import app.core.StringMap;
import oz.export.stream.BaseStream;
import oz.export.stream.CachedMemoryStream;
import oz.export.stream.FileStream;
import oz.b.font.FontDescriptor;
import oz.b.font.FontRegistry2;
import oz.b.font.TrueTypeFont;

/**
 * 字体缓存
 */

public class FontCache implements Disposable {

    @Override
    protected void finalize() throws Throwable {
        // finalize only calls dispose, which does nothing on a second call.
        dispose();
        super.finalize();
    }

    protected boolean disposed = false;

    public void dispose(){

        // The disposed flag turns repeat calls into no-ops. After disposal fontMap is null, so
        // findFont and writeFonts must not be called.
        if(!disposed) {

            for (EmbeddedFont font : (Collection<EmbeddedFont>) this.fontMap.values()) {
                font.dispose();
            }

            this.fontMap.clear();

            this.fontMap = null;

            disposed = true;
        }
    }

    /*
        Private Fields
    */
    private StringMap fontMap = new StringMap();

    /*
        Public Method
    */

    /**
     * 寻找字体
     */
    public EmbeddedFont findFont(boolean source, String name, boolean bold, boolean italic, boolean isTrue) {

        // "#20" sequences in the name are turned back into spaces before any lookup, so
        // "My#20Font" and "My Font" resolve alike.
        name = OZ.replaceText(name, "#20", " ");

        String cacheName;

        TrueTypeFont typeFont;

        EmbeddedFont font;

        FontRegistry2 registry = FontRegistry2.getInstance();

        if (isTrue) {

            FontDescriptor descriptor = null;

            // Styled entries are tried first. Bold plus italic tries "(Bold Italic)" and then
            // "(Bold)", never "(Italic)". Any miss falls back to the plain name below.
            if (bold && italic) {

                descriptor = registry.findFontEntry(name + "(Bold Italic)");

                if (descriptor == null) {
                    descriptor = registry.findFontEntry(name + "(Bold)");
                }

            } else if (bold) {
                descriptor = registry.findFontEntry(name + "(Bold)");

            } else if (italic) {
                descriptor = registry.findFontEntry(name + "(Italic)");
            }

            if (descriptor == null) {
                descriptor = registry.findFontEntry(name);
            }

            typeFont = null;

            if (descriptor != null) {

                // Only a BarcodeException whose message is TTF_CANNOT_EMBEDDING_FONT ends the
                // lookup with null. Any other one leaves typeFont null, and the code moves on to
                // the raw data lookups.
                try {

                    typeFont = descriptor.createFont(source);

                } catch (BarcodeException error) {

                    if (error.getMessage().equalsIgnoreCase("TTF_CANNOT_EMBEDDING_FONT")) {

                        return null;
                    }
                }
            }

            cacheName = "";

            if (typeFont != null) {

                // Descriptor-built fonts are cached under the PostScript name, so style requests
                // that resolve to the same descriptor share one EmbeddedFont.
                cacheName = descriptor.getPostScriptName();

                if (this.fontMap.containsKey(cacheName)) {

                    font = (EmbeddedFont) this.fontMap.get(cacheName);

                } else {

                    font = new EmbeddedFont(typeFont);

                    this.fontMap.put(cacheName, font);
                }

                return font;
            }

            BaseStream fontStream = null;

            // For bold, the registry's bold data is tried first. Next comes a "(Bold)" descriptor,
            // whose getFamilyName value is read as a file path into memory; without one, the bold
            // font file is used. The key becomes name + "(Bold)" even when nothing was found, and
            // the plain lookup below resets it.
            if (bold) {

                cacheName = name;

                fontStream = registry.getFontData(cacheName, true);

                if (fontStream == null) {

                    FontDescriptor boldDescriptor = registry.findFontEntry(cacheName + "(Bold)");

                    if (boldDescriptor == null) {

                        fontStream = registry.getFontFile(cacheName, true);

                    } else {

                        String path = boldDescriptor.getFamilyName();

                        if (!OZ.isNullOrEmptyText(path)) {

                            CachedMemoryStream memoryStream = new CachedMemoryStream();

                            // The file is copied whole into a CachedMemoryStream and disposed at
                            // once, so the cached font reads from memory only.
                            FileStream file = new FileStream(path, 16);

                            memoryStream.copyFrom(file, 0, file.getSize());

                            file.dispose();

                            fontStream = memoryStream;
                        }
                    }
                }

                cacheName = name + "(Bold)";

            }

            if (fontStream == null) {

                cacheName = name;

                fontStream = registry.getFontData(cacheName, false);

                if (fontStream == null) {

                    FontDescriptor fileDescriptor = registry.findFontEntry(cacheName);

                    if (fileDescriptor == null) {

                        fontStream = registry.getFontFile(cacheName, false);

                    } else {

                        String path = fileDescriptor.getFamilyName();

                        if (!OZ.isNullOrEmptyText(path)) {

                            CachedMemoryStream memoryStream = new CachedMemoryStream();

                            FileStream file = new FileStream(path, 16);

                            memoryStream.copyFrom(file, 0, file.getSize());

                            file.dispose();

                            fontStream = memoryStream;
                        }
                    }
                }
            }

            // With no descriptor font, no data and no file, the font is not found.
            if (fontStream == null) {

                return null;
            }

            EmbeddedFont fontEntry;

            if (this.fontMap.containsKey(cacheName)) {

                fontEntry = (EmbeddedFont) this.fontMap.get(cacheName);

            } else {

                // A valid descriptor from the first step supplies its weight to initFromStream;
                // otherwise the stream is parsed as a single font.
                typeFont = new TrueTypeFont(source);

                try {

                    if (descriptor != null && descriptor.isValid()) {
                        typeFont.initFromStream(fontStream, descriptor.getWeight());
                    } else {
                        typeFont.initSingleStream(fontStream);
                    }

                    fontEntry = new EmbeddedFont(typeFont);

                } catch (Throwable error) {

                    // If parsing throws, the stream is rewound to 0 and wrapped as is, so the raw
                    // bytes can still be used. Either outcome is cached under cacheName.
                    fontStream.setPosition(0);

                    fontEntry = new EmbeddedFont(fontStream);
                }

                this.fontMap.put(cacheName, fontEntry);
            }

            return fontEntry;

        } else {

            TrueTypeFont trueTypeFont = null;

            cacheName = name;

            // This path tries raw data first: plain data, then bold data under the key name +
            // "(Bold)".
            BaseStream stream = registry.getFontData(cacheName, false);

            if (stream == null && bold) {

                stream = registry.getFontData(name, true);

                cacheName = name + "(Bold)";
            }

            if (stream == null) {

                // Here the plain descriptor is tried before the styled ones, the reverse of the
                // isTrue path.
                FontDescriptor entry = registry.findFontEntry(name);

                if (entry == null) {

                    if (bold && italic) {

                        entry = registry.findFontEntry(name + "(Bold Italic)");

                        if (entry == null) {
                            entry = registry.findFontEntry(name + "(Bold)");
                        }

                    } else if (bold) {

                        entry = registry.findFontEntry(name + "(Bold)");

                    } else if (italic) {

                        entry = registry.findFontEntry(name + "(Italic)");
                    }
                }

                if (entry != null) {

                    try {

                        // A font already cached under the descriptor's PostScript name is returned
                        // before createFont runs, so the font is not built twice.
                        cacheName = entry.getPostScriptName();

                        if (this.fontMap.containsKey(cacheName)) {

                            font = (EmbeddedFont) this.fontMap.get(cacheName);

                            return font;
                        }

                        trueTypeFont = entry.createFont(source);

                    } catch (BarcodeException error) {

                        // As on the other path, only the cannot-embed message returns null; other
                        // failures fall through to the file lookup.
                        if (error.getMessage().equalsIgnoreCase("TTF_CANNOT_EMBEDDING_FONT")) {

                            return null;
                        }
                    }
                }

                if (trueTypeFont != null) {

                    if (this.fontMap.containsKey(cacheName)) {
                        font = (EmbeddedFont) this.fontMap.get(cacheName);
                    } else {
                        font = new EmbeddedFont(trueTypeFont);
                        this.fontMap.put(cacheName, font);
                    }

                    return font;
                }

                // The last resort is the plain font file, then the bold file under the name +
                // "(Bold)" key.
                cacheName = name;

                stream = registry.getFontFile(cacheName, false);

                if (stream == null && bold) {

                    stream = registry.getFontFile(name, true);

                    cacheName = name + "(Bold)";
                }

                if (stream == null) {
                    return null;
                }
            }

            EmbeddedFont result;

            if (this.fontMap.containsKey(cacheName)) {

                result = (EmbeddedFont) this.fontMap.get(cacheName);

            } else {

                trueTypeFont = new TrueTypeFont(source);

                try {

                    trueTypeFont.initSingleStream(stream);

                    result = new EmbeddedFont(trueTypeFont);

                } catch (Throwable error) {

                    // Same fallback as the isTrue path: on a parse failure, the rewound stream
                    // itself is cached.
                    stream.setPosition(0);

                    result = new EmbeddedFont(stream);
                }

                this.fontMap.put(cacheName, result);
            }

            return result;
        }
    }

    //写入字体
    public void writeFonts(PdfObjectWriter doc){

        // Only fonts whose isEmbedded is true are written; the others stay in the cache untouched.
        for(EmbeddedFont font : (Collection<EmbeddedFont>) fontMap.values()){

            if(font.isEmbedded()){

                font.embed(doc);
            }
        }
    }
}
