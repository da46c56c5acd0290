package oz.framework.cache;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import oz.framework.log.OZLogManager;
import oz.server.PathProperties;
import oz.util.SortProperties;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * The server-bind export cache (cachemngr.properties): when Active=true, the result of a
 * server-side export is kept for the same export parameters, at most MaxCount results for
 * ExpireSeconds each, and the repository requests of an export record the items it read.
 * Without the file, or with Active=false, nothing is cached.
 */
public class CacheFrameworkManager {

	protected static OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".cache");

	private static CacheFrameworkManager instance;

	private boolean use = false;
	private ServerBindCache cache;

	public static synchronized CacheFrameworkManager getInstance() {
		if (instance == null) {
			instance = new CacheFrameworkManager(PathProperties.getInstance().getCacheConfigureFileName());
		}
		return instance;
	}

	private CacheFrameworkManager(String configFile) {
		SortProperties props = new SortProperties();
		File f = configFile == null ? null : new File(configFile);
		if (f != null && f.isFile()) {
			FileInputStream in = null;
			try {
				in = new FileInputStream(f);
				props.load(in);
			} catch (IOException e) {
				cat.error("Can't read cache configuration " + configFile + " : " + e.getMessage());
			} finally {
				if (in != null) try { in.close(); } catch (IOException e) { }
			}
		}
		use = "true".equalsIgnoreCase(props.getProperty("Active", "false").trim());
		int maxCount = toInt(props.getProperty("MaxCount"), 100);
		int expireSeconds = toInt(props.getProperty("ExpireSeconds"), 600);
		cache = new ServerBindCache(maxCount, expireSeconds * 1000L);
		cat.info("Server bind cache " + (use ? "active (MaxCount=" + maxCount + ", ExpireSeconds=" + expireSeconds + ")" : "inactive"));
	}

	private static int toInt(String s, int def) {
		try {
			return s == null ? def : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** Whether export results are cached. */
	public boolean isUse() {
		return use;
	}

	/** Whether repository requests record the items an export reads (same switch). */
	public boolean isUseCache() {
		return use;
	}

	public ServerBindCache getCache() {
		return cache;
	}

	public synchronized void release() {
		cache.clear();
		synchronized (CacheFrameworkManager.class) {
			if (instance == this) instance = null;
		}
	}
}
