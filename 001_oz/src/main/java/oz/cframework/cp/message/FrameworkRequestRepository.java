/*
 * Carries a repository request as the superclass header, an int code and, for code 701 only, an
 * attribute list, using the same layout for read and write. prop starts as an empty list, so
 * writing code 701 before any setProperty call still has a list to write.
 */
package oz.cframework.cp.message;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import game.client.util.CJOZAttributeList;

public class FrameworkRequestRepository extends OZCPRequestAbstract {

	protected int type;

	protected CJOZAttributeList prop = new CJOZAttributeList();

	/**
	 * Setter
	 */
	@Override
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Getter
	 */
	@Override
	public int getType() {
		return type;
	}

	/**
	 * Getter
	 */
	public void getProperty(CJOZAttributeList prop) {
	}

	/**
	 * Setter
	 */
	public void setProperty(CJOZAttributeList prop) {
		// Replaces the list object itself and keeps a reference to the caller's list, so later
		// changes the caller makes show up in the next write; passing null would make a 701 read
		// or write fail.
		this.prop = prop;
	}
	
	/**
	 * Constructor
	 */
	public FrameworkRequestRepository() {
		setClassName("oz.framework.cp.message.FrameworkRequestRepository");
	}

	/**
	 * read the repository request from reader
	 */
	@Override
	public void read(CJDataInputStream reader) throws IOException  {
		super.read(reader);
		setType( reader.readInt() );

		switch(type) {
		// Reads the entries into the list this request already holds, so on a fresh request the
		// values sit in the initial empty list.
		case 701:
			prop.read(reader);

			break;
		default:

			break;
		}
	}

	/**
	 * write the repository request into the stream
	 */
	@Override
	public void write(CJDataOutputStream writer) throws IOException {
		super.write(writer);
		writer.writeInt( getType() );

		switch(type) {
		case 701:
			prop.write(writer);
			
			break;
		default:
			break;
		}
	}
}
