/*
 * Encodes and decodes one scheduler response for viewer and scheduler file, page, print and
 * property requests, with the integer type choosing the payload after the base class's fields. On
 * the sending side, callers fill fields through setSVG, setJSONObject, setProperty, setTokenID and
 * the three map-based setters, and write then emits the payload for the type. On the receiving
 * side, read decodes the same layout in the same order. For page and file kinds, read keeps the
 * stream itself, so the caller can read the length-prefixed body that write copies from
 * exportFilePath.
 */
package oz.scheduler.cp.message;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;

import org.json.simple.JSONObject;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.scheduler.cp.IMessageConst;
import oz.scheduler.main.PropertiesManager;
import oz.util.SortProperties;
import oz.util.StreamUtils;
import oz.util.StringUtil;

public class OZSCHDResponseSVGViewer extends OZSCHDResponseAbstract implements IMessageConst{
	private int type;
	private String svg;
	private String result;
	private String exportFileName;
	
	private String errMsg;
	private String exportFilePath;
	private OZDataInputStream inputStream;
	
	private byte[] bytes;

	private SortProperties property;
	private String tokenID;
	private String jsonString;

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	
	public byte[] getBytes() {
		return bytes;
	}
	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}
	public void setExportFilePath(String exportFilePath) {
		this.exportFilePath = exportFilePath;
	}
	public OZDataInputStream getInputStream() {
		return inputStream;
	}
	public String getTokenID() {
		return tokenID;
	}
	public String getJsonString() {
		return jsonString;
	}
	/**
	 * Copies "result", "file" and "fileName" out of the map; a missing key leaves its field null,
	 * and a "file" value that is not a byte array throws ClassCastException.
	 */
	public void setContent(Hashtable deviceInfo) {
		this.result = (String) deviceInfo.get("result");
		this.setBytes((byte[]) deviceInfo.get("file"));
		this.exportFileName = (String) deviceInfo.get("fileName");
	}

	/**
	 * Unlike setContent, "file" is taken as a path string here, and write later opens that path
	 * and streams the file.
	 */
	public void setFileContent(Hashtable deviceInfo) {
		this.result = (String) deviceInfo.get("result");
		this.setExportFilePath((String) deviceInfo.get("file"));
		this.exportFileName = (String) deviceInfo.get("fileName");
	}
	/**
	 * Takes "errMsg" instead of "fileName", so exportFileName keeps its earlier value; the error
	 * text is what the page kinds write.
	 */
	public void setFileContentWithError(Hashtable deviceInfo) {
		this.result = (String) deviceInfo.get("result");
		this.setExportFilePath((String)deviceInfo.get("file"));
		this.errMsg = (String) deviceInfo.get("errMsg");
	}

	public OZSCHDResponseSVGViewer(){
		super.setClassName("oz.scheduler.cp.message.OZSCHDResponseSVGViewer");		
	}

	/**
	 * The object is turned into text once, here, and only that string is sent for the request and
	 * check kinds.
	 */
	public void setJSONObject(JSONObject obj) {
		this.jsonString = obj.toString();		
	}
	/**
	 * Index 0 becomes result and index 1 the SVG text, so the array needs at least two elements or
	 * ArrayIndexOutOfBoundsException is thrown.
	 */
	public void setSVG(String[] svg){
		this.result = svg[0];
		this.svg = svg[1];
	}
	public String getSVG(){
		return this.svg;
	}

	public String getResult() {
		return result;
	}
	
	public String getErrMsg() {
		return errMsg;
	}
	
	
	public String getExportFileName() {
		return exportFileName;
	}
	

	public void setTokenID(String tokenID) {
		this.tokenID = tokenID;
	}
	public SortProperties getProperty() {
		return property;
	}
	public void setProperty(SortProperties property) {
		this.property = property;
	}
	
	/**
	 * The order must mirror write: base fields, then the type, then the payload. A type not listed
	 * here reads nothing more and leaves the fields as they were.
	 */
	public void read(OZDataInputStream in, final int version) throws IOException{
		
		super.read(in, version);
		this.type = in.readInt();
		switch(this.type){
			case SVGVIEWER_NEWFRAME :
			case SVGVIEWER_CHECKSTATUS :
			case SVGVIEWER_REQUEST_EXPORT :
			case SVGVIEWER_CHECK_EXPORT :
			case SVGVIEWER_REQUEST_PRINT :
			case SVGVIEWER_CHECK_PRINT :
			case REQUEST_SCHEDULER_PRINT :
			case CHECK_SCHEDULER_PRINT :
			case REQUEST_SCHEDULER_EXPORT :
			case REQUEST_SCHEDULER_FORMEXPORT :
			case CHECK_SCHEDULER_EXPORT :
			case CHECK_SCHEDULER_FORMEXPORT :
			case REQUEST_SCHEDULER_REFLECT :
			case CHECK_SCHEDULER_REFLECT :
				this.jsonString = in.readString();
				break;
			case SVGVIEWER_GETPAGE :
			case SVGVIEWER_GETMHTPAGE :
			case SVGVIEWER_GETPDFPAGE :
				this.result = in.readString();
				this.errMsg = in.readString();
				// the token is only exchanged from protocol version 0x199b on
				if (version >= SCHEDULER_CP_TOKEN_CONFIRM) {
					this.tokenID = in.readString();
				}
				// The body is not read here: the stream now sits at the int length that write puts
				// after the token, or at whatever follows if the sender's path was empty and no
				// body was written.
				this.inputStream = in;
				break;
			case SVGVIEWER_GET_EXPORT :
			case SVGVIEWER_GET_PRINT :
			case GET_SCHEDULER_PRINT :
			case GET_SCHEDULER_EXPORT :
			case GET_SCHEDULER_FORMEXPORT :
			case SVGVIEWER_GETIMAGE :
			case GET_SCHEDULER_REFLECT :
				this.result = in.readString();
				this.exportFileName = in.readString();
				// Same version gate as for the page kinds: a peer below SCHEDULER_CP_TOKEN_CONFIRM
				// sends no token, so tokenID stays null.
				if (version >= SCHEDULER_CP_TOKEN_CONFIRM) {
					this.tokenID = in.readString();
				}
				this.inputStream = in;
				break;
			case SVGVIEWER_GET_PROPERTY :
			case SVGVIEWER_SET_PROPERTY :
				// Property kinds carry only a properties block, in the layout that writeProperties
				// produces.
				this.property = readProperties(in);
				break;
		}
	}
	

	
	/**
	 * Emits the base fields, the type and the per-type payload. Each token write is gated on
	 * getVersion() by the same constant read uses, so both sides agree on whether a token string
	 * is present.
	 */
	public void write(OZDataOutputStream out) throws IOException{
		super.write(out);
		out.writeInt(this.type);
		// Declared outside the switch so that each finally block can close the stream and check
		// the file.
		File file = null;
		FileInputStream inputStream = null;
		switch (this.type) {
			case SVGVIEWER_GET_PROPERTY :
			case SVGVIEWER_SET_PROPERTY :
				this.writeProperties(out, this.property);
				break;
			case SVGVIEWER_NEWFRAME :
			case SVGVIEWER_CHECKSTATUS :
			case SVGVIEWER_REQUEST_EXPORT :
			case SVGVIEWER_CHECK_EXPORT :
			case SVGVIEWER_REQUEST_PRINT :
			case SVGVIEWER_CHECK_PRINT :
			case REQUEST_SCHEDULER_PRINT :
			case CHECK_SCHEDULER_PRINT :
			case REQUEST_SCHEDULER_EXPORT :
			case REQUEST_SCHEDULER_FORMEXPORT :
			case CHECK_SCHEDULER_EXPORT :
			case CHECK_SCHEDULER_FORMEXPORT :
			case REQUEST_SCHEDULER_REFLECT :
			case CHECK_SCHEDULER_REFLECT :
				out.writeString(this.jsonString);
				break;
			case SVGVIEWER_GET_EXPORT :
				out.writeString(this.result);
				out.writeString(this.exportFileName);
				if (this.getVersion() >= SCHEDULER_CP_TOKEN_CONFIRM) {
					out.writeString(this.tokenID);
				}
				try {
					// An empty path sends only the strings, with no length or body, and any
					// failure while opening or copying is printed and not passed on.
					if (!StringUtil.isEmpty(this.exportFilePath)) {
						file = new File(this.exportFilePath);
						inputStream = new FileInputStream(file);
						// The length is the count FileInputStream.available() reports, which for a
						// freshly opened regular file is its size.
						out.writeInt(inputStream.available());
						StreamUtils.copyStream(inputStream, out);
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					if (inputStream != null){
						try {inputStream.close();inputStream = null;} catch (Exception ignore){}
					}
					// Deletion needs isFileImmediately() and a created File, which means a
					// non-empty path; since this runs in finally, it also happens when the copy
					// failed.
					if (PropertiesManager.isFileImmediately() && file != null && file.exists()) {
						file.delete();
					}
				}
				break;
			case SVGVIEWER_GET_PRINT :
			case GET_SCHEDULER_PRINT :
			case GET_SCHEDULER_EXPORT :
			case GET_SCHEDULER_FORMEXPORT :
			case GET_SCHEDULER_REFLECT :
				out.writeString(this.result);
				out.writeString(this.exportFileName);
				if (this.getVersion() >= SCHEDULER_CP_TOKEN_CONFIRM) {
					out.writeString(this.tokenID);
				}
				try {
					// No empty-path check here: a null path throws inside the try and is passed
					// on to the caller as an IOException, so no length or body is written.
					file = new File(this.exportFilePath);
					inputStream = new FileInputStream(file);
					out.writeInt(inputStream.available());
					StreamUtils.copyStream(inputStream, out);
				}catch(Exception e){
					e.printStackTrace();
					// Wrapping the failure lets the caller see it, unlike GET_EXPORT; the finally
					// block still closes the stream and may delete the file.
					throw new IOException(e);
				}finally{
					if (inputStream != null){
						try {inputStream.close();inputStream = null;} catch (Exception ignore){}
					}
					if (PropertiesManager.isFileImmediately() && file != null && file.exists()) {
						file.delete();
					}
				}
				break;
			// Same layout as the other get kinds, but this branch never deletes the file, whatever
			// isFileImmediately() returns.
			case SVGVIEWER_GETIMAGE :
				out.writeString(this.result);
				out.writeString(this.exportFileName);
				if (this.getVersion() >= SCHEDULER_CP_TOKEN_CONFIRM) {
					out.writeString(this.tokenID);
				}
				try {
					File exportFile = new File(this.exportFilePath);
					inputStream = new FileInputStream(exportFile);
					out.writeInt(inputStream.available());
					StreamUtils.copyStream(inputStream, out);
				}catch(Exception e){
					e.printStackTrace();
					throw new IOException(e);
				}finally{
					if (inputStream != null){
						try {inputStream.close();inputStream = null;} catch (Exception ignore){}
					}
				}
				break;
			case SVGVIEWER_GETPAGE :
			case SVGVIEWER_GETMHTPAGE :
			case SVGVIEWER_GETPDFPAGE :
				out.writeString(this.result);
				// Page kinds send errMsg where the file kinds send the file name, matching the two
				// strings read takes for these types.
				out.writeString(this.errMsg);
				if (this.getVersion() >= SCHEDULER_CP_TOKEN_CONFIRM) {
					out.writeString(this.tokenID);
				}
				try {
					// As with GET_EXPORT, an empty path means no body, errors are only printed,
					// and the file is left in place.
					if (!StringUtil.isEmpty(this.exportFilePath)) {
						File svgFiles = new File(this.exportFilePath);
						inputStream = new FileInputStream(svgFiles);
						out.writeInt(inputStream.available());
						StreamUtils.copyStream(inputStream, out);
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					if (inputStream != null){
						try {inputStream.close();inputStream = null;} catch (Exception ignore){}
					}
				}
				break;
		}
	}

}
