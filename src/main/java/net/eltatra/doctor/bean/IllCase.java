/*
 * Models a case record that parseFromJson reads from JSON, and reshapes it into an IllCaseSummary.
 * getIllcaseSummary copies the author's number, header and real name along with the case text
 * fields, and converts createDate from text to epoch milliseconds. Author is a nested holder that
 * Gson fills from the nested author object.
 */
package net.eltatra.doctor.bean;

import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class IllCase {
	private String createDate;
	private String symptom;
	private String condition;
	private String guid;
	private String diagnose;
	private Author author;
	private String updateDate;
	private String createBy;
	private String image;
	
	public Author getAuthor() {
		return author;
	}

	public String getCondition() {
		return condition;
	}

	public String getCreateBy() {
		return createBy;
	}

	public String getCreateDate() {
		return createDate;
	}

	public String getDiagnose() {
		return diagnose;
	}

	public String getGuid() {
		return guid;
	}

	/**
	 * Requires author to be non-null, or the first line throws NullPointerException. Field names
	 * change on the way: symptom becomes illprocess, condition becomes remark and image becomes
	 * sampleimage.
	 */
	public IllCaseSummary getIllcaseSummary() {
		IllCaseSummary icSummary = new IllCaseSummary();
		icSummary.setCpid(this.author.getDpnumber());
		icSummary.setHeaderPath(this.author.getHeader());
		icSummary.setUsername(this.author.getRealname());
		try {
			// Expects year-month-day, a literal T, then hours, minutes, seconds and three digits
			// of milliseconds, read in the default time zone; any text after the milliseconds is
			// ignored. On a ParseException the create time is simply left unset.
			long time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").parse(this.createDate).getTime();
			icSummary.setCreateTime(time);
		} catch (ParseException e) {
			
		}
		icSummary.setDiagnose(this.diagnose);
		icSummary.setGuid(this.guid);
		icSummary.setIllprocess(this.symptom);
		icSummary.setRemark(this.condition);
		icSummary.setSampleimage(this.image);
		return icSummary;
	}

	public String getImage() {
		return image;
	}

	public String getSymptom() {
		return symptom;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public static IllCase parseFromJson(String json) {
		// A new Gson is made on each call. JSON keys must match the field names exactly, and
		// absent keys leave their fields null.
		Gson gson = new Gson();
		return gson.fromJson(json, IllCase.class);
	}

	public void setAuthor(Author author) {
		this.author = author;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setDiagnose(String diagnose) {
		this.diagnose = diagnose;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setSymptom(String symptom) {
		this.symptom = symptom;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public static class Author {
		private String dpnumber;
		private String realname;
		private String header;
		
		public String getDpnumber() {
			return dpnumber;
		}
		public String getHeader() {
			return header;
		}
		public String getRealname() {
			return realname;
		}
		public void setDpnumber(String dpnumber) {
			this.dpnumber = dpnumber;
		}
		public void setHeader(String header) {
			this.header = header;
		}
		public void setRealname(String realname) {
			this.realname = realname;
		}
	}
}
