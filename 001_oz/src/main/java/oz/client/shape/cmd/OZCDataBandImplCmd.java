/*
 * Exposes a data band shape, held in the inherited m_pComp, to scripts through jsFunction_ getters
 * and setters. Every script-facing member casts m_pComp to DataBandShape. When it is null, the
 * member answers with an empty string or false, or does nothing. Text setters pass their argument
 * through OZ.requireText. Several setters call document.checkEventAllowed with a bit mask before
 * changing the band. The two protected overrides first ask the superclass and fall back to the
 * component itself.
 */
package oz.client.shape.cmd;

import app.core.OZ;
import app.core.ObjectList;
import app.client.shape.DataBandShape;
import app.client.shape.DataSourceHandle;
import app.client.shape.GroupingFieldShape;
import oz.util.StringSplitter;

public class OZCDataBandImplCmd extends OZCDataBandCmd {

    public OZCDataBandImplCmd(Object owner) {
        super(owner);
    }

    public OZCDataBandImplCmd() {
        super();
    }

    @Override
    protected DataSourceHandle _getTargetDataOwner() {
        // When the superclass finds no owner, this falls back to the wrapped component. The cast
        // assumes m_pComp implements DataSourceHandle; otherwise a ClassCastException is thrown.
        DataSourceHandle result = super._getTargetDataOwner();
        if (result == null)
            result = (DataSourceHandle) m_pComp;
        return result;
    }

    @Override
    protected GroupingFieldShape _getGroupBand() {
        GroupingFieldShape result = super._getGroupBand();
        if (result != null)
            return result;
        DataBandShape group = (DataBandShape) m_pComp;
        if (group == null)
            return null;

        // Only a band whose type code is 75 is returned as its own grouping field; any other code
        // yields null.
        int nType = group.getTypeCode();
        if (nType == 75)
            return (GroupingFieldShape) group;
        else
            return null;
    }

    @Override
    public String jsFunction_GetMasterName() {
        DataBandShape group = (DataBandShape) m_pComp;
        if (group == null)
            return "";
        else
            return group.getMasterDisplay();
    }

    @Override
    public void jsFunction_SetMasterName(String val) {
        DataBandShape group = (DataBandShape) m_pComp;
        if (group == null)
            return;
        val = OZ.requireText(val);
        group.setMaster(val);
    }

    @Override
    public void jsFunction_SetODIName(String val) {
        DataBandShape group = (DataBandShape) m_pComp;
        if (group == null)
            return;
        val = OZ.requireText(val);
        group.setOdiName(val);
    }

    @Override
    public void jsFunction_SetDataSetName(String val) {
        DataBandShape group = (DataBandShape) m_pComp;
        if (group == null)
            return;
        val = OZ.requireText(val);
        group.setDataSourceName(val);
    }

    @Override
    public boolean jsFunction_IsFixPriorGroupHeader() {
        DataBandShape group = (DataBandShape) m_pComp;
        if (group == null)
            return false;
        else
            return group.isFixedGroupHeader();
    }

    @Override
    public void jsFunction_SetFixPriorGroupHeader(boolean val) {
        DataBandShape group = (DataBandShape) m_pComp;
        if (group == null)
            return;
        // The document check runs before the flag changes. The fix-master and fix-title setters
        // pass a wider mask that also sets bit 4.
        group.document.checkEventAllowed(1 << 3);
        group.setFixedGroupHeader(val);
    }

    @Override
    public boolean jsFunction_IsFixMaster() {
        DataBandShape group = (DataBandShape) m_pComp;
        if (group == null)
            return false;
        else
            return group.isFixedMasterView();
    }

    @Override
    public void jsFunction_SetFixMaster(boolean val) {
        DataBandShape group = (DataBandShape) m_pComp;
        if (group == null)
            return;
        group.document.checkEventAllowed((1 << 3) | (1 << 4));
        group.setFixedMaster(val);
    }

    @Override
    public boolean jsFunction_IsFixTitle() {
        DataBandShape group = (DataBandShape) m_pComp;
        if (group == null)
            return false;
        else
            return group.isFixedTitle();
    }

    @Override
    public void jsFunction_SetFixTitle(boolean val) {
        DataBandShape group = (DataBandShape) m_pComp;
        if (group == null)
            return;
        group.document.checkEventAllowed((1 << 3) | (1 << 4));
        group.setFixedTitle(val);
    }

    @Override
    public String jsFunction_GetBindingOrderList() {
        DataBandShape group = (DataBandShape) m_pComp;
        if (group == null)
            return "";
        // A null or empty list gives an empty string; otherwise names are joined with commas, the
        // same separator the setter splits on.
        ObjectList al = group.getSubDataList();
        String ret = "";
        if (al != null && al.size() > 0)
            ret = StringSplitter.join(",", al);
        return ret;
    }

    @Override
    public void jsFunction_SetBindingOrderList(String val) {
        DataBandShape group = (DataBandShape) m_pComp;
        if (group == null)
            return;
        val = OZ.requireText(val);
        group.document.checkEventAllowed(1 << 3);
        ObjectList ori = group.getSubDataList();
        // Each comma-separated token is trimmed and kept only if it equals a name already in the
        // current list, so the input can reorder or drop names but never add new ones. Example:
        // with current list A, B, C and input " C, X ,A", the new list is C, A. A token repeated
        // in the input is kept each time, and a null current list leaves the result empty.
        String[] arrToken = StringSplitter.split(",", val);
        ObjectList valMap = new ObjectList(String.class);
        for (int i = 0; i < arrToken.length; ++i) {
            String token = OZ.trim2(arrToken[i]);
            {
                // compare each name with the previous list
                if (ori != null) {
                    for (int j = 0; j < ori.size(); ++j) {
                        String name = (String) ori.get(j);
                        if (name.equals(token)) {
                            valMap.add(token);
                            break;
                        }
                    }
                }
            }
        }
        // The kept names are joined with a different separator than the comma the getter uses,
        // then handed to setSubDataList.
        group.setSubDataList(
                StringSplitter.join("#%$oz*&^", (String[]) valMap.toArray()), false);
    }

}
