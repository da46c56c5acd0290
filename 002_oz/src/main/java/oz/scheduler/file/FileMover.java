package oz.scheduler.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import oz.scheduler.LocalFileManager;

/**
 * Moves a file or folder to another place under the scheduler home; both paths are relative to
 * the home (see LocalFileManager.resolveHomePath). Missing parent folders of the target are made.
 */
public class FileMover {

    private FileMover() {
    }

    public static void move(String oldFilePath, String newFilePath) throws IOException {
        File source = new File(LocalFileManager.resolveHomePath(oldFilePath));
        File target = new File(LocalFileManager.resolveHomePath(newFilePath));
        if (!source.exists()) {
            throw new IOException("File Not Found : " + oldFilePath);
        }
        if (target.exists()) {
            throw new IOException("File already exists : " + newFilePath);
        }
        File parent = target.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("Failed to create the directory : " + parent.getPath());
        }
        // A rename fails across file systems; Files.move then copies and deletes instead.
        if (!source.renameTo(target)) {
            Files.move(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
