package oz.script.builtin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads OZ script source and builds the operation tree that {@link OzScriptContext} runs. Token kinds are
 * the indexes of {@link ScriptTokens#tokenImages}.
 *
 * <pre>
 * program    := statement*
 * statement  := ';' | '{' statement* '}' | 'if' '(' expr ')' statement ['else' statement]
 *             | 'while' '(' expr ')' statement
 *             | ['global'] type IDENT ['=' expr] (',' IDENT ['=' expr])* ';'
 *             | IDENT '=' expr ';' | expr ';'
 * expr       := or;  or := and ('||' and)*;  and := bitOr ('&amp;&amp;' bitOr)*
 * bitOr      := bitAnd ('|' bitAnd)*;  bitAnd := equality ('&amp;' equality)*
 * equality   := relation (('==' | '!=') relation)*
 * relation   := additive (('&lt;' | '&gt;' | '&lt;=' | '&gt;=') additive)*
 * additive   := term (('+' | '-') term)*;  term := unary (('*' | '/') unary)*
 * unary      := ('-' | '+' | '!') unary | primary
 * primary    := INTEGER | FLOAT | STRING | 'true' | 'false' | 'null' | '(' expr ')'
 *             | ('int' | 'string') '(' expr ')' | function '(' [expr (',' expr)*] ')' | IDENT
 * </pre>
 *
 * A statement made of a value expression stores its value as the script result; functions that
 * push no value stand as statements of their own.
 */
public class ScriptParser implements ScriptTokens {

    private static final Map<String, Integer> KINDS = new HashMap<String, Integer>();
    static {
        for (int i = 0; i < tokenImages.length; i++) {
            String image = tokenImages[i];
            if (image.length() > 1 && image.charAt(0) == '"') {
                KINDS.put(image.substring(1, image.length() - 1), Integer.valueOf(i));
            }
        }
    }
    private static final int EOF = 0;
    private static final int IDENTIFIER = kindOf("<IDENTIFIER>");
    private static final int INTEGER_LITERAL = kindOf("<INTEGER_LITERAL>");
    private static final int FLOATING_POINT_LITERAL = kindOf("<FLOATING_POINT_LITERAL>");
    private static final int STRING_LITERAL = kindOf("<STRING_LITERAL>");

    private static int kindOf(String image) {
        for (int i = 0; i < tokenImages.length; i++) {
            if (tokenImages[i].equals(image)) return i;
        }
        throw new IllegalStateException(image);
    }

    private static int kind(String literal) {
        return KINDS.get(literal).intValue();
    }

    /** Builds the operation of one builtin function. */
    private interface OpFactory {
        Operation create(OzScriptContext context, int kind);
    }

    /** Copies the literal arguments of a call into the fields of its operation. */
    private interface FieldSetter {
        void set(Operation op, String[] values);
    }

    /** How one builtin is called: its operation, which arguments are literal names, its arity. */
    private static final class Builtin {
        final OpFactory factory;
        /** Positions of the literal string arguments, in the order of the fields; null for none. */
        final int[] literals;
        /** With leading set, the leading string literals (at most literals.length) fill the fields. */
        final boolean leading;
        /** With rightAligned, leading literals fill the last fields. */
        final boolean rightAligned;
        final FieldSetter setter;
        final int minArgs;
        final int maxArgs;
        final boolean pushesValue;

        Builtin(OpFactory factory, int minArgs, int maxArgs, boolean pushesValue,
                int[] literals, boolean leading, boolean rightAligned, FieldSetter setter) {
            this.factory = factory;
            this.minArgs = minArgs;
            this.maxArgs = maxArgs;
            this.pushesValue = pushesValue;
            this.literals = literals;
            this.leading = leading;
            this.rightAligned = rightAligned;
            this.setter = setter;
        }
    }

    private static final int MANY = Integer.MAX_VALUE;
    private static final Map<String, Builtin> BUILTINS = new HashMap<String, Builtin>();

    private static void fn(String name, OpFactory f, int min, int max) {
        BUILTINS.put(name, new Builtin(f, min, max, true, null, false, false, null));
    }

    private static void proc(String name, OpFactory f, int min, int max) {
        BUILTINS.put(name, new Builtin(f, min, max, false, null, false, false, null));
    }

    private static void fn(String name, OpFactory f, int min, int max, int[] literals, FieldSetter s) {
        BUILTINS.put(name, new Builtin(f, min, max, true, literals, false, false, s));
    }

    private static void proc(String name, OpFactory f, int min, int max, int[] literals, FieldSetter s) {
        BUILTINS.put(name, new Builtin(f, min, max, false, literals, false, false, s));
    }

    private static void leading(String name, OpFactory f, int min, int max, int fields,
                                boolean rightAligned, FieldSetter s) {
        BUILTINS.put(name, new Builtin(f, min, max, true, new int[fields], true, rightAligned, s));
    }

    static {
        proc("msgBox", MsgBox::new, 2, 3);
        fn("getsystem", GetSystem::new, 1, 1);
        leading("currentRowIndex", CurrentRowCount::new, 1, 2, 2, true, (op, v) -> {
            ((CurrentRowCount) op).datasetKey = v[0];
            ((CurrentRowCount) op).datasetName = v[1];
        });
        fn("getDate", GetDate::new, 2, 2, null, null);
        fn("parseDate", ParseDateOp::new, 2, 3, new int[] {1, 2}, (op, v) -> {
            ((ParseDateOp) op).pattern = v[0];
            ((ParseDateOp) op).locale = v[1];
        });
        fn("formatDate", FormatDate::new, 1, 3, new int[] {1, 2}, (op, v) -> {
            ((FormatDate) op).format = v[0];
            ((FormatDate) op).zone = v[1];
        });
        fn("dateRollAndGet", DateRollAndGet::new, 5, 5, new int[] {0},
                (op, v) -> ((DateRollAndGet) op).tagName = v[0]);
        fn("dateAdd", DateAdd::new, 2, 2);
        leading("dbmax", DbMax::new, 2, 5, 3, false, (op, v) -> {
            ((DbMax) op).datasetName = v[0];
            ((DbMax) op).columnName = v[1];
            ((DbMax) op).filter = v[2];
        });
        leading("dbmin", DbMin::new, 2, 5, 3, false, (op, v) -> {
            ((DbMin) op).datasetName = v[0];
            ((DbMin) op).columnName = v[1];
            ((DbMin) op).filter = v[2];
        });
        fn("getcompattr", GetCompAttr::new, 2, 2, new int[] {1},
                (op, v) -> ((GetCompAttr) op).attribute = v[0]);
        fn("getusercompattr", GetUserCompAttr::new, 2, 2, new int[] {1},
                (op, v) -> ((GetUserCompAttr) op).attribute = v[0]);
        fn("getChartLabel", GetChartLabel::new, 1, 2, new int[] {0, 1}, (op, v) -> {
            ((GetChartLabel) op).labelName = v[0];
            ((GetChartLabel) op).labelFormat = v[1];
        });
        fn("getRowPivot", GetRowPivot::new, 1, 1);
        fn("getSummary", GetSummary::new, 1, MANY, new int[] {0},
                (op, v) -> ((GetSummary) op).summaryField = v[0]);
        proc("Pivot", Pivot::new, 4, 4);
        proc("removePivot", RemovePivot::new, 1, 4);
        proc("setmyself", SetMyselfOp::new, 0, 0);
        proc("setattr", SetProperty::new, 2, 2, new int[] {0},
                (op, v) -> ((SetProperty) op).propertyName = v[0]);
        proc("setcompattr", SetCompAttr::new, 3, 3, new int[] {1},
                (op, v) -> ((SetCompAttr) op).attrName = v[0]);
        proc("setuserattr", SetUserAttr::new, 2, 2, new int[] {0},
                (op, v) -> ((SetUserAttr) op).attrName = v[0]);
        proc("setusercompattr", SetUserCompAttrNode::new, 3, 3, new int[] {1},
                (op, v) -> ((SetUserCompAttrNode) op).attrName = v[0]);
        proc("setChartLabel", SetChartLabel::new, 3, 3, new int[] {0, 1}, (op, v) -> {
            ((SetChartLabel) op).labelName = v[0];
            ((SetChartLabel) op).propName = v[1];
        });
        fn("getglobal", GetGlobal::new, 1, 1);
        proc("setglobal", SetGlobal::new, 2, 2);
        proc("setLinkServer", SetLinkServer::new, 3, 3);
        proc("setLinkURL", SetLinkUrlNode::new, 1, 1);
        proc("setLinkServlet", SetLinkServlet::new, 2, 2);
        proc("setLinkParam", SetLinkParamNode::new, 2, 2);
        proc("setLinkOption", SetLinkOption::new, 2, 2);
        proc("setLinkRepository", SetLinkRepositoryOp::new, 2, 2);
        proc("setLinkEvent", SetLinkEventOp::new, 2, 2);
        leading("getdata", GetField::new, 1, 4, 3, true, (op, v) -> {
            ((GetField) op).tableName = v[0];
            ((GetField) op).datasetName = v[1];
            ((GetField) op).fieldName = v[2];
        });
        fn("isSpaceRemained", IsSpaceRemainedOp::new, 1, 1);
        fn("getchar", GetChar::new, 2, 2);
        fn("setchar", SetChar::new, 3, 3);
        fn("strcmp", StrCmp::new, 2, 2);
        fn("stricmp", StrICmp::new, 2, 2);
        fn("strstr", StrStr::new, 2, 2);
        fn("strlen", StrLen::new, 1, 1);
        fn("strlenb", StrLenB::new, 1, 1);
        fn("substr", SubStr::new, 3, 3);
        fn("substrb", SubStrB::new, 3, 3);
        fn("strlower", StrLower::new, 1, 1);
        fn("strleft", StrLeftNode::new, 2, 2);
        fn("strright", StrRight::new, 2, 2);
        fn("strshift", StrShift::new, 2, 2);
        fn("convertCharCode", ConvertCharCode::new, 1, 1);
        fn("abs", AbsOp::new, 1, 1);
        fn("asin", Asin::new, 1, 1);
        fn("atan", Atan::new, 1, 1);
        fn("atan2", Atan2::new, 2, 2);
        fn("cos", Cos::new, 1, 1);
        fn("floor", Floor::new, 1, 1);
        fn("log", Log::new, 1, 1);
        fn("max", MaxOp::new, 2, MANY);
        fn("pow", Pow::new, 2, 2);
        fn("random", RandomOp::new, 1, 1);
        fn("sin", SinOp::new, 1, 1);
        fn("sqrt", SqrtOp::new, 1, 1);
        fn("tan", Tan::new, 1, 1);
    }

    private final OzScriptContext context;
    private final String source;
    private int pos;
    private int line = 1;
    private int column = 1;
    private Token token;

    public ScriptParser(OzScriptContext context) {
        this.context = context;
        this.source = context.source;
    }

    /** Parses the whole source into one operation that runs its statements in order. */
    public Operation parse() {
        next();
        Operation program = op(new EvaluateAll(context, 0), token);
        List<Operation> statements = new ArrayList<Operation>();
        while (token.kind != EOF) {
            Operation s = statement();
            if (s != null) statements.add(s);
        }
        return withArgs(program, statements);
    }

    // ---------------------------------------------------------------- statements

    private Operation statement() {
        Token t = token;
        if (accept(";")) return null;
        if (accept("{")) {
            List<Operation> body = new ArrayList<Operation>();
            while (!at("}")) {
                if (token.kind == EOF) throw error("'}' expected");
                Operation s = statement();
                if (s != null) body.add(s);
            }
            next();
            return withArgs(op(new EvaluateAll(context, t.kind), t), body);
        }
        if (accept("if")) {
            expect("(");
            Operation cond = expression();
            expect(")");
            List<Operation> parts = new ArrayList<Operation>();
            parts.add(cond);
            parts.add(orEmpty(statement(), t));
            if (accept("else")) {
                parts.add(orEmpty(statement(), t));
            }
            return withArgs(op(new IfNode(context, t.kind), t), parts);
        }
        if (accept("while")) {
            expect("(");
            Operation cond = expression();
            expect(")");
            Operation body = orEmpty(statement(), t);
            return withArgs(op(new WhileNode(context, t.kind), t), cond, body);
        }
        boolean global = accept("global");
        if (isType(token) && (global || !peekIs("("))) {
            Token type = token;
            next();
            List<Operation> decls = new ArrayList<Operation>();
            do {
                Token nameToken = token;
                if (nameToken.kind != IDENTIFIER) throw error("variable name expected");
                next();
                Operation value;
                if (accept("=")) {
                    value = expression();
                } else {
                    value = defaultValue(type);
                }
                VariableNode v = (VariableNode) op(new VariableNode(context, nameToken.kind), nameToken);
                v.name = nameToken.image;
                v.global = global;
                decls.add(withArgs(v, value));
            } while (accept(","));
            expect(";");
            if (decls.size() == 1) return decls.get(0);
            return withArgs(op(new EvaluateAll(context, t.kind), t), decls);
        }
        if (global) throw error("type expected after 'global'");
        if (token.kind == IDENTIFIER && !BUILTINS.containsKey(token.image) && peekIs("=")) {
            Token nameToken = token;
            next();
            next();
            Operation value = expression();
            expect(";");
            VariableNode v = (VariableNode) op(new VariableNode(context, nameToken.kind), nameToken);
            v.name = nameToken.image;
            return withArgs(v, value);
        }
        Operation e = expression();
        if (!at("}")) expect(";");
        if (e instanceof Statement) return ((Statement) e).op;
        return withArgs(op(new SetVariable(context, t.kind), t), e);
    }

    private Operation orEmpty(Operation s, Token t) {
        return (s != null) ? s : op(new EvaluateAll(context, t.kind), t);
    }

    private boolean isType(Token t) {
        return t.kind == kind("int") || t.kind == kind("boolean") || t.kind == kind("string")
                || t.kind == kind("double") || t.kind == kind("Date");
    }

    private Operation defaultValue(Token type) {
        if (type.kind == kind("int")) {
            return op(new IntConstant(context, type.kind), type);
        } else if (type.kind == kind("double")) {
            return op(new DoubleConstant(context, type.kind), type);
        } else if (type.kind == kind("boolean")) {
            return withArgs(op(new Not(context, type.kind), type), op(new TrueOp(context, type.kind), type));
        } else if (type.kind == kind("string")) {
            StringNode s = (StringNode) op(new StringNode(context, type.kind), type);
            s.value = "";
            return s;
        }
        return op(new NullOp(context, type.kind), type);
    }

    // ---------------------------------------------------------------- expressions

    /** Wraps a call that pushes no value, so that it may only stand as a statement. */
    private static final class Statement extends Operation {
        final Operation op;

        Statement(Operation op) {
            super(op.index);
            this.op = op;
            this.line = op.line;
            this.column = op.column;
        }
    }

    private Operation expression() {
        Operation left = and();
        while (at("||")) {
            Token t = token;
            next();
            left = binary(new Or(context, t.kind), t, left, and());
        }
        return left;
    }

    private Operation and() {
        Operation left = bitOr();
        while (at("&&")) {
            Token t = token;
            next();
            left = binary(new AndNode(context, t.kind), t, left, bitOr());
        }
        return left;
    }

    private Operation bitOr() {
        Operation left = bitAnd();
        while (at("|")) {
            Token t = token;
            next();
            left = binary(new BitOrOp(context, t.kind), t, left, bitAnd());
        }
        return left;
    }

    private Operation bitAnd() {
        Operation left = equality();
        while (at("&")) {
            Token t = token;
            next();
            left = binary(new BitAndOp(context, t.kind), t, left, equality());
        }
        return left;
    }

    private Operation equality() {
        Operation left = relation();
        while (true) {
            Token t = token;
            if (accept("==")) {
                left = binary(new EqualsOp(context, t.kind), t, left, relation());
            } else if (accept("!=")) {
                left = binary(new EqualityTest(context, t.kind), t, left, relation());
            } else {
                return left;
            }
        }
    }

    private Operation relation() {
        Operation left = additive();
        while (true) {
            Token t = token;
            // a < b is read as b > a and a <= b as b >= a.
            if (accept(">")) {
                left = binary(new GreaterThanNode(context, t.kind), t, left, additive());
            } else if (accept(">=")) {
                left = binary(new GreaterOrEqual(context, t.kind), t, left, additive());
            } else if (accept("<")) {
                Operation right = additive();
                left = binary(new GreaterThanNode(context, t.kind), t, right, left);
            } else if (accept("<=")) {
                Operation right = additive();
                left = binary(new GreaterOrEqual(context, t.kind), t, right, left);
            } else {
                return left;
            }
        }
    }

    private Operation additive() {
        Operation left = term();
        while (true) {
            Token t = token;
            if (accept("+")) {
                left = binary(new Add(context, t.kind), t, left, term());
            } else if (accept("-")) {
                left = binary(new Subtract(context, t.kind), t, left, term());
            } else {
                return left;
            }
        }
    }

    private Operation term() {
        Operation left = unary();
        while (true) {
            Token t = token;
            if (accept("*")) {
                left = binary(new Multiply(context, t.kind), t, left, unary());
            } else if (accept("/")) {
                left = binary(new Divide(context, t.kind), t, left, unary());
            } else if (at("%") || at("^") || at("~")) {
                throw error("operator '" + t.image + "' is not supported");
            } else {
                return left;
            }
        }
    }

    private Operation unary() {
        Token t = token;
        if (accept("-")) {
            return withArgs(op(new NegateOp(context, t.kind), t), unary());
        }
        if (accept("!")) {
            return withArgs(op(new Not(context, t.kind), t), unary());
        }
        if (accept("+")) {
            return unary();
        }
        return primary();
    }

    private Operation primary() {
        Token t = token;
        if (t.kind == INTEGER_LITERAL) {
            next();
            IntConstant c = (IntConstant) op(new IntConstant(context, t.kind), t);
            try {
                c.value = Integer.decode(t.image).intValue();
            } catch (NumberFormatException x) {
                throw error(t, "illegal integer '" + t.image + "'");
            }
            return c;
        }
        if (t.kind == FLOATING_POINT_LITERAL) {
            next();
            DoubleConstant c = (DoubleConstant) op(new DoubleConstant(context, t.kind), t);
            c.value = Double.parseDouble(t.image);
            return c;
        }
        if (t.kind == STRING_LITERAL) {
            next();
            StringNode s = (StringNode) op(new StringNode(context, t.kind), t);
            s.value = StringNode.unescape(t.image.substring(1, t.image.length() - 1));
            return s;
        }
        if (accept("true")) {
            return op(new TrueOp(context, t.kind), t);
        }
        if (accept("false")) {
            return withArgs(op(new Not(context, t.kind), t), op(new TrueOp(context, t.kind), t));
        }
        if (accept("null")) {
            return op(new NullOp(context, t.kind), t);
        }
        if (accept("(")) {
            Operation e = expression();
            expect(")");
            if (e instanceof Statement) throw error(t, "expression has no value");
            return e;
        }
        if (t.kind == kind("int") || t.kind == kind("string")) {
            next();
            expect("(");
            Operation e = value(expression());
            expect(")");
            Operation cast = t.kind == kind("int") ? new ToIntOp(context, t.kind) : new PrintOp(context, t.kind);
            return withArgs(op(cast, t), e);
        }
        if (t.kind == IDENTIFIER || (t.kind > 0 && Character.isLetter(t.image.charAt(0)))) {
            next();
            if (at("(")) {
                return call(t);
            }
            if (t.kind != IDENTIFIER) throw error(t, "'(' expected after '" + t.image + "'");
            VariableNode v = (VariableNode) op(new VariableNode(context, t.kind), t);
            v.name = t.image;
            return v;
        }
        if (t.kind == EOF) throw error(t, "unexpected end of script");
        throw error(t, "unexpected '" + t.image + "'");
    }

    private Operation call(Token name) {
        Builtin b = BUILTINS.get(name.image);
        if (b == null) {
            throw error(name, "unknown function '" + name.image + "'");
        }
        expect("(");
        List<Operation> args = new ArrayList<Operation>();
        if (!at(")")) {
            do {
                args.add(expression());
            } while (accept(","));
        }
        expect(")");
        if (args.size() < b.minArgs || args.size() > b.maxArgs) {
            throw error(name, name.image + ": wrong number of arguments (" + args.size() + ")");
        }
        Operation op = op(b.factory.create(context, name.kind), name);
        if (b.literals != null) {
            String[] values = new String[b.literals.length];
            for (int i = 0; i < values.length; i++) values[i] = "";
            List<Operation> rest = new ArrayList<Operation>();
            if (b.leading) {
                int n = 0;
                while (n < args.size() && n < values.length && args.get(n) instanceof StringNode) n++;
                int offset = b.rightAligned ? values.length - n : 0;
                for (int i = 0; i < n; i++) values[offset + i] = ((StringNode) args.get(i)).value;
                rest.addAll(args.subList(n, args.size()));
            } else {
                boolean[] taken = new boolean[args.size()];
                for (int i = 0; i < b.literals.length; i++) {
                    int p = b.literals[i];
                    if (p >= args.size()) continue;
                    if (!(args.get(p) instanceof StringNode)) {
                        throw error(name, name.image + ": argument " + (p + 1) + " must be a string literal");
                    }
                    values[i] = ((StringNode) args.get(p)).value;
                    taken[p] = true;
                }
                for (int i = 0; i < args.size(); i++) {
                    if (!taken[i]) rest.add(args.get(i));
                }
            }
            for (int i = 0; i < values.length; i++) {
                if (values[i].length() == 0 && op instanceof FormatDate) values[i] = null;
            }
            b.setter.set(op, values);
            args = rest;
        }
        if (op instanceof GetDate) {
            // getDate(date, part): the part is a constant field number.
            if (!(args.get(1) instanceof IntConstant)) {
                throw error(name, "getDate: second argument must be an integer literal");
            }
            ((GetDate) op).datePart = ((IntConstant) args.get(1)).value;
            args = args.subList(0, 1);
        }
        for (Operation a : args) value(a);
        withArgs(op, args);
        return b.pushesValue ? op : new Statement(op);
    }

    private Operation value(Operation e) {
        if (e instanceof Statement) {
            throw new ScriptParseException(context.name + ": line " + e.line + ", column " + e.column
                    + ": the call gives no value", token);
        }
        return e;
    }

    // ---------------------------------------------------------------- tree helpers

    private Operation op(Operation o, Token t) {
        o.line = t.beginLine;
        o.column = t.beginColumn;
        return o;
    }

    private Operation binary(Operation o, Token t, Operation left, Operation right) {
        return withArgs(op(o, t), value(left), value(right));
    }

    private Operation withArgs(Operation o, Operation... children) {
        for (int i = 0; i < children.length; i++) {
            children[i].addChild(o);
            o.insertChild(children[i], i);
        }
        return o;
    }

    private Operation withArgs(Operation o, List<Operation> children) {
        return withArgs(o, children.toArray(new Operation[0]));
    }

    // ---------------------------------------------------------------- tokens

    private boolean at(String literal) {
        Integer k = KINDS.get(literal);
        return k != null && token.kind == k.intValue();
    }

    private boolean accept(String literal) {
        if (at(literal)) {
            next();
            return true;
        }
        return false;
    }

    private void expect(String literal) {
        if (!accept(literal)) throw error("'" + literal + "' expected");
    }

    private boolean peekIs(String literal) {
        int savePos = pos, saveLine = line, saveColumn = column;
        Token save = token;
        next();
        boolean result = at(literal);
        pos = savePos;
        line = saveLine;
        column = saveColumn;
        token = save;
        return result;
    }

    private ScriptParseException error(String message) {
        return error(token, message);
    }

    private ScriptParseException error(Token t, String message) {
        return new ScriptParseException(context.name + ": line " + t.beginLine + ", column " + t.beginColumn
                + ": " + message, t);
    }

    private char peekChar(int offset) {
        int p = pos + offset;
        return p < source.length() ? source.charAt(p) : '\0';
    }

    private void advance(int n) {
        for (int i = 0; i < n && pos < source.length(); i++) {
            if (source.charAt(pos) == '\n') {
                line++;
                column = 1;
            } else {
                column++;
            }
            pos++;
        }
    }

    private void skipBlanks() {
        while (pos < source.length()) {
            char c = source.charAt(pos);
            if (c == ' ' || c == '\t' || c == '\r' || c == '\f' || c == '\n') {
                advance(1);
            } else if (c == '/' && peekChar(1) == '/') {
                while (pos < source.length() && source.charAt(pos) != '\n') advance(1);
            } else if (c == '/' && peekChar(1) == '*') {
                int end = source.indexOf("*/", pos + 2);
                if (end < 0) {
                    Token t = new Token(EOF, "/*");
                    t.beginLine = line;
                    t.beginColumn = column;
                    throw error(t, "unterminated comment");
                }
                advance(end + 2 - pos);
            } else {
                return;
            }
        }
    }

    private static final String[] OPERATORS = {
        "&&", "||", "==", "!=", "<=", ">=", "::",
        ";", ",", "(", ")", ":", "{", "}", "=", "+", "-", "*", "/", "%", "!", "&", "|", "^", "~", "<", ">"
    };

    private void next() {
        skipBlanks();
        Token t = new Token();
        t.beginLine = line;
        t.beginColumn = column;
        int start = pos;
        if (pos >= source.length()) {
            t.kind = EOF;
            t.image = "<EOF>";
        } else {
            char c = source.charAt(pos);
            if (Character.isLetter(c) || c == '_' || c == '$') {
                int end = pos;
                while (end < source.length()
                        && (Character.isLetterOrDigit(source.charAt(end)) || source.charAt(end) == '_'
                            || source.charAt(end) == '$')) end++;
                t.image = source.substring(pos, end);
                Integer k = KINDS.get(t.image);
                t.kind = (k != null && !isOperator(t.image)) ? k.intValue() : IDENTIFIER;
                advance(end - pos);
            } else if (Character.isDigit(c) || (c == '.' && Character.isDigit(peekChar(1)))) {
                number(t);
            } else if (c == '"') {
                int end = pos + 1;
                while (end < source.length() && source.charAt(end) != '"') {
                    if (source.charAt(end) == '\\') end++;
                    if (end < source.length() && source.charAt(end) == '\n') break;
                    end++;
                }
                if (end >= source.length() || source.charAt(end) != '"') {
                    t.kind = STRING_LITERAL;
                    t.image = source.substring(pos, Math.min(end, source.length()));
                    throw error(t, "unterminated string");
                }
                t.kind = STRING_LITERAL;
                t.image = source.substring(pos, end + 1);
                advance(end + 1 - pos);
            } else {
                for (String op : OPERATORS) {
                    if (source.startsWith(op, pos)) {
                        t.kind = KINDS.get(op).intValue();
                        t.image = op;
                        advance(op.length());
                        break;
                    }
                }
                if (t.image == null) {
                    t.kind = EOF;
                    t.image = String.valueOf(c);
                    throw error(t, "illegal character '" + c + "'");
                }
            }
        }
        t.endLine = line;
        t.endColumn = column - 1;
        if (token != null) token.next = t;
        token = t;
        if (pos == start && t.kind != EOF) {
            throw error(t, "scanner did not advance");
        }
    }

    private static boolean isOperator(String image) {
        return !Character.isLetter(image.charAt(0));
    }

    private void number(Token t) {
        int end = pos;
        boolean floating = false;
        if (source.startsWith("0x", pos) || source.startsWith("0X", pos)) {
            end += 2;
            while (end < source.length() && Character.digit(source.charAt(end), 16) >= 0) end++;
        } else {
            while (end < source.length() && Character.isDigit(source.charAt(end))) end++;
            if (end < source.length() && source.charAt(end) == '.') {
                floating = true;
                end++;
                while (end < source.length() && Character.isDigit(source.charAt(end))) end++;
            }
            if (end < source.length() && (source.charAt(end) == 'e' || source.charAt(end) == 'E')) {
                int e = end + 1;
                if (e < source.length() && (source.charAt(e) == '+' || source.charAt(e) == '-')) e++;
                if (e < source.length() && Character.isDigit(source.charAt(e))) {
                    floating = true;
                    end = e;
                    while (end < source.length() && Character.isDigit(source.charAt(end))) end++;
                }
            }
            if (end < source.length() && "dDfF".indexOf(source.charAt(end)) >= 0) {
                floating = true;
                t.image = source.substring(pos, end);
                end++;
            }
        }
        if (t.image == null) t.image = source.substring(pos, end);
        t.kind = floating ? FLOATING_POINT_LITERAL : INTEGER_LITERAL;
        advance(end - pos);
    }
}
