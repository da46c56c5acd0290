/*
 * Script builtin setglobal: runs a key and a value and stores the value in the session globals
 * under the context's parentName followed by the key, so scripts with different parents keep
 * separate entries for the same key.
 */
package oz.script.builtin;

import app.core.SessionState;

public class SetGlobal extends Operation
{
  public SetGlobal(OzScriptContext parser, int argCount)
  {
    super(parser, argCount);
  }

  public SetGlobal(int argCount)
  {
    super(argCount);
  }

  @Override
  public void execute()
  {
    getArg(0).execute();
    getArg(1).execute();
    Object k1 = this.context.stack.pop();
    Object k0 = this.context.stack.pop();
    // If the top value is not a String, it is printed and the next value is popped in its place.
    if (!(k1 instanceof String)) {
      printValue(k1);
      k1 = this.context.stack.pop();
    }
    if ((k0 instanceof String) && (k1 instanceof String))
      SessionState.current().globals.put(
        this.context.parentName + k0, k1);
    else
      throw new OzException(this.line, this.column, 2, this.context.name + ":setglobal: arguments must be string: ", k0, " ", k1);
  }
}
