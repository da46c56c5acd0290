package common.io.file;

import common.io.cache.RepositoryCache;

/** A local cache entry of a repository item, as sent with partial requests (size and time). */
public class MakerEntry extends RepositoryCache {
}
