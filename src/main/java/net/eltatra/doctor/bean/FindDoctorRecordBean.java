/*
 * Record of one doctor lookup (id, dpnumber, doctor name, hospital, creation time) that can be
 * passed between Android components as a Parcelable. writeToParcel and CREATOR together define the
 * parcel layout, and they only work when both follow the same field order.
 */
package net.eltatra.doctor.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FindDoctorRecordBean implements Parcelable{

    private int id;
    private String dpnumber;
    private String doctor_name;
    private String doctor_hosptial;
    private long create_time;

    public long getCreate_time() {
        return create_time;
    }

    public String getDoctor_hosptial() {
        return doctor_hosptial;
    }

    public String getDoctor_name() {
        return doctor_name;
    }

    public String getDpnumber() {
        return dpnumber;
    }

    public int getId() {
        return id;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public void setDoctor_hosptial(String doctor_hosptial) {
        this.doctor_hosptial = doctor_hosptial;
    }

    public void setDoctor_name(String doctor_name) {
        this.doctor_name = doctor_name;
    }

    public void setDpnumber(String dpnumber) {
        this.dpnumber = dpnumber;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only primitives and strings, with no file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the order int, string, string, string, long. createFromParcel reads back in
        // exactly this order, so reordering or adding a field here needs the same change there.
        dest.writeInt(id);
        dest.writeString(dpnumber);
        dest.writeString(doctor_name);
        dest.writeString(doctor_hosptial);
        dest.writeLong(create_time);
    }

    /**
     * Android looks up this static field by name to rebuild instances; it fills a new bean through
     * the setters in the same order the fields were written.
     */
    public static final Creator<FindDoctorRecordBean> CREATOR = new Creator<FindDoctorRecordBean>(){

        @Override
        public FindDoctorRecordBean createFromParcel(Parcel source) {
            FindDoctorRecordBean bean = new FindDoctorRecordBean();
            bean.setId(source.readInt());
            bean.setDpnumber(source.readString());
            bean.setDoctor_name(source.readString());
            bean.setDoctor_hosptial(source.readString());
            bean.setCreate_time(source.readLong());
            return bean;
        }

        @Override
        public FindDoctorRecordBean[] newArray(int size) {
            // Allocates an array of the requested size with every slot null, for the framework to
            // fill.
            return new FindDoctorRecordBean[size];
        }
    };
}
