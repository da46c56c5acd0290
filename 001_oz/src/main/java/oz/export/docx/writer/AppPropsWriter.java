package oz.export.docx.writer;

import oz.export.stream.BaseStream;

/**
 * Writes docProps/app.xml.
 */
public class AppPropsWriter extends DrawingWriter {
    public AppPropsWriter(BaseStream stream) {
        super(stream);
    }

    public void write() {
        write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
        write("<Properties xmlns=\"http://schemas.openxmlformats.org/officeDocument/2006/extended-properties\" xmlns:vt=\"http://schemas.openxmlformats.org/officeDocument/2006/docPropsVTypes\">");
        write("<Template>Normal.dotm</Template><TotalTime>0</TotalTime><DocSecurity>0</DocSecurity>");
        write("<ScaleCrop>false</ScaleCrop><LinksUpToDate>false</LinksUpToDate><SharedDoc>false</SharedDoc>");
        write("<HyperlinksChanged>false</HyperlinksChanged><AppVersion>16.0000</AppVersion>");
        write("</Properties>");
    }
}
