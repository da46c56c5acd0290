package oz.dm.meta;

/**
 * A data set that belongs to a multi data set group (a host set and its sub sets read from one
 * result). The group orders its sets by index; the lowest index is the host.
 */
public interface IMultiDataSet {

    public int getIndex();
}
