package app.client.shape;

import app.core.StringMap;
import oz.api.OZReportAPI;
import oz.client.DefaultImageService;
import oz.client.ImageService;
import oz.client.ImageTask;
import oz.client.cache2.RepositoryAgent;

public class ImageCache {
	private final RepositoryAgent context;
	private final StringMap cache;
	private final String fileUrlPrefix;
	private final int channel;
    private ImageService loader;
	/** Images kept in memory by the data sets (key "reportId_n"); imageCount numbers the next one. */
	public final StringMap images = new StringMap();
	public int imageCount;

	//------------------------------------------------------------
	// Constructors

	public ImageCache(RepositoryAgent context, String basePath, int channel) {
		this.channel = channel;
		this.context = context;
		this.fileUrlPrefix = "file://"+basePath+"/";

		this.cache = new StringMap();
        this.loader = DefaultImageService.getInstance();
	}

    public ImageService getLoader() {
        return loader;
    }

    /** Sets the loader to use; null restores the default one */
    public void setLoader(ImageService loader) {
        if(loader != null){
            this.loader = loader;
        } else  {
            this.loader = DefaultImageService.getInstance();
        }
    }

	//------------------------------------------------------------

    private int resolveDepth(int dpi) {
        if (dpi < 0) dpi = -1;
        else if (dpi == 0) { // get default
            dpi = loader.getDefaultSize();
            if (dpi == 0) dpi = -1;
        }
        return dpi;
    }

    /**
	 * Loads a cache-reference or returns a reference to an already loaded cache-reference
	 */
	public ImageTask loadImage(String src, boolean async, int dpi, int defaultZoom) {
        // The cache is split per resolved zoom: negative becomes -1, and 0 takes the loader's
        // default size, or -1 if that is also 0.
        int cacheKey = resolveDepth(defaultZoom);
		StringMap dpiCache = (StringMap) cache.get(cacheKey);
		if (dpiCache == null){
			cache.put(cacheKey, dpiCache = new StringMap());
		}

		ImageTask result;
		if (!dpiCache.containsKey(src)) {
			boolean isData = false, isFile = false;
			if (!(isData = src.startsWith("data:", 5))){
				isFile = src.indexOf(fileUrlPrefix) == 0;
			}
			// Loads asynchronously only outside API mode and when async is requested; the flag
			// after it is true for every non-file source.
			dpiCache.put(src, result = loader.createWriterWithOptions(context, channel, src, dpi, !OZReportAPI.isAPI() && async, !isFile, defaultZoom));
		}else{
			result = (ImageTask) dpiCache.get(src);
			// A cached task is shared, so its dpi is overwritten by every caller that fetches it.
			result.setDpi(dpi);
		}

		return result;
	}

	/** Keeps an image in the cache, loading it again when it was evicted, so later draws reuse it. */
	public void retain(String src, int defaultZoom) {
		StringMap dpiCache = (StringMap) cache.get(resolveDepth(defaultZoom));
		if (dpiCache == null || !dpiCache.containsKey(src))
			loadImage(src, false, 0, defaultZoom);
	}

	// Evicts an image from the cache. Does nothing if the image is not in the cache.
	public void evict(String src, int defaultZoom) {
        // Eviction must resolve the zoom the same way loadImage does, or it looks in the wrong
        // bucket.
        int dpi = resolveDepth(defaultZoom);

		StringMap dpiCache = (StringMap) cache.get(dpi);
		if (dpiCache == null || !dpiCache.containsKey(src)) return;

		dpiCache.remove(src);
		ImageTask image = (ImageTask) dpiCache.get(src);
		image = null;
	}
}
