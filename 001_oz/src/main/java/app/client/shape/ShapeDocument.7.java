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
import java.io.IOException;
import java.util.Iterator;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import app.core.AppContext;
import app.core.IntHashMap;
import app.core.IntIterator;
import app.core.IntObjectMap;
import app.core.OZ;
import app.core.ObjectList;
import app.core.Options;
import app.core.StringMap;
import app.core.StringRef;
import oz.util.StringSplitter;
import oz.base.form.AttributeMap;
import oz.base.form.FormNode;
import oz.base.form.FormParser;
import oz.cframework.cp.client.OZDataManager;
import oz.cframework.cp.io.Environment;
import oz.client.data.Observer;
import oz.client.data.PropertyValue;
import oz.datamodule.ParamList;
import oz.params.data.DataType;
import oz.cell.Protocol;
import oz.script.builtin.ScriptContext;
import oz.viewer.error.ErrorReporter;
import oz.viewer.error.ReportableException;
import oz.viewer.input.InputSettings;
import oz.viewer.layout.ReportLoader;
import oz.viewer.report.ReportDocument;
import oz.viewer.settings.SettingsApplier;
import oz.viewer.params.AppletParams;
import oz.viewer.document.DocumentView;
import ozc.org.mozilla.javascript.Undefined;

public class ShapeDocument extends ShapeContext implements Observer
{

	public int docId;
	public String docKey;

	private boolean ignoreNullData;
	private ParamList changeQueue = new ParamList();
	private ParamList otherPairs = new ParamList();
	private ObjectList dataTypes = new ObjectList(DataType.class);

	private StringMap formData = new StringMap();
	public DataSourceSet controller;
	private ObjectList itemList;

	private OZDataManager dataManager;
	private int layoutMode;
	private int mode;
	private boolean dirty;

	public DocumentView viewer;
	public StringMap addedValues = new StringMap();
	ScriptContext extraData;
	private ScriptContext scriptContext = null;

	private StringMap outputMap = new StringMap();
	public IntObjectMap paramStore = new IntObjectMap();
	public StringMap attributes2 = new StringMap();
	public StringMap descriptionMap = new StringMap();
	private String currentPath = "";

	public ObjectList extraParams2;
	public AttributeMap dataFilter;
	public AttributeMap layout;
	public IntHashMap indexMap;

	public boolean autoLoad;
	public Options options = new Options();



	/**
	 * Reads the four sections in the order writeState2 writes them. The first three are an int
	 * byte length followed by bytes decoded as little-endian Unicode, and a length of 0 or less
	 * skips that section. The fourth is a pair count followed by UTF2 key/value pairs.
	 */
	public void readState2(CJDataInputStream in, int version) throws IOException
	{
		int size = in.readInt();
		if (size > 0)
		{
			byte[] bytes = new byte[size];
			in.read(bytes);
			String result = OZ.decodeUnicodeLittle(bytes);
			getViewer().peekPendingResult().getTable(docKey).setRaw(result, getViewer().peekPendingResult().getSettings().getItem(docKey).getText(), !getViewer().peekPendingResult().getSettings().isEnabledFlag(), getViewer().peekPendingResult().getSettings().getIndex());
		}

		size = in.readInt();
		if (size > 0)
		{
			byte[] bytes = new byte[size];
			in.read(bytes);
			String settings = OZ.decodeUnicodeLittle(bytes);
			if (!OZ.isNullOrEmptyText(settings))
			{
				AppletParams params = new AppletParams(settings, getViewer().viewer.getSession().getNamespace());
				getViewer().viewer.getSession().getNamespace().setRaw(settings, getViewer().peekPendingResult().getSettings().getItem(docKey).getText());
				(new SettingsApplier(params)).applySettings(getViewer().peekPendingResult().getData(docKey), docKey);
			}
		}

		// The existing param map is cleared only when this section has data, so an empty section
		// keeps the current params.
		size = in.readInt();
		if (size > 0)
		{
			getViewer().getParamMap(docKey).clear();

			byte[] bytes = new byte[size];
			in.read(bytes);
			String paramString = OZ.decodeUnicodeLittle(bytes);
			// Entries are separated by "$OZ$" and split at the first "=". Fragments with no "=" or
			// with "=" at position 0 (an empty key) are dropped, and the value may contain further
			// "=" characters. For example, "a=1$OZ$b=x=y" gives a -> "1" and b -> "x=y".
			String[] params = StringSplitter.splitString("$OZ$", paramString);
			for (int a = 0; a < params.length; a++)
			{
				String frag = params[a];
				if (!OZ.isNullOrEmptyText(frag))
				{
					int spot = frag.indexOf("=");
					if (spot > 0)
					{
						String key = OZ.safeSubstring(frag, 0, spot);
						String val = OZ.substringFrom(frag, spot + 1);
						getViewer().getParamMap(docKey).put(key, val);
					}
				}
			}
		}

		size = in.readInt();
		if (size > 0)
		{
			StringMap mp = new StringMap();
			for (int a = 0; a < size; a++)
			{
				String tb = in.readUTF2();
				String data = in.readUTF2();
				mp.put(tb, data);
			}
			setOverrideValues(mp);
		}
	}

	/**
	 * Each of the first three sections is prefixed with its byte length so readState2 can size its
	 * buffer. The override map is written as a count followed by key/value pairs.
	 */
	public void writeState2(CJDataOutputStream out, int version) throws IOException
	{
		ByteArrayOutputStream bs1 = new ByteArrayOutputStream();
		ReportLoader.writeOutput(false, bs1, getViewer().peekPendingResult().getTable(docKey).getParams());
		byte[] bytes1 = bs1.toByteArray();
		out.writeInt(bytes1.length);
		out.write(bytes1);

		byte[] bytes2 = ReportDocument.buildOdiParams(docKey, getViewer().peekPendingResult().getTable(docKey));
		out.writeInt(bytes2.length);
		out.write(bytes2);

		byte[] bytes3 = ReportDocument.writeTables(getViewer().getParamMap(docKey));
		out.writeInt(bytes3.length);
		out.write(bytes3);

		StringMap mp = new StringMap();
		fillOverrides(mp);
		Iterator i = mp.keySet().iterator();
		out.writeInt(mp.size());

		while (i.hasNext())
		{
			String tb = (String)i.next();
			String data = (String)mp.get(tb);
			out.writeUTF2(tb);
			out.writeUTF2(data);
		}
	}

	public ObjectList dataModules;

	/**
	 * Reads the fields in the exact order writeDocument writes them. Every block is an int count
	 * followed by that many entries, and any change to one side must be mirrored in the other.
	 * Collections are cleared first, so a count of zero leaves them empty.
	 */
	public void readDocument(CJDataInputStream in, int version) throws IOException
	{
		ignoreNullData = in.readBoolean();
		currentPath = in.readUTF2();
		layoutMode = in.readInt();
		mode = in.readInt();
		dirty = in.readBoolean();

		{
			changeQueue.clear();
			int size = in.readInt();
			for (int a = 0; a < size; a++)
			{
				String key = in.readUTF2();
				String value = in.readUTF2();
				changeQueue.addEntry(key, value);
			}
		}

		{
			formData.clear();
			int size = in.readInt();
			for (int a = 0; a < size; a++)
			{
				String key = in.readUTF2();
				int refCount = in.readInt();

				formData.put(key, refCount);
			}
		}

		{
			otherPairs.clear();
			int size = in.readInt();
			for (int a = 0; a < size; a++)
			{
				String key = in.readUTF2();
				String value = in.readUTF2();
				otherPairs.addEntry(key, value);
			}
		}

		{
			dataTypes.clear();
			int size = in.readInt();
			for (int a = 0; a < size; a++)
			{
				PropertyValue pair = new PropertyValue(in, version);
				dataTypes.add(pair);
			}
		}

		{
			outputMap.clear();
			int size = in.readInt();
			for (int a = 0; a < size; a++)
			{
				String name = in.readUTF2();
				String value = in.readUTF2();
				outputMap.put(name, value);
			}
		}

		// entries already known to the table take the table's values
		ParamList slist = viewer.peekPendingResult().getTable(docKey).getParams();
		if (slist != null)
		{
			int reps = slist.size();
			StringRef value = new StringRef("");
			for (int i = 0; i < reps; i++)
			{
				if (changeQueue.lookup(slist.getEntry(i).name, value))
				{
					changeQueue.updateEntry(slist.getEntry(i).name, slist.getEntry(i).value);
				}
			}
		}

		{
			boolean b = in.readBoolean();
			if (b)
			{
				extraParams2 = new ObjectList(String.class);
				int size = in.readInt();
				for (int i = 0; i < size; i++)
				{
					extraParams2.add(in.readUTF2());
				}
			}
			else
			{
				extraParams2 = null;
			}
		}

		// DataSourceSet reads its own section here. Its position between extraParams2 and
		// attributes2 must match writeTo in writeDocument.
		controller = new DataSourceSet(in, version);
		{
			attributes2.clear();
			int size = in.readInt();
			for (int a = 0; a < size; a++)
			{
				String name = in.readUTF2();
				String value = in.readUTF2();
				attributes2.put(name, value);
			}
		}
		{
			descriptionMap.clear();
			int size = in.readInt();
			for (int a = 0; a < size; a++)
			{
				String name = in.readUTF2();
				String value = in.readUTF2();
				descriptionMap.put(name, value);
			}
		}

		{
			boolean b = in.readBoolean();
			if (b)
			{
				extraData = new ScriptContext();
				extraData.attach(this);
				extraData.process(in, version);
			}
			else
			{
				extraData = null;
			}
		}

		// The report is sent and the timer stopped only after all serialized state is restored.
		// buildParams then starts from an empty map.
		sendReport();
		stopTimer();

		{
			buildParams(new StringMap());
		}

		if (Environment.s_beForm && !OZ.isNullOrEmptyText(viewer.peekPendingResult().getTable(docKey).getFormText()))
		{
			String formSource = viewer.peekPendingResult().getTable(docKey).getFormText();
			FormParser parser = new FormParser(formSource);
			// A form text that fails to parse, or whose root node is not type 1, leaves dataFilter
			// as it was without raising an error.
			try
			{
				FormNode node = parser.parse();
				if (node.getType() == 1)
				{
					dataFilter = (AttributeMap)node;
				}
			}
			catch (Throwable e)
			{
				;
			}
		}
	}

	/**
	 * Mirror of readDocument. Map blocks are written in key-set iteration order, which
	 * readDocument does not depend on because it puts entries back into maps.
	 */
	public void writeDocument(CJDataOutputStream out, int version) throws IOException
	{
		out.writeBoolean(ignoreNullData);
		out.writeUTF2(currentPath);
		out.writeInt(layoutMode);
		out.writeInt(mode);
		out.writeBoolean(dirty);

		{
			int size = changeQueue.size();
			out.writeInt(size);
			for (int a = 0; a < size; a++)
			{
				out.writeUTF2(changeQueue.getEntry(a).name);
				out.writeUTF2(changeQueue.getEntry(a).value);
			}
		}

		{
			Iterator i = formData.keySet().iterator();
			out.writeInt(formData.size());
			while (i.hasNext())
			{
				String key1 = (String)i.next();
				int refCount = (Integer)formData.get(key1);
				out.writeUTF2(key1);
				out.writeInt(refCount);
			}
		}

		{
			int size = otherPairs.size();
			out.writeInt(size);
			for (int a = 0; a < size; a++)
			{
				out.writeUTF2(otherPairs.getEntry(a).name);
				out.writeUTF2(otherPairs.getEntry(a).value);
			}
		}

		{
			int size = dataTypes.count();
			out.writeInt(size);
			for (int a = 0; a < size; a++)
			{
				((PropertyValue)dataTypes.elementAt(a)).writeTo(out, version);
			}
		}

		{
			Iterator i = outputMap.keySet().iterator();
			out.writeInt(outputMap.size());
			while (i.hasNext())
			{
				String key = (String)i.next();
				String value = (String)outputMap.get(key);
				out.writeUTF2(key);
				out.writeUTF2(value);
			}
		}

		if (extraParams2 != null)
		{
			out.writeBoolean(true);
			int size = extraParams2.length();
			out.writeInt(size);
			for (int a = 0; a < size; a++)
			{
				out.writeUTF2((String)extraParams2.elementAt(a));
			}
		}
		else
		{
			out.writeBoolean(false);
		}



		controller.writeTo(out, version);


		{
			Iterator i2 = attributes2.keySet().iterator();
			out.writeInt(attributes2.size());
			while (i2.hasNext())
			{
				String key = (String)i2.next();
				String value = (String)attributes2.get(key);
				out.writeUTF2(key);
				out.writeUTF2(value);
			}
		}

		{
			Iterator i = descriptionMap.keySet().iterator();
			out.writeInt(descriptionMap.size());

			while (i.hasNext())
			{
				String tb = (String)i.next();
				String data = (String)descriptionMap.get(tb);
				out.writeUTF2(tb);
				out.writeUTF2(data);
			}
		}

		if (extraData != null)
		{
			out.writeBoolean(true);
			extraData.process(out, version);
		}
		else
		{
			out.writeBoolean(false);
		}
	}

	/**
	 * Reads the version and then the data modules from the gzip file that saveToDisk writes.
	 * Errors are rethrown unchanged, and every other failure is wrapped as a ReportableException.
	 */
	public void loadFromDisk()
	{
		CJDataInputStream in = null;
		try
		{
			String filename = AppContext.current().webRootPath + "/docs/" + getTimeout() + "/" + "doc_4sdm" + docId + ".data";
			in = new CJDataInputStream(new BufferedInputStream(new GZIPInputStream(new VirtualFileInputStream(filename))));
			int version = in.readInt();
			readDataModules(in, version);
		}
		catch (Error e)
		{
			throw e;
		}
		catch (Throwable e)
		{
			throw new ReportableException(e);
		}
		finally
		{
			try
			{
				if (in != null)
				{
					in.close();
				}
				in = null;
			}
			catch (Throwable e)
			{
				;
			}
		}
	}

	/**
	 * Failures are reported, not thrown, so the caller cannot tell whether the file was written.
	 * The version is written first so the reader can pass it on.
	 */
	public void saveToDisk()
	{
		CJDataOutputStream out = null;
		try
		{
			String filename = AppContext.current().webRootPath + "/docs/" + getTimeout() + "/" + "doc_4sdm" + docId + ".data";
			out = new CJDataOutputStream(new BufferedOutputStream(new GZIPOutputStream(new VirtualFileOutputStream(filename))));
			int currentVersion = 1001;
			out.writeInt(currentVersion);
			writeDataModules(out, currentVersion);
		}
		catch (Throwable e)
		{
			ErrorReporter.reportCodeSource(1020070000, 1020070003, ErrorReporter.describe(e), getViewer().peekPendingResult().getDataManager());
		}
		finally
		{
			try
			{
				if (out != null)
				{
					out.close();
				}
				out = null;
			}
			catch (Throwable e)
			{
				;
			}
		}
	}

	/**
	 * Modules are matched to the current form definitions by name, so the order in the file does
	 * not have to match. Names with no matching holder are read past and ignored. Entries flagged
	 * as having no data carry no length or bytes.
	 */
	private void readDataModules(CJDataInputStream in, int version) throws IOException
	{
		ObjectList dataHolders = getFormDefinitions();
		// The capacity is the holder count. Slot d corresponds to holder d, and writeDataModules
		// relies on that same index.
		dataModules = new ObjectList(Protocol.class, dataHolders.size());
		getViewer().peekPendingResult().getTable(docKey).setLabel("dummy");

		int refCount = in.readInt();
		for (int a = 0; a < refCount; a++)
		{
			String name = in.readUTF2();
			boolean hasData = in.readBoolean();
			if (!hasData)
			{
				continue;
			}

			int length = in.readInt();
			byte[] bytes = new byte[length];
			in.read(bytes);

			// attach the module to the data holder of the same name
			for (int d = 0; d < dataHolders.size(); d++)
			{
				ServiceDescriptor dh = (ServiceDescriptor)dataHolders.get(d);
				if (dh.getName().equals(name))
				{
					dataModules.set(d, dataManager.getFXDataModule(name, bytes, length, 2, getTimeout(), null, null));
					InputSettings mp = getViewer().peekPendingResult().getData(docKey).findTable(dh.getName());
					if (mp != null)
					{
						mp.setLabel("dummy");
					}
					break;
				}
			}
		}
	}

	/**
	 * Writes one entry per form definition, in holder order: the name, a has-data flag, then for
	 * modules that exist the byte length followed by the module's bytes.
	 */
	private void writeDataModules(CJDataOutputStream out, int version) throws IOException
	{
		ObjectList dataHolders = getFormDefinitions();
		out.writeInt(dataHolders.size());
		for (int a = 0; a < dataHolders.size(); a++)
		{
			out.writeUTF2(((ServiceDescriptor)dataHolders.get(a)).getName());
			if (dataModules.get(a) != null)
			{
				out.writeBoolean(true);
				// The module is first written to a buffer so its length can be written before the
				// bytes.
				ByteArrayOutputStream bs = new ByteArrayOutputStream();
				CJDataOutputStream out2 = new CJDataOutputStream(bs);
				((Protocol)dataModules.get(a)).close(out2);
				out.writeInt(bs.size());
				bs.writeTo(out);
			}
			else
			{
				out.writeBoolean(false);
			}
		}
	}
	
	
	public StringMap contextMap = null;
	
	/**
	 * Does nothing while contextMap is null.
	 */
	public void indexItem(ShapeComponent item, int mode)
	{
		if (contextMap != null)
		{
			// nothing is indexed unless one of these mode bits is set
			if ((mode & 0xf) == 0 && (mode & 0xf0000) == 0 && (mode & 0x10000000) == 0)
			{
				return;
			}
			switch (item.getKind())
			{
				case 44:
					if (!OZ.isNullOrEmptyText(((CellShape)item).getSourceRef()))
					{
					}
					break;
				// Radio buttons are indexed under their group's display value, so all members of a
				// group map to the same group entry.
				case 52:
					ChoiceField group = ((RadioButton)item).getGroup();
					if (group != null)
					{
						contextMap.put(group.getDisplayValue(), group);
					}
					break;
				case 81:
					String name = ((ChoiceField)item).getDisplayValue();
					contextMap.put(name, item);
					break;
				default:
					// Containers are keyed by their source ref, falling back to the title when the
					// ref is empty. A later item with the same key replaces the earlier one.
					if (ShapeTypes.isContainerType(item.getKind()))
					{
						String ref = ((ShapeControl)item).getSourceRef();
						if (OZ.isNullOrEmptyText(ref))
						{
							ref = item.getTitle();
						}
						contextMap.put(ref, item);
					}
					break;
			}
		}
	}


	private int dirtyFlags = 0;
	public final static int DIRTY_FLAG_USER_GLOBALS = 0x0001;
	public final static int DIRTY_FLAG_GLOBALS = 0x0002;
	public final static int DIRTY_FLAG_LINK = 0x0100;
	public final static int DIRTY_FLAG_STRING = 0x0200;
	public final static int DIRTY_FLAG_LAYOUT = 0x2000;

	/**
	 * The mark methods only set bits in dirtyFlags. The save and load methods for globals clear
	 * their own bit.
	 */
	public void markPendingUpdate()
	{
		dirtyFlags |= DIRTY_FLAG_STRING;
	}

	public void markPendingRefresh()
	{
		dirtyFlags |= DIRTY_FLAG_LINK;
	}

	public void markPendingLayout()
	{
		dirtyFlags |= DIRTY_FLAG_LAYOUT;
	}

	public void markUserGlobalsChanged()
	{
		dirtyFlags |= DIRTY_FLAG_USER_GLOBALS;
	}

	public void markGlobalsChanged()
	{
		dirtyFlags |= DIRTY_FLAG_GLOBALS;
	}

	public void saveGlobalVars()
	{
		// The flag is cleared before the write, so it stays cleared even if the write fails.
		dirtyFlags &= ~DIRTY_FLAG_GLOBALS;

		// An empty store deletes any existing file instead of writing an empty one, so a later
		// load finds no file and leaves the store empty.
		if (paramStore.size() < 1)
		{
			String filename = AppContext.current().webRootPath + "/docs/" + getTimeout() + "/" + "doc_globalvar" + docId + ".data";
			File f = new VirtualFile(filename);
			if (f.exists())
			{
				f.delete();
			}
			return;
		}

		CJDataOutputStream out = null;
		try
		{
			String root = AppContext.current().webRootPath + "/docs/" + getTimeout();
			String filename = root + "/" + "doc_globalvar" + docId + ".data";
			out = new CJDataOutputStream(new BufferedOutputStream(new GZIPOutputStream(new VirtualFileOutputStream(filename))));

			int currentVersion = 1001;
			out.writeInt(currentVersion);
			out.writeInt(paramStore.size());

			// each value is stored as a type tag followed by its data
			IntIterator keys = paramStore.keySet().iterator();
			// Record layout per entry: int key, int type tag, then the payload. Tag 0 means null
			// with no payload, -1 means Undefined with no payload, 1 is a double, 2 a boolean and
			// 3 a UTF2 string. loadGlobalVars reads these tags back, so the two methods must
			// change together.
			while (keys.hasNext())
			{
				int i = keys.next();
				out.writeInt(i);
				Object o = paramStore.get(i);
				if (o == null)
				{
					out.writeInt(0);
				}
				else if (o.getClass().getName().equals("ozc.org.mozilla.javascript.Undefined"))
				{
					out.writeInt(-1);
				}
				else if (o instanceof Double)
				{
					out.writeInt(1);
					out.writeDouble((Double)o);
				}
				else if (o instanceof Boolean)
				{
					out.writeInt(2);
					out.writeBoolean((Boolean)o);
				}
				else if (o instanceof String)
				{
					out.writeInt(3);
					out.writeUTF2((String)o);
				}
				else if (o.getClass().getName().equals("ozc.org.mozilla.javascript.NativeNumber"))
				{
					out.writeInt(1);
					out.writeDouble(OZ.parseDoubleLenient(o.toString()));
				}
				else if (o.getClass().getName().equals("ozc.org.mozilla.javascript.NativeBoolean"))
				{
					// True only when the text is "true" in any case, so any other text is stored
					// as false.
					out.writeInt(2);
					out.writeBoolean(OZ.compareIgnoreCase(o.toString(), "true") == 0);
				}
				else if (o.getClass().getName().equals("ozc.org.mozilla.javascript.NativeString"))
				{
					out.writeInt(3);
					out.writeUTF2(o.toString());
				}
				else
				{
					// Values of any other type are written as null (tag 0) and read back as null.
					out.writeInt(0);
				}
			}
		}
		catch (Throwable e)
		{
			ErrorReporter.reportCodeSource(1020070000, 1020070003, ErrorReporter.describe(e), getViewer().peekPendingResult().getDataManager());
		}
		finally
		{
			try
			{
				if (out != null)
				{
					out.close();
				}
				out = null;
			}
			catch (Throwable e)
			{
				;
			}
		}
	}

	/**
	 * The store is cleared first. A missing file, or a read error partway through, leaves it empty
	 * or partly filled.
	 */
	public void loadGlobalVars()
	{
		dirtyFlags &= ~DIRTY_FLAG_GLOBALS;
		paramStore.clear();

		String filename = AppContext.current().webRootPath + "/docs/" + getTimeout() + "/" + "doc_globalvar" + docId + ".data";
		File f = new VirtualFile(filename);
		if (!f.exists())
		{
			return;
		}

		CJDataInputStream in = null;
		try
		{
			in = new CJDataInputStream(new BufferedInputStream(new GZIPInputStream(new VirtualFileInputStream(filename))));
			int version = in.readInt();
			int size = in.readInt();
			for (int a = 0; a < size; a++)
			{
				int key = in.readInt();
				int type = in.readInt();
				// Any tag other than -1, 1, 2 or 3 restores the key as null. Tag 0 carries no
				// data, so the stream stays aligned for it; another unknown tag with data would
				// misalign every entry after it.
				switch (type)
				{
					case -1:
						paramStore.put(key, Undefined.instance);
						break;

					default:
						paramStore.put(key, null);
						break;

					case 1:
						paramStore.put(key, in.readDouble());
						break;

					case 2:
						paramStore.put(key, in.readBoolean());
						break;

					case 3:
						paramStore.put(key, in.readUTF2());
						break;
				}
			}
		}
		catch (Throwable e)
		{
			ErrorReporter.reportCodeSource(1020070000, 1020070003, ErrorReporter.describe(e), getViewer().peekPendingResult().getDataManager());
		}
		finally
		{
			try
			{
				if (in != null)
				{
					in.close();
				}
				in = null;
			}
			catch (Throwable e)
			{
				;
			}
		}
	}

	public void saveUserGlobalVars()
	{
		dirtyFlags &= ~DIRTY_FLAG_USER_GLOBALS;

		// An empty addedValues map deletes the existing file and returns without writing.
		if (addedValues.size() < 1)
		{
			String filename = AppContext.current().webRootPath + "/docs/" + getTimeout() + "/" + "doc_globalvar" + docId + ".data";
			File f = new VirtualFile(filename);
			if (f.exists())
			{
				f.delete();
			}
			return;
		}

		CJDataOutputStream out = null;
		try
		{
			String root = AppContext.current().webRootPath + "/docs/" + getTimeout();
			String filename = root + "/" + "doc_globalvar" + docId + ".data";
			out = new CJDataOutputStream(new BufferedOutputStream(new GZIPOutputStream(new VirtualFileOutputStream(filename))));

			int currentVersion = 1001;
			out.writeInt(currentVersion);
			out.writeInt(addedValues.size());

			Set<String> keySet = (Set<String>)addedValues.keySet();
			// Each entry is a UTF2 key followed by a type tag and a payload, using the same tags
			// as saveGlobalVars.
			for (String key : keySet)
			{
				out.writeUTF2(key);
				Object o = addedValues.get(key);
				if (o == null)
				{
					out.writeInt(0);
				}
				else if (o.getClass().getName().equals("ozc.org.mozilla.javascript.Undefined"))
				{
					out.writeInt(-1);
				}
				else if (o instanceof Double)
				{
					out.writeInt(1);
					out.writeDouble((Double)o);
				}
				else if (o instanceof Boolean)
				{
					out.writeInt(2);
					out.writeBoolean((Boolean)o);
				}
				else if (o instanceof String)
				{
					out.writeInt(3);
					out.writeUTF2((String)o);
				}
				else if (o.getClass().getName().equals("ozc.org.mozilla.javascript.NativeNumber"))
				{
					out.writeInt(1);
					out.writeDouble(OZ.parseDoubleLenient(o.toString()));
				}
				else if (o.getClass().getName().equals("ozc.org.mozilla.javascript.NativeBoolean"))
				{
					out.writeInt(2);
					out.writeBoolean(OZ.compareIgnoreCase(o.toString(), "true") == 0);
				}
				else if (o.getClass().getName().equals("ozc.org.mozilla.javascript.NativeString"))
				{
					out.writeInt(3);
					out.writeUTF2(o.toString());
				}
				else
				{
					out.writeInt(0);
				}
			}
		}
		catch (Throwable e)
		{
			ErrorReporter.reportCodeSource(1020070000, 1020070003, ErrorReporter.describe(e), getViewer().peekPendingResult().getDataManager());
		}
		finally
		{
			try
			{
				if (out != null)
				{
					out.close();
				}
				out = null;
			}
			catch (Throwable e)
			{
				;
			}
		}
	}


}
