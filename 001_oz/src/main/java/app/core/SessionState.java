package app.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.WeakHashMap;

import common.io.url.UrlAllowList;
import common.io.vfs.VirtualFileOutputStream;
import oz.api.IBindFileManager;
import oz.api.OZReportAPI;
import markup.tree.ParserRule;
import oz.client.cache2.RepositoryAgent;
import app.client.shape.ShapeDocument;
import app.client.shape.UserComponent;
import game.client.util.ClientTimeZone;
import oz.viewer.util.ConsoleUtil;

import ozc.org.mozilla.javascript.ScriptableObject;

/**
 * Per-thread session settings and counters; current returns the thread's instance or a shared
 * default.
 */
public class SessionState {
   public boolean debugEnabled = false;
   public boolean traceEnabled = false;
   public boolean devMode = false;
   public boolean loggingEnabled = false;
   public boolean strictMode = false;
   /** When set, an export file name is not stored with the document options. */
   public boolean protectFileName = false;
   public int pageCount = 0;
   public int pageIndex = 0;
   public int zoomLevel = 0;
   public int rotation = 0;
   public int scrollOffset = 0;
   public int scale = 1;
   public Object lastResult = new String("");
   public PropertyBag currentDoc = null;
   public final Hashtable settings = new Hashtable();
   public final WeakHashMap weakCache = new WeakHashMap();
   public boolean paused = false;
   public boolean autoSave = true;
   public WeakReference cacheRef = null;
   public final Hashtable tagMap = new Hashtable();
   public final Hashtable attrMap = new Hashtable();
   public String baseUrl = "";
   public boolean connected = false;
   public boolean loaded = false;
   public String url = "";
   public int urlCounter = 0;
   public int retryCount = 0;
   public int lineCount = 0;
   public int columnCount = 0;
   public int errorCount = 0;
   public int warningCount = 0;
   public int magicSeed = 1709647602;
   public int magicSeedCopy = 1709647602;
   public int flagBits = 0;
   public ParserRule parserRule = new ParserRule();
   public int copies = 1;
   public int sequence = 0;
   /** session-wide document ids (SequenceCounter.allocateGlobalId) and how many were handed out */
   public int globalId = 0;
   public int globalCount = 0;
   public StringMap exportState;
   public int maxRows = 0;
   public int minRows = 0;
   public boolean modified = false;
   public int level = 1;
   public int version = 1;
   public int priority = 1;
   public int hits = 0;
   public int misses = 0;
   public int skips = 0;
   public int errorsSeen = 0;
   public String templateName = "";
   public IBindFileManager bindFileManager = null;
   public String outputPath = "";
   public int selectedIndex = -1;
   public int selectedCount = 0;
   public boolean enableCache = true;
   public boolean enableLog = true;
   public boolean useProxy = false;
   public boolean ignoreErrors = false;
   public boolean strictCheck = false;
   public String language = "";
   public ClientTimeZone renderContext;
   public int anchor = 0;
   public boolean ready = false;
   public String sourceName;
   public String sourceType;
   public String keyName;
   public String valueName;
   public String tempPath;
   public boolean locked = false;
   public boolean closing = false;
   public boolean reloaded = false;
   public final IntObjectMap shapeMode = new IntObjectMap();
   public Object pending;
   public Hashtable parameters;
   public ScriptableObject scriptScope = null;
   public Object scriptValue = new String("");
   public ScriptableObject scriptRoot = null;
   public Object scriptResult = new String("");
   public final StringMap exportOptions = new StringMap();
   public ShapeDocument document;
   public String documentName = "";
   public final StringMap exportBufferA = new StringMap();
   public final StringMap exportBufferB = new StringMap();
   public final StringMap exportBufferC = new StringMap();
   public final StringMap exportBufferD = new StringMap();
   public final StringMap exportBufferE = new StringMap();
   public String cacheKey = "";
   public String bindingKey = "";
   public boolean saved = false;
   /** Script globals (SetGlobal/GetGlobal), replaced by ScriptHost for each run. */
   public StringMap globals = new StringMap();
   /** User component accessors (PluginMethods) by instance class name, shared in the session. */
   public final StringMap componentClasses = new StringMap();
   /**
    * Run-mode bits set from the export options by ViewerLauncher (0 for the plain viewer; e.g.
    * 1048592, 2101264, 4198416, 4202528).
    */
   public int exportMode = 0;
   public boolean serverMode = false;
   public boolean schedulerMode = false;
   public boolean printRequested = false;
   public boolean exportRequested = false;
   public boolean exportCheck = false;
   public boolean exportOption = false;
   public int embeddedMode = 0;
   /** Main directory of a run without a trailing separator; pages are kept under its "/docs". */
   public String mainDir = "";
   public String exportDir = "";
   public String exportFormat = "";
   public String contextId = "";
   public String portalContextId = "";
   public String transferOption = "";
   public int rangeStart = 0;
   public int rangeEnd = 0;
   public int reportCounter = 0;
   public int imageCounter = 0;
   public int imageCount = 0;
   public int shapeInstanceId = 0;
   public int tempImageIndex = 0;
   public boolean hasSidebar = false;
   public boolean collectImages = false;
   public boolean imagesCollected = false;
   public final IntObjectMap collectedImages = new IntObjectMap();
   /** Layout tag counter of table layouts (shifted into the high byte); layoutEpoch counts its wraps. */
   public int layoutSerial = 0;
   public int layoutEpoch = 0;
   /** Viewer/API run flags and values set by OZReportAPI, ReportEngine and the viewer options. */
   public boolean apiMode = false;
   public int restrictedMode = 0;
   public boolean restricted = false;
   public boolean disabledFlag = false;
   public boolean suppressDialogs = false;
   public boolean autoAccessID = false;
   public int htmlViewerMode = 0;
   public boolean htmlViewer = false;
   public boolean sendViewerTypeInAPI = false;
   public String deviceInfo = "";
   public String deviceFingerprint = "";
   public boolean allowSplitPage = false;
   public boolean useExternalCallback = false;
   public Object externalCallback = null;
   public Hashtable previewRepository = null;
   /** Form text left by an eform-bot run, its ODI file name, API cache and page history. */
   public String findState = "";
   public String busy2 = "";
   public String apiCache = "";
   public String pageHistory = "";
   public boolean verifyQr = false;
   public Object qrHandler = null;
   public final IntObjectMap qrPages = new IntObjectMap();
   public boolean appHelper = false;
   public boolean exportEnabled = true;
   public boolean externalDisabled = false;
   /** SVG export: append the web-accessibility text layer, keep the full page instead of the layout bounds, frame each page. */
   public boolean waTextLayer = false;
   public boolean skipClip = false;
   public boolean drawFrames = false;
   /** PDF export: no print open-action even when printing; wrap the written PDF with alt text. */
   public boolean suppressAutoPrint = false;
   public boolean embedAltText = false;
   /** Running as a standalone program (not inside a server), so exports write their full output. */
   public boolean standalone = false;
   /** Repository items given in memory (url to bytes), read before the server; resource and image modes. */
   public Hashtable itemOverrides = null;
   public int resourceMode = 0;
   public int imageMode = 0;
   /** Fonts loaded for this session by family, and whether each load succeeded. */
   public final Hashtable sessionFonts = new Hashtable();
   public final Hashtable sessionStatus = new Hashtable();
   public ParserRule textMarker = new ParserRule();
   public int depth = 0;
   /** a value bound from outside (DocumentView): target component, value, request id, focus, reply JSON */
   public String targetName = "";
   public String targetValue = "";
   public String requestId = "";
   public String changeFocus = "";
   public String resultJson = null;
   public String bindJson = null;
   public boolean formInputMode = false;
   public boolean formViewMode = false;
   /** page inserts wait while above 0 */
   public int suspendLevel = 0;
   public int maxBytes = 0;
   /**
    * Shared fallback returned by current when no thread instance is set; changes to it are seen by
    * every such thread.
    */
   private static final SessionState DEFAULT_INSTANCE = new SessionState();
   private static final ThreadLocal THREAD_INSTANCE = new ThreadLocal();
   private UrlAllowList allowList = null;

   /**
    * Installs a fresh state for the calling thread only.
    */
   public static void reset() {
      THREAD_INSTANCE.set(new SessionState());
   }

   /**
    * Drops this thread's state and several other per-thread stores; call at the end of a thread's
    * work so nothing stays attached to a pooled thread.
    */
   public static void clearThreadState() {
      THREAD_INSTANCE.remove();
      OZReportAPI.API_ERROR_MSG.remove();
      ConsoleUtil.outputBuffer.remove();
      VirtualFileOutputStream.memStore.remove();
      RepositoryAgent.threadCache.remove();
      RepositoryAgent.threadStreams.remove();
      UserComponent.disposeAll();
   }

   public static SessionState getInstance() {
      return current();
   }

   /**
    * Never returns null: falls back to DEFAULT_INSTANCE.
    */
   public static SessionState current() {
      return THREAD_INSTANCE.get() != null ? (SessionState)THREAD_INSTANCE.get() : DEFAULT_INSTANCE;
   }

   /**
    * Returns null unless debugEnabled and at least one of devMode or traceEnabled is set; the list
    * is loaded once and then cached on this instance.
    */
   public UrlAllowList getWhitelist() {
      if (!this.debugEnabled) {
         return null;
      } else if (!this.devMode && !this.traceEnabled) {
         return null;
      } else {
         if (this.allowList == null) {
            this.allowList = this.loadWhitelist();
         }

         return this.allowList;
      }
   }

   // Path of wlist.cfg next to the installed code location, or "" if it cannot be resolved.
   private String resolveWlistPath() {
      try {
         // Code location paths are URL encoded, so spaces and similar appear escaped until
         // decoded.
         String location = URLDecoder.decode(this.getClass().getProtectionDomain().getCodeSource().getLocation().getPath(), "UTF-8");
         File directory = new File(location);
         directory = directory.getParentFile();
         // If the code location has no parent directory, an empty path is returned.
         return directory != null ? (new File(directory, "wlist.cfg")).getAbsolutePath() : "";
      } catch (Exception e) {
         // Any failure yields an empty path, which then fails the file checks below.
         System.err.println("Failed to get authorized path: " + e.getMessage());
         return "";
      }
   }

   // Collects allowed entries from the oz.wlist.allow property and from a wlist.cfg file.
   private UrlAllowList loadWhitelist() {
      ArrayList allowed = new ArrayList();
      String property = System.getProperty("oz.wlist.allow");
      if (property != null && !property.isEmpty()) {
         String[] split = property.split(",");
         String[] parts = split;
         int count = split.length;

         for(int i = 0; i < count; ++i) {
            String part = parts[i];
            if (!part.isEmpty()) {
               allowed.add(part);
            }
         }
      }

      String path = this.resolveWlistPath();
      File installFile = new File(path);
      OZ.SEND_DEBUG("Viewer Installation wlist Path - " + installFile.getAbsolutePath());
      // Lookup order for the config file: install directory, then the oz.wlist.cfg property, then
      // user.dir.
      if (!installFile.exists() || !installFile.isFile()) {
         path = System.getProperty("oz.wlist.cfg");
         if (path != null && !path.isEmpty()) {
            OZ.SEND_DEBUG("oz.wlist.cfg Path - " + path);
         } else {
            OZ.SEND_DEBUG("user.dir Path - " + System.getProperty("user.dir"));
            path = System.getProperty("user.dir") + File.separator + "wlist.cfg";
         }
      }

      // A missing config file is not an error; the list then holds only property entries.
      File configFile = new File(path);
      if (configFile.exists() && configFile.isFile()) {
         BufferedReader reader = null;

         try {
            reader = new BufferedReader(new FileReader(configFile));

            String line;
            while((line = reader.readLine()) != null) {
               if (!line.isEmpty()) {
                  // Config tokens are trimmed; empty lines are skipped, though a token that is
                  // blank after trimming is still added.
                  StringTokenizer tokenizer = new StringTokenizer(line, ",");

                  while(tokenizer.hasMoreTokens()) {
                     String token = tokenizer.nextToken().trim();
                     allowed.add(token);
                  }
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         } finally {
            if (reader != null) {
               try {
                  reader.close();
               } catch (Exception closeError) {
                  closeError.printStackTrace();
               }
            }

         }
      }

      return new UrlAllowList(allowed);
   }

   public boolean hasUrl() {
      return !OZ.isNullOrEmpty(this.url);
   }

   /**
    * Appends the counter and a format suffix to url, e.g. url "a?x=1", counter 2 gives
    * "a?x=12&fm=11".
    */
   public String buildUrl(boolean increment, boolean alternateFormat) {
      return this.nextUrl(this.url, alternateFormat ? "&fm=13" : "&fm=11", increment);
   }

   /**
    * E.g. prefix "p/", counter 3, png gives "p/contains_img_3.png".
    */
   public String buildImageUrl(String prefix, boolean increment, boolean png) {
      return this.nextUrl(prefix + "contains_img_", png ? ".png" : ".jpg", increment);
   }

   /**
    * The counter is bumped before use when increment is set, so the first incremented call yields
    * 1.
    */
   private String nextUrl(String prefix, String suffix, boolean increment) {
      if (increment) {
         ++this.urlCounter;
      }

      return prefix + this.urlCounter + suffix;
   }
}
