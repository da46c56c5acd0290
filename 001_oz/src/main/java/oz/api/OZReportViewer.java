package oz.api;

import java.awt.Panel;

import javax.swing.JPanel;

import app.core.AppLog;
import oz.main.OZRViewerCmd;
import oz.main.OZReportApplet;

//--- Embedding 지원용 Class ---
public class OZReportViewer
{
  private OZReportApplet main = null;
  public OZRViewerCmd Document = null;

  public OZReportViewer(OZReportApplet main) {
    this.main = main;    
  }

  //--- CreateReport ---
  public void CreateReport(String ozr)
  {
    main.CreateReport(ozr);
  } //end public CreateReport(String):void


  //--- CreateReportEx ---
  public void CreateReportEx(String ozr)
  {
    main.CreateReportEx(ozr, "\n");
  } //end public CreateReportEx(String):void


  //--- CreateReportEx ---
  public void CreateReportEx(String ozr, String delimiter)
  {
    main.CreateReportEx(ozr, delimiter);
  } //end public CreateReportEx(String, String):void


  //--- ReBind ---
  public void ReBind(int method, String name, String data)
  {
    main.ReBind(method, name, data, "\n");
  } //end public ReBind(int, String, String):void


  //--- ReBind ---
  public void ReBind(int method, String name, String data, String delimiter)
  {
    main.ReBind(method, name, data, delimiter);
  } //end public ReBind(int, String, String, String):void


  //--- getPanel ---
  public Panel getPanel()
  {
    return (Panel)main;
  } //end public getPanel():Panel


  //--- getJPanel ---
  public JPanel getJPanel()
  {
    // Valid only once the applet's main frame exists; the cast requires contentPane2 to be a
    // JPanel.
    return (JPanel)main.getMainFrame().contentPane2;
  } //end public getJPanel():JPanel


  //--- init ---
  public void init(OZEmbededListener listener)
  {
    // The listener is registered before init so it receives events raised during startup.
    main.addOZEmbededListener(listener);
    main.init();
    // Document is copied only after init, so it is null before init and after Destroy.
    Document = main.Document;
  } //end public init(OZEmbededListener):void


  //--- GetInformation ---
  public String GetInformation(String injection)
  {
    return main.GetInformation(injection);
  } //end public GetInformation(String):String


  //--- Script ---
  public void Script(String script)
  {
    main.Script(script);
  } //end public Script(String):void


  //--- ScriptEx ---
  public int ScriptEx(String script, String name, String type) 
  {
    return main.ScriptEx(script, name, type);
  } //end public ScriptEx(String, String, String):int


  //--- ClearConsole ---
  public void ClearConsole(String category)
  {
    AppLog.clearBuffers(category);
  } //end public void ClearConsole(String):void

  public void ClearConsole()
  {
    // An empty category is passed through unchanged to AppLog.clearBuffers.
    ClearConsole("");
  } //end public void ClearConsole():void


  //--- Destroy ---
  public void Destroy()
  {
    // Safe to call twice; after this, every other method fails with a NullPointerException because
    // main is null.
    if (main != null) main.destroy();
    main = null;
    Document = null;
  } //end public Destroy():void
} //end public class OZReportViewer
