/*
 * Downloads the cases the server reports as new for the given parameters and stores each one
 * locally with its attachments and patient profile. Every attachment's "##"-separated base64 audio
 * clips become .amr files under the voice directory, and the field is replaced by the "##"-joined
 * local paths. Returns how many cases were fully stored: the list size on success, or the count
 * completed before an exception.
 */
package net.eltatra.doctor.task.network;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.eltatra.d2p.doctor.beans.IllCaseAffix;
import net.eltatra.d2p.doctor.beans.IllCaseInfo;
import net.eltatra.d2p.doctor.provider.IllCaseProvider;
import net.eltatra.d2p.doctor.utils.StringUtils;
import net.eltatra.doctor.dao.IllCaseAffixDao;
import net.eltatra.doctor.dao.IllCaseInfoDao;
import net.eltatra.doctor.dao.IllCaseUserInfoDao;
import net.eltatra.doctor.dao.impl.IllCaseAffixDaoImpl;
import net.eltatra.doctor.dao.impl.IllCaseInfoDaoImpl;
import net.eltatra.doctor.dao.impl.IllCaseUserInfoDaoImpl;
import net.eltatra.doctor.manager.ConnectionManager;
import net.eltatra.doctor.manager.DirectoryManager;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.FileUtils;

public class IllCaseSyncToLocalTask extends BaseTask<Long, Void, Integer> {

	@Override
	protected Integer _doInBackground(Long... params) {
		// Incremented only after a case's row, attachments and profile are all written, so after a
		// failure it counts complete cases; the failing case's partial rows stay in the store.
		int synced = 0;
		try {
			IllCaseInfoDao illCaseInfoDao = new IllCaseInfoDaoImpl();
			IllCaseAffixDao illCaseAffixDao = new IllCaseAffixDaoImpl();
			IllCaseUserInfoDao illCaseUserInfoDao = new IllCaseUserInfoDaoImpl();
			IllCaseProvider illCaseProvider = ConnectionManager.getInstance()
					.getConnection().getIllCaseProvider();
			// params[0] is passed on as is and params[1] is narrowed to int. Fewer than two params
			// throws and the method returns 0, and a null list throws at the loop and also returns
			// 0.
			List<IllCaseInfo> list = illCaseProvider.getNewIllCaseInfos(
					params[0], params[1].intValue());
			
			for(IllCaseInfo illCaseInfo : list){
				illCaseInfoDao.insertNewIllCaseInfo(illCaseInfo.toBean());
				if(illCaseInfo.getAffixs() != null && illCaseInfo.getAffixs().size() > 0){
					for(IllCaseAffix illCaseAffix : illCaseInfo.getAffixs()){
						if(illCaseAffix.getAudios() != null){
							// audios arrive base64 encoded; store each as a local .amr file
							String[] audios = illCaseAffix.getAudios().split("##");
							List<String> audiolist = new ArrayList<String>();
							for(String audio : audios){
								if(StringUtils.isNotBlank(audio)){
									// For a guid that is not a single path component, every clip
									// is skipped and the attachment is stored with no local clip
									// paths.
									if(!isSingleName(illCaseAffix.getGuid())){
										continue;
									}
									File file = new File(DirectoryManager.getDirectory(DirectoryManager.DIR.VOICE),illCaseAffix.getGuid());
									if(!file.exists()){
										file.mkdirs();
									}
									String path = new File(file,StringUtils.generateGUID()+".amr").getAbsolutePath();
									FileUtils.saveToFile(path,org.jivesoftware.smack.util.StringUtils.decodeBase64(audio));
									audiolist.add(path);
								}
							}
							illCaseAffix.setAudios(StringUtils.join(audiolist, "##"));
							
						}
						illCaseAffixDao.insertNewAffix(illCaseAffix);
					}
				}
				if(illCaseInfo.getUserInfo() != null){
					illCaseUserInfoDao.insertIllCaseUserInfo(illCaseInfo.getUserInfo());
				}
				synced++;
			}
			
			// On success this equals synced, because every iteration reached the increment.
			return list.size();
		} catch (Exception e) {
			e.printStackTrace();
			return synced;
		}
	}

	/**
	 * True for null, or for one path component other than "." and "..": "abc" passes and "a/b"
	 * does not, because getName keeps only the last component.
	 */
	private static boolean isSingleName(String name) {
		return name == null || (!".".equals(name) && !"..".equals(name)
				&& name.equals(new File(name).getName()));
	}

}
