package oz.export.docx.writer;

import oz.export.elements.TabElement;
import oz.export.stream.BaseStream;

/**
 * Writes the tab characters of a tab element (tabSize of them, at least one) inside the open run.
 */
public class TabWriter extends DrawingWriter {
    public TabWriter(BaseStream stream) {
        super(stream);
    }

    public void write(TabElement tab, int index) {
        int n = Math.max(1, tab.getTabSize());
        for (int i = 0; i < n; i++) {
            write("<w:tab/>");
        }
    }
}
