/*
 * Result handler that, for each report page in the list it gets, clears the page's layout id and
 * moves every child shape to page coordinates. Each child's x is its own left plus the page
 * layout's bounds left and indent, and its y is its own top plus the bounds top. finish does
 * nothing, getView returns null and dispose drops the owner reference.
 */
package app.client.shape;

import app.core.ObjectList;
import oz.client.canvas.BaseCanvas;
import oz.export2.ExportException;
import app.handler.ResultHandler;
import oz.viewer.layout.PageItem;

class BandLayoutTask implements ResultHandler {
    public ShapeDocument owner;
	public void process(ObjectList list, int stage, boolean isFirst, boolean isRepaint, boolean isLast) {
            ObjectList pages = new ObjectList(ShapeComponent.class);
            for (int i = 0; i < list.size(); i++) {
                ReportPage view = (ReportPage) list.get(i);
                view.layoutId = 0;
                pages = view.getChildren();
                PageItem layout = view.getLayout();
                for (int j = 0; j < pages.size(); j++) {
                    ShapeComponent s = (ShapeComponent) pages.get(j);
                    s.setX(layout.getBounds().left + layout.getIndent() + s.getLeft());

                    s.setY(layout.getBounds().top + s.getTop());
                }
            }
        throw new ExportException();
    }

	public void finish() {
    }

	public BaseCanvas getView() {
        return null;
    }

	public void dispose() {
        owner = null;
    }
}
