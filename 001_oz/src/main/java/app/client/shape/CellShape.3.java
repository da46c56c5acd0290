package app.client.shape;

import common.io.StreamException;
import java.io.IOException;
import app.core.BarcodeException;
import app.core.IntRef;
import app.core.OZ;
import oz.client.Dimensions;
import oz.client.ImageTask;
import oz.client.Point2;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import oz.client.data.DataSetCursorGuard;
import oz.client.data.FieldValueUtil;
import oz.client.data.MissingDataException;
import oz.client.data.RecordSource;
import oz.client.data.SortableDataSet;
import oz.client.data.SourceException;
import game.client.util.ShapeTextLayout;
import oz.script.builtin.ExpressionEvaluator;
import oz.util.DateValue;

public class CellShape extends ShapeBase {
   public boolean hidden;
   public SortableDataSet dataSource;
   public int dataSourceIndex;

   private Dimensions fitBounds(BaseCanvas canvas, int sizeFlags) {
      ImageTask obj = buildCode();
      if (obj == null) {
         return new Dimensions(getScaleX(), getScaleY());
      }
      Dimensions b = new Dimensions(getScaleX(), getScaleY());
      if (obj.getImageData() != null) {
         double imgW = obj.getDefaultWidth();
         double imgH = obj.getDefaultHeight();
         // The fit mode scales the image's default size to the shape's box. 5/15 fit the width,
         // 6/16 fit the height, and 7/17 fit inside both. Any other mode keeps the image's default
         // size. Each zero check guards the division and keeps the current size.
         switch (getFitMode()) {
            case 5:
            case 15:
               if (imgW == 0.0d) {
                  return new Dimensions(getScaleX(), getScaleY());
               } else {
                  double width = b.width;
                  // Scales the height by the same factor as the width. An image of 200x50 in a box
                  // 100 wide becomes 100x25.
                  imgH = (b.width * imgH) / imgW;
                  imgW = width;
                  break;
               }
            case 6:
            case 16:
               if (imgH == 0.0d) {
                  return new Dimensions(getScaleX(), getScaleY());
               } else {
                  // Scales the width by the same factor as the height. An image of 50x200 in a box
                  // 100 high becomes 25x100.
                  imgW = (imgW * b.height) / imgH;
                  imgH = b.height;
                  break;
               }
            case 7:
            case 17:
               if (imgW == 0.0d || imgH == 0.0d) {
                  return new Dimensions(getScaleX(), getScaleY());
               } else if (b.width / imgW < b.height / imgH) {
                  double width2 = b.width;
                  imgH = (b.width * imgH) / imgW;
                  imgW = width2;
                  break;
               } else {
                  imgW = (imgW * b.height) / imgH;
                  imgH = b.height;
                  break;
               }
         }
         // bit 1/2 resize width/height; bit 16/32 force the size, otherwise only grow
         if (imgW <= 0.0d || imgH <= 0.0d) {
            if ((sizeFlags & 1) != 0 && (sizeFlags & 16) != 0) {
               b.width = 0.0d;
            }
            if ((sizeFlags & 2) != 0 && (sizeFlags & 32) != 0) {
               b.height = 0.0d;
            }
         } else {
            if ((sizeFlags & 1) != 0) {
               double diff = imgW - getScaleX();
               if ((sizeFlags & 16) == 0) {
                  if (diff > 0.0d) {
                     b.width = imgW;
                  }
               } else {
                  b.width = imgW;
               }
            }
            if ((sizeFlags & 2) != 0) {
               double diff2 = imgH - getScaleY();
               if ((sizeFlags & 32) == 0) {
                  if (diff2 > 0.0d) {
                     b.height = imgH;
                  }
               } else {
                  b.height = imgH;
               }
            }
         }
      } else {
         if ((sizeFlags & 1) != 0 && (sizeFlags & 16) != 0) {
            b.width = 0.0d;
         }
         if ((sizeFlags & 2) != 0 && (sizeFlags & 32) != 0) {
            b.height = 0.0d;
         }
      }
      return b;
   }

   private Dimensions computeBounds(BaseCanvas canvas, int sizeFlags) {
      return computeTextBounds2(canvas, sizeFlags, false);
   }

   private Dimensions computeTextBounds2(BaseCanvas canvas, int sizeFlags, boolean allowEmpty) {
      double imgW;
      double imgH;
      // allowEmpty is passed straight to getBitmap. Kind 11 passes true, while kind 9 goes through
      // computeBounds with false.
      ImageTask obj = getBitmap(allowEmpty);
      if (obj == null) {
         return new Dimensions(getScaleX(), getScaleY());
      }
      Dimensions b = new Dimensions(getScaleX(), getScaleY());
      if (obj.getImageData() != null) {
         double defW = obj.getDefaultWidth();
         double defH = obj.getDefaultHeight();
         // The result is always square, sized by the larger default dimension. An 80x40 image
         // gives 80x80, or 40x40 when bit 32 of halfSize is set.
         if ((pathUtil.settings.halfSize & 32) != 0) {
            imgW = OZ.maxDouble(defW, defH) / 2.0d;
            imgH = OZ.maxDouble(defW, defH) / 2.0d;
         } else {
            imgW = OZ.maxDouble(defW, defH);
            imgH = OZ.maxDouble(defW, defH);
         }
         if (imgW <= 0.0d || imgH <= 0.0d) {
            if ((sizeFlags & 1) != 0 && (sizeFlags & 16) != 0) {
               b.width = 0.0d;
            }
            if ((sizeFlags & 2) != 0 && (sizeFlags & 32) != 0) {
               b.height = 0.0d;
            }
         } else {
            if ((sizeFlags & 1) != 0) {
               double diff = imgW - getScaleX();
               if ((sizeFlags & 16) == 0) {
                  if (diff > 0.0d) {
                     b.width = imgW;
                  }
               } else {
                  b.width = imgW;
               }
            }
            if ((sizeFlags & 2) != 0) {
               double diff2 = imgH - getScaleY();
               if ((sizeFlags & 32) == 0) {
                  if (diff2 > 0.0d) {
                     b.height = imgH;
                  }
               } else {
                  b.height = imgH;
               }
            }
         }
      } else {
         if ((sizeFlags & 1) != 0 && (sizeFlags & 16) != 0) {
            b.width = 0.0d;
         }
         if ((sizeFlags & 2) != 0 && (sizeFlags & 32) != 0) {
            b.height = 0.0d;
         }
      }
      return b;
   }

   private Dimensions computeTextLayoutBounds(BaseCanvas canvas, int sizeFlags) {
      double measuredW;
      double measuredH;
      Rect margin = getMargins();
      Dimensions b = new Dimensions(getScaleX(), getScaleY());
      // Empty text is never measured; its size is only the sum of the margins on each axis.
      if (text.length() == 0) {
         measuredW = margin.left + margin.right;
         measuredH = margin.top + margin.bottom;
      } else {
         // The text layout is cached in renderCache and created on first use. It is reused until
         // setFlagMask invalidates it.
         ShapeTextLayout layout = (ShapeTextLayout) renderCache;
         if (layout == null) {
            layout = new ShapeTextLayout();
            renderCache = layout;
         }
         Dimensions sz =
               layout.measureText(canvas, text, this, getScaleX(), getScaleY(), margin.left,
                     margin.top, margin.right, margin.bottom, isBold());
         measuredW = sz.width;
         measuredH = sz.height;
         // After measuring, the cached layout's layout, measure and wrap state is invalidated, so
         // the next call measures again.
         setFlagMask(61440);
      }
      if (measuredW <= 0.0d || measuredH <= 0.0d) {
         if ((sizeFlags & 1) != 0 && (sizeFlags & 16) != 0) {
            b.width = 0.0d;
         }
         if ((sizeFlags & 2) != 0 && (sizeFlags & 32) != 0) {
            b.height = 0.0d;
         }
      } else {
         if ((sizeFlags & 1) != 0) {
            double diff = measuredW - getScaleX();
            if ((sizeFlags & 16) == 0) {
               if (diff > 0.0d) {
                  b.width = measuredW;
               }
            } else {
               b.width = measuredW;
            }
         }
         if ((sizeFlags & 2) != 0) {
            double diff2 = measuredH - getScaleY();
            if ((sizeFlags & 32) == 0) {
               if (diff2 > 0.0d) {
                  b.height = measuredH;
               }
            } else {
               b.height = measuredH;
            }
         }
      }
      return b;
   }

   @Override
   public Point2 getOffset(BaseCanvas canvas, int offsetFlags) {
      Point2 p = new Point2();
      // Kinds 3 and 4 return a zero offset and are not resized while the enabled flag is set.
      if ((getKind() == 3 || getKind() == 4) && isEnabledFlag()) {
         return p;
      }
      // The offset is how far the bounds grew. Going from 100x20 to 130x20 gives (30, 0), and that
      // new size is then applied to the shape.
      Dimensions b = dispatchBounds(canvas, offsetFlags, true);
      if (p != null) {
         p.x = b.width - getScaleX();
         p.y = b.height - getScaleY();
      }
      if (b.width != getScaleX()) {
         setX(b.width);
      }
      if (b.height != getScaleY()) {
         setY(b.height);
      }
      return p;
   }

   public Dimensions dispatchBounds(BaseCanvas canvas, int sizeFlags, boolean allowEmpty) {
      // Clears the cached render state before measuring, so the size is never based on stale
      // layout. Kinds 6 and 12 and above fall to the default branch and keep their current size.
      setFlagMask(61440);
      switch (getKind()) {
         case 1:
            return computeTextBounds(canvas, sizeFlags, allowEmpty);
         case 2:
            return computeImageSize(canvas, sizeFlags);
         case 3:
            return computeTextSize(canvas, sizeFlags);
         case 4:
            return computeDefaultSize(canvas, sizeFlags);
         case 5:
            return computeComponentSize(canvas, sizeFlags);
         case 7:
            return fitBounds(canvas, sizeFlags);
         case 8:
            return computeTextLayoutBounds(canvas, sizeFlags);
         case 9:
            return computeBounds(canvas, sizeFlags);
         case 10:
            return getBounds(canvas, sizeFlags);
         case 11:
            return computeTextBounds2(canvas, sizeFlags, true);
         default:
            return new Dimensions(getScaleX(), getScaleY());
      }
   }

   @Override
   public void resetFlags() {
      setFlagMask(65535);
   }

   @Override
   public void setFlagMask(int flags) {
      // With nothing cached there is nothing to invalidate.
      if (renderCache == null) {
         return;
      }
      // Kind 5 keeps its cache untouched. Kind 8 keeps its layout object but marks every stage
      // stale when any flag is given. Every other kind drops the cache entirely.
      switch (getKind()) {
         case 5:
            return;
         case 8:
            if (flags != 0) {
               ((ShapeTextLayout) renderCache).invalidateLayout();
            }
            if (flags != 0) {
               ((ShapeTextLayout) renderCache).invalidateMeasure();
            }
            if (flags != 0) {
               ((ShapeTextLayout) renderCache).invalidateWrap();
               return;
            }
            return;
         default:
            renderCache = null;
            return;
      }
   }

   @Override
   public void bindDataSource() {
      String sourceId;
      InputEventBase grp;
      super.bindDataSource();
      String sourceId2 = getFieldLabel();
      int mode = getMode();
      // Modes 3, 4 and 8 bind to a fixed named set at index 0. Modes 2, 6 and 7 look up the set
      // named by the field label and then resolve the row index. Any other mode leaves the binding
      // from the superclass as it is.
      switch (mode) {
         case 4:
            dataSource = pathUtil.findDataSet(getDataField(), "OZParam");
            dataSourceIndex = 0;
            refreshFieldIndex();
            return;
         case 3:
            dataSource = pathUtil.findDataSet(getDataField(), "OZSystem");
            dataSourceIndex = 0;
            refreshFieldIndex();
            return;
         case 2:
            sourceId = sourceId2;
            dataSource = pathUtil.findDataSet(getDataField(), sourceId);
            dataSourceIndex = 0;
            // When openDataSource returns the set just found, its index is used directly.
            // Otherwise the set is located again, and its index is adopted only if that lookup
            // returns the same set; if not, the index stays 0.
            if (dataSource != null) {
               IntRef sep = new IntRef(dataSourceIndex);
               SortableDataSet obj = openDataSource(sep);
               if (obj != dataSource) {
                  IntRef sep2 = new IntRef(0);
                  RecordSource obj3 =
                        FieldValueUtil.locateDataSet(pathUtil, null, 0,
                              this, getDataField(), sourceId, "", sep2);
                  // A negative index is clamped to 0 except in mode 7, which keeps it. This case
                  // is mode 2, so the check always applies the clamp here.
                  if (mode != 7 && sep2.value < 0) {
                     sep2.value = 0;
                  }
                  if (dataSource == obj3) {
                     dataSourceIndex = sep2.value;
                  }
               } else {
                  dataSourceIndex = sep.value;
               }
            }
            refreshFieldIndex();
            return;
         case 6:
            sourceId = sourceId2;
            grp = findLayout();
            // In mode 6 the cell registers with its enclosing layout before binding, when a layout
            // is found.
            if (grp != null) {
               grp.registerCell(this);
            }
            dataSource = pathUtil.findDataSet(getDataField(), sourceId);
            dataSourceIndex = 0;
            if (dataSource != null) {
               IntRef sep3 = new IntRef(dataSourceIndex);
               SortableDataSet obj4 = openDataSource(sep3);
               if (obj4 != dataSource) {
                  IntRef sep4 = new IntRef(0);
                  RecordSource obj5 =
                        FieldValueUtil.locateDataSet(pathUtil, null, 0,
                              this, getDataField(), sourceId, "", sep4);
                  if (mode != 7 && sep4.value < 0) {
                     sep4.value = 0;
                  }
                  if (dataSource == obj5) {
                     dataSourceIndex = sep4.value;
                  }
               } else {
                  dataSourceIndex = sep3.value;
               }
            }
            refreshFieldIndex();
            return;
         case 7:
            sourceId = sourceId2;
            dataSource = pathUtil.findDataSet(getDataField(), sourceId);
            dataSourceIndex = 0;
            if (dataSource != null) {
               IntRef sep5 = new IntRef(dataSourceIndex);
               SortableDataSet obj6 = openDataSource(sep5);
               if (obj6 != dataSource) {
                  IntRef sep6 = new IntRef(0);
                  RecordSource obj7 =
                        FieldValueUtil.locateDataSet(pathUtil, null, 0,
                              this, getDataField(), sourceId, "", sep6);
                  // In this mode-7 branch the clamp never applies, so a negative index from the
                  // lookup is kept. updateCaption clamps it when reading.
                  if (mode != 7 && sep6.value < 0) {
                     sep6.value = 0;
                  }
                  if (dataSource == obj7) {
                     dataSourceIndex = sep6.value;
                  }
               } else {
                  dataSourceIndex = sep5.value;
               }
            }
            refreshFieldIndex();
            return;
         case 8:
            dataSource = pathUtil.findDataSet(getDataField(), "OZResource");
            dataSourceIndex = 0;
            refreshFieldIndex();
            return;
         default:
            return;
      }
   }

   /**
    * Sets the set and row index directly, without running the lookups of bindDataSource.
    */
   public void setDataSource(SortableDataSet pane, int det) {
      dataSource = pane;
      dataSourceIndex = det;
   }

   public void clearDataSource() {
      // Only the set is cleared; dataSourceIndex keeps its last value.
      dataSource = null;
   }

   public void loadScriptValue() {
      SortableDataSet subject = null;
      int sIdx = 0;
      // A record is chosen only when a script is bound, has no value yet, and its source is
      // non-empty and does not start with "null". Otherwise the script runs with no record and row
      // 0.
      if (scriptState != null) {
         if (scriptState.bound && scriptState.value == null) {
            String content = getScriptSource();
            if (content.length() != 0 && OZ.compareLeft(content, "null", 4) != 0) {
               IntRef frame = new IntRef(sIdx);
               if (dataSource != null) {
                  // Modes 3, 4 and 8 always take the record from openDataSource. Other modes use
                  // the bound set and its stored row index.
                  switch (getMode()) {
                     case 3:
                     case 4:
                     case 8:
                        subject = openDataSource(frame);
                        sIdx = frame.value;
                        break;
                     default:
                        subject = dataSource;
                        sIdx = dataSourceIndex;
                        break;
                  }
               } else {
                  subject = openDataSource(frame);
                  sIdx = frame.value;
               }
            }
         }
      }
      // The script runs on every call, whether or not a record was chosen. A failed run replaces
      // the caption with "SCRIPT ERROR".
      if (!runScript(getScriptSource(), subject, sIdx)) {
         setCaptionText("SCRIPT ERROR");
      }
   }

   public void setFormattedValue(String value) {
      // The format is always stored. The caption is evaluated only while the cell does not hold
      // user input.
      setFormat(value);
      if (!hidden) {
         FormulaEvaluator expr =
               new FormulaEvaluator(getFormat2(), pathUtil, scope);
         expr.setOutput(getDataField());
         expr.precedence(contextFlags);
         String result = expr.evaluate();
         setCaptionText(result);
      }
   }

   public boolean acceptUserInput(String text) {
      // Marks the cell as holding user input, so later updateCaption calls skip the data-driven
      // branches and keep this text.
      hidden = true;
      if (isItalic2()) {
         // Line breaks are normalised to "\n" only when isItalic2 is set.
         setCaptionText(OZ.replaceText(text, "\r\n", "\n"));
      } else {
         setCaptionText(text);
      }
      return true;
   }

   public boolean updateCaption() {
      String format;
      // Modes that only break out of the switch continue with the shared data-set lookup below.
      // Mode 7 does this only when getDecimals() is 0.
      formatValue();
      int mode = getMode();
      // cases that only break out of the switch continue with the shared data-set lookup below
      captionLookup:
      {
         switch (mode) {
            case 1:
               if (getKind() == 2 || getTypeCode() == 45) {
                  // replace every #OZFormParam.<name># with the parameter's value
                  String source = getFontFamily();
                  String pattern2 = "#OZFormParam.";
                  int pos = 0;
                  while (true) {
                     // Each pass replaces the next placeholder. A "#" with no closing "#" ends the
                     // scan, leaving the rest of the text unchanged.
                     int toid = source.indexOf(pattern2, pos);
                     if (toid != -1) {
                        int toid2 = source.indexOf("#", toid + 1);
                        if (toid2 == -1) {
                           break;
                        }
                        String string4 = OZ.safeSubstring(source, toid + pattern2.length(),
                              toid2 - (toid + pattern2.length()));
                        try {
                           format = pathUtil.stringFormatter()
                                 .format(0, pathUtil.stringFormatter().parse(string4));
                        } catch (IOException e) {
                           throw new StreamException(e);
                        }
                        String format2 =
                              OZ.replaceText(source, pattern2 + string4 + "#", format);
                        // Scanning resumes after the inserted value, so text that came from a
                        // parameter value is not scanned again for placeholders.
                        pos = toid + format.length();
                        source = format2;
                        setCaptionText(source);
                     } else {
                        break;
                     }
                  }
               }
               break captionLookup;
            case 2:
               break;
            case 3:
               if (hidden) {
                  break captionLookup;
               }
               String source2 = getFieldName();
               try {
                  setCaptionText(
                        pathUtil.dateFormatter().format(0, pathUtil.dateFormatter().parse(source2)));
                  // For these field names the parsed date is also cached under the font family
                  // text, but only when it converts to a positive value.
                  if (source2.equals("Date") || source2.equals("Time") || source2.equals("Date/Time")
                        || source2.equals("Created_Date") || source2.equals("Created_Time")
                        || source2.equals("Created_Date/Time")) {
                     long dateConv =
                           pathUtil.dateFormatter().toLong(0, pathUtil.dateFormatter().parse(source2));
                     if (dateConv > 0) {
                        DateValue.getCache().put(getFontFamily(), dateConv);
                     }
                  }
               } catch (IOException e) {
                  OZ.SEND_DEBUG(e.getMessage());
               }
               break captionLookup;
            case 4:
               if (hidden) {
                  break captionLookup;
               }
               // Reads column data from row 0 when a field and a set are bound. Otherwise the
               // value is parsed from the field name through the string formatter.
               if (getDataField().length() > 0 && dataSource != null) {
                  resolveFieldIndex(false);
                  try {
                     setCaptionText(dataSource.getString(0, getFieldIndex()));
                     break captionLookup;
                  } catch (SourceException e) {
                     OZ.SEND_DEBUG(e.GetErrorMessageSuper());
                     if (!pathUtil.isQuiet()) {
                        setCaptionText(e.GetErrorMessageSuper());
                     }
                     break captionLookup;
                  } catch (MissingDataException e) {
                     // Missing data shows a placeholder chosen by font style mode: 1 gives "null
                     // data", 6 gives "0", 7 gives "-", and anything else gives an empty caption.
                     setFlagX(true);
                     if (getFontStyleMode() == 1) {
                        setCaptionText("null data");
                     } else if (getFontStyleMode() == 6) {
                        setCaptionText("0");
                     } else if (getFontStyleMode() == 7) {
                        setCaptionText("-");
                     } else {
                        setCaptionText("");
                     }
                     break captionLookup;
                  } catch (Throwable e) {
                     OZ.SEND_DEBUG("internal error");
                     setCaptionText(" ");
                     break captionLookup;
                  }
               }

               try {
                  setCaptionText(
                        pathUtil.stringFormatter().format(0, pathUtil.stringFormatter().parse(getFieldName())));
               } catch (SourceException e) {
                  OZ.SEND_DEBUG(e.GetErrorMessageSuper());
                  setCaptionText(" ");
               } catch (Throwable e) {
                  BarcodeException.printStackTrace_Debug(e);
                  setCaptionText("null data");
               }
               break captionLookup;
            case 5:
               if (hidden) {
                  break captionLookup;
               }
               FormulaEvaluator expr =
                     new FormulaEvaluator(getFormat2(), pathUtil, scope);
               expr.setOutput(getDataField());
               expr.precedence(contextFlags);
               setCaptionText(expr.evaluate());
               break captionLookup;
            // Mode 6 returns at once, without running the script or formatting the caption.
            case 6:
               return true;
            case 7:
               if (dataSource == null) {
                  OZ.SEND_ERROR(
                        "[" + getShapeName() + "] : setCaption: dataSource instanceof null!!");
                  break captionLookup;
               } else if (getDecimals() == 0) {
                  break;
               } else {
                  if (hidden) {
                     break captionLookup;
                  }
                  try {
                     resolveFieldIndex(false);
                     ExpressionEvaluator fe = new ExpressionEvaluator(pathUtil, scope);
                     fe.setFlags(contextFlags);
                     int queryField = -1;
                     try {
                        String target = getTooltip();
                        if (target.length() > 0) {
                           queryField = dataSource.findIndex(target);
                        }
                     } catch (SourceException e) {
                        OZ.SEND_DEBUG(e.GetErrorMessageSuper());
                     } catch (IOException e) {
                        OZ.SEND_DEBUG(e.getMessage());
                     }
                     int grandField = -1;
                     try {
                        String helpStr = getHelpText();
                        if (helpStr.length() > 0) {
                           grandField = dataSource.findIndex(helpStr);
                        }
                     } catch (SourceException e) {
                        OZ.SEND_DEBUG(e.GetErrorMessageSuper());
                     } catch (IOException e) {
                        OZ.SEND_DEBUG(e.getMessage());
                     }
                     // getDecimals selects the aggregate function. The tooltip and help text name
                     // optional extra columns, and -1 is passed when a name is empty or not found.
                     // A negative row index is read as row 0.
                     int func = getDecimals();
                     int sep = dataSourceIndex;
                     if (sep < 0) {
                        sep = 0;
                     }
                     // Functions 6 and 16 are shown as whole numbers; the result is truncated by
                     // the int cast. All other functions are shown as decimal text.
                     if (func != 6 && func != 16) {
                        try {
                           String newStr3 =
                                 OZ.doubleToString(fe.evaluate(func, dataSource, sep, getFieldName(),
                                       queryField, grandField, isCaptionVisible(), -1, -1));
                           setCaptionText(newStr3);
                           break captionLookup;
                        } catch (IOException e) {
                           OZ.SEND_DEBUG(e.getMessage());
                           break captionLookup;
                        }
                     } else {
                        try {
                           String newStr2 = OZ
                                 .toStringOf(Integer.valueOf((int) fe.evaluate(func, dataSource, sep,
                                       getFieldName(), queryField, grandField, isCaptionVisible(), -1, -1)));
                           setCaptionText(newStr2);
                        } catch (IOException e) {
                           OZ.SEND_DEBUG(e.getMessage());
                        }
                     }
                  } catch (SourceException e) {
                     OZ.SEND_DEBUG(e.GetErrorMessageSuper());
                     if (!pathUtil.isQuiet()) {
                        setCaptionText(e.GetErrorMessageSuper());
                     }
                  } catch (MissingDataException e) {
                     // Inside a band with its header enabled, or a collapsed band of type 14,
                     // missing data shows as an empty caption instead of the placeholder.
                     if (getParentShape() != null
                           && (getParentShape().getTypeCode() == 4
                                 && ((BaseBand) getParentShape()).isHeaderEnabled()
                                 || getParentShape().getTypeCode() == 75
                                       && ((BaseBand) getParentShape()).isHeaderEnabled()
                                 || getParentShape().getTypeCode() == 76
                                       && ((BaseBand) getParentShape()).isHeaderEnabled()
                                 || getParentShape().getTypeCode() == 21
                                       && ((BaseBand) getParentShape()).isHeaderEnabled()
                                 || getParentShape().getTypeCode() == 14
                                       && ((BandShape) getParentShape()).isCollapsed())) {
                        setCaptionText("");
                     } else {
                        setFlagX(true);
                        if (getFontStyleMode() == 1) {
                           setCaptionText("null data");
                        } else if (getFontStyleMode() == 6) {
                           setCaptionText("0");
                        } else if (getFontStyleMode() == 7) {
                           setCaptionText("-");
                        } else {
                           setCaptionText("");
                        }
                     }
                     // This path returns early, so it repeats the script run and caption
                     // formatting that the normal path does at the end.
                     loadScriptValue();
                     if (getFontFamily().length() > 0) {
                        formatCaption();
                        if (isItalic2()) {
                           setCaptionText(OZ.replaceText(getFontFamily(), "\r\n", "\n"));
                        }
                     }
                     return true;
                  } catch (Error e) {
                     OZ.SEND_DEBUG("internal error");
                     setCaptionText(" ");
                  }
               }
               break captionLookup;
            case 8:
               if (hidden) {
                  break captionLookup;
               }
               if (pathUtil.resourceSource() == null) {
                  setFlagX(true);
                  if (getFontStyleMode() == 1) {
                     setCaptionText("null data");
                  } else if (getFontStyleMode() == 6) {
                     setCaptionText("0");
                  } else if (getFontStyleMode() == 7) {
                     setCaptionText("-");
                  } else {
                     setCaptionText("");
                  }
               } else {
                  resolveFieldIndex(false);
                  try {
                     setCaptionText(pathUtil.resourceSource()
                           .format(0, pathUtil.resourceSource().parse(getFieldName())));
                  } catch (SourceException e) {
                     OZ.SEND_DEBUG(e.GetErrorMessageSuper());
                     setCaptionText(" ");
                  } catch (Throwable e) {
                     BarcodeException.printStackTrace_Debug(e);
                     setCaptionText("null data");
                  }
               }
               break captionLookup;
            default:
               break captionLookup;
         }
         if (dataSource == null) {
            OZ.SEND_ERROR("[" + getShapeName() + "] : setCaption: dataSource instanceof null!!");
         } else if (!hidden) {
            try {
               resolveFieldIndex(false);
               // A negative field index means the column was not resolved. The caption is set to a
               // single space instead of reading data.
               if (getFieldIndex() < 0) {
                  OZ.SEND_DEBUG(getShapeName() + ": setCaption: illigal field index number: "
                        + OZ.toStringOf(Integer.valueOf(getFieldIndex())));
                  setCaptionText(" ");
               } else if (mode == 7) {
                  try {
                     int sIdx = dataSourceIndex;
                     // The guard is released in finally, so the cursor is restored even when the
                     // read throws.
                     DataSetCursorGuard guard = new DataSetCursorGuard(dataSource, sIdx);
                     try {
                        // The guard is built with the raw index, and a negative index is read as
                        // row 0 only after that.
                        if (sIdx < 0) {
                           sIdx = 0;
                        }
                        // With no rows at this position, a filled row is still read and its cursor
                        // reset. An unfilled row in a non-empty set counts as missing data.
                        if (dataSource.countRowsAt(sIdx) < 1) {
                           if (dataSource.isRowFilled(sIdx)) {
                              setCaptionText(dataSource.getString(sIdx, getFieldIndex()));
                              dataSource.resetCursor(sIdx);
                           } else if (!dataSource.isEmpty()) {
                              throw new MissingDataException();
                           } else {
                              // An empty set shows "0" for the numeric field types listed here and
                              // an empty caption for every other field type.
                              switch (dataSource.getFieldType(getFieldIndex())) {
                                 case -6:
                                 case -5:
                                 case 2:
                                 case 3:
                                 case 4:
                                 case 5:
                                 case 6:
                                 case 7:
                                 case 8:
                                    setCaptionText("0");
                                    break;
                                 default:
                                    setCaptionText("");
                                    break;
                              }
                           }
                        } else {
                           String s1 = dataSource.getString(sIdx, getFieldIndex());
                           setCaptionText(s1);
                        }
                     } finally {
                        guard.release();
                     }
                  } catch (IOException e) {
                     OZ.SEND_DEBUG(e.getMessage());
                  }
               } else {
                  try {
                     String s12 = dataSource.getString(dataSourceIndex, getFieldIndex());
                     setCaptionText(s12);
                  } catch (IOException e) {
                     OZ.SEND_DEBUG(e.getMessage());
                  }
               }
            } catch (SourceException e) {
               OZ.SEND_DEBUG(e.GetErrorMessageSuper());
               if (!pathUtil.isQuiet()) {
                  setCaptionText(e.GetErrorMessageSuper());
               }
            } catch (MissingDataException e) {
               if (getParentShape() != null && (getParentShape().getTypeCode() == 4
                     && ((BaseBand) getParentShape()).isHeaderEnabled()
                     || getParentShape().getTypeCode() == 75
                           && ((BaseBand) getParentShape()).isHeaderEnabled()
                     || getParentShape().getTypeCode() == 76
                           && ((BaseBand) getParentShape()).isHeaderEnabled()
                     || getParentShape().getTypeCode() == 21
                           && ((BaseBand) getParentShape()).isHeaderEnabled()
                     || getParentShape().getTypeCode() == 14
                           && ((BandShape) getParentShape()).isCollapsed())) {
                  setCaptionText("");
               } else {
                  setFlagX(true);
                  if (getFontStyleMode() == 1) {
                     setCaptionText("null data");
                  } else if (getFontStyleMode() == 6) {
                     setCaptionText("0");
                  } else if (getFontStyleMode() == 7) {
                     setCaptionText("-");
                  } else {
                     setCaptionText("");
                  }
               }
               loadScriptValue();
               if (getFontFamily().length() != 0) {
                  formatCaption();
                  if (isItalic2()) {
                     setCaptionText(OZ.replaceText(getFontFamily(), "\r\n", "\n"));
                  }
               }
               return true;
            } catch (Error e) {
               OZ.SEND_DEBUG("internal error");
               setCaptionText(" ");
            }
         }
      }
      loadScriptValue();
      // In mode 3, a field name starting with 'D' or "Ti" takes its caption from the date
      // formatter's value. Other names are formatted normally.
      if (mode == 3) {
         String strMode = getFieldName();
         if (!OZ.isNullOrEmpty(strMode)) {
            switch (strMode.charAt(0)) {
               case 'D':
                  try {
                     setCaptionFromValue(pathUtil.dateFormatter().toLong(0, 0));
                     break;
                  } catch (IOException e) {
                     OZ.SEND_DEBUG(e.getMessage());
                  }
                  break;
               case 'T':
                  if (strMode.charAt(1) == 'i') {
                     try {
                        setCaptionFromValue(pathUtil.dateFormatter().toLong(0, 0));
                        break;
                     } catch (IOException e) {
                        OZ.SEND_DEBUG(e.getMessage());
                     }
                  } else {
                     formatCaption();
                     break;
                  }
                  break;
               default:
                  formatCaption();
                  break;
            }
         }
      } else {
         formatCaption();
      }
      // When isItalic2 is set, the caption is replaced by the font family text with its line
      // breaks normalised.
      if (isItalic2()) {
         setCaptionText(OZ.replaceText(getFontFamily(), "\r\n", "\n"));
      }
      return true;
   }
}
