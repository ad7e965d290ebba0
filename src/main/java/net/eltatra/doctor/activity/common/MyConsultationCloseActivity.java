/*
 * Placeholder screen that shows a full-size background image and a back button, which closes it.
 * The two fields are never assigned in this class; initView relies on them being filled from their
 * ControlInjection ids once setContentView has run.
 */
package net.eltatra.doctor.activity.common;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.BaseActivity;
import net.eltatra.doctor.injection.ControlInjection;
import net.eltatra.doctor.utils.ImageLoaderUtils;

/**
 * 我的会诊暂未开放
 */
public class MyConsultationCloseActivity extends BaseActivity implements View.OnClickListener{

    @ControlInjection(R.id.about_btn_back)
    private ImageButton backBtn;

    @ControlInjection(R.id.my_consultation_close_bg)
    private ImageView bg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView ( R.layout.activity_my_consultation_close );
        initView();
    }

    /**
     * Must run after setContentView, as onCreate does, or backBtn and bg are still null.
     */
    private void initView(){
        this.backBtn.setOnClickListener(this);
        // An OutOfMemoryError from loading the large background is caught, so the screen stays
        // open without the image instead of crashing.
        try{
            ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri ( R.drawable.my_consultation_close_bg ),bg,ImageLoaderUtils.getDefaultDisplayOptions ());
        }catch (OutOfMemoryError e){
            e.printStackTrace();
        }


    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so no other id reaches this
        // switch.
        switch (v.getId()){
            case R.id.about_btn_back:
                finish();
                break;
        }
    }
}
