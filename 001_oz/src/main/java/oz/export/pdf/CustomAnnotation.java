/*
 * Holds the rectangle, flags, border, order, contents and label of one annotation, and converts
 * its bounds between page and PDF coordinates through its AnnotSink. Built with a page, it adds
 * itself to that page's annotations list. Built with only a PdfObjectWriter, it has no page.
 * refresh and writeObject have empty bodies.
 */
package oz.export.pdf;

import app.core.Bounds;

/**
 * 自定义注释
 */

public class CustomAnnotation {

    public CustomAnnotation(AnnotSink page){
        this(page, -1);
    }

    public CustomAnnotation(AnnotSink page, int pageNumber){

        if(page == null){
            throw new PdfException("OZPDFCustomAnnotation Creat Error");
        }

        this.page = page;

        this.pageNumber = pageNumber;

        // A negative pageNumber, including the -1 passed by the one-argument constructor, is
        // replaced by the document's nextObjectNumber.
        if(this.pageNumber < 0){

            this.pageNumber = this.page.getDocument().nextObjectNumber();
        }

        this.flags = 0;

        //边框宽度
        this.border = "[0 0 1]";

        this.page.annotations.add(this);
    }

    public CustomAnnotation(PdfObjectWriter doc){

        if(doc == null){

            throw new PdfException("OZPDFCustomAnnotation Creat Error");
        }

        this.page = null;

        // No page is kept here. setBounds and getBounds dereference page, so they need an instance
        // built with a page.
        this.pageNumber = doc.nextObjectNumber();

        this.flags = 0;

        this.border = "[0 0 1]";
    }

    private AnnotSink page;

    public int pageNumber;

    private int flags;

    public int left;

    public int bottom;

    public int right;

    public int top;

    public int order;

    public String border;

    public String contents;

    public String label;

    /*
        Public Method
    */

    public void setBounds(Bounds bounds){

        // Taking min and max first means swapped edges still give a proper rectangle: left 100 and
        // right 20 yield left from 20 and right from 100. Each converted value is rounded to an
        // int.
        this.left = (int)Math.round(this.page.toPdfX(
                (double)Math.min(bounds.left, bounds.right)));

        this.bottom = (int)Math.round(this.page.toPdfY(
                (double)Math.min(bounds.top, bounds.bottom)));

        this.top = (int)Math.round(this.page.toPdfY(
                (double)Math.max(bounds.bottom, bounds.top)));

        this.right = (int)Math.round(this.page.toPdfX(
                (double)Math.max(bounds.right, bounds.left)));
    }

    //刷新
    public void refresh(){

    }

    public Bounds getBounds(){

        Bounds rect = new Bounds();

        // This reverses setBounds: each stored PDF edge is converted back with fromPdfX or
        // fromPdfY and rounded.
        rect.left = (int)Math.round(this.page.fromPdfX((double)this.left));

        rect.bottom = (int)Math.round(this.page.fromPdfY((double)this.bottom));

        rect.top = (int)Math.round(this.page.fromPdfY((double)this.top));

        rect.right = (int)Math.round(this.page.fromPdfX((double)this.right));

        return rect;
    }

    public int getFlags(){
        return this.flags;
    }

    public void setFlags(int flags){
        this.flags = flags;
    }

    //设置顺序
    public void setOrder(int n){
        this.order = n;
    }

    public int getOrder(){
        return this.order;
    }

    public void writeObject(){
    }

    public AnnotSink getDocument(){
        return this.page;
    }

    public AnnotSink getPage(){
        return this.page;
    }

    public void setContents(String text){
        this.contents = text;
    }

    public void setLabel(String text){
        this.label = text;
    }

}
