/*
 * Holds the context of one calculated field and answers script calls about it: the template, ODI
 * name, data set, field name, a java.sql.Types code, a row index and an optional record source.
 * Setting fills that context, and the lookup functions dereference m_pTemplate and
 * m_strDataSetName, so it must run before them. GetDataSetValue and IsDataSetValueNull resolve a
 * "data set and field" parameter the same way: they choose a record source, check that it is
 * reachable from the field's own data set, and take a repetition index from bindings2.
 * GetDataSetValue answers failures with null, while IsDataSetValueNull reports them through
 * OZ.throwError. SetFieldData stores a result that GetFieldData hands back unchanged.
 */
package oz.client.shape.cmd;

import app.core.BarcodeException;
import app.core.OZ;
import app.core.StringRef;
import oz.client.data.FieldValueUtil;
import oz.client.data.RecordSource;
import oz.client.data.SourceException;
import oz.script.builtin.OzException;

public class OZCCalFieldCmd extends OZCmdBase {

	private static final long serialVersionUID = -8137582260763491518L;

	private app.client.shape.ShapeDocument m_pTemplate;

	private String m_strODIName;

	private String m_strDataSetName;

	private String m_strFieldName;

	/**
	 * A java.sql.Types code that GetFieldType turns into a type name.
	 */
	private int m_nFieldType;

	/**
	 * Stored as given; GetDataSetRowIndex adds one, so a stored 0 is reported as 1.
	 */
	private int m_nRowIndex;

	/**
	 * Written only by jsFunction_SetFieldData and read by GetFieldData.
	 */
	private Object m_data;

	/**
	 * Used directly only when the requested data set name equals m_strDataSetName; it may be null,
	 * and then the template lookup is used instead.
	 */
	private RecordSource m_pDs;

	/**
	 * Copies the arguments without checking them; every other lookup depends on these fields being
	 * set first.
	 */
	public void Setting(app.client.shape.ShapeDocument pTemplate, String strODIName, String strDataSetName,
			String strFieldName, int nFieldType, int nRowIndex, RecordSource pDs) {
		m_pTemplate = pTemplate;
		m_strODIName = strODIName;
		m_strDataSetName = strDataSetName;
		m_strFieldName = strFieldName;
		m_nFieldType = nFieldType;
		m_nRowIndex = nRowIndex;
		m_pDs = pDs;
	}

	public Object GetFieldData() {

		return m_data;
	}

	public String jsFunction_GetDataSetName() {
		return m_strDataSetName;
	}

	public String jsFunction_GetFieldName() {
		return m_strFieldName;
	}

	public String jsFunction_GetFieldType() {
		// Any code not listed below, including an unset 0, falls through and keeps the "VARCHAR"
		// default; for example Types.INTEGER gives "INTEGER".
		String strRV = "VARCHAR";

		switch (m_nFieldType) {
		case java.sql.Types.BIT:
			strRV = "BIT";
			break;
		case java.sql.Types.TINYINT:
			strRV = "TINYINT";
			break;
		case java.sql.Types.SMALLINT:
			strRV = "SMALLINT";
			break;
		case java.sql.Types.INTEGER:
			strRV = "INTEGER";
			break;
		case java.sql.Types.BIGINT:
			strRV = "BIGINT";
			break;
		case java.sql.Types.FLOAT:
			strRV = "FLOAT";
			break;
		case java.sql.Types.REAL:
			strRV = "REAL";
			break;
		case java.sql.Types.DOUBLE:
			strRV = "DOUBLE";
			break;
		case java.sql.Types.NUMERIC:
			strRV = "NUMERIC";
			break;
		case java.sql.Types.DECIMAL:
			strRV = "DECIMAL";
			break;
		case java.sql.Types.CHAR:
			strRV = "CHAR";
			break;
		case java.sql.Types.VARCHAR:
			strRV = "VARCHAR";
			break;
		case java.sql.Types.LONGVARCHAR:
			strRV = "LONGVARCHAR";
			break;
		case java.sql.Types.DATE:
			strRV = "DATE";
			break;
		case java.sql.Types.TIME:
			strRV = "TIME";
			break;
		case java.sql.Types.TIMESTAMP:
			strRV = "TIMESTAMP";
			break;
		case java.sql.Types.BINARY:
			strRV = "BINARY";
			break;
		case java.sql.Types.VARBINARY:
			strRV = "VARBINARY";
			break;
		case java.sql.Types.LONGVARBINARY:
			strRV = "LONGVARBINARY";
			break;
		case java.sql.Types.BLOB:
			strRV = "BLOB";
			break;
		case java.sql.Types.CLOB:
			strRV = "CLOB";
			break;
		case -112:
			strRV = "STRING";
			break;
		}
		return strRV;
	}

	public int jsFunction_GetDataSetRowIndex() {

		return m_nRowIndex + 1;
	}

	/**
	 * Never throws to the caller: an unresolved data set, an unreachable data set, a
	 * self-reference or any fetch failure all yield null.
	 */
	public Object jsFunction_GetDataSetValue(String strParam) {

		if (strParam == null) {
			strParam = "";
		}

		int nRep = 0;

		RecordSource pDs = null;

		StringRef sRefData = new StringRef(strParam);
		StringRef sRefField = new StringRef("");

		// After this call the code treats sRefData as the data set name and sRefField as the field
		// name.
		OZ.splitDecimal(sRefData, sRefField);

		// An empty data set part means the field's own data set.
		if (((String) sRefData.value).length() == 0) {
			sRefData.value = m_strDataSetName;
		}

		// The name match here is case-sensitive, unlike the ignore-case checks for the special
		// names that follow.
		if (m_pDs != null && m_strDataSetName.equals(sRefData.value)) {
			pDs = m_pDs;
		} else {
			// OZFormParam, OZSystem and OZResource, in any letter case, are looked up with an
			// empty ODI name; all other names are looked up under this field's ODI name.
			if (0 == OZ.compareIgnoreCase((String) sRefData.value, "OZFormParam")
					|| 0 == OZ.compareIgnoreCase((String) sRefData.value, "OZSystem")
					|| 0 == OZ.compareIgnoreCase((String) sRefData.value, "OZResource")) {
				pDs = m_pTemplate.findParam("", (String) sRefData.value);
			} else {
				pDs = m_pTemplate.findParam(m_strODIName, (String) sRefData.value);
			}
		}

		if (pDs == null) {
			return null;
		}

		// OZParam is exempt from the reachability check here, even though the lookup above
		// searches for it under the ODI name.
		if (!((String) sRefData.value).equals(m_strDataSetName)) {
			if (0 != OZ.compareIgnoreCase((String) sRefData.value, "OZFormParam")
					&& 0 != OZ.compareIgnoreCase((String) sRefData.value, "OZSystem")
					&& 0 != OZ.compareIgnoreCase((String) sRefData.value, "OZResource")
					&& 0 != OZ.compareIgnoreCase((String) sRefData.value, "OZParam")) {
				boolean bExist = false;
				RecordSource pOrder = m_pTemplate.findParam(m_strODIName, m_strDataSetName);

				// Walks a chain that starts at the field's own data set: each step looks up the
				// source named by the previous source's title and current name. The target is
				// accepted only if it appears in that chain before a lookup returns null.
				while (pOrder != null) {

					pOrder = m_pTemplate.findParam(pOrder.getTitle(), pOrder.getCurrentName());
					if (pDs == pOrder) {
						bExist = true;
						break;
					}
				}

				if (bExist == false) {

					return null;
				}
				// The key is "dataName/sourceName"; when it is absent, nRep stays 0 and row 0 of
				// the target is read.
				if (m_pTemplate.bindings2
						.containsKey(pDs.getDataName() + "/" + pDs.getSourceName())) {
					nRep = (Integer) m_pTemplate.bindings2.get(pDs.getDataName() + "/" + pDs.getSourceName());
				}
			}
		} else {
			// A field that names itself in its own data set returns null.
			if (((String) sRefField.value).equals(m_strFieldName))
				return null;
		}

		// Probes the field index and type first, so an unknown field name returns null before any
		// value is fetched.
		try {
			pDs.getFieldType(pDs.getFieldIndex((String) sRefField.value));
		} catch (SourceException ex) {
			return null;
		} catch (BarcodeException ex) {
			return null;
		} catch (Throwable ex) {
			return null;
		}

		if (pDs == null) {
			return null;
		}

		Object object = null;

		try {

			// Reads row nRep of the field, passing the field name in both name positions together
			// with its type, and converts the result with toJavaValue.
			object = FieldValueUtil
					.toJavaValue(FieldValueUtil.fetchFieldValue(null, (String) sRefField.value, (String) sRefField.value, pDs, nRep,
							pDs.getFieldType(pDs.getFieldIndex((String) sRefField.value)), 0, 0));

		} catch (OzException ex) {
			object = null;
		} catch (Throwable ex) {
			object = null;
		}
		return object;
	}

	public void jsFunction_SetFieldData(Object object) {
		m_data = object;
	}

	/**
	 * Resolves the parameter exactly as GetDataSetValue does, but raises each failure with error
	 * code 1003. The closing return false is reached only if OZ.throwError returns normally.
	 */
	public boolean jsFunction_IsDataSetValueNull(String strParam) {

		if (strParam == null) {
			strParam = "";
		}

		StringRef sRefData = new StringRef(strParam);
		StringRef sRefField = new StringRef("");

		OZ.splitDecimal(sRefData, sRefField);

		int nRep = 0;

		RecordSource pDs = null;

		if (((String) sRefData.value).length() == 0) {
			sRefData.value = m_strDataSetName;
		}

		if (m_pDs != null && m_strDataSetName.equals(sRefData.value)) {
			pDs = m_pDs;
		} else {
			if (0 == OZ.compareIgnoreCase((String) sRefData.value, "OZFormParam")
					|| 0 == OZ.compareIgnoreCase((String) sRefData.value, "OZSystem")
					|| 0 == OZ.compareIgnoreCase((String) sRefData.value, "OZResource")) {
				pDs = m_pTemplate.findParam("", (String) sRefData.value);
			} else {
				pDs = m_pTemplate.findParam(m_strODIName, (String) sRefData.value);
			}
		}

		if (pDs == null) {
			OZ.throwError(1003, "data set not found : " + strParam);
		}

		if (!((String) sRefData.value).equals(m_strDataSetName)) {
			if (0 != OZ.compareIgnoreCase((String) sRefData.value, "OZFormParam")
					&& 0 != OZ.compareIgnoreCase((String) sRefData.value, "OZSystem")
					&& 0 != OZ.compareIgnoreCase((String) sRefData.value, "OZResource")
					&& 0 != OZ.compareIgnoreCase((String) sRefData.value, "OZParam")) {
				boolean bExist = false;

				RecordSource pOrder = m_pTemplate.findParam(m_strODIName, m_strDataSetName);

				while (pOrder != null) {
					pOrder = m_pTemplate.findParam(pOrder.getTitle(), pOrder.getCurrentName());
					if (pDs == pOrder) {
						bExist = true;
						break;
					}
				}

				// As in GetDataSetValue, nRep is taken from bindings2 when the key is present,
				// and otherwise stays 0.
				if (bExist == false) {
					OZ.throwError(1003, "data set not found : " + strParam);
				} else if (m_pTemplate.bindings2
						.containsKey(pDs.getDataName() + "/" + pDs.getSourceName())) {
					nRep = (Integer) m_pTemplate.bindings2.get(pDs.getDataName() + "/" + pDs.getSourceName());
				}
			}
		} else {
			if (((String) sRefField.value).equals(m_strFieldName)) {
				OZ.throwError(1003, "data field is myself : " + strParam);
			}
		}

		try {

			// Tests the same row nRep that GetDataSetValue would read.
			return pDs.isFieldNull(nRep, pDs.getFieldIndex((String) sRefField.value));

		} catch (SourceException ex) {
			OZ.throwError(1003, "IsDataSetValueNull: " + ex.GetErrorMessageSuper());

		} catch (BarcodeException ex) {
			OZ.throwError(1003, "IsDataSetValueNull: " + ex.GetErrorMessageSuper());

		} catch (Throwable ex) {
			OZ.throwError(1003, "IsDataSetValueNull: " + ex.getMessage());

		}
		return false;
	}
}
