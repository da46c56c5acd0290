/*
 * Ordered list of name, value and field-type entries with a cursor: Reset puts the cursor before
 * the first entry, Next advances it and returns false at the end, and the Get methods read the
 * entry under it. read appends entries decoded from a count-prefixed stream, replacing values
 * marked with an encryption prefix by their ParamCipher result. write emits the stored entries in
 * the same layout.
 */
package oz.dm;

import java.io.IOException;
import java.io.PrintStream;

import oz.dm.util.OZLinkedList;
import oz.framework.cp.ParamCipher;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

public class MasterParamList {

	/**
	 * -1 means before the first entry; the Get methods are meant to be called only after Next has
	 * returned true.
	 */
	private int index = -1;
	private OZLinkedList list = null;

	public MasterParamList() {
		list = new OZLinkedList();
	}

	public void Add(String name, String value, int fieldType) {
		MasterParamEntry entry = new MasterParamEntry();
		entry.name = new String(name);
		entry.value = new String(value);
		entry.fieldType = fieldType;
		list.add(entry);
	}
	
	public void Reset() {
		index = -1;
	}
	
	public int Size() {
		return list.size();
	}

	/**
	 * With two entries, Next moves the index -1 to 0 to 1 returning true twice, then returns false
	 * and leaves it at 1.
	 */
	public boolean Next() {
		if (index >= list.size() - 1) {
			return false;
		}
		else
			++index;
			
		return true;
	}

	public String GetName() {
		return ((MasterParamEntry)list.get(index)).name;
	}

	public String GetValue() {
		return ((MasterParamEntry)list.get(index)).value;
	}

	public int GetFieldType() {
		return ((MasterParamEntry)list.get(index)).fieldType;
	}

	
	public void read(OZDataInputStream inputStream) throws IOException {
		int count;
		count = inputStream.readInt(); 

		String name = null;
		String value = null;			
		int fieldType;
		for(int i=0; i < count ; i++)   {
			name = inputStream.readUTF2();
			value =  inputStream.readUTF2();
			// Prefixes are matched ignoring case, and the longer [utf-8]. and [oz1]. forms are
			// tested first inside the outer check so the plain prefix is the fallback; the whole
			// prefix is removed before the cipher call.
			if (value.toLowerCase().startsWith("[encryptedforserver].")) {
				if (value.toLowerCase().startsWith("[encryptedforserver].[utf-8].")) {
					value = ParamCipher.encryptParamWithFlag(value.substring("[encryptedforserver].[utf-8].".length()), true);
				} else if (value.toLowerCase().startsWith("[encryptedforserver].[oz1].")) {
					value = ParamCipher.digestString(value.substring("[encryptedforserver].[oz1].".length()));
				} else {
					value = ParamCipher.encryptParam(value.substring("[encryptedforserver].".length()));
				}
			}
			//서버내부 전용
			else if(value.toLowerCase().startsWith("[encryptedforinternal].")) {
				value = ParamCipher.encryptParamWithFlag(value.substring("[encryptedforinternal].".length()), true);
			}
			// Per entry the layout is name, value, field type; reading must consume them in this
			// order.
			fieldType = inputStream.readInt();
			Add(name, value, fieldType);
		}
	}
				
	/**
	 * Writes the values as stored, that is after any cipher replacement made by read.
	 */
	public void write(OZDataOutputStream  outputStream) throws IOException {
	
		int size = list.size();
		outputStream.writeInt(size);
		
		for(int i=0; i < size ; i++)  {
			MasterParamEntry entry = (MasterParamEntry)list.get(i);
			outputStream.writeUTF2(entry.name);
			outputStream.writeUTF2(entry.value);
			outputStream.writeInt(entry.fieldType);
		}		
	}
	
	/**
	 * Two entries a=1 and b=2 give ".[a=1].[b=2]"; an empty list gives an empty string.
	 */
	public String toString() {
		StringBuffer strBuffer = new StringBuffer();
		for(int i=0; i < list.size(); i++) {
			MasterParamEntry entry = (MasterParamEntry)list.get(i);
			strBuffer.append(".");
			strBuffer.append("[" + entry.name + "=");
			strBuffer.append(entry.value + "]");
		}
		return strBuffer.toString();
	}
	
	public void PrintInfo(PrintStream es) {
		int size = list.size();
		es.println("<< Master Param List Info >>");
		for(int i=0; i < size ; i++)  {
			MasterParamEntry entry = (MasterParamEntry)list.get(i);
			es.println("(name, value, fieldType) = (" + entry.name + ", " + entry.value + ", " + entry.fieldType + ")");
		}	}	
}
