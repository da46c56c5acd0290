package oz.framework.ws;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import oz.dm.hc.HCDataModule;
import oz.dm.hc.HCMetaSet;
import oz.dm.intermediate.IDataModule;
import oz.server.servlet.OZHttpServletRequest;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;

/**
 * Writes the data sets of a bound data module as one JSON object (UTF-8): each set by name, an
 * array of its rows, each row an object by column name (null values left out, dates as text,
 * binary as Base64).
 */
public class JSONDataWriter {

	public void write(OutputStream out, IDataModule dataModule, OZHttpServletRequest request) throws IOException {
		HCDataModule dm = (HCDataModule) dataModule;
		JSONObject result = new JSONObject();
		try {
			String[] names = dm.GetDataSetNames();
			for (int t = 0; t < names.length; t++) {
				HCMetaSet meta = dm.GetIDataSetGrp(names[t]).GetMetaSet();
				JSONArray array = new JSONArray();
				List rows = dm.GetRows(names[t]);
				for (int r = 0; r < rows.size(); r++) {
					Object[] row = (Object[]) rows.get(r);
					JSONObject o = new JSONObject();
					for (int c = 0; c < row.length; c++)
						o.putOpt(meta.GetColumnName(c), value(row[c]));
					array.put(o);
				}
				result.put(names[t], array);
			}
		} catch (JSONException e) {
			throw new IOException(e.getMessage(), e);
		}
		out.write(result.toString().getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	static Object value(Object v) {
		if (v instanceof byte[])
			return java.util.Base64.getEncoder().encodeToString((byte[]) v);
		if (v instanceof java.util.Date)
			return v.toString();
		return v;
	}
}
