/*
 * Models a form shape whose content string holds a signature or picture. The content is either a
 * stroke or text data URI (the ozvp stroke form, the ozvs form wrapping JSON sign and video info,
 * the ozpt form naming a font family, or the OZDPI form carrying a source dpi) or anything the
 * document renderer's loadImage accepts. Most settings live in the inherited props map under
 * numeric keys and are read from and written to a versioned binary stream in one fixed order; a
 * pooled-stream variant fills defaults for missing keys instead. paintContent picks a drawing path
 * from the content's prefix, while renderToDataUri rasterizes the same content into a base64 BMP
 * or PNG data URI using the code returned by getDpi as the output format. Static helpers parse,
 * encode and rescale the ozvp stroke format, and the pad-type and view-type getters defer to a
 * SignPadShape group found by the signer-info name and cached until clearGroupCache.
 */
package app.client.shape;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;
import common.io.StreamException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.KeyboardFocusManager;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import app.core.FloatKey;
import app.core.OZ;
import app.core.ObjectList;
import app.core.IntObjectMap;
import app.core.StringRef;
import oz.api.OZReportAPI;
import oz.util.Base64Encoder;
import oz.util.TextBuffer;
import oz.util.form.AttrValue;
import oz.util.form.AttributeMap;
import oz.util.form.AttributeValue;
import oz.util.form.FormNode;
import oz.util.form.FormParser;
import oz.b.writer.BufferCommand;
import oz.b.writer.CanvasPathSink;
import oz.b.writer.CommandParser;
import oz.b.writer.DelegatingSink;
import oz.b.writer.GraphicsState;
import oz.b.writer.PathStringWriter;
import oz.b.writer.RenderBase;
import oz.b.writer.ScaledPathSink;
import oz.client.Spacing;
import oz.client.ImageTask;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import oz.client.canvas.PageRenderer;
import oz.client.shape.barcode.FormatShape;
import oz.client.shape.barcode.LabelShape;
import oz.client.shape.widgets.InkButton;
import game.client.util.AttributeTable;
import game.client.util.ShapePainter;
import oz.viewer.util.DataUri;
import oz.viewer.util.DataUriPrefix;

/**
 * Adds to ShapeControl the content string and two lookup caches; type code 57 identifies these
 * shapes, and getSiblingsInGroup relies on that code to find them among the document's nodes.
 */
public class ImageShape extends ShapeControl {
	/**
	 * The stored value; one for which OZ.isNullOrEmptyText is true means no signature, and its
	 * leading 16 characters select the drawing path in paintContent, getTextAt and
	 * renderToDataUri.
	 */
	private String content;
	/**
	 * Read by isReusable; in paintContent a reusable shape given a frame counts as having content.
	 * Each constructor starts it false.
	 */
	private boolean reusable;
	
	/**
	 * Last LabelShape found by getLinkedLabel for the link name; the copy constructor shares it
	 * with its source.
	 */
	private LabelShape cachedPad;
	/**
	 * cachedGroup holds the result of findGroup, which may be null; cachedGroupLoaded tells a
	 * cached null apart from a lookup not yet done, so a missing group is not searched for on
	 * every getter call.
	 */
	private SignPadShape cachedGroup;
	private boolean cachedGroupLoaded;

	/**
	 * Builds a blank shape with the same defaults the stream constructor uses for fields an older
	 * stream lacks, such as a 450 by 400 sign image and format code 2.
	 */
	public ImageShape(ShapeContext labelPosition) {
		super(labelPosition);
		this.setTypeCode(57);
		content = "";
		// Key 2229771 holds the string that writeTo writes right after the content; it starts
		// empty.
		props = props.with(2229771, "");
		
		this.setSignImageWidth(450);
		this.setSignImageHeight(400);
		this.setDpi(2);
		this.setScaleFactor(1.0);
		// setRotation stores under the key getSignColor reads, so this sets the pen color to
		// rgb(0,0,0).
		this.setRotation(OZ.rgb(0, 0, 0));
		this.setPrimaryName("");
		this.setSecondaryName("");
		this.setPaddingRight(0.0);
		this.setPaddingLeft(0.0);
		this.setPaddingBottom(0.0);
		this.setPaddingTop(0.0);
		this.setSignerInfo("");
		this.setSignedValue("");
		// setFlags stores the props value that hasFlagOne and hasNoFlagFour test; 3 has bit 1 set
		// and bit 4 clear, so an empty new shape passes isSignatureValid.
		this.setFlags(3);
		this.setDrawMode(0);
		this.setMultiScreenPadType(0);
		this.setSignPadType(0);
		this.setViewType(0);
		this.setViewType2(0);
		this.setKeepAspect(false);
		this.setPrimaryText("");
		this.setSecondaryText("");
		
		this.reusable = false;
		
		// The addFlags bit 1 is kept set while content is empty and cleared once content is set;
		// every constructor and setTextSilent keep it in step with the content.
		this.addFlags(1);
		this.setMarginTop(1);
		this.setMarginRight(1);
		this.setMarginBottom(1);
		this.setMarginLeft(0);
		this.setPadTop(0);
		this.setPadBottom(0);
		this.setVisible(true);
		this.setSpacingX(0);
		this.setAutoWidth(false);
		this.setAutoHeight(false);
		this.setSigned(false);
		this.setCameraDpi(0);
		this.setMargin(0);
		this.setSignerName("");
		this.setLinkName("");
		
		this.cachedPad = null;
	}
	
	/**
	 * Copies content and the linked-label cache from image. The group cache is not copied, so the
	 * copy runs its own findGroup on first use, and reusable is reset to false.
	 */
	public ImageShape(ImageShape image, ShapeContext labelPosition) {
		super(image, labelPosition);
		this.content = image.content;
		this.reusable = false;
		this.cachedPad = image.cachedPad;
		// Bit 1 is recomputed from the copied content rather than taken over from the inherited
		// flags.
		if (OZ.isNullOrEmptyText(this.content)) {
			this.addFlags(1);
		} else {
			this.removeFlags(1);
		}
	}


	/**
	 * Reads a full, unpooled record; the same as passing a null pool.
	 */
	public ImageShape(ShapeContext position, CJDataInputStream input,
			int version) throws IOException {
		this(position, input, version, null);
	}
	
	/**
	 * Reads the fields after the base record. With intf null every field is read in the order
	 * writeTo(output, version) writes them, gated by version: a field added at version N is read
	 * only when version >= N and otherwise gets its default. With a pool, super is handed intf and
	 * only content is read here; the other keys are expected in props, and any missing one gets
	 * its default.
	 */
	public ImageShape(ShapeContext position, CJDataInputStream input,
			int version, IntObjectMap intf) throws IOException {
		super(position, input, version, intf);
		
		this.reusable = false;
		// content comes first in both layouts, matching both writeTo overloads.
		content = input.readString();
		
		if (intf == null) {
			props = props.with(2229771, input.readUTF2());
			// Example: a stream at version 7060 reads through the 7057 view-type fields, then
			// defaults the primary and secondary text, the margins and every later field.
			if (version >= 6001) {
				this.setSignImageWidth(input.readInt());
				this.setSignImageHeight(input.readInt());
				this.setDpi(input.readInt());
			} else {
				this.setSignImageWidth(450);
				this.setSignImageHeight(400);
				this.setDpi(2);
			}
			if (version >= 6017) {
				// If this yields NaN or a value not above zero, setScaleFactor stores nothing, and
				// getScaleFactor then falls back to 1.0.
				this.setScaleFactor(OZ.readFloatOrNan(input));
			} else {
				this.setScaleFactor(1.0);
			}
			if (version >= 6021) {
				props = props.with(2229817, input.readUTF2());
				props = props.with(2229824, input.readUTF2());
				this.setPaddingLeft(OZ.readFloatOrNan(input));
				this.setPaddingTop(OZ.readFloatOrNan(input));
				this.setPaddingRight(OZ.readFloatOrNan(input));
				this.setPaddingBottom(OZ.readFloatOrNan(input));
			} else {
				props = props.with(2229817, "");
				props = props.with(2229824, "");
				this.setPaddingLeft(0.0);
				this.setPaddingTop(0.0);
				this.setPaddingRight(0.0);
				this.setPaddingBottom(0.0);
			}
			if (version >= 6025) {
				this.setSignerInfo(input.readString());
			} else {
				this.setSignerInfo("");
			}
			if (version >= 6065) {
				// normalizeRgb is applied on read and toOpaqueRgb on write, so the color passes
				// through the stream as a plain int.
				this.setRotation(OZ.normalizeRgb(input.readInt()));
			} else {
				this.setRotation(OZ.rgb(0, 0, 0));
			}
			if (version >= 7013) {
				this.setDrawMode(input.readInt());
			} else {
				this.setDrawMode(0);
			}
			if (version >= 7033) {
				this.setMultiScreenPadType(input.readInt());
			} else {
				this.setMultiScreenPadType(0);
			}
			if (version >= 7055) {
				this.setSignPadType(input.readInt());
			} else {
				this.setSignPadType(0);
			}
			if (version >= 7057) {
				this.setViewType(input.readInt());
				this.setViewType2(input.readInt());
				this.setKeepAspect(input.readBoolean());
			} else {
				this.setViewType(0);
				this.setViewType2(0);
				this.setKeepAspect(false);
			}
			if (version >= 7063) {
				this.setPrimaryText(input.readString());
				this.setSecondaryText(input.readString());
			} else {
				this.setPrimaryText("");
				this.setSecondaryText("");
			}
			if (version >= 7067) {
				this.setMarginTop(input.readInt());
			} else {
				this.setMarginTop(1);
			}
			if (version >= 7071) {
				this.setMarginRight(input.readInt());
				this.setMarginBottom(input.readInt());
				this.setMarginLeft(input.readInt());
				this.setPadTop(input.readInt());
				this.setPadBottom(input.readInt());
			} else {
				this.setMarginRight(1);
				this.setMarginBottom(1);
				this.setMarginLeft(0);
				this.setPadTop(0);
				this.setPadBottom(0);
			}
			if (version >= 7073) {
				this.setVisible(input.readBoolean());
			} else {
				this.setVisible(true);
			}
			if (version >= 7075) {
				this.setSpacingX(input.readInt());
			} else {
				this.setSpacingX(0);
			}
			if (version >= 7081) {
				this.setAutoWidth(input.readBoolean());
				this.setAutoHeight(input.readBoolean());
			} else {
				this.setAutoWidth(false);
				this.setAutoHeight(false);
			}
			if (version >= 8003) {
				this.setSignedValue(input.readString());
			} else {
				this.setSignedValue("");
			}
			if (version >= 8013) {
				this.setSigned(input.readBoolean());
			} else {
				this.setSigned(false);
			}
			if (version >= 8041) {
				// Older streams get 3, the same default as a new shape.
				this.setFlags(input.readInt());
			} else {
				this.setFlags(3);
			}
			if (version >= 8063) {
				this.setCameraDpi(input.readInt());
			} else {
				this.setCameraDpi(0);
			}
			if (version >= 9003) {
				this.setMargin(input.readInt());
			} else {
				this.setMargin(0);
			}
			if (version >= 9015) {
				this.setSignerName(input.readUTF2());
			} else {
				this.setSignerName("");
			}
			if (version >= 9027) {
				this.setLinkName(input.readString());
			} else {
				this.setLinkName("");
			}
		} else {// fill in defaults for properties missing from the pooled data
			if (!props.has(2229817)) {
				props = props.with(2229817, "");
			}
			if (!props.has(2229824)) {
				props = props.with(2229824, "");
			}
			if (!props.has(2229794)) {
				this.setSignImageWidth(450);
			}
			if (!props.has(2229795)) {
				this.setSignImageHeight(400);
			}
			if (!props.has(2229796)) {
				this.setDpi(2);
			}
			if (!props.has(2229816)) {
				this.setScaleFactor(1.0);
			}
			if (!props.has(2229828)) {
				this.setPaddingLeft(0.0);
			}
			if (!props.has(2229830)) {
				this.setPaddingTop(0.0);
			}
			if (!props.has(2229827)) {
				this.setPaddingRight(0.0);
			}
			if (!props.has(2229829)) {
				this.setPaddingBottom(0.0);
			}
			// Signer info and signed value are written straight into props here, bypassing
			// setSignerInfo, so the group cache is not touched.
			if (!props.has(2229831)) {
				props = props.with(2229831, "");
			}
			if (!props.has(2230112)) {
				props = props.with(2230112, "");
			}
			if (!props.has(2229849)) {
				this.setRotation(OZ.rgb(0, 0, 0));
			}
			if (!props.has(2229881)) {
				this.setDrawMode(0);
			}
			if (!props.has(2229897)) {
				this.setMultiScreenPadType(0);
			}
			if (!props.has(2229909)) {
				this.setSignPadType(0);
			}
			if (!props.has(2230039)) {
				this.setPrimaryText("");
			}
			if (!props.has(2230040)) {
				this.setSecondaryText("");
			}
			if (!props.has(2230048)) {
				this.setMarginTop(1);
			}
			if (!props.has(2230049)) {
				this.setMarginRight(1);
			}
			if (!props.has(2230050)) {
				this.setMarginBottom(1);
			}
			if (!props.has(2230051)) {
				this.setMarginLeft(0);
			}
			if (!props.has(2230052)) {
				this.setPadTop(0);
			}
			if (!props.has(2229799)) {
				this.setPadBottom(0);
			}
			if (!props.has(2229585)) {
				this.setVisible(true);
			}
			if (!props.has(2229586)) {
				this.setSpacingX(0);
			}
			if (!props.has(2230054)) {
				this.setAutoWidth(false);
			}
			if (!props.has(2230055)) {
				this.setAutoHeight(false);
			}
			if (!props.has(2230115)) {
				this.setSigned(false);
			}
			if (!props.has(2230135)) {
				this.setFlags(3);
			}
			if (!props.has(2229843)) {
				this.setCameraDpi(0);
			}
			if (!props.has(2230145)) {
				this.setMargin(0);
			}
			if (!props.has(2230151)) {
				this.setSignerName("");
			}
			if (!props.has(2229905)) {
				this.setLinkName("");
			}
		}
		
		// After either layout, bit 1 is derived from the content just read.
		if (OZ.isNullOrEmptyText(this.content)) {
			this.addFlags(1);
		} else {
			this.removeFlags(1);
		}
		
	}

	@Override
	public ShapeComponent copy(ShapeContext position) {
		// Syncs the field index before copying.
		this.refreshFieldIndex();
		return new ImageShape(this, position);
	}

	/**
	 * Writes the full layout in the order the stream constructor reads at its newest version; the
	 * version argument only reaches super, so every field after content is always written. Getters
	 * that defer to a SignPadShape group (the pad types and view types) write the group's values
	 * when the signer info names an existing group.
	 */
	@Override
	public void writeTo(CJDataOutputStream output, int version)
			throws IOException {
		super.writeTo(output, version);
		
		output.writeString(content);
		output.writeUTF2(props.getString(2229771));
		output.writeInt(this.getSignImageWidth());
		output.writeInt(this.getSignImageHeight());
		
		output.writeInt(this.getDpi());
		OZ.writeFloatOrNan(output, (float)this.getScaleFactor());
		output.writeUTF2(props.getString(2229817));
		output.writeUTF2(props.getString(2229824));
		
		OZ.writeFloatOrNan(output, (float)this.getPaddingLeft());
		OZ.writeFloatOrNan(output, (float)this.getPaddingTop());
		OZ.writeFloatOrNan(output, (float)this.getPaddingRight());
		OZ.writeFloatOrNan(output, (float)this.getPaddingBottom());
			
		output.writeString(this.getSignerInfo());
		// getSignColor is written in the slot where the reader calls setRotation, so the color
		// goes back under the same key.
		output.writeInt(OZ.toOpaqueRgb(this.getSignColor()));
		output.writeInt(this.getDrawMode());
		output.writeInt(this.getMultiScreenPadType());
		output.writeInt(this.getSignPadType());
		output.writeInt(this.getViewType());
		output.writeInt(this.getViewType2());
		output.writeBoolean(this.isKeepAspect());
		output.writeString(this.getPrimaryText());
		output.writeString(this.getSecondaryText());
		output.writeInt(this.getMarginTopValue());
		output.writeInt(this.getMarginRightValue());
		output.writeInt(this.getMarginBottomValue());
		output.writeInt(this.getMarginLeftValue());
		output.writeInt(this.getPadTopValue());
		output.writeInt(this.getPadBottomValue());
		output.writeBoolean(this.isVisibleValue());
		output.writeInt(this.getSpacingX());
		output.writeBoolean(this.isAutoWidth());
		output.writeBoolean(this.isAutoHeight());
		output.writeString(this.getSignedValue());
		output.writeBoolean(this.isSigned());
		output.writeInt(this.getFlags());
		
		output.writeInt(this.getCameraDpi());
		output.writeInt(this.getMargin());
		output.writeUTF2(this.getSignerName());
		output.writeString(this.getLinkName());
	}

	/**
	 * Pooled counterpart: super writes the pooled properties and only content follows, matching
	 * the constructor branch taken when intf is not null.
	 */
	@Override
	public void writeTo(CJDataOutputStream output, IntObjectMap stringPool,
			int version) throws IOException {
		super.writeTo(output, stringPool, version);
		
		output.writeString(content);
	}

	/**
	 * Returns the text shown for the shape. Outside the API, if the focused component is an
	 * InkButton editing this shape, its recognized handwriting decides: non-empty recognition
	 * yields the primary name if set, else the recognized text; empty recognition yields the
	 * secondary name. Otherwise the same rule is applied to content, so an empty pad shows the
	 * secondary name, which acceptUserInput maps back to empty content.
	 */
	@Override
	public String getText() {
		if (!OZReportAPI.isAPI()) {
			Component comp = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
			if (comp != null && comp instanceof InkButton) {
				if (((InkButton)comp).getShape() == this) {
					String rec = ((InkButton)comp).getRecognizedText();
					if (!OZ.isNullOrEmptyText(rec)) {
						String n1 = this.getPrimaryName();
						if (OZ.isNullOrEmptyText(n1)) {
							return rec;
						}
						return n1;
					} else {
						return this.getSecondaryName();
					}
				}
			}
		}
		
		if (!OZ.isNullOrEmptyText(content)) {
			String n1 = this.getPrimaryName();
			if (OZ.isNullOrEmptyText(n1)) {
				return this.content;
			}
			return n1;
		}
		
		return this.getSecondaryName();
	}

	/**
	 * Sets content without marking the viewer dirty or recording a change; updateText and
	 * acceptUserInput build on it. Bit 1 follows the new value.
	 */
	@Override
	public void setTextSilent(String text) {
		content = (text);
		if (OZ.isNullOrEmptyText(content)) {
			this.addFlags(1);
		} else {
			this.removeFlags(1);
		}
	}
	
	/**
	 * Returns the raw content, unlike getText, which may substitute a name.
	 */
	@Override
	public String getLabel2() {
		return content;
	}

	/**
	 * Paints only when offsetY is zero or negative; a positive offset draws nothing. selected and
	 * disabled are merged into one flag, with no image task and cached loading enabled.
	 */
	@Override
	public void renderWith(BaseCanvas g, boolean selected,
			boolean disabled, double dpi, double offsetX, int offsetY) {
		if (offsetY <= 0) {
			this.paintContent(g, selected || disabled, dpi, offsetX, null, true, null, false);
		}
	}
	
	/**
	 * Acts only on canvas kinds 2, 3 and 4. For kind 4 the selected argument is true when the
	 * shape is enabled for the document's raw page count or the document forces activity; kinds 2
	 * and 3 always pass true. drawContent in this class draws nothing.
	 */
	@Override
	public void paint(BaseCanvas g, double dpi, double dpi_ratio) {
		if (g.fontKind == 2
				|| g.fontKind == 3
				|| g.fontKind == 4) {
			if (this.getBorderStyle() != null) {
				this.drawContent(g, dpi, dpi_ratio);
			}
			
			if (g.fontKind == 4) {
				this.paintContent(g, this.isEnabledFor(document.getPageCountRaw()) || document.isForceActive(), 
						dpi, dpi_ratio, null, true, null, false);
			} else {
				this.paintContent(g, true, dpi, dpi_ratio, null, true, null, false);
			}
		}
	}
	
	/**
	 * Same dispatch as paint, without the border-style step.
	 */
	@Override
	public void paintContent(BaseCanvas g, double dpi, double dpi_ratio) {
		if (g.fontKind == 2
			|| g.fontKind == 3
			|| g.fontKind == 4) {
			
			if (g.fontKind == 4) {
				this.paintContent(g, this.isEnabledFor(document.getPageCountRaw()) || document.isForceActive(), 
						dpi, dpi_ratio, null, true, null, false);
			} else {
				this.paintContent(g, true, dpi, dpi_ratio, null, true, null, false);
			}
		}
	}
	
	/**
	 * Each shorter overload passes false for the trailing forceFull and then hiddenImg arguments.
	 */
	public void paintContent(BaseCanvas g, boolean selected,
			double dpi, double dpi_ratio, ImageTask image2, boolean cached, BufferCommand frameData, boolean asFrame) {
		this.paintContent(g, selected, dpi, dpi_ratio, image2, cached, frameData, asFrame, false);		
	}

	public void paintContent(BaseCanvas g, boolean selected,
			double dpi, double dpi_ratio, ImageTask image2, boolean cached, BufferCommand frameData, boolean asFrame, boolean forceFull) {
		this.paintContent(g, selected, dpi, dpi_ratio, image2, cached, frameData, asFrame, forceFull, false);
	}
	
	/**
	 * Draws the background, then either the empty-pad frame or the content, then the border.
	 * noContent follows the content, but a reusable shape with a frame counts as filled and
	 * hiddenImg always counts as empty. With content, a supplied frame of parsed ozvp commands
	 * wins; otherwise the content prefix selects vector strokes, font text, ozvs JSON, an OZDPI
	 * image or a plain image loaded through the renderer.
	 */
	public void paintContent(BaseCanvas g, boolean selected,
		double dpi, double dpi_ratio, ImageTask image2, boolean cached,
		BufferCommand frame, boolean asFrame, boolean forceFull, boolean hiddenImg) {
		boolean frameOnly = true;
		boolean noContent = OZ.isNullOrEmptyText(this.content);
		// renderable is the e-form option that paintBackground uses to keep the shape's fill color
		// instead of white.
		boolean renderable = document.getDocumentView().peekPendingResult().getEFormOptions().isSignPadKeepBackgroundColor();
		if (this.isReusable() && frame != null) {
			noContent = false;
		}
		if (hiddenImg) {
			noContent = true;
		}
		frameOnly = this.paintBackground(g, dpi, dpi_ratio, noContent, asFrame,
				forceFull, renderable, frameOnly);
		boolean linkedFrame = asFrame;
		// For an empty pad not already drawn as a frame, asFrame is recomputed:
		// canResize(selected) on canvas kinds 1 and 4, canDrag elsewhere. linkedFrame keeps that
		// answer for paintFrame, while a signed shape forces asFrame false so its frame is painted
		// anyway.
		if (noContent) {
			if (!asFrame) {
				if (g.fontKind == 1 || g.fontKind == 4) {
					asFrame = this.canResize(selected);
				} else {
					asFrame = this.canDrag();
				}
				linkedFrame = asFrame;
				if (this.isSigned()) {
					asFrame = false;
				}
			}
			if (!asFrame) {
				this.paintFrame(g, selected, dpi, dpi_ratio, linkedFrame);
			}
		} else {
			if (frame != null) {
				if (this.isSigned()) {
					this.paintText(g, selected, dpi, dpi_ratio);
				}
				
				// Pen width comes from getScaleFactor unless the sub-command carries a positive
				// miter limit, which applyOptions fills from penthickness; for example, a scale of
				// 1.0 with a stored 2.5 draws at 2.5.
				float penThickness = (float)this.getScaleFactor();
				float cmdPen = (frame.getSubCommand() == null)? 
					0.0f : frame.getSubCommand().getMiterLimit();
				if (cmdPen > 0.0f) {
					penThickness = cmdPen;
				}
				// Clips to the shape rectangle, whose left and top are dpi and dpi_ratio; the
				// previous clip returned by setClip is put back after the walk.
				Rect clipR = g.setClip(new Rect(dpi, dpi_ratio, dpi + width, dpi_ratio + height));
				// The renderer maps the stored strokes into the width by height box at that
				// origin, walkCommands replays the buffer through it, and finish is called once
				// the walk ends.
				CanvasPathSink sink = new CanvasPathSink(g, 0.0f, 0.0f, 1.0f, 1.0f);					
				StrokedPathRenderer wrapper = new StrokedPathRenderer(frame.getSubCommand(), sink,
					(float)dpi, (float)dpi_ratio, (float)width, (float)height, penThickness, this.getSignColor());
				wrapper.setFlag(false);
				RenderBase.walkCommands(frame.buffer, wrapper);
				wrapper.finish();
				g.setClip(clipR);
			} else {
				if (this.isSigned()) {
					this.paintText(g, selected, dpi, dpi_ratio);
				}
				// The first 16 characters identify the format; a value of exactly 16 characters
				// matches none of these prefix tests and falls through to the later branches.
				if (this.content.length() > 16 && this.content.substring(0, 16).equals("data:image/ozvp;")) {
					// Strokes are drawn only when not painting as a frame and only for a non-zero
					// width and height; a parse result of null draws nothing.
					if (!asFrame) {
						StringRef strRef = new StringRef("");
						BufferCommand frame2 = parseData(this.content, strRef);
						if (frame2 != null && this.width != 0.0 && this.height != 0.0) {
							float penThickness = (float)this.getScaleFactor();
							float cmdPen = (frame2.getSubCommand() == null)? 
								0.0f : frame2.getSubCommand().getMiterLimit();
							if (cmdPen > 0.0f) {
								penThickness = cmdPen;
							}
							Rect clipR = g.setClip(new Rect(dpi, dpi_ratio, dpi + width, dpi_ratio + height));
							CanvasPathSink sink = new CanvasPathSink(g, 0.0f, 0.0f, 1.0f, 1.0f);							
							StrokedPathRenderer wrapper = new StrokedPathRenderer(frame2.getSubCommand(), sink, 
									(float)dpi, (float)dpi_ratio, (float)width, (float)height, penThickness, this.getSignColor());
							wrapper.setFlag(false);
							RenderBase.walkCommands(frame2.buffer, wrapper);
							wrapper.finish();
							g.setClip(clipR);
						}
					}
				} else if (this.content.length() > 16 && this.content.substring(0, 16).equals("data:image/ozpt;")) {
					// Everything after the 16-character prefix is used as the font family for
					// drawText within the shape bounds.
					String fontFamily = this.content.substring("data:image/ozpt;".length());
					Rect bnds = this.getBounds();
					String oldFontfamily = this.getFontFamily();
					// The font family and kind are swapped in only for this draw and restored
					// afterwards. An exception from drawText would leave them changed. The same
					// swap is used in renderToDataUri.
					this.setFontName(fontFamily);
					
					// drawText is reached only as kind 1 here; any other kind is switched to 1 for
					// the call and put back after it.
					int oldKind = this.getKind();
					if (oldKind != 1) {
						this.setKind(1);
						this.drawText(g, dpi, dpi_ratio, bnds.left, bnds.top, bnds.right, bnds.bottom, selected);
						this.setKind(oldKind);
					} else {
						this.drawText(g, dpi, dpi_ratio, bnds.left, bnds.top, bnds.right, bnds.bottom, selected);
					}

					this.setFontName(oldFontfamily);
				} else if (this.content.length() > 16 && this.content.substring(0, 16).equals("data:image/ozvs;")) {
					if (this.width != 0.0 && this.height != 0.0) {
						// The part after the prefix is parsed as a form tree. Only an object root
						// (type 1) is used, and its signinfo string (type 3) holds an inner data
						// URI.
						String xml = this.content.substring(16);
						FormNode top = new FormParser(xml).parse();
						if (top != null && top.getType() == 1) {
							AttributeMap amap = (AttributeMap)top;
							String infoData = "";
							if (amap.find("signinfo") != null) {
								FormNode infoNode = amap.get("signinfo");
								if (infoNode != null && infoNode.getType() == 3) {
									infoData = infoNode.getValue();
								}
							}
							StringRef strRef = new StringRef("");
							BufferCommand frame2 = null;
							boolean checkPixel = false;
							boolean checkImage = false;
							// The inner URI picks one of three renderings: ozvp strokes parsed
							// now, the OZDPI form drawn through drawLinkedImage, or any other
							// data:image/ URI drawn scaled.
							if (!OZ.isNullOrEmptyText(infoData)) {
								int infoLen = infoData.length();
								if (infoLen > 16 && infoData.substring(0, 16).equals("data:image/ozvp;")) {
									frame2 = parseData(infoData, strRef);
								} else if (DataUriPrefix.OZDPI.matches(infoData)) {
									checkPixel = true;
								} else if (infoLen > 11 && infoData.substring(0, 11).equals("data:image/")) {
									checkImage = true;
								}
							}
							
							float penThickness = (float)this.getScaleFactor();
							float cmdPen = (frame2 != null && frame2.getSubCommand() != null)? 
								frame2.getSubCommand().getMiterLimit() : 0.0f;
							if (cmdPen > 0.0f) {
								penThickness = cmdPen;
							}
							Rect clipR = g.setClip(new Rect(dpi, dpi_ratio, dpi + width, dpi_ratio + height));
							double thumbX = 0.0;
							double thumbY = 0.0;
							double thumbW = 0.0;
							double thumbH = 0.0;
							ImageTask timg = null;
							boolean sideBySide = true;
							// A video thumbnail is loaded only when videoinfo is an object, the
							// show-video-audit option is on and its thumbnail string is non-empty.
							if (amap.find("videoinfo") != null) {
								FormNode videoNode = amap.get("videoinfo");
								if (videoNode != null && videoNode.getType() == 1) {
									boolean optionPainting = document.getDocumentView().peekPendingResult().getEFormOptions().isSignPadShowVideoAuditInfo();
									AttributeMap vamap = (AttributeMap)videoNode;
									if (optionPainting && vamap.find("thumbnail") != null) {
										FormNode thumbNode = vamap.get("thumbnail");
										if (thumbNode != null && thumbNode.getType() == 3) {
											String thumbnail = thumbNode.getValue();

											if (!OZ.isNullOrEmpty(thumbnail)) {
												timg = document.settings.renderer.loadImage(
												thumbnail, false, this.getImageDpi(), 0);
												// A wide shape puts the thumbnail in the right 30%
												// and gives the signature the left 70% at full
												// height; other shapes split top and bottom.
												// Example: a 200 by 80 shape gives a 140 by 80
												// signature and a 60 by 80 thumbnail at x+140; an 80
												// by 200 shape gives an 80 by 100 signature above an
												// 80 by 100 thumbnail at y+100.
												if (this.width > this.height) {
													thumbX = this.width * 0.7;
													thumbY = this.height;
													thumbW = this.width * 0.3;
													thumbH = this.height;
												} else {
													thumbX = this.width;
													thumbY = this.height / 2.0;
													thumbW = this.width;
													thumbH = this.height / 2.0;
													sideBySide = false;
												}
											}
										}
									}
								}
							}

							if (timg != null) {
								double thumbLeft = dpi;
								double thumbTop = dpi_ratio;
								if (sideBySide) {
									thumbLeft += thumbX;
								} else {
									thumbTop += thumbY;
								}
								g.drawImageAt(timg, thumbLeft, thumbTop, thumbW, thumbH, 17);
							}

							// thumbX and thumbY act as the width and height of the signature area
							// in all three renderings, which are drawn from the shape's origin.
							if (checkPixel) {
								String imageData = new DataUri(infoData).getData();
								this.drawLinkedImage(g, document.settings.renderer.loadImage(imageData, false, 
										this.getImageDpi(), 0), 
										dpi, dpi_ratio, thumbX, thumbY, false, 0.0, "");
							} else if (checkImage) {
								g.drawImageAt(document.settings.renderer.loadImage(infoData, false, 
										this.getImageDpi(), 0), 
										dpi, dpi_ratio, thumbX, thumbY, 17);
							} else if (frame2 != null) {
								CanvasPathSink sink = new CanvasPathSink(g, 0.0f, 0.0f, 1.0f, 1.0f);
								StrokedPathRenderer wrapper = new StrokedPathRenderer(frame2.getSubCommand(), sink, 
										(float)dpi , (float)dpi_ratio, (float)thumbX, (float)thumbY, penThickness, this.getSignColor());
								wrapper.setFlag(false);
								RenderBase.walkCommands(frame2.buffer, wrapper);
								wrapper.finish();
							}
							g.setClip(clipR);
						}
					}
				} else if (DataUriPrefix.OZDPI.matches(this.content)) {
					// OZDPI content carries its own dpi, which drawLinkedImage uses to size the
					// image at its natural print size.
					DataUri uri = new DataUri(this.content);
					this.drawLinkedImage(g, image2, dpi, dpi_ratio,
							this.getScaleX(), this.getScaleY(), cached, uri.dpi, uri.getData());
				} else {
					// When createPainter returns non-null, that value is handed back to
					// restorePainter after the image draw.
					Object vectorDesc = this.createPainter(g, dpi, dpi_ratio);
					// With no preloaded task and cached true, the content is handed to the
					// renderer's loadImage at the shape's image dpi.
					if (image2 == null && cached) {
						image2 = document.settings.renderer.loadImage(this.content, false, this.getImageDpi(), 0);
					}
					if (image2 != null) {
						g.drawImageAt(image2, dpi, dpi_ratio,
								this.getScaleX(), this.getScaleY(), 17);
					}

					if (vectorDesc != null) {
						this.restorePainter(vectorDesc, g);
					}
				}
			}
		}
		
		// frameOnly is false only after paintBackground drew the inset, which takes the place of
		// the border.
		if (frameOnly) {
			if (this.getBorderStyle() == null) {
				if (!this.isBorderHidden()) {
					this.drawBorder(g, dpi, dpi_ratio);
				}
			}
		}
	}

	/**
	 * Places an image inside the scaleX by scaleY box at x, y. With srcDpi 0 it fills the box;
	 * otherwise its size is pixels / srcDpi * 72, centered, then aligned by getImageStyle: 8 top,
	 * 9 top-right, 10 left, 11 right, 12 bottom-left, 13 bottom, 14 bottom-right, anything else
	 * centered. Example: 288 by 144 pixels at 144 dpi draws 144 by 72; in a 200 by 100 box the
	 * centered offsets are 28 and 14, and style 9 gives 56 and 0.
	 */
	private void drawLinkedImage(BaseCanvas g, ImageTask image2, 
			double x, double y, double scaleX, double scaleY, 
			boolean cached, double srcDpi, String imageId) {
		double renderX = x;
		double renderY = y;
		double renderW = scaleX;
		double renderH = scaleY;
		
		double drawX = 0;
		double drawY = 0;
		int alignMode = -1;	
		alignMode = this.getImageStyle();
		
		if (image2 != null && image2.getOriginal() != null) {
			double currentScaleX = 0.0;
			double currentScaleY = 0.0;
			if (srcDpi == 0.0) {
				currentScaleX = renderW;
				currentScaleY = renderH;
			} else {						
				currentScaleX = (double)image2.getOriginal().getWidth() / srcDpi * 72;
				currentScaleY = (double)image2.getOriginal().getHeight() / srcDpi * 72;
			}
			// The int casts truncate the offsets to whole units.
			drawX = (int)(((double)renderW / 2.0) - ((currentScaleX) / 2.0));
			drawY = (int)(((double)renderH / 2.0) - (currentScaleY / 2.0));
			
			if (alignMode == 8) {
				drawY = 0;						
			} else if (alignMode == 9) {
				drawY = 0;
				drawX = (int)(renderW - currentScaleX);
			} else if (alignMode == 10) {
				drawX = 0;
			} else if (alignMode == 11) {
				drawX = (int)(renderW - currentScaleX);
			} else if (alignMode == 12) {
				drawX = 0;
				drawY = (int)(renderH - currentScaleY);
			} else if (alignMode == 13) {
				drawY = (int)(renderH - currentScaleY);
			} else if (alignMode == 14) {
				drawX = (int)(renderW - currentScaleX);
				drawY = (int)(renderH - currentScaleY);
			}
			
			g.drawImageAt(image2, renderX + drawX, renderY + drawY, currentScaleX, currentScaleY, 17);
		} else if (cached) {
			image2 = document.settings.renderer.loadImage(imageId, false, this.getImageDpi(), 0);
			
			double currentScaleX = 0.0;
			double currentScaleY = 0.0;
			if (srcDpi == 0.0) {
				currentScaleX = renderW;
				currentScaleY = renderH;
			} else {
				int iWidth = image2.getDefaultWidth();
				int iHeight = image2.getDefaultHeight();
				
				if (image2.getOriginal() != null) {
					iWidth = image2.getOriginal().getWidth();
					iHeight = image2.getOriginal().getHeight();
				}							
				currentScaleX = (double)iWidth / srcDpi * 72;
				currentScaleY = (double)iHeight / srcDpi * 72;
			}
			drawX = (int)(((double)renderW / 2.0) - ((currentScaleX) / 2.0));
			drawY = (int)(((double)renderH / 2.0) - (currentScaleY / 2.0));
			
			if (alignMode == 8) {
				drawY = 0;						
			} else if (alignMode == 9) {
				drawY = 0;
				drawX = (int)(renderW - currentScaleX);
			} else if (alignMode == 10) {
				drawX = 0;
			} else if (alignMode == 11) {
				drawX = (int)(renderW - currentScaleX);
			} else if (alignMode == 12) {
				drawX = 0;
				drawY = (int)(renderH - currentScaleY);
			} else if (alignMode == 13) {
				drawY = (int)(renderH - currentScaleY);
			} else if (alignMode == 14) {
				drawX = (int)(renderW - currentScaleX);
				drawY = (int)(renderH - currentScaleY);
			}
			
			g.drawImageAt(image2, renderX + drawX, renderY + drawY, currentScaleX, currentScaleY, 17);
		}
	}
	
	/**
	 * Fills the shape and returns the frameOnly flag to use. An empty, non-hidden pad gets white
	 * when the keep-background option is off and it is painted as a frame or forced full, and its
	 * fill color otherwise; a filled pad gets white unless that option is on. The inset drawn for
	 * draw mode 1 with kind 1 replaces the border, so false is returned in that case.
	 */
	public boolean paintBackground(BaseCanvas g, double dpi, double dpi_ratio,
			boolean noContent, boolean asFrame, boolean forceFull, boolean renderable, boolean frameOnly) {
		if (noContent) {
			if (!this.isHidden()) {
				int displayColor;
				if (!renderable && (asFrame || forceFull)) {
					displayColor = OZ.rgb(255, 255, 255);
				} else {
					displayColor = this.getFillColor();
				}
				this.paintBackground(g, dpi, dpi_ratio, displayColor);
				if (!asFrame && !forceFull &&
						this.getDrawMode() == 1 &&
						this.getKind() == 1) {
					TextShape.drawInset(this, g, dpi, dpi_ratio);
					frameOnly = false;
				}
			}
		} else {
			int displayColor = OZ.rgb(255, 255, 255);
			if (renderable) {
				displayColor = this.getFillColor();
			}
			this.paintBackground(g, dpi, dpi_ratio, displayColor);
		}
		return frameOnly;
	}
	
	/**
	 * Signed shapes draw their frame text under the signature through paintFrame with asFrame
	 * false.
	 */
	private void paintText(BaseCanvas g, boolean selected,
			double dpi, double dpi_ratio) {
		this.paintFrame(g, selected, dpi, dpi_ratio, false);			
	}

	/**
	 * Draws the empty-pad face by kind: 1 text, 2 fitted image within getEmptyBounds, 8 cell
	 * content, any other kind nothing; then a captioned label while a caption height remains. In
	 * draw mode 0 the caption is as tall as getIconSize, and when content is present and not
	 * framing, the face starts captionHeight + 3 to the right (an icon size of 20 moves left by
	 * 23). Framing instead pulls left back by getExtraWidth and drops the caption.
	 */
	private void paintFrame(BaseCanvas g, boolean selected,
			double dpi, double dpi_ratio, boolean asFrame) {
		double captionHeight = 0.0;				
		if (this.getDrawMode() == 0) {
			captionHeight = this.getIconSize();
		}
		Rect bounds;
		if (this.getKind() == 2) {
			bounds = this.getEmptyBounds();
		} else {
			bounds = this.getBounds();
		}
		if (!asFrame &&
				captionHeight > 0.0) {
			if (!OZ.isNullOrEmpty(this.content)) {
				bounds.left += captionHeight + 3.0;
			}
		}
		if (asFrame) {
			bounds.left -= this.getExtraWidth();
			captionHeight = 0;
		}
		
		switch (this.getKind()) {
			case 1:
				drawText(g, dpi, dpi_ratio, bounds.left, bounds.top,
					bounds.right, bounds.bottom, selected);
				break;
			case 2:
				drawImageFitted(g, dpi, dpi_ratio, bounds.left, bounds.top,
					bounds.right, bounds.bottom, selected);
				break;
			case 8:
				drawCellContent(g, dpi, dpi_ratio, bounds.left, bounds.top,
					bounds.right, bounds.bottom, selected);
				break;
			default:
				break;
		}
		if (captionHeight > 0.0) {
			ShapePainter.drawCaptionedLabel
				(this, g, dpi, dpi_ratio, captionHeight, selected);
		}
	}

	@Override
	public void drawContent(BaseCanvas g, double dpi, double dpi_ratio) {
	}

	/**
	 * Returns the value exported for a format: the three prefixed vector forms and OZDPI values
	 * are returned unchanged, and anything else goes through the client context's toDataUrl as an
	 * image.
	 */
	@Override
	public String getTextAt(int index) {
		if (this.content.length() > 16 && this.content.substring(0, 16).equals("data:image/ozvp;")) {
			return this.content;
		}
		if (this.content.length() > 16 && this.content.substring(0, 16).equals("data:image/ozpt;")) {
			return this.content;
		}
		if (this.content.length() > 16 && this.content.substring(0, 16).equals("data:image/ozvs;")) {
			return this.content;
		}
		if (DataUriPrefix.OZDPI.matches(this.content)) {
			return this.content;
		}
		
		return this.document.getClientContext().toDataUrl(this.content, "image");			
	}
	
	/**
	 * Exports the getTextAt value for formatId into the attribute table.
	 */
	@Override
	public void writeAttribute(AttributeTable table, int formatId) {
		table.setShapeValue(this, formatId, this.getTextAt(formatId));
	}
	
	/**
	 * Imports a value only when the table holds one for this shape and format, through
	 * setTextSilent, so no change is recorded.
	 */
	@Override
	public void readAttribute(AttributeTable table, int formatId) {
		StringRef recValue = new StringRef("");
		if (table.getShapeValue(this, formatId, recValue)) {
			this.setTextSilent((String)recValue.value);
		}	
	}
	
	/**
	 * Non-positive widths are ignored, so once set the stored width stays positive;
	 * renderToDataUri draws only when both sign image sides are non-zero.
	 */
	public void setSignImageWidth(int value) {
		if (value <= 0) {
			return;
		}
		props = props.with(2229794, value);
	}
	
	public int getSignImageWidth() {
		return props.getInt(2229794);
	}
	
	public void setSignImageHeight(int value) {
		if (value <= 0) {
			return;
		}
		props = props.with(2229795, value);
	}
	
	public int getSignImageHeight() {
		return props.getInt(2229795);
	}
	
	/**
	 * renderToDataUri reads this value as its output format code: 512 returns content unchanged, 1
	 * and 17 binary, 2 and 18 gray, 261 ARGB, others RGB.
	 */
	public void setDpi(int value) {
		props = props.with(2229796, value);
	}

	public int getDpi() {
		return props.getInt(2229796);
	}
	
	/**
	 * A stored value that is non-positive or NaN reads as 1.0, so callers always get a positive
	 * pen scale.
	 */
	public double getScaleFactor() {
		double value = props.getDouble(2229816);
		return (value > 0)?
			value : 1.0;
	}
	
	public void setScaleFactor(double value) {
		if (value > 0) {
			props = props.with(2229816, value);
		}
	}

	/** SIGNCOLOR: pen color of the signature strokes. */
	public int getSignColor() {
		return props.getColor(2229849);
	}
	
	/**
	 * Stores the pen color that getSignColor reads; the stream constructor fills the same key from
	 * its color field.
	 */
	public void setRotation(int value) {
		props = props.withColor(2229849, value);
	}

	public int getDrawMode() {
		return props.getInt(2229881);
	}
	
	public void setDrawMode(int value) {
		props = props.with(2229881, value);
	}
	
	/**
	 * Applies a new value coming from index. Only when content really changes does it mark the
	 * viewer dirty and call applyChange, passing the revision read before setTextSilent ran.
	 */
	public void updateText(String value, int index) {
		int revision = this.getRevision();
		String oldContent = this.content;
		this.setTextSilent(value);
		if (!oldContent.equals(this.content)) {
			if (this.document != null && this.document.getViewer() != null) {
				this.document.getViewer().setDirty(true);
			}
			this.applyChange(index, revision);
		}
	}
	
	/**
	 * Stores user input and reports whether content changed. Input equal to the secondary name,
	 * which getText shows for an empty pad, clears content, so echoing that text back is not
	 * stored as a signature.
	 */
	@Override
	public boolean acceptUserInput(String value) {
		String oldContent = this.content;
		if (this.getSecondaryName().equals(value)) {
			this.setTextSilent("");
		} else {
			this.setTextSilent(value);
		}
		return !oldContent.equals(this.content);
	}
	
	/**
	 * Reads the signinfo string out of an ozvs value, skipping its fixed 16-character prefix. Any
	 * failure, such as a short or unparsable string, gives an empty string; when videoInfo is
	 * given, a videoinfo object is merged into it.
	 */
	public static String extractSignInfo(String data) {
		return extractSignInfo(data, (AttributeMap)null);
	}
	
	public static String extractSignInfo(String data, AttributeMap videoInfo) {
		String signInfo = "";
		try {
			String json = data.substring(16);
			FormNode root = new FormParser(json).parse();
			if (root != null && root.getType() == 1) {
				AttributeMap amap = (AttributeMap)root;
				if (amap.find("signinfo") != null) {
					FormNode infoNode = amap.get("signinfo");
					if (infoNode != null && infoNode.getType() == 3) {
						String value = infoNode.getValue();
						if (!OZ.isNullOrEmptyText(value)) {
							signInfo = value;
						}
					}
				}
				if (videoInfo != null && amap.find("videoinfo") != null) {
					FormNode videoNode = amap.get("videoinfo");
					if (videoNode != null && videoNode.getType() == 1) {
						videoInfo.putAll((AttributeMap)videoNode);
					}
				}
			}
		} catch (Throwable e) {
			signInfo = "";
		}
		return signInfo;
	}
	
	/** The content as an image data URI (ShapeDocument's form values): renderToDataUri. */
	public String getEncodedText(boolean fitToSize) {
		return renderToDataUri(fitToSize);
	}

	/**
	 * Rasterizes content as a data URI; format 512 returns content as is. An ozvs value is
	 * unpacked: its signinfo is rendered by the two-argument overload and packed back with any
	 * videoinfo into new ozvs JSON, so the wrapper stays while its inner URI becomes PNG or BMP.
	 */
	public String renderToDataUri(boolean fitToSize) {
		if (this.getDpi() == 512) {
			return this.content;
		}
		String current = this.content;
		if (current.length() > 16 && current.substring(0, 16).equals("data:image/ozvs;")) {
			AttributeMap result = new AttributeMap();
			AttributeMap videoInfo = new AttributeMap();
			String signInfo = this.renderToDataUri(fitToSize, extractSignInfo(current, videoInfo));
			result.put("signinfo", new AttributeValue(signInfo));
			if (videoInfo.getKeys().size() > 0) {
				result.put("videoinfo", videoInfo);
			}
			return "data:image/ozvs;" + result.toJson();
		}
		return this.renderToDataUri(fitToSize, current);
	}
	
	/**
	 * Draws data into a BufferedImage and encodes it as base64 BMP (formats 17 and 18) or PNG (all
	 * others). Returns an empty string when the shape or the sign image has a zero side, or when
	 * encoding yields no bytes; writer failures are rethrown as StreamException.
	 */
	public String renderToDataUri(boolean fitToSize, String data) {
		int format = this.getDpi();
		if (format == 512) {
			return data;
		}
		if (this.width != 0.0 && this.height != 0.0 && this.getSignImageWidth() != 0 && this.getSignImageHeight() != 0) {
			double offsetX = 0.0;
			double offsetY = 0.0;
			double drawWidth = this.width;
			double drawHeight = this.height;
			double scale;
			int imageWidth;
			int imageHeight;
			// fitToSize renders at the sign image size with one uniform scale and centered
			// padding; otherwise the image has the shape's size and scale 1. Example: a 300 by 100
			// shape into 450 by 400 gives scaleX 1.5, scaleY 4, scale 1.5, drawHeight 150 and
			// offsetY 125, so the strokes sit in a centered 450 by 150 band.
			if (fitToSize) {
				drawWidth = this.getSignImageWidth();
				drawHeight = this.getSignImageHeight();
				double scaleX = this.getSignImageWidth() / this.width;
				double scaleY = this.getSignImageHeight() / this.height;
				scale = OZ.minOf(scaleX, scaleY);
				// The axis with the larger factor is shrunk to the shape's aspect and the freed
				// space split evenly on both sides.
				if (scaleX != scaleY) {
					if (scaleX > scaleY) {
						double fullWidth = drawWidth;
						drawWidth = drawHeight * this.width / this.height;
						offsetX += (fullWidth - drawWidth) / 2.0;
					} else {
						double fullHeight = drawHeight;
						drawHeight = drawWidth * this.height / this.width;
						offsetY += (fullHeight - drawHeight) / 2.0;
					}
				}
				imageWidth = this.getSignImageWidth();
				imageHeight = this.getSignImageHeight();
			} else {
				scale = 1.0;
				imageWidth = (int)this.width;
				imageHeight = (int)this.height;
			}
			// Formats 1 and 17 force monochrome drawing to match the binary image; the others keep
			// the document's setting.
			boolean monochrome = document.isMonochrome();
			BufferedImage image;
			switch (format) {
				case 1:
				case 17:
					image = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_BYTE_BINARY);
					monochrome = true;
					break;
				case 2:
				case 18:
					image = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_BYTE_GRAY);
					break;
				case 261:
					image = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_ARGB);
					break;
				default:
					image = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_RGB);
					break;
			}
			Graphics2D graphics = image.createGraphics();
			// The background color is the fill color when the keep-background option is on,
			// otherwise white.
			if (document.getDocumentView().peekPendingResult().getEFormOptions().isSignPadKeepBackgroundColor()) {
				graphics.setColor(new Color(OZ.red(this.getFillColor()), OZ.green(this.getFillColor()),
						OZ.blue(this.getFillColor())));
			} else {
				graphics.setColor(Color.WHITE);
			}
			// formats with the 0x100 bit keep a transparent background
			if ((format & 0x100) == 0) {
				graphics.fillRect(0, 0, imageWidth, imageHeight);
			}
			// Same prefixes as paintContent, drawn onto a PageRenderer at 72 units, with the
			// stroke width multiplied by scale.
			if (data.length() > 16 && data.substring(0, 16).equals("data:image/ozvp;")) {
				BufferCommand command = parseData(data, new StringRef(""));
				if (command != null) {
					PageRenderer canvas = new PageRenderer(graphics, document.settings.properties, monochrome,
							document.getDepth(), document.settings.styleMask, document.getRowHeight(), 72, 1.0, null, 3);
					CanvasPathSink sink = new CanvasPathSink(canvas, 0.0f, 0.0f, 1.0f, 1.0f);
					StrokedPathRenderer renderer = new StrokedPathRenderer(command.getSubCommand(), sink,
							(float)offsetX, (float)offsetY, (float)drawWidth, (float)drawHeight,
							(float)(this.getScaleFactor() * scale), this.getSignColor());
					renderer.setFlag(false);
					RenderBase.walkCommands(command.buffer, renderer);
					renderer.finish();
				}
			} else if (data.length() > 16 && data.substring(0, 16).equals("data:image/ozpt;")) {
				// Text is drawn with the fitted area's scale and offsets, from origin 0,0 within
				// the shape bounds, using the same temporary font and kind swap as paintContent.
				PageRenderer canvas = new PageRenderer(graphics, document.settings.properties, monochrome,
						document.getDepth(), document.settings.styleMask, document.getRowHeight(), 72, scale, null, 3);
				canvas.setOffsetX(offsetX);
				canvas.setOffsetY(offsetY);
				String fontFamily = data.substring("data:image/ozpt;".length());
				Rect bnds = this.getBounds();
				String oldFontfamily = this.getFontFamily();
				this.setFontName(fontFamily);
				int oldKind = this.getKind();
				if (oldKind != 1) {
					this.setKind(1);
					this.drawText(canvas, 0.0, 0.0, bnds.left, bnds.top, bnds.right, bnds.bottom, true);
					this.setKind(oldKind);
				} else {
					this.drawText(canvas, 0.0, 0.0, bnds.left, bnds.top, bnds.right, bnds.bottom, true);
				}
				this.setFontName(oldFontfamily);
			} else if (DataUriPrefix.OZDPI.matches(data)) {
				// An OZDPI image is centered at its natural size times scale; for example, 300
				// pixels at 150 dpi with scale 1.5 is 300/150*72*1.5 = 216 units wide. A dpi of 0
				// fills the whole image instead.
				PageRenderer canvas = new PageRenderer(graphics, document.settings.properties, monochrome,
						document.getDepth(), document.settings.styleMask, document.getRowHeight(), 72, 1.0, null, 3);
				DataUri uri = new DataUri(data);
				double srcDpi = uri.dpi;
				ImageTask task = document.settings.renderer.loadImage(uri.getData(), false, this.getImageDpi(), 0);
				double targetWidth;
				double targetHeight;
				if (srcDpi == 0.0) {
					targetWidth = imageWidth;
					targetHeight = imageHeight;
				} else {
					int pixelWidth = task.getDefaultWidth();
					int pixelHeight = task.getDefaultHeight();
					if (task.getOriginal() != null) {
						pixelWidth = task.getOriginal().getWidth();
						pixelHeight = task.getOriginal().getHeight();
					}
					targetWidth = pixelWidth / srcDpi * 72.0 * scale;
					targetHeight = pixelHeight / srcDpi * 72.0 * scale;
				}
				canvas.drawImageAt(task, imageWidth / 2.0 - targetWidth / 2.0, imageHeight / 2.0 - targetHeight / 2.0,
						targetWidth, targetHeight, 17);
			} else {
				// Any other value is loaded through the renderer and stretched over the full
				// image.
				new PageRenderer(graphics, document.settings.properties, monochrome, document.getDepth(),
						document.settings.styleMask, document.getRowHeight(), 72, 1.0, null, 3)
						.drawImageAt(document.settings.renderer.loadImage(data, false, this.getImageDpi(), 0), 0.0, 0.0,
								imageWidth, imageHeight, 17);
			}
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			String imageFormat;
			byte[] bytes;
			// Formats 17 and 18 go to BMP without write parameters; every other format goes to PNG
			// with the writer's default parameters.
			try {
				switch (format) {
					case 17:
					case 18: {
						imageFormat = "bmp";
						// next() takes the first registered writer, and ImageIO.setUseCache(false)
						// sets a JVM-wide flag so image streams are buffered in memory instead of
						// a temporary cache file.
						ImageWriter writer = ImageIO.getImageWritersByFormatName("bmp").next();
						ImageIO.setUseCache(false);
						ImageOutputStream ios = ImageIO.createImageOutputStream(stream);
						try {
							writer.setOutput(ios);
							writer.write(null, new IIOImage(image, null, null), null);
						} finally {
							writer.dispose();
							// The writer and the image stream are released in finally even when
							// write fails.
							ios.close();
						}
						bytes = stream.toByteArray();
						break;
					}
					default: {
						imageFormat = "png";
						ImageWriter writer = ImageIO.getImageWritersByFormatName("png").next();
						ImageWriteParam writeParam = writer.getDefaultWriteParam();
						ImageIO.setUseCache(false);
						ImageOutputStream ios = ImageIO.createImageOutputStream(stream);
						try {
							writer.setOutput(ios);
							writer.write(null, new IIOImage(image, null, null), writeParam);
						} finally {
							writer.dispose();
							ios.close();
						}
						bytes = stream.toByteArray();
						break;
					}
				}
			} catch (Throwable e) {
				throw new StreamException(e);
			} finally {
				// Closing a ByteArrayOutputStream has no effect, and any exception from it is
				// ignored.
				if (stream != null) {
					try {
						stream.close();
					} catch (Exception e) {
					}
				}
			}
			String result = "";
			// An Error from the encoder leaves the result empty.
			if (bytes != null && bytes.length > 0) {
				try {
					Base64Encoder codec = new Base64Encoder();
					result = "data:image/" + imageFormat + ";base64," + codec.encode(bytes);
				} catch (Error e) {
				}
			}
			return result;
		}
		return "";
	}
	
	/**
	 * Border sides and colors are read straight from their props keys.
	 */
	@Override
	public Spacing getLeftBorder() {
		return (Spacing)props.getObject(1179650);
	}
	
	@Override
	public Spacing getTopBorder() {
		return (Spacing)props.getObject(1179649);
	}
	
	@Override
	public Spacing getBottomBorder() {
		return (Spacing)props.getObject(1179652);
	}
	
	@Override
	public Spacing getRightBorder() {
		return (Spacing)props.getObject(1179651);
	}
	
	@Override
	public int getTopBorderColor() {
		return props.getColor(1179681);
	}
	
	@Override
	public int getRightBorderColor() {
		return props.getColor(1179683);
	}
	
	@Override
	public int getLeftBorderColor() {
		return props.getColor(1179682);
	}
	
	@Override
	public int getBottomBorderColor() {
		return props.getColor(1179684);
	}
	
	/**
	 * A shape with a border style always reports 2; otherwise the stored vertical alignment is
	 * returned.
	 */
	@Override
	public int getVerticalAlign() {
		if (this.getBorderStyle() != null) {
			return 2;
		}
		return props.getInt(2162693);
	}
	
	@Override
	public boolean isBorderHidden() {
		return props.getBoolean(1179654);
	}
	
	/**
	 * The primary and secondary names are the 2229817 and 2229824 strings of the stream; getText
	 * shows the primary name for a filled pad and the secondary name for an empty one.
	 */
	public void setPrimaryName(String value) {
		props = props.with(2229817, value);
	}
	
	public String getPrimaryName() {
		return props.getString(2229817);
	}
	
	public void setSecondaryName(String value) {
		props = props.with(2229824, value);
	}
	
	public String getSecondaryName() {
		return props.getString(2229824);
	}

	public void setPaddingLeft(double value) {
		props = props.with(2229828, value);
	}
	
	public double getPaddingLeft() {
		return props.getDouble(2229828);
	}

	public void setPaddingTop(double value) {
		props = props.with(2229830, value);
	}
	
	public double getPaddingTop() {
		return props.getDouble(2229830);
	}

	public void setPaddingRight(double value) {
		props = props.with(2229827, value);
	}
	
	public double getPaddingRight() {
		return props.getDouble(2229827);
	}

	public void setPaddingBottom(double value) {
		props = props.with(2229829, value);
	}
	
	public double getPaddingBottom() {
		return props.getDouble(2229829);
	}

	public String getSignerInfo() {
		return props.getString(2229831);
	}
	
	/**
	 * Changing the signer info changes which group this shape resolves to, so the group cache is
	 * cleared for the next getGroup.
	 */
	public void setSignerInfo(String value) {
		this.clearGroupCache();
		props = props.with(2229831, value);
	}

	/**
	 * When getGroup finds a SignPadShape, its pad type wins over the stored value, and writeTo
	 * then writes the group's value.
	 */
	public int getMultiScreenPadType() {
		SignPadShape group = this.getGroup();
		if (group != null) {
			return group.getPadType();
		}
		return props.getInt(2229897);
	}
	
	public void setMultiScreenPadType(int value) {
		props = props.with(2229897, value);
	}
	
	public int getSignPadType() {
		SignPadShape group = this.getGroup();
		if (group != null) {
			return group.getPadType();
		}
		return props.getInt(2229909);
	}
	
	public void setSignPadType(int value) {
		props = props.with(2229909, value);
	}

	/**
	 * Both view-type getters return the group's getViewType when a group exists, and the stored
	 * value only otherwise.
	 */
	public int getViewType2() {
		SignPadShape group = this.getGroup();
		if (group != null) {
			return group.getViewType();
		}
		return props.getInt(2229912);
	}
	
	public void setViewType2(int value) {
		props = props.with(2229912, value);
	}
	
	public int getViewType() {
		SignPadShape group = this.getGroup();
		if (group != null) {
			return group.getViewType();
		}
		return props.getInt(2229911);
	}
	
	public void setViewType(int value) {
		props = props.with(2229911, value);
	}
	
	public boolean isKeepAspect() {
		return props.getBoolean(2229913);
	}
	
	public void setKeepAspect(boolean value) {
		props = props.with(2229913, value);
	}

	public String getSignerName() {
		return props.getString(2230151);
	}
	
	public void setSignerName(String value) {
		props = props.with(2230151, value);
	}

	public String getPrimaryText() {
		return props.getString(2230039);
	}
	
	public void setPrimaryText(String value) {
		props = props.with(2230039, value);
	}

	public String getSecondaryText() {
		return props.getString(2230040);
	}
	
	public void setSecondaryText(String value) {
		props = props.with(2230040, value);
	}

	public int getMarginTopValue() {
		return props.getInt(2230048);
	}
	
	public void setMarginTop(int value) {
		props = props.with(2230048, value);
	}

	public int getMarginRightValue() {
		return props.getInt(2230049);
	}
	
	public void setMarginRight(int value) {
		props = props.with(2230049, value);
	}

	public int getMarginBottomValue() {
		return props.getInt(2230050);
	}
	
	public void setMarginBottom(int value) {
		props = props.with(2230050, value);
	}

	public int getMarginLeftValue() {
		return props.getInt(2230051);
	}
	
	public void setMarginLeft(int value) {
		props = props.with(2230051, value);
	}

	public int getPadTopValue() {
		return props.getInt(2230052);
	}
	
	public void setPadTop(int value) {
		props = props.with(2230052, value);
	}

	public int getPadBottomValue() {
		return props.getInt(2229799);
	}
	
	public void setPadBottom(int value) {
		props = props.with(2229799, value);
	}

	public boolean isVisibleValue() {
		return props.getBoolean(2229585);
	}
	
	public void setVisible(boolean value) {
		props = props.with(2229585, value);
	}

	public void setSpacingX(int value) {
		props = props.with(2229586, value);
	}
	
	public int getSpacingX() {
		return props.getInt(2229586);
	}

	/**
	 * Finds the LabelShape named by the link name. A cached pad is returned when its name matches;
	 * otherwise findDefinition is asked, and only a result with type code 306 is cached and
	 * returned. Null comes back when nothing is found or the definition has another type.
	 */
	public LabelShape getLinkedLabel() {
		String linkName = this.getLinkName();
		if (this.cachedPad != null &&
			this.cachedPad.getName() == linkName) {
			return this.cachedPad;
		}
		FormatShape sh = document.findDefinition(linkName);					
		if (sh == null) {
			return null;
		}
			
		switch (sh.getTypeCode()) {
			case 306:
				this.cachedPad = (LabelShape)sh;
				return this.cachedPad;
			default:
				return null;
		}	
	}
	
	public void setLinkName(String value) {
		props = props.with(2229905, value);
	}
	
	public String getLinkName() {
		return props.getString(2229905);
	}
	
	public boolean isAutoWidth() {
		return props.getBoolean(2230054);
	}
	
	public void setAutoWidth(boolean value) {
		props = props.with(2230054, value);
	}
	
	public boolean isAutoHeight() {
		return props.getBoolean(2230055);
	}
	
	public void setAutoHeight(boolean value) {
		props = props.with(2230055, value);
	}

	public String getSignedValue() {
		return props.getString(2230112);
	}
	
	public void setSignedValue(String value) {
		props = props.with(2230112, value);
	}

	public int getFlags() {
		return props.getInt(2230135);
	}
	
	public void setFlags(int value) {
		props = props.with(2230135, value);
	}
	
	/**
	 * Tests bit 1 of getFlags; for example, flags 3 passes and 4 fails.
	 */
	public boolean hasFlagOne() {
		return ((this.getFlags() & 1) == 1);
	}
	
	/**
	 * True when bit 4 of getFlags is clear; 3 gives true and 5 gives false.
	 */
	public boolean hasNoFlagFour() {
		return ((this.getFlags() & 4) == 0);
	}
	
	/** The shape has an image of its own to paint, apart from a signed value. */
	public boolean isRendered() {
		return !OZ.isNullOrEmptyText(this.content);
	}

	/** Called while the user draws on the pad, after each pause; the drawing changed the shape. */
	public void onDragged(int slot) {
		markDirty(true);
	}

	public boolean isSigned() {
		return props.getBoolean(2230115);
	}
	
	public void setSigned(boolean value) {
		props = props.with(2230115, value);
	}

	/**
	 * Collects every type-57 shape in the same document with an equal signer-info string, in
	 * document order; with no signer info the list holds only this shape.
	 */
	public ObjectList getSiblingsInGroup() {
		ObjectList siblings = new ObjectList(ImageShape.class);
		String groupName = this.getSignerInfo();
		if (OZ.isNullOrEmptyText(groupName)) {
			siblings.add(this);
			return siblings;
		}
		ObjectList all = this.document.getAllNodes();
		for (int i = 0; i < all.size(); i++) {
			ShapeComponent crr = (ShapeComponent)all.get(i);
			if (crr.getTypeCode() == 57 &&
				this.document == crr.document &&
				groupName.equals(((ImageShape)crr).getSignerInfo())) {
				siblings.add((ImageShape)crr);
			}
		}
		return siblings;
	}
	
	/**
	 * Looks the group up once and keeps the answer, null included, until clearGroupCache resets
	 * cachedGroupLoaded.
	 */
	public SignPadShape getGroup() {
		if (this.cachedGroupLoaded) {
			return this.cachedGroup;
		}
		
		this.cachedGroup = this.findGroup(this.getSignerInfo());
		this.cachedGroupLoaded = true;
		return this.cachedGroup;
	}
	
	/**
	 * Linear search of the document's groups by exact name; the first match wins.
	 */
	private SignPadShape findGroup(String name) {
		if (OZ.isNullOrEmptyText(name)) {
			return null;
		}
		
		ObjectList groups = document.getGroups();
		for (int i = 0; i < groups.size(); i++) {
			SignPadShape grp = (SignPadShape)groups.get(i);
			if (grp.getName().equals(name)) {
				return grp;
			}
		}
		
		return null;
	}
	
	public void clearGroupCache() {
		this.cachedGroupLoaded = false;
		
		if (this.cachedGroup != null) {
			this.cachedGroup = null;
		}
	} 

	/**
	 * Returns the options text from the # header of an ozvp or OZDPI value. It returns an empty
	 * string when there is no header, a separator is missing, the declared length runs past the
	 * string, or anything throws. Example: for a body of #100:5:abcde2.0:path it returns abcde.
	 */
	public static String parseFrameId(String content) {
		try
		{
			String stripped = "";
			if (content.length() > 16 && content.substring(0, 16).equals("data:image/ozvp;")) {
				stripped = content.substring(16);
			} else if (DataUriPrefix.OZDPI.matches(content)) {
				stripped = DataUriPrefix.OZDPI.stripPrefix(content);
			}
			if (stripped.length() > 0 && stripped.charAt(0) == '#') {
				int indexSep = stripped.indexOf(':');
				if (indexSep <= 0) {
					return "";
				}
				int indexSep2 = stripped.indexOf(':', indexSep + 1);
				if (indexSep2 <= 0) {
					return "";
				}
				int lineLen = OZ.parseIntLenient(stripped.substring(indexSep + 1, indexSep + 1 + indexSep2 - indexSep - 1));
				if (stripped.length() <= (indexSep2 + 1 + lineLen)) {
					return "";
				}
				if (stripped.length() <= lineLen) {
					return "";
				}
				return stripped.substring(indexSep2 + 1, indexSep2 + 1 + lineLen);
			}
			return "";
		} catch (Exception ex){
			return "";
		}
	}

	public static BufferCommand parseData(String content, StringRef lines) {
		return ImageShape.parseData(content, lines, null);
	}
	
	/**
	 * Parses an ozvp value into path commands; content must start with the 16-character prefix. An
	 * optional #size:length:options header is peeled off first, then the text up to the first
	 * colon is the scale factor and the rest is the path, stored in lines. Null is returned for a
	 * malformed header or a failed parse. Example: #100:5:abcde2.0:path gives options abcde, scale
	 * 2.0 and lines path.
	 */
	public static BufferCommand parseData(String content, StringRef lines, FloatKey frameX) {
		float scaleFactor = 0;
		String stripped = content.substring("data:image/ozvp;".length());
		String options = "";
			
		// optional header "#<size>:<length>:<options>" in front of the path data
		if (stripped.length() > 0 && stripped.charAt(0) == '#') {
			int indexSep = stripped.indexOf(':');
			if (indexSep <= 0) {
				return null;
			}
			OZ.parseIntLenient(stripped.substring(1, indexSep));
			int indexSep2 = stripped.indexOf(':', indexSep + 1);
			if (indexSep2 <= 0) {
				return null;
			}
			int lineLen = OZ.parseIntLenient(stripped.substring(indexSep + 1, indexSep2));
			if (stripped.length() <= (indexSep2 + 1 + lineLen)) {
				return null;
			}
			if (stripped.length() <= lineLen) {
				return null;
			}
			options = stripped.substring(indexSep2 + 1, indexSep2 + 1 + lineLen);
			stripped = stripped.substring(indexSep2 + 1 + lineLen);
		}
		
		// A body without a colon makes substring throw StringIndexOutOfBoundsException, which is
		// not caught here; an empty, non-numeric or NaN scale becomes 0.
		int sepIndex = stripped.indexOf(':');
		String px = stripped.substring(0, sepIndex);
		if (!OZ.isNullOrEmptyText(px)) {
			scaleFactor = (float)OZ.parseDoubleLenient(px);
			if (Float.isNaN(scaleFactor)) {
				scaleFactor = 0;
			}
		}

		// frameX, when given, receives the parsed scale.
		if (frameX != null) {
			frameX.value = scaleFactor;
		}
		lines.value = (stripped.substring(sepIndex + 1));
			
		// The parser writes into the new BufferCommand through the delegating sink, and the frame
		// is returned only when skipSpace(false) returns true on the path text.
		BufferCommand frame = new BufferCommand(false);
		DelegatingSink target = new DelegatingSink(frame);
		CommandParser parser = new CommandParser((String)lines.value);
		parser.setTarget(target);
		if (parser.skipSpace(false)) {
			
			// Header options are applied to a fresh sub-command; when keepratio is true its line
			// width then carries the scale, which scaleToAspect reads as the aspect ratio.
			if (!OZ.isNullOrEmptyText(options)) {
				ImageShape.applyOptions(options, frame.newSubCommand(), scaleFactor);
			}
			return frame;
		}
		
		return null;
	}
	
	/**
	 * Builds the ozvp string that parseData reads back: the prefix, a #100:length:options header
	 * when a sub-command exists, the scale with four decimals, a colon and the path text.
	 * keepAspect creates a sub-command so the header can record keepratio. Example: scale 1.5 with
	 * no sub-command gives data:image/ozvp;1.5000: followed by the path.
	 */
	public static String encodeData(BufferCommand image, float scaleFactor, boolean keepAspect, String frameId, float penThickness) {
		// String.format uses the root locale, so the decimal separator is always a period.
		String sizeStr = String.format(Locale.ROOT, "%.4f", scaleFactor);
		
		TextBuffer builder = new TextBuffer();		
		builder.append("data:image/ozvp;");
		if (keepAspect && image.getSubCommand() == null) {
			image.newSubCommand();
		}
		GraphicsState options = image.getSubCommand();
		if (options != null) {
			builder.append("#100:");
			String opt = encodeOptions(options, keepAspect, frameId, penThickness);
			builder.appendInt(opt.length());
			builder.append(":");
			builder.append(opt);
		}
		builder.append(sizeStr);
		builder.appendChar(':');
		PathStringWriter writer = new PathStringWriter(builder);
		RenderBase.walkCommands(image.buffer, writer);
		
		return builder.toString();
	}
	
	/**
	 * Copies the recognized option keys from the JSON into meta, using GraphicsState fields as
	 * storage: rendertype into mode, penthickness into miter limit, frameinfo into font name,
	 * user_name and user_id into font family and style, the two location keys into dash offset and
	 * scale, reusedsign into visible, reason into label, time into timestamp. keepratio true
	 * stores aspectRatio as line width and makes the method return true; on any failure the flag
	 * reached so far is returned.
	 */
	public static boolean applyOptions(String options, GraphicsState meta, float aspectRatio) {
		boolean keepAspect = false;
		try {
			FormNode model = new FormParser(options).parse();
			if (model.getType() == 1) {
				AttributeMap amap = (AttributeMap)model;

				FormNode renderNode = amap.find("rendertype");
				if (renderNode != null && renderNode.getType() == 4) {
					meta.setMode(OZ.parseIntLenient(renderNode.getValue()));
				}
				FormNode keepNode = amap.find("keepratio");
				if (keepNode != null && keepNode.getType() == 5 && "true".equals(keepNode.getValue())) {
					keepAspect = true;
					meta.setLineWidth(aspectRatio);
				}
				FormNode widthNode = amap.find("penthickness");
				if (widthNode != null && widthNode.getType() == 4) {
					meta.setMiterLimit(OZ.parseFloat(widthNode.getValue()));
				}
				FormNode frameidNode = amap.find("frameinfo");
				if (frameidNode != null && frameidNode.getType() == 3) {
					meta.setFontName(frameidNode.getValue());
				}
				FormNode unameNode = amap.find("user_name");
				if (unameNode != null && unameNode.getType() == 3) {
					meta.setFontFamily(unameNode.getValue());
				}
				FormNode uidNode = amap.find("user_id");
				if (uidNode != null && uidNode.getType() == 3) {
					meta.setFontStyle(uidNode.getValue());
				}
				FormNode latiNode = amap.find("location_latitude");
				if (latiNode != null && latiNode.getType() == 4) {
					meta.setDashOffset(OZ.parseDoubleLenient(latiNode.getValue()));
				}
				FormNode longNode = amap.find("location_longitude");
				if (longNode != null && longNode.getType() == 4) {
					meta.setScale(OZ.parseDoubleLenient(longNode.getValue()));
				}
				FormNode reuseNode = amap.find("reusedsign");
				if (reuseNode != null && reuseNode.getType() == 5) {
					meta.setVisible("true".equals(reuseNode.getValue()));
				}
				FormNode reasonNode = amap.find("reason");
				if (reasonNode != null && reasonNode.getType() == 3) {
					meta.setLabel(reasonNode.getValue());
				}
				FormNode timeNode = amap.find("time");
				if (timeNode != null && timeNode.getType() == 4) {
					meta.setTimestamp(OZ.parseLongSafe(timeNode.getValue()));
				}
			}
		} catch (Throwable e) {
			
		}
		
		return keepAspect;
	}
	
    /**
     * Writes the GraphicsState fields back to JSON keys. rendertype is always written; other keys
     * only when their field is set, with penthickness carrying the penThickness argument and
     * frameinfo carrying frameId rather than the stored values. The visible flag is written under
     * the key reusablesign. Any failure returns an empty string.
     */
    public static String encodeOptions(GraphicsState meta, boolean keepAspect, String frameId, float penThickness) {
    	try {
	    	AttributeMap amap = new AttributeMap();
	    	
			amap.put("rendertype", new AttrValue(OZ.toStringOf(meta.getMode())));
			if (keepAspect) {
				amap.put("keepratio", new AttributeValue(FormNode.TYPE_BOOLEAN, String.valueOf(keepAspect)));
			}
			if (meta.getMiterLimit() > 0) {
				amap.put("penthickness", new AttrValue(OZ.toStringOf(penThickness)));
			}
			if (!OZ.isNullOrEmptyText(meta.getFontName())) {
				amap.put("frameinfo", new AttributeValue(frameId));
			}
			if (!OZ.isNullOrEmptyText(meta.getFontFamily())) {
				amap.put("user_name", new AttributeValue(meta.getFontFamily()));
			}
			if (!OZ.isNullOrEmptyText(meta.getFontStyle())) {
				amap.put("user_id", new AttributeValue(meta.getFontStyle()));
			}
			if (meta.getDashOffset() != 0.0) {
				amap.put("location_latitude", new AttrValue(OZ.toStringOf(meta.getDashOffset())));
			}
			if (meta.getScale() != 0.0) {
				amap.put("location_longitude", new AttrValue(OZ.toStringOf(meta.getScale())));
			}
			if (meta.isVisible()) {
				amap.put("reusablesign", new AttributeValue(FormNode.TYPE_BOOLEAN, String.valueOf(meta.isVisible())));
			}
			if (!OZ.isNullOrEmptyText(meta.getLabel())) {
				amap.put("reason", new AttributeValue(meta.getLabel()));
			}
			if (meta.getTimestamp() != 0L) {
				amap.put("time", new AttrValue(OZ.toStringOf(meta.getTimestamp())));
			}
			
			return amap.toJson();
		} catch (Throwable e) {
			return "";
		}
	}	
	
	/**
	 * Rewrites the path to fit destWidth by destHeight at the aspect ratio stored as the
	 * sub-command's line width; with no sub-command or a zero width the input is returned
	 * unchanged. The excess side is trimmed equally at both ends. Example: ratio 2 into 300 by 100
	 * gives left 50 and width 200; into 100 by 100 it gives top 25 and height 50.
	 */
	public static BufferCommand scaleToAspect
		(BufferCommand shape, float destWidth, float destHeight) {
		GraphicsState src = shape.getSubCommand();
		if (src == null || src.getLineWidth() == 0) {
			return shape;
		}

		float aspectRatio = src.getLineWidth();
		float newWidth = destWidth, newHeight = destHeight;
		float newLeft = 0, newTop = 0;
		
		if (destWidth > (aspectRatio * destHeight)) {// clip left/right
			newLeft = (destWidth - (destHeight * aspectRatio))
				/ 2.0f;
			newWidth = (destHeight * aspectRatio);
		} else {// clip top/bottom
			newTop = (destHeight - (destWidth / aspectRatio))
				/ 2.0f;
			newHeight = (destWidth / aspectRatio);
		}

		BufferCommand scaledShape = new BufferCommand(false);
		ScaledPathSink renderer = new ScaledPathSink(shape.getSubCommand(),
			scaledShape, -newLeft, -newTop, newWidth, newHeight,
			destWidth, destHeight);

		renderer.setFlag(false);
		RenderBase.walkCommands(shape.buffer, renderer);
		renderer.beginPath();

		return scaledShape;		
	}

	public boolean isReusable() {
		return this.reusable;
	}

	/**
	 * Resolves the effective pad type. Type 3, and also type 1 when document.isSet(defaultMode) is
	 * true, first becomes 0; 0 takes the e-form default; a default of 3, or of 1 in the colored
	 * case, then becomes 6. Example: colored with type 1 goes to 0, then to a default of 3, then
	 * to 6; not colored, type 1 stays 1.
	 */
	public int resolveMode(int defaultMode) {
		boolean colored = document.isSet(defaultMode);
		int mode = this.getSignPadType();
		if (colored) {
			if (mode == 3 || mode == 1) {
				mode = 0;
			}
		} else  {
			if (mode == 3) {
				mode = 0;
			}
		}
			
		if (mode == 0) {
			mode = document.getDocumentView().peekPendingResult().getEFormOptions().getDefaultSignPadType();
		}
		
		if (colored) {
			if (mode == 3 || mode == 1) {
				mode = 6;
			}
		} else  {
			if (mode == 3) {
				mode = 6;
			}
		}
		
		return mode;
	}

	/**
	 * An empty pad in draw mode 0 reserves the icon width, which paintFrame takes back when
	 * framing; in every other case the extra width is 0.
	 */
	@Override
	public double getExtraWidth() {
		if (!OZ.isNullOrEmptyText(this.content)) {
			return 0;
		} else if (this.getDrawMode() == 0) {
			return this.getIconSize();
		}
		return 0;
	}
	
	/**
	 * Validity needs bit 1 of getFlags, and an empty pad also needs bit 4 clear. Example: flags 3
	 * with empty content is valid, while flags 5 is valid only with content.
	 */
	public boolean isSignatureValid() {
		if (!this.hasFlagOne()) {
			return false;
		}
		
		if (OZ.isNullOrEmptyText(this.content)) {
			if (!this.hasNoFlagFour()) {
				return false;
			}
		}
		
		return true;
	}

	@Override
	public void resolveTokens(String clientId) {
		super.resolveTokens(clientId);
	}	
	
	/** CAMERADPI */
	public void setCameraDpi(int value) {
		props = props.with(2229843, value);
	}
	
	public int getCameraDpi() {
		return props.getInt(2229843);
	}

	public void setMargin(int value) {
		props = props.with(2230145, value);
	}
	
	public int getMargin() {
		return props.getInt(2230145);
	}

	/** Video audit: 2 on, 1 off, 0 unset (stored after the camera dpi, under the margin's key). */
	public int getVideoAuditMode() { return getMargin(); }
	public void setVideoAuditMode(int value) { setMargin(value); }

	/** The tracing outline text (stored after the video audit mode, under the signer name's key). */
	public String getTracingOutlineText() { return getSignerName(); }
	public void setTracingOutlineText(String value) { setSignerName(value); }

	/**
	 * SIGNPADGROUPNAME goes through setSignerInfo so the group cache is reset; other keys go to
	 * the base class.
	 */
	@Override
	public boolean setProperty(String key, String value) {
		if (key.equals("SIGNPADGROUPNAME")) {
			this.setSignerInfo(value);
			return true;
		}
		return super.setProperty(key, value);
	}
	
	/**
	 * An unsigned shape with display level 2 shows no text; a level of 0 is first resolved from
	 * the report defaults' hint mode for this type code.
	 */
	@Override
	public String getDisplayText(BaseCanvas canvas) {
		if (!this.isSigned()) {
			int displayLevel = this.getExtraValue();
			if (displayLevel == 0) {
				displayLevel = document.getViewer().getReport().getDefaults().getHintMode(this.getTypeCode());
			}
			if (displayLevel == 2) {
				return "";
			}
		}
		return super.getDisplayText(canvas);
	}

	/** Caret of the pad's keypad input set by scripts (SetCaretIndex): index and selection length; one caret for every slot. */
	private int caretPos, caretLength;

	/** what 1: caret index, 2: selection start, 3: selection length (as a text field's query); -1 otherwise. */
	public int queryCaret(int what, int slot) {
		return what == 3 ? caretLength : (what == 1 || what == 2) ? caretPos : -1;
	}

	/**
	 * Negative inputs are clamped to 0; for example, moveCaret(-5, 3, s) stores index 0 and length
	 * 3.
	 */
	public void moveCaret(int index, int length, int slot) {
		caretPos = Math.max(0, index);
		caretLength = Math.max(0, length);
	}
}
