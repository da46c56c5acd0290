package oz.script.expr;

import java.util.List;

import app.client.shape.CellShape;
import app.client.shape.ShapeComponent;
import app.client.shape.ShapeDocument;
import app.core.IntList;
import app.core.OZ;
import app.core.ObjectList;
import oz.client.Point2;

/** A parsed page formula (see ExpressionParser). */
public class Expression {
	final List<List<String>> statements;
	private final int number;

	Expression(List<List<String>> statements, int number) {
		this.statements = statements;
		this.number = number;
	}

	/** number of the first statement */
	public int getNumber() { return number; }

	/**
	 * Adds the page areas the formula names: per area a list of points headed by (101, 314) for a
	 * polygon, given by the midpoints of its sides, or (102, 314) for a rectangle, given by two corners.
	 */
	public void collectShapes(ObjectList shapes) {
		for (List<String> st : statements) {
			if (st.size() < 3 || !st.get(1).equals("(")) continue;
			String f = st.get(0).toLowerCase();
			int kind = f.equals("polygon") ? 101 : f.equals("rect") ? 102 : 0;
			if (kind == 0) continue;
			ObjectList pts = new ObjectList(Point2.class);
			pts.append(new Point2(kind, 314));
			double[] v = numbers(st.subList(2, st.size()));
			for (int i = 0; i + 1 < v.length; i += 2) pts.append(new Point2(v[i], v[i + 1]));
			shapes.append(pts);
		}
	}

	/**
	 * Runs the assignments on the document's shapes. The serials of the shapes whose text changed
	 * go into changed. Returns 1 when something changed, 0 when nothing did, -1 on an error.
	 */
	public int evaluate(ShapeDocument document, IntList changed) {
		try {
			ObjectList nodes = document.getAllNodes();
			for (List<String> st : statements) {
				if (st.size() < 3 || !st.get(1).equals("=")) continue;
				String value = new Eval(st.subList(2, st.size()), nodes).expr();
				for (int i = 0; i < nodes.size(); i++) {
					ShapeComponent c = (ShapeComponent) nodes.get(i);
					if (!(c instanceof CellShape) || !st.get(0).equals(c.getName())) continue;
					if (!value.equals(((CellShape) c).getText())) {
						((CellShape) c).setText(value);
						if (!changed.contains(c.getSerial())) changed.add(c.getSerial());
					}
				}
			}
			return changed.size() > 0 ? 1 : 0;
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private static double[] numbers(List<String> tokens) {
		double[] out = new double[tokens.size()];
		int n = 0;
		for (int i = 0; i < tokens.size(); i++) {
			String t = tokens.get(i);
			boolean neg = t.equals("-") && i + 1 < tokens.size();
			if (neg) t = tokens.get(++i);
			if (!t.isEmpty() && (Character.isDigit(t.charAt(0)) || t.charAt(0) == '.')) out[n++] = neg ? -OZ.parseDouble(t) : OZ.parseDouble(t);
		}
		return java.util.Arrays.copyOf(out, n);
	}

	/** Expression value over the shape texts: numbers add up, anything else joins as text. */
	private static final class Eval {
		private final List<String> t;
		private final ObjectList nodes;
		private int p;

		Eval(List<String> t, ObjectList nodes) { this.t = t; this.nodes = nodes; }

		String expr() {
			String v = term();
			while (p < t.size() && (t.get(p).equals("+") || t.get(p).equals("-"))) {
				String op = t.get(p++), r = term();
				v = isNum(v) && isNum(r) ? num(op.equals("+") ? d(v) + d(r) : d(v) - d(r)) : op.equals("+") ? v + r : v;
			}
			return v;
		}

		private String term() {
			String v = factor();
			while (p < t.size() && (t.get(p).equals("*") || t.get(p).equals("/"))) {
				String op = t.get(p++), r = factor();
				v = num(op.equals("*") ? d(v) * d(r) : d(v) / d(r));
			}
			return v;
		}

		private String factor() {
			String s = t.get(p++);
			if (s.equals("(")) { String v = expr(); p++; return v; }
			if (s.equals("-")) return num(-d(factor()));
			if (s.startsWith("\"") || s.startsWith("'")) return s.substring(1, s.length() - 1);
			if (Character.isDigit(s.charAt(0)) || s.charAt(0) == '.') return s;
			for (int i = 0; i < nodes.size(); i++) {
				Object c = nodes.get(i);
				if (c instanceof CellShape && s.equals(((CellShape) c).getName())) return ((CellShape) c).getText();
			}
			return "";
		}

		private static boolean isNum(String s) {
			try { Double.parseDouble(s.trim()); return true; } catch (NumberFormatException e) { return false; }
		}

		private static double d(String s) { return isNum(s) ? Double.parseDouble(s.trim()) : 0; }

		private static String num(double v) { return v == Math.rint(v) && !Double.isInfinite(v) ? String.valueOf((long) v) : String.valueOf(v); }
	}
}
