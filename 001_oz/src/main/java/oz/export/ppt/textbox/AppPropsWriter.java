package oz.export.ppt.textbox;

import oz.export.stream.BaseStream;

/**
 * Writes docProps/app.xml with the slide count.
 */
public class AppPropsWriter extends PptxPart {
    public AppPropsWriter(BaseStream stream) {
        super(stream);
    }

    public void write(int slideCount) {
        write(XML_HEAD);
        write("<Properties xmlns=\"http://schemas.openxmlformats.org/officeDocument/2006/extended-properties\" xmlns:vt=\"http://schemas.openxmlformats.org/officeDocument/2006/docPropsVTypes\">");
        write("<TotalTime>0</TotalTime><PresentationFormat>Custom</PresentationFormat>");
        write("<Slides>" + slideCount + "</Slides><Notes>0</Notes><HiddenSlides>0</HiddenSlides><MMClips>0</MMClips>");
        write("<ScaleCrop>false</ScaleCrop><LinksUpToDate>false</LinksUpToDate><SharedDoc>false</SharedDoc>");
        write("<HyperlinksChanged>false</HyperlinksChanged><AppVersion>16.0000</AppVersion>");
        write("</Properties>");
    }
}
