package oz.datamodule.model;

import oz.cell.TempFileNamer;
import oz.datamodule.io.StreamFile;

/**
 * A data module whose row data goes to a temporary file, which a file store then reads.
 */
public class Reader extends DataModule {
	private final TempFileNamer file = new TempFileNamer();

	public Reader(int type) {
		super(type);
		file.createFile();
		bindOutput(new StreamFile(file.getCurrentFile()));
	}

	public String getFilePath() {
		return file.getCurrentFile();
	}
}
