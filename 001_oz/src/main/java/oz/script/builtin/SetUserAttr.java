/*
 * Implements the script operation that sets a user attribute on the current shape. execute
 * evaluates the first argument and takes a string from the script stack. When the attribute name
 * mentions color, it turns a value written as #RRGGBB or $r,g,b into an opaque integer string,
 * then passes the pair to the shape's setProperty. Failures surface as OzException carrying the
 * script line and column.
 */
package oz.script.builtin;

import app.core.OZ;
import app.client.shape.ShapeComponent;

public class SetUserAttr extends Operation {

    /**
     * Must be set before execute runs; it is checked case-insensitively for "color" to decide
     * whether the value is parsed as a color.
     */
    public String attrName;

    public SetUserAttr(OzScriptContext c, int l)
    {
        super(c, l);
    }

    public SetUserAttr(int l)
    {
        super(l);
    }


    /**
     * Maps one hex digit in either case to 0-15; any other character is reported and yields 0
     * rather than throwing.
     */
    public static int hexValue(char hex) {
        switch (hex) {
            case '0' : return 0;
            case '1' : return 1;
            case '2' : return 2;
            case '3' : return 3;
            case '4' : return 4;
            case '5' : return 5;
            case '6' : return 6;
            case '7' : return 7;
            case '8' : return 8;
            case '9' : return 9;
            case 'a' :
            case 'A' : return 10;
            case 'b' :
            case 'B' : return 11;
            case 'c' :
            case 'C' : return 12;
            case 'd' :
            case 'D' : return 13;
            case 'e' :
            case 'E' : return 14;
            case 'f' :
            case 'F' : return 15;
        }
        OZ.SEND_ERROR("hex2int: setattr(\"color\", ...). invalid hex chracter:[" + hex + "]");
        return 0;
    }
    public static int parseColor(ShapeComponent self, int line, int col, String color) {
        if (color == null || color.length() == 0)
            throw new OzException(line, col, 2, self.getName() +":setattr(\"fgcolor\",...) : illigal color string: " + color);
        switch (color.charAt(0)) {
            // Reads two hex digits per channel from positions 1-6, so #1A2B3C gives 26, 43 and 60.
            case '#' :
            {
                // #RRGGBB
                return OZ.rgb(
                        hexValue(color.charAt(1)) * 16 + hexValue(color.charAt(2)),
                        hexValue(color.charAt(3)) * 16 + hexValue(color.charAt(4)),
                        hexValue(color.charAt(5)) * 16 + hexValue(color.charAt(6)));

            }
            // Splits on the first two commas: for $10,20,30 the commas sit at 3 and 6, giving the
            // substrings 10, 20 and 30.
            case '$' :
            {
                // $r,g,b
                int comma1 = color.indexOf(",");
                int comma2 = color.indexOf(",", comma1+1);
                return OZ.rgb(
                        OZ.parseInt(color.substring(1, comma1)),
                        OZ.parseInt(color.substring(comma1+1, comma2)),
                        OZ.parseInt(color.substring(comma2+1)));
            }
        }
        // A first character other than # or $ is rejected with the same exception as a null or
        // empty string.
        throw new OzException(line, col, 2, self.getName() +":setattr(\"fgcolor\",...) : illigal color string: " + color);
    }

    public static void setUserAttr(OzScriptContext con, ShapeComponent s, String name, String value, int line, int col)
    {
        // A false result from setProperty means the shape did not accept the tag, which is both
        // reported and thrown.
        boolean result = s.setProperty(name.toString(), value.toString());

        if (result == false) {
            OZ.SEND_ERROR(s.getName() + ":setuserattr[0]: unknown attribute tag: [" + name.toString() + "]");
            throw new OzException(line, col, 2, s.getName() + ":setuserattr[0]: unknown attribute tag: [" + name.toString() +"]");
        }
    }
    /** The named attribute as the script stack holds it; an unknown tag is reported and thrown. */
    public static Object getUserAttr(OzScriptContext con, ShapeComponent s, String name, int line, int col)
    {
        Object result = s.getProperty(name);
        if (result == null) {
            OZ.SEND_ERROR(s.getName() + ":getuserattr[0]: unknown attribute tag: [" + name + "]");
            throw new OzException(line, col, 2, s.getName() + ":getuserattr[0]: unknown attribute tag: [" + name + "]");
        }
        return result;
    }

    @Override
    public void execute() {
        getArg(0).execute();
        // If the top value is not a string, it is printed and the next value popped, so one extra
        // non-string result is tolerated.
        Object v = context.stack.pop();
        if (!(v instanceof String))
        {
            printValue(v);
            v = context.stack.pop();
        }
        if (v instanceof String)
        {
            String attrValue = v.toString();            
            // Only values starting with # or $ are converted; other color values pass through
            // unchanged as text.
            if (attrName.toString().toLowerCase().indexOf("color") >= 0 && 
                attrValue.length() > 0 && 
                (attrValue.charAt(0) == '#' || attrValue.charAt(0) == '$'))
            {
                attrValue = OZ
                    .toStringOf(
                        Integer.valueOf(
                            OZ.toOpaqueRgb(
                                parseColor(
                                    context.shape, 
                                    line, 
                                    column, 
                                    attrValue))));
            }
            // OzException is rethrown as is, while any Error from setting the property is replaced
            // by an OzException with the script position.
            try
            {
                setUserAttr(context, context.shape, attrName, attrValue, line, column);
            }
            catch (OzException x)
            {
                throw x;
            }
            catch (Error err)
            {
                throw new OzException(line, column, 2, context.name + ":setuserattr: Unknown Exception '" + context.name + "'.");
            }
        }
        else
        {
            throw new OzException(line, column, 2, context.name + ":setuserattr: arguments must be string");
        }
    }
};
