/*
 * Wrapper around a list of case entries, each carrying a guid, a creator, two version numbers and
 * a next-case flag.
 */
package net.eltatra.doctor.bean;

import java.util.ArrayList;

public class CaseSync {

    /**
     * Because this is a non-static inner class, each CaseEntry instance needs an enclosing
     * CaseSync instance to be created.
     */
    public class CaseEntry {
        public String guid;
        public String createby;
        public long version;
        public long nextVersion;
        public int hasNextIllcase;
    }

    public ArrayList<CaseEntry> list;
}
