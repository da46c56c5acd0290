package oz.framework.ws;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.JDBCType;
import java.util.List;

import oz.dm.hc.HCDataModule;
import oz.dm.hc.HCMetaSet;
import oz.dm.intermediate.IDataModule;
import oz.server.servlet.OZHttpServletRequest;

/**
 * Writes the data sets of a bound data module as the viewer's XML data reader reads them (UTF-8):
 * OZDATA with the parameters (the OZParam set's row) as OZPARAMS/PARAM (NAME, TYPE, value), the
 * sets' fields as OZDATASETINFOS/DATASETINFO (NAME)/FIELDINFO/FIELD (NAME, SQL type name), and
 * their rows as OZDATARESULT/OZDATASET (NAME)/RECORD/COL (NAME, value; none for null; binary as
 * Base64).
 */
public class XMLDataWriter {

	public void write(OutputStream out, IDataModule dataModule, OZHttpServletRequest request) throws IOException {
		HCDataModule dm = (HCDataModule) dataModule;
		StringBuilder infos = new StringBuilder("<OZDATASETINFOS>"), result = new StringBuilder("<OZDATARESULT>");
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<OZDATA>");
		String[] names = dm.GetDataSetNames();
		for (int t = 0; t < names.length; t++) {
			HCMetaSet meta = dm.GetIDataSetGrp(names[t]).GetMetaSet();
			List rows = dm.GetRows(names[t]);
			if ("OZParam".equals(names[t])) {
				sb.append("<OZPARAMS>");
				for (int c = 0; c < meta.GetColumnCount(); c++) {
					Object v = rows.isEmpty() ? null : ((Object[]) rows.get(0))[c];
					sb.append("<PARAM NAME=\"").append(escape(meta.GetColumnName(c))).append("\" TYPE=\"").append(typeName(meta.GetColumnType(c)))
						.append("\">").append(v == null ? "" : escape(String.valueOf(JSONDataWriter.value(v)))).append("</PARAM>");
				}
				sb.append("</OZPARAMS>");
				continue;
			}
			infos.append("<DATASETINFO NAME=\"").append(escape(names[t])).append("\"><FIELDINFO>");
			for (int c = 0; c < meta.GetColumnCount(); c++)
				infos.append("<FIELD NAME=\"").append(escape(meta.GetColumnName(c))).append("\" TYPE=\"").append(typeName(meta.GetColumnType(c))).append("\"/>");
			infos.append("</FIELDINFO></DATASETINFO>");
			result.append("<OZDATASET NAME=\"").append(escape(names[t])).append("\">");
			for (int r = 0; r < rows.size(); r++) {
				Object[] row = (Object[]) rows.get(r);
				result.append("<RECORD>");
				for (int c = 0; c < row.length; c++)
					if (row[c] != null)
						result.append("<COL NAME=\"").append(escape(meta.GetColumnName(c))).append("\">")
							.append(escape(String.valueOf(JSONDataWriter.value(row[c])))).append("</COL>");
				result.append("</RECORD>");
			}
			result.append("</OZDATASET>");
		}
		sb.append(infos).append("</OZDATASETINFOS>").append(result).append("</OZDATARESULT></OZDATA>");
		out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	private static String typeName(int sqlType) {
		try {
			return JDBCType.valueOf(sqlType).getName();
		} catch (IllegalArgumentException e) {
			return "VARCHAR";
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
