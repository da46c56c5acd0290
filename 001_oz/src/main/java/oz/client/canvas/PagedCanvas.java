package oz.client.canvas;

import app.client.shape.ReportPage;

/** A canvas that draws one report page at a time and knows which. */
public interface PagedCanvas {
    ReportPage getPage();
}
