/*
 * Shows a user's card from intent extras and a QR code built from text fetched for the user's
 * dpnumber, with the avatar as a portrait. initData fixes the order: the avatar loads first, or
 * the bundled head image when no URL is given, and only then does the QR task start. This order
 * matters because the QR callback renders only while mBitmap is non-null. A failed QR reply shows
 * the error label and a good one hides it, both by posting runnables to a handler made on the main
 * thread. Back recycles the bitmaps and drops the view references before finishing.
 */
package net.eltatra.doctor.activity.settings;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.friend.AddFriendActivity;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.task2.LoadImageTask2;
import net.eltatra.doctor.task2.QrCodeTask;
import net.eltatra.doctor.util.IntentHelper;
import net.eltatra.doctor.util2.BitmapUtil2;
import net.eltatra.doctor.util2.TaskExecutor;
import net.eltatra.doctor.widget.AsyncImageView;

/**
 * 微信二维码生成页面
 *
 */
public class WeChatQrCodeActivity extends BaseActivity implements View.OnClickListener {
    // 标题
    private TextView username, title, dpnumber, department, hospital;
    // 二维码图片
    private ImageView qrCode;
    // 添加好友
    private RelativeLayout addBtn;
    private ImageButton backBtn;
    private String nameStr, titleStr, dpnumberStr, departmentStr, hospitalStr;
    private String headUrl;
    private Bitmap mBitmap;
    private AsyncImageView head;
    /**
     * Size value passed to both QR bitmap calls.
     */
    private static final int QRCODE_SIZE = 600;
    private TextView errorInfo;
    // qrcode获取不到信息，提示
    private Handler handler = null;
    // 显示错误提示
    Runnable errorVisible = new Runnable() {
        @Override
        public void run() {
            if (errorInfo != null) {
                errorInfo.setVisibility(View.VISIBLE);
            }
        }
    };
    // 隐藏错误提示
    Runnable errorGone = new Runnable() {
        @Override
        public void run() {
            if (errorInfo != null) {
                errorInfo.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wechat_qrcode);
        nameStr = getIntent().getStringExtra("realname");
        titleStr = getIntent().getStringExtra("title");
        dpnumberStr = getIntent().getStringExtra("dpnumber");
        departmentStr = getIntent().getStringExtra("department");
        hospitalStr = getIntent().getStringExtra("hospital");
        headUrl = getIntent().getStringExtra("head");
        // 用于在主线程更新错误提示
        handler = new Handler();
        initView();
        initData();
    }

    //记得回收不用的图片资源
    private void clearBitmap() {
        // Recycles the avatar bitmap and any bitmaps the QR and head views show, then nulls those
        // fields. A later avatar callback then finds head null and stops, and a later QR callback
        // finds mBitmap null and skips rendering.
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        if (qrCode != null) {
            Drawable drawable = qrCode.getDrawable();
            BitmapDrawable bitmapDrawable;
            try {
                // A drawable that is not a BitmapDrawable makes this cast throw, and the catch
                // absorbs it. A null drawable casts fine, fails the instanceof test and is
                // skipped.
                bitmapDrawable = (BitmapDrawable) drawable;
                if (bitmapDrawable instanceof BitmapDrawable) {
                    bitmapDrawable.setCallback(null);
                    if (bitmapDrawable.getBitmap() != null) {
                        bitmapDrawable.getBitmap().recycle();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            qrCode = null;
        }
        if (head != null) {
            Drawable drawable = head.getDrawable();
            BitmapDrawable bitmapDrawable;
            try {
                bitmapDrawable = (BitmapDrawable) drawable;
                if (bitmapDrawable instanceof BitmapDrawable) {
                    bitmapDrawable.setCallback(null);
                    if (bitmapDrawable.getBitmap() != null) {
                        bitmapDrawable.getBitmap().recycle();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            head = null;
        }
    }

    /**
     * Fills the text views, then starts either the avatar task, which chains the QR task, or the
     * QR task directly.
     */
    private void initData() {
        if (username != null) {
            username.setText(nameStr);
        }
        if (title != null) {
            title.setText(titleStr);
        }
        if (dpnumber != null) {
            dpnumber.setText(dpnumberStr);
        }
        if (department != null) {
            department.setText(departmentStr);
        }
        if (hospital != null) {
            hospital.setText(hospitalStr);
        }
        // 设置二维码图片
        // One dialog serves both the avatar task and the QR task. Each one shows it and dismisses
        // it, and dismiss is guarded because the window may already be gone.
        final LoadingDialog dialog = new LoadingDialog(this, "正在加载中，请稍候...");
        // 任务类，获取二维码文字信息
        final QrCodeTask qrcTask = new QrCodeTask();
        qrcTask.setOnPreExecuteHandler(new TaskCallbacks.PreExecuteHandler() {
            @Override
            public void handle() {
                dialog.show();
            }
        });
        // A null result does nothing beyond closing the dialog.
        qrcTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<String>() {
            @Override
            public void handle(String result) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 需要判断mBitmap是否已经回收
                if (result != null && mBitmap != null) {
                    // Any reply containing "error" counts as failure. The label change is posted
                    // to the main-thread handler from a short-lived worker thread.
                    if (result.contains("error")) {
                        Toast.makeText(WeChatQrCodeActivity.this, "二维码生成失败，请稍后重试！", Toast.LENGTH_LONG).show();
                        if (errorInfo != null) {
                            new Thread() {
                                public void run() {
                                    handler.post(errorVisible);
                                }

                                ;
                            }.start();
                        }

                    } else {
                        if (errorInfo != null) {
                            new Thread() {
                                public void run() {
                                    handler.post(errorGone);
                                }

                                ;
                            }.start();
                        }
                        // Builds the QR bitmap at QRCODE_SIZE from the returned text, passes it
                        // with the avatar to the portrait helper, then shows the QR bitmap.
                        final Bitmap mQrBitmap = BitmapUtil2.createQRCodeBitmap(result, QRCODE_SIZE);
                        BitmapUtil2.createQRCodeBitmapWithPortrait(mQrBitmap, mBitmap, QRCODE_SIZE);
                        qrCode.setImageBitmap(mQrBitmap);
                    }
                }
            }
        });
        // 任务类，获取用户头像
        if (headUrl != null && !headUrl.equals("")) {
            // With a head URL, the avatar is fetched first and its callback starts the QR task, so
            // mBitmap is set before the QR reply arrives.
            LoadImageTask2 headTask = new LoadImageTask2();
            headTask.setOnPreExecuteHandler(new TaskCallbacks.PreExecuteHandler() {
                @Override
                public void handle() {
                    dialog.show();
                }
            });
            headTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<Bitmap>() {
                @Override
                public void handle(Bitmap result) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // head is null after clearBitmap, so a reply arriving after back stops here
                    // and never starts the QR task.
                    if (head == null) {
                        return;
                    }
                    if (result != null) {
                        mBitmap = result;
                        head.setImageBitmap(mBitmap);
                    } else {
                        // A failed fetch falls back to the bundled head image, so the QR step
                        // still has a portrait and a non-null mBitmap.
                        mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.head);
                        head.setImageBitmap(mBitmap);
                    }
                    QrCodeTask.QrCodeParams qrParams = new QrCodeTask.QrCodeParams("0", dpnumberStr);
                    TaskExecutor.execute(qrcTask, qrParams);
                }
            });
            TaskExecutor.execute(headTask, headUrl);
        } else {
            // With no URL, the bundled head image becomes mBitmap at once, so the QR callback's
            // mBitmap check passes.
            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.head);
            head.setImageBitmap(mBitmap);
            // 没有头像时也生成二维码
            QrCodeTask.QrCodeParams qrParams = new QrCodeTask.QrCodeParams("0", dpnumberStr);
            TaskExecutor.execute(qrcTask, qrParams);
        }
    }

    /**
     * Looks up every view the other methods use; it must run before initData, which reads these
     * fields.
     */
    private void initView() {
        backBtn = (ImageButton) findViewById(R.id.about_btn_back);
        backBtn.setOnClickListener(this);
        username = (TextView) findViewById(R.id.wechat_qrcode_username);
        title = (TextView) findViewById(R.id.wechat_qrcode_title);
        dpnumber = (TextView) findViewById(R.id.wechat_qrcode_dpnumber);
        department = (TextView) findViewById(R.id.wechat_qrcode_department);
        hospital = (TextView) findViewById(R.id.wechat_qrcode_hospital);
        qrCode = (ImageView) findViewById(R.id.wechat_qrcode_image_code);
        addBtn = (RelativeLayout) findViewById(R.id.wechat_qrcode_add_btn);
        backBtn = (ImageButton) findViewById(R.id.about_btn_back);
        backBtn.setOnClickListener(this);
        head = (AsyncImageView) findViewById(R.id.user_head);
        addBtn.setOnClickListener(this);
        // 显示错误信息
        errorInfo = (TextView)findViewById(R.id.wechat_qrcode_failed);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.about_btn_back:
                // Recycles the bitmaps and drops the views before finishing, which also stops a
                // pending avatar callback from starting the QR task.
                clearBitmap();
                finish();
                break;
            // 跳转到加好友页面
            case R.id.wechat_qrcode_add_btn:
                // Opens the add-friend page with a slide in from the right.
                IntentHelper.startIntent(this, IntentHelper.createIntent(this, AddFriendActivity.class));
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
        }
    }
}
