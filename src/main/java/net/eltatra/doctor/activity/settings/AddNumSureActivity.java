/*
 * Lets the user enter a price, prefilled from a fee extra, and returns it to the caller. Pressing
 * the sure button saves the text under addnum_price in preferences and finishes with result code
 * 13000 and a price extra.
 */
package net.eltatra.doctor.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import net.eltatra.doctor.R;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.util2.PrefsHelper;

/**
 * 加诊设置
 */
public class AddNumSureActivity extends BaseActivity implements View.OnClickListener{

    public static final int resultSure = 13000;

    private ImageButton btn_back,btn_save;
    private EditText editText;
    private Button btn_sure;

    private String fee = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_setting_addnum_sure);
        initView();
    }

    private void initView() {
        btn_back = (ImageButton) this.findViewById(R.id.btn_back);
        btn_save = (ImageButton) this.findViewById(R.id.btn_save);
        editText = (EditText) this.findViewById(R.id.edit_price);
        btn_sure = (Button) this.findViewById(R.id.btn_add_sure);

        btn_back.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        btn_sure.setOnClickListener(this);

        // The save button is bound but hidden, so only the sure button returns a result.
        btn_save.setVisibility(View.GONE);

        Intent intent = this.getIntent();
        fee = intent.getStringExtra("fee");
        // A null or empty fee leaves the field blank. Otherwise the cursor moves to the end of the
        // prefilled text.
        if(fee!=null&&!fee.equals("")){
            editText.setText(fee);
            editText.setSelection(fee.length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                this.finish();
                break;
            case R.id.btn_add_sure:
                Intent intent = new Intent();
                // The text is stored and returned as typed, with no number check, so an empty
                // field yields an empty price.
                String price = editText.getText().toString();
                intent.putExtra("price",price);
                PrefsHelper.getInstance().setData("addnum_price", price);
                this.setResult(resultSure, intent);
                this.finish();
                break;
        }
    }
}
