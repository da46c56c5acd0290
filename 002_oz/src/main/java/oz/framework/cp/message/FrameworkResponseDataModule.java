/*
 * Carries data-module results and related data, with the int type choosing the payload. Types 380
 * and 383 hold a data module with a compression flag, module type and fetch mode. Type 381 holds
 * name/value parameters, 382 a module of type 1, 389 data set info records and 800 a streaming
 * version int. Type 384 has only a write layout, a cache block. read rebuilds the fields from the
 * stream. write either emits the binary layout through writeData or, when the service type is
 * "XML", writes the module in an HTTP-requested format through writeServletFormat. Compression is
 * GZIP for module type 1 and CompressedInputStream or CompressedOutputStream for other module
 * types.
 */
package oz.framework.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import oz.dm.Parameter;
import oz.dm.intermediate.IDataModule;
import oz.dm.intermediate.IDataModuleFactory;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.io.CompressedInputStream;
import oz.framework.cp.io.CompressedOutputStream;
import oz.framework.log.OZLogManager;
import oz.framework.odm.OZDataSetInfo;
import oz.framework.ws.CSVDataWriter;
import oz.framework.ws.JSONDataWriter;
import oz.framework.ws.DefaultDataWriter;
import oz.server.OZServlet;
import oz.server.servlet.OZHttpServletRequest;
import oz.util.OZAttributeList;
import oz.version.OZSERVERFRAMEWORKVER;

public class FrameworkResponseDataModule extends OZCPResponseAbstract implements OZFrameworkConst {

	protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".FrameworkResponseDataModule");

	private IDataModule dataModule;
	/**
	 * Says whether the module bytes after the header are compressed. read sets it from the stream,
	 * and writeData emits it for 380, 383, 384 and for 382 on peers new enough to expect it.
	 */
	private boolean compressed;

	protected int dmType;

	public int getDmType() {
		return dmType;
	}

	public void setDmType(int dmType) {
		this.dmType = dmType;
	}

	/**
	 * For types 380 and 383, only fetch mode 17 carries a module body; other modes send just the
	 * header.
	 */
	protected int fetchMode;

	public int getFetchMode() {
		return fetchMode;
	}

	public void setFetchMode(int fetchMode) {
		this.fetchMode = fetchMode;
	}

	/**
	 * Sent and received as the whole payload of type 800.
	 */
	protected int dmStreaming;

	public int getDMVersion() {
		return dmStreaming;
	}

	public void setDMVersion(int dmStreaming) {
		this.dmStreaming = dmStreaming;
	}

	/**
	 * When true, the module is also cleaned up after being closed, once its 380/383 body has been
	 * written.
	 */
	private boolean invalidCaching=false;
	public void SetInvalidCaching(boolean invalidCaching){
		this.invalidCaching = invalidCaching;
	}	
	public boolean GetInvalidCaching(){
		return invalidCaching;
	}	

	/**
	 * Set by read for fetch mode 17 to an in-memory copy of every byte that follows the module
	 * body.
	 */
	public InputStream tmpIn = null;

	private Parameter[] parameters;
	protected int type;

	/**
	 * Every entry is checked before the array is stored, so a bad entry leaves the previous array
	 * in place. The index in the message is zero-based: a null name in the third entry gives "2th.
	 * parameter name is null". A null array throws NullPointerException at parameters.length.
	 */
	public void setParameters(Parameter[] parameters) {
		for (int i = 0, len = parameters.length; i < len; i++) {
			if (parameters[i].name == null) {
				throw new IllegalArgumentException(i + "th. parameter name is null");
			}
			if (parameters[i].value == null) {
				throw new IllegalArgumentException(i + "th. parameter value is null");
			}
		}
		this.parameters = parameters;
	}
	public Parameter[] getParameters() {
		return parameters;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	private OZDataSetInfo[] dataInfo = null;

	public OZDataSetInfo[] getDataInfo() {
		return dataInfo;
	}

	public void setDataInfo(OZDataSetInfo[] dataInfo) {
		this.dataInfo = dataInfo;
	}

	public FrameworkResponseDataModule() {
		setClassName("oz.framework.cp.message.FrameworkResponseDataModule");
	}

	public final void setDataModule(IDataModule dataModule) {
		this.dataModule = dataModule;
	}

	public final IDataModule getDataModule() {
		return dataModule;
	}

	/**
	 * @param compressed
	 * 실제 압축된 데이터인지의 여부를 설정한다.
	 */
	void setCompressed(boolean compressed) {
		this.compressed = compressed;
	}

	private OZHttpServletRequest httpRequest = null;

	/**
	 * Cache key written in the type 384 block.
	 */
	protected String strLoaclCacheKey;

	public void setHttpRequest(OZHttpServletRequest httpRequest) {
		this.httpRequest = httpRequest;
	}

	/**
	 * Starts at the environment block, then the type decides what follows. Types with no case, 384
	 * among them, leave the payload unread.
	 */
	@Override
	public void read(OZDataInputStream dataInputStream) throws IOException {
		try {
			env.read(dataInputStream);
			setType(dataInputStream.readInt());
			switch (type) {
				case 380 :
				case 383 :
					compressed = dataInputStream.readBoolean();
					setDmType(dataInputStream.readInt());
					setFetchMode(dataInputStream.readInt());
					// Only fetch mode 17 has a body; for any other mode, reading stops after the
					// three header fields.
					if (fetchMode == 17) {
						if (compressed) {
							cat.debug("Compressed data module");
							if (getDmType() == 1) {
								// The stream is rewrapped so the module and the trailing bytes
								// below are read through decompression. GZIP is used for module
								// type 1 and CompressedInputStream for any other type, matching
								// writeData.
								dataInputStream = new OZDataInputStream(new GZIPInputStream(dataInputStream));
							} else {
								dataInputStream = new OZDataInputStream(new CompressedInputStream(dataInputStream));
							}
						}
						// The factory picks the module implementation from the module type just
						// read.
						dataModule = IDataModuleFactory.GetInstance(getDmType());
						dataModule.Read(dataInputStream);
						// Everything after the module body is drained into memory until end of
						// stream, so this blocks until the input ends.
						ByteArrayOutputStream tmpOut = new ByteArrayOutputStream();
						copy(dataInputStream, tmpOut);
						tmpIn = new ByteArrayInputStream(tmpOut.toByteArray());
					}
					break;
				case 381 :
					int size = dataInputStream.readInt();
					// A negative count is rejected before allocating; a count of 0 gives an empty
					// array.
					if (size < 0) {
						throw new IOException("Negative count of OZ parameter");
					}
					parameters = new Parameter[size];
					for (int i = 0; i < size; i++) {
						parameters[i] = new Parameter();
						parameters[i].name = dataInputStream.readString();
						parameters[i].value = dataInputStream.readString();
					}
					break;
				case 382 :
					// Peers below this CP version send no compression flag, so for them the module
					// follows the type directly and is read uncompressed.
					if (env.getCPYourVersion() >= 20050126) {
						compressed = dataInputStream.readBoolean();
						if (compressed) {
							dataInputStream = new OZDataInputStream(new GZIPInputStream(dataInputStream));
						}
					}

					// Type 382 always uses module type 1, so no module type is carried on the
					// wire.
					dataModule = IDataModuleFactory.GetInstance(1);
					dataModule.Read(dataInputStream);
					break;
				case 389 :
					// Each record holds name, service type, use flag, exportable flag, max row
					// count and an attribute list of load fields, in that order, matching
					// writeData.
					int infoCount = dataInputStream.readInt();
					if (infoCount < 0) {
						throw new IOException("Negative count of data set info");
					}
					List<OZDataSetInfo> infoList = new ArrayList<OZDataSetInfo>();
					for (int i = 0; i < infoCount; i++) {
						String dsName = dataInputStream.readString();
						String dsType = dataInputStream.readString();
						boolean use = dataInputStream.readBoolean();
						boolean exportable = dataInputStream.readBoolean();
						int maxRowCount = dataInputStream.readInt();
						OZAttributeList dsLoadFields = new OZAttributeList();
						dsLoadFields.read(dataInputStream);
						infoList.add(new OZDataSetInfo(dsName, dsType, use, exportable, dsLoadFields, maxRowCount));
					}
					dataInfo = infoList.toArray(new OZDataSetInfo[infoList.size()]);
					break;
				case 800 :
					dmStreaming = dataInputStream.readInt();
					break;
			}
		} catch (IOException ioe) {
			cat.error("Error occured during reading Message via network", ioe);
			throw ioe;
		}
	}

	/**
	 * Reads up to 1024 bytes at a time until read returns a negative count, which means end of
	 * stream, and returns the total copied. For example, a 2500-byte stream delivered in full
	 * chunks is written as 1024, 1024 and 452 bytes and returns 2500.
	 */
	public static int copy(InputStream in, OutputStream out) throws IOException {
		byte[] buff = new byte[1024];
		int len;
		int total = 0;
		while ((len = in.read(buff)) >= 0) {
			out.write(buff, 0, len);
			total += len;
		}
		return total;
	}

	/**
	 * Writes the same header that writeData produces for types 380 and 383, then flushes, with no
	 * module body: class name, environment, type, compression flag, module type and fetch mode.
	 */
	public void WriteDMCommon(OZDataOutputStream zds) throws IOException {
		zds.writeString(getClassName());
		env.write(zds);
		zds.writeInt(getType());
		zds.writeBoolean(compressed);
		zds.writeInt(getDmType());
		zds.writeInt(getFetchMode());
		zds.flush();
	}

	/**
	 * A service type of "XML" selects writeServletFormat; any other value selects the binary
	 * writeData. After a write that returns normally the module reference is cleared, so a second
	 * write on the same instance has no module.
	 */
	@Override
	public void write(OZDataOutputStream dataOutputStream) throws IOException {
		if (getServiceType().equals("XML")) {
			writeServletFormat(dataOutputStream);
		} else {
			writeData(dataOutputStream);
		}
		dataModule = null;
	}

	/**
	 * Writes to the underlying output stream rather than the framed one, and only for types 380
	 * and 383; other types write nothing here. With an HTTP request, the "ozds.format" servlet
	 * parameter selects CSV, JSON, XML or SDM; without one, the default writer is used. The
	 * finally block flushes the raw stream and ignores any failure of that flush.
	 */
	private void writeServletFormat(OZDataOutputStream dataOutputStream) throws IOException {
		OutputStream out = null;
		try {
			out = dataOutputStream.getOriginalOutputStream();

			switch (type) {
				case 380 :
				case 383 :
					if (null != httpRequest) {
						String ozdsFormat = OZServlet.getServletParameter(httpRequest, "ozds.format");
						if (ozdsFormat.equalsIgnoreCase("CSV")) {
							CSVDataWriter csvService = new CSVDataWriter();
							csvService.write(out, dataModule, httpRequest, env.getUser());
						} else if (ozdsFormat.equalsIgnoreCase("JSON")) {
							new JSONDataWriter().write(out, dataModule, httpRequest);
						} else if (ozdsFormat.equalsIgnoreCase("XML")) {
							ByteArrayOutputStream bos = new ByteArrayOutputStream();
							new oz.framework.ws.XMLDataWriter().write(out, dataModule, httpRequest);
						} else if (ozdsFormat.equalsIgnoreCase("SDM")) {
							boolean isgzip = false;
							// SDM output is GZIP-compressed only when Accept-Encoding contains
							// "gzip" as a substring, so a value such as "x-gzip" also matches.
							String acceptEncoding = httpRequest.getHeader("Accept-Encoding");
                            if (acceptEncoding != null && acceptEncoding.indexOf("gzip") > -1) {
                            	isgzip = true;
                            }
                            if (isgzip) {
                            	// The module is compressed into memory and the finished bytes are
                            	// then copied to the framed stream. The close comes before
                            	// toByteArray, because taking the bytes earlier could miss data
                            	// the GZIP stream still holds.
                            	ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            	GZIPOutputStream gos = new GZIPOutputStream(bos);
                            	OZDataOutputStream ozos = new OZDataOutputStream(gos);
                            	this.dataModule.Write(ozos);
                            	ozos.flush();
                            	gos.flush();
                            	ozos.close();
    							byte[] zippedData = bos.toByteArray();
    							dataOutputStream.write(zippedData, 0, zippedData.length);                                
                            } else {
								dataModule.Write(dataOutputStream);
                            }

							// Close, and CleanUp when invalidCaching is set, run here only on the
							// SDM path.
							dataModule.Close();
							if(invalidCaching){
								dataModule.CleanUp();
							}
						}
					} else {
						new DefaultDataWriter().write(out, dataModule);
					}
					break;
			}
		} catch (IOException ioe) {
			cat.error("Error occured in writing Message on network", ioe);
			throw ioe;
		} finally {
			try {
				if (null != out) {
					out.flush();
				}
			} catch (Exception e) {}
		}
	}

	/**
	 * Binary layout: class name, environment, type, then the type's payload, with a single flush
	 * at the end. Apart from the leading class name, the fields read consumes follow the same
	 * order.
	 */
	private void writeData(OZDataOutputStream dataOutputStream) throws IOException {
		try {
			dataOutputStream.writeString(getClassName());
			env.write(dataOutputStream);
			dataOutputStream.writeInt(getType());
			switch (type) {
				case 380 :
				case 383 :
					dataOutputStream.writeBoolean(compressed);
					dataOutputStream.writeInt(getDmType());
					dataOutputStream.writeInt(getFetchMode());
					// The three header fields go out for every fetch mode, and the body only for
					// fetch mode 17, as read expects.
					if (getFetchMode() == 17) {
						if (compressed) {
							// Module type 1 is GZIP-compressed into memory and then copied out.
							// Other module types stream through CompressedOutputStream straight
							// onto the framed stream, where finish completes the compressed data
							// without closing the outer stream.
							if (getDmType() == 1) {
								cat.info("DataModule Compressed");
								ByteArrayOutputStream bos = new ByteArrayOutputStream();
								GZIPOutputStream gos = new GZIPOutputStream(bos);
								OZDataOutputStream ozos = new OZDataOutputStream(gos);
								this.dataModule.Write(ozos);
								ozos.flush();
								gos.flush();
								ozos.close();
								
								byte[] zippedData = bos.toByteArray();
								dataOutputStream.write(zippedData, 0, zippedData.length);
							} else {
								try {
									CompressedOutputStream z = new CompressedOutputStream(dataOutputStream);
									OZDataOutputStream zds = new OZDataOutputStream(z);
									this.dataModule.Write(zds);
									z.finish();
								} catch (IOException ioe) {
									cat.error("can not create ZIP Stream", ioe);
									throw ioe;
								}
							}
						} else {
							dataModule.Write(dataOutputStream);
						}

						// Close, and CleanUp when invalidCaching is set, run only for fetch mode
						// 17, after the body.
						dataModule.Close();
						if(invalidCaching){
							dataModule.CleanUp();
						}
					}
					break;
				case 381 : {
					int i, len;
					// Assumes parameters were set; with none, this throws NullPointerException.
					len = parameters.length;
					dataOutputStream.writeInt(len);
					for (i = 0; i < len; i++) {
						dataOutputStream.writeString(parameters[i].name);
						dataOutputStream.writeString(parameters[i].value);
					}
					break;
				}
				case 382 :
					// The compression flag is sent only to peers at or above the version
					// threshold, mirroring read. Older peers get the module uncompressed whatever
					// compressed says.
					if (env.getCPYourVersion() >= 20050126) {
						dataOutputStream.writeBoolean(compressed);
						if (compressed) {
							ByteArrayOutputStream bos = new ByteArrayOutputStream();
							GZIPOutputStream gos = new GZIPOutputStream(bos);
							OZDataOutputStream ozos = new OZDataOutputStream(gos);
							dataModule.Write(ozos);
							ozos.flush();
							gos.flush();
							ozos.close();
							byte[] zippedData = bos.toByteArray();
							dataOutputStream.write(zippedData, 0, zippedData.length);
						} else {
							dataModule.Write(dataOutputStream);
						}
					} else {
						dataModule.Write(dataOutputStream);
					}
					dataModule.Close();
					break;
				case 384 :
					// Cache block: compression flag, modified time, cache key and declared cache
					// length. Then comes either an int 0 when there is no module, or the module
					// serialized into memory (through GZIP when compressed) and handed to
					// writeStream with the declared length.
					dataOutputStream.writeBoolean(compressed);
					dataOutputStream.writeLong(modifiedTime);
					dataOutputStream.writeString(strLoaclCacheKey);
					dataOutputStream.writeInt(nLoaclCacheLength);
					if (null == dataModule) {
						dataOutputStream.writeInt(0);
					} else {
						ByteArrayOutputStream tmpOut = new ByteArrayOutputStream();
						if (compressed) {
							GZIPOutputStream gos = new GZIPOutputStream(tmpOut);
							OZDataOutputStream ozos = new OZDataOutputStream(gos);
							dataModule.Write(ozos);
							ozos.flush();
							gos.flush();
							ozos.close();

							byte[] zippedData = tmpOut.toByteArray();
						} else {
							OZDataOutputStream ozos = new OZDataOutputStream(tmpOut);
							dataModule.Write(ozos);
							ozos.close();
						}
						writeStream(dataOutputStream, new ByteArrayInputStream(tmpOut.toByteArray()), nLoaclCacheLength);
						dataModule.Close();
					}
					break;
				case 389 :
					// A null array and an empty array both give a count of 0; otherwise each
					// record uses the field order read expects.
					if (null == dataInfo || dataInfo.length == 0) {
						dataOutputStream.writeInt(0);
					} else {
						dataOutputStream.writeInt(dataInfo.length);
						for (int i = 0; i < dataInfo.length; i++) {
							dataOutputStream.writeString(dataInfo[i].getDataSetName());
							dataOutputStream.writeString(dataInfo[i].getDataSetServiceType());
							dataOutputStream.writeBoolean(dataInfo[i].getUse());
							dataOutputStream.writeBoolean(dataInfo[i].getExportable());
							dataOutputStream.writeInt(dataInfo[i].getMaxRowCount());
							dataInfo[i].getDataSetFields().write(dataOutputStream);
						}
					}
					break;
				case 800 :
					dataOutputStream.writeInt(dmStreaming);
					break;
			}
			dataOutputStream.flush();
		} catch (IOException ioe) {
			cat.error("Error occured in writing Message on network", ioe);
			throw ioe;
		}
	}

	public String getLoaclCacheKey() {
		return strLoaclCacheKey;
	}

	public void setLoaclCacheKey(String strLoaclCacheKey) {
		this.strLoaclCacheKey = strLoaclCacheKey;
	}

	/**
	 * Defaults to this instance's creation time in milliseconds; it is sent in the type 384 block.
	 */
	protected long modifiedTime = System.currentTimeMillis();

	public final long getModifiedTime() {
		return modifiedTime;
	}

	public final void setModifiedTime(long modifiedTime) {
		this.modifiedTime = modifiedTime;
	}

	/**
	 * Declared cache length for type 384, 0 unless set.
	 */
	protected int nLoaclCacheLength = 0;

	public int getLoaclCacheLength() {
		return nLoaclCacheLength;
	}

	public void setLoaclCacheLength(int length) {
		nLoaclCacheLength = length;
	}

}
