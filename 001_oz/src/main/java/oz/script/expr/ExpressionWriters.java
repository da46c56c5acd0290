package oz.script.expr;

/** Makes the writer of a kind for a formula. */
public final class ExpressionWriters {
	private ExpressionWriters() {
	}

	public static ExpressionWriter create(Expression expression, int kind) {
		return new ExpressionWriter(expression, kind);
	}
}
