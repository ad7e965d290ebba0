/*
 * Queries the doctors for a clinic room page. The createby, page and illcase values of the
 * CaseRecord are posted to a fixed endpoint, and a non-empty JSON reply is parsed by Gson into a
 * DoctorPage. An empty or null reply, or any exception (including a missing argument), gives null.
 */
package net.eltatra.doctor.task2;

import com.google.gson.Gson;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.CaseRecord;
import net.eltatra.doctor.bean.DoctorPage;
import net.eltatra.doctor.util2.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class ClinicRoomDoctorsTask extends TaskCallbacks<CaseRecord, Void, DoctorPage> {

	private String patient_dpnumber;

	@Override
	protected DoctorPage _doInBackground(CaseRecord... params) {

		try {
			DoctorPage page = new DoctorPage();
			CaseRecord record = params[0];
			Map<String, String> paramsQuery = new HashMap<>();
			// The three values are put in the map exactly as CaseRecord returns them; nothing is
			// checked before posting.
			paramsQuery.put("createby", record.getCreateby());
			paramsQuery.put("page", record.getPage());
			paramsQuery.put("illcase", record.getIllcase());
			String ret = HttpUtil.doPost("http://203.0.113.10:18680/DoctorAPI/api/clinicRoom/clinicRoomDoctors", paramsQuery);
			if (ret != null && !ret.equals("")) {
				Gson gson = new Gson();
				return gson.fromJson(ret, DoctorPage.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
