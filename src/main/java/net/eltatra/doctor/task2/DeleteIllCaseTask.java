/*
 * Deletes an illness case by guid, locally through IllCaseInfoDaoImpl and then on the server,
 * returning whether the server reply contains the text true.
 */
package net.eltatra.doctor.task2;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.dao.impl.IllCaseInfoDaoImpl;
import net.eltatra.doctor.util2.HttpUtil;

/**
 * @category 删除病历
 */
public class DeleteIllCaseTask extends TaskCallbacks<String, Void, Boolean>{
	
	@Override
	protected Boolean _doInBackground(String... params) {
		try{
			String guid = params[0];
			IllCaseInfoDaoImpl dao = new IllCaseInfoDaoImpl();
			// The local delete runs first, so the row stays removed even when the server call
			// fails; any exception gives false.
			dao.deleteIllCaseInfo(guid);
			
			Map<String,String> map = new HashMap<String,String>();
			map.put("guid", guid);
			String json = HttpUtil.doPost("http://203.0.113.10:18680/DoctorAPI//api/illcase/delete", map);
			if (json != null && json.contains("true")){
				return true;
			}else{
				return false;
			}
			
		}catch (Exception e){
			return false;
		}
	}
}
