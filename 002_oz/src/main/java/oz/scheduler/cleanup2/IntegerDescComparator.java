package oz.scheduler.cleanup2;

import java.util.Comparator;

/**
 * integer 값에 대해 내림차순으로 정렬을 할 때 사용한다.
 */
class IntegerDescComparator implements Comparator {
	final SvgViewerExportApi owner;

	IntegerDescComparator(SvgViewerExportApi owner) {
		this.owner = owner;
	}

	public int compare(Object a, Object b) {
		// Descending; equal values return 0. Non-integer text throws NumberFormatException.
		return Integer.compare(Integer.parseInt(b.toString()), Integer.parseInt(a.toString()));
	}
}
