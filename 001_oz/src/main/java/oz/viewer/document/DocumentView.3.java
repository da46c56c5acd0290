package oz.viewer.document;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;
import common.io.StreamException;
import common.io.vfs.VirtualFileInputStream;
import common.io.vfs.VirtualFileOutputStream;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import app.core.IntIterator;
import app.core.OZ;
import app.core.ObjectList;
import app.core.SessionState;
import app.core.StringMap;
import app.client.shape.ShapeComponent;
import app.client.shape.ShapeDocument;
import app.client.shape.ShapeReport;
import game.client.util.AttributeTable;
import game.client.util.CJOZAttributeList;
import game.client.util.UserProfile;
import oz.util.TextBuffer;
import oz.util.json.AttributeMap;
import oz.viewer.error.ErrorReporter;
import oz.viewer.error.ReportableException;
import oz.viewer.layout.PageManager;
import oz.viewer.layout.PageModel;
import oz.viewer.report.ReportDocument;
import oz.viewer.settings2.ViewerContext;

// Saves and restores the state of an opened document in the files of its folder under the session root.
public class DocumentView
{

    private ShapeReport document;
    private ViewerContext context;
    private PageManager renderer;
    public boolean ready;
    public Object payload;
    public int activePage;
    public boolean focused = false;
    private long timestamp;


    public StringMap parameters = new StringMap();
    public StringMap paramLists = new StringMap();
    public StringMap bindingMap;
    public StringMap enabledMap;
    public StringMap booleanValues = new StringMap();
    public StringMap attributeSets = new StringMap();
    private StringMap attributeLists;


    public String comment = "";
    public String keywords = "";
    public String description = "";
    public String author2 = "";
    public String creator = "";


    public void saveAll()
    {
            // Every file of this document goes under this folder, so the saved index has to stay
            // the same between save and load.
            String dirPath = SessionState.current().rootPath + "/docs/" + getSavedIndex();
            // The page info file is written only when bit 0x2000 is clear, bit 0x1000 is set and
            // at least one page number has been recorded (lastPageNumber of zero or more).
            if ((SessionState.current().saveFlags & 0x2000) == 0 &&
                (SessionState.current().saveFlags & 0x1000) != 0 && renderer.lastPageNumber >= 0
            ) {
                OutputStream outputStream = null;
                try
                {
                    outputStream = new VirtualFileOutputStream(dirPath + "/paperinfo/" + OZ.toStringOf(renderer.lastPageNumber) + ".json");
                    // The closing bracket is appended here, so jsonWriter is expected to hold an
                    // array that was opened but not yet closed.
                    outputStream.write((renderer.jsonWriter.toString() + "]").getBytes("UTF-8"));
                    outputStream.close();
                    // Cleared after a successful close so the catch block does not close the same
                    // stream a second time.
                    outputStream = null;
                }
                catch (IOException e)
                {
                    try
                    {
                        if (outputStream != null)
                            outputStream.close();
                    } catch (Throwable t) { }

                    // Unlike the later sections, a failure here is rethrown, so the rest of
                    // saveAll is skipped.
                    throw new StreamException(e);
                }
            }

        // Each section below reports its own failure and does not rethrow, so one bad file does
        // not stop the others from being written.
        common.io.CJDataOutputStream outputStream = null;
        try
        {
            {
                outputStream = new common.io.CJDataOutputStream(new BufferedOutputStream(new GZIPOutputStream
                (
                    new common.io.vfs.VirtualFileOutputStream(dirPath + "/doc_end.data"))));

                // The version is written first, so a reader can branch on it before it reads the
                // body.
                int segmentVersion = 1004;
                outputStream.writeInt(segmentVersion);

                writeEditState(outputStream, segmentVersion);

                PageModel pageState = renderer.getPageState(false);
                // A locked page state is saved with the mode from getRenderMode2 in place of its
                // own.
                if (pageState.isLocked())
                    pageState = pageState.withRenderMode(getRenderMode2());

                outputStream.writeInt(pageState.getRenderMode());
                renderer.writePages(outputStream, segmentVersion);

                // The count is written even when it is zero, so the reader can always take one int
                // and then that many id and name pairs.
                int countNamed = document.nameMap.size();
                outputStream.writeInt(countNamed);
                if (countNamed > 0)
                {
                    IntIterator iterator = document.nameMap.keySet().iterator();
                    for (;iterator.hasNext();)
                    {
                        int nextId = iterator.next();
                        String nextName = (String) document.nameMap.get(nextId);
                        outputStream.writeInt(nextId);
                        outputStream.writeString(nextName);
                    }
                }
            }
        }
        catch (Throwable t)
        {
            ErrorReporter.reportCodeSource(1020070000, 1020070003,
                    ErrorReporter.describe(t),
                        context.getErrorSource());
        }
        finally
        {
            try
            {
                if (outputStream != null)
                    outputStream.close();
                outputStream = null;
            } catch (Throwable t) { }
        }


        // Bit 0x2000 decides the JSON files and bit 0x1000 decides the page info and mark files.
        // The low 12 bits (0xfff) gate all of the document data files. 0xf0f, 0xf and 0xf00 are
        // subsets of that mask, so each one is checked only after 0xfff has passed.
        if((SessionState.current().saveFlags & 0xfff) != 0)
        {
            // The begin and end calls are paired with nothing between them here.
            document.beginSave();
            document.endSave();

            if((SessionState.current().saveFlags & 0xf0f) != 0)
            {
                {

                    try
                    {
                        outputStream = new CJDataOutputStream(new BufferedOutputStream(new GZIPOutputStream
                                (new common.io.vfs.VirtualFileOutputStream(dirPath + "/doc_4ozd.data"))));

                    // The loader passes this version to readPageOptions, which reads the extra
                    // setting only from version 1005 on. It also goes to UserProfile,
                    // AttributeTable and readBody.
                    int segmentVersion = 1008;
                    outputStream.writeInt(segmentVersion);

                        writePageOptions(outputStream, segmentVersion);
                    }
                    catch (Throwable t)
                    {
                        ErrorReporter.reportCodeSource(1020070000, 1020070003,
                                ErrorReporter.describe(t),
                                context.getErrorSource());
                    }
                    finally
                    {
                        try
                        {
                            if (outputStream != null)
                                outputStream.close();
                            outputStream = null;
                        }
                        catch (Throwable t)
                        {
                        }
                    }
                }


                // The params, layout and startup files are written whenever 0xf0f matches, even if
                // the doc_4ozd file above failed.
                saveParams();

                document.beginLayoutSave();
                document.endLayoutSave();

                saveStartup();

                if ((SessionState.current().saveFlags & 0xf) != 0)
                {

                    try
                    {
                        outputStream = new CJDataOutputStream(new BufferedOutputStream(new GZIPOutputStream
                                (new common.io.vfs.VirtualFileOutputStream(dirPath + "/doc_4repository.data"))));

                        int dataVersion = 1001;

                        outputStream.writeInt(dataVersion);

                        writeBlock(outputStream, dataVersion);

                    }
                    catch (Throwable t)
                    {
                        ErrorReporter.reportCodeSource(1020070000, 1020070003,
                                ErrorReporter.describe(t),
                                context.getErrorSource());
                    }
                    finally
                    {
                        try
                        {
                            if (outputStream != null)
                                outputStream.close();
                            outputStream = null;
                        }
                        catch (Throwable t)
                        {
                        }
                    }
                }

                if ((SessionState.current().saveFlags & 0xf00) != 0)
                {
                    document.beginScriptSave();
                    document.endScriptSave();

                    // Each subdocument gets its own script file, named by its docId, so docIds
                    // must be unique or one file would overwrite another.
                    for (int i = 0; i < document.subdataList.size(); i++)
                    {
                        ShapeDocument building = (ShapeDocument) document.subdataList.get(i);

                        try
                        {
                            outputStream = new common.io.CJDataOutputStream(new BufferedOutputStream(new GZIPOutputStream
                                    (new common.io.vfs.VirtualFileOutputStream(dirPath + "/doc_4script" + building.docId + ".data"))));

                            int segmentVersion = 1001;
                            outputStream.writeInt(segmentVersion);

                            building
                                    .writeDocument(outputStream, segmentVersion);
                        } catch (Throwable t)
                        {
                            ErrorReporter.reportCodeSource(1020070000, 1020070003,
                                    ErrorReporter.describe(t),
                                    context.getErrorSource());
                        } finally
                        {
                            try
                            {
                                if (outputStream != null)
                                    outputStream.close();
                                outputStream = null;
                            } catch (Throwable t)
                            {
                            }
                        }

                    }


                    try
                    {
                        outputStream = new CJDataOutputStream(new BufferedOutputStream(new GZIPOutputStream
                                (new common.io.vfs.VirtualFileOutputStream(dirPath + "/doc_4rebind.data"))));

                        int dataVersion = 1003;

                        outputStream.writeInt(dataVersion);

                        writeState2(outputStream, dataVersion);

                    } catch (Throwable t)
                    {
                        ErrorReporter.reportCodeSource(1020070000, 1020070003,
                                ErrorReporter.describe(t),
                                context.getErrorSource());
                    } finally
                    {
                        try
                        {
                            if (outputStream != null)
                                outputStream.close();
                            outputStream = null;
                        } catch (Throwable t)
                        {
                        }
                    }
                }
            }
        }

        OutputStream outputStream2 = null;
        try
        {
            // The summary JSON holds the table of contents, the title and the name of the host for
            // the empty key. Each value is quoted with AttributeMap.quote.
            if ((SessionState.current().saveFlags & 0x2000) == 0)
            {
                TextBuffer jsonBuilder = new TextBuffer();
                jsonBuilder.append
                        ("{\"toc\":[");
                getRenderer().writeToc(jsonBuilder);
                jsonBuilder.append("],\"title\":");
                jsonBuilder.append(AttributeMap.quote(document.getTitle()));
                jsonBuilder.append(",\"dname\":");
                jsonBuilder.append(AttributeMap.quote(peekPendingResult().getHostFor("").getDocName()));

                jsonBuilder.append("}");
                outputStream2 = new common.io.vfs.VirtualFileOutputStream(dirPath + "/doc_end.json");

                outputStream2.write(jsonBuilder.toString().getBytes("UTF-8"));
                outputStream2.close();
            }
            outputStream2 = null;
            // The mark file is written only when bit 0x1000 is clear, so it is never written
            // together with the page info file above. It is created empty.
            if ((SessionState.current().saveFlags & 0x1000) == 0)
            {

                outputStream2 = new common.io.vfs.VirtualFileOutputStream(dirPath + "/doc_end.mark");
                outputStream2.close();
                outputStream2 = null;
            }

            // binding description of the first document's components
            if(SessionState.current().bindJson != null)
            {
                // Only the components of the first subdocument are described, so subdataList must
                // not be empty when bindJson is set.
                StringBuffer p = new StringBuffer();
                p.append("{\"id\" : \"").append(SessionState.current().bindPrefix).append("_bind").append("\", \"components\" : [");
                int count = 0;
                // One names map is shared by all shapes, so buildControlJson can see the names
                // already used by earlier shapes.
                StringMap names = new StringMap();
                ObjectList shapes = ((ShapeDocument) document.subdataList.getAt(0)).getAllNodes();
                for (int i2 = 0; i2 < shapes.count(); i2++)
                {
                    ShapeComponent nextShape = (ShapeComponent) shapes.get(i2);
                    String shapeJson = buildControlJson(nextShape, names);
                    // Shapes that give an empty string are left out, and count drives the commas.
                    // For example, three shapes where the middle one is empty give two entries
                    // joined by one comma.
                    if (shapeJson.length() > 0)
                    {
                        if (count > 0)
                            p.append(",");
                        p.append(shapeJson);
                        count++;
                    }
                }
                p.append("]}");
                SessionState.current().bindJson = p.toString();
            }
        } catch (Throwable t)
        {
            ErrorReporter.reportCodeSource(1020070000, 1020070003,
                    ErrorReporter.describe(t),
                    context.getErrorSource());
        }
        finally
        {
            try
            {
                if (outputStream2 != null)
                    outputStream2.close();
                outputStream2 = null;
            } catch (Throwable t)
            {}
        }
    }


    /**
     * The stream must have been written by writePageOptions, and its version comes first.
     */
    public void loadDocData()
    {
        CJDataInputStream inputStream = null;
        try
        {
            inputStream = new CJDataInputStream(new BufferedInputStream(new GZIPInputStream
                (new VirtualFileInputStream(SessionState.current().rootPath + "/docs/" + getSavedIndex() + "/doc_4ozd.data"))));

            int version = inputStream.readInt();

            readPageOptions(inputStream, version);
        }
        catch (Error err)
        {
            throw err;
        }
        catch (Throwable t)
        {
            throw new ReportableException(t);
        }
        finally
        {
            try
            {
                if (inputStream != null)
                    inputStream.close();
                inputStream = null;
            } catch (Throwable t) {}
        }

    }

    public void loadStartup()
    {
        CJDataInputStream inputStream = null;
        try
        {
            inputStream = new CJDataInputStream(new BufferedInputStream(new GZIPInputStream
                    (new VirtualFileInputStream(SessionState.current().rootPath + "/docs/" + getSavedIndex() + "/doc_4startup.data"))));

            int version = inputStream.readInt();

            readPageLayers(inputStream, version);
        }
        catch (Error err)
        {
            throw err;
        }
        catch (Throwable t)
        {
            throw new ReportableException(t);
        }
        finally
        {
            try
            {
                if (inputStream != null)
                    inputStream.close();
                inputStream = null;
            } catch (Throwable t) {}
        }

    }


    /**
     * Fields are read in exactly the order writePageOptions writes them, so any change on one side
     * must be made on the other.
     */
    private void readPageOptions(common.io.CJDataInputStream inputStream, int version) throws IOException
    {
        context.getSettings().setName(inputStream.readUTF2());
        context.getSettings().setVisible(inputStream.readBoolean());
        context.getSettings().setAnimated(inputStream.readBoolean());
        if(version >= 1005)
            context.getSettings().setExtra(inputStream.readInt());
        context.getSettings().setScale(inputStream.readInt());
        context.getSettings().setOffset(inputStream.readInt());
        context.getSettings().setFullWidth(inputStream.readBoolean());
        context.getSettings().setFullHeight(inputStream.readBoolean());


        // Each block gives its own record count. Records whose index is beyond the current
        // subdocuments are still read, so the stream stays aligned, but they are not stored.
        booleanValues.clear();
        int count = document.subdataList.size();
        int recCount = inputStream.readInt();
        for(int i = 0 ; i < recCount; i++)
        {
            if(i < count)
            {
                ShapeDocument building = (ShapeDocument) document.subdataList.get(i);

                booleanValues.put(building.docKey, inputStream.readBoolean());
            }
            else
                inputStream.readBoolean();
        }

        recCount = inputStream.readInt();
        paramLists.clear();
        for(int i = 0; i < recCount; i++)
        {
            // Profiles of records beyond count are read into a list that is never stored, because
            // the stream has to be consumed either way.
            int profileCount = inputStream.readInt();
            ObjectList profiles = new ObjectList(UserProfile.class);
            if (i < count)
            {
                ShapeDocument building = (ShapeDocument) document.subdataList.get(i);
                paramLists.put(building.docKey, profiles);
            }

            for (int j = 0; j < profileCount; j++)
            {
                UserProfile record = new UserProfile(inputStream, version);
                profiles.add(record);
            }
        }

        // A false flag means the save had no bindingMap, and both maps become null rather than
        // empty.
        if(inputStream.readBoolean())
        {
            bindingMap = new StringMap();
            enabledMap = new StringMap();
            int paramCount = inputStream.readInt();
            for(int j = 0 ; j < paramCount; j++)
            {
                if(j < count)
                {
                    ShapeDocument building = (ShapeDocument) document.subdataList.get(j);

                    if(inputStream.readBoolean())
                    {
                        AttributeTable attribs = new AttributeTable(inputStream, version);
                        bindingMap.put(building.docKey, attribs);

                        // The enabled map holds the same table as the binding map, or null when
                        // the second flag is false.
                        if(inputStream.readBoolean())
                            enabledMap.put(building.docKey, attribs);
                        else
                            enabledMap.put(building.docKey, null);
                    }
                    else
                    {
                        bindingMap.put(building.docKey, null);
                        enabledMap.put(building.docKey, null);
                    }
                }
                else
                {
                    // entries beyond the known documents are read and skipped
                    if(inputStream.readBoolean())
                    {
                        // The table and its enabled flag are read only so the following fields
                        // stay aligned.
                        AttributeTable inHold = new AttributeTable(inputStream, version);
                        inputStream.readBoolean();
                    }
                }

            }
        }
        else
        {
            bindingMap = null;
            enabledMap = null;
        }

        attributeSets.clear();
        recCount = inputStream.readInt();
        for(int i = 0 ; i < recCount; i++)
        {
            int len = inputStream.readInt();

            byte[] nextBinding = null;

            // A length of zero is stored as null, which matches the writer writing 0 for a null
            // array.
            if(len > 0)
            {
                nextBinding = new byte[len];
                inputStream.read(nextBinding);
            }

            if(i < count)
            {
                ShapeDocument building = (ShapeDocument) document.subdataList.get(i);

                attributeSets.put(building.docKey, nextBinding);
            }
        }

        recCount = inputStream.readInt();

        // A count of zero leaves attributeLists null, which the writer in turn saves as a count of
        // 0.
        if(recCount > 0)
        {
            attributeLists = new StringMap();
            for (int j = 0; j < recCount; j++)
            {
                if (inputStream.readBoolean())
                {
                    CJOZAttributeList lst = new CJOZAttributeList();
                    lst.read(inputStream);
                    if (j < count)
                    {
                        ShapeDocument building = (ShapeDocument) document.subdataList.get(j);
                        attributeLists.put(building.docKey, lst);
                    }
                }
                else
                {
                    if (j < count)
                    {
                        ShapeDocument building = (ShapeDocument) document.subdataList.get(j);
                        attributeLists.put(building.docKey, null);
                    }
                }
            }
        }
        else
            attributeLists = null;

        {
            // The document body always comes last, after all per-subdocument blocks.
            document.readBody(inputStream, version);


        }

    }

    private void writePageOptions(common.io.CJDataOutputStream outputStream, int version) throws IOException
    {

        outputStream.writeUTF2(context.getSettings().getName());
        outputStream.writeBoolean(context.getSettings().isVisible());
        outputStream.writeBoolean(context.getSettings().isAnimated());
        // The extra int is always written here, and the reader reads it only from version 1005 on.
        outputStream.writeInt(context.getSettings().getExtra());
        outputStream.writeInt(context.getSettings().getScale());
        outputStream.writeInt(context.getSettings().getOffset());
        outputStream.writeBoolean(context.getSettings().isFullWidth());
        outputStream.writeBoolean(context.getSettings().isFullHeight());

        // Every block writes the current subdocument count, so the records are matched by position
        // in subdataList when they are loaded.
        outputStream.writeInt(document.subdataList.size());
        for(int i = 0 ; i < document.subdataList.size(); i++)
            outputStream.writeBoolean(getFlag(((ShapeDocument)document.subdataList.get(i)).docKey));

        outputStream.writeInt(document.subdataList.size());
        for(int i = 0 ; i < document.subdataList.size(); i++)
        {
            ObjectList profiles = getTypeFactory(((ShapeDocument)document.subdataList.get(i)).docKey);
            outputStream.writeInt(profiles.length());
            for(int j = 0 ; j < profiles.length(); j++)
                ((UserProfile)profiles.get(j)).write(outputStream, version);
        }

        if(bindingMap != null)
        {
            outputStream.writeBoolean(true);
            outputStream.writeInt(document.subdataList.size());
            for(int i = 0 ; i < document.subdataList.size(); i++)
            {
                ShapeDocument building = (ShapeDocument) document.subdataList.get(i);

                AttributeTable nextBinding = getPageData(building.docKey);

                if(nextBinding != null)
                {
                    outputStream.writeBoolean(true);
                    nextBinding.writeEntries(outputStream, version);
                    // This flag tells whether an enabled entry exists, and on load the enabled map
                    // then shares the binding table.
                    outputStream.writeBoolean(findPageData(building.docKey) != null);
                }
                else
                    outputStream.writeBoolean(false);
            }
        }
        else
            outputStream.writeBoolean(false);

        outputStream.writeInt(document.subdataList.size());
        for(int i = 0 ; i < document.subdataList.size(); i++)
        {
            byte[] nextBinding = getResourceBytes(((ShapeDocument) document.subdataList.get(i)).docKey);
            if(nextBinding != null)
            {
                // The length is written before the bytes, so the reader can size its buffer.
                outputStream.writeInt(nextBinding != null ? nextBinding.length : 0);
                outputStream.write(nextBinding, 0, nextBinding.length);
            }
            else
                outputStream.writeInt(0);
        }

        if(attributeLists != null)
        {
            outputStream.writeInt(document.subdataList.size());
            for (int i = 0; i < document.subdataList.size(); i++)
            {
                ShapeDocument building = (ShapeDocument) document.subdataList.get(i);
                CJOZAttributeList nextBinding = !attributeLists.containsKey(building.docKey) ? null :
                        (CJOZAttributeList) attributeLists.get(building.docKey);

                if (nextBinding != null)
                {
                    outputStream.writeBoolean(true);
                    nextBinding.write(outputStream);
                }
                else
                    outputStream.writeBoolean(false);
            }
        }
        else outputStream.writeInt(0);
        {
            document.writeBody(outputStream, version);
        }

    }


    /**
     * Before version 1002 no names are stored. The first entry then gets the empty name and later
     * ones their index as text, for example "", "1", "2".
     */
    private void readPageLayers(common.io.CJDataInputStream inputStream, int version) throws IOException
    {
        String dname;

        int count = inputStream.readInt();
        for (int i = 0; i < count; i++)
        {
            dname = "";
            if(version >= 1002)
                dname = inputStream.readUTF2();
            else if(i > 0)
                dname = "" + i;
            int len = inputStream.readInt();
            // Entries with a length of zero or less are skipped and are not parsed.
            if(len > 0)
            {
                byte[] buf = new byte[len];
                inputStream.read(buf);

                // The bytes are decoded as little-endian Unicode before parsing, and the entry
                // index and name are passed along.
                ReportDocument.parseReportInfo(OZ.decodeUnicodeLittle(buf), this, context.getHostFor(dname), i, dname);
            }
        }
    }


    public void loadParams()
    {
        CJDataInputStream inputStream = null;
        try
        {
            inputStream = new CJDataInputStream(new BufferedInputStream(new GZIPInputStream
                    (new common.io.vfs.VirtualFileInputStream(SessionState.current().rootPath + "/docs/" + getSavedIndex() + "/doc_4param.data"))));
            int version = inputStream.readInt();

                document.readParams(inputStream, version);
        }
        catch (Error err)
        {
            throw err;
        }
        catch (Throwable t)
        {
            throw new ReportableException(t);
        }
        finally
        {
            try
            {
                if (inputStream != null)
                    inputStream.close();
                inputStream = null;
            }
            catch (Throwable t)
            {}
        }
    }

    public void loadRepository()
    {
        CJDataInputStream inputStream = null;
        try
        {
            inputStream = new CJDataInputStream(new BufferedInputStream(new GZIPInputStream
                (new common.io.vfs.VirtualFileInputStream(SessionState.current().rootPath + "/docs/" + getSavedIndex() + "/doc_4repository.data"))));
            int version = inputStream.readInt();

            readBlock(inputStream, version);

        }
        catch (Error err)
        {
            throw err;
        }
        catch (Throwable t)
        {
            throw new ReportableException(t);
        }
        finally
        {
            try
            {
                if (inputStream != null)
                    inputStream.close();
                inputStream = null;
            } catch (Throwable t) {}
        }
    }

    /**
     * This is also called from saveAll when its flags match. A failure is reported and not thrown.
     */
    public void saveParams()
    {
        String dirPath = SessionState.current().rootPath + "/docs/" + getSavedIndex();

        common.io.CJDataOutputStream outputStream = null;
        try
        {
            outputStream = new common.io.CJDataOutputStream(new BufferedOutputStream(new GZIPOutputStream
                    (new common.io.vfs.VirtualFileOutputStream(dirPath + "/doc_4param.data"))));

            int version = 1001;

            outputStream.writeInt(version);

            document.writeParams(outputStream, version);


        } catch (Throwable t) {
            ErrorReporter.reportCodeSource(1020070000, 1020070003,
                    ErrorReporter.describe(t),
                    context.getErrorSource());
        } finally {
            try {
                if (outputStream != null)
                    outputStream.close();
                outputStream = null;
            } catch (Throwable t) {
            }
        }
    }

    public void saveStartup()
    {
        String dirPath = SessionState.current().rootPath + "/docs/" + getSavedIndex();
        common.io.CJDataOutputStream outputStream = null;
        try
        {
            outputStream = new CJDataOutputStream(new BufferedOutputStream(new GZIPOutputStream
                (new common.io.vfs.VirtualFileOutputStream(dirPath + "/doc_4startup.data"))));

            // readPageLayers reads names only from version 1002 on, so this version must stay at
            // 1002 or higher while writePageLayers writes names.
            int segmentVersion = 1002;
            outputStream.writeInt(segmentVersion);

            writePageLayers(outputStream, segmentVersion);

        } catch (Throwable t)
        {
            ErrorReporter.reportCodeSource(1020070000, 1020070003,
                    ErrorReporter.describe(t),
                    context.getErrorSource());
        } finally
        {
            try
            {
                if (outputStream != null)
                    outputStream.close();
                outputStream = null;
            } catch (Throwable t)
            {
            }
        }

    }
}
