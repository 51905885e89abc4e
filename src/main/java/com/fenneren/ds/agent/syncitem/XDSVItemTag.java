/*
 * Builds one shared two-way table between the integer codes 0 to 4 and call-log property names,
 * filled once when the class loads.
 */
package com.fenneren.ds.agent.syncitem;

import java.util.Hashtable;
import java.util.Vector;

public class XDSVItemTag {
	public static XDSVitemHash VCALLLOG_TAG = new XDSVitemHash(true);
	static {
		VCALLLOG_TAG.add(0, "X-NUMBER");
		VCALLLOG_TAG.add(1, "X-DATE");
		VCALLLOG_TAG.add(2, "X-DURATION");
		VCALLLOG_TAG.add(3, "FN");
		VCALLLOG_TAG.add(4, "X-CALLTYPE");
	}

	public static class XDSVitemHash {
		public Hashtable<String, Integer> str2no = new Hashtable<String, Integer>();
		public Hashtable<Integer, String> no2str = new Hashtable<Integer, String>();
		public Vector<Integer> _list;

		public XDSVitemHash(boolean bList) {
			if (bList) {
				_list = new Vector<Integer>();
			}
		}

		/**
		 * Writes both directions. A repeated code or name overwrites the old mapping, but the
		 * order list still gains another entry.
		 */
		public void add(int no, String str) {
			no2str.put(no, str);
			str2no.put(str, no);
			if (_list != null) {
				_list.add(Integer.valueOf(no));
			}
		}

		public String get(int no) {
			return no2str.get(no);
		}
	}

}
