/*
 * Sets a user attribute, named by attrName, on a component looked up by name around the current
 * shape, converting "#rrggbb" and "$r,g,b" colour strings first. The first child gives the
 * component name and the second the value; SetUserAttr.setUserAttr performs the write.
 */
package oz.script.builtin;

import app.core.OZ;
import app.client.shape.BandShape;
import app.client.shape.BaseBand;
import app.client.shape.ChartComponent;
import app.client.shape.ShapeComponent;

public class SetUserCompAttrNode extends Operation {
	public SetUserCompAttrNode(OzScriptContext context, int line) {
		super(context,line);
	}
	public SetUserCompAttrNode(int line) {
		super(line);
	}
	/**
	 * Maps one hex character to 0..15; any other character is reported through OZ.SEND_ERROR and
	 * yields 0 instead of failing.
	 */
	public static int hexDigit(char v){
		switch(v){
			case '0': case '1': case '2': case '3': case '4':
			case '5': case '6': case '7': case '8': case '9':
				return (int)(v-'0');
			case 'a':case 'A': return 10;
			case 'B':case 'b': return 11;
			case 'c':case 'C': return 12;
			case 'D':case 'd': return 13;
			case 'e': case 'E': return 14;
			case 'f': case 'F': return 15;
			default:
				OZ.SEND_ERROR("hex2int: setattr(\"color\", ...). invalid hex chracter:["+v+"]");
		}
		return 0;
	}
	public static int parseColor(ShapeComponent component,int line,int column,String value){
		if( (value==null)||(value.length()==0) ) throw new OzException(line, column, 2
			, component.getName()
			+":setattr(\"fgcolor\",...) : illigal color string: "+value);
		switch(value.charAt(0)){
			// Three comma-separated decimal parts follow the '$': "$255,128,0" gives c1=4 and
			// c2=8, so the parts are "255", "128" and "0".
			case '$':{
				int c1 = value.indexOf(",");
				int c2 = value.indexOf(",",c1+1);
				return OZ.rgb(
					OZ.parseInt(value.substring(1,c1)),
					OZ.parseInt(value.substring(c1+1,c2)),
					OZ.parseInt(value.substring(c2+1)));

			}
			case '#':
			// Reads exactly six hex digits after '#', two per channel; for example "#1A2B3C" gives
			// red 1*16+10=26, green 2*16+11=43 and blue 3*16+12=60.
			return OZ.rgb(hexDigit(value.charAt(1))*16 + hexDigit(value.charAt(2))
								,hexDigit(value.charAt(3))*16 + hexDigit(value.charAt(4))
								,hexDigit(value.charAt(5))*16 + hexDigit(value.charAt(6))
								);
			default:
				throw new OzException(line, column, 2
					, component.getName()
					+":setattr(\"fgcolor\",...) : illigal color string: "+value);
		}
	}
	public String attrName = "";

	@Override
	public void execute() {
		getArg(0).execute();
		getArg(1).execute();
		Object arg2 = context.stack.pop();
		Object arg1 = context.stack.pop();
		// When the value popped second is not a string, it is passed to printValue and replaced by
		// the next value popped from the stack.
		if( !((arg2 instanceof String)) ){
			printValue(arg2);
			arg2 = context.stack.pop();
		}
		String value1 = "";
		ShapeComponent obj;
		if((arg1 instanceof String) && (arg2 instanceof String)) {
			value1 = arg1.toString();
			String strValue = arg2.toString();
			ShapeComponent targetObj = null;
			// The search scope depends on the current shape: bands search their children, charts
			// search their labels, and any other shape searches its parent's children.
			if (context.shape instanceof BaseBand) {
				targetObj = ((BaseBand)context.shape).findChild(value1);
			} else if (context.shape instanceof BandShape) {
				targetObj = ((BandShape)context.shape).findChild(value1);
			} else if (context.shape instanceof ChartComponent) {
				targetObj = ((ChartComponent)context.shape).findLabel(value1);
			} else {
				if(context.shape.getParent()!=null) {
					targetObj = context.shape.getParent().findChild(value1);
				} else {
					throw new OzException(line, column, 2
						,context.name+":setusercompattr: setusercompattr must"
						+" be called only in Bands or Labels."
						);
				}
			}
			obj = targetObj;
			// If nothing matched, the parent itself is accepted when its name equals the requested
			// name.
			if(targetObj==null) {
				if(context.shape.getParent()!=null) {
					if(value1.equals(context.shape.getParent().getName())) {
						obj =	context.shape.getParent();
					} else {
						throw new OzException(line, column, 2
							,context.name+":setusercompattr: can't find component named '"+value1+"'");
					}
				} else {
					throw new OzException(line, column, 2
						,context.name+":setusercompattr: can't find component named '"+value1+"'");
				}
			}
			strValue = strValue.toString();
			// Colour conversion applies only when the attribute name contains "color" in any
			// letter case and the value starts with '#' or '$'; other values pass through
			// unchanged.
			if ((attrName.toLowerCase().indexOf("color") >= 0) && (strValue.length() > 0)) {
				if ((strValue.charAt(0) == '#') || (strValue.charAt(0) == '$')) {
					int colorValue = parseColor(context.shape, line, column, strValue);
					strValue = OZ.toStringOf(OZ.toOpaqueRgb(colorValue));
				}
			}
			SetUserAttr.setUserAttr(context,obj,attrName,strValue,line,column);
			return;
		} else {
			throw new OzException(line, column, 2, context.name+":setusercompattr: arguments must be string");
		}
	}
}
