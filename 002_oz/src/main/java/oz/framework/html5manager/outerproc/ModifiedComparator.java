/*
 * Comparator whose order comes only from the sorter's parsePageNumber applied to each entry's
 * string form, placing higher page numbers first.
 */
package oz.framework.html5manager.outerproc;

import java.util.Comparator;

class ModifiedComparator implements Comparator {
	final OutterProcAPI sorter;
	ModifiedComparator(OutterProcAPI sorter){
		this.sorter = sorter;
	}
	public int compare(Object o1, Object o2){  
    	// Descending by parsePageNumber, returning 0 for equal page numbers.
    	return sorter.parsePageNumber(o1.toString())>sorter.parsePageNumber(o2.toString())?-1:
    		(sorter.parsePageNumber(o1.toString())<sorter.parsePageNumber(o2.toString())?1:0);  
	}

}
