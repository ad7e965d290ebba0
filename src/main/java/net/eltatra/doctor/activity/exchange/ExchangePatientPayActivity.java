/*
 * Displays the exchange payment layout, then runs view and data setup steps that add no behaviour,
 * so the screen shows only what the layout defines.
 */
package net.eltatra.doctor.activity.exchange;

import android.os.Bundle;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.BaseActivity;

public class ExchangePatientPayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_patient_pay);

        initView();
        initData();
    }

    private void initView() {

    }

    private void initData() {

    }
}
