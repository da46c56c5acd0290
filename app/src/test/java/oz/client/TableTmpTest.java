package oz.client;
import org.junit.jupiter.api.Test;
import app.client.shape.*;
class TableTmpTest {
    @Test
    void dump() throws Exception {
        System.setProperty("_DEBUG", "TRUE");
        oz.viewer.document.DocumentView view = ReportTemplateTest.open(System.getProperty("rep", "/reports/tablelong_tmp.ozr"));
        int n = view.getRenderer().getPageCount(false);
        System.out.println("pages " + n);
        for (int p = 0; p < n; p++) { ReportPage pg = view.getRenderer().getPageAt(p, false);
            for (int i = 0; i < pg.getChildren().size(); i++) { ShapeComponent s = (ShapeComponent) pg.getChildren().get(i);
            System.out.println(p + " " + s.getClass().getSimpleName() + " " + s.getName() + " " + s.getLeft() + "," + s.getTop() + " " + s.getWidth() + "x" + s.getHeight() + " " + (s instanceof CellShape ? ((CellShape) s).getText() : "")); } }
        javax.imageio.ImageIO.write(ReportTemplateTest.paint(view.getRenderer().getPageAt(0, false)), "png", new java.io.File("/tmp/model_table.png"));
        System.out.println("AFTER " + ReportTemplateTest.texts(view.getRenderer().getPageAt(0, false), "NameCell"));
    }
}
