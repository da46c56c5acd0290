/*
 * Completion hook a stream reader calls with its cell and mode.
 */
package oz.datamodule.stream;

import oz.cell.Protocol;

public abstract class Callback {

    public abstract boolean invoke(Protocol cell, int mode);
}
