package app.ozd;

import app.archive.zip.OzdReader;
import app.core.OZByteArray;
import oz.cache.shared.OzpArchive;

/**
 * Opens saved .ozd/.ozp bytes with the steps OZReportAPI.GetOZDObject takes behind its licence
 * check: the reader picked by the code mark, the password asked when the archive's tag says one
 * was set, then the archive loaded. Null when the password does not open it.
 */
public final class OzdFiles {

    public static ArchiveFormat open(byte[] bytes, String password) throws Exception {
        OZByteArray data = new OZByteArray();
        data.writeBytes(bytes, 0, bytes.length);
        data.setPosition(0);
        ArchiveFormat probe = new OzdReader("");
        probe.read(data);
        ArchiveFormat format = probe.getFormat();
        OzpArchive archive = new OzpArchive();
        format.setArchive(archive);
        data.setPosition(0);
        if (archive.checkPassword(data) && !format.unlock(password, data))
            return null;
        data.setPosition(0);
        format.load(data);
        return format;
    }
}
