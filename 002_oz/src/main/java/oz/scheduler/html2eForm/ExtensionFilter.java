/*
 * Accepts every subdirectory, plus files whose lower-cased name ends with the extension. An
 * extension containing upper-case letters therefore never matches a file.
 */
package oz.scheduler.html2eForm;

import java.io.File;
import java.io.FilenameFilter;

public class ExtensionFilter implements FilenameFilter
{

    private final String extension;

    public ExtensionFilter(String extension)
    {
        super();
        this.extension = extension;
    }

    public boolean accept(File dir, String name)
    {
        if (new File(dir, name).isDirectory())
            return true;
        return (dir.exists() && name.toLowerCase().endsWith(extension));
    }

}
