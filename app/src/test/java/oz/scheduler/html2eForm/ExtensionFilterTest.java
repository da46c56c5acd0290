package oz.scheduler.html2eForm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExtensionFilterTest {

	@TempDir
	Path dir;

	/** A listing keeps the files with the extension and the folders, and leaves out other files. */
	@Test
	void onlyFilesWithTheExtensionAndFoldersAreListed() throws Exception {
		Files.createFile(dir.resolve("ozr.js"));
		Files.createFile(dir.resolve("readme.txt"));
		Files.createDirectory(dir.resolve("forms"));
		String[] names = dir.toFile().list(new ExtensionFilter(".js"));
		Arrays.sort(names);
		assertEquals(List.of("forms", "ozr.js"), Arrays.asList(names));
	}
}
