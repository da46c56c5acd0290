/*
 * Sets the server for a dataset and page number on link 1 of the context's shape. The three script
 * arguments are a string dataset name, an integer page number and a string server.
 */
package oz.script.builtin;

public class SetLinkServer extends Operation
{
	public SetLinkServer(OzScriptContext x,int l) { super(x,l); }
	public SetLinkServer(int l) { super(l); }

    @Override
    public void execute() {
        getArg(0).execute();
        getArg(1).execute();
        getArg(2).execute();
        // Values are popped in reverse order, so opr1 is the first argument and opr3 the last.
        Object opr3 = context.stack.pop();
        Object opr2 = context.stack.pop();
        Object opr1 = context.stack.pop();
        // Arguments are checked in order, so only the first wrong one is reported.
        if (opr1 instanceof String) {
            String dataset = (opr1.toString());
            if (opr2 instanceof IntValue) {
                int pageno = ((IntValue)opr2).getValue();
                if (opr3 instanceof String) {
                    String server = opr3.toString();
                    context.shape.getLink(1).setServer(dataset, pageno, server);
                } else {
                    throw new OzException(line, column,
                            2, context.name+":setLinkServer: last argument must be string");
                }
            } else {
                throw new OzException(line, column,
                        2, context.name+":setLinkServer: second argument must be integer type");
            }
        } else {
            throw new OzException(line, column,
                        2, context.name+":setLinkServer: first argument must be string");
        }
    }
}
