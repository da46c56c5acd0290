/*
 * Exports the selected report pages either as .ppt slide-show files or, when the settings are
 * expanded, as MHTML documents. Each MHTML document holds one HTML part per slide, a presentation
 * index and base64 image parts. export picks the path, and both paths walk the selected pages in
 * order, refreshing each one. A page that yields an export name starts a new output file unless
 * everything goes to one file. In single-file mode the open slide-show handle or the accumulated
 * MHTML text stays in fields across export calls and is written only by dispose, so dispose must
 * run after the last export.
 */
package app.export.powerpoint;

import common.io.vfs.VirtualFile;
import common.io.vfs.VirtualFileOutputStream;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Set;

import app.core.BooleanArray;
import app.core.Disposable;
import app.core.DoublePoint;
import app.core.FileUtil;
import app.core.IntPoint;
import app.core.OZ;
import app.core.ObjectList;
import app.core.SessionState;
import app.core.StringMap;
import oz.client.Dimensions;
import app.client.shape.ReportPage;
import oz.export.PageSelection;
import oz.export.hwpml.IdTable;
import oz.util.TextBuffer;
import oz.viewer.controller.ReportController;
import oz.viewer.error.ErrorReporter;
import oz.viewer.layout.PageManager;
import oz.viewer.settings2.PptSettings;

public class PowerPointExporter implements Disposable {
	private PptSettings document;
	private PageManager model;
	/**
	 * Starts as the caller's target path and is replaced by directory, a unique name and ".ppt"
	 * whenever a new output file starts, so after an export it names the last file.
	 */
	private String filePath = "";
	private ReportController session;
	private ObjectList fileHandler;
	/**
	 * Filled by the constructor from filePath with its extension cut at the last '.' past index 0;
	 * both stay empty when no slash sits past the first character.
	 */
	private String directory = "";
	private String baseName = "";

	/**
	 * Folder of filePath, set by exportHtmlSlides; in MHTML Content-Location urls this prefix is
	 * replaced by a fixed path.
	 */
	private String rootDir = "";
	/**
	 * Folder for a file's slide parts and images, named from its export name plus ".files";
	 * emptied whenever a new file starts so it is rebuilt.
	 */
	private String filesFolder = "";

	/**
	 * writeMhtml joins header, body, footer and image text into mhtmlBuffer in that order;
	 * bodyBuffer gathers one part per slide until a file is written, then all buffers are reset.
	 */
	private TextBuffer mhtmlBuffer = new TextBuffer();
	private TextBuffer headerBuffer = new TextBuffer();
	private TextBuffer bodyBuffer = new TextBuffer();
	private TextBuffer footerBuffer = new TextBuffer();
	private TextBuffer imageBuffer = new TextBuffer();
	/**
	 * Passed with images and slideMap to every VmlShapeWriter of a run.
	 */
	private IdTable styles;
	private StringMap images; // image file name to encoded data
	private StringMap slideMap;

	/**
	 * Read once from the current page's report export options; in this mode all pages go into one
	 * output whose writing is left to dispose.
	 */
	private boolean singleFile;

	// slide show handles and counters
	private OZPPTwrapper pptWrapper;
	private Object pptHandle;
	/**
	 * slideIndex starts at 1 and counts slides across all export calls; once above 1 it stops
	 * later named pages from opening a new file in single-file mode. slideNumber counts MHTML
	 * slides and numbers their parts.
	 */
	private int slideIndex, slideNumber;
	/**
	 * First page of a single-file MHTML run; its layout sizes the presentation, and writeMhtml
	 * writes the file only when this is set or the mode is not single-file.
	 */
	private ReportPage firstSlide;

	public PowerPointExporter(final PptSettings document,
			final PageManager model,
			final String filePath, final ReportController session,
			final ObjectList fileHandler) {
		this.session = session;
		this.document = document;
		this.model = model;
		this.filePath = filePath;
		this.fileHandler = fileHandler;

		pptWrapper = null;
		pptHandle = null;
		slideIndex = 1;
		slideNumber = 0;
		firstSlide = null;
		images = null;

		// split the path without extension into directory and base name
		String filePathTokens = filePath.replace('\\', '/');
		if (filePathTokens.lastIndexOf('.') > 0) {
			filePathTokens = OZ.safeSubstring(filePathTokens, 0, filePathTokens.lastIndexOf('.'));
		}
		final int indexForSlash = filePathTokens.lastIndexOf('/');
		if (indexForSlash > 0) {
			directory = OZ.safeSubstring(filePathTokens, 0, indexForSlash + 1);
		}
		if (indexForSlash > 0) {
			baseName = OZ.substringFrom(filePathTokens, indexForSlash + 1);
		}

		// Needs a current page at construction; the flag then holds for the exporter's whole life.
		this.singleFile = this.session.getCurrentPage().getReport().getExportOptions().isSaveOneFile();

		styles = new IdTable();
	}

	/**
	 * Expanded settings give MHTML output, otherwise slide-show output; both return false on a
	 * missing page selection or a thrown write error.
	 */
	public boolean export() {
		if (document.isExpanded()) {
			return this.exportHtmlSlides();
		} else {
			return this.exportPowerPoint();
		}
	}

	boolean exportPowerPoint() {
		final PageSelection selection = new PageSelection(document.getOwner().getExportOptions(), model,
				16);
		final ObjectList objList = selection.getPages();
		if (objList == null) {
			// Reached with a null selection; the test holds only when both bits of the mask are
			// set in the export mode (0x402000 equals 4202496), and then the empty result counts
			// as success with no error reported.
			if ((SessionState.current().exportMode & 0x402000) == 4202496) {
				return true;
			} else {
				ErrorReporter.reportCode(1020120000, 1020220001);
			}
			return false;
		}

		int nSize = objList.size();

		DoublePoint slideDimensions;
		pptWrapper = OZPPTwrapper.getInstance();
		slideDimensions = new DoublePoint();

		// oldBaseName feeds the previous export name back into buildExportName; names1 goes to
		// every uniqueFileName call of this run and names2 to every PptExporter.
		String oldBaseName = "";
		StringMap names1 = new StringMap();
		StringMap names2 = new StringMap();

		ReportPage page;

		for (int i = 0; i < nSize; i++) {
			page = model.getPageFor((IntPoint) objList.get(i),
					false);
			if (page == null) {
				continue;
			}

			page.refreshIfNeeded();

			if (page.isHidden()) {
				continue;
			}

			String exportName = page.buildExportName(16, baseName,
					oldBaseName);

			// a named page starts a new slide show unless all slides go into a single file
			if (!OZ.isNullOrEmptyText(exportName) && (!this.singleFile || slideIndex <= 1)) {
				// In single-file mode only the very first slide (slideIndex 1) can open the show,
				// so on a second export call pages append to the handle already open.
				oldBaseName = exportName;

				// next handle
				if (pptHandle != null) {
					// 이전 핸들이 남아 있다면 파일을 저장하고 이전 핸들을 없앤다.
					pptWrapper.writeTo(pptHandle, filePath, session.getExportStreams());
					// The previous show is written to the old filePath before filePath is
					// reassigned below, then that path joins the file list.
					pptWrapper.discard(pptHandle);
					pptHandle = null;

					fileHandler.add(filePath);
				}

				// The unique name, not exportName itself, becomes the next .ppt file name inside
				// directory.
				final String rootDir = page.uniqueFileName(exportName, names1,
						directory, 16);
				filePath = directory + rootDir + ".ppt";

				// next handle
				if (pptHandle == null) {
					// Always true here, since any earlier handle was discarded above.
					pptHandle = pptWrapper.createSlideShow();
				}

				// The layout size, cut to whole numbers, is set once per show, so later pages of
				// the same show keep the first page's slide size.
				slideDimensions.x = (int) (page.getLayout().getPositionCopy().width);
				slideDimensions.y = (int) (page.getLayout().getPositionCopy().height);
				pptWrapper.setPageSize(pptHandle, slideDimensions);
			}

			Object slideHandle = pptWrapper.createSlide(pptHandle);

			// The page goes to PptExporter at construction, and the instance is not kept.
			new PptExporter(document, page, slideHandle,
					pptHandle, session, names2);
			slideIndex++;
		}
		objList.clear();

		// a single file keeps its handle open until dispose
		if (!this.singleFile) {
			// close handle
			try {
				// An existing file at the final path is deleted first; if deletion fails the error
				// is reported and nothing is written, but the handle is still discarded.
				VirtualFile f = new VirtualFile(filePath);
				if (f.exists() && !f.delete()) {
					ErrorReporter.reportCode(1020090000, 1020090003);
				} else {
					pptWrapper.writeTo(pptHandle, filePath, session.getExportStreams());
				}

				pptWrapper.discard(pptHandle);
			} catch (final Throwable ex) {
				// Any exception, including one from writing, reports an error, frees the handle
				// and ends with false without listing the file.
				ErrorReporter.reportCode(1020090000, 1020090003);
				pptWrapper.discard(pptHandle);
				return false;
			}

			fileHandler.add(filePath);
		} else if (this.fileHandler.count() == 0) {
			// The single-file path is listed once, while the list is still empty, although dispose
			// writes the file later.
			this.fileHandler.add(filePath);
		}

		return true;
	}

	/**
	 * Replaces the settings and page source read by later export calls; path, mode, counters and
	 * open handles are left as they are.
	 */
	public void attach(final PptSettings document, final PageManager model)
	{
		this.document = document;
		this.model = model;
	}

	@Override
	protected void finalize() throws Throwable {
		// Runs dispose if the caller never did; the disposed flag keeps the two from writing
		// twice.
		this.dispose();
		super.finalize();
	}

    /**
     * Set at the start of dispose so repeated calls do nothing.
     */
    protected boolean disposed = false;
    
    /**
     * The single-file write steps read session, document, filePath and the handles, so they must
     * run before the fields below are nulled.
     */
    public void dispose() {
        if (!this.disposed) {
            this.disposed = true;
            
	        if (this.singleFile) {
	            // The temporary folder is removed first, then one MHTML file is written under
	            // baseName with pageId -1, so the presentation lists slides 1 to slideNumber.
	            if (document.isExpanded()) {
	        		// clear temporary files
	        		FileUtil.removeFile(this.filesFolder);
	
	                // write mhtml document
	                this.writeMhtml(VmlShapeWriter
	                        .encodeEntities(this.baseName), this.slideNumber, -1, this.firstSlide);
	            } else {
	        		// close handle
	        		try {
	        			// Same delete-write-discard steps as the non-single-file ending of
	        			// exportPowerPoint, applied to the handle kept open across calls; a
	        			// failure is reported and dispose goes on.
	        			VirtualFile f = new VirtualFile(filePath);
	        			if (f.exists() && !f.delete()) {
	        				ErrorReporter.reportCode(1020090000, 1020090003);
	        			} else {
	        				pptWrapper.writeTo(pptHandle, filePath, session.getExportStreams());
	        			}
	
	        			pptWrapper.discard(pptHandle);
	        		} catch (final Throwable ex) {
	        			ErrorReporter.reportCode(1020090000, 1020090003);
	        			pptWrapper.discard(pptHandle);
	        		}
	            }
	        }
	
			if (styles != null) {
				styles = null;
			}
			if (this.images != null) {
				this.images.clear();
				this.images = null;
			}
	
			this.headerBuffer = null;
			this.imageBuffer = null;
			this.firstSlide = null;
			this.fileHandler = null;
			this.session = null;
			this.styles = null;
			this.model = null;
			this.images = null;
			this.slideMap = null;
			this.document = null;
			this.mhtmlBuffer = null;
			this.pptWrapper = null;
			this.pptHandle = null;
			this.footerBuffer = null;
        }
    }

	/**
	 * Appends each selected page to bodyBuffer as an MHTML slide part and groups pages into files
	 * by export name; outside single-file mode each group is written by writeMhtml at its last
	 * page.
	 */
	boolean exportHtmlSlides() {
		final PageSelection selection = new PageSelection(document.getOwner().getExportOptions(), model,
				16);
		final ObjectList objList = selection.getPages();
		if (objList == null) {
			if ((SessionState.current().exportMode & 0x402000) == 4202496) {
				return true;
			} else {
				ErrorReporter.reportCode(1020120000, 1020220001);
			}

			return false;
		}

		int nSize = objList.size();
		// Unlike the slide-show path, an empty selection is an error here.
		if (nSize < 1) {
			ErrorReporter.reportCode(1020120000, 1020120001);
			return false;
		}

		// Created only on first use, so in single-file mode images and slide entries from earlier
		// calls stay for the final write.
		if (this.images == null) {
			this.images = new StringMap();
			this.slideMap = new StringMap();
		}

		// root folder for saved mhtml file
		int rootLoc = filePath.lastIndexOf('\\');
		// A backslash is tried first and '/' only when none exists; with neither, rootDir keeps
		// its previous value.
		if (rootLoc == -1) {
			rootLoc = filePath.lastIndexOf('/');
		}
		if (rootLoc != -1) {
			this.rootDir = OZ.safeSubstring(filePath, 0, rootLoc);
		}

		ReportPage page;
		String exportName; // page name

		String oldBaseName = ""; // for export name

		// Becomes the zero-based index of the current file group and picks its slide entry in
		// writeMhtml; -1 means no page has opened a file yet.
		int pageId = -1;

		// mark the pages whose export name starts a new file
		final BooleanArray linkedPageInfo = new BooleanArray();
		// One extra slot: index nSize is set false so the look-ahead get(i + 1) on the last page
		// stays inside the array.
		linkedPageInfo.ensureSize(nSize + 1);

		for (int i = 0; i < nSize; i++) {
			page = model.getPageCache(false).getCell(
					((IntPoint) objList.get(i)).x,
					((IntPoint) objList.get(i)).y);
			if (page == null) {
				continue;
			}

			page.refreshIfNeeded();

			// A page with a footer set is fetched again through getPageAt before its name is
			// built.
			if (page.isFooterSet()) {
				page = model.getPageAt(
						((IntPoint) objList.get(i)).x,
						((IntPoint) objList.get(i)).y, false);
			}
			exportName = page.buildExportName(16, baseName,
					oldBaseName);

			// A page opens a new file only if its export name has text and differs from baseName;
			// with baseName "report", a page named "report" continues the current file.
			if (OZ.isNullOrEmptyText(exportName) || exportName.equals(baseName)) {
				linkedPageInfo.set(i, false);
				continue;
			}

			oldBaseName = exportName;
			linkedPageInfo.set(i, true);
		}

		boolean bLastPage = false;
		linkedPageInfo.set(nSize, false);

		oldBaseName = "";

		final StringMap names1 = new StringMap();

		for (int i = 0; i < nSize; i++) {
			// the html file ends with the last page
			bLastPage = (i == (nSize - 1)) && ((!this.singleFile) || session.actionHandler.state.counter.isNearEnd());

			page = model.getPageAt(
					((IntPoint) objList.get(i)).x,
					((IntPoint) objList.get(i)).y, false);
			if (page == null) {
				continue;
			}

			page.refreshIfNeeded();

			// Keeps counting across calls in single-file mode, so part names continue from the
			// previous run.
			this.slideNumber++;
			if (this.singleFile && this.firstSlide == null) {
				this.firstSlide = page;
			}
			// If the next page opens a new file, this page closes the current group and the
			// current filePath is listed now, before it is replaced.
			if (linkedPageInfo.get(i + 1)) {
				bLastPage = true;
				fileHandler.add(filePath);
			}

			exportName = page.buildExportName(16, baseName,
					oldBaseName);

			if (!OZ.isNullOrEmptyText(exportName) && (!this.singleFile || slideIndex <= 1)) {
				oldBaseName = exportName;

				if (!baseName.equals(exportName))
					++pageId; // 같은 export name을 가지고 있는 경우 같은 파일을 출력하기 때문에 pageId도
				// 같다.

				// next handle
				String rootDir = page.uniqueFileName(exportName, names1,
						directory, 16);
				filePath = directory
						+ rootDir + ".ppt";

				// Empty forces the block below to rebuild the folder from this file's export name.
				this.filesFolder = ""; // mhtml-related files
			}

			// mhtml image folder
			if (OZ.isNullOrEmptyText(this.filesFolder)) {
				// With rootDir "C:/out" and export name "sales" this gives "C:/out\sales.files",
				// whose backslash becomes '/' below.
				this.filesFolder = String.format("%s\\%s.files",
						this.rootDir, exportName);
			}

			// write mhtml slide header
			this.bodyBuffer.append("\n");
			// This boundary must match the one declared in the multipart header that writeMhtml
			// writes.
			this.bodyBuffer.append("------=_NextPart_01C78B1B.AE668280\n");

			// normalized urls
			String fileUrl;
			String fileName = this.filePath;
			this.filesFolder = this.filesFolder.replace('\\', '/');
			this.rootDir = this.rootDir.replace('\\', '/');
			fileName = fileName.replace('\\', '/');

			// The number follows a fixed "000", so slide 12 becomes slide00012.htm; the rootDir
			// prefix is then swapped for the fixed path.
			fileUrl = String.format("%s/slide000%d.htm",
					this.filesFolder, this.slideNumber).replace(this.rootDir,
					"C:/CE594992").replace('\\', '/');
			String contentLocation = String.format(
					"Content-Location: file:///%s\n", fileUrl);
			this.bodyBuffer.append(contentLocation);
			this.bodyBuffer
					.append("Content-Transfer-Encoding: quoted-printable\n");
			this.bodyBuffer.append("Content-Type: text/xml; charset=\"utf-8\"\n");
			this.bodyBuffer.append("\n");

			// beginning slide
			this.bodyBuffer.append("<html xmlns:v=3D\"urn:schemas-microsoft-com:vml\"\n");
			this.bodyBuffer
					.append("xmlns:o=3D\"urn:schemas-microsoft-com:office:office\"\n");
			this.bodyBuffer
					.append("xmlns:p=3D\"urn:schemas-microsoft-com:office:powerpoint\"\n");
			this.bodyBuffer
					.append("xmlns:oa=3D\"urn:schemas-microsoft-com:office:activation\"\n");
			this.bodyBuffer.append("xmlns=3D\"http://www.w3.org/TR/REC-html40\">\n");
			this.bodyBuffer.append("\n");
			this.bodyBuffer.append("<body>\n");
			this.bodyBuffer.append("<div>\n");

			// Each page gets its own buffer, filled by the VmlShapeWriter constructor and then
			// copied into the slide part.
			TextBuffer bodyBuffer2 = new TextBuffer();
			new VmlShapeWriter(document, page, bodyBuffer2, model,
					styles, session, images, slideMap);

			// end of the slide
			this.bodyBuffer.append(bodyBuffer2.toString());

			// Name of the file being written, entity-encoded, with baseName used when the page has
			// no export name.
			final String slideName = VmlShapeWriter
					.encodeEntities(OZ.isNullOrEmptyText(exportName) ? baseName
							: exportName);
			bodyBuffer2 = null;
			this.slideIndex++;

			// write mhtml slide footer
			this.bodyBuffer.append("</div>\n");
			this.bodyBuffer.append("</body>\n");
			this.bodyBuffer.append("</html>\n");

			// Outside single-file mode the group is written now, and the first selected page sizes
			// the presentation.
			if (!this.singleFile && bLastPage) {
				this.writeMhtml(slideName, this.slideNumber, pageId,
						model.getPageFor((IntPoint) objList.get(0), false));
			}
		}

		return true;
	}

	/**
	 * Builds the full MHTML text in this order: root HTML document linking pres.xml, presentation
	 * index, slide parts from bodyBuffer, footer, then one base64 part per image. Writes it to
	 * filePath, but in single-file mode only when firstSlide is set.
	 */
	boolean writeMhtml(String exportName, int slideCount, int pageId,
			ReportPage firstPage) {
		// The root document's location is built from directory and the already encoded name with
		// ".htm", not from filePath.
		String singlePath = this.directory + exportName + ".htm";
		String fileName;

		this.headerBuffer.append("MIME-Version: 1.0\n");
		this.headerBuffer
				.append("Content-Type: multipart/related; boundary=\"----=_NextPart_01C78B1B.AE668280\"\n");
		this.headerBuffer.append("\n");

		// mhtml slide header
		this.headerBuffer.append("------=_NextPart_01C78B1B.AE668280\n");

		// normalized urls
		String fileUrl;
		fileName = singlePath;
		this.filesFolder = this.filesFolder.replace('\\', '/');
		this.rootDir = this.rootDir.replace('\\', '/');

		fileUrl = fileName.replace('\\', '/').replace(this.rootDir,
				"C:/CE594992");
		String contentLocation = String.format("Content-Location: file:///%s\n",
				fileUrl);
		this.headerBuffer.append(contentLocation);
		this.headerBuffer
				.append("Content-Transfer-Encoding: quoted-printable\n");
		this.headerBuffer.append("Content-Type: text/html; charset=\"utf-8\"\n");
		this.headerBuffer.append("\n");
		this.headerBuffer
				.append("<html xmlns:v=3D\"urn:schemas-microsoft-com:vml\"\n");
		this.headerBuffer
				.append("xmlns:o=3D\"urn:schemas-microsoft-com:office:office\"\n");
		this.headerBuffer
				.append("xmlns:p=3D\"urn:schemas-microsoft-com:office:powerpoint\"\n");
		this.headerBuffer
				.append("xmlns:oa=3D\"urn:schemas-microsoft-com:office:activation\"\n");
		this.headerBuffer.append("xmlns=3D\"http://www.w3.org/TR/REC-html40\">\n");
		this.headerBuffer.append("\n");
		this.headerBuffer.append("<head>\n");
		this.headerBuffer.append("<meta name=3DProgId content=3DPowerPoint.Slide>\n");
		this.headerBuffer
				.append("<meta name=3DGenerator content=3D\"Microsoft PowerPoint 11\">\n");
		this.headerBuffer.append("<!--[if gte mso 9]><xml>\n");
		this.headerBuffer.append("<o:DocumentProperties>\n");
		this.headerBuffer.append("<o:LastAuthor>docuser</o:LastAuthor> \n");
		this.headerBuffer.append("<o:Created>2010-05-01T00:10:00Z</o:Created>\n");
		this.headerBuffer.append("</o:DocumentProperties>\n");
		this.headerBuffer.append("</xml><![endif]-->\n");
		String presentationTag = String.format(
				"<link rel=3DPresentation-XML href=3D\"%s.files/pres.xml\">\n", exportName);
		this.headerBuffer.append(presentationTag);
		this.headerBuffer.append("</head>\n");
		this.headerBuffer.append("<body>\n");
		this.headerBuffer.append("</body>\n");
		this.headerBuffer.append("</html>\n");
		this.headerBuffer.append("\n");

		// mhtml presentation header
		fileUrl = String.format("%s/pres.xml", this.filesFolder);
		this.headerBuffer.append("------=_NextPart_01C78B1B.AE668280\n");

		// normalized urls
		fileUrl = fileUrl.replace(this.rootDir, "C:/CE594992").replace('\\', '/');
		contentLocation = String.format("Content-Location: file:///%s\n", fileUrl);
		this.headerBuffer.append(contentLocation);
		this.headerBuffer
				.append("Content-Transfer-Encoding: quoted-printable\n");
		this.headerBuffer.append("Content-Type: text/html; charset=\"utf-8\"\n");
		this.headerBuffer.append("\n");
		this.headerBuffer
				.append("<xml xmlns:v=3D\"urn:schemas-microsoft-com:vml\"\n");
		this.headerBuffer
				.append("xmlns:o=3D\"urn:schemas-microsoft-com:office:office\"\n");
		this.headerBuffer
				.append("xmlns:p=3D\"urn:schemas-microsoft-com:office:powerpoint\"\n");
		this.headerBuffer
				.append("xmlns:oa=3D\"urn:schemas-microsoft-com:office:activation\">\n");

		if (firstPage != null) {
			Dimensions dSlideSize = firstPage.getLayout().getPositionCopy();
			// scaled slide size
			dSlideSize.width *= 8;
			dSlideSize.height *= 8;
			presentationTag = String.format(
					"<p:presentation slidesizex=3D\"%f\" slidesizey=3D\"%f\">\n", Double
							.valueOf(dSlideSize.width), Double.valueOf(dSlideSize.height));
			this.headerBuffer.append(presentationTag);
		}
		// With pageId set, only slide pageId + 1 is listed, so pageId 2 gives one entry, id 3,
		// pointing at slide0003.htm; with pageId -1, slides 1 to slideCount are listed.
		if (slideCount > 0) {
			if (pageId != -1)
				slideCount = pageId + 1;
			else
				pageId = 0;

			for (int i = pageId; i < slideCount; i++) {
				fileName = String.format("slide000%d.htm", i + 1);
				presentationTag = String.format(
						"<p:slide id=3D\"%d\" href=3D\"%s\"/>\n", i + 1, fileName);
				this.headerBuffer.append(presentationTag);
			}
		}
		this.headerBuffer.append("</p:presentation>\n");
		this.headerBuffer.append("</xml>\n");

		// write mhtml slide images
		for (String imageName : (Set<String>) this.images.keySet()) {
			String data = (String) this.images.get(imageName);
			this.imageBuffer.append("\r\n");
			this.imageBuffer.append("------=_NextPart_01C78B1B.AE668280\r\n");
			fileName = String.format("%s/%s", this.filesFolder, imageName);
			fileUrl = fileName.replace(this.rootDir, "C:/CE594992");
			fileUrl = fileUrl.replace('\\', '/');
			contentLocation = String.format("Content-Location: file:///%s\r\n", fileUrl);
			this.imageBuffer.append(contentLocation);
			this.imageBuffer
					.append("Content-Transfer-Encoding: base64\r\n");

			String contentType = OZ.substringFrom(imageName,
					imageName.lastIndexOf('.') + 1);
			contentType = String.format("Content-Type: image/%s\r\n",
					contentType);
			this.imageBuffer.append(contentType);
			this.imageBuffer.append("\r\n");
			this.imageBuffer.append(data);
		}

		this.mhtmlBuffer.append(this.headerBuffer.toString());
		this.mhtmlBuffer.append(this.bodyBuffer.toString());
		this.mhtmlBuffer.append(this.footerBuffer.toString());
		this.mhtmlBuffer.append(this.imageBuffer.toString());

		// last boundary for mhtml slide
		this.mhtmlBuffer.append("\n------=_NextPart_01C78B1B.AE668280--\n");

		if (!this.singleFile || this.firstSlide != null) {
			OutputStreamWriter w = null;
			// The finally block lists filePath and resets every buffer even when writing fails, so
			// the next file starts from empty buffers.
			try {
				w = new OutputStreamWriter(new VirtualFileOutputStream(filePath, session.getExportStreams()), "UTF-8");
				w.write(this.mhtmlBuffer.toString());
				w.flush();
			} catch (final Throwable ex) {
				ErrorReporter.reportCode(1020090000, 1020090003);
				return true;
			} finally {
				if (w != null) {
					try {
						w.close();
					} catch (final IOException ex) {
					}
				}

				fileHandler.add(filePath);

				this.headerBuffer.reset();
				this.bodyBuffer.reset();
				this.imageBuffer.reset();
				this.footerBuffer.reset();
				this.mhtmlBuffer.reset();
			}
		} else {
			// single file without a first slide
			if (this.fileHandler.count() == 0) {
				this.fileHandler.add(filePath);

				this.headerBuffer.reset();
				this.bodyBuffer.reset();
				this.imageBuffer.reset();
				this.footerBuffer.reset();
				this.mhtmlBuffer.reset();
			}
		}

		return true;
	}

}
