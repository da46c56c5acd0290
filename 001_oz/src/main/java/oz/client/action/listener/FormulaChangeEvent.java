package oz.client.action.listener;

import app.core.IntList;
import oz.script.expr.Expression;

/** A page formula's evaluation: the page it ran on, the formula, and the serials of the shapes it changed. */
public class FormulaChangeEvent extends java.util.EventObject {
	private final transient Expression expression;
	private final transient IntList changed;

	public FormulaChangeEvent(Object page, Expression expression, IntList changed) {
		super(page);
		this.expression = expression;
		this.changed = changed;
	}

	public Expression getExpression() { return expression; }

	public IntList getChanged() { return changed; }
}
