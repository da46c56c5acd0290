package com.ralreto.db;

import java.sql.Connection;

/**
 * A vendor handler that also lists tables by type, stored procedures and encryption (DAMO)
 * functions.
 */
public interface IVendorHandlerEx extends IVendorHandler {

	public DBMetaInfo getPartialTables(Connection conn, String tablePattern, boolean withRefInfo, String[] tableTypes)
			throws VendorHandlerException;

	public DBMetaInfo getProcedures(Connection conn, String vendor, String catalog, String schemaPattern,
			String typePattern) throws VendorHandlerException;

	public DBMetaInfo getDamoFunctions(Connection conn, String vendor, String catalog, String schemaPattern,
			String typePattern) throws VendorHandlerException;

	/** The table name qualified by its owner, as the product writes it. */
	public String getTableName(String owner, String tableName);
}
