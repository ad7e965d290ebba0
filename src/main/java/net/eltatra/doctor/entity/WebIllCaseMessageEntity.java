/*
 * Renders a chat message that shares an illness case as a row in a chat list. The constructor
 * resolves the sender and the current user into User records, using the local friend table first
 * and the server only for a missing sender. getConvertView then builds the row on the sender's
 * side, with avatar, verification badge, optional time line and a case summary read from the local
 * case store. It also wires the avatar to a profile screen, the body to a web view of the case,
 * and a long press to a forward menu.
 */
package net.eltatra.doctor.entity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import net.eltatra.d2p.doctor.beans.Message;
import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.d2p.doctor.beans.WebIllCase;
import net.eltatra.d2p.doctor.beans.WebIllCaseMessage;
import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.friend.FriendIntroduceActivity;
import net.eltatra.doctor.activity.friend.PatientIntroduceActivity;
import net.eltatra.doctor.activity.illcase.WebIllCaseActivity;
import net.eltatra.doctor.activity.picker.SingleUserPickerActivity;
import net.eltatra.doctor.activity.settings.DMineActivity;
import net.eltatra.doctor.activity.settings.PMineActivity;
import net.eltatra.doctor.adapter.IllCaseListAdapter;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao.WebIllCaseDao;
import net.eltatra.doctor.dao.impl.UserDaoImpl;
import net.eltatra.doctor.dao.impl.WebIllCaseDaoImpl;
import net.eltatra.doctor.dialog.MenuDialog;
import net.eltatra.doctor.dialog.MenuDialogItem;
import net.eltatra.doctor.manager.ConnectionManager;
import net.eltatra.doctor.manager.IntentManager;
import net.eltatra.doctor.utils.AppUtils;
import net.eltatra.doctor.utils.AsyncTaskUtils;
import net.eltatra.doctor.utils.DateUtils;
import net.eltatra.doctor.utils.ImageLoaderUtils;
import net.eltatra.doctor.utils.LogUtil;
import net.eltatra.doctor.widget.AsyncImageView;

@SuppressLint("SimpleDateFormat")
public class WebIllCaseMessageEntity extends MessageEntity {

    /**
     * Looks up the sender in the local friend table; when absent, fetches the profile from the
     * server connection and stores it locally so later rows skip the network. Any exception during
     * the fetch is printed and leaves user null, which the rendering code treats as unknown and
     * shows the default avatar. The current user's own record comes only from the local table, so
     * self may stay null.
     */
    public WebIllCaseMessageEntity(Message mMessage) {
        super(mMessage);
        webillCaseMessage = (WebIllCaseMessage) mMessage;
        user = new UserDaoImpl().getFriendById(mMessage.getFrom());
        if(user == null) {
            try {
                user = ConnectionManager.getInstance().getConnection().getUserProvider().getUserInfo(mMessage.getFrom());
                if(user != null){
                    new UserDaoImpl().insertFriend(user);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        self = new UserDaoImpl().getFriendById(AppUtils.getInstance().getCurrentUser());
    }
    /**
     * These null initializers run after super(...) returns and before the constructor body, so the
     * assignments made in the constructor are not overwritten.
     */
    WebIllCaseMessage webillCaseMessage = null;
    User user = null;
    User self = null;
    private WebIllCaseDao webillCaseDao = new WebIllCaseDaoImpl();
    private UserDaoImpl profileDao = new UserDaoImpl();

    @Override
    protected View inflateView(Context context) {
        // A message whose sender equals the logged-in user gets the right-aligned bubble; every
        // other message gets the left one.
        if (webillCaseMessage.getFrom().equals(AppUtils.getInstance().getCurrentUser())) {
            return LayoutInflater.from(context).inflate(R.layout.chatting_item_msg_text_right, null);
        } else {
            return LayoutInflater.from(context).inflate(R.layout.chatting_item_msg_text_left, null);
        }
    }

    @Override
    public View getConvertView(final Context context, View convertView, ViewGroup parent, boolean isShowTime) {
        // A fresh row is inflated on every call and convertView is ignored, so the click listeners
        // below always bind to this message rather than to a recycled one.
        final View parentView = inflateView(context);
        parentView.setTag(null);
        View view = null;
        RelativeLayout contentView = (RelativeLayout) parentView.findViewById(R.id.chatview_item_body);

        // Clears the body so only one case card sits in it; inflate with a non-null root attaches
        // the card and returns that root, so view below is the body layout itself.
        contentView.removeAllViews();
        if (webillCaseMessage.getFrom().equals(AppUtils.getInstance().getCurrentUser())) {
            // 外部视图
            view = LayoutInflater.from(context).inflate(R.layout.item_chatitem_illcase_right, contentView);
            // Uses the stored avatar when present; otherwise loads the bundled default head
            // drawable, and an OutOfMemoryError while decoding it is printed instead of crashing
            // the list.
            if (self != null && self.getHeader() != null) {
                ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(self.getHeader()),(AsyncImageView) view.findViewById(R.id.illcase_selection_list_item_header),ImageLoaderUtils.getDefaultDisplayOptions());
            } else {
                try {
                    ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(R.drawable.head),(ImageView) view.findViewById(R.id.illcase_selection_list_item_header),ImageLoaderUtils.getDefaultDisplayOptions());
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
            // A user type of 1 shows the verification badge, choosing recognise_s when status is 2
            // and recognise_n for any other status; all other types, or an unknown user, hide the
            // badge.
            if (self != null && self.getUserType() == 1) {
                ((ImageView) view.findViewById(R.id.user_recognise)).setVisibility(View.VISIBLE);
                if (self.getStatus() == 2) {
                    ((ImageView) view.findViewById(R.id.user_recognise)).setBackgroundResource(R.drawable.recognise_s);
                } else {
                    ((ImageView) view.findViewById(R.id.user_recognise)).setBackgroundResource(R.drawable.recognise_n);
                }
            } else {
                ((ImageView) view.findViewById(R.id.user_recognise)).setVisibility(View.GONE);
            }
        } else {
            // 外部视图
            view = LayoutInflater.from(context).inflate(R.layout.item_chatitem_illcase_left, contentView);
            if (user != null && user.getHeader() != null) {
                ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(user.getHeader()),(AsyncImageView) view.findViewById(R.id.illcase_selection_list_item_header),ImageLoaderUtils.getDefaultDisplayOptions());
            } else {
                try {
                    ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(R.drawable.head),(AsyncImageView) view.findViewById(R.id.illcase_selection_list_item_header),ImageLoaderUtils.getDefaultDisplayOptions());
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }

            if (user != null && user.getUserType() == 1) {
                ((ImageView) view.findViewById(R.id.user_recognise)).setVisibility(View.VISIBLE);
                if (user.getStatus() == 2) {
                    ((ImageView) view.findViewById(R.id.user_recognise)).setBackgroundResource(R.drawable.recognise_s);
                } else {
                    ((ImageView) view.findViewById(R.id.user_recognise)).setBackgroundResource(R.drawable.recognise_n);
                }
            } else {
                ((ImageView) view.findViewById(R.id.user_recognise)).setVisibility(View.GONE);
            }
        }

        // The caller decides through isShowTime whether this row starts a new time group; when it
        // does not, the time bar is removed from layout entirely.
        if (isShowTime) {
            // 发送时间线
            ((LinearLayout) parentView.findViewById(R.id.mc_tv_sendtime_layout)).setVisibility(View.VISIBLE);
            ((TextView) parentView.findViewById(R.id.mc_tv_sendtime)).setText(DateUtils.getFriendlyDate12(webillCaseMessage.getTime()) + "");
        } else {
            ((LinearLayout) parentView.findViewById(R.id.mc_tv_sendtime_layout)).setVisibility(View.GONE);
        }
        ImageView user_header = (ImageView) view.findViewById(R.id.illcase_selection_list_item_header);
        user_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prefers the profile's DpNumber and falls back to the raw message id when the
                // profile is unknown, so a click still works before the profile has loaded.
                String userId ="";
               if (webillCaseMessage.getFrom().equals(AppUtils.getInstance().getCurrentUser())) {
                    userId = self != null ? self.getDpNumber() : AppUtils.getInstance().getCurrentUser();
                }else{
                    userId = user != null ? user.getDpNumber() : webillCaseMessage.getFrom();
                }
               UserDaoImpl profileDao = new UserDaoImpl();
               // The user type is read from the local table, so a user missing there gets whatever
               // default getUserType returns, and only types 1 and 2 open a screen.
               int userType = profileDao.getUserType(userId);
                // Another user's avatar opens their introduction page with user_id in the extras;
                // the current user's own avatar opens their settings screen instead, with no
                // extras.
                if(!userId.equals(AppUtils.getInstance().getCurrentUser())){
                    if(userType == 1){//如果是医生跳转到医生详情界面
                        Intent intent = IntentManager.createIntent(v.getContext(), FriendIntroduceActivity.class);
                        Bundle b = new Bundle();
                        b.putString("user_id", userId);
                        intent.putExtras(b);
                        v.getContext().startActivity(intent);
                    }else if(userType == 2){//如果是病人跳转到病人详情界面
                        Intent intent = IntentManager.createIntent(v.getContext(), PatientIntroduceActivity.class);
                        Bundle b = new Bundle();
                        b.putString("user_id", userId);
                        intent.putExtras(b);
                        v.getContext().startActivity(intent);
                    }
                }else{
                    if(userType == 1){//如果是医生跳转到医生详情界面
                        Intent intent = IntentManager.createIntent(v.getContext(), DMineActivity.class);
                        v.getContext().startActivity(intent);
                    }else if(userType == 2){//如果是病人跳转到病人详情界面
                        Intent intent = IntentManager.createIntent(v.getContext(), PMineActivity.class);
                        v.getContext().startActivity(intent);
                    }
                }
            }
        });
        // The message payload holds the case id; when no local case matches, the card keeps only
        // the layout's default texts and no image is loaded.
        net.eltatra.doctor.bean.IllCase illcase = webillCaseDao.getWebIllCaseJsonById(webillCaseMessage.getData());
        if (illcase != null) {
            ((TextView) view.findViewById(R.id.illcase_selection_list_item_name)).setText(illcase.getAuthor().getRealname());
        // createDate must match the ISO-like pattern with milliseconds; a parse failure is printed
        // and leaves the time field blank.
        try {
            ((TextView) view.findViewById(R.id.illcase_selection_list_item_time)).setText(DateUtils.getFriendlyDate(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").parse(illcase.getCreateDate()).getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String remark = illcase.getSymptom();
        // Only texts longer than 10 characters are cut: a 12-character symptom keeps its first 9
        // and gains "...", while one of 10 or fewer stays whole. The same rule is applied to
        // diagnosis and onset below.
        if (remark.length() > 10) {
            remark = remark.substring(0, 9) + "...";
        }
        SpannableStringBuilder spannalbe = new SpannableStringBuilder("症状：" + remark);
        ForegroundColorSpan foregroundColorSpan = null;
        // When the message was sent to the current user the labels get dark grey (33,33,33),
        // otherwise near-white (250,250,250), so the label contrasts with the bubble colour of
        // each side. The same span object is reused for all three fields.
        if(webillCaseMessage.getTo().equals(AppUtils.getInstance().getCurrentUser())) {
        	foregroundColorSpan = new ForegroundColorSpan(Color.argb(255, 33, 33, 33));
        }else{
        	foregroundColorSpan = new ForegroundColorSpan(Color.argb(255, 250, 250, 250));
        }
        // The span covers characters 0 to 2 of the combined string, which falls inside the
        // three-character label.
        spannalbe.setSpan(foregroundColorSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) view.findViewById(R.id.illcase_selection_list_item_remark)).setText(spannalbe);
        ((TextView) view.findViewById(R.id.illcase_selection_list_item_remark)).setEllipsize(TextUtils.TruncateAt.valueOf("END"));

        String diagnose = illcase.getDiagnose();
        if (diagnose.length() > 10) {
            diagnose = diagnose.substring(0, 9) + "...";
        }
        SpannableStringBuilder spannalbeDiagnose = new SpannableStringBuilder("诊断：" + diagnose);
        spannalbeDiagnose.setSpan(foregroundColorSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) view.findViewById(R.id.illcase_selection_list_item_diagnose)).setText(spannalbeDiagnose);
        ((TextView) view.findViewById(R.id.illcase_selection_list_item_diagnose)).setEllipsize(TextUtils.TruncateAt.valueOf("END"));

        String illProcess = illcase.getCondition();
        if (illProcess.length() > 10) {
            illProcess = illProcess.substring(0, 9) + "...";
        }
        SpannableStringBuilder spannalbeProcess = new SpannableStringBuilder("发病：" + illProcess);
        spannalbeProcess.setSpan(foregroundColorSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) view.findViewById(R.id.illcase_selection_list_item_illprocess)).setText(spannalbeProcess);
        ((TextView) view.findViewById(R.id.illcase_selection_list_item_illprocess)).setEllipsize(TextUtils.TruncateAt.valueOf("END"));

        // The attached case image is fetched off the main thread by the adapter's ImageTask, which
        // fills the image view when done.
        AsyncTaskUtils.execute(new IllCaseListAdapter.ImageTask((ImageView) view.findViewById(R.id.illcase_selection_list_item_affiximg)),illcase.getImage());
        }

        // Clicking the case body opens the web case viewer; both the case id and the current user
        // id are URI-encoded so reserved characters cannot break the query string.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), WebIllCaseActivity.class);
                String url = "http://203.0.113.10:4000/illcase/info?guid=" + Uri.encode(webillCaseMessage.getData()) + "&dpnumber=" + Uri.encode(AppUtils.getInstance().getCurrentUser());
                intent.putExtra("url", url);
                // The viewer receives the type extra as the string "2", not an integer, so the
                // receiving side must read it as a string.
                intent.putExtra("type", "2");
                LogUtil.i(getClass().getName(), "Path:" + url);
                v.getContext().startActivity(intent);
            }
        });
        // The dialog is built once per row and is only shown on a long press, so rows that are
        // never long-pressed never display it.
        final MenuDialog dialog = new MenuDialog(context, "选择操作");
        dialog.addMenuItem(new MenuDialogItem("转发消息", new MenuDialogItem.OnMenuClickListener() {
            @Override
            public void handleClick() {
                // Forwarding hands only the message id to the picker, which locates the message
                // itself.
                Intent intent = IntentManager.createIntent(context, SingleUserPickerActivity.class);
                intent.putExtra("messageid", webillCaseMessage.getMessageId());
                context.startActivity(intent);
            }
        }));
        parentView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press so the body's short-click handler does
                // not also fire.
                dialog.show();
                return true;
            }
        });
        return parentView;
    }

    @Override
    public Message getMessage() {
        // Returns the same object passed to the constructor, now typed as a case message.
        return webillCaseMessage;
    }

}
