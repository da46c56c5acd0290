/*
 * Gives report scripts functions that read and change one report template document, held as a
 * ShapeDocument in the inherited m_pComp. Most methods cast m_pComp again on each call and return
 * an empty, null, zero or false result when it is null. Many then call checkEventAllowed or
 * checkEventDenied with a fixed mask before doing anything else. They hand the real work to the
 * document, its DocumentView and ReportController, the page navigator, the repository, or the
 * static helpers in OZCCompCmd. Shared state lives on the document: addedValues (locked on
 * emptyKey), valueMap, paramStore, attributes2 and descriptionMap (keyed by the paths from
 * FindDataSet), extraParams2 for binding order, and the extra, group and link node lists. Requests
 * that change the form as a whole go to the viewer through enqueueCommand. Row edits run through
 * getDataSetForCUD, ValueConv and MakeValue.
 */
package oz.client.shape.cmd;

import java.io.IOException;
import java.sql.Types;

import app.core.OZ;
import app.core.IntRef;
import app.core.MutableBoolean;
import app.core.ObjectList;
import app.core.StringRef;
import oz.datamodule.ParamList;
import oz.cell.CellValue;
import oz.cell.DataItem;
import oz.cell.ValueBuffers;
import oz.util.DateValue;
import oz.util.StringSplitter;
import oz.util.form.AttributeMap;
import oz.util.form.FormNode;
import oz.util.form.FormParser;
import oz.script.builtin.DoubleValue;
import oz.script.builtin.IntValue;
import oz.script.builtin.Null;
import oz.script.builtin.ScriptContext;
import oz.cframework.cp.client.OZFrameDMAPI;
import oz.cframework.cp.io.Environment;
import oz.client.cache2.RepositoryAgent;
import oz.client.data.MissingDataException;
import oz.client.data.RecordSource;
import oz.client.data.SortableDataSet;
import app.client.shape.ChoiceField;
import app.client.shape.ColumnSpec;
import app.client.shape.ReportPage;
import app.client.shape.ServiceDescriptor;
import app.client.shape.ShapeComponent;
import app.client.shape.ShapeDocument;
import app.client.shape.CellShape;
import app.client.shape.SignPadShape;
import oz.client.shape.subitem.AxisLabel;
import oz.client.shape.subitem.LabelBase;
import oz.client.shape.barcode.BooleanShape;
import oz.client.shape.barcode.FormatShape;
import oz.client.shape.barcode.IntegerShape;
import oz.client.shape.barcode.LabelShape;
import oz.client.shape.barcode.NumberShape;
import oz.client.shape.barcode.PatternShape;
import oz.client.shape.barcode.RangeShape;
import oz.client.shape.barcode.TextFormatShape;
import game.client.util.CJOZAttributeList;
import game.client.util.ClientUtil;
import game.client.util.UserProfile;
import game.client.util.ValueFormatter;
import oz.viewer.controller.ReportController;
import oz.viewer.document.DocumentView;
import oz.viewer.logging.ErrorLogger;
import oz.viewer.layout.PageModel;
import oz.viewer.util.ValidationFlags;
import app.core.BarcodeException;

import ozc.org.mozilla.javascript.Function;
import ozc.org.mozilla.javascript.NativeArray;
import ozc.org.mozilla.javascript.Scriptable;
import ozc.org.mozilla.javascript.UniqueTag;

/**
 * Script-facing command object for one template; every public jsFunction_ method is a function
 * scripts can call, and each one reads the document from m_pComp when called instead of caching it
 * in a field of this class.
 */
public class OZCReportTemplateCmd extends OZCmd
{		
    public OZCReportTemplateCmd()
    {
    }
    
    /**
     * The casts to ShapeDocument in every method require m_pComp to hold a ShapeDocument or null;
     * any other object ends a call with ClassCastException.
     */
    public OZCReportTemplateCmd(Object param)
    {
    	super(param);
    }

    /*
     * 帳票テンプレート
     */
    public String jsFunction_GetTitle() 
	{
    	// The title returned to scripts is the document's server name, not getTitle(); getTitle()
    	// feeds only the resource language and country getters further down.
    	ShapeDocument r=((ShapeDocument)m_pComp);
    	if (r == null)
    		return "";
        return r.getServerName();
	}
    
    public void jsFunction_SetTitle(String rtn)
	{
    	ShapeDocument r=((ShapeDocument)m_pComp);
    	if (r == null) 
    		return;

        // The event check with mask 25 sits between converting the argument and applying it, the
        // order most setters in this class follow, and the converted text is handed to applyLock.
        String title = OZ.requireText(rtn);
        r.checkEventAllowed(25);
        r.applyLock(title);		
	}

    public String jsFunction_GetDisplayName() {
        ShapeDocument server=((ShapeDocument)m_pComp);
    	if (server == null) 
    		return "";

        // The name is fetched from the viewer's repository entry for docKey on each call, so it
        // reflects whatever SetDisplayName or other code last stored in that entry.
        return server.viewer.getRepository().getEntry(server.docKey).getDisplayName();
    }
    public void jsFunction_SetDisplayName(String name) {
        ShapeDocument server=((ShapeDocument)m_pComp);
    	if (server == null) 
    		return;

        String lockName=OZ.requireText(name);
        server.checkEventAllowed(25);
        server.viewer.getRepository().getEntry(server.docKey).setDisplayName(lockName);
    }
    public String jsFunction_GetReportType()
    {
    	ShapeDocument server=((ShapeDocument)m_pComp);
    	if (server == null) 
    		return "";

        // Stored type 1 reads as "Multiple" and 2 as "Composite"; any other value gives an empty
        // string, which SetReportType cannot produce from script.
        if (server.getReportType()==1)
        	return "Multiple";
        else if (server.getReportType()==2)
        	return "Composite";
        return "";
    }
    
    public void jsFunction_SetReportType(String name)
    {
    	ShapeDocument server=((ShapeDocument)m_pComp);
        if (server == null) 
        	return;
        String str = OZ.requireText(name);
        // Only the exact, case-sensitive strings "Multiple" and "Composite" change the type;
        // "multiple" or any other text leaves the stored type as it was, and no event check is
        // made.
        if ("Multiple".equals(str))
        	server.setReportType(1);
        else if ("Composite".equals(str))
        	server.setReportType(2);
    }

    public Object jsFunction_GetGlobal(String name)
	{
        ShapeDocument document=(ShapeDocument)m_pComp;
        String key=OZ.requireText(name);
        Object value = null;
        // Both GetGlobal and SetGlobal lock on document.emptyKey around addedValues, so any other
        // code touching that map has to take the same lock for reads and writes to stay
        // consistent.
        synchronized (document.emptyKey)
        {
            value = document.addedValues.get(key);
        }
        return value;
	}
    public void jsFunction_SetGlobal(String name, Object value)
	{
        ShapeDocument document=(ShapeDocument)m_pComp;
        String key=OZ.requireText(name);
        synchronized (document.emptyKey)
        {
            document.addedValues.put(key, value);
        }
        // The change notice is sent after the lock is released; SetUserValue below uses
        // markGlobalsChanged instead, so the two kinds of globals are reported through different
        // calls.
        document.markUserGlobalsChanged();
	}
    public Object jsFunction_GetGlobalOZScript(String param1)
	{
    	// A null name is looked up as the empty-string key rather than passed to valueMap as null.
    	if (param1 == null)
    		param1 = "";
    	Object ret = ((ShapeDocument)m_pComp).valueMap.get(param1);

        // A missing key returns null at once; only found entries go through the type conversion
        // below.
        if (ret != null)
        {
            // Entries are the script values stored by global variables.
            Object symbolValue = ret;
            {
                // Integer and double wrappers are turned into plain numbers by parsing their text
                // form, so a script value whose text is 42 is handed to OZ.parseIntLenient as
                // "42"; date values and Null both come back as null, and any other object is
                // returned unchanged.
                if ((symbolValue instanceof IntValue))
                {
                    ret = OZ.parseIntLenient(symbolValue.toString());
                }
                else if ((symbolValue instanceof DoubleValue))
                {
                    ret = OZ.parseDoubleLenient(symbolValue.toString());
                }
                else if ((symbolValue instanceof DateValue))
                {
                    ret = null;
                }
                else if (symbolValue instanceof Null)
                {
                    ret = null;
                }
                else
                {
                    ret = symbolValue;
                }
            }
        }
        return ret;
	}
    
    public String jsFunction_GetMeasureUnit()
	{
    	ShapeDocument r=((ShapeDocument)m_pComp);

    	// Map mode 1 gives "Point" and 5 gives "Inch"; mode 4 and every other mode leave the
    	// starting value "Centimeter", so an unknown mode cannot be told apart from mode 4.
    	String ret = "Centimeter";
        switch (r.getMapMode())
        {
            case 1:
                ret = "Point";
                break;
            case 4:
            	ret = "Centimeter";
                break;
            case 5:
                ret = "Inch";
                break;
            default:
                break;
        }
        return ret;
	}

    
    public void jsFunction_SetMeasureUnit(String param1)
	{
	}
    
    
    public void jsFunction_CallODITransaction(String transactionName, String triggerName, Object params, Object obj2)
	{
        // The call returns quietly, before the event check and before any request, unless
        // Environment.s_beForm is set and the controller has a form host with a form.
        if (!Environment.s_beForm)
            return;

        ShapeDocument server=((ShapeDocument)m_pComp);
        DocumentView docv=server.getViewer();
        ReportController viewer=docv.viewer;
        if (viewer == null || viewer.getFormHost() == null || viewer.getFormHost().getForm() == null)
            return;

        server.checkEventAllowed(33156224);

        {
            // A new OZFrameDMAPI is created for every call and set up from the document's
            // repository agent before the transaction is requested.
            OZFrameDMAPI dmc=new OZFrameDMAPI();
            {
                RepositoryAgent l=docv.getRepositoryAgent();
                {
                    dmc.SetAccessID(l.getAccessId());
                    // When ozServerServlet is empty the host-and-port form of setConnectionInfo is
                    // used, otherwise the servlet form; both pass the same user name and password
                    // and false as the last argument.
                    if (OZ.isNullOrEmptyText(l.ozServerServlet))
                    {
                    	dmc.setConnectionInfo(l.ozServerHost, l.ozServerPort, l.userName, l.password, false);
                    }
                    else
                    {
                    	dmc.setConnectionInfo(l.ozServerServlet, l.userName, l.password, false);
                    }
                }
            }

            // These holders start as false, 0 and "" and are passed into RequestTransactionFunc;
            // their values after that call are what the script callback receives.
            MutableBoolean suc=new MutableBoolean(false);
            IntRef ret_cd=new IntRef(0);
            StringRef ret_msg=new StringRef("");

            // Parameters arrive as one text value; only non-empty text is parsed by SetODIParams,
            // which adds entries to the ParamList held in ppar, a holder built from par, and par
            // is what the request sends.
            String pstr=OZ.optString(null, params, "");
            ParamList par=new ParamList();
            StringRef ppar=new StringRef(par);
            if (!OZ.isNullOrEmptyText(pstr)) {
            	SetODIParams(pstr, ppar);
            }

            dmc.RequestTransactionFunc(transactionName, triggerName, par, suc, ret_cd, ret_msg);
            // Only a script Function in the fourth argument receives the outcome; any other value,
            // null included, means the results are discarded after the request.
            Function cb=null;
            if (obj2 instanceof Function) {
            	cb = (ozc.org.mozilla.javascript.Function)obj2;
            }

            if (cb != null)
            {
                // The callback gets three arguments in a fixed order, success flag, return code
                // and message, so scripts depend on this order.
                Object[] func_param = new Object[3];
                func_param[0] = suc.value;
                func_param[1] = ret_cd.value;
                func_param[2] = ret_msg.value;

                // The function is passed through server.callScript, and the result goes to
                // notifyScript together with the argument array.
                server.notifyScript(server.callScript(cb), func_param);
            }			
        }		
	}
    
    /**
     * Parses str with FormParser and, when the root node has type 1, treats it as an AttributeMap
     * and adds one ParamList entry per key with that key's child text as the value. A parse
     * failure is passed to OZ.SEND_ERROR and adds nothing. An exception on one key is passed to
     * OZ.SEND_ERROR and the loop goes on, so the remaining keys still become entries. ppar.value
     * must hold a ParamList, or each entry fails its cast and is reported the same way.
     */
    public void SetODIParams(String str, StringRef ppar)
    {
        FormParser parser = new FormParser(str);
        FormNode dataroot = null;
        try
        {
            dataroot = parser.parse();
        }
        catch (Exception ee)
        {
            OZ.SEND_ERROR(ee.getMessage());
        }

        // A root of any type other than 1, or no root after a failed parse, leaves the ParamList
        // untouched.
        if (dataroot != null && dataroot.getType() == 1)
        {
            AttributeMap nodeform = (AttributeMap)dataroot;
            ObjectList keys = nodeform.keys();
            int max = keys.size();
            for (int i1 = 0; i1 < max; i1++) {
            	try
	            {
	                String key = (String)keys.get(i1);
	                String value = nodeform.get(key).getText();
	
	                ((ParamList)ppar.value).addEntry(key, value);
	            }
	            catch (Exception ee)
	            {
	                OZ.SEND_ERROR(ee.getMessage());
	            }
            }
        }
    }
    
    /**
     * The dataset functions down to IsDataSetLastRow pass this document twice to the matching
     * OZCCompCmd static helper, so the template acts as both of those arguments; here param2 and
     * param3 become an index and a boolean, and the helper's last argument is fixed at -1.
     */
    public Object jsFunction_GetDataSetValue(String param1, Object param2, Object param3)
	{
        ShapeDocument server = (ShapeDocument)m_pComp;
        String name1 = OZ.requireText(param1);
        int index1 = OZ.toInt(null, param2, -1);
        boolean isint = OZ.optBoolean(null, param3, false);
        return OZCCompCmd.GetDataSetValue_s(name1, server, server, index1, isint, -1);		
	}
    
    public double jsFunction_GetDataSetSUM(String param1, Object param2, Object param3)
	{
        ShapeDocument server = (ShapeDocument)m_pComp;
        String name1 = OZ.requireText(param1);
        // SUM, AVG, MAX and MIN share one shape: only the dataset name is converted to text, and
        // param2 and param3 are passed on raw, so their meaning is left entirely to OZCCompCmd.
        return OZCCompCmd.GetDataSetSUM_s(name1, server, server, param2, param3);				

	}
    
    public double jsFunction_GetDataSetAVG(String param1, Object param2, Object param3)
	{
        ShapeDocument server = (ShapeDocument)m_pComp;
        String name1 = OZ.requireText(param1);
        return OZCCompCmd.GetDataSetAVG_s(name1, server, server, param2, param3);				
	}
    
    public double jsFunction_GetDataSetMAX(String param1, Object param2, Object param3)
	{
        ShapeDocument server = (ShapeDocument)m_pComp;
        String name1 = OZ.requireText(param1);
        return OZCCompCmd.GetDataSetMAX_s(name1, server, server, param2, param3);				
	}

    public double jsFunction_GetDataSetMIN(String param1, Object param2, Object param3)
	{
        ShapeDocument server = (ShapeDocument)m_pComp;
        String name1 = OZ.requireText(param1);
        return OZCCompCmd.GetDataSetMIN_s(name1, server, server, param2, param3);				
	}
    
    public int jsFunction_GetDataSetFREQ(String param1, Object param2, Object param3, Object param4)
	{
        ShapeDocument server = (ShapeDocument)m_pComp;
        String name1 = OZ.requireText(param1);
        // Unlike the other aggregates, FREQ passes its first raw argument before the two document
        // arguments and forwards two more raw values after them.
        return OZCCompCmd.GetDataSetFREQ_s(name1, param2, server, server, param3, param4);				
	}
    
    public double jsFunction_GetDataSetCNT(Object param1, Object param2, Object param3)
	{
        ShapeDocument server = (ShapeDocument)m_pComp;
        // CNT takes any object as its name and substitutes the empty string only for null, without
        // the text conversion that the other aggregates apply.
        if (param1 == null)
        	param1 = "";
        return OZCCompCmd.GetDataSetCNT_s(param1, server, server, param2, param3);				
	}

    public int jsFunction_GetDataSetRowCount(Object param1)
	{
        ShapeDocument server = (ShapeDocument)m_pComp;
        // Row count and row index forward param1 untouched, null included, leaving name handling
        // to OZCCompCmd.
        return OZCCompCmd.GetDataSetRowCount_s(param1, server, server);
	}

    public int jsFunction_GetDataSetRowIndex(Object param1)
   	{
        ShapeDocument server = (ShapeDocument)m_pComp;
        return OZCCompCmd.GetDataSetRowIndex_s(param1, server, server);
   	}
    
    public boolean jsFunction_IsDataSetValueNull(String param1, Object param2)
	{
        ShapeDocument server = (ShapeDocument)m_pComp;
        String name1 = OZ.requireText(param1);
        boolean param2bool = OZ.optBoolean(null, param2, false);
    	// Like GetDataSetValue, the null test passes -1 as its last argument, and the optional
    	// second argument becomes a boolean.
    	return OZCCompCmd.IsDataSetValueNull_s(name1, server, server, param2bool, -1);						
	}
    
    public void jsFunction_SetReportOption(String param1, String param2)
	{
        ShapeDocument server = (ShapeDocument)m_pComp;
        if (server == null) 
        	return;

        String key = OZ.requireText(param1);
        String value = OZ.requireText(param2);
		
        // Mask 1 is the same one the sorting, filter-field and participant setters use; the key
        // and value are stored with putFieldValue after it.
        server.checkEventAllowed(1);
        server.putFieldValue(key, value);
	}
    
    public Object jsFunction_GetUserValue()
	{
    	ShapeDocument server = (ShapeDocument)m_pComp;
        if (server == null) return null;

        // GetUserValue and SetUserValue share the paramStore key returned by getUserValueKey, so
        // both depend on that key staying the same between calls.
        return server.paramStore.get(server.getUserValueKey());
	}

    
    public void jsFunction_SetUserValue(Object param1)
	{
    	ShapeDocument server = (ShapeDocument)m_pComp;
        if (server == null) return;

        server.paramStore.put(server.getUserValueKey(), param1);
        // Unlike SetGlobal, this setter signals the change with markGlobalsChanged.
        server.markGlobalsChanged();
	}
    
    public boolean jsFunction_IsDataSetLastRow(Object param1)
	{
    	ShapeDocument server = (ShapeDocument)m_pComp;
    	return OZCCompCmd.IsDataSetLastRow_s(param1, server, server);
	}

    public Scriptable jsFunction_GetCurrentPage()
	{
    	ShapeDocument server = (ShapeDocument)m_pComp;
	    if (server == null) return null;
	
	    {
	    	server.checkEventAllowed(100269216);
	    	int stat=server.getEventFlags();
	        // The event flags choose the source: when any bit of 0x4001020 is set the document
	        // tree's script object is returned; otherwise the navigator's current page is used.
	        // For example, flags 0x20 share a bit with the mask and take the tree, while flags 0
	        // take the navigator. If the tree path applies but getTree() is null, the result is
	        // null and the navigator is not tried.
	        if (stat != 0 && (stat & 0x4001020) != 0) {
	            if (server.getTree() != null)
	            	return server.getTree().getScriptObject(true);
	        }
	        else {
	            // The page is found in the navigator's page list by its current section and
	            // current page index within that section.
	            ReportPage page = server.viewer.getNavigator().getPages(true).findPage(server.viewer.getNavigator().getCurrentSection(), server.viewer.getNavigator().getCurrentPageIndex());
	            if (page != null)
	            	return page.getScriptObject(true);
	        }
   	        return null;
   	    }
	}

    public Scriptable jsFunction_GetPageByIndex(int param1)
	{
        ShapeDocument r=((ShapeDocument)m_pComp);
        if (r == null) return null;

        r.checkEventAllowed(33156256);
        ReportPage pg;
        // The index counts pages through the navigator's getPage, whereas
        // GetPageByIndexInReportTemplate uses getPageInTemplate; a page that is not found gives
        // null.
        pg = r.viewer.getNavigator().getPage(param1, false);
        if (pg != null)
        	return pg.getScriptObject(true);
        else
            return null;
	}
    
    public int jsFunction_GetPageCount()
	{
        ShapeDocument r=((ShapeDocument)m_pComp);
        if (r == null) return 0;

        r.checkEventAllowed(33156256);
        // The total comes from the viewer's whole page model, without narrowing to this report's
        // sub-model as GetPageCountInReportTemplate does.
        return r.viewer.getPageModel(false).getTotalCount();
	}
    
    public String jsFunction_GetDataSetSorting(String param1)
	{
        ShapeDocument server = (ShapeDocument)m_pComp;
        if (server == null) 
        	return "";

        String dataname = OZ.requireText(param1);
        
        server.checkEventAllowed(1);
        {
            // The dataset name is turned into a "service/column" path by FindDataSet, and the
            // sorting condition is stored in attributes2 under that path, so two spellings that
            // resolve to the same path share one entry. An empty path is passed to OZ.throwError
            // with code 1003. A resolved path with nothing stored gives "".
            String path=FindDataSet(dataname); 
            if(OZ.isNullOrEmptyText(path))			  
            	OZ.throwError(1003, "GetDataSetSorting: dataset is not found. : " + dataname);
            if (server.attributes2.containsKey(path) == true)
               return (String)server.attributes2.get(path);
        }

        return "";	
	}

    public void jsFunction_SetDataSetSorting(String param1, String param2)
	{
        ShapeDocument server = (ShapeDocument)m_pComp;
        if (server == null) 
        	return;

        String dataname = OZ.requireText(param1);
        String condition = OZ.requireText(param2);

        server.checkEventAllowed(1);
        {
            String path=FindDataSet(dataname); 
            if(OZ.isNullOrEmptyText(path))			  
            	OZ.throwError(1003, "SetDataSetSorting: dataset is not found. : " + dataname);
            // Any earlier condition for the same path is replaced; this method only writes the map
            // and does not touch any rows.
            server.attributes2.put(path, condition);
        }
	}
    
    public String jsFunction_GetDataSetFilterFieldName(String param1)
	{
        ShapeDocument server = (ShapeDocument)m_pComp;
        if (server == null) 
        	return "";

        String dataname = OZ.requireText(param1);
        
        server.checkEventAllowed(1);
        {
            String path=FindDataSet(dataname); 
            if(OZ.isNullOrEmptyText(path))			  
            	OZ.throwError(1003, "GetDataSetFilterFieldName: dataset is not found. : " + dataname);
            // Filter field names use descriptionMap, keyed by the same paths as the sorting
            // conditions in attributes2, so a dataset can have one of each.
            if (server.descriptionMap.containsKey(path) == true)
                 return (String)server.descriptionMap.get(path);
        }

        return "";		
	}

    public void jsFunction_SetDataSetFilterFieldName(String param1, String param2)
	{
        ShapeDocument server = (ShapeDocument)m_pComp;
        if (server == null) 
        	return;

        String dataname = OZ.requireText(param1);
        String condition = OZ.requireText(param2);

        server.checkEventAllowed(1);
        {
            String path=FindDataSet(dataname); 
            if(OZ.isNullOrEmptyText(path))			  
            	OZ.throwError(1003, "SetDataSetFilterFieldName: dataset is not found. : " + dataname);
            // As with sorting, a later call for the same resolved path replaces the earlier filter
            // field name.
            server.descriptionMap.put(path, condition);
        }
	}
    
    /**
     * Turns a dataset name into the key used by the sorting and filter maps. The form definitions
     * are searched in order. The first ServiceDescriptor whose name equals the dataset part, or
     * any descriptor when that part is empty, and whose outputs hold the column part wins, and the
     * key is "serviceName/columnName". For example, a service named S1 whose outputs entry has the
     * name D1 gives "S1/D1". Failing that, an empty dataset part or "ExtendedData" looks the
     * column up in the controller's dataSources. Anything else gives "", which callers treat as
     * not found.
     */
    private String FindDataSet(String name)
    {	
        ShapeDocument server = (ShapeDocument)m_pComp;
        StringRef dataname = new StringRef(name);
        StringRef colname = new StringRef("");

        ColumnSpec t = null;
        ServiceDescriptor sp1 = null;
        // From here on the name is read only from dataname.value and colname.value as they stand
        // after OZ.splitDecimal, not from the original argument.
        OZ.splitDecimal(dataname, colname);
        ObjectList v = server.getFormDefinitions();
        
        for (int i = 0; i < v.count(); i++) 
        {
            sp1 = (ServiceDescriptor)v.elementAt(i);
            if (OZ.isNullOrEmptyText((String)dataname.value) || sp1.getName().equals(dataname.value)) {
                t = (ColumnSpec)sp1.outputs.get(colname.value);
                if (t != null) 
                	break;				
            }
            // Resetting t and sp1 after a descriptor that does not match makes sure that, if the
            // loop ends without a break, t is null and the search falls through to the
            // ExtendedData branch instead of returning a stale path.
            t = null;
            sp1 = null;				
        }	
        
        if (t != null) 
        {
        	return sp1.getName()+ "/" + t.getName();	
        }
        
        if (OZ.isNullOrEmptyText((String)dataname.value) || ((String)dataname.value).equals("ExtendedData")) {
            t = (ColumnSpec)server.controller.dataSources.get(colname.value);
            if (t != null) 
            	return "ExtendedData/" + t.getName();
        }	 	   

        return "";
        
    }

    public void jsFunction_TriggerLinkCommand(String param1, String param2, String param3)
	{
        ShapeDocument server=((ShapeDocument)m_pComp);
        if (server == null) return;

        server.checkEventAllowed(33156224);

        String type = OZ.requireText(param1);
        String url = OZ.requireText(param2);
        String target = OZ.requireText(param3);

        DocumentView docv=server.getViewer();
        ReportController viewer=docv.viewer;
        // Nothing is sent unless the repository options enable link commands, but the three
        // arguments are converted and the event check is made either way.
        if (docv.getRepository().getOptions().isLinkCommandEnabled())
        {
            String funcname="OZLinkCommand";
            // Five string arguments are built: the report index, type, url, target and the fixed
            // "Left"; the name "OZLinkCommand" goes with them.
            ObjectList args = new ObjectList(String.class);
            args.add(OZ.toStringOf(Integer.valueOf(docv.getReportIndex())));
            args.add(type);
            args.add(url);
            args.add(target);
            args.add("Left");
            // With the controller settings' useMode other than 2 the arguments are queued as
            // viewer command 1127; with useMode 2 they are handed to ErrorLogger.report instead.
            if (viewer.getSettings().useMode != 2)
            {
                viewer.enqueueCommand(1127, funcname, args);
            }
            else
            {
                ErrorLogger.report(args);
            }
        }			
	}
    
    public boolean jsFunction_IsAntialiasing()
	{
        ShapeDocument server=((ShapeDocument)m_pComp);
        if (server == null) 
        	return false;

        // The getter and the setter use the same mask 33554458; the getter reports isRoot() and
        // the setter passes its flag to setUpdating.
        server.checkEventAllowed(33554458);
        return server.isRoot();
	}

    public void jsFunction_SetAntialiasing(boolean param)
	{
        ShapeDocument server=((ShapeDocument)m_pComp);
        if (server == null) 
        	return;

        server.checkEventAllowed(33554458);
        server.setUpdating(param);
	}
    
    public String jsFunction_GetBindingOrderList()
	{
    	ShapeDocument server=((ShapeDocument)m_pComp);
    	// Binding order exists only for report type 1; other types and a null document give "".
    	// With no stored order the layout names are joined in layout order, so layouts A, B and C
    	// give "A,B,C". A stored but empty order gives "" and does not fall back to the layout
    	// names.
    	if (server != null && server.getReportType() == 1) {
	        if (server.extraParams2 == null) {
	            // no explicit order: list the current sub-report templates
	
	            String summary = "";
	            for (int i = 0; i < server.getLayouts().count();i++)
	            {
	                if (i > 0)
	                    summary += ",";
	
	                summary += ((ShapeComponent)server.getLayouts().elementAt(i)).getName();
	            }
	            return summary;
	        }
	        else {
	            if (server.extraParams2.size() == 0)
	                return "";
	            else
	            	return StringSplitter.join(",", server.extraParams2);
	        }
    	}
    	return "";
	}

    public void jsFunction_SetBindingOrderList(String param1)
	{
    	ShapeDocument server=((ShapeDocument)m_pComp);
    	if (server != null && server.getReportType() == 1) {
	    	String list = OZ.requireText(param1);

	        server.checkEventAllowed(8);
	
	        // The allowed names are taken from the current extraParams2 before it is replaced. A
	        // later call can therefore only choose from names kept by the previous call, and a
	        // name once dropped never comes back.
	        ObjectList order=server.extraParams2;
	        if(order==null)
	        {
	            order=new ObjectList(String.class); 
	            for(int i=0;i<server.getLayouts().count();i++)
	            {
	            	ShapeComponent r=(ShapeComponent)server.getLayouts().elementAt(i);
	            	order.add(r.getName());
	            }
	        }
	
	        // Each comma-separated item passes through OZ.trim2 and is kept only if it equals an
	        // allowed name, in the order written; with layouts A, B and C the input "C,X,A" stores
	        // [C, A]. The same name written twice is kept twice.
	        String[] lists=StringSplitter.split(",", list);
	        
	        // A new list replaces the old one even when nothing matches. The order is then empty,
	        // GetBindingOrderList returns "", and later calls have no allowed names left.
	        server.extraParams2 = new ObjectList(String.class);
	
	        // keep only names that are known sub-report templates
	        for (int i = 0; i < lists.length; i++) {
                String str = OZ.trim2(lists[i]);
                for(int j=0;j<order.size();j++)
                {
        	        String str2=(String)order.get(j);
                    if (str2.equals(str)) {
                    	server.extraParams2.add(str);
                        break;
                    }
            	}
            }
    	}
	}
    
    public String jsFunction_GetOZResourceLanguage()
	{
        ShapeDocument server=((ShapeDocument)m_pComp);
        String title=server.getTitle();
        // Only titles longer than two characters give a result; "abcdef" gives "ab", while a title
        // of two characters or fewer gives "".
        if(title.length()<=2)
        	return "";
        return title.substring(0, 2);
	}
    
    public String jsFunction_GetOZResourceCountry()
	{
        ShapeDocument r=((ShapeDocument)m_pComp);
        String title=r.getTitle();
        // Mirrors the language getter but takes the last two characters, so "abcdef" gives "ef";
        // titles of two or fewer characters give "".
        if(title.length()<=2)
        	return "";
        return title.substring(title.length()-2);
	}
  
    public void jsFunction_CloseReport(String param1)
	{
        ShapeDocument server = ((ShapeDocument)m_pComp);
        if (server == null) return;

        String formname = OZ.requireText(param1);

        // Here the event check comes before the s_beForm test, so it still runs when the call then
        // does nothing. The request is queued as viewer command 2131 with the report index and
        // form name.
        server.checkEventAllowed(33156224);
        if (!Environment.s_beForm)
            return;

        DocumentView docv=server.getViewer();
        ReportController viewer=docv.viewer;
        viewer.enqueueCommand(2131, new Integer(docv.getReportIndex()), formname);
	}
    
    
    public void jsFunction_ReBind(String param1, Object data, Object param3, Object param4)
	{
        ShapeDocument server = ((ShapeDocument)m_pComp);
        if (server == null) return;

        String dataname = OZ.requireText(param1);

        server.checkEventAllowed(33156224);
        if (!Environment.s_beForm)
            return;

        // The field, separator and flag are converted with "", "\n" and true passed to the OZ
        // conversions as their last arguments.
        String field = OZ.optString(null, data, "");
        String separator = OZ.optString(null, param3, "\n");
        boolean additional = OZ.optBoolean(null, param4, true);

        // Viewer command 2132 receives six strings in a fixed order: dataset name, field text,
        // separator, the constant "true", the additional flag as "true" or "false", and docId as
        // text. The report index goes with them, so the receiving side depends on this order.
        String[] args=new String[6];

        args[0] = dataname;

        args[1] = field;
        
        args[2] = separator;
           
        args[3] = "true";
    
        args[4] = additional ? "true" : "false";

        args[5] = OZ.toStringOf(Integer.valueOf(server.docId));
           
        DocumentView docv=server.getViewer();
        ReportController viewer=docv.viewer;
        viewer.enqueueCommand(2132, Integer.valueOf(docv.getReportIndex()), args);
	}

    /**
     * Turns a script array into DataItem values typed by the record source's fields, for the add
     * and insert functions. Anything that does not pass OZ.isNativeArray gives null. Script holes
     * and script null become null entries, which MakeValue stores as empty values, and other
     * elements become their toString() text. If MakeValue rejects any field type, the whole result
     * is null.
     */
    private ObjectList ValueConv(RecordSource rs, Object param1) {
        ObjectList params = null;

            if (OZ.isNativeArray(param1))
            {
                NativeArray items = (NativeArray)param1;
                ObjectList res = new ObjectList(String.class);
                for(int i=0;i<items.getLength();i++)
                {
                	Object val=items.get(i, items);
                	if(val==UniqueTag.NOT_FOUND || val==UniqueTag.NULL_VALUE)
                	{
                		res.add(null);
                	}
                	else
                	{
                		res.add(val.toString());
                	}
                }
        	
                params = new ObjectList(DataItem.class);
                // Only as many positions are converted as cnt allows from the field count and the
                // element count; surplus elements are ignored and trailing fields get no value
                // from this list.
                int cnt=OZ.minInt(rs.getFieldCount(), res.size());
                for(int i=0;i<cnt;i++)	
                {
                	CellValue obj=ValueBuffers.createByType(1, rs.getFieldType(i));
                	if (!MakeValue(null, obj, res.get(i), rs.getFieldType(i)))
                        return null;
                    params.addElement(obj);	
                }
                	
            }
        return params;
    }
    
    /**
     * Finds the record source that the add, insert, delete, update and recover functions may edit,
     * or null. With no dataset part, the reserved names OZFormParam, OZSystem, OZResource and
     * OZParam, matched through OZ.compareIgnoreCase, give null at once. Other bare names take the
     * first source from getParamsNamed, and names with a dataset part go through findParam. A
     * source whose getCurrentName() is not empty is also refused.
     */
    private RecordSource getDataSetForCUD(String mName) {
    	ShapeDocument server = (ShapeDocument)m_pComp;
        RecordSource ds = null;
        StringRef dataname=new StringRef(mName); 
        StringRef colname=new StringRef("");
        OZ.splitDecimal(dataname, colname);
        
        if (OZ.isNullOrEmptyText((String) dataname.value) == true && 
        		(OZ.compareIgnoreCase((String)colname.value, "OZFormParam") == 0 || 
        		OZ.compareIgnoreCase((String)colname.value, "OZSystem") == 0 ||
        		OZ.compareIgnoreCase((String)colname.value, "OZResource") == 0 || 
        		OZ.compareIgnoreCase((String)colname.value, "OZParam") == 0))
        	return ds;
        
        if (OZ.isNullOrEmptyText((String) dataname.value) == true) 
        {
            ObjectList list = server.getParamsNamed((String)colname.value);
            if(list.isEmpty()==false)
            	ds=(RecordSource)list.elementAt(0);
        }
        else
        {
        	ds = server.findParam((String)dataname.value, (String)colname.value);
        }
       
        if(ds==null)
            return null;

        if (!OZ.isNullOrEmptyText(ds.getCurrentName())) 
        {
        	return null;
        }       
        return ds;
    }
    
    public boolean jsFunction_AddDataSetRow(String param1, Object param2)
	{
        ShapeDocument server = ((ShapeDocument)m_pComp);
        if (server == null) return false;

        String dataname = OZ.requireText(param1);

        // The edit functions share one sequence: event check, s_beForm gate, lookup through
        // getDataSetForCUD (null gives false), then ExtendedData sources and SortableDataSets with
        // a parent or a pending refresh are passed to OZ.throwError with code 1003. The casts
        // require every such source to be a SortableDataSet; any other RecordSource type ends in
        // ClassCastException before the try block.
        server.checkEventAllowed(33156232);
        if (!Environment.s_beForm)
            return false;
        
        RecordSource ds = getDataSetForCUD(dataname);
        
        if(ds==null)
        	return false;
        
        if (ds.getDataName().equals("ExtendedData"))
        {
            OZ.throwError(1003, "ExtendedData dataset is not support. : " + dataname);
        }

        if (((SortableDataSet)ds).getParent() != null || ((SortableDataSet)ds).getPendingRefresh())
        {
            OZ.throwError(1003, "master-detail dataset is not support. : " + dataname);
        }

        boolean rc = false;

        try
        {
        	// Layout is flagged before the change is attempted, so it stays flagged even when the
        	// change fails or throws.
        	server.markPendingLayout();
            // When ValueConv returns null, because param2 is not an array or a field type is
            // unsupported, that null is what applyFilter receives.
            rc = ds.applyFilter(false, ValueConv(ds,param2));
        }
        catch (MissingDataException missingdataexception)
        {
            // The three catch blocks hand any failure to OZ.throwError with the function name in
            // front of the message, for the model, rendering and any other exception in that
            // order.
            OZ.throwError(1003, "AddDataSetRow: " + missingdataexception.GetErrorMessageSuper());
        }
        catch (BarcodeException renderingexception)
        {
            OZ.throwError(1003, "AddDataSetRow: " + renderingexception.GetErrorMessageSuper());
        }
        catch (Throwable ucex)
        {
            OZ.throwError(1003, "AddDataSetRow: " + ucex.getMessage());
        }

        return rc;		
	}

    public boolean jsFunction_InsertDataSetRow(String param1, int param2, Object param3)
	{
        ShapeDocument server = ((ShapeDocument)m_pComp);
        if (server == null) return false;

        String dataname = OZ.requireText(param1);

        server.checkEventAllowed(33156232);
        if (!Environment.s_beForm)
            return false;
        
        RecordSource ds = getDataSetForCUD(dataname);
        
        if(ds==null)
        	return false;
        
        if (ds.getDataName().equals("ExtendedData"))
        {
            OZ.throwError(1003, "ExtendedData dataset is not support. : " + dataname);
        }

        if (((SortableDataSet)ds).getParent() != null || ((SortableDataSet)ds).getPendingRefresh())
        {
        	OZ.throwError(1003, "master-detail dataset is not support. : " + dataname);
        }

        boolean rc = false;
        
        try
        {
        	server.markPendingLayout();
            // The position argument param2 is passed through unchanged; range handling is left to
            // applyFilterAt.
            rc = ds.applyFilterAt(false, param2, ValueConv(ds, param3));
        }
        catch (MissingDataException missingdataexception)
        {
        	OZ.throwError(1003, "InsertDataSetRow: " + missingdataexception.GetErrorMessageSuper());
        }
        catch (BarcodeException renderingexception)
        {
        	OZ.throwError(1003, "InsertDataSetRow: " + renderingexception.GetErrorMessageSuper());
        }
        catch (Throwable ucex)
        {
        	OZ.throwError(1003, "InsertDataSetRow: " + ucex.getMessage());
        }

        return rc;
	}
    
    public boolean jsFunction_DeleteDataSetRow(String param1, int param2)
	{
        ShapeDocument server = ((ShapeDocument)m_pComp);
        if (server == null) return false;

        String dataname = OZ.requireText(param1);

        server.checkEventAllowed(33156232);
        if (!Environment.s_beForm)
            return false;
        
        RecordSource ds = getDataSetForCUD(dataname);
        
        if(ds==null)
        	return false;

        if (ds.getDataName().equals("ExtendedData"))
        {
            OZ.throwError(1003, "ExtendedData dataset is not support. : " + dataname);
        }

        if (((SortableDataSet)ds).getParent() != null || ((SortableDataSet)ds).getPendingRefresh())
        {
        	OZ.throwError(1003, "master-detail dataset is not support. : " + dataname);
        }

        boolean rc = false;

        try
        {
        	server.markPendingLayout();
        	// The row at param2 goes through moveTo, and any non-zero result counts as success.
        	rc = ds.moveTo(false, param2) != 0;
        }
        catch (MissingDataException missingdataexception)
        {
        	OZ.throwError(1003, "DeleteDataSetRow: " + missingdataexception.GetErrorMessageSuper());
        }
        catch (BarcodeException renderingexception)
        {
        	OZ.throwError(1003, "DeleteDataSetRow: " + renderingexception.GetErrorMessageSuper());
        }
        catch (Throwable ucex)
        {
        	OZ.throwError(1003, "DeleteDataSetRow: " + ucex.getMessage());
        }

        return rc;			
	}
    
    public boolean jsFunction_UpdateDataSetValue(String param1, int param2, String param3, Object param4)
	{
        ShapeDocument server = ((ShapeDocument)m_pComp);
        if (server == null) return false;

        String dataname = OZ.requireText(param1);
        // A null column name becomes "", and its field index is looked up three times from that
        // text.
        if (param3 == null) param3 = "";

        server.checkEventAllowed(33156232);
        if (!Environment.s_beForm)
            return false;
        
        RecordSource ds = getDataSetForCUD(dataname);
        
        if(ds==null)
        	return false;

        if (ds.getDataName().equals("ExtendedData"))
        {
            OZ.throwError(1003, "ExtendedData dataset is not support. : " + dataname);
        }

        if (((SortableDataSet)ds).getParent() != null || ((SortableDataSet)ds).getPendingRefresh())
        {
        	OZ.throwError(1003, "master-detail dataset is not support. : " + dataname);
        }

        try
        {
        	// The field type chooses both the CellValue to create and how MakeValue converts
        	// param4. An unsupported type returns false before markPendingLayout, so nothing is
        	// flagged. A binary field accepts any param4 but stores an empty value.
        	CellValue obj = ValueBuffers.createByType(1, ds.getFieldType(ds.getFieldIndex(param3)));
            if (!MakeValue(null, obj, param4, ds.getFieldType(ds.getFieldIndex(param3))))
                return false;
        	server.markPendingLayout();
            return ds.readInto(false, param2, ds.getFieldIndex(param3), obj);
        }
        catch (MissingDataException missingdataexception)
        {
        	OZ.throwError(1003, "UpdateDataSetValue: " + missingdataexception.GetErrorMessageSuper());
        }
        catch (BarcodeException renderingexception)
        {
        	OZ.throwError(1003, "UpdateDataSetValue: " + renderingexception.GetErrorMessageSuper());
        }
        catch (Throwable ucex)
        {
        	OZ.throwError(1003, "UpdateDataSetValue: " + ucex.getMessage());
        }

  
        return false;			
	}
    
    public boolean jsFunction_UpdateDataSetValueByIndex(String param1, int param2, int param3, Object param4)
	{
        ShapeDocument server = ((ShapeDocument)m_pComp);
        if (server == null) return false;

        String dataname = OZ.requireText(param1);

        server.checkEventAllowed(33156232);
        if (!Environment.s_beForm)
            return false;
        
        RecordSource ds = getDataSetForCUD(dataname);
        
        if(ds==null)
        	return false;

        if (ds.getDataName().equals("ExtendedData"))
        {
            OZ.throwError(1003, "ExtendedData dataset is not support. : " + dataname);
        }

        if (((SortableDataSet)ds).getParent() != null || ((SortableDataSet)ds).getPendingRefresh())
        {
        	OZ.throwError(1003, "master-detail dataset is not support. : " + dataname);
        }

        try
        {
        	// The same flow as UpdateDataSetValue, except that param3 is already the column index
        	// and is used as is, with no name lookup.
        	CellValue obj=ValueBuffers.createByType(1, ds.getFieldType(param3));
            if (!MakeValue(null, obj, param4, ds.getFieldType(param3)))
                return false;
        	server.markPendingLayout();
        	return ds.readInto(false, param2, param3, obj);
        }
        catch (MissingDataException missingdataexception)
        {
        	OZ.throwError(1003, "UpdateDataSetValueByIndex: " + missingdataexception.GetErrorMessageSuper());
        }
        catch (BarcodeException renderingexception)
        {
        	OZ.throwError(1003, "UpdateDataSetValueByIndex: " + renderingexception.GetErrorMessageSuper());
        }
        catch (Throwable ucex)
        {
        	OZ.throwError(1003, "UpdateDataSetValueByIndex: " + ucex.getMessage());
        }

		
		return false;			
	}

    public boolean jsFunction_RecoverDataSet(String param1)
	{
        ShapeDocument server = ((ShapeDocument)m_pComp);
        if (server == null) return false;

        String dataname = OZ.requireText(param1);

        server.checkEventAllowed(33156232);
        if (!Environment.s_beForm)
            return false;
        
        RecordSource ds = getDataSetForCUD(dataname);
        
        if(ds==null)
        	return false;

        if (ds.getDataName().equals("ExtendedData"))
        {
            OZ.throwError(1003, "ExtendedData dataset is not support. : " + dataname);
        }

        if (((SortableDataSet)ds).getParent() != null || ((SortableDataSet)ds).getPendingRefresh())
        {
        	OZ.throwError(1003, "master-detail dataset is not support. : " + dataname);
        }

        try
        {
        	server.markPendingLayout();
            // The result is the source's isAtEnd() value, read after layout has been flagged.
            return ds.isAtEnd();
            
        }
        catch (MissingDataException missingdataexception)
        {
        	OZ.throwError(1003, "RecoverDataSet: " + missingdataexception.GetErrorMessageSuper());
        }
        catch (BarcodeException renderingexception)
        {
        	OZ.throwError(1003, "RecoverDataSet: " + renderingexception.GetErrorMessageSuper());
        }
        catch (Throwable ucex)
        {
        	OZ.throwError(1003, "RecoverDataSet: " + ucex.getMessage());
        }
		
		return false;			
	}
    
    /**
     * Writes obj into value according to a java.sql.Types code and returns whether the code is
     * supported. A null obj gives an empty value and true for every type. BINARY, VARBINARY,
     * LONGVARBINARY and BLOB are accepted but stored empty. NUMERIC and DECIMAL are kept as
     * strings. An unknown code returns false after setEmpty(false) has already run. param0 is
     * passed to each OZ conversion.
     */
    public static boolean MakeValue(Object param0, DataItem value, Object obj, int type) 
    {
        if (obj == null) {
            value.setEmpty(true);
            return true;
        }

        value.setEmpty(false);
        switch (type) {
        case Types.BIT:
        	value.setBoolean(OZ.optBoolean(param0, obj, false));
            return true;

        case Types.TINYINT:
        // TINYINT shares the SMALLINT setter; BIGINT uses setLong.
        case Types.SMALLINT:
        	value.setSmallInt(OZ.optInt(param0, obj, 0));
            return true;

        case Types.BIGINT:
        	value.setLong(OZ.optLong(param0, obj, 0L));
            return true;

        case Types.LONGVARBINARY:
        case Types.VARBINARY:
        case Types.BINARY:
        case Types.BLOB:
        	value.setEmpty(true);
        	return true;

        case Types.LONGVARCHAR:
        case Types.CHAR:
        case Types.NUMERIC:
        case Types.DECIMAL:
        case Types.VARCHAR:
        case Types.CLOB:
        	value.setString(OZ.optString(param0, obj, ""));
            return true;

        case Types.INTEGER:
        	value.setInt(OZ.toInt(param0, obj, 0));
            return true;

        // FLOAT is stored as a double, the same as DOUBLE, while REAL goes to setFloat.
        case Types.FLOAT:
        case Types.DOUBLE:
        	value.setDouble(OZ.optDouble(param0, obj, 0.0));
            return true;

        case Types.REAL:
        	value.setFloat(OZ.optFloat(param0, obj, 0.0F));
        	return true;

        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
        	{
	        	DateValue dt = null;
	            // Date, time and timestamp text is parsed by ValueFormatter in the client time
	            // zone and stored as the long from getTime(); when parseDate returns null, obj is
	            // handed to OZ.optLong and that long is stored instead.
	            dt=ValueFormatter.parseDate(OZ.optString(param0, obj, ""), ClientUtil.getTimeZone(), false);
	            if (dt != null) {
	            	value.setLong(dt.getTime());
	            }
	            else {
	            	value.setLong(OZ.optLong(param0, obj, 0L));
	            }
	            return true;
        	}

        default:
        	return false;
        }
    }
    
    public double jsFunction_GetInputNumberValue(String param1)
	{
        ShapeDocument server=((ShapeDocument)m_pComp);
        // A null document gives Double.NaN, not 0, so callers see no valid number.
        if (server == null) return Double.NaN;

        server.checkEventAllowed(100270048);

        String id =OZ.requireText(param1);
        double value=server.getNumber(id);
        return value;
	}
    
    public String jsFunction_GetInputValue(String param1)
	{
    	ShapeDocument server=((ShapeDocument)m_pComp);
        if (server == null) return "";

        // The mask 234487776 is the same one GetInputComponents uses; the value is the document's
        // text for that input id.
        server.checkEventAllowed(234487776);

            String id =OZ.requireText(param1);
            String value=server.getText(id);
            return value;
	}
    
    public boolean jsFunction_SetInputValue(String param1, String data, Object param3, Object param4)
	{
        ShapeDocument server=((ShapeDocument)m_pComp);
        if (server == null) return false;

            server.checkEventAllowed(234460320);

            String name = OZ.requireText(param1);
            String name2=OZ.requireText(data);

            MutableBoolean changed=new MutableBoolean(false);
            boolean format = OZ.optBoolean(null, param3, false);
            // Java evaluates arguments from left to right, so changed.value is read only after
            // toIntValueWithFlag has run with the changed holder; reading it into a local before
            // that call would always pass false.
            return server.setNodeValue(name, name2, server.toIntValueWithFlag(param4, changed), format, changed.value);
	}

    public void jsFunction_SetInputEnable(String param1, boolean param2)
	{
        ShapeDocument server=((ShapeDocument)m_pComp);
        if (server == null) return;

        // The single-input enable setters use checkEventDenied(768), while the all-inputs versions
        // call checkEventAllowed(100242592).
        server.checkEventDenied(768);

        String name=OZ.requireText(param1);
        server.setSelection(name,param2);
	}

    public void jsFunction_SetAllInputEnable(boolean param1)
	{
        ShapeDocument server=((ShapeDocument)m_pComp);
        if (server == null) return;

        server.checkEventAllowed(100242592);

        server.applyVisibility(param1);
	}
    
    public void jsFunction_SetInputRequired(String param1, boolean param2)
	{
        ShapeDocument server=((ShapeDocument)m_pComp);
        if (server == null) return;
        
        // Unlike the other required-flag setters, this one makes no event check before setting the
        // named flag.
        server.setNamedFlag(OZ.requireText(param1), param2);
	}

    public void jsFunction_SetAllInputRequired(boolean param1)
	{
        ShapeDocument server=((ShapeDocument)m_pComp);
        if (server == null) return;
        
        server.checkEventAllowed(100242592);

        server.setAllFlags(param1);
	}
    
    public void jsFunction_SetInputEnableByParticipant(String param1, String param2, boolean param3)
	{
        ShapeDocument server=((ShapeDocument)m_pComp);
        if (server == null) return;

        server.checkEventDenied(768);

        String name=OZ.requireText(param1);
        String group=OZ.requireText(param2);
        int index = 0;
       
        // A non-empty group is turned into an index with indexOfName, and an index of 0 from that
        // lookup ends the call with no change; index 0 therefore reaches setNamedMaskFlag only
        // when the group name is empty.
        if (!OZ.isNullOrEmptyText(group))
        {
        	index = server.indexOfName(group);
            if (index == 0)
                return;
        }

        server.setNamedMaskFlag(name, index, param3);
	}
    
    public void jsFunction_SetAllInputEnableByParticipant(String param1, boolean param2)
	{
        ShapeDocument server=((ShapeDocument)m_pComp);
        if (server == null) return;

        server.checkEventAllowed(100242592);

        String group=OZ.requireText(param1);
        int index = 0;
       
        if (!OZ.isNullOrEmptyText(group))
        {
        	index = server.indexOfName(group);
            if (index == 0)
                return;
        }

        server.setMaskFlagAll(index, param2);			
	}

    public void jsFunction_SetInputMultiscreenEnableType(String param1, String param2)
	{
        ShapeDocument r=((ShapeDocument)m_pComp);
        if (r == null) return;

        r.checkEventDenied(768);

        String name=OZ.requireText(param1);
        String type=OZ.requireText(param2);
        // Type names, matched through OZ.compareIgnoreCase, become bits: MainScreenOnly 0x100,
        // SubScreenOnly 0x200, Always 0xf00 (which holds both of those bits), None 0x1000. An
        // unknown name leaves 0, which is still passed to setNamedBit.
        int flag = 0;

        if (OZ.compareIgnoreCase(type, "MainScreenOnly") == 0)
        {
            flag |= 0x100;
        }
        else if (OZ.compareIgnoreCase(type, "SubScreenOnly") == 0)
        {
            flag |= 0x200;
        }
        else if (OZ.compareIgnoreCase(type, "Always") == 0)
        {
            flag |= 0xf00;
        }
        else if (OZ.compareIgnoreCase(type, "None") == 0)
        {
            flag |= 0x1000;
        }

        r.setNamedBit(name, flag);
	}
    
    public void jsFunction_SetAllInputMultiscreenEnableType(String param1)
	{
        ShapeDocument r=((ShapeDocument)m_pComp);
        if (r == null) return;

        r.checkEventAllowed(100242592);

        String type=OZ.requireText(param1);
        // Same mapping from names to bits as the single-input version, applied to every input
        // through setBitAll; an unrecognized name still sends 0.
        int flag = 0;

        if (OZ.compareIgnoreCase(type, "MainScreenOnly") == 0)
        {
            flag |= 0x100;
        }
        else if (OZ.compareIgnoreCase(type, "SubScreenOnly") == 0)
        {
            flag |= 0x200;
        }
        else if (OZ.compareIgnoreCase(type, "Always") == 0)
        {
            flag |= 0xf00;
        }
        else if (OZ.compareIgnoreCase(type, "None") == 0)
        {
            flag |= 0x1000;
        }

        r.setBitAll(flag);				
	}
    
    public void jsFunction_SetInputRequiredByParticipant(String param1, String param2, boolean param3)
	{
        ShapeDocument server=((ShapeDocument)m_pComp);
        if (server == null) return;

        String name=OZ.requireText(param1);
        String group=OZ.requireText(param2);
        int index=0;
        
        // Group handling matches the enable-by-participant functions: an unknown non-empty group
        // returns without change. This single-input form has no event check, while the all-inputs
        // form below checks mask 100242592.
        if (!OZ.isNullOrEmptyText(group))
        {
        	index = server.indexOfName(group);
            if (index == 0)
                return;
        }

        server.setNamedMaskFlagAlt(name, index, param3);
	}

    public void jsFunction_SetAllInputRequiredByParticipant(String param1, boolean param2)
	{
        ShapeDocument server=((ShapeDocument)m_pComp);
        if (server == null) return;

        server.checkEventAllowed(100242592);
        
        String group=OZ.requireText(param1);
        int index=0;
        
        if (!OZ.isNullOrEmptyText(group))
        {
        	index = server.indexOfName(group);
            if (index == 0)
                return;
        }

        server.setMaskFlagAllAlt(index, param2);			
	}
    
    public Scriptable jsFunction_GetInputComponent(String param1)
	{
        ShapeDocument server=((ShapeDocument)m_pComp);
        if (server == null) return null;
        
	    int flag = server.checkEventAllowed(234487800);
	
	    String name2 =OZ.requireText(param1);
        
	    CellShape cont;
        // The flags returned by the event check pick the lookup: when they are non-zero and share
        // no bit with 0xdf9ffe0, findElement(name) is used, otherwise findElement(name, true). For
        // example, flags 0x10 share no bit and take the one-argument form, while 0x20 or 0 take
        // the two-argument form.
        if (flag != 0 && (flag & 0xdf9ffe0) == 0)
            cont=server.findElement(name2);
        else
            cont=server.findElement(name2,true);


	    if (cont != null) {
	    	// A found element's page is refreshed if needed before its script object is handed
	    	// out, so the script sees the page's current state.
	    	if(cont.page != null)
	    		cont.page.refreshIfNeeded();
	        return cont.getScriptObject(true);
	    }


	    // When no element matches, ChoiceField containers are searched, then SignPadShape links,
	    // and the first match is returned.
	    ChoiceField gcont= server.findContainer(name2);
	    if (gcont != null)
	    	return gcont.getScriptObject(true);
	    
	    SignPadShape spcont = server.findLink(name2);
	    if (spcont != null) return spcont.getScriptObject(true);
	
	    return null;
	}

    
    public String jsFunction_GetInputComponents(Object param1, Object param2, Object param3, Object param4)
	{
        ShapeDocument server=((ShapeDocument)m_pComp);
        // A null document gives "[]" rather than "", so the result is always a list-shaped string
        // even when there is nothing to search.
        if (server == null) return "[]";

        server.checkEventAllowed(234487776);

        String name=OZ.optString(null, param1, "");
        String group=OZ.optString(null, param2, "");
        String type=OZ.optString(null, param3, "");
        int flag=server.toIntValue(param4);
        
        return ShapeDocument.buildSelector(server,null, name, group, type, flag);			
	}

    public String jsFunction_GetInputXML(boolean structure, Object param2)
	{
        ShapeDocument r=((ShapeDocument)m_pComp);
        if (r == null) return "";

        r.checkEventAllowed(33156224);
        
        boolean typecheck = OZ.optBoolean(null, param2, false);

        String value=null;
        DocumentView docv=r.getViewer();
        ReportController viewer=docv.viewer;

        // Only when both structure and typecheck are false is this document's attribute list
        // collected and serialized by toXml; either flag being true switches to buildFormXml,
        // which gets the flags but not this document.
        if(structure==false && typecheck==false)
        {
            CJOZAttributeList lst = new CJOZAttributeList();
            r.collectAttributes(lst, null);
            value=viewer.toXml(lst);
        }
        else
        {
            value=viewer.buildFormXml(structure, typecheck);
        }

        return value;			
	}
    
    public String jsFunction_GetInputJSON(boolean structure, Object param2)
	{
        ShapeDocument r=((ShapeDocument)m_pComp);
        if (r == null) return "";

        r.checkEventAllowed(33156224);
        boolean typecheck = OZ.optBoolean(null, param2, false);

        String value=null;
        DocumentView docv=r.getViewer();
        ReportController viewer=docv.viewer;

        // Follows the XML variant: both flags false gives the document's own attributes through
        // toJsonNoName, and otherwise buildFormDataFor builds the data from the view.
        if(structure==false && typecheck==false)
        {
            CJOZAttributeList lst = new CJOZAttributeList();
            r.collectAttributes(lst, null);
            value=viewer.toJsonNoName(docv, lst);
        }
        else
        {
            value=viewer.buildFormDataFor(structure, typecheck, docv);
        }

        return value;			
	}
    
    public String jsFunction_GetInvalidInfoJSON(Object param1)
	{
        ShapeDocument server=((ShapeDocument)m_pComp);
        if (server == null) return "";

        server.checkEventAllowed(33131648);

        String type = OZ.optString(null, param1, "");
        
        // The type text is turned into a bit set by ValidationFlags.parseValidationFlags, which
        // describePage then uses for this report's view.
        int val=ValidationFlags.parseValidationFlags(type);
        
        return server.getViewer().viewer.describePage(server.getViewer(), val, null);
	}
    
    public Scriptable jsFunction_GetPageByIndexInReportTemplate(int param1)
	{
        ShapeDocument server = ((ShapeDocument)m_pComp);
        if (server == null) return null;

        server.checkEventAllowed(33156256);
        ReportPage pg;
        // The index is relative to this template through getPageInTemplate, unlike the
        // navigator-wide index used by GetPageByIndex.
        pg = server.viewer.getNavigator().getPageInTemplate(param1, false);
        if (pg != null)
        	return pg.getScriptObject(true);
        else
            return null;
	}

    public int jsFunction_GetPageCountInReportTemplate()
	{
        ShapeDocument r=((ShapeDocument)m_pComp);
        if (r == null) return 0;

        DocumentView docv = r.getViewer();
        if (docv == null) return 0;

        PageModel model = docv.getPageModel(false);
        // In a composite page model the count comes from the sub-model at this report's index,
        // otherwise from the whole model; no event check is made here.
        if (model.isComposite())
            model = model.getSubModel(docv.getReportIndex());

        return model.getPageCount();
	}
    
    public int jsFunction_GetIndex()
	{
        ShapeDocument r=((ShapeDocument)m_pComp);
        if (r == null) return 0;

        DocumentView docv = r.getViewer();
        // A null document or view gives 0, the same value that a report at index 0 returns.
        if (docv == null) return 0;

        return docv.getReportIndex();
	}
    
    
    public boolean jsFunction_IsHidden()
	{
        ShapeDocument r=((ShapeDocument)m_pComp);
        if (r == null) return true;

        DocumentView docv = r.getViewer();
        if (docv == null) return true;

        // Hidden when either the view or the document reports hidden; a missing document or view
        // also counts as hidden.
        return docv.isHidden() || r.isHidden();
	}

    public void jsFunction_SetHidden(boolean param1)
	{
        ShapeDocument server = ((ShapeDocument)m_pComp);
        if (server == null) 
        	return;
        // The layout is marked dirty before the hidden flag changes, and no event check is made.
        server.layout.markDirty(8);
        server.setHidden(param1);			
	}
    
    public Scriptable jsFunction_AddNewInputFilter(String param1, String param2)
	{
        FormatShape cont = null;
        ShapeDocument server = ((ShapeDocument)m_pComp);
        if (server == null) return null;

        server.checkEventAllowed(133797050);

        String type0 = OZ.requireText(param1);
        String name= OZ.requireText(param2);

        String type = type0;

        // Seven type names, matched through OZ.compareIgnoreCase, each create a different
        // FormatShape subclass; an unknown type leaves cont null, so nothing is added and null is
        // returned.
        if (OZ.compareIgnoreCase(type, "BarcodeScanFilter") == 0)
            {
           cont = new IntegerShape(server);
        }
        else if (OZ.compareIgnoreCase(type, "IDScanFilter") == 0)
           {
           cont = new TextFormatShape(server);
        } else if (OZ.compareIgnoreCase(type, "ImageFilter") == 0)
            {
           cont = new RangeShape(server);
        } else if (OZ.compareIgnoreCase(type, "NumberTextFilter") == 0)
            {
           cont = new NumberShape(server);
        } else if (OZ.compareIgnoreCase(type, "SealScanFilter") == 0)
           {
        	cont = new LabelShape(server);
        } else if (OZ.compareIgnoreCase(type, "StringTextFilter") == 0)
           {
        	cont = new PatternShape(server);
          }else if (OZ.compareIgnoreCase(type, "NFCScanFilter") == 0)
           {
        	cont = new BooleanShape(server);
          }

        if (cont != null)
        {
            // The new filter is named before addItem registers it with the document, and its
            // script object is returned to the caller.
            cont.setName(name);
            server.addItem(cont);
            return cont.getScriptObject(true);
        }
        return null;			
	}

    public Scriptable jsFunction_AddNewInputGroup(String param1, String param2, String param3)
	{
        ShapeDocument server=((ShapeDocument)m_pComp);
        if (server == null) return null;

        server.checkEventAllowed(133797050);

        String type0 = OZ.requireText(param1);
        String name = OZ.requireText(param2);
        String name2= OZ.requireText(param3);
        String type = type0;

        // For a radio group the name is param3 when that text is not empty, else param2, and the
        // value is always param2; ("RadioButtonGroup", "g1", "") gives name g1 and value g1, while
        // "Sel" as param3 gives name Sel and value g1.
        if (OZ.compareIgnoreCase(type, "RadioButtonGroup") == 0) {
            ChoiceField cont0=new ChoiceField(server);
            String name0 = OZ.optString((Object)null, (Object)name2, "");
            if (OZ.isNullOrEmptyText(name0))
            {
            	cont0.setName(name);
            }
            else
            {
            	cont0.setName(name0);
            }
            cont0.setValue(name);  
            // The new group joins getGroups and turns on autoRefresh, autoLoad and a pending
            // refresh, so the document picks it up later.
            server.getGroups().add(cont0);
            server.autoRefresh = true;
            server.autoLoad = true;
            server.markPendingRefresh();
            return cont0.getScriptObject(true);
        }
        else if (OZ.compareIgnoreCase(type, "SignPadGroup") == 0) {
    		// A sign pad group is always named from param3 and added to getLinkNodes. It turns on
    		// autoRefresh and autoLoad, but unlike the radio group it marks no pending refresh.
    		SignPadShape cont0 = new SignPadShape(server);
    	    cont0.setName(name2);
            server.getLinkNodes().add(cont0);
            server.autoRefresh = true;
            server.autoLoad = true;
            return cont0.getScriptObject(true);
        }
        return null;			
	}

    
    public boolean jsFunction_IsMainScreen()
	{
        ShapeDocument server=((ShapeDocument)m_pComp);
        if (server == null) return false;

        // The answer is isSet applied to the raw page count value.
        return server.isSet(server.getPageCountRaw());			
	}
    
    public String jsFunction_TriggerExternalEvent(Object param1, Object param2, Object param3, Object param4)
	{
        ShapeDocument server=((ShapeDocument)m_pComp);
        if (server == null) return "";

        server.checkEventAllowed(33156256);

        // All four arguments are turned into text before invokeScriptShim runs, and its string
        // result goes straight back to the script.
        String eventname = OZ.optString(null, param1, "");
        String param1Conv = OZ.optString(null, param2, "");
        String param2Conv = OZ.optString(null, param3, "");
        String param3Conv = OZ.optString(null, param4, "");

        return server.invokeScriptShim(eventname,param1Conv,param2Conv,param3Conv);
	}
	
    public Scriptable jsFunction_GetCurrentRevision()
	{
        ShapeDocument server=((ShapeDocument)m_pComp);
        if (server == null) 
        	return null;

        server.checkEventDenied(33554458);
        UserProfile pager=server.getPager();

        ScriptContext v=server.getActiveScripts();
	    // A new OZCOZDRevisionCmd is created through the active script context and scope with no
	    // constructor arguments, then bound with Setting to this document and the current pager
	    // profile; each call creates a new object.
	    OZCOZDRevisionCmd ret= (OZCOZDRevisionCmd)v.context.newObject(v.scope, "OZCOZDRevisionCmd", new Object[0]);
	    ret.Setting(server, pager);	        	    
	    
	    return ret;
	}
    
    public int jsFunction_GetRevisionCount()
	{
        ShapeDocument server=((ShapeDocument)m_pComp);
        if (server == null) 
        	return 0;

        server.checkEventDenied(33554458);
        if (server.getViewer() == null)
        	return 0;
        ObjectList list = server.getViewer().getTypeFactory(server.docKey);
        // The count is the stored revisions for docKey plus one for the current revision, so 2
        // stored entries give 3, and GetRevision then accepts positions 0 to 2.
        return list.size() + 1;
	}

    public Scriptable jsFunction_GetRevision(int pos)
        {
        ShapeDocument server=((ShapeDocument)m_pComp);
        if (server == null) 
        	return null;

        server.checkEventDenied(33554458);
        if (server.getViewer() == null)
        	return null;
        
        ObjectList list = server.getViewer().getTypeFactory(server.docKey);
        int count = list.size();
        // Positions 0 to count-1 wrap stored profiles from getTypeFactory; negative positions and
        // any position above count give null.
        if (pos >= 0 && pos < count) {
	        	UserProfile profile=(UserProfile)list.get(pos);
	        	
	    		ScriptContext v=server.getActiveScripts();
	    	    OZCOZDRevisionCmd ret= (OZCOZDRevisionCmd)v.context.newObject(v.scope, "OZCOZDRevisionCmd", new Object[0]);
	    	    ret.Setting(server, profile);
	    	    
	    	    return ret;
        	}
        else if (pos==count) {
        	// one past the stored revisions is the current revision
        	UserProfile profile=server.getPager();
	    		ScriptContext v=server.getActiveScripts();
	    	    OZCOZDRevisionCmd ret= (OZCOZDRevisionCmd)v.context.newObject(v.scope, "OZCOZDRevisionCmd", new Object[0]);
	    	    ret.Setting(server, profile);
	    	    
	    	    return ret;
		}
        else {
	        	return null;
	        }
	}

    public void jsFunction_AddRevision(Object param1, Object param2, Object param3)
    {
        ShapeDocument server=((ShapeDocument)m_pComp);
        if (server == null) 
        	return;

        server.checkEventAllowed(33156224);

        if (!Environment.s_beForm)
            return;

        String title =OZ.optString(null, param1, "");
        String author=OZ.optString(null, param2, "");
        String comment=OZ.optString(null, param3, "\n");			
    	
        try {
        	// The three converted texts are handed to the view's addRevision, and only after the
        	// event check and the s_beForm gate have passed.
        	server.getViewer().addRevision(title, author, comment);
        } catch (IOException e) {			
        }
	}
    
    
    public Scriptable jsFunction_GetComponentByName(String param1)
	{
        ShapeDocument r=((ShapeDocument)m_pComp);
        if (r == null) 
        	return null;

        r.checkEventAllowed(33554458);

        // The search uses findElement with false as its second argument, unlike GetInputComponent,
        // which can choose the true form depending on the event flags.
        ShapeComponent cont0 = r.findElement(OZ.requireText(param1), false);
        if (cont0 != null) return cont0.getScriptObject(true);

        return null;			
	}
	
    public void jsFunction_SetDialogueFlowData(String param1)
	{
        ShapeDocument server=((ShapeDocument)m_pComp);
        if (server == null) 
        	return;

        String file=OZ.requireText(param1);
        
        // The path text is stored with setFilePath without any event check, and
        // GetDialogueFlowData reads it back through getFilePath.
        server.setFilePath(file);
        
        return;			
	}

    public String jsFunction_GetDialogueFlowData()
	{
        ShapeDocument server=((ShapeDocument)m_pComp);
        if (server == null) 
        	return "";
        
        return server.getFilePath();
	}
    
    public Scriptable jsFunction_AddNewDialogueFlowComponent(String param1, String param2)
	{
        LabelBase cont = null;
        ShapeDocument server = ((ShapeDocument)m_pComp);
        if (server == null) 
        	return null;

        server.checkEventAllowed(133797050);

        String type0 = OZ.requireText(param1);
        String name =  OZ.requireText(param2);

        String type = type0;

        // Only "DFStatement", matched through OZ.compareIgnoreCase, is recognized; it creates an
        // AxisLabel appended to getExtraNodes, the list that the other dialogue-flow getters read.
        if (OZ.compareIgnoreCase(type, "DFStatement") == 0) {
           cont = new AxisLabel(server);
        }				

        if (cont != null)
        {
            cont.setName(name);
            server.getExtraNodes().addElement(cont);
            return cont.getScriptObject(true);
        }
        return null;			
	}

    public Scriptable jsFunction_GetDialogueFlowComponent(String param1)
	{
        ShapeDocument r=((ShapeDocument)m_pComp);
        if (r == null) 
        	return null;

        String name =OZ.requireText(param1);

        ObjectList sw=r.getExtraNodes();
        // Linear search with an exact, case-sensitive name match; when names repeat, the first one
        // in the list wins.
        for (int i=0;i<sw.count();i++) {
        		ShapeComponent cont=(ShapeComponent)sw.get(i);
        		if (cont.getName().equals(name))
	                return cont.getScriptObject(true);
        	}
        return null;			
	}

    public Scriptable jsFunction_GetDialogueFlowComponentByIndex(int param1)
	{
        ShapeDocument r=((ShapeDocument)m_pComp);
        if (r == null) 
        	return null;

	    ObjectList sw=r.getExtraNodes();
	    // Indexes outside 0 to count-1 give null before the loop, so the loop only has to find the
	    // element at position param1.
	    if (param1 < 0)
	        return null;

	    if (param1>= sw.count())
	        return null;

    	for (int i=0;i<sw.count();i++)
    	{
    		ShapeComponent cont=(ShapeComponent)sw.get(i);
 
    		if (param1 == i)
        	{
	                return cont.getScriptObject(true);
        	}
        }
        return null;			
	}

    public int jsFunction_GetDialogueFlowComponentCount()
	{
        ShapeDocument r=((ShapeDocument)m_pComp);
        if (r == null) 
        	return 0;

        ObjectList sw=r.getExtraNodes();

	    return sw.count();			
	}
	
    public String jsFunction_GetParticipantsJSON()
	{
        ShapeDocument server=((ShapeDocument)m_pComp);
        if (server == null) 
        	return "";

        // Participants are read and written as one text value through getXml and setXml, with no
        // conversion here.
        String str=server.getXml();
        return str;
	}
    
    public void jsFunction_SetParticipantsJSON(String param1)
	{
        ShapeDocument server=((ShapeDocument)m_pComp);
        if (server == null) 
        	return;
        String str=OZ.requireText(param1);

        server.checkEventAllowed(1);
        server.setXml(str);
        // After the text is replaced, selectByName is called with the participant named in the
        // repository options.
        server.selectByName(server.viewer.getRepository().getOptions().getParticipant());	
	}
	
    public String jsFunction_GetParticipant()
	{
	      ShapeDocument r=((ShapeDocument)m_pComp);
	        if (r == null) 
	        	return "";

	        return r.viewer.getRepository().getOptions().getParticipant();
	}
    public Scriptable jsFunction_GetMainReportTemplate()
	{
        ShapeDocument r=((ShapeDocument)m_pComp);
        if (r == null) 
        	return null;

        // Child 0 of settings.children is returned as the main template, whichever template this
        // command wraps.
        ShapeDocument server = (ShapeDocument)r.settings.children.get(0);
        return server.getTemplateObject(true);
	}

    public Scriptable jsFunction_GetSubReportTemplateByIndex(int param1)
	{
        ShapeDocument server=((ShapeDocument)m_pComp);
        if (server == null) 
        	return null;

        // Sub-report indexes are offset by one because index 0 of the template list is the main
        // template. With three templates, valid param1 values are 0 and 1, and other values give
        // null.
        server.checkEventAllowed(100269216);
        // Sub-report indexes are offset by one because index 0 of the template list is the main
        // template. With three templates, valid param1 values are 0 and 1; other values give
        // null.
        if (param1 < 0 || param1 + 1 >= server.settings.children.size())
            return null;
        ShapeDocument doc = (ShapeDocument)server.settings.children.get(param1 + 1);
        return doc.getTemplateObject(true);
	}

    public int jsFunction_GetSubReportTemplateCount()
        {
        ShapeDocument server=((ShapeDocument)m_pComp);
        if (server == null) 
        	return 0;

        	server.checkEventAllowed(100269216);
        // The count leaves out the main template at child 0, so three children give 2.
        return server.settings.children.size() - 1;
    }
    
    /**
     * True if this report is a sub-report template.
     */
    public boolean jsFunction_IsSubReportTemplate()
        {
        ShapeDocument server=((ShapeDocument)m_pComp);
        if (server == null) 
        	return false;

        // The answer depends only on docId being non-zero; a null document gives false.
        return server.docId != 0;
    }
    
    public int jsFunction_GetSubReportTemplateIndex()
	{
        ShapeDocument server=((ShapeDocument)m_pComp);
        if (server == null) 
        	return -1;
    	// This document is located among settings.children by identity, and its position minus one
    	// is returned, so the first sub-report gives 0. If it is not found, the result is the
    	// child count minus one.
    	for(int i=0;i<server.settings.children.size();i++)
    	{
    		if((ShapeDocument)server.settings.children.elementAt(i)== server)
    		{
    			if(i==0) 
    				return i-1; // main template gives -1
    			else
    				return i-1;
    		}
    			
    	}
    	return server.settings.children.size()-1;			
	}
    
    public String jsFunction_GetAppendSubReportTemplateKey()
	{
        if (m_pComp == null) 
        	return "";
        // Returns the document's sessionKey, with only the null check on m_pComp before it.
        return ((ShapeDocument)m_pComp).sessionKey;
	}

    public void jsFunction_SetGuideFocus(String param1, boolean param2)
	{
        ShapeDocument server=((ShapeDocument)m_pComp);
        if (server == null) 
        	return;
        server.checkEventAllowed(33148032);
        		
	}
    
    public void jsFunction_KillGuideFocus(String param1, boolean param2)
	{
        ShapeDocument server=((ShapeDocument)m_pComp);
        if (server == null) 
        	return;
        server.checkEventAllowed(33148032);
        		
	}
    
    public void jsFunction_SetOtherScreenInfoJSON(String param1)
	{
        ShapeDocument server=((ShapeDocument)m_pComp);
        if (server == null) 
        	return;

        String js=OZ.requireText(param1);
        
        // The JSON text is handed to the document's settings object through setOtherScreenInfo
        // without any event check.
        server.settings.setOtherScreenInfo(js);
        return;		
	}

    public String jsFunction_GetCurrentDialogueFlowInputComponents()
	{
    	String ret ="";
        ShapeDocument server=((ShapeDocument)m_pComp);
        if (server == null)
        	return ret;

        server.checkEventAllowed(134217728);

        return ret;
	}
}
