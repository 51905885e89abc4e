/*
 * A circular doubly linked list with a sentinel node, m_top, that holds no object. When the list
 * is empty, m_top links to itself, and each appended node sits between m_top.previous and m_top.
 * m_count tracks the number of elements. m_cur is a cursor: xdsSetCurrentObject places it,
 * xdsGetNextObject advances it, and xdsRemovePreviousObject deletes the node behind it, so callers
 * set the cursor before walking or removing. Every removal unlinks a node and returns its object.
 */
package com.fenneren.ds.core;

import com.fenneren.ds.agent.XDSDebug;

import java.util.Objects;

public class XDSLinkedList {
	public XDSNode m_top;
	public long m_count;
	/**
	 * Points at the node whose object xdsGetNextObject returns next. While it equals m_top,
	 * nothing is left to walk.
	 */
	public XDSNode m_cur;

	public XDSLinkedList() {
		XDSNode node = xdsCreateNodeFromMemory();
		if (node == null) {
			XDSDebug
					.XDS_DEBUG_EXCEPTION("xdsCreateNodeFromMemory Fail !!!");
		} else {
			// The sentinel links to itself, so insertions and removals never need null checks on
			// the links.
			node.next = node;
			node.previous = node;
			m_top = node;
			m_count = 0;
			m_cur = node;
		}
	}

	// ////////////////////////////////////
	// Function Name : xdsClearLinkedList
	// Description : Clear all nodes of linked list
	// ////////////////////////////////////

	public void xdsClearLinkedList() {
		// Only the sentinel is reset. The old nodes become unreachable from the list.
		m_top.next = m_top;
		m_top.previous = m_top;
		m_cur = m_top;
		m_count = 0;

	}

	// ////////////////////////////////////
	// Function Name : xdsCreateNodeFromMemory

	// Return Code : new empty Node
	// ////////////////////////////////////
	public static XDSNode xdsCreateNodeFromMemory() 
	{
		return new XDSNode();
	}

	// //////////////////////////////////
	// Function Name : xdsAddObjectAtLast
	// Description : Add the object to last of Linked List
	// Parameters : obj - the object that will added to linked List
	// ////////////////////////////////////

	public void xdsAddObjectAtLast(Object obj) 
	{
		XDSNode newobj;
		XDSNode top = m_top;
		newobj = xdsCreateNodeFromMemory();
		
		// Binding happens before linking. A null obj leaves the node's obj null, and the node is
		// still appended.
		xdsBindObjectToNode(newobj, obj);
		
		if (newobj != null) 
		{
			// Inserts the node just before the sentinel, after the current last node. On an empty
			// list, both links of the new node point to m_top.
			newobj.next = top;
			newobj.previous = top.previous;
			top.previous.next = newobj;
			top.previous = newobj;
			m_count++;
		}
	}

	// ////////////////////////////////////
	// Function Name : xdsRemoveObject
	// Description : Remove an object from Linked List
	// Parameters : obj the object [in]
	// size unused
	// Return Code : removed object
	// ////////////////////////////////////
	public Object xdsRemoveObject(Object obj, int size) {
		XDSNode top = m_top;
		XDSNode node = top.next;
		Object objtemp = null;

		// Scans linearly from the first element, comparing with Objects.equals, so a stored null
		// is passed over or matched without a crash. It removes only the first match and returns
		// null when nothing matches.
		while (node != top) {
			if (Objects.equals(node.obj, obj)) {
				node.previous.next = node.next;
				node.next.previous = node.previous;
				objtemp = xdsFreeNodeFromMemory(node);
				m_count--;
				break;
			}
			node = node.next;
		}
		return objtemp;
	}

	// ////////////////////////////////////
	// Function Name : xdsRemoveObjectAt

	// Return Code : removed object
	// ////////////////////////////////////

	public Object xdsRemoveObjectAt(long i) {
		XDSNode top = m_top;
		XDSNode node = top;

		// An out-of-range index returns null and leaves the list unchanged.
		if (i >= m_count || i < 0) {
			return null;
		} else {
			// The post-decrement runs the loop i+1 times starting from the sentinel. Index 0 steps
			// once onto the first node, and index 2 steps three times.
			while (i-- >= 0) {
				node = node.next;
			}
			node.previous.next = node.next;
			node.next.previous = node.previous;
			Object objtemp = xdsFreeNodeFromMemory(node);
			m_count--;
			return objtemp;

		}
	}

	// ////////////////////////////////////
	// Function Name : xdsRemoveObjectAtFirst

	// Return Code : removed object
	// ////////////////////////////////////

	public Object xdsRemoveObjectAtFirst() {
		return xdsRemoveObjectAt(0);
	}

	// ////////////////////////////////////
	// Function Name : xdsBindObjectToNode
	// Description : Bind the object to the node parameter
	// Parameters : node the node that wants to bind a object [out]
	// obj the object that will binded [in]
	// Return Code : the object previously bound to the node,
	// null if nothing was bound
	// ////////////////////////////////////
	public static Object xdsBindObjectToNode(XDSNode node, Object obj) 
	{
		Object pret = null;
		// A null node or a null object leaves the node untouched and returns null.
		if (node != null && obj != null) 
		{
			pret = node.obj;
			node.obj = obj;
		}
		return pret;
	}

	/**
	 * Only reads the stored object. The node itself is not cleared.
	 */
	public static Object xdsFreeNodeFromMemory(XDSNode node) 
	{
		Object obj = null;
		if (node != null) 
		{
			obj = node.obj;
		}
		return obj;
	}

	// ////////////////////////////////////
	// Function Name : xdsSetCurrentObject
	// Description : Set the current node of Linked List
	// Parameters : index the index of object pointer starts 0. [in]
	// ////////////////////////////////////

	public void xdsSetCurrentObject(int i) {
		XDSNode node = m_top;

		// An out-of-range index parks the cursor on the sentinel, so the next xdsGetNextObject
		// returns null.
		if (i < 0 || i >= m_count) {
			node = m_top;
		} else {

			while (i-- >= 0) {
				node = node.next;
			}
		}
		m_cur = node;
	}
	
	// ////////////////////////////////////
	// Function Name : xdsGetNextObject
	// Description : Return Linked List's next object
	// Parameters : Nothing
	// Return Code : object of the node passed over
	// ////////////////////////////////////
	public Object xdsGetNextObject() 
	{
		// Returns the object at the cursor and advances it. When the cursor reaches the sentinel,
		// the walk ends with null.
		if (m_cur == m_top) 
		{
			return null;
		}
		m_cur = m_cur.next;
		return m_cur.previous.obj;
	}

	// ////////////////////////////////////
	// Function Name : xdsRemovePreviousObject
	// Description : Remove the object before the current node from Linked List
	// Parameters : Nothing
	// Return Code : Removed object
	// ////////////////////////////////////
	public Object xdsRemovePreviousObject() {
		XDSNode node;

		node = m_cur;
		// Removes the node just behind the cursor, which is the one the last xdsGetNextObject
		// returned, so a walk can delete items as it goes. Returns null when that node is the
		// sentinel.
		if (node.previous != m_top) {
			node = node.previous;
			node.previous.next = node.next;
			node.next.previous = node.previous;
			m_count--;
			
			return xdsFreeNodeFromMemory(node);
		} else {
			return (null);
		}
	}



	/**
	 * A list cell. The sentinel's obj stays null.
	 */
	public static class XDSNode {
		public Object obj = null;
		public XDSNode next = null;
		public XDSNode previous = null;

		public XDSNode() {
		}
	}
}
