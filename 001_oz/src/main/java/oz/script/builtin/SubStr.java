/*
 * Script builtin substr: runs a string, a start index and a length, and pushes the substring that
 * OZ.safeSubstring returns. Every failure is first reported through OZ.SEND_ERROR, and the
 * context's lenient flag then decides whether to throw or continue.
 */
package oz.script.builtin;

import app.core.OZ;

public class SubStr extends Operation
{
  public SubStr(OzScriptContext parser, int argCount)
  {
    super(parser, argCount);
  }

  public SubStr(int argCount)
  {
    super(argCount);
  }

  @Override
  public void execute()
  {
    getArg(0).execute();
    getArg(1).execute();
    getArg(2).execute();
    // Values are popped in reverse: the length, then the start, then the string.
    Object length = this.context.stack.pop();
    Object e2 = this.context.stack.pop();
    Object e1 = this.context.stack.pop();
    if ((e1 instanceof String)) {
      if ((e2 instanceof IntValue)) {
        if ((length instanceof IntValue)) {
          // If start plus length runs past the end, as with start 3 and length 5 on "hello", the
          // error is thrown unless lenient. In lenient mode with a start inside the string,
          // safeSubstring still receives the original start and length.
          if (((IntValue)e2).intValue() + 
            ((IntValue)length).intValue() > ((String)e1).length()) {
            OzException ex = 
              new OzException(this.line, this.column, 2, this.context.name + ":substr: out of string region, " + 
              "check start & length arguemnt");

            OZ.SEND_ERROR(ex.getMessage());
            if (!this.context.lenient)
              throw ex;
            // In lenient mode a start past the end, such as 7 on "hello", pushes an empty string.
            if (((IntValue)e2).intValue() > ((String)e1).length()) {
              this.context.stack.push("");
              return;
            }
          }
          this.context.stack.push(
            OZ.safeSubstring((String)e1, ((IntValue)e2).intValue(), 
              ((IntValue)length).intValue()));
        }
        else
        {
          OzException ex = new OzException(this.line, this.column, 2, this.context.name + ":substr: third argument must be integer", length, null, null);
          OZ.SEND_ERROR(ex.getMessage());
          // In lenient mode a type error pushes an empty string in place of a result, so the
          // script keeps running.
          if (this.context.lenient) {
            this.context.stack.push("");
            return;
          }
          throw ex;
        }
      } else {
        OzException ex = new OzException(this.line, this.column, 2, this.context.name + ":substr: second arguement must be integer", e2, null, null);
        OZ.SEND_ERROR(ex.getMessage());
        if (this.context.lenient) {
          this.context.stack.push("");
          return;
        }
        throw ex;
      }
    } else {
      OzException ex = new OzException(this.line, this.column, 2, this.context.name + ":substr: first arguement must be string", e1, null, null);
      OZ.SEND_ERROR(ex.getMessage());
      if (this.context.lenient) {
        this.context.stack.push("");
        return;
      }
      throw ex;
    }
  }
}
