/*
 * Builds a zip package from an ElementGroup by rendering each part into an in-memory
 * CachedMemoryStream and then copying that buffer into its own zip entry. export sets the order:
 * fixed parts (mimetype, settings, version, content manifest, header), then one
 * Contents/sectionN.xml per non-null ItemSet, then image bytes, then three META-INF entries. The
 * zip field is the shared state; it is assigned only inside export, so the methods that write
 * entries work only while export is running. The methods that take a stream append markup to one
 * content stream, which export turns into a section entry and then resets for each set.
 */
package oz.export.hwpml;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.core.ObjectList;
import common.io.vfs.VirtualFileOutputStream;
import oz.export.cache.entries.BaseElement;
import oz.export.cache.entries.Image;
import oz.export.cache.entries.ElementFactory;
import oz.export.cache.entries.ElementGroup;
import oz.export.cache.entries.TableCell;
import oz.export.cache.entries.ItemSet;
import oz.export.cache.entries.LineStyle;
import oz.export.cache.entries.ListBlock;
import oz.export.cache.entries.PaintStyle;
import oz.export.cache.entries.Shape;
import oz.export.cache.entries.TextBox;
import oz.export.cache.entries.TextStyle;
import oz.export.hwpx.ContainerWriter;
import oz.export.hwpx.EllipseWriter;
import oz.export.hwpx.HeaderWriter;
import oz.export.hwpx.LineWriter;
import oz.export.hwpx.ShapeLineWriter;
import oz.export.hwpx.ManifestWriter;
import oz.export.hwpx.ContentHpfWriter;
import oz.export.hwpx.MimeTypeWriter;
import oz.export.hwpx.PictureWriter;
import oz.export.hwpx.RdfWriter;
import oz.export.hwpx.RectWriter;
import oz.export.hwpx.RowWriter;
import oz.export.hwpx.SectionWriter;
import oz.export.hwpx.SettingsWriter;
import oz.export.hwpx.ShapeXmlWriter;
import oz.export.hwpx.TableWriter;
import oz.export.hwpx.TableCellWriter;
import oz.export.hwpx.VersionWriter;
import oz.export.stream.CachedMemoryStream;

public class OdfExporter {
	/**
	 * Assigned at the start of export and set back to null in its finally block; outside export it
	 * is null, so calling an entry-writing method directly throws NullPointerException.
	 */
	private ZipOutputStream zip;
	
	public OdfExporter()
	{
	}
	
	public void writeMimetype() throws IOException
	{
		// Each part is rendered completely into memory first, then copied into its entry in one
		// write of getSize bytes taken from the buffer.
		CachedMemoryStream stream=new CachedMemoryStream();
		MimeTypeWriter writer=new MimeTypeWriter(stream);		
		writer.emit();
		
		zip.putNextEntry(new ZipEntry("mimetype"));
		zip.write(stream.getBuffer(),0,stream.getSize());
		zip.closeEntry();			
	}
	
	public void writeSettings() throws IOException
	{
		CachedMemoryStream stream=new CachedMemoryStream();
		
		SettingsWriter writer=new SettingsWriter(stream);
		writer.write();
		
		zip.putNextEntry(new ZipEntry("settings.xml"));
		zip.write(stream.getBuffer(),0,stream.getSize());
		zip.closeEntry();
	}
	
	public void writeVersion() throws IOException
	{
		CachedMemoryStream stream=new CachedMemoryStream();
		
		VersionWriter writer=new VersionWriter(stream);
		writer.finish();
		
		zip.putNextEntry(new ZipEntry("version.xml"));
		zip.write(stream.getBuffer(),0,stream.getSize());
		zip.closeEntry();
	}
	
	public void writeContentManifest(ElementGroup group) throws IOException
	{
		CachedMemoryStream stream=new CachedMemoryStream();
		
		ContentHpfWriter writer=new ContentHpfWriter(stream);
		writer.emitManifest(group);
		
		zip.putNextEntry(new ZipEntry("Contents/content.hpf"));
		zip.write(stream.getBuffer(),0,stream.getSize());
		zip.closeEntry();
	}
	
	public void writeHeader(ElementGroup group) throws IOException
	{
		CachedMemoryStream stream=new CachedMemoryStream();
		
		HeaderWriter writer=new HeaderWriter(stream);
		writer.writeHeader(group);
		
		zip.putNextEntry(new ZipEntry("Contents/header.xml"));
		zip.write(stream.getBuffer(),0,stream.getSize());
		zip.closeEntry();
	}
	
	/**
	 * Only appends the section opening for the set to the shared stream; nothing reaches the zip
	 * until writeSection.
	 */
	public void writeSectionStart(CachedMemoryStream stream,ItemSet set)
	{
		SectionWriter writer=new SectionWriter(stream);
		writer.writeHeader(set);
	}
	
	/**
	 * export passes single as true for hidden roots, for the grouped path, and for the factory at
	 * index 0 of a set.
	 */
	public void writeRowStart(CachedMemoryStream stream,ItemSet set,BaseElement element,boolean single)
	{
		// A new writer is built on every call, so the only link between a row start, its cells and
		// its end is the shared stream and the arguments.
		RowWriter writer=new RowWriter(stream);		
		writer.startRow(set,element,single);
	}
	
	public void writeRowEnd(CachedMemoryStream stream,ItemSet set)
	{
		RowWriter writer=new RowWriter(stream);
		writer.endRow(set);
	}
	
	public void writeTextCellStart(CachedMemoryStream stream,TextBox textbox,boolean overlay)
	{
		RowWriter writer=new RowWriter(stream);
		writer.startTextCell(textbox,overlay);
	}
	
	public void writeCellStart(CachedMemoryStream stream)
	{
		RowWriter writer=new RowWriter(stream);
		writer.startCell();
	}
	
	public void writeCellEnd(CachedMemoryStream stream)
	{
		RowWriter writer=new RowWriter(stream);
		writer.endCell();
	}
	
	public void writeTextCellEnd(CachedMemoryStream stream,TextBox textbox)
	{
		ShapeXmlWriter writer=new ShapeXmlWriter(stream);
		writer.writeParagraphBreak(textbox);
	}
	
	/**
	 * n is the element index export computes as k+offset or i+offset; previous is the id of the
	 * preceding frame, or -1 for the first frame and in grouped mode.
	 */
	public void writeSpanStart(CachedMemoryStream stream,TextBox textbox,int n,int previous)
	{
		ShapeXmlWriter writer=new ShapeXmlWriter(stream);
		writer.writeShape(textbox,n,previous);
	}
	
	public void writeFieldCell(CachedMemoryStream stream,Shape shape,int n)
	{		
		ShapeLineWriter writer=new ShapeLineWriter(stream);
		writer.emitLine(shape,n);
	}
	
	public void writeImageCell(CachedMemoryStream stream,LineStyle line,int n)
	{
		LineWriter writer=new LineWriter(stream);
		writer.writeLine(line,n);
	}
	
	public void writeTableCell(CachedMemoryStream stream,PaintStyle paint,int n)
	{
		EllipseWriter writer=new EllipseWriter(stream);	
		writer.writeEllipse(paint,n);
	}
	
	public void writeLinkCell(CachedMemoryStream stream,TextStyle textStyle,int n)
	{
		RectWriter writer=new RectWriter(stream);
		writer.emitRect(textStyle,n);
	}
	
	public void writePictureCell(CachedMemoryStream stream,Image image,int n)
	{
		PictureWriter writer=new PictureWriter(stream);
		writer.writePicture(image,n);
	}
	
	public void writeListBlockStart(CachedMemoryStream stream,ListBlock listBlock,int n)
	{
		TableWriter writer=new TableWriter(stream); 
		writer.writeTable(listBlock,n);
	}
	
	public void writeListBlockEnd(CachedMemoryStream stream,ListBlock listBlock,int n)
	{
		TableWriter writer=new TableWriter(stream);
		writer.endTable(listBlock,n);
	}
	
	public void writeListItem(CachedMemoryStream stream,TableCell frame,int n)
	{
		TableCellWriter writer=new TableCellWriter(stream);
		writer.writeCell(frame,n);
	}
	
	public void writeListItemStart(CachedMemoryStream stream,TableCell frame)
	{
		TableCellWriter writer=new TableCellWriter(stream);
		writer.openRow(frame);
	}
	
	public void writeListEnd(CachedMemoryStream stream)
	{
		TableCellWriter writer=new TableCellWriter(stream);
		writer.closeRow();
	}
	
	/**
	 * Finishes the section markup in the given stream and stores its whole buffer; the caller must
	 * reset the stream afterwards or the next section would repeat this content.
	 */
	public void writeSection(CachedMemoryStream stream,int n) throws IOException
	{
		SectionWriter writer=new SectionWriter(stream);
		writer.finish();
		
		// For example n=0 gives Contents/section0.xml and n=2 gives Contents/section2.xml.
		String path=String.format("Contents/section%d.xml",n);
		zip.putNextEntry(new ZipEntry(path));
		zip.write(stream.getBuffer(),0,stream.getSize());
		zip.closeEntry();
	}
	
	/**
	 * export passes the stylesheet list size here, which includes any null sets that produced no
	 * section.
	 */
	public void writeContainerRdf(int n) throws IOException
	{
		CachedMemoryStream stream=new CachedMemoryStream();
		
		RdfWriter writer=new RdfWriter(stream);
		writer.write(n);
		
		zip.putNextEntry(new ZipEntry("META-INF/container.rdf"));
		zip.write(stream.getBuffer(),0,stream.getSize());
		zip.closeEntry();
	}
	
	public void writeContainerXml() throws IOException
	{
		CachedMemoryStream stream=new CachedMemoryStream();
		
		ContainerWriter writer=new ContainerWriter(stream);
		writer.write();
		
		zip.putNextEntry(new ZipEntry("META-INF/container.xml"));
		zip.write(stream.getBuffer(),0,stream.getSize());
		zip.closeEntry();
	}
	
	public void writeManifest() throws IOException
	{
		CachedMemoryStream stream=new CachedMemoryStream();
		
		ManifestWriter writer=new ManifestWriter(stream);
		writer.write();
		
		zip.putNextEntry(new ZipEntry("META-INF/manifest.xml"));
		zip.write(stream.getBuffer(),0,stream.getSize());
		zip.closeEntry();		
	}
	
	/**
	 * Walks every set, factory and image and stores each image's raw bytes under the path the
	 * image reports, including images the section writer skipped.
	 */
	public void writeBinaryObjects(ElementGroup group) throws IOException
	{
		ObjectList sets=group.getStylesheets();
		
		for(int i=0;i<sets.size();i++){
			ItemSet set=(ItemSet)sets.get(i);
			ObjectList styles=set.getEntries();
			
			for(int j=0;j<styles.size();j++){
				ElementFactory factory=(ElementFactory)styles.get(j);
				ObjectList images=factory.getImages();
				
				for(int k=0;k<images.size();k++){
					Image image=(Image)images.get(k);
					
					CachedMemoryStream stream=new CachedMemoryStream();
					stream.write(image.getData(),0,image.getData().length);
					
					String path=image.getPath();
					// Two images reporting the same path make putNextEntry throw a ZipException,
					// which export wraps and passes on.
					zip.putNextEntry(new ZipEntry(path));
					zip.write(stream.getBuffer(),0,stream.getSize());
					zip.closeEntry();
				}
			}
		}
	}
	
	/**
	 * Order matters: package parts first, then sections, then binaries and META-INF. Any failure
	 * is passed to the caller as an unchecked exception. The finally block always closes the zip,
	 * which also closes the given stream.
	 */
	public void export(String path,VirtualFileOutputStream stream,ElementGroup root)
	{	
		try{
			BufferedOutputStream tempStream=new BufferedOutputStream(stream);
			zip=new ZipOutputStream(tempStream);
			
			writeMimetype();
			writeSettings();
			writeVersion();
			writeContentManifest(root);
			writeHeader(root);
			
			// One buffer is reused for every set; it is reset after each section entry so no
			// content carries into the next section.
			final CachedMemoryStream contentStream=new CachedMemoryStream();
			final ObjectList sets=root.getStylesheets();
						
			for(int l=0;l<sets.size();l++){
				ItemSet set=(ItemSet)sets.get(l);				
				// A null set writes no section, but l still advances, so sets [A, null, B] give
				// section0.xml and section2.xml.
				if(set==null) continue;
								
				// offset is added to the frame or element index to form n; it restarts at zero for
				// each set and carries across the set's factories.
				int offset=0;
				writeSectionStart(contentStream,set);
				
				ObjectList recs=set.getEntries();
				
				for(int m=0;m<recs.size();m++){
					ElementFactory factory=(ElementFactory)recs.get(m);
					if(factory==null) continue;
					
					// Locked roots dispatch on each frame's id in stored order; other roots write
					// elements in a fixed kind order.
					if(root.isLocked()){
						// writes the elements in frame order
						ObjectList lines=factory.getFrames();
						// Id of the previous frame, handed to writeSpanStart; -1 until the first
						// frame has been handled.
						int ptype=-1;
										
						int k,sx=m;
						// True after an id-0 frame, so the next frame with another id opens a new
						// text cell first.
						boolean next=false;
	
						for(k=0;k<lines.size();k++){
							BaseElement line=(BaseElement)lines.get(k);
							
							// The row opens on the first frame only; an empty frame list opens
							// nothing, and the size check after the loop then closes nothing.
							if(k==0){
								if(root.isHidden()) writeRowStart(contentStream,set,line,true);
								else writeRowStart(contentStream,set,line,sx==0);
							}
							
							// Every frame is made visible and given the set's value at index 1 as
							// its opacity before it is written.
							line.setVisible(true);
							line.setOpacity(set.getValue(1));
							int style=line.getId();
						
							// Id 0 closes the current row unless the previous frame was also id 0,
							// and for k>0 opens a cell unless the frame's flag is set; reading the
							// flag requires the frame to be a TypedElement.
							if(style==0){
								if(!next) writeRowEnd(contentStream,set);
								if(k>0 && !((TypedElement)line).isFlag()) writeCellStart(contentStream);
								
								next=true;
							}
							else{
								// The first frame, or the first one after an id-0 run, opens a
								// text cell; the TextBox is passed only for id 2, and overlay is
								// true only at k==0.
								if(next || k==0){
									writeTextCellStart(contentStream,(style==2)?(TextBox)line:null,k==0);
									next=false;
								}
		
								// Id 1 only closes the cell and does not advance offset.
								if(style==1) writeCellEnd(contentStream);
								else if(style==2){
									// For two text frames at k=0 and k=1, n is 0 and then 2, since
									// offset rose to 1 after the first.
									writeSpanStart(contentStream,(TextBox)line,k+offset,ptype);
									// A text box whose direction flag is set is followed by a
									// paragraph break.
									if(((TextBox)line).isDirection()) writeTextCellEnd(contentStream,(TextBox)line);
									offset++;
								}
								else if(style==5){
									writeFieldCell(contentStream,(Shape)line,k+offset);
									offset++;
								}
								else if(style==6){
									writeImageCell(contentStream,(LineStyle)line,k+offset);
									offset++;
								}
								else if(style==3){
									writeTableCell(contentStream,(PaintStyle)line,k+offset);
									offset++;
								}
								else if(style==4){
									writeLinkCell(contentStream,(TextStyle)line,k+offset);
									offset++;
								}
								else if(style==7){
									writePictureCell(contentStream,(Image)line,k+offset);
									offset++;
								}			
								else if(style==9){
									// A break item closes the row in progress (unless it is the
									// first item) and opens a new one; every item is then written
									// as a cell. Breaks on items 0 and 2 of three give open, cell,
									// cell, close, open, cell, then the final close.
									ListBlock table=(ListBlock)line;
									writeListBlockStart(contentStream,table,k+offset);
									ObjectList list=table.getFrames();	
									
									for(int i=0;i<list.size();i++){
										TableCell item=(TableCell)list.get(i);
		
										if(item.isBreak() && i>0) writeListEnd(contentStream); 
										if(item.isBreak()) writeListItemStart(contentStream,item); 
										
										writeListItem(contentStream,item,k+offset);
									}
									
									writeListEnd(contentStream);
									writeListBlockEnd(contentStream,table,k+offset);
									offset++;
								}
							}
							
							// Updated after dispatch so the next frame sees this one's id, for id
							// 0 and unmatched ids as well.
							ptype=line.getId();
						}
					
						// Closes the row opened at k==0, keeping opens and closes paired.
						if(lines.size()>0) writeRowEnd(contentStream,set);
					}					
					else{
						// writes the elements grouped by kind
						boolean empty=factory.getTextBoxes().size()==0 && factory.getShapes().size()==0 && factory.getCaptions().size()==0 && factory.getSections().size()==0 && factory.getTextStyles().size()==0 && factory.getTables().size()==0 && factory.getImages().size()==0; 
						// A factory with none of the seven element kinds writes no row at all.
						if(empty) continue;
					
						// Grouped mode passes no element and always asks for a single row.
						writeRowStart(contentStream,set,null,true);
						
						ObjectList elements=factory.getTextBoxes();
						for(int i=0;i<elements.size();i++) writeSpanStart(contentStream,(TextBox)elements.get(i),i+offset,-1);
						// Indices keep rising across kinds: two text boxes take 0 and 1, then
						// three shapes take 2, 3 and 4.
						offset+=elements.size();
						
						elements=factory.getShapes();
						for(int i=0;i<elements.size();i++) writeFieldCell(contentStream,(Shape)elements.get(i),i+offset);
						offset+=elements.size();
						
						elements=factory.getCaptions();					
						for(int i=0;i<elements.size();i++) writeImageCell(contentStream,(LineStyle)elements.get(i),i+offset);
						offset+=elements.size();
						
						elements=factory.getSections();					
						for(int i=0;i<elements.size();i++) writeTableCell(contentStream,(PaintStyle)elements.get(i),i+offset);
						offset+=elements.size();
						
						elements=factory.getTextStyles();					
						for(int i=0;i<elements.size();i++) writeLinkCell(contentStream,(TextStyle)elements.get(i),i+offset);
						offset+=elements.size();
												
						elements=factory.getTables();
						for(int i=0;i<elements.size();i++){
							ListBlock table=(ListBlock)elements.get(i);
							writeListBlockStart(contentStream,table,i+offset);
							ObjectList list=table.getFrames();	
							
							for(int j=0;j<list.size();j++){
								TableCell item=(TableCell)list.get(j);

								if(item.isBreak() && j>0) writeListEnd(contentStream); 
								if(item.isBreak()) writeListItemStart(contentStream,item); 
								
								writeListItem(contentStream,item,i+offset);
							}
							
							writeListEnd(contentStream);
							writeListBlockEnd(contentStream,table,i+offset);
						}
						// Raised only after the loop because every table in the loop used
						// i+offset.
						offset+=elements.size();
						
						elements=factory.getImages();
						for(int i=0;i<elements.size();i++){
							Image image=(Image)elements.get(i);
							// Images whose getBold is true get no picture cell here and do not
							// shift later indices, since offset is not raised for images.
							if(image.getBold()) continue;
							writePictureCell(contentStream,image,i+offset);
						}
						
						writeRowEnd(contentStream,set);
					}
				}
				
				// Stores the finished section, then the stream is cleared for the next set.
				writeSection(contentStream,l);
				contentStream.reset();
			}		
			
			writeBinaryObjects(root);
			
			writeContainerRdf(root.getStylesheets().size());
			writeContainerXml();
			writeManifest();
			
			// An error while finishing is passed on; close in the finally block still runs.
			zip.finish();
		}
		catch(Exception e){
			// Checked I/O errors and runtime errors alike are wrapped, so the caller sees a
			// RuntimeException whose cause is the original error.
			throw new RuntimeException(e);
		}
		finally{
			// Errors from close are ignored, so an exception already thrown is the one the caller
			// sees; zip goes back to null for the next export.
			try{
				if(zip!=null){
					zip.close();
					zip=null;
				}
			}
			catch(Exception e){}			
		}
	}

}
