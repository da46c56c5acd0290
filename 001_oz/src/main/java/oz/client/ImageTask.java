/*
 * Loads one image for drawing, either from a supplied BufferedImage or by fetching bytes from a
 * RepositoryAgent for the URL and decoding them through ImageService. The int state drives the
 * loading: 0 means not loaded, 1 loaded and -1 failed. loadImage reads it to decide whether to
 * return the cached image, retry, wait, start a WorkerThread or call download inline. getWidth and
 * getHeight trigger a load first and report -1 when none succeeded, and save pushes a re-encoded
 * image back into the repository's cache under the same URL.
 */
package oz.client;

import java.awt.image.BufferedImage;

import app.core.OZ;
import app.core.OZByteArray;
import oz.client.cache2.RepositoryAgent;

public class ImageTask {
    /**
     * Read and written through the synchronized getState and setState, so a caller polling in
     * loadImage sees a change made by a loader thread.
     */
    private int state = 0;
    private ScaledImage image;
    private boolean async;
    private int dpi;
    private String error = "";
    private String url;
    private int index;

    private ImageService decoder;
    private RepositoryAgent source;
    private boolean useCache;

    private Refreshable listener = null;

    private int flags;

    /**
     * Wraps an image that is already decoded; the task starts in state 1 with no source, so
     * loadImage returns the image without downloading.
     */
    public ImageTask(ImageService decoder, BufferedImage image, int dpi) {
        this.dpi = dpi;
        this.image = new ScaledImage(image, 0, dpi, "");
        state = 1;
        this.decoder = decoder;
        flags = 0;
    }

    public BufferedImage getImage() {
        if (state == 1 && image != null)
            return image.getImage();
        return null;
    }

    /** The image as decoded, before any scaling; null until loaded. */
    public BufferedImage getOriginal() {
        return getImage();
    }

    /**
     * The task starts in state 0; setUrl must be called before any load, because download trims
     * the URL without a null check.
     */
    public ImageTask(ImageService decoder, RepositoryAgent source, int index, boolean async, int dpi, boolean useCache,
        int flags) {
        this.source = source;
        this.async = async;
        this.dpi = dpi;
        this.useCache = useCache;
        this.index = index;
        this.decoder = decoder;
        this.flags = flags;
    }

    private synchronized void setState(int new_state) {
        this.state = new_state;
    }

    public String getError() {
        return error;
    }

    private synchronized int getState() {
        return state;
    }

    final Refreshable getListener() {
        return listener;
    }

    private void setListener(Refreshable listener) {
        this.listener = listener;
    }

    private boolean isAsync() {
        return async;
    }

    private void setAsync(boolean async) {
        this.async = async;
    }

    /**
     * Checks the listener being offered, whereas isAsyncWithListener checks the one already
     * stored.
     */
    private boolean canLoadAsync(Refreshable listener) {
        if (listener != null && isAsync()) {
            return true;
        }
        return false;
    }

    private boolean isAsyncWithListener() {
        return getListener() != null && isAsync();
    }

    /**
     * Fetches the bytes, trying the fetch a second time if the first throws, then decodes them
     * with mode 1 and the task's dpi and flags and stores the result in image. Every reported
     * failure sets state to -1, records the message in error, sends it through OZ.SEND_ERROR and
     * returns null; the exception from the first fetch attempt is dropped without a report.
     */
    final ScaledImage download() {
        byte[] data = null;
        ScaledImage scaled_image = null;
        String trimmed_url = url.trim();
        String shortened_url = "";
        String suffix = "";
        try {
            data = source.getItemBytesWithFlags(trimmed_url, false, false, useCache);
        } catch (Throwable e) {
            try {
                data = source.getItemBytesWithFlags(trimmed_url, false, false, useCache);
            } catch (Throwable e2) {
                setState(-1);
                // URLs longer than 1024 characters are cut to their first 1024 plus "..." so the
                // message stays bounded.
                if (trimmed_url.length() > 1024)
                    shortened_url = trimmed_url.substring(0, 1024) + "...";
                else
                    shortened_url = trimmed_url;
                String error_msg = "image download error [" + shortened_url + "] : " + e2.getMessage();
                OZ.SEND_ERROR(error_msg);
                error = error_msg;
                return null;
            }
        }

        try {
            image = decoder.decodeImage(data, 1, dpi, flags);
            // A decoder result that holds no BufferedImage is reported as an unsupported format.
            if (image.getImage() == null) {
                setState(-1);
                if (trimmed_url.length() > 1024)
                    shortened_url = trimmed_url.substring(0, 1024) + "...";
                else
                    shortened_url = trimmed_url;
                String error_msg = "image load error [" + shortened_url + "] : " + "unsupported format";
                OZ.SEND_ERROR(error_msg);
                error = error_msg;
                return null;
            }
        } catch (Exception e) {
            setState(-1);
            if (trimmed_url.length() > 1024)
                shortened_url = trimmed_url.substring(0, 1024) + "...";
            else
                shortened_url = trimmed_url;
            String error_msg = "image download error [" + shortened_url + "] : " + e.getMessage();
            OZ.SEND_ERROR(error_msg);
            error = error_msg;
            return null;
        }

        setState(1);
        return image;
    }

    /**
     * Writes back only when there is an image, a source and a non-blank URL, and the image reports
     * itself scaled. An image with its orientation applied is encoded as it is; otherwise the
     * original bytes are fetched again, decoded with mode 3 and encoded. Any failure on that path
     * leaves data null, and nothing is written.
     */
    public void save() {
        String trimmed_url = url == null ? "" : url.trim();
        if (image != null && source != null && !trimmed_url.isEmpty() && image.isScaled()) {
            byte[] data = null;
            if (image.isOrientationApplied()) {
                data = decoder.toBytes(image);
            } else {

                try {
                    byte[] internalData = source.getItemBytesWithFlags(trimmed_url, false, false, useCache);
                    if (internalData != null) {
                        ScaledImage copiedImage = decoder.decodeImage(internalData, 3, dpi,
                            flags);
                        data = decoder.toBytes(copiedImage);
                    }

                } catch (Throwable e) {
                    data = null;
                }
            }
            if (data == null)
                return;
            source.updateCachedItem(trimmed_url, new OZByteArray(data, true));
        }
    }

    public int getDefaultWidth() {
        return getWidth(null);
    }

    public int getWidth(Refreshable listener) {
        loadImage(listener);
        if (getState() == 1 && image != null) {
            // Converts by dpi/96: a width of 200 at dpi 144 gives 300, rounded to a whole number
            // before the int cast.
            return (int) OZ.roundToLong(image.getWidth() * dpi / 96.0);
        }
        return -1;
    }

    public int getDefaultHeight() {
        return getHeight(null);
    }

    public int getHeight(Refreshable listener) {
        loadImage(listener);
        if (getState() == 1 && image != null)
            return (int) OZ.roundToLong(image.getHeight() * dpi / 96.0);
        return -1;
    }

    public ScaledImage getImageData() {
        return loadImage(null);
    }

    /**
     * In state 1 the image is returned. In state -1 null is returned, unless a stored listener and
     * the async flag allow one synchronous retry; async is cleared first, so later calls do not
     * retry again. In state 0 the first caller stores its listener and either starts a
     * WorkerThread, when the listener is non-null and async is set, or downloads inline.
     */
    public ScaledImage loadImage(Refreshable listener) {
        if (getState() == 1) {
            return image;
        } else if (getState() == -1) {
            if (isAsyncWithListener()) {
                setAsync(false);
                image = download();
                if (getState() == 1)
                    return image;
            }
            return null;
        }

        if (listener == null && getListener() != null) {
            // another caller already started an asynchronous load; wait for it to finish
            while (getState() == 0) {
                try {
                    // Polls every 50 ms; the loop ends only when state leaves 0.
                    Thread.sleep(50);
                } catch (InterruptedException ex) {
                }
            }
            if (getState() == 1)
                return image;
            else if (getState() == -1) {
                if (isAsyncWithListener()) {
                    setAsync(false);
                    image = download();
                    if (getState() == 1)
                        return image;
                }
                return null;
            }
        } else if (getListener() != null) {
            return null;
        }

        setListener(listener);
        // After the thread starts, state may still be 0, in which case the checks below return
        // null.
        if (this.canLoadAsync(listener))
            new WorkerThread(this).start();
        else
            image = download();

        if (getState() == 1)
            return image;

        return null;
    }

    public void setDpi(int dpi) {
        this.dpi = dpi;
    }

    public int getDpi() {
        return dpi;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Delegates to the decoder with this task's dpi and flags; the task's own image is not
     * replaced.
     */
    public ScaledImage scale(ScaledImage scaledImage, int scaleMode) {
        return decoder.prepareImage(scaledImage, scaleMode, dpi, flags);
    }
}
