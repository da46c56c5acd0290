package oz.viewer.data;

/** Data the viewer keeps between loads of a report. */
public class DataCache
{
}
