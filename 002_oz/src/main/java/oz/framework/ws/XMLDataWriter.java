package oz.framework.ws;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import oz.dm.hc.HCDataModule;
import oz.dm.hc.HCMetaSet;
import oz.dm.intermediate.IDataModule;
import oz.server.servlet.OZHttpServletRequest;

/**
 * Writes the data sets of a bound data module as XML (UTF-8): a DATAMODULE element holding a
 * DATASET element per set (its NAME), a ROW element per row and in it a FIELD element per column
 * (its NAME; no text for null; binary as Base64).
 */
public class XMLDataWriter {

	public void write(OutputStream out, IDataModule dataModule, OZHttpServletRequest request) throws IOException {
		HCDataModule dm = (HCDataModule) dataModule;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DATAMODULE>");
		String[] names = dm.GetDataSetNames();
		for (int t = 0; t < names.length; t++) {
			HCMetaSet meta = dm.GetIDataSetGrp(names[t]).GetMetaSet();
			sb.append("<DATASET NAME=\"").append(escape(names[t])).append("\">");
			List rows = dm.GetRows(names[t]);
			for (int r = 0; r < rows.size(); r++) {
				Object[] row = (Object[]) rows.get(r);
				sb.append("<ROW>");
				for (int c = 0; c < row.length; c++) {
					sb.append("<FIELD NAME=\"").append(escape(meta.GetColumnName(c))).append("\">");
					if (row[c] != null)
						sb.append(escape(String.valueOf(JSONDataWriter.value(row[c]))));
					sb.append("</FIELD>");
				}
				sb.append("</ROW>");
			}
			sb.append("</DATASET>");
		}
		sb.append("</DATAMODULE>");
		out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
