/*
 * Gives data expander bands real data-binding behavior by overriding the empty defaults with calls
 * on the wrapped component, cast to Chunk. Each method returns an empty string or false, or does
 * nothing, when m_pComp is null. Setters run text through OZ.requireText. The fix and
 * binding-order setters call document.checkEventAllowed before changing state. Members not
 * overridden here, such as IsEmptyDataBand, keep the parent behavior.
 */
package oz.client.shape.cmd;

import app.core.OZ;
import app.core.ObjectList;
import app.client.shape.Chunk;
import oz.util.StringSplitter;

public class OZCDataExpanderBandImplCmd extends OZCDataExpanderBandCmd {

    public OZCDataExpanderBandImplCmd(Object owner) {
        super(owner);
    }

    public OZCDataExpanderBandImplCmd() {
        super();
    }

    @Override
    public String jsFunction_GetMasterName() {
        // The value is read from getFormula, while the matching setter writes through
        // setMasterName.
        Chunk group = (Chunk) m_pComp;
        if (group == null)
            return "";
        else
            return group.getFormula();
    }

    @Override
    public void jsFunction_SetMasterName(String val) {
        Chunk group = (Chunk) m_pComp;
        if (group == null)
            return;
        val = OZ.requireText(val);
        group.setMasterName(val);
    }

    @Override
    public String jsFunction_GetODIName() {
        // Read from getDescription; SetODIName writes with setOdiName.
        Chunk group = (Chunk) m_pComp;
        if (group == null)
            return "";
        else
            return group.getDescription();
    }

    @Override
    public void jsFunction_SetODIName(String val) {
        Chunk group = (Chunk) m_pComp;
        if (group == null)
            return;
        val = OZ.requireText(val);
        group.setOdiName(val);
    }

    @Override
    public String jsFunction_GetDataSetName() {
        // Read from getKey; SetDataSetName writes with setDataSourceName.
        Chunk group = (Chunk) m_pComp;
        if (group == null)
            return "";
        else
            return group.getKey();
    }

    @Override
    public void jsFunction_SetDataSetName(String val) {
        Chunk group = (Chunk) m_pComp;
        if (group == null)
            return;
        val = OZ.requireText(val);
        group.setDataSourceName(val);
    }

    @Override
    public boolean jsFunction_IsFixMaster() {
        Chunk group = (Chunk) m_pComp;
        if (group == null)
            return false;
        else
            return group.isFixedMaster();
    }

    @Override
    public void jsFunction_SetFixMaster(boolean val) {
        Chunk group = (Chunk) m_pComp;
        if (group == null)
            return;
        // Both fix setters use the same mask with bits 3 and 4, while the binding-order setter
        // checks bit 3 alone.
        group.document.checkEventAllowed((1 << 3) | (1 << 4));
        group.setFixedMaster(val);
    }

    @Override
    public boolean jsFunction_IsFixTitle() {
        Chunk group = (Chunk) m_pComp;
        if (group == null)
            return false;
        else
            return group.isFixedTitle();
    }

    @Override
    public void jsFunction_SetFixTitle(boolean val) {
        Chunk group = (Chunk) m_pComp;
        if (group == null)
            return;
        group.document.checkEventAllowed((1 << 3) | (1 << 4));
        group.setFixedTitle(val);
    }

    @Override
    public String jsFunction_GetBindingOrderList() {
        Chunk group = (Chunk) m_pComp;
        if (group == null)
            return "";
        ObjectList al = group.getSubDataList();
        String ret = "";
        // An empty or null list yields an empty string; otherwise names are joined with commas.
        if (al != null && al.size() > 0)
            ret = StringSplitter.join(",", al);
        return ret;
    }

    @Override
    public void jsFunction_SetBindingOrderList(String val) {
        Chunk group = (Chunk) m_pComp;
        if (group == null)
            return;
        val = OZ.requireText(val);
        group.document.checkEventAllowed(1 << 3);
        ObjectList ori = group.getSubDataList();
        // Tokens are trimmed and kept, in input order, only when they match an existing name, so
        // the list can be reordered or shortened but not extended. With current list X, Y and
        // input "Y, Z", the result is just Y.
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
        // The result is stored with a separator other than the comma used for reading and
        // splitting.
        group.setSubDataList(
                StringSplitter.join("#%$oz*&^", (String[]) valMap.toArray()), false);
    }

}
