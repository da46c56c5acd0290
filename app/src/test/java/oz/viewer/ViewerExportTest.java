package oz.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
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
	 * The desktop start with viewer.mode=export: export.mode=normal (the default) opens the export
	 * dialog in place of writing the file, export.mode=silent writes it.
	 */
	@Test
	void exportModeDecidesWhetherTheExportDialogOpens(@TempDir File dir) throws Exception {
		String export = "\nviewer.mode=export\nexport.format=pdf\nexport.path=" + dir + "\nexport.filename=out";
		File pdf = new File(dir, "out.pdf");
		PrintDialog[] dialog = new PrintDialog[1];
		ViewerFixture.onDesktop("pages.ozr", export + "\nexport.mode=normal", frame -> {
			for (Window w : Window.getWindows())
				if (w instanceof PrintDialog && w.isShowing())
					dialog[0] = (PrintDialog) w;
			return dialog[0] != null;
		}, window -> EventQueue.invokeAndWait(() -> {
			if (dialog[0] != null)
				dialog[0].dispose();
		}));
		assertTrue(dialog[0] != null, "the export dialog opened");
		assertFalse(pdf.exists(), "nothing written before the dialog's OK");
		ViewerFixture.onDesktop("pages.ozr", export + "\nexport.mode=silent", frame -> pdf.isFile(), window -> {
		});
		assertTrue(pdf.isFile(), "the PDF written without a dialog");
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
