/*
 * Backs a BaseDataStore with a temporary file named by TempFileNamer, created in the constructor,
 * and reports type 3. initView binds each data module field's output to a stream on that file and
 * points the matching table children at the file device. addTable(Reader) instead points every
 * child at a spool over the reader's file. prepare makes the same file name serve as both the
 * chunk file and the write sink, and close releases both and deletes the file.
 */
package oz.cell;

import common.io.StreamException;
import common.io.vfs.VirtualFile;

import app.core.BarcodeException;

import java.io.File;
import java.io.IOException;

import oz.datamodule.io.FileDevice;
import oz.datamodule.io.Spool;
import oz.datamodule.io.StreamFile;
import oz.datamodule.model.DataModule;
import oz.datamodule.model.DataSetDefinition;
import oz.datamodule.model.Reader;

public class FileStore extends BaseDataStore {

    private FileDevice fileDevice;
    private TempFileNamer filePath;

    /**
     * Creates the temporary file, then opens a FileDevice on its current name. Later steps reuse
     * that same name.
     */
    public FileStore() {
        this.fileDevice = null;
        this.filePath = new TempFileNamer();
        if (this.filePath == null) {
            throw new BarcodeException("out of memory");
        }
        this.filePath.createFile();
        if (this.fileDevice == null) {
            this.fileDevice = new FileDevice(this.filePath.getCurrentFile());
            if (this.fileDevice == null) {
                throw new BarcodeException("out of memory");
            }
        }
    }

    @Override
    public int getType() {
        return 3;
    }

    private StreamFile openStreamFile(DataModule dm, String name, int size) {
        StreamFile result = new StreamFile(this.filePath.getCurrentFile());
        if (result == null) {
            throw new StreamException("out of memory");
        }
        dm.bindOutput(result);
        return result;
    }


    /**
     * Sets format 17 and shares one StreamFile across all fields. Data set i is paired with layer
     * i and field j with child j, so there must be at least as many layers as data sets. Null
     * children are skipped.
     */
    @Override
    public void initView(DataModule dm) {
        this.format = 17;
        Object confirmer = null;
        Object startOffset = null;
        StreamFile sf = this.openStreamFile(dm, "", -1);
        for (int i = 0; i < dm.getDataSetCount(); ++i) {
            DataSetDefinition set = dm.getDataSet(i);
            DataTable table = (DataTable)this.layers.get(i);
            for (int j = 0; j < set.getFieldCount(); ++j) {
                Section child = table.getChild(j);
                if (child != null) {
                    child.setChunkFile(this.fileDevice);
                    child.setActive(true);
                    set.getField(j).setOutput(sf);
                }
            }
        }
    }

    /**
     * Children are bound to a spool that stays open for them; it is closed in the finally block
     * only if binding fails; any exception is swallowed.
     */
    public void addTable(Reader reader) throws IOException {
        this.format = 17;
        FileDevice fileDevice = new FileDevice(reader.getFilePath());
        Spool spool = new Spool(fileDevice);
        boolean bound = false;
        try {
            Object confirmer = null;
            Object startOffset = null;
            // Every non-null child of every table is rebound to the one spool and marked active,
            // replacing any earlier chunk file.
            for (int i = 0; i < this.layers.size(); ++i) {
                DataTable table = (DataTable)this.layers.get(i);
                for (int j = 0, nChildren = table.getRowCount();
                     j < nChildren;
                     ++j) {
                    Section child = table.getChild(j);
                    if (child != null) {
                        child.setChunkFile(spool);
                        child.setActive(true);
                    }
                }
            }
            bound = true;
        }
        catch (Exception ex) {
            return;
        }
        finally {
            if (!bound && spool != null) {
                spool.close();
            }
        }
    }

    @Override
    public void prepare() {
        // Sets format 16, compared with 17 in initView and addTable. The chunk file and the new
        // sink both refer to the temporary file's current name.
        this.format = 16;
        this.chunkFile = this.fileDevice;
        this.sink = new StreamFile(this.filePath.getCurrentFile());
        if (this.sink == null) {
            throw new StreamException("out of memory");
        }
    }

    /**
     * Closes the device and sink only when the file exists, then deletes it. Any failure,
     * including a delete that returns false, is rethrown as a StreamException naming the file. If
     * the file is already gone, nothing is closed.
     */
    @Override
    public void close() {
        String fileString = this.filePath.getCurrentFile();
        try {
            File file = new VirtualFile(fileString);
            if (file.exists()) {
                this.fileDevice.close();
                if (sink != null)
                    sink.close();
                if (!file.delete()) {
                    throw new IOException("Fail to delete " + fileString);
                }
            }
        }
        catch (Throwable t) {
            throw new StreamException(t, "Fail to delete " + fileString + ": " +
                t.getMessage());
        }
    }

}
