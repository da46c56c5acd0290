package oz.scheduler.cleanup2;

import java.util.Comparator;

/**
 * 값을 기준으로 내림 차순으로 정렬하기 위해 사용 한다.
 */
class ReverseValueComparator implements Comparator {
	final SvgViewerExportApi owner;

	ReverseValueComparator(SvgViewerExportApi owner) {
		this.owner = owner;
	}

	public int compare(Object o1, Object o2) {
		// Sorts descending by the leading integer of each string. Ties never return 0, so it
		// breaks the Comparator contract.
		return SvgViewerExportApi.parseLeadingInt(o1.toString()) > SvgViewerExportApi.parseLeadingInt(o2.toString()) ? -1 : 1;
	}
}
