package oz.dm.meta;

import java.util.Comparator;

/**
 * MultiDataSet Object Comparer. Comparer Returns 0 if at least one is not
 * IMultiDataSet Object. Comparer Compares IMultiDataSet if both are
 * IMultiDataSet.
 * 
 */
public class OZMultiDataSetComparer implements Comparator {

	/**
	 * Orders multi data sets by index; any pair where either is not an IMultiDataSet counts as
	 * equal.
	 */
	public int compare(Object o1, Object o2) {

		if ((o1 instanceof IMultiDataSet) && (o2 instanceof IMultiDataSet)) {
			IMultiDataSet mds1 = (IMultiDataSet) o1;
			IMultiDataSet mds2 = (IMultiDataSet) o2;

			return new Integer(mds1.getIndex()).compareTo(new Integer(mds2
					.getIndex()));
		}

		return 0;
	}
}
