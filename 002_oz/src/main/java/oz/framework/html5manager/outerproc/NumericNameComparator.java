package oz.framework.html5manager.outerproc;

import java.util.Comparator;

class NumericNameComparator implements Comparator {
	final OutterProcAPI sorter;
	NumericNameComparator(OutterProcAPI sorter){
		this.sorter = sorter;
	}
	public int compare(Object o1, Object o2){  
		// This never returns 0, so equal values break the Comparator contract. Larger values sort
		// first.
		return Integer.parseInt(o1.toString())>Integer.parseInt(o2.toString())?-1:1;  
	}
}
