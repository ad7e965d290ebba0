package net.eltatra.doctor.session.viewholder;

import net.eltatra.doctor.session.extension.IllCaseAttachment;

import uikit.session.viewholder.MsgViewHolderBase;

/** A case card: the patient and the diagnosis. */
public class IllCaseViewHolder extends MsgViewHolderBase {

    @Override
    protected CharSequence getBody() {
        IllCaseAttachment illCase = (IllCaseAttachment) message.getAttachment();
        return "[病历] " + illCase.getPatientName() + "\n诊断：" + illCase.getDiagnose();
    }
}
