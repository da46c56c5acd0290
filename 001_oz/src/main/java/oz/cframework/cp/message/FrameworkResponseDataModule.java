/*
 * Decodes a server response that carries a data module. read takes the header and type, then picks
 * a layout by type: 380 and 383 carry a compression flag, module type and fetch mode; 382 and 384
 * carry a type 1 module; 800 carries only a version. Modules come from BindingModuleFactory and
 * are filled with readFrom, from a zlib-uncompressed buffer when the flag is set. For module types
 * other than 1, the bytes left after the module are kept in pTmp for later reading. write sends
 * nothing.
 */
package oz.cframework.cp.message;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;
import common.io.FramedInputStream;
import common.io.codec.ZLibCompression;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import app.core.OZ;
import oz.cframework.cp.OZCPException;
import oz.datamodule.ParamList;
import oz.datamodule.model.BindingModuleFactory;
import oz.datamodule.model.DataModule;

public class FrameworkResponseDataModule extends OZCPResponseAbstract {

	public static final String FILENAME_TEMPLATE = "dataXXXXXX";

	public DataModule getDataModule() {
		return this.dataModule;
	}

	public void setDataModule(DataModule datamodule) {
		this.dataModule = datamodule;
	}

	public void setCompress(boolean isCompress) {
		this.compress = isCompress;
	}

	public boolean isCompress() {
		return this.compress;
	}

	public FrameworkResponseDataModule() {
		this.setClassName("oz.framework.cp.message.FrameworkResponseDataModule");
		// Default is the current time in milliseconds multiplied by 1000; a type 384 response
		// replaces it with the value from the stream.
		this.modifiedTime = System.currentTimeMillis() * 1000;
	}

	protected DataModule dataModule;
	protected boolean compress;
	protected ParamList params;
	protected int type;
	protected int dmType;
	protected int fetchMode;
	protected int dmVersion;
	protected long modifiedTime;
	/**
	 * Set only by the 380/383 paths with fetch mode 17 and a module type other than 1; it holds an
	 * in-memory stream over whatever followed the module.
	 */
	public CJDataInputStream pTmp;

	public ParamList getParameters() {
		return this.params;
	}

	public void setParameters(ParamList plist) {
		this.params = plist;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return this.type;
	}

	public int getFetchMode() {
		return this.fetchMode;
	}

	public void setFetchMode(int mode) {
		this.fetchMode = mode;
	}

	public void setDMType(int type) {
		this.dmType = type;
	}

	public int getDMType() {
		return this.dmType;
	}

	public void setDMVersion(int ver) {
		this.dmVersion = ver;
	}

	public int getDMVersion() {
		return this.dmVersion;
	}
	
	public long getModifiedTime() {
		return modifiedTime;
	}

	public void setModifiedTime(long modifiedTime) {
		this.modifiedTime = modifiedTime;
	}

	@Override
	public void read(CJDataInputStream pin) throws IOException {
		CJDataInputStream pTempIn = null;

		super.read(pin);
		this.setType(pin.readInt());
		
		switch (this.type) {
		case 380 :
		case 383 :
			this.compress = pin.readBoolean();
			this.dmType = pin.readInt();
			this.fetchMode = pin.readInt();

			// Only fetch mode 17 builds and fills a module; with any other mode the flag and ints
			// are read and dataModule stays as it was.
			if (this.fetchMode == 17) {
				this.dataModule = BindingModuleFactory
						.create(this.getDMType());

				if (this.compress == true) {
					// Compressed type 1: the whole rest of pin is drained into memory in 1024-byte
					// chunks until read returns 0 or less. Any exception silently ends the drain,
					// so only the bytes collected so far reach ZLibCompression.uncompress. Its
					// failures are rethrown as OZCPException.
					if (this.getDMType() == 1) {
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						byte b[] = new byte[1024];
						int length = -1;

						try {
							while ((length = pin.read(b, 0, 1024)) > 0) {
								bytes.write(b, 0, length);
							}
						} catch (Throwable ex) {
						}

						byte[] decomp = null;
						ByteArrayInputStream bais = null;

						try {
							decomp = ZLibCompression.uncompress(bytes
									.toByteArray());
							if (decomp != null) {
								bais = new ByteArrayInputStream(decomp);
							}
						} catch (Throwable t) {
							throw new OZCPException(t);
						} finally {
							bytes
									.close();
						}
						
						CJDataInputStream ds = new CJDataInputStream(bais);
						this.dataModule.readFrom(ds);
						if (ds != null) {
							ds.close();
							ds = null;
						}
					} else {
						// Compressed, other types: the module is read through a FramedInputStream
						// over pin, and whatever that framed stream still yields afterwards is
						// buffered into pTmp.
						pTempIn = new CJDataInputStream(new FramedInputStream(
								pin, true));
						
						this.dataModule.readFrom(pTempIn);

						ByteArrayOutputStream bytes = new ByteArrayOutputStream();

						try {
							byte b[] = new byte[1024];

							int length = 0;

							while ((length = pTempIn.read(b, 0, 1024)) > 0) {
								bytes.write(b, 0, length);
							}
						} catch (Throwable ex) {
						}

						this.pTmp = new CJDataInputStream(
								(ByteArrayInputStream) new ByteArrayInputStream(
										bytes.toByteArray()));
					}
				} else {
					this.dataModule.readFrom(pin);

					// lInterval is simply the module type read above.
					int lInterval = this.getDMType();

					// type 1 is read whole; other types keep the remaining bytes in pTmp
					if (lInterval != 1) {
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();

						try {
							byte b[] = new byte[1024];

							int length = 0;

							while ((length = pin.read(b, 0, 1024)) > 0) {
								bytes.write(b, 0, length);
							}
						} catch (Throwable ex) {
						}

						this.pTmp = new CJDataInputStream(
								(ByteArrayInputStream) new ByteArrayInputStream(
										bytes.toByteArray()));
					}
				}
			}
			break;

		case 382 :
			// Always a type 1 module. The compression flag is read only when
			// env.getCPYourVersion() reaches 20050126; below that the module follows with no flag
			// and is read directly from pin.
			this.dataModule = BindingModuleFactory
					.create(1);

			int serverVersion = env.getCPYourVersion();

			if (serverVersion >= 20050126) {
				this.compress = pin.readBoolean();

				if (this.compress == true) { // 컴프레스.되었는지.여부.체크
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					byte b[] = new byte[1024];
					int length = -1;

					try {
						while ((length = pin.read(b, 0, 1024)) > 0) {
							bytes.write(b, 0, length);
						}
					} catch (Throwable ex) {
					}

					byte[] decomp = null;
					ByteArrayInputStream bais = null;

					try {
						decomp = ZLibCompression.uncompress(bytes.toByteArray());
						if (decomp != null) {
							bais = new ByteArrayInputStream(decomp);
						}
					} catch (Throwable t) {
						throw new OZCPException(t);
					}

					CJDataInputStream ds = new CJDataInputStream(bais);
					this.dataModule.readFrom(ds);
					if (ds != null) {
						ds.close();
						ds = null;
					}
				} else {
					this.dataModule.readFrom(pin);
				}
			} else {
				this.dataModule.readFrom(pin);
			}
			break;
		// Layout is compression flag, modified time as a long, a type string and a version int.
		// These are passed with pin to the inherited readBArray2, and the module is filled only
		// when it returns a stream.
		case 384 :
			this.dataModule = BindingModuleFactory
			.create(1);
			this.compress = pin.readBoolean();
			this.setModifiedTime(pin.readLong());
			String utype = pin.readString();
			int uversion = pin.readInt();
			CJDataInputStream inchk = readBArray2(pin, this.compress,utype,uversion,modifiedTime);
			if(inchk != null){
				this.dataModule.readFrom(inchk);
				if (inchk != null) {
					inchk.close();
					inchk = null;
				}
			}
			break;
		case 800 :
			// Type 800 carries only the module version; dataModule and compress are not touched.
			this.dmVersion = pin.readInt();
		}
	}

	// WRITE : RESPONSE
	public void write(CJDataOutputStream pout) {

	}

	/**
	 * Logs one line through OZ.debugPrintf, e.g. "<RESPONSE DATAMODULE>[Compressed:true]" when
	 * compress is set.
	 */
	public void _printOut() {
		StringBuffer buf = new StringBuffer();

		buf.append("<RESPONSE DATAMODULE>");
		String b1 = "";
		if (this.compress) {
			b1 = "true";
		} else {
			b1 = "false";
		}
		String str = String.format("[Compressed:%s]", b1);
		buf.append(str);

		OZ.debugPrintf("%s", new Object[] { buf.toString() });
	}
}
