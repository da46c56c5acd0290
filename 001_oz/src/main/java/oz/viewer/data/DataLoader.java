package oz.viewer.data;

/** Loads the data of the reports the viewer opens. */
public class DataLoader
{
}
