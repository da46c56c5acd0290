package oz.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oz.viewer.dialogs.PrintDialog;

/**
 * The viewer's dialog-less export (the save action of the viewer, ExportController.exportDefault)
 * writes the opened report in the format and to the file the export parameters name. Needs a
 * display: the viewer's export builds its progress dialog.
 */
class ViewerExportTest {
	@Test
	void viewerExportsToTheFileTheParametersName(@TempDir File dir) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		ViewerFixture f = new ViewerFixture("pages.ozr", "^OZSEP^export.format=pdf^OZSEP^export.path=" + dir.getAbsolutePath()
				+ "^OZSEP^export.filename=out^OZSEP^export.mode=silent^OZSEP^export.confirmsave=false");
		f.context().exportReport(f.view, 100);
		try (PDDocument pdf = Loader.loadPDF(new File(dir, "out.pdf"))) {
			assertEquals(5, pdf.getNumberOfPages());
		}
	}

	/**
	 * export.applyformat is the comma list of formats the export dialog offers, export.displaynames
	 * its "[ext,label]" pairs (which come first); OK writes the chosen one.
	 */
	@Test
	void exportDialogOffersTheFormatsTheParametersName(@TempDir File dir) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		ViewerFixture f = new ViewerFixture("pages.ozr", "^OZSEP^export.applyformat=xls, PDF,xls");
		PrintDialog dialog = exportDialog(f);
		assertEquals(List.of("Microsoft Excel 97-2003 File(*.xls)", "Adobe PDF File(*.pdf)"), items(dialog));
		dialog.fileBox.setSelectedIndex(1);
		dialog.pathField.setText(new File(dir, "out").getAbsolutePath());
		dialog.onOk();
		// the dialog's export runs on the page task's thread: the PDF is read once it is whole
		int pages = 0;
		for (int i = 0; i < 100 && pages == 0; i++) {
			Thread.sleep(50);
			try (PDDocument pdf = Loader.loadPDF(new File(dir, "out.pdf"))) {
				pages = pdf.getNumberOfPages();
			} catch (IOException notYet) {
			}
		}
		assertEquals(5, pages);
		f = new ViewerFixture("pages.ozr", "^OZSEP^export.applyformat=xls^OZSEP^export.displaynames=[csv,Data][pdf,Pages]");
		assertEquals(List.of("Data", "Pages"), items(exportDialog(f)));
	}

	private static PrintDialog exportDialog(ViewerFixture f) {
		PrintDialog dialog = new PrintDialog(true, f.controller);
		dialog.setView(f.view);
		dialog.isEscapable();
		return dialog;
	}

	private static List<Object> items(PrintDialog dialog) {
		List<Object> items = new ArrayList<>();
		for (int i = 0; i < dialog.fileBox.getItemCount(); i++)
			items.add(dialog.fileBox.getItemAt(i));
		return items;
	}
}
