/*
 * Writes a UTF-8 XML file describing attribute state gathered from report views. prepareExport,
 * reached through runExport, first registers the file name in pendingFiles. When neither shape nor
 * multi-document export is on, it writes a single-page file at once. Otherwise it only collects
 * attributes, or per-view XML text when isEnabled6 holds, and dispose writes the file later.
 * dispose clears every reference, so prepareExport must run before it, and the write inside
 * dispose depends on stateSource still being set.
 */
package oz.export.writer;

import common.io.vfs.VirtualFileOutputStream;

import java.io.IOException;
import java.io.OutputStreamWriter;

import app.core.OZ;
import app.core.Disposable;
import app.core.ObjectList;
import app.client.shape.ReportPage;
import game.client.util.CJOZAttributeList;
import oz.viewer.settings2.EformXmlSettings;
import oz.viewer.controller.ReportController;
import oz.viewer.layout.PageManager;
import oz.viewer.document.DocumentView;
import oz.viewer.error.ErrorReporter;

public class XmlStateWriter implements Disposable{
	/**
	 * writeFile turns every "\n" into "\r\n", so this header ends with CRLF on disk.
	 */
	private static final String S_XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

	/**
	 * This is filled by applyAttributes. Under isEnabled6 it is cleared after each view's XML;
	 * otherwise it keeps growing across views until dispose serializes it in one go.
	 */
	CJOZAttributeList attributes;
	EformXmlSettings viewer;
	PageManager document;

	private String fileName;
	private ObjectList pendingFiles;
	private ReportController stateSource;
	
	private boolean exportShapes;
	private boolean exportSelection;
	
	private boolean useSelection;
	/**
	 * Holds the concatenated per-view XML used only under isEnabled6, and dispose writes it out.
	 */
	private String accumulatedXml;
	
	public XmlStateWriter(EformXmlSettings viewer, PageManager document, 
			String fileName, ReportController stateSource, ObjectList pendingFiles){
		this.viewer = viewer;
		this.document = document;
		
		this.fileName = fileName;
		this.stateSource = stateSource;
		this.pendingFiles = pendingFiles;
		
		accumulatedXml = "";
		
		useSelection = viewer.getOwner().getExportOptions().isUseSelection();
		attributes = new CJOZAttributeList();
	}
	
	/**
	 * An undisposed writer still writes its pending file when it is collected, and the disposed
	 * flag keeps that from happening twice.
	 */
	@Override
	protected void finalize() throws Throwable{
		dispose();
		super.finalize();
	}
	
	protected boolean disposed = false;

	/**
	 * dispose writes only in the deferred case set up by prepareExport. The single-page file was
	 * already written there. After the first call, later calls do nothing.
	 */
	public void dispose() {
		if(!disposed){
			if(exportShapes || exportSelection){
				String xml = "";
				
				xml += S_XML_HEADER;
				
				if(viewer.isEnabled6()){
					xml += "";
					
					xml += accumulatedXml;
					
					xml += "";
				}
				else{
					xml += buildXml(true);
				}
					
				// The boolean result is ignored here; writeFile has already reported any failure
				// through ErrorReporter.
				writeFile(fileName, xml);
			}
	
			disposed = true;
			
			attributes  = null;
			viewer = null;
			stateSource = null;
			document = null;
		}
	}
	
	public boolean runExport(){
		return prepareExport();
	}
	
	/**
	 * prepareExport returns true on every path, even when writeFile fails.
	 */
	public boolean prepareExport(){
		this.exportShapes = viewer.getOwner().getExportOptions().isExportShapes();
		this.exportSelection = stateSource.getCurrentPage().getReport().getExportOptions().isSaveMultiDoc();
		
		// The name is registered before any write, so it stays listed even if writing fails.
		pendingFiles.add(fileName);
		
		if(!(exportShapes || exportSelection)){
			//empty file - header + single page only
			String xml = "";
			
			xml += S_XML_HEADER;
			xml += buildXml(false);
			
			writeFile(fileName, xml);
		}
		else{
			// This test reads the same option as exportSelection, so multi-document export takes
			// priority when both flags are set.
			if(stateSource.getCurrentPage().getReport().getExportOptions().isSaveMultiDoc() == true){
				int viewNo = 0;
	
				boolean isContinuous = viewer.getOwner().getViewOptions().isContinuous();
				// In continuous mode, views are counted with size() and fetched with getReport(i);
				// otherwise they are counted with length() and fetched from pageArray.
				int viewCount = isContinuous? stateSource.pageArray.size(): stateSource.pageArray.length();
				
				for(int i=0;i<viewCount; i++){
					DocumentView view;
					if(isContinuous){
						view = stateSource.getReport(i);
					}
					else{
						view = (DocumentView) stateSource.pageArray.get(i);
					}
	
					if(view != null){
						view.getLayer().startAll();
						
						view.applyAttributes(view.getLayer(), attributes);
						if(viewer.isEnabled6()){
							accumulatedXml += stateSource.toXmlWithName(attributes, view.peekPendingResult().getName(), true);
							// Clearing here keeps each view's XML fragment limited to its own
							// attributes.
							attributes.clear();
						}
					}
				}
			}
			else if(exportShapes){
				// In shape-only export, attributes come from the current document alone, not from
				// every view.
				document.document.applyAttributes(document.document.getLayer(), attributes);
				if(viewer.isEnabled6()){
					accumulatedXml += stateSource.toXmlWithName(attributes, document.document.peekPendingResult().getName(), true);
					attributes.clear();
				}
			}
		}
		
		return true;
	}
	
	public void setViewer(EformXmlSettings viewer, PageManager document){
		this.viewer = viewer;
		this.document = document;
	}

	/**
	 * writeFile opens the target through the stateSource export streams and writes UTF-8. Any
	 * Throwable is reported with the fixed code pair and yields false. The finally block always
	 * closes the stream and ignores errors on close.
	 */
	boolean writeFile(String fileName, String result){
		OutputStreamWriter out = null;
		
		try{
			out = new OutputStreamWriter(new VirtualFileOutputStream(fileName, stateSource.getExportStreams()), "UTF-8");
			result = OZ.replaceText(result, "\n", "\r\n");
			
			out.write(result);
			out.flush();
		}
		catch(Throwable e){
			ErrorReporter.reportCode(1020090000, 1020090003);
			return false;
		}
		finally{
			if(out != null){
				try{out.close();} catch(IOException e){}
				out = null;
			}
		}
		
		return true;
	}

	/**
	 * With isMulti true, it serializes everything collected so far. With false, it uses the
	 * current page; under isEnabled6 it switches to the page found under the canvas pointer. An
	 * empty string is returned when there is no document or page.
	 */
	private String buildXml(boolean isMulti){
		if(isMulti){
			return stateSource.toXml(attributes);
		}
		else{
			DocumentView doc = stateSource.getCurrentPage();
			if(doc == null) return "";
			
			if(viewer.isEnabled6()){
				ReportPage vo = doc.getCanvas()
						.findPage(
							doc.getCanvas().getPointerX(), 
							doc.getCanvas().getPointerY(), null);
				if(vo == null) return "";
				
				doc = vo.document.getDocumentView();
			}
			
			doc.applyAttributes(doc.getLayer(), attributes);
			if(viewer.isEnabled6()){
				// This overwrites rather than appends. It is only reached from the single-page
				// path, where dispose never writes accumulatedXml.
				accumulatedXml = "";
				accumulatedXml += stateSource.toXmlWithName(attributes, doc.peekPendingResult().getName(), true);
				accumulatedXml += "";
				
				return accumulatedXml;
			}
			else{
				return stateSource.toXml(attributes);
			}
		}
	}
}
