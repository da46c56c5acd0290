package oz.system2;

import java.util.Comparator;

/**
 * Orders licence items by name, then value: the order the licence's signed text and the
 * special module's digest list them in.
 */
public class LicenseItemComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		LicenseItem a = (LicenseItem) o1;
		LicenseItem b = (LicenseItem) o2;
		int c = String.valueOf(a.getName()).compareTo(String.valueOf(b.getName()));
		return c != 0 ? c : String.valueOf(a.getValue()).compareTo(String.valueOf(b.getValue()));
	}
}
