/*
 * Writes the selected report pages out as PNG image files, one file per page. The constructor
 * splits the target path into a directory prefix (m_file, ending in a slash, or empty) and a base
 * name (m_fileName) with any extension removed. export asks PageSelection for page positions and
 * page-name suffixes, builds a unique file name for each page, and passes it to renderPage.
 * renderPage draws the page with a PageRenderer onto a white ARGB image and saves it, recording
 * each saved path in the shared m_tempFiles list. On any failure, export calls deleteTempFiles to
 * remove the files listed in m_tempFiles and m_context.entries, then hands the error to handle.
 */
package oz.export.image;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import app.core.IntPoint;
import app.core.OZ;
import app.core.ObjectList;
import app.core.SessionState;
import app.core.StringMap;
import oz.client.canvas.PageRenderer;
import app.client.shape.ReportPage;
import oz.export.PageSelection;
import oz.export.error.ReportErrorHandler;
import oz.util.ImageFileWriter;
import oz.viewer.controller.ReportController;
import oz.viewer.error.ErrorReporter;
import oz.viewer.error.ReportableException;
import oz.viewer.layout.PageManager;
import oz.viewer.settings2.GifSettings;

public class PageImageExporter extends ReportErrorHandler
{
    private final GifSettings m_viewer;
    private final PageManager m_rc;
    private final ReportController m_context;

    private final ObjectList m_tempFiles;

    private String m_file;
    private String m_fileName;

    public PageImageExporter(GifSettings viewer, PageManager rc, String fullPathWithoutExtension, ReportController context, ObjectList tempFiles)
    {
        super();
        m_viewer = viewer;
        m_rc = rc;

        // Converting backslashes to slashes lets one lastIndexOf('/') find the last separator in
        // either path style. For example, " C:\out\report.png " becomes "C:/out/report", so m_file
        // is "C:/out/" and m_fileName is "report".
        String text = OZ.trimEnd(OZ.trimStart(fullPathWithoutExtension)).replace('\\','/');

        // The extension is cut only when the dot is past index 0, so a name such as ".png" keeps
        // its leading dot.
        if (text.lastIndexOf('.') > 0)
            text = OZ.safeSubstring(text, 0, text.lastIndexOf('.'));

        int i = text.lastIndexOf('/');

        // A slash at index 0 or none at all leaves m_file empty and the whole text is the file
        // name.
        if (i > 0)
            m_file = OZ.safeSubstring(text, 0, i + 1);
        else
            m_file = "";

        if (i > 0)
            m_fileName = OZ.substringFrom(text, i + 1);
        else
            m_fileName = text;

        m_context = context;

        m_tempFiles = tempFiles;
    };

    public boolean export(String extensionNoDot)
    {
        // With no rows there is nothing to export, and the method reports failure without writing
        // any file.
        if (m_rc.getRowCount(false) < 1)
            return false;

        String fileName = "";
        ReportPage currentPage = null;

        // One cache is shared across every page of this export and passed to each uniqueFileName
        // call.
        StringMap nameInfoCache = new StringMap();
        ObjectList indexList = null;

        try
        {
            ObjectList nameList = new ObjectList(String.class);

            PageSelection pageFinder = new PageSelection(m_viewer.getOwner().getExportOptions(), m_rc, 1048576);

            indexList = pageFinder.getPages();
            pageFinder.fillNames(nameList);

            if (indexList == null )
            {
                // When both of these export-mode bits are set, an empty selection counts as
                // success instead of an error.
                if ((SessionState.current().exportMode & 0x402000) == 0x402000)
                    return true;
                ErrorReporter.reportCode(1020040000, 1020220001);
                return false;
            }

            int count = indexList.count();
            for (int i = 0; i < count; i++)
            {
                currentPage = m_rc.getPageFor((IntPoint)indexList.get(i), false);

                // Page positions that resolve to no page are skipped and produce no file.
                if (currentPage == null)
                    continue;

                currentPage.refreshIfNeeded();
                String exportName = currentPage.buildExportName(1048576, m_fileName, "");

                // A page with its own export name uses that name. A page whose name equals the
                // default base name falls into the next branch.
                if (!OZ.isNullOrEmptyText(exportName) && !exportName.equals(m_fileName))
                {
                    fileName = currentPage.uniqueFileName(exportName, nameInfoCache, m_file,1048576);
                    // The full path is the directory prefix, the unique name, a dot and the
                    // caller's extension, for example "C:/out/" + "report" + "." + "png".
                    fileName = m_file + fileName + "." + extensionNoDot;
                }
                else if (exportName.equals(m_fileName))
                {
                    // later pages with the default name get their page suffix
                    if (i != 0)
                        exportName = exportName + ((String)nameList.get(i));

                    fileName = currentPage.uniqueFileName(exportName, nameInfoCache, m_file, 1048576);
                    fileName = m_file + fileName + "." + extensionNoDot;
                }

                renderPage(currentPage,  fileName,  m_tempFiles);
            }
            indexList.clear();
        }
        catch (Throwable e)
        {
            // A failure on any page discards every file written so far, so the export does not
            // leave a partial set behind.
            deleteTempFiles(indexList);
            handle(e, currentPage);
            return false;
        }
        return true;
    }

    public void deleteTempFiles(ObjectList indexList)
    {
        if (indexList != null)
            indexList.clear();

        File f;
        int i;
        String fileName;

        for (i = 0; i < m_tempFiles.size(); i++)
        {
            fileName = (String)m_tempFiles.get(i);
            f = new File(fileName);
            // Only existing regular files are removed. The result of delete is not checked, and
            // neither list is emptied here.
            if (f.isFile())
                f.delete();
        }
        for (i = 0; i < m_context.entries.size(); i++)
        {
            fileName = (String)m_context.entries.get(i);
            f = new File(fileName);
            if (f.isFile())
                f.delete();
        }
    }

    private void renderPage(ReportPage page, String toFile, ObjectList tempFiles)
    {
        Graphics2D g = null;
        BufferedImage image = null;
        // The DPI comes from the controller's current page, not from the page being drawn.
        int targetDpi = m_context.getCurrentPage().getLayer().screenDpi;
        // Page sizes are in points (72 per inch), so they are scaled to pixels. For example, a
        // width of 595 at 96 DPI gives 793.33, and 150% zoom then gives 1190 pixels.
        double imageWidth = page.getLayout().getPositionCopy().width * targetDpi / 72.0;
        double imageHeight = page.getLayout().getPositionCopy().height * targetDpi / 72.0;

        //--- zoom ---//
        float scale = m_viewer.getZoomPercent() / 100f;

        try
        {
            // Type 2 is an ARGB image. A failure here, such as running out of memory for a large
            // page, is rethrown as a ReportableException.
            image = new BufferedImage((int)OZ.roundToLong(imageWidth * scale), (int)OZ.roundToLong(imageHeight * scale), 2);

            g = image.createGraphics();
        }
        catch (Throwable e)
        {
            throw new ReportableException(ErrorReporter.describeChain(e));
        }
        // The background is filled white so that areas the page does not paint are white rather
        // than transparent.
        g.setColor(Color.white);
        g.fillRect(0, 0, (int)OZ.roundToLong(imageWidth * scale), (int)OZ.roundToLong(imageHeight * scale));

        //--- aktuelle page ---//
        boolean canvasPrintWithAll = OZ.compareIgnoreCase(page.document.getViewer().peekPendingResult().getExportOptions().getDoNotExportAtInvalidImage(), "all") == 0;
        boolean canvasPrintWithBorder = page.document.getViewer().peekPendingResult().getExportOptions().isIncludeBorder();

        PageRenderer pr = new PageRenderer(g, page.document.settings.properties, false, page.document.settings.getLayoutMode(), page.document.settings.styleMask, page.document.settings.getRowHeight(), targetDpi, scale, null,
                        3);
        pr.setPrintAll(canvasPrintWithAll);
        pr.setPrintBorder(canvasPrintWithBorder);

        try
        {
            // If drawing fails, the renderer and graphics are released before the error is
            // rethrown, because the finally block below does not cover this call.
            page.drawItems(page.document.getPageCountRaw(), pr, page, 6);
        }
        catch (Throwable e)
        {
            pr.dispose();
            g.dispose();
            throw new ReportableException(e);
        }
        try
        {
            // A save failure is only reported, not thrown. The finally block still releases the
            // renderer and graphics, and the path is not recorded.
            ImageFileWriter.savePng(toFile, m_context.getExportStreams(), image);
        }
        catch (Throwable e)
        {
            ErrorReporter.reportCodeDetail(1020090000, 1020090003, ErrorReporter.describeChain(e));
            return;
        }
        finally
        {
            pr.dispose();
            g.dispose();
        }
        // Only files that were saved successfully are added, so deleteTempFiles cleans up exactly
        // those.
        tempFiles.add(toFile);
    }

    @Override
    protected boolean shouldReport()
    {
        return true;
    }


}
