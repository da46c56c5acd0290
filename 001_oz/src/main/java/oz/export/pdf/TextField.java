/*
 * Writes a single-line or multiline text input as a PDF widget annotation with its own appearance
 * stream. refresh first draws the appearance into a separate AnnotSink set up as a form XObject.
 * It then copies any fonts that drawing used into the AcroForm font list and finishes that sink.
 * Last, it writes the field dictionary that points to the appearance. drawAppearance also records
 * the font resource name used in the default appearance string, so it must run before that string
 * is written.
 */
package oz.export.pdf;

import app.core.OZ;
import app.core.ObjectList;

/**
 * 文字描述区域
 */

public class TextField extends FormField2{

    public TextField(AnnotSink page , String name){

        super(page, name);

        this.password = false;

        // A maxLength of 0 writes no /MaxLen, and an alignment of 0 writes no /Q.
        this.maxLength = 0;

        this.required = false;

        this.alignment = 0;

        this.guide = "";

        this.getPage().getDocument().getAcroForm().addAnnotation(name, this);
    }

    /*
        Private Fields
    */
    private boolean password;

    private boolean editable = true;

    private boolean multiline = false;

    int maxLength;

    private int alignment;

    private boolean required = false;

    private String guide;

    /*
        Public Method
    */

    public String getGuide() {
        return guide;
    }

    @Override
    public void refresh() {

        PdfObjectWriter document = getPage().getDocument();

        // The appearance goes into a fresh sink, separate from the page sink, flagged both as a
        // form XObject and as an appearance.
        AnnotSink buffer = new AnnotSink(document);

        buffer.formXObject = true;

        buffer.appearance = true;

        //渲染外观流
        this.drawAppearance(buffer);

        // Fonts used by the appearance are added to the AcroForm font list by identity, so a font
        // already there is not added twice.
        for(int i = 0; i < buffer.fonts.count(); i++){

            PdfFont font = (PdfFont) buffer.fonts.getItem(i);

            ObjectList entryList = getPage().getDocument().getAcroForm().getFonts();

            boolean flag = false;

            for(int j = 0; j < entryList.count(); ++j){

                if(entryList.getItem(j) == font){

                    flag = true;

                    break;
                }
            }

            if(!flag){
                entryList.append(font);
            }
        }

        // The buffer is finished before the widget object begins; its objectNumber is referenced
        // by /AP /N further down.
        buffer.finish();

        this.objectNumber = document.beginObject(this.objectNumber);

        document.writeRawLine("/Type /Annot", 12);

        document.writeRawLine("/Subtype /Widget", 16);

        document.writeRawLine("/FT /Tx", 7);

        //写入父注释

        if(this.parent != null) {

            document.writeRaw("/Parent ", 8);

            document.write(PdfUtil.intToString(parent.objectNumber));

            document.writeRawLine(" 0 R", 4);
        }

        // The rectangle is written in the order left, top, right, bottom, taken from the inherited
        // fields.
        document.writeRaw("/Rect [", 7);

        document.write(PdfUtil.intToString(left));
        document.writeRaw(" ", 1);
        document.write(PdfUtil.intToString(top));

        document.writeRaw(" ", 1);

        document.write(PdfUtil.intToString(right));
        document.writeRaw(" ", 1);
        document.write(PdfUtil.intToString(bottom));
        document.writeRawLine("]", 1);

        //写入标志位
        document.writeRaw("/F ", 3);

        // /F carries the annotation flags from getFlags; the field flags are built separately
        // below and written as /Ff.
        document.writeLine(PdfUtil.intToString(this.getFlags()));

        // Here bit 1 (read-only) is set when the field is disabled or read-only and bit 2 when it
        // is required. Bit 13 (1<<12) is multiline and bit 14 (1<<13) is password.
        int flags = 0;

        if(!this.isEnabled() || this.isReadOnly()) {

            flags |= 1;
        }

        if(this.required){

            flags |= 2;
        }

        if(this.multiline){

            flags |= 1 << 12;
        }

        if(this.password){

            flags |= 1 << 13;
        }

        // For example, a read-only, required, multiline field gives 1 + 2 + 4096 = 4099.
        document.writeRaw("/Ff ", 4);

        document.writeLine(PdfUtil.intToString(flags));

        // Only alignments 1 and 2 write /Q; 0 or any other value writes nothing.
        switch(this.alignment){

            case 1:
                document.writeRawLine("/Q 1", 4);
                break;

            case 2:
                document.writeRawLine("/Q 2", 4);
                break;
        }

        //写入页面关联

        document.writeRaw("/P ", 3);

        document.write(PdfUtil.intToString(this.getPage().objectNumber));

        document.writeRawLine(" 0 R", 4);

        document.writeRaw("/T (", 4);

        // Strings are converted to Unicode bytes, passed through encodeBytes with this object's
        // number, then escaped for a literal string. /Guide, /V and /DV follow the same route.
        document.write(PdfUtil.escapeString(document.encodeBytes(this.objectNumber,
                PdfUtil.toUnicodeBytes(this.getShortName()))));

        document.writeRawLine(")", 1);

        if(!OZ.isNullOrEmptyText(this.getGuide())){

            document.writeRaw("/Guide (", 8);

            document.write(PdfUtil.escapeString(document.encodeBytes(
                    this.objectNumber, PdfUtil.toUnicodeBytes(this.getGuide()))));

            document.writeRawLine(")", 1);
        }

        // The label becomes both the value and the default value; an empty or null label writes
        // neither.
        if(!OZ.isNullOrEmptyText(this.label)){

            byte[] bytes = PdfUtil.toUnicodeBytes(this.label);

            document.writeRaw("/V (", 4);

            document.write(PdfUtil.escapeString(document.encodeBytes(this.objectNumber, bytes)));

            document.writeRawLine(")", 1);

            document.writeRaw("/DV (", 5);

            document.write(PdfUtil.escapeString(document.encodeBytes(this.objectNumber, bytes)));

            document.writeRawLine(")", 1);
        }

        //字段颜色和背景
        document.writeRaw("/MK <<", 6);

        document.writeRaw("/BC (", 5);

        document.write(PdfUtil.escapeString(document.encodeString(this.objectNumber, "?")));

        document.writeRaw(")", 1);

        document.writeRaw("/BG (", 5);

        document.write(PdfUtil.escapeString(document.encodeString(this.objectNumber, "?")));

        document.writeRaw(")", 1);

        document.writeRawLine(">>", 2);

        //最大文字长度
        if(this.maxLength != 0){

            document.writeRaw("/MaxLen ", 8);

            document.writeLine(PdfUtil.intToString(this.maxLength));
        }

        //写入字体
        document.writeRaw("/DA (", 5);

        // The default appearance uses the font name recorded by drawAppearance and the size from
        // annotations, then Tf. It then gives the annotations color as three channels scaled to
        // 0..1 (a channel of 255 becomes 1), followed by rg.
        document.write(PdfUtil.escapeString(document.encodeString(this.objectNumber,
                "/" + this.fontName + " " + PdfUtil.intToString(this.annotations.getSize()))));

        document.writeRaw(" Tf ", 4);

        document.write(PdfUtil.doubleToString(OZ.red(this.annotations.getColor())
                / 255.0));

        document.writeRaw(" ", 1);

        document.write(PdfUtil.doubleToString(OZ.green(this.annotations.getColor())
                / 255.0));

        document.writeRaw(" ", 1);

        document.write(PdfUtil.doubleToString(OZ.blue(this.annotations.getColor())
                / 255.0));

        document.writeRawLine(" rg)", 4);


        //写入模板流
        document.writeRaw("/AP <</N ", 9);

        document.write(PdfUtil.intToString(buffer.objectNumber));

        document.writeRawLine(" 0 R >> ", 8);

        //写入行为切面
        document.write(this.toActionString());

        document.writeRawLine(">>", 2);

        document.endDict();

        document.endObj();
    }

    //渲染模板流

    protected void drawAppearance(AnnotSink buffer){

        // Three colors are prepared: the text color from annotations, the fill from the background
        // color and the stroke from the order value.
        int[] paperColor = new int[3];

        int[] fillColor = new int[3];

        int[] pathColor = new int[3];

        paperColor[0] = OZ.red(this.annotations.getColor());
        paperColor[1] = OZ.green(this.annotations.getColor());
        paperColor[2] = OZ.blue(this.annotations.getColor());

        fillColor[0] = OZ.red(this.getBackgroundColor());
        fillColor[1] = OZ.green(this.getBackgroundColor());
        fillColor[2] = OZ.blue(this.getBackgroundColor());

        pathColor[0] = OZ.red(this.order);
        pathColor[1] = OZ.green(this.order);
        pathColor[2] = OZ.blue(this.order);

        // The appearance box has the field's size, using absolute differences so edge order does
        // not matter, and is drawn in its own coordinates rather than page coordinates.
        buffer.width = Math.abs(this.right - this.left);

        buffer.height = Math.abs(this.top - this.bottom);

        buffer.pageCoordinates = false;

        buffer.setLineWidth(1.0D);

        buffer.setStrokeColor((double)pathColor[0] / 255.0D, (double)pathColor[1] /
                255.0D, (double)pathColor[2] / 255.0D);

        buffer.setFillColor((double)fillColor[0] / 255.0D, (double)fillColor[1] / 255.0D,
                (double)fillColor[2] / 255.0D);

        buffer.rectangle(0.0D, 0.0D, buffer.width, buffer.height);

        // With order -1, the box is at most filled, and only when the background is not -1.
        // Otherwise, a background of -1 gives stroke only, and any other background gives fill and
        // stroke.
        if(this.getOrder() == -1){

            if(this.getBackgroundColor() != -1){

                buffer.fill();
            }

        }else if(this.getBackgroundColor() == -1){

            buffer.stroke();

        }else{

            buffer.fillStroke();
        }

        buffer.endPath();

        // The same rectangle is then set as the clipping path, so drawn text is cut at the box
        // edges.
        buffer.rectangle(0.0D, 0.0D, buffer.width, buffer.height);

        buffer.clip();

        buffer.endPath();

        // /Tx BMC and EMC bracket the text part as marked content, with the graphics state saved
        // and restored inside.
        buffer.writeRaw("/Tx BMC", 7);

        buffer.saveState();

        buffer.setFillColor((double)paperColor[0] / 255.0D, (double)paperColor[1] / 255.0D,
                (double)paperColor[2] / 255.0D);

        // After setFont, the document's current resource is taken as the label font. Its
        // resourceName is kept for the /DA string written in refresh.
        buffer.setFont(this.annotations.getName(), this.annotations.isBold(), this.annotations.getSize(),
                this.annotations.isItalic(), 100, false, false);

        //读入标签字体
        this.fontName = buffer.getDocument().getResources().getCurrent().resourceName;

        if (!OZ.isNullOrEmptyText(label)) {

            PdfFont entry = buffer.getDocument().getResources().getCurrent();

            String s = "";

            // Password fields show one asterisk per label character, e.g. "abc" becomes "***".
            if (this.password) {

                for (int i = 0; i < this.label.length(); ++i) {
                    s = s + "*";
                }
            } else {
                s = label;
            }

            // Built-in or single-byte fonts take default bytes; other fonts take charset bytes.
            byte[] strBytes = entry.builtIn || !entry.multiByte ? PdfCanvas.toDefaultBytes(s)
                    : PdfCanvas.toCharsetBytes(s);

            buffer.showText(2.0, 0.0, 0.0, strBytes, 100);
        }

        buffer.restoreState();

        buffer.writeRaw("EMC", 3);
    }

    public void setMultiline(boolean flag){

        this.multiline = flag;
    }

    //设置最大长度空间
    public void setMaxLength(int length){

        // 0 turns the length limit off; refresh writes /MaxLen only for other values.
        this.maxLength = length;
    }

    //设置是否必填

    public void setRequired(boolean flag){
        this.required = flag;

        // Required is written as bit 2 of the field /Ff flags in refresh(), not the annotation /F flags.
    }
}
