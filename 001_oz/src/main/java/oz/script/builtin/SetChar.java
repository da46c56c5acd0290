/*
 * Script builtin setchar: runs a string, an index and a replacement string, and pushes a copy of
 * the string in which the character at that index is replaced by the first character of the
 * replacement.
 */
package oz.script.builtin;

import app.core.OZ;

public class SetChar extends Operation
{
  public SetChar(OzScriptContext parser, int argCount)
  {
    super(parser, argCount);
  }

  public SetChar(int argCount)
  {
    super(argCount);
  }

  @Override
  public void execute()
  {
    getArg(0).execute();
    getArg(1).execute();
    getArg(2).execute();

    Object b = null;
    Object a = null;
    // Arguments come off the stack in reverse: the replacement first, then the index, then the
    // source string.
    b = this.context.stack.pop();
    a = this.context.stack.pop();
    Object s = this.context.stack.pop();
    if ((s instanceof String)) {
      if ((a instanceof IntValue)) {
        if ((b instanceof String)) {
          int index = ((IntValue)a).intValue();
          // An index outside 0 to length-1 is not thrown. It is reported through OZ.SEND_ERROR and
          // an empty string is pushed, so "abc" with index 3 gives "".
          if ((index < 0) || (index >= ((String)s).length())) {
            OZ.SEND_ERROR(this.context.name + "ERROR: setchar: index out of bound.");

            this.context.stack.push("");
            return;
          }
          char[] chars = ((String)s).toCharArray();
          char[] repl = ((String)b).toCharArray();
          // An empty replacement writes the NUL character, so setchar("abc", 1, "") yields "a\0c";
          // any characters after the first in the replacement are ignored.
          if (repl.length == 0)
          {
            repl = new char[1];
            repl[0] = '\000';
          }

          chars[index] = repl[0];
          this.context.stack.push(new String(chars));
        } else {
          throw new OzException(this.line, this.column, 2, this.context.name + ":setchar: third argument must be string", b, null, null);
        }
      }
      else
      {
        throw new OzException(this.line, this.column, 2, this.context.name + ":setchar: second argument must be integer", a, null, null);
      }
    }
    else throw new OzException(this.line, this.column, 2, this.context.name + ":setchar: first argument must be string", s, null, null);
  }
}
