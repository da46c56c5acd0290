package oz.server;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oz.framework.log.OZLogManager;
import oz.server.servlet.HttpRequestAdapter;
import oz.server.servlet.HttpResponseAdapter;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.server.servlet.OZServletException;
import oz.util.SortProperties;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * The servlet BareWebServer maps on "/bareserver" of the loopback-only bare stand-alone server.
 * It boots and serves the framework as OZServlet does; server print and server export requests
 * are served here without the session check, the server being reachable from the local machine
 * only.
 */
public class BareServerServlet extends OZServlet {

	protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".BareServer");

	private static final String PRINT_PARAM = "requestServerPrint";
	private static final String EXPORT_PARAM = "requestServerExport";
	private static final String FORM_EXPORT_PARAM = "requestServerFormExport";

	/**
	 * The name of the temp folder BareWebServer gives as the "tempfile" init parameter.
	 */
	private String tempFile = null;

	@Override
	public void init(ServletConfig config) throws ServletException {
		tempFile = config.getInitParameter("tempfile");
		super.init(config);
	}

	public String getTempFile() {
		return tempFile;
	}

	@Override
	public void doGet(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws ServletException, IOException {
		if (!serveLocal(httpRequest, httpResponse))
			super.doGet(httpRequest, httpResponse);
	}

	@Override
	public void doPost(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws ServletException, IOException {
		if (!serveLocal(httpRequest, httpResponse))
			super.doPost(httpRequest, httpResponse);
	}

	/**
	 * Serves a server print or server export request and returns true; any other request is left
	 * to OZServlet.
	 */
	private boolean serveLocal(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws ServletException {
		OZHttpServletRequest req = new HttpRequestAdapter(httpRequest);
		OZHttpServletResponse res = new HttpResponseAdapter(httpResponse);
		try {
			if (req.getParameter(PRINT_PARAM) != null) {
				ServerPrintHandler sph = new ServerPrintHandler(req, res, false, this);
				SortProperties props = sph.buildProperties();
				sph.printPdf(props);
				return true;
			}
			if (req.getParameter(EXPORT_PARAM) != null) {
				ServerExportHandler seh = new ServerExportHandler(req, res, false, this);
				seh.exportReport(seh.buildViewerProperties());
				return true;
			}
			if (req.getParameter(FORM_EXPORT_PARAM) != null) {
				ServerExportHandler seh = new ServerExportHandler(req, res, false, this);
				seh.exportReport(seh.buildDocumentProperties());
				return true;
			}
			return false;
		} catch (OZServletException e) {
			cat.error(e.getMessage(), e);
			throw new ServletException(e.getMessage(), e);
		} catch (Exception e) {
			cat.error(e.getMessage(), e);
			throw new ServletException(e.getMessage(), e);
		}
	}
}
