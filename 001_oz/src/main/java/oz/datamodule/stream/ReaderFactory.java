/*
 * Picks a reader by cell type: 4 gives ProtocolReader, 2 gives FixedLengthReader, and any other
 * type gives null, which callers must check.
 */
package oz.datamodule.stream;

public class ReaderFactory {

    public static DataStreamThread create(int cellType, int dmMode, int oozMode) {
        Object obj = null;
        switch (cellType) {
            case 4:
                obj = new ProtocolReader(dmMode, oozMode);
                break;
            case 2:
                obj = new FixedLengthReader(dmMode, oozMode);
                break;
            case 1:
            case 3:
            default:
                obj = null;
        }
        return (DataStreamThread) obj;
    }
}
