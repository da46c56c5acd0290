package oz.api;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;
import java.awt.FontFormatException;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

import app.ozd.ArchiveFormat;
import app.archive.zip.ReportLoader;
import app.core.ByteWriter;
import app.core.OZ;
import app.core.OZByteArray;
import app.core.ObjectList;
import oz.util.StringSplitter;
import oz.cache.shared.OzpArchive;
import oz.base.form.FormNode;
import oz.base.form.FormParser;
import oz.client.FontLoader;
import oz.client.cache2.RepositoryAgent;
import game.client.util.AttributeTable;
import oz.viewer.error.ReportableException;
import oz.viewer.report.ViewerState;

/**
 * OZ Report API
 */
public class OZReportAPI {

	/**
	 * Read the last input values of report contained in an OZD object.
	 * Results are stored as a series of key-value pairs in the Hashtable.  
	 * Return true if the input values have been read correctly, and false if not.
	 */
	public static boolean GetInputValueFromOZDObject(Object ozdObj, int nReportNumber, Hashtable ozInputHash) throws IOException {
		return GetInputValueFromOZDObject(ozdObj, nReportNumber, ozInputHash, null);
	}

	/**
	 * Read the last input values of report contained in an OZD object.
	 * Results are stored as a series of key-value pairs in the Hashtable.  
	 * Return true if the input values have been read correctly, and false if not.
	 * You can specify SystemOption info as key-value pairs in the Hashtable.
	 */
	public static boolean GetInputValueFromOZDObject(Object ozdObj, int nReportNumber, Hashtable ozInputHash, Hashtable hashSysOpts) throws IOException {
		if (ozdObj == null) return false;
		if (!(ozdObj instanceof ArchiveFormat))
			return false;

		ArchiveFormat ozD = (ArchiveFormat)ozdObj;
		boolean isOneSuccess = false;
		try {
			if (ozD.getNames().size() == 0)
				return false;
	
			String strReportID;
			// An out-of-range report number silently falls back to the first report instead of
			// failing. A negative number is not guarded.
			if (nReportNumber < ozD.getNames().size())
				strReportID = ozD.getNames().get(nReportNumber);
			else
				strReportID = ozD.getNames().get(0);

			OzpArchive ozp = ozD.getArchive();

			// s_GetSubCount returns the number of extra sub-reports and a ';'-separated list of
			// their suffixes. Index 0 is the main report with no suffix.
			String[] descr_subR = s_GetSubCount(ozp, strReportID);
			int nSubCount = 1 + OZ.parseIntLenient(descr_subR[0]);
			String[] arrSet = StringSplitter.split(";", descr_subR[1]);
			for (int nSub = 0; nSub < nSubCount; nSub++) {
				String strSub;
				// Sub-report n uses "_" plus the (n-1)th listed name; when the list is shorter
				// than the count, it falls back to "_n". For example, a count of 2 with the list
				// "a" gives the suffixes "", "_a" and "_2".
				if (nSub > 0 && nSub - 1 < arrSet.length)
					strSub = "_" + arrSet[nSub - 1];
				else if (nSub == 0)
					strSub = "";
				else
					strSub = "_" + nSub;

				byte[] inputValBytes = ozp.getEntryBytes(strReportID, "report.input" + strSub);
				byte[] inputDefBytes = ozp.getEntryBytes(strReportID, "report.input2" + strSub);
				// Sub-reports without both the value and definition entries are skipped rather
				// than treated as failures.
				if (inputValBytes == null || inputValBytes.length <= 0 || inputDefBytes == null || inputDefBytes.length <= 0)
					continue;

				final ObjectList hists = new ObjectList(ViewerState.class);
				
				byte[] histInfoBytes = ozp.getEntryBytes(strReportID, "report.history" + strSub);
				boolean hasHistoryInfo = false;
				if (histInfoBytes != null && histInfoBytes.length > 0)
						hasHistoryInfo = ReportLoader.parseHistory(histInfoBytes, histInfoBytes.length, hists, 0, 0);

				CJDataInputStream inputDefIS = new CJDataInputStream(new ByteArrayInputStream(inputValBytes, 0, inputValBytes.length));
				final AttributeTable attrInputs = new AttributeTable();

				int nHistCount = hists.size();
				// History deltas are replayed only when there is more than one revision; a single
				// revision is read as plain base values.
				if (hasHistoryInfo && nHistCount > 1) {
					byte[] dataBytes_IH1 = ozp.getEntryBytes(strReportID, "report1.input" + strSub);
					attrInputs.readEntriesWithUndo(inputDefIS, new CJDataInputStream(new ByteArrayInputStream(dataBytes_IH1, 0, dataBytes_IH1.length)), null, null);
					for (int i = 1; i < nHistCount; i++) {
						byte[] inputVerBytes_IH = ozp.getEntryBytes(strReportID, "report" + (i + 1) + ".input" + strSub);
						attrInputs.readEntriesInto(new CJDataInputStream(new ByteArrayInputStream(inputVerBytes_IH, 0, inputVerBytes_IH.length)), null, i);
					}
				} else {
					attrInputs.readEntries(inputDefIS, false);
				}

				// A success in any one sub-report makes the whole call return true; a
				// ReportableException ends the loop and keeps the result gathered so far.
				if (_GetInputValue(attrInputs, inputDefBytes, ozInputHash, hashSysOpts))
					isOneSuccess = true;
			}
		} catch (ReportableException ozE) {}
		return isOneSuccess;
	}

	private static ViewerState MakeHistoryInfo(ObjectList hists, Hashtable ozInputHash, long nCurrTime) {
		ViewerState hist = new ViewerState();

		if (ozInputHash.containsKey("ozsystem.user_id")) {
			Object val = ozInputHash.get("ozsystem.user_id");
			if (val instanceof String) {
				hist.userId = (String)val;
			}
		}
		if (ozInputHash.containsKey("ozsystem.user_name")) {
			Object val = ozInputHash.get("ozsystem.user_name");
			if (val instanceof String) {
				hist.userName = (String)val;
			}
		}
		if (ozInputHash.containsKey("ozsystem.location_address")) {
			Object val = ozInputHash.get("ozsystem.location_address");
			if (val instanceof String) {
				hist.address = (String)val;
			}
		}
		if (ozInputHash.containsKey("ozsystem.location_latitude")) {
			Object val = ozInputHash.get("ozsystem.location_latitude");
			if (val instanceof Number) {
				hist.latitude = ((Number)val).doubleValue();
			}
		}
		if (ozInputHash.containsKey("ozsystem.location_longitude")) {
			Object val = ozInputHash.get("ozsystem.location_longitude");
			if (val instanceof Number) {
				hist.longitude = ((Number)val).doubleValue();
			}
		}

		if (ozInputHash.containsKey("ozsystem.other_screen_info")) {
			Object val = ozInputHash.get("ozsystem.other_screen_info");
			if (val instanceof String) {
				try {
					String strScreenInfo = (String)val;
					if (!OZ.isNullOrEmptyText(strScreenInfo)) {
						// Only a parsed node of type 2 is kept; parse errors are swallowed and
						// leave the field unset.
						FormNode node = new FormParser(strScreenInfo).parse();
						if (node.getType() == 2)
							hist.otherScreenInfo = node;
					}
				} catch (Throwable thr) {}
			}
		}

		// The milestone continues from the last revision and is incremented unless
		// "ozd.revision_increment_milestone" is "false", ignoring case and surrounding spaces. An
		// explicit numeric "ozd.revision_milestone" overrides both. The first revision always gets
		// milestone 1.
		if (hists.size() > 0) {
			hist.milestone = ((ViewerState)hists.get(hists.size() - 1)).milestone;

			boolean doesIncMilestone = true;
			if (ozInputHash.containsKey("ozd.revision_increment_milestone")) {
				Object val = ozInputHash.get("ozd.revision_increment_milestone");
				String strVal = (val != null ? val.toString().trim() : "");
				if (strVal.compareToIgnoreCase("false") == 0)
					doesIncMilestone = false;
			}

			if (doesIncMilestone) {
				hist.milestone++;
			}

			if (ozInputHash.containsKey("ozd.revision_milestone")) {
				Object val = ozInputHash.get("ozd.revision_milestone");
				if (val instanceof java.lang.Number) {
					hist.milestone = ((Number)val).intValue();
				}
			}
		}
		else hist.milestone = 1;

		hist.time = nCurrTime;
		hist.saveTime = hist.time;

		// Every String value whose key does not start with "ozsystem." or "ozd." is recorded as a
		// parameter. Values of other types are dropped, and a key that is not a String would throw
		// on the cast.
		Enumeration<?> enumKeys = ozInputHash.keys();
		while (enumKeys.hasMoreElements()) {
			String strKey = (String)enumKeys.nextElement();
			if (strKey.startsWith("ozsystem.") || strKey.startsWith("ozd."))
				continue;

			Object val = ozInputHash.get(strKey);
			if (val instanceof String) {
				hist.params.put(strKey, (String)val);
			}
		}

		// The hidden flag is inherited from the previous revision.
		if (hists.size() > 0) {
			hist.hidden = ((ViewerState)hists.get(hists.size() - 1)).hidden;
		} else {
			hist.hidden = false;
		}

		return hist;
	}

	/**
	 * Given an OZD object, set the last input values of report and save as history revision of Report.  
	 * Input values are specified as a series of key-value pairs in the Hashtable.
	 * Return true if values have been set correctly, and false if not.
	 * You can specify SystemOption info as key-value pairs in the Hashtable too.
	 */
	public static boolean SetInputValueFromOZDObjectWithHistoryRevision(Object ozdObj, int nReportNumber, Hashtable ozInputHash, Hashtable hashSysOpts) throws IOException {
		if (ozdObj == null) return false;
		if (!(ozdObj instanceof ArchiveFormat))
			return false;

		ArchiveFormat ozD = (ArchiveFormat)ozdObj;
		try {
			if (ozD.getNames().size() == 0)
				return false;
	
			String strReportID;
			if (nReportNumber < ozD.getNames().size())
				strReportID = ozD.getNames().get(nReportNumber);
			else
				strReportID = ozD.getNames().get(0);
			OzpArchive ozp = ozD.getArchive();

			String[] descr_subR = s_GetSubCount(ozp, strReportID);
			int nSubCount = 1 + OZ.parseIntLenient(descr_subR[0]);
			String[] arrSet = StringSplitter.split(";", descr_subR[1]);
			boolean isAnySuccess = false;

			// One timestamp is shared by every sub-report, so all revisions added in this call
			// carry the same time.
			long nCurrTime = System.currentTimeMillis();
			for (int nSub = 0; nSub < nSubCount; nSub++) {
				String strSub;
				if (nSub > 0 && nSub - 1 < arrSet.length)
					strSub = "_" + arrSet[nSub - 1];
				else if (nSub == 0)
					strSub = "";
				else
					strSub = "_" + nSub;

				byte[] inputValBytes = ozp.getEntryBytes(strReportID, "report.input" + strSub);
				byte[] inputDefBytes = ozp.getEntryBytes(strReportID, "report.input2" + strSub);
				if (inputValBytes == null || inputValBytes.length <= 0 || inputDefBytes == null || inputDefBytes.length <= 0)
					continue;

				final ObjectList hists = new ObjectList(ViewerState.class);

				byte[] histInfoBytes = ozp.getEntryBytes(strReportID, "report.history" + strSub);
				boolean hasHistoryInfo = false;
				if (histInfoBytes != null && histInfoBytes.length > 0)
						hasHistoryInfo = ReportLoader.parseHistory(histInfoBytes, histInfoBytes.length, hists, 0, 0);

				CJDataInputStream inputDefIS = new CJDataInputStream(new ByteArrayInputStream(inputValBytes, 0, inputValBytes.length));
				final AttributeTable attrInputs = new AttributeTable();

				byte[] inputVerBytes = null;
				int nHistCount = hists.size();

				// Three storage layouts are handled. With a parsed history, each revision has its
				// own "reportN.input" delta applied on top of the base. With history entries but
				// no parsed history info, a single "report.input_ver" delta is used. Otherwise
				// only the base values are read.
				if (hasHistoryInfo && nHistCount > 0) {
					byte[] dataBytes_IH1 = ozp.getEntryBytes(strReportID, "report1.input" + strSub);
					attrInputs.readEntriesWithUndo(inputDefIS, new CJDataInputStream(new ByteArrayInputStream(dataBytes_IH1, 0, dataBytes_IH1.length)), null, null);
					for (int i = 1; i < nHistCount; i++) {
						byte[] inputVerBytes_IH = ozp.getEntryBytes(strReportID, "report" + (i + 1) + ".input" + strSub);
						attrInputs.readEntriesInto(new CJDataInputStream(new ByteArrayInputStream(inputVerBytes_IH, 0, inputVerBytes_IH.length)), null, i);
					}
				} else if (nHistCount > 1) {
					inputVerBytes = ozp.getEntryBytes(strReportID, "report.input_ver" + strSub);
					attrInputs.readDelta(inputDefIS, new CJDataInputStream(new ByteArrayInputStream(inputVerBytes, 0, inputVerBytes.length)));
				} else {
					attrInputs.readEntries(inputDefIS, false);
				}

				// Snapshot of the values before this call's changes; the new revision is written
				// as the difference from it. With no history there is nothing to diff against, so
				// it stays empty.
				final AttributeTable attrInputsOld = new AttributeTable();
				if (nHistCount > 0)
					attrInputsOld.copyFrom(attrInputs);
				ByteArrayOutputStream inputDefBaos = new ByteArrayOutputStream();
				// Called before _SetInputValue, once per sub-report in the loop.
				_Setting_Userdefine_Param(ozp, strReportID);
				boolean isSuccess = _SetInputValue(attrInputs, null, inputDefBytes, inputDefBaos, ozInputHash, true);

				boolean isForceRev = false;
				// Forcing a revision writes a new history entry even when _SetInputValue reports
				// no change. hashSysOpts is dereferenced unconditionally here.
				if (hashSysOpts.containsKey("ozd.force_add_revision")) {
					Object val = hashSysOpts.get("ozd.force_add_revision");
					isForceRev = (val != null && val.toString().equalsIgnoreCase("true") ? true : false);
				}

				if (isSuccess || isForceRev) {
					ByteArrayOutputStream inputBaos = new ByteArrayOutputStream();
					CJDataOutputStream inputOS = new CJDataOutputStream(inputBaos);
					// With a parsed history, the new revision goes to
					// "report{nHistCount+1}.input"; for example, with 3 existing revisions it
					// becomes "report4.input". The base "report.input" is left untouched.
					if (hasHistoryInfo && nHistCount > 0) {
						attrInputs.writeDeltaAgainst(inputOS, attrInputsOld);
						inputOS.flush();
						ozp.removeEntry(strReportID, "report" + (nHistCount + 1) + ".input" + strSub);
						ozp.putEntry(strReportID, "report" + (nHistCount + 1) + ".input" + strSub, new OZByteArray(inputBaos.toByteArray()));
					} else if (nHistCount > 0) {
						ByteArrayOutputStream verBaos = new ByteArrayOutputStream();
						CJDataOutputStream verOS = new CJDataOutputStream(verBaos);
						attrInputs.writeDiff(inputOS, verOS, attrInputsOld, nHistCount);
						inputOS.flush();
						verOS.flush();
						ozp.removeEntry(strReportID, "report.input" + strSub);
						ozp.putEntry(strReportID, "report.input" + strSub, new OZByteArray(inputBaos.toByteArray()));
						ozp.removeEntry(strReportID, "report.input_ver" + strSub);
						ozp.putEntry(strReportID, "report.input_ver" + strSub, new OZByteArray(verBaos.toByteArray()));
					} else {
						attrInputs.writeEntriesCompact(inputOS);
						inputOS.flush();
						ozp.removeEntry(strReportID, "report.input" + strSub);
						ozp.putEntry(strReportID, "report.input" + strSub, new OZByteArray(inputBaos.toByteArray()));
					}
					// The history entry is rewritten as the marker 1001, the hasHistoryInfo flag,
					// a count one larger than before, all old entries in order and then the new
					// one last. Readers rely on the count matching the entries that follow.
					if (nHistCount > 0) {
						ByteArrayOutputStream histBaos = new ByteArrayOutputStream();
						CJDataOutputStream histOS = new CJDataOutputStream(histBaos);
						histOS.writeInt(1001);
						histOS.writeBoolean(hasHistoryInfo);
						histOS.writeInt(hists.size() + 1);
						// Built from hashSysOpts, not ozInputHash, so user, location and milestone
						// options come from the system options.
						ViewerState hist = MakeHistoryInfo(hists, hashSysOpts, nCurrTime);
						for (int i5 = 0; i5 < hists.size(); i5++) {
							ViewerState h = (ViewerState)hists.get(i5);
							h.write(histOS);
						}
						{
							hist.write(histOS);
						}
						histOS.close();
						ozp.removeEntry(strReportID, "report.history" + strSub);
						ozp.putEntry(strReportID, "report.history" + strSub, new OZByteArray(histBaos.toByteArray()));
					}
					// The input definitions are replaced on every successful path, after the value
					// entries.
					ozp.removeEntry(strReportID, "report.input2" + strSub);
					ozp.putEntry(strReportID, "report.input2" + strSub, new OZByteArray(inputDefBaos.toByteArray()));
					isAnySuccess = true;
				}
			}

			if (!isAnySuccess)
				return false;

			return true;
		} catch (ReportableException ozE) {}
		return false;
	}

	/**
	 * Given an eForm data as InputStream, set the last input values of report.  
	 * Input values are specified as a series of key-value pairs in the Hashtable.
	 * If input values have been set correctly, eForm data with added input values is returned as a byte array, otherwise null is returned.
	 */
	public static byte[] SetInputValueFromEFormData(InputStream inputStream, int nReportNumber, Hashtable ozInputHash) throws IOException {
		if (inputStream == null) return null;

		boolean isAnySuccess = false;
		ByteArrayOutputStream eRSFEFDataBaos = new ByteArrayOutputStream();
		CJDataOutputStream eRSFEFDataBaosOS = new CJDataOutputStream(eRSFEFDataBaos);
		CJDataInputStream eRSFEFDataBaisIS = new CJDataInputStream(new BufferedInputStream(inputStream));
		
		// The stream is copied through field by field, so every value read here is written back in
		// the same order; only the report at nReportNumber has its input block rewritten, and
		// every other report passes through byte for byte.
		int nVersion = eRSFEFDataBaisIS.readInt();
		eRSFEFDataBaosOS.writeInt(nVersion);
		int nReportCount = eRSFEFDataBaisIS.readInt();
		eRSFEFDataBaosOS.writeInt(nReportCount);
		for (int n = 0; n < nReportCount; n++) {
			byte[] orgPswd = null;
			byte[] ozrBytes = null, inputDefBytes = null, histInfoBytes = null;

			String strFileName2 = eRSFEFDataBaisIS.readUTF();
			eRSFEFDataBaosOS.writeUTF(strFileName2);
			boolean isFound = eRSFEFDataBaisIS.readBoolean();
			eRSFEFDataBaosOS.writeBoolean(isFound);
			int nLen = eRSFEFDataBaisIS.readInt();
			eRSFEFDataBaosOS.writeInt(nLen);

			if (nLen > 0) {
				byte[] remainBuff = readLengthBytes(eRSFEFDataBaisIS, nLen);
				eRSFEFDataBaosOS.write(remainBuff, 0, nLen);
			}
	
			nLen = eRSFEFDataBaisIS.readInt();
			eRSFEFDataBaosOS.writeInt(nLen);
			if (nLen > 0) {
				orgPswd = readLengthBytes(eRSFEFDataBaisIS, nLen);
				eRSFEFDataBaosOS.write(orgPswd, 0, nLen);
			}
	
			// The input block is read but not echoed yet, because it may be replaced below; its
			// length is written only after processing, at the matching position in the output.
			nLen = eRSFEFDataBaisIS.readInt();
			if (nLen > 0) {
				ozrBytes = readLengthBytes(eRSFEFDataBaisIS, nLen);
			}

			// Format version gates the optional tail: 1002 and later add a history block, and 1003
			// and later add an input definition block. The same gates are applied on output so the
			// copy keeps the layout the version number promises.
			if (nVersion >= 1002) {
				nLen = eRSFEFDataBaisIS.readInt();
				if (nLen > 0) { 
					histInfoBytes = readLengthBytes(eRSFEFDataBaisIS, nLen);
				}

				if (nVersion >= 1003) {
					nLen = eRSFEFDataBaisIS.readInt();
					if (nLen > 0) {
						inputDefBytes = readLengthBytes(eRSFEFDataBaisIS, nLen);
					}
				}
			}
			// process ozrBytes
			if (n == nReportNumber && ozrBytes != null && ozrBytes.length > 0 && inputDefBytes != null && inputDefBytes.length > 0) {
				ByteArrayOutputStream inputDefBaos = new ByteArrayOutputStream();
				CJDataInputStream inputDefIS = new CJDataInputStream(new ByteArrayInputStream(ozrBytes, 0, ozrBytes.length));
				final AttributeTable attrInputs = new AttributeTable();
				attrInputs.readEntries(inputDefIS, false);

				if (_SetInputValue(attrInputs, null, inputDefBytes, inputDefBaos, ozInputHash, false)) {
		
					isAnySuccess = true;
		
					ByteArrayOutputStream inputBaos = new ByteArrayOutputStream();
					CJDataOutputStream inputOS = new CJDataOutputStream(inputBaos);
					attrInputs.writeEntriesCompact(inputOS);
					inputOS.flush();
					ozrBytes = inputBaos.toByteArray();
					inputDefBytes = inputDefBaos.toByteArray();
				}
			}
	
			if (ozrBytes != null) {
				eRSFEFDataBaosOS.writeInt(ozrBytes.length);
				eRSFEFDataBaosOS.write(ozrBytes, 0, ozrBytes.length);
			} else {
				eRSFEFDataBaosOS.writeInt(0);
			}
			if (nVersion >= 1002) {
				if (histInfoBytes != null) {
					eRSFEFDataBaosOS.writeInt(histInfoBytes.length);
					eRSFEFDataBaosOS.write(histInfoBytes, 0, histInfoBytes.length);
				} else {
					eRSFEFDataBaosOS.writeInt(0);
				}
				if (nVersion >= 1003) {
					if (inputDefBytes != null) {
						eRSFEFDataBaosOS.writeInt(inputDefBytes.length);
						eRSFEFDataBaosOS.write(inputDefBytes, 0, inputDefBytes.length);
					} else {
						eRSFEFDataBaosOS.writeInt(0);
					}
				}
			}
		}
		// Returns null rather than an unchanged copy when no report was updated, including when
		// nReportNumber is out of range.
		if (!isAnySuccess)
			return null;
		eRSFEFDataBaosOS.flush();
		return eRSFEFDataBaos.toByteArray();
	}

	/**
	 * Reads exactly nLen bytes in chunks of at most 8192, looping because a single read may return
	 * fewer bytes. The initial buffer size is capped so a large declared length does not allocate
	 * up front. A stream that ends early raises EOFException instead of returning a short array.
	 */
	private static byte[] readLengthBytes(CJDataInputStream is, int nLen) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(Math.min(nLen, 8192));
		byte[] buf = new byte[8192];
		int nRemain = nLen;
		while (nRemain > 0) {
			int nRead = is.read(buf, 0, Math.min(buf.length, nRemain));
			if (nRead < 0)
				throw new EOFException();
			baos.write(buf, 0, nRead);
			nRemain -= nRead;
		}
		return baos.toByteArray();
	}

	/**
	 * Given an OZD object, return an OZD as byte array using its own password, or the default one if it has none.
	 */
	public static byte[] SaveOZDFromOZDObject(Object ozdObj) throws IOException {
		if (ozdObj == null) return null;
		if (!(ozdObj instanceof ArchiveFormat))
			return null;

		ArchiveFormat ozD = (ArchiveFormat)ozdObj;

		boolean isSuccess = false;
		try {
			OzpArchive ozp = ozD.getArchive();
			final String strPassword = ozp.getPassword();

			String pwd = strPassword;
			// An empty or null archive password is replaced by a fixed default, so the output is
			// always saved with some password.
			if (OZ.isNullOrEmptyText(pwd))
				pwd = "<DEFAULT_PASSWORD>";

			OZByteArray contents = new OZByteArray();
			ozp.saveTo((ByteWriter) contents, pwd);

			return contents.toArray();		
		} catch (ReportableException ozE) {}
		return null;
	}

	/**
	 * Given an OZD object, return an OZD as byte array using specified password.
	 */
	public static byte[] SaveOZDFromOZDObjectWithNewPassword(Object ozdObj, String strPassword) throws IOException {
		if (ozdObj == null) return null;
		if (!(ozdObj instanceof ArchiveFormat))
			return null;

		ArchiveFormat ozD = (ArchiveFormat)ozdObj;

		boolean isSuccess = false;
		try {
			OzpArchive ozp = ozD.getArchive();

			String pwd = strPassword;
			if (OZ.isNullOrEmptyText(pwd))
				pwd = "<DEFAULT_PASSWORD>";

			OZByteArray contents = new OZByteArray();
			ozp.saveTo((ByteWriter) contents, pwd);

			return contents.toArray();		
		} catch (ReportableException ozE) {}
		return null;
	}

	/**
	 * Given an OZR in byte array, return a Hashtable having information about the input interface.
	 */
	public static Hashtable GetOZRInterfaceMap(byte[] binary) throws IOException {
		Hashtable ozInputMap = new Hashtable();

		OZOZRInterfaceLoader ozLoader = new OZOZRInterfaceLoader(ozInputMap, true, false, false, false);
		ozLoader.getReport(binary, binary.length);

		return ozInputMap;
	}

	/**
	 * Given an OZR in byte array, return a Hashtable having information about the input interface.
	 */
	public static Hashtable GetOZRInterfaceMap(byte[] binary, boolean isSendableOnly) throws IOException {
		Hashtable ozInputMap = new Hashtable();

		OZOZRInterfaceLoader ozLoader = new OZOZRInterfaceLoader(ozInputMap, isSendableOnly, false, false, false);
		ozLoader.getReport(binary, binary.length);

		return ozInputMap;
	}

	/**
	 * Given an OZR in byte array, return a Hashtable having information about the input interface.
	 */
	public static Hashtable GetOZRInterfaceMap(byte[] binary, Hashtable optionHash) throws IOException {
		// Default option
		boolean isSendableOnly = true;
		boolean isWithParticipants = false;
		boolean isWithData = false;
		boolean isWithTag = false;
		// Check specified options first.
		if (optionHash != null) {
			if (optionHash.containsKey("sendable_only")) {
				Object sendableOnly = optionHash.get("sendable_only");
				if (sendableOnly != null && sendableOnly.toString().equalsIgnoreCase("false"))
					isSendableOnly = false;
			}
			if (optionHash.containsKey("include_participants")) {
				Object withParticipants = optionHash.get("include_participants");
				if (withParticipants != null && withParticipants.toString().equalsIgnoreCase("true"))
					isWithParticipants = true;
			}
			if (optionHash.containsKey("include_data")) {
				Object withData = optionHash.get("include_data");
				if (withData != null && withData.toString().equalsIgnoreCase("true"))
					isWithData = true;
			}
			if (optionHash.containsKey("include_tag")) {
				Object withTag = optionHash.get("include_tag");
				if (withTag != null && withTag.toString().equalsIgnoreCase("true"))
					isWithTag = true;
			}
		}

		Hashtable ozInputMap = new Hashtable();
		OZOZRInterfaceLoader ozLoader = new OZOZRInterfaceLoader(ozInputMap, isSendableOnly, isWithParticipants, isWithData, isWithTag);
		ozLoader.getReport(binary, binary.length);

		return ozInputMap;
	}

	/**
	 * Given a binary data as byte array, return a URL to read that data.
	 */
	public static String MakeOZBinaryURL(byte[] binary) {
		// Initialize the storage for this thread if not yet done.
		if (RepositoryAgent.threadCache.get() == null) {
			RepositoryAgent.threadCache.set(new Hashtable());
			RepositoryAgent.threadStreams.set(new Integer(1));
		}
		String strTimeStamp = OZ.toStringOf(Long.valueOf(System.currentTimeMillis()));
		// Set the URL parameters.
		String strParams = strTimeStamp + "_" + String.valueOf(RepositoryAgent.threadStreams.get());
		// The URL has the form "@<time>_<seq>;<length>"; for example, "@1700000000000_1;512". The
		// key in the cache is the part between "@" and ";".
		String strOZBynrayURL = "@" + strParams + ";" + binary.length;

		// Put the byte contents with the parameters of the URL
		((Hashtable)RepositoryAgent.threadCache.get()).put(strTimeStamp + "_" + String.valueOf(RepositoryAgent.threadStreams.get()), binary);
		// Increment this thread sequence number.
		RepositoryAgent.threadStreams.set(new Integer(((Integer)RepositoryAgent.threadStreams.get()).intValue() + 1));

		return strOZBynrayURL;
	}

	/**
	 * Clear the binary data as OZBinaryURL that was given by MakeOZBinaryURL. 
	 * It is ignored if the corresponding URL does not exist, or if the given OZBinaryURL is invalid.
	 */
	public static void ClearOZBinaryURL(String strOZBynrayURL) {
		// Is this an OZBinaryURL?
		if (OZ.safeSubstring(strOZBynrayURL, 0, 1).toLowerCase().equals("@")) {
			// Parse the URL parameters.
			int nPos1 = strOZBynrayURL.indexOf(';');
			if (nPos1 > 0) {
				// The key is taken from the character after "@" up to the first ';'. The length
				// field must parse to a positive number or nothing is removed.
				String strParam = OZ.safeSubstring(strOZBynrayURL, 1, nPos1 - 1);
				int nPos2 = strOZBynrayURL.indexOf(';', nPos1 + 1);
				int nLen = (nPos2 < 0 ? OZ.parseIntLenient(OZ.right(strOZBynrayURL, strOZBynrayURL.length() - nPos1 - 1)) : OZ.parseIntLenient(OZ.safeSubstring(strOZBynrayURL, nPos1 + 1, nPos2 - nPos1 - 1)));
				if (strParam.length() > 0 && nLen > 0 && RepositoryAgent.threadCache.get() != null && ((Hashtable)RepositoryAgent.threadCache.get()).containsKey(strParam)) {
					((Hashtable)RepositoryAgent.threadCache.get()).remove(strParam);
				}
			}
		}
	}

	/**
	 * Clear all OZBinaryURL that were given by MakeOZBinaryURL.
	 */
	public static void ClearAllOZBinaryURL() {
		// Drops both thread locals, so the next MakeOZBinaryURL restarts the sequence at 1.
		RepositoryAgent.threadCache.remove();
		RepositoryAgent.threadStreams.remove();
	}

	/**
	 * Given an OZR in byte array, apply the given text mapping to it and return the changed OZR.
	 * Return null if the mapping is shorter than 3 characters.
	 */
	public static byte[] ChangeOZRTextMapping(byte[] binary, String strMapping) throws IOException, ParserConfigurationException, TransformerException, SAXException {
		// A mapping under three characters is treated as carrying no changes.
		if (strMapping.length() < 3)
			return null;

		OZOZRTextMappingChange changer = new OZOZRTextMappingChange();
		return changer.changeOZR(binary, binary.length, strMapping);
	}

	/**
	 * Given an OZR in byte array, apply the text mapping made from the old and new binaries to it and return the changed OZR.
	 * Return null if the resulting mapping is shorter than 3 characters.
	 */
	public static byte[] ChangeOZRTextMapping(byte[] binary, byte[] oldBinary, byte[] newBinary) throws IOException, ParserConfigurationException, TransformerException, SAXException {
		OZOZRTextMappingChange changer = new OZOZRTextMappingChange();
		String strMapping = changer.makeChangeJSON(oldBinary, newBinary);
		if (strMapping.length() < 3)
			return null;

		return changer.changeOZR(binary, binary.length, strMapping);
	}

	/**
	 * Load the given font data dynamically.
	 */
	public static boolean LoadFont(byte[] binary, String[] strFaceNames) throws FontFormatException, IOException, NoSuchMethodException {
		return FontLoader.registerFontData(null, binary, strFaceNames, true);
	}
 
	/**
	 * Load the given font data dynamically.
	 */
	public static boolean LoadFontEx(File tempSlot, byte[] binary, String[] strFaceNames) throws FontFormatException, IOException, NoSuchMethodException {
		return FontLoader.registerFontData(tempSlot, binary, strFaceNames, true);
	}
 
	/**
	 * Load the given font data dynamically.
	 */
	public static boolean LoadFontEx(File tempSlot, byte[] binary, String[] strFaceNames, boolean canDispose) throws FontFormatException, IOException, NoSuchMethodException {
		return FontLoader.registerFontData(tempSlot, binary, strFaceNames, canDispose);
	}
 
}
