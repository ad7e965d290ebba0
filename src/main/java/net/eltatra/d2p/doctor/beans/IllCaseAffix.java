package net.eltatra.d2p.doctor.beans;

import static net.eltatra.d2p.doctor.beans.IllCaseOperation.esc;

/** The old name of {@link net.eltatra.doctor.bean.MediaRecord}, which a case's operation sends as XML. */
public class IllCaseAffix extends net.eltatra.doctor.bean.MediaRecord {

	public String getChildElementXML() {
		return "<affix><guid>" + esc(getGuid()) + "</guid><category>" + esc(getCategory()) + "</category><createdate>"
				+ esc(getCreateDate()) + "</createdate><operation>" + esc(getOperation()) + "</operation><remark>" + esc(getRemark())
				+ "</remark><images>" + esc(getImages()) + "</images><audios>" + esc(getAudios()) + "</audios></affix>";
	}
}
