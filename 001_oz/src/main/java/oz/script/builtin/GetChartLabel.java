/*
 * Finds the chart label named by labelName on the current chart component and pushes its user
 * attribute, read through SetUserAttr.getUserAttr with labelFormat. Only chart components are
 * accepted. A null or empty labelName pushes nothing, and an unknown name throws.
 */
package oz.script.builtin;

import app.core.OZ;
import app.client.shape.ChartLabelShape;
import app.client.shape.ChartComponent;

public class GetChartLabel extends Operation
{
	public String labelName;
	public String labelFormat;

	public GetChartLabel(int typ)
	{
		super(typ);
	}
	public GetChartLabel(OzScriptContext ctx, int typ)
	{
		super(ctx, typ);
	}
	@Override
	public void execute()
	{
		if (context.shape instanceof ChartComponent)
		{
			ChartComponent chartshape2 = (ChartComponent)context.shape;
	
			if (!OZ.isNullOrEmpty(labelName)) {
				ChartLabelShape cl;
				cl = chartshape2.findLabel(labelName);
				if (cl == null) {
					throw new OzException(line, column, 2, context.name + ":getChartLabel: can't find label named '" + labelName + "'");
				}
				context.stack.push(SetUserAttr.getUserAttr(context, cl, labelFormat, line, column));
			}
		}
		else
		{
			throw new OzException(line, column, 2, context.name + ":getChartLabel: component must be chart");
		}
	}
};
