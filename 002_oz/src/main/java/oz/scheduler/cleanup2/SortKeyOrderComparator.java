package oz.scheduler.cleanup2;

import java.util.Comparator;

class SortKeyOrderComparator implements Comparator {
    final SvgViewerExportApi owner;

    SortKeyOrderComparator(SvgViewerExportApi owner) {
        this.owner = owner;
    }
    
    /**
     * 각 폴더를 이름 앞의 숫자(SortKey)로 내림차순 정렬한다. 
     */ 
    public int compare(Object o1, Object o2) {
        
        // Descending by leading number; equal leading numbers return 0.
        return (SvgViewerExportApi.parseLeadingInt(o1.toString()) > SvgViewerExportApi.parseLeadingInt(o2.toString())) ? -1
                : ((SvgViewerExportApi.parseLeadingInt(o1.toString()) < SvgViewerExportApi.parseLeadingInt(o2.toString())) ? 1 : 0);
    }

}
