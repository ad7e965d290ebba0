package net.eltatra.d2p.doctor.beans;

/** The old name of {@link net.eltatra.doctor.bean.MediaRecord}, which a case's operation sends as XML. */
public class IllCaseAffix extends net.eltatra.doctor.bean.MediaRecord {

	public String getChildElementXML() {
		return "<affix><guid>" + getGuid() + "</guid><category>" + getCategory() + "</category><createdate>"
				+ getCreateDate() + "</createdate><operation>" + getOperation() + "</operation><remark>" + getRemark()
				+ "</remark><images>" + getImages() + "</images><audios>" + getAudios() + "</audios></affix>";
	}
}
