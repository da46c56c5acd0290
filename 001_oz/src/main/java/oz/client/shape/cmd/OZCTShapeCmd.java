/*
 * Overrides the component and data set lookups of the script command for a PivotField shape so
 * that they take the shape's place in the layout into account. Component lookup first walks the
 * shape's node chain and only then defers to the inherited lookup. The three data set methods
 * split the requested name into source, data set and field parts and resolve them with
 * FieldValueUtil.locateDataSet. They pass the shape's own row index to the shared static helper in
 * OZCCompCmd only when the result is the very data set the shape is bound to. Every other path
 * passes -1 or leaves the row to the helper.
 */
package oz.client.shape.cmd;

import app.core.IntRef;
import app.core.OZ;
import app.core.StringRef;
import oz.client.data.FieldValueUtil;
import oz.client.data.RecordSource;
import oz.client.data.SortableDataSet;
import app.client.shape.PivotField;
import app.client.shape.ShapeNode;

import ozc.org.mozilla.javascript.Scriptable;

public class OZCTShapeCmd extends OZCOneCmd {
   public OZCTShapeCmd(Object target) {
      super(target);
   }

   public OZCTShapeCmd() {
   }

   @Override
   public Scriptable jsFunction_GetComponentByName(String name) {
      PivotField shape = (PivotField)this.m_pComp;
      if(shape == null) {
         return null;
      } else {
         String componentName = OZ.requireText(name);
         shape.document.checkEventAllowed(33554458);

         // enclosing shapes are searched before the general lookup
         for(ShapeNode node = shape.template; node != null; node = node.getParent()) {
            PivotField view = node.getView();
            if(view != null && view.getName().equals(componentName)) {
               return view.getScriptObject(true);
            }
         }

         // The inherited lookup receives the name after it has passed through OZ.requireText.
         return super.jsFunction_GetComponentByName(componentName);
      }
   }

   @Override
   public Object jsFunction_GetDataSetValue(String name, Object row, Object directFlag) {
      PivotField shape = (PivotField)this.m_pComp;
      String fullName = OZ.requireText(name);
      // By the defaults given here, the row falls back to -1 and the direct flag to false.
      int rowIndex = OZ.toInt(null, row, -1);
      boolean direct = OZ.optBoolean(null, directFlag, false);
      // A direct request, or event flags equal to 16, skips the binding check and goes straight to
      // the final call with -1.
      if(!direct && shape.document.getEventFlags() != 16) {
         IntRef foundIndex = new IntRef(0);
         StringRef sourceName = new StringRef(fullName);
         StringRef dataSetName = new StringRef("");
         StringRef fieldName = new StringRef("");
         OZ.splitDecimal(sourceName, dataSetName);
         // For OZInputJSON the second part is the field itself: the set name takes the first part
         // and the source becomes empty.
         if(OZ.compareIgnoreCase((String)sourceName.value, "OZInputJSON") == 0) {
            fieldName.value = dataSetName.value;
            dataSetName.value = sourceName.value;
            sourceName.value = "";
         } else {
            OZ.splitDecimal(dataSetName, fieldName);
            // without a source part the first name is the data set
            if(OZ.isNullOrEmptyText((String)dataSetName.value)) {
               dataSetName.value = sourceName.value;
               sourceName.value = "";
            }
         }

         if(shape.document != null) {
            // parameter and system sets are not bound to this shape
            if(OZ.isNullOrEmptyText((String)sourceName.value) && (OZ.compareIgnoreCase((String)dataSetName.value, "OZFormParam") == 0 || OZ.compareIgnoreCase((String)dataSetName.value, "OZSystem") == 0 || OZ.compareIgnoreCase((String)dataSetName.value, "OZResource") == 0 || OZ.compareIgnoreCase((String)dataSetName.value, "OZEFormData") == 0 || OZ.compareIgnoreCase((String)dataSetName.value, "OZInputJSON") == 0) || OZ.compareIgnoreCase((String)dataSetName.value, "OZParam") == 0) {
               // Because of how the condition is grouped, OZParam takes this path even when a
               // source part is present; the other names take it only when the source part is
               // empty.
               return OZCCompCmd.GetDataSetValue_s(fullName, shape, shape.document, rowIndex, direct, -1);
            }

            shape.document.checkEventAllowed(18);
            IntRef setIndex = new IntRef(0);
            // findDataSet gives the shape's own set and reports its index through setIndex; both
            // are passed to locateDataSet with the three name parts.
            SortableDataSet boundSet = shape.findDataSet(setIndex);
            RecordSource found = FieldValueUtil.locateDataSet(shape.document, boundSet, setIndex.value, shape, (String)sourceName.value, (String)dataSetName.value, (String)fieldName.value, foundIndex);
            // This is a reference comparison: the shape's current row index applies only when the
            // resolved set is the same object as the shape's own set.
            if(found != null && boundSet == found) {
               return OZCCompCmd.GetDataSetValue_s(fullName, shape, shape.document, rowIndex, direct, shape.getRowIndex());
            }
         }
      }

      return OZCCompCmd.GetDataSetValue_s(fullName, shape, shape.document, rowIndex, direct, -1);
   }

   @Override
   public boolean jsFunction_IsDataSetValueNull(String name, Object directFlag) {
      PivotField shape = (PivotField)this.m_pComp;
      if(shape == null) {
         return false;
      } else {
         String fullName = OZ.requireText(name);
         boolean direct = OZ.optBoolean(null, directFlag, false);
         if(!direct && shape.document.getEventFlags() != 16) {
            IntRef foundIndex = new IntRef(0);
            StringRef sourceName = new StringRef(fullName);
            StringRef dataSetName = new StringRef("");
            StringRef fieldName = new StringRef("");
            OZ.splitDecimal(sourceName, dataSetName);
            // Unlike GetDataSetValue, both splits always run, OZInputJSON gets no special split,
            // and OZEFormData and OZInputJSON are not in the list of sets sent straight to the
            // helper.
            OZ.splitDecimal(dataSetName, fieldName);
            // without a source part the first name is the data set
            if(OZ.isNullOrEmptyText((String)dataSetName.value)) {
               dataSetName.value = sourceName.value;
               sourceName.value = "";
            }

            if(shape.document != null) {
               // parameter and system sets are not bound to this shape
               if(OZ.isNullOrEmptyText((String)sourceName.value) && (OZ.compareIgnoreCase((String)dataSetName.value, "OZFormParam") == 0 || OZ.compareIgnoreCase((String)dataSetName.value, "OZSystem") == 0 || OZ.compareIgnoreCase((String)dataSetName.value, "OZResource") == 0) || OZ.compareIgnoreCase((String)dataSetName.value, "OZParam") == 0) {
                  return OZCCompCmd.IsDataSetValueNull_s(fullName, shape, shape.document, direct, -1);
               }

               shape.document.checkEventAllowed(18);
               IntRef setIndex = new IntRef(0);
               SortableDataSet boundSet = shape.findDataSet(setIndex);
               RecordSource found = FieldValueUtil.locateDataSet(shape.document, boundSet, setIndex.value, shape, (String)sourceName.value, (String)dataSetName.value, (String)fieldName.value, foundIndex);
               if(found != null && boundSet == found) {
                  return OZCCompCmd.IsDataSetValueNull_s(fullName, shape, shape.document, direct, shape.getRowIndex());
               }
            }
         }

         return OZCCompCmd.IsDataSetValueNull_s(fullName, shape, shape.document, direct, -1);
      }
   }

   @Override
   public int jsFunction_GetDataSetRowIndex(Object dataSet) {
      // Only one split is made here and the field part stays empty. There is no direct flag, so
      // only a present document and the event flags decide whether the shape's row index can be
      // returned.
      PivotField shape = (PivotField)this.m_pComp;
      IntRef foundIndex = new IntRef(0);
      StringRef sourceName = new StringRef(OZ.optString(null, dataSet, ""));
      StringRef dataSetName = new StringRef("");
      OZ.splitDecimal(sourceName, dataSetName);
      if(shape.document != null && shape.document.getEventFlags() != 16) {
         shape.document.checkEventAllowed(18);
         IntRef setIndex = new IntRef(0);
         SortableDataSet boundSet = shape.findDataSet(setIndex);
         RecordSource found = FieldValueUtil.locateDataSet(shape.document, boundSet, setIndex.value, shape, (String)sourceName.value, (String)dataSetName.value, "", foundIndex);
         if(found != null && boundSet == found) {
            return shape.getRowIndex();
         }
      }

      // The fallback gets the caller's original dataSet argument, not the split name.
      return OZCCompCmd.GetDataSetRowIndex_s(dataSet, shape, shape.document);
   }
}
