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
import oz.util.DateValue;
import oz.util.TextBuffer;
import oz.b.writer.BufferCommand;
import app.client.shape.ChoiceShape;
import app.client.shape.DateField;
import app.client.shape.ImageShape;
import game.client.util.AttributeTable;
import game.client.util.CJOZAttributeList;
import game.client.util.ClientUtil;
import game.client.util.RenderContext;
import game.client.util.UserProfile;
import oz.viewer.util.DataUriPrefix;

public class OZReportAPI {

    /**
     * Copies each profile's stored answers into the per-profile attribute, timestamp and count
     * lists, keyed by the report item key. The lists attrListArr, timestampArr and countArr must
     * be index-aligned with userProfiles and hold at least attrListArr.size() entries, since that
     * size drives every profile loop.
     */
    private static void GetRevisionValues(byte[] data, AttributeTable attrTable, ObjectList userProfiles,
            ObjectList attrListArr, ObjectList timestampArr, ObjectList countArr, Hashtable profile_hashtable)
            throws IOException {
        boolean use_pickvalue = false;
        boolean use_signedvalue = false;
        boolean keep_ratio = false;
        boolean ignore_first = false;
        String base64_alternative = null;
        String base64_alternative_all = null;
        // Options are read as case-insensitive "true" flags; a missing table leaves every option
        // off.
        if (profile_hashtable != null) {
            if (profile_hashtable.containsKey("imagepicker_use_pickvalue")) {
                Object obj = profile_hashtable.get("imagepicker_use_pickvalue");
                if (obj != null && obj.toString().equalsIgnoreCase("true")) {
                    use_pickvalue = true;
                }
            }
            if (profile_hashtable.containsKey("signpad_use_signedvalue")) {
                Object obj = profile_hashtable.get("signpad_use_signedvalue");
                if (obj != null && obj.toString().equalsIgnoreCase("true")) {
                    use_signedvalue = true;
                }
            }
            if (profile_hashtable.containsKey("signpad_keep_ratio")) {
                Object obj = profile_hashtable.get("signpad_keep_ratio");
                if (obj != null && obj.toString().equalsIgnoreCase("true")) {
                    keep_ratio = true;
                }
            }
            // base64_alternative applies to every image-like type including the sign pad (type
            // 57); the except_signpad variant sets only base64_alternative, so the sign pad keeps
            // its data. When both keys are present, the plain one wins.
            if (profile_hashtable.containsKey("base64_alternative")) {
                Object obj = profile_hashtable.get("base64_alternative");
                if (obj != null && obj.toString().length() > 0) {
                    base64_alternative = obj.toString();
                    base64_alternative_all = base64_alternative;
                }
            } else if (profile_hashtable.containsKey("base64_alternative_except_signpad")) {
                Object obj = profile_hashtable.get("base64_alternative_except_signpad");
                if (obj != null && obj.toString().length() > 0) {
                    base64_alternative = obj.toString();
                }
            }
            // With this flag, an empty answer in the first profile is skipped instead of written,
            // so that profile does not carry a blank first revision.
            if (profile_hashtable.containsKey("ignore_first_revision_empty")) {
                Object obj = profile_hashtable.get("ignore_first_revision_empty");
                if (obj != null && obj.toString().equalsIgnoreCase("true")) {
                    ignore_first = true;
                }
            }
        }
        // Reads the whole revision blob from the start; every item read below must consume exactly
        // the fields written for its type and version, or all later items are read from the wrong
        // position.
        CJDataInputStream stream = new CJDataInputStream(new ByteArrayInputStream(data, 0, data.length));
        // The revision format version gates which fields exist: 1002 adds per-type field data for
        // types 52, 53, 55, 59 and 60, 1003 adds the multi flag for type 52, 1004 adds the signed
        // and empty values for types 57 and 82, and 1005 adds the by-value flag for type 55.
        int rev_ver = stream.readInt();
        StringMap group_default_map = new StringMap();
        StringMap group_multi_map = new StringMap();
        StringMap group_values_map = new StringMap();
        // The profile count comes from the attribute lists, not from userProfiles; userProfiles
        // must have at least as many entries.
        int profile_count = attrListArr.size();
        int item_count = stream.readInt();
        for (int item_idx = 0; item_idx < item_count; item_idx++) {
            int item_type = stream.readInt();
            // The key and extra flag are read for every item, before the type switch, so unknown
            // types still consume them; an unknown type with further fields would leave the stream
            // out of step.
            String key = stream.readString();
            boolean has_extra = stream.readBoolean();
            switch (item_type) {
                case 44:
                case 54:
                    {
                        // A field name not found in the attribute table still has its bytes
                        // consumed, so the item is skipped without losing stream position.
                        int option_index = attrTable.indexOf(stream.readString());
                        if (option_index >= 0) {
                            int attr_id = attrTable.get(option_index).id;
                            for (int profile_idx = 0; profile_idx < profile_count; profile_idx++) {
                                UserProfile user_profile = (UserProfile) userProfiles.get(profile_idx);
                                if (user_profile.labels.containsKey(attr_id)) {
                                    String value = (String) user_profile.labels.get(attr_id);
                                    // Skip only an empty answer in profile 0 when ignore_first is
                                    // set; every other profile stores even empty values.
                                    if (!ignore_first || profile_idx != 0 || !OZ.isNullOrEmptyText(value)) {
                                        ((CJOZAttributeList) attrListArr.get(profile_idx)).put(key, value);
                                        if (user_profile.timestamps.containsKey(attr_id)) {
                                            ((StringMap) timestampArr.get(profile_idx)).put(key, user_profile.timestamps.get(attr_id));
                                        }
                                        if (user_profile.counts.containsKey(attr_id)) {
                                            ((StringMap) countArr.get(profile_idx)).put(key, user_profile.counts.get(attr_id));
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    }
                case 52:
                    // Before version 1002, type 52 carries no field data beyond the shared header
                    // and the optional extra fields.
                    if (rev_ver >= 1002) {
                        String field_name = stream.readString();
                        String group_key = stream.readString();
                        String checked_value = stream.readString();
                        String checked_label = stream.readString();
                        String group_default = stream.readString();
                        if (rev_ver >= 1003) {
                            boolean group_multi = stream.readBoolean();
                            ObjectList group_values;
                            // Each checkbox group is set up once, by its first member; later
                            // members reuse the same default, multi flag and per-profile value
                            // lists even if their own stream values differ.
                            if (group_values_map.containsKey(group_key)) {
                                group_values = (ObjectList) group_values_map.get(group_key);
                            } else {
                                group_default_map.put(group_key, group_default);
                                group_multi_map.put(group_key, group_multi);
                                group_values = new ObjectList(ObjectList.class);
                                for (int profile_idx = 0; profile_idx < profile_count; profile_idx++) {
                                    group_values.add(new ObjectList(String.class));
                                }
                                group_values_map.put(group_key, group_values);
                            }
                            int option_index = attrTable.indexOf(field_name);
                            if (option_index >= 0) {
                                int attr_id = attrTable.get(option_index).id;
                                // picked is reset on every profile that holds this field, so a
                                // value is only added for a profile whose own answer is "y".
                                String picked = null;
                                for (int profile_idx = 0; profile_idx < profile_count; profile_idx++) {
                                    UserProfile user_profile = (UserProfile) userProfiles.get(profile_idx);
                                    if (user_profile.labels.containsKey(attr_id)) {
                                        // Only the exact label "y" counts as checked. An empty
                                        // checked value falls back to the label, so a box with
                                        // value "" and label "A" contributes "A".
                                        if (((String) user_profile.labels.get(attr_id)).equals("y")) {
                                            String chosen;
                                            if (checked_value.length() != 0) {
                                                chosen = checked_value;
                                            } else {
                                                chosen = checked_label;
                                            }
                                            picked = chosen;
                                        } else {
                                            picked = null;
                                        }
                                        ((CJOZAttributeList) attrListArr.get(profile_idx)).put(group_key, "");
                                        if (user_profile.timestamps.containsKey(attr_id)) {
                                            StringMap timestamp_map = (StringMap) timestampArr.get(profile_idx);
                                            long timestamp = (Long) user_profile.timestamps.get(attr_id);
                                            if (timestamp_map.containsKey(group_key)) {
                                                // The group timestamp is the latest across its
                                                // boxes; for example, boxes stamped 100 and 250 give
                                                // the group 250.
                                                timestamp = OZ.maxLong(timestamp, ((Long) timestamp_map.get(group_key)).longValue());
                                            }
                                            timestamp_map.put(group_key, timestamp);
                                        }
                                        if (user_profile.counts.containsKey(attr_id)) {
                                            StringMap count_map = (StringMap) countArr.get(profile_idx);
                                            int count = (Integer) user_profile.counts.get(attr_id);
                                            // A zero count does not overwrite a count already
                                            // stored for the group by another box.
                                            if (count != 0) {
                                                count_map.put(group_key, count);
                                            }
                                        }
                                    }
                                    // This sits outside the labels check. Because picked is reset
                                    // only inside it, a profile lacking this field keeps the value
                                    // picked for the previous profile.
                                    if (picked != null) {
                                        ((ObjectList) group_values.get(profile_idx)).add(picked);
                                    }
                                }
                            }
                        }
                    }
                    // The extra fields of type 52 are read even for old versions, to keep the
                    // stream aligned.
                    if (has_extra) {
                        stream.readBoolean();
                        stream.readString();
                    }
                    break;
                case 53:
                    if (rev_ver >= 1002) {
                        String field_name = stream.readString();
                        String true_value = stream.readString();
                        String false_value = stream.readString();
                        String value_prefix = stream.readString();
                        int option_index = attrTable.indexOf(field_name);
                        if (option_index >= 0) {
                            int attr_id = attrTable.get(option_index).id;
                            for (int profile_idx = 0; profile_idx < profile_count; profile_idx++) {
                                UserProfile user_profile = (UserProfile) userProfiles.get(profile_idx);
                                if (user_profile.labels.containsKey(attr_id)) {
                                    String answer;
                                    if (((String) user_profile.labels.get(attr_id)).equals("y")) {
                                        // Only the literal marker values get the prefix; for
                                        // example, prefix "p" and true value "::true" give
                                        // "p::true", while any other true value is stored
                                        // unchanged.
                                        if (true_value.equals("::true")) {
                                            answer = value_prefix + true_value;
                                        } else {
                                            answer = true_value;
                                        }
                                    } else {
                                        // An unchecked box in profile 0 is skipped under
                                        // ignore_first, since "not y" is treated as an empty first
                                        // revision.
                                        if (ignore_first && profile_idx == 0) {
                                            continue;
                                        }
                                        if (false_value.equals("::false")) {
                                            answer = value_prefix + false_value;
                                        } else {
                                            answer = false_value;
                                        }
                                    }
                                    ((CJOZAttributeList) attrListArr.get(profile_idx)).put(key, answer);
                                    if (user_profile.timestamps.containsKey(attr_id)) {
                                        ((StringMap) timestampArr.get(profile_idx)).put(key, user_profile.timestamps.get(attr_id));
                                    }
                                    if (user_profile.counts.containsKey(attr_id)) {
                                        ((StringMap) countArr.get(profile_idx)).put(key, user_profile.counts.get(attr_id));
                                    }
                                }
                            }
                        }
                    }
                    if (has_extra) {
                        stream.readString();
                    }
                    break;
                case 55:
                    if (rev_ver >= 1002) {
                        String field_name = stream.readString();
                        String field_code = stream.readString();
                        boolean by_value = false;
                        // Older streams have no by-value flag, so the stored answer is read as an
                        // index into the choice list.
                        if (rev_ver >= 1005) {
                            by_value = stream.readBoolean();
                        }
                        int option_index = attrTable.indexOf(field_name);
                        if (option_index >= 0) {
                            int attr_id = attrTable.get(option_index).id;
                            for (int profile_idx = 0; profile_idx < profile_count; profile_idx++) {
                                UserProfile user_profile = (UserProfile) userProfiles.get(profile_idx);
                                if (user_profile.labels.containsKey(attr_id)) {
                                    String option_value = (String) user_profile.labels.get(attr_id);
                                    String value;
                                    if (by_value) {
                                        value = ChoiceShape.formatValue(option_value, field_code);
                                    } else {
                                        // The stored answer is parsed leniently as a number, so
                                        // text that is not numeric is still turned into an index
                                        // instead of failing.
                                        value = ChoiceShape.formatIndex(OZ.parseIntLenient(option_value), field_code);
                                    }
                                    if (!ignore_first || profile_idx != 0 || !OZ.isNullOrEmptyText(value)) {
                                        ((CJOZAttributeList) attrListArr.get(profile_idx)).put(key, value);
                                        if (user_profile.timestamps.containsKey(attr_id)) {
                                            ((StringMap) timestampArr.get(profile_idx)).put(key, user_profile.timestamps.get(attr_id));
                                        }
                                        if (user_profile.counts.containsKey(attr_id)) {
                                            ((StringMap) countArr.get(profile_idx)).put(key, user_profile.counts.get(attr_id));
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (has_extra) {
                        stream.readString();
                    }
                    break;
                case 57:
                    {
                        // The field name is read before the version check so that older streams
                        // stay aligned.
                        String field_name = stream.readString();
                        if (rev_ver >= 1004) {
                            String signed_value = stream.readString();
                            String empty_value = stream.readString();
                            int option_index = attrTable.indexOf(field_name);
                            if (option_index >= 0) {
                                int attr_id = attrTable.get(option_index).id;
                                for (int profile_idx = 0; profile_idx < profile_count; profile_idx++) {
                                    UserProfile user_profile = (UserProfile) userProfiles.get(profile_idx);
                                    if (user_profile.labels.containsKey(attr_id)) {
                                        String value = (String) user_profile.labels.get(attr_id);
                                        // With use_signedvalue, a non-empty signature is replaced
                                        // by the configured signed value when one is given, and an
                                        // empty one by the empty value.
                                        if (use_signedvalue) {
                                            if (!OZ.isNullOrEmptyText(value)) {
                                                if (!OZ.isNullOrEmptyText(signed_value)) {
                                                    value = signed_value;
                                                }
                                            } else {
                                                if (ignore_first && profile_idx == 0) {
                                                    continue;
                                                }
                                                value = empty_value;
                                            }
                                        } else if (ignore_first && profile_idx == 0 && OZ.isNullOrEmptyText(value)) {
                                            continue;
                                        }
                                        // The 16-character prefix check requires the value to be
                                        // longer than the prefix itself. Only vector signatures
                                        // without a usable ratio and with a positive width are
                                        // rebuilt.
                                        if (keep_ratio && value.length() > 16
                                                && value.substring(0, 16).equals("data:image/ozvp;")) {
                                            // Rebuild the vector signature so that it keeps its aspect ratio
                                            StringRef base64data_str_RefObj = new StringRef("");
                                            FloatKey image_width_FloatRefObj = new FloatKey(0.0F);
                                            BufferCommand cmdObj = ImageShape.parseVector(value, base64data_str_RefObj, image_width_FloatRefObj);
                                            if (cmdObj != null && (cmdObj.getRatio() == null || cmdObj.getRatio().getValue() == 0.0F)
                                                    && !(image_width_FloatRefObj.value <= 0.0F)) {
                                                String size_text = "";
                                                float size_value = 0.0F;
                                                if (cmdObj.getRatio() == null) {
                                                    // The ratio is computed only when absent; a ratio
                                                    // that is present but zero is kept as it is, and
                                                    // then gives its name and size.
                                                    cmdObj.computeRatio();
                                                }
                                                if (cmdObj.getRatio() != null) {
                                                    size_text = cmdObj.getRatio().getName();
                                                    size_value = cmdObj.getRatio().getSize();
                                                }
                                                value = ImageShape.toDataUri(cmdObj, image_width_FloatRefObj.value, true, size_text, size_value);
                                            }
                                        } else if ((value.length() <= 16
                                                || value.substring(0, 16).compareTo("data:image/ozvs;") != 0)
                                                && !DataUriPrefix.OZDPI.matches(value) && base64_alternative_all != null && value.length() > 5
                                                && OZ.safeSubstring(value, 0, 5).toLowerCase().equals("data:")) {
                                            // The exact-case search runs first, and lowercasing is
                                            // needed only as a fallback. The marker must come
                                            // after "data:", so its position is always greater
                                            // than 0.
                                            int base64_position = value.indexOf(";base64,");
                                            if (base64_position < 0) {
                                                base64_position = value.toLowerCase().indexOf(";base64,");
                                            }
                                            if (base64_position > 0) {
                                                value = base64_alternative_all;
                                            }
                                        }
                                        ((CJOZAttributeList) attrListArr.get(profile_idx)).put(key, value);
                                        if (user_profile.timestamps.containsKey(attr_id)) {
                                            ((StringMap) timestampArr.get(profile_idx)).put(key, user_profile.timestamps.get(attr_id));
                                        }
                                        if (user_profile.counts.containsKey(attr_id)) {
                                            ((StringMap) countArr.get(profile_idx)).put(key, user_profile.counts.get(attr_id));
                                        }
                                    }
                                }
                            }
                        }
                        // For types 57, 58, 82 and 89 the trailing string exists only when the
                        // extra flag and the stored boolean are both true.
                        if (has_extra && stream.readBoolean()) {
                            stream.readString();
                        }
                        break;
                    }
                case 58:
                    {
                        int option_index = attrTable.indexOf(stream.readString());
                        if (option_index >= 0) {
                            int attr_id = attrTable.get(option_index).id;
                            for (int profile_idx = 0; profile_idx < profile_count; profile_idx++) {
                                UserProfile user_profile = (UserProfile) userProfiles.get(profile_idx);
                                if (user_profile.labels.containsKey(attr_id)) {
                                    String value = (String) user_profile.labels.get(attr_id);
                                    if (!ignore_first || profile_idx != 0 || !OZ.isNullOrEmptyText(value)) {
                                        // Only base64 data URIs are replaced; a plain text or link
                                        // value is stored as it is.
                                        if (base64_alternative != null && value.length() > 5 && OZ.safeSubstring(value, 0, 5).toLowerCase().equals("data:")) {
                                            int base64_position = value.indexOf(";base64,");
                                            if (base64_position < 0) {
                                                base64_position = value.toLowerCase().indexOf(";base64,");
                                            }
                                            if (base64_position > 0) {
                                                value = base64_alternative;
                                            }
                                        }
                                        ((CJOZAttributeList) attrListArr.get(profile_idx)).put(key, value);
                                        if (user_profile.timestamps.containsKey(attr_id)) {
                                            ((StringMap) timestampArr.get(profile_idx)).put(key, user_profile.timestamps.get(attr_id));
                                        }
                                        if (user_profile.counts.containsKey(attr_id)) {
                                            ((StringMap) countArr.get(profile_idx)).put(key, user_profile.counts.get(attr_id));
                                        }
                                    }
                                }
                            }
                        }
                        if (has_extra && stream.readBoolean()) {
                            stream.readString();
                        }
                        break;
                    }
                case 59:
                    if (rev_ver >= 1002) {
                        String field_name = stream.readString();
                        String date_format = stream.readString();
                        // The context is looked up once per item and shared by all profiles.
                        RenderContext renderContext = ClientUtil.getContext(stream.readString(), false);
                        int context_flags = ClientUtil.getContextFlags();
                        int option_index = attrTable.indexOf(field_name);
                        if (option_index >= 0) {
                            int attr_id = attrTable.get(option_index).id;
                            String last_value = null;
                            for (int profile_idx = 0; profile_idx < profile_count; profile_idx++) {
                                UserProfile user_profile = (UserProfile) userProfiles.get(profile_idx);
                                if (user_profile.labels.containsKey(attr_id)) {
                                    String answer = (String) user_profile.labels.get(attr_id);
                                    if (!OZ.isNullOrEmptyText(answer)) {
                                        // The stored answer is epoch-style milliseconds text; the
                                        // parse helper is used so that text which is not a number
                                        // does not throw.
                                        answer = DateField.format(new DateValue(OZ.parseLongSafe(answer)), date_format, renderContext, context_flags);
                                    }
                                    // Consecutive profiles with the same date are stored once
                                    if ((!ignore_first || profile_idx != 0 || !OZ.isNullOrEmptyText(answer)) && (last_value == null || !last_value.equals(answer))) {
                                        last_value = answer;
                                        ((CJOZAttributeList) attrListArr.get(profile_idx)).put(key, answer);
                                        if (user_profile.timestamps.containsKey(attr_id)) {
                                            ((StringMap) timestampArr.get(profile_idx)).put(key, user_profile.timestamps.get(attr_id));
                                        }
                                        if (user_profile.counts.containsKey(attr_id)) {
                                            ((StringMap) countArr.get(profile_idx)).put(key, user_profile.counts.get(attr_id));
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (has_extra) {
                        stream.readString();
                        // The date item's extra fields are a string followed by a long, and both
                        // must be read.
                        stream.readLong();
                    }
                    break;
                case 60:
                    if (rev_ver >= 1002) {
                        int option_index = attrTable.indexOf(stream.readString());
                        if (option_index >= 0) {
                            int attr_id = attrTable.get(option_index).id;
                            for (int profile_idx = 0; profile_idx < profile_count; profile_idx++) {
                                UserProfile user_profile = (UserProfile) userProfiles.get(profile_idx);
                                if (user_profile.labels.containsKey(attr_id)) {
                                    String value = (String) user_profile.labels.get(attr_id);
                                    if (!ignore_first || profile_idx != 0 || !OZ.isNullOrEmptyText(value)) {
                                        ((CJOZAttributeList) attrListArr.get(profile_idx)).put(key, value);
                                        if (user_profile.timestamps.containsKey(attr_id)) {
                                            ((StringMap) timestampArr.get(profile_idx)).put(key, user_profile.timestamps.get(attr_id));
                                        }
                                        if (user_profile.counts.containsKey(attr_id)) {
                                            ((StringMap) countArr.get(profile_idx)).put(key, user_profile.counts.get(attr_id));
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (has_extra) {
                        stream.readString();
                    }
                    break;
                case 82:
                    {
                        String field_name = stream.readString();
                        if (rev_ver >= 1004) {
                            String picked_value = stream.readString();
                            String empty_value = stream.readString();
                            int option_index = attrTable.indexOf(field_name);
                            if (option_index >= 0) {
                                int attr_id = attrTable.get(option_index).id;
                                for (int profile_idx = 0; profile_idx < profile_count; profile_idx++) {
                                    UserProfile user_profile = (UserProfile) userProfiles.get(profile_idx);
                                    if (user_profile.labels.containsKey(attr_id)) {
                                        String value = (String) user_profile.labels.get(attr_id);
                                        if (use_pickvalue) {
                                            if (!OZ.isNullOrEmptyText(value)) {
                                                if (!OZ.isNullOrEmptyText(picked_value)) {
                                                    value = picked_value;
                                                }
                                            } else {
                                                if (ignore_first && profile_idx == 0) {
                                                    continue;
                                                }
                                                value = empty_value;
                                            }
                                        } else if (ignore_first && profile_idx == 0 && OZ.isNullOrEmptyText(value)) {
                                            continue;
                                        }
                                        if (base64_alternative != null && value.length() > 5 && OZ.safeSubstring(value, 0, 5).toLowerCase().equals("data:")) {
                                            int base64_position = value.indexOf(";base64,");
                                            if (base64_position < 0) {
                                                base64_position = value.toLowerCase().indexOf(";base64,");
                                            }
                                            if (base64_position > 0) {
                                                value = base64_alternative;
                                            }
                                        }
                                        ((CJOZAttributeList) attrListArr.get(profile_idx)).put(key, value);
                                        if (user_profile.timestamps.containsKey(attr_id)) {
                                            ((StringMap) timestampArr.get(profile_idx)).put(key, user_profile.timestamps.get(attr_id));
                                        }
                                        if (user_profile.counts.containsKey(attr_id)) {
                                            ((StringMap) countArr.get(profile_idx)).put(key, user_profile.counts.get(attr_id));
                                        }
                                    }
                                }
                            }
                        }
                        if (has_extra && stream.readBoolean()) {
                            stream.readString();
                        }
                        break;
                    }
                case 87:
                    if (rev_ver >= 1002) {
                        String field_name = stream.readString();
                        String field_code = stream.readString();
                        int option_index = attrTable.indexOf(field_name);
                        if (option_index >= 0) {
                            int attr_id = attrTable.get(option_index).id;
                            for (int profile_idx = 0; profile_idx < profile_count; profile_idx++) {
                                UserProfile user_profile = (UserProfile) userProfiles.get(profile_idx);
                                if (user_profile.labels.containsKey(attr_id)) {
                                    // Type 87 always reads by index, and it has no by-value flag
                                    // in any version.
                                    String option_value = ChoiceShape.formatIndex(OZ.parseIntLenient((String) user_profile.labels.get(attr_id)), field_code);
                                    if (!ignore_first || profile_idx != 0 || !OZ.isNullOrEmptyText(option_value)) {
                                        ((CJOZAttributeList) attrListArr.get(profile_idx)).put(key, option_value);
                                        if (user_profile.timestamps.containsKey(attr_id)) {
                                            ((StringMap) timestampArr.get(profile_idx)).put(key, user_profile.timestamps.get(attr_id));
                                        }
                                        if (user_profile.counts.containsKey(attr_id)) {
                                            ((StringMap) countArr.get(profile_idx)).put(key, user_profile.counts.get(attr_id));
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (has_extra) {
                        stream.readString();
                    }
                    break;
                case 89:
                    {
                        int option_index = attrTable.indexOf(stream.readString());
                        if (option_index >= 0) {
                            int attr_id = attrTable.get(option_index).id;
                            for (int profile_idx = 0; profile_idx < profile_count; profile_idx++) {
                                UserProfile user_profile = (UserProfile) userProfiles.get(profile_idx);
                                if (user_profile.labels.containsKey(attr_id)) {
                                    String value = (String) user_profile.labels.get(attr_id);
                                    if (!ignore_first || profile_idx != 0 || !OZ.isNullOrEmptyText(value)) {
                                        // Any non-empty value is replaced here, whether or not it
                                        // is a data URI.
                                        if (base64_alternative != null && value.length() > 0) {
                                            value = base64_alternative;
                                        }
                                        ((CJOZAttributeList) attrListArr.get(profile_idx)).put(key, value);
                                        if (user_profile.timestamps.containsKey(attr_id)) {
                                            ((StringMap) timestampArr.get(profile_idx)).put(key, user_profile.timestamps.get(attr_id));
                                        }
                                        if (user_profile.counts.containsKey(attr_id)) {
                                            ((StringMap) countArr.get(profile_idx)).put(key, user_profile.counts.get(attr_id));
                                        }
                                    }
                                }
                            }
                        }
                        if (has_extra && stream.readBoolean()) {
                            stream.readString();
                        }
                        break;
                    }
                default:
                    break;
            }
        }
        // Fill in the grouped checkbox values; multi-select groups are joined as one CSV line
        for (String group_key : (Set<String>) group_values_map.keySet()) {
            ObjectList group_values = (ObjectList) group_values_map.get(group_key);
            String group_default = (String) group_default_map.get(group_key);
            boolean group_multi = (Boolean) group_multi_map.get(group_key);
            for (int profile_idx = 0; profile_idx < profile_count; profile_idx++) {
                CJOZAttributeList attr_list = (CJOZAttributeList) attrListArr.get(profile_idx);
                if (attr_list.find(group_key, new StringRef("")) > -1) {
                    ObjectList profile_values = (ObjectList) group_values.get(profile_idx);
                    String answer;
                    // No checked boxes gives the group default, except for profile 0 under
                    // ignore_first, where the group entry and its timestamp and count are removed.
                    if (profile_values.size() < 1) {
                        if (ignore_first && profile_idx == 0) {
                            attr_list.remove(group_key);
                            ((StringMap) timestampArr.get(profile_idx)).remove(group_key);
                            ((StringMap) countArr.get(profile_idx)).remove(group_key);
                            continue;
                        }
                        answer = group_default;
                    } else if (group_multi) {
                        TextBuffer csv_line = new TextBuffer();
                        for (int value_idx = 0; value_idx < profile_values.size(); value_idx++) {
                            boolean needs_quotes = false;
                            String item = (String) profile_values.get(value_idx);
                            // Characters 44, 34 and 10 are the comma, double quote and line feed.
                            // A carriage return is removed only when the value also holds a line
                            // feed.
                            if (item.indexOf(44) != -1) {
                                needs_quotes = true;
                            }
                            if (item.indexOf(34) != -1) {
                                item = OZ.replaceText(item, "\"", "\"\"");
                                needs_quotes = true;
                            }
                            if (item.indexOf(10) != -1) {
                                item = OZ.replaceText(item, "\r", "");
                                needs_quotes = true;
                            }
                            if (needs_quotes) {
                                item = "\"" + item + "\"";
                            }
                            if (csv_line.length() > 0) {
                                csv_line.append(',');
                            }
                            csv_line.append(item);
                        }
                        answer = csv_line.toString();
                    } else {
                        // A single-select group takes the first pick in item order, even when
                        // several boxes were checked.
                        answer = (String) profile_values.get(0);
                    }
                    attr_list.put(group_key, answer);
                }
            }
        }
    }
}
