package oz.scheduler.cleanup2;

import java.util.Comparator;

class SortKeyComparator implements Comparator {
    final SvgViewerExportApi owner;

    SortKeyComparator(SvgViewerExportApi owner) {
        this.owner = owner;
    }
    
    /**
     * 각 폴더를 이름 앞의 숫자(SortKey)로 내림차순 정렬한다. 
     */ 
    public int compare(Object o1, Object o2) {
        
        // Orders by the leading number of each name, largest first, e.g. "12_a" before "3_b".
        // Equal keys give 0.
        return Integer.compare(SvgViewerExportApi.parseLeadingInt(o2.toString()), SvgViewerExportApi.parseLeadingInt(o1.toString()));
    }

}
