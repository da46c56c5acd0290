package com.ralreto.db;

import java.sql.Connection;

import oz.util.OZAttributeList;

/**
 * Reads the parameters of one stored procedure, running it with the given attributes when that is
 * needed to learn what it returns.
 */
public interface IResolveProcedure {

	public DBMetaInfo getProcedureInfo(Connection conn, String vendor, String catalog, String schemaPattern,
			String typePattern, OZAttributeList attList) throws VendorHandlerException;
}
