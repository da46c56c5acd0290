package oz.viewer.comment;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;

import app.client.shape.MemoLabel;
import app.client.shape.ReportPage;
import oz.util.Base64Encoder2;
import oz.viewer.ViewerFixture;
import oz.viewer.layout.ReportParser;

/**
 * A memo on a page of a report open in the viewer leaves with the viewer's MEMO_DATA (the host's
 * GetInformation: the page changes as OZMODI XML) and comes back onto the same page of the report
 * opened anew through the comment reader (ReportParser, all pages).
 */
class MemoDataTest {
	static final File REPORT = new File("src/test/resources/eform/eform.ozr").getAbsoluteFile();

	@Test
	void aMemoOnAPageComesBackFromTheMemoData() throws Exception {
		ViewerFixture first = new ViewerFixture(REPORT);
		ReportPage page = first.view.getRenderer().getPageTable(false).getPage(0, 0);
		// as Page.AddNewMemoComponent places a memo
		MemoLabel memo = new MemoLabel(page);
		memo.setName("note");
		page.addChild(memo);
		page.setHeaderSet(true);
		memo.setLeft(100);
		memo.setTop(200);
		memo.setWidth(150);
		memo.setHeight(40);
		memo.setText("check the total");
		byte[] xml = Base64Encoder2.decode(first.controller.resolvePlaceholder("MEMO_DATA"));
		assertTrue(new String(xml, "UTF-8").contains("<PAGE V=\"0\" H=\"0\">"));

		ViewerFixture second = new ViewerFixture(REPORT);
		new ReportParser().parse(second.view.getRenderer(), xml, 0, xml.length, false, "%@all*>");
		ReportPage again = second.view.getRenderer().getPageTable(false).getPage(0, 0);
		MemoLabel back = (MemoLabel) again.getItemAt(again.getItemCount() - 1);
		assertEquals("check the total", back.getMemoText());
		assertEquals(100, back.getLeft());
		assertEquals(200, back.getTop());
	}
}
