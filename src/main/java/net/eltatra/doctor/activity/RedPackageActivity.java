/*
 * Shows one red packet, chosen by the "redPacket" intent extra. onCreate runs GiftByNumberTask
 * under a loading dialog. On a non-null result, the handler sends ReceiveGiftTask for the gift
 * number, copies the payer picture, name and amount into fields, and only then calls initView, so
 * views are filled and tappable only after data arrives. The seal button has two states held in
 * rotateFlag: the first tap spins it and reveals the amount, and a later tap opens the account
 * screen and closes this one.
 */
package net.eltatra.doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.settings.NewUserAccountActivity;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.GiftReceiver;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.task2.GiftByNumberTask;
import net.eltatra.doctor.task2.ReceiveGiftTask;
import net.eltatra.doctor.util.IntentHelper;
import net.eltatra.doctor.util2.ImageLoader2;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util2.TaskExecutor;
import net.eltatra.doctor.widget.CircularImage;
import net.eltatra.doctor.widget.Rotate3dAnimation;

public class RedPackageActivity extends BaseActivity implements View.OnClickListener {
    @FieldOrdinal(R.id.red_package_close_btn)
    private LinearLayout closeBtn;
    @FieldOrdinal(R.id.red_package_close_btn_img)
    private ImageView closeBtnImg;
    @FieldOrdinal(R.id.red_package_bg)
    private ImageView bg;
    @FieldOrdinal(R.id.red_package_seal)
    private ImageView seal;
    @FieldOrdinal(R.id.red_package_money_val)
    private TextView moneyVal;

    @FieldOrdinal(R.id.red_package_money)
    private TextView moneyIcon;
    @FieldOrdinal(R.id.red_package_seal_btn)
    private RelativeLayout sealBtn;
    @FieldOrdinal(R.id.red_package_payer_hander)
    private CircularImage header;
    @FieldOrdinal(R.id.red_package_payer_name)
    private TextView name;
    @FieldOrdinal(R.id.red_package_show_txt)
    private TextView showText;

    /**
     * False until the spin animation ends. A tap during the 1000 ms spin therefore starts another
     * spin rather than navigating.
     */
    private boolean rotateFlag = false;
    /**
     * Pivot of the spin, recomputed on each tap from the seal drawable's size.
     */
    private float cX;
    private float cY;
    /**
     * Set from the gift info. It stays 0 when that info is missing.
     */
    private float amount;
    private String payerName;
    private String payerHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_package);
        // May be null if the extra is absent; it is passed to the task unchanged.
        String id = getIntent().getStringExtra("redPacket");

        initData(id);
    }


    /**
     * Each view is null-checked, so the layout may leave any of them out without a crash.
     */
    private void initView() {
        try {
            if (closeBtnImg != null) {
                ImageLoader.getInstance().displayImage(
                        ImageLoader2.getAcceptableUri(R.drawable.red_package_close_btn),
                        closeBtnImg, ImageLoader2.getDefaultDisplayOptions());
            }

            if (bg != null) {
                ImageLoader
                        .getInstance()
                        .displayImage(
                                ImageLoader2.getAcceptableUri(R.drawable.red_package_bg),
                                bg, ImageLoader2.getDefaultDisplayOptions());
            }

            if (seal != null) {
                ImageLoader.getInstance()
                        .displayImage(
                                ImageLoader2.getAcceptableUri(R.drawable.red_package_seal),
                                seal, ImageLoader2.getDefaultDisplayOptions());
            }

            if (header != null) {
                // Uses the payer's picture when the address is non-empty, otherwise the bundled
                // default head drawable.
                if (payerHeader != null && !"".equals(payerHeader)) {
                    ImageLoader
                            .getInstance()
                            .displayImage(
                                    ImageLoader2.getAcceptableUri(payerHeader),
                                    header, ImageLoader2.getDefaultDisplayOptions());
                } else {
                    ImageLoader
                            .getInstance()
                            .displayImage(
                                    ImageLoader2.getAcceptableUri(R.drawable.head),
                                    header, ImageLoader2.getDefaultDisplayOptions());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        // An empty or missing payer name keeps the layout's own text.
        if (name != null && payerName != null && !"".equals(payerName)) {
            name.setText(payerName);
        }
        if (closeBtn != null) {
            closeBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    overridePendingTransition(R.anim.alpha_out, R.anim.alpha_in);
                    finish();
                }
            });
        }

        if (sealBtn != null) {
            sealBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!rotateFlag) {
                        // Half the drawable bounds. For example, a 200 x 240 drawable gives a
                        // pivot of (100, 120). The animation itself runs on sealBtn.
                        cX = seal.getDrawable().getBounds().width() / 2.0F;
                        cY = seal.getDrawable().getBounds().height() / 2.0F;

                        // One full turn, from 0 to 360 degrees, around that pivot.
                        final Rotate3dAnimation rotation =
                                new Rotate3dAnimation(0, 360, cX, cY, 0.0f, false);

                        rotation.setDuration(1000);
                        rotation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                // While spinning, the prompt is cleared and only the currency sign
                                // shows.
                                showText.setText("");
                                moneyIcon.setText("￥");

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                showText.setText("");
                                moneyIcon.setText("");
                                // The pattern has no fraction digits, so the amount is rounded to
                                // whole units with DecimalFormat's default half-even rule. For
                                // example, 12.6 becomes "13" and 12.5 becomes "12". The sign is
                                // cleared because the value text carries the unit.
                                DecimalFormat df = new DecimalFormat("######0");
                                String money = df.format(amount);
                                moneyVal.setText(money + " 元");
                                // Set only here, so navigation is offered only after the reveal
                                // has finished.
                                rotateFlag = true;

                            }
                        });

                        sealBtn.startAnimation(rotation);
                    } else {
                        // Passes the current user's number as "dpnumber" and closes this screen.
                        Intent intent = IntentHelper.createIntent(RedPackageActivity.this,
                                NewUserAccountActivity.class);
                        intent.putExtra("dpnumber", PrefsHelper.getInstance().getCurrentUser());
                        IntentHelper.startIntent(RedPackageActivity.this, intent);
                        RedPackageActivity.this.finish();
                    }

                }
            });
        }


    }

    /**
     * Has no effect, because initView attaches its own listeners to the views.
     */
    @Override
    public void onClick(View view) {


    }

    /**
     * 请求获取到红包
     */
    public void doctorGetRedPacket(String id) {
        ReceiveGiftTask task = new ReceiveGiftTask();
        task.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<String>() {
            @Override
            public void handle(String s) {
                // The server's reply is only logged and does not change the screen.
                Log.e("doctorGetRedPacket", s);
            }
        });
        TaskExecutor.execute(task, id);

    }

    /**
     * 获取红包相关信息
     */
    public void initData(String id) {
        // Created before the task so that both handlers share it: shown before execution,
        // dismissed afterwards.
        final LoadingDialog dialog = new LoadingDialog(RedPackageActivity.this,
                "正在加载，请稍候...！");
        GiftByNumberTask task = new GiftByNumberTask();

        task.setOnPreExecuteHandler(new TaskCallbacks.PreExecuteHandler() {
            @Override
            public void handle() {
                dialog.show();
            }
        });
        task.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<GiftReceiver>() {

            @Override
            public void handle(GiftReceiver gift) {
                try {
                    // A failed dismiss is printed and ignored, so the result is still handled.
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A null result closes the dialog but never calls initView, leaving the layout
                // without images or listeners.
                if (gift != null) {
                    if (gift.getGiftinfo() != null) {
                        // Claims the packet by gift number as soon as the data arrives,
                        // independent of the display below.
                        doctorGetRedPacket(gift.getGiftinfo().getGiftno());
                    }

                    try {
                        // Assigned in the order picture, name, amount. When the gift info is null,
                        // its getter throws at the amount, and picture and name are already set.
                        payerHeader = gift.getHeader();
                        payerName = gift.getRealname();
                        amount = gift.getGiftinfo().getAmount();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    // Must run after the fields above are set, because initView reads them.
                    initView();
                }
            }
        });
        TaskExecutor.execute(task, id);
    }

}
