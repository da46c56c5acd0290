/*
 * Holds two print-settings references, first and second, each paired with an index that starts at
 * 1, and drops both references on dispose.
 */
package oz.viewer.print;

import app.core.Disposable;

public class NodeSlots implements Disposable {

	public void dispose() {
		if ((first) != null) {
			first = null;
		}
		// first is already null at this point, so this test reduces to a null check on second, and
		// dispose leaves both references null.
		if (!(second == first || (second == null))) {
			second = null;
		}
	}

	public int firstIndex = 1;
	public int secondIndex = 1;	
	public PrintSettings first = null;
	public PrintSettings second = null;

	public void setFirst(final PrintSettings node) {
		if ((first) != null) {
			first = null;
		}
		first = node;
	}

	public void setSecond(final PrintSettings node) {
		second = node;
	}
	
	public PrintSettings getSecond () {
		return second;
	}

	public PrintSettings getFirst () {
		return first;
	}
}
