package oz.viewer.report;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;
import common.io.vfs.VirtualFileOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Iterator;

import app.client.shape.ShapeDocument;
import app.client.shape.ShapeState;
import app.core.OZ;
import app.core.OZByteArray;
import app.core.ObjectList;
import app.core.StringMap;
import app.ozd.ArchiveConfig;
import app.ozd.ArchiveFormat;
import app.ozd.ReportFactory;
import app.ozd.ReportFile;
import app.ozd.ReportData;
import app.ozd.OZByteArrayWriter;
import app.ozd.ReportError;
import game.client.util.AttributeTable;
import oz.cache.shared.OzpArchive;
import oz.cell.Protocol;
import oz.datamodule.ParamList;
import oz.util.IniFile;
import oz.viewer.control.PageView;
import oz.viewer.controller.ReportController;
import oz.viewer.document.DocumentView;
import oz.viewer.layout.ModiXmlWriter;
import oz.viewer.layout.PageManager;
import oz.viewer.settings2.OzdSettings;
import oz.viewer.settings2.ReportSettings;
import oz.viewer.settings2.ViewerContext;

/**
 * The save side of an OZD document: each report page becomes a folder "/OZREPORT<n>/@<name>" of
 * archive entries that app.archive.zip.ReportLoader.loadReportData reads back.
 */
public class ReportDocument
{
	private static final String SECTION = "REPORTINFO";
	private static final int CUD_VERSION = 1001;

	private String name;
	private String projectName;
	private boolean autoFit;
	private boolean paged;
	private ReportController viewer;
	private OzdSettings viewSettings;
	private OzpArchive archive;
	/** the .ozd writer ("O3Z1Z1S1": report folders in an archive) whose archive the pages fill */
	private ReportFile writer;
	private int pageCount = 0;
	private OZByteArray sourceData;
	private String url;
	private String pageOption;
	/** the reader of an opened document, the reports taken from it and the first view filled */
	private ArchiveFormat format;
	private int reportIndex = 0;
	private ObjectList annotations = new ObjectList(ObjectList.class);
	private PageView node;

	public ReportDocument(String name, String projectName, boolean autoFit, boolean paged, ReportController viewer)
	{
		this.name = name;
		this.projectName = projectName;
		this.autoFit = autoFit;
		this.paged = paged;
		this.viewer = viewer;
	}

	/** Opens a stored document from its bytes; prepare then reads them into an archive. */
	public ReportDocument(OZByteArray data, String url, ReportController viewer, String pageOption, boolean autoFit)
	{
		this("", "", autoFit, false, viewer);
		this.sourceData = data;
		this.url = url;
		this.pageOption = pageOption;
	}

	public void initSettings()
	{
		writer = ReportFactory.create(new ArchiveConfig(3, 1, 1, 1), name, projectName, autoFit);
		archive = writer.archive;
		pageCount = 0;
	}

	public void setViewSettings(OzdSettings settings)
	{
		this.viewSettings = settings;
	}

	public OzdSettings getMainTable()
	{
		return viewSettings;
	}

	public OzpArchive getSecondTable()
	{
		return archive;
	}

	/** Saves every sub report of the rendered document into the next page folder. */
	public boolean appendPage(PageManager renderer, ReportSettings settings)
	{
		if (renderer == null || renderer.getReport() == null)
			return false;
		if (archive == null)
			initSettings();
		String reportName = settings != null ? settings.getReportName() : projectName;
		String folder = OZ.replaceCharsIn(String.format("/OZREPORT%d/@%s", pageCount, reportName), ';', '_');
		ShapeState state = renderer.getReport();
		try
		{
			for (int i = 0; i < state.children.size(); i++)
			{
				ShapeDocument layout = (ShapeDocument)state.children.elementAt(i);
				ReportSettings setting = renderer.document.peekPendingResult().getReportSettings(layout.docKey);
				saveSubReport(renderer, folder, i, layout, setting, i > 0 ? "_" + layout.docKey : "");
			}
		}
		catch (Throwable t)
		{
			return false;
		}
		writer.addCategory(folder);
		pageCount++;
		return true;
	}

	/**
	 * Writes the entries of one report under folder, each name followed by tag, as
	 * ReportLoader.loadReportData reads them with the matching report id.
	 */
	public void saveSubReport(PageManager renderer, String folder, int index, ShapeDocument layout, ReportSettings setting, String tag) throws IOException
	{
		DocumentView view = renderer.document;
		String key = layout.docKey;
		if (index == 0)
			put(folder, "startup.confw", buildReportInfo(setting, key, renderer, false));
		else
			put(folder, "startup.confw" + tag, encodeReportInfo(setting));
		String modi = view.getStringValue(key);
		if (modi != null && modi.startsWith("<?xml"))
			put(folder, "report.modi" + tag, OZ.toBytes(modi));
		put(folder, "report.changeparamw" + tag, writeTables(view.getPageAttributes(key)));
		put(folder, "report.cud" + tag, buildCudBytes(layout));
		put(folder, "report.odiparamw" + tag, buildOdiParams(key, setting));
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		oz.viewer.layout.ReportLoader.writeOutput(false, bs, setting.getParameters() != null ? setting.getParameters() : new ParamList());
		put(folder, "report.paramww" + tag, bs.toByteArray());
		put(folder, "report.input" + tag, writeInput(view.getPageData(key)));
		put(folder, "report.input2" + tag, view.getResourceBytes(key));
	}

	private void put(String folder, String entry, byte[] bytes)
	{
		if (bytes != null && bytes.length > 0)
			archive.putEntry(folder, entry, new OZByteArray(bytes));
	}

	/** The document's input values; none for a document without inputs (the reader takes any report.input as an eForm's). */
	private static byte[] writeInput(AttributeTable table) throws IOException
	{
		if (table == null || table.getEntryAt(0) == null)
			return null;
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		CJDataOutputStream out = new CJDataOutputStream(bs);
		table.writeEntriesCompact(out);
		out.flush();
		return bs.toByteArray();
	}

	/** Stores the archive under the document name: into the export streams when given, else as a file. */
	public void writeTo(Hashtable streams) throws IOException
	{
		if (archive == null)
			return;
		OZByteArray buffer = new OZByteArray();
		OZByteArrayWriter writer = new OZByteArrayWriter(buffer);
		this.writer.setCustomConfig(viewSettings.getCustomConfig());
		this.writer.writeInfo();
		this.writer.readFrom(writer);
		writer.flush();
		byte[] bytes = OZ.copyOf(buffer.array(), buffer.length());
		if (streams != null)
		{
			streams.put(name, bytes);
			return;
		}
		OutputStream out = new VirtualFileOutputStream(name);
		try
		{
			out.write(bytes);
		}
		finally
		{
			out.close();
		}
	}

	/** One page record of an eForm data stream: its report entries as readPageList reads them. */
	public void writePages(CJDataOutputStream out, PageManager renderer, ViewerContext context) throws IOException
	{
		DocumentView view = renderer.document;
		ShapeState state = renderer.getReport();
		int count = state == null ? 0 : state.children.size();
		out.writeInt(count);
		for (int i = 0; i < count; i++)
		{
			ShapeDocument layout = (ShapeDocument)state.children.elementAt(i);
			String key = layout.docKey;
			out.writeUTF2(key);
			out.writeBoolean(false);
			out.writeInt(0);
			String modi = view.getStringValue(key);
			out.writeUTF2(modi == null ? "" : modi);
			writeBlock(out, writeTables(view.getPageAttributes(key)));
			writeBlock(out, buildCudBytes(layout));
			writeBlock(out, writeInput(view.getPageData(key)));
			writeBlock(out, view.getResourceBytes(key));
		}
	}

	/** The record of the document followed by one record per extra page of its render mode. */
	public void writePagesCount(CJDataOutputStream out, PageManager renderer, ViewerContext context, int extra) throws IOException
	{
		for (int i = 0; i <= extra; i++)
			writePages(out, renderer, context);
	}

	private static void writeBlock(CJDataOutputStream out, byte[] bytes) throws IOException
	{
		int len = bytes == null ? 0 : bytes.length;
		out.writeInt(len);
		if (len > 0)
			out.write(bytes);
	}

	private static byte[] readBlock(CJDataInputStream in) throws IOException
	{
		int len = in.readInt();
		if (len <= 0)
			return null;
		byte[] b = new byte[len];
		in.readFully(b);
		return b;
	}

	/**
	 * Reads a stream written after the header 1003 by writePages/writePagesCount: the record count,
	 * then per record an ObjectList of ReportError as DocumentView.loadDocument takes it.
	 */
	public static void readPageList(ObjectList pageList, CJDataInputStream in) throws IOException
	{
		if (in.readInt() != 1003)
			return;
		int pages = in.readInt();
		for (int p = 0; p < pages; p++)
		{
			ObjectList entries = new ObjectList(ReportError.class);
			int count = in.readInt();
			for (int i = 0; i < count; i++)
			{
				ReportError entry = new ReportError();
				entry.name = in.readUTF2();
				entry.flag = in.readBoolean();
				int states = in.readInt();
				for (int s = 0; s < states; s++)
				{
					ViewerState vs = new ViewerState();
					vs.read(in);
					entry.records.add(vs);
				}
				byte[] modi = OZ.toBytes(in.readUTF2());
				if (modi.length > 5 && OZ.compareBytes(modi, "<?xml", 5) == 0)
					entry.setModi(modi, modi.length);
				byte[] b = readBlock(in);
				if (b != null)
					entry.setChangeParam(b, b.length);
				b = readBlock(in);
				if (b != null)
					entry.setCud(b, b.length);
				b = readBlock(in);
				if (b != null)
					entry.setInput(b, b.length);
				b = readBlock(in);
				if (b != null)
					entry.setInput2(b, b.length);
				entries.add(entry);
			}
			pageList.add(entries);
		}
	}

	/** "key=value" pairs joined by "$OZ$", as little-endian Unicode (read back by readState2). */
	public static byte[] writeTables(StringMap map)
	{
		if (map == null || map.size() == 0)
			return new byte[0];
		StringBuffer sb = new StringBuffer();
		for (Iterator it = map.keySet().iterator(); it.hasNext();)
		{
			String key = (String)it.next();
			if (sb.length() > 0)
				sb.append("$OZ$");
			sb.append(key).append('=').append((String)map.get(key));
		}
		return OZ.toUnicodeLittleBytes(sb.toString());
	}

	/** The report's parameters as "name=value" lines, little-endian Unicode. */
	public static byte[] buildOdiParams(String docKey, ReportSettings table)
	{
		ParamList params = table == null ? null : table.getParameters();
		if (params == null || params.size() == 0)
			return new byte[0];
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < params.size(); i++)
			sb.append(params.getEntry(i).name).append('=').append(params.getEntry(i).value).append('\n');
		return OZ.toUnicodeLittleBytes(sb.toString());
	}

	/**
	 * The payload ShapeDocument.loadSdmData reads: a version, the form definition count and per
	 * module a presence flag followed by its versioned data. Null when no module holds data.
	 */
	public static byte[] buildCudBytes(ShapeDocument doc)
	{
		ObjectList modules = doc.dataModules;
		if (modules == null)
			return null;
		boolean any = false;
		for (int i = 0; i < modules.size(); i++)
			any |= modules.get(i) != null;
		if (!any)
			return null;
		try
		{
			ByteArrayOutputStream bs = new ByteArrayOutputStream();
			CJDataOutputStream out = new CJDataOutputStream(bs);
			int count = doc.getFormDefinitions().size();
			out.writeInt(CUD_VERSION);
			out.writeInt(count);
			for (int i = 0; i < count; i++)
			{
				Protocol module = i < modules.size() ? (Protocol)modules.get(i) : null;
				out.writeBoolean(module != null);
				if (module != null)
					module.writeVersioned(out, CUD_VERSION);
			}
			out.flush();
			return bs.toByteArray();
		}
		catch (IOException e)
		{
			return null;
		}
	}

	/**
	 * The page changes (memos, pen marks, edited cells) as OZMODI XML, which ReportParser reads back
	 * ("%@all*>": every page); null when no page has any. all also writes the pages' comments.
	 */
	public static byte[] buildPageBytes(PageManager renderer, boolean all, String sessionKey)
	{
		if (renderer == null || renderer.getReport() == null)
			return null;
		ModiXmlWriter writer = new ModiXmlWriter(renderer);
		if (!writer.writeChanges(all, sessionKey))
			return null;
		try
		{
			return writer.getXml().getBytes("UTF-8");
		}
		catch (IOException e)
		{
			return null;
		}
	}

	public static byte[] readShapeData(PageManager renderer, boolean all, String sessionKey)
	{
		return buildPageBytes(renderer, all, sessionKey);
	}

	/** The report info text of the settings, little-endian Unicode. */
	public static byte[] encodeReportInfo(ReportSettings info)
	{
		return OZ.toUnicodeLittleBytes(reportInfoText(info, null));
	}

	/**
	 * The startup.confw text of a report: its info plus, from the rendered documents, the count
	 * and keys of the sub reports (as OZReportAPI reads "subozrcnt=" and "subozrkeys=").
	 */
	public static byte[] buildReportInfo(ReportSettings info, String docKey, PageManager renderer, boolean preview)
	{
		StringBuffer keys = new StringBuffer();
		int count = 0;
		ShapeState state = renderer == null ? null : renderer.getReport();
		if (state != null)
			for (int i = 1; i < state.children.size(); i++, count++)
				keys.append(i > 1 ? ";" : "").append(((ShapeDocument)state.children.elementAt(i)).docKey);
		String extra = "subozrcnt=" + count + "\r\nsubozrkeys=" + keys + "\r\n";
		return OZ.toUnicodeLittleBytes(reportInfoText(info, extra));
	}

	private static String reportInfoText(ReportSettings info, String extra)
	{
		StringBuffer sb = new StringBuffer("[" + SECTION + "]\r\n");
		sb.append("FormURL=").append(text(info.getUrl())).append("\r\n");
		sb.append("ReportName=").append(text(info.getReportName())).append("\r\n");
		sb.append("DisplayName=").append(text(info.getDisplayName())).append("\r\n");
		sb.append("Category=").append(text(info.getCategoryText())).append("\r\n");
		if (extra != null)
			sb.append(extra);
		return sb.toString();
	}

	private static String text(String s)
	{
		return s == null ? "" : s;
	}

	/** Adds the page lists of an annotation stream; page i is laid over report i. */
	public void readPages(CJDataInputStream in) throws IOException
	{
		readPageList(annotations, in);
	}

	/** Picks the reader for the opened bytes and loads them into archive; false when that fails. */
	public boolean prepare(OzpArchive target)
	{
		if (sourceData == null)
			return false;
		try
		{
			int start = sourceData.position();
			ArchiveFormat probe = new app.archive.zip.ReportLoader(url);
			probe.read(sourceData);
			format = probe.getFormat();
			format.setArchive(target);
			sourceData.setPosition(start);
			// a protected archive is unlocked first, as OZReportAPI.GetOZDObject does, with the key
			// the ozd export writes it with (the ozd options' project name: ozd.password or its default)
			if (target.checkPassword(sourceData)
					&& !format.unlock(viewer.getSettings().getOzdOptions().getProjectName(), sourceData))
			{
				format = null;
				return false;
			}
			sourceData.setPosition(start);
			format.load(sourceData);
			archive = format.getArchive();
			reportIndex = 0;
			return true;
		}
		catch (IOException e)
		{
			format = null;
			return false;
		}
	}

	/** True while the opened document has reports not yet given to a view. */
	public boolean isLocked()
	{
		return format != null && format.hasMorePages();
	}

	public boolean isFresh()
	{
		return isLocked();
	}

	/** True when the opened document holds more than the first report. */
	public boolean isEnabled()
	{
		return format != null && format.getReportList().getCount() > 1;
	}

	public boolean isRunning()
	{
		return isLocked();
	}

	public boolean isKeepOpen()
	{
		return isEnabled();
	}

	public PageView getNode()
	{
		return node;
	}

	/**
	 * Loads the next report of the opened document into doc: its report info into info, its
	 * entries (and the annotation page of the same index) into the view.
	 */
	public void applyForms(DocumentView doc, ReportSettings info, StringMap forms)
	{
		ObjectList list = new ObjectList(ReportData.class);
		format.readPage(list, 0, 0, false, "");
		if (list.size() == 0)
			return;
		ReportData data = (ReportData)list.get(0);
		byte[] startup = data.getInputData();
		if (startup != null && startup.length > 0)
			applyReportInfo(viewer, info, data.isParamFlag() ? OZ.decodeUnicodeLittle(startup) : OZ.decode(startup));
		ObjectList entries = new ObjectList(ReportError.class);
		entries.add(data.header);
		try
		{
			doc.loadDocument(entries, false, true);
			if (reportIndex < annotations.size())
				doc.loadDocument((ObjectList)annotations.get(reportIndex), false, true);
		}
		catch (IOException e)
		{
			throw new oz.viewer.error.ReportableException(e.getMessage(), true);
		}
		if (node == null)
			node = doc.getSession();
		reportIndex++;
	}

	public void prepare(DocumentView doc, ReportSettings info, StringMap forms)
	{
		applyForms(doc, info, forms);
	}

	/** Reads a text written by encodeReportInfo into the settings. */
	public static void applyReportInfo(ReportController viewer, ReportSettings info, String text)
	{
		IniFile ini = new IniFile(text.replace("\r\n", "\n"));
		String url = ini.get(SECTION, "FormURL");
		if (!OZ.isNullOrEmptyText(url))
			info.setUrl(url);
		String name = ini.get(SECTION, "ReportName");
		if (!OZ.isNullOrEmptyText(name))
			info.setReportName(name);
		info.setDisplayName(ini.get(SECTION, "DisplayName"));
		info.setCategoryText(ini.get(SECTION, "Category"));
	}

	/** Reads a text written by buildReportInfo into the settings of the named report. */
	public static void parseReportInfo(String text, DocumentView view, ReportSettings host, int index, String name)
	{
		applyReportInfo(view == null ? null : view.viewer, host, text);
	}
}
