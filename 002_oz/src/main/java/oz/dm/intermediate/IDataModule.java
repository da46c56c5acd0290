package oz.dm.intermediate;

import java.io.IOException;

import oz.dm.hc.HCMetaSet;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

/**
 * The data a data module binds, as it travels: the data sets bind their rows into it, and it is
 * written to (or read from) the client stream or a scheduled data module file. In a real-time
 * bind the rows go straight to the client stream and are also kept in the real-time cache.
 * IDataModuleFactory.GetInstance(type) gives the implementation of a module type.
 */
public interface IDataModule {

    /** The stream a set's rows are written into; a hidden set's rows are kept out of the result. */
    public OZDataOutputStream GetOutputStream(boolean hidden, String setName) throws IOException;

    /** The stream of a real-time bind's rows. */
    public OZDataOutputStream GetRTOutputStream() throws IOException;

    /** The stream keeping the rows of a set that a shadow set reads. */
    public OZDataOutputStream GetShadowSourceStream(String setName) throws IOException;

    /** Adds bytes to the real-time cache (a copy of what a real-time bind sends). */
    public void WriteRTCache(byte[] b, int off, int len) throws IOException;

    public void WriteRTCacheByte(byte b) throws IOException;

    public void WriteRTCacheInt(int v) throws IOException;

    /** The table bound under that data set name, or null when none is yet. */
    public IDataSetGrp GetIDataSetGrp(String setName);

    /** Adds the table of a data set name, after the tables already there, and returns it. */
    public IDataSetGrp AddIDataSetGrp(String setName, boolean hidden, HCMetaSet meta);

    /** Writes the bound module. */
    public void Write(OZDataOutputStream out) throws IOException;

    /** Reads a module written by Write. */
    public void Read(OZDataInputStream in) throws IOException;

    /** Ends the module's writing. */
    public void Close() throws IOException;

    /** Removes what the module kept (buffers, temporary files). */
    public void CleanUp();
}
