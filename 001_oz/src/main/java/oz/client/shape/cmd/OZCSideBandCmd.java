/*
 * Lets scripts read and reorder a side band's binding list, the list of names a SubDataShape
 * holds. The getter joins the current names with commas, returning "" when there is no component
 * or the list is null or empty. The setter splits its argument on commas, trims each part and
 * keeps only names already in the list, in the caller's order, then hands the result back to the
 * shape.
 */
package oz.client.shape.cmd;

import app.core.OZ;
import oz.util.StringSplitter;
import app.core.ObjectList;
import app.client.shape.SubDataShape;

public class OZCSideBandCmd extends OZCBandCmd {
    public OZCSideBandCmd(Object owner) {
        super(owner);
    }

    public OZCSideBandCmd() {
    }

    public String jsFunction_GetBindingOrderList() {
        SubDataShape comp = (SubDataShape) this.m_pComp;
        if (comp == null) {
            return "";
        }
        ObjectList alArray = comp.getSubDataList();
        if (alArray == null || alArray.count() == 0) {
            return "";
        }
        return StringSplitter.join(",", alArray);
    }

    public void jsFunction_SetBindingOrderList(String bindingOrderList) {
        SubDataShape comp = (SubDataShape) this.m_pComp;
        if (comp == null) {
            return;
        }
        String orderList = OZ.requireText(bindingOrderList);
        // The event check runs before the current list is read, so it sees the shape before any
        // change.
        comp.document.checkEventAllowed(8);
        ObjectList oldAl = comp.getSubDataList();
        String[] newList = StringSplitter.split(",", orderList);
        ObjectList newAl = new ObjectList(String.class);
        // Keep only the names that already exist in the current list, in the new order
        for (int i = 0; i < newList.length; i++) {
            String removeSpace = OZ.trim2(newList[i]);
            // With no current list nothing matches, so the new list comes out empty. A name given
            // twice is kept twice: "a, b, a" against [a, b] gives [a, b, a].
            if (oldAl != null) {
                for (int j = 0; j < oldAl.count(); j++) {
                    if (((String) oldAl.elementAt(j)).equals(removeSpace)) {
                        newAl.add(removeSpace);
                        break;
                    }
                }
            }
        }
        // The kept names are joined with a fixed separator string, not with commas, before
        // setSubData is called with false.
        comp.setSubData(StringSplitter.join("#%$oz*&^", (String[]) newAl.toArray()), false);
    }
}
