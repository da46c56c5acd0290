/*
 * Builds EvalResult items for MediaSet from raw text or a parsed JSON node. Location and user
 * fields come from the owning set's ViewSettings, and generated names come from
 * MediaSet.uniqueName. MediaSet.addText routes parsed objects to fromParsed and falls back to
 * fromText. fromParsed hands nameless entries to copy so they receive a generated name.
 */
package app.media.meta;

import app.core.OZ;
import oz.util.form.FormNode;

public class ItemFactory {
    public MediaSet owner;

    public ItemFactory(MediaSet owner) {
        this.owner = owner;
    }

    /**
     * Always returns a new item. When load cannot decode src as a data URI, the size falls back to
     * the character count of src, so a 40-character URL gets size 40.
     */
    public EvalResult fromText(String src) {
        MutableInfo item = new MutableInfo();
        long currentTime = MediaSet.currentTime();
        ViewSettings settings = this.owner.getSettings();

        item.setSource(src);
        item.setLatitude(settings.scrollX);
        item.setLongitude(settings.scrollY);
        item.setUserId(settings.ownerId);
        // ownerId is stored as user id and ownerName as user name.
        item.setUserName(settings.ownerName);
        item.setTime(currentTime);
        if (!item.load()) {
            item.setSize(src.length());
        }

        // Naming must come after load, because setNameWithType appends the file type that load
        // sets. Passing type -1 makes uniqueName produce Unknown_N base names.
        item.setNameWithType(owner.uniqueName(settings, -1, currentTime));

        return item;
    }

    public EvalResult fromParsed(FormNode fromNode) {
        ParsedInfo item;

        if (fromNode != null && fromNode.kind() == 1) {
            item = new ParsedInfo(fromNode);
            if (item.hasSource()) {
                if (OZ.isNullOrEmpty(item.getFileName())) {
                    return this.copy(item);
                }
                return item;
            }
            item = null;
        }

        return null;
    }

    public EvalResult copy(EvalResult ref) {
        MutableInfo item = null;
        long currentTime;
        String fileName = null;

        if (ref != null) {
            item = new MutableInfo();

            item.setSource(ref.getSource());
            currentTime = MediaSet.currentTime();
            item.setFileType(ref.getFileType());

            fileName = ref.getFileName();
            // The name is kept when ref has one; otherwise one is generated after setFileType, so
            // the extension is appended.
            if (!OZ.isNullOrEmptyText(fileName)) {
                item.setFileName(fileName);
            } else {
                item.setNameWithType(owner.uniqueName(owner.getSettings(), -1, currentTime));
            }

            item.setLatitude(ref.getLatitude());
            item.setLongitude(ref.getLongitude());
            item.setUserId(ref.getUserId());
            item.setUserName(ref.getUserName());
            item.setTime(currentTime);
            item.setSize(ref.getFileSize());
        }

        return item;
    }
}
