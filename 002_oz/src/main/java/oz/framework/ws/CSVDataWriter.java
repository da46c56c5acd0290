package oz.framework.ws;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;

import oz.dm.hc.HCDataModule;
import oz.dm.hc.HCMetaSet;
import oz.dm.intermediate.IDataModule;
import oz.server.servlet.OZHttpServletRequest;

/**
 * Writes the data sets of a bound data module as CSV (UTF-8): for each set a line of its column
 * names, then a line per row; sets are separated by an empty line. A value holding a comma, quote
 * or line break is quoted, its quotes doubled; null is empty.
 */
public class CSVDataWriter {

	public void write(OutputStream out, IDataModule dataModule, OZHttpServletRequest request, String user) throws IOException {
		HCDataModule dm = (HCDataModule) dataModule;
		Writer w = new OutputStreamWriter(out, StandardCharsets.UTF_8);
		String[] names = dm.GetDataSetNames();
		for (int t = 0; t < names.length; t++) {
			if (t > 0)
				w.write("\r\n");
			HCMetaSet meta = dm.GetIDataSetGrp(names[t]).GetMetaSet();
			for (int c = 0; c < meta.GetColumnCount(); c++)
				w.write((c > 0 ? "," : "") + quote(meta.GetColumnName(c)));
			w.write("\r\n");
			List rows = dm.GetRows(names[t]);
			for (int r = 0; r < rows.size(); r++) {
				Object[] row = (Object[]) rows.get(r);
				for (int c = 0; c < row.length; c++)
					w.write((c > 0 ? "," : "") + (row[c] == null ? "" : quote(String.valueOf(row[c]))));
				w.write("\r\n");
			}
		}
		w.flush();
	}

	private static String quote(String s) {
		if (s.indexOf(',') < 0 && s.indexOf('"') < 0 && s.indexOf('\n') < 0 && s.indexOf('\r') < 0)
			return s;
		return "\"" + s.replace("\"", "\"\"") + "\"";
	}
}
