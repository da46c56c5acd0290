package oz.export.hwpx;

import oz.export.stream.BaseStream;

/**
 * Writes META-INF/container.xml, which names Contents/content.hpf as the package root file.
 */
public class ContainerWriter extends HwpxWriter {
    public ContainerWriter(BaseStream out) {
        super(out);
    }

    public void write() {
        writeText("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>");
        writeText("<ocf:container xmlns:ocf=\"urn:oasis:names:tc:opendocument:xmlns:container\" xmlns:hpf=\"http://www.hancom.co.kr/schema/2011/hpf\">");
        writeText("<ocf:rootfiles><ocf:rootfile full-path=\"Contents/content.hpf\" media-type=\"application/hwpml-package+xml\"/></ocf:rootfiles>");
        writeText("</ocf:container>");
    }
}
