/*
 * Exposes the layout properties of a band shape, wrapped in m_pComp, to scripts. Each method casts
 * m_pComp to BandShape and returns 0, 0.0 or false, or does nothing, when it is null; otherwise it
 * reads or writes one band property. The two space queries also call document.checkEventAllowed.
 * They ask the band's layout owner, found through findLayoutOwner, about remaining space.
 */
package oz.client.shape.cmd;

import app.client.shape.BandShape;

public class OZCExpanderCmd extends OZCCompCmd {

    public OZCExpanderCmd(Object owner) {
        super(owner);
    }

    public OZCExpanderCmd() {
        super();
    }

    /**
     * Header and footer counts are the sizes of the band's lists, and the setters resize those
     * lists with setSize.
     */
    public int jsFunction_GetDummyHeaderCount() {
        BandShape band = (BandShape) m_pComp;
        if (band == null)
            return 0;
        else
            return band.getHeaders().size();
    }

    public void jsFunction_SetDummyHeaderCount(int count) {
        BandShape band = (BandShape) m_pComp;
        if (band == null)
            return;
        band.getHeaders().setSize(count);
    }

    public int jsFunction_GetDummyFooterCount() {
        BandShape band = (BandShape) m_pComp;
        if (band == null)
            return 0;
        else
            return band.getFooters().size();
    }

    public void jsFunction_SetDummyFooterCount(int count) {
        BandShape band = (BandShape) m_pComp;
        if (band == null)
            return;
        band.getFooters().setSize(count);
    }

    public boolean jsFunction_IsForceNewPage() {
        BandShape band = (BandShape) m_pComp;
        if (band == null)
            return false;
        else
            return band.isForceNewPage();
    }

    public void jsFunction_SetForceNewPage(boolean val) {
        BandShape band = (BandShape) m_pComp;
        if (band == null)
            return;
        band.setForceNewPage(val);
    }

    public int jsFunction_GetRepeatNumber() {
        BandShape band = (BandShape) m_pComp;
        if (band == null)
            return 0;
        else
            return band.getRepeatNum();
    }

    public void jsFunction_SetRepeatNumber(int val) {
        BandShape band = (BandShape) m_pComp;
        if (band == null)
            return;
        band.setRepeatNum(val);
    }

    public boolean jsFunction_IsEnable() {
        BandShape band = (BandShape) m_pComp;
        if (band == null)
            return false;
        else
            return band.isEnabled();
    }

    public void jsFunction_SetEnable(boolean val) {
        BandShape band = (BandShape) m_pComp;
        if (band == null)
            return;
        band.setEnabled(val);
    }

    /**
     * Scripts see the inverse of the band's visibility: IsInvisible is true when isVisible is
     * false, and SetInvisible(true) calls setVisible(false).
     */
    public boolean jsFunction_IsInvisible() {
        BandShape band = (BandShape) m_pComp;
        if (band == null)
            return false;
        else
            return !band.isVisible();
    }

    public void jsFunction_SetInvisible(boolean val) {
        BandShape band = (BandShape) m_pComp;
        if (band == null)
            return;
        band.setVisible(!val);
    }

    public boolean jsFunction_IsAutoSize() {
        BandShape band = (BandShape) m_pComp;
        if (band == null)
            return false;
        else
            return band.isAutoSize();
    }

    public void jsFunction_SetAutoSize(boolean val) {
        BandShape band = (BandShape) m_pComp;
        if (band == null)
            return;
        band.setAutoSize(val);
    }

    public boolean jsFunction_IsStopAtPageEnd() {
        BandShape band = (BandShape) m_pComp;
        if (band == null)
            return false;
        else
            return band.isPageEndStop();
    }

    public void jsFunction_SetStopAtPageEnd(boolean val) {
        BandShape band = (BandShape) m_pComp;
        if (band == null)
            return;
        band.setPageEndStop(val);
    }

    public boolean jsFunction_IsSpaceRemained(double space) {
        BandShape band = (BandShape) m_pComp;
        if (band == null)
            return false;
        band.document.checkEventAllowed((1 << 1) | (1 << 25));
        // The requested space goes through toPoints before comparison. A positive amount is tested
        // with isOverflow directly; zero or a negative amount tests the band's own height instead,
        // so IsSpaceRemained(0) asks about room for the band itself. The method returns the
        // isOverflow answer unchanged.
        double dblHeight = band.document.toPoints(space);
        boolean result = false;
        if (dblHeight > 0)
            result = band.findLayoutOwner().isOverflow(dblHeight);
        else
            result = band.findLayoutOwner().isOverflow(band.getHeight());
        return result;
    }

    public double jsFunction_GetEmptySpace() {
        BandShape band = (BandShape) m_pComp;
        if (band == null)
            return 0.0;
        band.document.checkEventAllowed((1 << 1) | (1 << 25));
        // Remaining space from the layout owner is converted with toUserUnit and rounded to the
        // nearest whole unit, so 12.6 gives 13.0 and 12.4 gives 12.0.
        double dblSpace = band.findLayoutOwner().getRemainingSpace();
        return Math.round(band.document.toUserUnit(dblSpace));
    }

}
