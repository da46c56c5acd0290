/*
 * Wraps one OZFrameworkNoSqlPoolAPI to list, inspect, add and remove NoSQL pools on the server.
 * Pools are addressed by a name_space plus a pool_name, with two exceptions. addPool takes a whole
 * NoSqlPoolInfo, and getPoolInfoList takes only the name_space. Constructors build the delegate
 * from either a host, admin port and password, or an admin host and startup name. The shorter
 * forms default ssl to false and subDir to null, and each method forwards its arguments unchanged.
 */
package oz.framework.api;

import oz.framework.cp.OZCPException;
import oz.framework.cp.client.OZFrameworkNoSqlPoolAPI;
import oz.framework.nosql.NoSqlPoolInfo;
import oz.framework.nosql.NoSqlPoolStatus;

public class NoSqlPool {
	/**
	 * Package-private and assigned only in the constructors; every method goes through it.
	 */
	OZFrameworkNoSqlPoolAPI noSqlPoolApi;

	public NoSqlPool(String host, int admin_port, String admin_userid, String admin_password, boolean ssl) throws OZCPException {
		noSqlPoolApi = new OZFrameworkNoSqlPoolAPI(host, admin_port, admin_userid, admin_password, ssl, null);
	}

	public NoSqlPool(String host, int admin_port, String admin_userid, String admin_password, boolean ssl, String subDir) throws OZCPException {
		noSqlPoolApi = new OZFrameworkNoSqlPoolAPI(host, admin_port, admin_userid, admin_password, ssl, subDir);
	}

	/**
	 * Chains with ssl false and subDir null.
	 */
	public NoSqlPool(String host, int admin_port, String admin_userid, String admin_password) throws OZCPException {
		this(host, admin_port, admin_userid, admin_password, false, null);
	}

	public NoSqlPool(String host, int admin_port, String admin_userid, String admin_password, String subDir) throws OZCPException {
		this(host, admin_port, admin_userid, admin_password, false, subDir);
	}


	/**
	 * With two booleans the first is raw_data and the second is ssl.
	 */
	public NoSqlPool(String host, int admin_port, String admin_userid, String admin_password, boolean raw_data, boolean ssl) throws OZCPException {
		noSqlPoolApi = new OZFrameworkNoSqlPoolAPI(host, admin_port, admin_userid, admin_password, raw_data, ssl, null);
	}

	public NoSqlPool(String host, int admin_port, String admin_userid, String admin_password, boolean raw_data, boolean ssl, String subDir) throws OZCPException {
		noSqlPoolApi = new OZFrameworkNoSqlPoolAPI(host, admin_port, admin_userid, admin_password, raw_data, ssl, subDir);
	}

	public NoSqlPool(String admin_host, String startup_name, String admin_userid, boolean rawData) throws OZCPException {
		noSqlPoolApi = new OZFrameworkNoSqlPoolAPI(admin_host, startup_name, admin_userid, rawData, null);
	}

	public NoSqlPool(String admin_host, String startup_name, String admin_userid, boolean rawData, String subDir) throws OZCPException {
		noSqlPoolApi = new OZFrameworkNoSqlPoolAPI(admin_host, startup_name, admin_userid, rawData, subDir);
	}

	/**
	 * Chains with rawData false and subDir null.
	 */
	public NoSqlPool(String admin_host, String startup_name, String admin_userid) throws OZCPException {
		this(admin_host, startup_name, admin_userid, false, null);
	}

	public NoSqlPool(String admin_host, String startup_name, String admin_userid, String subDir) throws OZCPException {
		this(admin_host, startup_name, admin_userid, false, subDir);
	}

	public NoSqlPool(String admin_host, String startup_name, String admin_userid, boolean rawData, boolean ssl) throws OZCPException {
		noSqlPoolApi = new OZFrameworkNoSqlPoolAPI(admin_host, startup_name, admin_userid, rawData, ssl, null);
	}

	public NoSqlPool(String admin_host, String startup_name, String admin_userid, boolean rawData, boolean ssl, String subDir) throws OZCPException {
		noSqlPoolApi = new OZFrameworkNoSqlPoolAPI(admin_host, startup_name, admin_userid, rawData, ssl, subDir);
	}

	/**
	 * pool 정보를 반환한다.
	 */
	public NoSqlPoolInfo getPoolInfo(String name_space, String pool_name) throws OZCPException {
		// Uses the same name_space and pool_name pair as getPoolStatus and removePool, but returns
		// a NoSqlPoolInfo rather than a NoSqlPoolStatus.
		return noSqlPoolApi.getPoolInfo(name_space, pool_name);
	}

	/**
	 * pool 상태를 반환한다.
	 */
	public NoSqlPoolStatus getPoolStatus(String name_space, String pool_name) throws OZCPException {
		return noSqlPoolApi.getPoolStatus(name_space, pool_name);
	}
		
	/**
	 * pool 리스트를 얻어 리턴한다.
	 */
	public NoSqlPoolInfo[] getPoolInfoList(String name_space) throws OZCPException {
		// Lists the pools under one name_space only; this class has no call that spans all
		// namespaces.
		return noSqlPoolApi.getPoolInfoList(name_space);
	}
	
	/**
	 * pool을 추가한다.
	 */
	public void addPool(NoSqlPoolInfo poolInfo) throws OZCPException {
		// Takes a NoSqlPoolInfo, the same type that getPoolInfo returns, rather than separate
		// name_space and pool_name arguments.
		noSqlPoolApi.addPool(poolInfo);
	}

	
	/**
	 * pool을 삭제한다.
	 */
	public void removePool(String name_space, String pool_name) throws OZCPException {
		// Identifies the pool by name_space and pool_name, the same pair the two getters use.
		noSqlPoolApi.removePool(name_space, pool_name);
	}
}
