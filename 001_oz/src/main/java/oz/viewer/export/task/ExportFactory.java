/*
 * Turns an integer format code into a new Task. Each case reads the shared ExportContext
 * (controller, page manager, components and the per-format settings getter on context.settings).
 * It wraps these, with the target file name, in a job or spec object and passes that to the
 * matching task constructor. Some cases first derive one extra value: a title cut to 28 characters
 * for the spreadsheet tasks, the file's extension for the image tasks, or a grouped flag for PDF
 * taken from session state and the document's PDF passwords. Codes with no case reach default and
 * throw IllegalArgumentException. These include 12, 18, 20, 21, 27, negatives and anything above
 * 34.
 */
package oz.viewer.export.task;

import app.core.OZ;
import app.core.SessionState;
import oz.viewer.export.ExportContext;
import oz.viewer.export.task.impl.PdfTask;
import oz.viewer.export.task.impl.XlsTask;
import oz.viewer.export.task.impl.BrlExporter;
import oz.viewer.export.task.impl.Han97Task;
import oz.viewer.export.task.impl.DocTask;
import oz.viewer.export.task.impl.OdtTask;
import oz.viewer.export.task.impl.EformXmlTask;
import oz.viewer.export.task.impl.DocxTask;
import oz.viewer.export.task.impl.NxlTask;
import oz.viewer.export.task.impl.XlsxTask;
import oz.viewer.export.task.impl.CellTask;
import oz.viewer.export.task.impl.ComponentInfoTask;
import oz.viewer.export.task.impl.SvgTask;
import oz.viewer.export.task.impl.HdmExporter;
import oz.viewer.export.task.impl.PngTask;
import oz.viewer.export.task.impl.MhtTask;
import oz.viewer.export.task.impl.TiffTask;
import oz.viewer.export.task.impl.PptTask;
import oz.viewer.export.task.impl.GifTask;
import oz.viewer.export.task.impl.TextTask;
import oz.viewer.export.task.impl.PptxTask;
import oz.viewer.export.task.impl.HmlTask;
import oz.viewer.export.task.impl.HtmlTask;
import oz.viewer.export.task.impl.HwpxTask;
import oz.viewer.export.task.impl.JpgTask;
import oz.viewer.export.task.impl.OpzTask;
import oz.viewer.export.task.impl.OzdTask;
import oz.viewer.export.task.spec.DelimitedSpec;
import oz.viewer.export.task.spec.GroupedSpec;
import oz.viewer.export.task.spec.ImageSpec;
import oz.viewer.export.task.spec.ListSpec;
import oz.viewer.export.task.spec.OptionSpec;
import oz.viewer.export.task.spec.ResourceSpec;
import oz.viewer.export.task.spec.TitledSpec;
import oz.viewer.settings2.OzdSettings;

public class ExportFactory {
    /**
     * Each call constructs a new task, and the factory keeps no reference to it.
     */
    public static Task create(int format, String fileName, ExportContext context) {
        // Declared outside the switch but assigned only in case 11, so it is unset on every other
        // path.
        OzdSettings projectSettings;
        switch(format) {
            case 0:
                // Codes 0, 17, 23 and 29 all take their title from truncatedName. Codes 0, 17 and
                // 29 also share getExcelOptions, while 23 uses getXlsxSettings. So the task class,
                // and for 23 the settings getter, are what set them apart.
                String title = truncatedName(context);
                return new XlsTask(new TitledSpec(context.controller, context.pageManager, context.components, fileName, context.settings.getExcelOptions(), title));
            case 1:
                // SourcedJob stores the settings object as source, and the task constructor casts
                // it back to its own settings class.
                return new PptTask(new SourcedJob(context.controller, context.pageManager, context.components, fileName, context.settings.getPptSettings()));
            case 2:
                return new DocTask(new SourcedJob(context.controller, context.pageManager, context.components, fileName, context.settings.getWordSettings()));
            case 3:
                // grouped is true only when the session allows export and the document's PDF
                // options have neither an open password nor an owner password; see checkOptions.
                boolean grouped = checkOptions(context);
                return new PdfTask(new GroupedSpec(context.controller, context.pageManager, context.components, fileName, context.settings.getPdfSettings(), grouped));
            case 4:
                // Codes 4 and 5 both build a TextTask. Only the settings object and the "TXT" or
                // "CSV" label carried by DelimitedSpec differ.
                return new TextTask(new DelimitedSpec(context.controller, context.pageManager, context.components, fileName, context.settings.getTextSettings(), "TXT"));
            case 5:
                return new TextTask(new DelimitedSpec(context.controller, context.pageManager, context.components, fileName, context.settings.getCsvSettings(), "CSV"));
            case 6:
                // Codes 6 and 7 use the same layout settings. Only the enabled flag differs, false
                // here and true for 7, and SvgTask passes it to SvgPageExporter.
                return new SvgTask(new OptionSpec(context.controller, context.pageManager, context.components, fileName, context.settings.getLayoutSettings(), false));
            case 7:
                return new SvgTask(new OptionSpec(context.controller, context.pageManager, context.components, fileName, context.settings.getLayoutSettings(), true));
            case 8:
                return new HtmlTask(new SourcedJob(context.controller, context.pageManager, context.components, fileName, context.settings.getHtmlSettings()));
            case 9:
                // The extension comes from fileName through extensionOf, with "jpg" only as the
                // fallback. The task then exports with that extension.
                String jpgExtension = extensionOf(fileName, "jpg");
                return new JpgTask(new ImageSpec(context.controller, context.pageManager, context.components, fileName, context.settings.getJpgSettings(), jpgExtension));
            case 10:
                return new TiffTask(new SourcedJob(context.controller, context.pageManager, context.components, fileName, context.settings.getTiffSettings()));
            case 11:
                // Code 11 also gives OzdTask the context's document view and export options.
                // OzdTask wraps them in a DocumentSpec and applies it from its own constructor.
                projectSettings = context.settings.getOzdSettings();
                return new OzdTask(new SourcedJob(context.controller, context.pageManager, context.components, fileName, projectSettings), context.document, context.settings.getExportOptions());
            case 13:
                // ResourceSpec extends ExportJob directly, so the HDM settings travel in its
                // resource field rather than as a SourcedJob source.
                return new HdmExporter(new ResourceSpec(context.controller, context.pageManager, context.components, fileName, context.settings.getHdmSettings()));
            case 14:
            // Codes 14 and 15 fall through to the same HmlTask with identical arguments.
            case 15:
                return new HmlTask(new SourcedJob(context.controller, context.pageManager, context.components, fileName, context.settings.getHmlSettings()));
            case 16:
                return new Han97Task(new SourcedJob(context.controller, context.pageManager, context.components, fileName, context.settings.getHan97Settings()));
            case 17:
                String extendedTitle = truncatedName(context);
                return new NxlTask(new TitledSpec(context.controller, context.pageManager, context.components, fileName, context.settings.getExcelOptions(), extendedTitle));
            // default sits in the middle of the switch, but Java still takes it only when no case
            // matches, so the cases below it stay reachable.
            default:
                throw new IllegalArgumentException("Unsupported export format: " + format);
            case 19:
                return new MhtTask(new SourcedJob(context.controller, context.pageManager, context.components, fileName, context.settings.getMhtSettings()));
            case 22:
                return new EformXmlTask(new SourcedJob(context.controller, context.pageManager, context.components, fileName, context.settings.getEformXmlSettings()));
            case 23:
                String flagOneTitle = truncatedName(context);
                return new XlsxTask(new TitledSpec(context.controller, context.pageManager, context.components, fileName, context.settings.getXlsxSettings(), flagOneTitle));
            case 24:
                // Codes 24, 25 and 26 follow the pattern of code 9, each with its own fallback
                // extension and settings getter.
                String pngExtension = extensionOf(fileName, "png");
                return new PngTask(new ImageSpec(context.controller, context.pageManager, context.components, fileName, context.settings.getPngSettings(), pngExtension));
            case 25:
                String gifExtension = extensionOf(fileName, "gif");
                return new GifTask(new ImageSpec(context.controller, context.pageManager, context.components, fileName, context.settings.getGifSettings(), gifExtension));
            case 26:
                String opzExtension = extensionOf(fileName, "opz");
                return new OpzTask(new ImageSpec(context.controller, context.pageManager, context.components, fileName, context.settings.getOpzSettings(), opzExtension));
            case 28:
                return new ComponentInfoTask(new SourcedJob(context.controller, context.pageManager, context.components, fileName, context.settings.getComponentInfoSettings()));
            case 29:
                String flagThreeTitle = truncatedName(context);
                // CellTask is an XlsTask that overrides flagThree to return true, whereas XlsxTask
                // for code 23 overrides flagOne.
                return new CellTask(new TitledSpec(context.controller, context.pageManager, context.components, fileName, context.settings.getExcelOptions(), flagThreeTitle));
            case 30:
                // ListSpec, like ResourceSpec, has no PageSettings source; the BRL settings go in
                // its list field.
                return new BrlExporter(new ListSpec(context.controller, context.pageManager, context.components, fileName, context.settings.getBrlSettings()));
            case 31:
                return new DocxTask(new SourcedJob(context.controller, context.pageManager, context.components, fileName, context.settings.getDocxSettings()));
            case 32:
                return new HwpxTask(new SourcedJob(context.controller, context.pageManager, context.components, fileName, context.settings.getHwpxSettings()));
            case 33:
                return new OdtTask(new SourcedJob(context.controller, context.pageManager, context.components, fileName, context.settings.getOdtSettings()));
            case 34:
                return new PptxTask(new SourcedJob(context.controller, context.pageManager, context.components, fileName, context.settings.getPptxSettings()));
        }
    }

    /**
     * Returns false when the current session's exportEnabled is off or an open password is set.
     * Otherwise it returns true only if the owner password is also null or empty. For example,
     * export enabled, no open password and an owner password set gives false.
     */
    private static boolean checkOptions(ExportContext context) {
        if (!SessionState.current().exportEnabled) {
            return false;
        } else if (!OZ.isNullOrEmptyText(context.document.getOptions().getPdfOptions().getOpenPassword())) {
            return false;
        } else {
            return OZ.isNullOrEmptyText(context.document.getOptions().getPdfOptions().getOwnerPassword());
        }

    }

    /**
     * Takes the name from context.settings.lookup("") and keeps at most its first 28 characters. A
     * 40-character name becomes its characters 0 to 27, and a 10-character name comes back whole.
     */
    private static String truncatedName(ExportContext context) {
        String name = context.settings.lookup("").getName();
        if (name.length() > 28) {
            name = name.substring(0, 28);
        }

        return name;
    }

    /**
     * Returns the text after the last occurrence of char code 46 in fileName. When lastIndexOf
     * finds none it returns -1, and the method falls back to defaultExtension. If that char is the
     * final character, the result is an empty string, not the default.
     */
    private static String extensionOf(String fileName, String defaultExtension) {
        int dotIndex = fileName.lastIndexOf(46);
        return dotIndex != -1 ? fileName.substring(dotIndex + 1) : defaultExtension;
    }
}
