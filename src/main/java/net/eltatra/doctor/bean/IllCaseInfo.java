/*
 * A serializable record of one illness case: visit date, hospital and office, two number/type
 * pairs, diagnosis, remarks, progress text, attachments, creator, visibility, and sync and delete
 * state. Most string getters replace a null field with "" and store it, so after a read the field
 * itself is no longer null. Attachments exist twice: as a "##"-joined id string and as a
 * `MediaRecord` list, and the setters keep the two apart without syncing them.
 */
package net.eltatra.doctor.bean;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import net.eltatra.doctor.util2.StringUtils;

public class IllCaseInfo implements Serializable {
    private int id;
    private String category;
    private long illdate;
    private String hospital;
    private String office;
    private String numtype1;
    private String num1;
    private String numtype2;
    private String num2;
    private String infoid;
    private String diagnose;
    private String remark;
    private String affixids;
    private String createby;
    private long createat;
    /**
     * Visibility starts as `ONLYME`, unlike the other ints, which start at 0.
     */
    private int accessable = ONLYME;
    /**
     * Holds `UNSYNC`, `SYNCING` or `SYNCED`; a new object starts at 0, which is `UNSYNC`.
     */
    private int syncstate;
    private String guid;

    /**
     * Holds `DELETE` or `NORMAL`; a new object starts at 0, which equals `DELETE`, until
     * `setState` is called.
     */
    private int state;
    private long version;
    
    /**
     * Holds `UNREAD` or `ISREAD`.
     */
    private int isRead;

    public static final int UNSYNC = 0;
    public static final int SYNCING = 1;
    public static final int SYNCED = 2;
    
    public static final int UNREAD = 0;
    public static final int ISREAD = 1;

    public static final int DELETE = 0;
    public static final int NORMAL = 1;

    /**
     * Values for `accessable`; they start at 11, so they do not clash with the 0-based sync, read
     * and state codes.
     */
    public static final int ONLYME = 11;
    public static final int FRIEND = 12;
    public static final int ANYONE = 13;

    private UserProfile userInfo;
    private List<MediaRecord> affixs;
    private String illProcess;

    public int getAccessable() {
	return accessable;
    }

    public List<String> getAffixIdList() {
	// Null or blank ids give null rather than an empty list, so callers must check for null.
	if (StringUtils.isNullOrBlank(affixids)) {
	    return null;
	} else {
	    // affix ids are stored joined by "##"
	    return Arrays.asList(affixids.split("##"));
	}
    }

    public String getAffixids() {
	// Stores "" into the field on the first read, so a later `toString` shows "" instead of null.
	if (affixids == null) {
	    affixids = "";
	}
	return affixids;
    }

    public List<MediaRecord> getAffixs() {
	return affixs;
    }

    public String getCategory() {
	// The `equals("")` branch assigns "" again, so only null actually changes the field.
	if (category == null || category.equals("")) {
	    category = "";
	}
	return category;
    }

    public long getCreateat() {
	return createat;
    }

    public String getCreateby() {
	if (createby == null) {
	    createby = "";
	}
	return createby;
    }

    public String getDiagnose() {
	if (diagnose == null) {
	    diagnose = "";
	}

	return diagnose;
    }

    public String getInfoid() {
	if (infoid == null) {
	    infoid = "";
	}
	return infoid;
    }

    public String getGuid() {
	return guid;
    }

    public String getHospital() {
	if (hospital == null || hospital.equals("")) {
	    hospital = "";
	}
	return hospital;
    }

    public int getId() {
	return id;
    }

    public String getIllProcess() {
	if (illProcess == null) {
	    illProcess = "";
	}
	return illProcess;
    }

    public long getIlldate() {
	return illdate;
    }

    public String getNum1() {
	if (num1 == null) {
	    num1 = "";
	}
	return num1;
    }

    public String getNum2() {
	if (num2 == null) {
	    num2 = "";
	}
	return num2;
    }

    public String getNumtype1() {
	if (numtype1 == null) {
	    numtype1 = "";
	}
	return numtype1;
    }

    public String getNumtype2() {
	if (numtype2 == null) {
	    numtype2 = "";
	}
	return numtype2;
    }

    public String getOffice() {
	if (office == null) {
	    office = "";
	}
	return office;
    }

    public String getRemark() {
	if (remark == null) {
	    remark = "";
	}
	return remark;
    }

    public int getState() {
	return state;
    }

    public int getSyncstate() {
	return syncstate;
    }

    public UserProfile getUserInfo() {
	return userInfo;
    }

    public long getVersion() {
	return version;
    }

    public void setAccessable(int accessable) {
	this.accessable = accessable;
    }

    public void setAffixids(String affixids) {
	this.affixids = affixids;
    }

    public void setAffixs(List<MediaRecord> affixs) {
	this.affixs = affixs;
    }

    public void setCategory(String category) {
	this.category = category;
    }

    public void setCreateat(long createat) {
	this.createat = createat;
    }

    public void setCreateby(String createby) {
	this.createby = createby;
    }

    public void setDiagnose(String diagnose) {
	this.diagnose = diagnose;
    }

    public void setInfoid(String infoid) {
	this.infoid = infoid;
    }

    public void setGuid(String guid) {
	this.guid = guid;
    }

    public void setHospital(String hospital) {
	this.hospital = hospital;
    }

    public void setId(int id) {
	this.id = id;
    }

    public void setIllProcess(String illProcess) {
	this.illProcess = illProcess;
    }

    public void setIlldate(long illdate) {
	this.illdate = illdate;
    }

    public void setNum1(String num1) {
	this.num1 = num1;
    }

    public void setNum2(String num2) {
	this.num2 = num2;
    }

    public void setNumtype1(String numtype1) {
	this.numtype1 = numtype1;
    }

    public void setNumtype2(String numtype2) {
	this.numtype2 = numtype2;
    }

    public void setOffice(String office) {
	this.office = office;
    }

    public void setRemark(String remark) {
	this.remark = remark;
    }

    public void setState(int state) {
	this.state = state;
    }

    public void setSyncstate(int syncstate) {
	this.syncstate = syncstate;
    }

    public void setUserInfo(UserProfile userInfo) {
	this.userInfo = userInfo;
    }

    public void setVersion(long version) {
	this.version = version;
    }

    /**
     * Reads fields directly instead of through the getters, so strings that were never read print
     * as "null".
     */
    public String toString() {
	return "IllCaseInfo [id=" + id + ", category=" + category + ", illdate=" + illdate + ", hospital=" + hospital
		+ ", office=" + office + ", numtype1=" + numtype1 + ", num1=" + num1 + ", numtype2=" + numtype2
		+ ", num2=" + num2 + ", infoid=" + infoid + ", diagnose=" + diagnose + ", remark=" + remark
		+ ", affixids=" + affixids + ", createby=" + createby + ", createat=" + createat + ", accessable="
		+ accessable + ", syncstate=" + syncstate + ", guid=" + guid + ", state=" + state + ", version="
		+ version + ", isRead=" + isRead + ", userInfo=" + userInfo + ", affixs=" + affixs + ", illProcess="
		+ illProcess + "]";
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

}
