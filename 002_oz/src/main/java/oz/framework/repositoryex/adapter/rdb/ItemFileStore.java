/*
 * Stores repository item contents as files under a home directory, spreading them over a two-level
 * numeric directory tree derived from each item id. getFilePath and makeFilePath work out where an
 * item or one of its history versions lives. writeItemFile, openStream, copyFile and moveFile move
 * bytes into, out of and between those paths, while deleteVersions and removeEmptyDirs clean up
 * afterwards. Writes are guarded by a sibling '.lock' file, so a second writer to the same file
 * fails instead of waiting. The home directory is held without a trailing slash, and the computed
 * paths join their segments with '/'.
 */
package oz.framework.repositoryex.adapter.rdb;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import oz.framework.repositoryex.OZRepositoryException;
import oz.util.path.PathNormalizer;
import oz.util.StreamUtils;
import oz.util.StringUtil;
import oz.webconsole.util.StreamCloser;

public class ItemFileStore {
	/**
	 * Shared by every instance, and each constructor call replaces it with the logger passed in.
	 */
	protected static OZLog cat = null;
	protected int itemNumPerDirectory;
	protected String repository_home;
	/**
	 * Square of the constructor's split number, so each top-level directory covers this many
	 * consecutive ids.
	 */
	protected int dir_split_num1;
	/**
	 * The split number itself, so each second-level directory covers this many consecutive ids.
	 */
	protected int dir_split_num2;
	private int itemBufferSize;
	/**
	 * Created lazily by getRepositoryPath and reused after that.
	 */
	private File repositoryDir;

	public ItemFileStore(OZLog cat, String repository_home, int dir_split_num,
			int itemBufferSize) {
		this.cat = cat;
		// Removing one trailing slash keeps joined paths free of '//'; for example a home of
		// 'repo/' is stored as 'repo'.
		if (repository_home.endsWith("/"))
			this.repository_home = repository_home.substring(0,
					repository_home.length() - 1);
		else
			this.repository_home = repository_home;

		this.dir_split_num1 = dir_split_num * dir_split_num;
		this.dir_split_num2 = dir_split_num;
		// Size of the copy buffer used by writeItemFile; it must be positive for a read to move
		// any bytes.
		this.itemBufferSize = itemBufferSize;
	}

	/**
	 * アイテムファイルの格納パス・ファイル名を返す。
	 * 
	 * @param _id
	 *            アイテムID
	 * @param _start_history_version
	 *            アイテムの履歴先頭のバージョン
	 * @return 引数で指定されたアイテムのアイテムファイルの格納パスとファイル名を含んだ配列
	 */
	public String[] getFilePath(int _id, int _start_history_version) {
		// With a split number of 100 (dir_split_num1 10000, dir_split_num2 100), id 123456 gives
		// ret[0] = home/12/34/123456, because 123456/10000 = 12 and 123456%10000/100 = 34. ret[1]
		// is then '123456.lid', or '123456_3.lid' when the start version is 3.
		String[] ret = new String[2];

		// dir/num1/num2/_id/_id.lid
		ret[0] = repository_home + "/" + (_id / dir_split_num1) + "/"
				+ (_id % dir_split_num1 / dir_split_num2) + "/" + _id;

		// A value of -1 marks the latest item file, which has no version suffix.
		if (_start_history_version == -1)
			ret[1] = _id + ".lid";
		else
			ret[1] = _id + "_" + _start_history_version + ".lid";

		return ret;
	}

	/**
	 * アイテムファイルへのファイルパスを返す。
	 * 
	 * @param _id
	 *            アイテムID
	 * @param _version
	 *            バージョン
	 * @return ファイルパス
	 */
	protected String makeFilePath(int _id, int _version, int _startHisVersion) {
		// Builds the same directory as getFilePath and appends the file name; the suffix comes
		// from _version, where -1 again means no suffix.
		StringBuffer buffer = new StringBuffer();
		buffer.append(repository_home);
		buffer.append("/" + _id / dir_split_num1);
		buffer.append("/" + (_id % dir_split_num1 / dir_split_num2));
		buffer.append("/" + _id);

		if (_version == -1)
			buffer.append("/" + _id + ".lid");
		else
			buffer.append("/" + _id + "_" + _version + ".lid");

		return buffer.toString();
	}

	/**
	 * zip形式のファイルを作成する。
	 * 
	 * @param _targetPath
	 *            圧縮するファイルのパス
	 * @param _contentsPath
	 *            作成するzipファイルのパス
	 * 
	 * @exception IOException
	 */
	protected void makeZipFile(String _targetPath, String _contentsPath)
			throws IOException {
		ZipOutputStream out = null;
		FileInputStream in = null;
		try {
			byte[] buf = new byte[1024 * 4];
			int len;

			// Any zip already at the target path is deleted first, and then a single DEFLATED
			// entry is written.
			File f = new File(_contentsPath);
			if (f.exists())
				f.delete();
			out = new ZipOutputStream(new BufferedOutputStream(
					new FileOutputStream(_contentsPath)));
			// The entry is named after the last '/' segment of the zip path itself, so
			// '/a/b/x.zip' gives the entry 'x.zip'. When there is no '/', lastIndexOf returns -1
			// and the whole string is used.
			ZipEntry entry = new ZipEntry(_contentsPath.substring(_contentsPath.lastIndexOf('/')+1));
			entry.setMethod(ZipEntry.DEFLATED);
			out.putNextEntry(entry);
			in = new FileInputStream(_targetPath);

			// read returns -1 at end of file, which ends the loop.
			while ((len = in.read(buf)) >= 0) {
				out.write(buf, 0, len);
			}
		} catch (IOException e) {
			// The exception is rethrown unchanged after the finally block below has closed the
			// streams.
			throw e;
		} finally {
			// The entry is closed before the stream so its trailer gets written; errors during
			// cleanup are ignored so they cannot replace an exception from the try block.
			if (out != null) {
				try {
					out.closeEntry();
				} catch (Exception ignored) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (Exception ignored) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	/**
	 * アイテムファイルをロックファイルを使って格納する。<br>
	 * 本メソッドはファイルアクセスを想定している。<br>
	 * 
	 * @param _dirPath
	 *            格納先ディレクトリ
	 * @param _fileName
	 *            ファイル名
	 * @param _is
	 *            コンテンツ
	 * @param _itemName
	 *            アイテム名
	 * @throws OZRepositoryException
	 *             エラーハンドル時
	 */
	public void writeItemFile(String _dirPath, String _fileName, InputStream _is, String _itemName)
			throws OZRepositoryException {
		// The method creates the directory if it is missing, takes the '.lock' file, and then
		// copies the whole stream into the item file, replacing any earlier content.
		File lock = null;
		OutputStream os = null;
		try {

			File f = new File(PathNormalizer.normalize(_dirPath));
			// mkdirs runs only when the directory is missing, and the debug line is written only
			// when it was actually created. The existence check uses the normalized path, while
			// filePath below joins the raw _dirPath.
			if (!f.exists() && f.mkdirs()) {
				cat.debug("Create repository directory: " + _dirPath);
			}
			String filePath = _dirPath + "/" + _fileName;

			File newLock = new File(filePath + ".lock");
			// createNewFile is atomic and returns false when the lock already exists, so a
			// concurrent writer of the same file fails here instead of overwriting it. That
			// exception is caught below and rethrown with the 'fail to write item file: ' prefix.
			if (!newLock.createNewFile()) {
				throw new OZRepositoryException("another updating process is on going. try later please.");
			}
			// only a lock created here is removed in finally
			lock = newLock;
			// deleteOnExit removes the lock if the JVM ends normally before the finally block has
			// run.
			lock.deleteOnExit();

			cat.debug("Create repository item file for '" + _itemName + "' :" + filePath);
			// FileOutputStream truncates an existing item file before writing.
			os = new BufferedOutputStream(new FileOutputStream(filePath));

			byte[] buf = new byte[itemBufferSize];
			int len;
			// _is is read to its end but is not closed here, so the caller keeps ownership of it.
			while ((len = _is.read(buf)) >= 0) {
				os.write(buf, 0, len);
			}
			os.flush();
		} catch (FileNotFoundException e) {
			String errMsg = "fail to write item file: " + e.getMessage();
			cat.error(errMsg, e);
			throw new OZRepositoryException(errMsg);
		} catch (IOException e) {
			String errMsg = "fail to write item file: " + e.getMessage();
			cat.error(errMsg, e);
			throw new OZRepositoryException(errMsg);
		} catch (Exception e) {
			String errMsg = "fail to write item file: " + e.getMessage();
			cat.error(errMsg, e);
			throw new OZRepositoryException(errMsg);
		} finally {
			// The output stream is closed before the lock is removed, so the lock covers the whole
			// write.
			StreamCloser.closeQuietly(os);
			if (lock != null) {
				lock.delete();
			}
		}
	}

	/**
	 * アイテムファイルを読み込むストリームを返す。<br>
	 * 本メソッドはファイルアクセスを想定している。<br>
	 * 
	 * @param _filePath
	 *            アイテムファイルパス
	 * @return InputStream
	 * @throws OZRepositoryException
	 *             エラーハンドル時
	 */
	public synchronized InputStream openStream(String _filePath)
			throws OZRepositoryException {
		FileInputStream fis = null;
		try {
			// The returned stream is open and buffered, and the caller must close it. synchronized
			// serializes only the opening of the stream, not later reads from it.
			return new BufferedInputStream(new FileInputStream(_filePath));
		} catch (FileNotFoundException e) {
			String errMsg = "fail to read item file: " + e.getMessage();
			cat.error(errMsg, e);
			throw new OZRepositoryException(errMsg);
		} catch (IOException e) {
			String errMsg = "fail to read item file: " + e.getMessage();
			cat.error(errMsg, e);
			throw new OZRepositoryException(errMsg);
		} catch (Exception e) {
			String errMsg = "fail to read item file: " + e.getMessage();
			cat.error(errMsg, e);
			throw new OZRepositoryException(errMsg);
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e) {
				cat.error("fail to read item: ", e);
			}
		}
	}

	/**
	 * 指定アイテム/バージョンの履歴ファイルを削除する。
	 * 
	 * @param _id
	 *            アイテムID
	 * @param _start_history_version
	 *            削除対象バージョン範囲のスタートバージョン
	 * @param _end_history_version
	 *            削除対象バージョン範囲のエンドバージョン(これを含む)
	 * @throws OZRepositoryException
	 */
	public void deleteVersions(int _id, int _start_history_version, int _end_history_version)
			throws OZRepositoryException {
		// Only ret[0], the item directory, is used; each history file name is rebuilt for every
		// version. For example, id 7 with the range 2 to 4 deletes 7_2.lid, 7_3.lid and 7_4.lid
		// where they exist.
		String[] paths = getFilePath(_id, _start_history_version);
		for (int v = _start_history_version; v <= _end_history_version; v++) {
			File file = new File(paths[0] + "/" + _id + "_" + v + ".lid");
			// Missing versions are skipped. A failed delete throws at once, so files already
			// deleted stay gone and the later ones stay in place.
			if (file.exists()) {
				if (!file.delete())
					throw new OZRepositoryException("fail to delete history file: " + file.getAbsolutePath());
			}
		}
	}

	/**
	 * ファイルコピーを行う。
	 * 
	 * @param _src
	 *            コピー元
	 * @param _dist
	 *            コピー先
	 * 
	 * @throws OZRepositoryException
	 */
	protected void copyFile(String _src, String _dist) throws OZRepositoryException {
		FileInputStream reader = null;
		FileOutputStream writer = null;

		try {
			reader = new FileInputStream(_src);
			// The destination is created or truncated. A failure while opening either file or
			// while copying is logged and wrapped in OZRepositoryException.
			writer = new FileOutputStream(_dist);

			byte[] buf = new byte[1024];
			int len;

			while ((len = reader.read(buf)) >= 0) {
				writer.write(buf, 0, len);
			}
			writer.flush();
		} catch (IOException e) {
			String msg = "fail to copy item to latest version: ";
			cat.error(msg, e);
			throw new OZRepositoryException(msg + e.getMessage());
		} finally {
			StreamCloser.closeQuietly(reader);
			StreamCloser.closeQuietly(writer);
		}
	}

	public void copyToLatest(String src, String dist) throws OZRepositoryException {
		copyFile(src, dist);
	}

	/**
	 * Delegates to moveFile, so a missing source is only logged and is not reported as an error.
	 */
	public void renameFile(String src, String dist, int id) throws OZRepositoryException {
		moveFile(src, dist);
	}

	/**
	 * ファイルの物理パスを移動する
	 * @param beforePath
	 * @param afterPath
	 */
	public void moveFile(String beforePath,String afterPath) {
		File srcFile = new File(beforePath);
		File destFile = new File(afterPath);

		// A missing source is not an error; only a debug line is written.
		if (srcFile.exists()) {
			// The destination's parent directories are created first, because renameTo fails when
			// they do not exist.
			destFile.getParentFile().mkdirs();
			// When renameTo fails, for example across file systems, a byte copy is made instead.
			if (!srcFile.renameTo(destFile)) {
				StreamUtils.copyFile(srcFile, destFile);
			}
			// If the move leaves the source directory empty, that directory is deleted and
			// removeEmptyDirs continues upward from it.
			if (srcFile.getParentFile().list().length == 0) {
				srcFile.getParentFile().delete();
				removeEmptyDirs(srcFile.getParentFile());
			}
		} else {
			cat.debug("Source file is not exist : " + beforePath);
		}
	}

	private String getRepositoryPath() {
		if (repositoryDir == null) {
			repositoryDir = new File(repository_home);
		}
		return repositoryDir.getAbsolutePath();
	}

	/**
	 * ディレクトリを遡って空フォルダを削除する
	 * @param dir 起点ディレクトリ
	 */
	public void removeEmptyDirs(File dir) {
		// The check looks at dir's parent, not at dir itself. When the parent lists no entries, it
		// is deleted unless StringUtil.isUnderPath(repository path, parent path) returns true, and
		// the walk then repeats from the parent. The walk stops at the first ancestor that still
		// has entries.
		if (dir.getParentFile().list().length == 0) {
			if (!StringUtil.isUnderPath(getRepositoryPath(), dir.getParentFile().getAbsolutePath())) {
				dir.getParentFile().delete();
			}
			removeEmptyDirs(dir.getParentFile());
		}
	}

}
