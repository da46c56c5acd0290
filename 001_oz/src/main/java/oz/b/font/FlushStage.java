/*
 * Stage whose beginShape() passes the stage's current index to its source operand.
 */
package oz.b.font;

public final class FlushStage extends Stage {
    Operand source;

    public FlushStage(Operand source) {
        this.source = source;
    }

    @Override
    public void beginShape() {
        source.setValue(index);
    }
}
