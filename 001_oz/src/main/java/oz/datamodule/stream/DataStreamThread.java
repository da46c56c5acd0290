/*
 * Base for threads that read a data module stream. A subclass's setup stores the input, module and
 * cell, and run, started as a Thread, consumes the input. dispose drops these references only
 * once, guarded by the disposed flag, and is also reached through finalize.
 */
package oz.datamodule.stream;

import common.io.CJDataInputStream;
import common.io.StreamException;

import java.io.IOException;

import app.core.Disposable;
import oz.cell.Protocol;
import oz.datamodule.model.DataModule;

public abstract class DataStreamThread extends Thread implements Disposable {

    protected boolean disposed = false;

    protected DataModule module = null;

    protected Protocol owner;

    protected CJDataInputStream input = null;

    protected boolean ownsInput = false;

    protected Callback callback = null;

    protected int mode;

    protected Object attachment;

    /**
     * Read by ProtocolReader: it changes how code 18 is handled and skips the final drain and
     * callback.
     */
    public boolean persistent = false;

    public void dispose() {
        if (!disposed) {
            owner = null;
            attachment = null;
            input = null;
            module = null;
            callback = null;
            disposed = true;
        }
    }

    protected void finalize() throws Throwable {
        dispose();
        super.finalize();
    }

    public DataStreamThread(int aType, int aMode) {
        mode = aMode;
    }

    /**
     * Keeps reading until len bytes arrive or the stream ends, so a count below len means end of
     * input; an IOException is rethrown as StreamException.
     */
    protected int readFully(byte[] buff, int len) {
        int count = 0;
        try {
            for (int n = 0; count < len; count += n) {
                n = input.read(buff, count, len - count);
                if (n < 0) {
                    break;
                }
            }
        } catch (IOException e) {
            throw new StreamException(e);
        }
        return count;
    }

    public void setCallback(Callback newCB) {
        callback = newCB;
    }

    public abstract void setup(Object[] params, CJDataInputStream in, DataModule dmod, Protocol cell);

    public abstract void run();

    public void setAttachment(Object obj) {
        attachment = obj;
    }
}
