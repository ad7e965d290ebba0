/*
 * Saves a named batch and its member ids locally: params[0] is the name, params[1] the member id
 * list, params[2] an existing batch id or null. With null a new batch row is created first;
 * otherwise members are added under the given id. Any failed step makes the result null.
 */
package net.eltatra.doctor.task.local;

import java.util.List;

import net.eltatra.doctor.dao.BatchInfoDao;
import net.eltatra.doctor.dao.BatchMemberDao;
import net.eltatra.doctor.dao.impl.BatchInfoDaoImpl;
import net.eltatra.doctor.dao.impl.BatchMemberDaoImpl;
import net.eltatra.doctor.entity.BatchChat;
import net.eltatra.doctor.task.BaseTask;

public class BatchAddTask extends BaseTask<Object, Void, BatchChat> {
	
	BatchInfoDao infoDao = new BatchInfoDaoImpl();
	BatchMemberDao memberDao = new BatchMemberDaoImpl();
	
	@Override
	protected BatchChat _doInBackground(Object... params) {
		BatchChat batch = new BatchChat();
		batch.setBatchName(params[0].toString());
		if(params[2] == null) {
			// A new batch takes the current time in milliseconds as its id, and that id as a
			// string is the key the member rows are stored under.
			batch.setBatchGroupId(System.currentTimeMillis());
			if(infoDao.createBatch(batch)) {
				if(!memberDao.burkInsert((List<String>)params[1], String.valueOf(batch.getBatchGroupId()))) {
					batch = null;
				}
			} else {
				batch = null;
			}
		} else {
			// The existing id is parsed from its string form, so params[2] must print as a whole
			// number such as "42"; otherwise Long.valueOf throws.
			batch.setBatchGroupId(Long.valueOf(params[2].toString()));
			if(!memberDao.burkInsert((List<String>)params[1], String.valueOf(batch.getBatchGroupId()))) {
				batch = null;
			}
		}
		return batch;
	}

}
