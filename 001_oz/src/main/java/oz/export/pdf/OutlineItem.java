/*
 * One entry of a document outline tree, written as a PDF object whose links to parent, children
 * and siblings are object references. The tree shape lives in public fields: children holds the
 * direct children, while prev and next chain the siblings and decide which child is first and
 * which is last. write emits the title, optional color and style, child count, first and last
 * child, parent, siblings and action. Every referenced item must already have its objectNumber
 * when write runs, since only the current values are written.
 */
package oz.export.pdf;

import app.core.OZ;
import app.core.ObjectList;

/**
 * 带有标题的大纲节点
 */

public class OutlineItem {

    public OutlineItem(ActionWriterTree owner) {

        if(owner == null){
            // An owner is required because write takes its writer from it, and top-level items
            // take their parent reference from its count.
            throw new PdfException("S" + "OutlineNodeMustHaveOwner");
        }
        this.owner = owner;
    }
    private ActionWriterTree owner;

    private String title;

    private boolean open = true;

    private int style;

    private Action action;

    private int color;

    private OutlineStyle flags = new OutlineStyle(this);

    public ObjectList children = new ObjectList(OutlineItem.class);

    public int objectNumber;

    public OutlineItem parent;
    public OutlineItem prev;
    public OutlineItem next;

    public void write(){

        PdfObjectWriter doc = owner.getWriter();

        objectNumber = doc.beginObject(objectNumber);

        // Style 0 writes the title as an escaped literal string; any other style writes it as a
        // hex string.
        if(style == 0) {

            doc.writeRaw("/Title (", 8);

            byte[] bytes = doc.encodeString(this.objectNumber, this.title);

            doc.write(PdfUtil.escapeString(bytes));

            doc.writeRawLine(")", 1);

        }else{

            doc.writeRaw("/Title <", 8);

            doc.write(doc.encodeHexString(this.objectNumber, this.title));

            doc.writeRawLine(">", 1);
        }

        //版本为14时写入颜色和风格

        if(doc.pdfVersion == 14){

            // Each color channel is scaled to the 0..1 range, e.g. a red channel of 255 gives 1
            // and 51 gives 0.2. A color of 0 writes no /C.
            if(this.color != 0){

                doc.writeRaw("/C [", 4);

                doc.write(PdfUtil.doubleToString(OZ.red(this.color) / 255.0));

                doc.writeRaw(" ", 1);

                doc.write(PdfUtil.doubleToString(OZ.green(this.color) / 255.0));

                doc.writeRaw(" ", 1);

                doc.write(PdfUtil.doubleToString(OZ.blue(this.color) / 255.0));

                doc.writeRawLine(" ]", 2);
            }

            // Bold adds 2 and italic adds 1, so bold italic writes /F 3 and a plain style writes
            // no /F.
            int type = 0;

            if(flags.bold){
                type |= 0x02;
            }

            if(flags.italic){
                type |= 0x01;
            }

            if(type != 0){

                doc.writeRaw("/F ", 3);

                doc.writeLine(PdfUtil.intToString(type));
            }
        }

        //写入子集合（可折叠/展开）
        if(this.children.size() != 0){

            // The count is the number of direct children, written negative when the item is
            // closed, e.g. three children give /Count 3 when open and /Count -3 when closed.
            if(open){

                doc.writeRaw("/Count ", 7);

                doc.writeLine(PdfUtil.intToString(this.children.size()));
            }else{

                doc.writeRaw("/Count -", 8);

                doc.writeLine(PdfUtil.intToString(this.children.size()));
            }

            doc.writeRaw("/First ", 7);

            doc.write(PdfUtil.intToString(this.getFirstChild().objectNumber));

            doc.writeRawLine(" 0 R", 4);

            doc.writeRaw("/Last ", 6);

            doc.write(PdfUtil.intToString(this.getLastChild().objectNumber));

            doc.writeRawLine(" 0 R", 4);
        }

        //写入父节点
        if(this.parent == null){

            // Items without a parent point at the object number held in the owner's count field.
            doc.writeRaw("/Parent ", 8);

            doc.write(PdfUtil.intToString(this.owner.count));

            doc.writeRawLine(" 0 R", 4);
        }else{

            doc.writeRaw("/Parent ", 8);

            doc.write(PdfUtil.intToString(this.parent.objectNumber));

            doc.writeRawLine(" 0 R", 4);
        }

        //写入同层前后关联
        if(this.next != null){

            doc.writeRaw("/Next ", 6);

            doc.write(PdfUtil.intToString(this.next.objectNumber));

            doc.writeRawLine(" 0 R", 4);
        }

        if(this.prev != null){

            doc.writeRaw("/Prev ", 6);

            doc.write(PdfUtil.intToString(this.prev.objectNumber));

            doc.writeRawLine(" 0 R", 4);
        }

        //写入行为
        if(this.action != null){

            doc.writeRaw("/A ", 3);

            doc.write(PdfUtil.intToString(this.action.getObjectNumber()));

            doc.writeRawLine(" 0 R", 4);
        }

        doc.endDict();

        doc.endObj();
    }

    //得到第一个子节点

    public OutlineItem getFirstChild(){

        if(this.getChildCount() == 0){

            return null;
        }

        // The first child is the first one in the list with no prev link, so the sibling links
        // decide it, not the list order.
        for(int i = 0; i < this.children.size(); i++) {

            OutlineItem node = (OutlineItem)this.children.get(i);

            if(node.prev == null) {
                return node;
            }
        }

        return null;
    }

    //得到尾节点
    public OutlineItem getLastChild(){

        if(this.getChildCount() == 0){

            return null;
        }

        // The last child is the first one in the list with no next link.
        for(int i = 0; i < this.children.size(); i++) {

            OutlineItem node = (OutlineItem)this.children.get(i);

            if(node.next == null) {
                return node;
            }
        }

        return null;
    }

    /**
     * 设置大纲行为
     * @param action
     */
    public void setAction(Action action){

        // A null action is ignored and keeps any action set before. A non-null one is also handed
        // to the writer's addAction.
        if(action != null){

            this.owner.getWriter().addAction(action);

            this.action = action;
        }
    }

    public void setTitle(String text){
        this.title = text;
    }

    public int getChildCount(){
        return this.children.size();
    }

    public void setStyle(int i){
        this.style = i;
    }
}
