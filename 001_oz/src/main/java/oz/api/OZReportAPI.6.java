package oz.api;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Hashtable;

import app.core.OZ;
import app.core.ObjectList;
import app.core.StringMap;
import app.client.shape.ChoiceShape;
import app.client.shape.DateField;
import game.client.util.AttributeTable;
import game.client.util.ClientUtil;
import game.client.util.RenderContext;
import game.client.util.StoredAttribute;
import oz.util.DateValue;
import oz.util.StringSplitter;
import oz.util.Tokenizer;
import oz.viewer.util.DataUriPrefix;

public class OZReportAPI {
	
	/**
	 * Reads a paged e-form stream and returns JSON for the items of page nPage. Returns an empty
	 * string when the stream is null, the page is not found, or the page has no complete items. A
	 * truncated stream surfaces as an IOException from the reads.
	 */
	public static String MakeJSONFromEFormData(InputStream is, int nPage) throws IOException {
		if (is == null)
			return "";

		CJDataInputStream input = new CJDataInputStream(new BufferedInputStream(is));
		int version = input.readInt();

		int nTemp = input.readInt();
		for (int i = 0; i < nTemp; i++) {
			String name = input.readUTF();
			int nSubRecord = 1;
			String[] StrArray = new String[0];

			// A "_^%subrtk_" suffix is checked before "_^%subrt_". This order is needed because
			// the longer marker starts with the shorter one, and the reverse order would misparse
			// it. Only the "_^%subrt_" form changes nSubRecord. For example, a name ending in
			// "_^%subrt_3" makes three item blocks be read for this record.
			int nPtr = name.indexOf("_^%subrtk_");
			// A marker at index 0 is ignored, so a name must have a non-empty key before the
			// marker.
			if (nPtr > 0) {
				String szTemp = name.substring(nPtr+10, name.length());
				String szKey = name.substring(0, nPtr);
				StringSplitter.split(";", szTemp);
			}
			else {
				nPtr = name.indexOf("_^%subrt_");
				if (nPtr > 0) {
					String szTemp = name.substring(nPtr+9, name.length());
					String szKey = name.substring(0, nPtr);
					nSubRecord = OZ.parseIntLenient(szTemp);
				}
			}

			// The flag and the first image block are read only to move past them in the stream.
			// Their contents are discarded.
			input.readBoolean();
			int nImageSize = input.readInt();
			byte[] buff;
			if (nImageSize > 0) {
				buff = _ReadBytes(input, nImageSize);
				buff = null;
			}
			int n = nSubRecord;
			ObjectList binApOut = new ObjectList(byte[].class);
			ObjectList binOzdOut = new ObjectList(byte[].class);
			for (int ii = 0; ii < n; ii++) {
				nImageSize = input.readInt();
				if (nImageSize > 0) {
					buff = _ReadBytes(input, nImageSize);
				}
				buff = null;

				byte[] apBuff = null;
				byte[] ozdBuff = null;

				nImageSize = input.readInt();
				if (nImageSize > 0) {
					apBuff = _ReadBytes(input, nImageSize);
				}

				// Each version adds one length-prefixed block: 1002 adds an extra block and 1003
				// adds the ozd block. Every block must be consumed even when unused, or the next
				// read starts mid-record and the stream desynchronizes.
				if (version >= 1002) {
					nImageSize = input.readInt();
					if (nImageSize > 0) {
						buff = _ReadBytes(input, nImageSize);
					}
					if (version >= 1003) {
						nImageSize = input.readInt();
						if (nImageSize > 0) {
							ozdBuff = _ReadBytes(input, nImageSize);
						}
					}
				}

				// An item is kept only when both its attribute bytes and its ozd bytes are present
				// and non-empty. Otherwise it is dropped, so the two lists always stay the same
				// length and index-aligned.
				if (apBuff != null && apBuff.length > 0 && ozdBuff != null && ozdBuff.length > 0) {
					binApOut.add(apBuff);
					binOzdOut.add(ozdBuff);
				}
			}
			// Only the record at index nPage is converted. Earlier records are still fully read to
			// advance the stream, and records after it are never read. An nPage at or beyond the
			// record count falls through to the final empty result.
			if (i == nPage) {
				if (binApOut.size() > 0) {
					ObjectList dest = new ObjectList(AttributeTable.class);
					for (int jj = 0; jj < binApOut.size(); jj++) {
						CJDataInputStream src = new CJDataInputStream(new ByteArrayInputStream((byte[])binApOut.get(jj), 0, ((byte[])binApOut.get(jj)).length));
						AttributeTable attr = new AttributeTable();
						attr.readEntries(src, false);
						dest.add(attr);
					}
					return _MakeJSON(dest, binOzdOut, null);
				}
				return "";
			}
		}

		return "";
	}
	
	/*
	 * Copies the item records of buffType3 to outApData and sets the attribute of every item
	 * whose field has a value in oneValue. Returns true if at least one item was set.
	 */
	private static boolean _SetInputValue(AttributeTable attributes, StringMap fixedList, byte[] buffType3, ByteArrayOutputStream outApData, Hashtable oneValue, boolean bSetTime) throws IOException {

		int nCount = 0;
		CJDataInputStream src = new CJDataInputStream(new ByteArrayInputStream(buffType3, 0, buffType3.length));
		int nVersion = src.readInt();

		if (nVersion < 1002)
			return false;

		CJDataOutputStream dest = new CJDataOutputStream(outApData);

		dest.writeInt(nVersion);
		int nCount1 = src.readInt();

		dest.writeInt(nCount1);

		for (int ii = 0; ii < nCount1; ii++) {
			int nType = src.readInt();
			dest.writeInt(nType);
			String strField = src.readString();
			dest.writeString(strField);
			StoredAttribute attrItem = null;
			boolean bEnabled = src.readBoolean();
			dest.writeBoolean(bEnabled);
			switch (nType) {

				case 44: {

					String strID = src.readString();
					dest.writeString(strID);

					Object objVal = oneValue.get(strField);
					if (objVal != null) {
						String szVal = objVal.toString();
						attrItem = attributes.getEntry(strID);
						if (attrItem != null) {
							String origin = szVal;
							attrItem.value = origin;
							if (bSetTime == true)
								attrItem.modifiedTime = System.currentTimeMillis();
						}
						nCount++;
					}
					break; 
				}
				case 52: {

					String strID = src.readString();
					dest.writeString(strID);
					String strGroup = src.readString();
					dest.writeString(strGroup);
					String strCheckValue = src.readString();
					dest.writeString(strCheckValue);
					String strAltCheckValue = src.readString();
					dest.writeString(strAltCheckValue);
					String strUncheckValue = src.readString();
					dest.writeString(strUncheckValue);
					boolean bMulti = false;
					if (nVersion >= 1003) {
						bMulti = src.readBoolean();
						dest.writeBoolean(bMulti);
					}

					// the value is looked up by the group, not by the field
					Object objVal = oneValue.get(strGroup);
					// When fixedList is non-null, type 52 items are never changed and fall through
					// to the plain copy below.
					if (objVal != null && fixedList == null) {
						String szVal = objVal.toString();
						attrItem = attributes.getEntry(strID);
						boolean bChecked = false;
						if (bMulti) {
							ObjectList values = new ObjectList(String.class);
							// A multi-select value is a comma-separated list, for example "a, b".
							// Trimmed tokens are compared, so the item is checked when its check
							// value is "b". A value equal to the uncheck value yields no tokens
							// and leaves the item unchecked.
							if (!OZ.isNullOrEmptyText(szVal) && !szVal.equals(strUncheckValue)) {
								Tokenizer tokenizer = new Tokenizer(szVal);
								tokenizer.setTrimTokens(true);
								tokenizer.setDelimiter(",");
								try {
									tokenizer.splitInto(values);
								} catch (Exception e) {}
							}
							int nValues = values.size();
							if (nValues > 0) {
								String strOwnValue;
								// The alternate check value applies only when the primary one is
								// empty.
								if (!OZ.isNullOrEmptyText(strCheckValue)) {
									strOwnValue = strCheckValue;
								} else {
									strOwnValue = strAltCheckValue;
								}
								for (int k = 0; k < nValues; k++) {
									if (strOwnValue.equals(values.get(k))) {
										bChecked = true;
										break;
									}
								}
							}
						} else if (!strUncheckValue.equals(szVal)) {
							if (!OZ.isNullOrEmptyText(strCheckValue)) {
								bChecked = strCheckValue.equals(szVal);
							} else {
								bChecked = strAltCheckValue.equals(szVal);
							}
						}
						if (attrItem != null) {
							attrItem.value = bChecked ? "y" : "n";
							if (bSetTime == true)
								attrItem.modifiedTime = System.currentTimeMillis();
						}
						nCount++;
						if (bEnabled) {
							// In every case, the trailing optional part of the record exists only
							// when bEnabled is set. It must be read from src exactly once so that
							// the next item starts at the right offset. Items whose ID is in
							// fixedList keep their old trailing data unchanged.
							if (fixedList != null && fixedList.containsKey(strID)) {
								boolean bFlag = src.readBoolean();
								String strOld = src.readString();
								dest.writeBoolean(bFlag);
								dest.writeString(strOld);
								break;
							}
							src.readBoolean();
							src.readString();
							if (bChecked) {
								dest.writeBoolean(true);
								dest.writeString(szVal);
								break;
							}
							dest.writeBoolean(false);
							dest.writeString(strUncheckValue);
						}
						break;
					}
					if (bEnabled) {
						boolean bFlag = src.readBoolean();
						String strOld = src.readString();
						dest.writeBoolean(bFlag);
						dest.writeString(strOld);
					}
					break; 
				}
				case 53: {

					String strID = src.readString();
					dest.writeString(strID);
					String strTrueValue = src.readString();
					dest.writeString(strTrueValue);
					String strFalseValue = src.readString();
					dest.writeString(strFalseValue);
					String strPrefix = src.readString();
					dest.writeString(strPrefix);

					Object objVal = oneValue.get(strField);
					if (objVal != null) {
						String szVal = objVal.toString();
						attrItem = attributes.getEntry(strID);
						boolean bChecked = false;
						// The current "y" state is the starting point, so a value matching neither
						// the true nor the false value leaves the check unchanged. The false test
						// runs second, so it wins when both match.
						if (attrItem != null) {
							bChecked = attrItem.value.equals("y");
						}
						// The literal "::true" and "::false" markers are compared with the prefix
						// prepended. For example, with prefix "p" the input must be "p::true".
						if (strTrueValue.equals("::true")) {
							if ((strPrefix + strTrueValue).equals(szVal)) {
								bChecked = true;
							}
						} else if (strTrueValue.equals(szVal)) {
							bChecked = true;
						}
						if (strFalseValue.equals("::false")) {
							if ((strPrefix + strFalseValue).equals(szVal)) {
								bChecked = false;
							}
						} else if (strFalseValue.equals(szVal)) {
							bChecked = false;
						}
						if (attrItem != null) {
							attrItem.value = bChecked ? "y" : "n";
							if (bSetTime == true)
								attrItem.modifiedTime = System.currentTimeMillis();
						}
						nCount++;
						if (bEnabled) {
							if (fixedList != null && fixedList.containsKey(strID)) {
								dest.writeString(src.readString());
								break;
							}
							src.readString();
							String strOut;
							if (bChecked) {
								if (strTrueValue.equals("::true")) {
									strOut = strPrefix + strTrueValue;
								} else {
									strOut = strTrueValue;
								}
							} else if (strFalseValue.equals("::false")) {
								strOut = strPrefix + strFalseValue;
							} else {
								strOut = strFalseValue;
							}
							dest.writeString(strOut);
						}
						break;
					}
					if (bEnabled) {
						dest.writeString(src.readString());
					}
					break; 
				}
				case 54: {

					String strID = src.readString();
					dest.writeString(strID);

					Object objVal = oneValue.get(strField);
					if (objVal != null) {
						String szVal = objVal.toString();
						attrItem = attributes.getEntry(strID);
						if (attrItem != null) {
							String origin = szVal;
							attrItem.value = origin;
							if (bSetTime == true)
								attrItem.modifiedTime = System.currentTimeMillis();
						}
						nCount++;
					}
					break; 
				}
				case 55: {

					String strID = src.readString();
					dest.writeString(strID);
					String strItems = src.readString();
					dest.writeString(strItems);
					boolean bFlag = false;
					if (nVersion >= 1005) {
						bFlag = src.readBoolean();
						dest.writeBoolean(bFlag);
					}

					Object objVal = oneValue.get(strField);
					if (objVal != null) {
						String szVal = objVal.toString();
						attrItem = attributes.getEntry(strID);
						if (attrItem != null) {
							attrItem.value = ChoiceShape.indexOfItems(strItems, szVal, bFlag);
							if (bSetTime == true)
								attrItem.modifiedTime = System.currentTimeMillis();
						}
						nCount++;
						if (bEnabled) {
							if (fixedList != null && fixedList.containsKey(strID)) {
								dest.writeString(src.readString());
								break;
							}
							src.readString();
							dest.writeString(szVal);
						}
						break;
					}
					if (bEnabled) {
						dest.writeString(src.readString());
					}
					break; 
				}
				case 57: {

					String strID = src.readString();
					dest.writeString(strID);
					String strKeepValue = "";
					String strClearValue = "";
					if (nVersion >= 1004) {
						strKeepValue = src.readString();
						dest.writeString(strKeepValue);
						strClearValue = src.readString();
						dest.writeString(strClearValue);
					}

					Object objVal = oneValue.get(strField);
					if (objVal != null) {
						String szVal = objVal.toString();
						attrItem = attributes.getEntry(strID);
						if (attrItem != null) {
							// Values starting with "data:image/oz" are stored as given, bypassing
							// the keep and clear handling. This only applies to values longer than
							// 13 characters, so the bare prefix alone does not qualify.
							if (szVal.length() > 13 && szVal.substring(0, 13).compareTo("data:image/oz") == 0) {
								attrItem.value = szVal;
								if (bSetTime == true)
									attrItem.modifiedTime = System.currentTimeMillis();
							} else if (OZ.isNullOrEmptyText(strKeepValue) || !szVal.equals(strKeepValue)) {
								if (!OZ.isNullOrEmptyText(strClearValue) && szVal.equals(strClearValue)) {
									attrItem.value = "";
									if (bSetTime == true)
										attrItem.modifiedTime = System.currentTimeMillis();
								} else {
									attrItem.value = szVal;
									if (bSetTime == true)
										attrItem.modifiedTime = System.currentTimeMillis();
								}
							}
						}
						nCount++;
						if (bEnabled) {
							if (fixedList != null && fixedList.containsKey(strID)) {
								if (src.readBoolean()) {
									// Here the ID, not the value, is tested against the prefix. On
									// a match the old string is consumed but dropped.
									if (DataUriPrefix.OZDPI.matches(strID)) {
										src.readString();
										dest.writeBoolean(false);
										break;
									}
									dest.writeBoolean(true);
									dest.writeString(src.readString());
									break;
								}
								dest.writeBoolean(false);
								break;
							}
							if (src.readBoolean()) {
								src.readString();
							}
							// Image data values are never written into the trailing string. Only
							// the flag false is written for them.
							if (szVal.length() > 13 && szVal.substring(0, 13).compareTo("data:image/oz") == 0
									|| DataUriPrefix.OZDPI.matches(szVal)) {
								dest.writeBoolean(false);
								break;
							}
							if (OZ.isNullOrEmptyText(szVal)) {
								dest.writeBoolean(true);
								dest.writeString(strClearValue);
								break;
							}
							dest.writeBoolean(true);
							dest.writeString(szVal);
						}
						break;
					}
					if (bEnabled) {
						if (src.readBoolean()) {
							if (DataUriPrefix.OZDPI.matches(strID)) {
								src.readString();
								dest.writeBoolean(false);
								break;
							}
							dest.writeBoolean(true);
							dest.writeString(src.readString());
							break;
						}
						dest.writeBoolean(false);
					}
					break; 
				}
				case 58:
				case 89: {

					String strID1 = src.readString();
					dest.writeString(strID1);

					Object objVal = oneValue.get(strField);
					if (objVal != null) {
						String szVal = objVal.toString();
						attrItem = attributes.getEntry(strID1);
						if (attrItem != null) {
							String origin = szVal;
							attrItem.value = origin;
							if (bSetTime == true)
								attrItem.modifiedTime = System.currentTimeMillis();
						}
						nCount++;
						if (bEnabled) {
							if (fixedList != null && fixedList.containsKey(strID1)) {
								if (src.readBoolean()) {
									dest.writeBoolean(true);
									dest.writeString(src.readString());
									break;
								}
								dest.writeBoolean(false);
								break;
							}
							if (src.readBoolean()) {
								src.readString();
							}
							dest.writeBoolean(false);
						}
						break;
					}
					if (bEnabled) {
						if (src.readBoolean()) {
							dest.writeBoolean(true);
							dest.writeString(src.readString());
							break;
						}
						dest.writeBoolean(false);
					}
					break; 
				}
				case 59: {

					String strID = src.readString();
					dest.writeString(strID);
					String strFormat = src.readString();
					dest.writeString(strFormat);
					String strLocale = src.readString();
					dest.writeString(strLocale);

					Object objVal = oneValue.get(strField);
					if (objVal != null) {
						String szVal = objVal.toString();
						attrItem = attributes.getEntry(strID);
						DateValue dateValue = null;
						// An empty date value only touches modifiedTime. The trailing long is then
						// written as 0 because dateValue stays null.
						if (OZ.isNullOrEmptyText(szVal)) {
							if (attrItem != null && bSetTime)
								attrItem.modifiedTime = System.currentTimeMillis();
						} else {
							RenderContext context = ClientUtil.resolveContext(strLocale, false);
							int nFlags = ClientUtil.getContextFlags();
							// The current time is passed as a reference for parsing, so the same
							// text may yield different times on different runs.
							dateValue = DateField.parse(szVal, strFormat, context, nFlags, new Date().getTime());
							if (attrItem != null) {
								// The stored time is replaced only when it formats to text
								// different from the input, so re-sending the displayed text keeps
								// the original precise time. The stored value is expected to be a
								// decimal millisecond count. Any other text makes Long.parseLong
								// throw.
								if (!OZ.isNullOrEmptyText(attrItem.value)) {
									// keep the stored time if it already shows as the given text
									if (!szVal.equals(DateField.format(new DateValue(Long.parseLong(attrItem.value)), strFormat, context, nFlags))) {
										attrItem.value = OZ.toText(Long.valueOf(dateValue.getTime()));
									}
								} else {
									attrItem.value = OZ.toText(Long.valueOf(dateValue.getTime()));
								}
								if (bSetTime == true)
									attrItem.modifiedTime = System.currentTimeMillis();
							}
						}
						nCount++;
						if (bEnabled) {
							if (fixedList != null && fixedList.containsKey(strID)) {
								dest.writeString(src.readString());
								dest.writeLong(src.readLong());
								break;
							}
							src.readString();
							src.readLong();
							dest.writeString(szVal);
							dest.writeLong(dateValue != null ? dateValue.getTime() : 0L);
						}
						break;
					}
					if (bEnabled) {
						dest.writeString(src.readString());
						dest.writeLong(src.readLong());
					}
					break; 
				}
				case 60: {

					String strID = src.readString();
					dest.writeString(strID);

					Object objVal = oneValue.get(strField);
					if (objVal != null) {
						String szVal = objVal.toString();
						attrItem = attributes.getEntry(strID);
						if (attrItem != null) {
							String origin = szVal;
							attrItem.value = origin;
							if (bSetTime == true)
								attrItem.modifiedTime = System.currentTimeMillis();
						}
						nCount++;
						if (bEnabled) {
							if (fixedList != null && fixedList.containsKey(strID)) {
								dest.writeString(src.readString());
								break;
							}
							src.readString();
							dest.writeString(szVal);
						}
						break;
					}
					if (bEnabled) {
						dest.writeString(src.readString());
					}
					break; 
				}
				case 82: {

					String strID = src.readString();
					dest.writeString(strID);
					String strKeepValue = "";
					String strClearValue = "";
					if (nVersion >= 1004) {
						strKeepValue = src.readString();
						dest.writeString(strKeepValue);
						strClearValue = src.readString();
						dest.writeString(strClearValue);
					}

					Object objVal = oneValue.get(strField);
					if (objVal != null) {
						String szVal = objVal.toString();
						attrItem = attributes.getEntry(strID);
						if (attrItem != null && (OZ.isNullOrEmptyText(strKeepValue) || !szVal.equals(strKeepValue))) {
							if (!OZ.isNullOrEmptyText(strClearValue) && szVal.equals(strClearValue)) {
								attrItem.value = "";
								if (bSetTime == true)
									attrItem.modifiedTime = System.currentTimeMillis();
							} else {
								attrItem.value = szVal;
								if (bSetTime == true)
									attrItem.modifiedTime = System.currentTimeMillis();
							}
						}
						nCount++;
						if (bEnabled) {
							if (fixedList != null && fixedList.containsKey(strID)) {
								if (src.readBoolean()) {
									dest.writeBoolean(true);
									dest.writeString(src.readString());
									break;
								}
								dest.writeBoolean(false);
								break;
							}
							if (src.readBoolean()) {
								src.readString();
							}
							if (OZ.isNullOrEmptyText(szVal)) {
								dest.writeBoolean(true);
								dest.writeString(strClearValue);
								break;
							}
							// Only empty, keep or clear values are written as a string. Any other
							// value writes the flag false.
							if (!szVal.equals(strKeepValue) && !szVal.equals(strClearValue)) {
								dest.writeBoolean(false);
								break;
							}
							dest.writeBoolean(true);
							dest.writeString(szVal);
						}
						break;
					}
					if (bEnabled) {
						if (src.readBoolean()) {
							dest.writeBoolean(true);
							dest.writeString(src.readString());
							break;
						}
						dest.writeBoolean(false);
					}
					break; 
				}
				case 87: {

					String strID = src.readString();
					dest.writeString(strID);
					String strItems = src.readString();
					dest.writeString(strItems);

					Object objVal = oneValue.get(strField);
					if (objVal != null) {
						String szVal = objVal.toString();
						attrItem = attributes.getEntry(strID);
						if (attrItem != null) {
							// Unlike case 55, the index is converted to text before it is stored.
							attrItem.value = OZ.toText((Object) ChoiceShape.indexOfItems(strItems, szVal, false));
							if (bSetTime == true)
								attrItem.modifiedTime = System.currentTimeMillis();
						}
						nCount++;
						if (bEnabled) {
							if (fixedList != null && fixedList.containsKey(strID)) {
								dest.writeString(src.readString());
								break;
							}
							src.readString();
							dest.writeString(szVal);
						}
						break;
					}
					if (bEnabled) {
						dest.writeString(src.readString());
					}
					break; 
				}
				// Unknown types write nothing beyond the common header and read nothing further. A
				// record of an unknown type that has extra fields would therefore desynchronize
				// the rest of the stream.
				default:
					break;
			}
		}
		// The output is flushed only when some value matched. On false, the caller cannot rely on
		// outApData being complete.
		if (nCount > 0) {
			dest.flush();
			return true;
		}
		return false;
	}
	
	private static byte[] _ReadBytes(CJDataInputStream input, int nSize) throws IOException {
		// Reads in chunks of at most 8192 bytes, so a large declared size does not allocate
		// everything up front. If the stream ends early, the shorter array is returned instead of
		// an error, and callers must not assume its length equals nSize.
		int nChunk = Math.min(nSize, 8192);
		ByteArrayOutputStream out = new ByteArrayOutputStream(nChunk);
		byte[] chunk = new byte[nChunk];
		int nRemain = nSize;
		while (nRemain > 0) {
			int nRead = input.read(chunk, 0, Math.min(nRemain, nChunk));
			if (nRead < 0)
				break;
			out.write(chunk, 0, nRead);
			nRemain -= nRead;
		}
		return out.toByteArray();
	}

	public static boolean SetInputValueFromOZDObject(Object objValue, int nPage, Hashtable oneValue) throws IOException {
		// 10000000 is passed as the fixed final argument.
		return SetInputValueFromOZDObjectAt(objValue, nPage, oneValue, 10000000);
	}
}
