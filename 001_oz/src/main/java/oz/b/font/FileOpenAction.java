/*
 * Opens a file read-only for a privileged action, giving a RandomAccessFile, or null when the file
 * cannot be opened.
 */
package oz.b.font;

import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.security.PrivilegedAction;

final class FileOpenAction implements PrivilegedAction {
    final String path;

    FileOpenAction(final String path) {
        this.path = path;
    }

    @Override
    public Object run() {
        try {
            return new RandomAccessFile(path, "r");
        } catch (FileNotFoundException ignore) {
            // the file cannot be opened
        }

        // That null reaches detectPostScriptType, whose catch then reports -1.
        return null;
    }
}
