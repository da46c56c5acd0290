package app.client.shape;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;
import common.io.vfs.VirtualFile;
import common.io.vfs.VirtualFileInputStream;
import common.io.vfs.VirtualFileOutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import app.core.EntryIterator;
import app.core.FloatArray;
import app.core.IntHashMap;
import app.core.IntObjectMap;
import app.core.IntRef;
import app.core.MutableBoolean;
import app.core.OZ;
import app.core.ObjectList;
import app.core.PropertyBag;
import app.core.SessionState;
import app.core.StringMap;
import oz.client.data.Observer;
import oz.client.shape.barcode.BooleanShape;
import oz.client.shape.barcode.FormatShape;
import oz.client.shape.barcode.IntegerShape;
import oz.client.shape.barcode.LabelShape;
import oz.client.shape.barcode.NumberShape;
import oz.client.shape.barcode.PatternShape;
import oz.client.shape.barcode.RangeShape;
import oz.client.shape.barcode.TextFormatShape;
import oz.engine.data.ShapeDataModule;
import oz.script.builtin.ScriptContext;
import oz.util.form.AttributeMap;
import oz.util.form.FormParser;
import oz.b.writer.BufferCommand;
import oz.b.writer.GraphicsState;
import oz.viewer.error.ErrorReporter;
import oz.viewer.error.ReportableException;
import oz.viewer.report.ReportDocument;
import ozc.org.mozilla.javascript.Undefined;

// Loads and saves the document's global variables, SDM data, input filters and radio groups,
// and resolves property values and flags, including whether a property may be stored.
public class ShapeDocument extends ShapeContext implements Observer {

    public AppHost settings;
    public int docId;

    public ObjectList dataModules;
    private ObjectList connectors;

    private int mode;
    public StringMap addedValues = new StringMap();
    private ScriptContext scriptRunner = null;
    private StringMap outputMap = new StringMap();
    private ObjectList paramDefs;
    public StringMap descriptionMap = new StringMap();
    private String dfData;
    public ObjectList extraParams2;
    private ObjectList components = new ObjectList(FormatShape.class);
    private int defaultValue;
    public AttributeMap layout;
    public IntHashMap indexMap;
    private int blockIndex;
    private IntObjectMap lookup = new IntObjectMap();
    public FloatArray bindings = new FloatArray();

    public StringMap contextMap = null;

    private int dirtyFlags = 0;

    /**
     * The dirty bit and the map are cleared before the file check, so a missing file leaves no
     * global variables. A read error keeps the entries read so far.
     */
    public void loadGlobalVars2() {
		this.dirtyFlags &= ~0x01;
		this.addedValues.clear();
		String s = SessionState.current().homePath + "/docs/" + this.getTimeout() + "/doc_globalvar" + this.docId + ".data";
		if (!new VirtualFile(s).exists()) {
			return;
		}
		CJDataInputStream dataInputStream2 = null;
		try {
			dataInputStream2 = new CJDataInputStream(new BufferedInputStream(new GZIPInputStream(new VirtualFileInputStream(s))));
			// The first int is skipped; the second is the number of entries.
			dataInputStream2.readInt();
			final int intValue2 = dataInputStream2.readInt();
			for (int i = 0; i < intValue2; ++i) {
				final String utf = dataInputStream2.readUTF2();
				// Tag 1 is a double, 2 a boolean, 3 a string and -1 Undefined. Any other tag
				// stores null and reads no value bytes.
				switch (dataInputStream2.readInt()) {
					case 2: {
						this.addedValues.put(utf, dataInputStream2.readBoolean());
						break;
					}
					case 1: {
						this.addedValues.put(utf, dataInputStream2.readDouble());
						break;
					}
					case 3: {
						this.addedValues.put(utf, dataInputStream2.readString());
						break;
					}
					case -1: {
						this.addedValues.put(utf, Undefined.instance);
						break;
					}
					default: {
						this.addedValues.put(utf, null);
						break;
					}
				}
			}
		}
		catch (Throwable t2) {
			ErrorReporter.reportCodeSource(1020070000, 1020070003, ErrorReporter.describe(t2), this.getViewer().peekPendingResult().getName());
		}
		finally {
			try {
				if (dataInputStream2 != null) {
					dataInputStream2.close();
				}
			}
			catch (Throwable t) {
				// close failures are ignored
			}
		}
	}

	/**
	 * A null payload deletes the old file, so a later loadSdmData never restores data that no
	 * longer exists. The payload is written behind a header int and its own length, which is the
	 * layout loadSdmData reads back.
	 */
	public void saveSdmData() {
		this.dirtyFlags &= ~0x2000;
		final byte[] buildCudBytes = ReportDocument.buildCudBytes(this);
		if (buildCudBytes == null) {
			final File file = new VirtualFile(SessionState.current().homePath + "/docs/" + this.getTimeout() + "/doc_sdm_cud" + this.docId + ".data");
			if (file.exists()) {
				file.delete();
			}
			return;
		}
		CJDataOutputStream dataOutputStream2 = null;
		try {
			dataOutputStream2 = new CJDataOutputStream(new BufferedOutputStream(new GZIPOutputStream(new VirtualFileOutputStream(SessionState.current().homePath + "/docs/" + this.getTimeout() + "/doc_sdm_cud" + this.docId + ".data"))));
			dataOutputStream2.writeInt(1001);
			dataOutputStream2.writeInt(buildCudBytes.length);
			dataOutputStream2.write(buildCudBytes);
		}
		catch (Throwable t) {
			ErrorReporter.reportCodeSource(1020070000, 1020070003, ErrorReporter.describe(t), this.getViewer().peekPendingResult().getName());
		}
		finally {
			try {
				if (dataOutputStream2 != null) {
					dataOutputStream2.close();
				}
			}
			catch (Throwable t2) {
				// close failures are ignored
			}
		}
	}

	/**
	 * The file starts with an int that is skipped, then the length written by saveSdmData; a
	 * length of zero or less loads nothing. Inside the payload come a version passed to every
	 * module, a module count, and one presence flag per module.
	 */
	public void loadSdmData() {
		this.dirtyFlags &= ~0x2000;
		final String string = SessionState.current().homePath + "/docs/" + this.getTimeout() + "/doc_sdm_cud" + this.docId + ".data";
		if (!new VirtualFile(string).exists()) {
			return;
		}
		CJDataInputStream dataInputStream2 = null;
		try {
			dataInputStream2 = new CJDataInputStream(new BufferedInputStream(new GZIPInputStream(new VirtualFileInputStream(string))));
			dataInputStream2.readInt();
			final ObjectList formDefinitions = this.getFormDefinitions();
			if (dataInputStream2.readInt() > 0) {
				final int int1 = dataInputStream2.readInt();
				// A stored count that differs from the current number of form definitions skips
				// the whole payload, so data saved for another layout is never applied. Each flag
				// at position i belongs to the data module at the same position.
				if (dataInputStream2.readInt() == formDefinitions.size()) {
					for (int i = 0; i < formDefinitions.size(); ++i) {
						if (dataInputStream2.readBoolean()) {
							((ShapeDataModule)this.dataModules.elementAt(i)).readVersioned(dataInputStream2, int1);
						}
					}
				}
			}
		}
		catch (Throwable t2) {
			ErrorReporter.reportCodeSource(1020070000, 1020070003, ErrorReporter.describe(t2), this.getViewer().peekPendingResult().getName());
		}
		finally {
			try {
				if (dataInputStream2 != null) {
					dataInputStream2.close();
				}
			}
			catch (Throwable t) {
				// close failures are ignored
			}
		}
	}

    public void saveInputFilters() {
        dirtyFlags &= ~0x0200;
        if (components.count() < 1) {
            File file = new VirtualFile(SessionState.current().homePath + "/docs/" + getTimeout() + "/doc_inputfilters" + docId + ".data");
            if (file.exists()) file.delete();
            return;
        }
        CJDataOutputStream stream = null;
        try {
            stream = new CJDataOutputStream(new BufferedOutputStream(new GZIPOutputStream(new VirtualFileOutputStream(SessionState.current().homePath + "/docs/" + getTimeout() + "/doc_inputfilters" + docId + ".data"))));
            stream.writeInt(1001);
            CJDataOutputStream dataOutputStream;
            int n = 9031;
            stream.writeInt(n);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(4096);
            IntObjectMap intObjectMap = new IntObjectMap();
            int n2 = components.count();
            dataOutputStream = new CJDataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeInt(n2);
            for (int i = 0; i < n2; ++i) {
                FormatShape formatShape = (FormatShape)components.get(i);
                dataOutputStream.writeInt(formatShape.getTypeCode());
                // Each component is followed by a false flag, which the loader reads and skips;
                // the loader uses n as the version for every component.
                formatShape.writeComponent(dataOutputStream, intObjectMap, n);
                dataOutputStream.writeBoolean(false);
            }
            // The stream holds the header int, the version n, then 0 and 1 (both skipped by the
            // loader), the property-bag count, the bags, and last the component block. Components
            // are written into a buffer first because writeComponent fills intObjectMap, and the
            // bags must come before the components in the file.
            stream.writeInt(0);
            stream.writeInt(1);
            stream.writeInt(intObjectMap.size());
            EntryIterator entryIterator = intObjectMap.values().iterator();
            while (entryIterator.hasNext()) {
                ShapeComponent.writeProperties((PropertyBag)entryIterator.next().getValue(), stream, n);
            }
            // The buffer has to be flushed before it is copied, or the last component bytes may
            // stay in the wrapping stream and the file ends short.
            dataOutputStream.flush();
            byteArrayOutputStream.writeTo(stream);
        }
        catch (Throwable throwable) {
            ErrorReporter.reportCodeSource(1020070000, 1020070003, ErrorReporter.describe(throwable), getViewer().peekPendingResult().getName());
        }
        finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            }
            catch (Throwable throwable) {
                // close failures are ignored
            }
        }
    }

    /**
     * The list is cleared before the file check, so a missing or unreadable file leaves no input
     * filters. If an unknown type code or a read error stops the loop, the filters read up to that
     * point stay in the list.
     */
    public void loadInputFilters() {
        dirtyFlags &= ~0x0200;
        components.clear();
        String string = SessionState.current().homePath + "/docs/" + getTimeout() + "/doc_inputfilters" + docId + ".data";
        if (!new VirtualFile(string).exists()) {
            return;
        }
        CJDataInputStream stream = null;
        try {
            stream = new CJDataInputStream(new BufferedInputStream(new GZIPInputStream(new VirtualFileInputStream(string))));
            stream.readInt();
            int n = stream.readInt();
            IntObjectMap intObjectMap = new IntObjectMap();
            IntHashMap intHashMap = new IntHashMap();
            stream.readInt();
            stream.readInt();
            int n2 = stream.readInt();
            for (int i = 0; i < n2; ++i) {
                // readProperties returns the parent id of the bag in intRef. Parents are linked
                // only after every bag is read, because a parent may appear after its child in the
                // file.
                IntRef intRef = new IntRef(0);
                PropertyBag propertyBag = ShapeComponent.readProperties(stream, n, intRef, true);
                int n3 = intRef.value;
                intObjectMap.put(propertyBag.getId(), propertyBag);
                intHashMap.put(propertyBag.getId(), n3);
            }
            // link each property bag to its parent by the stored parent id
            EntryIterator entryIterator = intObjectMap.values().iterator();
            while (entryIterator.hasNext()) {
                PropertyBag propertyBag = (PropertyBag)entryIterator.next().getValue();
                int n4 = -1;
                if (intHashMap.containsKey(propertyBag.getId())) {
                    n4 = intHashMap.get(propertyBag.getId());
                }
                PropertyBag propertyBag2 = null;
                // A parent id of -1, or one with no bag in this file, leaves the bag without a
                // parent.
                if (n4 != -1) {
                    propertyBag2 = (PropertyBag)intObjectMap.get(n4);
                }
                if (propertyBag2 != null) {
                    propertyBag.setParent(propertyBag2);
                }
            }
            n2 = stream.readInt();
            // A negative component count reads no components and is not treated as an error.
            if (n2 >= 0) {
                for (int i = 0; i < n2; ++i) {
                    FormatShape formatShape;
                    int n5 = stream.readInt();
                    switch (n5) {
                        case 301: {
                            formatShape = new NumberShape(this, stream, n, intObjectMap);
                            break;
                        }
                        case 302: {
                            formatShape = new PatternShape(this, stream, n, intObjectMap);
                            break;
                        }
                        case 303: {
                            formatShape = new IntegerShape(this, stream, n, intObjectMap);
                            break;
                        }
                        case 304: {
                            formatShape = new RangeShape(this, stream, n, intObjectMap);
                            break;
                        }
                        case 305: {
                            formatShape = new TextFormatShape(this, stream, n, intObjectMap);
                            break;
                        }
                        case 306: {
                            formatShape = new LabelShape(this, stream, n, intObjectMap);
                            break;
                        }
                        case 307: {
                            formatShape = new BooleanShape(this, stream, n, intObjectMap);
                            break;
                        }
                        // An unknown type code stops the load because the length of its body
                        // cannot be known, so the later components cannot be read.
                        default: {
                            throw new ReportableException("invalid comp type : (" + n5 + ")");
                        }
                    }
                    if (stream.readBoolean()) {
                        // the trailing flag is read but not used
                    }
                    components.add(formatShape);
                }
            }
        }
        catch (Throwable throwable) {
            ErrorReporter.reportCodeSource(1020070000, 1020070003, ErrorReporter.describe(throwable), getViewer().peekPendingResult().getName());
        }
        finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            }
            catch (Throwable throwable) {
                // close failures are ignored
            }
        }
    }

    /**
     * Mirrors saveInputFilters: the bags gathered by writeComponent are written before the
     * buffered component block. An empty list deletes the old file.
     */
    public void saveRadioGroups() {
        dirtyFlags &= ~0x0100;
        if (connectors.count() < 1) {
            File file = new VirtualFile(SessionState.current().homePath + "/docs/" + getTimeout() + "/doc_radiogroups" + docId + ".data");
            if (file.exists()) file.delete();
            return;
        }
        CJDataOutputStream stream = null;
        try {
            stream = new CJDataOutputStream(new BufferedOutputStream(new GZIPOutputStream(new VirtualFileOutputStream(SessionState.current().homePath + "/docs/" + getTimeout() + "/doc_radiogroups" + docId + ".data"))));
            stream.writeInt(1001);
            CJDataOutputStream dataOutputStream;
            int n = 9031;
            stream.writeInt(n);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(4096);
            IntObjectMap intObjectMap = new IntObjectMap();
            int n2 = connectors.count();
            dataOutputStream = new CJDataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeInt(n2);
            for (int i = 0; i < n2; ++i) {
                ChoiceField choiceField = (ChoiceField)connectors.get(i);
                dataOutputStream.writeInt(choiceField.getTypeCode());
                choiceField.writeComponent(dataOutputStream, intObjectMap, n);
                dataOutputStream.writeBoolean(false);
            }
            stream.writeInt(0);
            stream.writeInt(1);
            stream.writeInt(intObjectMap.size());
            EntryIterator entryIterator = intObjectMap.values().iterator();
            while (entryIterator.hasNext()) {
                ShapeComponent.writeProperties((PropertyBag)entryIterator.next().getValue(), stream, n);
            }
            dataOutputStream.flush();
            byteArrayOutputStream.writeTo(stream);
        }
        catch (Throwable throwable) {
            ErrorReporter.reportCodeSource(1020070000, 1020070003, ErrorReporter.describe(throwable), getViewer().peekPendingResult().getName());
        }
        finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            }
            catch (Throwable throwable) {
                // close failures are ignored
            }
        }
    }

    /**
     * Uses the same file layout as loadInputFilters, but 81 is the only component type it accepts.
     */
    public void loadRadioGroups() {
        dirtyFlags &= ~0x0100;
        connectors.clear();
        String string = SessionState.current().homePath + "/docs/" + getTimeout() + "/doc_radiogroups" + docId + ".data";
        if (!new VirtualFile(string).exists()) {
            return;
        }
        CJDataInputStream stream = null;
        try {
            stream = new CJDataInputStream(new BufferedInputStream(new GZIPInputStream(new VirtualFileInputStream(string))));
            stream.readInt();
            int n = stream.readInt();
            IntObjectMap intObjectMap = new IntObjectMap();
            IntHashMap intHashMap = new IntHashMap();
            stream.readInt();
            stream.readInt();
            int n3 = stream.readInt();
            for (int i = 0; i < n3; ++i) {
                IntRef intRef = new IntRef(0);
                PropertyBag propertyBag = ShapeComponent.readProperties(stream, n, intRef, true);
                int n4 = intRef.value;
                intObjectMap.put(propertyBag.getId(), propertyBag);
                intHashMap.put(propertyBag.getId(), n4);
            }
            // link each property bag to its parent by the stored parent id
            EntryIterator entryIterator = intObjectMap.values().iterator();
            while (entryIterator.hasNext()) {
                PropertyBag propertyBag = (PropertyBag)entryIterator.next().getValue();
                int n5 = -1;
                if (intHashMap.containsKey(propertyBag.getId())) {
                    n5 = intHashMap.get(propertyBag.getId());
                }
                PropertyBag propertyBag2 = null;
                if (n5 != -1) {
                    propertyBag2 = (PropertyBag)intObjectMap.get(n5);
                }
                if (propertyBag2 != null) {
                    propertyBag.setParent(propertyBag2);
                }
            }
            n3 = stream.readInt();
            if (n3 >= 0) {
                for (int i = 0; i < n3; ++i) {
                    ChoiceField choiceField;
                    int n6 = stream.readInt();
                    switch (n6) {
                        case 81: {
                            choiceField = new ChoiceField(this, stream, n, intObjectMap);
                            break;
                        }
                        default: {
                            throw new ReportableException("invalid comp type : (" + n6 + ")");
                        }
                    }
                    if (stream.readBoolean()) {
                        // the trailing flag is read but not used
                    }
                    connectors.add(choiceField);
                }
            }
        }
        catch (Throwable throwable) {
            ErrorReporter.reportCodeSource(1020070000, 1020070003, ErrorReporter.describe(throwable), getViewer().peekPendingResult().getName());
        }
        finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            }
            catch (Throwable throwable) {
                // close failures are ignored
            }
        }
    }

    /**
     * Each layout's level becomes its current position, so this has to run again after the list is
     * reordered.
     */
    public void reindexItems() {
        for (int i = 0; i < shapes.size(); ++i) {
            ((ShapeLayout)shapes.get(i)).setLevel(i);
        }
    }

    /**
     * A text that fails to parse is stored as an empty string. A null or empty text is stored
     * unchanged.
     */
    public void setFilePath(String string) {
        if (!OZ.isNullOrEmptyText(string)) {
            FormParser formParser = new FormParser(string);
            try {
                formParser.parse();
            }
            catch (Throwable throwable) {
                string = "";
            }
        }
        dfData = string;
    }

    public String getFilePath() {
        return dfData;
    }

    /**
     * Every bit in n must be set. For flags 0b0110, n = 0b0010 gives true and n = 0b0011 gives
     * false; n = 0 always gives true.
     */
    public boolean hasFlag(int n) {
        return (settings.flags & n) == n;
    }

    /**
     * A sub-command is created only when at least one value applies, and all four values share the
     * same one. A zoom or rotation of 0.0 counts as unset.
     */
    public void applyTo(BufferCommand bufferCommand) {
        String string = getLicense();
        if (!OZ.isNullOrEmptyText(string)) {
            GraphicsState graphicsState = bufferCommand.getSubCommand();
            if (graphicsState == null) {
                graphicsState = bufferCommand.newSubCommand();
            }
            graphicsState.setFontFamily(string);
        }
        string = getKeywords();
        if (!OZ.isNullOrEmptyText(string)) {
            GraphicsState graphicsState = bufferCommand.getSubCommand();
            if (graphicsState == null) {
                graphicsState = bufferCommand.newSubCommand();
            }
            graphicsState.setFontStyle(string);
        }
        double d = getZoom();
        if (d != 0.0) {
            GraphicsState graphicsState = bufferCommand.getSubCommand();
            if (graphicsState == null) {
                graphicsState = bufferCommand.newSubCommand();
            }
            graphicsState.setDashOffset(d);
        }
        if ((d = getRotation()) != 0.0) {
            GraphicsState graphicsState = bufferCommand.getSubCommand();
            if (graphicsState == null) {
                graphicsState = bufferCommand.newSubCommand();
            }
            graphicsState.setScale(d);
        }
    }

    /**
     * The key is split at its first dot: "viewer.mode" gives prefix "viewer" and name "mode",
     * which is refused. "a.b.c" gives name "b.c". A key with no dot, a leading dot or a trailing
     * dot is refused. All comparisons are case-sensitive.
     */
    public boolean isStorableProperty(String string) {
        if (OZ.isNullOrEmptyText(string)) {
            return false;
        }
        int n = string.indexOf(46);
        if (n <= 0 || n == string.length() - 1) {
            return false;
        }
        String string2 = string.substring(0, n);
        String string3 = OZ.right(string, string.length() - n - 1);
        // Nothing under these two prefixes is ever stored.
        if (string2.equals("ozsystem") || string2.equals("repository_agent")) {
            return false;
        }
        if (string2.equals("connection")) {
            String[] arrstring = new String[]{"2dbarcodeurl", "clientcachetype", "compressedform", "datafromserver", "extraparam", "formfromserver", "id", "openfile", "password", "port", "reportname", "server", "servlet", "usewinhttp"};
            for (String string4 : arrstring) {
                if (!string3.equals(string4)) continue;
                return false;
            }
        } else if (string2.equals("export")) {
            if (string3.equals("externalmodule")) {
                return false;
            }
            // A filename may be stored only while the session does not protect file names.
            if (string3.equals("filename") && SessionState.current().protectFileName) {
                return false;
            }
        } else if (string2.equals("global")) {
            String[] arrstring = new String[]{"address_updatetype", "concatpage", "inheritparameter", "language", "resourcefile", "sidebar_usetoolbar"};
            for (String string4 : arrstring) {
                if (!string3.equals(string4)) continue;
                return false;
            }
        } else if (string2.equals("print")) {
            if (string3.equals("externalmodule") || string3.equals("externalmoduleex")) {
                return false;
            }
        } else if (string2.equals("usercomponent")) {
            if (string3.equals("extraparam")) {
                return false;
            }
        } else if (string2.equals("viewer")) {
            String[] arrstring = new String[]{"allowmultiframe", "childcount", "closeframe", "emptyframe", "externalmodule", "external_functions_path", "extraparam", "imageprogressbar_imagepath", "isframe", "label_dataopr_silent", "mode", "namespace", "ozresource_language", "ozscript_dateopr_silent", "ozscript_stropr_silent", "totalparam", "totalparamseparator", "useimageprogressbar", "useprogressbar", "use_rotate_image_by_orientation", "showsidebar"};
            for (String string4 : arrstring) {
                if (!string3.equals(string4)) continue;
                return false;
            }
        } else if (string2.equals("pdf")) {
            if (string3.equals("filename") && SessionState.current().protectFileName) {
                return false;
            }
        } else if (string2.equals("sidebar")) {
            String[] arrstring = new String[]{"showtree", "showthumbnail", "showrequired", "activeview", "width", "required_visibletype"};
            for (String string4 : arrstring) {
                if (!string3.equals(string4)) continue;
                return false;
            }
        }
        // Prefixes not listed here are always storable.
        return true;
    }

    /**
     * When no value is stored, only flag 1 counts as set.
     */
    public boolean isSet(int n) {
        if (settings.hasValue(n)) {
            return settings.getValue(n);
        }
        return n == 1;
    }

    /**
     * In numeric-flags mode the flag number itself is returned, not whether it is set.
     */
    public String toBooleanString(int n) {
        if (getViewer().peekPendingResult().getOptions().isNumericFlags()) {
            return OZ.toStringOf(n);
        }
        return this.isSet(n) ? "true" : "false";
    }

    /**
     * Null, Undefined, unknown names and text that does not give a positive number all fall back
     * to the page count. A Number is returned as its int value even when it is zero or negative.
     */
    public int toIntValue(Object object) {
        if (object == null || object instanceof Undefined) {
            return getPageCount();
        }
        if (object instanceof Number) {
            return ((Number)object).intValue();
        }
        String string = OZ.optString(null, object, "");
        // Only this exact spelling matches; other casings go on to the checks below.
        if (string.equals("SubScreenIgnoreCommand")) {
            return 2;
        }
        // The suffix is found case-insensitively, and only its first occurrence is removed. For
        // "True,IgnoreCommand" the result is "True", which returns 1. A suffix at position 0 is
        // not removed.
        int n = string.toLowerCase().indexOf(",ignorecommand");
        if (n > 0) {
            string = string.substring(0, n) + string.substring(n + ",ignorecommand".length());
        }
        if (OZ.compareIgnoreCase(string, "true") == 0) {
            return 1;
        }
        if (OZ.compareIgnoreCase(string, "false") == 0) {
            return 2;
        }
        // A name counts only when both its index and the mapped screen are positive.
        n = this.indexOfName(string);
        if (n > 0 && (n = this.mapScreen(n)) > 0) {
            return n;
        }
        n = OZ.parseIntLenient(string);
        if (n > 0) {
            return n;
        }
        return getPageCount();
    }

    /**
     * Works the same as toIntValue. The flag is reset first and becomes true only when the
     * ignore-command form is present, even if the text then falls back to the page count.
     */
    public int toIntValueWithFlag(Object object, MutableBoolean mutableBoolean) {
        mutableBoolean.value = false;
        if (object == null || object instanceof Undefined) {
            return getPageCount();
        }
        if (object instanceof Number) {
            return ((Number)object).intValue();
        }
        String string = OZ.optString(null, object, "");
        if (string.equals("SubScreenIgnoreCommand")) {
            mutableBoolean.value = true;
            return 2;
        }
        int n = string.toLowerCase().indexOf(",ignorecommand");
        if (n > 0) {
            mutableBoolean.value = true;
            string = string.substring(0, n) + string.substring(n + ",ignorecommand".length());
        }
        if (OZ.compareIgnoreCase(string, "true") == 0) {
            return 1;
        }
        if (OZ.compareIgnoreCase(string, "false") == 0) {
            return 2;
        }
        n = this.indexOfName(string);
        if (n > 0 && (n = this.mapScreen(n)) > 0) {
            return n;
        }
        n = OZ.parseIntLenient(string);
        if (n > 0) {
            return n;
        }
        return getPageCount();
    }

    /**
     * Any n of zero or less, or one with no match, returns blockIndex.
     */
    public int getInt(int n) {
        if (n > 0 && this.lookup.containsValue(-n)) {
            return (Integer)this.lookup.get(-n);
        }
        return this.blockIndex;
    }

}
