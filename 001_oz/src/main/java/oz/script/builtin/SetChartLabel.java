/*
 * Sets one property, named by propName, on the label named labelName in the current chart
 * component, using the string form of the first child's result; SetUserAttr.setUserAttr performs
 * the write.
 */
package oz.script.builtin;

import app.client.shape.ChartLabelShape;
import app.client.shape.ChartComponent;

public class SetChartLabel extends Operation {
	public String labelName;
	public String propName;
	public ScriptValue labelData = new ScriptValue();
	public SetChartLabel(OzScriptContext context, int line) {
		super(context,line);
	}
	public SetChartLabel(int line) {
		super(line);
	}
	@Override
	public void execute() {
		getArg(0).execute();
		Object v = context.stack.pop();
		if ((context.shape instanceof ChartComponent)==true) {
			ChartComponent chart = (ChartComponent)context.shape;
			// An empty label name skips the update without error, although the argument has
			// already been evaluated and popped.
			if(labelName.length()>0) {
				ChartLabelShape obj = chart.findLabel(labelName);
				if(obj==null) {
					throw new OzException(line, column, 2
						, context.name+":setChartLabel: can't find label named '"+labelName+"'");
				}
				SetUserAttr.setUserAttr(context,obj,propName,v.toString(),line,column);
			}
		} else {
			throw new OzException(line, column, 2, context.name+":setChartLabel: component must be chart");
		}
	}
}
