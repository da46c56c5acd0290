/*
 * Evaluates argument 0 and, when it is a String, parses it with the pattern field into a new
 * DateValue. The DateValue uses the document's time zone when the settings supply one, and
 * whatever the formatter leaves in the StringRef is pushed. A non-string argument builds an
 * OzException. Under ignoreErrors an empty DateValue is pushed in its place; otherwise the
 * exception is thrown.
 */
package oz.script.builtin;

import app.core.StringRef;
import oz.util.DateFormatter;
import oz.util.DateValue;

/**
 * Parses a string argument into a date using the pattern.
 */
public class ParseDateOp
   extends Operation
{
    public ParseDateOp(OzScriptContext context, int index) {
        super(context, index);
    }
    
    public ParseDateOp(int index) {
        super(index);
    }

    public String pattern = "";
    public String locale = "";
    
    @Override
    public void execute() {
        DateFormatter dateFormatter = null;
        Object obj = null;
        getArg(0).execute();
        obj = context.stack.pop();
        if (obj instanceof String) {
            String strValue = (String) obj;
            DateValue dateResult = new DateValue();
            if (context.document.settings != null && context.document.settings.timeZone != null) {
                dateResult.engine.setContext(context.document.settings.timeZone);
            }
            // The formatter writes its result into strRef.value, which starts as dateResult; that
            // field is what gets pushed.
            StringRef strRef = new StringRef(dateResult);
            dateFormatter = new DateFormatter();
            dateFormatter.parse(strRef, strValue, this.pattern);
            context.stack.push(strRef.value);
        } else {
            OzException OzExp = new OzException(line, column, 2, context.name+": parseDate: 1th argument must be String: '"+obj+"'");
            if (context.ignoreErrors) {
                context.stack.push(new DateValue());
            } else {
                throw OzExp;
            }
        }
    }
}
