/*
 * Lets the user supply up to three card photos (ID card, title card, work card), preview them, and
 * upload them in one multipart POST. A tap on one of the three upload areas sets uploadType and
 * opens a menu to choose the album or the camera. When the picker or camera returns,
 * onActivityResult uses that same uploadType to decide which preview to fill and which path field
 * to store. The submit button is enabled only once the title-card and work-card paths are both
 * set; the ID card is optional. A successful upload starts a tracking task, returns STATUS_RESULT
 * with a status extra to the caller, and closes the activity.
 */
package net.eltatra.doctor.activity.settings;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.image.SignleAlbumActivity;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.config.ServerSetting;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.dialog.MenuDialog;
import net.eltatra.doctor.dialog.MenuItem2;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.task2.UploadAuthTrackingTask;
import net.eltatra.doctor.util2.BitmapUtil2;
import net.eltatra.doctor.util2.ImageLoader2;
import net.eltatra.doctor.util2.ImageUtil;
import net.eltatra.doctor.util2.ImageZoomUtils;
import net.eltatra.doctor.util2.LogUtils;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util2.StringUtils;
import net.eltatra.doctor.util2.TaskExecutor;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class NewRecogniseActiviry extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult; they
     * only need to differ from each other.
     */
    private static final int SELECT_PICTURE = 99;
    private static final int SELECT_CAMER = 98;
    /**
     * Result code handed to setResult after a successful upload, together with a "status" extra,
     * so the calling screen can tell that the submission went through.
     */
    public static final int STATUS_RESULT = 1200;

    /**
     * initView checks the flag, example-body and close-button views for null before loading
     * images, but it sets click listeners on the buttons and layouts without a check, so those
     * views must be bound before initView runs.
     */
    @FieldOrdinal(R.id.recognise_idcard_flag)
    private ImageView IDCardFlag;

    @FieldOrdinal(R.id.recognise_idcard_img)
    private ImageView IDCardImg;

    @FieldOrdinal(R.id.recognise_titlecard_flag)
    private ImageView titleCardFlag;

    @FieldOrdinal(R.id.recognise_titlecard_img)
    private ImageView titleCardImg;

    @FieldOrdinal(R.id.recognise_workcard_flag)
    private ImageView workCardFlag;

    @FieldOrdinal(R.id.recognise_workcard_img)
    private ImageView workCardImg;

    @FieldOrdinal(R.id.about_btn_back)
    private ImageButton backBtn;

    @FieldOrdinal(R.id.recognise_upload_idcard_btn)
    private RelativeLayout uploadIDCard;

    @FieldOrdinal(R.id.recognise_upload_titlecard_btn)
    private RelativeLayout uploadTitleCard;

    @FieldOrdinal(R.id.recognise_upload_workcard_btn)
    private RelativeLayout uploadWorkCard;

    @FieldOrdinal(R.id.recognise_example_layout)
    private RelativeLayout exampleLayout;

    @FieldOrdinal(R.id.recognise_example_close_btn)
    private ImageView exampleCloseBtn;

    @FieldOrdinal(R.id.recognise_example_body)
    private ImageView exampleBody;

    @FieldOrdinal(R.id.about_example)
    private TextView exampleBtn;

    @FieldOrdinal(R.id.btn_add)
    private Button AddBtn;

    /**
     * Camera output target, created with a fresh GUID name each time the camera item is chosen; it
     * stays null until then, and the camera branch of onActivityResult ignores the result while it
     * is null.
     */
    private File file = null;

    /**
     * One stored path per card slot. titleCardPath and workCardPath are required both to enable
     * the submit button and by uploadFiles; IDCardPath is uploaded only when it is non-empty.
     */
    private String IDCardPath;
    private String titleCardPath;
    private String workCardPath;


    /**
     * dataList is filtered and passed to the album picker, then cleared after each successful
     * pick; imageList is only cleared after a successful upload.
     */
    private ArrayList<String> dataList = new ArrayList<String>();
    private ArrayList<String> imageList = new ArrayList<String>();

    /**
     * Selects the card slot: 0 is the ID card, 1 the title card, 2 the work card. onClick must set
     * it before getImage, because the asynchronous result is routed by its value at return time;
     * any other value makes addImage find no target and onActivityResult store no path.
     */
    private int uploadType = 0;


    /**
     * Puts the image into the current slot's preview and hides that slot's placeholder flag. A
     * null or empty path does nothing. Loader exceptions and OutOfMemoryError are only logged, so
     * the flag is hidden even if the preview fails to load.
     */
    private void addImage(String imagePath){

        if(imagePath == null || imagePath.equals("")){
            return;
        }

        try{

            ImageView targetImage = null;
            ImageView targetFlag = null;

            switch(uploadType){
                case 0:
                    targetImage = IDCardImg;
                    targetFlag = IDCardFlag;
                    break;
                case 1:
                    targetImage = titleCardImg;
                    targetFlag = titleCardFlag;
                    break;
                case 2:
                    targetImage = workCardImg;
                    targetFlag = workCardFlag;
                    break;
            }

            if(targetImage != null){
                try{
                    ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(imagePath), targetImage, ImageLoader2.getDefaultDisplayOptions());
                }catch (Exception e){
                    e.printStackTrace();
                }catch (OutOfMemoryError e){
                    e.printStackTrace();
                }
                targetImage.setScaleType(ImageView.ScaleType.CENTER);
            }
            if(targetFlag != null){
                targetFlag.setVisibility(View.GONE);
            }

        }catch(Exception e){
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies every entry that does not contain "default"; for example, ["a.jpg", "default_add"]
     * becomes ["a.jpg"]. The input list is left unchanged.
     */
    private ArrayList<String> getIntentArrayList(ArrayList<String> rList){

        ArrayList<String> newList = new ArrayList<String>();

        for(String str : rList){

            if(!str.contains("default")){
                newList.add(str);
            }

        }

        return newList;
    }

    /**
     * 初始化控件
     */
    private void initView(){

        // Each placeholder load has its own try block, so a failure on one image, including
        // OutOfMemoryError, does not stop the others or the listener setup below.
        if(IDCardFlag != null){
            try{
                ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(R.drawable.recognise_id_card), IDCardFlag,ImageLoader2.getDefaultDisplayOptions());
            }catch(Exception e){
                e.printStackTrace();
            }catch(OutOfMemoryError e){
                e.printStackTrace();
            }
        }

        if(titleCardFlag != null){
            try{
                ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(R.drawable.recognise_title_card), titleCardFlag,ImageLoader2.getDefaultDisplayOptions());
            }catch(Exception e){
                e.printStackTrace();
            }catch(OutOfMemoryError e){
                e.printStackTrace();
            }
        }

        if(workCardFlag != null){
            try{
                ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(R.drawable.recognise_work_card), workCardFlag,ImageLoader2.getDefaultDisplayOptions());
            }catch(Exception e){
                e.printStackTrace();
            }catch(OutOfMemoryError e){
                e.printStackTrace();
            }
        }

        if(exampleBody != null){
            try{
                ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(R.drawable.recognise_example_body), exampleBody,ImageLoader2.getDefaultDisplayOptions());
            }catch(Exception e){
                e.printStackTrace();
            }catch(OutOfMemoryError e){
                e.printStackTrace();
            }
        }

        if(exampleCloseBtn != null){
            try{
                ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(R.drawable.recognise_example_close_btn), exampleCloseBtn,ImageLoader2.getDefaultDisplayOptions());
            }catch(Exception e){
                e.printStackTrace();
            }catch(OutOfMemoryError e){
                e.printStackTrace();
            }
        }

        uploadIDCard.setOnClickListener(this);
        uploadTitleCard.setOnClickListener(this);
        uploadWorkCard.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        exampleBtn.setOnClickListener(this);
        AddBtn.setOnClickListener(this);
        exampleCloseBtn.setOnClickListener(this);

        // The button stays disabled until onActivityResult has recorded both a title-card path and
        // a work-card path.
        AddBtn.setEnabled(false);

    }

    /**
     * Shows a two-item menu (album, camera), and each item starts an activity for result. The
     * chosen slot is not passed along; it is read from uploadType when the result comes back.
     */
    public void getImage() {

        MenuDialog menuDialog = new MenuDialog(NewRecogniseActiviry.this,"选择图片");

        MenuItem2 albumItem = new MenuItem2("相册", new MenuItem2.MenuItemListener() {
            @Override
            public void handleClick() {
                Intent photoPickerIntent = new Intent(NewRecogniseActiviry.this, SignleAlbumActivity.class);
                Bundle b = new Bundle();
                b.putStringArrayList("dataList", getIntentArrayList(dataList));
                photoPickerIntent.putExtras(b);
                startActivityForResult(photoPickerIntent, SELECT_PICTURE);

            }
        });

        MenuItem2 cameraItem = new MenuItem2("拍照", new MenuItem2.MenuItemListener() {
            @Override
            public void handleClick() {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With EXTRA_OUTPUT, the camera writes to this file instead of returning image
                // data, so the file is kept in a field for onActivityResult to read.
                file = new File(net.eltatra.doctor.util.FileUtils.getDirectory(net.eltatra.doctor.util.FileUtils.DirectoryType.IMAGE), StringUtils.generateGUID()+ ".jpg");
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(file));
                startActivityForResult(intent, SELECT_CAMER);

            }
        });

        menuDialog.addMenuItem(albumItem);
        menuDialog.addMenuItem(cameraItem);

        menuDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);
        switch (requestCode) {
            case SELECT_CAMER:

                // A cancelled capture (a result other than RESULT_OK) leaves the slot's path and
                // preview unchanged.
                if (file != null && resultCode == RESULT_OK) {
                    String path = "";
                    path = ImageUtil.getPathByCameraFile(this,file);
                    addImage(path);

                    switch(uploadType){
                        case 0:
                            IDCardPath = path;
                            break;
                        case 1:
                            titleCardPath = path;
                            break;
                        case 2:
                            workCardPath = path;
                            break;
                    }

                    // Only the title and work cards gate the button. For example, picking the
                    // title card and then the work card enables it in either order, while an ID
                    // card alone does not.
                    if(titleCardPath != null && !titleCardPath.equals("") && workCardPath != null && !workCardPath.equals("")){
                        AddBtn.setEnabled(true);
                    }

                }
                break;
            case SELECT_PICTURE:

                // This branch does not check resultCode and relies only on a non-null returned
                // intent; if several paths come back, only the first is used.
                if(returnedIntent != null){
                    Bundle b = returnedIntent.getExtras();
                    ArrayList<String> pickedPaths = (ArrayList<String>) b.getSerializable("dataList");
                    if(pickedPaths != null && pickedPaths.size()>0){

                        try{
                            LogUtils.i(this.getClass().getName(),"path:"+pickedPaths.get(0));
                            // The preview shows a copy scaled to at most 1000 by 1000 and saved to
                            // a new file. The slot keeps the original picked path, which
                            // uploadFiles scales on its own. If this step throws, the preview is
                            // skipped but the path below is still stored.
                            String savedPath = BitmapUtil2.saveBitmapToFile(BitmapUtil2.getImageFromFileWithHighResolution(pickedPaths.get(0),1000f,1000f));
                            addImage(savedPath);
                        }catch(Exception e){
                            e.printStackTrace();
                        }

                        // Clearing here means the next picker launch starts with an empty
                        // preselection list.
                        dataList.clear();

                        switch(uploadType){
                            case 0:
                                IDCardPath = pickedPaths.get(0);
                                break;
                            case 1:
                                titleCardPath = pickedPaths.get(0);
                                break;
                            case 2:
                                workCardPath = pickedPaths.get(0);
                                break;
                        }

                        if(titleCardPath != null && !titleCardPath.equals("") && workCardPath != null && !workCardPath.equals("")){
                            AddBtn.setEnabled(true);
                        }

                    }
                }

                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each upload area sets uploadType before opening the menu, and the example button and
        // close button toggle the example overlay's visibility.
        switch(v.getId()){
            case R.id.about_btn_back:
                finish();
                break;
            case R.id.about_example:
                exampleLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.recognise_upload_titlecard_btn:
                uploadType = 1;
                getImage();
                break;
            case R.id.recognise_upload_workcard_btn:
                uploadType = 2;
                getImage();
                break;
            case R.id.recognise_upload_idcard_btn:
                uploadType = 0;
                getImage();
                break;
            case R.id.btn_add:

                uploadFiles();

                break;
            case R.id.recognise_example_close_btn:
                exampleLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_settting_recognise);

        initView();

    }

    /**
     * Repeats the required-path check because the method is public and can be called apart from
     * the enabled button. It shows a loading dialog, then uploads on a background thread and
     * handles the outcome on the UI thread.
     */
    public void uploadFiles(){

        if(titleCardPath != null && !titleCardPath.equals("") && workCardPath != null && !workCardPath.equals("")){

            final ProgressDialog dlg = new LoadingDialog(NewRecogniseActiviry.this, "正在提交...");
            dlg.show();

            new AsyncTask<Void,Void,String>(){
                @Override
                protected String doInBackground(Void... params) {

                    String result = null;

                    try{

                        HttpPost post = new HttpPost(ServerSetting.apply("http://203.0.113.10:18680//DoctorAPI/api/upload/auth"));
                        MultipartEntity multiEntity = new MultipartEntity();
                        // The "dpnumber" part carries the current user from PrefsHelper alongside
                        // the images.
                        multiEntity.addPart("dpnumber", new StringBody(PrefsHelper.getInstance().getCurrentUser()));


                        // Every card is added under the same part name "images", in the order ID,
                        // title, work, and each file first goes through ImageZoomUtils.zoomToFix
                        // with 200.
                        if(IDCardPath != null && !IDCardPath.equals("")){
                            File idCardFile = new File(IDCardPath);
                            multiEntity.addPart("images", new FileBody(ImageZoomUtils.zoomToFix(IDCardPath, 200)));
                        }

                        if(titleCardPath != null && !titleCardPath.equals("")){
                            File titleCardFile = new File(titleCardPath);
                            multiEntity.addPart("images", new FileBody(ImageZoomUtils.zoomToFix(titleCardPath, 200)));
                        }

                        if(workCardPath != null && !workCardPath.equals("")){
                            File workCardFile = new File(workCardPath);
                            multiEntity.addPart("images", new FileBody(ImageZoomUtils.zoomToFix(workCardPath, 200)));
                        }

                        // The connection manager is shut down in finally, so it is released on
                        // success, on a non-2xx status and on an exception. Only a 2xx body
                        // becomes the result; anything else, including any exception, returns
                        // null.
                        HttpClient client = new DefaultHttpClient();
                        try{
                            post.setEntity(multiEntity);
                            HttpResponse response = client.execute(post);
                            int statusCode = response.getStatusLine().getStatusCode();
                            if(statusCode >= 200 && statusCode < 300){
                                result = EntityUtils.toString(response.getEntity(), "UTF-8");
                            }
                        }finally{
                            client.getConnectionManager().shutdown();
                        }

                    }catch(Exception e){
                        e.printStackTrace();
                    }

                    return result;
                }

                @Override
                protected void onPostExecute(String result) {

                    // A null or blank result is treated as failure; the activity stays open so the
                    // user can retry.
                    LogUtils.i(getClass().getName(),"result:"+result);

                    if(StringUtils.isNullOrBlank(result)){
                        Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
                        imageList.clear();
                        // The tracking task gets the current user, serial number and condition
                        // code from PrefsHelper. It runs via TaskExecutor, and the activity
                        // finishes without waiting for it.
                        TaskExecutor.execute(new UploadAuthTrackingTask(), new UploadAuthTrackingTask.AuthTrackingParams(PrefsHelper.getInstance()
                                .getCurrentUser(), PrefsHelper.getInstance().getSerialNumber(), PrefsHelper.getInstance()
                                .getConditionCode()));
                        Intent data = new Intent();
                        data.putExtra("status","正在审核");
                        setResult(STATUS_RESULT,data);
                        NewRecogniseActiviry.this.finish();
                    }
                    // The dialog is dismissed on both outcomes; an exception from dismiss is only
                    // logged.
                    try{
                        dlg.dismiss();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }.execute();


        } else {
            // Shown when the title-card or work-card path is still missing; nothing is sent.
            Toast.makeText(getApplicationContext(), "提交资料不完整！", Toast.LENGTH_SHORT).show();
        }

    }
}
