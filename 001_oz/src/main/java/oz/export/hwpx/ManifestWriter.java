package oz.export.hwpx;

import oz.export.stream.BaseStream;

/**
 * Writes META-INF/manifest.xml; the package lists its parts in content.hpf, so this manifest is
 * empty.
 */
public class ManifestWriter extends HwpxWriter {
    public ManifestWriter(BaseStream out) {
        super(out);
    }

    public void write() {
        writeText("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>");
        writeText("<odf:manifest xmlns:odf=\"urn:oasis:names:tc:opendocument:xmlns:manifest:1.0\"/>");
    }
}
