/*
 * Renders a chat message that carries an illness case as a list row. The constructor resolves the
 * sender's profile from the local friend table, falling back to a server lookup that is then
 * cached, and reads the current user's profile locally. getConvertView inflates a left or right
 * bubble depending on who sent the message. It fills in the avatar, verification badge and
 * optional time header, then loads the case from the local store to show its creator, date, three
 * shortened text fields and one affix thumbnail. Taps open profile and case screens, and a long
 * press opens a forward menu.
 */
package net.eltatra.doctor.entity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

import java.util.List;

import net.eltatra.d2p.doctor.beans.IllCaseAffix;
import net.eltatra.d2p.doctor.beans.IllCaseInfo;
import net.eltatra.d2p.doctor.beans.IllCaseMessage;
import net.eltatra.d2p.doctor.beans.Message;
import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.friend.FriendIntroduceActivity;
import net.eltatra.doctor.activity.friend.PatientIntroduceActivity;
import net.eltatra.doctor.activity.illcase.IllCaseViewActivity;
import net.eltatra.doctor.activity.picker.SingleUserPickerActivity;
import net.eltatra.doctor.activity.settings.DMineActivity;
import net.eltatra.doctor.activity.settings.PMineActivity;
import net.eltatra.doctor.adapter.IllCaseListAdapter;
import net.eltatra.doctor.dao.IllCaseAffixDao;
import net.eltatra.doctor.dao.IllCaseInfoDao;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao.impl.IllCaseAffixDaoImpl;
import net.eltatra.doctor.dao.impl.IllCaseInfoDaoImpl;
import net.eltatra.doctor.dao.impl.UserDaoImpl;
import net.eltatra.doctor.dialog.MenuDialog;
import net.eltatra.doctor.dialog.MenuDialogItem;
import net.eltatra.doctor.manager.ConnectionManager;
import net.eltatra.doctor.manager.IntentManager;
import net.eltatra.doctor.utils.AppUtils;
import net.eltatra.doctor.utils.AsyncTaskUtils;
import net.eltatra.doctor.utils.DateUtils;
import net.eltatra.doctor.utils.ImageLoaderUtils;
import net.eltatra.doctor.widget.CircularImage;

public class IllCaseMessageEntity extends MessageEntity {
	/**
	 * The constructor's message cast to its case subtype; its data value is the case key used for
	 * the local lookup and for the case viewer.
	 */
	IllCaseMessage illCaseMessage = null;
	/**
	 * Sender profile; null when neither the local table nor the server lookup yields one.
	 */
	User user = null;
	/**
	 * Current user's profile, from the local table only; null leaves the default avatar and hides
	 * the badge on outgoing rows.
	 */
	User self = null;
	private IllCaseInfoDao illCaseInfoDao = new IllCaseInfoDaoImpl();
	private IllCaseAffixDao illCaseAffixDao = new IllCaseAffixDaoImpl();
	private UserDaoImpl profileDao = new UserDaoImpl();

	public IllCaseMessageEntity(Message message){
		super(message);
		illCaseMessage = (IllCaseMessage) message;
		// Local table first; the network is queried only on a miss, and a fetched profile is
		// inserted so later rows from the same sender resolve locally.
		user = new UserDaoImpl().getFriendById(message.getFrom());
		if(user == null){
			try{
				user = ConnectionManager.getInstance().getConnection().getUserProvider().getUserInfo(message.getFrom());
				if(user != null){
					new UserDaoImpl().insertFriend(user);
				}
			}catch (Exception e){
				// Any failure of the remote lookup is printed and leaves user null, so the row
				// falls back to the default avatar and no badge.
				e.printStackTrace();
			}
		}
		self = new UserDaoImpl().getFriendById(AppUtils.getInstance().getCurrentUser());
	}

	@Override
	protected View inflateView(Context context) {
		// Messages sent by the current user use the right-hand layout, all others the left-hand
		// one.
		if(illCaseMessage.getFrom().equals(AppUtils.getInstance().getCurrentUser())){
			return LayoutInflater.from(context).inflate(R.layout.chatting_item_msg_text_right, null);
			
		}else{
			return LayoutInflater.from(context).inflate(R.layout.chatting_item_msg_text_left, null);
		}
	} 

	@Override
	public View getConvertView(final Context context, View convertView, ViewGroup parent, boolean isShow) {
		// convertView is never reused: each call inflates a fresh row, so nothing from a
		// previously shown message carries over.
		View view = inflateView(context);
            // set tag
		view.setTag(null);
		RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.chatview_item_body);
		// inflate with a parent attaches the layout and returns that parent, so bodyView below is
		// this layout and is emptied first to hold only one body.
		relativeLayout.removeAllViews();
		View bodyView = null;
		if(illCaseMessage.getFrom().equals(AppUtils.getInstance().getCurrentUser())){
			bodyView = LayoutInflater.from(context).inflate(R.layout.item_chatitem_illcase_right,relativeLayout);
			if(self != null && self.getHeader() != null){
				ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(self.getHeader()),(CircularImage) bodyView.findViewById(R.id.illcase_selection_list_item_header),ImageLoaderUtils.getDefaultDisplayOptions());
			}else{
				// Fallback to the bundled head drawable; an OutOfMemoryError here is caught and
				// printed so the rest of the row is still filled.
				try{
					ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(R.drawable.head),(CircularImage) bodyView.findViewById(R.id.illcase_selection_list_item_header),ImageLoaderUtils.getDefaultDisplayOptions());
				}catch(OutOfMemoryError e){
					e.printStackTrace();
				}
			}
			// The badge shows only for user type 1; status 2 selects recognise_s, any other status
			// recognise_n; other types or a null profile hide it.
			if(self != null && self.getUserType() == 1){
				((ImageView) bodyView.findViewById(R.id.user_recognise)).setVisibility(View.VISIBLE);
				if(self.getStatus() == 2)
					((ImageView) bodyView.findViewById(R.id.user_recognise)).setBackgroundResource(R.drawable.recognise_s);
				else{
					((ImageView) bodyView.findViewById(R.id.user_recognise)).setBackgroundResource(R.drawable.recognise_n);
				}
			}else{
				((ImageView) bodyView.findViewById(R.id.user_recognise)).setVisibility(View.GONE);
			}
		}else{
			bodyView = LayoutInflater.from(context).inflate(R.layout.item_chatitem_illcase_left,relativeLayout);
			if(user != null && user.getHeader() != null){
				ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(user.getHeader()),(CircularImage) bodyView.findViewById(R.id.illcase_selection_list_item_header),ImageLoaderUtils.getDefaultDisplayOptions());
			}else{
				try{
					ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(R.drawable.head),(CircularImage) bodyView.findViewById(R.id.illcase_selection_list_item_header),ImageLoaderUtils.getDefaultDisplayOptions());
				}catch(OutOfMemoryError e){
					e.printStackTrace();
				}
			}
			if(user != null && user.getUserType() == 1){
				((ImageView) bodyView.findViewById(R.id.user_recognise)).setVisibility(View.VISIBLE);
				if(user.getStatus() == 2)
					((ImageView) bodyView.findViewById(R.id.user_recognise)).setBackgroundResource(R.drawable.recognise_s);
				else{
					((ImageView) bodyView.findViewById(R.id.user_recognise)).setBackgroundResource(R.drawable.recognise_n);
				}
			}else{
				((ImageView) bodyView.findViewById(R.id.user_recognise)).setVisibility(View.GONE);
			}
		}
		// isShow comes from the caller and decides whether this row carries the send-time header.
		if(isShow){
			((LinearLayout)view.findViewById(R.id.mc_tv_sendtime_layout)).setVisibility(View.VISIBLE);
			((TextView)view.findViewById(R.id.mc_tv_sendtime)).setText(DateUtils.getFriendlyDate12(illCaseMessage.getTime())+"");
		}else{
			((LinearLayout)view.findViewById(R.id.mc_tv_sendtime_layout)).setVisibility(View.GONE);
		}
        ((CircularImage) (bodyView.findViewById(R.id.illcase_selection_list_item_header))).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Outgoing rows target the current user and incoming rows the sender; the
				// profile's dpNumber is preferred, and the raw id is used when the profile is
				// missing.
				String userId;
				if(illCaseMessage.getFrom().equals(AppUtils.getInstance().getCurrentUser())){
					userId = self != null ? self.getDpNumber() : AppUtils.getInstance().getCurrentUser();
				}else{
					userId = user != null ? user.getDpNumber() : illCaseMessage.getFrom();
				}
		        UserDaoImpl userDao = new UserDaoImpl();
		        // Type is read from the local table; a type other than 1 or 2 makes the tap do
		        // nothing.
		        int userType = userDao.getUserType(userId);
				// Another user's avatar opens an introduction screen with the id under user_id;
				// one's own avatar opens the own-settings screen matching the type.
				if(!userId.equals(AppUtils.getInstance().getCurrentUser())){
					if (userType == 1) {
						Intent intent = IntentManager.createIntent(v.getContext(), FriendIntroduceActivity.class);
		                Bundle bundle = new Bundle();
		                bundle.putString("user_id", userId);
		                intent.putExtras(bundle);
		                v.getContext().startActivity(intent);
		            } else if (userType == 2) {
		                Intent intent = IntentManager.createIntent(v.getContext(), PatientIntroduceActivity.class);
		                Bundle bundle = new Bundle();
		                bundle.putString("user_id", userId);
		                intent.putExtras(bundle);
		                v.getContext().startActivity(intent);
		            }
				}else{
					if (userType == 1) {
						Intent intent = IntentManager.createIntent(v.getContext(), DMineActivity.class);
		                v.getContext().startActivity(intent);
		            } else if (userType == 2) {
		                Intent intent = IntentManager.createIntent(v.getContext(), PMineActivity.class);
		                v.getContext().startActivity(intent);
		            }
				}
			}
		});
        // Case details come from the local store keyed by the message's data value, not from the
        // message body.
        IllCaseInfo illCaseInfo = IllCaseInfo.of(illCaseInfoDao
				.getIllCaseInfoById(illCaseMessage.getData()));
        // The creator's name is set only when the creator is in the local friend table; otherwise
        // the layout's default text stays.
        User illUser = profileDao.getFriendById(illCaseInfo.getCreateby());
        if (illUser != null)
			((TextView) bodyView.findViewById(R.id.illcase_selection_list_item_name)).setText(illUser
					.getRealName());
        ((TextView) bodyView.findViewById(R.id.illcase_selection_list_item_time)).setText(DateUtils
				.getFriendlyDate(illCaseInfo
						.getCreateat()));
        List<String> affixes = illCaseInfo.getAffixIdList();
		String remark = illCaseInfo.getRemark();
		// Text longer than 10 characters keeps its first 9 plus three dots, so an 11-character
		// remark becomes 9 characters and an ellipsis; 10 or fewer pass unchanged.
		if(remark.length() > 10){
			remark = remark.substring(0, 9)+"...";
		}
		SpannableStringBuilder remarkText=new SpannableStringBuilder("症状："+remark); 
		ForegroundColorSpan labelSpan;
		// The label color depends on whether the message is addressed to the current user: dark
		// gray if so, near white otherwise.
		if(illCaseMessage.getTo().equals(AppUtils.getInstance().getCurrentUser())){
			labelSpan = new ForegroundColorSpan(Color.argb(0xFF, 0x21, 0x21, 0x21));
		}else{
			labelSpan = new ForegroundColorSpan(Color.argb(0xFF, 0xFA, 0xFA, 0xFA));
		}
		// Span 0 to 2 covers only the two-character label, leaving the full-width colon and the
		// value in the view's own color.
		remarkText.setSpan(labelSpan,0,2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
        ((TextView) bodyView.findViewById(R.id.illcase_selection_list_item_remark)).setText(remarkText);
        ((TextView) bodyView.findViewById(R.id.illcase_selection_list_item_remark)).setEllipsize(TextUtils.TruncateAt.valueOf("END"));

        String diagnose = illCaseInfo.getDiagnose();
        // Diagnosis and onset text get the same 10-character cut and the same label span as the
        // remark.
        if(diagnose.length() > 10){
        	diagnose = diagnose.substring(0, 9)+"...";
		}
        SpannableStringBuilder diagnoseText=new SpannableStringBuilder("诊断："+diagnose); 
		diagnoseText.setSpan(labelSpan,0,2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		((TextView) bodyView.findViewById(R.id.illcase_selection_list_item_diagnose)).setText(diagnoseText);
        ((TextView) bodyView.findViewById(R.id.illcase_selection_list_item_diagnose)).setEllipsize(TextUtils.TruncateAt.valueOf("END"));

        String illProcess = illCaseInfo.getIllProcess();
        if(illProcess.length() > 10){
        	illProcess = illProcess.substring(0, 9)+"...";
		}
        SpannableStringBuilder illProcessText=new SpannableStringBuilder("发病："+illProcess); 
		illProcessText.setSpan(labelSpan,0,2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) bodyView.findViewById(R.id.illcase_selection_list_item_illprocess)).setText(illProcessText);
        ((TextView) bodyView.findViewById(R.id.illcase_selection_list_item_illprocess)).setEllipsize(TextUtils.TruncateAt.valueOf("END"));

        // Only the first affix with at least one image supplies a thumbnail; the loop breaks once
        // it is scheduled.
        if (affixes != null) {
            for (String id : affixes) {
                // An exception for one affix is ignored and the loop moves on to the next.
                try {
                    IllCaseAffix affix = illCaseAffixDao.getAffixByGuid(id);
                    if (affix != null && affix.getImageList() != null && affix.getImageList().size() > 0) {
                        String imgurl = affix.getImageList().get(0);
                        // The thumbnail keeps the directory and prefixes the file name, so
                        // img/a/b.jpg becomes img/a/s_b.jpg; with no slash, index is -1 and the
                        // whole string gets the prefix.
                        int index = imgurl.lastIndexOf("/");
                        // thumbnail: same directory, file name prefixed with "s_"
                        String thumbName = "s_" + imgurl.substring(index + 1, imgurl.length());
                        String dirPath = imgurl.substring(0, index + 1);
                        String newUrl = dirPath + thumbName;
                        // The image is fetched asynchronously by the adapter's task into the affix
                        // ImageView.
                        AsyncTaskUtils.execute(new IllCaseListAdapter.ImageTask((ImageView) bodyView.findViewById(R.id.illcase_selection_list_item_affiximg)), newUrl);
                        break;
                    }
                } catch (Exception e) {
                }
            }
        }
		// Tapping the case body opens the case viewer with the case key under illcaseguid.
		bodyView.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), IllCaseViewActivity.class);
                intent.putExtra("illcaseguid", illCaseMessage.getData());
                v.getContext().startActivity(intent);
            }
		});
		// A new dialog holding a single forward item is built on every render of the row.
		final MenuDialog dialog = new MenuDialog(context,"选择操作");
		MenuDialogItem forward = new MenuDialogItem("转发消息", new MenuDialogItem.OnMenuClickListener() {

			@Override
			public void handleClick() {
				// Forwarding passes the message id under messageid to the single-user picker.
				Intent intent = IntentManager.createIntent(context,SingleUserPickerActivity.class);
				intent.putExtra("messageid", illCaseMessage.getMessageId());
				context.startActivity(intent);
			}
		});
		
		dialog.addMenuItem(forward);
		
		view.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				dialog.show();
				// Returning true consumes the long press, so no click follows it.
				return true;
			}
		});
		return view;
	}

	@Override
	public Message getMessage() {
		// Returns the same object the constructor received, typed as its subtype.
		return illCaseMessage;
	}

}
