package oz.viewer.export;

/**
 * Source of a saved document's bytes, produced when requested.
 */
public interface DocumentBytesSource {
	/**
	 * バイト列を返します。
	 * @return 保存結果文書のバイト列
	 */
	byte[] toBytes();
}
