/*
 * Reports how many entries are held in one static vector that every instance shares.
 */
package oz.framework.html5manager;

import java.util.Vector;

public class ViewerRegistry {
    private static Vector items = new Vector();
	
	public ViewerRegistry () {
	}

    public int getCount() {
        return items.size();
     }
}
