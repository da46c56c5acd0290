/*
 * Counts the pages that belong to one DocumentView and reports them as a form-info map, with the
 * report name under "formname" and the page count under "pagecount".
 */
package oz.export;

import oz.util.form.AttrValue;
import oz.util.form.AttributeMap;
import oz.util.form.AttributeValue;
import oz.viewer.document.DocumentView;

class PageCounter {
    private final DocumentView document;
    private int count;

    public PageCounter(final DocumentView document) {
        this.document = document;
        this.count = 0;
    }

    /**
     * The count starts at 0, and buildFormNames calls this once per selected page, right after
     * creating the counter.
     */
    public void increment() {
        ++this.count;
    }

    public AttributeMap toFormInfo() {
        final AttributeMap attributeMap = new AttributeMap();
        attributeMap.setAttribute("formname", new AttributeValue(this.document.peekPendingResult().getReportSettings("").getReportName()));
        attributeMap.setAttribute("pagecount", new AttrValue(Integer.toString(this.count)));
        return attributeMap;
    }
}
