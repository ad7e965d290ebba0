/*
 * Builds the list row for one chat text message. The constructor finds the sender locally, or
 * fetches and stores it on a miss, and also loads the current user's record. getConvertView
 * inflates a left or right layout through inflateView and fills in the avatar, name, badge, time,
 * body and send state. It also wires an avatar click to profile screens and a long press to a
 * popup with add-expression, copy and forward actions. The body passes through expression
 * conversion, then processUrl and processActivity, which add clickable spans to the same
 * SpannableString in place.
 */
package net.eltatra.doctor.entity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.eltatra.d2p.doctor.beans.Message;
import net.eltatra.d2p.doctor.beans.TextMessage;
import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.d2p.doctor.utils.StringUtils;
import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.friend.FriendIntroduceActivity;
import net.eltatra.doctor.activity.friend.PatientIntroduceActivity;
import net.eltatra.doctor.activity.picker.ExpressionGroupPicker;
import net.eltatra.doctor.activity.picker.SingleUserPickerActivity;
import net.eltatra.doctor.activity.settings.DMineActivity;
import net.eltatra.doctor.activity.settings.PMineActivity;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao.impl.MessageDaoImpl;
import net.eltatra.doctor.dao.impl.UserDaoImpl;
import net.eltatra.doctor.manager.ConnectionManager;
import net.eltatra.doctor.manager.IntentManager;
import net.eltatra.doctor.utils.AppUtils;
import net.eltatra.doctor.utils.DateUtils;
import net.eltatra.doctor.utils.FaceConversionUtils;
import net.eltatra.doctor.utils.ImageLoaderUtils;
import net.eltatra.doctor.utils.LogUtil;
import net.eltatra.doctor.widget.ClickableActivitySpan;
import net.eltatra.doctor.widget.ClickableUrlSpan;
import net.eltatra.doctor.widget.CustomPopupWindow;

public class TextMessageEntity extends MessageEntity {
	/**
	 * The same object the base class holds, cast once so text-specific getters are available.
	 */
	private TextMessage textMessage;
	/**
	 * Replaced on every long press; each button handler dismisses whichever popup is current when
	 * it runs.
	 */
	private CustomPopupWindow mPopupWindow;
	/**
	 * Sender of the message; stays null when both the local lookup and the server lookup fail.
	 */
	private User user;
    /**
     * Current user's record from the friend table; when null, own rows get the default avatar and
     * no badge.
     */
    private User self;

	public TextMessageEntity(Message message) {
		super(message);
		this.textMessage = (TextMessage)message;
		// The local store is read first, and the server call through the shared connection happens
		// only on a miss, on whatever thread constructs the entity. A fetched user is written back
		// with insertFriend.
		user = new UserDaoImpl().getFriendById(message.getFrom());
		if (user == null) {
			try {
				user = ConnectionManager.getInstance().getConnection().getUserProvider().getUserInfo(message.getFrom());
				if(user != null){
					new UserDaoImpl().insertFriend(user);
				}
			} catch (Exception ex) {
				// Any failure is only printed, so user stays null and the row later falls back to
				// the default avatar with no name or badge.
				ex.printStackTrace();
			}
		}
        self = new UserDaoImpl().getFriendById(AppUtils.getInstance().getCurrentUser());
	}
	
	@Override
	public View getConvertView(final Context context, View convertView, final ViewGroup parent, boolean isShow) {
        // A fresh view is inflated on every call and convertView is not reused, so the holder
        // attached as the tag always belongs to this new view.
        View itemView = inflateView(context);
        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.setUsername((TextView) itemView.findViewById(R.id.mc_tv_username));
        viewHolder.setContent((TextView) itemView.findViewById(R.id.mc_tv_chatcontent));
        viewHolder.setCreateTime((TextView) itemView.findViewById(R.id.mc_tv_sendtime));
        viewHolder.setHeader((ImageView) itemView.findViewById(R.id.mc_iv_userhead));
        viewHolder.setProgress((ProgressBar) itemView.findViewById(R.id.mc_progressbar));
        viewHolder.setSendFail((TextView) itemView.findViewById(R.id.mc_sendfail));
        viewHolder.setImageAuth((ImageView) itemView.findViewById(R.id.user_recognise));
        viewHolder.setCreateTimeLayout((LinearLayout)itemView.findViewById(R.id.mc_tv_sendtime_layout));
        itemView.setTag(viewHolder);
        // Own messages hide the name and take the avatar and badge from self; other messages take
        // them from user.
        if (textMessage.getFrom().equals(AppUtils.getInstance().getCurrentUser())) {  //显示我自己的消息
            try {
                // The default head drawable is shown first so the avatar is never blank; an
                // OutOfMemoryError while loading it is caught and only printed.
                ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(R.drawable.head),viewHolder.getHeader(), ImageLoaderUtils.getDefaultDisplayOptions());
            } catch (java.lang.OutOfMemoryError e) {
                e.printStackTrace();
            }
            // Only a non-empty header string replaces the placeholder with the stored image.
            if (self != null && self.getHeader() != null && self.getHeader().length() > 0) {
                try {
                    ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(R.drawable.head),viewHolder.getHeader(), ImageLoaderUtils.getDefaultDisplayOptions());
                } catch (java.lang.OutOfMemoryError e) {
                    e.printStackTrace();
                }
                ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(self.getHeader()),viewHolder.getHeader(), ImageLoaderUtils.getDefaultDisplayOptions());
            } else {
                try {
                    ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(R.drawable.head),viewHolder.getHeader(), ImageLoaderUtils.getDefaultDisplayOptions());
                } catch (java.lang.OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
            viewHolder.getUsername().setVisibility(View.GONE);
            // The badge appears only for user type 1; status 2 picks recognise_s and any other
            // status recognise_n. INVISIBLE rather than GONE keeps the badge's space in the
            // layout.
            if (self != null && self.getUserType() == 1) {
                viewHolder.getImageAuth().setVisibility(View.VISIBLE);
                if (self.getStatus() == 2) {
                    viewHolder.getImageAuth().setBackgroundResource(R.drawable.recognise_s);
                } else {
                    viewHolder.getImageAuth().setBackgroundResource(R.drawable.recognise_n);
                }
            } else {
                viewHolder.getImageAuth().setVisibility(View.INVISIBLE);
            }
        }else{
            try {
                ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(R.drawable.head),viewHolder.getHeader(), ImageLoaderUtils.getDefaultDisplayOptions());
            } catch (java.lang.OutOfMemoryError e) {
                e.printStackTrace();
            }
            if(user != null && user.getHeader() != null && user.getHeader().length() > 0){
                ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(user.getHeader()), viewHolder.getHeader(), ImageLoaderUtils.getDefaultDisplayOptions());
            } else {
                try {
                    ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(R.drawable.head),viewHolder.getHeader(), ImageLoaderUtils.getDefaultDisplayOptions());
                } catch (java.lang.OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
            // The sender's real name is shown only for group messages (non-null group id) whose
            // sender is known.
            if(textMessage.getGroupId() != null && user != null){
                viewHolder.getUsername().setVisibility(View.VISIBLE);
                viewHolder.getUsername().setText(user.getRealName());
            } else {
                if(viewHolder.getUsername() != null){
                    viewHolder.getUsername().setVisibility(View.GONE);
                }
            }
            if(user != null && user.getUserType() == 1){
                viewHolder.getImageAuth().setVisibility(View.VISIBLE);
                if(user.getStatus() == 2){
                    viewHolder.getImageAuth().setBackgroundResource(R.drawable.recognise_s);
                } else {
                    viewHolder.getImageAuth().setBackgroundResource(R.drawable.recognise_n);
                }
            }else{
                viewHolder.getImageAuth().setVisibility(View.INVISIBLE);
            }
        }
        viewHolder.getHeader().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts empty so that a null self or user still gives a string to look up and
                // compare.
                String userId = "";

                if (textMessage.getFrom().equals(AppUtils.getInstance().getCurrentUser())) { //如果点击自己的头像
                    if (self != null) {
                        userId = self.getDpNumber();
                    }
                } else {
                    if (user != null) {
                        userId = user.getDpNumber();
                    }
                }

                //查出这个id的用户类型
                UserDaoImpl userDao = new UserDaoImpl();
                // The type comes from the local store; only 1 and 2 open a screen, and any other
                // value makes the click do nothing.
                int userType = userDao.getUserType(userId);
                // The sender's dp number is compared with the current user id: the user's own
                // avatar opens the doctor or patient settings screen, and anyone else's opens an
                // intro screen with the id passed as user_id.
                if (!userId.equals(AppUtils.getInstance().getCurrentUser())) {
                    if (userType == 1) {        //是医生
                        Intent intent = IntentManager.createIntent(v.getContext(), FriendIntroduceActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("user_id",userId);
                        intent.putExtras(bundle);
                        v.getContext().startActivity(intent);
                    } else if (userType == 2) { //是病人
                        Intent intent = IntentManager.createIntent(v.getContext(), PatientIntroduceActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("user_id",userId);
                        intent.putExtras(bundle);
                        v.getContext().startActivity(intent);
                    }
                } else {
                    if (userType == 1) {		//如果是医生的话
                        Intent intent = IntentManager.createIntent(v.getContext(), DMineActivity.class);
                        v.getContext().startActivity(intent);
                    } else if (userType == 2) {	//如果是病人的话
                        Intent intent = IntentManager.createIntent(v.getContext(), PMineActivity.class);
                        v.getContext().startActivity(intent);
                    }
                }

            }
        });
        /**
         * 显示消息发送时间
         */
        if (isShow) {
            // Whether to show the time is decided by the caller, for example once per group of
            // nearby messages.
            viewHolder.getCreateTimeLayout().setVisibility(View.VISIBLE);
            viewHolder.getCreateTime().setText(new StringBuilder().append(DateUtils.getFriendlyDate12(textMessage.getTime())).toString());
        } else {
            viewHolder.getCreateTimeLayout().setVisibility(View.GONE);
        }
        LogUtil.i("time=============", new StringBuilder().append(textMessage.getTime()).append("--=-=").toString());

        /**
         * 处理消息内容
         */
        viewHolder.getContent().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // The text view is reset before the new spans are set so nothing from a previous binding
        // remains.
        viewHolder.getContent().clearComposingText();
        viewHolder.getContent().setText("");
        // Without LinkMovementMethod, touches would not reach the ClickableSpans added below.
        viewHolder.getContent().setMovementMethod(LinkMovementMethod.getInstance());
        // Expressions are converted first, so the URL and keyword searches run on the converted
        // characters. Both methods change spannableString in place, and their return values are
        // not needed.
        SpannableString spannableString = FaceConversionUtils.getInstace().getExpressionString(context, textMessage.getData(), false);
        processUrl(spannableString);
        processActivity(spannableString);
        viewHolder.getContent().setText(spannableString);

        /**
         * 消息处理状态判断
         */
        if (textMessage.getFrom().equals(AppUtils.getInstance().getCurrentUser())) {  //显示我自己的消息
            // Send state is shown only for the user's own messages; rows from others keep their
            // layout's default for these views.
            View progress = viewHolder.getProgress();
            viewHolder.getSendFail().setTag(textMessage.getMessageId());
            final View sendFailView = viewHolder.getSendFail();
            sendFailView.setTag(textMessage.getMessageId());

            //判断消息的发送状态
            if (textMessage.getState() == 1) {        //发送成功
                progress.setVisibility(View.INVISIBLE);
            }
            if (textMessage.getState() == 2) {        //发送失败
                progress.setVisibility(View.INVISIBLE);
                viewHolder.getSendFail().setText("发送失败");
                viewHolder.getSendFail().setTextColor(Color.RED);
            }
            if (textMessage.getState() == 0) { //消息正在发送，超过TIME_OUT后自动标记为发送失败
                if (textMessage != null && textMessage.getState() == 0) {
                    long now = System.currentTimeMillis();
                    // Both values are milliseconds. For example, with TIME_OUT from the base class
                    // and a message timestamped t, a redraw at or after t + TIME_OUT marks it
                    // failed in the database and shows the red text. The check runs only when the
                    // row is rendered, so a stuck message changes state on its next redraw.
                    if (now - textMessage.getTime() >= TIME_OUT) {
                        MessageDaoImpl messageDao = new MessageDaoImpl();
                        messageDao.markAsFailedMsg(textMessage.getMessageId());
                        progress.setVisibility(View.INVISIBLE);
                        viewHolder.getSendFail().setText("发送失败");
                        viewHolder.getSendFail().setTextColor(Color.RED);
                    } else {
                        progress.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        viewHolder.getContent().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A new popup is created on every long press, and mPopupWindow is pointed at it
                // for the button handlers.
                mPopupWindow = new CustomPopupWindow(context, R.layout.textmessage_popupwindow);
                // The offset is computed from the popup's width after it is resized. For example,
                // on a 1080 px screen the width becomes 1080 - 360 = 720, and then xoff = 180.
                int parentwidth = context.getResources().getDisplayMetrics().widthPixels;
                mPopupWindow.setWidth(parentwidth - parentwidth / 3);
                int width = mPopupWindow.getWidth();
                int xoff = (parentwidth - width) / 2;
                // showAsDropDown places the popup below the anchor, so the negated offset moves it
                // up by its own height plus half the anchor's height.
                int yoff = mPopupWindow.getHeight() + (view.getHeight() / 2);
                mPopupWindow.showAsDropDown(view, xoff, -yoff);
                View mView = mPopupWindow.getView();
                Button btn_add = (Button) mView.findViewById(R.id.button_add);
                btn_add.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Passes the raw message text, not the span-decorated text, with group 0.
                        Intent intent = IntentManager.createIntent(context, ExpressionGroupPicker.class);
                        intent.putExtra("expression",textMessage.getData());
                        intent.putExtra("group",0);;
                        context.startActivity(intent);
                        try {
                            // Dismissal comes after the activity has started; an exception is only
                            // printed so the click handler does not crash.
                            mPopupWindow.dismiss();
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
                Button copy = (Button) mView.findViewById(R.id.botton_text_copy);
                copy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        @SuppressWarnings("deprecation")
                        ClipboardManager clip = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                        clip.setText(textMessage.getData()); // 复制
                        try {
                            mPopupWindow.dismiss();
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        Toast.makeText(context, "复制成功", Toast.LENGTH_LONG).show();
                    }
                });
                Button forword = (Button) mView.findViewById(R.id.button_forword);
                forword.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Forwarding passes only the message id; the picker screen receives no
                            // message text.
                            mPopupWindow.dismiss();
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        Intent intent = IntentManager.createIntent(context, SingleUserPickerActivity.class);
                        intent.putExtra("messageid",textMessage.getMessageId());
                        context.startActivity(intent);
                    }
                });
                // Returning true reports the long click as consumed.
                return true;
            }
        });
		return itemView;
	}

	@Override
	protected View inflateView(Context context) {
		// Right-hand layout for own messages, left-hand for others. Inflating with a null root
		// means the XML root's layout parameters are not applied here.
		return textMessage.getFrom().equals(AppUtils.getInstance().getCurrentUser()) ? LayoutInflater.from(context).inflate(R.layout.chatting_item_msg_text_right, null)
				: LayoutInflater.from(context).inflate(R.layout.chatting_item_msg_text_left, null);
	}

	public SpannableString processUrl(SpannableString text) {
        // Needs an http, ftp or https scheme, then either a dotted host ending in two to six
        // letters or four groups of one to three digits, optional port parts and an optional path.
        // Each match gets a ClickableUrlSpan covering exactly the matched range.
        Pattern urlPattern = Pattern.compile("((http|ftp|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?");
        Matcher matcher = urlPattern.matcher(text);
        while (matcher.find()) {
            String url = matcher.group();
            ClickableSpan clickableSpan = new ClickableUrlSpan(url);
            text.setSpan(clickableSpan, matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return text;
	}

	public SpannableString processActivity(SpannableString text) {
        // With no keywords registered, the text is returned unchanged and no pattern is built.
        if (ActivityKeyMap.getInstance().getAllKeys().isEmpty()) {
            return text;
        }
        String str = text.toString();
        // The keys are joined with | into one alternation and used as raw regex, so any
        // metacharacters in a key act as regex syntax. At each position, the leftmost alternative
        // that matches wins.
        String regex = StringUtils.join(ActivityKeyMap.getInstance().getAllKeys(), "|");
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(str);
        while (m.find()) {
            String keyword = m.group();
            // The action is looked up by the exact matched text. For the picWordPatientPay action,
            // the sender id is also given to the span as the doctor number.
            String act = ActivityKeyMap.getInstance().getAction(keyword);
            ClickableActivitySpan clickableSpan = new ClickableActivitySpan(act);
            if(act.equals("picWordPatientPay")){
                clickableSpan.setDoctorNumber(textMessage.getFrom());
            }
            text.setSpan(clickableSpan, m.start(), m.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return text;
	}

	@Override
	public Message getMessage() {
		// Returns the typed text message that the constructor cast from its argument.
		return textMessage;
	}
}
