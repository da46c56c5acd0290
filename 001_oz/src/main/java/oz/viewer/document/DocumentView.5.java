package oz.viewer.document;

import java.util.Properties;
import javax.swing.JOptionPane;

import app.core.Bounds;
import app.core.OZ;
import app.core.ObjectList;
import app.core.Point2;
import app.core.StringMap;
import oz.api.OZReportAPI;
import oz.cache.shared.OzpArchive;
import oz.client.Dimensions;
import oz.client.Rect;
import oz.client.cache2.RepositoryAgent;
import app.client.shape.ReportPage;
import app.client.shape.ShapeDocument;
import app.client.shape.ShapeLayout;
import app.client.shape.ShapeState;
import game.client.util.CJOZAttributeList;
import oz.viewer.control.PageNavigator;
import oz.viewer.control.PageView;
import oz.viewer.controller.ReportController;
import oz.viewer.error.ErrorReporter;
import oz.viewer.error.ReportableException;
import oz.viewer.layout.PageItem;
import oz.viewer.layout.PageManager;
import oz.viewer.layout.PageModel;
import oz.viewer.settings2.ViewerContext;
import oz.viewer.resource.Messages;

// Page layout of a report document: applying per-page settings, scaling and placing pages,
// computing the view extent, and refreshing the view.
public class DocumentView {
   private int marginX=10;
   private int marginY=10;
   private ShapeState document;
   private ViewerContext context;
   private RepositoryAgent attributeStore=new RepositoryAgent();
   private StringMap attrCache=new StringMap();
   public ReportController viewer;
   public StringMap valueMap=new StringMap();
   private StringMap cacheMap=new StringMap();
   private int resolution;
   private double scale;
   private ShapeState currentShapes;
   private Rect pageRect=new Rect();
   private double scale2;
   private boolean dirty2;
   private boolean failed;
   private String title;
   private PageManager renderer;
   public Dimensions offset=new Dimensions();
   private PageView currentPage;
   private PageNavigator dataBinder;
   public boolean dirty3;
   public Object userObject;
   public Object userData;
   public StringMap firstMap;
   public StringMap secondMap;
   private long timestamp;
   private double lastZoom;
   private boolean fitToPage;
   // true while all pages share the first page's size, orientation and margins
   public boolean changed;
   private int pageIndex2;
   private int pageNumber;
   private boolean loaded;
   public int status;
   private StringMap attributeLists;
   public OzpArchive annotations;
   public String header="";
   private String reportName;

   // applies page sizes, margins, scales and orientation to the pages of the document
   private void applyPageLayout(ShapeDocument doc)
   {
      boolean firstLayout = true;
      if(currentShapes != null)
      {
         firstLayout = false;
         if(doc.docId < currentShapes.children.size())
         {
            ShapeDocument previous = (ShapeDocument)currentShapes.children.elementAt(doc.docId);
            for(int index = 0; index < doc.getLayouts().count(); index++)
            {
               if(index < previous.pageSizes.size())
               {
                  doc.pageSizes.add(new Dimensions((Dimensions)previous.pageSizes.elementAt(index)));
                  doc.pageScales.add(previous.pageScales.elementAt(index));
                  doc.rotatedFlags.add(previous.rotatedFlags.elementAt(index));
               }else
               {
                  doc.pageSizes.add(new Dimensions(0.0,0.0));
                  doc.pageScales.add(1.0);
                  doc.rotatedFlags.add(false);
               }
            }
         }else
         {
            for(int index = 0; index < doc.getLayouts().count(); index++)
            {
               doc.pageSizes.add(new Dimensions(0.0,0.0));
               doc.pageScales.add(1.0);
               doc.rotatedFlags.add(false);
            }
         }
      }else
      {
         for(int index = 0; index < doc.getLayouts().count(); index++)
         {
            doc.pageSizes.add(new Dimensions(0.0,0.0));
            doc.pageScales.add(1.0);
            doc.rotatedFlags.add(false);
         }
      }
      if(!document.isInEditMode() && !context.getOptions().isMarginOverride())
      {
         int count = doc.getLayouts().count();
         for(int index = 0; index < count; index++)
         {
            ShapeLayout layout = (ShapeLayout)doc.getLayouts().get(index);
            Rect margins = layout.getPaper(0).getMargins();
            if(context.getOptions().getOffsetX() != 0)
            {
               margins.left += (double)context.getOptions().getOffsetX();
               margins.right -= (double)context.getOptions().getOffsetX();
            }
            if(context.getOptions().getOffsetY() != 0)
            {
               margins.top += (double)context.getOptions().getOffsetY();
               margins.bottom -= (double)context.getOptions().getOffsetY();
            }
            if(context.getOptions().getMarginLeft() != 0)
            {
               margins.right -= context.getOptions().getMarginLeft() - margins.left;
               margins.left = context.getOptions().getMarginLeft();
            }
            if(context.getOptions().getMarginTop() != 0)
            {
               margins.bottom -= context.getOptions().getMarginTop() - margins.top;
               margins.top = context.getOptions().getMarginTop();
            }
            layout.getPaper(0).setMargins(margins);
         }
      }
      scale2 = 1.0;
      if(firstLayout && doc.docId == 0)
      {
         changed = true;
      }
      if(document.isInEditMode())
      {
         changed = false;
         dirty2 = false;
      }else
      {
         int count = doc.getLayouts().count();
         if(doc.getReportType() == 2)
         {
            count = OZ.minInt(1, count);
         }
         if(count == 0)
         {
            throw new ReportableException("No report is exist.");
         }
         for(int index = 0; index < count; index++)
         {
            ShapeLayout layout = (ShapeLayout)doc.getLayouts().get(index);
            Dimensions size = layout.getPaper(0).getSize();
            Rect margins = layout.getPaper(0).getMargins();
            if(firstLayout)
            {
               // pages keep a common layout only while every page matches the first one
               if(changed && doc.getReportType() == 1 && (count > 1 || doc.docId > 0))
               {
                  Dimensions referenceSize=((ShapeLayout)((ShapeDocument)document.children.get(0)).getLayouts().get(0)).getPaper(0).getSize();
                  boolean referencePortrait=((ShapeLayout)((ShapeDocument)document.children.get(0)).getLayouts().get(0)).getPaper(0).isPortrait();
                  Rect referenceMargins=((ShapeLayout)((ShapeDocument)document.children.get(0)).getLayouts().get(0)).getPaper(0).getMargins();
                  new Dimensions();
                  new Rect();
                  for(int docIndex = 0; docIndex < document.children.size(); docIndex++)
                  {
                     ShapeDocument other = (ShapeDocument)document.children.get(docIndex);
                     for(int layoutIndex = 0; layoutIndex < other.getLayouts().count(); layoutIndex++)
                     {
                        ShapeLayout otherLayout = (ShapeLayout)other.getLayouts().get(layoutIndex);
                        Dimensions otherSize = otherLayout.getPaper(0).getSize();
                        boolean otherPortrait = otherLayout.getPaper(0).isPortrait();
                        Rect otherMargins = otherLayout.getPaper(0).getMargins();
                        if(referenceSize.width != otherSize.width || referenceSize.height != otherSize.height || referencePortrait != otherPortrait ||
                           referenceMargins.left != otherMargins.left || referenceMargins.top != otherMargins.top || referenceMargins.right != otherMargins.right || referenceMargins.bottom != otherMargins.bottom ||
                           layout.hasCustomLayout())
                        {
                           changed = false;
                           break;
                        }
                     }
                     if(!changed)
                     {
                        break;
                     }
                  }
               }
               if(document.isReady())
               {
                  dirty2 = false;
               }else
               {
                  String orientation = peekPendingResult().getOptions().getPageOrientation();
                  if(size.width > size.height && orientation.compareToIgnoreCase("vertical") == 0)
                  {
                     addShapeEntry(doc,index,size);
                     scalePageToFit(doc,index);
                  }else if(size.width < size.height && orientation.compareToIgnoreCase("horizontal") == 0)
                  {
                     Dimensions swapped = new Dimensions();
                     addShapeEntry(doc,index,layout.getPaper(0).getSize());
                     swapped.width = ((Dimensions)doc.pageSizes.get(index)).height;
                     swapped.height = ((Dimensions)doc.pageSizes.get(index)).width;
                     dirty2 = doc.fitsWithin(swapped.height - margins.top - margins.bottom);
                     if(!dirty2)
                     {
                        addShapeEntry(doc,index,layout.getPaper(0).getSize());
                        doc.rotatedFlags.set(index,false);
                     }else
                     {
                        doc.scaleShapes((swapped.width - margins.left - margins.right) / (((Dimensions)doc.pageSizes.get(index)).width - margins.left - margins.right),
                           (swapped.height - margins.top - margins.bottom) / (((Dimensions)doc.pageSizes.get(index)).height - margins.top - margins.bottom),index);
                        layout.getPaper(0).setSize(swapped);
                        layout.getPaper(0).setPortrait(false);
                        doc.rotatedFlags.set(index,true);
                     }
                  }else
                  {
                     addShapeEntry(doc,index,layout.getPaper(0).getSize());
                     doc.rotatedFlags.set(index,false);
                     Dimensions current = layout.getPaper(0).getSize();
                     if(current.width < current.height)
                     {
                        dirty2 = doc.fitsWithin(current.width - margins.top - margins.bottom);
                     }
                  }
               }
               Rect target = new Rect();
               if(peekPendingResult().getOptions().isMarginOverride() && (doc.getReportType() == 2 || changed))
               {
                  target.left = peekPendingResult().getOptions().getMarginLeft();
                  target.top = peekPendingResult().getOptions().getMarginTop();
                  target.right = peekPendingResult().getOptions().getMarginRight();
                  target.bottom = peekPendingResult().getOptions().getMarginBottom();
                  if(target.left == 0.0)
                  {
                     target.left = margins.left;
                  }
                  if(target.top == 0.0)
                  {
                     target.top = margins.top;
                  }
                  if(target.right == 0.0)
                  {
                     target.right = margins.right;
                  }
                  if(target.bottom == 0.0)
                  {
                     target.bottom = margins.bottom;
                  }
                  if(target.left < 0.0)
                  {
                     target.left = 0.0;
                  }
                  if(target.top < 0.0)
                  {
                     target.top = 0.0;
                  }
                  if(target.right < 0.0)
                  {
                     target.right = 0.0;
                  }
                  if(target.bottom < 0.0)
                  {
                     target.bottom = 0.0;
                  }
               }else
               {
                  target = margins;
               }
               pageRect = target;
            }else if(fitToPage)
            {
               if(doc.rotatedFlags.get(index))
               {
                  doc.pageScales.set(index,1.0);
                  doc.rotatedFlags.set(index,false);
               }else if(((Dimensions)doc.pageSizes.get(index)).height > ((Dimensions)doc.pageSizes.get(index)).width)
               {
                  Dimensions swapped = new Dimensions();
                  swapped.width = ((Dimensions)doc.pageSizes.get(index)).height;
                  swapped.height = ((Dimensions)doc.pageSizes.get(index)).width;
                  doc.scaleShapes((swapped.width - margins.left - margins.right) / (((Dimensions)doc.pageSizes.get(index)).width - margins.left - margins.right),
                     (swapped.height - margins.top - margins.bottom) / (((Dimensions)doc.pageSizes.get(index)).height - margins.top - margins.bottom),index);
                  layout.getPaper(0).setSize(swapped);
                  layout.getPaper(0).setPortrait(false);
                  doc.rotatedFlags.set(index,true);
               }else if(((Dimensions)doc.pageSizes.get(index)).height < ((Dimensions)doc.pageSizes.get(index)).width)
               {
                  scalePageToFit(doc,index);
               }
               if(currentPage != null)
               {
                  currentPage.requestRepaint();
               }
            }else if(doc.rotatedFlags.get(index))
            {
               if(((Dimensions)doc.pageSizes.get(index)).height > ((Dimensions)doc.pageSizes.get(index)).width)
               {
                  Dimensions swapped = new Dimensions();
                  swapped.width = ((Dimensions)doc.pageSizes.get(index)).height;
                  swapped.height = ((Dimensions)doc.pageSizes.get(index)).width;
                  doc.scaleShapes((swapped.width - margins.left - margins.right) / (((Dimensions)doc.pageSizes.get(index)).width - margins.left - margins.right),
                     (swapped.height - margins.top - margins.bottom) / (((Dimensions)doc.pageSizes.get(index)).height - margins.top - margins.bottom),index);
                  layout.getPaper(0).setSize(swapped);
                  layout.getPaper(0).setPortrait(false);
                  doc.rotatedFlags.set(index,true);
               }else if(((Dimensions)doc.pageSizes.get(index)).height < ((Dimensions)doc.pageSizes.get(index)).width)
               {
                  scalePageToFit(doc,index);
               }
               if(currentPage != null)
               {
                  currentPage.requestRepaint();
               }
            }
         }
      }
   }

   // fits a page that is wider than tall onto an upright page by scaling its content and margins
   private void scalePageToFit(ShapeDocument doc, int index)
   {
      ShapeLayout layout = (ShapeLayout)(ShapeLayout)doc.getLayouts().get(index);
      Dimensions fitted = new Dimensions();
      Rect margins = new Rect(layout.getPaper(0).getMargins());
      int horizontalMargins = (int)(margins.left + margins.right);
      int verticalMargins = (int)(margins.top + margins.bottom);
      Dimensions original = (Dimensions)doc.pageSizes.elementAt(index);
      margins.left = (original.width - horizontalMargins) / (original.height - horizontalMargins) * margins.left;
      margins.right = (original.width - horizontalMargins) / (original.height - horizontalMargins) * margins.right;
      margins.top = (original.width - horizontalMargins) / (original.height - horizontalMargins) * margins.top;
      margins.bottom = (original.width - horizontalMargins) / (original.height - horizontalMargins) * margins.bottom;
      layout.getPaper(0).setMargins(margins);
      layout.getPaper(0).setZoom((original.width - horizontalMargins) / (original.height - horizontalMargins) * layout.getPaper(0).getZoom());
      fitted.width = original.width - horizontalMargins + margins.left + margins.right;
      doc.pageScales.set(index,original.height / fitted.width);
      fitted.height = fitted.width * original.width / original.height;
      doc.scaleShapes((fitted.width - margins.left - margins.right) / (original.width - horizontalMargins),
         (fitted.height - margins.top - margins.bottom) / (original.height - verticalMargins),index);
      layout.getPaper(0).setSize(fitted);
      layout.getPaper(0).setPortrait(true);
      doc.rotatedFlags.set(index,true);
   }

   // creates the layout engine, or resets it without a full reset
   public boolean tryCreateLayout()
   {
      return createLayoutEngine(false);
   }

   // creates or reinitializes the PageManager layout engine
   private boolean createLayoutEngine(boolean reset)
   {
      try
      {
         if(renderer == null)
         {
            renderer = new PageManager(this,document,context,!context.getOptions().isReadOnly(),viewer,context.getOptions().getDisplayMode());
         }else
         {
            renderer.setReport(document);
            renderer.resetState(reset);
         }
         return true;
      }catch(ReportableException exception)
      {
         ErrorReporter.reportCodeSource(1020070000,1020070004,ErrorReporter.describe(exception),context.getOptions());
         return false;
      }
   }

   // loads viewer context parameters from the supplied configuration
   public void loadParameters(ViewerContext source)
   {
      OZ.SEND_INFO(bannerText());
      OZ.SEND_INFO("Now Loading Applet parameters");
      context = new ViewerContext();
      if(source != null)
      {
         source.copyTo(context);
      }
      storeAttributes();
   }

   // builds the banner string shown when parameters are loaded
   private String bannerText()
   {
      OZ.SEND_INFO("");
      OZ.SEND_INFO("");
      String banner = "**********************" + getTitle();
      return banner + "**********************";
   }

   // passes the repository agent settings to the repository agent
   private void storeAttributes()
   {
      CJOZAttributeList list = new CJOZAttributeList();
      list.put("repository_agent.ozp.file_path",context.getServerParams("").getOzpFilePath());
      list.put("repository_agent.user_encrypted",context.getServerParams("").getEncryptedUser());
      list.put("repository_agent.pass_encrypted",context.getServerParams("").getEncryptedPassword());
      list.put("repository_agent.clientcachetype",context.getServerParams("").getClientCacheType());
      attributeStore.addSettings(list);
   }

   // sets the display title of the report
   public void setTitle(String value)
   {
      title = value;
   }

   // returns the display title of the report
   public String getTitle()
   {
      return title;
   }

   // converts the view extent to screen pixels at the current zoom
   public Point2 getScrollPosition()
   {
      Point2 point = new Point2();
      point.x = (int)OZ.roundToLong(offset.width * context.getOptions().getZoom() * resolution / 7200.0 * scale);
      point.y = (int)OZ.roundToLong(offset.height * context.getOptions().getZoom() * resolution / 7200.0 * scale);
      return point;
   }

   // returns the label of the current document, or an empty string
   public String getDocumentName()
   {
      String name=(document != null?document.getLabel():"");
      return name;
   }

   // reports an error when the layout engine holds no report, then refreshes the views
   public void showLoadError()
   {
      if(renderer.isActive())
      {
         failed = false;
      }else
      {
         String message = viewer.getPageLayout().getMessage(1020070001,"60013");
         if(context.getOptions().isShowErrorDialog())
         {
            String caption = Messages.getMessage("60012");
            JOptionPane.showMessageDialog(viewer.headerBar,message,caption,1);
         }
         ErrorReporter.report(OZ.toStringOf(Integer.valueOf(1020070001)),message,"",context.getSource(),context.getOptions().getErrorHandling());
         OZ.SEND_ERROR(message);
         if(viewer != null && viewer.notifyListener != null)
         {
            Properties properties = new Properties();
            properties.put("OZ_END","ERROR");
            viewer.notifyListener.Notify(properties);
         }
         failed = true;
      }
      refreshViews();
   }

   // reloads the settings and moves the laid-out pages when the page origin shifted
   public void refreshSelection()
   {
      if(getLayer() != null)
      {
         getLayer().loadDefaultSettings();
      }
      if(peekPendingResult().getOptions().isMarginOverride())
      {
         if(!getLayer().isInEditMode() && (getLayer().hasModalChild() || changed))
         {
            Rect before = new Rect();
            PageItem root = getLayer().getRootView();
            before.left = root.getBounds().left;
            before.top = root.getBounds().top;
            adjustShapes(getPrintSettings2(),peekPendingResult().getOptions().isMarginOverride());
            Rect after = new Rect();
            after.left = root.getBounds().left;
            after.top = root.getBounds().top;
            if(after.left != before.left || after.top != before.top)
            {
               PageModel model = getPageView(true);
               if(model.isLocked())
               {
                  model = model.forRenderMode(getRenderMode2());
               }
               int groupCount = model.getGroupCount();
               if(model.hasGroups())
               {
                  for(int group = 0; group < groupCount; group++)
                  {
                     ObjectList pages = model.getGroup(group);
                     if(pages != null)
                     {
                        int pageCount = model.getGroupSize(group);
                        for(int page = 0; page < pageCount; page++)
                        {
                           ((ReportPage)pages.get(page)).moveItems(after.left - before.left,after.top - before.top);
                        }
                     }
                  }
               }
            }
            refreshView();
         }
      }
   }

   // refreshes the page views and overlays
   private void refreshViews()
   {
      if(!viewer.canInteract(this))
      {
         relayoutPages();
      }
      createOverlay();
   }

   // recomputes the view extent after layout changes
   public void relayoutPages()
   {
      computePageOffset(false);
   }

   // computes the view extent for the current display mode; returns the gutter and page gap counts
   private Bounds computePageOffset(boolean sizeOnly)
   {
      Bounds gaps = new Bounds(0,0,0,0);
      if(failed)
      {
         return gaps;
      }
      if(!renderer.getPageState(true).hasPages())
      {
         return gaps;
      }
      int viewMode = context.getOptions().getViewMode();
      int mode = renderer.getMode();
      if(mode == 1)
      {
         ReportPage page = renderer.getPageState(true).getPageAt(renderer.getOffsetX(),renderer.getOffsetY());
         if(page == null)
         {
            return gaps;
         }
         PageItem item = page.getLayout();
         if(viewMode == 103)
         {
            Dimensions size = item.getPositionCopy();
            offset.width = (size.width - item.getBounds().left - item.getBounds().right - item.getAngle()) * item.getScale();
            offset.height = (size.height - item.getBounds().top - item.getBounds().bottom) * item.getScale();
         }else
         {
            Dimensions size = item.getPosition(renderer.isInterleaved());
            offset.width = size.width * item.getScale();
            offset.height = size.height * item.getScale();
            gaps.left = 2;
            gaps.top = 2;
         }
      }else if(mode == 2)
      {
         ReportPage page = renderer.getPageState(true).getPageAt(renderer.getOffsetX(),renderer.getOffsetY());
         if(page == null)
         {
            return gaps;
         }
         ReportPage neighbor = renderer.findNeighborPage(page);
         if(viewMode == 103)
         {
            PageItem item = page.getLayout();
            Dimensions size = item.getPositionCopy();
            offset.width = (size.width - item.getBounds().left - item.getBounds().right) * item.getScale();
            offset.height = (size.height - item.getBounds().top - item.getBounds().bottom) * item.getScale();
            if(neighbor != null)
            {
               PageItem neighborItem = neighbor.getLayout();
               Dimensions neighborSize = neighborItem.getPositionCopy();
               gaps.right = 1;
               offset.width += (neighborSize.width - neighborItem.getBounds().left - neighborItem.getBounds().right) * neighborItem.getScale();
               offset.height = OZ.maxDouble(offset.height,(neighborSize.height - neighborItem.getBounds().top - neighborItem.getBounds().bottom) * neighborItem.getScale());
            }
         }else
         {
            PageItem item = page.getLayout();
            Dimensions size = item.getPosition(renderer.isInterleaved());
            offset.width = size.width * item.getScale();
            offset.height = size.height * item.getScale();
            if(neighbor != null)
            {
               PageItem neighborItem = neighbor.getLayout();
               Dimensions neighborSize = neighborItem.getPosition(renderer.isInterleaved());
               gaps.right = 1;
               offset.width += neighborSize.width * neighborItem.getScale();
               offset.height = OZ.maxDouble(offset.height,neighborSize.height * neighborItem.getScale());
            }
            gaps.left = 2;
            gaps.top = 2;
         }
      }else if(viewMode == 103)
      {
         if(mode == 18)
         {
            double spread = renderer.getPageState(true).getSpreadWidth();
            if(spread > 0.0)
            {
               offset.width = renderer.getPageState(true).getTotalWidth() + spread;
               gaps.right = 1;
            }else
            {
               offset.width = renderer.getPageState(true).getTotalWidth();
            }
            offset.height = renderer.getPageState(true).getTotalHeight();
            gaps.bottom = (renderer.getPageState(true).getPageCount() - 1) / 2;
         }else if(mode == 17)
         {
            offset.width = renderer.getPageState(true).getTotalWidth();
            offset.height = renderer.getPageState(true).getTotalHeight();
            gaps.bottom = renderer.getPageState(true).getPageCount() - 1;
         }else
         {
            offset.width = renderer.getPageState(true).getTotalWidth();
            offset.height = renderer.getPageState(true).getTotalHeight();
            gaps.right = renderer.getPageState(true).getColumnCount() - 1;
            gaps.bottom = renderer.getPageState(true).getRowCount() - 1;
         }
         if(renderer.isInterleaved())
         {
            Rect rect = computeViewRect();
            offset.width += -rect.left - rect.right;
            offset.height += -rect.top - rect.bottom;
         }
      }else
      {
         Dimensions dims = new Dimensions();
         if(mode == 18)
         {
            double spread = renderer.getPageState(true).getSpreadWidth();
            if(spread > 0.0)
            {
               dims.width = renderer.getPageState(true).getTotalWidth() + spread;
               gaps.right = 1;
            }else
            {
               dims.width = renderer.getPageState(true).getTotalWidth();
            }
            dims.height = renderer.getPageState(true).getTotalHeight();
            gaps.bottom = (renderer.getPageState(true).getPageCount() - 1) / 2;
         }else if(mode == 17)
         {
            dims.width = renderer.getPageState(true).getTotalWidth();
            dims.height = renderer.getPageState(true).getTotalHeight();
            gaps.bottom = renderer.getPageState(true).getPageCount() - 1;
         }else
         {
            dims.width = renderer.getPageState(true).getTotalWidth();
            dims.height = renderer.getPageState(true).getTotalHeight();
            gaps.right = renderer.getPageState(true).getColumnCount() - 1;
            gaps.bottom = renderer.getPageState(true).getRowCount() - 1;
         }
         offset.width = dims.width;
         offset.height = dims.height;
         gaps.left = 2;
         gaps.top = 2;
      }
      if(!sizeOnly)
      {
         double pixelsPerUnit = context.getOptions().getZoom() / 100.0 * resolution / 72.0 * scale;
         offset.width += gaps.left * getLeftGutter() / pixelsPerUnit;
         offset.height += gaps.top * getTopGutter() / pixelsPerUnit;
         offset.width += gaps.right * getMarginX() / pixelsPerUnit;
         offset.height += gaps.bottom * getMarginY() / pixelsPerUnit;
         if(context.getOptions().isLimitToViewport() && (viewMode == 100 || viewMode == 104))
         {
            if(!viewer.getConfig().getViewerOptions().isSharedView() && !viewer.getConfig().getViewerOptions().isLinkedView() || viewer.getPageView() == null || !viewer.getPageView().isAttached())
            {
               if(getSession().isAttached())
               {
                  Dimensions viewport = new Dimensions(getSession().getViewportWidth(),getSession().getViewportHeight());
                  offset.width = OZ.minDouble(viewport.width / pixelsPerUnit,offset.width);
               }
            }else
            {
               Dimensions viewport = new Dimensions(viewer.getPageView().getViewportWidth(),viewer.getPageView().getViewportHeight());
               offset.width = OZ.minDouble(viewport.width / pixelsPerUnit,offset.width);
            }
         }
      }
      return gaps;
   }

   // creates the page navigator overlay bound to the current page state
   public void createOverlay()
   {
      if(!failed)
      {
         dataBinder = new PageNavigator(this,renderer.getPageState(true));
      }
   }

   // returns the current page navigator overlay
   public PageNavigator getOverlay()
   {
      return dataBinder;
   }

   // notifies the viewer that the view changed and rebinds pages
   public void notifyViewChanged(boolean flag,int first,int second)
   {
      if(viewer != null)
      {
         viewer.bindPages(this,false,first,second);
         viewer.enqueueCommand(1134,Integer.valueOf(getSavedIndex()),Boolean.valueOf(flag));
      }
   }

   // refreshes the view and recomputes offsets
   public void refreshView()
   {
      if(!OZReportAPI.isAPI() && currentPage != null)
      {
         relayoutPages();
         computeOffset();
      }
   }

   public boolean disposed=false;
}
