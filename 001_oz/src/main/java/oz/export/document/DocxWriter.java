/*
 * Builds a DOCX package as a ZIP archive on a given output stream, and writeDocument drives the
 * whole build. writeDocument opens the ZipOutputStream held in zip and writes the document
 * relationships first, which also gives images their rId names. It then streams word/document.xml
 * by rendering each element registry of each page layout into one CachedMemoryStream, flushing it
 * after every registry. Flags set on the SelectionState during that pass decide which header and
 * footer parts and relationships follow the fixed parts and the media. Every other method that
 * touches zip works only while writeDocument has the archive open.
 */
package oz.export.document;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import common.io.vfs.VirtualFileOutputStream;
import app.core.ObjectList;
import oz.export.docx.writer.BlankWriter;
import oz.export.docx.writer.BodyWriter;
import oz.export.docx.writer.CellGroupWriter;
import oz.export.docx.writer.TableWriter;
import oz.export.docx.writer.ContentTypesWriter;
import oz.export.docx.writer.CorePropsWriter;
import oz.export.docx.writer.AppPropsWriter;
import oz.export.docx.writer.CustomPropsWriter;
import oz.export.docx.writer.FontTableWriter;
import oz.export.docx.writer.HeaderFooterWriter;
import oz.export.docx.writer.ConnectorWriter;
import oz.export.docx.writer.OvalWriter;
import oz.export.docx.writer.RectangleWriter;
import oz.export.docx.writer.RelationshipsWriter;
import oz.export.docx.writer.RootRelsWriter;
import oz.export.docx.writer.RowWriter;
import oz.export.docx.writer.RunWriter;
import oz.export.docx.writer.SectionWriter;
import oz.export.docx.writer.SettingsWriter;
import oz.export.docx.writer.StylesWriter;
import oz.export.docx.writer.TabWriter;
import oz.export.docx.writer.PictureWriter;
import oz.export.docx.writer.ThemeWriter;
import oz.export.docx.writer.WebSettingsWriter;
import oz.export.elements.BorderStyle;
import oz.export.elements.Element;
import oz.export.elements.ElementRegistry;
import oz.export.elements.Frame;
import oz.export.elements.GraphElement;
import oz.export.elements.ImageElement;
import oz.export.elements.PageLayout;
import oz.export.elements.SelectionState;
import oz.export.elements.ShapeElement;
import oz.export.elements.ShapeModel;
import oz.export.elements.ShapeStyle;
import oz.export.elements.TextElement;
import oz.export.elements.TabElement;
import oz.export.stream.CachedMemoryStream;

/**
 * Manages creation and output of DOCX documents.
 */
public class DocxWriter {
    /**
     * Set only by writeDocument and set back to null in its finally block; while it is null, any
     * method that writes to it throws NullPointerException. Only one entry is open at a time,
     * since ZipOutputStream closes the current entry when a new one is started.
     */
    private ZipOutputStream zip;

    /**
     * Writes the content types XML to the ZIP archive.
     */
    public void writeContentTypes(SelectionState selection) throws IOException {
        // The whole part is rendered into a fresh buffer before the entry is opened, so the entry
        // gets its content in one write; the single-part methods below use the same pattern.
        // Calling it twice for one archive would add a duplicate entry name, which ZipOutputStream
        // rejects with a ZipException.
        CachedMemoryStream buffer = new CachedMemoryStream();
        new ContentTypesWriter(buffer).write(selection);
        zip.putNextEntry(new ZipEntry("[Content_Types].xml"));
        zip.write(buffer.getBuffer(), 0, buffer.getSize());
        zip.closeEntry();
    }

    /**
     * Begins the document body XML element.
     */
    public void writeDocumentStart(CachedMemoryStream buffer) throws IOException {
        // Only the opening markup goes into the buffer here; nothing reaches the entry until
        // flushBuffer or writeDocumentEnd writes the buffer. The entry stays open for the whole
        // body pass, so no other entry may be started before writeDocumentEnd, or document.xml
        // would be closed early.
        new BodyWriter(buffer).begin();
        zip.putNextEntry(new ZipEntry("word/document.xml"));
    }

    /**
     * Ends the document body XML element.
     */
    public void writeDocumentEnd(CachedMemoryStream buffer) throws IOException {
        // Writes whatever the buffer still holds, including the closing markup, then closes
        // document.xml; the buffer is not reset, so it must not be flushed again afterwards.
        new BodyWriter(buffer).end();
        zip.write(buffer.getBuffer(), 0, buffer.getSize());
        zip.closeEntry();
    }

    /**
     * Flushes the buffer to the ZIP stream and resets it.
     */
    public void flushBuffer(CachedMemoryStream buffer) throws IOException {
        // Resetting after the write keeps each registry's XML from being written twice and limits
        // the buffer to what one registry produces.
        zip.write(buffer.getBuffer(), 0, buffer.getSize());
        buffer.reset();
    }

    /**
     * Writes an empty paragraph element.
     */
    public void writeParagraph(CachedMemoryStream buffer, ElementRegistry registry) {
        // Called between consecutive registries when the selection is not changed; the registry is
        // passed on to BlankWriter unchanged.
        new BlankWriter(buffer).writeBlank(registry);
    }

    public void writeSection(CachedMemoryStream buffer, ShapeStyle shape) {
        // Renders one ShapeStyle through RowWriter into the buffer; writeDocument uses it for
        // items of type 0, unless a preceding visible type 6 item has claimed that slot.
        new RowWriter(buffer).write(shape);
    }

    /**
     * Writes a frame; the returned count shifts the indices of the following elements.
     */
    public int writeInlineObject(CachedMemoryStream buffer, Frame frame, int index) {
        // The index is passed through unchanged; writeDocument adds the returned count to its
        // running offsets so later items get higher indices.
        return new RunWriter(buffer).write(frame, index);
    }

    /**
     * Opens a run group.
     */
    public void beginGroup(CachedMemoryStream buffer) {
        // Each call builds a new RunWriter on the same buffer, so pairing with endGroup depends
        // only on the caller's order of calls.
        new RunWriter(buffer).begin();
    }

    /**
     * Closes a run group.
     */
    public void endGroup(CachedMemoryStream buffer) {
        // Must follow a beginGroup on the same buffer; in writeDocument each branch pairs them
        // through its own open and close conditions.
        new RunWriter(buffer).end();
    }

    /**
     * Writes a hyperlink element.
     */
    public void writeHyperlink(CachedMemoryStream buffer, TextElement link, int index) {
        // Used for type 4 items on the changed path and for the registry's texts otherwise.
        new ConnectorWriter(buffer).write(link, index);
    }

    public void writeShape(CachedMemoryStream buffer, TabElement table, int index) {
        // Delegates a TabElement to TabWriter; used for type 5 items on the changed path and for
        // the registry's rects otherwise.
        new TabWriter(buffer).write(table, index);
    }

    public void writeFootnote(CachedMemoryStream buffer, ShapeElement shape, int index) {
        // Delegates a ShapeElement to OvalWriter.drawOval; used for type 2 items on the changed
        // path and for the registry's shapes otherwise.
        new OvalWriter(buffer).drawOval(shape, index);
    }

    public void writeTab(CachedMemoryStream buffer, BorderStyle border, int index) {
        // Delegates a BorderStyle to RectangleWriter.drawRectangle; used for type 3 items on the
        // changed path and for the registry's circles otherwise.
        new RectangleWriter(buffer).drawRectangle(border, index);
    }

    /**
     * Writes text content.
     */
    public void writeText(CachedMemoryStream buffer, ImageElement text, int index) {
        // Used for type 6 items and for the registry's images, always category 0; by then
        // writeDocumentRelationships has already set the names of category-0 images.
        new PictureWriter(buffer).write(text, index);
    }

    /**
     * Closes a text block.
     */
    public void closeText(CachedMemoryStream buffer) {
        // Called only in the type 6 branch, right after a group opens for a visible image.
        new PictureWriter(buffer).close();
    }

    /**
     * Writes a table row.
     */
    public void writeRow(CachedMemoryStream buffer, GraphElement table, int index) {
        // Opens the rendering of a graph; writeDocument then writes its vertices as cells and
        // finishes with endRow using the same graph and index.
        new TableWriter(buffer).write(table, index);
    }

    /**
     * Ends a table row.
     */
    public void endRow(CachedMemoryStream buffer, GraphElement table, int index) {
        // Takes the same graph and index as the writeRow that opened the row.
        new TableWriter(buffer).end(table, index);
    }

    /**
     * Writes a table cell.
     */
    public void writeCell(CachedMemoryStream buffer, ShapeModel vertex, int index) {
        // Called once per vertex, after writeCellStart whenever that vertex begins a new cell
        // group.
        new CellGroupWriter(buffer).write(vertex, index);
    }

    /**
     * Begins a table cell group.
     */
    public void writeCellStart(CachedMemoryStream buffer, ShapeModel vertex) {
        // The ShapeModel passed in is the entry of computeShortestPath at the vertex's width, not
        // the vertex itself.
        new CellGroupWriter(buffer).start(vertex);
    }

    /**
     * Closes a table cell group.
     */
    public void closeCell(CachedMemoryStream buffer) {
        // Called before each new cell group after the first and once more after the last vertex,
        // so every group begun with writeCellStart is closed.
        new CellGroupWriter(buffer).close();
    }

    /**
     * Starts a section for the given page layout.
     */
    public void writeTableStart(CachedMemoryStream buffer, PageLayout section) {
        // Called once per non-null page layout before any of its registries are rendered.
        new SectionWriter(buffer).start(section);
    }

    /**
     * Ends a section for the given page layout.
     */
    public void writeTableEnd(CachedMemoryStream buffer, PageLayout section, boolean break_) {
        // Passes the layout and break_ on to SectionWriter; writeDocument calls it after
        // writeSectionBreak at the end of each non-null page layout.
        new SectionWriter(buffer).end(section, break_);
    }

    /**
     * Writes a section break with page layout.
     */
    public void writeSectionBreak(CachedMemoryStream buffer, SelectionState selectionState, PageLayout section, 
                               int lastIndex, boolean isLast) {
        // lastIndex receives the page layout's position in the marker list.
        new SectionWriter(buffer).writeBreak(selectionState, section, lastIndex, isLast);
    }

    /**
     * Writes the settings.xml content.
     */
    public void writeSettings() throws IOException {
        // SettingsWriter takes no input, so this part does not depend on the selection.
        CachedMemoryStream buffer = new CachedMemoryStream();
        new SettingsWriter(buffer).write();
        zip.putNextEntry(new ZipEntry("word/settings.xml"));
        zip.write(buffer.getBuffer(), 0, buffer.getSize());
        zip.closeEntry();
    }

    /**
     * Writes the webSettings.xml content.
     */
    public void writeWebSettings() throws IOException {
        CachedMemoryStream buffer = new CachedMemoryStream();
        new WebSettingsWriter(buffer).write();
        zip.putNextEntry(new ZipEntry("word/webSettings.xml"));
        zip.write(buffer.getBuffer(), 0, buffer.getSize());
        zip.closeEntry();
    }

    /**
     * Writes the fontTable.xml content.
     */
    public void writeFontTable() throws IOException {
        CachedMemoryStream buffer = new CachedMemoryStream();
        new FontTableWriter(buffer).write();
        zip.putNextEntry(new ZipEntry("word/fontTable.xml"));
        zip.write(buffer.getBuffer(), 0, buffer.getSize());
        zip.closeEntry();
    }

    /**
     * Writes the theme1.xml content.
     */
    public void writeTheme() throws IOException {
        CachedMemoryStream buffer = new CachedMemoryStream();
        new ThemeWriter(buffer).write();
        // The theme sits under a subfolder path; ZIP needs no separate directory entry for it.
        zip.putNextEntry(new ZipEntry("word/theme/theme1.xml"));
        zip.write(buffer.getBuffer(), 0, buffer.getSize());
        zip.closeEntry();
    }

    /**
     * Writes the core.xml (docProps) content.
     */
    public void writeCoreProperties() throws IOException {
        CachedMemoryStream buffer = new CachedMemoryStream();
        new CorePropsWriter(buffer).write();
        zip.putNextEntry(new ZipEntry("docProps/core.xml"));
        zip.write(buffer.getBuffer(), 0, buffer.getSize());
        zip.closeEntry();
    }

    /**
     * Writes the app.xml (docProps) content.
     */
    public void writeAppProperties() throws IOException {
        CachedMemoryStream buffer = new CachedMemoryStream();
        // AppPropsWriter receives nothing from the selection; like the other docProps parts, it is
        // called once per archive.
        new AppPropsWriter(buffer).write();
        zip.putNextEntry(new ZipEntry("docProps/app.xml"));
        zip.write(buffer.getBuffer(), 0, buffer.getSize());
        zip.closeEntry();
    }

    /**
     * Writes the custom.xml (docProps) content.
     */
    public void writeCustomProperties() throws IOException {
        CachedMemoryStream buffer = new CachedMemoryStream();
        new CustomPropsWriter(buffer).write();
        zip.putNextEntry(new ZipEntry("docProps/custom.xml"));
        zip.write(buffer.getBuffer(), 0, buffer.getSize());
        zip.closeEntry();
    }

    /**
     * Writes the styles.xml content.
     */
    public void writeStyles() throws IOException {
        CachedMemoryStream buffer = new CachedMemoryStream();
        new StylesWriter(buffer).write();
        zip.putNextEntry(new ZipEntry("word/styles.xml"));
        zip.write(buffer.getBuffer(), 0, buffer.getSize());
        zip.closeEntry();
    }

    /**
     * Writes the root relationships (_rels/.rels) content.
     */
    public void writeRootRelationships() throws IOException {
        CachedMemoryStream buffer = new CachedMemoryStream();
        new RootRelsWriter(buffer).write();
        zip.putNextEntry(new ZipEntry("_rels/.rels"));
        zip.write(buffer.getBuffer(), 0, buffer.getSize());
        zip.closeEntry();
    }

    /**
     * Writes document relationships (word/_rels/document.xml.rels) content.
     */
    public void writeDocumentRelationships(SelectionState selectionState) throws IOException {
        // Type 0 selects the document relationships path and is the only mode that names the
        // category-0 images of every layout; writeDocument calls it before the body so those names
        // are set first.
        writeRelationships(selectionState, 0);
    }

    /**
     * Writes relationships for a specific section (document/header/footer).
     */
    public void writeRelationships(SelectionState selectionState, int sectionType) throws IOException {
        CachedMemoryStream buffer = new CachedMemoryStream();
        RelationshipsWriter rels = new RelationshipsWriter(buffer);
        rels.begin();

        // Image ids start at 12, above the fixed ids rId8 to rId11 used below for headers and
        // footers.
        int relIdOffset = 12;
        int globalImageIndex = 0;
        int headerFooterRelId = 0;
        // sectionType 1 to 4 pick a header or footer relationships path; any other value keeps the
        // document path, and only 0 adds entries in the loop.
        String filePath = "word/_rels/document.xml.rels";

        if(sectionType == 1) {
            filePath = "word/_rels/header1.xml.rels";
        } else if(sectionType == 2) {
            filePath = "word/_rels/footer1.xml.rels";
        } else if(sectionType == 3) {
            filePath = "word/_rels/header2.xml.rels";
        } else if(sectionType == 4) {
            filePath = "word/_rels/footer2.xml.rels";
        }

        ObjectList tables = selectionState.getMarkers();

        for(int i = 0; i < tables.size(); i++) {
            // Markers are cast to PageLayout without a null check, while writeDocument skips null
            // layouts.
            PageLayout section = (PageLayout)tables.get(i);
            ObjectList layouts = section.getItems();

            for(int j = 0; j < layouts.size(); j++) {
                if(0 == sectionType) {
                    ElementRegistry layout = (ElementRegistry)layouts.get(j);
                    ObjectList images = layout.getImages();

                    // Image k of a layout gets rId(k + 12 + images counted in earlier layouts);
                    // with 3 images in the first layout, those get rId12 to rId14 and the second
                    // layout's first image gets rId15.
                    for(int k = 0; k < images.size(); k++) {
                        ImageElement img = (ImageElement)images.get(k);
                        if(0 == img.getCategory()) {
                            img.setName("rId" + (k + relIdOffset + globalImageIndex));
                            rels.addImage(img.getName(), img.getMediaPath());
                        }
                    }

                    // Advances by every image, including those of other categories, so the ids of
                    // category-0 images stay unique across layouts but may leave gaps.
                    globalImageIndex += images.size();

                    // Called for each layout with a nonzero first or second slot of that type;
                    // rId8 to rId11 point at header1, footer1, header2 and footer2, the same file
                    // names writeHeaderFooter uses.
                    if(layout.getSlotFirst(1) > 0 || layout.getSlotSecond(1) > 0) {
                        rels.addHeader("rId8", "header1.xml");
                    }

                    if(layout.getSlotFirst(2) > 0 || layout.getSlotSecond(2) > 0) {
                        rels.addFooter("rId9", "footer1.xml");
                    }

                    if(layout.getSlotFirst(3) > 0 || layout.getSlotSecond(3) > 0) {
                        rels.addHeader("rId10", "header2.xml");
                    }

                    if(layout.getSlotFirst(4) > 0 || layout.getSlotSecond(4) > 0) {
                        rels.addFooter("rId11", "footer2.xml");
                    }
                } else if(1 == sectionType || 2 == sectionType || 3 == sectionType || 4 == sectionType) {
                    // Only the first two layouts of each page layout contribute header or footer
                    // images, and only images whose category equals sectionType.
                    if(j <= 1) {
                        ElementRegistry layout = (ElementRegistry)layouts.get(j);
                        ObjectList images = layout.getImages();

                        for(int k = 0; k < images.size(); k++) {
                            ImageElement img = (ImageElement)images.get(k);
                            if(img.getCategory() == sectionType) {
                                img.setName("rId" + headerFooterRelId + k + relIdOffset + globalImageIndex);
                                rels.addImage(img.getName(), img.getMediaPath());
                                headerFooterRelId++;
                            }
                        }
                    }
                }
            }
        }

        // The relationships XML is completed in the buffer before its entry is opened.
        rels.write();
        zip.putNextEntry(new ZipEntry(filePath));
        zip.write(buffer.getBuffer(), 0, buffer.getSize());
        zip.closeEntry();
    }

    /**
     * Writes all media files (images) to the DOCX package.
     */
    public void writeMedia(SelectionState selectionState) throws IOException {
        // Every image of every layout is written regardless of category, including those without a
        // relationship entry.
        ObjectList tables = selectionState.getMarkers();
        
        for(int i = 0; i < tables.size(); i++) {
            PageLayout section = (PageLayout)tables.get(i);
            ObjectList layouts = section.getItems();
            
            for(int j = 0; j < layouts.size(); j++) {
                ElementRegistry layout = (ElementRegistry)layouts.get(j);
                ObjectList images = layout.getImages();
                
                for(int k = 0; k < images.size(); k++) {
                    ImageElement img = (ImageElement)images.get(k);
                    CachedMemoryStream buffer = new CachedMemoryStream();
                    // The image bytes are copied into a buffer before the entry is opened; a null
                    // getData throws NullPointerException here.
                    buffer.write(img.getData(), 0, img.getData().length);

                    // The entry path is word/ plus getMediaPath, the same path passed to addImage;
                    // two images with the same media path make putNextEntry throw ZipException for
                    // the duplicate name.
                    String filePath = "word/" + img.getMediaPath();
                    zip.putNextEntry(new ZipEntry(filePath));
                    zip.write(buffer.getBuffer(), 0, buffer.getSize());
                    zip.closeEntry();
                }
            }
        }
    }

    /**
     * Writes header and footer content.
     */
    public void writeHeaderFooter(SelectionState selectionState, int sectionType) throws IOException {
        CachedMemoryStream buffer = new CachedMemoryStream();
        HeaderFooterWriter hf = new HeaderFooterWriter(buffer);
        ObjectList tables = selectionState.getMarkers();
        String filePath = "";
        // layoutId counts layouts across all page layouts, not within one, so 0 is the very first
        // layout of the document and 1 the second.
        int layoutId = 0;
        
        for(int i = 0; i < tables.size(); i++) {
            PageLayout section = (PageLayout)tables.get(i);
            ObjectList layouts = section.getItems();
            
            for(int j = 0; j < layouts.size(); j++) {
                ElementRegistry layout = (ElementRegistry)layouts.get(j);

                // filePath depends only on sectionType; for other values it stays empty, but no
                // write below fires either, so the empty-buffer return is taken.
                if(sectionType == 1) {
                    filePath = "word/header1.xml";
                } else if(sectionType == 2) {
                    filePath = "word/footer1.xml";
                } else if(sectionType == 3) {
                    filePath = "word/header2.xml";
                } else if(sectionType == 4) {
                    filePath = "word/footer2.xml";
                }

                if(j >= 0) {
                    if(sectionType == 1 || sectionType == 2) {
                        // For types 1 and 2, a locked selection takes the second layout and an
                        // unlocked one the first; types 3 and 4 always take the first. With a
                        // single layout and a locked selection, nothing is written for types 1 and
                        // 2.
                        if(selectionState.isLocked()) {
                            if(layoutId == 1) {
                                hf.write(selectionState, layout, sectionType);
                            }
                        } else {
                            if(layoutId == 0) {
                                hf.write(selectionState, layout, sectionType);
                            }
                        }
                    }

                    if(sectionType == 3 || sectionType == 4) {
                        if(layoutId == 0) {
                            hf.write(selectionState, layout, sectionType);
                        }
                    }
                }

                layoutId++;
            }
        }

        // Without content the part is not added, so no header or footer file exists for this type.
        if(buffer.getSize() == 0) {
            return;
        }

        zip.putNextEntry(new ZipEntry(filePath));
        zip.write(buffer.getBuffer(), 0, buffer.getSize());
        zip.closeEntry();
    }
    
    /**
     * Generates a complete DOCX document with all content.
     */
    public void writeDocument(String storageName, VirtualFileOutputStream outputStream, SelectionState selectionState) {
        try {
            // Closing zip in the finally block also closes this buffered stream and outputStream
            // beneath it.
            BufferedOutputStream bufferedOutput = new BufferedOutputStream(outputStream);
            zip = new ZipOutputStream(bufferedOutput);
            // Relationships come first, so category-0 images carry their rId names before the body
            // writers receive them, and this entry is closed before document.xml opens.
            writeDocumentRelationships(selectionState);

            // One buffer serves the whole body; flushBuffer empties it after each registry.
            CachedMemoryStream buffer = new CachedMemoryStream();
            writeDocumentStart(buffer);
            ObjectList tables = selectionState.getMarkers();
            
            for(int i = 0; i < tables.size(); i++) {
                PageLayout section = (PageLayout)tables.get(i);
                // A null layout gets no start, break or end markup.
                if(section == null) {
                    continue;
                }

                writeTableStart(buffer, section);
                ObjectList layouts = section.getItems();

                // Running element index within this page layout; each registry advances it past
                // the indices it used, so the next registry's indices continue after them.
                int outputCursor = 0;
                
                for(int j = 0; j < layouts.size(); j++) {
                    ElementRegistry registry = (ElementRegistry)layouts.get(j);
                    
                    if(registry == null) {
                        continue;
                    }

                    if(j >= 0) {
                        // These flags collect over all registries and are read after the body to
                        // decide which header and footer parts are written; nothing here clears
                        // them.
                        if(registry.getSlotFirst(1) > 0 || registry.getSlotSecond(1) > 0) {
                            selectionState.setFlag(1, true);
                        }

                        if(registry.getSlotFirst(2) > 0 || registry.getSlotSecond(2) > 0) {
                            selectionState.setFlag(2, true);
                        }

                        if(registry.getSlotFirst(3) > 0 || registry.getSlotSecond(3) > 0) {
                            selectionState.setFlag(3, true);
                        }

                        if(registry.getSlotFirst(4) > 0 || registry.getSlotSecond(4) > 0) {
                            selectionState.setFlag(4, true);
                        }
                    }

                    // On the unchanged path an extra paragraph precedes every registry except the
                    // first of each page layout.
                    if(j > 0 && !selectionState.isChanged()) {
                        writeParagraph(buffer, registry);
                    }

                    if(selectionState.isChanged()) {
                        // Changed path: only category-0 items are walked, in stored order, and
                        // dispatched on getType; lastRelatedElement records the type of the last
                        // handled item to decide where a run group opens.
                        ObjectList inlineObjects = registry.findByCategory(0);
                        int imageOffset = 0;
                        int nextIsGroup = 0;
                        int lastRelatedElement;
                        ShapeStyle lastStyle;
                        lastStyle = null;
                        // At k 0 it is -1, so the isFilled checks on lastStyle are not reached for
                        // the first item.
                        lastRelatedElement = -1;
                        boolean skipShape = false;
                        int itemsCount = inlineObjects.size();

                        for(int k = 0; k < itemsCount; k++) {
                            Element item = (Element)inlineObjects.get(k);
                            lastStyle = null;

                            if(k > 0) {
                                int relationType = lastRelatedElement;
                                if(0 == relationType) {
                                    // The previous item is read as a ShapeStyle only when the last
                                    // handled type was 0.
                                    lastStyle = (ShapeStyle)inlineObjects.get(k - 1);
                                }
                            }

                            // Every walked item is marked hidden as it is processed, whatever its
                            // type.
                            item.setHidden(true);

                            // nextIsGroup is 1 when the next item is type 0 or 8, which closes the
                            // current group; for the last item it keeps its old value, and the k
                            // == itemsCount - 1 checks close the group instead.
                            if(itemsCount > k + 1) {
                                Element nextItem = (Element)inlineObjects.get(k + 1);
                                if(nextItem.getType() == 0 || nextItem.getType() == 8) {
                                    nextIsGroup = 1;
                                } else {
                                    nextIsGroup = 0;
                                }
                            }

                            if(item.getType() == 8) {
                                GraphElement graph = (GraphElement)item;
                                // While a move or resize is active, only category-0 graphs are
                                // written; a graph skipped this way leaves lastRelatedElement
                                // unchanged.
                                if(!selectionState.isMoveOrResizeActive() || graph.getCategory() == 0) {
                                    writeRow(buffer, graph, k + outputCursor);
                                    ObjectList nodes = graph.getVertices();
                                    ObjectList parent = graph.computeShortestPath();

                                    if(parent == null) {
                                        // stops the whole export; the archive is only closed
                                        return;
                                    }

                                    // A vertex with height 0 starts a new cell group, closing the
                                    // previous one first unless it is the first vertex; heights 0,
                                    // 3, 0, 2 give start, cell, cell, close, start, cell, cell,
                                    // then the close after the loop.
                                    for(int m = 0; m < nodes.size(); m++) {
                                        ShapeModel node = (ShapeModel)nodes.get(m);
                                        if(node.getHeight() == 0 && m > 0) {
                                            closeCell(buffer);
                                        }

                                        if(node.getHeight() == 0) {
                                            writeCellStart(buffer, (ShapeModel)parent.get(node.getWidth()));
                                        }

                                        writeCell(buffer, node, k + outputCursor);
                                    }

                                    closeCell(buffer);
                                    endRow(buffer, graph, k + outputCursor);
                                    // Setting 8 makes the next frame, shape, tab or image open a
                                    // new group.
                                    lastRelatedElement = 8;
                                }
                            } else if(item.getType() == 1) {
                                // A frame opens a group at the first item, after a graph, or after
                                // a type-0 item whose style is not filled; otherwise it joins the
                                // open group.
                                if(lastRelatedElement == 0 && !lastStyle.isFilled() ||
                                   lastRelatedElement == 8 || k == 0) {
                                    beginGroup(buffer);
                                }

                                // The selection is read before clearSelection resets it, because
                                // it later decides whether the group stays open.
                                boolean wasSelected = ((Frame)item).isSelected();
                                ((Frame)item).clearSelection();

                                if(item.getCategory() == 0) {
                                    // The index includes imageOffset, so it shifts by the counts
                                    // earlier frames returned.
                                    int written = writeInlineObject(buffer, (Frame)item, k + outputCursor + imageOffset);

                                    imageOffset += written;
                                    outputCursor += imageOffset++;
                                }

                                // A selected frame keeps its group open even when the next item is
                                // type 0 or 8, unless it is the last item.
                                if((nextIsGroup != 0 && !wasSelected) || k == itemsCount - 1) {
                                    endGroup(buffer);
                                }

                                lastRelatedElement = 1;
                            } else if(item.getType() == 4) {
                                // Unlike the other kinds, a hyperlink does not open a group right
                                // after a graph.
                                if((lastRelatedElement == 0 && !lastStyle.isFilled()) || k == 0) {
                                    beginGroup(buffer);
                                }

                                if(item.getCategory() == 0) {
                                    writeHyperlink(buffer, (TextElement)item, k + outputCursor);
                                    // Each written hyperlink moves outputCursor by one, so the
                                    // indices of all later items move by one.
                                    outputCursor++;
                                }

                                if(nextIsGroup != 0 || k == itemsCount - 1) {
                                    endGroup(buffer);
                                }

                                lastRelatedElement = 4;
                            } else if(item.getType() == 5) {
                                if((lastRelatedElement == 0 && !lastStyle.isFilled()) ||
                                    lastRelatedElement == 8 || k == 0) {
                                    beginGroup(buffer);
                                }

                                if(item.getCategory() == 0) {
                                    writeShape(buffer, (TabElement)item, k + outputCursor);
                                    outputCursor++;
                                }

                                if(nextIsGroup != 0 || k == itemsCount - 1) {
                                    endGroup(buffer);
                                }

                                lastRelatedElement = 5;
                            } else if(item.getType() == 2) {
                                if((lastRelatedElement == 0 && !lastStyle.isFilled()) ||
                                        lastRelatedElement == 8 || k == 0) {
                                    beginGroup(buffer);
                                }

                                if(item.getCategory() == 0) {
                                    writeFootnote(buffer, (ShapeElement)item, k + outputCursor);
                                    outputCursor++;
                                }

                                if(nextIsGroup != 0 || k == itemsCount - 1) {
                                    endGroup(buffer);
                                }

                                lastRelatedElement = 2;
                            } else if(item.getType() == 3) {
                                if((lastRelatedElement == 0 && !lastStyle.isFilled()) ||
                                        lastRelatedElement == 8 || k == 0) {
                                    beginGroup(buffer);
                                }

                                if(item.getCategory() == 0) {
                                    writeTab(buffer, (BorderStyle)item, k + outputCursor);
                                    outputCursor++;
                                }

                                if(nextIsGroup != 0 || k == itemsCount - 1) {
                                    endGroup(buffer);
                                }

                                lastRelatedElement = 3;
                            } else if(item.getType() == 6) {
                                // By Java precedence this reads ((after an unfilled type-0 item or
                                // at the first item) and not cached) or after a graph or at the
                                // first item, so a cached image opens a group only at the first
                                // item or after a graph.
                                if(((lastRelatedElement == 0 && !lastStyle.isFilled()) || k == 0) && !((ImageElement)item).isCached() ||
                                        lastRelatedElement == 8 || k == 0) {
                                    beginGroup(buffer);
                                    // For a visible image the text is closed right after the group
                                    // opens, and skipShape makes the next type-0 item skip its
                                    // row.
                                    if(((ImageElement)item).isVisible()) {
                                        closeText(buffer);
                                        skipShape = true;
                                    }
                                }

                                if(item.getCategory() == 0) {
                                    writeText(buffer, (ImageElement)item, k + outputCursor);
                                    outputCursor++;
                                }

                                if(nextIsGroup != 0 || k == itemsCount - 1) {
                                    endGroup(buffer);
                                }

                                lastRelatedElement = 6;
                            } else if(item.getType() == 0) {
                                // skipShape is consumed by exactly one type-0 item and then
                                // cleared.
                                if(skipShape) {
                                    skipShape = false;
                                } else {
                                    ShapeStyle row = (ShapeStyle)item;
                                    writeSection(buffer, row);
                                }

                                lastRelatedElement = 0;
                            }
                        }

                        // After the walk, outputCursor moves past all walked items plus the extra
                        // indices recorded in imageOffset.
                        outputCursor += inlineObjects.size() + imageOffset;
                    } else {
                        // Unchanged path: elements are written by kind in a fixed order (graphs,
                        // frames, texts, rects, shapes, circles, images), each kind taking a block
                        // of indices as large as its list, including items whose category is not
                        // 0. With cursor 5, 2 graphs, 3 frames returning 1 in total, 2 texts, no
                        // rects, 1 shape, no circles and 2 images, the blocks start at 5, 7, 11,
                        // 13, 13, 14, 14 and the cursor ends at 16.
                        ObjectList graphs = registry.getGraphs();
                        
                        for(int k = 0; k < graphs.size(); k++) {
                            GraphElement graph = (GraphElement)graphs.get(k);
                            // Same filter as on the changed path; a graph skipped here still takes
                            // its place in the index block.
                            if(!selectionState.isMoveOrResizeActive() || graph.getCategory() == 0) {
                                writeRow(buffer, graph, k + outputCursor);
                                ObjectList nodes = graph.getVertices();
                                ObjectList parent = graph.computeShortestPath();

                                if(parent == null) {
                                    // stops the whole export; the archive is only closed
                                    return;
                                }

                                for(int m = 0; m < nodes.size(); m++) {
                                    ShapeModel node = (ShapeModel)nodes.get(m);
                                    if(node.getHeight() == 0 && m > 0) {
                                        closeCell(buffer);
                                    }

                                    if(node.getHeight() == 0) {
                                        writeCellStart(buffer, (ShapeModel)parent.get(node.getWidth()));
                                    }

                                    writeCell(buffer, node, k + outputCursor);
                                }

                                closeCell(buffer);
                                endRow(buffer, graph, k + outputCursor);
                            }
                        }

                        int imageOffset = outputCursor + graphs.size();
                        // The group is opened only if hasAnyElements reports content, and closed
                        // under the same condition after the images.
                        boolean hasExtraElements = registry.hasAnyElements();
                        
                        if(hasExtraElements) {
                            beginGroup(buffer);
                        }

                        ObjectList frames = registry.getFrames();
                        int sectionOffset = 0;
                        
                        for(int k = 0; k < frames.size(); k++) {
                            Frame frame = (Frame)frames.get(k);
                            if(frame.getCategory() == 0) {
                                // Each frame's index is pushed by the counts returned by earlier
                                // frames, and that total then widens the frames' block.
                                sectionOffset += writeInlineObject(buffer, frame, k + imageOffset + sectionOffset);
                            }
                        }

                        imageOffset += frames.size() + sectionOffset;
                        ObjectList texts = registry.getTexts();
                        
                        for(int k = 0; k < texts.size(); k++) {
                            TextElement text = (TextElement)texts.get(k);
                            if(text.getCategory() == 0) {
                                writeHyperlink(buffer, text, k + imageOffset);
                            }
                        }

                        imageOffset += texts.size();
                        ObjectList rects = registry.getRects();
                        
                        for(int k = 0; k < rects.size(); k++) {
                            TabElement rect = (TabElement)rects.get(k);
                            if(rect.getCategory() == 0) {
                                writeShape(buffer, rect, k + imageOffset);
                            }
                        }

                        imageOffset += rects.size();
                        ObjectList shapes = registry.getShapes();
                        
                        for(int k = 0; k < shapes.size(); k++) {
                            ShapeElement shape = (ShapeElement)shapes.get(k);
                            if(shape.getCategory() == 0) {
                                writeFootnote(buffer, shape, k + imageOffset);
                            }
                        }

                        imageOffset += shapes.size();
                        ObjectList circles = registry.getCircles();
                        
                        for(int k = 0; k < circles.size(); k++) {
                            BorderStyle circle = (BorderStyle)circles.get(k);
                            if(circle.getCategory() == 0) {
                                writeTab(buffer, circle, k + imageOffset);
                            }
                        }

                        imageOffset += circles.size();
                        ObjectList images = registry.getImages();
                        
                        for(int k = 0; k < images.size(); k++) {
                            ImageElement img = (ImageElement)images.get(k);
                            if(img.getCategory() == 0) {
                                writeText(buffer, img, k + imageOffset);
                            }
                        }

                        outputCursor = imageOffset + images.size();
                        
                        if(hasExtraElements) {
                            endGroup(buffer);
                        }
                    }

                    // Writes this registry's XML to document.xml, so the buffer never holds more
                    // than one registry at a time.
                    flushBuffer(buffer);
                }

                // The last entry of the marker list gets false for both calls, and every other
                // entry gets true.
                if(i == tables.size() - 1) {
                    writeSectionBreak(buffer, selectionState, section, i, false);
                    writeTableEnd(buffer, section, false);
                } else {
                    writeSectionBreak(buffer, selectionState, section, i, true);
                    writeTableEnd(buffer, section, true);
                }
            }

            // Closes document.xml; from here on, each part opens and closes its own entry.
            writeDocumentEnd(buffer);
            writeContentTypes(selectionState);
            writeSettings();
            writeWebSettings();
            writeFontTable();
            writeTheme();
            writeCoreProperties();
            writeAppProperties();
            writeCustomProperties();

            // Header and footer relationships are written only for types whose flag some registry
            // set during the body pass.
            if(selectionState.isFlagSet(1)) {
                writeRelationships(selectionState, 1);
            }

            if(selectionState.isFlagSet(2)) {
                writeRelationships(selectionState, 2);
            }

            if(selectionState.isFlagSet(3)) {
                writeRelationships(selectionState, 3);
            }

            if(selectionState.isFlagSet(4)) {
                writeRelationships(selectionState, 4);
            }

            writeRootRelationships();
            writeStyles();
            writeMedia(selectionState);

            // The header and footer parts use the same flags as their relationships, though
            // writeHeaderFooter still adds no entry when its chosen layout produces no content.
            if(selectionState.isFlagSet(3)) {
                writeHeaderFooter(selectionState, 3);
            }

            if(selectionState.isFlagSet(4)) {
                writeHeaderFooter(selectionState, 4);
            }

            if(selectionState.isFlagSet(1)) {
                writeHeaderFooter(selectionState, 1);
            }

            if(selectionState.isFlagSet(2)) {
                writeHeaderFooter(selectionState, 2);
            }

            // A failure in finish is passed on. The archive is still closed in finally.
            zip.finish();

        } catch(Exception exception) {
            // export errors are passed to the caller; the archive is closed below
            throw new RuntimeException(exception);
        } finally {
            // Runs on success, on failure and on the early returns; zip is set to null so a later
            // call starts fresh, and exceptions from close are swallowed so they do not replace
            // the exception thrown above.
            try {
                if(this.zip != null) {
                    this.zip.close();
                    this.zip = null;
                }
            } catch(Exception ignored) {
            }

        }

    }
   
}
