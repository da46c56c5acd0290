/*
 * Holds image-export options on top of PageSettings: an output format code, grayscale, resolution
 * and scale settings, quality, embedding, transparency, a page index and count, and a group of
 * image.* and tiff.* option values. The String setters turn names or numeric text into stored
 * integer codes. Some numeric setters clamp out-of-range input and others reject it. copyTo runs
 * the base copy and then writes every field declared in this class onto the target.
 */
package oz.viewer.settings2;

import app.core.OZ;
import oz.viewer.error.ErrorReporter;
import oz.viewer.error.ReportableException;
import oz.viewer.util.NumberUtil;

public class ImageSettings extends PageSettings {

    // values read by SettingsApplier
    /** image.align */
    private String align = "";
    /** image.changeable */
    private boolean changeable;
    /** image.editable */
    private boolean editable;
    /** image.exportoption */
    private String exportoption = "";
    /** image.multiscreen_visible_type */
    private String multiscreenVisibleType = "";
    /** image.printable */
    private boolean printable;
    /** image.showborder */
    private boolean showborder;
    /** tiff.black_at_thinframe */
    private boolean blackAtThinFrame;
    /** tiff.dithermethod */
    private String ditherMethod = "";
    /** tiff.savemultipage */
    private boolean saveMultiPage;
    /** tiff.singlestrip */
    private boolean singleStrip;


    public ImageSettings(ViewerContext context) {
        super(context);

        // Format and grayscale are not set here, so a new instance keeps their field initializers
        // (format 3, grayscale false); the values below replace the Java defaults that their field
        // declarations leave.
        resolution = 100;
        scaleMode = 0;
        maxWidth = 0;
        maxHeight = 0;
        dpiValue = 72;
        quality = 100;
        embedded = false;
        fileName = "";
        transparent = false;

        // Both page fields start at -1 and their setters store any value unchecked, so -1 is also
        // what copyTo hands on when neither setter ran.
        pageIndex = -1;
        pageCount = -1;
    }

    public void setFormat(int f) {
        // Stores the code as given with no range check, whereas the String overload only ever
        // yields 3, 4 or 5.
        format = f;
    }

    // G3 = 3, G4 = 4, JPG = 5; unknown names fall back to G4
    public void setFormat(String name) {
        int imgFormatId = 4;

        if (OZ.compareIgnoreCase(name, "G3")==0) {
            imgFormatId = 3;
        } else if (OZ.compareIgnoreCase(name, "G4")==0) {
            imgFormatId = 4;
        } else if (OZ.compareIgnoreCase(name, "JPG")==0) {
            imgFormatId = 5;
        } else {
            imgFormatId = 4;
        }
        this.format = imgFormatId;
    }

    public int getFormat() {
        return format;
    }

    public void setGrayscale(boolean v) {
        grayscale = v;
    }

    public boolean isGrayscale() {
        return grayscale;
    }



    @Override
    public void copyTo(PageSettings glp) {
        // The base copy runs before the cast, so glp must be an ImageSettings; the target's
        // inherited fields are written first and the fields of this class after them.
        super.copyTo(glp);
        ImageSettings ip = (ImageSettings) glp;
        ip.format = format;
        ip.grayscale = grayscale;

        ip.resolution = resolution;
        ip.scaleMode = scaleMode;
        ip.maxWidth = maxWidth;
        ip.maxHeight = maxHeight;
        ip.dpiValue = dpiValue;
        ip.quality = quality;
        ip.embedded = embedded;
        ip.fileName = fileName;
        ip.transparent = transparent;

        ip.pageIndex = pageIndex;
        ip.pageCount = pageCount;
        ip.align = this.align;
        ip.changeable = this.changeable;
        ip.editable = this.editable;
        ip.exportoption = this.exportoption;
        ip.multiscreenVisibleType = this.multiscreenVisibleType;
        ip.printable = this.printable;
        ip.showborder = this.showborder;
        ip.blackAtThinFrame = this.blackAtThinFrame;
        ip.ditherMethod = this.ditherMethod;
        ip.saveMultiPage = this.saveMultiPage;
        ip.singleStrip = this.singleStrip;
    }

    public void setResolution(String text) {
        // Empty text leaves the current resolution untouched.
        if (text.length()==0) {
            return;
        }

        int resolution = 0;
        try {
            resolution = NumberUtil.parseValidNumber(text);
        } catch (ReportableException ex) {
            // A parse failure is reported through ErrorReporter with its translated message ids,
            // the numeric code and the exception's description, and the method returns without
            // changing resolution.
            ErrorReporter.reportNamed(ErrorReporter.translate("61125"), 1020010002,
                        ErrorReporter.translate("61127"), ErrorReporter.describe(ex));
            return;
        }
        // Going through the int overload applies its clamping to parsed text as well, so a parsed
        // value of 2000 is stored as 1000.
        setResolution(resolution);
    }

    public void setResolution(int res) {
        // Clamps to the range 10 to 1000 inclusive: 5 becomes 10, 1500 becomes 1000 and 300 is
        // kept.
        if (res < 10) {
            res = 10;
        } else if (res > 1000) {
            res = 1000;
        }
        resolution = res;
    }

    public int getResolution() {
        return resolution;
    }

    public void setScaleMode(String mode) {
        // dpi maps to 2 and size maps to 1. Any other name sets 0, the constructor default,
        // instead of keeping the previous mode.
        int scaleModeInt = 0;
        if (OZ.compareIgnoreCase(mode, "dpi")==0) {
            scaleModeInt = 2;
        } else if (OZ.compareIgnoreCase(mode, "size")==0) {
            scaleModeInt = 1;
        } else {
            scaleModeInt = 0;
        }
        scaleMode = scaleModeInt;
    }

    public int getScaleMode() {
        return scaleMode;
    }


    //-----------------------------------------------------

    public void setMaxWidth(int mw) {
        // Negative widths are clamped to 0, which is also the constructor default; there is no
        // upper bound.
        if (mw<0) {
            mw = 0;
        }
        maxWidth = mw;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    //-----------------------------------------------------
    public void setMaxHeight(int mh) {
        // Same rule as setMaxWidth: negative heights become 0.
        if (mh < 0) {
            mh = 0;
        }
        maxHeight = mh;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    //-----------------------------------------------------
    public void setDpiValue(int dpi) {
        // Negative DPI values become 0 rather than being rejected, so they overwrite the default
        // of 72.
        if (dpi < 0) {
            dpi = 0;
        }
        dpiValue = dpi;
    }

    public int getDpiValue() {
        return dpiValue;
    }

    //-----------------------------------------------------

    public void setQuality(int v) {
        // A negative quality is ignored and the previous value kept, so -5 leaves the default 100;
        // values above 100 are accepted as given.
        if (v < 0) {
            return;
        }
        quality = v;
    }

    public int getQuality() {
        return quality;
    }

    //------------------------------------------------------------------------
    public void setEmbedded(boolean b) {
        embedded = b;
    }

    public void setFileName(String name) {
        fileName = name;
    }

    //-----------------------------------------------
    public void setTransparent(boolean b) {
        transparent = b;
    }

    public boolean isTransparent() {
        return transparent;
    }

    //----------------------------------------
    public void setPageIndex(int idx) {
        pageIndex = idx;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    //-----------------------------------
    public void setPageCount(int pc) {
        pageCount = pc;
    }

    public int getPageCount() {
        return pageCount;
    }

    //============================================================================

    private int format = 3;
    private boolean grayscale = false;

    // resolution-like properties
    private int resolution;
    private int scaleMode;
    private int maxWidth;
    private int maxHeight;
    private int dpiValue;

    private int quality;
    private boolean embedded;
    private String fileName;

    private boolean transparent;

    private int pageIndex;
    private int pageCount;


    public void setAlign(String value) {
        this.align = value;
    }

    public String getAlign() {
        return align;
    }

    public void setChangeable(boolean value) {
        this.changeable = value;
    }

    public boolean isChangeable() {
        return changeable;
    }

    public void setEditable(boolean value) {
        this.editable = value;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setExportoption(String value) {
        this.exportoption = value;
    }

    public String getExportoption() {
        return exportoption;
    }

    public void setMultiscreenVisibleType(String value) {
        this.multiscreenVisibleType = value;
    }

    public String getMultiscreenVisibleType() {
        return multiscreenVisibleType;
    }

    public void setPrintable(boolean value) {
        this.printable = value;
    }

    public boolean isPrintable() {
        return printable;
    }

    public void setShowborder(boolean value) {
        this.showborder = value;
    }

    public boolean isShowborder() {
        return showborder;
    }

    public void setBlackAtThinFrame(boolean value) {
        // This flag also drives getRenderMode, so setting it switches the render mode between 1
        // and 0.
        this.blackAtThinFrame = value;
    }

    public boolean isBlackAtThinFrame() {
        return blackAtThinFrame;
    }

    /** Render mode handed to the page renderer: 1 draws thin frames black (tiff.black_at_thinframe), else 0. */
    public int getRenderMode() {
        return blackAtThinFrame ? 1 : 0;
    }

    public void setDitherMethod(String value) {
        this.ditherMethod = value;
    }

    public String getDitherMethod() {
        return ditherMethod;
    }

    public void setSaveMultiPage(boolean value) {
        this.saveMultiPage = value;
    }

    public boolean isSaveMultiPage() {
        return saveMultiPage;
    }

    public void setSingleStrip(boolean value) {
        this.singleStrip = value;
    }

    public boolean isSingleStrip() {
        return singleStrip;
    }
}
