/*
 * Sorts numeric strings from largest to smallest, so "10" precedes "9"; a non-integer string makes
 * Integer.parseInt throw NumberFormatException.
 */
package oz.framework.html5manager.outerproc;

import java.util.Comparator;

class IndexComparator implements Comparator {
	final OutterProcAPI sorter;
	IndexComparator(OutterProcAPI sorter){
		this.sorter = sorter;
	}
	public int compare(Object o1, Object o2){  
    	// Descending integer order, returning 0 for equal values.
    	return Integer.parseInt(o1.toString())>Integer.parseInt(o2.toString())?-1:
    		(Integer.parseInt(o1.toString())<Integer.parseInt(o2.toString())?1:0);  
	}
}
