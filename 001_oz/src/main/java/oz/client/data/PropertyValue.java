package oz.client.data;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;
import java.io.IOException;
import app.core.BarcodeException;
import app.core.OZ;
import oz.cell.StringValue;
import oz.datamodule.io.CellFormat;

/**
 * Field value defined by name, type and script type properties.
 * 
 *
 */
public class PropertyValue extends StringValue {

	public PropertyValue() {
		super(12, null);
	}
	
	public PropertyValue(PropertyValue o) {
		// Copies the field properties but leaves value null.
		super(12, null);

		scale = o.scale;
		width = o.width;
		text = o.text;
		empty = o.empty;
		flag = o.flag;
		text2 = o.text2;
		scriptFlag = o.scriptFlag;
		value = null;
	}
	
	/**
	 * Creates deserialized Value instant.
	 * 
	 * @param in		input stream
	 * @param version		schema version
	 */
	public PropertyValue(CJDataInputStream in, int version) throws IOException {
		// The read order must match writeTo: text, width, scriptFlag, then text2.
		super(12, null);
		text = in.readUTF2();
		width = in.readInt();
		scriptFlag = in.readInt();
		text2 = in.readUTF2();
	}

	/**
	 * Writes serialized data.
	 * 
	 * @param out		output stream
	 * @param i			schema version
	 */
	public void writeTo(CJDataOutputStream out, int i) throws IOException {
		out.writeUTF2(text);
		out.writeInt(width);
		out.writeInt(scriptFlag);
		out.writeUTF2(text2);
	}

	public int getScale() {
		// Scale is fixed at 2, whatever the scale field holds.
		return 2;
	}
	
	/**
	 * Gets script flag associated with the value.
	 * 
	 * @return	script flag
	 */
	public int getScriptFlag() {
		return scriptFlag;
	}
	
	public void setFormat(CellFormat f) {
		// Formats cannot be set on this value; any call throws.
		throw new BarcodeException("unsupported");
	}
	
	public boolean equals(Object o) {
		if(this == o) {
			return true;
		}
		boolean result = false;
		if(o instanceof PropertyValue) {
			PropertyValue v = (PropertyValue)o;
			// Equality rests only on the string value, not on width or script flag.
			result = getRaw().equals(v.getRaw());
		}
		return result;
	}
	
	/**
	 * Sets the specified Property.
	 * 
	 * @param key 	name
	 * @param expr	value string
	 * @return true if success
	 */
	public boolean setProperty(String key, String expr) {
		
		// Keys are matched case-insensitively. NAME and FIELDNAME both set text.
		if(OZ.compareIgnoreCase(key, "NAME")==0 || OZ.compareIgnoreCase(key, "FIELDNAME")==0){
			this.text=expr;
			return true;
		}
		if(OZ.compareIgnoreCase(key, "TYPE")==0){
			// TYPE is stored in width.
			this.width=OZ.parseIntLenient(expr);
			return true;
		}
		if(OZ.compareIgnoreCase(key, "SCRIPTTYPE")==0){
			// Only "javascript" (in any case) gives 1. Any other script type gives 0.
			if (OZ.compareIgnoreCase(expr, "javascript")==0)
				this.scriptFlag=1;
			else
				this.scriptFlag=0;
			return true;
		}
		// An unknown key changes nothing and returns false.
		return false;
	}	

	private int scriptFlag;
}
