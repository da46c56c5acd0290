/*
 * Describes a CSV data source through separators, null and error marks, charset and header and
 * quote flags. It can be built from defaults or from a stream, written back with write4SVBind, and
 * changed tag by tag through setAttr. The stream constructor reads fields in exactly the order
 * write4SVBind writes them, each after the base class part, so the two must change together.
 */
package oz.cframework.cp.client;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import app.core.OZ;

public class OZCSVDataInfo extends OZServiceDataInfo {
	public boolean m_bFieldNameInclude;
	public boolean m_bFieldTypeInclude;
	public boolean m_bFieldScriptionInclude;

	public String m_strRowSep;
	public String m_strColSep;
	public String m_strSetSep;
	public String m_strErrorMark;
	public String m_strNullMark;
	public String m_strCharSet;

	public boolean m_bIgnoreEmptyRow;
	
	public boolean m_bQuoteProcess;

	/**
	 * Separators and marks default to the words "TAB", "LINEFEED", "NULL" and "//EOR//" rather
	 * than to the characters themselves.
	 */
	public OZCSVDataInfo() {
		m_bFieldNameInclude = true;
		m_bFieldTypeInclude = false;
		m_bFieldScriptionInclude = false;
		m_strColSep = ("TAB");
		m_strRowSep = ("LINEFEED");
		m_strNullMark = ("NULL");
		m_strSetSep = ("//EOR//");
		m_strCharSet = ("");
		m_strErrorMark = ("");
		m_bIgnoreEmptyRow = false;
		m_bQuoteProcess = true;
	}

	/**
	 * The base class consumes its part of the stream first; then three flags, six strings and two
	 * flags follow in write4SVBind's order.
	 */
	public OZCSVDataInfo(CJDataInputStream dataInputStream, int version) throws IOException {
		super(dataInputStream, version);
		m_bFieldNameInclude = dataInputStream.readBoolean();
		m_bFieldTypeInclude = dataInputStream.readBoolean();
		m_bFieldScriptionInclude = dataInputStream.readBoolean();
		m_strRowSep = dataInputStream.readUTF2();
		m_strColSep = dataInputStream.readUTF2();
		m_strSetSep = dataInputStream.readUTF2();
		m_strErrorMark = dataInputStream.readUTF2();
		m_strNullMark = dataInputStream.readUTF2();
		m_strCharSet = dataInputStream.readUTF2();
		m_bIgnoreEmptyRow = dataInputStream.readBoolean();
		m_bQuoteProcess = dataInputStream.readBoolean();
	}

	@Override
	public void write4SVBind(CJDataOutputStream out_stream, int type) throws IOException {
		super.write4SVBind(out_stream, type);
		out_stream.writeBoolean(m_bFieldNameInclude);
		out_stream.writeBoolean(m_bFieldTypeInclude);
		out_stream.writeBoolean(m_bFieldScriptionInclude);
		out_stream.writeUTF2(m_strRowSep);
		out_stream.writeUTF2(m_strColSep);
		out_stream.writeUTF2(m_strSetSep);
		out_stream.writeUTF2(m_strErrorMark);
		out_stream.writeUTF2(m_strNullMark);
		out_stream.writeUTF2(m_strCharSet);
		out_stream.writeBoolean(m_bIgnoreEmptyRow);
		out_stream.writeBoolean(m_bQuoteProcess);
	}

	@Override
	public boolean setAttr(String tag, String value) {
		if (super.setAttr(tag, value)) {
			return true;
		} else if (tag.equals("CSVROWSEPARATOR")) {
			m_strRowSep = value;
		} else if (tag.equals("CSVCOLUMNSEPARATOR")) {
			m_strColSep = value;
		} else if (tag.equals("CSVCHARSET")) {
			m_strCharSet = value;
		} else if (tag.equals("CSVNULLMARK")) {
			m_strNullMark = value;
		} else if (tag.equals("CSVERRORMARK")) {
			m_strErrorMark = value;
		} else if (tag.equals("CSVENDMARK")) {
			m_strSetSep = value;
		} else if (tag.equals("CSVFIELDNAMEINCLUDE")) {
			m_bFieldNameInclude = OZ.compareIgnoreCase(value, "true") == 0;
		} else if (tag.equals("CSVFIELDTYPEINCLUDE")) {
			m_bFieldTypeInclude = OZ.compareIgnoreCase(value, "true") == 0;
		} else if (tag.equals("CSVFIELDDESCRIPTIONINCLUDE")) {
			m_bFieldScriptionInclude = OZ.compareIgnoreCase(value, "true") == 0;
		} else if (tag.equals("CSVIGNOREEMPTYROW")) {
			m_bIgnoreEmptyRow = OZ.compareIgnoreCase(value, "true") == 0;
		} else if (tag.equals("CSVQUOTEPROCESS")) {
			m_bQuoteProcess = OZ.compareIgnoreCase(value, "true") == 0;
		} else {
			return false;
		}
		return true;
	}

	@Override
	public int getDataFormat() {
		return 1;
	}
	
}
