/*
 * Writes an in-memory Document model out as an OpenDocument zip on a caller-supplied
 * VirtualFileOutputStream. export drives the whole run: it sets the shared zipStream field, and
 * every method that adds a zip entry writes through that field. All of content.xml is built in one
 * CachedMemoryStream by small delegating helpers, each of which wraps that same buffer in a fresh
 * writer, so the order of calls is the order of the XML. The body layout depends on
 * Document.isModified, which picks one of two walks over pages and tables. Styles, settings, meta,
 * manifest and images then each get their own entry.
 */
package oz.export.odt;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import common.io.vfs.VirtualFileOutputStream;
import app.core.ObjectList;
import oz.export.stream.CachedMemoryStream;
import oz.export.opendoc.model.Cell;
import oz.export.opendoc.model.Document;
import oz.export.opendoc.model.TableFrame;
import oz.export.opendoc.model.ImageFrame;
import oz.export.opendoc.model.Page;
import oz.export.opendoc.model.RectangleShape;
import oz.export.opendoc.model.LineShape;
import oz.export.opendoc.model.Table;
import oz.export.odt.writer.BodyWriter;
import oz.export.odt.writer.ContentWriter;
import oz.export.odt.writer.ImageWriter;
import oz.export.odt.writer.LineWriter;
import oz.export.odt.writer.ManifestWriter;
import oz.export.odt.writer.MetaWriter;
import oz.export.odt.writer.MimetypeWriter;
import oz.export.odt.writer.SettingsWriter;
import oz.export.odt.writer.ShapeWriter;
import oz.export.odt.writer.StylesWriter;
import oz.export.odt.writer.TableWriter;
import oz.export.odt.writer.TextBoxWriter;

/**
 * Builds an ODF package as a zip: the uncompressed mimetype entry comes first, content.xml is
 * assembled in one memory buffer, then styles, settings, meta, manifest and image entries follow.
 */
public class OdfExporter {
    public OdfExporter() {
    }

    /**
     * Set by export before the first entry is written, and set back to null in its finally block
     * once close returns normally. Every entry-writing method dereferences it, so calling one on
     * its own while the field is null throws a NullPointerException.
     */
    private ZipOutputStream zipStream;

    /**
     * The mimetype entry is stored uncompressed and is added as the first entry.
     */
    public void writeMimetype() throws IOException {
        // The entry is rendered into memory first, so its exact byte count and CRC are known
        // before the entry header goes out.
        CachedMemoryStream memory = new CachedMemoryStream();
        MimetypeWriter writer = new MimetypeWriter(memory);
        writer.write();

        // export calls this immediately after creating the zip stream, before any other write, so
        // this is always the first entry in the archive.
        ZipEntry entry = new ZipEntry("mimetype");
        CRC32 crc = new CRC32();
        crc.update(memory.getBuffer(), 0, memory.getSize());
        // ZipOutputStream rejects a STORED entry with a ZipException unless size, compressed size
        // and CRC-32 are all set before putNextEntry. Compressed size equals size because no
        // compression is applied.
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(memory.getSize());
        entry.setCompressedSize(memory.getSize());
        entry.setCrc(crc.getValue());
        zipStream.putNextEntry(entry);
        zipStream.write(
                memory.getBuffer(), 0, memory.getSize());

        zipStream.closeEntry();
    }

    /**
     * Unlike the mimetype, this entry uses the zip stream's default DEFLATED method, so
     * ZipOutputStream works out size and CRC itself. writeMeta, writeStyles, writeManifest and
     * writeContent use the same pattern: render into a buffer, then copy the buffer into a new
     * entry.
     */
    public void writeSettings() throws IOException {
        CachedMemoryStream memory = new CachedMemoryStream();
        SettingsWriter writer = new SettingsWriter(memory);
        writer.write();

        ZipEntry entry = new ZipEntry("settings.xml");
        zipStream.putNextEntry(entry);
        zipStream.write(
                memory.getBuffer(), 0, memory.getSize());

        zipStream.closeEntry();
    }

    /**
     * Takes no Document, so MetaWriter gets nothing from the model here.
     */
    public void writeMeta() throws IOException {
        CachedMemoryStream memory = new CachedMemoryStream();
        MetaWriter writer = new MetaWriter(memory);
        writer.write();

        ZipEntry entry = new ZipEntry("meta.xml");
        zipStream.putNextEntry(entry);
        zipStream.write(
                memory.getBuffer(), 0, memory.getSize());

        zipStream.closeEntry();
    }

    /**
     * styles.xml is rendered from the Document into its own fresh buffer. It does not share the
     * content buffer and is written after content.xml has been closed.
     */
    public void writeStyles(Document document) throws IOException {
        CachedMemoryStream memory = new CachedMemoryStream();
        StylesWriter writer = new StylesWriter(memory);
        writer.write(document);

        ZipEntry entry = new ZipEntry("styles.xml");
        zipStream.putNextEntry(entry);
        zipStream.write(
                memory.getBuffer(), 0, memory.getSize());

        zipStream.closeEntry();
    }

    /**
     * The entry path includes the META-INF directory. ManifestWriter gets the whole Document, and
     * export writes this entry before the image entries themselves.
     */
    public void writeManifest(Document document) throws IOException {
        CachedMemoryStream memory = new CachedMemoryStream();
        ManifestWriter writer = new ManifestWriter(memory);
        writer.write(document);

        ZipEntry entry = new ZipEntry("META-INF/manifest.xml");
        zipStream.putNextEntry(entry);
        zipStream.write(
                memory.getBuffer(), 0, memory.getSize());

        zipStream.closeEntry();
    }

    /**
     * The helpers from here to writeRowEnd add no zip entry. Each wraps the caller's content
     * buffer in a new writer and writes into it. Their calls only reach the archive when
     * writeContent later stores the whole buffer.
     */
    public void writeFonts(CachedMemoryStream memory) {
        ContentWriter writer = new ContentWriter(memory);
        writer.writeFonts();
    }

    public void writePageStyles(CachedMemoryStream memory, Document document) {
        ContentWriter writer = new ContentWriter(memory);
        writer.writePageStyles(document);
    }

    public void writeMasterStyles(CachedMemoryStream memory, Document document) {
        ContentWriter writer = new ContentWriter(memory);
        writer.writeMasterStyles(document);
    }

    /**
     * Calls BodyWriter.writeBodyStart. export pairs each call with a later writeRowEnd, which
     * calls writeBodyEnd. When the document is modified there is one pair around all pages;
     * otherwise there is one pair per non-null table.
     */
    public void writeAutomaticStyles(CachedMemoryStream memory) {
        BodyWriter bw = new BodyWriter(memory);
        bw.writeBodyStart();
    }

    /**
     * tci goes unchanged to BodyWriter.writeParagraphStart. export passes 0 for the first table of
     * a page that has content, 2 and then 1 for a later table with content, and 2 alone for a
     * table with nothing in it.
     */
    public void writePageLayoutEntry(CachedMemoryStream memory, Page page, int tci) {
        BodyWriter bw = new BodyWriter(memory);
        bw.writeParagraphStart(page, tci);
    }

    /**
     * This is writeCellEntry with modified fixed to false, used by the unmodified path. writeShape
     * and writeFrame wrap their Entry variants the same way.
     */
    public void writeCell(CachedMemoryStream memory, Cell cell) {
        writeCellEntry(memory, cell, false);
    }

    /**
     * modified goes straight to TextBoxWriter.writeTextBox. writeCell always passes false, and the
     * modified branch of export passes document.isModified().
     */
    public void writeCellEntry(CachedMemoryStream memory, Cell cell, boolean modified) {
        TextBoxWriter bw = new TextBoxWriter(memory);
        bw.writeTextBox(cell, modified);
    }

    public void writeShape(CachedMemoryStream memory, LineShape shape) {
        writeShapeEntry(memory, shape, false);
    }

    public void writeShapeEntry(CachedMemoryStream memory, LineShape shape, boolean modified) {
        LineWriter bw = new LineWriter(memory);
        bw.writeLine(shape, modified);
    }

    public void writeFrame(CachedMemoryStream memory, RectangleShape image) {
        writeFrameEntry(memory, image, false);
    }

    public void writeFrameEntry(CachedMemoryStream memory, RectangleShape image, boolean modified) {
        ShapeWriter bw = new ShapeWriter(memory);
        bw.writeShape(image, modified);
    }

    /**
     * Used by both export paths and takes no modified flag. The image bytes themselves are stored
     * later, as separate entries, by writeImages.
     */
    public void writeImage(CachedMemoryStream memory, ImageFrame frame) {
        ImageWriter bw = new ImageWriter(memory);
        bw.writeImage(frame);
    }

    /**
     * Writes a TableFrame, the frame holding a table, through TableWriter.
     */
    public void writeTextBox(CachedMemoryStream memory, TableFrame frame) {
        // export calls this for each element of Table.getTextBoxes. It runs after that table's
        // cells, shapes, frames and images.
        TableWriter bw = new TableWriter(memory);
        bw.writeTable(frame);
    }

    /**
     * Delegates to BodyWriter.writeParagraphEnd. export calls it only after a table that had
     * content, never after an empty one.
     */
    public void writeCellEnd(CachedMemoryStream memory) {
        BodyWriter bw = new BodyWriter(memory);
        bw.writeParagraphEnd();
    }

    /**
     * Delegates to BodyWriter.writeBodyEnd and closes the pair opened by writeAutomaticStyles.
     */
    public void writeRowEnd(CachedMemoryStream memory) {
        BodyWriter bw = new BodyWriter(memory);
        bw.writeBodyEnd();
    }

    /**
     * ContentWriter.writeContent adds its part to the buffer that already holds fonts, page
     * styles, master styles and the body. Only then is the whole buffer stored as content.xml, so
     * anything written to the buffer after this call never reaches the archive.
     */
    public void writeContent(CachedMemoryStream memory) throws IOException {
        ContentWriter writer = new ContentWriter(memory);
        writer.writeContent();

        ZipEntry entry = new ZipEntry("content.xml");
        zipStream.putNextEntry(entry);
        zipStream.write(
                memory.getBuffer(), 0, memory.getSize());

        zipStream.closeEntry();
    }

    /**
     * Walks pages, then tables, then each table's image list, and gives each ImageFrame one zip
     * entry named by getName. Table.addImage sets these names from a counter that increments per
     * image. A repeated name would make putNextEntry throw a ZipException, which export passes on
     * wrapped.
     */
    public void writeImages(Document document) throws IOException {
        Page page;
        ObjectList pages = document.getPages();
        for (int x = 0; x < pages.size(); x++) {
            page = (Page) pages.get(x);
            Table table;
            ObjectList tables = page.getTables();
            for (int x1 = 0; x1 < tables.size(); x1++) {
                table = (Table) tables.get(x1);
                ImageFrame image;
                ObjectList images = table.getImages();
                for (int x2 = 0; x2 < images.size(); x2++) {
                    image = (ImageFrame) images.get(x2);
                    // The bytes are copied into a scratch buffer before being written. getData is
                    // called twice here, so it must return a non-null array.
                    CachedMemoryStream imageStream = new CachedMemoryStream();
                    imageStream.write(
                            image.getData(), 0, image.getData().length);

                    String name = image.getName();

                    // The image name is used directly as the entry path inside the archive.
                    ZipEntry entry = new ZipEntry(name);
                    zipStream.putNextEntry(entry);
                    zipStream.write(
                            imageStream.getBuffer(), 0, imageStream.getSize());

                    zipStream.closeEntry();
                }
            }
        }
    }

    /**
     * Every exception is passed to the caller as an unchecked exception. The zip stream is always
     * closed in finally, which also closes fileStream through the buffered wrapper.
     */
    public void export(String fileName, VirtualFileOutputStream fileStream, Document document) {
        try {
            CachedMemoryStream memory = null;
            BufferedOutputStream stream = null;

            // zipStream has to exist before writeMimetype runs, because that call writes the first
            // entry through it.
            stream = new BufferedOutputStream(fileStream);
            zipStream = new ZipOutputStream(stream);
            writeMimetype();

            // This single buffer collects all of content.xml. Everything from writeFonts to the
            // end of the branch below writes into it in document order.
            memory = new CachedMemoryStream();

            Page page;
            Cell cell;
            LineShape shape;
            RectangleShape image;

            // Fonts, page styles and master styles go in before any body markup, in this fixed
            // order, on both paths.
            writeFonts(memory);
            writePageStyles(memory, document);
            writeMasterStyles(memory, document);

            Table table;

            ObjectList cells;
            ObjectList shapes;
            ObjectList frames;
            ObjectList textBoxes;
            ObjectList images;

            // A modified document gets one body wrapper around all pages, and its entries are
            // written with the modified flag. Otherwise each table gets its own
            // writeAutomaticStyles/writeRowEnd pair and the plain writeCell, writeShape and
            // writeFrame. Example: two pages with one table each give one writeBodyStart and one
            // writeBodyEnd when modified, but two of each when not.
            if (document.isModified()) {
                writeAutomaticStyles(memory);

                boolean hasContent;

                ObjectList pages = document.getPages();
                for (int x = 0; x < pages.size();
                     x++) {
                    page = (Page) pages.get(x);
                    // Null pages and null tables are skipped, but x1 still counts null slots. A
                    // table that follows a null first slot is therefore treated as a later table
                    // and gets codes 2 and 1.
                    if (page != null) {
                        ObjectList tables = page.getTables();
                        for (int x1 = 0; x1 <
                                tables.size(); x1++) {
                            table = (Table) tables.get(x1);
                            if (table != null) {
                                hasContent = false;

                                cells = table.getCells();
                                shapes = table.getShapes();
                                frames = table.getFrames();
                                textBoxes = table.getTextBoxes();
                                images = table.getImages();

                                // A table counts as having content if any of its five lists is
                                // non-empty. The test uses list sizes, so a list that holds only
                                // null entries still counts.
                                if (cells.size() > 0 ||
                                    shapes.size() > 0 ||
                                    frames.size() > 0 ||
                                    images.size() > 0 ||
                                    textBoxes.size() > 0) {
                                    hasContent = true;
                                }

                                if (hasContent) {
                                    // Example: on a page with tables A (content), B (content) and
                                    // C (empty), A gets layout code 0, B gets 2 then 1, and C gets
                                    // 2 only.
                                    if (x1 == 0) {
                                        writePageLayoutEntry(memory, page,
                                                0);
                                    } else {
                                        writePageLayoutEntry(memory,
                                                page, 2);
                                        writePageLayoutEntry(memory,
                                                page, 1);
                                    }
                                } else {
                                    writePageLayoutEntry(memory, page, 2);
                                }

                                // Per table, elements are written in a fixed order: cells, line
                                // shapes, rectangle frames, images, then table frames. The loops
                                // do not sort by zIndex, so list order decides XML order.
                                for (int x2 = 0; x2 < cells.size(); x2++) {
                                    cell = (Cell) cells.get(x2);
                                    if (cell != null) {
                                        // document.isModified() is true at this point, because
                                        // this loop runs only inside the modified branch.
                                        writeCellEntry(memory, cell, document.isModified());
                                    }
                                }

                                for (int x3 = 0; x3 < shapes.size(); x3++) {
                                    shape = (LineShape) shapes.get(x3);
                                    if (shape != null) {
                                        writeShapeEntry(memory, shape, document.isModified());
                                    }
                                }

                                for (int x4 = 0; x4 < frames.size(); x4++) {
                                    image = (RectangleShape) frames.get(x4);
                                    if (image != null) {
                                        writeFrameEntry(memory, image, document.isModified());
                                    }
                                }

                                for (int x5 = 0; x5 < images.size(); x5++) {
                                    writeImage(memory,
                                            (ImageFrame) images.get(x5));
                                }
                                for (int x6 = 0; x6 < textBoxes.size();
                                     x6++) {
                                    writeTextBox(memory,
                                            (TableFrame) textBoxes.get(x6));
                                }

                                // Only a table with content gets writeCellEnd; an empty table gets
                                // just its single layout entry.
                                if (hasContent) {
                                    writeCellEnd(memory);
                                }
                            }
                        }
                    }
                }
                // This one closing call matches the single writeAutomaticStyles made before the
                // page loop.
                writeRowEnd(memory);
            } else {
                Table t;
                ObjectList shapes2;
                ObjectList cells2;
                ObjectList images2;
                ObjectList textBoxes2;
                ObjectList frames2;
                boolean c2;
                ObjectList pages2 = document.getPages();
                for (int x = 0; x < pages2.size();
                     x++) {
                    page = (Page) pages2.get(x);
                    if (page != null) {
                        ObjectList tables = page.getTables();
                        for (int x1 = 0; x1 <
                                tables.size(); x1++) {
                            t = (Table) tables.get(x1);

                            if (t != null) {
                                // On this path the wrapper opens and closes per non-null table, so
                                // the buffer ends up with one writeBodyStart/writeBodyEnd pair per
                                // table.
                                writeAutomaticStyles(memory);
                                c2 = false;

                                cells2 = t.getCells();
                                shapes2 = t.getShapes();
                                frames2 = t.getFrames();
                                textBoxes2 = t.getTextBoxes();
                                images2 = t.getImages();

                                if (cells2.size() > 0 ||
                                    shapes2.size() > 0 ||
                                    frames2.size() > 0 ||
                                    images2.size() > 0 ||
                                    textBoxes2.size() > 0) {
                                    c2 = true;
                                }

                                if (c2) {
                                    if (x1 == 0) {
                                        writePageLayoutEntry(memory, page, 0);
                                    } else {
                                        writePageLayoutEntry(memory,
                                                page,
                                                2);
                                        writePageLayoutEntry(memory,
                                                page,
                                                1);
                                    }
                                } else {
                                    writePageLayoutEntry(memory, page, 2);
                                }
                                for (int x2 = 0; x2 < cells2.size();
                                     x2++) {
                                    cell = (Cell) cells2.get(x2);
                                    if (cell != null) {
                                        // The plain variants pass modified=false to the cell,
                                        // shape and frame writers.
                                        writeCell(memory, cell);
                                    }
                                }

                                for (int x3 = 0; x3 < shapes2.size();
                                     x3++) {
                                    shape = (LineShape) shapes2.get(x3);
                                    if (shape != null) {
                                        writeShape(memory, shape);
                                    }
                                }

                                for (int x4 = 0; x4 < frames2.size();
                                     x4++) {
                                    image = (RectangleShape) frames2.get(x4);
                                    if (image != null) {
                                        writeFrame(memory, image);
                                    }
                                }

                                for (int x5 = 0; x5 < images2.size();
                                     x5++) {
                                    writeImage(memory,
                                            (ImageFrame) images2.get(x5));
                                }
                                for (int x6 = 0; x6 < textBoxes2.size();
                                     x6++) {
                                    writeTextBox(memory,
                                            (TableFrame) textBoxes2.get(x6));
                                }

                                if (c2) {
                                    writeCellEnd(memory);
                                }
                                // Closes this table's wrapper, whether or not the table had
                                // content.
                                writeRowEnd(memory);
                            }
                        }
                    }
                }
            }

            // content.xml comes after the mimetype and before the other XML entries and the
            // images. reset is called only once its bytes are in the archive.
            writeContent(memory);
            memory.reset();

            // Each remaining XML entry builds its own buffer, so none of them depends on the
            // content buffer.
            writeStyles(document);
            writeSettings();
            writeMeta();
            writeManifest(document);

            // Image bytes are written last, after the manifest entry.
            writeImages(document);

            // A finish failure is passed on; close in finally still runs.
            zipStream.finish();
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        } finally {
            try {
                // The field is cleared only when close returns normally. A failure during close is
                // swallowed, and the field still refers to the closed stream.
                if (zipStream != null) {
                    zipStream.close();
                    zipStream = null;
                }
            } catch (Exception localException1) {
            }
        }
    }
}
