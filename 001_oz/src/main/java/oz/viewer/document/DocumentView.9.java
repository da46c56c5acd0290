package oz.viewer.document;

import java.io.IOException;

import app.core.IntList;
import app.core.IntRef;
import app.core.OZ;
import app.core.ObjectList;
import app.core.SessionState;
import app.core.StringMap;
import oz.client.Dimensions;
import oz.client.Point2;
import oz.client.cache.EntryManager;
import app.client.shape.AttachedTextShape;
import app.client.shape.CheckBox;
import app.client.shape.ChoiceShape;
import app.client.shape.ComboBoxShape;
import app.client.shape.DateField;
import app.client.shape.NumericUpDownShape;
import app.client.shape.RadioButton;
import app.client.shape.RadioButtonGroup;
import app.client.shape.ReportPage;
import app.client.shape.ShapeComponent;
import app.client.shape.ShapeControl;
import app.client.shape.ShapeDocument;
import app.client.shape.ShapeLayout;
import app.client.shape.ShapeState;
import app.client.shape.ShapeTypes;
import app.client.shape.TextFieldShape;
import game.client.util.PdfDocumentCache;
import oz.util.Tokenizer;
import oz.cache.shared.OzpArchive;
import oz.util.json.JsonFormat;
import app.media.meta.MediaSet;
import app.media.meta.PageSizes;
import oz.viewer.control.PageView;
import oz.viewer.controller.ReportController;
import oz.viewer.layout.PageLayout;
import oz.viewer.layout.PageManager;
import oz.viewer.layout.PageModel;
import oz.viewer.report.ReportDocument;
import oz.viewer.settings2.ProjectSettings;
import oz.viewer.settings2.ReportSettings;
import oz.viewer.settings2.ViewerContext;
import app.ozd.ReportData;
import app.ozd.ReportError;

public class DocumentView
{
  private ShapeState document;
  private ViewerContext context;
  public ReportController viewer;
  public StringMap attributes2 = new StringMap();
  private double scale2;
  private boolean dirty2;
  private PageManager renderer;
  public Point2 pageTransform = new Point2();
  public boolean dirty3;
  public Object payload;
  public Object context2;
  public StringMap bindingMap;
  public StringMap enabledMap;
  private long timestamp;
  public StringMap attributes3 = new StringMap();
  public StringMap imageBytes = new StringMap();
  public boolean changed;
  public StringMap booleanValues = new StringMap();
  private PdfDocumentCache attributeList;
  private String docName;
  private String author;
  private String locale;
  public int activePage;
  public StringMap attributeSets = new StringMap();
  private StringMap attributeLists;
  public boolean focused = false;
  public boolean closed = false;
  public String author2 = "";
  public String comment = "";
  public String keywords = "";
  private long startTime;
  public OzpArchive annotations;
  public String header = "";

  // Builds the JSON description of an input control; groups already listed in described yield "".
  private static String describeControl(ShapeComponent component, StringMap described)
  {
    // Read once here so every enabled and required flag in the JSON is judged against the same
    // view state.
    int viewState = component.ownerDocument.getViewState();
    switch (component.getShapeType())
    {
      case 44:
        break;
      case 81:
        return describeRadioGroup((RadioButtonGroup)component, described);
      default:
        if (ShapeTypes.isInputControl(component.getShapeType()))
        {
          ShapeControl control = (ShapeControl)component;
          String id = control.getFormId();
          if (OZ.isNullOrEmptyText(id))
          {
            id = component.getName();
          }
          String type = "";
          String value = ((ShapeControl)component).getValue();
          StringBuffer properties = new StringBuffer();
          switch (component.getShapeType())
          {
            case 52:
            {
              String groupType = "RadioButtonGroup";
              RadioButtonGroup group = ((RadioButton)control).getGroup();
              // A radio button with no group has nothing to describe on its own and yields "".
              if (group == null)
              {
                return "";
              }
              String groupName = group.getGroupName();
              if (OZ.isNullOrEmptyText(groupName))
              {
                groupName = group.getName();
              }
              // A group is described once: the first member reached emits the whole group, later
              // members of a group already listed in described yield "" so the same group does not
              // appear twice.
              if (described.containsKey(groupName))
              {
                return "";
              }
              return describeRadioGroup(group, described);
            }
            case 53:
            {
              type = "CheckBox";
              // A check box reports "true" or "false" as its value whatever getValue returned; the
              // check and uncheck values travel separately as properties.
              if (((CheckBox)component).isChecked())
              {
                value = "true";
              }
              else
              {
                value = "false";
              }
              properties.append("{\"name\" : \"CheckValue\", \"value\": ");
              properties.append(JsonFormat.quote(((CheckBox)component).getCheckValue()));
              properties.append("}, ");
              properties.append("{\"name\" : \"UnCheckValue\", \"value\": ");
              properties.append(JsonFormat.quote(((CheckBox)component).getUncheckValue()));
              properties.append("}");
              break;
            }
            case 54:
            {
              type = "TextBox";
              properties.append("{\"name\" : \"MaxLength\", \"value\": ");
              properties.append(((TextFieldShape)component).getMaxLength());
              properties.append("} ");
              break;
            }
            case 55:
            case 87:
            {
              type = "ComboBox";
              // MultiSelect is written as a quoted string, so readers get "true" or "false" rather
              // than a JSON boolean; choice shapes (87) always report "false".
              properties.append("{\"name\" : \"MultiSelect\", \"value\": \"");
              if (component.getShapeType() == 55)
              {
                properties.append(((ComboBoxShape)component).isMultiSelect());
              }
              else
              {
                properties.append("false");
              }
              properties.append("\"}, ");
              properties.append("{\"name\" : \"Items\", \"value\": ");
              StringBuffer items = new StringBuffer();
              items.append(" {\"list\" : [ ");
              Tokenizer tokenizer = null;
              if (component.getShapeType() == 55)
              {
                tokenizer = new Tokenizer(((ComboBoxShape)component).getItems());
              }
              else if (component.getShapeType() == 87)
              {
                tokenizer = new Tokenizer(((ChoiceShape)component).getItems());
              }
              // Items are comma separated and trimmed, so "Red, Green" gives the texts "Red" and
              // "Green".
              tokenizer.setTrimming(true);
              tokenizer.setDelimiter(",");
              int count = 0;
              // A tokenizer failure ends the list early; items read before it are kept and the
              // list is still closed.
              try
              {
                ObjectList row = new ObjectList(String.class);
                while (true)
                {
                  row.setSize(0);
                  if (!tokenizer.readRow(row))
                  {
                    break;
                  }
                  int columns = row.size();
                  // Rows with two columns hold text and value, rows with one use the text as value
                  if (columns > 1)
                  {
                    String itemValue = (String)row.get(1);
                    if (!OZ.isNullOrEmptyText((String)row.get(0)))
                    {
                      // The separator goes before every item except the first counted one, so rows
                      // with empty text leave no stray commas.
                      if (count > 0)
                      {
                        items.append(", ");
                      }
                      items.append(" {\"text\":");
                      items.append(JsonFormat.quote((String)row.get(0)));
                      items.append(", ");
                      items.append("\"value\" : ");
                      items.append(JsonFormat.quote(itemValue));
                      items.append("}");
                      count++;
                    }
                    continue;
                  }
                  if (columns > 0)
                  {
                    String text = (String)row.get(0);
                    if (!OZ.isNullOrEmptyText(text))
                    {
                      if (count > 0)
                      {
                        items.append(", ");
                      }
                      items.append(" {\"text\":");
                      items.append(JsonFormat.quote(text));
                      items.append(", ");
                      items.append("\"value\" : ");
                      items.append(JsonFormat.quote(text));
                      items.append("}");
                      count++;
                    }
                  }
                }
              }
              catch (Exception ignored)
              {
              }
              items.append("] }");
              // The item list is itself quoted, so Items carries a JSON string holding the list
              // rather than a nested object.
              properties.append(JsonFormat.quote(items.toString()));
              properties.append("}");
              break;
            }
            case 57:
              type = "SignPad";
              break;
            case 59:
            {
              type = "DateTimePicker";
              DateField picker = (DateField)component;
              value = picker.getText();
              // An empty date text is kept as ""; otherwise the value becomes the parsed date in
              // epoch milliseconds, for example "1970-01-02" in UTC gives "86400000".
              if (!value.equals(""))
              {
                value = Long.toString(picker.parseDate(value).getTime());
              }
              properties.append("{\"name\" : \"Pattern\", \"value\": ");
              properties.append(JsonFormat.quote(((DateField)component).getPattern()));
              properties.append("}, ");
              properties.append("{\"name\" : \"MinDate\", \"value\": ");
              properties.append(JsonFormat.quote(((DateField)component).getMinDate()));
              properties.append("}, ");
              properties.append("{\"name\" : \"MaxDate\", \"value\": ");
              properties.append(JsonFormat.quote(((DateField)component).getMaxDate()));
              properties.append("}");
              break;
            }
            case 60:
            {
              type = "NumericUpDown";
              properties.append("{\"name\" : \"MaxVal\", \"value\": ");
              properties.append(((NumericUpDownShape)component).getMaxValue());
              properties.append("}, ");
              properties.append("{\"name\" : \"MinVal\", \"value\": ");
              properties.append(((NumericUpDownShape)component).getMinValue());
              properties.append("}, ");
              properties.append("{\"name\" : \"Increment\", \"value\": ");
              properties.append(((NumericUpDownShape)component).getIncrement());
              properties.append("}");
              break;
            }
            default:
              break;
          }
          String prev = control.getPrevious();
          String next = control.getNext();
          StringBuffer json = new StringBuffer();
          json.append("{");
          json.append("\"id\" : ");
          json.append(JsonFormat.quote(id));
          json.append(", ");
          json.append("\"enabled\" : \"");
          // A control counts as enabled only when its form is not read only and the control itself
          // is enabled for the current view state.
          json.append(!control.form.isReadOnly() && control.isEnabled(viewState));
          json.append("\", ");
          json.append("\"value\" : ");
          json.append(JsonFormat.quote(value));
          json.append(", ");
          // Blank neighbours are written as JSON null so readers can tell the end of the tab order
          // from an empty id.
          if (OZ.isBlank(prev))
          {
            json.append("\"prev\" : null, ");
          }
          else
          {
            json.append("\"prev\" : ");
            json.append(JsonFormat.quote(prev));
            json.append(", ");
          }
          if (OZ.isBlank(next))
          {
            json.append("\"next\" : null, ");
          }
          else
          {
            json.append("\"next\" : ");
            json.append(JsonFormat.quote(next));
            json.append(", ");
          }
          json.append("\"type\" : \"");
          json.append(type);
          json.append("\", ");
          json.append("\"allowEmpty\" : \"");
          json.append(control.isAllowEmpty());
          json.append("\", ");
          json.append("\"required\" : \"");
          json.append(control.isRequired(viewState));
          json.append("\", ");
          json.append("\"meaningCode\" : \"");
          json.append(control.getMeaningCode());
          json.append("\", ");
          json.append("\"properties\" : [");
          json.append(properties.toString());
          json.append("]");
          json.append("}");
          return json.toString();
        }
        break;
    }
    return "";
  }

  /**
   * Gives every layout of every child document one fresh entry in each per-layout list: zero
   * dimensions, scale 1.0 and false; the three lists stay the same length as the layouts.
   */
  public void resetShapes()
  {
    scale2 = 1.0;
    for (int i = 0; i < document.children.size(); ++i)
    {
      ShapeDocument doc = (ShapeDocument)document.children.elementAt(i);
      doc.clientList.clear();
      doc.cacheStore.clear();
      doc.scriptContext.clear();
      for (int j = 0; j < doc.getLayouts().length(); ++j)
      {
        doc.clientList.add(new Dimensions(0.0, 0.0));
        doc.cacheStore.add(1.0);
        doc.scriptContext.add(false);
      }
    }
    changed = false;
    dirty2 = false;
  }

  public void addPage(AttachedTextShape attachedShape)
  {
    // Nothing is inserted while the session is suspended, while a modal child is open, or once the
    // document is ready.
    if (SessionState.current().suspendLevel != 0)
      return;
    if (document == null 
    || document.hasModalChild() 
    || document.isReady())
      return;
    if (attachedShape == null || attachedShape.getShapeType() != 89)
      return;
    // Only a type 89 shape whose link clears goes on; otherwise the pages are left as they are.
    if (!attachedShape.clearLink())
      return;
    ObjectList shapes = new ObjectList(ShapeLayout.class);
    ObjectList field = new ObjectList(ObjectList.class);
    PageView pageView = getViewControl();
    MediaSet mediaSet = AttachedTextShape.createMediaSet(attachedShape, attachedShape.getMediaSource());
    renderer.collectAttachments(shapes, field, attachedShape, mediaSet);
    // Insertion sits between beginInsert and endInsert so the view sees the whole change as one
    // step.
    pageView.beginInsert(attachedShape);
    insertPages(attachedShape, shapes, field, mediaSet);
    pageView.endInsert(attachedShape);
  }
  
  private void insertPages(AttachedTextShape attachedShape, ObjectList second, ObjectList field2, MediaSet mediaSet)
  {
    int attachmentCode = attachedShape.getAttachmentCode();
    IntRef ref1 = new IntRef(-1);
    IntRef ref2 = new IntRef(-1);
    // Old layouts and page groups for this attachment are removed first; index and ref2 give the
    // layout slot and child document they were taken from, ref1 the page group slot, each -1 when
    // nothing matched.
    int index = removeShapeByCode(attachmentCode, ref1, ref2);
    int count = second.size();
    if (count > 0)
    {
      // With nothing removed, the new layouts go before the first layout whose attached shape is
      // listed at or after this attachment in document order.
      if (index < 0)
      {
        // Find the first layout whose attached shape comes at or after this one
        final ObjectList list = new ObjectList(AttachedTextShape.class);
        int min = -1;
        for (int i = 0; i < document.children.size(); ++i)
        {
          ObjectList nodes = ((ShapeDocument)document.children.elementAt(i)).getAllNodes();
          for (int j = 0, b = nodes.length(); j < b; ++j)
          {
            ShapeComponent shape = (ShapeComponent)nodes.elementAt(j);
            if (shape.getShapeType() == 89)
            {
              if (min < 0 && ((AttachedTextShape)shape).getAttachmentCode() == attachmentCode)
                min = list.size();
              list.add((AttachedTextShape)shape);
            }
          }
        }
        // An attachment code not found among the nodes leaves the pages untouched.
        if (min < 0)
          return;
        final int total = list.length();
        for (int i = 0; i < document.children.size(); ++i)
        {
          ObjectList layouts = ((ShapeDocument)document.children.elementAt(i)).getLayouts();
          for (int j = 0, b = layouts.length(); j < b; ++j)
          {
            ShapeLayout layout = (ShapeLayout)layouts.elementAt(j);
            int code = layout.getAttachedShapeCode();
            if (code != -1)
            {
              int position = -1;
              for (int k = 0; k < total; ++k)
              {
                AttachedTextShape candidate = (AttachedTextShape)list.elementAt(k);
                if (code == candidate.getAttachmentCode())
                {
                  position = k;
                  break;
                }
              }
              if (min <= position)
              {
                index = j;
                ref2.value = i;
                break;
              }
            }
          }
        }
      }
      // An index past the end of that child's layouts falls back to appending.
      if (index < 0 || ((ShapeDocument)document.children.elementAt(ref2.value)).getLayouts().length() <= index)
      {
        for (int i = 0, b = count; i < b; ++i)
        {
          ShapeLayout layout = (ShapeLayout)second.get(i);
          layout.document.getLayouts().append(layout);
        }
      }
      else
      {
        // Inserting from last to first at the same index keeps the new layouts in their original
        // order.
        for (int i = count - 1; i >= 0; --i)
        {
          ShapeLayout layout = (ShapeLayout)second.get(i);
          layout.document.getLayouts().insertAt(index, layout);
        }
      }
      // Shapes are closed and per-layout state rebuilt because the layout lists just changed
      // length.
      document.closeAll();
      resetShapes();
      PageModel pageModel = getPageView(true);
      int pages = getRenderMode2();
      if (pageModel.isMultiLayout())
        pageModel = pageModel.getLayout(pages);
      // With no old group slot, the same document order search picks the page group to insert
      // before; groups with no attached shape push the slot past themselves.
      if (ref1.value < 0)
      {
        final ObjectList page = new ObjectList(AttachedTextShape.class);
        int min = -1;
        for (int i = 0; i < document.children.size(); ++i)
        {
          ObjectList nodes = ((ShapeDocument)document.children.elementAt(i)).getAllNodes();
          for (int j = 0, b = nodes.length(); j < b; ++j)
          {
            ShapeComponent shape = (ShapeComponent)nodes.elementAt(j);
            if (shape.getShapeType() == 89)
            {
              if (min < 0 && ((AttachedTextShape)shape).getAttachmentCode() == attachmentCode)
                min = page.size();
              page.add((AttachedTextShape)shape);
            }
          }
        }
        if (min < 0 || !pageModel.hasGroups())
          return;
        int i = 0;
        final int shapeCount = page.length(), groupCount = pageModel.getGroupCount();
        for (int j = 0; j < groupCount; ++j)
        {
          ObjectList group = pageModel.getGroup(j);
          if (group == null || pageModel.getGroupSize(j) <= 0)
            continue;
          ReportPage item = (ReportPage)group.elementAt(0);
          ShapeLayout layout = (ShapeLayout)item.ownerDocument.getLayouts().get(item.getLayoutRef().getIndex());
          // After the first group, groups from another section are skipped so the slot stays
          // within this attachment's section.
          if (i != 0 && !layout.document.sectionKey.equals(attachedShape.ownerDocument.sectionKey))
            continue;
          int code = layout.getAttachedShapeCode();
          if (code == -1)
          {
            ref1.value = j + 1;
            continue;
          }
          int position = -1;
          for (int k = 0; k < shapeCount; ++k)
          {
            AttachedTextShape candidate = (AttachedTextShape)page.elementAt(k);
            if (code == candidate.getAttachmentCode())
            {
              position = k;
              break;
            }
          }
          if (min <= position)
          {
            ref1.value = j;
            break;
          }
          ref1.value = j + 1;
        }
      }
      final ObjectList duplicate = field2;
      final int total = duplicate.size();
      final ObjectList pages2 = pageModel.getPages(pages);
      final IntList intList = ((PageLayout)pageModel).groupSizes;
      // Page lists and group sizes are inserted together from last to first so both keep the same
      // order and length; an unusable slot appends instead.
      if (pages2.length() > ref1.value && ref1.value >= 0)
      {
        for (int i = total - 1; i >= 0; --i)
        {
          ObjectList n = (ObjectList)duplicate.get(i);
          pages2.insertAt(ref1.value, n);
          intList.insertAt(ref1.value, n.length());
        }
      }
      else
        for (int i = 0; i < total; ++i)
        {
          ObjectList n = (ObjectList)duplicate.get(i);
          pages2.append((Object)n);
          intList.append(n.length());
        }
    }
    else
    {
      // No new pages and nothing removed means nothing changed, so the view is not refreshed.
      if (index < 0)
        return;
      document.closeAll();
      resetShapes();
    }
    refreshPageNavigation();
    String shim = getContext().getScripts().getPageCreatedShim();
    String eventScript = getContext().getScripts().getPageCreatedEventScript();
    // Page created scripts run only when at least one of the two scripts is set.
    if (OZ.isNullOrEmptyText(shim)
    && OZ.isNullOrEmptyText(eventScript))
      return;
    int page = 0, idx = 0;
    for (int j = 0; j < field2.size(); ++j)
    {
      ReportPage reportPage = (ReportPage)((ObjectList)field2.get(j)).get(0);
      if (!OZ.isNullOrEmptyText(eventScript))
        attachedShape.runOnEventThread("OnPageCreatedEventScript", reportPage, page);
      if (!OZ.isNullOrEmptyText(shim))
        attachedShape.runOnEventThread("OnPageCreatedShim", reportPage, page);
      // Each media item may give several pages; page moves to the next media item only after its
      // last page size, so with three sizes the numbers run 0,0,0,1.
      PageSizes sizes = mediaSet.getMedia(page).getPageSizes();
      if (sizes != null)
      {
        if (idx < sizes.getCount() - 1)
          ++idx;
        else
        {
          idx = 0;
          ++page;
        }
      }
      else
        ++page;
    }
  }
  
  private void refreshPageNavigation()
  {
    // The old page count is taken before relayout so the status message can show the new page
    // against it.
    final int oldLength = getPageView(true).layoutAll();
    if (renderer.getPageState(false).isContinuous())
      renderer.relayout(false);
    else
      renderer.relayoutAll(false);
    renderer.updateState(renderer.getMode(), renderer.isInterleaved());
    if (!viewer.getSettings().getDisplayOptions().isSharedView()
    && !viewer.getSettings().getDisplayOptions().isSplitView()
    || viewer.getPageView() == null)
      getViewControl().requestRepaint();
    else
      viewer.getPageView().requestRepaint();
    final int page = viewer.getPageCount(false);
    if (oldLength > 0)
    {
      viewer.postMessage(29, (page + 1) + "/" + oldLength);
      // When the page index has run past the old count, a command is queued to go back to a valid
      // page.
      if (page >= oldLength && page > 0)	{
        viewer.enqueueCommand(1146, viewer.getCurrentIndex(false), 0);
      }
      viewer.displayPage(this, true);
      if (viewer.getExporter() != null) {
        viewer.getExporter().runExport(true);
        viewer.getExporter().getLabel();
        viewer.exportPage(page);
      }
    }
    document.updateFlagFromElements();
  }

  /**
   * Removes all groups and layouts tied to attachmentCode and returns the last layout index
   * removed, or -1; only the first child document with a match is cleared.
   */
  private int removeShapeByCode(int attachmentCode, IntRef ref1, IntRef ref2)
  {
    PageModel pageView = getPageView(true);
    if (pageView.isMultiLayout())
      pageView = pageView.getLayout(getRenderMode2());
    int groupCount = pageView.getGroupCount();
    int begin = -1;
    if (pageView.hasGroups())
    {
      EntryManager pageCache = getPrintSettings();
      // Groups are walked from last to first so removing one does not shift those still to be
      // checked; ref1 ends as the lowest removed slot.
      for (int i = groupCount - 1; i >= 0; --i)
      {
        ObjectList page = pageView.getGroup(i);
        if (page == null || pageView.getGroupSize(i) <= 0)
          continue;
        ReportPage item = (ReportPage)page.elementAt(0);
        final ShapeLayout layout = (ShapeLayout)item.ownerDocument.getLayouts().get(item.getLayoutRef().getIndex());
        final int code = layout.getAttachedShapeCode();
        if (code == attachmentCode)
        {
          ((PageLayout)pageView).removeGroup(i);
          ref1.value = i;
          if (pageCache != null)
            pageCache.removeByShape(item);
        }
      }
    }
    for (int i = 0; i < document.children.size(); ++i)
    {
      ObjectList list = ((ShapeDocument)document.children.elementAt(i)).getLayouts();
      // Walking backwards keeps removal safe, and begin ends as the lowest removed index, where
      // new layouts later go.
      for (int j = list.length() - 1; j >= 0; --j)
      {
        ShapeLayout layout = (ShapeLayout)list.elementAt(j);
        int code = layout.getAttachedShapeCode();
        if (code == attachmentCode)
        {
          list.removeAt(j);
          begin = j;
          ref2.value = i;
        }
      }
      if (begin >= 0)
        break;
    }
    return begin;
  }

  public void setImageErrorShown(boolean val)
  {
    focused = val;
  }

  public boolean getImageErrorShown()
  {
    return focused;
  }

  public void setScriptErrorShown(boolean val)
  {
    closed = val;
  }

  public boolean getScriptErrorShown()
  {
    return closed;
  }

  public void setImageErrorDetail(String val)
  {
    // The detail is stored both for the image error message and as the last error detail in
    // keywords.
    keywords = author2 = val;
  }

  public String getImageErrorMessage(boolean val)
  {
    if (val)
    {
      return "The report could not be saved due to an image download error. " + author2;
    }
    else
    {
      return "The report could not be printed due to an image download error. " + author2;
    }
  }

  public void setScriptErrorDetail(String val)
  {
    // The detail is stored both for the script error message and as the last error detail in
    // keywords.
    keywords = comment = val;
  }

  public String getScriptErrorMessage(boolean val)
  {
    if (val)
    {
      return "The report could not be saved due to a script error. " + comment;
    }
    else
    {
      return "The report could not be printed due to a script error. " + comment;
    }
  }

  public EntryManager getPrintSettings()
  {
    if (renderer == null)
      return null;
    return renderer.getPageState(true).getEntryManager();
  }

  public long getStartTime()
  {
    return startTime;
  }

  public void setStartTime(long time)
  {
    startTime = time;
  }

  public byte[] getImageBytes(String key)
  {
    if (!imageBytes.containsKey(key))
      return null;
    return (byte[])imageBytes.get(key);
  }

  public void setImageBytes(String key, byte[] bytes)
  {
    imageBytes.put(key, bytes);
  }
  
  public byte[] getResourceBytes(String key)
  {
    if (!attributeSets.containsKey(key))
      return null;
    return (byte[])attributeSets.get(key);
  }

  public void setResourceBytes(String key, byte[] bytes)
  {
    // Setting bytes clears any cached entry for the same key in attributeLists, so an outdated
    // value is not used.
    attributeSets.put(key, bytes);
    if (attributeLists != null)
      attributeLists.put(key, null);
  }

  /**
   * Creates and stores an empty map on first use, so callers never get null.
   */
  public StringMap getPageAttributes(String key)
  {
    if (!attributes2.containsKey(key))
    {
      StringMap attributeMap = new StringMap();
      attributes2.put(key, attributeMap);
      return attributeMap;
    }
    return (StringMap)attributes2.get(key);
  }
  
  public void saveReport(String fileType, String fileName2, String overwrite) throws IOException
  {
    ProjectSettings settings = context.getProjectSettings();
    if (!settings.isEnabled())
      return;
    final int docIx = 0;
    final String attachedText = "";
    String fileName = String.format("/OZREPORT%d/@%s", docIx, getContext().getReportSettings(attachedText).getReportName());
    // The name is cut to 100 characters and semicolons are replaced by underscores.
    if (fileName.length() > 100)
      fileName = fileName.substring(0, 100);
    fileName = OZ.replaceCharsIn(fileName, ';', '_');
    final ShapeState r = renderer.getReport();
    final ReportDocument manager = new ReportDocument("", "", true, true, viewer);
    manager.setViewSettings(settings);
    manager.initSettings();
    for (int i = 0; i < r.children.size(); ++i)
    {
      ShapeDocument layout = (ShapeDocument)r.children.elementAt(i);
      ReportSettings setting2 = getContext().getReportSettings(layout.docKey);
      int index = i;
      String name2 = "";
      // The first sub report keeps the plain name; later ones get their docKey as a suffix.
      if (index > 0)
        name2 += "_" + layout.docKey;
      manager.saveSubReport(renderer, fileName, i, layout, setting2, name2);
    }
    annotations = manager.getSecondTable();
    header = fileName;
    ObjectList list = new ObjectList(ReportData.class);
    for (int i = 0; i < r.children.size(); ++i)
    {
      ShapeDocument layout = (ShapeDocument)r.children.elementAt(i);
      ozd.archive.report.loader.ReportLoader.loadReportData(annotations, fileName, list, getContext().getProjectSettings().getLoadParameter(), getContext().getProjectSettings().getLoadOptions(), false, layout.docKey);
    }
    ObjectList errors = new ObjectList(ReportError.class);
    for (int i = 0; i < r.children.size(); ++i)
    {
      // Expects one loaded ReportData per child document, in the same order as the children.
      errors.append(((ReportData)list.get(i)).header);
    }
    this.loadDocument(errors, true, false);    
    String actionName = null;
    int actionType = 0;
    // Report and data saves go through a queued command; any other file type clears the page
    // attributes and resets the timestamp before updating the field.
    if (OZ.compareIgnoreCase(fileType, "report") == 0 
    || OZ.compareIgnoreCase(fileType, "data") == 0)
    {
      String[] args = new String[6];
      args[0] = fileType;
      args[1] = fileName2;
      args[2] = overwrite;
      args[3] = "true";
      args[4] = "true";
      args[5] = OZ.toStringOf(actionType);
      viewer.enqueueCommand(2132, getSavedIndex(), args);
    }
    else
    {
      actionName = "label";
      attributes2.clear();
      r.resetTimestamp();
      viewer.updateField(getRenderMode2(), actionName, fileType, fileName2, true, true, actionType);
    }
  }
}
