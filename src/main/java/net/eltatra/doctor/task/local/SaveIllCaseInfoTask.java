/*
 * Merges the ill cases in params[0] into the local database. A first pass picks cases that are new
 * or whose version differs from the stored copy, deleting the stored copy in the latter case; a
 * second pass inserts each picked case with its affixes and user info. Affix audio arrives as
 * base64 text joined by "##" and is written to .amr files, whose paths replace it before the affix
 * is saved.
 */
package net.eltatra.doctor.task.local;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.eltatra.d2p.doctor.beans.IllCaseAffix;
import net.eltatra.d2p.doctor.beans.IllCaseInfo;
import net.eltatra.d2p.doctor.utils.StringUtils;
import net.eltatra.doctor.dao.IllCaseAffixDao;
import net.eltatra.doctor.dao.IllCaseInfoDao;
import net.eltatra.doctor.dao.IllCaseUserInfoDao;
import net.eltatra.doctor.dao.impl.IllCaseAffixDaoImpl;
import net.eltatra.doctor.dao.impl.IllCaseInfoDaoImpl;
import net.eltatra.doctor.dao.impl.IllCaseUserInfoDaoImpl;
import net.eltatra.doctor.manager.DirectoryManager;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.FileUtils;

public class SaveIllCaseInfoTask extends BaseTask<ArrayList<IllCaseInfo>, Void, Boolean> {

	@Override
	protected Boolean _doInBackground(ArrayList<IllCaseInfo>... params) {
		ArrayList<IllCaseInfo> info = params[0];
		ArrayList<IllCaseInfo> selectInfo = new ArrayList<IllCaseInfo>();
		IllCaseInfoDao caseInfoDao = new IllCaseInfoDaoImpl();
		IllCaseAffixDao affixDao = new IllCaseAffixDaoImpl();
		IllCaseUserInfoDao userInfoDao = new IllCaseUserInfoDaoImpl();
		for (int i = 0; i < info.size(); i++) {
			IllCaseInfo illCaseInfo = info.get(i);
			// Versions are compared as strings, so any difference replaces the stored case, not
			// only a higher version: stored 3 and incoming 2 still replace.
			String netV = String.valueOf(illCaseInfo.getVersion());
			IllCaseInfo select = IllCaseInfo.of(caseInfoDao.getIllCaseInfoById(illCaseInfo.getGuid()));
			// A case counts as absent when conversion gives null or an empty guid; such cases are
			// inserted without a delete.
			if (select == null || select.getGuid() == null || "".equals(select.getGuid())) {
				selectInfo.add(illCaseInfo);
			} else {
				String version = String.valueOf(select.getVersion());
				if (netV != null && version != null && !netV.equals(version)) {
					caseInfoDao.deleteIllCaseInfo(illCaseInfo.getGuid());
					selectInfo.add(illCaseInfo);
				}
			}
		}
		
		for (IllCaseInfo illCaseInfo : selectInfo) {
			caseInfoDao.insertNewIllCaseInfo(illCaseInfo.toBean());
			if (illCaseInfo.getAffixs() != null && illCaseInfo.getAffixs().size() > 0) {
				for (IllCaseAffix affix : illCaseInfo.getAffixs()) {
					if (affix.getAudios() != null) {
						String[] audios = affix.getAudios().split("##");
						List<String> audiolist = new ArrayList<String>();
						for (String audio : audios) {
							if (StringUtils.isNotBlank(audio)) {
								// Each affix gets its own folder under the voice directory, named
								// by the affix guid, and each clip gets a fresh GUID file name so
								// clips never overwrite each other.
								File dir = new File(DirectoryManager.getDirectory(DirectoryManager.DIR.VOICE), affix.getGuid());
								if (!dir.exists()) {
									dir.mkdirs();
								}
								String path = new File(dir, StringUtils.generateGUID() + ".amr").getAbsolutePath();
								FileUtils.saveToFile(path, org.jivesoftware.smack.util.StringUtils.decodeBase64(audio));
								audiolist.add(path);
							}
						}
						// Joining with the same "##" separator swaps the encoded audio for local
						// paths, e.g. two clips become "pathA##pathB"; blank segments are dropped.
						affix.setAudios(StringUtils.join(audiolist, "##"));
					}
					affixDao.insertNewAffix(affix);
				}

			}
			if (illCaseInfo.getUserInfo() != null) {
				userInfoDao.insertIllCaseUserInfo(illCaseInfo.getUserInfo());
			}
		}
		// The result is true whenever both loops finish; the DAO return values do not affect it.
		return true;
	}

}
