package app.client.shape;

import a.b.a.d.a.b;

import java.awt.image.BufferedImage;

import app.core.OZ;
import app.core.ObjectList;
import app.core.StringMap;
import oz.client.FontSpec;
import oz.client.ImageService;
import oz.client.ImageTask;
import oz.client.Rect;
import oz.client.ScaledImage;
import oz.client.canvas.BaseCanvas;
import oz.client.canvas.PageRenderer;
import oz.client.data.SortableDataSet;
import game.client.util.CellValue;
import game.client.util.ShapeTextLayout;
import oz.layout.box.SpacedBox;
import oz.viewer.util.DataUriPrefix;

// This part of the cell shape class covers its layout and text measuring,
// the line and text fetching helpers, and the barcode and QR image production.
public class CellShape extends ShapeBase
{
	public boolean hidden;
	public SortableDataSet container;
	public int dataSourceIndex;

	public ObjectList layout(BaseCanvas canvas, double firstY, double regularY, double columnSpacing, boolean textOnly)
	{
		// slots that still take the first-page height
		int firstSlots = 1;
		int renderCode = getKind();
		int consumed = 0;

		ObjectList boxes = new ObjectList(ShapeComponent.class);

		switch(renderCode)
		{
			case 1:
			{
				double offsetY = getBoxHeight();

				if (getFontFamily().equals("") || (canvas == null))
				{
					return null;
				}

				boolean wasBold = isBold();

				FontSpec oldFont = canvas.selectFont(getBrush());

				canvas.beginLayout();

				double savedWidth = getBoxWidth();

				if (hasLineBreaks())
				{
					setText(OZ.replaceText(getFontFamily(), "\r\n", "\n"));
				}

				int alignMode = getAlignMode();

				boolean rtl = (buildPowerOfTenText().length() > 0);

				boolean isLeftAlign = isRightToLeft();
				boolean isBottomUp  = isTopDown();

				Rect cell = getBounds();

				if ((getLayoutMode() == 0) && ((alignMode == 1) || (alignMode == 6)))
				{
					if (textOnly)
					{
						boxes.add(createChild(captionText, offsetY, renderCode, alignMode, false));
						canvas.applyFont(oldFont);
						return boxes;
					}

					if (!isBold())
					{
						setX(columnSpacing);
						setAutoSize(true);
					}

					paintAt(canvas, cell.left, cell.top, cell.right, cell.bottom);

					ObjectList lines = (ObjectList) cache;

					// now find the first row

					double inset = cell.top + cell.bottom;

					// Counts how many cached lines fit in the first-page height less the top and
					// bottom insets; zero leaves an empty slot.
					int rowsDisplayed = measureHeight(canvas, 0, firstY - inset);

					// The first slot has been used, so the loop below starts at the regular height
					// unless firstSlots was set higher.
					firstSlots--;

					StringBuffer context = new StringBuffer();
					boolean lastWrap = isVisible();

					if (rowsDisplayed > 0)
					{
						boolean chunkWrap = lastWrap;

						for(int j = 0; j < rowsDisplayed; j++)
						{
							CellValue prower;

							if (isLeftAlign)
							{
								prower = (CellValue) lines.get(j);
							}
							else
							{
								// When isLeftAlign is false the lines are read from the end of the
								// list, so chunks fill in reverse order.
								prower = (CellValue) lines.get(lines.size() - j - 1);
							}

							if (isBottomUp || (rtl))
							{
								context.append(prower.text);
							}
							else
							{
								// Text is reversed per line, keeping surrogate pairs together,
								// unless isBottomUp or the power-of-ten text is non-empty.
								context.append(OZ.reverseSurrogateAware(prower.text));
							}
							consumed++;

							// Leaving here before the newline keeps the text from ending with '\n'
							// after the last line.
							if (consumed == lines.size())
							{
								break;
							}

							// Wrapped lines join the next line directly; only hard breaks become
							// '\n', and none is added after the chunk's last row.
							if ((!prower.wrap) && (j < rowsDisplayed - 1))
							{
								context.append('\n');
							}
							lastWrap = prower.wrap;
						}

						// chunkWrap holds the wrap state carried in from the previous chunk and
						// becomes the child's border flag.
						boxes.add(createChild(context.toString(), offsetY, renderCode, alignMode, chunkWrap));
					}
					else
					{
						// A null entry keeps slot positions aligned when nothing fits the first
						// slot.
						boxes.add((ShapeComponent) null);
					}

					// now go to the top
					// of the next row

					while (consumed < lines.size())
					{
						if (firstSlots > 0)
						{
							firstSlots--;
							rowsDisplayed = measureHeight(canvas, consumed, firstY - inset);
						}
						else
						{
							rowsDisplayed = measureHeight(canvas, consumed, regularY - inset);
						}

						// Stops when no further line fits, so text that is too tall for a slot is
						// dropped instead of looping forever.
						if (rowsDisplayed < 1)
						{
							break;
						}

						context.setLength(0);
						int j = consumed;
						boolean chunkWrap = lastWrap;

						for(int k = j; k < (j + rowsDisplayed); k++)
						{
							CellValue prower;

							if (isLeftAlign)
							{
								prower = (CellValue) lines.get(k);
							}
							else
							{
								prower = (CellValue) lines.get(lines.size() - k - 1);
							}
							if (isBottomUp || (rtl))
							{
								context.append(prower.text);
							}
							else
							{
								context.append(OZ.reverseSurrogateAware(prower.text));
							}
							consumed++;

							if (consumed == lines.size())
							{
								break;
							}

							if ((!prower.wrap) && (k < (j + rowsDisplayed - 1)))
							{
								context.append('\n');
							}

							lastWrap = prower.wrap;
						}

						boxes.add(createChild(context.toString(), offsetY, renderCode, alignMode, chunkWrap));
					}

				}
				else
				{
					setX(columnSpacing);
					setY(firstY);

					if (textOnly)
					{
						boxes.add(createChild(captionText, offsetY, renderCode, alignMode, false));
						canvas.applyFont(oldFont);
						return boxes;
					}

					if (!isBold())
					{
						setAutoSize(true);
					}

					paintAt(canvas, cell.left, cell.top, cell.right, cell.bottom);
					ObjectList lines = (ObjectList) cache;

					// now find the first column

					double inset = cell.left + cell.right;

					// In this branch the slot size comes from columnSpacing less the left and
					// right insets, not from the page heights.
					int rowsDisplayed = measureHeight(canvas, 0, columnSpacing - inset);

					StringBuffer context = new StringBuffer();
					CellShape tx = null;
					int wrapCount = 0;
					boolean lastWrap = isVisible();

					if (rowsDisplayed > 0)
					{
						boolean chunkWrap = lastWrap;

						for(int j = 0; j < rowsDisplayed; j++)
						{
							CellValue prower;

							if (isBottomUp)
							{
								prower = (CellValue) lines.get(j);
							}
							else
							{
								prower = (CellValue) lines.get(lines.size() - j - 1);
							}

							if (prower.wrap)
							{
								wrapCount++;
							}

							if (isLeftAlign || (rtl))
							{
								context.append(prower.text);
							}
							else
							{
								context.append(OZ.reverseSurrogateAware(prower.text));
							}

							consumed++;

							if (consumed == lines.size())
							{
								break;
							}

							if ((!prower.wrap) && (j < rowsDisplayed - 1))
							{
								context.append('\n');
							}

							lastWrap = prower.wrap;
						}

						tx = createChild(context.toString(), offsetY, renderCode, alignMode, chunkWrap);
						boxes.add(tx);
					}
					else
					{
						boxes.add((ShapeComponent) null);
					}

					// now go to the top
					// of the next column

					firstSlots--;

					while ((lines != null) && (consumed < lines.size()))
					{
						if (firstSlots > 0)
						{
							firstSlots--;
						}
						else if (firstSlots == 0)
						{
							// After the first extra slot, the remaining lines are joined and laid
							// out again at regularY, and counting restarts from zero on the new
							// line list.
							firstSlots--;
							context.setLength(0);

							// lay the remaining text out again at the regular height
							for(int j = consumed; j < lines.size(); j++)
							{
								CellValue prower;

								if (isBottomUp)
								{
									prower = (CellValue) lines.get(j);
								}
								else
								{
									prower = (CellValue) lines.get(lines.size() - j - 1);
								}
								if (isLeftAlign || (rtl))
								{
									context.append(prower.text);
								}
								else
								{
									context.append(OZ.reverseSurrogateAware(prower.text));
								}
								if (!prower.wrap)
								{
									context.append('\n');
								}
							}

							// captionText is replaced with the remainder and is not restored
							// afterwards.
							captionText = context.toString();
							setY(regularY);
							paintAt(canvas, cell.left, cell.top, cell.right, cell.bottom);
							lines = (ObjectList) cache;
							consumed = 0;
							if ((lines == null) || (consumed >= lines.size()))
							{
								break;
							}
						}

						rowsDisplayed = measureHeight(canvas, consumed, columnSpacing - inset);

						if (rowsDisplayed < 1)
						{
							break;
						}

						context.setLength(0);
						wrapCount = 0;
						int j = consumed;
						boolean chunkWrap = lastWrap;

						for(int k = j; k < (j + rowsDisplayed); k++)
						{
							CellValue prower;

							if (isBottomUp)
							{
								prower = (CellValue) lines.get(k);
							}
							else
							{
								prower = (CellValue) lines.get(lines.size() - k - 1);
							}

							if (prower.wrap)
							{
								wrapCount++;
							}

							if (isLeftAlign || (rtl))
							{
								context.append(prower.text);
							}
							else
							{
								context.append(OZ.reverseSurrogateAware(prower.text));
							}
							consumed++;

							if (consumed == lines.size())
							{
								break;
							}

							if ((!prower.wrap) && (k < (j + rowsDisplayed - 1)))
							{
								context.append('\n');
							}

							lastWrap = prower.wrap;
						}

						tx = createChild(context.toString(), offsetY, renderCode, alignMode, chunkWrap);
						boxes.add(tx);
					}

					// A last chunk with fewer than two wrapped lines does not auto-size.
					if ((tx != null) && (wrapCount < 2))
					{
						tx.setAutoSize(false);
					}

					// The shape's auto-size is restored from wasBold unless it produced a single
					// slot containing wrapped text.
					if ((boxes.getCount() < 2) && (wrapCount > 0))
					{
						setAutoSize(true);
					}
					else
					{
						setAutoSize(wasBold);
					}
				}

				// The width and height saved on entry are restored, since setX and setY changed
				// them during measuring.
				setX(savedWidth);
				setY(offsetY);

				canvas.applyFont(oldFont);

				return boxes;
			}

			case 8:
			{
				double offsetY = getBoxHeight();

				if (getFontFamily().equals("") || (canvas == null))
				{
					return null;
				}

				double savedWidth = getBoxWidth();

				int alignMode = getAlignMode();

				if (hasLineBreaks())
				{
					setText(OZ.replaceText(getFontFamily(), "\r\n", "\n"));
				}

				if (textOnly)
				{
					boxes.add(createChild(captionText, offsetY, renderCode, alignMode, false));
					return boxes;
				}

				if (!isBold())
				{
					setX(columnSpacing);
					setAutoSize(true);
				}

				double layoutWidth = getBoxWidth();

				ShapeTextLayout templaw = (ShapeTextLayout) cache;

				if (templaw == null)
				{
					templaw = new ShapeTextLayout();
					cache = templaw;
				}

				templaw.resetStyle();

				ObjectList lines = new ObjectList(String.class);
				Rect cell = getBounds();

				templaw.wrapLines(canvas, captionText, this, layoutWidth - cell.left - cell.right, firstY - cell.top - cell.bottom, firstSlots, regularY - cell.top - cell.bottom, lines, isBold());

				if (lines.size() < 1)
				{
					boxes.add(createChild(captionText, offsetY, renderCode, alignMode, false));
				}
				else
				{
					int count = lines.size();

					// an empty first line leaves the first slot empty
					int k = 0;
					// An empty first line, when more lines follow, becomes a null slot so the text
					// begins on the next slot.
					if ((count > 1) && (OZ.isNullOrEmptyText((String) lines.get(0))))
					{
						boxes.add((ShapeComponent) null);
						k = 1;
					}

					for(int j = k; j < count; j++)
					{
						boxes.add(createChild((String) lines.get(j), offsetY, renderCode, alignMode, false));
					}
				}

				templaw.resetStyle();

				setX(savedWidth);

				return boxes;
			}

			case 5:
			{
				UserComponent userObject = (UserComponent) cache;

				if (userObject == null)
				{
					userObject = new UserComponent();
					userObject.setup(owner.getDataRoot(), owner.getPageRoot(), getUserClassName(), owner.getRegistry(), owner.subdataList.defaults);
					cache = userObject;
				}

				if (textOnly)
				{
					CellShape box2 = (CellShape) duplicateShape();
					box2.setShapeType(44);
					box2.setMode(1);
					boxes.add(box2);
					if (owner.linkRegistry.contains(getLinkId()))
					{
						owner.linkRegistry.put(box2.getLinkId(), owner.linkRegistry.get(getLinkId()));
					}
					return boxes;
				}

				ObjectList pages = new ObjectList(UserComponent.class);

				FontSpec oldFont = canvas.selectFont(getBrush());

				userObject.layoutItems(owner.getDataRoot(), owner.getPageRoot(), getUserClassName(), canvas, this, pages, firstY, firstSlots, regularY, columnSpacing);
				canvas.applyFont(oldFont);

				// With no pages produced, a single display copy still stands in for the shape.
				if (pages.size() < 1)
				{
					CellShape box2 = (CellShape) duplicateShape();
					box2.setShapeType(44);
					box2.setMode(1);
					boxes.add(box2);
					if (owner.linkRegistry.contains(getLinkId()))
					{
						owner.linkRegistry.put(box2.getLinkId(), owner.linkRegistry.get(getLinkId()));
					}
					return boxes;
				}

				// cache is cleared while the pages are duplicated so the copies do not share the
				// layout object; each copy gets its own page, and the object is put back
				// afterwards.
				cache = null;

				for(int i = 0; i < pages.size(); i++)
				{
					UserComponent page = (UserComponent) pages.get(i);

					if (page != null)
					{
						CellShape box2 = (CellShape) duplicateShape();
						box2.cache = page;
						box2.setShapeType(44);
						box2.setMode(1);
						boxes.add(box2);
						if (owner.linkRegistry.contains(getLinkId()))
						{
							owner.linkRegistry.put(box2.getLinkId(), owner.linkRegistry.get(getLinkId()));
						}
					}
					else
					{
						boxes.add((ShapeComponent) null);
					}
				}

				cache = userObject;

				return boxes;
			}

			case 2:
			{
				double offsetY = getBoxHeight();
				int alignMode = 2;

				if (getFontFamily().equals("") || (canvas == null))
				{
					boxes.add(createChild(captionText, offsetY, renderCode, alignMode, false));
					return boxes;
				}

				if (hasLineBreaks())
				{
					setText(OZ.replaceText(getFontFamily(), "\r\n", "\n"));
				}

				// Data-URI style text goes through unchanged as a single child and is not fetched
				// as an image.
				if (DataUriPrefix.OZDPI.matches(captionText))
				{
					boxes.add(createChild(captionText, offsetY, renderCode, alignMode, false));
					return boxes;
				}

				ImageTask autoscaledimage = owner.subdataList.scaled.getImageTask(captionText, false, getFetchFlags(), getFetchLimit());

				if (autoscaledimage.getImageData() == null)
				{
					boxes.add(createChild(captionText, offsetY, renderCode, alignMode, false));
					return boxes;
				}

				if (textOnly)
				{
					boxes.add(createChild(captionText, offsetY, renderCode, alignMode, false));
					return boxes;
				}

				// split the image height into page slices
				int imageHeight = autoscaledimage.getDefaultHeight();
				// The image is cut into vertical slices: the first is at most firstY tall, later
				// ones at most regularY. For example, height 250 with firstY 100 and regularY 80
				// gives 100, 80 and 70.
				double position = 0.0;

				CellShape box1 = createChild(captionText, offsetY, renderCode, alignMode, false);

				boxes.add(box1);

				box1.setScale(0.0);
				box1.setY(OZ.minDouble(firstY, imageHeight));
				position += OZ.minDouble(firstY, imageHeight);

				firstSlots--;

				double heightRemaining;

				while (position < imageHeight)
				{
					box1 = createChild(captionText, offsetY, renderCode, alignMode, false);
					boxes.add(box1);
					// setScale carries the slice's starting offset inside the image; the first
					// slice starts at 0.
					box1.setScale(position);
					if (firstSlots > 0)
					{
						firstSlots--;
						heightRemaining = firstY;
					}
					else
					{
						heightRemaining = regularY;
					}
					box1.setY(OZ.minDouble(heightRemaining, imageHeight - position));
					position += OZ.minDouble(heightRemaining, imageHeight - position);
				}

				return boxes;
			}

			default:

				return null;
		}
	}

	public SpacedBox layoutLine(BaseCanvas canvas)
	{
		if (getKind() != 8)
		{
			return null;
		}

		ShapeTextLayout templaw = (ShapeTextLayout) cache;

		if (templaw == null)
		{
			templaw = new ShapeTextLayout();
			cache = templaw;
		}

		Rect cell = getBounds();
		SpacedBox box = templaw.layoutText(canvas, captionText, this, getBoxWidth() - cell.left - cell.right, getBoxHeight() - cell.top - cell.bottom, isBold());

		if (box == null)
		{
			return null;
		}

		return box.duplicate();
	}

	private CellShape createChild(String chunk, double offsetY, int renderCode, int alignMode, boolean wrap)
	{
		CellShape box2;

		box2 = (CellShape) duplicateShape();
		box2.setShapeType(44);

		// Children keep the original height for kinds 8 and 2, and for the align modes that split
		// by columns.
		if ((renderCode == 8) || (renderCode == 2) || ((getLayoutMode() != 0) && (alignMode == 1)) || (alignMode == 6))
		{
			box2.setY(offsetY);
		}

		box2.setMode(1);
		box2.acceptUserInput(chunk);
		box2.setShowBorder(wrap);

		// Each copy shares the original's link entry so that links still resolve on the split
		// pieces.
		if (owner.linkRegistry.contains(getLinkId()))
		{
			owner.linkRegistry.put(box2.getLinkId(), owner.linkRegistry.get(getLinkId()));
		}

		return box2;
	}

	public boolean acceptsDrop(SortableDataSet tableData, int row)
	{
		UserComponent testObject;

		if (getKind() == 5)
		{
			testObject = (UserComponent) cache;

			if (testObject == null)
			{
				testObject = new UserComponent();
				testObject.setup(owner.getDataRoot(), owner.getPageRoot(), getUserClassName(), owner.getRegistry(), owner.subdataList.defaults);
				cache = testObject;
			}

			return testObject.handleEvent(tableData, row);
		}

		return false;
	}

	@Override
	public String textAt(double pageX, double pageY)
	{
		UserComponent testObject;

		if (getKind() == 5)
		{
			testObject = (UserComponent) cache;

			if (testObject == null)
			{
				testObject = new UserComponent();
				testObject.setup(owner.getDataRoot(), owner.getPageRoot(), getUserClassName(), owner.getRegistry(), owner.subdataList.defaults);
				cache = testObject;
			}

			String helpText = testObject.getTooltip(pageX, pageY);

			if (helpText.length() != 0)
			{
				return helpText;
			}
		}

		return super.textAt(pageX, pageY);
	}

	public String getText(BaseCanvas canvas)
	{
		return getTextSelection(canvas, false);
	}

	public String getTextSelection(BaseCanvas canvas, boolean textOnly)
	{
		ObjectList lines;
		Rect       cell;

		int i;

		ShapeTextLayout templaw;

		FontSpec oldFont;

		StringBuffer context;

		switch (getKind())
		{
			case 1:

				if (isBold() && !textOnly)
				{
					lines = (ObjectList) cache;

					// Lines are laid out lazily on first request; if the result is still empty, an
					// empty string is returned.
					if ((lines == null) || (lines.size() < 1))
					{
						if (lines == null)
						{
							cache = new ObjectList(CellValue.class);
						}

						oldFont = canvas.selectFont(getBrush());
						cell    = getBounds();
						paintAt(canvas, cell.left, cell.top, cell.right, cell.bottom);
						lines = (ObjectList) cache;
						canvas.applyFont(oldFont);
					}

					if ((lines == null) || (lines.size() < 1))
					{
						return "";
					}

					context = new StringBuffer();
					CellValue cv3;

					for(i = 0; i < lines.size(); i++)
					{
						if (i != 0)
						{
							context.append('\n');
						}
						cv3 = (CellValue) lines.get(i);
						context.append(cv3.text);
					}

					return context.toString();
				}
				else
				{
					return getFontFamily();
				}

			case 8:
				if (captionText.length() == 0)
				{
					return "";
				}

				templaw = (ShapeTextLayout) cache;
				if (templaw == null)
				{
					templaw = new ShapeTextLayout();
					cache = templaw;
				}

				double width  = getBoxWidth();
				double height = getBoxHeight();
				cell = getBounds();

				return templaw.getPlainText(canvas, captionText, this, width - cell.left - cell.right, height - cell.top - cell.bottom, isBold());

			default:
				return "";
		}
	}

	public ObjectList getLines(BaseCanvas canvas)
	{
		return getLinesRefresh(canvas, false);
	}

	public ObjectList getLinesRefresh(BaseCanvas canvas, boolean forceLayout)
	{
		ObjectList lines;

		Rect cell;

		FontSpec oldFont;

		switch (getKind())
		{
			case 1:

				lines = (ObjectList) cache;

				// The layout is rebuilt when nothing is cached, the cache is empty, or forceLayout
				// is set; the caller's font is restored afterwards.
				if ((lines == null) || (lines.size() < 1) || forceLayout)
				{
					if (lines == null)
					{
						cache = new ObjectList(CellValue.class);
					}

					oldFont = canvas.selectFont(getBrush());
					cell    = getBounds();
					layoutText(canvas, cell.left, cell.top, cell.right, cell.bottom, forceLayout);
					lines = (ObjectList) cache;
					canvas.applyFont(oldFont);
				}

				return lines;

			default:
				return null;
		}
	}

	public String getDisplayText(BaseCanvas canvas)
	{
		ShapeTextLayout templaw;
		PageRenderer  shapeRenderer;
		String        text;
		Rect cell;

		double width;
		double height;
		Object tempCache;

		if (getKind() != 8)
		{
			return getFontFamily();
		}

		if (captionText.length() == 0)
		{
			return "";
		}

		shapeRenderer = null;

		// measuring needs a canvas, so borrow a temporary one
		if (canvas == null)
		{
			shapeRenderer = new PageRenderer(null, owner.subdataList.defaultFont, false, owner.getDpi(), owner.subdataList.flags, owner.getPageColors());
			canvas        = shapeRenderer;
		}

		templaw = (ShapeTextLayout) cache;
		if (templaw == null)
		{
			templaw = new ShapeTextLayout();
			cache = templaw;
		}

		width  = getBoxWidth();
		height = getBoxHeight();

		cell = getBounds();

		// Bold shapes measure with a throwaway layout, so the cached layout keeps its state; the
		// cache is swapped back afterwards.
		if (isBold())
		{
			tempCache = cache;
			ShapeTextLayout freshLayout = new ShapeTextLayout();
			cache = freshLayout;
			text  = freshLayout.getPlainText(canvas, captionText, this, width - cell.left - cell.right, height - cell.top - cell.bottom, false);
			cache = tempCache;
		}
		else
		{
			text = templaw.getPlainText(canvas, captionText, this, width - cell.left - cell.right, height - cell.top - cell.bottom, isBold());
		}

		if (shapeRenderer != null)
		{
			shapeRenderer.release();
		}

		return text;
	}

	public ImageTask getCode()
	{
		ImageTask cd;

		int renderCode = getKind();

		switch (renderCode)
		{
			case 7:

				return buildCode();

			case 9:

				return getImageICC();

			case 11:

				return getBitmap(true);

			case 10:

				return createBitmap();
		}

		// Beyond the kinds above, only kind 2 or render code 82 produce an image.
		if ((renderCode != 2) && (getRenderCode() != 82))
		{
			return null;
		}

		if (((captionText == null) || captionText.isEmpty()) && (renderCode == 2))
		{
			return null;
		}

		// Any cache that is not an ImageTask is replaced by a fetched image task.
		boolean isLightweightShape = !(cache instanceof ImageTask);

		if ((cache == null) || isLightweightShape)
		{
			cd = owner.subdataList.scaled.getImageTask(localize(captionText), false, getFetchFlags(), getFetchLimit());

			if (cd == null)
			{
				return null;
			}

			cache = cd;
		}

		return (ImageTask) cache;
	}

	public ScaledImage getFrame()
	{
		ImageTask cd = getCode();

		if (cd == null)
		{
			return null;
		}

		return cd.getImageData();
	}

	public void clearCache()
	{
		// Caches are dropped only while the owner is editing; otherwise the call does nothing.
		if (!owner.isEditing())
		{
			return;
		}

		int renderCode = getKind();

		if (((renderCode == 7) || (renderCode == 9) || (renderCode == 10) || (renderCode == 11)) &&
				(cache != null))
		{
			cache = null;
		}

		if (renderCode != 2)
		{
			return;
		}

		if (captionText.length() == 0)
		{
			return;
		}

		// Kind 2 images live in the shared scaled-image store, so they are removed there by
		// caption and limit.
		owner.subdataList.scaled.remove(captionText, getFetchLimit());
	}

	public BufferedImage getImage()
	{
		ScaledImage frame = getFrame();
		if (frame == null)
		{
			return null;
		}

		return frame.getImage();
	}

	public ImageService getPainter()
	{
		return owner.getDataSourceHandle().rowIndexes.getSource();
	}

	/**
	 * Builds the cached code image from the caption text, either as a
	 * PDF417 matrix or through the default encoder.
	 */
	public ImageTask buildCode()
	{
		BufferedImage bi;

		int x, y;

		ImageTask codeImage;

		codeImage = (ImageTask) cache;

		if (OZ.isNullOrEmptyText(captionText))
		{
			return null;
		}

		// The image is built once and then served from the cache; clearCache empties it for this
		// kind while the owner is editing.
		if (codeImage == null)
		{
			if ((owner.subdataList.flags & 0x80000) != 0)
			{
				// shape size in points converted to pixels at 96 dpi
				int matrixWidth = (int) OZ.maxDouble(29.0, shapeWidth * 96.0 / 72.0);
				int matrixHeight = (int) OZ.maxDouble(29.0, shapeHeight * 96.0 / 72.0);
				a.b.a.c.c matrix;

				a.b.a.d.a_2 jiswriter = new a.b.a.d.a_2();

				StringMap hints = new StringMap();
				hints.put(a.b.a.a_2.MARGIN,               0);
				hints.put(a.b.a.a_2.PDF417_DIMENSIONS,    new b(2, getPdfColumns(), 2, getPdfRows()));
				hints.put(a.b.a.a_2.ERROR_CORRECTION,     getErrorCorrection());
				hints.put(a.b.a.a_2.PDF417_SCALEX,        getScaleXValue());
				hints.put(a.b.a.a_2.PDF417_SCALEY,        getScaleYValue());

				try
				{
					matrix = jiswriter.a(captionText, matrixWidth, matrixHeight, false, 0, 0, false, hints);
				}
				catch(Throwable th)
				{
					return null;
				}

				if (matrix == null)
				{
					return null;
				}

				// The sizes are taken from the encoded matrix, so the image matches the modules
				// and not the requested size.
				matrixWidth = matrix.b();
				matrixHeight = matrix.c();

				bi = new BufferedImage(matrixWidth, matrixHeight, BufferedImage.TYPE_BYTE_BINARY);

				int chq = 0xFF000000;
				int cqb = 0xFFFFFFFF;

				for (x = 0; x < matrixWidth; x++)
				{
					for (y = 0; y < matrixHeight; y++)
					{
						boolean rgb = matrix.a(x, y);
						bi.setRGB(x, y, rgb ? chq : cqb);
					}
				}

				codeImage = getPainter().getImageFactory().create(bi);
				cache     = codeImage;
			}
			else
			{
				bi = new a.a.f.b(this).a();

				codeImage = getPainter().getImageFactory().create(bi);
				cache     = codeImage;
			}
		}

		return codeImage;
	}

	/**
	 * Renders a QR code matrix into an image, scanning from the bottom row up.
	 * When zxB is set every module is drawn as 2x2 pixels.
	 */
	public static BufferedImage createQrImage(boolean zxB, String barcodeText, int width, int height, int mode, int padX, int padY)
	{
		int x, y;

		a.b.a.a.a_2 qrwriter = new a.b.a.a.a_2();

		a.b.a.c.c matrix;

		try
		{
			matrix = qrwriter.a(barcodeText, width, height, mode > 0, padX, padY, false);
		}
		catch(Throwable th)
		{
			return null;
		}

		int matrixWidth = matrix.b();
		int matrixHeight = matrix.c();

		BufferedImage image;

		if (zxB)
		{
			// Each module becomes a 2x2 pixel block, so the buffer holds four ints per module; a
			// 30x30 matrix gives 60x60 pixels and 3600 entries.
			int matrixSize = ((matrixWidth * matrixHeight) * 4);
			int[] data = new int[matrixSize];

			image = new BufferedImage(matrixWidth * 2, matrixHeight * 2, BufferedImage.TYPE_BYTE_BINARY);

			// Rows go from the bottom up, but each block is written to its own index, so the
			// picture stays upright.
			for (y = matrixHeight - 1; y >= 0; y--)
			{
				for (x = 0; x < matrixWidth; x++)
				{
					boolean rgb = matrix.a(x, y);

					if (rgb)
					{
						// Index of the top-left pixel of the block: column x*2 in row y*2 of an
						// image that is matrixWidth*2 wide. The other three entries add 1 to the
						// column, the row, or both.
						data[(x * 2) + (matrixWidth * 2) * (y * 2)] = 0;
						data[(x * 2 + 1) + (matrixWidth * 2) * (y * 2)] = 0;
						data[(x * 2) + (matrixWidth * 2) * (y * 2 + 1)] = 0;
						data[(x * 2 + 1) + (matrixWidth * 2) * (y * 2 + 1)] = 0;
					}
					else
					{
						data[(x * 2) + (matrixWidth * 2) * (y * 2)]             = 0xFFFFFF;
						data[(x * 2 + 1) + (matrixWidth * 2) * (y * 2)]         = 0xFFFFFF;
						data[(x * 2) + (matrixWidth * 2) * (y * 2 + 1)]         = 0xFFFFFF;
						data[(x * 2 + 1) + (matrixWidth * 2) * (y * 2 + 1)]     = 0xFFFFFF;
					}
				}
			}

			// The scan stride equals the doubled width, matching the indexing above; a different
			// stride would shear the image.
			image.setRGB(0, 0, matrixWidth * 2, matrixHeight * 2, data, 0, matrixWidth * 2);
		}
		else
		{
			int[] pixels = new int[matrixWidth * matrixHeight];

			image = new BufferedImage(matrixWidth, matrixHeight, BufferedImage.TYPE_BYTE_BINARY);

			for (y = matrixHeight - 1; y >= 0; y--)
			{
				for (x = 0; x < matrixWidth; x++)
				{
					// Row-major index; rows are filled from the bottom up, but each pixel lands at
					// its own index, so the order does not change the result.
					int index = x + matrixWidth * y;

					if (matrix.a(x, y))
					{
						pixels[index] = 0;
					}
					else
					{
						pixels[index] = 0xFFFFFF;
					}
				}
			}

			image.setRGB(0, 0, matrixWidth, matrixHeight, pixels, 0, matrixWidth);
		}

		return image;
	}

	public ImageTask getImageICC()
	{
		return getBitmap(false);
	}
}
