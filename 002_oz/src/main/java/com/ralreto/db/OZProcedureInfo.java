package com.ralreto.db;

import java.util.ArrayList;

/**
 * A stored procedure or function and its parameters.
 */
public class OZProcedureInfo {

	private String procedureName = "";
	/** 1 procedure, 2 function. */
	private int procedureType = 1;
	/** JDBC type of a function's return value. */
	private int returnType = 0;
	/** For DAMO encryption functions: 0 decrypting, 1 encrypting; -1 for others. */
	private int damoType = -1;
	private final ArrayList<ProcedureParamInfo> paramList = new ArrayList<ProcedureParamInfo>();

	public String getProcedureName() {
		return procedureName;
	}

	public void setProcedureName(String procedureName) {
		this.procedureName = procedureName;
	}

	public int getProcedureType() {
		return procedureType;
	}

	public void setProcedureType(int procedureType) {
		this.procedureType = procedureType;
	}

	public int getReturnType() {
		return returnType;
	}

	public void setReturnType(int returnType) {
		this.returnType = returnType;
	}

	public int getDamoType() {
		return damoType;
	}

	public void setDamoType(int damoType) {
		this.damoType = damoType;
	}

	public ArrayList<ProcedureParamInfo> getParamList() {
		return paramList;
	}

	/**
	 * @param direction 1 in, 2 out or in-out, 3 result, 4 return value
	 * @param sequence position of the parameter
	 */
	public void addParam(String paramName, int paramType, String paramTypeName, int direction, int sequence) {
		paramList.add(new ProcedureParamInfo(paramName, paramType, paramTypeName, direction, sequence));
	}

	/** One parameter of a procedure. */
	public static class ProcedureParamInfo {

		private final String paramName;
		private final int paramType;
		private final String paramTypeName;
		private final int direction;
		private final int sequence;

		public ProcedureParamInfo(String paramName, int paramType, String paramTypeName, int direction, int sequence) {
			this.paramName = paramName;
			this.paramType = paramType;
			this.paramTypeName = paramTypeName;
			this.direction = direction;
			this.sequence = sequence;
		}

		public String getParamName() {
			return paramName;
		}

		/** JDBC type (java.sql.Types). */
		public int getParamType() {
			return paramType;
		}

		public String getParamTypeName() {
			return paramTypeName;
		}

		public int getDirection() {
			return direction;
		}

		public int getSequence() {
			return sequence;
		}
	}
}
