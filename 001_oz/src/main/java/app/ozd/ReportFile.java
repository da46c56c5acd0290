package app.ozd;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

import app.core.BarcodeException;
import common.io.vfs.VirtualFileOutputStream;
import app.core.ByteWriter;
import app.core.OZByteArray;

/**
 * <PRE>
 * Report 저장에 필요한 정보일 정의한다.
 * </PRE>
 */

public abstract class ReportFile  extends StreamBase {

   /**
    * Holds encoded report bytes; starts null, so code reading it must handle the unset case.
    */
   public OZByteArray buffer = null;
   
   public int flags = 0;
   protected String path;
   
   public String fileName = "";
   
   public boolean autoSave = true;
   
   public String description = "";
   
   /**
    * Description을 설정한다.
    *
    * @param     value java.lang.String
    */
   public void setDescription(String value) {
       description = value;
   }
   /**
    * 아카이브의 내용을 주어진 writer에 저장한다.
    */
   public abstract boolean readFrom(ByteWriter aWriter) throws IOException;
   
   
   /**
    * report 정보를 아카이브에 기록한다.
    */
   public abstract void writeInfo();
   
   
   /**
    * 주어진 폴더와 이름으로 data를 아카이브 엔트리로 넣는다.
    *
    * @param    folderName
    * @param    entryName
    * @param    data
    */
   public void storeEntry(String folderName, String entryName, byte[] data) {
       // Any failure from putEntry is rethrown as a BarcodeException, so callers see one exception
       // type.
       try{
           archive.putEntry(folderName, entryName, new OZByteArray(data));
       } catch (Throwable e) {
           throw new BarcodeException(e);
       }
   }
    /**
     * 내용을 path 위치의 파일로 저장한다.
     * 
     * 
     * @param   digest_table java.util.Hashtable
     * @throws java.io.IOException
     */
    public void writeToFile(Hashtable digest_table) throws IOException {
        // The whole archive is serialized into memory before the file is opened, so a failure in
        // writeTo leaves no partial file at path.
        OutputStream fos = null;
        OZByteArray root =  new OZByteArray();
        
        writeTo(root);
        
        try {
            fos = new VirtualFileOutputStream(path, digest_table);
            fos.write(root.array(), 0, root.length());
        } finally {
            // A failure in close is swallowed, so only errors from opening or writing reach the
            // caller.
            if(fos!=null)
                try {fos.close();} catch (Exception ignore) {}
        }
    }
}
