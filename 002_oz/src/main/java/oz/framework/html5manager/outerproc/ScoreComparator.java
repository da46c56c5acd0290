package oz.framework.html5manager.outerproc;

import java.util.Comparator;

class ScoreComparator implements Comparator {
	final OutterProcAPI sorter;
	ScoreComparator(OutterProcAPI sorter){
		this.sorter = sorter;
	}
	public int compare(Object o1, Object o2){  
    	// Sorts in descending order of parsePageNumber and never returns 0, even for equal values.
    	return sorter.parsePageNumber(o1.toString())>sorter.parsePageNumber(o2.toString())?-1:1;  
	}
}
