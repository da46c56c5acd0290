/*
 * Turns the text of one named cell on a report page into an output file path. The constructor
 * finds that cell's text. getPath then replaces characters that cannot appear in file names and
 * joins the result to the base directory.
 */
package oz.export.pdf;

import app.core.OZ;
import app.core.ObjectList;
import oz.client.canvas.PageRenderer;
import app.client.shape.CellShape;
import app.client.shape.ReportPage;
import app.client.shape.ShapeComponent;
import app.client.shape.ShapeTypes;

public class FileNamer {
  private String fileName;
  private String baseDir;

  public FileNamer(ReportPage reportPage, String fileNamePattern, String path) {
    baseDir = path;
    fileName = lookupValue(reportPage, fileNamePattern);
  }

  public String getPath() {
    if (OZ.isNullOrEmpty(fileName)) {
      // With no cell text, the base directory itself becomes the path.
      fileName = baseDir;
    }
    else {
      // replace invalid characters
      fileName = OZ.replaceText(fileName, "\\", ".");
      fileName = OZ.replaceText(fileName, "/", ".");
      fileName = OZ.replaceText(fileName, ":", ".");
      fileName = OZ.replaceText(fileName, "*", ".");
      fileName = OZ.replaceText(fileName, "?", ".");
      fileName = OZ.replaceText(fileName, "\"", ".");
      fileName = OZ.replaceText(fileName, "<", ".");
      fileName = OZ.replaceText(fileName, ">", ".");
      fileName = OZ.replaceText(fileName, "|", ".");

      // A base ending in '/' is treated as a folder, and any other base gets the name appended
      // after '_'. For example, base "out/report" with text "a:b" gives "out/report_a.b".
      if (baseDir.charAt(baseDir.length() - 1) == '/')
        fileName = baseDir + fileName;
      else
        fileName = baseDir + "_" + fileName;
    }
    return fileName;
  }

  private String lookupValue(ReportPage page, String name) {
    // The renderer is used only for kind 8 cells, whose text is produced by rendering.
    PageRenderer renderer = new PageRenderer(null, page.document.settings.properties, false, page.document.settings.getLayoutMode(), page.document.settings.styleMask, page.document.settings.getRowHeight());
    ObjectList range = page.getItems();
    for (int i = 0; i < range.size(); i++) {
      ShapeComponent shape = (ShapeComponent) range.get(i);
      if (!isFieldShape(shape))
        continue;
      CellShape cell = (CellShape) shape;
      // The first cell with a matching name wins. With no match the result is "".
      if (cell.getName().equals(name)) {
        if (cell.getKind() == 8)
          return cell.getText(renderer);
        else
          return cell.getText();
      }
    }
    return "";
  }

  private boolean isFieldShape(ShapeComponent shape) {
    int i = -1;
    // The cast runs only for primary type 7, because && stops early. Kinds 1 and 8 count as field
    // cells.
    if (ShapeTypes.classifyPrimary(shape.getTypeCode()) == 7 &&
       (((CellShape) shape).getKind() == 1 ||
        ((CellShape) shape).getKind() == 8))
    {return true;
    } return false;
  }
}
