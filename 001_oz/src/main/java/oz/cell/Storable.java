/*
 * Row store contract: size, journal access, stream writing and reset, as Section implements it.
 */
package oz.cell;

import common.io.CJDataOutputStream;

import java.io.IOException;

public interface Storable {
    int size();

    ValueBuffers getJournal();

    void write(CJDataOutputStream p0) throws IOException;

    void reset();
}
