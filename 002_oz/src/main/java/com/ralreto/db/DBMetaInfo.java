package com.ralreto.db;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What a vendor handler read of a database: its tables by schema, the current schema, whether it
 * gives cross references, its function lists, or its stored procedures.
 */
public class DBMetaInfo {

	/** schema name to a Vector of {@link OZTableInfo} */
	private HashMap schemas = new HashMap();
	private String currentSchema = null;
	private boolean crossReference = false;
	private String numericFunctions = "";
	private String stringFunctions = "";
	private String systemFunctions = "";
	private String timeDateFunctions = "";
	private ArrayList<OZProcedureInfo> procedureInfos = new ArrayList<OZProcedureInfo>();

	public HashMap getSchemas() {
		return schemas;
	}

	public void setSchemas(HashMap schemas) {
		this.schemas = schemas;
	}

	public String getCurrentSchema() {
		return currentSchema;
	}

	public void setCurrentSchema(String currentSchema) {
		this.currentSchema = currentSchema;
	}

	public boolean isCrossReference() {
		return crossReference;
	}

	public void setCrossReference(boolean crossReference) {
		this.crossReference = crossReference;
	}

	public String getNumericFunctions() {
		return numericFunctions;
	}

	public void setNumericFunctions(String numericFunctions) {
		this.numericFunctions = numericFunctions;
	}

	public String getStringFunctions() {
		return stringFunctions;
	}

	public void setStringFunctions(String stringFunctions) {
		this.stringFunctions = stringFunctions;
	}

	public String getSystemFunctions() {
		return systemFunctions;
	}

	public void setSystemFunctions(String systemFunctions) {
		this.systemFunctions = systemFunctions;
	}

	public String getTimeDateFunctions() {
		return timeDateFunctions;
	}

	public void setTimeDateFunctions(String timeDateFunctions) {
		this.timeDateFunctions = timeDateFunctions;
	}

	public ArrayList<OZProcedureInfo> getProcedureInfos() {
		return procedureInfos;
	}

	public void setProcedureInfos(ArrayList<OZProcedureInfo> procedureInfos) {
		this.procedureInfos = procedureInfos;
	}
}
