package oz.api;

import common.io.CJDataInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Set;
import app.core.FloatKey;
import app.core.OZ;
import app.core.ObjectList;
import app.core.StringMap;
import app.core.StringRef;
import app.client.shape.ChoiceShape;
import app.client.shape.DateField;
import app.client.shape.ImageShape;
import game.client.util.AttributeTable;
import game.client.util.CJOZAttributeList;
import game.client.util.ClientUtil;
import game.client.util.RenderContext;
import oz.util.DateValue;
import oz.util.StringSplitter;
import oz.util.TextBuffer;
import oz.cache.shared.OzpArchive;
import oz.common.json.AttributeMap;
import oz.common.json.AttributeValue;
import oz.b.writer.BufferCommand;
import oz.viewer.error.ReportableException;
import oz.viewer.report.ViewerState;
import oz.viewer.util.DataUriPrefix;
import app.ozd.ArchiveFormat;
import app.archive.zip.ReportLoader;

public class OZReportAPI {

	/** Funktion generiert ein JSON-Element (z.B.: {"key":"value",...}) aus der ObjectList mit AttributeTables und den dazugehörigen Bytes aus der Parallel-Liste oV_blobs. **/
	private static String _MakeJSON(ObjectList oV_inputTables, ObjectList oV_blobs, Hashtable ov_options) throws IOException {
		// Optionen auswerten
		boolean b_replaceSignpadDataWithOZS = false, b_useSignedDataInsteadUnsigned = false, b_replaceImagePickerDataWithOZP = false;
		boolean b_visibleAndSendableOnly = true;
		boolean b_flatMode = false;
		String s_altBase64 = null, s_altBase64ForAll = null;
		if(ov_options != null) {
			if(ov_options.containsKey("imagepicker_use_pickvalue")) {
				Object o_option = ov_options.get("imagepicker_use_pickvalue");
				if(o_option != null && o_option.toString().equalsIgnoreCase("true")) b_replaceImagePickerDataWithOZP = true;
			}
			if(ov_options.containsKey("signpad_use_signedvalue")) {
				Object o_option = ov_options.get("signpad_use_signedvalue");
				if(o_option != null && o_option.toString().equalsIgnoreCase("true")) b_useSignedDataInsteadUnsigned = true;
			}
			if(ov_options.containsKey("signpad_keep_ratio")) {
				Object o_option = ov_options.get("signpad_keep_ratio");
				if(o_option != null && o_option.toString().equalsIgnoreCase("true")) b_replaceSignpadDataWithOZS = true;
			}
			if(ov_options.containsKey("base64_alternative")) {
				Object o_option = ov_options.get("base64_alternative");
				if(o_option != null && o_option.toString().length() > 0) {
					s_altBase64 = o_option.toString();
					s_altBase64ForAll = s_altBase64;
				}
			}
			else {
				if(ov_options.containsKey("base64_alternative_except_signpad")) { // nur verwenden, wenn "base64_alternative" nicht gesetzt
					Object o_option = ov_options.get("base64_alternative_except_signpad");
					if(o_option != null && o_option.toString().length() > 0) {
						s_altBase64 = o_option.toString();
					}
				}
			}
			if(ov_options.containsKey("visible_and_sendable_only")) {
				Object o_option = ov_options.get("visible_and_sendable_only");
				if(o_option != null && o_option.toString().equalsIgnoreCase("false")) b_visibleAndSendableOnly = false;
			}
			if(ov_options.containsKey("flat_json")) {
				Object o_option = ov_options.get("flat_json");
				if(o_option != null && o_option.toString().equalsIgnoreCase("true")) b_flatMode = true;
			}
		}
		CJOZAttributeList oV_clientModel = new CJOZAttributeList();
		for(int i=0; i<oV_inputTables.size(); i++) {
			if(oV_inputTables.get(i) == null || oV_blobs.get(i) == null) continue;
			// Datenmodell aus dem input2-Blob lesen
			CJDataInputStream o_modelIS = new CJDataInputStream(new ByteArrayInputStream((byte[])oV_blobs.get(i), 0, ((byte[])oV_blobs.get(i)).length));
			int i_modelVersion = o_modelIS.readInt();
			// Auswahlgruppen: Vorgabewert, Mehrfachauswahl und ausgewählte Werte je Gruppenname
			StringMap oV_selectFldDefVal = new StringMap();
			StringMap oV_multipleSelection = new StringMap();
			StringMap oV_selectFldValues = new StringMap();
			int i_fldCnt = o_modelIS.readInt();
			for(int k=0; k<i_fldCnt; k++) {
				int i_type = o_modelIS.readInt();
				String s_name = o_modelIS.readString();
				boolean b_sendToServer = o_modelIS.readBoolean();
				switch(i_type) {
					case 44: {
							String s_alias = o_modelIS.readString();
							StringRef s_checkVal = new StringRef("");
							// Each field record is read in a fixed order from the input2 stream,
							// so every branch must consume exactly the fields it wrote even when
							// the value is skipped; the reads run before the visibility check for
							// that reason.
							String s_value = ((AttributeTable) oV_inputTables.get(i)).getValue(s_alias, s_checkVal) ? (String) s_checkVal.value : "";
							if(b_visibleAndSendableOnly && !b_sendToServer) break;
							oV_clientModel.put(s_name, s_value);
						}
						break;
					case 54: {
							String s_alias = o_modelIS.readString();
							StringRef s_checkVal = new StringRef("");
							String s_value = ((AttributeTable) oV_inputTables.get(i)).getValue(s_alias, s_checkVal) ? (String) s_checkVal.value : "";
							if(b_visibleAndSendableOnly && !b_sendToServer) break;
							oV_clientModel.put(s_name, s_value);
						}
						break;
					case 52:
						// Fields that are neither sendable nor filtered out take their value from
						// the input table; otherwise the stored value at the end of the record is
						// used. Both paths must read the same version-dependent prefix before the
						// tail.
						if(!b_sendToServer && !b_visibleAndSendableOnly) {
							if(i_modelVersion >= 1002) {
								String s_alias = o_modelIS.readString();
								String s_option = o_modelIS.readString();
								String s_value = o_modelIS.readString();
								String s_text = o_modelIS.readString();
								String s_defVal = o_modelIS.readString();
								if(i_modelVersion >= 1003) {
									boolean b_multiple = o_modelIS.readBoolean();
									ObjectList oV_values;
									if(oV_selectFldValues.containsKey(s_option)) {
										oV_values = (ObjectList) oV_selectFldValues.get(s_option);
									}
									else {
										oV_selectFldDefVal.put(s_option, s_defVal);
										oV_multipleSelection.put(s_option, b_multiple);
										oV_values = new ObjectList(String.class);
										oV_selectFldValues.put(s_option, oV_values);
									}
									StringRef s_checkVal = new StringRef("");
									String s_check = ((AttributeTable) oV_inputTables.get(i)).getValue(s_alias, s_checkVal) ? (String) s_checkVal.value : "";
									// Group buttons sharing an option name are collected per
									// group; "y" marks a checked button, and its value is used,
									// falling back to its text when the value is empty.
									if(s_check.equals("y")) {
										oV_values.add(s_value.length() != 0 ? s_value : s_text);
									}
									// An empty placeholder reserves the group name so the later
									// pass over the groups finds it and writes the real result.
									oV_clientModel.put(s_option, "");
								}
							}
							break;
						}
						// Sendable records carry the five strings and, from version 1003, the flag
						// even when unused, so they are skipped here to reach the change flag and
						// value.
						if(i_modelVersion >= 1002) {
							o_modelIS.readString();
							o_modelIS.readString();
							o_modelIS.readString();
							o_modelIS.readString();
							o_modelIS.readString();
							if(i_modelVersion >= 1003) {
								o_modelIS.readBoolean();
							}
						}
						if(b_sendToServer) {
							boolean b_hasChange = o_modelIS.readBoolean();
							String s_value = o_modelIS.readString();
							if(b_hasChange) {
								oV_clientModel.put(s_name, s_value);
								break;
							}
							// Without a change the stored value is only used when no earlier field
							// of the same name already set one, so a changed entry wins over
							// unchanged duplicates.
							if(oV_clientModel.find(s_name, new StringRef("")) < 0) {
								oV_clientModel.put(s_name, s_value);
							}
						}
						break;
					case 82: {
							String s_alias = o_modelIS.readString();
							StringRef s_lookupVal = new StringRef("");
							String s_checkVal = ((AttributeTable) oV_inputTables.get(i)).getValue(s_alias, s_lookupVal) ? (String) s_lookupVal.value : "";
							if(i_modelVersion >= 1004) {
								String s_pickVal = o_modelIS.readString();
								String s_origVal = o_modelIS.readString();
								// With the filter on, a non-sendable picker is dropped before the
								// change flag is read; since this ends the record, nothing later
								// in the stream is lost.
								if(b_sendToServer || b_visibleAndSendableOnly) {
									if(!b_sendToServer) break;
									if(o_modelIS.readBoolean()) s_checkVal = o_modelIS.readString(); // changeInOrig
								}
								// With the pick option, a non-empty value is replaced by the pick
								// value when there is one, and an empty value falls back to the
								// original value.
								if(b_replaceImagePickerDataWithOZP) {
									if(!OZ.isNullOrEmptyText(s_checkVal)) {
										if(!OZ.isNullOrEmptyText(s_pickVal)) s_checkVal = s_pickVal;
									}
									else {
										s_checkVal = s_origVal;
									}
								}
								// Only a data URI carrying ";base64," after a non-empty prefix is
								// replaced by the alternative text; the case-insensitive search
								// runs only when the exact match fails.
								if(s_altBase64 != null && s_checkVal.length() > 5 && OZ.safeSubstring(s_checkVal, 0, 5).toLowerCase().equals("data:")) {
									int i_semicIndex = s_checkVal.indexOf(";base64,");
									if(i_semicIndex < 0) i_semicIndex = s_checkVal.toLowerCase().indexOf(";base64,");
									if(i_semicIndex > 0) s_checkVal = s_altBase64;
								}
								oV_clientModel.put(s_name, s_checkVal);
								break;
							}
							if(b_sendToServer) {
								if(o_modelIS.readBoolean()) s_checkVal = o_modelIS.readString(); // changeInOrig
								oV_clientModel.put(s_name, s_checkVal);
							}
						}
						break;
					case 60:
						if(!b_sendToServer && !b_visibleAndSendableOnly) {
							if(i_modelVersion >= 1002) {
								String s_alias = o_modelIS.readString();
								StringRef s_checkVal = new StringRef("");
								String s_value = ((AttributeTable) oV_inputTables.get(i)).getValue(s_alias, s_checkVal) ? (String) s_checkVal.value : "";
								oV_clientModel.put(s_name, s_value);
							}
							break;
						}
						if(i_modelVersion >= 1002) {
							o_modelIS.readString();
						}
						if(b_sendToServer) {
							oV_clientModel.put(s_name, o_modelIS.readString());
						}
						break;
					case 57: {
							String s_alias = o_modelIS.readString();
							StringRef s_lookupVal = new StringRef("");
							String s_lastImageValue = ((AttributeTable) oV_inputTables.get(i)).getValue(s_alias, s_lookupVal) ? (String) s_lookupVal.value : "";
							if(i_modelVersion >= 1004) {
								String s_signedVal = o_modelIS.readString();
								String s_origVal = o_modelIS.readString();
								if(b_sendToServer || b_visibleAndSendableOnly) {
									if(!b_sendToServer) break;
									if(o_modelIS.readBoolean()) { // changeInOrig
										// A value already matching the OZDPI prefix is kept; the
										// changed string is still read so the stream stays aligned
										// for the next record.
										if(DataUriPrefix.OZDPI.matches(s_lastImageValue)) {
											o_modelIS.readString();
											oV_clientModel.put(s_name, s_lastImageValue);
											break;
										}
										s_lastImageValue = o_modelIS.readString();
									}
								}
								if(b_useSignedDataInsteadUnsigned) {
									if(!OZ.isNullOrEmptyText(s_lastImageValue)) {
										if(!OZ.isNullOrEmptyText(s_signedVal)) s_lastImageValue = s_signedVal;
									}
									else {
										s_lastImageValue = s_origVal;
									}
								}
								// Only data URIs of type "data:image/ozvp;" (16 characters) are
								// re-encoded, and only when no scale is set and the alpha factor
								// is above zero.
								if(b_replaceSignpadDataWithOZS && s_lastImageValue.length() > 16 && s_lastImageValue.substring(0, 16).equals("data:image/ozvp;")) {
									StringRef s_chimageFormat = new StringRef("");
									FloatKey o_chAlphaFactor = new FloatKey(0.0f);
									BufferCommand o_chimage = ImageShape.decodeDataUri(s_lastImageValue, s_chimageFormat, o_chAlphaFactor);
									if(o_chimage != null && (o_chimage.getSubCommand() == null || o_chimage.getSubCommand().getScale() == 0.0f) && !(o_chAlphaFactor.value <= 0.0f)) {
										// Seitenverhältnis und Hintergrundfarbe der Unterschrift übernehmen
										String s_chbkgrcolor = "";
										float f_chratio = 0.0f;
										// A sub-command is created when absent so its background
										// color and ratio can be read and carried into the new
										// encoding.
										if(o_chimage.getSubCommand() == null) {
											o_chimage.newSubCommand();
										}
										if(o_chimage.getSubCommand() != null) {
											s_chbkgrcolor = o_chimage.getSubCommand().getBackgroundColor();
											f_chratio = o_chimage.getSubCommand().getRatio();
										}
										s_lastImageValue = ImageShape.encodeDataUri(o_chimage, o_chAlphaFactor.value, true, s_chbkgrcolor, f_chratio);
									}
								}
								else if((s_lastImageValue.length() <= 16 || s_lastImageValue.substring(0, 16).compareTo("data:image/ozvs;") != 0)
										&& !DataUriPrefix.OZDPI.matches(s_lastImageValue) && s_altBase64ForAll != null && s_lastImageValue.length() > 5
										&& OZ.safeSubstring(s_lastImageValue, 0, 5).toLowerCase().equals("data:")) {
									int i_semicIndex2 = s_lastImageValue.indexOf(";base64,");
									if(i_semicIndex2 < 0) i_semicIndex2 = s_lastImageValue.toLowerCase().indexOf(";base64,");
									if(i_semicIndex2 > 0) s_lastImageValue = s_altBase64ForAll;
								}
								oV_clientModel.put(s_name, s_lastImageValue);
								break;
							}
							if(b_sendToServer) {
								if(o_modelIS.readBoolean()) s_lastImageValue = o_modelIS.readString(); // changeInOrig
								oV_clientModel.put(s_name, s_lastImageValue);
							}
						}
						break;
					case 55:
						if(!b_sendToServer && !b_visibleAndSendableOnly) {
							if(i_modelVersion >= 1002) {
								String s_alias = o_modelIS.readString();
								String s_items = o_modelIS.readString();
								boolean b_multiple = false;
								if(i_modelVersion >= 1005) {
									b_multiple = o_modelIS.readBoolean();
								}
								StringRef s_checkVal = new StringRef("");
								String s_selected = ((AttributeTable) oV_inputTables.get(i)).getValue(s_alias, s_checkVal) ? (String) s_checkVal.value : "";
								String s_choice;
								// Multiple selection maps a selection string to values; single
								// selection parses the text leniently as an item index.
								if(b_multiple) {
									s_choice = ChoiceShape.mapSelectionsToValues(s_selected, s_items);
								}
								else {
									s_choice = ChoiceShape.mapItemsToValues(OZ.parseIntLenient(s_selected), s_items);
								}
								oV_clientModel.put(s_name, s_choice);
							}
							break;
						}
						if(i_modelVersion >= 1002) {
							o_modelIS.readString();
							o_modelIS.readString();
							if(i_modelVersion >= 1005) {
								o_modelIS.readBoolean();
							}
						}
						if(b_sendToServer) {
							oV_clientModel.put(s_name, o_modelIS.readString());
						}
						break;
					case 53:
						if(!b_sendToServer && !b_visibleAndSendableOnly) {
							if(i_modelVersion >= 1002) {
								String s_alias = o_modelIS.readString();
								String s_trueVal = o_modelIS.readString();
								String s_falseVal = o_modelIS.readString();
								String s_prefix = o_modelIS.readString();
								StringRef s_checkVal = new StringRef("");
								String s_check = ((AttributeTable) oV_inputTables.get(i)).getValue(s_alias, s_checkVal) ? (String) s_checkVal.value : "";
								// The markers "::true" and "::false" get the prefix in front; any
								// other true or false text is written as it stands.
								oV_clientModel.put(s_name, (s_check.equals("y")
									? s_trueVal.equals("::true") ? s_prefix + s_trueVal : s_trueVal
									: s_falseVal.equals("::false") ? s_prefix + s_falseVal : s_falseVal
								));
							}
							break;
						}
						if(i_modelVersion >= 1002) {
							o_modelIS.readString();
							o_modelIS.readString();
							o_modelIS.readString();
							o_modelIS.readString();
						}
						if(b_sendToServer) {
							oV_clientModel.put(s_name, o_modelIS.readString());
						}
						break;
					case 58: {
							String s_alias = o_modelIS.readString();
							StringRef s_lookupVal = new StringRef("");
							String s_checkVal = ((AttributeTable) oV_inputTables.get(i)).getValue(s_alias, s_lookupVal) ? (String) s_lookupVal.value : "";
							if(b_sendToServer || b_visibleAndSendableOnly) {
								if(!b_sendToServer) break;
								if(o_modelIS.readBoolean()) { // changeInOrig
									s_checkVal = o_modelIS.readString();
								}
							}
							if(s_altBase64 != null && s_checkVal.length() > 5 && OZ.safeSubstring(s_checkVal, 0, 5).toLowerCase().equals("data:")) {
								int i_semicIndex2 = s_checkVal.indexOf(";base64,");
								if(i_semicIndex2 < 0) i_semicIndex2 = s_checkVal.toLowerCase().indexOf(";base64,");
								if(i_semicIndex2 > 0) s_checkVal = s_altBase64;
							}
							oV_clientModel.put(s_name, s_checkVal);
						}
						break;
					case 87:
						if(!b_sendToServer && !b_visibleAndSendableOnly) {
							if(i_modelVersion >= 1002) {
								String s_alias = o_modelIS.readString();
								String s_items = o_modelIS.readString();
								StringRef s_checkVal = new StringRef("");
								String s_selectedOption = ((AttributeTable) oV_inputTables.get(i)).getValue(s_alias, s_checkVal) ? (String) s_checkVal.value : "";
								oV_clientModel.put(s_name, ChoiceShape.mapItemsToValues(OZ.parseIntLenient(s_selectedOption), s_items));
							}
							break;
						}
						if(i_modelVersion >= 1002) {
							o_modelIS.readString();
							o_modelIS.readString();
						}
						if(b_sendToServer) {
							oV_clientModel.put(s_name, o_modelIS.readString());
						}
						break;
					case 59:
						if(!b_sendToServer && !b_visibleAndSendableOnly) {
							if(i_modelVersion >= 1002) {
								String s_alias = o_modelIS.readString();
								String s_format = o_modelIS.readString();
								RenderContext o_renderContext = ClientUtil.renderContext(o_modelIS.readString(), false);
								int i_renderCount = ClientUtil.renderCount();
								StringRef s_checkVal = new StringRef("");
								String s_selectedOption = ((AttributeTable) oV_inputTables.get(i)).getValue(s_alias, s_checkVal) ? (String) s_checkVal.value : "";
								// Stored dates are read as a long and formatted with the field's
								// format; an empty value is written empty.
								if(!OZ.isNullOrEmptyText(s_selectedOption)) s_selectedOption = DateField.formatDateWith(new DateValue(OZ.parseLongSafe(s_selectedOption)), s_format, o_renderContext, i_renderCount);
								oV_clientModel.put(s_name, s_selectedOption);
							}
							break;
						}
						if(i_modelVersion >= 1002) {
							o_modelIS.readString();
							o_modelIS.readString();
							o_modelIS.readString();
						}
						if(b_sendToServer) {
							String s_value = o_modelIS.readString();
							// The long after the date string is read only to keep the stream
							// aligned.
							o_modelIS.readLong();
							if(OZ.isNullOrEmptyText(s_value)) {
								oV_clientModel.put(s_name, s_value);
								break;
							}
							oV_clientModel.put(s_name, s_value);
						}
						break;
					case 89: {
							String s_alias = o_modelIS.readString();
							StringRef s_lookupVal = new StringRef("");
							String s_checkVal = ((AttributeTable) oV_inputTables.get(i)).getValue(s_alias, s_lookupVal) ? (String) s_lookupVal.value : "";
							if(b_sendToServer || b_visibleAndSendableOnly) {
								if(!b_sendToServer) break;
								if(o_modelIS.readBoolean()) { // changeInOrig
									s_checkVal = o_modelIS.readString();
								}
							}
							// Any non-empty value is replaced by the alternative text, without the
							// data URI check used for other types.
							if(s_altBase64 != null && s_checkVal.length() > 0) s_checkVal = s_altBase64;
							oV_clientModel.put(s_name, s_checkVal);
						}
						break;
				}
			}
			// ausgewählte Werte der Auswahlgruppen eintragen (bei Mehrfachauswahl als CSV-Liste)
			for(String s_option : (Set<String>) oV_selectFldValues.keySet()) {
				ObjectList oV_values = (ObjectList) oV_selectFldValues.get(s_option);
				String s_defVal = (String) oV_selectFldDefVal.get(s_option);
				// All three maps were filled together on the first button of a group, so these
				// lookups do not return null for a key from the value map.
				boolean b_multiple = (Boolean) oV_multipleSelection.get(s_option);
				if(oV_clientModel.find(s_option, new StringRef("")) > -1) {
					String s_result;
					if(oV_values.size() < 1) {
						s_result = s_defVal;
					}
					else if(b_multiple) {
						TextBuffer o_csv = new TextBuffer();
						for(int n=0; n<oV_values.size(); n++) {
							boolean b_quote = false;
							String s_entry = (String) oV_values.get(n);
							if(s_entry.indexOf(',') != -1) {
								b_quote = true;
							}
							if(s_entry.indexOf('"') != -1) {
								s_entry = OZ.replaceString(s_entry, "\"", "\"\"");
								b_quote = true;
							}
							if(s_entry.indexOf('\n') != -1) {
								s_entry = OZ.replaceString(s_entry, "\r", "");
								b_quote = true;
							}
							if(b_quote) {
								s_entry = "\"" + s_entry + "\"";
							}
							if(o_csv.getLength() > 0) {
								o_csv.append(',');
							}
							o_csv.append(s_entry);
						}
						s_result = o_csv.toString();
					}
					else {
						// A single-selection group keeps only the first checked value.
						s_result = (String) oV_values.get(0);
					}
					oV_clientModel.put(s_option, s_result);
				}
			}
		}

	    // JSON-String aus oV_clientModel bilden
	    int i_length = oV_clientModel.getLength();
	    AttributeMap ov_jsonBuilder = new AttributeMap();
	    for(int i=0; i<i_length; i++) {
			String s_name = oV_clientModel.getName(i);
			if(OZ.isNullOrEmptyText(s_name)) continue;
			if(b_flatMode) {
				ov_jsonBuilder.put(s_name, new AttributeValue(oV_clientModel.getValue(i)));
			}
			else {
		    	// Unless flat mode is set, "a.b" becomes {"a":{"b":value}}.
		    	String[] a_name = StringSplitter.split(".", s_name);
	    		if(a_name.length < 1) continue;
	    		// Punkt-getrennte Namen als verschachtelte Objekte schreiben
	    		ov_jsonBuilder.putPath(a_name, 0, new AttributeValue(oV_clientModel.getValue(i)));
			}
	    }
	    String s_jsonBuild = ov_jsonBuilder.build();
	    // A model with no named entries yields an empty string rather than "{}".
	    if(s_jsonBuild.equals("{}")) s_jsonBuild = "";
	    return s_jsonBuild;
	}

	/**
	 * Reads startup.confw as little-endian Unicode and returns the subozrcnt count and the raw
	 * subozrkeys text; both default to "0" and "" when the entry is empty or the keys are absent.
	 */
	private static String[] s_GetSubCount(OzpArchive o_fileAccess, String s_path) {
		byte[] ba_data = o_fileAccess.getEntryBytes(s_path, "startup.confw");
		if(ba_data.length > 0) {
			String[] a_lines = StringSplitter.split("\n", OZ.decodeUnicodeLittle(ba_data).replace("\r\n", "\n"));
			int i_index;
			int i_value = 0;
			String s_keys = "";
			for(int i=0; i<a_lines.length; i++) {
				i_index = a_lines[i].indexOf("subozrcnt=");
				// Keys must start the line; a key elsewhere on a line is ignored, and the last
				// matching line wins.
				if(i_index == 0) {
					i_value = OZ.parseIntLenient(OZ.substringFrom(a_lines[i], i_index + "subozrcnt=".length()));
				}
				else {
					i_index = a_lines[i].indexOf("subozrkeys=");
					if(i_index == 0) {
						s_keys = OZ.substringFrom(a_lines[i], i_index + "subozrkeys=".length());
					}
				}
			}
			return new String[] {"" + i_value, s_keys};
		}
		return new String[] {"" + 0, ""};
	}

	/** wrapper fuer MakeJSONFromOZDObject **/
	public static String MakeJSONFromOZDObject(Object oV_ozdFile, int i_selectedRepeatTabIndex) throws IOException {
		return MakeJSONFromOZDObject(oV_ozdFile, i_selectedRepeatTabIndex, null);
	}

	/** Funktion gibt String mit JSON-Daten aus dem OZD-Objekt zurück **/
	public static String MakeJSONFromOZDObject(Object oV_ozdFile, int i_selectedRepeatTabIndex, Hashtable ov_options) throws IOException {
		if(oV_ozdFile == null) return "";
		if(!(oV_ozdFile instanceof ArchiveFormat)) return "";

		ArchiveFormat o_ozd = (ArchiveFormat) oV_ozdFile;
		try {
			if(o_ozd.getReportList().getCount() == 0) {
				return "";
			}
			String s_path;
			// An index past the list falls back to the first report; a negative index is passed on
			// as it stands.
			if(i_selectedRepeatTabIndex < o_ozd.getReportList().getCount()) {
				s_path = o_ozd.getReportList().getPath(i_selectedRepeatTabIndex);
			}
			else {
				s_path = o_ozd.getReportList().getPath(0);
			}
			OzpArchive o_fileAccess = o_ozd.getArchive();

			// get number of tables and keys info from startup.confw
			String[] as_cntAndKeysEntry = s_GetSubCount(o_fileAccess, s_path);
			// One pass for the main report plus one per sub-report.
			int i_iterations = 1 + OZ.parseIntLenient(as_cntAndKeysEntry[0]);
			String[] as_keys = StringSplitter.split(";", as_cntAndKeysEntry[1]);

			ObjectList oV_inputTables = new ObjectList(AttributeTable.class); 			// enthält AttributeTables mit den Eingabedaten
			ObjectList oV_blobs = new ObjectList(byte[].class);							// Datenmodell-Bytes zu den AttributeTables; index [i] ist identisch zu oV_inputTables
			byte[] ba_input1Bytes;
			String s_extension;
			for(int i=0; i<i_iterations; i++) {
				// Sub-report i uses the (i-1)th key as suffix, or "_i" when fewer keys than the
				// count are listed; the main report has no suffix.
				if(i > 0 && (i - 1) < as_keys.length) {
					s_extension = "_" + as_keys[i-1];
				}
				else if(i == 0) {
					s_extension = "";
				}
				else {
					s_extension = "_" + i;
				}

				// load report resources
				ba_input1Bytes = o_fileAccess.getEntryBytes(s_path, "report.input" + s_extension);
				byte[] ba_input2Data = o_fileAccess.getEntryBytes(s_path, "report.input2" + s_extension);
				// Reports missing either input entry are skipped, so both lists always stay the
				// same length and index-aligned.
				if(ba_input1Bytes == null || ba_input1Bytes.length == 0) {
					continue;
				}
				if(ba_input2Data == null || ba_input2Data.length == 0) {
					continue;
				}

				// read report history
				ObjectList oV_history = new ObjectList(ViewerState.class);
				byte[] ba_historyData;
				ba_historyData = o_fileAccess.getEntryBytes(s_path, "report.history" + s_extension);
				boolean b_useHistory = false;
				if(ba_historyData != null && ba_historyData.length > 0) {
					b_useHistory = ReportLoader.parseHistory(ba_historyData, ba_historyData.length, oV_history, 0, 0);
				}

				CJDataInputStream o_1stInputIS = new CJDataInputStream(new ByteArrayInputStream(ba_input1Bytes, 0, ba_input1Bytes.length));
				AttributeTable readTable = new AttributeTable();
				int i_historyCount = oV_history.size();
				// With more than one history version, the first version is read with undo data and
				// each later reportN.input is merged in by version number.
				if(b_useHistory && i_historyCount > 1) {
					// mit Historie: report1.input und die Eingaben jeder weiteren Version einlesen
					ba_input1Bytes = o_fileAccess.getEntryBytes(s_path, "report1.input" + s_extension);
					CJDataInputStream o_1stHistoryIS = new CJDataInputStream(new ByteArrayInputStream(ba_input1Bytes, 0, ba_input1Bytes.length));
					readTable.readEntriesWithUndo(o_1stInputIS, o_1stHistoryIS, null, null);
					for(int j=1; j<i_historyCount; j++) {
						ba_input1Bytes = o_fileAccess.getEntryBytes(s_path, "report" + (j + 1) + ".input" + s_extension);
						CJDataInputStream o_xInputIS = new CJDataInputStream(new ByteArrayInputStream(ba_input1Bytes, 0, ba_input1Bytes.length));
						readTable.readEntriesInto(o_xInputIS, null, j);
					}
				}
				else {
					readTable.readEntries(o_1stInputIS, false);
				}
				oV_inputTables.add(readTable);
				oV_blobs.add(ba_input2Data);
			}
			if(oV_inputTables.size() > 0) {
				return _MakeJSON(oV_inputTables, oV_blobs, ov_options);
			}
		}
		catch(ReportableException e) { // on report-load error
			return "";
		}
		return "";
	}
}
