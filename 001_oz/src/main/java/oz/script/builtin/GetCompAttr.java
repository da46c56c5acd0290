/*
 * Script builtin that reads one attribute of a named component. It runs its argument to get the
 * name, searches for that component relative to the shape that owns the script, and pushes the
 * value SetUserAttr.getUserAttr returns for the attribute held in the attribute field. The search
 * order depends on the type of the current shape, and a failure at any step becomes an
 * OzException.
 */
package oz.script.builtin;

import app.client.shape.BandShape;
import app.client.shape.BaseBand;
import app.client.shape.ChartComponent;
import app.client.shape.ShapeComponent;

public class GetCompAttr extends Operation
{
  /**
   * Attribute name handed to SetUserAttr.getUserAttr; it is set on the instance and not taken from
   * the script's arguments.
   */
  public String attribute;

  public GetCompAttr(int argCount)
  {
    super(argCount);
  }

  public GetCompAttr(OzScriptContext parser, int argCount)
  {
    super(parser, argCount);
  }

  @Override
  public void execute() {
 
    getArg(0).execute();
    Object name = this.context.stack.pop();
    ShapeComponent h = null;
    if ((name instanceof String)) {
      String s = name.toString();
      try {
        // Bands search their own children and chart components search their labels. Any other
        // shape searches its parent's children, and a shape with no parent is rejected.
        if ((this.context.shape instanceof BaseBand)) {
          h = ((BaseBand)this.context.shape).findChild(s);
        }
        else if ((this.context.shape instanceof BandShape))
          h = ((BandShape)this.context.shape).findChild(s);
        else if ((this.context.shape instanceof ChartComponent)) {
          h = ((ChartComponent)this.context.shape).findLabel(s);
        }
        else if (this.context.shape.getParent() != null) {
          h = this.context.shape.getParent().findChild(s);
        }
        else {
          throw new OzException(this.line, this.column, 2, this.context.name + ":getcompattr: getcompattr must" + " be called only in Bands or Labels.");
        }
      }
      catch (Throwable t)
      {
        // Every Throwable here is rewrapped with only its message and this call's line and column,
        // including the OzException thrown just above.
        throw new OzException(this.line, this.column, 2, t.getMessage());
      }

      if (h == null) {
        // A name that matches the parent itself rather than a child still resolves, so a shape can
        // read its parent's attributes by the parent's name.
        if ((this.context.shape.getParent() != null) && 
          (s.equals(this.context.shape.getParent().getName()))) {
          h = this.context.shape.getParent();
        }
        else
        {
          throw new OzException(this.line, this.column, 2, this.context.name + ":getcompattr: can't find component named '" + s + "'");
        }
      }

      try
      {
        this.context.stack.push(
          SetUserAttr.getUserAttr(this.context, h, this.attribute, this.line, this.column));
      } catch (OzException e) {
        throw e;
      }
      catch (Throwable t)
      {
        throw new OzException(this.line, this.column, 2, h.getName() + ": Unknown Exception '" + 
          h.getName() + "'.");
      }
    } else {
      throw new OzException(this.line, this.column, 2, this.context.name + ":getcompattr: arguments must be string");
    }
  }
}
