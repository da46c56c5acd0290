package oz.viewer.search;

import app.core.OZ;
import app.core.ObjectList;
import app.client.shape.CellShape;
import app.client.shape.ReportPage;
import app.client.shape.ShapeComponent;
import app.client.shape.ShapeTypes;
import oz.viewer.control.PageNavigator;
import oz.viewer.control.PageView;
import oz.viewer.controller.ReportController;
import oz.viewer.layout.PageManager;
import oz.viewer.layout.PageModel;
import oz.viewer.settings2.SearchCursor;

/**
 * Searches cells on report pages, walking page rows and columns from a SearchCursor position, and
 * keeps the last selected shape so a new search can clear it.
 */
public class ShapeSearcher {
    
    private ShapeComponent selected= null;
    // True until a match clears the previous selection.
    private boolean searching = true;
    
    /**
     * Find the given String, starting at the position of the cursor.
     * Returns true if the string was found, false otherwise.
     * @param searching Cursor holding the search type and the current position.
     * @param flags 1 searches forward, 2 matches the whole text, 4 is case sensitive.
     * @param findStr String to find
     * @param docView Navigator showing the pages.
     * @param renderer Page manager supplying the pages.
     * @return true if found false otherwise.
     */
    public boolean findText(SearchCursor searching, int flags ,String findStr,
            PageNavigator docView,PageManager renderer){
 
        String type = searching.getType();
        if (OZ.isNullOrEmptyText(type)) {
          return false;
        }
        // Only the types "text", "name" and "formid" are searched; any other type finds nothing.
        if ((OZ.compareIgnoreCase(type, "text") != 0)
           && (OZ.compareIgnoreCase(type, "name") != 0)
           && (OZ.compareIgnoreCase(type, "formid") != 0)) {
           return false;
        }

        if ((flags & 1)!= 0) {
            // Pages are a grid of rows, each with its own column count; the search starts at the
            // cursor's column only in the cursor's row.
            PageModel pgState= renderer.getPageState(true);
            int numRows = pgState.getRowCount();
            for (int y = searching.getRow(); y < numRows; y++) {
                
                int firstX = 0;
                if (y == searching.getRow()) firstX = searching.getColumn();
                
                int numCols = pgState.getColumnCount(y);
                for (int x = firstX; x < numCols; x++) {
                    
                  ReportPage fromPg = renderer.getPageAtPosition(y, x, true); 
                  // searchForward also returns true for a missing page, so the search stops there
                  // as if it had found something.
                  if (searchForward(searching,flags,findStr,docView,fromPg,y, x)){
                      return true;
                  }
                }
            }
       }else {
           // A backward search walks columns from firstX down to 0; in earlier rows it starts at
           // the last column of the row.
           PageModel pgState= renderer.getPageState(true);
           for (int y = searching.getRow(); y >= 0; y--) {
              int firstX = pgState.getColumnCount(y) - 1;
              if (y == searching.getRow()) firstX = searching.getColumn();
              
              for (int x = firstX; x >= 0; x--) {
                 ReportPage fromPg = renderer.getPageAtPosition(y, x,true);
                  if (searchBackward(searching,flags,findStr, 
                          docView,fromPg, y, x)) {
                      return true;
                  }
              }
           }
       }
        return false;//nothing was found;
    }
    
    /**
     * Let the next match clear the current selection again.
     */
    public void reset(){
        searching = true;
    }
    
    /**
     * Search the shapes of a report page forward from the cursor.
     * @param searching Cursor holding the search type and the current position.
     * @param flags Search flags.
     * @param findStr String to find.
     * @param docView Navigator showing the pages.
     * @param pg Page to search.
     * @param y Row of the page.
     * @param x Column of the page.
     * @return true if a match was selected or the page is missing.
     */
    boolean searchForward(SearchCursor searching, int flags,String findStr, 
        PageNavigator docView, ReportPage pg, int y, int x){
        
        if (pg == null) {
          return true;
        }
        
        CellShape cellShape = null;
        boolean isCellShape = false;
        ObjectList shapeList = pg.getItems();
        int startingShapeIdx = 0;
        
        if ((searching.getRow() == y) && (searching.getColumn() == x)){
            // IncludeCurrent lets the first search test the shape under the cursor. It is used
            // once, and after that the search moves past the current match.
            if (searching.isIncludeCurrent()){
               startingShapeIdx = searching.getShapeIndex();
               searching.setIncludeCurrent(false);
            }else{
               startingShapeIdx = searching.getShapeIndex()+1;
            }
        }else{
            startingShapeIdx=0;
        }
        String type = searching.getType();
        ShapeComponent shape = null;
        int cnt =shapeList.size();
        for (int i = startingShapeIdx;i<cnt;i++){
            shape = (ShapeComponent) shapeList.get(i);
            isCellShape = false;
            // Base type 7 marks a CellShape; other shapes are skipped for every search type.
            if (ShapeTypes.classifyPrimary(shape.getShapeType()) 
                    == 7){
                 isCellShape = true;
                 cellShape = (CellShape)shape;
            }
            if (OZ.compareIgnoreCase(type, "text") == 0) {
                if ((isCellShape)) {
                    // Text search only tests cells of type 1; name and form id searches test every
                    // cell.
                    if (cellShape.getKind() == 1) {
                       if (selectTextMatch(searching, flags, findStr, docView, 
                          shape, y, x, i, cellShape.getText())) {
                           
                          return true; 
                       }
                    }
                }
            } else if (isCellShape){
                  if (selectFieldMatch(searching, flags, findStr, docView, 
                          shape, y, x, i, cellShape)){
                      return true;
                  }
            }
         }
         return false;
    }
    
    /**
     * Search the shapes of a report page backward from the cursor.
     * @param searching Cursor holding the search type and the current position.
     * @param flags Search flags.
     * @param findStr String to find.
     * @param docView Navigator showing the pages.
     * @param pg Page to search.
     * @param y Row of the page.
     * @param x Column of the page.
     * @return true if a match was selected or the page is missing.
     */
    boolean searchBackward(SearchCursor searching, int flags ,String findStr, 
        PageNavigator docView, ReportPage pg, int y, int x){
        
        if (pg == null) {
          return true;
        }
        
        CellShape cellShape = null;
        boolean isCellShape = false;
        ObjectList shapeList = pg.getItems();
        int startingShapeIdx;
        
        if ((searching.getRow() == y) && (searching.getColumn() == x)){
            // Starts just before the current shape; at index 0 this gives -1 and the page is
            // skipped.
            startingShapeIdx = searching.getShapeIndex()-1;
        }else{
            startingShapeIdx = shapeList.size()-1;
        }
        // Keeps a stale cursor index within the list of a page that has fewer shapes.
        if (startingShapeIdx >= shapeList.size()){
            startingShapeIdx = shapeList.size()-1;
        }
        String type = searching.getType();
        ShapeComponent shape = null;
        for (int i = startingShapeIdx;i>=0;i--){
            shape = (ShapeComponent) shapeList.get(i);
            isCellShape = false;
            if (ShapeTypes.classifyPrimary(shape.getShapeType()) 
                    == 7){
                 isCellShape = true;
                 cellShape = (CellShape)shape;
            }
            if (OZ.compareIgnoreCase(type, "text") == 0) {
                if ((isCellShape)) {
                    if (cellShape.getKind() == 1) {
                       if (selectTextMatch(searching, flags, findStr, docView, 
                          shape, y, x, i, cellShape.getText())) {
                           
                          return true; 
                       }
                    }
                }
            } else if (isCellShape){
                  if (selectFieldMatch(searching, flags, findStr, docView, 
                          shape, y, x, i, cellShape)){
                      return true;
                  }
            }
         }
        return false;
    }
    
    
    /**
     * Compare the text of a shape with the search string and select the shape
     * if it matches.
     * @param searching Cursor holding the search type and the current position.
     * @param flags Search flags.
     * @param findStr String to find.
     * @param docView Navigator showing the pages.
     * @param shape Shape to test.
     * @param y Row of the page.
     * @param x Column of the page.
     * @param matchIndex Index of the shape on its page.
     * @param text Text of the shape.
     * @return true if the shape was selected.
     */
     boolean selectTextMatch(SearchCursor searching, int flags
         , String findStr, PageNavigator docView,
         ShapeComponent shape, int y, int x, int matchIndex, String text) {
        
        String pgText = text;
        String matchText = findStr;
        
        // Bit 4 unset makes the match case-insensitive by lowering both strings.
        if ((flags & 4) == 0) {
           pgText = pgText.toLowerCase();
           matchText = matchText.toLowerCase();
        }
        
        int startIndex = 0;
        // Bit 2 needs an exact match of the whole text; otherwise any substring counts.
        if ((flags & 2) != 0) {
           if (pgText.equals(matchText) == false) {
             return false;
           }
        }
        else {
           startIndex=pgText.indexOf(matchText);
           if (startIndex == -1) {
             return false;
           }
        }
        
        Object pageClicked =null;
        PageManager renderer = 
            docView.getSession().getModel().getRenderer();
        PageModel model = renderer.getPageState(true);
        //Only select on a page that exists and is not hidden.
        if (!model.hasPage(y,x)){
            return false;
        }
        ReportPage pg = model.getPage(y,x);
        if (pg == null) return false;
        if (pg.isHidden()){
            return false;
        }
        
        // Unless mode bit 0x10 is set, show the page holding the match.
        if ((model.getMode() & 0x10)==0){
            ReportPage src = null;
            if (model.hasPage(model.getCurrentRow(), model.getCurrentColumn())){
                src = model.getPage(
                    model.getCurrentRow(), model.getCurrentColumn());
            }
            // The page is compared by reference; navigation happens only when the match is on
            // another page than the current one.
            if (pg != src){
                docView.getPageAt(y, x, true);
            }
        }
        // The first match after reset() clears the shape left selected by an earlier search; later
        // matches only deselect the cursor's previous shape.
        if (this.searching) {
           clearSelection(true);
           this.searching = false;
        }
        
        selected = shape;
        if (searching.getShape() != null) {
           searching.getShape().onSelectionChanged(false);
        }
        shape.onSelectionChanged(true);
        
        // The cursor moves to the match, so the next forward search starts after this shape.
        searching.setRow(y);
        searching.setColumn(x);
        searching.setShapeIndex(matchIndex);
        searching.setShape(shape);
        ReportController ctrl = 
            docView.getSession().getModel().viewer;
        PageView view = null;
        // Multi-page and split views scroll the controller's page view when there is one;
        // otherwise the page set is used.
        if ((ctrl.getSettings().getViewOptions().isMultiPage()) ||
           (ctrl.getSettings().getViewOptions().isSplitView())){
            if (ctrl.getPageView()!=null){
                view = ctrl.getPageView();
                ctrl.getPageView().updateLayout();
                ctrl.getPageView().refresh();
            }else{
                view = docView.getSession();
                docView.getSession().updateLayout();
                docView.getSession().refresh();
            }
        }else{
            view = docView.getSession();
            docView.getSession().updateLayout();
            docView.getSession().refresh();
       }
        if (view != null){
            view.scrollToShape(pg, shape, false);
        }
        return true;
     }
     
     /**
      * Compare the name or form id of a cell with the search string and select
      * the shape if it matches.
      * @param searching Cursor holding the search type and the current position.
      * @param flags Search flags.
      * @param findStr String to find.
      * @param docView Navigator showing the pages.
      * @param shape Shape to test.
      * @param y Row of the page.
      * @param x Column of the page.
      * @param fromIdx Index of the shape on its page.
      * @param cellShape The shape as a cell.
      * @return true if the shape was selected.
      */
     public boolean selectFieldMatch(SearchCursor searching,
         int flags, String findStr, PageNavigator docView, 
         ShapeComponent shape, int y, int x, int fromIdx, CellShape cellShape) {

        String type = searching.getType();
        String pgText = "";
        String matchText = findStr;

        if (OZ.compareIgnoreCase(type, "name") == 0) {
           pgText = cellShape.getName();
        }
        else if (OZ.compareIgnoreCase(type, "formid") == 0) {
           pgText = cellShape.getSourceRef();
        }

        // Cells with no name or form id never match, even when the search string is empty.
        if (OZ.isNullOrEmptyText(pgText))
           return false;

        int startIndex = 0;
        if ((flags & 4) == 0) {
           pgText = pgText.toLowerCase();
           matchText = matchText.toLowerCase();
        }
        
        if ((flags & 2) != 0) {
           if (pgText.equals(matchText) == false) {
             return false;
           }
        }
        else {
           startIndex=pgText.indexOf(matchText);
           if (startIndex == -1) {
             return false;
           }
        }

        Object pageClicked =null;
        PageManager renderer = 
                docView.getSession().getModel().getRenderer();
        
        PageModel model = renderer.getPageState(true);
        
        if (!model.hasPage(y,x)){
            return false;
        }
        ReportPage pg = model.getPage(y,x);
        if (pg == null) return false;
        if (pg.isHidden()){
            return false;
        }
        
        // Unless mode bit 0x10 is set, show the page holding the match.
        if ((renderer.getMode() & 0x10)==0){
            ReportPage src = null;
            if (model.hasPage(model.getCurrentRow(), model.getCurrentColumn())){
                src = model.getPage(
                    model.getCurrentRow(), model.getCurrentColumn());
            }
            if (pg != src){
                // Unlike selectTextMatch, this passes false as the third argument to showPage.
                docView.getPageAt(y, x, false);
            }
        }
        if (this.searching) {
           clearSelection(true);
           this.searching = false;
        }
        
        selected = shape;
        if (searching.getShape() != null) {
           searching.getShape().onSelectionChanged(false);
        }
        shape.onSelectionChanged(true);
        
        searching.setRow(y);
        searching.setColumn(x);
        searching.setShapeIndex(fromIdx);
        searching.setShape(shape);
        ReportController ctrl = 
            docView.getSession().getModel().viewer;
        PageView view = null;
        if ((ctrl.getSettings().getViewOptions().isMultiPage()) ||
           (ctrl.getSettings().getViewOptions().isSplitView())){
            if (ctrl.getPageView()!=null){
                view = ctrl.getPageView();
                ctrl.getPageView().updateLayout();
                ctrl.getPageView().refresh();
            }else{
                view = docView.getSession();
                docView.getSession().updateLayout();
                docView.getSession().refresh();
            }
        }else{
            view = docView.getSession();
            docView.getSession().updateLayout();
            docView.getSession().refresh();
       }
        if (view != null){
            view.scrollToShape(pg, shape, false);
        }
        return true;
    }     

    /**
     * Select the first cell with the given form id on a page.
     * @param pg - Current page.
     * @param docView - Navigator showing the pages.
     * @param formId - FormId number to be located
     * @param clear - If true, the selection of the other shapes is reset.
     */
    public void selectByFormId(ReportPage pg, 
        PageNavigator docView, int formId, boolean clear){
        
        ObjectList shapeList = pg.getItems();
        ShapeComponent shape;
        CellShape cell = null;
        boolean isCell = false;
        int fromIdx = -1;
        int pageNum = -1;
        int cnt = shapeList.count();
        for (int i=0;i<cnt;i++){//Evaluate all shapes.
            shape = (ShapeComponent) shapeList.get(i);
            isCell = false;
            if (ShapeTypes.classifyPrimary(shape.getShapeType()) == 7){
                isCell = true;
                cell = (CellShape)shape;
            }
            
            // Only the first cell with this form id is selected; the loop breaks after it.
            if ((isCell) && (formId == cell.getFieldIndex())){
                // The earlier selection is released first; its selected bit is reset only when
                // clear is true.
                this.clearSelection(clear);
                searching = false;
                // When clear is false, no shape's selected bit is changed, but the shape is still
                // recorded and focused.
                if (clear){
                    for (int j=0;j<cnt;j++){
                        ((ShapeComponent) shapeList.get(j)).onSelectionChanged(false);
                    }
                    shape.onSelectionChanged(true);
                }
                this.selected = shape;
                Object pageClicked =null;
                ReportController ctrl = 
                    docView.getSession().getModel().viewer;
                PageView view = null;
                if ((ctrl.getSettings().getViewOptions().isMultiPage()) ||
                   (ctrl.getSettings().getViewOptions().isSplitView())){
                    if (ctrl.getPageView()!=null){
                        view = ctrl.getPageView();
                    }else{
                        view = docView.getSession();
                    }
                }else{
                    view = docView.getSession();
               }
                if (view != null){
                    view.focusShape(pg, shape, false,true);
                }
                break;// don't bother testing whole shapeList.
            }
        }
    }
    
    /**
     * Clear the selection bit from the given shape.
     * @param clear - if true, then actually reset the selectable bit.
     * Otherwise, not.
     */
    public void clearSelection(boolean clear){
        if (selected == null) return;
        
        if (clear){
            selected.onSelectionChanged(false);
        }
        // The reference is dropped even when clear is false, so this selection will not be cleared
        // again later.
        selected = null;
    }
}
