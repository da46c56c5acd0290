/*
 * Writes a PDF GoTo action whose /D array holds the target page's object reference, a name from
 * the document's getTransitionName and a vertical position derived from topOffset, and adds /Next
 * when another action follows. The setters reject negative values with a PdfException.
 */
package oz.export.pdf;

import app.core.OZ;

public class PageDestination extends Action {

    @Override
    public void write() {
        objectNumber = getDocument().reserveObject(objectNumber);
        // 写入行动目的地
        getDocument().writeToken("/Type/Action/S /GoTo /D [", 25);
        getDocument().writeRaw(String.valueOf(getDocument().getPageAt(pageIndex).objectNumber));
        getDocument().writeToken(" 0 R /", 6);
        String tn = getDocument().getTransitionName();
        getDocument().writeToken(tn, tn.length());
        getDocument().writeToken(" ",1);
        // topOffset goes through the target page's toPdfY before it is written; pageIndex and
        // topOffset both stay 0 if their setters are never called.
        getDocument().writeRaw(String.valueOf(OZ.roundToLong(getDocument().getPageAt(pageIndex).
                                   toPdfY((double)topOffset))));
        getDocument().writeLine("]", 1);
        // next
        if (next != null) {
            getDocument().writeToken("/Next ", 6);
            getDocument().writeRaw(PdfUtil.intToString(next.getObjectNumber()));
            getDocument().writeLine(" 0 R", 4);
        }
        getDocument().endDict();
        getDocument().endObj();
    }

    public void setPageIndex(int pageIndex) {
        if (pageIndex < 0) {
            throw new PdfException("SPageIndexCannotBeNegative");
        }
        this.pageIndex = pageIndex;
    }

    public void setTopOffset(int topOffset) {
        if (topOffset < 0) {
            throw new PdfException("STopOffsetCannotBeNegative");
        }
        this.topOffset = topOffset;
    }

    // 模型数据
    private int topOffset;
    private int pageIndex;
}
