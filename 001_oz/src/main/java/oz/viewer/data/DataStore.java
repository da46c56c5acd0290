package oz.viewer.data;

/** Where the viewer stores the data of its reports. */
public class DataStore
{
}
