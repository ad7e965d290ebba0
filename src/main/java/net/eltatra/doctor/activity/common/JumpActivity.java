/*
 * Activity with no layout that forwards a professorId extra to PushProfessorUtils.openProfessor
 * when it is not blank, then finishes at once in every case.
 */
package net.eltatra.doctor.activity.common;

import android.os.Bundle;

import net.eltatra.d2p.doctor.utils.StringUtils;
import net.eltatra.doctor.activity.BaseActivity;
import net.eltatra.doctor.utils.PushProfessorUtils;

public class JumpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            String professorId = getIntent().getStringExtra("professorId");
            if (StringUtils.isNotBlank(professorId)) {
                PushProfessorUtils.openProfessor(this, professorId);
            }
        }
        // finish() sits outside both checks, so a missing intent or blank id still closes this
        // screen immediately.
        finish();
    }
}
