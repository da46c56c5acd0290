/*
 * Decodes a tagged stream: each message begins with a code byte that run dispatches to a handler,
 * until the done or error code, or code 18 in persistent mode, ends the loop. Each block id gets a
 * StreamedDataSet the first time it appears. Its bytes are appended to the cell, and the set
 * records each range by length and start offset in the running total. Afterwards, unless
 * persistent, leftover input is drained; the streams then close, and the callback runs unless
 * persistent.
 */
package oz.datamodule.stream;

import common.io.CJDataInputStream;
import common.io.StreamException;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

import app.core.BarcodeException;
import app.core.OZ;
import app.core.StringMap;
import oz.datamodule.DmVersions;
import oz.cell.CellFactory;
import oz.cell.ChildTable;
import oz.cell.DataTable;
import oz.cell.StreamedDataSet;
import oz.cell.Protocol;
import oz.datamodule.model.DataModule;

public class ProtocolReader extends DataStreamThread {

    private int bufferSize = 1024;

    /**
     * Running count of data bytes written to the cell; its value before a block is that block's
     * start offset.
     */
    private int totalBytes = 0;

    /**
     * Maps a block id, stored as a decimal string, to the StreamedDataSet created for it.
     */
    private StringMap blocks;

    private byte[] buffer = new byte[4096];

    private boolean active;

    private int bufferCapacity = 4096;

    private Object socket;

    private InputStream stream;

    public ProtocolReader(int aType, int aMode) {
        super(aType, aMode);
        active = false;
        blocks = new StringMap();
    }

    public void dispose() {
        if (!disposed) {
            try {
                closeStreams();
            } catch (Throwable t) {
                throw new BarcodeException(t);
            } finally {
                super.dispose();
            }
        }
    }

    /**
     * args, when given, must hold the socket at index 0 and an InputStream at index 1. An
     * IOException while preparing the cell becomes StreamException.
     */
    public void setup(Object[] args, CJDataInputStream in, DataModule dmod, Protocol cell) {
        if (args != null) {
            socket = args[0];
            stream = (InputStream) args[1];
        }
        input = in;
        module = dmod;
        owner = cell;
        try {
            owner.prepare();
        } catch (IOException ex) {
            throw new StreamException(ex);
        }
        ownsInput = true;
    }

    /**
     * An IOException while closing the input is rethrown and skips the remaining steps; failures
     * closing the extra stream or socket are ignored. owner is null afterwards, so read the cell
     * first.
     */
    public void closeStreams() {
        if (input != null) {
            try {
                input.close();
            } catch (IOException ex) {
                throw new StreamException(ex);
            }
            if (ownsInput) {
                input = null;
            }
        }
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception ex) {
            }
        }
        if (socket != null) {
            try {
                if (socket instanceof Socket) {
                    ((Socket) socket).close();
                }
            } catch (Exception ex) {
            }
        }
        buffer = null;
        if (owner != null) {
            owner.setReadOnly(true);
            owner = null;
        }
    }

    // Creates and registers the data set for a block id on first use.
    public StreamedDataSet ensureBlock(StreamedDataSet ds, int code) {
        if (ds == null) {
            ds = (StreamedDataSet) CellFactory.allocate(16 + owner.getType());
            String tag = Integer.toString(code);
            blocks.put(tag, ds);
            // the top byte of the block id selects the table
            int tabArg = code & ~0xFFFFFF;
            DataTable table = owner.getTable(tabArg);
            table.addDataSet(ds);
            // The new set is filled for the table's current row count and given the cell's offset
            // and reader.
            ds.fillValues(table.getRowCount());
            ds.setOffset(owner.getOffset());
            ds.setChunkFile(owner.getReader());
            ds.setStreaming(true);
        }
        return ds;
    }

    public void handleHeader() throws IOException {
        // The header body is read only when the cell's settings carry 2040, supportedVersions[1];
        // otherwise nothing after the code byte is consumed.
        if (owner.getSettings().matchesVersion(DmVersions.supportedVersions[1]))
            owner.readFrom(input);
    }

    public void handleOpen() throws IOException {
        String tabName = input.readUTF2();
        // The named table must be a ChildTable; any other kind fails the cast, and run reports the
        // stream as failed.
        DataTable table = owner.findTable(tabName);
        ((ChildTable) table).readFrom(input);
        table.setSortOrder(2);
    }

    public void handleData() throws IOException {
        int blockId = input.readInt();
        String idStr = Integer.toString(blockId);
        StreamedDataSet ds = (StreamedDataSet) blocks.get(idStr);
        ds = ensureBlock(ds, blockId);
        int numBytes = input.readInt();
        // A length of zero or less reads nothing but still creates the block's set. Blocks of 100
        // then 50 bytes give addRange(100, 0), then addRange(50, 100).
        if (numBytes > 0) {
            totalBytes += numBytes;
            readBlock(numBytes);
            owner.writeBytes(buffer, 0, numBytes);
            ds.addRange(numBytes, totalBytes - numBytes);
        }
    }

    /**
     * Fills buffer with numBytes bytes, doubling its size whenever it is full but never past
     * numBytes; the long arithmetic keeps the doubling from overflowing. For 10000 bytes from
     * 4096, it grows to 8192, then 10000, and keeps that size for later blocks.
     */
    private void readBlock(int numBytes) {
        int count = 0;
        try {
            while (count < numBytes) {
                if (count == bufferCapacity) {
                    int newCapacity = (int) Math.min((long) bufferCapacity * 2, (long) numBytes);
                    byte[] grown = new byte[newCapacity];
                    System.arraycopy(buffer, 0, grown, 0, count);
                    buffer = grown;
                    bufferCapacity = newCapacity;
                }
                int n = input.read(buffer, count, Math.min(bufferCapacity, numBytes) - count);
                if (n < 0) {
                    throw new StreamException("read error\n");
                }
                count += n;
            }
        } catch (IOException e) {
            throw new StreamException(e);
        }
    }

    public void handleEnd() throws IOException {
        int blockId = input.readInt();
        String idStr = Integer.toString(blockId);
        StreamedDataSet ds = (StreamedDataSet) blocks.get(idStr);
        ds = ensureBlock(ds, blockId);
        ds.flushOutput();
        ds.setFinished(true);
    }

    public void handleClose() throws IOException {
        String tabName = input.readUTF2();
        DataTable table = owner.findTable(tabName);
        table.setSortOrder(2);
        table.setSortOrder(3);
    }

    public void handleDone() {
        owner.setPageSize(totalBytes);
    }

    /**
     * The first int and string of an error message are skipped; only the code and text reach the
     * listeners.
     */
    public void handleError() throws IOException {
        input.readInt();
        input.readUTF2();
        int errCode = input.readInt();
        String errMsg = input.readUTF2();

        OZ.SEND_DEBUG(String.format("code: %d, msg: %s\n", Integer.valueOf(errCode), errMsg));

        owner.propagateListener(new BarcodeException(errMsg, errCode));
    }

    public void run() {
        boolean finished = false;
        try {
            do {
                int oozCode = input.readByte() & 0xFF;
                switch (oozCode) {
                    case 16:
                        handleHeader();
                        break;
                    case 17:
                        handleOpen();
                        break;
                    case 18:
                        // In persistent mode, code 18 carries only a block id and ends the whole
                        // stream: the block finishes, its table is sorted as on close, the page
                        // size is set and the cell finishes.
                        if (persistent) {
                            int blockId = input.readInt();
                            String idStr = Integer.toString(blockId);
                            StreamedDataSet ds = (StreamedDataSet) blocks.get(idStr);
                            ds = ensureBlock(ds, blockId);
                            ds.flushOutput();
                            ds.setFinished(true);
                            int tabArg = blockId & ~0xFFFFFF;
                            DataTable table = owner.getTable(tabArg);
                            table.setSortOrder(2);
                            table.setSortOrder(3);
                            owner.setPageSize(totalBytes);
                            owner.finish();
                            finished = true;
                            break;
                        }
                        handleData();
                        break;
                    case 20:
                        handleClose();
                        break;
                    case 19:
                        handleEnd();
                        break;
                    case 21:
                        handleDone();
                        finished = true;
                        break;
                    case 26:
                        handleError();
                        finished = true;
                        owner.reset();
                        break;
                    // An unknown code raises StreamException, which the second catch below reports
                    // as a BarcodeException.
                    default:
                        throw new StreamException("protocol error");
                }
            } while (!finished);
        } catch (IOException ex1) {
            owner.propagateListener(new StreamException(ex1));
            owner.reset();
        } catch (Throwable t) {
            BarcodeException.printStackTrace_Debug(t);
            owner.propagateListener(new BarcodeException(t));
            owner.reset();
        }
        // Leftover input after the stop code or an error is discarded until read returns zero or
        // less.
        if (!persistent) {
            try {
                byte[] scratch = new byte[1024];
                while (input.read(scratch, 0, 1024) > 0) {
                }
            } catch (Throwable t) {
                BarcodeException.printStackTrace_Debug(t);
            }
        }
        // Captured before closeStreams clears owner, so the callback still receives the cell.
        Protocol cell = owner;
        try {
            closeStreams();
        } catch (Throwable t) {
        }
        // The callback runs even after an error ended the loop; a BarcodeException it throws is
        // ignored.
        if (!persistent)
            if (callback != null)
                try {
                    callback.invoke(cell, mode);
                } catch (BarcodeException rx) {
                }
    }
}
