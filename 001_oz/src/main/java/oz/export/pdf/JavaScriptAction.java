/*
 * Writes a JavaScript action object. The script goes out as an encoded, escaped Unicode string,
 * and a following action, when set, is linked through /Next.
 */
package oz.export.pdf;

public class JavaScriptAction extends Action
{
    private String script = "";
    @Override
    public void write()
    {
        getDocument().reserveObjectNumber(objectNumber);
        getDocument().write("/Type/Action/S /JavaScript /JS (", 32);
        getDocument().write(PdfUtil.escapeString(getDocument().encodeString(getObjectNumber(), PdfUtil.toUnicodeBytes(script))));
        getDocument().writeLine(")", 1);
        // Chaining by object number lets a viewer run the next action after this one.
        if(next != null)
        {
            getDocument().write("/Next ", 6);
            getDocument().write(PdfUtil.formatInt(next.getObjectNumber()));
            getDocument().writeLine(" 0 R", 4);
        }
        getDocument().end();
        getDocument().flush();
    }
}
