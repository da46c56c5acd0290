package oz.api;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;
import common.io.StreamException;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;

import app.core.IntRef;
import app.core.OZ;
import app.core.OZByteArray;
import app.core.ObjectList;
import app.core.StringMap;
import app.core.StringRef;
import oz.cframework.cp.io.Environment;
import oz.client.canvas.PageRenderer;
import app.client.shape.ChoiceShape;
import app.client.shape.DateField;
import app.client.shape.ImageShape;
import app.client.shape.StrokedPathRenderer;
import game.client.util.AttributeTable;
import game.client.util.ClientUtil;
import game.client.util.RenderContext;
import game.client.util.StoredAttribute;
import game.client.util.ValueFormatter;
import oz.util.Base64Encoder;
import oz.util.DateValue;
import oz.util.StringSplitter;
import oz.cache.shared.OzpArchive;
import oz.b.writer.BufferCommand;
import oz.b.writer.CanvasPathSink;
import oz.b.writer.RenderBase;
import oz.viewer.error.ReportableException;
import oz.viewer.util.DataUriPrefix;
import oz.viewer.report.ViewerState;
import oz.viewer.settings.PropertyMap;
import oz.viewer.params.AppletParams;
import app.ozd.ArchiveFormat;
import app.archive.zip.ReportLoader;

/**
 * Static helpers for reading and rewriting data kept in an ArchiveFormat document: input values,
 * custom config, the memo file and sign-path images.
 */
public class OZReportAPI {

  private static final String XML_SECTION = "/@oz_system/ozreport3.0";
  private static final String XML_CUSTOM = "custom.confw";

  /**
   * Copies srcinputs to oos record by record and replaces stored input values with the ones in
   * srclst, keyed by each record's item or key string. It returns false and writes nothing when
   * the format value is below 1002. Every field must be read in exactly the order it was written,
   * or later records go out of step.
   */
  private static boolean _UpdateInputMeta(AttributeTable srclst, byte[] srcinputs, ByteArrayOutputStream oos) throws IOException {
    StringMap grouptable = null;

    CJDataInputStream dis = new CJDataInputStream(new ByteArrayInputStream(srcinputs, 0, srcinputs.length));
    int srcfvalue = dis.readInt();
    if (srcfvalue < 1002) return false;
    int icount = dis.readInt();

    ObjectList checkedflag = null;

    // From 1003 on, a first pass over the whole stream is needed, because a group's joined value
    // depends on every checked record in it, including ones later in the stream. The second pass
    // then rewinds and does the actual copy.
    if (srcfvalue >= 1003) {
      checkedflag = new ObjectList(Boolean.class);
      grouptable = new StringMap();

      // 1. srcinputs 를 순회하며, 체크된 그룹화텍스트의 값을 모은다.
      for (int i = 0; i < icount; ++i) {
        int intype = dis.readInt();
        // The first pass only skips fields so the stream stays aligned. Each case here must
        // consume the same fields as the matching case in the copy loop below.
        dis.readString();
        boolean bhasvalue = dis.readBoolean();
        switch (intype) {
        case 44:
        {
          dis.readString();
        }
        break;

        case 52:  // 그룹화텍스트
        {
          String key = dis.readString();
          String list = dis.readString();
          String p = dis.readString();
          String a = dis.readString();

          dis.readString();
          boolean bhaskey = dis.readBoolean();

          // 1 은 값이 "y", -1 은 그 외의 값, 0 은 값이 없는 경우
          int checked = 0;
          AttributeTable at = srclst;
          StoredAttribute attr = at.getEntry(key);
          if (attr != null) {
            checked = (attr.value.equals("y") ? 1 : -1);
            // setAt is keyed by the record index, so the copy loop can find the flag again with
            // getAt(i). Records with no entry in srclst get no flag.
            checkedflag.setAt(i, Boolean.valueOf(checked > 0));
          }

          if (bhasvalue) {
            dis.readBoolean();
            dis.readString();

            if (bhaskey && checked > 0) {
              // The pairing p, else a, must match the single-value choice in the copy loop.
              String value = (!OZ.isNullOrEmptyText(p) ? p : a);

              boolean qout = false;

              // This quotes the value CSV-style. For example, a,b"c becomes "a,b""c". When a value
              // has a newline, carriage returns are stripped so that only \n is left inside the
              // quotes.
              if (value.indexOf(',') != -1) qout = true;
              if (value.indexOf('\"') != -1) {
                qout = true;
                value = OZ.replaceText(value, "\"", "\"\"");
              }
              if (value.indexOf('\n') != -1) {
                qout = true;
                value = OZ.replaceText(value, "\r", "");
              }
              if (qout) value = "\"" + value + "\"";

              // Values that share the same list string are joined with commas in stream order. For
              // example, x and y become "x,y".
              if (grouptable.containsKey(list)) {
                value = (String) grouptable.get(list) + "," + value;
              }

              grouptable.put(list, value);
            }
          }
        }
        break;

        case 53:
        {
          dis.readString();
          dis.readString();
          dis.readString();
          dis.readString();

          if (bhasvalue) dis.readString();
        }
        break;

        case 54:
        {
          dis.readString();
        }
        break;

        case 55:
        {
          dis.readString();
          dis.readString();
          // The multi-select flag exists only from format 1005 on.
          if (srcfvalue >= 1005) {
            dis.readBoolean();
          }
          if (bhasvalue) {
            dis.readString();
          }
        }
        break;

        case 57:
        {
          dis.readString();
          // The font name and size fields exist only from format 1004 on.
          if (srcfvalue >= 1004) {
            dis.readString();
            dis.readString();
          }
          if (bhasvalue) {
            boolean bhasdata = dis.readBoolean();
            if (bhasdata) dis.readString();
          }
        }
        break;

        case 58:
        case 89:
        {
          dis.readString();
          if (bhasvalue) {
            boolean bhasdata = dis.readBoolean();
            if (bhasdata) dis.readString();
          }
        }
        break;

        case 59:
        {
          dis.readString();
          dis.readString();
          dis.readString();

          if (bhasvalue) {
            dis.readString();
            dis.readLong();
          }
        }
        break;

        case 60:
        {
          dis.readString();
          if (bhasvalue) dis.readString();
        }
        break;

        case 82:
        {
          dis.readString();
          if (srcfvalue >= 1004) {
            dis.readString();
            dis.readString();
          }
          if (bhasvalue) {
            boolean bhasdata = dis.readBoolean();
            if (bhasdata) dis.readString();
          }
        }
        break;

        case 87:
        {
          dis.readString();
          dis.readString();

          if (bhasvalue) dis.readString();
        }
        break;

        default:
          break;
        }
      }

      // 2. 자세한 Input 값에 대한 갱신을 실행한다.
      dis = new CJDataInputStream(new ByteArrayInputStream(srcinputs, 0, srcinputs.length));
      dis.readInt();
      icount = dis.readInt();
    }

    CJDataOutputStream dos = new CJDataOutputStream(oos);

    dos.writeInt(srcfvalue);
    dos.writeInt(icount);

    for (int i = 0; i < icount; ++i) {
      int intype = dis.readInt();
      dos.writeInt(intype);
      String meta = dis.readString();
      dos.writeString(meta);
      boolean bhasvalue = dis.readBoolean();
      dos.writeBoolean(bhasvalue);

      switch (intype) {
      case 44:
      {
        String srv = dis.readString();
        dos.writeString(srv);
      }
      break;

      case 52:  // 그룹화텍스트
      {
        String key = dis.readString();
        dos.writeString(key);
        String list = dis.readString();
        dos.writeString(list);
        String p = dis.readString();
        dos.writeString(p);
        String a = dis.readString();
        dos.writeString(a);

        String flagKey = dis.readString();
        dos.writeString(flagKey);

        // Before 1003 there is no key flag and no group table, so a checked record always takes
        // its own p or a value.
        boolean bhaskey = false;
        if (srcfvalue >= 1003) {
          bhaskey = dis.readBoolean();
          dos.writeBoolean(bhaskey);
        }

        if (bhasvalue) {
          int checked = 0;
          if (srcfvalue >= 1003) {
            // checkedflag is only built for 1003 and later. A null entry means the key had no
            // attribute, and the stored value is kept.
            Boolean c = (Boolean) checkedflag.getAt(i);
            if (c != null) {
              checked = c.booleanValue() ? 1 : -1;
            }
          }
          else {
            AttributeTable at = srclst;
            StoredAttribute attr = at.getEntry(key);
            if (attr != null) {
              checked = (attr.value.equals("y") ? 1 : -1);
            }
          }

          boolean bcheck = dis.readBoolean();
          String svalue = dis.readString();

          // For 1 (checked), the group value or p/a is written. For -1 (unchecked), false is
          // written with flagKey as the value. For 0, the stored check flag and value are copied
          // unchanged.
          if (checked != 0) {
            if (checked > 0) {
              String value = null;
              if (!bhaskey) {
                if (!OZ.isNullOrEmptyText(p)) value = p;
                else value = a;
              }
              else {
                // This is the comma-joined value of every checked record sharing this list, built
                // in the first pass.
                if (grouptable.containsKey(list)) {
                  value = (String) grouptable.get(list);
                }
                else {
                  if (!OZ.isNullOrEmptyText(p)) value = p;
                  else value = a;
                }
              }

              dos.writeBoolean(true);
              dos.writeString(value);
            }
            else {
              dos.writeBoolean(false);
              dos.writeString(flagKey);
            }
          }
          else {
            dos.writeBoolean(bcheck);
            dos.writeString(svalue);
          }
        }
      }
      break;

      case 53:
      {
        String item = dis.readString();
        dos.writeString(item);
        String rowcaption = dis.readString();
        dos.writeString(rowcaption);
        String colcaption = dis.readString();
        dos.writeString(colcaption);
        String chcaption = dis.readString();
        dos.writeString(chcaption);

        if (bhasvalue) {
          AttributeTable at = srclst;
          StoredAttribute attr = at.getEntry(item);
          String svalue = dis.readString();

          if (attr != null) {
            if (attr.value.equals("y")) {
              // A "y" attribute selects the row caption and anything else selects the column
              // caption. The sentinels ::true and ::false are prefixed with chcaption.
              if (rowcaption.equals("::true")) svalue = chcaption + rowcaption;
              else svalue = rowcaption;
            }
            else {
              if (colcaption.equals("::false")) svalue = chcaption + colcaption;
              else svalue = colcaption;
            }
            dos.writeString(svalue);
          }
          else {
            dos.writeString(svalue);
          }
        }
      }
      break;

      case 54:
      {
        String item = dis.readString();
        dos.writeString(item);
      }
      break;

      case 55:
      {
        String item = dis.readString();
        dos.writeString(item);

        String sformat = dis.readString();
        dos.writeString(sformat);

        boolean bmulti = false;
        if (srcfvalue >= 1005) {
          bmulti = dis.readBoolean();
          dos.writeBoolean(bmulti);
        }

        if (bhasvalue) {
          AttributeTable at = srclst;
          StoredAttribute attr = at.getEntry(item);
          String sdata = dis.readString();
          if (attr != null) {
            String dstring;
            if (bmulti) {
              dstring = ChoiceShape.formatValues(attr.value, sformat);
            }
            else {
              // For a single selection, only the first comma-separated index is used. For example,
              // "2,5" formats index 2.
              String[] values = StringSplitter.split(',', attr.value);
              if (values.length > 0) {
                dstring = ChoiceShape.formatIndex(OZ.parseIntLenient(values[0]), sformat);
              }
              else {
                dstring = "";
              }
            }
            dos.writeString(dstring);
          }
          else {
            dos.writeString(sdata);
          }
        }
      }
      break;

      case 57:
      {
        String item = dis.readString();
        dos.writeString(item);
        String fontname = "";
        String fontsize = "";
        if (srcfvalue >= 1004) {
          fontname = dis.readString();
          dos.writeString(fontname);
          fontsize = dis.readString();
          dos.writeString(fontsize);
        }

        if (bhasvalue) {
          AttributeTable at = srclst;
          StoredAttribute attr = at.getEntry(item);
          if (attr != null) {
            // The stored payload is always consumed so the stream stays aligned, even though the
            // attribute value replaces it.
            boolean bhasdata = dis.readBoolean();
            if (bhasdata) {
              dis.readString();
            }
            String data = attr.value;
            // Data URIs of type data:image/oz, or ones matching OZDPI, are written as "no data"
            // and are not embedded. An empty attribute value writes fontsize instead.
            if (data.length() > 13 && data.substring(0, 13).compareTo("data:image/oz") == 0 || DataUriPrefix.OZDPI.matches(data)) {
              dos.writeBoolean(false);
            }
            else {
              if (OZ.isNullOrEmptyText(data)) {
                dos.writeBoolean(true);
                dos.writeString(fontsize);
              }
              else {
                dos.writeBoolean(true);
                dos.writeString(data);
              }
            }
          }
          else {
            boolean bhasdata = dis.readBoolean();
            if (bhasdata) {
              if (DataUriPrefix.OZDPI.matches(item)) {
                dis.readString();
                dos.writeBoolean(false);
              }
              else {
                dos.writeBoolean(true);
                String svalue = dis.readString();
                dos.writeString(svalue);
              }
            }
            else {
              dos.writeBoolean(false);
            }
          }
        }
      }
      break;

      case 58:
      case 89:
      {
        String item = dis.readString();
        dos.writeString(item);

        if (bhasvalue) {
          boolean bhasdata = dis.readBoolean();
          if (bhasdata) {
            dos.writeBoolean(true);
            String svalue = dis.readString();
            dos.writeString(svalue);
          }
          else {
            dos.writeBoolean(false);
          }
        }
      }
      break;

      case 59:
      {
        String item = dis.readString();
        dos.writeString(item);
        String format = dis.readString();
        dos.writeString(format);
        String locale = dis.readString();
        dos.writeString(locale);

        if (bhasvalue) {
          AttributeTable at = srclst;
          StoredAttribute attr = at.getEntry(item);
          String sdata = dis.readString();
          long date = dis.readLong();

          if (attr != null) {
            String svalue = "";

            if (OZ.isNullOrEmptyText(attr.value)) {
              // An empty attribute clears the date to 0 with an empty display string. Otherwise
              // the attribute is read as a long and formatted with the record's format and locale.
              date = 0;
            }
            else {
              date = OZ.parseLongSafe(attr.value);

              RenderContext rc = ClientUtil.getRenderContext(locale, false);
              ClientUtil.getDefaultLocale();
              svalue = DateField.formatDateWith(new DateValue(date), format, rc, ClientUtil.getDefaultLocale());
            }

            dos.writeString(svalue);
            dos.writeLong(date);
          }
          else {
            dos.writeString(sdata);
            dos.writeLong(date);
          }
        }
      }
      break;

      case 60:
      {
        String item = dis.readString();
        dos.writeString(item);

        if (bhasvalue) {
          AttributeTable at = srclst;
          StoredAttribute attr = at.getEntry(item);
          String sdata = dis.readString();
          if (attr != null) dos.writeString(attr.value);
          else dos.writeString(sdata);
        }
      }
      break;

      case 82:
      {
        String item = dis.readString();
        dos.writeString(item);
        String fontname = "";
        String fontsize = "";
        if (srcfvalue >= 1004) {
          fontname = dis.readString();
          dos.writeString(fontname);
          fontsize = dis.readString();
          dos.writeString(fontsize);
        }

        if (bhasvalue) {
          AttributeTable at = srclst;
          StoredAttribute attr = at.getEntry(item);
          if (attr != null) {
            boolean bhasdata = dis.readBoolean();
            if (bhasdata) {
              dis.readString();
            }
            String data = attr.value;
            if (OZ.isNullOrEmptyText(data)) {
              dos.writeBoolean(true);
              dos.writeString(fontsize);
            }
            else if (data.equals(fontname) || data.equals(fontsize)) {
              dos.writeBoolean(true);
              dos.writeString(data);
            }
            else {
              dos.writeBoolean(false);
            }
          }
          else {
            boolean bhasdata = dis.readBoolean();
            if (bhasdata) {
              dos.writeBoolean(true);
              String svalue = dis.readString();
              dos.writeString(svalue);
            }
            else {
              dos.writeBoolean(false);
            }
          }
        }
      }
      break;

      case 87:
      {
        String item = dis.readString();
        dos.writeString(item);
        String sformat = dis.readString();
        dos.writeString(sformat);

        if (bhasvalue) {
          AttributeTable at = srclst;
          StoredAttribute attr = at.getEntry(item);
          String sdata = dis.readString();
          if (attr != null) dos.writeString(ChoiceShape.formatIndex(OZ.parseIntLenient(attr.value), sformat));
          else dos.writeString(sdata);
        }
      }
      break;

      default:
        break;
      } // switch( intype )
    } // for( int i=0 ; i<icount ; i++ )

    // This flushes the wrapper so every write reaches oos before the caller reads it.
    dos.flush();

    return true;
  }

  /**
   * This sets the client datetime locale from global.datetime_locale in the section's
   * userdefine.paramw. The locale is reset to "" when the file is empty or the lookup's err value
   * stays 0.
   */
  private static void _Setting_Userdefine_Param(OzpArchive docarchive, String section) {
    String locale = "";
    byte[] buf = docarchive.read(section, "userdefine.paramw");

    if (buf.length > 0) {
      String text = OZ.decodeUnicodeLittle(buf);
      if (!OZ.isNullOrEmptyText(text)) {
        PropertyMap pset_Report = new PropertyMap();
        AppletParams param = new AppletParams(text, pset_Report);
        pset_Report.load(text, "$OZ$");

        IntRef err = new IntRef(0);
        locale = param.getValue("global.datetime_locale", "", "", err);
        // Only a nonzero err applies the locale that was read. Every other path falls through to
        // the reset below.
        if (err.value != 0) {
          ClientUtil.setDatetimeLocale(locale);
          return;
        }
      }
    }

    locale = "";
    ClientUtil.setDatetimeLocale(locale);
  }

  /**
   * Returns the custom config text as little-endian UTF-16. It returns "" for null, for objects
   * that are not ArchiveFormat, or when the entry is empty.
   */
  public static String GetCustomConfigFromOZDObject(Object objOZD) {
    if (objOZD == null) return "";
    if (objOZD instanceof ArchiveFormat == false) return "";

    String data = "";

    OzpArchive container = ((ArchiveFormat) objOZD).getArchive();
    byte[] bf = container.read(XML_SECTION, XML_CUSTOM);
    if (bf.length > 0) {
      data = OZ.decodeUnicodeLittle(bf);
    }

    return data;
  }

  public static void SetCustomConfigFromOZDObject(Object objOZD, String cfdata) {
    if (objOZD == null) return;
    if (objOZD instanceof ArchiveFormat == false) return;

    OzpArchive docarchive = ((ArchiveFormat) objOZD).getArchive();
    // The old entry is always removed first, so null or empty cfdata clears the config.
    docarchive.remove(XML_SECTION, XML_CUSTOM);

    if (cfdata == null || OZ.isNullOrEmptyText(cfdata)) return;

    OZByteArray fdata = new OZByteArray(OZ.toUnicodeLittleBytes(cfdata));
    docarchive.write(XML_SECTION, XML_CUSTOM, fdata);
  }

  /**
   * octer is the parse format passed to ValueFormatter. The result is the parsed number truncated
   * to a long.
   */
  public static long ParseDatetime(String octer, String value, String tzone, String locale) {
    RenderContext rc = ClientUtil.getRenderContext(tzone, false);

    long date = (long) ValueFormatter.parseNumber(value, octer, rc, ClientUtil.getLocale(locale));

    return date;
  }

  /**
   * Renders a data:image/ozvp; sign path into an image of width by height pixels and returns the
   * encoded bytes. It returns null for any other prefix. An unrecognized imgtype gives rendertype
   * 0, which produces 24-bit RGB PNG output.
   */
  public static byte[] ConvertSignPathToImage(String signpath, String imgtype, int width, int height, float thickness, Color bgcolor) {
    // 0x100 비트는 배경을 채우지 않는 투명 이미지, 17/18 은 BMP 로 저장한다.
    int rendertype = 0;

    if (OZ.compareIgnoreCase(imgtype, "PNG_1bit") == 0) {
      rendertype = 1;
    }
    else if (OZ.compareIgnoreCase(imgtype, "PNG_8bit") == 0) {
      rendertype = 2;
    }
    else if (OZ.compareIgnoreCase(imgtype, "PNG_24bit") == 0) {
      rendertype = 4;
    }
    else if (OZ.compareIgnoreCase(imgtype, "PNG_32bit") == 0) {
      // 261 is 0x105, which sets the 0x100 bit. This makes the image ARGB and skips the white
      // background fill.
      rendertype = 261;
    }
    else if (OZ.compareIgnoreCase(imgtype, "BMP_1bit") == 0) {
      rendertype = 17;
    }
    else if (OZ.compareIgnoreCase(imgtype, "BMP_8bit") == 0) {
      rendertype = 18;
    }

    // Only RGB is passed on; the alpha of bgcolor is dropped.
    int BK_COLOR = OZ.rgb(bgcolor.getRed(), bgcolor.getGreen(), bgcolor.getBlue());

    if (signpath.length() > 16 && signpath.substring(0, 16).equals("data:image/ozvp;")) {
      float left = 0;
      float top = 0;
      float w = width;
      float h = height;
      float scale = 1;
      int dsw = width;
      int dsh = height;
      boolean usedDithering = true;

      BufferedImage bmpView = null;

      switch (rendertype) {
      case 1:
      case 17:
        bmpView = new BufferedImage(dsw, dsh, BufferedImage.TYPE_BYTE_BINARY);
        usedDithering = true;
        break;

      case 2:
      case 18:
        bmpView = new BufferedImage(dsw, dsh, BufferedImage.TYPE_BYTE_GRAY);
        break;

      case 261:
        bmpView = new BufferedImage(dsw, dsh, BufferedImage.TYPE_INT_ARGB);
        break;

      default:
        bmpView = new BufferedImage(dsw, dsh, BufferedImage.TYPE_INT_RGB);
        break;
      }

      Graphics2D dc = bmpView.createGraphics();
      dc.setColor(Color.WHITE);

      // Every type except PNG_32bit gets a white background. The ARGB image keeps its transparent
      // pixels.
      if ((rendertype & 0x100) == 0) {
        dc.fillRect(0, 0, dsw, dsh);
      }

      BufferCommand cmd = ImageShape.parseCommand(signpath, new StringRef(""));
      // If the path cannot be parsed, the blank or transparent image is still encoded and
      // returned.
      if (cmd != null) {
        PageRenderer renderer = new PageRenderer(dc, null, usedDithering, 3, 0, 72, 72, 1.0, null, 3);
        CanvasPathSink sink = new CanvasPathSink(renderer, 0.0f, 0.0f, 1.0f, 1.0f);
        StrokedPathRenderer converter = new StrokedPathRenderer(cmd.getSize(), sink, left, top, w, h, scale * thickness, BK_COLOR);
        converter.setNormalize(false);
        RenderBase.replay(cmd.commands, converter);
        converter.flush();
      }

      String file_extension = "png";
      ImageWriter writer = null;
      ByteArrayOutputStream bufferedOutputStream = null;
      byte[] image_from_CMD = null;

      try {
        bufferedOutputStream = new ByteArrayOutputStream();

        // BMP,PNG 파일의 이미지 저장

        switch (rendertype) {
        case 17:
        case 18:
          file_extension = "bmp";
          // This takes the first registered writer. next() throws if none exists, and that is
          // rethrown as a StreamException.
          writer = ImageIO.getImageWritersByFormatName(file_extension).next();
          ImageIO.setUseCache(false);
          writer.setOutput(ImageIO.createImageOutputStream(bufferedOutputStream));
          writer.write(null, new IIOImage(bmpView, null, null), null);
          image_from_CMD = bufferedOutputStream.toByteArray();
          break;
        default:
          file_extension = "png";
          writer = ImageIO.getImageWritersByFormatName(file_extension).next();
          ImageWriteParam param = writer.getDefaultWriteParam();
          ImageIO.setUseCache(false);
          writer.setOutput(ImageIO.createImageOutputStream(bufferedOutputStream));
          writer.write(null, new IIOImage(bmpView, null, null), param);
          image_from_CMD = bufferedOutputStream.toByteArray();
          break;
        }
      } catch (Throwable ex) {
        throw new StreamException(ex);
      } finally {
        if (bufferedOutputStream != null) {
          try {
            bufferedOutputStream.close();
          } catch (Exception ex) {
          }
        }
      }

      return image_from_CMD;
    }
    else return null;
  }

  public static String GetMemoDataFromOZDObject(Object objOZD, int pageindex) {
    return OZReportAPI.GetMemoDataFromOZDObject(objOZD, pageindex, null);
  }

  /**
   * Returns the page's memo file (report<suffix>.modi) as Base64. It returns "" for a bad object,
   * no sections, an empty file, an encoding failure or a ReportableException.
   */
  public static String GetMemoDataFromOZDObject(Object objOZD, int pageindex, Hashtable hsoption) {
    if (objOZD == null) return "";
    if (objOZD instanceof ArchiveFormat == false) return "";

    ArchiveFormat docengine = (ArchiveFormat) objOZD;

    String section = "";

    int open_revision = 0;
    int open_milestone = 0;

    try {
      if (hsoption != null) {
        if (hsoption.containsKey("open_revision")) {
          Object o = hsoption.get("open_revision");
          if (o != null) {
            // Non-numeric options throw NumberFormatException, which is not caught here.
            open_revision = Integer.parseInt(o.toString());
          }
        }

        if (hsoption.containsKey("open_milestone")) {
          Object o = hsoption.get("open_milestone");
          if (o != null) {
            open_milestone = Integer.parseInt(o.toString());
          }
        }
      }

      if (docengine.getSectionList().count() == 0) return "";

      // An index past the end falls back to the first section. A negative index is not checked
      // here.
      if (pageindex < docengine.getSectionList().count()) {
        section = docengine.getSectionList().getSection(pageindex);
      }
      else section = docengine.getSectionList().getSection(0);

      OzpArchive containerfile = docengine.getArchive();

      boolean bhistory = false;

      ObjectList history = new ObjectList(ViewerState.class);
      byte[] filebuf = containerfile.read(section, "report.history");
      if (filebuf.length > 0) {
        // This sets a process-wide static flag before parsing history. It is never reset here.
        Environment.s_beForm = true;
        bhistory = ReportLoader.parseHistory(filebuf, filebuf.length, history, open_revision, open_milestone);
      }

      history.compact();

      String suffix = "";
      // When no usable history was parsed, the suffix stays "" and plain report.modi is read.
      if (bhistory) suffix = ReportLoader.findSuffix(history, ".modi");

      byte[] memofile = containerfile.read(section, "report" + suffix + ".modi");

      if (memofile.length <= 0) return "";
      else {
        try {
          return new Base64Encoder().encode(memofile);
        } catch (Throwable ex) {
          return "";
        }
      }
    } catch (ReportableException ex) {
      return "";
    }
  }

}
