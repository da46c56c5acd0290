package oz.scheduler.cleanup2;

import java.util.Comparator;

/**
 * 값을 기준으로 내림 차순으로 정렬하기 위해 사용 한다.
 */
class ReverseSortValueComparator implements Comparator {
	final SvgViewerExportApi owner;

	ReverseSortValueComparator(SvgViewerExportApi owner) {
		this.owner = owner;
	}

	public int compare(Object o1, Object o2) {
		// Same ordering as ReverseValueComparator: descending by leading integer, ties return 0.
		return Integer.compare(SvgViewerExportApi.parseLeadingInt(o2.toString()), SvgViewerExportApi.parseLeadingInt(o1.toString()));
	}
}
