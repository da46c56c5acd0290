package oz.viewer.report2;

import common.io.vfs.VirtualFile;
import common.io.vfs.VirtualFileOutputStream;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import app.license.TaggedBlock;
import app.archive.codec.OzWriter;
import app.core.BarcodeException;
import app.core.OZ;
import app.core.OZByteArray;
import oz.api.OZReportAPI;
import oz.viewer.app.SessionDirectories;
import oz.viewer.controller.ReportController;
import oz.viewer.document.DocumentView;
import oz.viewer.error.ErrorReporter;
import oz.viewer.error.ReportableException;
import oz.viewer.resource.Messages;
import oz.viewer.settings2.ReportSettings;
import oz.viewer.util.NumberUtil;
import oz.viewer.worker.FlushThread;

/**
 * <p>Saves report data to a cache folder derived from the report key and looks up
 * earlier cached copies of the same report.</p>
 * 
 * <p>Each cached file is named <code>&lt;userversion&gt;@&lt;output file name&gt;</code>.</p>
 */
public class CachedReportSender {

    private ReportSettings settings;
    private boolean pending; //True while the report data still has to be saved.
    private byte[] data;
    private int offset;
    private ReportController context;
    
    /**
     * Constructor
     * @param reportSettings - Report settings object holding the key and output name.
     * @param controller - The report controller providing the folders.
     */
    public CachedReportSender(ReportSettings reportSettings,
        ReportController controller){
        
        this.context = controller;
        settings = reportSettings;
        pending=false;
        data=null;
        offset=0;  
    }
    
    public CachedReportSender() {  
    }
    
    /**
     * Look for an already cached copy of this report. If one is found, the
     * settings are switched to it; otherwise the next report data will be saved.
     * @throws IOException 
     */
    public void checkCachedReports() throws IOException {
        // Only runs when caching is on and the paths are still to be normalized; saveReport clears
        // that flag, so a report is looked up at most once per save.
        if (settings.isCached() && settings.isNormalizePaths()) {
            String key = settings.getKey();
            // The key becomes a string of decimal digits (see encodeNickname) and that string,
            // resolved by the app model, names the cache folder.
            key = encodeNickname(key);
            key= context.getAppModel().getCachePath(key);
            String[] baseFiles;
            try{
                VirtualFile dir = 
                    new VirtualFile(key);
                File[] contents = dir.listFiles();
                baseFiles = new String[contents.length];
                for (int i=0;i<contents.length;i++){
                    baseFiles[i] = contents[i].getName();
                }
            }catch (Throwable t){
                BarcodeException.printStackTrace_Debug(t);
                String detailMsg = ErrorReporter.describe(t) + " : " 
                + context.getAppModel().getCachePath(settings.getKey());
                ErrorReporter.reportCodeDetail(1020160000,1020160003,detailMsg);
                pending = false;
                return;
            }

            String fileName = settings.getOutputFileName();
            int needRows= settings.getMaxRows();
            for (int i = 0; i<baseFiles.length;i++){//Examine each file.
                OZ.SEND_DEBUG("CACHED REPORT: "+baseFiles[i]);    
                
                //Check to see if the name of the file and number of rows is satisfactory.
                int decodeResult = matchReport(fileName,needRows,baseFiles[i]);                
                // Both -1 (exact version) and a stored version at least as large count as a hit;
                // -2 and -4 are misses.
                if (decodeResult >= -1){
                    // -1: the file's version matches exactly what is needed.
                    settings.setNormalizePaths(false);
                    settings.setPaused(true);
                    // A larger cached version replaces maxRows, so the settings follow the newer
                    // copy.
                    if (decodeResult>=0){
                        settings.setMaxRows(decodeResult);
                    }
                    pending = false;
                    return;// further processing is not needed.
                }
            }
            // No cached file matched, so the next receiveData call has to write the data out.
            pending = true;//Going to need to capture the data.
        }
    }
    
    /**
     * Checks whether a cached file name belongs to the given output name and
     * compares the version stored in front of the '@'.
     * @param outputName - Output file name the report should have.
     * @param rowsNeeded - Version required for the report.
     * @param testName - The cached file name; compared in lower case.
     * @return - -1 if the stored version equals rowsNeeded.
     * <br> The stored version if it is larger than rowsNeeded.
     * <br> -2 if it is smaller or can't be parsed.
     * <br> -4 if the name has no '@' or belongs to another output name.
     */
    public int matchReport(String outputName, int rowsNeeded,
        String testName){
        // Only the file name is lowered here; outputName is lowered in the comparison below, so
        // matching ignores case on both sides.
        testName=testName.toLowerCase();
        // indexOf finds the first '@', so a version never holds '@' but the output name may.
        int sep = testName.indexOf("@");
        if (sep<0){
            return -4;
        }
        String deduceStr = OZ.safeSubstring(testName,0,sep);
        String refFileStr = OZ.substringFrom(testName,sep+1);
        if (outputName.toLowerCase().compareTo(refFileStr.toLowerCase())==0){
            try{
                int referenceRows = NumberUtil.parseValidNumber(deduceStr);
                // With rowsNeeded 3 and a stored "5", the result is 5; with a stored "2" it is -2.
                if (rowsNeeded == referenceRows) return -1;
                // Equality was already handled above, so this branch only returns versions
                // strictly larger than rowsNeeded.
                if (rowsNeeded <= referenceRows) return referenceRows;
                return  -2;
            }catch(Throwable t){
                ErrorReporter.reportCodeDetail(
                    1020160000, 1020160004, ErrorReporter.describe(t));
                return -2;
            }            
        }                    
        return  -4;
    }
    
    /**
     * Stores the report data and, if a save is pending, saves it.
     * @param reportData - Byte data of the report.
     * @param newOffset - Value passed with the data to the writer.
     * @param isFlush - If true, the save runs on a FlushThread.
     * @throws IOException 
     */
    public void receiveData(byte[] reportData,
        int newOffset, boolean isFlush) throws IOException {
        // Data and offset are kept even when nothing is pending, so a later saveReport call still
        // has something to write.
        data = reportData;
        offset = newOffset;
        
        if (!pending){
            return;
        }else if (isFlush){
            // The index saved by the current page, or 0 when there is no controller or page, is
            // handed to the flush thread.
            int savedIndex = 0;
            if (context !=null){
                DocumentView dv = context.getCurrentPage();
                if (dv != null)
                savedIndex = dv.getSavedIndex();
            }
            FlushThread flush = new FlushThread(this,savedIndex);
            // Outside the API the save runs on its own thread; inside the API it runs on the
            // calling thread.
            if (!OZReportAPI.isAPI()) {
                flush.start();
            }else{
                flush.run();
            }
        }else{
            saveReport();
        }
    }

    
    /**
     * Deletes earlier cached copies of this report and saves the current data
     * under a name built from the user version and the output file name.
     * 
     * @throws IOException 
     */
    public void saveReport() throws IOException {
        
        // A save happens only once per pending lookup and never without data; hasData reports the
        // missing data itself.
        if (!pending){
            return;
        }else if (!hasData()){
            return;
        }
        //0.) Select the folder for this report (encoded from the key).
        String key = settings.getKey();
        String key2 = encodeNickname(key);
        key2 = context.getAppModel().getCachePath(key2);
        //1.) List all files of the folder.
        String [] baseFiles;
        try{
            VirtualFile dir = 
                new VirtualFile(key2);
            File[] contents = dir.listFiles();
            baseFiles = new String[contents.length];
            for (int i=0;i<contents.length;i++){
                baseFiles[i] = contents[i].getName();
            }
        }catch (Throwable t){
            BarcodeException.printStackTrace_Debug(t);
            String detailMsg = ErrorReporter.describe(t) + " : "  
            + context.getAppModel().getCachePath(settings.getKey());
            ErrorReporter.reportCodeDetail(1020160000,1020160003,detailMsg);
            pending = false;
            return;
        }

        String fileName = settings.getOutputFileName();
        
        //2.) Delete files with the same output name.
        int count=baseFiles.length;
        String test;
        for (int i = 0; i<count;i++){
            test ="";
            // A rowsNeeded of -1 makes every file with this output name count (any result except
            // -4), so all earlier versions are removed whatever their number.
            if (matchReport(fileName,-1,baseFiles[i])!=-4){
                try{
                    test = key2 + 
                        SessionDirectories.FILE_SEPARATOR + baseFiles[i];
                        VirtualFile vf = new VirtualFile(test);
                        vf.delete();                       
                }catch (Throwable t){
                    ErrorReporter.reportCodeDetail(
                        1020160000,1020160005, 
                        ErrorReporter.describe(t) + " : " +  test);
                }
            }
        }
        // Normalization is cleared before the write; checkCachedReports will not run its lookup
        // again even if the write below fails.
        settings.setNormalizePaths(false);
        //3.) Get the user's revision version. (If it's not loaded, maxRows is
        //    used unless it is negative).
        int userversion = 0;
        // When the settings are loaded, the version in the data wins, and a different maxRows is
        // reported and overwritten.
        if (settings.isLoaded()){
            userversion = parseUserVersion();
            if (userversion != settings.getMaxRows()){
                ErrorReporter.reportCode(1020160000,1020160001);
                settings.setMaxRows(userversion);
            }
        }else{
            userversion = settings.getMaxRows();
            // A negative maxRows means no version was given, so the data is asked for one.
            if (userversion<0){
                userversion = parseUserVersion();
            }
        }
        //3b.) A negative version is stored as 0.
        String deduceRowCount = "";
        // parseUserVersion returns -1 when it finds nothing, and such a file is named "0@...".
        if (userversion<0){
            deduceRowCount+="0";
        }else{
            deduceRowCount  += 
                OZ.toStringOf(Integer.valueOf(userversion));
        }
        //4.) Set the revision version.
        String useName = deduceRowCount +"@"+
            fileName;
        OutputStream out = null;
        try {
            // This path uses File.separator, while the delete step uses
            // SessionDirectories.FILE_SEPARATOR.
            out=
                new BufferedOutputStream(new 
                    VirtualFileOutputStream(key2 + 
                        File.separator + useName));
            
        } catch (IOException ex) {
            String detailMsg = ErrorReporter.describe(ex) + " : " +  
            context.getAppModel().getCachePath(settings.getKey());
            ErrorReporter.reportCodeDetail(1020160000,1020160003,detailMsg);
            return;
        } 
        
        OzWriter writer= new OzWriter(2);
        try {
            writer.writeTo(data,offset,out);
        } catch (Throwable t) {
            ErrorReporter.reportCodeDetail(1020160000,1020160006, 
                ErrorReporter.describe(t) + " : " + useName);
            out.close();
            new VirtualFile(key2 + File.separator + useName).delete();
           return;
        }
        
        try{
            out.close();
        }catch (IOException ex){
            ErrorReporter.reportCodeDetail(1020160000,1020160006, 
                ErrorReporter.describe(ex) + " : " + useName);
            return;
        }
        String msg = Messages.getMessage("61023");
        OZ.SEND_INFO(msg+useName);
        
        //5.) Set the pause bit.
        settings.setPaused(true);
        //6.) set pending = false;
        pending = false;  
    }
    
    /**
     * Compresses the key into "nick.folder" in the work folder and returns the
     * compressed bytes as decimal digits, so it can be used as a folder name.
     * @param nickname - Key of the report.
     * @return - The digit string, or an empty string if compressing fails.
     * @throws IOException
     */
    public String encodeNickname(String nickname) throws IOException {
        // The key is compressed by writing it to a scratch file and reading the bytes back.
        byte [] binaryName = OZ.toBytes(nickname);
        
        // Every call reuses the same "nick.folder" file in the work folder, so concurrent calls
        // would overwrite each other's output.
        String folder = context.getAppModel().getWorkFolder() + "/nick.folder";
        
        OutputStream out = null;
        
        try {
            out = new BufferedOutputStream(new VirtualFileOutputStream(folder));
        } catch (IOException ex) {
            BarcodeException.printStackTrace_Debug(ex);
        }
        
        OzWriter writer= new OzWriter(2);
        try {
            writer.writeTo(binaryName,nickname.length(),out);
        } catch (Throwable t) {
            out.close();
            return "";
        } 
        out.close();
        
        OZByteArray buf = OZ.readFileBytes(folder);

        // The buffer is one byte longer than the data; the loop below only reads the first
        // buf.size() bytes.
        byte[] bufBytes = new byte[buf.size()+1];
        OZ.fill(bufBytes, (byte)0, 0, buf.size()+1);//zero the whole buffer first
        buf.readBytes(bufBytes, 0, buf.size());
                
        String sizeStamp="";
        
        for (int i=0;i<buf.size();i++){
            // Bytes are signed, so a byte can produce "-" followed by digits; {5,-3} gives "5-3".
            // Values are run together without a separator.
            sizeStamp+=String.format("%d",bufBytes[i]);
        }
        return sizeStamp;
    }
    
    /**
     * Has the data received been set?
     * @return - True if data has been set.
     */
    private boolean hasData(){
        if (data==null) {
            ErrorReporter.reportCode(1020160000,1020160002);
           return false;
        }
        return true;
    }
    
    /**
     * Retrieve the USERVERSION attribute of the OZREPORT element in the data.
     * @return - The parsed version, or -1 if there is no data, no such
     * attribute, or it can't be parsed.
     */
    private int parseUserVersion() {
        if (!hasData()) return -1;
        
        // The tagged block header is skipped first; read returns the position where the text
        // starts, and 0 means no header.
        TaggedBlock taggedBlock = new TaggedBlock("OZR");
        int pos = 0;
        if ((pos = taggedBlock.read(OZByteArray.wrap(data)))==0) {
            return -1;
        }
        
        // The text is upper-cased, so the tag and attribute names below are matched without regard
        // to case.
        String testStr = OZ.trim2(new String(data,
            pos,data.length - pos)).toUpperCase();
        // The attribute search starts at index 1; the text cannot begin with it once the tag is present.
        if (testStr.indexOf("<OZREPORT") == -1){
            return -1;
        }
        int start=testStr.indexOf("USERVERSION",1);
        if (start == -1){
            return -1;
        }
        int idx=testStr.indexOf("=", start);
        // indexOf returns -1 when there is no quote, and -1 + 1 gives 0, so the value is then
        // taken from the start of the text.
        idx = testStr.indexOf("\"",idx)+1;
        // OZ.safeSubstring is called here with a start and a length; in matchReport it is called
        // with (0, sep).
        int len=testStr.indexOf("\"",idx)-idx;
        testStr = OZ.trim2(OZ.safeSubstring(testStr, idx,len));
        
        try{
            return NumberUtil.parseValidNumber(testStr);
        }catch (ReportableException rex){
           ErrorReporter.reportCodeDetail(1020160000, 1020160007,
               ErrorReporter.describe(rex));
           return -1;
        }       
    }
}
