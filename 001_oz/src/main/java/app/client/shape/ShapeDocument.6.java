package app.client.shape;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;
import common.io.StreamException;
import common.io.vfs.VirtualFileInputStream;
import common.io.vfs.VirtualFileOutputStream;
import common.sources.PageLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import app.core.DoubleArray;
import app.core.FloatArray;
import app.core.IntHashMap;
import app.core.IntIterator;
import app.core.IntKeyCursor;
import app.core.IntObjectMap;
import app.core.OZ;
import app.core.ObjectList;
import app.core.SessionState;
import app.core.StringMap;
import app.core.StringRef;
import oz.client.canvas.BaseCanvas;
import oz.client.data.Observer;
import oz.client.data.PropertyValue;
import oz.client.data.SortableDataSet;
import oz.client.shape.barcode.FormatShape;
import game.client.util.UserProfile;
import oz.datamodule.NameValue;
import oz.datamodule.ParamList;
import oz.params.data.BaseProperty;
import oz.script.builtin.ScriptContext;
import oz.util.StringSplitter;
import oz.util.TextBuffer;
import oz.util.json.AttributeMap;
import oz.viewer.error.ReportableException;
import oz.viewer.layout.PageItem;
import oz.viewer.report.ViewerState;
import oz.viewer.document.DocumentView;
import ozc.org.mozilla.javascript.Scriptable;

/** Document shape. This provides a way to combine together multiple pages and
 * is itself a shape.
*/
public class ShapeDocument extends ShapeContext implements Observer {

  public ShapeState settings;

  public int docId;

  public String docKey;

  private ObjectList elements;

  public DataSourceSet controller;

  private ObjectList connectors;

  private ObjectList drawItems;

  private StringMap attributes = new StringMap();

  private StringMap overrides;

  public Object lock = new Object();

  private boolean modified;

  private int mode;

  public DocumentView viewer;

  public StringMap addedValues = new StringMap();

  ScriptContext extraData;

  private ScriptContext pendingReport;

  private Scriptable scope = null;

  private ScriptContext scriptRunner = null;

  private StringMap outputMap = new StringMap();

  private StringMap cache = new StringMap();

  private ObjectList paramDefs;

  public StringMap attributes2 = new StringMap();

  public StringMap bindings2 = new StringMap();

  private String dfData;

  private String currentPath = "";

  private ObjectList components = new ObjectList(FormatShape.class);

  /** Page count override; 0 means the count from the settings */
  private int defaultValue;

  public AttributeMap layout;

  /** Used to map shape ids to index values */
  public IntHashMap indexMap;
 
  /** Timestamp for each element */
  public IntObjectMap longValues = new IntObjectMap();
 
  /** Flags for each element */
  public IntObjectMap flagStore = new IntObjectMap();
 
  public DoubleArray cacheStore = new DoubleArray();
 
  private StringMap cacheByName;

  private StringMap cachedMap;

  private String participants = "";

  private StringMap blockMap = new StringMap();

  private ObjectList nameList = new ObjectList(String.class);

  private int blockIndex;

  private IntObjectMap lookup = new IntObjectMap();

  private boolean locked;

  public String sessionKey;

  private boolean closing;

  public FloatArray bindings = new FloatArray();

  private UserProfile cachedSelector;

  private StringMap cachedFields;

  private int sequence = 0;

  private CellShape findElement(String id) {
    if (OZ.isNullOrEmptyText(id)) {
      return null;
    }
    ObjectList tree = getAllNodes();
    int count = tree.size();
    for (int i = 0; i < count; i++) {
      ShapeComponent o = (ShapeComponent) tree.get(i);
      switch (o.getType()) {
        case 44:
          CellShape ifm = (CellShape) o;
          String fid = ifm.getFieldName();
          if (!OZ.isNullOrEmptyText(fid)) {
            if (fid.equals(id)) {
              return ifm;
            }
          }
          break;
        case 82:
        case 54:
        case 55:
        case 57:
        case 58:
        case 59:
        case 60:
        case 89:
        case 88:
        case 87:
        case 53:
        case 51:
          ifm = (CellShape) o;
          fid = ifm.getFieldName();
          if (OZ.isNullOrEmptyText(fid)) {
            fid = ifm.getName();
          }
          if (!OZ.isNullOrEmptyText(fid)) {
            if (fid.equals(id)) {
              return ifm;
            }
          }
          break;
        case 52:
          ifm = (CellShape) o;
          fid = ifm.getFieldName();
          if (OZ.isNullOrEmptyText(fid)) {
            fid = ifm.getName();
          }
          if (!OZ.isNullOrEmptyText(fid)) {
            if (fid.equals(id)) {
              return ifm;
            }
          }
          // otherwise match by the radio button's group
          RadioButton rb = (RadioButton) o;
          fid = rb.getGroupName();
          ChoiceField gr = rb.getGroup();
          if (gr == null) {
            if (fid.equals(id)) {
              return ifm;
            }
          } else {
            if (gr.getId().equals(id)) {
              return ifm;
            }
          }
          break;
        default:
      }
    }
    return null;
  }

  /** Collects all elements with the given id */
  private void collectNamed(String id, ObjectList e) {
    if (OZ.isNullOrEmptyText(id)) {
      return;
    }
    ObjectList tree = getAllNodes();
    int count = tree.size();
    for (int i = 0; i < count; i++) {
      ShapeComponent o = (ShapeComponent) tree.get(i);
      switch (o.getType()) {
        case 44:
          String fid = ((CellShape) o).getFieldName();
          if (!OZ.isNullOrEmptyText(fid)) {
            if (fid.equals(id)) {
              e.add(o);
            }
          }
          break;
        case 82:
        case 89:
        case 88:
        case 87:
        case 54:
        case 55:
        case 60:
        case 59:
        case 57:
        case 58:
        case 53:
        case 51:
          CellShape ifm = (CellShape) o;
          fid = ifm.getFieldName();
          if (OZ.isNullOrEmptyText(fid)) {
            fid = ifm.getName();
          }
          if (!OZ.isNullOrEmptyText(fid)) {
            if (fid.equals(id)) {
              e.add(ifm);
            }
          }
          break;
        default:
      }
    }

    //internal radio button connectors
    count = connectors.size();
    for (int i = 0; i < count; i++) {
      ChoiceField cn = (ChoiceField) connectors.get(i);
      if (cn.getId().equals(id)) {
        e.add(cn);
      }
    }
  }

  /** Returns creation time of document */
  public long getCreationTime() {
    return settings.getCreationTime();
  }

  /** Returns modification time of document */
  public long getModificationTime() {
    return settings.getModificationTime();
  }

  /** Returns read only mode */
  public boolean isReadOnly() {
    return settings.isReadOnly();
  }

  /** Returns license */
  public String getLicense() {
    return viewer.getContext().getSessionInfo().getLicense();
  }

  /** Returns session id */
  public String getSessionId() {
    return viewer.getContext().getSessionInfo().getSessionId();
  }

  /** Returns creator */
  public String getCreator() {
    return settings.getCreator();
  }

  /** Returns producer */
  public String getProducer() {
    return settings.getProducer();
  }

  /** Merges the script contexts of the other document into this one. */
  public void mergeStyles(ShapeDocument s) {
    if (s.extraData != null) {
      if (extraData == null) {
        extraData = new ScriptContext();
        extraData.init(this);
      }
      extraData.merge(s.extraData, this);
    }
    if (s.pendingReport != null) {
      if (pendingReport == null) {
        pendingReport = new ScriptContext();
        pendingReport.init(this);
      }
      pendingReport.merge(s.pendingReport, this);
    }
  }

  /** Merges two documents. */
  public void mergeDocument(ShapeDocument document, ParamList parameters) throws IOException {
    ParamList parameters2 = getParamDefs();
    ParamList source2 = document.getParamDefs();
    StringMap v2 = document.getFormData();
    // A parameter passed in is taken over only when this document lacks it and the other document
    // defines it. Its value is resolved through the page server, and the form value is copied from
    // the other document.
    if (parameters != null) {
      for (int i1 = 0; i1 < parameters.size(); i1++) {
        StringRef lv = new StringRef("");
        if (!parameters2.lookup(parameters.entryAt(i1).name, lv)) {
          if (source2.lookup(parameters.entryAt(i1).name, lv)) {
            String fk = parameters.entryAt(i1).value;
            fk = (new PageLoader()).getServer().loadServer(fk).resolve(fk);
            parameters2.set(parameters.entryAt(i1).name, fk);     
            // This unboxes directly, so the other document's form data must hold an Integer for
            // every name copied here.
            int n2 = (Integer) v2.get(parameters.entryAt(i1).name);
            getFormData().put(parameters.entryAt(i1).name, n2);
          }
        }
      }
    }
    //append remaining and assign values in document bindings
    int count = source2.size();
    for (int i1 = 0; i1 < count; i1++) {
      StringRef lv = new StringRef("");
      if (!parameters2.lookup(source2.entryAt(i1).name, lv)) {
        NameValue pe = source2.entryAt(i1);
        parameters2.set(pe.name, pe.value);
        int n2 = (Integer) v2.get(pe.name);
        getFormData().put(pe.name, n2);
      }
    }
    int count2 = document.getFormParams().length();
    int count3 = getFormParams().length();
    for (int i1 = 0; i1 < count2; i1++) {
      PropertyValue dp1 = (PropertyValue) document.getFormParams().item(i1);
      boolean ex = false;
      for (int i2 = 0; i2 < count3; i2++) {
        BaseProperty dp = (BaseProperty) getFormParams().item(i2);
        // Keys are compared with ==, so a form parameter counts as present only when the very same
        // key object is found. New ones are added as copies.
        if (dp1.getKey() == dp.getKey()) {
          ex = true;
        }
      }
      if (!ex) {
        PropertyValue value = new PropertyValue(dp1);
        getFormParams().add(value);
      }
    }
  }

  public void mergeEntries(ShapeDocument source) {
    int count2 = source.components.count();
    int count = components.count();
    // The loop walks backwards so that removeAt(i) does not shift the entries that have not been
    // visited yet. Shapes whose name already exists here stay in the source, and the moved shapes
    // are not compared with one another, because count is fixed before the loop. mergeLinks and
    // mergeLabels work the same way.
    for (int i = count2 - 1; i >= 0; i--) {
      FormatShape cs = (FormatShape) source.components.item(i);
      String k = cs.getName();
      boolean ex = false;
      for (int i2 = 0; i2 < count; i2++) {
        FormatShape cs2 = (FormatShape) components.item(i2);
        String k2 = cs2.getName();
        if (k2.equals(k)) {
          ex = true;
          break;
        }
      }
      if (!ex) {
        source.components.removeAt(i);
        cs.setDocument(this);
        cs.attach(this);
        addFormatShape(cs);
      }
    }
  }

  public void mergeLinks(ShapeDocument source) {
    int count2 = source.connectors.count();
    int count = connectors.count();
    for (int i = count2 - 1; i >= 0; i--) {
      ChoiceField cs = (ChoiceField) source.connectors.item(i);
      String k = cs.getName();
      boolean ex = false;
      for (int i2 = 0; i2 < count; i2++) {
        ChoiceField cs2 = (ChoiceField) connectors.item(i2);
        String k2 = cs2.getName();
        if (k2.equals(k)) {
          ex = true;
          break;
        }
      }
      if (!ex) {
        source.connectors.removeAt(i);
        cs.setDocument(this);
        cs.attach(this);
        connectors.add(cs);
      }
    }
  }

  public void mergeLabels(ShapeDocument source) {
    int count2 = source.drawItems.size();
    int count = drawItems.size();
    for (int i = count2 - 1; i >= 0; i--) {
      DataSourceHandle dl = (DataSourceHandle) source.drawItems.get(i);
      String k = dl.getName();
      boolean ex = false;
      for (int i2 = 0; i2 < count; i2++) {
        DataSourceHandle dl2 = (DataSourceHandle) drawItems.get(i2);
        String k2 = dl2.getName();
        if (k2.equals(k)) {
          ex = true;
          break;
        }
      }
      if (!ex) {
        source.drawItems.remove(i);
        dl.setDocument(this);
        dl.attach(this);
        drawItems.add(dl);
      }
    }
  }

  public void mergeAttributes(ShapeDocument source) {
    int count2 = source.getOutputMapEntries().size();
    int count = getOutputMapEntries().size();
    // This adds only names missing from this document and never overwrites an existing value. The
    // source is left unchanged.
    for (int i = count2 - 1; i >= 0; i--) {
      NameValue dl = source.getOutputMapEntries().entryAt(i);
      String k = dl.name;
      boolean ex = false;
      for (int i2 = 0; i2 < count; i2++) {
        NameValue dl2 = getOutputMapEntries().entryAt(i2);
        String k2 = dl2.name;
        if (k2.equals(k)) {
          ex = true;
          break;
        }
      }
      if (!ex) {
        getOutputMapEntries().set(dl.name, dl.value);
      }
    }
  }

  public void mergeValues(ShapeDocument s2) {
    // Unlike the other merges, putAll lets the values from s2 replace existing keys.
    outputMap.putAll(s2.outputMap);
    cache.putAll(s2.cache);
  }

  /** Returns the value page count, not taking into account page limits */
  public int getPageCountRaw() {
    return settings.getPageCount();
  }

  /** Returns page count. */
  public int getPageCount() {
    // A value of 0 means no override has been set, so the count comes from the settings.
    // getCachedPageCount returns the raw override, which can be 0.
    if (defaultValue == 0) {
      return settings.getPageCount();
    }
    return defaultValue;
  }

  /** Returns cached page count */
  public int getCachedPageCount() {
    return defaultValue;
  }

  /** Sets page count. */
  public void setPageCount(int n) {
    defaultValue = n;
  }

  public boolean isPaginated() {
    return settings.isPaginated();
  }
   
  /** Writes the page shapes as JSON */
  public void writeShapesJson(TextBuffer out) {
    ObjectList doc = getTree();
    for (int i = 0; i < doc.size(); i++) {
      ShapeLayout e = (ShapeLayout) doc.get(i);
      if (i > 0) {
        out.append(",");
      }
      out.append("{");

      out.append("\"n\":");
      out.append(AttributeMap.escape(e.getName()));

      if (e.getType() == 300) {
        out.append(",\"pdf_u\":");
        // When the output is PDF, the page URL is written as an empty string.
        if (SessionState.getInstance().outputFormat.equals("pdf")) {
          out.append("\"\"");
        } else {
          String k = getResources().getString(((PdfPageShape) e).getUrl(), "");
          // data URLs are written as they are, anything else is escaped
          if (k.length() <= 5 || !OZ.safeSubstring(k, 0, 5).toLowerCase().equals("data:")) {
            out.append(AttributeMap.escape(k));
          } else {
            out.appendChar('\"');
            out.append(k);
            out.appendChar('\"');
          }
        }
        out.append(",\"pdf_p\":");
        out.append(AttributeMap.escape(((PdfPageShape) e).getPath()));
        out.append(",\"pdf_a\":");
        out.appendInt(((PdfPageShape) e).getAngle());
        out.append(",\"t_arr\":[");
        int tv = e.getItemCount();
        for (int i1 = 0; i1 < tv; i1++) {
          PageItem t = e.getItem(i1);
          if (i1 > 0) {
            out.append(",");
          }
          out.append("{");
          t.writeJson(out);
          out.append("}");
        }
        out.append("]");
      } else {
        out.append(",\"report_a\":");
        out.appendInt(e.getAngle());
        out.append(",");
        // Pages that are not of type 300 write only their first item, so they must hold at least
        // one.
        e.getItem(0).writeJson(out);
      }
      out.append("}");
    }
  }

  public void saveToFile() {
    CJDataOutputStream dos = null;
    try {
      String root = SessionState.getInstance().workDir;
      root += "/docs/" + getTimeout();
      dos = new CJDataOutputStream(new BufferedOutputStream(new GZIPOutputStream(new VirtualFileOutputStream(
        root + "/doc_init_" + docId + ".data"))));
      int cv = 1016;
      dos.writeInt(cv);
      writeBody(dos, cv);
    } catch (Throwable e) {
      throw new StreamException(e);
    } finally {
      try {
        if (dos != null) {
          dos.close();
        }
      } catch (Throwable e) {
      }
    }
  }

  public static ShapeDocument load(ShapeState settings) {
    CJDataInputStream dis = null;
    try {
      String root = SessionState.getInstance().workDir;
      root += "/docs/" + settings.getOwner().getKey();
      // The file index is the number of children already loaded, and the new document is created
      // with that same count as its id. This means files are expected in the order 0, 1, 2 and so
      // on, matching the "doc_init_" + docId name used by saveToFile.
      dis = new CJDataInputStream(new BufferedInputStream(new GZIPInputStream(new VirtualFileInputStream(
        root + "/doc_init_" +
        settings.children.count() + ".data"))));
      int cv = dis.readInt();  
      ShapeDocument doc = new ShapeDocument(settings.getOwner(), settings, "", settings.children.count());
      settings.children.add(doc);
      doc.readBody(dis, cv);
      return doc;
    } catch (Error e) {
      throw e;
    } catch (Throwable e) {
      throw new ReportableException(e);
    } finally {
      try {
        if (dis != null) {
          dis.close();
        }
      } catch (Throwable e) {
      }
    }
  }

  public void writeBody(CJDataOutputStream out, int cv) throws IOException {
    out.writeUTF2(docKey);

    out.writeInt(layouts.size());
    for (int i = 0; i < layouts.size(); i++) {
      ShapeLayout d = (ShapeLayout) layouts.get(i);
      writeElement(out, cv, d);
    }
    out.writeInt(getLayoutSettings().getFlags());
    out.writeUTF2(participants);
    out.writeInt(blockIndex);

    out.writeUTF2(getViewer().getTempView(docKey));
    ObjectList tv = getViewer().getTempViews(docKey);
    out.writeInt(tv.size());
    for (int i = 0; i < tv.size(); i++) {
      String n = (String) tv.get(i);
      out.writeUTF2(n);
    }
  }

  public void writeElement(CJDataOutputStream dos, int cv,
      ShapeLayout e) throws IOException {
    dos.writeInt(e.getType());
    dos.writeUTF2(e.getName());
    int count = e.getItemCount();
    dos.writeInt(count);
    dos.writeInt(e.getAngle());
    dos.writeInt(e.getOrder());
    if (e.getType() == 300) {
      dos.writeUTF2(((PdfPageShape) e).getUrl());
      dos.writeUTF2(((PdfPageShape) e).getPath());
    }
    for (int i1 = 0; i1 < count; i1++) {
      PageItem l1 = e.getItem(i1);
      l1.write(dos, cv);
    }
  }

  /**
   * Fields are read in exactly the order writeElement writes them: type, name, item count, angle,
   * order, then for type 300 the url and path, then the items. Before version 1002 only the items
   * are present, and the shape defaults to type 100 with one item; before 1008 angle and order
   * stay -1.
   */
  public ShapeLayout readElement(CJDataInputStream dis, int cv)
    throws IOException {
    int n2 = 100;
    int n3 = 1;
    String id = "";
    int ph = -1;
    int pw = -1;
    if (cv >= 1002) {
      n2 = dis.readInt();      
      id = dis.readUTF2();
      n3 = dis.readInt();      
      if (cv >= 1008) {
        ph = dis.readInt();
        pw = dis.readInt();
      }
    }
    ShapeLayout p = null;
    if (n2 == 300) {
      p = new PdfPageShape(this);
      p.setName(id);
      ((PdfPageShape) p).setUrl(dis.readUTF2());
      ((PdfPageShape) p).setPath(dis.readUTF2());
      for (int i2 = 0; i2 < n3; i2++) {
        PageItem i = PageItem.read(this, dis, cv);
        ((PdfPageShape) p).appendItem(i);
      }     
    } else {
      p = new ShapeLayout(this);
      p.setName(id);
      for (int i2 = 0; i2 < n3; i2++) {
        PageItem i = PageItem.read(this, dis, cv);
        p.addItem(i, i.getStart(), i.getEnd());
      }
    }
    p.setAngle(ph);
    p.setOrder(pw);
    return p;
  }

  /** Reads body */
  public void readBody(CJDataInputStream dis, int cv) throws IOException {
    // Versions before 1016 did not store docKey, so it is rebuilt from docId. When docId is 0 or
    // less, the existing key is kept.
    if (cv >= 1016) {
      docKey = dis.readUTF2();
    } else if (docId > 0) {
      docKey = "" + docId;
    }

    layouts.clear();
    int e = dis.readInt();
    for (int i = 0; i < e; i++) {
      layouts.append(readElement(dis, cv));
    }
    // From here on, the reads must mirror writeBody exactly: flags, participants, blockIndex, the
    // temp view and then the list of temp views. The name map and the screen map are rebuilt as
    // soon as their data is in.
    getLayoutSettings().setFlags(dis.readInt());
    participants = dis.readUTF2();
    loadNames();
 
    blockIndex = dis.readInt();
    rebuildScreenMap();

    getViewer().setTempView(docKey, dis.readUTF2());
    ObjectList tv2 = getViewer().getTempViews(docKey);
    int count = dis.readInt();
    tv2.clear();
    for (int i = 0; i < count; i++) {
      String v2 = dis.readUTF2();
      tv2.add(v2);
    }
  }

  /** Returns the first page */
  public PageItem getFirstPage() {
    ShapeLayout e = (ShapeLayout) layouts.get(0);
    return e.getItem(0);
  }

  public BaseCanvas getState() {
    return settings.getState();
  }

  public void setState(BaseCanvas ds) {
    settings.setState(ds);
  }

  public boolean isLocked() {
    return settings.isLocked();
  }

  /** Returns index id of shape */
  public int getIndexOf(ShapeComponent ss) {
    if (indexMap == null) {
      return -1;
    }
    if (indexMap.containsKey(ss.getShapeId())) {
      return indexMap.get(ss.getShapeId());
    }
    return -1;
  }

  /** Sets index id of shape */
  public void setIndexOf(ShapeComponent ss, int index) {
    if (indexMap == null) {
      return;
    }
    indexMap.put(ss.getShapeId(), index);
  }

  public long getTimestamp(ShapeComponent ve) {
    if (longValues.containsKey(ve.getShapeId())) {
      return (Long) longValues.get(ve.getShapeId());
    }
    return 0;
  }

  /** Returns revision */
  public int getRevisionOf(ShapeComponent ss) {
    if (flagStore.containsKey(ss.getShapeId())) {
      return (Integer) flagStore.get(ss.getShapeId());
    }
    return 0;
  }

  public void recordTimes(ShapeComponent cid, long ts, int sid) {
    if (ts != 0) {
      longValues.put(cid.getShapeId(), ts);
      flagStore.put(cid.getShapeId(), sid);
    }
  }

  /** Records the current time and ordinal against a given shape */
  public void recordRevision(ShapeComponent cid, int orn) {
    // The revision packs two 16-bit halves: the session for the ordinal in the high half and the
    // ordinal in the low half. For example, session 3 and ordinal 7 give 0x00030007, which is
    // 196615. Values above 0xFFFF are cut to their low 16 bits.
    recordTimes(cid, System.currentTimeMillis(), (getSessionFor(orn) & 0xFFFF) << 16 | (orn & 0xFFFF));
  }

  public UserProfile getPager() {
    if (cachedSelector == null) {
      ViewerState rs = new ViewerState();
      rs.init(getViewer().getContext().getEntry(docKey), this,
        getCreationTime(), getLastPageNumber());
      cachedSelector = new UserProfile(rs);
    }
    return cachedSelector;
  }

  public String getSourceName() {
    return viewer.getContext().getSessionInfo().getSourceName();
  }

  public double getZoom() {
    return viewer.getContext().getSessionInfo().getZoom();
  }

  public double getRotation() {
    return viewer.getContext().getSessionInfo().getRotation();
  }

  public int getLastPageNumber() {
    // With no viewer the last page is 1. A fixed page count in the profile takes precedence over
    // everything else. Otherwise the page of the last pager is used, plus 1 when the profile
    // counts the next page.
    if (viewer == null) {
      return 1;
    } else {
      if (viewer.getContext().getProfile().getFixedPageCount() > 0) {
        return viewer.getContext().getProfile().getFixedPageCount();
      }
    }
    ObjectList l1 = viewer.getPagers(docKey);
    if (l1.count() == 0) {
      return 1;
    } else {
      int pd = ((UserProfile) l1.item(l1.count() - 1)).page;
      if (viewer.getContext().getProfile().countsNextPage()) {
        pd++;
      }
      return pd;
    }
  }

  public int getPendingPages() {
    if (viewer == null) {
      return 0;
    }
    if (viewer.getContext().getProfile().isPending(false)) {
      return viewer.getPagers(docKey).count() + 1;
    }
    return 0;
  }

  public boolean canViewPage(int index) {
    if (viewer == null) {
      return true;
    }
    // Page 0, no pagers, or an index beyond the pager list are always viewable. Otherwise the
    // access mode decides, with an empty mode treated as "milestone", and an unknown mode refuses
    // access.
    if (index == 0) {
      return true;
    }
    ObjectList l1 = viewer.getPagers(docKey);
    if (l1.count() == 0) {
      return true;
    }
    if (l1.count() < index) {
      return true;
    }
    UserProfile s1 = getPager();
    UserProfile s2 = (UserProfile) l1.item(index - 1);
    String cm = viewer.getContext().getProfile().getPageAccessMode();
    if (OZ.isNullOrEmptyText(cm) || cm.equals("milestone")) {
      return s2.page == s1.page;
    } else if (cm.equals("user")) {
       return (s2.userName.equals(s1.userName) &&
       s2.userId.equals(s1.userId));
    } else if (cm.equals("user_name")) {
      return s2.userName.equals(s1.userName);
    } else if (cm.equals("user_id")) {
      return s2.userId.equals(s1.userId);
    }
    return false;
  }

  public boolean isDetached() {
    if (viewer == null) {
      return true;
    }
    return viewer.getStatus().detached;
  }

  public void setOverrideValues(StringMap mv) {
    cachedFields = mv;
  }

  public void fillOverrides(StringMap mv) {
    if (cachedFields != null) {
      // Overrides set through setOverrideValues take precedence. Without them, each
      // comma-separated field name is trimmed and looked up in row 0 of the data set; unknown
      // columns and lookup errors are skipped.
      for (String key : (Set<String>) cachedFields.keySet()) {
        mv.put(key, (String) cachedFields.get(key));
      }
    } else {
      String k = viewer.getContext().getProfile().getOverrideFields();
      String[] flds = StringSplitter.split(",", k);
      if (flds.length > 0) {
        SortableDataSet ps = getDataSet();
        for (int i2 = 0; i2 < flds.length; i2++) {
          k = flds[i2];
          if (!OZ.isNullOrEmptyText(k)) {
            k = OZ.trim2(k);            
            if (!OZ.isNullOrEmptyText(k)) {
              try {
                int i1 = ps.findColumn(k);
                if (i1 >= 0) {
                  mv.put(k, ps.getValue(0, i1));
                }
              } catch (Exception e) {}
            }
          }
        }
      }
    }
  }

  public void readState(CJDataInputStream dis, int cv)
    throws IOException {
    boolean iim = dis.readBoolean();
    if (iim) {
      indexMap = new IntHashMap();
      int n = dis.readInt();
      if (n > 0) {
        for (int i = 0; i < n; i++) {
          int key = dis.readInt();
          int value = dis.readInt();
          indexMap.put(key, value);
        }
      }
    }
    int e = dis.readInt();
    elements.clear();
    for (int i = 0; i < e; i++) {
      ElementState es = new ElementState(dis, cv);
      elements.add(es);
    }
    longValues.clear();
    flagStore.clear();
    // Before version 1002 there are no timestamps, and before 1004 there is no revision per entry.
    // The maps were cleared above, so older data leaves both of them empty.
    if (cv >= 1002) {
      int t = dis.readInt();
      if (t > 0) {
        for (int i = 0; i < t; i++) {
          int cid = dis.readInt();
          long ts = dis.readLong();
          if (cv >= 1004) {
            int rev = dis.readInt();
            flagStore.put(cid, rev);
          }
          longValues.put(cid, ts);
        }
      }
    }
    if (cv >= 1008) {
      sessionKey = dis.readUTF2();
    }
  }

  public void writeState(CJDataOutputStream out, int cv)
    throws IOException {
    // A leading flag records whether indexMap exists, so that readState can tell a null map apart
    // from an empty one. When it is null, getIndexOf returns -1 for every shape.
    if (indexMap != null) {
      out.writeBoolean(true);
      IntIterator i2 = indexMap.keys().iterator();
      out.writeInt(indexMap.size());
      while (i2.hasNext()) {
        int k = i2.next();
        int v = indexMap.get(k);
        out.writeInt(k);
        out.writeInt(v);
      }
    } else {
      out.writeBoolean(false);
    }
    out.writeInt(elements.size());
    for (int i = 0; i < elements.size(); i++) {
      ElementState es = (ElementState) elements.get(i);
      es.write(out, cv);
    }
    // Each entry is written as the shape id, the timestamp and the revision, with 0 written when
    // no revision is recorded. This must stay in step with readState, which reads the revision
    // only from version 1004.
    IntKeyCursor i2 = longValues.keys().iterator();
    out.writeInt(longValues.size());
    while (i2.hasNext()) {
      int k1 = i2.nextKey();
      long v1 = (Long) longValues.get(k1);
      out.writeInt(k1);
      out.writeLong(v1);
      if (flagStore.containsKey(k1)) {
        out.writeInt((Integer) flagStore.get(k1));
      } else {
        out.writeInt(0);
      }
    }
    out.writeUTF2(sessionKey);
  }
}
