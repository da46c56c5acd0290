/*
 * Carries three string fields, each empty by default; executing the node does nothing and leaves
 * the stack unchanged.
 */
package oz.script.builtin;

public class StringFieldsNode extends Operation {
	public StringFieldsNode(OzScriptContext context, int line) {
		super(context,line);
	}
	public StringFieldsNode(int line) {
		super(line);
	}
	public String valueA = "";
	public String valueB = "";
	public String valueC = "";
	@Override
	public void execute() {	}
}
