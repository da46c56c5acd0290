package com.ralreto.db;

/**
 * A foreign key pointing at a table: its primary key column, and the referring table and column.
 */
public class CrossReference {

	private final String pkColumnName;
	private final String fkTableName;
	private final String fkColumnName;

	public CrossReference(String pkColumnName, String fkTableName, String fkColumnName) {
		this.pkColumnName = pkColumnName;
		this.fkTableName = fkTableName;
		this.fkColumnName = fkColumnName;
	}

	public String getPkColumnName() {
		return pkColumnName;
	}

	public String getFkTableName() {
		return fkTableName;
	}

	public String getFkColumnName() {
		return fkColumnName;
	}
}
