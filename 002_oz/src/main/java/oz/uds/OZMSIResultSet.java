package oz.uds;

import java.util.ArrayList;
import java.util.List;

import oz.uds.rs.NullResultSet;

/**
 * A named result set of a multi-set user data store, with the detail result sets that hang under
 * it. As it stands it has no rows; the stores' result sets (SAP, MongoDB, OData, DTD) read their
 * own rows.
 */
public class OZMSIResultSet extends NullResultSet {

    protected String name;
    protected List<OZMSIResultSet> details = new ArrayList<OZMSIResultSet>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void addDetailResultSet(OZMSIResultSet detail) {
        details.add(detail);
    }

    public OZMSIResultSet[] getDetailResultSets() {
        return details.toArray(new OZMSIResultSet[details.size()]);
    }

    /**
     * The detail result set of that name, searched from the details of this set down through
     * theirs; depth is how deep below the master this set stands. Null when none has the name.
     */
    public OZMSIResultSet getDetailResultSet(String name, int depth) {
        for (int i = 0; i < details.size(); i++) {
            OZMSIResultSet rs = details.get(i);
            if (rs.getName() != null && rs.getName().equals(name))
                return rs;
            OZMSIResultSet found = rs.getDetailResultSet(name, depth + 1);
            if (found != null)
                return found;
        }
        return null;
    }
}
