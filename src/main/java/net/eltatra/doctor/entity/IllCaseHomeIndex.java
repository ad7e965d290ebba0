/*
 * Holds a public list of info entries. IllCaseHomeIndexInfo is a non-static inner class, so each
 * instance needs an enclosing IllCaseHomeIndex.
 */
package net.eltatra.doctor.entity;

import java.util.ArrayList;

public class IllCaseHomeIndex {
	public ArrayList<IllCaseHomeIndexInfo> list;

	public class IllCaseHomeIndexInfo {
		public String guid;
		public String createby;
		public long version;
		public long nextVersion;
		public int hasNextIllcase;
	}
}
