package com.ralreto.db;

/**
 * A failure of a vendor handler while reading a database's meta data.
 */
public class VendorHandlerException extends Exception {

	public VendorHandlerException(String message) {
		super(message);
	}
}
