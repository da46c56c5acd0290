/*
 * Adds a name/value pair to the current shape's link, with the name from the first child and the
 * value from the second; both must be strings.
 */
package oz.script.builtin;

public class SetLinkParamNode extends Operation {
	public SetLinkParamNode(OzScriptContext context, int line) {
		super(context,line);
	}
	public SetLinkParamNode(int line) {
		super(line);
	}
	@Override
	public void execute() {
		getArg(0).execute();
		getArg(1).execute();
		// The second argument is on top of the stack, so it is popped first.
		Object arg2 = context.stack.pop();
		Object arg1 = context.stack.pop();
		if(arg1 instanceof String) {
			String newNameValue = arg1.toString();
			if(arg2 instanceof String) {
				String newValue = arg2.toString();
				context.shape.getLink(17).addArg(newNameValue, newValue);
			} else {
				throw new OzException(line, column, 2, context.name+":setLinkURL: last argument must be string");
			}
		} else {
			throw new OzException(line, column, 2, context.name+":setLinkURL: first argument must be string");
		}
	}
}
