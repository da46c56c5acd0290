/*
 * Builds a PowerPoint .pptx package from a ShapeContainer by writing each XML part and each image
 * into a ZIP stream. Most part methods follow one pattern: a writer class renders the part into a
 * CachedMemoryStream, and then the buffered bytes are copied into one named ZIP entry. export
 * drives the sequence. It writes the package and presentation-level parts first, then media, slide
 * relationships, one slide per shape list, and the slide master last. The zip field is the state
 * all part methods share; it exists only while export runs, so the part methods work only from
 * within export, and one instance can run only one export at a time.
 */
package oz.export.ppt.slide;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import common.io.vfs.VirtualFileOutputStream;
import app.core.OZ;
import app.core.ObjectList;
import oz.export.ExportUtil;
import oz.export.ppt.slide.model.DataPoint;
import oz.export.ppt.slide.model.DataSeries;
import oz.export.ppt.slide.model.LineShape;
import oz.export.ppt.slide.model.Outline;
import oz.export.ppt.slide.model.PictureShape;
import oz.export.ppt.slide.model.Shadow;
import oz.export.ppt.slide.model.Shape;
import oz.export.ppt.slide.model.ShapeContainer;
import oz.export.ppt.slide.model.ShapeList;
import oz.export.ppt.slide.model.StrokeStyle;
import oz.export.ppt.slide.model.TextShape;
import oz.export.ppt.textbox.AppPropsWriter;
import oz.export.ppt.textbox.EllipseWriter;
import oz.export.ppt.textbox.ContentTypesWriter;
import oz.export.ppt.textbox.CorePropsWriter;
import oz.export.ppt.textbox.CustomPropsWriter;
import oz.export.ppt.textbox.GroupWriter;
import oz.export.ppt.textbox.PictureWriter;
import oz.export.ppt.textbox.ShadowWriter;
import oz.export.ppt.textbox.ConnectorWriter;
import oz.export.ppt.textbox.PresPropsWriter;
import oz.export.ppt.textbox.PresentationRelsWriter;
import oz.export.ppt.textbox.PresentationWriter;
import oz.export.ppt.textbox.RelsWriter;
import oz.export.ppt.textbox.ShapeWriter;
import oz.export.ppt.textbox.SlideFrameWriter;
import oz.export.ppt.textbox.SlideLayoutRelsWriter;
import oz.export.ppt.textbox.SlideLayoutWriter;
import oz.export.ppt.textbox.SlideMasterRelsWriter;
import oz.export.ppt.textbox.SlideMasterWriter;
import oz.export.ppt.textbox.SlideRelsWriter;
import oz.export.ppt.textbox.TableStylesWriter;
import oz.export.ppt.textbox.TableWriter;
import oz.export.ppt.textbox.TextBoxWriter;
import oz.export.ppt.textbox.ThemeWriter;
import oz.export.ppt.textbox.ViewPropsWriter;
import oz.export.stream.CachedMemoryStream;
import oz.viewer.util.NumberUtil;

public class PptxExporter {
	/**
	 * Created by export and set back to null in its finally block; every method that stores a part
	 * adds its entry here.
	 */
	private ZipOutputStream zip;
	public void writeContentTypes(int slideCount) throws IOException {
		CachedMemoryStream mem=new CachedMemoryStream();
		// Rendering into memory first means the ZIP entry is opened only after the whole part has
		// been built.
		new ContentTypesWriter(mem).write(slideCount);

		zip.putNextEntry(new ZipEntry("[Content_Types].xml"));
		zip.write(mem.getBuffer(), 0, mem.getSize());
		zip.closeEntry();
	}
	public void writeRels() throws IOException {
		CachedMemoryStream mem=new CachedMemoryStream();
		new RelsWriter(mem).write();

		zip.putNextEntry(new ZipEntry("_rels/.rels"));
		zip.write(mem.getBuffer(), 0, mem.getSize());
		zip.closeEntry();
	}
	public void writeAppProps(int slideCount) throws IOException {
		CachedMemoryStream mem=new CachedMemoryStream();
		new AppPropsWriter(mem).write(slideCount);

		zip.putNextEntry(new ZipEntry("docProps/app.xml"));
		zip.write(mem.getBuffer(), 0, mem.getSize());
		zip.closeEntry();
	}
	public void writeCoreProps() throws IOException {
		CachedMemoryStream mem=new CachedMemoryStream();
		new CorePropsWriter(mem).write();

		zip.putNextEntry(new ZipEntry("docProps/core.xml"));
		zip.write(mem.getBuffer(), 0, mem.getSize());
		zip.closeEntry();
	}
	public void writeCustomProps() throws IOException {
		CachedMemoryStream mem=new CachedMemoryStream();
		new CustomPropsWriter(mem).write();

		zip.putNextEntry(new ZipEntry("docProps/custom.xml"));
		zip.write(mem.getBuffer(), 0, mem.getSize());
		zip.closeEntry();
	}
	public void writePresentation(ShapeList list, int slideCount) throws IOException {
		CachedMemoryStream mem=new CachedMemoryStream();

		new PresentationWriter(mem).write(list, slideCount);

		zip.putNextEntry(new ZipEntry("ppt/presentation.xml"));
		zip.write(mem.getBuffer(), 0, mem.getSize());
		zip.closeEntry();
	}
	public void writePresProps() throws IOException {
		CachedMemoryStream mem=new CachedMemoryStream();
		new PresPropsWriter(mem).write();

		zip.putNextEntry(new ZipEntry("ppt/presProps.xml"));
		zip.write(mem.getBuffer(), 0, mem.getSize());
		zip.closeEntry();
	}
	public void writeTableStyles() throws IOException {
		CachedMemoryStream mem=new CachedMemoryStream();
		new TableStylesWriter(mem).write();

		zip.putNextEntry(new ZipEntry("ppt/tableStyles.xml"));
		zip.write(mem.getBuffer(), 0, mem.getSize());
		zip.closeEntry();
	}
	public void writeViewProps() throws IOException {
		CachedMemoryStream mem=new CachedMemoryStream();
		new ViewPropsWriter(mem).write();

		zip.putNextEntry(new ZipEntry("ppt/viewProps.xml"));
		zip.write(mem.getBuffer(), 0, mem.getSize());
		zip.closeEntry();
	}

	public void writePresentationRels(int slides) throws IOException {
		CachedMemoryStream mem=new CachedMemoryStream();
		new PresentationRelsWriter(mem).write(slides);

		zip.putNextEntry(new ZipEntry("ppt/_rels/presentation.xml.rels"));
		zip.write(mem.getBuffer(), 0, mem.getSize());
		zip.closeEntry();
	}
	public void writeSlideLayoutRels() throws IOException {
		// Produces one relationships entry per layout, numbered exactly as in writeSlideLayouts so
		// that each pair matches.
		CachedMemoryStream mem=new CachedMemoryStream();

		SlideLayoutRelsWriter w=new SlideLayoutRelsWriter(mem);
		// The loop stops before 12, so layouts 1 to 11 are written, from slideLayout1.xml through
		// slideLayout11.xml.
		for(int i=1;i<12;i++){
			mem.reset();
			w.write(i);
			String path="ppt/slideLayouts/_rels/slideLayout"+NumberUtil.intToString(i)+".xml.rels";
			zip.putNextEntry(new ZipEntry(path));
			zip.write(mem.getBuffer(), 0, mem.getSize());
			zip.closeEntry();
		}
	}
	public void writeSlideLayouts() throws IOException {
		CachedMemoryStream mem=new CachedMemoryStream();
		SlideLayoutWriter w=new SlideLayoutWriter(mem);
		for(int i=1;i<12;i++){
			// The buffer is reused across passes, so it is reset before each layout to keep the
			// previous layout's bytes out of this entry.
			mem.reset();
			w.write(i);
			String path="ppt/slideLayouts/slideLayout"+NumberUtil.intToString(i)+".xml";
			zip.putNextEntry(new ZipEntry(path));
			zip.write(mem.getBuffer(), 0, mem.getSize());
			zip.closeEntry();
		}
	}

	public void writeTheme() throws IOException {
		CachedMemoryStream mem=new CachedMemoryStream();
		new ThemeWriter(mem).write();

		zip.putNextEntry(new ZipEntry("ppt/theme/theme1.xml"));
		zip.write(mem.getBuffer(), 0, mem.getSize());
		zip.closeEntry();
	}

	/**
	 * Visits the lists in slide order and each list's pictures in order. It stores each picture's
	 * bytes as an entry and assigns the picture's relationship name and image url from ExportUtil.
	 * The slide relationships and the slide loop later receive these same PictureShape objects
	 * after the values are set.
	 */
	public void writeMedia(ObjectList shapeLists) throws IOException {
		for(int i=0;i<shapeLists.size();i++){
			ObjectList list=((ShapeList)shapeLists.get(i)).getPictures();
			for(int j=0;j<list.size();j++){
				PictureShape pic=(PictureShape)list.get(j);
				CachedMemoryStream mem=new CachedMemoryStream();
				mem.write(pic.getImageBytes(), 0, pic.getImageBytes().length);
				pic.setImageName(ExportUtil.nextRelId());
				String url=ExportUtil.nextImagePath();
				pic.setImageUrl(url);
				// The picture keeps the url as assigned, while the entry path has "../" replaced
				// by "ppt/". For example, a url of ../media/x.png is stored at ppt/media/x.png.
				url=OZ.replaceText(url, "../", "ppt/");
				zip.putNextEntry(new ZipEntry(url));
				zip.write(mem.getBuffer(), 0, mem.getSize());
				zip.closeEntry();
			}
		}
	}
	public void writeSlideRels(ObjectList shapeLists) throws IOException {
		CachedMemoryStream mem=new CachedMemoryStream();

		SlideRelsWriter w=new SlideRelsWriter(mem);
		for(int i=0;i<shapeLists.size();i++){
			ShapeList shapes=(ShapeList)shapeLists.get(i);
			mem.reset();
			w.write(shapes);
			// Slides are numbered from 1, so the list at index 0 gets slide1.xml.rels, matching
			// slide1.xml from writeSlide with the same i+1 rule.
			String path="ppt/slides/_rels/slide"+NumberUtil.intToString(i+1)+".xml.rels";
			zip.putNextEntry(new ZipEntry(path));
			zip.write(mem.getBuffer(), 0, mem.getSize());
			zip.closeEntry();
		}
	}
	/**
	 * Opens the slide frame in mem; the shape writers append after it, and writeSlide writes the
	 * matching end.
	 */
	public void writeSlideStart(CachedMemoryStream mem) {
		SlideFrameWriter w=new SlideFrameWriter(mem);
		w.write();
	}
	public void writeShape(CachedMemoryStream mem, TextShape shape) {
		TextBoxWriter w=new TextBoxWriter(mem);
		w.writeShape(shape);
	}
	public void writePicture(CachedMemoryStream mem, PictureShape shape) {
		PictureWriter w=new PictureWriter(mem);
		w.writePicture(shape);
	}
	public void writeConnector(CachedMemoryStream mem, Outline shape) {
		EllipseWriter w=new EllipseWriter(mem);
		w.write(shape);
	}
	public void writePicture(CachedMemoryStream mem, Shadow shape) {
		ShadowWriter w=new ShadowWriter(mem);
		w.write(shape);
	}
	public void writePlaceholder(CachedMemoryStream mem, LineShape shape) {
		ConnectorWriter w=new ConnectorWriter(mem);
		w.write(shape);
	}
	public void writeShape(CachedMemoryStream mem, StrokeStyle shape) {
		ShapeWriter w=new ShapeWriter(mem);
		w.writeShape(shape);
	}
	/**
	 * Opens a group for the series; export closes it with writeGroupEnd after all of the series'
	 * points.
	 */
	public void writeGroup(CachedMemoryStream mem, DataSeries shape) {
		GroupWriter w=new GroupWriter(mem);
		w.write(shape);
	}
	/**
	 * Starts a table row for the point; export calls it only for points whose series index is 0.
	 */
	public void writeGroupChild(CachedMemoryStream mem, DataPoint child) {
		TableWriter w=new TableWriter(mem);
		w.startRow(child);
	}
	/**
	 * Writes the point as one cell of the current row; export calls this for every point.
	 */
	public void writeGroupChildEnd(CachedMemoryStream mem, DataPoint child) {
		TableWriter w=new TableWriter(mem);
		w.writeCell(child);
	}
	/**
	 * Ends the current table row; export uses it before each new row and once after the last
	 * point.
	 */
	public void writeShapeSeparator(CachedMemoryStream mem) {
		TableWriter w=new TableWriter(mem);
		w.endRow();
	}
	public void writeGroupEnd(CachedMemoryStream mem) {
		GroupWriter w=new GroupWriter(mem);
		w.write();
	}
	/**
	 * Closes the frame opened by writeSlideStart and stores the whole of mem as the slide entry.
	 * The caller must reset mem before building the next slide.
	 */
	public void writeSlide(CachedMemoryStream mem,int index) throws IOException {
		SlideFrameWriter w=new SlideFrameWriter(mem);
		w.writeEnd();

		String path="ppt/slides/slide"+NumberUtil.intToString(index+1)+".xml";
		zip.putNextEntry(new ZipEntry(path));
		zip.write(mem.getBuffer(), 0, mem.getSize());
		zip.closeEntry();
	}
	public void writeSlideMaster() throws IOException {
		CachedMemoryStream mem=new CachedMemoryStream();
		new SlideMasterWriter(mem).write();

		zip.putNextEntry(new ZipEntry("ppt/slideMasters/slideMaster1.xml"));
		zip.write(mem.getBuffer(), 0, mem.getSize());
		zip.closeEntry();
	}
	public void writeSlideMasterRels() throws IOException {
		CachedMemoryStream mem=new CachedMemoryStream();
		new SlideMasterRelsWriter(mem).write();

		zip.putNextEntry(new ZipEntry("ppt/slideMasters/_rels/slideMaster1.xml.rels"));
		zip.write(mem.getBuffer(), 0, mem.getSize());
		zip.closeEntry();
	}
	/**
	 * A failure while writing the parts is passed to the caller as an IOException, so a failed
	 * export is not taken for a written file; one of the close in finally is not. The argument n is
	 * not read.
	 */
	public void export(String n,ShapeContainer container,VirtualFileOutputStream out) throws IOException {
		try{
			// Closing zip in finally also flushes and closes this buffer and out beneath it.
			BufferedOutputStream buffer=new BufferedOutputStream(out);

			// create new pptx file
			{
				zip=new ZipOutputStream(buffer);
			}
			// Collects one slide's XML at a time; it is reset after each slide is stored.
			CachedMemoryStream c=new CachedMemoryStream();

			ObjectList shapeLists=container.getShapeLists();
			int S=shapeLists.size();
			// With no shape lists, no part is written to the archive.
			if(S>0){
				// Only the first shape list is passed to the presentation part, together with the
				// slide count.
				ShapeList list=(ShapeList)shapeLists.get(0);

				writeContentTypes(S);
				writeRels();
				writeAppProps(S);
				writeCoreProps();
				writeCustomProps();
				writePresentation(list, S);
				writePresProps();
				writeTableStyles();
				writeViewProps();
				writePresentationRels(S);
				writeSlideLayouts();
				writeSlideLayoutRels();
				writeTheme();

				// Media comes before slide rels and slides because it assigns the picture names
				// and urls that those steps receive.
				writeMedia(shapeLists);
				writeSlideRels(shapeLists);

				// create Powerpoint Slide
				for(int i=0;i<shapeLists.size();i++){
					ShapeList shapeList=(ShapeList)shapeLists.get(i);
					// A null list is skipped, so no slide entry is written for that index.
					if(shapeList!=null){
						ObjectList shapes=shapeList.getShapes();
						if(shapes.size()>=0){
							writeSlideStart(c);
						}
						for(int j=0;j<shapes.size();j++){
							Shape shape=(Shape)shapes.get(j);
							// dispatch on the shape kind code
							if(shape.getKind()==0){
								writeShape(c, (TextShape)shape);
							}
							else if(shape.getKind()==5){
								writePicture(c, (PictureShape)shape);
							}
							else if(shape.getKind()==4){
								writePlaceholder(c, (LineShape)shape);
							}
							else if(shape.getKind()==3){
								writePicture(c, (Shadow)shape);
							}
							else if(shape.getKind()==1){
								writeConnector(c, (Outline)shape);
							}
							else if(shape.getKind()==2){
								writeShape(c, (StrokeStyle)shape);
							}
							else if(shape.getKind()==7){
								DataSeries series=(DataSeries)shape;

								writeGroup(c, series);

								ObjectList child=series.getPoints();
								// A point with series index 0 starts a new row, first closing the
								// previous row unless it is the first point; every point then adds
								// one cell. For example, series indexes 0,1,0,1 give startRow,
								// cell, cell, endRow, startRow, cell, cell, endRow, and the last
								// endRow comes from the check after the loop.
								for(int k=0;k<child.size();k++){
									DataPoint x=(DataPoint)child.get(k);
									int ser=x.getSeriesIndex();

									if(ser==0&&k>0){
										writeShapeSeparator(c);
									}

									if(ser==0){
										writeGroupChild(c, x);
									}
									writeGroupChildEnd(c, x);
								}
								// Closes the row left open by the last point; with no points, no
								// row was opened.
								if(child.size()>0){
									writeShapeSeparator(c);
								}
								writeGroupEnd(c);
							}
						}
						if(shapes.size()>=0){
							// Using the list index i keeps slide numbers in line with the rels
							// from writeSlideRels. The reset keeps this slide's XML out of the
							// next slide.
							writeSlide(c, i);
							c.reset();
						}
					}
				}

				// These writers take no arguments, so the master and its relationships are the
				// same for every export, whatever the shape lists hold.
				writeSlideMasterRels();
				writeSlideMaster();

				// Failures while finishing the archive are passed on; the close in finally still
				// runs.
				try{
					// finish writes the end of the ZIP archive without closing the underlying
					// stream; the close in finally does that.
					zip.finish();
				}
				catch (IOException e){
					throw e;
				}
			}
		}
		catch (Exception e){
			// Every failure, including an IOException rethrown from finish, is wrapped in a new
			// IOException, so callers find the original failure as its cause.
			throw new IOException(e);
		}
		finally{
			try{
				// zip is still null if the failure came before it was created. Clearing it
				// afterwards leaves the field null between exports.
				if(zip!=null){
					zip.close();
					zip=null;
				}
			}
			catch (Exception e){
			}
		}
	}
}
