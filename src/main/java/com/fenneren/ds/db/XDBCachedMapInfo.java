/*
 * Serializable holder for a fixed table of up to 50 cached map items, created with every slot
 * null.
 */
package com.fenneren.ds.db;

import com.fenneren.ds.core.XDS;

import java.io.Serializable;

/**
 * CachedMap information class
 * 
 */
public class XDBCachedMapInfo implements Serializable {

	private static final long	serialVersionUID	= 1L;

	/* variable declaration area */
	public XDS.XDSMapItem_t[]			CachedMap;		// cached map items
	
	/**
	 * Constructor
	 * 
	 */
	public XDBCachedMapInfo() {
		CachedMap = new XDS.XDSMapItem_t[50];
	}
}
