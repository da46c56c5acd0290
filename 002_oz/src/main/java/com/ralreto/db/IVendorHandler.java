package com.ralreto.db;

import java.sql.Connection;

/**
 * What differs from one database product to another: SQL fragments and the reading of its meta
 * data (tables, columns). {@link OZGeneralHandler} serves any JDBC database.
 */
public interface IVendorHandler {

	/** SQL that concatenates the given expressions. */
	public String makeConcatStatement(String[] concatVal);

	/** SQL condition testing a value against a bit mask. */
	public String makeBitAndStatement(String originValue, String bitAndValue);

	/** Tables of every schema, with the database's meta information. */
	public DBMetaInfo getAllTables(Connection conn, String tablePattern) throws VendorHandlerException;

	/** Fills the columns (and cross references when asked) of the given table. */
	public void getTableInfo(Connection conn, String beforeConvEnc, String afterConvEnc, boolean needCrossRef,
			String tablePattern, OZTableInfo table) throws VendorHandlerException;
}
