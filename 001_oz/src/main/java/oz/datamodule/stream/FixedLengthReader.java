/*
 * Thread that reads a fixed number of bytes, the module's block size captured at setup, and passes
 * them to the module in chunks of at most 4096. setup must run before run. Once reading stops,
 * whether by count or by error, run releases the input and module, marks the cell read-only, then
 * invokes the callback with the cell and mode.
 */
package oz.datamodule.stream;

import common.io.CJDataInputStream;
import common.io.StreamException;

import app.core.BarcodeException;
import oz.cell.Protocol;
import oz.datamodule.model.DataModule;

public class FixedLengthReader extends DataStreamThread {

    private int remaining = 0;

    public FixedLengthReader(int aType, int aMode) {
        super(aType, aMode);
    }

    public void setup(Object[] args, CJDataInputStream in, DataModule dmod, Protocol cell) {
        input = in;
        module = dmod;
        owner = cell;
        remaining = module.getBlockSize();
        ownsInput = true;
    }

    /**
     * The module is closed only while the input is still set. Any close failure is rethrown as
     * BarcodeException and skips the rest of release.
     */
    public void release() {
        if (input != null) {
            try {
                input.close();
            } catch (Throwable t) {
                throw new BarcodeException(t);
            }
            if (ownsInput) {
                input = null;
            }
            if (module != null) {
                try {
                    module.close();
                } catch (Throwable t) {
                    throw new BarcodeException(t);
                }
                module = null;
            }
        }
        if (owner != null) {
            owner.setReadOnly(true);
        }
    }

    public void run() {
        Protocol cell = null;
        try {
            module.startRead(input, 1);
            int totalBytes = 0;
            int bytesLeft = remaining;
            byte[] buffer = new byte[4096];
            // bytesLeft is recomputed from the running total, so short reads simply loop again;
            // 10000 bytes with full reads arrive as 4096, 4096 and 1808.
            while (bytesLeft > 0) {
                int bytesRead;
                if (bytesLeft >= 4096) {
                    bytesRead = input.read(buffer, 0, 4096);
                }
                else {
                    bytesRead = input.read(buffer, 0, bytesLeft);
                }
                if (bytesRead < 0) {
                    throw new StreamException("read error\n");
                }
                totalBytes += bytesRead;
                bytesLeft = remaining - totalBytes;
                module.onData(buffer, bytesRead);
            }
        } catch (StreamException ex1) {
            owner.propagateListener(ex1);
            owner.reset();
        } catch (Throwable t) {
            owner.reset();
        }
        cell = owner;
        try {
            release();
        } catch (Throwable t) {
            throw new BarcodeException(t);
        }
        if (callback != null) {
            try {
                callback.invoke(cell, mode);
            } catch (Throwable t) {
                throw new BarcodeException(t);
            }
        }
    }
}
