/*
 * Chooses a writer class from the four code bytes of an ArchiveConfig.
 */
package app.ozd;

import app.archive.zip.ArchiveWriter;
import app.archive.zip.ReportWriter;
import app.archive.zip.Sha1ArchiveWriter;
import app.archive.zip.SingleEntryZipWriter;
import app.archive.zip.ZipArchiveWriter;

public class ReportFactory {
    /**
     * 설정의 코드에 맞는 writer를 만든다. 맞는 코드가 없으면 null을 돌려준다.
     */
    public static ReportFile create(ArchiveConfig config, String path, String fileName, boolean autoSave) {
        ReportFile writer = null;
        // The codes are joined into one key, so formatType 3, zipType 1, compressType 1 and
        // structureType 1 give "O3Z1Z1S1", which selects ReportWriter; a key matching none of the
        // five cases leaves writer null.
        String codeMark = "O"+config.formatType+"Z";
        codeMark += config.zipType + "Z" + config.compressType + "S" + config.structureType;
        if (codeMark.equals("O1Z1Z1S1")) {
            writer = new SingleEntryZipWriter(path, fileName, autoSave);
        } else if (codeMark.equals("O1Z1Z1S2")) {
            writer = new ZipArchiveWriter(path, fileName, autoSave);
        } else if (codeMark.equals("O1Z1Z1S3")) {
            writer = new Sha1ArchiveWriter(path, fileName, autoSave);
        } else if (codeMark.equals("O2Z1Z2S2")) {
            writer = new ArchiveWriter(path, fileName, autoSave);
        } else if (codeMark.equals("O3Z1Z1S1")) {
            writer = new ReportWriter(path, fileName, autoSave);
        }
        return writer;
    }
}
