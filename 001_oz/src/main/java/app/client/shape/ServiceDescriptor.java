/*
 * Holds the settings of one data service: its type, name, group, category, odiName, URL and
 * parameter charset. It also holds the output column specs, key/value bindings, bound data sets
 * and format-tagged data infos. The stream constructor reads these sections in the order that
 * write emits them: header strings, output columns, bindings, data sets, then infos. applyProperty
 * changes header fields by key. getParamNames, collectTypedParams and collectNames scan the output
 * map for columns that are unused, have a positive max row, or are not exportable. The inputs map
 * and missingNames are not part of the stream.
 */
package app.client.shape;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;
import java.io.IOException;
import java.util.Set;
import app.core.OZ;
import app.core.ObjectList;
import app.core.StringMap;
import oz.cframework.cp.client.OZCSVDataInfo;
import oz.cframework.cp.client.OZDataSet;
import oz.cframework.cp.client.OZJSONDataInfo;
import oz.cframework.cp.client.OZServiceDataInfo;
import oz.cframework.cp.client.OZXMLDataInfo;
import oz.datamodule.ParamList;
import oz.datamodule.TypedValue;

public class ServiceDescriptor {

   private int type;
   private String name;
   private String group;
   private String category;
   private String odiName;
   private String url;
   private String paramCharset;
   /**
    * Grows with each getParamNames call and is never cleared here, so names collected earlier stay
    * in the list.
    */
   private ObjectList missingNames;
   public StringMap inputs;
   /**
    * Maps a column name to its ColumnSpec, or to null for a bare name stored without settings.
    */
   public StringMap outputs;
   public ParamList bindings;
   public ObjectList serviceInfos;
   public ObjectList dataSets;

   public ServiceDescriptor() {
      // Uses type 0 and empty name, group, category and odiName; URL and charset also start empty.
      this(0, "", "", "", "");
   }

   public ServiceDescriptor(int nType) {
      this(nType, "", "", "", "");
   }

   public ServiceDescriptor(int type, String name) {
      this(type, name, "", "", "");
   }

   public ServiceDescriptor(int type, String name, String group, String category, String odiName) {
      this.url = "";
      this.paramCharset = "";
      this.bindings = new ParamList();
      this.serviceInfos = new ObjectList(OZServiceDataInfo.class);
      this.dataSets = new ObjectList(OZDataSet.class);
      this.type = type;
      this.name = name;
      this.group = group;
      this.category = category;
      this.odiName = odiName;
      this.inputs = new StringMap();
      this.outputs = new StringMap();
      this.missingNames = new ObjectList(String.class);
   }

   public ServiceDescriptor(CJDataInputStream in, int flag) throws IOException {

      // 서비스 설정정보를 생성
      this.url = "";
      this.paramCharset = "";
      this.bindings = new ParamList();

      this.serviceInfos = new ObjectList(OZServiceDataInfo.class);
      this.dataSets = new ObjectList(OZDataSet.class);

      // Header fields are read in the same order that write emits them, so any change on one side
      // must be mirrored on the other.
      this.type = in.readInt();
      this.name = in.readUTF2();
      this.group = in.readUTF2();
      this.category = in.readUTF2();
      this.odiName = in.readUTF2();
      this.url = in.readUTF2();
      this.paramCharset = in.readUTF2();

      this.inputs = new StringMap();
      this.outputs = new StringMap();
      this.missingNames = new ObjectList(String.class);

      // 매핑용 컬럼 정보를 생성한다.
      int i;
      int count = in.readInt();
      // Each entry starts with a boolean. True means a full ColumnSpec follows and is keyed by its
      // own name; false means only a name follows, which is mapped to null.
      for (i = 0; i < count; ++i) {
         // 컬럼 설정이 있는 경우..
         if (in.readBoolean()) {
            ColumnSpec column = new ColumnSpec(in, flag);
            this.outputs.put(column.getName(), column);
         }
         // 컬럼 설정이 없는 단독 건일 경우..
         else {
            String columnName = in.readUTF2();
            this.outputs.put(columnName, null);
         }
      }

      // A binding count follows, then that many key/value string pairs in the order write emits
      // them.
      count = in.readInt();


      String key, value;
      for (i = 0; i < count; ++i) {
         key = in.readUTF2();
         value = in.readUTF2();
         this.bindings.addEntry(key, value);
      }

      // 서비스에 연결된 DataSet정보를 생성한다.
      count = in.readInt();
      for (i = 0; i < count; ++i) {
         this.dataSets.addElement(new OZDataSet(in, flag));
      }

      // 서비스 데이터 가져오기용 정보를 생성한다.
      int format;
      count = in.readInt();
      for (i = 0; i < count; ++i) {
         format = in.readInt();
         // Each info is prefixed by its format tag: 1 builds a CSV info, 2 a JSON info and 3 an
         // XML info. Any other tag aborts the read with an IOException.
         switch (format) {
            case 1:
               this.serviceInfos.addElement(new OZCSVDataInfo(in, flag));
               break;
            case 2:
               this.serviceInfos.addElement(new OZJSONDataInfo(in, flag));
               break;
            case 3:
               this.serviceInfos.addElement(new OZXMLDataInfo(in, flag));
               break;
            default:
               throw new IOException("unsupport data service type : (" + format + ")");
         }
      }
   }

   public void write(CJDataOutputStream out, int flag) throws IOException {

      // 서비스 설정정보를 기록
      out.writeInt(this.type);
      out.writeUTF2(this.name);
      out.writeUTF2(this.group);
      out.writeUTF2(this.category);
      out.writeUTF2(this.odiName);
      out.writeUTF2(this.url);
      out.writeUTF2(this.paramCharset);

      // 매핑용 컬럼 정보를 기록
      ColumnSpec column;
      // The null check mirrors the boolean that the stream constructor reads: a bare name is
      // written as false followed by the name.
      out.writeInt(this.outputs.size());
      for (String colName : (Set<String>) this.outputs.keySet()) {
         column = (ColumnSpec) this.outputs.get(colName);
         if (column != null) {
            out.writeBoolean(true);
            column.writeTo(out, flag);
         } else {
            out.writeBoolean(false);
            out.writeUTF2(colName);
         }
      }

      int i;
      int count = this.bindings.size();

      out.writeInt(count);
      for (i = 0; i < count; ++i) {
         out.writeUTF2(this.bindings.getEntry(i).name);
         out.writeUTF2(this.bindings.getEntry(i).value);
      }

      count = this.dataSets.length();
      out.writeInt(count);
      for (i = 0; i < count; ++i) {
         ((OZDataSet) this.dataSets.elementAt(i)).write4SVBind(out, flag);
      }

      // 서비스 데이터 가져오기용 정보를 기록한다.
      count = this.serviceInfos.length();
      out.writeInt(count);
      for (i = 0; i < count; ++i) {
         OZServiceDataInfo si = (OZServiceDataInfo) this.serviceInfos.elementAt(i);
         // The format tag comes first so the reader can pick the info class; reading back accepts
         // only 1, 2 or 3.
         out.writeInt(si.getDataFormat());
         si.write4SVBind(out, flag);
      }
   }

   public String getName() {
      return this.name;
   }

   public String getCategory(){
      return this.category;
   }
   public String getOdiName(){
      return this.odiName;
   }

   public String getUrl() {
      return this.url;
   }

   public int getType() {
      return this.type;
   }

   public String getParamCharset() {
      return this.paramCharset;
   }

   /**
    * Keys must match exactly, in upper case. An unknown key returns false and changes nothing;
    * TYPE is converted through OZ.parseIntLenient.
    */
   public boolean applyProperty(String key, String value) {
      if (key.equals("NAME")) {
         this.name = value;
      } else if (key.equals("GROUP")) {
         this.group = value;
      } else if (key.equals("CATEGORY")) {
         this.category = value;
      } else if (key.equals("ODINAME")) {
         this.odiName = value;
      }  else if (key.equals("TYPE")) {
         this.type = OZ.parseIntLenient(value);
      } else if (key.equals("URL")) {
         this.url = value;
      } else {
            if (key.equals("PARAMCHARSET")) {
                  this.paramCharset = value;
            } else {
                  return false;
            }
      }

      return true;
   }

   /**
    * Adds the name of each column whose spec is present and reports isUsed false, skipping names
    * already listed; entries mapped to null are passed over. It returns the internal list itself,
    * so callers share it with later calls.
    */
   public ObjectList getParamNames() {
      boolean find;

      if (this.outputs != null) {
         ColumnSpec column;

         for (String colName : (Set<String>) this.outputs.keySet()) {
            column = (ColumnSpec) this.outputs.get(colName);

            if ((column != null) && (!column.isUsed())) {
               find = false;
               for (int i = 0; i < this.missingNames.count(); ++i) {
                  if (((String) this.missingNames.elementAt(i)).equals(colName)) {
                     find = true;
                     break;
                  }
               }
               if (!find) {
                  this.missingNames.addElement(colName);
               }
            }
         }
      }

      return this.missingNames;
   }

   /**
    * Appends a TypedValue for each present spec whose max-row text parses to a positive number,
    * using the spec's own name. For example, a parsed 100 adds TypedValue(100, name), while 0 or
    * less adds nothing.
    */
   public void collectTypedParams(ObjectList tparams) {

      if (this.outputs != null) {
         ColumnSpec column = null;
         int rows;

         for (String colName : (Set<String>) this.outputs.keySet()) {
            column = (ColumnSpec) this.outputs.get(colName);

            if (column != null) {
               rows = OZ.parseIntLenient(column.getMaxRow());

               if (rows > 0) {
                  tparams.add(new TypedValue(rows, column.getName()));
               }
            }
         }

         column = null;
      }

      return;
   }

   /**
    * Appends the map key of each present column spec that reports isExportable false; bare-name
    * entries are skipped.
    */
   public void collectNames(ObjectList out) {

      if (this.outputs != null) {
         ColumnSpec column = null;

         for (String colName : (Set<String>) this.outputs.keySet()) {
            column = (ColumnSpec) this.outputs.get(colName);

            if ((column != null) && (!column.isExportable())) {
               out.addElement(colName);
            }
         }

         column = null;
      }

      return;
   }
}
