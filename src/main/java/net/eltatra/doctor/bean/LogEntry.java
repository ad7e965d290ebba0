package net.eltatra.doctor.bean;

/**
 * logDate is a boxed Long and stays null until set. Unboxing it then throws NullPointerException.
 */
public class LogEntry {
	
	public LogEntry(){
		
	}
	
	private String logTitle;
	
	private String logContent;
	
	private Long logDate;

	/**
	 * @return the logContent
	 */
	public String getLogContent() {
		return logContent;
	}

	/**
	 * @return the logDate
	 */
	public Long getLogDate() {
		return logDate;
	}

	/**
	 * @return the logTitle
	 */
	public String getLogTitle() {
		return logTitle;
	}

	/**
	 * @param logContent the logContent to set
	 */
	public void setLogContent(String logContent) {
		this.logContent = logContent;
	}

	/**
	 * @param logDate the logDate to set
	 */
	public void setLogDate(Long logDate) {
		this.logDate = logDate;
	}

	/**
	 * @param logTitle the logTitle to set
	 */
	public void setLogTitle(String logTitle) {
		this.logTitle = logTitle;
	}
	
	
}
