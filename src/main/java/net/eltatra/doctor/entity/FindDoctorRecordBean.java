/*
 * Parcelable record holding an int id, a long create_time, and dpnumber, doctor name and hospital
 * strings. writeToParcel and CREATOR.createFromParcel define its parcel layout. The fields are
 * written and read as: the int, then the three strings, then the long. Both sides must keep
 * exactly this order. If one side is reordered, the values land in the wrong fields or the read
 * fails.
 */
package net.eltatra.doctor.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class FindDoctorRecordBean implements Parcelable {
	private int id;
	private long create_time;
	private String dpnumber;
	private String doctor_name;
	private String doctor_hosptial;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public String getDpnumber() {
		return dpnumber;
	}

	public void setDpnumber(String dpnumber) {
		this.dpnumber = dpnumber;
	}

	public String getDoctor_name() {
		return doctor_name;
	}

	public void setDoctor_name(String doctor_name) {
		this.doctor_name = doctor_name;
	}

	public String getDoctor_hosptial() {
		return doctor_hosptial;
	}

	public void setDoctor_hosptial(String doctor_hosptial) {
		this.doctor_hosptial = doctor_hosptial;
	}

	@Override
	public int describeContents() {
		// Returns 0 because the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order written here is the order createFromParcel reads back, so any new field must
		// go into both methods at the same position.
		dest.writeInt(this.id);
		dest.writeString(this.dpnumber);
		dest.writeString(this.doctor_name);
		dest.writeString(this.doctor_hosptial);
		dest.writeLong(this.create_time);
	}

	public static final Parcelable.Creator<FindDoctorRecordBean> CREATOR = new Creator<FindDoctorRecordBean>() {

		@Override
		public FindDoctorRecordBean createFromParcel(Parcel source) {
			FindDoctorRecordBean resultBean = new FindDoctorRecordBean();
			// The fields are assigned directly in write order. A null string written earlier is
			// read back as null.
			resultBean.id = source.readInt();
			resultBean.dpnumber = source.readString();
			resultBean.doctor_name = source.readString();
			resultBean.doctor_hosptial = source.readString();
			resultBean.create_time = source.readLong();
			return resultBean;
		}

		@Override
		public FindDoctorRecordBean[] newArray(int size) {
			return null;
		}
	};
}
