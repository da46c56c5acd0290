package oz.script.expr;

import java.util.List;

import oz.script.TextWriter;

/** Writes a formula back out; kind 3 is the formula text. */
public class ExpressionWriter {
	public static final int TEXT = 3;
	private final Expression expression;
	private final int kind;
	private boolean pretty;
	private TextWriter out;

	ExpressionWriter(Expression expression, int kind) {
		this.expression = expression;
		this.kind = kind;
	}

	/** one statement a line, spaces around operators */
	public void setPretty() { pretty = true; }

	public void setOutput(TextWriter out) { this.out = out; }

	/** false when there is no output or the kind has no writer */
	public boolean execute() {
		if (out == null || kind != TEXT) return false;
		boolean first = true;
		for (List<String> st : expression.statements) {
			if (!first) { if (pretty) out.newLine(); else out.write(";"); }
			first = false;
			for (int i = 0; i < st.size(); i++) {
				String tk = st.get(i);
				boolean word = Character.isLetterOrDigit(tk.charAt(0)) || tk.charAt(0) == '"' || tk.charAt(0) == '\'';
				if (i > 0 && (pretty ? !tk.equals("(") && !tk.equals(")") && !tk.equals(",") && !st.get(i - 1).equals("(")
						: word && Character.isLetterOrDigit(st.get(i - 1).charAt(st.get(i - 1).length() - 1)))) out.write(" ");
				out.write(tk);
			}
		}
		return true;
	}
}
