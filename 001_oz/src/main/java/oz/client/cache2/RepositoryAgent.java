/*
 * Resolves item addresses into byte arrays or input streams for the rest of the program, trying
 * sources in a fixed order. The order is session overrides, inline base64 data URLs, address-keyed
 * memory and resource caches, the per-agent fileCache of ByteRecord entries, a registered archive
 * connector, and finally a source-specific fetch from a server API, a local root, a web server,
 * HTTP or a plain file. All configuration lives in the settings list: addSettings merges keys and
 * reloadSettings recomputes the source type, server coordinates, roots and cache flags from them.
 * parseUrl and resolveSource turn an address into a ResourcePath plus an integer source code, and
 * that code picks the fetch branch. Server fetches can go through an on-disk RepositoryCache keyed
 * by an encoded request string. saveCacheConfig, loadArchive, writeCache and readCache move cached
 * records in and out of archives and data streams.
 */
package oz.client.cache2;

import app.core.BarcodeException;
import app.archive.codec.OzParser;
import app.archive.codec.OzWriter;
import app.util.path.PathUtil;
import app.system.DesktopUtil;
import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;
import common.io.cache.RepositoryCache;
import common.io.codec.Gzip;
import common.io.resource.ResourceHandle;
import common.io.vfs.VirtualFile;
import common.io.vfs.VirtualFileInputStream;
import common.sources.PageLoader;
import common.sources.SourceFactory;
import app.core.BooleanArray;
import app.core.StringMap;
import app.core.IntList;
import app.core.IntRef;
import app.core.LongList;
import app.core.OZ;
import app.core.OZByteArray;
import app.core.ObjectList;
import app.core.StringRef;
import app.core.PlatformStub;
import app.core.SessionState;
import oz.api.OZReportAPI;
import oz.cframework.cp.LoginInfo;
import oz.cframework.cp.client.OZDataInfo;
import oz.cframework.cp.client.OZFrameWorkAPI;
import oz.cframework.cp.io.Environment;
import oz.cframework.cp.message.OZCPResponseAbstract;
import oz.cframework.cp.message.repository.OZItemInfo;
import game.client.util.CJOZAttributeList;
import oz.util.Base64Encoder2;
import oz.util.ResourceLoader;
import oz.util.UrlCodec;
import oz.cache.shared.OzpArchive;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.JApplet;

public class RepositoryAgent {
	/**
	 * Byte arrays keyed by the address part of "#addr;size" requests. loadItemRequest and
	 * loadItemStreamFull read it only while holding its own monitor and cast each value to byte[].
	 */
	public final Hashtable memoryCache = new Hashtable();
	/**
	 * Byte arrays keyed by resource id. They are consulted only when
	 * SessionState.current().resourceMode is 0; otherwise ids are read from the virtual file
	 * system under resourcePath.
	 */
	public final Hashtable resourceCache = new Hashtable();
	/**
	 * Maps an address, with "_obj_stream" appended for stream entries, to a ByteRecord. While this
	 * is null, loadCachedItem always misses and storeCachedItem stores nothing. It is created when
	 * the memory bit of cacheFlags is set, and readCache or saveCacheConfig can also create it.
	 */
	private StringMap fileCache;
	/**
	 * Archives registered by loadArchive, keyed by the file name they were loaded under.
	 * getConnector looks them up by that same name, so ozpFilePath must match the registration
	 * key.
	 */
	private StringMap connectors = new StringMap();

	/**
	 * Read from settings in reloadSettings. When true, fetchItemStream and checkLogin query USL
	 * parameters from the server before logging in.
	 */
	private boolean uslCheck;
	/**
	 * Set by every parseUrl call to whether the address had to be decrypted, and overwritten by
	 * getDataInfosWithFlags. fetchItem and fetchItemBatch decrypt the source path and item name
	 * while it is true, so its value reflects the most recent parse.
	 */
	private boolean encryptedPath;

	/**
	 * Created lazily by getUslParams and filled by reloadSettings and the server's USL replies.
	 * reset discards it.
	 */
	private CJOZAttributeList uslParams;
	/**
	 * Server parameters merged from each API session under the global login cache lock. Created
	 * lazily by getServerParams and discarded by reset.
	 */
	private CJOZAttributeList serverParams;

	/**
	 * Holds every "repository_agent.*" key. reloadSettings derives the agent's fields from it, and
	 * setLocalRoot writes the resolved local root back into it.
	 */
	private CJOZAttributeList settings = new CJOZAttributeList();
	/**
	 * Folder inside an archive that connector lookups search. setItemPath also turns the connector
	 * path on for a non-empty value and off for an empty one.
	 */
	private String itemPath = "";

	public String userName = "";
	public String password = "";
	public String ozpFilePath = "";
	public String ozServerHost = "";
	public int ozServerPort;
	public String ozServerServlet = "";

	private String localRootPath = "";
	private String webRootPath = "";
	/**
	 * Source code as produced by parseSourceType: 1 for FROM_OZSERVER, 2 for FROM_LOCAL and any
	 * unrecognised text, 4 for FROM_HTTP_DIRECT, 5 for FROM_FILE_DIRECT and 6 for FROM_WEBSERVER.
	 * loadItemStream treats 3 as an archive read through fetchArchiveStream.
	 */
	public int sourceType = 2;

	/**
	 * Records queued by cacheItemWithFlags, each naming the path the bytes can be reread from.
	 * flushCache reads them into fileCache but never removes them, so each flush rereads every
	 * queued source.
	 */
	private StringMap pendingEntries = new StringMap();
	private String encryptedPassword;
	private String namespace;
	public String baselineDateTime;
	public String resourcePath = "";
	public int agentLevel = 1;

	public static final ThreadLocal threadCache = new ThreadLocal();
	public static final ThreadLocal threadStreams = new ThreadLocal();

	/**
	 * Passed to every OZFrameWorkAPI instance by configureApi.
	 */
	private Object viewerHandle = null;
	/**
	 * When true, fetchItemStream and checkLogin collect client environment information before
	 * logging in.
	 */
	private boolean licenseCheck;

	// Additional host suffixes that mark a request as an e-form request.
	public static ObjectList formHosts = new ObjectList(String.class);

	/**
	 * Gates the archive-connector step in every load path. It is changed only through setItemPath
	 * or setConnectorEnabled.
	 */
	private boolean connectorEnabled;
	/**
	 * When true, "#" and "@" addresses skip the memory and thread caches and fall through to the
	 * normal resolution steps.
	 */
	private boolean offlineMode;

	/**
	 * Flag value 1 is the memory bit alone, so an agent built this way starts with an empty
	 * fileCache.
	 */
	public RepositoryAgent() {
		this(1);
	}

	/**
	 * Only the memory bit decides here whether fileCache exists; the file, crypt and disconnect
	 * bits are read later by the fetch methods. reloadSettings replaces these flags with the value
	 * parsed from settings.
	 */
	public RepositoryAgent(int cacheFlags) {
		this.cacheFlags = cacheFlags;
		this.fileCache = null;
		if (isMemoryCache()) {
			this.fileCache = new StringMap();
		}
		this.uslCheck = false;
		this.uslParams = null;
		this.serverParams = null;
		this.encryptedPath = false;
		viewerHandle = null;
		this.licenseCheck = false;
		this.connectorEnabled = false;
		this.offlineMode = false;
		this.accessId = "OZ_DEFAULT_ACCESS_ID";
	}

	/**
	 * Drops the fileCache map entirely instead of emptying it, so every cache lookup misses until
	 * reloadSettings or readCache creates a new map. USL and server parameter lists are cleared
	 * before being released.
	 */
	public void reset() {
		clearFileCache();

		if (this.uslParams != null) {
			this.uslParams.clear();
			this.uslParams = null;
		}
		if (this.serverParams != null) {
			this.serverParams.clear();
			this.serverParams = null;
		}
	}

	/**
	 * Sets the map to null rather than clearing it. Callers that still need caching must create a
	 * fresh StringMap afterwards, as saveCacheConfig and reloadSettings do.
	 */
	private void clearFileCache() {
		if (this.fileCache != null) {
			this.fileCache = null;
		}
	}

	/**
	 * Keys in attrs overwrite existing keys. The whole configuration, including cache flags and
	 * the fileCache map, is then recomputed, so a later call can switch caching on or off.
	 */
	public void addSettings(CJOZAttributeList attrs) {
		this.settings.putAll(attrs);
		reloadSettings();
	}

	public String getItemPath() {
		return this.itemPath;
	}

	/**
	 * An empty path disables connector lookups in every load method; a non-empty path enables
	 * them.
	 */
	public void setItemPath(String path) {
		this.itemPath = path;
		this.setConnectorEnabled(this.itemPath.length() != 0);
	}

	/**
	 * Reads the whole resource at url into memory through ResourceLoader.openFile and returns it
	 * in rstream as an OZByteArray. The URL is also queued for the file cache through cacheItem
	 * and copied into ext_url, so ext_url must not be null. Every failure, including an open
	 * failure, is rethrown as a BarcodeException, and the handle is closed in the finally block.
	 */
	public void fetchHttpItem(String url, String fsource, StringRef rstream,
			boolean nocache, StringRef ext_url, boolean bThrowUp) {
		if (rstream == null)
			throw new IllegalArgumentException();
		// Cleared first so that the caller sees null if an exception escapes.
		rstream.value = null;

		String curl = url;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		int state = 0;
		if (state == 0) {
			ResourceHandle script = null;
			try {
				try {
					script = ResourceLoader.openFile(curl, nocache);
				} catch (Throwable e) {
					throw new BarcodeException(e, "Could not open url \"" + curl + "\" : " + e.getMessage());
				}
				script.writeTo(baos);

				// Queues the URL itself as the reload source; flushCache later reopens it to
				// rebuild the cached bytes. cacheItem does nothing when the memory bit is set.
				cacheItem(curl, fsource, curl, false, bThrowUp);
				ext_url.value = curl;
				state = 1;
			} catch (Throwable ex) {
				throw new BarcodeException(ex);
			} finally {
				if (script != null)
					script.close();
			}
		}

		if (state == 1) {
			OZByteArray array = new OZByteArray(baos.toByteArray(), true);
			rstream.value = array;
			return;
		}

		throw new BarcodeException("Could not receive item from " + curl);
	}

	public void fetchFileItem(String url, String fsource, StringRef rstream,
			boolean nocache, StringRef ext_url, boolean bThrowUp) {
		if (rstream == null) {
			throw new IllegalArgumentException();
		}
		String curl = url.toLowerCase();
		int p_4 = curl.indexOf("file:///");
		if (p_4 != -1) {
			url = url.substring(p_4 + 8);
			curl = url.toLowerCase();
		}
		p_4 = curl.indexOf("file://");
		if (p_4 != -1) {
			url = url.substring(p_4 + 7);
			curl = url.toLowerCase();
		}
		p_4 = curl.indexOf("file:/");
		if (p_4 != -1) {
			url = url.substring(p_4 + 6);
			curl = url.toLowerCase();
		}
		// Discards the lower-cased copy so the path handed to the loader keeps its original case.
		curl = url;
		// Outside Windows a relative-looking path is made absolute by adding a leading slash.
		if ((!DesktopUtil.isWindows()) && (curl.length() > 0)
				&& (curl.charAt(0) != '/')) {
			curl = '/' + curl;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int state = 0;
		if (state == 0) {
			ResourceHandle script = null;
			try {
				try {
					script = ResourceLoader.loadFile(curl);
				} catch (Exception e) {
					throw new BarcodeException(e, "Could not open url \"" + curl + "\" : " + e.getMessage());
				}
				script.writeTo(baos);

				// Queues the normalised path as the reload source and reports it through ext_url,
				// which must therefore be non-null.
				cacheItem(curl, fsource, curl, false, bThrowUp);
				ext_url.value = curl;
				state = 1;
			} catch (Throwable ex) {
				throw new BarcodeException(ex);
			} finally {
				if (script != null)
					script.close();
			}
		}

		if (state == 1) {
			OZByteArray array = new OZByteArray(baos.toByteArray(), true);
			rstream.value = array;
			return;
		}

		throw new BarcodeException("Could not receive item from " + curl);
	}

	/**
	 * Looks the name up in fileCache and wraps the record's bytes in a new OZByteArray in data.
	 * When isStream is true the "_obj_stream" key is used, so stream and plain entries never
	 * collide. loadItems passes its isForce flag in that position, so forced loads look up the
	 * suffixed key. A miss sets data to null and returns false.
	 */
	public boolean loadCachedItem(String name, ResourcePath repository_url,
			boolean isStream, StringRef data) {
		if (this.fileCache == null) {
			return false;
		}

		if (isStream) {
			name = name + "_obj_stream";
		}
		if (this.fileCache.containsKey(name)) {
			ByteRecord record = (ByteRecord) this.fileCache.get(name);
			OZByteArray array = new OZByteArray(record.data.toArray(), true);
			data.value = array;

			return true;
		}

		data.value = null;
		return false;
	}

	/**
	 * Null or empty data is never cached, so a zero-length item is refetched on every request. The
	 * record remembers the connection type of the resolved path, and its version is the byte
	 * length.
	 */
	public void storeCachedItem(String name, ResourcePath repository_url,
			OZByteArray data, boolean isStream, boolean bThrowUp) {
		if ((this.fileCache == null) || (data == null) || (data.length() < 1)) {
			return;
		}

		if (isStream) {
			name = name + "_obj_stream";
		}

		OZByteArray tmp = new OZByteArray(data.toArray(), true);
		ByteRecord record = new ByteRecord(name, tmp, tmp.length(), bThrowUp,
				repository_url.connType);
		this.fileCache.put(name, record);
	}

	/**
	 * Replaces the bytes of an existing entry only. An unknown name or empty data leaves the cache
	 * unchanged, and the record's version becomes the new byte length.
	 */
	public void updateCachedItem(String name, OZByteArray data) {
		if ((data == null) || (data.isEmpty()))
			return;
		if ((this.fileCache == null) || (!this.fileCache.containsKey(name))) {
			return;
		}
		ByteRecord record = (ByteRecord) this.fileCache.get(name);
		record.data = data;
		record.version = data.length();
	}

	/**
	 * Splits at the last forward slash, putting the text before it in folder and the text after it
	 * in fname. For example "/forms/sub/a.ozr" gives folder "/forms/sub" and fname "a.ozr".
	 * Backslashes are not separators here, so callers convert them first.
	 */
	public static void splitPath(String path, StringRef fname, StringRef folder) {
		int slash_pos = path.lastIndexOf("/");
		int fn_len = path.length();

		folder.value = OZ.left(path, slash_pos);
		if (((String) folder.value).length() == 0) {
			folder.value = "";
		}
		fname.value = OZ.right(path, fn_len - slash_pos - 1);
	}

	/**
	 * Serves from fileCache unless nocache is set. On a miss it opens the item through
	 * loadItemStream, reads it to the end, closes the stream and stores the bytes under href. When
	 * no stream comes back, data keeps whatever loadCachedItem left there, which is null after a
	 * miss.
	 */
	public void loadItemBytes(StringRef href, ResourcePath repository_url, StringRef data,
			StringRef ext_url, boolean nocache, boolean bThrowUp) throws IOException {
		if (!nocache) {
			if (loadCachedItem((String) href.value, repository_url, false, data)) {
				return;
			}

		}

		CJDataInputStream stream = null;
		StringRef streamRef = new StringRef(null);
		loadItemStream(href, repository_url, streamRef, ext_url, false, true, true,
				bThrowUp);
		stream = (CJDataInputStream) streamRef.value;
		if (stream != null) {
			try {
				data.value = new OZByteArray(stream.readToEnd(), true);
			} catch (Throwable ex) {
				throw new BarcodeException(ex);
			} finally {
				try {
					stream.close();
					stream = null;
				} catch (Exception e) {
				}
			}
			storeCachedItem((String) href.value, repository_url,
					(OZByteArray) data.value, false, bThrowUp);
		}
	}

	/**
	 * Loads a list of items and fills item_out and szout index by index, leaving null and 0 for
	 * items that could not be loaded. Each address is joined with its base from ext_urllist and
	 * resolved, then looked up in fileCache and then in the connector archive. When the agent's
	 * source type is the server, every remaining item is queued and fetched in one batch at the
	 * end; otherwise each is opened on its own and errors are swallowed.
	 */
	public void loadItems(ObjectList url_list, ObjectList ext_urllist,
			ObjectList item_out, IntList szout, boolean isForce, boolean bThrowUp) {
		// extnull stays true for every source except the server (type 1). When it is false, misses
		// are queued for the batch request instead of being opened one at a time.
		boolean extnull = true;
		if (this.sourceType == 1) {
			extnull = false;
		}
		int count = url_list.size();
		if (count < 1) {
			return;
		}
		// Connection details for the batch request are copied from the agent once, up front.
		MakerEntry linfo = new MakerEntry();
		linfo.serverHost = this.ozServerHost;
		linfo.serverPort = this.ozServerPort;
		linfo.servletUrl = this.ozServerServlet;
		linfo.userName = this.userName;
		linfo.password = this.password;

		ObjectList cns = new ObjectList(String.class);
		ObjectList uln = new ObjectList(String.class);
		ObjectList ulp = new ObjectList(String.class);
		StringRef href = new StringRef("");

		// Every slot is cleared before any loading so that failed or skipped items read as null
		// with size 0.
		szout.resize(count);
		item_out.setSize(count);

		IntList order = new IntList();
		IntList tmpsize = new IntList();
		int i1;
		for (i1 = 0; i1 < count; ++i1) {
			item_out.set(i1, null);
			szout.set(i1, 0);
		}

		for (i1 = 0; i1 < count; ++i1) {
			// Address and base are joined before resolving. resolveSource may replace href.value
			// with a settings alias, and that rewritten address is the cache key used below.
			href.value = ResourcePath.joinPath((String) ext_urllist.get(i1),
					(String) url_list.get(i1));
			int itemtype = getItemType((String) url_list.get(i1));
			ResourcePath repository_url = new ResourcePath();
			// The source code returned here is only used to decide whether archive-typed items
			// should be redirected to the agent's server.
			int restype = resolveSource(href, repository_url);
			StringRef ca = new StringRef(null);
			// isForce is passed as the isStream flag, so forced loads use the "_obj_stream" cache
			// keys.
			if (loadCachedItem((String) href.value, repository_url, isForce, ca)) {
				item_out.set(i1, ca.value);
				szout.set(i1, ((OZByteArray) ca.value).length());
			} else {
				if (this.connectorEnabled) {
					OzpArchive connector = getConnector(this.ozpFilePath);
					StringRef pth = new StringRef(null);
					StringRef folder = new StringRef(null);
					StringRef fn = new StringRef(null);
					// A connector hit splits the archive path into folder and file name, reads the
					// entry, caches it and skips every other step for this item.
					if ((connector != null)
							&& (connector.openResource(getItemPath(),
									(String) href.value, repository_url, pth,
									isForce))) {
						splitPath((String) pth.value, fn, folder);
						OZByteArray out = new OZByteArray();
						connector.readEntry((String) folder.value,
								(String) fn.value, out);
						item_out.set(i1, out);
						storeCachedItem((String) href.value, repository_url,
								(OZByteArray) item_out.get(i1), isForce,
								bThrowUp);
						szout.set(i1, out.length());

						continue;

					}

					// An archive-typed item that the connector does not hold is pointed at the
					// agent's own server whenever a servlet URL or host is configured.
					if ((restype == 3)
							&& ((!OZ.isNullOrEmptyText(this.ozServerServlet)) || (!OZ
									.isNullOrEmptyText(this.ozServerHost)))) {
						repository_url.serverHost = this.ozServerHost;
						repository_url.serverPort = this.ozServerPort;
						repository_url.serverUrl = this.ozServerServlet;
						repository_url.userName = this.userName;
						repository_url.password = this.password;
						repository_url.connType = "";
					}
				}

				// Parallel queues for the batch: cns holds the full address, order holds the
				// original index, tmpsize holds the item type from getItemType, and uln and ulp
				// hold the item name and category.
				if (!extnull) {
					cns.add(href.value);
					order.add(i1);
					tmpsize.add(itemtype);

					uln.add(repository_url.itemName);
					ulp.add(repository_url.category);
				} else {
					CJDataInputStream stream = null;
					StringRef streamRef = new StringRef(null);
					try {
						loadItemStream(href, repository_url, streamRef, new StringRef(""),
								isForce, true, true, bThrowUp);
						stream = (CJDataInputStream) streamRef.value;
						if (stream != null) {
							OZByteArray item2 = new OZByteArray(stream
									.readToEnd(), true);
							item_out.set(i1, item2);
							storeCachedItem((String) href.value, repository_url,
									(OZByteArray) item_out.get(i1), isForce,
									bThrowUp);
							szout.set(i1, item2.length());
						}
					} catch (Throwable ex) {
						// Errors for one item are dropped so the rest of the list still loads. The
						// slot stays null with size 0.
						;
					} finally {
						if (stream != null) {
							try {
								stream.close();
								stream = null;
							} catch (Exception e) {
							}
						}
					}
				}
			}
		}

		// Items that have to come from the server are fetched here in one batch.
		if (cns.size() > 0) {
			// Every queued item is requested with its fetch flag set to true.
			count = cns.size();
			IntList sz = new IntList(count);
			BooleanArray forces = new BooleanArray(count);
			ObjectList saddr = new ObjectList(String.class);
			ObjectList surl = new ObjectList(String.class);

			for (i1 = 0; i1 < count; ++i1) {
				sz.set(i1, tmpsize.get(i1));
				forces.set(i1, true);
				saddr.add(uln.elementAt(i1));
				surl.add(ulp.elementAt(i1));
			}

			// Results come back in queue order; order.get(i1) maps each one back to its slot in
			// item_out and szout.
			ObjectList objsLoaded = fetchItemBatch(linfo, saddr, sz, surl,
					forces, cns, isForce, bThrowUp);

			for (i1 = 0; i1 < count; ++i1) {
				CJDataInputStream stream = (CJDataInputStream) objsLoaded
						.get(i1);
				if (stream != null) {
					OZByteArray item2 = null;
					try {
						item2 = new OZByteArray(stream.readToEnd(), true);
					} catch ( Throwable t){
						throw new BarcodeException( t );
					}
					item_out.set(order.get(i1), item2);
					ResourcePath repository_url = new ResourcePath();

					// The address is parsed again to get the connection type that storeCachedItem
					// records for the entry.
					parseUrl((String) cns.get(i1), repository_url);
					storeCachedItem((String) cns.get(i1), repository_url,
							(OZByteArray) item_out.get(order.get(i1)),
							isForce, bThrowUp);
					szout.set(order.get(i1), item2.length());
				}
			}
			objsLoaded = null;
		}
	}

	public byte[] getItemBytes(String href, boolean bThrowup, boolean nocache) throws IOException{
		return getItemBytesWithFlags( href, false, nocache, true );
	}
	
	/**
	 * Unwraps the OZByteArray produced by loadItemWithFlags into a plain array. The result is null
	 * when resolution produced nothing, for example for a -1 source code with fetch-all set.
	 */
	public byte[] getItemBytesWithFlags(String href, boolean bFetchAllItem, boolean bThrowup, boolean nocache) throws IOException {
		StringRef ca = new StringRef(null);
		loadItemWithFlags(new StringRef(href), ca, bThrowup, nocache);
		return (byte[]) (ca.value != null ? ((OZByteArray)ca.value).toArray() : null);
	}

	/**
	 * Wraps the arguments in a ConnectionSpec so every load entry point goes through
	 * loadItemRequest.
	 */
	public void loadItem(StringRef url, StringRef bytes, boolean nocache) throws IOException{
		loadItemRequest(new ConnectionSpec(url, bytes, nocache));
	}

	public void loadItemWithFlags(StringRef url, StringRef bytes, boolean bFetchAllItem, boolean nocache) throws IOException {
		loadItemRequest(new ConnectionSpec(url, bytes, bFetchAllItem, nocache));
	}

	/** Other names of loadItem / loadItemWithFlags / loadItemWithFlagsStream used by the exporters and the viewer. */
	public void fetch(StringRef url, StringRef bytes, boolean nocache) throws IOException {
		loadItem(url, bytes, nocache);
	}

	public void fetch(StringRef url, StringRef bytes, boolean bFetchAllItem, boolean nocache) throws IOException {
		loadItemWithFlags(url, bytes, bFetchAllItem, nocache);
	}

	public void download(StringRef url, StringRef bytes, boolean nocache) throws IOException {
		loadItem(url, bytes, nocache);
	}

	public void fetchInto(StringRef url, StringRef stream, boolean nocache, boolean bFetchAllItem, boolean bThrowUp) throws IOException {
		loadItemWithFlagsStream(url, stream, nocache, bFetchAllItem, bThrowUp);
	}

	/** Same as resolveSource. */
	public int resolve(StringRef req_url, ResourcePath repository_url) {
		return resolveSource(req_url, repository_url);
	}

	/** Same as addSettings. */
	public void setAttributes(CJOZAttributeList attrs) {
		addSettings(attrs);
	}

	/**
	 * Resolves one address into req.result.value in a fixed order, and the first step that
	 * produces bytes returns. The order is session overrides, gzip-compressed base64 data URLs,
	 * plain base64 data URLs, "#" memoryCache entries, "@" thread-cache entries, resource ids,
	 * fileCache unless noCache is set, the connector archive, and finally a fetch chosen by the
	 * source code from resolveSource.
	 */
	public void loadItemRequest(ConnectionSpec req) throws IOException {
		if ( (SessionState.current().itemOverrides != null) &&
				(SessionState.current().itemOverrides.containsKey(req.url.value)) ){
			req.result.value = new OZByteArray((byte[]) SessionState.current().itemOverrides.get(req.url.value), true); 
			return;
		}
		
		// The 42 characters compared are exactly "data:application/x-gzip-compressed;base64,",
		// matched regardless of case. The payload after them is base64-decoded and then gunzipped.
		if ( OZ.safeSubstring((String)req.url.value, 0, 42).toLowerCase().equals("data:application/x-gzip-compressed;base64,") ){
			byte[] data = Gzip.decompress( Base64Encoder2.decode( OZ.substringFrom((String)req.url.value, 42) ) );
			req.result.value = new OZByteArray(data, true);
			return;
		}
			
		// For other data URLs the exact ";base64," marker is tried first and then a lower-cased
		// search. The payload starts 8 characters after the marker. A data URL without that marker
		// falls through to normal resolution.
		if ( OZ.safeSubstring((String)req.url.value, 0, 5).toLowerCase().equals("data:") ){
			int i = ((String) req.url.value).indexOf(";base64,");
			if (i < 0) {
				i = ((String) req.url.value).toLowerCase().indexOf(";base64,");
			}
			if (i > 0) {
				byte[] data = Base64Encoder2.decode( OZ.substringFrom((String)req.url.value, i+8) );
				req.result.value = new OZByteArray(data, true);
				return;
			}
		}
		
		ResourcePath repository_url = new ResourcePath();
		int iConType = resolveSource(req.url, repository_url);
		
	    // Addresses have the form "#key;size" with an optional further ";..." part. For
	    // "#abc;120", p_1 is 4, the key is the 3 characters "abc" and the size is 120. The size is
	    // only checked to be positive, and the lookup uses the key text as given. A miss falls
	    // through to the later steps.
	    if ( !isOfflineMode() && OZ.safeSubstring((String)req.url.value, 0, 1).toLowerCase().equals("#") ){
		    int p_1 = ((String)req.url.value).indexOf(';');
		    if (p_1 > 0) {
		    	String addrFind = OZ.safeSubstring((String)req.url.value, 1, p_1 - 1);
		    	int p_2 = ((String)req.url.value).indexOf(';', p_1+1);
		    	int nSize = 0;
		    	if (p_2 < 0){
		    		nSize = OZ.parseIntLenient( OZ.right((String)req.url.value, ((String)req.url.value).length() - p_1 - 1) );
		    	}
		    	else{
			    	nSize = OZ.parseIntLenient( OZ.safeSubstring((String)req.url.value, p_1+1, p_2 - p_1 - 1) );
		    	}
		    	if ( (addrFind.length() > 0) && (nSize > 0) ){
		    		synchronized (memoryCache){
		    			if (memoryCache.containsKey(addrFind)) {
		    				req.result.value = new OZByteArray((byte[])memoryCache.get( addrFind ), true);
		    	    		return;
		    			}
		    		}
				}
		    }
	    }
	    else if ( !isOfflineMode() && OZ.safeSubstring( (String)req.url.value, 0, 1).toLowerCase().equals("@")){
		    int p_1 = ((String)req.url.value).indexOf(';');
		    if (p_1 > 0) {
		    	String addrFind = OZ.safeSubstring((String)req.url.value, 1, p_1 - 1);
		    	int p_2 = ((String)req.url.value).indexOf(';', p_1+1);
		    	int nSize = 0;
		    	if (p_2 < 0)
		    		nSize = OZ.parseIntLenient( OZ.right((String)req.url.value, ((String)req.url.value).length() - p_1 - 1) );
		    	else
			    	nSize = OZ.parseIntLenient( OZ.safeSubstring((String)req.url.value, p_1+1, p_2 - p_1 - 1) );
		    	if ( (addrFind.length() > 0) && (nSize > 0) && 
		    			(threadCache.get() != null) && 
		    			(((Hashtable)threadCache.get()).containsKey(addrFind)) ){
		    		req.result.value = new OZByteArray((byte[])((Hashtable)threadCache.get()).get( addrFind ), true);
		    		storeCachedItem((String) req.url.value, repository_url, (OZByteArray)req.result.value, false, req.throwUp);
		    		return;
		    	}
		    }
	    } 
	    else if ( OZ.safeSubstring( (String)req.url.value, 0, 6).toLowerCase().equals("")){
			String rid = OZ.substringFrom((String)req.url.value, 6);
			// With a non-zero resource mode the id is read from the virtual file under
			// resourcePath, after rejecting ids whose ".." segments climb above it. With mode 0
			// only resourceCache is consulted, and a miss falls through to the later steps.
			if (SessionState.current().resourceMode != 0){
				if (!isWithinResourceBase(rid)) {
					throw new IOException("Invalid resource id: " + rid);
				}
				InputStream is = new VirtualFileInputStream( this.resourcePath + "/" + rid );
				
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
			    byte[] smallbuf = new byte[1024];
			    int len = 0;

			    // Copies in 1024-byte chunks until read returns -1 at the end of the data. A read
			    // of 0 also stops the loop.
			    while((len = is.read(smallbuf)) > 0){
			    	bos.write(smallbuf, 0, len);
			    }
			    is.close();
				req.result.value = new OZByteArray(bos.toByteArray(), true);
	    		return;
			} else {
				synchronized (resourceCache){
					if (resourceCache.containsKey( rid )) {
						req.result.value = new OZByteArray((byte[])resourceCache.get( rid ), true);
			    		return;
					}
				}
			}
	    }

	    // The fileCache check is skipped when the caller asked for noCache, forcing a fresh fetch.
	    if (!req.noCache){
			if (loadCachedItem((String) req.url.value, repository_url, false, req.result))
				return;
	    }

	    // A connector hit reads the archive entry, caches it and returns. Otherwise an
	    // archive-typed address may be redirected to the agent's server before the source switch
	    // below.
	    if (this.connectorEnabled) {
			OzpArchive connector = getConnector(this.ozpFilePath);
			StringRef pth = new StringRef(null);
			StringRef folder = new StringRef(null);
			StringRef fn = new StringRef(null);
			if ((connector != null)
					&& (connector.openResource(getItemPath(),
							(String) req.url.value, repository_url, pth, false))) {
				splitPath((String) pth.value, fn, folder);
				req.result.value = new OZByteArray();

				connector.readEntry((String) folder.value, (String) fn.value,
						(OZByteArray) req.result.value);
				storeCachedItem((String) req.url.value, repository_url,
						(OZByteArray) req.result.value, false, req.throwUp);
				return;
			}
			if ((iConType == 3)
					&& ((!OZ.isNullOrEmptyText(this.ozServerServlet)) || (!OZ
							.isNullOrEmptyText(this.ozServerHost)))) {
				repository_url.serverHost = this.ozServerHost;
				repository_url.serverPort = this.ozServerPort;
				repository_url.serverUrl = this.ozServerServlet;
				repository_url.userName = this.userName;
				repository_url.password = this.password;
				repository_url.connType = "";
			}
		}

		// Unless fetchAll is set, only source codes 1, 3 and 6 may continue. Every other code,
		// including -1, 2, 4 and 5, throws here.
		if ((!req.fetchAll) && (iConType != 1) && (iConType != 3) && (iConType != 6)) {
			throw new BarcodeException("Unsupported external path: " + req.url);
		}

		// Codes 4 and 5 read directly over HTTP or from a file and then cache the result. -1
		// yields null. Every other code goes through loadItemBytes, which checks the cache itself
		// and then opens a stream with loadItemStream.
		switch (iConType) {
		case 4:
			fetchHttpItem((String) req.url.value, "FROM_HTTP", req.result, false,
					req.extUrl, req.throwUp);
			storeCachedItem((String) req.url.value, repository_url,
					(OZByteArray) req.result.value, false, req.throwUp);
			break;
		case 5:
			fetchFileItem((String) req.url.value, "FROM_FILE", req.result, false,
					req.extUrl, req.throwUp);
			storeCachedItem((String) req.url.value, repository_url,
					(OZByteArray) req.result.value, false, req.throwUp);
			break;
		case -1:
			req.result.value = null;
			break;
		default:
			loadItemBytes(req.url, repository_url, req.result, req.extUrl, req.noCache, req.throwUp);

			break;
		}
	}

	/**
	 * Imports the given stream into the local repository and reads it back from there. The
	 * platform stub is initialised and must be valid. The category is looked up and created when
	 * the lookup throws. Any existing item of type 10000 with the same name is deleted, the stream
	 * is stored as a new item, and getOZDataInfo_stream returns the stored copy. A null stream
	 * returns null without touching the repository.
	 */
	public CJDataInputStream fetchItemCachedStream(ResourcePath addr,
			CJDataInputStream stream) {
		if (stream != null) {
			try {
				PlatformStub.init();
			} catch (Throwable ex) {
			}
			if (!PlatformStub.isValid()) {
				throw new BarcodeException("Bare Server Create Error");
			}

			OZFrameWorkAPI api = null;
			String catid = null;
			api = createDefaultApi();
			try {
				catid = api.getCategoryId(addr.category);
			} catch (Throwable ex) {
				catid = api.createCategory(addr.category);
			}
			if (api.hasItemInRepository(addr.itemName, 10000, addr.category)) {
				String tid = api.getItemId(addr.itemName, 10000, catid);
				api.deleteItem(tid);
			}
			api.createItem(addr.itemName, 10000, "", catid, "", stream, -1);

			LongList symturn = new LongList(1, 0L);
			CJDataInputStream tstream = api.getOZDataInfo_stream(addr.itemName, 10000,
					addr.category, symturn);

			return tstream;
		}
		return null;
	}

	/**
	 * Builds a backslash path from the root and the item's relative path, collapsing one level of
	 * doubled separators; for example root "C:/rep" with a relative path "/cat/a.ozr" gives
	 * "C:\rep\cat\a.ozr". With nocache and no valid platform it reads "<path>.obj_stream.zip".
	 * With a valid platform it reads from the bound repository or imports the file through
	 * fetchItemCachedStream. Without nocache it reads the file bytes into memory.
	 */
	public CJDataInputStream openLocalStream(ResourcePath repository_url,
			String path, boolean nocache, StringRef ext_url, boolean bThrowUp) {
		CJDataInputStream tstream = null;

		String url = path + repository_url.relativePath();
		url = url.replace("/", "\\");
		url = url.replace("\\\\", "\\");
		if (nocache) {
			try {
				PlatformStub.init();
			} catch (Throwable ex) {
			}
			if (!PlatformStub.isValid()) {
				url = url + ".obj_stream.zip";

				tstream = new CJDataInputStream(OZCPResponseAbstract.readZIPFile(url));
			} else {
				// When the root can be bound, the item is read straight from the repository by
				// name and category and the file is not opened.
				if (PlatformStub.bindRoot(path)) {
					LongList symturn = new LongList(1, 0L);
					return createDefaultApi().getOZDataInfo_stream(
							repository_url.itemName, 10000, repository_url.category, symturn);
				}
				CJDataInputStream tstream2 = openFileStream(url, "FROM_LOCAL", bThrowUp);
				if (tstream2 != null) {
					try {
						tstream = fetchItemCachedStream(repository_url, tstream2);
					} finally {
						if (tstream2 != null) {
							try {
								tstream2.close();
							} catch (IOException ex) {
							}
						}
					}
				} else {
					tstream = null;
				}
			}
		} else {
			StringRef data = new StringRef(null);
			fetchFileItem(url, "FROM_LOCAL", data, false, ext_url, bThrowUp);
			if (data.value == null) {
				return null;
			}
			tstream = new CJDataInputStream(new ByteArrayInputStream(
					((OZByteArray) data.value).array(), 0,
					((OZByteArray) data.value).size()));
		}

		return tstream;
	}

	/**
	 * Web-server version of openLocalStream, using forward slashes and HTTP reads instead of file
	 * reads. After a load that does not return null early, markEFormHost checks the root path,
	 * which can set the process-wide e-form flag.
	 */
	public CJDataInputStream openWebStream(ResourcePath repository_url,
			String path, boolean nocache, StringRef extLoc, boolean bThrowUp)
			throws IOException {
		CJDataInputStream tstream = null;

		String url = path + repository_url.relativePath();
		url = url.replace("\\", "/");
		if (nocache) {
			
			try {
				PlatformStub.init();
			} catch (Throwable ex) {
			}
			if (!PlatformStub.isValid()) {
				url = url + ".obj_stream.zip";
				tstream = new CJDataInputStream(OZCPResponseAbstract.readZIPFile(url));
			} else {
				CJDataInputStream tstream2 = openFileStream(url, "FROM_WEBSERVER", bThrowUp);
				if (tstream2 != null) {
					try {
						tstream = fetchItemCachedStream(repository_url, tstream2);
					} finally {
						tstream2.close();
					}
				} else {
					tstream = null;
				}
			}
		} else {
			StringRef data = new StringRef(null);
			fetchHttpItem(url, "FROM_WEBSERVER", data, false, extLoc, bThrowUp);

			if (data.value == null) {
				return null;
			}

			tstream = new CJDataInputStream(new ByteArrayInputStream(
					((OZByteArray) data.value).array(), 0,
					((OZByteArray) data.value).size()));
		}

		markEFormHost( path );
		return tstream;
	}

	/**
	 * Opens an item by source. An empty connection type on the path falls back to the agent's
	 * sourceType: 1 fetches from the configured server, 2 opens from the local root, 6 from the
	 * web root, and 3 reads the agent's archive. A named connection type uses the path's own
	 * server, root or archive file instead. Unknown types throw.
	 */
	public void loadItemStream(StringRef href, ResourcePath repository_url,
			StringRef tstream, StringRef ext_url, boolean nocache, boolean bFetchAllItem,
			boolean bThrowUp, boolean bThrowUp2) throws IOException {
		int type = getItemType(repository_url.itemName);
		String sourceName;
		if (repository_url.connType.length() == 0) {
			switch (this.sourceType) {
			case 1:
				try {
					MakerEntry linfo = new MakerEntry();
					linfo.serverHost = this.ozServerHost;
					linfo.serverPort = this.ozServerPort;
					linfo.servletUrl = this.ozServerServlet;
					linfo.userName = this.userName;
					linfo.password = this.password;
					tstream.value = fetchItem(linfo, repository_url.itemName, type,
							repository_url.category, nocache, bThrowUp, (String) href.value, ext_url, bThrowUp2);
				} catch (Throwable ex) {
					throw new BarcodeException(ex);
				}
				break;
			case 2:
				tstream.value = openLocalStream(repository_url, this.localRootPath,
						nocache, ext_url, bThrowUp2);
				break;
			case 6:
				tstream.value = openWebStream(repository_url, this.webRootPath,
						nocache, ext_url, bThrowUp2);
				break;
			case 3:
				tstream.value = fetchArchiveStream(this.ozpFilePath, (String) href.value,
						repository_url, nocache);

				break;
			default:
				throw new BarcodeException("Error: unknwon source type : "
						+ this.sourceType);
			}
		} else {
			sourceName = repository_url.connType;
			if (sourceName.equals("FROM_OZSERVER")) {
				MakerEntry linfo = new MakerEntry();
				linfo.serverHost = repository_url.serverHost;
				linfo.serverPort = repository_url.serverPort;
				linfo.servletUrl = repository_url.serverUrl;
				linfo.userName = repository_url.userName;
				linfo.password = repository_url.password;
				// A path that names the same user as the agent but carries no password borrows the
				// agent's password.
				if ((linfo.password.length() == 0) && (linfo.userName.equals(this.userName))) {
					linfo.password = this.password;
				}
				tstream.value = fetchItem(linfo, repository_url.itemName, type,
						repository_url.category, nocache, bThrowUp, (String) href.value, ext_url, bThrowUp2);
			} else if (sourceName.equals("")) {
				tstream.value = fetchArchiveStream(repository_url.ozpFile, (String) href.value,
						repository_url, nocache);
			} else if (sourceName.equals("FROM_LOCAL")) {
				tstream.value = openLocalStream(repository_url,
						repository_url.localRoot, nocache, ext_url, bThrowUp2);
			} else if (sourceName.equals("FROM_WEBSERVER")) {
				tstream.value = openWebStream(repository_url,
						repository_url.webRoot, nocache, ext_url, bThrowUp2);
			} else {
				throw new BarcodeException(
						"Error: unknwon source type: '" + sourceName + "'");
			}
		}
	}

	public void loadItemWithFlagsStream(StringRef req_url, StringRef tstream, boolean nocache, boolean bFetchAllItem, boolean bThrowUp) throws IOException{
		loadItemStreamFull(req_url, tstream, nocache, bFetchAllItem, bThrowUp, true);
	}
	
	/**
	 * Stream version of loadItemRequest with the same early steps, returning a CJDataInputStream
	 * in tstream. The fileCache step runs only when bFetchAllItem is false. On the fallback branch
	 * the stream is fully read to cache its bytes before it is handed back, so callers such as
	 * getDataInfoWithFlags call reset before parsing it.
	 */
	public void loadItemStreamFull(StringRef req_url, StringRef tstream, boolean nocache, boolean bFetchAllItem, boolean bThrowUp, boolean bThrowUp2) throws IOException {
	    if ( (SessionState.current().itemOverrides != null) &&
	    		(SessionState.current().itemOverrides.containsKey(req_url.value)) ){
	      tstream.value = new CJDataInputStream(new ByteArrayInputStream((byte[])SessionState.current().itemOverrides.get(req_url.value)));
	      return;
	    }
	    if ( OZ.safeSubstring((String)req_url.value, 0, 42).toLowerCase().equals("data:application/x-gzip-compressed;base64,") ){
	      byte[] data = Gzip.decompress(  Base64Encoder2.decode( OZ.substringFrom((String)req_url.value, 42) ));
	      tstream.value = new CJDataInputStream(new ByteArrayInputStream(data));
	      return;
	    }
	    
	    if ( OZ.safeSubstring((String)req_url.value, 0, 5).toLowerCase().equals("data:") ){
		      int i = ((String) req_url.value).indexOf(";base64,");
		      if (i < 0) {
		        i = ((String) req_url.value).toLowerCase().indexOf(";base64,");
		      }
		      if (i > 0) {
				byte[] data = Base64Encoder2.decode( OZ.substringFrom((String)req_url.value, i+8) );
		        tstream.value = new CJDataInputStream(new ByteArrayInputStream(data));
		        return;
		      }
	    }
		
	    StringRef bytes = new StringRef(null);
	    ResourcePath repository_url = new ResourcePath();
	    int iConType = resolveSource(req_url, repository_url);
		
	    //1. try to load from memory cache.
	    if ( !isOfflineMode() && OZ.safeSubstring((String)req_url.value, 0, 1).toLowerCase().equals("#") ){
		    int p_1 = ((String)req_url.value).indexOf(';');
		    if (p_1 > 0) {
		    	// Unlike loadItemRequest, the "#" key is parsed as an integer and looked up by its
		    	// decimal text. For example "#007;10" looks up "7", and a key that parses to 0 is
		    	// never looked up.
		    	int addrFind = OZ.parseIntLenient( OZ.safeSubstring((String)req_url.value, 1, p_1 - 1) );
		    	int p_2 = ((String)req_url.value).indexOf(';', p_1+1);
		    	int nSize = 0;
		    	if (p_2 < 0){
		    		nSize = OZ.parseIntLenient( OZ.right((String)req_url.value, ((String)req_url.value).length() - p_1 - 1) );
		    	}
		    	else{
			    	nSize = OZ.parseIntLenient( OZ.safeSubstring((String)req_url.value, p_1+1, p_2 - p_1 - 1) );
		    	}
		    	if ( (addrFind != 0) && (nSize > 0) ){
			        synchronized (memoryCache) {
			          String addrKey = String.valueOf(addrFind);
			          if (memoryCache.containsKey(addrKey)) {
			        	  tstream.value = new CJDataInputStream(new ByteArrayInputStream((byte[])memoryCache.get( addrKey )));
			        	  return;
			          }
			        }
				}
		    }
	    }
	    else if ( !isOfflineMode() && OZ.safeSubstring( (String)req_url.value, 0, 1).toLowerCase().equals("@")){
		    int p_1 = ((String)req_url.value).indexOf(';');
		    if (p_1 > 0) {
		    	String addrFind = OZ.safeSubstring((String)req_url.value, 1, p_1 - 1);
		    	int p_2 = ((String)req_url.value).indexOf(';', p_1+1);
		    	int nSize = 0;
		    	if (p_2 < 0)
		    		nSize = OZ.parseIntLenient( OZ.right((String)req_url.value, ((String)req_url.value).length() - p_1 - 1) );
		    	else
			    	nSize = OZ.parseIntLenient( OZ.safeSubstring((String)req_url.value, p_1+1, p_2 - p_1 - 1) );
		    	if ( (addrFind.length() > 0) && (nSize > 0) && 
		    			(threadCache.get() != null) && 
		    			(((Hashtable)threadCache.get()).containsKey(addrFind)) ){
		    		tstream.value = new CJDataInputStream(new ByteArrayInputStream((byte[])((Hashtable)threadCache.get()).get( addrFind )));
		    		// The thread-cache bytes are also stored in fileCache. nocache is passed as
		    		// the stream flag, so the entry lands under the "_obj_stream" key when nocache
		    		// is set.
		    		storeCachedItem((String) req_url.value, repository_url, new OZByteArray((byte[])((Hashtable)threadCache.get()).get( addrFind )), nocache, bThrowUp2);
		    		return;
		    	}
		    }
	    }
	    else if ( OZ.safeSubstring( (String)req_url.value, 0, 6).toLowerCase().equals("")){
			String rid = OZ.substringFrom((String)req_url.value, 6);
			if (SessionState.current().resourceMode != 0){
				if (!isWithinResourceBase(rid)) {
					throw new IOException("Invalid resource id: " + rid);
				}
				InputStream is = new VirtualFileInputStream( this.resourcePath + "/" + rid );
				
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
			    byte[] smallbuf = new byte[1024];
			    int len = 0;

			    while((len = is.read(smallbuf)) > 0){
			    	bos.write(smallbuf, 0, len);
			    }
			    is.close();
			    tstream.value = new CJDataInputStream(new ByteArrayInputStream(bos.toByteArray()));
	    		return;
			} else {
				synchronized (resourceCache){
					if (resourceCache.containsKey( rid )) {
						tstream.value = new CJDataInputStream(new ByteArrayInputStream((byte[])resourceCache.get( rid )));
			    		return;
					}
				}
			}
	    }

	    //2. try to getting cache item
	    if (!bFetchAllItem){
			if (loadCachedItem((String) req_url.value, repository_url, nocache, bytes)) {
				tstream.value = new CJDataInputStream(new ByteArrayInputStream(((OZByteArray)bytes.value).array(), 0, ((OZByteArray)bytes.value).size()));
				return;
			}
	    }

	    //3. try to getting item from connector item.
	    if (this.connectorEnabled) {
			OzpArchive connector = getConnector(this.ozpFilePath);
			StringRef pth = new StringRef(null);
			StringRef folder = new StringRef(null);
			StringRef fn = new StringRef(null);
			if ( (connector != null) &&
					(connector.openResource(getItemPath(), (String) req_url.value, repository_url, pth, nocache)) ){
				splitPath((String) pth.value, fn, folder);
				bytes.value = new OZByteArray();

				connector.readEntry((String) folder.value, (String) fn.value, (OZByteArray) bytes.value);

				// The archive entry is held in memory and wrapped without copying the stream, and
				// the same bytes are cached under the address.
				tstream.value = new CJDataInputStream(new ByteArrayInputStream(((OZByteArray)bytes.value).array(), 0, ((OZByteArray)bytes.value).size()));
				storeCachedItem((String) req_url.value, repository_url, (OZByteArray)bytes.value, nocache, bThrowUp2);
				return;
			}
			if ( (iConType == 3) &&
					( (!OZ.isNullOrEmptyText(this.ozServerServlet)) || 
							(!OZ.isNullOrEmptyText(this.ozServerHost)) ) ) {
				repository_url.serverHost = this.ozServerHost;
				repository_url.serverPort = this.ozServerPort;
				repository_url.serverUrl = this.ozServerServlet;
				repository_url.userName = this.userName;
				repository_url.password = this.password;
				repository_url.connType = "";
			}
		}

	    //4. try to extmental method item
	    switch (iConType) {
	    case -1:
	    	tstream.value = null;
	    	break;

	    case 4: //http
    		// Direct HTTP and file sources cannot produce repository instances, so a nocache
    		// request is refused here.
    		if (nocache) 
				throw new BarcodeException("ODI Instance not support in FROM_HTTP_DIRECT");

    		StringRef httpExtUrl = new StringRef(null);
	        fetchHttpItem((String) req_url.value, "FROM_HTTP", bytes, false, httpExtUrl, bThrowUp2);
	        if (bytes.value == null) {
	        	tstream.value = null;
	        	break;
	        }
	        // An empty download leaves tstream untouched and caches nothing.
	        if (((OZByteArray)bytes.value).length() < 1) {
	        	break;
	        }
	        tstream.value = new CJDataInputStream(new ByteArrayInputStream(((OZByteArray)bytes.value).array(), 0, ((OZByteArray)bytes.value).size()));

	        storeCachedItem((String) req_url.value, repository_url, (OZByteArray)bytes.value, nocache, bThrowUp2);
	        break;
	        
	    case 5: //file
    		if (nocache) 
				throw new BarcodeException("ODI Instance not support in FROM_FILE_DIRECT");

    		StringRef fileExtUrl = new StringRef(null);
	        fetchFileItem((String) req_url.value, "FROM_FILE", bytes, false, fileExtUrl, bThrowUp2);
	        if (bytes.value == null) {
	        	tstream.value = null;
	        	break;
	        }
	        if (((OZByteArray)bytes.value).length() < 1) {
	        	break;
	        }
	        tstream.value = new CJDataInputStream(new ByteArrayInputStream(((OZByteArray)bytes.value).array(), 0, ((OZByteArray)bytes.value).size()));

	        storeCachedItem((String) req_url.value, repository_url, (OZByteArray)bytes.value, nocache, bThrowUp2);
			break;
			
		default:
			// Falls back to loadItemStream with a fresh ext_url holder. A null stream at this
			// point is turned into an exception rather than returned.
			loadItemStream(req_url, repository_url, tstream, new StringRef(""), nocache, bFetchAllItem, bThrowUp, bThrowUp2);
			if (tstream.value == null) {				
				throw new BarcodeException("Error: Null point exception occurred while getting a item - " + req_url);
			}
			try {
				// Reading to the end caches the full bytes but leaves the returned stream
				// positioned at its end.
				bytes.value = new OZByteArray(((CJDataInputStream) tstream.value).readToEnd(), true);
			}catch ( Throwable t){
				throw new BarcodeException( t );
			}
			
			if (bytes.value != null){
				storeCachedItem((String) req_url.value, repository_url, (OZByteArray)bytes.value, nocache, bThrowUp2);

			}
			break;
	    }
	}

	/**
	 * Reads one entry of a registered archive into memory. It returns null when the archive file
	 * name is empty, when the archive is not registered under that name, or when openResource
	 * finds no matching entry.
	 */
	public CJDataInputStream fetchArchiveStream(String packfile,
			String urladdress, ResourcePath repository_url, boolean nocache) {
		if (packfile.length() == 0) {
			return null;
		}
		OzpArchive connector = getConnector(packfile);
		if (connector == null) {
			return null;
		}

		StringRef pth = new StringRef(null);
		StringRef folder = new StringRef(null);
		StringRef fn = new StringRef(null);
		if ((connector != null)
				&& (connector.openResource(getItemPath(),
						urladdress, repository_url, pth, nocache))) {
			splitPath((String) pth.value, fn, folder);
			OZByteArray oba = new OZByteArray();

			connector.readEntry((String) folder.value, (String) fn.value, oba);

			return new CJDataInputStream(new ByteArrayInputStream(oba.array(), 0, oba.size()));
		}
		return null;
	}

	/**
	 * Every API instance gets the agent's access id and viewer handle before use. A null api
	 * passes through unchanged.
	 */
	private OZFrameWorkAPI configureApi(OZFrameWorkAPI api) {
		if (api != null) {
			api.SetAccessID(getAccessId());
			api.SetViewerHandle(viewerHandle);
		}
		return api;
	}

	/**
	 * With both servlet URL and host null, a local API is built with guest credentials and the
	 * platform version code. Otherwise a non-empty servlet URL wins over host and port.
	 */
	private OZFrameWorkAPI createApi(String servletUrl, String serverHost,
			int serverPort, String userName, String userPass, boolean connext) {
		if ((servletUrl == null) && (serverHost == null)) {
			OZFrameWorkAPI api = configureApi(new OZFrameWorkAPI());
			api.setConnectionInfo("", PlatformStub.getVersionCode(), "guest",
					"guest");
			return api;
		}
		if ((servletUrl != null) && (!servletUrl.isEmpty())) {
			return configureApi(new OZFrameWorkAPI(servletUrl, userName, userPass, connext));
		}
		
		return configureApi(new OZFrameWorkAPI(serverHost, serverPort, userName, userPass, connext));
	}

	private OZFrameWorkAPI createDefaultApi() {
		return createApi(null, null, 0, null, null, false);
	}

	private OZFrameWorkAPI createEntryApi(MakerEntry inf, boolean connectExt) {
		return createApi(inf.servletUrl, inf.serverHost, inf.serverPort, inf.userName, inf.password, connectExt);
	}

	/**
	 * Returns null when no servlet URL is set and the host is empty or the port is not positive.
	 * The applet is attached only when connectExt is set and a servlet URL is in use.
	 */
	private OZFrameWorkAPI createCurrentApi(boolean connectExt) {
		if ((this.ozServerServlet.isEmpty()) && ((this.ozServerHost.isEmpty()) || (this.ozServerPort <= 0))) {
			return null;
		}
		OZFrameWorkAPI api = createApi(this.ozServerServlet, 
				this.ozServerHost,
				this.ozServerPort,
				this.userName,
				this.password, connectExt);
		if ((connectExt) && (!ozServerServlet.isEmpty()))
			api.SetOleControl(this.applet);
		return api;
	}

	public OZDataInfo getDataInfo(StringRef req_url, boolean nocache) {
		return getDataInfoWithFlags(req_url, nocache, true);
	}
	
	/**
	 * Builds an OZDataInfo from an item instance stream. The connector archive is tried first, and
	 * its entry is cached under the stream key. Otherwise the stream comes from
	 * loadItemStreamFull. The stream is rewound before parsing, fillDataInfo then copies
	 * connection details from the resolved path, and the stream is closed in the finally block.
	 * Any failure is rethrown as a BarcodeException.
	 */
	public OZDataInfo getDataInfoWithFlags(StringRef req_url, boolean nocache, boolean bFetchAllItem) {
		ResourcePath repository_url;
		OZByteArray data;
		CJDataInputStream tstream = null;
		
		try{
			OZDataInfo ret = null;
			
			repository_url = new ResourcePath();
			resolveSource(req_url, repository_url);
			
			data = new OZByteArray();
			
			if (this.connectorEnabled) {
				OzpArchive connector = getConnector(this.ozpFilePath);
				StringRef path = new StringRef(null);
				StringRef folder = new StringRef(null);
				StringRef fname = new StringRef(null);
				
				if ((connector != null)
						&& (connector.openResource(getItemPath(),
								(String) req_url.value, repository_url, path, true))) {
					splitPath((String) path.value, fname, folder);
					connector.readEntry((String) folder.value, (String) fname
							.value, data);
					tstream = new CJDataInputStream(new ByteArrayInputStream(data.array(),
							0, data.size()));
					
					storeCachedItem((String) req_url.value, repository_url, data, true, bFetchAllItem);
					// Records that the info was served from the agent's archive file.
					repository_url.ozpFile = this.ozpFilePath;
				}
			}
			
			if (tstream == null) {
				StringRef streamRef = new StringRef(null);
				loadItemStreamFull(req_url, streamRef, true, nocache, true, bFetchAllItem);
				tstream = (CJDataInputStream) streamRef.value;
			}
			
			ret = new OZDataInfo();
			tstream.reset();
			ret.initFromInstanceStream(tstream);
			
			fillDataInfo(ret, repository_url);

			return ret;
		}
		catch( Throwable t){
			throw new BarcodeException( t );
		}
		finally{
			try {
				tstream.close();
				tstream = null;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Copies user, name, key, category and the whole path into info, then picks the server type
	 * from the connection type. FROM_OZSERVER becomes TCP with host and port when no servlet URL
	 * is set, or HTTP with the servlet URL when one is. FROM_LOCAL and FROM_WEBSERVER map to LOCAL
	 * and WEBSERVER. Any other type throws.
	 */
	public void fillDataInfo(OZDataInfo info, ResourcePath repository_url) {
		info.setUserPass(repository_url.userName, repository_url.password);
		info.setName(repository_url.itemName);
		info.setKey(repository_url.itemName);

		info.setCategory(repository_url.category);
		info.SetOZURLInfo(repository_url);
		if ( repository_url.connType.equals("FROM_OZSERVER") ){
			if (repository_url.serverUrl.length() == 0) {
				info.setServerType("TCP");
				info.setTCPServerInfo(repository_url.serverHost, repository_url.serverPort);
			} else {
				info.setServerType("HTTP");
				info.setHTTPServerInfo(repository_url.serverUrl);
			}
			
		}else if( repository_url.connType.equals("") ){
			info.setServerType("");
		} else if( repository_url.connType.equals("FROM_LOCAL") ){
			info.setServerType("LOCAL");
		} else if( repository_url.connType.equals("FROM_WEBSERVER") ){
			info.setServerType("WEBSERVER");
		} else {
			throw new BarcodeException("Invalid Connection Type ["
					+ repository_url.connType + "]");
		}
	}

	public ObjectList getDataInfos(ObjectList req_urls, ObjectList ext_url_list,
			boolean nocache) {
		return getDataInfosWithFlags(req_urls, ext_url_list, nocache, true);
	}
	
	/**
	 * The nocache flag is stored as encryptedPath, so server fetches during this call decrypt item
	 * names when it is true. Items are loaded with loadItems using forced mode, and each one found
	 * is parsed into an OZDataInfo. The result keeps input positions, so a missing item yields a
	 * null entry at its index.
	 */
	public ObjectList getDataInfosWithFlags(ObjectList req_urls, ObjectList ext_url_list,
			boolean nocache, boolean bFetchAll) {
		CJDataInputStream tstream;
		ObjectList result = new ObjectList(OZDataInfo.class);

		this.encryptedPath = nocache;
		int count = req_urls.size();
		if (count < 1) {
			return result;
		}

		ObjectList rep_list = new ObjectList(OZByteArray.class);
		loadItems(req_urls, ext_url_list, rep_list, new IntList(), true, bFetchAll);
		for (int i1 = 0; i1 < count; ++i1) {
			OZByteArray item = (OZByteArray) rep_list.get(i1);
			OZDataInfo info = null;
			if (item != null) {
				tstream = new CJDataInputStream(new ByteArrayInputStream(item.array(), 0, item.size()));
				try {
					info = new OZDataInfo();
					info.initFromInstanceStream(tstream);

					StringRef fn = new StringRef(ResourcePath.joinPath((String) ext_url_list.get(i1),
							(String) req_urls.get(i1)));
					ResourcePath repository_url = new ResourcePath();
					resolveSource(fn, repository_url);
					fillDataInfo(info, repository_url);
				} catch ( Throwable t ){
					throw new BarcodeException( t );
				} finally {
					// The item's bytes are released as soon as they have been parsed, keeping at
					// most one decoded item alive at a time.
					item.clear();
					item = null;
					try {
						tstream.close();
						tstream = null;
					} catch (Exception e) {
					}
				}

			}

			result.append((Object) info);
		}
		return result;
	}

	public int loadCacheConfig(String req_url, ResourcePath params) {
		return parseUrl(req_url, params);
	}

	public CJOZAttributeList getSettings() {
		return this.settings;
	}

	/**
	 * Backslashes become slashes before tokenising, and the tokenizer drops empty segments. For
	 * example "a\b//c" pushes "a", "b" and "c" and returns 3.
	 */
	public static int splitItemPath(String path, ObjectList items) {
		int n = 0;
		String p = path.replace("\\", "/");
		StringTokenizer tok = new StringTokenizer(p, "/");
		while (tok.hasMoreTokens()) {
			items.push(tok.nextToken());
			++n;
		}
		return n;
	}

	/**
	 * Only paths that start with '.' are resolved; others are returned unchanged. The directory is
	 * split into a stack, "." segments are skipped and ".." pops. For example "..\data\" against
	 * "C:\app\bin" pops "bin", pushes "data" and returns "C:\app\data\". The result is joined with
	 * backslashes and never starts with a separator.
	 */
	public static String resolveRelativePath(String inPath, String dirPath) {
		int i1;
		String retPath = inPath;
		if (inPath.length() < 1) {
			return retPath;
		}
		if (inPath.charAt(0) != '.') {
			return retPath;
		}
		String o = inPath.replace("/", "\\");
		String p = dirPath.replace("/", "\\");

		ObjectList stack = new ObjectList(String.class);
		ObjectList items = new ObjectList(String.class);
		splitItemPath(p, stack);
		int m = splitItemPath(o, items);

		for (i1 = 0; i1 < m; ++i1) {
			String item = (String) items.get(i1);
			if (item.equals("..")) {
				stack.pop();
			} else if (!item.equals(".")) {
				stack.push(item);
			}
		}

		retPath = "";
		if (stack.count() > 0) {
			String item = (String) stack.get(0);
			retPath = retPath + item;
		}

		for (i1 = 1; i1 < stack.length(); ++i1) {
			String item = retPath + "\\";
			item = item + (String) stack.get(i1);
			retPath = item;
		}
		// A trailing separator on the relative input is kept on the result.
		if (o.lastIndexOf("\\") == o.length() - 1) {
			retPath = retPath + "\\";
		}
		return retPath;
	}

	/**
	 * An empty root is ignored and the previous root stays. The resolved absolute root is written
	 * back into settings, and it is bound on the platform when the platform is valid.
	 */
	public void setLocalRoot(String lroot) {
		if (lroot.length() == 0) {
			return;
		}
		this.localRootPath = resolveRelativePath(lroot,
				DesktopUtil.getDirPath(false));
		this.settings.put("repository_agent.local.root_path", this.localRootPath);
		if (PlatformStub.isValid()) {
			PlatformStub.bindRoot( this.localRootPath );
		}
	}

	/**
	 * Each keyword found anywhere in the upper-cased text sets a bit: MEMORY 1, FILE 2, CRYPT 4
	 * and DISCONNECT 8. For example "memory,file" gives 3. Empty text gives 1, and text with none
	 * of the words gives 0, which disables every cache.
	 */
	public static int parseCacheFlags(String cct) {
		if (cct.length() == 0) {
			return 1;
		}
		int result = 0;
		cct = cct.toUpperCase();
		if (cct.indexOf("MEMORY") > -1) {
			result |= 1;
		}
		if (cct.indexOf("FILE") > -1) {
			result |= 2;
		}
		if (cct.indexOf("CRYPT") > -1) {
			result |= 4;
		}
		if (cct.indexOf("DISCONNECT") > -1) {
			result |= 8;
		}
		return result;
	}

	/**
	 * Matching ignores case, and anything unrecognised falls back to 2, the local source.
	 */
	public static int parseSourceType(String stypetext){
		if (stypetext.equalsIgnoreCase("FROM_OZSERVER")) {
			return 1;
		}
		if (stypetext.equalsIgnoreCase("FROM_LOCAL")) {
			return 2;
		}
		if (stypetext.equalsIgnoreCase("")) {
			return 3;
		}
		if (stypetext.equalsIgnoreCase("FROM_HTTP_DIRECT")) {
			return 4;
		}
		if (stypetext.equalsIgnoreCase("FROM_FILE_DIRECT")) {
			return 5;
		}
		if (stypetext.equalsIgnoreCase("FROM_WEBSERVER")) {
			return 6;
		}
		return 2;
	}

	/**
	 * Bit set parsed by parseCacheFlags. Bit 1 keeps fileCache, bit 2 enables the on-disk
	 * RepositoryCache, bit 4 encodes cache files and bit 8 selects the second variant of the
	 * server calls.
	 */
	private int cacheFlags;

	public boolean isMemoryCache() {
		return ((this.cacheFlags & 0x1) == 1);
	}

	public boolean isFileCache() {
		return ((this.cacheFlags & 0x2) == 2);
	}

	public void cacheItem(String name, String reppath, String storepath,
			boolean isStream, boolean bThrowUp) {
		cacheItemWithFlags(name, reppath, storepath, isStream, bThrowUp, false);
	}
	
	/**
	 * Does nothing when the memory bit is set. Otherwise it queues a record naming storepath as
	 * the place to reload the bytes from; isStream selects the "_obj_stream" key. A later
	 * flushCache turns the queue into fileCache entries.
	 */
	public void cacheItemWithFlags(String name, String reppath, String storepath,
			boolean isStream, boolean bThrowUp, boolean bPromiscuousMode) {
		if (isMemoryCache()) {
			return;
		}
		if (isStream) {
			name = name + "_obj_stream";
		}

		ByteRecord record = new ByteRecord(name, storepath, bPromiscuousMode,
				bThrowUp, reppath);
		this.pendingEntries.put(name, record);
	}

	/**
	 * Runs only when the memory bit is clear and fileCache exists, which saveCacheConfig arranges.
	 * Each queued record is reread from the virtual file system when the file exists, or over HTTP
	 * otherwise. Empty results are skipped, and hidden records are decoded with OzParser before
	 * being stored under the same key.
	 */
	public void flushCache() {
		if ((isMemoryCache()) || (this.fileCache == null)) {
			return;
		}
		for (Object key : this.pendingEntries.keySet()) {
			ByteRecord src = (ByteRecord) this.pendingEntries
					.get((String) key);
			StringRef data = new StringRef(null);
			VirtualFile vf = new VirtualFile(src.description);
			if (vf.exists()) {
				fetchFile(src.description, "", data, false, false);
			} else {
				fetchHttp( src.description, data );
			}

			if ((data.value == null) || (((OZByteArray) data.value).length() < 1)) {
				continue;
			}
			if (src.hidden) {
				OzParser parser = new OzParser();

				parser.parse(((OZByteArray) data.value).array());
				ByteRecord dst = new ByteRecord((String) key, new OZByteArray(
						parser.getData()), parser.getData().length, src.compressed,
						src.label);
				this.fileCache.put((String) key, dst);
			} else {
				ByteRecord dst = new ByteRecord((String) key,
						(OZByteArray) data.value, ((OZByteArray) data.value).length(),
						src.compressed, src.label);
				this.fileCache.put((String) key, dst);
			}
		}
	}

	/**
	 * Reads a URL fully into data. Unlike fetchHttpItem it neither queues a cache entry nor
	 * reports an ext_url, and any failure becomes a BarcodeException.
	 */
	public void fetchHttp( String fileIn, StringRef data) {
		ResourceHandle script = null;
		try {
			try {
				script = ResourceLoader.openFile(fileIn, false);
			} catch (Throwable e) {
				throw new BarcodeException("Could not open url \"" + fileIn + "\" : " + e.getMessage());
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			script.writeTo(bos);
			data.value = new OZByteArray(bos.toByteArray(), true);
		} catch (Throwable ex) {
			throw new BarcodeException(ex);
		} finally {
			if (script != null)
				script.close();
		}
	}

	/**
	 * Reads a file fully into out. When the first flag is set, the file is also queued as its own
	 * reload source through cacheItem, with the second flag passed on.
	 */
	public void fetchFile(String inFile, String storepath, StringRef out, boolean bThrowUp,
			boolean bThrowUp2) {
		ResourceHandle script;
		script = null;
		try {
			try {
				script = ResourceLoader.loadFile(inFile);
			} catch (Throwable e) {
				throw new BarcodeException("Could not open url \"" + inFile + "\" : " + e.getMessage());
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			script.writeTo(bos);
			out.value = new OZByteArray(bos.toByteArray(), true);

			if (bThrowUp) {
				cacheItem(inFile, storepath, inFile, false, bThrowUp2);
			}
		} catch (Throwable ex) {
			throw new BarcodeException(ex);
		} finally {
			if (script != null)
				script.close();
		}
	}

	/**
	 * Reads the file, queueing it for the file cache, and wraps the bytes in a stream. A
	 * zero-length file gives null.
	 */
	public CJDataInputStream openFileStream(String fname, String reppath, boolean bThrowUp) {
		StringRef data = new StringRef(null);
		fetchFile(fname, reppath, data, true, bThrowUp);
		if (data == null) {
			return null;
		}
		if (((OZByteArray) data.value).length() < 1) {
			return null;
		}

		return new CJDataInputStream(new ByteArrayInputStream(((OZByteArray) data.value).array(), 0, ((OZByteArray) data.value).size()));
	}

	/**
	 * Recomputes every derived field from settings. On the server API the FILE bit is dropped, so
	 * no on-disk cache is used there. The memory bit then creates or drops fileCache. Finally
	 * every key that findKeys returns under the prefix is copied into uslParams with the prefix
	 * removed, overwriting older values.
	 */
	public void reloadSettings() {
		this.sourceType = parseSourceType(this.settings.get("repository_agent.type"));

		this.ozServerHost = this.settings.get("repository_agent.ozserver.server");
		this.ozServerPort = OZ.parseIntLenient(this.settings.get("repository_agent.ozserver.port"));
		this.ozServerServlet = this.settings.get("repository_agent.ozserver.servlet");

		setLocalRoot(this.settings.get("repository_agent.local.root_path"));
		this.webRootPath = this.settings.get("repository_agent.webserver.root_path");
		this.ozpFilePath = this.settings.get("repository_agent.ozp.file_Path");
		this.userName = this.settings.get("repository_agent.user");
		this.password = this.settings.get("repository_agent.pass");
		this.encryptedPassword = this.settings.get("repository_agent.pass_encrypted");
		this.uslCheck = (this.settings.get("repository_agent.try_usl_check").equalsIgnoreCase("true"));
		this.cacheFlags = parseCacheFlags(this.settings.get("repository_agent.clientcachetype"));
		this.namespace = this.settings.get("repository_agent.namespace");
		this.licenseCheck = (this.settings.get("repository_agent.try_license_check").equalsIgnoreCase("true"));
		this.baselineDateTime = this.settings.get("repository_agent.server_baseline_datetime");

		if ((OZReportAPI.isServerAPI()) && (this.cacheFlags & 0x2) != 0) {
			this.cacheFlags -= 2;
		}

		if (isMemoryCache()) {
			if (this.fileCache == null) {
				this.fileCache = new StringMap();
			}
		} else
			clearFileCache();

		// Keys are walked from last to first, so when two keys map to the same stripped name the
		// earlier one in the list wins.
		CJOZAttributeList uslParams = getUslParams();
		String prefix = "";
		ObjectList keys = new ObjectList( String.class );
		this.settings.findKeys(prefix,  keys);
		for (int i1 = keys.size() - 1; i1 >= 0; --i1) {
			String key = (String) keys.elementAt(i1);
			if (key.length() > prefix.length()) {
				String value = this.settings.get(key);
				uslParams.put(OZ.safeSubstring(key, prefix.length(), key.length() - prefix.length()), value);
			}
		}
	}

	/**
	 * Resets the fields that parseUrl fills. Port -1 marks it as unset. localRoot, webRoot and
	 * ozpFile are left alone, so parseUrl sets localRoot before calling this.
	 */
	public void clearUrlInfo(ResourcePath req_url) {
		req_url.connType = "";
		req_url.userName = "";
		req_url.password = "";
		req_url.serverHost = "";
		req_url.serverPort = -1;
		req_url.serverUrl = "";
		req_url.category = "";
		req_url.itemName = "";
		req_url.localPath = "";
	}

	/**
	 * Looks up an alias for the address in settings. It returns true only when the alias is
	 * non-empty, and leaves the alias text in psi.
	 */
	boolean lookupSettings(StringRef str, StringRef psi) {
		String dn = (String) str.value;
		String key = "" + dn;
		psi.value = this.settings.get(key);
		if (((String) psi.value).length() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Parses the address and, for source codes 0 to 3 and 6, checks settings for an alias. When
	 * one exists the alias is parsed instead and replaces req_url.value, so callers see the
	 * rewritten address. Only one level of aliasing is followed, and codes -1, 4 and 5 are never
	 * aliased.
	 */
	public int resolveSource(StringRef req_url, ResourcePath repository_url) {
		int retype = parseUrl((String) req_url.value, repository_url);
		switch (retype) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 6:
			StringRef psi = new StringRef(null);
			if (lookupSettings(req_url, psi)) {
				retype = parseUrl((String) psi.value, repository_url);
				req_url.value = psi.value;
			}
			return retype;
		}
		return retype;
	}

	/**
	 * Fills params from an address and returns a source code, or -1 for addresses served by the
	 * early steps of the load methods. Those are "#" and "@" keys with a positive size, and base64
	 * data URLs whose marker appears within the first 42 characters. Encrypted addresses are
	 * decrypted first. Each "://" in the address splits it into an item path, a directive and an
	 * option text, and any failure is rethrown as a BarcodeException.
	 */
	public int parseUrl(String addrName, ResourcePath params) {
		params.localRoot = this.localRootPath;

		if ( !OZ.safeSubstring(addrName, 0, 1).equals("#") && !OZ.safeSubstring(addrName, 0, 1).equals("@")) {
			if ((addrName.length() > 6) && addrName.substring(0, 6).equalsIgnoreCase("")) {
				return -1;
			}
			if ((addrName.length() > 5) && addrName.substring(0, 5).equalsIgnoreCase("data:")
					&& (addrName.substring(0, OZ.minInt(42, addrName.length())).toLowerCase().indexOf(";base64,") > 0)) {
				return -1;
			}
		} else {
			int p_1 = addrName.indexOf(';');
			if (p_1 > 0) {
		    	String addrFind = OZ.safeSubstring(addrName, 1, p_1 - 1);
		    	int p_2 = addrName.indexOf(';', p_1+1);
		    	int nSize = 0;
		    	if (p_2 < 0)
		    		nSize = OZ.parseIntLenient( OZ.right(addrName, addrName.length() - p_1 - 1) );
		    	else
			    	nSize = OZ.parseIntLenient( OZ.safeSubstring(addrName, p_1+1, p_2 - p_1 - 1) );
				// "#" and "@" addresses that lack a key or a positive size are not treated as
				// cache keys and continue through normal parsing.
				if ((addrFind.length() > 0) && (nSize > 0)) {
					return -1;
				}
			}
		}

		try {
			StringRef data = new StringRef(addrName);
			this.encryptedPath = decryptSettingValue(data);
			if (this.encryptedPath) {
				addrName = (String) data.value;
			}
			clearUrlInfo(params);

			int[] pos = new int[10];
			String scheme = "";
			int pi = 0;
			
            if ( OZ.left(addrName, 8).equals("file:///") )
                addrName = addrName.replace("file:///", "file://");
            else if ( !OZ.left(addrName, 7).equals("file://" ) && OZ.left(addrName, 6).equals("file:/")) 
                addrName = addrName.replace("file:/", "file://");

			String prifix = "://";
			int prifixSize = prifix.length();
			pos[0] = addrName.indexOf(prifix);
			while ((pi < 9) && (pos[(pi++)] != -1)) {
				pos[pi] = addrName.indexOf(prifix, pos[(pi - 1)]
						+ prifixSize);
			}
			--pi;
			// An address without "://" is a plain file path and always returns 5. Backslashes
			// become slashes, and the category is taken relative to the local root only when the
			// file's folder is the same path as that root. Otherwise localRoot becomes the file's
			// own folder in backslash form.
			if (pi == 0) {
				params.serverUrl = "file://" + addrName;
				params.connType = "";
				StringRef fileName = new StringRef(addrName);
				fileName.value = ((String) fileName.value).replace("\\", "/");
				params.localPath = ((String) fileName.value);
				if ((!DesktopUtil.isWindows())
						&& (params.localPath.length() > 0)
						&& (params.localPath.charAt(0) != '/')) {
					params.localPath = '/' + params.localPath;
				}
				StringRef folder = new StringRef("");
				StringRef fname = new StringRef(params.itemName);
				splitPath((String) fileName.value, fname, folder);
				params.itemName = ((String) fname.value);
				String root = this.localRootPath.replace("\\", "/");
				if (PathUtil.samePath((String) folder.value, root)) {
					params.localRoot = this.localRootPath;
					params.category = OZ.substringFrom((String) folder.value, root.length());
					params.localRoot = params.localRoot.replace("/", "\\");
					return 5;
				}
				params.localRoot = ((String) fileName.value);
				params.localRoot = OZ.left(params.localRoot, params.localRoot.length() - params.itemName.length() - 1);
				params.localRoot = params.localRoot.replace("/", "\\");
				return 5;
			} else {
				int p2;
				if (!OZ.left(addrName, 3).equals("")) {
					if (addrName.length() > 4) {
						scheme = OZ.left(addrName, 4);

						// The first four characters decide the scheme, so "https" also matches
						// here. The item name is the last path segment after any query string is
						// removed, and the code is 4.
						if (scheme.equals("http")) {
							String fileIn;
							params.serverUrl = addrName;
							params.connType = "";
							
							fileIn = addrName;
							int p_4 = fileIn.indexOf("?");
							if (p_4 >= 0) { 	//remove parameter
								fileIn = OZ.left(fileIn, p_4);
							}
							
							StringRef folder = new StringRef("");
							StringRef fname = new StringRef(params.itemName);
							splitPath(fileIn, fname, folder);
							params.itemName = ((String) fname.value);
							
							return 4;
						}
						// A file URL keeps the text after "://" as the path. The item name is its
						// last segment and the local root is the folder before it, converted to
						// backslashes. The code is 5.
						if (scheme.equals("file")) {
							String fileIn;
							fileIn = OZ.safeSubstring(addrName,
									pos[0]
											+ prifixSize, addrName.length()
											- pos[0] - prifixSize);
							params.serverUrl = addrName;
							params.connType = "";
							StringRef fileName = new StringRef(fileIn);
							fileName.value = ((String) fileName.value).replace("\\",
									"/");
							params.localPath = ((String)fileName.value);

							if ((!DesktopUtil.isWindows())
									&& (params.localPath.length() > 0)
									&& (params.localPath.charAt(0) != '/')) {
								params.localPath = '/' + params.localPath;
							}
							StringRef folder = new StringRef("");
							StringRef fname = new StringRef(params.itemName);
							splitPath((String) fileName.value, fname, folder);
							params.itemName = ((String) fname.value);
							params.localRoot = ((String) fileName.value);
							p2 = params.localRoot.length() - params.itemName.length();
							params.localRoot = OZ.left(params.localRoot, p2 - 1);
							params.localRoot = params.localRoot.replace("/", "\\");
							return 5;
						}
						// Any other four-character scheme with a single separator is rejected with
						// -1.
						return -1;
					}
					if (pi == 1) {
						return -1;
					}
				}
			}
			// Closes the last segment at the end of the address so the item-path slice below has
			// an end position.
			pos[pi] = addrName.length();

			StringRef itemPathRef = new StringRef(OZ.safeSubstring(addrName,
					pos[0] + prifixSize, pos[1] - pos[0] - prifixSize));

			itemPathRef.value = ((String) itemPathRef.value).replace("\\", "/");

			StringRef folder = new StringRef(params.category);
			StringRef fname = new StringRef(params.itemName);
			splitPath((String) itemPathRef.value, fname, folder);
			params.category = ((String) folder.value);

			params.itemName = ((String) fname.value);

			// With no directive, the agent's own sourceType decides how the path is filled and is
			// returned unchanged: local paths under the local root, server coordinates with
			// servlet taking precedence, the archive folder for 3 or the web root for 6. Any other
			// type throws.
			if (pi == 1) {
				switch (this.sourceType) {
				case 2:
					params.connType = "";
					params.localRoot = this.localRootPath;
					params.localPath = (this.localRootPath + params.relativePath()).replace("/",
							"\\").replace("\\\\", "\\");
					break;
				case 1:
					params.connType = "";
					if (this.ozServerServlet.length() == 0) {
						params.serverHost = this.ozServerHost;
						params.serverPort = this.ozServerPort;
					} else {
						params.serverUrl = this.ozServerServlet;
					}
					params.userName = this.userName;
					params.password = this.password;
					params.localRoot = this.localRootPath;
					params.localPath = (params.localRoot + params.relativePath()).replace("/",
							"\\").replace("\\\\", "\\");
					
					break;
				default:
					if (this.sourceType == 3) {
						params.connType = "";
						params.ozpFile = this.ozpFilePath;
						String ozipFolderNamew = params.ozpFile
								+ "_tmpfolder"
								+ params.relativePath();
						// The local path is the part after the first "//" in the archive-folder
						// name, converted to backslashes.
						int p2 = ozipFolderNamew.indexOf("//");
						params.localPath = OZ.right(ozipFolderNamew, ozipFolderNamew.length()
								- p2 - 2);
						params.localPath = params.localPath.replace("/", "\\");
					} else if (this.sourceType == 6) {
						params.connType = "";
						params.webRoot = this.webRootPath;
					} else {
						throw new BarcodeException(
								"Error: unknwon source type. '"
										+ this.sourceType + "'");
					}
					break;
				}
				return this.sourceType;
			}
			String directiveText = OZ.safeSubstring(addrName, pos[1]
					+ prifixSize, pos[2] - pos[1] - prifixSize);
			String optText = OZ.right(addrName,
					addrName.length() - pos[2] - prifixSize);

			if (directiveText.equalsIgnoreCase("")) {
				// Option text of the form user:pass@host:port is cut at the first ':', the '@' and
				// the last ':'. For example "u:p@h:8080" gives user "u", password "p", host "h"
				// and port 8080. Empty options borrow all four from the agent.
				if (optText.length() == 0) {
					params.userName = this.userName;
					params.password = this.password;
					params.serverHost = this.ozServerHost;
					params.serverPort = this.ozServerPort;
				} else {
					String fld = OZ.left(optText,
							optText.indexOf(":"));
					String flp = OZ.safeSubstring(optText,
							optText.indexOf(":") + 1,
							optText.indexOf("@") - fld.length() - 1);
					String svr = OZ.safeSubstring(optText,
							optText.indexOf("@") + 1,
							optText.lastIndexOf(":")
									- optText.indexOf("@") - 1);
					String svp = OZ.right(optText, optText.length()
							- optText.lastIndexOf(":") - 1);
					params.userName = fld;
					params.password = flp;
					params.serverHost = svr;
					params.serverPort = OZ.parseIntLenient(svp);
				}
				params.connType = "";

				params.localRoot = this.localRootPath;
				params.localPath = (params.localRoot + params.relativePath()).replace(
						"/", "\\").replace("\\\\", "\\");
			} else if (directiveText.equalsIgnoreCase("")) {
				String fln = "";
				String flp = "";
				String svp = "";
				// Here the options take the form user:pass@servletUrl, cut at the first ':' and
				// the first '@'. The HTML character references &#58; and &#64; in the user and
				// password are turned back into ':' and '@'. Empty options borrow the agent's
				// user, password and servlet.
				if (optText.length() == 0) {
					fln = this.userName;
					flp = this.password;
					svp = this.ozServerServlet;
				} else {
					fln = OZ.left(optText,
							optText.indexOf(":"));
					flp = OZ.safeSubstring(optText,
							optText.indexOf(":") + 1,
							optText.indexOf("@") - fln.length() - 1);
					svp = OZ.right(optText, optText.length()
							- optText.indexOf("@") - 1);
					fln = OZ.replaceText(
							OZ.replaceText(fln, "&#58;", ":"), "&#64;",
							"@");
					flp = OZ.replaceText(
							OZ.replaceText(flp, "&#58;", ":"), "&#64;",
							"@");
				}
				params.userName = fln;
				params.password = flp;
				params.serverUrl = svp;
				params.connType = "";

				params.localRoot = this.localRootPath;
				params.localPath = (params.localRoot + params.relativePath()).replace(
						"/", "\\").replace("\\\\", "\\");
			} else if (directiveText.equalsIgnoreCase("")) {
				params.connType = "";
				String pfname = "";
				if (optText.length() == 0) {
					pfname = this.ozpFilePath;
				} else {
					pfname = optText;
				}
				params.ozpFile = pfname;
				String ozipFolderNamew = params.ozpFile + "_tmpfolder"
						+ params.relativePath();
				int p2 = ozipFolderNamew.indexOf("//");
				params.localPath = OZ.right(ozipFolderNamew, ozipFolderNamew.length()
						- p2 - 2);
				params.localPath = params.localPath.replace("/", "\\");
			} else if (directiveText.equalsIgnoreCase("ozplocal")) {
				params.connType = "";
				String pfname = "";
				if (optText.length() == 0) {
					pfname = this.localRootPath;
				} else {
					pfname = optText;
					pfname = resolveRelativePath(pfname,
							DesktopUtil.getDirPath(false));
				}
				params.localRoot = pfname;
				params.localPath = (params.localRoot + params.relativePath()).replace(
						"/", "\\").replace("\\\\", "\\");
			} else if (directiveText.equalsIgnoreCase("ozpwebserver")) {
				params.connType = "";
				String pfname = "";
				if (optText.length() == 0) {
					pfname = this.webRootPath;
				} else {
					pfname = optText;
				}
				params.webRoot = pfname;
			} else {
				throw new BarcodeException(
						"Error: unknown OZURL repository source directive. '"
								+ addrName + "" + directiveText + "'");
			}
			return parseSourceType(params.connType);
		} catch (Throwable ex) {
			throw new BarcodeException(ex);
		}
	}

	/**
	 * Uses the text after the last dot as the extension; a name without a dot passes the whole
	 * name. The extension is mapped to a type code by OZItemInfo.
	 */
	public static int getItemType(String item_name) {
		String ext = item_name;
		int p1 = ext.lastIndexOf('.');
		ext = OZ.right(ext, ext.length() - p1 - 1);
		return OZItemInfo.GetItemTypeByExt(ext);
	}

	public boolean loadLoginInfo(IntRef cpVersion) {
		return loadLoginInfo(cpVersion, null);
	}

	/**
	 * Builds the login cache key. For a host connection it is "LOGIN: user:host:port:", for
	 * example "LOGIN: admin:srv:8003:". For a servlet connection it is "LOGIN:
	 * user::0:servletUrl". The user becomes "guest" whenever the agent's own user name is empty,
	 * even when info is given. On a hit the cached protocol version is returned through cpVersion.
	 */
	public boolean loadLoginInfo(IntRef cpVersion, MakerEntry info) {
		LoginInfo li = null;
		if (info != null) {
			String lkey = "LOGIN: "
					+ ((this.userName.length() == 0) ? "guest" : info.userName) + ":"
					+ ((info.servletUrl.length() == 0) ? info.serverHost + ":" + info.serverPort + ":" : ":0:" + info.servletUrl);
			li = (LoginInfo) LoginInfo.global_OZCPCache().get(lkey);
		} else {
			String lkey = "LOGIN: "
					+ ((this.userName.length() == 0) ? "guest"
							: this.userName)
					+ ":"
					+ ((this.ozServerServlet.length() == 0) ? this.ozServerHost
							+ ":" + this.ozServerPort + ":" : ":0:"
							+ this.ozServerServlet);
			li = (LoginInfo) LoginInfo.global_OZCPCache().get(lkey);
		}
		if (li != null) {
			cpVersion.value = li.m_cpVersion;
			
			return true;
		}
		return false;
	}

	/**
	 * Opens a session from linfo, optionally fetches USL parameters and client information, logs
	 * in, and requests one item. The connect flag picks the instance-stream calls over the
	 * direct-item calls, and the disconnect bit 8 picks the second variant of either. symturn
	 * carries the cache timestamp to the server. The API is released in the finally block on every
	 * path.
	 */
	public CJDataInputStream fetchItemStream(MakerEntry linfo, String sourcePath,
			int item_type, String item_name, boolean connect, boolean bThrowUp,
			LongList symturn) {
		CJDataInputStream ret;
		OZFrameWorkAPI api = null;
		try {
			api = createEntryApi(linfo, false);
			if (this.uslCheck) {
				try {
					api.getUSL(sourcePath, item_name, getUslParams());
				} catch (Throwable ex) {
					if (api != null) {
						try {
							api.release();
						} catch (IOException ex2) {
						}
						api = null;
					}
					throw new BarcodeException(ex);
				}
			}
			
			if (this.licenseCheck) {
				Environment oEnv = new Environment();
				oEnv.GetClientInfo();
			}

			try {
				api.loginToServer();
			} catch (Throwable ex) {
				if (api != null) {
					try {
						api.release();
					} catch (IOException ex2) {
					}
					api = null;
				}
				throw new BarcodeException(ex);
			}
			CJDataInputStream stream;
			try {
				if (connect) {
					if ((this.cacheFlags & 0x8) == 8) {
						stream = api.getOZDataInfo_stream2(sourcePath,
								item_type, item_name, symturn, this.baselineDateTime);
					} else {
						stream = api.getOZDataInfo_stream(sourcePath,
								item_type, item_name, symturn, this.baselineDateTime);
					}
				} else {
					if ((this.cacheFlags & 0x8) == 8)
						stream = api.getDirectItem2(
								sourcePath, item_type, item_name,
								symturn, bThrowUp, this.baselineDateTime);
					else
						stream = api.getDirectItem(sourcePath,
								item_type, item_name, symturn, bThrowUp, this.baselineDateTime);
				}
			} catch (Throwable ex) {
				
				throw new BarcodeException(ex);
			}
			// Server parameters are merged rather than replaced, under the global login cache lock
			// shared with testConnection and checkLogin.
			synchronized (LoginInfo.global_OZCPCache()) {
				CJOZAttributeList srp = getServerParams();
				srp.putAll(api.getUSLServerParams());
				ret = stream;
			}
		} finally {
			if (api != null) {
				try {
					api.release();
				} catch (IOException ex) {
				}
				api = null;
			}
		}
		return ret;
	}

	/**
	 * Batch form of fetchItemStream without the login, USL and license steps. It uses the same
	 * connect and disconnect-bit choice of server calls, and the API is released in the finally
	 * block.
	 */
	public ObjectList fetchItemStreams(MakerEntry linfo,
			ObjectList sourcePaths, IntList item_types,
			ObjectList itemNames, BooleanArray fetchFlags, LongList dturns,
			boolean connect) {
		OZFrameWorkAPI api = createEntryApi(linfo, true);
		ObjectList ret = new ObjectList(CJDataInputStream.class);
		try {
			if (connect) {
				if ((this.cacheFlags & 0x8) == 8) {
					ret = api.getOZDataInfo_streams2(sourcePaths, item_types,
							itemNames, dturns, this.baselineDateTime);
				} else {
					ret = api.getOZDataInfo_streams(sourcePaths, item_types,
							itemNames, dturns, this.baselineDateTime);
				}
			} else {
				if ((this.cacheFlags & 0x8) != 8) {
					int offset = 0;
					ObjectList collected = new ObjectList(CJDataInputStream.class);
					while (true) {
						int fetched = sourcePaths.size() - offset;
						ObjectList directItems = api.getDirectItems(offset, fetched, sourcePaths,
								item_types, itemNames, dturns, fetchFlags, this.baselineDateTime);
						// A null reply from the direct-items call returns the empty list created
						// above.
						if (directItems == null) {
							return ret;
						}
						if (fetched == sourcePaths.size() - offset) {
							if (offset == 0) {
								return directItems;
							}
							for (int i3 = 0; i3 < fetched; i3++) {
								collected.add(directItems.get(i3));
								directItems.set(i3, null);
							}
							directItems.clear();
							ret = new ObjectList(CJDataInputStream.class, collected.size());
							for (int i3 = 0; i3 < collected.size(); i3++) {
								ret.set(i3, collected.elementAt(i3));
							}
							return ret;
						}
						for (int i3 = 0; i3 < fetched; i3++) {
							collected.add(directItems.get(i3));
							directItems.set(i3, null);
						}
						directItems.clear();
						offset += fetched;
					}
				}
				ret = api.getDirectItems2(sourcePaths, item_types, itemNames,
						dturns, fetchFlags, this.baselineDateTime);
			}
		} catch (Throwable ex) {
			
			throw new BarcodeException(ex);
		} finally {
			if (api != null) {
				try {
					api.release();
				} catch (IOException ex) {
				}
				api = null;
			}
		}

		return ret;
	}

	private String buildRequestUrl(boolean isStream, MakerEntry linfo, String itemName,
			String sourcePath, boolean connect, boolean bThrowUp){
		if (isStream) {
			return String.format("", new Object[] { linfo.servletUrl, linfo.serverHost,
					Integer.valueOf(linfo.serverPort), itemName, sourcePath,
					Boolean.valueOf(connect), Boolean.valueOf(bThrowUp) });
		}
		return String.format("", new Object[] { linfo.servletUrl, linfo.serverHost,
				Integer.valueOf(linfo.serverPort), itemName, sourcePath,
				Boolean.valueOf(connect), Boolean.valueOf(bThrowUp) });
	}

	/**
	 * Fetches one server item, using the on-disk cache when the FILE bit is set. The cache path is
	 * the URL-encoded request string, which uses the encoded variant when the CRYPT bit is set and
	 * the item type is not 30001. An existing cache file's time, in seconds, becomes the
	 * millisecond timestamp in symturn. The server result then goes through fetchItemCached.
	 */
	public CJDataInputStream fetchItem(MakerEntry linfo, String sourcePath,
			int item_type, String item_name, boolean connect, boolean bThrowUp, String fsource, StringRef ext_url, boolean bThrowUp2) {
		boolean useCache = false;
		boolean encrypted = false;
		LongList symturn = null;

		if (this.encryptedPath) {
			sourcePath = decryptValue(sourcePath);
			item_name = decryptValue(item_name);
		}

		symturn = new LongList(1, 0L);
		String path = "";

		useCache = (this.cacheFlags & 0x2) == 2;
		encrypted = (this.cacheFlags & 0x4) == 4;
		if (useCache) {
			String request = "";
			// Names longer than one character get a leading slash, so "a.ozr" and "/a.ozr" share
			// one cache path.
			if ((item_name.length() > 1)
					&& (!item_name.startsWith("/"))) {
				item_name = "/" + item_name;
			}

			if ((encrypted) && (item_type != 30001))
				request = buildRequestUrl(true, linfo, item_name, sourcePath,
						connect, bThrowUp);
			else {
				request = buildRequestUrl(false, linfo, item_name, sourcePath,
						connect, bThrowUp);
			}
			path = UrlCodec.encodeQuery(request);

			RepositoryCache cacheFile = new RepositoryCache();

			if (cacheFile.open(path, "rw")) {
				symturn.set(0, cacheFile.getTime() * 1000L);
				cacheFile.close();
			}
		}

		return fetchItemCached(fetchItemStream(linfo, sourcePath, item_type,
				item_name, connect, bThrowUp, symturn), path, symturn, linfo, sourcePath,
				item_type, item_name, connect, bThrowUp, fsource, ext_url, bThrowUp2);
	}

	/**
	 * Returns ret unchanged unless the FILE bit is set. A fresh server stream is written to the
	 * cache file, encoded with OzWriter under the CRYPT bit unless the type is 30001, and queued
	 * as a fileCache source. The file time is set from symturn, and the stream is rewound for the
	 * caller. With no server stream, the cached file is read back and decoded the same way. If the
	 * cache file cannot be opened, the item is fetched again with a zero timestamp.
	 */
	public CJDataInputStream fetchItemCached(CJDataInputStream ret,
			String path, LongList symturn, MakerEntry linfo,
			String sourcePath, int item_type, String item_name,
			boolean connect, boolean bThrowUp, String fsource, StringRef ext_url,
			boolean bThrowUp2) {
		boolean useCache = (this.cacheFlags & 0x2) == 2;
		boolean encrypted = (this.cacheFlags & 0x4) == 4;

		if (useCache) {
			if (ret != null) {
				RepositoryCache cacheFile = new RepositoryCache();
				try {
					if (cacheFile.open(path, "rw")) {
						OZByteArray ba = new OZByteArray(ret
								.readToEnd(), true);

						if ((encrypted) && (item_type != 30001)) {
							OzWriter writer = new OzWriter(2);
							try {
								cacheFile.write(writer.encode(ba.toArray()));
							} catch (Throwable ex) {
								throw new BarcodeException(ex,
										"Error : Can not write to cache \""
												+ path + "\" file");
							}

						} else {
							cacheFile.write(ba);
							ext_url.value = cacheFile.getPath();
						}
						cacheItemWithFlags(fsource, "FROM_OZSERVER", cacheFile.getPath(), connect, bThrowUp2, encrypted);
						// symturn holds milliseconds while the cache file stores seconds, hence
						// the division; for example 1700000000000 becomes 1700000000.
						cacheFile.setTime((symturn.get(0)) / 1000L);
					}
				} catch (Exception ex) {
					throw new BarcodeException(ex);
				} finally {
					cacheFile.close();
					try {
						ret.reset();
					} catch (IOException io) {
					}
				}
			} else {
				RepositoryCache cacheFile = new RepositoryCache();
				try {
					if (cacheFile.open(path, "rw")) {
						cacheItemWithFlags(fsource, "FROM_OZSERVER",
								cacheFile.getPath(), connect, bThrowUp2, encrypted);
						if ((encrypted) && (item_type != 30001)) {
							OzParser parser = new OzParser();
							byte[] raw = new byte[cacheFile.length()];
							cacheFile.read(raw);
							cacheFile.close();
							parser.parse(raw);
							ret = new CJDataInputStream(
									new ByteArrayInputStream(parser.getData()));
						} else {
							OZByteArray ba = new OZByteArray();
							cacheFile.read(ba);
							ret = new CJDataInputStream(
									new ByteArrayInputStream(ba.array(),
											0, ba.size()));
							ext_url.value = cacheFile.getPath();
						}
					} else {
						symturn.set(0, 0L);
						ret = fetchItemStream(linfo, sourcePath,
								item_type, item_name, connect, bThrowUp,
								symturn);
					}
				} catch (Exception ex) {
					throw new BarcodeException(ex);
				} finally {
					cacheFile.close();
				}
			}
		}
		return ret;
	}

	/**
	 * Batch form of fetchItem. Every item gets a cache path and a timestamp, and decrypted names
	 * are written back into sourcePaths and itemNames so the server request uses them. After one
	 * batched request each slot goes through fetchItemCached. A null reply is replaced by an empty
	 * list of len slots so every item can still fall back to its cache file.
	 */
	public ObjectList fetchItemBatch(MakerEntry linfo,
			ObjectList sourcePaths, IntList item_types,
			ObjectList itemNames, BooleanArray fetchFlags, ObjectList fsource,
			boolean connect, boolean bThrowUp2) {
		ObjectList ret = null;
		ObjectList paths = new ObjectList(String.class);

		boolean useCache = (this.cacheFlags & 0x2) == 2;
		boolean encrypted = (this.cacheFlags & 0x4) == 4;
		int len = sourcePaths.size();
		LongList dturns = new LongList(len);
		String path;
		String request;
		int i1;
		if (useCache) {
			for (i1 = 0; i1 < len; ++i1) {
				dturns.set(i1, 0L);
				String sourcePath = (String) sourcePaths.get(i1);
				String itemName = (String) itemNames.get(i1);

				if (this.encryptedPath) {
					sourcePath = decryptValue(sourcePath);
					itemName = decryptValue(itemName);
					sourcePaths.set(i1, sourcePath);
					itemNames.set(i1, itemName);
				}

				if ((itemName.length() > 1)
						&& (!itemName.startsWith("/"))) {
					itemName = "/" + itemName;
				}

				if ((encrypted) && (
						(item_types.get(i1) != 30001)))
					request = buildRequestUrl(true, linfo, itemName,
							sourcePath, connect, fetchFlags.get(i1));
				else {
					request = buildRequestUrl(false, linfo, itemName,
							sourcePath, connect, fetchFlags.get(i1));
				}
				path = UrlCodec.encodeQuery(request);
				paths.add(path);

				RepositoryCache cacheFile = new RepositoryCache();

				// A missing cache file leaves the item's timestamp at 0.
				if (cacheFile.open(path, "rw")) {
					dturns.set(i1, cacheFile.getTime() * 1000L);
					cacheFile.close();
					cacheFile = null;
				}
			}
		}

		ret = fetchItemStreams(linfo, sourcePaths,
				item_types, itemNames, fetchFlags, dturns, connect);

		if (useCache) {
			if (ret == null) {
				ret = new ObjectList(CJDataInputStream.class, len);
			}
			StringRef extRef = new StringRef(null);
			for (i1 = 0; i1 < len; ++i1) {
				CJDataInputStream ret_i1 = fetchItemCached(
						(CJDataInputStream) ret.get(i1), (String) paths
								.get(i1), new LongList(1, dturns.get(i1)),
						linfo, (String) sourcePaths.get(i1),
						item_types.get(i1), (String) itemNames.get(i1),
						connect, fetchFlags.get(i1),
						(String) fsource.get(i1), extRef, bThrowUp2);
				ret.set(i1, ret_i1);
			}
		}
		return ret;
	}

	public boolean isUslCheck() {
		return this.uslCheck;
	}

	/**
	 * Returns true without any contact when no server is configured. Otherwise it clears the
	 * broker's USL parameters under the global lock, optionally fetches fresh ones, asks for
	 * server info, and replaces the stored server parameters with the reply instead of merging.
	 * Any failure becomes a BarcodeException, and the API is released in the finally block.
	 */
	public boolean testConnection() {
		OZFrameWorkAPI api = null;
		boolean login;
		try {
			api = createCurrentApi(false);
			if (api == null) {
				return true;
			}

			api.SetAccessID( this.getAccessId() );
			
			if (this.uslCheck) {
				synchronized (LoginInfo.global_OZCPCache()) {
					if (api.broker.uslinfo_rc.params != null) {
						api.broker.uslinfo_rc.params.clear();
					}
				}
				api.getUSL("", "/", getUslParams());
			}
			api.getServerInfo();
			synchronized (LoginInfo.global_OZCPCache()) {
				CJOZAttributeList srp = getServerParams();
				srp.clear();
				srp.putAll(api.getUSLServerParams());
				login = true;
			}
		} catch (Throwable ex) {
			throw new BarcodeException(ex);
		} finally {
			if (api != null) {
				try {
					api.release();
				} catch (IOException ex) {
				}
				api = null;
			}
		}
		return login;
	}

	public CJOZAttributeList getUslParams() {
		if (this.uslParams == null) {
			this.uslParams = new CJOZAttributeList();
		}
		return this.uslParams;
	}

	public CJOZAttributeList getServerParams() {
		if (this.serverParams == null) {
			this.serverParams = new CJOZAttributeList();
		}
		return this.serverParams;
	}

	/**
	 * Writes a record count followed by each record's own serialised form for serverType. A
	 * missing map writes a count of 0. Null values are skipped and the count is recomputed from
	 * the records actually written, so readCache sees a matching count.
	 */
	public void writeCache(CJDataOutputStream os, int serverType)
			throws IOException {
		int cnt;
		if (this.fileCache == null) {
			os.writeInt(0);
			return;
		}

		ObjectList values = new ObjectList(ByteRecord.class);
		cnt = 0;
		for (Object key : this.fileCache.keySet()) {
			ByteRecord value = (ByteRecord) this.fileCache.get((String) key);
			if (value != null) {
				values.add(value);
			}
			++cnt;
		}

		cnt = values.size();
		os.writeInt(cnt);

		for (int i1 = 0; i1 < cnt; ++i1) {
			ByteRecord item = (ByteRecord) values.elementAt(i1);
			item.writeTo(os, serverType);
		}
	}

	/**
	 * A count below 1 returns before any map is created. Records are added under their own keys,
	 * replacing any existing entry with the same key, and existing entries with other keys are
	 * kept.
	 */
	public void readCache(CJDataInputStream is, int clientType)
			throws IOException {
		int cnt = is.readInt();
		if (cnt < 1) {
			return;
		}

		if (this.fileCache == null) {
			this.fileCache = new StringMap();
		}

		for (int i1 = 0; i1 < cnt; ++i1) {
			ByteRecord item = new ByteRecord(is, clientType);
			this.fileCache.put(item.key, item);
		}
	}

	/**
	 * Writes cached items and two index files into the archive. When the memory bit is clear, a
	 * fresh fileCache is filled from the queued sources by flushCache and dropped again at the
	 * end. Only records marked compressed are written. Each one is stored under a folder and file
	 * name derived from its key, and a key, separator and archive path line is appended to ra.conf
	 * in little-endian UTF-16. Item-fetch settings go to ra_item_fetch.conf.
	 */
	public void saveCacheConfig(OzpArchive archive, String newPeaceFileName,
			boolean appendConfig) {
		if (!isMemoryCache()) {
			clearFileCache();
			this.fileCache = new StringMap();
		}
		flushCache();

		int i1 = 0;
		StringRef folder = new StringRef(newPeaceFileName);
		StringRef fileName = new StringRef(null);
		OZByteArray ra_conf_array = new OZByteArray();
		String lineSp = "";
		for (Object key : this.fileCache.keySet()) {
			ByteRecord record = (ByteRecord) this.fileCache
					.get((String) key);
			if ((record != null) && (record.compressed)) {
				OZByteArray ba = new OZByteArray(record.data
						.toArray(), true);
				String addr = (String) key;
				if (addr.indexOf("") == 0) {
					int p_1 = -1;
					addr = OZ.right(addr, addr.length() - 6);
					p_1 = addr.indexOf("://");
					if (p_1 > 0) {
						String addrT = addr.toLowerCase();
						if (((addrT.indexOf("", p_1 + 3) == p_1 + 3) || 
								(addrT.indexOf("", p_1 + 3) == p_1 + 3) ||
								(addrT.indexOf("", p_1 + 3) == p_1 + 3) ||
								(addrT.indexOf("ozplocal", p_1 + 3) == p_1 + 3) ||
								(addrT.indexOf("ozpwebserver", p_1 + 3) == p_1 + 3)) == false) {
							p_1 = -1;
						}

						// For keys carrying a recognised directive, the directive part is cut off
						// while an "_obj_stream" ending is kept, and the result is forced to start
						// with '/'.
						if (p_1 > 0) {
							if ((addr.length() > 11) && (OZ.right(addr, 11).equals("_obj_stream")))
								addr = addr.substring(0, p_1) + "_obj_stream";
							else
								addr = addr.substring(0, p_1);
						}
					}
					if (addr.charAt(0) != '/')
						addr = '/' + addr;
				}
				// Stream entries are named after the last segment of their key, using 47, the code
				// of '/'.
				if ((addr.length() > 11) && (OZ.right(addr, 11).equals("_obj_stream"))) {
					splitPath(addr, fileName, folder);
					fileName.value = OZ.right(addr, addr.length() - addr.lastIndexOf(47) - 1);
					fileName.value = "" + (String) fileName.value;
				} else if (addr.indexOf("") == addr.length() - 4) {
					splitPath(addr, fileName, folder);
				} else {
					// Other records are skipped when appendConfig is false. Otherwise they are
					// stored under "<name>/ra_cache" with a name built from i1. i1 counts every
					// key, including skipped ones, so the numbers can have gaps.
					if (!appendConfig) {
						++i1;
						continue;
					}
					folder.value = newPeaceFileName + "/ra_cache";

					fileName.value = String.format("", new Object[] { Integer.valueOf(i1) });
				}
				archive.putEntry((String) folder.value, (String) fileName.value, ba);
				String ll;
				// Each line gets exactly one leading slash. A root folder gives "/name", a
				// relative folder "cat" gives "/cat/name", and an absolute folder is used as is.
				if (((String) folder.value).equals("/")) {
					ll = (String) folder.value + (String) fileName.value + "\n";
				} else if (!((String) folder.value).startsWith("/")) {
					ll = "/" + (String) folder.value + "/" + (String) fileName.value
							+ "\n";
				} else {
					ll = (String) folder.value + "/" + (String) fileName.value + "\n";
				}
				ra_conf_array.writeBytes(OZ.toUnicodeLittleBytes((String) key));
				ra_conf_array.writeBytes(OZ.toUnicodeLittleBytes(lineSp));
				ra_conf_array.writeBytes(OZ.toUnicodeLittleBytes(ll));
			}
			++i1;
		}

		if (!isMemoryCache()) {
			clearFileCache();
		}

		ra_conf_array.position(0);
		archive.putEntry(newPeaceFileName, "ra.conf", ra_conf_array);

		OZByteArray fetch_conf_array = new OZByteArray();

		String confName = "ra_item_fetch.conf";
		ObjectList keys = new ObjectList(String.class);
		String srcName = "repository_agent.item_fetch_src.args.";
		this.settings.findKeys(srcName, keys);
		// Every setting under the item-fetch prefix is written as a key, separator and value line,
		// with the prefix removed from the key.
		for (int i = keys.size() - 1; i >= 0; i--) {
			String key = (String)keys.elementAt(i);
			if (key.length() > srcName.length()) {
				String value = this.settings.get(key);
				fetch_conf_array.writeBytes(OZ.toUnicodeLittleBytes(OZ.safeSubstring(key, srcName.length(), key.length() - srcName.length())));
				fetch_conf_array.writeBytes(OZ.toUnicodeLittleBytes(lineSp));
				fetch_conf_array.writeBytes(OZ.toUnicodeLittleBytes(value));
				fetch_conf_array.writeBytes(OZ.toUnicodeLittleBytes("\n"));
			}
		}
		fetch_conf_array.position(0);
		archive.putEntry(newPeaceFileName, confName, fetch_conf_array);
	}

	/**
	 * Registers the archive under fname for getConnector and then reads ra_item_fetch.conf from
	 * the current item path inside it. Each non-empty line is split at the separator, and when
	 * text precedes it the remainder is stored in settings under the item-fetch prefix. It returns
	 * true for any non-null archive, even without that file.
	 */
	public boolean loadArchive(String fname, OzpArchive archive) {
		int n = 0;
		if (archive == null) {
			return false;
		}
		this.connectors.put(fname, archive);

		String path = getItemPath();
		String confName = "ra_item_fetch.conf";
		OZByteArray conf = new OZByteArray();

		if (archive.readEntry( path, confName, conf)) {			
			String str = new String(OZ.decodeUnicodeLittle(conf));
			StringTokenizer tok = new StringTokenizer(str, "\n");
			String srcName = "repository_agent.item_fetch_src.args.";
			while (tok.hasMoreTokens()) {
				String line = tok.nextToken();
				n = line.length();
				if (n != 0) {
					int p_1 = line.indexOf("");
					if ((p_1 > 0) && (line.length() > p_1 + 4)) {
						String key = OZ.left(line, p_1);
						String value = OZ.right(line, line.length() - p_1 - 4);
						this.settings.put(srcName + key, value);
					}
				}
			}
		}
		return true;
	}

	/**
	 * Returns null for names that loadArchive never registered.
	 */
	public OzpArchive getConnector(String fname) {
		if (this.connectors.containsKey(fname)) {
			return (OzpArchive) this.connectors.get(fname);
		}
		return null;
	}

    /**
     * Decodes a value with the server codec, using SourceFactory.serverPrefix as both key and
     * salt. IO failures become BarcodeException.
     */
    public String decryptValue(String strvalue) {
      String key = SourceFactory.serverPrefix;
      PageLoader rm = new PageLoader();
      try {
        return rm.serverCodec().withKey(key).withText(strvalue).withSalt(key).decode(strvalue);
      } catch (IOException ex) {
        throw new BarcodeException(ex);
      }
    }

	/**
	 * Only values starting with "[encryptedforserver]." are decoded, in place, and the method
	 * reports true. Other values are left untouched and it returns false.
	 */
	public boolean decryptSettingValue(StringRef str) {
		String key = "[encryptedforserver].";
		try {
			if (!((String) str.value).startsWith(key)) {
				return false;
			}
			str.value = new PageLoader().prefixedCodec().withKey((String) str.value).decode((String) str.value);
			return true;
		} catch (IOException ex) {
			throw new BarcodeException(ex);
		}
	}

	/**
	 * True only when connectors are enabled, the agent's archive is registered, the address is not
	 * a base64 data URL, and openResource finds it. The address is resolved first, so a settings
	 * alias is what the archive is asked for.
	 */
	public boolean isConnectorItem(String url) {
		if (this.connectorEnabled) {
			ResourcePath repository_url = new ResourcePath();
			StringRef req_url = new StringRef(url);
			resolveSource(req_url, repository_url);

			OzpArchive connector = getConnector(this.ozpFilePath);
			StringRef path = new StringRef("");
			if ((connector != null)
					&& ((OZ.compareIgnoreCase(url.substring(0, OZ.minInt(url.length(), 5)),
							"data:") != 0) || (url.indexOf(";base64,") <= 0))
					&& (connector.openResource(getItemPath(),
							(String) req_url.value, repository_url, path,
							false))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A servlet value equal to "dummy" in any case accepts any login. Without a configured server
	 * it returns false. The given user and password are passed as the first two USL arguments, the
	 * login result from the server is returned, and the server parameters are merged under the
	 * global lock.
	 */
	public boolean checkLogin(String usr, String pwd) {
		if (OZ.compareIgnoreCase(this.ozServerServlet, "dummy") == 0) {
			return true;
		}

		OZFrameWorkAPI api = null;
		boolean ret;
		try {
			api = createCurrentApi(false);
			if (api == null) {
				return false;
			}

			if (this.uslCheck) {
				api.getUSL(usr, pwd, getUslParams());
			}
			if (this.licenseCheck) {
				Environment oEnv = new Environment();
				oEnv.GetClientInfo();
			}

			boolean login;
			try {
				login = api.loginToServer();
			} catch (Throwable ex) {
				throw new BarcodeException(ex);
			}
			synchronized (LoginInfo.global_OZCPCache()) {
				CJOZAttributeList srp = getServerParams();
				srp.putAll(api.getUSLServerParams());
				ret = login;
			}
		} finally {
			if (api != null) {
				try {
					api.release();
				} catch (IOException ex) {
				}
				api = null;
			}
		}

		return ret;
	}

	public void setConnectorEnabled(boolean value) {
		this.connectorEnabled = value;
	}

	/**
	 * Empty hrefs and hrefs that are already base64 data URLs are returned unchanged. Otherwise
	 * the item is loaded and returned as a base64 data URL. With a content type, the item name's
	 * extension completes the MIME type, with "jpg" becoming "jpeg"; for example "logo.jpg" with
	 * "image" gives "data:image/jpeg;base64,...". A name with no extension or a trailing dot gets
	 * no type. Any exception or missing item returns href.
	 */
	public String toDataUrl(String href, String contentType) {
		if ((OZ.isNullOrEmptyText(href)) || ((OZ.safeSubstring(href, 0, 5).toLowerCase().equals("data:")) && ((href.indexOf(";base64,") > 0) || (href.toLowerCase().indexOf(";base64,") > 0)))) {
			return href;
		}
		StringRef req_url = new StringRef(href);
		StringRef ca = new StringRef(null);
		
		try{
			loadItem(req_url, ca, false);
			String ret = href;
			if (ca.value == null) {
				return ret;
			}
			if (!OZ.isNullOrEmptyText(contentType)) {
				ResourcePath prms = new ResourcePath();
				resolveSource(new StringRef(href), prms);
				String fileName = prms.itemName;
				int p_1 = fileName.lastIndexOf('.');
				if (p_1 <= 0) {
					return "data:;base64," + Base64Encoder2.encode( ((OZByteArray) ca.value).toArray());
				}
				if (p_1 >= fileName.length() - 1) {
					return "data:;base64," + Base64Encoder2.encode( ((OZByteArray) ca.value).toArray());
				}
				String dataType = fileName.substring(p_1 + 1,
						fileName.length()).toLowerCase();
				if (OZ.compareIgnoreCase(dataType, "jpg") == 0)
					dataType = "jpeg";
				else if (OZ.compareIgnoreCase(dataType, "") == 0) {
					dataType = "tiff";
				}
				dataType = contentType + "/" + dataType;
				return "data:" + dataType + ";base64," + Base64Encoder2.encode( ((OZByteArray) ca.value).toArray());
			}
			
			return "data:;base64," + Base64Encoder2.encode( ((OZByteArray) ca.value).toArray());
		}
		catch( BarcodeException e ){
			return href;
		}
		catch( Exception e ){
			return href;
		}
	}

	/**
	 * Starts as "OZ_DEFAULT_ACCESS_ID" and is applied to every API instance by configureApi.
	 */
	private String accessId;

	public void setAccessId(String accessId){
		this.accessId = accessId;
	}

	public String getAccessId(){
		return this.accessId; 
	}

	/**
	 * Attached only to servlet-based APIs created with connectExt set.
	 */
	private JApplet applet = null;
	
    public void setApplet( JApplet o_app ) {
    	this.applet = o_app;     
    }

	public static String decodeOzZipText(String unzippedText) {
		if (OZ.safeSubstring(unzippedText, 0, 12).equals("ozziptext://")) {
			byte[] data = Gzip.decompress(
					Base64Encoder2.decode(OZ.substringFrom(unzippedText, 12)));
			try {
				unzippedText = new String(data, 0, data.length, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
		}
		return unzippedText;
	}
	
	// Marks the session as an e-form session when the path points to a known form host.
	private static void markEFormHost(String path){
		int p_1;
		
		if ( Environment.s_beForm)
			return;
		
		p_1 = path.indexOf(".forms-one.example/");
		// p_1 must be positive and must come before any query string, so a host suffix that
		// appears only inside query parameters does not count.
		if ( p_1 > 0){
			int p_2 = path.indexOf("?");
			if ( (p_2 < 0) || (p_2 > p_1) ){
				Environment.s_beForm = true;
				
				return;
			}
		}
		p_1 = path.indexOf(".forms-two.example/");
		if ( p_1 > 0){
			int p_2 = path.indexOf("?");
			if ( (p_2 < 0) || (p_2 > p_1) ){
				Environment.s_beForm = true;
				
				return;
			}
		}
		p_1 = path.indexOf(".forms-three.example/");
		if ( p_1 > 0){
			int p_2 = path.indexOf("?");
			if ( (p_2 < 0) || (p_2 > p_1) ){
				Environment.s_beForm = true;
				
				return;
			}
		}
		p_1 = path.indexOf("");
		if ( p_1 > 0){
			int p_2 = path.indexOf("?");
			if ( (p_2 < 0) || (p_2 > p_1) ){
				Environment.s_beForm = true;
				
				return;
			}
		}
		p_1 = path.indexOf(".forms-four.example/");
		if ( p_1 > 0){
			int p_2 = path.indexOf("?");
			if ( (p_2 < 0) || (p_2 > p_1) ){
				Environment.s_beForm = true;
				
				return;
			}
		}
		
		// The host is taken from the lower-cased path by dropping everything up to "//", then any
		// query and path. An entry matches only as a whole trailing label: with "forms.example",
		// "a.forms.example" matches but "badforms.example" does not. Entries are compared against
		// lower-case text, so upper-case entries never match.
		if (formHosts.size() > 0){
			String sv = path.toLowerCase();
			int p_d = sv.indexOf("//");
			if (p_d > -1)
				sv = OZ.right(sv, sv.length() - p_d - 2);
			p_d = sv.indexOf("?");
			if (p_d > -1)
				sv = OZ.left(sv, sv.indexOf("?"));
			p_d = sv.indexOf("/");
			if (p_d > -1)
				sv = OZ.left(sv, sv.indexOf("/"));
			
			for (int i = 0; i < formHosts.size(); i++){
				String f = (String)formHosts.elementAt(i);
				p_d = sv.indexOf(f);
				if ( (p_d >= 0) && (p_d + f.length() == sv.length()) ){
					if ( (p_d == 0) || (sv.charAt(p_d - 1) == '.') ){
						Environment.s_beForm = true;
						
						return;
					}
				}
			}
		}
	}

	/**
	 * Counts directory depth across both slash kinds, skipping "." segments and returning false as
	 * soon as ".." would go above the start. For example "a/../../b" fails at the second "..",
	 * while "./x" and an empty id pass.
	 */
	private static boolean isWithinResourceBase(String rid) {
		int depth = 0;
		StringTokenizer tok = new StringTokenizer(rid, "/\\");
		while (tok.hasMoreTokens()) {
			String part = tok.nextToken();
			if (part.equals("..")) {
				if (--depth < 0) {
					return false;
				}
			} else if (!part.equals(".")) {
				++depth;
			}
		}
		return true;
	}

	/**
	 * When true, "#" and "@" addresses bypass the memory and thread caches in both load paths.
	 */
	public boolean isOfflineMode() {
		return offlineMode;
	}

	public void setOfflineMode(boolean offlineMode) {
		this.offlineMode = offlineMode;
	}
}
