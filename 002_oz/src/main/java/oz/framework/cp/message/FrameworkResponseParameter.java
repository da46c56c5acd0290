/*
 * Serializes parameter lists for several response type codes. 381 sends name and value, and 387
 * adds an int type and a description. 390 and 391 build key/value pairs from each parameter's
 * fxItemName, frameworkURL and paramcharSet. read restores 390 and 391 as plain name/value entries
 * with type 0 and an empty description, so the item fields used by write are not filled in on the
 * reading side. setParameters checks names and values for null before storing the array.
 */
package oz.framework.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oz.dm.Parameter;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public class FrameworkResponseParameter extends OZCPResponseAbstract implements OZFrameworkConst {
	protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".FrameworkResponseParameter");

	/**
	 * Holds the values used by every type. The fields read from it depend on type, as shown in
	 * write.
	 */
	private Parameter[] parameters;
	protected int type;

	public FrameworkResponseParameter() {
		super();
		setClassName("oz.framework.cp.message.FrameworkResponseParameter");
	}

	public void setParameters(Parameter[] parameters) {
		// Checks the whole array before storing it, so a rejected array leaves the field
		// unchanged. For example, a null name at index 2 raises "2th. parameter name is null".
		for(int i = 0, len = parameters.length; i< len; i++) {
			if (parameters[i].name == null) throw new IllegalArgumentException(i + "th. parameter name is null");
			if (parameters[i].value == null) throw new IllegalArgumentException(i + "th. parameter value is null");
		}
		this.parameters = parameters;
	}

	public Parameter[] getParameters() {
		return this.parameters;
	}

    public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
    public void read(OZDataInputStream dis) throws IOException {
		try {
			env.read(dis);
			setType(dis.readInt());
			int length;
			// One list is shared across cases, and each case converts it to the array when it
			// ends.
			List<Parameter> list = new ArrayList<Parameter>();
			switch(this.type){
			case 381:
				// Every case reads a count prefix and rejects negative values. A count of 0 gives
				// an empty array.
				length = dis.readInt();
				if (length < 0) throw new IOException("Negative count of OZ parameter");
				for(int i = 0; i < length; i++) {
					Parameter parameter = new Parameter();
					parameter.name = dis.readString();
					parameter.value = dis.readString();
					list.add(parameter);
				}
				this.parameters = list.toArray(new Parameter[list.size()]);
				break;
			case 387:
				  length = dis.readInt();
				  if (length < 0) throw new IOException("Negative count of OZ parameter");
				  for(int i = 0; i < length; i++) {
	                    Parameter parameter = new Parameter();
	                    parameter.name = dis.readString();
	                    parameter.value = dis.readString();
	                    // 387 entries carry type and desc after name and value, in the order write
	                    // sends them.
	                    parameter.type = dis.readInt();
	                    parameter.desc = dis.readString();
	                    list.add(parameter);
	                }
				  this.parameters = list.toArray(new Parameter[list.size()]);
			    break;
			case 390:
			case 391:
				length = dis.readInt();
				if (length < 0) throw new IOException("Negative count of OZ parameter");
				for(int i = 0; i < length; i++) {
					Parameter parameter = new Parameter();
					// Each entry is one key/value pair as write() sends it; desc is set to an empty
					// string so these entries still pass the non-null rule used by setParameters.
					parameter.name = dis.readString();
					parameter.value = dis.readString();
					parameter.type = 0;
					parameter.desc = "";
					list.add(parameter);
				}
				this.parameters = list.toArray(new Parameter[list.size()]);
				break;
			}
		} catch (IOException e) {
			cat.error("Error occured during reading Message via network",e);
			throw e;
		}
	}

	@Override
	public void write(OZDataOutputStream dos) throws IOException {
		try {
			dos.writeString(getClassName());
			this.env.write(dos);
			dos.writeInt(getType());
			int length = 0;
			switch(this.type){
			case 381:
				// 381 sends only name and value, even when type or desc are set.
				length = this.parameters.length;
				dos.writeInt(length);
				for(int i=0 ; i < length ; i++){
					dos.writeString(this.parameters[i].name);
					dos.writeString(this.parameters[i].value);
				}
				break;
			case 387:
				length = this.parameters.length;
				dos.writeInt(length);
				for(int i=0 ; i < length ; i++){
					dos.writeString(this.parameters[i].name);
					dos.writeString(this.parameters[i].value);
					dos.writeInt(this.parameters[i].type);
					dos.writeString(this.parameters[i].desc);
				}
				break;
			case 390:
				length = this.parameters.length;
				dos.writeInt(length);
				for(int i=0; i < length; i++) {
					// The key is "odi." + item + ".frameworkurl". For example, item "sales" gives
					// the key "odi.sales.frameworkurl" paired with its URL.
					dos.writeString("odi." + this.parameters[i].fxItemName + ".frameworkurl");
					dos.writeString(this.parameters[i].frameworkURL);
				}
				break;
			case 391:
				length = this.parameters.length;
				// Each item yields two pairs (URL and charset), so the count is doubled: 3 items
				// write 6.
				dos.writeInt(length*2);
				for(int i=0; i < length; i++){
					// Unlike 390, these keys have no "odi." prefix. Item "sales" gives
					// "sales.frameworkurl" and "sales.characterset".
					dos.writeString(this.parameters[i].fxItemName + ".frameworkurl");
					dos.writeString(this.parameters[i].frameworkURL);
					dos.writeString(this.parameters[i].fxItemName + ".characterset");
					dos.writeString(this.parameters[i].paramcharSet);
				}
				break;
			}
			// A single flush covers every type. Unknown codes send only the header.
			dos.flush();
		} catch (IOException e) {
			cat.error("Error occured in writing Message on network",e);
			throw e;
		}
	}
}
