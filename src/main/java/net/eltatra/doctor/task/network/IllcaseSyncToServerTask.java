/*
 * Builds a full case record from local storage and pushes it to the server. The case row is loaded
 * by the id in params[0]. The linked user info and attachment records are then read from their own
 * DAOs and set on the record. The record is sent through the live connection's case provider. Only
 * a true reply marks the local row as synced and returns true. Any exception, including a missing
 * response, ends in false.
 */
package net.eltatra.doctor.task.network;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.d2p.doctor.beans.IllCaseAffix;
import net.eltatra.d2p.doctor.beans.IllCaseInfo;
import net.eltatra.d2p.doctor.beans.IllCaseUserInfo;
import net.eltatra.d2p.doctor.provider.IllCaseProvider;
import net.eltatra.d2p.exceptions.NoResponseException;
import net.eltatra.doctor.dao.IllCaseAffixDao;
import net.eltatra.doctor.dao.IllCaseInfoDao;
import net.eltatra.doctor.dao.IllCaseUserInfoDao;
import net.eltatra.doctor.dao.impl.IllCaseAffixDaoImpl;
import net.eltatra.doctor.dao.impl.IllCaseInfoDaoImpl;
import net.eltatra.doctor.dao.impl.IllCaseUserInfoDaoImpl;
import net.eltatra.doctor.manager.ConnectionManager;
import net.eltatra.doctor.task.BaseTask;

public class IllcaseSyncToServerTask extends BaseTask<String, Void, Boolean> {

    /**
     * Held as a field because it serves both ends of the task: loading the case and, after a
     * successful upload, updating its sync state.
     */
    private IllCaseInfoDao infoDao = new IllCaseInfoDaoImpl();

    @Override
    protected Boolean _doInBackground(String... params) {
        IllCaseUserInfoDao userInfoDao = new IllCaseUserInfoDaoImpl();
        IllCaseAffixDao     affixDao   = new IllCaseAffixDaoImpl();
        // params[0] is the local id of the case to upload.
        IllCaseInfo illCaseInfo = IllCaseInfo.of(infoDao.getIllCaseInfoById(params[0]));
        // User info is looked up only when infoid is neither null nor empty; otherwise the record
        // is sent without it.
        if (illCaseInfo.getInfoid() != null && !illCaseInfo.getInfoid().equals("")) {
            IllCaseUserInfo userInfo = userInfoDao.getInfoById(illCaseInfo.getInfoid());
            illCaseInfo.setUserInfo(userInfo);
        }
        if (illCaseInfo.getAffixIdList() != null) {
            List<IllCaseAffix> affixs = new ArrayList<IllCaseAffix>();
            // Attachments are fetched one by one in the order of the id list, and each lookup
            // result is added as returned.
            for(String affixId : illCaseInfo.getAffixIdList()){
                IllCaseAffix affix = affixDao.getAffixByGuid(affixId);
                affixs.add(affix);
            }
            illCaseInfo.setAffixs(affixs);
        }
        try {
            IllCaseProvider illCaseProvider = ConnectionManager.getInstance().getConnection().getIllCaseProvider();
            try {
                boolean ret = illCaseProvider.addIllCase(illCaseInfo);
                if (ret) {
                    // The sync flag changes only after the server confirms with true; a false
                    // reply leaves the local row as it was.
                    infoDao.changeUnSyncState(illCaseInfo.getId());
                }
                return ret;
            } catch (NoResponseException e) {
                e.printStackTrace();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

}
