package oz.script.builtin;

import app.core.ObjectList;
import app.client.shape.ShapeContext;
import app.client.shape.ShapeDocument;

/**
 * Evaluates group functions (dbsum, dbavg, dbmax, dbmin, dbfreq ...) of a document. It holds the
 * document, the shape context the function is called in and the enclosing contexts whose data
 * sources bound the rows it walks.
 */
public class ExpressionEvaluator {
    public final ShapeDocument document;
    protected ShapeContext shapeContext;
    /** Enclosing contexts added by addContext, innermost first. */
    protected final ObjectList contexts = new ObjectList(ShapeContext.class);

    public ExpressionEvaluator(ShapeDocument document, ShapeContext shapeContext) {
        this.document = document;
        this.shapeContext = shapeContext;
    }

    public void setShapeContext(ShapeContext shapeContext) {
        this.shapeContext = shapeContext;
    }

    public void addContext(ShapeContext context) {
        contexts.add(context);
    }
}
