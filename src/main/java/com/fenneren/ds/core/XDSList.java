/*
 * A minimal singly linked list in which each XDSList is a node and the first node also acts as the
 * list head. The static helpers return null for a null node, so a walk can chain them without null
 * checks.
 */
package com.fenneren.ds.core;

public class XDSList {
	public Object m_item;
	public XDSList m_next;

	public XDSList(Object data) {
		m_item = data;
		m_next = null;
	}

	// ////////////////////////////////////
	// Function Name : xdsListAppend
	// Description : Appends a new element onto the end of the list
	// Parameters : data The data for the new element
	// Return Code : the start of the List
	// ////////////////////////////////////
	public XDSList xdsListAppend(Object data) {
		XDSList entry;
		XDSList header;

		entry = new XDSList(data);

		header = this;
		// Walks from this node to the tail, so each append is linear in the list length. Calling
		// it on a middle node still appends at the end of the list.
		while (header.m_next != null) {
			header = header.m_next;
		}

		header.m_next = entry;
		// Returns the node it was called on, not the new entry, so calls can be chained from the
		// head.
		return this;
	}

	// ////////////////////////////////////
	// Function Name : xdsListGetItemOnly
	// Description : Return List's Item
	// Parameters : Header List Header
	// Return Code : List's item
	// ////////////////////////////////////
	public static Object xdsListGetItemOnly(XDSList header) {
		return (header == null) ? null : header.m_item;
	}

	// ////////////////////////////////////
	// Function Name : xdsListGetNext
	// Description : Return List Item's next value
	// Parameters : Header List Header
	// Return Code : List Structure
	// ////////////////////////////////////

	public static XDSList xdsListGetNext(XDSList header) {
		return (header == null) ? null : header.m_next;
	}
}
