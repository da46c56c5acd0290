package oz.export.hwpml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import common.io.resource.ResourceHandle;
import core.error.RenderException;
import app.core.FileUtil;
import app.core.OZ;
import app.core.OZByteArray;
import app.core.ObjectList;
import app.core.StringMap;
import app.core.StringRef;
import oz.client.Dimensions;
import oz.client.ScaledImage;
import oz.client.cache2.RepositoryAgent;
import oz.client.cache2.ResourcePath;
import app.client.shape.BoxShape;
import app.client.shape.CellShape;
import app.client.shape.CheckBox;
import app.client.shape.RadioButton;
import app.client.shape.ShapeComponent;
import app.client.shape.ShapeControl;
import oz.export.ExportUtil;
import oz.util.ResourceLoader;
import oz.util.TextBuffer;
import oz.viewer.controller.ReportController;
import oz.viewer.layout.PageItem;
import oz.viewer.util.DataUri;
import oz.viewer.util.NumberUtil;

/**
 * Drawing-object serializer for HWPML export. Writes ellipses, pictures, images, and line
 * shapes with their drawing-object wrappers and properties.
 */
public class ShapeExporter2 {
    private ReportController viewerContext;
    private PageItem canvas;

    private ObjectList shapes;
    private double originX, originY;
    private Counters counters;
    private StringMap document;
    private TextBuffer out;
    private TextBuffer buffer = new TextBuffer();
    private static final String[] IMAGE_EXTENSIONS = {"emf", "wmf", "jpg", "jpeg", "jfif", "jpe", "png", "bmp", "dib", "gif", "emz",
            "pcz", "tif", "tiff", "cdr", "cgm", "eps", "pct", "pict", "wpg"};
    private StringMap charShapes;
    private StringMap paraShapes;
    private int binItemCount;
    private ObjectList lastImage;
    private ExportState state;
    private boolean headerWritten;
    // cached image sizes by path
    private StringMap docInfo;

    private void writeEllipse(ShapeComponent shape, int shapeType) {
        int left;
        int top;
        int width;
        int height;
        // Positions and sizes are written in hundredths of the shape's unit, relative to the page
        // origin.
        left = (int) OZ.roundToLong((shape.getLeft() - originX) * 100.0);
        top = (int) OZ.roundToLong((shape.getTop() - originY) * 100.0);
        width = (int) OZ.roundToLong(shape.getWidth() * 100.0);
        height = (int) OZ.roundToLong(shape.getHeight() * 100.0);
        // Shape types 53 and 52 (check box and radio button) draw their circle inside a 3-point
        // inset with a 1.5-point stroke, so 3.75 is added to the origin and 7.5 taken from each
        // size; a 20-point box gives a 12.5-point circle.
        if ((shapeType == 53) || (shapeType == 52)) {
            left = (int) OZ.roundToLong((shape.getLeft() - originX + 3.0 + 0.75) * 100.0);
            top = (int) OZ.roundToLong((shape.getTop() - originY + 3.0 + 0.75) * 100.0);
            width = (int) OZ.roundToLong((shape.getWidth() - 3.0 - 3.0 - 1.5) * 100.0);
            height = (int) OZ.roundToLong((shape.getHeight() - 3.0 - 3.0 - 1.5) * 100.0);
        }

        // The centre and axis points are given relative to the shape's own box, so they come from
        // width and height alone; integer halving drops an odd hundredth.
        String str = "<ELLIPSE IntervalDirty=\"false\" HasArcProperty=\"false\" ArcType=\"Normal\" CenterX=\""
                + NumberUtil.intToString(width / 2);
        str += ("\" CenterY=\"");
        str += (NumberUtil.intToString(height / 2));
        str += ("\" Axis1X=\"");
        str += (NumberUtil.intToString(width));
        str += ("\" Axis1Y=\"");
        str += (NumberUtil.intToString(height / 2));
        str += ("\" Axis2X=\"");
        str += (NumberUtil.intToString(width / 2));
        str += ("\" ");
        out.append2(str);

        out.append2("Axis2Y=\"0\" Start1X=\"0\" Start1Y=\"0\" End1X=\"0\" End1Y=\"0\" Start2X=\"0\" Start2Y=\"0\" End2X=\"0\" End2Y=\"0\">\n");
        out.append2(shapeObjectXml(left, top, width, height));
        out.append2("<DRAWINGOBJECT>\n");
        out.append2(shapeComponentXml(width, height));

        double lineWidthUnit;
        int lineColor;

        if (shapeType == 53) {
            lineWidthUnit = 1.5 * 100.0;
            lineColor = ExportUtil.toBgr(((CheckBox) shape).getTextColor3());
        } else if (shapeType == 52) {
            lineWidthUnit = 1.5 * 100.0;
            lineColor = ExportUtil.toBgr(((RadioButton) shape).getTextColor2());
        } else {
            BoxShape box = (BoxShape) shape;
            lineWidthUnit = box.getLineWidth() * 100.0;
            lineColor = ExportUtil.toBgr(box.getLineColor());
        }

        String str2 = "<LINESHAPE Color=\"" + NumberUtil.intToString(lineColor) + "\" Width=\"";
        str2 += NumberUtil.doubleToIntString(lineWidthUnit);
        str2 += "\" Style=\"Solid\" EndCap=\"Flat\"/>\n";
        out.append2(str2);

        // The fill is written only when isFilled() returns false, and never for check boxes or
        // radio buttons.
        if ((shapeType != 53) && (shapeType != 52) && (!shape.isFilled())) {
            int faceColor = ExportUtil.toBgr(shape.getFillColor());
            String str3 = "<FILLBRUSH><WINDOWBRUSH FaceColor=\"" + NumberUtil.intToString(faceColor) + "\" HatchColor=\"0\"/></FILLBRUSH>\n";
            out.append2(str3);
        }
        out.append2("</DRAWINGOBJECT>\n</ELLIPSE>\n");
    }

    private void writePictureShape(CellShape shape) {
        String imagePath = shape.getTextSource();
        if (shape.getShapeType() == 82) {
            ShapeControl wrapper = (ShapeControl) shape;
            imagePath = wrapper.getLabel2();
        }
        imagePath = OZ.trim2(imagePath);

        double inputImageWidth = 0.0;
        double inputImageHeight = 0.0;

        DataUri dataUri = new DataUri(imagePath);
        if (dataUri.hasData()) {
            int imageDpi = dataUri.dpi;
            if (imageDpi > 0) {
                writeImageShape(shape, addRenderedImage((ShapeComponent) shape), 2, inputImageWidth, inputImageHeight);
                // A data URI that carries its own DPI is not resolved through the repository; the
                // shape is exported as a rendered image instead (mode 2).
                return;
            } else {
                // Without a DPI the data part of the URI is treated as an ordinary image path from
                // here on.
                imagePath = dataUri.getData();
            }
        }

        int maxPixels = 0;
        // A pixel cap is read from the cached frame only when caching is on or the shape sets its
        // own cap; a capped image is always exported as a rendered image.
        if ((viewerContext.getClient().getCacheMode() != 0) || (shape.getMaxPixels() > 0)) {
            ScaledImage image = shape.getFrame();
            if (image != null) {
                maxPixels = image.getMaxPixels();
            }
        }
        // The repository route is taken only when cache flag 3 is clear, no pixel cap was found on
        // the frame, and the shape is not a negative-scale shape with fit mode 3; every other case
        // falls back to a rendered image.
        if (!viewerContext.getClient().isCacheFlagSet(3) && (maxPixels <= 0) && (!(shape.getScale() < 0.0) || (shape.getFitMode() != 3))) {
            if (OZ.isNullOrEmptyText(imagePath)) {
                return;
            }

            RepositoryAgent repositoryAgent = shape.repository.getAgent();
            if (repositoryAgent == null) {
                writeImageShape(shape, addRenderedImage((ShapeComponent) shape), 2, inputImageWidth, inputImageHeight);
                return;
            }

            ResourcePath location = new ResourcePath();
            StringRef ref = new StringRef(imagePath);
            int resourceKind = repositoryAgent.resolveSource(ref, location);
            imagePath = (String) ref.value;

            // Connector items are always loaded through the repository, whatever kind
            // resolveSource reported.
            if (repositoryAgent.isConnectorItem(imagePath)) {
                resourceKind = 3;
            }

            if (resourceKind == 6) {
                imagePath = location.mime + location.getPath();
            } else if (resourceKind == 4) {
                // the resolved path is loaded as it is
            } else if ((resourceKind == 2) || (resourceKind == 5)) {
                // For kinds 2 and 5 the local alias is used, and a missing file leaves the path
                // empty.
                imagePath = location.alias;
                if (!FileUtil.fileExists(imagePath)) {
                    imagePath = "";
                }
            } else {
                OZByteArray bytes;
                StringRef path = new StringRef(null);
                ref.value = imagePath;
                try {
                    repositoryAgent.loadItem(ref, path, false);
                    imagePath = (String) ref.value;
                    bytes = (OZByteArray) path.value;
                } catch (IOException | RenderException e) {
                    bytes = null;
                }

                // A repository item that fails to load falls back to a rendered image, so the
                // shape is still exported.
                if (bytes == null) {
                    writeImageShape(shape, addRenderedImage((ShapeComponent) shape), 2, inputImageWidth, inputImageHeight);
                    return;
                }

                int dpi;
                int maxPx;
                // Image sizes are measured only when the layout needs them; a negative scale with
                // fit mode 2 stretches to the box and skips the lookup.
                if ((shape.getScale() >= 0.0) || (shape.getFitMode() != 2)) {
                    // docInfo caches sizes by resolved path, so each image is decoded at most once
                    // per export.
                    if (docInfo.containsKey(imagePath)) {
                        Dimensions dimensions = (Dimensions) docInfo.get(imagePath);
                        inputImageWidth = dimensions.width;
                        inputImageHeight = dimensions.height;
                    } else {
                        ScaledImage image = shape.getFrame();
                        if (image == null) {
                            try {
                                // keeps the IOException handler legal
                                if (false) {
                                    throw (IOException) null;
                                }
                                dpi = shape.getDpi();
                                maxPx = shape.getMaxPixels();
                                image = viewerContext.getClient().loadScaledImage(bytes.toArray(), 3, dpi, maxPx);
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                            // The shape's cache is cleared after loading, so the decoded image is
                            // not kept on the shape.
                            shape.clearCache();
                        }
                        // An image that cannot be decoded drops the shape from the output with no
                        // fallback.
                        if (image == null) {
                            return;
                        }
                        // Pixel sizes become points at 96 pixels per inch: 192 pixels give 144
                        // points.
                        inputImageWidth = (int) (image.getWidth() * 72 / 96.0);
                        inputImageHeight = (int) (image.getHeight() * 72 / 96.0);
                        docInfo.put(imagePath, new Dimensions(inputImageWidth, inputImageHeight));
                    }
                }
                writeImageShape(shape, ShapeExporter2.binIndexOf(imagePath), 1, inputImageWidth, inputImageHeight);
                return;
            }

            ResourceHandle resource = null;
            try {
                resource = ResourceLoader.loadFile(imagePath);
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                resource.writeTo(outputStream);
                byte[] imageBytes = outputStream.toByteArray();

                if ((shape.getScale() >= 0.0) || (shape.getFitMode() != 2)) {
                    if (docInfo.containsKey(imagePath)) {
                        Dimensions dimensions = (Dimensions) docInfo.get(imagePath);
                        inputImageWidth = dimensions.width;
                        inputImageHeight = dimensions.height;
                    } else {
                        ScaledImage image = shape.getFrame();
                        if (image == null) {
                            image = viewerContext.getClient().loadScaledImage(imageBytes, 3, shape.getDpi(), shape.getMaxPixels());
                            shape.clearCache();
                        }
                        if (image != null) {
                            inputImageWidth = (int) (image.getWidth() * 72 / 96.0);
                            inputImageHeight = (int) (image.getHeight() * 72 / 96.0);
                        } else {
                            // -1 records a failed decode in the cache, so later shapes skip the
                            // retry and writeImageShape returns for any fit mode that needs a
                            // size.
                            inputImageWidth = -1.0;
                            inputImageHeight = -1.0;
                        }
                        docInfo.put(imagePath, new Dimensions(inputImageWidth, inputImageHeight));
                    }
                }
                writeImageShape(shape, ShapeExporter2.imageIndexOf(imagePath), 0, inputImageWidth, inputImageHeight);
            } catch (Throwable e) {
                writeImageShape(shape, addRenderedImage((ShapeComponent) shape), 2, inputImageWidth, inputImageHeight);
                return;
            } finally {
                if (resource != null) {
                    resource.dispose();
                }
            }

        } else {
            writeImageShape(shape, addRenderedImage((ShapeComponent) shape), 2, inputImageWidth, inputImageHeight);
            return;
        }
    }

    private void writeBinPicture(ShapeComponent shape, int binItem) {
        // A negative bin item writes nothing and leaves binItemCount unchanged.
        if (binItem < 0) {
            return;
        }
        int left = (int) OZ.roundToLong((shape.getLeft() - originX) * 100.0);
        int top = (int) OZ.roundToLong((shape.getTop() - originY) * 100.0);
        int width = (int) OZ.roundToLong(shape.getWidth() * 100.0);
        int height = (int) OZ.roundToLong(shape.getHeight() * 100.0);

        String str = "<PICTURE>" + shapeObjectXml(left, top, width, height);
        str += shapeComponentXml(width, height);
        out.append2(str);
        // The image rectangle lists the four corners clockwise from the top left, so the image
        // fills the whole shape.
        str = "<IMAGERECT X0=\"0\" Y0=\"0\" X1=\"" + NumberUtil.intToString(width);
        str += "\" Y1=\"0\" X2=\"";
        str += (NumberUtil.intToString(width));
        str += ("\" Y2=\"");
        str += (NumberUtil.intToString(height));
        str += ("\" X3=\"0\" Y3=\"");
        str += (NumberUtil.intToString(height) + "\"/>\n");
        out.append2(str);

        out.append2("<IMAGECLIP Left=\"0\" Top=\"0\" Right=\"0\" Bottom=\"0\"/>\n");
        out.append2("<INSIDEMARGIN Left=\"0\" Right=\"0\" Top=\"0\" Bottom=\"0\"/>\n");

        str = "<IMAGE Bright=\"0\" Contrast=\"0\" Effect=\"RealPic\" BinItem=\"" + binItem;
        binItemCount++;
        str += "\"/>\n";
        out.append2(str);
        out.append2("</PICTURE>\n");
    }

    private void writeImageShape(CellShape shape, int binItem, int mode, double resX, double resY) {
        // A negative bin item means no image could be stored; nothing is written for the shape.
        if (binItem < 0) {
            return;
        }
        int left = (int) OZ.roundToLong((shape.getLeft() - originX) * 100.0);
        int top = (int) OZ.roundToLong((shape.getTop() - originY) * 100.0);
        int width = (int) OZ.roundToLong(shape.getWidth() * 100.0);
        int height = (int) OZ.roundToLong(shape.getHeight() * 100.0);
        // An empty or inverted box writes nothing, which also keeps the scale factors below from
        // dividing by zero.
        if (width <= 0) {
            return;
        }
        if (height <= 0) {
            return;
        }
        int marginLeft = 0;
        int marginRight = 0;
        int marginTop = 0;
        int marginBottom = 0;
        int clipLeft = 0;
        int clipRight = 0;
        int clipTop = 0;
        int clipBottom = 0;
        boolean forceFill = false;
        boolean forceBox;
        double scale = shape.getScale();
        int fitMode = shape.getFitMode();
        int imageWidth = width;
        int imageHeight = height;
        // Mode 2 (a rendered image) always stretches, a non-negative scale forces fit mode 0 with
        // the scale used as a top offset, and only a negative scale keeps the shape's own fit
        // mode, with scale reset to 0.
        if (mode == 2) {
            fitMode = 2;
        } else if (scale >= 0) {
            fitMode = 0;
        } else {
            scale = 0;
            // Fit modes 15, 16 and 17 are the centered variants of 5, 6 and 7; they place the
            // picture using the unmarginated image size and write zero inside margins.
            if ((fitMode == 15) || (fitMode == 16) || (fitMode == 17)) {
                forceFill = true;
            }
        }
        // Fit modes 2 and 3 stretch the image to the box, so no clip or margin is computed and
        // resX/resY are not needed; every other mode returns early when the image size is unknown
        // (zero or the -1 written for images that failed to load).
        if ((fitMode != 2) && (fitMode != 3)) {
            if ((resX <= 0) || (resY <= 0)) {
                return;
            }

            int dpi = shape.getDpi();
            // The cached sizes are in points (pixels * 72 / 96), so multiplying by dpi / 72 gives
            // the image size in the units the box uses; for example a 200-pixel image gives 150
            // points, and at dpi 96 that becomes 200 again.
            resX = resX * dpi / 72.0;
            resY = resY * dpi / 72.0;
            // dx and dy are the image size minus the box size, both in hundredths; positive means
            // the image overflows the box and is clipped, negative means it is smaller and the gap
            // goes to the inside margins.
            int dx = (int) OZ.roundToLong((resX * 100.0) - width);
            int dy = (int) OZ.roundToLong((resY * 100.0) - height);

            if (fitMode == 0) {
                if (dx > 0) {
                    clipRight = width;
                } else {
                    marginRight = -dx;
                    clipRight = width - marginRight;
                }
                // In fit mode 0 the scale, in hundredths, shifts the clip window down; with scale
                // 1.5 the top clip is 150 and the bottom clip grows by the same 150.
                clipTop = (int) OZ.roundToLong((scale * 100.0));
                if (dy > clipTop) {
                    clipBottom = height + (int) OZ.roundToLong((scale * 100.0));
                } else {
                    marginBottom = -dy + clipTop;
                    clipBottom = height + (int) OZ.roundToLong((scale * 100.0)) - marginBottom;
                }
            } else if (fitMode == 1) {
                if (dx > 0) {
                    clipLeft = dx / 2;
                    clipRight = width + dx / 2;
                } else {
                    marginLeft = marginRight = -dx / 2;
                    clipRight = width + dx;
                }
                if (dy > 0) {
                    clipTop = dy / 2;
                    clipBottom = height + dy / 2;
                } else {
                    marginBottom = marginTop = -dy / 2;
                    clipBottom = height + dy;
                }
            } else if (fitMode == 5) {
                // sx is the box width divided by the image width, so the image is scaled to fill
                // the box horizontally; for example a 10000-wide box and a 20000-wide image give
                // sx 0.5 and a right clip of 20000, the whole image.
                double sx = width / (resX * 100.0);
                clipRight = (int) OZ.roundToLong((width / sx));
                clipBottom = (int) OZ.roundToLong((height / sx));
                // When the scaled image is taller than the box the extra height is clipped;
                // otherwise the picture shrinks to the scaled height and the leftover box height
                // goes to the bottom margin.
                if (((resY * 100.0) * sx) > height) {
                    imageHeight = height;
                    height = (int) OZ.roundToLong((height * sx));
                } else {
                    imageHeight = (int) ((resY * 100.0) * sx);
                    height = OZ.roundToInt((float) imageHeight);
                    marginBottom = (int) (height - ((resY * 100.0) * sx));
                }
            } else if (fitMode == 15) {
                double sx = width / (resX * 100.0);
                clipRight = (int) OZ.roundToLong((width / sx));
                // The top clip is half the height overflow, which centres the image vertically; it
                // is negative when the image is shorter, and the picture's top is then moved by
                // that amount.
                clipTop = (int) OZ.roundToLong((((resY * 100.0) * sx - height) / 2.0));
                if (((resY * 100.0) * sx) > height) {
                    clipBottom = (int) OZ.roundToLong((height / sx) + clipTop);
                    imageHeight = height;
                    height = (int) OZ.roundToLong((height * sx));
                } else {
                    clipBottom = (int) OZ.roundToLong((height / sx));
                    imageHeight = (int) ((resY * 100.0) * sx);
                    height = OZ.roundToInt((float) imageHeight);
                    marginTop = (int) ((height - ((resY * 100.0) * sx)) / 2.0);
                    marginBottom = marginTop;
                }
            } else if (fitMode == 6) {
                // Fit mode 6 mirrors mode 5 on the other axis: sx scales the image height to the
                // box height and the width overflow or gap is handled instead.
                double sx = height / (resY * 100.0);
                clipBottom = (int) OZ.roundToLong((height / sx));
                clipRight = (int) OZ.roundToLong((width / sx));
                if (((resX * 100.0) * sx) > width) {
                    imageWidth = width;
                    width = (int) OZ.roundToLong((width * sx));
                } else {
                    imageWidth = (int) ((resX * 100.0) * sx);
                    width = OZ.roundToInt((float) imageWidth);
                    marginRight = (int) (width - ((resX * 100.0) * sx));
                }
            } else if (fitMode == 16) {
                double sx = height / (resY * 100.0);
                clipBottom = (int) OZ.roundToLong((height / sx));
                clipLeft = (int) OZ.roundToLong((((resX * 100.0) * sx - width) / 2.0));
                if (((resX * 100.0) * sx) > width) {
                    clipRight = (int) OZ.roundToLong((width / sx) + clipLeft);
                    imageWidth = width;
                    width = (int) OZ.roundToLong((width * sx));
                } else {
                    clipRight = (int) OZ.roundToLong((width / sx));
                    imageWidth = (int) ((resX * 100.0) * sx);
                    width = OZ.roundToInt((float) imageWidth);
                    marginLeft = (int) ((width - ((resX * 100.0) * sx)) / 2.0);
                    marginRight = marginLeft;
                }
            } else if (fitMode == 7) {
                // Fit modes 7 and 17 scale by whichever axis gives the smaller ratio, so the whole
                // image fits inside the box while keeping its aspect ratio.
                if ((width / resX) < (height / resY)) {
                    double sx = width / (resX * 100.0);
                    clipRight = (int) OZ.roundToLong((width / sx));
                    clipBottom = (int) OZ.roundToLong((height / sx));
                    if (((resY * 100.0) * sx) > height) {
                        imageHeight = height;
                        height = (int) OZ.roundToLong((height * sx));
                    } else {
                        imageHeight = (int) ((resY * 100.0) * sx);
                        height = OZ.roundToInt((float) imageHeight);
                        marginBottom = (int) (height - ((resY * 100.0) * sx));
                    }
                } else {
                    double sx = height / (resY * 100.0);

                    clipBottom = (int) OZ.roundToLong((height / sx));
                    clipRight = (int) OZ.roundToLong((width / sx));
                    if (((resX * 100.0) * sx) > width) {
                        imageWidth = width;
                        width = (int) OZ.roundToLong((width * sx));
                    } else {
                        imageWidth = (int) ((resX * 100.0) * sx);
                        width = OZ.roundToInt((float) imageWidth);
                        marginRight = (int) (width - ((resX * 100.0) * sx));
                    }
                }
            } else if (fitMode == 17) {
                if ((width / resX) < (height / resY)) {
                    double sx = width / (resX * 100.0);
                    clipRight = (int) OZ.roundToLong((width / sx));
                    clipTop = (int) OZ.roundToLong((((resY * 100.0) * sx - height) / 2.0));
                    if (((resY * 100.0) * sx) > height) {
                        clipBottom = (int) OZ.roundToLong((height / sx) + clipTop);
                        imageHeight = height;
                        height = (int) OZ.roundToLong((height * sx));
                    } else {
                        clipBottom = (int) OZ.roundToLong((height / sx));
                        imageHeight = (int) ((resY * 100.0) * sx);
                        height = OZ.roundToInt((float) imageHeight);
                        marginTop = (int) ((height - ((resY * 100.0) * sx)) / 2.0);
                        marginBottom = marginTop;
                    }
                } else {
                    double sx = height / (resY * 100.0);

                    clipBottom = (int) OZ.roundToLong((height / sx));
                    clipLeft = (int) OZ.roundToLong((((resX * 100.0) * sx - width) / 2.0));
                    if (((resX * 100.0) * sx) > width) {
                        clipRight = (int) OZ.roundToLong((width / sx) + clipLeft);
                        imageWidth = width;
                        width = (int) OZ.roundToLong((width * sx));
                    } else {
                        clipRight = (int) OZ.roundToLong((width / sx));
                        imageWidth = (int) ((resX * 100.0) * sx);
                        width = OZ.roundToInt((float) imageWidth);
                        marginLeft = (int) ((width - ((resX * 100.0) * sx)) / 2.0);
                        marginRight = marginLeft;
                    }
                }
            } else if (fitMode == 8) {
                // Fit modes 8 to 14 keep the image at its natural size and only choose where it is
                // anchored: overflow is halved for a centred axis and taken in full for the far
                // edge.
                if (dx > 0) {
                    clipLeft = dx / 2;
                    clipRight = width + dx / 2;
                } else {
                    marginLeft = marginRight = -dx / 2;
                    clipRight = width + dx;
                }
                if (dy > 0) {
                    clipBottom = height;
                } else {
                    marginBottom = -dy;
                    clipBottom = height + marginBottom;
                }
            } else if (fitMode == 9) {
                if (dx > 0) {
                    clipLeft = dx;
                    clipRight = width + dx;
                } else {
                    marginLeft = -dx;
                    clipRight = width + dx;
                }
                if (dy > 0) {
                    clipBottom = height;
                } else {
                    marginBottom = -dy;
                    clipBottom = height + marginBottom;
                }
            } else if (fitMode == 10) {
                if (dx > 0) {
                    clipRight = width;
                } else {
                    marginRight = -dx;
                    clipRight = width - marginRight;
                }
                if (dy > 0) {
                    clipTop = dy / 2;
                    clipBottom = height + dy / 2;
                } else {
                    marginBottom = marginTop = -dy / 2;
                    clipBottom = height + dy;
                }
            } else if (fitMode == 11) {
                if (dx > 0) {
                    clipLeft = dx;
                    clipRight = width + dx;
                } else {
                    marginLeft = -dx;
                    clipRight = width - marginLeft;
                }
                if (dy > 0) {
                    clipTop = dy / 2;
                    clipBottom = height + dy / 2;
                } else {
                    marginBottom = marginTop = -dy / 2;
                    clipBottom = height + dy;
                }
            } else if (fitMode == 12) {
                if (dx > 0) {
                    clipRight = width;
                } else {
                    marginRight = -dx;
                    clipRight = width - marginRight;
                }
                if (dy > 0) {
                    clipTop = dy;
                    clipBottom = height + dy;
                } else {
                    marginTop = -dy;
                    clipBottom = height - marginTop;
                }
            } else if (fitMode == 13) {
                if (dx > 0) {
                    clipLeft = dx / 2;
                    clipRight = width + dx / 2;
                } else {
                    marginLeft = marginRight = -dx / 2;
                    clipRight = width + dx;
                }
                if (dy > 0) {
                    clipTop = dy;
                    clipBottom = height + dy;
                } else {
                    marginTop = -dy;
                    clipBottom = height - marginTop;
                }
            } else if (fitMode == 14) {
                if (dx > 0) {
                    clipLeft = dx;
                    clipRight = width + dx;
                } else {
                    marginLeft = -dx;
                    clipRight = width - marginLeft;
                }
                if (dy > 0) {
                    clipTop = dy;
                    clipBottom = height + dy;
                } else {
                    marginTop = -dy;
                    clipBottom = height - marginTop;
                }
            }
        }

        String str = "<PICTURE>";
        if (forceFill) {
            // A negative clip in the centred fill modes means the image is smaller than the box,
            // so the picture is pushed right or down by that gap and not padded with margins.
            str += shapeObjectXml(left - (clipLeft < 0 ? clipLeft : 0), top - (clipTop < 0 ? clipTop : 0), imageWidth, imageHeight);
        } else {
            str += shapeObjectXml(left, top, imageWidth, imageHeight);
        }
        str += shapeComponentXml(width, height);
        out.append2(str);
        // set when the border has to be drawn as separate lines
        forceBox = false;
        // Fit mode 3 writes no LINESHAPE element at all.
        if (fitMode != 3) {
            if (!shape.hasNoBorder()) {
                // A single HWPML line can only stand for one uniform outline, so the border is
                // drawn as one line only when all four sides are present; the thinnest side sets
                // the width.
                if (!forceFill && (shape.getLeftBorder().width() > 0) && (shape.getRightBorder().width() > 0) && (shape.getTopBorder().width() > 0) && (shape.getBottomBorder().width() > 0)) {
                    double borderWidth = OZ.minDouble(OZ.minDouble(OZ.minDouble(shape.getLeftBorder().width(), shape.getRightBorder().width()), shape.getTopBorder().width()), shape.getBottomBorder().width());

                    int lineColor = ExportUtil.toBgr(pickBestValue(shape));
                    String str4 = "<LINESHAPE Color=\"" + NumberUtil.intToString(lineColor) + "\" Width=\"";
                    str4 += NumberUtil.doubleToIntString(borderWidth * 100.0);
                    str4 += "\" Style=\"Solid\" EndCap=\"Flat\"/>\n";
                    out.append2(str4);
                } else {
                    // Partial borders, and borders in the fill modes, get an empty outline here
                    // and are drawn afterwards as separate lines.
                    out.append2("<LINESHAPE Width=\"0\" Style=\"None\"/>\n");
                    forceBox = true;
                }
            } else {
                out.append2("<LINESHAPE Style=\"None\"/>\n");
            }
        }
        String str2 = "<IMAGERECT X0=\"0\" Y0=\"0\" X1=\"" + NumberUtil.intToString(width);
        str2 += "\" Y1=\"0\" X2=\"";
        str2 += (NumberUtil.intToString(width));
        str2 += ("\" Y2=\"");
        str2 += (NumberUtil.intToString(height));
        str2 += ("\" X3=\"0\" Y3=\"");
        str2 += (NumberUtil.intToString(height) + "\"/>\n");
        out.append2(str2);

        str2 = String.format("<IMAGECLIP Left=\"%d\" Top=\"%d\" Right=\"%d\" Bottom=\"%d\"/>\n", clipLeft, clipTop, clipRight, clipBottom);
        out.append2(str2);
        if (forceFill) {
            out.append2("<INSIDEMARGIN Left=\"0\" Right=\"0\" Top=\"0\" Bottom=\"0\"/>\n");
        } else {
            out.append2(String.format("<INSIDEMARGIN Left=\"%d\" Right=\"%d\" Top=\"%d\" Bottom=\"%d\"/>\n", marginLeft, marginRight, marginTop, marginBottom));
        }
        str2 = "<IMAGE Bright=\"0\" Contrast=\"0\" Effect=\"RealPic\" BinItem=\"" + binItem;
        // binItemCount counts each picture written, whether or not it refers to a new binary item.
        binItemCount++;
        str2 += "\"/>\n";
        out.append2(str2);
        out.append2("</PICTURE>\n");
        if (forceBox) {
            writeLines(shape);
        }
    }

}
