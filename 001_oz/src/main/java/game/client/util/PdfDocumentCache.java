/*
 * Caches PDF bytes under a string key and, on first use, turns them into a PDFBox document to
 * report page counts and sizes and to draw pages. PDFBox is reached only through reflection, so
 * its classes are needed at run time but not to compile this code; the Method and Constructor
 * handles are static, shared by every instance, and looked up once on first need. add hands back
 * an entry as an Object, which callers pass to the other methods; each casts it to CacheEntry and
 * loads the document through loadDocument if none is held yet.
 */
package game.client.util;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import app.core.StringMap;
import oz.client.Dimensions;

public class PdfDocumentCache {
    /**
     * Entries by key; each holds the raw bytes, the loaded document once it exists, the source
     * name, and a flag that stays set after a failed load.
     */
    private StringMap entries;
    
    private static Method loadMethod = null;
    
    private static Method pageCountMethod = null;
    
    private static Method renderMethod = null;
    
    private static Method pageFormatMethod = null;
    
    private static Constructor rendererConstructor = null;
    
    private static Constructor pageableConstructor = null;
    
    public PdfDocumentCache() {
    	entries = new StringMap();
    }
    
    /**
     * Returns the entry as an opaque handle, or null when the key is unknown.
     */
    public Object get(String oId) {
        if (entries.containsKey(oId)) {
            return (CacheEntry)entries.get(oId);
        }
        return null;
    }
    
    public byte[] getBytes(Object entry) {
        if (entry != null) {
        	return ((CacheEntry)entry).data;
        }
        return null;
    }
    
    /**
     * Returns the sourceName given to add, which the entry keeps in its key field; a null handle
     * gives an empty string.
     */
    public String getSourceName(Object entry) {
        if (entry != null) {
        	return ((CacheEntry)entry).key;
        }
        return "";
    }
    
    /**
     * If an entry already exists for key, it is returned unchanged and the new bytes and source
     * name are dropped. The PDF is not parsed here; that waits for the first page query.
     */
    public Object add(String oId, String key, byte[] imageBytes, String sourceName) {
    	Object existing = get(key);
        if (existing != null) {
            return existing;
        }
        CacheEntry entry = new CacheEntry();
        entry.value = null;
        entry.data = imageBytes;
        entry.key = sourceName;
        entry.dirty = false;
        entries.put(key, entry);
        return entry;
    }
    
    // Loads the PDF through PDFBox via reflection; a failed attempt is not retried.
    private boolean loadDocument(CacheEntry document) {
        // dirty is set before the attempt and cleared only on success, so after a failure every
        // later call returns false at once.
        if (document.dirty) {
            return false;
        }
        document.dirty = true;
        try {
            if (PdfDocumentCache.loadMethod == null) {
                PdfDocumentCache.loadMethod = Class.forName("org.apache.pdfbox.pdmodel.PDDocument").getDeclaredMethod("load", InputStream.class);
            }
            if (PdfDocumentCache.loadMethod != null) {
                // PDDocument.load is static, hence the null target; keeping the result in value
                // lets later calls skip loading.
                document.value = PdfDocumentCache.loadMethod.invoke(null, new ByteArrayInputStream(document.data));
                document.dirty = false;
            }
        }
        catch (Throwable throwable) {}
        return !document.dirty;
    }
    
    /**
     * Returns 0 for a null handle, a failed load or any error from getNumberOfPages, so 0 alone
     * does not mean an empty document.
     */
    public int getPageCount(Object document) {
        Object pdfDocument;
        if (document == null) {
            return 0;
        }
        if (((CacheEntry)document).value != null) {
        	pdfDocument = ((CacheEntry)document).value;
        }
        else {
            if (!loadDocument((CacheEntry)document)) {
                return 0;
            }
            pdfDocument = ((CacheEntry)document).value;
        }
        try {
            if (PdfDocumentCache.pageCountMethod == null) {
                PdfDocumentCache.pageCountMethod = Class.forName("org.apache.pdfbox.pdmodel.PDDocument").getMethod("getNumberOfPages");
            }
            if (PdfDocumentCache.pageCountMethod == null) {
                return 0;
            }
            return (Integer)PdfDocumentCache.pageCountMethod.invoke(pdfDocument);
        }
        catch (Throwable throwable) {
            return 0;
        }
    }
    
    /**
     * Returns 0 by 0 for a null handle, a failed load or any exception; otherwise width and height
     * come from the PageFormat that PDFPageable gives for that page, in PageFormat's 1/72-inch
     * units.
     */
    public Dimensions getPageSize(Object pdfObject, int index) {
    	Dimensions size = new Dimensions(0.0, 0.0);
        if (pdfObject == null) {
            return size;
        }
        Object document;
        if (((CacheEntry)pdfObject).value != null) {
        	document = ((CacheEntry)pdfObject).value;
        }
        else {
            if (!loadDocument((CacheEntry)pdfObject)) {
                return size;
            }
            document = ((CacheEntry)pdfObject).value;
        }
        try {
            if (PdfDocumentCache.pageableConstructor == null) {
                Class<?> documentClass = Class.forName("org.apache.pdfbox.pdmodel.PDDocument");
                PdfDocumentCache.pageableConstructor = Class.forName("org.apache.pdfbox.printing.PDFPageable").getConstructor(documentClass);
            }
            if (PdfDocumentCache.pageableConstructor == null) {
                return size;
            }
            // A new PDFPageable is built on every call; only the reflective handles are reused.
            Object pageable = PdfDocumentCache.pageableConstructor.newInstance(document);
            if (PdfDocumentCache.pageFormatMethod == null) {
                PdfDocumentCache.pageFormatMethod = Class.forName("org.apache.pdfbox.printing.PDFPageable").getMethod("getPageFormat", Integer.TYPE);
            }
            if (PdfDocumentCache.pageFormatMethod != null) {
                PageFormat format = (PageFormat)PdfDocumentCache.pageFormatMethod.invoke(pageable, index);
                size.width = format.getWidth();
                size.height = format.getHeight();
            }
        }
        catch (Throwable throwable) {}
        return size;
    }
    
    public void drawPage(Object pdfObject, int pageIndex, Graphics2D g2d, boolean useAA, float scale, float xOffset, float yOffset) {
        if (pdfObject == null) {
            return;
        }
        Object document;
        if (((CacheEntry)pdfObject).value != null) {
        	document = ((CacheEntry)pdfObject).value;
        }
        else {
            if (!loadDocument((CacheEntry)pdfObject)) {
                return;
            }
            document = ((CacheEntry)pdfObject).value;
        }
        try {
            if (PdfDocumentCache.rendererConstructor == null) {
                Class<?> documentClass = Class.forName("org.apache.pdfbox.pdmodel.PDDocument");
                PdfDocumentCache.rendererConstructor = Class.forName("org.apache.pdfbox.rendering.PDFRenderer").getConstructor(documentClass);
            }
            if (PdfDocumentCache.rendererConstructor == null) {
                return;
            }
            // The renderer is created before g2d is changed, so a failure here leaves the graphics
            // state as it was.
            Object pdfRenderer = PdfDocumentCache.rendererConstructor.newInstance(document);
            g2d.translate((double)xOffset, (double)yOffset);
            Shape clip = g2d.getClip();
            // Clip and transform are saved after the translation, so restoring the transform keeps
            // the offset; the final translate removes it.
            AffineTransform transform = g2d.getTransform();
            
            g2d.setBackground(Color.white);
            
            // Render errors are printed and caught here so the restore steps below still run.
            try {
                if (PdfDocumentCache.renderMethod == null) {
                    PdfDocumentCache.renderMethod = Class.forName("org.apache.pdfbox.rendering.PDFRenderer").getMethod("renderPageToGraphics", Integer.TYPE, Graphics2D.class, Float.TYPE);
                }
                if (PdfDocumentCache.renderMethod != null) {
                    PdfDocumentCache.renderMethod.invoke(pdfRenderer, pageIndex, g2d, scale);
                }
            }
            catch (Throwable renderError) {
                renderError.printStackTrace();
            }
            g2d.setTransform(transform);
            g2d.setClip(clip);
            g2d.translate(-xOffset, -yOffset);
        }
        catch (Throwable throwable) {}
    }
}
