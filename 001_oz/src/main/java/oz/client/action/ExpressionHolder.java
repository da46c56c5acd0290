package oz.client.action;

import oz.script.expr.Expression;

/** Keeps the page formula an action works on. */
public class ExpressionHolder {
	private Expression expression;

	public ExpressionHolder(Expression expression) { this.expression = expression; }

	public Expression getExpression() { return expression; }

	public void setExpression(Expression expression) { this.expression = expression; }
}
