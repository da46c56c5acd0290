package oz.viewer.core;

import app.core.ObjectList;

/** One zip archive of an export: its password and the exported files with their folder inside the archive. */
public class ZipGroup
{
    private final String password;
    private final ObjectList sources = new ObjectList( String.class );
    private final ObjectList folders = new ObjectList( String.class );

    public ZipGroup( String password )
    {
        this.password = password;
    }

    public String getPassword()
    {
        return password;
    }

    public ObjectList getSources()
    {
        return sources;
    }

    public ObjectList getFolders()
    {
        return folders;
    }
}
