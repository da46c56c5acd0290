/*
 * Writes a Workbook as an xlsx package, a zip archive in which each part is rendered into a
 * CachedMemoryStream by a writer class and then stored as one zip entry. save opens the output,
 * through EncryptedOutputStream when a description is set, and calls the part methods in a fixed
 * order. The rels methods add relationships to a RelationshipTable and store the returned ids on
 * the model (sheet, picture, series), and save runs each of them before the method that writes the
 * matching part. The zip field carries the open archive between these calls, so one instance runs
 * one save at a time.
 */
package app.export.excel.model;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.core.StringMap;
import app.export.excel.drawing.EncryptedOutputStream;
import oz.export.xlsx.ContentTypesWriter;
import oz.export.xlsx.DrawingWriter;
import oz.export.xlsx.RelationshipTable;
import oz.export.xlsx.RelationshipsWriter;
import oz.export.xlsx.SharedStringsWriter;
import oz.export.xlsx.SheetWriter;
import oz.export.xlsx.StylesWriter;
import oz.export.xlsx.WorkbookWriter;
import common.io.StreamException;
import common.io.vfs.VirtualFileOutputStream;
import oz.export.stream.CachedMemoryStream;

public class XlsxWriter {
    /**
     * Set at the start of save and reset to null after a successful close.
     */
    private ZipOutputStream zip;

    private void writeContentTypes(Workbook book) throws IOException {
        CachedMemoryStream data = new CachedMemoryStream();
        // The content types list depends on the sheets and on which of them have a drawing.
        new ContentTypesWriter(data).write(book);
        zip.putNextEntry(new ZipEntry("[Content_Types].xml"));
        zip.write(data.getBuffer(), 0, data.getSize());
        zip.closeEntry();
    }

    /**
     * One package-level relationship, with type code 5, pointing at the workbook part.
     */
    private void writeRootRels() throws IOException {
        RelationshipTable rels = new RelationshipTable();
        rels.addRelationship(5, "xl/workbook.xml");
        CachedMemoryStream data = new CachedMemoryStream();
        new RelationshipsWriter(data).writeRelationships(rels);
        zip.putNextEntry(new ZipEntry("_rels/.rels"));
        zip.write(data.getBuffer(), 0, data.getSize());
        zip.closeEntry();
    }

    private void writeWorkbook(Workbook book) throws IOException {
        CachedMemoryStream data = new CachedMemoryStream();
        new WorkbookWriter(data).writeWorkbook(book);
        zip.putNextEntry(new ZipEntry("xl/workbook.xml"));
        zip.write(data.getBuffer(), 0, data.getSize());
        zip.closeEntry();
    }

    private void writeWorkbookRels(Workbook book) throws IOException {
        RelationshipTable rels = new RelationshipTable();
        // Sheet relation ids must be assigned here, before writeWorkbook's output is finalised,
        // so save runs this before writeWorkbook and the ids it emits match this rels part.
        for (int sheetIndex = 0; sheetIndex < book.getSheetCount(); sheetIndex++) {
            int sheetRid = rels.addRelationship(1, String.format("worksheets/sheet%d.xml", sheetIndex + 1));
            book.getSheet(sheetIndex).setRelationId(sheetRid);
        }
        // The shared strings and styles relationships are added after all the sheet relationships,
        // so their ids follow the sheet ids.
        rels.addRelationship(2, "sharedStrings.xml");
        rels.addRelationship(3, "styles.xml");
        CachedMemoryStream data = new CachedMemoryStream();
        new RelationshipsWriter(data).writeRelationships(rels);
        zip.putNextEntry(new ZipEntry("xl/_rels/workbook.xml.rels"));
        zip.write(data.getBuffer(), 0, data.getSize());
        zip.closeEntry();
    }

    private void writeSharedStrings(Workbook book) throws IOException {
        CachedMemoryStream data = new CachedMemoryStream();
        new SharedStringsWriter(data).writeStrings(book);
        zip.putNextEntry(new ZipEntry("xl/sharedStrings.xml"));
        zip.write(data.getBuffer(), 0, data.getSize());
        zip.closeEntry();
    }

    /**
     * Writes one rels part per sheet, numbered sheetIndex + 1 like the sheet parts, even when it
     * holds no relationships. The background, drawing and series ids set here are in place before
     * writeSheets, because save calls this method first.
     */
    private void writeSheetRels(Workbook book) throws IOException {
        for (int sheetIndex = 0; sheetIndex < book.getSheetCount(); sheetIndex++) {
            RelationshipTable rels = new RelationshipTable();
            // A background relationship is added when the sheet has image references; its target
            // is the media name that storeImage set as the background.
            if (book.getSheet(sheetIndex).getImageRefCount() != 0) {
                int sheetRid = rels.addRelationship(4, String.format("../media/%s", new Object[]{book.getSheet(sheetIndex).getBackgroundImageName()}));
                book.getSheet(sheetIndex).setBackgroundRelationId(sheetRid);
            }
            // The drawing number follows the sheet number, matching the file name writeDrawings
            // uses.
            if ((book.getSheet(sheetIndex).getPictureCount() != 0) || (book.getSheet(sheetIndex).getShapeCount() != 0)) {
                int sheetRid = rels.addRelationship(6, String.format("../drawings/drawing%d.xml", sheetIndex + 1));
                book.getSheet(sheetIndex).setDrawingRelationId(sheetRid);
            }
            StringMap pics = book.getSheet(sheetIndex).getSeries();
            if (pics.size() != 0) {

                Map.Entry<String, DataSeries> entry;
                for (Map.Entry pairs : (Set<Map.Entry>) pics.entrySet()) {
                    entry = (Map.Entry<String, DataSeries>) pairs;
                    DataSeries seriesData = entry.getValue();
                    // Each series gets a type 0 relationship to its text, and the series' index
                    // field is overwritten with the new id.
                    int rid = rels.addRelationship(0, seriesData.getText());
                    seriesData.setIndex(rid);
                }
            }
            CachedMemoryStream data = new CachedMemoryStream();
            new RelationshipsWriter(data).writeRelationships(rels);
            String fileName = String.format("xl/worksheets/_rels/sheet%d.xml.rels", sheetIndex + 1);
            zip.putNextEntry(new ZipEntry(fileName));
            zip.write(data.getBuffer(), 0, data.getSize());
            zip.closeEntry();
        }
    }

    /**
     * Sheet N comes from list position N-1, so file numbers follow tab order.
     */
    private void writeSheets(Workbook book) throws IOException {
        for (int sheetIndex = 0; sheetIndex < book.getSheetCount(); sheetIndex++) {
            CachedMemoryStream data = new CachedMemoryStream();
            new SheetWriter(data).writeSheet(book.getSheet(sheetIndex));
            String fileName = String.format("xl/worksheets/sheet%d.xml", sheetIndex + 1);
            zip.putNextEntry(new ZipEntry(fileName));
            zip.write(data.getBuffer(), 0, data.getSize());
            zip.closeEntry();
        }
    }

    /**
     * Builds rels only for sheets with pictures or shapes, the same test used by writeSheetRels
     * and writeDrawings. Only pictures get relationships here, and each picture's relId is set
     * before writeDrawings runs.
     */
    private void writeDrawingRels(Workbook book) throws IOException {
        int sheetCount = book.getSheetCount();
        for (int sheetIndex = 0; sheetIndex < sheetCount; sheetIndex++) {
            if ((book.getSheet(sheetIndex).getPictureCount() != 0) || (book.getSheet(sheetIndex).getShapeCount() != 0)) {
                RelationshipTable rels = new RelationshipTable();
                for (int shapeIndex = 0; shapeIndex < book.getSheet(sheetIndex).getPictureCount(); shapeIndex++) {
                    Picture shape = book.getSheet(sheetIndex).getPicture(shapeIndex);
                    int shapeRid = rels.addRelationship(4, "../media/" + shape.getPath());
                    shape.setRelId(shapeRid);
                }
                CachedMemoryStream data = new CachedMemoryStream();
                new RelationshipsWriter(data).writeRelationships(rels);
                String fileName = String.format("xl/drawings/_rels/drawing%d.xml.rels", sheetIndex + 1);
                zip.putNextEntry(new ZipEntry(fileName));
                zip.write(data.getBuffer(), 0, data.getSize());
                zip.closeEntry();
            }
        }
    }

    /**
     * Drawing numbers are sheet numbers: with pictures only on the first and third sheets, just
     * drawing1.xml and drawing3.xml are written.
     */
    private void writeDrawings(Workbook book) throws IOException {
        int sheetCount = book.getSheetCount();
        for (int sheetIndex = 0; sheetIndex < sheetCount; sheetIndex++) {
            if ((book.getSheet(sheetIndex).getPictureCount() != 0) || (book.getSheet(sheetIndex).getShapeCount() != 0)) {
                CachedMemoryStream data = new CachedMemoryStream();
                new DrawingWriter(data).write(book.getSheet(sheetIndex));
                String fileName = String.format("xl/drawings/drawing%d.xml", sheetIndex + 1);
                zip.putNextEntry(new ZipEntry(fileName));
                zip.write(data.getBuffer(), 0, data.getSize());
                zip.closeEntry();
            }
        }
    }

    /**
     * getFormatCache returns the image cache keyed by file name. For each key that has bytes in
     * imageData, the bytes go to xl/media under the generated name; keys without bytes are
     * skipped.
     */
    private void writeMedia(Workbook book) throws IOException {
        Map.Entry<String, DataSeries> entry;
        for (Map.Entry pairs : (Set<Map.Entry>) book.getFormatCache().entrySet()) {
            entry = (Map.Entry<String, DataSeries>) pairs;
            String key = entry.getKey();
            DataSeries seriesData = entry.getValue();
            if (book.imageData.containsKey(key)) {
                byte[] media = (byte[]) book.imageData.get(key);
                String fileName = "xl/media/" + seriesData.getText();
                zip.putNextEntry(new ZipEntry(fileName));
                zip.write(media);
                zip.closeEntry();
            }
        }
    }

    private void writeStyles(Workbook book) throws IOException {
        CachedMemoryStream data = new CachedMemoryStream();
        new StylesWriter(data).write(book);
        zip.putNextEntry(new ZipEntry("xl/styles.xml"));
        zip.write(data.getBuffer(), 0, data.getSize());
        zip.closeEntry();
    }

    /**
     * path and out are passed unchanged to the stream constructors. The order below matters:
     * writeSheetRels sets sheet ids before writeSheets, and writeDrawingRels sets picture relIds
     * before writeDrawings.
     */
    public void save(String path, Hashtable out, Workbook book) {
        try {
            // a non-empty description selects the encrypted output
            boolean password = book.getDescription().compareTo("") != 0;
            try {
                BufferedOutputStream outStream = null;
                if (password) {
                    outStream = new BufferedOutputStream(new EncryptedOutputStream(path, book.getDescription(), out));
                } else {
                    outStream = new BufferedOutputStream(new VirtualFileOutputStream(path, out));
                }
                // Entries use ZipOutputStream's default deflate compression.
                zip = new ZipOutputStream(outStream);
                writeContentTypes(book);
                writeRootRels();
                writeWorkbookRels(book);
                writeWorkbook(book);
                writeSharedStrings(book);
                writeStyles(book);
                writeSheetRels(book);
                writeSheets(book);
                writeDrawingRels(book);
                writeDrawings(book);
                writeMedia(book);
                try {
                    // An IOException from finish is passed on, so a failure at this point
                    // reaches the caller.
                    zip.finish();
                } catch (IOException ie) {
                    throw ie;
                }
            } finally {
                // Exceptions from close are discarded, so a close failure never reaches the
                // caller, while a failed write still reaches the outer catch. zip is set to null
                // only when close returns normally.
                try {
                    if (zip != null) {
                        zip.close();
                        zip = null;
                    }
                } catch (Exception ex) {
                }
            }
        } catch (IOException e) {
            // Any IOException from stream setup, the part writers or finish leaves as a
            // StreamException; since save declares no checked exceptions, StreamException must be
            // unchecked.
            throw new StreamException(e);
        }
    }
}
