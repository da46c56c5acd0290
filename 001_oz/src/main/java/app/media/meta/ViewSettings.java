/*
 * Snapshot of page geometry, viewer, time zone and user values taken from a ShapeComponent's
 * document, or defaults when there is no shape. MediaSet reads locale and zoneOffset for date
 * stamps. ItemFactory reads scrollX, scrollY, ownerId and ownerName for new items.
 */
package app.media.meta;

import app.core.OZ;
import oz.client.DefaultImageService;
import oz.client.Dimensions;
import oz.client.ImageService;
import oz.client.Rect;
import app.client.shape.ShapeComponent;
import game.client.util.ClientUtil;
import game.client.util.ClientTimeZone;
import oz.viewer.document.DocumentView;
import oz.viewer.layout.PageItem;
import oz.viewer.settings2.DataRecord;
import oz.viewer.settings2.ViewerSettings;
import oz.viewer.settings2.FormInputSettings;

public class ViewSettings {

    /**
     * These defaults apply when no shape is given: a 5000 by 5000 page and view, no offset, dpi 90
     * and the client default time zone.
     */
    public double pageWidth = 5000;
    public double pageHeight = 5000;
    public double viewWidth = 5000;
    public double viewHeight = 5000;
    public double offsetY = 0;
    public double offsetX = 0;
    public int rotation = 0;
    public int dpi = 90;
    public ClientTimeZone locale = ClientUtil.defaultTimeZone();
    public int zoneOffset = ClientUtil.defaultZoneOffset();
    public double scrollX = 0;
    public double scrollY = 0;
    public String ownerName = "";
    public String ownerId = "";
    public int maxBytes = 0;
    public boolean enabled = true;
    public ImageService clientConfig = DefaultImageService.getInstance();

    public ViewSettings() {
    }

    public ViewSettings(ShapeComponent shape) {
        this();

        // A null shape keeps the defaults. Otherwise the document, its view, its pending result
        // and its first page must all be present.
        if (shape != null) {
            DocumentView documentView = shape.document.getDocumentView();
            FormInputSettings viewerSettings3 = documentView.peekPendingResult().getFormInputSettings();
            DataRecord model = documentView.peekPendingResult().getRecord();
            ViewerSettings model2 = documentView.peekPendingResult().getViewerOptions();

            PageItem pageItem = shape.document.getFirstPage();
            Dimensions position = pageItem.getPositionCopy();
            Rect pageMargin = pageItem.getBounds();

            // Each margin is raised to at least 3 percent of the matching page dimension; for
            // example, a 1000-wide page with a left margin of 10 gets 30.
            if (pageMargin.left < position.width * 0.03) {
                pageMargin.left = position.width * 0.03;
            }
            if (pageMargin.right < position.width * 0.03) {
                pageMargin.right = position.width * 0.03;
            }
            if (pageMargin.top < position.height * 0.03) {
                pageMargin.top = position.height * 0.03;
            }
            if (pageMargin.bottom < position.height * 0.03) {
                pageMargin.bottom = position.height * 0.03;
            }

            this.pageWidth = position.width;
            this.pageHeight = position.height;
            // The visible area is the page minus both margins, floored at 0; a page 1000 wide with
            // 30 on each side gives 940.
            this.viewWidth = OZ.maxDouble(0, position.width - pageMargin.left - pageMargin.right);
            this.viewHeight = OZ.maxDouble(0, position.height - pageMargin.top - pageMargin.bottom);
            this.offsetY = pageMargin.top;
            this.offsetX = pageMargin.left;

            this.rotation = viewerSettings3.getRotation();
            this.dpi = viewerSettings3.getZoomPercent();

            this.locale = shape.document.settings.timeZone;
            this.zoneOffset = shape.document.settings.zoneOffset;

            // The record's offsets become scrollX and scrollY, which ItemFactory stores as
            // latitude and longitude.
            this.scrollX = model.getOffsetX();
            this.scrollY = model.getOffsetY();
            this.ownerName = model.getLabel();
            this.ownerId = model.getName();

            // The cache size is multiplied by 1024 to get bytes.
            this.maxBytes = model2.getCacheSize() * 1024;
            this.enabled = true;
            this.clientConfig = documentView.viewer.getClient();
        }
    }
}
