/*
 * Carries the server information request type, and for GET_LICENSE_INFO, write appends the license
 * count and then each license, passing writeTo the total and the license's index. Read consumes
 * only the type, so any license data after it stays in the stream for the caller.
 */
package oz.scheduler.cp.message;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.scheduler.cp.IMessageConst;
import oz.system2.LicenseInfo;

public class OZSCHDResponseServerInfo extends OZSCHDResponseAbstract implements IMessageConst{
	private int type;
	
	public OZSCHDResponseServerInfo(){
		super.setClassName("oz.scheduler.cp.message.OZSCHDResponseServerInfo");
	}
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void read(OZDataInputStream in, final int version) throws IOException{
		super.read(in, version);
		this.type = in.readInt();
	}
	
	public void write(OZDataOutputStream out) throws IOException{
		super.write(out);
		out.writeInt(this.type);
		switch(this.type){
			case GET_LICENSE_INFO : 
				// The array is fetched at write time, so the count and records reflect the
				// licenses known when the response is sent.
				LicenseInfo[] licaa = oz.framework.license.LicenseInfo.getLicenses();
				out.writeInt(licaa.length);
				for (int i=0;i<licaa.length; i++) {
					licaa[i].writeTo(out, licaa.length, i);
				}
				break;
		}
	}

}
