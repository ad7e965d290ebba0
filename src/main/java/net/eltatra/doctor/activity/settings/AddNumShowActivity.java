/*
 * Shows one add-number appointment loaded from the server and lets the current user confirm it.
 * onCreate reads either a serialized AddNumber or an id string from the intent, binds the views in
 * initView, then calls loadAddNumber, which posts the id on a background task and hands the JSON
 * reply to initData. initData fills the screen and decides whether the confirm button shows. On
 * confirm, onClick either opens a payment screen when the price is above zero or calls
 * updateAddNumber, which posts status 1 and closes the screen on a 202 reply. The fields price,
 * patientNum, doctorNum and addNumMessage are set by initData and read by onClick, so confirm
 * depends on the load having finished first.
 */
package net.eltatra.doctor.activity.settings;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.friend.FriendIntroduceActivity;
import net.eltatra.doctor.activity.friend.PatientIntroduceActivity;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.AddNumber;
import net.eltatra.doctor.bean.AddNumberMessage;
import net.eltatra.doctor.bean.BaseMessage;
import net.eltatra.doctor.bean.ChatSession;
import net.eltatra.doctor.bean.ResponseResult;
import net.eltatra.doctor.bean.SessionType;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.constance.Actions;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao2.SessionDao;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.request.SendIdCardTask;
import net.eltatra.doctor.util.IntentHelper;
import net.eltatra.doctor.util2.DateUtils;
import net.eltatra.doctor.util2.ImageLoader2;
import net.eltatra.doctor.util2.LogUtils;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util2.StringUtils;
import net.eltatra.doctor.util2.TaskExecutor;

public class AddNumShowActivity extends BaseActivity implements View.OnClickListener {

    public static final int resultAddress = 14000;

    private ImageButton btn_back;
    private Button btn_add_ok;
    private TextView tv_doctor_name_content;
    private TextView tv_add_time_content;
    private TextView tv_add_address_content;
    private TextView tv_add_price_content;
    private TextView tv_add_status_content;
    private TextView about_title;
    /**
     * Appointment on screen: first taken from the intent extra, then replaced by whatever initData
     * parses from the server reply. onClick reads its id for both payment and confirmation.
     */
    private AddNumber addNumMessage;
    /**
     * Account numbers of the two parties, filled by initData and passed to the payment screen.
     * Each stays null when its user is not stored locally.
     */
    private String patientNum;
    private String doctorNum;
    private UserDao userDao = new UserFriendDao();
    /**
     * Price as text, made by joining getNumPrice with an empty string. onClick parses it back as a
     * double to choose between paying and confirming directly, so it only holds a usable value
     * after initData has run.
     */
    private String price = "";

    /**
     * Parses the reply into an AddNumber and fills the views from it. Both parties are looked up
     * in the local friend store by id. The stored user type decides who is featured: a doctor
     * viewer sees the patient, and any other viewer sees the doctor.
     */
    private void initData(String result){
        Gson gson = new Gson();
        AddNumber addNumber = gson.fromJson(result, AddNumber.class);
        this.addNumMessage = addNumber;
        if(addNumber != null){

            final User doctor = new UserFriendDao().getFriendById(addNumber.getDoctorId());
            final User patient = new UserFriendDao().getFriendById(addNumber.getPatientId());
            // Either lookup returns null for a user not stored locally. The NullPointerException
            // is caught so the rest of the screen still fills, with the number fields left as they
            // were.
            try {
                patientNum = patient.getDpNumber();
                doctorNum = doctor.getDpNumber();
            }catch (NullPointerException e){
                e.printStackTrace();
            }

            price = addNumber.getNumPrice()+"";

            // Doctor viewers get the patient's name from the user DAO, plus the patient's avatar,
            // gender and age.
            if(PrefsHelper.getInstance().getUserType().equals("doctor")){
                tv_doctor_name_content.setText(userDao.getUserName(addNumber.getPatientId()));
                // Both exceptions and out-of-memory errors are printed and ignored, so a failed
                // avatar load does not stop the other views from filling.
                try{ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(patient.getHeader()), (ImageView)findViewById(R.id.addnum_header), ImageLoader2.getDefaultDisplayOptions());}
                catch(Exception e){e.printStackTrace();}catch(OutOfMemoryError e){e.printStackTrace();}
                findViewById(R.id.addnum_header).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the avatar opens a profile that depends on the user type. For
                        // another user, type 1 opens FriendIntroduceActivity and type 2 opens
                        // PatientIntroduceActivity, each with the number in a user_id extra. When
                        // the number matches the signed-in user, the viewer's own page opens
                        // instead. Other types do nothing.
                        if(!patient.getDpNumber().equals(PrefsHelper.getInstance().getCurrentUser())){
                            if(patient.getUserType() == 1){
                                Intent intent =  IntentHelper.createIntent(v.getContext(),FriendIntroduceActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("user_id", patient.getDpNumber());
                                intent.putExtras(bundle);
                                v.getContext().startActivity(intent);
                            }else if(patient.getUserType() == 2){
                                Intent intent =  IntentHelper.createIntent(v.getContext(),PatientIntroduceActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("user_id", patient.getDpNumber());
                                intent.putExtras(bundle);
                                v.getContext().startActivity(intent);
                            }
                        }else{
                            if(patient.getUserType() == 1){
                                Intent intent = IntentHelper.createIntent(v.getContext(),DMineActivity.class);
                                v.getContext().startActivity(intent);
                            }else if(patient.getUserType() == 2){
                                Intent intent = IntentHelper.createIntent(v.getContext(),PMineActivity.class);
                                v.getContext().startActivity(intent);
                            }
                        }
                    }
                });
                ((TextView)findViewById(R.id.addnum_label)).setText("用户信息");
                if(patient != null){
                    ((TextView)findViewById(R.id.addnum_title)).setText(patient.getGender()==1?"男":"女");
                    ((TextView)findViewById(R.id.addnum_hospital)).setText(DateUtils.getAge(patient.getBirthday())+"岁");
                }
            }else{
                // Non-doctor viewers see the doctor's real name and avatar, with the title and
                // hospital read from the doctor's properties map. If the doctor is not stored
                // locally, none of these views are written.
                if(doctor != null){
                    tv_doctor_name_content.setText(doctor.getRealName());
                    try{ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(doctor.getHeader()), (ImageView)findViewById(R.id.addnum_header), ImageLoader2.getDefaultDisplayOptions());}
                    catch(Exception e){e.printStackTrace();}catch(OutOfMemoryError e){e.printStackTrace();}
                    findViewById(R.id.addnum_header).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same routing as the patient avatar above, applied to the doctor.
                            if(!doctor.getDpNumber().equals(PrefsHelper.getInstance().getCurrentUser())){
                                if(doctor.getUserType() == 1){
                                    Intent intent =  IntentHelper.createIntent(v.getContext(),FriendIntroduceActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("user_id", doctor.getDpNumber());
                                    intent.putExtras(bundle);
                                    v.getContext().startActivity(intent);
                                }else if(doctor.getUserType() == 2){
                                    Intent intent =  IntentHelper.createIntent(v.getContext(),PatientIntroduceActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("user_id", doctor.getDpNumber());
                                    intent.putExtras(bundle);
                                    v.getContext().startActivity(intent);
                                }
                            }else{
                                if(doctor.getUserType() == 1){
                                    Intent intent = IntentHelper.createIntent(v.getContext(),DMineActivity.class);
                                    v.getContext().startActivity(intent);
                                }else if(doctor.getUserType() == 2){
                                    Intent intent = IntentHelper.createIntent(v.getContext(),PMineActivity.class);
                                    v.getContext().startActivity(intent);
                                }
                            }
                        }
                    });
                    ((TextView)findViewById(R.id.addnum_label)).setText("医生信息");
                    ((TextView)findViewById(R.id.addnum_title)).setText(doctor.getProperties().get("title"));
                    ((TextView)findViewById(R.id.addnum_hospital)).setText(doctor.getProperties().get("hospital"));
                }
            }

            // getNumDateTime is treated as epoch milliseconds. tv_add_time_content is the
            // addnum_time view, which is written again below in a 24-hour form, so the later text
            // is what stays on screen.
            Date date = new Date(addNumber.getNumDateTime());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm E");
            tv_add_time_content.setText(sdf.format(date));
            tv_add_address_content.setText(addNumber.getNumAddress());
            // The same price value feeds both this view and the fee line below, so e.g. a price of
            // 50 reads as ￥50 in both.
            tv_add_price_content.setText("￥" + addNumber.getNumPrice());

            // The fee line is made visible only here, so it appears only once a reply has been
            // parsed.
            TextView fee = (TextView)findViewById(R.id.addnum_fee);
            fee.setVisibility(View.VISIBLE);
            fee.setText("本次服务费￥"+addNumber.getNumPrice());

            TextView pay = (TextView)findViewById(R.id.addnum_paystatus);
            // Status 1 shows green confirmed text, -1 shows grey cancelled text, and any other
            // value shows red pending text. The switch further down may rewrite this view's text,
            // because tv_add_status_content points at the same view, but the colour set here
            // stays.
            if(addNumber.getNumStatus() == 1){
                pay.setText("已确认");pay.setTextColor(Color.rgb(0, 230, 0));
            }else if(addNumber.getNumStatus() == -1){
                pay.setText("已取消");pay.setTextColor(Color.rgb(180,180,180));
            }else{
                pay.setText("待确认");pay.setTextColor(Color.rgb(230, 0, 0));
            }


            ((TextView)findViewById(R.id.addnum_createat)).setText("创建时间："+new SimpleDateFormat("yyyy年MM月dd日").format(new Date(addNumber.getCreateDate())));
            TextView location = ((TextView)findViewById(R.id.addnum_address));
            // This view is also tv_add_address_content, so the raw address set above is
            // overwritten here. A blank address becomes a placeholder.
            if(StringUtils.isNotBlank(addNumber.getNumAddress())){
                location.setText(addNumber.getNumAddress());
            }else{
                location.setText("未填写就诊地点");
            }
            ((TextView)findViewById(R.id.addnum_time)).setText(new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(new Date(addNumber.getNumDateTime())));
            ((TextView)findViewById(R.id.addnum_remark)).setText(StringUtils.isNotBlank(addNumber.getNumRemark())?addNumber.getNumRemark():"暂无备注信息");


            // Decides the confirm button. It is hidden for cancelled (-1) and confirmed (1). For a
            // doctor viewer it is shown when the status is 0 or any unlisted value. For status 0
            // with a price of 0, the doctor also sees the label changed to confirm; with a
            // positive price the layout's label stays. Non-doctor viewers with status 0 or other
            // values keep the layout's visibility.
            switch (addNumber.getNumStatus()){
                case -1:
                    tv_add_status_content.setText("已取消");
                    findViewById(R.id.btn_add_ok).setVisibility(View.GONE);
                    break;
                case 0:
                    if(PrefsHelper.getInstance().getUserType().equals("doctor")){
                        if(addNumber.getNumPrice() == 0){
                            findViewById(R.id.btn_add_ok).setVisibility(View.VISIBLE);
                            ((TextView)findViewById(R.id.btn_add_ok)).setText("确认");
                        }
                        tv_add_status_content.setText("待确认");
                        findViewById(R.id.btn_add_ok).setVisibility(View.VISIBLE);
                    }
                    break;
                case 1:
                    tv_add_status_content.setText("已确认");
                    findViewById(R.id.btn_add_ok).setVisibility(View.GONE);
                    break;
                default:
                    if(PrefsHelper.getInstance().getUserType().equals("doctor")){
                        tv_add_status_content.setText("待确认");
                        findViewById(R.id.btn_add_ok).setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    /**
     * Binds views and listeners. It must run before initData, which writes to these fields. The
     * back button, the confirm button and the address view all route their clicks to onClick.
     */
    private void initView() {
        btn_back = (ImageButton) this.findViewById(R.id.btn_back);
        about_title = (TextView) this.findViewById(R.id.about_title);
        tv_doctor_name_content = (TextView) this.findViewById(R.id.addnum_username);
        tv_add_time_content = (TextView) this.findViewById(R.id.addnum_time);
        tv_add_address_content = (TextView) this.findViewById(R.id.addnum_address);
        tv_add_address_content.setOnClickListener(this);
        tv_add_price_content = (TextView)this.findViewById(R.id.addnum_price);
        tv_add_status_content = (TextView) this.findViewById(R.id.addnum_paystatus);

        btn_add_ok = (Button) this.findViewById(R.id.btn_add_ok);

        btn_back.setOnClickListener(this);
        btn_add_ok.setOnClickListener(this);

        about_title.setText("加诊确认");
    }

    /**
     * Marks the appointment confirmed by posting an AddNumber that carries only the id and status
     * 1, as JSON under the key data. Any exception during the request leaves the response as the
     * empty string.
     */
    private void updateAddNumber(final String numId){
        final ProgressDialog dialog = new LoadingDialog(this, "正在查询加诊...");
        dialog.show();
        new AsyncTask<Void,Void,String>(){

            @Override
            protected String doInBackground(Void... params) {
                String response = "";
                try {

                    Map<String, String> data = new HashMap<>();
                    AddNumber addNumber = new AddNumber();
                    addNumber.setNumId(numId);
                    addNumber.setNumStatus(1);
                    data.put("data", new Gson().toJson(addNumber));
                    LogUtils.i(this.getClass().getName(), "-----:" + new Gson().toJson(addNumber));
                    response = HttpUtil.doPost("http://203.0.113.10:18680/DoctorAPI/api/addnumber/save?",data);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(String result) {
                LogUtils.i(this.getClass().getName(), "result:" + result);
                new ResponseResult();
                Gson gson = new Gson();
                ResponseResult resoponseResult = gson.fromJson(result, ResponseResult.class);
                // an empty response (request failed) parses to null
                switch(resoponseResult == null ? 0 : resoponseResult.getCode()){
                    // Only code 202 counts as success and finishes the screen. Any other code,
                    // including the 0 used for an unparsed reply, shows a server-error toast and
                    // keeps the screen open.
                    case 202:
                        AddNumShowActivity.this.finish();
                        break;
                    default:
                        Toast.makeText(AddNumShowActivity.this.getApplicationContext(), "服务器异常..", Toast.LENGTH_LONG).show();
                        break;
                }

                // Dismissal is wrapped because the activity may already be finishing when the task
                // returns, and dismissing a dialog whose window is gone can throw.
                try {
                    dialog.dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * Fetches the full appointment by id under the key numId. Only a non-blank reply reaches
     * initData. Request failures leave the response empty and end in a toast instead.
     */
    private void loadAddNumber(final String numId){
        final ProgressDialog dialog = new LoadingDialog(this, "正在查询加诊...");
        dialog.show();
        new AsyncTask<Void,Void,String>(){

            @Override
            protected String doInBackground(Void... params) {
                String response = "";
                try {
                    Map<String, String> data = new HashMap<>();
                    data.put("numId", numId);
                    response = HttpUtil.doPost("http://203.0.113.10:18680/DoctorAPI/api/addnumber/info?",data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(String result) {
                LogUtils.i(this.getClass().getName(), "result:" + result);
                if(StringUtils.isNotBlank(result)){
                    initData(result);
                }else{
                    Toast.makeText(AddNumShowActivity.this.getApplicationContext(), "服务器异常..", Toast.LENGTH_LONG).show();
                }
                try {
                    dialog.dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        // On confirm, the loaded price is compared with zero. A positive fee opens
        // NewPayForActivity with type addition, the id, the fee and both account numbers. A free
        // appointment is confirmed directly through updateAddNumber.
        switch (v.getId()) {
            case R.id.btn_back:
                this.finish();
                break;
            case R.id.btn_add_ok:
                if(Double.parseDouble(price)>0){
                    Intent intent = new Intent(this, NewPayForActivity.class);
                    intent.putExtra("type","addition");
                    intent.putExtra("numId",addNumMessage.getNumId());
                    intent.putExtra("fee",price);
                    intent.putExtra("patientNumber",patientNum);
                    intent.putExtra("doctorNumber",doctorNum);
                    this.startActivity(intent);
                }else{
                    updateAddNumber(addNumMessage.getNumId());
                }
                break;
            // btn_add_no takes the same update path as a free confirmation.
            case R.id.btn_add_no:
                updateAddNumber(addNumMessage.getNumId());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_setting_addnum_select);
        Intent intent = this.getIntent();
        // The extra may hold a whole AddNumber, or only its id under addNumId. In both cases the
        // screen reloads from the server rather than showing the passed object. With neither, no
        // views are bound and nothing loads.
        addNumMessage = (AddNumber) intent.getSerializableExtra("addNumMessage");
        if(addNumMessage == null){
            String addNumId = intent.getStringExtra("addNumId");
            if(StringUtils.isNotBlank(addNumId)){
                initView();
                loadAddNumber(addNumId);
            }
        }else{
            initView();
            loadAddNumber(addNumMessage.getNumId());
        }
    }

    /**
     * Builds a cancel chat message tied to the given add-number id, addressed to the same
     * recipient and marked read, then sends it on a background task. The message id is the current
     * time in milliseconds. When the task completes, whatever its Boolean result, two ordered
     * broadcasts carry that id so listeners can locate the message. The chat session is saved at
     * once, without waiting for the send, and the screen finishes right after.
     */
    public void sendCancelMessage(AddNumberMessage addNumberMessage){
        String addid = addNumberMessage.getAddNumberId();
        String cancelText = "取消订单";
        if (StringUtils.isNotBlank(cancelText)) {
            final long messageID = System.currentTimeMillis();
            AddNumberMessage message = new AddNumberMessage();
            message.setData(cancelText);
            message.setTo(addNumberMessage.getTo());
            message.setFrom(PrefsHelper.getInstance().getCurrentUser());
            message.setTime(new Date().getTime());
            message.setGroupId(null);
            message.setMessageId("" + messageID);
            message.setIsread(1);
            message.setAddNumberId(addid);
            SendIdCardTask request = new SendIdCardTask();
            request.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<Boolean>() {
                @Override
                public void handle(Boolean result) {
                    Intent i = new Intent(Actions.ACTION_SNEDMESSAGE);
                    i.putExtra("MessageID", messageID + "");
                    sendOrderedBroadcast(i, null);

                    Intent addMessageIntent = new Intent(Actions.MESSAGE_ADD_ACTION);
                    addMessageIntent.putExtra("messageID", messageID + "");
                    AddNumShowActivity.this.sendOrderedBroadcast(addMessageIntent, null);
                }
            });
            TaskExecutor.execute(request, new BaseMessage[]{message});

            ChatSession chatSession = new ChatSession();
            chatSession.setLastMessageId(messageID + "");
            chatSession.setPriority(message.getTime());
            chatSession.setSessionType(SessionType.CHAT);
            chatSession.setSessionName(null);
            chatSession.setTargetId(null);
            chatSession.setSessionText(message.getData());
            chatSession.setMessageType(message.getMessageType());
            SessionDao sessionService = new SessionDao();
            sessionService.addSession(chatSession);
        }

        finish();
    }
}
