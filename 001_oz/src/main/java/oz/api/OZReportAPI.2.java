package oz.api;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;
import common.io.DataEncoder;
import common.io.vfs.VirtualFileOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;
import java.util.Enumeration;
import java.util.Hashtable;
import javax.swing.JApplet;

import app.core.FileUtil;
import app.core.IntRef;
import app.core.OZ;
import app.core.OZByteArray;
import app.core.SessionState;
import app.core.StringRef;
import oz.cframework.cp.io.Environment;
import oz.client.OzrDecoder;
import oz.client.cache2.RepositoryAgent;
import oz.main.ReportEngine;
import oz.util.Base64Encoder;
import oz.util.StringSplitter;
import oz.cache.shared.OzpArchive;
import oz.viewer.controller.ReportController;
import oz.viewer.error.ReportableException;
import oz.viewer.resource.ResourceLoader;
import oz.viewer.util.ConsoleUtil;
import ozd.format.RenderException;
import app.ozd.ArchiveFormat;
import ozd.format.archive.OzdReader;
import app.ozd.ReportSettings;
import app.license.TagHeader;
import app.license.TaggedBlock;

/**
 * Static entry points for editing resources inside an OZD archive, plus per-call export and bind
 * runs that each reset and clear the thread's SessionState.
 */
public class OZReportAPI {
    /**
     * Locale resolved once and shared by all calls; it stays null or empty until
     * ResourceLoader.setLocale succeeds, so a failed lookup is retried on the next call.
     */
    private static String s_lang = null;
    /**
     * Replaces the resource blobs of the OZR named by FormURL in the chosen document's startup
     * config and writes the rebuilt OZR back under the same path. a_bytes[i] replaces the i-th
     * blob, and a null or missing entry keeps the old one.
     */
    public static void ChangeResourceFileInOZD(Object a_ozd,int a_docIdx,byte[][] a_bytes) throws IOException
    {
        if(a_ozd==null)                                                                             //ozd를 읽어드리지 못했습니다//
        {
            throw new RenderException("Not Found ozd");
        }
        if(!(a_ozd instanceof ArchiveFormat))
        {
            throw new RenderException("Invalid ozd");                                               //Not ozd//
        }
        ArchiveFormat l_ozdformat=(ArchiveFormat)a_ozd;
        if(l_ozdformat.getCategories().count()==0)
        {
            throw new RenderException("Not Found ozp Category");                                    //ozd document가 없습니다//

        }
        String l_category="";
        // An index past the end falls back to the first category rather than failing; the count is
        // already known to be at least one here.
        if(a_docIdx < l_ozdformat.getCategories().count())
        {
            l_category=l_ozdformat.getCategories().getName(a_docIdx);
        }
        else
        {
            l_category=l_ozdformat.getCategories().getName(0);
        }
        OzpArchive l_ozp=l_ozdformat.getArchive();

        StringRef l_sr1=new StringRef(null);
        StringRef l_sr2=new StringRef(null);

        // The UTF-16LE startup.confw takes precedence, and the plain startup.conf is read only
        // when the wide entry is empty.
        byte[] l_retnbytes=l_ozp.getEntry(l_category,"startup.confw");
        String l_str=null;
        if(l_retnbytes.length > 0)
        {
            l_str=OZ.decodeUnicodeLittle(l_retnbytes);
        }
        else
        {
            l_retnbytes=l_ozp.getEntry(l_category,"startup.conf");
            if(l_retnbytes.length > 0)
            {
                l_str=OZ.decode(l_retnbytes);
            }
        }
        if(l_str==null)
        {
            throw new RenderException("Not Found startup.conf"); //컨피그 파일이 없습니다.//
        }
        l_str=l_str.replace("\r\n","\n");
        String[] l_strs=StringSplitter.split("\n",l_str);
        l_str="";
        int l_tmpidx=0;
        for(int i=0;i< l_strs.length;i++)
        {
            // The key must start the line (index 0); a line that has "FormURL=" later in it is not
            // taken as the form path.
            l_tmpidx=l_strs[i].indexOf("FormURL=");
            if(l_tmpidx==0)
            {
                l_str=OZ.substringFrom(l_strs[i],l_tmpidx+"FormURL=".length());
                break;
            }
        }//end for
        if(l_str.length() < 1)
        {
            throw new RenderException("Not Found FormURL in startup.conf");   //파일 경로가 없습니다.//
        }
        OZByteArray l_raBytes=new OZByteArray();
        if(l_ozp.readEntry(l_category, "ra.conf", l_raBytes))
        {
            // Appends a zero 16-bit char so the wide string read from ra.conf is terminated. The
            // char count is then length()/2, e.g. 10 bytes of text plus 2 give 6 chars.
            l_raBytes.writeShort(0);
            l_raBytes.setPosition(0);
            l_raBytes.setEndian(ByteOrder.LITTLE_ENDIAN);

            String l_raPath= OZ.readUnicodeLittle(l_raBytes, l_raBytes.length() / 2);
            // Turns the three-slash archive scheme into the two-slash form before resolving the
            // form path against it.
            l_raPath=OZ.replaceText(l_raPath,"ozp:///","ozp://");
            StringRef farsf=new StringRef("");
            OzpArchive.resolveResource(l_raPath,l_str,farsf,false);

            RepositoryAgent.splitPath((String)farsf.value,l_sr2,l_sr1);  //경로와 사용할 파일정보를 가져온다.//
            byte[] l_ozruserbytes=l_ozp.getEntry((String)l_sr1.value,(String)l_sr2.value);
            if(l_ozruserbytes==null || l_ozruserbytes.length < 1)
            {
                throw new RenderException("Not Found OZR");    //ozr을 가져올 수 없습니다.//
            }
            l_ozruserbytes=changeOZR_Res(l_ozruserbytes,a_bytes);
            // The old entry is removed before the new one is put, so the rebuilt bytes replace it
            // under the same category and name.
            l_ozp.removeEntry((String)l_sr1.value,(String)l_sr2.value);
            l_ozp.putEntry((String)l_sr1.value,(String)l_sr2.value,new OZByteArray(l_ozruserbytes));
        }//end if
        else
        {
            throw new RenderException("Not Found ra.conf");  //ra.conf를 읽어 들일 수 없습니다.//
        }
    }//end ChangeResourceFileInOZD
    /**
     * Rebuilds an OZR with new resource blobs: the header block, then the plain body (re-encoded
     * when licensed), then, for versioned files, the version, the body length and the trailing
     * sections. Exactly one PDF resource is accepted.
     */
    private static byte[] changeOZR_Res(byte[] a_ozrbytes,byte[][] a_pdfbytes) throws IOException
    {
        StringRef l_r1=new StringRef(null);
        StringRef l_r2=new StringRef(null);
        StringRef l_r3=new StringRef(null);
        StringRef l_r4=new StringRef(null);
        IntRef l_ver=new IntRef(0);
        InputStream l_is=OzrDecoder.unwrapStream(a_ozrbytes,a_ozrbytes.length,l_r1,l_r2,l_ver,l_r3,l_r4);
        if(l_is==null)
            throw new RenderException("Invald OZR"); //Invald OZR
        byte[] l_resBytes=(byte[])l_r4.value;
        CJDataInputStream l_dis=new CJDataInputStream(new ByteArrayInputStream(l_resBytes));
        ByteArrayOutputStream l_baos=new ByteArrayOutputStream();
        CJDataOutputStream l_dos=new CJDataOutputStream(l_baos);
        // The leading int of the resource section is copied through unchanged, and the count
        // follows it.
        l_dos.writeInt(l_dis.readInt());
        int l_pdfcount=l_dis.readInt();
        if(l_pdfcount!= 1)
            throw new RenderException("Just 1 PDF!!. this count : "+l_pdfcount); //PDF는 하나만 있어야 합니다.//
        l_dos.writeInt(l_pdfcount);
        for(int i=0;i< l_pdfcount ;i++)
        {
            l_dos.writeUTF2(l_dis.readUTF2());
            int l_leng=l_dis.readInt();
            // A declared length is rejected when negative or larger than the whole resource
            // section, which bounds the allocation below.
            if(l_leng < 0 || l_leng > l_resBytes.length)
                throw new RenderException("Invald OZR"); //Invald OZR
            byte[] l_bytes=new byte[l_leng];
            // The original blob is always consumed, even when it is replaced, so the next record
            // stays aligned.
            l_dis.read(l_bytes);
            if(i < a_pdfbytes.length && a_pdfbytes[i]!=null)
            {
                l_leng=a_pdfbytes[i].length;
                l_bytes=a_pdfbytes[i];
            }
            l_dos.writeInt(l_leng);
            l_dos.write(l_bytes);
        }
        l_dos.close();
        l_r4.value=l_baos.toByteArray();

        // available() on the unwrapped stream is taken as the full plain body size, and the body
        // is read in a single call.
        byte[] l_plainBytes=new byte[l_is.available()];
        l_is.read(l_plainBytes);

        TagHeader l_header=new TagHeader();
        l_header.type= 9;
        l_header.revision= 0;
        l_header.flags= 0;
        l_header.reserved= 0;

        ((TaggedBlock)l_r2.value).setHeader(l_header);

        // A first data byte of 64 marks a licensed block, and the body is then encoded with the
        // block's licensee before it is written. Empty data would throw here, and only null data
        // is guarded.
        boolean l_islicense = ((TaggedBlock)l_r2.value).getData() != null && ((TaggedBlock)l_r2.value).getData()[0]== 64;
        OZByteArray l_rebuildBytes= new OZByteArray();
        l_rebuildBytes.setEndian(java.nio.ByteOrder.BIG_ENDIAN);

        ((TaggedBlock)l_r2.value).write(l_rebuildBytes);

        if(l_islicense)
        {
            IntRef l_length= new IntRef(0);
            l_rebuildBytes.writeBytes(DataEncoder.encode(true,((TaggedBlock)l_r2.value).getLicensee(),true,l_plainBytes,l_plainBytes.length,l_length),l_length.value);
        }else
        {
            l_rebuildBytes.writeBytes(l_plainBytes,l_plainBytes.length);
        }

        byte[] l_rebuildOZDBytes=l_rebuildBytes.toArray();
        l_rebuildBytes=null;

        OZByteArray l_allBytes=new OZByteArray();
        l_allBytes.setEndian(java.nio.ByteOrder.BIG_ENDIAN);
        // Version 0 means the file has no outer "ozR" wrapper, so the rebuilt block is returned
        // bare.
        if( l_ver.value!=0)
        {
            TaggedBlock l_oritaggedBlock=new TaggedBlock("ozR");
            l_oritaggedBlock.setHeader(l_header);
            l_oritaggedBlock.setTag("OZ Report File");
            l_oritaggedBlock.write(l_allBytes);
            l_allBytes.writeInt(l_ver.value);
            l_allBytes.writeInt(l_rebuildOZDBytes.length);
            l_allBytes.write(l_rebuildOZDBytes);
            // Above 2000, r3 is written with its length before it and r4 (the new resources)
            // follows it; at or below 2000 only r3 is appended, without a length.
            if(l_ver.value > 2000)
            {
                l_allBytes.writeInt(((byte[])l_r3.value).length);
                if(((byte[])l_r3.value).length > 0) l_allBytes.write(((byte[])l_r3.value));
                if(((byte[])l_r4.value).length > 0) l_allBytes.write(((byte[])l_r4.value));
            }
            else l_allBytes.write(((byte[])l_r3.value));
        }else
        {
            l_allBytes.write(l_rebuildOZDBytes);
        }

        l_rebuildOZDBytes=l_allBytes.toArray();
        l_allBytes=null;
        return l_rebuildOZDBytes;
    }
    //end changeOZR_Res
    public static void main(String[] args) throws InterruptedException
    {
        OZReportAPI ozr = new OZReportAPI();

        String l_module_id = args.length > 0 ? args[0] : null;
        String l_cache_id = args.length > 1 ? args[1] : null;

        if(l_module_id==null) l_module_id="";
        // With no second argument the cache id defaults to a CRLF string.
        if(l_cache_id==null) l_cache_id="\r\n";
        ozr.runToScheduler(l_module_id, l_cache_id, null, "", ozr);
    }
    /**
     * Renders the form in scheduler mode and returns the findState text left by the controller.
     * Any exception returns whatever text was collected so far, which is an empty string if it
     * fails before the controller ran.
     */
    public String bind_eformbot(String path, String odiFileName, String optionString, String bookmark, IBindFileManager a_displayPrefs)
    {
        Environment.s_beForm = true;
        String bookmarkpath = path + "/" + odiFileName;
        // Without a file manager the bookmark directory is created on disk and emptied first.
        if(a_displayPrefs == null)
        {
            new File(path).mkdir();
            FileUtil.clearDirectory(bookmarkpath, null);
            File f = new File(bookmarkpath);
            f.mkdir();
        }
        String l_formString = "";
        SessionState.reset();
        ReportController l_controller = null ;
        ReportEngine l_reportEngine = null;
        try {
            setScheduler(true);
            SessionState.current().displayPrefs = a_displayPrefs;

            l_reportEngine = null;
            try {
                if(OZ.isNullOrEmpty(s_lang))
                {
                    s_lang=ResourceLoader.setLocale("");
                }
            } catch (Throwable a_e) {
            }
            l_reportEngine=oz.main.ReportEngine.create(null, s_lang, true, optionString, null, false, bookmark,"");
            ReportEngine.attach((JApplet) null, l_reportEngine);
            SessionState.current().documentLoader = 0x3111;
            SessionState.current().busy2 = odiFileName;
            SessionState.current().findState = "";
            l_controller = ReportEngine.openController(l_reportEngine, true, null);

            l_formString = SessionState.current().findState;
            l_controller.disposeViewer();
            l_controller=null;
        } catch (Exception e) {
            return l_formString;
        }finally
        {
            SessionState.clearThreadState();
        }
        return l_formString;
    }
    /**
     * Runs an export-mode getpage with the given API cache and page history and returns findState.
     * Exceptions propagate, but the thread state is still cleared.
     */
    public String setComponent_eformbot(String path, String odiFileName, String apiCacheData, String pageHistoryData, IBindFileManager a_displayPrefs) {
        String bookmarkpath = path + "/" + odiFileName;
        String optionString = "html5svgviewer.command=getpage^OZSEP^";
        optionString += "html5svgviewer.rootpath="+ bookmarkpath + "^OZSEP^";
        optionString += "html5svgviewer.docindex=0^OZSEP^";
        optionString += "html5svgviewer.exportpath=" + bookmarkpath + "^OZSEP^";

        optionString += "viewer.mode=export^OZSEP^"; //java
        optionString += "applet.mode=export^OZSEP^"; //javascript
        optionString += "viewer.useprogressbar=false^OZSEP^";
        optionString += "applet.useprogressbar=false^OZSEP^";
        optionString += "applet.showerrormessage=false^OZSEP^";
        optionString += "viewer.showerrormessage=false^OZSEP^";
        optionString += "export.mode=silent^OZSEP^";
        optionString += "export.confirmsave=false^OZSEP^";
        // Must match the "^OZSEP^" separator joined into optionString above, because
        // ReportEngine.create splits on it.
        String l_delimiter = "^OZSEP^";
        if(optionString == null) optionString = "";
        String l_formString = "";
        SessionState.reset();
        ReportController l_controller = null ;
        ReportEngine l_reportEngine = null;
        try {
            setScheduler(true);
            SessionState.current().displayPrefs = a_displayPrefs;

            l_reportEngine = null;
            try {
                if(OZ.isNullOrEmpty(s_lang))
                {
                    s_lang=ResourceLoader.setLocale("");
                }
            } catch (Throwable a_e) {
            }
            l_reportEngine=oz.main.ReportEngine.create(null, s_lang, true, optionString, null, false, l_delimiter,"");
            ReportEngine.attach((JApplet) null, l_reportEngine);

            l_reportEngine.viewerFrame.document.getOptions().addFlags(4198672);


            SessionState.current().apiCache = apiCacheData;
            SessionState.current().pageHistory = pageHistoryData;

            SessionState.current().documentLoader = 0x3111;
            SessionState.current().busy2 = odiFileName;
            SessionState.current().findState = "";
            l_controller = ReportEngine.openController(l_reportEngine, true, null);

            l_formString = SessionState.current().findState;
            l_controller.disposeViewer();
            l_controller=null;
        }
        finally
        {
            SessionState.clearThreadState();
        }
        return l_formString;
    }
    /**
     * Exports with the virtual file store bound to this thread and returns a JSON-like object that
     * maps each captured .ozd name to its Base64 content, or "}" alone when none was captured.
     */
    public String export_eformbot(String path, String odiFileName, String bookmark, String apiCacheData, IBindFileManager a_displayPrefs)
    {
        String bookmarkpath = path + "/" + odiFileName;
        if(bookmark == null) bookmark = "";
        SessionState.reset();
        ReportController l_controller = null ;
        ReportEngine l_reportEngine = null;
        try {
            setScheduler(true);
            SessionState.current().strictMode = true;
            SessionState.current().displayPrefs = a_displayPrefs;

            Hashtable hash = new Hashtable(); // Virtual File System
            // Must be bound before the engine runs so the export writes land in this table instead
            // of on disk.
            VirtualFileOutputStream.memStore.set(hash);

            l_reportEngine = null;
            try {
                if(OZ.isNullOrEmpty(s_lang))
                {
                    s_lang=ResourceLoader.setLocale("");
                }
            } catch (Throwable a_e) {
            }
            l_reportEngine = oz.main.ReportEngine.create(null, s_lang, true, bookmark, null, false, apiCacheData,"");
            ReportEngine.attach((JApplet) null, l_reportEngine);

            l_reportEngine.viewerFrame.document.getOptions().addFlags(4203536);


            SessionState.current().documentLoader = 0x3111;
            l_controller = ReportEngine.openController(l_reportEngine, true, null);

            StringBuffer  l_strBf = (StringBuffer) ConsoleUtil.outputBuffer.get();
            String result = "";


            String temp = "";
            Enumeration e = hash.keys();
            //iterate through Hashtable keys Enumeration
            while (e.hasMoreElements())
            {
                String key = (String)e.nextElement();
                byte[] data = (byte[])hash.get(key);
                // Backslashes and slashes are stripped from the key, so "a/b.ozd" becomes "ab.ozd"
                // and different paths can collide.
                key=(key.replaceAll("\\\\","")).replaceAll("/","");

                if(key.indexOf(".ozd")>-1)
                {
                    temp = temp.length() == 0 ? "{" : temp + ", ";
                    // Names and data are not JSON-escaped; Base64 output has no quotes, but a file
                    // name containing one would break the text.
                    temp += "\"" + key +"\"" + ":\"" + Base64Encoder.encode(data) + "\"";
                }
            }
            temp += "}";

            result = temp;

            l_controller.disposeViewer();
            l_controller=null;
            return result;
        }
        finally
        {
            // The bookmark directory is removed even when the export fails.
            FileUtil.clearDirectory(bookmarkpath, null);
            SessionState.clearThreadState();
        }

    }
    /**
     * Silently exports the document as save.ozd, with edits and input metadata included, into the
     * per-thread virtual store. That store is not read here and is dropped with the thread state.
     */
    public void export_file(String path, String odiFileName, IBindFileManager a_displayPrefs) {
        String bookmarkpath = path + "/" + odiFileName;
        String bookmark = "ozd";
        String optionString = "html5svgviewer.command=requestexport^OZSEP^";
        optionString += "html5svgviewer.rootpath="+ bookmarkpath + "^OZSEP^";
        optionString += "html5svgviewer.docindex=0^OZSEP^";
        optionString += "html5svgviewer.exportpath=" + "" + "^OZSEP^";
        optionString += "export.format="+ bookmark + "^OZSEP^";
        optionString += "export.filename=save.ozd^OZSEP^";
        optionString += "export.saveonefile=true^OZSEP^";
        optionString += "information.debug=false^OZSEP^";

        optionString += "ozd.filename=save.ozd^OZSEP^";
        optionString += "ozd.includeinputmeta=true^OZSEP^";
        optionString += "ozd.saveall=true^OZSEP^";
        optionString += "ozd.ignoreencrypt=true^OZSEP^";
        optionString += "ozd.includeedithistory=true^OZSEP^";
        optionString += "ozd.includeedits=true^OZSEP^";

        optionString += "viewer.mode=export^OZSEP^"; //java
        optionString += "applet.mode=export^OZSEP^"; //javascript
        optionString += "viewer.useprogressbar=false^OZSEP^";
        optionString += "applet.useprogressbar=false^OZSEP^";
        optionString += "applet.showerrormessage=false^OZSEP^";
        optionString += "viewer.showerrormessage=false^OZSEP^";
        optionString += "export.mode=silent^OZSEP^";
        optionString += "export.confirmsave=false^OZSEP^";
        String l_delimiter = "^OZSEP^";
        if(optionString == null) optionString = "";
        SessionState.reset();
        ReportController l_controller = null ;
        ReportEngine l_reportEngine = null;
        try {
            setScheduler(true);

            SessionState.current().displayPrefs = a_displayPrefs;

            Hashtable hash = new Hashtable(); // Virtual File System
            VirtualFileOutputStream.memStore.set(hash);

            l_reportEngine = null;
            try {
                if(OZ.isNullOrEmpty(s_lang))
                {
                    s_lang=ResourceLoader.setLocale("");
                }
            } catch (Throwable a_e) {
            }
            l_reportEngine = oz.main.ReportEngine.create(null, s_lang, true, optionString, null, false, l_delimiter,"");
            ReportEngine.attach((JApplet) null, l_reportEngine);

            l_reportEngine.viewerFrame.document.getOptions().addFlags(4203536);


            SessionState.current().documentLoader = 0x3111;
            l_controller = ReportEngine.openController(l_reportEngine, true, null);

            l_controller.disposeViewer();
            l_controller=null;

        }
        finally
        {
            FileUtil.clearDirectory(bookmarkpath, null);
            SessionState.clearThreadState();
        }
    }
    /**
     * Parses OZD bytes and unlocks them with a_password when the archive is protected. It returns
     * null on invalid settings, a wrong password or a ReportableException; other IOExceptions
     * propagate.
     */
    public static Object GetOZDObject(byte[] a_ozddata,String a_password) throws IOException {

        try
        {
            OZByteArray l_array=new OZByteArray();
            l_array.writeBytes(a_ozddata,0,a_ozddata.length);
            l_array.setPosition(0);
            OzdReader l_ozproc=new OzdReader("");
            l_array.setPosition(0);
            l_ozproc.read(l_array);
            ArchiveFormat l_format=l_ozproc.getFormat();
            OzpArchive l_ozparch=new OzpArchive();
            l_format.setArchive(l_ozparch);

            if(!ReportSettings.isValid())
            {
                return null;
            }
            // Each step reads from the start of the buffer, so the position is rewound before
            // checking the password and again before loading.
            l_array.setPosition(0);
            if(l_ozparch.checkPassword(l_array))
            {
                int pos2 = l_array.position();
                if(!l_format.unlock(a_password, l_array))
                {
                    return null;
                }
            }
            l_array.setPosition(0);
            l_format.load(l_array);

            l_array=null;
            return l_format;
        }catch(ReportableException ope)
        {

        }
        return null;
    }

    /**
     * Returns 0 for null or a non-OZD object, so 0 does not tell "no documents" apart from "bad
     * input".
     */
    public static int GetDocumentCountFromOZDObject(Object a_ozd)
    {
        if(a_ozd==null)
        {
            return 0;
        }
        if(!(a_ozd instanceof ArchiveFormat))
        {
            return 0;
        }
        ArchiveFormat l_format=(ArchiveFormat)a_ozd;
        return l_format.getCategories().count();
    }//end GetDocumentCountFromOZDObject
}
