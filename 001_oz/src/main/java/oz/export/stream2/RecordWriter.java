package oz.export.stream2;

import oz.export.stream.BaseStream;

/**
 * A record of the HWP binary document format that can write itself to a stream.
 */
public abstract class RecordWriter {

    public abstract void write(BaseStream stream);
}
