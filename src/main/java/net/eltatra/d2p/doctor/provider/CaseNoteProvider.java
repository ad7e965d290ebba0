/*
 * Declares deprecated add, delete, update and lookup operations on CaseNote records, keyed by
 * integer note ids and case ids.
 */
package net.eltatra.d2p.doctor.provider;

import java.util.List;

import net.eltatra.d2p.doctor.beans.CaseNote;

@Deprecated
public interface CaseNoteProvider {

	boolean addCaseNote(CaseNote caseNote);

	boolean deletCaseNote(int noteId);

	boolean updateCaseNote(CaseNote caseNote);

	List<CaseNote> getCaseNoteByCaseId(int caseId);

	CaseNote getCaseNoteById(int noteId);

}
