package oz.export.xlsx;

import oz.export.PartWriter;
import oz.export.stream.BaseStream;

/**
 * Base of the writers for the parts of an xlsx package.
 */
public class MakerEntry extends PartWriter {
    public MakerEntry(BaseStream stream) {
        super(stream);
    }
}
