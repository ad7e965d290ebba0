/*
 * Creates a clinic room by posting the creator, patient, case, start time, price, live flag,
 * clinic type and creation type, plus the doctor list when the creation type is 0. It returns the
 * raw reply. Numeric fields are sent as decimal text, and the float price is converted to whole
 * cents. Null params, a null or empty reply, or an exception give null.
 */
package net.eltatra.doctor.task2;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.util2.AppLogger;
import net.eltatra.doctor.util2.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class SaveClinicRoomTask extends TaskCallbacks<SaveClinicRoomTask.SaveClinicRoomParams, Void, String> {

	private AppLogger log = AppLogger.getLog(getClass());

	@Override
	protected String _doInBackground(SaveClinicRoomParams... params) {
		try {

			SaveClinicRoomParams param = params[0];
			if (param != null ) {
				Map<String, String> requestParam = new HashMap<String, String>();
				requestParam.put("createBy", param.getCreateBy());
				requestParam.put("patient", param.getPatient());
				requestParam.put("illcase", param.getIllcase());
				// The start time is sent as the decimal text of the long; its unit is whatever the
				// caller stored.
				requestParam.put("startTime", String.valueOf(param.getStartTime()));
				// price is sent in cents
				requestParam.put("price", String.valueOf(Math.round(param.getPrice() * 100d)));
				requestParam.put("isLive", String.valueOf(param.getIsLive()));
				requestParam.put("clinicType", String.valueOf(param.getClinicType()));
				requestParam.put("createType", String.valueOf(param.getCreateType()));
				// Comparing the text with "0" is equivalent to createType == 0; only then is the
				// "doctors" key sent, otherwise it is absent from the form.
				if (String.valueOf(param.getCreateType()).equals("0")) {
					requestParam.put("doctors", param.getDoctors());
				}
				String result = HttpUtil.doPost("http://203.0.113.10:18680/DoctorAPI/api/clinicRoom/saveClinicRoom", requestParam);
				if (result != null && !result.equals("")) {
					return result;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Only the default constructor exists and the primitive fields start at 0, so an unset
	 * createType selects the branch that sends doctors, and an unset price is sent as "0".
	 */
	public static class SaveClinicRoomParams {
		private int clinicType;
		private String createBy;
		private int createType;
		private String doctors;
		private String illcase;
		private int isLive;
		private String patient;
		private float price;
		private long startTime ;

		public int getClinicType() {
			return clinicType;
		}

		public String getCreateBy() {
			return createBy;
		}

		public int getCreateType() {
			return createType;
		}


		public String getDoctors() {
			return doctors;
		}

		public String getIllcase() {
			return illcase;
		}

		public int getIsLive() {
			return isLive;
		}

		public String getPatient() {
			return patient;
		}

		public float getPrice() {
			return price;
		}

		public long getStartTime() {
			return startTime;
		}

		public void setClinicType(int clinicType) {
			this.clinicType = clinicType;
		}

		public void setCreateBy(String createBy) {
			this.createBy = createBy;
		}

		public void setCreateType(int createType) {
			this.createType = createType;
		}

		public void setDoctors(String doctors) {
			this.doctors = doctors;
		}

		public void setIllcase(String illcase) {
			this.illcase = illcase;
		}

		public void setIsLive(int isLive) {
			this.isLive = isLive;
		}

		public void setPatient(String patient) {
			this.patient = patient;
		}

		public void setPrice(float price) {
			this.price = price;
		}

		public void setStartTime(long startTime) {
			this.startTime = startTime;
		}
	}

}
