package oz.export.odt.writer;

import app.core.ObjectList;
import oz.export.opendoc.model.Document;
import oz.export.opendoc.model.ImageFrame;
import oz.export.opendoc.model.Page;
import oz.export.opendoc.model.Table;
import oz.export.stream.BaseStream;

/**
 * Writes META-INF/manifest.xml: the package itself, the four XML parts and every picture stored
 * under media/, found the same way OdfExporter.writeImages finds them.
 */
public class ManifestWriter extends BaseWriter {

	public ManifestWriter(BaseStream sink) {
		super(sink);
	}

	public void write(Document document) {
		writeString("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
		writeString("<manifest:manifest xmlns:manifest=\"urn:oasis:names:tc:opendocument:xmlns:manifest:1.0\" manifest:version=\"1.2\">");
		writeString("<manifest:file-entry manifest:full-path=\"/\" manifest:version=\"1.2\" manifest:media-type=\"application/vnd.oasis.opendocument.text\"/>");
		writeString("<manifest:file-entry manifest:full-path=\"content.xml\" manifest:media-type=\"text/xml\"/>");
		writeString("<manifest:file-entry manifest:full-path=\"styles.xml\" manifest:media-type=\"text/xml\"/>");
		writeString("<manifest:file-entry manifest:full-path=\"meta.xml\" manifest:media-type=\"text/xml\"/>");
		writeString("<manifest:file-entry manifest:full-path=\"settings.xml\" manifest:media-type=\"text/xml\"/>");
		ObjectList pages = document.getPages();
		for (int x = 0; x < pages.size(); x++) {
			Page page = (Page) pages.get(x);
			if (page == null) {
				continue;
			}
			ObjectList tables = page.getTables();
			for (int x1 = 0; x1 < tables.size(); x1++) {
				Table table = (Table) tables.get(x1);
				if (table == null) {
					continue;
				}
				ObjectList images = table.getImages();
				for (int x2 = 0; x2 < images.size(); x2++) {
					ImageFrame image = (ImageFrame) images.get(x2);
					writeString("<manifest:file-entry manifest:full-path=\"");
					writeString(image.getName());
					writeString("\" manifest:media-type=\"");
					writeString(mediaType(image.getName()));
					writeString("\"/>");
				}
			}
		}
		writeString("</manifest:manifest>");
	}

	private static String mediaType(String name) {
		String lower = name.toLowerCase();
		if (lower.endsWith(".png")) {
			return "image/png";
		}
		if (lower.endsWith(".gif")) {
			return "image/gif";
		}
		if (lower.endsWith(".bmp")) {
			return "image/bmp";
		}
		return "image/jpeg";
	}
}
