package oz.viewer.core;

import app.core.StringMap;

/** Zip groups of the running export, by archive path. */
public class ZipCollector
{
    public final StringMap groups = new StringMap();
}
