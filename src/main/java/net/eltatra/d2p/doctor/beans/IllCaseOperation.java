/*
 * Sends an operation on one case as an IQ. The child element is a query holding the operation
 * name, then every case field through its getter. Next come the user info and the attachments when
 * present, and last the paging values start and length and the extra text. Nearly every value
 * passes through esc, which IllCaseCommentsOperation also imports.
 */
package net.eltatra.d2p.doctor.beans;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class IllCaseOperation extends IQ{
	
	/**
	 * Appended directly, not through esc, so a null extra becomes the text null.
	 */
	private String extra;
	/**
	 * start and length both default to 0 and are written as plain decimal numbers.
	 */
	private int start;
	private int length;
	private IllCaseInfo illCase;
	private String operation;

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	
	public IllCaseInfo getIllCase() {
		return illCase;
	}

	public void setIllCase(IllCaseInfo illCase) {
		this.illCase = illCase;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	/**
	 * getChildElementXML reads the case on every call. operation, start, length and extra are set
	 * afterwards with setters.
	 */
	public IllCaseOperation(IllCaseInfo illCase){
		super();
		this.illCase = illCase;
	}

	@Override
	public String getChildElementXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<query xmlns=\"jabber:iq:illcaseoperation\">");

        buf.append("<operation>").append(esc(operation)).append("</operation>");
        buf.append("<category>").append(esc(illCase.getCategory())).append("</category>");
        // illdate, accessable and createat are numbers boxed into esc, which writes them in
        // decimal.
        buf.append("<illdate>").append(esc(illCase.getIlldate())).append("</illdate>");
        buf.append("<hospital>").append(esc(illCase.getHospital())).append("</hospital>");
        buf.append("<office>").append(esc(illCase.getOffice())).append("</office>");
        buf.append("<numtype1>").append(esc(illCase.getNumtype1())).append("</numtype1>");
        buf.append("<num1>").append(esc(illCase.getNum1())).append("</num1>");
        buf.append("<numtype2>").append(esc(illCase.getNumtype2())).append("</numtype2>");
        buf.append("<num2>").append(esc(illCase.getNum2())).append("</num2>");
        buf.append("<infoid>").append(esc(illCase.getInfoid())).append("</infoid>");
        buf.append("<diagnose>").append(esc(illCase.getDiagnose())).append("</diagnose>");
        buf.append("<remark>").append(esc(illCase.getRemark())).append("</remark>");
        buf.append("<affixids>").append(esc(illCase.getAffixids())).append("</affixids>");
        buf.append("<createby>").append(esc(illCase.getCreateby())).append("</createby>");
        buf.append("<accessable>").append(esc(illCase.getAccessable())).append("</accessable>");
        buf.append("<createat>").append(esc(illCase.getCreateat())).append("</createat>");
        buf.append("<guid>").append(esc(illCase.getGuid())).append("</guid>");
        buf.append("<illprocess>").append(esc(illCase.getIllProcess())).append("</illprocess>");

        // The user info builds its own XML fragment, which is appended as is.
        if(illCase.getUserInfo() != null){
        	buf.append(illCase.getUserInfo().getChildElementXML());
        }
        if(illCase.getAffixs()!=null && illCase.getAffixs().size() > 0){
        	buf.append("<affixs>");
        	for(IllCaseAffix affix:illCase.getAffixs()){
        		// An attachment whose XML throws is left out and the remaining ones are still
        		// written. The affixs block can therefore hold fewer entries than the list, or
        		// none at all.
        		try{
        			buf.append(affix.getChildElementXML());
        		}catch(Exception e){
        			
        		}
        	}
        	buf.append("</affixs>");
        }
        buf.append("<start>").append(start).append("</start>");
        buf.append("<length>").append(length).append("</length>");
        buf.append("<extra>").append(extra).append("</extra>");
        
        buf.append(getExtensionsXML());
        buf.append("</query>");
        return buf.toString();
	}

	/** The value as text, escaped for the XML of a case's operation and its parts. */
	static String esc(Object value) {
		// String.valueOf turns null into the text null, so a missing value is sent as null rather
		// than left out. For example, esc(null) gives null and esc(11) gives 11.
		return StringUtils.escapeForXML(String.valueOf(value));
	}
}
