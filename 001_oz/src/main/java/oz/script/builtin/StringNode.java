/*
 * Pushes its stored string onto the value stack when executed, and provides unescape, which turns
 * backslash escapes in a string literal into the characters they name.
 */
package oz.script.builtin;

public class StringNode extends Operation {
	public StringNode(OzScriptContext context, int line) {
		super(context,line);
	}
	public StringNode(int line) {
		super(line);
	}
	public String value;
	@Override
	public void execute() {
		context.stack.push(value);
	}
	/**
	 * Each input character writes at most two output characters only after a backslash was
	 * consumed without output, so the output never exceeds the input length and one char array of
	 * that size suffices.
	 */
	public static String unescape(String v) {
		int state = -1;		// -1:default, 0:escaped,
							// 1,2:octal digits read so far
		int commandState = 0;
		char uniChar = '?';
		char[] chars = v.toCharArray();
		char[] result = new char[chars.length+1];
		int index = 0;
		for(int ii=0;ii<chars.length;ii++){
			switch(chars[ii]) {
				case '\\':
					switch(state) {
						// A backslash after another backslash yields one literal backslash, so the
						// input a\\b becomes a\b.
						case -1:	state = 0;			break;
						case 0:
							result[index++] = '\\';
							state = -1;
							break;
						// A backslash in the middle of an octal escape emits the partial value and
						// starts a new escape.
						case 1:
						case 2:
							result[index++] = uniChar;
							state = 0;
							break;
					}
					break;
				case '\"':
					switch(state){
						case -1:
							result[index++] = chars[ii];
							break;
						case 0:
							result[index++] = '\"';
							break;
						case 1:
						case 2:
							result[index++] = uniChar;
							result[index++] = chars[ii];
							break;
					}
					state = -1;
					break;
				case 'n':
					switch(state) {
						case -1:
							result[index++] = chars[ii];
							break;
						case 0:
							result[index++] = '\n';
							break;
						case 1:
						case 2:
							result[index++] = uniChar;
							result[index++] = chars[ii];
							break;
					}
					state = -1;
					break;
				case 'r':
					switch(state) {
						case -1:
							result[index++] = chars[ii];
							break;
						case 0:
							result[index++] = '\r';
							break;
						case 1:
						case 2:
							result[index++] = uniChar;
							break;
						case 3:
							result[index++] = uniChar;
							break;
					}
					state = -1;
					break;
				case 't':
					switch(state) {
						case -1:
							result[index++] = chars[ii];
							break;
						case 0:
							result[index++] = '\t';
							break;
						case 1:
						case 2:
							result[index++] = uniChar;
							result[index++] = chars[ii];
							break;
					}
					state = -1;
					break;
				case '0':case '1':case '2': case '3':
				case '4': case '5': case '6': case '7':
				case '8': case '9':
					switch(state){
						case -1:
							result[index++] = chars[ii];
							break;
						case 0:
							// Three digits form an octal value: "\101" gives 1*64 + 0*8 + 1 = 65.
							uniChar = (char)((chars[ii]-'0')*64);
							state = 1;
							break;
						case 1:
							uniChar += (char)((chars[ii]-'0')*8);
							state = 2;
							break;
						case 2:
							uniChar += (char)(chars[ii]-'0');
							result[index++] = uniChar;
							state = -1;
							break;
					}
					break;
				// An unknown escape keeps its backslash, so \q stays as a backslash followed by q.
				default:
					switch(state) {
						case -1:
							result[index++] = chars[ii];
							break;
						case 0:
							result[index++] = '\\';
							result[index++] = chars[ii];
							break;
						case 1:
						case 2:
							result[index++] = uniChar;
							break;
					}
					state = -1;
					break;
			}
		}
		// Only the first index characters were written; a trailing lone backslash or an unfinished
		// octal escape at the end of the input adds nothing.
		return new String(result,0,index);
	}
}
