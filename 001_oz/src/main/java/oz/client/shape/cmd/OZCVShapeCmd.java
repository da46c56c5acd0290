/*
 * Exposes a cross-tab cell to scripts. Each jsFunction_ method casts the held component to
 * CrossTabCell and returns a neutral value when no component is attached; most methods then ask
 * the document whether the event is allowed before reading or changing the cell. Blank-cell
 * overlay types and pivot summary types are translated between script names and the cell's integer
 * codes by paired getter and setter methods. The data set methods first resolve the path against
 * the data set the cell itself is bound to, and only on an identical match do they pass the cell's
 * own row index to the shared OZCCompCmd helpers; otherwise they pass -1.
 */
package oz.client.shape.cmd;

import app.core.IntRef;
import app.core.OZ;
import app.core.ObjectList;
import app.core.StringRef;
import oz.client.data.FieldValueUtil;
import oz.client.data.RecordSource;
import oz.client.data.SortableDataSet;
import app.client.shape.CrossTabCell;
import app.client.shape.PivotField;
import app.client.shape.ShapeNode;

import ozc.org.mozilla.javascript.NativeArray;
import ozc.org.mozilla.javascript.Scriptable;
import ozc.org.mozilla.javascript.UniqueTag;

/**
 * VShape 컴포넌트 JavaScript 객체
 * <p>
 * 피벗 값, 요약 값, 빈 셀 유형과 데이터셋 값 조회 명령을 제공한다.
 * </p>
 */
public class OZCVShapeCmd extends OZCOneCmd {
    /**
     * 생성자 OZCVShapeCmd
     *
     * @param component
     *            컴포넌트 객체
     */
    public OZCVShapeCmd(Object component) {
        super(component);
    }

    /**
     * 기본 생성자 OZCVShapeCmd
     */
    public OZCVShapeCmd() {
        super();
    }

    /**
     * Returns the column pivot text the cell reports for the given index, or an empty string when
     * no component is attached.
     */
    public String jsFunction_GetColPivot(int index)
    {
        CrossTabCell comp = (CrossTabCell) m_pComp;
        if (comp == null)
        {
            return "";
        }
        String ret = "";
        {
            comp.document.checkEventAllowed(33554434);
        }
        if (!(comp instanceof CrossTabCell))
        {
            return ret;
        }
        ret = comp.getColPivot(index);
        return ret;
    }

    /**
     * Same as GetColPivot, but reads the row pivot at the given index.
     */
    public String jsFunction_GetRowPivot(int index)
    {
        CrossTabCell comp = (CrossTabCell) m_pComp;
        if (comp == null)
        {
            return "";
        }
        String ret = "";
        {
        	comp.document.checkEventAllowed(33554434);
        }
        if (!(comp instanceof CrossTabCell))
        {
            return ret;
        }
        ret = comp.getRowPivot(index);
        return ret;
    }

    /**
     * Copies the script arrays rows and cols into string arrays of header names and lets the cell
     * compute the summary named by type over them. For example, rows ["A","B"] with cols null
     * gives rowName {"A","B"} and an empty colName, because an argument that is not a native array
     * contributes no names.
     */
    public double jsFunction_GetSummary(String type, Object rows, Object cols)
    {
        CrossTabCell comp = (CrossTabCell) m_pComp;
        if (comp == null)
        {
            return 0;
        }
        type = OZ.requireText(type);

        double ret = 0;
        {
 	  		comp.document.checkEventAllowed(33554434);
        }
        ObjectList rowArr = new ObjectList(String.class);
        ObjectList colArr = new ObjectList(String.class);
        String index = null;
        if (OZ.isNativeArray(rows)) {
	        NativeArray arr1 = (NativeArray) rows;
	        // Rhino reports the array length as a long, so it is narrowed to int for the loop.
	        int count = (int) arr1.getLength();
	        for (int i = 0; i < count; i++) {
		        Object e = arr1.get(i, arr1);
		        // An array hole reads as NOT_FOUND and a JavaScript null as UniqueTag.NULL_VALUE.
		        // Either one ends the call with -1 before the cell is asked to summarize.
		        if (e == Scriptable.NOT_FOUND || e == UniqueTag.NULL_VALUE) {
			        return -1;
		        }
		        // Elements are turned into header names with toString, so numeric entries arrive
		        // as their Java string form rather than as positions.
		        index = e.toString();
		        rowArr.add(index);
	        }
        }
        if (OZ.isNativeArray(cols)) {
	        NativeArray arr1 = (NativeArray) cols;
	        int count = (int) arr1.getLength();
	        for (int i = 0; i < count; i++) {
		        Object e = arr1.get(i, arr1);
		        if (e == Scriptable.NOT_FOUND || e == UniqueTag.NULL_VALUE) {
			        return -1;
		        }
		        index = e.toString();
		        colArr.add(index);
	        }
        }

        // The cast relies on the lists having been built with String.class as their element type.
        String[] rowName = (String[]) rowArr.toArray();
        String[] colName = (String[]) colArr.toArray();
        ret = comp.summarize(type, rowName, colName);
        return ret;
    }

    /**
     * Looks for a pivot field named id, first along the row header chain and then along the column
     * header chain. When no field matches, the inherited lookup decides the result.
     */
    @Override
    public Scriptable jsFunction_GetComponentByName(String id) {
        CrossTabCell comp = (CrossTabCell) m_pComp;
        if (comp == null) {
	        return null;
        }
        id = OZ.requireText(id);

	    {
            comp.document.checkEventAllowed(33554458);
        }

	    // Each chain starts at the cell's header node and climbs through getParent until null.
	    // Because the row chain is searched first, a row field wins over a column field with the
	    // same name.
	    for (ShapeNode node = comp.rowHeader; node != null; node = node.getParent()) {
		    PivotField temp = node.getView();
		    // Nodes without a view are skipped, and names are compared case-sensitively with
		    // equals.
		    if (temp != null && temp.getName().equals(id)) {
			    return temp.getScriptObject(true);
		    }
	    }

	    for (ShapeNode node = comp.colHeader; node != null; node = node.getParent()) {
		    PivotField temp = node.getView();
		    if (temp != null && temp.getName().equals(id)) {
			    return temp.getScriptObject(true);
		    }
	    }
	    return super.jsFunction_GetComponentByName(id);
    }

    /**
     * 값이 없는 셀의 오버레이 유형을 가져옴
     *
     * @return 오버레이 유형
     */
    public String jsFunction_GetBlankType() {
        CrossTabCell comp = (CrossTabCell) m_pComp;
        if (comp == null) {
	        return null;
        }
	    String ret = "";
        // Codes without a name here, such as 0 or 1, yield an empty string; a missing component
        // yields null instead.
        switch (comp.getBlankType()) {
            case 2:
                ret = "Slash";
                break;
            case 3:
                ret = "BackSlash";
                break;
            case 4:
                ret = "Cross";
                break;
            case 5:
                ret = "Empty";
                break;
            case 6:
                ret = "Zero";
                break;
            case 7:
                ret = "Dash";
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * 값이 없는 셀의 오버레이 유형을 설정함
     *
     * @param type
     *            오버레이 유형
     */
    public void jsFunction_SetBlankType(String type) {
        CrossTabCell comp = (CrossTabCell) m_pComp;
        if (comp == null) {
	        return;
        }
        {
	        comp.document.checkEventAllowed(24);
        }
        type = OZ.requireText(type);
        // Names must match exactly, including case. An unrecognized name leaves the blank type
        // unchanged, whereas SetPivotSummaryType falls back to 0 in that case.
        if (type.compareTo("Empty") == 0) {
	        comp.setBlankType(5);
        } else if (type.compareTo("Slash") == 0) {
	        comp.setBlankType(2);
        } else if (type.compareTo("BackSlash") == 0) {
	        comp.setBlankType(3);
        } else if (type.compareTo("Cross") == 0) {
	        comp.setBlankType(4);
        } else if (type.compareTo("Zero") == 0) {
	        comp.setBlankType(6);
        } else if (type.compareTo("Dash") == 0) {
	        comp.setBlankType(7);
        }
    }

    /**
     * 데이터셋에서 값을 가져옴
     *
     * @param path
     *            데이터셋 경로
     * @param tag
     *            데이터셋 필드 인덱스
     * @param forceRefresh
     *            컴포넌트 갱신 여부
     * @return 필드값
     */
    @Override
    public Object jsFunction_GetDataSetValue(String path, Object tag, Object forceRefresh) {
        // When refresh is not forced and the document flags are not 16, the path is resolved. If
        // it lands on the very data set the cell is bound to, the value is read at the cell's row
        // index; every other outcome reads at row -1.
        CrossTabCell comp = (CrossTabCell) m_pComp;
        path = OZ.requireText(path);
        // A missing or non-numeric tag becomes field index -1.
        int index = OZ.toInt(null, tag, -1);
        boolean boolForceRefresh = OZ.optBoolean(null, forceRefresh, false);
         {
             if (!boolForceRefresh && comp.document.getFlags() != 16) {
                boolean isFound = false;
                RecordSource ds = null;
                IntRef scriptType = new IntRef(0);
                StringRef dataSetPath= new StringRef(path);
                StringRef dsCmd = new StringRef("");
                StringRef tempStringRef = new StringRef("");
                // The do-while(false) is only a breakable block, so the OZInputJSON case can leave
                // before the second split.
                do
                {
                    // Splits the path into the pieces kept in dataSetPath and dsCmd. The second
                    // split further divides dsCmd into dsCmd and tempStringRef.
                    OZ.splitDecimal(dataSetPath, dsCmd);
                    // OZInputJSON 경로는 나머지를 더 나누지 않고 그대로 사용함
                    if (OZ.compareIgnoreCase((String) dataSetPath.value, "OZInputJSON") == 0)
                    {
                        // For OZInputJSON the name becomes the command, the whole remainder is
                        // kept as the third argument, and the data set path is emptied.
                        tempStringRef.value=dsCmd.value;
                        dsCmd.value=dataSetPath.value;
                        dataSetPath.value="";
                        break;
                    }
                    OZ.splitDecimal(dsCmd, tempStringRef);
                    // When only one piece remains, that piece becomes the command and the data set
                    // path is emptied. This lets reserved names such as OZSystem be recognized in
                    // the condition below.
                    if (OZ.isNullOrEmptyText((String) dsCmd.value))
                    {
                        dsCmd.value=dataSetPath.value;
                        dataSetPath.value="";
                    }
                } while (false);
                // The loop runs at most once, because both exits break. Reserved sources skip the
                // cell-bound lookup: OZFormParam, OZSystem, OZResource, OZEFormData or OZInputJSON
                // with an empty data set path, and OZParam regardless of the path.
                while (comp.document != null && (!(OZ.isNullOrEmptyText((String) dataSetPath.value) && (OZ.compareIgnoreCase((String) dsCmd.value, "OZFormParam") == 0 || OZ.compareIgnoreCase((String) dsCmd.value, "OZSystem") == 0 || OZ.compareIgnoreCase((String) dsCmd.value, "OZResource") == 0 || OZ.compareIgnoreCase((String) dsCmd.value, "OZEFormData") == 0 || OZ.compareIgnoreCase((String) dsCmd.value, "OZInputJSON") == 0)) && OZ.compareIgnoreCase((String) dsCmd.value, "OZParam") != 0))
                {
                    comp.document.checkEventAllowed(33554450);
                    
                    IntRef saveDataSetRowIndex = new IntRef(0);
                    // findDataSet fills saveDataSetRowIndex as a side effect, and locateDataSet
                    // needs that value together with the data source.
                    SortableDataSet dataSource = comp.findDataSet(saveDataSetRowIndex);
                    ds = FieldValueUtil.locateDataSet(comp.document, dataSource, saveDataSetRowIndex.value, comp, (String) dataSetPath.value,
                            (String) dsCmd.value, (String) tempStringRef.value, scriptType);
                    // Only the identical instance counts as found. A different data set reached
                    // through the same path falls back to row -1.
                    if (ds != null && dataSource == ds)
                    {
                        isFound = true;
                        break;
                    }
                    break;
                }
                if (isFound)
                {
                    return OZCCompCmd.GetDataSetValue_s(path, comp, comp.document, index, boolForceRefresh, comp.getRowIndex());
                }
            }
        }
        return OZCCompCmd.GetDataSetValue_s(path, comp, comp.document, index, boolForceRefresh, -1);
    }

    /**
     * 데이터셋의 값이 null인지 체크
     *
     * @param path
     *            데이터셋 경로
     * @param forceRefresh
     *            컴포넌트 갱신 여부
     * @return null 여부
     */
    @Override
    public boolean jsFunction_IsDataSetValueNull(String path, Object forceRefresh) {
        // Uses the same resolution as GetDataSetValue, but without the OZInputJSON shortcut. Its
        // reserved list also omits OZEFormData and OZInputJSON, so those paths go through the
        // cell-bound lookup here.
        CrossTabCell comp = (CrossTabCell) m_pComp;
        if (comp == null) {
	        return false;
        }
        path = OZ.requireText(path);
        Object returnValue = null;

        boolean boolForceRefresh = OZ.optBoolean(null, forceRefresh, false);
         {
            if (!boolForceRefresh && comp.document.getFlags() != 16) {
                boolean isFound = false;
                RecordSource ds = null;
                IntRef scriptType = new IntRef(0);
                StringRef dataSetPath= new StringRef(path);
                StringRef dsCmd = new StringRef("");
                StringRef tempStringRef = new StringRef("");
                do
                {
                    OZ.splitDecimal(dataSetPath, dsCmd);
                    OZ.splitDecimal(dsCmd, tempStringRef);
                    if (OZ.isNullOrEmptyText((String) dsCmd.value))
                    {
                        dsCmd.value=dataSetPath.value;
                        dataSetPath.value="";
                    }
                    // Inside the do-while(false), break skips the lookup and leads to the row -1
                    // call at the end.
                    if (comp.document == null || (OZ.isNullOrEmptyText((String) dataSetPath.value) && (OZ.compareIgnoreCase((String) dsCmd.value, "OZFormParam") == 0 || OZ.compareIgnoreCase((String) dsCmd.value, "OZSystem") == 0 
                    		|| OZ.compareIgnoreCase((String) dsCmd.value, "OZResource") == 0)) || OZ.compareIgnoreCase((String) dsCmd.value, "OZParam") == 0)
                    {
                        break;
                    }
                    comp.document.checkEventAllowed(33554450);
                    IntRef saveDataSetRowIndex = new IntRef(0);
                    SortableDataSet dataSource = comp.findDataSet(saveDataSetRowIndex);
                    ds = FieldValueUtil.locateDataSet(comp.document, dataSource, saveDataSetRowIndex.value, comp, (String) dataSetPath.value,
                            (String) dsCmd.value, (String) tempStringRef.value, scriptType);
                    if (ds != null && dataSource == ds)
                    {
                        isFound = true;
                        break;
                    }
                    break;
                } while (false);
                if (isFound)
                {
                    return OZCCompCmd.IsDataSetValueNull_s(path, comp, comp.document, boolForceRefresh, comp.getRowIndex());
                }
            }
	    }
        return OZCCompCmd.IsDataSetValueNull_s(path, comp, comp.document, boolForceRefresh, -1);
    }


    /**
     * 데이터셋 인덱스 가져오기
     *
     * @param path
     *            데이터셋 경로
     * @return 인덱스 값
     */
    @Override
    public int jsFunction_GetDataSetRowIndex(Object path) {
        // Splits the path once and passes an empty third argument to locateDataSet. When the
        // resolved data set is the cell's own, the cell's row index is returned directly instead
        // of asking the helper.
        CrossTabCell comp = (CrossTabCell) m_pComp;
        {
            IntRef scriptType = new IntRef(0);
            // A missing path becomes an empty string before splitting.
            String tempPath = OZ.optString(null, path, "");
            StringRef dataSetPath = new StringRef(tempPath);
            StringRef dsCmd = new StringRef("");
            OZ.splitDecimal(dataSetPath, dsCmd);

            // The while acts as an if, since every pass ends in return or break; flags equal to 16
            // or a null document go straight to the helper.
            while (comp.document != null && comp.document.getFlags() != 16)
            {
                comp.document.checkEventAllowed(33554450);
                IntRef rowsPosition = new IntRef(0);
                SortableDataSet dataSource = comp.findDataSet(rowsPosition);
                RecordSource ds = FieldValueUtil.locateDataSet(comp.document, dataSource, rowsPosition.value, comp, (String) dataSetPath.value, (String) dsCmd.value, "", scriptType);

                if (ds != null && dataSource == ds)
                {
                    return comp.getRowIndex();
                }
                break;
            }
        }
        return OZCCompCmd.GetDataSetRowIndex_s(path, comp, comp.document);
    }
    
    /**
     * 요약유형을 가져옴
     *
     * @return 요약유형
     */
    public String jsFunction_GetPivotSummaryType() {
        CrossTabCell comp = (CrossTabCell) m_pComp;
	    if (comp == null) {
		    return "";
	    }
	    String ret = "";
	    // Unknown codes, including 0, read back as Default. SetPivotSummaryType stores Default as
	    // 0, so the pair round-trips.
	    switch (comp.getSummaryType()) {
		    case 1:
			    ret = "Sum";
			    break;
		    case 2:
			    ret = "Max";
			    break;
		    case 3:
			    ret = "Min";
			    break;
		    case 4:
			    ret = "Avg";
			    break;
		    default:
			    ret = "Default";
	    }
	    return ret;
    }

    /**
     * 요약유형을 설정함. 알 수 없는 값은 Default 로 설정한다.
     *
     * @param summaryType
     *            요약유형
     */
    public void jsFunction_SetPivotSummaryType(String summaryType) {
        CrossTabCell comp = (CrossTabCell) m_pComp;
	    if (comp == null) {
		    return;
	    }
	    {
	        comp.document.checkEventAllowed(24);
        }
	    summaryType = OZ.requireText(summaryType);
	    // Names are compared case-sensitively, so "sum" is treated as unknown and sets code 0.
	    if (summaryType.compareTo("Sum") == 0) {
		    comp.setSummaryType(1);
	    } else if (summaryType.compareTo("Max") == 0) {
		    comp.setSummaryType(2);
	    } else if (summaryType.compareTo("Min") == 0) {
		    comp.setSummaryType(3);
	    } else if (summaryType.compareTo("Avg") == 0) {
		    comp.setSummaryType(4);
	    } else {
		    comp.setSummaryType(0);
	    }
    }
}
