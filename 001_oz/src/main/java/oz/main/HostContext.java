package oz.main;

/**
 * The page or program hosting an embedded viewer (ReportController.setHostApplet): it opens links
 * in its own windows and is told when the viewer is disposed.
 */
public interface HostContext
{
	/**
	 * Shows the document at url in the host's window or frame named target ("_self", "_blank",
	 * a frame name).
	 */
	void showDocument(String url, String target) throws Exception;

	/**
	 * Called by ReportController.disposeViewer once the viewer has released its pages.
	 */
	void shutdown();

	/** The form the host shows the viewer in, which transactions are sent from; null for a host without one. */
	default Object getForm() { return null; }
}
