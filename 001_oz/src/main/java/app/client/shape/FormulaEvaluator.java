/*
 * Evaluates an infix formula string with +, -, *, /, % and parentheses, and also computes a row
 * aggregate over a data set located from the shape context. The constructor stores the expression.
 * evaluate runs parse, which tokenizes the expression, pushes words and quoted strings as
 * FormulaValue operands, and reduces the operator stack through applyOperator by precedence.
 * Numeric operands are combined as doubles, '+' on non-numeric operands joins their texts, and the
 * other operators yield an error text. Any failure is reported, and its message becomes the
 * result.
 */
package app.client.shape;

import java.io.CharArrayReader;
import java.io.IOException;
import java.io.StreamTokenizer;

import app.core.BarcodeException;
import app.core.OZ;
import app.core.IntList;
import app.core.IntRef;
import app.core.ObjectList;
import oz.client.data.FieldValueUtil;
import oz.client.data.RecordSource;
import oz.client.data.SortableDataSet;
import oz.script.builtin.ExpressionEvaluator;

public class FormulaEvaluator extends ExpressionEvaluator {
	private String expression;
	private String result = "";
	public String output;
	private ObjectList operandStack;
	private IntList operatorStack;

	public FormulaEvaluator(String s, ShapeDocument shapedocument,
			ShapeContext shapecontext) {
		super(shapedocument, shapecontext);
		output = "";
		operandStack = new ObjectList(FormulaValue.class);
		operatorStack = new IntList();
		expression = s;
	}

	public void setOutput(String s) {
		output = s;
	}

	/**
	 * Aggregate of the given kind (see ExpressionEvaluator.aggregate) over field of the data set
	 * named by dataName and dataset, found from the rows of this evaluator's shape context.
	 */
	public double aggregate(int kind, String dataName, String dataset, String field) {
		IntRef cursorRef = new IntRef(0);
		IntRef rowRef = new IntRef(0);
		// findDataSet fills cursorRef, and that cursor is handed on to the lookup together with
		// the names.
		SortableDataSet current = shapeContext.findDataSet(cursorRef);
		RecordSource source = FieldValueUtil.locateDataSet(document, current, cursorRef.value,
				shapeContext, dataName, dataset, field, rowRef);
		if (!(source instanceof SortableDataSet))
			throw new BarcodeException("data set not found: " + dataset);
		// A negative row from the lookup means no bound row; the aggregate then runs at row 0.
		if (rowRef.value < 0)
			rowRef.value = 0;
		try {
			return aggregate(kind, (SortableDataSet) source, rowRef.value, field, -1, -1, true, -1, -1);
		} catch (IOException e) {
			// I/O failures from the base aggregate are rethrown unchecked, with the same message.
			throw new BarcodeException(e.getMessage());
		}
	}

	/**
	 * Maps an operator character to its binding strength: '(' 100, '*', '/' and '%' 20, '+' and
	 * '-' 10, ')' 0, anything else -1. A stacked operator is reduced while its strength is at
	 * least the incoming one's, so 8-3-2 reduces 8-3 before pushing the second '-', giving (8-3)-2
	 * = 3.
	 */
	private int precedence(int i) {
		switch (i) {
		default:
			return -1;

		case 40: // '('
			return 100;

		case 41: // ')'
			return 0;

		case 43: // '+'
		case 45: // '-'
			return 10;

		case 42: // '*'
		case 47: // '/'
		case 37: // '%'
			return 20;
		}
	}

	/**
	 * Any Throwable from parsing is sent to OZ.SEND_ERROR, and its message is returned in place of
	 * a value.
	 */
	public String evaluate() {
		try {
			result = parse();
		} catch (Throwable throwable) {
			OZ.SEND_ERROR(throwable.getMessage(), null);
			result = throwable.getMessage();
		}
		return result;
	}

	private String parse() throws IOException {
		// A blank or space-only expression is returned unchanged, without tokenizing.
		if (OZ.trim2(expression).length() == 0)
			return expression;
		StreamTokenizer streamtokenizer = new StreamTokenizer(
				new CharArrayReader(expression.toCharArray()));
		// Syntax is rebuilt from scratch: every character 0-255 becomes a word character, then the
		// seven operator characters become single-character tokens. A run such as 12.5 or abc
		// therefore comes back as one word, and the tokenizer never parses numbers.
		streamtokenizer.resetSyntax();
		streamtokenizer.wordChars(0, 255);
		streamtokenizer.ordinaryChar(40);
		streamtokenizer.ordinaryChar(41);
		streamtokenizer.ordinaryChar(42);
		streamtokenizer.ordinaryChar(47);
		streamtokenizer.ordinaryChar(43);
		streamtokenizer.ordinaryChar(45);
		streamtokenizer.ordinaryChar(37);
		// Double-quoted text comes back with ttype '"' and sval set, so it is handled in the
		// default branch below.
		streamtokenizer.quoteChar(34);
		// Only the space separates tokens; tabs and line breaks stay inside words.
		streamtokenizer.whitespaceChars(32, 32);
		streamtokenizer.nextToken();
		for (; streamtokenizer.ttype != -1; streamtokenizer.nextToken())
			switch (streamtokenizer.ttype) {
			default:
				// sval is set only for quoted strings here, so a null sval means a single operator
				// character.
				if (streamtokenizer.sval != null)
					operandStack.push(new FormulaValue(this,
							streamtokenizer.sval, false));
				else if (operatorStack.size() == 0)
					operatorStack.push(streamtokenizer.ttype);
				else if (precedence(operatorStack.get(operatorStack.size() - 1)) >= precedence(streamtokenizer.ttype)) {
					// Reduces stacked operators down to the nearest '(' while they bind at least
					// as tightly as the incoming one; for 2+3*4 nothing is reduced when '*'
					// arrives, so 3*4 is applied before 2 is added.
					for (; operatorStack.size() != 0
							&& operatorStack.get(operatorStack.size() - 1) != 40
							&& precedence(operatorStack.get(operatorStack.size() - 1)) >= precedence(streamtokenizer.ttype); applyOperator())
						;
					// A ')' then reduces everything back to its '(' and pops that '(' without
					// pushing the ')'.
					if (streamtokenizer.ttype == 41) {
						for (; operatorStack
								.get(operatorStack.size() - 1) != 40; applyOperator())
							;
						operatorStack.pop();
						continue;
					}
					operatorStack.push(streamtokenizer.ttype);
				} else {
					operatorStack.push(streamtokenizer.ttype);
				}
				// fall through

			case -2:
				// Operators pushed in the default branch fall through to here and move on to the
				// next token.
				continue;

			case -3:
				// A bare word becomes an operand through the two-argument FormulaValue
				// constructor, while quoted strings use the form with false.
				operandStack.push(new FormulaValue(this, streamtokenizer.sval));
				continue;

			case -1:
				return null;

			case 10:
				return null;

			}

		// An expression made only of operators has no operand, and the IOException surfaces
		// through evaluate as the expression text.
		if (operandStack.stackSize() == 0)
			throw new IOException(expression);
		// Remaining operators are reduced right to left; a '(' still on top means it was never
		// closed.
		for (; operatorStack.size() != 0; applyOperator())
			if (operatorStack.get(operatorStack.size() - 1) == 40)
				throw new IOException(expression);
		return ((FormulaValue) operandStack.pop()).text;
	}

	private void applyOperator() {
		int i = operatorStack.get(operatorStack.size() - 1);
		// Parentheses are never reduced here; the final loop reports a stray '(' left on top.
		if(i == 40 || i == 41)
			return;
		// The first pop is the right operand, so '-', '/' and '%' compute left op right.
		FormulaValue formulavalue = (FormulaValue) operandStack.pop();
		FormulaValue formulavalue1 = (FormulaValue) operandStack.pop();
		switch (operatorStack.pop()) {
		case 43: // '+'
			if (formulavalue.isValid() && formulavalue1.isValid()) {
				double d = formulavalue1.value + formulavalue.value;
				operandStack.push(new FormulaValue(this, d + ""));
			} else {
				// Non-numeric operands of '+' are joined as text, left then right.
				operandStack.push(new FormulaValue(this, (new StringBuilder())
						.append(formulavalue1.text).append(formulavalue.text)
						.toString(), false));
			}
			break;

		case 45: // '-'
			if (formulavalue.isValid() && formulavalue1.isValid()) {
				double d2 = formulavalue1.value - formulavalue.value;
				operandStack.push(new FormulaValue(this, d2 + ""));
			} else {
				operandStack.push(new FormulaValue(this,
						"argument type error #3", false));
			}
			break;

		case 42: // '*'
			if (formulavalue.isValid() && formulavalue1.isValid()) {
				double d4 = formulavalue1.value * formulavalue.value;
				operandStack.push(new FormulaValue(this, d4 + ""));
			} else {
				operandStack.push(new FormulaValue(this,
						"argument type error #1", false));
			}
			break;

		case 47: // '/'
			if (formulavalue.isValid() && formulavalue1.isValid()) {
				double d6 = formulavalue1.value / formulavalue.value;
				operandStack.push(new FormulaValue(this, d6 + ""));
			} else {
				operandStack.push(new FormulaValue(this,
						"argument type error #2", false));
			}
			break;

		case 37: // '%'
			if (formulavalue.isValid() && formulavalue1.isValid()) {
				double d8 = formulavalue1.value % formulavalue.value;
				operandStack.push(new FormulaValue(this, d8 + ""));
			} else {
				operandStack.push(new FormulaValue(this,
						"argument type error #4", false));
			}
			break;
		}
	}

}
