/*
 * Provides script-facing defaults for data expander bands on top of the band accessors in
 * OZCExpanderCmd. The data-binding getters return an empty string or false and their setters do
 * nothing; OZCDataExpanderBandImplCmd overrides them with real behavior.
 */
package oz.client.shape.cmd;

import app.client.shape.BandShape;

public class OZCDataExpanderBandCmd extends OZCExpanderCmd {

    public OZCDataExpanderBandCmd(Object owner) {
        super(owner);
    }

    public OZCDataExpanderBandCmd() {
        super();
    }

    public String jsFunction_GetMasterName() {
        return "";
    }

    public void jsFunction_SetMasterName(String val) {
        // no implementation
    }

    public String jsFunction_GetODIName() {
        return "";
    }

    public void jsFunction_SetODIName(String val) {
        // no implementation
    }

    public String jsFunction_GetDataSetName() {
        return "";
    }

    public void jsFunction_SetDataSetName(String val) {
        // no implementation
    }

    public boolean jsFunction_IsFixMaster() {
        return false;
    }

    public void jsFunction_SetFixMaster(boolean val) {
        // no implementation
    }

    public boolean jsFunction_IsFixTitle() {
        return false;
    }

    public void jsFunction_SetFixTitle(boolean val) {
        // no implementation
    }

    /**
     * This is the one member here that reads the band: it reports isCollapsed on m_pComp, or false
     * when no component is attached.
     */
    public boolean jsFunction_IsEmptyDataBand() {
        BandShape band = (BandShape) m_pComp;
        if (band == null)
            return false;
        else
            return band.isCollapsed();
    }

    public String jsFunction_GetBindingOrderList() {
        return "";
    }

    public void jsFunction_SetBindingOrderList(String val) {
        // no implementation
    }

}
