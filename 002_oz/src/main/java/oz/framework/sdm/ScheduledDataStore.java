package oz.framework.sdm;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;
import java.util.WeakHashMap;

import oz.dm.Parameter;
import oz.dm.intermediate.IDataModule;
import oz.dm.intermediate.IDataModuleFactory;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.errorcode.OZErrorCode;

/**
 * The files of the scheduled data modules under the SDM path: a module of a table, column and
 * parameters is kept as "/xx/yy/TABLE_COLUMN_HASH.sdm" (xx/yy the first digits of the MD5 of the
 * three), its parameters beside it in a ".params" file.
 */
public class ScheduledDataStore {

	private final String base;
	private final Map parametersOfModule = new WeakHashMap();

	public ScheduledDataStore(String sdmPath) {
		this.base = sdmPath;
	}

	public boolean prepareDirectory(String path) {
		File f = new File(base, path);
		return f.isDirectory() || f.mkdirs();
	}

	private static TreeMap map(Parameter[] pr) {
		TreeMap m = new TreeMap();
		for (int i = 0; pr != null && i < pr.length; i++)
			m.put(pr[i].name, pr[i].value == null ? "" : pr[i].value);
		return m;
	}

	/** The parameters as "?name=value&…", sorted by name and URL-encoded; "" for none. */
	public String makeParamsTag(Parameter[] pr) {
		StringBuffer sb = new StringBuffer();
		try {
			for (Object o : map(pr).entrySet()) {
				Map.Entry e = (Map.Entry) o;
				sb.append(sb.length() == 0 ? "?" : "&").append(URLEncoder.encode((String) e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode((String) e.getValue(), "UTF-8"));
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	public String makeHashCode(String tableName, String columnName, String paramsTag) {
		try {
			StringBuffer sb = new StringBuffer();
			for (byte b : MessageDigest.getInstance("MD5").digest((tableName + "/" + columnName + paramsTag).getBytes("UTF-8")))
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String hashPath(String pathHashCode) {
		return "/" + pathHashCode.substring(0, 2) + "/" + pathHashCode.substring(2, 4);
	}

	private static String prefix(String tableName, String columnName) {
		return (tableName + "_" + columnName).replaceAll("[^A-Za-z0-9._-]", "_") + "_";
	}

	/** The file name of the module in its hashed folder; its parameters are written beside it. */
	public String makeFileSuffix(String pathHashCode, String pathHashed, String tableName, String columnName, Parameter[] pr) {
		String suffix = "/" + prefix(tableName, columnName) + pathHashCode + ".sdm";
		Properties p = new Properties();
		p.putAll(map(pr));
		try (OutputStream out = new FileOutputStream(new File(base, pathHashed + suffix + ".params"))) {
			p.store(out, null);
		} catch (IOException e) {
			ScheduledDataModuleManager.cat.error("Fail to write the parameters of " + pathHashed + suffix + ": " + e.getMessage());
		}
		return suffix;
	}

	public boolean writeFile(String fileSuffix, byte[] data) {
		File f = new File(base, fileSuffix);
		f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f)) {
			out.write(data);
			return true;
		} catch (IOException e) {
			ScheduledDataModuleManager.cat.error("Fail to write " + f + ": " + e.getMessage());
			return false;
		}
	}

	/** The files that may hold the module of the table, column and parameters. */
	public Vector findFiles(String tableName, String columnName, String paramsTag) {
		String dir = hashPath(makeHashCode(tableName, columnName, paramsTag));
		Vector files = new Vector();
		String[] names = new File(base, dir).list();
		for (int i = 0; names != null && i < names.length; i++)
			if (names[i].startsWith(prefix(tableName, columnName)) && names[i].endsWith(".sdm"))
				files.add(dir + "/" + names[i]);
		return files;
	}

	/** The module in the file from offset[0] on; offset[0] becomes the file's length. Null when there is no such file. */
	public IDataModule readDataModule(String fileSuffix, long[] offset) throws SdmException {
		File f = new File(base, fileSuffix);
		if (!f.isFile())
			return null;
		try {
			byte[] data = Files.readAllBytes(f.toPath());
			IDataModule idm = IDataModuleFactory.GetInstance(1);
			idm.Read(new OZDataInputStream(new ByteArrayInputStream(data, (int) offset[0], data.length - (int) offset[0])));
			offset[0] = data.length;
			Properties p = new Properties();
			File params = new File(f.getPath() + ".params");
			if (params.isFile())
				try (InputStream in = new FileInputStream(params)) {
					p.load(in);
				}
			synchronized (parametersOfModule) {
				parametersOfModule.put(idm, p);
			}
			return idm;
		} catch (IOException e) {
			throw new SdmException(OZErrorCode.MNGR_DATAMODULE_GENERAL_READ_CONFFILE, "Fail to read " + f + ": " + e.getMessage());
		}
	}

	/** Whether the module was kept for these parameters. */
	public boolean matchesParameters(IDataModule idm, Parameter[] pr) {
		Properties p;
		synchronized (parametersOfModule) {
			p = (Properties) parametersOfModule.get(idm);
		}
		return p != null && new TreeMap(p).equals(map(pr));
	}
}
