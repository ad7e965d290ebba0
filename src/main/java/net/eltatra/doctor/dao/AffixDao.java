/*
 * Contract for MediaRecord storage keyed by guid: insert, fetch, update images, delete, existence
 * check, and listing and changing unsynced state.
 */
package net.eltatra.doctor.dao;

import java.util.List;

import net.eltatra.doctor.bean.MediaRecord;

public interface AffixDao {

	void changeUnSyncState(String guid);

	boolean existAffix(String guid);

	void updateImages(String guid, String images);

	MediaRecord getAffixByGuid(String guid);

	String insertNewAffix(MediaRecord affix);

	List<MediaRecord> getUnSyncIllCaseAffixs();
	
	void deleteNewAffix(String id);
}
