package oz.script.expr;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a page formula: statements separated by ';' (and by line ends in multi-line mode).
 * A statement is "name = expression" (sets the shapes of that name), "polygon(x1, y1, ...)" or
 * "rect(x1, y1, x2, y2)" (areas on the page), or a bare expression.
 */
public class ExpressionParser {
	private final String text;
	private final int start;
	private boolean multiLine;
	private boolean silent;

	/** start: number given to the first statement (formulas of a document are numbered on) */
	public ExpressionParser(String text, int start) {
		this.text = text == null ? "" : text;
		this.start = start;
	}

	public void setMultiLine(boolean b) { multiLine = b; }

	/** when silent, a statement that cannot be read is skipped instead of failing the parse */
	public void setSilent(boolean b) { silent = b; }

	public Expression parse() {
		List<List<String>> statements = new ArrayList<List<String>>();
		List<String> cur = new ArrayList<String>();
		int n = text.length();
		for (int i = 0; i < n;) {
			char c = text.charAt(i);
			if (c == ';' || (multiLine && (c == '\n' || c == '\r'))) {
				if (!cur.isEmpty()) statements.add(cur);
				cur = new ArrayList<String>();
				i++;
			} else if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '"' || c == '\'') {
				int e = text.indexOf(c, i + 1);
				if (e < 0) { if (!fail("unclosed string")) break; e = n - 1; }
				cur.add(text.substring(i, e + 1));
				i = e + 1;
			} else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(text.charAt(i + 1)))) {
				int e = i;
				while (e < n && (Character.isDigit(text.charAt(e)) || text.charAt(e) == '.')) e++;
				cur.add(text.substring(i, e));
				i = e;
			} else if (Character.isLetter(c) || c == '_') {
				int e = i;
				while (e < n && (Character.isLetterOrDigit(text.charAt(e)) || text.charAt(e) == '_' || text.charAt(e) == '.')) e++;
				cur.add(text.substring(i, e));
				i = e;
			} else if ("+-*/(),=".indexOf(c) >= 0) {
				cur.add(String.valueOf(c));
				i++;
			} else {
				if (!fail("unexpected '" + c + "'")) { cur.clear(); }
				i++;
			}
		}
		if (!cur.isEmpty()) statements.add(cur);
		return new Expression(statements, start);
	}

	private boolean fail(String message) {
		if (!silent) throw new IllegalArgumentException("formula: " + message);
		return false;
	}
}
