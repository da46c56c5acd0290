package oz.api;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Set;

import app.core.FloatKey;
import app.core.OZ;
import app.core.OZByteArray;
import app.core.ObjectList;
import app.core.StringMap;
import app.core.StringRef;
import app.client.shape.ChoiceShape;
import app.client.shape.DateField;
import app.client.shape.ImageShape;
import game.client.util.AttributeTable;
import game.client.util.ClientUtil;
import game.client.util.RenderContext;
import oz.util.DateBuffer;
import oz.util.StringSplitter;
import oz.util.TextBuffer;
import oz.cache.shared.OzpArchive;
import oz.b.writer.BufferCommand;
import oz.viewer.error.ReportableException;
import oz.viewer.image.Resources;
import oz.viewer.report.ViewerState;
import app.ozd.ArchiveFormat;
import app.archive.zip.ReportLoader;

/**
 * Reads and rewrites the per-part input entries stored in an ArchiveFormat archive: the saved
 * input attribute values and the input2 descriptor that lists the input items.
 */
public class OZReportAPI {

    /**
     * Applies the values in t_input to one part of the archive and writes back the changed
     * entries. Returns false for a null or non-ArchiveFormat object, for an archive with no parts,
     * or when no sub-report was modified; a ReportableException also gives false, while an
     * IOException propagates.
     */
    public static boolean SetInputValueFromOZDObjectAt(Object obj, int nth, Hashtable t_input, int pageNo) throws IOException {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof ArchiveFormat)) {
            return false;
        }
        ArchiveFormat updateArchive = (ArchiveFormat) obj;
        boolean bSet = false;
        try {
            if (updateArchive.getPartList().size() == 0) {
                return false;
            }

            String part;
            // An out-of-range nth falls back to the first part, so a bad index still updates part
            // 0 rather than failing.
            if (nth < updateArchive.getPartList().size()) {
                part = updateArchive.getPartList().getName(nth);
            } else {
                part = updateArchive.getPartList().getName(0);
            }

            OzpArchive reportarchive = updateArchive.getReportArchive();
            String[] refPartsString = s_GetSubCount(reportarchive, part);
            // Element 0 holds the number of extra sub-reports; the main report is added on top, so
            // "2" gives refCount 3 (suffixes "", then two more).
            int refCount = 1 + OZ.parseIntLenient(refPartsString[0]);
            String[] refPartsArray = StringSplitter.split(";", refPartsString[1]);
            for (int iPart = 0; iPart < refCount; iPart++) {
                String sub;
                // Suffixes come from the ";"-separated names while they last; past the end of that
                // list the numeric index is used, e.g. iPart 3 with two names gives "_3".
                if (iPart > 0 && iPart - 1 < refPartsArray.length) {
                    sub = "_" + refPartsArray[iPart - 1];
                } else {
                    if (iPart == 0) {
                        sub = "";
                    } else {
                        sub = "_" + iPart;
                    }
                }
                byte[] report_input = reportarchive.getEntry(part, "report.input" + sub);
                byte[] report_input2 = reportarchive.getEntry(part, "report.input2" + sub);
                // Both input entries must exist and be non-empty for a sub-report to be processed;
                // otherwise it is skipped without affecting the others.
                if (report_input == null || report_input.length <= 0 || report_input2 == null || report_input2.length <= 0) {
                    continue;
                }

                ObjectList history = new ObjectList(ViewerState.class);
                boolean bLoaded = false;
                {
                    byte[] linbuf = reportarchive.getEntry(part, "report.history" + sub);
                    if (linbuf != null && linbuf.length > 0) {
                        bLoaded = ReportLoader.parseHistory(linbuf, linbuf.length, history, 0, 0);
                    }
                }
                CJDataInputStream dis = new CJDataInputStream(new ByteArrayInputStream(report_input, 0, report_input.length));
                AttributeTable attrib_values = new AttributeTable(); // report.input
                AttributeTable lastattrib_values = new AttributeTable(); // 가장 마지막 유효한 페이지의 buffered 값
                int psize = history.size();
                // Clamped to the history size so the page loops never read page entries past the
                // last recorded page.
                int lastPage = pageNo;
                if (lastPage > psize) {
                    lastPage = psize;
                }

                StringMap hidden_keys = null;
                // Paged layout: report.input plus report1.input give the first page, and each
                // later page entry is applied on top as a delta. Without a parsed history,
                // report.input alone holds the whole table.
                if (bLoaded && psize > 0) {
                    byte[] linbuf;
                    linbuf = reportarchive.getEntry(part, "report1.input" + sub);
                    // Assumes report1.input exists whenever the history loaded; a missing entry
                    // would fail on linbuf.length.
                    attrib_values.readFirstPage(dis, new CJDataInputStream(new ByteArrayInputStream(linbuf, 0, linbuf.length)), null, null);
                    for (int ipage = 1; ipage < lastPage; ipage++) {
                        CJDataInputStream pagedis;
                        linbuf = reportarchive.getEntry(part, "report" + (ipage + 1) + ".input" + sub);
                        pagedis = new CJDataInputStream(new ByteArrayInputStream(linbuf, 0, linbuf.length));
                        // Saves the state before the last applied page, so that page can later be
                        // rewritten as a delta against its predecessor.
                        if (ipage == (lastPage - 1)) {
                            // 마지막 유효한 페이지 직전의 값
                            lastattrib_values.copyFrom(attrib_values);
                        }
                        attrib_values.readPage(pagedis, null, ipage);
                    }
                    // Pages after the requested one are not applied, but their keys are collected
                    // in hidden_keys for _SetInputValue. hidden_keys stays null when nothing lies
                    // past the requested page.
                    if (lastPage < psize) {
                        hidden_keys = new StringMap();
                    }
                    // pages after the requested one only contribute their keys
                    for (int ipage = lastPage; ipage < psize; ipage++) {
                        linbuf = reportarchive.getEntry(part, "report" + (ipage + 1) + ".input" + sub);
                        AttributeTable.readKeys(new CJDataInputStream(new ByteArrayInputStream(linbuf, 0, linbuf.length)), hidden_keys);
                    }
                } else {
                    attrib_values.read(dis, false);
                }
                boolean bModified = false;
                ByteArrayOutputStream baos_inputvalue = new ByteArrayOutputStream();
                // Must run before _SetInputValue, which sees the user-defined parameters for this
                // part.
                _Setting_Userdefine_Param(reportarchive, part);
                bModified = OZReportAPI._SetInputValue(attrib_values, hidden_keys, report_input2, baos_inputvalue, t_input, false);
                if (bModified) {
                    {
                        ByteArrayOutputStream baos_in = new ByteArrayOutputStream();
                        CJDataOutputStream xout = new CJDataOutputStream(baos_in);
                        // The write-back mirrors the read: a paged table rewrites only the entry
                        // for the last applied page, and a flat table rewrites report.input.
                        if (bLoaded && psize > 0) {
                            // With lastPage 0 or 1 only the first page was read, so the base entry
                            // and report1.input are both regenerated.
                            if (lastPage < 2) {
                                ByteArrayOutputStream baos_last = new ByteArrayOutputStream();
                                CJDataOutputStream dos_last = new CJDataOutputStream(baos_last);
                                attrib_values.writeFirstPage(xout, dos_last, null);
                                xout.close();
                                dos_last.close();
                                // Each entry is removed before being put back, so the new bytes
                                // replace the old ones under the same name.
                                reportarchive.removeEntry(part, "report1.input" + sub);
                                reportarchive.putEntry(part, "report1.input" + sub, new OZByteArray(baos_last.toByteArray()));
                                reportarchive.removeEntry(part, "report.input" + sub);
                                reportarchive.putEntry(part, "report.input" + sub, new OZByteArray(baos_in.toByteArray()));
                            } else {
                                // Writes only the differences from the previous page's state,
                                // which keeps the page chain consistent for later reads.
                                attrib_values.writePage(xout, lastattrib_values);
                                xout.flush();
                                reportarchive.removeEntry(part, "report" + lastPage + ".input" + sub);
                                reportarchive.putEntry(part, "report" + lastPage + ".input" + sub, new OZByteArray(baos_in.toByteArray()));
                            }
                        } else {
                            attrib_values.write(xout);
                            xout.flush();
                            reportarchive.removeEntry(part, "report.input" + sub);
                            reportarchive.putEntry(part, "report.input" + sub, new OZByteArray(baos_in.toByteArray()));
                        }
                    }
                    {
                        // The input2 descriptor is replaced with the bytes produced by
                        // _SetInputValue, so it matches the values just written.
                        reportarchive.removeEntry(part, "report.input2" + sub);
                        reportarchive.putEntry(part, "report.input2" + sub, new OZByteArray(baos_inputvalue.toByteArray()));
                    }
                    bSet = true;
                }
            }
            // True if at least one sub-report of the chosen part was rewritten.
            if (!bSet) {
                return false;
            }
            return true;
        } catch (ReportableException go) {
            return false;
        }
    }

    /**
     * Reads the input descriptor in buf and, for each item whose name is already a key in t_input,
     * stores its current value there. Keys not present in t_input are never added, except
     * checklist fields collected below. Returns true if any entry was set.
     */
    private static boolean _GetInputValue(AttributeTable attrib_values, byte[] buf, Hashtable t_input, Hashtable t_options) throws IOException {
        boolean bUseImagePickValue = false;
        boolean bSignpadUseSignedValue = false;
        boolean bSignpadKeepRatio = false;
        // Defaults to true: only items marked as entered are reported unless the option is the
        // string "false".
        boolean bVisibleAndSendableItemsOnly = true;
        String 참조Base64 = null;
        String 참조Base64forImage = null;
        if (t_options != null) {
            if (t_options.containsKey("imagepicker_use_pickvalue")) {
                Object ovalue = t_options.get("imagepicker_use_pickvalue");
                if (ovalue != null && ovalue.toString().equalsIgnoreCase("true")) {
                    bUseImagePickValue = true;
                }
            }
            if (t_options.containsKey("signpad_use_signedvalue")) {
                Object ovalue = t_options.get("signpad_use_signedvalue");
                if (ovalue != null && ovalue.toString().equalsIgnoreCase("true")) {
                    bSignpadUseSignedValue = true;
                }
            }
            if (t_options.containsKey("signpad_keep_ratio")) {
                Object ovalue = t_options.get("signpad_keep_ratio");
                if (ovalue != null && ovalue.toString().equalsIgnoreCase("true")) {
                    bSignpadKeepRatio = true;
                }
            }
            if (t_options.containsKey("visible_and_sendable_only")) {
                Object ovalue = t_options.get("visible_and_sendable_only");
                if (ovalue != null && ovalue.toString().equalsIgnoreCase("false")) {
                    bVisibleAndSendableItemsOnly = false;
                }
            }
            // base64_alternative also replaces signpad images; the "_except_signpad" form is
            // consulted only when the first key is absent, and it leaves signpad values untouched.
            if (t_options.containsKey("base64_alternative")) {
                Object ovalue = t_options.get("base64_alternative");
                if (ovalue != null && ovalue.toString().length() > 0) {
                    참조Base64 = ovalue.toString();
                    참조Base64forImage = 참조Base64; // force set as base64_alternative
                }
            } else if (t_options.containsKey("base64_alternative_except_signpad")) {
                Object ovalue = t_options.get("base64_alternative_except_signpad");
                if (ovalue != null && ovalue.toString().length() > 0) {
                    참조Base64 = ovalue.toString();
                }
            }
        }
        boolean bModified = false;
        CJDataInputStream dis = new CJDataInputStream(new ByteArrayInputStream(buf, 0, buf.length));
        // Format version: fields added at 1002, 1003, 1004 and 1005 are read only when inputver is
        // high enough. Every field present must be consumed, even when skipped, or the stream
        // falls out of step for the following items.
        int inputver = dis.readInt();
        StringMap omitvalue_table = new StringMap();
        StringMap isArray_table = new StringMap();
        StringMap t_stringbuffers = new StringMap();
        int inputcount = dis.readInt();
        // each entry: type, field name, whether it was entered, then type specific data
        for (int i = 0; i < inputcount; i++) {
            int type = dis.readInt();
            String sataname = dis.readString();
            boolean isInputed = dis.readBoolean();
            switch (type) {
                case 44: {
                    String refname = dis.readString();
                    StringRef str = new StringRef("");
                    String item_value = "";
                    if (attrib_values.getValue(refname, str)) {
                        item_value = (String) str.value;
                    }
                    // && binds tighter than ||: skip when the item is not entered in visible-only
                    // mode, or when the caller did not ask for the name.
                    if (bVisibleAndSendableItemsOnly && !isInputed || !t_input.containsKey(sataname)) {
                        break;
                    }
                    t_input.put(sataname, item_value);
                    bModified = true;
                }
                break;

                case 52: {
                    // Unentered items are reported from the attribute table only when the
                    // visible-only filter is off; otherwise their descriptor fields are read past
                    // below.
                    if (!isInputed && !bVisibleAndSendableItemsOnly) {
                        if (inputver >= 1002) {
                            String refname = dis.readString();
                            String fieldname = dis.readString();
                            String checked_value = dis.readString();
                            String item_text = dis.readString();
                            String customValue = dis.readString();
                            if (inputver >= 1003) {
                                boolean bArrayType = dis.readBoolean();
                                // The checklist group is keyed by fieldname, not the item name, so
                                // several items sharing a field collect into one list. The custom
                                // value and array flag are taken from the first item seen.
                                if (t_input.containsKey(fieldname)) {
                                    ObjectList s_array;
                                    if (t_stringbuffers.containsKey(fieldname)) {
                                        s_array = (ObjectList) t_stringbuffers.get(fieldname);
                                    } else {
                                        omitvalue_table.put(fieldname, customValue);
                                        isArray_table.put(fieldname, bArrayType);
                                        s_array = new ObjectList(String.class);
                                        t_stringbuffers.put(fieldname, s_array);
                                    }
                                    StringRef str = new StringRef("");
                                    String item_value = "";
                                    if (attrib_values.getValue(refname, str)) {
                                        item_value = (String) str.value;
                                    }
                                    // "y" marks a checked item; its value is the checked value, or
                                    // the item text when that is empty. Unchecked items are not
                                    // added to the list.
                                    if (item_value.equals("y")) {
                                        if (checked_value.length() != 0) {
                                            item_value = checked_value;
                                        } else {
                                            item_value = item_text;
                                        }
                                        s_array.add(item_value);
                                    }
                                    // This interim value is overwritten by the aggregation loop
                                    // after all items are read.
                                    t_input.put(fieldname, item_value);
                                }
                            }
                        }
                        break;
                    }
                    if (inputver >= 1002) {
                        dis.readString();
                        dis.readString();
                        dis.readString();
                        dis.readString();
                        dis.readString();
                        if (inputver >= 1003) {
                            dis.readBoolean();
                        }
                    }
                    if (isInputed) {
                        dis.readBoolean();
                        String pl_value = dis.readString();
                        if (t_input.containsKey(sataname)) {
                            t_input.put(sataname, pl_value);
                            bModified = true;
                        }
                    }
                }
                break;

                case 53: {
                    if (!isInputed && !bVisibleAndSendableItemsOnly) {
                        if (inputver >= 1002) {
                            String refname = dis.readString();
                            String true_value = dis.readString();
                            String false_value = dis.readString();
                            String prefix = dis.readString();
                            if (t_input.containsKey(sataname)) {
                                StringRef str = new StringRef("");
                                String item_value = "";
                                if (attrib_values.getValue(refname, str)) {
                                    item_value = (String) str.value;
                                }
                                String result;
                                if (item_value.equals("y")) {
                                    // Only the literal markers "::true" and "::false" get the
                                    // prefix; any other configured value is used as is.
                                    if (true_value.equals("::true")) {
                                        result = prefix + true_value;
                                    } else {
                                        result = true_value;
                                    }
                                } else if (false_value.equals("::false")) {
                                    result = prefix + false_value;
                                } else {
                                    result = false_value;
                                }
                                t_input.put(sataname, result);
                                bModified = true;
                            }
                        }
                        break;
                    }
                    if (inputver >= 1002) {
                        dis.readString();
                        dis.readString();
                        dis.readString();
                        dis.readString();
                    }
                    if (isInputed) {
                        String pl_value = dis.readString();
                        if (t_input.containsKey(sataname)) {
                            t_input.put(sataname, pl_value);
                            bModified = true;
                        }
                    }
                }
                break;

                case 54: {
                    String refname = dis.readString();
                    StringRef str = new StringRef("");
                    String item_value = "";
                    if (attrib_values.getValue(refname, str)) {
                        item_value = (String) str.value;
                    }
                    if (bVisibleAndSendableItemsOnly && !isInputed || !t_input.containsKey(sataname)) {
                        break;
                    }
                    t_input.put(sataname, item_value);
                    bModified = true;
                }
                break;

                case 55: {
                    if (!isInputed && !bVisibleAndSendableItemsOnly) {
                        if (inputver >= 1002) {
                            String refname = dis.readString();
                            String comp_value = dis.readString();
                            boolean bArrayType = false;
                            if (inputver >= 1005) {
                                bArrayType = dis.readBoolean();
                            }
                            if (t_input.containsKey(sataname)) {
                                StringRef str = new StringRef("");
                                String item_value = "";
                                if (attrib_values.getValue(refname, str)) {
                                    item_value = (String) str.value;
                                }
                                String result;
                                // With array type the stored value is formatted as a list against
                                // comp_value; otherwise it is parsed leniently as an index.
                                if (bArrayType) {
                                    result = ChoiceShape.formatArray(item_value, comp_value);
                                } else {
                                    result = ChoiceShape.formatIndex(OZ.parseIntLenient(item_value), comp_value);
                                }
                                t_input.put(sataname, result);
                                bModified = true;
                            }
                        }
                        break;
                    }
                    if (inputver >= 1002) {
                        dis.readString();
                        dis.readString();
                        if (inputver >= 1005) {
                            dis.readBoolean();
                        }
                    }
                    if (isInputed) {
                        String pl_value = dis.readString();
                        if (t_input.containsKey(sataname)) {
                            t_input.put(sataname, pl_value);
                            bModified = true;
                        }
                    }
                }
                break;

                case 57: {
                    String refname = dis.readString();
                    StringRef str = new StringRef("");
                    String item_value = "";
                    if (attrib_values.getValue(refname, str)) {
                        item_value = (String) str.value;
                    }
                    if (inputver >= 1004) {
                        String signed_value = dis.readString();
                        String unsigned_value = dis.readString();
                        // In visible-only mode an unentered signpad is skipped. For an entered
                        // one, a true flag carries a stored string that replaces item_value,
                        // unless the current value matches Resources.OZDPI; then the stored string
                        // is read and discarded so the stream stays aligned.
                        if (isInputed || bVisibleAndSendableItemsOnly) {
                            if (!isInputed) {
                                break;
                            }
                            if (dis.readBoolean()) {
                                if (Resources.OZDPI.matches(item_value)) {
                                    dis.readString();
                                    if (t_input.containsKey(sataname)) {
                                        t_input.put(sataname, item_value);
                                        bModified = true;
                                    }
                                    break;
                                }
                                item_value = dis.readString();
                            }
                        }
                        // An empty signature yields unsigned_value; a non-empty one yields
                        // signed_value when that is set.
                        if (bSignpadUseSignedValue) {
                            if (!OZ.isNullOrEmptyText(item_value)) {
                                if (!OZ.isNullOrEmptyText(signed_value)) {
                                    item_value = signed_value;
                                }
                            } else {
                                item_value = unsigned_value;
                            }
                        }
                        // Matches 16 characters of the "data:image/ozvp;" prefix. A vector
                        // signature without a scale is re-encoded with the parsed ratio; the ratio
                        // must be positive.
                        if (bSignpadKeepRatio && item_value.length() > 16 && item_value.substring(0, 16).equals("data:image/ozvp;")) {
                            StringRef errorString = new StringRef("");
                            FloatKey ratio = new FloatKey(0.0F);
                            BufferCommand cmd = ImageShape.parseVector(item_value, errorString, ratio);
                            if (cmd != null && (cmd.getInfo() == null || cmd.getInfo().getScale() == 0.0F) && !(ratio.value <= 0.0F)) {
                                String lingeriesign = "";
                                float costnumber = 0.0F;
                                if (cmd.getInfo() == null) {
                                    cmd.createInfo();
                                }
                                if (cmd.getInfo() != null) {
                                    lingeriesign = cmd.getInfo().getName();
                                    costnumber = cmd.getInfo().getSize();
                                }
                                item_value = ImageShape.toVectorString(cmd, ratio.value, true,
                                    lingeriesign, costnumber);
                            }
                        } else if ((item_value.length() <= 16 || item_value.substring(0, 16).compareTo("data:image/ozvs;") != 0)
                                && !Resources.OZDPI.matches(item_value) && 참조Base64forImage != null && item_value.length() > 5
                                && OZ.safeSubstring(item_value, 0, 5).toLowerCase().equals("data:")) {
                            int poss = item_value.indexOf(";base64,");
                            if (poss < 0) {
                                // First tries a case-sensitive match, then a lower-cased copy, so
                                // ";BASE64," is also found. poss > 0 requires something before the
                                // marker.
                                poss = item_value.toLowerCase().indexOf(";base64,");
                            }
                            if (poss > 0) {
                                item_value = 참조Base64forImage;
                            }
                        }
                        if (t_input.containsKey(sataname)) {
                            t_input.put(sataname, item_value);
                            bModified = true;
                        }
                        break;
                    }
                    // Versions before 1004 carry only the flag and the optional stored string.
                    if (isInputed) {
                        if (dis.readBoolean()) {
                            item_value = dis.readString();
                        }
                        if (t_input.containsKey(sataname)) {
                            t_input.put(sataname, item_value);
                            bModified = true;
                        }
                    }
                }
                break;

                case 58: {
                    String refname = dis.readString();
                    StringRef str = new StringRef("");
                    String item_value = "";
                    if (attrib_values.getValue(refname, str)) {
                        item_value = (String) str.value;
                    }
                    if (isInputed || bVisibleAndSendableItemsOnly) {
                        if (!isInputed) {
                            break;
                        }
                        if (dis.readBoolean()) {
                            item_value = dis.readString();
                        }
                    }
                    // Any data URI with a base64 marker is replaced wholesale by the alternative
                    // string.
                    if (참조Base64 != null && item_value.length() > 5 && OZ.safeSubstring(item_value, 0, 5).toLowerCase().equals("data:")) {
                        int poss = item_value.indexOf(";base64,");
                        if (poss < 0) {
                            poss = item_value.toLowerCase().indexOf(";base64,");
                        }
                        if (poss > 0) {
                            item_value = 참조Base64;
                        }
                    }
                    if (t_input.containsKey(sataname)) {
                        t_input.put(sataname, item_value);
                        bModified = true;
                    }
                }
                break;

                case 59: {
                    if (!isInputed && !bVisibleAndSendableItemsOnly) {
                        if (inputver >= 1002) {
                            String refname = dis.readString();
                            String comp_value = dis.readString();
                            String customValue = dis.readString();
                            if (t_input.containsKey(sataname)) {
                                RenderContext hj = ClientUtil.getContext(customValue, false);
                                int userHint = ClientUtil.getUserHint();
                                StringRef str = new StringRef("");
                                String item_value2 = "";
                                if (attrib_values.getValue(refname, str)) {
                                    item_value2 = (String) str.value;
                                }
                                if (!OZ.isNullOrEmptyText(item_value2)) {
                                    // A non-empty value is read as a numeric timestamp and
                                    // formatted with comp_value in the locale context named by
                                    // customValue.
                                    DateBuffer dalguri = new DateBuffer(OZ.parseLongSafe(item_value2));
                                    item_value2 = DateField.formatDateWith(dalguri, comp_value, hj, userHint);
                                }
                                t_input.put(sataname, item_value2);
                                bModified = true;
                            }
                        }
                        break;
                    }
                    if (inputver >= 1002) {
                        dis.readString();
                        dis.readString();
                        dis.readString();
                    }
                    if (isInputed) {
                        String pl_value = dis.readString();
                        // The trailing long is consumed only to keep the stream aligned; the
                        // stored display string is used.
                        dis.readLong();
                        if (t_input.containsKey(sataname)) {
                            t_input.put(sataname, pl_value);
                            bModified = true;
                        }
                    }
                }
                break;

                case 60: {
                    if (!isInputed && !bVisibleAndSendableItemsOnly) {
                        if (inputver >= 1002) {
                            String refname = dis.readString();
                            if (t_input.containsKey(sataname)) {
                                StringRef str = new StringRef("");
                                String item_value = "";
                                if (attrib_values.getValue(refname, str)) {
                                    item_value = (String) str.value;
                                }
                                t_input.put(sataname, item_value);
                                bModified = true;
                            }
                        }
                        break;
                    }
                    if (inputver >= 1002) {
                        dis.readString();
                    }
                    if (isInputed) {
                        String pl_value = dis.readString();
                        if (t_input.containsKey(sataname)) {
                            t_input.put(sataname, pl_value);
                            bModified = true;
                        }
                    }
                }
                break;

                case 82: {
                    String refname = dis.readString();
                    StringRef str = new StringRef("");
                    String item_value = "";
                    if (attrib_values.getValue(refname, str)) {
                        item_value = (String) str.value;
                    }
                    if (inputver >= 1004) {
                        String defaultvalue = dis.readString();
                        String sub_description22 = dis.readString();
                        if (isInputed || bVisibleAndSendableItemsOnly) {
                            if (!isInputed) {
                                break;
                            }
                            if (dis.readBoolean()) {
                                item_value = dis.readString();
                            }
                        }
                        // With the pick-value option, a non-empty picked value yields the default
                        // value when that is set, and an empty one yields the alternate
                        // description.
                        if (bUseImagePickValue) {
                            if (!OZ.isNullOrEmptyText(item_value)) {
                                if (!OZ.isNullOrEmptyText(defaultvalue)) {
                                    item_value = defaultvalue;
                                }
                            } else {
                                item_value = sub_description22;
                            }
                        }
                        if (참조Base64 != null && item_value.length() > 5 && OZ.safeSubstring(item_value, 0, 5).toLowerCase().equals("data:")) {
                            int poss = item_value.indexOf(";base64,");
                            if (poss < 0) {
                                poss = item_value.toLowerCase().indexOf(";base64,");
                            }
                            if (poss > 0) {
                                item_value = 참조Base64;
                            }
                        }
                        if (t_input.containsKey(sataname)) {
                            t_input.put(sataname, item_value);
                            bModified = true;
                        }
                        break;
                    }
                    if (isInputed) {
                        if (dis.readBoolean()) {
                            item_value = dis.readString();
                        }
                        if (t_input.containsKey(sataname)) {
                            t_input.put(sataname, item_value);
                            bModified = true;
                        }
                    }
                }
                break;

                case 87: {
                    if (!isInputed && !bVisibleAndSendableItemsOnly) {
                        if (inputver >= 1002) {
                            String refname = dis.readString();
                            String comp_value = dis.readString();
                            if (t_input.containsKey(sataname)) {
                                StringRef str = new StringRef("");
                                String item_value = "";
                                if (attrib_values.getValue(refname, str)) {
                                    item_value = (String) str.value;
                                }
                                t_input.put(sataname, ChoiceShape.formatIndex(OZ.parseIntLenient(item_value), comp_value));
                                bModified = true;
                            }
                        }
                        break;
                    }
                    if (inputver >= 1002) {
                        dis.readString();
                        dis.readString();
                    }
                    if (isInputed) {
                        String readvalue = dis.readString();
                        if (t_input.containsKey(sataname)) {
                            t_input.put(sataname, readvalue);
                            bModified = true;
                        }
                    }
                }
                break;

                case 89: {
                    String refname = dis.readString();
                    StringRef str = new StringRef("");
                    String item_value = "";
                    if (attrib_values.getValue(refname, str)) {
                        item_value = (String) str.value;
                    }
                    if (isInputed || bVisibleAndSendableItemsOnly) {
                        if (!isInputed) {
                            break;
                        }
                        if (dis.readBoolean()) {
                            item_value = dis.readString();
                        }
                    }
                    // Any non-empty value is replaced, with no data: or base64 check, unlike the
                    // other image types.
                    if (참조Base64 != null && item_value.length() > 0) {
                        item_value = 참조Base64;
                    }
                    if (t_input.containsKey(sataname)) {
                        t_input.put(sataname, item_value);
                        bModified = true;
                    }
                }
                break;

                // Unknown types read nothing past the common header, so the rest of the stream
                // would be misread.
                default:
                    break;
            }
        }

        // collected checklist values: joined as CSV for array types, otherwise the first one
        for (String srcfieldname : (Set<String>) t_stringbuffers.keySet()) {
            ObjectList list = (ObjectList) t_stringbuffers.get(srcfieldname);
            String customValue = (String) omitvalue_table.get(srcfieldname);
            boolean bArrayType = (Boolean) isArray_table.get(srcfieldname);
            String item_value;
            // A group with no checked item takes the custom value read for its first item.
            if (list.size() < 1) {
                item_value = customValue;
            } else if (bArrayType) {
                TextBuffer ss = new TextBuffer();
                for (int i = 0; i < list.size(); i++) {
                    boolean bValueable = false;
                    String s = (String) list.get(i);
                    {
                        // Quoted like CSV: fields containing a comma, quote or newline are wrapped
                        // in quotes and inner quotes doubled, e.g. a"b becomes "a""b". Carriage
                        // returns are dropped only when a newline is present.
                        if (s.indexOf(',') != -1) { // comma
                            bValueable = true;
                        }
                        if (s.indexOf('"') != -1) {
                            s = OZ.replaceText(s, "\"", "\"\"");
                            bValueable = true;
                        }
                        if (s.indexOf('\n') != -1) {
                            s = OZ.replaceText(s, "\r", "");
                            bValueable = true;
                        }
                        if (bValueable) {
                            s = "\"" + s + "\"";
                        }
                        if (ss.length() > 0) {
                            ss.appendChar(',');
                        }
                        ss.append(s);
                    }
                }
                item_value = ss.toString();
            } else {
                // Without array type only the first checked value is kept.
                item_value = (String) list.get(0);
            }
            t_input.put(srcfieldname, item_value);
            // Counts as a modification even when the field already held this value.
            bModified = true;
        }
        if (bModified) {
            return true;
        }
        return false;
    }

}
