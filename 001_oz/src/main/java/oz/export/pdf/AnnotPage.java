/*
 * Builds one page of a parsed source PDF into a form XObject and makes one more form XObject from
 * the normal appearance of each shown annotation, so the page and its annotations can be placed in
 * another output. The constructor does all of this work, either through the MakePage method that
 * it looks up by reflection or by walking the page's dictionary tree. It sets built only when it
 * finishes. save writes the page form and the annotation forms with the source's writer and keeps
 * the object counter of the output in step. writeAnnots emits name and reference pairs from the
 * numbers that save records, so save must run first. addAnnotations gives the sink a placement for
 * each entry of the three parallel annotation lists, which share one index.
 */
package oz.export.pdf;

import java.awt.geom.AffineTransform;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

import app.core.IntList;
import app.core.OZ;
import app.core.ObjectList;
import oz.client.Rect;
import oz.export.pdf.cos.CosArray;
import oz.export.pdf.cos.CosDict;
import oz.export.pdf.cos.CosDocWriter;
import oz.export.pdf.cos.CosName;
import oz.export.pdf.cos.CosNumber;
import oz.export.pdf.cos.CosObject;
import oz.export.pdf.cos.CosPage;
import oz.export.pdf.cos.CosReal;
import oz.export.pdf.cos.CosRef;
import oz.export.pdf.cos.CosStream;
import oz.export.pdf.cos.CosUtil;

public class
AnnotPage
	{
	/**
	 * Makes a second call to save a no-op, so the page and its annotation forms are written at
	 * most once.
	 */
	private boolean saved = false;
	/**
	 * Stays false if the source is not parsed, if the page tree lacks a needed entry, or if
	 * anything thrown in the constructor is caught.
	 */
	private boolean built = false;
	private PageSource source;
	/**
	 * Shared by writeAnnots and addAnnotations to build the names "prefix" and "prefix_annot_i",
	 * so both sides name the same objects.
	 */
	public String namePrefix;
	/**
	 * Stays -1 until save assigns the page form its object number.
	 */
	public int pageObjectNumber;
	private int pageIndex;
	/**
	 * Width of the crop box in points, or the size that MakePage reports. It is zero until the
	 * page is built, and addAnnotations divides by it.
	 */
	public float pageWidth;
	public float pageHeight;
	private Object pageObject; // The page contents as a form XObject, or the page object made through pdfbox
	private ObjectList annotDicts = new ObjectList(CosDict.class); // Form XObjects made from the annotation appearances
	private ObjectList relativeRects = new ObjectList(Rect.class); // Annotation rectangles relative to the crop box
	private ObjectList annotRects = new ObjectList(Rect.class); // Bounding boxes of the annotation appearances
	/**
	 * Filled only by save on the direct path, in the same order as annotDicts.
	 */
	private IntList objectNumbers = new IntList(); // Object numbers of the written annotation forms
	/**
	 * Read here only for its includeSignatures flag. It may be null, and then signature
	 * annotations are kept.
	 */
	private PdfObjectWriter writer;
	/**
	 * Reflected methods are cached in statics, so every instance shares one lookup.
	 */
	private static Method makePageMethod;
	private static Method addSavePageMethod;

public
AnnotPage(
	PdfObjectWriter writer,
	PageSource source,
	int pageIndex)
	{
	this.writer = writer;
	saved = false;
	built = false;
	pageObjectNumber = -1;
	namePrefix = "";
	this.source = source;
	this.pageIndex = pageIndex;
	pageObject = null;
	pageWidth = pageHeight = 0.f;
	CosObject obj;
	CosDict dict;
	Rect paperRect;

	// An unparsed source leaves built false and every list empty, so the later calls write only
	// the page entry or nothing.
	if(!source.isParsed())
		return;
	try
		{
		if(source.reflectionMode)
			{
			float pageSize[] = new float[2];
			// A failed class or method lookup throws. The catch below handles it, and built stays
			// false.
			if(makePageMethod == null)
				makePageMethod = Class.forName("oz.export.pdf.pdfbox.COSWriter").getDeclaredMethod("MakePage", Object.class, int.class, float[].class);
			if(makePageMethod != null)
				pageObject = makePageMethod.invoke(null, new Object[] { source.document, pageIndex, pageSize });
			// Width and height are read back from the array passed to MakePage.
			pageWidth = pageSize[0];
			pageHeight = pageSize[1];
			if(pageObject == null)
				return;
			}
		else
			{
			obj = ((CosPage)source.document).getTrailer();
			if(obj==null)
				return;

			// Trailer, then Root, then Pages: any missing link leaves the page unbuilt.
			if((obj=((CosDict)obj).get(CosName.ROOT)) == null)
				return;
			if((obj=((CosDict)obj).get(CosName.PAGES)) == null)
				return;
			dict = (new CosUtil((CosDict)obj)).getPage(pageIndex);
			if(dict == null)
				return;
			boolean foundSinglePageRadioGroup = false;
			CosObject StreamContents = null;
			CosObject Resources = null;

			StreamContents = dict.get(CosName.CONTENTS);

			// Without page contents, the normal appearance of a radio button field named after
			// the page ("p_1", "p_2", ...) with both flags 0x10001 set serves as the contents
			if(StreamContents == null)
				{
				// Looks for a button field whose FF value has both bits of 0x10001 set and whose
				// title matches the page number counted from one. For pageIndex 0 the title must
				// be "p_1".
				obj = dict.get(CosName.ANNOTS);
				if(obj instanceof CosArray)
					{
					CosArray annots = (CosArray)obj;
					for(int i = 0, nrElements = annots.size(); i < nrElements; ++i)
						{
						if((obj = annots.getRaw(i)) instanceof CosRef)
							{
							obj = ((CosRef)obj).resolve();
							if(obj instanceof CosDict)
								{
								String type = ((CosDict)obj).getString(CosName.FT);
								if(type != null)
									if("Btn".equals(type))
										if((((CosDict)obj).getInt(CosName.FF, 0) & 0x10001) == 0x10001)
											{
											String fieldName = ((CosDict)obj).getString(CosName.T);
											if(fieldName != null  &&  fieldName.equals("p_" + (pageIndex + 1)))
												{
												obj = ((CosDict)obj).get(CosName.AP);
												if(obj instanceof CosDict)
													{
													StreamContents = ((CosDict)obj).get(CosName.N);
													if(StreamContents instanceof CosDict)
														{
														// Marks that the appearance now stands in for the
														// contents, which later stops the annotations from
														// being extracted separately.
														foundSinglePageRadioGroup = true;
														Resources = ((CosDict)StreamContents).lookup(CosName.RESOURCES);
														break;
														}
													}
												}
											}
								}
							}
						}
					}
				}

			// With no contents at all, the form gets an empty stream and still carries the box and
			// matrix.
			CosStream combinedDict;
			if(StreamContents != null)
				{
				ObjectList contentStreams = new ObjectList(CosStream.class);
				// Contents may be a stream, an array or a reference. collectStreams flattens them
				// in order and skips any other type.
				this.collectStreams(StreamContents, contentStreams);
				// Several content streams are joined into one
				if(contentStreams.size() > 1)
					combinedDict = mergeStreams(StreamContents);
				else
					{
					// A single stream is copied with its raw data and its filter
					CosStream single = (CosStream)contentStreams.get(0);
					// Copying the raw bytes and the filter together avoids decoding and encoding
					// the data again.
					combinedDict = new CosStream();
					if((obj=single.getFilter()) != null)
						combinedDict.put(CosName.FILTER, obj);
					combinedDict.setRawData(single.getRawData(), true);
					}
				}
			else
				combinedDict = new CosStream();

			// Resources are taken from the radio appearance first, then from the page, then
			// inherited through the parent, which is read from Parent or else P. An empty
			// dictionary is the last fallback.
			if(Resources == null)
				if((Resources=dict.lookup(CosName.RESOURCES)) == null)
					if((obj=((CosDict)dict.getWithFallback(CosName.PARENT, CosName.P)) ) != null)
						Resources = CosUtil.getInherited((CosDict)obj, CosName.RESOURCES);
			pageObject = combinedDict;
			if(Resources == null)
				Resources = new CosDict();
			combinedDict.put(CosName.TYPE, (CosObject)CosName.XOBJECT);
			combinedDict.put(CosName.SUBTYPE, (CosObject)CosName.FORM);
			combinedDict.put(CosName.RESOURCES, Resources);
			combinedDict.putInt(CosName.FORM_TYPE, 1);

			// Inherited
			paperRect = new Rect();
			// With no usable MediaBox, the page defaults to 612 by 792 points.
			CosArray mediaBoxArray = (CosArray)CosUtil.getInherited(dict, CosName.MEDIA_BOX);
			if(mediaBoxArray != null  &&  mediaBoxArray.size() >= 4)
				{
				paperRect.left = ((CosNumber)mediaBoxArray.get(0)).doubleValue();
				paperRect.top = ((CosNumber)mediaBoxArray.get(1)).doubleValue();
				paperRect.right = ((CosNumber)mediaBoxArray.get(2)).doubleValue();
				paperRect.bottom = ((CosNumber)mediaBoxArray.get(3)).doubleValue();
				}
			else
				{
				paperRect.left = paperRect.top = 0.;
				paperRect.right = 612.;
				paperRect.bottom = 792.;
				}
			// Inherited
			CosArray cropBoxArray = (CosArray)CosUtil.getInherited(dict, CosName.CROP_BOX);
			Rect cropRect;
			if(cropBoxArray != null  &&  cropBoxArray.size() >= 4)
				{
				cropRect = new Rect();
				// The crop box is clamped inside the media box. Media [0 0 612 792] with crop [10
				// 20 700 800] gives [10 20 612 792].
				cropRect.left = Math.max(paperRect.left, ((CosNumber)cropBoxArray.get(0)).doubleValue());
				cropRect.top = Math.max(paperRect.top, ((CosNumber)cropBoxArray.get(1)).doubleValue());
				cropRect.right = Math.min(paperRect.right, ((CosNumber)cropBoxArray.get(2)).doubleValue());
				cropRect.bottom = Math.min(paperRect.bottom, ((CosNumber)cropBoxArray.get(3)).doubleValue());
				}
			else
				cropRect = paperRect;
			// Angles that are not multiples of 90 become 0. Negative or large angles wrap around:
			// -90 becomes (-90+360)%360 = 270, and 450 becomes 90.
			int rotateAngle = 0; // non-negative multiple of 90 less than 360
			if((obj=CosUtil.getInherited(dict, CosName.ROTATE)) instanceof CosNumber)
				if(0 == (rotateAngle=((CosNumber)obj).intValue()) % 90)
					rotateAngle = (rotateAngle%360 + 360) % 360;
				else
					rotateAngle = 0;

			pageWidth = (float)cropRect.getWidth();
			pageHeight = (float)cropRect.getHeight();
			// The later matrix and BBox depend on top being the lower y, so a negative height
			// swaps the edges.
			if(pageHeight < 0.0f)
				{
				// Swap top and bottom. We assume pageWidth positive.
				double tmp;
				tmp = cropRect.bottom;
				cropRect.bottom = cropRect.top;
				cropRect.top = tmp;
				pageHeight = Math.abs(pageHeight);
				}

			CosArray bboxArray = new CosArray();
			bboxArray.add(new CosReal((float)cropRect.left));
			bboxArray.add(new CosReal((float)cropRect.top));
			bboxArray.add(new CosReal((float)cropRect.right));
			bboxArray.add(new CosReal((float)cropRect.bottom));
			combinedDict.put(CosName.BBOX, bboxArray);

			AffineTransform f;
			// Starts from an inherited Matrix entry with at least six numbers, or else from the
			// identity.
			if((obj=CosUtil.getInherited(dict, CosName.MATRIX)) instanceof CosArray  &&  ((CosArray)obj).size() > 5)
				{
				CosArray m = (CosArray)obj;
				f = new AffineTransform(
					((CosNumber)m.get(0)).doubleValue(),
					((CosNumber)m.get(1)).doubleValue(),
					((CosNumber)m.get(2)).doubleValue(),
					((CosNumber)m.get(3)).doubleValue(),
					((CosNumber)m.get(4)).doubleValue(),
					((CosNumber)m.get(5)).doubleValue());
				}
			else
				f = new AffineTransform(1.f, 0.f, 0.f, 1.f, 0.f, 0.f);

			// With no rotation, this step and the last translate cancel down to a shift of
			// (-crop.left, -crop.top). A crop origin of (10,20) gives a translation of (-10,-20),
			// which moves the crop corner to 0,0.
			f.translate(paperRect.left - cropRect.left, paperRect.top - cropRect.top);
			switch(rotateAngle) // clockwise
				{
				case 90:
				// For quarter turns the scale swaps the aspect ratio, so the rotated content fills
				// the same width and height.
				f.scale(cropRect.getWidth()/cropRect.getHeight(), cropRect.getHeight()/cropRect.getWidth());
				f.translate(0., cropRect.getWidth());
				f.rotate(-java.lang.Math.PI/2.);
				break;
				case 180:
				f.translate((1+1)*cropRect.getWidth()/2., (1+1)*cropRect.getHeight()/2.);
				f.rotate(-java.lang.Math.PI);
				break;
				case 270:
				f.scale(cropRect.getWidth()/cropRect.getHeight(), cropRect.getHeight()/cropRect.getWidth());
				f.translate(cropRect.getHeight(), 0.);
				f.rotate(-3.*java.lang.Math.PI/2.);
				break;
				}
			f.translate(-paperRect.left, -paperRect.top);

			CosArray matrixArray = new CosArray();
			matrixArray.add(new CosReal((float)f.getScaleX()));
			matrixArray.add(new CosReal((float)f.getShearY()));
			matrixArray.add(new CosReal((float)f.getShearX()));
			matrixArray.add(new CosReal((float)f.getScaleY()));
			matrixArray.add(new CosReal((float)f.getTranslateX()));
			matrixArray.add(new CosReal((float)f.getTranslateY()));
			combinedDict.put(CosName.MATRIX, matrixArray);

			// When the radio appearance served as the contents, its field is already drawn, so the
			// annotations are not extracted again.
			if(!foundSinglePageRadioGroup)
				{
				// Annotations: the normal appearance of each shown annotation becomes a form XObject
				if((obj=dict.get(CosName.ANNOTS)) instanceof CosArray)
					{
					CosArray annots = (CosArray)obj;
					for(int n = 0, annotCount = annots.size(); n < annotCount; ++n)
						{
						if((obj=annots.getRaw(n)) instanceof CosRef
						&&  (obj=((CosRef)obj).resolve()) instanceof CosDict
						)
							{
							CosDict annotDict = (CosDict)obj;
							// Annotations whose F value has bit 0x20 or bit 0x2 set are skipped
							// before their appearance is looked at.
							int annotFlags = annotDict.getInt(CosName.F, 0);
							// Skip annotations flagged 0x20 or hidden (0x2)
							if((annotFlags  &  0x20) == 0x20
							||  (annotFlags  &  0x2) == 0x2
							)
								continue;
							CosObject appearance;
							if(!((appearance=annotDict.get(CosName.AP)) instanceof CosDict))
								continue;
							if(!((appearance=((CosDict)appearance).get(CosName.N)) instanceof CosDict))
								continue;
							// Signature fields are left out unless the output keeps them
							if(this.writer != null  &&  appearance != null  &&  !this.writer.includeSignatures)
								{
								String type = annotDict.getString(CosName.FT);
								if(type != null  &&  type.equals("Sig"))
									continue;
								}

							CosObject rectObj = annotDict.get(CosName.RECT);
							CosArray rectArray = (CosArray)rectObj;
							if(rectObj instanceof CosArray
							&& ((CosArray)rectObj).size() >= 4
							&& rectArray.get(0) instanceof CosNumber
							&& rectArray.get(1) instanceof CosNumber
							&& rectArray.get(2) instanceof CosNumber
							&& rectArray.get(3) instanceof CosNumber
							)
								{
								Rect rect = new Rect();
								float paperLeftInset = 0.f, paperTopInset = 0.f;
								// Offsets the rectangle so that it is relative to the clamped crop
								// corner. A Rect of [100 200 150 220] with crop corner (10,20)
								// becomes [90 180 140 200].
								if(paperRect != null && cropBoxArray != null)
									{
									paperLeftInset = (float)Math.max(paperRect.left, ((CosNumber)cropBoxArray.get(0)).doubleValue());
									paperTopInset = (float)Math.max(paperRect.top, ((CosNumber)cropBoxArray.get(1)).doubleValue());
									}
								rect.left = ((CosNumber)rectArray.get(0)).doubleValue() - paperLeftInset;
								rect.top = ((CosNumber)rectArray.get(1)).doubleValue() - paperTopInset;
								rect.right = ((CosNumber)rectArray.get(2)).doubleValue() - paperLeftInset;
								rect.bottom = ((CosNumber)rectArray.get(3)).doubleValue() - paperTopInset;

								if(!(appearance instanceof CosStream))
									{
									// An appearance with states: take the one named by the appearance state
									obj = annotDict.get(CosName.AS);
									if(obj instanceof CosName)
										{
										// A state dictionary is narrowed to the state named by AS.
										// If AS is missing or is not a name, the dictionary itself
										// stays in use.
										appearance = ((CosDict)appearance).get((CosName)obj);
										if(!(appearance instanceof CosDict))
											continue;
										}
									}

								CosObject annotResources = ((CosDict)appearance).lookup(CosName.RESOURCES);
								CosObject bboxObj = ((CosDict)appearance).get(CosName.BBOX);
								// Annotations without a usable BBox are skipped and add nothing to
								// the three lists.
								if(bboxObj instanceof CosArray
								&& ((CosArray)bboxObj).size() >= 4
								)
									{
									ObjectList annotStreams = new ObjectList(CosStream.class);
									this.collectStreams(appearance, annotStreams);
									CosStream annotForm;
									if(annotStreams.size() > 1)
										annotForm = mergeStreams(appearance);
									else
										{
										CosStream single = (CosStream)annotStreams.get(0);
										annotForm = new CosStream();
										if((obj=single.getFilter()) != null)
											annotForm.put(CosName.FILTER, obj);
										annotForm.setRawData(single.getRawData(), true);
										}
									// An appearance without its own Resources uses the resources
									// chosen for the page.
									if(annotResources==null)
										annotResources = Resources;
									annotForm.put(CosName.TYPE, (CosObject)CosName.XOBJECT);
									annotForm.put(CosName.SUBTYPE, (CosObject)CosName.FORM);
									annotForm.put(CosName.RESOURCES, annotResources);
									annotForm.putInt(CosName.FORM_TYPE, 1);
									CosArray bbox = (CosArray)bboxObj;
									Rect bboxRect = new Rect();
									bboxRect.left = ((CosNumber)bbox.get(0)).doubleValue();
									bboxRect.top = ((CosNumber)bbox.get(1)).doubleValue();
									bboxRect.right = ((CosNumber)bbox.get(2)).doubleValue();
									bboxRect.bottom = ((CosNumber)bbox.get(3)).doubleValue();
									double bboxWidth = bboxRect.getWidth();
									double bboxHeight = bboxRect.getHeight();

									AffineTransform f1;
									if((obj=((CosDict)appearance).get(CosName.MATRIX)) instanceof CosArray  &&  ((CosArray)obj).size() > 5)
										{
										CosArray m = (CosArray)obj;
										AffineTransform matrix = new AffineTransform(
											((CosNumber)m.get(0)).doubleValue(),
											((CosNumber)m.get(1)).doubleValue(),
											((CosNumber)m.get(2)).doubleValue(),
											((CosNumber)m.get(3)).doubleValue(),
											((CosNumber)m.get(4)).doubleValue(),
											((CosNumber)m.get(5)).doubleValue());
										// Transforms the four corners of the BBox by the
										// appearance Matrix and keeps their extremes. BBox [0 0
										// 100 20] under [0 1 -1 0 0 0] gives corners (0,0) (0,100)
										// (-20,100) (-20,0), so the new box is 20 wide and 100
										// high.
										double [] A = new double[] {
											bboxRect.left, bboxRect.top,
											bboxRect.right, bboxRect.top,
											bboxRect.right, bboxRect.bottom,
											bboxRect.left, bboxRect.bottom };
										double [] B = new double[8];
										matrix.transform(A, 0, B, 0, 4);
										double k0 = B[0], k1 = B[0], k2 = B[1], k3 = B[1];
										for(int i = 0; i < 8; i+=2)
											{
											if(k0 > B[i])
												k0 = B[i];
											if(k1 < B[i])
												k1 = B[i];
											if(k2 > B[i+1])
												k2 = B[i+1];
											if(k3 < B[i+1])
												k3 = B[i+1];
											}
										bboxWidth = k1 - k0;
										bboxHeight = k3 - k2;
										// Moves the transformed box to the paper corner. The final
										// translate by -paper.left and -paper.top then leaves its
										// lower corner at the origin.
										AffineTransform shifted = AffineTransform.getTranslateInstance(paperRect.left - k0, paperRect.top - k2);
										shifted.concatenate(matrix);
										if(bboxWidth>0 && bboxHeight>0)
											{
											// Stretches the transformed box to the size of the
											// annotation rectangle. A box 20 by 100 and a Rect 40
											// by 50 give factors of 2 and 0.5.
											final double stretchX = rect.getWidth()/bboxWidth;
											final double stretchY = rect.getHeight()/bboxHeight;
											f1 = new AffineTransform(
												stretchX, 0., 0., stretchY, 0., 0.);
											f1.concatenate(shifted);
											}
										else
											f1 = shifted;
										}
									else
										{
										f1 = new AffineTransform(1.f, 0.f, 0.f, 1.f, 0.f, 0.f);
										// A zero-sized BBox is not stretched, which avoids
										// dividing by zero. BBox [5 5 105 25] with a Rect of 50 by
										// 10 scales by 0.5 and shifts by (-5,-5).
										if(bboxWidth>0 && bboxHeight>0)
											{
											final double stretchX = rect.getWidth()/bboxWidth;
											final double stretchY = rect.getHeight()/bboxHeight;
											f1.scale(stretchX, stretchY);
											}
										f1.translate(paperRect.left - bboxRect.left, paperRect.top - bboxRect.top);
										}

									switch(rotateAngle) // clockwise
										{
										case 90:
										// The ratio swap is skipped for a zero side so that it
										// never divides by zero.
										if(bboxWidth!=0. && bboxHeight!=0.)
											f1.scale(bboxWidth/bboxHeight, bboxHeight/bboxWidth);
										f1.translate(0., bboxWidth);
										f1.rotate(-java.lang.Math.PI/2.);
										break;
										case 180:
										f1.translate((1+1)*bboxWidth/2., (1+1)*bboxHeight/2.);
										f1.rotate(-java.lang.Math.PI);
										break;
										case 270:
										if(bboxWidth!=0. && bboxHeight!=0.)
											f1.scale(bboxWidth/bboxHeight, bboxHeight/bboxWidth);
										f1.translate(bboxHeight, 0.);
										f1.rotate(-3.*java.lang.Math.PI/2.);
										break;
										}
									f1.translate(-paperRect.left, -paperRect.top);

									CosArray m = new CosArray();
									m.add(new CosReal((float)f1.getScaleX()));
									m.add(new CosReal((float)f1.getShearY()));
									m.add(new CosReal((float)f1.getShearX()));
									m.add(new CosReal((float)f1.getScaleY()));
									m.add(new CosReal((float)f1.getTranslateX()));
									m.add(new CosReal((float)f1.getTranslateY()));
									annotForm.put(CosName.MATRIX, m);
									bboxArray = new CosArray();
									bboxArray.add(new CosReal((float)bboxRect.left));
									bboxArray.add(new CosReal((float)bboxRect.top));
									bboxArray.add(new CosReal((float)bboxRect.right));
									bboxArray.add(new CosReal((float)bboxRect.bottom));
									annotForm.put(CosName.BBOX, bboxArray);
									// The three lists always grow together, so index i of each one
									// describes the same annotation.
									annotDicts.add(annotForm);
									relativeRects.add(rect);
									annotRects.add(bboxRect);
									}
								}
							}
						}
					}
				}  // !foundSinglePageRadioGroup
			}
		built = true;
		}
	catch(Throwable e)
		{
		// Failures are only printed, so callers learn of them through isBuilt.
		e.printStackTrace();
		}
	}

/**
 * Recurses through arrays and references in document order, and quietly ignores any other type.
 */
private void collectStreams(CosObject dict, ObjectList streams)
	{
	if(dict instanceof CosStream)
		streams.add((CosStream)dict);
	else if(dict instanceof CosArray)
		for(int i = 0; i < ((CosArray)dict).size(); ++i)
			collectStreams(((CosArray)dict).getRaw(i), streams);
	else if(dict instanceof CosRef)
		collectStreams(((CosRef)dict).resolve(), streams);
	return;
	}

// Concatenates the decoded data of all content streams into one new stream,
// separated by line breaks
private CosStream
mergeStreams(
	CosObject baseContentStreams)
	throws IOException
	{
	// Uses decoded data, so the merged stream carries no filter.
	int i = 0;
	ObjectList contentStreams = new ObjectList(CosStream.class);
	collectStreamsStrict(baseContentStreams, contentStreams);
	CosStream newContentStream = new CosStream();
	ByteArrayOutputStream newContentOut = new ByteArrayOutputStream();
	for(; i < contentStreams.size(); ++i)
		{
		byte [] b = ((CosStream)contentStreams.get(i)).getData();
		newContentOut.write(b, 0, b.length);
		// A line break between parts keeps the last token of one stream from joining the first
		// token of the next.
		newContentOut.write("\r\n".getBytes(), 0, "\r\n".length());
		newContentOut.flush();
		}
	newContentOut.close();
	newContentStream.setData(newContentOut.toByteArray());
	return newContentStream;
	}

private void 
collectStreamsStrict(
	CosObject dict, // Can be any type
	ObjectList streams)
	throws IOException
	{
	// Unlike collectStreams it throws on an unexpected type, so merging fails instead of silently
	// dropping content.
	if(dict instanceof CosStream)
		streams.add((CosStream)dict);
	else if(dict instanceof CosArray)
		for(int i = 0; i < ((CosArray)dict).size(); ++i)
			collectStreamsStrict(((CosArray)dict).getRaw(i), streams);
	else if(dict instanceof CosRef)
		collectStreamsStrict(((CosRef)dict).resolve(), streams);
	else
		throw new IOException("Contents are unknown type:");
	return;
	}

public void save(PdfObjectWriter out)
	{
	if(saved)
		return;
	// The source is prepared before anything is written through its writer.
	source.prepare(out);
	if(source.reflectionMode)
		{
		try
			{
			if(addSavePageMethod == null)
				addSavePageMethod = Class.forName("oz.export.pdf.pdfbox.COSWriter").getMethod("AddSavePage", Object.class, int.class);
			if(addSavePageMethod != null)
				{
				// AddSavePage returns two numbers: the object number of the page first, then the
				// next free object number for the output.
				int ret[] = (int[])addSavePageMethod.invoke(source.writer, new Object[] { pageObject, out.currentObjectNumber() } );
				pageObjectNumber = ret[0];
				out.setObjectNumber(ret[1]);
				}
			}
		catch(Throwable e)
			{
			// Reflection errors are printed and then swallowed, and saved still becomes true.
			e.printStackTrace();
			}
		}
	else
		{
		int i;

		CosDocWriter writer = (CosDocWriter)source.writer;
		// Numbering continues from the output's current number, so the objects written here do not
		// collide with numbers already used.
		writer.setObjectNumber(out.currentObjectNumber());

		try
			{
		// The page form is written first and its number is kept for writeAnnots.
		writer.write((CosObject)(CosDict)pageObject);

		pageObjectNumber = writer.getObjectInfo((CosDict)pageObject).getNumber();

		for(i = 0; i < annotDicts.size(); ++i)
			{
			writer.write((CosObject)(CosDict)annotDicts.get(i));
			objectNumbers.add(writer.getObjectInfo((CosDict)annotDicts.get(i)).getNumber());
			}
			}
		catch(java.io.IOException e)
			{
			// Write errors on this path are rethrown as PdfException, unlike the reflection path.
			throw new PdfException(e.getMessage());
			}

		// Moves the output's counter past every object that was just written.
		out.setObjectNumber(((CosDocWriter)source.writer).getObjectNumber());
		}
	saved = true;
	}

public boolean isBuilt()
	{
	return built;
	}

/**
 * Passes the annotations of this page to the sink.
 * @param sink receives the annotations
 * @param x X offset of the page
 * @param y Y offset of the page
 * @param width width of the page
 * @param height height of the page
 * @param printWidth passed on to the sink
 */
public void
addAnnotations(
	AnnotSink sink,
	double x, double y,
	double width, double height,
	double printWidth)
	{
	// Does nothing when no annotations were built, so the zero page size is never divided by.
	for(int i = 0; i < annotDicts.size(); ++i)
		{
		final Rect rect = (Rect)relativeRects.get(i);
		final Rect annotRect = (Rect)annotRects.get(i);
		String annotName = namePrefix + "_annot_" + OZ.toStringOf(Integer.valueOf(i));
		// Scales from page points to the target size and flips y to count from the top. With
		// pageWidth 612, width 306 and rect.left 90, x4 = x+45. With pageHeight 792, height 396
		// and rect.bottom 200, y4 = y+296.
		double x4 = x + rect.left * width / pageWidth,
			y4 = y + (pageHeight - rect.bottom) * height / pageHeight;
		sink.addAnnotation(
			// annotation name
			annotName,
			// Coordinates (canvas properties)
			sink.toCanvasX(x4),
			sink.toCanvasY(y4)
				- rect.getHeight() * height / pageHeight
					/ sink.scale,
			// scales
			width / pageWidth / sink.scale,
			height / pageHeight / sink.scale,
			printWidth
			);
		}
	return;
	}

public void
writeAnnots(PdfObjectWriter out)
	{
	// Declare our annotations in the destination document
	out.write("/", 1);
	out.writeString(namePrefix);
	out.write(" ", 1);
	out.writeString(String.valueOf(pageObjectNumber));
	out.writeLine(" 0 R", 4);
	// Each annotation name is built by the same rule as in addAnnotations, so index i refers to
	// the same form here and there.
	for(int i = 0; i < objectNumbers.size(); ++i)
		{
		final int objnum = objectNumbers.get(i);
		String annotName = namePrefix + "_annot_" +
			OZ.toStringOf(Integer.valueOf(i));
		out.write("/", 1);
		out.writeString(annotName);
		out.write(" ", 1);
		out.writeString(String.valueOf(objnum));
		out.writeLine(" 0 R", 4);
		}
	return;
	}
}
