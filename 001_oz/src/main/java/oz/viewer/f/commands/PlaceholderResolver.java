/*
 * Answers viewer-state queries by name. The single entry point, resolve, takes a key such as a
 * page count, the current page, form input or memo data, comment pen settings, the tool mode, the
 * zoom or the visible area, and returns a string. Every branch reads state through the owning
 * ReportController: its page collection, its current DocumentView, the renderer of that view and
 * the viewer settings. Keys ending in "_AT=n" or "_AT=n,PAGE_AT=m" address another report found
 * through findPage, plus a page inside it. Branches that flag their output have non-empty results
 * passed through the controller before the value is returned.
 */
package oz.viewer.f.commands;

import common.io.CJDataOutputStream;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;

import app.core.OZ;
import app.core.StringRef;
import oz.cframework.cp.io.Environment;
import oz.client.Point2;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ReportPage;
import oz.util.Base64Encoder;
import oz.viewer.control.PageView;
import oz.viewer.controller.ReportController;
import oz.viewer.model.parser.info.InfoTypeParser;
import oz.viewer.document.DocumentView;
import oz.viewer.error.ReportableException;
import oz.viewer.pages.PageCollection;
import oz.viewer.report.ReportDocument;
import oz.viewer.settings2.ViewerSettings;
import oz.viewer.util.NumberUtil;

/**
 * Stateless component whose only context is the controller handed to ComponentBase; every lookup
 * goes through getOwner() at call time, so results track whatever page is current at that moment.
 */
public class PlaceholderResolver extends ComponentBase {

	public PlaceholderResolver(ReportController ctrl) {
		super(ctrl);
	}

	/**
	 * Tests the key against the branches in order and keeps the first match, so a longer key must
	 * be tested before a shorter key that is its prefix. For example, "INPUT_XML_AT=1,PAGE_AT=2"
	 * would also satisfy the plain "INPUT_XML_AT=" test, which is why the ",PAGE_AT=" variant
	 * comes first. Unavailable data usually yields "". A few keys use other fallbacks: "-1",
	 * "false", "[]" or "{}".
	 */
	public String resolve(String key) {
		String result = "";
		// holder filled by the info type parser
		StringRef parsed = new StringRef("");

		// The collection, the current page and the settings are all read fresh on each call;
		// nothing is cached between calls.
		ReportController ctrl = getOwner();
		PageCollection pages = ctrl.getPages();
		DocumentView doc = ctrl.getCurrentPage();

		// This guard runs before any key is examined, so even keys that do not use doc, such as
		// REPORT_COUNT, return "" when there is no current page or it has no layer.
		if (doc == null || doc.getLayer() == null)
			return "";

		// Set by branches that return form input or validity results; it decides whether the final
		// controller pass is applied.
		boolean encrypt = false;

		if (OZ.compareIgnoreCase(key, "TOTAL_PAGE") == 0) {
			if (doc.getPageView(false) == null)
				return "";

			result = String.format("%d", doc.getPageView(false).getPageCount());

		} else if (key.length() > 14 && OZ.compareIgnoreCase(key.substring(0, 14), "TOTAL_PAGE_AT=") == 0) {

			// For the key "TOTAL_PAGE_AT=2", the text after the first '=' is "2", and that number
			// goes to findPage to pick the report.
			int pageNum = OZ.parseIntLenient(key.substring(key.indexOf("=") + 1, key.length()));
			PageView child = ctrl.findPage(pageNum);
			if (child == null)
				return "";

			if (child.getModel().getPageView(false) == null)
				return "";

			result = String.format("%d", child.getModel().getPageView(false).getPageCount());

		} else if (key.length() > 29 && OZ.compareIgnoreCase(key.substring(0, 29), "TOTAL_PAGE_OF_REPORT_FILE_AT=") == 0) {

			int pageNum = OZ.parseIntLenient(key.substring(key.indexOf("=") + 1, key.length()));

			// currentRpt starts at -1 so that the first entry always moves it to 0 or further; it
			// groups consecutive entries into report files.
			int currentRpt = -1;
			int reportCount = 0;

			// The counter advances by one whenever an entry's activePage differs from it. With
			// activePage values 0,0,1, the entries get 0, 0 and 1, so asking for file 0 sums the
			// first two entries. If no entry matches, the result is "0".
			for (int memLoop1 = 0; memLoop1 < pages.getCount(); memLoop1++) {
				if (currentRpt != pages.get(memLoop1).getModel().activePage)
					currentRpt++;

				// A composite page view contributes its item count at this entry's position; any
				// other view contributes its whole page count.
				if (currentRpt == pageNum && pages.get(memLoop1).getModel().getPageView(false) != null) {
					if (pages.get(memLoop1).getModel().getPageView(false).isComposite())
						reportCount += pages.get(memLoop1).getModel().getPageView(false).getItemCountAt(memLoop1);
					else
						reportCount += pages.get(memLoop1).getModel().getPageView(false).getPageCount();
				}
			}

			result = OZ.toStringOf(reportCount);

		} else if (OZ.compareIgnoreCase(key, "CURRENT_PAGE") == 0) {
			if (doc.getPageView(false) == null)
				return "";

			// In single mode the page number comes from the page under the renderer's current X/Y
			// position in the cursor layer, not from the view's current index.
			if (ctrl.getSettings().getLayout().isSingleMode())
			{
				ReportPage rptPage = doc.getRenderer().getCursorLayer(true).findItemAt(doc.getRenderer().getX(), doc.getRenderer().getY());
				if (rptPage == null)
					return "";
				// Page ids are zero-based, so a page id of 0 is shown as "1".
				result = String.format("%d", rptPage.getPageId()+1);
			}
			else
			{
				// getCurrentIndex is also zero-based, so 1 is added for display.
				result = String.format("%d", doc.getPageView(false).getCurrentIndex() + 1);
			}
		}

		else if (key.length() > 16 && OZ.compareIgnoreCase(key.substring(0, 16), "CURRENT_PAGE_AT=") == 0) {

			int pageNum = OZ.parseIntLenient(key.substring(key.indexOf("=") + 1, key.length()));
			PageView child = ctrl.findPage(pageNum);
			if (child == null)
				return "";

			if (child.getModel().getPageView(false) == null)
				return "";

			// This also requires the current page to have a page view, even though the value is
			// taken from the child report.
			if (doc.getPageView(false) == null)
				return "";

			if (ctrl.getSettings().getLayout().isSingleMode())
			{
				ReportPage rptPage = child.getModel().getRenderer().getCursorLayer(true).findItemAt(child.getModel().getRenderer().getX(), child.getModel().getRenderer().getY());
				if (rptPage == null)
					return "";
				result = String.format("%d", rptPage.getPageId()+1);
			}
			else
			{
				result = String.format("%d", child.getModel().getPageView(false).getCurrentIndex() + 1);
			}
		}

		else if (OZ.compareIgnoreCase(key, "ACCESSIBLE_PAGECONTENTS") == 0) {

			result = "";

		} else if (OZ.compareIgnoreCase(key, "REPORT_COUNT") == 0) {

			result = OZ.toStringOf(ctrl.getPageCount());

		} else if (OZ.compareIgnoreCase(key, "CURRENT_REPORT_INDEX") == 0) {

			// Reports getRenderMode2 of the current view as its report index;
			// REPORTINDEX_BY_DISPLAYNAME returns the same value for a named report.
			result = OZ.toStringOf(doc.getRenderMode2());

		} else if (OZ.compareIgnoreCase(key, "INPUT_XML") == 0) {

			// Form text exists only in form mode. Outside it the result is "", which the final
			// step leaves untouched because it is empty.
			if (Environment.s_beForm)
				result = ctrl.getFormText(false);
			else
				result = "";

			encrypt = (true);

		} else if (OZ.compareIgnoreCase(key, "INPUT_XML_ALL") == 0) {

			if (Environment.s_beForm)
				result = ctrl.getFormText(true);
			else
				result = "";

			encrypt = (true);

		} else if (key.length() > 13 && OZ.compareIgnoreCase(key.substring(0, 13), "INPUT_XML_AT=") == 0
				&& key.indexOf(",PAGE_AT=") > 13) {

			// Key layout is "INPUT_XML_AT=r,PAGE_AT=p". In "INPUT_XML_AT=1,PAGE_AT=3", sep is 14,
			// so the report number is the substring from 13 to 14, which is "1". The page number
			// starts at sep+9, just past the nine-character ",PAGE_AT=", and is "3".
			int sep = key.indexOf(",PAGE_AT=");
			int pageReport = -1;
			try {
				// Unlike the lenient parse used by the single-number keys, a ReportableException
				// here ends the call with "", so a malformed number never reaches findPage.
				pageReport = NumberUtil.parseValidNumber(key.substring(13, sep));
			} catch (ReportableException e) {
				return "";
			}

			PageView child = ctrl.findPage(pageReport);
			if (child == null)
				return "";

			int pageIndex = -1;
			try {
				pageIndex = NumberUtil.parseValidNumber(key.substring(sep + 9, key.length()));
			} catch (ReportableException e) {
				return "";
			}

			ReportPage childPage = child.getModel().getRenderer().getPageAt(pageIndex, false);
			if (childPage == null)
				return "";

			// Form attributes are built from the document view that owns the chosen page, which
			// may differ from the child report's own model.
			DocumentView childReport = childPage.document.getDocumentView();

			if (childReport != null && Environment.s_beForm)
				result = ctrl.buildPageAttributes(childReport, childPage);
			else
				result = "";

			encrypt = true;

		} else if (key.length() > 13 && OZ.compareIgnoreCase(key.substring(0, 13), "INPUT_XML_AT=") == 0) {

			// Reached only when the ",PAGE_AT=" form did not match, so everything after the first
			// '=' is the report number.
			int pageReport = OZ.parseIntLenient(key.substring(key.indexOf("=") + 1));
			PageView child = ctrl.findPage(pageReport);
			if (child == null)
				return "";

			DocumentView childReport = child.getModel();

			if (childReport != null && Environment.s_beForm)
				result = ctrl.buildPageAttributes(childReport, null);
			else
				result = "";

			encrypt = true;

		} else if (OZ.compareIgnoreCase(key, "INPUT_XML_CURRENT_PAGE") == 0) {
			if (doc.getRenderer() == null)
				return "";

			DocumentView childReport = doc;

			// When no page is selected, childReport stays as doc, but the check below still
			// requires a selected page, so the result is "".
			ReportPage childPage = doc.getRenderer().getSelectedPage();
			if (childPage != null)
				childReport = childPage.document.getDocumentView();

			if (childPage != null && Environment.s_beForm)
				result = ctrl.buildPageAttributes(childReport, childPage);
			else
				result = "";

			encrypt = true;

		} else if (OZ.compareIgnoreCase(key, "INPUT_XML_ALL_GROUP_BY_REPORT") == 0) {

			if (Environment.s_beForm)
				result = ctrl.buildFormText(true, true);
			else
				result = "";

			encrypt = true;

		} else if ((OZ.compareIgnoreCase(key, "INPUT_JSON") == 0) || (OZ.compareIgnoreCase(key, "INPUT_JSON_META") == 0)) {

			// Both INPUT_JSON and INPUT_JSON_META reach this branch; the flag is true only for the
			// META spelling, and the builder is asked to include type information.
			boolean sendType = (key.indexOf("_META") > 0); 
			if (Environment.s_beForm)
				result = ctrl.buildFormDataWithMeta(false, false, null, sendType);
			else
				result = "";

			encrypt = true;

		} else if ((OZ.compareIgnoreCase(key, "INPUT_JSON_ALL") == 0) || (OZ.compareIgnoreCase(key, "INPUT_JSON_META_ALL") == 0)) {

			boolean sendType = (key.indexOf("_META") > 0); 
			if (Environment.s_beForm)
				result = ctrl.buildFormDataWithMeta(true, false, null, sendType);
			else
				result = "";

			encrypt = true;

		} else if ((key.length() > 14 && OZ.compareIgnoreCase(key.substring(0, 14), "INPUT_JSON_AT=") == 0    &&   key.indexOf(",PAGE_AT=") > 14)
				|| (key.length() > 19 && OZ.compareIgnoreCase(key.substring(0, 19), "INPUT_JSON_META_AT=") == 0  &&  key.indexOf(",PAGE_AT=") > 19)) {

			boolean sendType = (key.indexOf("_META") > 0);
			
			// The report number's start depends on the prefix length: 19 characters for
			// "INPUT_JSON_META_AT=" and 14 for "INPUT_JSON_AT=". This is why sendType picks the
			// substring offset below.
			int pos = key.indexOf(",PAGE_AT=");
			int reportIndex = -1;
			
			if(sendType)
			{
				try {
					reportIndex = NumberUtil.parseValidNumber(key.substring(19, pos));
				} catch (ReportableException e) {
					return "";
				}
			}
			else
			{
				try {
					reportIndex = NumberUtil.parseValidNumber(key.substring(14, pos));
				} catch (ReportableException e) {
					return "";
				}
			}
			

			PageView child = ctrl.findPage(reportIndex);
			if (child == null)
				return "";

			int pageIndex = -1;
			try {
				// As with the XML variant, the page number follows the nine characters of
				// ",PAGE_AT=".
				pageIndex = NumberUtil.parseValidNumber(key.substring(pos + 9, key.length()));
			} catch (ReportableException e) {
				return "";
			}

			ReportPage pg = child.getModel().getRenderer().getPageAt(pageIndex, false);
			if (pg == null)
				return "";

			DocumentView vw = pg.document.getDocumentView();

			if (vw != null && Environment.s_beForm)
				result = ctrl.buildPageAttributesFiltered(vw, pg, sendType); 
			else
				result = "";

			encrypt = true;

		} else if ((key.length() > 14 && OZ.compareIgnoreCase(key.substring(0, 14), "INPUT_JSON_AT=") == 0) ||
				(key.length() > 19 && OZ.compareIgnoreCase(key.substring(0, 19), "INPUT_JSON_META_AT=") == 0) ) {
			
			boolean sendType = (key.indexOf("_META") > 0);

			// Single-number form: the report number follows the first '=', and a null page
			// argument asks for the report's data as a whole.
			int i = OZ.parseIntLenient(key.substring(key.indexOf("=") + 1));
			PageView child = ctrl.findPage(i);
			if (child == null)
				return "";

			DocumentView vw = child.getModel();

			if (vw != null && Environment.s_beForm)
				result = ctrl.buildPageAttributesFiltered(vw, null, sendType);
			else
				result = "";

			encrypt = true;

		} else if (OZ.compareIgnoreCase(key, "INPUT_JSON_CURRENT_PAGE") == 0 || OZ.compareIgnoreCase(key, "INPUT_JSON_META_CURRENT_PAGE") == 0) {

			boolean sendType = (key.indexOf("_META") > 0); 

			if (doc.getRenderer() == null)
				return "";

			DocumentView vw = doc;

			ReportPage pg = doc.getRenderer().getSelectedPage();
			if (pg != null)
				vw = pg.document.getDocumentView();

			if (pg != null && Environment.s_beForm)
				result = ctrl.buildPageAttributesFiltered(vw, pg, sendType);  
			else
				result = "";

			encrypt = true;

		} else if (OZ.compareIgnoreCase(key, "INPUT_JSON_ALL_GROUP_BY_REPORT") == 0) {

			if (Environment.s_beForm)
				result = ctrl.buildFormData(true, true);
			else
				result = "";

			encrypt = true; 

		} else if (OZ.compareIgnoreCase(key, "MEMO_XML") == 0) {

			if (Environment.s_beForm)
				result = ctrl.getFormXml(false);
			else
				result = "";

		} else if (OZ.compareIgnoreCase(key, "MEMO_XML_ALL") == 0) {

			if (Environment.s_beForm)
				result = ctrl.getFormXml(true);
			else
				result = "";

		} else if (key.length() > 12 && OZ.compareIgnoreCase(key.substring(0, 12), "MEMO_XML_AT=") == 0 && key.indexOf(",PAGE_AT=") > 12) {

			int sep = key.indexOf(",PAGE_AT=");
			int pageReport = -1;
			try {
				pageReport = NumberUtil.parseValidNumber(key.substring(12, sep));
			} catch (ReportableException e) {
				return "";
			}

			PageView child = ctrl.findPage(pageReport);
			if (child == null)
				return "";

			int pageIndex = -1;
			try {
				pageIndex = NumberUtil.parseValidNumber(key.substring(sep + 9, key.length()));
			} catch (ReportableException e) {
				return "";
			}

			DocumentView childReport = child.getModel();
			// If the page index does not resolve, childReport stays as the child's model and
			// pageToXml receives a null page; the report itself is still serialised.
			ReportPage childPage = childReport.getRenderer().getPageAt(pageIndex, false);
			if (childPage != null)
				childReport = childPage.document.getDocumentView();

			if (childReport != null && Environment.s_beForm)
				result = ctrl.pageToXml(childReport, childPage);
			else
				result = "";

		} else if (key.length() > 12 && OZ.compareIgnoreCase(key.substring(0, 12), "MEMO_XML_AT=") == 0) {

			int pageReport = OZ.parseIntLenient(key.substring(key.indexOf("=") + 1));
			PageView child = ctrl.findPage(pageReport);
			if (child == null)
				return "";

			DocumentView childReport = child.getModel();

			if (childReport != null && Environment.s_beForm)
				result = ctrl.pageToXml(childReport, null);
			else
				result = "";

		} else if (OZ.compareIgnoreCase(key, "MEMO_XML_CURRENT_PAGE") == 0) {

			if (doc.getRenderer() == null)
				return "";

			DocumentView childReport = doc;

			ReportPage childPage = doc.getRenderer().getSelectedPage();
			if (childPage != null)
				childReport = childPage.document.getDocumentView();

			if (childPage != null && Environment.s_beForm)
				result = ctrl.pageToXml(childReport, childPage);
			else
				result = "";

		} else if (OZ.compareIgnoreCase(key, "MEMO_XML_ALL_GROUP_BY_REPORT") == 0) {

			if (Environment.s_beForm)
				result = ctrl.buildFormXml(true, true);
			else
				result = "";

		} else if (OZ.compareIgnoreCase(key, "MEMO_JSON") == 0) {

			if (Environment.s_beForm)
				result = ctrl.getFormJson(false);
			else
				result = "";

		} else if (OZ.compareIgnoreCase(key, "MEMO_JSON_ALL") == 0) {

			if (Environment.s_beForm)
				result = ctrl.getFormJson(true);
			else
				result = "";

		} else if (key.length() > 13 && OZ.compareIgnoreCase(key.substring(0, 13), "MEMO_JSON_AT=") == 0 && key.indexOf(",PAGE_AT=") > 13) {

			int sep = key.indexOf(",PAGE_AT=");
			int pageReport = -1;
			try {
				pageReport = NumberUtil.parseValidNumber(key.substring(13, sep));
			} catch (ReportableException e) {
				return "";
			}

			PageView child = ctrl.findPage(pageReport);
			if (child == null)
				return "";

			int pageIndex = -1;
			try {
				pageIndex = NumberUtil.parseValidNumber(key.substring(sep + 9, key.length()));
			} catch (ReportableException e) {
				return "";
			}

			DocumentView childReport = child.getModel();
			ReportPage childPage = childReport.getRenderer().getPageAt(pageIndex, false);
			// Same fallback as the XML variant: an unresolved page leaves childReport as the
			// child's model and passes a null page to pageToJson.
			if (childPage != null)
				childReport = childPage.document.getDocumentView();

			if (childReport != null && Environment.s_beForm)
				result = ctrl.pageToJson(childReport, childPage);
			else
				result = "";

		} else if (key.length() > 13 && OZ.compareIgnoreCase(key.substring(0, 13), "MEMO_JSON_AT=") == 0) {

			int pageReport = OZ.parseIntLenient(key.substring(key.indexOf("=") + 1));
			PageView child = ctrl.findPage(pageReport);
			if (child == null)
				return "";

			DocumentView childReport = child.getModel();

			if (childReport != null && Environment.s_beForm)
				result = ctrl.pageToJson(childReport, null);
			else
				result = "";

		} else if (OZ.compareIgnoreCase(key, "MEMO_JSON_CURRENT_PAGE") == 0) {

			if (doc.getRenderer() == null)
				return "";

			DocumentView childReport = doc;

			ReportPage childPage = doc.getRenderer().getSelectedPage();
			if (childPage != null)
				childReport = childPage.document.getDocumentView();

			if (childPage != null && Environment.s_beForm)
				result = ctrl.pageToJson(childReport, childPage);
			else
				result = "";

		} else if (OZ.compareIgnoreCase(key, "MEMO_JSON_ALL_GROUP_BY_REPORT") == 0) {

			if (Environment.s_beForm)
				result = ctrl.buildFormJson(true, true);
			else
				result = "";

		} else if (key.length() > 24 && OZ.compareIgnoreCase(key.substring(0, 24), "INPUT_CHECK_VALIDITY_AT=") == 0 && key.indexOf(",PAGE_AT=") > 24) {

			int sep = key.indexOf(",PAGE_AT=");
			int pageReport = -1;
			try {
				pageReport = NumberUtil.parseValidNumber(key.substring(24, sep));
			} catch (ReportableException e) {
				return "";
			}

			PageView child = ctrl.findPage(pageReport);
			if (child == null)
				return "";

			int pageIndex = -1;
			try {
				pageIndex = NumberUtil.parseValidNumber(key.substring(sep + 9, key.length()));
			} catch (ReportableException e) {
				return "";
			}

			ReportPage childPage = child.getModel().getRenderer().getPageAt(pageIndex, false);
			if (childPage == null)
				return "";

			// Validity is reported as "valid" when canModifyForm accepts the page and as ""
			// otherwise, so callers test for the word rather than for a boolean.
			if (Environment.s_beForm)
				result = child.getModel().canModifyForm(childPage) ? "valid" : "";
			else
				result = "";

			encrypt = true;

		} else if (key.length() > 24 && OZ.compareIgnoreCase(key.substring(0, 24), "INPUT_CHECK_VALIDITY_AT=") == 0) {

			int pageReport = OZ.parseIntLenient(key.substring(key.indexOf("=") + 1));
			PageView child = ctrl.findPage(pageReport);
			if (child == null)
				return "";

			if (Environment.s_beForm)
				result = child.getModel().canModifyForm(null) ? "valid" : "";
			else
				result = "";

			encrypt = true;

		} else if (OZ.compareIgnoreCase(key, "INPUT_CHECK_VALIDITY") == 0) {

			// In multi mode the check moves from the current view to the document that owns the
			// page under the renderer's X/Y position; a missing page or document returns "".
			if (ctrl.getSettings().getLayout().isMultiMode())
			{
				ReportPage rptPage = doc.getRenderer().getCursorLayer(true).findItemAt(doc.getRenderer().getX(), doc.getRenderer().getY());
				if (rptPage == null)
					return "";

				DocumentView docView = rptPage.document.getDocumentView();
				if (docView == null)
					return "";

				doc = docView;
			}
			
			if (Environment.s_beForm)
				result = doc.canModifyForm(null) ? "valid" : "";

			encrypt = true;

		} else if (key.length() > 29 && OZ.compareIgnoreCase(key.substring(0, 29), "INPUT_CHECK_VALIDITY_PAGE_AT=") == 0) {

			int pageIndex = OZ.parseIntLenient(key.substring(key.indexOf("=") + 1));
			// The page index is looked up in the current view's renderer, not through findPage, so
			// the number names a page rather than a report.
			ReportPage childPage = doc.getRenderer().getPageAt(pageIndex, false);
			if (childPage == null)
				return "";

			if (ctrl.getSettings().getLayout().isMultiMode())
			{
				DocumentView docView = childPage.document.getDocumentView();
				if (docView == null)
					return "";

				doc = docView;
			}
			
			if (Environment.s_beForm)
				result = doc.canModifyForm(childPage) ? "valid" : "";
			else
				result = "";

			encrypt = true;

		} else if (OZ.compareIgnoreCase(key, "INPUT_CHECK_VALIDITY_CURRENT_PAGE") == 0) {

			// The page under the cursor is resolved in every layout mode here, but the document is
			// switched to its owner only in multi mode.
			ReportPage rptPage = doc.getRenderer().getCursorLayer(true).findItemAt(doc.getRenderer().getX(), doc.getRenderer().getY());
			if (rptPage == null)
				return "";

			if (ctrl.getSettings().getLayout().isMultiMode())
			{
				DocumentView docView = rptPage.document.getDocumentView();
				if (docView == null)
					return "";

				doc = docView;
			}

			if (Environment.s_beForm)
				result = doc.canModifyForm(rptPage) ? "valid" : "";
			else
				result = "";

			encrypt = true;

		} else if (key.length() > 23 && OZ.compareIgnoreCase(key.substring(0, 23), "INPUT_TRIGGER_CLICK_AT=") == 0) {

			// A report number that findPage cannot resolve yields "false" rather than "", matching
			// the true/false vocabulary of this key family.
			int pageReport = OZ.parseIntLenient(key.substring(key.indexOf("=") + 1));
			PageView child = ctrl.findPage(pageReport);
			if (child == null)
				return "false";

			if (Environment.s_beForm)
				result = child.getModel().hasFormValue(null) ? "true" : "false";
			else
				result = "";

		} else if (OZ.compareIgnoreCase(key, "INPUT_TRIGGER_CLICK") == 0) {
			if (ctrl.getSettings().getLayout().isMultiMode())
			{
				ReportPage rptPage = doc.getRenderer().getCursorLayer(true).findItemAt(doc.getRenderer().getX(), doc.getRenderer().getY());
				if (rptPage == null)
					return "false";

				DocumentView docView = rptPage.document.getDocumentView();
				if (docView == null)
					return "false";

				doc = docView;
			}

			if (Environment.s_beForm)
				result = doc.hasFormValue(null) ? "true" : "false";
			else
				result = "";

		} else if (key.length() > 28 && OZ.compareIgnoreCase(key.substring(0, 28), "INPUT_TRIGGER_CLICK_PAGE_AT=") == 0) {
			
			// The target page is the one under the cursor, taken from the current renderer; the
			// number after '=' is not read in this branch.
			ReportPage rptPage = doc.getRenderer().getCursorLayer(true).findItemAt(doc.getRenderer().getX(), doc.getRenderer().getY());
			if (rptPage == null)
				return "";

			if (ctrl.getSettings().getLayout().isMultiMode())
			{
				DocumentView docView = rptPage.document.getDocumentView();
				if (docView == null)
					return "";

				doc = docView;
			}
			
			if (Environment.s_beForm)
				result = doc.hasFormValue(null) ? "true" : "false";
			else
				result = "";

		} else if (OZ.compareIgnoreCase(key, "INPUT_TRIGGER_CLICK_CURRENT_PAGE") == 0) {

			ReportPage rptPage = doc.getRenderer().getCursorLayer(true).findItemAt(doc.getRenderer().getX(), doc.getRenderer().getY());
			if (rptPage == null)
				return "false";

			if (ctrl.getSettings().getLayout().isMultiMode())
			{
				DocumentView docView = rptPage.document.getDocumentView();
				if (docView == null)
					return "false";

				doc = docView;
			}


			if (Environment.s_beForm)
				result = doc.hasFormValue(null) ? "true" : "false";
			else
				result = "";

		} else if (OZ.compareIgnoreCase(key, "COMMENT_SELECTEDPEN") == 0) {

			// Comment-tool keys answer only in form mode; otherwise they return "" before reading
			// any comment options.
			if (!Environment.s_beForm)
				return "";

			// Pen wins over highlighter, which wins over eraser. If none is selected, result stays
			// "".
			if (ctrl.getSettings().getCommentOptions().isPenSelected())
				result = "pen";
			else if (ctrl.getSettings().getCommentOptions().isHighlighterSelected())
				result = "highlightpen";
			else if (ctrl.getSettings().getCommentOptions().isEraserSelected())
				result = "eraser";

		} else if (OZ.compareIgnoreCase(key, "COMMENT_PEN_THICK") == 0) {

			if (!Environment.s_beForm)
				return "";

			result = OZ.toStringOf(ctrl.getSettings().getCommentOptions().getPenSize());

		} else if (OZ.compareIgnoreCase(key, "COMMENT_PEN_COLOR") == 0) {

			if (!Environment.s_beForm)
				return "";

			// The pen colour is formatted by BaseCanvas.formatRgb, so its text format is whatever
			// that helper produces.
			result = BaseCanvas.formatRgb(ctrl.getSettings().getCommentOptions().getPenColor());

		} else if (OZ.compareIgnoreCase(key, "COMMENT_HIGHLIGHTPEN_THICK") == 0) {

			if (!Environment.s_beForm)
				return "";

			result = OZ.toStringOf(ctrl.getSettings().getCommentOptions().getHighlighterSize());

		} else if (OZ.compareIgnoreCase(key, "COMMENT_HIGHLIGHTPEN_COLOR") == 0) {

			if (!Environment.s_beForm)
				return "";

			result = BaseCanvas.formatRgb(ctrl.getSettings().getCommentOptions().getHighlightColor());

		} else if (OZ.compareIgnoreCase(key, "COMMENT_HIGHLIGHTPEN_TRANSPARENCY") == 0) {

			if (!Environment.s_beForm)
				return "";

			result = OZ.toStringOf(ctrl.getSettings().getCommentOptions().getTransparency());

		} else if (OZ.compareIgnoreCase(key, "COMMENT_MODE") == 0) {

			if (!Environment.s_beForm)
				return "";

			if (ctrl.getSettings().getCommentOptions().isInputMode())
				result = "input";
			else
				result = "comment";

		} else if (OZ.compareIgnoreCase(key, "SCREENTOOL") == 0) {

			// In form mode, any comment mode other than input reports "comment" without consulting
			// the tool mode.
			if (((Environment.s_beForm) && (!ctrl.getSettings().getCommentOptions().isInputMode())))
				result = "comment";

			else {
				DocumentView vw = doc;
				// When the controller is in one of its view modes and has a page view, the tool
				// mode is read from that view's model instead of the current page.
				if (ctrl.isAnyMode() && ctrl.getPageView() != null)
					vw = ctrl.getPageView().getModel();

				// The layer's tool mode 0 to 4 maps to the names below.
				switch (vw.getLayer().getToolMode()) {

					case 0:
						result = "select";
						break;
					case 1:
						result = "hand";
						break;
					case 2:
						result = "edit";
						break;
					case 3:
						result = "textselect";
						break;

					case 4:
						result = "multiscreenguide";
						break;

					// An unknown tool mode returns "" at once, skipping the final step.
					default:
						return "";
				}
			}

		} else if (OZ.compareIgnoreCase(key, "DISPLAYNAME") == 0)
			result = doc.peekPendingResult().getDisplayName();

		else if (key.length() > 15 && OZ.compareIgnoreCase(key.substring(0, 15), "DISPLAYNAME_AT=") == 0) {

			int pageReport = OZ.parseIntLenient(key.substring(key.indexOf("=") + 1, key.length()));
			PageView child = ctrl.findPage(pageReport);
			if (child == null)
				return "";

			result = child.getModel().peekPendingResult().getDisplayName();

		} else if (key.length() > 27 && OZ.compareIgnoreCase(key.substring(0, 27), "REPORTINDEX_BY_DISPLAYNAME=") == 0) {

			// Everything after the first '=' is the name. A key ending in '=' leaves it empty, and
			// the branch then returns "-1".
			String displayName = "";

			int j = key.indexOf("=");
			if (key.length() > j + 1)
				displayName = key.substring(j + 1, key.length());

			// "-1" is the answer when nothing matches, including when the loop runs to the end.
			result = "-1";

			if (displayName.length() == 0 || pages == null)
				return result;

			// The first entry whose display name equals the key text exactly, with case respected,
			// wins, and its getRenderMode2 value is returned at once.
			for (int memLoop1 = 0; memLoop1 < pages.getCount(); memLoop1++) {

				if (displayName.equals(pages.get(memLoop1).getModel().peekPendingResult().getDisplayName())) {
					result = OZ.toStringOf(pages.get(memLoop1).getModel().getRenderMode2());
					return result;
				}
			}

		} else if (OZ.compareIgnoreCase(key, "MEMO_DATA") == 0) {

			// Page bytes for the current renderer are Base64-encoded. If the encoder throws, the
			// branch falls through to the final return with result still "".
			byte[] ba = ReportDocument.buildPageBytes(doc.getRenderer(), true, "%@all*>");

			if (ba == null)
				return "";

			try {
				Base64Encoder b64 = new Base64Encoder();
				return b64.encode(ba);
			} catch (Throwable e) {
			}

		} else if (key.length() > 13 && OZ.compareIgnoreCase(key.substring(0, 13), "MEMO_DATA_AT=") == 0) {

			int pageReport = OZ.parseIntLenient(key.substring(key.indexOf("=") + 1, key.length()));
			PageView child = ctrl.findPage(pageReport);
			if (child == null)
				return "";

			byte[] ba = ReportDocument.buildPageBytes(child.getModel().getRenderer(), true, "%@all*>");

			if (ba == null)
				return "";

			try {
				Base64Encoder b64 = new Base64Encoder();
				return b64.encode(ba);
			} catch (Throwable e) {
			}

		} else if (OZ.compareIgnoreCase(key, "EFORM_DATA_ALL") == 0) {
			if (Environment.s_beForm) {

			    int k;
				
				byte[] ba = null;
				
			    // The stream is built in memory as an int header followed by per-report page data.
			    // Any exception while writing is swallowed, so whatever was written before it is
			    // still encoded.
			    ByteArrayOutputStream aos = new ByteArrayOutputStream();
			    CJDataOutputStream dos = null;

			    try
				{
					dos = new CJDataOutputStream(new BufferedOutputStream(aos));
					
					dos.writeInt(1003);
					
					// The count written after the header is the number of reports plus the sum of
					// their getRenderMode values, so one report with a render mode of 3 writes 4.
					int pageCount = 0;
                    
					for (int s = 0; s < pages.getCount(); s++) {
						pageCount += pages.get(s).getModel().getRenderMode();
					}
					
					dos.writeInt(pages.getCount() + pageCount);
					
					ReportDocument rd2 = new ReportDocument("", "", true, true, ctrl);
					
					// Each report writes its own page data through a ReportDocument built once for
					// the loop; k passes that report's render mode to writePagesCount.
					for (int i = 0; i < pages.getCount(); i++) {
						DocumentView vw = pages.get(i).getModel();
						k = vw.getRenderMode();

	                    rd2.writePagesCount(dos, vw.getRenderer(), vw.peekPendingResult(), k);
					}
					
				}
				catch(Throwable e)
				{
				}
                

				// BufferedOutputStream holds written bytes until it is flushed or closed, so this
				// close must come before toByteArray or the tail of the data could be lost.
				if (dos != null)
				{
					try
					{
						dos.close();
					}
					catch(Throwable e)
					{
					}
				}
                
				// Encoding failures fall through to the final return with result still ""; none of
				// the EFORM keys set the flag for the final step.
				ba = aos.toByteArray();
				
				if (ba == null)
				{
					return "";
				}
                
				try {
					Base64Encoder b64 = new Base64Encoder();
					return b64.encode(ba);
				} catch (Throwable e) {
				}
			}

		} else if (OZ.compareIgnoreCase(key, "EFORM_DATA") == 0) {
			if (Environment.s_beForm) {

			    // The single-report form writes a count of 1 after the header, followed by the
			    // current view's pages.
			    int k = 1;
				byte[] ba = null;

			    ByteArrayOutputStream aos = new ByteArrayOutputStream();
			    CJDataOutputStream dos = null;
			    
			    try
			    {
					dos = new CJDataOutputStream(new BufferedOutputStream(aos));
					dos.writeInt(1003);
                    dos.writeInt(k);
					
					ReportDocument rd2 = new ReportDocument("", "", true, true, ctrl);
					
					rd2.writePages(dos, doc.getRenderer(), doc.peekPendingResult());
			    }
				catch(Throwable e)
				{
				}
                
				if (dos != null)
				{
					try
					{
						dos.close();
					}
					catch(Throwable e)
					{
					}
				}
                
				ba = aos.toByteArray();
				
				if (ba == null)
				{
					return "";
				}
                
				try {
					Base64Encoder b64 = new Base64Encoder();
					return b64.encode(ba);
				} catch (Throwable e) {
				}
			}

		} else if (key.length() > 14 && OZ.compareIgnoreCase(key.substring(0, 14), "EFORM_DATA_AT=") == 0) {
			if (Environment.s_beForm) {

				int k = 1;
				byte[] ba = null;
				
				// The report is resolved before any stream is opened, so an unknown report returns
				// "" without writing anything.
				int pageReport = OZ.parseIntLenient(key.substring(key.indexOf("=") + 1, key.length()));
				PageView child = ctrl.findPage(pageReport);
				if (child == null)
					return "";

				ByteArrayOutputStream aos = new ByteArrayOutputStream();
			    CJDataOutputStream dos = null;
			    
			    try
			    {
					dos = new CJDataOutputStream(new BufferedOutputStream(aos));
					dos.writeInt(1003);
                    dos.writeInt(k);
					
					ReportDocument rd2 = new ReportDocument("", "", true, true, ctrl);
					
					rd2.writePages(dos, child.getModel().getRenderer(), child.getModel().peekPendingResult());
			    }
				catch(Throwable e)
				{
				}
                
				if (dos != null)
				{
					try
					{
						dos.close();
					}
					catch(Throwable e)
					{
					}
				}
                
				ba = aos.toByteArray();
				
				if (ba == null)
				{
					return "";
				}
                
				try {
					Base64Encoder b64 = new Base64Encoder();
					return b64.encode(ba);
				} catch (Throwable e) {
				}
			}

		} else if (OZ.compareIgnoreCase(key, "DATA_INFO") == 0) {

			// Data-set text for the current view. An unresolved report in the _AT variant returns
			// "[]" instead of "".
			result = ctrl.buildDataSetXml(doc);

		} else if (key.length() > 13 && OZ.compareIgnoreCase(key.substring(0, 13), "DATA_INFO_AT=") == 0) {

			int pageReport = OZ.parseIntLenient(key.substring(key.indexOf("=") + 1, key.length()));
			PageView child = ctrl.findPage(pageReport);
			if (child == null)
				return "[]";

			result = ctrl.buildDataSetXml(child.getModel());

		} else if (new InfoTypeParser(ctrl).tryAccept(key, parsed)) {

			// The parser is tried only after every earlier key has failed to match, and any key it
			// accepts shadows the branches below it, such as OZFORMPARAM and ZOOM.
			result = (String) parsed.value;

		} else if (OZ.compareIgnoreCase(key, "OZFORMPARAM") == 0) {

			result = ctrl.getPageMemo(doc);

		} else if (key.length() > 15 && OZ.compareIgnoreCase(key.substring(0, 15), "OZFORMPARAM_AT=") == 0) {
			// A malformed number or an unknown report yields "{}" for this key and for
			// ODIPARAM_AT.
			int pageReport = -1;
			try {
				pageReport = NumberUtil.parseValidNumber(key.substring(key.indexOf("=") + 1));
			} catch (ReportableException e) {
				return "{}";
			}

			PageView child = ctrl.findPage(pageReport);
			if (child == null)
				return "{}";

			result = ctrl.getPageMemo(child.getModel());

		} else if (OZ.compareIgnoreCase(key, "ODIPARAM") == 0) {

			result = ctrl.getPageTable(doc);

		} else if (key.length() > 12 && OZ.compareIgnoreCase(key.substring(0, 12), "ODIPARAM_AT=") == 0) {

			int pageReport = -1;
			try {
				pageReport = NumberUtil.parseValidNumber(key.substring(key.indexOf("=") + 1));
			} catch (ReportableException e) {
				return "{}";
			}

			PageView child = ctrl.findPage(pageReport);
			if (child == null)
				return "{}";

			result = ctrl.getPageTable(child.getModel());

		} else if (OZ.compareIgnoreCase(key, "ZOOM") == 0) {

			// The zoom value from getZoomDown is rounded to a whole number here. VIEWAREA appends
			// the same value without rounding.
			result = OZ.toStringOf(OZ.roundToLong(doc.getZoomDown()));

		} else if (key.length() > 8 && OZ.compareIgnoreCase(key.substring(0, 8), "ZOOM_AT=") == 0) {

			int pageReport = -1;
			try {
				pageReport = NumberUtil.parseValidNumber(key.substring(key.indexOf("=") + 1));
			} catch (ReportableException e) {
				return "";
			}

			PageView child = ctrl.findPage(pageReport);
			if (child == null)
				return "";

			result = OZ.toStringOf(OZ.roundToLong(child.getModel().getZoomDown()));

		} else if (OZ.compareIgnoreCase(key, "VIEWAREA") == 0) {

			app.core.DoublePoint scrollOffset;
			PageView pageView = doc.getSession();
			// In multi or single layout mode the controller's page view, when present, replaces
			// the current page's session view, and doc is switched to its model below.
			if ((ctrl.getSettings().getLayout().isMultiMode() || ctrl.getSettings().getLayout().isSingleMode()) && ctrl.getPageView() != null)
				pageView = ctrl.getPageView();

			if (pageView == null)
				return "";

			scrollOffset = pageView.getScrollOffset();

			Rectangle rect;
			// The visible rectangle of the canvas gives the viewport size in the same units as the
			// scroll offset.
			rect = pageView.canvas.getVisibleRect();
			Dimension size = new Dimension(rect.width, rect.height);

			app.core.Point2 pageSize = pageView.getPageSize();
			// doc is reassigned so that the zoom, view mode and layout appended at the end
			// describe the view that was measured.
			doc = pageView.getModel();

			// Coordinates are fractions of the page size. With scroll 200,100, viewport 400x300
			// and page 800x600, the result is x 0.25, y about 0.167, w 0.75 and h about 0.667.
			if (pageSize.x > 0 && pageSize.y > 0) {
				double x = scrollOffset.x / pageSize.x;
				double y = scrollOffset.y / pageSize.y;
				double w = (scrollOffset.x + size.getWidth()) / pageSize.x;
				double h = (scrollOffset.y + size.getHeight()) / pageSize.y;

				// Clamping keeps the right and bottom edges at 1 or below when the viewport
				// extends past the page.
				if (w > 1)
					w = 1;

				if (h > 1)
					h = 1;

				// w and h are the right and bottom edges, not sizes
				result = OZ.toStringOf(x) +
						"," + OZ.toStringOf(y) +
						"," + OZ.toStringOf(w) +
						"," + OZ.toStringOf(h);

			} else
				result = "0,0,1,1";

			// append zoom, zoom mode and page layout
			result = result + "," + OZ.toStringOf(doc.getZoomDown()) +
					"," + ViewerSettings.zoomModes.get(doc.peekPendingResult().getOptions().getViewMode()) +
					"," + ViewerSettings.pageLayouts.get(doc.getRenderer().getPageLayoutMode());
		} else {

			// Keys that nothing above recognises return whatever the holder contains after the
			// declined parse attempt; it starts as "".
			result = (String) parsed.value;
		}

		// form data results are passed through the controller before returning
		if (encrypt && (!OZ.isNullOrEmptyText(result)))
			result = ctrl.decryptValue(result);

		// Flagged results arrive here already passed through decryptValue; every other branch
		// returns its value as built, and early returns skip this point entirely.
		return result;
	}

}
