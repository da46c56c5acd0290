package app.client.shape;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;
import java.io.IOException;
import app.core.IntObjectMap;
import app.media.meta.EvalResult;
import app.media.meta.MediaSet;
import app.media.meta.ViewSettings;

/**
 * Attachment button (type 89). The attached files are kept as media JSON text (a list of objects
 * with "src"); once something is attached the button shows its "text after attach". When the
 * flag (ShowPageAfterAttach) is set, the attachments are shown as pages of the report instead of
 * being embedded as files.
 */
public class AttachedTextShape extends ShapeControl {
    private String firstText = "";
    /** 0 flat, 1 standard. */
    private int textMode = 1;
    /** Kind of the template element: 0 for element 574, 1 otherwise. */
    private int attachKind = 1;
    private String attachmentInfo = "";

    public AttachedTextShape(ShapeContext context) {
        super(context);
        setTypeCode(89);
    }

    public AttachedTextShape(AttachedTextShape source, ShapeContext context) {
        super(source, context);
        this.firstText = source.firstText;
        this.textMode = source.textMode;
        this.attachKind = source.attachKind;
        this.attachmentInfo = source.attachmentInfo;
    }

    public AttachedTextShape(ShapeContext context, CJDataInputStream in, int version) throws IOException {
        this(context, in, version, null);
    }

    public AttachedTextShape(ShapeContext context, CJDataInputStream in, int version, IntObjectMap map) throws IOException {
        super(context, in, version, map);
        if (map == null) {
            // Same order as writeTo.
            firstText = in.readString();
            textMode = in.readInt();
            attachKind = in.readInt();
            attachmentInfo = in.readString();
        }
    }

    @Override
    public ShapeComponent copy(ShapeContext context) {
        return new AttachedTextShape(this, context);
    }

    @Override
    public void writeTo(CJDataOutputStream out, int version) throws IOException {
        super.writeTo(out, version);
        out.writeString(firstText);
        out.writeInt(textMode);
        out.writeInt(attachKind);
        out.writeString(attachmentInfo);
    }

    public void setFirstText0(int kind) {
        this.attachKind = kind;
    }

    public String getFirstText() {
        return firstText;
    }

    public void setFirstText(String text) {
        this.firstText = text == null ? "" : text;
    }

    /** Shows the text after attach once something is attached. */
    public void refreshDisplayText() {
        if (attachmentInfo.length() > 0 && firstText.length() > 0) {
            setTextSilent(firstText);
        }
    }

    public int getTextMode() {
        return textMode;
    }

    public void setTextMode(int mode) {
        this.textMode = mode;
    }

    public String getAttachmentInfo() {
        return attachmentInfo;
    }

    public String getContent() {
        return attachmentInfo;
    }

    public String getMediaSource() {
        return attachmentInfo;
    }

    public boolean isShowPageAfterAttach() {
        return isFlagged();
    }

    /** True when the attachments go into the report as pages (and so are not embedded as files). */
    public boolean clearLink() {
        return isShowPageAfterAttach();
    }

    public int getAttachmentCode() {
        return getSerial();
    }

    /** The attachments as JSON: all of them, or the one at index ("" if there is none). */
    public String evaluateText(boolean all, int index) {
        MediaSet set = createMediaSet(this, attachmentInfo);
        if (all) {
            return set.toJson(0xFFFF);
        }
        EvalResult item = set.get(index);
        return item == null ? "" : item.describe(0xFFFF);
    }

    /** The attachments of the shape as seen on its page. */
    public static MediaSet createMediaSet(AttachedTextShape shape, String source) {
        MediaSet set = new MediaSet(new ViewSettings(shape));
        set.addText(source);
        return set;
    }

    /** The attachments with default view settings (for output without a view). */
    public static MediaSet compileFormula(AttachedTextShape shape, String content) {
        MediaSet set = new MediaSet(null);
        set.addText(content);
        return set;
    }

    /** Runs the page-created script function name (qualified by the page's report) with the file index. */
    public Object runOnEventThread(String name, ReportPage page, int fileIndex) {
        ShapeDocument report = page != null && page.document != null ? page.document : document;
        return invokeFunctionWithArg(report.qualify(name), 2229767, fileIndex);
    }
}
