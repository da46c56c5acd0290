package oz.main;

import java.net.HttpURLConnection;
import java.net.URL;

import app.client.shape.ShapeDocument;
import app.client.shape.ShapeLayout;
import oz.client.shape.cmd.OZCReportCmd;
import oz.client.shape.cmd.OZCReportTemplateCmd;
import oz.viewer.controller.ReportController;
import oz.viewer.document.DocumentView;

/**
 * The "Document" object of the embedded viewer: its calls go to the script commands of the
 * current report (or of the report at a document index) of the engine's viewer.
 */
public class OZRViewerCmd
{
	private final ReportEngine engine;
	private String chartStyle = "";

	public OZRViewerCmd(ReportEngine engine)
	{
		this.engine = engine;
	}

	private ShapeDocument document(int docIndex)
	{
		ReportController viewer = engine == null ? null : engine.viewerFrame.viewer;
		if (viewer == null)
			return null;
		DocumentView view = docIndex < 0 ? viewer.getCurrentPage() : viewer.getReport(docIndex);
		if (view == null || view.getLayer() == null || view.getLayer().children.size() == 0)
			return null;
		return (ShapeDocument) view.getLayer().children.get(0);
	}

	private OZCReportTemplateCmd template(int docIndex)
	{
		ShapeDocument doc = document(docIndex);
		return doc == null ? null : new OZCReportTemplateCmd(doc);
	}

	private OZCReportCmd layout()
	{
		ShapeDocument doc = document(-1);
		return doc == null || doc.getLayouts().size() == 0 ? null : new OZCReportCmd((ShapeLayout) doc.getLayouts().getItem(0));
	}

	/** nHTML is the script flavour of the caller; globals are shared by both */
	public Object GetGlobal(String name, int nHTML)
	{
		OZCReportTemplateCmd cmd = template(-1);
		return cmd == null ? null : cmd.jsFunction_GetGlobal(name);
	}

	public boolean SetGlobal(String name, Object value, int nHTML)
	{
		OZCReportTemplateCmd cmd = template(-1);
		if (cmd == null)
			return false;
		cmd.jsFunction_SetGlobal(name, value);
		return true;
	}

	public String GetTitle()
	{
		OZCReportTemplateCmd cmd = template(-1);
		return cmd == null ? "" : cmd.jsFunction_GetTitle();
	}

	public double GetPaperWidth()
	{
		OZCReportCmd cmd = layout();
		return cmd == null ? 0.0 : cmd.jsFunction_GetPaperWidth();
	}

	public double GetPaperHeight()
	{
		OZCReportCmd cmd = layout();
		return cmd == null ? 0.0 : cmd.jsFunction_GetPaperHeight();
	}

	/** kept for the charts drawn after the call */
	public boolean SetChartStyle(String style)
	{
		chartStyle = style == null ? "" : style;
		return true;
	}

	public String GetChartStyle()
	{
		return chartStyle;
	}

	/** true when the server answers the URL (serverURL followed by partURL) with HTTP 200 */
	public boolean PingOZServer(String serverURL, String partURL)
	{
		try
		{
			HttpURLConnection con = (HttpURLConnection) new URL(serverURL + (partURL == null ? "" : partURL)).openConnection();
			con.setConnectTimeout(5000);
			int code = con.getResponseCode();
			con.disconnect();
			return code == HttpURLConnection.HTTP_OK;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public String TriggerExternalEvent(String externalDom, String domValue, String domAttrs, String domValueAttrs)
	{
		return TriggerExternalEventByDocIndex(-1, externalDom, domValue, domAttrs, domValueAttrs);
	}

	public String TriggerExternalEventByDocIndex(int docIndex, String externalDom, String domValue, String domAttrs, String domValueAttrs)
	{
		OZCReportTemplateCmd cmd = template(docIndex);
		return cmd == null ? "" : cmd.jsFunction_TriggerExternalEvent(externalDom, domValue, domAttrs, domValueAttrs);
	}

	/** passed to the report as the external event "LocationUpdated" with latitude and longitude */
	public String TriggerLocationUpdated(String latitude, String longitude)
	{
		return TriggerLocationUpdatedByDocIndex(-1, latitude, longitude);
	}

	public String TriggerLocationUpdatedByDocIndex(int docIndex, String latitude, String longitude)
	{
		return TriggerExternalEventByDocIndex(docIndex, "LocationUpdated", latitude, longitude, "");
	}
}
