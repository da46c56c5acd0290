package oz.datamodule.bind;

import common.io.CJDataOutputStream;
import common.io.StreamException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.Types;

import oz.datamodule.model.BorderSet;
import oz.datamodule.model.CellData;
import oz.datamodule.model.Range;

/**
 * Writes the records of one section of a data set built in memory, in the ByteArraySet row
 * encoding (the server's RowDataSet): a record is kept apart until it ends (the records of
 * detail sets are written while their master record is open), then goes to the module's row
 * buffer and becomes a Range of the section. Values come as text (or as Java values) and are encoded by SQL type.
 */
public class DataSetWriter {
	private BorderSet fieldSet;
	private CJDataOutputStream out;
	private final ByteArrayOutputStream record = new ByteArrayOutputStream();
	private final CJDataOutputStream rec = new CJDataOutputStream(record);
	private boolean rawMode;
	private int version;
	private final CellData section = new CellData();

	public void setFieldSet(BorderSet fieldSet) {
		this.fieldSet = fieldSet;
	}

	public void setOutput(CJDataOutputStream out) {
		this.out = out;
	}

	/** Raw mode takes binary values as they are, without decoding text. */
	public void setRawMode(boolean rawMode) {
		this.rawMode = rawMode;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	/** The section the records are written to, to be added to its data set. */
	public CellData getSection() {
		return section;
	}

	public void begin() {
		section.setRangeCount(0);
		section.setByteLength(0);
		record.reset();
	}

	public void writeNull(int type) {
		writeValue(type, null);
	}

	public void writeValue(int type, Object v) {
		try {
			if (v != null && !(v instanceof String) && !(v instanceof byte[])) {
				v = v.toString();
			}
			String s = v instanceof String ? ((String) v).trim() : null;
			switch (type) {
				case Types.BIT:
				case Types.BOOLEAN:
					rec.writeBoolean(v == null);
					if (v != null)
						rec.writeBoolean("true".equalsIgnoreCase(s) || "1".equals(s));
					break;
				case Types.TINYINT:
				case Types.SMALLINT:
				case Types.INTEGER:
					rec.writeInt(v == null || s.length() == 0 ? Integer.MIN_VALUE : (int) Double.parseDouble(s));
					break;
				case Types.BIGINT:
					rec.writeLong(v == null || s.length() == 0 ? Long.MIN_VALUE : Long.parseLong(s));
					break;
				case Types.REAL:
					rec.writeBoolean(v == null || s.length() == 0);
					if (v != null && s.length() > 0)
						rec.writeFloat(Float.parseFloat(s));
					break;
				case Types.FLOAT:
				case Types.DOUBLE:
					rec.writeBoolean(v == null || s.length() == 0);
					if (v != null && s.length() > 0)
						rec.writeDouble(Double.parseDouble(s));
					break;
				case Types.DATE:
				case Types.TIME:
				case Types.TIMESTAMP:
					rec.writeLong(v == null || s.length() == 0 ? Long.MIN_VALUE : millis(s, type));
					break;
				case Types.BINARY:
				case Types.VARBINARY:
				case Types.LONGVARBINARY:
				case Types.BLOB:
					rec.writeBoolean(v == null);
					if (v != null) {
						byte[] b = v instanceof byte[] ? (byte[]) v
								: rawMode ? ((String) v).getBytes(StandardCharsets.ISO_8859_1) : ((String) v).getBytes(StandardCharsets.UTF_8);
						rec.writeInt(b.length);
						rec.write(b);
					}
					break;
				default:
					rec.writeBoolean(v == null);
					if (v != null) {
						byte[] b = ((String) v).getBytes(StandardCharsets.UTF_8);
						rec.writeInt(b.length);
						rec.write(b);
					}
					break;
			}
		} catch (IOException e) {
			throw new StreamException(e);
		}
	}

	private static long millis(String s, int type) {
		if (s.matches("-?\\d+")) {
			return Long.parseLong(s);
		}
		if (type == Types.DATE)
			return java.sql.Date.valueOf(s.length() > 10 ? s.substring(0, 10) : s).getTime();
		if (type == Types.TIME)
			return java.sql.Time.valueOf(s).getTime();
		return (s.length() == 10 ? java.sql.Date.valueOf(s) : java.sql.Timestamp.valueOf(s)).getTime();
	}

	/** Ends the current record: its bytes go to the row buffer as the next range of the section. */
	public void endRecord() {
		try {
			int start = out.size();
			record.writeTo(out);
			section.getRanges().add(new Range(start, record.size()));
			section.setRangeCount(section.getRanges().size());
			section.setByteLength(section.getByteLength() + record.size());
			record.reset();
			out.flush();
		} catch (IOException e) {
			throw new StreamException(e);
		}
	}
}
