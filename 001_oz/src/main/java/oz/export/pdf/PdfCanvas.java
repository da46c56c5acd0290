package oz.export.pdf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Hashtable;

import app.core.Bounds;
import app.core.OZ;
import app.core.OZByteArray;
import app.core.ObjectList;
import app.core.StringMap;
import oz.api.OZReportAPI;
import oz.b.font.TrueTypeFont;
import oz.export.stream.BaseStream;
import oz.export.stream.CachedMemoryStream;
import oz.export.stream.FileStream;

/**
 * The PDF writer: opens the output file, makes a page sink for every page and draws into the
 * current one, keeps the document's fonts, images, form fields, bookmarks, attachments and viewer
 * settings, and writes the document structure (page tree, outlines, form, information,
 * encryption, cross-reference table) when it is closed.
 *
 * Drawing coordinates are points on the page, measured from its top left corner.
 */
public class PdfCanvas implements PdfWriter {

    private static final byte[] PADDING = {
        (byte) 0x28, (byte) 0xBF, (byte) 0x4E, (byte) 0x5E, (byte) 0x4E, (byte) 0x75, (byte) 0x8A, (byte) 0x41,
        (byte) 0x64, (byte) 0x00, (byte) 0x4E, (byte) 0x56, (byte) 0xFF, (byte) 0xFA, (byte) 0x01, (byte) 0x08,
        (byte) 0x2E, (byte) 0x2E, (byte) 0x00, (byte) 0xB6, (byte) 0xD0, (byte) 0x68, (byte) 0x3E, (byte) 0x80,
        (byte) 0x2F, (byte) 0x0C, (byte) 0xA9, (byte) 0xFE, (byte) 0x64, (byte) 0x53, (byte) 0x69, (byte) 0x7A };

    public PdfCanvas() {
    }

    // ---- text encodings ----

    /**
     * The text in the one-byte Windows Western encoding (WinAnsiEncoding).
     */
    public static byte[] toDefaultBytes(String text) {
        if (text == null) {
            return new byte[0];
        }
        try {
            return text.getBytes("Cp1252");
        } catch (UnsupportedEncodingException e) {
            byte[] b = new byte[text.length()];
            for (int i = 0; i < b.length; i++) {
                b[i] = (byte) text.charAt(i);
            }
            return b;
        }
    }

    /**
     * The text as two bytes per character (UCS-2, big-endian), as CJK and Unicode fonts take it.
     */
    public static byte[] toCharsetBytes(String text) {
        if (text == null) {
            return new byte[0];
        }
        byte[] b = new byte[text.length() * 2];
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            b[i * 2] = (byte) (c >> 8);
            b[i * 2 + 1] = (byte) c;
        }
        return b;
    }

    // ---- state ----

    private BaseStream output;
    private PdfObjectWriter doc;
    private PageTree pages;
    private AnnotSink page;
    private ActionWriterTree outlines;
    private final FontCache fontCache = new FontCache();
    private boolean finished;
    private boolean disposed;

    // document information
    private String title, author, subject, keywords, creator, producer;
    private long timestamp = System.currentTimeMillis();
    private boolean infoEnabled = true;
    private String language;

    // viewer settings
    private boolean hideToolbar, hideMenu, hideWindowUI, centerWindow, fitWindow, noPrintScaling;
    private int pageLayout = -1, initialPanel = -1, duplex, numCopies, openPage = -1;
    private String openAction;
    private boolean hidden;

    // security
    private boolean encrypted;
    private String encryptionType = "";
    private String userPassword = "", ownerPassword = "";
    private boolean printingAllowed = true, copyingAllowed = true, locked, screenReaderAccess, formFilling = true;

    // other settings kept for the callers
    private boolean previewEnabled = true, hyperlinksEnabled = true, secureMark, antialias, mirrored;
    private String printerName, remoteUrl, profile, charsetName, fontFile, tsaName;
    private long bufferSize;

    // drawing state
    private final ObjectList fontNames = new ObjectList(String.class);
    private String serif = "Times", sansSerif = "Helvetica", monospace = "Courier", cursive = "Helvetica", fantasy = "Helvetica";
    private String fontName = "Helvetica";
    private double fontSize = 10;
    private boolean bold, italic;
    private int textScale = 100;
    private int rotation;
    private double textX, textY;
    private String pendingText;
    private boolean textMode = true;
    private boolean outline, fillText = true, borderFlag;
    private int renderMode;
    private int fillAlpha = 255, strokeAlpha = 255;
    private double fillR, fillG, fillB, strokeR, strokeG, strokeB;
    private double lastX, lastY;
    private final ObjectList images = new ObjectList(Object.class);
    private final StringMap radioGroups = new StringMap();

    /** The sink of the page being drawn, or null. */
    public AnnotSink getPage() {
        return page;
    }

    public PdfObjectWriter getDocument() {
        return doc;
    }

    public FontCache getFontCache() {
        return fontCache;
    }

    // ---- file and pages ----

    /**
     * Opens (and empties) the output file and writes the file header; -1 when it cannot be opened.
     */
    public int open(String path) {
        if (OZReportAPI.isMemFileAPI()) {
            // the memory-file API (server, scheduler by memory) keeps the document in its store
            CachedMemoryStream memory = new CachedMemoryStream();
            memory.bind(path, null);
            return open(memory);
        }
        try {
            FileStream file = new FileStream(path, 0x101);
            file.setSize(0);
            return open(file);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * Writes the document to the given stream.
     */
    public int open(BaseStream stream) {
        output = stream;
        doc = new PdfObjectWriter(output);
        pages = new PageTree(doc, true);
        doc.pages = pages;
        outlines = new ActionWriterTree(doc);
        doc.getResources().fontCache = fontCache;
        doc.writeRaw("%PDF-1." + (doc.pdfVersion % 10) + "\n");
        doc.writeBytes(new byte[] { '%', (byte) 0xE2, (byte) 0xE3, (byte) 0xCF, (byte) 0xD3, '\n' });
        return 0;
    }

    /**
     * Starts a new page of the given size in points; the previous page is finished first.
     */
    public AnnotSink beginPage(double width, double height) {
        flushPage();
        startEncryption();
        page = pages.createPage();
        page.width = (int) Math.round(width);
        page.height = (int) Math.round(height);
        resetState();
        return page;
    }

    /**
     * Finishes the current page and adds it to the page tree.
     */
    public void flushPage() {
        if (page == null) {
            return;
        }
        flushText();
        page.endText();
        page.finish();
        pages.addKid(page);
        page = null;
    }

    public void endPage() {
        flushPage();
    }

    private AnnotSink page() {
        if (page == null) {
            beginPage(595, 842);
        }
        return page;
    }

    public int getPageCount() {
        return pages != null ? pages.size() : 0;
    }

    /**
     * Finishes the pages drawn so far; the document stays open for more pages (an export that
     * appends several reports to one file), close writes the rest.
     */
    public void finish() {
        flushPage();
    }

    /**
     * Writes everything that is left and the file trailer; the output stays open.
     */
    private void writeDocument() {
        if (finished || doc == null) {
            return;
        }
        finished = true;
        flushPage();

        startEncryption();

        // actions (destinations of links and bookmarks)
        ObjectList actions = doc.getActions();
        for (int i = 0; i < actions.size(); i++) {
            ((Action) actions.get(i)).write();
        }

        int outlineRoot = 0;
        if (outlines.size() > 0) {
            outlineRoot = doc.nextObjectNumber();
            outlines.count = outlineRoot;
            for (int i = 0; i < outlines.size(); i++) {
                OutlineItem item = outlines.get(i);
                if (item.objectNumber <= 0) {
                    item.objectNumber = doc.nextObjectNumber();
                }
            }
            OutlineItem first = null, last = null;
            int top = 0;
            for (int i = 0; i < outlines.size(); i++) {
                OutlineItem item = outlines.get(i);
                item.write();
                if (item.parent == null) {
                    top++;
                    if (item.prev == null) {
                        first = item;
                    }
                    if (item.next == null) {
                        last = item;
                    }
                }
            }
            doc.beginObject(outlineRoot);
            doc.writeLine("/Type /Outlines");
            if (first != null) {
                doc.writeLine("/First " + first.objectNumber + " 0 R /Last " + last.objectNumber + " 0 R");
            }
            doc.writeLine("/Count " + top);
            doc.end();
        }

        // fonts
        doc.getResources().clear();
        fontCache.writeFonts(doc);

        // form
        int acroForm = 0;
        AcroForm form = doc.getAcroForm();
        if (!form.isEmpty()) {
            form.writeFields(0, locked);
            acroForm = form.objectNumber;
        }

        // page tree
        doc.beginObject(doc.getPageTreeNumber());
        pages.writeKids();
        doc.newLine();
        doc.end();

        // information
        int info = 0;
        if (infoEnabled) {
            info = doc.nextObjectNumber();
            doc.beginObject(info);
            writeInfo("Title", title, info);
            writeInfo("Author", author, info);
            writeInfo("Subject", subject, info);
            writeInfo("Keywords", keywords, info);
            writeInfo("Creator", creator, info);
            writeInfo("Producer", producer, info);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(timestamp);
            String date = doc.formatDate(cal);
            doc.writeLine("/CreationDate (" + PdfUtil.escapeString(doc.encrypt(info, date)) + ")");
            doc.writeLine("/ModDate (" + PdfUtil.escapeString(doc.encrypt(info, date)) + ")");
            doc.end();
        }

        // catalog
        int catalog = doc.nextObjectNumber();
        doc.beginObject(catalog);
        doc.writeLine("/Type /Catalog");
        doc.writeLine("/Pages " + doc.getPageTreeNumber() + " 0 R");
        if (outlineRoot > 0) {
            doc.writeLine("/Outlines " + outlineRoot + " 0 R");
        }
        if (acroForm > 0) {
            doc.writeLine("/AcroForm " + acroForm + " 0 R");
        }
        String mode = initialPanel == 1 || (initialPanel < 0 && outlineRoot > 0) ? "UseOutlines"
                : initialPanel == 2 ? "UseThumbs" : initialPanel == 3 ? "FullScreen" : initialPanel == 4 ? "UseAttachments" : "UseNone";
        doc.writeLine("/PageMode /" + mode);
        if (pageLayout >= 0) {
            String[] layouts = { "SinglePage", "OneColumn", "TwoColumnLeft", "TwoColumnRight", "TwoPageLeft", "TwoPageRight" };
            doc.writeLine("/PageLayout /" + layouts[Math.min(pageLayout, layouts.length - 1)]);
        }
        if (language != null && language.length() > 0) {
            doc.writeLine("/Lang (" + PdfUtil.escapeString(doc.encrypt(catalog, language)) + ")");
        }
        if (screenReaderAccess) {
            doc.writeLine("/MarkInfo << /Marked true >>");
        }
        StringBuilder prefs = new StringBuilder();
        if (hideToolbar) prefs.append(" /HideToolbar true");
        if (hideMenu) prefs.append(" /HideMenubar true");
        if (hideWindowUI) prefs.append(" /HideWindowUI true");
        if (centerWindow) prefs.append(" /CenterWindow true");
        if (fitWindow) prefs.append(" /FitWindow true");
        if (noPrintScaling) prefs.append(" /PrintScaling /None");
        if (duplex == 1) prefs.append(" /Duplex /Simplex");
        if (duplex == 2) prefs.append(" /Duplex /DuplexFlipLongEdge");
        if (duplex == 3) prefs.append(" /Duplex /DuplexFlipShortEdge");
        if (numCopies > 1) prefs.append(" /NumCopies ").append(numCopies);
        if (prefs.length() > 0) {
            doc.writeLine("/ViewerPreferences <<" + prefs + " >>");
        }
        if ("Print".equalsIgnoreCase(openAction)) {
            String js = "this.print({bUI: true, bSilent: false, bShrinkToFit: true});";
            doc.writeLine("/OpenAction << /S /JavaScript /JS (" + PdfUtil.escapeString(doc.encrypt(catalog, js)) + ") >>");
        } else if (openPage >= 0 && openPage < pages.size()) {
            doc.writeLine("/OpenAction [" + pages.getPage(openPage).objectNumber + " 0 R /XYZ null null null]");
        }
        doc.end();

        // encryption dictionary (written in clear)
        int encrypt = 0;
        if (encrypted) {
            byte[] key = doc.encryptionKey;
            doc.encryptionKey = null;
            encrypt = doc.nextObjectNumber();
            doc.beginObject(encrypt);
            doc.writeLine("/Filter /Standard /V " + (encryptionBits() > 40 ? 2 : 1) + " /R " + (encryptionBits() > 40 ? 3 : 2)
                    + " /Length " + encryptionBits());
            doc.writeLine("/O <" + hex(ownerEntry) + "> /U <" + hex(userEntry) + "> /P " + permissions());
            doc.end();
            doc.encryptionKey = key;
        }

        // cross-reference table and trailer
        int size = doc.currentObjectNumber();
        int xrefOffset = output.getPosition();
        ByteArrayOutputStream xref = new ByteArrayOutputStream();
        try {
            doc.xref.writeTo(xref, size);
        } catch (IOException e) {
            throw new PdfException(e.getMessage());
        }
        doc.writeBytes(xref.toByteArray());
        doc.writeLine("trailer");
        doc.writeRaw("<< /Size " + (size + 1) + " /Root " + catalog + " 0 R");
        if (info > 0) {
            doc.writeRaw(" /Info " + info + " 0 R");
        }
        if (encrypt > 0) {
            doc.writeRaw(" /Encrypt " + encrypt + " 0 R");
        }
        doc.writeLine(" /ID [<" + hex(fileId) + "> <" + hex(fileId) + ">] >>");
        doc.writeLine("startxref");
        doc.writeLine(String.valueOf(xrefOffset));
        doc.writeLine("%%EOF");
        doc.flush();
    }

    private void writeInfo(String key, String value, int number) {
        if (value != null && value.length() > 0) {
            doc.writeLine("/" + key + " (" + PdfUtil.escapeString(doc.encrypt(number, PdfUtil.toUnicodeBytes(value))) + ")");
        }
    }

    public void close() {
        writeDocument();
        if (output != null) {
            output.flush();
            output.dispose();
            output = null;
        }
    }

    public void dispose() {
        if (disposed) {
            return;
        }
        disposed = true;
        if (output != null) {
            output.dispose();
            output = null;
        }
        images.clear();
        fontCache.dispose();
    }

    // ---- security ----

    private byte[] ownerEntry, userEntry;
    private byte[] fileId;
    private boolean encryptionStarted;

    /**
     * Sets up the document key once, before the first object that holds text or stream data is
     * written; the settings made after open and before the first page apply.
     */
    private void startEncryption() {
        if (fileId == null) {
            fileId = fileId();
        }
        if (encrypted && !encryptionStarted) {
            encryptionStarted = true;
            prepareEncryption(fileId);
        }
    }

    private int encryptionBits() {
        String t = encryptionType == null ? "" : encryptionType.toUpperCase();
        return t.indexOf("40") >= 0 ? 40 : 128;
    }

    /** The permission bits of the standard security handler. */
    private int permissions() {
        int p = 0xFFFFF0C0;
        if (printingAllowed) {
            p |= 4 | 2048;
        }
        if (!locked) {
            p |= 8;
        }
        if (copyingAllowed) {
            p |= 16;
        }
        if (copyingAllowed || screenReaderAccess) {
            p |= 512;
        }
        if (formFilling && !locked) {
            p |= 32 | 256;
        }
        if (!locked) {
            p |= 1024;
        }
        return p;
    }

    private static byte[] pad(String password) {
        byte[] pw = toDefaultBytes(password == null ? "" : password);
        byte[] out = new byte[32];
        int n = Math.min(32, pw.length);
        System.arraycopy(pw, 0, out, 0, n);
        System.arraycopy(PADDING, 0, out, n, 32 - n);
        return out;
    }

    /**
     * The O and U entries and the document key of the standard security handler (revision 2 for
     * 40-bit keys, 3 for 128-bit keys). Without an owner password a random one is taken, so only
     * the rights given by the permissions are granted.
     */
    private void prepareEncryption(byte[] fileId) {
        try {
            int bits = encryptionBits();
            int keyLen = bits / 8;
            boolean r3 = bits > 40;
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            String ownerPassword = this.ownerPassword.length() > 0 ? this.ownerPassword : Long.toHexString(Double.doubleToLongBits(Math.random())) + Long.toHexString(System.nanoTime());

            byte[] hash = md5.digest(pad(ownerPassword));
            if (r3) {
                for (int i = 0; i < 50; i++) {
                    hash = md5.digest(hash);
                }
            }
            byte[] ownerKey = new byte[keyLen];
            System.arraycopy(hash, 0, ownerKey, 0, keyLen);
            byte[] o = rc4(ownerKey, pad(userPassword));
            if (r3) {
                for (int i = 1; i <= 19; i++) {
                    byte[] k = new byte[keyLen];
                    for (int j = 0; j < keyLen; j++) {
                        k[j] = (byte) (ownerKey[j] ^ i);
                    }
                    o = rc4(k, o);
                }
            }
            ownerEntry = o;

            md5.reset();
            md5.update(pad(userPassword));
            md5.update(o);
            int p = permissions();
            md5.update(new byte[] { (byte) p, (byte) (p >> 8), (byte) (p >> 16), (byte) (p >> 24) });
            md5.update(fileId);
            byte[] key = md5.digest();
            if (r3) {
                for (int i = 0; i < 50; i++) {
                    md5.reset();
                    md5.update(key, 0, keyLen);
                    key = md5.digest();
                }
            }
            byte[] docKey = new byte[keyLen];
            System.arraycopy(key, 0, docKey, 0, keyLen);

            if (r3) {
                md5.reset();
                md5.update(PADDING);
                md5.update(fileId);
                byte[] u = rc4(docKey, md5.digest());
                for (int i = 1; i <= 19; i++) {
                    byte[] k = new byte[keyLen];
                    for (int j = 0; j < keyLen; j++) {
                        k[j] = (byte) (docKey[j] ^ i);
                    }
                    u = rc4(k, u);
                }
                userEntry = new byte[32];
                System.arraycopy(u, 0, userEntry, 0, 16);
                System.arraycopy(PADDING, 0, userEntry, 16, 16);
            } else {
                userEntry = rc4(docKey, PADDING);
            }
            doc.encryptionKey = docKey;
        } catch (NoSuchAlgorithmException e) {
            throw new PdfException(e.getMessage());
        }
    }

    private static byte[] rc4(byte[] key, byte[] data) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int k = 0, i = 0, j = 0; k < data.length; k++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            out[k] = (byte) (data[k] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }

    private byte[] fileId() {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(toDefaultBytes(String.valueOf(timestamp) + "/" + System.nanoTime() + "/" + title));
            return md5.digest();
        } catch (NoSuchAlgorithmException e) {
            return new byte[16];
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            sb.append(String.format("%02X", bytes[i] & 0xff));
        }
        return sb.toString();
    }

    // ---- document settings ----

    public void setEncrypted(boolean value) { encrypted = value; }
    public void setEncryption(String type) { encryptionType = type; }
    /** The encryption method, such as "RC4_40" or "RC4_128". */
    public void setSecureMode(String method) { encryptionType = method; }
    /** Whether signed images show their time-stamp mark. */
    public void setSecureMode(boolean showMark) { secureMark = showMark; }
    /** The time-stamp authority's name (pdf.tsa_name), kept for the callers: no signature is written. */
    public void setOpenPassword(String name) { tsaName = name; }
    public void setPrintingAllowed(boolean value) { printingAllowed = value; }
    public void setCopyingAllowed(boolean value) { copyingAllowed = value; }
    public void setLocked(boolean value) { locked = value; }
    public void setFormFilling(boolean value) { formFilling = value; }
    public void setScreenReaderAccess(boolean value) { screenReaderAccess = value; }
    public void setToolbarVisible(boolean value) { hideToolbar = !value; }
    public void setHideMenu(boolean value) { hideMenu = value; }
    public void setHideWindowUI(boolean value) { hideWindowUI = value; }
    public void setCenterWindow(boolean value) { centerWindow = value; }
    public void setPreviewEnabled(boolean value) { previewEnabled = value; }
    public void setHyperlinksEnabled(boolean value) { hyperlinksEnabled = value; }
    public boolean isHyperlinksEnabled() { return hyperlinksEnabled; }
    public void setInfoEnabled(boolean value) { infoEnabled = value; }
    public void setHidden(boolean value) { hidden = value; }
    /** 0 single page, 1 one column, 2 and 3 two columns (odd pages left or right). */
    public void setPageLayout(int layout) { pageLayout = layout; }
    /** 0 none, 1 bookmarks, 2 thumbnails, 3 full screen, 4 attachments. */
    public void setInitialPanel(int panel) { initialPanel = panel; }
    /** 1 simplex, 2 flip on the long edge, 3 flip on the short edge; the first argument is not used. */
    public void setDuplex(int unused, int mode) { duplex = mode; }
    public void setPrintCopies(int copies, boolean noScaling) { numCopies = copies; noPrintScaling = noScaling; }
    /** 1 fits the window to the first page. */
    public void setFitMode(int mode) { fitWindow = mode == 1; }
    public void setOpenAction(String action) { openAction = action; }
    public void setOpenPage(int index) { openPage = index; }
    public void setLanguage(String value) { language = value; }
    public void setPrinterName(String value) { printerName = value; }
    public void setRemoteUrl(String value) { remoteUrl = value; }
    public void setProfile(String value) { profile = value; }
    public void setBufferSize(long value) { bufferSize = value; }
    /** 0 writes page content uncompressed, any other level deflates it. */
    public void setCompression(int level) {
        if (doc != null) {
            doc.compressContent = level > 0;
        }
    }
    public void setCompressed(boolean value) { setCompression(value ? 1 : 0); }
    public void setTimestamp(long stamp) { timestamp = stamp; }
    public void setTitle(String value) { title = value; }
    public void setAuthor(String value) { author = value; }
    public void setSubject(String value) { subject = value; }
    public void setKeywords(String value) { keywords = value; }
    /** The password that opens the document (pdf.userpassword); a non-empty one encrypts it. */
    public void setCreator(String password) {
        userPassword = password == null ? "" : password;
        if (userPassword.length() > 0) {
            encrypted = true;
        }
    }
    /** The owner password (pdf.masterpassword), which grants every right. */
    public void setProducer(String password) { ownerPassword = password == null ? "" : password; }

    public void setDocumentInfo(String subject, String creator, String author, String title, String keywords) {
        this.title = title;
        this.author = author;
        this.subject = subject;
        this.keywords = keywords;
        this.creator = creator;
    }

    /**
     * Takes the document properties Title, Author, Subject, Keywords, Creator and Producer.
     */
    public void applyProperties(Hashtable props) {
        if (props == null) {
            return;
        }
        if (props.get("Title") != null) title = String.valueOf(props.get("Title"));
        if (props.get("Author") != null) author = String.valueOf(props.get("Author"));
        if (props.get("Subject") != null) subject = String.valueOf(props.get("Subject"));
        if (props.get("Keywords") != null) keywords = String.valueOf(props.get("Keywords"));
        if (props.get("Creator") != null) creator = String.valueOf(props.get("Creator"));
        if (props.get("Producer") != null) producer = String.valueOf(props.get("Producer"));
    }

    // ---- bookmarks and links ----

    /**
     * Adds a bookmark under parent (0 or below for the top level) that opens the page with the
     * given index at top (points from the page top); returns its id.
     */
    public int addBookmark(int parent, String title, int pageIndex, int top) {
        OutlineItem parentItem = parent > 0 && parent <= outlines.size() ? outlines.get(parent - 1) : null;
        PageDestination dest = new PageDestination();
        dest.setPageIndex(Math.max(0, pageIndex));
        dest.setTopOffset(Math.max(0, top));
        doc.addAction(dest);
        outlines.add(parentItem, title == null ? "" : title, dest, 1);
        return outlines.size();
    }

    /** A link on the current page to a web address; the box is x, y, width, height. */
    public void addLinkUri(int x, int y, int w, int h, String uri) {
        if (uri == null || uri.length() == 0) {
            return;
        }
        UriAction action = new UriAction();
        action.setUri(uri);
        addLink(x, y, x + w, y + h, action);
    }

    /** A link on the current page (box from corner to corner) to a page and its top offset. */
    public void addGoToLink(int x1, int y1, int x2, int y2, int pageIndex, int top) {
        PageDestination dest = new PageDestination();
        dest.setPageIndex(Math.max(0, pageIndex));
        dest.setTopOffset(Math.max(0, top));
        addLink(x1, y1, x2, y2, dest);
    }

    public void addUrlLink(int x1, int y1, int x2, int y2, String url) {
        if (url == null || url.length() == 0) {
            return;
        }
        UriAction action = new UriAction();
        action.setUri(url);
        addLink(x1, y1, x2, y2, action);
    }

    private void addLink(int x1, int y1, int x2, int y2, Action action) {
        LinkAnnotation link = new LinkAnnotation(page());
        link.setBounds(new Bounds(x1, y1, x2, y2));
        link.border = "[0 0 0]";
        link.setFlags(4);
        link.setDestination(action);
    }

    public void addDestination(int destinationPage, int x, int y, int scale, int left, int top) {
        addGoToLink(x, y, x + left, y + top, destinationPage, Math.max(0, scale));
    }

    // ---- form fields ----

    private static Bounds box(double l, double t, double r, double b) {
        return new Bounds((int) Math.round(l), (int) Math.round(t), (int) Math.round(r), (int) Math.round(b));
    }

    public Object addTextInput(double l, double t, double r, double b, String name) {
        return addTextField(l, t, r, b, name, "");
    }

    public Object addTextField(double l, double t, double r, double b, String name, String text) {
        TextField field = new TextField(page(), name);
        field.setName(name);
        field.setBounds(box(l, t, r, b));
        field.label = text == null ? "" : text;
        return field;
    }

    public Object addTextBox(double l, double t, double r, double b, String name, boolean editable, String text) {
        TextField field = (TextField) addTextField(l, t, r, b, name, text);
        field.setReadOnly(!editable);
        return field;
    }

    public Object addCheckBox(double l, double t, double r, double b, String name, String caption, boolean checked, String onValue, String offValue) {
        CheckBoxWidget box = new CheckBoxWidget(page(), name);
        box.setBounds(box(l, t, r, b));
        box.caption = caption == null ? "" : caption;
        box.setChecked(checked);
        box.setOnState(toDefaultBytes(PdfUtil.escapeName(OZ.isNullOrEmptyText(onValue) ? "Yes" : onValue)));
        box.setOffState(toDefaultBytes(PdfUtil.escapeName(OZ.isNullOrEmptyText(offValue) ? "Off" : offValue)));
        return box;
    }

    public Object addRadioButton(double l, double t, double r, double b, String name, String caption, String value, boolean selected) {
        ChoiceField group = (ChoiceField) radioGroups.get(name);
        if (group == null) {
            group = new ChoiceField(page(), name);
            group.setName(name);
            radioGroups.put(name, group);
        }
        ChoiceOption option = new ChoiceOption(group, page(), value, selected);
        option.setBounds(box(l, t, r, b));
        option.caption = caption == null ? "" : caption;
        return option;
    }

    public Object addComboBox(double l, double t, double r, double b, String name, boolean editable) {
        ComboField field = new ComboField(page(), name, editable, false);
        field.setBounds(box(l, t, r, b));
        return field;
    }

    public int addChoiceItem(Object field, String item, boolean selected) {
        return field instanceof ComboField ? ((ComboField) field).addItem(item, selected) : -1;
    }

    public void setFieldValue(Object field, String value) {
        if (field instanceof FormField) {
            ((FormField) field).label = value == null ? "" : value;
        }
    }

    public void setReadOnly(Object field) {
        if (field instanceof FormField) {
            ((FormField) field).setReadOnly(true);
        }
    }

    public void setMultiline(Object field, boolean value) {
        if (field instanceof TextField) {
            ((TextField) field).setMultiline(value);
        }
    }

    public void setMaxLength(Object field, int length) {
        if (field instanceof TextField) {
            ((TextField) field).setMaxLength(length);
        }
    }

    /**
     * The font of a field: name (with style suffixes such as ",Bold"), size, alignments (0 left,
     * 1 centre, 2 right) and the charset of the locale.
     */
    public void setFieldFont(Object field, String name, double size, int hAlign, int vAlign, int charset) {
        if (!(field instanceof FormField)) {
            return;
        }
        FormField f = (FormField) field;
        String base = name == null ? "Helvetica" : name;
        int style = 0;
        int comma = base.indexOf(',');
        if (comma >= 0) {
            String suffix = base.substring(comma + 1).toLowerCase();
            if (suffix.indexOf("bold") >= 0) style |= 1;
            if (suffix.indexOf("italic") >= 0) style |= 2;
            base = base.substring(0, comma);
        }
        f.annotations.setName(base);
        f.annotations.setStyle(style);
        f.annotations.setSize((int) Math.round(size));
        f.annotations.setEncoding(charset);
    }

    private static int rgb(double r, double g, double b) {
        return OZ.rgb((int) Math.round(r * 255), (int) Math.round(g * 255), (int) Math.round(b * 255));
    }

    public void setTextColor(Object field, double r, double g, double b) {
        if (field instanceof FormField) {
            ((FormField) field).annotations.setColor(rgb(r, g, b));
        }
    }

    public void setBackgroundColor(Object field, double r, double g, double b) {
        if (field instanceof FormField) {
            ((FormField) field).setBackgroundColor(rgb(r, g, b));
        }
    }

    public void setBorderColor(Object field, double r, double g, double b) {
        if (field instanceof FormField) {
            ((FormField) field).setBorderColor(rgb(r, g, b));
            ((FormField) field).order = rgb(r, g, b);
        }
    }

    /**
     * Attaches a file to the current page in the box l, t, r, b.
     */
    public void attachFile(double l, double t, double r, double b, byte[] data, String contentType, String name, String description, long modified, String title) {
        FileAttachmentAnnot annot = new FileAttachmentAnnot(page(), data, description, name, contentType, modified, title);
        annot.setBounds(box(l, t, r, b));
    }

    // ---- images ----

    private int quality = 90;

    /**
     * Writes image data (JPEG, PNG, GIF, BMP …) as an image object; returns the id for placeData
     * or -1 when the data is no image.
     */
    public int registerData(byte[] data, String contentType) {
        if (data == null) {
            return -1;
        }
        if (data.length > 4 && data[0] == '%' && data[1] == 'P' && data[2] == 'D' && data[3] == 'F') {
            // A PDF document: its pages are placed as forms by placeData.
            PageSource source = new PageSource(data);
            if (!source.isParsed()) {
                return -1;
            }
            images.add(source);
            return images.size() - 1;
        }
        PdfImage image = new PdfImage(new OZByteArray(data), doc, quality);
        if (!image.isValid()) {
            return -1;
        }
        image.writeTo(doc);
        images.add(image);
        return images.size() - 1;
    }

    /**
     * Draws a registered image into the box x, y, w, h, turned by angle degrees around its corner.
     */
    public void placeData(int id, double quality, double x, double y, double w, double h, double angle) {
        if (id < 0 || id >= images.size()) {
            return;
        }
        Object item = images.get(id);
        if (item instanceof PageSource) {
            placePage((PageSource) item, (int) quality, x, y, w, h);
            return;
        }
        drawImageObject(((PdfImage) item).objectId, x, y, w, h, angle);
    }

    private int importedPages;

    /**
     * Draws a page of a registered PDF document (index from 0) into the box x, y, w, h, with the
     * appearances of its annotations.
     */
    private void placePage(PageSource source, int pageIndex, double x, double y, double w, double h) {
        AnnotPage imported = new AnnotPage(doc, source, Math.max(0, pageIndex));
        if (!imported.isBuilt() || imported.pageWidth <= 0 || imported.pageHeight <= 0) {
            return;
        }
        imported.namePrefix = "Pdf" + (++importedPages);
        imported.save(doc);
        AnnotSink p = page();
        p.addAnnotPage(imported);
        p.placeNamedForm(imported.namePrefix, x, y, w / imported.pageWidth, h / imported.pageHeight, imported.pageHeight);
        imported.addAnnotations(p, x, y, w, h, w);
    }

    private void drawImageObject(int number, double x, double y, double w, double h, double angle) {
        AnnotSink p = page();
        if (angle != 0) {
            p.saveState();
            double rad = Math.toRadians(angle);
            double px = p.toPdfX(x), py = p.toPdfY(y);
            p.concat(Math.cos(rad), Math.sin(rad), -Math.sin(rad), Math.cos(rad), px - (px * Math.cos(rad) - py * Math.sin(rad)),
                    py - (px * Math.sin(rad) + py * Math.cos(rad)));
            p.drawImage(number, x, y, w, h);
            p.restoreState();
        } else {
            p.drawImage(number, x, y, w, h);
        }
    }

    /**
     * Draws a picture into the box x, y, w, h; zoom is the view's zoom in percent (the picture is
     * written at its own resolution), flags are not used.
     */
    public void drawImage(BufferedImage image, double x, double y, double w, double h, double angle, double zoom, int flags) {
        if (image == null) {
            return;
        }
        PdfImage pdfImage = new PdfImage(image, doc, quality);
        if (!pdfImage.isValid()) {
            return;
        }
        pdfImage.writeTo(doc);
        drawImageObject(pdfImage.objectId, x, y, w, h, angle);
    }

    public int placeImage(BufferedImage image, double x, double y, double w, double h, double xScale, int ignore1, int ignore2) {
        PdfImage pdfImage = new PdfImage(image, doc, quality);
        if (!pdfImage.isValid()) {
            return -1;
        }
        pdfImage.writeTo(doc);
        images.add(pdfImage);
        if (w > 0 && h > 0) {
            drawImageObject(pdfImage.objectId, x, y, w * (xScale > 0 ? xScale : 1), h * (xScale > 0 ? xScale : 1), 0);
        }
        return images.size() - 1;
    }

    public int placeImageBytes(OZByteArray data, double x, double y, double w, double h, double xScale, int degree, int unused) {
        PdfImage pdfImage = new PdfImage(data, doc, quality);
        if (!pdfImage.isValid()) {
            return -1;
        }
        pdfImage.writeTo(doc);
        images.add(pdfImage);
        if (w > 0 && h > 0) {
            drawImageObject(pdfImage.objectId, x, y, w * (xScale > 0 ? xScale : 1), h * (xScale > 0 ? xScale : 1), degree);
        }
        return images.size() - 1;
    }

    public void drawImageAt(int imageNumber, double x, double y, double w, double h, double xScale, int angle) {
        placeData(imageNumber, 0, x, y, w * (xScale > 0 ? xScale : 1), h * (xScale > 0 ? xScale : 1), angle);
    }

    /**
     * Writes text into the box as one line and returns the width it took.
     */
    public int placeText(String text, double x, double y, double w, double h, double xScale, int degree, int fillScale) {
        PdfFont entry = selectFont(text);
        double width = entry.textWidth(text, fontSize);
        page().showText(x, y + h * 0.8, degree, entry.encode(text), fillScale > 0 ? fillScale : textScale);
        return (int) Math.round(width);
    }

    // ---- attachments and annotations by number ----

    /** Writes an embedded file stream; returns its object number. */
    public int addEmbeddedFile(byte[] data, String filter) {
        return FileAttachmentAnnot.writeEmbeddedFile(doc, data, timestamp, "Attachment.file", filter);
    }

    public void embedFile(double x1, double y1, double wid, double hgt, byte[] file, String type, String name, String codecClassName, long fileSize, String mime) {
        attachFile(x1, y1, x1 + wid, y1 + hgt, file, mime != null ? mime : type, name, name, timestamp, name);
    }

    public void addAnnotation(int number) {
        page().addAnnotationRef(number);
    }

    public int addPageObject(int objNumber, String fileName, int rate, int xPos) {
        page().addAnnotationRef(objNumber);
        return objNumber;
    }

    public void fitElement(int objectID, int depth, double w, double h, double left, double top, double scale) {
        page().drawForm(objectID, left, top, w * scale, h * scale);
    }

    // ---- annotations made through the interface ----

    public void setAnnotationStyle(Object annotation, String linkColor, int borderWidth, boolean dashed, boolean customColor, int style) {
        if (annotation instanceof CustomAnnotation) {
            CustomAnnotation a = (CustomAnnotation) annotation;
            a.border = "[0 0 " + borderWidth + (dashed ? " [3]" : "") + "]";
            if (customColor && linkColor != null) {
                a.setOrder(parseColor(linkColor));
            }
        } else if (annotation instanceof FormField && customColor && linkColor != null) {
            ((FormField) annotation).setBorderColor(parseColor(linkColor));
        }
    }

    /** A colour given as "#RRGGBB", "0xRRGGBB" or a decimal number. */
    private static int parseColor(String text) {
        String t = text.trim();
        try {
            if (t.startsWith("#")) {
                return Integer.parseInt(t.substring(1), 16);
            }
            if (t.startsWith("0x") || t.startsWith("0X")) {
                return Integer.parseInt(t.substring(2), 16);
            }
            return Integer.parseInt(t);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setObjectFillColor(Object annotation, double r, double g, double b) {
        setBackgroundColor(annotation, r, g, b);
    }

    public void setObjectStrokeColor(Object annotation, double r, double g, double b) {
        setBorderColor(annotation, r, g, b);
    }

    public void setObjectTextColor(Object annotation, double r, double g, double b) {
        setTextColor(annotation, r, g, b);
    }

    public Object newWidget(double x1, double y1, double wid, double hgt, String caption, boolean root, String value) {
        TextField field = (TextField) addTextField(x1, y1, x1 + wid, y1 + hgt, caption, value);
        field.setReadOnly(true);
        return field;
    }

    public void setObjectVisible(Object annotation, boolean visible) {
        if (annotation instanceof FormField) {
            FormField f = (FormField) annotation;
            f.setFlags(visible ? (f.getFlags() & ~2) : (f.getFlags() | 2));
        }
    }

    public void setObjectBorderWidth(Object annotation, int width) {
        if (annotation instanceof CustomAnnotation) {
            ((CustomAnnotation) annotation).border = "[0 0 " + width + "]";
        }
    }

    public Object newFormField(double x1, double y1, double wid, double hgt, String name, String label, boolean password, String fontName, String value) {
        TextField field = (TextField) addTextField(x1, y1, x1 + wid, y1 + hgt, name, value);
        if (fontName != null) {
            field.annotations.setName(fontName);
        }
        return field;
    }

    public Object newCheckBox(double x1, double y1, double wid, double hgt, String onValue, String offValue, String caption, boolean checked) {
        return addCheckBox(x1, y1, x1 + wid, y1 + hgt, caption, caption, checked, onValue, offValue);
    }

    public Object newComboBox(double x1, double y1, double wid, double hgt, String name, boolean editable) {
        return addComboBox(x1, y1, x1 + wid, y1 + hgt, name, editable);
    }

    public int addOption(Object element, String item, boolean selected) {
        return addChoiceItem(element, item, selected);
    }

    public Object newListBox(double x1, double y1, double wid, double hgt, String item, String caption) {
        ComboField field = new ComboField(page(), caption, false, true);
        field.setBounds(box(x1, y1, x1 + wid, y1 + hgt));
        if (item != null) {
            field.addItem(item, true);
        }
        return field;
    }

    public void setFormAction(Object action) {
        if (action instanceof Action) {
            doc.addAction((Action) action);
        }
    }

    public void setFormValue(Object annotation, String value) {
        setFieldValue(annotation, value);
    }

    public Object newImageObject(double x1, double y1, double wid, double hgt, String url) {
        UriAction action = new UriAction();
        action.setUri(url);
        LinkAnnotation link = new LinkAnnotation(page());
        link.setBounds(box(x1, y1, x1 + wid, y1 + hgt));
        link.setDestination(action);
        return link;
    }

    // ---- fonts ----

    public void setCharsetName(String name) { charsetName = name; }

    /** A TrueType file whose font is used for text that the standard fonts cannot show. */
    public void setFontFile(String path) { fontFile = path; }

    public void setFontFamilies(String serif, String sansSerif, String fixedWidth, String cursive, String fantasy) {
        if (serif != null) this.serif = serif;
        if (sansSerif != null) this.sansSerif = sansSerif;
        if (fixedWidth != null) this.monospace = fixedWidth;
        if (cursive != null) this.cursive = cursive;
        if (fantasy != null) this.fantasy = fantasy;
    }

    private String resolveFamily(String name) {
        if (name == null) return sansSerif;
        String n = name.toLowerCase();
        if (n.equals("serif")) return serif;
        if (n.equals("sansserif") || n.equals("sans-serif") || n.equals("dialog")) return sansSerif;
        if (n.equals("monospaced") || n.equals("monospace")) return monospace;
        if (n.equals("cursive")) return cursive;
        if (n.equals("fantasy")) return fantasy;
        return name;
    }

    /** The index of the font name in the writer's font table, added when new. */
    public int indexOfFont(String name) {
        int i = fontNames.indexOf(name);
        if (i < 0) {
            fontNames.add(name);
            i = fontNames.size() - 1;
        }
        return i;
    }

    public void setFontName(String name) { fontName = resolveFamily(name); }
    public void setItalic(boolean value) { italic = value; }
    public void setTextScale(int value) { textScale = value; }

    public void setFont(String name, int size, boolean isBold, boolean isItalic) {
        fontName = resolveFamily(name);
        fontSize = size;
        bold = isBold;
        italic = isItalic;
    }

    /** Sets the font with a fractional size. */
    public void setFont(String name, double size, boolean isBold, boolean isItalic) {
        setFont(name, 0, isBold, isItalic);
        fontSize = size;
    }

    /**
     * True when the text can be written with a one-byte font (all of it in Windows Western).
     */
    public boolean canRenderText(String value) {
        if (value == null) {
            return true;
        }
        java.nio.charset.CharsetEncoder enc = java.nio.charset.Charset.forName("windows-1252").newEncoder();
        return enc.canEncode(value);
    }

    /**
     * Selects the current font for the text to be drawn: Western text takes the font itself
     * (standard or TrueType), other text a Unicode font (embedded from the font file or the
     * system font when it is found).
     */
    private PdfFont selectFont(String text) {
        FontRegistry registry = doc.getResources();
        int style = (bold ? 1 : 0) | (italic ? 2 : 0);
        if (canRenderText(text)) {
            registry.selectFont(fontName, style, 0, false, false);
        } else {
            if (fontFile != null && fontFile.length() > 0 && registry.fontCache != null) {
                loadFontFile();
            }
            registry.selectFont(fontName, style, 65534, true, true);
            PdfFont entry = registry.getCurrent();
            if (entry.descriptor == null || !entry.descriptor.isParsed()) {
                // No font program: a CJK font on the Korean collection.
                registry.selectFont(fontName, style, 129, false, false);
            }
        }
        PdfFont entry = registry.getCurrent();
        page().useFont(entry, fontSize);
        return entry;
    }

    private PdfFont selectFont() {
        return selectFont(pendingText);
    }

    private boolean fontFileLoaded;

    private void loadFontFile() {
        if (fontFileLoaded) {
            return;
        }
        fontFileLoaded = true;
        try {
            TrueTypeFont font = new TrueTypeFont(true);
            font.initSingleFile(fontFile);
            EmbeddedFont embedded = new EmbeddedFont(font);
            FontRegistry registry = doc.getResources();
            registry.selectFont(fontName, 0, 65534, true, true);
            PdfFont entry = registry.getCurrent();
            if (entry.descriptor == null) {
                entry.descriptor = embedded;
                entry.embedded = true;
                embedded.setEmbedded(true);
                entry.finish();
            }
        } catch (RuntimeException e) {
            // the font file cannot be read: the system font is used
        }
    }

    // ---- text ----

    public void setPosition(int x, int y) { textX = x; textY = y; }
    public void setTextPosition(double x, double y) { textX = x; textY = y; }
    public void setRotation(int angle) { rotation = angle; }
    public void setText(String text) { pendingText = text; }
    public void setTextMode(boolean value) { textMode = value; }
    public void setOutlineFlag(boolean value) { outline = value; }
    public void setFillFlag(boolean value) { fillText = value; }
    public void setBorderFlag(boolean value) { borderFlag = value; }

    /** Text rendering mode (0 fill, 1 stroke, 2 both, 3 invisible …), on or back to filling. */
    public void setRenderMode(int mode, boolean turnOn) { renderMode = turnOn ? mode : 0; }

    public void beginText() { page().beginText(); }
    public void endText() { page().endText(); }

    /** Draws the text set with setText at the text position. */
    public void commitText() {
        if (pendingText != null && pendingText.length() > 0) {
            drawString(textX, textY, rotation, -1, pendingText);
        }
        pendingText = null;
    }

    public void flushText() {
        commitText();
    }

    private int textRenderMode() {
        if (renderMode != 0) return renderMode;
        if (outline && fillText) return 2;
        if (outline) return 1;
        return 0;
    }

    /**
     * Draws a string with its baseline at x, y (points from the page top), turned by angle degrees.
     */
    public void drawString(double x, double y, double angle, int fontNo, String str) {
        if (str == null || str.length() == 0) {
            return;
        }
        if (fontNo >= 0 && fontNo < fontNames.size()) {
            fontName = resolveFamily((String) fontNames.get(fontNo));
        }
        String saved = pendingText;
        pendingText = str;
        PdfFont entry = selectFont();
        pendingText = saved;
        AnnotSink p = page();
        int mode = textRenderMode();
        if (mode != 0) {
            p.setTextRenderMode(mode);
        }
        p.showText(x, y, angle, entry.encode(str), textScale);
        if (mode != 0) {
            p.setTextRenderMode(0);
        }
    }

    public void drawChar(double x, double y, double angle, int fontNo, char c) {
        drawString(x, y, angle, fontNo, String.valueOf(c));
    }

    public void drawCharWithFallback(double x, double y, double angle, char c, int fontNo) {
        drawString(x, y, angle, fontNo, String.valueOf(c));
    }

    /** The width of the text in the current font, in points. */
    public double measureText(String text) {
        String saved = pendingText;
        pendingText = text;
        FontRegistry registry = doc.getResources();
        int style = (bold ? 1 : 0) | (italic ? 2 : 0);
        registry.selectFont(fontName, style, canRenderText(text) ? 0 : 129, false, false);
        pendingText = saved;
        return registry.getCurrent().textWidth(text, fontSize);
    }

    // ---- graphics state ----

    public void setAntialias(boolean value) { antialias = value; }
    public void setMirrored(boolean value) { mirrored = value; }
    public void setHighlight(boolean value) { setFillAlpha(value ? 96 : 255); }
    public void setWatermark(boolean value) { setFillAlpha(value ? 64 : 255); setStrokeAlpha(value ? 64 : 255); }

    public void saveState() { page().saveState(); }
    public void restoreState() { page().restoreState(); }
    public void beginObject() { page().saveState(); }
    public void endObject() { page().restoreState(); }

    public void reset() {
        resetState();
    }

    /** Back to the defaults: black, opaque, 1 point lines, Helvetica 10. */
    public void resetState() {
        fillR = fillG = fillB = strokeR = strokeG = strokeB = 0;
        fillAlpha = strokeAlpha = 255;
        fontName = sansSerif;
        fontSize = 10;
        bold = italic = false;
        textScale = 100;
        rotation = 0;
        renderMode = 0;
        pendingText = null;
    }

    public void resetGraphics() {
        AnnotSink p = page();
        p.setLineWidth(1);
        p.setDash(null, 0);
        p.setFillColor(0, 0, 0);
        p.setStrokeColor(0, 0, 0);
    }

    public void setLineWidth(int width) { page().setLineWidth(width); }
    public void setLineWidth(double width) { page().setLineWidth(width); }
    public void setLineCap(int value) { page().setLineCap(value); }
    public void setLineEnding(int value) { page().setLineCap(value); }
    public void setLineJoin(int value) { page().setLineJoin(value); }
    public void setMiterLimit(double value) { page().setMiterLimit(value); }

    /** A dash pattern of equal dashes and gaps of the given length; 0 draws solid lines. */
    public void setDashOffset(double value) {
        page().setDash(value > 0 ? new double[] { value, value } : null, 0);
    }

    public void setDash(double[] pattern, double phase) { page().setDash(pattern, phase); }

    public void setFillColor(double r, double g, double b) {
        fillR = r; fillG = g; fillB = b;
        page().setFillColor(r, g, b);
    }

    public void setStrokeColor(double r, double g, double b) {
        strokeR = r; strokeG = g; strokeB = b;
        page().setStrokeColor(r, g, b);
    }

    /** Alpha 0 (clear) to 255 (opaque) for filling. */
    public void setFillAlpha(int value) {
        fillAlpha = Math.max(0, Math.min(255, value));
        page().setAlpha(fillAlpha / 255.0, strokeAlpha / 255.0);
    }

    public void setStrokeAlpha(int value) {
        strokeAlpha = Math.max(0, Math.min(255, value));
        page().setAlpha(fillAlpha / 255.0, strokeAlpha / 255.0);
    }

    /** Opacity 0 to 1 for filling and stroking. */
    public void setOpacity(double value) {
        int a = (int) Math.round(Math.max(0, Math.min(1, value)) * 255);
        fillAlpha = strokeAlpha = a;
        page().setAlpha(a / 255.0, a / 255.0);
    }

    // ---- paths ----

    public void moveTo(double x, double y) { page().moveTo(x, y); lastX = x; lastY = y; }
    public void lineTo(double x, double y) { page().lineTo(x, y); lastX = x; lastY = y; }

    /** A curve to x, y that leaves and arrives along the straight line (a smooth join). */
    public void curveTo(double x, double y) {
        page().curveTo(lastX + (x - lastX) / 3, lastY + (y - lastY) / 3, lastX + 2 * (x - lastX) / 3, lastY + 2 * (y - lastY) / 3, x, y);
        lastX = x; lastY = y;
    }

    public void drawCurve(double x1, double y1, double x2, double y2, double x3, double y3) {
        page().curveTo(x1, y1, x2, y2, x3, y3);
        lastX = x3; lastY = y3;
    }

    public void drawCurveClosed(double x1, double y1, double x2, double y2, double x3, double y3, boolean closed) {
        drawCurve(x1, y1, x2, y2, x3, y3);
        if (closed) {
            page().closePath();
        }
    }

    public void drawBezier(double x1, double y1, double x2, double y2, double x3, double y3) {
        drawCurve(x1, y1, x2, y2, x3, y3);
    }

    public void strokeCurve(double x1, double y1, double x2, double y2, double x3, double y3) {
        drawCurve(x1, y1, x2, y2, x3, y3);
        page().stroke();
    }

    /** A rectangle path from corner to corner. */
    public void drawRect(double x1, double y1, double x2, double y2) { page().drawRect(x1, y1, x2, y2); }

    public void strokeRect(double x1, double y1, double x2, double y2) {
        page().drawRect(x1, y1, x2, y2);
        page().stroke();
    }

    /** An ellipse path in the box x, y, width, height. */
    public void drawArc(double x, double y, double w, double h) { page().ellipse(x, y, w, h); }

    /** A dot of the current line width. */
    public void drawPoint(double x, double y) {
        page().setLineCap(1);
        page().moveTo(x, y);
        page().lineTo(x, y);
        page().stroke();
    }

    public void closePath() { page().closePath(); }
    public void fillPath() { page().fill(); }
    public void strokePath() { page().stroke(); }
    public void fillAndStroke() { page().fillStroke(); }
    public void clipPath() { page().clipPath(); }
    public void endPath() { page().endPath(); }

    /**
     * Concatenates a transformation: the scales, the skews and the offset (points from the page
     * top left); the angles turn it further (horizontal and vertical degrees) and hv, vv move it
     * once more.
     */
    public void drawMatrix(double verticalScale, double widthScale, double skewLeft, double skewRight, double xOffset, double yOffset,
            double hDegrees, double vDegrees, double hv, double vv) {
        AnnotSink p = page();
        double a = widthScale * Math.cos(Math.toRadians(hDegrees));
        double b = widthScale * Math.sin(Math.toRadians(hDegrees)) + skewLeft;
        double c = -verticalScale * Math.sin(Math.toRadians(vDegrees)) + skewRight;
        double d = verticalScale * Math.cos(Math.toRadians(vDegrees));
        p.concat(a, b, c, d, p.toPdfX(xOffset + hv), p.toPdfY(yOffset + vv));
    }

    public void drawMatrixFilled(double bArg, double widthS, double sLeft, double sRight, double xOff, double yOff, double hD, double vD,
            double angle, double scale) {
        drawMatrix(bArg * scale, widthS * scale, sLeft, sRight, xOff, yOff, hD + angle, vD + angle, 0, 0);
    }

    // ---- reading ----

    /**
     * The page sizes of a PDF file as a JSON array of {"w": width, "h": height} in points (the
     * media box, turned with the page), appended to text; unreadable data adds nothing.
     */
    public String extractText(byte[] pdf, String text) {
        return readPageInfo(pdf, text);
    }

    public String readPageInfo(byte[] pdf, String info) {
        StringBuilder sb = new StringBuilder(info == null ? "" : info);
        try {
            oz.export.pdf.cos.CosPage source = new oz.export.pdf.cos.CosPage(pdf);
            source.parse();
            oz.export.pdf.cos.CosDict catalog = source.getCatalog();
            if (catalog == null) {
                return sb.toString();
            }
            StringBuilder json = new StringBuilder("[");
            collectPageSizes(catalog.get(oz.export.pdf.cos.CosName.PAGES), null, 0, json, 0);
            json.append(']');
            sb.append(json);
        } catch (Exception e) {
            // not a readable document: nothing is added
        }
        return sb.toString();
    }

    private static void collectPageSizes(oz.export.pdf.cos.CosObject node, oz.export.pdf.cos.CosObject box, int rotate, StringBuilder json, int depth) {
        if (!(node instanceof oz.export.pdf.cos.CosDict) || depth > 64) {
            return;
        }
        oz.export.pdf.cos.CosDict dict = (oz.export.pdf.cos.CosDict) node;
        oz.export.pdf.cos.CosObject own = dict.get(oz.export.pdf.cos.CosName.MEDIA_BOX);
        if (own != null) {
            box = own;
        }
        oz.export.pdf.cos.CosObject rot = dict.get(oz.export.pdf.cos.CosName.ROTATE);
        if (rot instanceof oz.export.pdf.cos.CosNumber) {
            rotate = ((oz.export.pdf.cos.CosNumber) rot).intValue();
        }
        oz.export.pdf.cos.CosObject kids = dict.get(oz.export.pdf.cos.CosName.KIDS);
        if (kids instanceof oz.export.pdf.cos.CosArray) {
            oz.export.pdf.cos.CosArray array = (oz.export.pdf.cos.CosArray) kids;
            for (int i = 0; i < array.size(); i++) {
                collectPageSizes(array.get(i), box, rotate, json, depth + 1);
            }
            return;
        }
        double w = 612, h = 792;
        if (box instanceof oz.export.pdf.cos.CosArray && ((oz.export.pdf.cos.CosArray) box).size() >= 4) {
            oz.export.pdf.cos.CosArray b = (oz.export.pdf.cos.CosArray) box;
            double[] v = new double[4];
            for (int i = 0; i < 4; i++) {
                oz.export.pdf.cos.CosObject n = b.get(i);
                v[i] = n instanceof oz.export.pdf.cos.CosNumber ? ((oz.export.pdf.cos.CosNumber) n).doubleValue() : 0;
            }
            w = Math.abs(v[2] - v[0]);
            h = Math.abs(v[3] - v[1]);
        }
        if (((rotate % 360) + 360) % 180 == 90) {
            double t = w;
            w = h;
            h = t;
        }
        if (json.length() > 1) {
            json.append(',');
        }
        json.append("{\"w\":").append(Math.round(w)).append(",\"h\":").append(Math.round(h)).append('}');
    }
}
