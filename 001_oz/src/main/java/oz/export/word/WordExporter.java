/*
 * Writes the selected report pages as Word XML, either one file per named group of pages or, when
 * the report's save-one-file option is set, one combined file written by dispose. exportPages
 * walks the selection twice: first to mark the pages that start a new file, then to call
 * writeSection once per page. writeSection has a GeometryUtil render the page into strings
 * appended to output, sharing the lookup tables, tag buffers and carried offsets held in fields.
 * It then adds a page break, a section break or a file write. In combined mode nothing is written
 * until dispose, and the exporter cannot be used after that.
 */
package oz.export.word;

import common.io.vfs.VirtualFileOutputStream;

import java.io.IOException;
import java.io.OutputStreamWriter;

import app.core.OZ;
import oz.util.TextBuffer;
import app.core.FileUtil;
import app.core.ObjectList;
import app.core.Disposable;
import app.client.shape.ReportPage;
import app.core.StringMap;
import oz.export.PageSelection;
import oz.export.hwpml.Counters;
import oz.export.hwpml.CellStyle;
import oz.export.hwpml.CharShape;
import oz.export.hwpml.ParaShape;
import oz.export.hwpml.IdTable;
import app.core.BooleanArray;
import app.core.IntPoint;
import app.core.SessionState;
import oz.viewer.controller.ReportController;
import oz.viewer.error.ErrorReporter;
import oz.viewer.error.ReportableException;
import oz.viewer.settings2.WordSettings;
import oz.viewer.layout.PageManager;

public class WordExporter implements Disposable
{
	private int sectionCount; //page number
	private ObjectList output; //ObjectList<String> all the sections
	private TextBuffer head; //Output String
	private TextBuffer body; //Output String
	private TextBuffer fragment; //Output String
	/**
	 * Tag text gathered by each GeometryUtil and passed on to the section-break and
	 * section-property writers.
	 */
	private TextBuffer tagsA;
	private TextBuffer tagsB;
    /**
     * Snapshots of tagsA/tagsB taken when a header is written under mirrored layout, reused by
     * later section breaks.
     */
    private String savedTagsA;
    private String savedTagsB;
	private WordSettings settings;
	private PageManager pageManager;
	private String path;
	/**
	 * fileName holds the directory part through the last '/', baseName the name without its
	 * extension, and extension the text from the last '.'.
	 */
	private String baseName;
	private String fileName;
	private String extension;
	private ObjectList metrics; //ObjectList<String>
	private StringMap idMap; //StringMap<String>
	private StringMap nameMap; //StringMap<String>
	private ObjectList textElements; //ObjectList<CharShape>
	private IdTable ids; //IdTable
	private ReportController controller;
	private StringMap itemMap; //StringMap<String>
	private ObjectList cellStyles; //ObjectList<CellStyle>
	private StringMap styleMap; //StringMap<String>
	private ObjectList paraShapes; //ObjectList<ParaShape>
	private boolean standalone;
	private boolean combined;
	/**
	 * Set true when a tag buffer is empty at a header or at the mirrored second section; cleared
	 * only by that second-section reset.
	 */
	private boolean tagsAEmpty;
	private boolean tagsBEmpty;
	private String prefix; //added to filename for every section
	private StringMap formulaMap; //StringMap<String>
	private StringMap valueMap; //StringMap<String>
	/**
	 * Offsets passed from one page's GeometryUtil into the next when mirror indents are on.
	 */
	private double carryX;
	private double carryY;
	/**
	 * Offsets captured with savedTagsA/B; a positive value under mirrored layout sets overflow
	 * after a break.
	 */
	private double lastX;
	private double lastY;
	/**
	 * Handed to every new GeometryUtil; once set, it stays set for all later pages.
	 */
	private boolean overflow;
	/**
	 * Save flag of the page processed most recently, read by dispose.
	 */
	private boolean lastPage;
	/**
	 * Position in output of the latest section-break fragment, or -1 if none has been added.
	 */
	private int breakIndex;

	public WordExporter(WordSettings settings, PageManager pageManager, String outputPath, ReportController controller, ObjectList metrics, boolean standalone)
	{
		this.output = new ObjectList(String.class);
		this.head = new TextBuffer();
		this.body = new TextBuffer();
		this.fragment = new TextBuffer();
		this.savedTagsA = "";
		this.savedTagsB = "";
		this.prefix = "";
		this.controller = controller;
		this.standalone = standalone;
		this.settings = settings;
		this.pageManager = pageManager;
		this.path = outputPath;
		this.metrics = metrics;
		this.sectionCount = 1;
		this.tagsAEmpty = false;
		this.tagsBEmpty = false;
		this.lastPage = false;
		this.breakIndex = -1;
		
		// Example: C:\out\report.xml becomes C:/out/report.xml. fileName is the first 7 characters
		// "C:/out/". baseName starts there with length 13 - 6 - 1 = 6, giving "report", and
		// extension is ".xml".
		String pathWithForwardSeparator = outputPath;
		pathWithForwardSeparator = pathWithForwardSeparator.replace('\\', '/');
		this.fileName = OZ.left(pathWithForwardSeparator, pathWithForwardSeparator.lastIndexOf('/') + 1);
		this.baseName = OZ.safeSubstring(pathWithForwardSeparator, this.fileName.length(),
				pathWithForwardSeparator.lastIndexOf('.') - pathWithForwardSeparator.lastIndexOf('/') - 1);
		this.extension = OZ.substringFrom(pathWithForwardSeparator, pathWithForwardSeparator.lastIndexOf('.'));

		// Tables and tag buffers must exist before the first writeSection; they are rebuilt after
		// each separate file.
		this.initBuffers();

		// Read from the current page's report; true selects a single file written at dispose.
		this.combined = this.controller.getCurrentPage().getReport().getExportOptions().isSaveOneFile();
		this.carryX = 0;
		this.carryY = 0;
		this.lastX = 0;
		this.lastY = 0;
		this.overflow = false;

	}

	public boolean export()
	{
		return exportPages();
	}

	/**
	 * Returns false after reporting an error for an oversize page or for an output file that
	 * cannot be deleted, and true otherwise.
	 */
	boolean exportPages()
	{
		String fileNameX = this.baseName;
		ObjectList pages = (new PageSelection(this.settings.getOwner().getExportOptions(), this.pageManager, 8)).getPages();
		// A null selection counts as success only when both bits of 0x402000 are set in the
		// session's export mode.
		if (pages == null)
		{
			if ((SessionState.current().exportMode & 0x402000) == 0x402000) {
				return true;
			} else {
				ErrorReporter.reportCode(1020040000, 1020220001);
				return false;
			}
		}
		int size = pages.count();
		Counters counters = new Counters();
		String prvPageNmV = "";
		String reportPageNameString = "";
		StringMap stringMap1 = new StringMap();
		StringMap stringMap2 = new StringMap();
		BooleanArray barray = new BooleanArray(); //pages that start a new export file name
		// One extra slot, so that barray.get(i + 1) on the last page reads a real entry.
		barray.setSize(size + 1);
		int i = 0;
		ReportPage page = null;
		for (;i < size; i++) {
			page = this.pageManager.getPageState(false).getCell(((IntPoint)pages.get(i)).x, ((IntPoint)pages.get(i)).y);
			if (page != null)
			{
				page.refreshIfNeeded();
				// Pages with a footer set are fetched again by position before their size and name
				// are read.
				if (page.isFooterSet()) {
					page = this.pageManager.getPageAtPosition(((IntPoint)pages.get(i)).x, ((IntPoint)pages.get(i)).y, false);
				}
				// A page wider or taller than 1584 stops the whole export.
				if (page.getLayout().getSize().width > 1584.0D || page.getLayout().getSize().height > 1584.0D)
				{
					ErrorReporter.reportCode(1020110000, 1020110002);
					return false;
				}
					String nextPrintFileName = page.buildExportName(8, this.baseName, prvPageNmV);
					// A page starts a new file when its export name is non-empty and differs from
					// baseName; prvPageNmV passes the latest such name into the next
					// buildExportName call.
					if (!OZ.isNullOrEmptyText(nextPrintFileName) && !nextPrintFileName.equals(this.baseName))
					{
						this.prefix = page.getPrintFileName(8);
						prvPageNmV = nextPrintFileName;
						barray.set(i, true);
					}
					else
					{
						
						barray.set(i, false);
					}
			}
		}
		// After the loop i equals size, so this clears the extra slot.
		barray.set(i, false);
		boolean sectionWriter;
		for (i = 0; i < size; i++)
		{
			// sectionCount counts pages written, starting at 1: the first page gets header and
			// footer, and the second is the zero page.
			boolean withHeaderAndFooter = this.sectionCount == 1;
			boolean zeropage = this.sectionCount == 2;
			// The last page saves, unless output is combined and the action counter is not near
			// its end.
			boolean save = i == size - 1 && (!this.combined || this.controller.actionHandler.state.counter.isNearEnd());
			page = this.pageManager.getPage((IntPoint)pages.get(i), false);
			if (page != null)
			{
				page.refreshIfNeeded();
				ReportPage nextPage = null;
				if (size != i + 1) {
					nextPage = this.pageManager.getPageState(false).getCell(((IntPoint)pages.get(i + 1)).x, ((IntPoint)pages.get(i + 1)).y);
				}
				
				// the next page starts a new file, so this page ends the current one
				if (barray.get(i + 1))
				{
					save = true;
				}
				// Recorded for dispose, which checks the last page's save flag.
				this.lastPage = save;
				String nextPrintFileName = page.buildExportName(8, this.baseName, reportPageNameString);
				//final file name construction
				sectionWriter = !OZ.isNullOrEmptyText(nextPrintFileName) && (!this.combined || this.sectionCount <= 1);
				
				// A page opens its own file when it has an export name and output is separate or
				// this is the first section. In combined mode only the first section qualifies.
				if (sectionWriter)
				{
					this.prefix = page.getPrintFileName(8);
					if (!OZ.isNullOrEmptyText(this.prefix)) {
						this.prefix = OZ.replaceText(this.prefix, "\\", "/");
					}
					reportPageNameString = nextPrintFileName;
					// Any existing file with the chosen name is deleted first; if deletion fails,
					// the export aborts and the selection is cleared.
					fileNameX = page.uniqueFileName(nextPrintFileName, stringMap1, this.fileName, 8);			
					if ((FileUtil.fileExists(this.fileName + fileNameX + this.extension)) &&
							(!FileUtil.deleteFile(this.fileName + fileNameX + this.extension))) {
						ErrorReporter.reportCode(1020090000, 1020090003);
						pages.clear();
						return false;
					}
					
					this.writeSection(page, nextPage, this.fileName, fileNameX, stringMap2, true, save, counters, i, zeropage);
				}
				else
				{
					// Otherwise the page continues the current file under reportPageNameString.
					// That file is deleted beforehand only when this page saves.
					if (save)
					{
						if ((FileUtil.fileExists(this.fileName + reportPageNameString + this.extension)) && (!FileUtil.deleteFile(this.fileName + reportPageNameString + this.extension))) 
						{
							ErrorReporter.reportCode(1020090000, 1020090003);
							pages.clear();
							return false;
						}
					}
					this.writeSection(page, nextPage, this.fileName, reportPageNameString, stringMap2, withHeaderAndFooter, save, counters, i, zeropage);
				}
				// The next page starts a new file, so this one is complete and its path goes into
				// metrics.
				if (barray.get(i + 1)) {
					this.metrics.add(this.exportPath(fileNameX));
				}
				// Counts only pages that were found, so null pages do not shift the first-section
				// or zero-page tests.
				this.sectionCount++;
			}
		}
		// Separate mode records the final file; combined mode falls back to the constructor path
		// only if nothing was recorded.
		if (!this.combined) {
			this.metrics.add(this.exportPath(fileNameX));
		} else if (this.metrics.size() == 0) {
			this.metrics.add(this.path);
		}
		pages.clear();
		pages = null;
		page = null;
		return true;
	}

	/**
	 * Renders one page and decides what follows it. saveFlag prepends the document header record,
	 * and exitCode marks the end of a file. Strings build up in output until a separate-mode file
	 * is written here or dispose writes the combined file.
	 */
	void writeSection(ReportPage page, ReportPage nextPage, String fileName, String nextPageName, StringMap target, boolean saveFlag, boolean exitCode, Counters counters, int pageNo, boolean zeropage)
	{
		TextBuffer buffer = new TextBuffer();
		int clientX = page.getLayout().getClientArea().x;
    	int clientY = page.getLayout().getClientArea().y;
		// Equals 1 only when mirror indents are on and the page layout is 1, and 0 otherwise.
		int fullOrAlternate = this.settings.isMirrorIndents() ? (this.settings.getPageLayout() == 1 ? 1 : 0) : 0;
		// && binds first, so this is saveFlag or (zero page with mirrored layout).
		boolean pageToSkip = saveFlag || zeropage && fullOrAlternate != 0;
		// Under mirrored layout the second section starts with empty tag buffers and cleared empty
		// flags.
		if (zeropage && fullOrAlternate != 0)
		{
			this.tagsA.reset();
			this.tagsB.reset();
			this.tagsAEmpty = false;
			this.tagsBEmpty = false;
		}
		// The shared maps and tag buffers are passed as references, so styles and ids gathered on
		// earlier pages carry into this one.
		GeometryUtil geometryUtil = new GeometryUtil(this.settings, page, buffer, this.pageManager,
				this.metrics, target,this.idMap,this.nameMap,this.ids,this.formulaMap,
				this.valueMap,this.textElements,counters, this.controller, 
				this.itemMap, this.cellStyles, this.styleMap, this.paraShapes, 
				this.tagsA, this.tagsB,
				pageToSkip, this.carryX, this.carryY, this.overflow);
		TextBuffer rec = new TextBuffer();
		if (saveFlag)
		{
			geometryUtil.writeHeader(rec);
			if (fullOrAlternate != 0)
			{
				// The tag text and offsets as they stand after the header become the saved values
				// used by later section breaks.
				this.savedTagsA = this.tagsA.toString();
				this.savedTagsB = this.tagsB.toString();
				this.lastX = geometryUtil.getOffsetX();
				this.lastY = geometryUtil.getOffsetY();
			}
		}
		if (saveFlag || zeropage && fullOrAlternate != 0)
		{
			if (this.tagsA.getLength() == 0) {
				this.tagsAEmpty = true;
			}
			if (this.tagsB.getLength() == 0) {
				this.tagsBEmpty = true;
			}
			// Offsets are carried to the next page only when mirror indents are on.
			if (this.settings.isMirrorIndents()) {
				this.carryX = geometryUtil.getOffsetX();
				this.carryY = geometryUtil.getOffsetY();
			}
		}
		boolean skipPage = false;
		// A section break is needed when the next page differs in orientation, paper type or any
		// of the four margins, e.g. a portrait page followed by a landscape one.
		if ((nextPage != null) && ((page.getLayout().getOrientation() != nextPage.getLayout().getOrientation()) || (page.getLayout().getPaperType() != nextPage.getLayout().getPaperType()) || (page.getLayout().getMargins().top != nextPage.getLayout().getMargins().top) || (page.getLayout().getMargins().left != nextPage.getLayout().getMargins().left) || (page.getLayout().getMargins().bottom != nextPage.getLayout().getMargins().bottom) || (page.getLayout().getMargins().right != nextPage.getLayout().getMargins().right)))
		{
			skipPage = true;
		}
		else if ((this.combined) && (nextPage == null) && (!exitCode)) {
			// In combined mode the last selected page that does not save also ends with a section
			// break.
			skipPage = true;
		}
		if (skipPage == true)
		{
			geometryUtil.writeSectionBreak(this.fragment, page.getLayout().getSize(), page.getLayout().getOrientation(), exitCode, this.tagsA,
					this.tagsB, this.tagsAEmpty, this.tagsBEmpty, this.savedTagsA, this.savedTagsB, this.lastX, this.lastY);
			// A positive saved offset under mirrored layout sets overflow for every later page.
			if ((fullOrAlternate != 0) && ((this.lastX > 0.0D) || (this.lastY > 0.0D))) {
				this.overflow = true;
			}
		}
		// Section properties and the document head are rebuilt at the end of a file, or at a
		// combined-mode break when the controller allows interaction on the current page.
		if ((exitCode) || ((this.controller.canInteract(this.controller.getCurrentPage())) && (this.combined) && (skipPage)))
		{
			geometryUtil.writeSectionProperties(this.body, this.tagsA, this.tagsB, page.getLayout().getSize(), page.getLayout().getOrientation(),
					this.tagsAEmpty,
					this.tagsBEmpty,
					this.savedTagsA,
					this.savedTagsB,
					this.lastX, this.lastY);
			geometryUtil.writeDocumentHead(this.head);
			if ((fullOrAlternate != 0) && ((this.lastX > 0.0D) || (this.lastY > 0.0D))) {
				this.overflow = true;
			}
		}
		if (saveFlag) {
			// Order in output: header record, page content, then the trailer chosen below.
			this.output.add(rec.toString());
		}
		this.output.add(buffer.toString());
		String endElement = "";
		String endMarker = "";
		// endMarker is the path of the file to write; the prefix directory is inserted unless flat
		// file names are used.
		if (this.settings.getOwner().getDocument().usesFlatFileNames()) {
			endMarker = this.fileName + nextPageName + this.extension;
		} else {
			endMarker = this.fileName + this.prefix + nextPageName + this.extension;
		}
		if (!exitCode)
		{
			// The break's index is kept so that dispose can remove it; otherwise a plain page
			// break follows the page.
			if (skipPage) {
				this.output.add(this.fragment.toString());
				this.breakIndex = this.output.size() - 1;
				this.fragment.reset();
			} else {
				this.output.add(pageBreakXml(geometryUtil.pageTags, saveFlag));
			}
		}
		else if (this.combined)
		{
			// The last page of a combined run gets a page break only while the action counter is
			// not near its end.
			if (!this.controller.actionHandler.state.counter.isNearEnd()) {
				this.output.add(pageBreakXml(geometryUtil.pageTags, saveFlag));
			}
		}
		else
		{
			// Separate mode writes the file now: head, then every output string with body last,
			// then the closing section, body and document tags.
			this.output.add(this.body.toString());
			OutputStreamWriter out = null;
			try
			{		
				out = new OutputStreamWriter(new VirtualFileOutputStream(endMarker, controller.getExportStreams()),"UTF-8");
				out.write(this.head.toString());
				for (int i = 0; i < this.output.size(); i++) {
					out.write((String)this.output.get(i));
				}
				// Buffers are reset only after every write succeeds; if a write throws, the
				// exception is wrapped and output keeps its contents.
				this.output.clear();
				this.head.reset();
				this.body.reset();
				this.fragment.reset();
				out.write(new StringBuilder().append("</wx:sect>\n").append("</w:body>\n").append("</w:wordDocument>").toString());
				// Fresh tables keep the styles and ids of one file out of the next.
				this.clearBuffers();
				this.initBuffers();
			}
			catch (Exception ex)
			{
				throw new ReportableException(ex);
			}
			finally
			{
				// The stream is always closed, and a failure to close is ignored.
				try {if(out != null)out.close();}
				catch(IOException ioe){}
			}
		}
		endElement = null;
		buffer = null;
	}

	/**
	 * Returns XML for a page break, or an empty string when the settings have a title page.
	 */
	String pageBreakXml(int columns, boolean header)
	{
		String ret = "";
		if (this.settings.hasTitlePage()) {
			return ret;
		}
		if (this.settings.isKeepTogether()) {
			ret = ret + "<w:p>\n";
		}
		ret = ret + "<w:pPr>\n";
		ret = ret + "\t<w:snapToGrid w:val=\"off\"/>\n";
		ret = ret + "</w:pPr>\n";
		ret = ret + "<w:r>\n";
		ret = ret + "\t<w:br w:type=\"page\"/>\n";
		ret = ret + "</w:r>\n";
		if (this.settings.isKeepTogether()) {
			ret = ret + "</w:p>\n";
		}
		// Without keep-together the result ends with </w:p> and <w:p>: it closes the paragraph
		// already open in output and opens the next one. With keep-together, the break sits in its
		// own paragraph.
		if (!this.settings.isKeepTogether())
		{
			ret = ret + "</w:p>\n";
			ret = ret + "<w:p>\n";
		}
		return ret;
	}

	/**
	 * Replaces only the settings and the page manager; buffers, tag state and output are kept.
	 */
	public void setContext(WordSettings settings, PageManager pageManager)
	{
		this.settings = settings;
		this.pageManager = pageManager;
	}

	@Override
	protected void finalize()
	throws Throwable
	{
		// dispose returns at once if it has already run, so this is safe after an explicit call.
		dispose();
		super.finalize();
	}
	
	protected boolean disposed = false;

	/**
	* Disposes of resources.
	*/
	public void dispose()
	{
		if (disposed) return;

		// Combined mode writes its single file to the constructor path here, so nothing reaches
		// disk before dispose.
		if (this.combined)
		{
			this.output.add(this.body.toString());

			// If the last processed page did not save, the latest section-break fragment is
			// removed before writing.
			if ((!this.lastPage) && (this.breakIndex != -1)) {
				this.output.removeAt(this.breakIndex);
			}
			OutputStreamWriter out = null;
			try
			{
				out = new OutputStreamWriter(new VirtualFileOutputStream(this.path, this.controller.getExportStreams()),"UTF-8");
				out.write(this.head.toString());
				for (int i = 0; i < this.output.size(); i++) {
					out.write((String)this.output.get(i));
				}
				out.write(new StringBuilder().append("</wx:sect>\n").append("</w:body>\n").append("</w:wordDocument>").toString());
			}
			catch (Throwable ex)
			{
				// If writing throws, disposed stays false, so a later call tries the write again.
				throw new ReportableException(ex);
			}
			finally
			{
				try {if(out != null)out.close();}
				catch(IOException ioe){}
			}
		}

		this.clearBuffers();

		// Every reference is dropped, so no method may be called on the exporter after this.
		disposed = true;
		this.head = null;
		this.cellStyles = null;
		this.itemMap = null;
		this.nameMap = null;
		this.textElements = null;
		this.metrics = null;
		this.idMap = null;
		this.controller = null;
		this.ids = null;
		this.pageManager = null;
		this.formulaMap = null;
		this.valueMap = null;
		this.paraShapes = null;
		this.styleMap = null;
		this.tagsB = null;
		this.tagsA = null;
		this.savedTagsB = "";
		this.savedTagsA = "";
		this.settings = null;
		this.output = null;
		this.body = null;
	}

	/**
	 * Example: fileName "C:/out/", prefix "sub/", name "p1" and extension ".xml" give
	 * "C:/out/sub/p1.xml", or "C:/out/p1.xml" with flat file names.
	 */
	private String exportPath(String name)
	{
		if (this.settings.getOwner().getDocument().usesFlatFileNames()) {
			return this.fileName + name + this.extension;
		}
		return this.fileName + this.prefix + name + this.extension;
	}

	/**
	 * Creates fresh per-file tables and tag buffers, shared with each GeometryUtil until the next
	 * clearBuffers.
	 */
	private void initBuffers()
	{
		this.idMap = new StringMap();
		this.nameMap = new StringMap();
		this.textElements = new ObjectList(CharShape.class);
		this.ids = new IdTable();
		this.formulaMap = new StringMap();
		this.valueMap = new StringMap();

		this.itemMap = new StringMap();
		this.cellStyles = new ObjectList(CellStyle.class);
		this.styleMap = new StringMap();
		this.paraShapes = new ObjectList(ParaShape.class);

		this.tagsA = new TextBuffer();
		this.tagsB = new TextBuffer();
	}

	/**
	 * Empties and drops each table. ids, formulaMap and valueMap are dropped without clear(), and
	 * the tag buffers are set to null. initBuffers must run before the next writeSection.
	 */
	private void clearBuffers()
	{
		if (this.idMap != null)
		{
			this.idMap.clear();
			this.idMap = null;
		}
		if (this.nameMap != null)
		{
			this.nameMap.clear();
			this.nameMap = null;
		}
		if (this.textElements != null)
		{
			this.textElements.clear();
			this.textElements = null;
		}
		if (this.ids != null)
		{
			this.ids = null;
		}
		if (this.formulaMap != null)
		{
			this.formulaMap = null;
		}
		if (this.valueMap != null)
		{
			this.valueMap = null;
		}
		if (this.itemMap != null)
		{
			this.itemMap.clear();
			this.itemMap = null;
		}
		if (this.cellStyles != null)
		{
			this.cellStyles.clear();
			this.cellStyles = null;
		}
		if (this.styleMap != null)
		{
			this.styleMap.clear();
			this.styleMap = null;
		}
		if (this.paraShapes != null)
		{
			this.paraShapes.clear();
			this.paraShapes = null;
		}

		this.tagsA = null;
		this.tagsB = null;
	}
}
