/*
 * Sets the URL of the current shape's link to the string produced by the single child, raising an
 * error for any other value type.
 */
package oz.script.builtin;

public class SetLinkUrlNode extends Operation {
	public SetLinkUrlNode(OzScriptContext context, int line) {
		super(context,line);
	}
	public SetLinkUrlNode(int line) {
		super(line);
	}
	@Override
	public void execute() {
		getArg(0).execute();
		Object value = context.stack.pop();
		if(value instanceof String) {
			String newValue = value.toString();
			context.shape.getLink(33).setUrl(newValue);
		} else {
			throw new OzException(line, column, 2, context.name+":setLinkURL: first argument must be string");
		}
	}
}
