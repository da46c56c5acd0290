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
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oz.viewer.dialogs.CommonOptionsPanel;
import oz.viewer.dialogs.ErrorReportDialog;
import oz.viewer.dialogs.ExportDialog;
import oz.viewer.settings2.PageSettings;
import oz.viewer.settings2.ViewerContext;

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
		ExportDialog[] dialog = new ExportDialog[1];
		ViewerFixture.onDesktop("pages.ozr", export + "\nexport.mode=normal", frame -> {
			for (Window w : Window.getWindows())
				if (w instanceof ExportDialog && w.isShowing())
					dialog[0] = (ExportDialog) w;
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
		ExportDialog dialog = exportDialog(f);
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

	/**
	 * export.donot_export_at_invalid_image=all: the ppt save of an image that cannot be loaded is
	 * refused and marks the report's image error, after which the dialog refuses a pdf save too.
	 */
	@Test
	void anImageErrorRefusesTheSaveTheKeyNames(@TempDir File dir) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		File ozr = report(dir, "<OZIMAGE NAME=\"Logo\" LEFT=\"10\" TOP=\"5\" WIDTH=\"30\" HEIGHT=\"30\" SRC=\"http://localhost/missing.png\"/>");
		for (String key : new String[] { "all", "" }) {
			ViewerFixture f = new ViewerFixture(ozr, "^OZSEP^viewer.showerrormessage=false^OZSEP^export.donot_export_at_invalid_image=" + key);
			File out = new File(dir, "out" + key);
			assertEquals(key.isEmpty(), save(f, "ppt", out));
			assertEquals(key.isEmpty(), save(f, "pdf", out));
		}
	}

	/** export.donot_export_at_invalid_script=all: after a script error the dialog refuses the save */
	@Test
	void aScriptErrorRefusesTheSaveTheKeyNames(@TempDir File dir) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		File ozr = report(dir, "<OZLABEL NAME=\"Broken\" LEFT=\"10\" TOP=\"5\" WIDTH=\"300\" HEIGHT=\"30\">x<EVENT NAME=\"OnBind\" EVENTVALUE=\"This.SetText(missing.name);\"/></OZLABEL>");
		for (String key : new String[] { "all", "" }) {
			ViewerFixture f = new ViewerFixture(ozr, "^OZSEP^viewer.showerrormessage=false^OZSEP^export.donot_export_at_invalid_script=" + key);
			assertEquals(key.isEmpty(), save(f, "pdf", new File(dir, "out" + key)));
		}
	}

	/**
	 * The export dialog's common tab for unmerged linked reports (mode 1) offers the first option
	 * box: ticked and applied, it is stored in the format's settings, from which the tab reads it.
	 */
	@Test
	void theCommonTabStoresItsFirstOption() {
		PageSettings docx = new ViewerContext().getDocxOptions();
		CommonOptionsPanel tab = new CommonOptionsPanel(false, true, 1, false, false);
		tab.bindOptions(docx);
		ViewerFixture.find(tab, JCheckBox.class).doClick(); // the first option box
		assertTrue(tab.applySettings());
		assertTrue(docx.isOptionOneChecked());
	}

	/** export.format=xlsx (holding "xls") names one format, which needs no conversion; pdfxlsx names two */
	@Test
	void aFormatHoldingAShorterOneIsOneFormat() throws Exception {
		ViewerFixture f = new ViewerFixture("pages.ozr", "^OZSEP^export.format=xlsx");
		assertFalse(f.view.peekPendingResult().getExportOptions().needsConversionFlag());
		f = new ViewerFixture("pages.ozr", "^OZSEP^export.format=pdfxlsx");
		assertTrue(f.view.peekPendingResult().getExportOptions().needsConversionFlag());
	}

	/** a report of one band holding the element */
	private static File report(File dir, String element) throws IOException {
		File ozr = new File(dir, "report.ozr");
		Files.writeString(ozr.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<OZREPORT NAME=\"report\" VERSION=\"6.0\" PAPERSIZE=\"9\" PAPERWIDTH=\"595\" PAPERHEIGHT=\"842\"><REPORTINFO NAME=\"ReportTemplate\">"
				+ "<OZBAND NAME=\"Title\" BANDTYPE=\"1\" LEFT=\"0\" TOP=\"0\" WIDTH=\"555\" HEIGHT=\"40\">" + element + "</OZBAND></REPORTINFO></OZREPORT>\n");
		return ozr;
	}

	/** OK in the export dialog with the format of the extension and the path: whether the file is written (5 s at most) */
	private static boolean save(ViewerFixture f, String ext, File path) throws Exception {
		ExportDialog dialog = exportDialog(f);
		for (int i = 0; i < dialog.fileBox.getItemCount(); i++)
			if (String.valueOf(dialog.fileBox.getItemAt(i)).endsWith("(*." + ext + ")"))
				dialog.fileBox.setSelectedIndex(i);
		dialog.pathField.setText(path.getAbsolutePath());
		dialog.onOk();
		File file = new File(path.getPath() + "." + ext);
		for (int i = 0; i < 100 && !file.exists(); i++)
			Thread.sleep(50);
		// a refused save's error message goes to the viewer of the Swing thread, in this JVM the
		// desktop viewer of another test: its modal dialog is closed so that it holds no later test
		EventQueue.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof ErrorReportDialog)
					w.dispose();
		});
		return file.exists();
	}

	private static ExportDialog exportDialog(ViewerFixture f) {
		ExportDialog dialog = new ExportDialog(true, f.controller);
		dialog.setView(f.view);
		dialog.isEscapable();
		return dialog;
	}

	private static List<Object> items(ExportDialog dialog) {
		List<Object> items = new ArrayList<>();
		for (int i = 0; i < dialog.fileBox.getItemCount(); i++)
			items.add(dialog.fileBox.getItemAt(i));
		return items;
	}
}
