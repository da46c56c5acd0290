package oz.api;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import app.ozd.ArchiveFormat;
import app.archive.zip.ReportLoader;
import app.core.OZ;
import app.core.OZByteArray;
import app.core.ObjectList;
import app.core.StringMap;
import game.client.util.AttributeTable;
import game.client.util.CJOZAttributeList;
import game.client.util.UserProfile;
import oz.util.StringSplitter;
import oz.cache.shared.OzpArchive;
import oz.core.json.AttrValue;
import oz.core.json.AttributeMap;
import oz.core.json.AttributeValue;
import oz.core.json.NodeList2;
import oz.viewer.error.ReportableException;
import oz.viewer.report.ViewerState;

public class OZReportAPI
{


	
	/**
	 * Rewrites each report and sub-report of the selected document into history form: a one-entry
	 * history record plus a delta input entry. Returns true only when at least one report was
	 * rewritten; a report lacking either input entry is skipped.
	 */
	public static boolean ChangeToHistoryOZD(Object objReport, int nPage) throws IOException
	{
		String ozdName;
		int t;
		
		if(objReport == null)
			return false;
		
		if(!(objReport instanceof ArchiveFormat))
			return false;
		
		ArchiveFormat af = (ArchiveFormat)objReport;
		
		try
		{
			if (af.getDocumentList().getCount() == 0) return false;
	
			// A page index past the document count falls back to the first document instead of
			// failing.
			if (nPage < af.getDocumentList().getCount()) {
				ozdName = af.getDocumentList().getName(nPage);
			} else {
				ozdName = af.getDocumentList().getName(0);
			}
	
			OzpArchive c_archive = af.getArchive();
	
			
			String[] s_subCount = s_GetSubCount(c_archive, ozdName);
			// The count from s_GetSubCount excludes the main report, so one is added for it.
			int cnt = 1 + OZ.parseIntLenient(s_subCount[0]);
			String s_add = s_subCount[1];
			String[] s_arr_add = StringSplitter.split(";", s_add);
	
			String s_Add;
			boolean b_IsChanged = false;
	
			for (t = 0; t < cnt; t++) {
				// Sub-report suffix rule: index 0 is the main report with no suffix, index t uses
				// the (t-1)th name from the ';' list, and falls back to the number t when the list
				// is shorter. Example: list "a;b", cnt 4 gives "", "_a", "_b", "_3".
				if ((t > 0) && (t - 1 < s_arr_add.length)) {
					s_Add = "_" + s_arr_add[t - 1];
				} else if (t == 0) {
					s_Add = "";
				} else {
					s_Add = "_" + t;
				}
	
				byte[] b_input = c_archive.getEntryBytes(ozdName, "report.input" + s_Add);
				byte[] b_input2 = c_archive.getEntryBytes(ozdName, "report.input2" + s_Add);
		
				if ((b_input == null) || (b_input.length == 0) || (b_input2 == null) || (b_input2.length == 0)) continue;
	
				ObjectList ovHistory = new ObjectList(ViewerState.class);
				
				byte[] b_history = c_archive.getEntryBytes(ozdName, "report.history" + s_Add);
				boolean b_IsChangedHistory = false;
	
				if ((b_history != null) && (b_history.length > 0)) {
					b_IsChangedHistory = ReportLoader.parseHistory(b_history, b_history.length, ovHistory, 0, 0);
				}
		
				CJDataInputStream cjdis = new CJDataInputStream(new ByteArrayInputStream(b_input, 0, b_input.length));
	
				AttributeTable oav = new AttributeTable();
		
				int nSize = ovHistory.size();
	
				// Skipping here keeps the conversion idempotent: a document already converted has
				// a changed history and is not rewritten again.
				if ((b_IsChangedHistory == true) || (nSize > 1)) continue;
	
				ViewerState ovs = (ViewerState)ovHistory.get(0);
	
				byte[] b_modi = c_archive.getEntryBytes(ozdName, "report.modi" + s_Add);
	
				if ((b_modi != null) && (b_modi.length > 0)) {
					// Each nonempty side entry marks its revision field as 1, so the rewritten
					// history records that this data already exists in the first revision.
					ovs.modiRevision = 1;
				}
	
				byte[] b_changeparamw = c_archive.getEntryBytes(ozdName, "report.changeparamw" + s_Add);
	
				if ((b_changeparamw != null) && (b_changeparamw.length > 0)) {
					ovs.changeParamRevision = 1;
				}
	
				byte[] b_odiparamw = c_archive.getEntryBytes(ozdName, "report.odiparamw" + s_Add);
	
				if ((b_odiparamw != null) && (b_odiparamw.length > 0)) {
					ovs.odiParamRevision = 1;
				}
	
				byte[] b_paramww = c_archive.getEntryBytes(ozdName, "report.paramww" + s_Add);
	
				if ((b_paramww != null) && (b_paramww.length > 0)) {
					ovs.paramRevision = 1;
				}
	
				byte[] b_cud = c_archive.getEntryBytes(ozdName, "report.cud" + s_Add);
	
				if ((b_cud != null) && (b_cud.length > 0)) {
					ovs.cudRevision = 1;
				}
	
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				CJDataOutputStream out = new CJDataOutputStream(baos);
	
				// Header written before the single state: the value 1001, a true flag and an entry
				// count of 1.
				out.writeInt(1001);
				out.writeBoolean(true);
				out.writeInt(1);
	
				ovs.write(out);
	
				out.close();
	
				// The old entry is removed before the new one is put, so the rewritten history
				// replaces it rather than sitting beside it.
				c_archive.removeEntry(ozdName, "report.history" + s_Add);
				c_archive.putEntry(ozdName, "report.history" + s_Add, new OZByteArray(baos.toByteArray()));
	
				// The input stream is read only after the history is written; it wraps b_input,
				// which the history step does not touch.
				oav.readEntries(cjdis, false);
	
				baos = new ByteArrayOutputStream();
				ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
	
				out = new CJDataOutputStream(baos);
				CJDataOutputStream out2 = new CJDataOutputStream(baos2);
	
				// Only the second stream of the delta is stored, as the first-revision input
				// "report1.input".
				oav.writeDelta(out, out2, null);
	
				out.close();
				out2.close();
	
				c_archive.removeEntry(ozdName, "report1.input" + s_Add);
				c_archive.putEntry(ozdName, "report1.input" + s_Add, new OZByteArray(baos2.toByteArray()));
	
				b_IsChanged = true;
			}
	
			return (boolean)b_IsChanged;
		}catch(ReportableException re)
		{
			return false;
		}
	}



	public static String MakeRevisionJSONFromOZDObject(Object objReport, int nPage) throws IOException
	{
		return MakeRevisionJSONFromOZDObject(objReport,nPage,null);
	}
	// 저장되어진 OZD Object 인스턴스로 부터 각각의 revision 에 해당하는 값을 JSON 으로 만들고 return 한다.
	public static String MakeRevisionJSONFromOZDObject(Object objReport, int nPage, Hashtable hashtableOptions) throws IOException
	{
		String ozdName;
		int m, t, z, y, cnt;
		
		if(objReport == null)
			return "";
		
		if(!(objReport instanceof ArchiveFormat))
			return "";
		
		ArchiveFormat af = (ArchiveFormat)objReport;
		
		
		try
		{
			if (af.getDocumentList().getCount() == 0) return "";
	
			
			boolean bIncludeInputValues = true;
			boolean bIsFlatJson = false;
	
			if(hashtableOptions != null)
			{
				if(hashtableOptions.containsKey("include_input_values"))
				{
					Object objResult = hashtableOptions.get("include_input_values");
					if(objResult != null && objResult.toString().equalsIgnoreCase("false"))
					{
						bIncludeInputValues = false;
					}
				}
				if(hashtableOptions.containsKey("flat_json"))
				{
					Object objResult = hashtableOptions.get("flat_json");
					if(objResult != null && objResult.toString().equalsIgnoreCase("true"))
					{
						bIsFlatJson = true;
					}
				}
			}
			
	
			if (nPage < af.getDocumentList().getCount()) {
				ozdName = af.getDocumentList().getName(nPage);
			} else {
				ozdName = af.getDocumentList().getName(0);
			}
	
			OzpArchive c_archive = af.getArchive();
	
			
			String[] s_subCount = s_GetSubCount(c_archive, ozdName);
			cnt = 1 + OZ.parseIntLenient(s_subCount[0]);
			String s_add = s_subCount[1];
			String[] s_arr_add = StringSplitter.split(";", s_add);
			ObjectList ovHistory;
	
			String s_Add;
			boolean b_IsChanged = false;
	
			StringMap hashListRevisionCount = new StringMap();
			StringMap hashListProfile = new StringMap();
	
			StringMap hashListInputs = null;
			StringMap hashListInputTimes = null;
			StringMap hashListInputCodes = null;
	
			if (bIncludeInputValues == true) {
				hashListInputs = new StringMap();
				hashListInputTimes = new StringMap();
				hashListInputCodes = new StringMap();
			}
	
			for (t = 0; t < cnt; t++) {
				if ((t > 0) && (t - 1 < s_arr_add.length)) {
					// Unlike the rewrite method, s_Add here holds the bare sub-report name because
					// it also serves as the map key; the main report's key is "".
					s_Add = s_arr_add[t - 1];
				} else if (t == 0) {
					s_Add = "";
				} else {
					s_Add = "" + t;
				}
	
				String s_prefix = "_" + s_Add;
				if (OZ.isNullOrEmptyText(s_Add)) {
					s_prefix = "";
				}
	
				ovHistory = new ObjectList(ViewerState.class);
				byte[] b_history = c_archive.getEntryBytes(ozdName, "report.history" + s_prefix);
				boolean b_IsChangedHistory = false;
	
				if ((b_history != null) && (b_history.length > 0)) {
					b_IsChangedHistory = ReportLoader.parseHistory(b_history, b_history.length, ovHistory, 0, 0);
				}
	
				int nSize = ovHistory.size();
	
				// Only histories already marked changed, as written by ChangeToHistoryOZD, are
				// reported.
				if ((b_IsChangedHistory == false) || (nSize <= 0)) continue;
		
				ObjectList ovProfile = new ObjectList(UserProfile.class);
				ObjectList ovInputs = null;
				ObjectList ovInputTimes = null;
				ObjectList ovInputCodes = null;
		
				if (bIncludeInputValues == true) {
					ovInputs = new ObjectList(CJOZAttributeList.class);
					ovInputTimes = new ObjectList(StringMap.class);
					ovInputCodes = new ObjectList(StringMap.class);
				}
	
				ViewerState vs_first = (ViewerState)ovHistory.get(0);
				UserProfile up = new UserProfile(vs_first);
				ovProfile.add(up);
		
				AttributeTable cat1 = null;
		
				byte[] b_input;
				byte[] b_input2 = null;
	
				if (bIncludeInputValues == true) {
					ovInputs.add(new CJOZAttributeList());
					ovInputTimes.add(new StringMap());
					ovInputCodes.add(new StringMap());
	
					// "report1.input" is read without a null check, so with input values enabled
					// it must exist for every changed report.
					b_input = c_archive.getEntryBytes(ozdName, "report1.input" + s_prefix);
					CJDataInputStream cjdis1 = new CJDataInputStream(new ByteArrayInputStream(b_input, 0, b_input.length));
	
					b_input = c_archive.getEntryBytes(ozdName, "report.input" + s_prefix);
					b_input2 = c_archive.getEntryBytes(ozdName, "report.input2" + s_prefix);
		
					if ((b_input != null) && (b_input.length > 0) && (b_input2 != null) && (b_input2.length > 0)) {
						CJDataInputStream cjdis2 = new CJDataInputStream(new ByteArrayInputStream(b_input, 0, b_input.length));
						cat1 = new AttributeTable();
	
						// The first revision is read from the base input together with the
						// revision-1 input; later revisions build on cat1.
						cat1.readEntriesWithUndo(cjdis2, cjdis1, vs_first, up);
					}
				}
		
				for (m = 1; m < nSize; m++) {
					ViewerState vs_s = (ViewerState)ovHistory.get(m);
					UserProfile up_s = new UserProfile(vs_s);
					ovProfile.add(up_s);
		
					if ((bIncludeInputValues == true) && (cat1 != null)) {
						// Revision m+1 is stored as "report<m+1>.input", so a history of n states
						// expects entries report2 through report<n>.
						b_input = c_archive.getEntryBytes(ozdName, "report" + (m + 1) + ".input" + s_prefix);
						CJDataInputStream cjdis3 = new CJDataInputStream(new ByteArrayInputStream(b_input, 0, b_input.length));
	
						ovInputs.add(new CJOZAttributeList());
						ovInputTimes.add(new StringMap());
						ovInputCodes.add(new StringMap());
	
						cat1.readEntriesInto(cjdis3, up_s, m);
					}
				}
	
				hashListRevisionCount.put(s_Add, nSize);
				hashListProfile.put(s_Add, ovProfile);
	
				if ((bIncludeInputValues == true) && (cat1 != null)) {
					b_IsChanged = true;
	
					// Runs once per report that has inputs; b_input2 is the main input2 bytes of
					// this report only.
					_Setting_Userdefine_Param(c_archive, ozdName);
		
					GetRevisionValues(b_input2, cat1, ovProfile, ovInputs, ovInputTimes, ovInputCodes, hashtableOptions);
		
					hashListInputs.put(s_Add, ovInputs);
					hashListInputTimes.put(s_Add, ovInputTimes);
					hashListInputCodes.put(s_Add, ovInputCodes);
				}
			}
	
			// Output is driven by the main report; sub-report data appears only when merged into a
			// matching main revision.
			if ((hashListRevisionCount.size() <= 0) || (!hashListRevisionCount.containsKey(""))) return "";
	
			int nRevisionCount = ((Integer)hashListRevisionCount.get("")).intValue();
	
			NodeList2 ja_json = new NodeList2();
	
			for (z = 0; z < nRevisionCount; z++) {
				UserProfile profile = (UserProfile)((ObjectList)hashListProfile.get("")).get(z);
	
				AttributeMap joe_member_info = new AttributeMap();
				joe_member_info.put("user_id", new AttributeValue(profile.title));
				joe_member_info.put("user_name", new AttributeValue(profile.author));
				joe_member_info.put("save_time", new AttrValue(Long.toString(profile.updatedTime)));
				joe_member_info.put("open_time", new AttrValue(Long.toString(profile.createdTime)));
				joe_member_info.put("revision", new AttrValue(Integer.toString(z + 1)));
				joe_member_info.put("milestone", new AttrValue(Integer.toString(profile.level)));
				joe_member_info.put("location_address", new AttributeValue(profile.summary));
				joe_member_info.put("location_latitude", new AttrValue(OZ.toStringOf(Double.valueOf(profile.offsetX))));
				joe_member_info.put("location_longitude", new AttrValue(OZ.toStringOf(Double.valueOf(profile.offsetY))));
	
				if(profile.parsedValue != null)
				{
					joe_member_info.put("otherscreen_info_json",new AttributeValue(profile.parsedValue.getText()));
				}
	
				if(profile.properties.size() > 0)
				{
					AttributeMap joe_screens = new AttributeMap();
					Set<String> s = profile.properties.keySet();
					Iterator<String> iter = s.iterator();
					
	
					while(iter.hasNext())
					{
						String key = iter.next();
						
						String attrValue = (String)profile.properties.get(key);
						
						AttributeValue att = new AttributeValue(attrValue);
						
						joe_screens.put(key, att);
					}
	
					joe_member_info.put("form_params", joe_screens);
				}
	
				AttributeMap joe_client_revision = new AttributeMap();
				joe_client_revision.put("info", joe_member_info);
	
				// b_IsChanged is true when any report had inputs, so hashListInputs for "" is
				// assumed to exist whenever it is set.
				if (b_IsChanged) {
					CJOZAttributeList att1 = (CJOZAttributeList)((ObjectList)hashListInputs.get("")).get(z);
		
					StringMap attt = (StringMap)((ObjectList)hashListInputTimes.get("")).get(z);
					StringMap attc = (StringMap)((ObjectList)hashListInputCodes.get("")).get(z);
	
					// merge the inputs of the sub reports saved at the same time into this revision
					for (m = 1; m < cnt; m++) {
						if ((m > 0) && (m - 1 < s_arr_add.length)) {
							s_Add = s_arr_add[m - 1];
						} else if (m == 0) {
							s_Add = "";
						} else {
							s_Add = "" + m;
						}
	
						if (hashListRevisionCount.containsKey(s_Add) == false) continue;
						ObjectList ov_ups = (ObjectList)hashListProfile.get(s_Add);
	
						for (y = 0; y < ov_ups.size(); y++) {
							UserProfile up_s = (UserProfile)ov_ups.get(y);
							if (up_s.updatedTime != profile.updatedTime) continue;
							CJOZAttributeList att2 = (CJOZAttributeList)((ObjectList)hashListInputs.get(s_Add)).get(y);
							StringMap attt2 = (StringMap)((ObjectList)hashListInputTimes.get(s_Add)).get(y);
							StringMap attc2 = (StringMap)((ObjectList)hashListInputCodes.get(s_Add)).get(y);
							int att2len = att2.getLength();
		
							for (int py = 0; py < att2len; py++) {
								String an = att2.getName(py);
								if (OZ.isNullOrEmptyText(an)) continue;
								// split never yields fewer than one part for a nonempty name, so
								// this only guards the nested form.
								if (StringSplitter.split(".", an).length < 1) continue;
	
								att1.put(an, att2.getValue(py));
		
								if (attt2.containsKey(an)) {
									attt.put(an, attt2.get(an));
								}
	
								if (attc2.containsKey(an)) {
									attc.put(an, attc2.get(an));
								}
							}
	
							break;
						}
					}
	
					AttributeMap jo_inputs = new AttributeMap();
					AttributeMap jo_input_times = new AttributeMap();
					AttributeMap jo_input_participant_codes = new AttributeMap();
					AttributeMap jo_input_screen_codes = new AttributeMap();
	
					boolean b_IsExistsInputTimes = false;
					boolean b_IsExistsInputParticipantCodes = false;
					boolean b_IsExistsInputScreenCodes = false;
	
					int j_len = att1.getLength();
	
					for (y = 0; y < j_len; y++) {
						String an = att1.getName(y);
						
						if (OZ.isNullOrEmptyText(an)) continue;
						
						int nParticipantCode = 0;
						int nScreenCode = 0;
						
						// In flat mode every input gets a time and code entry, defaulting to "0";
						// the maps are still emitted only if at least one nonzero value exists.
						if(bIsFlatJson)
						{
							jo_inputs.put(an, new AttributeValue(att1.getValue(y)));
							
							if (attt.containsKey(an)) {
								long lTime = ((Long)attt.get(an)).longValue();
								if (lTime != 0L) {
									b_IsExistsInputTimes = true;
									jo_input_times.put(an, new AttrValue(Long.toString(lTime)));
								}
								else
								{
									jo_input_times.put(an,new AttrValue("0"));
								}
							}
							else
							{
								jo_input_times.put(an,new AttrValue("0"));
							}
		
							if (attc.containsKey(an)) {
								int _n = ((Integer)attc.get(an)).intValue();
	
								// high 16 bits: participant index, low 16 bits: screen index
								nParticipantCode = _n >>> 16 & 0xFFFF;
								nScreenCode = _n & 0xFFFF;
			
								if (nParticipantCode != 0) {
									b_IsExistsInputParticipantCodes = true;
				
									jo_input_participant_codes.put(an, new AttrValue(Integer.toString(nParticipantCode)));
								}
								else
								{
									jo_input_participant_codes.put(an,new AttrValue("0"));
								}
			
								if (nScreenCode != 0) {
									b_IsExistsInputScreenCodes = true;
									jo_input_screen_codes.put(an, new AttrValue(Integer.toString(nScreenCode)));
								}
								else
								{
									jo_input_screen_codes.put(an,new AttrValue("0"));
								}
							}
							else
							{
								jo_input_participant_codes.put(an,new AttrValue("0"));
								jo_input_screen_codes.put(an,new AttrValue("0"));
							}
	
						}
						else
						{
							String[] s_path = StringSplitter.split(".", an);
	
							if (s_path.length < 1) continue;
	
							// Nested mode: "a.b.c" becomes {"a":{"b":{"c":value}}}.
							jo_inputs.putPath(s_path, 0, new AttributeValue(att1.getValue(y)));
			
							if (attt.containsKey(an)) {
								long lTime = ((Long)attt.get(an)).longValue();
								if (lTime != 0L) {
									b_IsExistsInputTimes = true;
									jo_input_times.putPath(s_path, 0, new AttrValue(Long.toString(lTime)));
								}
								else
								{
									jo_input_times.putPath(s_path, 0,new AttrValue("0"));
								}
							}
							else
							{
								jo_input_times.putPath(s_path, 0,new AttrValue("0"));
							}
		
							if (attc.containsKey(an)) {
								int _n = ((Integer)attc.get(an)).intValue();
	
								// high 16 bits: participant index, low 16 bits: screen index
								nParticipantCode = _n >>> 16 & 0xFFFF;
								nScreenCode = _n & 0xFFFF;
			
								if (nParticipantCode != 0) {
									b_IsExistsInputParticipantCodes = true;
				
									jo_input_participant_codes.putPath(s_path, 0, new AttrValue(Integer.toString(nParticipantCode)));
								}
								else
								{
									jo_input_participant_codes.putPath(s_path, 0,new AttrValue("0"));
								}
			
								if (nScreenCode != 0) {
									b_IsExistsInputScreenCodes = true;
									jo_input_screen_codes.putPath(s_path, 0, new AttrValue(Integer.toString(nScreenCode)));
								}
								else
								{
									jo_input_screen_codes.putPath(s_path, 0,new AttrValue("0"));
								}
							}
							else
							{
								jo_input_participant_codes.putPath(s_path, 0,new AttrValue("0"));
								jo_input_screen_codes.putPath(s_path, 0,new AttrValue("0"));
							}
	
						}
					}
	
					joe_client_revision.put("input_values", jo_inputs);
	
					// Time, participant and screen maps are added only when some entry is nonzero,
					// so consumers must treat a missing map as all zeros.
					if (b_IsExistsInputTimes) {
						joe_client_revision.put("input_times", jo_input_times);
					}
	
					if (b_IsExistsInputParticipantCodes) {
						joe_client_revision.put("input_participant_indexes", jo_input_participant_codes);
					}
	
					if (b_IsExistsInputScreenCodes) {
						joe_client_revision.put("input_screen_indexes", jo_input_screen_codes);
					}
				}
	
				ja_json.add(joe_client_revision);
			}
			
			return ja_json.toJson();
		}catch(ReportableException re)
		{
			return "";
		}
	}


}
