package oz.export.hwpx;

import oz.export.stream.BaseStream;

/**
 * Writes META-INF/container.rdf: the header part and sectionCount section parts
 * (Contents/section0.xml on) as parts of the document.
 */
public class RdfWriter extends HwpxWriter {
    private static final String PKG = "http://www.hancom.co.kr/hwpml/2016/meta/pkg#";

    public RdfWriter(BaseStream out) {
        super(out);
    }

    private void part(String path, String type) {
        writeText("<rdf:Description rdf:about=\"\"><ns0:hasPart xmlns:ns0=\"" + PKG + "\" rdf:resource=\"" + path + "\"/></rdf:Description>");
        writeText("<rdf:Description rdf:about=\"" + path + "\"><rdf:type rdf:resource=\"" + PKG + type + "\"/></rdf:Description>");
    }

    public void write(int sectionCount) {
        writeText("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>");
        writeText("<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">");
        part("Contents/header.xml", "HeaderFile");
        for (int i = 0; i < sectionCount; i++) {
            part("Contents/section" + i + ".xml", "SectionFile");
        }
        writeText("<rdf:Description rdf:about=\"\"><rdf:type rdf:resource=\"" + PKG + "Document\"/></rdf:Description>");
        writeText("</rdf:RDF>");
    }
}
