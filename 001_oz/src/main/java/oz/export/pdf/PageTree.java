/*
 * Keeps the pages created for a PDF and the list of page objects written as the /Kids of the page
 * tree. Pages are created in order, each optionally with a pushbutton widget. addKid,
 * addExistingPage and prepareAnnots choose what goes into kids. writeKids writes that list inside
 * a /Pages dictionary that the caller opens and closes.
 */
package oz.export.pdf;

import app.core.ObjectList;

public class PageTree {
  private PdfObjectWriter writer;
  private boolean annotsVisible;

  public PageTree(PdfObjectWriter writer, boolean annotsVisible) {
    this.writer = writer;
    this.annotsVisible = annotsVisible;
    pageCursor = 0;
  }

  private final ObjectList pages = new ObjectList(AnnotSink.class);
  private final ObjectList kids = new ObjectList(AnnotSink.class);
  private int pageCursor;

  public void reset() {
    pages.clear();
    kids.clear();
    pageCursor = 0;
  }

  public AnnotSink createPage() {
    // With sections, the layout may already hold the number for this position. For example, with
    // two pages made and five entries, entry 2 is used; otherwise a fresh number is taken.
    boolean hasSection = writer.hasSections && writer.layout.pageEntries.size() > pages.count();
    int ref = -1;
    if (hasSection)
      ref = writer.layout.pageEntries.get(pages.count());
    else
      ref = writer.nextObjectNumber();
    AnnotSink page = new AnnotSink(writer, ref);
    pages.add(page);
    page.visible = annotsVisible;

    if (writer.annotEnabled) {
      int index = -1;
      if (hasSection && indexOf(writer.layout.sectionIndex, ref) >= 0)
        index = indexOf(writer.layout.sectionIndex, ref);
      // The name uses the count after adding, so the first page gets "p_1". The index is the ref's
      // position in the section index, or -1.
      page.widget = new ButtonWidget(page, "p_" + pages.count(), index).appearanceStream;
    }
    return page;
  }

  private static int indexOf(app.core.IntList list, int value) {
    for (int i = 0; i < list.size(); i++)
      if (list.get(i) == value)
        return i;
    return -1;
  }

  public int size() {
    return pages.size();
  }

  public AnnotSink getPage(int index) {
    if (index < pages.size())
      return (AnnotSink) pages.get(index);
    else
      return null;
  }

  public boolean addKid(AnnotSink page) {
    // A page already listed is rejected, so each sink is prepared and listed only once.
    if( kids.indexOf(page) >= 0)
        return false;
    page.prepare();
    kids.add(page);
    return true;
  }

  public boolean addExistingPage(int page) {
    if (page < pages.size()) {
      return addKid((AnnotSink) pages.get(page));
    } else
      return false;
  }

  public void prepareAnnots(int pageCount) {
    int count = pages.size();
    if (pageCursor >= count)
      return;

    // Only pages added since the last call are copied, pageCount - 1 times each, pass by pass. For
    // example, pageCount 3 with two new pages adds four copies. The cursor still advances when
    // pageCount is 1 or less.
    for (int pass = 1; pass < pageCount; pass++) {
      for (int i = pageCursor; i < count; i++) {
        AnnotSink page = (AnnotSink) pages.get(i);
        ContentCopy copy = new ContentCopy(page);
        copy.prepare();
        kids.add(copy);
      }
    }
    pageCursor = count;
  }

  public void writeKids() {
    writer.writeLine("/Type /Pages", 12);
    writer.writeLine("/Kids [", 7);
    for (AnnotSink sink : (Iterable<AnnotSink>) kids) {
      writer.writeValue(String.valueOf(sink.objectNumber));
      writer.writeLine(" 0 R", 4);
    }
    writer.writeLine("]", 1);
    writer.writeText("/Count ", 7);
    // /Count is the number of kids, copies included.
    writer.writeRaw(String.valueOf(kids.size()));
  }

}
