/*
 * Runs one server-side report export on its own thread and then opens the produced file on the
 * local machine. Delimited key=value parameters are parsed into a table, and fixed export settings
 * are added to it. The table is passed by reflection to the report API's previewRunToServer, which
 * returns the generated files as byte arrays keyed by name. The main file is written under
 * exportDir, or for HTML to an IE browser it is wrapped together with its images into one MHT
 * file. The file is then launched through cmd.exe. Any failure is logged and shown in a Swing
 * error window held in OZServer.errorFrame. In every case the thread finally removes its own name
 * from OZServer.previewThreads.
 */
package oz.server;

import com.ralreto.log4oz.BuiltinLog;
import com.ralreto.log4oz.OZLog;
import com.ralreto.util.OZStringTokenizer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import oz.dm.meta.xmldtd.Base64;
import oz.framework.log.OZLogManager;
import oz.util.StringUtil;
import oz.version.OZSERVERFRAMEWORKVER;

class ReportPreviewThread extends Thread{

    /**
     * params is a list of key=value pairs separated by paramDelimiter. exportDir is the directory
     * the output file is written into.
     */
    final String params;
    final String paramDelimiter;
    final String exportFormat;
    final boolean ieBrowser;
    final String exportDir;

    ReportPreviewThread(String params, String paramDelimiter, String exportFormat, boolean ieBrowser, String exportDir) {
        this.params = params;
        this.paramDelimiter = paramDelimiter;
        this.exportFormat = exportFormat;
        this.ieBrowser = ieBrowser;
        this.exportDir = exportDir;
    }
    @Override
    public void run(){
        OZLog logger = OZLogManager.getLogger2(OZSERVERFRAMEWORKVER.getLogVer() + ".OZBareServerPreview");
        logger.debug("Server Preview Start.");
        FileOutputStream fout =null;
        try {
            String jreVersion = System.getProperty("java.version");
            // This is a plain string comparison, not a numeric one. For example, "1.4.2" sorts
            // before "1.5" and is rejected.
            if( jreVersion.compareTo("1.5") < 0 )
                throw new Exception("Server Export Binding is available in more than JRE 1.5." +
                        " your JRE version is "+jreVersion+"."
            );

            Hashtable exportParamTable = new Hashtable();

            OZStringTokenizer t = new OZStringTokenizer(this.params, this.paramDelimiter);
            String keyAndValue;
            int index;
            while(t.hasMoreTokens()){
                keyAndValue = t.nextToken();
                // Each token is split at its first '=', so "a=b=c" stores key "a" with value
                // "b=c". Tokens with no '=' are dropped, and a repeated key keeps its last value.
                index = keyAndValue.indexOf("=");
                if(index >= 0){
                    exportParamTable.put(keyAndValue.substring(0 , index), keyAndValue.substring(index+1));
                }
            }

            String exportFormatTemp = "";
            String extension;
            // keyAndValue is reused here as the output file name: the current time in
            // milliseconds, with the extension appended below, for example "1234567890.pdf".
            keyAndValue = System.currentTimeMillis()+"";



            // Format names match case-insensitively and map to a lowercase extension. Any other
            // name throws, which leads to the error window.
            if(exportFormat.equalsIgnoreCase("HTML")){
                extension = "html";
            }else if(exportFormat.equalsIgnoreCase("MHT")){
                extension = "mht";
            }else if(exportFormat.equalsIgnoreCase("PDF")){
                extension = "pdf";
            }else if(exportFormat.equalsIgnoreCase("DOC")){
                extension = "doc";
            }else if(exportFormat.equalsIgnoreCase("PPT")){
                extension = "ppt";
            }else if(exportFormat.equalsIgnoreCase("XLS")){
                extension = "xls";
            }else if(exportFormat.equalsIgnoreCase("HWP")){
                extension = "hwp";
            }else if(exportFormat.equalsIgnoreCase("TIF")){
                extension = "tif";
            }else if(exportFormat.equalsIgnoreCase("CSV")){
                extension = "csv";
            }else if(exportFormat.equalsIgnoreCase("TXT")){
                extension = "txt";
            }else if(exportFormat.equalsIgnoreCase("SVG")){
                extension = "svg";
            }else if(exportFormat.equalsIgnoreCase("xlsx")){
                extension = "xlsx";  
            }else if(exportFormat.equalsIgnoreCase("DOCX")){
                extension = "docx";  
            }else if(exportFormat.equalsIgnoreCase("HWPX")){
                extension = "hwpx";  
            }else if(exportFormat.equalsIgnoreCase("ODT")){
                extension = "odt";  
            }else if(exportFormat.equalsIgnoreCase("PPTX")){
                extension = "pptx"; 
            }else{
                exportFormatTemp +=(" format is not suppored");
                throw new Exception(exportFormatTemp);
            }
            keyAndValue += ("." + extension);

            // These puts come after the parsed parameters, so they override any same-named keys
            // the caller sent.
            exportParamTable.put("client_browser", ( this.ieBrowser ? "MSIE" : ""));
            exportParamTable.put("ie_old_version", String.valueOf(false));

            exportParamTable.put("export.format", extension);
            exportParamTable.put("export.path", "C:/");
            exportParamTable.put("export.filename", keyAndValue);
            exportParamTable.put("tiff.savemultipage", "true");  
            exportParamTable.put("export.saveonefile", "true");  //multipage일 경우 단일 파일로 저장되도록 한다.
            exportParamTable.put("information.debug", "debug");
            exportParamTable.put("svg.savemultipage", "true");
            // path is where the file really goes on disk. The API itself is told "C:/" plus the
            // file name, and it returns its main file under the key "C:\" plus that name, which is
            // why keyAndValue is rebuilt that way next.
            String path = this.exportDir + "/" + keyAndValue;
            keyAndValue = "C:\\"+keyAndValue;

            // A fresh API object is created on every run. The reflected Method is looked up once
            // and cached in the static OZServer.previewRunMethod for all later preview threads. A
            // missing class or method surfaces in the error window with an extra hint line.
            Object api = Class.forName("oz.api.OZReportAPI").newInstance();
            if(OZServer.previewRunMethod == null) {
                OZServer.previewRunMethod =
                    api.getClass().getMethod("previewRunToServer", new Class[]{Hashtable.class, Object.class});
            }
            Hashtable fileExportTable = (Hashtable) OZServer.previewRunMethod.invoke(api, new Object[]{exportParamTable, logger});
            if(extension.equalsIgnoreCase("HTML")){
                // For browsers other than IE, the HTML bytes are decoded as UTF-8, given a doctype
                // line and written back as UTF-8.
                if(!this.ieBrowser){
                    byte[] b = (byte[])fileExportTable.get(keyAndValue);
                    if(b == null) throw new Exception("export file key is not exist -> "+ keyAndValue);
                    fout =  new FileOutputStream(path);
                    fout.write(("<!DOCTYPE HTML PUBLIC  \"-//W3C//DTD HTML 4.01//EN\">\n" + new String(b, "UTF-8")).getBytes("UTF-8"));
                    fout.flush();
                }else{
                    // For IE, the HTML and its images are packed into a single multipart MHT file.
                    // Everything before "<title>" is replaced by a fixed html/head/meta prefix. If
                    // the HTML has no "<title>", substring(-1) throws, which leads to the error
                    // window.
                    StringBuffer resultBuf = new StringBuffer();
                    String htmlStr = new String((byte[])fileExportTable.get(keyAndValue), "UTF-8");
                    htmlStr = "<html>\n<head>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />" +
                       htmlStr.substring(htmlStr.indexOf("<title>"));
                            
                    // '=' is escaped as "=3D" for quoted-printable, so a="b" becomes a=3D"b".
                    String qpEncodedStr = StringUtil.replaceAll(htmlStr, "=", "=3D");

                    ByteArrayOutputStream bout = new ByteArrayOutputStream();

                    resultBuf.append("From: <Saved by OZ Report Viewer>");
                    resultBuf.append("\n");
                    resultBuf.append("Subject: OZ Report Viewer");
                    resultBuf.append("\n");
                    resultBuf.append("MIME-Version: 1.0");
                    resultBuf.append("\n");
                    resultBuf.append("Content-Type: multipart/related; type=\"text/html\"; charset=\"utf-8\"; boundary=\"boundary_ozozozoz\"");
                    resultBuf.append("\n").append("\n");
                    resultBuf.append("--boundary_ozozozoz");
                    resultBuf.append("\n");
                    resultBuf.append("Content-Type: text/html;charset=utf-8");
                    resultBuf.append("\n");
                    resultBuf.append("Content-Transfer-Encoding: quoted-printable");
                    resultBuf.append("\n");
                    resultBuf.append("Content-Location: ");
                    resultBuf.append(keyAndValue);
                    resultBuf.append("\n");
                    resultBuf.append("\n");

                    // The MIME headers are encoded with the platform default charset, while the
                    // HTML part is encoded as UTF-8.
                    bout.write(resultBuf.toString().getBytes());
                    resultBuf.setLength(0);
                    resultBuf.append("<!DOCTYPE HTML PUBLIC  \"-//W3C//DTD HTML 4.01//EN\">").append("\n");
                    resultBuf.append(qpEncodedStr).append("\n").append("\n");
                    bout.write(resultBuf.toString().getBytes("UTF-8"));
                    resultBuf.setLength(0);

                    Iterator iter = fileExportTable.keySet().iterator();

                    String fileKey, outFileKey;
                    String s = "C:"+File.separator;
                    while(iter.hasNext()){
                        fileKey = (String)iter.next();
                        outFileKey = fileKey;

                        if( fileKey.toUpperCase().startsWith(s) ){
                            outFileKey = "./" + fileKey.substring(s.length());
                        }
                        if(!fileKey.equals(keyAndValue)){

                            resultBuf.append("--boundary_ozozozoz").append("\n");
                            resultBuf.append("Content-Type: image/jpg").append("\n");
                            resultBuf.append("Content-Transfer-Encoding: base64").append("\n");
                            resultBuf.append("Content-Location: http://").append(outFileKey).append("\n").append("\n");

                            resultBuf.append(new String(Base64.encode((byte[])fileExportTable.get(fileKey)))).append("\n").append("\n");
                        }
                    }

                    // The closing boundary carries a trailing "--" to end the multipart body.
                    resultBuf.append("--boundary_ozozozoz--");
                    bout.write(resultBuf.toString().getBytes());

                    // The output name switches from .html to .mht, so the launched file is the MHT
                    // archive.
                    path = StringUtil.replace( path, ".html", ".mht" );

                    fout =  new FileOutputStream(path);
                    fout.write(bout.toByteArray(), 0, bout.size());
                    fout.flush();
                }
            }else{
                // For non-HTML formats, the returned bytes are written unchanged. A missing main
                // key is reported as an error.
                byte[] b = (byte[])fileExportTable.get(keyAndValue);
                if(b == null) throw new Exception("export file key is not exist -> "+ keyAndValue);
                fout =  new FileOutputStream(path);
                fout.write(b, 0, b.length);
            }

            // The file is closed before it is launched, so the opening application sees complete
            // content. Setting fout to null stops the finally block from closing it again.
            if(fout != null) {
                fout.close();
                fout = null;
            }

            // cmd.exe /C opens the file with whatever application Windows associates with its
            // extension. The started process is not waited for.
            String commad = "cmd.exe /C \""+path+"\"";


            Runtime.getRuntime().exec(commad);

            logger.debug("Server Preview finish.");

            // The logger is checked for an error message recorded during the export. Built-in
            // logging reads it from BuiltinLog, and other loggers are probed by reflection, with
            // any failure there ignored. A non-empty message is thrown, so the error window
            // appears even after the file was launched.
            String _errMessage = null;
            if (OZLogManager.getInstance().isBuiltinLogging()){
                if (logger instanceof BuiltinLog) {
                    _errMessage = ((BuiltinLog)logger).getErrorMessage();
                }
            } else {
                try {
                    Method rMethod = logger.getClass().getMethod("getErrorMessage", (Class[]) null);
                    if (rMethod != null) {
                        _errMessage = (String)rMethod.invoke(logger);
                    }
                } catch (Throwable ignore) {
                }
            }
            if (_errMessage != null && !"".equalsIgnoreCase(_errMessage)) {
                  throw new Exception(_errMessage);
            }




        } catch (Throwable t) {


            logger.error(t.getMessage(), t);

            String plus = "";

            if(t instanceof ClassNotFoundException ||
                   t instanceof NoSuchMethodException){

                plus = "Error : Could not find Class or Method.\n";
            }

            String toShow = plus + StringUtil.getStackTraceString(t) ;


            //
            // Set the Windows look and feel.
            //
            try {
                // If the Windows look and feel is not available, the default one stays in effect.
                UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
            } catch (Exception e) {
               //ignore and go on
            }


            //
            // Create Frame
            //
            if( OZServer.errorFrame != null ){
                // Any earlier error window is hidden and dropped, so only the newest one remains
                // in OZServer.errorFrame.
                OZServer.errorFrame.setVisible(false);
                OZServer.errorFrame = null;
            }

            OZServer.errorFrame = new JFrame("Error Message");

            // No resize
            OZServer.errorFrame.setResizable(false);

            //
            // Create Message Area
            //
            JTextArea textarea = new JTextArea();

            // Set Uneditable
            textarea.setEditable(false);

            // Set Message
            textarea.setText(toShow);

            // Create a scrollPane for the textarea
            JScrollPane scrollPane = new JScrollPane(textarea);
            scrollPane.getVerticalScrollBar().setValue(100);

            // Configuration scrollPane's size
            scrollPane.setPreferredSize(new Dimension(300, 50));

            // Create a panel include textarea
            JPanel textPanel = new JPanel(new BorderLayout());
            textPanel.setBorder(BorderFactory.createTitledBorder(""));
            textPanel.add(scrollPane, BorderLayout.CENTER);

            OZServer.errorFrame.getContentPane().add(textPanel);
            OZServer.errorFrame.setSize(400, 400);

            //
            // Load icon
            //

            ImageIcon icon = new ImageIcon(oz.server.OZServer.class.getResource("viewer.gif"));      

            // The icon comes from the viewer.gif resource located next to the OZServer class.
            OZServer.errorFrame.setIconImage(icon.getImage());

            //
            // Create a 'Close' button
            //
            Box box = Box.createHorizontalBox();
            // The 305-pixel strut pushes the Close button to the right edge of the 400-pixel-wide
            // window.
            box.add(Box.createHorizontalStrut(305));
            JButton button = new JButton("Close");
            box.add(button);

            JPanel bpanel = new JPanel(new BorderLayout());
            bpanel.add(Box.createVerticalStrut(5), BorderLayout.NORTH);
            bpanel.add(box, BorderLayout.CENTER);
            bpanel.add(Box.createVerticalStrut(5), BorderLayout.SOUTH);

                    // addButtonListener
                    button.addActionListener(new CloseButtonListener(this));

            // Add the 'Close' button panel to the text panel.
            textPanel.add(bpanel, BorderLayout.SOUTH);

            OZServer.errorFrame.getContentPane().add(textPanel);
            OZServer.errorFrame.setSize(new Dimension(400, 400));

            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            // Centres the window on the screen using its 400x400 size.
            OZServer.errorFrame.setLocation((screenSize.width / 2) - (OZServer.errorFrame.getWidth() / 2), (screenSize.height / 2) - (OZServer.errorFrame.getHeight() / 2));
            OZServer.errorFrame.setVisible(true);

        } finally {
            try{
                // Closes the file if an exception left it open.
                if(fout != null) fout.close();
            }catch(Exception e){}

            //remove this thread's ID
            OZServer.previewThreads.remove(getName());
            System.out.println("Delete threadID = "+ getName() +
                                    " thread concurrent count is "+OZServer.previewThreads.size());
        }
    }
}
