package oz.scheduler.cleanup2;

import java.util.Comparator;

class NumericReverseComparator implements Comparator {
    final SvgViewerExportApi owner;

    NumericReverseComparator(SvgViewerExportApi owner) {
        this.owner = owner;
    }

    /**
     * 폴더의 이름을 숫자로 바꾼 후 내림차순으로 정렬
     */
    public int compare(Object o1, Object o2) {

        // Folder names must parse as plain integers, or parseInt throws NumberFormatException.
        // Equal keys return 0.
        return Integer.compare(Integer.parseInt(o2.toString()), Integer.parseInt(o1.toString()));
    }

}
