/*
 * Shows a message through ReportBridge.sendReport, taking a title and a message, both strings,
 * from the script's two arguments.
 */
package oz.script.builtin;

import oz.c.attribute.report.ReportBridge;

public class MsgBox extends Operation
{
	public MsgBox(OzScriptContext x,int l) { super(x,l); }
	public MsgBox(int l) { super(l); }
    @Override
	public void execute() {
        getArg(0).execute();
        getArg(1).execute();
        Object opr2 = context.stack.pop();
        Object opr1 = context.stack.pop();
        // The first argument, popped last, is the title and the second is the message; a
        // non-string in either position throws.
        if (opr2 instanceof String &&
            opr1 instanceof String) {
            String msg = (String)opr2;
            String title = (String)opr1;
            ReportBridge.sendReport(msg, title);
        } else {
            throw new OzException(line, column,2, context.name+":msgBox: argument must be (string, string, boolean)");
        }
    }
}
